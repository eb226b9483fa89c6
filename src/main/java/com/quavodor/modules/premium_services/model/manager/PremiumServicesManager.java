/*
 * Builds request URLs and form bodies for the premium-services endpoints and passes them, with the
 * caller's requestTag, to the inherited getData or postData. No request method returns a response,
 * so results come back through whatever the Manager base class does with what the constructors
 * gave it. Each endpoint constant is joined directly to a leading id, so it has to end exactly
 * where that value belongs. Every other value is appended as given, with no encoding. The class
 * keeps no state of its own, and canAccessUnlimitedOffering alone answers at once from remote
 * config and application-wide course and profile data.
 */
package com.quavodor.modules.premium_services.model.manager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.premium_services.constants.PremiumServicesConstants;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PremiumServicesManager extends Manager {

    /**
     * The constructors only forward to Manager, so the one a caller picks decides whether the base
     * class receives a parser and listener, a DAO, or nothing.
     */
    public PremiumServicesManager(final ApiParser parser, final OnAPIResponseListener onAPIResponseListener) {
        super(parser, onAPIResponseListener);
    }

    public PremiumServicesManager() {
        super();
    }


    public PremiumServicesManager(final Dao dao) {
        super(dao);
    }

    /**
     * The date filter key is split across two literals but joins to "&filters[date]=". With
     * courseId 5 and subjectId 3 the URL is the constant, then
     * "5&filters[subject_id]=3&filters[date]=", then the date.
     */
    public void getAvailableSlots(final String requestTag, final int courseId, final int subjectId, final String date) {
        getData(PremiumServicesConstants.GET_AVAILABLE_SLOTS + courseId + "&filters[subject_id]=" + subjectId + "&filters[date" + "]=" + date, null, requestTag);
    }

    /**
     * Sends the slot id and the student id as form values. Both numbers are turned into decimal
     * text, so a long student id is never cut short.
     */
    public void bookDoubtClass(final String requestTag, final int slotId, final long studentId) {
        final String url = PremiumServicesConstants.BOOK_DOUBT_CLASSES;

        final Map<String, String> map = new HashMap<>();
        map.put("mentor_slot_id", String.valueOf(slotId));
        map.put("student_id", String.valueOf(studentId));

        postData(url, null, map, requestTag);
    }

    /**
     * Only the student id varies, and the "&type=stats" suffix is always added.
     */
    public void getDoubtClassesConsumptionStatus(final String requestTag, final long studentId) {
        getData(PremiumServicesConstants.GET_DOUBT_CLASS_CONSUMPTION_STATUS + studentId + "&type=stats", null, requestTag);
    }

    /**
     * This call and getAttended1to1PastClasses share the course, class_type and type filters. This
     * one filters on start_time with currentTime, while the past-class call uses end_time instead.
     */
    public void getEnrolledDoubtClasses(final String requestTag, final int courseId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.GET_ENROLLED_DOUBT_CLASSES + courseId + "&filters[start_time]=" + currentTime + "&filters[class_type]=10&type=oneonone&q=" + date, null, requestTag);
    }

    public void getAttended1to1PastClasses(final String requestTag, final int courseId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.ATTENDED_1TO1_PAST_CLASSES + courseId + "&filters[end_time]=" + currentTime + "&filters[class_type]=10&type=oneonone&q=" + date, null, requestTag);
    }

    /**
     * ids is inserted as one raw string, so the caller has to format any list of several ids.
     */
    public void getProfDetails(final String requestTag, final String ids, final String date) {
        getData(PremiumServicesConstants.GET_PROF_DETAILS + ids + "&type=basic_details&q=" + date, null, requestTag);
    }

    /**
     * Every value except the course id is fixed, so repeated calls for one course build the same
     * URL.
     */
    public void getCurrentBatchInfo(final String requestTag, final int courseId) {
        getData(PremiumServicesConstants.GET_CURRENT_BATCH_INFO + courseId + "&filters[source_id]=2&type=details", null, requestTag);
    }

    /**
     * subjectIds and batchId are strings passed through unchanged, so several subjects must
     * already be joined in the form the endpoint expects.
     */
    public void getAllChapters(final String requestTag, final int courseId, final String subjectIds, final String batchId, final String date) {
        getData(PremiumServicesConstants.GET_ALL_CHAPTERS + courseId + "&filters[subject_id]=" + subjectIds + "&filters[batch_id]=" + batchId + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * The four exploreUpcomingClasses overloads build one URL and differ only in whether
     * subject_id and chapter_id filters are added. The given batchId goes into an excludes key
     * rather than a filter, and startTime and endTime bound the time window.
     */
    public void exploreUpcomingClasses(final String requestTag, final int courseId, final String batchLanguage, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_UPCOMING_CLASSES + courseId + "&filters[batch_language]=" + batchLanguage + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreUpcomingClasses(final String requestTag, final int courseId, final int subjectId, final String batchLanguage, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_UPCOMING_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&filters[batch_language]=" + batchLanguage + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * Java picks between this overload and the subjectId one by argument type: an int selects the
     * subject_id filter and a String selects the chapter_id filter.
     */
    public void exploreUpcomingClasses(final String requestTag, final int courseId, final String chapterId, final String batchLanguage, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_UPCOMING_CLASSES + courseId + "&filters[chapter_id]=" + chapterId + "&filters[batch_language]=" + batchLanguage + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreUpcomingClasses(final String requestTag, final int courseId, final int subjectId, final String chapterId, final String batchLanguage, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_UPCOMING_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&filters[chapter_id]=" + chapterId + "&filters[batch_language]=" + batchLanguage + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * Follows the same four-way overload pattern as exploreUpcomingClasses, but without the
     * batch_language filter.
     */
    public void exploreRegisteredClasses(final String requestTag, final int courseId, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_REGISTERED_CLASSES + courseId + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreRegisteredClasses(final String requestTag, final int courseId, final int subjectId, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_REGISTERED_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * As with the upcoming-class overloads, a String here selects the chapter filter and an int
     * selects the subject filter.
     */
    public void exploreRegisteredClasses(final String requestTag, final int courseId, final String chapterId, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_REGISTERED_CLASSES + courseId + "&filters[chapter_id]=" + chapterId + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreRegisteredClasses(final String requestTag, final int courseId, final int subjectId, final String chapterId, final String batchId, final long startTime, final long endTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_REGISTERED_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&filters[chapter_id]=" + chapterId + "&excludes[batch_id]=" + batchId + "&filters[start_time]=" + startTime + "&filters[end_time]=" + endTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * The attended flag is the int literal 1 joined as text, giving
     * "&filters[smap_is_attended]=1". Only end_time is bounded, by currentTime.
     */
    public void exploreAttendedPastClasses(final String requestTag, final int courseId, final String batchId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_ATTENDED_PAST_CLASSES + courseId + "&excludes[batch_id]=" + batchId + "&filters[smap_is_attended]=" + 1 + "&filters[end_time]=" + currentTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreAttendedPastClasses(final String requestTag, final int courseId, final int subjectId, final String batchId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_ATTENDED_PAST_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&excludes[batch_id]=" + batchId + "&filters[smap_is_attended]=" + 1 + "&filters[end_time]=" + currentTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void exploreAttendedPastClasses(final String requestTag, final int courseId, final String chapterId, final String batchId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_ATTENDED_PAST_CLASSES + courseId + "&filters[chapter_id]=" + chapterId + "&excludes[batch_id]=" + batchId + "&filters[smap_is_attended]=" + 1 + "&filters[end_time]=" + currentTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * The widest overload adds both subject_id and chapter_id, subject first, ahead of the
     * excluded batch.
     */
    public void exploreAttendedPastClasses(final String requestTag, final int courseId, final int subjectId, final String chapterId, final String batchId, final long currentTime, final String date) {
        getData(PremiumServicesConstants.EXPLORE_ATTENDED_PAST_CLASSES + courseId + "&filters[subject_id]=" + subjectId + "&filters[chapter_id]=" + chapterId + "&excludes[batch_id]=" + batchId + "&filters[smap_is_attended]=" + 1 + "&filters[end_time]=" + currentTime + "&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * The class id becomes a path segment, and the user id is sent twice: once in the query and
     * once in the body under "User_id". The body keys are sent exactly as written, capitals
     * included.
     */
    public void enrollToUpcomingClass(final String requestTag, final String classId, final long userId, final String date) {
        final String url = PremiumServicesConstants.ENROLL_TO_UPCOMING_CLASSES + "/" + classId + "/student_maps?q=" + date+ "&user_id=" + userId;

        final Map<String, String> map = new HashMap<>();
        map.put("User_id", String.valueOf(userId));
        map.put("Update_total_enrolled", String.valueOf(1));
        map.put("feature", "explore_batch");

        postData(url, null, map, requestTag);
    }

    /**
     * Unsubscribing is a POST whose body carries action=delete, not an HTTP DELETE. The smap id
     * names the student map under the class in the path, and it is repeated with the class id in
     * the body.
     */
    public void unsubscribeForClasses(final String requestTag, final String classId, final long userId, final String smapId, final String date) {
        final String url = PremiumServicesConstants.UNSUBSCRIBE_FOR_REGISTERED_CLASS + "/" + classId + "/student_maps/" + smapId + "?q=" + date+ "&user_id=" + userId;

        final Map<String, String> map = new HashMap<>();
        map.put("action", "delete");
        map.put("feature", "explore_batch");
        // classId is already a String, so String.valueOf resolves to the Object overload and a
        // null id is sent as the text "null".
        map.put("classId", String.valueOf(classId));
        map.put("smapId", String.valueOf(smapId));
        map.put("Update_total_enrolled", String.valueOf(1));
        postData(url, null, map, requestTag);
    }

    /**
     * Has the same shape as getOneToOneLiveClasses except for the endpoint constant. Both send a
     * fixed limit=5 and a start_time of startTime.
     */
    public void getExploreBatchesLiveClasses(final String requestTag, final int courseId, final String subjectIds, final long startTime, final String date) {
        getData(PremiumServicesConstants.GET_EXPLORE_BATCHES_LIVE_CLASSES + courseId + "&filters[subject_id]=" + subjectIds + "&filters[start_time]=" + startTime + "&limit=5&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    public void getOneToOneLiveClasses(final String requestTag, final int courseId, final String subjectIds, final long startTime, final String date) {
        getData(PremiumServicesConstants.GET_ONE_TO_ONE_LIVE_CLASSES + courseId + "&filters[subject_id]=" + subjectIds + "&filters[start_time]=" + startTime + "&limit=5&q=" + date + "&filters[source_id]=2", null, requestTag);
    }

    /**
     * classIds goes in raw right after the constant, and only the date query is added.
     */
    public void getStudentMap(final String requestTag, final String classIds, final String date) {
        getData(PremiumServicesConstants.GET_STUDENT_MAP + classIds + "&q=" + date, null, requestTag);
    }

    /**
     * Answers at once from three checks joined by &&. The current course must appear in the
     * "premium_services_courses" remote config array, must not still need a live class batch
     * chosen, and must pass ProductManager's premium check. Once one check fails, the later ones
     * are skipped.
     */
    public boolean canAccessUnlimitedOffering() {
        boolean isEligibleForFreeExploreBatchClasses = false;
        try {
            // The remote config value must be a JSON array whose elements can be read as ints.
            // With "[12, 40]" and course id 40, the loop matches at index 1 and stops. If the text
            // is not a JSON array, or an element before a match cannot be read as an int,
            // JSONException goes to the catch and eligibility stays false.
            final JSONArray courseIdsNeedingAccessClass = new JSONArray(FirebaseRemoteConfig.getInstance().getString("premium_services_courses"));
            for (int i = 0; i < courseIdsNeedingAccessClass.length(); i++) {
                if (courseIdsNeedingAccessClass.getInt(i) == QuavodorApplication.getInstance().getCourseId()) {
                    isEligibleForFreeExploreBatchClasses = true;
                    break;
                }
            }
        } catch (final JSONException e) {
            // A parse failure is only printed, not rethrown, so callers simply see false.
            e.printStackTrace();
        }

        // The course must not still require choosing a live class batch
        isEligibleForFreeExploreBatchClasses = isEligibleForFreeExploreBatchClasses && !AppNavigationManager.shouldAskToChooseLiveClassBatch(
                QuavodorApplication.getInstance().getNewProfileData(), QuavodorApplication.getInstance().getCourseId());
        // The course must be eligible for premium services
        isEligibleForFreeExploreBatchClasses = isEligibleForFreeExploreBatchClasses && new ProductManager().isEligibleForPremiumService(QuavodorApplication.getInstance().getCourseId());

        return isEligibleForFreeExploreBatchClasses;
    }


}
