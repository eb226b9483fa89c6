package com.quavodor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.quavodor.application.constants.AppConstants;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * What the app's host gives the tests: the manifest's content providers, one replacement server for the whole test run (classes that
 * copy the API base URL into static final fields read it once), the app's domain settings pointed
 * at it, and a main looper that is run while a test waits for an answer.
 */
public final class TestHost {

    private static ReplacementServer server;
    private static long lastUnique;

    private TestHost() {
    }

    /**
     * Does what Android does at process start and Robolectric leaves out: drops what the last
     * test's app left in static fields, creates the content providers the manifest declares
     * (Facebook's SDK starts itself from one). Then starts the
     * server once and points the app's domain settings at it, as a domain change does, and its upload host and
     * the Salesforce lead's remote config values.
     */
    public static synchronized ReplacementServer pointAppAtServer() {
        try {
            // A new process: the database helper kept in a static field belongs to the last test's app.
            Field helper = FrameworkORMDatabaseHelper.class.getDeclaredField("frameworkORMDatabaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
            Context context = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                    .providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        AppConstants.setDomainName(server.getBaseUrl(), server.getBaseUrl(), server.getBaseUrl(),
                "127.0.0.1:" + server.getPort());
        SharedPrefUtils.setUploadDomainNameConfig(server.getBaseUrl());
        // Remote config has no server here: its Salesforce lead values are the ones this server would serve.
        JSONObject account = server.seed().settingObject("salesforce");
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_URL", server.getBaseUrl() + "/services/oauth2/token");
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_UN", account.optString("username"));
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_PS", account.optString("password"));
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_CI", account.optString("clientId"));
        ConfigManager.DEFAULT_CONFIG_MAP.put("LSF_CS", account.optString("clientSecret"));
        return server;
    }

    /** Sets the remote config defaults and waits until they are stored, as SplashActivity does at start. */
    public static void setRemoteConfigDefaults(Map<String, Object> defaults) {
        Task<Void> stored = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        idleUntil("the remote config defaults", stored::isComplete);
    }

    /**
     * Digits, as many as asked, that no earlier call in this test JVM gave: a part of a new user's mobile number
     * or e-mail address. Each test class runs in a JVM of its own whose server starts with no user.
     */
    public static synchronized String unique(int digits) {
        return String.format(Locale.ROOT, "%0" + digits + "d", ++lastUnique);
    }

    /**
     * Frames of the live-class cards' endless animations (lottie, shimmer) must not move the looper's clock on by
     * themselves, or the class timers run out long before the server's time says so and the cards redraw without
     * end. Only for tests of screens with such cards: others read views right after their setup.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The screens judge "today" on the device clock: a device zone where it is early afternoon keeps the seeded
     * classes (a few hours around now) on today's date. Returns the zone it replaced, for the test to put back.
     */
    public static TimeZone useEarlyAfternoonZone() {
        TimeZone deviceZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((13 - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        return deviceZone;
    }

    /**
     * Registers a new user through the app's own AuthManager and AuthParser, as RegisterActivity
     * does, verifies the mobile number with the OTP the server sent, as VerifyMobileActivity does,
     * answers "student", as UserTypeVerificationActivity does, and fetches the profile, as the
     * login flow does: afterwards the app is signed in as that user
     * (profile row, session cookie). Returns the user's id.
     */
    public static long registerAndSignIn(String name, String password) {
        final List<AppData> answers = new ArrayList<>();
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                answers.add(data);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(tag + ": " + message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(tag + ": " + e);
            }
        };
        String unique = unique(9);
        Map<String, String> params = new HashMap<>();
        params.put("fullname", name);
        params.put("email", "u" + unique + "@example.org");
        params.put("isd", "+91");
        params.put("mobile", "9" + unique);
        params.put("password", password);
        params.put("confirmpassword", password);
        params.put("curriculumId", "1");
        params.put("gradeId", "10");
        params.put("login", "1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AuthManager(new AuthParser(), listener).doRegister("REGISTER", params, activity);
        idleUntil("the registration", () -> answers.size() == 1);
        long userId = new AuthManager().getLoggedInUserId();
        new AuthManager(new AuthParser(), listener).sendAuthenticationOTP("SEND_AUTH_OTP", "+91", params.get("mobile"), null);
        idleUntil("the OTP", () -> answers.size() == 2);
        new AuthManager(new AuthParser(), listener).verifyMobileOtp("VERIFY_OTP", params.get("mobile"),
                ReplacementServer.lastOtp(params.get("mobile")));
        idleUntil("the verification", () -> answers.size() == 3);
        Map<String, String> userType = new HashMap<>();
        userType.put("user_type", "1");
        new AuthManager(new AuthParser(), listener).updateProfile("UPDATE_USER_PROFILE_TAG", userType, userId);
        idleUntil("the user type", () -> answers.size() == 4);
        new AuthManager(new AuthParser(), listener).getUserProfileData("USER_PROFILE_TAG", userId);
        idleUntil("the profile", () -> answers.size() == 5);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setUserTypeVerification(1);
        new AuthManager().updateUserProfile(profile);
        for (AppData answer : answers) {
            if (answer == null || !answer.isSucceeded()) {
                throw new AssertionError("sign-up failed: " + (answer == null ? "no answer" : answer.getErrorMessage()));
            }
        }
        return userId;
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout. The looper's clock
     * moves on with real time, so delayed tasks and timers run as they would on a device.
     */
    public static void idleUntil(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                step();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idleUntil(String what, Callable<Boolean> condition) {
        idleUntil(what, condition, 10000);
    }

    /** Runs the main looper for about the given time, for answers that may or may not come. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
