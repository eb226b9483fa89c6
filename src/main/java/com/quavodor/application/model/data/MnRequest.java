/*
 * Holds the parts of one request as plain fields: a tag, an API URL, a method type string, header
 * and parameter maps, a JSON body and a map from names to files. Each setter stores its argument
 * and returns this, so a request can be built in one chained expression. Fields never set stay
 * null, and nothing here checks that the values fit together.
 */
package com.quavodor.application.model.data;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MnRequest {
    private String requestTag;
    private String apiUrl;
    private String methodType;
    private Map<String,String> requestHeader;
    private Map<String,String> params;
    private JSONObject requestBody;
    private Map<String,File> fileInputParams;

    public String getRequestTag() {
        return requestTag;
    }

    public MnRequest setRequestTag(String requestTag) {
        this.requestTag = requestTag;
        return this;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public MnRequest setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
        return this;
    }

    public String getMethodType() {
        return methodType;
    }

    public MnRequest setMethodType(String methodType) {
        this.methodType = methodType;
        return this;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    /**
     * The map is kept by reference, so changes the caller makes to it afterwards show up in this
     * request; the same holds for the other maps and the JSON body.
     */
    public MnRequest setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public MnRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public JSONObject getRequestBody() {
        return requestBody;
    }

    public MnRequest setRequestBody(JSONObject requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public Map<String, File> getFileInputParams() {
        return fileInputParams;
    }

    public MnRequest setFileInputParams(Map<String, File> fileInputParams) {
        this.fileInputParams = fileInputParams;
        return this;
    }
}
