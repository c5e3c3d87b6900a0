package com.google.android.gms.location;

// Stand-in for LocationServices of the fused location client (play-services-location): its API key
// for GoogleApiClient and the FusedLocationApi that hands on to the platform's LocationManager.

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
