// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// PurchaseApi serves (parser: ProductPurchaseParser ORDER_SEARCH_PAID_INFO / ORDER_SEARCH_INFO / HAS_SD_CARD_PRODUCT):
//   POST /purchaseapi/v1/orderSearch   data[data][type] = paid_info | order_search_info,
//        data[data][filters][user_id] (the caller), data[data][filters][product_active] (1 = running orders only)
//        -> {"status":1,"status_code":200,"data":{"orders":[...]}} (this API's own envelope)
//        paid_info:         order{order_id, product_id, learning_mode_id, has_sdcard, current_grade_id,
//                           access[{curriculum_id, course_id, subject_id, is_live, set_batch_dimension, dimensions{},
//                           is_doubt_on_chat}], grade_slots[{gradeId, startDate, endDate}]}
//        order_search_info: order{order_id, product_id, product_name, product_description, user_id,
//                           product_start_date, product_end_date}
// Orders exist only through ReplacementServer.recordPurchase (a test's own call): no HTTP endpoint records a
// purchase. Order, payment and verification endpoints added later must answer unpaid.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class PurchaseApi {

    private final Store store;
    private final Seed seed;

    PurchaseApi(ReplacementServer server) {
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.route("GET|POST", "/purchaseapi/v1/orderSearch", this::orderSearch);
    }

    private Reply orderSearch(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("data[data][filters][user_id]", -1));
        String type = r.param("data[data][type]", "order_search_info");
        if (!"paid_info".equals(type) && !"order_search_info".equals(type)) {
            throw ApiError.invalid("Unknown order search type " + type);
        }
        boolean activeOnly = "1".equals(r.param("data[data][filters][product_active]", "0"));
        List<Store.Purchase> purchases = activeOnly ? store.activePurchases(user.id) : store.purchases(user.id);
        JSONArray orders = new JSONArray();
        for (Store.Purchase purchase : purchases) {
            JSONObject product = seed.byId("products", purchase.productId);
            if (product == null) {
                continue;
            }
            orders.put("paid_info".equals(type) ? paidInfo(user, purchase, product) : orderInfo(user, purchase, product));
        }
        JSONObject root = new JSONObject();
        root.put("status", 1);
        root.put("status_code", 200);
        root.put("data", new JSONObject().put("orders", orders).put("total", orders.length()));
        return Reply.json(root);
    }

    private JSONObject paidInfo(Store.User user, Store.Purchase purchase, JSONObject product) throws JSONException {
        JSONObject order = new JSONObject();
        order.put("order_id", purchase.orderId);
        order.put("product_id", product.optLong("id"));
        order.put("learning_mode_id", product.optInt("learningModeId", 1));
        order.put("has_sdcard", String.valueOf(product.optInt("hasSdcard", 0)));
        order.put("current_grade_id", String.valueOf(user.getLong("grade_id")));
        JSONArray access = new JSONArray();
        Set<Long> grades = new LinkedHashSet<>();
        JSONArray rules = product.optJSONArray("access");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            JSONObject course = seed.byId("courses", rule.optLong("courseId"));
            if (course == null) {
                continue;
            }
            grades.addAll(Seed.ids(course.optJSONArray("gradeIds")));
            Set<Long> subjects = Seed.ids(rule.optJSONArray("subjectIds"));
            if (subjects.isEmpty()) {
                // access to the whole course: one row per subject the course teaches
                for (JSONObject textbook : seed.containing("textbooks", "courseIds", course.optLong("id"))) {
                    subjects.add(textbook.optLong("subjectId"));
                }
            }
            long boardId = Seed.ids(course.optJSONArray("boardIds")).isEmpty() ? 0
                    : Seed.ids(course.optJSONArray("boardIds")).iterator().next();
            for (long subjectId : subjects) {
                JSONObject row = new JSONObject();
                row.put("curriculum_id", String.valueOf(boardId));
                row.put("course_id", String.valueOf(course.optLong("id")));
                row.put("subject_id", String.valueOf(subjectId));
                row.put("is_live", String.valueOf(rule.optInt("isLive", 0)));
                row.put("set_batch_dimension", String.valueOf(rule.optInt("batchDimension", 0)));
                row.put("dimensions", rule.optJSONObject("dimensions") == null
                        ? new JSONObject() : ReplacementServer.copy(rule.optJSONObject("dimensions")));
                row.put("is_doubt_on_chat", String.valueOf(rule.optInt("isDoubtsOnChat", 0)));
                access.put(row);
            }
        }
        order.put("access", access);
        JSONArray slots = new JSONArray();
        for (long gradeId : grades) {
            slots.put(new JSONObject().put("gradeId", String.valueOf(gradeId))
                    .put("startDate", Store.date(purchase.startMillis)).put("endDate", Store.date(purchase.endMillis)));
        }
        order.put("grade_slots", slots);
        return order;
    }

    private JSONObject orderInfo(Store.User user, Store.Purchase purchase, JSONObject product) throws JSONException {
        return new JSONObject()
                .put("order_id", purchase.orderId)
                .put("product_id", String.valueOf(product.optLong("id")))
                .put("product_name", product.optString("name"))
                .put("product_description", product.optString("description"))
                .put("user_id", String.valueOf(user.id))
                .put("product_start_date", Store.dateTime(purchase.startMillis))
                .put("product_end_date", Store.dateTime(purchase.endMillis));
    }
}
