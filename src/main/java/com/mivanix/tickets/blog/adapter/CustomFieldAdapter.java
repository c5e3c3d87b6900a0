package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;

import java.util.List;

public class CustomFieldAdapter extends RecyclerView.Adapter<CustomFieldAdapter.CustomFieldHolder>
{

	Context context;
	List<Post.CustomField> items;
	PrefManager settingsStore;
	AppSettings colorSettings;

	public CustomFieldAdapter(Context context, List<Post.CustomField> items)
	{
		this.context = context;
		this.settingsStore = new PrefManager(context);
		// The fallback JSON is used only when no "pref_setting" entry exists. Its colours are
		// six-digit hex strings without '#'.
		String strSettings = settingsStore.getString("pref_setting",
				"{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n"
						+ "\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n"
						+ "\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n"
						+ "\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n"
						+ "\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n"
						+ "\"str_tell_fields\":\"\"\n}}");
		colorSettings = new AppSettings(strSettings);
		this.items = items;
		Log.i("Place", "RCV AdpCF");
	}

	@Override
	public void onBindViewHolder(final CustomFieldHolder holder, int position)
	{
		Log.i("Place", "RCV onBindViewHolder");
		// The value must be non-null, since both this method and the click listener call
		// startsWith on it.
		String strValue = items.get(position).value;
		// The raw value is kept as tag so a click can open it when it is a link
		holder.labelView.setTag(strValue);
		if ((strValue.startsWith("http://")) || strValue.startsWith("https://"))
		{
			holder.labelView.setText(items.get(position).key);
		}
		else
		{
			holder.labelView.setText(items.get(position).key + " :\n" + strValue);
		}

	}

	@Override
	public CustomFieldAdapter.CustomFieldHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		Log.i("Place", "RCV onCreateViewHolder");
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.list_cf, viewGroup, false);
		CustomFieldAdapter.CustomFieldHolder postHolder = new CustomFieldAdapter.CustomFieldHolder(v);
		return postHolder;
	}

	@Override
	public int getItemCount()
	{
		Log.i("Place", "RCV getItemCount" + Integer.toString(items.size()));
		return items.size();
	}

	/**
	 * A single listener shared by every row reads the URL from the tag set during binding, so the
	 * tag must be set before a click can arrive.
	 */
	View.OnClickListener linkClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String value = (String) v.getTag();
			if (value.startsWith("http://") || value.startsWith("https://"))
			{

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(value));
				context.startActivity(i);
			}


		}
	};

	class CustomFieldHolder extends RecyclerView.ViewHolder
	{
		TextView labelView;

		public CustomFieldHolder(View rowView)
		{
			super(rowView);
			labelView = (TextView) rowView.findViewById(R.id.list_cf_txt_label);
			labelView.setOnClickListener(linkClickListener);
			labelView.setTypeface(PrefManager.getTypeface(context));
			// The stored hex is prefixed with '#', so "ce3b3c" becomes "#ce3b3c". Color.parseColor
			// throws IllegalArgumentException for a malformed value.
			labelView.setBackgroundColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
			labelView.setTextColor(Color.WHITE);
		}


	}

}
