/*
 * Binds category rows in a RecyclerView, using a layout chosen by the caller. The constructor
 * reads fonts, the color settings and the language once from preferences. Each new holder applies
 * those colors, fonts and the text direction. Each bind sets the translated name, loads the icon
 * with Picasso, and shows the chevron only when the category database has children for that row.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.preferences.PrefManager;

import com.valreria.multilan.Translator;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so later changes show after the usual
     * notify calls.
     */
    private List<Category> items;
    /**
     * These fields belong to each adapter instance. The view holders read them from the adapter
     * that created them.
     */
    Context context;

    int layoutRes;


    Typeface typeface;
    Typeface iconTypeface;


    PrefManager settingsStore;
    Translator languageHelper;
    AppSettings appSettings;


    public CategoryAdapter(Context context, int resource, List<Category> items) {
        this.items = items;
        this.context = context;

        // Both fonts are loaded once here rather than per row.
        this.typeface = PrefManager.getTypeface(context);
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");

        this.layoutRes = resource;

        this.settingsStore = new PrefManager(context);
        // The JSON text under "pref_setting" holds the color settings; the literal is the fallback
        // used when nothing is stored.
        this.appSettings = new AppSettings(settingsStore.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        AdOptions adOptions = new AdOptions(settingsStore.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // -1 is passed when no language has been stored.
        this.languageHelper = new Translator(context, settingsStore.getInt("pref_language", -1));
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {

        holder.title.setText(items.get(position).getName());
        // The name is read back from the view, trimmed and translated, so " Cars " is looked up as
        // "Cars". A null name shows as empty text and is translated as "".
        holder.title.setText(this.languageHelper.translate(holder.title.getText().toString().trim()));

        // Each bind runs one database query through hasSubcategories to decide whether the chevron
        // shows.
        if (hasSubcategories(items.get(position).getId())) {
            holder.iconText.setVisibility(View.VISIBLE);
        } else {
            holder.iconText.setVisibility(View.GONE);
        }

        // A recycled holder may have been hidden by an earlier failed load and may still hold the
        // previous picture, so both are reset before the new load.
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        // Only exceptions thrown while the request is set up are caught; the download finishes
        // later, outside this try.
        try {
            Picasso.with(context).load(items.get(position).getIcon()).into(holder.image);
        } catch (Exception ex) {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView iconText;
        ImageView image;
        LinearLayout border;

        /**
         * Runs once per holder, so the colors, fonts and direction set here stay with the view
         * through all its binds.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);

            title =  itemView.findViewById(R.id.cell_cats_txt);
            title.setTypeface(typeface);
            // The same category text color tints the title, the chevron and the border. The stored
            // value is hex without '#', so "ffffff" becomes "#ffffff". A value parseColor cannot
            // read throws IllegalArgumentException.
            title.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY, AppSettings.DEFAULT_BLACK_3)));

            iconText =  itemView.findViewById(R.id.cell_cats_img);
            iconText.setTypeface(iconTypeface);
            iconText.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY, AppSettings.DEFAULT_BLACK_3)));

            image =  itemView.findViewById(R.id.cell_cats_imgcat);

            border =  itemView.findViewById(R.id.cell_cats_border);
            border.setBackgroundColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY, AppSettings.DEFAULT_BLACK_3)));

            RtlHelper helper = new RtlHelper(context);
            helper.setDirection(settingsStore.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
            // In right-to-left mode the chevron points left and the title is forced right-to-left;
            // otherwise the reverse applies.
            if (helper.isRtl()) {
                iconText.setText(context.getResources().getString(R.string.font_awesome_chevron_left));
                title.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                iconText.setText(context.getResources().getString(R.string.font_awesome_chevron_right));
                title.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
    }


    /**
     * The DAO is opened and closed around a single query with the clause "parent = id", so id 7
     * asks for rows whose parent is 7. Any returned row makes the result true.
     */
    public boolean hasSubcategories(int id) {
        boolean hasSubs = false;
        CategoryDao dao = new CategoryDao(this.context);
        dao.open();
        List<Category> subCats = dao.queryCategories("parent = " + id);
        dao.close();
        if (subCats.size() > 0) {
            hasSubs = true;
        }
        return hasSubs;
    }

}
