/*
 * Turns JSON responses of order-related API calls into AppData and local state, choosing a parser
 * by request tag. The purchased-product path builds PurchasedProduct records, persists them, sets
 * the profile's subscription status to 0 or 1 and sends tracking. The paid-info path builds access
 * rows and grade slots, saves both through ProductManager, and then either marks the profile
 * subscribed or clears the access table. The SD-card path only reports a flag. The class holds no
 * fields, so each path reaches shared state through QuavodorApplication and fresh manager
 * instances.
 */
package com.quavodor.modules.product.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.product.model.data.GradeSlots;
import com.quavodor.modules.product.model.data.ProductAccessData;
import com.quavodor.modules.product.model.data.PurchasedProduct;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless: every call builds its own managers and result objects, so one instance can parse any
 * number of responses.
 */
public class ProductPurchaseParser implements ApiParser {


    @Override
    public AppData parseApiResponse(String apiUrl, String output, String requestTag) throws JSONException {
        // Unknown tags return null rather than an empty AppData, so callers must null-check;
        // apiUrl plays no part in the choice.
        switch (requestTag) {
            case "ORDER_SEARCH_INFO":
                return parsePurchasedProductInfo(output);
            case "HAS_SD_CARD_PRODUCT":
                return parseHasSdCardProduct(output);
            case "ORDER_SEARCH_PAID_INFO":
                return parseOrderSearchPaidInfoResponse(output);
            default:
                return null;
        }
    }

    private AppData parsePurchasedProductInfo(String output) throws JSONException {
        // The returned AppData is always left empty here; the method's effect lies in the
        // persisted list, the profile update and the tracking call.
        AppData data = new AppData();
        List<PurchasedProduct> purchasedProducts = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(output);

        // When the status isn't 200 or data/orders is absent, the list stays empty but the code
        // below still runs, so the profile gets subscription status 0.
        if (jsonObject.has("status_code") && jsonObject.getInt("status_code") == 200) {
            if(jsonObject.has("data")){
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject.has("orders") && dataObject.get("orders") instanceof JSONArray){
                    JSONArray orders = dataObject.getJSONArray("orders");
                    if(orders.length() > 0){
                        JSONObject order;
                        PurchasedProduct purchasedProduct;
                        for (int i = 0; i< orders.length(); i++){
                            order = orders.getJSONObject(i);
                            purchasedProduct = new PurchasedProduct();
                            // Ids that are missing or fail to parse fall back to -1, and missing
                            // names and descriptions fall back to " --- ".
                            purchasedProduct.setProductId(Utils.parseInt(order.optString("product_id"),-1));
                            purchasedProduct.setProductName(AppUtils.parseString(order.optString("product_name"), " --- "));
                            purchasedProduct.setUserId(Utils.parseInt(order.optString("user_id"),-1));
                            purchasedProduct.setStartDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(order.optString("product_start_date")));
                            purchasedProduct.setEndDate(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(order.optString("product_end_date")));
                            purchasedProduct.setProductDescription(AppUtils.parseString(order.optString("product_description"), " --- "));
                            purchasedProducts.add(purchasedProduct);
                        }

                        // Persists only when at least one order was read; an empty orders array
                        // leaves previously stored products untouched.
                        new ProductManager().persistPurchasedProductInfo(purchasedProducts);
                    }
                }
            }
        }

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            // The status follows whether any order was parsed: two orders give 1, while an error
            // response or an empty array gives 0.
            if (purchasedProducts.isEmpty()) {
                newProfileData.setSubscriptionStatus(0);
            } else {
                newProfileData.setSubscriptionStatus(1);
            }
            new AuthManager().updateUserProfile(newProfileData);
        }

        // Tracking is sent on every call, even with an empty list.
        AppUtils.sendProductsWebEngageTracking(purchasedProducts);

        return data;
    }

    private AppData parseOrderSearchPaidInfoResponse(String output) throws JSONException {
        AppData data = new AppData();

        JSONObject jsonObject = new JSONObject(output);
        // Error code 2 is set only when the status isn't 200 or data is missing; a data object
        // without an orders array returns with no error code and changes nothing.
        if (jsonObject.has("status_code") && jsonObject.getInt("status_code") == 200 && jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if(dataObject.has("orders") && dataObject.get("orders") instanceof JSONArray){
                    JSONArray orders = dataObject.getJSONArray("orders");
                    List<ProductAccessData> list = new ArrayList<>();
                    List<GradeSlots> gradeSlotsList = new ArrayList<>();
                    if(orders.length() > 0){
                        JSONObject orderObject;
                        JSONObject accessObject;
                        JSONArray accessObjectList;
                        ProductAccessData accessData;
                        boolean hasAccess = false;
                        for (int i = 0; i< orders.length(); i++){
                            orderObject = orders.getJSONObject(i);
                            // Runs once per order, so with several orders the last one's
                            // learning_mode_id wins; optInt gives 0 when the key is absent.
                            SharedPrefUtils.setUserLearningMode(orderObject.optInt("learning_mode_id"));
                            // getJSONArray throws JSONException when an order has no access array,
                            // which aborts the whole parse before anything is saved.
                            accessObjectList = orderObject.getJSONArray("access");
                            // Once true it stays true, so hasAccess ends true if any order has at
                            // least one access entry: orders with 0, 2 and 0 entries give true.
                            if (!hasAccess) {
                                if (accessObjectList.length() > 0) {
                                    hasAccess = true;
                                } else {
                                    hasAccess = false;
                                }
                            }

                            for(int j= 0; j < accessObjectList.length(); j++){
                                accessObject = accessObjectList.getJSONObject(j);

                                accessData = new ProductAccessData();
                                // The user id is set only for a logged-in user (id above 0);
                                // otherwise ProductAccessData keeps its own default.
                                if(QuavodorApplication.getInstance().getLoggedInUserId()>0){
                                    accessData.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                                }

                                // Each numeric field falls back to 0 when missing or unparseable.
                                accessData.setBoardId(AppUtils.parseInt(accessObject.optString("curriculum_id"), 0));
                                accessData.setCourseId(AppUtils.parseInt(accessObject.optString("course_id"), 0));
                                accessData.setSubjectId(AppUtils.parseInt(accessObject.optString("subject_id"), 0));
                                accessData.setIsLive(AppUtils.parseInt(accessObject.optString("is_live"), 0));
                                accessData.setBatchDimension(AppUtils.parseInt(accessObject.optString("set_batch_dimension"), 0));

                                // get throws when dimensions is absent; a value that isn't a JSON
                                // object, such as an array, leaves the dimension ids unset.
                                Object object = accessObject.get("dimensions");
                                JSONObject accessObject1;
                                Set<String> set = new HashSet<>();
                                if(object instanceof JSONObject){
                                    accessObject1 = (JSONObject)object;
                                    JSONArray arr1;
                                    JSONArray dimensionIds1;

                                    // names() is null for an empty object, so {} sets no dimension
                                    // ids.
                                    arr1 = accessObject1.names();
                                    if(arr1 != null){
                                        // Merges every id under every key into one set, dropping
                                        // duplicates: {"a":["1","2"],"b":["2","3"]} yields 1, 2
                                        // and 3, joined in HashSet order, which need not match the
                                        // input order.
                                        for (int k = 0; k < arr1.length(); k++) {
                                            dimensionIds1 = accessObject1.getJSONArray(arr1.getString(k));
                                            for (int l = 0; l < dimensionIds1.length(); l++) {
                                                set.add(dimensionIds1.getString(l));
                                            }
                                        }

                                        String dimensionIds = TextUtils.join(",", set);

                                        accessData.setDimensionIds(dimensionIds);
                                    }

                                }
                                accessData.setIsDoubtsOnChat(AppUtils.parseInt(accessObject.optString("is_doubt_on_chat"), 0));

                                // Access rows from all orders go into one list, saved together
                                // after the loop.
                                list.add(accessData);
                            }

                            JSONArray gradeSlotsJSONArray = orderObject.getJSONArray("grade_slots");
                            // An order without grade slots still yields one slot for its
                            // current_grade_id with -1 start and end dates, so every order
                            // contributes at least one slot.
                            if (gradeSlotsJSONArray.length() == 0) {
                                GradeSlots gradeSlots = new GradeSlots();
                                gradeSlots.setGradeId(AppUtils.parseInt(orderObject.getString("current_grade_id")));
                                gradeSlots.setStartDate(-1);
                                gradeSlots.setEndDate(-1);
                                gradeSlotsList.add(gradeSlots);
                            } else {
                                for (int grade = 0; grade < gradeSlotsJSONArray.length(); grade++) {
                                    JSONObject jsonObjectGradeSlot = gradeSlotsJSONArray.getJSONObject(grade);
                                    GradeSlots gradeSlots = new GradeSlots();
                                    gradeSlots.setGradeId(AppUtils.parseInt(jsonObjectGradeSlot.getString("gradeId")));

                                    // -1 marks a start or end date that convertyyyyMMddIntoDate
                                    // could not turn into a Date.
                                    Date date = AppUtils.convertyyyyMMddIntoDate(jsonObjectGradeSlot.getString("startDate"));
                                    if (date != null) {
                                        gradeSlots.setStartDate(date.getTime());
                                    } else {
                                        gradeSlots.setStartDate(-1);
                                    }
                                    date = AppUtils.convertyyyyMMddIntoDate(jsonObjectGradeSlot.getString("endDate"));
                                    if (date != null) {
                                        gradeSlots.setEndDate(date.getTime());
                                    } else {
                                        gradeSlots.setEndDate(-1);
                                    }

                                    gradeSlotsList.add(gradeSlots);
                                }
                            }

                        }
                        // Both saves happen only after every order has parsed, so a JSONException
                        // partway through saves nothing.
                        new ProductManager().saveAccessList(list);
                        new ProductManager().saveGradeSlots(gradeSlotsList);

                        // This path can only raise the status to 1; orders without access never
                        // set it back to 0 here.
                        if (hasAccess) {
                            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                            if (newProfileData != null) {
                                newProfileData.setSubscriptionStatus(1);
                                new AuthManager().updateUserProfile(newProfileData);
                            }
                        }
                    }else{
                        // no paid orders: clear the stored access
                        QuavodorApplication.getInstance().getHelper().clearAccessTable();
                    }
                }
        }else{
            // 2 signals a non-200 status or a missing data object.
            data.setErrorCode(2);
        }
        return data;
    }

    /**
     * Returns true when any order's has_sdcard equals "1" (case ignored) and stops at the first
     * match. There is no status_code check, and a missing data, orders or has_sdcard key throws
     * JSONException.
     */
    private AppData parseHasSdCardProduct(String output) throws JSONException {
        AppData appData = new AppData();
        JSONObject Obj = new JSONObject(output);
        Obj = Obj.getJSONObject("data");
        JSONArray Array = Obj.getJSONArray("orders");
        boolean hassDcard = false;
        for (int i = 0; i < Array.length(); i++) {
            Obj = Array.getJSONObject(i);
            if (Obj.getString("has_sdcard").equalsIgnoreCase("1")) {
                hassDcard = true;
                break;
            }
        }
        // The flag becomes the data payload; an empty orders array gives false.
        appData.setData(hassDcard);
        return appData; }

}
