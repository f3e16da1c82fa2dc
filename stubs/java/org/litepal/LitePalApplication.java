package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for LitePal (not served by any registry here): opens the one SQLite database that
 * {@link org.litepal.crud.DataSupport} keeps the app's models in.
 */
public class LitePalApplication {

    private static SQLiteDatabase database;

    /**
     * Opens the database in the given context's files; a new context (a new process start) gets
     * its own connection.
     */
    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
        }
        database = context.getApplicationContext().openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }
}
