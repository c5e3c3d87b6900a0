/*
 * Lets JavaScript in a WebView show a short Android toast through showToast, using the stored
 * context.
 */
package com.mivanix.tickets.Custom;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ToastJsBridge {
    Context context;

    public ToastJsBridge(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}
