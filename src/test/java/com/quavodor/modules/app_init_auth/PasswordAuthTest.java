/*
 * Registers a user through the form, logs in with the same password, then tries a wrong one, all
 * against the replacement server. Each screen is built directly rather than reached by navigation.
 * Started activities are consumed as they appear, so each later check sees only what its own
 * screen started.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;
import com.quavodor.modules.app_init_auth.controller.RegisterActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;
import server.Store;

/** Registration, then password login, then a wrong password, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAuthTest {

    /**
     * Set before each test; used to look up the registered user.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Runs before any activity is built, so their requests go to this server.
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void registerThenLogInThenWrongPasswordIsRefused() {
        // Unique e-mail and mobile keep repeated runs from colliding with users already
        // registered.
        String email = "reg" + TestHost.unique(9) + "@example.org";
        String mobile = "9" + TestHost.unique(9);

        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etName, "Asha Rao");
        type(register, R.id.etEmail, email);
        type(register, R.id.etMobileNo, mobile);
        type(register, R.id.etPassword, "secret123");
        ((RegisterActivity) register).onRegister(null);
        // getNextStartedActivity both checks and consumes, so the registration's follow-on screen
        // is off the queue before the login screens start.
        TestHost.idleUntil("the registration", () -> shadowOf(register).getNextStartedActivity() != null);
        Store.User user = server.store().findByEmail(email);
        assertNotNull(user);
        // A fresh AuthManager reports the new user's ID, showing that registering also signed the
        // user in.
        assertEquals(user.id, new AuthManager().getLoggedInUserId());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginId, email);
        type(login, R.id.etPassword, "secret123");
        login.login(null);
        // Peek waits without consuming; the next line then removes the intent, so the
        // wrong-password check later sees an empty queue.
        TestHost.idleUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next.getComponent());

        LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(wrong, R.id.etLoginId, email);
        type(wrong, R.id.etPassword, "not-it");
        wrong.login(null);
        // The refusal shows as a dialog, so the wait is for the latest dialog to be on screen.
        TestHost.idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // No screen is started when the password is wrong.
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    /**
     * Fills the EditText with this id; the id must belong to an EditText, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
