/*
 * Replaces the visible text in a view tree with translations from the local word table, but only
 * while the boolean "pref_is_multiLan" in the "pref" preferences is true. translateView flattens
 * the hierarchy with collectViews, picks widgets by exact class, and passes each one's trimmed
 * text (or an EditText's hint) to translate. translate finds a stored translation in any language
 * that matches the text, takes its word id, and returns that word's row for languageId. Text with
 * no match comes back unchanged, and every translate call opens and closes its own database
 * connection.
 */
package com.valreria.multilan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valreria.multilan.database.LanguageDb;
import com.valreria.multilan.model.LanguageParser;

import java.util.ArrayList;
import java.util.List;

public class Translator {

    Context context;
    /**
     * Compared with the lang_id column when choosing the target translation.
     */
    int languageId;

    public Translator(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
    }

    public void translateView(View v) {

        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        boolean is_multiLan = preferences.getBoolean("pref_is_multiLan", false);
        if (!is_multiLan) return;

        ArrayList<View> viewsArrayList = collectViews(v);

        for (View view : viewsArrayList) {
            if (view == null)
                continue;

            // getClass() == matches the exact class only, so subclasses of these widgets are left
            // untouched.
            if (view.getClass() == AppCompatTextView.class || view.getClass() == TextView.class) {

                TextView txt = (TextView) view;
                // Text is trimmed before lookup, so when no translation exists the view still gets
                // its text back without leading or trailing whitespace.
                txt.setText(translate(txt.getText().toString().trim()));

            } else if (view.getClass() == AppCompatEditText.class || view.getClass() == EditText.class) {

                // Fields without a hint are skipped.
                try {
                    EditText txt = (EditText) view;
                    txt.setHint(translate(txt.getHint().toString().trim()));
                } catch (Exception e) {
                }

            } else if (view.getClass() == AppCompatButton.class || view.getClass() == Button.class) {

                Button txt = (Button) view;
                txt.setText(translate(txt.getText().toString().trim()));

            } else if (view.getClass() == AppCompatCheckBox.class || view.getClass() == CheckBox.class) {

                CheckBox txt = (CheckBox) view;
                txt.setText(translate(txt.getText().toString().trim()));

            } else if (view.getClass() == AppCompatRadioButton.class || view.getClass() == RadioButton.class) {

                RadioButton txt = (RadioButton) view;
                txt.setText(translate(txt.getText().toString().trim()));

            } else if (view.getClass() == com.rey.material.widget.RadioButton.class) {

                com.rey.material.widget.RadioButton rb = (com.rey.material.widget.RadioButton) view;
                rb.setText(translate(rb.getText().toString().trim()));

            } else if (view.getClass() == com.rey.material.widget.CheckBox.class) {

                com.rey.material.widget.CheckBox rb = (com.rey.material.widget.CheckBox) view;
                rb.setText(translate(rb.getText().toString().trim()));

            }

        }

    }

    /**
     * A non-group view returns itself. A group adds itself before each child's subtree, so it
     * appears once per child and not at all when it has no children; for example, a group holding
     * two TextViews yields [group, t1, group, t2].
     */
    private ArrayList<View> collectViews(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(collectViews(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    public String translate(String oldText) {

        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        boolean is_multiLan = preferences.getBoolean("pref_is_multiLan", false);
        // This check repeats the one in translateView so that direct calls also return the text
        // unchanged.
        if (!is_multiLan) return oldText;

        // A fresh LanguageDb is opened for every lookup and closed before returning.
        LanguageDb languageDb = new LanguageDb(context);
        languageDb.open();

        // sqlEscapeString quotes the text and doubles single quotes; no wildcards are added, so
        // LIKE matches the whole text, but any % or _ inside it still acts as a wildcard.
        List<LanguageParser> words = languageDb.queryWords("translate like " + DatabaseUtils.sqlEscapeString(oldText.trim()));
        List<LanguageParser> translates = new ArrayList<LanguageParser>();
        if (words.size() > 0)
            translates = languageDb.queryWords("word_id = " + words.get(0).getWordId() + " and lang_id = " + languageId);

        String newText = translates.size() > 0 ? translates.get(0).getTranslate() : oldText;
        languageDb.close();

        return newText;
    }

}
