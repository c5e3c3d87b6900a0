/*
 * Searches tickets by a text query and shows the results in a paged, pull-to-refresh list.
 * onCreate loads settings, reads an optional starting query from the intent, builds the views,
 * binds an adapter to the tickets list and starts the first load. loadTickets posts the query and
 * a stored filter value to the ads endpoint and appends each parsed page to the shared list. A new
 * search or a refresh bumps searchGeneration, so replies to older requests are ignored. Scrolling
 * to the end asks for the next page only if the previous page came back full.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.model.AppSettings;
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

public class Act_search extends AppCompatActivity {
    /**
     * EXTRA_SEARCH and EXTRA_QUERY hold the same key, and onCreate reads the starting query
     * through EXTRA_SEARCH.
     */
    public static String EXTRA_SEARCH = "ext_search";
    public static String EXTRA_QUERY = "ext_search";
    /**
     * page is 1-based. It is incremented only after a successful parse and reset to 1 by a new
     * search or a refresh.
     */
    public int page = 1;
    /**
     * pageSize, pageOffset and loading are static, so their values are shared across every
     * instance of this activity.
     */
    private static int pageSize = 50;
    /**
     * pageOffset is the number of posts in the last page received. When it equals pageSize, more
     * pages may exist.
     */
    private static int pageOffset;
    /**
     * loading stops the scroll listener from firing a second request while one is in flight.
     */
    private static boolean loading = true;
    PrefManager prefStore;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TicketAdapter adapter;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    String query = "";
    private int itemCount;
    /**
     * searchGeneration counts searches and refreshes. Each request captures the value it started
     * with and drops its reply if the counter has moved on.
     */
    private int searchGeneration;
    /**
     * The adapter holds this same list instance, so it is cleared in place with removeAll rather
     * than reassigned after setupAdapter.
     */
    List<Post> tickets = new ArrayList<>();
    AppSettings appSettings;
    TextView backText;
    Typeface textTypeface;
    Typeface iconTypeface;
    /// typeface awesome
    TextView backIcon;
    LinearLayout backButton;
    Context context;
    EditText searchInput;

    Translator translator;


    /**
     * Views are looked up here. This must run before setupAdapter and applyTheme, which use
     * searchInput, recyclerView, backText and backIcon.
     */
    private void initViews() {


        textTypeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface.createFromAsset(getAssets(), "font/fontawesome_full.ttf");
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.filter_ticket_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        searchInput = (EditText) findViewById(R.id.bar_edt_find);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        searchInput.setTypeface(textTypeface);
        backText.setTypeface(textTypeface);
        backIcon.setTypeface(iconTypeface);
        // The back glyph is set first and then replaced according to text direction, so the RTL
        // check decides the final glyph.
        backIcon.setText(getResources().getString(R.string.font_awesome_back));

        RtlHelper rtlHelper = new RtlHelper(this);

        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        }

        backButton = (LinearLayout) findViewById(R.id.bar_rl_back);
        recyclerView = (RecyclerView) findViewById(R.id.filter_ticket_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(8, 8, 4, 4));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = (TextView) findViewById(R.id.filter_ticket_txtalarm);
        emptyText.setTypeface(textTypeface);

        // Only the page background uses the main colour. The toolbar colours are applied in
        // applyTheme.
        RelativeLayout mainRelative = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        mainRelative.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));

    }

    /**
     * Sends one page request for the current query and page, then appends the parsed posts to
     * tickets when the reply arrives.
     */
    private void loadTickets() {
        swipeRefresh.setRefreshing(true);
        JSONObject related = new JSONObject();

        // A blank or whitespace-only query sends no request. It just stops the spinner and shows
        // the empty message.
        if (query.trim().equals(""))	{
            swipeRefresh.setRefreshing(false);
            emptyText.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyText.setVisibility(View.GONE);
        }

        try {
            related.put("category","");
            related.put("search", query);
            // The filter field name comes from settings, with "" as the fallback. Its value is the
            // stored selected filter, or "-1" if none is stored.
            related.put(appSettings.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY, ""), prefStore.getString("pref_filter_selected","-1"));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The generation is captured now, so a reply can be checked against any search or refresh
        // started after this request.
        final int generation = searchGeneration;
        PostFetcher fetcher = new PostFetcher(context,
                ApiRequests.newAdsUrl(),
                ApiRequests.adsPageParams(page, pageSize, related),
                false
        );
        fetcher.listener = new PostFetcher.PostCallback()	{
            @Override
            public void onSuccess(String json, int mode) {
                // A stale reply, for example one from a search replaced while it was loading,
                // returns here without touching the list, page or spinner.
                if (generation != searchGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);

                try {
                    List<Post> newTickets = JsonParser.parsePostList(json);
                    // For example, if 50 posts come back, pageOffset becomes 50 and the scroll
                    // listener may load page+1. If 32 come back, no further page is requested.
                    pageOffset = newTickets.size();
                    tickets.addAll(newTickets);
                    loading = false;
                    page++;
                    adapter.notifyDataSetChanged();
                    // The empty message is shown only when the whole list is empty, not when just
                    // this page is empty.
                    if (tickets.size() == 0) {
                        tickets.removeAll(tickets);
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure clears loading so later scrolls can retry, and tells the
                    // user that the server reply was bad.
                    e.printStackTrace();
                    loading = false;
                    Toast.makeText(context,getResources().getString(R.string.internet_error)+"\n"+getResources().getString(R.string.ErrorServer),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // The LoadingDialog variants of both callbacks are left empty. This fetcher is built
            // without a dialog.
            @Override
            public void onSuccess(String response, int mode, LoadingDialog loadingDialog) {

            }

            @Override
            public void onError(Exception error, int mode) {
                // Stale errors are ignored in the same way as stale successes.
                if (generation != searchGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                loading = false;
                Toast.makeText(context,
                        getResources().getString(R.string.internet_error)+"\n"+getResources().getString(R.string.ErrorConnection),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error, int mode, LoadingDialog loadingDialog) {

            }
        };
        fetcher.start();
    }

    /**
     * Search submits, pull-to-refresh, back, item taps and end-of-list scrolling are all wired
     * here. Each uses the adapter that setupAdapter created.
     */
    private void initListeners() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Other editor actions return
                // false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = searchInput.getText().toString();
                    // Bumping the generation before clearing makes any request still in flight
                    // drop its reply instead of appending to the new results.
                    searchGeneration++;
                    tickets.removeAll(tickets);
                    loading = true;
                    page = 1;
                    // The adapter is told before the request, so old results disappear at once
                    // rather than when the reply arrives.
                    adapter.notifyDataSetChanged();

                    loadTickets();
                    return true;
                }
                return false;
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchGeneration++;
                tickets.removeAll(tickets);
                // loading is set to false just before the check, so a refresh always starts a new
                // load, even if one was already running.
                loading = false;
                page = 1;
                adapter.notifyDataSetChanged();
                if (!loading)	{
                    loading = true;
                    loadTickets();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                new RecyclerTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped post's JSON is passed to Act_ShowTickets under
                        // "ext_json_tickets". position indexes tickets, which is the adapter's
                        // backing list.
                        startActivity(new Intent(context, Act_ShowTickets.class).
                                putExtra("ext_json_tickets", tickets.get(position).getJson()));
                    }
                }));
        // The listener checks only when scrolling stops. It needs the last item visible, the
        // previous page full (pageSize - pageOffset == 0) and no request in flight.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                itemCount = adapter.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= itemCount - 1
                        && (pageSize - pageOffset == 0)) {

                    if (!loading) {
                        loading = true;
                        loadTickets();

                    }
                }
            }
        });
    }

    private void setupAdapter() {
        // The query taken from the intent is copied into the search box so the user sees what was
        // searched.
        searchInput.setText(query);
        // The list is replaced before the adapter is built, so the adapter and tickets share one
        // instance from here on.
        tickets = new ArrayList<>();
        adapter = new TicketAdapter(context, R.layout.cell_adp_ticket, tickets);

        recyclerView.setAdapter(adapter);
        // This first load uses page 1 and the intent query. If the query is blank, it only shows
        // the empty message.
        loadTickets();
    }

    /**
     * The toolbar background and the back label and icon take the stored action-bar colours, each
     * with a '#' prepended.
     */
    private void applyTheme() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.bar);
        toolbar.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        prefStore = new PrefManager(this);

        String s = prefStore.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        appSettings = new AppSettings(s);


        // The stored language index defaults to -1 on this screen.
        translator = new Translator(this, prefStore.getInt(
                "pref_language", -1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar takes the same stored colour as the toolbar.
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));        }

        setContentView(R.layout.act_search);


        // The starting query is read before setupAdapter, which writes it into the search box and
        // runs the first load.
        if (getIntent().hasExtra(EXTRA_SEARCH)) {
            query = getIntent().getExtras().getString(EXTRA_SEARCH);
        }


        initViews();

        setupAdapter();

        initListeners();

        applyTheme();



        // Translation runs last, after every view has been looked up and styled.
        translator.translateView(this.getWindow().getDecorView()
                .getRootView());
    }


}
