/*
 * Shows a modal two-button prompt built from four caller-supplied strings and reports the choice
 * through ConfirmListener. The constructor only stores the strings and loads the typeface and
 * preferences. The views are inflated, filled, translated, styled and given their text direction
 * in onCreate, which Android runs on the first show(). Each button calls the matching listener
 * method and then cancels the dialog.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

public class ConfirmDialog extends Dialog {

    TextView titleView;
    TextView descriptionView;
    TextView okView;
    TextView cancelView;
    public Activity activity;
    Typeface typeface;
    PrefManager prefs;
    RtlHelper direction;
    private ConfirmListener listener;
    private String title;
    private String description;
    private String okText;
    private String cancelText;

    /**
     * Parameters t, d, o and c are the title, body, confirm and cancel texts. None may be null,
     * because onCreate sets all four and trims the title.
     */
    public ConfirmDialog(Activity a, ConfirmListener listener, String t, String d, String o, String c) {
        super(a);
        activity = a;
        typeface = PrefManager.getTypeface(a);
        prefs = new PrefManager(a);
        this.listener = listener;
        title = t;
        description = d;
        okText = o;
        cancelText = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert);
        direction = new RtlHelper(getContext());
        titleView = (TextView) findViewById(R.id.dlg_alert_title);
        descriptionView = (TextView) findViewById(R.id.dlg_alert_des);
        okView = (TextView) findViewById(R.id.dlg_alert_ok);
        cancelView = (TextView) findViewById(R.id.dlg_alert_cancle);
        titleView.setText(title);
        descriptionView.setText(description);
        okView.setText(okText);
        cancelView.setText(cancelText);
        // Runs after the four texts are set, so whatever translateView does to the view tree
        // applies to the caller's strings too. The language falls back to 1 when pref_language is
        // unset.
        Translator translator = new Translator(activity, prefs.getInt("pref_language", 1));
        translator.translateView(getWindow().getDecorView().getRootView());
        // A blank or whitespace-only title, such as "  ", hides the title row instead of leaving
        // an empty gap above the body.
        if (title.trim().equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setTypeface(typeface);
        descriptionView.setTypeface(typeface);
        okView.setTypeface(typeface);
        cancelView.setTypeface(typeface);
        if (direction.isRtl()) {
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            descriptionView.setTextDirection(View.TEXT_DIRECTION_RTL);
            okView.setTextDirection(View.TEXT_DIRECTION_RTL);
            cancelView.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            titleView.setTextDirection(View.TEXT_DIRECTION_LTR);
            descriptionView.setTextDirection(View.TEXT_DIRECTION_LTR);
            okView.setTextDirection(View.TEXT_DIRECTION_LTR);
            cancelView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        setButtonListeners();
        // Touches outside are ignored. A back press still cancels the dialog, but without calling
        // onConfirm or onCancel, because only the two buttons reach the listener.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The listener is called first and cancel() second, so the callback runs while the dialog is
     * still showing.
     */
    void setButtonListeners() {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                cancel();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                cancel();
            }
        });



    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
