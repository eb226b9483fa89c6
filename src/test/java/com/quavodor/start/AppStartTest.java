/*
 * Drives a cold start: it opens the launcher activity, then builds each activity that the current
 * screen starts, until the expected first screen appears or 60 seconds pass. Each opened screen is
 * printed with its class, its added fragments (nested ones included) and its visible non-blank
 * texts. The goal is chosen by the signedIn system property, and a user is registered before the
 * launch when it is set.
 */
package com.quavodor.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way its host does: the Application, then the manifest's MAIN/LAUNCHER
 * activity, then each screen the app opens by itself, printing every screen's activity, fragments
 * and texts. The replacement server runs on 127.0.0.1 and the domain settings point at it. With
 * -DsignedIn=true a user is first made through the app's own registration, and the start must reach
 * the dashboard; otherwise it must reach the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesItsFirstScreen() {
        TestHost.pointAppAtServer();
        // Boolean.getBoolean reads a system property and is false when it is absent, so the
        // default run expects the sign-in screen.
        boolean signedIn = Boolean.getBoolean("signedIn");
        if (signedIn) {
            TestHost.registerAndSignIn("Start User", "secret123");
        }
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher intent, so the first activity comes from the
        // manifest rather than a named class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> goal = signedIn ? DashboardActivity.class : AuthenticationActivity.class;

        Activity screen = open(intent);
        // Wall-clock deadline of 60 s; the loop keeps idling while no new activity is started.
        long end = System.currentTimeMillis() + 60000;
        while (screen.getClass() != goal && System.currentTimeMillis() < end) {
            TestHost.idleFor(200);
            // Only the latest started activity is followed; when nothing was started, the same
            // screen is idled again.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            }
        }
        // Lets the final screen settle for two seconds before its contents are printed.
        TestHost.idleFor(2000);
        print(screen);
        // Fails here if the deadline passed on some other screen.
        assertEquals(goal, screen.getClass());
    }

    private static Activity open(Intent intent) {
        try {
            // The intent's component names the class; a missing class becomes a test failure.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== screen: ").append(activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments())) {
                out.append("\n   fragment: ").append(fragment.getClass().getName());
            }
        }
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            out.append("\n   text: ").append(text);
        }
        System.out.println(out);
    }

    /**
     * Depth-first: each added fragment is listed, followed by its own child fragments; fragments
     * that are not added are skipped along with their children.
     */
    private static List<Fragment> fragments(List<Fragment> top) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : top) {
            if (fragment.isAdded()) {
                all.add(fragment);
                all.addAll(fragments(fragment.getChildFragmentManager().getFragments()));
            }
        }
        return all;
    }

    private static void texts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            // Newlines become spaces so each text prints on one line.
            texts.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
