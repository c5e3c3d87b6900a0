/*
 * Makes sure a usable copy of blog.db exists in the app's data directory, copying the bundled
 * asset when the file cannot be opened. isDatabaseUsable also sets the static dbDirectory.
 * copyDatabaseFromAssets and BlogRepository use that field to build the file path, so
 * ensureDatabase must run before either of them reads it.
 */
package com.mivanix.tickets.blog.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivanix.tickets.preferences.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlogDatabaseHelper {
    /**
     * Assigned only inside isDatabaseUsable; it stays null until that method has run.
     */
    public static String dbDirectory;
    public static String dbName = "blog.db"; // db file name
    Context context;
    public BlogDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Overwrites any existing file (append is false) by streaming the asset in 1 KB chunks until
     * read returns no more bytes.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = context.getAssets().open(dbName);
        String s = dbDirectory + dbName;
        OutputStream outputStream = new FileOutputStream(s, false);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    public boolean isDatabaseUsable() {
        PrefManager pref =new PrefManager(context);
        int databaseVersion = pref.getInt("version_db_post",0);
        // an outdated copy is deleted so that it gets copied again from assets
        if (databaseVersion< 1){
            // A stored version below 1 (0 when unset) is raised to 1 before deleting, so the
            // delete happens only once per install. dbDirectory is set here because the path is
            // needed before the try block below sets it again.
            pref.putInt("version_db_post",1);
            dbDirectory = context.getApplicationInfo().dataDir + "/";
            String s = dbDirectory + dbName;
            File f1 = new File(s);
            boolean deleted = f1.delete();
        }

        SQLiteDatabase checkDB = null;
        try {
            dbDirectory = context.getApplicationInfo().dataDir + "/";
            String s = dbDirectory + dbName;
            // Opening read-write is the usability test; a missing or unreadable file throws
            // SQLiteException and leaves checkDB null.
            checkDB = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.i("BlogDb", "SQLiteException: " + e);
        }
        if (checkDB != null)
            checkDB.close();
        return checkDB != null;
    }

    public void ensureDatabase() throws IOException {
        if (!isDatabaseUsable()) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // Copy failures are rethrown as Error, so callers that catch IOException, such as
                // BlogRepository.open, do not catch them.
                throw new Error(e);
            }
        }
    }
}
