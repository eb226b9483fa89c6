// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// LiveClassApi serves the live classes, paid and free (parsers: LiveClassParser, FreeLiveClassParser; seed-live.json):
//   GET  /etutorapi/v2/classes?type=details  filters[course_id], filters[subject_id] (ids), filters[batch_id] (optional),
//        filters[start_time] / filters[end_time] (seconds, optional)
//        -> data[{class_id, professor_id, chapter_id, chapter_name, course_id, subject_id, batch_id, title, description,
//           start_time (India time), display_time_duration, duration, res_recording_url, has_mn_recording,
//           mn_recording_url, smap_attendee_url, notes_url, html_notes_url, is_free_class, test_details[], slo_details[]}]
//        the classes of the caller's batches (purchased or chosen); none without a running live purchase
//   GET  /etutorapi/v2/classes?type=freemiumV2 (or freemium)  filters[course_id], filters[subject_id], filters[chapter_id],
//        filters[dt] (seconds: classes not ended by then) -> data[free classes, with stime_info = server time, smap_id
//        (the caller's enrolment or 0), attendee_limit, interested_student_count, smap_is_attended, ...]
//   GET  /etutorapi/v2/classes/{id}?type=freemium     -> data[that free class]
//   GET  /etutorapi/v2/classes/{id}?type=recording    -> {"status":"success","data":{"mn_recording_url"}} (this API's
//        own envelope); only for a free class or a class of the caller's batches
//   GET  /etutorapi/v2/professors  filters[prof_id] (ids), type (details, basic_details)
//        -> data[{prof_id, prof_name, prof_qualification, prof_image_medium, prof_about, prof_expert_in_subject}]
//   GET  /etutorapi/v2/student_maps?type=attendance  filters[course_id], filters[subject_id], filters[start_time],
//        filters[end_time] (seconds; without them: classes started so far)
//        -> data[{subject_id, attended, not_attended, total}, ..., {subject_id:"total", ...}]
//   GET  /etutorapi/v2/student_maps?type=total  filters[class_id] (ids)  -> data{classId: interested students}
//   GET  /etutorapi/v2/student_maps?type=getAttendeeUrl  filters[smap_class_id]  -> data[{smap_attendee_url}] for an
//        enrolled free class or a class of the caller's batches (the join is recorded as attendance); otherwise refused
//   GET  /etutorapi/v2/student_maps  filters[smap_class_id] (ids)  -> data[{smap_id, class_id, smap_class_id,
//        smap_is_attended}] the caller's enrolments in those classes
//   POST /etutorapi/v2/batches/{batchId}/students/{userId}  class_id, students, batchType=freemium
//        -> data{success, smap_id}; enrols in a free class while seats remain (attendee_limit)
//   POST /etutorapi/v2/batches/{batchId}/students  students   -> data{message}; puts the caller in an open batch of a
//        course they bought live classes of (batch choice)
//   GET  /etutorapi/v2/batches?type=batch_product_tag_no_attribute | batch_product_tag  filters[course_id],
//        filters[attribute_id], filters[batch_open_date]  -> data[{batch_id, batch_name}] open batches
//   GET  /etutorapi/v2/batches?type=batch_schedules  filters[batch_id] (ids)  -> one row per weekly class:
//        data[{batch_id, batch_name, batch_schedule_weekday, batch_schedule_start_time, batch_schedule_display_duration (minutes),
//        batch_student_limit, batch_student_count, language, batch_start_date (yyyyMMdd)}]
//   GET  /contentapi/v1/chapters?projection=id,fullImgUrl  filters[id] (ids)  -> data[{id, fullImgUrl (relative)}]
// PremiumApi (premium services) is registered from here. Class times come from the seed relative to the server clock at start-up (see seed-live.json).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiveClassApi {

    /** Posted records: student maps (free and explore enrolments), removed maps, joins, batch choices. */
    static final String MAPS = "liveStudentMaps";
    static final String REMOVED_MAPS = "liveStudentMapsRemoved";
    static final String JOINS = "liveJoins";
    static final String BATCH_CHOICES = "liveBatchChoices";

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final long anchor;

    LiveClassApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
        // the classes are laid out once, from the server clock at start-up rounded down to the minute
        this.anchor = store.now() / 60000L * 60000L;
    }

    void register(Router router) {
        router.get("/etutorapi/v2/classes?type=details", this::paidClasses);
        router.get("/etutorapi/v2/classes?type=freemiumV2", this::freeClasses);
        router.get("/etutorapi/v2/classes?type=freemium", this::freeClasses);
        router.get("/etutorapi/v2/classes/{id}?type=freemium", this::freeClass);
        router.get("/etutorapi/v2/classes/{id}?type=recording", this::recording);
        router.get("/etutorapi/v2/professors", this::professors);
        router.get("/etutorapi/v2/student_maps?type=attendance", this::attendance);
        router.get("/etutorapi/v2/student_maps?type=total", this::interestedCounts);
        router.get("/etutorapi/v2/student_maps?type=getAttendeeUrl", this::attendeeUrl);
        router.get("/etutorapi/v2/student_maps", this::studentMaps);
        router.post("/etutorapi/v2/batches/{batchId}/students/{userId}", this::enrolFree);
        router.post("/etutorapi/v2/batches/{batchId}/students", this::chooseBatch);
        router.get("/etutorapi/v2/batches?type=batch_product_tag_no_attribute", this::openBatches);
        router.get("/etutorapi/v2/batches?type=batch_product_tag", this::openBatches);
        router.get("/etutorapi/v2/batches?type=batch_schedules", this::batchSchedules);
        router.get("/contentapi/v1/chapters?projection=id,fullImgUrl", this::chapterImages);
        new PremiumApi(server, this).register(router);
    }

    // ------------------------------------------------------------------ classes (shared with PremiumApi)

    /** Every class of the seed laid out in time: copies with start and end (ms); daily classes once per day. */
    List<JSONObject> classes() throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : seed.all("liveClasses")) {
            if (item.has("dailyAt")) {
                String[] time = item.optString("dailyAt").split(":");
                JSONArray days = item.optJSONArray("days");
                for (int i = 0; days != null && i < days.length(); i++) {
                    Calendar day = Calendar.getInstance(Store.SERVER_ZONE);
                    day.setTimeInMillis(anchor);
                    day.add(Calendar.DATE, days.getInt(i));
                    day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                    day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                    day.set(Calendar.SECOND, time.length > 2 ? Integer.parseInt(time[2]) : 0);
                    day.set(Calendar.MILLISECOND, 0);
                    JSONObject copy = ReplacementServer.copy(item);
                    copy.put("id", item.optLong("id") * 10 + 2 + days.getInt(i));
                    result.add(timed(copy, day.getTimeInMillis()));
                }
            } else {
                result.add(timed(ReplacementServer.copy(item), anchor + item.optLong("startOffsetMinutes") * 60000L));
            }
        }
        return result;
    }

    private static JSONObject timed(JSONObject item, long start) throws JSONException {
        item.put("start", start);
        item.put("end", start + item.optLong("duration") * 60000L);
        return item;
    }

    JSONObject classById(long id) throws JSONException {
        for (JSONObject item : classes()) {
            if (item.optLong("id") == id) {
                return item;
            }
        }
        return null;
    }

    /** The batches of a user: those of running purchases, plus the batches the user chose. */
    Set<Long> userBatchIds(long userId) {
        Set<Long> batchIds = new LinkedHashSet<>();
        for (Store.Purchase purchase : store.activePurchases(userId)) {
            JSONObject product = seed.byId("products", purchase.productId);
            if (product != null && product.has("batchId")) {
                batchIds.add(product.optLong("batchId"));
            }
        }
        if (!store.activePurchases(userId).isEmpty()) {
            for (JSONObject choice : store.records(BATCH_CHOICES)) {
                if (choice.optLong("userId") == userId) {
                    batchIds.add(choice.optLong("batchId"));
                }
            }
        }
        return batchIds;
    }

    /** True when a running purchase gives the user live classes of the course and the premium batch attribute (9). */
    boolean isPremium(long userId, long courseId) {
        for (Store.Purchase purchase : store.activePurchases(userId)) {
            JSONObject product = seed.byId("products", purchase.productId);
            JSONArray rules = product == null ? null : product.optJSONArray("access");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                JSONObject dimensions = rule.optJSONObject("dimensions");
                if (rule.optLong("courseId") != courseId || rule.optInt("isLive") == 0
                        || rule.optInt("batchDimension") == 0 || dimensions == null) {
                    continue;
                }
                for (java.util.Iterator<String> keys = dimensions.keys(); keys.hasNext(); ) {
                    JSONArray values = dimensions.optJSONArray(keys.next());
                    for (int j = 0; values != null && j < values.length(); j++) {
                        if ("9".equals(values.optString(j))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The user's running student map of a class, or null. */
    JSONObject studentMap(long userId, long classId) {
        Set<Long> removed = new LinkedHashSet<>();
        for (JSONObject gone : store.records(REMOVED_MAPS)) {
            removed.add(gone.optLong("smapId"));
        }
        for (JSONObject map : store.records(MAPS)) {
            if (map.optLong("userId") == userId && map.optLong("classId") == classId && !removed.contains(map.optLong("id"))) {
                return map;
            }
        }
        return null;
    }

    boolean joined(long userId, long classId) {
        for (JSONObject join : store.records(JOINS)) {
            if (join.optLong("userId") == userId && join.optLong("classId") == classId) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user attended a past class: seeded attendance of the batch or of the premium history, or a join. */
    boolean attended(long userId, JSONObject cls) {
        if (cls.optBoolean("premiumDemo") && isPremium(userId, cls.optLong("courseId"))) {
            return true;
        }
        if (cls.optBoolean("attended") && userBatchIds(userId).contains(cls.optLong("batchId"))) {
            return true;
        }
        return joined(userId, cls.optLong("id"));
    }

    static Set<Long> ids(Request r, String name) {
        return new LinkedHashSet<>(r.idList(name));
    }

    /** A filter holding seconds, as milliseconds; -1 when absent. */
    static long secondsFilter(Request r, String name) {
        long seconds = r.longParam(name, -1);
        return seconds < 0 ? -1 : seconds * 1000L;
    }

    String chapterName(long chapterId) {
        JSONObject chapter = seed.byId("chapters", chapterId);
        return chapter == null ? "" : chapter.optString("name");
    }

    String language(long batchId) {
        JSONObject batch = seed.byId("batches", batchId);
        return batch == null ? "English" : batch.optString("language", "English");
    }

    /** One class as the class lists answer it (the fields every live-class parser reads). */
    JSONObject classJson(JSONObject cls, long userId) throws JSONException {
        long id = cls.optLong("id");
        JSONObject map = studentMap(userId, id);
        boolean past = cls.optLong("end") < store.now();
        JSONObject json = new JSONObject();
        json.put("class_id", String.valueOf(id));
        json.put("professor_id", String.valueOf(cls.optLong("professorId")));
        json.put("chapter_id", String.valueOf(cls.optLong("chapterId")));
        json.put("chapter_name", chapterName(cls.optLong("chapterId")));
        json.put("course_id", String.valueOf(cls.optLong("courseId")));
        json.put("subject_id", String.valueOf(cls.optLong("subjectId")));
        json.put("batch_id", String.valueOf(cls.optLong("batchId")));
        JSONObject batch = seed.byId("batches", cls.optLong("batchId"));
        json.put("batch_name", batch == null ? "" : batch.optString("name"));
        json.put("title", cls.optString("title"));
        json.put("description", cls.optString("description"));
        json.put("start_time", Store.dateTime(cls.optLong("start")));
        json.put("display_time_duration", String.valueOf(cls.optLong("duration")));
        json.put("duration", String.valueOf(cls.optLong("duration")));
        json.put("class_langs", language(cls.optLong("batchId")));
        json.put("res_recording_url", past ? server.url(cls.optString("resRecordingUrl")) : "");
        json.put("has_mn_recording", cls.optBoolean("hasMnRecording") ? "1" : "0");
        json.put("mn_recording_url", past ? server.url(cls.optString("mnRecordingUrl")) : "");
        json.put("guest_url", "");
        // the join link of the class's live room; once the class is over the recording takes its place
        json.put("smap_attendee_url", past ? "" : server.url("/live/classroom/" + id));
        json.put("notes_url", server.url(cls.optString("notesUrl")));
        json.put("html_notes_url", server.url(cls.optString("htmlNotesUrl")));
        json.put("is_free_class", "free".equals(cls.optString("kind")) ? "1" : "0");
        json.put("smap_id", map == null ? "" : String.valueOf(map.optLong("id")));
        json.put("smap_is_attended", past && attended(userId, cls) ? "1" : "0");
        JSONArray tests = new JSONArray();
        JSONArray testIds = cls.optJSONArray("testIds");
        for (int i = 0; testIds != null && i < testIds.length(); i++) {
            tests.put(new JSONObject().put("test_id", testIds.optString(i)));
        }
        json.put("test_details", tests);
        JSONArray slos = new JSONArray();
        JSONArray slo = cls.optJSONArray("slo");
        for (int i = 0; slo != null && i < slo.length(); i++) {
            JSONObject s = slo.getJSONObject(i);
            slos.put(new JSONObject().put("id", String.valueOf(s.optLong("id"))).put("name", s.optString("name"))
                    .put("description", s.optString("description")));
        }
        json.put("slo_details", slos);
        return json;
    }

    /** Common filters of the class lists: course, subjects, chapter, start between (ms, -1 = open). */
    static boolean matches(JSONObject cls, Request r) {
        long course = r.longParam("filters[course_id]", -1);
        List<Long> subjects = r.idList("filters[subject_id]");
        List<Long> chapters = r.idList("filters[chapter_id]");
        return (course < 0 || cls.optLong("courseId") == course)
                && (subjects.isEmpty() || subjects.contains(cls.optLong("subjectId")))
                && (chapters.isEmpty() || chapters.contains(cls.optLong("chapterId")));
    }

    static JSONArray sortedByStart(List<JSONObject> items, boolean newestFirst) {
        items.sort((a, b) -> newestFirst ? Long.compare(b.optLong("start"), a.optLong("start"))
                : Long.compare(a.optLong("start"), b.optLong("start")));
        return ReplacementServer.array(items);
    }

    // ------------------------------------------------------------------ paid classes

    private Reply paidClasses(Request r) throws JSONException {
        Store.User user = r.requireUser();
        Set<Long> batches = userBatchIds(user.id);
        String batchFilter = r.param("filters[batch_id]", "");
        if (!batchFilter.isEmpty()) {
            batches.retainAll(ids(r, "filters[batch_id]"));
        }
        long from = secondsFilter(r, "filters[start_time]");
        long to = secondsFilter(r, "filters[end_time]");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : classes()) {
            if ("batch".equals(cls.optString("kind")) && batches.contains(cls.optLong("batchId")) && matches(cls, r)
                    && (from < 0 || cls.optLong("start") >= from) && (to < 0 || cls.optLong("start") <= to)) {
                result.add(cls);
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject cls : result) {
            data.put(classJson(cls, user.id));
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ free classes

    private JSONObject freeJson(JSONObject cls, long userId) throws JSONException {
        JSONObject json = classJson(cls, userId);
        JSONObject map = studentMap(userId, cls.optLong("id"));
        boolean past = cls.optLong("end") < store.now();
        json.put("stime_info", Store.dateTime(store.now()));
        json.put("smap_id", map == null ? 0 : map.optLong("id"));
        json.put("smap_class_id", map == null ? 0 : cls.optLong("id"));
        json.put("smap_is_attended", past && joined(userId, cls.optLong("id")) ? 1 : 0);
        json.put("smap_attendee_url", "");
        json.put("attendee_limit", cls.optInt("attendeeLimit"));
        json.put("interested_student_count", interested(cls));
        json.put("image", server.url(cls.optString("image")));
        json.put("desktop_thumbnail", server.url(cls.optString("image")));
        return json;
    }

    private int interested(JSONObject cls) {
        int count = cls.optInt("interested");
        Set<Long> removed = new LinkedHashSet<>();
        for (JSONObject gone : store.records(REMOVED_MAPS)) {
            removed.add(gone.optLong("smapId"));
        }
        for (JSONObject map : store.records(MAPS)) {
            if (map.optLong("classId") == cls.optLong("id") && !removed.contains(map.optLong("id"))) {
                count++;
            }
        }
        return count;
    }

    private Reply freeClasses(Request r) throws JSONException {
        Store.User user = r.requireUser();
        long notEndedBy = secondsFilter(r, "filters[dt]");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : classes()) {
            if ("free".equals(cls.optString("kind")) && matches(cls, r) && (notEndedBy < 0 || cls.optLong("end") > notEndedBy)) {
                result.add(cls);
            }
        }
        sortedByStart(result, false);
        JSONArray data = new JSONArray();
        for (JSONObject cls : result) {
            data.put(freeJson(cls, user.id));
        }
        return Reply.ok(data);
    }

    private Reply freeClass(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject cls = classById(r.pathLong("id"));
        if (cls == null || !"free".equals(cls.optString("kind"))) {
            return Reply.ok(new JSONArray());
        }
        return Reply.ok(new JSONArray().put(freeJson(cls, user.id)));
    }

    private Reply recording(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject cls = classById(r.pathLong("id"));
        boolean allowed = cls != null && ("free".equals(cls.optString("kind"))
                || userBatchIds(user.id).contains(cls.optLong("batchId"))
                || (cls.optBoolean("premiumDemo") && isPremium(user.id, cls.optLong("courseId"))));
        if (!allowed || cls.optString("mnRecordingUrl").isEmpty() || cls.optLong("end") > store.now()) {
            throw new ApiError(ApiError.TOAST, "The recording of this class is not available");
        }
        JSONObject root = new JSONObject();
        root.put("status", "success");
        root.put("data", new JSONObject().put("mn_recording_url", server.url(cls.optString("mnRecordingUrl"))));
        return Reply.json(root);
    }

    // ------------------------------------------------------------------ professors, chapters

    private Reply professors(Request r) throws JSONException {
        r.requireUser();
        JSONArray data = new JSONArray();
        for (long id : ids(r, "filters[prof_id]")) {
            JSONObject prof = seed.byId("professors", id);
            if (prof != null) {
                data.put(new JSONObject()
                        .put("prof_id", String.valueOf(id))
                        .put("prof_name", prof.optString("name"))
                        .put("prof_qualification", prof.optString("qualification"))
                        .put("prof_image_medium", server.url(prof.optString("image")))
                        .put("prof_about", prof.optString("about"))
                        .put("prof_expert_in_subject", prof.optInt("expertInSubject")));
            }
        }
        return Reply.ok(data);
    }

    private Reply chapterImages(Request r) throws JSONException {
        JSONArray data = new JSONArray();
        for (long id : ids(r, "filters[id]")) {
            JSONObject chapter = seed.byId("chapters", id);
            if (chapter != null) {
                String image = chapter.optString("image");
                // the app puts its API domain in front of an image path
                data.put(new JSONObject().put("id", String.valueOf(id))
                        .put("fullImgUrl", image.startsWith("/") ? image.substring(1) : image));
            }
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ student maps

    private Reply attendance(Request r) throws JSONException {
        Store.User user = r.requireUser();
        Set<Long> batches = userBatchIds(user.id);
        long from = secondsFilter(r, "filters[start_time]");
        long to = secondsFilter(r, "filters[end_time]");
        long now = store.now();
        Map<Long, int[]> bySubject = new LinkedHashMap<>();
        for (long subjectId : r.idList("filters[subject_id]")) {
            bySubject.put(subjectId, new int[3]);
        }
        int[] total = new int[3];
        for (JSONObject cls : classes()) {
            long start = cls.optLong("start");
            boolean inRange = from < 0 && to < 0 ? start <= now
                    : (from < 0 || start >= from) && (to < 0 || start <= to);
            if (!"batch".equals(cls.optString("kind")) || !batches.contains(cls.optLong("batchId")) || !matches(cls, r)
                    || !inRange) {
                continue;
            }
            int[] counts = bySubject.get(cls.optLong("subjectId"));
            for (int[] c : new int[][]{counts == null ? new int[3] : counts, total}) {
                c[2]++;
                if (cls.optLong("end") <= now) {
                    c[attended(user.id, cls) ? 0 : 1]++;
                }
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Long, int[]> e : bySubject.entrySet()) {
            data.put(counts(String.valueOf(e.getKey()), e.getValue()));
        }
        data.put(counts("total", total));
        return Reply.ok(data);
    }

    private static JSONObject counts(String subjectId, int[] c) throws JSONException {
        return new JSONObject().put("subject_id", subjectId).put("attended", String.valueOf(c[0]))
                .put("not_attended", String.valueOf(c[1])).put("total", String.valueOf(c[2]));
    }

    private Reply interestedCounts(Request r) throws JSONException {
        r.requireUser();
        JSONObject data = new JSONObject();
        for (long id : ids(r, "filters[class_id]")) {
            JSONObject cls = classById(id);
            if (cls != null && "free".equals(cls.optString("kind"))) {
                data.put(String.valueOf(id), String.valueOf(interested(cls)));
            }
        }
        return Reply.ok(data);
    }

    private Reply attendeeUrl(Request r) throws JSONException {
        Store.User user = r.requireUser();
        long classId = r.longParam("filters[smap_class_id]", -1);
        JSONObject cls = classById(classId);
        boolean allowed = cls != null && (("free".equals(cls.optString("kind")) && studentMap(user.id, classId) != null)
                || userBatchIds(user.id).contains(cls.optLong("batchId")));
        if (!allowed) {
            // the free-class parser reads this refusal from responseCode and message
            JSONObject root = new JSONObject().put("status", 0).put("responseCode", ApiError.POPUP)
                    .put("message", "Please enrol in this class first")
                    .put("error", new JSONObject().put("code", ApiError.POPUP).put("message", "Please enrol in this class first"));
            return Reply.json(root);
        }
        store.add(JOINS, new JSONObject().put("userId", user.id).put("classId", classId));
        return Reply.ok(new JSONArray().put(new JSONObject()
                .put("smap_attendee_url", server.url("/live/classroom/" + classId))));
    }

    private Reply studentMaps(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONArray data = new JSONArray();
        for (long classId : ids(r, "filters[smap_class_id]")) {
            JSONObject map = studentMap(user.id, classId);
            JSONObject cls = classById(classId);
            if (map != null && cls != null) {
                data.put(new JSONObject().put("smap_id", String.valueOf(map.optLong("id")))
                        .put("class_id", String.valueOf(classId)).put("smap_class_id", String.valueOf(classId))
                        .put("smap_is_attended", cls.optLong("end") < store.now() && attended(user.id, cls) ? "1" : "0"));
            }
        }
        return Reply.ok(data);
    }

    private Reply enrolFree(Request r) throws JSONException {
        Store.User user = r.requireUser(r.pathLong("userId"));
        JSONObject cls = classById(r.longParam("class_id", -1));
        if (cls == null || !"free".equals(cls.optString("kind")) || cls.optLong("batchId") != r.pathLong("batchId")) {
            throw ApiError.invalid("No such free class in this batch");
        }
        JSONObject map = studentMap(user.id, cls.optLong("id"));
        if (map == null) {
            if (cls.optLong("end") < store.now()) {
                throw ApiError.invalid("This class is over");
            }
            if (interested(cls) >= cls.optInt("attendeeLimit")) {
                throw ApiError.invalid("Sorry, this class is full");
            }
            map = store.add(MAPS, new JSONObject().put("userId", user.id).put("classId", cls.optLong("id"))
                    .put("feature", "freemium"));
        }
        return Reply.ok(new JSONObject().put("success", true).put("smap_id", map.optLong("id")));
    }

    // ------------------------------------------------------------------ batch choice

    private List<JSONObject> openBatchesOf(long courseId, String attributeId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject batch : seed.where("batches", "courseId", courseId)) {
            if (batch.optBoolean("open") && (attributeId == null || attributeId.isEmpty()
                    || Seed.ids(batch.optJSONArray("attributeIds")).isEmpty()
                    || batch.optJSONArray("attributeIds").toString().contains(attributeId))) {
                result.add(batch);
            }
        }
        return result;
    }

    private Reply openBatches(Request r) throws JSONException {
        r.requireUser();
        JSONArray data = new JSONArray();
        for (JSONObject batch : openBatchesOf(r.longParam("filters[course_id]", -1), r.param("filters[attribute_id]"))) {
            data.put(new JSONObject().put("batch_id", String.valueOf(batch.optLong("id"))).put("batch_name", batch.optString("name")));
        }
        return Reply.ok(data);
    }

    private int studentCount(JSONObject batch) {
        int count = batch.optInt("studentCount");
        for (JSONObject choice : store.records(BATCH_CHOICES)) {
            if (choice.optLong("batchId") == batch.optLong("id")) {
                count++;
            }
        }
        return count;
    }

    private Reply batchSchedules(Request r) throws JSONException {
        r.requireUser();
        JSONArray data = new JSONArray();
        for (long batchId : ids(r, "filters[batch_id]")) {
            JSONObject batch = seed.byId("batches", batchId);
            JSONArray schedule = batch == null ? null : batch.optJSONArray("schedule");
            for (int i = 0; schedule != null && i < schedule.length(); i++) {
                JSONObject row = schedule.getJSONObject(i);
                data.put(new JSONObject().put("batch_id", String.valueOf(batchId))
                        .put("batch_name", batch.optString("name"))
                        .put("batch_schedule_weekday", String.valueOf(row.optInt("weekday")))
                        .put("batch_schedule_start_time", row.optString("startTime"))
                        .put("batch_schedule_display_duration", row.optString("duration"))
                        .put("batch_student_limit", String.valueOf(batch.optInt("studentLimit")))
                        .put("batch_student_count", String.valueOf(studentCount(batch)))
                        .put("language", batch.optString("language", "English"))
                        .put("batch_start_date", batch.optString("startDate")));
            }
        }
        return Reply.ok(data);
    }

    private Reply chooseBatch(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("students", -1));
        JSONObject batch = seed.byId("batches", r.pathLong("batchId"));
        if (batch == null || !batch.optBoolean("open")) {
            throw ApiError.invalid("This batch is not open");
        }
        boolean boughtLive = false;
        for (Store.Purchase purchase : store.activePurchases(user.id)) {
            JSONObject product = seed.byId("products", purchase.productId);
            JSONArray rules = product == null ? null : product.optJSONArray("access");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                boughtLive |= rules.getJSONObject(i).optLong("courseId") == batch.optLong("courseId")
                        && rules.getJSONObject(i).optInt("isLive") > 0;
            }
        }
        if (!boughtLive) {
            throw new ApiError(ApiError.POPUP, "Buy the live classes of this course to join a batch");
        }
        if (batch.optInt("studentLimit") > 0 && studentCount(batch) >= batch.optInt("studentLimit")) {
            throw new ApiError(ApiError.POPUP, "This batch is full");
        }
        store.add(BATCH_CHOICES, new JSONObject().put("userId", user.id).put("batchId", batch.optLong("id")));
        return Reply.ok(new JSONObject().put("message", "Added to " + batch.optString("name")));
    }
}
