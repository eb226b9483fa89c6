/*
 * Checks the profile editors: each row of ProfileActivity starts ProfileEditActivity, and edit()
 * builds that editor from the intent the row's tap queued. Fields are filled by setting text
 * directly. Most saves are clicks; the address save is a synthetic ACTION_UP touch. Outcomes are
 * read from the latest toast and from the user records in the replacement server's store, looked
 * up by the id registerAndSignIn returns. pick() stands in for the drop-down by building the
 * adapter's rows and clicking the one named.
 */
package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.android.volley.RequestQueue;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileEditActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.quavodor.testsupport.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The edit-profile screen the drawer and the profile page open, and the editors it hosts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Kept so tests can read the user records the app's saves reach.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    /** Opens ProfileActivity as the drawer does, taps a row, and opens the editor it starts. */
    private ProfileEditActivity edit(int row) {
        // Builds ProfileActivity without extras, taps the given row and checks that the queued
        // start is ProfileEditActivity. The editor is built from that very intent, so it gets
        // whatever extras the row put on it.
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
        // Toast texts are compared exactly, trailing space included; here the confirm field is
        // still empty.
        assertEquals("Please fill all fields first before updating password... ", ShadowToast.getTextOfLatestToast());

        // "Fresh456" differs from "fresh456" only in case, and that is enough for the mismatch
        // toast, so the comparison is case-sensitive.
        type(editor, R.id.edtvConfirmPassword, "Fresh456");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("New password and confirm password field should be same... ", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.edtvConfirmPassword, "fresh456");
        editor.findViewById(R.id.btn_save).performClick();
        TestHost.idleUntil("the password change", editor::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Success is checked in the server's store, not only by the toast.
        assertTrue(server.store().checkPassword(server.store().user(userId), "fresh456"));
    }

    @Test
    public void addressEditPicksCountryStateAndCityAndRefusesAnEmptyAddress() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileEditActivity editor = edit(R.id.llAddress);
        pick(editor, R.id.s_profileupdate_country, "India");
        pick(editor, R.id.s_profileupdate_state, "Delhi");
        pick(editor, R.id.s_profileupdate_city, "New Delhi");
        View save = editor.findViewById(R.id.btn_save);

        // MotionEvent.obtain(downTime 0, eventTime 0, ACTION_UP, x 0, y 0, metaState 0) delivers a
        // lone touch-up; the address save is driven by this touch rather than by performClick.
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Please save your address first", ShadowToast.getTextOfLatestToast());

        type(editor, R.id.address_username_edit_textView, "12 Janpath");
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestHost.idleUntil("the address update", editor::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(706, server.store().user(userId).getLong("city_id"));
        assertEquals("12 Janpath", server.store().user(userId).get("address"));
    }

    @Test
    public void mobileNumberEditRefusesAnEmptyNumberThenSavesAndRestarts() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileEditActivity editor = edit(R.id.llMobileNumber);
        // Opening the mobile-number row makes the editor start EditMobileNumber for a result at
        // once; the test takes that request.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditMobileNumber.class.getName(), request.intent.getComponent().getClassName());
        EditMobileNumber mobile = Robolectric.buildActivity(EditMobileNumber.class, request.intent).setup().get();

        type(mobile, R.id.etMobileNo, "");
        mobile.findViewById(R.id.btnSave).performClick();
        // An empty number is refused with an error on the TextInputLayout, not with a toast.
        assertEquals("Please enter mobile number", String.valueOf(((TextInputLayout) mobile.findViewById(R.id.tiMobile)).getError()));

        String number = "8" + TestHost.unique(9);
        // The typed number carries a leading 0 that the stored mobile10 value must not keep.
        type(mobile, R.id.etMobileNo, "0" + number);
        mobile.findViewById(R.id.btnSave).performClick();
        TestHost.idleUntil("the mobile update", mobile::isFinishing);
        assertEquals(number, server.store().user(userId).get("mobile10"));

        // Robolectric does not pass results back on its own, so the mobile screen's result code is
        // fed to the editor by hand. The editor then starts SplashActivity and finishes.
        shadowOf(editor).receiveResult(request.intent, shadowOf(mobile).getResultCode(), null);
        Intent splash = shadowOf(editor).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void dateOfBirthPickedInTheDialogIsSaved() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.llDob).performClick();
        TestHost.idleFor(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the server stores "2010-3-15"
        // without zero padding.
        picker.updateDate(2010, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("the birth date", () -> server.store().user(userId).get("dob") != null);
        assertEquals("2010-3-15", server.store().user(userId).get("dob"));
    }

    /** With no profile stored, the birth date row opens the picker at its start values. */
    @Test
    public void dateOfBirthRowWithNoStoredProfileOpensThePicker() {
        // This test signs nobody in, so no profile is stored, as the assertNull below confirms.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertNull(QuavodorApplication.getInstance().getNewProfileData());
        profile.findViewById(R.id.llDob).performClick();
        // The picker is looked up in the framework fragment manager under the tag
        // "start_date_picker", not in the support manager.
        TestHost.idleUntil("the picker", () -> profile.getFragmentManager().findFragmentByTag("start_date_picker") != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A user with no user name yet types one the app's rules refuse: the rule is shown and nothing is posted. */
    @Test
    public void userNameTheRulesRefuseIsNotPosted() {
        TestHost.registerAndSignIn("Asha Rao", "secret123");
        NewProfileData stored = QuavodorApplication.getInstance().getNewProfileData();
        stored.setUsername(null);
        // The username is cleared on the stored profile before the editor opens, so the editor
        // treats the user as having none.
        new AuthManager().updateUserProfile(stored);
        ProfileEditActivity editor = edit(R.id.llUserName);
        List<String> posts = new ArrayList<>();
        // The listener is added only after edit() returns, so requests queued while the editor was
        // opening are not recorded.
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/userapi/v3/users/")) {
                posts.add(request.getUrl());
            }
        });
        // "ab" has 2 characters, below the 5 to 20 the rule allows.
        type(editor, R.id.tvUserName, "ab");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Username should be between 5 to 20 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), posts);
    }

    /** A second edit that changes only the address keeps the city and country on the profile. */
    @Test
    public void addressOnlyEditKeepsTheCityAndCountry() {
        TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileEditActivity first = edit(R.id.llAddress);
        pick(first, R.id.s_profileupdate_country, "India");
        pick(first, R.id.s_profileupdate_state, "Delhi");
        pick(first, R.id.s_profileupdate_city, "New Delhi");
        type(first, R.id.address_username_edit_textView, "12 Janpath");
        first.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestHost.idleUntil("the address update", first::isFinishing);

        ProfileEditActivity second = edit(R.id.llAddress);
        // The second edit picks no place; the profile must still show the city and country saved
        // by the first edit.
        type(second, R.id.address_username_edit_textView, "14 Janpath");
        second.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestHost.idleUntil("the second address update", second::isFinishing);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("New Delhi", ((TextView) profile.findViewById(R.id.tvCityName)).getText().toString());
        assertEquals("India", ((TextView) profile.findViewById(R.id.tvCountryName)).getText().toString());
    }

    /** Waits for the list the server answers, then taps the named row as the drop-down would. */
    static void pick(android.app.Activity activity, int id, String name) {
        // Waits until the server's list has filled the field's adapter. Each row is built with no
        // recycled view and cast to TextView, and the first row whose text equals the name exactly
        // is clicked. With no match it throws an AssertionError naming the missing entry.
        AutoCompleteTextView field = activity.findViewById(id);
        TestHost.idleUntil(name + "'s list", () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        ListAdapter places = field.getAdapter();
        for (int i = 0; i < places.getCount(); i++) {
            View row = places.getView(i, null, (ViewGroup) field.getParent());
            if (name.equals(((TextView) row).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * setText replaces the text at once, with no key events, though text watchers still fire.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user with no board or class list stored yet opens the class editor: it lists the classes and saves the one picked. */
    @Test
    public void classEditWithNoStoredClassesListsThemAndSavesThePickedOne() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileEditActivity editor = edit(R.id.llClass);
        ViewGroup grades = editor.findViewById(R.id.flexboxGrade);
        TestHost.idleUntil("the classes", () -> grades.getChildCount() > 0);
        // The loop does not stop after a match, so every chip reading "Class 11" is clicked.
        for (int i = 0; i < grades.getChildCount(); i++) {
            TextView grade = grades.getChildAt(i).findViewById(R.id.btnFlexBox);
            if ("Class 11".equals(grade.getText().toString())) {
                grade.performClick();
            }
        }
        editor.findViewById(R.id.btn_save).performClick();
        TestHost.idleUntil("the class update", () -> server.store().user(userId).getLong("grade_id") == 11);
    }

    /** The screen turns while the picked gender is being saved: the reply reaches the fragment of the screen that was left. */
    @Test
    public void genderPickedJustBeforeTheScreenTurnsIsSaved() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.llGender).performClick();
        // The controller is kept, not just the activity, so recreate() can destroy and rebuild the
        // screen.
        ActivityController<ProfileEditActivity> editor =
                Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        editor.get().findViewById(R.id.boy_ll).performClick();
        // The screen is recreated right after the tap and before any idling, so the save's reply
        // arrives after the original screen is gone.
        editor.recreate();
        TestHost.idleUntil("the gender", () -> "M".equals(server.store().user(userId).get("gender")));
        // The extra idle after the gender is stored lets the late reply's handling run inside the
        // test.
        TestHost.idleFor(500);
    }
}
