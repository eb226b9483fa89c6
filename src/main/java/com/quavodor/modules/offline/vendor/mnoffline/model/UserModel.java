/*
 * Reads the user table of the offline database into a User object.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;

import com.quavodor.modules.offline.vendor.mnoffline.pojo.User;

import java.io.File;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;

public class UserModel extends Model {

    public UserModel(Context applicationContext) {
        super(applicationContext);
    }

    public User getUserDetails() throws SQLException, JSONException {
        User user = null;
        // Returns null without querying when the database file is missing or no connection was
        // opened; SQL and JSON errors propagate to the caller rather than being caught.
        if (new File(sqliteDBUrl).exists()) {
            if (sqlite != null) {
                String stm = "SELECT * FROM `user`";
                JSONArray u = sqlite.queryObject(stm);
                // An empty table also gives null; otherwise the whole result array is handed to
                // User.
                if (u.length() == 0) {
                    return null;
                }
                return new User(u);
            }
        }
        return user;
    }

}
