/*
 * Launches SplashActivity under Robolectric and follows the screens it starts for a result,
 * delivering their results by hand to see where the splash goes next. Remote config is set by
 * putting values into ConfigManager's shared default map and applying the whole map as defaults.
 * The splash reads that map itself. Because the map is shared between tests, tearDown puts the
 * blocker stage back to 0 after each one.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavodor.R;
import com.quavodor.application.upgrade.controller.AppBlockerActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.testsupport.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** The launch screen: sign-in for a new install, routing for a signed-in user, the remote app blocker. */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    @Before
    public void setUp() {
        // The server is not kept; these tests check only screens and results.
        TestHost.pointAppAtServer();
    }

    @After
    public void tearDown() {
        // Without this reset, the blocker stage set by one test would carry over into the next
        // test's launches.
        setRemoteConfig("app_blocker_stage", 0L);
    }

    @Test
    public void firstLaunchSignsInThenRoutesOn() {
        // A first launch finds the config cache stale; Firebase can't be had, so the 20 s wait runs out.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the main looper's clock on 20 seconds, which runs the splash's timeout and
        // the work queued behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        IntentForResult auth = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        // The hub is started for a result with request code 102, which the splash matches when the
        // result comes back.
        assertEquals(102, auth.requestCode);

        // Registering through the helper signs a user in, so the RESULT_OK delivered next finds a
        // signed-in user.
        TestHost.registerAndSignIn("Ravi Kumar", "secret123");
        shadowOf(splash).receiveResult(auth.intent, Activity.RESULT_OK, null);
        assertEquals(PostAuthActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Once it has routed on, the splash finishes itself.
        assertTrue(splash.isFinishing());

        // The next launch finds the user signed in and routes straight on.
        SplashActivity relaunch = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(PostAuthActivity.class.getName(),
                shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInClosesTheApp() {
        // With the cache marked as not needing a refresh, the splash starts the hub without the
        // wait, so no idling is needed.
        SharedPrefUtils.changeRemoteConfigCacheState(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntentForResult auth = shadowOf(splash).getNextStartedActivityForResult();
        // A cancelled sign-in result makes the splash finish, which ends the app.
        shadowOf(splash).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void blockerStageOneCanBeSkippedStageTwoOnlyUpdated() {
        SharedPrefUtils.changeRemoteConfigCacheState(false);
        // Stage 1 makes the splash start the blocker before the sign-in hub.
        setRemoteConfig("app_blocker_stage", 1L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntentForResult blocker = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AppBlockerActivity.class.getName(), blocker.intent.getComponent().getClassName());
        // The blocker is started with request code 6543; its result decides whether the splash
        // goes on.
        assertEquals(6543, blocker.requestCode);
        AppBlockerActivity skippable = Robolectric.buildActivity(AppBlockerActivity.class, blocker.intent).setup().get();
        assertEquals(View.VISIBLE, skippable.findViewById(R.id.tv_skip).getVisibility());
        skippable.findViewById(R.id.tv_skip).performClick();
        // Skipping returns RESULT_OK, which the splash treats as leave to go on to sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(skippable).getResultCode());
        shadowOf(splash).receiveResult(blocker.intent, Activity.RESULT_OK, null);
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Stage 2 is applied before a new launch, since the stage is read when the splash starts.
        setRemoteConfig("app_blocker_stage", 2L);
        SplashActivity blocked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent blockerIntent = shadowOf(blocked).getNextStartedActivityForResult().intent;
        AppBlockerActivity unskippable = Robolectric.buildActivity(AppBlockerActivity.class, blockerIntent).setup().get();
        // At stage 2 the skip option is hidden, so the only way forward is to update.
        assertEquals(View.GONE, unskippable.findViewById(R.id.tv_skip).getVisibility());
        unskippable.findViewById(R.id.tv_action_button).performClick();
        assertEquals("market://details?id=com.quavodor",
                shadowOf(unskippable).getNextStartedActivity().getData().toString());
        // Leaving without an update returns RESULT_CANCELED, and the splash then finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unskippable).getResultCode());
        shadowOf(blocked).receiveResult(blockerIntent, Activity.RESULT_CANCELED, null);
        assertTrue(blocked.isFinishing());
    }

    /** As the console would serve a value: the launch screen applies DEFAULT_CONFIG_MAP itself. */
    private static void setRemoteConfig(String key, Object value) {
        // Changes the static map in place, so the value stays until it is overwritten; tearDown
        // does that for the blocker stage.
        ConfigManager.DEFAULT_CONFIG_MAP.put(key, value);
        // The whole map is applied each time, so any earlier entries are applied again along with
        // the new one.
        TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
    }
}
