// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// EtutorApi serves (parser: LiveClassParser GET_STUDENT_BATCHES_DETAILS):
//   GET /etutorapi/v2/batch_student_maps?type=details&filters[course_id]=<ids>&filters[source_id]=2
//       -> data[{batch_id, batch_name, course_id, subject_id (comma-separated)}]
//       The caller's batches: the seed batch of every running purchase whose product has a batchId, limited to
//       the asked courses when filters[course_id] is given; plus the batches the caller chose (LiveClassApi), with
//       batch_language.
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
        List<Store.Purchase> purchases = store.activePurchases(user.id);
        List<Long> batchIds = new java.util.ArrayList<>();
        for (Store.Purchase purchase : purchases) {
            JSONObject product = seed.byId("products", purchase.productId);
            batchIds.add(product == null || !product.has("batchId") ? -1 : product.optLong("batchId"));
        }
        for (JSONObject choice : store.records(LiveClassApi.BATCH_CHOICES)) {
            if (choice.optLong("userId") == user.id && !purchases.isEmpty()) {
                purchases.add(purchases.get(0));
                batchIds.add(choice.optLong("batchId"));
            }
        }
        for (int i = 0; i < purchases.size(); i++) {
            Store.Purchase purchase = purchases.get(i);
            JSONObject batch = seed.byId("batches", batchIds.get(i));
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
                    .put("batch_language", batch.optString("language", "English"))
                    .put("user_id", String.valueOf(user.id))
                    .put("start_date", Store.date(purchase.startMillis))
                    .put("end_date", Store.date(purchase.endMillis)));
        }
        return Reply.ok(data);
    }
}
