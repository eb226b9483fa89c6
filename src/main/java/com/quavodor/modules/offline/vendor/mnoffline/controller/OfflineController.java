/*
 * Serves the app's offline content and tests from a local SQLite database held in the inherited
 * sqlite field, returning rows as JSONArrays of objects or as model objects built from them.
 * Catalogue lookups run from courses to subjects, textbooks, chapters, videos and tests, and
 * several of them add per-row counts from a second aggregate query whose rows are indexed by id. A
 * test attempt is a te_test_users row: startTest inserts it with status 1, saveQuestionResponse
 * and updateTestRemainingTime keep it current, and finishTest sets status 2, which parseTests
 * reads as finished. Feedback is saved both remotely and locally with an isSynced flag that
 * syncFeedbacks later retries. importTables copies every table of an external database file into
 * the main one, switching Quavodor.KEY to Quavodor.DATA_KEY while reading it.
 */
package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.offline.controller.TableImportListener;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;
import com.quavodor.modules.offline.vendor.mnoffline.model.ConfigModel;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Chapter;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Ebook;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.FeedbackCategory;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.StartTestResponse;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Test;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.TestAttempt;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.User;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineController extends BaseController {

    public OfflineController(Context context) {
        super(context);
    }

    /**
     * The flag is passed to BaseController unchanged; what it does is decided there, and this
     * class never reads it again.
     */
    public OfflineController(Context context, boolean passConnectionToBasecontroller) {
        super(context, passConnectionToBasecontroller);
    }

    // Testing SQLite
    public void testSqlite() throws SQLException, JSONException {
        // The table is dropped first so the CREATE on the next line cannot fail because
        // curriculums is already there. Each run therefore starts from an empty table.
        sqlite.drop("curriculums");
        sqlite.execute("CREATE TABLE curriculums(id integer PRIMARY KEY, name varchar(10))");

        // Json insert into the database
        JSONArray jsonArray = new JSONArray();
        JSONObject cbseCurriculum = new JSONObject();
        cbseCurriculum.put("name", "CBSE");
        jsonArray.put(cbseCurriculum);
        JSONObject icseCurriculum = new JSONObject();
        icseCurriculum.put("name", "ICSE/ISC");
        jsonArray.put(icseCurriculum);
        String json = "[{\"name\":\"Maharashtra\"},{\"name\":\"Tamil Nadu\"}]";

        // The inserted rows come from the json string literal, which gives only name. The id
        // column is left out, and an INTEGER PRIMARY KEY column in SQLite is given a rowid when no
        // value is supplied, so the fetched rows should show ids next to the two names.
        sqlite.insert("curriculums", json);
        log(sqlite.fetchObject("curriculums", new String[]{"id", "name"}).toString());
    }

    /**
     * Returns true only when at least one con_courses row has this id. An empty result and any
     * exception both give false, and the exception is only printed, so a failing database looks
     * the same as a missing course.
     */
    public boolean courseExistsInDB(int courseId) {
        try {
            String query = "SELECT * FROM `con_courses` WHERE `id` = " + courseId;
            JSONArray data = sqlite.queryObject(query);

            if (data.length() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Takes the id of the first row returned. The query has no ORDER BY, so which course counts as
     * first depends on the order SQLite happens to return. An empty table makes getJSONObject(0)
     * throw JSONException, which reaches the caller.
     */
    public int getFirstCoursesId() throws SQLException, JSONException {
        String query = "SELECT c.`id` FROM `con_courses` c";
        JSONArray data = sqlite.queryObject(query);

        return data.getJSONObject(0).getInt("id");
    }

    /**
     * Same pattern as getFirstCoursesId, applied to product: the first returned row wins, and an
     * empty table throws JSONException to the caller instead of returning a default.
     */
    public int getProductId() throws SQLException, JSONException {
        String query = "SELECT p.`id` FROM `product` p";
        JSONArray data = sqlite.queryObject(query);

        return data.getJSONObject(0).getInt("id");
    }

    /**
     * Never returns null. When no row matches, or the query throws, the caller gets a new empty
     * JSONObject, so has() checks on the result are the way to tell that the course was not found.
     */
    public JSONObject getCourse(int courseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            String query = "SELECT * FROM `con_courses` WHERE `id` = " + courseId;
            JSONArray data = sqlite.queryObject(query);

            if (data.length() > 0)
                jsonObject = data.getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Lists only courses whose isActive is '1', each row holding id and displayName, sorted by the
     * internal name column rather than by the displayName that is returned.
     */
    public JSONArray getCourses() throws SQLException, JSONException {
        String query = "SELECT c.`id`, c.`displayName` FROM `con_courses` c WHERE c.`isActive`='1' ORDER BY c.`name`";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Narrows the course list to courses mapped to this grade through an active map row with
     * curriculumId 1, and tagged with tag id 31 through con_course_tag_map. Rows are again sorted
     * by name. gradeId is placed in the SQL text as a number.
     */
    public JSONArray getCourses(int gradeId) throws SQLException, JSONException {
        String query = "SELECT c.`id`, c.`displayName` FROM `con_courses` c"
                + " JOIN `con_course_curriculum_grade_map` map ON c.`id`=map.`courseId` AND map.`gradeId`= " + gradeId + " AND map.`isActive`='1' AND map.`curriculumId`=1"
                + " JOIN `con_course_tag_map` m ON m.`courseId`=c.`id`"
                + " JOIN `con_course_tags` t ON t.id=m.`tagId`"
                + " WHERE c.`isActive`='1' AND t.`id`=31"
                + " ORDER BY c.`name`";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * GROUP BY map.subjectId keeps one row per subject even when the course maps several textbooks
     * of it. Each row is then given textbookCount and chapterCount from getTextbookChapterCount.
     * Both counts are stored as strings here, while getTextbooks stores its counts as ints.
     */
    public JSONArray getSubjects(int courseId) throws SQLException, JSONException {
        String query = "SELECT s.`id`, s.`name`  FROM `con_course_subject_textbook_map` map JOIN `subjects` s ON s.`id` = map.`subjectId` WHERE map.`courseId`=" + courseId + " AND map.`isActive`='1' GROUP BY map.`subjectId`";
        JSONArray data = sqlite.queryObject(query);

        JSONObject textbookChapterCount = getTextbookChapterCount(courseId);
        for (int i = 0; i < data.length(); i++) {
            String subjectId = data.getJSONObject(i).getString("id");
            // The lookup key is the subject id as a string, because getTextbookChapterCount keys
            // its object by getString("subjectId"). Subjects with no qualifying textbook are
            // absent from that object and get "0" for both counts, so every returned row has both
            // fields.
            if (textbookChapterCount.has(subjectId)) {
                data.getJSONObject(i).put("textbookCount", textbookChapterCount.getJSONObject(subjectId).getString("textbookCount"));
                data.getJSONObject(i).put("chapterCount", textbookChapterCount.getJSONObject(subjectId).getString("chapterCount"));
            } else {
                data.getJSONObject(i).put("textbookCount", "0");
                data.getJSONObject(i).put("chapterCount", "0");
            }
        }
        return data;
    }

    /**
     * Only active textbooks with hasLp or hasChapterTest set to '1', and their active chapters,
     * are counted. COUNT(DISTINCT t.id) counts textbooks once each, while COUNT(c.id) counts every
     * chapter mapping, so a chapter mapped into two counted textbooks adds 2 to chapterCount.
     * Subjects with none of these rows are missing from the result.
     */
    public JSONObject getTextbookChapterCount(int courseId) throws SQLException, JSONException {
        String query = "SELECT m.`subjectId`, COUNT(DISTINCT t.`id`) AS textbookCount, COUNT(c.`id`) AS chapterCount FROM `con_course_subject_textbook_map` m "
                + " JOIN `textbooks` t ON t.`id`=m.`textbookId` AND t.`isActive`='1'"
                + " JOIN `textbook_chapter_map` tcm ON tcm.`textbookId`=t.`id` AND tcm.`isActive`='1'"
                + " JOIN `chapters` c ON c.`id` = tcm.`chapterId` AND c.`isActive`='1'"
                + " WHERE m.`courseId`=" + courseId + " AND m.`isActive`='1' AND (t.`hasLp`='1' OR t.`hasChapterTest`='1') "
                + " GROUP BY m.`subjectId`";
        JSONArray data = sqlite.queryObject(query);
        JSONObject json = new JSONObject();
        // Unlike toKeyValue, this indexing keeps subjectId inside each row. For example, rows
        // {subjectId 3, textbookCount 2, chapterCount 15} and {subjectId 5, ...} give an object
        // with keys "3" and "5", each holding its whole row.
        for (int i = 0; i < data.length(); i++) {
            json.put(data.getJSONObject(i).getString("subjectId"), data.getJSONObject(i));
        }
        return json;
    }

    /**
     * Same filters as the per-course overload, but for one subject, with no GROUP BY. An aggregate
     * query without GROUP BY always yields exactly one row in SQLite, so the array holds one row,
     * with 0 counts when nothing matches.
     */
    public JSONArray getTextbookChapterCount(int courseId, int subjectId) throws SQLException, JSONException {
        String query = "SELECT COUNT(DISTINCT t.`id`) textbookCount, COUNT(c.`id`) chapterCount FROM `con_course_subject_textbook_map` m "
                + " JOIN `textbooks` t ON t.id=m.`textbookId` AND t.`isActive`='1'"
                + " JOIN `textbook_chapter_map` tcm ON tcm.`textbookId`=t.`id` AND tcm.`isActive`='1'"
                + " JOIN `chapters` c ON c.`id` = tcm.`chapterId` AND c.`isActive`='1'"
                + " WHERE m.`courseId`=" + courseId + " AND m.`subjectId`=" + subjectId + " AND m.`isActive`='1'"
                + " AND (t.`hasLp`='1' OR t.`hasChapterTest`='1')";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * textbookIds must not be empty. The loop builds "4,9," for {4, 9}, and the substring drops
     * the trailing comma to give "4,9". For an empty array the string is "", and substring(0, -1)
     * throws StringIndexOutOfBoundsException. getTextbooks calls this only after finding rows.
     */
    public JSONObject getTextbookSummaryCounts(int[] textbookIds) throws SQLException, JSONException {
        String strIds = "";
        for (int i = 0; i < textbookIds.length; i++)
            strIds += textbookIds[i] + ",";

        // SUM(1) adds 1 per content_chapter_summaries row, so topicCount is the number of summary
        // rows of the textbook. videoCount here sums lpVideo only, while the single-textbook
        // overload also adds ncertVideo.
        String query = "SELECT ccs.`textbookId`, SUM(ccs.`lpVideo`) videoCount, SUM(ccs.`revisionNotes`) rnCount,"
                + " SUM(ccs.`chapterTest`) ctCount, SUM(1) topicCount FROM `content_chapter_summaries` ccs "
                + " WHERE ccs.`textbookId` IN (" + strIds.substring(0, strIds.length() - 1) + ") GROUP BY ccs.`textbookId`";
        JSONArray data = sqlite.queryObject(query);

        return toKeyValue("textbookId", data);
    }

    /**
     * Indexes rows by the string value of key and then removes key from each row. The same
     * JSONObject instances are put into the result, so the removal also changes the objects inside
     * jArray. With duplicate key values the later row replaces the earlier one. For example,
     * [{textbookId 4, videoCount 3}] becomes {"4": {videoCount 3}}.
     */
    public JSONObject toKeyValue(String key, JSONArray jArray) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < jArray.length(); i++) {
            json.put(jArray.getJSONObject(i).getString(key), jArray.getJSONObject(i));
            jArray.getJSONObject(i).remove(key);
        }
        return json;
    }

    /**
     * Without GROUP BY, SQLite returns one row even when the textbook has no summary rows. In that
     * case every SUM in it, topicCount included, is NULL rather than 0.
     */
    public JSONArray getTextbookSummaryCounts(int textbookId) throws SQLException, JSONException {
        String query = "SELECT SUM(ccs.`lpVideo` + ccs.`ncertVideo`) videoCount,SUM(ccs.`revisionNotes`) rnCount,"
                + " SUM(ccs.`chapterTest`) ctCount, SUM(1) topicCount FROM `content_chapter_summaries` ccs "
                + " WHERE ccs.`textbookId`=" + textbookId;
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Gives per-chapter sums for one textbook, keyed by chapterId as a string and with chapterId
     * removed from each value by toKeyValue. getChapters reads this object by chapter id.
     */
    public JSONObject getTextbookChaptersSummaryCounts(int textbookId) throws SQLException, JSONException {
        String query = "SELECT ccs.`chapterId`, SUM(ccs.`lpVideo`) videoCount,SUM(ccs.`revisionNotes`) rnCount,"
                + " SUM(ccs.`chapterTest`) ctCount FROM `content_chapter_summaries` ccs "
                + " WHERE ccs.`textbookId`=" + textbookId + " GROUP BY ccs.`chapterId`";
        JSONArray data = sqlite.queryObject(query);

        return toKeyValue("chapterId", data);
    }

    /**
     * Fetches the active textbooks of one course and subject, then adds content counts with a
     * single batched query instead of one query per textbook.
     */
    public JSONArray getTextbooks(int courseId, int subjectId) throws SQLException, JSONException {
        String query = "SELECT t.`id`, t.`name`, t.`hasLp`, t.`hasChapterTest`, t.`hasCurr`, t.`fileName`,"
                + " s.`id` subjectId FROM `con_course_subject_textbook_map` map"
                + " JOIN `subjects` s ON s.`id` = map.`subjectId`"
                + " JOIN `textbooks` t ON map.`textbookId` = t.`id` AND t.`isActive`='1'"
                + " WHERE map.`courseId`=" + courseId + " AND map.`isActive`='1' AND map.`subjectId`=" + subjectId;
        JSONArray data = sqlite.queryObject(query);

        // The counts query is skipped when there are no textbooks. This keeps
        // getTextbookSummaryCounts from receiving an empty array, which it cannot handle.
        if (data.length() > 0) {
            int[] textbookIds = new int[data.length()];
            for (int i = 0; i < data.length(); i++)
                textbookIds[i] = data.getJSONObject(i).getInt("id");

            JSONObject counts = getTextbookSummaryCounts(textbookIds);
            for (int i = 0; i < data.length(); i++) {
                JSONObject textbook = data.getJSONObject(i);

                // The key is rebuilt as a string because toKeyValue keys by
                // getString("textbookId"). A textbook with no summary rows is absent from counts
                // and gets 0 for all four fields, so every returned row carries videoCount,
                // rnCount, ctCount and topicCount as ints.
                String id = String.valueOf(textbook.getInt("id"));
                if (counts.has(id)) {
                    textbook.put("videoCount", counts.getJSONObject(id).getInt("videoCount"));
                    textbook.put("rnCount", counts.getJSONObject(id).getInt("rnCount"));
                    textbook.put("ctCount", counts.getJSONObject(id).getInt("ctCount"));
                    textbook.put("topicCount", counts.getJSONObject(id).getInt("topicCount"));
                } else {
                    textbook.put("videoCount", 0);
                    textbook.put("rnCount", 0);
                    textbook.put("ctCount", 0);
                    textbook.put("topicCount", 0);
                }

            }
        }
        return data;
    }

    /**
     * The join on sdcards for the chapter queries. Only databases above version 1 have that
     * table; older ones get no join.
     */
    private String sdcardsJoin() {
        // The join text refers to the aliases cstm and tcm, so it only fits queries that define
        // both, as getChapters, getChapterDetail and getChaptersDetail do. It reads the version
        // from a fresh ConfigModel on each call, separately from the callers' own version check.
        return new ConfigModel(context).getDBVersion() > 1
                ? " LEFT JOIN `sdcards` sdcards ON sdcards.`textbookId` = cstm.`textbookId` AND sdcards.`chapterId` = tcm.`chapterId` AND sdcards.`courseId` = cstm.`courseId`"
                : "";
    }

    /**
     * Lists active chapters of one textbook, with their course, access id, sdcard numbers and
     * content counts.
     */
    public JSONArray getChapters(int textbookId, int courseId) throws SQLException, JSONException {
        String query = "SELECT ";
        // This version check has to agree with sdcardsJoin. The sdcards.sdCard column can be
        // selected only when that join is added, and both come from getDBVersion() > 1, each read
        // through its own ConfigModel.
        if (new ConfigModel(context).getDBVersion() > 1) {
            query += " c.`id`, c.`name`, c.`imgUrl`, tcm.`textbookId`, cstm.`sdCard`, cstm.`courseId`,"
                    + " course.`name` courseName, access.`id` accessId, c.`hasEbook`, cstm.`subjectId`"
                    + ",sdcards.`sdCard` sdCardNo ";
        } else {
            query += " c.`id`, c.`name`, c.`imgUrl`, tcm.`textbookId`, cstm.`sdCard`, cstm.`courseId`,"
                    + " course.`name` courseName, access.`id` accessId, c.`hasEbook`, cstm.`subjectId`";
        }
        // The SELECT uses access while the join declares the alias Access. SQLite matches
        // identifiers without regard to case, so both refer to the same table. With the LEFT JOIN,
        // a chapter whose course and subject have no access row still appears, with a null
        // accessId.
        query += " FROM `chapters` c"
                + " JOIN `textbook_chapter_map` tcm ON c.`id`=tcm.`chapterId` AND tcm.`isActive`='1'"
                + " JOIN `con_course_subject_textbook_map` cstm ON cstm.`textbookId`=tcm.`textbookId`"
                + " JOIN `con_courses` course ON course.`id` = cstm.`courseId`"
                + " LEFT JOIN `access` Access ON Access.`courseId` = cstm.`courseId` AND Access.`subjectId` = cstm.`subjectId`"
                + sdcardsJoin()
                + " WHERE c.`isActive`='1' AND tcm.`textbookId`=" + textbookId;

        // A courseId of 0 or less adds no course filter, so the chapters of the textbook are
        // listed under any course that maps it.
        if (courseId > 0)
            query += " AND cstm.`courseId`=" + courseId;

        // GROUP BY c.id folds the duplicate rows made by several course maps, access rows or
        // sdcards rows into one row per chapter. The other selected columns are bare columns, so
        // SQLite takes their values from an arbitrary row of the group.
        query += " GROUP BY c.`id`";
        JSONArray data = sqlite.queryObject(query);
        // Counts come from a second query on content_chapter_summaries, keyed by chapter id.
        // Chapters missing there get 0 for videoCount, rnCount and ctCount, so every row has all
        // three as ints.
        JSONObject chaptersSummaryCounts = getTextbookChaptersSummaryCounts(textbookId);

        for (int i = 0; i < data.length(); i++) {
            JSONObject chapter = data.getJSONObject(i);
            String id = String.valueOf(chapter.getInt("id"));

            if (chaptersSummaryCounts.has(id)) {
                chapter.put("videoCount", chaptersSummaryCounts.getJSONObject(id).getInt("videoCount"));
                chapter.put("rnCount", chaptersSummaryCounts.getJSONObject(id).getInt("rnCount"));
                chapter.put("ctCount", chaptersSummaryCounts.getJSONObject(id).getInt("ctCount"));
            } else {
                chapter.put("videoCount", 0);
                chapter.put("rnCount", 0);
                chapter.put("ctCount", 0);
            }
        }
        return data;
    }

    /**
     * Returns a Chapter on which no setter has been called when no row matches or when any step
     * throws. If the chapter is mapped into several textbooks or courses, only the first returned
     * row is used.
     */
    public Chapter getChapterDetail(int chapterId) {
        Chapter chapterObject = new Chapter();
        String query = "SELECT ";
        if (new ConfigModel(context).getDBVersion() > 1) {
            query += "c.`id`, c.`name`, c.`imgUrl`, cstm.`subjectId`, tcm.`textbookId`, cstm.`sdCard`, cstm.`courseId`, course.`name` courseName"
                    + ",sdcards.`sdCard` sdCardNo ";
        } else {
            query += "c.`id`, c.`name`, c.`imgUrl`, cstm.`subjectId`, tcm.`textbookId`, cstm.`sdCard`, cstm.`courseId`, course.`name` courseName";
        }
        query += " FROM `chapters` c"
                + " JOIN `textbook_chapter_map` tcm ON c.`id`=tcm.`chapterId` AND tcm.`isActive`='1'"
                + " JOIN `con_course_subject_textbook_map` cstm ON cstm.`textbookId`=tcm.`textbookId`"
                + " JOIN `con_courses` course ON course.`id` = cstm.`courseId`"
                + sdcardsJoin()
                + " WHERE c.`isActive`='1' AND c.`id`=" + chapterId;
        try {
            JSONArray data = sqlite.queryObject(query);
            if (data.length() > 0) {
                JSONObject chapter = data.getJSONObject(0);

                // Keeps only the last path segment of imgUrl: "img/ch/12.png" gives "12.png", and
                // "img/ch/" gives "ch", because split drops trailing empty strings. A value made
                // only of slashes splits into an empty array, which the length check guards, and
                // imageUrl then stays "".
                String imageUrl = "";
                String[] urls = chapter.getString("imgUrl").split("/");
                if (urls.length > 0)
                    imageUrl = urls[urls.length - 1];

                // The sdcards table's number takes priority. It is used when the sdCardNo column
                // exists, which happens only on databases above version 1, and reads as non-zero.
                // Otherwise cstm.sdCard is used. Both reads use optInt with a default of 0, so a
                // missing value gives 0 instead of an exception.
                int sdcardNo = 0;
                if (chapter.has("sdCardNo"))
                    sdcardNo = chapter.optInt("sdCardNo", 0);
                if (sdcardNo == 0)
                    sdcardNo = chapter.optInt("sdCard", 0);

                chapterObject.setId(chapter.getInt("id"));
                chapterObject.setName(chapter.getString("name"));
                chapterObject.setImage(imageUrl);
                chapterObject.setSubjectId(chapter.getInt("subjectId"));
                chapterObject.setTextbookId(chapter.getInt("textbookId"));
                chapterObject.setSdcardNo(sdcardNo);
                chapterObject.setCourseId(chapter.getInt("courseId"));
                chapterObject.setCourseName(chapter.getString("courseName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterObject;
    }

    /**
     * Builds a Chapter per returned row, using the same field rules as getChapterDetail. There is
     * no GROUP BY, so a chapter mapped under several courses produces one Chapter per mapping. Any
     * exception stops the loop and returns the Chapters built so far.
     */
    public List<Chapter> getChaptersDetail(int[] chaptersId) {
        List<Chapter> chapters = new ArrayList<>();
        String strChapters = "";
        for (int ids : chaptersId)
            strChapters += ids + ",";

        // Unlike getTextbookSummaryCounts, the trim is guarded, so an empty array leaves
        // strChapters empty and the query gets IN () instead of throwing. For {7, 8} the list is
        // "7,8".
        strChapters = strChapters.length() > 0 ? strChapters.substring(0, strChapters.length() - 1) : strChapters;
        String query = "SELECT ";
        if (new ConfigModel(context).getDBVersion() > 1) {
            // subjectId here comes from tcm, while getChapterDetail reads it from cstm, so the two
            // methods can read the subject from different tables.
            query += " c.`id`, c.`name`, c.`imgUrl`, tcm.`subjectId`, tcm.`textbookId`, cstm.`sdCard`,"
                    + " cstm.`courseId`, course.`name` courseName"
                    + ",sdcards.`sdCard` sdCardNo ";
        } else {
            query += " c.`id`, c.`name`, c.`imgUrl`, tcm.`subjectId`, tcm.`textbookId`, cstm.`sdCard`,"
                    + " cstm.`courseId`, course.`name` courseName";
        }
        query += " FROM `chapters` c"
                + " JOIN `textbook_chapter_map` tcm ON c.`id`=tcm.`chapterId` AND tcm.`isActive`='1'"
                + " JOIN `con_course_subject_textbook_map` cstm ON cstm.`textbookId`=tcm.`textbookId`"
                + " JOIN `con_courses` course ON course.`id` = cstm.`courseId`"
                + sdcardsJoin()
                + " WHERE c.`isActive`='1' AND c.`id` IN (" + strChapters + ")";
        try {
            JSONArray data = sqlite.queryObject(query);
            for (int i = 0; i < data.length(); i++) {
                JSONObject chapter = data.getJSONObject(i);
                String imageUrl = "";
                String[] urls = chapter.getString("imgUrl").split("/");
                if (urls.length > 0)
                    imageUrl = urls[urls.length - 1];

                int sdcardNo = 0;
                if (chapter.has("sdCardNo"))
                    sdcardNo = chapter.optInt("sdCardNo", 0);
                if (sdcardNo == 0)
                    sdcardNo = chapter.optInt("sdCard", 0);

                Chapter chapterObject = new Chapter();
                chapterObject.setId(chapter.getInt("id"));
                chapterObject.setName(chapter.getString("name"));
                chapterObject.setImage(imageUrl);
                chapterObject.setSubjectId(chapter.getInt("subjectId"));
                chapterObject.setTextbookId(chapter.getInt("textbookId"));
                chapterObject.setSdcardNo(sdcardNo);
                chapterObject.setCourseId(chapter.getInt("courseId"));
                chapterObject.setCourseName(chapter.getString("courseName"));
                chapters.add(chapterObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapters;
    }

    public void getSlos(int chapterId) throws SQLException, JSONException {
        String query = "SELECT s.`id`, fl.`title`, csm.`flow` FROM `slos` s"
                + " JOIN `chapter_slo_map` csm ON csm.`sloId`=s.`id`"
                + " JOIN `fat_lessons` fl ON fl.`sloId`=s.`id`"
                + " WHERE csm.`chapterId`=" + chapterId + " ORDER BY csm.`flow`";
        sqlite.queryObject(query);
    }

    /**
     * Returns content videos of types 1 and 2 linked to the chapter's active SLOs. Only active
     * videos with videoType '2' are included, in the order given by the chapter's SLO flow.
     */
    public JSONArray getChapterVideos(int chapterId) throws SQLException, JSONException {
        String query = "SELECT fv.`id`, fv.`videoId`, fv.`title` videoTitle, fv.`fileName`, fv.`thumbnail`, fv.`width`,"
                + " fv.`height`, cv.`questionNo`, cv.`pageNo`, cv.`sloId`, cv.`type`, csm.`title` csmTitle, csm.`flow`"
                + " FROM `fat_videos` fv"
                + " JOIN `content_videos` cv ON cv.`videoId`=fv.`videoId`"
                + " JOIN `chapter_slo_map` csm ON csm.`sloId`=cv.`sloId` AND csm.`isActive`='1'"
                + " WHERE csm.`chapterId`=" + chapterId
                + " AND fv.`isActive`='1' AND fv.`videoType`='2' AND cv.`type` in (1,2) ORDER BY csm.`flow`";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Matches fv.videoId, not the row id fv.id, so the argument must be the video id used by
     * content_videos and fat_video_slo_map.
     */
    public JSONArray getVideo(int videoId) throws SQLException, JSONException {
        String query = "SELECT fv.`id`, fv.`videoId`, fv.`title` videoTitle, fv.`fileName`, fv.`thumbnail`, fv.`width`,"
                + " fv.`height` FROM `fat_videos` fv WHERE fv.`videoId`=" + videoId;
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Reaches videos through fat_video_slo_map rather than content_videos. The constant 1 as type
     * gives these rows the same type field as content video rows, and the rows are ordered by the
     * map's own flow instead of the SLO flow.
     */
    public JSONArray getFatVideos(int chapterId) throws SQLException, JSONException {
        String query = "SELECT fv.`id`, fv.`videoId`, fv.`title` videoTitle, fv.`fileName`, fv.`thumbnail`,"
                + " fv.`width`, fv.`height`, 1 as type, csm.`title` csmTitle, csm.`flow` "
                + " FROM `fat_videos` fv"
                + " JOIN `fat_video_slo_map` fvsm ON fvsm.`videoId`=fv.`videoId`"
                + " JOIN `chapter_slo_map` csm ON csm.`sloId`=fvsm.`sloId` AND csm.`isActive`='1'"
                + " WHERE csm.`chapterId`=" + chapterId + " AND fv.`isActive`='1' AND fv.`videoType`='2'"
                + " ORDER BY fvsm.`flow`";
        return sqlite.queryObject(query);
    }

    /**
     * Same as getChapterVideos but limited to content type 2.
     */
    public JSONArray getNcertVideos(int chapterId) throws SQLException, JSONException {
        String query = "SELECT fv.`id`, fv.`videoId`, fv.`title` videoTitle, fv.`fileName`, fv.`thumbnail`, fv.`width`,"
                + " fv.`height`, cv.`questionNo`, cv.`pageNo`, cv.`sloId`, cv.`type`, csm.`title` csmTitle, csm.`flow` "
                + " FROM `fat_videos` fv"
                + " JOIN `content_videos` cv ON cv.`videoId`=fv.`videoId`"
                + " JOIN `chapter_slo_map` csm ON csm.`sloId`=cv.`sloId` AND csm.`isActive`='1'"
                + " WHERE csm.`chapterId`=" + chapterId + " AND fv.`isActive`='1' AND cv.`type`='2'"
                + " AND fv.`videoType`='2'ORDER BY csm.`flow`";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Limited to content type 3. Unlike the other video queries it has no ORDER BY, so rows come
     * back in whatever order SQLite returns them.
     */
    public JSONArray getSolvedPaperVideos(int chapterId) throws SQLException, JSONException {
        String query = "SELECT fv.`id`, fv.`videoId`, fv.`title` videoTitle, fv.`fileName`, fv.`thumbnail`, fv.`width`,"
                + " fv.`height`, cv.`questionNo`, cv.`pageNo`, cv.`sloId`, cv.`type`, csm.`title` csmTitle, csm.`flow` "
                + " FROM `fat_videos` fv"
                + " JOIN `content_videos` cv ON cv.`videoId`=fv.`videoId`"
                + " JOIN `chapter_slo_map` csm ON csm.`sloId`=cv.`sloId` AND csm.`isActive`='1'"
                + " WHERE csm.`chapterId`=" + chapterId + " AND fv.`isActive`='1' AND cv.`type`='3' AND fv.`videoType`='2'";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Chapter tests are the active map rows with feature 1. The LEFT JOIN on te_test_users gives
     * one row per attempt, so a test tried three times comes back as three rows, which parseTests
     * folds into one Test. A test never tried has one row with a null testUserId.
     */
    public ArrayList<Test> getChapterTests(int chapterId) throws SQLException, JSONException {
        String query = "SELECT tests.`id`, tests.`name`, tsm.`displayName`, tests.`duration`, tests.`noOfQuestions`, tests.`type`, tests.`flow`, tsm.`flow`,"
                + " tests.`marks`, tests.`instructions`, tests.`negativeMarking`, tsm.`id` tsmId, tu.`id` testUserId, tu.`status`, tu.`attempt`,"
                + " tu.`created` testGivenOn, tsm.`feature`, tsm.`curriculumId`, tsm.`gradeId`, tsm.`subjectId`, tsm.`textbookId`,"
                + " tsm.`chapterId`, tsm.`sloId`, tsm.`courseId`, tsm.`classId` "
                + " FROM `te_tests` AS tests"
                + " INNER JOIN `te_test_stc_map` tsm  ON tests.`id` = tsm.`testId`"
                + " LEFT JOIN `te_test_users` tu ON tsm.`id` = tu.`testStcMapId`"
                + " WHERE tsm.`chapterId`=" + chapterId + " AND tsm.`isActive`='1' AND tsm.`feature`=1";

        JSONArray jsonArrTests = sqlite.queryObject(query);

        return parseTests(jsonArrTests);
    }

    /**
     * Sample papers are feature 5 at course and subject level: textbookId and chapterId are 0, and
     * custom, assigned and grouped tests are left out. The placement columns are not selected, so
     * parseTests leaves those ids at 0.
     */
    public ArrayList<Test> getSamplePaperTests(int courseId, int subjectId) throws SQLException,
            JSONException {
        String query = "SELECT tests.`id`, tests.`name`, tsm.`displayName`, tests.`duration`, tests.`noOfQuestions`, tests.`type`, tests.`flow`, tsm.`flow`,"
                + " tests.`marks`, tests.`instructions`, tests.`negativeMarking`, tsm.`id` tsmId, tu.`id` testUserId, tu.`status`, tu.`attempt`,"
                + " tu.`created` testGivenOn, tsm.`feature`"
                + " FROM `te_tests` AS tests"
                + " INNER JOIN `te_test_stc_map` tsm  ON tests.`id` = tsm.`testId`"
                + " LEFT JOIN `te_test_users` tu ON tsm.`id` = tu.`testStcMapId`"
                + " WHERE tsm.`courseId`=" + courseId
                + " AND tsm.`subjectId`=" + subjectId + " AND tsm.`feature`=5 AND tsm.`isActive`='1'"
                + " AND tests.`isActive`='1' AND tsm.`textbookId`=0 AND tsm.`chapterId`=0"
                + " AND tests.`isCustom`=0 AND tsm.`isAssigned`='0' AND tests.`testGroupId`=0";

        JSONArray jsonArrTests = sqlite.queryObject(query);

        return parseTests(jsonArrTests);
    }

    /**
     * Takes feature 1 and 5 tests of the whole course, where chapterId and testGroupId are NULL or
     * 0. The ORDER BY does not reach the caller, because parseTests returns its tests in HashMap
     * iteration order.
     */
    public ArrayList<Test> getGradeSampleTests(int courseId) throws SQLException, JSONException {
        String query = "SELECT tests.id, tests.`name`, tests.`duration`, tests.`noOfQuestions`, tests.`type`, tests.`flow`,"
                + " tests.`marks`, tests.`instructions`, tests.`negativeMarking`, tsm.`displayName`, tsm.`flow`,"
                + " tsm.id `tsmId`, tsm.`feature`,tu.`id` testUserId, tu.`status`, tu.`attempt`, tu.`created` testGivenOn "
                + " FROM `te_tests` AS tests"
                + " INNER JOIN `te_test_stc_map` tsm  ON tests.`id` = tsm.`testId`"
                + " LEFT JOIN `te_test_users` tu ON tsm.`id` = tu.`testStcMapId`"
                + " WHERE tsm.`courseId` = " + courseId + " AND tsm.`feature` IN (1,5)"
                + " AND tests.`isActive` = '1' AND tsm.`isActive` = '1' AND `isCustom` = 0"
                + " AND (tsm.`chapterId` IS NULL OR tsm.`chapterId` = 0) AND (tests.`testGroupId` IS NULL"
                + " OR tests.`testGroupId` = 0) AND tests.`isCustom` = 0 "
                + " ORDER BY tests.`type`, tsm.`flow`, tests.`id` DESC";

        log(query);

        JSONArray jsonArrTests = sqlite.queryObject(query);
        return parseTests(jsonArrTests);
    }

    /**
     * Previous-year tests are feature 3 for the course, with no chapter or group filter. As with
     * getGradeSampleTests, the order of the result comes from parseTests, not from this ORDER BY.
     */
    public ArrayList<Test> getCoursePreviousYearTests(int courseId) throws SQLException, JSONException {
        String query = "SELECT tests.`id`, tests.`name`, tests.`duration`, tests.`noOfQuestions`, tests.`type`, tests.`flow`,"
                + " tests.`marks`, tests.`instructions`, tests.`negativeMarking`,tsm.`displayName`, tsm.`flow`,"
                + " tsm.`id` tsmId, tsm.`feature`, tu.`id` testUserId, tu.`status`, tu.`attempt`,"
                + " tu.`created` testGivenOn  FROM `te_tests` AS tests"
                + " INNER JOIN `te_test_stc_map` tsm  ON tests.`id` = tsm.`testId`"
                + " LEFT JOIN `te_test_users` tu ON tsm.`id` = tu.`testStcMapId`"
                + " WHERE tsm.`courseId` = " + courseId + " AND tsm.`feature` = 3"
                + " AND tests.`isActive` = '1' AND tsm.`isActive` = '1'"
                + " AND `isCustom` = 0 AND tests.`isCustom` = 0"
                + " ORDER BY tests.`type`,tsm.`flow`,tests.`id` DESC;";

        log(query);

        JSONArray jsonArrTests = sqlite.queryObject(query);
        return parseTests(jsonArrTests);
    }

    /**
     * Folds rows that repeat a test once per attempt into one Test per id. The first row of an id
     * creates the Test, and later rows with an attempt add to its lists. Status 2 marks an attempt
     * finished and status 1 sets isResume. The list follows HashMap iteration order.
     */
    private ArrayList<Test> parseTests(JSONArray rs) throws JSONException {
        ArrayList<Test> tests = new ArrayList<>();
        HashMap<Integer, Test> testMap = new HashMap<>();
        for (int i = 0; i < rs.length(); i++) {
            JSONObject jsonObject = rs.getJSONObject(i);
            TestAttempt attempt = null;
            // An attempt exists only when the joined te_test_users row is there, that is, when
            // testUserId reads as greater than 0. A test with no attempts gets empty attempt
            // lists.
            if (jsonObject.optInt("testUserId", 0) > 0) {
                attempt = new TestAttempt();
                attempt.setId(jsonObject.getInt("testUserId"));
                attempt.setTestUserId(jsonObject.getInt("testUserId"));
                attempt.setAttempt(jsonObject.getInt("attempt"));
                attempt.setFinished(jsonObject.getInt("status") == 2);
                attempt.setDate(jsonObject.getString("testGivenOn"));
            }

            // For rows after the first of a test, attemptCount is overwritten with each row's
            // attempt value, so it ends with the value of the last row read, not the largest. For
            // example, rows (tu 40, attempt 1, status 2) and (tu 41, attempt 2, status 1) leave
            // attemptCount 2, attemptCountFinished 1 and isResume true.
            if (testMap.containsKey(jsonObject.getInt("id")) && attempt != null) {
                Test existingTest = testMap.get(jsonObject.getInt("id"));
                existingTest.getTestAttempts().add(attempt);
                if (jsonObject.optInt("status", 0) == 1)
                    existingTest.setIsResume(true);

                existingTest.setAttemptCount(jsonObject.getInt("attempt"));
                if (jsonObject.getInt("status") == 2) {
                    existingTest.getTestAttemptsFinished().add(attempt);
                    existingTest.setAttemptCountFinished(existingTest.getAttemptCountFinished()+1);
                }
                attempt.setStatus(jsonObject.optInt("status", 0));
            } else {
                Test test = new Test();
                // All fields are copied in one try. The placement ids from curriculumId to
                // classId, which the sample-paper and previous-year queries do not select, default
                // to 0. Any other missing column stops the copy at that field. The partly filled
                // Test is still put in the map below.
                try {
                    test.setId(jsonObject.getInt("id"));
                    test.setName(jsonObject.getString("displayName"));
                    test.setDuration(jsonObject.getInt("duration"));
                    test.setType(jsonObject.getInt("type"));
                    test.setMarks(jsonObject.getInt("marks"));
                    test.setInstructions(jsonObject.getString("instructions"));
                    test.setTestStcMapId(jsonObject.getInt("tsmId"));
                    // timeLeft starts as the full duration in seconds, for example 45 minutes
                    // gives 2700.
                    test.setTimeLeft(jsonObject.getInt("duration") * 60);
                    test.setAttemptCount(jsonObject.optInt("attempt"));
                    test.setFeature(jsonObject.getInt("feature"));
                    test.setCurriculumId(jsonObject.optInt("curriculumId"));
                    test.setGradeId(jsonObject.optInt("gradeId"));
                    test.setSubjectId(jsonObject.optInt("subjectId"));
                    test.setTextbookId(jsonObject.optInt("textbookId"));
                    test.setChapterId(jsonObject.optInt("chapterId"));
                    test.setSloId(jsonObject.optInt("sloId"));
                    test.setCourseId(jsonObject.optInt("courseId"));
                    test.setClassId(jsonObject.optInt("classId"));

                    test.setNoOfQuestions(jsonObject.getInt("noOfQuestions"));
                    test.setNegativeMarking(jsonObject.getInt("negativeMarking")==1);

                    // The attempt column holds a number or is null for a test never tried. An
                    // empty string or the text "null" falls back to "1", so a fresh test has
                    // testmaxAttempts "1".
                    String maxAttempts = jsonObject.optString("attempt");
                    if (TextUtils.isEmpty(maxAttempts) || maxAttempts.equalsIgnoreCase("null")) maxAttempts = "1";
                    test.setTestmaxAttempts(maxAttempts);

                    if (attempt != null) {
                        attempt.setStatus(jsonObject.optInt("status", 0));
                        test.getTestAttempts().add(attempt);
                        if (jsonObject.getInt("status") == 2) {
                            test.getTestAttemptsFinished().add(attempt);
                            test.setAttemptCountFinished(test.getAttemptCountFinished()+1);
                        }
                    }
                    if (jsonObject.optInt("status", 0) == 1) {
                        test.setIsResume(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                testMap.put(test.getId(), test);
            }
        }
        for (Map.Entry<Integer, Test> entry : testMap.entrySet()) {
            // Newest attempt first, as callers take index 0 as the latest.
            Collections.sort(entry.getValue().getTestAttempts(), (a, b) -> b.getTestUserId() - a.getTestUserId());
            // The finished list is sorted by the same rule, so both lists start with the highest
            // testUserId.
            Collections.sort(entry.getValue().getTestAttemptsFinished(), (a, b) -> b.getTestUserId() - a.getTestUserId());
            tests.add(entry.getValue());
        }
        return tests;
    }

    /**
     * Returns the raw rows for feature 2 tests at course and subject level, with the same custom,
     * assigned and group exclusions as getSamplePaperTests, without turning them into Test
     * objects.
     */
    public JSONArray getLTS(int courseId, int subjectId) throws SQLException, JSONException {
        String query = "SELECT t.`id`, tsm.`id` tsmId, t.`name`, tsm.`displayName`, t.`duration`, t.`type`, t.`flow`, tsm.`flow` FROM `te_test_stc_map` tsm "
                + " JOIN `te_tests` t ON tsm.`testId`=t.id WHERE tsm.`courseId`=" + courseId + " AND tsm.`subjectId`=" + subjectId + " AND tsm.`feature`=2 AND tsm.`isActive`='1' AND t.`isActive`='1'"
                + " AND tsm.`textbookId`=0 AND tsm.`chapterId`=0 AND t.`isCustom`=0 AND tsm.`isAssigned`='0' AND t.`testGroupId`=0";

        return sqlite.queryObject(query);
    }

    /**
     * Wraps the rows in an envelope that is fixed as status 1, response_code 200 and message
     * "Success" whatever the query returns, so an unknown testId still gives a success envelope
     * with an empty data array.
     */
    public String getTestDetails(int testId) throws SQLException, JSONException {
        String query = "SELECT `id`, `name`, `duration`, `instructions`, `noOfQuestions`, `marks` FROM `te_tests` WHERE `id`=" + testId;
        JSONArray data = sqlite.queryObject(query);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", 1);
        jsonObject.put("response_code", 200);
        jsonObject.put("message", "Success");
        jsonObject.put("data", data);

        return jsonObject.toString();
    }

    /**
     * Returns every attempt row for the test, whatever the userId, newest first (callers take
     * index 0 as the latest attempt). startTest uses the row count as the number of earlier
     * attempts.
     */
    public JSONArray getUserTestAttemptHistory(int testId) throws SQLException, JSONException {
        String query = "SELECT * FROM `te_test_users` WHERE `testId`=" + testId + " ORDER BY `id` DESC";
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Only questions whose test link and question are both active are returned, ordered by the
     * link's flow. Part and section names are left-joined, so they are null when the part or
     * section is missing or inactive. The envelope is the same fixed one as in getTestDetails.
     */
    public String getTestQuestions(int testId) throws SQLException, JSONException {
        String query = "SELECT q.`id`, q.`question`, q.`option1`, q.`option2`, q.`option3`, q.`option4`, q.`answer`,"
                + " q.`solution`, tq.`id` testQuestionId, tq.`flow`, tq.`marks`, tq.`hasNegativeMark`, tq.`negativeMark`,"
                + " tq.`testPartId`, tq.`testSectionId`, tq.`parentId`, tq.`qPart`, tq.`qGroup`, tp.`name` partName,"
                + " q.`type`, q.`column1`, q.`column2`, ts.`name` section"
                + " FROM `te_test_questions` tq"
                + " JOIN `te_questions` q on tq.`questionId` = q.`id`"
                + " LEFT JOIN `te_test_parts` tp ON tp.`id` = tq.`testPartId` AND tp.`isActive`='1'"
                + " LEFT JOIN `te_test_sections` ts ON ts.`id` = tq.`testSectionId` AND ts.`isActive`='1'"
                + " WHERE tq.`isActive`='1' AND q.`isActive`='1' AND tq.`testId`=" + testId;


        query += " ORDER BY tq.`flow` ";
        JSONArray data = sqlite.queryObject(query);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", 1);
        jsonObject.put("response_code", 200);
        jsonObject.put("message", "Success");
        jsonObject.put("data", data);
        return jsonObject.toString();
    }

    /**
     * Returns null when the query throws and an empty array when the attempt has no responses, so
     * callers must check for both.
     */
    public JSONArray getUserTestResponse(int testUserId) {
        try {
            String query = "SELECT * FROM `te_test_user_response` tur WHERE `testUserId`=" + testUserId;
            return sqlite.queryObject(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the attempt row itself, or an empty array for an unknown id. On error it returns null,
     * like getUserTestResponse.
     */
    public JSONArray getTestUserDetails(int testUserId) {
        try {
            String query = "SELECT * FROM `te_test_users` tu WHERE tu.`id`=" + testUserId;
            log(query);
            return sqlite.queryObject(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the attempt row, so each question of the test appears once even if it was never
     * answered. For unanswered questions the response columns choosenOption, isCorrect, isSkipped
     * and review are null. The attempt's totals and the test's maxMarks are repeated on every row.
     * An unknown testUserId gives an empty array, and an error gives null.
     */
    public JSONArray getTestReport(int testUserId) {
        try {
            String query = "SELECT q.`id`, q.`question`, q.`option1`, q.`option2`, q.`option3`, q.`option4`, q.`answer`, q.`solution`, q.`type`, q.`column1`, q.`column2`"
                    + ", tq.`id` testQuestionId, tq.`flow`, tq.`marks`, tq.`hasNegativeMark`, tq.`negativeMark`, tq.`testPartId`, tq.`testSectionId`"
                    + ", tq.`parentId`, tq.`qPart`, tq.`qGroup`"
                    + ",  tp.`name` partName"
                    + ",  ts.`name` section"
                    + ", tur.`choosenOption`, tur.`isCorrect`, tur.`isSkipped`, tur.`review`"
                    + ", tu.`noOfIncorrectQ`, tu.`noOfSkippedQ`, tu.`noOfAttemptQ`, tu.`attempt`, tu.`marks` as testMarks, tu.`percentile`"
                    + ", t.`marks` maxMarks"
                    + " FROM `te_test_users` tu "
                    + " LEFT JOIN `te_test_questions` tq on tu.`testId` = tq.`testId`"
                    + " LEFT JOIN `te_questions` q on q.`id` = tq.`questionId` "
                    + " LEFT JOIN `te_test_parts` tp ON tp.`id` = tq.`testPartId` AND tp.`isActive`='1' "
                    + " LEFT JOIN `te_test_sections` ts ON ts.`id` = tq.`testSectionId` AND ts.`isActive`='1'"
                    + " LEFT JOIN `te_test_user_response` tur on tur.`testUserId` = tu.`id` and tur.`testQuestionId` = tq.`id`"
                    + " LEFT JOIN `te_tests` t on t.`id` = tu.`testId`"
                    + " WHERE tu.`id`=" + testUserId;


            query += " ORDER BY tq.`flow` ";
            log(query);
            return sqlite.queryObject(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The attempt number counts the existing te_test_users rows of this test, whichever user made
     * them, and adds 1. With 2 rows the new attempt is 3. If the history query throws, the number
     * stays 1. The row starts with status 1, question 1 and the full time, and created and
     * modified both set to now.
     */
    public StartTestResponse startTest(int testStcMapId, int testId, long userId, int testDuration,
                                       int curriculumId, int gradeId, int subjectId,
                                       int textbookId, int chapterId, int sloId, int courseId, int classId) {
        StartTestResponse response = new StartTestResponse();

        int testAttempt = 1;
        try {
            JSONArray testUsers = getUserTestAttemptHistory(testId);
            testAttempt = testUsers.length() + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int timeLeft = testDuration * 60;

        // The format uses the device's default time zone and locale. The same pattern is used for
        // created and modified in every write in this class.
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            String query = "INSERT INTO `te_test_users`(`testStcMapId`, `testId`, `userId`, `attempt`, `currentQuestion`, `timeLeft`, `status`, `created`, `modified`, `isActive`, `curriculumId`, `gradeId`, `subjectId`, `textbookId`, `chapterId`, `sloId`, `courseId`, `classId`) VALUES" +
                    "(" + testStcMapId + ", " + testId + ", " + userId + ", " + testAttempt + ", 1, " + timeLeft + ", 1, '" + todaysDate + "', '" + todaysDate + "', '1', " +
                    curriculumId + ", " + gradeId + ", " + subjectId + ", " + textbookId + ", " + chapterId + ", " + sloId + ", " + courseId + ", " + classId + ")";
            sqlite.execute(query);
            // The new row's id is read as max(id) right after the insert. This is correct only if
            // no other row is inserted into te_test_users between the two calls. If anything in
            // the try throws, the response is returned with none of its setters called.
            JSONArray data = sqlite.queryObject("SELECT max(`id`) as last_insert_id from `te_test_users`");

            response.setTestUserId(data.getJSONObject(0).getInt("last_insert_id"));
            response.setCurrentQuestion(1);
            response.setTimeLeft(timeLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reads the history through the shared Quavodor.offlineController instance, not through this
     * object. Because that history is sorted by id descending, the id returned is the newest
     * attempt's. It gives 0 when there is no attempt, when the ids don't parse, or on error.
     */
    public int getTestUserId(int testId) {
        try {
            JSONArray jsonArray = Quavodor.offlineController.getUserTestAttemptHistory(testId);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String id = jsonObject.getString("id");
                    String testID = jsonObject.getString("testId");

                    if (testId == AppUtils.parseInt(testID, 0)) {
                        return AppUtils.parseInt(id, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Same steps as the other startTest, but the insert leaves sloId and classId out, so those
     * columns take the table's defaults, and the result is a TestStartInfoData.
     */
    public TestStartInfoData startTest(int testStcMapId, int testId, long userId, int testDuration, int curriculumId, int gradeId, int subjectId, int textbookId, int chapterId, int courseId) {
        TestStartInfoData response = new TestStartInfoData();

        int testAttempt = 1;
        try {
            JSONArray testUsers = getUserTestAttemptHistory(testId);
            testAttempt = testUsers.length() + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int timeLeft = testDuration * 60;

        String todaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            String query = "INSERT INTO `te_test_users`(`testStcMapId`, `testId`, `userId`, `attempt`, `currentQuestion`, `timeLeft`, `status`, `created`, `modified`, `isActive`, `curriculumId`, `gradeId`, `subjectId`, `textbookId`, `chapterId`, `courseId`) VALUES" +
                    "(" + testStcMapId + ", " + testId + ", " + userId + ", " + testAttempt + ", 1, " + timeLeft + ", 1, '" + todaysDate + "', '" + todaysDate + "', '1', " + curriculumId + ", " + gradeId + ", " + subjectId + ", " + textbookId + ", " + chapterId + ",  " + courseId + ")";
            sqlite.execute(query);
            JSONArray data = sqlite.queryObject("SELECT max(`id`) as last_insert_id from `te_test_users`");

            response.setTestUserId(data.getJSONObject(0).getInt("last_insert_id"));
            response.setCurrentQuestion(1);
            response.setTimeLeft(timeLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Stores timeLeft as given, with no clamp. saveQuestionResponse, by contrast, turns negative
     * values into 0 before writing them.
     */
    public void updateTestRemainingTime(int testUserId, int timeLeft) {
        try {
            String query = "UPDATE `te_test_users` set `timeLeft`=" + timeLeft + " WHERE `id`=" + testUserId;
            sqlite.executeUpdate(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float is written with Java's Float.toString, so 72.5f becomes 72.5 in the SQL. It is
     * stored in the percentile column.
     */
    public void updatePercentage(int testUserId, float percenatge) {
        try {
            String query = "UPDATE `te_test_users` set `percentile`=" + percenatge + " WHERE `id`=" + testUserId;
            sqlite.executeUpdate(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First saves the attempt's progress, then writes the answer as an upsert: an UPDATE of the
     * response row for this attempt and question, followed by an INSERT when that UPDATE changes
     * nothing. Both statements share one timestamp. They run as separate statements, so a failure
     * in the second leaves the progress update already written.
     */
    public void saveQuestionResponse(int testUserId, int testQuestionId, String selectedOption, int timeTakenInSec, boolean isQuestionSkipped,
                                     boolean isToBeReviewed, int currentQuestionNumber, int timeLeft,
                                     boolean isSelectedOptionCorrect, float marksAllotedToQuestionForCurrentTest, float marksToBeDeductedForIncorrectOption) {
        // A negative remaining time, for example -3 after a timer overshoot, is stored as 0.
        if (timeLeft < 0) timeLeft = 0;
        // Quotes are doubled so the option text cannot break out of the SQL literal
        String escapedOption = selectedOption == null ? "NULL" : "'" + selectedOption.replace("'", "''") + "'";
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            String query = "UPDATE `te_test_users` set `currentQuestion` = " + currentQuestionNumber + ", `timeLeft`=" + timeLeft + ", `modified`='" + todaysDate + "' WHERE `id`=" + testUserId;
            sqlite.executeUpdate(query);
            query = "UPDATE `te_test_user_response` SET `choosenOption`=" + escapedOption + ", `timeTaken`=" + timeTakenInSec + ", `isSkipped`=" + (isQuestionSkipped ? 1 : 0) + ", `review`=" + (isToBeReviewed ? 1 : 0) + ", `modified`='" + todaysDate + "'" +
                    ", `isCorrect`=" + (isSelectedOptionCorrect ? 1 : 0) + ", `marksObtained`=" + marksAllotedToQuestionForCurrentTest + ", `negativeMarks`=" + marksToBeDeductedForIncorrectOption +
                    " WHERE `testUserId`=" + testUserId + " AND `testQuestionId`=" + testQuestionId;
            int result = sqlite.executeUpdate(query);
            // The INSERT runs only when executeUpdate reports 0 for the UPDATE, that is, when
            // there is no response row yet for this testUserId and testQuestionId. This keeps
            // answering the same question twice from making two rows.
            if (result == 0) {
                query = "INSERT INTO `te_test_user_response` (`testUserId`, `testQuestionId`, `choosenOption`, `timeTaken`, `isSkipped`, `review`, `created`, `modified`, `isCorrect`, `marksObtained`, `negativeMarks`) " +
                        " values(" + testUserId + ", " + testQuestionId + ", " + escapedOption + ", " + timeTakenInSec + ", " + (isQuestionSkipped ? 1 : 0) + ", " + (isToBeReviewed ? 1 : 0) + ", '" + todaysDate + "', '" + todaysDate + "', " + (isSelectedOptionCorrect ? 1 : 0) + ", " + marksAllotedToQuestionForCurrentTest + ", " + marksToBeDeductedForIncorrectOption + ")";
                sqlite.executeUpdate(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status 2, which parseTests reads as a finished attempt, and stores the given time and
     * count totals. Marks is written with Float.toString. An unknown testUserId changes nothing
     * and is not reported.
     */
    public void finishTest(int testUserId, int correctTime, int incorrectTime, int skippedTime, int noOfIncorrectQ, int noOfSkippedQ, int noOfAttemptQ, float marks) {
        String todaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            String query = "UPDATE `te_test_users`  SET `status` = 2, `correctTime`=" + correctTime + ", `inCorrectTime`=" + incorrectTime + ", `skippedTime`=" + skippedTime + ", `noOfIncorrectQ`=" + noOfIncorrectQ +
                    ", `noOfSkippedQ`=" + noOfSkippedQ + ", `noOfAttemptQ`=" + noOfAttemptQ + ", `marks`=" + marks + ", `modified`='" + todaysDate + "'  WHERE `id`=" + testUserId;
            sqlite.executeUpdate(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only notes with contentId 0 for the chapter, with every column of revision_notes.
     */
    public JSONArray getRN(int chapterId) throws SQLException, JSONException {
        String query = "SELECT * FROM `revision_notes` rn WHERE rn.`contentId`=0 AND rn.`chapterId`=" + chapterId;
        JSONArray data = sqlite.queryObject(query);

        return data;
    }

    /**
     * Each Ebook gets only id, title and fileName. Chapter, textbook and subject ids are filled in
     * only by getEBook. An ebook mapped to the chapter more than once appears once per map row.
     */
    public ArrayList<Ebook> getEBooks(int chapterId) throws SQLException, JSONException {
        String query = "SELECT ebook.`id`, `title`, `fileName`, `filePath` FROM `ebooks` ebook "
                + "JOIN `ebook_chapter_map` map on map.`ebookId` = ebook.`id` WHERE map.`chapterId`=" + chapterId;
        JSONArray data = sqlite.queryObject(query);

        ArrayList<Ebook> ebooks = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject ebook = data.getJSONObject(i);
            Ebook ebookItem = new Ebook();
            ebookItem.setId(ebook.getInt("id"));
            ebookItem.setTitle(ebook.getString("title"));
            ebookItem.setFileName(ebook.getString("fileName"));

            ebooks.add(ebookItem);
        }
        return ebooks;
    }

    /**
     * Returns null when no ebook matches. When the chapter belongs to several textbooks or
     * courses, the joins give several rows and only the first one sets chapterId, textbookId and
     * subjectId.
     */
    public Ebook getEBook(int ebookId) throws SQLException, JSONException {
        String query = "SELECT ebook.`id`, `title`, `fileName`, `filePath`, map.`chapterId`, tcm.`textbookId`, cstm.`subjectId`"
                + " FROM `ebooks` ebook "
                + "JOIN `ebook_chapter_map` map ON map.`ebookId` = ebook.`id`"
                + "JOIN `textbook_chapter_map` tcm ON tcm.`chapterId`=map.`chapterId`"
                + " JOIN `con_course_subject_textbook_map` cstm ON cstm.`textbookId`=tcm.`textbookId`"
                + " WHERE ebook.`id`=" + ebookId;

        JSONArray data = sqlite.queryObject(query);
        Ebook ebookItem = null;
        if (data.length() > 0) {
            JSONObject ebook = data.getJSONObject(0);
            ebookItem = new Ebook();
            ebookItem.setId(ebook.getInt("id"));
            ebookItem.setTitle(ebook.getString("title"));
            ebookItem.setFileName(ebook.getString("fileName"));
            ebookItem.setChapterId(ebook.getInt("chapterId"));
            ebookItem.setTextbookId(ebook.getInt("textbookId"));
            ebookItem.setSubjectId(ebook.getInt("subjectId"));
        }
        return ebookItem;
    }

    /**
     * Both statements share one try, so when DROP fails, for example because user does not exist,
     * the CREATE is skipped as well. When it succeeds, the stored user rows are gone and an empty
     * table with the listed columns replaces them.
     */
    public void reset() {
        try {
            sqlite.execute("DROP TABLE user");
            sqlite.execute("CREATE TABLE user(id int, fName varchar(100), lName varchar(100), image varchar(100), curriculumId int, gradeId int, systemId varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server is tried first, and the local row records the outcome: isSynced 1 when the post
     * succeeded and 0 otherwise. syncFeedbacks later resends the rows left at 0.
     */
    public void saveFeedback(int contentId, boolean isLiked, int reason, String description) {
        boolean isSynced = saveFeedbackLive(contentId, isLiked, reason, description);

        saveFeedbackLocal(contentId, isLiked, reason, description, isSynced ? 1 : 0);
    }

    /**
     * Keeps at most one feedback row per contentId. A new contentId inserts a row with the given
     * isSynced. An existing one is overwritten with the given isSynced.
     */
    public void saveFeedbackLocal(int contentId, boolean isLiked, int reason, String description,
                                  int isSynced) {
        // Encryption
        Aloha aloha = new Aloha(Quavodor.KEY);
        // The description is passed through Aloha.encryptToBase64 with the current Quavodor.KEY
        // before it is stored, so the comments column never holds the raw text passed in.
        String eDescription = aloha.encryptToBase64(description);

        String todaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            // Looks for an existing row with this contentId. With none, a row is inserted.
            // Otherwise every row with that contentId is updated, including its created time and
            // isSynced, so the latest feedback replaces the earlier one.
            JSONArray result = sqlite.fetchObject("`feedback`", new String[]{"`id`", "`contentId`"}, "`contentId`=" + contentId);
            String query;
            if (result.length() == 0) {
                // Insert
                query = "INSERT INTO `feedback` (`contentId`, `isLiked`, `reason`, `comments`, `created`, `isSynced`)"
                        + " values(" + contentId + "," + (isLiked ? 1 : 0) + "," + reason + ",'" + eDescription + "','" + todaysDate + "', " + isSynced + ")";
                sqlite.execute(query);
            } else {
                // Update
                query = "UPDATE `feedback` SET `isLiked` = " + (isLiked ? 1 : 0) + ", `reason` = " + reason + ", `comments` = '"
                        + eDescription + "', `created`='" + todaysDate + "', `isSynced`=" + isSynced + " WHERE `contentId` = " + contentId;
                sqlite.executeUpdate(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the reply parses as JSON and has status equal to 1. Any exception is
     * swallowed and gives false, including a failed request, a reply that is not JSON, or a
     * failure while fetching the user.
     */
    public boolean saveFeedbackLive(int contentId, boolean isLiked, int reason, String description) {
        boolean isSynced = false;
        try {
            UserController userController = new UserController(context);
            User user = userController.getUserDetails();
            HashMap<String, String> postData = new HashMap<>();
            postData.put("videoId", contentId + "");
            postData.put("isVote", isLiked ? "1" : "0");// 1 for like
            postData.put("categoryId", reason + "");
            postData.put("html", description);
            postData.put("isActive", "1");
            // The user id comes from the locally stored user through UserController, so this step
            // depends on a user having been saved. A failure here lands in the catch and gives
            // false.
            postData.put("userId", user.getUserId() + "");
            String json = restClient.post("https://srv1.learning.example/contentapi/v3/fat_videos/" + contentId + "/comments", postData, null).getResponse();
            if (json != null) {
                JSONObject responseObject = new JSONObject(json);
                if (responseObject.has("status") && responseObject.getInt("status") == 1) {
                    isSynced = true;
                }
            }
        } catch (Exception e) {
        }
        return isSynced;
    }

    /**
     * Resends each row still marked isSynced 0 and sets isSynced to 1 row by row as each send
     * succeeds. Values are read as strings and parsed, so a non-numeric id, contentId or reason
     * throws. An exception stops the loop, leaving that row and later rows for the next call.
     */
    public void syncFeedbacks() {
        try {
            JSONArray result = sqlite.fetchObject("`feedback`", new String[]{"`id`", "`contentId`", "`isLiked`", "`reason`", "`comments`"}, "`isSynced` = 0");
            for (int i = 0; i < result.length(); i++) {
                JSONObject feedback = result.getJSONObject(i);

                int feedbackId = Integer.parseInt(feedback.getString("id"));
                boolean isSend = saveFeedbackLive(Integer.parseInt(feedback.getString("contentId")),
                        feedback.getString("isLiked").equalsIgnoreCase("1"),
                        Integer.parseInt(feedback.getString("reason")),
                        feedback.getString("comments"));
                if (isSend) {
                    String query = "UPDATE `feedback` SET `isSynced`=1 where `id`=" + feedbackId;
                    sqlite.execute(query);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list on error. If a row fails to parse, the categories read before it are
     * still returned.
     */
    public ArrayList<FeedbackCategory> getFeedbackCategory() {
        ArrayList<FeedbackCategory> categorys = new ArrayList<>();

        try {
            JSONArray result = sqlite.fetchObject("`video_comment_category`", new String[]{"`id`", "`name`"});
            for (int i = 0; i < result.length(); i++) {
                JSONObject category = result.getJSONObject(i);

                FeedbackCategory categoryObject = new FeedbackCategory();
                categoryObject.setId(category.getInt("id"));
                categoryObject.setName(category.getString("name"));

                categorys.add(categoryObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categorys;
    }

    /**
     * Copies the external addb file to a temporary file under the app's files directory and opens
     * it as a second database. Each table in it is read and then inserted into the main database
     * under its decrypted name, and the listener is told after each table. The temporary file is
     * deleted afterwards.
     */
    public void importTables(TableImportListener tableImportListener) {
        String dbPath = EXTERNAL_DATA_PATH + "/addb";
        String tempDbPath = context.getFilesDir().getAbsolutePath() + "/data/addb_temp";
        try {
            // A failed copy is only printed. If no temporary file exists after it, the exists
            // check below skips the whole import.
            copyFile(new File(dbPath), new File(tempDbPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String originalKey = Quavodor.KEY;
        File file = new File(tempDbPath);
        if (file.exists()) {
            SQLite sqLite = new SQLite(tempDbPath);
            sqLite.connect();
            try {
                // The LIKE filter leaves out SQLite's internal sqlite_ tables, so only the content
                // tables are copied.
                JSONArray tables = sqLite.queryObject("SELECT name FROM sqlite_master WHERE type ='table' AND name NOT LIKE 'sqlite_%';");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject table = tables.getJSONObject(i);

                    // The source database is read with the data key, then the original key is restored.
                    // Its table names are encrypted with the data key too.
                    Quavodor.KEY = Quavodor.DATA_KEY;
                    String tableName;
                    JSONArray records;
                    try {
                        tableName = "`" + sqlite.colNameDecrypt(table.getString("name")) + "`";
                        Log.d("OfflineImport", "Importing: " + tableName);
                        records = sqLite.fetchObject(tableName);
                    } finally {
                        Quavodor.KEY = originalKey;
                    }

                    // The insert runs after the key has been restored, so it runs under the
                    // original Quavodor.KEY. Any exception here or in the listener ends the loop
                    // and skips the remaining tables, but the temporary file is still deleted.
                    sqlite.insert(tableName, records);

                    if(tableImportListener != null) tableImportListener.onImport(tableName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            file.delete();
        }
    }

    // Application key (AK)
    public String getAK() {
        // Returns a fixed string literal, the same for every instance and every call.
        return "APP_KEY_PLACEHOLDER";
    }

}
