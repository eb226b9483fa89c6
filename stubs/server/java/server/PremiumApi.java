// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// PremiumApi (registered by LiveClassApi, whose classes it shares) serves the premium services: classes of other batches and 1:1 doubt classes (parser: PremiumServicesParser;
// seed-live.json). Every endpoint here refuses (code 1) a caller who is not eligible: eligible means a running purchase
// giving live classes of the course with the premium batch attribute 9 (product 506 in the seed).
//   GET  /etutorapi/v2/classes?type=unlimited  filters[course_id], filters[subject_id], filters[chapter_id],
//        filters[batch_language], excludes[batch_id], filters[start_time], filters[end_time] (seconds)
//        -> data[classes of the other batches in that language starting in the range] (fields as LiveClassApi)
//   POST /etutorapi/v2/classes/{id}/student_maps?user_id=  User_id, feature=explore_batch -> data true (enrolled)
//   POST /etutorapi/v2/classes/{id}/student_maps/{smapId}?user_id=  action=delete      -> data "deleted"
//   GET  /etutorapi/v2/classes?type=scheduled  filters[course_id], filters[subject_id], filters[chapter_id],
//        excludes[batch_id], filters[start_time], filters[end_time], filters[smap_is_attended], limit
//        -> data[the classes of other batches the caller is enrolled in (smap_id set)]
//   GET  /etutorapi/v2/classes?type=oneonone  filters[course_id], filters[subject_id], filters[start_time] (starting
//        from), filters[end_time] (ended by), limit -> data[the caller's 1:1 doubt classes]; with end_time only
//        attended ones
//   GET  /etutorapi/v2/classes?type=stats  filters[student_id] (the caller)
//        -> data{total_alloted, total_weekly_alloted, total_consumed, total_consumed_weekly}
//   GET  /etutorapi/v2/slots  filters[course_id], filters[subject_id], filters[date] (yyyy-MM-dd, India)
//        -> data[{mentor_slot_id, mentor_slot_date, mentor_slot_start_time, mentor_slot_end_time, mentor_slot_available}]
//   POST /etutorapi/v2/slots  mentor_slot_id, student_id -> data{message}; books the slot as a 1:1 class while the
//        quota (seed oneToOneQuota: total, and weekly = bookings of the last 7 days) is not used up
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class PremiumApi {

    static final String BOOKINGS = "oneToOneBookings";
    private static final long WEEK = 7L * 24 * 3600 * 1000;
    private static final long SLOT_DATE_BASE = 1000000L;

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final LiveClassApi live;

    PremiumApi(ReplacementServer server, LiveClassApi live) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
        this.live = live;
    }

    void register(Router router) {
        router.get("/etutorapi/v2/classes?type=unlimited", this::otherBatchClasses);
        router.get("/etutorapi/v2/classes?type=scheduled", this::enrolledOtherBatchClasses);
        router.get("/etutorapi/v2/classes?type=oneonone", this::oneToOneClasses);
        router.get("/etutorapi/v2/classes?type=stats", this::consumption);
        router.post("/etutorapi/v2/classes/{id}/student_maps", this::enrol);
        router.post("/etutorapi/v2/classes/{id}/student_maps/{smapId}", this::unsubscribe);
        router.get("/etutorapi/v2/slots", this::slots);
        router.post("/etutorapi/v2/slots", this::book);
    }

    /** The logged-in user, who must be eligible for premium services in the given course (-1: in any course). */
    private Store.User eligibleUser(Request r, long courseId) {
        Store.User user = r.requireUser();
        boolean eligible = false;
        for (JSONObject course : seed.all("courses")) {
            eligible |= (courseId < 0 || course.optLong("id") == courseId) && live.isPremium(user.id, course.optLong("id"));
        }
        if (!eligible) {
            throw new ApiError(ApiError.POPUP, "Premium services are not part of your subscription");
        }
        return user;
    }

    private static long course(Request r) {
        return r.longParam("filters[course_id]", 103);
    }

    private boolean inRange(JSONObject cls, Request r) {
        long from = LiveClassApi.secondsFilter(r, "filters[start_time]");
        long to = LiveClassApi.secondsFilter(r, "filters[end_time]");
        return (from < 0 || cls.optLong("start") >= from) && (to < 0 || cls.optLong("start") <= to);
    }

    private JSONArray answer(List<JSONObject> classes, long userId, Request r) throws JSONException {
        LiveClassApi.sortedByStart(classes, false);
        int limit = (int) r.longParam("limit", Integer.MAX_VALUE);
        JSONArray data = new JSONArray();
        for (int i = 0; i < classes.size() && i < limit; i++) {
            data.put(live.classJson(classes.get(i), userId));
        }
        return data;
    }

    // ------------------------------------------------------------------ other batches

    private Reply otherBatchClasses(Request r) throws JSONException {
        Store.User user = eligibleUser(r, course(r));
        Set<Long> own = live.userBatchIds(user.id);
        own.addAll(LiveClassApi.ids(r, "excludes[batch_id]"));
        String language = r.param("filters[batch_language]", "");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : live.classes()) {
            if ("batch".equals(cls.optString("kind")) && !own.contains(cls.optLong("batchId"))
                    && LiveClassApi.matches(cls, r) && inRange(cls, r) && cls.optLong("start") > store.now()
                    && (language.isEmpty() || language.equalsIgnoreCase(live.language(cls.optLong("batchId"))))) {
                result.add(cls);
            }
        }
        return Reply.ok(answer(result, user.id, r));
    }

    private Reply enrolledOtherBatchClasses(Request r) throws JSONException {
        Store.User user = eligibleUser(r, course(r));
        Set<Long> own = live.userBatchIds(user.id);
        own.addAll(LiveClassApi.ids(r, "excludes[batch_id]"));
        boolean attendedOnly = "1".equals(r.param("filters[smap_is_attended]"));
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : live.classes()) {
            boolean mapped = live.studentMap(user.id, cls.optLong("id")) != null
                    || (cls.optBoolean("premiumDemo") && "batch".equals(cls.optString("kind")));
            if ("batch".equals(cls.optString("kind")) && !own.contains(cls.optLong("batchId")) && mapped
                    && LiveClassApi.matches(cls, r) && inRange(cls, r)
                    && (!attendedOnly || (cls.optLong("end") < store.now() && live.attended(user.id, cls)))) {
                result.add(cls);
            }
        }
        JSONArray data = answer(result, user.id, r);
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);
            if (json.optString("smap_id").isEmpty()) {
                json.put("smap_id", "0");
            }
        }
        return Reply.ok(data);
    }

    private Reply enrol(Request r) throws JSONException {
        JSONObject cls = live.classById(r.pathLong("id"));
        if (cls == null || !"batch".equals(cls.optString("kind"))) {
            throw ApiError.invalid("No such class");
        }
        Store.User user = eligibleUser(r, cls.optLong("courseId"));
        if (r.longParam("user_id", user.id) != user.id) {
            throw new ApiError(ApiError.INVALID_USER_ID, "You are not allowed to access this user");
        }
        if (live.userBatchIds(user.id).contains(cls.optLong("batchId")) || cls.optLong("start") <= store.now()) {
            throw ApiError.invalid("You cannot enrol in this class");
        }
        if (live.studentMap(user.id, cls.optLong("id")) == null) {
            store.add(LiveClassApi.MAPS, new JSONObject().put("userId", user.id).put("classId", cls.optLong("id"))
                    .put("feature", r.param("feature", "explore_batch")));
        }
        return Reply.ok(true);
    }

    private Reply unsubscribe(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject map = live.studentMap(user.id, r.pathLong("id"));
        if (map == null || map.optLong("id") != r.pathLong("smapId") || !"delete".equals(r.param("action"))) {
            throw ApiError.invalid("You are not enrolled in this class");
        }
        store.add(LiveClassApi.REMOVED_MAPS, new JSONObject().put("smapId", map.optLong("id")).put("userId", user.id));
        return Reply.ok("deleted");
    }

    // ------------------------------------------------------------------ 1:1 doubt classes

    /** The user's 1:1 classes in a course (-1: any): the seeded history of premium students, and their bookings. */
    private List<JSONObject> oneToOnes(long userId, long courseId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : live.classes()) {
            if ("oneonone".equals(cls.optString("kind")) && (courseId < 0 || cls.optLong("courseId") == courseId)
                    && cls.optBoolean("premiumDemo") && live.isPremium(userId, cls.optLong("courseId"))) {
                result.add(cls);
            }
        }
        for (JSONObject booking : store.records(BOOKINGS)) {
            if (booking.optLong("userId") == userId && (courseId < 0 || booking.optLong("courseId") == courseId)) {
                JSONObject slot = seed.byId("mentorSlots", booking.optLong("templateId"));
                result.add(new JSONObject()
                        .put("id", booking.optLong("classId")).put("kind", "oneonone").put("courseId", booking.optLong("courseId"))
                        .put("subjectId", slot.optLong("subjectId")).put("chapterId", 0)
                        .put("batchId", 0).put("professorId", slot.optLong("professorId"))
                        .put("title", "1:1 doubt class")
                        .put("description", "Booked doubt class")
                        .put("duration", (booking.optLong("end") - booking.optLong("start")) / 60000L)
                        .put("start", booking.optLong("start")).put("end", booking.optLong("end")));
            }
        }
        return result;
    }

    private Reply oneToOneClasses(Request r) throws JSONException {
        Store.User user = eligibleUser(r, course(r));
        long from = LiveClassApi.secondsFilter(r, "filters[start_time]");
        long endedBy = LiveClassApi.secondsFilter(r, "filters[end_time]");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject cls : oneToOnes(user.id, course(r))) {
            if (LiveClassApi.matches(cls, r) && (from < 0 || cls.optLong("start") >= from)
                    && (endedBy < 0 || (cls.optLong("end") <= endedBy && live.attended(user.id, cls)))) {
                result.add(cls);
            }
        }
        return Reply.ok(answer(result, user.id, r));
    }

    private int[] used(long userId) throws JSONException {
        int total = 0;
        int week = 0;
        for (JSONObject cls : oneToOnes(userId, -1)) {
            if (cls.optBoolean("premiumDemo")) {
                total++;
            }
        }
        for (JSONObject booking : store.records(BOOKINGS)) {
            if (booking.optLong("userId") == userId) {
                total++;
                if (booking.optLong("bookedAt") > store.now() - WEEK) {
                    week++;
                }
            }
        }
        return new int[]{total, week};
    }

    private Reply consumption(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("filters[student_id]", -1));
        eligibleUser(r, -1);
        JSONObject quota = seed.settingObject("oneToOneQuota");
        int[] used = used(user.id);
        return Reply.ok(new JSONObject()
                .put("total_alloted", quota.optInt("total")).put("total_weekly_alloted", quota.optInt("weekly"))
                .put("total_consumed", used[0]).put("total_consumed_weekly", used[1]));
    }

    private static long slotStart(String date, String time) {
        return Store.parseDateTime(date + " " + time);
    }

    private Reply slots(Request r) throws JSONException {
        Store.User user = eligibleUser(r, course(r));
        String date = r.param("filters[date]", "");
        long day = Store.parseDateTime(date);
        if (day < 0) {
            throw ApiError.invalid("Please choose a date");
        }
        String yymmdd = Store.format("yyMMdd", day);
        JSONArray data = new JSONArray();
        for (JSONObject slot : seed.all("mentorSlots")) {
            if (slot.optLong("courseId") != course(r) || !LiveClassApi.matches(slot, r)) {
                continue;
            }
            long slotId = slot.optLong("id") * SLOT_DATE_BASE + Long.parseLong(yymmdd);
            boolean taken = false;
            for (JSONObject booking : store.records(BOOKINGS)) {
                taken |= booking.optLong("slotId") == slotId;
            }
            data.put(new JSONObject().put("mentor_slot_id", slotId).put("mentor_slot_date", date)
                    .put("mentor_slot_start_time", slot.optString("startTime"))
                    .put("mentor_slot_end_time", slot.optString("endTime"))
                    .put("mentor_slot_available", taken ? "0" : "1"));
        }
        return Reply.ok(data);
    }

    private Reply book(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("student_id", -1));
        long slotId = r.longParam("mentor_slot_id", -1);
        JSONObject slot = seed.byId("mentorSlots", slotId / SLOT_DATE_BASE);
        String code = String.format(Locale.ENGLISH, "%06d", Math.max(0, slotId) % SLOT_DATE_BASE);
        String date = "20" + code.substring(0, 2) + "-" + code.substring(2, 4) + "-" + code.substring(4);
        if (Store.parseDateTime(date) < 0) {
            slot = null;
        }
        if (slot == null) {
            throw ApiError.invalid("No such slot");
        }
        eligibleUser(r, slot.optLong("courseId"));
        for (JSONObject booking : store.records(BOOKINGS)) {
            if (booking.optLong("slotId") == slotId) {
                throw new ApiError(ApiError.POPUP, "This slot is already booked");
            }
        }
        JSONObject quota = seed.settingObject("oneToOneQuota");
        int[] used = used(user.id);
        if (used[0] >= quota.optInt("total")) {
            throw new ApiError(ApiError.POPUP, "You have used all your 1:1 doubt classes");
        }
        if (used[1] >= quota.optInt("weekly")) {
            throw new ApiError(ApiError.POPUP, "You have used all your 1:1 doubt classes for this week");
        }
        long start = slotStart(date, slot.optString("startTime"));
        long end = slotStart(date, slot.optString("endTime"));
        store.add(BOOKINGS, new JSONObject().put("userId", user.id).put("slotId", slotId)
                .put("templateId", slot.optLong("id")).put("courseId", slot.optLong("courseId"))
                .put("classId", slotId).put("start", start).put("end", end).put("bookedAt", store.now()));
        return Reply.ok(new JSONObject().put("message", "Your 1:1 doubt class is booked for " + date + " at "
                + slot.optString("startTime").substring(0, 5)));
    }
}
