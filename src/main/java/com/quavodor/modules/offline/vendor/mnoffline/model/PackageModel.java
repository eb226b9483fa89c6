/*
 * Keeps package records (validity dates, comma-separated subjects and an active flag) in the
 * packages table. The constructor that takes a packageId loads one row into the fields behind the
 * getters and hasAccess. create and updateValidity write rows. isEnded reads the stored end date
 * and compares it with the device clock, and optionally with a time fetched from a server, then
 * marks packages inactive once that date has passed.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;
import android.database.DatabaseUtils;

import com.quavodor.modules.offline.vendor.mnoffline.Logger;
import com.quavodor.modules.offline.vendor.mnoffline.RestClient;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageModel extends Model {

    private int id;
    private int packageId;
    private Date startDate;
    private Date endDate;
    private String[] subjects;
    private boolean isActive;


    public PackageModel(int packageId, Context applicationContext) {
        super(applicationContext);
        try {
            // Only the first matching row is used; if none exists the fields keep their defaults
            // (0, null, false) and subjects stays null.
            JSONArray access = sqlite.fetchObject("`packages`", null, " `packageId` = " + packageId);
            if (access.length() > 0) {
                JSONObject accessObject = access.getJSONObject(0);
                this.id = accessObject.getInt("id");
                this.packageId = accessObject.getInt("packageId");
                // Dates must be in yyyy-MM-dd; a parse failure jumps to the catch and leaves every
                // later field unset.
                this.startDate = new SimpleDateFormat("yyyy-MM-dd").parse(accessObject.getString("startDate"));
                this.endDate = new SimpleDateFormat("yyyy-MM-dd").parse(accessObject.getString("endDate"));
                // "maths,science" becomes ["maths","science"]; spaces around commas are kept, so
                // "a, b" yields "a" and " b".
                this.subjects = accessObject.getString("subjects").split(",");
                // Any value other than yes, compared case-insensitively, means inactive.
                this.isActive = accessObject.getString("isActive").equalsIgnoreCase("yes");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PackageModel(Context applicationContext) {
        super(applicationContext);
    }

    public void create(int packageId, String startDate, String endDate, String subjects, String isActive) {
        try {
            // packageId is an int and is inserted unquoted; the four string arguments are escaped
            // as SQL literals.
            String stm = "INSERT INTO `packages` (`packageId`,`startDate`,`endDate`,`subjects`,`isActive`) values(" + packageId + ", " + DatabaseUtils.sqlEscapeString(startDate) + ", " + DatabaseUtils.sqlEscapeString(endDate) + ", " + DatabaseUtils.sqlEscapeString(subjects) + ", " + DatabaseUtils.sqlEscapeString(isActive) + ")";
            sqlite.execute(stm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateValidity(int packageId, String endDate) {
        try {
            // A date-only value gains 23:59:59, so the package stays valid through the whole of
            // its last day.
            if (!endDate.contains(":")) {
                endDate += " 23:59:59";
            }
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate);
            // The flag is decided by the device clock at the moment of the update: a future end
            // time gives yes, otherwise no.
            String isActive = d.after(new Date()) ? "yes" : "no";
            isActive = new Aloha().encryptToBase64(isActive);
            endDate = new Aloha().encryptToBase64(endDate).split(" ")[0];
            String stm = "UPDATE `packages` SET `endDate` = '" + endDate + "', `isActive` = '" + isActive + "' WHERE `packageId` = " + packageId;
            sqlite.execute(stm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getPackageId() {
        return packageId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String[] getSubjects() {
        return subjects;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean hasAccess(String subjectId) {
        // Matching is exact per element but ignores case; it throws NullPointerException when the
        // loading constructor found no row.
        for (String itr : subjects) {
            if (itr.equalsIgnoreCase(subjectId)) {
                return true;
            }
        }

        return false;
    }

    public void deActivate() {
        String isActive = "no";
        isActive = new Aloha().encryptToBase64(isActive);
        try {
            String stm = "UPDATE `packages` SET `isActive`='" + isActive + "'";
            sqlite.execute(stm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Date getServerDateTime() {
        // Any failure to build or parse the response leaves finalDate null.
        String dt = (restClient.get("https://api.example/utilityapi/v1/get_server_time", null));
        Date finalDate = null;
        try {
            JSONObject response = new JSONObject(dt);
            JSONObject data = response.getJSONObject("data");
            String localDateTime = data.getString("local_date_time");
            // Expects a day, an abbreviated month name, a year and a 24-hour time, parsed with the
            // device's default locale.
            finalDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse(localDateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalDate;
    }

    public boolean isEnded(boolean fromLive) {
        boolean result = false;
        // packageId is set only by the loading constructor, so objects built with just a Context
        // always take the else branch.
        if (this.packageId > 0) {
            String endDate;
            try {

                JSONArray packagesArray = sqlite.fetchObject("`packages`", null, " `packageId` = " + this.packageId);
                // Throws when no row matches, because getJSONObject(0) fails on an empty array,
                // and the catch then gives false.
                endDate = packagesArray.getJSONObject(0).getString("endDate");
                if (!endDate.contains(":")) {
                    endDate += " 23:59:59";
                }
                Date packageEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate);
                if (fromLive) {
                    // The package has ended if either the device clock or the server time is past
                    // the end date. When the device clock alone has not passed it, a null server
                    // time makes before throw, and the catch turns that into false.
                    if (packageEndDate.before(new Date()) || packageEndDate.before(getServerDateTime())) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = packageEndDate.before(new Date());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                result = false;
            }
        } else {
            Logger.error("Package Id is null");
            result = false;
        }

        // Every true result also deactivates, so calling isEnded writes to the database.
        if (result) {
            deActivate();
        }
        return result;
    }
}
