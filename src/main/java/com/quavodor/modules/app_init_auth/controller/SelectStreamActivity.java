/*
 * Lets the user choose an engineering or medical stream and saves it. onSelectStream maps the
 * tapped view to a STREAM value, and updateUserStream stores it in selectedStream. It then sends
 * it to the server under "UPDATE_STREAM", or, with no logged-in user, passes a built error with
 * code 10002 straight to onApiError. A successful response, a server error and a parsing exception
 * all end in setData, which writes the stream into the app's profile and navigates. A failed
 * response also saves the stream and then either hands listed error codes to handleCommonErrors or
 * navigates.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.View;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;

import org.json.JSONException;

public class SelectStreamActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Numeric stream ids; FOUNDATION is assigned by SelectGradeActivity for grades below 11 rather
     * than chosen here.
     */
    public interface STREAM {
        int ENGINEERING = 1;
        int MEDICAL = 2;
        int FOUNDATION = 3;
    }

    /**
     * Set in updateUserStream before any request and read later by setData and onApiError; stays 0
     * if no stream was chosen.
     */
    private int selectedStream = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    protected void setupToolbar() {
    }

    public void initUi() {
        setContentView(R.layout.activity_verify_user_stream);
    }

    public void onSelectStream(View view) {

        // Taps on any other view id are ignored.
        switch (view.getId()) {
            case R.id.rlJee:
                updateUserStream(STREAM.ENGINEERING);
                break;
            case R.id.rlNeet:
                updateUserStream(STREAM.MEDICAL);
                break;
        }

    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        hideProgressDialog();

        // A null response only clears the dialog; no profile change or navigation follows.
        if (appData == null) {
            return;
        }

        if (appData.isSucceeded()) {
            switch (requestTag) {
                case "UPDATE_STREAM":
                    setData();
                    break;
            }
        } else {
            onApiError(appData);
        }
    }

    private void onApiError(AppData appData) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // The stream is saved locally even though the server update failed.
        newProfileData.setStream(selectedStream);
        new AuthManager().updateUserProfile(newProfileData);

        if (appData != null) {
            int errorCode = appData.getErrorCode();

            // Codes in this set go to handleCommonErrors; any other code navigates on. The 10002
            // error built in updateUserStream is in the set, so a logged-out user ends up in
            // handleCommonErrors.
            boolean toHandleExternally = errorCode == 3 || errorCode == 1475
                    || errorCode == 1527 || errorCode == 2007
                    || errorCode == 10002 || errorCode == 11055
                    || errorCode == 140011;

            if (toHandleExternally) {
                handleCommonErrors(appData);
            } else new AppNavigationManager().navigate(SelectStreamActivity.this, newProfileData);
        }
    }

    private void setData() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setStream(selectedStream);
        new AuthManager().updateUserProfile(newProfileData);

        // Resets the stored course id to -1 whenever the stream changes.
        QuavodorApplication.getInstance().setCourseId(-1);

        Singular.event(newProfileData.getStreamName() + "_Stream_Selected");
        sendFireBaseAnalyticsEvent(newProfileData.getStreamName() + "_Stream_Selected");

        // Runs after the profile holds the new stream, so the refreshed user data includes it.
        QuavodorApplication.getInstance().initWebEngageUser();
        new AppNavigationManager().navigate(SelectStreamActivity.this, newProfileData);
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        showShortToast(errorMsg);
        hideProgressDialog();
        // Server errors still save the stream locally and continue, so the user is not stuck on
        // this screen.
        setData();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showShortToast(e.getMessage());
        hideProgressDialog();
        setData();
    }

    private void updateUserStream(int streamId) {
        selectedStream = streamId;
        // A user id of -1 means no logged-in user, so no request is sent.
        if (QuavodorApplication.getInstance().getLoggedInUserId() == -1) {
            onApiError(new AppData().setErrorCode(10002).setErrorMessage("Please login ..."));
        } else {
            showProgressDialog();
            new AuthManager(new AuthParser(), SelectStreamActivity.this).updateUserStream("UPDATE_STREAM", streamId);
        }
    }
}
