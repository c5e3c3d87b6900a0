/*
 * Shows a paged list of blog posts fetched from the network, plus a side drawer of post categories
 * read from a local BlogRepository. onCreate reads direction, language, theme and font from
 * preferences, then builds views, action bar, categories, the post list and listeners in that
 * order, because each later step uses views, fonts or adapters set up by an earlier one. loadPosts
 * appends every fetched page to the shared posts list shown by PostAdapter and copies the whole
 * list to the repository on a background thread. Scrolling to the end requests another page only
 * when the last page came back full, and tapping a drawer entry opens ActFilter for that category.
 */
package com.mivanix.tickets.blog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.blog.adapter.CategoryAdapter;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Category;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.NetworkUtil;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class ActBlog extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private CategoryAdapter categoryAdapter;
    private List<Category> categories;
    private Context context;
    private LinearLayoutManager layoutManager;
    private Snackbar snackbar;
    private PostAdapter postAdapter;
    /**
     * Shared with PostAdapter in setupRecyclerView and only ever appended to, never replaced, so
     * the adapter always sees new pages; its size is also the offset of the next page request.
     */
    private List<Post> posts = new ArrayList<>();

    /**
     * Number of posts asked for per request; the scroll listener compares it with loadedCount to
     * decide whether more pages may exist.
     */
    private static int pageSize = 30;
    /**
     * Size of the last successfully parsed page. Example: a page of 30 gives 30 - 30 = 0 and
     * paging continues; a page of 12 leaves 18 and paging stops. It keeps its old value when
     * parsing throws.
     */
    private int loadedCount = 0;
    /**
     * Static, so one flag is shared by every instance of this activity; the scroll listener sets
     * it before calling loadPosts and both fetch callbacks clear it.
     */
    private static Boolean isLoading = false;

    //views
    private ListView drawerList;
    private TextView backIcon, footerLeft, menuLeftIcon,
            menuLeftTitle, menuRightIcon, menuRightTitle;
    private RecyclerView recyclerView;
    RtlHelper directionHelper;
    Translator languageHelper;
    AppSettings themeSettings;
    PrefManager preferences;
    private RelativeLayout leftDrawerLayout;
    private Typeface appFont, iconFontWebfont, iconFontFull;
    LinearLayout contentLayout;
    /**
     * Must run after setContentView, and after appFont is read in onCreate since the empty text
     * and footer take that font. The two icon fonts loaded here are later used by setupActionBar,
     * so this must precede it.
     */
    private void initViews() {
        progressView =  findViewById(R.id.pbar_post);
        progressView.start();

        //region posts recycler view
        recyclerView = findViewById(R.id.recyclerview_main_post);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(5, 5, 5, 5);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setFocusable(false);
        //endregion

        contentLayout = findViewById(R.id.act_main_content_lnmain);
        emptyText =  findViewById(R.id.act_main_txt_empty);
        emptyText.setTypeface(appFont);

        iconFontWebfont = Typeface.createFromAsset(getAssets(),
                "font/fontawesome-webfont.ttf");
        iconFontFull = Typeface.createFromAsset(getAssets(),
                "font/fontawesome_full.ttf");

        // The drawer layout is the root used for snackbars, the back button and both menu buttons.
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        leftDrawerLayout = (RelativeLayout) findViewById(R.id.relativeLayout_left);

        drawerList =  findViewById(R.id.drawer_list_left);

        backIcon = findViewById(R.id.textView_list_back_left);
        backIcon.setTextSize(30);
        backIcon.setTypeface(iconFontFull);
        backIcon.setText(getString(R.string.font_awesome_long_arrow_alt_right));
        // The back arrow and footer start hidden; the backIcon handler shows them again only when
        // the list it loads is below the top level.
        backIcon.setVisibility(View.GONE);

        footerLeft = findViewById(R.id.textView_list_footer_left);
        footerLeft.setTypeface(appFont);
        footerLeft.setVisibility(View.GONE);
    }

    /**
     * Starts with an empty list; loadCategories then fills this same list and replaces the adapter
     * with a new one over it.
     */
    private void initCategories() {
        categories = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open category drawer first and only leaves the activity when the drawer
        // is already closed.
        if (drawerLayout.isDrawerOpen(leftDrawerLayout)) {
            drawerLayout.closeDrawer(leftDrawerLayout);
        } else
            super.onBackPressed();
    }

    ProgressView progressView;

    TextView emptyText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        context = this;

        //region load preferences
        preferences = new PrefManager(context);
        directionHelper = new RtlHelper(getBaseContext());
        // The stored layout direction decides the snackbar text direction and which back arrow
        // glyph the action bar shows.
        directionHelper.setDirection(preferences.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        languageHelper = new Translator(this, preferences.getInt("pref_language", 1));
        // When no theme is stored, this JSON is used instead. Its colour values are hex digits
        // without a leading '#', which is why every caller prepends "#" before Color.parseColor.
        themeSettings = new AppSettings(preferences.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        appFont = PrefManager.getTypeface(context);
        //endregion

        //region status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        //endregion

        setContentView(R.layout.act_blog);

        // setupActionBar needs the icon fonts from initViews, and loadCategories fills the list
        // that initCategories creates.
        initViews();
        initCategories();

        setupActionBar();
        loadCategories();

        // The recycler view and its adapter must exist before loadPosts, because its success
        // callback notifies postAdapter.
        setupRecyclerView();
        setListeners();

        // One indefinite snackbar is kept and reused: loadPosts shows it and both fetch callbacks
        // dismiss it.
        snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout),
                R.string.loading, Snackbar.LENGTH_INDEFINITE);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(appFont);

        if (directionHelper.isRtl()) {
            tv.setTextDirection(View.TEXT_DIRECTION_RTL);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            tv.setTextDirection(View.TEXT_DIRECTION_LTR);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }


        loadPosts();

        // Runs last so that the translator walks the complete view tree, including the custom
        // action bar view.
        languageHelper.translateView(getWindow().getDecorView().getRootView());

    }
    /**
     * Intent extra key for the action bar title; without any extras the title is left empty.
     */
    public static String EXTRA_TITLE="ext_title";
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View customView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(customView);

        // The custom view's parent is the support Toolbar; zero insets let the custom bar span the
        // full width, and forcing LTR keeps the back button on the left and the category button on
        // the right in either language direction.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        parent.setTextDirection(View.TEXT_DIRECTION_LTR);

        //region title
        TextView txtTitle = customView.findViewById(R.id.textView_title_actionbar);
        if (getIntent().getExtras()!=null) {
            txtTitle.setText(getIntent().getExtras().getString(EXTRA_TITLE));
        }
        else{
            txtTitle.setText("");
        }
        txtTitle.setTypeface(appFont);
        txtTitle.setTextSize(18);
        //endregion

        //region icons and titles
        menuLeftIcon = customView.findViewById(R.id.textview_menu_left_icon);
        menuLeftTitle = customView.findViewById(R.id.textView_menu_left_title);
        menuRightIcon = customView.findViewById(R.id.textview_menu_right_icon);
        menuRightTitle = customView.findViewById(R.id.textView_menu_right_title);
        txtTitle.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuLeftIcon.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuLeftTitle.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuRightIcon.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuRightTitle.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        menuRightIcon.setTypeface(iconFontWebfont);
        menuRightTitle.setTypeface(appFont);
        menuLeftIcon.setTypeface(iconFontWebfont);
        menuLeftTitle.setTypeface(appFont);

        menuRightIcon.setText(getResources().getString(R.string.font_awesome_cat));
        menuRightTitle.setText(getResources().getString(R.string.category));
        menuLeftTitle.setText(getResources().getString(R.string.back));

        // The back arrow glyph is picked by the stored direction, so it points the way that
        // direction reads.
        if(directionHelper.isRtl()){
            menuLeftIcon.setText(getResources().getString(R.string.font_awesome_back));
        }else{
            menuLeftIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        //endregion

        LinearLayout menuLeftLayout = customView.findViewById(R.id.linearLayout_left_icon);
        LinearLayout menuRightLayout = customView.findViewById(R.id.linearLayout_right_icon);

        customView.setBackgroundColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY)));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY))));
        drawerLayout.setBackgroundColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.MAIN_BG_KEY)));

        //region listeners
        menuLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button leaves this screen entirely instead of navigating back through
                // categories.
                finish();
            }
        });

        menuRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button toggles the category drawer open or closed.
                if (!drawerLayout.isDrawerOpen(leftDrawerLayout)) {
                    drawerLayout.openDrawer(leftDrawerLayout);
                } else
                    drawerLayout.closeDrawer(leftDrawerLayout);
            }
        });
        //endregion
    }

    /**
     * Requests pageSize posts starting at the current list size, with an empty category and
     * newest-first sort. Example: after one full page of 30, the next call asks for offset 30.
     */
    private void loadPosts() {
        snackbar.show();
        SimpleUrlFetcher u = new SimpleUrlFetcher(context,
                ApiRequests.categoryPostsUrl(context, pageSize, posts.size(), "", ActionHandler.SORT_NEWEST));

        u.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String response, int responseCode) {
                List<Post> tempList = new ArrayList<>();
                try {
                    // If parsing throws, posts and loadedCount keep their earlier values, but the
                    // save, flag reset and empty-view update below still run.
                    tempList = JsonParser.parsePosts(ActBlog.this, response);
                    posts.addAll(tempList);
                    notifyPostsChanged();
                    loadedCount = tempList.size();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A copy is handed to the thread so the background save never reads the list while
                // later pages are appended to it; every save writes all posts loaded so far, not
                // just the new page.
                final List<Post> postsSnapshot = new ArrayList<>(posts);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BlogRepository repository = new BlogRepository(context);
                        repository.open();
                        repository.savePosts(postsSnapshot);
                        repository.close();
                    }
                }).start();
                isLoading = false;
                progressView.stop();
                snackbar.dismiss();

                // The empty message replaces the list only when no post has been loaded at all,
                // counting earlier pages.
                if (posts.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception, int responseCode) {
                isLoading = false;
                progressView.stop();
                snackbar.dismiss();
            }
        });
        u.start();

    }

    /**
     * Reads top-level categories (selection "parent=0") synchronously on the calling thread.
     */
    private void loadCategories() {
        BlogRepository repository = new BlogRepository(context);
        repository.open();
        categories.addAll(repository.getCategories("parent=0"));
        repository.close();

        categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
        drawerList.setAdapter(categoryAdapter);
        // With no categories the drawer is locked closed so it cannot be swiped open.
        if (categories.size() == 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLayout);
        }
    }

    private void setListeners() {
        // The footer appears only when the current list holds a category whose parent id is not
        // zero.
        if (categories.size() == 0) {
            footerLeft.setVisibility(View.GONE);
        } else if (categories.get(0).getParentId() == 0) {
            footerLeft.setVisibility(View.GONE);
        } else {
            footerLeft.setVisibility(View.VISIBLE);
        }


        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opening a category needs both a non-empty list and a connection; otherwise a
                // short internet error is shown. The tapped item's id is passed as a string.
                if (categories.size() > 0 && NetworkUtil.isOnline(context)) {
                    Intent filter = new Intent(context, ActFilter.class);
                    filter.putExtra(ActFilter.EXTRA_CATEGORY_ID, String.valueOf(categories.get(i).getId()));
                    startActivity(filter);
                    drawerLayout.closeDrawer(leftDrawerLayout);
                } else {
                    showInternetError();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlogRepository repository = new BlogRepository(context);
                repository.open();
                // Moves one level up in two queries. Example: the list holds children of 7, and 7
                // has parent 2. The first query loads category 7, and the second loads every
                // category whose parent is 2. Both read element 0, so they need a non-empty
                // result.
                categories = repository.getCategories("term_id=" + String.valueOf(categories.get(0).getParentId()));
                categories = repository.getCategories("parent=" + String.valueOf(categories.get(0).getParentId()));
                repository.close();

                categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
                drawerList.setAdapter(categoryAdapter);

                // A first entry with parent 0 means the top level was reached, so the back arrow
                // and footer are hidden again.
                if (categories.get(0).getParentId() == 0) {
                    footerLeft.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                } else {
                    footerLeft.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        footerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categories.size() > 0 && NetworkUtil.isOnline(context)) {
                    Intent filter = new Intent(context, ActFilter.class);
                    // The footer opens ActFilter for the parent of the listed categories, under
                    // the literal key "cat_id".
                    filter.putExtra("cat_id", String.valueOf(categories.get(0).getParentId()));
                    startActivity(filter);
                    drawerLayout.closeDrawer(leftDrawerLayout);
                } else {
                    showInternetError();
                }
            }
        });


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Another page is fetched only when scrolling has stopped, the last adapter
                    // item is visible, the previous page was full and no request is pending.
                    // Example: 30 posts loaded with a full page of 30, last visible position 29
                    // with 30 items, so the next page is requested.
                    if (layoutManager.findLastVisibleItemPosition() >= postAdapter.getItemCount() - 1 && pageSize - loadedCount == 0 && !isLoading) {
                        isLoading = true;
                        loadPosts();
                    }
                }
            }
        });

        // Tapping a post opens ActViewPost with its id, its comment count and a fixed
        // "notification" value for parentList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(context, ActViewPost.class);
                i.putExtra("id", posts.get(position).getId());
                i.putExtra("parentList", "notification");
                i.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(i);
            }
        }));

    }

    /**
     * Builds a new short snackbar each time, with the app font and the stored text direction,
     * unlike the reused loading snackbar.
     */
    private void showInternetError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.internet_error), Snackbar.LENGTH_SHORT);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(appFont);

        if (directionHelper.isRtl()) {
            tv.setTextDirection(View.TEXT_DIRECTION_RTL);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            tv.setTextDirection(View.TEXT_DIRECTION_LTR);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        snackbar.show();
    }

    private void notifyPostsChanged() {
        postAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is given the same posts list that loadPosts appends to, so notifyDataSetChanged
     * shows new pages without passing a new list.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        postAdapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(postAdapter);
    }

}
