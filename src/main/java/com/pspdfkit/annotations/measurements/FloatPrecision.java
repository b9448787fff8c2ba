package com.pspdfkit.annotations.measurements;

/**
 * How many decimal places a measured value is shown with.
 */
public enum FloatPrecision {
  /**
   * ordinal() equals the number of decimal places; HUNDREDTHS is 2.
   */
  WHOLE,
  TENTHS,
  HUNDREDTHS,
  THOUSANDTHS
}
