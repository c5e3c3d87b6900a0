/*
 * Lists the provinces from the local province store in a full-screen picker, with an "all" row
 * added at the top. Tapping a row sets RESULT_OK on the launching intent with a "state" extra and
 * closes; the "all" row returns an empty string. The screen reuses the category selector's layout
 * and view ids and colours its bar and background from the stored app settings. Back, from the
 * system or the bar button, simply leaves the screen without setting a result.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.StateAdapter;
import com.mivanix.tickets.location.Province;
import com.mivanix.tickets.location.ProvinceDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

public class Act_Select_State extends AppCompatActivity {

    Context context;

    PrefManager prefs;
    AppSettings appSettings;

    Typeface defaultTypeface, iconTypeface;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Built over states after the "all" row has been inserted, so adapter positions match list
     * indexes.
     */
    StateAdapter stateAdapter;
    List<Province> states = new ArrayList<>();

    TextView titleTxt, backText, backTxt;
    LinearLayout backBtn;

    Translator translator;

    private void initViews() {
        defaultTypeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleTxt = (TextView) findViewById(R.id.bar_txt_title);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backTxt = (TextView) findViewById(R.id.bar_img_back);

        titleTxt.setTypeface(defaultTypeface);
        // Joins the translated "select" label and the translated filter meta title with a space; a
        // missing title falls back to "", which leaves the label followed by a trailing space.
        titleTxt.setText(String.format("%s %s", translator.translate(context.getResources().getString(R.string.frg_pfile_select)), translator.translate(appSettings.getSettingOrDefault(AppSettings.FILTER_META_TITLE_KEY, ""))));

        backText.setTypeface(defaultTypeface);

        backTxt.setTypeface(iconTypeface);
        backTxt.setText(getResources().getString(R.string.font_awesome_back));
        // RTL layouts keep the back glyph, and LTR layouts use the ltr variant.
        if (new RtlHelper(this).isRtl()) {
            backTxt.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backTxt.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backBtn = (LinearLayout) findViewById(R.id.bar_rl_back);

        // The id belongs to the shared category layout set in onCreate.
        recyclerView = (RecyclerView) findViewById(R.id.select_cat_lstview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setListeners() {

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    // putExtra changes the incoming intent and returns it, so any extras the
                    // caller sent come back together with "state".
                    setResult(RESULT_OK, getIntent().putExtra("state", ""));
                } else {
                    // Because the "all" row sits at index 0, position maps directly to the
                    // province at that index.
                    setResult(RESULT_OK, getIntent().putExtra("state", states.get(position).getName()));
                }
                finish();
            }
        }));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadStates() {
        ProvinceDao provinceDao = new ProvinceDao(context);
        provinceDao.open();
        // The list returned by the DAO is kept as states, and the "all" row is then inserted into
        // it.
        states = provinceDao.select("");
        provinceDao.close();
        // row 0 is the "all" entry that the click handler clears the choice with
        states.add(0, new Province(0, getResources().getString(R.string.all_state), 0.0, 0.0));
        stateAdapter = new StateAdapter(context, R.layout.cell_adp_cats, states);
        recyclerView.setAdapter(stateAdapter);
    }


    private void applyColors() {

        RelativeLayout rl_act = (RelativeLayout) findViewById(R.id.bar);
        // Each colour is a hex string without '#' in the settings, so the prefix is added before
        // parsing.
        rl_act.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));

        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backTxt.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleTxt.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));

        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_main.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);
        // Settings are read as JSON from preferences, and a built-in default JSON with the colour
        // keys is used when none is stored.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // INITIALIZE COLOR BAR * if API>=21*
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }

        // The layout must be set before translateView and before initViews looks up views by id.
        setContentView(R.layout.act_select_cat);
        // INITIALIZE
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        // Translates only the texts already in the inflated layout; texts set afterwards in
        // initViews are translated one by one through translate.
        translator.translateView(getWindow().getDecorView().getRootView());


        initViews();

        loadStates();

        setListeners();

        applyColors();

    }

}
