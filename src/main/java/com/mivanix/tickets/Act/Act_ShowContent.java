/*
 * Displays HTML content passed in through intent extras inside an AdvancedWebView, under a title
 * bar themed from stored settings. onCreate loads preferences, settings and a translator and
 * colors the status bar, then initViews wires fonts, the title, fullscreen video handling and
 * WebView settings, and only then is the page built by HtmlUtils and loaded. Links followed from
 * the page are handed to other apps through ACTION_VIEW intents, except URLs containing ".png" or
 * ".jpg", which are dropped. The WebView is destroyed in onDestroy.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.ToastJsBridge;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.HtmlUtils;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import im.delight.android.webview.AdvancedWebView;

public class Act_ShowContent extends AppCompatActivity {
    /**
     * Intent extra holding the bar title; when it is absent the title is set to an empty string.
     * The intent must carry an extras bundle, because getExtras() is dereferenced without a null
     * check both here and in onCreate.
     */
    public static String EXTRA_TITLE = "ext_title";
    /**
     * Intent extra holding the page body, which onCreate passes to HtmlUtils.buildHtmlPage.
     */
    public static String EXTRA_PREFIX = "ext_";
    Context context;
    PrefManager prefManager;
    AppSettings appSettings;
    RtlHelper directionHelper;
    LinearLayout barBackLayout;
    TextView backTextView;
    TextView backIconView;
    TextView titleView;
    AdvancedWebView webView;
    Typeface textTypeface;
    Typeface iconTypeface;
    /**
     * Chrome client that switches the page between nonVideoLayout and videoLayout; its listener
     * below changes window state to match.
     */
    private FullscreenChromeClient fullscreenClient;

    /**
     * Must run after setContentView and after directionHelper and appSettings are assigned,
     * because it reads views, the text direction and the bar color; onCreate keeps that order.
     */
    void initViews() {
        textTypeface = PrefManager.getTypeface(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        barBackLayout = findViewById(R.id.bar_rl_back);
        backTextView = findViewById(R.id.bar_txt_back);
        backIconView = findViewById(R.id.bar_img_back);
        backTextView.setTypeface(textTypeface);
        backIconView.setTypeface(iconTypeface);
        backIconView.setText(getResources().getString(R.string.font_awesome_back));
        // Picks the arrow glyph by text direction: RTL keeps font_awesome_back, and LTR switches
        // to font_awesome_back_ltr.
        if (directionHelper.isRtl()) backIconView.setText(getResources().getString(R.string.font_awesome_back));
        else backIconView.setText(getResources().getString(R.string.font_awesome_back_ltr));
        titleView = findViewById(R.id.bar_txt_title);
        titleView.setTypeface(textTypeface);
        if (getIntent().getExtras().getString(EXTRA_TITLE) != null) {
            titleView.setText(getIntent().getExtras().getString(EXTRA_TITLE));
        } else {
            titleView.setText("");
        }
        webView = findViewById(R.id.act_show_content_webview);
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);

        // Inflated without a parent view and handed to the chrome client.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // Anonymous subclass whose onProgressChanged body is empty, so page load progress produces
        // no UI.
        fullscreenClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        };
        // Downloads started by the page are not saved in the app; the URL is handed to whatever
        // app handles ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        // Entering fullscreen frees rotation, hides the status bar, keeps the screen on and dims
        // system UI; leaving reverses each step and locks portrait again, matching onCreate.
        fullscreenClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                if (isFullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Flags are ORed in here and cleared with &~ below, so any other window flags
                    // stay untouched.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // setSystemUiVisibility needs API 14 or later, hence the guard in both
                    // branches.
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(fullscreenClient);

        // Attach bridge
        webView.addJavascriptInterface(new ToastJsBridge(Act_ShowContent.this), "Android");
        // Sends link navigation through ExternalLinkWebClient instead of loading it in this
        // WebView.
        webView.setWebViewClient(new ExternalLinkWebClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled so page scripts and the "Android" bridge object
        // can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes the WebView ignore its cache and fetch every resource from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new ExternalLinkWebClient());
        // Tapping the back area closes this screen and returns to the previous activity.
        barBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.bar);
        // Stored colors lack the '#' prefix, so "ce3b3c" becomes "#ce3b3c"; Color.parseColor
        // throws IllegalArgumentException on a value that is not a valid hex color.
        barLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is the normal state; only fullscreen video unlocks rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefManager = new PrefManager(context);
        // Settings are read as JSON from "pref_setting", and the literal default is used when
        // nothing is stored yet.
        appSettings = new AppSettings(prefManager.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        directionHelper = new RtlHelper(this);
        // Uses the stored language index, with 1 when none is stored; it is applied at the end of
        // onCreate.
        Translator translator = new Translator(this, prefManager.getInt("pref_language", 1));
        //set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_showcontent);
        initViews();
        // Combines the stored text direction, the font file name and the content extra into one
        // complete HTML page.
        String html = HtmlUtils.buildHtmlPage(prefManager.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION), PrefManager.getFontFileName(getBaseContext()), getIntent().getExtras().getString(EXTRA_PREFIX), "15");
        // Empty base URL; the page string is loaded directly as UTF-8 HTML.
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
        // Runs last, over the fully built view tree, including the title text set in initViews.
        translator.translateView(getWindow().getDecorView().getRootView());
    }


    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initViews assigned the WebView.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The three lifecycle overrides only call super. shouldOverrideUrlLoading always returns true,
     * so this WebView never navigates away from the loaded content itself.
     */
    private class ExternalLinkWebClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url.indexOf(".png") > 0) || (url.indexOf(".jpg") > 0)) {
                return true;
            } else {
                // Any other URL goes to an external app. If no app can handle it, the exception is
                // caught and the tap silently does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can handle this link
                }
            }
            return true;

        }
    }
}
