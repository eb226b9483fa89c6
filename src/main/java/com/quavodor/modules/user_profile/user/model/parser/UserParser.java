/*
 * Turns server JSON responses into AppData results, picking the parse routine by request tag in
 * parseApiResponse. Country, state and city responses are JSON objects of id/name pairs; each pair
 * becomes a Place, and the list is sorted by name through sortByComparator. The city parse also
 * depends on the values given to the constructor: inputvalue picks the response layout and
 * inputkey names the nested object to read. School lists are decoded item by item with Gson, and
 * the other responses map status and error fields onto the AppData error message, error code and
 * data.
 */
package com.quavodor.modules.user_profile.user.model.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.user_profile.user.model.data.MnLocation;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.data.UserSchool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements ApiParser {

	private static final String TAG = UserParser.class.getName();
	/**
	 * Only parseCityResponse reads these, and it needs inputvalue to be non-null, so a parser that
	 * handles GET_CITIES must be built with one of the argument constructors.
	 */
	private String inputkey, inputvalue;
	private String Countrykey, Statevalue, Cityvalue, Countryvalue;
	
	private Context context;

	public UserParser() {
	}

	public UserParser(String Countrykey, String inputkey, String inputvalue) {
		this.Countrykey = Countrykey;
		this.inputkey = inputkey;
		this.inputvalue = inputvalue;
	}

	/**
	 * Supplies the key and value that the GET_CITIES parse needs, with Countrykey left null.
	 */
	public UserParser(String inputkey, String inputvalue) {
		this.inputkey = inputkey;
		this.inputvalue = inputvalue;
	}

	@Override
	public AppData parseApiResponse(String url, String serverJsonResponse,
			String requestTag) throws JSONException {
		AppData appData = null;
		// A tag that matches no case returns null, just as a sub-parser that returns null does;
		// JSONExceptions thrown by the sub-parsers reach the caller.
		switch (requestTag) {
		case "GET_USER_SCHOOL_TAG":
			appData = parseUserProfileSchoolData(serverJsonResponse);
			break;
		case "ADD_SCHOOL_MANUALLY_TAG":
			appData = parseUserProfileSchool(serverJsonResponse);
			break;

		case "GET_CITIES": {
			appData = parseCitiesData(serverJsonResponse);
		}
			break;
		case "GET_STATES": {
			appData = parseStatesData(serverJsonResponse);

		}
			break;
		case "GET_COUNTRIES": {
			appData = parseCountriesData(serverJsonResponse);

		}
			break;
		case "GET_INFO_FROM_PINCODE":
			appData = parsePinCodeData(serverJsonResponse);
			break;
		case "current_country_detail":
			appData = parseCurrentCountryResponse(serverJsonResponse);
			break;
		case "CHANGE_PASSWORD":
			appData = parseChangepasswordResponse(serverJsonResponse);
			break;
		case "UPLOAD_FILE":
			appData = parseUploadFile(serverJsonResponse);
			break;
		case "feedback_post":
			appData = parseFeedbackResponse(serverJsonResponse);
			break;
		case "nearby_school_list_by_pin_code":
			appData = parseGoogleResponse(serverJsonResponse);
			break;
		case "request_tag_nearby_school_list":
			appData = parseNearBySchoolData(serverJsonResponse);
			break;
		}
		return appData;
	}

	private AppData parseFeedbackResponse(String serverJsonResponse)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(serverJsonResponse);
		// Only status 0 counts as a failure; any other status returns an AppData with no error
		// set, and a missing status throws.
		if (jsonObject.getInt("status") == 0) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.getString("message"));
		}
		return appData;
	}

	/**
	 * Reads lat and lng from geometry.location of the first geocoding result only. Any status
	 * other than OK gives a location with null coordinates and only an error message set.
	 */
	private MnLocation parseGoogleResponse(String serverJsonResponse)
			throws JSONException {
		MnLocation appData = new MnLocation();
		JSONObject jsonObject = new JSONObject(serverJsonResponse);
		String tempString = jsonObject.getString("status");
		if (tempString.equals("OK")) {
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			JSONObject arrayJsonObject = jsonArray.getJSONObject(0);
			JSONObject geometry = arrayJsonObject
					.getJSONObject("geometry");
			JSONObject location = geometry
					.getJSONObject("location");
			appData.setLatitude(location.getDouble("lat"));
			appData.setLongitude(location.getDouble("lng"));
		} else {
			appData.setErrorMessage("Could not search nearby schools from your pin code. Please search your school by name");
		}
		return appData;
	}

	/**
	 * A missing "schools" key, bad JSON or a Gson failure is caught and null is returned, while an
	 * empty array returns an empty Schools. Array entries that are not objects are skipped.
	 */
	public static Schools parseNearBySchoolData(String serverJsonResponse) {
		try {
			Gson g = new Gson();
			Schools schools = new Schools();
			JSONArray jArray = new JSONObject(serverJsonResponse)
					.getJSONArray("schools");
			if (jArray != null && jArray.length() > 0) {
				for (int idx = 0; idx < jArray.length(); idx++) {
					JSONObject jItem = jArray.optJSONObject(idx);
					if (jItem != null) {
						UserSchool userschool = g.fromJson(jItem.toString(),
								UserSchool.class);
						schools.addFeedList(userschool);
					}
				}
			}
			return schools;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private AppData parseStatesData(String serverJsonResponse) {
		List<Place> StatesList = new ArrayList<Place>();
		AppData appData = new AppData();
		appData.setData(parseServerResponse(serverJsonResponse));
		return appData;
	}

	/**
	 * Expects a "states" object of id/name pairs. A missing key returns an empty list, and a
	 * JSONException in the middle of the loop returns the places read so far, unsorted.
	 */
	private List<Place> parseServerResponse(String serverJsonResponse) {
		List<Place> StatesList = new ArrayList<Place>();
		try {
			JSONObject jObj = new JSONObject(serverJsonResponse);

			Object strjObject = jObj.get("states");
			JSONObject jsonObject = jObj.getJSONObject("states");

			final Iterator<String> itr = jsonObject.keys();
			while (itr.hasNext()) {
				Place state = new Place();
				String key = itr.next();
				String value = jsonObject.getString(key);
				state.setKey(key);
				state.setValue(value);
				StatesList.add(state);

			}
			// The list is sorted in place and the same list comes back, so the cast only restores
			// the element type.
			StatesList = (List<Place>) sortByComparator(StatesList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return StatesList;
	}

	/**
	 * For "India" the cities sit in the object named by inputkey. For any other value, every
	 * top-level entry is an object of city id/name pairs, and all of them are merged into one
	 * list.
	 */
	private List<Place> parseCityResponse(String serverJsonResponse) {
		List<Place> citylist = new ArrayList<Place>();
		if (inputvalue.equals("India")) {
			try {
				JSONObject jsonObject = new JSONObject(serverJsonResponse);
				JSONObject jsonObjectDel = jsonObject.getJSONObject("" + inputkey);
				final Iterator<String> itr = jsonObjectDel.keys();
				while (itr.hasNext()) {
					String key = itr.next();
					String value = jsonObjectDel.getString(key);
					Place city = new Place();
					city.setKey(key);
					city.setValue(value);
					citylist.add(city);
				}
				citylist = (List<Place>) sortByComparator(citylist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject jObj = new JSONObject(serverJsonResponse);
				final Iterator<String> itr = jObj.keys();
				while (itr.hasNext()) {

					String groupKey = itr.next();
					JSONObject jsonObject = jObj.getJSONObject(groupKey);

					final Iterator<String> itrcity = jsonObject.keys();
					while (itrcity.hasNext()) {
						Place CityL = new Place();
						String key = itrcity.next();
						String value = jsonObject.getString(key);
						CityL.setKey(key);
						CityL.setValue(value);
						citylist.add(CityL);
					}
					// Sorting after each group re-sorts the whole merged list. For example, groups
					// {1:"Zed"} then {2:"Amy"} give [Zed] and then [Amy, Zed], so the final list
					// is ordered across groups.
					citylist = (List<Place>) sortByComparator(citylist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return citylist;
	}

	/**
	 * Sorts list of places in ascending order of value.
	 * 
	 * @param list
	 *            List of places to sort
	 * @return Sorted list
	 */
	private static List sortByComparator(List<Place> list) {
		// String.compareTo is case-sensitive, so "Zurich" sorts before "amsterdam" because 'Z' is
		// 90 and 'a' is 97. Collections.sort is stable, so equal names keep their insertion order.
		Collections.sort(list, new Comparator<Place>() {
			public int compare(final Place object1, final Place object2) {
				return object1.getValue().compareTo(object2.getValue());
			}
		});

		return list;

	}

	private AppData parseCountriesData(String serverJsonResponse) {
		List<Place> StatesList = new ArrayList<Place>();
		AppData appData = new AppData();
		appData.setData(parseCountryJsonResponse(serverJsonResponse));

		return appData;
	}

	private AppData parseCitiesData(String serverJsonResponse) {
		List<Place> StatesList = new ArrayList<Place>();
		AppData appData = new AppData();
		appData.setData(parseCityResponse(serverJsonResponse));

		return appData;
	}

	/**
	 * Treats every top-level key as a country id mapped to its name. On a JSONException it returns
	 * the entries gathered so far, unsorted.
	 */
	private List parseCountryJsonResponse(String serverJsonResponse) {

		List<Place> CountryList = new ArrayList<Place>();
		try {
			JSONObject jObj = new JSONObject(serverJsonResponse);
			final Iterator<String> itr = jObj.keys();
			while (itr.hasNext()) {
				Place country = new Place();
				String key = itr.next();
				String value = jObj.getString(key);
				country.setKey(key);
				country.setValue(value);
				CountryList.add(country);

			}
			CountryList = (List<Place>) sortByComparator(CountryList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CountryList;
	}

	private AppData parseUserProfileSchool(String serverJsonResponse)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(serverJsonResponse);
			// On error, data is set to "failed" along with the message. On success, data is the
			// raw response string. A parse failure is logged and reported like an error.
			if (jsonObject.has("error")) {
				// If "error" is present but not an object, getJSONObject throws, and the catch
				// below turns that into the same failed result.
				JSONObject jsonObjectErrors = jsonObject.getJSONObject("error");
				int errorCode = jsonObjectErrors.optInt("code");
				String errorMsg = jsonObjectErrors.optString("message");
				appData.setErrorMessage(errorMsg);
				appData.setData("failed");
			} else {
				appData.setData(serverJsonResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			appData.setErrorMessage(e.getMessage());
			appData.setData("failed");
		}

		return appData;
	}

	/**
	 * Status 0 or an empty data array returns null. Status 1 returns the first entry whose
	 * source_id is "8", matching the source_id=8 that UserManager.getDetailsFromPin puts in its
	 * query; with no such entry, or with any other status, an empty AppData comes back.
	 */
	private AppData parsePinCodeData(String serverJsonResponse)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(serverJsonResponse);
		if (jsonObject.getInt("status") == 0) {
			return null;
		} else if (jsonObject.getInt("status") == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// An entry with no source_id makes getString throw, and the JSONException
					// leaves this parser.
					if (obj.getString("source_id").equals("8")) {
						appData.setData(obj);
						return appData;
					}
				}
			} else {
				return null;
			}
		}
		return appData;
	}

	private AppData parseUploadFile(String serverJsonResponse)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(serverJsonResponse);
		// A missing status is treated like status 1 and falls through to the data check.
		if (jObject.has("status") && jObject.getInt("status") != 1) {
			if (jObject.has("error")) {
				// When an "error" key exists it must be an object; otherwise getJSONObject throws.
				JSONObject error = jObject.getJSONObject("error");
				appData.setErrorCode(error.optInt("code"));
				appData.setErrorMessage(error.optString("message"));
			} else {
				appData.setErrorCode(0);
				// This branch runs only when there is no "error" key, so the message is always the
				// fallback "Unknown Error".
				appData.setErrorMessage(jObject.optString("error",
						"Unknown Error"));
			}
		} else if (jObject.has("data")) {
			// For example, {"status":1,"data":[{...}]} stores the array as data; an empty array,
			// or no data key at all, only sets error code 0.
			JSONArray imageData = jObject.getJSONArray("data");
			if (imageData != null && imageData.length() > 0) {
				appData.setData(imageData);
			} else {
				appData.setErrorCode(0);
			}
		} else {
			appData.setErrorCode(0);
		}
		return appData;
	}

	private AppData parseCurrentCountryResponse(String serverJsonResponse)
			throws JSONException {
		CountryData appData = new CountryData();
		JSONObject jsonObject = new JSONObject(serverJsonResponse);
		// Status 1 copies six string fields of "data" into CountryData; any other status reads
		// error.message and error.code instead. A missing field in either branch throws
		// JSONException to the caller.
		if (jsonObject.getInt("status") == 1) {
			jsonObject = jsonObject.getJSONObject("data");
			appData.setIpAddress(jsonObject.getString("ip"));
			appData.setCountryId(jsonObject.getString("country_id"));
			appData.setCountryName(jsonObject.getString("country_name"));
			appData.setCountryCode(jsonObject.getString("country_code"));
			appData.setIsActive(jsonObject.getString("is_active"));
			appData.setGeoIpId(jsonObject.getString("geoip_id"));
		} else {
			JSONObject jsonerror = jsonObject.getJSONObject("error");
			appData.setErrorMessage(jsonerror.getString("message"));
			appData.setErrorCode(jsonerror.getInt("code"));
		}
		return appData;
	}

	private AppData parseChangepasswordResponse(String serverJsonResponse)
			throws JSONException {
		AppData appData = new AppData();
		MLog.d("apiResponse", "apiResponse grade\t" + serverJsonResponse);
		String errorMsg = "";
		JSONObject jsonObject = new JSONObject(serverJsonResponse);
		// An "error" object takes priority over "status". On success the status value, read as a
		// string, becomes the data; with neither key present the AppData stays empty.
		if (jsonObject.has("error")) {
			JSONObject jsonObjectErrors = jsonObject.getJSONObject("error");
			int errorCode = jsonObjectErrors.optInt("code");
			errorMsg = jsonObjectErrors.optString("message");
			appData.setErrorCode(0);
			appData.setErrorMessage(errorMsg);
		} else if (jsonObject.has("status")) {
			errorMsg = jsonObject.optString("status");
			appData.setData(errorMsg);
		}
		return appData;
	}

	/**
	 * Unlike parseNearBySchoolData, this expects a top-level JSON array rather than an object with
	 * a "schools" key. A non-array response is caught and null is returned, and entries that are
	 * not objects are skipped.
	 */
	public static Schools parseUserProfileSchoolData(String serverJsonResponse) {
		try {
			Gson g = new Gson();
			Schools schools = new Schools();
			JSONArray jArray = new JSONArray(serverJsonResponse);
			if (jArray.length() > 0) {
				for (int idx = 0; idx < jArray.length(); idx++) {
					JSONObject jItem = jArray.optJSONObject(idx);
					if (jItem != null) {
						UserSchool userschool = g.fromJson(jItem.toString(),
								UserSchool.class);
						schools.addFeedList(userschool);
					}
				}
			}
			return schools;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
