package com.mivanix.tickets.location;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StateDatabaseCopier {
    /**
     * Set as a side effect of checkDatabase and is null until createDatabase has run.
     */
    public static String dbPath;
    public static String dbName = "state.db";
    Context context;

    /**
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public StateDatabaseCopier(Context context) {
        this.context = context;
    }


    /**
     * check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        boolean open = false;
        dbPath = context.getApplicationInfo().dataDir + "/";


        try {
            String myPath = dbPath + dbName;
            // An absent file makes openDatabase throw SQLiteException, which means "copy needed".
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }
        // Only existence matters; the handle is closed immediately.
        open = checkDB != null;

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
        // The loop ends when read returns -1 at end of asset.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        // Streams are not closed if read or write throws.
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
                Log.i("Place db", "db ERROR COPY EXIST");
                // The IOException becomes an unchecked Error, so callers catching IOException will
                // not see it.
                throw new Error("Error copying database");

            }
        }
    }

}
