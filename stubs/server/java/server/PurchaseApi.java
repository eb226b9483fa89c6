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
//   GET  /purchaseapi/v1/products?type=advanced&filters=tag:PG_PLUS|is_active:1,2 | product_id:N
//        -> {"status":1,"status_code":200,"data":{"products":[{id, product_name, price_with_tax, original_price,
//           subject_ids, feature_summary, description, tags, subscription_type}]}}   (PurchaseParser product parser)
//   GET  /purchaseapi/v1/products/?type=all&filters=category_id:47
//        -> products[{product_id, product_name, curriculum_id, grade_id, category_id, price_with_tax, original_price,
//           offer_message, days_till_expiry}]
//   POST /purchaseapi/v1/orders  data[data][userId], data[data][products][i], data[data][amount] (must be the sum of
//        the products' prices), data[data][paymentModeId], data[data][addressId] ...
//        -> {"status_code":200,"data":{booking_id, order_id, payment_id, order_payment_id}} | {"status_code":400,"error"}
//   POST /purchaseapi/v2/payuHash  orderId (an order_payment_id), amount, name, email, phone
//        -> {"status":1,"data":{checksum, ..._hash, transactionDetails{returnUrl, cancelUrl, txnid, productinfo}}}
//   POST /purchaseapi/v2/payuResponse  payuResponseData (the checkout's JSON answer, txnid = order_payment_id)
//   POST /purchaseapi/v2/paymentResponse  data[data][order_payment_id]
//        -> {"status":1,"data":{"payment_status":1|0}}
//   POST /purchaseapi/v1/address  data[data][userId, countryId, pincode, postalAddress, stateId, cityId]
//        -> {"status_code":200,"data":{"id":"<address id>"}}
//   GET  /locationapi/v1/cities/_validate_pincode?pincode=  -> {"status":1,"data":{"is_valid":true|false}}
//   GET  /commonapi/v1/states?country_id=1  -> data{"states":{"<id>":"<name>"}}  (country 1 = India, seed-purchase.json)
//   GET  /commonapi/v1/cities?state_id=N    -> data{"<N>":{"<id>":"<name>"}}
// Orders exist only through ReplacementServer.recordPurchase (a test's own call): no HTTP endpoint records a
// purchase. Creating an order takes no money, and verification answers paid (payment_status 1) only when every
// product of the order is already a running purchase of its user, i.e. a test recorded it; else unpaid, whatever
// the gateway answer says.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
        router.get("/purchaseapi/v1/products", this::products);
        router.route("POST", "/purchaseapi/v1/orders", this::createOrder);
        router.route("POST", "/purchaseapi/v2/payuHash", this::payUHash);
        router.route("POST", "/purchaseapi/v2/payuResponse", this::payUResponse);
        router.route("POST", "/purchaseapi/v2/paymentResponse", this::paymentResponse);
        router.route("POST", "/purchaseapi/v1/address", this::address);
        router.get("/locationapi/v1/cities/_validate_pincode", this::validatePincode);
        router.get("/commonapi/v1/states", this::states);
        router.get("/commonapi/v1/cities", this::cities);
    }

    // ------------------------------------------------------------------ products

    private Reply products(Request r) throws JSONException {
        boolean advanced = "advanced".equals(r.param("type", "all"));
        JSONArray products = new JSONArray();
        for (JSONObject product : seed.all("products")) {
            if (!matches(product, r.param("filters", ""))) {
                continue;
            }
            JSONObject item = new JSONObject();
            if (advanced) {
                item.put("id", product.optLong("id"));
                item.put("product_name", product.optString("name"));
                item.put("price_with_tax", product.optInt("price"));
                item.put("original_price", String.valueOf(product.optInt("originalPrice")));
                item.put("subject_ids", product.optString("subjectIds"));
                item.put("feature_summary", product.optString("featureSummary"));
                item.put("description", product.optString("description"));
                item.put("tags", product.optString("tags"));
                item.put("subscription_type", product.optString("subscriptionType", "0"));
            } else {
                item.put("product_id", String.valueOf(product.optLong("id")));
                item.put("product_name", product.optString("name"));
                item.put("curriculum_id", String.valueOf(product.optLong("curriculumId")));
                item.put("grade_id", String.valueOf(product.optLong("gradeId")));
                item.put("category_id", String.valueOf(product.optLong("categoryId")));
                item.put("price_with_tax", String.valueOf(product.optInt("price")));
                item.put("original_price", String.valueOf(product.optInt("originalPrice")));
                item.put("offer_message", product.optString("offerMessage"));
                item.put("days_till_expiry", String.valueOf(product.optInt("validityDays")));
            }
            products.put(item);
        }
        return Reply.json(envelope(new JSONObject().put("products", products)));
    }

    /** filters "key:value|key:v1,v2": tag (contained in the product's tags), is_active, product_id, category_id. */
    private static boolean matches(JSONObject product, String filters) {
        for (String filter : filters.split("\\|")) {
            int colon = filter.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = filter.substring(0, colon).trim();
            List<String> values = java.util.Arrays.asList(filter.substring(colon + 1).trim().split(","));
            switch (key) {
                case "tag":
                    boolean tagged = false;
                    for (String tag : product.optString("tags").split(",")) {
                        tagged |= values.contains(tag.trim());
                    }
                    if (!tagged) {
                        return false;
                    }
                    break;
                case "is_active":
                    if (!values.contains(String.valueOf(product.optInt("isActive", 1)))) {
                        return false;
                    }
                    break;
                case "product_id":
                    if (!values.contains(String.valueOf(product.optLong("id")))) {
                        return false;
                    }
                    break;
                case "category_id":
                    if (!values.contains(String.valueOf(product.optLong("categoryId")))) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ orders and payment

    private Reply createOrder(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("data[data][userId]", -1));
        JSONArray productIds = new JSONArray();
        long total = 0;
        for (int i = 0; r.has("data[data][products][" + i + "]"); i++) {
            long productId = r.longParam("data[data][products][" + i + "]", -1);
            JSONObject product = seed.byId("products", productId);
            if (product == null) {
                return orderError("Product " + productId + " is not for sale");
            }
            productIds.put(productId);
            total += product.optInt("price");
        }
        if (productIds.length() == 0) {
            return orderError("No product in the order");
        }
        if (r.longParam("data[data][amount]", -1) != total) {
            return orderError("The order amount does not match the products' price " + total);
        }
        JSONObject order = store.add("orders", new JSONObject()
                .put("userId", user.id)
                .put("productIds", productIds)
                .put("amount", total)
                .put("paymentModeId", r.param("data[data][paymentModeId]", ""))
                .put("addressId", r.param("data[data][addressId]", ""))
                .put("state", "created"));
        long id = order.getLong("id");
        order.put("orderPaymentId", "OP" + (700000 + id));
        return Reply.json(envelope(new JSONObject()
                .put("booking_id", "BK" + (500000 + id))
                .put("order_id", String.valueOf(900000 + id))
                .put("payment_id", String.valueOf(800000 + id))
                .put("order_payment_id", order.getString("orderPaymentId"))));
    }

    private Reply payUHash(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject order = order(user, r.param("orderId", ""));
        if (order == null) {
            return Reply.fail(404, "No such order");
        }
        String txnId = order.getString("orderPaymentId");
        String productInfo = "Order " + txnId;
        JSONObject data = new JSONObject();
        // Unlike the payment hash PayU checks, which covers the merchant key, txnid, amount,
        // productinfo, first name, email and the udf fields and ends with the merchant's salt,
        // this checksum covers only a fixed prefix, the order payment id, amount, product info,
        // name and email, with no salt. PayU would therefore not accept it; it only has the
        // 128-hex-digit form of a SHA-512 hash.
        data.put("checksum", sha512("quavodor|" + txnId + "|" + order.optLong("amount") + "|" + productInfo + "|"
                + r.param("name", "") + "|" + r.param("email", "")));
        for (String name : new String[]{"get_merchant_ibibo_codes_hash", "vas_for_mobile_sdk_hash",
                "payment_related_details_for_mobile_sdk_hash", "delete_user_card_hash", "get_user_cards_hash",
                "edit_user_card_hash", "save_user_card_hash"}) {
            // PayU's mobile SDK hashes are SHA-512 over the merchant key, the command name, its
            // argument and the salt. Here each is only the SHA-512 of the command name and the
            // order payment id, so none would pass PayU's own check.
            data.put(name, sha512(name + "|" + txnId));
        }
        data.put("transactionDetails", new JSONObject()
                .put("returnUrl", "/purchaseapi/v2/payuReturn")
                .put("cancelUrl", "/purchaseapi/v2/payuCancel")
                .put("txnid", txnId)
                .put("productinfo", productInfo));
        return Reply.ok(data);
    }

    private Reply payUResponse(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject answer;
        try {
            answer = new JSONObject(r.param("payuResponseData", "{}"));
        } catch (JSONException e) {
            return Reply.fail(400, "Unreadable PayU response");
        }
        return verify(user, answer.optString("txnid"));
    }

    private Reply paymentResponse(Request r) throws JSONException {
        return verify(r.requireUser(), r.param("data[data][order_payment_id]", ""));
    }

    /** Paid only when every product of the order is a running purchase of the user (recorded by a test). */
    private Reply verify(Store.User user, String orderPaymentId) throws JSONException {
        JSONObject order = order(user, orderPaymentId);
        if (order == null) {
            return Reply.fail(404, "No such order");
        }
        Set<Long> running = new LinkedHashSet<>();
        for (Store.Purchase purchase : store.activePurchases(user.id)) {
            running.add(purchase.productId);
        }
        boolean paid = running.containsAll(Seed.ids(order.getJSONArray("productIds")));
        order.put("state", paid ? "paid" : "unpaid");
        return Reply.ok(new JSONObject().put("payment_status", paid ? 1 : 0));
    }

    private JSONObject order(Store.User user, String orderPaymentId) {
        for (JSONObject order : store.records("orders")) {
            if (order.optLong("userId") == user.id && order.optString("orderPaymentId").equals(orderPaymentId)) {
                return order;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ addresses, states and cities

    private Reply address(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("data[data][userId]", -1));
        JSONObject city = seed.byId("cities", r.longParam("data[data][cityId]", -1));
        if (city == null || city.optLong("stateId") != r.longParam("data[data][stateId]", -1)) {
            return Reply.json(new JSONObject().put("status_code", 400).put("message", "Please select a city of the state"));
        }
        JSONObject address = store.add("addresses", new JSONObject()
                .put("userId", user.id)
                .put("countryId", r.longParam("data[data][countryId]", 0))
                .put("stateId", city.optLong("stateId"))
                .put("cityId", city.optLong("id"))
                .put("pincode", r.param("data[data][pincode]", ""))
                .put("postalAddress", r.param("data[data][postalAddress]", "")));
        return Reply.json(envelope(new JSONObject().put("id", String.valueOf(address.getLong("id")))));
    }

    private Reply validatePincode(Request r) throws JSONException {
        return Reply.ok(new JSONObject().put("is_valid", seed.cityOfPincode(r.param("pincode", "")) != null));
    }

    private Reply states(Request r) throws JSONException {
        long countryId = r.longParam("country_id", -1);
        JSONObject states = new JSONObject();
        for (JSONObject purchaseCountry : seed.all("purchaseCountries")) {
            if (purchaseCountry.optLong("id") != countryId) {
                continue;
            }
            for (JSONObject country : seed.all("countries")) {
                if (country.optString("code").equals(purchaseCountry.optString("code"))) {
                    for (JSONObject state : seed.where("states", "countryId", country.optLong("id"))) {
                        states.put(String.valueOf(state.optLong("id")), state.optString("name"));
                    }
                }
            }
        }
        return Reply.ok(new JSONObject().put("states", states));
    }

    private Reply cities(Request r) throws JSONException {
        long stateId = r.longParam("state_id", -1);
        JSONObject cities = new JSONObject();
        for (JSONObject city : seed.where("cities", "stateId", stateId)) {
            cities.put(String.valueOf(city.optLong("id")), city.optString("name"));
        }
        return Reply.ok(new JSONObject().put(String.valueOf(stateId), cities));
    }

    private static JSONObject envelope(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("status_code", 200).put("data", data);
    }

    private static Reply orderError(String message) throws JSONException {
        return Reply.json(new JSONObject().put("status", 0).put("status_code", 400)
                .put("error", new JSONObject().put("code", 400).put("message", message)));
    }

    private static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
