/*
 * Shows a list of image addresses as rows of an AdapterView. Each row has one ImageView from
 * list_gallery, loaded with Picasso, and is reused through a view holder stored in the row's tag.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanix.tickets.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    GalleryViewHolder holder;
    private LayoutInflater inflater;


    public GalleryAdapter(Context context, List<String> items) {

        this.context = context;
        this.items =items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the image string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(convertView==null) {
            convertView = inflater.inflate(R.layout.list_gallery,null);

            holder = new GalleryViewHolder();

            holder.image= (ImageView) convertView.findViewById(R.id.gallery_img);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookup.
            convertView.setTag(holder);
        }else {
            holder= (GalleryViewHolder) convertView.getTag();
        }
        // Clearing first stops a reused row from showing the previous image while the new one
        // loads. If Picasso throws during setup, the broken-image drawable is shown instead.
        holder.image.setImageBitmap(null);
        try {
            Picasso.with(context).load(items.get(position)).into(holder.image);

        }catch (Exception ex){
            holder.image.setImageResource(R.drawable.img_broken);
        }

        return convertView;
    }

    static class GalleryViewHolder{
        ImageView image;
    }
}
