/*
 * Opens the store through the dashboard's bottom navigation, reads the view types of its card
 * list, and hands result codes from the order screen back to see how the store reacts. The open
 * helper clears earlier started activities so the next recorded intent is the store's, then builds
 * StoreActivity from it. pay taps the cart's pay button and returns the for-result start of the
 * order screen. Both tests sign in with content before opening the store.
 */
package com.quavodor.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quavodor.R;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * The store page the bottom navigation's store item opens: banners, header and the micro-products
 * the server lists; the payment result comes back from the order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    private StoreActivity openStoreFromTheBottomNavigation() {
        DashboardActivity dashboard = DashboardTest.openDashboard();
        // The dashboard can record starts during its own setup; clearing them makes
        // getNextStartedActivity return the store intent.
        shadowOf(dashboard).clearNextStartedActivities();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNavTabs)).setSelectedItemId(R.id.menu_store);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        return Robolectric.buildActivity(StoreActivity.class, store).setup().get();
    }

    /** The pay button of the cart bar: the order screen opens for its result. */
    private static ShadowActivity.IntentForResult pay(StoreActivity store) {
        store.findViewById(R.id.payNow).performClick();
        return shadowOf(store).getNextStartedActivityForResult();
    }

    /**
     * Gives the adapter's view type at each position, in order, so tests can check which card
     * comes first.
     */
    private static List<Integer> cardTypes(StoreActivity store) {
        RecyclerView list = store.findViewById(R.id.recyclerView);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    @Test
    public void theStoreShowsBannersAndProductsAndAFailedPaymentKeepsItOpen() {
        DashboardTest.signInWithContent();
        StoreActivity store = openStoreFromTheBottomNavigation();

        // The wait is named for the product sync and ends once no card of view type 4 remains;
        // then the first two cards must be types 1 and 2.
        TestHost.idleUntil("the product sync", () -> !cardTypes(store).contains(4));
        List<Integer> types = cardTypes(store);
        assertEquals(1, (int) types.get(0));
        assertEquals(2, (int) types.get(1));

        ShadowActivity.IntentForResult order = pay(store);
        assertEquals(CreateOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        // The order screen is started with payment option 4.
        assertEquals(4, order.intent.getIntExtra("paymentOption", 0));
        // With result code 4 a dialog shows, and after 3 s of main-looper time the store is still
        // open.
        shadowOf(store).receiveResult(order.intent, 4, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(store.isFinishing());
    }

    @Test
    public void aPaidOrderRefreshesTheEntitlementsAndClosesTheStore() {
        long userId = DashboardTest.signInWithContent();
        StoreActivity store = openStoreFromTheBottomNavigation();
        // Nothing is purchased locally at first; the server then records product 501 for this
        // user, and after payment it is expected first in the local list.
        assertTrue(new ProductManager().getPurchasedProductsList().isEmpty());
        server.recordPurchase(userId, 501);

        ShadowActivity.IntentForResult order = pay(store);
        shadowOf(store).receiveResult(order.intent, 3, new Intent());

        // After result code 3 the store must finish; each poll moves the main looper 500 ms ahead
        // so delayed steps can run.
        TestHost.idleUntil("the store to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return store.isFinishing();
        });
        assertEquals(501, new ProductManager().getPurchasedProductsList().get(0).getProductId());
    }
}
