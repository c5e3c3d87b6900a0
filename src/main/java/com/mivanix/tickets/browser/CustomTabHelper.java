/*
 * Opens a URI in a Custom Tab when CustomTabsPackageHelper names a package to use, and otherwise
 * hands the activity and URI to the caller's fallback. With no package and a null callback,
 * nothing is opened.
 */
package com.mivanix.tickets.browser;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabHelper {

    public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, FallbackCallback callback) {
        String packageName = CustomTabsPackageHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            if (callback != null) {
                callback.onFallback(activity, uri);
            }
        } else {
            // Pinning the intent to the chosen package makes launchUrl open that browser rather
            // than letting the system pick a handler.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface FallbackCallback {
        void onFallback(Activity activity, Uri uri);
    }
}
