/*
 * Decides which onboarding or setup screen a signed-in user sees next, then opens it and finishes
 * the calling activity. navigate checks the profile against an ordered chain of conditions. The
 * first one that holds picks the screen, and the dashboard is the fallback. Helpers supply some of
 * those conditions from remote config, shared preferences, the referrer string and other managers.
 * Chained setters set per-instance flags that change the outcome, so they must be called before
 * navigate.
 */
package com.quavodor.modules.app_init_auth.model.maneger;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.analytics.salesforce.TrackUserInSalesForceActivity;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SelectStreamActivity;
import com.quavodor.modules.app_init_auth.controller.UserTypeVerificationActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes.controller.SelectLiveClassBatchActivity;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class AppNavigationManager extends Manager {


    /**
     * Flow constants; NORMAL is written to shared preferences when navigation reaches the
     * dashboard.
     */
    public interface APP_NAVIGATION_FLOW {
        int SIGN_UP = 1;
        int LOGIN = 2;
        int NORMAL = 3;

    }


    /**
     * When true, the live-class batch step is passed over even if shouldAskToChooseLiveClassBatch
     * returns true.
     */
    private boolean skipBatchSelection = false;
    /**
     * When true, the dashboard opens with openActivityClearTask even if no bundle was set.
     */
    private boolean clearTask = false;
    /**
     * Extras for the dashboard; a non-null bundle also makes the dashboard open with a cleared
     * task.
     */
    private Bundle dashBoardBundle;

    public static interface APP_NAVIGATION_MODE {
        public final String APP_NAVIGATION_MODE_KEY = "APP_NAVIGATION_MODE_KEY";
        int ONLINE = 1;
        int OFFLINE = 2;
    }

    public static interface NAVIGATION_FLOW {
        public final String TYPE = "flow_type";
        public int NORMAL = 0, RETURN_RESULT = 1;
    }


    public AppNavigationManager(Dao _dao) {
        super(_dao);
    }

    /**
     * When true, shouldTrackSalesForce returns false, so the SalesForce tracking screen is passed
     * over.
     */
    private boolean doNotTrackSalesForceForNow;

    /**
     * Returns this so the call can be chained with the other setters before navigate.
     */
    public AppNavigationManager setByPassTrackingForNow(boolean byPassTrackingForNow) {
        doNotTrackSalesForceForNow = byPassTrackingForNow;
        return this;
    }

    public AppNavigationManager(ApiParser _mApiparser, OnAPIResponseListener _apiListener) {
        super(_mApiparser, _apiListener);
    }

    public AppNavigationManager() {

    }

    public AppNavigationManager skipBatchSelection(boolean skipBatchSelection) {
        this.skipBatchSelection = skipBatchSelection;
        return this;
    }

    public AppNavigationManager setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
        return this;
    }


    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setDashBoardBundle(Bundle dashBoardBundle) {
        this.dashBoardBundle = dashBoardBundle;
    }

    /**
     * Null arguments make this a no-op. Branch order matters: each condition is checked only when
     * all earlier ones failed, and every branch finishes the caller after opening exactly one
     * activity.
     */
    public void navigate(BaseActivity activity, NewProfileData newProfileData) {
        if (activity == null || newProfileData == null) {
            return;
        }
        // Board 0 or 45, or a grade outside 8 to 12 other than 17, sends the user to pick a grade.
        // For example, board 5 with grade 9 passes on, while grade 13 or grade 7 stops here.
        if (newProfileData.getBoardId() == 0 || newProfileData.getBoardId() == 45 || ((newProfileData.getGradeId() < 8 || newProfileData.getGradeId() > 12) && newProfileData.getGradeId() != 17)) {
            activity.openActivity(SelectGradeActivity.class);
            activity.finish();
        } else if (TextUtils.isEmpty(newProfileData.getEmail()) || TextUtils.isEmpty(newProfileData.getFirstName())) {
            activity.openActivity(InitProfileActivity.class);
            activity.finish();

        } else if (!newProfileData.isProfileDetailFetched() || !SharedPrefUtils.isDataFetched()) {
            // The onboarding flag is set before the task is cleared, so it is already stored when
            // PostAuthActivity starts.
            SharedPrefUtils.setOnBoardingStatus(true);
            activity.openActivityClearTask(PostAuthActivity.class, null);
            activity.finish();
        } else if (showStreamVerification(newProfileData)) {
            // Reached only when grade, name, email and fetched profile data are all in place.
            activity.openActivity(SelectStreamActivity.class, null);
            activity.finish();
        } else if (!newProfileData.isInternationalUser() && newProfileData.getIsMobileVerified() != 1) {
            // International users skip mobile verification; others must have isMobileVerified
            // equal to 1.
            activity.openActivity(VerifyMobileActivity.class, null);
            activity.finish();
        } else if (isShowUserTypeScreen(newProfileData)) {
            activity.openActivity(UserTypeVerificationActivity.class, null);
            activity.finish();
        } else if (shouldTrackSalesForce(activity, newProfileData)) {
            activity.openActivity(TrackUserInSalesForceActivity.class);
            activity.finish();
        } else if (shouldAskToChooseLiveClassBatch(newProfileData) && !skipBatchSelection) {
            activity.openActivity(SelectLiveClassBatchActivity.class);
            activity.finish();
        } else if (SharedPrefUtils.showTrialScreen() && SharedPrefUtils.isItSignUpFlow()) {
            // The flag is cleared before the trial screen opens, so that screen appears only once.
            SharedPrefUtils.putTrialScreenStatus(false);
            activity.openActivity(FreeTrialActivationScreen.class);
            activity.finish();
        } else if (SharedPrefUtils.isItSignUpFlow() && new FreeLiveClassManager().isLiveClassFreemiumUser()
                && !(activity instanceof FreemiumLiveClassCourseEnrolmentActivity)) {
            // A new student without live classes is offered the free classes once; its Proceed/Skip navigates on.
            activity.openActivity(FreemiumLiveClassCourseEnrolmentActivity.class);
            activity.finish();
        } else {
            // The flow is reset to NORMAL only when every earlier step has been passed.
            SharedPrefUtils.setNavigationFlow(AppNavigationManager.APP_NAVIGATION_FLOW.NORMAL);
            // A plain launch happens only with no bundle and clearTask false. With clearTask set
            // and no bundle, the clear-task launch gets a null bundle.
            if (dashBoardBundle == null && !clearTask) {
                activity.openActivity(DashboardActivity.class, null);
                activity.finish();
            } else {
                activity.openActivityClearTask(DashboardActivity.class, dashBoardBundle);
                activity.finish();
            }
        }

    }

    /**
     * Single-course variant: the id is wrapped in a one-element set. All three checks must hold,
     * and evaluation short-circuits, so the managers are not created when the remote flag is
     * false. A null profile returns false.
     */
    public static boolean shouldAskToChooseLiveClassBatch(NewProfileData newProfileData, int courseId) {
        if (newProfileData == null) {
            return false;
        }
        Set<Integer> courseIds = new HashSet<>();
        courseIds.add(courseId);
        return FirebaseRemoteConfig.getInstance().getBoolean("show_batch_selection")
                && new ProductManager().isPaidForLiveClassForCourseOfCurrentGrade(newProfileData.getGradeId(), courseIds)
                && !new LiveClassManager().haveUserChosenBatch();
    }

    /**
     * Same test over all course ids that ContentManager supports. This overload has no null check;
     * navigate only calls it after rejecting a null profile.
     */
    public static boolean shouldAskToChooseLiveClassBatch(NewProfileData newProfileData) {
        return FirebaseRemoteConfig.getInstance().getBoolean("show_batch_selection")
                && new ProductManager().isPaidForLiveClassForCourseOfCurrentGrade(newProfileData.getGradeId(), new ContentManager().getSupportedCourseIds())
                && !new LiveClassManager().haveUserChosenBatch();
    }

    /**
     * A stream of zero or less counts as unset. Stream 3 needs re-verification only above grade
     * 10: grade 11 with stream 3 returns true, grade 10 with stream 3 returns false.
     */
    private boolean showStreamVerification(NewProfileData newProfileData) {
        return (newProfileData.getStream() <= 0 || (newProfileData.getGradeId() > 10 && (newProfileData.getStream() == 3)));
    }

    /**
     * True only in the sign-up flow, when not bypassed, when the profile has no SalesForce record
     * id yet, and when the referrer is not the offline campaign.
     */
    private boolean shouldTrackSalesForce(BaseActivity activity, NewProfileData newProfileData) {
        if (SharedPrefUtils.isItSignUpFlow() && !doNotTrackSalesForceForNow && TextUtils.isEmpty(newProfileData.getSalesForceRecordID())) {
            if (isNotOfflineAdCampaign(activity)) return true;
        }
        return false;
    }

    /**
     * Returns false only when all three UTM parameters are exactly offline, owned and demo. An
     * empty referrer, a missing parameter or any other value returns true.
     */
    private boolean isNotOfflineAdCampaign(BaseActivity activity) {
        String referrer = SharedPrefUtils.getReferrerString(activity);
        boolean result = true;

        if (!TextUtils.isEmpty(referrer)) {
            try {
                // The decoded referrer is read as the query string of a placeholder URL
                Uri uri = Uri.parse("https://referrer.example?" + URLDecoder.decode(referrer, "UTF-8"));
                String utm_source = uri.getQueryParameter("utm_source");
                String utm_medium = uri.getQueryParameter("utm_medium");
                String utm_campaign = uri.getQueryParameter("utm_campaign");

                if (TextUtils.isEmpty(utm_source) || TextUtils.isEmpty(utm_medium) || TextUtils.isEmpty(utm_campaign)) {
                    result = true;
                } else {
                    if (!utm_source.equals("offline") || !utm_medium.equals("owned") || !utm_campaign.equals("demo")) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                // On a decode or parse failure, result keeps its initial true, so tracking still
                // goes ahead.
                e.printStackTrace();
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Shows the screen when user-type verification is zero or less and the user type is 1 or 2.
     */
    private boolean isShowUserTypeScreen(NewProfileData newProfileData) {
        return newProfileData.getUserTypeVerification() <= 0 && (newProfileData.getUserType() == 1 || newProfileData.getUserType() == 2);
    }

}
