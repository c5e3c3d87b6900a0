/*
 * Shows one category's posts fetched page by page from the server, filtered by a JSON object of
 * meta values that is sent with each request. onCreate reads the category id from the intent,
 * builds the views, and looks the category up in the local database for the title and blog link.
 * It then creates the adapter and first filter in initData and starts the first page before
 * listeners are attached. Pull-to-refresh, a filter chosen in Act_Select_Filter (request code 1)
 * and scrolling to the end all go through loadTickets. Those calls share tickets, page, isLoading,
 * lastPageCount and requestGeneration, and a generation counter makes callbacks from superseded
 * requests do nothing.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.TicketAdapter3;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.CustomField;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.network.ApiRequests;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.network.PostFetcher;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_FilterTicket extends AppCompatActivity {

    /**
     * Intent extra key for a ready-made filter JSON; when present it replaces the preference-based
     * default filter.
     */
    public static String EXTRA_JSON_META = "ext_jsonmeta" ;
    /**
     * Intent extra key for the category id; onCreate reads it unconditionally, so callers must
     * supply it.
     */
    public static String EXTRA_CAT = "ext_cat" ;
    Context context;
    PrefManager prefs;
    AppSettings appSetting;
    CardView cardFilter ;

    TicketAdapter3 adapter;

    SwipeRefreshLayout swipeRefresh ;
    LinearLayoutManager layoutManager ;
    RecyclerView recyclerView ;
    /**
     * Guards against starting a second page request while one is pending. Being static, its value
     * is shared by every instance of this activity.
     */
    private static boolean isLoading =
            true;
    TextView txtBack ;
    TextView txtBlog ;
    TextView txtFilter ;
    TextView txtTitle ;
    TextView txtAlarm ;
    private int itemCount;
    /**
     * Bumped each time the list is cleared for a new load; responses from requests started before
     * it are ignored.
     */
    private int requestGeneration = 0;
    TextView imgBlog ;
    TextView imgBack ;
    LinearLayout layoutBack ;
    LinearLayout layoutBlog ;
    Typeface typeface ;
    Typeface iconTypeface ;
    Translator languageHelper ;
    Typeface filterIconTypeface ;

    Category category = null ;

    String catId ="" ;

    List<Post> tickets = new ArrayList<>() ;

    /**
     * The next page to request. It starts at 1, goes up only after a response parses, and is reset
     * to 1 on refresh or a new filter.
     */
    public int page = 1;
    private static int pageSize = 50;
    /**
     * Size of the most recent page. Starting it equal to pageSize lets the end-of-list check pass
     * before any response arrives; a shorter page, say 37 items, makes pageSize - lastPageCount
     * equal 13, which stops further paging.
     */
    private static int lastPageCount = 50;

    /**
     * filterJson is the selection handed to Act_Select_Filter, while metaJson is what loadTickets
     * sends; both are often the very same object.
     */
    JSONObject filterJson = new JSONObject() ;
    JSONObject metaJson = new JSONObject() ;


    private void initViews(){

        typeface = PrefManager.getTypeface(context);

        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        // A second icon font used only for the blog glyph.
        filterIconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome_full.ttf");

        swipeRefresh = findViewById(R.id.filter_ticket_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);

        txtTitle = (TextView) findViewById(R.id.bar_title);
        txtBack = (TextView) findViewById(R.id.bar_txt_back);
        txtBlog = (TextView) findViewById(R.id.bar_txt_blog);
        imgBack = (TextView) findViewById(R.id.bar_img_back);
        imgBlog = (TextView) findViewById(R.id.bar_img_blog);
        //set personal typefaces

        txtTitle.setTypeface(typeface);
        txtBack.setTypeface(typeface);
        txtBlog.setTypeface(typeface);

        imgBack.setTypeface(iconTypeface);

        imgBlog.setTypeface(filterIconTypeface);
        imgBack.setText(getResources().getString(R.string.font_awesome_back));
        imgBlog.setText(getResources().getString(R.string.font_awesome_blog));

        //for right to left
        if(new RtlHelper(this).isRtl()){
            imgBack.setText(getResources().getString(R.string.font_awesome_back));
        }else{
            imgBack.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        layoutBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        layoutBlog = (LinearLayout) findViewById(R.id.bar_ln_blog);

        recyclerView = findViewById(R.id.filter_ticket_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16,16,16,16 ));

        layoutManager = new LinearLayoutManager(context , LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        txtAlarm = (TextView)findViewById(R.id.filter_ticket_txtalarm);
        txtAlarm.setTypeface(typeface);

        RelativeLayout coorLayout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        coorLayout.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.MAIN_BG_KEY)));

        cardFilter = findViewById(R.id.filter_ticket_card_filter);

        txtFilter = findViewById(R.id.filter_ticket_txt_filter);
        txtFilter.setTypeface(typeface);

        // Builds the filter icon tinted with the action-bar text colour and places it at the right
        // of the filter label.
        IconBuilder iconBuilder = IconBuilder.create(this);
        iconBuilder.setColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY));
        iconBuilder.setIcon(R.drawable.ic_filter);
        iconBuilder.build();

        Drawable drawable = iconBuilder.getDrawable();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), h );

        txtFilter.setCompoundDrawablesWithIntrinsicBounds(null , null,drawable, null);

        txtFilter.setTextColor(Color.BLACK);
        //get category by id
        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        // The id is quoted with sqlEscapeString. A null id becomes "id_cat = NULL", which SQL
        // never treats as true, so no category is found.
        List<Category> categories = categoryDao.queryCategories("id_cat = "
                + (catId == null ? "NULL" : DatabaseUtils.sqlEscapeString(catId)));
        categoryDao.close();
        // With no match the title keeps its layout text, the blog link stays visible, and its
        // click handler does nothing because category is null.
        if(categories.size() > 0 ){
            category = categories.get(0);
            // Hides the blog link when the category has no related post category.
            if (category.getRelatedPostCat().equals("")) {
                layoutBlog.setVisibility(View.GONE);
            }
            txtTitle.setText(categories.get(0).name);
        }

    }

    private void loadTickets(){
        // Captures the generation at request time; both callbacks compare it with the current
        // value and drop the response if a refresh or new filter came in since.
        final int generation = requestGeneration;
        swipeRefresh.setRefreshing(true);
        // The alarm is hidden while loading and shown again only if the list is still empty after
        // a successful response.
        txtAlarm.setVisibility(View.GONE);

        PostFetcher fetcher = new PostFetcher(
                context,
                ApiRequests.newAdsUrl(),
                ApiRequests.sortedAdsPageParams(page,pageSize,metaJson, "")
                , false
        );
        fetcher.listener = new PostFetcher.PostCallback() {
            @Override
            public void onSuccess(String response, int responseCode) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                try {
                    List<Post> list = JsonParser.parsePostList(response);

                    // Recorded before appending so the scroll listener can tell whether this page
                    // was full.
                    lastPageCount = list.size();
                    tickets.addAll(list);
                    isLoading = false;
                    // The page advances only after a successful parse. A parse failure leaves it
                    // unchanged, so the next attempt asks for the same page again.
                    page++;
                    adapter.notifyDataSetChanged();

                    if (tickets.size() == 0){
                        txtAlarm.setVisibility(View.VISIBLE);
                    }else {
                        txtAlarm.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    Toast.makeText(context
                            , languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n" + languageHelper.translate(getResources().getString(R.string.ErrorServer))
                            , Toast.LENGTH_SHORT).show();

                }
            }
            @Override
            public void onError(Exception e, int responseCode) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // Network failures clear isLoading as well, so a later scroll or refresh can try
                // again.
                isLoading = false;

                Toast.makeText(context
                        , languageHelper.translate(getResources().getString(R.string.internet_error)) + "\n" + languageHelper.translate(getResources().getString(R.string.ErrorConnection))
                        , Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onSuccess(String response, int responseCode, LoadingDialog loadingDialog) {}
            @Override
            public void onError(Exception e, int responseCode, LoadingDialog loadingDialog) {}
        };
        fetcher.start();

    }

    private void setListeners(){

        layoutBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the category lookup in initViews found no row.
                if (category != null) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(category.getRelatedPostCat()));
                    startActivity(intent);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Bumping the generation first makes a still-pending response from before the
                // refresh get dropped instead of appended to the cleared list.
                requestGeneration++;
                // Empties the same list object in place instead of replacing it, so the list given
                // to the adapter in initData stays the one being filled.
                tickets.removeAll(tickets);
                // isLoading is forced false and then tested, so a refresh always starts a load
                // even while an earlier page request is pending.
                isLoading = false;
                page = 1 ;
                adapter.notifyDataSetChanged();

                if (isLoading == false) {
                    isLoading = true;
                    loadTickets();
                }

            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cardFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filter picker with the category id and the current selection; its
                // result comes back in onActivityResult with request code 1.
                startActivityForResult(new Intent(
                        context,
                        Act_Select_Filter.class
                        )
                                .putExtra("ext_catid", catId)
                                .putExtra("ext_f_selected", filterJson.toString())
                           , 1);

            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                new RecyclerTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions from the touch listener index straight into tickets, which
                        // holds the same items in the same order that loadTickets appended.
                        startActivity(new Intent(context, Act_ShowTickets.class)
                                .putExtra("ext_json_tickets",tickets.get(position).getJson()));
                    }
                }));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops at the last item, the last page
                // was full and nothing is loading. With 50 items the last position is 49, and 49
                // >= 50 - 1 triggers page 2. With an empty list findLastVisibleItemPosition
                // returns -1, which also passes -1 >= -1.
                itemCount = adapter.getItemCount();
                // The last visible position is compared against the adapter count minus one.
                int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (visibleItemCount >= itemCount - 1) {
                        if(pageSize - lastPageCount == 0){
                            if (isLoading == false) {
                                isLoading = true;
                                loadTickets();
                            }
                        }
                    }
                }
            }
        });


    }

    private void initData(){

        // The adapter must exist before the first loadTickets call, because its callbacks call
        // notifyDataSetChanged on it.
        tickets = new ArrayList<>();
        adapter = new TicketAdapter3(context,R.layout.cell_adp_ticket,tickets );
        recyclerView.setAdapter(adapter);

        metaJson = new JSONObject();
        if(getIntent().hasExtra(EXTRA_JSON_META)){
            try {
                metaJson = new JSONObject(getIntent().getExtras().getString(EXTRA_JSON_META));
                // filterJson and metaJson refer to one object here, so the label is built from the
                // incoming filter without a field-definition list. This branch does not add the
                // category key.
                filterJson = metaJson;
                txtFilter.setText(buildFilterLabel(metaJson,""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // Default filter: one entry whose name comes from app settings and whose value is
                // the stored selection, "-1" when none is saved, plus the category id. This gives
                // an object like {name: value, "category": catId}.
                String metaName = appSetting.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY,"") ;
                String metaValue = prefs.getString("pref_filter_selected","-1") ;
                this.metaJson.put(metaName,metaValue);
                this.metaJson.put("category", this.catId);

                filterJson = metaJson;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Marks a load as pending before the first request, so scrolling cannot start another one
        // until the response arrives.
        isLoading = true;
        loadTickets();
    }

    private void applyColors(){
        RelativeLayout layoutBar = (RelativeLayout) findViewById(R.id.bar);
        layoutBar.setBackgroundColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));

        txtTitle.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtBack.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgBack.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        txtBlog.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));
        imgBlog.setTextColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_TEXT_KEY)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // The result carries the chosen filter under "meta_filter" and the full
                        // field definitions under "ext_result_field", which supply the labels.
                        filterJson = new JSONObject(data.getExtras().getString("meta_filter"));
                        String jsonAllField = data.getExtras().getString("ext_result_field");
                        String label = buildFilterLabel(filterJson, jsonAllField) ;

                        txtFilter.setText(label);

                        // metaJson now aliases filterJson, so adding "category" also puts it into
                        // the selection later sent back to Act_Select_Filter.
                        metaJson = filterJson;
                        try {
                            metaJson.put("category", catId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same reset as a refresh: stale responses are dropped, the list is
                        // emptied in place, and loading restarts from page 1 with the new filter.
                        // isLoading is left as it was.
                        requestGeneration++;
                        tickets.removeAll(tickets);
                        adapter.notifyDataSetChanged();
                        page = 1;
                        loadTickets();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        //init preferences
        prefs = new PrefManager(context);
        //init app setting
        appSetting = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        languageHelper = new Translator(context, prefs.getInt("pref_language",-1));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Act_FilterTicket.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSetting.getSetting(AppSettings.ACT_BG_KEY)));
        }

        setContentView(R.layout.act_filterticket);

        // getExtras returns null for an intent with no extras, so starting this screen without
        // EXTRA_CAT fails here. The id must be read before initViews and initData, which both use
        // it.
        catId = getIntent().getExtras().getString(EXTRA_CAT);

        initViews();

        // initData runs before setListeners so that the adapter the listeners use already exists.
        initData();

        setListeners();

        applyColors();

        languageHelper.translateView(getWindow().getDecorView().getRootView());

    }
    /**
     * Builds the filter caption from the labels of the fields whose names appear as keys in the
     * filter. The field list is parsed again for every key, and keys without a matching field,
     * such as "category", add nothing. For keys {"color","category"} and a field color labelled
     * "Color", the label becomes "Color," and then filter_base followed by " Color". With no
     * matches the plain filter string is returned.
     */
    public String buildFilterLabel(JSONObject json,String jsonAllField ){
        String label = "" ;

        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()){
            String fieldName = iterator.next();
            for(CustomField customField: CustomField.parseFields(jsonAllField)){
               if(customField.getName().equals(fieldName)){
                   label += customField.getLabel()+  "," ;
               }
            }
        }

        // Drops the trailing comma left by the last appended label.
        if(label.length() > 0){

            return String.format("%s %s"
                    , getResources().getString(R.string.filter_base)
                    ,label.substring(0,label.length() -1 ));
        }else {
            return getResources().getString(R.string.filter);
        }
    }
}
