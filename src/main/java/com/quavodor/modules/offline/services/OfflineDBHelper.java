/*
 * Opens the offline SQLite database either at a given path or at data/addb under the app's files
 * directory, which is the same file OfflineService.doUnbind deletes.
 */
package com.quavodor.modules.offline.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "";

    public OfflineDBHelper(Context context, String dbPath) {
        super(context, dbPath, null, DATABASE_VERSION);
    }

    public OfflineDBHelper(Context context) {
        super(context, context.getFilesDir().getAbsolutePath() + "/data/addb", null, DATABASE_VERSION);
    }

    /**
     * Both callbacks are empty, so this helper neither creates nor migrates tables; any schema
     * must come from the database file itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
