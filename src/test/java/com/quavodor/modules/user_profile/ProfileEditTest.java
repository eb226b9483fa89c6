package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavodor.R;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileEditActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The edit-profile screen the drawer and the profile page open, and the editors it hosts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    /** Opens ProfileActivity as the drawer does, taps a row, and opens the editor it starts. */
    private ProfileEditActivity edit(int row) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(row).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileEditActivity.class, next).setup().get();
    }

    @Test
    public void passwordChangeRefusesEmptyAndUnequalFieldsThenChangesIt() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileEditActivity editor = edit(R.id.rlChangePassword);

        type(editor, R.id.edtvOldPassword, "secret123");
        type(editor, R.id.edtvNewPassword, "fresh456");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Please fill all fields first before updating password... ", ShadowToast.getTextOfLatestToast());

        type(editor, R.id.edtvConfirmPassword, "Fresh456");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("New password and confirm password field should be same... ", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.edtvConfirmPassword, "fresh456");
        editor.findViewById(R.id.btn_save).performClick();
        TestHost.idleUntil("the password change", editor::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().checkPassword(server.store().user(userId), "fresh456"));
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
