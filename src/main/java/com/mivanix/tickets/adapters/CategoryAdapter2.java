/*
 * Shows a list of categories as rows, each with a title, an optional price suffix, a subcategory
 * chevron and an icon, taken from each Category and from settings read once in the constructor.
 * The constructor parses the stored "pref_setting" JSON, or a built-in default, into both display
 * settings and pricing options, and builds a translator from the stored language. Each bind asks
 * the database whether the category has children. That answer shows the chevron and also
 * suppresses the price, so only leaf categories get one. Colours, fonts and text direction are
 * fixed per holder at creation, while title, price, chevron and icon are reset on every bind.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.database.CategoryDao;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    /**
     * Public switch for callers: when false, titles never get a price suffix, even if pricing is
     * enabled.
     */
    public Boolean showPrice = true;
    private List<Category> categories;
    Context context;
    int layoutRes;
    Typeface textFont;
    Typeface iconFont;
    PrefManager prefs;
    AdOptions pricing;
    Translator translator;
    AppSettings appSettings;

    public CategoryAdapter2(Context context, int layoutRes, List<Category> categories) {
        this.categories = categories;
        this.context = context;
        textFont = PrefManager.getTypeface(context);
        iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutRes = layoutRes;
        prefs = new PrefManager(context);
        // The same stored string, or the same default, feeds both appSettings and pricing, so both
        // views of the settings agree.
        appSettings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        pricing = new AdOptions(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // -1 is passed when no language has been stored.
        translator = new Translator(context, prefs.getInt("pref_language", -1));

    }

    @NonNull
    @Override
    public CategoryAdapter2.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        CategoryAdapter2.CategoryViewHolder myholder = new CategoryAdapter2.CategoryViewHolder(view);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter2.CategoryViewHolder holder, int i) {
        // Looked up once per bind, and each call opens and closes a CategoryDao, so binding costs
        // one query per row shown.
        boolean hasSubs = hasChildren(categories.get(i).getId());
        String price = "";
        // A price suffix is built only when the price mode option equals the per-category mode;
        // otherwise price stays empty and the plain name is shown.
        if (pricing.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_CATEGORY)) {
            if (!pricing.getPricePerCategory(categories.get(i).getId()).equals("")) {
                // A stored price of "0" on a leaf category gives name + " (" + translated free
                // text + ") ". A category with children gets no suffix at all.
                if (pricing.getPricePerCategory(categories.get(i).getId()).equals("0") && !hasSubs) {
                    price = " (" + String.format("%s", translator.translate(context.getResources().getString(R.string.act_send_tickets_str_txtfree))) + ") ";
                } else if (!pricing.getPricePerCategory(categories.get(i).getId()).equals("") && !hasSubs) {
                    // Any other non-empty price is formatted and followed by the translated
                    // currency, e.g. a stored "250" becomes " (" + formatPrice("250") + " " +
                    // currency + ") ".
                    price = " (" + String.format("%s %s",
                            Post.formatPrice(pricing.getPricePerCategory(categories.get(i).getId())),
                            translator.translate(pricing.getOption(AdOptions.CURRENCY_KEY))) + ") ";
                }
            }
        }

        if (showPrice) {
            // Boolean.valueOf yields true only for the text "true" in any letter case, so a
            // missing or different value for the pricing switch drops the suffix built above.
            if (!price.equals("") && Boolean.valueOf(pricing.getOption(AdOptions.PRICING_ENABLED_KEY))) {
                holder.titleText.setText(translator.translate(categories.get(i).getName()) + price);
            } else {
                holder.titleText.setText(translator.translate(categories.get(i).getName()));
            }
        } else {
            holder.titleText.setText(translator.translate(categories.get(i).getName()));
        }


        if (hasSubs) {
            holder.chevronText.setVisibility(View.VISIBLE);

        } else {
            holder.chevronText.setVisibility(View.GONE);
        }
        // Visibility and the old bitmap are reset because the holder may be recycled from a row
        // whose icon was hidden after a failed load start.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        // Only an exception thrown while starting the load hides the icon; a load that fails later
        // leaves the cleared image visible.
        try {
            Picasso.with(context)
                    .load(categories.get(i).getIcon())
                    .into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.GONE);
        }


    }

    /**
     * Returns true when at least one category row has a parent equal to id; for id 7 the query
     * condition is "parent = 7". The DAO is opened before the single query and closed after it.
     */
    public boolean hasChildren(int id) {
        CategoryDao catdao = new CategoryDao(context);
        catdao.open();
        List<Category> lstcat = catdao.queryCategories("parent = " + id);
        catdao.close();
        return (lstcat.size() > 0);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The list is held by the reference given to the constructor, so changes made by the
        // caller appear only after the caller notifies the adapter.
        return categories.size();
    }


    /**
     * Fixes one category row's font, colours and direction when the row is created.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView chevronText;
        LinearLayout borderLayout;
        ImageView imageView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.cell_cats_txt);
            titleText.setTypeface(textFont);
            // One colour setting is used for the title, the chevron and the border.
            // Color.parseColor throws IllegalArgumentException unless the text after "#" is a six-
            // or eight-digit hex colour.
            titleText.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            chevronText = (TextView) itemView.findViewById(R.id.cell_cats_img);
            chevronText.setTypeface(iconFont);
            chevronText.setTextColor(Color.parseColor("#" + appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            borderLayout = (LinearLayout) itemView.findViewById(R.id.cell_cats_border);
            borderLayout.setBackgroundColor(Color.parseColor("#"  +appSettings.getSettingOrDefault(AppSettings.ADS_CAT_TXT_KEY,AppSettings.DEFAULT_BLACK_3)));
            imageView = (ImageView) itemView.findViewById(R.id.cell_cats_imgcat);

            // Direction is read from the stored preference each time a holder is created, so a
            // change applies only to holders created afterwards.
            RtlHelper rtlHelper = new RtlHelper(context);
            rtlHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
            if (rtlHelper.isRtl()) {
                // The chevron points left in right-to-left layouts and right otherwise, so it
                // always points toward the end of the reading direction.
                chevronText.setText(context.getResources().getString(R.string.font_awesome_chevron_left));
                titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                chevronText.setText(context.getResources().getString(R.string.font_awesome_chevron_right));
                titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

        }
    }
}
