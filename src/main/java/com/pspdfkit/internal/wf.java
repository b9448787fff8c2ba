package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration;
import com.pspdfkit.annotations.measurements.FloatPrecision;

/** Builder of measured perimeter configurations. */
public class wf implements MeasurementPerimeterAnnotationConfiguration.Builder {
  /**
   * Null until setDefaultPrecision is called; build() then passes null on.
   */
  private FloatPrecision precision;

  /**
   * The context is not kept; only the precision is configured.
   */
  public wf(@NonNull Context context) {}

  @Override
  public MeasurementPerimeterAnnotationConfiguration.Builder setDefaultPrecision(@NonNull FloatPrecision precision) {
    this.precision = precision;
    return this;
  }

  /** The configuration keeps the precision set so far; later setter calls don't change it. */
  @NonNull
  @Override
  public MeasurementPerimeterAnnotationConfiguration build() {
    // Copied to a local so the lambda holds this value, not the builder.
    final FloatPrecision precision = this.precision;
    return () -> precision;
  }
}
