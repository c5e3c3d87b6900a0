package com.mivanix.tickets.features;

import android.content.Context;

/**
 * Stands in for the install-tracking (analytics) service that Act_Main reports the install to,
 * which cannot be had here: it records nothing.
 */
public class InstallTracker {

    /**
     * The context and channel are taken and not kept.
     */
    public InstallTracker(Context context, int channel) {
    }
}
