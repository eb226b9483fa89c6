/*
 * Declares the contract for sending web requests: get, form post, JSON post, put and file upload.
 * Each takes a URL, a header map and a tag name, and cancelRequestByTag takes a tag name. Every
 * method returns void, so no result comes back from the call itself.
 */
package com.quavodor.application.model.manager;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface WebServiceRules {
	
	public void getData(String strUrl, final Map<String, String> headers, String tagName);

	public void postData(String strUrl, final Map<String, String> headers,
		final Map<String, String> params, String tagName);
	
	public void postJSONRequest(String strUrl, final Map<String, String> headers, JSONObject data, String tagName);

	/**
	 * Takes headers before params, as postData does.
	 */
	public void putData(String strUrl, final Map<String, String> headers, final Map<String, String> params, String tagName);

	public void uploadFiles(String strUrl, final Map<String, String> headers, Map<String, String> params, Map<String, File> files, String tagName, Map<String, String> fileTypes);

	/**
	 * Takes a tag name of the same String type as the tagName passed to each request method.
	 */
	public void cancelRequestByTag(String tagName);
}
