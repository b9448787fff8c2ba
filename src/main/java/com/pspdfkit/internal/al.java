package com.pspdfkit.internal;

/** Argument checks. */
public final class al {

  /** Throws a NullPointerException that names the argument when it is null. */
  public static void a(Object argument, String name) {
    // With the name "context" the message reads "context must not be null".
    if (argument == null) {
      throw new NullPointerException(name + " must not be null");
    }
  }
}
