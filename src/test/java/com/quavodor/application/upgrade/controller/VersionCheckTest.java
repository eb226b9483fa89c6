/*
 * The version check runs across several parts: the launch screen, AppMetaDataSyncService, which
 * the test runs by hand, the application's ad bundle, AuthenticationActivity and
 * UpgradeVersionPagerActivity. A running campaign is served as an ADVERTISEMENT bundle, the next
 * screen starts the pager with it, and skipping stores the campaign id so a later sync queues
 * nothing. A raised minimum supported version code is served as a NOT_SUPPORTED bundle whose pager
 * shows the policy's unsupported message on one page. The forced-update test edits the server's
 * version setting in place and puts it back in a finally block.
 */
package com.quavodor.application.upgrade.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.controller.AuthenticationActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/**
 * The version check: the launch screen queues AppMetaDataSyncService, whose answer from
 * validate_version becomes the application's ad bundle, and the next screen opens the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    @Test
    public void runningCampaignIsShownOnceOnTheNextScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The launch screen queued the service (job 2000); its work runs as Android would run the job.
        runSyncService();
        // The service's network answer arrives asynchronously; the bundle is stored on the
        // application once it is parsed.
        TestHost.idleUntil("the ad bundle", () -> QuavodorApplication.getInstance().getAdBundle() != null);

        AuthenticationActivity next = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // The next screen does not show the campaign itself; it starts the pager and passes the
        // data as a Serializable "data" extra.
        Intent pagerIntent = shadowOf(next).getNextStartedActivity();
        assertEquals(UpgradeVersionPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        AppVersionStatusData ad = (AppVersionStatusData) pagerIntent.getSerializableExtra("data");
        assertEquals(UpgradeVersionPagerActivity.VersionUpdateStatus.ADVERTISEMENT, ad.getStatus());

        ActivityController<UpgradeVersionPagerActivity> shown =
                Robolectric.buildActivity(UpgradeVersionPagerActivity.class, pagerIntent).setup();
        UpgradeVersionPagerActivity pager = shown.get();
        assertEquals("New: live doubt classes every evening", ((TextView) pager.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Take the tour", ((Button) pager.findViewById(R.id.btnUpdate)).getText().toString());
        // The campaign has two pages, so the indicator has two dots.
        assertEquals(2, ((LinearLayout) pager.findViewById(R.id.llPageIndicator)).getChildCount());
        pager.findViewById(R.id.btnSkip).performClick();
        assertTrue(pager.isFinishing());
        // Skipping finishes the pager and stores the campaign id, which is what keeps the same
        // campaign from being queued again.
        assertEquals(ad.getId(), AppUtils.getVersionUpdateAdId(context));
        shown.pause().stop().destroy();
        // Destroying the pager clears the application's ad bundle.
        assertNull(QuavodorApplication.getInstance().getAdBundle());

        // A campaign already seen is not queued again.
        runSyncService();
        // There is no bundle to wait for here, so the test waits a fixed 1,500 ms and then checks
        // that none arrived.
        TestHost.idleFor(1500);
        assertNull(QuavodorApplication.getInstance().getAdBundle());
    }

    @Test
    public void forcedUpdateOpensItsPages() throws Exception {
        // The version policy no longer supports the running version (1).
        JSONObject policy = server.seed().settingObject("appVersion");
        // The seed setting object is changed in place, so the server serves the raised minimum at
        // once.
        policy.put("minSupportedVersionCode", 2);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            runSyncService();
            TestHost.idleUntil("the update bundle", () -> QuavodorApplication.getInstance().getAdBundle() != null);
            AuthenticationActivity next = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
            Intent pagerIntent = shadowOf(next).getNextStartedActivity();
            AppVersionStatusData update = (AppVersionStatusData) pagerIntent.getSerializableExtra("data");
            assertEquals(UpgradeVersionPagerActivity.VersionUpdateStatus.NOT_SUPPORTED, update.getStatus());

            UpgradeVersionPagerActivity pager = Robolectric.buildActivity(UpgradeVersionPagerActivity.class, pagerIntent).setup().get();
            assertEquals(policy.getString("unsupportedMessage"), ((TextView) pager.findViewById(R.id.tvMessage)).getText().toString());
            // The not-supported pager has only one page.
            assertEquals(1, ((LinearLayout) pager.findViewById(R.id.llPageIndicator)).getChildCount());
        } finally {
            // Puts the shared seed back to 1 even when an assertion fails, so later tests see the
            // usual policy.
            policy.put("minSupportedVersionCode", 1);
        }
    }

    private static void runSyncService() {
        // Calls onHandleWork directly with an explicit intent, so the sync runs on the test thread
        // instead of through a scheduled job.
        AppMetaDataSyncService service = Robolectric.buildService(AppMetaDataSyncService.class).create().get();
        service.onHandleWork(new Intent(RuntimeEnvironment.getApplication(), AppMetaDataSyncService.class));
    }
}
