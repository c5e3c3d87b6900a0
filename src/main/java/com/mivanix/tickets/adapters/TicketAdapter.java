/*
 * Shows a list of Post tickets as cards with title, date, price, a state label, VIP and sold
 * badges, an image and a delete button. The constructor reads the typefaces, the pref_setting JSON
 * into appSettings and settingsConfig, and the translator. TicketViewHolder uses them once per
 * created row to apply colours, fonts, an icon and direction-dependent corner shapes.
 * onBindViewHolder fills a position's data, tags the clickable views with their Post and wires the
 * clicks. Tapping the card opens Act_ShowTickets with the post JSON. Delete removes the post from
 * the list and writes the remaining list to pref_info_fav.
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

import androidx.recyclerview.widget.RecyclerView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    // members
    Context appContext;
    /**
     * These fields belong to each adapter instance.
     * TicketViewHolder's constructor reads them, so the adapter constructor must run before any
     * holder is created.
     */
    Typeface textTypeface, iconTypeface;
    PrefManager prefManager; //manager for shared preferences
    AppSettings appSettings;
    Translator translator;
    AdOptions settingsConfig;
    // member variables
    private List<Post> tickets;
    int layoutResId; //layout resource file for each item;

    // constructor;
    public TicketAdapter(Context context, int layoutResourceId, List<Post> items) {
        // The list is kept by reference, and the delete handler removes from this same object, so
        // the caller's list shrinks too.
        this.tickets = items;
        appContext = context;
        textTypeface = PrefManager.getTypeface(appContext);
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        prefManager = new PrefManager(appContext);
        String json = prefManager.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}");
        // appSettings is built on every construction. The holder constructor
        // parses colours from it with Color.parseColor, which throws on a malformed hex value.
        appSettings = new AppSettings(json);
        // The translator language comes from pref_language, or -1 when unset.
        translator = new Translator(context, prefManager.getInt("pref_language", -1));
        // Parsed from the same pref_setting JSON as appSettings. Binding reads the currency option
        // from it.
        settingsConfig = new AdOptions(
                prefManager.getString("pref_setting",
                        "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        this.layoutResId = layoutResourceId;

    }


    @Override
    public void onBindViewHolder(final TicketViewHolder holder, int position) {
        // set tag for value to cell;
        holder.deleteLayout.setTag(tickets.get(position));
        holder.cellRect.setTag(tickets.get(position));
        holder.ticketsText.setText(tickets.get(position).getTitle());
        // The meta key shown as the state label is configured in settings, with an empty string as
        // fallback.
        String nameFliter = appSettings.getSettingNonEmpty(AppSettings.FILTER_META_NAME_KEY, "");
        // The state is compared with equals below, so a null value here would throw at that check.
        String state = tickets.get(position).getMeta().getValue(nameFliter);

        // dateText
        String timeThread = Post.formatTimestamp(tickets.get(position).getPublishTime(), appContext);

        holder.dateText.setText("");
        // Only a sticky value of exactly 1 shows the VIP badge. Any other value hides it with
        // GONE, so it takes no space.
        if(tickets.get(position).getSticky() == 1){
            holder.vipRect.setVisibility(View.VISIBLE);
        }else {
            holder.vipRect.setVisibility(View.GONE);
        }
        // An empty state uses INVISIBLE rather than GONE, so the label keeps its space in the
        // layout.
        if (!state.equals("")) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(state);
        } else {
            holder.stateText.setVisibility(View.INVISIBLE);
        }
        holder.dateText.setText(String.format("%s", timeThread));
        // Same rule as the VIP badge: only a sold value of 1 shows the sold badge.
        if(tickets.get(position).getSold() == 1){
            holder.soldRect.setVisibility(View.VISIBLE);
        }else{
            holder.soldRect.setVisibility(View.GONE);
        }
        // The price is trimmed before both checks, and "" or "0" shows the translated agreed-price
        // text. For example, " 0 " trims to "0" and takes this branch.
        if (tickets.get(position).getMeta().getPrice().trim().equals("")
                || tickets.get(position).getMeta().getPrice().trim().equals("0")) {
            holder.priceText.setText(
                    String.format("%s",
                            translator.translate(appContext.getResources()
                                    .getString(R.string.cell_adp_tickets_str_p_agree))));
        } else {
            // isNumeric accepts digits only. So "150000" gets formatPrice plus the currency from
            // settingsConfig, while "12.5" or "-50" go through formatPrice with no currency.
            if (org.jsoup.internal.StringUtil.isNumeric(tickets.get(position)
                    .getMeta().getPrice().trim())) {
                holder.priceText.setText(String.format("%s %s",
                        Post.formatPrice(tickets.get(position).getMeta().getPrice()),
                        translator.translate(translator.translate(settingsConfig.getOption(AdOptions.CURRENCY_KEY)))));
            } else {
                holder.priceText.setText(String.format("%s",
                        Post.formatPrice(tickets.get(position).getMeta().getPrice())));
            }
        }

        // show add image;
        holder.ticketImage.setVisibility(View.VISIBLE);
        // The holder may be reused from a row whose image was hidden or showed another ticket,
        // hence the visibility reset and cleared bitmap.
        holder.ticketImage.setImageBitmap(null);
        String lnkTicketImage = tickets.get(position).getFeaturedSrc();
        try {
            Picasso.with(appContext)
                    .load(lnkTicketImage)
                    .into(holder.ticketImage, new Callback() {
                        // Nothing extra is needed on success.
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            try {
                                Picasso.with(appContext)
                                        .load(appSettings.getDefaultImageList())
                                        .into(holder.ticketImage);
                            } catch (Exception e) {
                                holder.ticketImage.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            // Handles a throw while starting the first load, such as an invalid featured image
            // path, with the same fallback as onError.
            try {
                Picasso.with(appContext)
                        .load(appSettings.getDefaultImageList())
                        .into(holder.ticketImage);
            } catch (Exception ee) {
                holder.ticketImage.setVisibility(View.GONE);
            }
        }

        // add event listener
        holder.cellRect.setOnClickListener(new View.OnClickListener() {

            // A new listener is set on every bind and replaces the previous one on the reused
            // view.
            @Override
            public void onClick(View view) {

                Post choice = (Post) view.getTag();

                // The ticket is passed to Act_ShowTickets as its JSON string under
                // ext_json_tickets.
                appContext.startActivity(new Intent(
                        appContext,
                        Act_ShowTickets.class)
                        .putExtra("ext_json_tickets", choice.getJson()));


            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Post choice = (Post) view.getTag();
                // Removes the first element equal to the tagged Post, so equality on Post decides
                // which entry goes.
                tickets.remove(choice);
                // Every row is rebound because the positions after the removed one shift.
                notifyDataSetChanged();
                try {
                    // The remaining list is written to pref_info_fav as a JSON array so the
                    // removal persists. If serialization throws, the item is gone from the screen
                    // but the stored list is left as it was.
                    JSONArray tmp = Post.toJsonArray(tickets);
                    prefManager.putString("pref_info_fav", tmp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row view from xml;
        View view = LayoutInflater.from(appContext)
                .inflate(layoutResId, parent, false);

        // get view holder for this view;
        TicketViewHolder viewHolder = new TicketViewHolder(view);

        // Runs once per inflated row, after the holder has set its fonts and colours, not on each
        // bind.
        translator.translateView(view);

        return viewHolder;

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }


    // view holder ;
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        //member variables;

        TextView dateText;
        RoundRectView vipRect;
        RelativeLayout vipLayout;
        TextView validText;

        RoundRectView soldRect;
        RelativeLayout soldLayout;
        TextView soldText;
        TextView priceText;
        TextView ticketsText;
        TextView stateText;
        RelativeLayout deleteLayout;
        TextView deleteText, deleteIcon;
        RoundRectView cellRect;
        ImageView ticketImage;

        // constructor
        TicketViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.cell_ticket_txt_date);
            dateText.setTypeface(textTypeface);
            // Date, title, state and the place icon all use the CELL_TXT_KEY colour, so one
            // setting recolours them together.
            dateText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_TXT_KEY, AppSettings.DEFAULT_TRANSLUCENT_BLACK)));
            vipRect = itemView.findViewById(R.id.rectview_vip);
            vipLayout = itemView.findViewById(R.id.rl_cell_vip);
            validText = itemView.findViewById(R.id.cell_ticket_txt_vige);
            validText.setTypeface(textTypeface, Typeface.BOLD);
            validText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.VIP_TEXT_KEY, AppSettings.DEFAULT_WHITE_7)));
            // The VIP badge background and its text use separate setting keys, and the sold badge
            // below follows the same pattern.
            vipLayout.setBackgroundColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.VIP_BG_KEY, AppSettings.DEFAULT_ORANGE)));
            soldRect = itemView.findViewById(R.id.rectview_sold);
            soldLayout = itemView.findViewById(R.id.rl_cell_sold);
            soldText = itemView.findViewById(R.id.cell_ticket_txt_sold);
            soldText.setTypeface(textTypeface, Typeface.BOLD);
            soldText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.SOLD_TEXT_KEY, AppSettings.DEFAULT_WHITE_6)));
            soldLayout.setBackgroundColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.SOLD_BG_KEY, AppSettings.DEFAULT_RED)));

            priceText = itemView.findViewById(R.id.cell_ticket_txt_price);
            priceText.setTypeface(textTypeface, Typeface.BOLD);
            priceText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_PRICE_KEY, AppSettings.DEFAULT_BLUE)));
            ticketsText = itemView.findViewById(R.id.cell_ticket_txt_tickets);
            ticketsText.setTypeface(textTypeface, Typeface.BOLD);
            ticketsText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_TXT_KEY, AppSettings.DEFAULT_TRANSLUCENT_BLACK)));
            stateText = itemView.findViewById(R.id.cell_ticket_txt_state);
            stateText.setTypeface(textTypeface);
            stateText.setTextColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_TXT_KEY, AppSettings.DEFAULT_TRANSLUCENT_BLACK)));
            // Builds the place icon tinted with the cell text colour. It is attached to stateText
            // in the direction branch below.
            IconBuilder insideIcon = IconBuilder.create(appContext); // with context
            insideIcon.setColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_TXT_KEY, AppSettings.DEFAULT_TRANSLUCENT_BLACK));
            insideIcon.setIcon(R.drawable.ic_place_black_12dp);
            insideIcon.build();
            Drawable insideIconDrawable = insideIcon.getDrawable();
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
            // 16dp square. With empty bounds the icon would draw nothing.
            insideIconDrawable.setBounds(0, 0, (int) Post.dpToPx(appContext, 16), (int) Post.dpToPx(appContext, 16));


            deleteText = itemView.findViewById(R.id.cell_adp_favticket_txtdel);
            deleteText.setTypeface(textTypeface);
            deleteIcon = itemView.findViewById(R.id.cell_adp_favticket_imgdel);
            deleteIcon.setTypeface(iconTypeface);
            deleteLayout = itemView.findViewById(R.id.cell_adp_favticket_rldel);
            cellRect = itemView.findViewById(R.id.cell_ticket_rectview);
            // ln_cell gets the cell background colour, set separately from the cellRect card view.
            itemView.findViewById(R.id.ln_cell).setBackgroundColor(Color.parseColor("#"
                    + appSettings.getSettingOrDefault(AppSettings.CELL_BG_KEY, AppSettings.DEFAULT_WHITE_5)));
            ticketImage = itemView.findViewById(R.id.cell_ticket_img_ticket);
            // check direction
            RtlHelper tmpRtlHelper = new RtlHelper(appContext);
            // Direction is read per holder from pref_direction and defaults to RtlHelper.RTL.
            tmpRtlHelper.setDirection(prefManager.getString("pref_direction", RtlHelper.RTL));
            if (tmpRtlHelper.isRtl()) {
                dateText.setTextDirection(View.TEXT_DIRECTION_RTL);
                validText.setTextDirection(View.TEXT_DIRECTION_RTL);
                priceText.setTextDirection(View.TEXT_DIRECTION_RTL);
                ticketsText.setTextDirection(View.TEXT_DIRECTION_RTL);
                soldText.setTextDirection(View.TEXT_DIRECTION_RTL);

                // In RTL the VIP badge is rounded 25dp on its left corners and the sold badge on
                // its right corners, and the LTR branch mirrors this.
                vipRect.setBottomLeftRadius((int) Post.dpToPx(appContext, 25));
                vipRect.setTopLeftRadius((int) Post.dpToPx(appContext, 25));
                soldRect.setBottomRightRadius((int) Post.dpToPx(appContext, 25));
                soldRect.setTopRightRadius((int) Post.dpToPx(appContext, 25));

                // In RTL the place icon goes on the right of the state text, and in LTR on the
                // left.
                stateText.setCompoundDrawables(null, null, insideIconDrawable, null);
                stateText.setTextDirection(View.TEXT_DIRECTION_RTL);
                deleteText.setTextDirection(View.TEXT_DIRECTION_RTL);
                deleteIcon.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                dateText.setTextDirection(View.TEXT_DIRECTION_LTR);
                validText.setTextDirection(View.TEXT_DIRECTION_LTR);
                priceText.setTextDirection(View.TEXT_DIRECTION_LTR);
                ticketsText.setTextDirection(View.TEXT_DIRECTION_LTR);
                soldText.setTextDirection(View.TEXT_DIRECTION_LTR);

                soldRect.setBottomLeftRadius((int) Post.dpToPx(appContext, 25));
                soldRect.setTopLeftRadius((int) Post.dpToPx(appContext, 25));
                vipRect.setBottomRightRadius((int) Post.dpToPx(appContext, 25));
                vipRect.setTopRightRadius((int) Post.dpToPx(appContext, 25));


                stateText.setCompoundDrawables(insideIconDrawable, null, null, null);
                stateText.setTextDirection(View.TEXT_DIRECTION_LTR);
                deleteText.setTextDirection(View.TEXT_DIRECTION_LTR);
                deleteIcon.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }

    }
}
