package com.mivanix.tickets.network;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppChecker {

    /**
     * True when the package manager knows the package, for example "org.telegram.messenger".
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // From Android 11 the package must be listed in the manifest queries, or it reads as
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
