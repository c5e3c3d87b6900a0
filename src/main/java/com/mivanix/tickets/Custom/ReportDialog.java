/*
 * Shows a two-field form for a subject and a description, and passes both texts to a
 * ReportListener when send is tapped. The constructor loads colour settings, falling back to a
 * built-in JSON default, and reads the stored text direction. onCreate then inflates and
 * translates the layout and uses those values to tint the inputs, align them right or left, and
 * colour the send button.
 */
package com.mivanix.tickets.Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

public class ReportDialog extends Dialog {

    public Activity activity;
    TextView titleView;
    AppCompatEditText subjectInput, descriptionInput;
    Button sendButton;
    AppSettings appSettings;
    PrefManager prefs;
    Typeface typeface;
    private ReportListener listener;
    /**
     * Holds the direction read in the constructor; onCreate asks it whether to lay out the inputs
     * right-to-left.
     */
    RtlHelper directionHelper;

    public ReportDialog(Activity activity, ReportListener listener) {
        super(activity);
        this.activity = activity;
        this.typeface = PrefManager.getTypeface(activity);
        prefs = new PrefManager(ReportDialog.this.activity);
        this.listener = listener;
        // The default JSON is used only when no settings are stored, so the button colours below
        // always have hex values to parse. Colours are six hex digits without '#'.
        appSettings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":\"\"\n" +
                "}}"));
        directionHelper = new RtlHelper(activity);
        // When no direction preference exists, the helper's own default applies.
        directionHelper.setDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
    }

    /**
     * The suppression covers setSupportBackgroundTintList, an AppCompat method marked for
     * restricted use.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_report);
        Translator x = new Translator(activity, prefs.getInt("pref_language", 1));
        // The translator is created here rather than in the constructor and is applied only once
        // the layout is inflated and its views exist.
        x.translateView(getWindow().getDecorView().getRootView());
        subjectInput = findViewById(R.id.dlg_subject);
        descriptionInput = findViewById(R.id.dlg_des);
        titleView = findViewById(R.id.dlg_title);
        sendButton = findViewById(R.id.dlg_send);
        // Black tint and hint colours are fixed rather than taken from settings, so the inputs
        // stay readable on the dialog background.
        subjectInput.setSupportBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
        subjectInput.setHintTextColor(ColorStateList.valueOf(Color.BLACK));
        descriptionInput.setSupportBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
        descriptionInput.setHintTextColor(ColorStateList.valueOf(Color.BLACK));
        // Both inputs get matching direction and gravity, so text starts on the right in RTL mode
        // and on the left otherwise.
        if (directionHelper.isRtl()) {
            subjectInput.setTextDirection(View.TEXT_DIRECTION_RTL);
            subjectInput.setGravity(Gravity.RIGHT);
            descriptionInput.setTextDirection(View.TEXT_DIRECTION_RTL);
            descriptionInput.setGravity(Gravity.RIGHT);
        } else {
            subjectInput.setTextDirection(View.TEXT_DIRECTION_LTR);
            subjectInput.setGravity(Gravity.LEFT);
            descriptionInput.setTextDirection(View.TEXT_DIRECTION_LTR);
            descriptionInput.setGravity(Gravity.LEFT);
        }
        // Only the send button uses theme colours from settings; the title is set to black on the
        // next lines.
        sendButton.setBackgroundColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_BG_KEY)));
        sendButton.setTextColor(Color.parseColor("#" + appSettings.getSetting(AppSettings.ACT_TEXT_KEY)));
        titleView.setTextColor(Color.BLACK);
        sendButton.setTypeface(typeface);
        descriptionInput.setTypeface(typeface);
        subjectInput.setTypeface(typeface);
        titleView.setTypeface(typeface);
        bindSendClick();
        // With outside taps ignored, the dialog closes only by cancel or by the listener.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sending does not dismiss the dialog; the listener receives the dialog so it can validate the
     * texts and close it itself.
     */
    void bindSendClick() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texts are passed as typed, including empty strings.
                ReportDialog.this.listener.onReportSubmitted(subjectInput.getText().toString(), descriptionInput.getText().toString(), ReportDialog.this);
            }
        });
    }

    /**
     * The dialog argument lets the handler dismiss it or keep it open after inspecting the input.
     */
    public interface ReportListener {
        void onReportSubmitted(String subject, String description, ReportDialog dialog);
    }
}
