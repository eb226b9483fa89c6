/*
 * Adds table-level operations to Database. truncate and drop run on the inherited db field without
 * opening a connection, so connectToSqlite must have been called first, and the other Database
 * methods close it when they finish. getColumns opens and closes its own readable connection.
 */
package com.quavodor.modules.offline.vendor.mnoffline.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import org.json.JSONException;

public class SQLite extends Database {

    public SQLite(String dbUrl) {
        super(dbUrl);
    }

    public SQLiteDatabase connect() {
        return this.db;
    }

    /**
     * The table name is used as given; it is not passed through encryptSQL.
     */
    public void truncate(String tableName) throws SQLException, JSONException{
        String query = "DELETE FROM " + tableName;
        db.execSQL(query);
    }


    public void drop(String tableName) throws SQLException, JSONException{
        String query = "DROP TABLE " + tableName;
        db.execSQL(query);
    }

    /**
     * Rewrites a backticked name, reads the column names from an empty-condition query, and
     * decodes each with colNameDecrypt.
     */
    public String[] getColumns( String tableName ) {
        tableName = encryptSQL( tableName );
        SQLiteDatabase db = connectToSqlite("r");
        Cursor cur = db.query( tableName, null, null, null, null , null, null );
        String colFields[] = cur.getColumnNames();
        cur.close();
        for ( int i = 0 ; i < colFields.length ; i++ ) {
        	colFields[i] = colNameDecrypt( colFields[i] );
        }
        db.close();
        return colFields;
    }

}
