/*
 * Shows the signed-in user's own tickets in a vertical list and fetches them from the server every
 * time the screen resumes. onCreate creates the preferences, RTL helper, colour settings and
 * translator, then inflates the layout and runs initViews, setListeners and applyColors, all of
 * which depend on those helpers and on the inflated views. onResume calls reloadData, which reads
 * the customer id from the stored login JSON, binds a new empty list to a new adapter and starts
 * loadTickets. The fetch callback appends the parsed posts to that shared tickets list and shows
 * the empty-state text when the list stays empty.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.Module_Register.form.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter2;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.SimpleUrlFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_MyTicket extends AppCompatActivity {
    PrefManager prefs;
    AppSettings colorSettings;
    TicketAdapter2 ticketAdapter;
    RtlHelper rtlHelper;

    TextView titleTxt;
    TextView backTxt;
    TextView addIcon;
    TextView backIcon;
    LinearLayout backLayout;
    LinearLayout addLayout;

    LinearLayoutManager layoutManager;
    RecyclerView ticketList;

    TextView alarmTxt;
    private Snackbar loadingBar;
    ProgressView progressView;
    Translator translator;

    Typeface textFont, iconFont;
    Context context;
    /**
     * Set to the customer id in reloadData; it keeps -2 only if no login info has been parsed yet.
     */
    private String userId = "-2";
    /**
     * Backing list shared with the adapter. reloadData replaces it and the fetch callback appends
     * to it, so the adapter has to be rebuilt whenever this reference changes.
     */
    List<Post> tickets = new ArrayList<>();

    /**
     * Looks up the toolbar views, the list, the empty-state text and the progress view, then
     * applies fonts. It reads translator, rtlHelper and colorSettings, so onCreate must create
     * those and call setContentView before calling it.
     */
    private void initViews() {
        textFont = PrefManager.getTypeface(context);
        // Icons are glyph strings from resources drawn in the bundled Font Awesome font, so the
        // back and plus TextViews act as icons.
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleTxt = (TextView) findViewById(R.id.bar_txt_addtikets);
        backTxt = (TextView) findViewById(R.id.bar_txt_back);
        addIcon = (TextView) findViewById(R.id.bar_img_addtikets);
        backIcon = (TextView) findViewById(R.id.bar_img_back);

        titleTxt.setTypeface(textFont);
        titleTxt.setText(translator.translate(getResources().getString(R.string.frg_pfile_myticket)));

        backTxt.setTypeface(textFont);

        addIcon.setTypeface(iconFont);
        addIcon.setText(getResources().getString(R.string.font_awesome_plus));
        addIcon.setVisibility(View.GONE);

        backIcon.setTypeface(iconFont);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The back-arrow glyph follows layout direction: RTL keeps the default glyph and LTR swaps
        // in the mirrored one.
        if (rtlHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        addLayout = (LinearLayout) findViewById(R.id.bar_ln_addtikets);

        ticketList = (RecyclerView) findViewById(R.id.myticket_lstview);
        ticketList.addItemDecoration(new SpacingItemDecoration(16, 16, 16, 16));
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter reports
        // changes.
        ticketList.setHasFixedSize(true);
        ticketList.setItemViewCacheSize(20);
        ticketList.setDrawingCacheEnabled(true);
        ticketList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);

        alarmTxt = (TextView) findViewById(R.id.myticket_txtalarm);
        alarmTxt.setTypeface(textFont);

        progressView = (ProgressView) findViewById(R.id.myticket_pview);
        RelativeLayout mainLay = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        // Stored colours are hex without the leading #, so ffffff becomes #ffffff for
        // Color.parseColor; a malformed value makes parseColor throw IllegalArgumentException.
        mainLay.setBackgroundColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.MAIN_BG_KEY)));

    }

    /**
     * Shows a short loading snackbar, then requests the user's posts from ApiRequests.myAdsUrl
     * with the current userId. Both callbacks dismiss the snackbar and stop the progress view that
     * reloadData started.
     */
    private void loadTickets() {
        loadingBar = Snackbar
                .make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.loading),
                        Snackbar.LENGTH_SHORT);
        View sbView = loadingBar.getView();
        // Styles the snackbar's own text view so the message uses the app font and translation.
        TextView textView = sbView.findViewById(
                R.id.snackbar_text);
        textView.setTypeface(textFont);
        translator.translateView(textView);
        // setTextAlignment exists only from API 17; older devices centre the text with gravity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        loadingBar.show();

        SimpleUrlFetcher simpleFetcher = new SimpleUrlFetcher(context,
                ApiRequests.myAdsUrl(userId));
        simpleFetcher.listener = new SimpleUrlFetcher.BasicCallback() {

            @Override
            public void onSuccess(String response, int code) {
                loadingBar.dismiss();
                progressView.stop();
                try {
                    // A parse failure, or any other exception in this block, goes to the catch and
                    // shows a server-error toast, and the list keeps what it already held.
                    List<Post> tempList = JsonParser.parsePostList(response);
                    tickets.addAll(tempList);

                    ticketAdapter.notifyDataSetChanged();
                    // The empty-state text depends on the size of the whole list, so zero parsed
                    // posts shows it.
                    if (Act_MyTicket.this.tickets.size() == 0) {
                        Act_MyTicket.this.alarmTxt.setVisibility(View.VISIBLE);
                    } else {
                        Act_MyTicket.this.alarmTxt.setVisibility(View.GONE);
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                    Toast.makeText(context,
                            translator.translate(getResources().getString(R.string.internet_error))
                                    + "\n" +
                                    translator.translate(getResources().getString(R.string.ErrorServer)),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception errorEx, int code) {
                progressView.stop();
                loadingBar.dismiss();
                Toast.makeText(context,
                        translator.translate(getResources().getString(R.string.internet_error))
                                + "\n" +
                                translator.translate(getResources().getString(R.string.ErrorConnection))
                        , Toast.LENGTH_SHORT).show();
            }
        };
        simpleFetcher.start();
    }

    private void setListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Each load starts from a new empty list, so repeated resumes don't show tickets twice. The
     * customer id comes from the login JSON in preferences; if that text isn't valid JSON, the
     * catch shows an invalid-user toast and finishes the activity.
     */
    private void reloadData() {
        tickets = new ArrayList<>();
        try {
            CustomerInfo info = new CustomerInfo(
                    new JSONObject(
                            prefs.getString("pref_info_login", "")
                    ));
            userId = String.valueOf(info.getCustomerId());
        } catch (JSONException exx) {
            exx.printStackTrace();
            Toast.makeText(context, translator.translate(getResources().getString(R.string.invalid_id_user)), Toast.LENGTH_SHORT).show();
            finish();
        }
        // A new adapter is needed because tickets now refers to a new list, and the old adapter
        // would still hold the previous one.
        ticketAdapter = new TicketAdapter2(context,
                R.layout.cell_adp_myticket, tickets
        );
        ticketList.setAdapter(ticketAdapter);

        // Both fetch callbacks stop this progress view.
        progressView.start();
        loadTickets();

    }

    /**
     * Tints the toolbar with the activity background colour and its texts and icons with the
     * activity text colour. It uses fields that initViews assigns, so it must run after initViews.
     */
    private void applyColors() {
        RelativeLayout relativeLayout_bar = findViewById(R.id.bar);
        relativeLayout_bar.setBackgroundColor( Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        titleTxt.setTextColor( Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        addIcon.setTextColor( Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backTxt.setTextColor( Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor( Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;

        prefs = new PrefManager(context);
        rtlHelper = new RtlHelper(context);
        // When no settings are stored, a built-in JSON of defaults is used, such as clr_main_bg
        // ffffff, so the colour lookups below find a value.
        colorSettings = new AppSettings(
                prefs.getString("pref_setting",
                        "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}")
        );
        // The language index defaults to 1 when none is stored.
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // Colouring the status bar needs API 21. The flag lets the window draw the bar background,
        // which then uses the activity background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        setContentView(R.layout.act_myticket);
        // Translates the text in the whole inflated view tree before the individual views are set
        // up.
        View scaleView = getWindow().getDecorView().getRootView();
        translator.translateView(scaleView);

        initViews();
        setListeners();
        applyColors();

    }

    /**
     * Runs on every resume, including the first one after onCreate, so coming back to this screen
     * refreshes the list.
     */
    @Override
    protected void onResume() {
        reloadData();
        super.onResume();
    }
}
