/*
 * Binds a list of SlideItem entries to image-only rows in a RecyclerView. Each row is inflated
 * from horizontal_picture_list, and Picasso fills it from the item's image address. Holders are
 * created in onCreateViewHolder and reused, and onBindViewHolder refills them for each position.
 */
package com.mivanix.tickets.home.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.R;
import com.mivanix.tickets.home.slide.SlideItem;
import com.mivanix.tickets.preferences.PrefManager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

    private final List<SlideItem> items;
    private final Context context;

    public PictureAdapter(List items, Context context, String bgColor, String textColor) {
        this.items = items;
        this.context=context;

        // Load font
        PrefManager.getTypeface(context);
    }

    @Override
    public void onBindViewHolder(final PictureHolder holder, final int position) {
        // The bound object is kept on the holder. Only SlideItem instances get an image, so for
        // any other object a recycled row keeps whatever it showed before.
        Object obj = items.get(position);
        holder.item =obj;

            if (obj instanceof SlideItem) {
                SlideItem i = (SlideItem) obj;

                // Any exception from building the Picasso request is swallowed, so a bad address
                // leaves the image view unchanged instead of crashing the list.
                try {
                    Picasso.with(context)
                            .load(i.getImage())
                            .into(holder.image);
                } catch (Exception ex) {

                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }


    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_picture_list, parent, false);
        return new PictureHolder(v);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the image and the rounded frame once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class PictureHolder extends RecyclerView.ViewHolder {
        final View view;
        final ImageView image;
        final RoundRectView roundRect;
        Object item;
        PictureHolder(View v) {
            super(v);
            view = v;
            image = (ImageView) v.findViewById(R.id.img);
            roundRect = (RoundRectView) v.findViewById(R.id.roundrectview);
        }

    }

}
