package com.quavodor.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.fcm_push.HidePersistentNotificationJob;
import com.quavodor.application.fcm_push.TriggerScheduledNotificationJob;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.webengage.InAppNotificationCallbacksImpl;
import com.quavodor.application.webengage.PushNotificationCallbacksImpl;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.ChapterDetail;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.data.DOCProductConfig;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.product.model.data.GradeSlots;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import zendesk.chat.Chat;

/**
 * Process-wide state: the signed-in profile, the selected course, the session cookies, the Volley
 * queue and image cache, the ORM helper, and small in-memory hand-overs between screens. onCreate
 * also starts the outside SDKs; each of those is started on its own so that one failing does not
 * keep the app from starting.
 */
public class QuavodorApplication extends Application {

    private static final String TAG = "QuavodorApplication";

    /**
     * Name of the second FirebaseApp, used for the Freshchat push token.
     */
    private static final String FRESHCHAT_FIREBASE_APP_NAME = "freshchat";

    /**
     * Cookies live in their own preference file, so clearing GlobalPref or UserPref leaves the
     * session alone; deleteUser clears them explicitly.
     */
    private static final String COOKIE_PREF = "CookiePref";
    private static final String COOKIES_KEY = "cookies";
    private static final String LOGIN_COOKIE_NAME_KEY = "login_cookie_name";

    private static QuavodorApplication instance;

    /**
     * Session cookies received from the servers, sent back by WebService and by the Apache client
     * in FileDownloaderService. Kept on disk, so a restart keeps the session.
     */
    public final CookieStore cookieStore = new BasicCookieStore();

    /**
     * Set when a chat notification opened the app, so the dashboard opens the chat once.
     */
    public boolean isChatNotification;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private LruBitmapCache lruBitmapCache;
    private FrameworkORMDatabaseHelper databaseHelper;

    private final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private volatile NewProfileData newProfileData;
    private LinkedHashMap<String, ArrayList<ChapterDetail>> questionListMap = new LinkedHashMap<>();
    private AskandAnswerInitData askandAnswerInitData;
    private Bundle adBundle;
    private Bitmap userProfilePicBitmap;

    public static QuavodorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: CommonConstants, SharedPrefUtils and the managers all reach the app through
        // getInstance().
        instance = this;

        restoreCookies();
        initVolley();
        registerActivityLifecycleCallbacks(MnActivityLifecycleCallbacks.getInstance());

        initFirebase();
        initWebEngage();
        initJobManager();
        initZendeskChat();
    }

    // ------------------------------------------------------------------------------------------
    // Outside SDKs
    // ------------------------------------------------------------------------------------------

    /**
     * Starts the default FirebaseApp and the named "freshchat" one from string resources, unless
     * they already exist (for example when a FirebaseInitProvider ran first).
     */
    private void initFirebase() {
        boolean hasDefaultApp = false;
        boolean hasFreshchatApp = false;
        try {
            for (FirebaseApp app : FirebaseApp.getApps(this)) {
                if (FirebaseApp.DEFAULT_APP_NAME.equals(app.getName())) {
                    hasDefaultApp = true;
                } else if (FRESHCHAT_FIREBASE_APP_NAME.equals(app.getName())) {
                    hasFreshchatApp = true;
                }
            }
        } catch (Throwable t) {
            MLog.e(TAG, "Could not list Firebase apps: " + t);
        }

        if (!hasDefaultApp) {
            try {
                FirebaseApp.initializeApp(this, buildFirebaseOptions(R.string.google_app_id,
                        R.string.google_api_key, R.string.gcm_defaultSenderId, R.string.project_id));
            } catch (Throwable t) {
                MLog.e(TAG, "Default FirebaseApp init failed: " + t);
            }
        }
        if (!hasFreshchatApp) {
            try {
                FirebaseApp.initializeApp(this, buildFirebaseOptions(R.string.freshchat_google_app_id,
                        R.string.freshchat_google_api_key, R.string.freshchat_gcm_sender_id,
                        R.string.freshchat_project_id), FRESHCHAT_FIREBASE_APP_NAME);
            } catch (Throwable t) {
                MLog.e(TAG, "Freshchat FirebaseApp init failed: " + t);
            }
        }
    }

    private FirebaseOptions buildFirebaseOptions(int appIdRes, int apiKeyRes, int senderIdRes, int projectIdRes) {
        return new FirebaseOptions.Builder()
                .setApplicationId(getString(appIdRes))
                .setApiKey(getString(apiKeyRes))
                .setGcmSenderId(getString(senderIdRes))
                .setProjectId(getString(projectIdRes))
                .build();
    }

    /**
     * The WebEngage licence key is read by the SDK from the manifest meta-data.
     */
    private void initWebEngage() {
        try {
            WebEngage.engage(getApplicationContext());
            WebEngage.registerPushNotificationCallback(new PushNotificationCallbacksImpl());
            WebEngage.registerInAppNotificationCallback(new InAppNotificationCallbacksImpl());
        } catch (Throwable t) {
            MLog.e(TAG, "WebEngage init failed: " + t);
        }
    }

    /**
     * Maps the job tags scheduled by the push code to their Job classes.
     */
    private void initJobManager() {
        try {
            JobManager.create(this).addJobCreator(new JobCreator() {
                @Override
                public Job create(@NonNull String tag) {
                    switch (tag) {
                        case TriggerScheduledNotificationJob.TAG:
                            return new TriggerScheduledNotificationJob();
                        case HidePersistentNotificationJob.TAG:
                            return new HidePersistentNotificationJob();
                        default:
                            return null;
                    }
                }
            });
        } catch (Throwable t) {
            MLog.e(TAG, "JobManager init failed: " + t);
        }
    }

    /**
     * The dashboard configures visitor info and push on Chat.INSTANCE, so it must be initialised
     * here with the account key.
     */
    private void initZendeskChat() {
        try {
            Chat.INSTANCE.init(getApplicationContext(), getString(R.string.zendesk_chat_account_key));
        } catch (Throwable t) {
            MLog.e(TAG, "Zendesk chat init failed: " + t);
        }
    }

    /**
     * Sends the signed-in profile to WebEngage as the current user. Without a profile nothing is
     * sent.
     */
    public void initWebEngageUser() {
        NewProfileData profileData = getNewProfileData();
        if (profileData == null) {
            return;
        }
        try {
            User weUser = WebEngage.get().user();
            weUser.login(String.valueOf(profileData.getUserId()));
            putWebEngageAttribute(weUser, "First Name", profileData.getFirstName());
            putWebEngageAttribute(weUser, "Last Name", profileData.getLastName());
            putWebEngageAttribute(weUser, "Email", profileData.getEmail());
            putWebEngageAttribute(weUser, "Mobile", profileData.getMobileNumber());
            putWebEngageAttribute(weUser, "Board", profileData.getBoardName());
            putWebEngageAttribute(weUser, "Grade", profileData.getGradeName());
            putWebEngageAttribute(weUser, "Stream", profileData.getStreamName());
            weUser.setAttribute("BoardId_Int", Integer.valueOf(profileData.getBoardId()));
            weUser.setAttribute("GradeId_Int", Integer.valueOf(profileData.getGradeId()));
            weUser.setAttribute("Subscription_Int", Integer.valueOf(profileData.getSubscriptionStatus()));
        } catch (Throwable t) {
            MLog.e(TAG, "WebEngage user init failed: " + t);
        }
    }

    private void putWebEngageAttribute(User weUser, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            weUser.setAttribute(key, value);
        }
    }

    /**
     * True for a debuggable build. MnActivityLifecycleCallbacks then insists on activity labels
     * and DocManager asks the server for debug data.
     */
    public boolean getDebuggingStatus() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ------------------------------------------------------------------------------------------
    // Volley, images and the database
    // ------------------------------------------------------------------------------------------

    private void initVolley() {
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        lruBitmapCache = new LruBitmapCache();
        imageLoader = new ImageLoader(requestQueue, lruBitmapCache);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            initVolley();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            initVolley();
        }
        return imageLoader;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (lruBitmapCache == null) {
            initVolley();
        }
        return lruBitmapCache;
    }

    /**
     * Loads an image through the shared ImageLoader and hands it over once a bitmap is there.
     * Failures are only logged; the callback never receives null.
     */
    public void loadImage(final String url, final ImageLoadResponse imageLoadResponse) {
        if (TextUtils.isEmpty(url) || imageLoadResponse == null) {
            return;
        }
        // ImageLoader must be used on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageLoader().get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            imageLoadResponse.onLoaded(bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.e(TAG, "Image load failed for " + url + " : " + error);
                    }
                });
            }
        });
    }

    /**
     * One helper for the whole process; it is never closed while the app runs.
     */
    public synchronized FrameworkORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = FrameworkORMDatabaseHelper.getHelper(this);
        }
        return databaseHelper;
    }

    // ------------------------------------------------------------------------------------------
    // Threads
    // ------------------------------------------------------------------------------------------

    public void runInBackground(Runnable runnable) {
        if (runnable != null) {
            backgroundExecutor.execute(runnable);
        }
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayInMillis) {
        if (runnable != null) {
            uiHandler.postDelayed(runnable, delayInMillis);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Signed-in user and course
    // ------------------------------------------------------------------------------------------

    /**
     * The cached profile of the logged-in user, read from the user_profile table when nothing is
     * cached. Null when nobody is logged in.
     */
    public NewProfileData getNewProfileData() {
        NewProfileData profileData = newProfileData;
        if (profileData == null) {
            AuthManager authManager = new AuthManager();
            profileData = authManager.getUserProfile(authManager.getLoggedInUserId());
            newProfileData = profileData;
        }
        return profileData;
    }

    /**
     * Null drops the cache, so the next getNewProfileData reads the table again.
     */
    public void setNewProfileData(NewProfileData newProfileData) {
        this.newProfileData = newProfileData;
    }

    /**
     * -1 when nobody is logged in.
     */
    public long getLoggedInUserId() {
        NewProfileData profileData = getNewProfileData();
        return profileData != null ? profileData.getUserId() : -1;
    }

    /**
     * The selected course. When none is stored yet, the supported courses of the profile are read,
     * which stores a default (a paid course of the grade, else the free default); -1 when there is
     * still none.
     */
    public int getCourseId() {
        int courseId = SharedPrefUtils.getSelectedCourseId();
        if (courseId == -1 && getNewProfileData() != null) {
            new ContentManager().getSupportedCourses();
            courseId = SharedPrefUtils.getSelectedCourseId();
        }
        return courseId;
    }

    /**
     * -1 clears the selection, so the next getCourseId picks the default again.
     */
    public void setCourseId(int courseId) {
        SharedPrefUtils.setSelectedCourseId(courseId);
    }

    public void setUserProfilePicBitmap(Bitmap userProfilePicBitmap) {
        this.userProfilePicBitmap = userProfilePicBitmap;
    }

    // ------------------------------------------------------------------------------------------
    // In-memory hand-overs between screens
    // ------------------------------------------------------------------------------------------

    public LinkedHashMap<String, ArrayList<ChapterDetail>> getQuestionListMap() {
        return questionListMap;
    }

    public void setQuestionListMap(LinkedHashMap<String, ArrayList<ChapterDetail>> questionListMap) {
        this.questionListMap = questionListMap;
    }

    public void clearQuestionListMap() {
        if (questionListMap != null) {
            questionListMap.clear();
        }
    }

    public AskandAnswerInitData getAskandAnswerInitData() {
        return askandAnswerInitData;
    }

    public void setAskandAnswerInitData(AskandAnswerInitData askandAnswerInitData) {
        this.askandAnswerInitData = askandAnswerInitData;
    }

    /**
     * The version/advert bundle that the next BaseActivity shows in UpgradeVersionPagerActivity.
     */
    public Bundle getAdBundle() {
        return adBundle;
    }

    public void setAdBundle(Bundle adBundle) {
        this.adBundle = adBundle;
    }

    /**
     * Grade id to doubts-on-chat value, from the serialized DOCProductConfig. Empty when that file
     * is absent or unreadable.
     */
    public HashMap<String, String> getGradeIdDoubtsOnChatMap() {
        try {
            AppData appData = new Manager().getDeSerializedBeanObject(this, DOCProductConfig.DOC_CONFIG_FILE_NAME);
            DOCProductConfig config = null;
            if (appData instanceof DOCProductConfig) {
                config = (DOCProductConfig) appData;
            } else if (appData != null && appData.getData() instanceof DOCProductConfig) {
                config = (DOCProductConfig) appData.getData();
            }
            if (config != null && config.getGradeIdDoubtsOnChatMap() != null) {
                return config.getGradeIdDoubtsOnChatMap();
            }
        } catch (Exception e) {
            MLog.e(TAG, "Could not read doubts-on-chat config: " + e);
        }
        return new HashMap<>();
    }

    // ------------------------------------------------------------------------------------------
    // Logout and content reset
    // ------------------------------------------------------------------------------------------

    /**
     * Drops the downloaded course, product, live-class and test data but keeps the user_profile
     * row, so PostAuthActivity fetches everything again on the next navigation.
     */
    public void removeAppContentExceptAccount() {
        clearTables(CourseData.class, Subject.class, Textbook.class, ChapterData.class,
                TextbookChapterMapping.class, ProductAccessData.class,
                GradeSlots.class, MicroProduct.class, PurchasedProduct.class, LiveClassData.class,
                LiveClassProfessor.class, LiveClassSLOData.class, UserBatch.class,
                LiveClassAttendance.class, TestListingData.class);
        SharedPrefUtils.setDataFetchStatus(false);
        SharedPrefUtils.setSelectedCourseId(-1);
        clearQuestionListMap();
        if (lruBitmapCache != null) {
            lruBitmapCache.evictAll();
        }
    }

    /**
     * Logout wipe: all user content, the profile row, the user preferences and the session
     * cookies. Boards and grades, pending tracking rows and download records stay.
     */
    public void deleteUser() {
        removeAppContentExceptAccount();
        clearTables(NewProfileData.class, TestQuestionData.class, QuickLinkData.class,
                ChatMessageInfo.class, RateExpertTableData.class, QuestionStatus.class);
        SharedPrefUtils.clearUserPreference();
        clearCookies();

        newProfileData = null;
        askandAnswerInitData = null;
        userProfilePicBitmap = null;
        isChatNotification = false;

        try {
            WebEngage.get().user().logout();
        } catch (Throwable t) {
            MLog.e(TAG, "WebEngage logout failed: " + t);
        }
    }

    private void clearTables(Class<?>... tables) {
        ConnectionSource connectionSource = getHelper().getConnectionSource();
        for (Class<?> table : tables) {
            try {
                TableUtils.clearTable(connectionSource, table);
            } catch (Exception e) {
                MLog.e(TAG, "Could not clear " + table.getSimpleName() + " : " + e);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Cookies
    // ------------------------------------------------------------------------------------------

    /**
     * The session cookie of the API server: the one the login or register call set, or else the
     * first live cookie for the API host. Null when there is none.
     */
    public Cookie getLoginCooKie() {
        String apiHost = Uri.parse(CommonConstants.MN_DOMAIN_NAME).getHost();
        if (apiHost == null) {
            return null;
        }
        String loginCookieName = getCookiePreferences().getString(LOGIN_COOKIE_NAME_KEY, null);
        Date now = new Date();
        Cookie firstApiCookie = null;
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.isExpired(now) || !domainMatches(apiHost, cookie.getDomain())) {
                continue;
            }
            if (loginCookieName == null || loginCookieName.equals(cookie.getName())) {
                return cookie;
            }
            if (firstApiCookie == null) {
                firstApiCookie = cookie;
            }
        }
        return firstApiCookie;
    }

    public String getLoginCookieValue() {
        Cookie cookie = getLoginCooKie();
        return cookie != null ? cookie.getValue() : null;
    }

    /**
     * Stores the Set-Cookie values of one response. A cookie without a domain belongs to the
     * request host. Cookies set by a login or register call are remembered as the login cookie.
     */
    public synchronized void storeResponseCookies(String requestUrl, List<String> setCookieHeaders) {
        if (setCookieHeaders == null || setCookieHeaders.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(requestUrl);
        String host = uri.getHost();
        if (host == null) {
            return;
        }
        String path = uri.getPath() != null ? uri.getPath() : "";
        boolean isLoginCall = path.contains("/login") || path.contains("/register");
        String loginCookieName = null;
        long now = System.currentTimeMillis();

        for (String header : setCookieHeaders) {
            List<HttpCookie> parsed;
            try {
                parsed = HttpCookie.parse(header);
            } catch (Exception e) {
                MLog.e(TAG, "Bad Set-Cookie header: " + header);
                continue;
            }
            for (HttpCookie httpCookie : parsed) {
                BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                String domain = TextUtils.isEmpty(httpCookie.getDomain()) ? host : httpCookie.getDomain();
                if (domain.startsWith(".")) {
                    domain = domain.substring(1);
                }
                if (!domainMatches(host, domain)) {
                    // A server may only set cookies for its own domain.
                    MLog.e(TAG, "Ignored cookie " + httpCookie.getName() + " for foreign domain " + domain);
                    continue;
                }
                String cookiePath = TextUtils.isEmpty(httpCookie.getPath()) ? "/" : httpCookie.getPath();
                cookie.setDomain(domain.toLowerCase());
                cookie.setPath(cookiePath);
                cookie.setSecure(httpCookie.getSecure());
                cookie.setVersion(0);
                cookie.setAttribute(ClientCookie.DOMAIN_ATTR, domain.toLowerCase());
                cookie.setAttribute(ClientCookie.PATH_ATTR, cookiePath);
                long maxAge = httpCookie.getMaxAge();
                if (maxAge >= 0) {
                    // Max-Age 0 gives an expiry in the past, which makes the store drop the
                    // cookie it replaces.
                    cookie.setExpiryDate(new Date(maxAge == 0 ? now - 1000 : now + maxAge * 1000));
                }
                cookieStore.addCookie(cookie);
                if (isLoginCall && loginCookieName == null && maxAge != 0) {
                    loginCookieName = cookie.getName();
                }
            }
        }

        if (loginCookieName != null) {
            getCookiePreferences().edit().putString(LOGIN_COOKIE_NAME_KEY, loginCookieName).apply();
        }
        persistCookies();
    }

    /**
     * The Cookie header value for a request to this URL, or null when no stored cookie applies.
     */
    public synchronized String getCookieHeader(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String path = TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
        boolean isSecure = "https".equalsIgnoreCase(uri.getScheme());
        Date now = new Date();
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.isExpired(now) || !domainMatches(host, cookie.getDomain())) {
                continue;
            }
            String cookiePath = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
            if (!path.startsWith(cookiePath) || (cookie.isSecure() && !isSecure)) {
                continue;
            }
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return header.length() > 0 ? header.toString() : null;
    }

    private static boolean domainMatches(String host, String cookieDomain) {
        if (host == null || TextUtils.isEmpty(cookieDomain)) {
            return false;
        }
        String domain = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        return host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase());
    }

    private SharedPreferences getCookiePreferences() {
        return getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE);
    }

    private synchronized void persistCookies() {
        JSONArray array = new JSONArray();
        Date now = new Date();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.isExpired(now)) {
                continue;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("name", cookie.getName());
                object.put("value", cookie.getValue());
                object.put("domain", cookie.getDomain());
                object.put("path", cookie.getPath());
                object.put("secure", cookie.isSecure());
                object.put("expiry", cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : 0L);
                array.put(object);
            } catch (Exception e) {
                MLog.e(TAG, "Could not store cookie " + cookie.getName() + " : " + e);
            }
        }
        getCookiePreferences().edit().putString(COOKIES_KEY, array.toString()).apply();
    }

    private synchronized void restoreCookies() {
        String stored = getCookiePreferences().getString(COOKIES_KEY, null);
        if (TextUtils.isEmpty(stored)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(object.getString("name"), object.optString("value"));
                String domain = object.optString("domain");
                String path = object.optString("path", "/");
                cookie.setDomain(domain);
                cookie.setPath(path);
                cookie.setSecure(object.optBoolean("secure"));
                cookie.setVersion(0);
                cookie.setAttribute(ClientCookie.DOMAIN_ATTR, domain);
                cookie.setAttribute(ClientCookie.PATH_ATTR, path);
                long expiry = object.optLong("expiry", 0L);
                if (expiry > 0) {
                    cookie.setExpiryDate(new Date(expiry));
                }
                cookieStore.addCookie(cookie);
            }
        } catch (Exception e) {
            MLog.e(TAG, "Could not restore cookies: " + e);
        }
    }

    private synchronized void clearCookies() {
        cookieStore.clear();
        getCookiePreferences().edit().clear().apply();
    }
}
