/*
 * Lets the user pick a category from a tree read through CategoryDao, one level at a time, and
 * saves the chosen leaf id under "pref_category_selected" before returning RESULT_OK. The items
 * list is the shared state: loadCategories fills it with the top level plus an extra "all" entry
 * with id -1, a tap on an item that has children swaps in those children, and navigateUp swaps
 * back the level above. parentId records which level is on screen, with 0 meaning the top.
 * onCreate must build views before loading data and wiring listeners, since each step uses fields
 * the one before sets.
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

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.CategoryAdapter2;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Act_Filter_Cat extends AppCompatActivity {

    Context context;
    PrefManager preferences;
    RecyclerView categoryList;

    TextView titleText, backText, backIcon;
    Typeface appTypeface , awesomeTypeface;
    LinearLayout backLayout;
    Translator translator;

    LinearLayoutManager layoutManager;

    CategoryAdapter2 catAdapter;
    /**
     * Handed to the adapter once in loadCategories; every later level is shown by emptying and
     * refilling this same list object and then notifying the adapter, never by assigning a new
     * list.
     */
    List<Category> items = new ArrayList<>();

    private void initViews(){
        appTypeface = PrefManager.getTypeface(context);
        awesomeTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleText = findViewById(R.id.bar_txt_title);
        backText = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);

        titleText.setTypeface(appTypeface);
        backText.setTypeface(appTypeface);

        titleText.setText(getResources().getString(R.string.category));
        backIcon.setTypeface(awesomeTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));

        // Picks the back-arrow glyph by layout direction: font_awesome_back for right-to-left, the
        // _ltr variant otherwise, replacing the text set just above.
        if (new RtlHelper(this).isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backLayout = findViewById(R.id.bar_rl_back);

        categoryList = findViewById(R.id.select_cat_lstview);
        // A fixed size lets the list skip re-measuring itself when rows change; up to 20
        // off-screen rows are kept for reuse without rebinding.
        categoryList.setHasFixedSize(true);
        categoryList.setItemViewCacheSize(20);
        categoryList.setDrawingCacheEnabled(true);
        categoryList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
    }

    /**
     * Id of the category whose children are listed; 0 is the top level, the parent value
     * loadCategories queries and the value at which navigateUp leaves the screen.
     */
    int parentId = 0;
    private void setListeners(){
        categoryList.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Check for child categories
                CategoryDao catDao = new CategoryDao(context);
                // A tapped item counts as a leaf when no category names it as parent, and only a
                // leaf is saved. For the "all" entry the query asks for parent = -1, so it is
                // saved as "-1" unless some row has that parent.
                catDao.open();
                List<Category> childList = catDao.queryCategories("parent = " + items.get(position).getId());
                catDao.close();
                if(childList.size() == 0){
                    // No Intent extras are set, so the chosen id leaves this screen only through
                    // this preference.
                    preferences.putString("pref_category_selected", String.valueOf(items.get(position).getId()));
                    setResult(RESULT_OK);
                    finish();
                }else{
                    // Drilling down: parentId moves to the tapped item so navigateUp can climb
                    // back from it, and the title shows its translated name. Child levels get no
                    // "all" entry.
                    parentId = items.get(position).getId();
                    titleText.setText(translator.translate(items.get(position).getName()));
                    items.removeAll(items);
                    items.addAll(childList);
                    catAdapter.notifyDataSetChanged();
                }
            }
        }));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the bar's back button through the same level-by-level navigation as the
                // system back key.
                onBackPressed();
            }
        });
    }
    
    private void loadCategories(){
        CategoryDao catDao = new CategoryDao(context);
        catDao.open();

        // The placeholder with id -1 and the all_state label goes first, ahead of the top-level
        // rows; navigateUp re-adds it whenever it returns to level 0.
        items.add(new Category(-1, getResources().getString(R.string.all_state), "", 0, "", new JSONObject()));
        items.addAll(catDao.queryCategories("parent = " + parentId));

        catDao.close();

        // Created after items is filled, so the first layout already shows the top level.
        catAdapter = new CategoryAdapter2(this, R.layout.cell_adp_cats, items);
        catAdapter.showPrice = false;
        categoryList.setAdapter(catAdapter);
    }

    AppSettings appSettings ;
    /**
     * Each setting is a hex string without the leading "#", so it is prepended, e.g. "ce3b3c"
     * becomes "#ce3b3c"; Color.parseColor throws IllegalArgumentException on a value that is not a
     * valid colour.
     */
    private void applyColors(){
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        ((RelativeLayout) findViewById(R.id.rl_main)).setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));
        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    // Goes one level up in the category tree, or leaves the screen at the top level
    void navigateUp(){
        // At the top level there is nothing to climb, so the activity's own back behaviour runs;
        // super is called directly because this class's onBackPressed leads back here.
        if(parentId == 0){
            super.onBackPressed();
        }else{
            try{
                CategoryDao catDao = new CategoryDao(context);
                catDao.open();

                // Looks up the current parent to find its own parent; get(0) throws when the id is
                // not found, and the catch below then leaves the screen, since the level cannot be
                // climbed.
                Category child = catDao.queryCategories("id_cat = " + parentId).get(0);
                // Example: showing the children of 12, whose parent is 3, catList gets the rows
                // with parent 3, parents gets category 3 for the title, and parentId becomes 3. If
                // 12 were top-level its parent would be 0, so the title resets and the "all" entry
                // returns.
                List<Category> catList = catDao.queryCategories("parent = " + child.getParentId());
                List<Category> parents = catDao.queryCategories("id_cat = ?", String.valueOf(child.getParentId()));

                catDao.close();

                // Read from the first row of catList, all of which share the queried parent; an
                // empty catList throws here and the catch leaves the screen.
                parentId = catList.get(0).getParentId();
                items.removeAll(items);
                if(parentId == 0){
                    titleText.setText(translator.translate(getResources().getString(R.string.category)));
                    items.add(new Category(-1, getResources().getString(R.string.all_state), "", 0, "", new JSONObject()));
                }else{
                    titleText.setText(translator.translate(parents.get(0).getName()));
                }
                items.addAll(catList);

                catAdapter.notifyDataSetChanged();
            }catch (Exception ex){
                ex.printStackTrace();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press, from the system key or the bar, climbs one level before the screen can
        // close.
        navigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        preferences = new PrefManager(context);
        // Settings come from the JSON saved under "pref_setting"; the built-in JSON is the
        // fallback and supplies the colour keys read below and in applyColors.
        appSettings = new AppSettings(preferences.getString("pref_setting" ,
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // The status bar colour can only be set from Lollipop on; it matches the top bar's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // Must precede initViews, whose findViewById calls return null before a layout is set.
        setContentView(R.layout.act_select_cat);
        translator = new Translator(this, preferences.getInt("pref_language", 1));

        // Order matters: initViews creates the list and text views, loadCategories attaches the
        // adapter the click handler notifies, and applyColors colours views found by initViews.
        initViews();
        loadCategories();
        setListeners();
        applyColors();

        // Runs after every view and text above is in place, so the whole finished view tree is
        // handed to the translator.
        translator.translateView(getWindow().getDecorView().getRootView());
    }
}
