/*
 * Shows a loader animation while the stored user profile is sent to Salesforce as a lead, then
 * saves the returned record ID into the profile and navigates on. Without a stored profile it
 * passes a log-out error code to the shared error handling and sends nothing. The animation is
 * cancelled in onPause and played again in onResume.
 */
package com.quavodor.application.analytics.salesforce;

import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;

public class TrackUserInSalesForceActivity extends BaseActivity {

    private LottieAnimationView animationView;

    public static Bundle getItsBundle() {
        return new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_activity);

        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData == null) {
            handleCommonErrors(new AppData().setErrorCode(AppErrorCodes.LOG_OUT_USER));
            return;
        }

        // This text ends up in the lead's Remarks field.
        String networkInfo = getNetworkInfo();
        new SalesForceManager().sendLeadData(this::navigateToDashboard, newProfileData, networkInfo);
    }

    /**
     * On mobile data this yields the carrier name, " - " and the network type. Any type other than
     * 0 or 1 yields "Not Available".
     */
    private String getNetworkInfo() {
        int type = NetworkUtils.getConnectionType(this);
        // NetworkUtils reports 0 for Wi-Fi and 1 for mobile data
        if (type == 0) {
            return "WIFI";
        } else if (type == 1) {
            return NetworkUtils.getCarrierName(this) + " - " + NetworkUtils.getNetworkType(this);
        } else {
            return "Not Available";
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
    }

    /**
     * Runs when the manager reports back. A null or empty ID, as on any failure, is still stored
     * and makes navigation bypass tracking for now, so the user proceeds either way.
     */
    public void navigateToDashboard(String salesForce_record_ID) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setSalesForceRecordID(salesForce_record_ID);
        new AuthManager().updateUserProfile(newProfileData);
        new AppNavigationManager().setByPassTrackingForNow(TextUtils.isEmpty(salesForce_record_ID))
                .navigate(this, newProfileData);
    }

}
