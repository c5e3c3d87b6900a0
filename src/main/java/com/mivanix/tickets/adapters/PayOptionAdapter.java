/*
 * Shows payment options as a single-choice list of radio buttons, each labelled with its option's
 * translated key. The selection is kept in selectedValue as a trimmed value string and starts as
 * the first option's value. Clicking a row stores that row's value and rebinds every row, so only
 * rows whose value matches stay checked. Font and text direction are fixed per holder at creation.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.KeyValuePair;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;
import com.rey.material.widget.RadioButton;

import java.util.List;

public class PayOptionAdapter extends RecyclerView.Adapter<PayOptionAdapter.PayOptionViewHolder> {

    private List<KeyValuePair> payOptions;
    Context context;
    int layoutRes;
    RtlHelper rtlHelper;
    Translator translator;
    Typeface iconFont;
    PrefManager prefs;

    /**
     * Public so the caller can read the chosen option; it stays null when the list is empty at
     * construction.
     */
    public String selectedValue;

    public PayOptionAdapter(Context context, int layoutRes, List<KeyValuePair> payOptions) {
        this.payOptions = payOptions;
        this.context = context;
        rtlHelper = new RtlHelper(context);
        this.layoutRes = layoutRes;
        iconFont = PrefManager.getTypeface(context);
        prefs = new PrefManager(context);
        translator = new Translator(context, prefs.getInt("pref_language", -1));
        // With an empty list no default is chosen, and no row is bound because getItemCount
        // returns 0.
        if (payOptions.size() > 0) {
            selectedValue = payOptions.get(0).getValue().trim();
        }
    }

    @NonNull
    @Override
    public PayOptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        PayOptionViewHolder myholder = new PayOptionViewHolder(view);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull PayOptionAdapter.PayOptionViewHolder holder, int i) {
        holder.radioButton.setText(translator.translate(payOptions.get(i).getKey()));

        // The tag carries the option to the click listener, so a recycled button reports the row
        // it is currently bound to.
        holder.radioButton.setTag(payOptions.get(i));
        // Values are compared after trimming on both sides, so " card" and "card" match; options
        // that share a value are checked together.
        if(selectedValue.trim().equals(payOptions.get(i).getValue().trim())){
            holder.radioButton.setChecked(true);
        }else{
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyValuePair option = (KeyValuePair) view.getTag();
                selectedValue=option.getValue().trim();
                // Rebinding all rows unchecks the previously selected button, because check state
                // is set only here in onBindViewHolder.
                notifyDataSetChanged();
            }
        });


    }





    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return payOptions.size();
    }


    public class PayOptionViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        PayOptionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.cell_adp_pay_rd);
            radioButton.setTypeface(iconFont);
            // rtlHelper is built in the constructor without a direction being set on it, and its
            // answer drives both text and layout direction of the button.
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
