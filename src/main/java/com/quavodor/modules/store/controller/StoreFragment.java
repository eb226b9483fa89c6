/*
 * Builds and runs the store screen. It fills a list with a banner card and a header, then adds
 * either stored products or a loading placeholder, and hands the list to StoreAdapter. After a
 * product sync, the placeholder is swapped for the real products. Selection callbacks keep a set
 * of chosen product ids and a running price total, and they show or hide a bottom card that holds
 * the pay button. Paying starts CreateOrderActivity for a result, and that result decides whether
 * a success or failure dialog is shown and whether the purchase is confirmed before the screen
 * closes.
 */
package com.quavodor.modules.store.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;
import com.quavodor.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.store.model.data.STORE_ITEM_TYPE;
import com.quavodor.modules.store.model.data.StoreBanner;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    private List<AppData> storeItems = new ArrayList<>();
    private CardView bottomCard;
    private TextView tvTotalPrice, payNow, itemCount, view_details;
    /**
     * Running sum of the prices of the products in selectedProducts. It changes only when the set
     * actually gains or loses an id.
     */
    private int totalAmount;
    /**
     * Ids of the chosen products. As a set, it lets a repeated select callback for the same
     * product leave the total unchanged.
     */
    private Set<Integer> selectedProducts = new HashSet<>();


    public StoreFragment() {
        // Required empty public constructor
    }

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        bottomCard = view.findViewById(R.id.bottomCard);
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        itemCount = view.findViewById(R.id.itemCount);
        view_details = view.findViewById(R.id.view_details);
        payNow = view.findViewById(R.id.payNow);
        // The pay button always asks for payment option 4, which is passed on to
        // CreateOrderActivity.
        payNow.setOnClickListener(v -> {
            redirectToPayment(4);
        });
        // The layout manager has to exist before the adapter is attached, and the list and adapter
        // must exist before getProducts' callback can look for the placeholder.
        setUpRecyclerView();
        setUpUIElements();
        getProducts();
    }

    private void setUpRecyclerView() {
        GridLayoutManager layoutManager = initializeLayoutManager();
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setUpUIElements() {
        int startIndex;
        // The list is rebuilt from scratch, so calling this again drops any earlier entries.
        storeItems = new ArrayList<>();

        SectionCard sectionCard = new SectionCard();
        sectionCard.setMnCardType(STORE_ITEM_TYPE.TOP_HEADER);
        List<StoreBanner> bannerList = new ArrayList<>();
        bannerList.add(new StoreBanner(StoreBanner.BANNER_TYPE.DISCOUNT));
        bannerList.add(new StoreBanner(StoreBanner.BANNER_TYPE.VIDEOS));
        bannerList.add(new StoreBanner(StoreBanner.BANNER_TYPE.MOCK_TEST));
        bannerList.add(new StoreBanner(StoreBanner.BANNER_TYPE.REVISION_NOTES));

        sectionCard.setSectionItems(bannerList);
        storeItems.add(sectionCard);

        AppData header = new AppData();
        header.setMnCardType(STORE_ITEM_TYPE.TEXT_HEADER);
        storeItems.add(header);

        /*  For Data shading*/
        startIndex = storeItems.size();

        List<MicroProduct> productList = new PurchaseManager().getProductList();
        // A null or empty stored product list puts one placeholder at the end instead. getProducts
        // later replaces it.
        if (productList == null || productList.size() <= 0) {
            AppData loader = new AppData();
            loader.setMnCardType(STORE_ITEM_TYPE.PRODUCT_PLACEHOLDER);
            storeItems.add(loader);
        } else {
            storeItems.addAll(productList);
        }


        // Callback for each product card toggle. It keeps selectedProducts and totalAmount in
        // step, then redraws the bottom summary.
        storeAdapter = new StoreAdapter(getActivity(), storeItems, startIndex, new StoreAdapter.OnProductSelectionChangeListener() {
            @Override
            public void onProductSelectionChange(MicroProduct microProduct, boolean isSelected) {
                if (isSelected) {
                    if (selectedProducts == null) {
                        selectedProducts = new HashSet<>();
                    }
                    // The add-to-cart event is sent on every select callback, before the duplicate
                    // check below.
                    trackAddToCartEvent(microProduct);
                    // Example: selecting products priced 199 and 299 gives a total of 498 and the
                    // label "2 Subjects". Deselecting the 199 one leaves 299 and "1 Subject".
                    if (selectedProducts.add(microProduct.getProductId()))
                        totalAmount += microProduct.getPrice();
                } else {
                    if (selectedProducts == null) {
                        return;
                    }
                    if (selectedProducts.remove(microProduct.getProductId()))
                        totalAmount += microProduct.getPrice() * -1;
                }
                // When the set is empty the whole summary card is hidden, so the price and count
                // labels only change while there are selections to show.
                if (selectedProducts.isEmpty()) {
                    bottomCard.setVisibility(View.GONE);
                } else {
                    bottomCard.setVisibility(View.VISIBLE);
                    tvTotalPrice.setText(totalAmount + "");
                    itemCount.setText(selectedProducts.size() + (selectedProducts.size() > 1 ? " Subjects" : " Subject"));
                }
            }
        });
        recyclerView.setAdapter(storeAdapter);
    }

    private void trackAddToCartEvent(MicroProduct microProduct) {
        Bundle logEventBundle = new Bundle();
        logEventBundle.putDouble(FirebaseAnalytics.Param.PRICE, microProduct.getPrice());
        logEventBundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        logEventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + microProduct.getProductName());
        logEventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + AppUtils.getProductType(microProduct.getProductType()));
        logEventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + microProduct.getProductId());

        // The Firebase event is sent only while the fragment has a base activity. The other two
        // trackers are called either way.
        if (getBaseActivity() != null)
            getBaseActivity().sendFireBaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_CART, logEventBundle);

        // JSONObject.put can throw JSONException, so only the Singular event sits inside this try.
        // A failure here is printed and the third tracking call still runs.
        try {
            JSONObject eventArgs = new JSONObject();
            eventArgs.put(FirebaseAnalytics.Param.ITEM_ID, "" + microProduct.getProductId());
            eventArgs.put(FirebaseAnalytics.Param.ITEM_NAME, "" + microProduct.getProductName());
            Singular.eventJSON(FirebaseAnalytics.Event.ADD_TO_CART, eventArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, Object> addToCartMap = new HashMap<>();
        addToCartMap.put("ProductID", microProduct.getProductId());
        addToCartMap.put("ProductName", "" + microProduct.getProductName());
        AppUtils.trackWebEngageEvent("Add_to_Cart", addToCartMap);
    }

    private void getProducts() {
        // The callback does work only if the placeholder is still in the list. When stored
        // products were shown at setup, no placeholder exists and nothing is appended twice. The
        // placeholder is the last entry, so appending the synced products after removing it puts
        // them at the same index, and startIndex stays correct.
        new PurchaseManager().syncAllMicroProducts(() -> {
            int indexOfCard = getIndexOfCard(STORE_ITEM_TYPE.PRODUCT_PLACEHOLDER);
            if (indexOfCard != -1 && storeItems != null && storeAdapter != null) {
                storeItems.remove(indexOfCard);
                List<MicroProduct> productList = new PurchaseManager().getProductList();
                storeItems.addAll(productList);
                storeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the index of the first entry with the given card type, or -1 when there is none or
     * the list is null.
     */
    private int getIndexOfCard(int cardType) {
        if (storeItems != null) {
            for (int i = 0; i < storeItems.size(); i++) {
                if (storeItems.get(i).getMnCardType() == cardType)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup as StoreAdapter.getItemViewType, kept here for the span lookup. An out-of-range
     * position gives -1.
     */
    private int getListItemType(int position) {
        try {
            return storeItems.get(position).getMnCardType();
        } catch (Exception je) {
            je.printStackTrace();
            return -1;
        }
    }


    private GridLayoutManager initializeLayoutManager() {
        int spanCount = 6;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every branch, including the default, returns the full span of 6, so each item
                // fills a whole row.
                switch (getListItemType(position)) {
                    case STORE_ITEM_TYPE.TOP_HEADER:
                    case STORE_ITEM_TYPE.TEXT_HEADER:
                        return spanCount / 1;
                    case STORE_ITEM_TYPE.PRODUCT:
                        return spanCount / 1;
                }
                return spanCount / 1;
            }
        });
        return gridLayoutManager;
    }


    /**
     * The chosen ids are copied from the HashSet, so they reach CreateOrderActivity in no
     * particular order. Request code 7707 is what onActivityResult checks for.
     */
    private void redirectToPayment(int paymentOption) {
        if (AppUtils.isInternetConnected(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("productIds", new ArrayList<>(selectedProducts));
            bundle.putInt("paymentOption", paymentOption);
            Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 7707);
        } else
            showLongToast("No Internet Access! Please check your network settings and try again.");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are passed only to the superclass.
        if (requestCode == 7707)
            handlePaymentResponse(resultCode, data);
    }


    /**
     * Result code 3 shows dialog 1 and starts a purchased-product lookup. Result code 4 shows
     * dialog 2. Any other code does nothing. In both handled cases, the dialog is hidden after
     * 2000 ms.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        switch (resultCode) {
            case 3:
                ProductManager productManager = new ProductManager(new ProductPurchaseParser(), new OnAPIResponseListener() {
                    @Override
                    public void onAPIParsingException(JSONException jsonException, String
                            REQUEST_TAG) {
                    }

                    @Override
                    public void onInternalServerError(String errorMessage, String REQUEST_TAG) {
                    }

                    @Override
                    public void onAPIResponse(AppData appData, String REQUEST_TAG) {
                        // Only a successful response tagged "ORDER_SEARCH_INFO" acts here. Parse
                        // and server errors fall into the empty callbacks above, and the screen
                        // stays open.
                        if (appData != null && appData.isSucceeded()) {
                            switch (REQUEST_TAG) {
                                case "ORDER_SEARCH_INFO":
                                    // After a 2000 ms delay, the stored chapters are cleared and
                                    // the screen is finished, so the next screen does not show the
                                    // stored chapter data.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        new ContentManager().getHelper().clearChapterTable();
                                        finish(); //purchase successful now finish the activity
                                    }, 2000L);
                                    break;
                            }
                        }
                    }
                });
                // The tag passed here must match the case in onAPIResponse, or the success
                // handling above never runs.
                productManager.getPurchasedProductInfo("ORDER_SEARCH_INFO", QuavodorApplication.getInstance().getLoggedInUserId());
                showPaymentDialog(1);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    hidePaymentDialog();
                }, 2000L);
                break;
            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    hidePaymentDialog();
                }, 2000L);
                break;
        }
    }
}
