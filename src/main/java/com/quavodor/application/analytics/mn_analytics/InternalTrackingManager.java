/*
 * Stores analytics events in a local ORMLite table and uploads them to the tracking API in batches
 * of at most ten. Callers build a TrackingData from one of the factory methods, fill it, and hand
 * it to sendInternalTracking, which runs a TrackingTask: the task inserts the events, then reads
 * the oldest unsynced rows if the device is online. A full batch of ten is posted at once, and a
 * smaller one waits for a 60-second timer that posts whatever is left. A successful response
 * deletes the sent rows and starts another TrackingTask to drain the table further, while the
 * isNotSendingBulkTracking flag keeps a second upload from starting while one is in flight.
 */
package com.quavodor.application.analytics.mn_analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalTrackingManager extends Manager {
    /**
     * Shared instance returned by getInstance; objects built with the public constructors are
     * separate and never stored here.
     */
    private static InternalTrackingManager sInstance;
    /**
     * True while no upload is in flight. It is cleared just before postInternalTracking sends a
     * batch and set back to true on every response path: success, failed or null data, server
     * error, parsing error, or an exception while deleting.
     */
    private boolean isNotSendingBulkTracking = true;

    private static final String API_TRACKING_ACTIVITY_V1 = CommonConstants.MN_DOMAIN_NAME + "/trackingapi/v1/activity";
    private static final String API_TRACKING_ACTIVITY_V2 = CommonConstants.MN_DOMAIN_NAME + "/trackingapi/v2/activity";

    /**
     * Creates the instance lazily with the private no-argument constructor on the first call and
     * returns the same object afterwards.
     */
    public static InternalTrackingManager getInstance() {
        if (sInstance == null) {
            sInstance = new InternalTrackingManager();
        }
        return sInstance;
    }

    public InternalTrackingManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);

    }

    private InternalTrackingManager() {
    }

    public InternalTrackingManager(Dao aDao) {
        super(aDao);
    }

    /**
     * Builds a PAGEVIEW event that carries the user context from getTrackingInstance. A null
     * referrer forces the time spent to 0, so a first screen never reports time on a previous
     * page. For example, ("Home", null, 30) is stored with referrerTimeSpent 0.
     */
    public TrackingData getPageViewTrackingInstance(String page, String referrer, int timeSpentOnReferrerInSeconds) {
        if (referrer == null)
            timeSpentOnReferrerInSeconds = 0;
        MLog.e("Central tracking", "page = " + page + " referrer = " + referrer + " timeSpent = " + timeSpentOnReferrerInSeconds);

        // The setters return the TrackingData, so the event type, screen name, referrer and time
        // spent are set in one chained expression.
        return getTrackingInstance().setOType("PAGEVIEW").setScreenName(page)
                .setReferrer(referrer).setReferrerTimeSpent(timeSpentOnReferrerInSeconds);
    }

    /**
     * Builds an event of the given type with the same timestamp and user context as a page view,
     * leaving the other fields for the caller to set.
     */
    public TrackingData getOTypeSpecificTrackingInstance(String otype) {
        return getTrackingInstance().setOType(otype);
    }

    /**
     * Stamps a new event with the current time in milliseconds. When a user is logged in, it also
     * copies the profile's user, board and grade ids, the course id and the membership. For a
     * logged-out user only the timestamp is set, so the ids stay 0 and postInternalTracking leaves
     * them out of the request.
     */
    private TrackingData getTrackingInstance() {
        TrackingData data = new TrackingData();
        data.setTimeStamp(System.currentTimeMillis());
        NewProfileData newProfileData;
        if ((new AuthManager()).isUserLoggedIn()) {
            newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // The board id of the profile is sent as the curriculum id, which postInternalTracking
            // posts as the cid field.
            if (QuavodorApplication.getInstance().getNewProfileData() != null) {

                data.setUserId(newProfileData.getUserId());
                data.setCurriculumId(newProfileData.getBoardId());
                data.setGradeId(newProfileData.getGradeId());
            }
            // A course id of 0 or less is not copied, so an unselected course is never reported.
            if (QuavodorApplication.getInstance().getCourseId() > 0) {
                data.setCourseId(QuavodorApplication.getInstance().getCourseId());
            }

            NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // A subscription status of exactly 1 maps to "paid", and any other value maps to
            // "free". A null profile leaves the membership unset, and the field is then skipped in
            // the upload.
            if (mNewProfileData != null)
                data.setMembership(mNewProfileData.getSubscriptionStatus() == 1 ? "paid" : "free");
        }
        return data;
    }

    /**
     * A null event is ignored. Otherwise the event is wrapped in a one-element list so that single
     * events and arrays share the same TrackingTask path.
     */
    public void sendInternalTracking(TrackingData aTrackingData) {
        if (aTrackingData != null) {
            MLog.e("Tracking", "---" + aTrackingData.getOType());
            List<TrackingData> list = new ArrayList<>();
            list.add(aTrackingData);
            new TrackingTask(list).execute();
        }
    }

    /**
     * A null or empty list starts no task at all, so it neither inserts rows nor resets the
     * leftover timer.
     */
    public void sendInternalTrackingArray(List<TrackingData> aTrackingDataList) {
        if (aTrackingDataList != null && aTrackingDataList.size() > 0)
            new TrackingTask(aTrackingDataList).execute();
    }

    /**
     * Background job that persists the given events and fetches the next batch to upload. A null
     * list is allowed; it skips the insert and only fetches, which is how the success handler
     * drains rows that are still waiting.
     */
    class TrackingTask extends AsyncTask<Void, Void, List<TrackingData>> {
        private List<TrackingData> trackingDataList;

        public TrackingTask(List<TrackingData> aTrackingDataList) {
            trackingDataList = aTrackingDataList;
        }

        /**
         * Runs off the main thread. The inserts and the batch query happen on one thread
         * connection under a savepoint that is committed in the finally block. The method returns
         * the oldest unsynced rows (at most ten), or null when the device is offline or any step
         * throws.
         */
        @Override
        protected List<TrackingData> doInBackground(Void... params) {
            List<TrackingData> unsyncedBatch = null;
            DatabaseConnection conn = null;
            Savepoint savePoint = null;
            try {
                conn = getHelper().getTrackingDataDao().startThreadConnection();
                // Opening the savepoint groups the inserts below on the same connection until the
                // commit in the finally block.
                savePoint = conn.setSavePoint(null);
                // The network type is read once per task and written onto every event in the list,
                // so all events of one call share the same value.
                String networkType = AppUtils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext());
                if (trackingDataList != null && trackingDataList.size() > 0) {
                    for (TrackingData aTrackingData : trackingDataList) {
                        aTrackingData.setNetworkType(networkType);
                        getHelper().getTrackingDataDao().create(aTrackingData);
                    }
                }
                // Rows are always inserted, even offline, but the batch is only read when a
                // network is connected. Offline, the method returns null, and onPostExecute then
                // restarts the leftover timer.
                if (isInternetConnected(QuavodorApplication.getInstance().getApplicationContext())) {
                    QueryBuilder qb = getHelper().getTrackingDataDao().queryBuilder();
                    // Selects rows whose syncStatus is 0, oldest timestamp first, capped at ten.
                    // For example, with 13 pending rows the 10 oldest are returned and 3 stay for
                    // a later pass.
                    qb.orderBy("timeStamp", true).limit(10L).where().eq("syncStatus", 0);
                    unsyncedBatch = qb.query();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The savepoint is null when the connection or savepoint call failed, so the
                    // commit is skipped then, and only the thread connection is released.
                    if (savePoint != null) {
                        conn.commit(savePoint);
                    }
                    getHelper().getTrackingDataDao().endThreadConnection(conn);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return unsyncedBatch;
        }

        /**
         * Runs on the main thread with the batch from doInBackground. Ten or more rows are posted
         * at once if no upload is running and the device is online. A full batch that arrives
         * during an upload is left in the table; the next TrackingTask started after a successful
         * upload picks it up.
         */
        @Override
        protected void onPostExecute(List<TrackingData> list) {
            super.onPostExecute(list);
            if (list != null && list.size() >= 10) {
                if (isNotSendingBulkTracking && isInternetConnected(QuavodorApplication.getInstance().getApplicationContext())) {
                    isNotSendingBulkTracking = false;
                    postInternalTracking(list);
                }
            } else {
                // With fewer than ten rows, or with a null batch, any running timer is cancelled
                // and a fresh 60-second timer is started. Steady events therefore keep pushing the
                // leftover upload back until 60 seconds pass with no new task.
                if (isTimerRunning) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    startCountDownTimerForLeftOverEvents();
                } else {
                    startCountDownTimerForLeftOverEvents();
                }
            }
        }
    }

    /**
     * Set to true by the timer's first tick. It only decides whether the old timer is cancelled
     * before a new one starts, and the code here never sets it back to false.
     */
    boolean isTimerRunning;
    /**
     * The most recently started leftover timer. It is kept so that the next partial batch can
     * cancel it before replacing it.
     */
    CountDownTimer countDownTimer;

    /**
     * Starts a 60-second timer with 1-second ticks. On finish, it uploads whatever unsynced rows
     * remain, so batches smaller than ten still reach the server.
     */
    private void startCountDownTimerForLeftOverEvents() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick only marks the timer as running; the upload itself happens in
                // onFinish.
                isTimerRunning = true;
            }

            @Override
            public void onFinish() {
                // The leftover upload is skipped when a batch is already in flight or the device
                // is offline. In that case no new timer is scheduled here, and the rows wait for
                // the next TrackingTask.
                if (isNotSendingBulkTracking && isInternetConnected(QuavodorApplication.getInstance().getApplicationContext())) {
                    try {
                        QueryBuilder<TrackingData, Integer> queryBuilder = getHelper().getTrackingDataDao().queryBuilder();
                        // Uses the same query as the background task: up to ten rows with
                        // syncStatus 0, oldest first.
                        queryBuilder.orderBy("timeStamp", true).limit(10L).where().eq("syncStatus", 0);
                        List<TrackingData> list = queryBuilder.query();
                        // The flag is cleared only for a non-empty result. For an empty list,
                        // postInternalTracking returns at once and the flag stays true, so later
                        // uploads are not blocked.
                        if (list != null && !list.isEmpty())
                            isNotSendingBulkTracking = false;
                        postInternalTracking(list);
                        MLog.e("Tracking", "---LEFTOVERS---" + list.size());
                    } catch (Exception e) {
                        isNotSendingBulkTracking = true;
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    final long LEFT_EVENTS_SYNC_WAIT_TIME = 60000;

    /**
     * Turns the batch into one form-encoded POST and sends it with the tag SEND_ACTIVITY_TRACKING.
     * It registers the parser and listener that delete the sent rows and reset
     * isNotSendingBulkTracking. A null or empty list returns before any request is built or the
     * flag is touched.
     */
    private void postInternalTracking(List<TrackingData> list) {
        if (list == null || list.isEmpty())
            return;

        // Each key is prefixed with the event's index in the batch, such as "0[otype]" and
        // "1[otype]", so several events travel in one flat map.
        Map<String, String> map = new HashMap<>();
        String packageName = QuavodorApplication.getInstance().getApplicationContext().getPackageName();
        String version = AppUtils.getAppVersionName(QuavodorApplication.getInstance().getApplicationContext());
        String versionCode = AppUtils.getAppVersionCode(QuavodorApplication.getInstance().getApplicationContext()) + "";
        String osVer = "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
        // App, OS and device values are read once and then repeated under every index in the loop
        // below.
        String deviceId = AppUtils.getDeviceId(QuavodorApplication.getInstance().getApplicationContext()) + "";

        ArrayList<Integer> idsToMarkAsSync = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (CommonUtils.isTablet(QuavodorApplication.getInstance().getApplicationContext())) {
                map.put(i + "[device_type]", "Tab");
            } else {
                map.put(i + "[device_type]", "Mobile");
            }
            map.put(i + "[appId]", packageName);
            map.put(i + "[appVersion]", version);
            map.put(i + "[appVersionCode]", versionCode);
            map.put(i + "[OS]", osVer);
            map.put(i + "[deviceId]", deviceId);
            map.put(i + "[requestSource]", "android");

            TrackingData aTrackingData = list.get(i);
            // A null entry still gets the shared device fields for its index, but its id is not
            // added to idsToMarkAsSync, so no row is deleted for it.
            if (aTrackingData != null) {
                idsToMarkAsSync.add(aTrackingData.getId());
                map.put(i + "[otype]", "" + aTrackingData.getOType());

                map.put(i + "[date_time]", "" + aTrackingData.getTimeStamp());
                if (!TextUtils.isEmpty(aTrackingData.getNetworkType()))
                    map.put(i + "[networkType]", aTrackingData.getNetworkType());
                if (!TextUtils.isEmpty(aTrackingData.getMembership()))
                    map.put(i + "[membership]", aTrackingData.getMembership());
                if (!TextUtils.isEmpty(aTrackingData.getScreenName()))
                    map.put(i + "[screenName]", aTrackingData.getScreenName());
                if (!TextUtils.isEmpty(aTrackingData.getReferrer()))
                    map.put(i + "[referer]", aTrackingData.getReferrer());
                // refererTimeSpent is always sent, 0 included, while the numeric id fields below
                // are sent only when they are non-zero.
                map.put(i + "[refererTimeSpent]", "" + aTrackingData.getReferrerTimeSpent());
                if (0L != aTrackingData.getUserId())
                    map.put(i + "[uid]", "" + aTrackingData.getUserId());
                if (aTrackingData.getCourseId() != 0)
                    map.put(i + "[courseid]", "" + aTrackingData.getCourseId());
                if (aTrackingData.getCurriculumId() != 0)
                    map.put(i + "[cid]", "" + aTrackingData.getCurriculumId());
                if (aTrackingData.getGradeId() != 0)
                    map.put(i + "[gid]", "" + aTrackingData.getGradeId());
                if (aTrackingData.getSubjectId() != 0)
                    map.put(i + "[sid]", "" + aTrackingData.getSubjectId());
                if (aTrackingData.getTextBookId() != 0)
                    map.put(i + "[tid]", "" + aTrackingData.getTextBookId());
                if (aTrackingData.getChapterId() != 0)
                    map.put(i + "[chid]", "" + aTrackingData.getChapterId());
                if (aTrackingData.getSloId() != 0)
                    map.put(i + "[sloId]", "" + aTrackingData.getSloId());
                // The outer check already requires a positive id, so a video id is sent only when
                // it is greater than 0, and negative values are dropped.
                if (aTrackingData.getVideoId() > 0)
                    if (aTrackingData.getVideoId() != 0)
                        map.put(i + "[videoid]", "" + aTrackingData.getVideoId());
                if (aTrackingData.getQuestionId() != 0)
                    map.put(i + "[qid]", "" + aTrackingData.getQuestionId());
                if (!TextUtils.isEmpty(aTrackingData.getQuestionNumber()))
                    map.put(i + "[qno]", aTrackingData.getQuestionNumber());
                if (!TextUtils.isEmpty(aTrackingData.getQuestionPageNumber()))
                    map.put(i + "[pageno]", aTrackingData.getQuestionPageNumber());
                if (aTrackingData.getTestId() != 0)
                    map.put(i + "[testid]", "" + aTrackingData.getTestId());
                if (aTrackingData.getTestQuestionId() != 0)
                    map.put(i + "[TestQuestionId]", "" + aTrackingData.getTestQuestionId());
                if (aTrackingData.getTestUserId() != 0)
                    map.put(i + "[testUserId]", "" + aTrackingData.getTestUserId());
                if (!TextUtils.isEmpty(aTrackingData.getTextName()))
                    map.put(i + "[textName]", aTrackingData.getTextName());
                if (!TextUtils.isEmpty(aTrackingData.getCardType()))
                    map.put(i + "[cardType]", aTrackingData.getCardType());
                if (!TextUtils.isEmpty(aTrackingData.getCardFilter()))
                    map.put(i + "[cardFilter]", aTrackingData.getCardFilter());
                if (aTrackingData.getCardOwnerId() != 0)
                    map.put(i + "[cardOwnerId]", "" + aTrackingData.getCardOwnerId());
                if (0L != aTrackingData.getCreationTime())
                    map.put(i + "[creationTime]", "" + aTrackingData.getCreationTime());
                if (0L != aTrackingData.getActionTime())
                    map.put(i + "[actionTime]", "" + aTrackingData.getActionTime());
                if (!TextUtils.isEmpty(aTrackingData.getBtype()))
                    map.put(i + "[btype]", aTrackingData.getBtype());
                if (aTrackingData.getButtonId() != 0)
                    map.put(i + "[buttonId]", "" + aTrackingData.getButtonId());

                // Test-generator results add the timing and question counters, always sent even
                // when they are 0, plus optional marks, chapter ids and the practice-test user id.
                if (aTrackingData.getOType().equals("FINISH_TEST_GENERATOR")) {
                    map.put(i + "[correctTime]", "" + aTrackingData.getCorrectTime());
                    map.put(i + "[inCorrectTime]", "" + aTrackingData.getInCorrectTime());
                    map.put(i + "[skippedTime]", "" + aTrackingData.getSkippedTime());
                    map.put(i + "[noOfIncorrectQ]", "" + aTrackingData.getNoOfIncorrectQ());
                    map.put(i + "[noOfSkippedQ]", "" + aTrackingData.getNoOfSkippedQ());
                    map.put(i + "[noOfAttemptQ]", "" + aTrackingData.getNoOfAttemptQ());
                    if (!TextUtils.isEmpty(aTrackingData.getMarksObtained()))
                        map.put(i + "[marksObtained]", aTrackingData.getMarksObtained());
                    if (!TextUtils.isEmpty(aTrackingData.getManyChapterIds()))
                        map.put(i + "[chapterids]", aTrackingData.getManyChapterIds());
                    if (aTrackingData.getPracticeTestUserId() != 0)
                        map.put(i + "[practiceTestUserId]", "" + aTrackingData.getPracticeTestUserId());
                }

                // Events with the type START_TEST are sent with offline and action set to "1" and
                // carry the allotted test time.
                if (aTrackingData.getOType().equals("START_TEST")) {
                    //offline
                    map.put(i + "[offline]", "1");
                    map.put(i + "[action]", "1");
                    map.put(i + "[allotedTime]", aTrackingData.getTestTime() + "");
                    // This put replaces any testUserId already added above for this index with an
                    // empty string.
                    map.put(i + "[testUserId]", "");
                }
                if (aTrackingData.getOType().equals("TEST_QUESTION")) {
                    //offline
                    map.put(i + "[offline]", "1");
                    map.put(i + "[qiscorr]", aTrackingData.getQiscorr() + "");
                    map.put(i + "[qisskpd]", aTrackingData.getQisskpd() + "");
                    map.put(i + "[qtimetaken]", aTrackingData.getQtimetaken() + "");
                    map.put(i + "[orgtestid]", aTrackingData.getOrgTestId() + "");
                }
                if (aTrackingData.getOType().equals("TAKE_TEST")) {
                    //offline
                    map.put(i + "[offline]", "1");
                    map.put(i + "[action]", "finished");
                    map.put(i + "[testname]", "" + aTrackingData.getTestName());
                    map.put(i + "[marks]", "" + aTrackingData.getTestMarks());
                    map.put(i + "[score]", "" + aTrackingData.getTestScore());
                    map.put(i + "[testfeature]", "" + aTrackingData.getTestFeature());
                }

                // Lesson time is sent as is. The action is "0" when the time is "0" or empty, and
                // "1" otherwise. For example, "45" gives timespent 45 with action 1, while an
                // empty value gives timespent 0 with action 0.
                if (aTrackingData.getOType().equals("STUDY_LESSON")) {
                    //offline
                    map.put(i + "[offline]", "1");
                    if (!TextUtils.isEmpty(aTrackingData.getLessonTimeSpend())) {
                        map.put(i + "[timespent]", aTrackingData.getLessonTimeSpend());
                        if (aTrackingData.getLessonTimeSpend().equals("0"))
                            map.put(i + "[action]", "0");
                        else
                            map.put(i + "[action]", "1");

                    } else {
                        map.put(i + "[timespent]", "0");
                        map.put(i + "[action]", "0");
                    }
                }

                // Video statistics carry the subtype, the seek range, and the speed, quality and
                // bitrate settings of the playback session.
                if (aTrackingData.getOType().equals("VIDEO_STATS")) {
                    map.put(i + "[subType]", aTrackingData.getSubType());
                    map.put(i + "[subTypeId]", "" + aTrackingData.getSubTypeId());
                    map.put(i + "[startSeekTime]", "" + aTrackingData.getStartSeekTime());
                    map.put(i + "[endSeekTime]", "" + aTrackingData.getEndSeekTime());
                    map.put(i + "[videoSpeed]", aTrackingData.getVideoSpeed());
                    map.put(i + "[videoQuality]", "" + aTrackingData.getVideoQuality());
                    map.put(i + "[videoBitrate]", "" + aTrackingData.getVideoBitRate());
                    map.put(i + "[autoQuality]", "" + aTrackingData.getAutoQuality());
                    map.put(i + "[videoSession]", aTrackingData.getVideoSessionId());
                }

                // For feedback events the subtype fields are reused: the subtype is sent as
                // Reasons and the subtype id as reasonId, each only when it is set.
                if (aTrackingData.getOType().equals("VIDEO_FEEDBACK")) {
                    map.put(i + "[videoTitle]", aTrackingData.getVideoTitle());
                    map.put(i + "[Status]", aTrackingData.getStatus());
                    if (!TextUtils.isEmpty(aTrackingData.getSubType()))
                        map.put(i + "[Reasons]", aTrackingData.getSubType());
                    if (aTrackingData.getSubTypeId() != 0)
                        map.put(i + "[reasonId]", "" + aTrackingData.getSubTypeId());
                }
            }
        }
        // The parser holds the ids of this batch, so the listener learns which rows to delete from
        // the parsed data instead of re-querying the table.
        initWebService(new TrackingParser(idsToMarkAsSync), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData aAppData, String aRequestTag) {
                // A null result, which is what TrackingParser returns for a response without
                // status 1, counts as a failure. The flag is reset and the rows stay in the table
                // for a later attempt.
                if (aAppData == null || !aAppData.isSucceeded()) {
                    isNotSendingBulkTracking = true;
                    return;
                }
                try {
                    // The data is the idsToMarkAsSync list that TrackingParser attached to the
                    // result. The matching rows are deleted with a single id IN (...) statement.
                    ArrayList<Integer> idsToDeleteFromDB = (ArrayList<Integer>) aAppData.getData();
                    if (idsToDeleteFromDB != null && idsToDeleteFromDB.size() > 0) {
                        DeleteBuilder deleteBuilder = getHelper().getTrackingDataDao().deleteBuilder();
                        Where where = deleteBuilder.where();
                        where.in("id", idsToDeleteFromDB);
                        deleteBuilder.delete();
                    }
                    isNotSendingBulkTracking = true;
                    // After a successful upload, a task with no new events checks for more
                    // unsynced rows. This either posts another full batch or restarts the leftover
                    // timer.
                    new TrackingTask(null).execute();
                } catch (Exception e) {
                    isNotSendingBulkTracking = true;
                }
            }

            // Server and parsing errors both only clear the in-flight flag, and the unsent rows
            // stay queued.
            @Override
            public void onInternalServerError(String aErrorMsgToShow, String aRequestTag) {
                isNotSendingBulkTracking = true;
            }

            @Override
            public void onAPIParsingException(JSONException e, String aRequestTag) {
                isNotSendingBulkTracking = true;
            }
        });
        postData(API_TRACKING_ACTIVITY_V2, null, map, "SEND_ACTIVITY_TRACKING");
    }

    /**
     * Maps the tracking response to an AppData that carries the ids sent in the batch, so the
     * listener can delete exactly those rows.
     */
    private class TrackingParser implements ApiParser {
        ArrayList<Integer> idsToMarkAsSync;

        TrackingParser(ArrayList<Integer> aIdsToMarkAsSync) {
            idsToMarkAsSync = aIdsToMarkAsSync;
        }

        /**
         * Only the SEND_ACTIVITY_TRACKING tag with a JSON "status" of 1 gives a result. Any other
         * tag or status falls through to null, and malformed JSON throws a JSONException to the
         * caller.
         */
        @Override
        public AppData parseApiResponse(String apiUrl, String apiResponse, String requestCode) throws JSONException {
            switch (requestCode) {
                case "SEND_ACTIVITY_TRACKING":
                    JSONObject object = new JSONObject(apiResponse);
                    if (object.has("status") && object.getInt("status") == 1) {
                        AppData appData = new AppData();
                        appData.setData(idsToMarkAsSync);
                        return appData;
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * Reports whether any network is connected. It checks Wi-Fi first, then mobile, then the
     * active network, and returns false when none of them exists.
     */
    public static boolean isInternetConnected(Context context) {
        // A null context falls back to the application context, so callers may pass null.
        if (context == null)
            context = QuavodorApplication.getInstance().getApplicationContext();
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        // The active network covers connection types other than Wi-Fi and mobile; when there is no
        // active network the method returns false.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }
}
