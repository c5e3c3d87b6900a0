/*
 * Lists the languages LanguageDb marks for display and, on a tap, saves the chosen language id,
 * its text direction and a matching font preset to preferences, applies the direction and restarts
 * the main screen. The list loadLanguages fetches is both what the adapter shows and what tap
 * positions index into. onCreate reads colour settings, builds the views, loads the list, wires
 * listeners and colours the bar in that order. The bar's back button closes the screen without
 * saving anything.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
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

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.LanguageAdapter;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;
import com.valreria.multilan.database.LanguageDb;
import com.valreria.multilan.model.Language;

import java.util.ArrayList;
import java.util.List;

public class Act_Lang extends AppCompatActivity {

    Context context;
    PrefManager preferences;
    RecyclerView languageList;

    TextView titleText , backText, backIcon;
    Typeface appTypeface , awesomeTypeface ;
    LinearLayout backLayout;
    Translator translator;
    AppSettings appSettings;

    LinearLayoutManager layoutManager;

    LanguageAdapter langAdapter;
    /**
     * Replaced, not filled, by loadLanguages, so this initial empty list is never shown; tap
     * positions index the list the adapter was given.
     */
    List<Language> languages = new ArrayList<>();

    private void initViews(){
        appTypeface = PrefManager.getTypeface(context);
        awesomeTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleText = findViewById(R.id.bar_txt_title);
        backText = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);

        titleText.setTypeface(appTypeface);
        titleText.setText(getResources().getString(R.string.act_lang_title));
        backText.setTypeface(appTypeface);
        backIcon.setTypeface(awesomeTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));

        // Right-to-left layouts keep the font_awesome_back glyph set above; others switch to the
        // _ltr glyph.
        if (new RtlHelper(this).isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backLayout = findViewById(R.id.bar_rl_back);

        // Reuses the category screen's layout and list id, with only the title text changed to
        // act_lang_title.
        languageList = findViewById(R.id.select_cat_lstview);
        languageList.setHasFixedSize(true);
        languageList.setItemViewCacheSize(20);
        languageList.setDrawingCacheEnabled(true);
        languageList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        languageList.setLayoutManager(layoutManager);
    }

    private void setListeners(){
        languageList.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // All three preferences are written before RtlHelper and Act_Main run, so both see
                // the new choice. Right-to-left languages get font preset "6", every other
                // direction "5".
                preferences.putInt("pref_language", languages.get(position).getLanguageId());
                preferences.putString("pref_direction", languages.get(position).getDirection());
                if(languages.get(position).getDirection().equals(RtlHelper.RTL_DIRECTION)){
                    preferences.putString("DEFAULT_FONT_APP","6");
                }else{
                    preferences.putString("DEFAULT_FONT_APP","5");
                }
                // Reads back the direction just stored; DEFAULT_DIRECTION applies only if that key
                // is missing.
                new RtlHelper(Act_Lang.this).setDirection(preferences.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Act_Main in the
                // task so it starts again with the new language and direction, and finish() closes
                // this screen as well.
                Intent intent = new Intent(Act_Lang.this, Act_Main.class);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the bar keeps the current language; no preference is written.
                finish();
            }
        });
    }

    private void loadLanguages(){
        LanguageDb lanDb = new LanguageDb(context);
        lanDb.open();

        // Only rows whose display column matches 'show' are listed; the LIKE pattern has no
        // wildcards.
        languages = lanDb.queryLanguages("display like 'show'");

        lanDb.close();

        langAdapter = new LanguageAdapter(context, R.layout.cell_adp_lan, languages);

        languageList.setAdapter(langAdapter);
    }

    /**
     * Settings hold hex digits without "#", so it is prepended before parsing; an invalid value
     * makes Color.parseColor throw.
     */
    private void applyColors(){
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        ((RelativeLayout) findViewById(R.id.rl_main)).setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        preferences = new PrefManager(context);
        // The built-in JSON is the fallback when no settings are stored and carries the colour
        // keys used below and in applyColors.
        appSettings = new AppSettings(preferences.getString("pref_setting" ,
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Language id 1 is used when none has been chosen yet; the translator is applied to the
        // finished view tree at the end of onCreate.
        translator = new Translator(this, preferences.getInt("pref_language", 1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // Must precede initViews, since findViewById returns null before a layout is set.
        setContentView(R.layout.act_select_cat);

        // Order matters: views exist before the adapter is attached, the adapter before the tap
        // handler reads its list, and colours are applied to views found by initViews.
        initViews();
        loadLanguages();
        setListeners();
        applyColors();
        translator.translateView(getWindow().getDecorView().getRootView());
    }
}
