/*
 * Exercises the sign-in hub's password paths through the app's own screens: the login option
 * dialog, login validation, the sign-up form with its country picker, and forgotten-password
 * requests by e-mail and by mobile. Results between screens are passed by hand from one shadow to
 * the next. The server's store is read to check the saved ISD code and mobile and the reset
 * records. Small helpers fill fields, read TextInputLayout errors and find the first EditText
 * inside a view tree.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.ForgotPasswordActivity;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.controller.RegisterActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;
import server.Store;

/**
 * The password paths of the sign-in hub: login with e-mail or PSID, the sign-up form it links to
 * (with the country picker), and the forgotten-password request.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPathsTest {

    /**
     * Set before each test; its store is read to check users and reset records.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Done before any activity is built, so their requests go to this server.
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void hubLoginOptionLeadsToSignUpWithAPickedCountry() {
        AuthenticationActivity hub = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        hub.findViewById(R.id.tvLogin).performClick();
        // Lets the fragment transaction run and the options dialog show before it is looked up.
        TestHost.idleFor(100);
        Fragment getStarted = hub.getSupportFragmentManager().findFragmentById(R.id.authFragmentContainer);
        // The options dialog is a child fragment of the fragment in authFragmentContainer, added
        // under the tag "dialog".
        DialogFragment options = (DialogFragment) getStarted.getChildFragmentManager().findFragmentByTag("dialog");
        options.getDialog().findViewById(R.id.tvLoginWithPSID).performClick();
        Intent loginIntent = shadowOf(hub).getNextStartedActivity();
        // Opening login from the hub asks for a back arrow, which the screen reads from this
        // extra.
        assertTrue(loginIntent.getBooleanExtra("showBackNavigation", false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.buttonSignUp).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Lets pending main-looper work on the register screen run before the form is submitted.
        TestHost.idleFor(300);
        register.onRegister(null);
        // With every field empty, the first error shown is on the name field.
        assertEquals("Please enter Name", error(register, R.id.tiName));

        register.findViewById(R.id.tv_country_code).performClick();
        // The picker is started for a result, so its choice comes back through receiveResult
        // below.
        IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        PickCountryActivity picker = Robolectric.buildActivity(PickCountryActivity.class, pick.intent).setup().get();
        ListView countries = picker.findViewById(R.id.countriesListView);
        ((Toolbar) picker.findViewById(R.id.countryListToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_view).getVisibility());
        // The search field has no id here, so it is found as the first EditText inside the search
        // view.
        firstEditText(picker.findViewById(R.id.search_view)).setText("United Arab");
        // The wait is for exactly one match, so "United Arab" must narrow the list to a single
        // country.
        TestHost.idleUntil("the filtered list", () -> countries.getAdapter().getCount() == 1);
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's own result intent, as Android would through onActivityResult.
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // After the pick, the code label shows the dialing code with a plus sign, here "+971".
        assertEquals("+971", ((TextView) register.findViewById(R.id.tv_country_code)).getText().toString());

        String email = "gulf" + TestHost.unique(9) + "@example.org";
        // A shorter unique number than in the other tests, typed after the picked code.
        String mobile = "5" + TestHost.unique(8);
        type(register, R.id.etName, "Sara Khan");
        type(register, R.id.etEmail, email);
        type(register, R.id.etMobileNo, mobile);
        type(register, R.id.etPassword, "secret123");
        register.onRegister(null);
        TestHost.idleUntil("the registration", () -> shadowOf(register).peekNextStartedActivity() != null);
        Store.User user = server.store().findByEmail(email);
        // The server stores the ISD without the plus, "971", and the number as it was typed.
        assertEquals("971", user.get("isd"));
        assertEquals(mobile, user.get("mobile10"));
    }

    @Test
    public void forgottenPasswordByEmailOrMobileSendsAResetLink() {
        String email = "forgot" + TestHost.unique(9) + "@example.org";
        long userId = registerWithForm(email);
        // Clears the user the app holds after the registration, so the login screens below start
        // without it.
        QuavodorApplication.getInstance().deleteUser();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting with the login field empty sets an error and starts nothing.
        login.login(null);
        assertEquals("Email Id / PSID can not be blank", error(login, R.id.tiLayoutLoginId));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.etLoginId, email);
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent forgotIntent = shadowOf(login).getNextStartedActivity();
        // The forgot-password screen gets the e-mail already typed on the login screen.
        assertEquals(email, forgotIntent.getStringExtra("email"));
        ForgotPasswordActivity byEmail = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();
        byEmail.findViewById(R.id.btnForgotPassword).performClick();
        // The screen finishes once the server accepts the request; the toast then confirms it.
        TestHost.idleUntil("the reset link", byEmail::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A link to reset your password has been sent"));

        // Built with no intent, so no e-mail is passed in.
        ForgotPasswordActivity byMobile = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        byMobile.findViewById(R.id.rdbMobileNo).performClick();
        // The mobile radio button swaps the e-mail field for the mobile field.
        assertEquals(View.VISIBLE, byMobile.findViewById(R.id.layoutMobile).getVisibility());
        assertEquals(View.GONE, byMobile.findViewById(R.id.tilEmail).getVisibility());
        byMobile.findViewById(R.id.btnForgotPassword).performClick();
        // An empty mobile gives a field error, and the check after it finds no dialog showing.
        assertEquals("Please enter mobile number", error(byMobile, R.id.tiMobile));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Uses the mobile the server saved for this user, so the request matches the same account.
        type(byMobile, R.id.etMobileNo, server.store().user(userId).get("mobile10"));
        byMobile.findViewById(R.id.btnForgotPassword).performClick();
        TestHost.idleUntil("the reset link", byMobile::isFinishing);

        List<JSONObject> resets = server.store().records("password_resets");
        // The two newest reset records, one by mobile and one by e-mail, both belong to this user.
        assertEquals(userId, resets.get(resets.size() - 1).optLong("userId"));
        assertEquals(userId, resets.get(resets.size() - 2).optLong("userId"));
    }

    /**
     * Registers through the form and returns the new user's ID from the server's store.
     */
    private long registerWithForm(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etName, "Meera Iyer");
        type(register, R.id.etEmail, email);
        type(register, R.id.etMobileNo, "7" + TestHost.unique(9));
        type(register, R.id.etPassword, "secret123");
        register.onRegister(null);
        // Waits for both the store record and the follow-on screen, so neither is read before the
        // request completes.
        TestHost.idleUntil("the registration", () -> server.store().findByEmail(email) != null
                && shadowOf(register).peekNextStartedActivity() != null);
        // Consumes the follow-on intent so that the tests' later queue reads start empty.
        shadowOf(register).getNextStartedActivity();
        Store.User user = server.store().findByEmail(email);
        assertNotNull(user);
        return user.id;
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null if the
     * tree has none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                // Stops at the first match inside a child, so later siblings are not searched.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the error on a TextInputLayout, or null if no error is set.
     */
    private static String error(Activity activity, int textInputLayoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(textInputLayoutId)).getError();
        return error == null ? null : error.toString();
    }
}
