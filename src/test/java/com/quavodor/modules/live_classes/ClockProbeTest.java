package com.quavodor.modules.live_classes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockProbeTest {
    @Test
    public void probe() throws Exception {
        TestHost.pointAppAtServer();
        TestHost.registerAndSignIn("Ravi Kumar", "secret123");
        PostAuthActivity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        TestHost.idleUntil("post", () -> shadowOf(postAuth).getNextStartedActivity() != null, 20000);
        final long[] last = {SystemClock.elapsedRealtime()};
        final int[] count = {0};
        java.io.PrintWriter w = new java.io.PrintWriter(new java.io.FileWriter("/tmp/dbg_clock.txt", true), true);
        Looper.getMainLooper().setMessageLogging(s -> {
            long now = SystemClock.elapsedRealtime();
            if (count[0] < 400 && (now - last[0] > 60000 || s.startsWith(">>>>>"))) {
                count[0]++;
                w.println((now - last[0]) + " " + s.substring(0, Math.min(200, s.length())));
            }
            last[0] = now;
        });
        Robolectric.buildActivity(DashboardActivity.class).setup();
        for (int i = 0; i < 100 && count[0] < 400; i++) {
            TestHost.idleFor(40);
        }
        w.close();
    }
}
