/*
 * Shows the comments of one post in a scrolling list loaded from the server, and lets the user
 * post a new comment through a dialog opened from a floating button. onCreate first reads theme
 * colours, language and text direction from preferences, then calls initViews, setupAdapter and
 * setListeners in that order, because each later step uses views found by initViews and
 * setupAdapter starts the first load. The comments list is shared by reference between the adapter
 * and loadComments, which appends each fetched page and uses the list size as the next offset.
 * Sending and loading both check connectivity or handle fetch errors by showing the same offline
 * snackbar.
 */
package com.mivanix.tickets.blog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FontIconDrawable;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.adapter.CommentAdapter;
import com.mivanix.tickets.blog.data.MenuItem2;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.NetworkUtil;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity {
    /**
     * Intent extra key for the toolbar title; initViews reads it with getString, so a missing
     * value leaves the title empty.
     */
    public static String EXTRA_TITLE = "title_product";
    /**
     * Intent extra key for the post id; onCreate reads it with getInt, so a missing key yields 0.
     */
    public static String EXTRA_POST_ID = "id";
    /**
     * Number of comments requested per loadComments call, sent together with the current list size
     * as the start offset.
     */
    private static int PAGE_SIZE = 100;
    /**
     * Set in initViews and used for the error text and the loading snackbar, while the dialogs and
     * toolbar use primaryTypeface.
     */
    Typeface secondaryTypeface;
    Translator languageHelper;
    RtlHelper directionHelper;
    TextView errorView;
    AppSettings themeSettings;
    PrefManager preferences;
    private FloatingActionButton fabSendComment;
    private Context context;
    /**
     * Backing list handed to the adapter; loadComments only appends to it and then notifies the
     * adapter, so both always see the same items.
     */
    private List<MenuItem2> comments;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private Typeface primaryTypeface;
    /**
     * Scroll distance gathered in the direction that would flip the button's visibility; reset to
     * 0 each time the button is hidden or shown.
     */
    private int scrollOffset = 0;
    /**
     * True while the send button is in place; starts true because the button is visible on launch.
     */
    private boolean showing = true;
    private int postId;
    private ProgressBar progressBar;
    /**
     * Kept as a field so the fetch callbacks can dismiss it; each loadComments call replaces it
     * with a new indefinite snackbar.
     */
    private Snackbar loadingSnackbar;

    /**
     * create dialog to send comment
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is added after content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        // Back presses and outside touches do not close it; only the cancel button, a send that
        // passes validation, or a failed request dismiss it.
        dialog.setCancelable(false);

        Button bt_send_comment = (Button) dialog.findViewById(R.id.button_comment_send);
        Button bt_cancel_dialog = (Button) dialog.findViewById(R.id.button_comment_cancel);
        bt_send_comment.setHighlightColor(Color.parseColor("#ffffff"));
        bt_cancel_dialog.setHighlightColor(Color.parseColor("#000000"));
        LinearLayout ll_wrap = (LinearLayout) dialog.findViewById(R.id.linearLayout);
        final EditText editText_comment_dialog_name = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        final TextInputLayout textInputLayout_comment_dialog_name = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        final EditText editText_comment_dialog_email = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        final TextInputLayout textInputLayout_comment_dialog_email = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        final EditText editText_comment_dialog_commentContent = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        final TextInputLayout textInputLayout_comment_dialog_commentContent = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);
        TextView tx_title = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        tx_title.setText(context.getResources().getString(R.string.sendNewComment));

        tx_title.setTypeface(primaryTypeface);
        bt_send_comment.setTypeface(primaryTypeface);
        bt_cancel_dialog.setTypeface(primaryTypeface);
        editText_comment_dialog_name.setTypeface(primaryTypeface);
        editText_comment_dialog_email.setTypeface(primaryTypeface);
        editText_comment_dialog_commentContent.setTypeface(primaryTypeface);
        textInputLayout_comment_dialog_name.setTypeface(primaryTypeface);
        textInputLayout_comment_dialog_email.setTypeface(primaryTypeface);
        textInputLayout_comment_dialog_commentContent.setTypeface(primaryTypeface);
        // Every widget gets its direction set explicitly in both branches, so an LTR setting also
        // overrides any RTL the layout might inherit.
        if (directionHelper.isRtl()) {
            ll_wrap.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editText_comment_dialog_name.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editText_comment_dialog_name.setTextDirection(View.TEXT_DIRECTION_RTL);
            textInputLayout_comment_dialog_name.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textInputLayout_comment_dialog_name.setTextDirection(View.TEXT_DIRECTION_RTL);
            editText_comment_dialog_email.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editText_comment_dialog_email.setTextDirection(View.TEXT_DIRECTION_RTL);
            textInputLayout_comment_dialog_email.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textInputLayout_comment_dialog_email.setTextDirection(View.TEXT_DIRECTION_RTL);
            editText_comment_dialog_commentContent.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editText_comment_dialog_commentContent.setTextDirection(View.TEXT_DIRECTION_RTL);
            textInputLayout_comment_dialog_commentContent.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textInputLayout_comment_dialog_commentContent.setTextDirection(View.TEXT_DIRECTION_RTL);
            tx_title.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tx_title.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            ll_wrap.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            editText_comment_dialog_name.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            editText_comment_dialog_name.setTextDirection(View.TEXT_DIRECTION_LTR);
            textInputLayout_comment_dialog_name.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            textInputLayout_comment_dialog_name.setTextDirection(View.TEXT_DIRECTION_LTR);
            editText_comment_dialog_email.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            editText_comment_dialog_email.setTextDirection(View.TEXT_DIRECTION_LTR);
            textInputLayout_comment_dialog_email.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            textInputLayout_comment_dialog_email.setTextDirection(View.TEXT_DIRECTION_LTR);
            editText_comment_dialog_commentContent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            editText_comment_dialog_commentContent.setTextDirection(View.TEXT_DIRECTION_LTR);
            textInputLayout_comment_dialog_commentContent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            textInputLayout_comment_dialog_commentContent.setTextDirection(View.TEXT_DIRECTION_LTR);
            tx_title.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tx_title.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        bt_cancel_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bt_send_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order name, email, text, connectivity; the first failure shows a
                // toast and leaves the dialog open with the input intact.
                String comment_dialog_name = editText_comment_dialog_name.getText().toString();
                String comment_dialog_email = editText_comment_dialog_email.getText().toString();
                String comment_dialog_commentContent = editText_comment_dialog_commentContent.getText().toString();

                // Length counts characters including spaces, so "Al" is rejected and "Ali" or "
                // " passes.
                if (comment_dialog_name.length() < 3) {
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(comment_dialog_email)) {
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                } else if (comment_dialog_commentContent.length() < 3) {
                    Toast.makeText(context, context.getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.isOnline(context)) {
                    showOfflineMessage();
                } else {

                    // Only the post id, name, email and text vary per comment; the remaining
                    // arguments are fixed literals.
                    String url = ApiRequests.addCommentUrl(getBaseContext(), postId, comment_dialog_name, comment_dialog_email,
                            "url", comment_dialog_commentContent, 0, 0, "", "");

                    SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, url);
                    fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
                        @Override
                        public void onSuccess(String result, int code) {
                            // Starts at 0 so a response that fails to parse falls through to the
                            // error toast; only a parsed value of exactly 1 counts as success.
                            int send_result = 0;
                            try {
                                send_result = JsonParser.parseResult(result);
                            } catch (Exception e) {
                            }
                            if (send_result == 1) {
                                Toast.makeText(context, context.getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Exception ex, int code) {
                            // Any fetch error is reported as the offline message, whatever its
                            // cause.
                            dialog.dismiss();
                            showOfflineMessage();
                        }
                    });
                    fetcher.start();
                    // The dialog closes right after the request is started; the outcome is
                    // reported only through the listener's toasts, which use the activity context.
                    dialog.dismiss();
                }
            }

        });


        dialog.show();
    }

    /**
     * message to show if no connection exist
     */
    private void showOfflineMessage() {
        // Anchored to the main layout; the message TextView is looked up by the snackbar_text id
        // so its font and direction can match the app.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout),
                context.getResources().getString(R.string.offline_mode),
                Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(primaryTypeface);
        if (directionHelper.isRtl()) {
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tv.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tv.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        snackbar.show();
    }

    /**
     * initialize view components
     */
    private void initViews() {
        secondaryTypeface = PrefManager.getTypeface(context);
        commentList = (RecyclerView) findViewById(R.id.recyclerview_comment);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Item size changes do not resize the RecyclerView itself, which lets it skip relayout of
        // its own bounds on adapter updates.
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(llm);
        commentList.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        // The list is forced to left-to-right regardless of the directionHelper setting applied
        // elsewhere.
        commentList.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        commentList.setTextDirection(View.TEXT_DIRECTION_LTR);

        // init floating action button
        fabSendComment = (FloatingActionButton) findViewById(R.id.fab_sendcomment_act_comment);
        fabSendComment.setImageDrawable(getResources().getDrawable(R.drawable.ic_border_color));
        fabSendComment.setColorNormal(getResources().getColor(R.color.color_btn_blue));
        // The pressed colour is derived by plain integer subtraction from the packed colour value
        // of the normal colour.
        fabSendComment.setColorPressed(getResources().getColor(R.color.color_btn_blue) - 1000);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_comment);
        setSupportActionBar(toolbar);
        // Stored colours are hex digits without a leading '#', so it is prepended here;
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        toolbar.setTitleTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        toolbar.setBackgroundColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY)));
        //text view - error connection or no data
        errorView = (TextView) findViewById(R.id.txterror_comment);
        errorView.setTypeface(secondaryTypeface);
        //setup title
        TextView tv = (TextView) findViewById(R.id.toolbar_title_act_comment);
        // The activity must be started with extras; getExtras() is dereferenced without a check
        // here and in onCreate.
        tv.setText(getIntent().getExtras().getString(EXTRA_TITLE));
        tv.setTypeface(primaryTypeface);
        tv.setTextColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        //main layout
        View mainLayout = findViewById(R.id.act_comment_main_layout);
        mainLayout.setBackgroundColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY)));
        //progress loading
        progressBar = (ProgressBar) findViewById(R.id.progressBar_load_comments);
    }

    /**
     * Moves the button down by its own height plus 50 pixels, for example a height of 168 gives a
     * translation of 218; ViewPropertyAnimator starts on its own without a start call.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            int fabMargin = fabSendComment.getHeight() + 50;
            fabSendComment.animate().translationY(fabMargin)
                    .setInterpolator(new AccelerateInterpolator(2));
        }
    }

    private void setListeners() {
        //when click on fab button;
        fabSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isOnline(context)) {
                    showCommentDialog();
                } else {
                    showOfflineMessage();
                }
            }
        });

        // Hides the button after enough downward scrolling and brings it back after enough upward
        // scrolling, using scrollOffset and showing as shared state.
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The threshold is checked before the current dy is added, so with showing true
                // and dy of 8 per event the offset goes 8, 16, 24 and the button hides on the
                // fourth event, after which offset resets to 0.
                if (scrollOffset > 20 && showing) {
                    hideFab();
                    showing = false;
                    scrollOffset = 0;
                } else if (scrollOffset < -20 && !showing) {
                    showFab();
                    showing = true;
                    scrollOffset = 0;
                }
                // Only movement that would flip the state accumulates; scrolling the other way
                // neither adds nor subtracts, so a partial total stays until the direction
                // reverses.
                if ((showing && dy > 0) || (!showing && dy < 0)) {
                    scrollOffset += dy;
                }
            }

        });
    }

    private void showFab() {
        // animate() and translationY exist from API 12, which the version check guards here and in
        // hideFab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            fabSendComment.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.context = this;
        preferences = new PrefManager(context);
        //theme setting
        String setting_str = preferences.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        themeSettings = new AppSettings(setting_str);
        //locale setting
        languageHelper = new Translator(context, preferences.getInt("pref_language", -1));
        directionHelper = new RtlHelper(context);
        directionHelper.setDirection(preferences.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));

        // Status bar colouring needs API 21 and the system-bar-backgrounds flag set before the
        // colour takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // Must precede every findViewById call below, which would otherwise return null.
        setContentView(R.layout.act_pcomment);

        primaryTypeface = PrefManager.getTypeface(context);
        // Read before setupAdapter because loadComments builds its URL from postId.
        postId = getIntent().getExtras().getInt(EXTRA_POST_ID);
        initViews();
        setupAdapter();
        setListeners();
        // Runs last so the translation walks the full view tree after every view has been set up.
        languageHelper.translateView(getWindow().getDecorView().getRootView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);

        // The icon font is loaded from assets each time the menu is created.
        Typeface font_Awesome = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        FontIconDrawable drawable_back = new FontIconDrawable(context);
        drawable_back.setTypeface(font_Awesome);
        drawable_back.setColor(Color.parseColor("#" + themeSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        drawable_back.setTextSize(25.0F);
        drawable_back.setText(context.getResources().getString(R.string.font_awesome_back));
        // The first item of menu_back receives the drawn back icon.
        menu.getItem(0).setIcon(drawable_back);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }
        // The superclass result is returned even after handling back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * create and set adapter for recyclerView
     */
    private void setupAdapter() {
        // A fresh list on each call, so the adapter starts empty and the first load begins at
        // offset 0.
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments, findViewById(R.id.act_comment_main_layout));
        commentList.setAdapter(commentAdapter);
        loadComments();
    }

    /**
     * load comment from api endpoint
     */
    public void loadComments() {

        progressBar.setVisibility(View.VISIBLE);

        // The offset is the number already held, so the first call requests from 0 and a call
        // after 100 loaded requests from 100.
        int start = comments.size();
        // loading Message
        loadingSnackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout),
                context.getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        TextView tp = (TextView) loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        tp.setTypeface(secondaryTypeface);
        if (directionHelper.isRtl()) {
            tp.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tp.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            tp.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tp.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        loadingSnackbar.show();

        //load comment
        String url = ApiRequests.commentsUrl(getBaseContext(), PAGE_SIZE, start, postId);
        SimpleUrlFetcher fetcher = new SimpleUrlFetcher(context, url);
        fetcher.setListener(new SimpleUrlFetcher.BasicCallback() {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    // On a parse exception nothing is appended, and the previously loaded comments
                    // stay in the list.
                    List<MenuItem2> allComments = JsonParser.parseComments(response, postId);
                    comments.addAll(allComments);
                    commentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingSnackbar.dismiss();
                }
                // Empty means no comments were ever loaded, which also covers a first response
                // that fails to parse.
                if (comments.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.INVISIBLE);
                loadingSnackbar.dismiss();

            }

            @Override
            public void onError(Exception ex, int code) {
                // The error view is left unchanged on a network failure; only the snackbar and the
                // hidden progress bar report it.
                showOfflineMessage();
                progressBar.setVisibility(View.INVISIBLE);
                loadingSnackbar.dismiss();
            }
        });
        fetcher.start();
    }


    /**
     * Accepts any string of at least four characters that contains an '@' anywhere, so "a@bc"
     * passes while "a@b" fails on length and "abcd" fails for lacking '@'.
     */
    private boolean isValidEmail(String email) {
        int length = email.length();
        if (length < 4) {
            return false;
        }
        // Returns on the first '@' found, so the rest of the string is not examined.
        for (int i = 0; i < length; i++) {
            String c = String.valueOf(email.charAt(i));
            if (c.equals("@")) {
                return true;
            }
        }
        return false;
    }
}
