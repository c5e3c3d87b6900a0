package com.mivanix.tickets.browser;

import android.app.Activity;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsPackageHelper {

    /**
     * The browser package that opens Custom Tabs, the default browser first; null when none does.
     */
    public static String getPackageNameToUse(Activity activity) {
        // A null list names no preferred package, so any browser offering the service may be
        // chosen.
        return CustomTabsClient.getPackageName(activity, null);
    }
}
