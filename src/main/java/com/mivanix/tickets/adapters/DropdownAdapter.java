/*
 * Shows a list of BumpPackage rows, each as a radio button labelled with the package title, price
 * and a unit label, all passed through the Translator. The constructor loads the shared typeface,
 * preferences, direction helper and translator before RecyclerView asks for any holder, because
 * each DropdownViewHolder reads typeface and rtlHelper from the adapter. Selection lives in the
 * public selectedItem field. onBindViewHolder checks the row whose id matches it and unchecks the
 * rest, so the owner sets selectedItem and then calls a notify method to redraw.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.BumpPackage;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.List;

public class DropdownAdapter extends RecyclerView.Adapter<DropdownAdapter.DropdownViewHolder> {
    // members

    public BumpPackage selectedItem=null;
    FragmentActivity activity;
    Typeface typeface;
    PrefManager prefManager; //manager for shared preferences
    Translator translator;
    RtlHelper rtlHelper;
    private List<BumpPackage> items;
    int layoutResId; //layout resource file for each item;

    // constructor;
    public DropdownAdapter(Context context, int layoutResourceId, List<BumpPackage> items) {
        this.items = items;
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        // It is also the context used later to inflate rows.
        this.activity = (FragmentActivity) context;
        typeface = PrefManager.getTypeface(context);
        Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        prefManager = new PrefManager(context);
        AppSettings appSettings = new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.layoutResId = layoutResourceId;
        rtlHelper = new RtlHelper(context);
        // The language id comes from the pref_language preference and falls back to 1 when none is
        // stored.
        translator = new Translator(context,
                prefManager.getInt("pref_language", 1));
    }

    @Override
    public void onBindViewHolder(DropdownViewHolder holder, int position) {
        // Builds "title (price unit)" with each part translated. For example, a package titled A
        // with price 500 becomes "A (500 X)", where X is the translated unit label.
        holder.radioButton.setText(String.format("%s (%s %s)",
                translator.translate(items.get(position).getTitle()),
                translator.translate(items.get(position).getPrice()),
                        translator.translate("\u062a\u0648\u0645\u0627\u0646")));
        // Rows are matched by id rather than by object, so a selectedItem taken from another copy
        // of the list still checks the right row. Every other row is unchecked explicitly because
        // holders are reused.
        if(selectedItem != null && selectedItem.getId() == items.get(position).getId()){
            holder.radioButton.setChecked(true);
        }else {
            holder.radioButton.setChecked(false);
        }

    }


    @Override
    public DropdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row view from xml;
        View view = LayoutInflater.from(activity)
                .inflate(layoutResId, parent, false);

        // get view holder for this view;
        DropdownViewHolder viewHolder = new DropdownViewHolder(view);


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
    public class DropdownViewHolder extends RecyclerView.ViewHolder {
        //member variables;
        RadioButton radioButton;


        // constructor
        DropdownViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.cell_dropdown_rd);
            radioButton.setTypeface(typeface);
            // Sets both text direction and layout direction, so in RTL the radio control and its
            // label are mirrored together.
            if (rtlHelper.isRtl()) {
                radioButton.setTextDirection(View.TEXT_DIRECTION_RTL);
                radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                radioButton.setTextDirection(View.TEXT_DIRECTION_LTR);
                radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

        }

    }
}
