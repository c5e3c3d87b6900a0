package com.mivanix.tickets.Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Tints an icon with one colour: create, setColor ("#rrggbb"), setIcon, then build, which
 * gives the tinted drawable (also kept for getDrawable).
 */
public class IconBuilder {
    Context context;
    int color;
    Drawable icon;

    public static IconBuilder create(Context context) {
        IconBuilder builder = new IconBuilder();
        builder.context = context;
        return builder;
    }

    public void setColor(String color) {
        // parseColor throws IllegalArgumentException for text it cannot parse, such as a colour
        // without "#".
        this.color = Color.parseColor(color);
    }

    public void setIcon(int resId) {
        icon = AppCompatResources.getDrawable(context, resId);
    }

    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
    }

    public Drawable build() {
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same resource.
        icon = icon.mutate();
        icon.setTint(color);
        return icon;
    }

    public Drawable getDrawable() {
        return icon;
    }
}
