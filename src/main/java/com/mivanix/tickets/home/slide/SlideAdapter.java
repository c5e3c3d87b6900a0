/*
 * Binds SlideItem entries to horizontal_slide_list rows, each showing a title over a tinted
 * background and an image loaded by Picasso. The background color, text color and typeface are
 * fixed when the adapter is constructed. Every bound row uses them, so changing them needs a new
 * adapter.
 */
package com.mivanix.tickets.home.slide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideHolder> {

    private final List<SlideItem> items;
    private final Context context;
    private final Typeface typeface;
    private final String bgColor;
    private final String textColor;

    public SlideAdapter(List items, Context context, String bgColor, String textColor) {
        this.items = items;
        this.context=context;
        this.bgColor=bgColor;
        this.textColor=textColor;

        // Load font
        this.typeface = PrefManager.getTypeface(context);

    }

    @Override
    public void onBindViewHolder(final SlideHolder holder, final int position) {
        Object obj = items.get(position);
        holder.item =obj;

            if (obj instanceof SlideItem) {
                SlideItem i = (SlideItem) obj;

                holder.title.setText(i.getTitle());
                // mutate() gives this row's background its own state, so recoloring it does not
                // change other views that share the same drawable. The layout's background must be
                // a GradientDrawable, or the cast fails.
                GradientDrawable bgShape = (GradientDrawable) holder.container.getBackground().mutate();
                // Color.parseColor accepts forms such as "#ff8800" and throws
                // IllegalArgumentException on anything it cannot parse. PageConfig's added hash
                // supplies that form for hex values.
                bgShape.setColor(Color.parseColor(this.bgColor));
                holder.title.setTextColor(Color.parseColor(this.textColor));

                // A recycled row may have been hidden or may still show an earlier image, so it is
                // made visible and cleared before the new load.
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(null);
                try {
                    Picasso.with(context)
                            .load(i.getImage())
                            .into(holder.image);
                } catch (Exception ex) {
                    holder.image.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }


    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_slide_list, parent, false);
        return new SlideHolder(v);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SlideHolder extends RecyclerView.ViewHolder {
        final View view;
        final TextView title;
        final ImageView image;
        final LinearLayout container;
        Object item;
        SlideHolder(View v) {
            super(v);
            view = v;
            title = (TextView) v.findViewById(R.id.title);
            title.setTypeface(typeface);
            image = (ImageView) v.findViewById(R.id.img);
            container = (LinearLayout) v.findViewById(R.id.ln);
        }

    }

}
