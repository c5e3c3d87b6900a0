/*
 * Shows a row of image thumbnails, each with a close glyph that reports its ImageItem to the
 * ItemClickListener given to the constructor. An item that holds an in-memory bitmap shows it
 * directly; otherwise its title is loaded through Picasso as the image path. The adapter never
 * removes items itself, so the listener has to change the list and notify the adapter.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.ImageItem;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RemovableImageAdapter extends RecyclerView.Adapter<RemovableImageAdapter.RemovableImageViewHolder> {

    private List<ImageItem> items;
    Context context;
    int layoutRes;
    Typeface iconFont;

    private ItemClickListener listener;

    public RemovableImageAdapter(Context context, int layoutRes, List<ImageItem> items, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RemovableImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        RemovableImageViewHolder myholder = new RemovableImageViewHolder(view);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RemovableImageViewHolder holder, int i) {
        holder.closeText.setTag(items.get(i));

        // Cancelling first stops a pending load from an earlier bind of this recycled view from
        // replacing the bitmap set below.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageBitmap(null);
        // A bitmap already in memory takes precedence over the title path, so a newly picked image
        // shows without any load.
        if (items.get(i).getImage() != null) {
            holder.imageView.setImageBitmap(items.get(i).getImage());
        } else {
            try {
                Picasso.with(context)
                        .load(items.get(i).getTitle())
                        .into(holder.imageView);
            } catch (Exception e) {
                // Only an exception thrown while starting the load shows the broken-image
                // drawable; a load that fails later leaves the view empty.
                holder.imageView.setImageResource(R.drawable.img_broken);

            }
        }
        // The item is read from the tag at click time, so the listener receives the item currently
        // bound rather than the one from an earlier bind.
        holder.closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageItem item = (ImageItem) view.getTag();
                listener.onItemClick(item);
            }
        });


    }





    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class RemovableImageViewHolder extends RecyclerView.ViewHolder {
        TextView closeText;
        ImageView imageView;

        RemovableImageViewHolder(View itemView) {
            super(itemView);
            closeText = (TextView) itemView.findViewById(R.id.txtdel);
            closeText.setTypeface(iconFont);
            // Relies on the context of the adapter that created this holder.
            closeText.setText(context.getResources().getString(R.string.font_awesome_close));
            imageView = (ImageView) itemView.findViewById(R.id.img);

        }
    }

    /**
     * Implemented by the owner of the list, which decides what removing the clicked item means.
     */
    public interface ItemClickListener {
        void onItemClick(ImageItem item);
    }
}
