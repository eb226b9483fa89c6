/*
 * Builds REST request URLs for paid live classes, attendance, professors, chapter images and
 * batches, and sends them through the inherited getData/postData. It also caches class,
 * attendance, professor, learning-outcome and batch rows in ORMLite tables, and answers local
 * queries by course, subject, chapter and time. Two callback chains run through onAPIResponse. The
 * attendance chain runs total, then month-to-date, then whole current month, then the listener.
 * The paid-list chain runs classes, then professors, then chapter images, then the listener. Each
 * step creates a fresh LiveClassManager with a LiveClassParser and this instance as listener, so
 * every response returns to the originating instance, which holds the two listeners and the last
 * class response.
 */
package com.quavodor.modules.live_classes.model.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.live_classes.model.data.AttendanceWrapper;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * This class will interact with live class table and APIs
 */
public class LiveClassManager extends Manager implements OnAPIResponseListener {

    /**
     * Set when the GET_PAID_LIVE_CLASSES step succeeds. The GET_PROFESSORS_DETAIL step reads its
     * chapter ids later, so that step only works on the same instance after the class step has
     * stored this.
     */
    LiveClassResponse liveClassResponse;
    /**
     * Thirty days in milliseconds: 30*24*60*60*1000 = 2,592,000,000. The L suffix makes the
     * product long; in int arithmetic it would exceed 2,147,483,647 and wrap to a negative value.
     */
    private static final long TIME_30_DAYS_IN_MILLIS = 30 * 24 * 60 * 60 * 1000L;
    /**
     * Stored by fetchAttendance and invoked by returnAttendance with no null check, so an
     * attendance chain must start from fetchAttendance on this instance.
     */
    private OnFetchAttendanceListener attendanceListener;
    /**
     * Stored by getPaidLiveClassList. returnFetchPaidLiveClassResult does nothing, including
     * clearing tables, while this is null.
     */
    private OnFetchPaidLiveClassListListener listListener;

    /**
     * Receives true when total attendance loaded, even if the month requests later fail. Receives
     * false when nothing is purchased, no subject ids exist, or the total request fails.
     */
    public interface OnFetchAttendanceListener {
        void onAttendanceFetched(boolean isFetchSuccess);

    }

    /**
     * Receives false when no live class is purchased, no subject ids exist, or the class or
     * professor request fails. In those failure cases the paid class, outcome and professor tables
     * are emptied just before the call.
     */
    public interface OnFetchPaidLiveClassListListener {
        void onClassListFetched(boolean isFetchSuccess);
    }

    /**
     * No-argument form, used for local DAO queries and for starting the listener-based chains.
     */
    public LiveClassManager() {
    }

    /**
     * Passes a DAO to the Manager base for callers that already hold one.
     */
    public LiveClassManager(Dao helper) {
        super(helper);
    }

    /**
     * Constructor to initialise parser and listener
     */
    public LiveClassManager(ApiParser parser, OnAPIResponseListener listener) {
        // Network form: the parser turns responses into AppData, and the listener (usually another
        // LiveClassManager) receives onAPIResponse with the request tag.
        super(parser, listener);
    }

    /**
     * Requests full class details for one course, limited to the given comma-separated subject
     * ids, which are inserted into the URL unchanged. The tag chosen here is what onAPIResponse
     * switches on.
     */
    public void fetchPaidLiveClasses(int courseId, String purchasedLiveClassSubjectIds, String requestTag) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=details&filters[course_id]="
                + courseId
                + "&filters[subject_id]=" + purchasedLiveClassSubjectIds + "&filters[source_id]=2";
        getData(url, null, requestTag);
    }


    /**
     * Starts the attendance chain. The listener is stored first, so every branch, including the
     * synchronous false when no live class is paid for or the purchased subject-id string is
     * empty, can report back through returnAttendance.
     */
    public void fetchAttendance(OnFetchAttendanceListener listener) {
        attendanceListener = listener;
        int currentCourseId = QuavodorApplication.getInstance().getCourseId();
        boolean isPaidForAnyLiveClass = new ProductManager().isPaidForAnyLiveClass();
        if (isPaidForAnyLiveClass) {
            String allLiveClassSubjectIds = new ProductManager().getPurchasedLiveClassSubjectIds(currentCourseId);
            if (!TextUtils.isEmpty(allLiveClassSubjectIds)) {
                fetchTotalAttendance(currentCourseId, allLiveClassSubjectIds);
            } else {
                returnAttendance(false);
            }
        } else {
            returnAttendance(false);
        }
    }

    /**
     * Does nothing for a null or empty list, so an empty server result never wipes existing
     * attendance. With isToClear the table is emptied first. Rows are inserted inside one
     * callBatchTasks call, and a row that fails to insert is skipped while the rest continue.
     */
    public void saveLiveClassAttendance(List<LiveClassAttendance> liveClassAttendanceList, boolean isToClear) {
        if (liveClassAttendanceList != null && !liveClassAttendanceList.isEmpty()) {
            if (isToClear) {
                try {
                    TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassAttendance.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                final Dao<LiveClassAttendance, Integer> dao = getHelper().getAttendanceDao();
                // The batch wraps all creates so they run as one batch task instead of separate
                // commits per row.
                dao.callBatchTasks(() -> {
                    for (LiveClassAttendance data : liveClassAttendanceList) {
                        try {
                            dao.create(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the wrapper from rows keyed by special subjectId values. The -2 row gives
     * current-month attended and held counts, the -3 row gives the current-month total, the -1 row
     * gives overall held and attended, and rows with subjectId above 0 form the per-subject list.
     * Each lookup has its own try block. A missing row makes queryForFirst return null, and the
     * resulting exception only skips that field while the others are still filled. The same
     * wrapper object is returned.
     */
    public AttendanceWrapper initAttendanceWrapper(AttendanceWrapper attendanceWrapper) {
        try {
            QueryBuilder<LiveClassAttendance, Integer> queryBuilder = getHelper().getAttendanceDao().queryBuilder();
            queryBuilder.where().eq("subjectId", -2);
            LiveClassAttendance monthAttendance = queryBuilder.queryForFirst();
            attendanceWrapper.setCurrentMonthAttended(monthAttendance.getAttendedClasses());
            attendanceWrapper.setCurrentMonthClassesHeld(monthAttendance.getTotalClasses());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            QueryBuilder<LiveClassAttendance, Integer> queryBuilder = getHelper().getAttendanceDao().queryBuilder();
            queryBuilder.where().eq("subjectId", -3);
            LiveClassAttendance monthAttendance = queryBuilder.queryForFirst();
            attendanceWrapper.setCurrentMonthTotalClass(monthAttendance.getTotalClasses());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            QueryBuilder<LiveClassAttendance, Integer> queryBuilder = getHelper().getAttendanceDao().queryBuilder();
            queryBuilder.where().eq("subjectId", -1);
            LiveClassAttendance total = queryBuilder.queryForFirst();
            attendanceWrapper.setTotalClassesHeld(total.getTotalClasses());
            attendanceWrapper.setTotalClassesAttended(total.getAttendedClasses());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            QueryBuilder<LiveClassAttendance, Integer> queryBuilder = getHelper().getAttendanceDao().queryBuilder();
            // Positive ids are per-subject rows, which keeps the negative summary rows out of the
            // subject list.
            queryBuilder.where().gt("subjectId", 0);
            List<LiveClassAttendance> subjectAttendance = queryBuilder.query();
            attendanceWrapper.setSubjectAttendanceList(subjectAttendance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attendanceWrapper;
    }

    /**
     * Returns null when no row matches or the query fails; callers must check before use.
     */
    public LiveClassAttendance getLiveClassAttendanceForSubject(int subjectId) {
        LiveClassAttendance attendance = null;
        try {
            QueryBuilder<LiveClassAttendance, Integer> queryBuilder = getHelper().getAttendanceDao().queryBuilder();
            queryBuilder.where().eq("subjectId", subjectId);
            attendance = queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attendance;
    }

    /**
     * Opens the chain. The response comes back to this instance under
     * TOTAL_ATTENDANCE_REQUEST_TAG, which then triggers fetchCurrentMonthAttendanceTillDate.
     */
    private void fetchTotalAttendance(int currentCourseId, String allLiveClassSubjectIds) {
        //Request to get total attendance
        new LiveClassManager(new LiveClassParser(), this).fetchTotalAttendance("TOTAL_ATTENDANCE_REQUEST_TAG",
                currentCourseId + "", allLiveClassSubjectIds);
    }

    /**
     * Last request of the attendance chain. The course and subject ids are read again here rather
     * than carried through the chain, so they reflect state at this moment.
     */
    private void getCurrentMonthAttendance() {
        int currentCourseId = QuavodorApplication.getInstance().getCourseId();
        String allLiveClassSubjectIds = new ProductManager().getPurchasedLiveClassSubjectIds(currentCourseId);
        //Request to get current month attendance
        new LiveClassManager(new LiveClassParser(), this).getCurrentMonthAttendance("GET_CURRENT_MONTH_ATTENDANCE",
                currentCourseId + "", allLiveClassSubjectIds);
    }

    /**
     * Second step, run after the total request succeeds. Its success or failure both lead on:
     * success runs getCurrentMonthAttendance, failure reports true.
     */
    private void fetchCurrentMonthAttendanceTillDate() {
        int currentCourseId = QuavodorApplication.getInstance().getCourseId();
        String allLiveClassSubjectIds = new ProductManager().getPurchasedLiveClassSubjectIds(currentCourseId);
        //Request to get current month attendance till now
        new LiveClassManager(new LiveClassParser(), this).fetchAttendanceTillDate("GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE",
                currentCourseId + "", allLiveClassSubjectIds);
    }

    /**
     * Relies on attendanceListener having been set by fetchAttendance. Calling it on an instance
     * that never ran fetchAttendance throws a NullPointerException.
     */
    private void returnAttendance(boolean isSuccess) {
        attendanceListener.onAttendanceFetched(isSuccess);
    }

    /**
     * Starts the paid-list chain under tag GET_PAID_LIVE_CLASSES. It reports false at once when
     * nothing is purchased or the subject-id string is empty, which also clears the cached paid
     * class tables.
     */
    public void getPaidLiveClassList(OnFetchPaidLiveClassListListener listener) {
        listListener = listener;
        int currentCourseId = QuavodorApplication.getInstance().getCourseId();
        boolean isPaidForAnyLiveClass = new ProductManager().isPaidForAnyLiveClass();
        if (isPaidForAnyLiveClass) {
            String allLiveClassSubjectIds = new ProductManager().getPurchasedLiveClassSubjectIds(currentCourseId);
            if (!TextUtils.isEmpty(allLiveClassSubjectIds)) {
                // A separate network instance is created so that this instance, holding
                // listListener and later liveClassResponse, receives the callbacks.
                new LiveClassManager(new LiveClassParser(), this).fetchPaidLiveClasses(currentCourseId, allLiveClassSubjectIds, "GET_PAID_LIVE_CLASSES");
            } else {
                returnFetchPaidLiveClassResult(false);
            }
        } else {
            returnFetchPaidLiveClassResult(false);
        }
    }

    /**
     * Chain step: the response returns to this instance as GET_CHAPTER_IMAGE_URL and always ends
     * the chain with success.
     */
    private void getChaptersImageUrl(String commaSeparatedChapterIds) {
        new LiveClassManager(new LiveClassParser(), this).getChaptersImageUrl("GET_CHAPTER_IMAGE_URL", commaSeparatedChapterIds);
    }

    /**
     * Asks only for id and fullImgUrl of the listed chapters, keeping the response to what
     * updateChapterImageUrlsInLiveClassTable needs.
     */
    public void getChaptersImageUrl(String requestTag, String commaSeparatedChapterIds) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v1/chapters?filters[id]=" + commaSeparatedChapterIds + "&projection=id,fullImgUrl";
        getData(url, null, requestTag);
    }

    /**
     * Chain step: the response returns as GET_PROFESSORS_DETAIL, which moves on to chapter images
     * if liveClassResponse has any chapter ids.
     */
    private void getProfessorDetails(String commaSeparatedProfIds) {
        new LiveClassManager(new LiveClassParser(), this).getProfessorDetails("GET_PROFESSORS_DETAIL", commaSeparatedProfIds);
    }

    public void getProfessorDetails(String requestTag, String commaSeparatedProfIds) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/professors?filters[prof_id]=" + commaSeparatedProfIds;
        getData(url, null, requestTag);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either value drops the course filter and
     * requests batch-student maps for all courses.
     */
    public void getBatchStudentMap(String requestTag, String courseId) {
        String url;
        if (!TextUtils.isEmpty(courseId)) {
            url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batch_student_maps?type=details&filters[course_id]=" + courseId + "&filters[source_id]=2";
        } else {
            url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batch_student_maps?type=details&filters[source_id]=2";
        }
        getData(url, null, requestTag);
    }

    /**
     * Drives both chains by request tag. On the paid-list chain, a class response with professor
     * ids [5, 9] sends "5,9" to the professor request. With no professors but chapter ids it skips
     * straight to images, and with neither it reports success immediately. A tag not listed here
     * is ignored on success.
     */
    @Override
    public void onAPIResponse(AppData result, String requestTag) {
        if (result != null && result.isSucceeded()) {
            switch (requestTag) {
                case "TOTAL_ATTENDANCE_REQUEST_TAG":
                    //Fetch current month attendance
                    fetchCurrentMonthAttendanceTillDate();
                    break;
                case "GET_PAID_LIVE_CLASSES":
                    // The cast assumes LiveClassParser returns a LiveClassResponse for this tag;
                    // the stored object is needed by the professor step that follows.
                    liveClassResponse = (LiveClassResponse) result;
                    if (!liveClassResponse.getProfessorIds().isEmpty()) {
                        getProfessorDetails(TextUtils.join(",", liveClassResponse.getProfessorIds()));
                    } else if (!liveClassResponse.getChapterIds().isEmpty()) {
                        getChaptersImageUrl(TextUtils.join(",", liveClassResponse.getChapterIds()));
                    } else {
                        returnFetchPaidLiveClassResult(true);
                    }
                    break;
                case "GET_PROFESSORS_DETAIL":
                    // Reads the response stored in the previous step, so this case depends on the
                    // GET_PAID_LIVE_CLASSES case having run first on this instance.
                    if (!liveClassResponse.getChapterIds().isEmpty()) {
                        getChaptersImageUrl(TextUtils.join(",", liveClassResponse.getChapterIds()));
                    } else {
                        returnFetchPaidLiveClassResult(true);
                    }
                    break;
                case "GET_CHAPTER_IMAGE_URL":
                    returnFetchPaidLiveClassResult(true);
                    break;
                case "GET_CURRENT_MONTH_ATTENDANCE":
                    //Return success response
                    returnAttendance(true);
                    break;
                case "GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE":
                    getCurrentMonthAttendance();
                    break;
            }

        } else {
            // A null result or one not marked succeeded is handled the same as a server or parsing
            // error.
            handleErrorCases(requestTag);
        }
    }


    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        handleErrorCases(requestTag);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        handleErrorCases(requestTag);
    }

    /**
     * Maps a failed step to the result the listener sees. Only a failed total-attendance request
     * reports attendance failure; failures of the month requests report true because the total
     * already succeeded. A failed class or professor request reports false and clears the paid
     * tables. A failed chapter-image request still reports true, leaving classes without image
     * URLs. Unknown tags produce no callback.
     */
    private void handleErrorCases(String requestTag) {
        switch (requestTag) {
            case "TOTAL_ATTENDANCE_REQUEST_TAG":
                returnAttendance(false);
                break;
            case "GET_CURRENT_MONTH_ATTENDANCE":
                //Return success response for current month failure
                returnAttendance(true);
                break;
            case "GET_PAID_LIVE_CLASSES":
                returnFetchPaidLiveClassResult(false);
                break;
            case "GET_PROFESSORS_DETAIL":
                returnFetchPaidLiveClassResult(false);
                break;
            case "GET_CHAPTER_IMAGE_URL":
                returnFetchPaidLiveClassResult(true);
                break;
            case "GET_CURRENT_MONTH_ATTENDANCE_TILL_DATE":
                returnAttendance(true);
                break;
        }
    }

    /**
     * On failure the cached tables are cleared before the listener runs, so a listener reading the
     * database on false sees empty class, outcome and professor tables.
     */
    private void returnFetchPaidLiveClassResult(boolean isSuccess) {
        if (listListener != null) {
            if (!isSuccess) {
                clearPaidLiveClassTable();
            }
            listListener.onClassListFetched(isSuccess);
        }
    }

    /**
     * Each table is cleared in its own try block, so a failure on one does not stop the other two
     * from being emptied.
     */
    private void clearPaidLiveClassTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassSLOData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassProfessor.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outcome list is handled only inside the class-list branch, so an empty or null class
     * list leaves both tables untouched even when outcome rows are supplied. With isToClear, each
     * table is cleared only if its own list is non-empty. Inserts for each list run in one batch,
     * and failing rows are skipped.
     */
    public void savePaidLiveClassesListInDB(final List<LiveClassData> liveClassDataList, final List<LiveClassSLOData> liveClassSWOList, boolean isToClear) {
        if (liveClassDataList != null && !liveClassDataList.isEmpty()) {
            if (isToClear) {
                try {
                    TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
                dao.callBatchTasks(() -> {
                    for (LiveClassData data : liveClassDataList) {
                        try {
                            dao.create(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (liveClassSWOList != null && !liveClassSWOList.isEmpty()) {
                if (isToClear) {
                    try {
                        TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassSLOData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    final Dao dao = getHelper().getLiveClassSLODao();
                    dao.callBatchTasks(() -> {
                        for (LiveClassSLOData data : liveClassSWOList) {
                            try {
                                dao.create(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every cached class row inside one batch task and looks up its chapter id in the map. A
     * row is updated only when the map holds a non-empty URL for it; rows with no entry keep their
     * current image URL. A null or empty map does nothing.
     */
    public void updateChapterImageUrlsInLiveClassTable(HashMap<Integer, String> chapterImageUrlMap) {
        if (chapterImageUrlMap != null && !chapterImageUrlMap.isEmpty()) {
            try {
                final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
                dao.callBatchTasks(() -> {
                    List<LiveClassData> liveClassDataList = dao.queryForAll();
                    for (LiveClassData liveClassData : liveClassDataList) {
                        try {
                            String chapterImageUrl = chapterImageUrlMap.get(liveClassData.getChapterId());
                            if (!TextUtils.isEmpty(chapterImageUrl)) {
                                liveClassData.setChapterImageUrl(chapterImageUrl);
                                dao.update(liveClassData);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole professor table, but only for a non-empty list, so an empty response
     * keeps earlier professors.
     */
    public void saveProfessorDetail(List<LiveClassProfessor> professors) {
        if (professors != null && !professors.isEmpty()) {
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), LiveClassProfessor.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final Dao<LiveClassProfessor, Long> dao = getHelper().getLiveClassProfessorDao();
                dao.callBatchTasks(() -> {
                    for (LiveClassProfessor data : professors) {
                        try {
                            dao.create(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces all stored batches with the given list. A null or empty list leaves the table as it
     * was.
     */
    public void saveUserBatches(List<UserBatch> userBatches) {
        if (userBatches != null && !userBatches.isEmpty()) {
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), UserBatch.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final Dao<UserBatch, Integer> dao = getHelper().getUserBatchesDao();
                dao.callBatchTasks(() -> {
                    for (UserBatch data : userBatches) {
                        try {
                            dao.create(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one stored batch belongs to a course that ProductManager marks as a paid
     * live-class course of the current grade, filtered from the supported course ids. A query
     * failure returns false.
     */
    public boolean haveUserChosenBatch() {
        try {
            QueryBuilder<UserBatch, Integer> queryBuilder = getHelper()
                    .getUserBatchesDao().queryBuilder();
            queryBuilder.where().in("courseId", new ProductManager()
                    .getCurrentGradeLiveClassPaidCourseIds(new ContentManager().getSupportedCourseIds()));
            return queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty list instead of null on failure, so callers can iterate directly.
     */
    public List<UserBatch> getAllUserBatches() {
        try {
            return getHelper().getUserBatchesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * All stored batches for one course; empty on failure or when none match.
     */
    public List<UserBatch> getUserBatchesFor(int courseId) {
        try {
            QueryBuilder<UserBatch, Integer> queryBuilder = getHelper()
                    .getUserBatchesDao().queryBuilder();
            queryBuilder.where().eq("courseId", courseId);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Same as the Set overload but for a List of course ids; empty list on failure.
     */
    public List<UserBatch> getUserBatchesFor(List<Integer> courseIds) {
        try {
            QueryBuilder<UserBatch, Integer> queryBuilder = getHelper()
                    .getUserBatchesDao().queryBuilder();
            queryBuilder.where().in("courseId", courseIds);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Joins the batch ids of all batches in the given courses, for example batches 12 and 15 give
     * "12,15". It returns "" when no batch matches or the lookup fails, because the lookup then
     * yields an empty list.
     */
    public String getCommaSeparatedBatchIdsFor(Set<Integer> courseIds) {
        List<UserBatch> userBatches = getUserBatchesFor(courseIds);
        Iterator<UserBatch> iterator = userBatches.iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        StringBuilder commaSeparatedBatchIds = new StringBuilder();
        // The first id is appended without a separator so the string never starts with a comma.
        commaSeparatedBatchIds.append(iterator.next().getBatchId());
        while (iterator.hasNext()) {
            commaSeparatedBatchIds.append(",").append(iterator.next().getBatchId());
        }
        return commaSeparatedBatchIds.toString();
    }

    /**
     * Batches whose courseId is in the set; empty list on failure.
     */
    public List<UserBatch> getUserBatchesFor(Set<Integer> courseIds) {
        try {
            QueryBuilder<UserBatch, Integer> queryBuilder = getHelper()
                    .getUserBatchesDao().queryBuilder();
            queryBuilder.where().in("courseId", courseIds);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the professor by its id column; null when none is stored or the query fails.
     */
    public LiveClassProfessor getProfessorData(long professorId) {
        LiveClassProfessor liveClassProfessor = null;
        try {
            final Dao<LiveClassProfessor, Long> dao = getHelper().getLiveClassProfessorDao();
            QueryBuilder<LiveClassProfessor, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", professorId);
            liveClassProfessor = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassProfessor;
    }

    /**
     * Checks freshness from the first cached class of the course only. It compares server time
     * minus that row's last sync stamp against the remote-config value live_class_sync_threshold.
     * For example, with a threshold of 3,600,000 and a row synced 1,000,000 earlier, the data
     * counts as fresh. No cached row or a query error gives false.
     */
    public boolean isClassDataFresh(int courseId) {
        boolean isClassDataFresh = false;
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("courseId", courseId);
            LiveClassData liveClassData = queryBuilder.queryForFirst();
            if (liveClassData != null) {
                long classSyncThreshold = FirebaseRemoteConfig.getInstance().getLong("live_class_sync_threshold");
                if ((ServerTimerHelper.getInstance().getCurrentTimeInMillis() - liveClassData.getLastSyncTimeStamp()) < classSyncThreshold) {
                    isClassDataFresh = true;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return isClassDataFresh;
    }

    /**
     * A class is ongoing when startTime <= server now < endTime. If several overlap, the earliest
     * start wins; null when none matches.
     */
    public LiveClassData getOnGoingClass(int courseId) {
        LiveClassData liveClassData = null;
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().le("startTime", currentTimeInMillis)
                    .and().gt("endTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            liveClassData = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassData;
    }


    /**
     * Same ongoing window as the course-only overload, narrowed to one subject.
     */
    public LiveClassData getOnGoingClass(int courseId, int subjectId) {
        LiveClassData liveClassData = null;
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().le("startTime", currentTimeInMillis)
                    .and().gt("endTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            liveClassData = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassData;
    }


    /**
     * Classes starting strictly after server now, earliest first, capped at limitCount rows.
     * Classes already started are left out even if they have not ended.
     */
    public List<LiveClassData> getUpComingClasses(int courseId, long limitCount) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().gt("startTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            queryBuilder.limit(limitCount);
            liveClassDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Subject-level variant of the limited upcoming query, with the same strict start > now rule.
     */
    public List<LiveClassData> getUpComingClasses(int courseId, int subjectId, long limitCount) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().gt("startTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            queryBuilder.limit(limitCount);
            liveClassDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Future classes sorted by start, followed by rows whose startTime is -1 in database order. A
     * -1 start can never be greater than a positive current time, so the two queries never return
     * the same row twice.
     */
    public List<LiveClassData> getAllUpComingClasses(int courseId, int subjectId) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().gt("startTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            liveClassDataList = queryBuilder.query();

            queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().eq("startTime", -1L);
            List<LiveClassData> invalidLiveClassDataList = queryBuilder.query();
            if (liveClassDataList != null) {
                liveClassDataList.addAll(invalidLiveClassDataList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Chapter-level variant: future classes for the chapter, then its startTime -1 rows appended
     * unsorted.
     */
    public List<LiveClassData> getAllUpComingClasses(int courseId, int subjectId, long chapterId) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().eq("chapterId", chapterId)
                    .and().gt("startTime", currentTimeInMillis);
            queryBuilder.orderBy("startTime", true);
            liveClassDataList = queryBuilder.query();

            queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().eq("chapterId", chapterId)
                    .and().eq("startTime", -1L);
            List<LiveClassData> invalidLiveClassDataList = queryBuilder.query();
            if (liveClassDataList != null) {
                liveClassDataList.addAll(invalidLiveClassDataList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Past means endTime < server now, newest start first. Rows with startTime -1 are excluded
     * here because the upcoming queries already list them. A class whose endTime equals now
     * matches neither this nor the ongoing queries.
     */
    public List<LiveClassData> getAllPastClasses(int courseId, int subjectId) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().lt("endTime", currentTimeInMillis)
                    .and().not().eq("startTime", -1L);
            queryBuilder.orderBy("startTime", false);
            liveClassDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Chapter-level variant of the past query, with the same exclusion of startTime -1 rows and
     * newest-first order.
     */
    public List<LiveClassData> getAllPastClasses(int courseId, int subjectId, int chapterId) {
        List<LiveClassData> liveClassDataList = new ArrayList<>();
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            long currentTimeInMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().eq("chapterId", chapterId)
                    .and().lt("endTime", currentTimeInMillis)
                    .and().not().eq("startTime", -1L);
            queryBuilder.orderBy("startTime", false);
            liveClassDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassDataList;
    }

    /**
     * Counts the subject's classes stored with chapterId 0; any such row makes this true, and a
     * query error gives false.
     */
    public boolean isOtherClassAvailable(int courseId, int subjectId) {
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("courseId", courseId)
                    .and().eq("subjectId", subjectId)
                    .and().eq("chapterId", 0);
            long countOf = queryBuilder.countOf();
            return countOf > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both bounds are sent in seconds. The start is rounded down to local midnight of the current
     * day, while the end is the exact moment 30 days after the given time. For example, a call at
     * 10:30 asks for classes from 00:00 today until 10:30 thirty days later, so classes earlier
     * today are included.
     */
    public void fetchUpcomingClassesForNext30Days(int courseId, long currentTimeInMillis, String purchasedLiveClassSubjectIds, String tag) {
        long endTime = (currentTimeInMillis + TIME_30_DAYS_IN_MILLIS) / 1000;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTimeInMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startTime = c.getTimeInMillis() / 1000;

        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=details&filters[course_id]="
                + courseId
                + "&filters[end_time]=" + endTime
                + "&filters[start_time]=" + startTime
                + "&filters[subject_id]=" + purchasedLiveClassSubjectIds + "&filters[source_id]=2";
        getData(url, null, tag);
    }

    /**
     * Returns "" when the subject id is not stored or the query fails, so callers always get a
     * non-null name.
     */
    public String getSubjectName(int subjectId) {
        String subjectName = "";
        try {
            final Dao dao = getHelper().getSubjectDao();
            Subject subject = (Subject) dao.queryForId(subjectId);
            if (subject != null) {
                subjectName = subject.getSubjectName();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subjectName;
    }

    /**
     * The month bounds from DateTimeUtils are milliseconds and are sent in seconds, like every other
     * time filter of this API. The q parameter carries the current millis, so every request URL
     * differs from the last.
     */
    public void getCurrentMonthAttendance(String requestTag, String course_id, String allLiveClassSubjectIds) {
        long startMonthMillis = DateTimeUtils.getStartMonthMillis();
        long lastMilliOfMonth = DateTimeUtils.getLastMilliOfMonth();
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?type=attendance&filters[course_id]="
                + course_id + "&filters[start_time]="
                + startMonthMillis / 1000
                + "&filters[end_time]=" + lastMilliOfMonth / 1000
                + "&filters[subject_id]=" + allLiveClassSubjectIds + "&q=" + System.currentTimeMillis() + "&filters[source_id]=2";
        getData(url, null, requestTag);
    }

    /**
     * Start (the month's first millisecond from DateTimeUtils) and end (the device's current time)
     * are both sent in seconds. q makes each request URL distinct.
     */
    public void fetchAttendanceTillDate(String requestTag, String course_id, String allLiveClassSubjectIds) {
        long startMonthMillis = DateTimeUtils.getStartMonthMillis();
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?type=attendance&filters[course_id]="
                + course_id + "&filters[subject_id]=" + allLiveClassSubjectIds + "&filters[start_time]="
                + startMonthMillis / 1000
                + "&filters[end_time]=" + currentTimeMillis / 1000
                + "&q=" + System.currentTimeMillis() + "&filters[source_id]=2";
        getData(url, null, requestTag);
    }

    /**
     * Has no start or end filter, so the server counts attendance over the whole range. The q
     * value keeps each request URL distinct, as in the month requests.
     */
    public void fetchTotalAttendance(String requestTag, String course_id, String allLiveClassSubjectIds) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?type=attendance&filters[course_id]="
                + course_id + "&filters[subject_id]=" + allLiveClassSubjectIds
                + "&q=" + System.currentTimeMillis() + "&filters[source_id]=2";
        getData(url, null, requestTag);
    }

    /**
     * Finds a cached class by its classId column rather than the DAO primary key; null when
     * missing or on error.
     */
    public LiveClassData getLiveClassDetails(long classId) {
        LiveClassData liveClassData = null;
        try {
            final Dao<LiveClassData, Long> dao = getHelper().getPaidLiveClassDao();
            QueryBuilder<LiveClassData, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("classId", classId);
            liveClassData = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassData;
    }

    /**
     * Uses a LIKE substring match on taggedClassIds, so a search for "12" also matches a stored
     * "112,5". Returns null rather than an empty list when the query fails.
     */
    public List<LiveClassSLOData> getLiveClassSloDataList(String tagsIds) {
        List<LiveClassSLOData> liveClassSLODataList = null;
        try {
            final Dao dao = getHelper().getLiveClassSLODao();
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().like("taggedClassIds", "%" + tagsIds + "%");
            liveClassSLODataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return liveClassSLODataList;
    }

    /**
     * Edits the list in place for one subject. Freemium items of the chosen batch are marked as
     * mapped to the student. Unmapped items of the same subject but another batch are removed. The
     * i-- after remove makes the loop revisit the index that now holds the next item; for example,
     * removing index 3 shifts the old index 4 into slot 3. Other subjects and non-freemium items
     * are left alone. Any exception is recorded in Crashlytics and leaves the list partly
     * processed.
     */
    public void refreshList(int subjectId, int batchId, List<FreeLiveClassItem> liveClassItemList){
        try {
            for (int i = 0; i < liveClassItemList.size(); i++) {
                FreeLiveClassItem item = liveClassItemList.get(i);
                if (item instanceof FreemiumFreeLiveClassData) {
                    FreemiumFreeLiveClassData classData = (FreemiumFreeLiveClassData) item;
                    if (classData.getSubjectId() == subjectId && classData.getBatchId() == batchId) {
                            if (classData.getStudentMapToClass() == 0) {
                                classData.setStudentMapToClass(1);
                            }
                    } else if(classData.getSubjectId() == subjectId && classData.getBatchId() != batchId && classData.getStudentMapToClass() == 0){
                            liveClassItemList.remove(i);
                            i--;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the given string as the course_id filter of the batch listing, unchanged, so it may
     * hold one id or a comma-separated list.
     */
    public void getAllBatchesForCourses(String requestTag, String paidSubjectCourses) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches?filters[course_id]="
                + paidSubjectCourses;
        getData(url, null, requestTag);
    }

    /**
     * Requests batch_schedules with the supplied ids placed in the course_id filter;
     * getBatchesScheduleByBatchIds is the variant that filters by batch_id.
     */
    public void getBatchesScheduleByCourseIds(String requestTag, String commaSeparatedBatchIds) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches?type=batch_schedules&filters[course_id]="
                + commaSeparatedBatchIds;
        getData(url, null, requestTag);
    }

    /**
     * The open-date filter is today in yyyy-MM-dd, formatted in the device's default time zone
     * from device time, not server time.
     */
    public void getPossibleBatchesWhenNoAttributes(String requestTag, String courseId) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDateStr = dateFormat.format(System.currentTimeMillis());
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches?type=batch_product_tag_no_attribute&filters[course_id]="
                + courseId + "&filters[batch_open_date]=" + todayDateStr;
        getData(url, null, requestTag);
    }
   /**
    * Same as getPossibleBatchesWhenNoAttributes but uses the batch_product_tag type and adds the
    * attribute filter; the date is formatted the same way.
    */
   public void getPossibleBatchesByAttributes(String requestTag, String courseId,String attributeId) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDateStr = dateFormat.format(System.currentTimeMillis());
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches?type=batch_product_tag&filters[course_id]="
                + courseId+"&filters[attribute_id]="+attributeId + "&filters[batch_open_date]=" + todayDateStr;
        getData(url, null, requestTag);
    }

    /**
     * Schedules for specific batches, with ids passed as one comma-separated string.
     */
    public void getBatchesScheduleByBatchIds(String requestTag, String commaSeparatedBatchIds) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches?type=batch_schedules&filters[batch_id]="
                + commaSeparatedBatchIds;
        getData(url, null, requestTag);
    }

    /**
     * Posts the logged-in user's id as the students form parameter to the batch's students
     * endpoint; the reply arrives through the listener under requestTag.
     */
    public void assignSelectedBatch(String requestTag, int batchId) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches/"+batchId+"/students";
        HashMap<String, String> params = new HashMap<>();
        params.put("students", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        postData(url, null, params, requestTag);
    }

}
