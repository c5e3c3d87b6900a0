/*
 * Shows the categories stored in the local category database as a vertical list or a three-column
 * grid, starting from the children of a given parent id, and lets the user drill down through the
 * tree. onCreateView loads settings and the translator from preferences, setupViews picks the
 * layout from the category theme setting, loadCategories fills an adapter, and setupClicks
 * attaches the tap handler. That order matters: the tap handler and loadCategories rely on
 * recyclerView, isGrid and menuText having been set first. Tapping a category with no children
 * opens the ticket filter screen for it. Otherwise the header and the list switch in place to that
 * category's children, and the listener gets the tapped id.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_FilterTicket;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.CategoryAdapter;
import com.mivanix.tickets.adapters.ImageCategoryAdapter;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.touch.RecyclerTouchListener;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment {
    Context context;
    RecyclerView recyclerView;
    AppSettings settings;
    Typeface typeface,iconTypeface;
    TextView menuText,menuIcon;
    Translator translator;
    View rootView;

    LinearLayoutManager layoutManager;
    /**
     * Holds the rows that the current adapter displays. loadCategories replaces this reference and
     * hands the new list to a fresh adapter, while the tap handler edits the same list in place so
     * that notifyDataSetChanged shows the change.
     */
    List<Category> categories =new ArrayList<>();
    CategoryAdapter categoryAdapter;
    ImageCategoryAdapter imageCategoryAdapter;
    PrefManager prefManager;

    Act_Main.CategorySelectListener listener;
    /**
     * Stays false unless the category theme setting is exactly "2". It decides both the layout
     * manager and which of the two adapter fields is created and later notified.
     */
    Boolean isGrid=false;
    String parentId;

    String selectedParentId;

    /**
     * parentId is pasted unchanged into the "parent = ..." query by loadCategories, so it must be
     * a value the database filter accepts.
     */
    public CategoryFragment(Act_Main.CategorySelectListener listener,String parentId) {
        this.listener=listener;
        this.parentId=parentId;

    }

    public CategoryFragment() {
    }

    private void setupViews(){
        typeface=PrefManager.getTypeface(context);
        iconTypeface =Typeface.createFromAsset(getActivity().getAssets(),"font/fontawesome-webfont.ttf");

        menuText=(TextView)rootView.findViewById(R.id.frg_cats_txt_menu);
        menuText.setTypeface(typeface,Typeface.BOLD);
        menuText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
        menuIcon=(TextView)rootView.findViewById(R.id.frg_cats_img_menu);
        menuIcon.setTypeface(iconTypeface);
        menuIcon.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.frg_cat_lstview_cat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Any theme value other than "1" or "2" matches neither branch, so isGrid keeps its
        // initial false and the list layout is used.
        if (settings.getSettingNonEmpty(AppSettings.CATEGORY_THEME_KEY,"1").equals("1")) {
            isGrid=false;
        }else if (settings.getSettingNonEmpty(AppSettings.CATEGORY_THEME_KEY,"1").equals("2")) {
            isGrid=true;
        }
        if (isGrid) {
            // The grid passes 16 for all four spacing arguments, and the list below passes 0 for
            // the last two.
            recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16,16, 16));
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16,0, 0));
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

    }
    private void setupClicks() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the categories list, which at tap time is whatever level is
                // currently shown.
                selectedParentId=String.valueOf(categories.get(position).getId());
              CategoryDao categoryDao=new CategoryDao(context);
                categoryDao.open();
                // Builds the filter by string concatenation, so a tapped id of 12 queries "parent
                // = 12". The DAO is opened for just this query and closed before the result is
                // used.
                List<Category> catChilds= categoryDao.queryCategories("parent = "+categories.get(position).getId());
                categoryDao.close();

                // A leaf category (no children) ends the drill-down by opening the ticket filter
                // screen with the id passed as a string.
                if (catChilds.size()==0) {
                    startActivity(new Intent(getActivity(), Act_FilterTicket.class)
                            .putExtra(Act_FilterTicket.EXTRA_CAT,String.valueOf(categories.get(position).getId())));
                }else{
                    menuText.setText(translator.translate(categories.get(position).getName()));
                    listener.onCategorySelected(categories.get(position).getId());
                    // Empties the list in place rather than assigning a new one, because the
                    // adapter keeps a reference to this same list object. A new list would leave
                    // the adapter showing the old rows.
                    categories.removeAll(categories);
                    categories.addAll(catChilds);
                    // Only the adapter matching isGrid was created in loadCategories, so the other
                    // field is null here.
                    if (isGrid) { imageCategoryAdapter.notifyDataSetChanged(); } else { categoryAdapter.notifyDataSetChanged();}
                }
            }
        }));
    }

    /**
     * Runs two queries on one open DAO: the children of catId, and the row whose id_cat equals
     * catId, which is used only for the header title. If no such row exists, the header falls back
     * to the default menu string.
     */
    public void loadCategories(String catId){
        CategoryDao categoryDao=new CategoryDao(context);
        categoryDao.open();
        categories= categoryDao.queryCategories("parent = "+catId);
        List<Category> parents= categoryDao.queryCategories("id_cat = "+catId);
        categoryDao.close();

        if (isGrid) {
            imageCategoryAdapter =new ImageCategoryAdapter(context,R.layout.cell_adp_cats_t2,categories);
            recyclerView.setAdapter(imageCategoryAdapter);
        }else{
            categoryAdapter =new CategoryAdapter(context,R.layout.cell_adp_cats,categories);
            recyclerView.setAdapter(categoryAdapter);
        }
        if(parents.size()>0) {
            menuText.setText(translator.translate(parents.get(0).getName()));
        }else{
            menuText.setText(translator.translate(getResources().getString(R.string.frg_cat_txt_menu)));
        }
    }
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.frg_main_cats,container,false);
        context=getActivity();
        prefManager=new PrefManager(context);
        // Settings come from the JSON stored under "pref_setting". Every colour lookup in
        // setupViews reads from this object, so it must exist before setupViews runs.
        settings= new AppSettings(prefManager.getString("pref_setting",""));
        translator=new Translator(context,prefManager.getInt("pref_language",1));
        translator.translateView(rootView);

        setupViews();

        loadCategories(parentId);
        setupClicks();
        return rootView;
    }
}
