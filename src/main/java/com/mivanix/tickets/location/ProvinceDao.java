/*
 * Reads and rewrites rows of the ostan table in a SQLite file that StateDatabaseCopier puts in
 * place. Call open before select or replaceProvinces: it has the copier make sure the file is
 * present, then opens it read-write into the shared database field, which close later releases.
 * select maps each row to a Province, and replaceProvinces empties the table before inserting.
 */
package com.mivanix.tickets.location;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProvinceDao {
    SQLiteDatabase database;
    StateDatabaseCopier copier;

    public ProvinceDao(Context context) {
        copier = new StateDatabaseCopier(context);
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
        // StateDatabaseCopier.dbPath is only set inside createDatabase, so this open must follow
        // that call.
        database = SQLiteDatabase.openDatabase(StateDatabaseCopier.dbPath + StateDatabaseCopier.dbName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void replaceProvinces(List<Province> provinces) {
        // An empty where clause deletes every row, so the table ends up holding only the given
        // list; an empty list leaves it empty.
        database.delete("ostan", "", null);
        for (Province province : provinces
        ) {
            database.insert("ostan", null, Province.toContentValues(province));
        }
    }

    /**
     * where is raw SQL with no bound arguments, so any values must be written into it; null
     * selects every row. Rows come back ordered by id.
     */
    public List<Province> select(String where) {

        String[] tableColumns = new String[]{
                "id",
                "name",
                "latitude",
                "longitude"
        };
        String whereClause = where;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String order = "id";

        List<Province> provinces = new ArrayList<>();

        Cursor cursor = database.query("ostan", tableColumns, whereClause, whereArgs, groupBy, having, order);
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Log.i("Place", "DATA");
            // Indices follow tableColumns: 0 id, 1 name, 2 latitude, 3 longitude.
            Province province = new Province(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3));

            provinces.add(province);
            cursor.moveToNext();
        }
        cursor.close();

        return provinces;
    }

}
