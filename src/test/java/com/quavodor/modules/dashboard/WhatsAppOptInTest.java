/*
 * Checks the opt-in screen from start to finish: after sign-in the dashboard starts it, the test
 * builds it from that intent, taps yes and waits until the screen finishes. The answer must then
 * be stored in local preferences as 1 and on the server as the string "1" in the user's record.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavodor.R;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.activities.WhatsAppOptInActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The WhatsApp opt-in screen the dashboard opens for a profile without a choice. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppOptInTest {

    /**
     * The server for the current test; its store holds the user record the answer is posted to.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void theChoiceIsPostedToTheProfileAndStored() {
        long userId = DashboardTest.signInWithContent();
        DashboardActivity dashboard = DashboardTest.openDashboard();
        // For this freshly signed-in user the dashboard starts the opt-in screen first, so nothing
        // is cleared before reading it.
        Intent optIn = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WhatsAppOptInActivity.class.getName(), optIn.getComponent().getClassName());
        WhatsAppOptInActivity screen = Robolectric.buildActivity(WhatsAppOptInActivity.class, optIn).setup().get();

        screen.findViewById(R.id.tvYes).performClick();

        // The answer is posted asynchronously, and the screen only finishes once that exchange is
        // done, so finishing is the signal to wait for.
        TestHost.idleUntil("the opt-in answer", screen::isFinishing);
        assertEquals(1, SharedPrefUtils.getWhatsAppOptIn());
        assertEquals("1", server.store().user(userId).get("whatsapp_opt_in"));
    }
}
