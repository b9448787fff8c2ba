/*
 * Defines the settings for distance measurement annotations as the union of the color, thickness,
 * preview, alpha, line-end, scale and precision configuration interfaces, plus a builder that
 * gathers those settings through chained setters and then creates the configuration with build().
 */
package com.pspdfkit.annotations.configuration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.qf;

public interface MeasurementDistanceAnnotationConfiguration
    extends AnnotationColorConfiguration,
        AnnotationThicknessConfiguration,
        AnnotationPreviewConfiguration,
        AnnotationAlphaConfiguration,
        AnnotationLineEndsConfiguration,
        AnnotationScaleConfiguration,
        AnnotationPrecisionConfiguration {

  /**
   * Each call constructs a new qf from the given context and returns it as the builder.
   */
  static @NonNull MeasurementDistanceAnnotationConfiguration.Builder builder(@NonNull Context context) {
    return new qf(context);
  }

  /**
   * Binding every parent builder's type parameter to this interface makes each inherited setter
   * return this builder, so setters from different parents chain in any order.
   */
  interface Builder
      extends AnnotationColorConfiguration.Builder<
              MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationThicknessConfiguration.Builder<
              MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationPreviewConfiguration.Builder<
              MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationAlphaConfiguration.Builder<MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationLineEndsConfiguration.Builder<
              MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationScaleConfiguration.Builder<MeasurementDistanceAnnotationConfiguration.Builder>,
          AnnotationPrecisionConfiguration.Builder<
              MeasurementDistanceAnnotationConfiguration.Builder> {
    @NonNull
    MeasurementDistanceAnnotationConfiguration build();
  }
}
