package com.google.android.gms.common.api;

// Stand-in for Api of Google Play services (play-services-base): the key of an API added to the
// stand-in GoogleApiClient, which needs none.

public final class Api {
}
