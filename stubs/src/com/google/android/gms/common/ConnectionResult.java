package com.google.android.gms.common;

// Stand-in for ConnectionResult of Google Play services (play-services-base). The stand-in
// GoogleApiClient needs no service, so it never fails to connect and makes none of these.

public final class ConnectionResult {
}
