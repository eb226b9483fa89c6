/*
 * Loads what a signed-in user needs before the main screen, as a chain of requests. Each
 * successful reply in onAPIResponse starts the next request by tag: profile, paid access info,
 * purchased products, then courses for the user's board and grade. Subjects and textbooks, and
 * then student batches, are requested only when there are ids to ask for. navigateToDashboard ends
 * the chain by marking the profile as fetched, saving it and handing off to AppNavigationManager.
 * Server and parsing errors swap the loader for a retry screen, and onClickView restarts the chain
 * from the profile request.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.fcm_push.PushNotificationManager;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;

import org.json.JSONException;

public class PostAuthActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * The no-result layout and the retry button are shown only after an error. The Lottie loader
     * is shown while requests run.
     */
    private RelativeLayout llNoResultFound;
    private LottieAnimationView animationView;
    private TextView btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;/** Giving custom theme because we want to apply different theme*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_auth);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        btnRetry = findViewById(R.id.btnRetry);
        llNoResultFound = findViewById(R.id.rlNoResultFound);
        makeStatusBarDim();
        // The chain starts at once, with the Lottie loader as the only progress indicator.
        getProfileData();
    }

    /**
     * Retry handler bound from the layout. It restores the loader, hides the error views and
     * disables the retry button until a reply or an error re-enables it.
     */
    public void onClickView(View view) {
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        llNoResultFound.setVisibility(View.GONE);
        btnRetry.setClickable(false);
        getProfileData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation stops while the screen is hidden. onResume restarts it and re-enables
        // retry.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
        btnRetry.setClickable(true);
    }

    private void getProfileData() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        // Without a cached profile there is no user id to request with, so profileIsNull handles
        // it and no request is sent.
        if (data == null) {
            profileIsNull();
            return;
        }
        new AuthManager(new AuthParser(), this).getUserProfileData("USER_PROFILE_TAG", data.getUserId());
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // Every reply re-enables retry, whether or not it succeeded.
        btnRetry.setClickable(true);
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "USER_PROFILE_TAG":
                    // After the profile arrives, the WebEngage user is set up and the push token
                    // is sent, then paid access info is requested.
                    QuavodorApplication.getInstance().initWebEngageUser();
                    new PushNotificationManager().sendFirebaseTokenToServer(this);
                    new ProductManager(new ProductPurchaseParser(), this).getUserAccessInfo("ORDER_SEARCH_PAID_INFO",
                            QuavodorApplication.getInstance().getLoggedInUserId());
                    break;

                case "ORDER_SEARCH_PAID_INFO":
                    new ProductManager(new ProductPurchaseParser(), this).getPurchasedProductInfo("ORDER_SEARCH_INFO",
                            QuavodorApplication.getInstance().getLoggedInUserId());
                    break;

                case "ORDER_SEARCH_INFO":
                    NewProfileData profileDataNew = QuavodorApplication.getInstance().getNewProfileData();
                    new ContentManager(new ContentParser(), this).getCoursesForBoardGrade("GET_COURSES",
                            profileDataNew.getBoardId(), profileDataNew.getGradeId());
                    break;

                case "GET_COURSES":

                    // With no supported course ids, the subject request is skipped and the flow
                    // goes straight to the dashboard.
                    String courseIdsCommaSeparated = new ContentManager().getSupportedCourseIdsCommaSeparated();
                    if(!TextUtils.isEmpty(courseIdsCommaSeparated))
                    new ContentManager(new ContentParser(), this).getSubjectsAndTextbooksFromCourse(
                            "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE", courseIdsCommaSeparated);
                    else navigateToDashboard();

                    break;
                case "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE":
                    QuavodorApplication.getInstance().getNewProfileData();
                    new ContentManager().getSupportedCourseIds();
                    // These ids are sent as the batch ids. When they are empty, there is nothing
                    // to look up and the flow goes to the dashboard.
                    String batchIdsCommaSeparated = new ProductManager().getPaidCourseIdsCommaSeparated();
                    if (!TextUtils.isEmpty(batchIdsCommaSeparated)){
                        new LiveClassManager(new LiveClassParser(), this).getBatchStudentMap("GET_STUDENT_BATCHES_DETAILS",
                                "" + batchIdsCommaSeparated);
                    }else{
                        navigateToDashboard();
                    }

                    break;

                case "GET_STUDENT_BATCHES_DETAILS":
                    navigateToDashboard();
                    break;
            }
        } else {
            // A failed reply at any step stops the chain there and goes to handleCommonErrors. The
            // retry screen is not shown in this case.
            handleCommonErrors(data);
        }
    }

    private void navigateToDashboard() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // The fetched flag and the saved data-fetch status are set before the profile is persisted
        // and passed to AppNavigationManager.
        profileData.setProfileDetailFetched(true);
        SharedPrefUtils.setDataFetchStatus(true);
        new AuthManager().updateUserProfile(profileData);
        new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
        // The chain stops at the failed step, so the retry screen is shown to start it again from
        // the profile request.
        showInconvenienceScreen();
    }

    private void showInconvenienceScreen() {
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        llNoResultFound.setVisibility(View.VISIBLE);
        btnRetry.setClickable(true);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
        showInconvenienceScreen();
    }
}
