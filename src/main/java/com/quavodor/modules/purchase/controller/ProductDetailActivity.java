/*
 * Shows one purchasable product with its banner, description, prices and a buy, unsubscribe or
 * already-paid button. onCreate looks the product up by the "productId" extra. If it is found,
 * setData renders it at once; if not, the server is asked, and onAPIResponse renders the first
 * returned item. A purchase goes through the payment option sheet, redirectToPayment,
 * CreateOrderActivity under request code 7707 and back through onActivityResult, and a success
 * reloads purchased products before restarting at SplashActivity. Unsubscribing is confirmed in a
 * dialog, cancelled on the server and reported with the end date kept in endDate.
 */
package com.quavodor.modules.purchase.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ProductDetailActivity extends BaseActivity implements ShowPaymentOptionBottomSheet.PaymentOptionCallback,
        BaseActivity.onProgressDialogDismissListener, OnAPIResponseListener {

    private ImageView iv_top;
    private WebView tvDescription;
    private TextView tvStrikePrice;
    private TextView tvPrice;
    private TextView tvShortDescription;
    private Button btnSubscribe;
    private Button btnAlreadyPaid;

    private String imageUrl;
    /**
     * The "" default is overwritten in onCreate by the intent extra, which may be null; setData
     * tests it with TextUtils.isEmpty, which accepts both.
     */
    private String htmlString = "";
    MicroProduct product;
    private String desc_url;
    /**
     * Set when Unsubscribe is clicked and read later by the cancel-success message, which passes
     * it to new Date(long) as milliseconds since the epoch.
     */
    long endDate;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "productId" extra becomes 0; a null result sends onCreate to the server
        // request below instead of setData.
        product = new PurchaseManager().getProductByProductId(getIntent().getIntExtra("productId", 0));
        imageUrl = getIntent().getStringExtra("imageUrl");
        htmlString = getIntent().getStringExtra("htmlString");
        desc_url = getIntent().getStringExtra("desc_url");
        // The layout must be set before initUi and setupToolbar, since both look up views with
        // findViewById.
        setContentView(R.layout.product_detail_activity );
        initUi();
        // setupToolbar must run before setData, because setData writes the product name into the
        // toolbar field assigned there.
        setupToolbar();
        if (product != null) {
            setData();
        } else {
            // The reply arrives in onAPIResponse under "GET_PRODUCT_DETAIL"; until then the views
            // keep their layout defaults.
            new PurchaseManager(new PurchaseParser(), this).getProductDetail("GET_PRODUCT_DETAIL", getIntent().getIntExtra("productId", 0));
        }
    }

    public void initUi() {
        btnSubscribe = findViewById(R.id.btnSubscribe);
        btnAlreadyPaid = findViewById(R.id.btnAlreadyPaid);
        tvDescription = findViewById(R.id.tvDescription);
        // With LOAD_NO_CACHE, each load of the description goes past the WebView cache.
        tvDescription.getSettings().setJavaScriptEnabled(true);
        tvDescription.getSettings().setDefaultTextEncodingName("utf-8");
        tvDescription.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        tvDescription.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        iv_top = findViewById(R.id.iv_top);
        tvStrikePrice = findViewById(R.id.tvStrikePrice);
        tvPrice = findViewById(R.id.tvPrice);
        tvShortDescription = findViewById(R.id.tvShortDescription);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, the activity first navigates according to the saved profile,
        // or finishes if there is none. super.onBackPressed still runs afterwards in both cases,
        // and the toolbar arrow takes this same path.
        if (getIntent().getBooleanExtra("isNotification", false)) {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                AppNavigationManager appNavigationManager = new AppNavigationManager();
                appNavigationManager.navigate(this, newProfileData);
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    private void setData() {

        // Types 1 and 2 get the same default banner and other types keep the layout image; a
        // non-empty imageUrl replaces either through Picasso below.
        if (product.getProductType() == 1) {
            iv_top.setImageResource(R.drawable.default_course_banner);
        } else if (product.getProductType() == 2) {
            iv_top.setImageResource(R.drawable.default_course_banner);
        }
        // The description source is chosen in order: desc_url, then the htmlString extra, then the
        // product's own description; if all are empty the WebView is left blank.
        if (!TextUtils.isEmpty(desc_url)) {
            tvDescription.loadUrl(desc_url);
        } else if (!TextUtils.isEmpty(htmlString)) {
            tvDescription.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(product.getProductDesc())){
            tvDescription.loadDataWithBaseURL(null, product.getProductDesc(), "text/html", "UTF-8", null);
        }
        // Html.fromHtml turns tags in the short description into styled text rather than showing
        // them literally.
        if (product.getProductShortDesc()!=null)
            tvShortDescription.setText(Html.fromHtml(product.getProductShortDesc()));
        if (!TextUtils.isEmpty(imageUrl))
            Picasso.get().load(imageUrl).into(iv_top);

        // Subscription type "1" is compared as a string and appends "/month" to the rupee price.
        // Any other type shows only the rupee sign and the price.
        String price = (product.getSubscriptionType().equals("1")) ? "₹" + product.getPrice() + "/month" : "₹" + product.getPrice();
        tvPrice.setText(price);
        toolbar.setTitle(product.getProductName());

        // A zero strike-through price leaves the view at its layout visibility. The OR keeps the
        // existing paint flags and adds only the strike line.
        if (product.getStrikeThroughPrice() != 0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            String strikePrice = (product.getSubscriptionType().equals("1")) ? "₹" + product.getStrikeThroughPrice() + "/month" : "₹" + product.getStrikeThroughPrice();
            tvStrikePrice.setText(strikePrice);
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Buying is offered when the product is not marked purchased (isPurchased other than 1),
        // and always for product type 2, even after purchase.
        if ((product.getIsPurchased() != 1 || (product.getProductType() == 2))) {
            btnAlreadyPaid.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setText("Buy Now");
            if (product.getSubscriptionType().equals("1"))
                btnSubscribe.setText("Subscribe");
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payment option sheet reports the chosen option to
                    // onPaymentOptionSelection, which opens CreateOrderActivity.
                    ShowPaymentOptionBottomSheet paymentOptionBottomSheet = ShowPaymentOptionBottomSheet.newInstance(product);
                    paymentOptionBottomSheet.setPaymentOptionCallback(ProductDetailActivity.this);
                    paymentOptionBottomSheet.show(getSupportFragmentManager(), "ShowPaymentOptionBottomSheet");

                    // The ADD_TO_CART event is logged as soon as the sheet opens, before any
                    // payment. The "" + concatenations turn null values into the text "null"
                    // instead of failing.
                    Bundle bundle = new Bundle();
                    bundle.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + product.getProductName());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + AppUtils.getProductType(product.getProductType()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + product.getProductId());
                    sendFireBaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
                }
            });
        } else {
            // A purchased monthly subscription gets a red Unsubscribe button; a purchased one-time
            // product shows only the Already Paid button.
            if (product.getSubscriptionType().equals("1")) {
                btnAlreadyPaid.setVisibility(View.GONE);
                btnSubscribe.setVisibility(View.VISIBLE);
                btnSubscribe.setText("Unsubscribe");
                btnSubscribe.setBackgroundResource(R.drawable.rounded_corner_red_button);
                btnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The end date is captured at click time so that the success message in
                        // onAPIResponse can format it.
                        endDate = product.getEndDateTimeStamp();
                        askForSure(product.getProductId());
                    }
                });
            } else {
                btnAlreadyPaid.setVisibility(View.VISIBLE);
                btnSubscribe.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The product id is sent as a string. The progress dialog shown here is hidden by whichever
     * response callback fires.
     */
    private void unsubscribe(int productId) {
        showProgressDialog();
        new PurchaseManager(new PurchaseParser(), this).cancelRazorpaySubscription("CANCEL_RAZORPAY_SUBSCRIPTION", productId + "");
    }

    /**
     * Only "Yes" calls unsubscribe; "No" just closes the dialog.
     */
    private void askForSure(final int productId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Heads Up!");
        builder.setMessage("Are you sure you want to unsubscribe?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                unsubscribe(productId);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void setupToolbar() {
        // Assigning the field here is what lets setData set the title later.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Used only when the activity was not opened with "isRedirected". On success, the
     * purchased-product list is requested for the current user and a payment dialog shows for 2 s.
     * The reply to that request then triggers a restart. Result codes other than 3 and 4 do
     * nothing.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        // result code 3 is a successful payment, 4 a failed one
        switch (resultCode) {
            case 3:
                new PurchaseManager(new PurchaseParser(), this).getPurchaseProduct(
                        "get_purchase_product_list",
                        QuavodorApplication.getInstance().getNewProfileData().getUserId() + "");
                showPaymentDialog(1);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                    }
                }, 2000);
                break;
            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                    }
                }, 2000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog is hidden for every returned result, whatever its request code.
        hideProgressDialog();
        switch (requestCode) {
            case 7707:
                // A redirected caller receives the same result code and data back, and this screen
                // then closes. On success, the purchased list is still requested first.
                if(getIntent().getBooleanExtra("isRedirected", false)){
                    if(resultCode == 3){
                        new PurchaseManager(new PurchaseParser(), this).getPurchaseProduct(
                                "get_purchase_product_list",
                                QuavodorApplication.getInstance().getNewProfileData().getUserId() + "");
                    }
                    // Other result codes, such as a cancelled order, leave this screen open.
                    if (resultCode == 3 || resultCode == 4) {
                        setResult(resultCode, data);
                        finish();
                    }
                }else{
                    handlePaymentResponse(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPaymentOptionSelection(int paymentOption) {
        redirectToPayment(paymentOption);
    }

    private void redirectToPayment(int paymentMethod) {
        // Without a connection, only a toast is shown and no order screen opens.
        if (AppUtils.isInternetConnected(this)) {
            Bundle bundle = new Bundle();
            ArrayList<Integer> productIds = new ArrayList<>();
            productIds.add(product.getProductId());
            // CreateOrderActivity receives a one-item id list plus the chosen payment option.
            bundle.putIntegerArrayList("productIds", productIds);
            bundle.putInt("paymentOption", paymentMethod);
            // The request code 7707 must match the case in onActivityResult.
            openActivityForResult(CreateOrderActivity.class, bundle, 7707);
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void progressDialogDismissed() {

    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Failed or null responses only hide the dialog; nothing else is shown.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "get_purchase_product_list":
                    // After 2 s, the code clears the chapter table and resets the profile-fetched
                    // flag before saving the profile. It then restarts at SplashActivity in a
                    // cleared task, so the app starts again from the splash screen.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ContentManager().getHelper().clearChapterTable();
                            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                            newProfileData.setProfileDetailFetched(false);
                            new AuthManager().updateUserProfile(newProfileData);
                            openActivityClearTask(SplashActivity.class,null);
                        }
                    }, 2000);
                    break;
                case "GET_PRODUCT_DETAIL":
                    // Only the first item is used; an empty or null list leaves the screen as it
                    // was.
                    List<MicroProduct> microProductList = (List<MicroProduct>) appData.getData();
                    if (microProductList != null && microProductList.size() > 0) {
                        product = microProductList.get(0);
                        setData();
                    }
                    break;
                case "CANCEL_RAZORPAY_SUBSCRIPTION":
                // Both cancel tags share one message, shown only when the reply carries a
                // non-empty string.
                case "UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT":
                    if (appData.getData() != null && !TextUtils.isEmpty(((String) appData.getData()))) {
                        // The end date is formatted as day, short month name and year, using the
                        // device's default locale and time zone.
                        String msg = "You have been successfully unsubscribed and your payment will not get deducted from next month.\n"
                                + "However, since your subscription will remain active till "+ new SimpleDateFormat("dd MMM, yyyy").format(new Date(endDate)) +", you will continue to see the 'unsubscribe' button during this period.";
                        showPopupMessage(msg, "Info", "Ok");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Server errors hide the dialog and show the server's message as a toast.
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        // Parsing failures show the exception's message as a toast.
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }

}
