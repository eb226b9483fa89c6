// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// VerifyApi serves (parser: AuthParser SEND_AUTH_OTP / VERIFY_OTP):
//   POST /verifyapi/v1/verify/_send_otp       mobile, isd, app_key   -> data{mobile, isd, expires_in, message}
//        A new random 6-digit OTP, logged to stdout and readable with ReplacementServer.lastOtp(mobile).
//        It is never sent back in the answer.
//   POST /verifyapi/v1/verify/_verify_mobile  mobile, user_id, otp   -> data{is_mobile_verified, mobile10, isd}
//        For the logged-in user (user_id must be theirs); marks their mobile number verified.
package server;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyApi {

    private final Store store;

    VerifyApi(ReplacementServer server) {
        this.store = server.store();
    }

    void register(Router router) {
        router.post("/verifyapi/v1/verify/_send_otp", this::sendOtp);
        router.post("/verifyapi/v1/verify/_verify_mobile", this::verifyMobile);
    }

    private Reply sendOtp(Request r) throws JSONException {
        String mobile = Store.mobileDigits(r.param("mobile"));
        if (mobile.length() < 6 || mobile.length() > 15) {
            throw ApiError.invalid("Please enter a valid mobile number");
        }
        String isd = Store.isdDigits(r.param("isd"), "91");
        store.issueOtp(isd, mobile);
        JSONObject data = new JSONObject();
        data.put("mobile", mobile);
        data.put("isd", "+" + isd);
        data.put("expires_in", Store.OTP_VALIDITY_MILLIS / 1000);
        data.put("message", "OTP sent to +" + isd + " " + mobile);
        return Reply.ok(data);
    }

    private Reply verifyMobile(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("user_id", -1));
        String mobile = Store.mobileDigits(r.param("mobile"));
        if (mobile.isEmpty()) {
            throw ApiError.invalid("Please enter a valid mobile number");
        }
        synchronized (store) {
            Store.User holder = store.findByMobile(null, mobile);
            if (holder != null && holder.id != user.id) {
                throw new ApiError(ApiError.ACCOUNT_EXISTS, "This mobile number is registered to another account");
            }
            String problem = store.checkOtp(null, mobile, r.param("otp"));
            if (problem != null) {
                throw ApiError.invalid(problem);
            }
            if (!mobile.equals(user.get("mobile10"))) {
                user.set("mobile10", mobile);
            }
            if (user.get("isd") == null) {
                user.set("isd", "91");
            }
            user.set("is_mobile_verified", 1);
            JSONObject data = new JSONObject();
            data.put("is_mobile_verified", 1);
            data.put("mobile10", mobile);
            data.put("isd", "+" + user.get("isd"));
            return Reply.ok(data);
        }
    }
}
