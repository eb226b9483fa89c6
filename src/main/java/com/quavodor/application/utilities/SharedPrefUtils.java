/*
 * Stores small app flags, per-user markers, server-supplied configuration and a draft of a posted
 * question in Android SharedPreferences, with each setter writing one or a few keys that a
 * matching getter reads back. Several keys are built by appending a user id to a fixed prefix, so
 * one preference file holds separate values for each account. The user id comes from the profile
 * data or the logged-in user id held by QuavodorApplication. Every getter supplies a fallback, so
 * no setter has to run first; order only matters where a stored value must replace that fallback.
 * Most writes use apply, which updates the in-memory copy at once and writes to disk in the
 * background, while setNavigationFlow uses commit.
 */
package com.quavodor.application.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static accessors over several SharedPreferences files. Most use the application context from
 * QuavodorApplication; only the referrer and isTgShown methods use the caller's context. Only
 * GLOBAL_PREF and USER_PREF can be wiped by the clear methods. Every other named file is left
 * untouched by both.
 */
public class SharedPrefUtils {

    public static final String GLOBAL_PREF = "GlobalPref";
    public static final String USER_PREF = "UserPref";

    public static final String ONBOARDING_KEY = "ONBOARDING_KEY";
    public static final String REFERRER_KEY = "install_referrer_key";
    private static final String IS_INFO_SEND = "IS_INFO_SEND";
    /**
     * Used as a prefix: the profile's user id is appended, so user 42 reads and writes
     * "USER_DATA_PREFS_KEY42" and each account keeps its own fetch flag.
     */
    public static final String DATA_PREFS_KEY = "USER_DATA_PREFS_KEY";
    /**
     * Prefix joined with a user id for the per-user doubts-on-chat state stored in the
     * DOUBTS_ON_CHAT_CONFIG_PREFS_NAME file.
     */
    public static final String DOUBTS_ON_CHAT_STATE_KEY = "doubts_on_chat_state_key";
    /**
     * Prefix joined with a user id for the per-user doubts-on-chat message, kept in the same file
     * as the state.
     */
    public static final String DOUBTS_ON_CHAT_MESSAGE_KEY = "doubts_on_chat_message_key";
    /**
     * A preference file name rather than a key; the freemium flag, question count and per-user
     * state and message all live in this file.
     */
    public static final String DOUBTS_ON_CHAT_CONFIG_PREFS_NAME = "doubts_on_chat_prefs_name";
    private static final String CHAT_NOTIFICATION_MODE = "CHAT_NOTIFICATION_MODE_key";
    private static final String CHAT_NOTIFICATION_MODE_PREF = "CHAT_NOTIFICATION_MODE_PREF";
    /**
     * Used as a file name; the waiting time, default question texts and last-used text index below
     * are keys inside this file.
     */
    public static final String CHAT_EXPERT = "chat_expert";
    public static final String IMAGE_QUESTION_DEFAULT_TEXT = "image_question_default_text";
    public static final String CHAT_EXPERT_WAITING_TIME = "chat_expert_waiting_time";
    public static final String CHAT_EXPERT_IMAGE_TEXT = "chat_expert_image_text";
    static String IS_ALLOWED = "isAllowed";
    static String QUESTION_COUNT = "questionCount";
    /**
     * A file name holding only the "PaidText" entry.
     */
    static final String USER_PAID_TEXT_CONFIG = "user_paid_text_cofig";
    public static final String CURRENT_TIME_KEY = "current_time";
    public static final String FREE_TRIAL_START_TIME = "FREE_TRIAL_START_TIME";
    public static final String FREE_TRIAL_END_TIME = "FREE_TRIAL_END_TIME";
    public static final String SHOW_TRIAL_SCREEN = "SHOW_TRIAL_SCREEN";
    /**
     * This key and the four below are stored in GLOBAL_PREF, so clearGlobalPreference resets every
     * host back to the defaults in the getters.
     */
    private static final String DOMAIN_NAME_CONFIG_PREFS_KEY = "domain_name_config_prefs_key";
    private static final String TEST_DOMAIN_NAME_CONFIG_PREFS_KEY = "test_domain_name_config_prefs_key";
    private static final String WEB_PAGE_DOMAIN_NAME_CONFIG_PREFS_KEY = "web_page_domain_name_config_prefs_key";
    private static final String LIVE_CLASS_DOMAIN_NAME_CONFIG_PREFS_KEY = "live_class_domain_name_config_prefs_key";
    private static final String UPLOAD_DOMAIN_NAME_CONFIG_PREFS_KEY = "upload_domain_name_config_prefs_key";
    public static final String ASK_AGAIN_FOR_SD_CARD = "ASK_AGAIN_FOR_SD_CARD";
    public static final String SDCARD_OS_11_POPUP = "SDCARD_OS_11_POPUP";
    /**
     * Key in GLOBAL_PREF for the value written by putCurrentTime; distinct from CURRENT_TIME_KEY,
     * which lives in USER_PREF.
     */
    public static final String SESSION_CURRENT_TIME = "session_currenttime";
    public static final String VIDEO_CLICK_COUNT= "VIDEO_CLICK_COUNT";

    /**
     * After this runs, GLOBAL_PREF getters fall back to their defaults, for example
     * getNavigationFlow returns 3 again and isRemoteConfigCacheStale returns true.
     */
    public static void clearGlobalPreference() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
    /**
     * Wipes the per-user data-fetch flags of every account together with course, OTP, trial,
     * learning mode, opt-in and batch values, since all of them share USER_PREF.
     */
    public static void clearUserPreference() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
    public static boolean isUserOnBoarded() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // Reads false until setOnBoardingStatus(true) has been stored, including after
        // clearGlobalPreference.
        return sharedPreferences.getBoolean(ONBOARDING_KEY, false);
    }
    public static void setOnBoardingStatus(boolean isOnBoarded) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ONBOARDING_KEY, isOnBoarded);
        editor.apply();
    }
    public static void setReferrerString(Context context, String referrerString) {
        // Uses the supplied context rather than the application instance, so it can run before
        // QuavodorApplication.getInstance() is usable; the key still lands in GLOBAL_PREF.
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(REFERRER_KEY, referrerString);
        editor.apply();
    }
    public static String getReferrerString(Context context) {
        // Two different "no value" results: a null context yields an empty string, while a missing
        // stored referrer yields null, so callers must handle both.
        if(context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REFERRER_KEY, null);
    }
    public static void setDeviceInfoSendStatus(boolean isSend) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        // Kept in USER_PREF, so clearing user preferences makes getDeviceInfoSendStatus report
        // false again.
        editor.putBoolean(IS_INFO_SEND,isSend);
        editor.apply();
    }
    public static boolean getDeviceInfoSendStatus() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_INFO_SEND,false);
    }
    // Navigation flows: 1 = sign up, 2 = login, 3 = app open
    public static boolean isItLoginFlow() {
        // An unset flow reads as 3, so this is false until setNavigationFlow(2) has been stored.
        return getNavigationFlow() == 2;
    }
    public static boolean isItSignUpFlow() {
        // True only after setNavigationFlow(1); any stored value outside 1 to 3 makes all three
        // flow checks false.
        return getNavigationFlow() == 1;
    }
    public static boolean isItAppOpenFlow() {
        // Also true when no flow was ever stored or GLOBAL_PREF was cleared, because the getter
        // falls back to 3.
        return getNavigationFlow() == 3;
    }
    private static int getNavigationFlow() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("APP_NAVIGATION_FLOW", 3);
    }
    public static void setNavigationFlow(int flowType) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("APP_NAVIGATION_FLOW", flowType);
        // commit writes synchronously on the calling thread, unlike the apply calls used by the
        // other setters.
        editor.commit();
    }
    /**
     * Returns false when no profile is loaded; otherwise reads the flag for that profile's user
     * id, so switching accounts reads a different key.
     */
    public static boolean isDataFetched() {
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return false;
        }
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(DATA_PREFS_KEY + QuavodorApplication.getInstance().getNewProfileData().getUserId(), false);
    }
    public static void setDataFetchStatus(boolean fetched) {
        // With no profile loaded there is no user id to build the key from, so nothing is written.
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return;
        }
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(DATA_PREFS_KEY + QuavodorApplication.getInstance().getNewProfileData().getUserId(), fetched);
        editor.apply();
    }

    public static int getSelectedCourseId() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        // -1 is returned when no course has been selected or USER_PREF was cleared.
        return sharedPreferences.getInt("selected_course_id", -1);

    }

    public static void setSelectedCourseId(int subscribedCourseId) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("selected_course_id", subscribedCourseId);
        editor.apply();
    }

    public static boolean shouldSyncProfileDetail() {
        // One hour is 60 × 60 × 1000 = 3,600,000 ms; with no stored sync time the last time is 0,
        // so the difference is the whole epoch time and a sync is due at once.
        return (System.currentTimeMillis() - getLastProfileSyncTime()) > 60 * 60 * 1000;
    }

    public static void updateProfileSyncTime() {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("profileSync", Context.MODE_PRIVATE).edit();
        // Kept in its own "profileSync" file, so neither clear method resets the hour window.
        editor.putLong("profileSyncTime", System.currentTimeMillis());
        editor.apply();
    }

    private static long getLastProfileSyncTime() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("profileSync", Context.MODE_PRIVATE).getLong("profileSyncTime", 0);

    }

    public static void setChatQuestionNotificationMode(int state) {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(CHAT_NOTIFICATION_MODE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(CHAT_NOTIFICATION_MODE, state);
        editor.apply();
    }

    public static int getChatQuestionNotificationMode() {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(CHAT_NOTIFICATION_MODE_PREF, Context.MODE_PRIVATE);
        // Defaults to 1 when no mode has been set; the file is separate from GLOBAL_PREF and
        // USER_PREF.
        return sharedPref.getInt(CHAT_NOTIFICATION_MODE, 1);
    }
    /**
     * Numeric ids are stored as decimal strings, so boardId 12 becomes "12", matching the
     * all-string map that getPostParamsHashMap rebuilds.
     */
    public static void savePostParamsQuestionInfo(String ques, int boardId, int gradeId, int subjectId, int bookId, int chapterId, String referer) {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("html", ques);
        editor.putString("curriculumId", "" + boardId);
        editor.putString("gradeId", "" + gradeId);
        editor.putString("subjectId", "" + subjectId);
        editor.putString("textbookId", "" + bookId);
        editor.putString("chapterId", "" + chapterId);
        editor.putString("sourceKey", "connectExpert");
        editor.putString("referer", referer);
        editor.putString("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        // The paid status is read from the currently loaded profile at save time, not at send
        // time.
        editor.putString("isPaidUser", "" + QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
        editor.apply();
    }

    /**
     * Every entry falls back to an empty string when nothing was saved, so the map always has the
     * same ten keys.
     */
    public static Map<String, String> getPostParamsHashMap() {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("html", sharedPref.getString("html", ""));
        params.put("curriculumId", "" + sharedPref.getString("curriculumId", ""));
        params.put("gradeId", "" + sharedPref.getString("gradeId", ""));
        params.put("subjectId", "" + sharedPref.getString("subjectId", ""));
        params.put("textbookId", "" + sharedPref.getString("textbookId", ""));
        params.put("chapterId", "" + sharedPref.getString("chapterId", ""));
        // sourceKey is written as a constant here instead of being read back, so it does not
        // depend on what was stored.
        params.put("sourceKey", "connectExpert");
        params.put("referer", sharedPref.getString("referer", ""));
        params.put("userId", "" + sharedPref.getString("userId", ""));
        params.put("isPaidUser", "" + sharedPref.getString("isPaidUser", ""));
        return params;
    }
    /**
     * Shares the "POSTED_QUES_INFO" file with the post parameters, so a fileName equal to one of
     * those keys, such as "html", replaces that parameter.
     */
    public static void saveHashMap(String fileName, String masterImageLocation) {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(fileName, masterImageLocation);
        editor.apply();
    }

    /**
     * Builds a one-entry map from fileName to a File made from the stored path; when nothing is
     * stored the File is built from the default path.
     */
    public static HashMap<String, File> getHashMap(String fileName) {
        SharedPreferences sharedPref = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("POSTED_QUES_INFO", Context.MODE_PRIVATE);
        String masterImageLocation = sharedPref.getString(fileName, "");
        HashMap<String, File> map = new HashMap<String, File>();
        map.put(fileName, new File(masterImageLocation));
        return map;
    }
    public static void putChatWaitingTime(long waitingTimeInMilliSeconds) {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as milliseconds; getChatWaitingTime returns 0 when nothing was saved.
        editor.putLong(CHAT_EXPERT_WAITING_TIME, waitingTimeInMilliSeconds);
        editor.apply();
    }
    public static long getChatWaitingTime() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(CHAT_EXPERT_WAITING_TIME, 0);
    }

    /**
     * Each array element is turned into a string and added to a set, so duplicates collapse and
     * element order is lost; an element that throws JSONException is skipped and the rest are
     * kept.
     */
    public static void putDefaultQuestionText(JSONArray textJsonAray) {
        Set<String> set = new HashSet<>();
        for(int i=0 ; i < textJsonAray.length(); i++) {
            try {
                set.add(textJsonAray.get(i).toString());
            }
            catch (JSONException exception) {
                exception.printStackTrace();
            }

        }
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An empty array stores an empty set, which then replaces the three built-in texts in
        // getDefaultQuestionText because a stored value wins over the default.
        editor.putStringSet(IMAGE_QUESTION_DEFAULT_TEXT, set);
        editor.apply();
    }

    /**
     * Returns the stored set when one exists and otherwise the three built-in texts; callers
     * should not modify the returned set, since it may be the preferences' own instance.
     */
    public static Set<String> getDefaultQuestionText() {
        Set<String> set = new HashSet<>();
        set.add("I want to get the solution for this");
        set.add("Please help me with this question's solution");
        set.add("I need help with this question");
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(IMAGE_QUESTION_DEFAULT_TEXT, set);
    }

    public static boolean isFCMTokenValid(String deviceAccessToken) {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(
                "FCMAccessToken", Context.MODE_PRIVATE);
        // The token is stored per logged-in user id, and the literal string "null" is the fallback
        // when none was saved.
        String oldToken = sharedPreferences.getString("TId"+QuavodorApplication.getInstance().getLoggedInUserId(), "null");
        // Returns true when the given token differs from the saved one, including when nothing was
        // saved, so a caller can send the token and then call updateFCMAccessToken.
        return !oldToken.equals(deviceAccessToken);
    }

    public static void updateFCMAccessToken(String deviceAccessToken) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences("FCMAccessToken", Context.MODE_PRIVATE).edit();
        // Keyed by the user id current at call time, so a token saved under one account is not
        // seen by isFCMTokenValid under another.
        editor.putString("TId"+QuavodorApplication.getInstance().getLoggedInUserId(), deviceAccessToken);
        editor.apply();
    }

    /**
     * Both values share one file and are not tied to a user id, unlike the state and message keys
     * in the same file.
     */
    public static void setDOCFreemiumConfig(boolean isAllowed, int questionCount) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_ALLOWED, isAllowed);
        editor.putInt(QUESTION_COUNT, questionCount);
        editor.apply();
    }

    public static boolean isDOCFreemiumAllowed() {
       // false until setDOCFreemiumConfig(true, …) has been stored.
       return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(
               DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_ALLOWED, false);
    }

    /**
     * Reads the state stored for the loaded profile's user id, with 1 as the fallback both when no
     * profile is loaded and when that user has no stored state.
     */
    public static int getDoubtsOnChatConfigState() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData != null) {
            return sharedPreferences.getInt(DOUBTS_ON_CHAT_STATE_KEY+newProfileData.getUserId(),1);
        }
        else {
            return 1;
        }
    }
    /**
     * null is returned both when no profile is loaded and when no message was saved for that user.
     */
    public static String getDoubtsOnChatConfigMessage() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData != null) {
            return sharedPreferences.getString(DOUBTS_ON_CHAT_MESSAGE_KEY+newProfileData.getUserId(),null);
        }
        else {
            return null;
        }
    }
    public static boolean isDoubtOnChatActivated() {
        // Any state above 0 counts as active, so the default of 1 is active and 0 or a negative
        // state is not.
        return getDoubtsOnChatConfigState() > 0;
    }
    /**
     * The state is always written, but an empty or null message keeps the previously stored
     * message for that user instead of erasing it.
     */
    public static void updateDoubtsOnChatConfig(String userId, int state, String message) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(DOUBTS_ON_CHAT_CONFIG_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(DOUBTS_ON_CHAT_STATE_KEY+userId, state);
        if(!TextUtils.isEmpty(message)) {
            editor.putString(DOUBTS_ON_CHAT_MESSAGE_KEY+userId, message);
        }
        editor.apply();
    }
    public static void putLastUsedTextIndex(int index) {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CHAT_EXPERT_IMAGE_TEXT, index);
        editor.apply();
    }
    /**
     * 0 is returned when no index has been saved.
     */
    public static int getLastUsedTextIndex() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(CHAT_EXPERT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(CHAT_EXPERT_IMAGE_TEXT,0);
    }

    /**
     * Uses the caller's context and a file named after its only key, so this flag survives both
     * clear methods.
     */
    public static void putIsTgShown(Context context,boolean isShown) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("isTgShown", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isTgShown", isShown);
        editor.apply();
    }

    public static boolean getIsTgShown(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("isTgShown", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isTgShown",false);
    }

    /**
     * Overwrites the stored time with whatever the caller passes; getCurrentTime reads it back
     * with 0 as the fallback.
     */
    public static void putCurrentTime(long currentTimeInMillis) {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SESSION_CURRENT_TIME, currentTimeInMillis);
        editor.apply();
    }

    public static boolean shouldSyncWESubscribeEvent() {
        // 345600000 ms is 4 × 24 × 3,600,000, four days; before the first update the stored time
        // is 0, so this is true on first use.
        return (System.currentTimeMillis() - getLastWESubscribeEventSyncTime()) > 345600000;
    }

    /**
     * Kept in the "WESubscribeEventConfig" file, so the four-day window is not reset by clearing
     * GLOBAL_PREF or USER_PREF.
     */
    public static void updateWESubscribeEventSyncTime() {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE).edit();
        editor.putLong("eventSyncTime", System.currentTimeMillis());
        editor.apply();
    }

    private static long getLastWESubscribeEventSyncTime() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences("WESubscribeEventConfig", Context.MODE_PRIVATE).getLong("eventSyncTime", 0);

    }
    public static long getCurrentTime() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(SESSION_CURRENT_TIME, 0);
    }
    /**
     * The key is the caller-built string from getOTPStatusKey and lives in USER_PREF, so
     * clearUserPreference resets every number's flag.
     */
    public static void otpSentOnce(boolean otpSent, String otpKey) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(otpKey, otpSent);
        editor.apply();
    }

    /**
     * Plain concatenation with no separator, for example "44" and "123" give "44123".
     */
    public static String getOTPStatusKey(String countryCode, String mobileNumber) {
        return countryCode+mobileNumber;
    }
    public static boolean isOtpSent(String otpKey) {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        // false for any number whose key was never written.
        return sharedPreferences.getBoolean(otpKey,false);
    }
    public static void setPaidText(String paidText) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PAID_TEXT_CONFIG,
                        Context.MODE_PRIVATE).edit();
        editor.putString("PaidText", paidText);
        editor.apply();
    }
    public static String getUserPaidText() {
        // Falls back to the built-in subscription prompt until setPaidText stores server text.
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PAID_TEXT_CONFIG, Context.MODE_PRIVATE).getString("PaidText", "To unlock all the content for this course subscribe to our premium packages");
    }
    public static void putCacheUpdationtime(long currnetTime) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        // Written under CURRENT_TIME_KEY in USER_PREF, so it is cleared with the other user
        // values.
        editor.putLong(CURRENT_TIME_KEY, currnetTime);
        editor.apply();
    }

    public static boolean isRemoteConfigCacheStale() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // true when unset, so a fresh install or a cleared GLOBAL_PREF reports the cache as stale
        // until changeRemoteConfigCacheState(false) runs.
        return sharedPreferences.getBoolean("ad_config_stale",true);
    }
    public static void changeRemoteConfigCacheState(boolean newState) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ad_config_stale", newState);
        editor.apply();
    }
    public static void setCanceledLiveClassId(int classId) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        // Only one id is kept; setting another replaces it, and -1 is read when none is stored.
        editor.putInt("classId", classId);
        editor.apply();
    }
    public static int getCanceledLiveClassId() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).getInt("classId", -1);
    }
    /**
     * Both times are stored as the caller's strings without parsing; the getters return an empty
     * string when unset.
     */
    public static void putFreeTrialTime(String startTime, String endTime) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(FREE_TRIAL_START_TIME, startTime);
        editor.putString(FREE_TRIAL_END_TIME, endTime);
        editor.apply();
    }
    public static void putTrialScreenStatus(boolean showTrialScreen) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        // showTrialScreen reads true until this stores false.
        editor.putBoolean(SHOW_TRIAL_SCREEN, showTrialScreen);
        editor.apply();
    }
    public static String getFreeTrialStartTime() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).getString(FREE_TRIAL_START_TIME, "");
    }
    public static String getFreeTrialEndTime() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).getString(FREE_TRIAL_END_TIME, "");
    }
    public static boolean showTrialScreen() {
        return QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).getBoolean(SHOW_TRIAL_SCREEN, true);
    }

    // Only learning mode 2 is persisted
    public static void setUserLearningMode(int learningMode) {
        // For example, setUserLearningMode(2) followed by setUserLearningMode(1) leaves 2 stored,
        // since only clearing USER_PREF removes it.
        if (learningMode == 2) {
            SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
            editor.putInt("learningMode", learningMode);
            editor.apply();
        }
    }
        /**
         * Reads 0 when mode 2 was never stored, because no other value is ever written.
         */
        public static int getUserLearningMode() {
        return QuavodorApplication.getInstance().getApplicationContext()
                    .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)
                    .getInt("learningMode", 0);
    }
    /**
     * Only stores a count; callers read it, change it and write it back with putVideoClickCount.
     */
    public static int getVideoClickCount() {
        return QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE)
                .getInt(VIDEO_CLICK_COUNT, 0);
    }
    public static void putVideoClickCount(int clickCount) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(VIDEO_CLICK_COUNT, clickCount);
        editor.apply();
    }
    public static void setDomainNameConfig(String domainName) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(DOMAIN_NAME_CONFIG_PREFS_KEY, domainName);
        editor.apply();
    }
    public static String getDomainNameConfig() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // Returns the built-in default host when no domain name has been configured.
        return sharedPreferences.getString(DOMAIN_NAME_CONFIG_PREFS_KEY, "https://srv1.learnportal.example");
    }

    public static void setTestDomainNameConfig(String domainName) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(TEST_DOMAIN_NAME_CONFIG_PREFS_KEY, domainName);
        editor.apply();
    }
    public static String getTestDomainNameConfig() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // Same pattern as getDomainNameConfig, with its own key and default.
        return sharedPreferences.getString(TEST_DOMAIN_NAME_CONFIG_PREFS_KEY, "https://onlinetest.learnportal.example");
    }
    public static void setWebPageDomainNameConfig(String webPageDomainName) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(WEB_PAGE_DOMAIN_NAME_CONFIG_PREFS_KEY, webPageDomainName);
        editor.apply();
    }
    public static String getWebPageDomainNameConfig() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // Default is used until setWebPageDomainNameConfig stores a value.
        return sharedPreferences.getString(WEB_PAGE_DOMAIN_NAME_CONFIG_PREFS_KEY, "https://www.learnportal.example");
    }
    public static void setLiveCLassDomainNameConfig(String domainName) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(LIVE_CLASS_DOMAIN_NAME_CONFIG_PREFS_KEY, domainName);
        editor.apply();
    }
    public static String getLiveCLassDomainNameConfig() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // Unlike the other domain defaults, this one is a bare host with no scheme.
        return sharedPreferences.getString(LIVE_CLASS_DOMAIN_NAME_CONFIG_PREFS_KEY, "learnportal.example");
    }
    public static void setUploadDomainNameConfig(String domainName) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(UPLOAD_DOMAIN_NAME_CONFIG_PREFS_KEY, domainName);
        editor.apply();
    }
    public static String getUploadDomainNameConfig() {
        // Falls back to the built-in upload host until setUploadDomainNameConfig runs.
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // The file upload host; the default is the one the uploads were written against.
        return sharedPreferences.getString(UPLOAD_DOMAIN_NAME_CONFIG_PREFS_KEY, "https://upld1.example");
    }

    public static void setWhatsAppOptIn(int hasWaHasWhatsapp) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("hasWhatsAppOptIn", hasWaHasWhatsapp);
        editor.apply();
    }
    /**
     * 0 is returned when no opt-in value was stored or after clearUserPreference.
     */
    public static int getWhatsAppOptIn() {
        return QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)
                .getInt("hasWhatsAppOptIn", 0);
    }

    public static void setBatchId(String batchId) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putString("batchId", batchId);
        editor.apply();
    }
    /**
     * An empty string is returned when no batch id has been stored.
     */
    public static String getBatchId() {
        return QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)
                .getString("batchId", "");
    }

    public static boolean getAskAgainForSDCard() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        // true until setDontAskAgainForSDCard runs; there is no setter back to true, so only
        // clearing GLOBAL_PREF restores it.
        return sharedPreferences.getBoolean(ASK_AGAIN_FOR_SD_CARD, true);
    }

    public static void setDontAskAgainForSDCard() {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ASK_AGAIN_FOR_SD_CARD, false);
        editor.apply();
    }

    /**
     * true until setShowSDCardWarningPopupForOs11 stores false, despite that setter's name, and
     * only clearGlobalPreference makes it true again.
     */
    public static boolean isShowSDCardWarningPopupForOs11() {
        SharedPreferences sharedPreferences = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SDCARD_OS_11_POPUP, true);
    }

    public static void setShowSDCardWarningPopupForOs11() {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext().
                getSharedPreferences(GLOBAL_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SDCARD_OS_11_POPUP, false);
        editor.apply();
    }

    public static void setBatchLanguage(String batchLang) {
        SharedPreferences.Editor editor = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
        editor.putString("batchLanguage", batchLang);
        editor.apply();
    }
    /**
     * An empty string is returned when no batch language has been stored.
     */
    public static String getBatchLanguage() {
        return QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)
                .getString("batchLanguage", "");
    }
}
