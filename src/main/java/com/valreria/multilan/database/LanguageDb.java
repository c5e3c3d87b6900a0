/*
 * Wraps the db_multilan database for reading and bulk replacing language and word rows. open must
 * be called before any query or replace, because database stays null until then; close releases
 * the connection. queryLanguages and queryWords take a raw SQL where clause and turn each cursor
 * row, by column position, into a model object.
 */
package com.valreria.multilan.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valreria.multilan.model.Language;
import com.valreria.multilan.model.LanguageParser;

import java.util.ArrayList;
import java.util.List;

public class LanguageDb {

    DbHelper dbHelper;
    SQLiteDatabase database;

    public LanguageDb(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    public void close() {
        database.close();
    }
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * requests becomes the WHERE clause with no bound arguments, so callers must escape values
     * themselves, as Translator does; null selects every row.
     */
    public List<Language> queryLanguages(String requests) {

        String[] columns = new String[]{
                DbHelper.lang_id,
                DbHelper.title,
                DbHelper.slug,
                DbHelper.icon,
                DbHelper.category,
                DbHelper.direction,
                DbHelper.display};

        List<Language> tbl_languages = new ArrayList<>();
        // An empty orderBy adds no ORDER BY, so rows come back in whatever order SQLite returns
        // them.
        Cursor cursor = database.query(DbHelper.tbl_lan, columns, requests, null, null, null, "");

        // Cursor indexes follow the columns array, so reordering that array requires changing
        // these getters too; icon is read as a string.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            tbl_languages.add(new Language(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)
            ));
        cursor.close();

        return tbl_languages;
    }

    public List<LanguageParser> queryWords(String requests) {

        String[] columns = new String[]{
                DbHelper.word_id,
                DbHelper.lang_id,
                DbHelper.translate};

        List<LanguageParser> tbl_words = new ArrayList<>();
        Cursor cursor = database.query(DbHelper.tbl_word, columns, requests, null, null, null, "");

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            tbl_words.add(new LanguageParser(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2)
            ));
        cursor.close();

        return tbl_words;
    }

    public void replaceWords(List<LanguageParser> words) {

        // An empty where clause deletes every row, and the inserts then run one by one without a
        // transaction, so a failure partway through leaves the table partly filled.
        database.delete(DbHelper.tbl_word, "", null);

        for (LanguageParser word : words)
            database.insert(DbHelper.tbl_word, null, LanguageParser.toContentValues(word));
    }
    public void replaceLanguages(List<Language> languages) {

        database.delete(DbHelper.tbl_lan, "", null);

        for (Language language : languages)
            database.insert(DbHelper.tbl_lan, null, Language.toContentValues(language));
    }

}
