package com.google.android.gms.maps;

// Stand-in for OnMapReadyCallback of Google Maps (play-services-maps), for the plain map stand-in.

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
