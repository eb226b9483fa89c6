/*
 * Base class for the table models: builds the database path under the app's files directory and
 * opens an SQLite connection only if that file already exists.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;

import com.quavodor.modules.offline.vendor.mnoffline.RestClient;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;

import java.io.File;

public class Model {
    protected String APP_PATH = null;
    protected String sqliteDBUrl = "";
    protected String INTERNAL_DATA_PATH = "";
    /**
     * Stays null when the database file is missing, so subclass calls on it throw and end in their
     * catch blocks.
     */
    protected SQLite sqlite = null;
    protected RestClient restClient = new RestClient();

    public Model(Context applicationContext) {
        try {
            APP_PATH = applicationContext.getFilesDir().getAbsolutePath();
            INTERNAL_DATA_PATH = APP_PATH + "/data";
            // For a files directory /x, the database is expected at /x/data/addb.
            sqliteDBUrl = INTERNAL_DATA_PATH + "/addb";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        connectToSQLite();
    }

    /**
     * Leaves sqlite null and sets none of the paths.
     */
    public Model() {
    }


    public void connectToSQLite() {
        if (new File(sqliteDBUrl).exists()) {
            sqlite = new SQLite(sqliteDBUrl);
            sqlite.connect();
        }
    }
}
