/*
 * Builds a title-less dialog whose content is a vertical column of three text rows made in code: a
 * bold title, a camera row and a gallery row. Each row is translated and set in the app's font and
 * reading direction. Both action rows dismiss the dialog before calling the listener, so the
 * listener's work starts with the dialog already closing.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

/**
 * Asks where a new picture comes from: a tap on camera or gallery closes the dialog and tells
 * the listener, which starts the matching intent. The rows are built in code.
 */
public class ImagePickerDialog extends Dialog {

    private final Activity activity;
    private final ImagePickerListener listener;

    public ImagePickerDialog(Activity activity, ImagePickerListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so it runs here before the
        // layout is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PrefManager prefs = new PrefManager(activity);
        Translator translator = new Translator(activity, prefs.getInt("pref_language", 1));
        Typeface typeface = PrefManager.getTypeface(activity);
        // RtlHelper reads "pref_direction" and treats every value except "ltr" as right-to-left,
        // so a missing preference also gives TEXT_DIRECTION_RTL.
        int direction = new RtlHelper(activity).isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // addRow returns the row it added, which lets the title be made bold afterwards and the
        // two action rows get their click listeners.
        TextView title = addRow(layout, translator.translate(activity.getString(R.string.dialog_add_pic_strtitle)), typeface, direction);
        title.setTypeface(typeface, Typeface.BOLD);
        addRow(layout, translator.translate(activity.getString(R.string.dialog_add_pic_strcamera)), typeface, direction)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onCamera();
                    }
                });
        addRow(layout, translator.translate(activity.getString(R.string.dialog_add_pic_strgallery)), typeface, direction)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onGallery();
                    }
                });
        setContentView(layout);
    }

    private TextView addRow(LinearLayout layout, String text, Typeface typeface, int direction) {
        TextView row = new TextView(activity);
        // This is 16dp converted to pixels for the screen density and truncated toward zero; at
        // density 2.0 it gives 32px, and at 1.5 it gives 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTypeface(typeface);
        row.setTextDirection(direction);
        row.setText(text);
        // Each row fills the width and wraps its text height. Rows stack in the order they are
        // added, so the title sits on top, then camera, then gallery.
        layout.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return row;
    }

    public interface ImagePickerListener {
        void onCamera();

        void onGallery();
    }
}
