/*
 * Checks the entitlements a signed-in user gets from the replacement server, end to end. Each test
 * registers a fresh user, records purchases on the server and drives PostAuthActivity so its sync
 * stores them locally; a new ProductManager then answers the paid checks from that local data. The
 * profile's subscription-details link shows only for a user with a purchase, and clicking it opens
 * the purchased products list. setUp must run first so the app talks to the same server object the
 * tests record purchases on.
 */
package com.quavodor.modules.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.product.controller.PurchasedProductsActivity;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import server.ReplacementServer;

/**
 * The entitlements the post-auth sync stores (paid info, order search) and the paid checks other
 * parts ask; the purchased products list the profile opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavodor.modules.offline.services")
public class EntitlementTest {

    /**
     * Replaced before every test by setUp; the helpers record purchases on it.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    /** Signs a new user in, records the purchases (the server's test hook) and runs the post-auth sync. */
    private long signInHaving(long... productIds) {
        long userId = TestHost.registerAndSignIn("Ravi Kumar", "secret123");
        for (long productId : productIds) {
            server.recordPurchase(userId, productId);
        }
        // PostAuthActivity starts its next screen only once the sync is done, so waiting for that
        // start is what makes the stored entitlements visible to ProductManager.
        Activity postAuth = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        TestHost.idleUntil("the post-auth sync", () -> shadowOf(postAuth).peekNextStartedActivity() != null);
        return userId;
    }

    private static NavigationProfileActivity openProfile() {
        NavigationProfileActivity profile = Robolectric.buildActivity(NavigationProfileActivity.class).setup().get();
        // Clears whatever the profile launched during setup, so a later getNextStartedActivity
        // sees only the activity the link click starts.
        shadowOf(profile).clearNextStartedActivities();
        return profile;
    }

    private Intent openPurchasedProductsFromTheProfile() {
        NavigationProfileActivity profile = openProfile();
        // The link has to be visible for a paid user; the unpaid test checks that it is GONE
        // instead.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvViewSubscriptionDetails).getVisibility());
        profile.findViewById(R.id.tvViewSubscriptionDetails).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PurchasedProductsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void thePostAuthSyncStoresTheLiveClassPurchaseAndTheChecksAnswerFromIt() {
        // Product 502 is expected to cover course 103 with live subjects 1 and 2, so 103 is paid
        // and 315 is not, and filtering {103, 111} by current grade leaves {103}.
        signInHaving(502);
        ProductManager products = new ProductManager();

        assertTrue(products.isPaidForCourse(103));
        assertFalse(products.isPaidForCourse(315));
        assertTrue(products.isPaidForAnyLiveClass());
        assertTrue(products.isOnlyLiveClassPaidUser());
        assertFalse(products.isPaidForOtherThanLiveClass());
        assertTrue(products.isPaidForDoubtsOnChat(1));
        assertTrue(products.isPaidForCourseLiveSubjectId(103, "2"));
        assertEquals(Collections.singleton(103), products.getPaidCourseIdsSet());
        assertEquals("1,2", products.getPurchasedLiveClassSubjectIds(103));
        assertEquals(Collections.singleton(103), products.getCurrentGradeLiveClassPaidCourseIds(new HashSet<>(Arrays.asList(103, 111))));
        assertEquals(502, products.getPurchasedProductsList().get(0).getProductId());
        assertEquals(1, QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
    }

    @Test
    public void aUserWhoBoughtNothingIsUnpaidEverywhere() {
        // With no ids the purchase loop never runs, so the sync stores nothing and every check
        // answers unpaid.
        signInHaving();
        ProductManager products = new ProductManager();

        assertFalse(products.isPaidForCourse(103));
        assertFalse(products.isPaidForAnyLiveClass());
        assertFalse(products.isPaidForDoubtsOnChat(1));
        assertFalse(products.isEligibleForPremiumService(103));
        assertTrue(products.getPaidCourseIdsSet().isEmpty());
        assertTrue(products.getPurchasedProductsList().isEmpty());
        assertEquals(0, QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
        assertEquals(View.GONE, openProfile().findViewById(R.id.tvViewSubscriptionDetails).getVisibility());
    }

    @Test
    public void premiumBatchDimensionAndMixedPurchasesAnswerTheirOwnChecks() {
        // Buying 501 together with 506 gives premium service for course 103 and live classes
        // alongside other products, so the user is no longer live-class-only.
        signInHaving(501, 506);
        ProductManager products = new ProductManager();

        assertTrue(products.isEligibleForPremiumService(103));
        assertTrue(products.isAlsoPaidForLiveAsWellAsOthers());
        assertFalse(products.isOnlyLiveClassPaidUser());
        assertEquals(2, products.getPurchasedProductsList().size());
    }

    @Test
    public void theProfileListsThePurchasedProducts() {
        signInHaving(501);
        // The list is built from the intent the profile click produced, so it receives the same
        // extras the app would pass.
        PurchasedProductsActivity list = Robolectric.buildActivity(PurchasedProductsActivity.class,
                openPurchasedProductsFromTheProfile()).setup().get();

        RecyclerView products = list.findViewById(R.id.rv_products);
        assertEquals(1, products.getAdapter().getItemCount());
    }
}
