/*
 * Records and checks rows of the access table that pair a course id with a subject id, using the
 * SQLite connection that the Model base class opens.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;
import android.database.DatabaseUtils;

import org.json.JSONArray;

public class AccessModel extends Model {
    public AccessModel(Context applicationContext) {
        super(applicationContext);
    }

    public void create(String courseId, String subjectId) {
        try {
            // Both ids pass through sqlEscapeString, so each becomes a quoted SQL literal; any
            // exception, including one from a null sqlite handle when no database file exists, is
            // only printed.
            String stm = "INSERT INTO `access` (`courseId`,`subjectId`) values(" + DatabaseUtils.sqlEscapeString(courseId) + ", " + DatabaseUtils.sqlEscapeString(subjectId) + ")";
            sqlite.execute(stm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasAccess(int courseId, int subjectId) {
        JSONArray access = new JSONArray();
        try {
            String where = " `courseId` = '" + courseId + "' AND `subjectId` = '" + subjectId + "'";
            access = sqlite.fetchObject("`access`", null, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // access starts as an empty array, so a failed fetch yields false rather than an
        // exception.
        if (access.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
