package com.pspdfkit.annotations.configuration;

/**
 * Configuration group for the alpha settings of annotation tools.
 */
public interface AnnotationAlphaConfiguration extends AnnotationConfiguration {

  /**
   * Adds no methods; it marks the builders of this group.
   */
  public interface Builder<T> extends AnnotationConfiguration.Builder<T> {}
}
