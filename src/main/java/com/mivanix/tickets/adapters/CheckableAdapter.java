/*
 * Shows a list of string choices in a RecyclerView where each row holds both a checkbox and a
 * radio button, and the type string ("checkbox" or "radio") decides which one is made visible. The
 * constructor gathers the typeface, translator and RTL helper, and the holders created later read
 * these adapter fields to style their controls. Binding shows the translated label but keeps the
 * raw value as the row tag. Checked state comes from comparing raw values against the public
 * selectedItems list. Nothing here adds to that list, so outside code fills it, and rows show a
 * change only after they are rebound.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of choices shown as checkboxes or radio buttons, depending on type;
 * selections are compared by string equality against selectedItems.
 */
public class CheckableAdapter extends RecyclerView.Adapter<CheckableAdapter.CheckableViewHolder> {
    /**
     * Raw, untranslated choice strings. Positions index this list directly and getItemCount
     * returns its size, so it must not be null.
     */
    private List<String> values;
    /**
     * Starts empty and is public. Entries are compared to values with equals, so they must be the
     * raw strings, not the translated labels.
     */
    public List<String> selectedItems=new ArrayList<>();
    Typeface typeface;
    FragmentActivity activity;
    PrefManager prefManager;
    RtlHelper rtlHelper;
    int layoutRes;
    /**
     * Read on every bind. A value other than "checkbox" or "radio" matches no case, so neither
     * control is shown or checked.
     */
    public String type;
    Translator translator;

    /**
     * The context is cast to FragmentActivity, so any other Context throws ClassCastException
     * here. The activity is later used to inflate rows.
     */
    public CheckableAdapter(Context context, @LayoutRes int layoutRes, List<String> values, String type) {
        this.values = values;
        this.activity = (FragmentActivity) context;
        //init
        this.typeface = PrefManager.getTypeface(context);
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.prefManager = new PrefManager(context);
        AppSettings settings = new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        this.layoutRes = layoutRes;
        this.type = type;

        rtlHelper=new RtlHelper(context);

        // The stored language preference defaults to 1 when unset, while the other adapters in
        // this package default to -1.
        translator = new Translator(context, prefManager.getInt("pref_language", 1));
    }

    @Override
    public void onBindViewHolder(CheckableViewHolder holder, int position) {
        // The tag holds the raw, untranslated value, so click handlers can match it against
        // selectedItems.
        holder.container.setTag(values.get(position));
        // Both controls get the same translated label, so switching type needs no text change.
        holder.checkBox.setText(translator.translate(values.get(position)));
        holder.radioButton.setText(translator.translate(values.get(position)));
        // A null type makes this switch throw NullPointerException.
        switch (type) {
            case "checkbox": {
                // Visibility is only ever set to VISIBLE, so the other control keeps whatever
                // visibility the inflated layout gave it.
                holder.checkBox.setVisibility(View.VISIBLE);
                // Both branches set the state explicitly, so a recycled row is reset. Example:
                // values ["A","B"] and selectedItems ["B"] leave position 0 unchecked and position
                // 1 checked.
                if (isSelected(values.get(position)))
                {
                    holder.checkBox.setChecked(true);
                }
                else {
                    holder.checkBox.setChecked(false);
                }
                break;
            }
            case "radio": {
                holder.radioButton.setVisibility(View.VISIBLE);

                // Each entry overwrites the previous result, so only the last entry in
                // selectedItems decides the state; with an empty list, a recycled holder keeps
                // its old check.
                for(int j=0;j<selectedItems.size();j++)
                {
                    if(selectedItems.get(j).equals(values.get(position)))
                        holder.radioButton.setChecked(true);
                    else
                        holder.radioButton.setChecked(false);
                }



                break;
            }
        }
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // The row is inflated with the parent for layout params but not attached (false), because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(activity).inflate(layoutRes, viewGroup, false);
        return new CheckableViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * This is an inner, non-static class, so each holder reads the typeface and rtlHelper of the
     * adapter that created it.
     */
    public class CheckableViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        RadioButton radioButton;
        RelativeLayout container;

        CheckableViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cell_dropdown_ch);
            checkBox.setTypeface(typeface);

            radioButton = view.findViewById(R.id.cell_dropdown_rd);
            radioButton.setTypeface(typeface);

            //rtl
            if (rtlHelper.isRtl()) {
                checkBox.setTextDirection(View.TEXT_DIRECTION_RTL);
                radioButton.setTextDirection(View.TEXT_DIRECTION_RTL);

                checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            } else {
                checkBox.setTextDirection(View.TEXT_DIRECTION_LTR);
                radioButton.setTextDirection(View.TEXT_DIRECTION_LTR);

                checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            }


            // The row root whose tag onBindViewHolder sets to the raw value.
            container=view.findViewById(R.id.cell_dropdown_rl);
        }
    }

    /**
     * Linear search by equals; a null entry in selectedItems throws NullPointerException.
     */
    public Boolean isSelected(String val){
        for(String st:selectedItems){
            if(st.equals(val))
                return true;
        }
        return false;
    }
}
