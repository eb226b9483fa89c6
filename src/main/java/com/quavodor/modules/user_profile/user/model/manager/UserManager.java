package com.quavodor.modules.user_profile.user.model.manager;

import android.content.ContentValues;
import android.net.Uri;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds URLs for profile-related APIs and sends them through Manager. UserParser picks the parser
 * for each response by request tag.
 */
public class UserManager extends Manager {

	private static final String TAG = "UserManager";
	private static final String API_FEEDBACK = CommonConstants.MN_DOMAIN_NAME
			+ "/users/savenewnavFeedback";
	private static final String URL_GET_COUNTRY_DETAIL = CommonConstants.MN_DOMAIN_NAME
			+ "/userapi/location?op_code=ip_location&version=2";
	private static final String API_NEARBY_SCHOOL = CommonConstants.MN_DOMAIN_NAME
			+ "/schoolapi/schools?op_code=search_nearby_schools";
	private static String API_USER_SCHOOL_INFO = CommonConstants.MN_DOMAIN_NAME
			+ "/schoolapi/schools?op_code=search_city_schools";
	private static String API_USER_COUNTRIES_INFO = CommonConstants.MN_DOMAIN_NAME
			+ "/userapi/countries/";
	private static String API_USER_STATES_INFO = CommonConstants.MN_DOMAIN_NAME
			+ "/userapi/states";
	private static String API_USER_CITIES_INFO = CommonConstants.MN_DOMAIN_NAME
			+ "/userapi/cities";

	public UserManager() {
	}

	public UserManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}

	public void doPostFeedback(String requestTag, Map params,
			HashMap<String, File> images) {
		// A non-empty image map is sent as a multipart upload. An empty map is sent as a plain
		// post.
		if (images.size() != 0) {
			uploadFiles(API_FEEDBACK, null, params, images, requestTag);
		} else
			postData(API_FEEDBACK, null, params, requestTag);
	}

	/**
	 * Validates user name.
	 * 
	 * @param userName
	 *            Username to be validated
	 * @return ContentValues {@link boolean} isValid, {@link String} message(if
	 *         invalid)
	 */
	public ContentValues validateUserName(String userName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isValid", true);
		// The length check runs first so that out-of-range names get the length message. Only
		// names of 5 to 20 characters reach the pattern.
		if (userName.length() < 5 || userName.length() > 20) {
			contentValues.put("isValid", false);
			contentValues.put("message",
					"Username should be between 5 to 20 characters");
		} else {
			// The first character comes from [a-z0-9_-], followed by at least four groups that
			// each end in a letter or digit. For example, "abcde" matches, "Abcde" fails on case,
			// "a.bcd" yields only three groups and fails, and a trailing '.', '_' or '-' always
			// fails.
			Pattern pattern = Pattern
					.compile("^[a-z0-9_-]+([._-]{0,1}[a-z0-9]){4,20}$");
			Matcher matcher = pattern.matcher(userName);
			contentValues.put("isValid", matcher.matches());
			if (!matcher.matches()) {
				contentValues
						.put("message",
								"Invalid username. Username can contain a-z, 0-9, ., - and _ only");
			}
		}
		return contentValues;
	}

	/**
	 * Gets nearby school search result.
	 * 
	 * @param tag
	 *            Request tag
	 * @param pin
	 *            Pin code
	 */
	public void getNearBySchoolSearchResults(String tag, String pin) {
		// The pin is appended unencoded. UserParser.parseGoogleResponse reads this response under
		// the tag "nearby_school_list_by_pin_code".
		String url = "https://maps.googleapis.com/maps/api/geocode/json?address="
				+ pin;
		getData(url, null, tag);
	}

	/**
	 * Gets nearby school search result.
	 * 
	 * @param tag
	 *            Request tag
	 * @param latValue
	 *            latitude value
	 * @param longValue
	 *            longitude value
	 */
	public void getNearBySchoolSearchResults(String tag, Double latValue,
			Double longValue) {
		// String concatenation turns a null Double into the text "null" in the query.
		String url = API_NEARBY_SCHOOL + "&lat=" + latValue;
		url = url + "&long=" + longValue + "&mode=2&offset=0&limit=500&certified=1";
		getData(url, null, tag);
	}

	/**
	 * Gets current country detail.
	 * 
	 * @param requestTag
	 *            Request tag
	 */
	public void getCurrentCountryDetail(String requestTag) {
		getData(URL_GET_COUNTRY_DETAIL, null, requestTag);
	}

	/**
	 * Gets user school.
	 * 
	 * @param requestTag
	 *            Request tag
	 * @param value
	 *            School name to search for
	 * @param cityid
	 *            Country id
	 */
	public void getUserSchool(String requestTag, String value, String cityid) {
		// cityid is sent as the country_id parameter. Only the query text is URL-encoded.
		String url = API_USER_SCHOOL_INFO + "&country_id=" + cityid;
		url = url + "&query=" + Uri.encode(value)
				+ "&mode=2&offset=0&limit=500&certified=1";
		getData(url, null, requestTag);
	}

	/**
	 * Gets the list of states of a country.
	 * 
	 * @param requestTag
	 *            Request tag
	 * @param countryId
	 *            Country id
	 */
	public void getStatesList(String requestTag, int countryId) {
		Map<String, String> params = null;
		String queryString = "?country_id=" + countryId;
		getData(API_USER_STATES_INFO + queryString, params, requestTag);
	}

	/**
	 * Gets the list of cities.
	 * 
	 * @param requestTag
	 *            Request tag
	 * @param countryId
	 *            State id for India, country id otherwise
	 * @param cityName
	 *            Country name; "India" queries cities by state
	 */
	public void getCitiesList(String requestTag, int countryId, String cityName) {
		String queryString = "";
		// This must agree with UserParser.parseCityResponse, which branches on the same exact,
		// case-sensitive "India" and expects the matching response shape. A null cityName throws.
		if (cityName.equals("India"))
			queryString = "?state_id=" + countryId;
		else
			queryString = "?country_id=" + countryId;
		Map<String, String> params = null;
		getData(API_USER_CITIES_INFO + queryString, params, requestTag);
	}

	/**
	 * Add school manually.
	 * 
	 * @param requestTag
	 *            Request tag
	 * @param schoolName
	 *            School name
	 * @param schoolAddress
	 *            School address
	 * @param countryId
	 *            Country id
	 * @param stateId
	 *            State id
	 * @param cityId
	 *            City id
	 */
	public void addSchoolManually(String requestTag, String schoolName,
			String schoolAddress, String countryId, String stateId,
			String cityId) {
		Map<String, String> params = new HashMap<String, String>();
		String url = CommonConstants.MN_DOMAIN_NAME + "/schoolapi/schools/";
		params.put("name", schoolName);
		params.put("address", schoolAddress);
		params.put("countryId", countryId);
		params.put("stateId", stateId);
		params.put("cityId", cityId);
		postData(url, null, params, requestTag);
	}

	/**
	 * Gets detail from pin.
	 * 
	 * @param RequestTag
	 *            Request tag
	 * @param id
	 *            ID
	 */
	public void getDetailsFromPin(String RequestTag, String id) {
		// id is placed in the path unencoded. UserParser.parsePinCodeData selects the entry whose
		// source_id equals the value sent here.
		String url = CommonConstants.MN_DOMAIN_NAME + "/userapi/users/" + id
				+ "/location?source_id=8&version=2";
		getData(url, null, RequestTag);
	}

	/**
	 * Gets the list of countries.
	 * 
	 * @param requestTag
	 *            Request tag
	 */
	public void getCountriesList(String requestTag) {
		getData(API_USER_COUNTRIES_INFO, null, requestTag);
	}

	/**
	 * Uploads file to server.
	 * 
	 * @param requestTag
	 *            Request tag
	 * @param params
	 *            Request params
	 * @param file
	 *            List of files to upload
	 * @param mimeTypes
	 *            List of file's mime-types
	 */
	public void uploadFile(String requestTag, Map<String, String> params,
			Map<String, File> file, Map<String, String> mimeTypes) {
		String url = SharedPrefUtils.getUploadDomainNameConfig() + "/file/upload/";
		// Uses the uploadFiles overload that also takes per-file mime types.
		uploadFiles(url, null, params, file, requestTag, mimeTypes);
	}

}
