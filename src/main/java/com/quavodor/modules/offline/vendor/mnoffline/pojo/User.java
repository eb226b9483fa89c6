package com.quavodor.modules.offline.vendor.mnoffline.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registered offline user. Built from the rows of the local `user` table (UserModel) or from
 * the user details the server returns; the first row is used. Values may arrive as strings, as
 * Database.queryObject returns every column as text.
 */
public class User {

    private int userId;
    private String fName;
    private String lName;
    private int curriculumId;
    private int gradeId;
    private String email;
    private String systemId;

    public User(JSONArray rows) throws JSONException {
        JSONObject row = rows.getJSONObject(0);
        userId = row.has("userId") ? row.optInt("userId") : row.optInt("id");
        fName = optText(row, "fName");
        lName = optText(row, "lName");
        curriculumId = row.optInt("curriculumId");
        gradeId = row.optInt("gradeId");
        email = optText(row, "email");
        systemId = optText(row, "systemId");
    }

    /**
     * Database.queryObject writes SQL NULL as the text "null"; both that and an absent key give "".
     */
    private static String optText(JSONObject row, String key) {
        String value = row.optString(key, "");
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    public int getUserId() {
        return userId;
    }

    public String getFName() {
        return fName;
    }

    public String getLName() {
        return lName;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getEmail() {
        return email;
    }

    public String getSystemId() {
        return systemId;
    }
}
