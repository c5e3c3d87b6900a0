/*
 * Reads and rewrites category rows in the "cat" table of a SQLite file that DatabaseCopier puts in
 * place. Call open before queryCategories or replaceCategories: it has the copier make sure the
 * file is present, then opens it read-write into the shared database field, which close later
 * releases. queryCategories turns each row into a Category and parses its json_ column into a
 * JSONObject.
 */
package com.mivanix.tickets.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivanix.tickets.model.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDao {
    /**
     * Null until open runs, so calling any other method first fails on a null reference.
     */
    SQLiteDatabase database;
    DatabaseCopier copier;

    public CategoryDao(Context context) {
        copier = new DatabaseCopier(context);
    }

    public void close() {
        database.close();
    }

    public void open() {
        try {
            copier.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // DatabaseCopier.dbPath is only filled in during createDatabase, so this open has to come
        // after that call.
        database = SQLiteDatabase.openDatabase(DatabaseCopier.dbPath + DatabaseCopier.dbName, null, SQLiteDatabase.OPEN_READWRITE);
    }


    public List<Category> queryCategories(String where, String... whereArgs) {

        String[] tableColumns = new String[]{
                "id",
                "id_cat",
                "name",
                "slug",
                "parent",
                "icon",
                "json_"
        };
        // The where string goes into SQL as is, with whereArgs bound to its '?'; null returns every row.
        String whereClause = where;
        String groupBy = null;
        String having = null;
        String order = "id";

        List<Category> categories = new ArrayList<>();

        // Cursor indices follow tableColumns: 0 id, 1 id_cat, 2 name, 3 slug, 4 parent, 5 icon, 6
        // json_.
        Cursor cursor = database.query("cat", tableColumns, whereClause, whereArgs, groupBy, having, order);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Log.i("Place", "DATA");
            // If json_ does not parse, this empty object is kept, so the row still becomes a
            // Category.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(cursor.getString(6));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The table id at index 0 is read by the query but not passed on; the Category takes
            // id_cat from index 1.
            Category category = new Category(cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getString(5),
                    jsonObject);

            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();

        return categories;
    }

    public void replaceCategories(List<Category> categories) {
        // An empty where clause deletes every row, so the table ends up holding only the given
        // list, in list order; an empty list leaves it empty.
        database.delete("cat", "", null);
        for (Category category : categories
        ) {
            database.insert("cat", null, Category.toContentValues(category));
        }
    }
}
