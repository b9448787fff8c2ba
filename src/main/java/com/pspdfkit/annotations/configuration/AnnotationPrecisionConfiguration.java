package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.measurements.FloatPrecision;

/**
 * Configuration for annotation tools that format measured values, adding a default float precision
 * to the shared configuration.
 */
public interface AnnotationPrecisionConfiguration extends AnnotationConfiguration{

  /** Default precision set by the user for active annotation.*/
  FloatPrecision getDefaultPrecision();
  /**
   * Builder methods return T so that calls chain on the concrete builder type.
   */
  public interface Builder<T> extends  AnnotationConfiguration.Builder<T>{

    /** Set default precision for active annotation.*/
    T setDefaultPrecision(@NonNull FloatPrecision precision);
  }

}
