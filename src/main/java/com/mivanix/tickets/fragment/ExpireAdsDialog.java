/*
 * Builds the renewal form for an expired ad and returns the user's choices through
 * Listener.onConfirm. onCreateView reads the stored settings string twice: once as AdOptions for
 * prices and pricing modes, and once as AppSettings for colors. It then fills three sections and
 * decides which of them are visible. The checkbox and spinner listeners write into specialChecked
 * and selectedPrice, and the pricing-mode check writes categoryId. The confirm button reads all
 * three, together with the ad's post id, before dismissing. An empty string in any of those fields
 * means that option was not chosen.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.R;
import com.mivanix.tickets.adapters.PriceAdapter;
import com.mivanix.tickets.model.AdOptions;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.Pack;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with special, category and single-price options for an expired ad; the listener and ad
 * come through the constructor, so a system-recreated instance has neither and closes itself.
 */
@SuppressLint("ValidFragment")
public class ExpireAdsDialog extends DialogFragment {


    PrefManager prefs;
    Translator translator;
    TextView specialSubject, specialIcon, titleView, categoryIcon, categorySubject, singlePriceIcon, singlePriceSubject;
    Typeface textTypeface, iconTypeface;
    AdOptions settingsStore;
    AppSettings colorSettings;
    CheckBox specialCheck, categoryCheck;
    Button confirmButton;
    Spinner spinnerSinglePrice;
    ConstraintLayout layoutCategory,layoutSpecial,layoutSinglePrice;
    List<Pack> prices = new ArrayList<>();

    Post expireAd;
    /**
     * These values are handed to onConfirm. Each starts empty and is filled by a UI callback or by
     * the pricing-mode check below, so an option the user never touched arrives as an empty
     * string.
     */
    String categoryId = "",specialChecked="",selectedPrice="";
    public Listener listener;

    public ExpireAdsDialog() {
    }

    public ExpireAdsDialog(Listener listener, Post expireAd) {
        this.listener = listener;
        this.expireAd = expireAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (expireAd == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.lay_dlg_expireads, container, false);
        // This runs in onCreateView because the dialog's content is not installed yet.
        // Window.requestFeature throws once content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefs = new PrefManager(getContext());
        translator = new Translator(getContext(), prefs.getInt("pref_language", 1));
        // Both parsers get the same stored "pref_setting" string, and each getString call passes
        // the same inline JSON settings document as its second argument.
        settingsStore = new AdOptions(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        textTypeface = PrefManager.getTypeface(getActivity());
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        colorSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));


        titleView = (TextView) view.findViewById(R.id.lay_dlg_expireads_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(translator.translate(titleView.getText().toString().trim()));
        // Setting values are bare hex, so "#" is prepended before parsing; for example "ce3b3c"
        // becomes "#ce3b3c". Color.parseColor throws IllegalArgumentException on a malformed
        // value.
        titleView.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));



        layoutSpecial =view.findViewById(R.id.cl_3);
        specialCheck = (CheckBox) view.findViewById(R.id.ch_spical);
        specialCheck.setTypeface(textTypeface);
        specialSubject = view.findViewById(R.id.txt_spical_subject);
        specialSubject.setTypeface(textTypeface);
        specialIcon = view.findViewById(R.id.ico_spical);
        specialIcon.setTypeface(iconTypeface);
        specialIcon.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        // This stays 0 when the option is missing or is not an integer, because the parse
        // exception is swallowed. A value of 0 then hides the special section.
        int sticky = 0;

        try {
            sticky = Integer.parseInt(settingsStore.getOption(AdOptions.SPECIAL_PRICE_KEY));
        } catch (Exception ex) {
        }
        specialCheck.setText(String.format("%s %s", Post.formatPrice(String.valueOf(sticky)), settingsStore.getOption(AdOptions.CURRENCY_KEY)));
        // The special section is shown only when the price is positive and the pricing flag reads
        // "true". Boolean.valueOf ignores case and returns false for anything else, including
        // null. For example, "100" with "TRUE" shows it, while "100" with "yes" or "0" with "true"
        // hides it.
        if (sticky > 0 && Boolean.valueOf(settingsStore.getOption(AdOptions.PRICING_ENABLED_KEY))) {
            layoutSpecial.setVisibility(View.VISIBLE);

        } else {
            layoutSpecial.setVisibility(View.GONE);
        }
        // The checkbox state is stored as "1" when ticked and "" when cleared, and onConfirm
        // receives it in that form.
        specialCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    specialChecked = "1";

                } else {
                    specialChecked = "";
                }
            }
        });

        categoryCheck = (CheckBox) view.findViewById(R.id.ch_category);
        categoryCheck.setTypeface(textTypeface);
        categorySubject = view.findViewById(R.id.txt_category_subject);
        categorySubject.setTypeface(textTypeface);
        layoutCategory = view.findViewById(R.id.cl_1);
        categoryIcon = view.findViewById(R.id.ico_category);
        categoryIcon.setTypeface(iconTypeface);
        categoryIcon.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        String categoryPrice = "";
        // A category price label appears only in category mode and only when the ad's category has
        // a non-empty price. Otherwise the category checkbox keeps empty text.
        if (settingsStore.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_CATEGORY)) {
            if (!settingsStore.getPricePerCategory(expireAd.getCatId()).equals("")) {
                categoryPrice = String.format("%s %s", Post.formatPrice(settingsStore.getPricePerCategory(expireAd.getCatId())), settingsStore.getOption(AdOptions.CURRENCY_KEY));
            }
        }
        categorySubject.setText(expireAd.getCats());
        categoryCheck.setText(categoryPrice);

        spinnerSinglePrice = (Spinner) view.findViewById(R.id.spn_siprice);
        layoutSinglePrice = view.findViewById(R.id.cl_2);
        singlePriceSubject = (TextView) view.findViewById(R.id.txt_singelprice_subject);
        singlePriceSubject.setTypeface(textTypeface);
        singlePriceIcon = view.findViewById(R.id.ico_singelprice);
        singlePriceIcon.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        singlePriceIcon.setTypeface(iconTypeface);

        // The spinner adapter and the selection listener share this list, so spinner position i
        // maps to prices.get(i).
        prices = Pack.fromJsonArray(settingsStore.getSinglePrices());

        PriceAdapter adapter = new PriceAdapter(getContext(), R.layout.adp_cell_singleprice, prices);
        spinnerSinglePrice.setAdapter(adapter);

        spinnerSinglePrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The pack id is stored as a string. selectedPrice stays empty until the spinner
                // reports a selection.
                selectedPrice = String.valueOf(prices.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The two pricing sections exclude each other. Pack mode with pricing enabled shows the
        // spinner and leaves categoryId empty. Any other combination shows the category section
        // and preloads categoryId with the ad's category id; the category checkbox state is not
        // read.
        if (settingsStore.getOption(AdOptions.PRICE_MODE_KEY).equals(AdOptions.PRICE_MODE_PACK) && Boolean.valueOf(settingsStore.getOption(AdOptions.PRICING_ENABLED_KEY))) {
            layoutSinglePrice.setVisibility(View.VISIBLE);
            layoutCategory.setVisibility(View.GONE);

        } else {
            layoutSinglePrice.setVisibility(View.GONE);
            layoutCategory.setVisibility(View.VISIBLE);
            categoryId=String.valueOf(expireAd.getCatId());
        }

        confirmButton = (Button) view.findViewById(R.id.lay_dlg_expireads_btn);
        confirmButton.setTypeface(textTypeface);
        confirmButton.setText(translator.translate(confirmButton.getText().toString().trim()));
        confirmButton.setBackgroundColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_BG_KEY)));
        confirmButton.setTextColor(Color.parseColor("#" + colorSettings.getSetting(AppSettings.ACT_TEXT_KEY)));


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the post id and the three collected strings, then closes the dialog.
                listener.onConfirm(String.valueOf(expireAd.getPostId()),categoryId,specialChecked,selectedPrice);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        // Stretches the window to full width and lets the height follow the content. This is done
        // after super.onStart, which is when the dialog's window is shown.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * postId is always the ad's id. The other three arguments are empty strings when their option
     * was not chosen or does not apply in the current pricing mode.
     */
    public interface Listener {
        public void onConfirm(String postId, String categoryId, String specialChecked, String selectedPrice);
    }
}
