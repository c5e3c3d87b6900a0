/*
 * Holds one translation row: the word id shared by all language versions of a word, the language
 * id, and that language's text. Rows are parsed from the "words" JSON array and written back as
 * ContentValues for tbl_word; Translator looks them up first by text and then by word id and
 * language id.
 */
package com.valreria.multilan.model;

import android.content.ContentValues;

import com.valreria.multilan.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageParser {

    /**
     * Rows with the same wordId are translations of one word into different languages.
     */
    private int wordId;
    private int languageId;
    private String translate;

    public LanguageParser(int wordId, int languageId, String translate) {
        this.wordId = wordId;
        this.languageId = languageId;
        this.translate = translate;
    }

    public int getLanguageId() {
        return languageId;
    }
    public String getTranslate() {
        return translate;
    }
    public int getWordId() {
        return wordId;
    }

    public static List<LanguageParser> fromJson(String jsonString) {

        List<LanguageParser> list = new ArrayList<>();
        // As in Language.fromJson, "null" yields an empty list and a parse error keeps only the
        // items read before it.
        if (jsonString.equals("null")) return list;

        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("words");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject item = jsonArray.getJSONObject(i);
                LanguageParser word = new LanguageParser(
                        item.getInt("word_id"),
                        item.getInt("lang_id"),
                        item.getString("translate"));

                list.add(word);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Keys match the tbl_word columns, so the result can be passed straight to insert.
     */
    public static ContentValues toContentValues(LanguageParser word) {

        ContentValues values = new ContentValues();
        values.put(DbHelper.word_id, word.getWordId());
        values.put(DbHelper.lang_id, word.getLanguageId());
        values.put(DbHelper.translate, word.getTranslate());

        return values;
    }

}
