/*
 * Drives the purchase flow against the replacement server: a product detail screen opened from
 * push extras, the payment option sheet, CreateOrderActivity started for result, and the order
 * record the server keeps. The helpers chain: openProductFromAPush waits for the product to load,
 * buyWith presses the button and picks an option, runOrder runs the order screen until it
 * finishes, and lastOrder reads the newest stored order. A payment ends paid only when the server
 * already holds a purchase for the user and product before the order runs. A deliverable product
 * makes the order screen collect a shipping address through ShipmentAddressActivity first.
 */
package com.quavodor.modules.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.modules.purchase.controller.ShipmentAddressActivity;
import com.quavodor.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.ProductCart;
import com.quavodor.modules.purchase.model.data.StateData;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.testsupport.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/**
 * Product detail from a push, the payment option sheet, the order and PayU payment
 * (CreateOrderActivity) with the shipping address for deliverable products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavodor.modules.offline.services")
public class PurchaseTest {

    /**
     * Replaced before every test by setUp; purchases, orders and addresses are read from and
     * recorded on it.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    /** The intent the push callback builds for screen PRODUCT_DESCRIPTION. */
    private static ProductDetailActivity openProductFromAPush(int productId) {
        Intent push = new Intent().putExtra("productId", productId).putExtra("htmlString", "<p>Offer</p>");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, push).setup().get();
        // The subscribe button becomes visible only after the product has loaded, so its label can
        // be read once this wait returns.
        TestHost.idleUntil("the product detail", () -> detail.findViewById(R.id.btnSubscribe).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Buy Now, then a payment choice in the sheet: the order screen opens for request 7707. */
    private static ShadowActivity.IntentForResult buyWith(ProductDetailActivity detail, int optionViewId) {
        detail.findViewById(R.id.btnSubscribe).performClick();
        // Idling lets the bottom sheet fragment be committed before it is looked up by its tag.
        TestHost.idleFor(100);
        ShowPaymentOptionBottomSheet sheet = (ShowPaymentOptionBottomSheet) detail.getSupportFragmentManager()
                .findFragmentByTag("ShowPaymentOptionBottomSheet");
        assertNotNull(sheet);
        sheet.getDialog().findViewById(optionViewId).performClick();
        ShadowActivity.IntentForResult order = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals(7707, order.requestCode);
        // Clearing here means a later assertNull on the next started activity only sees launches
        // made after the order came back.
        shadowOf(detail).clearNextStartedActivities();
        return order;
    }

    /** Runs the order screen to its end; returns its result code. */
    private static int runOrder(Intent intent) {
        Activity order = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // The result code is final only once the order screen finishes itself, after order
        // creation and payment.
        TestHost.idleUntil("the order and payment", order::isFinishing, 20000);
        return shadowOf(order).getResultCode();
    }

    private JSONObject lastOrder() {
        List<JSONObject> orders = server.store().records("orders");
        // The newest order is the last record; get throws if no order was stored.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void aPushOpensTheProductAndTheUnpaidPayUCheckoutEndsFailed() throws Exception {
        long userId = DashboardTest.signInWithContent();
        ProductDetailActivity detail = openProductFromAPush(507);
        assertEquals("Buy Now", ((Button) detail.findViewById(R.id.btnSubscribe)).getText().toString());

        ShadowActivity.IntentForResult order = buyWith(detail, R.id.tvNetBanking);
        assertEquals(Arrays.asList(507), order.intent.getIntegerArrayListExtra("productIds"));
        // The net banking option is passed as 4, while the Paytm option in the next test is passed
        // as 1.
        assertEquals(4, order.intent.getIntExtra("paymentOption", 0));

        assertEquals(CreateOrderActivity.RESULT_PAYMENT_FAILED, runOrder(order.intent));
        assertEquals(userId, lastOrder().getLong("userId"));
        // 499 is the price of product 507; with 507 and 508 together totalling 798, product 508
        // costs 299.
        assertEquals(499, lastOrder().getLong("amount"));
        assertEquals("unpaid", lastOrder().getString("state"));

        // A failed result fed back to the detail screen stores no purchase and starts nothing,
        // even after three seconds of main-looper time.
        shadowOf(detail).receiveResult(order.intent, CreateOrderActivity.RESULT_PAYMENT_FAILED, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(new ProductManager().getPurchasedProductsList().isEmpty());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aRecordedPurchaseIsVerifiedPaidAndRefreshesTheEntitlements() throws Exception {
        long userId = DashboardTest.signInWithContent();
        ProductDetailActivity detail = openProductFromAPush(508);
        assertEquals("Subscribe", ((Button) detail.findViewById(R.id.btnSubscribe)).getText().toString());
        ShadowActivity.IntentForResult order = buyWith(detail, R.id.tvPaytm);
        assertEquals(1, order.intent.getIntExtra("paymentOption", 0));
        // Recording the purchase before the order runs is what lets the server report it paid.
        server.recordPurchase(userId, 508);

        assertEquals(CreateOrderActivity.RESULT_PAID, runOrder(order.intent));
        // Payment option 1 reaches the server as payment mode "27".
        assertEquals("27", lastOrder().getString("paymentModeId"));

        shadowOf(detail).receiveResult(order.intent, CreateOrderActivity.RESULT_PAID, new Intent());
        TestHost.idleUntil("the restart after the payment", () -> {
            // Each poll advances the main looper by 500 ms, so work the detail screen posts with a
            // delay can run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent splash = shadowOf(detail).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // After the paid result the local entitlements hold 508 and the cached product is marked
        // purchased.
        assertEquals(508, new ProductManager().getPurchasedProductsList().get(0).getProductId());
        assertEquals(1, new PurchaseManager().getProductByProductId(508).getIsPurchased());
    }

    @Test
    public void aDeliverableProductAsksForAValidAddressBeforeTheOrder() throws Exception {
        DashboardTest.signInWithContent();
        ProductDetailActivity detail = openProductFromAPush(507);
        MicroProduct product = new PurchaseManager().getProductByProductId(507);
        // Saving product type 2 for 507 makes the order screen start the address form during its
        // own setup instead of ordering at once.
        product.setProductType(2);
        new PurchaseManager().updateProduct(product);
        ShadowActivity.IntentForResult order = buyWith(detail, R.id.tvCreditCard);

        ActivityController<CreateOrderActivity> orderScreen = Robolectric.buildActivity(CreateOrderActivity.class, order.intent).setup();
        // The address form was started for result while the order screen was being set up.
        ShadowActivity.IntentForResult address = shadowOf(orderScreen.get()).getNextStartedActivityForResult();
        assertEquals(ShipmentAddressActivity.class.getName(), address.intent.getComponent().getClassName());

        // A spinner pick reaches the form's listener once, on the layout pass, as on a device. Robolectric's own
        // shortcut hands it over at once as well: the state pick then fetched the cities twice, and the later list
        // put the city spinner back on "Select City" after the city was picked.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShipmentAddressActivity form = Robolectric.buildActivity(ShipmentAddressActivity.class, address.intent).setup().get();
        Spinner states = form.findViewById(R.id.spinnerState);
        // The form loads the states itself; four entries are expected before one is picked.
        TestHost.idleUntil("the states", () -> states.getAdapter() != null && states.getAdapter().getCount() == 4);
        Spinner cities = form.findViewById(R.id.spinnerCity);
        // Picks by state name rather than by position, so the order the server returns the states
        // in does not matter.
        for (int i = 0; i < states.getAdapter().getCount(); i++) {
            if ("Delhi".equals(((StateData) states.getAdapter().getItem(i)).getStateName())) {
                states.setSelection(i);
            }
        }
        // Two entries are expected for Delhi; position 1 holds the city itself.
        TestHost.idleUntil("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        cities.setSelection(1);
        // Waits until the shown selection reads the city name, which proves the pick survived the
        // next layout pass.
        TestHost.idleUntil("the city pick", () -> cities.getSelectedView() != null
                && "New Delhi".equals(((TextView) cities.getSelectedView().findViewById(R.id.tvTitle)).getText().toString()));
        ((EditText) form.findViewById(R.id.etAddress)).setText("12 Janpath");
        EditText pin = form.findViewById(R.id.etPinCode);
        TextInputLayout pinLayout = form.findViewById(R.id.tilPinCode);

        // "1100" has four digits, so the length check fails at once with no server call.
        pin.setText("1100");
        // saveAddress is the form's click handler; the view argument is not needed here, so null
        // is passed.
        form.saveAddress(null);
        assertEquals("Pin code must be 6 digits long", pinLayout.getError().toString());

        // Six digits pass the length check, so this pin reaches the server's area check, whose
        // error arrives later.
        pin.setText("999999");
        form.saveAddress(null);
        TestHost.idleUntil("the pin code check", () -> pinLayout.getError() != null);
        assertEquals("Invalid area pin code", pinLayout.getError().toString());

        pin.setText("110001");
        form.saveAddress(null);
        TestHost.idleUntil("the saved address", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String addressId = shadowOf(form).getResultIntent().getStringExtra("addressId");
        JSONObject saved = server.store().records("addresses").get(server.store().records("addresses").size() - 1);
        // The address id handed back to the order screen is the id of the stored record, whose
        // city 706 is the one picked.
        assertEquals(addressId, String.valueOf(saved.optLong("id")));
        assertEquals(706, saved.optLong("cityId"));

        // Returning the address lets the order screen go on; with no recorded purchase it ends
        // failed, and the order carries that address id.
        shadowOf(orderScreen.get()).receiveResult(address.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        TestHost.idleUntil("the order and payment", orderScreen.get()::isFinishing, 20000);
        assertEquals(CreateOrderActivity.RESULT_PAYMENT_FAILED, shadowOf(orderScreen.get()).getResultCode());
        assertEquals(addressId, lastOrder().optString("addressId"));
    }

    @Test
    public void theCartTotalsItsProductsAndNamesASingleOne() throws Exception {
        DashboardTest.signInWithContent();
        // Opening both products stores them locally, which ProductCart needs to price them: 499 +
        // 299 = 798.
        openProductFromAPush(507);
        openProductFromAPush(508);

        ProductCart cart = new ProductCart(new ArrayList<>(Arrays.asList(507, 508)));
        assertEquals(798, cart.getTotalPrice());
        assertEquals("507,508", cart.getMultipleProductIdsCommaSeparated());
        // Several products get a combined name, while a single product keeps its own name.
        assertTrue(cart.getProductName().endsWith("Digital Multiple Products"));
        assertEquals("PG+ Class 10 Mathematics", new ProductCart(new ArrayList<>(Arrays.asList(507))).getProductName());
    }
}
