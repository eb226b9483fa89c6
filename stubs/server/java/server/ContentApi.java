// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// ContentApi serves (parsers: AuthParser YOUR_BOARD / YOUR_GRADE / GET_FREE_TRIAL_DETAILS / ACTIVATE_FREE_TRIAL,
// ContentParser GET_COURSES / GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE / GET_POPULAR_VIDEOS / GET_CHAPTER_VIDEOS,
// DashboardParser GET_POPULAR_VIDEOS):
//   GET  /contentapi/v1/curriculum      filters[isSelectable], filters[isActive], filters[id]  -> data[{id, name, displayOrder}]
//   GET  /contentapi/v1/grades          filters[curriculumId] (ids)                             -> data[{id, name, curriculumId}]
//   GET  /contentapi/v2/courses, /v1/courses  filters[board], filters[grade], filters[id], projection
//                                       -> data[{id, name, displayName, flow, course_tag[{id,name}], isPaid}]
//   GET  /contentapi/v2/textbooks       filters[course_id] (ids)
//                                       -> data[{textbook_id, name, flow, fullFileName, subject_id, subject_name,
//                                          map[{subject_id, course_id}], has* flags, *Count}]
//   GET  /contentapi/v3/study_material/_fat_video  filters[chapterId|courseId|subject_id|video_type|top_video|
//                                       is_active|video_id], projection
//                                       -> data[{video_id, title, thumbnail_new, full_video_path_new, subject_name,
//                                          subject_id, slo_id, slo_title, video_flow, language, is_paid, hasAccess, ...}]
//                                       paid videos the caller has not bought come without their video paths
//   GET  /contentapi/v3/free_content_access  filters[userId] (the caller)  -> data[] or data[{startDate, endDate, ...}]
//   POST /contentapi/v3/user_free_trial/_app_trial  token   -> data{startDate, endDate}; once per user. A trial
//                                       only dates the app's trial screen: it does not unlock paid items.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ContentApi {

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;

    ContentApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/contentapi/v1/curriculum", this::curriculum);
        router.get("/contentapi/v1/grades", this::grades);
        router.get("/contentapi/v2/courses", this::courses);
        router.get("/contentapi/v1/courses", this::courses);
        router.get("/contentapi/v2/textbooks", this::textbooks);
        router.get("/contentapi/v3/study_material/_fat_video", this::videos);
        router.get("/contentapi/v3/free_content_access", this::freeContentAccess);
        router.post("/contentapi/v3/user_free_trial/_app_trial", this::appTrial);
    }

    // ------------------------------------------------------------------ boards, grades, courses

    private Reply curriculum(Request r) throws JSONException {
        List<Long> ids = r.idList("filters[id]");
        JSONArray data = new JSONArray();
        List<JSONObject> boards = sorted(seed.all("boards"), "displayOrder");
        for (JSONObject board : boards) {
            if (!matchesFlag(r, "filters[isSelectable]", board, "isSelectable")
                    || !matchesFlag(r, "filters[isActive]", board, "isActive")
                    || (!ids.isEmpty() && !ids.contains(board.optLong("id")))) {
                continue;
            }
            data.put(new JSONObject().put("id", board.optLong("id")).put("name", board.optString("name"))
                    .put("displayOrder", board.optInt("displayOrder")));
        }
        return Reply.ok(data);
    }

    /** One entry per board and grade the board offers. */
    private Reply grades(Request r) throws JSONException {
        List<Long> boardIds = r.idList("filters[curriculumId]");
        JSONArray data = new JSONArray();
        for (JSONObject board : sorted(seed.all("boards"), "displayOrder")) {
            if (!boardIds.isEmpty() && !boardIds.contains(board.optLong("id"))) {
                continue;
            }
            for (long gradeId : Seed.ids(board.optJSONArray("gradeIds"))) {
                JSONObject grade = seed.byId("grades", gradeId);
                if (grade != null) {
                    data.put(new JSONObject().put("id", gradeId).put("name", grade.optString("name"))
                            .put("curriculumId", board.optLong("id")).put("displayOrder", grade.optInt("displayOrder")));
                }
            }
        }
        return Reply.ok(data);
    }

    private Reply courses(Request r) throws JSONException {
        List<Long> boards = r.idList("filters[board]");
        List<Long> grades = r.idList("filters[grade]");
        List<Long> ids = r.idList("filters[id]");
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (JSONObject course : sorted(seed.all("courses"), "flow")) {
            long id = course.optLong("id");
            if ((!boards.isEmpty() && Collections.disjoint(boards, Seed.ids(course.optJSONArray("boardIds"))))
                    || (!grades.isEmpty() && Collections.disjoint(grades, Seed.ids(course.optJSONArray("gradeIds"))))
                    || (!ids.isEmpty() && !ids.contains(id))) {
                continue;
            }
            JSONArray tags = new JSONArray();
            for (long tagId : Seed.ids(course.optJSONArray("tagIds"))) {
                JSONObject tag = seed.byId("courseTags", tagId);
                tags.put(new JSONObject().put("id", tagId).put("name", tag == null ? "" : tag.optString("name")));
            }
            JSONObject out = new JSONObject();
            out.put("id", id);
            out.put("name", course.optString("name"));
            out.put("displayName", course.optString("displayName"));
            out.put("flow", course.optInt("flow"));
            out.put("course_tag", tags);
            out.put("boardIds", course.optJSONArray("boardIds"));
            out.put("gradeIds", course.optJSONArray("gradeIds"));
            out.put("isPaid", userId != null && ownsCourse(userId, id) ? 1 : 0);
            data.put(project(out, r.param("projection", null)));
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ textbooks

    private Reply textbooks(Request r) throws JSONException {
        List<Long> courseIds = r.idList("filters[course_id]");
        JSONArray data = new JSONArray();
        for (JSONObject textbook : sorted(seed.all("textbooks"), "flow")) {
            Set<Long> matching = new LinkedHashSet<>(Seed.ids(textbook.optJSONArray("courseIds")));
            if (!courseIds.isEmpty()) {
                matching.retainAll(courseIds);
            }
            if (matching.isEmpty()) {
                continue;
            }
            long subjectId = textbook.optLong("subjectId");
            JSONObject subject = seed.byId("subjects", subjectId);
            JSONObject out = new JSONObject();
            out.put("textbook_id", textbook.optLong("id"));
            out.put("id", textbook.optLong("id"));
            out.put("name", textbook.optString("name"));
            out.put("flow", textbook.optInt("flow"));
            out.put("fullFileName", server.url(textbook.optString("image", null)));
            out.put("subject_id", subjectId);
            out.put("subject_name", subject == null ? "" : subject.optString("name"));
            out.put("subject_flow", subject == null ? 0 : subject.optInt("flow"));
            JSONArray map = new JSONArray();
            for (long courseId : matching) {
                map.put(new JSONObject().put("subject_id", subjectId).put("course_id", courseId));
            }
            out.put("map", map);
            for (String flag : new String[]{"hasSyllabus", "hasLp", "hasTestGenerator", "hasCurr", "hasLiveTestSeries",
                    "hasOnlineTuition", "hasTextbookSolution", "hasBoardTest", "hasModelTest"}) {
                out.put(flag, textbook.optInt(flag, 0));
            }
            putCounts(out, textbook.optLong("id"));
            data.put(out);
        }
        return Reply.ok(data);
    }

    /** Chapter, video, note and test counts of a textbook, counted from the seed. */
    private void putCounts(JSONObject out, long textbookId) throws JSONException {
        Set<Long> chapterIds = new HashSet<>();
        for (JSONObject chapter : seed.containing("chapters", "textbookIds", textbookId)) {
            chapterIds.add(chapter.optLong("id"));
        }
        int lessonVideos = 0;
        int ncertVideos = 0;
        int solvedPaperVideos = 0;
        for (JSONObject video : seed.all("videos")) {
            if (!chapterIds.contains(video.optLong("chapterId"))) {
                continue;
            }
            int type = video.optInt("videoType");
            if (type == 1 || type == 2) {
                lessonVideos++;
            } else if (type == 3) {
                ncertVideos++;
            } else if (type == 4) {
                solvedPaperVideos++;
            }
        }
        int notes = 0;
        for (JSONObject note : seed.all("revisionNotes")) {
            if (chapterIds.contains(note.optLong("chapterId"))) {
                notes++;
            }
        }
        int chapterTests = 0;
        for (JSONObject test : seed.all("tests")) {
            if ("chapter".equals(test.optString("type"))
                    && !Collections.disjoint(chapterIds, Seed.ids(test.optJSONArray("chapterIds")))) {
                chapterTests++;
            }
        }
        out.put("chapterCount", chapterIds.size());
        out.put("lPVideoCount", lessonVideos);
        out.put("ncertVideoCount", ncertVideos);
        out.put("solvedPaperVideoCount", solvedPaperVideos);
        out.put("revisionNotesCount", notes);
        out.put("hasRevisionNotes", notes > 0 ? 1 : 0);
        out.put("chapterTestCount", chapterTests);
        out.put("hasChapterTest", chapterTests > 0 ? 1 : 0);
    }

    // ------------------------------------------------------------------ videos

    private Reply videos(Request r) throws JSONException {
        List<Long> chapterIds = r.idList("filters[chapterId]");
        List<Long> courseIds = r.idList("filters[courseId]");
        List<Long> subjectIds = r.idList("filters[subject_id]");
        List<Long> videoIds = r.idList("filters[video_id]");
        String videoType = r.param("filters[video_type]", null);
        String top = r.param("filters[top_video]", null);
        String active = r.param("filters[is_active]", null);
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (JSONObject video : sorted(seed.all("videos"), "flow")) {
            Set<Long> videoCourses = seed.courseIdsOf("videos", video);
            Set<Long> videoSubjects = seed.subjectIdsOf("videos", video);
            if ((!chapterIds.isEmpty() && !chapterIds.contains(video.optLong("chapterId")))
                    || (!courseIds.isEmpty() && Collections.disjoint(courseIds, videoCourses))
                    || (!subjectIds.isEmpty() && Collections.disjoint(subjectIds, videoSubjects))
                    || (!videoIds.isEmpty() && !videoIds.contains(video.optLong("id")))
                    || (videoType != null && !videoType.equals(String.valueOf(video.optInt("videoType"))))
                    || (top != null && !top.equals(String.valueOf(video.optInt("top"))))
                    || (active != null && !active.equals(String.valueOf(video.optInt("isActive", 1))))) {
                continue;
            }
            data.put(project(videoJson(video, userId), r.param("projection", null)));
        }
        return Reply.ok(data);
    }

    /** A video as the study-material API gives it; the paths only when the user may watch it. */
    JSONObject videoJson(JSONObject video, Long userId) throws JSONException {
        JSONObject out = new JSONObject();
        long subjectId = first(seed.subjectIdsOf("videos", video));
        JSONObject subject = seed.byId("subjects", subjectId);
        JSONObject topic = seed.byId("topics", video.optLong("topicId"));
        boolean access = store.hasAccess(userId, "videos", video);
        String thumbnail = server.url(video.optString("thumbnail", null));
        out.put("video_id", String.valueOf(video.optLong("id")));
        out.put("title", video.optString("title"));
        out.put("chapter_id", video.optLong("chapterId"));
        out.put("subject_id", subjectId);
        out.put("subject_name", subject == null ? "" : subject.optString("name"));
        out.put("slo_id", topic == null ? "" : String.valueOf(topic.optLong("id")));
        out.put("slo_title", topic == null ? "" : topic.optString("title"));
        out.put("video_type", video.optInt("videoType"));
        out.put("top_video", video.optInt("top"));
        out.put("video_flow", video.optInt("flow"));
        out.put("language", video.optInt("language", 1));
        out.put("duration", video.optInt("durationSeconds"));
        out.put("thumbnail_new", thumbnail);
        out.put("thumbnail_large", thumbnail);
        out.put("thumbnail_medium", thumbnail);
        out.put("thumbnail_small", thumbnail);
        out.put("is_paid", Seed.isPaid(video) ? 1 : 0);
        out.put("hasAccess", access ? 1 : 0);
        if (access) {
            String path = server.url(video.optString("path", null));
            out.put("full_video_path_new", path);
            out.put("video_path", path);
            out.put("file_name", path.substring(path.lastIndexOf('/') + 1));
        }
        return out;
    }

    // ------------------------------------------------------------------ free trial

    private Reply freeContentAccess(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("filters[userId]", -1));
        JSONArray data = new JSONArray();
        Store.Trial trial = store.trial(user.id);
        if (trial != null) {
            data.put(trialJson(trial));
        }
        return Reply.ok(data);
    }

    private Reply appTrial(Request r) throws JSONException {
        String token = r.param("token", null);
        if (token == null) {
            throw ApiError.invalid("token is missing");
        }
        Store.Session session = r.session();
        if (session == null) {
            session = store.session(token);
        }
        if (session == null || store.user(session.userId) == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "Please log in to continue");
        }
        Store.Trial trial = store.startTrial(session.userId);
        if (trial == null) {
            throw ApiError.invalid("You have already used your free trial");
        }
        return Reply.ok(trialJson(trial));
    }

    private JSONObject trialJson(Store.Trial trial) throws JSONException {
        long now = store.now();
        long daysLeft = Math.max(0, (trial.endMillis - now + 24L * 3600 * 1000 - 1) / (24L * 3600 * 1000));
        return new JSONObject()
                .put("userId", trial.userId)
                .put("startDate", Store.dateTime(trial.startMillis))
                .put("endDate", Store.dateTime(trial.endMillis))
                .put("isActive", now >= trial.startMillis && now < trial.endMillis ? 1 : 0)
                .put("daysLeft", daysLeft);
    }

    // ------------------------------------------------------------------ helpers (also for other areas)

    /** Whether a running purchase of the user gives access to the course. */
    boolean ownsCourse(long userId, long courseId) {
        for (Store.Purchase purchase : store.activePurchases(userId)) {
            JSONObject product = seed.byId("products", purchase.productId);
            JSONArray access = product == null ? null : product.optJSONArray("access");
            for (int i = 0; access != null && i < access.length(); i++) {
                if (access.optJSONObject(i) != null && access.optJSONObject(i).optLong("courseId") == courseId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps only the keys a "projection=a,b,c.d" parameter names (for "c.d" the key "c"); the whole
     * object when there is no projection.
     */
    static JSONObject project(JSONObject item, String projection) throws JSONException {
        if (projection == null || projection.trim().isEmpty()) {
            return item;
        }
        Set<String> keep = new HashSet<>();
        for (String field : projection.split(",")) {
            field = field.trim();
            if (!field.isEmpty()) {
                keep.add(field.contains(".") ? field.substring(0, field.indexOf('.')) : field);
            }
        }
        JSONObject out = new JSONObject();
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (keep.contains(key)) {
                out.put(key, item.get(key));
            }
        }
        return out;
    }

    /** A filter such as filters[isActive]=1 compared with a 0/1 field (missing field counts as 1). */
    private static boolean matchesFlag(Request r, String filter, JSONObject item, String field) {
        String wanted = r.param(filter, null);
        return wanted == null || wanted.equals(String.valueOf(item.optInt(field, 1)));
    }

    static List<JSONObject> sorted(List<JSONObject> items, final String field) {
        List<JSONObject> copy = new ArrayList<>(items);
        Collections.sort(copy, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byField = Long.compare(a.optLong(field), b.optLong(field));
                return byField != 0 ? byField : Long.compare(a.optLong("id"), b.optLong("id"));
            }
        });
        return copy;
    }

    private static long first(Set<Long> ids) {
        return ids.isEmpty() ? 0 : ids.iterator().next();
    }
}
