package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration;
import com.pspdfkit.annotations.measurements.FloatPrecision;

/** Builder of measured area configurations. */
public class mf implements MeasurementAreaAnnotationConfiguration.Builder {
  /**
   * Null until setDefaultPrecision is called; build() then passes null on.
   */
  private FloatPrecision precision;

  /**
   * The context is not kept; only the precision is configured.
   */
  public mf(@NonNull Context context) {}

  @Override
  public MeasurementAreaAnnotationConfiguration.Builder setDefaultPrecision(@NonNull FloatPrecision precision) {
    this.precision = precision;
    return this;
  }

  /** The configuration keeps the precision set so far; later setter calls don't change it. */
  @NonNull
  @Override
  public MeasurementAreaAnnotationConfiguration build() {
    // Copied to a local so the lambda holds this value, not the builder.
    final FloatPrecision precision = this.precision;
    return () -> precision;
  }
}
