/*
 * Turns JSON responses from the live-class APIs into AppData results, with the parser picked by
 * request tag in parseApiResponse. Several parsers also write what they read into local storage
 * through a new LiveClassManager, so their returned AppData often carries only error details or a
 * small summary while the parsed rows go to the database. Malformed JSON or a missing required key
 * throws JSONException to the caller, except in the two batch parsers, which catch it and return
 * an AppData with no data set.
 */
package com.quavodor.modules.live_classes.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.live_classes.model.data.BatchSchedule;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassParser implements ApiParser {

    /**
     * Two batch tags share one parser, and three attendance tags share one parser that also
     * receives the tag, because the tag decides how subject ids are mapped. An unknown tag returns
     * null, so callers must handle a null result, and a null requestTag throws
     * NullPointerException from the string switch.
     */
    @Override
    public AppData parseApiResponse(String apiUrl, String apiResponse, String requestTag) throws JSONException {
        switch (requestTag) {
            case "GET_PAID_LIVE_CLASSES":
                return parseLiveClassListResponse(apiResponse);
            case "GET_ALL_POSSIBLE_BATCHES_WITH_ATT":
            case "GET_ALL_POSSIBLE_BATCHES_WITH_OUT_ATT":
                return parseBatchDetail(apiResponse);
            case "GET_BATCH_SCHEDULE_BY_BATCH_ID":
                return parseBatchScheduleDetail(apiResponse);
            case "GET_PROFESSORS_DETAIL":
                return parseProfessorApi(apiResponse);
            case "ASSIGN_SELECTED_BATCH":
                return parseAssignSelectedBatchResponse(apiResponse);
            case "GET_CURRENT_MONTH_ATTENDANCE":
            case "TOTAL_ATTENDANCE_REQUEST_TAG":
            case "GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE":
                return parseStudentAttendanceApiResponse(apiResponse, requestTag);
            case "GET_STUDENT_BATCHES_DETAILS":
                return parseStudentBatchDetail(apiResponse);
            case "GET_CHAPTER_IMAGE_URL":
                return parseChapterImageUrl(apiResponse);
        }
        return null;
    }

    /**
     * Success needs a "status" of 1; in every other case the response must hold an "error" object
     * with a "message", or getJSONObject throws. The error code is always set to 1, whatever code
     * the server sent.
     */
    private AppData parseAssignSelectedBatchResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.has("status") && jsonResponse.getInt("status") == 1) {
            appData.setData("Success");
        } else {
            JSONObject error = jsonResponse.getJSONObject("error");
            appData.setErrorCode(1);
            appData.setErrorMessage(error.getString("message"));
        }
        return appData;
    }

    /**
     * "status" is required, because getInt throws when it is missing. A status other than 1
     * returns an empty AppData with no error details. The manager is called only when at least one
     * batch was read, so an empty data array saves nothing.
     */
    private AppData parseStudentBatchDetail(String apiResponse) throws JSONException {
        AppData appData = new AppData();

        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.getInt("status") == 1) {
            JSONArray dataJsonArray = jsonResponse.getJSONArray("data");
            List<UserBatch> userBatchList = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                UserBatch userBatch = new UserBatch();
                userBatch.setBatchId(AppUtils.parseInt(jsonObject.optString("batch_id")));
                userBatch.setBatchName(AppUtils.parseString(jsonObject.optString("batch_name")));
                userBatch.setCourseId(AppUtils.parseInt(jsonObject.optString("course_id")));
                userBatch.setSubjectIdsCommaSeparated(AppUtils.parseString(jsonObject.optString("subject_id")));
                userBatchList.add(userBatch);
            }

            if (!userBatchList.isEmpty()) {
                LiveClassManager liveClassManager = new LiveClassManager();
                liveClassManager.saveUserBatches(userBatchList);
            }
        }

        return appData;
    }

    /**
     * Four early exits return an empty AppData without saving anything: any "error" key, a missing
     * "data" or "status", a status other than 1, and data that is not an array or is empty.
     * Otherwise every entry becomes a professor and the whole list is saved in a single call.
     */
    private AppData parseProfessorApi(String apiResponse) throws JSONException {

        AppData appData = new AppData();

        JSONObject jsonResponse = new JSONObject(apiResponse);

        if (jsonResponse.has("error")) {
            return appData;
        }

        if (!jsonResponse.has("data") || !jsonResponse.has("status") || jsonResponse.getInt("status") != 1) {
            return appData;
        }

        JSONArray dataArray = jsonResponse.optJSONArray("data");

        if (dataArray == null || !(dataArray.length() > 0)) {
            return appData;
        }

        List<LiveClassProfessor> liveClassProfessors = new ArrayList<>();

        for (int i = 0; i < dataArray.length(); i++) {


            LiveClassProfessor liveClassProfessor = new LiveClassProfessor();

            JSONObject object = dataArray.getJSONObject(i);

            // The fallback argument here is -1, while the live-class list parser passes 0 for
            // professor ids and treats 0 there as no professor.
            liveClassProfessor.setId(AppUtils.parseLong(object.optString("prof_id"), -1));
            liveClassProfessor.setName(AppUtils.parseString(object.optString("prof_name")));
            liveClassProfessor.setQualification(AppUtils.parseString(object.optString("prof_qualification")));
            liveClassProfessor.setProfilePicUrl(AppUtils.parseString(object.optString("prof_image_medium")));

            liveClassProfessors.add(liveClassProfessor);
        }
        LiveClassManager liveClassManager = new LiveClassManager();
        liveClassManager.saveProfessorDetail(liveClassProfessors);

        return appData;
    }

    /**
     * The response is used only when status reads as the string "1" and "data" is a JSONArray; in
     * any other case nothing is updated.
     */
    private AppData parseChapterImageUrl(String apiResponse) throws JSONException {
        AppData appData = new AppData();

        JSONObject jsonResponse = new JSONObject(apiResponse);

        if (!jsonResponse.has("status") || !jsonResponse.getString("status").equals("1") || !jsonResponse.has("data") || !(jsonResponse.get("data") instanceof JSONArray)) {
            return appData;
        }

        HashMap<Integer,String> chapterIdImageUrlMap = new HashMap<>();
        JSONArray dataArray = jsonResponse.getJSONArray("data");
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataObj = dataArray.getJSONObject(i);

            // "id" is required through getString, so an entry without it aborts the whole response
            // with JSONException.
            int chapterId = AppUtils.parseInt(dataObj.getString("id"));
            String imageUrl = AppUtils.parseString(dataObj.optString("fullImgUrl"), null);

            // Entries with an empty or missing image URL are left out of the map, so their stored
            // URL is not touched. A chapter id that appears twice keeps the URL of the later
            // entry.
            if (!TextUtils.isEmpty(imageUrl)) {
                // A URL without ".com" is treated as relative and prefixed with the domain
                // constant and a slash, so "img/ch5.png" becomes MN_DOMAIN_NAME + "/img/ch5.png".
                if (!imageUrl.contains(".com"))
                    imageUrl = CommonConstants.MN_DOMAIN_NAME + "/" + imageUrl;

                chapterIdImageUrlMap.put(chapterId, imageUrl);
            }
        }

        LiveClassManager liveClassManager = new LiveClassManager();
        // Runs even when the map is empty.
        liveClassManager.updateChapterImageUrlsInLiveClassTable(chapterIdImageUrlMap);

        return appData;
    }

    /**
     * Builds one LiveClassData per entry, merges SLOs shared across classes into one record each,
     * saves classes and SLOs together, and returns the distinct non-zero professor and chapter ids
     * in the response object. A missing status or a status other than 1 returns the response
     * object with no ids set and nothing saved.
     */
    private AppData parseLiveClassListResponse(String apiResponse) throws JSONException {
        LiveClassResponse appData = new LiveClassResponse();
        ServerTimerHelper serverTimerHelper = ServerTimerHelper.getInstance();
        // The server-adjusted time is read once, so every class from this response gets the same
        // last-sync stamp.
        long currentTimeAccToServer = serverTimerHelper.getCurrentTimeInMillis();

        JSONObject jsonResponse = new JSONObject(apiResponse);

        if (!jsonResponse.has("status") || jsonResponse.getInt("status") != 1) {
            return appData;
        }

        JSONArray dataArray = jsonResponse.getJSONArray("data");
        Set<Long> professorIdSet = new HashSet<>();
        Set<Integer> chapterIdSet = new HashSet<>();

        List<LiveClassData> liveClassDataList = new ArrayList<>();
        HashMap<Integer, LiveClassSLOData> liveClassSLODataHashMap = new HashMap<>();
        List<LiveClassSLOData> liveClassSLODataList = new ArrayList<>();

        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject dataObject = dataArray.getJSONObject(i);

            LiveClassData liveClassData = new LiveClassData();

            // class_id is read with getString, so an entry without it throws and nothing from the
            // response is saved.
            liveClassData.setClassId(AppUtils.parseLong(dataObject.getString("class_id"), 0));
            liveClassData.setProfessorId(AppUtils.parseLong(dataObject.optString("professor_id"), 0));
            // A professor id of 0 is left out of the returned set, and so is a chapter id of 0
            // below.
            if (liveClassData.getProfessorId() != 0)
                professorIdSet.add(liveClassData.getProfessorId());

            liveClassData.setChapterId(AppUtils.parseInt(dataObject.optString("chapter_id")));
            if (liveClassData.getChapterId() != 0)
                chapterIdSet.add(liveClassData.getChapterId());

            liveClassData.setCourseId(AppUtils.parseInt(dataObject.optString("course_id")));
            liveClassData.setSubjectId(AppUtils.parseInt(dataObject.optString("subject_id")));
            liveClassData.setChapterName(AppUtils.parseString(dataObject.optString("chapter_name")));
            liveClassData.setBatchId(AppUtils.parseInt(dataObject.optString("batch_id")));
            liveClassData.setClassTitle(AppUtils.parseString(dataObject.optString("title")));
            liveClassData.setClassDescription(AppUtils.parseString(dataObject.optString("description")));
            liveClassData.setResRecordingURL(AppUtils.parseString(dataObject.optString("res_recording_url"),null));
            liveClassData.setHasMnRecordingURL(AppUtils.parseBoolean(dataObject.optString("has_mn_recording"),false));
            liveClassData.setMnRecordingURL(AppUtils.parseString(dataObject.optString("mn_recording_url"),null));
            liveClassData.setGuestURL(AppUtils.parseString(dataObject.optString("guest_url"),null));
            liveClassData.setsMapAttendeeURL(AppUtils.parseString(dataObject.optString("smap_attendee_url"),null));
            liveClassData.setNotesURL(AppUtils.parseString(dataObject.optString("notes_url"), null));
            liveClassData.setHtmlNotesURL(AppUtils.parseString(dataObject.optString("html_notes_url"), null));


            liveClassData.setLastSyncTimeStamp(currentTimeAccToServer);
            // A class is free only when is_free_class reads exactly "1"; optString gives "" for a
            // missing key, so a missing flag means not free.
            liveClassData.setFreeClass(dataObject.optString("is_free_class").equals("1"));

            liveClassData.setDuration(AppUtils.parseInt(dataObject.optString("display_time_duration")));

            String startTimeStr = AppUtils.parseString(dataObject.optString("start_time"));
            if (!TextUtils.isEmpty(startTimeStr)) {
                long startTime = AppUtils.convertDateStrIntoMillisAndTakeCareOfTimeZone(startTimeStr);
                liveClassData.setStartTime(startTime);
                // The duration is in minutes, so 90 gives an end time 5,400,000 ms after the
                // start. The product is computed in int before it is added to the long, so it
                // holds only for durations below 35,791 minutes.
                liveClassData.setEndTime(startTime + liveClassData.getDuration() * 60 * 1000);
            } else {
                // -1 in both start and end marks a class with no start time.
                liveClassData.setStartTime(-1);
                liveClassData.setEndTime(-1);
            }

            // Test ids are each wrapped in '#' and joined with commas, so tests 12 and 7 give
            // "#12#,#7#". The wrapping means a search for "#12#" cannot match inside "#112#". The
            // field starts as "" so the first id is stored without a leading comma.
            JSONArray twmClassTestArray = dataObject.optJSONArray("test_details");
            liveClassData.setTaggedClassTestIds("");
            if (twmClassTestArray != null) {
                for (int j = 0; j < twmClassTestArray.length(); j++) {
                    JSONObject testDetailObj = twmClassTestArray.optJSONObject(j);
                    if (testDetailObj != null) {
                        String testId = testDetailObj.optString("test_id",null);
                        if (!TextUtils.isEmpty(testId))
                            testId = "#" + testId + "#";
                        if (TextUtils.isEmpty(liveClassData.getTaggedClassTestIds()))
                            liveClassData.setTaggedClassTestIds(testId);
                        else
                            liveClassData.setTaggedClassTestIds(liveClassData.getTaggedClassTestIds() + "," + testId);
                    }
                }
            }


            // SLOs are keyed by id across all classes in the response. An SLO tagged on classes 3
            // and 9 ends with taggedClassIds "#3#,#9#", and its name and description come from the
            // last entry seen. Entries whose id falls back to -1 are skipped.
            JSONArray twmSLOJsonArray = dataObject.optJSONArray("slo_details");
            if (twmSLOJsonArray != null) {
                for (int j = 0; j < twmSLOJsonArray.length(); j++) {
                    JSONObject sloObj = twmSLOJsonArray.optJSONObject(j);
                    if (sloObj != null) {
                        int sloID = AppUtils.parseInt(sloObj.optString("id"), -1);

                        if (sloID != -1) {
                            LiveClassSLOData liveClassSLOData = liveClassSLODataHashMap.get(sloID);
                            if (liveClassSLOData == null) {
                                liveClassSLOData = new LiveClassSLOData();
                            }
                            liveClassSLOData.setId(sloID);
                            liveClassSLOData.setName(AppUtils.parseString(sloObj.optString("name")));
                            liveClassSLOData.setDescription(AppUtils.parseString(sloObj.optString("description")));

                            String currentClassId = "#" + liveClassData.getClassId() + "#";
                            String currentSLOsClassId = liveClassSLOData.getTaggedClassIds();
                            if (TextUtils.isEmpty(currentSLOsClassId))
                                liveClassSLOData.setTaggedClassIds(currentClassId);
                            else
                                liveClassSLOData.setTaggedClassIds(currentSLOsClassId + "," + currentClassId);

                            liveClassSLODataHashMap.put(liveClassSLOData.getId(), liveClassSLOData);
                        }
                    }
                }
            }

            liveClassDataList.add(liveClassData);
        }

        // One entry for each distinct SLO id, in HashMap order rather than response order.
        List<LiveClassSLOData> twmSLOList = new ArrayList<>(liveClassSLODataHashMap.values());

        LiveClassManager liveClassManager = new LiveClassManager();
        liveClassManager.savePaidLiveClassesListInDB(liveClassDataList, twmSLOList, true);

        // The id sets are filled only after the save.
        appData.setChapterIds(chapterIdSet);
        appData.setProfessorIds(professorIdSet);

        return appData;
    }

    /**
     * "status" is required. On failure the response must hold an "error" object with "code" and
     * "message". The tag sets the subject id: the current-month tag keeps only the "total" row as
     * -3, the till-date tag keeps only the "total" row as -2, and the total tag keeps every row,
     * with "total" as -1 and the other rows as their parsed subject ids.
     */
    private AppData parseStudentAttendanceApiResponse(String apiResponse, String requestTag) throws JSONException {

        JSONObject jsonResponse = new JSONObject(apiResponse);
        List<LiveClassAttendance> studentMonthlyAttendanceList = new ArrayList<>();

        AppData appData = new AppData();
        if (jsonResponse.getInt("status") == 1) {
            JSONArray dataJsonArray = jsonResponse.optJSONArray("data");

            if (dataJsonArray != null) {
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                    LiveClassAttendance monthlySubjectWiseAttendance = new LiveClassAttendance();
                    switch (requestTag) {
                        case "GET_CURRENT_MONTH_ATTENDANCE":
                            // The continue skips to the next array entry, so rows for individual
                            // subjects are never added for this tag.
                            if (jsonObject.getString("subject_id").equals("total"))
                                monthlySubjectWiseAttendance.setSubjectId(-3);
                            else
                                continue;
                            break;
                        case "GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE":
                            if (jsonObject.getString("subject_id").equals("total"))
                                monthlySubjectWiseAttendance.setSubjectId(-2);
                            else
                                continue;
                            break;
                        case "TOTAL_ATTENDANCE_REQUEST_TAG":
                            String subjectId = jsonObject.getString("subject_id");
                            if (subjectId.equals("total"))
                                monthlySubjectWiseAttendance.setSubjectId(-1);
                            else
                                monthlySubjectWiseAttendance.setSubjectId(AppUtils.parseInt(subjectId));
                            break;
                    }

                    // The three count keys are required through getString; a missing one throws
                    // and aborts the whole response.
                    monthlySubjectWiseAttendance.setNotAttendedClasses(AppUtils.parseInt(jsonObject.getString("not_attended"), 0));
                    monthlySubjectWiseAttendance.setAttendedClasses(AppUtils.parseInt(jsonObject.getString("attended"), 0));
                    monthlySubjectWiseAttendance.setTotalClasses(AppUtils.parseInt(jsonObject.getString("total"), 0));
                    studentMonthlyAttendanceList.add(monthlySubjectWiseAttendance);
                }
            }

            // For the total tag only, every purchased live-class subject of the current course
            // that the response lacks is added with all counts at 0. Detecting a subject already
            // in the list depends on LiveClassAttendance.equals.
            if (requestTag.equals("TOTAL_ATTENDANCE_REQUEST_TAG")) {
                ProductManager productManager = new ProductManager();
                String twmSubjectIds = productManager.getPurchasedLiveClassSubjectIds(QuavodorApplication.getInstance().getCourseId());
                String[] twmSubjectIdArray = twmSubjectIds.split(",");
                for (String id : twmSubjectIdArray) {
                    int subjectId = AppUtils.parseInt(id);
                    LiveClassAttendance dailyAttendanceObject = new LiveClassAttendance().setSubjectId(subjectId);
                    if (!studentMonthlyAttendanceList.contains(dailyAttendanceObject)) {
                        dailyAttendanceObject.setNotAttendedClasses(0);
                        dailyAttendanceObject.setAttendedClasses(0);
                        dailyAttendanceObject.setTotalClasses(0);
                        studentMonthlyAttendanceList.add(dailyAttendanceObject);
                    }
                }
            }

            LiveClassManager liveClassManager = new LiveClassManager();
            // The second argument is true only for the total tag.
            liveClassManager.saveLiveClassAttendance(studentMonthlyAttendanceList, requestTag.equals("TOTAL_ATTENDANCE_REQUEST_TAG"));
        } else {
            JSONObject errorObej = jsonResponse.getJSONObject("error");
            appData.setErrorCode(errorObej.getInt("code"));
            appData.setErrorMessage(errorObej.getString("message"));
        }
        return appData;

    }

    /**
     * Collects the distinct batch_id strings and returns them comma-joined as the data, in HashSet
     * order rather than response order. Two entries for batch 4 give "4" once, and an empty data
     * array gives "". A status other than 1 or a caught JSONException returns an AppData with no
     * data set.
     */
    private AppData parseBatchDetail(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        Set<String> batchIds = new HashSet<>();
        try {
            JSONObject jsonObject = new JSONObject(apiResponse);
            if (!jsonObject.has("status") || jsonObject.getInt("status") != 1)
                return appData;
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                // Both the optString default and the parseString fallback are "0", so an entry
                // without a batch_id adds "0" to the set.
                batchIds.add(AppUtils.parseString(obj.optString("batch_id", "0"), "0"));
            }
            appData.setData(TextUtils.join(",", batchIds)); // never be null here
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appData;
    }

    /**
     * Returns the list of batches that still have room as the data, and only when status is 1. In
     * any other case, or when a JSONException is caught, the data is left unset.
     */
    private AppData parseBatchScheduleDetail(String apiResponse) throws JSONException {
        AppData appData = new AppData();

        List<BatchSchedule> batchScheduleList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(apiResponse);
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                JSONArray dataArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    BatchSchedule batchSchedule = new BatchSchedule();
                    batchSchedule.setBatchId(AppUtils.parseInt(dataObj.optString("batch_id")));
                    batchSchedule.setBatchName(AppUtils.parseString(dataObj.optString("batch_name")));
                    batchSchedule.setBatchWeekday(AppUtils.parseInt(dataObj.optString("batch_schedule_weekday")));
                    batchSchedule.setClassStartTime(AppUtils.parseString(dataObj.optString("batch_schedule_start_time")));
                    batchSchedule.setClassDuration(AppUtils.parseString(dataObj.optString("batch_schedule_display_duration")));
                    batchSchedule.setStudentLimit(AppUtils.parseInt(dataObj.optString("batch_student_limit")));
                    batchSchedule.setStudentCount(AppUtils.parseInt(dataObj.optString("batch_student_count")));
                    batchSchedule.setLanguage(AppUtils.parseString(dataObj.optString("language"), ""));

                    // A limit of 0 means the batch is never treated as full. Otherwise a batch
                    // whose count has reached its limit is left out, so a limit of 30 with a count
                    // of 30 is skipped while a count of 29 is kept.
                    if (batchSchedule.getStudentLimit() != 0 && batchSchedule.getStudentLimit() <= batchSchedule.getStudentCount()) {
                        continue;
                    }

                    String batchStartDateStr = AppUtils.parseString(dataObj.optString("batch_start_date"));
                    // The date is read as yyyyMMdd and converted by AppUtils into its display
                    // format; a missing date is stored as "".
                    if (!TextUtils.isEmpty(batchStartDateStr)) {
                        batchSchedule.setStartDate(AppUtils.convertDateFormat(AppUtils.convertyyyyMMddIntoDate(batchStartDateStr)));
                    } else {
                        batchSchedule.setStartDate("");
                    }
                    batchScheduleList.add(batchSchedule);
                }
                appData.setData(batchScheduleList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appData;
    }
}
