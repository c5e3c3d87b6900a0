/*
 * Shows the posts stored as a JSON list in preferences under "pref_info_fav" in a vertical
 * RecyclerView, using TicketAdapter with the cell_adp_favticket layout. onCreate loads
 * preferences, app colours and the translator. It then finds and styles the bar and list views,
 * wires the back button, colours the bar and translates the whole view tree. The list is rebuilt
 * from preferences in onResume, so each return to the screen re-reads the stored JSON. An alarm
 * text replaces the empty list, and a result with request code 2 and RESULT_OK opens Act_MyTicket.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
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

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Act_FavTicket extends AppCompatActivity {

    Context context;
    PrefManager prefs;
    AppSettings appSetting;

    TicketAdapter adapter;

    TextView txtBack ;
    TextView txtAddTicket ;
    TextView imgAddTicket ;
    TextView imgBack ;
    TextView txtAlarm ;
    LinearLayout layoutBack ;
    LinearLayout layoutAddTicket ;
    Typeface typeface ;
    Typeface iconTypeface ;
    RecyclerView recyclerView ;
    LinearLayoutManager layoutManager ;
    Translator languageHelper ;

    /**
     * Starts as an empty list, so the size check in loadTickets still works when the very first
     * parse throws.
     */
    List<Post> tickets = new ArrayList<>() ;

    private void initViews(){
        typeface = PrefManager.getTypeface(context);

        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        txtAddTicket = (TextView) findViewById(R.id.bar_txt_addtikets);
        txtBack = (TextView) findViewById(R.id.bar_txt_back);
        imgAddTicket = (TextView) findViewById(R.id.bar_img_addtikets);
        imgBack = (TextView) findViewById(R.id.bar_img_back);

        txtAddTicket.setTypeface(typeface);
        txtBack.setTypeface(typeface);
        imgAddTicket.setTypeface(iconTypeface);
        imgAddTicket.setText(getResources().getString(R.string.font_awesome_plus));
        // The add icon is hidden; the bar's add-ticket text slot is reused as the screen title on
        // the next line.
        imgAddTicket.setVisibility(View.GONE);
        txtAddTicket.setText(context.getResources().getString(R.string.frg_pfile_fav));

        imgBack.setTypeface(iconTypeface);
        imgBack.setText(getResources().getString(R.string.font_awesome_back));

        //for right to left
        if(new RtlHelper(this).isRtl()){
            // Right-to-left layouts keep the back glyph already set; all other layouts get the
            // left-to-right variant.
            imgBack.setText(getResources().getString(R.string.font_awesome_back));
        }else{
            imgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        layoutBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        layoutAddTicket = (LinearLayout) findViewById(R.id.bar_ln_addtikets);

        recyclerView = (RecyclerView)findViewById(R.id.myticket_lstview);
        // 16 units of spacing on all four sides of each list item.
        recyclerView.addItemDecoration(new SpacingItemDecoration(16,16,16,16 ));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context , LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);


        txtAlarm = (TextView)findViewById(R.id.myticket_txtalarm);
        txtAlarm.setTypeface(typeface);

        RelativeLayout coorLayout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        // Colour settings are stored without the leading '#', so it is prefixed here;
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // colour.
        coorLayout.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.MAIN_BG_KEY)));
    }

    private void setListeners(){

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen started it.
                finish();
            }
        });

    }

     private void loadTickets(){
         // An empty string is the fallback when nothing has been stored under the key.
         String jsonTicket = prefs.getString("pref_info_fav" , "") ;
         try {
             // On JSONException the list keeps its previous contents (empty on the first load),
             // and the error is only printed.
             tickets = Post.parseList(jsonTicket);
         } catch (JSONException e) {
             e.printStackTrace();
         }
         // Shows the alarm text when there is nothing to list and hides it otherwise, so the
         // result of the previous resume never lingers.
         if (tickets.size() == 0){
             txtAlarm.setVisibility(View.VISIBLE);
         }else {
             txtAlarm.setVisibility(View.GONE);
         }
         // A fresh adapter is built on every call, over the list just parsed.
         adapter = new TicketAdapter(context,R.layout.cell_adp_favticket,tickets);
         recyclerView.setAdapter(adapter);
    }

    private void applyColors(){
        RelativeLayout layoutBar = (RelativeLayout) findViewById(R.id.bar);
        // The bar uses the same ACT_BG_KEY colour that onCreate gives the status bar, and the bar
        // texts and icons all share ACT_TEXT_KEY.
        layoutBar.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        txtAddTicket.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgAddTicket.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtBack.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgBack.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 2 with RESULT_OK; any other result is ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this,Act_MyTicket.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        //init preferences
        prefs = new PrefManager(context);
        //init app setting
        appSetting = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // The language index comes from preferences, with -1 when none is stored; the translator
        // is applied to the whole view tree at the end of onCreate.
        languageHelper = new Translator(context, prefs.getInt("pref_language",-1));
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Act_FavTicket.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // The content view must be set before initViews, which looks up every view by id.
        setContentView(R.layout.act_myticket);

        initViews();

        setListeners();

        // Runs after initViews because it colours the text views that initViews looked up.
        applyColors();

        languageHelper.translateView(getWindow().getDecorView().getRootView());

    }
    @Override
    protected void onResume() {

        // Runs on every resume, including the first one right after onCreate, so the list always
        // reflects the currently stored JSON.
        loadTickets();

        super.onResume();
    }
}
