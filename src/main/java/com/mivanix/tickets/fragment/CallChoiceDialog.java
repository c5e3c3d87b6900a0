/*
 * Shows a small dialog that offers to call or text a given phone number and reports the user's
 * choice through ChoiceListener. The caller supplies the listener and the number. onCreateView
 * inflates the layout, applies a title font from preferences and an icon font, labels both rows
 * with the number, and wires three click handlers. Each handler tells the listener and closes the
 * dialog, and onStart then widens the window.
 */
package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.preferences.PrefManager;

@SuppressLint("ValidFragment")
public class CallChoiceDialog extends DialogFragment {
    /**
     * iconFont is loaded from the bundled Font Awesome asset and set on the icon TextViews, so
     * their text draws as icons.
     */
    Typeface titleFont, iconFont;
    PrefManager prefStore;
    public ChoiceListener listener;
    TextView smsText, smsIcon, callText, callIcon;
    RelativeLayout smsRow, callRow;
    String phone;

    /**
     * Both arguments are kept in fields and read later by the click handlers, so phone is the
     * exact string later passed to onCall and onSms.
     */
    public CallChoiceDialog(ChoiceListener listener, String phone) {
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.frg_choice_call, container, false);
        // requestFeature only works before the dialog's content is set, and DialogFragment
        // attaches the view returned here only after onCreateView, so the title bar is removed at
        // this point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        prefStore = new PrefManager(getContext());
        titleFont = PrefManager.getTypeface(getActivity());
        iconFont = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");
        // Falls back to the built-in default settings JSON when the pref_setting preference has
        // never been written.
        String JSON_Str = prefStore.getString("pref_setting", "{\"app_setting\":{\n" +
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
                "\"str_tell_fields\":" + "\"" + "" + "\"" + "\n" +
                "}}");

        AppSettings appSetting = new AppSettings(JSON_Str);

        TextView txtTitle = dialog.findViewById(R.id.frg_choice_call_txt_title);
        txtTitle.setTypeface(titleFont);

        callText = dialog.findViewById(R.id.frg_choice_call_txtcall);
        callText.setTypeface(titleFont);
        // The label is a fixed prefix that ends in a space, followed directly by the number, so
        // the same number appears on both rows.
        callText.setText(String.format("%s%s", "تماس ", phone));
        callIcon = dialog.findViewById(R.id.frg_choice_call_iccall);
        callIcon.setTypeface(iconFont);

        smsText = dialog.findViewById(R.id.frg_choice_call_txtsms);
        smsText.setTypeface(titleFont);
        smsText.setText(String.format("%s%s", "پیامک ", phone));
        smsIcon = dialog.findViewById(R.id.frg_choice_call_icsms);
        smsIcon.setTypeface(iconFont);

        callRow = dialog.findViewById(R.id.frg_choice_call_rlcall);
        smsRow = dialog.findViewById(R.id.frg_choice_call_rlsms);


        TextView txtCancle = dialog.findViewById(R.id.frg_choice_call_txt_cancle);
        txtCancle.setTypeface(titleFont);
        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog before telling the listener, while the SMS and call
                // rows notify the listener first and close after.
                getDialog().cancel();
                listener.onCancel();
            }
        });
        smsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSms(phone);
                getDialog().cancel();
            }
        });
        callRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCall(phone);
                getDialog().cancel();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is shown embedded rather than as a dialog,
        // and then there is no window to resize.
        if (getDialog() == null) {
            return;
        }
        // MATCH_PARENT stretches the window to the screen width, and WRAP_CONTENT keeps its height
        // to the rows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Both action callbacks receive the phone string the dialog was built with. In this class
     * onCancel is called only from the cancel label, not when the dialog is dismissed in any other
     * way.
     */
    public interface ChoiceListener {
        void onCall(String phone);

        void onSms(String phone);

        void onCancel();
    }
}
