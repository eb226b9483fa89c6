/*
 * Drives the profile screen under Robolectric against the replacement server that TestHost points
 * the app at. Each test signs in through DashboardTest, opens the dashboard, clicks its profile
 * icon and builds the profile activity from the intent the dashboard started. Each click on a
 * profile row is then checked by what it produces: the intents it starts, the dialog, bottom sheet
 * or toast it shows, and, for logout, the local login state and the session count the server keeps
 * for the user.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.fragments.RateAppBottomSheetFragment;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** The profile screen the dashboard opens: its actions, the rate-app sheet and the logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The server for the current test; its store is read to check what the app sent, such as how
     * many sessions a user still has.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        // Runs before every test so that the sign-in and dashboard helpers used below talk to this
        // server.
        server = TestHost.pointAppAtServer();
    }

    /** Opens the profile the way the dashboard's profile icon does. */
    private NavigationProfileActivity openProfile() {
        DashboardActivity dashboard = DashboardTest.openDashboard();
        // Drops any intents the dashboard started while opening, such as the opt-in screen
        // WhatsAppOptInTest expects, so the next started activity read below is the one the
        // profile icon started.
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.getDashboardFragment().getView().findViewById(R.id.ivProfile).performClick();
        Intent profile = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NavigationProfileActivity.class.getName(), profile.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the tests click them.
        return Robolectric.buildActivity(NavigationProfileActivity.class, profile).setup().get();
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndReturnsToTheSplashScreen() {
        // The id is kept to read back the server's sessions for this user once the logout has run.
        long userId = DashboardTest.signInWithContent();
        NavigationProfileActivity profile = openProfile();

        profile.findViewById(R.id.tvLogout).performClick();
        // The logout click only shows a confirmation; nothing is ended until its positive button
        // is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The logout completes asynchronously, so the main looper is idled until the profile has
        // started its next activity.
        TestHost.idleUntil("the logout", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent splash = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the dashboard and profile are removed from the
        // task and cannot be returned to after logout.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
        // Logout has to end the session both locally and on the server, which afterwards holds
        // zero sessions for the user.
        assertFalse(new AuthManager().isUserLoggedIn());
        assertEquals(0, server.store().sessionCount(userId));
    }

    @Test
    public void checkForAppUpdateOpensTheAppsStorePage() {
        DashboardTest.signInWithContent();
        NavigationProfileActivity profile = openProfile();
        TextView update = profile.findViewById(R.id.tvCheckForAppUpdate);
        // The label is compared as literal English text, so this check follows the default string
        // resources.
        assertEquals("Check for app update", update.getText().toString());

        update.performClick();
        Intent market = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page opens through a VIEW intent with the market scheme and the app's id.
        assertEquals("market://details?id=com.quavodor", market.getDataString());
    }

    @Test
    public void profileActionsInviteMailCallUpgradeAndRateTheApp() {
        // The remote config defaults are set before sign-in so the contact row dials the free_user
        // value from DEFAULT_CONFIG_MAP, which is checked further down.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        long userId = DashboardTest.signInWithContent();
        NavigationProfileActivity profile = openProfile();
        // The upgrade row shows the go_pro_msg resource text for this signed-in user.
        assertEquals(profile.getString(R.string.go_pro_msg), ((TextView) profile.findViewById(R.id.tvUpgradeUser)).getText().toString());

        profile.findViewById(R.id.tvInviteFrnds).performClick();
        Intent share = shadowOf(profile).getNextStartedActivity();
        // Invite wraps a SEND intent in a chooser, so the inner intent has to be read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The device has a mail app (without one the in-app feedback form opens).
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        // Registering a component with a SENDTO filter on the mailto scheme lets the package
        // manager resolve a mail app, which decides which branch the feedback row takes.
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mails = new IntentFilter(Intent.ACTION_SENDTO);
        mails.addCategory(Intent.CATEGORY_DEFAULT);
        mails.addDataScheme("mailto");
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(mailApp, mails);
        profile.findViewById(R.id.tvFeedback).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject ends with "- " followed by the user id, which ties the mail to the account.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("- " + userId));

        // The device has a phone app and the call permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // As with mail, a CALL filter on the tel scheme makes a phone app resolvable; together
        // with the granted permission this lets the contact row start a direct call.
        ComponentName phoneApp = new ComponentName("com.android.phone", "com.android.phone.CallActivity");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(phoneApp);
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(phoneApp, calls);
        profile.findViewById(R.id.tvContactUs).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the free_user value the config defaults supplied above.
        assertEquals("tel:" + ConfigManager.DEFAULT_CONFIG_MAP.get("free_user"), call.getDataString());

        profile.findViewById(R.id.tvUpgradeUser).performClick();
        // Upgrade goes straight to the store activity, with no dialog in between.
        assertEquals(StoreActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.tvRateOnPlayStore).performClick();
        // The sheet is shown through the fragment manager, which commits asynchronously; idling
        // 100 ms lets the transaction run before the sheet is looked up by its tag.
        TestHost.idleFor(100);
        RateAppBottomSheetFragment sheet = (RateAppBottomSheetFragment) profile.getSupportFragmentManager().findFragmentByTag("rateBottomSheet");
        assertNotNull(sheet);
        // The sheet's views belong to its dialog, not to the activity, so they are found through
        // getDialog().
        RatingBar stars = sheet.getDialog().findViewById(R.id.ratingBar);
        TextView submit = sheet.getDialog().findViewById(R.id.btnSubmit);

        // A two-star rating ends in a thank-you toast and starts no store page.
        stars.setRating(2);
        submit.performClick();
        assertEquals("Thank you for your Feedback", ShadowToast.getTextOfLatestToast());

        // The sheet is opened a second time and its views are looked up anew for the five-star
        // case.
        profile.findViewById(R.id.tvRateOnPlayStore).performClick();
        TestHost.idleFor(100);
        sheet = (RateAppBottomSheetFragment) profile.getSupportFragmentManager().findFragmentByTag("rateBottomSheet");
        stars = sheet.getDialog().findViewById(R.id.ratingBar);
        submit = sheet.getDialog().findViewById(R.id.btnSubmit);
        // At five stars the submit label switches to the store action, and the click opens the
        // store page for the running package name.
        stars.setRating(5);
        assertEquals("Rate on Playstore", submit.getText().toString());
        submit.performClick();
        Intent market = shadowOf(profile).getNextStartedActivity();
        assertEquals("market://details?id=" + profile.getPackageName(), market.getDataString());
    }
}
