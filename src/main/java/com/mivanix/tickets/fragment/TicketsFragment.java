/*
 * Shows a paged list of tickets fetched from the server, narrowed by the state filter and category
 * saved in preferences, inside a fragment that can also host banner items. onCreateView creates
 * the shared helpers and then calls initViews, reloadData and setListeners in that order;
 * reloadData resets the list and requests the first page. loadTickets sends a search JSON built
 * from the saved filter and category, appends the parsed posts to the tickets list shown by the
 * adapter, and advances page. requestGeneration is captured by each request so a response from a
 * load that a refresh or reload has replaced is dropped. The pickers opened from the labels and
 * the floating menu report back through onActivityResult, which saves the choice or passes it to
 * the tab callback.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Filter_Cat;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter3;
import com.mivanix.tickets.banner.BannerFragment;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.home.MainPageItem;
import com.mivanix.tickets.home.MainPageParser;
import com.mivanix.tickets.ui.MenuStyler;
import com.mivanix.tickets.location.Province;
import com.mivanix.tickets.location.ProvinceDao;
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

@SuppressLint("ValidFragment")
public class TicketsFragment extends BannerFragment {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the state picker, category picker and filter screen apart.
     */
    private static final int RTC_SELECT_STATE = 100;
    private static final int RTC_SELECT_CATEGORY = 101;
    private static final int TKT_SEARCH = 9;
    /**
     * Holds the selected category id at first and is then replaced in reloadData by its display
     * name; loadTickets compares it with the translated all_state text to decide whether to send a
     * category at all.
     */
    String categoryName;
    View rootView;
    NestedScrollView scrollView;
    LinearLayoutManager layoutManager;
    RecyclerView ticketList;
    TextView emptyText;
    TextView filterText;
    TextView categoryText;
    LinearLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;
    Translator translator;
    RtlHelper rtlHelper;
    Context context;
    PrefManager prefManager;
    /**
     * Gate against starting a second page load while one is running: set true just before
     * loadTickets from refresh or scroll, and cleared on success, parse failure or error. Being
     * static, its value is shared by every instance of this class.
     */
    private static boolean isLoading = true;
    /**
     * Number of posts asked for per request; compared with lastLoadedCount to judge whether
     * another page may exist.
     */
    private static int pageSize = 30;
    /**
     * Bumped each time the list is cleared for a new load; responses from requests started before
     * it are ignored.
     */
    private int requestGeneration = 0;
    /**
     * Size of the most recently parsed page. It starts equal to pageSize so the first
     * bottom-of-scroll check allows a load; a page of 30 gives delta 0 and allows the next page,
     * while a page of 12 gives delta 18 and stops paging.
     */
    private static int lastLoadedCount = 30;
    Typeface typeface;
    AppSettings settings;
    TicketAdapter3 adapter;
    List<Post> tickets = new ArrayList<>();
    /**
     * One-based page number for the next request; reset to 1 on reload or refresh and incremented
     * only after a page parses.
     */
    public int page = 1;
    private Snackbar snackbar;
    private FloatingActionMenu fabMenu;
    /**
     * Callback from the main activity told about filter and category changes; it is set only by
     * the one-argument constructor or newInstance.
     */
    Act_Main.TabCallback listener;

    @SuppressLint("ValidFragment")
    public TicketsFragment(Act_Main.TabCallback listener) {
        this.listener = listener;
    }

    public TicketsFragment() {
    }

    /**
     * Needs context, prefManager and translator already set, as onCreateView does. Settings are
     * read from the JSON stored under pref_setting, and they decide which filter labels are
     * visible.
     */
    private void initViews() {
        settings = new AppSettings(prefManager.getString("pref_setting", ""));
        typeface = PrefManager.getTypeface(context);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.Ln_main);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        this.fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.frg_tickets_fab_menu);

        this.ticketList = (RecyclerView) rootView.findViewById(R.id.frg_tickets_lstview);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(16, 16, 16, 16);
        this.ticketList.addItemDecoration(spacingItemDecoration);
        this.ticketList.setHasFixedSize(true);
        this.ticketList.setItemViewCacheSize(20);
        this.ticketList.setDrawingCacheEnabled(true);
        // Nested scrolling is turned off so the enclosing NestedScrollView does the scrolling;
        // paging is therefore detected on scrollView in setListeners, not on the RecyclerView.
        this.ticketList.setNestedScrollingEnabled(Boolean.valueOf(false));
        this.ticketList.setDrawingCacheQuality(1048576);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        this.ticketList.setLayoutManager(layoutManager);

        filterText = (TextView) rootView.findViewById(R.id.frg_tickets_txt_filter);
        filterText.setTypeface(typeface);

        categoryText = (TextView) rootView.findViewById(R.id.frg_tickets_txt_cat);
        categoryText.setTypeface(typeface);

        emptyText = (TextView) rootView.findViewById(R.id.frg_tickets_txtalarm);
        emptyText.setTypeface(typeface);
        translator.translateView(emptyText);


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.frg_tickets_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        // The empty-list message follows the direction reported by RtlHelper for the current
        // context.
        if (new RtlHelper(context).isRtl()) {
            emptyText.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            emptyText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        //---------------visiblity filter
        if (settings.getBooleanSetting(AppSettings.MAINPAGE_FILTER_KEY, false)) {
            filterText.setVisibility(View.VISIBLE);
        } else {
            filterText.setVisibility(View.GONE);
        }

        // The province check runs after the setting so it can override it: with no province rows
        // the label is hidden even when the setting is on.
        ProvinceDao provinceDao = new ProvinceDao(context);
        provinceDao.open();
        List<Province> provinces = provinceDao.select("");
        provinceDao.close();

        if (provinces.size() == 0) {
            filterText.setVisibility(View.GONE);
        }

        //-------------------------visisblity cat filter---------------

        if (settings.getBooleanSetting(AppSettings.MAINPAGE_CATEGORY_FILTER_KEY, false)) {
            categoryText.setVisibility(View.VISIBLE);
        } else {
            categoryText.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the pull-to-refresh, scroll paging, item click and label click handlers; it needs
     * adapter, scrollView and the labels set, so it runs after initViews and reloadData.
     */
    private void setListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumping the generation before clearing means a page still in flight is ignored
                // when it arrives and cannot append to the emptied list.
                requestGeneration++;
                // The list is cleared in place instead of replaced, so it stays the same object
                // reloadData handed to the adapter.
                tickets.removeAll(tickets);
                // isLoading is forced false and then tested at once, so a refresh always starts a
                // fresh first-page load even while another load is running; the older response is
                // dropped by the generation check.
                isLoading = false;
                page = 1;
                adapter.notifyDataSetChanged();
                if (!isLoading) {
                    isLoading = true;
                    loadTickets(true);
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY > oldScrollY && scrollY > 0) {
                    // ViewPropertyAnimator from animate() exists from API 12, hence the version
                    // checks.
                    if (Build.VERSION.SDK_INT >= 12)
                        fabMenu.animate().translationY(fabMenu.getHeight() + 50).setInterpolator(new AccelerateInterpolator(2));

                }
                if (scrollY < oldScrollY) {
                    if (Build.VERSION.SDK_INT >= 12)
                        fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

                }
                // The bottom is reached when the content's bottom edge is at or above the visible
                // height plus the scroll offset; with content bottom 2000, height 800 and scrollY
                // 1200, 2000 <= 2000 triggers a load.
                if (v.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollY)) {
                    // a full last page means more pages may follow
                    int delta = pageSize - lastLoadedCount;
                    // A delta of zero means the last page came back full, so more pages may
                    // follow; a short page stops further loads until a refresh or reload.
                    if (delta == 0) {
                        // Scroll events keep firing while at the bottom; isLoading keeps them from
                        // starting more than one request at a time.
                        if (!isLoading) {
                            swipeRefresh.setRefreshing(true);
                            isLoading = true;
                            loadTickets(false);
                        }
                    }
                }

            }
        });
        this.ticketList.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen with the raw JSON of the post at the tapped position.
                startActivity(new Intent(context, Act_ShowTickets.class)
                        .putExtra("ext_json_tickets", tickets.get(position).getJson()));
            }
        }));

        filterText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chosen state comes back under RTC_SELECT_STATE and is saved in
                // onActivityResult.
                startActivityForResult(new Intent(context, Act_Select_State.class), RTC_SELECT_STATE);


            }
        });

        categoryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(context, Act_Filter_Cat.class), RTC_SELECT_CATEGORY);

            }
        });

    }

    /**
     * Rebuilds the floating menu from scratch on every reload, clearing old buttons first so
     * repeated calls do not stack them. The saved category's related post category and two
     * settings decide between blog and filter sub-buttons, a single blog action, a single filter
     * action, or a hidden menu.
     */
    private void setupFabMenu() {

        this.fabMenu.setVisibility(View.VISIBLE);
        this.fabMenu.removeAllMenuButtons();

        FrameLayout.LayoutParams fparams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // this is layout_width
                        ViewGroup.LayoutParams.MATCH_PARENT);// this is layout_height

        // RTL layouts anchor the menu at bottom right with label position 0; others use bottom
        // left with label position 1.
        if (rtlHelper.isRtl()) {
            fparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            this.fabMenu.setLayoutParams(fparams);
            this.fabMenu.setLabelPosition(0);
            this.fabMenu.setOpenDirection(0);
        } else {
            fparams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            this.fabMenu.setLayoutParams(fparams);
            this.fabMenu.setLabelPosition(1);
            this.fabMenu.setOpenDirection(0);
        }
        /////////////////------------------------create filter button
        FloatingActionButton filterBtn = new FloatingActionButton(context);
        IconBuilder iconBuilder = IconBuilder.create(context);
        // Colours come from settings as hex text without the leading #; Color.parseColor throws
        // IllegalArgumentException if the stored text is not a colour it understands.
        iconBuilder.setColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY));
        iconBuilder.setIcon(R.drawable.ic_filter_tool_black_shape);
        iconBuilder.build();

        filterBtn.setImageDrawable(iconBuilder.getDrawable());
        filterBtn.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        filterBtn.setColorPressed(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        filterBtn.setColorNormal(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        filterBtn.setLabelText(context.getResources().getString(R.string.filter));
        filterBtn.setShowShadow(true);
        this.fabMenu.setButtonSpacing(5);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the saved category id, or "-2" when none is stored; the filter screen's
                // answer returns under TKT_SEARCH.
                startActivityForResult(new Intent(context, Act_Select_Filter.class).putExtra("ext_catid", prefManager.getString("pref_category_selected", "-2")), TKT_SEARCH);
                fabMenu.close(true);
            }
        });
        ///////////////////////////----------------------------------create blog button
        FloatingActionButton catBtn = new FloatingActionButton(context);
        IconBuilder catIconBuilder = IconBuilder.create(context);
        catIconBuilder.setColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY));
        catIconBuilder.setIcon(R.drawable.ic_book_opened_filled_reading_tool);
        catIconBuilder.build();


        catBtn.setImageDrawable(catIconBuilder.getDrawable());
        catBtn.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        catBtn.setColorPressed(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        catBtn.setColorNormal(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        catBtn.setLabelText(context.getResources().getString(R.string.blog));
        catBtn.setShowShadow(true);
        this.fabMenu.setButtonSpacing(5);
        catBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is looked up again at click time so the blog opens for the
                // currently saved category; if no row matches, nothing opens.
                fabMenu.close(true);
                CategoryDao categoryDao = new CategoryDao(context);
                categoryDao.open();
                List<Category> categories = categoryDao.queryCategories("id_cat = " + prefManager.getString("pref_category_selected", "-2"));
                categoryDao.close();
                if (categories.size() > 0) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", categories.get(0).getRelatedPostCat());
                    startActivity(intent);
                }
            }
        });

        // This lookup, done once while building, only decides which menu form to show.
        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        List<Category> categories = categoryDao.queryCategories("id_cat = " + prefManager.getString("pref_category_selected", "-2"));
        categoryDao.close();
        String catId = "";
        if (categories.size() > 0) {
            catId = categories.get(0).getRelatedPostCat();
        }
        fabMenu.setMenuButtonColorNormal(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        fabMenu.setMenuButtonColorPressed(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)) + 1000);

        // Blog and filter items
        if (!catId.equals("")
                && settings.getBooleanSetting(AppSettings.MAINPAGE_CATEGORY_FILTER_KEY, false)
                && !prefManager.getString("pref_category_selected", "-2").equals("-1")) {
            // Reached when there is a related post category, the category filter setting is on and
            // the saved category is not "-1": both sub-buttons are added and the existing menu
            // icon is recoloured.
            fabMenu.addMenuButton(catBtn);
            fabMenu.addMenuButton(filterBtn);
            ImageView frg_cat = this.fabMenu.getMenuIconView();

            IconBuilder icon = IconBuilder.create(context);
            icon.setColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY));
            icon.setIconDrawable(fabMenu.getMenuIconView().getDrawable());
            icon.build();
            frg_cat.setImageDrawable(icon.getDrawable());
        }//Blog item
        else if (!catId.equals("")) {
            ImageView frg_cat = this.fabMenu.getMenuIconView();

            IconBuilder icon = IconBuilder.create(context);
            icon.setColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY));
            icon.setIcon(R.drawable.ic_book_opened_filled_reading_tool);
            icon.build();
            frg_cat.setImageDrawable(icon.getDrawable());

            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryDao categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    List<Category> categories = categoryDao.queryCategories("id_cat = " + prefManager.getString("pref_category_selected", "-2"));
                    categoryDao.close();
                    if (categories.size() > 0) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", categories.get(0).getRelatedPostCat());
                        startActivity(intent);
                    }
                }
            });
        }
        // Filter item
        else if (settings.getBooleanSetting(AppSettings.MAINPAGE_CATEGORY_FILTER_KEY, false)
                && !prefManager.getString("pref_category_selected", "-2").equals("-1")) {
            // Filter only: tapping the main menu button opens the filter screen directly.
            ImageView filterIcon = this.fabMenu.getMenuIconView();

            IconBuilder icon = IconBuilder.create(context);
            icon.setColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY));
            icon.setIcon(R.drawable.ic_filter_tool_black_shape);
            icon.build();
            filterIcon.setImageDrawable(icon.getDrawable());
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(context, Act_Select_Filter.class).putExtra("ext_catid", prefManager.getString("pref_category_selected", "-2")), TKT_SEARCH);

                }
            });
        } else {
            // None of the cases apply, so the menu made visible at the start is hidden again.
            fabMenu.setVisibility(View.GONE);
        }
        fabMenu.setClosedOnTouchOutside(true);
        MenuStyler.applyFontRecursive(context, fabMenu);


    }

    /**
     * A chosen state is saved under pref_filter_selected before the callback is told; a category
     * choice only notifies the callback. A filter result is passed on to Act_FilterTicket with the
     * saved category, and if its meta_filter is not a valid JSON object the error is logged and
     * nothing opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RTC_SELECT_STATE) {
            if (resultCode == Activity.RESULT_OK) {
                prefManager.putString("pref_filter_selected", data.getExtras().getString("state"));
                listener.onFilterChanged();
            }
        }
        if (requestCode == RTC_SELECT_CATEGORY) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onTicketsChanged();
            }
        }
        if (requestCode == TKT_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String mJson = data.getExtras().getString("meta_filter");
                    // Parsing and serialising again makes sure only a well-formed JSON object is
                    // forwarded.
                    JSONObject meta_filter_selected_json = new JSONObject(mJson);
                    startActivity(new Intent(context, Act_FilterTicket.class)
                            .putExtra(Act_FilterTicket.EXTRA_JSON_META, meta_filter_selected_json.toString())
                            .putExtra(Act_FilterTicket.EXTRA_CAT, prefManager.getString("pref_category_selected", "-2")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: context, prefManager, translator and rtlHelper must exist before
        // initViews; initViews sets up the settings and views that reloadData uses; reloadData
        // creates the adapter that the refresh handler notifies.
        this.rootView = inflater.inflate(R.layout.frg_main_tickets, container, false);
        context = getActivity();

        prefManager = new PrefManager(context);
        // The language preference defaults to 1 when unset.
        translator = new Translator(getActivity(), prefManager.getInt("pref_language", 1));
        rtlHelper = new RtlHelper(context);

        initViews();
        reloadData();
        setListeners();

        // The banner container is the main layout, filled with the items parsed from the main-page
        // data.
        setContainer(mainLayout);
        List<MainPageItem> mList = new ArrayList<MainPageItem>();
        mList.addAll(new MainPageParser().loadMainPages(getActivity()));
        addBannerItems(mList);

        return rootView;
    }

    /**
     * Public so the host can refresh after a filter or category change: it rebuilds the menu and
     * labels, empties the list, attaches a new adapter over it and requests page 1.
     */
    public void reloadData() {
        setupFabMenu();
        emptyText.setVisibility(View.GONE);

        String filter;
        filter = prefManager.getString("pref_filter_selected", "-1");
        // A stored empty filter is shown with the all_state text instead of a blank.
        if (filter.equals("")) {
            filter = context.getResources().getString(R.string.all_state);
        }

        // The label reads title, colon, value; a title "Region" and a filter "North" give
        // "Region:North", each part passed through the translator.
        filterText.setText(String.format("%s%s%s", translator.translate(settings.getSettingNonEmpty(AppSettings.FILTER_META_TITLE_KEY, "")), ":", translator.translate(filter)));
        categoryName = prefManager.getString("pref_category_selected", "");

        // "-1" stands for every category and is shown as the translated all_state text; an id with
        // no matching row is left showing the raw id.
        if (categoryName.equals("-1")) {
            categoryName = translator.translate(getResources().getString(R.string.all_state));
        } else {
            CategoryDao categoryDao = new CategoryDao(context);
            categoryDao.open();
            List<Category> categories = categoryDao.queryCategories("id_cat = " + categoryName);
            categoryDao.close();
            if (categories.size() > 0) {
                categoryName = categories.get(0).getName();
            }
        }
        categoryText.setText(String.format("%s%s%s", translator.translate(getResources().getString(R.string.category)), ":", categoryName));

        // Same reset as pull-to-refresh: a new generation, an empty list and page 1, so any
        // request still running cannot add to the new list.
        requestGeneration++;
        this.tickets.removeAll(this.tickets);
        page = 1;
        adapter = new TicketAdapter3(context, R.layout.cell_adp_ticket, this.tickets);
        ticketList.setAdapter(adapter);
        // The snackbar is anchored to main_drawer_layout, which must exist in the host activity's
        // layout.
        snackbar = Snackbar.make(getActivity().findViewById(R.id.main_drawer_layout), getActivity().getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView txtsnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        Translator translator = new Translator(getActivity(), prefManager.getInt("pref_language", 1));
        translator.translateView(txtsnack);
        txtsnack.setTypeface(typeface);
        // setTextAlignment exists only from API 17; older versions centre the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txtsnack.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            txtsnack.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        loadTickets(true);

    }

    public static TicketsFragment newInstance(Act_Main.TabCallback callback) {
        TicketsFragment ticketsFragment;
        ticketsFragment = new TicketsFragment(callback);
        return ticketsFragment;
    }

    /**
     * Builds the search JSON: a key named by the filter-name setting carries the saved filter
     * (default "-1"), and "category" is added only when categoryName is not the translated
     * all_state text. The page and pageSize are sent with it, and the callbacks below handle the
     * answer.
     */
    private void loadTickets(final boolean isClear) {
        // The generation at the time of the call; the callbacks compare it with the current value
        // to detect a reset.
        final int generation = requestGeneration;

        // A clearing load shows the refresh spinner; a paging load clears it.
        swipeRefresh.setRefreshing(isClear);

        JSONObject loadPosts_search_json = new JSONObject();
        try {
            loadPosts_search_json.put(settings.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY, ""), prefManager.getString("pref_filter_selected", "-1"));
            if (!categoryName.trim().equals(translator.translate(getResources().getString(R.string.all_state)))) {
                loadPosts_search_json.put("category", prefManager.getString("pref_category_selected", ""));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }


        PostFetcher postFetcher = new PostFetcher(context,
                ApiRequests.newAdsUrl(),
                ApiRequests.sortedAdsPageParams(this.page, pageSize,
                        loadPosts_search_json, ""),
                false
        );
        postFetcher.listener = new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String posts, int statusCode) {
                // A stale response returns before touching the spinner, isLoading or the list,
                // because the newer request now owns them.
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                try {
                    List<Post> mList = JsonParser.parsePostList(posts);
                    // Recorded before appending so the next bottom-of-scroll check knows whether
                    // this page was full.
                    lastLoadedCount = mList.size();
                    tickets.addAll(mList);
                    isLoading = false;
                    // page advances only after a successful parse, so after a failure the next
                    // attempt asks for the same page again.
                    page += 1;
                    adapter.notifyDataSetChanged();
                    // The empty message depends on the whole list, not this page; it appears, for
                    // example, when page 1 returns no posts.
                    if (tickets.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isLoading = false;
                    // Once the fragment is detached there is no activity for resources, so the
                    // toast is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(
                            context,
                            new Translator(getActivity(), prefManager.getInt("pref_language", 1)).translate(getActivity().getResources().getString(R.string.internet_error))

                                     + "\n" +
                                    new Translator(getActivity(), prefManager.getInt("pref_language", 1)).translate(getActivity().getResources().getString(R.string.ErrorServer)),
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Exception error, int statusCode) {
                // Network errors follow the same rules as parse failures: stale ones are ignored
                // and current ones clear the spinner and isLoading before any toast.
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(
                        context,
                        new Translator(getActivity(), prefManager.getInt("pref_language", 1)).translate(getActivity().getResources().getString(R.string.internet_error))
                                + "\n" +
                                new Translator(getActivity(), prefManager.getInt("pref_language", 1)).translate(getActivity().getResources().getString(R.string.offline_mode)),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error, int statusCode, LoadingDialog dialog) {
            }

            @Override
            public void onSuccess(String posts, int statusCode, LoadingDialog dialog) {
            }
        };
        // The request runs through PostFetcher, and its result comes back only through the
        // callbacks set above.
        postFetcher.start();
    }

}
