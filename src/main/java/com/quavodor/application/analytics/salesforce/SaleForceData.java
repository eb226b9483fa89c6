/*
 * Holds the parsed result of both Salesforce calls on top of the fields inherited from AppData.
 * These are the OAuth token answer (token type, access token, instance URL), the lead answer
 * (record ID) and the error details. Setters return the same object for chaining, except
 * setHttpError, which returns nothing.
 */
package com.quavodor.application.analytics.salesforce;

import com.quavodor.application.model.data.AppData;

public class SaleForceData extends AppData {

    /**
     * OAuth error code, set only when the token answer contains an error key.
     */
    private String error;
    private String errorDescription;
    /**
     * SalesForceManager composes this on failure as the API type tag, then " API failed, Error ->
     * ", then the description. The parser never sets it.
     */
    private String httpError;
    private String tokenType;
    private String accessToken;
    private String instanceUrl;
    /**
     * Record ID from the lead answer. On success without a recordId it holds the text "success:
     * true", so callers still see a non-empty value.
     */
    private String salesForce_record_ID;

    public String getError() {
        return error;
    }

    public SaleForceData setError(String error) {
        this.error = error;
        return this;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public SaleForceData setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
        return this;
    }

    public String getTokenType() {
        return tokenType;
    }

    public SaleForceData setTokenType(String tokenType) {
        this.tokenType = tokenType;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SaleForceData setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getInstanceUrl() {
        return instanceUrl;
    }

    public SaleForceData setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
        return this;
    }

    public String getSalesForce_record_ID() {
        return salesForce_record_ID;
    }

    public SaleForceData setSalesForce_record_ID(String salesForce_record_ID) {
        this.salesForce_record_ID = salesForce_record_ID;
        return this;
    }

    public String getHttpError() {
        return httpError;
    }

    public void setHttpError(String httpError) {
        this.httpError = httpError;
    }

    /**
     * Lists every field. SalesForceManager sends this string as the log value of its tracking
     * events.
     */
    @Override
    public String toString() {
        return "SaleForceData{" +
                "error='" + error + '\'' +
                ", errorDescription='" + errorDescription + '\'' +
                ", httpError='" + httpError + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", instanceUrl='" + instanceUrl + '\'' +
                ", salesForce_record_ID='" + salesForce_record_ID + '\'' +
                '}';
    }
}
