package im.delight.android.webview;

// Stand-in for AdvancedWebView (im.delight.android:android-advancedwebview), which no registry
// serves. The app calls only the WebView members that it inherits, so it is a plain WebView.

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
