/*
 * Shows a vertical, paged list of posts that are fetched from the ads endpoint and filtered by
 * values passed in the launching intent. onCreate reads the extras into fields, and initViews
 * binds the views and may look up a category in the local database. initData builds the request
 * filter and asks for the first page, setListeners wires the refresh, scroll and click handlers,
 * and applyColors paints the bar. Every response from loadTickets is appended to the one tickets
 * list that the adapter renders and the click handler indexes. The scroll listener asks for the
 * next page only when the last item is visible and the previous page came back full. A swipe
 * refresh empties the list, returns to page 1 and bumps requestGeneration so that late replies are
 * dropped.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.adapters.TicketAdapter3;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Ads extends AppCompatActivity {
    /**
     * The key constants share a few string values: extCatKey, EXTRA_CAT_ID and EXT_CAT_ID are all
     * "ext_cat", and EXT_FILTER equals extJsonKey. Callers may use either naming set, because
     * onCreate reads only the ext*Key fields.
     */
    public static String extTitleKey = "ext_title";
    public static String extCatKey = "ext_cat";
    public static String extSortKey = "ext_sort";
    public static String extFeaturedKey = "ext_featured";
    public static String extAdsKey = "ext_ads";
    public static String extJsonKey = "ext_json";
    public static String EXTRA_TITLE = "ext_title";
    public static String EXTRA_CAT_ID = "ext_cat";
    public static String EXT_CAT_ID = "ext_cat";
    public static String EXTRA_SORT = "ext_sort";
    public static String EXTRA_VIP = "ext_featured";
    public static String EXT_FILTER = "ext_json";
    /**
     * Holds the size of the last parsed page and starts equal to pageSize, so the first scroll
     * check treats the list as having a full page. It is static, so it is shared across all
     * instances of this activity.
     */
    private static int lastLoadedCount = 50;
    /**
     * The number of posts requested per page. The scroll listener also compares it with
     * lastLoadedCount to decide whether more pages may exist.
     */
    private static int pageSize = 50;
    /**
     * This acts as a guard against overlapping page requests. It is set true before a request
     * starts and cleared when the request finishes, whether it succeeds or fails.
     */
    private static boolean loading = true;
    Context context;
    LinearLayoutManager layoutManager;
    TextView blogText, blogIcon, backIcon, backText;
    TextView barTitle;
    CardView filterCard;
    TextView alarmText;
    PrefManager prefs;
    Typeface textFont, iconFont, iconFontFull;
    RecyclerView recyclerView;
    Translator multiLang;
    AppSettings appSetting;
    TicketAdapter3 ticketAdapter;
    SwipeRefreshLayout swipeRefresh;
    String title = "";
    LinearLayout backLayout;
    LinearLayout blogLayout;
    String catId = "";
    String sort = "";
    String featured = "";
    String adsId = "";
    JSONObject jsonExtra = null;
    List<Post> tickets = new ArrayList<>();
    /**
     * Refreshed from the adapter on every scroll-state change, just before the end-of-list test.
     */
    private int itemCount;
    /**
     * Bumped each time the list is cleared for a new load; responses from requests started before
     * it are ignored.
     */
    private int requestGeneration = 0;
    Category category = null;
    /**
     * The 1-based page number sent with the next request. It is incremented only after a response
     * parses, and reset to 1 by a swipe refresh.
     */
    public int page = 1;
    /**
     * The filter object built once in initData and sent unchanged with every page request.
     */
    JSONObject requestParams = null;

    /**
     * Relies on appSetting, title and catId being set already, so onCreate calls it only after
     * reading the intent extras. The category lookup escapes catId with sqlEscapeString before
     * putting it in the where clause. Any exception there is swallowed and leaves category null,
     * which makes the blog button do nothing.
     */
    private void initViews() {
        textFont = PrefManager.getTypeface(context);
        iconFont = Typeface.createFromAsset(getAssets(),
                "font/fontawesome-webfont.ttf");
        iconFontFull = Typeface.createFromAsset(getAssets(),
                "font/fontawesome_full.ttf");
        swipeRefresh = findViewById(R.id.filter_ticket_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);
        barTitle = findViewById(R.id.bar_title);
        barTitle.setVisibility(View.GONE);
        backText = findViewById(R.id.bar_txt_back);
        blogText = findViewById(R.id.bar_txt_blog);
        backIcon = findViewById(R.id.bar_img_back);
        blogIcon = findViewById(R.id.bar_img_blog);

        barTitle.setTypeface(textFont);
        backText.setTypeface(textFont);
        blogText.setTypeface(textFont);

        backIcon.setTypeface(iconFont);
        blogIcon.setTypeface(iconFontFull);

        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        blogIcon.setText(getResources().getString(R.string.font_awesome_cat));
        // Picks the back glyph by layout direction: RTL keeps font_awesome_back, and LTR switches
        // to font_awesome_back_ltr.
        if (new RtlHelper(this).isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backLayout = findViewById(R.id.bar_rl_back);
        blogLayout = findViewById(R.id.bar_ln_blog);
        recyclerView = findViewById(R.id.filter_ticket_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16, 16, 16));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView
                .setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        alarmText = findViewById(R.id.filter_ticket_txtalarm);
        alarmText.setTypeface(textFont);
        RelativeLayout mainLayout = findViewById(R.id.main_drawer_layout);
        // The colour setting is stored without the leading '#', so one is added. Color.parseColor
        // throws IllegalArgumentException if the stored value is not a valid colour string.
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.MAIN_BG_KEY)));
        filterCard = findViewById(R.id.filter_ticket_card_filter);
        filterCard.setVisibility(View.GONE);
        blogText.setText(title);
        try {
            // The lookup runs only when a non-blank category id was passed. Only the first
            // matching row is kept.
            if (!catId.trim().equals("")) {
                CategoryDao categoryDao = new CategoryDao(context);
                categoryDao.open();
                List<Category> mCategory = categoryDao.queryCategories("id_cat = " + DatabaseUtils.sqlEscapeString(catId));
                categoryDao.close();
                if (mCategory.size() > 0) {
                    category = mCategory.get(0);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Captures requestGeneration when the request starts, and both active callbacks compare
     * against it. The request uses the current page, pageSize, requestParams and sort. The scroll
     * and refresh callers set loading to true before calling this.
     */
    private void loadTickets() {
        final int generation = requestGeneration;
        swipeRefresh.setRefreshing(true);
        alarmText.setVisibility(View.GONE);
        String url = ApiRequests.newAdsUrl();
        PostFetcher fetcher = new PostFetcher(context, url,
                ApiRequests.sortedAdsPageParams(page, pageSize, requestParams, sort), false);
        fetcher.listener = new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String response, int requestId) {
                // A reply that belongs to a list cleared since this request started is dropped. It
                // does not touch loading or page, because the refresh has already reset them.
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                try {
                    List<Post> p = JsonParser.parsePostList(response);
                    // Records the size of this page for the scroll test. If 50 posts arrive, the
                    // next idle scroll at the end may load another page. If 12 arrive, 50 - 12 =
                    // 38, which is not zero, so the scroll listener stops requesting.
                    lastLoadedCount = p.size();
                    tickets.addAll(p);
                    loading = false;
                    // Advances only after a parse succeeds. A parse failure leaves page unchanged,
                    // so the next attempt asks for the same page again.
                    page++;
                    ticketAdapter.notifyDataSetChanged();
                    // The empty-state text depends on the whole accumulated list, not on this page
                    // alone.
                    if (tickets.size() == 0) {
                        alarmText.setVisibility(View.VISIBLE);
                    } else {
                        alarmText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Clearing the guard after a parse failure lets a later scroll try again.
                    loading = false;
                    Toast.makeText(
                            context,
                            multiLang.translate(getResources().getString(R.string.internet_error)) + "\n"
                                    + multiLang.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Exception e, int requestId) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Clearing the guard on a network failure also allows a retry by scrolling.
                loading = false;
                Toast.makeText(
                        context,
                        multiLang.translate(getResources().getString(R.string.internet_error)) + "\n"
                                + multiLang.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e, int requestId, LoadingDialog loader) {

            }

            @Override
            public void onSuccess(String response, int requestId, LoadingDialog loader) {

            }
        };
        // Starts the request. Its results arrive through the listener set above.
        fetcher.start();
    }

    private void setListeners() {
        blogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works only when initViews found the category. It passes that
                // category's related post category to ActFilter as "cat_id".
                if (category != null) {
                    Intent aa_filter = new Intent(context,
                            ActFilter.class);
                    aa_filter.putExtra("cat_id", category.getRelatedPostCat() + "");
                    startActivity(aa_filter);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumped before anything else, so any reply still in flight from the old list is
                // ignored.
                requestGeneration++;
                // Empties the list in place, which keeps the same instance the adapter holds. The
                // adapter is then notified so the emptied list is drawn before the page 1 request
                // goes out.
                tickets.removeAll(tickets);
                loading = false;
                page =1;
                ticketAdapter.notifyDataSetChanged();
                // Marks a load as in progress before the request, so the scroll listener cannot
                // start a second one.
                loading = true;
                loadTickets();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                new RecyclerTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The position indexes tickets directly, which matches because the adapter
                        // renders that same list. The chosen post's JSON is passed to
                        // Act_ShowTickets under "ext_json_tickets".
                        startActivity(new Intent(context,
                                Act_ShowTickets.class).putExtra("ext_json_tickets", tickets.get(position).getJson()));
                    }
                }));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Uses the scroll-state callback rather than per-pixel scrolling, so the check
                // runs once each time scrolling settles.
                super.onScrollStateChanged(recyclerView, newState);
                itemCount = ticketAdapter.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // load the next page once scrolling stops at the end of a full page
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 50 items the last index is 49, and 49 >= 49 passes. If the
                    // last page also held 50 posts, page 2 is requested.
                    if (lastVisibleItemPosition >= itemCount - 1
                            && (pageSize - lastLoadedCount) == 0) {
                        // Skips the request if another is already running, then takes the guard
                        // before starting.
                        if (loading == false) {
                            loading = true;
                            loadTickets();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands a fresh tickets list to the adapter. This is the instance loadTickets appends to and
     * the click handler reads, so it must be in place before any load runs.
     */
    private void initData() {
        tickets = new ArrayList<>();
        ticketAdapter = new TicketAdapter3(context,
                R.layout.cell_adp_ticket, tickets);
        recyclerView.setAdapter(ticketAdapter);
        requestParams = new JSONObject();
        try {
            // Puts the filter-meta entry first, keyed by the name from the settings and valued by
            // the stored "pref_filter_selected" (default "-1"). A valid JSON extra then replaces
            // the whole object, dropping that entry. Otherwise category, featured and id_ads are
            // added, as empty strings when their extras were absent.
            requestParams.put(appSetting.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY, ""), prefs.getString("pref_filter_selected", "-1"));
            if (jsonExtra != null) {
                requestParams = jsonExtra;
            } else {
                requestParams.put("category", catId);
                requestParams.put("featured", featured);
                requestParams.put("id_ads", adsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests the first page, using page's initial value of 1.
        loadTickets();
    }

    /**
     * Needs the views bound by initViews. The bar background comes from ACT_BG_KEY, and all bar
     * text and icons use ACT_TEXT_KEY.
     */
    private void applyColors() {
        RelativeLayout mainLayout = findViewById(R.id.bar);
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        barTitle.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        backText.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        blogText.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        blogIcon.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    /**
     * The order of steps matters. Settings and the translator come before any colour or text use.
     * setContentView must precede initViews because that method calls findViewById. Extras are
     * read before initViews and initData, which use them. Translation of the view tree runs last,
     * after all text has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);
        // When no "pref_setting" is stored, this built-in settings JSON is used instead, so every
        // colour lookup below finds a value.
        appSetting = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n" +
                        "\"sticky_price\":\"100\",\n" +
                        "\"str_tools_content\":\"\",\n" +
                        "\"str_about_content\":\"\",\n" +
                        "\"str_imgsplash\":\"\",\n" +
                        "\"str_delay_splash\":\"\",\n" +
                        "\"clr_main_bg\":\"ffffff\",\n" +
                        "\"clr_act_bg\":\"ce3b3c\",\n" +
                        "\"clr_act_text\":\"ffffff\",\n" +
                        "\"clr_tab_bg\":\"f7f7f7\",\n" +
                        "\"clr_tab_text\":\"5d5c5b\",\n" +
                        "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                        "\"clr_pbtn_text\":\"000000\",\n" +
                        "\"clr_vip_text\":\"ce3b3c\",\n" +
                        "\"clr_sold_text\":\"ce3b3c\",\n" +
                        "\"str_tell_fields\":\"\"\n" +
                        "}}"));
        multiLang = new Translator(context, prefs.getInt("pref_language", -1));
        // setStatusBarColor exists only from Lollipop (API 21) onward, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_filterticket);
        if (getIntent().hasExtra(extCatKey)) {
            catId = getIntent().getExtras().getString(extCatKey);
        }
        if (getIntent().hasExtra(extSortKey)) {
            sort = getIntent().getExtras().getString(extSortKey);
        }
        if (getIntent().hasExtra(extFeaturedKey)) {
            featured = getIntent().getExtras().getString(extFeaturedKey);
        }
        if (getIntent().hasExtra(extAdsKey)) {
            adsId = getIntent().getExtras().getString(extAdsKey);
        }
        if (getIntent().hasExtra(extTitleKey)) {
            title = getIntent().getExtras().getString(extTitleKey);
        }
        // If the JSON extra is malformed, jsonExtra stays null, and initData falls back to the
        // individual extras.
        if (getIntent().hasExtra(extJsonKey)) {
            try {
                jsonExtra = new JSONObject(getIntent().getExtras().getString(extJsonKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initViews();
        initData();
        setListeners();
        applyColors();
        multiLang.translateView(getWindow().getDecorView().getRootView());
    }
}
