package com.google.android.gms.maps.model;

// Stand-in for Marker of Google Maps (play-services-maps): a marker kept by the plain map
// stand-in, which it leaves when removed.

public final class Marker {
    private final MarkerOptions options;
    private final Runnable remover;

    public Marker(MarkerOptions options, Runnable remover) {
        this.options = options;
        this.remover = remover;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        remover.run();
    }
}
