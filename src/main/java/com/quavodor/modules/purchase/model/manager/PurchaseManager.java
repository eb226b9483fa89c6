/*
 * Wraps the purchase service's HTTP endpoints and the local MicroProduct table. Product sync runs
 * in two instances: the caller's instance stores a SyncProductListener, builds a second
 * PurchaseManager with a PurchaseParser and itself as response listener, and has that second
 * instance issue the GET. The reply then comes back to onAPIResponse or an error callback on the
 * first instance, which calls onSyncComplete. The order, address, payment and subscription methods
 * build form maps with bracketed keys and pass them to postData under a caller-chosen request tag.
 * The table methods query or write MicroProduct rows through getHelper() and log SQLExceptions
 * instead of throwing them.
 */
package com.quavodor.modules.purchase.model.manager;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.ProductCart;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.modules.purchase.pay_u.PayUHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseManager extends Manager implements OnAPIResponseListener {

    /**
     * Starts with '&' so it can be appended straight after a filters value; it is concatenated
     * unencoded, unlike the tag filter in getAllMicroProducts.
     */
    public static final String  PRODUCTS_FIELDS_FILTERS = "&fields=advanced.subscription_price,advanced.product_name,advanced.id,advanced.feature_summary,advanced.original_price,advanced.price_with_tax,advanced.description,advanced.subject_ids,advanced.subscription_type,advanced.tags";

    String API_PURCHASE_ORDER_SEARCH_API        = CommonConstants.MN_DOMAIN_NAME
                                                + "/purchaseapi/v1/orderSearch";
    /**
     * Used both as the tag for the outgoing request and as a switch label in onAPIResponse, so the
     * two uses must match exactly.
     */
    private static final String GET_SINGLE_CHAPTER_PRODUCT = "GET_SINGLE_CHAPTER_PRODUCT";
    private static final String GET_ALL_MICRO_PRODUCTS = "GET_ALL_MICRO_PRODUCTS";
    /**
     * Holds only one listener per instance; a second sync call on the same instance replaces it,
     * so the last listener set receives the callbacks for every request still pending.
     */
    private SyncProductListener syncProductListener;

    public PurchaseManager ()
    {

    }

    /**
     * Use this form when the instance will make network calls, since replies go to the given
     * listener after being parsed by the given parser.
     */
    public PurchaseManager (ApiParser parser, OnAPIResponseListener responseListener)
    {
        super(parser, responseListener);
    }

    /**
     * Use this form for the table methods, which reach the MicroProduct DAO through getHelper().
     */
    public PurchaseManager (Dao dao)
    {
        super(dao);
    }

    /**
     * The listener must be stored before the request starts, because the reply is delivered to
     * this instance and read from this field.
     */
    public void syncSingleChapterProductAndPrices(SyncProductListener syncStatusListener){
        this.syncProductListener = syncStatusListener;
        getSingleChapterMicroProduct();
    }

    public void syncAllMicroProducts(SyncProductListener syncStatusListener){
        this.syncProductListener = syncStatusListener;
        // The inner instance only sends the request; because this instance is its response
        // listener, the reply comes back here, where syncProductListener is set.
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        purchaseManager.getAllMicroProducts(GET_ALL_MICRO_PRODUCTS);
    }

    private void getSingleChapterMicroProduct() {
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        purchaseManager.getSingleChapterMicroProduct(GET_SINGLE_CHAPTER_PRODUCT);
    }

    /**
     * Asks for every product with category_id 47, limit 1000, with the filter written straight
     * into the URL without encoding.
     */
    private void getSingleChapterMicroProduct(String requestTag) {
        String url = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/products/?type=all&filters=category_id:47&limit=1000";
        getData(url, null, requestTag);
    }

    public void getAllMicroProducts(String requestTag) {
        //micro products
        String url_product_list = CommonConstants.MN_DOMAIN_NAME + "/purchaseapi/v1/products?type=advanced&filters=";

        // The '|' and ':' characters make this value need URL encoding, for example ':' becomes
        // %3A and '|' becomes %7C.
        String url_filters_tags = "tag:PG_PLUS|is_active:1,2"; //filter by tag and active status
        String url_filter_tag_encoded = "";
        try {
            url_filter_tag_encoded = URLEncoder.encode(url_filters_tags, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url_product_list += url_filter_tag_encoded + PRODUCTS_FIELDS_FILTERS;

        getData(url_product_list, null, requestTag);
    }


    /**
     * packId is concatenated into the filter as a decimal integer, so no encoding is needed; for
     * packId 12 the filter part reads filters=product_id:12.
     */
    public void getProductDetail(String requestTab, int packId)
    {
        String url_product_detail = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/products?type=advanced&filters=product_id:"+packId+PRODUCTS_FIELDS_FILTERS;
        getData(url_product_detail, null, requestTab);

    }

    /**
     * Sends an order search limited to active products of the given user; the keys use the nested
     * data[data][...] form the service expects.
     */
    public void getPurchaseProduct (String reqTag , String userId)
    {
        String url = API_PURCHASE_ORDER_SEARCH_API;
        Map<String , String> params = new HashMap<String , String>();
        params.put("data[data][filters][product_active]", "1");
        params.put("data[data][type]", "order_search_info");
        params.put("data[data][filters][user_id]", userId);
        postData(url , null , params , reqTag);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        // Both sync tags lead to the same call, so the listener hears of completion whether or not
        // the request succeeded. The only success case that does not notify is a tag outside these
        // two.
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag){
                case GET_SINGLE_CHAPTER_PRODUCT:
                    if(syncProductListener!=null)
                        syncProductListener.onSyncComplete();
                    break;
                case GET_ALL_MICRO_PRODUCTS:
                    if(syncProductListener!=null)
                        syncProductListener.onSyncComplete();
                    break;
            }
        } else {
            // A null or unsuccessful AppData is treated as completion too, so callers waiting on
            // the sync always continue.
            if(syncProductListener!=null)
                syncProductListener.onSyncComplete();
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // A server error ends the sync in the same way, with onSyncComplete and no error detail.
        if(syncProductListener!=null)
            syncProductListener.onSyncComplete();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        // A parsing failure also just ends the sync; the exception is not passed on.
        if(syncProductListener!=null)
            syncProductListener.onSyncComplete();
    }

    /**
     * Has a single callback with no arguments, so a listener cannot tell success from failure.
     */
    public interface  SyncProductListener{
        void onSyncComplete();
    }

    /**
     * Updates the row by its id column. A row that is not stored is not inserted, and a SQL error
     * is only logged.
     */
    public void updateProduct(MicroProduct microProduct) {
        try {
            getHelper().getMicroProductsDao().update(microProduct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows matching the logged-in user, isPurchased equal to 1 and the given productType,
     * so a product bought by another user on the same device does not count. Returns false on any
     * SQL error.
     */
    public boolean isUserPaidForProductType(int productType) {
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("userId", QuavodorApplication.getInstance().getLoggedInUserId())
                    .and().eq("isPurchased",1).and().eq("productType" , productType);
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public MicroProduct getMicroProductByType(int productType) {
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            // The query has no ordering, so when several rows share the type, which row comes back
            // is up to the database.
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productType" , productType);
            List<MicroProduct> microProductList =  queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                return microProductList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a course id only when the first matching row lists exactly one course. For example
     * "#12#" has its '#' removed and parses to 12, while "#3#,#4#" contains a comma and gives -1.
     * The -1 passed to Utils.parseInt is the fallback value.
     */
    public int getCourseIdOfTheProduct(int productType) {
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productType" , productType);
            List<MicroProduct> microProductList =  queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                String courseIds = microProductList.get(0).getCourseIds();
                if(!courseIds.contains(","))
                    return Utils.parseInt(courseIds.replaceAll("#",""), -1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also reached when no row has the type or a SQL error occurs.
        return -1;
    }

    /**
     * Matches on productId.
     */
    public MicroProduct getMicroProductById(int productId) {
        // Returns the first row whose productId matches, or null when none matches or the query
        // fails.
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.where().eq("productId" , productId);
            List<MicroProduct> microProductList =  queryBuilder.query();
            if (microProductList != null && microProductList.size() > 0) {
                return microProductList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Replaces the whole table. A null or empty list returns before the clear, so an empty result
     * never wipes the cached products.
     */
    public void addMicroProducts(List<MicroProduct> newMiroProductList) {
        if (newMiroProductList != null && newMiroProductList.size() > 0) {
            try {
                // If clearing fails, the error is logged and the inserts still run, so old rows
                // may remain next to new ones.
                TableUtils.clearTable(getHelper().getConnectionSource(), MicroProduct.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (MicroProduct microProduct : newMiroProductList) {
                try {
                    // Each row is inserted on its own, so one failed insert is skipped and the
                    // rest still go in.
                    getHelper().getMicroProductsDao().create(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike addMicroProducts, this keeps rows that are not in the list and inserts or updates
     * each given row by its id.
     */
    public void addORUpdateMicroProducts(List<MicroProduct> newMiroProductList) {
        if (newMiroProductList != null && newMiroProductList.size() > 0) {
            for (MicroProduct microProduct : newMiroProductList) {
                try {
                    getHelper().getMicroProductsDao().createOrUpdate(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates only rows that already exist; products missing from the table stay missing.
     */
    public void updateMicroProductsList(List<MicroProduct> newMiroProductList) {
        if (newMiroProductList != null && newMiroProductList.size() > 0) {
            for (MicroProduct microProduct : newMiroProductList) {
                try {
                    getHelper().getMicroProductsDao().update(microProduct);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a single UPDATE that sets orderId on every row whose productId is in the list. Rows not
     * in the list keep their orderId.
     */
    public void updateMicroProductsList(ArrayList<Integer> selectedPackIds, String orderId) {
        if (selectedPackIds != null && selectedPackIds.size() > 0) {
            try {
                UpdateBuilder<MicroProduct, Integer> microProductsUpdateBuilder = getHelper().getMicroProductsDao().updateBuilder();
                microProductsUpdateBuilder.where().in("productId", selectedPackIds);
                microProductsUpdateBuilder.updateColumnValue("orderId", orderId);
                    // execute the update
                    microProductsUpdateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    public List<MicroProduct> getProductList() {
        List<MicroProduct> productList = new ArrayList<MicroProduct>();
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            // The false argument sorts productType in descending order, so higher type values come
            // first.
            queryBuilder.orderBy("productType", false);
            // On success the query's own list is returned and the empty list made above is used
            // only when an exception occurs.
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productList;
    }

    public List<MicroProduct> getProductList(ArrayList<Integer> selectedPackIds) {
        List<MicroProduct> productList = new ArrayList<MicroProduct>();
        // A null or empty id list returns an empty list without querying, which also keeps an
        // empty IN clause out of the SQL.
        if (selectedPackIds != null && !selectedPackIds.isEmpty()) {
            try {
                QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
                queryBuilder.where().in("productId", selectedPackIds);
                queryBuilder.orderBy("productType", false);
                return queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return productList;
    }

    /**
     * Returns true when any stored row has productType 1, and false on a SQL error.
     */
    public boolean hasPGPlusProduct() {
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("productType", 1);
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when any stored row has productType 2, and false on a SQL error.
     */
    public boolean hasDeliverableProduct() {
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("productType", 2);
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same match as getMicroProductById but without a row limit, so every matching row is loaded
     * before the first is returned.
     */
    public MicroProduct getProductByProductId(int productId) {
        List<MicroProduct> microProducts = new ArrayList<>();
        try {
            QueryBuilder<MicroProduct, Integer> queryBuilder = getHelper().getMicroProductsDao().queryBuilder();
            queryBuilder.where().eq("productId", productId);
            microProducts = queryBuilder.query();
            if (microProducts != null && microProducts.size() > 0) {
                return microProducts.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pincode is appended raw by validatePinCode, so it must already be URL-safe.
     */
    String URL_VALIDATE_PINCODE = CommonConstants.MN_DOMAIN_NAME
            + "/locationapi/v1/cities/_validate_pincode?pincode=";

    /**
     * Reads the address from the bundle. A missing int key gives 0, as Bundle.getInt does, and a
     * missing string key becomes the text "null" through the string concatenation.
     */
    public void postAddressForShipmentOrder(String requestTag, Bundle bundle){
        String url_post_product = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/address";
        Map<String , String> params = new HashMap<String , String>();
        params.put("data[data][userId]" , ""+ QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("data[data][countryId]" , ""+ bundle.getInt("countryId"));
        params.put("data[data][pincode]" , ""+ bundle.getString("pincode"));
        params.put("data[data][postalAddress]" , ""+ bundle.getString("address"));
        params.put("data[data][stateId]" , ""+ bundle.getInt("stateId"));
        params.put("data[data][cityId]" , ""+ bundle.getInt("cityId"));
        postData(url_post_product , null , params , requestTag);


    }
    /**
     * Sends the address with a country code instead of country, state and city ids, and marks it
     * as a micropayment with the literal "true".
     */
    public void postAddress(String requestTag, String countryCode,
                            String pinCode, String address){
        String url_post_product = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/address";
        Map<String , String> params = new HashMap<String , String>();
        params.put("data[data][userId]" , ""+ QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("data[data][countryCode]" , ""+ countryCode);
        params.put("data[data][pincode]" , ""+ pinCode);
        params.put("data[data][postalAddress]" , ""+ address);
        params.put("data[data][micropayment]" , "true");
        postData(url_post_product , null , params , requestTag);


    }

    public void createPurchaseOrder(String requestTag,
                                    String addressId,
                                    ProductCart productCart,
                                    Bundle arguments,
                                    int paymentChannelId){
        String url_post_product = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/orders";
        Map<String , String> params = new HashMap<String , String>();
        // getNewProfileData() is dereferenced without a null check, so a profile must be loaded
        // before this is called.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        params.put("data[data][userId]" , ""+ newProfileData.getUserId());
        // Each cart item becomes an indexed key; for a cart with product ids 11 and 22 this puts
        // data[data][products][0]=11 and data[data][products][1]=22.
        for (int i = 0; i < productCart.getProductList().size() ; i++) {
            params.put("data[data][products]["+i+"]" , ""+productCart.getProductList().get(i).getProductId());
        }
        params.put("data[data][email]" , ""+newProfileData.getEmail());
        // The same cart total is sent as both the payment total and the amount.
        params.put("data[data][paymentTotalAmount]" , ""+productCart.getTotalPrice());
        params.put("data[data][amount]" , ""+productCart.getTotalPrice());
        // Channel 4 keeps mode id 4; every other channel id, including 0, is sent as mode id 27.
        if(paymentChannelId == 4)
            params.put("data[data][paymentModeId]", "4");
        else {
            params.put("data[data][paymentModeId]", "27");
        }
        // The one address id is used as the address, the billing address and the shipping address.
        params.put("data[data][addressId]" , ""+ addressId);
        params.put("data[data][billingAddressId]" , ""+ addressId);
        params.put("data[data][shippingAddressId]" , ""+ addressId);
        params.put("data[data][courseId]" , ""+ QuavodorApplication.getInstance().getCourseId());

        // The optional arguments are copied only for keys that are present, under different server
        // names; for example boardId is sent as currId and chapter1d as chapterId. Each value is
        // read with getString, so these keys must hold strings.
        if(arguments != null){
            if(arguments.containsKey("boardId")){
                params.put("data[data][currId]" , ""+ arguments.getString("boardId"));
            }
            if(arguments.containsKey("gradeId")){
                params.put("data[data][gradeId]" , ""+ arguments.getString("gradeId"));
            }
            if(arguments.containsKey("subjectId")){
                params.put("data[data][subjectId]" , ""+ arguments.getString("subjectId"));
            }
            if(arguments.containsKey("textbookID")){
                params.put("data[data][textbookId]" , ""+ arguments.getString("textbookID"));
            }
            if(arguments.containsKey("chapter1d")){
                params.put("data[data][chapterId]" , ""+ arguments.getString("chapter1d"));
            }

        }


        postData(url_post_product , null , params , requestTag);

    }

    public void verifyPayment(String requestTag , String razorPayOrderId, String razorPayPaymentID){

        String url_verfiy_payment_result = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v2/paymentResponse";
        Map<String , String> params = new HashMap<String , String>();
        // The same order id is sent under two keys, along with the payment id from the gateway.
        params.put("data[data][order_payment_id]" , ""+ razorPayOrderId);
        params.put("data[data][pg_data][upi_response][razorpay_payment_id]" , ""+ razorPayPaymentID);
        params.put("data[data][pg_data][upi_orderPaymentId]" , ""+ razorPayOrderId);
        postData(url_verfiy_payment_result, null, params, requestTag);
    }

    public void verifyPayUPayment(String requestTag , String responseString){

        String url_verfiy_payment_result = CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v2/payuResponse";
        Map<String , String> params = new HashMap<String , String>();
        // The gateway's raw response is forwarded as one field for the server to check; nothing is
        // parsed here.
        params.put("payuResponseData" , ""+ responseString);
        postData(url_verfiy_payment_result, null, params, requestTag);
    }

    /**
     * The logged-in user id goes into the URL path and the product id into the form body.
     */
    public void unScribeOldApi(String requestTag,String productId){
        String unsubscribeUrl=CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v1/unsubscribe/"+QuavodorApplication
                .getInstance().getLoggedInUserId();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("productId",productId);
        postData(unsubscribeUrl, null, stringMap ,
                requestTag);
    }

    public void getRazorpaySubscriptionId(String requestTag,int productId,int amount,String addressId,String token){
        String razorPayUrl=CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v2/razorOrderSubscription";
        Map<String, String> params = new HashMap<>();
        params.put("userId", ""+ QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("productId", ""+ productId);
        params.put("amount", ""+ amount);
        // addressId is put into the map as given, without the string concatenation used for the
        // other values, so a null stays null instead of becoming the text "null".
        params.put("addressId", addressId);
        params.put("token", ""+ token);
        postData(razorPayUrl, null, params, requestTag);
    }

    public void getPayURequestHash(String requestTag, String orderId, int amount){
        String payURequestHash = CommonConstants.MN_DOMAIN_NAME + "/purchaseapi/v2/payuHash";
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", ""+orderId);
        params.put("amount", ""+amount);
        // Without a loaded profile, only orderId and amount are sent; name, email and phone are
        // left out.
        if(newProfileData != null) {
            params.put("name", ""+newProfileData.getFirstName());
            // The email passes through PayUHelper.sanitiseEmailForPayU before being sent.
            params.put("email", ""+ PayUHelper.sanitiseEmailForPayU(newProfileData.getEmail()));
            params.put("phone", ""+newProfileData.getMobile10());
        }
        postData(payURequestHash, null, params, requestTag);
    }

    public void cancelRazorpaySubscription(String requestTag, String subscriptionId){
        String rezorpaySubscriptionUrl=CommonConstants.MN_DOMAIN_NAME
                + "/purchaseapi/v2/razorSubscriptionCancel";
        Map<String, String> params = new HashMap<>();
        // The subscription id is sent under the key productId.
        params.put("productId", subscriptionId);
        params.put("userId", ""+ QuavodorApplication.getInstance().getLoggedInUserId());
        postData(rezorpaySubscriptionUrl, null, params, requestTag);
    }

    public void validatePinCode(String validatePincodeReqTag, String pinCode) {
        // Passes an empty map as the second argument where the other GET calls here pass null.
        getData(URL_VALIDATE_PINCODE + pinCode, new HashMap<String,String>(), validatePincodeReqTag);
    }

    public void getStatesListByCountryId(String requestTag, int countryId) {
        // The country id is sent as a decimal query value, so no encoding is needed.
        getData(CommonConstants.MN_DOMAIN_NAME + "/commonapi/v1/states?country_id="+countryId , null, requestTag);
    }
    public void getCitiesListByStateId(String requestTag, int stateId) {
        // The state id is sent as a decimal query value, in the same way as the country id for
        // states.
        getData(CommonConstants.MN_DOMAIN_NAME + "/commonapi/v1/cities?state_id="+stateId , null, requestTag);
    }

}
