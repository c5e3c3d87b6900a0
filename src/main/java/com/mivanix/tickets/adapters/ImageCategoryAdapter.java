/*
 * Binds categories as picture tiles in a RecyclerView; each row shows a bold translated name and
 * the category icon loaded with Picasso. Settings, font and language are read from preferences
 * once in the constructor. Each new holder applies the text and background colors once, and binds
 * change only the name and the image.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.preferences.PrefManager;

import com.valreria.multilan.Translator;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.ImageViewHolder> {

    /**
     * Kept by reference, so the caller's edits appear after notify calls.
     */
    private List<Category> items;
    Context context;

    int layoutRes;


    Typeface typeface;


    PrefManager settingsStore;
    Translator languageHelper;
    AppSettings appSettings;


    public ImageCategoryAdapter(Context context, int resource, List<Category> items) {
        this.items = items;
        this.context = context;

        this.typeface = PrefManager.getTypeface(context);
        Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");

        this.layoutRes = resource;

        this.settingsStore = new PrefManager(context);
        // "pref_setting" supplies the stored color settings as JSON, and the literal is used when
        // none is stored.
        this.appSettings = new AppSettings(settingsStore.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        AdOptions adOptions = new AdOptions(settingsStore.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // -1 is passed when no language has been stored.
        this.languageHelper = new Translator(context, settingsStore.getInt("pref_language", -1));
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        ImageViewHolder holder = new ImageViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        holder.title.setText(items.get(position).getName());
        // The name is trimmed after setText and then translated, so " Sale " is looked up as
        // "Sale".
        holder.title.setText(this.languageHelper.translate(holder.title.getText().toString().trim()));

        // Visibility and the old bitmap are reset because a recycled holder may carry both from an
        // earlier row.
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        // If Picasso throws while building the request, the tile's image is hidden. Failures
        // during the later download are not caught here.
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


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;


        /**
         * Runs once per holder, so colors are parsed once per view, not once per bind.
         */
        ImageViewHolder(View itemView) {
            super(itemView);

            title =  itemView.findViewById(R.id.cell_cats_txt);
            // Bold is applied on top of the preferred typeface.
            title.setTypeface(typeface, Typeface.BOLD);
            title.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY, AppSettings.DEFAULT_BLACK_3)));

            // The layout must contain cell_adp_t2_rlmain as well as cell_cats_txt and
            // cell_cats_imgcat, or these lookups return null and the calls on them throw. The
            // background comes from the category background setting, falling back to
            // DEFAULT_WHITE, with '#' added before parsing.
            itemView.findViewById(R.id.cell_adp_t2_rlmain).setBackgroundColor(Color.parseColor("#" +
                    appSettings.getSettingOrDefault(AppSettings.ADS_CAT_BG_KEY, AppSettings.DEFAULT_WHITE)));

            image = itemView.findViewById(R.id.cell_cats_imgcat);



            RtlHelper helper = new RtlHelper(context);
            helper.setDirection(settingsStore.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));

        }
    }


}
