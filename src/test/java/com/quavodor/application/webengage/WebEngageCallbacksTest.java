/*
 * WebEngage pushes and clicks are driven through the callbacks the Application registers with the
 * SDK, checking what is shown and what each click opens. Receiving covers hidden pushes, which are
 * not shown, and sync pushes, which are shown, mark the remote-config cache stale and reset the
 * stored profile's fetched flag. Clicks are routed by the screen key to the product page, the
 * fun-fact page or a custom tab; a push without one opens the launcher activity, and in-app
 * message clicks start nothing from the app. Started activities are read one at a time from the
 * application shadow, so each getNextStartedActivity call consumes the intent from the click
 * before it.
 */
package com.quavodor.application.webengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.testsupport.TestHost;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** WebEngage pushes through the callbacks the Application registers: hidden, sync and click routing. */
@RunWith(RobolectricTestRunner.class)
public class WebEngageCallbacksTest {

    private Application app;

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Linear scan of the SDK's shown list by exact title; titles are made unique so entries from
     * earlier tests cannot match.
     */
    private static boolean shown(String title) {
        for (PushNotificationData notification : WebEngage.get().getShownPushNotifications()) {
            if (title.equals(notification.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hiddenAndSyncPushesAreNotShownAndSyncInvalidatesTheProfile() {
        String hidden = "Hidden " + TestHost.unique(9);
        WebEngage.get().receive(push("title", hidden, "isHidden", "1"));
        assertFalse(shown(hidden));

        // Marks the cache fresh first, so the stale state checked below can only come from the
        // sync push.
        SharedPrefUtils.changeRemoteConfigCacheState(false);
        String signedOutSync = "Sync " + TestHost.unique(9);
        WebEngage.get().receive(push("title", signedOutSync, "syncData", "1"));
        assertTrue(shown(signedOutSync));
        assertTrue(SharedPrefUtils.isRemoteConfigCacheStale());

        TestHost.registerAndSignIn("Meera Nair", "secret123");
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The profile is saved with the fetched flag set, so a false flag after the sync push
        // shows the push reset the saved value.
        profile.setProfileDetailFetched(true);
        new AuthManager().updateUserProfile(profile);
        WebEngage.get().receive(push("title", "Sync again", "syncData", "1"));
        // Clearing the in-memory profile makes the getter return one that shows the stored flag,
        // now false.
        QuavodorApplication.getInstance().setNewProfileData(null);
        assertFalse(QuavodorApplication.getInstance().getNewProfileData().isProfileDetailFetched());
    }

    @Test
    public void clicksOpenTheProductTheFunFactOrACustomTabAndInAppMessagesAreLeftToTheSdk() {
        WebEngage.get().onPushNotificationClicked(new PushNotificationData(push(
                "title", "Offer", "screen", "product_description", "productId", "501", "desc_url", "https://x.example/d")));
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The productId string "501" arrives as the int extra 501.
        assertEquals(501, product.getIntExtra("productId", 0));
        assertTrue(product.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false));

        WebEngage.get().onPushNotificationClicked(new PushNotificationData(push(
                "title", "Did you know", "screen", "funFact", "htmlString", "<p>Zero was invented in India.</p>")));
        Intent funFact = shadowOf(app).getNextStartedActivity();
        assertEquals(FunFactActivity.class.getName(), funFact.getComponent().getClassName());
        // The htmlString value is passed through unchanged as the funFact extra.
        assertEquals("<p>Zero was invented in India.</p>", funFact.getStringExtra("funFact"));

        WebEngage.get().onPushNotificationClicked(new PushNotificationData(push(
                "title", "Read", "screen", "custom_tab", "hasCustomTabUrl", "1", "customTabUrl", "https://www.learnportal.example/news")));
        // With hasCustomTabUrl "1", the click opens an activity whose data is customTabUrl.
        assertEquals("https://www.learnportal.example/news", shadowOf(app).getNextStartedActivity().getDataString());

        int inApp = WebEngage.get().getShownInAppNotifications().size();
        WebEngage.get().receiveInApp(push("experimentId", "exp-1", "title", "Try a test"));
        assertEquals(inApp + 1, WebEngage.get().getShownInAppNotifications().size());
        WebEngage.get().onInAppNotificationClicked(WebEngage.get().getShownInAppNotifications().get(inApp), "open");
        // The SDK counts the in-app message as shown, but clicking it leaves the app's
        // started-activity queue empty.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        WebEngage.get().onPushNotificationClicked(new PushNotificationData(push("title", "Plain")));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        // A push with no screen key opens the launcher activity of the package.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launcher.getComponent());
    }
}
