// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The seed data (stubs/server/seed.json), read-only. Every top-level array of objects with an "id" is a
 * kind ("boards", "grades", "courses", "subjects", "textbooks", "chapters", "topics", "videos", "ebooks",
 * "revisionNotes", "tests", "questions", "products", "batches", "countries", "states", "cities",
 * "assets"); other top-level values are settings. Handlers must not change the objects returned here:
 * they build their answers in new objects.
 *
 * The links: course -> boardIds, gradeIds, tagIds; textbook -> subjectId, courseIds; chapter ->
 * textbookIds; topic, video, ebook, revision note, question -> chapterId; test -> courseId, subjectId,
 * chapterIds, questionIds; product -> access [{courseId, subjectIds ([] = all), isLive,
 * isDoubtsOnChat}], batchId.
 */
public final class Seed {

    private final JSONObject root;
    private final Map<String, Map<Long, JSONObject>> kinds = new LinkedHashMap<>();

    Seed(String jsonText) throws JSONException {
        this.root = new JSONObject(jsonText);
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = root.optJSONArray(key);
            if (array == null) {
                continue;
            }
            Map<Long, JSONObject> byId = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && item.has("id")) {
                    byId.put(item.getLong("id"), item);
                }
            }
            kinds.put(key, byId);
        }
    }

    /** All items of a kind, in file order; empty for an unknown kind. */
    public List<JSONObject> all(String kind) {
        Map<Long, JSONObject> byId = kinds.get(kind);
        return byId == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(byId.values());
    }

    /** One item, or null. */
    public JSONObject byId(String kind, long id) {
        Map<Long, JSONObject> byId = kinds.get(kind);
        return byId == null ? null : byId.get(id);
    }

    /** A top-level setting, e.g. "freeTrialDays" or "appVersion"; null when absent. */
    public Object setting(String key) {
        return root.opt(key);
    }

    public JSONObject settingObject(String key) {
        return root.optJSONObject(key);
    }

    /** Items of a kind whose numeric field equals value, e.g. where("videos", "chapterId", 2001). */
    public List<JSONObject> where(String kind, String field, long value) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : all(kind)) {
            if (item.has(field) && item.optLong(field) == value) {
                result.add(item);
            }
        }
        return result;
    }

    /** Items of a kind whose id-array field holds value, e.g. containing("textbooks", "courseIds", 103). */
    public List<JSONObject> containing(String kind, String arrayField, long value) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : all(kind)) {
            if (ids(item.optJSONArray(arrayField)).contains(value)) {
                result.add(item);
            }
        }
        return result;
    }

    /** True when the item carries "paid": true (or 1). */
    public static boolean isPaid(JSONObject item) {
        Object paid = item.opt("paid");
        return Boolean.TRUE.equals(paid) || (paid instanceof Number && ((Number) paid).intValue() != 0)
                || "1".equals(paid) || "true".equals(paid);
    }

    /**
     * The courses an item belongs to: a course itself; a textbook's courseIds; a chapter's textbooks'
     * courses; anything with a chapterId through its chapter; a test's courseId (or its chapters').
     */
    public Set<Long> courseIdsOf(String kind, JSONObject item) {
        Set<Long> result = new LinkedHashSet<>();
        if (item == null) {
            return result;
        }
        if ("courses".equals(kind)) {
            result.add(item.optLong("id"));
        } else if ("textbooks".equals(kind)) {
            result.addAll(ids(item.optJSONArray("courseIds")));
        } else if ("chapters".equals(kind)) {
            for (long textbookId : ids(item.optJSONArray("textbookIds"))) {
                result.addAll(courseIdsOf("textbooks", byId("textbooks", textbookId)));
            }
        } else if (item.has("courseId")) {
            result.add(item.optLong("courseId"));
        } else if (item.has("chapterId")) {
            result.addAll(courseIdsOf("chapters", byId("chapters", item.optLong("chapterId"))));
        } else if (item.has("chapterIds")) {
            for (long chapterId : ids(item.optJSONArray("chapterIds"))) {
                result.addAll(courseIdsOf("chapters", byId("chapters", chapterId)));
            }
        }
        return result;
    }

    /** The subjects an item belongs to, found the same way as its courses. */
    public Set<Long> subjectIdsOf(String kind, JSONObject item) {
        Set<Long> result = new LinkedHashSet<>();
        if (item == null) {
            return result;
        }
        if ("subjects".equals(kind)) {
            result.add(item.optLong("id"));
        } else if ("textbooks".equals(kind) || item.has("subjectId")) {
            result.add(item.optLong("subjectId"));
        } else if ("chapters".equals(kind)) {
            for (long textbookId : ids(item.optJSONArray("textbookIds"))) {
                result.addAll(subjectIdsOf("textbooks", byId("textbooks", textbookId)));
            }
        } else if (item.has("chapterId")) {
            result.addAll(subjectIdsOf("chapters", byId("chapters", item.optLong("chapterId"))));
        } else if (item.has("chapterIds")) {
            for (long chapterId : ids(item.optJSONArray("chapterIds"))) {
                result.addAll(subjectIdsOf("chapters", byId("chapters", chapterId)));
            }
        }
        return result;
    }

    /** The chapter an item hangs off (through chapterId), or the item itself for a chapter. */
    public JSONObject chapterOf(String kind, JSONObject item) {
        if ("chapters".equals(kind)) {
            return item;
        }
        return item != null && item.has("chapterId") ? byId("chapters", item.optLong("chapterId")) : null;
    }

    /** The city whose pin codes hold pin, or null: a pin code is valid only when it belongs to a seed city. */
    public JSONObject cityOfPincode(String pin) {
        for (JSONObject city : all("cities")) {
            JSONArray pins = city.optJSONArray("pincodes");
            for (int i = 0; pins != null && i < pins.length(); i++) {
                if (pin.equals(pins.optString(i))) {
                    return city;
                }
            }
        }
        return null;
    }

    /** The numbers of a JSON array of ids; empty for null. */
    public static Set<Long> ids(JSONArray array) {
        Set<Long> result = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optLong(i));
            }
        }
        return result;
    }

    public static JSONArray toArray(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    /** A seed path such as "/img/x.png" made absolute on the server; full URLs stay as they are. */
    public static String url(String baseUrl, String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return "";
        }
        return pathOrUrl.startsWith("/") ? baseUrl + pathOrUrl : pathOrUrl;
    }
}
