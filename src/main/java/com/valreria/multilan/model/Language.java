/*
 * Holds one language row, built from a cursor or from a JSON payload, and turns it back into
 * ContentValues keyed by DbHelper's column names for insertion. fromJson reads the "language"
 * array, mapping the "ID" key to languageId and the other keys to fields of the same name.
 */
package com.valreria.multilan.model;

import android.content.ContentValues;

import com.valreria.multilan.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language {

    private int languageId;
    private String title;
    private String slug;
    private String icon;
    private String category;
    private String direction;
    private String display;

    public Language(int languageId, String title, String slug, String icon, String category, String direction, String display) {

        this.languageId = languageId;
        this.title = title;
        this.slug = slug;
        this.icon = icon;
        this.category = category;
        this.direction = direction;
        this.display = display;
    }

    public String getCategory() {
        return category;
    }
    public String getDirection() {
        return direction;
    }
    public String getDisplay() {
        return display;
    }
    public String getIcon() {
        return icon;
    }
    public int getLanguageId() {
        return languageId;
    }
    public String getSlug() {
        return slug;
    }
    public String getTitle() {
        return title;
    }

    public static List<Language> fromJson(String jsonString) {

        List<Language> list = new ArrayList<>();
        // The literal text "null" yields an empty list; jsonString itself must not be null, since
        // equals is called on it.
        if (jsonString.equals("null")) return list;

        // A missing key or wrong type throws JSONException, which is caught: items parsed before
        // the failure are kept and later ones are lost, so if the third item lacks "slug" the list
        // holds two.
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("language");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject language = jsonArray.getJSONObject(i);
                Language language1 = new Language(
                        language.getInt("ID"),
                        language.getString("title"),
                        language.getString("slug"),
                        language.getString("icon"),
                        language.getString("category"),
                        language.getString("direction"),
                        language.getString("display"));

                list.add(language1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Keys match the tbl_lan columns created in DbHelper.onCreate, so they can be inserted
     * directly.
     */
    public static ContentValues toContentValues(Language language) {

        ContentValues values = new ContentValues();
        values.put(DbHelper.lang_id, language.getLanguageId());
        values.put(DbHelper.title, language.getTitle());
        values.put(DbHelper.slug, language.getSlug());
        values.put(DbHelper.icon, language.getIcon());
        values.put(DbHelper.category, language.getCategory());
        values.put(DbHelper.direction, language.getDirection());
        values.put(DbHelper.display, language.getDisplay());

        return values;
    }

}
