/*
 * Robolectric tests that drive the profile screens against the replacement server and check what
 * the server ends up storing. Each test registers and signs in a fresh user through TestHost, then
 * moves from screen to screen by building each activity from the intent the previous one started.
 * Server answers arrive asynchronously, so tests poll with TestHost.idleUntil on either a view's
 * text or the server's store. setUp runs before every test and resets the app's static state while
 * sharing one server, so the store keeps records from earlier tests in the same run.
 */
package com.quavodor.modules.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.UserProfileActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddYourSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.FeedbackActivity;
import com.quavodor.modules.user_profile.user.controller.activities.PinCodeActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;

/** The own profile page, the school search with its pin code screen, and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    /**
     * Shared replacement server returned by setUp; tests read the stored users and records through
     * its store.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Called per test because it clears the database helper left in a static field and
        // recreates the manifest's content providers; the server itself starts only on the first
        // call.
        server = TestHost.pointAppAtServer();
    }

    /** The profile the drawer header opens: its picture opens the user's own page, which takes a new cover. */
    @Test
    public void ownProfilePageUploadsANewCover() throws Exception {
        // The returned id is what the later store lookups key on.
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        NavigationProfileActivity profile = Robolectric.buildActivity(NavigationProfileActivity.class).setup().get();
        // The header picture's click only starts the next activity, so the test reads that intent
        // back and builds the page from it.
        profile.findViewById(R.id.ivUserProfileImage).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        UserProfileActivity page = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();

        page.findViewById(R.id.ivChangeCover).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the entry at position 1 of the dialog's list, which the test expects to start an
        // activity for a result.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // Writes a real 64×32 PNG into the cache directory so the page has a readable file behind
        // the returned Uri.
        File picture = new File(page.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file's Uri back as that activity's OK result, the way a chosen picture would
        // return.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The upload finishes asynchronously, so the store is polled until the user has any
        // cover_picture at all.
        TestHost.idleUntil("the cover update", () -> server.store().user(userId).get("cover_picture") != null);
        // The saved value must be a URL under the server's own upload path, not the local file
        // path.
        assertTrue(server.store().user(userId).get("cover_picture").startsWith(server.getBaseUrl() + "/uploads/user/"));
    }

    /** The school row of the edit-profile screen: a search by name, then the chosen school is saved. */
    @Test
    public void schoolSearchByNameSavesTheChosenSchool() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.llSchool).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddSchoolActivity.class.getName(), next.getComponent().getClassName());
        AddSchoolActivity schools = Robolectric.buildActivity(AddSchoolActivity.class, next).setup().get();
        // Gives the new screen about 300 ms for startup answers that may or may not come before
        // the query is typed.
        TestHost.idleFor(300);

        ((SearchView) schools.findViewById(R.id.searchView)).setQuery("Modern", true);
        ListView list = schools.findViewById(R.id.listview);
        // Waits until the search answer has filled the list with at least one row.
        TestHost.idleUntil("the schools", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds the first row straight from the adapter; the save is triggered from the row's
        // inner layout, not from the list item click.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.school_list_linear_layout).performClick();
        // Ends only once the store shows the school id the test expects for the first "Modern"
        // match.
        TestHost.idleUntil("the school update", () -> server.store().user(userId).getLong("school_id") == 5002);
    }

    /** A school tapped while offline asks to try again; tapped again once online, it is saved. */
    @Test
    public void schoolTappedOfflineIsSavedWhenTappedAgainOnline() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        AddSchoolActivity schools = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
        ((SearchView) schools.findViewById(R.id.searchView)).setQuery("Modern", true);
        ListView list = schools.findViewById(R.id.listview);
        TestHost.idleUntil("the schools", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list).findViewById(R.id.school_list_linear_layout);
        ConnectivityManager connectivity = (ConnectivityManager) schools.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the tap must be refused locally, before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row.performClick();
        // The exact toast text is matched, so any change to the app's message breaks this
        // assertion.
        assertEquals("No Internet Access! Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same row view is clicked again; its listener must still work after the refused tap.
        row.performClick();
        TestHost.idleUntil("the school update", () -> server.store().user(userId).getLong("school_id") == 5002);
    }

    /** A school the search does not find is added by hand, then saved as the user's school. */
    @Test
    public void schoolNotFoundIsAddedByHandOnlyWithItsName() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        AddSchoolActivity schools = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
        ((SearchView) schools.findViewById(R.id.searchView)).setQuery("Sunrise Academy", true);
        TextView label = schools.findViewById(R.id.label_tv);
        // An unmatched query is recognised by the label text, not by an empty adapter.
        TestHost.idleUntil("the empty result", () -> "No School found".equals(label.getText().toString()));
        ListView list = schools.findViewById(R.id.listview);
        // The add button is looked up in the adapter's last item.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A single ACTION_UP touch event is dispatched rather than performClick; the next
        // assertion shows it opens the add-school screen.
        footer.findViewById(R.id.add_tv_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(schools).getNextStartedActivity();
        assertEquals(AddYourSchoolActivity.class.getName(), next.getComponent().getClassName());
        AddYourSchoolActivity add = Robolectric.buildActivity(AddYourSchoolActivity.class, next).setup().get();
        // Country, state and city are set through the edit-profile test's helper, in that order.
        ProfileEditTest.pick(add, R.id.s_profileupdate_country, "India");
        ProfileEditTest.pick(add, R.id.s_profileupdate_state, "Delhi");
        ProfileEditTest.pick(add, R.id.s_profileupdate_city, "New Delhi");
        View save = add.findViewById(R.id.btn_save_school);

        ((EditText) add.findViewById(R.id.school_edit_text_id_manually)).setText("");
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Matched exactly, including the double space in the app's message.
        assertEquals("Please  enter your school name", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.school_edit_text_id_manually)).setText("Sunrise Academy");
        ((EditText) add.findViewById(R.id.school_address_edt)).setText("Lodhi Road");
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Any positive school id counts as saved, since the id of a new school is only known after
        // the server creates it.
        TestHost.idleUntil("the school update", () -> server.store().user(userId).getLong("school_id") > 0);
        // Takes the last record of the schools collection, which assumes the new school is
        // appended at the end.
        JSONObject added = server.store().records("schools").get(server.store().records("schools").size() - 1);
        assertEquals(added.optLong("id"), server.store().user(userId).getLong("school_id"));
        assertEquals(706, added.optLong("cityId"));
    }

    /** In India without a location fix or a saved pin code, the school search asks for the pin code. */
    @Test
    public void pinCodeMustBeSixDigitsAndKnownToTheServer() {
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        AddSchoolActivity schools = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
        // The permission request comes after startup work, so the test waits for it instead of
        // reading it at once.
        TestHost.idleUntil("the location question", () -> shadowOf(schools).getLastRequestedPermission() != null);
        // Denying the location permission leaves no location fix; with no saved pin code, the next
        // screen must be the pin code screen.
        schools.onRequestPermissionsResult(shadowOf(schools).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(schools).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), next.getComponent().getClassName());
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, next).setup().get();
        EditText field = pin.findViewById(R.id.etPinCode);
        TextInputLayout layout = pin.findViewById(R.id.tilPinCode);

        // savePinCode is the button handler, called directly with a null view; an empty field
        // gives the first error.
        pin.savePinCode(null);
        assertEquals("Enter pin code", layout.getError().toString());
        // Five digits fail the length rule before any request.
        field.setText("11000");
        pin.savePinCode(null);
        assertEquals("Pin code must be 6 digits long", layout.getError().toString());
        // Six digits pass the length check but still end in the area error; String.valueOf copes
        // with a null error while waiting.
        field.setText("011000");
        pin.savePinCode(null);
        TestHost.idleUntil("the pin code check", () -> "Invalid area pin code".equals(String.valueOf(layout.getError())));
        // A pin code with no known area gives the same error as the previous one.
        field.setText("999999");
        pin.savePinCode(null);
        TestHost.idleUntil("the unknown pin code", () -> "Invalid area pin code".equals(String.valueOf(layout.getError())));

        field.setText("110001");
        pin.savePinCode(null);
        // A successful save finishes the activity, so finishing is the signal to stop waiting.
        TestHost.idleUntil("the pin code save", pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // The pin code is stored on the user as a string, which keeps a leading zero.
        assertEquals("110001", server.store().user(userId).get("pincode"));
    }

    /** Without a mail app, the profile's "Send feedback" opens the in-app form; empty details are refused. */
    @Test
    public void feedbackFormRefusesEmptyDetailsThenSendsTheFeedback() {
        TestHost.registerAndSignIn("Asha Rao", "secret123");
        NavigationProfileActivity profile = Robolectric.buildActivity(NavigationProfileActivity.class).setup().get();
        profile.findViewById(R.id.tvFeedback).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // The count taken before submitting gives the index of the new record at the end.
        int before = server.store().records("profileFeedback").size();

        // Submitting with an empty details field is refused with a toast.
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.detalTextView)).setText("The chapter videos stop at the end.");
        ((EditText) form.findViewById(R.id.etName)).setText("Asha 2");
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals("Name should contain only alphabets (capital or small)", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etName)).setText("Asha Rao");
        form.findViewById(R.id.submit_btn).performClick();
        // The form finishes only after the server accepts the post.
        TestHost.idleUntil("the feedback", form::isFinishing);
        assertEquals("Feedback posted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.store().records("profileFeedback").size());
        assertNotNull(server.store().records("profileFeedback").get(before).optString("metadata"));
    }

    /** With a saved pin code, a location fix that comes before the map is ready still lists the schools near it. */
    @Test
    public void nearbySchoolsFoundBeforeTheMapIsReadyAreListed() {
        TestHost.registerAndSignIn("Asha Rao", "secret123");
        // This first visit exists only to store a pin code through the pin screen, so the second
        // visit starts with a saved one.
        AddSchoolActivity first = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
        TestHost.idleUntil("the location question", () -> shadowOf(first).getLastRequestedPermission() != null);
        first.onRequestPermissionsResult(shadowOf(first).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) pin.findViewById(R.id.etPinCode)).setText("110001");
        pin.savePinCode(null);
        TestHost.idleUntil("the pin code save", pin::isFinishing);

        // Granting at application level means the second search screen does not ask for location
        // again.
        shadowOf(first.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddSchoolActivity schools = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
        // Lets the new screen start up before a fix is delivered.
        TestHost.idleFor(300);
        Location fix = new Location("fused");
        fix.setLatitude(28.6139);
        fix.setLongitude(77.2090);
        // The fix is delivered directly, without waiting for the map, so it arrives before the map
        // is ready.
        schools.onLocationChanged(fix);
        TextView label = schools.findViewById(R.id.label_tv);
        // The label switching to "Not in the list?" shows that the nearby schools were listed.
        TestHost.idleUntil("the nearby schools", () -> "Not in the list?".equals(label.getText().toString()));
    }
}
