/*
 * Runs the app's main screen: a four-page ViewPager driven by a five-item bottom bar, where item
 * ids 1, 2, 4 and 5 map to pages 0 to 3 and id 3 starts the add-ticket flow instead of showing a
 * page. Before any layout is set, onCreate may send the user to a state picker (request 6) or a
 * category filter (request 8) and return early; onActivityResult then relaunches the screen and
 * finishes the old one. The static currentTab keeps the chosen tab across instances, and
 * selectedId records how deep the categories or blog tab is, which back presses use to walk up.
 * setupBottomNavigation must run before the other setup calls because it binds the views and the
 * pager they use.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.etebarian.meowbottomnavigation.MeowBottomNavigationCell;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.LoginDialog;
import com.mivanix.tickets.Custom.MyService;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.features.InstallTracker;
import com.mivanix.tickets.fragment.CategoryFragment;
import com.mivanix.tickets.fragment.CategoryFragment2;
import com.mivanix.tickets.fragment.HomeFragment;
import com.mivanix.tickets.fragment.PostListFragment;
import com.mivanix.tickets.fragment.TicketsFragment;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.location.Province;
import com.mivanix.tickets.location.ProvinceDao;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager adapter hands out the fragments held in fields, which onCreate creates after the
 * adapter is set, so they must exist before the pager first asks for pages.
 */
public class Act_Main extends AppCompatActivity {


    RelativeLayout contentLayout;
    AppSettings settings;
    EditText edt_f_find;
    TextView barTitle;
    /**
     * Id of the category being browsed in the categories or blog tab; 0 means the top level, where
     * a back press returns to tab 5.
     */
    public int selectedId = 0;
    /**
     * Static, so a relaunched instance reopens on the last tab; 5 (General) is used on the first
     * start.
     */
    public static int currentTab = 5;
    /**
     * Count of main-screen instances that have started the service and not yet been destroyed.
     */
    static int liveScreens = 0;
    MeowBottomNavigation bottomTabs;
    Translator languageHelper;
    Typeface typeface;
    PrefManager prefs;
    Context context;
    ViewPager viewPager;
    CategoryFragment categoryFragment;
    TicketsFragment ticketFragment;
    CategoryFragment2 profileFragment;
    TabCallback tabCallback;

    ProfileSelectListener profileSelectedListener;
    CategorySelectListener categorySelectedListener;
    MeowBottomNavigation.Model modelGeneral, modelCats, modelAdd, modelProfile, modelAcount;

    /**
     * Pages 0 to 3 match bottom-bar ids 1, 2, 4 and 5, as listed in selectTab.
     */
    public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HomeFragment(tabCallback);

                case 1:
                    // When the blog tab is enabled, page 1 shows the blog category browser;
                    // otherwise it shows a fresh post list.
                    if (settings.getBlogTab(context).enabled) {
                        return profileFragment;
                    } else {
                        return new PostListFragment();
                    }

                case 2:
                    return categoryFragment;

                case 3:
                    return ticketFragment;
            }
            // Only reached for positions outside 0 to 3, which getCount never lets the pager ask
            // for.
            return null;
        }

        @Override
        public int getCount() {
            return 4; // 4 pages
        }
    }

    // Keeps the bottom bar in sync with the visible page
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Reverse of the selectTab mapping: page 0 selects tab 1, page 1 tab 2, page 2 tab 4, page
        // 3 tab 5. Both tables must be changed together.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    selectTab(1);
                    break;
                case 1:
                    selectTab(2);
                    break;
                case 2:
                    selectTab(4);
                    break;
                case 3:
                    selectTab(5);
                    break;
            }
        }
    };

    /**
     * Time in milliseconds until which a second back press on tab 5 closes the screen; 0 makes the
     * first press always show the warning.
     */
    public long lastBackPressTime = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Start Service
        Intent service = new Intent(this, MyService.class);
        // The service lives as long as a main screen does; the last one's onDestroy stops it.
        liveScreens++;
        startService(service);

        context = this;
        prefs = new PrefManager(context);
        // Settings come from the stored JSON, or from this default when none is stored; colors are
        // six-digit hex strings without '#', which is why every parse call below adds the '#'
        // itself.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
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
                "}}"));
        // -1 is passed to Translator when no language has been stored.
        languageHelper = new Translator(context, prefs.getInt("pref_language", -1));
        // Status bar coloring needs API 21, so older devices keep the system color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        }
        //region ----------------- First Load
        if (prefs.getString("pref_filter_selected", "-1").equals("-1") && settings.getBooleanSetting(AppSettings.FIRST_LOGIN_FILTER_KEY, false)) {// first time Load Activity
            ProvinceDao dao = new ProvinceDao(context);
            dao.open();
            List<Province> listFilter = dao.select("");
            dao.close();
            if (listFilter.size() > 0) {
                startActivityForResult(new Intent(context, Act_Select_State.class), 6);
                return;
            }

        } else {
            // Without the first-login filter, a never-chosen state becomes "", which means all
            // states and is shown with the all_state label.
            if (prefs.getString("pref_filter_selected", "-1").equals("-1")) {
                prefs.putString("pref_filter_selected", "");
            }
        }
        // "-2" means no category has ever been chosen; with the first-login category setting on,
        // the category filter opens and onCreate returns before any layout.
        if (prefs.getString("pref_category_selected", "-2").equals("-2") && settings.getBooleanSetting(AppSettings.FIRST_LOGIN_CATEGORY_FILTER_KEY, false)) {
            startActivityForResult(new Intent(context, Act_Filter_Cat.class), 8);
            return;
        } else {
            // A never-chosen category becomes "-1". An earlier choice is also reset to "-1" unless
            // the main-page category filter setting keeps it.
            if (prefs.getString("pref_category_selected", "-2").equals("-2"))
                prefs.putString("pref_category_selected", "-1");
            else {
                if (!settings.getBooleanSetting(AppSettings.MAINPAGE_CATEGORY_FILTER_KEY, false))
                    prefs.putString("pref_category_selected", "-1");
            }
        }
        //endregion

        setContentView(R.layout.act_main);

        // Must run first: it binds edt_f_find, barTitle, contentLayout and viewPager, which the
        // next calls and selectTab use.
        setupBottomNavigation();
        // Translation walks the whole view tree, so it runs after setContentView and after the
        // bottom bar has been built.
        languageHelper.translateView(getWindow().getDecorView().getRootView());
        setupSearch();
        applyColors();
        ////--------------------------------------------- ViewPager Setup------------------------------------
        tabCallback = new TabCallback() {
            @Override
            public void onFilterChanged() {
                // Cell 0 is the General item (id 5), whose label text shows the current state; ""
                // is replaced by the all-states label before translation.
                String currentCity = prefs.getString("pref_filter_selected", "-1");
                if (currentCity.equals("")) {
                    currentCity = context.getResources().getString(R.string.all_state);
                }
                bottomTabs.getCells().get(0).setCount(languageHelper.translate(currentCity));
                ticketFragment.reloadData();
            }


            @Override
            public void onTicketsChanged() {
                ticketFragment.reloadData();
            }
        };
        ticketFragment = TicketsFragment.newInstance(tabCallback);
        /*
         * Tab Categories (mid)
         */
        categorySelectedListener = new CategorySelectListener() {
            @Override
            public void onCategorySelected(int catId) {
                selectedId = catId;
            }
        };
        // "0" roots the category browser at the top level.
        categoryFragment = new CategoryFragment(categorySelectedListener, "0");

        // ###############--- Tab-Profile (Blog)  ----------------------
        profileSelectedListener = new ProfileSelectListener() {
            @Override
            public void onProfileCategorySelected(int catId) {
                selectedId = catId;
            }
        };
        // The blog browser is rooted at the category set for the blog tab.
        profileFragment = new CategoryFragment2(profileSelectedListener, settings.getBlogTab(context).categoryId);


        // Restores the remembered tab, which moves the pager to its page.
        selectTab(currentTab);
        // Attached only after the first selectTab, so that moving the pager there does not call
        // selectTab again through onPageSelected.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }


    @Override
    protected void onDestroy() {
        // This matches startService in onCreate. A relaunch through onActivityResult creates the
        // new instance before this one is destroyed, so only the last one stops it.
        super.onDestroy();
        Intent service = new Intent(this, MyService.class);
        // Only the last instance to be destroyed stops the service; earlier ones just lower the
        // count.
        if (--liveScreens == 0)
            stopService(service);
    }

    /**
     * Builds the bottom bar, binds the main views and sets up the pager; onCreate relies on all of
     * these before it goes on.
     */
    private void setupBottomNavigation() {
        new InstallTracker(getBaseContext(), 1);

        typeface = PrefManager.getTypeface(context);
        String currentCity = prefs.getString("pref_filter_selected", "-1");
        if (currentCity.equals("")) {
            currentCity = context.getResources().getString(R.string.all_state);
        }
        bottomTabs = findViewById(R.id.bottomNavigation);
        bottomTabs.setCountTypeface(typeface);
        // The circle and selected-icon colors fall back to the given defaults when their settings
        // are missing.
        bottomTabs.setCircleColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.ADS_BG_KEY, AppSettings.DEFAULT_DARK_RED)));
        bottomTabs.setSelectedIconColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.ADS_TXT_KEY, AppSettings.DEFAULT_WHITE_4)));
        bottomTabs.setBackgroundBottomColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_BG_KEY)));
        bottomTabs.setCountBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_BG_KEY)));
        ///
        modelGeneral = new MeowBottomNavigation.Model(5, R.drawable.ic_place_black_24dp);
        modelGeneral.setCount(currentCity);
        modelCats = new MeowBottomNavigation.Model(4, R.drawable.ic_toc_black_24dp);
        modelCats.setCount(getResources().getString(R.string.mainpage_str_cats));
        modelAdd = new MeowBottomNavigation.Model(3, R.drawable.ic_add_black_24dp);
        modelProfile = new MeowBottomNavigation.Model(2, R.drawable.ic_import_contacts_black_24dp);
        modelProfile.setCount(settings.getBlogTab(context).title);
        modelAcount = new MeowBottomNavigation.Model(1, R.drawable.ic_person_black_24dp);
        modelAcount.setCount(getResources().getString(R.string.mainpage_str_pfile));

        // Cells are added in id order 5, 4, 3, 2, 1, so a cell's index is 5 minus its id (id 2 is
        // cell 3); updateTabColors relies on this order.
        bottomTabs.add(modelGeneral);
        bottomTabs.add(modelCats);
        bottomTabs.add(modelAdd);
        bottomTabs.add(modelProfile);
        bottomTabs.add(modelAcount);
        bottomTabs.setOnClickMenuListener(new MeowBottomNavigation.ClickListener() {

            @Override
            public void onClickItem(MeowBottomNavigation.Model item) {
                // Ids 4 and 2 reset selectedId and reload the root level before switching, so
                // these tabs always reopen at the top of their tree. Id 3 opens the add-ticket
                // flow and leaves the page as it is.
                switch (item.getId()) {
                    case 5:
                        selectTab(5);
                        break;
                    case 4:
                        selectedId = 0;
                        categoryFragment.loadCategories("0");
                        selectTab(4);
                        break;
                    case 3:


                        openAddTicket();
                        break;
                    case 2:
                        // The blog root is reloaded only when that tab is enabled; otherwise page
                        // 1 holds a post list.
                        if (settings.getBlogTab(context).enabled) {
                            selectedId = 0;
                            profileFragment.loadCategories(settings.getBlogTab(context).categoryId);
                        }
                        selectTab(2);
                        break;
                    case 1:
                        selectTab(1);
                        break;
                }
            }
        });
        bottomTabs.setOnShowListener(new MeowBottomNavigation.ShowListener() {
            @Override
            public void onShowItem(MeowBottomNavigation.Model item) {
            }
        });
        bottomTabs.setOnReselectListener(new MeowBottomNavigation.ReselectListener() {
            @Override
            public void onReselectItem(MeowBottomNavigation.Model item) {
                // The page listener is detached while the tab is reselected and attached again on
                // the last line. Without that, setCurrentItem would fire the page callback and run
                // selectTab a second time.
                viewPager.setOnPageChangeListener(null);
                // Same handling as a first tap, so tapping the active tab again returns its tree
                // to the root.
                switch (item.getId()) {
                    case 5:
                        selectTab(5);
                        break;
                    case 4:
                        selectedId = 0;
                        categoryFragment.loadCategories("0");
                        selectTab(4);
                        break;
                    case 3:


                        openAddTicket();
                        break;
                    case 2:
                        if (settings.getBlogTab(context).enabled) {
                            selectedId = 0;
                            profileFragment.loadCategories(settings.getBlogTab(context).categoryId);
                        }
                        selectTab(2);
                        break;
                    case 1:
                        selectTab(1);
                        break;
                }
                viewPager.setOnPageChangeListener(pageChangeListener);
            }
        });
        //Def
        bottomTabs.show(3, true);
        edt_f_find = findViewById(R.id.main_content_edt_find);
        barTitle = (TextView) findViewById(R.id.bar_txtname);
        contentLayout = (RelativeLayout) findViewById(R.id.main_content);
        edt_f_find.setTypeface(typeface);
        barTitle.setTypeface(typeface);
        viewPager = (ViewPager) findViewById(R.id.main_content_pager);
        // With four pages and a limit of four, every page stays created, so the fragments held in
        // fields stay alive while the user moves between tabs.
        viewPager.setOffscreenPageLimit(4);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setupSearch() {
        edt_f_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: it opens the search screen with
                // the typed text and clears the field. Returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startActivity(new Intent(Act_Main.this, Act_search.class).putExtra(Act_search.EXTRA_QUERY, edt_f_find.getText().toString()));
                    edt_f_find.setText("");

                    return true;
                }
                return false;
            }
        });
    }

    private void openAddTicket() {
        // A non-empty stored login means the user is signed in, so the category picker opens
        // straight away under request 7.
        String username = prefs.getString("pref_info_login", "");
        if (!username.equals("")) {
            startActivityForResult(new Intent(context, Act_Select_Cat.class), 7);

        } else {
            //If Onetime Login ise Go to Submmit
            SmsSettings frm = new SmsSettings(prefs.getString("pref_register_frm", ""));
            // When the stored registration form allows one-time login, a dialog signs the user in,
            // and on success the same picker opens. Otherwise the full login screen opens, and no
            // result comes back here.
            if (frm.getOneTime() == 1) {
                new LoginDialog(Act_Main.this, new LoginDialog.LoginListener() {
                    @Override
                    public void showError(String message, LoadingDialog dialog) {
                        dialog.dismiss();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoginSuccess(String message, LoadingDialog dialog) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(context, Act_Select_Cat.class), 7);
                    }

                }).show();
            } else {
                startActivity(new Intent(context, Act_Login.class));
            }
        }
    }

    private void applyColors() {
        // Any exception from loading the splash image is dropped, so a missing or bad image
        // setting does not stop the colors below from being applied.
        try {
            ImageView imgSplash = new ImageView(context);
            Picasso.with(context)
                    .load(settings.getSettingNonEmpty(AppSettings.IMGSPLASH_KEY, ""))
                    .into(imgSplash);
        } catch (Exception ignored) {
        }
        RelativeLayout bar = findViewById(R.id.bar);
        bar.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        barTitle.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));
        contentLayout.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.MAIN_BG_KEY)));
    }

    /**
     * @param type 1-TAB MyProfile, 2-TAB PROFILE, 4-TAB CATS, 5-TAB General
     */

    public void selectTab(int type) {
        currentTab = type;
        bottomTabs.show(type, true);
        if (type == 5) {
            viewPager.setCurrentItem(3);
        } else if (type == 4) {
            viewPager.setCurrentItem(2);
        } else if (type == 2) {
            viewPager.setCurrentItem(1);
        } else if (type == 1) {
            viewPager.setCurrentItem(0);
        }
        updateTabColors(type);
    }

    /**
     * Turns the tab id into a cell id; for 3 or an unknown value sId stays at the General id, so
     * General is colored as selected.
     */
    void updateTabColors(int type) {
        int sId = modelGeneral.getId();
        if (type == 5) {
            sId = modelGeneral.getId();
        } else if (type == 4) {
            sId = modelCats.getId();

        } else if (type == 2) {
            sId = modelProfile.getId();
        } else if (type == 1) {
            sId = modelAcount.getId();
        }
        ArrayList<MeowBottomNavigationCell> modelList = bottomTabs.getCells();
        // The cell at index 5 minus the id gets the selected text color (translucent white if
        // unset), and the others get the normal tab text color. The add cell, index 2, is never
        // colored as selected.
        switch (sId) {
            case 5:

                modelList.get(0).setCountTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));
                modelList.get(0).setDefaultIconColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));
                modelList.get(3).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(3).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));

                break;
            case 4:
                modelList.get(1).setCountTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));
                modelList.get(1).setDefaultIconColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));

                modelList.get(0).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(0).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(3).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(3).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));

                break;
            case 2:// Blog
                modelList.get(3).setCountTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));
                modelList.get(3).setDefaultIconColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));

                modelList.get(0).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(0).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(4).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));

                break;
            case 1:// Account

                modelList.get(4).setCountTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));
                modelList.get(4).setDefaultIconColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.TAB_TEXT_SELECTED_KEY, AppSettings.DEFAULT_TRANSLUCENT_WHITE)));

                modelList.get(0).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(0).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));

                modelList.get(2).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(2).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(1).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(3).setCountTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));
                modelList.get(3).setDefaultIconColor(Color.parseColor("#" + settings.getSetting(AppSettings.TAB_TEXT_KEY)));

                break;
        }
    }

    /**
     * At the top level a back press returns to tab 5; otherwise it loads the parent level of the
     * current category in the active tab.
     */
    void navigateUp() {
        if (selectedId == 0) {
            selectTab(5);
        } else {
            try {
                if (currentTab == 4) {
                    CategoryDao dao = new CategoryDao(getBaseContext());
                    dao.open();
                    // Example: at category 12, whose parent is 3, level "3" is loaded and
                    // selectedId becomes 3. From 3, with parent 0, level "0" is loaded and
                    // selectedId becomes 0, so the next back press goes to tab 5.
                    Category model = (Category) dao.queryCategories("id_cat = " + selectedId).get(0);
                    int parent = model.getParentId();
                    List<Category> listType = dao.queryCategories("parent = " + parent);
                    dao.close();
                    categoryFragment.loadCategories(String.valueOf(parent));
                    // The list holds the siblings of the current category, including itself, so
                    // the first entry's parent id is the parent loaded above.
                    selectedId = listType.get(0).getParentId();
                } else if (currentTab == 2) {
                    BlogRepository dao = new BlogRepository(context);
                    dao.open();
                    com.mivanix.tickets.blog.data.Category model = (com.mivanix.tickets.blog.data.Category) dao.getCategories("term_id=" + selectedId).get(0);
                    int parent = model.getParentId();
                    dao.getCategories("parent = " + parent);
                    dao.close();
                    profileFragment.loadCategories(String.valueOf(parent));
                    selectedId = parent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 6 came from onCreate before any layout was set. On OK the chosen state is
            // saved and the screen relaunches; in every case this instance finishes, so cancelling
            // the picker closes the screen.
            case 6:
                if (resultCode == RESULT_OK) {
                    prefs.putString("pref_filter_selected", data.getExtras().getString("state"));
                    startActivity(getIntent());
                }
                finish();
                break;
            case 7:
                // After a ticket is submitted, the tickets page reloads and the user's own tickets
                // open.
                if (resultCode == RESULT_OK) {
                    ticketFragment.reloadData();
                    startActivity(new Intent(Act_Main.this, Act_MyTicket.class));
                }
                break;
            case 8:
                // Like request 6, this came from an onCreate that returned early, so this instance
                // always finishes and relaunches only on OK.
                if (resultCode == RESULT_OK) {
                    startActivity(getIntent());
                }
                finish();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The categories and blog tabs climb their trees first. Tab 5 needs two presses within
        // 2000 ms to close, and any other tab goes back to tab 5.
        switch (currentTab) {
            case 4:
                navigateUp();
                break;

            case 2:
                navigateUp();
                break;
            case 5:
                // Example: a press at 10000 ms shows the warning and sets 12000; a press at 11500
                // closes the screen, while one at 12500 shows the warning again.
                if (lastBackPressTime < System.currentTimeMillis()) {
                    Toast.makeText(this, languageHelper.translate(getResources().getString(R.string.alert_exit)), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis() + 2000;
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                selectTab(5);
        }
    }

    /**
     * Reports the blog category opened in the blog tab.
     */
    public interface ProfileSelectListener {
        void onProfileCategorySelected(int catId);
    }

    /**
     * Reports the category opened in the categories tab.
     */
    public interface CategorySelectListener {
        void onCategorySelected(int catId);
    }

    /**
     * onTicketsChanged reloads the tickets page; onFilterChanged also relabels the General item
     * with the current state.
     */
    public interface TabCallback {
        void onTicketsChanged();

        void onFilterChanged();

    }
}
