package com.mivanix.tickets.Custom;

import android.content.Context;

import com.mivanix.tickets.preferences.PrefManager;

/**
 * Reading direction of the chosen language, "rtl" or "ltr" as Act_Lang stores it in
 * "pref_direction". A new helper starts from that preference; the callers mirror their views by
 * isRtl.
 */
public class RtlHelper {
    public static final String RTL = "rtl";
    public static final String LTR = "ltr";
    public static final String RTL_DIRECTION = RTL, DIRECTION_RTL = RTL, RTL_TEMPLATE = RTL, LTR_TEMPLATE = LTR;
    public static final String DEFAULT_DIRECTION = RTL;

    String direction;

    public RtlHelper(Context context) {
        direction = new PrefManager(context).getString("pref_direction", DEFAULT_DIRECTION);
    }

    public boolean isRtl() {
        return !LTR.equals(direction);
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
