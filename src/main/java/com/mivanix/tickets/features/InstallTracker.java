package com.mivanix.tickets.features;

import android.content.Context;

import com.mivanix.tickets.preferences.PrefManager;

/**
 * Notes the install once: the time of the first start and the channel the caller names. Later
 * starts leave both as they are.
 */
public class InstallTracker {

    public InstallTracker(Context context, int channel) {
        PrefManager prefs = new PrefManager(context);
        if (prefs.getLong("pref_install_time", PrefManager.DEFAULT_TIME) == PrefManager.DEFAULT_TIME) {
            prefs.setLong("pref_install_time", System.currentTimeMillis());
            prefs.putInt("pref_install_channel", channel);
        }
    }
}
