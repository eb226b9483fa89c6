/*
 * Connects the auth screens to two stores: the local ORMLite tables for boards, grades,
 * board-grade mappings and user profiles, and the user and content HTTP endpoints. The local
 * methods work through the DAOs from getHelper(). They catch SQLException and hand back empty
 * lists, null, false or -1, so callers never see a database error. The remote methods build a URL
 * from CommonConstants.MN_DOMAIN_NAME, put the parameters in string maps or JSON, and pass them
 * with a caller-chosen request tag to the inherited getData, postData or postJSONRequest; none of
 * them returns the server reply. Profile writes also push the profile into the QuavodorApplication
 * singleton, and getAllBoardGradeData joins the mapping table with the board and grade tables to
 * build boards that carry their grades.
 */
package com.quavodor.modules.app_init_auth.model.maneger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The constructors only forward their arguments to Manager and store nothing here; getHelper(),
 * getData(), postData() and postJSONRequest() all come from that superclass.
 */
public class AuthManager extends Manager {

    //End Points

    public static final String API_REGISTER = CommonConstants.MN_DOMAIN_NAME + "/userapi/v1/register";

    /**
     * doRegister posts to this v3 endpoint; it differs from API_REGISTER only in the version
     * segment.
     */
    public static final String API_REGISTER_V3 = CommonConstants.MN_DOMAIN_NAME + "/userapi/v3/register";

    public static final String API_LOGIN = CommonConstants.MN_DOMAIN_NAME + "/userapi/v1/login";

    /**
     * doLogin posts to this v3 endpoint, not to the v1 API_LOGIN above.
     */
    public static final String API_LOGIN_V3 = CommonConstants.MN_DOMAIN_NAME + "/userapi/v3/login";

    /**
     * Both the plain and the detailed logout go through the private logout overload, which posts
     * to this URL unchanged.
     */
    public static final String USER_LOGOUT = CommonConstants.MN_DOMAIN_NAME + "/userapi/v3/users/_logout";

    public static final String URL_GET_COUNTRY_DETAIL = CommonConstants.MN_DOMAIN_NAME + "/userapi/location?op_code=ip_location&version=2";

    /**
     * Ends with "pincode=", so validatePinCode appends the code directly; for example "560001"
     * gives "...&pincode=560001", with no encoding done in this class.
     */
    public static final String URL_VALIDATE_PINCODE = CommonConstants.MN_DOMAIN_NAME + "/userapi/cities?op_code=validate_pincode&version=2&pincode=";

    /**
     * Interface fields are implicitly public static final, so these are int constants 1 to 4, one
     * per way of verifying a user; the values must stay distinct to tell the methods apart.
     */
    public interface VERIFICATION_TYPE {

        int PASSWORD = 1;
        int OTP = 2;
        int TRUE_CALLER_PAYLOAD = 3;
        int TRUE_CALLER_ACCESS_TOKEN = 4;

    }

    public AuthManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public AuthManager() {

    }

    public AuthManager(Dao dao) {
        super(dao);
    }

    //Board List

    public ArrayList<BoardData> getBoardList() {
        // Copies the query result into a new list, so the caller always gets a non-null,
        // modifiable list; it is empty when the table is empty or the query throws.
        ArrayList<BoardData> boardDatas = new ArrayList<BoardData>();
        try {
            List<BoardData> tempDatas = getHelper().getBoardDao().queryForAll();
            if (tempDatas != null && tempDatas.size() > 0) {
                boardDatas.addAll(tempDatas);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return boardDatas;
    }

    public void saveBoardList(ArrayList<BoardData> boardDatas) {
        // A null or empty input returns before the clear, so the stored boards survive an empty
        // server reply instead of being wiped.
        if (boardDatas != null && boardDatas.size() > 0) {
            clearBoardsTable();
            Iterator<BoardData> iterator = boardDatas.iterator();
            while (iterator.hasNext()) {
                BoardData data = iterator.next();
                // Each insert has its own try, so a failing row is logged and skipped and the rest
                // are still written; there is no transaction, so the table can end up partly
                // filled.
                try {
                    getHelper().getBoardDao().create(data);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearBoardsTable() {
        try {
            // Deletes every row but keeps the table and its schema, ready for the inserts in
            // saveBoardList.
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void pullBoardFromServer(String reqTag) {
        StringBuilder requestUrlBuilder = new StringBuilder();
        requestUrlBuilder.append(CommonConstants.MN_DOMAIN_NAME);
        // Asks only for curricula flagged selectable and active; the reply goes to the listener
        // under reqTag.
        requestUrlBuilder.append("/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1");
        getData(requestUrlBuilder.toString(), null, reqTag);
    }

    //load from web
    public void pullGradeFromServer(String reqTag, String boardId) {
        StringBuilder requestUrlBuilder = new StringBuilder();
        requestUrlBuilder.append(CommonConstants.MN_DOMAIN_NAME);
        requestUrlBuilder.append("/contentapi/v1/grades?filters[curriculumId]=");
        // boardId is appended as given; a null id would be written into the URL as the text
        // "null".
        requestUrlBuilder.append(boardId);
        getData(requestUrlBuilder.toString(), null, reqTag);
    }

    //User Profile

    public NewProfileData getUserProfile(long userId) {
        // -1 is the same "no user" value that getLoggedInUserId returns, so the result of that
        // method can be passed straight in.
        if (userId == -1) {
            return null;
        }
        NewProfileData profileData = null;
        try {
            // queryForId returns null when no row has this id, so the result is null both for a
            // missing user and for a query error.
            profileData = getHelper().getProfileDataDao().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return profileData;
    }

    public void saveUserProfile(NewProfileData profileData) {
        try {
            // setNewProfileData sits after create in the same try, so the app-wide profile only
            // changes when the insert succeeds.
            getHelper().getProfileDataDao().create(profileData);
            QuavodorApplication.getInstance().setNewProfileData(profileData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateUserProfile(NewProfileData profileData) {
        try {
            // Updates the row matching the profile's id. The singleton is refreshed only when the
            // update does not throw.
            getHelper().getProfileDataDao().update(profileData);
            QuavodorApplication.getInstance().setNewProfileData(profileData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isUserLoggedIn() {
        long loggedInCount = -1;
        try {
            // Counts the rows whose isUserLoggedIn column is true; the -1 start value survives a
            // failed query, and the check below turns it into false.
            loggedInCount = getHelper().getProfileDataDao().queryBuilder()
                    .where()
                    .eq("isUserLoggedIn", true)
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return loggedInCount <= 0 ? false : true;
    }

    public long getLoggedInUserId() {
        long userId = -1;
        try {
            // If several rows are flagged, the first row returned wins;
            // updateLoggedInUserInUserProfileTable is what keeps the flag on a single row.
            List<NewProfileData> profileData = getHelper().getProfileDataDao().queryForEq("isUserLoggedIn", true);
            if (profileData != null && profileData.size() > 0) {
                userId = profileData.get(0).getUserId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userId;
    }

    public void updateLoggedInUserInUserProfileTable(long userId) {
        try {
            UpdateBuilder<NewProfileData, Long> ub = getHelper().getProfileDataDao().updateBuilder();
            // Clears the flag on every row except userId's and leaves that row as it is, so it
            // must already be flagged for it to remain the only logged-in user.
            ub.updateColumnValue("isUserLoggedIn", false);
            ub.where().not().eq("userId", userId);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAllProfileLoggedOut() {
        try {
            // Resets both flags on all rows, so the next login has to fetch the profile details
            // again.
            UpdateBuilder<NewProfileData, Long> ub = getHelper().getProfileDataDao().updateBuilder();
            ub.updateColumnValue("isUserLoggedIn", false);
            ub.updateColumnValue("isProfileDetailFetched", false);
            ub.update();
            // The singleton is cleared only after the update succeeds; if the update throws, the
            // in-memory profile stays set.
            QuavodorApplication.getInstance().setNewProfileData(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //API

    public void sendResetPasswordLink(String reqTag, String email) {
        StringBuilder forgotPasswordBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        // v1 forgot-password keyed by email, with source_id fixed at "2"; genResetPasswordLink
        // below uses the v3 endpoint keyed by username.
        forgotPasswordBuilder.append("/userapi/v1/users/_forgot_password");
        Map<String, String> forgotPassword = new HashMap<String, String>();
        forgotPassword.put("email", email);
        forgotPassword.put("source_id", "2");
        postData(forgotPasswordBuilder.toString(), null, forgotPassword, reqTag);

    }

    public void genResetPasswordLink(String reqTag, String studentId) {
        StringBuilder genResetPasswordLinkBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        genResetPasswordLinkBuilder.append("/userapi/v3/users/_forgot_password");
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", studentId);

        postData(genResetPasswordLinkBuilder.toString(), null, postParams, reqTag);
    }

    public void doLogin(String loginReqTag, String userId, String password) {
        Map<String, String> loginPostParams = new HashMap<String, String>();
        loginPostParams.put("username", userId);
        loginPostParams.put("password", password);
        loginPostParams.put("login", "1");
        // Network type is read from the application context, not from a caller's context, so this
        // works without an Activity.
        String netWorkType = AppUtils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
        loginPostParams.put("networkType", netWorkType);
        postData(AuthManager.API_LOGIN_V3, null, loginPostParams, loginReqTag);

    }

    public void doRegister(String reqTag, Map<String, String> registerDataMap, Activity context) {
        String netWorkType = AppUtils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
        // Writes networkType into the caller's map, so the caller sees that key after the call.
        registerDataMap.put("networkType", netWorkType);
        Map<String, String> headers = AppUtils.getApiRequestHeader(context);
        String referrer = SharedPrefUtils.getReferrerString(context);
        // The customref header is added only for a non-empty referrer; for example, a referrer of
        // "utm_source=x" gives the value "playStoreReferrer=utm_source=x".
        if (!TextUtils.isEmpty(referrer)) {
            headers.put("customref", "playStoreReferrer=" + referrer);
        }
        postData(API_REGISTER_V3, headers, registerDataMap, reqTag);
    }

    public void logout(String reqTag) {
        // Passes null parameters, so the plain logout sends no device details, unlike logoutApp.
        logout(reqTag, null);
    }

    private void logout(String reqTag, Map<String, String> detailedPostParams) {
        StringBuilder logoutUrlBuilder = new StringBuilder(USER_LOGOUT);
        postData(logoutUrlBuilder.toString(), null, detailedPostParams, reqTag);
    }

    public void logoutUser(String reqTag) {
        // A null tag is replaced with "LOGOUT" so the response can still be matched by tag.
        String requestTag = reqTag;
        if (requestTag == null) {
            requestTag = "LOGOUT";
        }
        logout(requestTag);
    }

    public void logoutApp(Context context, String reqTag) {
        Map<String, String> detailedPostParams = new HashMap<String, String>();
        // Concatenating "" turns the numeric id into the string that the parameter map needs.
        detailedPostParams.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        detailedPostParams.put("appId", QuavodorApplication.getInstance().getPackageName());
        detailedPostParams.put("deviceId", AppUtils.getUniqueDeviceId(context));
        detailedPostParams.put("source", "1");
        detailedPostParams.put("osVersion", "Android " + Build.VERSION.RELEASE);
        detailedPostParams.put("appVersion", AppUtils.getAppVersionName(context) + "");
        // deviceType is "Tab" or "Phone", depending on AppUtils.isTablet.
        if (AppUtils.isTablet(context)) {
            detailedPostParams.put("deviceType", "Tab");
        } else {
            detailedPostParams.put("deviceType", "Phone");
        }
        // isLogOut "1" and pushNotificationStatus "0" are fixed for this call and are sent with
        // the device identity above.
        detailedPostParams.put("isLogOut", "1");
        detailedPostParams.put("pushNotificationStatus", "0");

        logout(reqTag, detailedPostParams);
    }

    public void getUserProfileData(String reqTag, long userId) {
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/userapi/v3/users/");
        // For example, userId 42 gives ".../userapi/v3/users/42?type=profile".
        urlBuilder.append(userId);
        urlBuilder.append("?type=profile");
        getData(urlBuilder.toString(), null, reqTag);
    }

    public void sendDeviceDetails(final Context context) {
        // This line is outside the try, so getNewProfileData() must be non-null before calling;
        // otherwise the exception reaches the caller.
        long studentId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/userapi/v1/users/");
        urlBuilder.append(studentId);
        String url = urlBuilder.toString();
        String manufacturer = Build.MANUFACTURER;
        // Appending "" turns a null Build field into the text "null" rather than leaving a null
        // value in the JSON.
        String brand = Build.BRAND + "";
        String product = Build.PRODUCT + "";
        String model = Build.MODEL + "";
        try {
            JSONObject postParams = new JSONObject();
            JSONObject metadata_deviceJsonObject = new JSONObject();

            metadata_deviceJsonObject.put("manufacturer", manufacturer + "");
            metadata_deviceJsonObject.put("brand", brand + "");
            metadata_deviceJsonObject.put("product", product + "");
            metadata_deviceJsonObject.put("model", model);

            int connType = NetworkUtils.getConnectionType(context);
            String connTxt;
            // Maps NetworkUtils connection codes: 0 becomes "WIFI", 1 becomes "MOBILE_DATA", and
            // any other value becomes "NA".
            switch (connType) {
                case 0:
                    connTxt = "WIFI";
                    break;
                case 1:
                    connTxt = "MOBILE_DATA";
                    break;
                default:
                    connTxt = "NA";
                    break;
            }

            metadata_deviceJsonObject.put("netConnection", connTxt);
            metadata_deviceJsonObject.put("networkType", NetworkUtils.getNetworkType(context) + "");
            metadata_deviceJsonObject.put("carrier", NetworkUtils.getCarrierName(context) + "");

            // The body has the shape {"metadata_device":{manufacturer, brand, product, model,
            // netConnection, networkType, carrier}}.
            postParams.put("metadata_device", metadata_deviceJsonObject);
            // Uses the fixed tag "POST_DEVICE_DETAILS", since this method takes no tag; any JSON
            // or request error is logged and not passed on.
            postJSONRequest(url, null, postParams, "POST_DEVICE_DETAILS");
        } catch (Exception e) {
            MLog.e("Exception", e.getMessage());
        }
    }

    public void getCurrentCountryDetail(String reqTag) {
        getData(URL_GET_COUNTRY_DETAIL, null, reqTag);
    }

    //Grade List

    public ArrayList<GradeData> getGradeList() {
        // Same pattern as getBoardList: never returns null, and is empty on an empty table or an
        // error.
        ArrayList<GradeData> gradeDatas = new ArrayList<GradeData>();
        try {
            List<GradeData> tempDatas = getHelper().getGradeDao().queryForAll();
            if (tempDatas != null && tempDatas.size() > 0) {
                gradeDatas.addAll(tempDatas);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return gradeDatas;
    }

    public void saveGradeList(ArrayList<GradeData> gradeDatas) {
        // As with boards, an empty input leaves the stored grades untouched, and each insert fails
        // on its own.
        if (gradeDatas != null && gradeDatas.size() > 0) {
            clearGradeTable();
            Iterator<GradeData> iterator = gradeDatas.iterator();
            while (iterator.hasNext()) {
                GradeData data = iterator.next();
                try {
                    getHelper().getGradeDao().create(data);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearGradeTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), GradeData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //Board Grade Mapping

    public void saveBoardGradeMapping(ArrayList<BoardGradeMappingData> boardGradeMappingDatas) {
        DatabaseConnection connection = null;
        Savepoint savePoint = null;
        try {
            // Holds one connection for this thread so that the clear and the inserts below can run
            // inside the savepoint opened next.
            connection = getHelper().getBoardGradeMappingDao().startThreadConnection();
            // Opens an unnamed savepoint. It is committed in the finally block whenever it was
            // obtained, even after an exception in between.
            savePoint = connection.setSavePoint(null);
            if (boardGradeMappingDatas != null && boardGradeMappingDatas.size() > 0) {
                // The clear only runs for a non-empty input, so null or an empty list leaves the
                // existing mappings in place.
                clearBoardGradeMappingTable();
                Iterator<BoardGradeMappingData> iterator = boardGradeMappingDatas.iterator();
                while (iterator.hasNext()) {
                    BoardGradeMappingData data = iterator.next();
                    try {
                        getHelper().getBoardGradeMappingDao().create(data);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (savePoint != null) {
                    connection.commit(savePoint);
                }
                // The thread connection is released on every path, including failures, after the
                // optional commit.
                getHelper().getBoardGradeMappingDao().endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearBoardGradeMappingTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardGradeMappingData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<GradeData> getAllGradesOfABoard(int boardId) {
        try {
            QueryBuilder<BoardGradeMappingData, Integer> builder = getHelper().getBoardGradeMappingDao().queryBuilder();
            // Collects the mapping rows for this board first; the grade ids are then taken from
            // those rows.
            builder.where().eq("boardId", boardId);
            List<BoardGradeMappingData> result = builder.query();
            if (result != null && result.size() > 0) {
                List<Integer> grades = new ArrayList<>();
                for (int index = 0; index < result.size(); index++) {
                    // Only grade ids of 4 or more are kept; for example, mapped grades 2, 4 and 7
                    // lead to a query for 4 and 7 only.
                    if (result.get(index).getGradeId() >= 4) {
                        grades.add(result.get(index).getGradeId());
                    }
                }
                QueryBuilder<GradeData, Integer> gradeDataQueryBuilder = getHelper().getGradeDao().queryBuilder();
                gradeDataQueryBuilder.where().in("gradeId", grades);
                // Returns the matching GradeData rows in database order, not in the order of the
                // mapping rows.
                return gradeDataQueryBuilder.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // null when the board has no mapping rows or a query fails, unlike the list getters above,
        // which return empty lists.
        return null;
    }

    //Mobile Authentication

    public void sendAuthenticationOTP(String sendAuthenticationOTPReqTag, String isd, String mobileNumber, String smsToken) {
        HashMap<String, String> sendOtpParams = new HashMap<String, String>();
        sendOtpParams.put("mobile", mobileNumber + "");
        sendOtpParams.put("isd", isd + "");
        // app_key is added only for a non-empty token; mobile and isd always go through + "", so a
        // null value is sent as "null".
        if (!TextUtils.isEmpty(smsToken)) {
            sendOtpParams.put("app_key", smsToken + "");
        }

        StringBuilder registerUrlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        registerUrlBuilder.append("/verifyapi/v1/verify/_send_otp");

        postData(registerUrlBuilder.toString(), null, sendOtpParams, sendAuthenticationOTPReqTag);
    }

    public void verifyMobileOtp(String reqTag, String mobileNumber10, String OTP) {
        HashMap<String, String> verifyOTPParam = new HashMap<String, String>();
        verifyOTPParam.put("mobile", mobileNumber10 + "");
        // The user id comes from the application singleton rather than from a parameter, so a user
        // must be known before verifying.
        verifyOTPParam.put("user_id", QuavodorApplication
                .getInstance().getLoggedInUserId() + "");
        verifyOTPParam.put("otp", OTP + "");

        StringBuilder registerUrlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        registerUrlBuilder.append("/verifyapi/v1/verify/_verify_mobile");
        postData(registerUrlBuilder.toString(), null, verifyOTPParam, reqTag);
    }

    public void doRegisterOrLogin(String reqTag, Map<String, String> params) {
        // Same endpoint as API_REGISTER_V3, but unlike doRegister it adds no networkType, headers
        // or referrer.
        String url = CommonConstants.MN_DOMAIN_NAME + "/userapi/v3/register";
        postData(url, null, params, reqTag);
    }

    public void updateProfile(String reqTag, Map<String, String> params, long userId) {
        // Posts whatever fields the caller puts in params to the user's resource, for example
        // .../userapi/v3/users/42.
        String url = CommonConstants.MN_DOMAIN_NAME + "/userapi/v3/users/" + userId;
        postData(url, null, params, reqTag);
    }

    public void updateUserStream(String reqTag, int streamId) {
        StringBuilder updateStreamUrlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        updateStreamUrlBuilder.append("/userapi/v3/users/");
        updateStreamUrlBuilder.append(QuavodorApplication
                .getInstance().getLoggedInUserId());
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("stream", streamId + "");
        postData(updateStreamUrlBuilder.toString(), null, postParams, reqTag);

    }

    public void updatePassword(String reqTag, long userId, String oldPassword, String newPassword) {
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/userapi/v3/users/");
        urlBuilder.append(userId);
        urlBuilder.append("/_change_password");

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("old_password", oldPassword + "");
        postParams.put("new_password", newPassword + "");
        // confirm_password is copied from newPassword, so the two values sent always match.
        postParams.put("confirm_password", newPassword + "");

        postData(urlBuilder.toString(), null, postParams, reqTag);
    }

    public void updateCoverPicture(String reqTag, long userId, String imageLocalPath) {
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/userapi/v3/users/");
        urlBuilder.append(userId);

        Map<String, String> postParams = new HashMap<String, String>();
        // Sends the local path string under cover_picture; updateProfilePicture does the same
        // under user_image.
        postParams.put("cover_picture", imageLocalPath);
        postData(urlBuilder.toString(), null, postParams, reqTag);
    }

    public void updateProfilePicture(String reqTag, long userId, String imageLocalPath) {
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/userapi/v3/users/");
        urlBuilder.append(userId);

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("user_image", imageLocalPath);
        postData(urlBuilder.toString(), null, postParams, reqTag);
    }

    public void validatePinCode(String reqTag, String pinCode) {
        Map<String, String> params = new HashMap<String, String>();
        // Passes an empty parameter map where the other GET calls pass null, and the pin code
        // itself rides in the URL.
        getData(URL_VALIDATE_PINCODE + pinCode, params, reqTag);
    }


    public ArrayList<BoardData> getAllBoardGradeData() {
        ArrayList<BoardData> listBoardGradeData = new ArrayList<BoardData>();
        try {
            // get all boards from board grade mapping, with their grade ids concatenated.

            QueryBuilder<BoardGradeMappingData, Integer> builder =
                    getHelper().getBoardGradeMappingDao().queryBuilder();
            // Groups mapping rows by board, and the raw select concatenates each board's grade
            // ids; for example, a board 3 with grades 4, 5 and 6 yields the row ["3", "4,5,6"].
            builder.groupBy("boardId");
            builder.selectRaw("boardId,GROUP_CONCAT(gradeId)");
            builder.groupBy("boardId");

            String rawQuery = builder.prepareStatementString();
            // queryRaw returns each row as a String array in select order: index 0 is boardId,
            // index 1 is the concatenated grade ids.
            final List<String[]> listBoardId = getHelper().getBoardGradeMappingDao().queryRaw(rawQuery).getResults();

            if (listBoardId != null & !listBoardId.isEmpty()) {

                for (String[] listRow : listBoardId) {
                    if (listRow != null && listRow.length > 0) {
                        // Parsed with Utils.parseInt, with 0 passed as the default value.
                        int boardId = Utils.parseInt(listRow[0], 0);
                        // now fetch boarddata from it
                        BoardData boardData = getBoardData(boardId);
                        // Boards that appear in the mapping but have no BoardData row are left out
                        // of the result.
                        if (boardData != null) {
                            // now get all grade for that boardid
                            String[] listGradeIds = listRow[1].split(",");
                            if (listGradeIds != null && listGradeIds.length > 0) {
                                ArrayList<Integer> listGradeOfBoardIds = new ArrayList<>();
                                for (String gradeIdstring : listGradeIds) {
                                    int gradeId = Utils.parseInt(gradeIdstring, 0);
                                    listGradeOfBoardIds.add(gradeId);
                                }
                                // Unlike getAllGradesOfABoard, no minimum grade filter applies
                                // here, so every mapped grade is attached.
                                boardData.setGradeList(getGradeDataList(listGradeOfBoardIds));
                            }
                        }
                        if (boardData != null) {
                            listBoardGradeData.add(boardData);
                        }
                        MLog.d("dsds", "sdsds");
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return listBoardGradeData;

    }

    public List<BoardData> getNeetPgBoardGradeData(int boardId) {
        ArrayList<BoardData> listBoardGradeData = new ArrayList<BoardData>();
        try {
            List<BoardGradeMappingData> listBoardGradeMappingData = getMappedBoardData(boardId);

            BoardData boardData = new BoardData();
            // The returned board always has id 1 and AuthConstant.BOARD_NAME, whatever boardId is
            // passed; boardId only selects the mappings and grades.
            boardData.setBoardId(1);
            boardData.setBoardName(AuthConstant.BOARD_NAME);
            if (listBoardGradeMappingData != null && !listBoardGradeMappingData.isEmpty()) {
                // Takes its grades from getAllGradesOfABoard, so the filter keeping grade ids of 4
                // or more applies here too.
                boardData.setGradeList((ArrayList<GradeData>) getAllGradesOfABoard(boardId));
                listBoardGradeData.add(boardData);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // An empty list, not null, when the board has no mapping rows or an exception occurs.
        return listBoardGradeData;
    }

    public List<BoardGradeMappingData> getMappedBoardData(int boardId) {
        QueryBuilder<BoardGradeMappingData, Integer> boardGradeMappingDataQueryBuilder;
        List<BoardGradeMappingData> listBoardGradeMappingData;
        try {
            // Returns null on any exception and otherwise the query result, which may be an empty
            // list.
            boardGradeMappingDataQueryBuilder = getHelper().getBoardGradeMappingDao().queryBuilder();
            boardGradeMappingDataQueryBuilder.where().eq("boardId", boardId);
            listBoardGradeMappingData = boardGradeMappingDataQueryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return listBoardGradeMappingData;
    }

    public BoardData getBoardData(int boardId) {

        BoardData boardData = null;
        QueryBuilder<BoardData, Integer> boardDataQueryBuilder;
        List<BoardData> listBoardData = null;
        try {
            boardDataQueryBuilder = getHelper().getBoardDao().queryBuilder();
            // Several rows may match; only the first is used below, and null means there was no
            // match or the query failed.
            boardDataQueryBuilder.where().eq("boardId", boardId);
            listBoardData = boardDataQueryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return boardData;
        }
        if (listBoardData != null && listBoardData.size() > 0) {
            boardData = listBoardData.get(0);
        }
        return boardData;
    }

    public ArrayList<GradeData> getGradeDataList(ArrayList<Integer> listGradeOfBoardIds) {

        ArrayList<GradeData> gradeDatas = new ArrayList<GradeData>();

        try {
            // Loads every grade whose id is in the given list. Ids with no GradeData row are
            // skipped, and the result order follows the database.
            List<GradeData> tempDatas = getHelper().getGradeDao().queryBuilder().
                    where().
                    in("gradeId", listGradeOfBoardIds).query();

            if (tempDatas != null && tempDatas.size() > 0) {
                gradeDatas.addAll(tempDatas);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return gradeDatas;
    }

    public void checkUserSession(String reqTag) {
        final StringBuilder urlBuilder = new
                StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        // A plain GET with no parameters; the session outcome is read by whoever handles reqTag.
        urlBuilder.append("/userapi/v1/users/" + "_check_shared_session");
        getData(urlBuilder.toString(), null, reqTag);
    }


    public void activateFreeTrial(String reqTag, String authTokn) {

        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/contentapi/v3/user_free_trial/_app_trial");

        Map<String, String> postParams = new HashMap<String, String>();
        // Appending "" turns a null token into the text "null" rather than leaving a null
        // parameter.
        postParams.put("token", authTokn + "");
        postData(urlBuilder.toString(), null, postParams, reqTag);
    }

    public void getFreeTrialDetails(final String reqTag) {
        StringBuilder urlBuilder = new StringBuilder(CommonConstants.MN_DOMAIN_NAME);
        urlBuilder.append("/contentapi/v3/free_content_access?filters[userId]=");
        // Like sendDeviceDetails, this needs a non-null profile in the singleton, and the user id
        // goes into the filter, for example "...filters[userId]=42".
        long profileId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        urlBuilder.append(profileId);
        getData(urlBuilder.toString(), null, reqTag);
    }
}
