/*
 * Contract for turning a raw API response string into an AppData object; the constants name the
 * JSON keys and status values that parsers read.
 */
package com.quavodor.application.model.parser;

import com.quavodor.application.model.data.AppData;

import org.json.JSONException;

/**
 * Parser must implement this interface.
 * 
 *
 */
public interface ApiParser {

	// Generalized keys we are looking after
	public static final String STATUS = "status";
	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";
	public static final String DATA = "data";
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	
	/**
	 * Receives the request url and tag alongside the body; JSON errors propagate to the caller as
	 * JSONException.
	 */
	public AppData parseApiResponse(final String url, final String response, String requestTag) throws JSONException;
}
