package com.google.android.gms.maps;

// Stand-in for CameraUpdate of Google Maps (play-services-maps): the target and zoom that the plain
// map stand-in moves its camera to.

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
