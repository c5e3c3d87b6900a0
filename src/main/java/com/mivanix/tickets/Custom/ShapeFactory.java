/*
 * Builds a stroked, filled rectangle drawable whose top two corners share one radius and whose
 * bottom two share another.
 */
package com.mivanix.tickets.Custom;

import android.graphics.drawable.GradientDrawable;

public class ShapeFactory {
    public static GradientDrawable createRoundedShape(int topRadius, int bottomRadius, int strokeWidth, int strokeColor, int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        float top = topRadius;
        float bottom = bottomRadius;
        // Corner pairs run top-left, top-right, bottom-right, bottom-left; for example, (8, 0)
        // rounds only the top.
        float[] radii = {top, top, top, top, bottom, bottom, bottom, bottom};
        drawable.setCornerRadii(radii);
        drawable.setColor(backgroundColor);
        return drawable;
    }
}
