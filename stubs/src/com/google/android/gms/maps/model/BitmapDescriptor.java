package com.google.android.gms.maps.model;

// Stand-in for BitmapDescriptor of Google Maps (play-services-maps): the plain map stand-in draws a
// marker as a dot in this colour.

public final class BitmapDescriptor {
    private final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
