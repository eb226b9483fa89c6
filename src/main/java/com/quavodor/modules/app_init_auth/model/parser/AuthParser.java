/*
 * Turns raw JSON responses from the authentication and profile API into AppData results, choosing
 * a parser by the function tag passed to parseApiResponse. Many parsers read a status field, take
 * data when it is 1, and copy the error object's code and message otherwise. Several also persist
 * what they read: profiles go through AuthManager, board and grade lists go into its tables, trial
 * times and the device flag go into SharedPrefUtils, and the profile parser logs the user into
 * WebEngage. The grade parser filters by the board list given to the constructor, so the parser
 * must be built with the boards already loaded before it handles a grade response.
 */
package com.quavodor.modules.app_init_auth.model.parser;

import android.text.TextUtils;

import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthParser implements ApiParser
{
    /**
     * Boards whose grades parseGradeDataResponse keeps. It is empty with the no-argument
     * constructor, and then a grade response yields an empty grade list and an empty mapping list.
     * parseCurriculumResponse fills its own local list, not this field.
     */
    ArrayList<BoardData> boardDataArrayList = new ArrayList<>();
    /**
     * Log tag, the runtime class name, used for the missing-key messages in
     * parseCurriculumResponse.
     */
    private String TAG = this.getClass().getName();
    public AuthParser()
    {
    }
    /**
     * Keeps a reference to the caller's list rather than a copy, so boards the caller adds later
     * are still seen by the grade parser.
     */
    public AuthParser(ArrayList<BoardData> boardDataArrayList)
    {
        this.boardDataArrayList = boardDataArrayList;
    }

    /**
     * Dispatches on apiFunctionTag alone. url is used only by the country detail tag, which is
     * handed to UserParser. Tags are matched case-sensitively, so an unknown tag or a different
     * spelling falls through and returns null, as parseProfilePicResponse also can. A
     * JSONException from malformed text propagates to the caller unchanged.
     */
    @Override
    public AppData parseApiResponse(String url, String response, String apiFunctionTag) throws JSONException
    {
        switch(apiFunctionTag)
        {
            case "REGISTER":
                return parseRegistrationResponse(response);
            // All four profile tags go through the same full-profile parser, so each of their
            // responses must carry data.profile, or parsing throws.
            case "USER_PROFILE_TAG":
            case "UPDATE_USER_PROFILE_TAG":
            case "UPDATE_STREAM":
            case "USER_UPDATE_PROFILE_SCHOOL_TAG":
                return parseUserProfileResponse(response);
            case "POST_DEVICE_DETAILS":
                return parseDeviceDetailsResponse(response);
            case "LOGIN":
                return parseLoginResponse(response);
            case "LOGOUT_USER":
                return parseUserLogoutData(response);
            case "YOUR_BOARD":
                return parseCurriculumResponse(response);
            case "YOUR_GRADE":
                return parseGradeDataResponse(response);
            // Both picture uploads share one parser, which updates whichever of picture and
            // cover_picture the response contains.
            case "UPLOAD_USER_PROFILE_PIC":
            case "UPLOAD_USER_COVER_PIC":
                return parseProfilePicResponse(response);
            case "RESET_PASSWORRD_TAG":
                return parseResetPasswordResponse(response);
            case "UPDATE_PASSWORD_TAG":
                return parseChangePasswordResponse(response);
            case "CHECK_USER_SESSION":
                return parseUserSessionResponse(response);
            // The tag is passed on because the trial details arrive as an array and the activation
            // result arrives as an object.
            case "GET_FREE_TRIAL_DETAILS":
            case "ACTIVATE_FREE_TRIAL":
                return parseFreeTrialAPIResponse(apiFunctionTag, response);
            case "DO_REGISTER_OR_LOGIN":
                return parseLoginORRegisterResponse(response);
            case "SEND_AUTH_OTP":
                return parseSendAuthOTPResponse(response);
            case "VERIFY_OTP":
                return parseVerifyOtpResponse(response);
            case "validate_pincode":
                return parsePinCodeValidation(response);
            case "current_country_detail":
                return new UserParser().parseApiResponse(url, response, apiFunctionTag);
        }
        // Reached only for tags not listed above.
        return null;

    }

    /**
     * Any status other than 1 clears the trial screen flag and reports an error, and a missing
     * status counts as success. On success, the trial object's start and end dates are stored, and
     * an absent trial object clears the flag instead. The WebEngage user is re-initialised only
     * when data is present. A response with a success status but no data therefore returns an
     * empty AppData and changes no state.
     */
    private AppData parseFreeTrialAPIResponse(String apiCode, String response) throws JSONException {
        JSONObject resultObj = new JSONObject(response);
        AppData data = new AppData();
        JSONObject jsonObject=null;

        if (resultObj.has("status") && resultObj.getInt("status") != 1) {
            SharedPrefUtils.putTrialScreenStatus(false);
            if(resultObj.has("error")) {

                // getJSONObject throws if error is present but is not an object.
                JSONObject errObj = resultObj.getJSONObject("error");
                data.setErrorCode(errObj.optInt("code"));
                data.setErrorMessage(errObj.optString("message"));
            }
            else {
                // This branch runs only when there is no error key, so the optString fallback
                // always applies: code 0 with the message Unknown Error.
                data.setErrorCode(0);
                data.setErrorMessage(resultObj.optString("error","Unknown Error"));
            }
        }
        else if(resultObj.has("data"))
        {
            // The shape of data depends on the tag. Activation reads an object, and details read
            // an array and take its first element. Any other tag leaves jsonObject null and is
            // treated as no trial.
            if(apiCode.equals("ACTIVATE_FREE_TRIAL"))
            {
                jsonObject=resultObj.getJSONObject("data");
            }
            else if(apiCode.equals("GET_FREE_TRIAL_DETAILS"))
            {
                JSONArray jsonArray=resultObj.getJSONArray("data");
                // An empty array leaves jsonObject null, which is handled below as no trial: the
                // flag is cleared and no dates are stored.
                if(jsonArray!=null && jsonArray.length()>0)
                {
                    jsonObject=jsonArray.getJSONObject(0);
                }
            }

            if(jsonObject!=null) {


                data.setData(jsonObject);
                // optString yields empty text for a missing date, and the fallback passed to
                // parseString is also empty, so a missing date is stored as empty text.
                SharedPrefUtils.putFreeTrialTime(AppUtils.parseString(jsonObject.optString("startDate"), ""),
                        AppUtils.parseString(jsonObject.optString("endDate"), ""));

            } else {

                SharedPrefUtils.putTrialScreenStatus(false);

            }

            // Called for every response that has data, whether or not a trial object was found.
            QuavodorApplication.getInstance().initWebEngageUser();
        }

        return data;
    }

    private long getTimeInMillis(String startDate) {
        if (!TextUtils.isEmpty(startDate) && !startDate.equalsIgnoreCase("null") && !startDate.trim().equals("")) {
            return AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(startDate);
        }

        return 0;

    }

    /**
     * Success needs status 1 and a data key. The data content is ignored, and the result is just
     * Boolean true. Status 0 with an error object copies its code and message. Any other
     * combination, such as status 1 without data or status 2, gets code 0 and a generic message. A
     * missing status throws from getInt, as does an error object that lacks code or message.
     */
    private AppData parseVerifyOtpResponse(String response) throws JSONException
    {
        AppData data = new AppData();
        JSONObject rootObj = new JSONObject(response);
        if (rootObj.getInt("status") == 1 && rootObj.has("data"))
        {
            data.setData(true);
        }
        else
        {
            if (rootObj.getInt("status") == 0 && rootObj.has("error"))
            {

                JSONObject object = rootObj.getJSONObject("error");
                data.setErrorCode(object.getInt("code"));
                data.setErrorMessage(object.getString("message"));
            }
            else
            {
                data.setErrorCode(0);
                data.setErrorMessage("Sorry! Something went wrong. Please try again later.");
            }
        }
        return data;
    }

    /**
     * Starts from the string "true", so a response without data counts as a valid session. With
     * data, session_valid is required, because getString throws when it is absent, and its text
     * becomes the result.
     */
    private AppData parseUserSessionResponse(String response) throws JSONException {
        AppData data = new AppData();
        data.setData("true");
        JSONObject rootObj = new JSONObject(response);
        if(rootObj.has("data"))
        {
            JSONObject resObj = rootObj.getJSONObject("data");
            String session_valid = resObj.getString("session_valid");
            data.setData(session_valid);
            // Any non-empty value other than true, in any case, such as "false" or "0", sets
            // LOG_OUT_USER. An empty value is returned as it is, without an error.
            if(!TextUtils.isEmpty(session_valid) && !session_valid.equalsIgnoreCase("true"))
            {
                data.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                data.setErrorMessage("Session Expired!");
            }
        }
        return data;
    }

    /**
     * A missing or non-numeric status counts as failure, because optInt returns 0 for it. On
     * success, the result is the server's message text. If data is absent, the result carries
     * neither data nor an error.
     */
    private AppData parseChangePasswordResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject rootObj = new JSONObject(response);
        if(rootObj.optInt("status") == 1)
        {
            JSONObject resultObject = rootObj.optJSONObject("data");
            if (resultObject != null)
            {
                data.setData(resultObject.optString("message"));
            }
        }
        else
        {
            // Only an error object produces an error here, always with code 0. A failed response
            // without one comes back empty.
            JSONObject errorObject = rootObj.optJSONObject("error");
            if(errorObject != null)
            {
                String errorMessage = errorObject.optString("message");
                data.setErrorCode(0);
                data.setErrorMessage(errorMessage);
            }
        }
        return data;
    }

    /**
     * Returns a NewProfileData in every case, so the caller reads profile fields on success and
     * error fields on failure from the same object. Type 1 always saves a fresh profile with login
     * type 1. Type 2 with a uid updates the stored profile for that id, or saves a new one if none
     * exists, with login type 2. Both paths then mark the id as the logged-in user. Any other
     * type, or type 2 without uid, stores nothing and returns the empty profile.
     */
    private AppData parseLoginORRegisterResponse(String response) throws JSONException
    {
        NewProfileData mNewProfileData = new NewProfileData();
        JSONObject resultObj = new JSONObject(response);
        // A missing status counts as success here, unlike parseVerifyOtpResponse, where status is
        // required.
        if (!resultObj.has("status") || resultObj.getInt("status") == 1)
        {
            if (resultObj.has("data"))
            {
                JSONObject jsonObject = resultObj.getJSONObject("data");
                // registrationType is required whenever data exists, and getInt throws without it.
                int registrationType = jsonObject.getInt("registrationType");
                if (registrationType == 1)
                {
                    // The ids are read with getString, so both numeric and quoted values work.
                    // Text that cannot be parsed falls back to the 0 passed to the parse helpers.
                    long userId = AppUtils.parseLong(jsonObject.getString("userId"), 0);
                    mNewProfileData.setUserId(userId);
                    mNewProfileData.setBoardId(AppUtils.parseInt(jsonObject.getString("Board"), 0));
                    mNewProfileData.setGradeId(AppUtils.parseInt(jsonObject.getString("Grade"), 0));
                    mNewProfileData.setUserLoggedIn(true);
                    mNewProfileData.setLoginType(1);
                    // The profile is saved first and then marked as the logged-in user by id. Each
                    // call creates its own AuthManager.
                    new AuthManager().saveUserProfile(mNewProfileData);
                    new AuthManager().updateLoggedInUserInUserProfileTable(userId);
                }
                else if (registrationType == 2 && jsonObject.has("uid"))
                {
                    long userId = AppUtils.parseLong(jsonObject.getString("uid"), 0);
                    AuthManager manager = new AuthManager();
                    // getUserProfile can return null for an id that has no stored profile. That
                    // case is handled below by building and saving a new profile.
                    mNewProfileData = manager.getUserProfile(userId);
                    if (mNewProfileData != null)
                    {
                        mNewProfileData.setBoardId(AppUtils.parseInt(jsonObject.getString("Board"), 0));
                        mNewProfileData.setGradeId(AppUtils.parseInt(jsonObject.getString("Grade"), 0));
                        mNewProfileData.setUserLoggedIn(true);
                        mNewProfileData.setLoginType(2);
                        manager.updateUserProfile(mNewProfileData);
                    }
                    else
                    {
                        mNewProfileData = new NewProfileData();
                        mNewProfileData.setUserId(userId);
                        mNewProfileData.setBoardId(AppUtils.parseInt(jsonObject.getString("Board"), 0));
                        mNewProfileData.setGradeId(AppUtils.parseInt(jsonObject.getString("Grade"), 0));
                        mNewProfileData.setUserLoggedIn(true);
                        mNewProfileData.setLoginType(2);
                        manager.saveUserProfile(mNewProfileData);
                    }
                    manager.updateLoggedInUserInUserProfileTable(userId);
                }
            }
        }
        else
        {
            // With no error key, the optString fallback always applies, so the message is Unknown
            // Error with code 0.
            if (resultObj.has("error"))
            {
                JSONObject errObj = resultObj.getJSONObject("error");
                mNewProfileData.setErrorCode(errObj.optInt("code"));
                mNewProfileData.setErrorMessage(errObj.optString("message"));
            }
            else
            {
                mNewProfileData.setErrorCode(0);
                mNewProfileData.setErrorMessage(resultObj.optString("error", "Unknown Error"));
            }
        }
        return mNewProfileData;
    }

    /**
     * status is required. On 1, the result is the otp string from data, or an empty AppData if
     * data is not an object. On any other status, error is read as text and parsed again as JSON,
     * and its message is required. The error code is always 0, whatever the server sends.
     */
    private AppData parseSendAuthOTPResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject rootObj = new JSONObject(response);
        if(rootObj.getInt("status") == 1)
        {
            JSONObject resultObj = rootObj.optJSONObject("data");
            if(resultObj != null)
                data.setData(resultObj.optString("otp"));
        }
        else
        {
            JSONObject errRes = new JSONObject(rootObj.getString("error"));
            data.setErrorCode(0);
            data.setErrorMessage(errRes.getString("message"));
        }
        return data;
    }

    /**
     * Uses the same success rule as parseLoginORRegisterResponse: a missing status counts as
     * success. With data, a fresh profile with login type 1 is saved and marked as logged in.
     * Without data, nothing is stored and the empty profile is returned. Failure fills the error
     * fields of the returned profile.
     */
    private AppData parseRegistrationResponse(String response) throws JSONException
    {
        JSONObject resultObj = new JSONObject(response);
        NewProfileData mNewProfileData = new NewProfileData();

        if(!resultObj.has("status") || resultObj.getInt("status") == 1)
        {
            if(resultObj.has("data"))
            {
                JSONObject jsonObject= resultObj.getJSONObject("data");
                long userId = AppUtils.parseInt(jsonObject.getString("userId"), 0);
                mNewProfileData.setUserId(userId);
                mNewProfileData.setBoardId(AppUtils.parseInt(jsonObject.getString("Board"),0));
                mNewProfileData.setGradeId(AppUtils.parseInt(jsonObject.getString("Grade"),0));
                mNewProfileData.setUserLoggedIn(true);
                mNewProfileData.setLoginType(1);
                new AuthManager().saveUserProfile(mNewProfileData);
                new AuthManager().updateLoggedInUserInUserProfileTable(userId);
            }
        }
        else
        {
            // With no error key, the message falls back to Unknown Error with code 0.
            if(resultObj.has("error"))
            {
                JSONObject errObj = resultObj.getJSONObject("error");
                mNewProfileData.setErrorCode(errObj.optInt("code"));
                mNewProfileData.setErrorMessage(errObj.optString("message"));
            }
            else
            {
                mNewProfileData.setErrorCode(0);
                mNewProfileData.setErrorMessage(resultObj.optString("error","Unknown Error"));
            }
        }
        return mNewProfileData;
    }

    /**
     * Writes into the application's cached profile in place, or into a new one when none is
     * cached, then stores it through AuthManager. Any error key returns a separate AppData with
     * code 1, without touching the cache. Otherwise data and data.profile are required, and their
     * absence throws. Fields are written into the cached object as they are read, so an exception
     * partway through leaves it partly updated. On success, the profile itself is returned with
     * data set to true.
     */
    public AppData parseUserProfileResponse(String response) throws JSONException
    {
        JSONObject userProfileObj = new JSONObject(response);
        JSONObject dataObj, profileObject = null, subscriptionObject = null, rewardsObj = null;
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        boolean addNewUserProfile = false;

        if(mNewProfileData == null)
        {
            mNewProfileData = new NewProfileData();
            addNewUserProfile = true;
        }

        if(userProfileObj.has("error"))
        {
            AppData errorData = new AppData();
            JSONObject object = userProfileObj.getJSONObject("error");
            int errorCode = 1;
            String errorMessage = object.getString("message");
            errorData.setErrorCode(errorCode);
            errorData.setErrorMessage(errorMessage);
            return errorData;
        }

        dataObj = userProfileObj.getJSONObject("data");
        profileObject = dataObj.getJSONObject("profile");

        // getInt throws unless uid is a number or numeric text.
        mNewProfileData.setUserId(profileObject.getInt("uid"));
        mNewProfileData.setUserType(AppUtils.parseInt(profileObject.optString("user_type"),0));
        mNewProfileData.setEmail(AppUtils.parseString(profileObject.optString("email"), ""));

        // A sentinel email value returns LOG_OUT_USER before anything is stored. The id, user type
        // and email already set stay on the cached object.
        if(mNewProfileData.getEmail().equals("XXXXXXXXXX"))
        {
            mNewProfileData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
            mNewProfileData.setErrorMessage("Session expired");
            return mNewProfileData;
        }

        mNewProfileData.setCreated(AppUtils.parseString(profileObject.optString("created"),null));

        String str_isEmailVerified = AppUtils.parseString(profileObject.optString("email_verified"),"false");

        // Any value other than false, ignoring case, counts as verified. For example, "true" or
        // "1" gives 1, and "FALSE" gives 0.
        mNewProfileData.setIsEmailVerified(!str_isEmailVerified.equalsIgnoreCase("false") ? 1 : 0);

        mNewProfileData.setAlternateEmail(AppUtils.parseString(profileObject.optString("alternate_email"),null));
        mNewProfileData.setGender(AppUtils.parseString(profileObject.optString("gender"),null));
        mNewProfileData.setBoardId(AppUtils.parseInt(profileObject.optString("curriculum_id"),0));
        mNewProfileData.setBoardName(AppUtils.parseString(profileObject.optString("curriculum_name"), ""));
        mNewProfileData.setGradeId(AppUtils.parseInt(profileObject.optString("grade_id"), 0));
        mNewProfileData.setGradeName(AppUtils.parseString(profileObject.optString("grade_name"),null));
        mNewProfileData.setMnCountryId(AppUtils.parseInt(profileObject.optString("country_id"), 0));
        mNewProfileData.setCountryName(AppUtils.parseString(profileObject.optString("country_name"),null));
        mNewProfileData.setMnStateId(AppUtils.parseInt(profileObject.optString("state_id"), 0));
        mNewProfileData.setStateName(AppUtils.parseString(profileObject.optString("state_name"),null));
        mNewProfileData.setMnCityId(AppUtils.parseInt(profileObject.optString("city_id"), 0));
        mNewProfileData.setCityName(AppUtils.parseString(profileObject.optString("city_name"),null));
        mNewProfileData.setAddress(AppUtils.parseString(profileObject.optString("address"),null));
        mNewProfileData.setPinCode(AppUtils.parseString(profileObject.optString("pincode"), null));
        mNewProfileData.setIsdCode(AppUtils.parseString(profileObject.optString("isd"), null));
        mNewProfileData.setMobile10(AppUtils.parseString(profileObject.optString("mobile10"),null));
        mNewProfileData.setIsMobileVerified(AppUtils.parseInt(profileObject.optString("is_mobile_verified"),0));
        mNewProfileData.setMobileNumber(AppUtils.parseString(profileObject.optString("mobile"), ""));
        mNewProfileData.setWhatsAppOptIn(AppUtils.parseString(profileObject.optString("whatsapp_opt_in"),null));
        // dob is parsed as yyyy-MM-dd in the device's default time zone. For example, "2005-03-14"
        // becomes local midnight of that day in milliseconds. A missing or unparseable date leaves
        // 0, because the exception is caught.
        String dateString = AppUtils.parseString(profileObject.optString("dob"),null);
        long timeInMilies = 0;
        if(dateString!=null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                timeInMilies = sdf.parse(dateString).getTime();
            }catch(Exception e){}
        }
        mNewProfileData.setDateOfBirth(timeInMilies);
        mNewProfileData.setUserImageUrlOriginal(AppUtils.parseString(profileObject.optString("picture"),null));
        // 3 rather than 0 is passed as the fallback for stream.
        mNewProfileData.setStream(AppUtils.parseInt(profileObject.optString("stream"),3));
        mNewProfileData.setCoverPicture(AppUtils.parseString(profileObject.optString("cover_picture"),null));
        mNewProfileData.setUserImageUrlMedium(AppUtils.parseString(profileObject.optString("md_picture"),null));
        mNewProfileData.setUserImageUrlSmall(AppUtils.parseString(profileObject.optString("sm_picture"),null));
        mNewProfileData.setUsername(AppUtils.parseString(profileObject.optString("username"),null));
        mNewProfileData.setFirstName(AppUtils.parseString(profileObject.optString("first_name"),null));
        mNewProfileData.setLastName(AppUtils.parseString(profileObject.optString("last_name"),null));
        mNewProfileData.setFullName(AppUtils.parseString(profileObject.optString("name"),null));
        mNewProfileData.setSchoolName(AppUtils.parseString(profileObject.optString("school_name"), null));
        mNewProfileData.setSection(AppUtils.parseString(profileObject.optString("section"), null));
        mNewProfileData.setSchoolId(AppUtils.parseInt(profileObject.optString("school_id"), 0));

        // The referral and mentor id are not stored in the profile. They are only sent to
        // WebEngage after the profile is saved.
        String referal = profileObject.optString("referer","");
        String mentorId = profileObject.optString("mentor_id","0");

        rewardsObj = dataObj.optJSONObject("rewards");

        if(rewardsObj != null)
        {
            // Points and rank are replaced only when rewards exists. Otherwise a cached profile
            // keeps its old values.
            mNewProfileData.setPoints(AppUtils.parseInt(rewardsObj.optString("total_point"),0));
            mNewProfileData.setRank(AppUtils.parseInt(rewardsObj.optString("rank"), 0));

            JSONObject badgesCountObject = rewardsObj.optJSONObject("badges_count");

            if(badgesCountObject != null)
            {
                int goldCount = AppUtils.parseInt(badgesCountObject.optString("total_gold"), 0);
                int silverCount = AppUtils.parseInt(badgesCountObject.optString("total_silver"), 0);
                int bronzeCount = AppUtils.parseInt(badgesCountObject.optString("total_bronze"), 0);

                // The badge total is the sum of the three counts. For example, 2 gold, 1 silver
                // and 4 bronze give 7.
                mNewProfileData.setBadgeCount(goldCount+silverCount+bronzeCount);
                mNewProfileData.setGoldCount(goldCount);
                mNewProfileData.setSilverCount(silverCount);
                mNewProfileData.setBronzeCount(bronzeCount);
            }
        }

        subscriptionObject = dataObj.optJSONObject("subscription");
        // Subscription status is overwritten only when the subscription object exists, so a cached
        // value survives a response without one.
        if(subscriptionObject!= null) {
            mNewProfileData.setSubscriptionStatus(AppUtils.parseInt(subscriptionObject.optString("paid"), 0));
        }

        mNewProfileData.setFriendCount(AppUtils.parseInt(dataObj.optString("friend_count"),0));

        // When present, the school object replaces the school id and name read from the profile
        // fields above.
        JSONObject schoolObj = dataObj.optJSONObject("school");
        if(schoolObj != null)
        {
            mNewProfileData.setSchoolId(AppUtils.parseInt(schoolObj.optString("id"),0));
            mNewProfileData.setSchoolName(AppUtils.parseString(schoolObj.optString("name"),null));
            mNewProfileData.setSchoolAddress(AppUtils.parseString(schoolObj.optString("address"),null));
            mNewProfileData.setSchoolImageUrl(AppUtils.parseString(schoolObj.optString("image"),null));
            mNewProfileData.setSchoolCountryId(AppUtils.parseInt(schoolObj.optString("country_id"),0));
            mNewProfileData.setSchoolStateId(AppUtils.parseInt(schoolObj.optString("state_id"),0));
            mNewProfileData.setSchoolCityId(AppUtils.parseInt(schoolObj.optString("city_id"),0));
            mNewProfileData.setSchoolCityId(AppUtils.parseInt(schoolObj.optString("city_id"), 0));
            mNewProfileData.setSchoolCountryName(AppUtils.parseString(schoolObj.optString("country_name"), null));
            mNewProfileData.setSchoolStateName(AppUtils.parseString(schoolObj.optString("state_name"), null));
            mNewProfileData.setSchoolCityName(AppUtils.parseString(schoolObj.optString("city_name"), null));
        }

        JSONObject parentObj = dataObj.optJSONObject("parent");
        // Parent and guardian fields are replaced only when the parent object exists.
        if(parentObj != null)
        {
            mNewProfileData.setMotherName(AppUtils.parseString(parentObj.optString("mother_name"),null));
            mNewProfileData.setFatherName(AppUtils.parseString(parentObj.optString("father_name"),null));
            mNewProfileData.setParentMobileNumber(AppUtils.parseString(parentObj.optString("parent_mobile"), null));
            mNewProfileData.setParentEmailId(AppUtils.parseString(parentObj.optString("parent_email"), null));
            mNewProfileData.setFatherEmail(AppUtils.parseString(parentObj.optString("father_email"),null));
            mNewProfileData.setFatherMobileNumber(AppUtils.parseString(parentObj.optString("father_mobile"),null));
            mNewProfileData.setMotherEmail(AppUtils.parseString(parentObj.optString("mother_email"),null));
            mNewProfileData.setMotherMobileNumber(AppUtils.parseString(parentObj.optString("mother_mobile"),null));
            mNewProfileData.setGuardianName(AppUtils.parseString(parentObj.optString("guardian_name"),null));
            mNewProfileData.setGuardianMobileNumber(AppUtils.parseString(parentObj.optString("guardian_mobile"),null));
            mNewProfileData.setGuardianEmail(AppUtils.parseString(parentObj.optString("guardian_email"), null));
        }

        // The choice follows whether a profile was cached on entry, not whether storage already
        // holds a row for this uid.
        if(addNewUserProfile) {
            new AuthManager().saveUserProfile(mNewProfileData);
        }
        else {
            new AuthManager().updateUserProfile(mNewProfileData);
        }

        mNewProfileData.setData(true);

        WebEngage webengage = WebEngage.get();
        User weUser = webengage.user();
        // WebEngage identifies the user by the id as text. The mentor id is sent as an Integer, 0
        // when missing or not numeric.
        weUser.login(""+mNewProfileData.getUserId());
        weUser.setAttribute("Referral", referal);
        weUser.setAttribute("MentorId_Int", Integer.valueOf(AppUtils.parseInt(mentorId,0)));

        // Reached only after a full successful parse. The error and session-expired returns skip
        // it.
        SharedPrefUtils.updateProfileSyncTime();

        return mNewProfileData;
    }

    /**
     * status is required. On 1, data must be an object, and its message is the result, with a
     * fixed text when message is absent. Other statuses copy the error object's code and message
     * if one exists. Without an error object, the result carries nothing.
     */
    private AppData parseResetPasswordResponse(String response) throws JSONException
    {
        AppData data = new AppData();
        JSONObject rootObj = new JSONObject(response);
        if(rootObj.getInt("status") == 1)
        {
            JSONObject resultObject = rootObj.getJSONObject("data");
            data.setData(resultObject.optString("message","An email has been sent to reset your password"));
        }
        else
        {
            if(rootObj.has("error"))
            {
                JSONObject errObj = rootObj.getJSONObject("error");
                data.setErrorCode(errObj.optInt("code"));
                data.setErrorMessage(errObj.optString("message"));
            }
        }
        return data;
    }

    /**
     * Stores whether the device details were accepted: only status 1 sets the flag true, and a
     * missing status sets it false. The raw response is returned as data either way. setData
     * returns the AppData itself, which allows the chained call.
     */
    private AppData parseDeviceDetailsResponse(String response) throws JSONException
    {
        JSONObject resultObj = new JSONObject(response);
        if(resultObj.has("status") && resultObj.getInt("status") == 1)
            SharedPrefUtils.setDeviceInfoSendStatus(true);
        else
            SharedPrefUtils.setDeviceInfoSendStatus(false);

        return new AppData().setData(response);
    }

    /**
     * Unlike the other two login parsers, this one returns a plain AppData that never carries the
     * profile. On success it only updates storage, so the result has no data and no error. Board
     * and Grade stay 0 when absent.
     */
    private AppData parseLoginResponse(String response) throws JSONException {
        AppData data = new AppData();
        JSONObject resultObj = new JSONObject(response);
        if(resultObj.has("status") && resultObj.getInt("status") != 1) {
            if(resultObj.has("error")) {
                JSONObject errObj = resultObj.getJSONObject("error");
                data.setErrorCode(errObj.optInt("code"));
                data.setErrorMessage(errObj.optString("message"));
            }
            else {
                data.setErrorCode(0);
                data.setErrorMessage(resultObj.optString("error","Unknown Error"));
            }
        }else if(resultObj.has("data")){
            JSONObject jsonObject= resultObj.getJSONObject("data");
            int boardId = 0;
            int gradeId = 0;
            if(jsonObject.has("Board")) {
                boardId = AppUtils.parseInt(jsonObject.getString("Board"));
            }
            if(jsonObject.has("Grade")) {
                gradeId = AppUtils.parseInt(jsonObject.getString("Grade"));
            } if (jsonObject.has("uid")) {
                int uid = jsonObject.getInt("uid");
                NewProfileData mNewProfileData = null;
                AuthManager manager = new AuthManager();
                mNewProfileData = manager.getUserProfile(uid);
                if(mNewProfileData != null) {
                    mNewProfileData.setBoardId(boardId);
                    mNewProfileData.setGradeId(gradeId);
                    mNewProfileData.setUserLoggedIn(true);
                    mNewProfileData.setLoginType(2);
                    manager.updateUserProfile(mNewProfileData);
                } else {
                    mNewProfileData = new NewProfileData();
                    mNewProfileData.setUserId(uid);
                    mNewProfileData.setBoardId(boardId);
                    mNewProfileData.setGradeId(gradeId);
                    mNewProfileData.setUserLoggedIn(true);
                    mNewProfileData.setLoginType(2);
                    manager.saveUserProfile(mNewProfileData);
                }
                manager.updateLoggedInUserInUserProfileTable(uid);
            }
        }
        return data;
    }

    /**
     * A response with a status key is only inspected for an error object, and otherwise the raw
     * text is the result. A status response without an error therefore returns an empty AppData,
     * whatever the status value.
     */
    public AppData parseUserLogoutData(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject resultObj = new JSONObject(response);
        if(resultObj.has("status")) {
            if(resultObj.has("error")) {
                JSONObject errorObject = resultObj.getJSONObject("error");
                appData.setErrorCode(errorObject.optInt("code"));
                appData.setErrorMessage(errorObject.optString("message"));
            }
        } else {
            appData.setData(response);
        }
        return appData;
    }

    /**
     * On status 1, each element of a data array becomes a BoardData. A missing id, name or
     * displayOrder is logged and leaves that field at its default. saveBoardList runs on every
     * path, with an empty list when status is not 1 or data is not an array.
     */
    private AppData parseCurriculumResponse(String response) throws JSONException {
        AppData data = new AppData();
        ArrayList<BoardData> boardDataArrayList = new ArrayList<>();
        JSONObject resultObj= new JSONObject(response);
        if(resultObj.has("status") && resultObj.getInt("status")==1)
        {
            // A data value that is not an array is tolerated: the result is an empty list with no
            // error.
            if(resultObj.has("data") && (resultObj.get("data") instanceof JSONArray))
            {
                BoardData mBoardData;
                JSONArray dataArray = resultObj.getJSONArray("data");
                for(int i=0;i<dataArray.length();i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    mBoardData = new BoardData();
                    if (obj.has("id")) {
                        mBoardData.setBoardId(obj.optInt("id"));
                    } else {
                        MLog.d(TAG, "Key 'id' does not exists");
                    }
                    if (obj.has("name")) {
                        mBoardData.setBoardName(obj.optString("name"));
                    } else {
                        MLog.d(TAG, "Key 'name' does not exists");
                    }
                    if (obj.has("displayOrder")) {
                        mBoardData.setDisplayOrder(obj.optInt("displayOrder"));
                    } else {
                        MLog.d(TAG, "Key 'displayOrder' does not exists");
                    }
                    // Both timestamps are set to the parse time for every board.
                    mBoardData.setCreated(System.currentTimeMillis());
                    mBoardData.setModified(System.currentTimeMillis());

                    boardDataArrayList.add(mBoardData);
                }
            }
            data.setData(boardDataArrayList);
        }
        else
        {
            // handleFailure fills the error fields of data from the response.
            AppUtils.handleFailure(resultObj,data);
        }

        new AuthManager().saveBoardList(boardDataArrayList);

        return data;
    }

    /**
     * Keeps only the grades whose curriculumId matches a board from the constructor list and whose
     * id is 8 to 12 or 17, so id 13 is dropped. Each match adds a board-grade mapping, but
     * GradeData is de-duplicated through gradeIdArrayList. For example, boards 1 and 2 that both
     * list grade 9 give the mappings (1,9) and (2,9) and a single grade 9. Both lists are saved
     * even on failure, when they are empty.
     */
    private AppData parseGradeDataResponse(String response) throws JSONException
    {
        AppData data = new AppData();

        ArrayList<GradeData> mGradeDataArrayList = new ArrayList<>();
        ArrayList<BoardGradeMappingData> boardGradeMappingDataArrayList = new ArrayList<>();
        ArrayList<Integer> gradeIdArrayList = new ArrayList<>();

        GradeData mGradeData;
        BoardGradeMappingData mBoardGradeMappingData;

        JSONObject resultObj= new JSONObject(response);

        if(resultObj.has("status") && resultObj.getInt("status")==1) {
            JSONArray gradeListJsonArray = resultObj.getJSONArray("data");
            // Because the outer loop runs over boards, the grade list follows board order first
            // and JSON order second.
            for (int i = 0; i < boardDataArrayList.size(); i++) {
                //filtering grade data according to board
                int boardId = boardDataArrayList.get(i).getBoardId();
                for (int j = 0; j < gradeListJsonArray.length(); j++) {
                    JSONObject obj = gradeListJsonArray.getJSONObject(j);
                    // A missing id reads as 0 and is filtered out, while getInt below throws if an
                    // entry lacks curriculumId.
                    int gradeId = obj.optInt("id");
                    //filtering grades (8,9,10,11,12,17) according to board
                    if ((boardId == obj.getInt("curriculumId")) && ((gradeId >= 8 && gradeId <= 12) || (gradeId == 17))) {
                        mBoardGradeMappingData = new BoardGradeMappingData();
                        mBoardGradeMappingData.setBoardId(boardId);
                        mBoardGradeMappingData.setGradeId(gradeId);
                        boardGradeMappingDataArrayList.add(mBoardGradeMappingData);

                        if (!gradeIdArrayList.contains(gradeId)) {
                            gradeIdArrayList.add(gradeId);
                            mGradeData = new GradeData();
                            mGradeData.setGradeId(gradeId);
                            mGradeData.setGradeName(obj.optString("name"));
                            mGradeData.setCreated(System.currentTimeMillis());
                            mGradeData.setModified(System.currentTimeMillis());
                            mGradeDataArrayList.add(mGradeData);
                        }
                    }
                }
            }
            data.setData(mGradeDataArrayList);
        }
        else
            AppUtils.handleFailure(resultObj, data);

        AuthManager manager = new AuthManager();
        manager.saveGradeList(mGradeDataArrayList);
        manager.saveBoardGradeMapping(boardGradeMappingDataArrayList);

        return data;
    }

    /**
     * An error key returns code 0 with the server's message. The cached profile is updated only
     * when a profile is cached, status is 1 and data.profile exists. In that case, picture and
     * cover_picture replace their fields only when present, and the profile is stored and
     * returned. Every other case returns null.
     */
    private AppData parseProfilePicResponse(String response) throws JSONException
    {
        AppData data = new AppData();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        JSONObject resultObj = new JSONObject(response);
        if(resultObj.has("error"))
        {
            JSONObject jObj = resultObj.getJSONObject("error");
            int errorCode = jObj.optInt("code");
            String errorMessage = jObj.optString("message");
            data.setErrorCode(0);
            data.setErrorMessage(errorMessage);
            return data;
        }
        if(newProfileData != null) {
            // getInt throws if status is missing, but only when a profile is cached.
            if(resultObj.getInt("status") == 1)
            {
                if(resultObj.has("data")) {
                    JSONObject jobj = resultObj.getJSONObject("data");
                    jobj = jobj.getJSONObject("profile");
                    if(jobj.has("picture"))
                        newProfileData.setUserImageUrlOriginal(AppUtils.parseString(jobj.optString("picture"),null));
                    if(jobj.has("cover_picture"))
                        newProfileData.setCoverPicture(AppUtils.parseString(jobj.optString("cover_picture"),null));
                    new AuthManager().updateUserProfile(newProfileData);
                    return newProfileData;
                }
            }
        }

        return null;
    }

    /**
     * status is required. On 1, the result is the is_valid boolean from data, which must exist.
     * Any other status gives error code 2 with a fixed message and ignores the server's error.
     */
    private AppData parsePinCodeValidation(String response) throws JSONException
    {
        AppData data = new AppData();
        JSONObject resultObj = new JSONObject(response);
        if(resultObj.getInt("status") == 1)
        {
            JSONObject object = resultObj.getJSONObject("data");
            data.setData(object.getBoolean("is_valid"));
        }
        else
        {
            data.setErrorCode(2);
            data.setErrorMessage("Something went wrong at parsing end");
        }
        return data;
    }
}
