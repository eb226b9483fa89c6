/*
 * Asks the user yes or no on WhatsApp opt-in, sends the answer to the profile update call, and on
 * success tracks it, stores it locally and closes the screen. A tap records the choice in a field
 * and starts the request with this activity as the listener. The reply comes back through
 * onAPIResponse, matched by the tag string. The value saved is read from the field, not from the
 * reply, so the field must be set before the request goes out.
 */
package com.quavodor.modules.dashboard.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class WhatsAppOptInActivity extends BaseActivity implements View.OnClickListener, OnAPIResponseListener {

    TextView tvYes, tvNo;
    /**
     * Last choice tapped, 1 for yes and 0 for no. It is read only when a successful reply arrives.
     */
    private int whatsAppOptIn;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_app_opt_in);
        tvYes = findViewById(R.id.tvYes);
        tvNo = findViewById(R.id.tvNo);
        progressBar = findViewById(R.id.progress_bar);
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvYes) {
            whatsAppOptIn = 1;

            // The field is set before the request so that onAPIResponse can save the same value
            // later.
            updateWhatsAppOptIn(String.valueOf(1));
        } else if (view.getId() == R.id.tvNo) {
            whatsAppOptIn = 0;
            updateWhatsAppOptIn(String.valueOf(0));
        }
    }

    private void updateWhatsAppOptIn(String whatsAppOptIn) {
        showProgressBar(progressBar);
        Map<String, String> params = new HashMap<>();
        params.put("whatsapp_opt_in", whatsAppOptIn);
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        // The tag passed here is returned as the url argument of onAPIResponse and must match the
        // case label there.
        authManager.updateProfile("UPDATE_USER_PROFILE_TAG", params, QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onAPIResponse(AppData data, String url) {
        // The progress bar is hidden first, so it goes away on success and on failure alike.
        hideProgressBar(progressBar);
        if (data != null && data.isSucceeded()) {
            switch (url){
                case "UPDATE_USER_PROFILE_TAG":
                    // The parsed result is read as a Boolean. When it is false, nothing is saved
                    // and the screen stays open so the user can tap again.
                    Boolean res = (Boolean) data.getData();
                    if (res) {
                        saveWhatsAppOptIn(whatsAppOptIn);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Failed or null responses go to the shared error handler, and the screen stays open.
            handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String url) {
        showLongToast(errorMessage);
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException e, String url) {
        showLongToast(e.getMessage());
        hideProgressBar(progressBar);
    }

    private void saveWhatsAppOptIn(int isWhatsAppOpted) {

        // Only 1 is tracked as opt-in, and any other value is tracked as opt-out.
        if(isWhatsAppOpted==1)
        AppUtils.trackWebEngageEvent("WhatsApp_Opt_In");
        else
            AppUtils.trackWebEngageEvent("WhatsApp_Opt_Out");

        SharedPrefUtils.setWhatsAppOptIn(isWhatsAppOpted);
        // The screen closes only after the choice is stored.
        finish();
    }

}
