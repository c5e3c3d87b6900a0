package com.mivanix.tickets.Custom;

import android.content.Context;
import android.content.res.Configuration;

import com.mivanix.tickets.preferences.PrefManager;

import java.util.Locale;

/**
 * Reading direction of the chosen language, "rtl" or "ltr" as Act_Lang stores it in
 * "pref_direction". A new helper starts from that preference; the callers mirror their views by
 * isRtl.
 */
public class RtlHelper {
    public static final String RTL = "rtl";
    public static final String LTR = "ltr";
    /**
     * These are aliases of the same two values; direction is compared only against LTR.
     */
    public static final String RTL_DIRECTION = RTL, DIRECTION_RTL = RTL, RTL_TEMPLATE = RTL, LTR_TEMPLATE = LTR;
    public static final String DEFAULT_DIRECTION = RTL;

    String direction;
    Context context;

    public RtlHelper(Context context) {
        this.context = context;
        direction = new PrefManager(context).getString("pref_direction", DEFAULT_DIRECTION);
    }

    public boolean isRtl() {
        // Anything but "ltr", including an unknown stored value, counts as right-to-left.
        return !LTR.equals(direction);
    }

    public void setDirection(String direction) {
        this.direction = direction;
        // the app's configuration follows, so the screens laid out from now on mirror by it
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Only the locale's layout direction is used here; "fa" stands for any right-to-left
        // locale.
        config.setLayoutDirection(isRtl() ? new Locale("fa") : Locale.ENGLISH);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
