package com.google.android.gms.iid;

// Stand-in for InstanceID of play-services-iid, with no Google service behind it: like the real one
// on a device without Play services, getToken fails with SERVICE_NOT_AVAILABLE, so no push token is
// made and nothing is registered.

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
