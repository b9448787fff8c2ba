/*
 * Defines the settings for area measurement annotations by combining the color, thickness,
 * preview, alpha, line-end, scale and precision configuration interfaces, and a matching builder
 * whose inherited setters chain before build() yields the configuration.
 */
package com.pspdfkit.annotations.configuration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.mf;

public interface MeasurementAreaAnnotationConfiguration
    extends AnnotationColorConfiguration,
        AnnotationThicknessConfiguration,
        AnnotationPreviewConfiguration,
        AnnotationAlphaConfiguration,
        AnnotationLineEndsConfiguration,
        AnnotationScaleConfiguration,
        AnnotationPrecisionConfiguration {

  /**
   * Each call constructs a new mf from the given context and hands it back as the builder.
   */
  static @NonNull MeasurementAreaAnnotationConfiguration.Builder builder(@NonNull Context context) {
    return new mf(context);
  }

  interface Builder
      extends AnnotationColorConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationThicknessConfiguration.Builder<
              MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationPreviewConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationAlphaConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationLineEndsConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationScaleConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder>,
          AnnotationPrecisionConfiguration.Builder<MeasurementAreaAnnotationConfiguration.Builder> {

    /**
     * Ends the setter chain and returns the assembled area configuration.
     */
    @NonNull
    MeasurementAreaAnnotationConfiguration build();
  }
}
