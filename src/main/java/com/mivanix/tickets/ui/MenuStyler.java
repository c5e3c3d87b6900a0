/*
 * Applies the user's chosen font to every text view under a view, and loads font files from
 * assets. applyFontRecursive walks down through view groups and sets the Typeface from PrefManager
 * on each TextView leaf. PrefManager in turn calls loadTypeface, so the two classes call each
 * other for font lookups.
 */
package com.mivanix.tickets.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.tickets.preferences.PrefManager;

public class MenuStyler {


    public static void applyFontRecursive(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // Each TextView leaf looks up the preference and loads the font again; a ViewGroup
                // itself gets no typeface.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFontRecursive(context, child);
                }
            } else if (v instanceof TextView) {

                ((TextView) v).setTypeface(PrefManager.getTypeface(context));
            }
            else if (v instanceof EditText) {

                ((TextView) v).setTypeface(PrefManager.getTypeface(context));
            }

        } catch (Exception ignored) {
        }
    }

    public static Typeface loadTypeface(Context context, String typefaceFileName) {
        // Paths are relative to the assets root, e.g. "yekan.ttf" becomes font/yekan.ttf;
        // createFromAsset throws if the file is missing.
        return Typeface.createFromAsset(context.getAssets(), "font/" + typefaceFileName);

    }


}
