// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// OfflineApi serves the SD-card offline mode (modules.offline: UserController, OfflineManager, OfflineParser):
//   GET  /offlineapi/v1/users/{id}?source=     the signed-in user only (session cookie)
//                                              -> data{userId, fName, lName, curriculumId, gradeId, email}
//   POST /offlineapi/v1/activate               userId, packageId, courseId, systemId, deviceType, source
//                                              -> always refused: {"status":0,"error":{code,message}}. Activation
//                                              issues the card's content key, which this server does not have: no
//                                              key is ever made here.
//   POST /offlineapi/v1/unbind                 userId, deviceId, deviceType (signed-in user)
//                                              -> data{message}
// The SD-card product itself is a seed product with hasSdcard 1 (product 504 in seed.json), reported by PurchaseApi's
// paid_info once a test records its purchase.
package server;

import org.json.JSONException;
import org.json.JSONObject;

final class OfflineApi {

    /** Error code of a refused activation. */
    static final int ACTIVATION_REFUSED = 4601;

    private final Store store;

    OfflineApi(ReplacementServer server) {
        this.store = server.store();
    }

    void register(Router router) {
        router.get("/offlineapi/v1/users/{id}", this::user);
        router.post("/offlineapi/v1/activate", this::activate);
        router.post("/offlineapi/v1/unbind", this::unbind);
    }

    private Reply user(Request r) throws JSONException {
        Store.User user = r.requireUser(r.pathLong("id"));
        String[] names = (user.get("first_name") != null ? user.get("first_name") : "").split(" ", 2);
        JSONObject data = new JSONObject();
        data.put("userId", user.id);
        data.put("fName", names[0]);
        data.put("lName", user.get("last_name") != null ? user.get("last_name") : names.length > 1 ? names[1] : "");
        data.put("curriculumId", user.getLong("curriculum_id"));
        data.put("gradeId", user.getLong("grade_id"));
        data.put("email", user.get("email") != null ? user.get("email") : "");
        return Reply.ok(data);
    }

    private Reply activate(Request r) {
        return Reply.fail(ACTIVATION_REFUSED, "Activation is not available for this card");
    }

    private Reply unbind(Request r) throws JSONException {
        r.requireUser(r.longParam("userId", -1));
        return Reply.ok(new JSONObject().put("message", "Device unbound"));
    }
}
