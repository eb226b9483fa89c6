package com.quavodor.application.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.WEB_ENGAGE;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.PRODUCT_TYPE;
import com.quavodor.modules.store.controller.StoreActivity;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.squareup.picasso.Picasso;
import com.webengage.sdk.android.WebEngage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: lenient parsing of server values, analytics, dates, keyboard, navigation to
 * the store and Play Store, and device details.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Server wall-clock times are Indian Standard Time. */
    private static final String SERVER_TIME_ZONE = "Asia/Kolkata";
    private static final String COUNTRY_LIST_ASSET = "countries.json";
    private static final String VERSION_UPDATE_AD_ID_KEY = "version_update_ad_id";
    private static final String NO_INTERNET_MSG = "No Internet Access! Please check your network settings and try again.";

    // ------------------------------------------------------------------ parsing

    /**
     * Null, blank and the text "null" (what optString gives for a JSON null) count as missing.
     */
    private static boolean isMissing(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * "12" gives 12, and "12.0" gives 12 too; anything missing or not numeric gives defaultValue.
     */
    public static int parseInt(String value, int defaultValue) {
        if (isMissing(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return defaultValue;
            }
        }
    }

    public static long parseLong(String value, long defaultValue) {
        if (isMissing(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return defaultValue;
            }
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        if (isMissing(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" or "1" (any case) are true, "false" or "0" are false, anything else gives
     * defaultValue.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (isMissing(value)) {
            return defaultValue;
        }
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equals("1")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    public static String parseString(String value) {
        return parseString(value, "");
    }

    /**
     * Returns the value as given, or defaultValue when it is null, blank or "null".
     */
    public static String parseString(String value, String defaultValue) {
        return isMissing(value) ? defaultValue : value;
    }

    public static int convertStringToInt(String value) {
        return parseInt(value, 0);
    }

    // ------------------------------------------------------------------ analytics

    public static void trackWebEngageEvent(String eventName) {
        trackWebEngageEvent(eventName, new HashMap<String, Object>());
    }

    /**
     * The attributes are copied, so later changes to the caller's map are not sent.
     */
    public static void trackWebEngageEvent(String eventName, Map<String, ?> attributes) {
        try {
            Map<String, Object> copy = new HashMap<>();
            if (attributes != null) {
                copy.putAll(attributes);
            }
            WebEngage.get().analytics().track(eventName, copy);
        } catch (Exception e) {
            MLog.e(TAG, "WebEngage track failed for " + eventName + ": " + e);
        }
    }

    /**
     * Sends the JSON object's top-level keys as the event attributes. Nested objects and arrays go
     * as their JSON text.
     */
    public static void trackWebEngageBusinessEvent(String eventName, JSONObject data) {
        Map<String, Object> attributes = new HashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.opt(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    value = value.toString();
                }
                if (value != null && value != JSONObject.NULL) {
                    attributes.put(key, value);
                }
            }
        }
        trackWebEngageEvent(eventName, attributes);
    }

    /**
     * Records what the user has bought as WebEngage user attributes: product ids and names, each
     * comma separated ("" when nothing is bought).
     */
    public static void sendProductsWebEngageTracking(List<PurchasedProduct> purchasedProducts) {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        if (purchasedProducts != null) {
            for (PurchasedProduct product : purchasedProducts) {
                if (ids.length() > 0) {
                    ids.append(",");
                    names.append(",");
                }
                ids.append(product.getProductId());
                names.append(product.getProductName());
            }
        }
        try {
            WebEngage.get().user().setAttribute(WEB_ENGAGE.PRODUCT_IDs, ids.toString());
            WebEngage.get().user().setAttribute(WEB_ENGAGE.PRODUCTS_PURCHASED, names.toString());
        } catch (Exception e) {
            MLog.e(TAG, "WebEngage attribute failed: " + e);
        }
    }

    /**
     * Same rules as BaseActivity.sendFireBaseAnalyticsEvent: names over 40 characters are cut to
     * 39, and failures go to Crashlytics instead of the caller.
     */
    public static void sendFireBaseAnalyticsEvent(Context context, String eventName, Bundle bundle) {
        try {
            String name = eventName.length() > 40 ? eventName.substring(0, 39) : eventName;
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts the Singular SDK with the keys from resources, passing on any deep-link URI the
     * activity was opened with.
     */
    public static void initSingularSDK(Activity activity) {
        try {
            SingularConfig config = new SingularConfig(activity.getString(R.string.singular_api_key),
                    activity.getString(R.string.singular_secret));
            Uri openUri = activity.getIntent() == null ? null : activity.getIntent().getData();
            if (openUri != null) {
                config.withOpenURI(openUri);
            }
            Singular.init(activity.getApplicationContext(), config);
        } catch (Exception e) {
            MLog.e(TAG, "Singular init failed: " + e);
        }
    }

    public static String getProductType(int productType) {
        switch (productType) {
            case PRODUCT_TYPE.PG_PLUS:
                return "PG_PLUS";
            case PRODUCT_TYPE.DELIVERABLE:
                return "DELIVERABLE";
            case PRODUCT_TYPE.PURCHASE_CHAPTER:
                return "PURCHASE_CHAPTER";
            default:
                return "UNKNOWN";
        }
    }

    public static String genrateVideoSessionId() {
        return UUID.randomUUID().toString();
    }

    // ------------------------------------------------------------------ network

    public static boolean isInternetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * "WIFI", the mobile generation ("2G" to "5G", or "NA" if unknown), or "NONE" offline.
     */
    public static String getAvailableNetworkType(Context context) {
        switch (NetworkUtils.getConnectionType(context)) {
            case 0:
                return "WIFI";
            case 1:
                return NetworkUtils.getNetworkType(context);
            default:
                return "NONE";
        }
    }

    /**
     * Headers sent with app API calls. The map is new and mutable, so callers can add to it.
     */
    public static Map<String, String> getApiRequestHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appId", context.getPackageName());
        headers.put("appVersionCode", String.valueOf(getAppVersionCode(context)));
        headers.put("deviceId", getUniqueDeviceId(context));
        return headers;
    }

    /**
     * True when the body says the login session is no longer valid: data.session_valid present and
     * not "true", or an error object with code 3. Bodies that are not a JSON object are not
     * expired.
     */
    public static boolean isSessionExpired(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data");
            if (data != null && data.has("session_valid")) {
                String valid = data.optString("session_valid");
                return !TextUtils.isEmpty(valid) && !valid.equalsIgnoreCase("true");
            }
            JSONObject error = root.optJSONObject("error");
            return error != null && error.optInt("code") == 3;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Copies the failure into data: code and message from the "error" object, or code 0 with the
     * "error"/"message" text, falling back to "Unknown Error".
     */
    public static void handleFailure(JSONObject response, AppData data) {
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            data.setErrorCode(error.optInt("code"));
            data.setErrorMessage(error.optString("message", "Unknown Error"));
        } else {
            data.setErrorCode(0);
            data.setErrorMessage(response.optString("error", response.optString("message", "Unknown Error")));
        }
    }

    // ------------------------------------------------------------------ dates

    public static String getFormattedDateTime(long timeInMillis, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timeInMillis));
    }

    public static String convertDateObjectInFormat(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" on the device clock; 0 when the text does not parse.
     */
    public static long convert_yyyyMMdd_HHMMSS_IntoMillis(String dateTime) {
        Date date = parseDate(dateTime, SERVER_DATE_TIME, null);
        return date == null ? 0 : date.getTime();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as server (India) wall-clock time, so the result is the same instant
     * on any device; 0 when the text does not parse.
     */
    public static long convertDateStrIntoMillisAndTakeCareOfTimeZone(String dateTime) {
        Date date = parseDate(dateTime, SERVER_DATE_TIME, TimeZone.getTimeZone(SERVER_TIME_ZONE));
        return date == null ? 0 : date.getTime();
    }

    /**
     * "HH:mm:ss" (or "HH:mm") as that time today on the device clock; 0 when it does not parse.
     */
    public static long convert_HHMMSS_IntoMillis(String time) {
        if (isMissing(time)) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Accepts "yyyy-MM-dd" (a time part after it is ignored) or "yyyyMMdd"; null when neither
     * parses.
     */
    public static Date convertyyyyMMddIntoDate(String date) {
        Date parsed = parseDate(date, "yyyy-MM-dd", null);
        return parsed != null ? parsed : parseDate(date, "yyyyMMdd", null);
    }

    /**
     * Display form of a date, e.g. "05 Mar 2024"; "" for null.
     */
    public static String convertDateFormat(Date date) {
        return convertDateObjectInFormat(date, "dd MMM yyyy");
    }

    /**
     * The instant in milliseconds. The date is already absolute, so the device's time zone only
     * matters when it is formatted.
     */
    public static long getSelectedTimeofTimeZone(Date date) {
        return date.getTime();
    }

    private static Date parseDate(String text, String pattern, TimeZone timeZone) {
        if (isMissing(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ UI helpers

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "hello world" becomes "Hello world"; null and "" come back unchanged.
     */
    public static String makeFirstCharCapital(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Keeps the soft keyboard closed when the screen opens, even if a field takes focus.
     */
    public static void hideKeyboardOnLoadingScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, View view) {
        if (view != null) {
            hideKeyboardOnLeavingScreen(activity, view.getWindowToken());
        }
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, IBinder windowToken) {
        if (activity == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Opens the keyboard for the focused field, and asks for it when the window gets focus if no
     * field has focus yet.
     */
    public static void showKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void fetchImageFromNetwork(String url, ImageView imageView) {
        if (!isMissing(url) && imageView != null) {
            Picasso.get().load(url).into(imageView);
        }
    }

    // ------------------------------------------------------------------ navigation

    /**
     * Opens the url in a Custom Tab, or in any browser when Custom Tabs are not available. Empty
     * urls are ignored.
     */
    public static void openCustomTabs(String url, Context context) {
        if (isMissing(url) || context == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.color_primary));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_back_white_24dp));
            CustomTabsIntent customTabsIntent = builder.build();
            if (!(context instanceof Activity)) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            customTabsIntent.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                MLog.e(TAG, "No app can open " + url);
            }
        }
    }

    /**
     * Opens the store page (StoreActivity with StoreFragment) and logs the purchase-page event.
     * Offline, only a toast is shown.
     */
    public static void openProductPurchaseInWebView(BaseActivity activity) {
        if (activity == null) {
            return;
        }
        if (!isInternetConnected(activity)) {
            activity.showLongToast(NO_INTERNET_MSG);
            return;
        }
        activity.openActivity(new Intent(activity, StoreActivity.class));
        trackWebEngageEvent(WEB_ENGAGE.PURCHASE_PAGE);
    }

    public static String getAppPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Opens the package's Play Store page in the store app, or in a browser without one.
     */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                MLog.e(TAG, "No app can open the Play Store page of " + packageName);
            }
        }
    }

    public static void showInMarket(Activity activity, String packageName) {
        openPlayStore(activity, packageName);
    }

    /**
     * Invitation text with the app's Play Store link.
     */
    public static String getShareAppText(Activity activity) {
        return "Hey, I am studying with " + activity.getString(R.string.app_name)
                + ". Download it here: " + getAppPlayStoreUrl(activity);
    }

    /**
     * Opens Gmail when installed, otherwise any mail app, with the address, subject and body
     * filled in.
     */
    public static void sendEmailUsingGmail(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(Intent.createChooser(intent, "Send feedback"));
        }
    }

    // ------------------------------------------------------------------ app and device

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The Android id of this device and user.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android id, or, where the device has none, a random id kept in preferences so it stays
     * the same across launches.
     */
    public static String getUniqueDeviceId(Context context) {
        String id = getDeviceId(context);
        if (!isMissing(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(SharedPrefUtils.GLOBAL_PREF, Context.MODE_PRIVATE);
        id = prefs.getString("generated_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("generated_device_id", id).apply();
        }
        return id;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The logged-in user's id as text ("-1" when nobody is logged in).
     */
    public static String getUserId() {
        return String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * User, device and app details, keyed "userInfo", "deviceInfo" and "appInfo", for feedback
     * mails.
     */
    public static Map<String, HashMap<String, String>> getMetaData(Context context) {
        HashMap<String, String> user = new HashMap<>();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null) {
            user.put("userId", "" + profile.getUserId());
            user.put("boardId", "" + profile.getBoardId());
            user.put("gradeId", "" + profile.getGradeId());
            user.put("courseId", "" + QuavodorApplication.getInstance().getCourseId());
            user.put("email", "" + profile.getEmail());
            user.put("mobileNumber", "" + profile.getMobileNumber());
        }
        HashMap<String, String> device = new HashMap<>();
        device.put("manufacturer", "" + Build.MANUFACTURER);
        device.put("model", "" + Build.MODEL);
        device.put("androidOsVersion", "" + Build.VERSION.RELEASE);
        device.put("androidSdkVersion", "" + Build.VERSION.SDK_INT);
        device.put("networkType", getAvailableNetworkType(context));
        device.put("carrier", NetworkUtils.getCarrierName(context));
        HashMap<String, String> app = new HashMap<>();
        app.put("appId", context.getPackageName());
        app.put("appVersion", getAppVersionName(context));
        app.put("appVersionCode", "" + getAppVersionCode(context));
        Map<String, HashMap<String, String>> metaData = new HashMap<>();
        metaData.put("userInfo", user);
        metaData.put("deviceInfo", device);
        metaData.put("appInfo", app);
        return metaData;
    }

    public static long getFreeInternalMemory() {
        return getFreeBytes(Environment.getDataDirectory().getPath());
    }

    public static long getFreeExternalMemory() {
        return getFreeBytes(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getFreeSystemMemory() {
        return getFreeBytes(Environment.getRootDirectory().getPath());
    }

    private static long getFreeBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * 1536 gives "1.5 KB"; below 1024, plain bytes such as "512 B".
     */
    public static String convertBytesToHumanReadable(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static void setVersionUpdateAdId(Context context, String adId) {
        context.getSharedPreferences(SharedPrefUtils.GLOBAL_PREF, Context.MODE_PRIVATE).edit()
                .putString(VERSION_UPDATE_AD_ID_KEY, adId).apply();
    }

    /**
     * The id of the last update ad the user acted on, or null when none is stored.
     */
    public static String getVersionUpdateAdId(Context context) {
        return context.getSharedPreferences(SharedPrefUtils.GLOBAL_PREF, Context.MODE_PRIVATE)
                .getString(VERSION_UPDATE_AD_ID_KEY, null);
    }

    /**
     * Email addresses of the Google accounts on the device; empty when none or when the accounts
     * permission is missing.
     */
    public static ArrayList<String> getGoogleAccountEmails(Activity activity) {
        ArrayList<String> emails = new ArrayList<>();
        try {
            for (Account account : AccountManager.get(activity).getAccountsByType("com.google")) {
                if (ValidateUtils.eMailValidation(account.name) && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            MLog.e(TAG, "No permission to read accounts");
        }
        return emails;
    }

    // ------------------------------------------------------------------ assets and countries

    /**
     * The asset's text (UTF-8), or null when it cannot be read.
     */
    public static String readJSONFileFromAssetFolder(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MLog.e(TAG, "Cannot read asset " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Countries from the asset countries.json, a JSON array of {"name", "dial_code", "code"}
     * objects, in file order. Empty when the asset is missing or malformed.
     */
    public static List<CountryDetails> getCountryDetails(Context context) {
        List<CountryDetails> countries = new ArrayList<>();
        String json = readJSONFileFromAssetFolder(context, COUNTRY_LIST_ASSET);
        if (json == null) {
            return countries;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject country = array.getJSONObject(i);
                countries.add(new CountryDetails(country.optString("name"),
                        country.optString("dial_code"), country.optString("code")));
            }
        } catch (JSONException e) {
            MLog.e(TAG, "Bad country list: " + e.getMessage());
        }
        return countries;
    }

    /**
     * The country of a calling code: the main region libphonenumber gives for it (so 1 is the
     * United States and 44 the United Kingdom), else the first country with that dial code, else
     * India, so callers always get a country.
     */
    public static CountryDetails getCountryDetailFromCountryCode(int countryCode, Context context) {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        String dialCode = "+" + countryCode;
        CountryDetails firstWithDialCode = null;
        for (CountryDetails details : getCountryDetails(context)) {
            if (region.equalsIgnoreCase(details.getCountryCode())) {
                return details;
            }
            if (firstWithDialCode == null && dialCode.equals(details.getCountryDialCode())) {
                firstWithDialCode = details;
            }
        }
        return firstWithDialCode != null ? firstWithDialCode : new CountryDetails("India", "+91", "IN");
    }

    // ------------------------------------------------------------------ SMS

    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    /**
     * The first standalone run of 4 to 6 digits in the message, or null when there is none.
     */
    public static String findCodeInSMSNewApproach(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Reads the SMS_RECEIVED broadcast and returns the code from a message that talks about an
     * OTP, code or verification; null for any other message.
     */
    public static String parseSMS(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null) {
            return null;
        }
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (sms != null && sms.getMessageBody() != null) {
                body.append(sms.getMessageBody());
            }
        }
        String messageLowerCase = body.toString().toLowerCase(Locale.ENGLISH);
        if (messageLowerCase.contains("otp") || messageLowerCase.contains("code")
                || messageLowerCase.contains("verification")) {
            return findCodeInSMSNewApproach(messageLowerCase);
        }
        return null;
    }

    // ------------------------------------------------------------------ bundles

    /**
     * Strings, ints, longs, booleans and doubles are copied as they are; any other value goes as
     * its text.
     */
    public static PersistableBundleCompat convertBundleIntoPersistableBundle(Bundle bundle) {
        PersistableBundleCompat result = new PersistableBundleCompat();
        if (bundle == null) {
            return result;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else if (value != null) {
                result.putString(key, value.toString());
            }
        }
        return result;
    }

    public static Bundle convertPersistableBundleIntoBundle(PersistableBundleCompat persistableBundle) {
        Bundle bundle = new Bundle();
        if (persistableBundle == null) {
            return bundle;
        }
        for (String key : persistableBundle.keySet()) {
            Object value = persistableBundle.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            }
        }
        return bundle;
    }
}
