/*
 * Feeds a list of Pack objects to an ArrayAdapter, showing each pack name in a single-price cell
 * layout. The closed view colors its text from a hex value in the stored app settings, while
 * dropdown rows use bold text in the layout's default color. Both views inflate a new row on every
 * call.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Pack;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.List;

public class PriceAdapter extends ArrayAdapter<Pack> {

    Typeface typeface;
    private Context context;
    /**
     * The same list that is handed to super. getCount and getItem read it directly, so changes to
     * it show up on the next redraw.
     */
    List<Pack> items;
    AppSettings settings;

    public PriceAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Pack> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        // init
        PrefManager prefManager = new PrefManager(context);
        typeface = PrefManager.getTypeface(context);
        // Settings are parsed once, from the stored "pref_setting" JSON or, when that is absent,
        // from the inline default JSON.
        settings = new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Pack getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused, so each dropdown row is inflated fresh.
        View view = LayoutInflater.from(context).inflate(R.layout.adp_cell_singleprice, parent, false);
        TextView txt = view.findViewById(R.id.txt);
        txt.setText(items.get(position).getPackName());
        txt.setTypeface(typeface, Typeface.BOLD);
        return view;
    }


    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adp_cell_singleprice, parent, false);
        TextView txt = view.findViewById(R.id.txt);
        txt.setText(items.get(position).getPackName());
        txt.setTypeface(typeface);
        // The setting holds hex digits without '#'. For example, "000000" becomes "#000000". A
        // malformed value makes Color.parseColor throw IllegalArgumentException.
        txt.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.SEND_ADS_FIELDS_TEXT_KEY)));
        return view;
    }
}
