package com.mivanix.tickets.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mivanix.tickets.preferences.PrefManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopier {
    /**
     * Set as a side effect of checkDatabase, so it is null until createDatabase has run at least
     * once.
     */
    public static String dbPath;
    public static String dbName = "dbase.db";
    Context context;

    /**
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public DatabaseCopier(Context context) {
        this.context = context;
    }


    /**
     * check if the database already exist to avoid re-copying the file each time you open the application.
     * When the stored database version is older than the bundled one, the version is updated and
     * false is returned so the file gets copied again.
     *
     * @return true if it exists and is up to date, false otherwise
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        boolean open = false;
        // The path must be set before either branch, because copyDatabase and CategoryDao.open
        // both read it afterwards.
        dbPath = context.getApplicationInfo().dataDir + "/";
        PrefManager prefManager = new PrefManager(context);

        // A missing key reads as 0, so a fresh install always takes the copy branch.
        int version_db = prefManager.getInt("version_dbase", 0);

        // The stored version is bumped before the copy happens, so a failed copy is not retried on
        // the next start unless the file is also missing.
        if (2 > version_db) {
            prefManager.putInt("version_dbase", 2);
            open = false;
        }else{
            try {
                String myPath = dbPath + dbName;
                // Opening read-write fails with SQLiteException when the file is absent, which is
                // treated as "needs copying".
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                //database does't exist yet.
            }

            if (checkDB != null) {
                checkDB.close();
            }
            // Existence only is checked; the handle is closed right away and not kept.
            open = checkDB != null;
        }

        return open;
    }

    /**
     * Copies the database from the local assets folder into the application's data folder.
     * This is done by transferring byte stream.
     */
    private void copyDatabase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(dbName);
        // Path of the target db file
        String outFileName = dbPath + dbName;
        //Open the target file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, so the loop stops there; a 0-byte read would also end
        // it.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        // Streams are closed only on success; an exception during the copy leaves them open.
        myOutput.close();
        myInput.close();
        Log.i("Place", "Copy Succ!!!");
    }

    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        if (dbExist) {
            //do nothing - database already exist
            Log.i("Place db", "db EXIST");
        } else {
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("Place db", "db ERROR COPY EXIST");
                // IOException is turned into an Error, so the throws clause on this method never
                // fires from the copy.
                throw new Error("Error copying database");

            }
        }
    }

}
