/*
 * Turns JSON responses from the content APIs into model objects, picking one private handler per
 * request tag in parseApiResponse. The handlers generally check a numeric "status" of 1, build
 * either a plain AppData or an AppData subtype (ChapterRevisionNote, ChapterData, VideoData) that
 * carries both the parsed data and the error fields, and otherwise copy the code and message from
 * the "error" object. Course, subject/textbook and chapter handlers also write their results to
 * the local database through ContentManager. The chapter id given to the one-argument constructor
 * is read only by the board paper handler. The chapter list fields are rebuilt on each chapter
 * parse.
 */
package com.quavodor.modules.content.model.parser;

import android.text.TextUtils;

import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.Categories;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.ChapterDetails;
import com.quavodor.modules.content.model.data.ChapterDetailsTextbookSolution;
import com.quavodor.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.modules.content.model.data.ChapterSlosData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.EBookData;
import com.quavodor.modules.content.model.data.RevisionNotesData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.data.SloDetailsData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiParser so the network layer can hand any content response here together with its
 * request tag. One instance can serve many tags, but the chapter fields below are overwritten on
 * each chapter parse, so results from an earlier call are not kept in them.
 */
public class ContentParser implements ApiParser {

	private int subjectId;
	private long textbookId;
	/**
	 * Stays 0 unless the one-argument constructor sets it. parseBoardPaperQuesResponse compares
	 * each slo's chapter entries against this id to pick that slo's flow.
	 */
	private int mChapterId;
	
	
	/**
	 * Both lists are recreated at the start of parseAndSaveChapterData and grow in step, one
	 * chapter entry and one mapping entry per chapter and textbook pair, before they go to
	 * ContentManager together.
	 */
	private ArrayList<ChapterData> chapterList;
	private ArrayList<TextbookChapterMapping> mappedChapter;
	
	int dummy_id = 0;


	public ContentParser() {
	}

	/**
	 * Use this constructor before parsing "BOARD_PAPER_QUES" responses; the other constructors
	 * leave the chapter id at 0, so no chapter entry would match unless the server sends chapter
	 * id 0.
	 */
	public ContentParser(int chapterId) {
		mChapterId = chapterId;
	}
	
	public ContentParser(int subId, long textbookId) {
		this.subjectId = subId;
		this.textbookId = textbookId;
	}

	/**
	 * Dispatches on requestTag alone; apiResponse is the raw body and each handler parses it again
	 * from text. JSONExceptions from handlers that declare them reach the caller, while the
	 * chapter handlers catch theirs.
	 */
	@Override
	public AppData parseApiResponse(String apiUrl, String apiResponse,
			String requestTag) throws JSONException {

		// A switch on a String throws NullPointerException for a null tag, and any tag not listed
		// falls to the default and returns null, so callers must handle a null result.
		switch (requestTag) {
		case "get_chapter_list":
			return parseChapterListResponse(apiResponse);
		case "get_chapter_data":
			return parseChapterDataResponse(apiResponse);
		case "QUESTION_LISTING":
			return parseQuestionListResponse(apiResponse);
		case "GET_NOTES":
			return parseNotesApiResponse(apiResponse);
		case "GET_COURSES":
			return parseCoursesApiResponse(apiResponse);
		case "GET_POPULAR_VIDEOS":
		// Popular and chapter videos share one response shape, so both tags fall through to the
		// same handler.
		case "GET_CHAPTER_VIDEOS":
			return parseVideosApiResponse(apiResponse);
		case "fetch_slos":
			return parseSlosResponse(apiResponse);
		case "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE":
			return parseTextbookSubjectApiResponse(apiResponse);
		case "SUBMIT_VIDEO_FEEDBACK":
			return parseSubmitFeedbackResponse(apiResponse);
		case "get_videos_req_tag":
			return parseVideosResponse(apiResponse);
		case "GET_PDF_LIST":
			return parsePDFListResponse(apiResponse);
		case "QUESTION_DETAIL":
			return parseQuestionDetailResponse(apiResponse);
		case "BOARD_PAPER_QUES":
			return parseBoardPaperQuesResponse(apiResponse);
		case "GET_CHAPTER_HOTNESS":
			return parseChapterHotnessResponse(apiResponse);
		case "GET_LATEST_VIDEO":
			return parseLatestVideoResponse(apiResponse);
		case "GET_LATEST_PDF_URL":
			return parsePDFLatestUrlResponse(apiResponse);
		case "GET_VIDEO_FEEDBACK":
			return parseVideosFeedbackApiResponse(apiResponse);
		case "GET_VIDEOS_DETAIL_INFO":
			return parseVideosV4ApiResponse(apiResponse);
		case "GET_FEEDBACK_CATEGORIES":
			return parseFeedbackResponse(apiResponse);
		default:
			return null;
		}
	}

	/**
	 * TextbookListing
	 */
	private AppData parseChapterListResponse(String apiResponse) {
		// Returns an empty AppData, with no data and no error set, whenever the body lacks
		// "status", the status is not "1", the first row has no "textbookDetails", or the JSON
		// cannot be parsed.
		AppData appData = new AppData();
		JSONObject objJson;
		try {
			objJson = new JSONObject(apiResponse);
			
			if(objJson.has("status")){
			// getString turns a numeric 1 into the text "1", so the comparison below matches
			// whether the server sends the status as a number or as a string.
			String status = objJson.getString("status");
			
			if (status.equalsIgnoreCase("1")) {
				JSONArray dataJsonArray = objJson.getJSONArray("data");

				// An empty "data" array makes getJSONObject(0) throw; the catch below swallows it
				// and the empty AppData is returned.
				JSONObject jsonObject = dataJsonArray.getJSONObject(0);
				if(jsonObject.has("textbookDetails")){
					String response = apiResponse;
					// Hands over the whole original body, not the parsed object;
					// parseAndSaveChapterData parses it again and walks every row, not only the
					// first.
					appData = parseAndSaveChapterData(response);
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appData;
	}

	private ChapterRevisionNote parseNotesApiResponse(String apiResponse)
			throws JSONException {
		// Builds one ChapterRevisionNote from a list of note entries: a single entry with a file
		// name becomes a "pdf" note holding that name, otherwise the HTML of all entries is joined
		// into one page. The result doubles as the error carrier when status is not 1.
		ChapterRevisionNote chapterRevisionNote = new ChapterRevisionNote();
		JSONObject notes;
		String notesHtml = "";
		List<RevisionNotesData> notesList = new ArrayList<RevisionNotesData>();
		JSONObject jobj = new JSONObject(apiResponse);
		RevisionNotesData revisionNotesData;

		if (jobj.has("status")
				&& jobj.getInt("status") == 1) {
			// "data" is read as text and parsed again as an array, so it also works when the
			// server sends the array encoded inside a string.
			String sData = jobj.getString("data");
			JSONArray jsonArray = new JSONArray(sData);
			
			for (int i = 0; i < jsonArray.length(); i++) {

				revisionNotesData = new RevisionNotesData();
				notes = jsonArray.getJSONObject(i);

				// On Android, getString returns the text "null" for a JSON null, so that text is
				// treated the same as a missing or empty field and stored as "".
				if (notes.has("rn_file_text")
						&& !TextUtils.isEmpty(notes.getString("rn_file_text"))
						&& !notes.getString("rn_file_text").equals("null")) {

					revisionNotesData.setRevNotesHtml(notes
							.optString("rn_file_text"));
				} else {
					revisionNotesData.setRevNotesHtml("");
				}
				revisionNotesData.setRevNoteFileName(notes
						.optString("rn_file_name"));
				revisionNotesData.setIsRevNotePaid(notes.optString("rn_is_paid"));
				revisionNotesData.setIsRevNoteActive(notes
						.optString("rn_is_active"));
				revisionNotesData.setSloId(notes.optString("slo_id"));
				// Without "slo_flow" the entry's position in the array is its flow, so the third
				// entry gets flow 2.
				if(notes.has("slo_flow")){
					revisionNotesData.setFlow(notes.optInt("slo_flow"));	
				}else{
					revisionNotesData.setFlow(i);
				}
				

				notesList.add(revisionNotesData);

			}

			// Type selection: one entry whose file name is non-empty and not "null" gives type
			// "pdf" and notesHtml set to that file name. Any other non-empty list, including a
			// single entry with no file name, gives type "html" with every entry's HTML joined in
			// array order. An empty list sets no type and leaves notesHtml "".
			if (notesList.size() == 1
					&& !TextUtils.isEmpty(notesList.get(0).getRevNoteFileName())
					&& !notesList.get(0).getRevNoteFileName().equals("null")) {
				notesHtml = notesHtml + notesList.get(0).getRevNoteFileName();
				chapterRevisionNote.setType("pdf");
			} else if (notesList.size() != 0) {
				for (int i = 0; i < notesList.size(); i++) {
					if (notesList.get(i) != null) {
						notesHtml = notesHtml
								+ notesList.get(i).getRevNotesHtml();
					}
				}
				chapterRevisionNote.setType("html");
			}
			
			// When the joined text is empty, for example all entries had no HTML, no revision
			// notes text is set and the note keeps its default. Only the "html" type is wrapped; a
			// "pdf" note stores the bare file name.
			if(notesHtml!=null && !notesHtml.equals("")){
				if(chapterRevisionNote.getType()!=null && chapterRevisionNote.getType().equals("html")){
					// Wraps the joined fragments in a full page with a device-width viewport and
					// two JavaScript functions, Large and imageClick, that forward to an object
					// named Android, so the fragment markup can call them to hand video and image
					// clicks to the app.
					String notesHtmlData = "<html>"
							+ "<head><title>Lesson</title><meta name='viewport' content='width=device-width'/></head>"
							+ "<body>" + notesHtml
							+ "</body>"
							+ "<script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){  Android.showVideo(extension,id,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }</script></html>";
					
					// The wrapped page is passed through CommonUtils.manipulateHtml with the
					// revision notes content type, and its return value is what gets stored.
					notesHtml = CommonUtils.manipulateHtml(notesHtmlData, CommonConstants.CONTENT_TYPE.REVISION_NOTES);
				}
				
			chapterRevisionNote.setRevisionNotesHtml(notesHtml);	
			}
			

		}
		else
		{
			// Missing or non-1 status: the error object is optional here. Codes outside the listed
			// set are stored as 0 while the message is kept; with no error object at all only a
			// fixed message is set and the code is left unset.
			JSONObject errJsonObject = jobj.optJSONObject("error");
			if (errJsonObject != null) {
				int errorCode = errJsonObject.getInt("code");
				
				// Known error codes are passed through, all others become 0
				if (errorCode == 3
						|| errorCode == 1475
						|| errorCode == 1527
						|| errorCode == 2007
						|| errorCode == 10002
						|| errorCode == 140011)
					
					chapterRevisionNote.setErrorCode(errorCode);
				else
					chapterRevisionNote.setErrorCode(0);
				
				chapterRevisionNote.setErrorMessage(errJsonObject
						.optString("message"));
				
			} else {
				chapterRevisionNote.setErrorMessage("Course not Found");
			}
		}
		return chapterRevisionNote;
	}

	private AppData parseCoursesApiResponse(String apiResponse)
			throws JSONException {
		// Parses the course list, replaces names with display names, stores each course with its
		// tags and paid flag in the local database, and returns the set of course ids as the data.
		AppData appData = new AppData();
		JSONObject jobj = new JSONObject(apiResponse);
		List<CourseData> courseList = new ArrayList<CourseData>();
		CourseData newCourse;
		int id;
		String name, displayName;
		// A Set, so a course id sent twice appears once in the returned data, while courseList
		// still holds one CourseData per array entry and both are persisted.
		Set<Integer> courseArray = new HashSet<Integer>();
		ProductManager mgr;
		JSONArray author;
		if (jobj.has("status")
				&& jobj.getInt("status") == 1) {
			author = jobj.getJSONArray("data");

			for (int i = 0; i < author.length(); i++) {

				JSONObject series = author.getJSONObject(i);
				// The id is read as text and converted with AppUtils.parseInt; "name" and
				// "displayName" use getString, so a course without either key makes the whole call
				// throw JSONException.
				id = AppUtils.parseInt(series.getString("id"));
				name = series.getString("name");
				displayName = series.getString("displayName");
				// Example: name "Class 10" with displayName "Class X" stores "Class X"; a
				// displayName of "" or the text "null" keeps "Class 10".
				if (!displayName.equals("") && !displayName.equals("null")) {
					name = displayName;
				}
				int flow = series.optInt("flow");
				String courseTags = getCourseTags(series);
				courseArray.add(id);

				newCourse = new CourseData();
				newCourse.setCourseId(id);
				newCourse.setName(name);
				newCourse.setCourseFlow(flow);
				newCourse.setCourseTags(courseTags);

				// Paid status is looked up per course through a new ProductManager for each entry,
				// so it reflects whatever ProductManager knows at parse time.
				mgr = new ProductManager();
				newCourse.setPaidCourse(mgr.isPaidForCourse(id));

				courseList.add(newCourse);
			}
			// persist the courses in the local db
			ContentManager manager = new ContentManager();

			// Courses are persisted before the id set is returned, so the database already holds
			// the list when the caller receives the data.
			manager.persistCourseList(courseList);

			appData.setData(courseArray);

		} else {
			// Without an error object only the fixed message is set and the error code is left
			// unset.
			JSONObject errJsonObject = jobj.optJSONObject("error");
			if (errJsonObject != null) {
				appData.setErrorCode(errJsonObject.optInt("code"));
				appData.setErrorMessage(errJsonObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}

		return appData;
	}

	/**
	 * Joins the ids of the "course_tag" array into the "#id#" form, comma separated: ids 14 and 22
	 * give "#14#,#22#". Other code checks tags with contains("#14#"), which the surrounding #
	 * signs keep from matching "#140#".
	 */
	private String getCourseTags(JSONObject course_series) {
		String courseTags = "";
		try {
			// A missing or non-array "course_tag" throws here and the catch returns "", so a
			// course without tags stores an empty tag string. An error partway through keeps the
			// tags built so far.
			JSONArray array = course_series.getJSONArray("course_tag");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (i == 0) {
					courseTags += "#" + obj.optString("id") + "#";
				} else {
					courseTags += ",#" + obj.optString("id") + "#";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return courseTags;
	}

	private AppData parseTextbookSubjectApiResponse(String apiResponse)
			throws JSONException {
		// Parses a flat list of textbooks, groups them by subject id into Subject objects, tags
		// both with course and subject ids from each "map" array, and stores subjects and
		// textbooks together. On success the returned AppData carries no data; callers read the
		// database.
		JSONObject jsonObject = new JSONObject(apiResponse);
		AppData appData = new AppData();
		String taggedCourseIds, taggedSubjectIds, textbookTaggedCourseIds;
		JSONArray jsonArray = null;
		JSONObject textbookJson;
		JSONArray mapJsonArray;
		Textbook textbook;
		Subject subject;
		if (jsonObject.has("status")
				&& jsonObject.getInt("status") == 1) {
			jsonArray = jsonObject.getJSONArray("data");
			int i = 0;
			ArrayList<Textbook> textbookList = new ArrayList<Textbook>();
			// Keyed by subject id so textbooks of the same subject share one Subject; the put
			// after each textbook stores a new subject or the same updated one again.
			Map<Integer, Subject> subjectsById = new HashMap<Integer, Subject>();
			for (i = 0; i < jsonArray.length(); i++) {
				textbookJson = jsonArray.getJSONObject(i);

				textbook = new Textbook();
				textbook.setTextbookId(AppUtils.parseLong(
						textbookJson.getString("textbook_id"), 0L));
				textbook.setTextbookName(textbookJson.getString("name"));
				textbook.setFlow(AppUtils.parseInt(textbookJson
						.optString("flow")));
				textbook.setImageUrl(textbookJson.optString("fullFileName"));
				setTextbookFeatures(textbookJson, textbook);

				// A subject id that AppUtils.parseInt cannot read becomes 0, so such textbooks are
				// all grouped under subject 0.
				int subjectId = AppUtils.parseInt(
						textbookJson.getString("subject_id"), 0);
				subject = subjectsById.get(subjectId);
				taggedSubjectIds = "";
				// Only the first textbook of a subject sets its name, flow and feature flags;
				// later textbooks of that subject only add course ids to it.
				if (subject == null) {
					subject = new Subject();
					subject.setTaggedCourseIds("");
					subject.setSubjectId(subjectId);
					subject.setSubjectName(textbookJson.getString("subject_name"));
					subject.setFlow(AppUtils.parseInt(textbookJson.optString("flow")));
					setSubjectFeatures(subject, textbook);
				}

				mapJsonArray = textbookJson.getJSONArray("map");
				textbookTaggedCourseIds = "";
				for (int j = 0; j < mapJsonArray.length(); j++) {
					JSONObject mapJsonObject = mapJsonArray.getJSONObject(j);
					// Ids are wrapped in # and appended without separators, as in "#3##7#", so
					// contains finds whole ids only and each id is added once. Example: map
					// entries for courses 3, 7 and 3 give "#3##7#".
					String subject_id = "#"
							+ mapJsonObject.getString("subject_id") + "#";
					String course_id = "#"
							+ mapJsonObject.getString("course_id") + "#";
					// The subject's course tags grow across all its textbooks, whereas
					// taggedSubjectIds and textbookTaggedCourseIds restart for each textbook and
					// describe only that textbook's map entries.
					taggedCourseIds = subject.getTaggedCourseIds();
					if (!taggedCourseIds.contains(course_id)) {
						taggedCourseIds += course_id;
						subject.setTaggedCourseIds(taggedCourseIds);
					}
					if (!taggedSubjectIds.contains(subject_id)) {
						taggedSubjectIds += subject_id;
					}
					if (!textbookTaggedCourseIds.contains(course_id)) {
						textbookTaggedCourseIds += course_id;
					}

				}
				textbook.setTaggedSubjectIds(taggedSubjectIds);
				textbook.setTaggedCourseIds(textbookTaggedCourseIds);
				textbookList.add(textbook);
				subjectsById.put(subjectId, subject);
			}
			ArrayList<Subject> subjectList = new ArrayList<Subject>(subjectsById.values());
			// Subjects and textbooks are written in one call after the loop, so an exception from
			// any entry aborts the call before anything is stored.
			new ContentManager().insertSubjectAndTextbookListInDB(subjectList, textbookList);
		} else {
			// Here the error object is required: getJSONObject throws if it is missing, as do
			// getInt and getString if "code" or "message" are absent.
			jsonObject = jsonObject.getJSONObject("error");
			appData.setErrorCode(jsonObject.getInt("code"));
			appData.setErrorMessage(jsonObject.getString("message"));
		}

		return appData;
	}

	/**
	 * Copies feature flags and counts from the textbook JSON. Counts read through Utils.parseInt
	 * fall back to 0 when the text is missing or not a number; the optInt flags are 0 when the key
	 * is absent.
	 */
	private void setTextbookFeatures(JSONObject textbookJson, Textbook textbook) {
		textbook.setHasRevisionNotes(AppUtils.parseInt(textbookJson
				.optString("hasRevisionNotes")));
		textbook.setHasSyllabus(AppUtils.parseInt(textbookJson
				.optString("hasSyllabus")));
		textbook.setHasLp(AppUtils.parseInt(textbookJson.optString("hasLp")));
		textbook.setHasTestGenerator(textbookJson.optInt("hasTestGenerator"));
		textbook.setHasRevisionNotes(textbookJson.optInt("hasRevisionNotes"));
		textbook.setHasCurr(textbookJson.optInt("hasCurr"));
		textbook.setHasLiveTestSeries(textbookJson.optInt("hasLiveTestSeries"));
		textbook.setHasLiveClass(textbookJson.optInt("hasOnlineTuition"));
		textbook.setHasChapterTest(textbookJson.optInt("hasChapterTest"));
		textbook.setHasTextBookSolution(textbookJson.optInt("hasTextbookSolution"));
		textbook.setHasBoardTest(textbookJson.optInt("hasBoardTest"));
		textbook.setHasModelTest(textbookJson.optInt("hasModelTest"));
		textbook.setChapterCount(Utils.parseInt(textbookJson.optString("chapterCount"), 0));
		textbook.setLpVideoCount(Utils.parseInt(textbookJson.optString("lPVideoCount"), 0));
		textbook.setNcertVideoCount(Utils.parseInt(textbookJson.optString("ncertVideoCount"), 0));
		textbook.setRevisionNotesCount(Utils.parseInt(textbookJson.optString("revisionNotesCount"), 0));
		textbook.setSolvedPaperVideoCount(Utils.parseInt(textbookJson.optString("solvedPaperVideoCount"), 0));
		textbook.setChapterTestCount(Utils.parseInt(textbookJson.optString("chapterTestCount"), 0));
	}

	/**
	 * Turns the textbook's flags into 0/1 flags on the subject: each flag is reset to 0 and set to
	 * 1 only for a value of exactly 1. Textbook solution is the one flag where 2 also counts, so
	 * values 1 or 2 give 1 and 3 gives 0.
	 */
	private void setSubjectFeatures(Subject subject, Textbook textbook) {
		subject.setHasBoardPaper(0);
		if(textbook.getHasBoardTest() == 1){
			subject.setHasBoardPaper(1);
		}

		subject.setHasCurr(0);
		if(textbook.getHasCurr() == 1){
			subject.setHasCurr(1);
		}

		subject.setHasLp(0);
		if(textbook.getHasLp() == 1){
			subject.setHasLp(1);
		}

		subject.setHasRevisionNotes(0);
		if(textbook.getHasRevisionNotes() == 1){
			subject.setHasRevisionNotes(1);
		}

		subject.setHasTextBookSolution(0);
		if(textbook.getHasTextBookSolution() == 1
				|| textbook.getHasTextBookSolution() == 2){
			subject.setHasTextBookSolution(1);
		}

		subject.setHasLiveTestSeries(0);
		if(textbook.getHasLiveTestSeries() == 1){
			subject.setHasLiveTestSeries(1);
		}

		subject.setHasTestGenerator(0);
		if(textbook.getHasTestGenerator() == 1){
			subject.setHasTestGenerator(1);
		}

		subject.setHasChapterTest(0);
		if(textbook.getHasChapterTest() == 1){
			subject.setHasChapterTest(1);
		}

		subject.setHasLiveClass(0);
		if(textbook.getHasLiveClass() == 1){
			subject.setHasLiveClass(1);
		}

		subject.setHasModelTest(0);
		if(textbook.getHasModelTest() == 1){
			subject.setHasModelTest(1);
		}
	}

	private AppData parseSlosResponse(String jsonStr) throws JSONException {

		// Parses the slo list and records, for each slo, the ids of the chapters it is tagged to.
		// The list is returned as data and nothing is persisted.
		AppData appData = new AppData();
		List<SloData> sloList = new ArrayList<SloData>();

		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {

			JSONArray text = jsonObj.getJSONArray("data");

			for (int i = 0; i < text.length(); i++) {

				JSONObject series = text.getJSONObject(i);
				SloData sloData = new SloData();

				// An id that cannot be parsed, or is missing, becomes 0.
				sloData.setSloId(AppUtils.parseInt(series.optString("id"), 0));
				sloData.setSloTitle(series.optString("title"));
				sloData.setSloDefaultThumbnail(series.optString("thumbnail"));
			
				// getJSONArray throws when "chapterDetails" is missing or not an array, which
				// aborts the whole response with JSONException.
				JSONArray chapterDetailsJsonArray = series.getJSONArray("chapterDetails");
				if(chapterDetailsJsonArray!=null && chapterDetailsJsonArray.length()>0){
					
                    List<String> mappedChapterIds = new ArrayList<String>();

					for (int k = 0; k < chapterDetailsJsonArray.length(); k++) {
						JSONObject chapterDetailsJsonObject = chapterDetailsJsonArray.getJSONObject(k);
						mappedChapterIds.add(chapterDetailsJsonObject.optString("chapterId"));
					}

					// Example: chapter entries with ids 12 and 15 give "12,15". A missing
					// "chapterId" adds "" to the list, which still counts as an entry.
					if (!mappedChapterIds.isEmpty())
						sloData.setTaggedChapterIds(TextUtils.join(",", mappedChapterIds));
				}				
				
				sloList.add(sloData);
			}
			appData.setData(sloList);

		} else {
			// The error object and its "code" and "message" are required here; if any is missing
			// getJSONObject, getInt or getString throws.
			JSONObject jsonObject = jsonObj.getJSONObject("error");
			appData.setErrorCode(jsonObject.getInt("code"));
			appData.setErrorMessage(jsonObject.getString("message"));
		}

		return appData;
	}

	/**
	 * TextbookDetail
	 * 
	 * @return chapterDataList, errorCode, errorMessage
	 */
	private AppData parseChapterDataResponse(String apiResponse)
			throws JSONException {
		// Same checks as parseChapterListResponse before handing the body to
		// parseAndSaveChapterData; any JSONException is caught and an empty AppData is returned.
		AppData appData = new AppData();

		try {
            JSONObject chapterListData = new JSONObject(apiResponse);
            if (chapterListData.has("status") && chapterListData.getString("status").equalsIgnoreCase("1")) {
                JSONArray arrRows = chapterListData.getJSONArray("data");
                JSONObject rowData = arrRows.getJSONObject(0);
                if (rowData.has("textbookDetails")) {
                    appData = parseAndSaveChapterData(apiResponse);
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return appData;
	}

	/**
	 * Builds one ChapterData per chapter and textbook pair from every row of "data", returns that
	 * list as data and persists it with the matching chapter-to-textbook mappings. Any failure,
	 * including a missing "textbookDetails" array, becomes a generic error with code 0.
	 */
	private AppData parseAndSaveChapterData(String apiResponse) {
		// Reset on every call, so the instance fields always describe the most recent parse only,
		// including a partial one that stopped early.
		mappedChapter = new ArrayList<TextbookChapterMapping>();		
		chapterList = new ArrayList<ChapterData>();
		
		AppData appData = new AppData();
		AppData sessionErrorData;
		try {
            JSONObject chapterListData = new JSONObject(apiResponse);
            JSONArray data;

            if (chapterListData.has("status") && chapterListData.getString("status").equalsIgnoreCase("1")) {

                data = chapterListData.getJSONArray("data");

                for (int j = 0; j < data.length(); j++) {

                    JSONObject series = data.getJSONObject(j);

                    // optJSONArray returns null when the row has no "textbookDetails" array;
                    // book.length() then throws NullPointerException, which the catch at the end
                    // turns into the generic error.
                    JSONArray book = series.optJSONArray("textbookDetails");

                    // A chapter listed under two textbooks yields two ChapterData entries with the
                    // same chapter id and different textbook ids, plus two mapping entries.
                    for (int k = 0; k < book.length(); k++) {

                        JSONObject textbook = book.getJSONObject(k);
                        TextbookChapterMapping textbookChapterMapping = new TextbookChapterMapping();
                        long tbookId = textbook.getLong("textbookId");

                        ChapterData newChapter = new ChapterData();

                        // The video count is the sum of "noOfVideo" over the chapter's slos, with
                        // missing values counting 0: slos with 3, 0 and 5 give 8. It is summed
                        // again for every textbook of the chapter.
                        JSONArray slos = series.optJSONArray("slo");
                        int videoCount = 0;

                        if (slos != null) {
                            for (int l = 0; l < slos.length(); l++) {
                                JSONObject slo = slos.getJSONObject(l);
                                videoCount += slo.optInt("noOfVideo");
                            }
                        }

                        newChapter.setVideoCount(videoCount);

                        newChapter.setChapterName(series.getString("name"));
                        newChapter.setChapterNo(series.optInt("chapterNo"));
                        newChapter.setChapterId(series.optInt("id"));
                        newChapter.setHasRevisionNotes(series
                                .optInt("hasRevisionNotes"));
                        newChapter.setHasLp(series.optInt("hasLp"));
                        newChapter.setHasCurr(series.optInt("hasCurr"));
                        newChapter.setHasEbook(series.optInt("hasEbook"));
                        // Bilingual defaults to 1 when absent or unreadable, while the puzzle
                        // flag, taken from "hashtmlActivity", defaults to 0.
                        newChapter.setHasBilingual(AppUtils.parseInt(series.optString("hasBilingual"),1));
                        newChapter.setHasPuzzle(AppUtils.parseInt(series.optString("hashtmlActivity"), 0));
                        // A row without "hasAccess" ends the whole parse at once with the log-out
                        // error code and "Session expired". Nothing is persisted, since the
                        // database write comes only after the loops, and the returned AppData has
                        // no chapter list.
                        if (series.has("hasAccess"))
                            newChapter.setHasAccess(AppUtils.parseInt(series.getString("hasAccess"), 0));
                        else {

                            sessionErrorData = new AppData();
                            sessionErrorData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                            sessionErrorData.setErrorMessage("Session expired");

                            return sessionErrorData;
                        }
                        newChapter.setHasBoardPaperQuestion(AppUtils.parseInt(series.optString("hasBoardPaperQuestion"), 0));
                        newChapter.setHasSolvedPaperQuestion(AppUtils.parseInt(series.optString("hasSolvedPaperQuestion"), 0));
                        newChapter.setHasPracticeQues(series.optInt("hasPracticeQues"));
                        newChapter.setIsActive(series.optInt("isActive"));
                        newChapter.setIsExtra(series.optInt("isExtra"));
                        newChapter.setNoOfMCQTest(series.optInt("noOfMCQTest"));
                        newChapter.setNoOfWrittenTest(series.optInt("noOfWrittenTest"));
                        newChapter.setImageUrl(series.optString("fullImgUrl"));
                        newChapter.setLiveTestSeriesCount(series.optInt("liveTestSeriesCount"));
                        newChapter.setSamplePaperCount(series.optInt("samplePaperCount"));
                        newChapter.setChapterTestCount(series.optInt("chapterTestCount"));
                        newChapter.setRevisionNotesCount(series.optInt("revisionNotesCount"));
                        newChapter.setLpCount(series.optInt("lpCount"));
                        newChapter.setSolvedPaperVideoCount(series.optInt("solvedPaperVideoCount"));
                        newChapter.setNcertVideoCount(series.optInt("ncertVideoCount"));
                        newChapter.setLpVideoCount(series.optInt("lPVideoCount"));

                        if (!series.optString("noOfLessons").equalsIgnoreCase("null")) {
                            TextUtils.isEmpty(series.optString("noOfLessons"));
                        }
                        // A missing or non-numeric "noOfLessons" stores 0.
                        newChapter.setNumberOfLessons(series.optInt("noOfLessons", 0));

                        // The chapter's own textbook id is stored for every entry, but the listing
                        // textbook id only when it is positive; for 0 or a negative id the listing
                        // id keeps its default.
                        newChapter.setChapterTextbookId(tbookId);
                        if (tbookId > 0)
                            newChapter.setListingTextbookId(tbookId);

                        // Every parsed chapter is marked as having a chapter test, whatever the
                        // response says.
                        newChapter.setHasChapterTest(1);

                        textbookChapterMapping.setChapterId(newChapter.getChapterId());
                        textbookChapterMapping.setTextbookId(tbookId);

                        mappedChapter.add(textbookChapterMapping);

                        chapterList.add(newChapter);
                    }
                }

                // The list is set as data before it is persisted, so if persistChapterData throws,
                // the catch still returns it, now with the generic error message and code 0 as
                // well.
                appData.setData(chapterList);
                new ContentManager().persistChapterData(chapterList,mappedChapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            appData.setErrorCode(0);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
		
		return appData;
	}

	private AppData parseVideosApiResponse(String resp) throws JSONException {
		AppData appData = new AppData();
		// Builds a VideoData for each array entry, copying only the keys present in that entry, so
		// absent keys keep the VideoData defaults.
		ArrayList<VideoData> popularVideosList = new ArrayList<VideoData>();

		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				VideoData videoDataInfo = new VideoData();
				if (obj.has("title"))
					videoDataInfo.setTitle(obj.getString("title"));
				if (obj.has("thumbnail_new"))
					videoDataInfo.setThumbnail(obj.getString("thumbnail_new"));
				if (obj.has("full_video_path_new"))
					videoDataInfo.setFull_video_path(obj.getString("full_video_path_new"));
				if (obj.has("subject_name"))
					videoDataInfo.setSubject_name(obj.getString("subject_name"));
				if (obj.has("video_id"))
					videoDataInfo.setVideo_id(obj.getString("video_id"));
				if (obj.has("slo_title"))
					videoDataInfo.setSlo_title(AppUtils.parseString(obj.getString("slo_title")));
				if (obj.has("video_flow"))
					videoDataInfo.setVideo_flow(AppUtils.parseInt(obj.optString("video_flow"),0));
				if(obj.has("language")){
					// A language that is present but not numeric becomes 1; an absent key leaves
					// the default of VideoData.
					videoDataInfo.setLanguage(AppUtils.parseInt(obj.optString("language"),1));
				}
				if(obj.has("slo_id")){
					videoDataInfo.setSlo_id(obj.optString("slo_id"));
				}
				if(obj.has("subject_id")){
					videoDataInfo.setSubjectId(obj.optString("subject_id"));
				}

				popularVideosList.add(videoDataInfo);
			}
			appData.setData(popularVideosList);
		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));

			} else {
				appData.setErrorMessage("Course not Found");
			}
		}

		return appData;
	}

	private AppData parseVideosFeedbackApiResponse(String resp) throws JSONException {
		// Returns the "isVote" value of the first data entry as text. An empty array or a first
		// entry without "isVote" gives an AppData with neither data nor an error.
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if(jsonArray!=null && jsonArray.length()>0){
				JSONObject obj = jsonArray.getJSONObject(0);
				if (obj != null && obj.has("isVote")){
					appData.setData(obj.getString("isVote"));
				}
			}
		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));

			} else {
				appData.setErrorMessage("Video not Found");
			}
		}

		return appData;
	}

	private ChapterData parseChapterHotnessResponse(String resp) throws JSONException{
		// Returns a ChapterData carrying only a hotness value, chosen by matching the hotness type
		// against the current course's tags.
		ChapterData chapterData = new ChapterData();
		JSONObject jsonObject = new JSONObject(resp);
        // The current course is read from ContentManager before parsing; when it is null no
        // hotness is ever set.
        CourseData currentCourse = new ContentManager().getCurrentCourseData();
		// A response with any "error" key is treated as a failure first, even if a status is
		// present; the message is that key's value as text and the code is 0.
		if (jsonObject.has("error")) {
			// error from the server
			chapterData.setErrorCode(0);
			chapterData.setErrorMessage(jsonObject.optString("error", ""));
        } else if (jsonObject.has("data") && jsonObject.has("status") && jsonObject.optInt("status") == 1) {
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject obj = jsonArray.getJSONObject(0);
                JSONArray hotnessArray = obj.getJSONArray("chapterHotness");
                if (hotnessArray != null && hotnessArray.length() > 0) {
                    for (int i = 0; i < hotnessArray.length(); i++) {
                        JSONObject hotnessObj = hotnessArray.getJSONObject(i);
                        String hotnessType = hotnessObj.optString("hotnessType");
                        // optDouble gives NaN when "hotness" is missing, so the text "NaN" is
                        // passed to Utils.parseDouble with a fallback of 0.
                        double hotness = Utils.parseDouble(
                                ""+hotnessObj.optDouble("hotness"), 0);

                        if (currentCourse != null) {
                            // Branch trace: a course without tag #15# takes the first entry's
                            // hotness, through branch one for a "Jee" type or branch three
                            // otherwise. A course tagged #15# skips entries until one whose type
                            // contains "AIPMT". Tags "#14#,#15#" with a first type "JeeMain" take
                            // that entry in branch one.
                            if (currentCourse.getCourseTags().contains("#14#") && hotnessType.contains("Jee")) {
                                chapterData.setChapterHotness(hotness);
                                break;

                            } else if (currentCourse.getCourseTags().contains("#15#") && hotnessType.contains("AIPMT")) {
                                chapterData.setChapterHotness(hotness);
                                break;

                            } else if (!currentCourse.getCourseTags().contains("#15#")) {
                                /* Any other course*/
                                chapterData.setChapterHotness(hotness);
                                break;
                            }
                        }
					}
				}
			}
		}
		return chapterData;
	}

	private AppData parseFeedbackResponse(String resp) throws JSONException {
		// Parses feedback categories; "id", "name" and "isActive" are read with getString, so any
		// category missing one of them makes the whole call throw.
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			ArrayList<Categories> categoryList = new ArrayList<Categories>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				Categories categories = new Categories();
				categories.setId(obj.getString("id"));
				categories.setName(obj.getString("name"));
				categories.setIsActive(obj.getString("isActive"));
				categoryList.add(categories);
			}
			appData.setData(categoryList);
		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}

		return appData;
	}

	private AppData parseSubmitFeedbackResponse(String resp)
			throws JSONException {
		// Success yields the text "success" as data; failure copies the error, or only sets the
		// fixed message when no error object exists.
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			appData.setData("success");
		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}

		return appData;
	}

	private AppData parseVideosResponse(String response) throws JSONException {
		AppData data = new AppData();
		// Accepts a status of "1" or a message of "Success". On failure the error is copied by
		// AppUtils.handleFailure into the same AppData.
		JSONObject jobj = new JSONObject(response);
		VideoDataStudyMaterial videoData = new VideoDataStudyMaterial();
		JSONObject videoJson;
		if ((jobj.has("status") && jobj.getString("status").equals("1"))
				|| (jobj.has("message") && jobj.getString("message").equals(
						"Success"))) {
			JSONArray jsonArray = jobj.getJSONArray("data");

			// One VideoDataStudyMaterial is filled inside the loop, so with several entries the
			// returned object holds the values of the last one, and an empty array returns it with
			// no fields set.
			for (int i = 0; i < jsonArray.length(); i++) {
				videoJson = jsonArray.getJSONObject(i);

				videoData.setVideoId(videoJson.optString("video_id"));
				videoData.setThumbnailPath(videoJson.optString("thumbnail"));
				videoData.setVideoFileName(videoJson.optString("file_name"));
				videoData.setFullVideoPath(videoJson.optString("full_video_path"));
				videoData.setWidth(videoJson.optInt("width"));
				videoData.setHeight(videoJson.optInt("height"));
				videoData.setTitle(videoJson.optString("title"));
				videoData.setVideoType(videoJson.optString("video_type"));

			}
			data.setData(videoData);
		} else {

			AppUtils.handleFailure(jobj, data);
		}
		return data;
	}

	private AppData parseBoardPaperQuesResponse(String apiResponse)
			throws JSONException {
		// Parses per-slo question counts for the board paper screen. Each slo's flow is taken from
		// its "chapterDetails" entry whose chapter id matches mChapterId; only the ChapterSlosData
		// list is returned as data.
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(apiResponse);
		List<ChapterSlosData> chapterSlosData = new ArrayList<ChapterSlosData>();
		List<SloDetailsData> sloDetailsDataList = new ArrayList<SloDetailsData>();
		List<ChapterDetails> chapterDetailsList = new ArrayList<ChapterDetails>();

		ChapterSlosData chapterSlosDataObj = null;
		if (jObject.has("status")
				&& jObject.getInt("status") == 1) {
			JSONArray jArray = jObject.getJSONArray("data");

			for (int i = 0; i < jArray.length(); i++) {
				chapterSlosDataObj = new ChapterSlosData();
				JSONObject sloJson = jArray.getJSONObject(i);
				// The slo id is required text, and both question counts fall back to 0 when
				// missing or unreadable.
				chapterSlosDataObj.setSloId(sloJson.getString("id"));
				chapterSlosDataObj.setNoOfLogInQuestion(Utils.parseInt(sloJson
						.optString("noOfLogInQuestion"), 0));
				chapterSlosDataObj.setNoOfLoggedOutQuestion(Utils.parseInt(
						sloJson.optString("noOfLogedOutQuestion"), 0));
				
				SloDetailsData sloDetailsData = new SloDetailsData();
				
				sloDetailsData.setNoOfLogInQuestion(chapterSlosDataObj.getNoOfLogInQuestion());
				sloDetailsData.setNoOfLoggedOutQuestion(chapterSlosDataObj.getNoOfLoggedOutQuestion());
				
				// The class id comes from the application's current profile, so a profile must be
				// loaded before this response is parsed.
				sloDetailsData.setClassId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
				sloDetailsData.setChapterId(mChapterId);
				sloDetailsData.setSloId(Utils.parseInt(chapterSlosDataObj.getSloId(), 0));
				sloDetailsData.setName(sloJson.optString("title"));
				sloDetailsData.setHasPracticeQuestion(sloJson.optInt("hasPracticeQuestion"));
				sloDetailsData.setHasWorksheet(sloJson.optInt("hasWorksheet"));
				
				
				// Slos whose "chapterDetails" is missing or not an array get no chapter details
				// set at all, and their detail record keeps the default flow.
				if (sloJson.has("chapterDetails")
						&& sloJson.get("chapterDetails") instanceof JSONArray) {
					JSONArray chapterArray = sloJson
							.getJSONArray("chapterDetails");
					JSONObject chapterObject;
					chapterDetailsList = new ArrayList<ChapterDetails>();
					for (int j = 0; j < chapterArray.length(); j++) {
						chapterObject = chapterArray.getJSONObject(j);
						// Only the first entry whose "chapterId" equals mChapterId is taken.
						// Example: with mChapterId 42 and entries for chapters 17 and 42 with
						// flows 3 and 9, the list holds one ChapterDetails with flow 9. No match
						// leaves an empty list.
						if (chapterObject.optInt("chapterId") == mChapterId) {
							ChapterDetails chapterDetails = new ChapterDetails();
							chapterDetails.setFlow(chapterObject.getInt("flow"));
							chapterDetailsList.add(chapterDetails);
							sloDetailsData.setFlow(chapterDetails.getFlow());
							break;
						}
					}
					chapterSlosDataObj.setChapterDetails(chapterDetailsList);
				}
				chapterSlosData.add(chapterSlosDataObj);
				sloDetailsDataList.add(sloDetailsData);
			}
			appData.setData(chapterSlosData);
		} else {
			JSONObject errorObject = jObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}
	
	
	public AppData parseQuestionDetailResponse(String apiResponse) throws JSONException
	{
		// Three outcomes: a status other than 1 gives an error, from the error object or from an
		// "error" text with "Unknown Error" as default; otherwise "data" is parsed into one
		// ChapterDetailsTextbookSolution per entry; with neither, only error code 0 is set.
		AppData appData = new AppData();
		JSONObject jObject = new JSONObject(apiResponse);
		List<ChapterDetailsTextbookSolution> chapterDetailsTextbookSolution = new ArrayList<ChapterDetailsTextbookSolution>();
		ChapterDetailsTextbookSolution chapterDetailsTextbookSolutionObj = null;
		if(jObject.has("status") && jObject.getInt("status") != 1){
			
			if(jObject.has("error")){
				JSONObject errObject = jObject.getJSONObject("error");
				appData.setErrorCode(errObject.optInt("code"));
				appData.setErrorMessage(errObject.optString("message"));
			}else{
				appData.setErrorCode(0);
				appData.setErrorMessage(jObject.optString("error", "Unknown Error"));
			}
		}
		else if(jObject.has("data")){
		JSONArray jArray = jObject.getJSONArray("data");
		for(int i = 0; i<jArray.length(); i++) {
			chapterDetailsTextbookSolutionObj = parseChapterDetails(jArray.getJSONObject(i));
			chapterDetailsTextbookSolution.add(chapterDetailsTextbookSolutionObj);
		}
		appData.setData(chapterDetailsTextbookSolution);
		}
		else
		{
			appData.setErrorCode(0);
		}
		return appData;
	}

	
	
	
	
	/**
	 * Every field up to "exerciseName" is read with getString, so one missing key throws and
	 * aborts the whole response; the video fields use opt getters and default to "" or 0.
	 */
	private ChapterDetailsTextbookSolution parseChapterDetails(JSONObject userJsonObject) throws JSONException {
		ChapterDetailsTextbookSolution chapterDetailsTextbookSolution = new ChapterDetailsTextbookSolution();
		chapterDetailsTextbookSolution.setId(userJsonObject.getString("id"));
		chapterDetailsTextbookSolution.setChapterId(userJsonObject.getString("chapterId"));
		chapterDetailsTextbookSolution.setExerciseId(userJsonObject.getString("exerciseId"));
		chapterDetailsTextbookSolution.setPageNo(userJsonObject.getString("pageNo"));
		chapterDetailsTextbookSolution.setSetNo(userJsonObject.getString("setNo"));
		chapterDetailsTextbookSolution.setQuestionNo(userJsonObject.getString("questionNo"));
		chapterDetailsTextbookSolution.setFlow(userJsonObject.getString("flow"));
		chapterDetailsTextbookSolution.setTcMapId(userJsonObject.getString("tcMapId"));
		chapterDetailsTextbookSolution.setTextbookId(userJsonObject.getString("textbookId"));
		chapterDetailsTextbookSolution.setPageFlow(userJsonObject.getString("pageFlow"));
		chapterDetailsTextbookSolution.setQuestionHtml(userJsonObject.getString("questionHtml"));
		chapterDetailsTextbookSolution.setSolutionHtml(userJsonObject.getString("solutionHtml"));
		chapterDetailsTextbookSolution.setEdition(userJsonObject.getString("edition"));
		chapterDetailsTextbookSolution.setIsActive(userJsonObject.getString("isActive"));
		chapterDetailsTextbookSolution.setExerciseFlow(userJsonObject.getString("exerciseFlow"));
		chapterDetailsTextbookSolution.setExerciseFlow(userJsonObject.getString("exerciseFlow"));
		chapterDetailsTextbookSolution.setSloId(userJsonObject.getString("sloId"));
		chapterDetailsTextbookSolution.setSloMapIsActive(userJsonObject.getString("sloMapIsActive"));
		chapterDetailsTextbookSolution.setExerciseName(userJsonObject.getString("exerciseName"));

        //set video details
        chapterDetailsTextbookSolution.setVideo(userJsonObject.optString("video"));
        chapterDetailsTextbookSolution.setVideoId(userJsonObject.optString("videoId"));
        chapterDetailsTextbookSolution.setHasVideo(userJsonObject.optInt("hasVideo", 0));

        // When the solution has a video, its "[[VIDEO:id]]" placeholders are removed from the
        // HTML. Example: a videoId of "12,34" first removes "[[VIDEO:12,34]]", then the split
        // removes "[[VIDEO:12]]" and "[[VIDEO:34]]". A single id needs only the first replace.
        if (chapterDetailsTextbookSolution.getHasVideo() == 1) {
            String solutionHtml = chapterDetailsTextbookSolution.getSolutionHtml();

            //Remove Primary video from the solution HTML
            String primaryVideoId = chapterDetailsTextbookSolution.getVideoId();
            solutionHtml = solutionHtml.replace("[[VIDEO:"+primaryVideoId+"]]","");

            //Remove Secondary videos from the solution HTML
            if (primaryVideoId != null && !primaryVideoId.isEmpty()) {
                if (primaryVideoId.contains(",")) {
                    String[] videoArray = chapterDetailsTextbookSolution.getVideoId().split(",");
                    for (String videoId : videoArray) {
                        solutionHtml = solutionHtml.replace("[[VIDEO:" + videoId + "]]", "");
                    }
                }
            }

            chapterDetailsTextbookSolution.setSolutionHtml(solutionHtml);
        }

		return chapterDetailsTextbookSolution;
	}
	
	private AppData parseQuestionListResponse(String apiResponse)throws JSONException {
		// Parses the question list into brief ChapterDetailsTextbookSolution entries. A body with
		// no status and no "data" returns an empty AppData.
		AppData appData = new AppData();
		ChapterDetailsTextbookSolution chapterDetailsTextbookSolution = null;
		
		JSONObject jUserObject = new JSONObject(apiResponse);
		if(jUserObject.has("status") && jUserObject.getInt("status") != 1){
			
			// Unlike parseQuestionDetailResponse, the error object is required here: getJSONObject
			// throws when a failed response has no "error" object.
			JSONObject errObject = jUserObject.getJSONObject("error");
			appData.setErrorCode(errObject.optInt("code"));
			appData.setErrorMessage(errObject.optString("message"));
			
		}
		else if(jUserObject.has("data")){
			
			JSONArray jArray = jUserObject.getJSONArray("data");
			
			List<ChapterDetailsTextbookSolution> commentList = new ArrayList<ChapterDetailsTextbookSolution>();
			for(int i = 0; i<jArray.length();i++){
				chapterDetailsTextbookSolution = parseQuestionData(jArray.getJSONObject(i));
				commentList.add(chapterDetailsTextbookSolution);
			}
			
			appData.setData(commentList);
		}
		
			return appData;
	}
	
	
	/**
	 * "id", "exerciseId", "pageNo" and "exerciseName" are required and throw when missing, while
	 * flow, question number and the video flag are optional and default to "" or 0.
	 */
	private ChapterDetailsTextbookSolution parseQuestionData(JSONObject commentJsonObject) throws JSONException {
		ChapterDetailsTextbookSolution chapterDetailsTextbookSolution = new ChapterDetailsTextbookSolution();
		chapterDetailsTextbookSolution.setId(commentJsonObject.getString("id"));
		chapterDetailsTextbookSolution.setExerciseId(commentJsonObject.getString("exerciseId"));
		chapterDetailsTextbookSolution.setPageNo(commentJsonObject.getString("pageNo"));
		chapterDetailsTextbookSolution.setFlow(commentJsonObject.optString("flow"));
		chapterDetailsTextbookSolution.setQuestionNo(commentJsonObject.optString("questionNo"));
		chapterDetailsTextbookSolution.setExerciseName(commentJsonObject.getString("exerciseName"));
        chapterDetailsTextbookSolution.setHasVideo(commentJsonObject.optInt("hasVideo", 0));


		return chapterDetailsTextbookSolution;
	}
	
	private AppData parsePDFListResponse(String apiResponse)throws JSONException {
		// Each entry becomes an EBookData with only the keys present copied, so an empty object
		// still adds an entry with default fields.
		AppData appData = new AppData();
		JSONObject jUserObject = new JSONObject(apiResponse);
		JSONObject jObject;
		EBookData eBookData;
		if (jUserObject.has("status") && jUserObject.getInt("status") == 1) {
			JSONArray author = jUserObject.getJSONArray("data");
			List<EBookData> ebooklist = new ArrayList<EBookData>();
			for (int i = 0; i < author.length(); i++) {
				jObject = author.getJSONObject(i);
				eBookData = new EBookData();

				if (jObject.has("id")) {
					eBookData.setId(jObject.getString("id"));
				}
				if (jObject.has("title")) {
					eBookData.setTitle(jObject.getString("title"));
				}
				if (jObject.has("fileName")) {
					eBookData.setFileName(jObject.getString("fileName"));
				}
				if (jObject.has("filePath")) {
					eBookData.setFilePath(jObject.getString("filePath"));
				}
				ebooklist.add(eBookData);
			}
			appData.setData(ebooklist);
		} else {
			JSONObject errObject = jUserObject.optJSONObject("error");
			if (errObject != null) {
				appData.setErrorCode(errObject.optInt("code"));
				appData.setErrorMessage(errObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	private AppData parsePDFLatestUrlResponse(String apiResponse)throws JSONException {
		// Returns the "filePath" of the first data entry as text. An empty array sets the data to
		// null explicitly; a first entry without "filePath" leaves the data untouched.
		AppData appData = new AppData();
		JSONObject jUserObject = new JSONObject(apiResponse);
		JSONObject jObject;
		if (jUserObject.has("status") && jUserObject.getInt("status") == 1) {
			JSONArray author = jUserObject.getJSONArray("data");
			if (author.length() > 0) {
				jObject = author.getJSONObject(0);
				if (jObject.has("filePath")) {
					appData.setData(jObject.getString("filePath"));
				}
			} else {
				appData.setData(null);
			}
		} else {
			JSONObject errObject = jUserObject.optJSONObject("error");
			if (errObject != null) {
				appData.setErrorCode(errObject.optInt("code"));
				appData.setErrorMessage(errObject.optString("message"));
			} else {
				appData.setErrorMessage("Course not Found");
			}
		}
		return appData;
	}

	private AppData parseLatestVideoResponse(String resp) throws JSONException {
		// Here "data" is a single object, not an array; getJSONObject throws if the server sends
		// an array.
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			JSONObject obj = jsonObject.getJSONObject("data");
			VideoData videoDataInfo = new VideoData();
			if (obj.has("title"))
				videoDataInfo.setTitle(obj.getString("title"));
			if (obj.has("thumbnail_new"))
				videoDataInfo.setThumbnail(obj.getString("thumbnail_new"));
			if (obj.has("full_video_path")) {
				String url = obj.getString("full_video_path");
				if (!TextUtils.isEmpty(url)) {
					int len = url.length();
					// The last two characters of the path are dropped: a 20-character value keeps
					// its first 18. A one-character value makes the end index negative and
					// substring throws StringIndexOutOfBoundsException.
					videoDataInfo.setFull_video_path(url.substring(0, (len - 2)));
				} else {
					videoDataInfo.setFull_video_path(url);
				}
			}
			if (obj.has("lurl")) {
				// The license URL goes through AppUtils.parseString with "" as fallback and is
				// then trimmed by two characters in the same way as the video path.
				String lurl = AppUtils.parseString(obj.getString("lurl"), "");
				if (!TextUtils.isEmpty(lurl)) {
					int len = lurl.length();
					videoDataInfo.setLicenseAcquisitionURL(lurl.substring(0,(len - 2)));
				} else {
					videoDataInfo.setLicenseAcquisitionURL(lurl);
				}
			}
			if (obj.has("subject_name"))
				videoDataInfo.setSubject_name(obj.getString("subject_name"));
			if (obj.has("video_id"))
				videoDataInfo.setVideo_id(obj.getString("video_id"));
			if (obj.has("media_id"))
				videoDataInfo.setMediaId(obj.getString("media_id"));
			if (obj.has("slo_title"))
				videoDataInfo.setSlo_title(AppUtils.parseString(obj
						.getString("slo_title")));
			if (obj.has("video_flow"))
				videoDataInfo.setVideo_flow(AppUtils.parseInt(obj.optString("video_flow"),0));
			// A language that is present but not numeric becomes 1.
			if (obj.has("language"))
				videoDataInfo.setLanguage(AppUtils.parseInt(obj.optString("language"),1));
			appData.setData(videoDataInfo);

		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				appData.setErrorCode(errorObject.optInt("code"));
				appData.setErrorMessage(errorObject.optString("message"));

			} else {
				appData.setErrorMessage("Course not Found");
			}
		}

		return appData;
	}

	private AppData parseVideosV4ApiResponse(String resp) throws JSONException {
		// Returns the VideoData itself as the AppData, so callers read the video fields and any
		// error code and message from the same object.
		VideoData videoDataInfo = new VideoData();
		JSONObject jsonObject = new JSONObject(resp);
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			// Only title, thumbnail, full path, subject name and video id are copied, each only
			// when its key is present; "data" must be an object.
			JSONObject obj = jsonObject.getJSONObject("data");
			if (obj.has("title"))
				videoDataInfo.setTitle(obj.getString("title"));
			if (obj.has("thumbnail"))
				videoDataInfo.setThumbnail(obj.getString("thumbnail"));
			if (obj.has("full_video_path"))
				videoDataInfo.setFull_video_path(obj
						.getString("full_video_path"));
			if (obj.has("subject_name"))
				videoDataInfo.setSubject_name(obj.getString("subject_name"));
			if (obj.has("video_id"))
				videoDataInfo.setVideo_id(obj.getString("video_id"));

		} else {
			// error from the server
			JSONObject errorObject = jsonObject.optJSONObject("error");
			if (errorObject != null) {
				videoDataInfo.setErrorCode(errorObject.optInt("code"));
				videoDataInfo.setErrorMessage(errorObject.optString("message"));

			} else {
				// With no error object only this fixed message is set and the error code is left
				// unset.
				videoDataInfo.setErrorMessage("Course not Found");
			}
		}

		return videoDataInfo;
	}
	
}
