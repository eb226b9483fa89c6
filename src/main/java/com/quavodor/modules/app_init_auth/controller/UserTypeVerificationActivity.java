/*
 * Lets the user choose parent or student, sends that choice as user_type through
 * AuthManager.updateProfile under the tag UPDATE_USER_PROFILE_TAG, and reacts in onAPIResponse. On
 * success, on a server error and on a parsing exception, setData records sign-up analytics, marks
 * the shared NewProfileData as type-verified, saves it and hands it to AppNavigationManager to
 * pick the next screen. A failed response performs the same profile update, but it navigates only
 * when its error code is not one of a listed set; codes in that set go to handleCommonErrors
 * instead.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserTypeVerificationActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Values sent as the user_type request parameter; trackFireBaseAnalytics compares against the
     * same constants, so any other value sends no type-specific event.
     */
    public interface UserType {

        int STUDENT = 1;
        int PARENT = 2;
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    public void initUi() {

        setContentView(R.layout.activity_verify_user_type);

    }

    /**
     * Handles clicks on the parent and student rows, and any other view id does nothing; both rows
     * lead to updateUserType, which shows a progress dialog that onAPIResponse later hides.
     */
    public void onClickView(View view) {

        switch (view.getId()) {

            case R.id.llParent:
                updateUserType(UserType.PARENT);
                break;

            case R.id.llStudent:
                updateUserType(UserType.STUDENT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String flagKey) {

        // Hidden first so the dialog from updateUserType closes on every outcome; a null result
        // returns here with no navigation and no error handling.
        hideProgressDialog();
        if (appData == null) {
            return;
        }
        if (appData.isSucceeded()) {

            // Only UPDATE_USER_PROFILE_TAG moves on; a success under any other tag is ignored.
            switch (flagKey) {

                case "UPDATE_USER_PROFILE_TAG" :
                    setData();
                    break;

                default :
                    break;
            }

        } else {
            onApiError(appData);
        }

    }

    /**
     * Sign-up tracking and the local profile update run even though the request failed, so the
     * user type verification flag becomes 1 either way. onAPIResponse returns early on null, so
     * appData reaches here non-null from that path.
     */
    private void onApiError(AppData appData) {

        trackSignUp();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        profileData.setUserTypeVerification(1);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(profileData);
        if (appData != null) {
            int errorCode = appData.getErrorCode();
            // These codes go to the shared error handler and the user stays on this screen; every
            // other code continues to the next screen, so an error code of 500 navigates just as a
            // success does.
            switch (errorCode) {
                case 3:
                case 1475:
                case 1527:
                case 2007:
                case 10002:
                case 11055:
                case 140011:
                    handleCommonErrors(appData);
                    break;
                default:
                    AppNavigationManager appNavigationManager = new AppNavigationManager();
                    appNavigationManager.navigate(this,profileData);
                    break;
            }
        }

    }

    /**
     * Does anything only in the sign-up flow: a Facebook registration event with method Email,
     * Firebase and Facebook sign_up events, a Singular sign_up, and a WebEngage Sign-up event
     * carrying the user id plus the install referrer when a non-empty one is stored.
     */
    public void trackSignUp() {
        if(SharedPrefUtils.isItSignUpFlow()) {
            logCompleteRegistrationEvent("Email");
            logSignUpInFirebase();
            Singular.event("sign_up");
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
            String referralString = SharedPrefUtils.getReferrerString(this);
            if(!TextUtils.isEmpty(referralString)){
                attributes.put("Install Referrer" ,referralString);
            }
            AppUtils.trackWebEngageEvent("Sign-up", attributes);

        }
    }

    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle loParams = new Bundle();
        loParams.putString("fb_registration_method", registrationMethod);
        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(
                "fb_mobile_complete_registration",
                loParams
        );
    }
    private void logSignUpInFirebase() {
        // for Firebase..do not ever change the paramters and values....
        Bundle loParams = new Bundle();
        loParams.putString("sign_up_method", "User sign_up");
        sendFireBaseAnalyticsEvent("sign_up", loParams);

        // FB Analytics
        final AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(
                "sign_up"
        );
    }
    /**
     * Shared completion path for success and for server or parsing errors; navigate receives the
     * profile only after setUserTypeVerification(1) and the save, and the WebEngage user is
     * initialised before leaving.
     */
    private void setData() {
            trackSignUp();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        profileData.setUserTypeVerification(1);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(profileData);
        QuavodorApplication.getInstance().initWebEngageUser();
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        appNavigationManager.navigate(this,profileData);
    }

    /**
     * Server errors still finish the step: the message is shown as a toast, then setData navigates
     * as it would on success.
     */
    @Override
    public void onInternalServerError(String message, String flagKey) {

        showShortToast(message);
        hideProgressDialog();
        setData();
    }

    @Override
    public void onAPIParsingException(JSONException e, String flagKey) {

        showShortToast(e.getMessage());
        hideProgressDialog();
        setData();
    }

    /**
     * The app-open flow sends nothing, and the sign-up check comes before the login check, so
     * sign-up wins when both report true. Each event goes to Firebase and Singular under the same
     * name; for example, a student in the login flow sends Student_Login.
     */
    private void trackFireBaseAnalytics(int userType) {

        if(SharedPrefUtils.isItAppOpenFlow()){
            return;
        }else if(SharedPrefUtils.isItSignUpFlow()){
            if(userType == UserType.STUDENT) {
                sendFireBaseAnalyticsEvent("Student_SignUp");
                Singular.event("Student_SignUp");
            }
            else if(userType == UserType.PARENT){
                sendFireBaseAnalyticsEvent("Parent_SignUp");
                Singular.event("Parent_SignUp");
            }
        }else if(SharedPrefUtils.isItLoginFlow()){
            if(userType == UserType.STUDENT) {
                sendFireBaseAnalyticsEvent("Student_Login");
                Singular.event("Student_Login");
            }
            else if(userType == UserType.PARENT){
                sendFireBaseAnalyticsEvent("Parent_Login");
                Singular.event("Parent_Login");
            }
        }
    }

    /**
     * The type goes as a string, so PARENT becomes "2". Analytics are sent before the request, so
     * they fire even when the update later fails.
     */
    private void updateUserType(int userType) {

        showProgressDialog();
        trackFireBaseAnalytics(userType);

        Map<String, String> params = new HashMap<>();
        params.put("user_type", userType+"");
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        authManager.updateProfile("UPDATE_USER_PROFILE_TAG", params, QuavodorApplication.getInstance().getLoggedInUserId());
    }

    /**
     * A smallest width of 720dp or more locks landscape, while 600 to 719dp and anything under
     * 600dp both lock portrait; for example, a 600dp tablet stays portrait.
     */
    public void changeScreenOrientationForTablet10Inch(Activity activity) {

        android.content.res.Configuration configuration = activity.getResources().getConfiguration();

        if (configuration.smallestScreenWidthDp >= 600) {

            if (configuration.smallestScreenWidthDp >= 720) {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
