package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;
import com.quavodor.modules.offline.vendor.mnoffline.model.ConfigModel;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the internal offline database in step with the app and with the inserted card: tables the
 * app writes to, the recorded DB_VERSION, and content updates shipped on newer cards.
 */
public class SetupController extends BaseController {

    /**
     * Tables holding this device's own data (registration, settings, access, feedback, test
     * attempts, package validity). A card update never replaces them.
     */
    private static final List<String> LOCAL_TABLES = Arrays.asList("user", "config", "access", "feedback",
            "te_test_users", "te_test_user_response", "packages");

    public SetupController(Context context) {
        super(context);
    }

    /**
     * Runs once per installed app version (recorded as APP_VERSION in config): creates the tables
     * the app writes to when the card's database lacks them, and records DB_VERSION 1 when the
     * database carries no version, so the next checkDBVersion brings it up to the card's. Needs
     * the database key in Quavodor.KEY; errors are logged.
     */
    public void onAppUpdate() {
        if (sqlite == null) {
            return;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = String.valueOf(packageInfo.versionCode);
            ConfigModel configModel = new ConfigModel(context);
            if (appVersion.equals(configModel.get("APP_VERSION"))) {
                return;
            }
            sqlite.execute("CREATE TABLE IF NOT EXISTS `config` (`key` TEXT, `value` TEXT)");
            sqlite.execute("CREATE TABLE IF NOT EXISTS `access` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `courseId` INTEGER, `subjectId` INTEGER)");
            sqlite.execute("CREATE TABLE IF NOT EXISTS `feedback` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `contentId` INTEGER, `isLiked` INTEGER,"
                    + " `reason` INTEGER, `comments` TEXT, `created` TEXT, `isSynced` INTEGER)");
            if (configModel.get("DB_VERSION") == null) {
                configModel.set("DB_VERSION", "1");
            }
            configModel.set("APP_VERSION", appVersion);
        } catch (Exception e) {
            Log.e("SetupController", "App update setup failed", e);
        }
    }

    /**
     * DB_VERSION of the database on the inserted card (resources/addb, read with the package's
     * DATA_KEY and opened read-only), 0 when there is no card database or no version in it.
     */
    public int findLatestDBVersionInSDCard() {
        String cardDBPath = getExternalDBPath();
        if (!new File(cardDBPath).exists() || Quavodor.DATA_KEY == null || Quavodor.DATA_KEY.length() == 0) {
            return 0;
        }
        int version = 0;
        String originalKey = Quavodor.KEY;
        SQLiteDatabase cardDB = null;
        Cursor cursor = null;
        try {
            cardDB = SQLiteDatabase.openDatabase(cardDBPath, null, SQLiteDatabase.OPEN_READONLY);
            Quavodor.KEY = Quavodor.DATA_KEY;
            SQLite names = new SQLite(cardDBPath);
            cursor = cardDB.rawQuery(names.encryptSQL("SELECT `key`, `value` FROM `config`"), null);
            Aloha aloha = new Aloha(Quavodor.DATA_KEY);
            while (cursor.moveToNext()) {
                if ("DB_VERSION".equals(plain(names, aloha, cursor.getString(0)))) {
                    version = Integer.parseInt(plain(names, aloha, cursor.getString(1)).trim());
                }
            }
        } catch (Exception e) {
            Log.e("SetupController", "Card DB version not readable", e);
        } finally {
            Quavodor.KEY = originalKey;
            if (cursor != null) cursor.close();
            if (cardDB != null) cardDB.close();
        }
        return version;
    }

    private String plain(SQLite database, Aloha aloha, String value) {
        if (value == null || database.isNumeric(value)) {
            return value;
        }
        return aloha.decryptFromBase64(value);
    }

    /**
     * Brings the content tables of the internal database up to the card's database: every card
     * row is written over the internal row with the same key (rows of other activated packages
     * stay). The card database is copied to files/data/addb_temp and read with dataKey; rows are
     * written with key. Tables of LOCAL_TABLES are left alone; a table or column the internal
     * database lacks is added first. The temporary copy is removed afterwards.
     */
    public void updateDB(String dataKey, String key) {
        if (sqlite == null) {
            return;
        }
        String tempPath = INTERNAL_DATA_PATH + "/addb_temp";
        File tempFile = new File(tempPath);
        tempFile.delete();
        String originalKey = Quavodor.KEY;
        try {
            copyFile(new File(getExternalDBPath()), tempFile);
            if (!tempFile.exists()) {
                return;
            }
            SQLite cardDB = new SQLite(tempPath);
            Quavodor.KEY = dataKey;
            String[] tables = cardDB.getTables();
            Quavodor.KEY = key;
            if (tables == null) {
                return;
            }
            for (String table : tables) {
                String name = table.replace("`", "");
                if (LOCAL_TABLES.contains(name) || name.equals("android_metadata")) {
                    continue;
                }
                try {
                    Quavodor.KEY = dataKey;
                    JSONArray records = cardDB.fetchObject(table);
                    Quavodor.KEY = key;
                    if (records.length() == 0) {
                        continue;
                    }
                    prepareTable(table, records.getJSONObject(0));
                    upsert(table, records, key);
                    Log.d("SetupController", "Updated: " + table);
                } catch (Exception e) {
                    Log.e("SetupController", "Table not updated: " + table, e);
                } finally {
                    Quavodor.KEY = key;
                }
            }
        } catch (Exception e) {
            Log.e("SetupController", "DB update failed", e);
        } finally {
            Quavodor.KEY = originalKey;
            tempFile.delete();
            new File(tempPath + "-journal").delete();
        }
    }

    /**
     * Writes the rows with INSERT OR REPLACE in one transaction. As in Database.insert, text that
     * is not a number is stored encrypted with key; the text "null" becomes SQL NULL.
     */
    private void upsert(String table, JSONArray records, String key) throws Exception {
        List<String> columns = new ArrayList<>();
        Iterator<String> names = records.getJSONObject(0).keys();
        while (names.hasNext()) {
            columns.add(names.next());
        }
        StringBuilder columnList = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            if (columnList.length() > 0) {
                columnList.append(", ");
                marks.append(", ");
            }
            columnList.append('`').append(column).append('`');
            marks.append('?');
        }
        String statement = sqlite.encryptSQL("INSERT OR REPLACE INTO " + table + " (" + columnList + ") VALUES (" + marks + ")");
        Aloha aloha = new Aloha(key);
        SQLiteDatabase db = sqlite.connectToSqlite();
        try {
            db.beginTransaction();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                Object[] values = new Object[columns.size()];
                for (int c = 0; c < columns.size(); c++) {
                    String value = record.optString(columns.get(c), "null");
                    if ("null".equals(value)) {
                        values[c] = null;
                    } else {
                        values[c] = sqlite.isNumeric(value) ? value : aloha.encryptToBase64(value);
                    }
                }
                db.execSQL(statement, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            sqlite.close();
        }
    }

    /**
     * Creates the table, or adds the columns it lacks, from the column names of a card row.
     */
    private void prepareTable(String table, JSONObject row) throws Exception {
        StringBuilder columns = new StringBuilder();
        Iterator<String> names = row.keys();
        while (names.hasNext()) {
            if (columns.length() > 0) columns.append(", ");
            columns.append('`').append(names.next()).append('`');
        }
        sqlite.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");

        List<String> existing = Arrays.asList(sqlite.getColumns(table));
        names = row.keys();
        while (names.hasNext()) {
            String column = names.next();
            if (!existing.contains(column)) {
                sqlite.execute("ALTER TABLE " + table + " ADD COLUMN `" + column + "`");
            }
        }
    }
}
