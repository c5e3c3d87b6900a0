/*
 * Reads and writes typed values in the private shared-preferences file named "pref", and turns the
 * stored font choice into a font file name or a loaded Typeface. Each accessor opens that file
 * again through the stored context. Each setter calls commit, so the write has finished on disk
 * before it returns, and the calling thread is blocked meanwhile. The static helpers build their
 * own PrefManager or read the file directly, so they need only a Context. getTypeface relies on
 * MenuStyler.loadTypeface to load from the app's font assets.
 */
package com.mivanix.tickets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.mivanix.tickets.ui.MenuStyler;

import static android.content.Context.MODE_PRIVATE;

public class PrefManager {
    public final static long DEFAULT_TIME = 0;
    Context context;

    public PrefManager(Context context) {
        this.context = context;
    }


    public void putString(String name, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        // commit writes synchronously and returns a success flag, which is ignored here.
        sharedPreferences.edit().putString(name, value).commit();
    }

    public String getString(String name, String defValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        // The default is returned when the key is absent; a value stored under another type makes
        // getString throw ClassCastException.
        String value = sharedPreferences.getString(name, defValue);
        return value;
    }


    public void putInt(String name, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        sharedPreferences.edit().putInt(name, value).commit();
    }

    public int getInt(String name, int defValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        int value = sharedPreferences.getInt(name, defValue);
        return value;
    }

    public void setLong(String name, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        sharedPreferences.edit().putLong(name, value).commit();
    }

    public long getLong(String name, long defValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        long value = sharedPreferences.getLong(name, defValue);
        return value;
    }


    /**
     * The Boolean is unboxed for putBoolean, so a null value throws NullPointerException; the same
     * holds for a null default in getBoolean.
     */
    public void setBoolean(String name, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(name, value).commit();
    }

    public Boolean getBoolean(String name, Boolean defValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        Boolean value = sharedPreferences.getBoolean(name, defValue);
        return value;
    }

    /**
     * Maps the stored DEFAULT_FONT_APP code to a font file name. Unset reads as "5" and gives
     * IRANSans.ttf, "1" to "6" each pick their own file, and any other value, e.g. "9", falls back
     * to yekan.ttf. The preference is read again for each comparison.
     */
    public static String getFontFileName(Context context) {

        PrefManager prf = new PrefManager(context);
        if (prf.getString("DEFAULT_FONT_APP", "5").equals("1")) {
            return "yekan.ttf";
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("2")) {
            return "koodak.ttf";
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("3")) {
            return "trafic.ttf";
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("4")) {
            return "nazanin.ttf";
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("5")) {
            return "IRANSans.ttf";
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("6")) {
            return "arial.ttf";
        } else {
            return "yekan.ttf";
        }
    }

    /**
     * Uses the same code-to-file mapping as getFontFileName but returns the loaded font.
     * loadTypeface runs on every call, with no caching here.
     */
    public static Typeface getTypeface(Context context) {
        Typeface typeface;
        PrefManager prf = new PrefManager(context);
        if (prf.getString("DEFAULT_FONT_APP", "5").equals("1")) {
            typeface = MenuStyler.loadTypeface(context, "yekan.ttf");
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("2")) {
            typeface = MenuStyler.loadTypeface(context, "koodak.ttf");
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("3")) {
            typeface = MenuStyler.loadTypeface(context, "trafic.ttf");

        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("4")) {
            typeface = MenuStyler.loadTypeface(context, "nazanin.ttf");

        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("5")) {
            typeface = MenuStyler.loadTypeface(context, "IRANSans.ttf");
        } else if (prf.getString("DEFAULT_FONT_APP", "5").equals("6")) {
            typeface = MenuStyler.loadTypeface(context, "arial.ttf");
        } else {
            typeface = MenuStyler.loadTypeface(context, "yekan.ttf");
        }
        return typeface;
    }
    /**
     * Reads pref_register_frm straight from the same "pref" file, returning an empty string when
     * the key is absent.
     */
    public static String getRegisterFrm(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        String frm = sharedPreferences.getString("pref_register_frm", "");
        return frm;
    }


}
