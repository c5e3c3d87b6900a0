/*
 * Shows a single blog post in a collapsing-toolbar screen, rendering its HTML body in a WebView
 * with an image slider, category, author and date lines, and a comment button and a share button.
 * onCreate reads the extras, builds the theme from stored settings, calls initViews, then picks
 * the post source from the parent-list extra: the local repository ("mainPost", "appPost") or a
 * network fetch ("notification") whose success callback calls bindPost. setupListeners runs after
 * that choice, and its click handlers read the commentStatus and shareLink fields that the show
 * and bind methods fill in. Links tapped inside the rendered post are routed by PostWebViewClient
 * to an image viewer, a messaging app, a custom tab or the system browser.
 */
package com.mivanix.tickets.blog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.IconFontDrawable;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.ToastJsBridge;
import com.mivanix.tickets.View.ExtensiblePageIndicator;
import com.mivanix.tickets.adapters.TabFragmentAdapter;
import com.mivanix.tickets.blog.adapter.CustomFieldAdapter;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.blog.data.PostItem;
import com.mivanix.tickets.browser.CustomTabHelper;
import com.mivanix.tickets.fragment.SliderFragment;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.AppChecker;
import com.mivanix.tickets.network.HtmlUtils;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.NetworkUtil;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActViewPost extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate. They are public static but not final, so any code can
     * reassign them.
     */
    public static String EXTRA_ID = "id";
    public static String EXTRA_COMMENT_COUNT = "commentCount";
    public static String EXTRA_PARENT_LIST = "parentList";
    private Context context;
    /**
     * Only when this is true does the app bar offset listener show or hide the comment button as
     * the toolbar expands or collapses.
     */
    Boolean fabHideEnabled = false;
    private PrefManager prefs;
    RelativeLayout contentLayout;
    RelativeLayout progressLayout;
    ProgressView loaderView;
    private Typeface appTypeface;
    private ImageView postImage;
    private TextView categoryView;
    private TextView authorView;
    RtlHelper rtlHelper;
    Translator translator;
    private ViewPager sliderPager;
    private ExtensiblePageIndicator pageIndicator;
    private FloatingActionButton commentFab;
    private FloatingActionButton shareFab;
    private AdvancedWebView contentWebView;
    private FullscreenChromeClient videoChromeClient;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    NestedScrollView scrollView;
    /**
     * Filled in by the show and bind methods, and sent as the shared text by the share button.
     * showAppPost sets it to the literal "NO_LINK".
     */
    String shareLink;
    private IconFontDrawable backIcon;
    AppSettings settings;
    private RecyclerView commentList;
    /**
     * Taken from the displayed post and passed to CommentActivity when the comment button opens
     * it. The click handler reads it at click time, so it holds whatever the most recent bind
     * stored.
     */
    private String commentStatus;

    /**
     * Opens the repository, queries PostItem rows with a filter string that quotes the id (id 42
     * gives post_id='42'), and closes the repository before looking at the result. Returns the
     * first match, or null when there is none.
     */
    private PostItem loadPostById(int postId) {
        BlogRepository repository = new BlogRepository(context);
        repository.open();
        List<PostItem> posts = repository.getPostItems("post_id='" + postId + "'");
        repository.close();
        if (posts.size() > 0) {
            PostItem result = posts.get(0);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Works like loadPostById but reads full Post rows, and its filter leaves the id unquoted (id
     * 42 gives post_id=42). Returns the first row or null.
     */
    private Post loadPostDetail(int postId) {
        BlogRepository repository = new BlogRepository(context);
        repository.open();
        List<Post> posts = repository.getPosts("post_id=" + postId);
        repository.close();
        if (posts.size() > 0) {
            Post result = posts.get(0);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Joins the post's category names with commas and no trailing separator, so ["News","Sports"]
     * becomes "News,Sports". As a side effect, an empty list hides categoryView with INVISIBLE,
     * which keeps its space in the layout, and the method then returns "".
     */
    private String getCategoryNames(int postId) {
        BlogRepository repository = new BlogRepository(context);
        repository.open();
        List<String> categories = repository.getCategoryNames(postId);
        repository.close();
        String evaluatedCategoryResult = "";
        if (categories.size() == 0) {
            categoryView.setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < categories.size(); i++) {
                String item = categories.get(i);
                evaluatedCategoryResult = evaluatedCategoryResult + item;
                if (!(i == categories.size() - 1)) evaluatedCategoryResult += ",";
            }
        }
        return evaluatedCategoryResult;
    }

    /**
     * Binds a post kept as a local PostItem. If no row matches, it returns before touching any
     * view, so the layout keeps its default content.
     */
    private void showAppPost(int postId) {
        PostItem post = loadPostById(postId);
        if (post == null) return;
        commentStatus = post.getCommentStatus();
        // RTL layouts format the date through formatDate, which is Post.formatPostTime, while LTR
        // layouts use Post.formatPostDate. The category line and the date line are separated by a
        // newline.
        if (rtlHelper.isRtl()) {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(postId) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + formatDate(post.getDate()));
        } else {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(postId) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + Post.formatPostDate(post.getDate()));
        }

        authorView.setText(getResources().getString(com.mivanix.tickets.R.string.author) + post.getAuthor());
        // Hides the author line when the author text is blank or is the literal word "null".
        if (post.getAuthor().trim().equals("") || post.getAuthor().trim().equals("null") || post.getAuthor() == null) {
            authorView.setVisibility(View.GONE);
        }
        String body = post.getContent();
        // Picks the RTL or LTR HTML template, then rewrites every "max-width" in the body to
        // "width", so "max-width:100%" becomes "width:100%". The result is wrapped with the user's
        // font file and the value "15".
        String touch = RtlHelper.LTR_TEMPLATE;
        if (rtlHelper.isRtl()) touch = RtlHelper.RTL_TEMPLATE;
        String template = HtmlUtils.buildHtmlPage(touch,
                PrefManager.getFontFileName(context), body.replaceAll("max-width", "width"), "15");
        // With an empty base URL, the HTML string is loaded directly as the page content.
        contentWebView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");

        String title = post.getTitle();
        collapsingToolbar.setTitle(title);

        // An empty picture path falls back to the launcher icon. Otherwise Picasso loads the
        // encoded URL, and any exception it throws here is swallowed so that a bad image URL
        // cannot stop the rest of the binding.
        if (!post.getPic().equals("")) {
            try {
                Picasso.with(this)
                        .load(JsonParser.encodeUrl(post.getPic()))
                        .into(postImage);
            } catch (Exception ex) {
            }
        } else {
            postImage.setImageResource(com.mivanix.tickets.R.drawable.ic_launcher);
        }

        // The slider takes its images from the post's HTML content, not from the header picture.
        loadImageSlider(post.getContent(), post.getTitle());

        // Clearing the behavior and setting the anchor to -1 (View.NO_ID) detaches the comment
        // button from the coordinator layout so it no longer follows the app bar. For app posts
        // the button is then hidden entirely.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
        p.setBehavior(null);
        p.setAnchorId(-1);
        commentFab.setLayoutParams(p);
        commentFab.setVisibility(View.GONE);
        shareLink = "NO_LINK";
    }

    /**
     * Fetches a post by id from the API. It shows the loader first, and both callbacks stop the
     * loader and hide it before doing anything else. On success the JSON is parsed and handed to
     * bindPost; a parse exception is only printed, which leaves the screen with its default
     * content. On error the offline snackbar is shown.
     */
    private void showNotificationPost(int postId) {
        progressLayout.setVisibility(View.VISIBLE);
        loaderView.start();
        String url = ApiRequests.postUrl(context, postId);
        SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, url);
        fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String result, int resultCode) {
                Log.i("Place", "result<>" + result);
                loaderView.stop();
                progressLayout.setVisibility(View.GONE);
                try {
                    Post post = JsonParser.parseSinglePost(context, result);
                    bindPost(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception result, int statusCode) {
                loaderView.stop();
                progressLayout.setVisibility(View.GONE);
                showOfflineSnackbar();
            }
        });
        // The listener is registered before start, so the callback is already in place when the
        // fetcher reports its result.
        fetcher.start();
    }

    /**
     * For main-list posts, a JSON string in the "ext_jsonpost" extra takes priority over the
     * database. If that string fails to parse, post becomes null and the method returns without
     * binding. The intent must carry an extras bundle, because getExtras() is called directly.
     */
    private void showMainPost(int postId) {
        Post post;
        if (getIntent().getExtras().getString("ext_jsonpost") != null) {
            try {
                post = Post.parsePost(this, new JSONObject(getIntent().getExtras().getString("ext_jsonpost")));
            } catch (JSONException e) {
                e.printStackTrace();
                post = null;
            }
        } else {
            post = loadPostDetail(postId);
        }
        // Everything from here down repeats the binding in showAppPost, except that shareLink
        // comes from the post and the post's custom fields are shown afterwards.
        if (post == null) return;
        commentStatus = post.getCommentStatus();
        if (rtlHelper.isRtl()) {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(postId) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + formatDate(post.getDate()));
        } else {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(postId) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + Post.formatPostDate(post.getDate()));
        }

        authorView.setText(getResources().getString(com.mivanix.tickets.R.string.author) + post.getAuthor());
        if (post.getAuthor().trim().equals("") || post.getAuthor().trim().equals("null") || post.getAuthor() == null) {
            authorView.setVisibility(View.GONE);
        }

        String body = post.getContent();
        String touch = RtlHelper.LTR_TEMPLATE;
        if (rtlHelper.isRtl()) touch = RtlHelper.RTL_TEMPLATE;
        String template = HtmlUtils.buildHtmlPage(touch,
                PrefManager.getFontFileName(context), body.replaceAll("max-width", "width"), "15");
        contentWebView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
        String title = post.getTitle();
        collapsingToolbar.setTitle(title);

        if (!post.getPic().equals("")) {
            try {
                Picasso.with(this)
                        .load(JsonParser.encodeUrl(post.getPic()))
                        .into(postImage);
            } catch (Exception ex) {
            }
        } else {
            postImage.setImageResource(com.mivanix.tickets.R.drawable.ic_launcher);
        }

        loadImageSlider(post.getContent(), post.getTitle());

        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
        p.setBehavior(null);
        p.setAnchorId(-1);
        commentFab.setLayoutParams(p);
        commentFab.setVisibility(View.GONE);
        // This link is what the share button sends.
        shareLink = post.getLink();

        // The custom fields are logged as key/value pairs and then shown in the RecyclerView held
        // in commentList, which displays custom fields on this screen rather than comments.
        List<Post.CustomField> customFieldList = post.parseCustomFields();
        for (Post.CustomField field : customFieldList) {
            Log.i("Place", "Value=" + field.value + "   Label=" + field.key);
        }

        CustomFieldAdapter adapter = new CustomFieldAdapter(this, customFieldList);
        commentList.setAdapter(adapter);
    }

    /**
     * Any exception thrown during normal touch dispatch is swallowed, and the event is then
     * reported as not consumed by returning false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait. The fullscreen-video listener in initViews switches to the
        // sensor while a video is fullscreen and back to portrait afterwards.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);

        rtlHelper = new RtlHelper(context);
        // The direction must be set from the preference before initViews and the show methods ask
        // rtlHelper.isRtl().
        rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));

        // Fallback settings JSON, used only when no "pref_setting" value is stored. Its colour
        // entries are six hex digits without '#', which every caller prefixes with "#" before
        // Color.parseColor.
        String deafultSetting="{\"app_setting\":{\n" +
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
                "}}";
        settings = new AppSettings(prefs.getString("pref_setting", deafultSetting));

        // -1 is the default language index passed when no language preference is stored.
        translator = new Translator(context, prefs.getInt("pref_language", -1));

        appTypeface = PrefManager.getTypeface(context);

        // On Lollipop and later, the status bar is drawn by the app and tinted with the activity
        // background colour from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        }
        setContentView(com.mivanix.tickets.R.layout.act_view);

        // An intent carrying FLAG_ACTIVITY_REORDER_TO_FRONT makes this instance finish at once,
        // returning before the views are initialised or any post is loaded.
        if (getIntent() != null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Missing extras default to id 0, comment count 0 and an empty parent name. The empty name
        // matches no case in the switch below, so no post is shown.
        int postId = 0;
        if (getIntent().hasExtra(EXTRA_ID)) {
            postId = getIntent().getExtras().getInt(EXTRA_ID);
        }

        int commentCount = 0;
        if (getIntent().hasExtra(EXTRA_COMMENT_COUNT)) {
            commentCount = getIntent().getExtras().getInt(EXTRA_COMMENT_COUNT);
        }
        String parentListName = "";

        if (getIntent().hasExtra(EXTRA_PARENT_LIST)) {
            parentListName = getIntent().getExtras().getString(EXTRA_PARENT_LIST);
        }

        // initViews must run before the show methods, because they write into the views it looks
        // up. setupListeners runs last, because it attaches listeners to those same views.
        initViews(commentCount);
        switch (parentListName) {
            case "mainPost":
                showMainPost(postId);
                break;
            case "appPost":
                showAppPost(postId);
                break;
            case "notification":
                showNotificationPost(postId);
                break;
        }
        setupListeners(postId, commentCount);
        // Translation walks the whole decor view tree after all the text above has been set.
        translator.translateView(getWindow().getDecorView().getRootView());
    }

    /**
     * Inflates the back menu and gives its first item the icon-font back glyph at size 20,
     * coloured with the action text colour. The app bar offset listener later recolours the same
     * drawable as the toolbar expands and collapses.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.mivanix.tickets.R.menu.menu_back, menu);
        MenuItem findItem = menu.getItem(0);
        backIcon.setTextSize(20.0F);
        backIcon.setText(getResources().getString(com.mivanix.tickets.R.string.font_awesome_back));
        backIcon.setColor(Color.parseColor("#" + settings.getSetting(settings.ACT_TEXT_KEY)));
        findItem.setIcon(backIcon);
        return true;
    }

    /**
     * Destroys the WebView after the activity's own teardown. Any exception thrown by destroy is
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (contentWebView != null) {
                contentWebView.destroy();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The back item triggers onBackPressed, and the item is still passed on to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.mivanix.tickets.R.id.action_back) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Accepts any string of at least four characters that contains an '@'. For example, "a@bc"
     * passes, "abcd" fails for having no '@', and "a@b" fails for being only three characters
     * long.
     */
    private boolean isValidEmail(String str) {
        int len = str.length();
        if (len < 4)
            return false;
        for (int i = 0; i < len; i++) {
            String comp = String.valueOf(str.charAt(i));
            if (comp.equals("@"))
                return true;
        }
        return false;
    }

    /**
     * Builds a comment form in a dialog that cannot be cancelled, so only the two buttons close
     * it. Send checks the name (at least 3 characters), then the email, then the comment (at least
     * 3 characters). The first check that fails shows a toast and leaves the dialog open.
     */
    private void showCommentDialog(final int id) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(com.mivanix.tickets.R.layout.dlg_comment);
        d.setCancelable(false);
        final Button btnSend = (Button) d.findViewById(com.mivanix.tickets.R.id.button_comment_send);
        final Button btnCancel = (Button) d.findViewById(com.mivanix.tickets.R.id.button_comment_cancel);
        final EditText editTextName = (EditText) d.findViewById(com.mivanix.tickets.R.id.editText_comment_dialog_name);
        final TextInputLayout inpytNameLayout = (TextInputLayout) d.findViewById(com.mivanix.tickets.R.id.input_layout_name);
        final EditText editTextEmail = (EditText) d.findViewById(com.mivanix.tickets.R.id.editText_comment_dialog_email);
        final TextInputLayout inputEmailLayout = (TextInputLayout) d.findViewById(com.mivanix.tickets.R.id.input_layout_email);
        final EditText editTextComment = (EditText) d.findViewById(com.mivanix.tickets.R.id.editText_comment_dialog_commentContent);
        final TextInputLayout inputCommentLayout = (TextInputLayout) d.findViewById(com.mivanix.tickets.R.id.input_layout_textLongMessage);
        TextView textViewTitile = (TextView) d.findViewById(com.mivanix.tickets.R.id.textView_dlg_title);
        textViewTitile.setText(getResources().getString(com.mivanix.tickets.R.string.sendNewComment));

        textViewTitile.setTypeface(appTypeface);
        btnSend.setTypeface(appTypeface);
        btnCancel.setTypeface(appTypeface);
        editTextName.setTypeface(appTypeface);
        editTextEmail.setTypeface(appTypeface);
        editTextComment.setTypeface(appTypeface);
        inpytNameLayout.setTypeface(appTypeface);
        inputEmailLayout.setTypeface(appTypeface);
        inputCommentLayout.setTypeface(appTypeface);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextName.getText().toString();
                String email = editTextEmail.getText().toString();
                String comment = editTextComment.getText().toString();

                if (!(name.length() >= 3)) {
                    Toast.makeText(context, getResources().getString(com.mivanix.tickets.R.string.incorrectName), Toast.LENGTH_SHORT).show();
                } else if (!(isValidEmail(email))) {
                    Toast.makeText(context, getResources().getString(com.mivanix.tickets.R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                } else if (!(comment.length() >= 3)) {
                    Toast.makeText(context, getResources().getString(com.mivanix.tickets.R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else {
                    // The literal "url", the two zeros and the two empty strings are passed
                    // unchanged to addCommentUrl along with the user's input.
                    String url = ApiRequests.addCommentUrl(context, id, name, email, "url", comment, 0, 0, "", "");
                    SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, url);
                    fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
                        @Override
                        public void onSuccess(String result, int resultCode) {
                            // The result is read as success only when parseResult returns 1. Any
                            // parse exception leaves the value at 0, which shows the error toast.
                            int id_comment = 0;
                            try {
                                id_comment = JsonParser.parseResult(result);
                            } catch (Exception ex) {

                            }
                            if (id_comment == 1) {
                                Toast.makeText(context, getResources().getString(com.mivanix.tickets.R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getResources().getString(com.mivanix.tickets.R.string.sendError), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception result, int statusCode) {
                            // The dialog has already been dismissed right after start, so this
                            // second dismiss only matters if the error arrives first. The user is
                            // told about the failure through the snackbar.
                            d.dismiss();
                            showOfflineSnackbar();
                        }
                    });
                    fetcher.start();
                    // Dismissed immediately after the request starts, so the outcome is reported
                    // through toasts and the snackbar rather than inside the dialog.
                    d.dismiss();
                }
            }
        });
        d.show();
    }

    /**
     * Looks up every view used by the show, bind and listener methods and colours them from the
     * settings. It also wires the WebView with a fullscreen-video chrome client, a download
     * handler, a JavaScript bridge and the link-routing client.
     */
    private void initViews(int commentCount) {
        Typeface iconFont = null;
        // The icon font loaded from assets draws the back arrow glyph in backIcon.
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        progressLayout = findViewById(com.mivanix.tickets.R.id.act_view_rlloader);
        loaderView = findViewById(com.mivanix.tickets.R.id.act_view_pview);
        backIcon = new IconFontDrawable(context);
        backIcon.setTypeface(iconFont);
        backIcon.setColor(Color.WHITE);

        categoryView = findViewById(com.mivanix.tickets.R.id.cat_act_view_2);
        authorView = findViewById(com.mivanix.tickets.R.id.textView_post_author);
        sliderPager = (ViewPager) findViewById(com.mivanix.tickets.R.id.view_pager_actview);
        pageIndicator = findViewById(com.mivanix.tickets.R.id.flexibleIndicator);

        contentLayout = findViewById(com.mivanix.tickets.R.id.content_scrolling_rlmain);

        pageIndicator.setIndicatorActiveColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        // The inactive dot colour is the active colour minus 0x222222 on the packed int. For
        // example, 0xFFCE3B3C becomes 0xFFAC191A, which lowers each of red, green and blue by 0x22
        // as long as each channel is at least 0x22.
        pageIndicator.setIndicatorInActiveColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)) - 0x222222);

        commentFab = findViewById(com.mivanix.tickets.R.id.fab_sendcomment_actview2);
        // A dark action background gets the light comment icon, and a light background gets the
        // dark variant, so the icon stays visible.
        boolean isDark = isDarkColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        if (isDark)
            commentFab.setImageDrawable(getResources().getDrawable(com.mivanix.tickets.R.drawable.ic_comment_outline));
        else
            commentFab.setImageDrawable(getResources().getDrawable(com.mivanix.tickets.R.drawable.ic_comment_outline_dark));
        commentFab.setColorNormal(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        // The pressed colour subtracts decimal 1000 (0x3E8) from the packed int. For example,
        // 0xFFCE3B3C becomes 0xFFCE3754, which changes only the green and blue bytes.
        commentFab.setColorPressed(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)) - 1000);

        collapsingToolbar = findViewById(com.mivanix.tickets.R.id._CollapsingToolbarLayout_act_view2);
        appBar = findViewById(com.mivanix.tickets.R.id.app_bar_actview2);
        // The font is applied again in setupListeners, after the expanded title appearance has
        // been changed.
        applyCollapsingFont(collapsingToolbar);
        postImage = (ImageView) findViewById(com.mivanix.tickets.R.id.img_post_pic_actview2);
        Toolbar toolbar = findViewById(com.mivanix.tickets.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#" + settings.getSetting(settings.ACT_TEXT_KEY)));
        collapsingToolbar.setContentScrimColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#" + settings.getSetting(settings.ACT_TEXT_KEY)));
        categoryView.setTypeface(appTypeface);
        authorView.setTypeface(appTypeface);
        authorView.setTextColor(getResources().getColor(com.mivanix.tickets.R.color.cardview_dark_background));

        contentWebView = findViewById(com.mivanix.tickets.R.id.webView_post_content2);

        View nonVideoLayout = findViewById(com.mivanix.tickets.R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(com.mivanix.tickets.R.id.videoLayout);
        @SuppressLint("InflateParams")
        View loadingView = getLayoutInflater().inflate(com.mivanix.tickets.R.layout.view_loading_video, null);

        // Fullscreen video swaps between the normal layout and the video layout. The empty
        // onProgressChanged override means page-load progress is ignored.
        videoChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, contentWebView) {
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // Any download the page starts is handed to the system as an ACTION_VIEW intent for the
        // URL.
        contentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Entering fullscreen lets the sensor rotate the screen, sets the fullscreen and
        // keep-screen-on window flags, dims the system bars and hides the app bar. Leaving
        // fullscreen undoes each of these and locks the screen back to portrait.
        videoChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    appBar.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    appBar.setVisibility(View.VISIBLE);
                }
            }
        });
        contentWebView.setWebChromeClient(videoChromeClient);
        // Page scripts can reach ToastJsBridge under the JavaScript name "Android".
        contentWebView.addJavascriptInterface(new ToastJsBridge(this), "Android");

        contentWebView.setWebViewClient(new PostWebViewClient());

        // This list gets its adapter only in showMainPost, so it stays empty for the app-post and
        // notification sources.
        commentList = findViewById(com.mivanix.tickets.R.id.act_view_rcv_cf);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(layoutManager);

        shareFab = (FloatingActionButton) findViewById(com.mivanix.tickets.R.id.act_view_floatbtn_share);
        shareFab.setColorNormal(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        // Prefixing "#80" gives an eight-digit ARGB colour, so the pressed state is the same
        // colour at roughly half opacity.
        shareFab.setColorPressed(Color.parseColor("#80" + settings.getSetting(settings.ACT_BG_KEY)));

        scrollView = findViewById(com.mivanix.tickets.R.id.act_view_nsscroll);
        // The category and author lines follow the configured direction for both their text and
        // their layout.
        if (rtlHelper.isRtl()) {
            categoryView.setTextDirection(View.TEXT_DIRECTION_RTL);
            categoryView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            authorView.setTextDirection(View.TEXT_DIRECTION_RTL);
            authorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            categoryView.setTextDirection(View.TEXT_DIRECTION_LTR);
            categoryView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            authorView.setTextDirection(View.TEXT_DIRECTION_LTR);
            authorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

    }

    /**
     * Uses the luma weights 0.299, 0.587 and 0.114 and treats darkness of 0.5 or more as dark. For
     * 0xCE3B3C the weighted sum is about 103.1, which gives darkness 1 - 103.1/255 ≈ 0.596, so it
     * is dark. White gives darkness 0, so it is light.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Delegates to Post.formatPostTime. Only the RTL branches use it; LTR branches call
     * Post.formatPostDate instead.
     */
    public static String formatDate(String createdAt) {
        return Post.formatPostTime(createdAt);
    }

    /**
     * postId and commentCount are captured by the click handlers, so they keep the values read in
     * onCreate for the life of the screen.
     */
    private void setupListeners(final int postId, final int commentCount) {
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#FFFFFF"));
        collapsingToolbar.setExpandedTitleTextAppearance(com.mivanix.tickets.R.style.expandedappbar);
        applyCollapsingFont(collapsingToolbar);
        // At offset 0 the bar is fully expanded and the back icon is white. When the offset's
        // magnitude reaches the total scroll range, the bar is collapsed and the icon takes the
        // action text colour; with a range of 300, an offset of -300 counts as collapsed and -150
        // as in between. Any in-between offset keeps the icon white.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.i("Place", "verticalOffset<>" + verticalOffset + "<>rang<>" + appBarLayout.getTotalScrollRange());
                if (verticalOffset == 0) {
                    backIcon.setColor(Color.parseColor("#FFFFFF"));
                    backIcon.setText(getResources().getString(com.mivanix.tickets.R.string.font_awesome_back));
                    if (fabHideEnabled)
                        commentFab.show(true);

                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (fabHideEnabled)
                        commentFab.hide(true);
                    backIcon.setColor(Color.parseColor("#" + settings.getSetting(settings.ACT_TEXT_KEY)));
                    backIcon.setText(getResources().getString(com.mivanix.tickets.R.string.font_awesome_back));
                } else {
                    if (fabHideEnabled)
                        commentFab.hide(true);
                    backIcon.setColor(Color.parseColor("#FFFFFF"));
                    backIcon.setText(getResources().getString(com.mivanix.tickets.R.string.font_awesome_back));
                }
            }
        });
        // Does nothing while offline. A post that already has comments opens CommentActivity with
        // its id and comment status; a post with none opens the comment dialog directly.
        commentFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isOnline(context)) {
                    if (commentCount > 0) {
                        startActivity(new Intent(context, CommentActivity.class)
                                .putExtra("id", postId)
                                .putExtra("commentStatus", commentStatus));
                    } else {
                        showCommentDialog(postId);
                    }
                }

            }
        });

        // Shares shareLink as plain text under the app name as subject, through a chooser. The
        // new-document flag asks for the share target to open in its own task entry.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create and start the picker
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                String shareSub = getResources().getString(com.mivanix.tickets.R.string.app_name);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                String shareBody = shareLink;
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(com.mivanix.tickets.R.string.share)));
            }
        });

        // Scrolling down away from the top slides the share button below its own height plus 50
        // pixels, and scrolling up returns it to its resting place. When scrollY equals
        // oldScrollY, neither branch runs.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY && scrollY > 0) {
                    Log.i("Place", "HIDE");
                    if (Build.VERSION.SDK_INT >= 12) {
                        shareFab.animate().translationY(shareFab.getHeight() + 50).setInterpolator(new AccelerateInterpolator(2));
                    }
                }
                if (scrollY < oldScrollY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= 12) {
                        shareFab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                    }
                }
            }
        });
    }

    /**
     * Creates one SliderFragment per image found in the HTML, giving each the full image list and
     * the title, and replaces the pager's adapter on every call. With one image the page indicator
     * is hidden but still takes space; with none the pager is removed from the layout.
     */
    private void loadImageSlider(String s, String title) {
        List<String> list = HtmlUtils.getGalleryImages(s);
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        for (int i = 0; i < list.size(); i++) {
            adapter.addFragment(SliderFragment.newInstance(list.get(i), list, com.mivanix.tickets.R.layout.fragment_main_slider, title));
        }
        sliderPager.setAdapter(adapter);
        pageIndicator.setViewPager(sliderPager);

        if (list.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        if (list.size() == 0) {
            sliderPager.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a post fetched from the network. It matches the other show methods but looks up
     * categories by the post's own id, adds no custom fields, and detaches the comment button
     * without hiding it.
     */
    private void bindPost(Post post) {
        if (post == null) return;
        commentStatus = post.getCommentStatus();
        if (rtlHelper.isRtl()) {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(post.getId()) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + formatDate(post.getDate()));
        } else {
            categoryView.setText(getResources().getString(com.mivanix.tickets.R.string.category) + getCategoryNames(post.getId()) + "\n" + getResources().getString(com.mivanix.tickets.R.string.date) + Post.formatPostDate(post.getDate()));
        }

        authorView.setText(getResources().getString(com.mivanix.tickets.R.string.author) + post.getAuthor());
        if (post.getAuthor().trim().equals("") || post.getAuthor().trim().equals("null") || post.getAuthor() == null) {
            authorView.setVisibility(View.GONE);
        }
        String body = post.getContent();
        String touch = RtlHelper.LTR_TEMPLATE;
        if (rtlHelper.isRtl()) touch = RtlHelper.RTL_TEMPLATE;
        String template = HtmlUtils.buildHtmlPage(touch,
                PrefManager.getFontFileName(context), body.replaceAll("max-width", "width"), "15");
        contentWebView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");

        String title = post.getTitle();
        collapsingToolbar.setTitle(title);
        if (!post.getPic().equals("")) {
            try {
                Picasso.with(this)
                        .load(JsonParser.encodeUrl(post.getPic()))
                        .into(postImage);
            } catch (Exception ex) {
            }
        } else {
            postImage.setImageResource(com.mivanix.tickets.R.drawable.ic_launcher);
        }
        loadImageSlider(post.getContent(), post.getTitle());

        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
        p.setBehavior(null);
        p.setAnchorId(-1);
        commentFab.setLayoutParams(p);
        shareLink = post.getLink();
    }

    /**
     * Shows the offline message in a long snackbar on the main layout, with the snackbar text set
     * in the app font.
     */
    private void showOfflineSnackbar() {
        Snackbar snackbar = Snackbar
                .make(findViewById(com.mivanix.tickets.R.id.act_view2_main_layout), getResources().getString(com.mivanix.tickets.R.string.offline_mode), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.mivanix.tickets.R.id.snackbar_text);
        textView.setTypeface(appTypeface);
        snackbar.show();
    }

    /**
     * Adds a share button to the custom tab that sends the URL as plain text through a
     * PendingIntent, with the share bitmap as its icon and tinting enabled. The tab also shows the
     * page title and the default share menu item.
     */
    private void addShareAction(androidx.browser.customtabs.CustomTabsIntent.Builder builder, String selectedURL) {
        Intent actionIntent = new Intent(Intent.ACTION_SEND);
        actionIntent.setType("text/plain");
        actionIntent.putExtra(Intent.EXTRA_TEXT, selectedURL);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, 0);

        builder.setActionButton(BitmapFactory.decodeResource(getResources(), com.mivanix.tickets.R.drawable.ic_share_variant), getResources().getString(com.mivanix.tickets.R.string.sharelink), pendingIntent, true);
        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
    }

    /**
     * Colours both tab toolbars with the activity background, adds the share action and a
     * back-arrow close icon, then launches through CustomTabHelper. The fallback opens the URI
     * with a plain ACTION_VIEW intent.
     */
    private void openCustomTab(String url) {
        Uri uri = Uri.parse(url);
        androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        intentBuilder.setSecondaryToolbarColor(Color.parseColor("#" + settings.getSetting(settings.ACT_BG_KEY)));
        addShareAction(intentBuilder, uri.toString());
        Bitmap b = BitmapFactory.decodeResource(getResources(), com.mivanix.tickets.R.drawable.ic_arrow_back);
        intentBuilder.setCloseButtonIcon(b);

        CustomTabHelper.launch(this, intentBuilder.build(), uri,
                new CustomTabHelper.FallbackCallback() {
                    @Override
                    public void onFallback(Activity context_, Uri uri) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Reaches the toolbar's private "mCollapsingTextHelper" and its "mTextPaint" by reflection to
     * set text size 15, the action text colour and the app typeface. Any failure, such as a
     * missing field, is swallowed, and the public typeface setters below still run. The reflective
     * part reads the collapsingToolbar field, not the parameter; both callers pass that same view.
     */
    private void applyCollapsingFont(CollapsingToolbarLayout topAppbar) {
        try {
            Field field;
            field = collapsingToolbar.getClass().getDeclaredField("mCollapsingTextHelper");
            field.setAccessible(true);
            Object valueCollapsing = field.get(collapsingToolbar);
            Field field2 = valueCollapsing.getClass().getDeclaredField("mTextPaint");
            field2.setAccessible(true);
            ((TextPaint) field2.get(valueCollapsing)).setTextSize(15);
            ((TextPaint) field2.get(valueCollapsing)).setColor(Color.parseColor("#" + settings.getSetting(settings.ACT_TEXT_KEY)));
            ((TextPaint) field2.get(valueCollapsing)).setTypeface(appTypeface);
        } catch (Exception igonored) {
        }
        topAppbar.setCollapsedTitleTypeface(appTypeface);
        topAppbar.setExpandedTitleTypeface(appTypeface);
    }

    /**
     * Routes links tapped in the post. The three lifecycle overrides only call the superclass.
     */
    private class PostWebViewClient extends WebViewClient {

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
            // Image links are checked first and open in Act_Webview. Because the test is indexOf >
            // 0, an extension found at position 0 does not count as an image link.
            if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) {
                Intent i = new Intent(context, Act_Webview.class);
                i.putExtra(Act_Webview.EXTRA_URL, url);
                startActivity(i);
            } else if (url.toLowerCase().contains("telegram")
                    || url.toLowerCase().contains("t.me")
                    || url.toLowerCase().contains("tlgrm.me")
                    || url.toLowerCase().contains("tg:"))
            {
                // Links matching the messaging patterns above (compared in lower case) open in
                // that app's package when it is installed. Otherwise they go to any browser, and a
                // failure to start that browser is ignored.
                if (AppChecker.isAppInstalled(getApplicationContext(),"org.telegram.messenger")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("org.telegram.messenger");
                    startActivity(intent);
                } else {
                    // open in a browser
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                    }
                }
            } else {
                // Every other link opens in a custom tab on Jelly Bean and later, or in the
                // browser on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    openCustomTab(url);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
            // Returning true for every URL means the WebView never navigates away from the
            // rendered post on its own.
            return true;
        }
    }
}
