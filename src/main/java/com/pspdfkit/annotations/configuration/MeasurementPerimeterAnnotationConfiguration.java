/*
 * Defines the settings for perimeter measurement annotations as the union of the color, thickness,
 * preview, alpha, line-end, scale and precision configuration interfaces, plus a builder that
 * gathers those settings through chained setters and then creates the configuration with build().
 */
package com.pspdfkit.annotations.configuration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.wf;

public interface MeasurementPerimeterAnnotationConfiguration
    extends AnnotationColorConfiguration,
        AnnotationThicknessConfiguration,
        AnnotationPreviewConfiguration,
        AnnotationAlphaConfiguration,
        AnnotationLineEndsConfiguration,
        AnnotationScaleConfiguration,
        AnnotationPrecisionConfiguration {

  /**
   * Each call constructs a new wf from the given context and returns it as the builder.
   */
  static @NonNull MeasurementPerimeterAnnotationConfiguration.Builder builder(@NonNull Context context) {
    return new wf(context);
  }

  /**
   * Binding every parent builder's type parameter to this interface makes each inherited setter
   * return this builder, so setters from different parents chain in any order.
   */
  interface Builder
      extends AnnotationColorConfiguration.Builder<
              MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationThicknessConfiguration.Builder<
              MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationPreviewConfiguration.Builder<
              MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationAlphaConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationLineEndsConfiguration.Builder<
              MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationScaleConfiguration.Builder<MeasurementPerimeterAnnotationConfiguration.Builder>,
          AnnotationPrecisionConfiguration.Builder<
              MeasurementPerimeterAnnotationConfiguration.Builder> {
    @NonNull
    MeasurementPerimeterAnnotationConfiguration build();
  }
}
