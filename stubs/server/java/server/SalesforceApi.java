// Replacement for the Salesforce lead API the app's onboarding calls (SalesForceManager, parser
// SalesForceParser), which can't be had: part of the small server in stubs/server. The app reaches it
// when its remote config value LSF_URL names this server's token path.
//
//   POST /services/oauth2/token           grant_type=password, username, password, client_id, client_secret
//        -> {access_token, instance_url (this server), token_type, issued_at}; wrong or missing credentials
//           -> HTTP 400 {error: "invalid_grant", error_description}. The accepted credentials are the seed
//           setting "salesforce" {username, password, clientId, clientSecret} (stubs/server/seed-app.json).
//   POST /services/apexrest/pushAPI        header Authorization: Bearer <access_token>,
//        JSON {record:{firstName, lastName, primaryMobile, Stream, className, pincode, email, OTP_verified,
//        Remarks, vendor}} -> {success: true, recordId, message}; the lead is kept in store() list
//        "salesforce_leads". A record without firstName or primaryMobile -> {success: false, message}.
//        A missing or unknown token -> HTTP 401 [{errorCode: "INVALID_SESSION_ID", message}], as Salesforce.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class SalesforceApi {

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    SalesforceApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.post("/services/oauth2/token", this::token);
        router.post("/services/apexrest/pushAPI", this::pushLead);
    }

    private Reply token(Request r) throws JSONException {
        JSONObject account = seed.settingObject("salesforce");
        boolean valid = account != null
                && "password".equals(r.param("grant_type", null))
                && account.optString("username").equals(r.param("username", null))
                && account.optString("password").equals(r.param("password", null))
                && account.optString("clientId").equals(r.param("client_id", null))
                && account.optString("clientSecret").equals(r.param("client_secret", null));
        if (!valid) {
            return Reply.json(new JSONObject().put("error", "invalid_grant")
                    .put("error_description", "authentication failure")).status(400);
        }
        String token = "00D" + store.randomToken(12);
        tokens.add(token);
        JSONObject answer = new JSONObject();
        answer.put("access_token", token);
        answer.put("instance_url", server.getBaseUrl());
        answer.put("id", server.getBaseUrl() + "/id/" + account.optString("username"));
        answer.put("token_type", "Bearer");
        answer.put("issued_at", String.valueOf(store.now()));
        return Reply.json(answer);
    }

    private Reply pushLead(Request r) throws JSONException {
        String authorization = r.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()).trim() : null;
        if (token == null || !tokens.contains(token)) {
            JSONArray error = new JSONArray().put(new JSONObject().put("errorCode", "INVALID_SESSION_ID")
                    .put("message", "Session expired or invalid"));
            return Reply.bytes(Reply.JSON, error.toString().getBytes(StandardCharsets.UTF_8)).status(401);
        }
        JSONObject body = r.json();
        JSONObject record = body == null ? null : body.optJSONObject("record");
        if (record == null || record.optString("firstName").trim().isEmpty()
                || record.optString("primaryMobile").trim().isEmpty()
                || "null".equals(record.optString("primaryMobile"))) {
            return Reply.json(new JSONObject().put("success", false)
                    .put("message", "firstName and primaryMobile are required"));
        }
        String recordId;
        synchronized (store) {
            JSONObject lead = store.add("salesforce_leads", ReplacementServer.copy(record));
            recordId = "00Q" + String.format("%012d", lead.optLong("id"));
            lead.put("recordId", recordId);
        }
        return Reply.json(new JSONObject().put("success", true).put("recordId", recordId)
                .put("message", "Lead created"));
    }
}
