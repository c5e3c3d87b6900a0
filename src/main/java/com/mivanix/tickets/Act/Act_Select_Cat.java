/*
 * Shows a drill-down list of categories from the local category store, starting at the top level
 * where parentId is 0. Tapping a category that has children refills the same list with those
 * children and records its id in parentId. Tapping a leaf either opens the ticket form with
 * request code 2 or, when launched with requestCode 17, broadcasts the chosen id for the filter
 * and closes. Back, from the system or the bar button, goes through goBack, which climbs one level
 * per press and leaves the screen once it is at the top. When the ticket form reports RESULT_OK,
 * this screen passes RESULT_OK to its own caller and finishes.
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
import com.mivanix.tickets.adapters.CategoryAdapter2;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * In onCreate, requestCode must be read before loadCategories because it decides whether prices
 * are shown. initViews must run before setListeners and applyColors, because both use the views it
 * looks up.
 */
public class Act_Select_Cat extends AppCompatActivity {

    Context context;

    PrefManager prefs;
    AppSettings appSettings;

    Typeface defaultTypeface, iconTypeface;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CategoryAdapter2 categoryAdapter;
    /**
     * Holds the current level. After loadCategories it is the list handed to the adapter, so later
     * changes clear and refill this object in place rather than assigning a new list.
     */
    List<Category> categories = new ArrayList<>();

    TextView titleTxt, backText, backTxt;
    LinearLayout backBtn;

    /**
     * Id of the category whose children are listed; 0 means the top level. goBack reads it to
     * decide whether to climb or to leave.
     */
    int parentId = 0;
    Translator translator;
    /**
     * Taken from the launching intent; 17 switches the screen to filter mode, and 0 means the
     * extra was absent.
     */
    int requestCode = 0;

    private void initViews() {
        defaultTypeface = PrefManager.getTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleTxt = (TextView) findViewById(R.id.bar_txt_title);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backTxt = (TextView) findViewById(R.id.bar_img_back);
        titleTxt.setTypeface(defaultTypeface);
        backText.setTypeface(defaultTypeface);

        // The translator is used here, so onCreate has to create it before calling initViews.
        titleTxt.setText(translator.translate(getResources().getString(R.string.category)));

        backTxt.setTypeface(iconTypeface);
        backTxt.setText(getResources().getString(R.string.font_awesome_back));
        // RTL layouts keep the back glyph, and LTR layouts switch to the ltr variant, so the arrow
        // points toward the start side.
        if (new RtlHelper(this).isRtl()) {
            backTxt.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backTxt.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backBtn = (LinearLayout) findViewById(R.id.bar_rl_back);

        recyclerView = (RecyclerView) findViewById(R.id.select_cat_lstview);
        SpacingItemDecoration decoration = new SpacingItemDecoration(16, 16, 0, 0);
        recyclerView.addItemDecoration(decoration);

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
                CategoryDao categoryDao = new CategoryDao(context);
                categoryDao.open();
                // position indexes the current level's list. For example, tapping category id 5
                // runs the query "parent = 5", and an empty result marks it as a leaf.
                List<Category> sub_categories = categoryDao.queryCategories("parent = " + categories.get(position).getId());
                categoryDao.close();
                if (sub_categories.size() == 0 && requestCode!=17) {

                    // Request code 2 is the one onActivityResult checks, so a successful post also
                    // closes this screen.
                    startActivityForResult(
                            new Intent(Act_Select_Cat.this, Act_Send_Tikets.class)
                                    .putExtra("json_cat", Category.toJson(categories.get(position)))
                                    .putExtra("ext_idcat", String.valueOf(categories.get(position).getId())
                                    ),
                            2);

                } else if (sub_categories.size() == 0 && requestCode==17){
                   /*
                   this is select category layout actMainFilter
                    */

                    sendBroadcast(new Intent("action_filter_actmain").putExtra("cat_id", categories.get(position).getId()));
                    // In filter mode the choice goes out only by broadcast, and no activity result
                    // is set before closing.
                    finish();

                }else{
                    parentId = categories.get(position).getId();
                    titleTxt.setText(translator.translate(categories.get(position).getName()));
                    // removeAll of the list itself empties it; the children are then added to the
                    // same object and the adapter is notified.
                    categories.removeAll(categories);
                    categories.addAll(sub_categories);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadCategories() {
        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        categories = categoryDao.queryCategories("parent = " + parentId);
        categoryDao.close();
        // The adapter is built over the list just queried, so each later in-place refill of
        // categories shows after notifyDataSetChanged.
        categoryAdapter = new CategoryAdapter2(this, R.layout.cell_adp_cats, categories);

        if (requestCode == 17) {
            /*
            from Act Main Filter
             */

            categoryAdapter.showPrice = false;
        }

        // The adapter is attached only after showPrice has been set for filter mode, so the first
        // layout already hides prices.
        recyclerView.setAdapter(categoryAdapter);
    }


    private void applyColors() {
        RelativeLayout rl_act = (RelativeLayout) findViewById(R.id.bar);
        rl_act.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        rl_main.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.MAIN_BG_KEY)));

        backText.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        backTxt.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleTxt.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
    }

    // GO TO PARENT CATS
    void goBack() {
        // At the top level there is nothing to climb, so the activity's default back behaviour
        // closes the screen.
        if (parentId == 0) {
            super.onBackPressed();
        } else {
            try {
                CategoryDao categoryDao = new CategoryDao(context);
                categoryDao.open();
                // get(0) throws if no row matches parentId; the catch below then leaves the
                // screen.
                Category category = categoryDao.queryCategories("id_cat = " + parentId).get(0);
                List<Category> sub_categories = categoryDao.queryCategories("parent = " + category.getParentId());
                // Fetches the grandparent row only to read its name for the title.
                List<Category> parents = categoryDao.queryCategories("id_cat = ?", String.valueOf(category.getParentId()));
                categoryDao.close();
                categories.removeAll(categories);
                categories.addAll(sub_categories);
                categoryAdapter.notifyDataSetChanged();
                // The new parentId comes from the first sibling; if that list is empty, get(0)
                // throws and the catch leaves the screen, since the level cannot be climbed.
                parentId = sub_categories.get(0).getParentId();
                if (parentId == 0) {
                    titleTxt.setText(translator.translate(getResources().getString(R.string.category)));
                } else {
                    // parents is read only when parentId is not 0, which means a parent row exists
                    // to name the level.
                    titleTxt.setText(translator.translate(parents.get(0).getName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the ticket form (request 2) is passed up; a cancelled form
        // leaves this list open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the bar's back button end up here, so each press climbs one
        // level instead of closing.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new PrefManager(context);
        // Settings are read as JSON from preferences, and a built-in default JSON with the colour
        // keys is used when nothing has been stored yet.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // INITIALIZE COLOR BAR * if API>=21*
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        // INITIALIZE INTENTS
        if (getIntent().hasExtra("ext_act")) {
            Intent in = getIntent();
            Bundle data_in = in.getExtras();
           int ext_act = data_in.getInt("ext_act");
        }
        /*
        for activity request code
         */
        if (getIntent().hasExtra("requestCode")) {
            Intent in = getIntent();
            Bundle data_in = in.getExtras();
             requestCode = data_in.getInt("requestCode");
        }
        // Language index 1 is the default when no language preference is stored.
        translator = new Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_select_cat);
        // INITIALIZE
        initViews();

        loadCategories();

        setListeners();

        applyColors();

        // Runs last, so it sees the view texts already set during the setup steps above.
        translator.translateView(getWindow().getDecorView().getRootView());

    }
}
