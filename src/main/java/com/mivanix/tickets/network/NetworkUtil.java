/*
 * Reports whether the device has a connected Wi-Fi or mobile network, using ConnectivityManager.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static Boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Returns offline only when neither network exists or is connected; other network types
		// are not checked.
		if ((netInfo == null || !netInfo.isConnected())
				&& (mobNetInfo == null || !mobNetInfo.isConnected())) {
			return false;
		} else {
			return true;
		}
	}
}
