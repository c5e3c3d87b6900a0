/*
 * Fills one list row per category, showing the category name and an indicator column. The
 * indicator shows an icon-font glyph when the local repository reports child categories for that
 * id, and a red "select" label otherwise. Rows are recycled through a holder kept in the view's
 * tag. Every getView call opens, queries and closes a BlogRepository, so binding a row costs one
 * repository round trip.
 */
package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.data.BlogRepository;
import com.mivanix.tickets.blog.data.Category;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category>
{

	/**
	 * The same list handed to the ArrayAdapter superclass, read by position in getView to get the
	 * id and name.
	 */
	List<Category> categories;
	/**
	 * Shared field rather than a local: each getView call reassigns it to the holder of the row
	 * being bound.
	 */
	CategoryViewHolder viewHolder;
	Typeface typeface;
	Typeface typefaceIcon;
	Context context;
	LayoutInflater inflater;

	public CategoryAdapter(Context context, int resource, List<Category> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.categories = objects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = PrefManager.getTypeface(context);

		// Icon font used only for the parent indicator glyph; non-parent rows switch back to the
		// regular typeface.
		this.typefaceIcon = Typeface.createFromAsset(context.getAssets(),
				"font/fontawesome-webfont.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A null convertView means there is no recycled row, so a row is inflated and its views
		// are looked up once and cached in the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_cat_post, null);
			viewHolder = new CategoryViewHolder();
			viewHolder.titleView = ((TextView) convertView
					.findViewById(R.id.textView_cat_title));
			viewHolder.indicatorView = (TextView) convertView
					.findViewById(R.id.textView_indicator);

			viewHolder.titleView.setTypeface(typeface);

			// store the holder with the view.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}
		// The repository is opened and closed around the single hasChildren lookup, so no
		// connection outlives the call.
		BlogRepository categoryRepository = new BlogRepository(this.context);
		categoryRepository.open();
		boolean isParent = categoryRepository.hasChildren(categories.get(position).getId());
		categoryRepository.close();

		// Parent categories get the icon glyph from a string resource; leaf categories get the
		// localized "select" text in the regular typeface.
		if (isParent)
		{
			viewHolder.indicatorView.setTypeface(typefaceIcon);
			viewHolder.indicatorView.setText(context
					.getString(R.string.fa_angle_double_left));
		}
		else
		{
			viewHolder.indicatorView.setTypeface(typeface);
			viewHolder.indicatorView.setText(R.string.select);
			viewHolder.indicatorView.setTextColor(context.getResources().getColor(R.color.fab_material_red_900));

		}
		viewHolder.titleView.setText(categories.get(position).getName());

		return convertView;

	}

	/**
	 * Caches the two TextViews of a row so a recycled view needs no findViewById lookups.
	 */
	static class CategoryViewHolder
	{
		TextView titleView;
		TextView indicatorView;
	}

}
