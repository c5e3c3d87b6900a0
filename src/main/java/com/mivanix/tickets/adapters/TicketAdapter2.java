/*
 * Shows tickets as clickable cards with title, date, state, status, VIP badge, price and featured
 * image, and opens Act_MainAds with the post's JSON when a card is tapped. The constructor casts
 * the given Context to FragmentActivity, which is then used for inflation, resources, image
 * loading and starting the detail screen. It also parses the stored "pref_setting" JSON, or its
 * default, into display settings and price options. Each holder fixes fonts, colours, badge
 * corners and direction once, at creation, and each bind fills in the per-ticket text and image.
 * Image loading falls back to the default list image and hides the view only if that load cannot
 * be started either.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.Act.Act_MainAds;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter2 extends RecyclerView.Adapter<TicketAdapter2.TicketViewHolder> {

    private List<Post> tickets;
    /**
     * These fields belong to each adapter instance, and the holder constructor reads them from
     * the adapter that created it.
     */
    FragmentActivity activity;
    Typeface iconFont;
    PrefManager prefs;
    AppSettings settings;
    int layoutRes;
    Translator translator;
    AdOptions priceSettings;

    public TicketAdapter2(Context context, int layoutRes, List<Post> tickets) {
        this.tickets = tickets;
        // The context has to be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (FragmentActivity) context;
        iconFont = PrefManager.getTypeface(context);
        // This local shadows the iconFont field set on the line above, so holders use the
        // PrefManager font, not this asset font.
        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        prefs = new PrefManager(context);
        // The same stored string, or the same default, is parsed into both settings and
        // priceSettings.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(context, prefs.getInt("pref_language", -1));
        priceSettings = new AdOptions(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        this.layoutRes = layoutRes;
        // A malformed stored login string is caught and printed here, so construction does not
        // fail on it.
        try {
            JSONObject jsonLogin = new JSONObject(prefs.getString("pref_info_login", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TicketAdapter2.TicketViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, viewGroup, false);
        TicketAdapter2.TicketViewHolder myholder = new TicketAdapter2.TicketViewHolder(view);
        // Translation runs once per inflated view, after the holder has found and styled its
        // views, not on each bind.
        translator.translateView(view);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final TicketAdapter2.TicketViewHolder holder, int i) {
        // The post in the tag is what the click listener opens, so a recycled card opens the
        // ticket it currently shows.
        holder.cellRect.setTag(tickets.get(i));

        // The ticket title is shown as stored, without passing through the translator.
        holder.ticketsText.setText(tickets.get(i).getTitle());
        // The meta field shown as the state line is chosen by the FILTER_META_NAME_KEY setting.
        String stateTicket = tickets.get(i).getMeta().getValue(settings.getSettingOrDefault(AppSettings.FILTER_META_NAME_KEY,""));

        String DateTimicket = Post.formatTimestamp(tickets.get(i).getPublishTime(), activity);
        holder.dateText.setText("");
        // The VIP badge shows only for sticky posts whose status text equals the translated
        // "publish" string.
        if (tickets.get(i).getSticky() == 1 && Post.getStatusText(tickets.get(i), activity).equals(translator.translate(activity.getResources().getString(R.string.cell_adp_tickets_poststatus_publish)))) {
            holder.vipBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vipBadge.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the state line's space, so cards with and without a
        // state keep the same layout.
        if (!stateTicket.equals("")) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(stateTicket);
        } else {
            holder.stateText.setVisibility(View.INVISIBLE);
        }
        holder.dateText.setText(String.format("%s", DateTimicket));

        // The status text is computed again here; the VIP check above compares the same value with
        // the translated publish string.
        holder.statusText.setText(Post.getStatusText(tickets.get(i), activity));

        // A price that is empty or "0" after trimming shows the translated p_agree string instead
        // of a number.
        if (tickets.get(i).getMeta().getPrice().trim().equals("") || tickets.get(i).getMeta().getPrice().trim().equals("0")) {
            holder.priceText.setText(String.format(
                    "%s",
                    translator.translate(activity.getResources().getString(R.string.cell_adp_tickets_str_p_agree))));
        } else {
            // jsoup's isNumeric is true only for a non-empty run of digits, so "1500" gets the
            // currency appended, while "12.5" or "1,500" is formatted without a currency.
            if (!org.jsoup.internal.StringUtil.isNumeric(tickets.get(i).getMeta().getPrice().trim())) {
                holder.priceText.setText(String.format("%s", Post.formatPrice(tickets.get(i).getMeta().getPrice())));
            } else {
                holder.priceText.setText(String.format("%s %s",
                        Post.formatPrice(tickets.get(i).getMeta().getPrice()),
                        translator.translate(translator.translate(priceSettings.getOption(AdOptions.CURRENCY_KEY)))));
            }
        }

        // Reset so that a recycled holder which hid its image or still shows an old bitmap starts
        // clean.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        String imgUrl = tickets.get(i).getFeaturedSrc();
        try {
            Picasso.with(activity)
                    .load(imgUrl)
                    .into(holder.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Covers loads that fail after starting: the default list image is tried,
                        // and the view is hidden only if starting that second load throws.
                        @Override
                        public void onError() {
                            try {
                                Picasso.with(activity)
                                        .load(settings.getDefaultImageList())
                                        .into(holder.imageView);
                            } catch (Exception e) {
                                holder.imageView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {

            // Reached when starting the featured load throws synchronously, and applies the same
            // fallback as onError.
            try {
                Picasso.with(activity)
                        .load(settings.getDefaultImageList())
                        .into(holder.imageView);
            } catch (Exception ex) {
                holder.imageView.setVisibility(View.GONE);
            }
        }
        // Opens the detail screen from the adapter's activity, passing the tapped post's JSON
        // under EXTRA_JSON_TICKETS.
        holder.cellRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Post post = (Post) view.getTag();
                activity.startActivity(new Intent(activity, Act_MainAds.class)
                        .putExtra(Act_MainAds.EXTRA_JSON_TICKETS, post.getJson()));
            }
        });

    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The list is held by the reference given to the constructor, so the caller has to notify
        // the adapter after changing it.
        return tickets.size();
    }


    /**
     * Holds one ticket cell. Colours, fonts and direction are fixed here at creation from the
     * adapter's settings, so changing settings affects only newly created holders.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        RoundRectView vipBadge;
        TextView dateText;
        TextView validText;
        RoundRectView statusBadge;
        TextView statusText;
        TextView ticketsText;
        TextView priceText;
        RoundRectView cellRect;
        ImageView imageView;
        RelativeLayout statusLayout;
        RelativeLayout vipLayout;
        TextView stateText;

        TicketViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_date);
            dateText.setTypeface(iconFont);
            // Each colour setting is prefixed with "#" for Color.parseColor, which throws
            // IllegalArgumentException unless the stored value is six or eight hex digits.
            dateText.setTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));

            vipBadge = (RoundRectView) itemView.findViewById(R.id.rectview_vip);
            vipLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cell_vip);
            validText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_vige);
            validText.setTypeface(iconFont, Typeface.BOLD);
            validText.setTextColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.VIP_TEXT_KEY,AppSettings.DEFAULT_WHITE_7)));
            // The VIP and status labels take their text and background colours from separate
            // settings, each with its own default.
            vipLayout.setBackgroundColor(Color.parseColor("#" + settings.getSettingOrDefault(AppSettings.VIP_BG_KEY,AppSettings.DEFAULT_ORANGE)));

            statusBadge = (RoundRectView) itemView.findViewById(R.id.rectview_status);
            statusLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cell_status);
            statusText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_status);
            statusText.setTypeface(iconFont, Typeface.BOLD);
            statusText.setTextColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.STATUS_TEXT_KEY,AppSettings.DEFAULT_WHITE_8)));
            statusLayout.setBackgroundColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.STATUS_BG_KEY,AppSettings.DEFAULT_GREEN)));

            ticketsText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_tickets);
            ticketsText.setTypeface(iconFont, Typeface.BOLD);
            ticketsText.setTextColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));

            priceText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_price);
            priceText.setTypeface(iconFont, Typeface.BOLD);
            priceText.setTextColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.CELL_PRICE_KEY,AppSettings.DEFAULT_BLUE)));


            cellRect = (RoundRectView) itemView.findViewById(R.id.cell_ticket_rectview);
            View bglayout = itemView.findViewById(R.id.ln_cell);
            // The cell background colour goes on the ln_cell view, not on cellRect itself.
            bglayout.setBackgroundColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.CELL_BG_KEY,AppSettings.DEFAULT_WHITE_5)));
            imageView = (ImageView) itemView.findViewById(R.id.cell_ticket_img_ticket);

            // Direction is read from the stored preference at holder creation, so only holders
            // created after a change follow it.
            RtlHelper rtlHelper = new RtlHelper(activity);
            rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));

            stateText = (TextView) itemView.findViewById(R.id.cell_ticket_txt_state);
            stateText.setTypeface(iconFont);
            stateText.setTextColor(Color.parseColor("#" +settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK)));

            // Builds the place icon for the state line, tinted with the cell text colour.
            IconBuilder iconBuilder = IconBuilder.create(activity);
            iconBuilder.setColor("#" +settings.getSettingOrDefault(AppSettings.CELL_TXT_KEY,AppSettings.DEFAULT_TRANSLUCENT_BLACK));
            iconBuilder.setIcon(R.drawable.ic_place_black_12dp);
            iconBuilder.build();
            Drawable drawable = iconBuilder.getDrawable();
            // setCompoundDrawables uses the bounds already on the drawable, so they are set here
            // to a 16dp square; without them the icon would have zero size.
            drawable.setBounds(0, 0, (int) Post.dpToPx(activity, 16), (int) Post.dpToPx(activity, 16));
            // In right-to-left layouts the VIP badge is rounded on its left edge, the status badge
            // on its right, and the icon sits after the state text on the right; the left-to-right
            // branch mirrors all three.
            if (rtlHelper.isRtl()) {
                dateText.setTextDirection(View.TEXT_DIRECTION_RTL);
                validText.setTextDirection(View.TEXT_DIRECTION_RTL);
                priceText.setTextDirection(View.TEXT_DIRECTION_RTL);
                ticketsText.setTextDirection(View.TEXT_DIRECTION_RTL);
                stateText.setTextDirection(View.TEXT_DIRECTION_RTL);
                vipBadge.setBottomLeftRadius((int) Post.dpToPx(activity, 25));
                vipBadge.setTopLeftRadius((int) Post.dpToPx(activity, 25));
                statusBadge.setBottomRightRadius((int) Post.dpToPx(activity, 25));
                statusBadge.setTopRightRadius((int) Post.dpToPx(activity, 25));
                stateText.setCompoundDrawables(null, null, drawable, null);

            } else {
                dateText.setTextDirection(View.TEXT_DIRECTION_LTR);
                validText.setTextDirection(View.TEXT_DIRECTION_LTR);
                priceText.setTextDirection(View.TEXT_DIRECTION_LTR);
                ticketsText.setTextDirection(View.TEXT_DIRECTION_LTR);
                stateText.setTextDirection(View.TEXT_DIRECTION_LTR);
                statusBadge.setBottomLeftRadius((int) Post.dpToPx(activity, 25));
                statusBadge.setTopLeftRadius((int) Post.dpToPx(activity, 25));
                vipBadge.setBottomRightRadius((int) Post.dpToPx(activity, 25));
                vipBadge.setTopRightRadius((int) Post.dpToPx(activity, 25));
                stateText.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }


}
