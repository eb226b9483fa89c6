package com.quavodor.modules.app_init_auth.model.maneger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's mobile configuration, kept in Firebase Remote Config. DEFAULT_CONFIG_MAP holds the
 * value of every key the app reads until a fetched value is activated; getConfig refreshes the
 * fetched values and reports the configuration in use through the parser and listener.
 */
public class ConfigManager extends Manager {

    private static final String TAG = "ConfigManager";

    /**
     * Same 12 hour cache window as the launch screen's background fetch.
     */
    private static final long CACHE_EXPIRATION_SECONDS = 3600 * 12;

    /**
     * Defaults for every remote config key read in the app. Texts that only matter once the server
     * switches a feature on are empty, and gates stay closed.
     */
    public static final Map<String, Object> DEFAULT_CONFIG_MAP = new HashMap<>();

    static {
        // App blocker: stage 0 lets the app start; 1 can be skipped, 2 cannot.
        DEFAULT_CONFIG_MAP.put("app_blocker_stage", 0L);
        DEFAULT_CONFIG_MAP.put("app_blocker_title", "Update available");
        DEFAULT_CONFIG_MAP.put("app_blocker_sub_title", "A newer version of the app is available. Please update to continue.");
        DEFAULT_CONFIG_MAP.put("app_blocker_action_button_text", "Update");
        DEFAULT_CONFIG_MAP.put("app_blocker_skip_button_text", "Skip");

        // Sign-up and onboarding.
        DEFAULT_CONFIG_MAP.put("hide_sign_up_option", false);
        DEFAULT_CONFIG_MAP.put("show_batch_selection", true);

        // Support chat: Zendesk for free users, Freshchat for paid users.
        DEFAULT_CONFIG_MAP.put("zendesk_chat", true);
        DEFAULT_CONFIG_MAP.put("fresh_chat_support", true);

        // Support phone numbers come only from the server.
        DEFAULT_CONFIG_MAP.put("free_user", "");
        DEFAULT_CONFIG_MAP.put("paid_user", "");

        // Dashboard banners and the sticky in-app notification.
        DEFAULT_CONFIG_MAP.put("marketing_banner_json", "{\"banners\":[]}");
        DEFAULT_CONFIG_MAP.put("show_in_app_sticky_notification", false);
        DEFAULT_CONFIG_MAP.put("sticky_notification_title", "");
        DEFAULT_CONFIG_MAP.put("sticky_notification_sub_title", "");
        DEFAULT_CONFIG_MAP.put("sticky_notification_action", "");
        DEFAULT_CONFIG_MAP.put("sticky_notification_action_url", "");
        DEFAULT_CONFIG_MAP.put("sticky_notification_campaign_name", "");

        // Premium services: a JSON array of course ids, and the date range in days.
        DEFAULT_CONFIG_MAP.put("premium_services_courses", "[]");
        DEFAULT_CONFIG_MAP.put("day_diff", "7");

        // Content access: locked revision notes and videos stay locked.
        DEFAULT_CONFIG_MAP.put("has_access_chapter_revision_notes", false);
        DEFAULT_CONFIG_MAP.put("has_access_chapter_videos", false);

        // Live classes are fresh for one hour after a sync (milliseconds).
        DEFAULT_CONFIG_MAP.put("live_class_sync_threshold", 3600000L);

        // Tests: time taken is synced every 30 seconds (used as a divisor, so never 0).
        DEFAULT_CONFIG_MAP.put("test_timer_update_threshold", 30L);
        DEFAULT_CONFIG_MAP.put("test_event_logging", false);

        // Salesforce lead tracking credentials come only from the server; LSF_URL is its token endpoint.
        DEFAULT_CONFIG_MAP.put("LSF_UN", "");
        DEFAULT_CONFIG_MAP.put("LSF_PS", "");
        DEFAULT_CONFIG_MAP.put("LSF_CI", "");
        DEFAULT_CONFIG_MAP.put("LSF_CS", "");
        DEFAULT_CONFIG_MAP.put("LSF_URL", "https://login.salesforce.com/services/oauth2/token");
    }

    private final ApiParser configParser;
    private final OnAPIResponseListener configListener;

    public ConfigManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
        this.configParser = apiParser;
        this.configListener = onAPIResponseListener;
    }

    /**
     * Logs every key with the value in use, in key order. The Salesforce credentials are logged
     * by key only.
     */
    public static void printConfigInLogs() {
        try {
            Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>(FirebaseRemoteConfig.getInstance().getAll());
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : all.entrySet()) {
                String value = entry.getKey().startsWith("LSF_") ? "***" : entry.getValue().asString();
                MLog.d(TAG, entry.getKey() + " : " + value);
            }
        } catch (Exception e) {
            MLog.e(TAG, "Config could not be read: " + e.getMessage());
        }
    }

    /**
     * Fetches the server values (within the 12 hour cache window) without activating them, so
     * running screens keep the values they started with; the launch screen activates them on the
     * next start. The configuration in use is then handed, as a JSON object of key to text, to
     * the parser, and its result goes to the listener under requestTag. A failed fetch goes to
     * onInternalServerError.
     */
    public void getConfig(final String requestTag) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(CACHE_EXPIRATION_SECONDS).addOnCompleteListener(task -> {
            if (configListener == null) {
                return;
            }
            if (!task.isSuccessful()) {
                Exception e = task.getException();
                configListener.onInternalServerError(e != null ? e.getMessage() : "Config fetch failed", requestTag);
                return;
            }
            JSONObject configJson = new JSONObject();
            try {
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : remoteConfig.getAll().entrySet()) {
                    configJson.put(entry.getKey(), entry.getValue().asString());
                }
                AppData data = configParser != null
                        ? configParser.parseApiResponse(null, configJson.toString(), requestTag) : null;
                configListener.onAPIResponse(data, requestTag);
            } catch (JSONException e) {
                configListener.onAPIParsingException(e, requestTag);
            }
        });
    }
}
