/*
 * Checks the behaviour the app expects from the PDF library's API, using Robolectric for a Context
 * and resources. Measurement configuration builders must keep each built configuration's precision
 * even when the builder is reused. MeasurementInfo must reject missing required arguments and
 * compare by value. The annotation creation toolbar presets must reference group and item resource
 * ids that follow the library's naming scheme.
 */
package com.pspdfkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration;
import com.pspdfkit.annotations.measurements.FloatPrecision;
import com.pspdfkit.annotations.measurements.MeasurementInfo;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.ui.toolbar.grouping.presets.AnnotationCreationToolbarItemGroups;
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF library's API: measurement configurations, measurement results, toolbar presets. */
@RunWith(RobolectricTestRunner.class)
public class PspdfkitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildersBuildTheirKindWithThePrecisionSet() {
        // Two builders of one kind, given different precisions, must not share state.
        MeasurementAreaAnnotationConfiguration.Builder area = MeasurementAreaAnnotationConfiguration.builder(context)
                .setDefaultPrecision(FloatPrecision.TENTHS);
        MeasurementAreaAnnotationConfiguration.Builder other = MeasurementAreaAnnotationConfiguration.builder(context)
                .setDefaultPrecision(FloatPrecision.WHOLE);
        MeasurementAreaAnnotationConfiguration built = area.build();
        // Changing the builder after build must not reach the configuration already built, which
        // keeps TENTHS.
        area.setDefaultPrecision(FloatPrecision.THOUSANDTHS);
        assertEquals(FloatPrecision.TENTHS, built.getDefaultPrecision());
        assertEquals(FloatPrecision.WHOLE, other.build().getDefaultPrecision());

        // The distance and perimeter builders must also carry their precision into what they
        // build.
        MeasurementDistanceAnnotationConfiguration distance = MeasurementDistanceAnnotationConfiguration.builder(context)
                .setDefaultPrecision(FloatPrecision.HUNDREDTHS).build();
        assertEquals(FloatPrecision.HUNDREDTHS, distance.getDefaultPrecision());
        MeasurementPerimeterAnnotationConfiguration perimeter = MeasurementPerimeterAnnotationConfiguration.builder(context)
                .setDefaultPrecision(FloatPrecision.THOUSANDTHS).build();
        assertEquals(FloatPrecision.THOUSANDTHS, perimeter.getDefaultPrecision());
    }

    @Test
    public void measurementInfoRejectsNullsAndComparesByValue() {
        // A scale of 1 to 100; later cases use an equal scale built separately, or 1 to 50, to
        // test value comparison.
        Scale scale = new Scale(1, 100);
        // Each required argument, namely scale, precision and mode, throws a NullPointerException
        // that names it; the last argument may be null, as later constructions show.
        assertTrue(assertThrows(NullPointerException.class,
                () -> new MeasurementInfo(null, FloatPrecision.WHOLE, MeasurementMode.AREA, 1, null)).getMessage().contains("scale"));
        assertTrue(assertThrows(NullPointerException.class,
                () -> new MeasurementInfo(scale, null, MeasurementMode.AREA, 1, null)).getMessage().contains("precision"));
        assertTrue(assertThrows(NullPointerException.class,
                () -> new MeasurementInfo(scale, FloatPrecision.WHOLE, null, 1, null)).getMessage().contains("mode"));

        MeasurementInfo nan = new MeasurementInfo(scale, FloatPrecision.WHOLE, MeasurementMode.AREA, Float.NaN, "a");
        MeasurementInfo sameNan = new MeasurementInfo(new Scale(1, 100), FloatPrecision.WHOLE, MeasurementMode.AREA, Float.NaN, "a");
        // Two infos with NaN values and equal but separate Scale objects must be equal and hash
        // alike, as Float.equals treats NaN as equal to itself.
        assertEquals(nan, sameNan);
        assertEquals(nan.hashCode(), sameNan.hashCode());
        // As with Float.equals, 0.0f and -0.0f must count as different values even though == would
        // treat them as equal.
        assertNotEquals(new MeasurementInfo(scale, FloatPrecision.WHOLE, MeasurementMode.AREA, 0.0f, null),
                new MeasurementInfo(scale, FloatPrecision.WHOLE, MeasurementMode.AREA, -0.0f, null));
        // Changing any one component, whether the scale, precision, mode or trailing string, must
        // break equality.
        assertNotEquals(nan, new MeasurementInfo(new Scale(1, 50), FloatPrecision.WHOLE, MeasurementMode.AREA, Float.NaN, "a"));
        assertNotEquals(nan, new MeasurementInfo(scale, FloatPrecision.TENTHS, MeasurementMode.AREA, Float.NaN, "a"));
        assertNotEquals(nan, new MeasurementInfo(scale, FloatPrecision.WHOLE, MeasurementMode.DISTANCE, Float.NaN, "a"));
        assertNotEquals(nan, new MeasurementInfo(scale, FloatPrecision.WHOLE, MeasurementMode.AREA, Float.NaN, "b"));
    }

    @Test
    public void presetGroupsHoldTheirGroupAndItemIds() throws Exception {
        MenuItem undoRedo = AnnotationCreationToolbarItemGroups.UNDO_REDO_GROUP;
        // The undo and redo group must carry its own id and list exactly the undo and redo items,
        // in that order.
        assertEquals(R.id.pspdf__annotation_creation_toolbar_group_undo_redo, undoRedo.getId());
        assertArrayEquals(new int[] { R.id.pspdf__annotation_creation_toolbar_item_undo,
                R.id.pspdf__annotation_creation_toolbar_item_redo }, undoRedo.getItems());

        Resources resources = context.getResources();
        // Every public field typed MenuItem is read statically through reflection, so any preset
        // added later is checked too.
        for (Field field : AnnotationCreationToolbarItemGroups.class.getFields()) {
            if (field.getType() != MenuItem.class) {
                continue;
            }
            MenuItem group = (MenuItem) field.get(null);
            // Resource entry names tie each group id and item id to the library's own toolbar
            // resources through their prefixes.
            assertTrue(resources.getResourceEntryName(group.getId()).startsWith("pspdf__annotation_creation_toolbar_group_"));
            for (int item : group.getItems()) {
                assertTrue(resources.getResourceEntryName(item).startsWith("pspdf__annotation_creation_toolbar_item_"));
            }
        }
    }
}
