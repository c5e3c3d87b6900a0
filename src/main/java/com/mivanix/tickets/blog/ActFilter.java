/*
 * Activity that shows a paged list of blog posts for one category and sort order, fetched from a
 * remote API. onCreate reads the title, category and sort extras, builds the views, listeners and
 * list, then loads the first page. If no title extra was given, it looks up the category name in
 * the local repository. loadPosts appends each parsed page to the posts list, notifies the adapter
 * and saves all loaded posts to the local repository on a background thread. The scroll listener
 * asks for the next page only when the last item is visible, the previous page was full and the
 * static loading flag is clear.
 */
package com.mivanix.tickets.blog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Category;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.actions.ActionHandler;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class ActFilter extends AppCompatActivity {
    /**
     * The extra-name constants repeat values: SORT_EXTRA and EXTRA_SORT are both "ext_sort", the
     * three category names are all "cat_id", and both title names are "title". onCreate reads only
     * SORT_EXTRA, CATEGORY_EXTRA and TITLE_EXTRA, and because the strings are equal, a sender may
     * use either name.
     */
    public static String SORT_EXTRA = "ext_sort";
    public static String CATEGORY_EXTRA = "cat_id";
    public static String TITLE_EXTRA = "title";
    public static String EXTRA_SORT = "ext_sort";
    public static String EXTRA_CAT_ID = "cat_id";
    public static String EXTRA_CATEGORY_ID = "cat_id";
    public static String EXTRA_TITLE = "title";
    /**
     * Posts requested per page; the scroll listener also compares it with lastPageCount to decide
     * whether another page may exist.
     */
    private static int pageSize = 30;
    /**
     * Static, so every instance of this activity shares the in-flight flag; the scroll listener
     * sets it before requesting a page, and both fetch callbacks clear it.
     */
    private static Boolean loading = false;
    PrefManager prefs;
    Typeface iconTypeface;
    RtlHelper rtlHelper;
    Translator languageManager;
    AppSettings appSetting;
    private Context context;
    //view
    private Typeface typeface;
    private TextView
            menuLeftIcon,
            menuLeftTitle,
            menuRightIcon,
            menuRightTitle;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private Snackbar loadingSnackbar;
    //loading variable
    private List<Post> posts = new ArrayList<>();
    ;
    private LinearLayoutManager layoutManager;
    private PostAdapter adapter;
    /**
     * Size of the last parsed page, starting at 0, so the scroll listener loads nothing more until
     * a successful page of exactly pageSize posts arrives.
     */
    private int lastPageCount = 0;
    //filter fields
    String sortOrder = ActionHandler.SORT_NEWEST;
    String categoryId = "";
    String title = "";

    /**
     * Both listeners read layoutManager, adapter and posts only when an event fires, so they can
     * be attached before setupRecyclerView creates them.
     */
    private void setupListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes posts directly, relying on adapter positions
                // following the list order.
                Intent ShowPostIntent = new Intent(context, ActViewPost.class);
                ShowPostIntent.putExtra("id", posts.get(position).getId());
                ShowPostIntent.putExtra("parentList", "notification");
                ShowPostIntent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(ShowPostIntent);
            }
        }));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end check runs only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisie = layoutManager.findLastVisibleItemPosition();
                    // True when the last item is visible. With an empty adapter, both sides are -1
                    // (NO_POSITION versus 0 - 1), so the check also passes.
                    if (lastVisie >= (adapter.getItemCount() - 1)) {
                        // Example: pageSize 30 and a last page of 30 give 0, so the next page is
                        // loaded; a last page of 17 gives 13, meaning the end was reached and
                        // nothing more is requested.
                        int difft = pageSize - lastPageCount;
                        if (difft == 0) {
                            if (!loading) {
                                loading = true;
                                loadPosts(categoryId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shown from the fetch error callback; it styles the text with the app typeface and the
     * direction from rtlHelper, the same way onCreate styles the loading snackbar.
     */
    private void showOfflineMessage() {
        Snackbar errorBar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        View snakView = errorBar.getView();
        TextView text = (TextView) snakView.findViewById(R.id.snackbar_text);
        text.setTypeface(typeface);
        if (rtlHelper.isRtl()) {
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            text.setTextDirection(View.TEXT_DIRECTION_LTR);
            text.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        errorBar.show();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Needs recyclerView, which setupViews assigns earlier in onCreate.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);
        //rtl
        rtlHelper = new RtlHelper(getBaseContext());
        // The stored direction preference is applied, with RtlHelper's default when none is
        // stored.
        rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        //language
        languageManager = new Translator(context, prefs.getInt("pref_language", 1));
        // Settings come from stored JSON; the fallback literal holds colours as hex digits without
        // '#', which is why every colour use below prefixes "#" before Color.parseColor.
        appSetting = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // The layout must be set before setupViews and the snackbars look up views by id.
        setContentView(R.layout.act_filter);
        typeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        //getting bundle
        if (getIntent().hasExtra(TITLE_EXTRA)) {
            title = getIntent().getExtras().getString(TITLE_EXTRA);
        }
        if (getIntent().hasExtra(CATEGORY_EXTRA)) {
            categoryId = getIntent().getExtras().getString(CATEGORY_EXTRA);
        }
        if (getIntent().hasExtra(SORT_EXTRA)) {
            sortOrder = getIntent().getExtras().getString(SORT_EXTRA);
        }

        // The category name is looked up by term_id, with sqlEscapeString quoting the id. Any
        // exception, such as get(0) on an empty result, is swallowed and leaves title empty.
        if (title.equals("")) {
            try {
                BlogRepository repository = new BlogRepository(context);
                repository.open();
                List<Category> cats = repository.getCategories("term_id=" + DatabaseUtils.sqlEscapeString(categoryId));
                Category cat = cats.get(0);
                title = cat.getName();
                repository.close();
            } catch (Exception ex) {
            }
        }

        // The order matters: setupViews assigns recyclerView and emptyView, which the next two
        // calls and loadPosts use.
        setupViews(title);
        setupListeners();
        setupRecyclerView();
        //loading
        loadingSnackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        //custom font
        View snakView = loadingSnackbar.getView();
        TextView text = (TextView) snakView.findViewById(R.id.snackbar_text);
        text.setTypeface(typeface);
        if (rtlHelper.isRtl()) {
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            text.setTextDirection(View.TEXT_DIRECTION_LTR);
            text.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The first page uses offset posts.size(), which is 0 here.
        loadPosts(categoryId);
        languageManager.translateView(getWindow().getDecorView().getRootView());
    }

    private void loadPosts(String catId) {
        loadingSnackbar.show();
        // The offset is the number of posts already loaded; after two full pages of 30, the
        // request starts at 60.
        String url = ApiRequests.categoryPostsUrl(context, pageSize, posts.size(), catId, sortOrder);

        SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, url);

        fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                List<Post> postsList = new ArrayList<>();
                try {
                    // If parsing throws, posts and lastPageCount stay unchanged, but the code
                    // after the catch still runs, so the flag is cleared and the snackbar
                    // dismissed.
                    postsList = JsonParser.parsePosts(ActFilter.this, response);
                    posts.addAll(postsList);
                    refreshList();
                    lastPageCount = postsList.size();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A copy is handed to the background thread so later appends to posts don't reach
                // it; it holds every post loaded so far, not only this page.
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
                // Clearing the flag lets the scroll listener request the next page.
                loading = false;
                // The empty image replaces the list only when nothing has been loaded at all.
                if (posts.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                loadingSnackbar.dismiss();
            }

            @Override
            public void onError(Exception error, int statusCode) {
                loading = false;
                loadingSnackbar.dismiss();
                showOfflineMessage();
            }
        });

        fetcher.start();

    }

    private void setupViews(String title) {
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        //layout
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        // Main background colour from settings, with "#" prefixed as elsewhere.
        layout.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.MAIN_BG_KEY)));
        setupActionBar(title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        recyclerView.setHasFixedSize(true);
        // Adds 5 of spacing on each side of every item.
        recyclerView.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 5));

        emptyView = (ImageView) findViewById(R.id.empty_list);
        recyclerView.setPadding(0, 0, 0, 5);

    }

    /**
     * Replaces the default action bar title with the inflated custom view.
     */
    private void setupActionBar(String actionTitle) {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionbar.setCustomView(v);
        // After setCustomView, the view's parent is the action bar's Toolbar; zeroing its insets
        // lets the custom view span the full width.
        final androidx.appcompat.widget.Toolbar parent = (Toolbar) v.getParent();//first get parent toolbar of current action bar
        parent.setContentInsetsAbsolute(0, 0);
        // Forced to LTR so the back entry stays on the left and the category entry on the right in
        // either language direction.
        parent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        parent.setTextDirection(View.TEXT_DIRECTION_LTR);
        //actionbar title
        TextView title = (TextView) v.findViewById(R.id.textView_title_actionbar);
        // This title view is hidden; the category name is shown in menuRightTitle instead.
        title.setVisibility(View.GONE);
        if (getIntent().getExtras() != null) {
            title.setText(actionTitle);
        } else
            title.setText("");

        title.setTypeface(typeface);
        title.setTextSize(18);
        //actionbar menu
        menuLeftIcon = (TextView) v.findViewById(R.id.textview_menu_left_icon);
        menuLeftTitle = (TextView) v.findViewById(R.id.textView_menu_left_title);
        menuRightIcon = (TextView) v.findViewById(R.id.textview_menu_right_icon);
        // The right-hand icon is hidden too, although its glyph and colour are still set below.
        menuRightIcon.setVisibility(View.GONE);
        menuRightTitle = (TextView) v.findViewById(R.id.textView_menu_right_title);
        //color
        title.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuLeftIcon.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuLeftTitle.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuRightIcon.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        menuRightTitle.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        //font
        menuRightIcon.setTypeface(iconTypeface);
        menuRightTitle.setTypeface(typeface);
        menuLeftIcon.setTypeface(iconTypeface);
        menuLeftTitle.setTypeface(typeface);

        menuRightIcon.setText(getResources().getString(R.string.font_awesome_cat));
        menuRightTitle.setText(actionTitle);
        menuLeftTitle.setText(getResources().getString(R.string.back));
        // The back glyph is chosen to point the right way for the current direction.
        if (rtlHelper.isRtl())
            menuLeftIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            menuLeftIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        //menu linear
        LinearLayout linearRight = (LinearLayout) v.findViewById(R.id.linearLayout_right_icon);
        LinearLayout linearLeft = (LinearLayout) v.findViewById(R.id.linearLayout_left_icon);
        v.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY))));
        // Tapping the left area acts as back and closes this activity.
        linearLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActFilter.this.finish();
            }
        });
    }



}
