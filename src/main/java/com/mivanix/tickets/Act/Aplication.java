package com.mivanix.tickets.Act;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.mivanix.tickets.R;
import com.mivanix.tickets.network.JsonParser;

/**
 * The app's Application. It keeps the server address in the form that JsonParser.xorChars turns
 * back, taken from R.string.server_url or, when set, the system property "server.url".
 */
public class Aplication extends Application {
    public static String siteUrl;
    public static String baseUrl;
    public static String encodedUrl;
    // The register screen appends this host as the e-mail domain.
    public static String encodedDomain;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is kept for code that needs a context outside an activity.
        context = this;
        // When the "server.url" system property is set, it takes precedence over the resource.
        String url = System.getProperty("server.url", getString(R.string.server_url));
        siteUrl = baseUrl = encodedUrl = JsonParser.xorChars(url);
        Uri uri = Uri.parse(url);
        // Only the scheme and host are kept, so any path or port in the address is dropped.
        encodedDomain = JsonParser.xorChars(uri.getScheme() + "://" + uri.getHost());
    }
}
