/*
 * Static helpers for profile screens, built around the profile held by QuavodorApplication. They
 * assemble a display name, draw a random name pair from a seeds.txt asset, read the current user
 * ID, darken colors, build a non-cancelable loading dialog, start activities with location extras
 * or open the logged-in user's profile, and make short B/M/K number labels. The name helpers skip
 * parts that are null, empty or the literal text "null" in any letter case. They swallow any
 * exception, so a missing profile gives an empty string.
 */
package com.quavodor.modules.app_init_auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.user_profile.profile.controller.activities.UserProfileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUtils {

    /**
     * Each kept part is preceded by a space, so first name "A" and last name "B" give " A B", with
     * a leading space.
     */
    public static String getNameString() {
        StringBuilder name = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null && QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0)
                if (!QuavodorApplication.getInstance().getNewProfileData().getFirstName().toLowerCase().equals("null")) {
                    name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getFirstName());
                }
        } catch (Exception e) {
            name.append("");
        }

        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getLastName() != null && QuavodorApplication.getInstance().getNewProfileData().getLastName().length() != 0)
                if (!QuavodorApplication.getInstance().getNewProfileData().getLastName().toLowerCase().equals("null")) {
                    name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getLastName());
                }
        } catch (Exception e) {
            name.append("");
        }
        return name.toString();
    }

    /**
     * Returns as soon as a valid first name is found, so the last name is appended only when the
     * first name is missing or unusable; first "A" and last "B" give " A".
     */
    public static String getNameStringInit() {
        StringBuilder name = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null && QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0)
                if (!QuavodorApplication.getInstance().getNewProfileData().getFirstName().toLowerCase().equals("null")) {
                    name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getFirstName());
                    return name.toString();
                }
        } catch (Exception e) {
            name.append("");
        }

        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getLastName() != null && QuavodorApplication.getInstance().getNewProfileData().getLastName().length() != 0)
                if (!QuavodorApplication.getInstance().getNewProfileData().getLastName().toLowerCase().equals("null")) {
                    name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getLastName());
                }
        } catch (Exception e) {
            name.append("");
        }
        return name.toString();
    }

    public static String[] getRandomFNameAndLName(Activity activity) {
        List<String> randomFirstName = new ArrayList<>();
        List<String> randomSurnames = new ArrayList<>();

        String[] arrName = new String[2];
        String jsonString = AppUtils.readJSONFileFromAssetFolder(activity, "seeds.txt");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jaNames;
            // The parity of the current time in milliseconds picks the male or the female list.
            if ((System.currentTimeMillis() % 2) == 0) {
                jaNames = jsonObject.getJSONArray("male");
            } else {
                jaNames = jsonObject.getJSONArray("female");
            }

            for (int i = 0; i < jaNames.length(); i++) {
                randomFirstName.add(jaNames.getString(i));
            }

            JSONArray jaLastNames = jsonObject.getJSONArray("surnames");
            for (int i = 0; i < jaLastNames.length(); i++) {
                randomSurnames.add(jaLastNames.getString(i));
            }

            // Shuffling and then taking index 0 picks one random entry from each list; if the JSON
            // cannot be parsed, both array slots stay null.
            Collections.shuffle(randomFirstName);
            Collections.shuffle(randomSurnames);

            arrName[0] = randomFirstName.get(0);
            arrName[1] = randomSurnames.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrName;
    }

    public static String getUserId() {
        String userId = "";
        // Prefers the user ID from the loaded profile and falls back to the application's
        // logged-in user ID only when the profile is absent.
        if (QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null)

            userId = String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getUserId());
        else {
            userId = String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId());
        }

        return userId;
    }

    /**
     * Scales each RGB channel by fraction and keeps alpha, so with fraction 0.8 a red channel of
     * 200 becomes 160; the max with 0 stops a negative fraction from giving negative channels.
     */
    public static int darker(int color, double fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        red = (int) Math.max(red * fraction, 0);
        green = (int) Math.max(green * fraction, 0);
        blue = (int) Math.max(blue * fraction, 0);
        return Color.argb(alpha, red, green, blue);
    }

    public static Dialog createDialog(Context context) {
        Dialog dialogLoader = new Dialog(context, R.style.CustomDialogTheme);
        dialogLoader.setContentView(R.layout.dialog_loader);
        // Not cancelable, so the back button cannot dismiss it and the caller must dismiss it.
        dialogLoader.setCancelable(false);
        return dialogLoader;
    }

    public static void launchActivity(Context context, Class<?> activity, String selectedCountryName, String selectedStateName, String selectedCityName, String selectedCountryId, String selectedStateId, String selectedCityId, String trace) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("UserSelectedCountry", selectedCountryName);
        intent.putExtra("UserSelectedState", selectedStateName);
        intent.putExtra("UserSelectedCity", selectedCityName);
        // The OnBoardingSplashActivity extra is added only when trace is non-null, while the other
        // six extras are always put, even when null.
        if (trace != null) {
            intent.putExtra("OnBoardingSplashActivity", trace);
        }
        intent.putExtra("UserSelectedCountryId", selectedCountryId);
        intent.putExtra("UserSelectedStateId", selectedStateId);
        intent.putExtra("UserSelectedCityId", selectedCityId);
        context.startActivity(intent);
    }

    public static void goToLoggedInUsersProfile(Context ctx) {
        Intent userProfileIntent = new Intent(ctx, UserProfileActivity.class);
        userProfileIntent.putExtra("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId());
        userProfileIntent.putExtra("isLoggedInUser", true);
        ctx.startActivity(userProfileIntent);
    }

    /**
     * Thresholds are strict, so 10,000 is the smallest value shortened: it passes 10 to
     * CommonUtils.round and gets a K label, while 9,999 is returned as is. Division is integer, so
     * 1,500,000 passes 1 to round before "M" is appended. Exactly 1,000,000 is not above the M
     * threshold and takes the K branch with 1000.
     */
    public static String truncateNumber(long number) {
        long value = number;

        if(value>1000000000)
        return String.valueOf((CommonUtils.round((int) (value/1000000000))))+"B";

        else if (value > 1000000)
            return String.valueOf(CommonUtils.round((int) (value/1000000)))+"M";

        else if (value > 9999)
            return String.valueOf(CommonUtils.round((int) (value/1000)))+"K";
        else
            return String.valueOf(value);
    }
}
