/*
 * Turns JSON response strings from purchase-related API calls into AppData results, picking a
 * parser by the request tag given to parseApiResponse. Each parser builds a fresh AppData, or one
 * of the MerchantServerPayUHash and OrderResponse types, and fills either a data payload or an
 * error code and message. JSON that lacks a required key mostly escapes as JSONException. Some
 * parsers also write to local storage: product lists go to PurchaseManager, and access entries go
 * to ProductManager or the helper's access table. State and city parsing use the ids given to the
 * two-argument constructor, so those requests need that constructor.
 */
package com.quavodor.modules.purchase.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;
import com.quavodor.modules.purchase.model.data.CityData;
import com.quavodor.modules.purchase.model.data.MicroProduct;
import com.quavodor.modules.purchase.model.data.OrderResponse;
import com.quavodor.modules.purchase.model.data.StateData;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.pay_u.MerchantServerPayUHash;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the two ids, so one instance can parse any tag, but state and city results
 * depend on the ids it was built with.
 */
public class PurchaseParser implements ApiParser {
    /**
     * Copied onto every StateData built from a states list; it stays 0 when the no-argument
     * constructor is used.
     */
    private int countryId;
    /**
     * Used twice in city parsing: as the key of the cities object under "data", and as the parent
     * id of each CityData.
     */
    private int stateId;

    public PurchaseParser(int countryId,int stateId) {
        this.countryId = countryId;
        this.stateId = stateId;
    }

    /**
     * Leaves both ids at 0, so a city list parsed through this instance looks up the key "0".
     */
    public PurchaseParser() {}

    @Override
    public AppData parseApiResponse(String url,String response,String requestTag) throws JSONException {
        switch (requestTag) {
            // This tag and GET_ALL_MICRO_PRODUCTS share one parser, which receives the tag so it
            // can choose how to store the products.
            case "GET_PRODUCT_DETAIL":
                return parseProductAPIResponse(response,requestTag);
            case "get_purchase_product_list":
                // Delegates to ProductPurchaseParser with the tag replaced by ORDER_SEARCH_INFO
                // and an empty url, so that parser takes its order-search branch.
                return getProductPurchaseList(response);
            case "GET_ALL_MICRO_PRODUCTS":
                return parseProductAPIResponse(response,requestTag);
            case "GET_SINGLE_CHAPTER_PRODUCT":
                return parseMicroProductApiResponse(response);
            case "post_address":
                return parseAddressID(response);
            case "validate_pincode":
                return parsePinCodeValidation(response);
            case "CREATE_PURCHASE_ORDER":
                return parseCreateOrderResponse(response);
            case "VERIFY_PAYMENT_TAG":
                return parsePaymentVerificationResponse(response);
            case "VERIFY_PAY_U_PAYMENT":
                return parsePayUPaymentVerificationResponse(response);
            case "GET_STATES_LIST":
                return parseStateListResponse(response);
            case "GET_CITIES_LIST":
                return parseCityListResponse(response);
            case "GET_SUBSCRIPTION_ID":
                return parseRazorpaySubscription(response);
            case "CANCEL_RAZORPAY_SUBSCRIPTION":
                return parseCancelSubscribeResponse(response);
            case "GET_PAU_U_HASH":
                return parsePayUHashResponse(response);
            case "UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT":
                return parseUnSubscribeResponse(response);
        }
        return null;
    }

    /**
     * Success needs status 1 and a non-empty checksum. The optional hashes are then read with
     * optString, so a missing one does not abort the parse, but transactionDetails and its four
     * fields are required and throw if absent. If status is not 1 and there is no error object,
     * the result carries neither a hash nor an error code.
     */
    private AppData parsePayUHashResponse(String response) throws JSONException {
        MerchantServerPayUHash payUHash = new MerchantServerPayUHash();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.getInt("status") == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String paymentHash = AppUtils.parseString(dataObject.getString("checksum"));
            // An empty checksum counts as a failure even when status is 1, and it gets the same
            // error code 5 as a server error.
            if(!TextUtils.isEmpty(paymentHash)) {
                payUHash.setPaymentHash(paymentHash);
                payUHash.setIbiboCodesHash(AppUtils.parseString(dataObject.optString("get_merchant_ibibo_codes_hash")));
                payUHash.setVas_for_mobile_sdk_hash(AppUtils.parseString(dataObject.optString("vas_for_mobile_sdk_hash")));
                payUHash.setPayment_related_details_for_mobile_sdk_hash(AppUtils.parseString(dataObject.optString("payment_related_details_for_mobile_sdk_hash")));
                payUHash.setDelete_user_card_hash(AppUtils.parseString(dataObject.optString("delete_user_card_hash")));
                payUHash.setFetch_user_cards_hash(AppUtils.parseString(dataObject.optString("get_user_cards_hash")));
                payUHash.setEdit_user_card_hash(AppUtils.parseString(dataObject.optString("edit_user_card_hash")));
                payUHash.setSave_user_card_hash(AppUtils.parseString(dataObject.optString("save_user_card_hash")));
                // returnUrl becomes the success URL and cancelUrl becomes the failure URL. The
                // server's txnid is stored as the order id.
                JSONObject transactionDetails = dataObject.getJSONObject("transactionDetails");
                payUHash.setSUrl(AppUtils.parseString(transactionDetails.getString("returnUrl")));
                payUHash.setFUrl(AppUtils.parseString(transactionDetails.getString("cancelUrl")));
                payUHash.setOrderId(AppUtils.parseString(transactionDetails.getString("txnid")));
                payUHash.setProductInfo(AppUtils.parseString(transactionDetails.getString("productinfo")));
            }else{
                payUHash.setErrorCode(5);
                payUHash.setErrorMessage("PAY_U # Error: Sorry! Something went wrong. Please try again later.");
            }
        }else{
            JSONObject error = jsonObject.optJSONObject("error");
            if(error != null) {
                payUHash.setErrorCode(5);
                // The server message is appended right after the colon, so for example a message
                // "bad txn" yields "PAY_U # Error:bad txn".
                payUHash.setErrorMessage("PAY_U # Error:" + error.optString("message"));
            }
        }
        return payUHash;
    }

    /**
     * The payload is the data.is_valid boolean, and getBoolean throws if that key is missing. On
     * any other status the error body is ignored: the code is fixed at 2 and the message is a
     * generic one.
     */
    private AppData parsePinCodeValidation(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.getInt("status") == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            appData.setData(dataObject.getBoolean("is_valid"));
        }else{
            appData.setErrorCode(2);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    private AppData getProductPurchaseList(String response) throws JSONException {
        return new ProductPurchaseParser().parseApiResponse("", response, "ORDER_SEARCH_INFO");
    }

    /**
     * Needs status_code 200 and a data key. It flattens every access entry of every order into one
     * list and saves it. If orders is missing or is not an array, nothing is stored and no error
     * is set. A failed status sets only code 2, with no message.
     */
    private AppData parseOrderSearchPaidInfoResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("status_code") && jsonObject.getInt("status_code") == 200 && jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject.has("orders") && dataObject.get("orders") instanceof JSONArray) {
                JSONArray jsonArray = dataObject.getJSONArray("orders");
                List<ProductAccessData> productAccessDataList = new ArrayList<ProductAccessData>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each order must hold an access array; getJSONArray throws otherwise,
                        // which aborts the whole parse before anything is saved.
                        JSONArray accessArray = obj.getJSONArray("access");
                        for (int j = 0; j < accessArray.length(); j++) {
                            JSONObject accessObject = accessArray.getJSONObject(j);
                            ProductAccessData productAccessData = new ProductAccessData();
                            // The user id is set only for a positive logged-in id; otherwise the
                            // entry keeps its default user id.
                            if (QuavodorApplication.getInstance().getLoggedInUserId() > 0) {
                                productAccessData.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                            }
                            // Every numeric field falls back to 0 when its text does not parse;
                            // optString returns an empty string for a missing key instead of
                            // throwing.
                            productAccessData.setBoardId(Utils.parseInt(accessObject.optString("curriculum_id"), 0));
                            productAccessData.setCourseId(Utils.parseInt(accessObject.optString("course_id"), 0));
                            productAccessData.setSubjectId(Utils.parseInt(accessObject.optString("subject_id"), 0));
                            productAccessData.setIsLive(Utils.parseInt(accessObject.optString("is_live"), 0));
                            productAccessData.setIsDoubtsOnChat(Utils.parseInt(accessObject.optString("is_doubt_on_chat"), 0));
                            productAccessDataList.add(productAccessData);
                        }
                    }
                    // The save runs once, after both loops. If every order has an empty access
                    // array, an empty list is passed here rather than the table being cleared.
                    new ProductManager().saveAccessList(productAccessDataList);
                }else{
                    // No orders: drop any stored access entries.
                    QuavodorApplication.getInstance().getHelper().clearAccessTable();
                }
            }
        }else{
            appData.setErrorCode(2);
        }
        return appData;
    }

    /**
     * Expects data.states to map numeric id strings to names. For example {"12":"Kerala","x":"?"}
     * yields one StateData with id 12, name Kerala and the stored countryId, and the "x" entry is
     * skipped. The list follows the key iterator's order, with no sorting.
     */
    private AppData parseStateListResponse(String response) throws JSONException {
        AppData appData = new AppData();
        List<StateData> stateDataList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("data")
                && jsonObject.optInt("status") == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONObject statesObject = dataObject.getJSONObject("states");
            Iterator<String> iter = statesObject.keys();
            while (iter.hasNext()){
                String iterKey = iter.next();
                // -1 marks a key that does not parse, so a literal key "-1" is skipped as well.
                int key = Utils.parseInt(iterKey,-1);
                if(key == -1)
                    continue;
                String value = statesObject.getString(iterKey);
                StateData stateData = new StateData(countryId);
                stateData.setStateId(key).setStateName(value);
                stateDataList.add(stateData);
            }
            appData.setData(stateDataList);
        }else{
            appData.setErrorCode(5);
            appData.setErrorMessage("STATE API : Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * The data object holds one object per state, keyed by state id. With stateId 7 this reads
     * data["7"], and getJSONObject throws if that state is absent. Each key of that object is
     * parsed as a city id with the same -1 skip rule as states.
     */
    private AppData parseCityListResponse(String response) throws JSONException {
        AppData appData = new AppData();
        List<CityData> cityDataList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("data")
                && jsonObject.optInt("status") == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONObject citiesObject = dataObject.getJSONObject(stateId+"");
            Iterator<String> iter = citiesObject.keys();
            while (iter.hasNext()){
                String iterKey = iter.next();
                int key = Utils.parseInt(iterKey,-1);
                if(key == -1)   // invalid key.
                    continue;
                String value = citiesObject.getString(iterKey);
                CityData cityData = new CityData(stateId);
                cityData.setCityId(key).setCityName(value);
                cityDataList.add(cityData);
            }
            appData.setData(cityDataList);
        }else{
            appData.setErrorCode(5);
            appData.setErrorMessage("CITY API : Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * An error object takes precedence, and its code and message are required. Otherwise,
     * status_code 200 with data gives data.message as the payload, or an empty string if message
     * is missing. getInt throws when there is neither an error nor a status_code.
     */
    private AppData parseUnSubscribeResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("error")) {
            JSONObject error = jsonObject.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }else if (jsonObject.getInt("status_code") == 200 && jsonObject.has("data")){
            JSONObject data = jsonObject.getJSONObject("data");
            appData.setData(data.optString("message"));
        }
        return appData;
    }

    /**
     * Uses "status" rather than "status_code", unlike create-order. The data.id value becomes the
     * Razorpay subscription id. The other ids are read with optString, so any missing one becomes
     * an empty string.
     */
    private AppData parseRazorpaySubscription(String response) throws JSONException {
        OrderResponse orderResponse = new OrderResponse();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")){
            JSONObject error = jsonObject.getJSONObject("error");
            orderResponse.setErrorCode(error.getInt("code"));
            orderResponse.setErrorMessage(error.getString("message"));
        }else if(jsonObject.getInt("status") == 1 && jsonObject.has("data")){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String subscriptionId = dataObject.optString("id");
            orderResponse.setBookingId(dataObject.optString("booking_id"));
            orderResponse.setOrderId(dataObject.optString("order_id"));
            orderResponse.setPaymentId(dataObject.optString("payment_id"));
            orderResponse.setOrderPaymentId(dataObject.optString("order_payment_id"));
            orderResponse.setRazorPaySubscriptionId(subscriptionId);
        }
        return orderResponse;
    }

    /**
     * Same error precedence as subscription creation. On success the payload is the data.status
     * string, not a boolean.
     */
    private AppData parseCancelSubscribeResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")){
            JSONObject error = jsonObject.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }else if(jsonObject.getInt("status") == 1 && jsonObject.has("data")){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            appData.setData(dataObject.optString("status"));
        }
        return appData;
    }

    /**
     * With status 1, the payload is true only when payment_status equals 1; for example 0 or 2
     * both give false. Any other status requires an error object, and getJSONObject throws without
     * it. The code defaults to 0 and the message falls back to a generic text.
     */
    private AppData parsePaymentVerificationResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        int status = jsonObject.getInt("status");
        if(status == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            boolean isPaid = dataObject.getInt("payment_status") == 1 ? true : false;
            appData.setData(isPaid);
        }else{
            JSONObject error = jsonObject.getJSONObject("error");
            appData.setErrorCode(error.optInt("code"));
            appData.setErrorMessage(error.optString("message","Sorry! Something went wrong. Please try again later."));
        }
        return appData;
    }

    /**
     * Matches the generic verification parser, except that the error code is fixed at 5 whatever
     * code the server sent.
     */
    private AppData parsePayUPaymentVerificationResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        int status = jsonObject.getInt("status");
        if(status == 1){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            boolean isPaid = dataObject.getInt("payment_status") == 1 ? true : false;
            appData.setData(isPaid);
        }else{
            JSONObject error = jsonObject.getJSONObject("error");
            appData.setErrorCode(5);
            appData.setErrorMessage(error.optString("message","Sorry! Something went wrong. Please try again later."));
        }
        return appData;
    }

    /**
     * With status_code 200, the four ids come from data through optString, so a missing id becomes
     * an empty string. Any other code requires an error object; its message is used and the code
     * is fixed at 5.
     */
    private AppData parseCreateOrderResponse(String response) throws JSONException {
        OrderResponse orderResponse = new OrderResponse();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.getInt("status_code") == 200){
            JSONObject dataObject = jsonObject.getJSONObject("data");
            orderResponse.setBookingId(dataObject.optString("booking_id"));
            orderResponse.setOrderId(dataObject.optString("order_id"));
            orderResponse.setPaymentId(dataObject.optString("payment_id"));
            orderResponse.setOrderPaymentId(dataObject.optString("order_payment_id"));
        }else{
            JSONObject error = jsonObject.getJSONObject("error");
            orderResponse.setErrorCode(5);
            orderResponse.setErrorMessage(error.optString("message","Sorry! Something went wrong. Please try again later."));
        }
        return orderResponse;
    }

    /**
     * Unlike the other parsers, this one declares no JSONException. Every exception, including
     * malformed JSON or a missing id, is turned into code 5 with a generic message.
     */
    private AppData parseAddressID(String response){
        AppData appData = new AppData();
        try{
            JSONObject obj = new JSONObject(response);
            if(obj.getInt("status_code") == 200){
                JSONObject data = obj.getJSONObject("data");
                String addressId = data.getString("id");
                appData.setData(addressId);
            }else{
                appData.setErrorCode(5);
                // The failure message is read from the top-level "message". If that key is absent,
                // getString throws and the catch below replaces it with the generic message.
                appData.setErrorMessage(obj.getString("message"));
            }
        }catch (Exception e){
            appData.setErrorCode(5);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * Each product's fields are read with getString, so one missing required field throws and
     * stops the parse before anything is stored. On success the returned AppData has no payload;
     * the list is only written through PurchaseManager. A status other than 200, or a missing data
     * key, requires an error object.
     */
    private AppData parseMicroProductApiResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject obj = new JSONObject(response);
        if(obj.getInt("status_code") == 200
                && obj.has("data")){
            JSONObject dataObject = obj.getJSONObject("data");
            JSONArray jsonArray = dataObject.getJSONArray("products");
            List<MicroProduct> microProductList = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MicroProduct microProduct = new MicroProduct();
                microProduct.setProductId(Utils.parseInt(jsonObject.getString("product_id"),0));
                microProduct.setProductName(Utils.parseString(jsonObject.getString("product_name")));
                microProduct.setBoardId(Utils.parseInt(jsonObject.getString("curriculum_id"),0));
                microProduct.setGradeId(Utils.parseInt(jsonObject.getString("grade_id"),0));
                microProduct.setCategoryId(Utils.parseInt(jsonObject.getString("category_id"),0));
                // The price comes from the price_with_tax string, parsed to an int with 0 as the
                // fallback.
                microProduct.setPrice(Utils.parseInt(jsonObject.getString("price_with_tax"),0));
                microProduct.setStrikeThroughPrice(Utils.parseInt(jsonObject.optString("original_price","0"),0));
                microProduct.setOfferMessage(Utils.parseString(jsonObject.optString("offer_message", "")));
                // Both date fields are always set to 0; only days_till_expiry is read from the
                // response.
                microProduct.setOfferEndDate(0l);
                microProduct.setProductEndInDays(Utils.parseInt(jsonObject.optString("days_till_expiry","0"),0));
                microProduct.setProductEndDate(0l);
                // Product 4655 gets its own product type.
                if(microProduct.getProductId() == 4655){
                    microProduct.setProductType(3);
                }
                microProductList.add(microProduct);
            }
            // Storage runs only for a non-empty list, so an empty products array leaves stored
            // products unchanged.
            if(microProductList.size() > 0){
                new PurchaseManager().addORUpdateMicroProducts(microProductList);
            }
        }else{
            JSONObject error = obj.getJSONObject("error");
            appData.setErrorCode(error.optInt("code",0));
            appData.setErrorMessage(error.optString("message","Sorry! Something went wrong. Please try again later."));
        }
        return appData;
    }

    /**
     * An error object takes precedence. Otherwise, status_code 200 with data builds one
     * MicroProduct per entry, using optInt and optString, so missing fields become 0 or an empty
     * string rather than throwing. Only the products array itself is required. The payload is set
     * even when the list is empty.
     */
    private AppData parseProductAPIResponse(String response, String requestTag) throws JSONException {
        AppData appData = new AppData();
        List<MicroProduct> productList = new ArrayList<>();
        JSONObject obj = new JSONObject(response);
        if(obj.has("error")){
            JSONObject error = obj.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }else {
            if (obj.getInt("status_code") == 200
                    && obj.has("data")) {
                JSONObject dataObject = obj.getJSONObject("data");
                JSONArray jsonArray = dataObject.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MicroProduct microProduct = new MicroProduct();
                    int productId = jsonObject.optInt("id");
                    int amount = jsonObject.optInt("price_with_tax");
                    String displayName = jsonObject.optString("product_name");
                    microProduct.setSubjectIds(AppUtils.parseString(jsonObject.optString("subject_ids"), null));
                    // feature_summary becomes the product description, while description becomes
                    // the short description.
                    String enableDisable = jsonObject.optString("feature_summary");
                    microProduct.setProductShortDesc(jsonObject.optString("description"));
                    String tags = jsonObject.optString("tags");
                    // This is a substring test, so for example tags "PG_PLUS,NEW" sets product
                    // type 1; an empty or missing tags value leaves the type unset.
                    if (!TextUtils.isEmpty(tags) && tags.contains("PG_PLUS")) {
                        microProduct.setProductType(1);
                    }
                    microProduct.setProductName(displayName);
                    microProduct.setSubscriptionType(jsonObject.optString("subscription_type"));
                    microProduct.setStrikeThroughPrice(Utils.parseInt(jsonObject.optString("original_price"), 0));
                    microProduct.setProductId(productId);
                    microProduct.setPrice(amount);
                    microProduct.setProductDesc(enableDisable);
                    productList.add(microProduct);
                }
                appData.setData(productList);
            }
            // The list is also empty when status_code is not 200, so nothing is stored then. The
            // tag chooses between addORUpdateMicroProducts and addMicroProducts, and any other tag
            // stores nothing.
            if (productList.size() != 0) {
                switch (requestTag){
                    case "GET_PRODUCT_DETAIL":
                        new PurchaseManager().addORUpdateMicroProducts(productList);
                        break;
                    case "GET_ALL_MICRO_PRODUCTS":
                        new PurchaseManager().addMicroProducts(productList);
                        break;
                }
            }
        }
        return appData;
    }
}
