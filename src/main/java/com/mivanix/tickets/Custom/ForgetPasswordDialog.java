/*
 * Shows a single-field dialog that collects a login identifier for password recovery and passes
 * it, together with the dialog itself, to ForgetPasswordListener. The constructor parses the
 * stored app settings, falling back to a built-in JSON default. onCreate inflates and translates
 * the layout, then styles the field and button from those settings and from the saved registration
 * form. The dialog never closes itself on submit; the listener receives the instance so it decides
 * when to dismiss it.
 */
package com.mivanix.tickets.Custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.R;
import com.mivanix.tickets.Module_Register.form.SmsSettings;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

public class ForgetPasswordDialog extends Dialog {

    public Activity activity;
    Typeface typeface;
    AppCompatEditText emailInput;
    Button forgetButton;
    RtlHelper direction;
    PrefManager prefs;
    AppSettings settings;
    private ForgetPasswordListener listener;

    public ForgetPasswordDialog(Activity a, ForgetPasswordListener listener) {
        super(a);
        activity = a;
        typeface = PrefManager.getTypeface(a);
        prefs = new PrefManager(a);
        this.listener = listener;
        // When pref_setting has never been saved, this inline JSON with an app_setting object
        // supplies the colour keys that onCreate reads, so the AppSettings lookups still find
        // values.
        String sttmp = prefs.getString("pref_setting", "{\"app_setting\":{\n" +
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
                "}}");
        settings = new AppSettings(sttmp);
        direction = new RtlHelper(a);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_forget_password);
        // Translation runs before the views are looked up and the hint is assigned, so the hint
        // set below is not part of this translation pass.
        Translator translator = new Translator(activity, prefs.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        emailInput = (AppCompatEditText) findViewById(R.id.dlg_forget_edt_mail);
        forgetButton = (Button) findViewById(R.id.dlg_forget_btnforget);
        if (direction.isRtl()) {
            emailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            emailInput.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // The hint text comes from the saved registration form, read from pref_register_frm with
        // an empty string when nothing is stored.
        SmsSettings frm_settings = new SmsSettings(prefs.getString("pref_register_frm", ""));
        emailInput.setHint(frm_settings.getLoginTitle(activity));
        // Colour values are stored without the leading hash, so "ce3b3c" becomes "#ce3b3c". A
        // value that is not valid hex makes Color.parseColor throw, and onCreate then fails.
        emailInput.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY))));
        emailInput.setHintTextColor(ColorStateList.valueOf(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY))));

        forgetButton.setBackgroundColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_BG_KEY)));
        forgetButton.setTextColor(Color.parseColor("#" + settings.getSetting(AppSettings.ACT_TEXT_KEY)));

        forgetButton.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        setButtonListeners();
        setCanceledOnTouchOutside(false);
    }

    void setButtonListeners() {
        // Whatever is in the field is sent as-is, including an empty string, with no length or
        // format check here.
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(emailInput.getText().toString(), ForgetPasswordDialog.this);
            }
        });
    }

    public interface ForgetPasswordListener {
        void onSubmit(String mail, ForgetPasswordDialog dialog);
    }

}
