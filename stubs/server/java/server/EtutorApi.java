// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// EtutorApi serves (parser: LiveClassParser GET_STUDENT_BATCHES_DETAILS):
//   GET /etutorapi/v2/batch_student_maps?type=details&filters[course_id]=<ids>&filters[source_id]=2
//       -> data[{batch_id, batch_name, course_id, subject_id (comma-separated)}]
//       The caller's batches: the seed batch of every running purchase whose product has a batchId, limited to
//       the asked courses when filters[course_id] is given.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class EtutorApi {

    private final Store store;
    private final Seed seed;

    EtutorApi(ReplacementServer server) {
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/etutorapi/v2/batch_student_maps", this::batchStudentMaps);
    }

    private Reply batchStudentMaps(Request r) throws JSONException {
        Store.User user = r.requireUser();
        List<Long> courseIds = r.idList("filters[course_id]");
        JSONArray data = new JSONArray();
        Set<Long> seen = new HashSet<>();
        for (Store.Purchase purchase : store.activePurchases(user.id)) {
            JSONObject product = seed.byId("products", purchase.productId);
            if (product == null || !product.has("batchId")) {
                continue;
            }
            JSONObject batch = seed.byId("batches", product.optLong("batchId"));
            if (batch == null || !seen.add(batch.optLong("id"))
                    || (!courseIds.isEmpty() && !courseIds.contains(batch.optLong("courseId")))) {
                continue;
            }
            StringBuilder subjects = new StringBuilder();
            for (long subjectId : Seed.ids(batch.optJSONArray("subjectIds"))) {
                subjects.append(subjects.length() == 0 ? "" : ",").append(subjectId);
            }
            data.put(new JSONObject()
                    .put("batch_id", String.valueOf(batch.optLong("id")))
                    .put("batch_name", batch.optString("name"))
                    .put("course_id", String.valueOf(batch.optLong("courseId")))
                    .put("subject_id", subjects.toString())
                    .put("user_id", String.valueOf(user.id))
                    .put("start_date", Store.date(purchase.startMillis))
                    .put("end_date", Store.date(purchase.endMillis)));
        }
        return Reply.ok(data);
    }
}
