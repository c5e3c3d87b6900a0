package com.google.android.gms.maps.model;

// Stand-in for LatLng of Google Maps (play-services-maps), part of the plain map stand-in that
// replaces the Google map renderer, which draws nothing without Google Play services.

public final class LatLng {
    public final double latitude;
    public final double longitude;

    // As in the library, latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180).
    public LatLng(double latitude, double longitude) {
        this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }
}
