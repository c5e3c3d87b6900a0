/*
 * Lists Language entries as a name and an icon image loaded with Picasso. The constructor prepares
 * preferences and the text typeface, which each LanguageViewHolder uses when it is created. The
 * holder also sets the name's text direction from the pref_direction preference, defaulting to
 * RTL. Binding fills the title and starts an image load for the row.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.model.Language;

import com.squareup.picasso.Picasso;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    // members
    Context appContext;
    /**
     * These fields belong to each adapter instance. LanguageViewHolder reads prefManager
     * and textTypeface, so the constructor must run before holders are created.
     */
    Typeface textTypeface;
    PrefManager prefManager;//manager for shared preferences
    // member variables
    private List<Language> items;
    int layoutResId; //layout resource file for each item;

    // constructor;
    public LanguageAdapter(Context context, int layoutResourceId, List<Language> items) {
        // The list is kept by reference, not copied, so changes made by the owner show up after a
        // notify call.
        this.items = items;
        this.appContext = context;
        prefManager = new PrefManager(appContext);
        textTypeface = PrefManager.getTypeface(context);
        Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutResId = layoutResourceId;

    }


    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getTitle());

        // show add image;
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        // Only exceptions thrown while starting the load are caught here, such as an invalid icon
        // path. A failure during the asynchronous download leaves the view visible with no image.
        try {
            Picasso.with(appContext)
                    .load(items.get(position).getIcon())
                    .into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row view from xml;
        View view = LayoutInflater.from(appContext)
                .inflate(layoutResId, parent, false);

        // get view holder for this view;
        LanguageViewHolder viewHolder = new LanguageViewHolder(view);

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
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        //member variables;

        TextView nameText;
        ImageView imageView;

        // constructor
        LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cell_lan_txt);
            nameText.setTypeface(textTypeface);

            imageView = itemView.findViewById(R.id.cell_lan_img);

            // check direction
            RtlHelper tmpRtlHelper = new RtlHelper(appContext);
            // Direction is read from preferences per holder and defaults to RtlHelper.RTL when
            // unset.
            tmpRtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.RTL));
            if (tmpRtlHelper.isRtl()) {
                nameText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                nameText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

    }
}
