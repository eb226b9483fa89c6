/*
 * Builds the live-class REST URLs and sends them through the inherited getData and postData calls,
 * each under a request tag. It also works out a class's state from its start time, its duration in
 * minutes and the server clock. A chain loads the upcoming freemium classes of the logged-in
 * course in four steps: sessions, professor profiles, the user's enrolments, then per-class
 * student counts. Each step is sent by a new manager whose response listener is this instance, so
 * every reply returns to onAPIResponse and its tag picks the next step. The steps share
 * upcomingSessionDataList and allUpComingClassIds, and the chain ends by filtering and sorting the
 * sessions for the stored UpComingClassListener.
 */
package com.quavodor.modules.live_classes_free.model.manager;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class FreeLiveClassManager extends Manager implements OnAPIResponseListener
{
	/**
	 * Endpoint bases; the methods below append an id or id list to those ending in "=" or "/".
	 */
	private final String API_FREEMIUM_USER_LIVE_CLASS_DATA 		= CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/?type=freemium&filters[source_id]=2&filters[course_id]=";
	private final String API_LIVE_CLASS_TEACHER_PROFILE 		= CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/professors?type=details&filters[prof_id]=";
	private final String API_LIVE_CLASS_ENROLL_ME 				= CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batches/";
	private static final String API_LIVE_CLASS_DETAIL 			= CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/";
	private final String API_TESTIMONIALS_DATA 					= CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/class_feedback?type=average,details&filters[professor_id]=";
    private final String API_USERS_BASIC_PROFILE                = CommonConstants.MN_DOMAIN_NAME + "/userapi/v1/search";
	/**
	 * Sessions of the running upcoming-class chain; replaced on each session reply and filled in
	 * place by the profile, enrolment and count steps.
	 */
	private List<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();
	/**
	 * Class ids taken from the session list in setProfessorData, joined with commas for the
	 * enrolment and count requests.
	 */
	private Set<Integer> allUpComingClassIds = new HashSet<>();
	/**
	 * Set by getUpComingFreemiumClasses; while it is null, returnUpComingFreemiumClasses reports
	 * nothing.
	 */
	private UpComingClassListener upComingClassListener;

	/**
	 * Receives the filtered, start-time-sorted session list at the end of the chain, or an empty
	 * list when the session, profile or enrolment step fails.
	 */
	public interface UpComingClassListener {
		void onUpComingClassesFound(List<FreemiumFreeLiveClassData> data);
	}

	/**
	 * Requests from this instance are parsed by apiParser and delivered to apiResponseListener;
	 * the chain passes itself as the listener so replies come back by tag.
	 */
	public FreeLiveClassManager(ApiParser apiParser, OnAPIResponseListener apiResponseListener) {
		super(apiParser, apiResponseListener);
	}

	/**
	 * Used here only for a separate instance that filters the session list; it sends no request in
	 * this class.
	 */
	public FreeLiveClassManager() {}

	/**
	 * comSepProfIds is appended as is, so several professors come back in one call when their ids
	 * are joined with commas, as getProfessorProfile does.
	 */
	public void getLiveClassTeacherProfile(String comSepProfIds, String requestTag) {
		getData(API_LIVE_CLASS_TEACHER_PROFILE + comSepProfIds, null, requestTag);
	}

	/**
	 * Posts the logged-in user to the batch's student list; the user id appears both in the path
	 * and as the "students" form value, beside the class id and the freemium batch type.
	 */
	public void enrollMe(int batchId, int classId, String requestTag) {
		final String url = API_LIVE_CLASS_ENROLL_ME + batchId + "/students/" + QuavodorApplication.getInstance().getLoggedInUserId();
		Map<String, String> param = new HashMap<>();
		param.put("class_id", classId+"");
		param.put("students", QuavodorApplication.getInstance().getLoggedInUserId()+"");
		param.put("batchType","freemium");
		postData(url, null, param, requestTag);
	}
	/**
	 * Fetches the tests whose ids are in contentIds, asking only for the listed projection fields.
	 */
	public void getTestIdsFromQuizIds(String reqTag , String contentIds){
		getData(CommonConstants.MN_DOMAIN_NAME+ "/contentapi/v1/tests/?filters[id]="+contentIds+"&projection=id,name,displayName,testStcMapId,marks,noOfQuestions,duration,instructions",null, reqTag);
	}
	/**
	 * Returns "Watch Recording" once the server time is past start plus duration, "Enter class"
	 * for a class starting today that has begun and not ended, "class_starts_in_timer" for one
	 * starting today that has not begun, and null for an unfinished class on any other day.
	 * Example: a 60-minute class today at 10:00 gives "Enter class" at 10:30 and the timer value
	 * at 09:00.
	 */
	public String getLiveClassStatus(FreemiumFreeLiveClassData data) {
		boolean isLiveClass					= false, isRecorded = false;
		long classStartTime 							= data.getStartTime();
		Date classStartDate, classEndDate, currentDate, todayStartTime, todayEndTime;
		// Start of the current server day
		Calendar calendar 					= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// todayStartTime is midnight of the server day in the device's default time zone.
		todayStartTime = calendar.getTime();
		calendar 							= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 59);
		// todayEndTime closes the same day; with the strict after and before checks below it
		// decides whether the class starts today, so a class starting exactly at midnight counts
		// as another day.
		todayEndTime = calendar.getTime();
		calendar 							= Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.setTimeInMillis(classStartTime);
		classStartDate 								= calendar.getTime();
		// Duration is taken in minutes: a 45-minute class adds 45*60*1000 = 2,700,000 ms to the
		// start.
		long classEndTime 					= classStartTime+((data.getDuration()*60)*1000);
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.setTimeInMillis(classEndTime);
		classEndDate 								= calendar.getTime();

		Calendar calenderTime 				= Calendar.getInstance();
		calenderTime.set(Calendar.HOUR_OF_DAY, 0);
		calenderTime.set(Calendar.MINUTE, 0);
		calenderTime.set(Calendar.SECOND, 0);
		calenderTime.set(Calendar.MILLISECOND, 0);

		calenderTime.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		currentDate 								= calenderTime.getTime();

		if(classStartDate.after(todayStartTime) && classStartDate.before(todayEndTime)) { // if class starts today
			if(currentDate.after(classEndDate)){ // if current date is after class end date
				isRecorded 					= true;
			} else if(currentDate.after(classStartDate)) {  // if current date is after Class start date
				isLiveClass 				= true;
			}
		} else {
			// A class on another day is reported only once it has ended; one still running or
			// still ahead gives null, so callers must handle a null status.
			if(currentDate.after(classEndDate)){
				isRecorded 					= true;
			} else {
				return null;
			}

		}


		if(isRecorded) {
			return "Watch Recording";
		} else if(isLiveClass) {
			return "Enter class";
		} else{
			return "class_starts_in_timer";
		}
	}

	public void setLiveClassDateTime(FreemiumFreeLiveClassData data, TextView tvClassStatus, TextView tvClassTime) {
		// A start time equal to this constant hides both views, INVISIBLE keeping their layout
		// space; any other value shows the start date in tvClassStatus and the start time in
		// tvClassTime.
		if(data.getStartTime() != 2524663800000L){
			tvClassStatus.setVisibility(View.VISIBLE);
			tvClassTime.setVisibility(View.VISIBLE);
			String timeStrClassData 		= AppUtils.getFormattedDateTime(data.getStartTime(), "MMM dd, yyyy");
			String timeStrStart 			= AppUtils.getFormattedDateTime(data.getStartTime(), "hh:mm aa");
			String timeStrEnd 				= AppUtils.getFormattedDateTime(data.getStartTime()+(data.getDuration()*60*1000L), "hh:mm aa");
			tvClassStatus.setText(timeStrClassData);
			tvClassTime.setText(timeStrStart);
		} else {
			tvClassStatus.setVisibility(View.INVISIBLE);
			tvClassTime.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * returns true if the combination of startTime and duration has gone
     * @param data
     * @return true if combination of startTime and duration has gone else returns false
     */
	public boolean isPastClass(FreemiumFreeLiveClassData data) {
		long classStartTime 								= data.getStartTime();
		Date classStartDate, classEndDate, currentDate, todayStartTime, todayEndTime;
		// Start of the current server day
		Calendar calendar 						= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		todayStartTime 									= calendar.getTime();
		calendar 								= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 59);
		todayEndTime 									= calendar.getTime();
		calendar 								= Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(classStartTime);
		classStartDate 									= calendar.getTime();
		long classEndTime 						= classStartTime+((data.getDuration()*60)*1000);
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(classEndTime);
		classEndDate 									= calendar.getTime();
		Calendar calenderTime 					= Calendar.getInstance();
		calenderTime.set(Calendar.HOUR_OF_DAY, 0);
		calenderTime.set(Calendar.MINUTE, 0);
		calenderTime.set(Calendar.SECOND, 0);
		calenderTime.set(Calendar.MILLISECOND, 0);
		calenderTime.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		currentDate 									= calenderTime.getTime();

		// Both branches return true exactly when the server time is strictly after start plus
		// duration, so the today check does not change the result. Example: a 30-minute class at
		// 14:00 gives false at 14:30:00.000 and true one millisecond later.
		if(classStartDate.after(todayStartTime) && classStartDate.before(todayEndTime)) { // if class starts today
			if(currentDate.after(classEndDate)){ // if current date is after class end date
				return true;
			} else if(currentDate.after(classStartDate)) {  // if current date is after Class start date
				return false;
			}
		} else {
			if(currentDate.after(classEndDate)){
				return true;
			} else if(currentDate.after(classStartDate)) {
				return false;
			}

		}
		return false;
	}

	/**
	 * True only for a class that starts today whose start has passed and whose end has not; a
	 * class started before midnight and still running gives false, as does every class on another
	 * day. At the exact end instant it still gives true.
	 */
	public boolean isOnGoingClass(FreemiumFreeLiveClassData data) {
		long classStartTime 								= data.getStartTime();
		Date classStartDate, classEndDate, currentDate, todayStartTime, todayEndTime;
		// Start of the current server day
		Calendar calendar 						= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		todayStartTime 									= calendar.getTime();
		calendar 								= Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 59);
		todayEndTime 									= calendar.getTime();
		calendar 								= Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.setTimeInMillis(classStartTime);
		classStartDate 									= calendar.getTime();
		long classEndTime 						= classStartTime+((data.getDuration()*60)*1000);
		calendar 								= Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeInMillis(classEndTime);
		classEndDate 									= calendar.getTime();
		Calendar calenderTime 					= Calendar.getInstance();
		calenderTime.set(Calendar.HOUR_OF_DAY, 0);
		calenderTime.set(Calendar.MINUTE, 0);
		calenderTime.set(Calendar.SECOND, 0);
		calenderTime.set(Calendar.MILLISECOND, 0);
		calenderTime.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		currentDate 									= calenderTime.getTime();
		if(classStartDate.after(todayStartTime) && classStartDate.before(todayEndTime)) { // if class starts today
			if(currentDate.after(classEndDate)){ // if current date is after class end date
				return false;
			} else if(currentDate.after(classStartDate)) {  // if current date is after Class start date
				return true;
			}
		} else {
			if(currentDate.after(classEndDate)){
				return false;
			} else if(currentDate.after(classStartDate)) {
				return false;
			}

		}
		return false;
	}

	/**
	 * Keeps every class the user is mapped to (studentMapToClass > 0); an unmapped class stays
	 * only if its interested count is below its attendee limit and the user has no mapped class in
	 * the same subject. Example: subject 5 with mapped class A and unmapped B keeps only A; an
	 * unmapped class with 30 interested and limit 30 is dropped. Null or empty input is returned
	 * as the same object.
	 */
	public List<FreemiumFreeLiveClassData> manipulateUpcomingFreemiumClassesList(List<FreemiumFreeLiveClassData> data){

		if (data == null || data.isEmpty()) {
			return data;
		}

		List<FreemiumFreeLiveClassData> result = new ArrayList<>();
		// This first pass gathers the subjects that already have a mapped class, so the second
		// pass can drop other classes of those subjects whatever their order in data.
		Set<Integer> specificSubjects = new HashSet<>();
		for (FreemiumFreeLiveClassData freemiumFreeLiveClassData : data) {
			if(freemiumFreeLiveClassData.getStudentMapToClass() > 0){
				specificSubjects.add(freemiumFreeLiveClassData.getSubjectId());
			}
		}
		for (FreemiumFreeLiveClassData freemiumFreeLiveClassData : data) {
			if (freemiumFreeLiveClassData.getStudentMapToClass() > 0) {
				result.add(freemiumFreeLiveClassData);
			}else{
				if (freemiumFreeLiveClassData.getInterestedStudentCount() < freemiumFreeLiveClassData.getAttendeeLimit() && !specificSubjects.contains(freemiumFreeLiveClassData.getSubjectId())) {
					result.add(freemiumFreeLiveClassData);
				}
			}
		}
		//sort

		Collections.sort(result, (lhs, rhs) -> {
			// Comparing the Dates orders by start millis, earliest first; Collections.sort is
			// stable, so equal start times keep their order from data.
			return new Date(lhs.getStartTime()).compareTo(new Date(rhs.getStartTime()));
		});

		return result;
	}

	/**
	 * Updates data in place after an enrolment in batchId for subjectId. Unmapped classes of that
	 * subject and batch are marked mapped, and unmapped classes of that subject in other batches
	 * are removed. Items of other types or subjects are untouched. Any exception is sent to
	 * Crashlytics and ends the loop at that point.
	 */
	public void refreshList(int subjectId, int batchId, ArrayList<FreeLiveClassItem> data){
		try{
			for (int i=0; i < data.size(); i++) {
				if(data.get(i) instanceof FreemiumFreeLiveClassData) {
					if (((FreemiumFreeLiveClassData) data.get(i)).getSubjectId() == subjectId && ((FreemiumFreeLiveClassData) data.get(i)).getBatchId() == batchId) {
						// Only a 0 map value becomes 1; larger values stay as they are.
						if (((FreemiumFreeLiveClassData) data.get(i)).getStudentMapToClass() == 0)
							((FreemiumFreeLiveClassData) data.get(i)).setStudentMapToClass(1);
					} else if (((FreemiumFreeLiveClassData) data.get(i)).getSubjectId() == subjectId && ((FreemiumFreeLiveClassData) data.get(i)).getBatchId() != batchId) {
						if (((FreemiumFreeLiveClassData) data.get(i)).getStudentMapToClass() == 0) {
							data.remove(i);
							// Removal shifts the next item into index i, so i steps back to check
							// it on the next pass.
							i--;
						}
					}
				}
			}
		}catch (Exception e){
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one class's detail, filtered by course and subject.
	 */
	public void getLiveClassesDetail(String requestTag, int classId, int courseId, int subjectId) {
		getData(API_LIVE_CLASS_DETAIL + classId + "?type=freemium&filters[course_id]="+courseId+"&filters[subject_id]="+subjectId+"&filters[source_id]=2", null, requestTag);
	}

	/**
	 * A chapter filter is sent only together with a subject: a chapter id with subjectId 0 falls
	 * back to the course-only URL.
	 */
	public void getFreemiumLiveClasses(String requestTag, String courceId, int subjectId, int chapterId) {
		String url;
		if(subjectId > 0 && chapterId > 0) {
			url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/?type=freemiumV2&filters[course_id]=" + courceId
					+ "&filters[subject_id]="+subjectId+"&filters[chapter_id]="+chapterId+"&filters[source_id]=2";
		} else if(subjectId > 0){
			url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/?type=freemiumV2&filters[course_id]=" + courceId
					+ "&filters[subject_id]="+subjectId+"&filters[source_id]=2";
		}else {
			url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/?type=freemiumV2&filters[course_id]=" + courceId
					+"&filters[source_id]=2";
		}
		getData(url, null, requestTag);
	}

	/**
	 * Course-wide form: zero subject and chapter mean no subject or chapter filter.
	 */
	private void getFreemiumUpcomingClasses(String reqTag, String courcesIds) {
		getFreemiumUpcomingClasses(reqTag, courcesIds, 0,0);
	}

	/**
	 * The dt filter is midnight of the current server day in seconds, not milliseconds; for
	 * example 86,400,000 ms becomes 86400.
	 */
	private void getFreemiumUpcomingClasses(String reqTag, String courcesIds, int subId , int chapId){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long time = calendar.getTimeInMillis();
		long timeInSeconds = time / 1000;
		String urlFilter = "";

		// As in getFreemiumLiveClasses, chapId only counts when subId is positive as well.
		if(subId > 0 && chapId > 0)
			urlFilter = "&filters[subject_id]="+subId
				+"&filters[chapter_id]="+chapId+"&filters[dt]="+timeInSeconds;
		else if(subId > 0)
			urlFilter = "&filters[subject_id]="+subId+"&filters[dt]="+timeInSeconds;
		else
			urlFilter = "&filters[dt]="+timeInSeconds;

		getData(CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes?type=freemiumV2&filters[course_id]=" + courcesIds +urlFilter
				+"&filters[source_id]=2", null, reqTag);
	}

	/**
	 * Same endpoint as getLiveClassTeacherProfile with a single professor id.
	 */
	public void getLiveClassDetailAndTeacherProfile(int profId, String requestTag) {
		getData(API_LIVE_CLASS_TEACHER_PROFILE + profId, null, requestTag);
	}

	public void getTestimonialsData(String requestTag, String comSepProfIds) {
		getData(API_TESTIMONIALS_DATA + comSepProfIds, null, requestTag);
	}

	/**
	 * True exactly when ProductManager reports no paid live class; a new ProductManager is built
	 * on each call.
	 */
	public boolean isLiveClassFreemiumUser() {
		ProductManager productManager = new ProductManager();
		boolean isShowTabs = false;
		if(!productManager.isPaidForAnyLiveClass())
			isShowTabs = true;
		else
			isShowTabs = false;

		return isShowTabs;
	}

	/**
	 * Each id becomes an indexed form key: ids [12, 40] post user_id[0]=12 and user_id[1]=40, and
	 * an empty list posts no user fields.
	 */
	public void getUserBasicProfile(String requestTag, ArrayList<Integer> commaSapUserIds) {
        final String url = API_USERS_BASIC_PROFILE;
        Map<String, String> param = new HashMap<>();
        for(int i = 0; i < commaSapUserIds.size(); i++) {
            param.put("user_id[" + i + "]", commaSapUserIds.get(i)+"");
        }
        postData(url, null, param, requestTag);
    }

	/**
	 * The q value is the current time in milliseconds, so each call's URL differs from every
	 * earlier one.
	 */
	public void getClassRecordingUrl(String requestTag, int classId) {
		getData(CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/classes/" + classId + "?type=recording"+"&q="+System.currentTimeMillis()
				+"&filters[source_id]=2", null, requestTag);
	}

	public void getAttendeeURL(String requestTag, int classId) {
		getData(CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?type=getAttendeeUrl&filters[smap_class_id]=" + classId, null, requestTag);
	}

	/**
	 * The same time-based q value is added here; commaSapClassIds goes into the smap_class_id
	 * filter unchanged.
	 */
	public void getMyEnrolledClasses(String requestTag, String commaSapClassIds) {
		getData(CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?" +
				"filters[smap_class_id]=" + commaSapClassIds+"&q="+System.currentTimeMillis(), null, requestTag);
	}

	/**
	 * In the chain this is sent by a manager built with the class-id set, and
	 * handleEnrolledStudentCount reads the reply as a map from class id to count.
	 */
	public void getEnrolledStudentsInClasses(String requestTag, String commaSapClassIds) {
		getData(CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/student_maps?type=total&"+
				"filters[class_id]=" + commaSapClassIds, null, requestTag);
	}

	/**
	 * A null or empty course id drops the course filter; this endpoint sends source_id=1 where the
	 * class endpoints above send 2.
	 */
	public void getBatchStudentMap(String requestTag, String courceId) {
		final String url;
		if(!TextUtils.isEmpty(courceId)) {
			url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batch_student_maps?type=details&filters[course_id]=" + courceId+"&filters[source_id]=1";
		}else {
			url = CommonConstants.MN_DOMAIN_NAME + "/etutorapi/v2/batch_student_maps?type=details"+"&filters[source_id]=1";
		}
		getData(url, null, requestTag);
	}

	/**
	 * Returns a new list, in input order, of the classes whose start plus duration lies strictly
	 * before the server time; both branches add under that same test. data must not be null, and
	 * the server time and midnight are recomputed for each item.
	 */
	public List<FreemiumFreeLiveClassData> getPastFreeLiveClasses(List<FreemiumFreeLiveClassData> data){
		List<FreemiumFreeLiveClassData> responseList = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			FreemiumFreeLiveClassData liveClass = data.get(i);
			long classStartTime 		= liveClass.getStartTime();
			Date classStartDate, classEndDate, currentDate, todayStartTime, todayEndTime;
			// Start of the current server day
			Calendar calendar 		= Calendar.getInstance();
			calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			todayStartTime 				= calendar.getTime();
			Calendar todayEndCalendar 		= Calendar.getInstance();
			todayEndCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
			todayEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
			todayEndCalendar.set(Calendar.MINUTE, 59);
			todayEndCalendar.set(Calendar.SECOND, 59);
			todayEndCalendar.set(Calendar.MILLISECOND, 59);
			todayEndTime 				= todayEndCalendar.getTime();

			Calendar classCalendar 	= Calendar.getInstance();
			classCalendar.set(Calendar.HOUR_OF_DAY, 0);
			classCalendar.set(Calendar.MINUTE, 0);
			classCalendar.set(Calendar.SECOND, 0);
			classCalendar.set(Calendar.MILLISECOND, 0);

			classCalendar.setTimeInMillis(classStartTime);
			classStartDate 				= classCalendar.getTime();
			long classEndTime 		= classStartTime+((liveClass.getDuration()*60)*1000);
			classCalendar 			= Calendar.getInstance();
			classCalendar.set(Calendar.HOUR_OF_DAY, 0);
			classCalendar.set(Calendar.MINUTE, 0);
			classCalendar.set(Calendar.SECOND, 0);
			classCalendar.set(Calendar.MILLISECOND, 0);
			classCalendar.setTimeInMillis(classEndTime);
			classEndDate 				= classCalendar.getTime();

			Calendar calenderTime 	= Calendar.getInstance();
			calenderTime.set(Calendar.HOUR_OF_DAY, 0);
			calenderTime.set(Calendar.MINUTE, 0);
			calenderTime.set(Calendar.SECOND, 0);
			calenderTime.set(Calendar.MILLISECOND, 0);
			calenderTime.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
			currentDate 				= calenderTime.getTime();

			if(classStartDate.after(todayStartTime) && classStartDate.before(todayEndTime)) { // if class starts today
				if(currentDate.after(classEndDate)){ // if current date is after class end date
					responseList.add(liveClass);
				}
			} else {
				if(currentDate.after(classEndDate)){
					responseList.add(liveClass);
				}
			}
		}
		return responseList;
	}

	/**
	 * Chain replies arrive here and the tag selects the next step; unknown tags are ignored, and a
	 * null or unsuccessful reply takes the same failure path as server errors.
	 */
	@Override
	public void onAPIResponse(AppData data, String tag) {
		if(data != null && data.isSucceeded()) {
			switch (tag) {
				case "req_tag_get_live_class_teacher_profile_V2": {
					setProfessorData(data);
					break;
				}
				case "SESSION_DATA_BY_COURSEID": {
					// Clearing first drops sessions of an earlier run, so only this reply's
					// sessions go forward.
					upcomingSessionDataList.clear();
					ArrayList<FreemiumFreeLiveClassData> arrayList = (ArrayList<FreemiumFreeLiveClassData>) data.getData();
					// The parser sets no data when the course has no free classes.
					for(int i = 0; arrayList != null && i < arrayList.size(); i++) {
						FreemiumFreeLiveClassData freemiumLiveClassCardDto = arrayList.get(i);
						freemiumLiveClassCardDto.setCardType(0);

						// A session is kept only while its own current-time value is before its
						// end time, so ended sessions never reach the later steps.
						if (new Date(freemiumLiveClassCardDto.getCurrentTimeInMillis()).before(new Date(freemiumLiveClassCardDto.getClassEndTimeInMillis())))
							upcomingSessionDataList.add(freemiumLiveClassCardDto);
					}

					// With no sessions left the listener gets an empty list at once and no profile
					// request is sent.
					if (upcomingSessionDataList == null || upcomingSessionDataList.isEmpty()){
						returnUpComingFreemiumClasses(true);
						return;
					}
					// The profile reply returns under the professor-profile tag and continues in
					// setProfessorData.
					getProfessorProfile();

					break;
				}
				case "GET_MY_ENROLLED_CLASSES":
					handleEnrolmentInformation(data);
					break;
				case "GET_ENROLLED_STUDENT_COUNT":
					handleEnrolledStudentCount(data);
					break;
			}
		} else {
			handleErrorCases(tag);
		}
	}

	/**
	 * Server errors and, below, parse failures follow the same per-tag handling as an unsuccessful
	 * reply.
	 */
	@Override
	public void onInternalServerError(String msg, String tag) {
		handleErrorCases(tag);
	}

	/**
	 * Tags outside the four chain steps are ignored here, so such a failure does not call the
	 * listener.
	 */
	private void handleErrorCases(String tag) {
		// Failures of the session, profile or enrolment steps return an empty list; a failed count
		// step still returns the sessions, without counts.
		if(tag.equals("SESSION_DATA_BY_COURSEID")){
			returnUpComingFreemiumClasses(true);
		}else if(tag.equals("req_tag_get_live_class_teacher_profile_V2")){
			returnUpComingFreemiumClasses(true);
		}else if(tag.equals("GET_MY_ENROLLED_CLASSES")){
			returnUpComingFreemiumClasses(true);
		}else if(tag.equals("GET_ENROLLED_STUDENT_COUNT")){
			returnUpComingFreemiumClasses(false);
		}
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		handleErrorCases(tag);
	}


	/**
	 * Attaches each session's professor by id and records every session's class id, then requests
	 * the user's enrolments for those ids. Sessions whose professor id is not positive or is
	 * absent from the map keep their current professor data.
	 */
	private void setProfessorData(AppData data) {
		HashMap<Integer, ProfessorData> professorDataHashMap = (HashMap<Integer, ProfessorData>) data.getData();
		// An empty profile map leaves the sessions without professor data and the chain goes on.
		if(professorDataHashMap == null || professorDataHashMap.isEmpty()) {
			professorDataHashMap = new HashMap<>();
		}

		// An empty session list ends here, with no enrolment request.
		if(upcomingSessionDataList == null ||upcomingSessionDataList.isEmpty()) {
			return;
		}

		for(int i = 0; i < upcomingSessionDataList.size() ; i++) {
			FreemiumFreeLiveClassData session = upcomingSessionDataList.get(i);

			if (session != null) {
				allUpComingClassIds.add(session.getClassId());
				if(session.getProfessorId() > 0) {
					ProfessorData professorData = professorDataHashMap.get(session.getProfessorId());
					if(professorData != null)
						session.setProfessorData(professorData);
				}
			}
		}
		// Ids are joined with commas, e.g. {101, 102} gives "101,102"; a HashSet has no fixed
		// order, so the order of ids in the URL can vary.
		getMyEnrolledClasses((TextUtils.join(",", allUpComingClassIds)));

	}

	/**
	 * Marks each session found in the enrolment reply as mapped and copies its attended status.
	 * Matching uses indexOf with a probe that carries only the class id, so it depends on
	 * FreeClassEnrollInfo.equals. Next it requests student counts, or ends the chain without error
	 * when no class ids were collected.
	 */
	private void handleEnrolmentInformation(AppData data){
		List<FreeClassEnrollInfo> enrollInfo = (List<FreeClassEnrollInfo>) data.getData();

		if (!enrollInfo.isEmpty()) {
			for (FreemiumFreeLiveClassData session : upcomingSessionDataList) {
				int index = enrollInfo.indexOf(new FreeClassEnrollInfo().setClassId(session.getClassId()));
				if(index >= 0) {
					FreeClassEnrollInfo classEnrollInfo = enrollInfo.get(index);
					session.setStudentMapToClass(1);
					session.setClassAttendedStatus(classEnrollInfo.getIsAttended());
				}
			}
		}
		if(!allUpComingClassIds.isEmpty())
			getEnrolledStudentsInClasses(allUpComingClassIds);
		else
			returnUpComingFreemiumClasses(false);
	}

	/**
	 * A separate manager sends the request with this instance as listener, so the reply returns
	 * under GET_MY_ENROLLED_CLASSES.
	 */
	private void getMyEnrolledClasses(String classIds) {
		new FreeLiveClassManager(new FreeLiveClassParser(), this).getMyEnrolledClasses("GET_MY_ENROLLED_CLASSES", classIds);
	}

	private void handleEnrolledStudentCount(AppData data){
		HashMap<Integer, Integer> studentCountMap = (HashMap<Integer, Integer>) data.getData();
		if(studentCountMap != null && !studentCountMap.isEmpty()) {
			for(FreemiumFreeLiveClassData session : upcomingSessionDataList){
				// Sessions missing from the map keep their previous interested count.
				Integer  studentCount = studentCountMap.get(session.getClassId());
				if(studentCount != null) {
					int tempEnrolled = 0;
					// The real count is shown when the class is more than 10% full by integer
					// percent, otherwise a tenth of the limit; limits of 10 or less, 0 included,
					// always show the real count. Example: limit 50 with 3 students gives 300/50 =
					// 6, so 5 is shown; with 8 students 16 > 10, so 8 is shown.
					if(session.getAttendeeLimit() > 0 && (studentCount * 100 / session.getAttendeeLimit()) > 10)
						tempEnrolled = studentCount;
					else
						tempEnrolled = session.getAttendeeLimit()/10;
					if(session.getAttendeeLimit() <= 10)
						tempEnrolled = studentCount;

					session.setInterestedStudentCount(tempEnrolled);
				}
			}
		}
		// The chain ends here without error whether or not counts arrived.
		returnUpComingFreemiumClasses(false);
	}

	/**
	 * The parser gets the class id set and the URL gets the same ids joined with commas; the reply
	 * returns under GET_ENROLLED_STUDENT_COUNT.
	 */
	private void getEnrolledStudentsInClasses(Set<Integer> classIds) {
		String classIdList = TextUtils.join(",", classIds);
		new FreeLiveClassManager(new FreeLiveClassParser(classIds), this).getEnrolledStudentsInClasses("GET_ENROLLED_STUDENT_COUNT", classIdList);
	}

	/**
	 * With no listener nothing is reported. An error clears the sessions first, so the listener
	 * receives an empty list, and since empty input is returned unchanged that list is the shared
	 * field itself. Otherwise the listener gets a new filtered, sorted list.
	 */
	private void returnUpComingFreemiumClasses(boolean isError) {

		if(upComingClassListener != null) {
			if(isError && upcomingSessionDataList != null) {
				upcomingSessionDataList.clear();
			}
			List<FreemiumFreeLiveClassData> manipulatedList = new FreeLiveClassManager().manipulateUpcomingFreemiumClassesList(upcomingSessionDataList);
			upComingClassListener.onUpComingClassesFound(manipulatedList);
		}
	}


	/**
	 * Stores the listener and starts the chain with the session request for the application's
	 * course id; the reply returns under SESSION_DATA_BY_COURSEID. A later call replaces the
	 * listener.
	 */
	public void getUpComingFreemiumClasses(UpComingClassListener listener) {
		this.upComingClassListener = listener;
		String courseId = QuavodorApplication.getInstance().getCourseId()+"";
		new FreeLiveClassManager(new FreeLiveClassParser(), this).getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId);
	}

	/**
	 * Same chain, narrowed by subject and, when the subject is positive, by chapter.
	 */
	public void getUpComingFreemiumClasses(int subject, int chapter, UpComingClassListener listener) {
		this.upComingClassListener = listener;
		String courseId = QuavodorApplication.getInstance().getCourseId()+"";
		new FreeLiveClassManager(new FreeLiveClassParser(), this).getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId,subject, chapter);
	}

	/**
	 * Collects the distinct professor ids of the sessions, 0 included, joins them with commas and
	 * requests all profiles in one call.
	 */
	private void getProfessorProfile() {
		String commaSeparatedProfileIds = "";
		Set<Integer> profIds = new HashSet<>();
		for(FreemiumFreeLiveClassData courseModel: upcomingSessionDataList) {
			profIds.add(courseModel.getProfessorId());
		}

		if(!profIds.isEmpty())
			commaSeparatedProfileIds = TextUtils.join(",", profIds);

		if(!TextUtils.isEmpty(commaSeparatedProfileIds)) {
			FreeLiveClassManager manager  = new FreeLiveClassManager(new FreeLiveClassParser(), this);
			manager.getLiveClassTeacherProfile(commaSeparatedProfileIds, "req_tag_get_live_class_teacher_profile_V2");
		}
	}
}
