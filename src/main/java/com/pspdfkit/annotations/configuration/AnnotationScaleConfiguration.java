package com.pspdfkit.annotations.configuration;

/**
 * Configuration group for the scale settings of annotation tools.
 */
public interface AnnotationScaleConfiguration extends AnnotationConfiguration {

  /**
   * Adds no methods; it marks the builders of this group.
   */
  public interface Builder<T> extends AnnotationConfiguration.Builder<T> {}
}
