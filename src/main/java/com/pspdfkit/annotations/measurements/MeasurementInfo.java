/*
 * Holds one measured value with the scale, precision and mode used to produce it and an optional
 * label, all in public final fields set once by the constructor. equals and hashCode both cover
 * all five fields.
 */
package com.pspdfkit.annotations.measurements;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.al;

import java.util.Objects;

public class MeasurementInfo {

  /** The scale used to compute this value. */
  @NonNull public final Scale scale;

  @NonNull public final FloatPrecision precision;
  @NonNull public final MeasurementMode measurementMode;
  public final float value;
  @Nullable public final String label;

  public MeasurementInfo(
      @NonNull Scale scale,
      @NonNull FloatPrecision precision,
      @NonNull MeasurementMode mode,
      float value,
      @Nullable String label) {
    // Scale, precision and mode each go to al.a with their name before any field is assigned,
    // while label may be null.
    al.a(scale, "scale");
    al.a(precision, "precision");
    al.a(mode, "mode");
    this.scale = scale;
    this.precision = precision;
    this.measurementMode = mode;
    this.value = value;
    this.label = label;
  }

  public boolean equals(Object o) {
    if (!(o instanceof MeasurementInfo)) {
      return false;
    } else if (this == o) {
      return true;
    } else {
      MeasurementInfo other = (MeasurementInfo) o;
      // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as unequal to -0.0f; a null
      // argument already failed instanceof.
      if (Float.compare(other.value, this.value) != 0) {
        return false;
      } else if (!this.scale.equals(other.scale)) {
        return false;
      } else if (this.precision != other.precision) {
        return false;
      } else if (this.measurementMode != other.measurementMode) {
        return false;
      } else {
        return Objects.equals(this.label, other.label);
      }
    }
  }

  public int hashCode() {
    int result = 17;
    result = 31 * result + this.scale.hashCode();
    result = 31 * result + this.precision.hashCode();
    result = 31 * result + this.measurementMode.hashCode();
    result = 31 * result + (this.label != null ? this.label.hashCode() : 0);
    // Both 0.0f and -0.0f hash to 0 though equals separates them, which unequal objects may do.
    result = 31 * result + (this.value != 0.0F ? Float.floatToIntBits(this.value) : 0);
    return result;
  }
}
