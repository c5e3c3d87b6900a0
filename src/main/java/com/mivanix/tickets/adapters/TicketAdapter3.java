/*
 * Binds Post tickets into list cells showing title, state, date, price, VIP and sold badges, and a
 * featured image. The constructor parses the stored settings JSON twice, once as AppSettings for
 * colors and once as AdOptions for the currency label, and builds a translator. Holders read these
 * adapter fields to set fonts, colors, corner radii and text direction once per inflated row.
 * onBindViewHolder then fills in the per-post values and sets every view it might have changed on
 * an earlier bind, so recycled rows carry nothing stale. Images load through Picasso and fall back
 * to a default list image, and the image view is hidden only if that fallback throws.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import org.jsoup.internal.StringUtil;

import java.util.List;

/**
 * Ticket list adapter. Its fields are read by the TicketViewHolders that it creates.
 */
public class TicketAdapter3 extends RecyclerView.Adapter<TicketAdapter3.TicketViewHolder> {
    private List<Post> tickets;
    Typeface typeface;
    Context context;
    PrefManager prefManager;
    AppSettings settings;
    int layoutRes;
    /**
     * Parsed from the same "pref_setting" JSON as settings. It is used only for the currency label
     * next to numeric prices.
     */
    AdOptions adOptions;
    Translator translator;

    public TicketAdapter3(Context context, @LayoutRes int layoutRes, List<Post> tickets) {
        this.tickets = tickets;
        this.context = context;
        //init
        this.typeface = PrefManager.getTypeface(context);
        this.prefManager = new PrefManager(context);
        // The settings are built before translator and adOptions, and holders read these
        // settings, so these assignments must run before any view is created.
        this.settings = new AppSettings(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // The language preference defaults to -1 when unset.
        translator = new Translator(context, prefManager.getInt("pref_language", -1));
        adOptions = new AdOptions(prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        this.layoutRes = layoutRes;
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        // Undoes a GONE that an earlier bind may have set when both image loads threw.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.titleText.setText(tickets.get(position).getTitle());
        // The meta field read here is named by the filter meta name setting, with "" passed as its
        // fallback.
        String state = tickets.get(position).getMeta().getValue(settings.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY, ""));
        String date = Post.formatTimestamp(tickets.get(position).getPublishTime(), context);
        holder.dateText.setText("");

        // Only a sticky value of exactly 1 shows the VIP badge. Any other value hides it with
        // GONE.
        if (tickets.get(position).getSticky() == 1)
            holder.vipRect.setVisibility(View.VISIBLE);
        else
            holder.vipRect.setVisibility(View.GONE);


        // An empty state uses INVISIBLE rather than GONE, so the view keeps its space and the row
        // layout does not shift.
        if (!state.equals("")) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(state);
        } else {
            holder.stateText.setVisibility(View.INVISIBLE);
        }

        holder.dateText.setText(String.format("%s", date));

        // Same rule as the VIP badge: only a sold value of exactly 1 shows the sold badge.
        if (tickets.get(position).getSold() == 1)
            holder.soldRect.setVisibility(View.VISIBLE);
        else
            holder.soldRect.setVisibility(View.GONE);

        // After trimming, only "" or exactly "0" shows the agreed-price string, so " 0 " does but
        // "0.0" does not. jsoup's isNumeric accepts digits only, so "1500" gets the currency
        // appended while "1.5" is shown formatted without it.
        if (!tickets.get(position).getMeta().getPrice().trim().equals("") &&
                !tickets.get(position).getMeta().getPrice().trim().equals("0")
        ) {
            // When the trimmed price is numeric, the currency is added after the formatted
            // amount.
            if (!StringUtil.isNumeric(tickets.get(position).getMeta().getPrice().trim()))
                holder.priceText.setText(String.format("%s",
                        Post.formatPrice(tickets.get(position).getMeta().getPrice())));
            else
                holder.priceText.setText(String.format("%s %s",
                        Post.formatPrice(tickets.get(position).getMeta().getPrice()),
                        translator.translate(translator.translate(adOptions.getOption(AdOptions.CURRENCY_KEY)))
                ));
        } else
            holder.priceText.setText(
                    String.format("%s", translator.translate(context.getResources().getString(R.string.cell_adp_tickets_str_p_agree)))
            );


        // Clears the previous bitmap before the asynchronous load starts, so a recycled row does
        // not show the old image meanwhile.
        holder.imageView.setImageBitmap(null);

        // Any exception thrown while starting the load, for example for an unusable url, goes to
        // the outer catch and the default image.
        String url = tickets.get(position).getFeaturedSrc();
        try {
            Picasso.with(context).load(url).into(holder.imageView, new Callback() {
                // Nothing to do on success, because Picasso has already set the image.
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // fall back to the default list image
                    try {
                        // Only a synchronous exception here hides the image. If this second load
                        // fails asynchronously, no callback is given and the view stays empty.
                        Picasso.with(context).load(settings.getDefaultImageList()).into(holder.imageView);
                    } catch (Exception e) {
                        holder.imageView.setVisibility(View.GONE);

                    }
                }
            });
        } catch (Exception e) {
            // Same fallback as onError, used when starting the first load throws.
            try {
                Picasso.with(context).load(settings.getDefaultImageList()).into(holder.imageView);
            } catch (Exception e1) {
                holder.imageView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return this.tickets.size();
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        TicketViewHolder holder = new TicketViewHolder(view);

        // translate
        translator.translateView(view);

        // translateView runs once per inflated view, before the first bind. Texts set during
        // binding are translated separately in onBindViewHolder.
        return holder;
    }

    /**
     * This is an inner class, so it reads settings, typeface, prefManager and context from its
     * adapter. Those fields must be set before the first row is created.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout vipLayout, soldLayout;
        TextView soldText, vipText;
        RoundRectView vipRect, soldRect, cellRect;
        TextView dateText, priceText, titleText, stateText;
        ImageView imageView;

        TicketViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.cell_ticket_txt_date);
            dateText.setTypeface(typeface);
            // Each color setting is hex without '#', with a named default constant used when it is
            // unset. A malformed stored value makes Color.parseColor throw while the row is
            // created.
            dateText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));

            vipRect = view.findViewById(R.id.rectview_vip);
            vipLayout = view.findViewById(R.id.rl_cell_vip);
            vipText = view.findViewById(R.id.cell_ticket_txt_vige);
            vipText.setTypeface(typeface, Typeface.BOLD);
            vipText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.VIP_TEXT_KEY,AppSettings.DEFAULT_WHITE_7)));
            // The badge text color and background color come from separate keys, so each can be
            // themed on its own.
            vipLayout.setBackgroundColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.VIP_BG_KEY, AppSettings.DEFAULT_ORANGE)));

            soldRect = view.findViewById(R.id.rectview_sold);
            soldLayout = view.findViewById(R.id.rl_cell_sold);
            soldText = view.findViewById(R.id.cell_ticket_txt_sold);
            soldText.setTypeface(typeface, Typeface.BOLD);
            soldText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.SOLD_TEXT_KEY,AppSettings.DEFAULT_WHITE_6)));
            soldLayout.setBackgroundColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.SOLD_BG_KEY,AppSettings.DEFAULT_RED)));


            priceText = view.findViewById(R.id.cell_ticket_txt_price);
            priceText.setTypeface(typeface, Typeface.BOLD);
            priceText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.CELL_PRICE_KEY,AppSettings.DEFAULT_BLUE)));


            titleText = view.findViewById(R.id.cell_ticket_txt_tickets);
            titleText.setTypeface(typeface, Typeface.BOLD);
            titleText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));

            stateText = view.findViewById(R.id.cell_ticket_txt_state);
            stateText.setTypeface(typeface);
            stateText.setTextColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));
            // The place icon is tinted with the cell text color so it matches the state text it is
            // attached to below.
            IconBuilder builder = IconBuilder.create(context);
            builder.setColor("#"+settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY, AppSettings.DEFAULT_TRANSLUCENT_BLACK));
            builder.setIcon(R.drawable.ic_place_black_12dp);
            Drawable image = builder.build();
            // setCompoundDrawables uses the drawable's own bounds, so without this 16dp square the
            // icon would have empty bounds.
            image.setBounds(0, 0, (int) Post.dpToPx(context, 16), (int) Post.dpToPx(context, 16));


            cellRect = view.findViewById(R.id.cell_ticket_rectview);
            View rl = view.findViewById(R.id.ln_cell);
            rl.setBackgroundColor(Color.parseColor("#"+settings.getSettingOrDefault(AppSettings.CELL_BG_KEY,AppSettings.DEFAULT_WHITE_5)));
            imageView = view.findViewById(R.id.cell_ticket_img_ticket);

            //rtl
            RtlHelper rtlHelper = new RtlHelper(context);
            // The direction is read from "pref_direction" once per holder, so only rows created
            // after a change pick it up.
            rtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
            if (rtlHelper.isRtl()) {
                dateText.setTextDirection(View.TEXT_DIRECTION_RTL);
                vipText.setTextDirection(View.TEXT_DIRECTION_RTL);
                priceText.setTextDirection(View.TEXT_DIRECTION_RTL);
                titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
                soldText.setTextDirection(View.TEXT_DIRECTION_RTL);

                // In RTL the VIP badge rounds its left corners and the sold badge its right
                // corners by 25dp. The LTR branch swaps the sides.
                vipRect.setBottomLeftRadius((int) Post.dpToPx(context, 25));
                vipRect.setTopLeftRadius((int) Post.dpToPx(context, 25));
                soldRect.setBottomRightRadius((int) Post.dpToPx(context, 25));
                soldRect.setTopRightRadius((int) Post.dpToPx(context, 25));
                // In RTL the place icon sits to the right of the state text, and in LTR to its
                // left.
                stateText.setCompoundDrawables(null, null, image, null);
            } else {
                dateText.setTextDirection(View.TEXT_DIRECTION_LTR);
                vipText.setTextDirection(View.TEXT_DIRECTION_LTR);
                priceText.setTextDirection(View.TEXT_DIRECTION_LTR);
                titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
                soldText.setTextDirection(View.TEXT_DIRECTION_LTR);

                soldRect.setBottomLeftRadius((int) Post.dpToPx(context,25));
                soldRect.setTopLeftRadius((int) Post.dpToPx(context,25));
                vipRect.setBottomRightRadius((int) Post.dpToPx(context,25));
                vipRect.setTopRightRadius((int) Post.dpToPx(context,25));
                stateText.setCompoundDrawables(image, null, null, null);

            }
        }
    }
}
