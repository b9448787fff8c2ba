package com.pspdfkit.annotations.measurements;

/**
 * What a measurement annotation measures.
 */
public enum MeasurementMode {
  /**
   * DISTANCE measures a line; PERIMETER and AREA a closed shape.
   */
  DISTANCE,
  PERIMETER,
  AREA
}
