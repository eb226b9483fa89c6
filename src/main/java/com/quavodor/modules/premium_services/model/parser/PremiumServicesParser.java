/*
 * Turns JSON replies from the premium-service endpoints into AppData results, picking a parser
 * from the request tag given to parseApiResponse. Every parser first checks that "status" equals 1
 * before reading "data". On any other status, most of them copy the code and message from an
 * "error" object, or set a fixed fallback message when there is none. When a chapter list is
 * passed to the constructor, the slot and class parsers drop entries whose time range overlaps a
 * chapter, using overlapsAChapter. Two parsers write their results elsewhere:
 * parseCurrentBatchInfo stores batch values in SharedPrefUtils, and parseLiveClassListResponse
 * saves classes through LiveClassManager.
 */
package com.quavodor.modules.premium_services.model.parser;

import android.text.TextUtils;

import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.premium_services.model.data.ClassListData;
import com.quavodor.modules.premium_services.model.data.DoubtClassConsumptionData;
import com.quavodor.modules.premium_services.model.data.LiveClassChapter;
import com.quavodor.modules.premium_services.model.data.LiveClassData;
import com.quavodor.modules.premium_services.model.data.ProfDetail;
import com.quavodor.modules.premium_services.model.data.StudentMapDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only state is chapterArrayList, which this class reads but never reassigns after
 * construction, so every response parsed by one instance is filtered against the same chapter
 * list.
 */
public class PremiumServicesParser implements ApiParser {

	/**
	 * Chapters whose start and end millis block overlapping slots and classes. When it is null, as
	 * after the no-argument constructor, no filtering happens.
	 */
	public ArrayList<LiveClassChapter> chapterArrayList;

	public PremiumServicesParser() {
		super();
	}

	/**
	 * Use this constructor to enable overlap filtering in the slot, live-class and attended-class
	 * parsers. The list is kept by reference.
	 */
	public PremiumServicesParser(ArrayList<LiveClassChapter> chapterArrayList) {
		super();
		this.chapterArrayList = chapterArrayList;
	}

	@Override
	public AppData parseApiResponse(String serviceUrl, String responseBody,
			String tag) throws JSONException {
		// Several tags share a parser. Past and attended one-to-one classes go to the attended
		// parser, which keeps only attended entries. Upcoming, registered and enrolled doubt
		// classes all use parseLiveClasses. Any unknown tag returns null rather than an AppData,
		// so callers must check for null. As with any Java string switch, a null tag throws
		// NullPointerException.
		switch (tag) {
		case "GET_PROF_DETAIL":
			return parseProfDetail(responseBody);
		case "GET_STUDENT_MAP":
			return parseStudentMap(responseBody);
		case "EXPLORE_PAST_CLASSES":
		case "ATTENDED_1TO1_PAST_CLASSES":
			return parseAttendedLiveClasses(responseBody);
		case "EXPLORE_UPCOMING_CLASSES":
		case "EXPLORE_REGISTERED_CLASSES":
			return parseLiveClasses(responseBody);
		case "BOOK_DOUBT_CLASS":
			return parseBookDoubtClass(responseBody);
		case "GET_CURRENT_BATCH_INFO":
			return parseCurrentBatchInfo(responseBody);
		case "GET_DOUBT_CLASS_CONSUMPTION_STATUS":
			return parseConsumptionStatus(responseBody);
		case "GET_ALL_CHAPTERS":
			return parseAllChapters(responseBody);
		case "GET_AVAILABLE_SLOTS":
			return parseAvailableSlots(responseBody);
		case "ENROLL_TO_UPCOMING_CLASSES":
			return parseEnrollToUpcomingClasses(responseBody);
		case "UNSUBSCRIBE_FOR_REGISTERED_CLASS":
			return parseUnsubscribeForRegisteredClasses(responseBody);
		case "GET_ONE_TO_ONE_LIVE_CLASSES":
		case "GET_EXPLORE_BATCHES_LIVE_CLASSES":
			return parseLiveClassListResponse(responseBody);
		case "GET_ENROLLED_DOUBT_CLASSES":
			return parseLiveClasses(responseBody);
		default:
			return null;
		}
	}

	/**
	 * Returns the list of open mentor slots as ClassListData, leaving out slots that clash with
	 * the chapter list. Each slot's date and time strings are rebuilt from the converted millis,
	 * not copied from the reply.
	 */
	private AppData parseAvailableSlots(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			ClassListData classListData;
			ArrayList<ClassListData> list = new ArrayList<>();
			long slotStartTime, slotEndTime;
			// These formats use the device's default time zone and locale. The stored strings are
			// therefore local times after the zone conversion, which can differ from the server's
			// raw date and time.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				// The slot date and time are joined with a single space into one string before
				// conversion. Both mentor_slot_date and the start or end time are required:
				// getString throws JSONException when either is absent, and that fails the whole
				// reply.
				slotStartTime = AppUtils
						.convertDateStrIntoMillisAndTakeCareOfTimeZone(obj
								.getString("mentor_slot_date")
								+ " "
								+ obj.getString("mentor_slot_start_time"));
				slotEndTime = AppUtils
						.convertDateStrIntoMillisAndTakeCareOfTimeZone(obj
								.getString("mentor_slot_date")
								+ " "
								+ obj.getString("mentor_slot_end_time"));
				ArrayList<LiveClassChapter> liveClassChapters = chapterArrayList;
				if (liveClassChapters != null) {
					// A slot that overlaps one of the student's own classes is left out; the
					// following slots are still checked.
					if (overlapsAChapter(slotStartTime, slotEndTime, liveClassChapters))
						continue;
				}

				classListData = new ClassListData();
				classListData.setMentor_slot_date(dateFormat
						.format(slotStartTime));
				classListData.setMentor_slot_start_time(timeFormat
						.format(slotStartTime));
				classListData.setMentor_slot_end_time(timeFormat
						.format(slotEndTime));
				// The slot id and availability are optional. When they are absent, ClassListData
				// keeps its default values for them.
				if (obj.has("mentor_slot_id"))
					classListData.setMentor_slot_id(obj
							.getInt("mentor_slot_id"));
				if (obj.has("mentor_slot_available"))
					classListData.setMentor_slot_available(obj
							.getString("mentor_slot_available"));
				list.add(classListData);
			}
			appData.setData(list);
		} else {
			// A missing status or any value other than 1 ends up here. The server's error code and
			// message are copied; a missing code reads as 0 and a missing message as an empty
			// string. With no error object, only the fixed message is set.
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is the data.message text as a String. A success reply without a data
	 * key returns an AppData with neither data nor an error set.
	 */
	private AppData parseBookDoubtClass(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			if (jsonObj.has("data")) {
				JSONObject obj = jsonObj
						.getJSONObject("data");
				if (obj != null) {
					String msg = obj
							.getString("message");
					appData.setData(msg);
				}
			}
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is a DoubtClassConsumptionData. Each total and weekly counter is
	 * copied only if its key exists, so any counter the reply leaves out keeps the object's
	 * default value.
	 */
	private AppData parseConsumptionStatus(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			if (jsonObj.has("data")) {
				DoubtClassConsumptionData consumptionData = new DoubtClassConsumptionData();
				JSONObject obj = jsonObj
						.getJSONObject("data");
				if (obj.has("total_alloted"))
					consumptionData.setTotal_alloted(obj
							.getInt("total_alloted"));
				if (obj.has("total_weekly_alloted"))
					consumptionData.setTotal_weekly_alloted(obj
							.getInt("total_weekly_alloted"));
				if (obj.has("total_consumed"))
					consumptionData.setTotal_consumed(obj
							.getInt("total_consumed"));
				if (obj.has("total_consumed_weekly"))
					consumptionData.setTotal_consumed_weekly(obj
							.getInt("total_consumed_weekly"));
				appData.setData(consumptionData);
			}
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * Builds LiveClassData entries for upcoming, registered or enrolled classes. Each start_time
	 * is converted twice: first into millis for the overlap filter, then again to build the
	 * 12-hour display strings. Every field apart from the times is optional.
	 */
	private AppData parseLiveClasses(String responseBody) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			LiveClassData liveClassData;
			List<LiveClassData> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				liveClassData = new LiveClassData();
				long startTime = -1, endTime = -1;
				// A JSON null comes back from getString as the text "null", so that string counts
				// as having no start time. Such entries skip the filter and are always kept.
				if (obj.has("start_time")
						&& obj.getString("start_time") != null
						&& !obj.getString("start_time").equals("null")) {
					try {
						startTime = AppUtils
								.convertDateStrIntoMillisAndTakeCareOfTimeZone(obj
										.getString("start_time"));
						long duration = 0l;
						if (obj.has("duration") && obj.get("duration") != null) {
							// Duration is in minutes, and a non-numeric value falls back to 0. For
							// example, "45" gives endTime = startTime + 2,700,000 ms. A duration
							// of 0 makes endTime equal startTime, so such a class overlaps a
							// chapter only when its start falls strictly inside that chapter.
							duration = AppUtils.parseLong(
									obj.getString("duration"), 0l);
							// The filter runs only when a duration key exists. Without one,
							// endTime stays -1 and the class is kept.
							endTime = startTime + duration * 60 * 1000;

							ArrayList<LiveClassChapter> liveClassChapters = chapterArrayList;
							if (liveClassChapters != null) {

								// Like the slot parser, an overlapping class is left out and the
								// loop goes on with the next class.
								if (overlapsAChapter(startTime, endTime, liveClassChapters))
									continue;
							}
						}
					} catch (Exception e) {
						// A failed time conversion is only logged. The entry then skips the filter
						// and is still added with whatever fields follow.
						e.printStackTrace();
					}
				}
				if (obj.has("class_id"))
					liveClassData.setClassId(obj.getString("class_id"));
				if (obj.has("smap_id"))
					liveClassData.setSmapId(obj.getString("smap_id"));
				if (obj.has("subject_id"))
					liveClassData.setSubjectId(AppUtils.parseInt(
							obj.getString("subject_id"), 0));
				if (obj.has("professor_id"))
					liveClassData
							.setProfessorId(obj.getString("professor_id"));
				if (obj.has("title"))
					liveClassData.setClassTitle(obj.getString("title"));
				if (obj.has("res_recording_url"))
					liveClassData.setResRecordingURL(obj
							.getString("res_recording_url"));
				if (obj.has("smap_attendee_url"))
					liveClassData.setSmapAttendeeUrl(obj
							.getString("smap_attendee_url"));
				if (obj.has("class_langs"))
					liveClassData.setLanguage(obj.getString("class_langs"));

				// The display end time parses duration again, this time as an int through the
				// one-argument AppUtils.parseInt.
				int duration = 0;
				if (obj.has("duration"))
					duration = AppUtils.parseInt(obj.getString("duration"));
				String strStartTime = null;
				if (obj.has("start_time")) {
					strStartTime = AppUtils.parseString(obj
							.getString("start_time"));
				}
				if (null != strStartTime
						&& !TextUtils.isEmpty(strStartTime)) {
					// The formats are created for each entry and use the default time zone and
					// locale. "hh:mm aa" is a 12-hour clock with an AM/PM marker, and "E, dd MMM,
					// yyyy" is a short day name, day, short month and year.
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"hh:mm aa");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"E, dd MMM, yyyy");
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(AppUtils
								.convertDateStrIntoMillisAndTakeCareOfTimeZone(strStartTime));
						Date startDate = calendar.getTime();
						liveClassData.setStartTime(timeFormat.format(startDate));
						liveClassData.setStartDate(dateFormat.format(startDate));
						// The end is the start plus duration minutes; for example, 90 adds
						// 5,400,000 ms. Only its clock time is stored, not its date, so a class
						// that runs past midnight shows just the later time.
						Date endDate = new Date(startDate.getTime() + duration
								* 60 * 1000);
						liveClassData.setEndTime(timeFormat.format(endDate));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				list.add(liveClassData);
			}
			appData.setData(list);
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * Works like parseLiveClasses, but keeps only entries whose smap_is_attended is exactly the
	 * string "1". Here class_id, subject_id, professor_id, title, res_recording_url, class_langs,
	 * duration and start_time are read with getString. A single kept entry missing any of them
	 * throws JSONException and fails the whole reply.
	 */
	private AppData parseAttendedLiveClasses(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			LiveClassData liveClassData;
			List<LiveClassData> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				// A missing flag, or any value other than "1", skips the entry before any time
				// work is done.
				if (!obj.has("smap_is_attended")
						|| !obj.getString("smap_is_attended").equals("1")) {
					continue;
				}
				long startTime = -1, endTime = -1;
				if (obj.has("start_time")
						&& obj.get("start_time") != null
						&& !obj.getString("start_time").equals("null")) {
					try {
						startTime = AppUtils
								.convertDateStrIntoMillisAndTakeCareOfTimeZone(obj
										.getString("start_time"));
						long duration = 0l;
						if (obj.has("duration") && obj.get("duration") != null) {
							duration = AppUtils.parseLong(
									obj.getString("duration"), 0l);
							endTime = startTime + duration * 60 * 1000;
							ArrayList<LiveClassChapter> liveClassChapters = chapterArrayList;
							if (liveClassChapters != null) {
								if (overlapsAChapter(startTime, endTime, liveClassChapters))
									continue;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				liveClassData = new LiveClassData();
				liveClassData.setClassId(obj.getString("class_id"));
				liveClassData.setSubjectId(AppUtils.parseInt(
						obj.getString("subject_id"), 0));
				liveClassData.setProfessorId(obj.getString("professor_id"));
				liveClassData.setClassTitle(obj.getString("title"));
				liveClassData.setResRecordingURL(obj
						.getString("res_recording_url"));
				liveClassData.setLanguage(obj.getString("class_langs"));
				// html_notes_url is optional. optString returns an empty string when the key is
				// absent, and that string is handed to AppUtils.parseString with a null fallback.
				liveClassData.setHtmlNotesURL(AppUtils.parseString(
						obj.optString("html_notes_url"), null));

				int duration = AppUtils.parseInt(obj.getString("duration"));
				String strStartTime = AppUtils.parseString(obj
						.getString("start_time"));
				if (null != strStartTime
						&& !TextUtils.isEmpty(strStartTime)) {
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"hh:mm aa");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"E, dd MMM, yyyy");
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(AppUtils
								.convertDateStrIntoMillisAndTakeCareOfTimeZone(strStartTime));
						Date startDate = calendar.getTime();
						liveClassData.setStartTime(timeFormat.format(startDate));
						liveClassData.setStartDate(dateFormat.format(startDate));
						Date endDate = new Date(startDate.getTime() + duration
								* 60 * 1000);
						liveClassData.setEndTime(timeFormat.format(endDate));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				list.add(liveClassData);
			}
			appData.setData(list);
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is a list of ProfDetail in reply order. The id, name and medium image
	 * fields are all required in each entry.
	 */
	private AppData parseProfDetail(String responseBody) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			ProfDetail profDetail;
			List<ProfDetail> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				profDetail = new ProfDetail();
				profDetail.setProfId(obj.getString("prof_id"));
				profDetail.setProfName(obj.getString("prof_name"));
				profDetail.setProfImageMedium(obj
						.getString("prof_image_medium"));
				list.add(profDetail);
			}
			appData.setData(list);
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is a list of smap_id and class_id pairs. Both keys are required in
	 * every entry, or the reply fails with JSONException.
	 */
	private AppData parseStudentMap(String responseBody) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			StudentMapDetail studentMapDetail;
			List<StudentMapDetail> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				studentMapDetail = new StudentMapDetail();
				studentMapDetail.setSmap_id(obj.getString("smap_id"));
				studentMapDetail.setClass_id(obj.getString("class_id"));
				list.add(studentMapDetail);
			}
			appData.setData(list);
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, nothing is set as data; the batch values are written to SharedPrefUtils instead.
	 * With several entries, each one overwrites the previous, so the last entry wins. An empty
	 * array leaves the stored values unchanged.
	 */
	private AppData parseCurrentBatchInfo(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				SharedPrefUtils.setBatchId(obj.getString("batch_id"));
				SharedPrefUtils.setBatchLanguage(obj
						.getString("batch_language"));
			}
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is a LinkedHashSet of LiveClassChapter, which keeps reply order.
	 * Whether duplicate chapters merge depends on LiveClassChapter's equals and hashCode.
	 */
	private AppData parseAllChapters(String responseBody) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;
			LiveClassChapter liveClassChapterData;
			Set<LiveClassChapter> list = new LinkedHashSet<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				liveClassChapterData = new LiveClassChapter();
				obj = jsonArray.getJSONObject(i);
				// chapter_id is required, since getString throws when it is missing. Entries whose
				// id is empty, the text "null" (a JSON null) or "0" are skipped as not being real
				// chapters.
				if (obj.getString("chapter_id") == null
						|| obj.getString("chapter_id").isEmpty()
						|| obj.getString("chapter_id").equals("null")
						|| obj.getString("chapter_id").equals("0")) {
					continue;
				}
				liveClassChapterData.setSubjectId(obj.getString("subject_id"));
				liveClassChapterData.setChapterId(obj.getString("chapter_id"));
				liveClassChapterData.setChapterName(obj
						.getString("chapter_name"));
				// The times are set only after a successful conversion. If duration is absent,
				// getString throws inside the try; the exception is caught and the chapter is kept
				// with its start time but no end time.
				long startTime = 0, endTime = 0;
				if (obj.has("start_time")
						&& !obj.getString("start_time").isEmpty()
						&& !obj.getString("start_time").equals("null")) {
					try {
						startTime = AppUtils
								.convertDateStrIntoMillisAndTakeCareOfTimeZone(obj
										.getString("start_time"));
						liveClassChapterData.setStartTime(startTime);
						if (obj.getString("duration") != null
								&& !obj.getString("duration").isEmpty()
								&& !obj.getString("duration").equals("null")) {
							// Duration is in minutes; for example, "60" gives endTime = startTime
							// + 3,600,000 ms. A non-numeric value makes Long.parseLong throw, and
							// that is caught the same way.
							endTime = startTime
									+ (Long.parseLong(obj
											.getString("duration")) * 60 * 1000);
							liveClassChapterData.setEndTime(endTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				list.add(liveClassChapterData);
			}
			appData.setData(list);
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is data read as a boolean. A data value that cannot be read as a
	 * boolean throws JSONException and fails the reply.
	 */
	private AppData parseEnrollToUpcomingClasses(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			if (jsonObj.has("data")) {
				boolean data = jsonObj.getBoolean("data");
				appData.setData(data);
			}
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * On success, the result is data read through getString as a String.
	 */
	private AppData parseUnsubscribeForRegisteredClasses(String responseBody)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(responseBody);
		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			if (jsonObj.has("data")) {
				String data = jsonObj.getString("data");
				appData.setData(data);
			}
		} else {
			JSONObject errorObj = jsonObj
					.optJSONObject("error");
			if (errorObj != null) {
				int code = errorObj.optInt("code");
				String msg = errorObj.optString("message");
				appData.setErrorCode(code);
				appData.setErrorMessage(msg);
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	/**
	 * Unlike the other parsers, this one returns a LiveClassResponse. Class records and SLO groups
	 * are saved through LiveClassManager, and only the sets of professor and chapter ids are put
	 * on the response. A reply without status 1 returns an empty LiveClassResponse with no error
	 * fields set.
	 */
	private AppData parseLiveClassListResponse(String responseBody)
			throws JSONException {
		LiveClassResponse appData = new LiveClassResponse();

		// One timestamp is taken before parsing and stamped on every class, so all records from a
		// reply share the same sync time. It comes from ServerTimerHelper rather than the device
		// clock.
		long lastSyncTimeStamp = ServerTimerHelper.getInstance()
				.getCurrentTimeInMillis();

		JSONObject jsonObj = new JSONObject(responseBody);

		if (jsonObj.has("status")
				&& jsonObj.getInt("status") == 1) {
			JSONArray jsonArray = jsonObj
					.getJSONArray("data");
			JSONObject obj;

			Set<Long> professorIdList = new HashSet<>();
			Set<Integer> chapterIdList = new HashSet<>();

			List<com.quavodor.modules.live_classes.model.data.LiveClassData> liveClassDataList = new ArrayList<>();
			Map<Integer, LiveClassSLOData> liveClassSLODataMap = new HashMap<>();
			List<LiveClassSLOData> liveClassSloList = new ArrayList<>();

			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);

				com.quavodor.modules.live_classes.model.data.LiveClassData liveClassData = new com.quavodor.modules.live_classes.model.data.LiveClassData();
				liveClassData.setClassId(AppUtils.parseLong(
						obj.getString("class_id"), 0));
				liveClassData.setProfessorId(AppUtils.parseLong(
						obj.optString("professor_id"), 0));
				// Ids equal to 0 are not collected. The sets also drop repeats, so a professor
				// teaching several classes appears once.
				if (liveClassData.getProfessorId() != 0) {
					professorIdList.add(liveClassData.getProfessorId());
				}
				liveClassData.setChapterId(AppUtils.parseInt(obj
						.optString("chapter_id")));
				if (liveClassData.getChapterId() != 0) {
					chapterIdList.add(liveClassData.getChapterId());
				}
				liveClassData.setCourseId(AppUtils.parseInt(obj
						.optString("course_id")));
				liveClassData.setSubjectId(AppUtils.parseInt(obj
						.optString("subject_id")));
				liveClassData.setChapterName(AppUtils.parseString(obj
						.optString("chapter_name")));
				liveClassData.setBatchId(AppUtils.parseInt(obj
						.optString("batch_id")));
				liveClassData.setClassTitle(AppUtils.parseString(obj
						.optString("title")));
				liveClassData.setClassDescription(AppUtils.parseString(obj
						.optString("description")));
				liveClassData.setResRecordingURL(AppUtils.parseString(obj
						.optString("res_recording_url"), null));
				liveClassData.setHasMnRecordingURL(AppUtils.parseBoolean(obj
						.optString("has_mn_recording"), false));
				liveClassData.setMnRecordingURL(AppUtils.parseString(obj
						.optString("mn_recording_url"), null));
				liveClassData.setGuestURL(AppUtils.parseString(obj
						.optString("guest_url"), null));
				liveClassData.setsMapAttendeeURL(AppUtils.parseString(obj
						.optString("smap_attendee_url"), null));
				liveClassData.setNotesURL(AppUtils.parseString(obj
						.optString("notes_url"), null));
				liveClassData.setHtmlNotesURL(AppUtils.parseString(obj
						.optString("html_notes_url"), null));

				liveClassData.setLastSyncTimeStamp(lastSyncTimeStamp);

				// A class counts as free only when is_free_class is exactly "1". An absent key
				// gives an empty string and therefore false.
				liveClassData.setFreeClass(obj.optString("is_free_class")
						.equals("1"));

				// The class length comes from display_time_duration, in minutes, not from a
				// duration key.
				liveClassData.setDuration(AppUtils.parseInt(obj
						.optString("display_time_duration")));

				String strStartTime = AppUtils.parseString(obj
						.optString("start_time"));
				if (!TextUtils.isEmpty(strStartTime)) {
					liveClassData
							.setStartTime(AppUtils
									.convertDateStrIntoMillisAndTakeCareOfTimeZone(strStartTime));
					// For example, a duration of 60 gives end = start + 3,600,000 ms. Without a
					// start time, both values are set to -1.
					liveClassData.setEndTime(liveClassData.getStartTime()
							+ liveClassData.getDuration() * 60 * 1000);
				} else {
					liveClassData.setStartTime(-1);
					liveClassData.setEndTime(-1);
				}

				// Parse class test details
				JSONArray testDetails = obj.optJSONArray("test_details");
				// The field starts empty. Each test id is then wrapped in "#" and joined with
				// commas, so tests 12 and 34 give "#12#,#34#". The markers stop "#12#" from
				// appearing inside "#123#". Array items that are not objects are skipped.
				liveClassData.setTaggedClassTestIds("");
				if (testDetails != null) {
					JSONObject testObj;
					for (int j = 0; j < testDetails.length(); j++) {
						testObj = testDetails.optJSONObject(j);
						if (testObj != null) {
							String testId = testObj.optString("test_id", null);
							if (!TextUtils.isEmpty(testId)) {
								testId = "#" + testId + "#";
							}
							if (TextUtils.isEmpty(liveClassData
									.getTaggedClassTestIds())) {
								liveClassData.setTaggedClassTestIds(testId);
							} else {
								liveClassData.setTaggedClassTestIds(liveClassData
										.getTaggedClassTestIds() + "," + testId);
							}
						}
					}
				}

				// Parse class's SLO details
				JSONArray sloDetails = obj.optJSONArray("slo_details");
				// SLOs are merged across all classes in the reply by id. The first time an id
				// appears, a new object is made. Later appearances reuse it, overwrite its name
				// and description with the latest values, and append this class's "#classId#". For
				// example, SLO 5 on classes 101 and 102 ends with "#101#,#102#". Ids that are
				// missing or non-numeric fall back to -1 and are skipped.
				if (sloDetails != null) {
					JSONObject sloObj;
					LiveClassSLOData liveClassSLOData;
					int sloId;
					for (int j = 0; j < sloDetails.length(); j++) {
						sloObj = sloDetails.optJSONObject(j);
						if (sloObj != null) {
							sloId = AppUtils.parseInt(sloObj.optString("id"),
									-1);
							if (sloId != -1) {
								liveClassSLOData = liveClassSLODataMap
										.get(sloId);
								if (liveClassSLOData == null) {
									liveClassSLOData = new LiveClassSLOData();
								}

								liveClassSLOData.setId(sloId);
								liveClassSLOData.setName(AppUtils
										.parseString(sloObj.optString("name")));
								liveClassSLOData
										.setDescription(AppUtils
												.parseString(sloObj
														.optString("description")));
								String classId = "#"
										+ liveClassData.getClassId() + "#";
								String existingClassIds = liveClassSLOData
										.getTaggedClassIds();
								if (TextUtils.isEmpty(existingClassIds)) {
									liveClassSLOData.setTaggedClassIds(classId);
								} else {
									liveClassSLOData
											.setTaggedClassIds(existingClassIds
													+ ","
													+ classId);
								}

								liveClassSLODataMap.put(
										liveClassSLOData.getId(),
										liveClassSLOData);
							}
						}
					}
				}

				liveClassDataList.add(liveClassData);
			}

			// Saving happens only after every entry has parsed. A JSONException partway through,
			// such as a missing class_id, ends the method before anything is stored. The SLO list
			// follows HashMap order, which is unspecified.
			liveClassSloList.addAll(liveClassSLODataMap.values());
			LiveClassManager liveClassManager = new LiveClassManager();
			liveClassManager.savePaidLiveClassesListInDB(liveClassDataList,
					liveClassSloList, false);

			appData.setChapterIds(chapterIdList);
			appData.setProfessorIds(professorIdList);
		}

		return appData;
	}

	/**
	 * Both bounds use strict comparisons, so a time that only touches a chapter's edge is not
	 * counted as overlapping, while one that matches or encloses a chapter is. Example: chapter
	 * 10:00–11:00 and slot 10:30–11:30 overlap because the start falls inside; slot 11:00–12:00
	 * does not.
	 */
	private static boolean overlapsAChapter(long startTime, long endTime, ArrayList<LiveClassChapter> liveClassChapters) {
		// An empty list returns false, so nothing is filtered. The first overlapping chapter ends
		// the scan.
		for (LiveClassChapter chapter : liveClassChapters) {
			if (startTime < chapter.getEndTime() && endTime > chapter.getStartTime()) {
				return true;
			}
		}
		return false;
	}

}
