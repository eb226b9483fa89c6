/*
 * Holds analytics string constants, with event names in one nested interface and parameter keys in
 * the other, so callers use fixed identifiers instead of literals.
 */
package com.quavodor.application.analytics;

public class MnFirebaseAnalytics {

    /**
     * Nested interface members are implicitly public, static and final.
     */
    public interface EVENTS{
        String MOBILE_VERIFIED = "Mobile_Verified";
        String YEAR_SELECTED = "_SELECTED";
        String AD_LOGIN="AD_login";
        String PARENT_LOGIN = "Parent_Login";
        String STUDENT_LOGIN = "Student_Login";
        String PARENT_SIGNUP = "Parent_SignUp";
        String STUDENT_SIGNUP = "Student_SignUp";
        String AD_SIGN_UP_CLICK = "AD_Sign_up_click";
        String INTEREST_FREE_LIVE_CLASS="Interest_Free_Live_Class";
        String ATTENDED_FREE_LIVE_CLASS="Attended_Free_Live_Class";
    }

    public interface PARAMS {
        String INSTALL_REFERRER = "Install_Referrer";
        String LOGIN_METHOD="login_method";
    }
}
