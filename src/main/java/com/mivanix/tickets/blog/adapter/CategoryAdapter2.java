/*
 * Binds a list of Category rows to RecyclerView cells. Each cell shows the translated name, plus a
 * chevron icon only when the local blog database holds subcategories for that row. The constructor
 * loads shared styling state into static fields: typefaces, app settings parsed from the
 * "pref_setting" preference, and a translator for the stored language. CategoryViewHolder reads
 * those fields when each cell is inflated, so an adapter must be constructed before any holder is
 * created. The stored direction preference picks which chevron glyph is used and the title's text
 * direction.
 */
package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Category;
import com.mivanix.tickets.preferences.PrefManager;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.valreria.multilan.Translator;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {
    private List<Category> categories;
    /**
     * These fields are static, so every instance of this adapter shares and overwrites them; the
     * last constructed adapter's context, fonts and settings apply to all holders.
     */
    static Context appContext;
    static Typeface textTypeface,iconTypeface;
    int layoutId;
    static PrefManager prefs;
    static Translator translator;
    static AppSettings settings;
    public CategoryAdapter2(Context context,int layout, List<Category> cats) {
        this.categories = cats;
        appContext = context;
        textTypeface = PrefManager.getTypeface(appContext);
        iconTypeface = Typeface.createFromAsset(appContext.getAssets(), "font/fontawesome-webfont.ttf");
        layoutId=layout;
        prefs= new PrefManager(context);
        // When "pref_setting" is missing, the inline JSON default supplies the settings, so
        // AppSettings always receives input to parse.
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        AdOptions adOptions = new AdOptions(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // -1 is passed when no "pref_language" is stored; what that means is decided inside
        // Translator.
        translator =new Translator(context,prefs.getInt("pref_language",-1));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.titleView.setText(categories.get(position).getName());
        // The name set on the line above is read back, trimmed and replaced by its translation, so
        // surrounding whitespace in stored names never reaches the translator.
        holder.titleView.setText(translator.translate(holder.titleView.getText().toString().trim()));
        // The chevron shows only when at least one category lists this id as its parent; GONE
        // removes its space so the title can use the full width.
        if (hasChildren(categories.get(position).getId())) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The category image view is hidden on every bind, regardless of the row.
        holder.imageView.setVisibility(View.GONE);
    }
    /**
     * Opens a fresh BlogRepository, loads every category whose parent equals id, closes it and
     * tests the list size; onBindViewHolder calls this once per bind. Example: id 7 with rows
     * parent=7 for ids 12 and 15 returns true.
     */
    public boolean hasChildren(int id) {
        BlogRepository repository = new BlogRepository(appContext);
        repository.open();
        List<Category> col = repository.getCategories("parent=" + id);
        repository.close();
        return col.size()>0;
    }
    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout id given to the constructor; attachToRoot is false because the
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(appContext).inflate(layoutId,parent,false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Styles each cell once, at creation rather than per bind: fonts, one settings color for text,
     * icon and border, and text direction.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,iconView;
        ImageView imageView ;
        LinearLayout borderView;
        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.cell_cats_txt);
            titleView.setTypeface(textTypeface);
            // The settings value is a hex string without '#', so the prefix is added before
            // parsing; the same key colors the title, the icon and the border.
            titleView.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            iconView = itemView.findViewById(R.id.cell_cats_img);
            iconView.setTypeface(iconTypeface);
            iconView.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            imageView = itemView.findViewById(R.id.cell_cats_imgcat);
            borderView = itemView.findViewById(R.id.cell_cats_border);
            borderView.setBackgroundColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            RtlHelper helper=new RtlHelper(appContext);
            // Direction comes from "pref_direction", falling back to RtlHelper.DEFAULT_DIRECTION
            // when unset.
            helper.setDirection(prefs.getString("pref_direction",RtlHelper.DEFAULT_DIRECTION));
            // Right-to-left mode gets the left chevron and forced right-to-left title text;
            // otherwise the right chevron and left-to-right text are used. The glyph is set only
            // here, never in onBindViewHolder.
            if(helper.isRtl()){
                iconView.setText(appContext.getResources().getString(R.string.font_awesome_chevron_left));
                titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            }else{
                iconView.setText(appContext.getResources().getString(R.string.font_awesome_chevron_right));
                titleView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
    }
}
