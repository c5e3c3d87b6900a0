/*
 * Renders SortableItem rows as a title, an icon glyph and a side chevron, coloured from the app
 * settings JSON stored in preferences. The constructor reads the typefaces, parses pref_setting
 * into appSettings (using a built-in JSON when nothing is stored) and creates the translator. Each
 * InfoViewHolder then takes its colours and fonts from these adapter fields when it is created.
 * onBindViewHolder only fills text: the translated title and the slug shown as the icon. Reading
 * direction comes from the pref_direction preference each time a holder is built, defaulting to
 * RTL.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.SortableItem;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    // members
    Context appContext;
    /**
     * These fields belong to each adapter instance. InfoViewHolder reads appSettings, prefManager
     * and the typefaces of the adapter that created it.
     */
    Typeface textTypeface, iconTypeface;
    PrefManager prefManager;//manager for shared preferences
    Translator translator;
    AppSettings appSettings;
    // member variables
    private List<SortableItem> items;
    int layoutResId; //layout resource file for each item;

    // constructor;
    public InfoAdapter(Context context, int layoutResourceId, List<SortableItem> items) {
        this.items = items;
        this.appContext = context;
        textTypeface = PrefManager.getTypeface(appContext);
        // The slug bound into iconText and the chevron glyphs are drawn with this bundled font.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome_full.ttf");
        this.layoutResId = layoutResourceId;
        prefManager = new PrefManager(appContext);
        // When pref_setting has never been stored, this inline JSON supplies the colour values, so
        // appSettings is built from a full settings object even on first run.
        String json = prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        appSettings = new AppSettings(json);
        AdOptions settingsConfig = new AdOptions(
                prefManager.getString("pref_setting",
                        "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // The default language id here is -1 when pref_language is unset.
        translator = new Translator(appContext, prefManager.getInt("pref_language", -1));
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        // The raw title is set first, then read back trimmed and replaced with its translation.
        // Surrounding spaces are dropped before lookup, so " Profile " is looked up as "Profile".
        holder.titleText.setText(items.get(position).getTitle());

        //will change text in regard to has known language or not
        holder.titleText.setText(translator.translate(holder.titleText.getText().toString().trim()));
        // The slug is shown in iconText, which uses the icon typeface, so its characters render as
        // glyphs.
        holder.iconText.setText(items.get(position).getSlug());

    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row view from xml;
        View view = LayoutInflater.from(appContext)
                .inflate(layoutResId, parent, false);

        // get view holder for this view;
        InfoViewHolder viewHolder = new InfoViewHolder(view);


        return viewHolder;

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    // view holder ;
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        //member variables;

        TextView titleText,
                iconLeftText,
                iconText;


        // constructor
        InfoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.cell_txt);
            // Each colour below is "#" plus a hex string from appSettings, with the given default
            // as fallback. Color.parseColor throws IllegalArgumentException on a malformed value,
            // which would fail row creation.
            titleText.setTypeface(textTypeface, Typeface.BOLD);
            titleText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.PBTN_TEXT_KEY, AppSettings.DEFAULT_BLACK_4)));
            iconText = itemView.findViewById(R.id.cell_img);
            iconText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.PBTN_TEXT_KEY, AppSettings.DEFAULT_BLACK_4)));
            iconText.setTypeface(iconTypeface);

            iconLeftText = itemView.findViewById(R.id.cell_img_left);
            iconLeftText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.PBTN_TEXT_KEY, AppSettings.DEFAULT_BLACK_4)));
            iconLeftText.setTypeface(iconTypeface);

            // The row container takes the button background colour, while the texts above use the
            // button text colour.
            itemView.findViewById(R.id.cell_pfile_rlmain).setBackgroundColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.PBTN_BG_KEY, AppSettings.DEFAULT_WHITE_10)));
            // check direction
            RtlHelper tmpRtlHelper = new RtlHelper(appContext);
            // A fresh helper is built per holder and set from pref_direction, defaulting to
            // RtlHelper.RTL, so a changed preference applies to rows created afterwards.
            tmpRtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.RTL));
            if (tmpRtlHelper.isRtl()) {
                // In RTL the chevron points left, toward the end of the reading direction, and in
                // LTR it points right.
                iconLeftText.setText(appContext.getResources().getString(R.string.font_awesome_chevron_left));
                titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                iconLeftText.setText(appContext.getResources().getString(R.string.font_awesome_chevron_right));
                titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

    }
}
