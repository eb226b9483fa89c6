/*
 * Records the user's gender from a two-option screen. Tapping the boy or girl layout sets "M" or
 * "F" on the NewProfileData returned by the application and hands that object to an AuthManager.
 * It also sends the same value to the server as a one-entry map under "gender". Responses come
 * back to this fragment, which hides the progress dialog; on success it shows a toast and closes
 * the hosting activity, otherwise it defers to handleCommonErrors.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DetailsFragment extends Fragment implements OnAPIResponseListener{
    /**
     * Bound in InitializeUI; each has its own listener carrying a fixed gender code.
     */
    private LinearLayout llboy,llgirl;

    public static Fragment newInstance() {
        return new DetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The select_gender layout is expected to contain boy_ll and girl_ll.
        View rootView = inflater.inflate(R.layout.select_gender, container, false);
        InitializeUI(rootView);
        setActivityOnClickListeners();
        return rootView;
    }

    private void setActivityOnClickListeners(){
        llboy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
            ((BaseActivity)getActivity()).showProgressDialog();
                // The gender is set on the profile object before it is passed to
                // updateUserProfile, so that call sees the new value.
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                newProfileData.setGender("M");
                // Built without parser or listener, so nothing from this manager reaches the
                // callbacks below.
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newProfileData);

                // The server request carries only the gender field, not the rest of the profile.
                Map<String, String> newUserProfile = new HashMap<>();
                newUserProfile.put("gender", "M");

                // A second manager, with a parser and this fragment as listener, makes the request
                // whose result arrives in onAPIResponse.
                AuthManager requestAuthManager = new AuthManager(new AuthParser(), DetailsFragment.this);
                requestAuthManager.updateProfile("UPDATE_USER_PROFILE_TAG", newUserProfile,
                        QuavodorApplication.getInstance().getLoggedInUserId());

            }
        });
        // Same steps as the boy handler, with "F".
        llgirl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
            ((BaseActivity)getActivity()).showProgressDialog();
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                newProfileData.setGender("F");
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newProfileData);
                Map<String, String> newUserProfile = new HashMap<>();
                newUserProfile.put("gender", "F");
                AuthManager requestAuthManager = new AuthManager(new AuthParser(), DetailsFragment.this);
                requestAuthManager.updateProfile("UPDATE_USER_PROFILE_TAG", newUserProfile,
                        QuavodorApplication.getInstance().getLoggedInUserId());
            }
        });
    }

    private void InitializeUI(View v) {
        llboy = v.findViewById(R.id.boy_ll);
        llgirl = v.findViewById(R.id.girl_ll);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {
        // Returns early when detached, so the dialog and toast calls never run on a null activity.
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        // requestType is not checked, so any response is treated as the profile update. A null
        // appData only hides the dialog and shows nothing.
        if (appData != null) {
            if(appData.isSucceeded()) {
                QuavodorApplication.getInstance().getNewProfileData();
                Toast.makeText(getContext(), "Profile updated successfully", Toast.LENGTH_LONG).show();
                ((BaseActivity)getActivity()).finish();


            } else {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestType) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        ((BaseActivity)getActivity()).showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestType) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        ((BaseActivity)getActivity()).showShortToast(e.toString());
    }
}
