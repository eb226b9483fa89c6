/*
 * Base class for the sign-in step fragments. It holds the host-supplied AuthListener that each
 * step calls to report user actions and timeouts.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import com.quavodor.application.controller.BaseFragment;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;

public class AuthFragment extends BaseFragment {

    /**
     * Set by the host through setAuthListener. Subclasses call it directly, so it must be set
     * before the user can act.
     */
    protected AuthListener authListener;

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public interface AuthListener {
        void onGetStarted();
        void onDropCallVerificationTimeOut();
        void resendOTPSms();
        void onMobileNumberFilled(CountryDetails selectedCountry, String mobile);
        void onOTPReceived(String otp);
    }
}
