/*
 * Lists provinces in a RecyclerView, showing each name through the translator. The constructor
 * loads the app typeface, an icon font from assets, preferences and the translator. Each new
 * holder applies the fonts, hides the icon cell and sets the text direction from the stored
 * "pref_direction" preference. Binding only sets the translated name.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.location.Province;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.StateViewHolder> {
    /**
     * Indexed directly by position, and its size is the item count.
     */
    private List<Province> provinces;
    Typeface typeface;
    /**
     * Loaded from the bundled icon font asset. It renders the chevron glyph string set on
     * iconText.
     */
    Typeface iconFont;
    /**
     * These fields belong to each adapter instance and are read by StateViewHolder, so the adapter
     * that created a holder decides its context, fonts and preferences.
     */
    Context context;
    PrefManager prefManager;
    int layoutRes;
    Translator translator;

    public StateAdapter(Context context, @LayoutRes int layoutRes, List<Province> provinces) {
        this.provinces = provinces;
        this.context = context;
        //init
        this.prefManager = new PrefManager(context);
        this.typeface = PrefManager.getTypeface(context);
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");


        this.layoutRes = layoutRes;

        // The language preference defaults to -1 when unset.
        translator = new Translator(context, prefManager.getInt("pref_language", -1));
    }

    @Override
    public void onBindViewHolder(StateViewHolder holder, int position) {
        // The name is translated before display, and the raw name is not stored on the row.
        holder.nameText.setText(translator.translate(provinces.get(position).getName()));

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return this.provinces.size();
    }

    @NonNull
    @Override
    public StateViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        return new StateViewHolder(view);
    }

    public class StateViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, iconText;

        StateViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.cell_cats_txt);
            nameText.setTypeface(typeface);
            iconText = view.findViewById(R.id.cell_cats_img);
            iconText.setTypeface(iconFont);

            // The icon is hidden, yet the chevron text is still chosen below to match the
            // direction.
            iconText.setVisibility(View.GONE);

            //rtl
            RtlHelper rtlHelper = new RtlHelper(context);
            // The direction is read fresh for each new holder, so a change affects only rows
            // inflated afterwards.
            rtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
            if (rtlHelper.isRtl()) {
                // RTL rows get the left chevron and LTR rows the right one, along with the
                // matching text direction on the name.
                iconText.setText(context.getResources().getString(R.string.font_awesome_chevron_left));
                nameText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                iconText.setText(context.getResources().getString(R.string.font_awesome_chevron_right));
                nameText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

        }
    }
}
