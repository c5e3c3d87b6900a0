package com.google.android.gms.maps.model;

// Stand-in for BitmapDescriptorFactory of Google Maps (play-services-maps): the default marker in a
// given hue, for the plain map stand-in.

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_MAGENTA = 300.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
    }
}
