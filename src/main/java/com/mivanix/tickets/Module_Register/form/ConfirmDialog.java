/*
 * Shows a modal two-button confirmation built from layout dlg_alert, with the title and button
 * labels given to the constructor and a typeface from PrefManager applied to all three text views.
 * The constructor only stores values. Views are looked up and filled in onCreate, which Dialog
 * runs when the dialog is first shown. Tapping either button calls the matching ConfirmListener
 * method first and then dismisses the dialog. Touches outside the dialog do not cancel it.
 */
package com.mivanix.tickets.Module_Register.form;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;

public class ConfirmDialog extends Dialog {
    public Activity activity;
    TextView titleView,okButton,cancelButton;
    Typeface typeface;
    /**
     * Receives the button taps; it is called without a null check, so callers must pass a non-null
     * listener.
     */
    private ConfirmListener listener;
    private String title, textButtonOk, textButtonCancel;

    /**
     * Callback pair; exactly one of the two runs per button tap, before the dialog closes.
     */
    public interface ConfirmListener
    {
        void onOk();
        void onCancel();
    }
    public ConfirmDialog(Activity activity, ConfirmListener listener, String title, String textButtonOk, String textButtonCancel) {
        super(activity);
        this.activity = activity;
        // Read once here, so a typeface change made while this dialog exists is not picked up.
        typeface = PrefManager.getTypeface(activity);
        new AppSettings(new PrefManager(this.activity).getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        this.listener=listener;
        this.title = title;
        this.textButtonOk = textButtonOk;
        this.textButtonCancel = textButtonCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert);

        titleView=(TextView)findViewById(R.id.dlg_alert_title);
        titleView.setTypeface(typeface);
        titleView.setText(title);

        okButton=(TextView)findViewById(R.id.dlg_alert_ok);
        okButton.setTypeface(typeface);
        okButton.setText(textButtonOk);

        cancelButton=(TextView)findViewById(R.id.dlg_alert_cancle);
        cancelButton.setTypeface(typeface);
        cancelButton.setText(textButtonCancel);

        setupButtons();
        // Back presses can still cancel the dialog, and that path calls neither listener method,
        // since no cancel listener is set.
        setCanceledOnTouchOutside(false);
    }

    void setupButtons()
    {

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                listener.onOk();
                ConfirmDialog.this.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
                ConfirmDialog.this.dismiss();
            }
        });
    }

}
