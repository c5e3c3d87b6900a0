/*
 * Shows a tappable list of blog categories read from the local BlogRepository, starting at the
 * children of parentId, and lets the user walk down the category tree. onCreateView loads settings
 * and translation, builds the list views, attaches the click handler and then loads the first
 * level. That load replaces the initial, empty post adapter with a category adapter. Tapping a
 * category that has sub-categories swaps the shown list for those children in place and reports
 * the category id to the listener. Tapping a category with no children opens ActFilter for it
 * instead.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.adapter.CategoryAdapter2;
import com.mivanix.tickets.blog.adapter.PostAdapter;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Category;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryFragment2 extends Fragment {
    Context context;
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private PostAdapter adapter;
    private List<Post> posts = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    TextView alarmText;
    Typeface font;
    PrefManager prefStore;

    Translator translator;

    private CategoryAdapter2 catAdapter;
    private List<Category> categories = new ArrayList<>();


    Act_Main.ProfileSelectListener listener;
    String parentId;

    /**
     * listener receives the id of each category the user descends into, and parentId selects the
     * first level shown.
     */
    public CategoryFragment2(Act_Main.ProfileSelectListener listener, String parentId) {
        this.listener = listener;
        this.parentId = parentId;

    }

    /**
     * This constructor leaves listener and parentId null.
     */
    public CategoryFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_main_blog, container, false);
        context = getActivity();
        prefStore = new PrefManager(context);
        String JSON_Str = prefStore.getString("pref_setting", "{\"app_setting\":{\n" +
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
                "\"str_tell_fields\":" + "\"" + "" + "\"" + "\n" +
                "}}");
        AppSettings appSetting = new AppSettings(JSON_Str);
        // The language id comes from the pref_language preference, defaulting to 1, and
        // translateView applies it to the whole inflated layout.
        translator = new Translator(context, prefStore.getInt("pref_language", 1));
        translator.translateView(rootView);
        // setupViews must run before setupClicks and loadCategories, because both use the
        // recyclerView it looks up.
        setupViews();
        setupClicks();
        loadCategories(parentId);
        return rootView;
    }

    private void setupViews() {

        font = PrefManager.getTypeface(context);
        recyclerView = rootView.findViewById(R.id.frg_tickets_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // This post adapter is set only briefly: loadCategories puts a category adapter on the
        // same RecyclerView right after setup.
        adapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        alarmText = rootView.findViewById(R.id.frg_blog_txtalarm);
        alarmText.setTypeface(font);
        translator.translateView(alarmText);
        swipeRefresh = rootView.findViewById(R.id.frg_blog_sw);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark);
        // The pull gesture is off, so the list changes only through loadCategories and item
        // clicks.
        swipeRefresh.setEnabled(false);
    }

    /**
     * Empties the list and refills it with the categories matching the filter string built from
     * parentId. For example, a parentId of "7" gives "parent=7". It then installs a new
     * CategoryAdapter2 over the refilled list. The repository is opened and closed around this
     * single query.
     */
    public void loadCategories(String parentId) {
        // removeAll with the list itself empties it but keeps the same list object, which the
        // click handler refills later.
        categories.removeAll(categories);
        BlogRepository postRepository = new BlogRepository(context);
        postRepository.open();
        categories.addAll(postRepository.getCategories("parent=" + parentId));
        postRepository.close();

        catAdapter = new CategoryAdapter2(context, R.layout.cell_adp_cats, categories);
        recyclerView.setAdapter(catAdapter);
    }

    private void setupClicks() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Each click opens its own repository connection to look up the clicked category's
                // children before choosing what to do.
                BlogRepository postRepository = new BlogRepository(context);
                postRepository.open();
                // This local id shadows the parentId field, which keeps its original value as the
                // user descends.
                int parentId = categories.get(position).getId();
                List<Category> listItem = postRepository.getCategories("parent=" + parentId);
                postRepository.close();

                // a category without children opens its filtered list, otherwise descend into it
                if (listItem.size() == 0) {
                    Intent intent = new Intent(context, ActFilter.class);
                    // The category id is sent as a String extra under ActFilter.EXTRA_CATEGORY_ID.
                    intent.putExtra(ActFilter.EXTRA_CATEGORY_ID, String.valueOf(categories.get(position).getId()));
                    startActivity(intent);
                } else {
                    // Refills the categories list that loadCategories handed to catAdapter, so
                    // notifyDataSetChanged redraws the children without a new adapter. Positions
                    // from later clicks then index into this new level.
                    categories.removeAll(categories);
                    categories.addAll(listItem);
                    catAdapter.notifyDataSetChanged();
                    // The listener is told only after the list has switched, and receives the
                    // numeric id of the category just opened.
                    listener.onProfileCategorySelected(parentId);
                }
            }
        }));
    }
}
