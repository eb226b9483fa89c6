/*
 * Stores key/value pairs in the config table, passing both the key and the value through Aloha's
 * encryptToBase64 with Quavodor.KEY before they reach the database. set calls get first to choose
 * between an insert and an update.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;

import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import org.json.JSONArray;

public class ConfigModel extends Model {

    public ConfigModel(Context applicationContext) {
        super(applicationContext);
    }

    public String get(String k) {
        String result = null;
        try {
            // Lookups match on the encoded key, so set must apply the same encoding or no row will
            // match.
            k = new Aloha(Quavodor.KEY).encryptToBase64(k);
            String stm = "SELECT * FROM `config` WHERE `key` = '" + k + "'";
            JSONArray objects = sqlite.queryObject(stm);
            // Only the first matching row's value is returned; null means either no row or a
            // caught failure.
            if (objects.length() > 0) {
                result = objects.getJSONObject(0).getString("value");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void set(String k, String v) {
        v = new Aloha(Quavodor.KEY).encryptToBase64(v);
        String stm;
        // get encodes k itself, so the raw key is passed here and encoded only afterwards for the
        // statement.
        if (get(k) == null) {
            k = new Aloha(Quavodor.KEY).encryptToBase64(k);
            stm = "INSERT INTO `config` VALUES('" + k + "','" + v + "')";
        } else {
            k = new Aloha(Quavodor.KEY).encryptToBase64(k);
            stm = "UPDATE `config` SET `value`='" + v + "' WHERE `key`='" + k + "'";
        }
        try {
            sqlite.execute(stm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDBVersion() {
        // Throws NumberFormatException when DB_VERSION is absent, because get then returns null.
        return Integer.parseInt(get("DB_VERSION"));
    }

}
