package com.valreria.multilan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines the SQLite database "db_multilan" with a language table and a word-translation table,
 * and exposes table and column names that LanguageDb and the model classes use for queries and
 * ContentValues.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing databases go through onUpgrade, which drops and recreates
     * both tables empty.
     */
    private static final int version = 1;
    private static final String name = "db_multilan";

    public static final String tbl_lan = "tbl_lan";
    public static final String lang_id = "lang_id";
    public static final String title = "title";
    public static final String icon = "icon";
    public static final String slug = "slug";
    public static final String category = "category";
    public static final String direction = "direction";
    public static final String display = "display";

    public static final String tbl_word = "tbl_word";
    public static final String word_id = "word_id";
    public static final String translate = "translate";

    public DbHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Neither table has a primary key or unique constraint, so the same word_id and lang_id
        // pair can be stored more than once; readers take the first row returned.
        String tbl_lan_query = "create table tbl_lan( lang_id Integer,title text,slug text,icon Integer,category text,direction text,display text);";
        String tbl_word_query = "create table tbl_word( word_id Integer,lang_id Integer,translate text);";

        db.execSQL(tbl_lan_query);
        db.execSQL(tbl_word_query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < newVersion) {
            // An upgrade discards all stored rows, which must then be reloaded through
            // LanguageDb's replace methods.
            db.execSQL("DROP TABLE IF EXISTS " + tbl_lan);
            db.execSQL("DROP TABLE IF EXISTS " + tbl_word);

            onCreate(db);
        }
    }

}
