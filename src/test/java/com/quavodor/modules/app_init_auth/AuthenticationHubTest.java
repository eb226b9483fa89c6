/*
 * Robolectric tests of the sign-in hub the launch screen opens. A mobile number is entered, the
 * replacement server issues an OTP that the test reads back with lastOtp, and submitting it either
 * creates a new user or logs an existing one in. Tests also cover the empty-field and wrong-OTP
 * errors shown on the text input layouts, and an OTP typed after the activity is recreated. Each
 * test uses a fresh number from newMobile, so users from earlier runs never collide.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.fragments.AskMobileFragment;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;
import server.Store;

/** The sign-in hub the launch screen opens: a mobile number and its OTP register a new user or log one in. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationHubTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void newNumberSignsUpKnownNumberLogsIn() {
        String mobile = newMobile();
        AuthenticationActivity hub = openOtpScreen(mobile);
        // The OTP is read from the server rather than typed from a fixed value, so it must already
        // have been issued by askForOtp.
        submitOtp(hub, ReplacementServer.lastOtp(mobile));
        TestHost.idleUntil("the hub to finish", hub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        // The number is looked up in the store with the prefix 91.
        Store.User user = server.store().findByMobile("91", mobile);
        assertNotNull(user);
        assertEquals(user.id, new AuthManager().getLoggedInUserId());
        // The new user is stored with the mobile marked verified, and the app records that this
        // was a sign-up flow.
        assertEquals(1, user.getLong("is_mobile_verified"));
        assertTrue(SharedPrefUtils.isItSignUpFlow());

        // Signs the app out while the server keeps the user, so the same number on the second pass
        // logs in to the same id.
        QuavodorApplication.getInstance().deleteUser();
        AuthenticationActivity again = openOtpScreen(mobile);
        submitOtp(again, ReplacementServer.lastOtp(mobile));
        TestHost.idleUntil("the hub to finish", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(user.id, new AuthManager().getLoggedInUserId());
        // The second pass is recorded as a login flow, not a sign-up.
        assertTrue(SharedPrefUtils.isItLoginFlow());
    }

    @Test
    public void formsRefuseEmptyFieldsAndWrongOtp() {
        AuthenticationActivity hub = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        hub.findViewById(R.id.tvGetStarted).performClick();
        // Submitting an empty number shows an error and leaves the number form in place.
        hub.findViewById(R.id.tvVerify).performClick();
        assertEquals("Please enter mobile number", error(hub, R.id.tiMobile));
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.authFragmentContainer) instanceof AskMobileFragment);

        String mobile = newMobile();
        AuthenticationActivity otpHub = openOtpScreen(mobile);
        // An empty OTP is refused on the form, with no server call.
        submitOtp(otpHub, "");
        assertEquals("Please fill OTP", error(otpHub, R.id.tilOtp));
        String otp = ReplacementServer.lastOtp(mobile);
        // Picks an OTP that differs from the real one: 222222 if the real one is 111111, otherwise
        // 111111.
        submitOtp(otpHub, otp.equals("111111") ? "222222" : "111111");
        TestHost.idleUntil("the refusal", () -> "The OTP you entered is incorrect".equals(error(otpHub, R.id.tilOtp)));
        // A wrong OTP keeps the hub open and signs no one in.
        assertFalse(otpHub.isFinishing());
        assertFalse(new AuthManager().isUserLoggedIn());
    }

    @Test
    public void otpTypedAfterTheScreenIsRecreatedSignsIn() {
        String mobile = newMobile();
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        askForOtp(controller.get(), mobile);
        // recreate destroys and rebuilds the activity as a configuration change would, so the OTP
        // form and its state must come back for submitOtp to find etOtp.
        AuthenticationActivity hub = controller.recreate().get();
        submitOtp(hub, ReplacementServer.lastOtp(mobile));
        TestHost.idleUntil("the hub to finish", hub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        assertEquals(server.store().findByMobile("91", mobile).id, new AuthManager().getLoggedInUserId());
    }

    /** Opens the hub as the launch screen does (no extras) and asks for an OTP for the number. */
    private static AuthenticationActivity openOtpScreen(String mobile) {
        return askForOtp(Robolectric.buildActivity(AuthenticationActivity.class).setup().get(), mobile);
    }

    private static AuthenticationActivity askForOtp(AuthenticationActivity hub, String mobile) {
        // Get Started leads to the number form.
        hub.findViewById(R.id.tvGetStarted).performClick();
        ((EditText) hub.findViewById(R.id.etMobileNo)).setText(mobile);
        hub.findViewById(R.id.tvVerify).performClick();
        // Waits for both the OTP form and the server's issued OTP, since lastOtp returns null
        // until then.
        TestHost.idleUntil("the OTP screen", () -> hub.findViewById(R.id.etOtp) != null
                && ReplacementServer.lastOtp(mobile) != null);
        return hub;
    }

    private static void submitOtp(Activity hub, String otp) {
        ((EditText) hub.findViewById(R.id.etOtp)).setText(otp);
        hub.findViewById(R.id.tvNext).performClick();
    }

    private static String error(Activity activity, int textInputLayoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
        // Returns null when no error is set, so equality checks with a message then fail.
        return error == null ? null : error.toString();
    }

    private static String newMobile() {
        // A leading 8 plus 9 unique digits gives a 10-digit number.
        return "8" + TestHost.unique(9);
    }
}
