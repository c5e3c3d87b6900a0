/*
 * Binds blog posts to card rows with title, date, HTML excerpt, thumbnail and comment footer. RTL
 * locales format the date with ActViewPost.formatDate, and others use Post.formatPostDate. The
 * excerpt and thumbnail come from HtmlUtils; the thumbnail is loaded by Picasso and hidden when
 * building the request throws. Row colours are read from stored app settings with per-key defaults
 * and applied once when each holder is created. Context, typeface, settings and RTL helper are
 * static so the static PostHolder can use them, so the latest constructor call sets them for every
 * adapter.
 */
package com.mivanix.tickets.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.blog.ActViewPost;
import com.mivanix.tickets.blog.data.Post;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.network.HtmlUtils;
import com.mivanix.tickets.network.JsonParser;
import com.mivanix.tickets.preferences.PrefManager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostHolder>
{

    private List<Post> posts;
    static Context context;
    static Typeface typeface;
    static PrefManager settingsStore;
    static AppSettings colorSettings;
    static RtlHelper rtlHelper;

    public PostAdapter(Context mContext, List<Post> items)
    {
        this.posts = items;
        context = mContext;
        settingsStore = new PrefManager(context);
        rtlHelper = new RtlHelper(context);
        // An empty string is the default when nothing is stored; the holder then relies on
        // getSettingOrDefault to supply every colour.
        String strSettings = settingsStore.getString("pref_setting", "");
        colorSettings = new AppSettings(strSettings);
        typeface = PrefManager.getTypeface(context);
        Typeface typefaceIcon = Typeface.createFromAsset(context.getAssets(),
                "font/fontawesome-webfont.ttf");
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position)
    {
        // Exact match on "open". INVISIBLE rather than GONE keeps the footer's space, so row
        // heights stay alike.
        if (posts.get(position).getCommentStatus().equals("open"))
            holder.commentView.setVisibility(View.VISIBLE);
        else holder.commentView.setVisibility(View.INVISIBLE);
        // The date formatter is chosen by layout direction, so RTL and LTR users see differently
        // formatted dates for the same post.
        if (rtlHelper.isRtl())
        {
            holder.dateView.setText(ActViewPost.formatDate(posts.get(position)
                    .getDate()));
        }
        else
        {
            holder.dateView.setText(Post.formatPostDate(posts.get(position)
                    .getDate()));
        }
        String excerpt = HtmlUtils.getExcerpt(posts.get(position));

        holder.contentView.setText(Html.fromHtml(excerpt));

        String imgUrl = HtmlUtils.getThumbnail(posts.get(position));
        // Visibility is reset on every bind because a recycled holder may still be GONE from an
        // earlier failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        try
        {
            // A height of 0 lets Picasso keep the aspect ratio at width 300. Only exceptions
            // thrown while building the request reach the catch; failures during the asynchronous
            // load do not.
            Picasso.with(context).load(JsonParser.encodeUrl(imgUrl)).resize(300,0).into(holder.imageView);
        }
        catch (Exception e)
        {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.titleView.setText(posts.get(position).getTitle());

        // A positive count shows the comments label plus the number, such as ": 5"; zero or less
        // shows the no-comments string.
        if (posts.get(position).getCommentCount() > 0)
        {
            holder.commentView.setText(context.getResources().getString(
                    R.string.comments)
                    + ": " + posts.get(position).getCommentCount());
        }
        else
            holder.commentView.setText(R.string.noCommentCount);
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_post_one, viewGroup, false);
        PostHolder postHolder = new PostHolder(v);
        return postHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Static holder that reads the adapter's static rtlHelper, colorSettings and typeface, so a
     * PostAdapter must be constructed before any holder.
     */
    public static class PostHolder extends RecyclerView.ViewHolder
    {
        TextView titleView, dateView, commentView, contentView;
        LinearLayout headerLayout, footerLayout, backgroundLayout;
        ImageView imageView;

        PostHolder(View cell)
        {
            super(cell);
            this.headerLayout = (LinearLayout) cell.findViewById(R.id.list_post_one_header);
            this.dateView = (TextView) cell
                    .findViewById(R.id.list_post_one_date);
            this.titleView = (TextView) cell
                    .findViewById(R.id.list_post_one_title);
            this.footerLayout = (LinearLayout) cell.findViewById(R.id.list_post_one_footer);
            this.commentView = (TextView) cell
                    .findViewById(R.id.list_post_one_comment);
            this.imageView = (ImageView) cell.findViewById(R.id.list_post_one_img);
            // itemView is the same view as cell once super(cell) has run.
            this.backgroundLayout = (LinearLayout) itemView.findViewById(R.id.background_list_post_one);
            this.contentView = (TextView) itemView.findViewById(R.id.lst_post_one_txt_content);
            if (rtlHelper.isRtl())
            {
                dateView.setTextDirection(View.TEXT_DIRECTION_RTL);
                titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
                commentView.setTextDirection(View.TEXT_DIRECTION_RTL);
                contentView.setTextDirection(View.TEXT_DIRECTION_RTL);
            }else
            {
                dateView.setTextDirection(View.TEXT_DIRECTION_LTR);
                titleView.setTextDirection(View.TEXT_DIRECTION_LTR);
                commentView.setTextDirection(View.TEXT_DIRECTION_LTR);
                contentView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            // Each setting is a hex string without '#', prefixed here. The AppSettings default is
            // used when the key is missing.
            backgroundLayout.setBackgroundColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_CELL_BG_KEY, AppSettings.DEFAULT_LIGHT_GRAY)));
            contentView.setTextColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_CELL_TXT_KEY, AppSettings.DEFAULT_BLACK)));
            headerLayout.setBackgroundColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_HEADER_BG_KEY, AppSettings.DEFAULT_DARK_GRAY)));
            headerLayout.setBackgroundColor(Color.parseColor("#5F5F5F"));
            titleView.setTextColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_HEADER_TXT_KEY, AppSettings.DEFAULT_WHITE_2)));
            footerLayout.setBackgroundColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_FOOTER_BG_KEY, AppSettings.DEFAULT_DARK_GRAY_2)));
            footerLayout.setBackgroundColor(Color.parseColor("#5F5F5F"));
            // The comment count and the date share the footer text colour key.
            commentView.setTextColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_FOOTER_TXT_KEY, AppSettings.DEFAULT_WHITE_3)));
            dateView.setTextColor(Color.parseColor("#" + colorSettings.getSettingOrDefault(AppSettings.BLOG_FOOTER_TXT_KEY, AppSettings.DEFAULT_WHITE_3)));
            this.titleView.setTypeface(typeface);
            this.dateView.setTypeface(typeface);
            this.commentView.setTypeface(typeface);
            this.contentView.setTypeface(typeface);
        }

    }
}
