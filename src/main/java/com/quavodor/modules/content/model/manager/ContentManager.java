/*
 * Builds content API request URLs and sends them through the inherited getData and postData,
 * stores courses, subjects, textbooks, chapters and textbook-chapter mappings in ORMLite tables,
 * and reads them back with filters on #-delimited tag strings. Reads only return rows after the
 * matching persist method has filled the table; an empty table gives empty lists or null. Reading
 * supported courses also picks and saves a default selected course id in SharedPrefUtils when none
 * is saved yet. For SLOs, getSloData stores a ContentDataFetchListener in this instance and sends
 * the request through a second manager whose response listener is this instance. onAPIResponse
 * then sorts the result and passes it to that stored listener.
 */
package com.quavodor.modules.content.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.constants.ContentModuleConstants;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.data.TextbookChapterMapping;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class ContentManager extends Manager implements OnAPIResponseListener {

    /**
     * Shared between getSloData and the response callbacks; each getSloData call replaces it, so a
     * reply to an earlier request goes to the newest listener.
     */
    private ContentDataFetchListener contentDataFetchListener;

    /**
     * getSloData uses this form, passing a ContentParser and this instance as the response
     * listener.
     */
    public ContentManager(ApiParser mParser, OnAPIResponseListener mResponseListener) {
        super(mParser, mResponseListener);
    }

    public ContentManager() {
    }

    public ContentManager(Dao mListener) {
        super(mListener);
    }

    /**
     Get course id on the board and grade basis
     * @param tag
     * @param boardId
     * @param gradeId
     */
    public void getCoursesForBoardGrade(String tag, int boardId, int gradeId) {
        String mUrl = ContentModuleConstants.ApiUrlConstants.COURSE_API_V2
                + "?filters[board]=" + boardId
                + "&filters[grade]=" + gradeId;
        // Added after the board and grade filters so the query string stays one &-joined list; the
        // projection limits the returned fields to id, flow, name, displayName and course_tag.
        mUrl = mUrl + "&filters[sourceId]=2";
        mUrl = mUrl + "&projection=id,flow,name,displayName,course_tag";
        getData(mUrl, null, tag);
    }

    /**
     * A null or empty list leaves the saved courses untouched. Otherwise every row is deleted
     * first, so the table then holds only this list. A failed delete is logged and insertion still
     * runs. A row that fails to save is logged and skipped.
     */
    public void persistCourseList(List<CourseData> courseDataList) {
        if (courseDataList != null && !courseDataList.isEmpty()) {
            try {
                getHelper().getCourseDao().deleteBuilder().delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (CourseData courseData : courseDataList) {
                try {
                    getHelper().getCourseDao().createOrUpdate(courseData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The ids come from a HashSet, so their order is unspecified: ids 7 and 3 may join as "3,7" or
     * "7,3", not in courseFlow order.
     */
    public String getSupportedCourseIdsCommaSeparated() {
        return TextUtils.join(",", getSupportedCourseIds());
    }

    /**
     * Goes through getSupportedCourses, so each call also runs setDefaultCourseId as a side
     * effect.
     */
    public Set<Integer> getSupportedCourseIds() {
        List<CourseData> courseDataList = getSupportedCourses();
        Set<Integer> courseIds = new HashSet<>();
        for (CourseData courseData : courseDataList) {
            courseIds.add(courseData.getCourseId());
        }
        return courseIds;
    }

    /**
     * Keeps courses whose courseTags contain #31#, sorted by courseFlow ascending. A SQL error is
     * logged and gives an empty list. setDefaultCourseId runs on every call, on whatever list was
     * read.
     */
    public List<CourseData> getSupportedCourses() {
        List<CourseData> courseDataList = new ArrayList<CourseData>();
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            queryBuilder.where().like("courseTags", "%#31#%");
            queryBuilder.orderBy("courseFlow", true);
            courseDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setDefaultCourseId(courseDataList);
        return courseDataList;
    }

    /**
     * Same query as getSupportedCourses, but it does not call setDefaultCourseId.
     * setDefaultCourseId calls this method, and calling getSupportedCourseIds there instead would
     * loop back into setDefaultCourseId.
     */
    public Set<Integer> getSupportedCoursesIds() {
        List<CourseData> mCourseDataList = new ArrayList<CourseData>();
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            queryBuilder.where().like("courseTags", "%#31#%");
            queryBuilder.orderBy("courseFlow", true);
            mCourseDataList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Set<Integer> courseIds = new HashSet<>();
        if (mCourseDataList != null) {
            for (CourseData courseData : mCourseDataList) {
                courseIds.add(courseData.getCourseId());
            }
        }
        return courseIds;
    }

    /**
     * Looks up the application's current course id, but only among courses tagged #31#. Returns
     * the first match, or null if there is none or the query fails.
     */
    public CourseData getCurrentCourseData() {
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            queryBuilder.where().eq("courseId", QuavodorApplication.getInstance().getCourseId()).and().like("courseTags", "%#31#%");
            List<CourseData> courseDataList = queryBuilder.query();
            if (courseDataList != null && courseDataList.size() > 0) {
                return courseDataList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getCurrentCourseData for a given id: null when the course is missing, is not
     * tagged #31#, or the query fails.
     */
    public CourseData getCourseData(int courseId) {
        try {
            QueryBuilder<CourseData, Integer> queryBuilder = getHelper().getCourseDao().queryBuilder();
            queryBuilder.where().eq("courseId", courseId).and().like("courseTags", "%#31#%");
            List<CourseData> courseDataList = queryBuilder.query();
            if (courseDataList != null && courseDataList.size() > 0) {
                return courseDataList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getSubjectsAndTextbooksFromCourse(String tag, String courseId) {
        // The course id is appended to the query string as is, with no encoding.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/textbooks";
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        urlBuilder.append("?&filters[course_id]=");
        urlBuilder.append(courseId);
        urlBuilder.append("&types=number");
        url = urlBuilder.toString();
        getData(url, null, tag);
    }

    /**
     * Each list is handled on its own: a null or empty list keeps that table's current rows, and a
     * non-empty list clears the table and then inserts all items.
     */
    public void insertSubjectAndTextbookListInDB(final ArrayList<Subject> subjectList, final
    ArrayList<Textbook> textbookList) {

        if (subjectList != null && !subjectList.isEmpty()) {
            try {
                // A failed clear is only logged, so the inserts below still run on top of the old
                // rows.
                TableUtils.clearTable(getHelper().getConnectionSource(), Subject.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                final Dao subjectDao = getHelper().getSubjectDao();
                // All inserts go through callBatchTasks, so they run as one ORMLite batch. An item
                // that fails to save is logged and the loop moves on.
                subjectDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {
                        for (Subject s : subjectList) {
                            try {
                                subjectDao.create(s);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (textbookList != null && !textbookList.isEmpty()) {
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), Textbook.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                final Dao textbookDao = getHelper().getTextbookDao();
                textbookDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {
                        for (Textbook t : textbookList) {
                            try {
                                textbookDao.create(t);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both ids are wrapped in # so the LIKE pattern matches only a whole id inside the tag string.
     * For example, "#12#34#" matches course "34" through %#34#% but does not match course "3". The
     * result keeps textbooks tagged with both ids that have hasLp, hasRevisionNotes or
     * hasChapterTest set to 1, sorted by flow ascending. It is never null: empty input or a SQL
     * error gives an empty list.
     */
    public ArrayList<Textbook> getTextBooksForCourseAndSubject(String courseId, String
            subjectId) {
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(subjectId)) {
            courseId = "#" + courseId + "#";
            subjectId = "#" + subjectId + "#";
            try {
                QueryBuilder<Textbook, Long> queryBuilder = getHelper().getTextbookDao().queryBuilder();
                Where<Textbook, Long> where = queryBuilder.orderBy("flow", true).where();
                where.and(where.like("taggedCourseIds", "%" + courseId + "%").and().like("taggedSubjectIds", "%" + subjectId + "%"), where.or(where.eq("hasLp", 1), where.eq("hasRevisionNotes", 1), where.eq("hasChapterTest", 1)));

                List<Textbook> list = queryBuilder.query();
                if (list != null) {
                    return new ArrayList<>(list);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return new ArrayList<Textbook>();
        }
        return new ArrayList<Textbook>();
    }

    /**
     * courseId is only checked for being empty. The query filters on the subject tag alone
     * (%#id#%) together with hasCurr or hasTextbookSolution set to 1, sorted by flow.
     */
    public ArrayList<Textbook> getTextBooksForCourseAndSubject1(String courseId, String subjectId) {
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(subjectId)) {

            try {
                QueryBuilder<Textbook, Long> queryBuilder = getHelper().getTextbookDao().queryBuilder();
                Where<Textbook, Long> where = queryBuilder.orderBy("flow", true).where();
                where.and(where.like("taggedSubjectIds", "%#" + subjectId + "#%"), where.or(where.eq("hasCurr", 1), where.eq("hasTextbookSolution", 1)));
                List<Textbook> list = queryBuilder.query();
                if (list != null) {
                    return new ArrayList<>(list);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return new ArrayList<Textbook>();
        }
        return new ArrayList<Textbook>();
    }

    /**
     * Returns subjects whose taggedCourseIds contain #courseId#, sorted by flow. The result is
     * never null: empty input or a SQL error gives an empty list.
     */
    public ArrayList<Subject> getSubjectsForCourse(String courseId) {
        if (TextUtils.isEmpty(courseId)) {
            return new ArrayList<Subject>();
        }
        courseId = "#" + courseId + "#";
        try {
            QueryBuilder queryBuilder =
                    getHelper().getSubjectDao().queryBuilder();
            queryBuilder.where().like("taggedCourseIds", "%" + courseId + "%");
            queryBuilder.orderBy("flow", true);
            List<Subject> list = queryBuilder.query();
            if (list != null) {
                return new ArrayList<>(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Subject>();
    }

    /**
     * Both ids must be non-empty. The course must match as a #-bounded tag and subjectId must
     * match exactly, with at most one row read. Returns null when nothing matches, when an input
     * is empty, or when the query fails.
     */
    public Subject getSubjectByCourseAndSubjectId(String courseId, String subjectId) {
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(subjectId)) {
            courseId = "#" + courseId + "#";
            try {
                QueryBuilder queryBuilder =
                        getHelper().getSubjectDao().queryBuilder();
                queryBuilder.limit(1L).where().like("taggedCourseIds", "%" + courseId + "%").and().eq("subjectId", subjectId);
                queryBuilder.orderBy("flow", true);
                List<Subject> list = queryBuilder.query();
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Saves the listener first, then sends the request through a new ContentManager that reports
     * back to this instance. onAPIResponse only handles success for the tag "fetch_slos", so any
     * other tag leaves the listener without a success callback.
     */
    public void getSloData(ContentDataFetchListener contentDataFetchListener,
                           String tag, int chapterId) {
        this.contentDataFetchListener = contentDataFetchListener;
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getData(ContentModuleConstants.ApiUrlConstants.FETCH_SLOS + chapterId + "&filters[sourceId]=2&filters[isActive]=1&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet" , null,
                tag);
    }

    /**
     * String-id overload of the method above, with the same URL, listener handling and tag rule.
     */
    public void getSloData(ContentDataFetchListener contentDataFetchListener,
                           String tag, String chapterId) {
        this.contentDataFetchListener = contentDataFetchListener;
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getData(ContentModuleConstants.ApiUrlConstants.FETCH_SLOS + chapterId + "&filters[sourceId]=2&filters[isActive]=1&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet", null,
                tag);
    }

    /**
     * A null appData is ignored. A successful response with a tag other than "fetch_slos" is also
     * ignored. Any failed response goes to onHandleCommonError, whatever its tag.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "fetch_slos":
                        handleSloDataFetchApiResponse(appData);
                        break;
                }
            } else {
                if (null != contentDataFetchListener)
                    contentDataFetchListener.onHandleCommonError(appData);
            }
        }
    }

    /**
     * Passes the error to the stored listener, if one was set.
     */
    @Override
    public void onInternalServerError(String url, String tag) {
        if (null != contentDataFetchListener)
            contentDataFetchListener.onInternalServerError(url, tag);
    }

    /**
     * Assumes the parsed data is an ArrayList of SloData; any other type would fail at this cast.
     */
    private void handleSloDataFetchApiResponse(AppData appData) {
        ArrayList<SloData> mSlosDataList = (ArrayList<SloData>) appData.getData();

        if (mSlosDataList != null && !mSlosDataList.isEmpty()) {
            // Sorted before the ids are joined, so both the list and the id string follow flow
            // order.
            sortSlosAsPerFlow(mSlosDataList);
            String sloIds = "";
            // Joins the ids with commas and no trailing comma: ids 5, 9 and 2 give "5,9,2".
            for (int i = 0; i < mSlosDataList.size(); i++) {
                if (i != mSlosDataList.size() - 1) {
                    sloIds += mSlosDataList.get(i).getSloId() +
                            ",";
                } else {
                    sloIds += mSlosDataList.get(i).getSloId();
                }
            }


            // The listener gets onDataNotFound when the list is null or empty, or when the joined
            // id string is empty.
            if (!sloIds.equals("")) {
                if (null != contentDataFetchListener)
                    contentDataFetchListener.onSloDataFetch(mSlosDataList, sloIds);
            } else {
                if (null != contentDataFetchListener)
                    contentDataFetchListener.onDataNotFound();
            }
        } else {
            if (null != contentDataFetchListener)
                contentDataFetchListener.onDataNotFound();
        }

    }

    /**
     * Sorts in place by flow, ascending, comparing the values as Integers. Collections.sort is
     * stable, so SLOs with equal flow keep the order the server sent.
     */
    private void sortSlosAsPerFlow(ArrayList<SloData> mSlosDataList) {
        Collections.sort(mSlosDataList, new Comparator<SloData>() {
            @Override
            public int compare(SloData lhs, SloData rhs) {
                return Integer.valueOf(lhs.getFlow()).compareTo(Integer.valueOf
                        (rhs.getFlow()));
            }
        });
    }

    public void getChapterHotness(String tag,String chapterId){
        // chapterId is appended directly after the API constant, followed by a projection of id,
        // name and chapterHotness.
        getData(ContentModuleConstants.ApiUrlConstants.API_CHAPTER_HOTNESS+chapterId+"&projection=id,name,chapterHotness",null,tag);
    }

    public void getChapterVideosList(String tag, String chapter_id){
        getData(ContentModuleConstants.ApiUrlConstants.API_CHAPTER_VIDEOS_LIST+chapter_id+"&filters[video_type]=2",null,tag);
    }
    public void getVideoFeedback(String tag,String slo_id,int userid){
        // The SLO id goes into the path and the user id becomes a filter on its comments.
        getData(ContentModuleConstants.ApiUrlConstants.API_VIDEO_FEEDBACK+slo_id+"/comments/?filters[userId]="+userid,null,tag);
    }
    public void getNotes(String tag,int chapter_id,long text_book_id){
        // The course filter comes from the application's current course id, not from a parameter.
        getData(ContentModuleConstants.ApiUrlConstants.API_NOTES+chapter_id+"&filters[textbookId]="+text_book_id+"&filters[courseId]="+QuavodorApplication.getInstance().getCourseId()+"&projection=rn_file_text,rn_file_name,file_name,rn_text",null,tag);
    }

    /**
     * textBooks is appended to API_CHAPTERS as is, so it must already be in the form that URL
     * expects. The course filter and a long projection follow.
     */
    public void getChapters(String reqTag, String textBooks, String courseID) {
        String chapterUrl = ContentModuleConstants.ApiUrlConstants.API_CHAPTERS;
        chapterUrl = chapterUrl + textBooks;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(chapterUrl);
        urlBuilder.append("&filters[courseId]=");
        urlBuilder.append(courseID);
        urlBuilder.append("&mn=1&projection=textbookDetails,id,hasAccess,isExtra,name,textbookIds,chapterNo,hasRevisionNotes,hasLp,flow,noOfMCQTest,noOfWrittenTest" +
                ",hasCurr,hasAccess,hasPracticeQues,isActive,isExtra,noOfLessons,fullImgUrl,hasBoardPaperQuestion,hasSolvedPaperQuestion,hashtmlActivity,slo.noOfVideo,liveTestSeriesCount,samplePaperCount,chapterTestCount,revisionNotesCount,lpCount,solvedPaperVideoCount" +
                ",ncertVideoCount,lPVideoCount,hasEbook,hasBilingual");
        chapterUrl = urlBuilder.toString();
        getData(chapterUrl, null, reqTag);
    }

    /**
     * When secLevelDef is true the browser level is fixed to L3. Otherwise it is whatever
     * DRMUtils.getSecurityLevel returns. secLevelDef must not be null, because it is unboxed.
     */
    public void getLatestVideoUrl(String getStudyChapterVideoTag, String vimeoId, Boolean secLevelDef) {
        String url = "";
        if (secLevelDef.booleanValue()) {
            url = ContentModuleConstants.ApiUrlConstants.LATEST_VIDEO_API_V4 + vimeoId+ "?platform=android&browser=L3";
        } else {
            url = ContentModuleConstants.ApiUrlConstants.LATEST_VIDEO_API_V4 + vimeoId + "?platform=android&browser=" + DRMUtils.getSecurityLevel();
        }
        getData(url, null, getStudyChapterVideoTag);
    }

    /**
     * A chapter is inserted only if no row already has the same chapterId, chapterTextbookId and
     * listingTextbookId; existing rows are never updated. Every mapping is createOrUpdated. A
     * failure in the chapter batch is logged, and the mapping batch still runs.
     */
    public void persistChapterData(final List<ChapterData> chapterDataList, final List<TextbookChapterMapping> textbookChapterMappingList) {
        try {
            QuavodorApplication.getInstance().getHelper().getChapterDao().callBatchTasks(new Callable<ChapterData>() {
                public ChapterData call() throws Exception {
                    for (ChapterData chapterData : chapterDataList) {
                        //get the list and check does it exist?
                        List<ChapterData> chapterDataList = getHelper().getChapterDao().queryBuilder().where().eq("chapterId", chapterData.getChapterId()).and().eq("chapterTextbookId", chapterData.getChapterTextbookId()).and().eq("listingTextbookId", chapterData.getListingTextbookId()).query();

                        // Inside the loop, chapterDataList is the query result, which hides the
                        // method parameter of the same name.
                        if (chapterDataList != null && chapterDataList.size() == 0) {
                            // if does not exist , create it
                            QuavodorApplication.getInstance().getHelper().getChapterDao().createOrUpdate(chapterData);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            QuavodorApplication.getInstance().getHelper().getChapterTextBookMappingDao().callBatchTasks(new Callable<TextbookChapterMapping>() {
                public TextbookChapterMapping call() throws Exception {
                    for (TextbookChapterMapping textbookChapterMapping : textbookChapterMappingList) {
                        QuavodorApplication.getInstance().getHelper().getChapterTextBookMappingDao().createOrUpdate(textbookChapterMapping);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback for the SLO fetch started by getSloData. It gets either the sorted SLOs with their
     * comma-joined ids, a not-found signal, a server error, or a failed AppData.
     */
    public interface ContentDataFetchListener {

        void onSloDataFetch(List<SloData> sloDataList, String sloId);

        void onDataNotFound();

        void onInternalServerError(String url, String tag);

        void onHandleCommonError(AppData appData);
    }


    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }

    /**
     * Returns chapters stored for one textbook, grouped by chapterId so each chapter appears once,
     * sorted by flow. A SQL error gives an empty list.
     */
    public List<ChapterData> getChapters(Long id){
        List<ChapterData> chapterDataList = new ArrayList<>();
        try {

            QueryBuilder<ChapterData, Long> queryBuilder = getHelper().getChapterDao().queryBuilder();
            queryBuilder.where().eq("chapterTextbookId",id);
            queryBuilder.groupBy("chapterId");
            queryBuilder.orderBy("flow", true);
            chapterDataList = queryBuilder.query();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return chapterDataList;
    }

    /**
     * Order of fallback: the course for the profile's stream first, then the first course tagged
     * #21#, and -1 if neither is found.
     */
    private int getDefaultCourseForFreeUser(ArrayList<CourseData> mCourseDataList, NewProfileData newProfileData) {
        int defaultCourseId = -1;
        //check user enter stream-> science/commerce arts -> check if this stream course exist
        defaultCourseId = getSelectedStreamCourseId(mCourseDataList, newProfileData);

        //if nothing found then get default main course
        if (defaultCourseId == -1) {
            defaultCourseId = getMainCourseId(mCourseDataList, newProfileData);
        }

        return defaultCourseId;
    }

    /**
     * Returns the id of the first course in list order whose courseTags contain #21#, or -1.
     * newProfileData is not read here.
     */
    private int getMainCourseId(ArrayList<CourseData> mCourseDataList, NewProfileData newProfileData) {

        int mainCourseId = -1;
        if (mCourseDataList != null && !mCourseDataList.isEmpty()) {
            for (int i = 0; i < mCourseDataList.size(); i++) {
                CourseData courseData = mCourseDataList.get(i);
                if (courseData != null) {
                    String courseTags = courseData.getCourseTags();
                    if (courseTags.contains("#21#")) {
                        return courseData.getCourseId();
                    }
                }
            }
        }
        return mainCourseId;
    }

    /**
     * Stream 1 looks for course id 315 and stream 2 for 314, but only if that course is in the
     * list. Any other stream, or a null profile, gives -1.
     */
    private int getSelectedStreamCourseId(ArrayList<CourseData> mCourseDataList, NewProfileData newProfileData) {
        int courseId = -1;
        if (newProfileData != null) {
            if (newProfileData.getStream() == 1) { //Science
                for (int i = 0; i < mCourseDataList.size(); i++) {
                    CourseData courseData = mCourseDataList.get(i);
                    if (courseData != null) {
                        if (courseData.getCourseId() == 315) {
                            return courseData.getCourseId();
                        }
                    }
                }
            } else if (newProfileData.getStream() == 2) { //Commerce
                for (int i = 0; i < mCourseDataList.size(); i++) {
                    CourseData courseData = mCourseDataList.get(i);
                    if (courseData != null) {
                        if (courseData.getCourseId() == 314) {
                            return courseData.getCourseId();
                        }
                    }
                }
            }
        }
        return courseId;
    }

    /**
     * Returns the first paid course in list order, or -1 if there is none.
     */
    private int getPaidCourseId(ArrayList<CourseData> mCourseDataList) {

        int paidCourseId = -1;
        for (int i = 0; i < mCourseDataList.size(); i++) {
            CourseData courseData = mCourseDataList.get(i);
            if (courseData != null) {
                if (courseData.isPaidCourse()) {
                    paidCourseId = courseData.getCourseId();
                    return paidCourseId;
                }
            }
        }
        return paidCourseId;
    }

    /**
     * Only acts when no course id is saved yet (-1). It then tries a paid course for the profile's
     * grade among the supported ids, and falls back to the free-user default. For example, with
     * nothing saved, no profile, and a list whose only #21# course is 40, the paid lookup is
     * skipped, the stream lookup gives -1, and 40 is saved. If every step gives -1, -1 is saved
     * and the search runs again on the next call. The list must be an ArrayList, because it is
     * cast.
     */
    public void setDefaultCourseId(List<CourseData> courseDataList) {
        int anyOnePaidCourseIdOfCurrentGrade = SharedPrefUtils.getSelectedCourseId();

        if (anyOnePaidCourseIdOfCurrentGrade == -1) {
            /**
             * if selected course id is not set then look for a paid course of the profile's grade
             */
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {

                // The paid lookup is skipped when there is no profile, so the value stays -1 and
                // the free-user fallback below runs.
                anyOnePaidCourseIdOfCurrentGrade = new ProductManager().getAnyOnePaidCourseIdOfCurrentGrade(newProfileData.getGradeId(), getSupportedCoursesIds());
            }
            /**
             * check if there is no paid course then get default course for free user
             */
            if (anyOnePaidCourseIdOfCurrentGrade == -1) {
                anyOnePaidCourseIdOfCurrentGrade = getDefaultCourseForFreeUser((ArrayList<CourseData>) courseDataList, newProfileData);
            }
            SharedPrefUtils.setSelectedCourseId(anyOnePaidCourseIdOfCurrentGrade);
        }
    }

    public void getPopularVideosList(String tag, String course_id, String subject_id) {
        // The course id is appended right after the constant, then the subject filter and a
        // projection of video fields.
        String url = ContentModuleConstants.ApiUrlConstants.API_SUBJECT_POPULAR_VIDEOS_LIST + course_id + "&filters[subject_id]=" + subject_id + "&projection=title,full_video_path_new,thumbnail_new,file_name,video_path,subject_name,thumbnail_large,thumbnail_medium,thumbnail_small,subject_id,slo_id,video_id";
        getData(url, null, tag);
    }

    public void fetchStudyContentVideos(String chapterIds, String tag) {
        // chapterIds is appended to VIDEO_API_URL as is; getChapterIdsFromChapterMap produces a
        // comma-joined string in that form.
        getData(ContentModuleConstants.ApiUrlConstants.VIDEO_API_URL +  chapterIds, null, tag);
    }

    /**
     * Joins the map's values, not its keys. HashMap order is unspecified, so values 4 and 9 may
     * give "4,9" or "9,4". An empty map gives an empty string.
     */
    public String getChapterIdsFromChapterMap(HashMap<String, Integer> chapterMap) {
        Iterator it = chapterMap.values().iterator();
        String chapterIds = "";
        while (it.hasNext()) {
            chapterIds += it.next() + ",";
        }
        // drop the trailing comma, if any id was added
        if (chapterIds.length() > 0) {
            chapterIds = chapterIds.substring(0, chapterIds.length() - 1);
        }

        return chapterIds;

    }

    /**
     * Sent as a POST to the video's comments path, with isActive always "1". categoryId is left
     * out of the parameters when it is null.
     */
    public void submitFeedback(String tag, int userId, String contentId, String html, int isVote, String categoryId) {
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/fat_videos/" + contentId + "/comments";

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", String.valueOf(userId));
        paramsMap.put("videoId", contentId);
        paramsMap.put("html", html);
        paramsMap.put("isActive", "1");
        paramsMap.put("isVote", String.valueOf(isVote));
        if (categoryId != null)
            paramsMap.put("categoryId", categoryId);
        postData(url, null, paramsMap, tag);

    }

    public void getFeedbackCategories(String tag) {
        // v3
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/video_category";
        getData(url, null, tag);

    }

    /**
     * get Board Paper Questions
     */

    public void getBoardPaperQues(String tag, int selectedChapterId) {
        // Filters SLOs by chapter and active state, with the same projection that getSloData
        // requests.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/slos" + "?filters[chapterId]=" + selectedChapterId + "&filters[isActive]=1&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion,title,thumbnail,hasPracticeQuestion,hasWorksheet";
        getData(url, null, tag);
    }

    public void getNcertORTextbookChapterList(String tag, int courseId, int subjectId, String selectedTextBook) {
        // Filters chapters by course, subject and textbook, and keeps only active chapters in
        // active textbooks.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v3/chapters" + "?filters[courseId]=" + courseId + "&filters[subjectId]=" + subjectId + "&filters[textbookId]=" + selectedTextBook + "&filters[textbookIsActive]=1&filters[isActive]=1&mn=1";
        getData(url, null, tag);
    }

    public void getQuestionsListing(String tag, int chapterId, int textbookId,String paramsQueryString) {
        // paramsQueryString is appended as is after the projection, so any extra parameters must
        // start with their own &.
        String url = CommonConstants.API_QUESTION_LISTING + "filters[chapterId]=" + chapterId + "&filters[textbookId]=" + textbookId + "&projection=id,exerciseId,pageNo,setNo,questionNo,flow,exerciseName,hasVideo" + paramsQueryString;
        getData(url, null, tag);
    }

   
    public void getQuetionDetail(String tag, String currQuesId,int textbookId,String params) {
       // The question id goes into the path, and params is appended as is after the textbook
       // filter.
       String url = CommonConstants.GET_QUESTIONS_URL + currQuesId + "?entity=curr_question&filters[textbookId]=" + textbookId+params;
       getData(url, null, tag);
    }
   
    public void getPDFList(String tag, int chapterId) {
        // Lists the ebooks of one chapter.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/ebooks?filters[chapterId]="+chapterId;
        getData(url, null, tag);
    }
   
    public void getLatestPDFURL(String tag,String pdfId){
        // Fetches a single ebook by its id; the same endpoint as getPDFList, but filtered by id
        // instead of chapter.
        String url = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/ebooks?filters[id]="+pdfId;
        getData(url, null, tag);
    }

}
