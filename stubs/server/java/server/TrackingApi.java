// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// TrackingApi serves (parsers: InternalTrackingManager.TrackingParser SEND_ACTIVITY_TRACKING,
// PushNotificationParser SEND_PUSH_NOTIFICATION_STATUS):
//   POST /trackingapi/v2/activity, /trackingapi/v1/activity   a batch of events as form arrays "i[field]"
//        (i = 0, 1, ...; each needs otype)                 -> data{received, ids[]}
//        Stored in store().records("tracking"), each with its fields, the caller's user id ("sessionUserId")
//        and "received".
//   POST /notificationapi/v1/devices   package_id, device_id, os_version, app_version, logged_in | isLogOut,
//        status, access_token, push_mode, device_type      -> data{device_id, status, logged_in}
//        One record per package and device in store().records("devices"), updated in place.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class TrackingApi {

    private final Store store;

    TrackingApi(ReplacementServer server) {
        this.store = server.store();
    }

    void register(Router router) {
        router.post("/trackingapi/v2/activity", this::activity);
        router.post("/trackingapi/v1/activity", this::activity);
        router.post("/notificationapi/v1/devices", this::device);
    }

    private Reply activity(Request r) throws JSONException {
        List<Map<String, String>> events = r.indexedGroups();
        if (events.isEmpty()) {
            throw ApiError.invalid("No tracking events in the request");
        }
        for (int i = 0; i < events.size(); i++) {
            String otype = events.get(i).get("otype");
            if (otype == null || otype.trim().isEmpty() || "null".equals(otype)) {
                throw ApiError.invalid("Tracking event " + i + " has no otype");
            }
        }
        Long userId = r.userId();
        JSONArray ids = new JSONArray();
        for (Map<String, String> event : events) {
            JSONObject record = new JSONObject(event);
            record.put("sessionUserId", userId == null ? JSONObject.NULL : userId);
            ids.put(store.add("tracking", record).getLong("id"));
        }
        return Reply.ok(new JSONObject().put("received", events.size()).put("ids", ids));
    }

    private Reply device(Request r) throws JSONException {
        String packageId = r.param("package_id", null);
        String deviceId = r.param("device_id", null);
        if (packageId == null || deviceId == null) {
            throw ApiError.invalid("package_id and device_id are required");
        }
        boolean loggedIn = "1".equals(r.param("logged_in", "0")) && !"1".equals(r.param("isLogOut", "0"));
        Long userId = r.userId();
        synchronized (store) {
            JSONObject record = null;
            for (JSONObject d : store.records("devices")) {
                if (packageId.equals(d.optString("package_id")) && deviceId.equals(d.optString("device_id"))) {
                    record = d;
                }
            }
            if (record == null) {
                record = store.add("devices", new JSONObject().put("package_id", packageId).put("device_id", deviceId));
            }
            for (Map.Entry<String, String> e : r.params().entrySet()) {
                if (!"id".equals(e.getKey())) {
                    record.put(e.getKey(), e.getValue());
                }
            }
            record.put("logged_in", loggedIn ? 1 : 0);
            record.put("userId", loggedIn && userId != null ? userId : JSONObject.NULL);
            record.put("updated", Store.dateTime(store.now()));
            return Reply.ok(new JSONObject().put("device_id", deviceId).put("status", record.optString("status", "1"))
                    .put("logged_in", loggedIn ? 1 : 0));
        }
    }
}
