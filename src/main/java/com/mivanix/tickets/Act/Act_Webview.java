/*
 * Shows a URL passed in the launching intent, either inside an embedded web view or by handing it
 * to another app. onCreate reads the URL extra and branches three ways: Telegram-like links go to
 * an external app, links containing "ad2app_payment" go to the external browser, and anything else
 * is loaded in the web view. initViews wires a chrome client that drives the progress bar, the
 * loading overlay and the fullscreen video switch. A web view client diverts non-web schemes to
 * the system. Each exit path (system back, toolbar back, destroy) sets result code 1 with the
 * original intent before finishing.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.ToastJsBridge;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.AppChecker;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import im.delight.android.webview.AdvancedWebView;

public class Act_Webview extends AppCompatActivity {


    /**
     * EXTRA_URL, EXTRA_LINK, EXTRA_CONTENT_KEY and EXT_URL hold the same key string, so a caller
     * using any of them fills the same extra, and this class reads it through EXTRA_URL.
     */
    public static String EXTRA_URL = "url_link";
    public static String EXTRA_LINK = "url_link";
    public static String EXTRA_CONTENT_KEY = "url_link";
    public static String EXT_URL = "url_link";
    private TextView loadingText;
    PrefManager prefStore;
    Translator translator;
    LinearLayout progressLayout;
    LinearLayout backButton;
    private TextView backIcon,backText;
    LinearLayout shareButton;
    private TextView shareIcon,shareText;
    AppSettings appSettings;
    ProgressView progressView;
    RelativeLayout toolbar;
    RtlHelper rtlHelper;
    AdvancedWebView webView;
    private ProgressBar progressBar;
    private FullscreenChromeClient videoChromeClient;
    private Typeface textTypeface;
    private Typeface iconTypeface;
    private Context context;

    /**
     * Payment pages skip web history and close at once. Other pages step back through the web
     * view's history until none is left, and only then close. Every close path sets result code 1.
     * The URL extra must be present, since the lookup calls contains() on it directly.
     */
    @Override
    public void onBackPressed() {

        if (webView != null)	{
            if (getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment")) {
                setResult(1, getIntent());
                super.onBackPressed();
            }
            else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(1, getIntent());
                super.onBackPressed();
            }
        } else {
            setResult(1, getIntent());
            super.onBackPressed();
        }
    }

    /**
     * Settings are loaded before any branch because both the status bar colour and initViews read
     * appSettings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefStore = new PrefManager(context);
        // language
        rtlHelper = new RtlHelper(this);

        // The fallback JSON is used only when "pref_setting" has never been stored, so the colour
        // keys read later always resolve to a hex string such as "ce3b3c".
        String s = prefStore.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        appSettings = new AppSettings(s);

        if (getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("telegram")
                || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("t.me")
                || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("tlgrm.me")
                || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("tg:")
        ) {
            // If the Telegram package is installed, the intent is pinned to it. Otherwise any app
            // that can view the URI may take it, and a failure to start one is ignored.
            if (AppChecker.isAppInstalled(getApplicationContext(), "org.telegram.messenger"))	{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                intent.setPackage("org.telegram.messenger");
                startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                    startActivity(intent);
                } catch (Exception e)	{

                }
            }
            // The activity finishes in both Telegram branches without calling setContentView, so
            // webView stays null and onDestroy skips its web view cleanup.
            finish();
        } else {
            setContentView(R.layout.act_webview);

            // The stored language index defaults to 1 here. translateView runs after
            // setContentView so that the inflated layout exists to be translated.
            translator = new Translator(this, prefStore.getInt(
                    "pref_language", 1));
            translator.translateView(this.getWindow().getDecorView()
                    .getRootView());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // The stored colour has no leading '#', so one is prepended. For example, "ce3b3c"
                // becomes "#ce3b3c". A malformed value makes Color.parseColor throw.
                window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));

            }
            // Views and listeners are set up even for payment URLs, because initViews uses the
            // same URL check to hide the share button and choose the payment loading text.
            initViews();
            initListeners();

            // Payment links are opened in an external browser and this screen closes straight
            // away. The web view never loads them.
            if (getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment"))    {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                startActivity(intent);
                finish();
            }
            else {
                webView.loadUrl(getIntent().getExtras().getString(EXTRA_URL));
            }
        }
    }
    /**
     * onLoadResource, onPageFinished and onPageStarted only call through to WebViewClient. The URL
     * routing in shouldOverrideUrlLoading is the only behaviour this client adds.
     */
    private class WebPageClient extends WebViewClient {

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
            // A URL with no scheme gives a null scheme, so it skips the external branch and loads
            // in the web view.
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                    && !scheme.equalsIgnoreCase("file") && !scheme.equalsIgnoreCase("about")) {
                try {
                    // "intent:" URIs are parsed into a full Intent with Intent.parseUri. Any other
                    // scheme becomes a plain ACTION_VIEW on the URL.
                    Intent intent = scheme.equalsIgnoreCase("intent")
                            ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Adding the BROWSABLE category and clearing the component and selector leaves
                    // only activities that accept browsable links able to resolve a parsed intent,
                    // rather than a target named inside the link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                }
                // This returns true even when starting the activity fails, so the web view never
                // tries to render the unsupported scheme itself.
                return true;
            }
            // Web URLs are loaded explicitly and true is returned, so the navigation stays inside
            // this web view.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Must run after setContentView and after appSettings and translator are set, because it looks
     * up views and applies the stored colours and translated text.
     */
    private void initViews() {

        textTypeface = PrefManager.getTypeface(getBaseContext());
        // Icons are glyphs drawn from a Font Awesome font, so their text is set to string
        // resources holding glyph characters.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        toolbar = findViewById(R.id.bar);
        toolbar.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));

        backButton = findViewById(R.id.bar_rl_back);
        shareButton = findViewById(R.id.bar_rl_share);

        progressLayout = findViewById(R.id.actWebview_rlpbar);
        progressView = findViewById(R.id.actWebview_pbar);
        // The overlay spinner starts right away and is hidden later by onProgressChanged, once
        // progress passes 60.
        progressView.start();
        loadingText = findViewById(R.id.actWebview_txtpbar);
        loadingText.setTypeface(textTypeface);

        backText = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);

        // The back glyph is mirrored for right-to-left languages.
        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        }

        shareText = findViewById(R.id.bar_txt_share);
        shareIcon = findViewById(R.id.bar_img_share);
        shareIcon.setTypeface(iconTypeface);
        backText.setTypeface(textTypeface);
        shareText.setTypeface(textTypeface);

        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        shareText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        shareIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        if ( getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment"))	{
            shareButton.setVisibility(View.GONE);

            loadingText.setText(translator.translate(getResources().getString(R.string.message_loading_webview_pay)));
        } else {
            loadingText.setText(translator.translate(getResources().getString(R.string.message_loading_webview)));
        }

        progressBar = findViewById(R.id.progress_loader);

        webView = findViewById(R.id.actWebview);


        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // FullscreenChromeClient swaps between the normal layout and the video layout. The
        // anonymous subclass adds progress handling.
        videoChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            // Subscribe to standard events, such as onProgressChanged()...
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The thin bar is shown again whenever a new load starts below 100 and is hidden
                // at exactly 100.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }

                // The full-screen loading overlay is hidden once progress first goes above 60, for
                // example at 61. Nothing here shows it again for later pages.
                if (60 < progress && progress <= 100 )	{
                    progressLayout.setVisibility(View.GONE);
                }

            }
        };

        // Downloads are not handled in the web view. The download URL is passed to whichever app
        // handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Only the URL is forwarded. The user agent, content disposition, MIME type and
                // length are dropped.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        videoChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean fullscreen) {

                // Entering video fullscreen releases the portrait lock to follow the sensor, sets
                // the fullscreen and keep-screen-on flags with bitwise OR, and dims the system
                // bars.
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Leaving fullscreen clears the same two flags with AND-NOT, restores the
                    // portrait lock and shows the system bars again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });

        // The chrome client is attached only after its fullscreen listener is set, so the first
        // fullscreen event already reaches the listener.
        webView.setWebChromeClient(videoChromeClient);

        // Page JavaScript can call ToastJsBridge through the global name "Android". This works
        // only because JavaScript is enabled below.
        webView.addJavascriptInterface(new ToastJsBridge(this), "Android");
        webView.setWebViewClient(new WebPageClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // DOM storage, file access and script-opened windows are all enabled.
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

    }

    /**
     * The toolbar back button always closes with result 1, even when the web view has pages it
     * could go back to.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1, getIntent());
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the URL from the launching intent, not the page currently
                // shown after any navigation.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getIntent().getExtras().getString(EXTRA_URL));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        getResources().getString(R.string.sharelink)));
            }
        });
    }


    /**
     * The web view is destroyed before the result is set and finish() is called.
     */
    @Override
    protected void onDestroy() {

        // webView is null when onCreate finished early on the Telegram branch.
        if (webView != null)	{
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }

        setResult(1, getIntent());
        this.finish();
        super.onDestroy();
    }
}
