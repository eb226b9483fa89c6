/*
 * Turns JSON response strings from the live-class endpoints into AppData results, with
 * parseApiResponse picking a parser by request tag. Most parsers first look for an "error" object,
 * which becomes error code 0 plus its message. They then require a "data" key and a "status" of 1
 * before reading items. The recording-URL parser instead expects a "success" status and reads an
 * error object otherwise. The constructor used decides the state the parsers read: the class-id
 * set feeds the enrolled-count parser, and position and the toast flag are copied onto the
 * enroll-me result. Results come back as lists, maps keyed by id, or comma-joined id strings.
 */
package com.quavodor.modules.live_classes_free.model.parser;

import android.text.TextUtils;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeLiveClassParser implements ApiParser {

    private static final String TAG = "LiveClassParser";
    /**
     * Ids whose enrolled counts are looked up; starts as an empty set, but the second constructor
     * may store null, which the count parser checks before use.
     */
    private Set<Integer> allUpComingClassIds = new HashSet<>();

    public FreeLiveClassParser() {
    }

    public FreeLiveClassParser(Set<Integer> allUpComingClassIds) {
        this.allUpComingClassIds = allUpComingClassIds;
    }

    /**
     * Only parseEnrollMeApiResponse reads the position and toast flag set here.
     */
    public FreeLiveClassParser(int position, boolean isShowToastMsg) {
        this.position = position;
        this.isShowToastMsg = isShowToastMsg;
    }

    /**
     * Stay 0 and false unless the third constructor is used.
     */
    private int position;
    private boolean isShowToastMsg;


    /**
     * Dispatches on the exact request tag, case-sensitive; a tag not listed leaves appData null,
     * so the caller gets null rather than an empty result.
     */
    @Override
    public AppData parseApiResponse(String url, String response, String requestTag) throws JSONException {
        AppData appData = null;
        switch (requestTag) {
            case "REQ_TAG_TESTIMONIALS":
                appData = parseTestimonialsData(response);
                break;
            case "REQ_TAG_GET_ATTENDEE_URL":
                appData = parseGetAttendeeUrlResponse(response);
                break;
            case "GET_ENROLLED_STUDENT_COUNT":
                appData = handleEnrolledStudentCount(response);
                break;
            case "GET_MY_ENROLLED_CLASSES":
                appData = handleEnrolmentInformation(response);
                break;
            // These three tags share one parser, so their responses are read with the same field
            // names.
            case "req_tag_live_class_details":
            case "SESSION_DATA_BY_COURSEID":
            case "session_data_by_courseid_detail":
                appData = parseFreemiumLiveClassResponse(response);
                break;
            case "REQ_TAG_USER_BASIC_PROFILE":
                appData = parseUserBasicProfile(response);
                break;
            case "req_tag_get_live_class_teacher_profile_V2":
            case "req_tag_get_live_class_teacher_profile_v2_deteail":
                appData = parseTeacherProfileResponse(response);
                break;
            case "req_tag_live_class_quiz_ids":
                appData = parseQuizIdsResponse(response);
                break;
            case "GET_CLASS_RECORDING_URL_REQUEST_TAG":
                appData = parseClassRecordingURLResponse(response);
                break;
            case "req_tag_enroll_me":
                appData = parseEnrollMeApiResponse(response);
                break;

        }

        return appData;
    }

    private AppData parseGetAttendeeUrlResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject object = new JSONObject(response);
        // A missing or empty status returns an AppData with neither data nor an error set.
        if (!TextUtils.isEmpty(object.optString("status"))) {
            if (object.optString("status").equalsIgnoreCase("1")) {
                JSONArray jsonArray = object.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    String urlResponse = null;
                    // Only the first element of data is read; any later entries are ignored.
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    urlResponse = AppUtils.parseString(jsonObj.optString("smap_attendee_url"), null);
                    appData.setData(urlResponse);

                }
            } else {
                // Any status other than "1" counts as failure, and the server's responseCode and
                // message are copied as they are.
                appData.setErrorCode(object.optInt("responseCode"));
                appData.setErrorMessage(object.optString("message"));
            }
        }
        return appData;
    }

    /**
     * Builds a map from class id to enrolled count, using the ids held in allUpComingClassIds as
     * the keys to look up.
     */
    private AppData handleEnrolledStudentCount(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        AppData appData = validateApiResponse(jsonRootObject);
        if (!appData.isSucceeded()) {
            return appData;
        }
        HashMap<Integer, Integer> dataToReturn = new HashMap<>();
        // When status is not "1" or data is missing, an empty map is returned without any error
        // set.
        if (invalidateJson(jsonRootObject)) {
            appData.setData(dataToReturn);
            return appData;
        }
        Object jsonDataObject = jsonRootObject.get("data");

        // Object data is keyed by class id as a string; each id in the set gets its count, or 0
        // when absent. For ids {12, 15} and data {"12":"40"} the result is {12=40, 15=0}. With a
        // null set no data is set at all.
        if (jsonDataObject instanceof JSONObject) {
            if (this.allUpComingClassIds != null) {
                JSONObject jsonObjectData = jsonRootObject.getJSONObject("data");
                for (Integer classId : this.allUpComingClassIds) {
                    String jsonKey = String.valueOf(classId);
                    int count = AppUtils.parseInt(jsonObjectData.optString(jsonKey, "0"), 0);
                    dataToReturn.put(classId, count);
                }

                appData.setData(dataToReturn);
            }
        } else if (jsonDataObject instanceof JSONArray) {
            JSONArray array = (JSONArray) jsonDataObject;
            // An empty array maps every class id to 1, while a non-empty array yields an empty
            // map.
            if (array.length() == 0 && this.allUpComingClassIds != null) {
                for (Integer classId : this.allUpComingClassIds) {
                    dataToReturn.put(classId, 1);
                }
            }
            appData.setData(dataToReturn);
        }
        return appData;
    }

    /**
     * Reads the classes the user is enrolled in as a list of class id and attended flag, both
     * defaulting to 0 when unparsable.
     */
    private AppData handleEnrolmentInformation(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        AppData appData = validateApiResponse(jsonRootObject);
        if (!appData.isSucceeded()) {
            return appData;
        }
        List<FreeClassEnrollInfo> dataToReturn = new ArrayList<>();
        if (invalidateJson(jsonRootObject)) {
            appData.setData(dataToReturn);
            return appData;
        }
        // getJSONArray throws JSONException if data is not an array, and that exception propagates
        // out of parseApiResponse.
        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            FreeClassEnrollInfo info = new FreeClassEnrollInfo();
            info.setClassId(AppUtils.parseInt(jsonObject.optString("smap_class_id"), 0));
            info.setIsAttended(AppUtils.parseInt(jsonObject.optString("smap_is_attended"), 0));
            dataToReturn.add(info);
        }
        appData.setData(dataToReturn);
        return appData;
    }

    /**
     * Returns a fresh AppData that carries error code 0 and the server message (empty if absent)
     * only when an "error" key exists; getJSONObject throws if that key holds something other than
     * an object.
     */
    private AppData validateApiResponse(JSONObject jsonRootObject) throws JSONException {
        AppData appData = new AppData();
        if (jsonRootObject.has("error")) {
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonRootObject.getJSONObject("error").optString("message", ""));
        }
        return appData;
    }

    /**
     * True when the payload cannot be read: null, no data key, no status key, or a status whose
     * string form is not exactly "1". A numeric 1 also passes, because optString renders it as
     * "1".
     */
    private boolean invalidateJson(JSONObject jsonObject) {
        return (jsonObject == null || !jsonObject.has("data") || !jsonObject.has("status") || !jsonObject.optString("status").equals("1"));

    }

    /**
     * Builds the list of live classes, skipping any item whose start time is unusable and reading
     * all other fields with defaults of 0 or empty.
     */
    private AppData parseFreemiumLiveClassResponse(String response) throws JSONException {
        List<FreemiumFreeLiveClassData> freemiumFreeLiveClassDataList = new ArrayList<>();
        JSONObject jsonRootObject = new JSONObject(response);
        AppData appData = validateApiResponse(jsonRootObject);
        if (!appData.isSucceeded()) {
            return appData;
        }
        // Unlike the enrolment parser, an unusable or empty payload returns with no data set
        // rather than an empty list.
        if (invalidateJson(jsonRootObject)) {
            return appData;
        }
        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return appData;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject resultObject = jsonArray.getJSONObject(i);
            final FreemiumFreeLiveClassData liveClassData = new FreemiumFreeLiveClassData();
            liveClassData.setClassId(AppUtils.parseInt(resultObject.optString("class_id"), 0));
            liveClassData.setBatchId(AppUtils.parseInt(resultObject.optString("batch_id"), 0));
            liveClassData.setTitle(AppUtils.parseString(resultObject.optString("title"), ""));
            liveClassData.setDuration(AppUtils.parseInt(resultObject.optString("duration"), 0));
            liveClassData.setHasMnRecording(AppUtils.parseBoolean(resultObject.optString("has_mn_recording"), false));

            // Every exception in this block is swallowed. A start time that is the literal "null",
            // missing or malformed skips the item. A bad stime_info keeps the start and end but
            // leaves the current time unset, because it is parsed last.
            boolean hasStartTime = false;
            try {
                // A new formatter for each item; the server's wall-clock strings are read as India
                // time before being passed to getSelectedTimeofTimeZone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                // classes without a start time are skipped
                if (resultObject.optString("start_time").equals("null")) {
                    continue;
                }
                Date date = simpleDateFormat.parse(resultObject.optString("start_time"));
                liveClassData.setStartTime(AppUtils.getSelectedTimeofTimeZone(date));
                //setting end time of class
                liveClassData.setClassEndTimeInMillis(AppUtils.getSelectedTimeofTimeZone(date) + (liveClassData.getDuration() * 60 * 1000));
                // Set only after start and end are both stored, so the catch block can tell a
                // failed start time from a failed stime_info.
                hasStartTime = true;
                //setting current time
                liveClassData.setCurrentTimeInMillis(AppUtils.getSelectedTimeofTimeZone(simpleDateFormat.parse(resultObject.optString("stime_info"))));
            } catch (Exception e) {
                if (!hasStartTime) {
                    continue;
                }
            }

            liveClassData.setChapterName(AppUtils.parseString(resultObject.optString("chapter_name"), ""));
            liveClassData.setResRecordingUrl(resultObject.optString("res_recording_url"));
            liveClassData.setMnRecordingUrl(resultObject.optString("mn_recording_url"));
            liveClassData.setNotesUrl(resultObject.optString("notes_url"));
            liveClassData.setCourseId(AppUtils.parseInt(resultObject.optString("course_id"), 0));
            liveClassData.setSubjectId(AppUtils.parseInt(resultObject.optString("subject_id"), 0));
            liveClassData.setChapterId(AppUtils.parseInt(resultObject.optString("chapter_id"), 0));
            liveClassData.setDescription(AppUtils.parseString(resultObject.optString("description"), ""));
            liveClassData.setImage(resultObject.optString("image"));
            liveClassData.setDesktopThumbnailUrl(resultObject.optString("desktop_thumbnail"));
            liveClassData.setProfessorId(AppUtils.parseInt(resultObject.optString("professor_id"), 0));
            liveClassData.setSmapId(AppUtils.parseInt(resultObject.optString("smap_id"), 0));
            liveClassData.setSmapClassId(AppUtils.parseInt(resultObject.optString("smap_class_id"), 0));
            liveClassData.setSmapAttendeeUrl(resultObject.optString("smap_attendee_url"));
            // Here the default is passed to optString, and the one-argument parseString is used
            // instead of the two-argument form.
            liveClassData.setClassLanguage(AppUtils.parseString(resultObject.optString("class_langs", "")));
            liveClassData.setBatchName(AppUtils.parseString(resultObject.optString("batch_name", "")));
            liveClassData.setAttendeeLimit(resultObject.optInt("attendee_limit"));
            liveClassData.setInterestedStudentCount(resultObject.optInt("interested_student_count"));
            liveClassData.setStudentMapToClass(resultObject.optInt("smap_id"));
            liveClassData.setGuestUrl(resultObject.optString("guest_url"));
            // Attended status is set only when the key exists, so items without it keep whatever
            // default the data class has.
            if (resultObject.has("smap_is_attended")) {
                liveClassData.setClassAttendedStatus(resultObject.optInt("smap_is_attended"));
            }

            // getJSONArray throws if quiz_id holds anything but an array, including JSON null. Ids
            // are joined with commas, so ["7","9"] becomes "7,9", and an empty array leaves the
            // quiz id unset.
            if (resultObject.has("quiz_id")) {
                JSONArray quizIdsArray = resultObject.getJSONArray("quiz_id");
                if (quizIdsArray != null && quizIdsArray.length() > 0) {
                    List<String> quizIds = new ArrayList<>();
                    for (int counter = 0; counter < quizIdsArray.length(); counter++) {
                        quizIds.add(quizIdsArray.optString(counter));
                    }

                    if (quizIds.size() > 0) {
                        liveClassData.setQuizId(TextUtils.join(",", quizIds));
                    }
                }
            }
            freemiumFreeLiveClassDataList.add(liveClassData);
        }
        appData.setData(freemiumFreeLiveClassDataList);
        return appData;
    }

    /**
     * Collects teacher profiles into a map keyed by numeric teacher id.
     */
    private AppData parseTeacherProfileResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonRootObject = new JSONObject(response);
        if (jsonRootObject.has("error")) {
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonRootObject.getJSONObject("error").optString("message", ""));
        } else if (jsonRootObject.has("data")
                && jsonRootObject.has("status")
                && jsonRootObject.optInt("status") == 1) {
            // The status check used optInt, so both 1 and "1" pass; optJSONArray gives null for
            // non-array data, which returns an AppData without data.
            JSONArray jsonArray = jsonRootObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return appData;
            }

            HashMap<Integer, ProfessorData> professorDataHashMap = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfessorData professorData = new ProfessorData();
                JSONObject resultObject = jsonArray.getJSONObject(i);
                professorData.setTeacherId(resultObject.optString("prof_id"));
                professorData.setTeacherName(resultObject.optString("prof_name"));
                professorData.setTeacherQualification(resultObject.optString("prof_qualification"));
                professorData.setTeacherProfileImage(resultObject.optString("prof_image_medium"));
                professorData.setProfExpertInSubject(resultObject.optInt("prof_expert_in_subject"));
                professorData.setProfAbout(resultObject.optString("prof_about"));
                // The key is prof_id parsed to int, 0 when unparsable; a repeated id keeps the
                // later entry.
                professorDataHashMap.put(AppUtils.parseInt(professorData.getTeacherId(), 0), professorData);
            }
            appData.setData(professorDataHashMap);
        }
        return appData;
    }

    /**
     * Returns an EnrollMe whose status is "success" only when the data object has a "success" key,
     * whatever that key's value is.
     */
    private AppData parseEnrollMeApiResponse(String response) throws JSONException {
        EnrollMe enrollMe = new EnrollMe();
        JSONObject jsonRootObject = new JSONObject(response);
        if (jsonRootObject.has("error")) {
            enrollMe.setErrorCode(0);
            enrollMe.setErrorMessage(jsonRootObject.getJSONObject("error").optString("message", ""));
        } else if (jsonRootObject.has("data")
                && jsonRootObject.has("status")
                && jsonRootObject.optInt("status") == 1) {
            // Data must be an object here; getJSONObject throws JSONException for an array or
            // other value.
            JSONObject jsonObject = jsonRootObject.getJSONObject("data");
            if (jsonObject != null && jsonObject.has("success")) {
                enrollMe.setEnrollStatus("success");
            }
        }
        // Copied on every path, including error and non-success responses.
        enrollMe.setShowToastMsg(isShowToastMsg);
        enrollMe.setPosition(position);
        return enrollMe;
    }

    /**
     * Reads testimonials as a list of user id and comment pairs from data.details.
     */
    private AppData parseTestimonialsData(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        AppData appData = validateApiResponse(jsonRootObject);
        if (!appData.isSucceeded()) {
            return appData;
        }
        if (invalidateJson(jsonRootObject)) {
            return appData;
        }
        ArrayList<TestimonialsData> testimonialsDataList = new ArrayList<>();
        final JSONObject dataObject = jsonRootObject.getJSONObject("data");
        // A data object without "details" yields an empty list, still set as data.
        if (dataObject != null && dataObject.has("details")) {
            JSONArray detailsArray = dataObject.getJSONArray("details");
            for (int counter = 0; counter < detailsArray.length(); counter++) {
                JSONObject object = detailsArray.getJSONObject(counter);
                TestimonialsData testimonialsData = new TestimonialsData();
                testimonialsData.setUserId(object.optInt("user_id"));
                testimonialsData.setFeedbackComment(object.optString("cf_comment"));
                testimonialsDataList.add(testimonialsData);
            }
        }
        appData.setData(testimonialsDataList);
        return appData;
    }

    /**
     * Builds a map from user id to basic profile.
     */
    private AppData parseUserBasicProfile(String response) throws JSONException {
        AppData appData = new AppData();
        HashMap<Integer, NewProfileData> profilesByUserId = new HashMap<>();
        JSONObject jsonRootObject = new JSONObject(response);
        if (jsonRootObject.has("error")) {
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonRootObject.getJSONObject("error").optString("message", ""));
        } else if (jsonRootObject.has("data")
                && jsonRootObject.has("status")
                && jsonRootObject.optInt("status") == 1) {

            JSONObject jsonObjectData = jsonRootObject.getJSONObject("data");
            if (jsonObjectData != null) {
                // Each key of data must hold an array; only the first element's "profile" is read,
                // and the map is keyed by the profile's uid, not by the outer key.
                Iterator<String> iter = jsonObjectData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray jsonArray = jsonObjectData.getJSONArray(key);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (jsonObject != null && jsonObject.has("profile")) {
                            JSONObject profileObject = jsonObject.getJSONObject("profile");
                            if (profileObject != null) {
                                NewProfileData profileData = new NewProfileData();
                                // getInt and getString throw JSONException when uid,
                                // curriculum_id, grade_id or school_name is missing, which aborts
                                // the whole parse instead of skipping one profile.
                                profileData.setUserId(profileObject.getInt("uid"));
                                profileData.setUserImageUrlOriginal(AppUtils.parseString(profileObject.optString("picture"), null));
                                profileData.setFirstName(AppUtils.parseString(profileObject.optString("first_name"), null));
                                profileData.setLastName(AppUtils.parseString(profileObject.optString("last_name"), null));
                                profileData.setBoardId(profileObject.getInt("curriculum_id"));
                                profileData.setBoardName(AppUtils.parseString(profileObject.optString("curriculum_name"), null));
                                profileData.setGradeId(profileObject.getInt("grade_id"));
                                profileData.setGradeName(AppUtils.parseString(profileObject.optString("grade_name"), null));
                                profileData.setSchoolName(AppUtils.parseString(profileObject.getString("school_name"), null));
                                profilesByUserId.put((int) profileData.getUserId(), profileData);
                            }
                        }
                    }
                }
            }
        }
        // Set on every path, so an error result still carries an empty map.
        appData.setData(profilesByUserId);
        return appData;
    }

    /**
     * Collects positive testStcMapId values from the data array into one comma-joined string.
     */
    private AppData parseQuizIdsResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonRootObject = new JSONObject(response);
        if (jsonRootObject.has("error")) {
            appData.setErrorCode(0);
            appData.setErrorMessage(jsonRootObject.getJSONObject("error").optString("message", ""));
        } else if (jsonRootObject.has("data")
                && jsonRootObject.has("status")
                && jsonRootObject.optInt("status") == 1) {

            JSONArray jsonArray = jsonRootObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return appData;
            }

            List<Integer> testStcMapIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject resultObject = jsonArray.getJSONObject(i);
                int testStcMapId = resultObject.optInt("testStcMapId");
                // Entries with a missing or non-positive id are dropped, so ids 4, 0, 8 give
                // "4,8"; if none remain, no data is set.
                if (testStcMapId > 0) {
                    testStcMapIds.add(testStcMapId);
                }
            }

            if (testStcMapIds.size() > 0) {
                appData.setData(TextUtils.join(",", testStcMapIds));
            }
        }
        return appData;
    }

    /**
     * Reads the recording URL from a response whose success marker and error shape differ from the
     * other parsers here.
     */
    private AppData parseClassRecordingURLResponse(String responseStr) throws JSONException {

        // Blank or null input returns null instead of an AppData.
        if (responseStr == null || responseStr.trim().equals("")) {
            return null;
        }

        AppData appData = new AppData();
        JSONObject response = new JSONObject(responseStr);

        // Success is the string "success", compared without regard to case, rather than status 1.
        if (response.has("status") && response.getString("status").equalsIgnoreCase("success") && response.has("data")) {
            final JSONObject dataObj = response.getJSONObject("data");
            final String url = dataObj.optString("mn_recording_url");
            appData.setData(url);
        } else {
            // Any other response must carry an "error" object with code and message; if the object
            // or either field is absent, JSONException is thrown instead of an error result.
            JSONObject object = response.getJSONObject("error");
            appData.setErrorCode(object.getInt("code"));
            appData.setErrorMessage(object.getString("message"));
        }
        return appData;
    }
}
