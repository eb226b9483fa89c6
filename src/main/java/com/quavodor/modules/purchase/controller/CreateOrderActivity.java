package com.quavodor.modules.purchase.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuHashes;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.OrderResponse;
import com.quavodor.modules.purchase.model.data.ProductCart;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.modules.purchase.pay_u.MerchantServerPayUHash;
import com.quavodor.modules.purchase.pay_u.PayUHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places the order for the products of the "productIds" extra and takes the payment.
 * <p>
 * Steps: the cart is built from the cached products; a cart holding a deliverable product (type
 * 2) first asks for a shipping address (ShipmentAddressActivity); the order is created on the
 * purchase server; for PayU (paymentOption 4) the server's hashes are fetched and the checkout is
 * run; finally the payment is verified with the server, whose answer alone decides the result:
 * RESULT_PAID (3) when it reports the payment made, RESULT_PAYMENT_FAILED (4) otherwise, and for
 * every error on the way. Other catalogue extras (boardId, gradeId, subjectId, textbookID,
 * chapter1d) are passed on with the order.
 */
public class CreateOrderActivity extends BaseActivity implements OnAPIResponseListener {

    public static final int RESULT_PAID = 3;
    public static final int RESULT_PAYMENT_FAILED = 4;

    private static final int PAYMENT_OPTION_PAY_U = 4;
    private static final int REQUEST_SHIPMENT_ADDRESS = 7708;

    private static final String TAG_CREATE_ORDER = "CREATE_PURCHASE_ORDER";
    private static final String TAG_PAY_U_HASH = "GET_PAU_U_HASH";
    private static final String TAG_VERIFY_PAY_U = "VERIFY_PAY_U_PAYMENT";
    private static final String TAG_VERIFY_PAYMENT = "VERIFY_PAYMENT_TAG";

    private ProductCart productCart;
    private int paymentOption;
    private String orderPaymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Integer> productIds = getIntent().getIntegerArrayListExtra("productIds");
        paymentOption = getIntent().getIntExtra("paymentOption", PAYMENT_OPTION_PAY_U);

        if (productIds == null || productIds.isEmpty()) {
            showLongToast("No product selected");
            finishWithResult(RESULT_PAYMENT_FAILED);
            return;
        }
        productCart = new ProductCart(productIds);
        if (productCart.getProductList() == null || productCart.getProductList().isEmpty()) {
            showLongToast("Product details not available. Please try again.");
            finishWithResult(RESULT_PAYMENT_FAILED);
            return;
        }

        if (isDeliverable()) {
            openActivityForResult(ShipmentAddressActivity.class, null, REQUEST_SHIPMENT_ADDRESS);
        } else {
            createOrder("");
        }
    }

    /**
     * Deliverable products (type 2) are shipped, so the order needs an address.
     */
    private boolean isDeliverable() {
        for (MicroProduct microProduct : productCart.getProductList()) {
            if (microProduct.getProductType() == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHIPMENT_ADDRESS) {
            String addressId = data != null ? data.getStringExtra("addressId") : null;
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(addressId)) {
                createOrder(addressId);
            } else {
                finishWithResult(RESULT_PAYMENT_FAILED);
            }
        }
    }

    private void createOrder(String addressId) {
        showProgressDialog();
        new PurchaseManager(new PurchaseParser(), this).createPurchaseOrder(TAG_CREATE_ORDER, addressId,
                productCart, getIntent().getExtras(), paymentOption);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            if (appData != null && !TextUtils.isEmpty(appData.getErrorMessage())) {
                showLongToast(appData.getErrorMessage());
            }
            finishWithResult(RESULT_PAYMENT_FAILED);
            return;
        }
        switch (requestTag) {
            case TAG_CREATE_ORDER:
                onOrderCreated((OrderResponse) appData);
                break;
            case TAG_PAY_U_HASH:
                onPayUHash((MerchantServerPayUHash) appData);
                break;
            case TAG_VERIFY_PAY_U:
            case TAG_VERIFY_PAYMENT:
                boolean isPaid = appData.getData() instanceof Boolean && (Boolean) appData.getData();
                finishWithResult(isPaid ? RESULT_PAID : RESULT_PAYMENT_FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * The order payment id becomes the cart's order id and the PayU transaction reference. Other
     * payment options have no checkout served here, so their payment goes straight to the server
     * check.
     */
    private void onOrderCreated(OrderResponse orderResponse) {
        orderPaymentId = orderResponse.getOrderPaymentId();
        if (TextUtils.isEmpty(orderPaymentId)) {
            finishWithResult(RESULT_PAYMENT_FAILED);
            return;
        }
        productCart.setOrderId(orderPaymentId);
        showProgressDialog();
        if (paymentOption == PAYMENT_OPTION_PAY_U) {
            new PurchaseManager(new PurchaseParser(), this).getPayURequestHash(TAG_PAY_U_HASH, orderPaymentId,
                    productCart.getTotalPrice());
        } else {
            new PurchaseManager(new PurchaseParser(), this).verifyPayment(TAG_VERIFY_PAYMENT, orderPaymentId, "");
        }
    }

    private void onPayUHash(MerchantServerPayUHash merchantServerPayUHash) {
        if (TextUtils.isEmpty(merchantServerPayUHash.getPaymentHash())) {
            finishWithResult(RESULT_PAYMENT_FAILED);
            return;
        }
        PayuHashes payuHashes = new PayuHashes();
        PayUHelper.initialisePacUHashes(payuHashes, merchantServerPayUHash);

        PaymentParams paymentParams = new PaymentParams();
        paymentParams.setTxnId(merchantServerPayUHash.getOrderId());
        paymentParams.setAmount(String.valueOf(productCart.getTotalPrice()));
        paymentParams.setProductInfo(merchantServerPayUHash.getProductInfo());
        paymentParams.setSurl(merchantServerPayUHash.getSUrl());
        paymentParams.setFurl(merchantServerPayUHash.getFUrl());
        paymentParams.setHash(payuHashes.getPaymentHash());
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            paymentParams.setFirstName(newProfileData.getFirstName());
            paymentParams.setEmail(PayUHelper.sanitiseEmailForPayU("" + newProfileData.getEmail()));
            paymentParams.setPhone(newProfileData.getMobile10());
        }

        String payUResponse = runPayUCheckout(paymentParams);

        showPaymentDialog(SHOW_DIALOG_PROCESSING);
        new PurchaseManager(new PurchaseParser(), this).verifyPayUPayment(TAG_VERIFY_PAY_U, payUResponse);
    }

    /**
     * Stand-in for the PayU checkout screen, which is not part of the served PayU packages: no
     * payment instrument is offered and no money is taken, so the gateway answer for the
     * transaction is always "failure" (not paid). Whether the order counts as paid is left to the
     * server's verification of this answer.
     */
    private String runPayUCheckout(PaymentParams paymentParams) {
        JSONObject response = new JSONObject();
        try {
            response.put("txnid", paymentParams.getTxnId());
            response.put("amount", paymentParams.getAmount());
            response.put("productinfo", paymentParams.getProductInfo());
            response.put("firstname", paymentParams.getFirstName());
            response.put("email", paymentParams.getEmail());
            response.put("status", "failure");
            response.put("unmappedstatus", "userCancelled");
            response.put("field9", "No payment made at the checkout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    private void finishWithResult(int resultCode) {
        hideProgressDialog();
        hidePaymentDialog();
        Intent data = new Intent();
        if (orderPaymentId != null) {
            data.putExtra("orderId", orderPaymentId);
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMessage);
        finishWithResult(RESULT_PAYMENT_FAILED);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
        finishWithResult(RESULT_PAYMENT_FAILED);
    }
}
