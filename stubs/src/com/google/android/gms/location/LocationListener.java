package com.google.android.gms.location;

// Stand-in for LocationListener of the fused location client (play-services-location), which
// cannot run without Google Play services; fixes come from the platform's LocationManager.

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
