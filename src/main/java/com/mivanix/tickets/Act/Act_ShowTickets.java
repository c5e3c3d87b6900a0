/*
 * Shows one ticket (a Post) in full: header fields, an image slider, an HTML detail table in a
 * WebView, an optional map pin and a list of similar tickets. The ticket arrives either as a JSON
 * extra or, when an id extra is present, is fetched from the server first; both paths end in
 * initContent, which binds the header, wires the listeners, requests similar tickets and builds
 * the slider. The detail table needs two lookups in sequence, a local category query and then a
 * request for that category's form fields, and each field's value is read from the ticket's meta.
 * A field named by the map setting is not drawn as a row; it is kept in mapItem and drives the
 * chain showMapLocation, initMap, onMapReady, buildApiClient and onConnected, which finally places
 * the marker. Favorites are held in memory as a list and saved back to preferences as a whole JSON
 * array after every toggle.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.MapRelativeLayout;
import com.mivanix.tickets.Custom.ReportDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.ShapeFactory;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Custom.ToastJsBridge;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.adapters.TabFragmentAdapter;
import com.mivanix.tickets.adapters.TicketAdapter3;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.fragment.CallChoiceDialog;
import com.mivanix.tickets.fragment.SliderFragment;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.ImageItem;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.model.SettingFields;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.AppChecker;
import com.mivanix.tickets.network.HtmlUtils;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.mivanix.tickets.indicator.CirclePageIndicator;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready, Google API client and location callback, so the map chain always
 * calls back into this instance and reads its mapItem, googleMap and marker fields.
 */
public class Act_ShowTickets extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Stays empty unless the "ext_id_tickets" extra is present. An empty id selects the JSON-extra
     * path in onCreate; a non-empty id selects the network path.
     */
    String ticketId = "";
    TextView favButton, shareButton, titleText, dateText, categoryText, callButton;
    RelativeLayout toolbarRoot, loadLayout;
    LinearLayout mainLayout;
    NestedScrollView scrollView;

    //webview content
    private AdvancedWebView webView;
    /**
     * Swaps the WebView between its normal layout and the video layout when page content enters or
     * leaves fullscreen. The listener set in initViews also hides the app bar and unlocks rotation
     * during fullscreen.
     */
    private FullscreenChromeClient videoChromeClient;

    ProgressView linearProgress;
    /**
     * Passed into every HTML row built by buildTicketRow and buildInfoRow as the CSS text color;
     * backgroundColor below is the row background.
     */
    String textColor = "#000000";
    String backgroundColor = "#ffffff";

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    Translator translator;
    Context context;
    /**
     * Set in onCreate from the JSON extra or in loadTicketById from the first fetched post, before
     * initContent runs. Almost every later method reads it without a null check.
     */
    Post currentTicket;
    Typeface typeface;
    Typeface iconTypeface;

    PrefManager prefs;
    AppSettings appSettings;
    JSONObject loginInfo;


    Toolbar toolbar;
    RtlHelper directionHelper;

    //slider
    ViewPager pager;
    /**
     * Replaced in initContent from "pref_info_fav". The favorite button changes it and writes it
     * back, and isFavorite scans it by post id.
     */
    List<Post> favorites = new ArrayList<>();
    RelativeLayout pagerLayout;
    ProgressView loadProgress;
    /**
     * Filled by setupSlider from the ticket's images, or with the single default image. The slider
     * timer uses its size to decide when to wrap back to the first page.
     */
    List<String> imageUrls = new ArrayList<>();
    CirclePageIndicator indicator;

    //map
    MapRelativeLayout mapLayout;
    GoogleApiClient apiClient;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    Marker marker;
    /**
     * Left null unless the map field has a non-blank value. In that case item.values holds the raw
     * "lat,lng" text that onConnected splits.
     */
    CustomField mapItem = null;

    /**
     * A manual swipe records the selected page and restarts the timer. The timer's first tick
     * fires at once and re-selects that same page, then pageIndex moves one past it, so the next
     * automatic move comes a full 4 seconds after the swipe.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            pageIndex = i;
            startSlider(4);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

    };
    /**
     * Shared between the page listener and PagerTimerTask; both touch it only on the UI thread.
     */
    int pageIndex = 0;
    Timer slideTimer;

    //content
    List<CustomField> detailItems = new ArrayList<>();
    /**
     * Filled with row fragments by loadDetails, then replaced by the full page wrapper before it
     * is loaded.
     */
    String html = "";

    /**
     * Sets up the window, direction and translator from preferences before setContentView, so
     * initViews can find and style the views. Content loading then branches on ticketId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        context = this;
        prefs = new PrefManager(context);
        directionHelper = new RtlHelper(context);
        directionHelper.setDirection(prefs.getString("pref_direction", RtlHelper.RTL));
        // The inline JSON is the fallback used when "pref_setting" has never been stored. The same
        // literal is repeated for AdOptions here and for SettingFields.getIcon in loadDetails, so
        // all three read the same defaults.
        appSettings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        AdOptions options = new AdOptions(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(this, prefs.getInt("pref_language", 1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Settings store colors as hex without the leading '#', so "#" is prepended before
            // parsing. For example, "ce3b3c" becomes "#ce3b3c".
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_BG_KEY)));
        }
        if (prefs.getString("pref_direction", RtlHelper.RTL).equals(RtlHelper.RTL)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        setContentView(R.layout.act_show_tickets);
        // getExtras() is only reached when the extra exists. On the JSON path getExtras() is read
        // directly, so that path expects the intent to carry "ext_json_tickets".
        if (getIntent().hasExtra("ext_id_tickets")) {
            this.ticketId = getIntent().getExtras().getString("ext_id_tickets");
        }

        initViews();

        // Without an id the ticket is parsed straight from the "ext_json_tickets" extra and
        // content is built at once. With an id, initContent runs later, from the fetch callback.
        if (ticketId.equals("")) {
            try {
                this.currentTicket = JsonParser.parsePost(getIntent().getExtras().getString("ext_json_tickets"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initContent();
        } else {
            loadTicketById();
        }
    }

    /**
     * Requests page 0 of up to 30 posts sorted newest first, filtered by "id_ads", and treats the
     * first post returned as the ticket. The loading overlay covers the screen until that post
     * arrives.
     */
    private void loadTicketById() {


        JSONObject data= new JSONObject();
        try {
            data.put("id_ads",ticketId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        loadLayout.setVisibility(View.VISIBLE);
        loadProgress.start();
        PostFetcher fetcher=new PostFetcher(context, ApiRequests.newAdsUrl()
                , ApiRequests.sortedAdsPageParams( 0, 30,data, ActionHandler.SORT_NEWEST)
                ,false);
        fetcher.listener=new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String s, int statusCode) {

                try {
                    List<Post> posts= JsonParser.parsePostList(s);
                    // If the response parses to an empty list, the overlay and spinner stay up and
                    // initContent never runs. A parse exception shows the server-error toast
                    // instead.
                    if ( posts.size() > 0)
                    {
                        loadLayout.setVisibility(View.GONE);
                        loadProgress.stop();
                        currentTicket=posts.get(0);
                        initContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" +
                            translator.translate(getResources().getString(R.string.ErrorServer))
                            , Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Exception ex, int statusCode) {
                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" +
                        translator.translate(getResources().getString(R.string.ErrorConnection))
                        , Toast.LENGTH_SHORT).show();
            }

            // Only the two-argument callbacks do work for this fetcher; the LoadingDialog
            // overloads are left empty.
            @Override
            public void onSuccess(String s, int statusCode, LoadingDialog dialog) {

            }

            @Override
            public void onError(Exception ex, int statusCode, LoadingDialog dialog) {

            }
        };
        fetcher.start();
    }

    /**
     * Finds and styles every static view, wires the back and report actions and configures the
     * WebView. It runs before any ticket data exists, so nothing here may read currentTicket
     * except inside click callbacks.
     */
    private void initViews() {


        typeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(this.getAssets(), "font/fontawesome-webfont.ttf");
        loadLayout =  findViewById(R.id.rl_load);
        loadLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(appSettings.MAIN_BG_KEY)));
        loadProgress = (ProgressView) findViewById(R.id.pview);

        try {
            this.loginInfo = new JSONObject(prefs.getString("pref_info_login", ""));
            CustomerInfo customer = new CustomerInfo(loginInfo);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }


        try {
            String id = String.valueOf(JsonParser.parseUser(prefs.getString("pref_info_login", "")).getCustomer());
        } catch (JSONException e3) {
            e3.printStackTrace();
        }


        this.pagerLayout =  findViewById(R.id.act_show_tickets_rl_pager);
        // The pager area is made as tall as the screen is wide, so the slider is square. For
        // example, a 1080 px wide screen gives a 1080 px tall pager.
        this.pagerLayout.getLayoutParams().height = getScreenWidth();


        this.pager =  findViewById(R.id.act_show_tickets_pager);
        this.indicator =  findViewById(R.id.act_show_tickets_indicator);
        this.favButton = findViewById(R.id.content_act_show_tickets_imgfav);
        this.shareButton = findViewById(R.id.content_act_show_tickets_imgshare);
        this.titleText =  findViewById(R.id.content_act_show_tickets_txttitle);
        this.dateText =  findViewById(R.id.content_act_show_tickets_txtdate);
        this.categoryText =  findViewById(R.id.content_act_show_tickets_txtcat);
        this.callButton =  findViewById(R.id.content_act_show_tickets_txtcall);
        // The call button gets a rounded shape built from the action-bar color. The first color
        // argument is that same packed color int minus 10.
        this.callButton.setBackgroundDrawable(ShapeFactory.createRoundedShape(2, 2, 1, Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_BG_KEY)) - 10, Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_BG_KEY))));
        this.callButton.setTextColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_TEXT_KEY)));
        this.titleText.setTypeface(this.typeface);
        this.dateText.setTypeface(this.typeface);
        this.categoryText.setTypeface(this.typeface);
        this.callButton.setTypeface(this.typeface);

        this.favButton.setTypeface(this.iconTypeface);
        this.favButton.setText(getResources().getString(R.string.font_awesome_fav_O));
        this.shareButton.setTypeface(this.iconTypeface);
        this.shareButton.setText(getResources().getString(R.string.font_awesome_share));

        this.collapsingToolbar =  findViewById(R.id.toolbar_layout);
        this.appBar =  findViewById(R.id.app_bar);
        // The app bar matches the pager's square height. setupSlider shrinks it again when there
        // are no images.
        this.appBar.getLayoutParams().height = getScreenWidth();
        this.appBar.setExpanded(true, true);
        setToolbarTypeface(this.collapsingToolbar);
        this.collapsingToolbar.setContentScrimColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_BG_KEY)));
        this.collapsingToolbar.setCollapsedTitleTextColor(-1);
        this.toolbar =  findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_BG_KEY)));
        setSupportActionBar(this.toolbar);
        TextView toolbarBack = (TextView) this.toolbar.findViewById(R.id.toolbar_txtback);
        toolbarBack.setTypeface(this.typeface);
        toolbarBack.setTextColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_TEXT_KEY)));

        TextView toolbarBackIcon = (TextView) this.toolbar.findViewById(R.id.toolbar_imgback);
        toolbarBackIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_TEXT_KEY)));
        toolbarBackIcon.setTypeface(this.iconTypeface);

        this.toolbar.findViewById(R.id.toolbar_lnback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Opens a report dialog. Submitting posts the ticket id, title and description; this
        // fetcher is created with true and answers through the LoadingDialog overloads.
        this.toolbar.findViewById(R.id.toolbar_ln_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ReportDialog(Act_ShowTickets.this, new ReportDialog.ReportListener() {

                    @Override
                    public void onReportSubmitted(String title, String desc, final ReportDialog dialog) {
                        PostFetcher fetcher=new PostFetcher(context, ApiRequests.reportIssueUrl()
                                , ApiRequests.reportParams(String.valueOf(currentTicket.getPostId()),title,desc)
                                ,true);
                        fetcher.listener=new PostFetcher.PostCallback() {
                            @Override
                            public void onSuccess(String s, int statusCode) {

                            }

                            @Override
                            public void onError(Exception ex, int statusCode) {

                            }

                            @Override
                            public void onSuccess(String response, int statusCode, LoadingDialog dl) {
                                // The loading dialog is closed first in both outcomes. The report
                                // dialog closes only after the reply parses and its "msg" is
                                // shown, so on a parse error the user can resubmit.
                                dl.dismiss();
                                try {
                                    JSONObject jsonObject= new JSONObject(response);
                                    Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, getResources().getString(R.string.error_parsjson),Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception ex, int statusCode, LoadingDialog dl) {
                                dl.dismiss();
                                Toast.makeText(context, getResources().getString(R.string.server_error),Toast.LENGTH_SHORT).show();

                            }
                        };
                        fetcher.start();
                    }
                }).show();
            }
        });
        TextView toolbarReport = (TextView) this.toolbar.findViewById(R.id.toolbar_txtreport);
        toolbarReport.setTypeface(this.typeface);
        toolbarReport.setTextColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_TEXT_KEY)));
        TextView toolbarReportIcon = (TextView) this.toolbar.findViewById(R.id.toolbar_imgreport);
        toolbarReportIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(appSettings.ACT_TEXT_KEY)));
        toolbarReportIcon.setTypeface(this.iconTypeface);

        this.toolbarRoot =  this.toolbar.findViewById(R.id.toolbar_rlmain);
        scrollView =  findViewById(R.id.content_act_show_tickets_nesscroll);
        mainLayout =  findViewById(R.id.ln_main);
        linearProgress =  findViewById(R.id.pviewlinear);

        webView = (AdvancedWebView) findViewById(R.id.content_act_show_tickets_webview);
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingVideoView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // Progress callbacks are overridden with an empty body, so page-load progress is not shown
        // anywhere.
        videoChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingVideoView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };
        // Any download started inside the WebView is handed to another app as an ACTION_VIEW of
        // the download URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // In fullscreen, rotation follows the sensor and the app bar is hidden. On exit, portrait
        // is forced again and the app bar returns.
        videoChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            public void onFullscreenChanged(boolean fullscreen) {
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Two window flag bits are ORed in here. The exit branch clears exactly those
                    // bits with their complements: -1025 is ~1024 and -129 is ~128.
                    attrs.flags = attrs.flags | 1024;
                    attrs.flags = attrs.flags | 128;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(1);
                    }
                    appBar.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    android.view.WindowManager.LayoutParams attrs2 = getWindow().getAttributes();
                    attrs2.flags = attrs2.flags & -1025;
                    attrs2.flags = attrs2.flags & -129;
                    getWindow().setAttributes(attrs2);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                    appBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(videoChromeClient);
        // Page scripts can call methods of ToastJsBridge through the global name "Android".
        webView.addJavascriptInterface(new ToastJsBridge(this), "Android");
        webView.setWebViewClient(new LinkWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new LinkWebViewClient());
        // The WebView consumes ACTION_MOVE so it never scrolls itself on a drag. Down and up
        // events pass through, so taps on links still reach LinkWebViewClient.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setScrollContainer(false);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        //direction
        if (this.prefs.getString("pref_direction", RtlHelper.RTL).equals(RtlHelper.RTL)) {
            toolbarBackIcon.setText(getResources().getString(R.string.font_awesome_back));
            this.titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            toolbarReport.setTextDirection(View.TEXT_DIRECTION_RTL);
            this.dateText.setTextDirection(View.TEXT_DIRECTION_RTL);
            this.categoryText.setTextDirection(View.TEXT_DIRECTION_RTL);
            this.callButton.setTextDirection(View.TEXT_DIRECTION_RTL);
            return;
        }
        toolbarBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        this.titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
        toolbarReport.setTextDirection(View.TEXT_DIRECTION_LTR);
        this.dateText.setTextDirection(View.TEXT_DIRECTION_LTR);
        this.categoryText.setTextDirection(View.TEXT_DIRECTION_LTR);
        this.callButton.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Looks up the ticket's category by name in the local database, fetches that category's
     * form-field definitions, and renders one HTML row per filled field, followed by the poster's
     * user-meta rows. If no local category matches the name, nothing is fetched: the detail
     * WebView stays empty and no map is shown.
     */
    private void loadDetails() {


        CategoryDao dao= new CategoryDao(context);
        dao.open();
        // Single quotes in the category name are doubled so the name stays inside the SQL string
        // literal. For example, "Kid's" becomes 'Kid''s'. Without wildcards, like acts as a name
        // match.
        List<Category> cats = dao.queryCategories("name like '" +currentTicket.getCats().replace("'", "''")+"'");
        dao.close();
        if (cats.size() > 0)
        {
            SimpleUrlFetcher fetcher= new SimpleUrlFetcher(context, ApiRequests.formCategoryUrl(String.valueOf(cats.get(0).getId()))
            );
            fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    // detailItems is replaced by the parsed fields. Rows are appended to html in
                    // the order the server lists the fields.
                    detailItems= CustomField.parseFields(response);
                    for(CustomField item :detailItems)
                    {
                        // Null entries, the title (already in the header) and the phone field
                        // (reached through the call button) never become rows.
                        if ( item == null || item.getName().equals("post_title")
                                || item.getName().equals( appSettings.getSettingNonEmpty(appSettings.TELL_FIELDS_KEY,"")))
                            continue;

                        // post_content is rendered from the ticket's content and is not
                        // HTML-encoded, unlike the meta values below, so its markup is kept.
                        if (item.getName().equals("post_content"))
                            html+= buildTicketRow( SettingFields.getIcon( prefs.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}")
                                    ,item.getName())
                                    , translator.translate(item.getLabel())
                                    , currentTicket.getContent(), prefs.getString("pref_direction", RtlHelper.LTR)
                                    , backgroundColor, textColor);
                        else {
                            String value = CustomField.getFirstString(currentTicket.meta, item.getName());

                            // The map field is checked before the blank-value skip. It never
                            // becomes a row; a non-blank value is stored for onConnected, and a
                            // blank value leaves mapItem null so no map appears.
                            if ( item.getName().equals( appSettings.getSettingNonEmpty(appSettings.MAP_FIELD_KEY,"")) )
                            {
                                if ( !value.trim().equals(""))
                                {
                                    mapItem=item;
                                    item.values=value;
                                }
                                continue;
                            }
                            if ( value.trim().equals("") ) continue;
                            // Only the field named by the price setting is formatted, defaulting
                            // to Post.PRICE_KEY when that setting is empty.
                            if ( item.getName().equals( appSettings.getSettingNonEmpty(appSettings.PRICE_FIELDS_KEY,Post.PRICE_KEY)) )
                                value = Post.formatPrice(value);
                            String text = TextUtils.htmlEncode(value);
                            if ( (value.contains("http:") || value.contains("https:")) && isWebUrl(value))
                                value = "<a href=" + '"' + text + '"' + ">" + text + "</a>";
                            else
                                value = text;

                            Log.i("FIND HANG TIME LATE","FIND HANG TIME LATE 4");

                            html+= buildTicketRow( SettingFields.getIcon( prefs.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}")
                                    ,item.getName())
                                    , translator.translate(item.getLabel())
                                    , value, prefs.getString("pref_direction", RtlHelper.LTR)
                                    , backgroundColor, textColor);

                            Log.i("FIND HANG TIME LATE","FIND HANG TIME LATE 5");

                        }


                    }
                    // The heading is added only when the ticket has user meta. Each entry must be
                    // a two-element array of key and value; entries with blank values are skipped.
                    if ( currentTicket.metaUser.length() > 0 )
                        html+= String.format("%s%s",translator.translate("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0622\u06af\u0647\u06cc \u062f\u0647\u0646\u062f\u0647:") ,"<br><br>");
                    for( int i=0;i<currentTicket.metaUser.length() ;i++)
                        try {
                            JSONArray itemArray= currentTicket.metaUser.getJSONArray(i);
                            String keyMeta = itemArray.getString(0);
                            String value=itemArray.getString(1);
                            if (value.trim().equals("")) continue;
                            // The key is turned into a readable label through the settings'
                            // meta-user list, and then translated.
                            html+= buildInfoRow(translator.translate(getCategoryName(keyMeta))
                                    ,TextUtils.htmlEncode(value)
                                    ,prefs.getString("pref_direction", RtlHelper.LTR)
                                    ,backgroundColor,textColor) ;

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    // The collected rows are wrapped into a complete page carrying the direction,
                    // the app font file and the size "15".
                    html= HtmlUtils.buildHtmlPage(prefs.getString("pref_direction", RtlHelper.LTR)
                            ,PrefManager.getFontFileName(getBaseContext()),html,"15");



                    // The map block is set up before the page loads. It uses the mapItem captured
                    // in the loop above, so it must come after the loop.
                    if ( mapItem != null)
                        showMapLocation();

                    // A null base URL is used because the page is built from a string; links are
                    // still routed through LinkWebViewClient.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }

                @Override
                public void onError(Exception e, int statusCode) {

                }
            });
            fetcher.start();
        }


    }

    /**
     * Accepts only values whose parsed scheme is http or https, ignoring case and surrounding
     * spaces. A null scheme, as for "example.com", returns false.
     */
    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value.trim()).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Keeps every link the detail page opens out of the WebView. The three page-event overrides
     * only call through to the base class.
     */
    private class LinkWebViewClient extends WebViewClient {
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Checks run in a fixed order: tel links open the dialer, URLs with ".png" or ".jpg" past
         * the first character open Act_Webview, Telegram-like URLs open Telegram, and everything
         * else goes to an external ACTION_VIEW. Returning true means the WebView never navigates
         * away from the generated page.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().contains("tel:")) {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            }  else if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) {
                Intent intent = new Intent(context, Act_Webview.class);
                intent.putExtra(Act_Webview.EXTRA_URL, url);
                startActivity(intent);
            } else if (url.toLowerCase().contains("telegram") || url.toLowerCase().contains("t.me") || url.toLowerCase().contains("tlgrm.me")  || url.toLowerCase().contains("tg:")) {
                // When the Telegram app is installed, the intent is pinned to its package.
                // Otherwise a generic view intent is tried, and any exception, such as no app to
                // handle it, is dropped.
                if (AppChecker.isAppInstalled(getApplicationContext(), "org.telegram.messenger")) {
                    Intent telegram = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    telegram.setPackage("org.telegram.messenger");
                    startActivity(telegram);
                } else {
                    try {
                        Intent telegram2 = new Intent("android.intent.action.VIEW");
                        telegram2.setData(Uri.parse(url));
                        startActivity(telegram2);
                    } catch (Exception e) {
                    }
                }
            }
            else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
            return true;
        }
    }

    /**
     * Requests page 1 of up to 30 posts filtered by the saved city ("-1" if none) and the ticket's
     * category, with no sort key. It then shows a random sample of at most 10 of them below the
     * details.
     */
    private void loadSimilarTickets() {
        linearProgress.start();


        String cityId = new PrefManager(context).getString("pref_filter_selected", "-1");

        JSONObject filterObj= new JSONObject();
        try {
            filterObj.put("city",cityId);
            filterObj.put("category",currentTicket.getCatId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostFetcher fetcher = new PostFetcher(context, ApiRequests.newAdsUrl()
                ,ApiRequests.sortedAdsPageParams(1,30,filterObj,"")
                ,false);
        fetcher.listener=new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                List<Post> resultPost=new ArrayList<>();
                linearProgress.stop();
                try {
                    List<Post> posts= JsonParser.parsePostList(response);
                    // Only the first post with the current ticket's id is removed, so the ticket
                    // does not recommend itself.
                    for ( int i=0;i < posts.size() ;i++)
                    {
                        if ( posts.get(i).getPostId() == currentTicket.getPostId())
                        {
                            posts.remove(i);
                            break;
                        }
                    }
                    // pick up to 10 random posts, keeping their original order
                    int total = 10;
                    int f = 0;
                    if (posts.size() < 10)
                        total = posts.size();
                    // Counts how many times each start offset was drawn. The TreeMap then returns
                    // the offsets in ascending order.
                    TreeMap<Integer,Integer> indexCount = new TreeMap<>();
                    for (int i = 0; i < total; i++) {
                        // Each offset falls in 0 to size-total. For example, 12 posts with total
                        // 10 give offsets 0, 1 or 2.
                        int random = (int) (f + Math.random() * (posts.size() - total + 1));
                        if ( !indexCount.containsKey(random))
                            indexCount.put(random,0);
                        indexCount.put(random,indexCount.get(random)+1);
                    }
                    int count=0;
                    // The picked index is start plus a running counter, so indices strictly
                    // increase and the highest possible is (size-total)+(total-1) = size-1. For
                    // example, offsets {0:3, 1:4, 2:3} over 12 posts pick 0,1,2, 4,5,6,7, 9,10,11.
                    for ( int start : indexCount.keySet() )
                    {
                        int limit = indexCount.get(start);
                        for ( int i=0;i<limit;i++)
                            resultPost.add( posts.get(start+count++));

                    }
                    // An empty sample adds nothing, because addSimilarSection returns early.
                    addSimilarSection(resultPost);
                } catch (Exception e) {
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer))
                            , Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex, int statusCode) {
                linearProgress.stop();
                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" +
                        translator.translate(getResources().getString(R.string.ErrorConnection))
                        , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s, int statusCode, LoadingDialog dialog) {

            }

            @Override
            public void onError(Exception ex, int statusCode, LoadingDialog dialog) {

            }
        };
        fetcher.start();
    }

    /**
     * Fills the header from currentTicket and then starts loadDetails. The call button is hidden
     * when the phone meta field is empty, and the favorite icon reflects the favorites list loaded
     * just before.
     */
    private void bindTicketData() {

        if (CustomField.getFirstString(currentTicket.meta, appSettings.getSettingNonEmpty(appSettings.TELL_FIELDS_KEY, "")).equals(""))
            this.callButton.setVisibility(View.GONE);
        if (isFavorite(currentTicket))
            this.favButton.setText(getResources().getString(R.string.font_awesome_fav));
        else
            this.favButton.setText(getResources().getString(R.string.font_awesome_fav_O));
        this.titleText.setText(currentTicket.getTitle());
        String date = Post.formatTimestamp(currentTicket.getPublishTime(), this.context);
        // The units are tested in this order, and only the first unit found in the formatted date
        // is swapped for its translation. If none matches, dateText keeps whatever the layout gave
        // it.
        if (date.trim().contains(context.getResources().getString(R.string.year_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.year_ago), this.translator.translate(context.getResources().getString(R.string.year_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.month_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.month_ago), this.translator.translate(context.getResources().getString(R.string.month_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.week_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.week_ago), this.translator.translate(context.getResources().getString(R.string.week_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.day_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.day_ago), this.translator.translate(context.getResources().getString(R.string.day_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.hour_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.hour_ago), this.translator.translate(context.getResources().getString(R.string.hour_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.half_hour_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.half_hour_ago), this.translator.translate(context.getResources().getString(R.string.half_hour_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.minute_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.minute_ago), this.translator.translate(context.getResources().getString(R.string.minute_ago))));
        } else if (date.trim().contains(context.getResources().getString(R.string.now_ago))) {
            this.dateText.setText(date.trim().replace(context.getResources().getString(R.string.now_ago), this.translator.translate(context.getResources().getString(R.string.now_ago))));
        }

        this.categoryText.setText(currentTicket.getCats());
        loadDetails();
    }

    /**
     * Builds one slider fragment per image URL, falling back to the settings' default image. With
     * no image at all, the pager is hidden and the header collapses to toolbar size.
     */
    private void setupSlider() {
        try {
            for (ImageItem s : currentTicket.getImages())
                imageUrls.add(s.getTitle());
            if (imageUrls.size() == 0 && !appSettings.getDefaultImagePost().trim().equals(""))
                imageUrls.add(appSettings.getDefaultImagePost());
            if (imageUrls.size() == 0) {
                pagerLayout.setVisibility(View.GONE);
                // The collapsing toolbar becomes 50 dp tall. The app bar takes the height value of
                // a WRAP_CONTENT layout params object instead of the screen width.
                collapsingToolbar.getLayoutParams().height = (int) Post.dpToPx(this, 50);
                appBar.getLayoutParams().height = new Toolbar.LayoutParams(
                        Toolbar.LayoutParams.MATCH_PARENT,
                        Toolbar.LayoutParams.WRAP_CONTENT).height;
            } else {
                TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
                for (String url : imageUrls) {
                    // Each fragment receives its own URL and also the whole list and the ticket
                    // title.
                    Fragment fragment = SliderFragment.newInstance(url, imageUrls, R.layout.fragment_main_slider,currentTicket.getTitle());
                    adapter.addFragment(fragment);
                }
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);
                // A single image hides the indicator and never starts the auto-advance timer.
                if (imageUrls.size() < 2)
                    indicator.setVisibility(View.INVISIBLE);
                else
                    startSlider(4);

                if (imageUrls.size() == 0)
                    pager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            pagerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The previous timer is cancelled so only one auto-advance runs. The new one fires immediately
     * and then every period seconds; for example, 4 gives 4000 ms.
     */
    public void startSlider(int period) {
        if (this.slideTimer != null) {
            this.slideTimer.cancel();
        }
        this.slideTimer = new Timer();
        this.slideTimer.schedule(new PagerTimerTask(), 0, (long) (period * 1000));
    }

    /**
     * Runs on the Timer's own thread, so the page change is posted to the UI thread.
     */
    class PagerTimerTask extends TimerTask {
        PagerTimerTask() {
        }

        public void run() {
            Act_ShowTickets.this.runOnUiThread(new Runnable() {
                public void run() {
                    // With 3 images, successive ticks select pages 0, 1, 2 and 3. The next tick
                    // sees pageIndex 4 > 3, only resets it to 0, and does not move the pager on
                    // that tick.
                    if (Act_ShowTickets.this.pageIndex > Act_ShowTickets.this.imageUrls.size()) {
                        Act_ShowTickets.this.pageIndex = 0;
                    } else {
                        Act_ShowTickets.this.pager.setCurrentItem(Act_ShowTickets.this.pageIndex++);
                    }
                }
            });
        }
    }

    /**
     * Reveals the map block, sized to three quarters of the screen width, and starts the
     * asynchronous map load. For example, 1080 px gives (1080/4)*3 = 810 px; the division is done
     * first in integer math.
     */
    public void showMapLocation() {
        mapLayout = (MapRelativeLayout) this.findViewById(R.id.content_act_show_rl_map);
        mapLayout.setVisibility(View.VISIBLE);
        mapLayout.getLayoutParams().height = (getScreenWidth() / 4) * 3;
        TextView mapTitle = (TextView) findViewById(R.id.content_act_show_txt_map);
        mapTitle.setTypeface(this.typeface);
        mapTitle.setText(mapItem.getLabel());
        TextView mapLink = (TextView) findViewById(R.id.content_act_show_txt_maplink);
        mapLink.setTypeface(this.typeface);
        mapLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before onConnected places the marker there is no position to open, so the click
                // does nothing.
                if (marker == null) {
                    return;
                }
                // The placeholders are replaced with the marker's coordinates to open that point
                // as a maps search in another app.
                String url = "https://www.google.com/maps/search/?api=1&query=#LAT#,#LNG#".replace("#LAT#", String.valueOf(marker.getPosition().latitude)).replace("#LNG#", String.valueOf(marker.getPosition().longitude));
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });
        // As soon as a touch starts on the map, the scroll view is asked not to intercept, so
        // dragging pans the map instead of scrolling the page.
        mapLayout.touchListener = new MapRelativeLayout.MapTouchListener() {
            public void onTouchStart() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        };
        initMap();
    }

    /**
     * Returns the display width in pixels. It sizes the square slider and the map block.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Order matters here: favorites must be loaded before bindTicketData checks isFavorite, and
     * setListeners needs the views from initViews. translateView runs last but cannot reach views
     * added later by the asynchronous loads, so those translate their own text.
     */
    public void initContent() {
        try {
            this.favorites = Post.parseList(this.prefs.getString("pref_info_fav", ""));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        bindTicketData();
        setListeners();
        loadSimilarTickets();
        setupSlider();
        translator.translateView(getWindow().getDecorView().getRootView());
    }

    /**
     * mapItem.values must hold exactly one comma, as in "35.7,51.4"; anything else hides the map
     * block. The marker stored here is what the "open in maps" link uses.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle arg0) {

        String[] position=mapItem.values.split(",");
        if (position.length != 2)
        {
            mapLayout.setVisibility(View.GONE);
            return;
        }

        MarkerOptions markerOptions=new MarkerOptions();
        LatLng latLng=new LatLng( Double.valueOf(position[0]) ,Double.valueOf(position[1]) );
        markerOptions.position(latLng);
        markerOptions.title( translator.translate(mapItem.getLabel()) );
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        marker=googleMap.addMarker(markerOptions);
        // Centres the camera on the ticket's point at zoom level 14.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Toast.makeText(Act_ShowTickets.this, "onConnectionFailed", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Toast.makeText(Act_ShowTickets.this, "onConnectionSuspended", Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers this activity for both connection callbacks and adds the location services API.
     * onMapReady calls it and then connect().
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Finds the map fragment declared in the layout. getMapAsync calls back onMapReady once the
     * map is usable.
     */
    private void initMap() {
        mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_act_show_tickets_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Wires the header interactions. It runs from initContent, so every handler may rely on
     * currentTicket being set.
     */
    private void setListeners() {
        this.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // On every collapse or expand step, the toolbar root's background is set from the
                // app bar's drawing-cache background color.
                Act_ShowTickets.this.toolbarRoot.setBackgroundColor(appBarLayout.getDrawingCacheBackgroundColor());
            }
        });

        this.pager.addOnPageChangeListener(this.pageChangeListener);
        this.callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog receives the phone meta value and hands the chosen number back, to
                // either the dialer or an SMS composer.
                new CallChoiceDialog(new CallChoiceDialog.ChoiceListener() {

                    @Override
                    public void onCall(String phone) {
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }

                    @Override
                    public void onSms(String sms) {
                        Uri uri = Uri.parse("smsto:" + sms);
                        Intent intent = new Intent("android.intent.action.SENDTO", uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, CustomField.getFirstString(currentTicket.meta, appSettings.getSettingNonEmpty(appSettings.TELL_FIELDS_KEY, ""))).show(getSupportFragmentManager(), null);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "#038;" is removed from the GUID before sharing. For example, "...?p=1&#038;x=2"
                // is shared as "...?p=1&x=2".
                String shareBody = Act_ShowTickets.this.currentTicket.getGuid().replaceAll("#038;", "");
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra("android.intent.extra.SUBJECT", Act_ShowTickets.this.currentTicket.getTitle());
                sharingIntent.putExtra("android.intent.extra.TEXT", shareBody);
                Act_ShowTickets.this.startActivity(Intent.createChooser(sharingIntent, Act_ShowTickets.this.getResources().getString(R.string.ticket_share)));
            }
        });
        // Toggles membership and the icon together, then saves the whole list to "pref_info_fav".
        // A serialization error is only printed, so the change stays in memory but is not saved.
        this.favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Act_ShowTickets.this.isFavorite(Act_ShowTickets.this.currentTicket).booleanValue()) {
                    Act_ShowTickets.this.removeFromFavorites();
                    Act_ShowTickets.this.favButton.setText(Act_ShowTickets.this.getResources().getString(R.string.font_awesome_fav_O));
                } else {
                    Act_ShowTickets.this.favorites.add(Act_ShowTickets.this.currentTicket);
                    Act_ShowTickets.this.favButton.setText(Act_ShowTickets.this.getResources().getString(R.string.font_awesome_fav));
                }
                try {
                    Act_ShowTickets.this.prefs.putString("pref_info_fav", Post.toJsonArray(Act_ShowTickets.this.favorites).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The my-location layer is switched off. The API client is built and connected only after the
     * map exists, because onConnected draws on googleMap.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        if(googleMap == null){
            return;
        }
        googleMap.setMyLocationEnabled(false);
        buildApiClient();
        apiClient.connect();

    }

    private void setToolbarTypeface(CollapsingToolbarLayout collapsingToolbarLayout) {
        collapsingToolbarLayout.setCollapsedTitleTypeface(this.typeface);
        collapsingToolbarLayout.setExpandedTitleTypeface(this.typeface);
    }

    /**
     * Replaces any existing marker with one at the reported location and recentres the camera at
     * zoom 14. Location updates are then removed, so at most one fix is handled.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (marker != null) {
            marker.remove();
        }

        //Place current location marker
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("\u0645\u0648\u0642\u0639\u06cc\u062a \u062c\u0627\u0631\u06cc");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        marker = googleMap.addMarker(markerOptions);

        //move map camera
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

        //stop location updates
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);

    }

    /**
     * Scans the whole list and matches by post id, not by object identity, so a freshly parsed
     * copy of the same ticket counts as a favorite.
     */
    Boolean isFavorite(Post currentTicket) {
        Boolean isFavorite = Boolean.valueOf(false);
        for (Post p : this.favorites) {
            if (p.getPostId() == currentTicket.getPostId()) {
                isFavorite = Boolean.valueOf(true);
            }
        }
        return isFavorite;
    }

    /**
     * Keeps the last index whose id matches, so if the same id was stored twice, only the later
     * copy is removed.
     */
    private void removeFromFavorites() {
        int index = -1;
        for (int i = 0; i < this.favorites.size(); i++) {
            if (this.favorites.get(i).getPostId() == this.currentTicket.getPostId()) {
                index = i;
            }
        }
        if (index != -1) {
            this.favorites.remove(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2 closes this screen; every other result is
        // ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    /**
     * Cancelling the timer stops it from posting page changes after the activity is gone. The API
     * client is disconnected only if the map chain created it.
     */
    @Override
    protected void onDestroy() {
        if (this.slideTimer != null) {
            this.slideTimer.cancel();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Appends two views to the main layout: a header row, then a non-scrolling vertical list of
     * the sampled tickets. An empty list adds neither.
     */
    private void addSimilarSection(final List<Post> list) {
        if (list.size() == 0) return;

        View linearView = getLayoutInflater().inflate(R.layout.inflate_liner, null);
        TextView titleText = (TextView) linearView.findViewById(R.id.inflate_liner_txt);
        titleText.setText(translator.translate(getResources().getString(R.string.ticket_similar)));
        titleText.setTypeface(typeface);
        Button moreButton = (Button) linearView.findViewById(R.id.inflate_liner_btnmore);
        moreButton.setVisibility(View.GONE);


        if (prefs.getString("pref_direction", RtlHelper.RTL).equals(RtlHelper.RTL))
            titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
        else
            titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
        mainLayout.addView(linearView);

        linearView = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView recycler = (RecyclerView) linearView.findViewById(R.id.inflate_recyclerview_reclist);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the list together
        // with the page.
        recycler.setNestedScrollingEnabled(false);
        recycler.addItemDecoration(new SpacingItemDecoration(4, 4, 2, 2));
        recycler.setHasFixedSize(true);

        recycler.setItemViewCacheSize(20);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(1048576);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        TicketAdapter3 mAdapter = new TicketAdapter3(Act_ShowTickets.this, R.layout.cell_adp_ticket, list);
        recycler.setAdapter(mAdapter);
        recycler.addOnItemTouchListener(new RecyclerTouchListener(Act_ShowTickets.this, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a similar ticket opens a new instance of this activity with that post's
                // JSON. The new instance has no id extra, so it takes the JSON path in onCreate.
                Act_ShowTickets.this.startActivity(new Intent(Act_ShowTickets.this.context, Act_ShowTickets.class).putExtra("ext_json_tickets", list.get(position).getJson()));
            }
        }));
        mainLayout.addView(linearView);
    }

    /**
     * Builds one detail row: a div with the given direction and background, an icon floated left
     * only when direction is exactly "ltr" (right otherwise), "label : value", and a rule below.
     * Arguments are inserted unescaped, so callers encode the values they pass.
     */
    public String buildTicketRow(String iconUrl, String titleLocal, String text, String direction, String bgColor, String textColor) {
        String html = "<div style=\"direction: " + direction + ";background-color: " + bgColor + "; margin-bottom:0px\" > ";
        html += " <img src=\"" + iconUrl + "\" style=\"max-height: 24px;max-width: 24px;float: " + (direction.equals("ltr") ? "left" : "right") + "\" /> ";
        html += " <span style=\"color:" + textColor + "\">" + titleLocal + " : " + text + "</span></div><hr>";
        return html;
    }

    /**
     * Same layout as buildTicketRow but with no icon and no horizontal rule; it is used for the
     * poster's user-meta lines.
     */
    public String buildInfoRow(String titleLocal,String text,String direction,String bgColor,String textColor){
        String html = "<div style=\"direction: " + direction + ";background-color: " + bgColor + "; margin-bottom:0px\" >";
        html += "<span style=\"color:" + textColor + "\">" + titleLocal + " : " + text + "</span></div>";
        return html;
    }

    /**
     * Finds the entry in the settings' meta-user list whose "metauser" equals key and returns its
     * "name". If no entry matches, or entries fail to parse, the key itself is returned. For
     * example, an unknown key "age" yields "age".
     */
    public String getCategoryName(String key) {
        for(int i = 0; i < appSettings.getMetaUserFields().length(); i++) {
            try {
                JSONObject item = appSettings.getMetaUserFields().getJSONObject(i);

                if(item.getString("metauser").equals(key))
                    return item.getString("name");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return key;
    }

}
