/*
 * Launch screen that prepares the app and then routes the user. onCreate opens the database and
 * initialises Singular and Freshchat, the latter with a Picasso image loader. It also starts
 * capturing the install referrer and the asset download service, then sets up Firebase Remote
 * Config. If the config cache is stale it fetches with zero expiration and waits for completion,
 * cancellation or a 20-second timer; otherwise it activates cached values, fetches in the
 * background and starts at once. startApp then chooses the app blocker, navigation for a logged-in
 * user or the authentication screen. executedOnce and blockApp keep it from running twice, and
 * onActivityResult continues after each of those screens.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.QuavodorAssetDownloadService;
import com.quavodor.application.upgrade.controller.AppBlockerActivity;
import com.quavodor.application.upgrade.controller.BaseLauncherActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.squareup.picasso.Picasso;

public class SplashActivity extends BaseLauncherActivity implements OnCompleteListener<Void>, OnCanceledListener,
        MnActivityLifecycleCallbacks.BypassLabelCheck {

    private LottieAnimationView animationView;
    /**
     * 3600 * 12 = 43200 seconds. When it is set to 0, onResume treats that as a pending fetch.
     */
    private long cacheExpiration = 3600 * 12; // 12 hour in seconds.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opens the writable database before super.onCreate.
        QuavodorApplication.getInstance().getHelper().getWritableDatabase();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppUtils.initSingularSDK(this);
        FreshchatConfig freshchatConfig = new FreshchatConfig(
                getString(R.string.freshchat_app_id),
                getString(R.string.freshchat_app_key));
        freshchatConfig.setDomain(getString(R.string.freshchat_app_domain));
        // Only load is implemented; fetch does nothing and get returns null.
        Freshchat.setImageLoader(new FreshchatImageLoader() {
            @Override
            public void load(FreshchatImageLoaderRequest freshchatImageLoaderRequest, ImageView imageView) {
                Picasso.get().load(freshchatImageLoaderRequest.getUri()).into(imageView);
            }

            @Override
            public void fetch(FreshchatImageLoaderRequest freshchatImageLoaderRequest) {

            }

            @Override
            public Bitmap get(FreshchatImageLoaderRequest freshchatImageLoaderRequest) {
                return null;
            }
        });
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        initInstallReferer();
        runAssetDownloadService();

        // remote config init and calling
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The defaults give getLong("app_blocker_stage") a value even before any fetch succeeds.
        firebaseRemoteConfig.setDefaultsAsync(ConfigManager.DEFAULT_CONFIG_MAP);
        if (SharedPrefUtils.isRemoteConfigCacheStale()) {
            cacheExpiration = 0;
            firebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, this)
                    .addOnCanceledListener(this);
            // The timer makes startApp run after 20 seconds even if the fetch never reports
            // completion or cancellation.
            cancelTimeOutTimer();
            startTimeOutTimer();
        } else {
            // Applies the values fetched earlier; this fetch has no listener, so its results apply
            // only on a later activation.
            firebaseRemoteConfig.activate();
            firebaseRemoteConfig.fetch(cacheExpiration);

            startApp();
        }
    }

    CountDownTimer timeOutTimer = null;

    private void startTimeOutTimer() {
        timeOutTimer = null;
        // Counts down 20000 ms with 1000 ms ticks; only onFinish does anything.
        timeOutTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startApp();
            }
        };
        timeOutTimer.start();
    }

    private void cancelTimeOutTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Activates whatever was fetched even if the task failed, then schedules startApp 3000 ms
        // later.
        firebaseRemoteConfig.activate();
        MLog.e("ConfigManager: ", "New Config fetched and params updated: ");

        QuavodorApplication.getInstance().runOnUiThreadDelay(this::startApp, 3000);
        try {
            // getResult throws for a failed task, so the cache flag is cleared only on success and
            // the next launch fetches again.
            task.getResult();
            SharedPrefUtils.changeRemoteConfigCacheState(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * executedOnce records that startApp has already routed the user. blockApp is cleared once the
     * blocker screen returns RESULT_OK.
     */
    boolean executedOnce = false;
    boolean blockApp = true;

    @Override
    public void onCanceled() {
        startApp();
    }

    private void startApp() {
        ConfigManager.printConfigInLogs();
        // Stops repeat calls from the timer, the delayed callback or cancellation. After the
        // blocker returns OK, blockApp is false, so both this guard and the blocker check are
        // skipped. Example: the first call sets executedOnce, and a later timer call returns here.
        if ((executedOnce || isFinishing()) && blockApp) return;
        executedOnce = true;
        cancelTimeOutTimer();
        // Any stage above 0 opens the blocker, but only while blockApp is still true.
        if (FirebaseRemoteConfig.getInstance().getLong("app_blocker_stage") > 0 && blockApp) {
            Intent intent = new Intent(this, AppBlockerActivity.class);
            openActivityForResult(intent, 6543);
        } else if (new AuthManager().isUserLoggedIn()) {
            navigateForLoggedInUser();
        } else {
            openActivityForResult(AuthenticationActivity.class, null, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 102 and 100 share handling: RESULT_OK goes to the logged-in
            // navigation, and anything else closes the splash screen.
            case 102:
            case 100:
                if (resultCode == RESULT_OK) {
                    navigateForLoggedInUser();
                } else finish();
                break;
            case 6543:
                if (resultCode == RESULT_OK) {
                    // Clearing blockApp before startApp lets routing run a second time without
                    // showing the blocker again.
                    blockApp = false;
                    startApp();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        animationView.cancelAnimation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
        // onStop cancels the timer, so returning to the screen restarts it while a fetch is
        // pending and startApp has not run.
        if (cacheExpiration == 0 && !executedOnce) {
            cancelTimeOutTimer();
            startTimeOutTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimeOutTimer();
    }

    private void runAssetDownloadService() {
        try {
            // A failure to start the service is recorded and does not stop the launch.
            startService(new Intent(this, QuavodorAssetDownloadService.class));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void navigateForLoggedInUser() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        new AppNavigationManager().navigate(SplashActivity.this, newProfileData);
    }

    /**
     * Init Referer Tracker
     */
    private void initInstallReferer() {
        // A stored referrer means it was already captured, so no connection is opened.
        String installReferrerString = SharedPrefUtils.getReferrerString(this);
        if (!TextUtils.isEmpty(installReferrerString)) {
            return;
        }

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        if (referrerClient != null) {
            try {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Only an OK response reads the referrer; other response codes are
                        // ignored.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                setInstallRefererData(referrerClient);
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        if (referrerClient != null) {
                            referrerClient.endConnection();
                        }
                    }
                });
            } catch (Exception e) {
                if (referrerClient != null) {
                    referrerClient.endConnection();
                }
            }
        }
    }

    private void setInstallRefererData(InstallReferrerClient referrerClient) {
        try {
            // Reads and stores the referrer once, and ends the connection whether or not the read
            // succeeded.
            ReferrerDetails response = referrerClient.getInstallReferrer();
            if (response != null) {
                String referrer = response.getInstallReferrer();
                if (referrer != null) {
                    SharedPrefUtils.setReferrerString(this, referrer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        referrerClient.endConnection();
    }
}
