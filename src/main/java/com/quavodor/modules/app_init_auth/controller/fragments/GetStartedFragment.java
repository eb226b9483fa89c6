/*
 * Shows the entry screen with a sign-up button and a login button, and hands the chosen path to
 * the inherited authListener or to LoginActivity. Sign-up shows the progress bar and calls
 * onGetStarted. Login opens a LoginOptionsFragment bottom sheet, whose callbacks either start
 * LoginActivity with a back-navigation flag or follow the same path as sign-up. Each action is
 * logged through trackEvent. A remote config flag can hide the sign-up button.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class GetStartedFragment extends AuthFragment {

    /**
     * Assigned in onViewCreated, so hideProgress must only be called once the view exists; it
     * clears the spinner shown by either onGetStarted path.
     */
    private ProgressBar progressBar;

    public GetStartedFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment GetStarted.
     */
    public static GetStartedFragment newInstance() {
        // An empty Bundle is attached so getArguments is non-null later.
        GetStartedFragment fragment = new GetStartedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_started, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);

        // The spinner is made visible before onGetStarted runs, so whatever that call starts sees
        // it shown; the event passes an empty login method, so no login_method key is added.
        view.findViewById(R.id.tvGetStarted).setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            authListener.onGetStarted();
            trackEvent("AD_Sign_up_click","");
        });

        view.findViewById(R.id.tvLogin).setOnClickListener(v -> {
            showLoginOptions();
        });

        // getBoolean reads the last activated remote config and falls back to false when the key
        // has no value, leaving the button visible.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean hideSignUpOption = mFirebaseRemoteConfig.getBoolean("hide_sign_up_option");

        // Only the sign-up button is hidden; mobile login from the options sheet still reaches
        // onGetStarted.
        if (hideSignUpOption)
            view.findViewById(R.id.tvGetStarted).setVisibility(View.GONE);

    }

    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    private void showLoginOptions() {
        // The callback is set before show, and the sheet is hosted by this fragment's child
        // fragment manager under the tag "dialog".
        LoginOptionsFragment loginOptionsFragment = LoginOptionsFragment.newInstance();
        loginOptionsFragment.setLoginOptionCallback(new LoginOptionsFragment.LoginOptionCallback() {
            @Override
            public void onLoginWithEmailOrPSID() {
                Bundle bundle = new Bundle();
                // Asks LoginActivity to show back navigation.
                bundle.putBoolean("showBackNavigation", true);
                openActivity(LoginActivity.class, bundle);
                trackEvent("AD_login","PSID_or_Email");
            }

            @Override
            public void onLoginWithMobileNumber() {
                // Mobile login shares the sign-up path: spinner, then onGetStarted.
                progressBar.setVisibility(View.VISIBLE);
                authListener.onGetStarted();
                trackEvent("AD_login","Mobile");
            }
        });

        loginOptionsFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Builds a Bundle for Firebase and a Map for WebEngage with the same values; the referrer key
     * differs between them ("Install_Referrer" versus "Install Referrer"). For
     * trackEvent("AD_login", "Mobile") with no stored referrer, both carry only login_method =
     * "Mobile". Any exception is printed and swallowed, so logging never stops the click handler.
     */
    private void trackEvent(String eventLabel , String loginMethod) {
        try {
            Map data = new HashMap<>();
            Bundle bundle = new Bundle();

            if (!TextUtils.isEmpty(loginMethod))
            {
                bundle.putString("login_method", "" + loginMethod);
                data.put("login_method", "" + loginMethod);
            }

            String referrerString = SharedPrefUtils.getReferrerString(getActivity());
            if (!TextUtils.isEmpty(referrerString)) {
                bundle.putString("Install_Referrer", "" + referrerString);
                data.put("Install Referrer", referrerString);
            }
            // When the host is not a BaseActivity, only the WebEngage event is sent.
            if (this.getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).sendFireBaseAnalyticsEvent(eventLabel,bundle);
            }
            AppUtils.trackWebEngageEvent(eventLabel, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
