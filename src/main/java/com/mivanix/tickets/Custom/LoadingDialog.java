/*
 * Shows a spinner with a translated message that cannot be dismissed by touching outside.
 * setMessage must be called before the first show(), because onCreate reads message once to fill
 * the text view. Later calls do not change the text already shown.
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
import com.rey.material.widget.ProgressView;

public class LoadingDialog extends Dialog {


    public Activity activity;
    public String message;
    RtlHelper direction;
    PrefManager prefs;
    Typeface typeface;

    public LoadingDialog(Activity a) {
        super(a);
        this.activity = a;
        direction = new RtlHelper(activity);
        prefs = new PrefManager(activity);
        typeface = PrefManager.getTypeface(a);
    }
    public void setMessage(String msg){
        message=msg;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_async);
        TextView txt=findViewById(R.id.custom_dialog_async_txt);
        ProgressView pview=findViewById(R.id.custom_dialog_async_pview);
        pview.start();
        // The stored message is passed through the translator before display. Here pref_language
        // defaults to -1 when unset.
        Translator translator = new Translator(activity, prefs.getInt("pref_language", -1));
        String str = translator.translate(message);
        txt.setText(str);
        txt.setTypeface(typeface);
        if (direction.isRtl()) {
            txt.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            txt.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // Touches outside are ignored, so the dialog stays until code dismisses it or the user
        // presses back.
        setCanceledOnTouchOutside(false);
    }

}
