/*
 * Robolectric tests for the home dashboard after sign-in against a replacement server, covering
 * its cards, bottom navigation, drawer actions, session check and remote-config extras.
 * signInWithContent registers a user and runs PostAuthActivity until it starts its next screen, so
 * courses and subjects exist before openDashboard builds the dashboard. cardTypes reads the view
 * type of each dashboard card, and tests poll it until server answers fill the list.
 * nextStartedSkippingOptIn drops the WhatsApp opt-in screen the dashboard starts for a new
 * profile, so assertions see the screen under test. The remote-config test changes process-wide
 * defaults and restores them in a finally block.
 */
package com.quavodor.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.quavodor.R;
import com.quavodor.application.controller.WebViewActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.activities.WhatsAppOptInActivity;
import com.quavodor.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;
import zendesk.messaging.MessagingActivity;

/**
 * The home dashboard as the app opens it after sign-in: its cards from the server, the bottom
 * navigation, the drawer (course switch, help and FAQ pages), the session check and the chat button.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        server = TestHost.pointAppAtServer();
    }

    /** A new user signed in, with the courses and subjects PostAuthActivity fetches after login. */
    public static long signInWithContent() {
        // PostAuthActivity is waited on with peek, which leaves its started intent in place; the
        // wait ends as soon as it starts its next screen, which here means the content sync has
        // finished.
        long userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        Activity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        TestHost.idleUntil("the content sync", () -> shadowOf(postAuth).peekNextStartedActivity() != null);
        return userId;
    }

    public static DashboardActivity openDashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The card types the dashboard list shows, top to bottom. */
    public static List<Integer> cardTypes(DashboardActivity dashboard) {
        // A list with no adapter yet gives an empty result, so callers can poll it before the
        // dashboard binds.
        RecyclerView list = dashboard.getDashboardFragment().getView().findViewById(R.id.rvDashboard);
        List<Integer> types = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** Skips the WhatsApp opt-in screen the dashboard opens for a new profile. */
    public static Intent nextStartedSkippingOptIn(Activity activity) {
        // Takes one started intent, and if it is the opt-in screen takes the next one too; a null
        // intent or one without a component is returned as it is.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(WhatsAppOptInActivity.class.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void dashboardFillsItsCardsAndTheBottomNavigationOpensEachTab() {
        signInWithContent();
        DashboardActivity dashboard = openDashboard();

        // The popular videos card is waited for first, and the other card types are checked once
        // it is present.
        TestHost.idleUntil("the popular videos card", () -> cardTypes(dashboard).contains(15));
        List<Integer> types = cardTypes(dashboard);
        assertTrue(types.toString(), types.contains(6) && types.contains(7));
        assertTrue(types.toString(), types.containsAll(java.util.Arrays.asList(16, 17, 18)));
        // The opt-in screen is the first intent the dashboard starts, so it is consumed here
        // before the tab checks.
        Intent optIn = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WhatsAppOptInActivity.class.getName(), optIn.getComponent().getClassName());

        BottomNavigationView tabs = dashboard.findViewById(R.id.bottomNavTabs);
        tabs.setSelectedItemId(R.id.menu_test);
        TestHost.idleFor(200);
        // The test tab shows a bottom sheet rather than swapping the container; the analysis and
        // study tabs replace the fragment in the container.
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("dashboardTestListingBottomSheetDialog"));

        tabs.setSelectedItemId(R.id.menu_ana);
        TestHost.idleFor(200);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AnaDashboardFragment);

        tabs.setSelectedItemId(R.id.menu_study);
        TestHost.idleFor(200);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);

        tabs.setSelectedItemId(R.id.menu_store);
        // The store tab starts another screen, and the bottom bar keeps study checked.
        assertEquals(StoreActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.getMenu().findItem(R.id.menu_study).isChecked());
    }

    @Test
    public void anEndedSessionLogsTheUserOutToTheSplashScreen() {
        long userId = signInWithContent();
        // The server ends the user's sessions before the dashboard opens, so its session check
        // finds the session invalid.
        server.store().endSessions(userId);

        DashboardActivity dashboard = openDashboard();

        TestHost.idleUntil("the logout", () -> !new AuthManager().isUserLoggedIn());
        // The logout is detected through AuthManager, and the next screen after any opt-in must be
        // the splash screen.
        Intent next = nextStartedSkippingOptIn(dashboard);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void choosingAnotherCourseInTheDrawerStoresItAndReloadsTheDashboard() {
        signInWithContent();
        DashboardActivity dashboard = openDashboard();
        int before = SharedPrefUtils.getSelectedCourseId();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // The drawer menu item ids equal the course ids, so the test picks whichever of 103 and
        // 133 is not selected now.
        int other = before == 103 ? 133 : 103;
        assertNotNull("course " + other + " in the drawer", drawer.getMenu().findItem(other));

        drawer.getMenu().performIdentifierAction(other, 0);

        // Choosing a course stores it at once, finishes this dashboard and starts a new one.
        assertEquals(other, SharedPrefUtils.getSelectedCourseId());
        assertTrue(dashboard.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextStartedSkippingOptIn(dashboard).getComponent().getClassName());
    }

    @Test
    public void helpAndFaqOpenTheServersWebPages() throws Exception {
        signInWithContent();
        DashboardActivity dashboard = openDashboard();
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Earlier started intents, such as the opt-in screen, are cleared so the next two intents
        // are the ones the drawer items start.
        shadowOf(dashboard).clearNextStartedActivities();

        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        Intent help = shadowOf(dashboard).getNextStartedActivity();
        drawer.getMenu().performIdentifierAction(R.id.nav_faq, 0);
        Intent faq = shadowOf(dashboard).getNextStartedActivity();

        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/help", help.getStringExtra("webUrl"));
        assertEquals(server.getBaseUrl() + "/faq", faq.getStringExtra("webUrl"));
        // Each page address is fetched from the server to show that it answers 200 with HTML.
        for (Intent page : new Intent[]{help, faq}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.getStringExtra("webUrl")).openConnection();
            try (InputStream in = connection.getInputStream()) {
                assertEquals(200, connection.getResponseCode());
                assertTrue(connection.getContentType().startsWith("text/html"));
            }
        }
    }

    @Test
    public void remoteConfigBringsBannersTheStickyCardAndZendeskChatForAFreeUser() {
        // The defaults are copied from the app's map and changed: one banner, the sticky card on,
        // and its title.
        Map<String, Object> defaults = new HashMap<>(ConfigManager.DEFAULT_CONFIG_MAP);
        defaults.put("marketing_banner_json", "{\"banners\":[{\"index\":1,\"img\":\"" + server.getBaseUrl()
                + "/img/banners/1.png\",\"url\":\"https://www.learnportal.example/offer\",\"campaign_name\":\"summer sale\"}]}");
        defaults.put("show_in_app_sticky_notification", true);
        defaults.put("sticky_notification_title", "Live class at 6 pm");
        TestHost.setRemoteConfigDefaults(defaults);
        try {
            signInWithContent();
            DashboardActivity dashboard = openDashboard();
            // The banners are read from the remote config in the background and reach the cards on the main thread.
            TestHost.idleUntil("the banner card", () -> cardTypes(dashboard).contains(9));
            shadowOf(dashboard).clearNextStartedActivities();

            assertEquals("Live class at 6 pm", ((TextView) dashboard.findViewById(R.id.cardContainer).findViewById(R.id.tvTitle)).getText().toString());
            View chat = dashboard.findViewById(R.id.btnChat);
            assertEquals(View.VISIBLE, chat.getVisibility());
            chat.performClick();
            assertEquals(MessagingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the app's own defaults even when an assertion fails, since the defaults
            // outlive this test.
            TestHost.setRemoteConfigDefaults(ConfigManager.DEFAULT_CONFIG_MAP);
        }
    }
}
