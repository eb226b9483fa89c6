/*
 * Shows a full-screen update prompt whose title, subtitle and button labels come from remote
 * config values, with an animation that plays only while the screen is resumed. A stage value from
 * remote config decides whether the skip option is shown. Choosing update records the app version
 * code as an analytics user property, flags the remote config cache, opens the store page and
 * closes the screen two seconds later with RESULT_CANCELED. Choosing skip closes at once with
 * RESULT_OK, so a caller waiting for a result can tell the two apart.
 */
package com.quavodor.application.upgrade.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;

public class AppBlockerActivity extends BaseActivity {

    /**
     * Public request code for starting this screen for a result; nothing in this class reads it.
     */
    public static final int APP_BLOCKER_REQUEST_CODE = 6543;
    private LottieAnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_blocker);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/app_update_rocket_3.json");
        initTexts();
    }

    private void initTexts() {
        TextView titleView = findViewById(R.id.tv_title);
        TextView subTitleView = findViewById(R.id.tv_sub_title);
        TextView actionButtonView = findViewById(R.id.tv_action_button);
        TextView skipView = findViewById(R.id.tv_skip);

        // Appending an empty string turns the fetched value into a String for setText, while the
        // subtitle goes through Html.fromHtml so that markup in it is rendered.
        titleView.setText(FirebaseRemoteConfig.getInstance().getString("app_blocker_title") + "");
        subTitleView.setText(Html.fromHtml(FirebaseRemoteConfig.getInstance().getString("app_blocker_sub_title")));
        actionButtonView.setText(FirebaseRemoteConfig.getInstance().getString("app_blocker_action_button_text") + "");
        skipView.setText(FirebaseRemoteConfig.getInstance().getString("app_blocker_skip_button_text") + "");

        // Only stage 2 hides the skip view; any other stage value leaves it visible.
        if(FirebaseRemoteConfig.getInstance().getLong("app_blocker_stage") == APP_BLOCKER_STAGE.NOT_SKIPPABLE){
            skipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation is cancelled on pause and restarted in onResume, so it does not keep
        // running while the screen is hidden.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    public void onAppUpdate(View view) {
        FirebaseAnalytics.getInstance(this).setUserProperty("app_version_code", AppUtils.getAppVersionCode(this) + "");
        SharedPrefUtils.changeRemoteConfigCacheState(true);
        AppUtils.openPlayStore(this, this.getPackageName());
        // The result is set before the delayed finish, so the caller receives RESULT_CANCELED when
        // the screen closes two seconds later.
        setResult(Activity.RESULT_CANCELED);
        QuavodorApplication.getInstance().runOnUiThreadDelay(this::finish, 2000);
    }

    public void onSkip(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Values compared against the app_blocker_stage remote config long; this class checks only
     * NOT_SKIPPABLE.
     */
    public interface APP_BLOCKER_STAGE {
        int DO_NOT_BLOCK = 0;
        int SKIPPABLE = 1;
        int NOT_SKIPPABLE = 2;
    }
}
