package com.galvador.magapp;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

public class ViewUtils {
    /**
     * A plain drop shadow below and right of the view's image; the view gets padding so the
     * image leaves the shadow showing.
     */
    public static Drawable issueShadow(ImageView view) {
        // 3 dp in pixels; at density 2.0 this is 6 px.
        int offset = Math.round(3 * view.getResources().getDisplayMetrics().density);
        GradientDrawable shadow = new GradientDrawable();
        // Black at alpha 0x66, about 40 percent.
        shadow.setColor(0x66000000);
        LayerDrawable background = new LayerDrawable(new Drawable[] { shadow });
        background.setLayerInset(0, offset, offset, 0, 0);
        // Padding equals the inset, so a strip of shadow shows along the right and bottom edges.
        view.setPadding(0, 0, offset, offset);
        return background;
    }
}
