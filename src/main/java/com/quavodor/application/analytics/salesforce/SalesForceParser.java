/*
 * Turns the raw JSON text of the two Salesforce answers into SaleForceData, choosing the parse by
 * the API type tag attached to the request. Any other tag yields null. Malformed JSON makes the
 * JSONObject constructor throw, and that JSONException propagates out of parseApiResponse.
 */
package com.quavodor.application.analytics.salesforce;

import android.text.TextUtils;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesForceParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String baseUrl, String apiResponse, String apiType) throws JSONException {

        switch (apiType) {
            case SalesForceManager.SEND_LEAD_DATA:
                return parseLeadResponse(apiResponse);

            case SalesForceManager.GET_SALES_FORCE_ACCESS_TOKEN:
                return parseTokenResponse(apiResponse);
        }

        return null;
    }

    /**
     * An error key marks an OAuth failure: its error_description becomes both the inherited error
     * message and the description. Otherwise access_token, token_type and instance_url are copied
     * only when present, so absent ones stay null.
     */
    private AppData parseTokenResponse(String apiResponse) throws JSONException {
        SaleForceData salesForceData = new SaleForceData();

        JSONObject jsonObject = new JSONObject(apiResponse);
        if (jsonObject.has("error")) {
            salesForceData.setError(jsonObject.getString("error"));
            salesForceData.setErrorDescription(jsonObject.optString("error_description"));
            salesForceData.setErrorMessage(jsonObject.optString("error_description"));
        } else {

            if (jsonObject.has("access_token")) {
                salesForceData.setAccessToken(jsonObject.getString("access_token"));
            }

            if (jsonObject.has("token_type")) {
                salesForceData.setTokenType(jsonObject.getString("token_type"));
            }

            if (jsonObject.has("instance_url")) {
                salesForceData.setInstanceUrl(jsonObject.getString("instance_url"));
            }

        }

        return salesForceData;
    }

    /**
     * Without a success key the object comes back empty. On success true it holds the recordId, or
     * "success: true" when that is empty, plus the message, which defaults to "NA". On success
     * false with no recordId the message is required and getString throws if it is absent. With a
     * recordId, that ID is kept and the message defaults to "NA".
     */
    private AppData parseLeadResponse(String apiResponse) throws JSONException {
        SaleForceData saleForceData = new SaleForceData();

        JSONObject jsonObject = new JSONObject(apiResponse);
        if (jsonObject.has("success")) {
            boolean isSucceed = jsonObject.getBoolean("success");
            if (isSucceed){
                String salesForceRecordID = AppUtils.parseString(jsonObject.optString("recordId", null), null);
                saleForceData.setSalesForce_record_ID(TextUtils.isEmpty(salesForceRecordID) ? "success: true" : salesForceRecordID);
                saleForceData.setErrorDescription(jsonObject.optString("message", "NA"));
            } else {
                String salesForceRecordID = AppUtils.parseString(jsonObject.optString("recordId", null), null);
                if (TextUtils.isEmpty(salesForceRecordID)){
                    // Failed with Error Message
                    saleForceData.setErrorMessage(jsonObject.getString("message"));
                    saleForceData.setErrorDescription(jsonObject.getString("message"));
                } else {
                    saleForceData.setSalesForce_record_ID(salesForceRecordID);
                    saleForceData.setErrorDescription(jsonObject.optString("message", "NA"));
                }
            }
        }

        return saleForceData;
    }
}
