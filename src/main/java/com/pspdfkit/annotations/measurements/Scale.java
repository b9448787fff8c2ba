package com.pspdfkit.annotations.measurements;

/**
 * A measurement scale: a length on the page stands for a length in reality.
 */
public class Scale {
  public final float pageValue;
  public final float realValue;

  public Scale(float pageValue, float realValue) {
    this.pageValue = pageValue;
    this.realValue = realValue;
  }

  public boolean equals(Object o) {
    // Float.compare counts NaN equal to itself and 0.0 apart from -0.0, matching Float.hashCode.
    return o instanceof Scale
        && Float.compare(((Scale) o).pageValue, pageValue) == 0
        && Float.compare(((Scale) o).realValue, realValue) == 0;
  }

  public int hashCode() {
    return 31 * Float.hashCode(pageValue) + Float.hashCode(realValue);
  }
}
