package com.pspdfkit.annotations.configuration;

/**
 * Base of the annotation tool configurations; each group of settings extends it.
 */
public interface AnnotationConfiguration {

  /**
   * Builder methods return T so that calls chain on the concrete builder type.
   */
  public interface Builder<T> {}
}
