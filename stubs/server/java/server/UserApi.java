// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// UserApi serves (parsers: AuthParser, UserParser "current_country_detail"):
//   POST /userapi/v3/login, /userapi/v1/login              username, password            -> data{uid, userId, Board, Grade}
//   POST /userapi/v3/register, /userapi/v1/register        fullname, email, isd, mobile, password, confirmpassword,
//                                                          curriculumId, gradeId, login, header customref
//                                                                                         -> data{userId, uid, Board, Grade}
//   POST /userapi/v3/register with verificationType (DO_REGISTER_OR_LOGIN): isd, mobile, otp (type 2) or
//        password (type 1)                                 -> data{registrationType 1 new / 2 existing, userId, uid, Board, Grade}
//   GET  /userapi/v3/users/{id}?type=profile               -> data{profile{...}, rewards, subscription{paid}, friend_count, school, parent}
//   POST /userapi/v3/users/{id}                            profile fields, or user_image / cover_picture files -> same as GET
//   POST /userapi/v1/users/{id}                            JSON {metadata_device{...}}   -> data{message}
//   POST /userapi/v3/users/{id}/_change_password           old_password, new_password, confirm_password -> data{message}
//   POST /userapi/v3/users/_forgot_password                username (e-mail, student id or mobile)      -> data{message}
//   POST /userapi/v1/users/_forgot_password                email                                         -> data{message}
//   POST /userapi/v3/users/_logout                         device details (optional)    -> data{message}; session ended
//   GET  /userapi/v1/users/_check_shared_session           -> data{session_valid}
//   GET  /userapi/location?op_code=ip_location             -> data{ip, country_id, country_name, country_code, is_active, geoip_id}
//   GET  /userapi/cities?op_code=validate_pincode&pincode= -> data{is_valid, pincode, city_id, city_name, state_id, state_name}
//   GET  /img/users/{userId}/{file}                        pictures uploaded through the profile
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class UserApi {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PINCODE = Pattern.compile("^[1-9][0-9]{5}$");
    private static final int MIN_PASSWORD = 6;
    private static final int MAX_PASSWORD = 20;

    /** Plain text profile fields the app may post, stored as given (after trimming). */
    private static final String[] TEXT_FIELDS = {
            "gender", "alternate_email", "address", "school_name", "section", "mentor_id"};
    private static final String[] PARENT_FIELDS = {
            "mother_name", "father_name", "parent_mobile", "parent_email", "father_email", "father_mobile",
            "mother_email", "mother_mobile", "guardian_name", "guardian_mobile", "guardian_email"};

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;

    UserApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.post("/userapi/v3/login", this::login);
        router.post("/userapi/v1/login", this::login);
        router.post("/userapi/v3/register", this::register);
        router.post("/userapi/v1/register", this::register);
        router.get("/userapi/v3/users/{id}", r -> Reply.ok(profileBody(r.requireUser(r.pathLong("id")))));
        router.post("/userapi/v3/users/{id}", this::updateProfile);
        router.post("/userapi/v1/users/{id}", this::deviceDetails);
        router.post("/userapi/v3/users/{id}/_change_password", this::changePassword);
        router.post("/userapi/v3/users/_forgot_password", this::forgotPassword);
        router.post("/userapi/v1/users/_forgot_password", this::forgotPassword);
        router.post("/userapi/v3/users/_logout", this::logout);
        router.get("/userapi/v1/users/_check_shared_session", this::checkSession);
        router.get("/userapi/location?op_code=ip_location", this::location);
        router.get("/userapi/cities?op_code=validate_pincode", this::validatePincode);
        router.get("/img/users/{userId}/{file}", this::picture);
    }

    // ------------------------------------------------------------------ sign-in

    private Reply login(Request r) throws JSONException {
        String username = r.param("username", null);
        String password = r.param("password");
        if (username == null || password == null || password.isEmpty()) {
            throw ApiError.invalid("Please enter your username and password");
        }
        Store.User user = store.findByLogin(username);
        if (user == null || !store.checkPassword(user, password)) {
            throw new ApiError(ApiError.POPUP, "Invalid username or password");
        }
        return signedIn(r, user, new JSONObject(), "1".equals(r.param("login", "1")));
    }

    private Reply register(Request r) throws JSONException {
        if (r.has("verificationType")) {
            return registerOrLogin(r);
        }
        String fullName = r.param("fullname", null);
        String email = r.param("email", null);
        String isd = Store.isdDigits(r.param("isd"), "91");
        String mobile = Store.mobileDigits(r.param("mobile"));
        String password = r.param("password");
        String confirm = r.param("confirmpassword");
        if (fullName == null) {
            throw ApiError.invalid("Please enter your name");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw ApiError.invalid("Please enter a valid email address");
        }
        if (mobile.length() < 6 || mobile.length() > 15) {
            throw ApiError.invalid("Please enter a valid mobile number");
        }
        checkNewPassword(password, confirm);
        long boardId = r.longParam("curriculumId", 0);
        long gradeId = r.longParam("gradeId", 0);
        checkBoardGrade(boardId, gradeId);

        Store.User user;
        synchronized (store) {
            if (store.findByEmail(email) != null) {
                throw new ApiError(ApiError.ACCOUNT_EXISTS, "An account with this email address already exists");
            }
            if (store.findByMobile(isd, mobile) != null) {
                throw new ApiError(ApiError.ACCOUNT_EXISTS, "An account with this mobile number already exists");
            }
            user = store.createUser();
            setName(user, fullName);
            user.set("email", email.trim());
            user.set("isd", isd);
            user.set("mobile10", mobile);
            user.set("curriculum_id", boardId > 0 ? boardId : null);
            user.set("grade_id", gradeId > 0 ? gradeId : null);
            user.set("referer", r.header("customref"));
            user.set("network_type", r.param("networkType"));
            store.setPassword(user, password);
        }
        return signedIn(r, user, new JSONObject(), "1".equals(r.param("login", "1")));
    }

    /**
     * Mobile sign-in: with verificationType 2 the OTP sent to isd+mobile is checked, with 1 the
     * password. An unknown number signs up a new user (registrationType 1), a known one logs in (2).
     */
    private Reply registerOrLogin(Request r) throws JSONException {
        String isd = Store.isdDigits(r.param("isd"), "91");
        String mobile = Store.mobileDigits(r.param("mobile"));
        if (mobile.length() < 6 || mobile.length() > 15) {
            throw ApiError.invalid("Please enter a valid mobile number");
        }
        long type = r.longParam("verificationType", 0);
        Store.User user = store.findByMobile(isd, mobile);
        if (type == 2) {
            String problem = store.checkOtp(isd, mobile, r.param("otp"));
            if (problem != null) {
                throw ApiError.invalid(problem);
            }
        } else if (type == 1) {
            if (user == null || !store.checkPassword(user, r.param("password"))) {
                throw new ApiError(ApiError.POPUP, "Invalid mobile number or password");
            }
        } else {
            throw ApiError.invalid("Unsupported verification type " + type);
        }
        int registrationType = 2;
        synchronized (store) {
            if (user == null) {
                user = store.findByMobile(isd, mobile);
            }
            if (user == null) {
                user = store.createUser();
                user.set("isd", isd);
                user.set("mobile10", mobile);
                user.set("network_type", r.param("networkType"));
                registrationType = 1;
            }
            if (type == 2) {
                user.set("is_mobile_verified", 1);
            }
        }
        JSONObject extra = new JSONObject().put("registrationType", registrationType);
        return signedIn(r, user, extra, "1".equals(r.param("login", "1")));
    }

    /** The sign-in answer; opens a session (cookie) when login is asked for. */
    private Reply signedIn(Request r, Store.User user, JSONObject data, boolean openSession) throws JSONException {
        data.put("uid", user.id);
        data.put("userId", user.id);
        data.put("Board", user.getLong("curriculum_id"));
        data.put("Grade", user.getLong("grade_id"));
        Reply reply = Reply.ok(data);
        if (openSession) {
            Store.Session old = r.session();
            if (old != null) {
                store.closeSession(old.id);
            }
            reply.sessionCookie(store.openSession(user.id).id);
        }
        return reply;
    }

    private Reply logout(Request r) throws JSONException {
        Store.Session session = r.session();
        if (session == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "You are not logged in");
        }
        store.closeSession(session.id);
        if (r.has("deviceId")) {
            JSONObject device = new JSONObject(r.params());
            device.put("userId", session.userId);
            store.add("logouts", device);
        }
        return Reply.ok(new JSONObject().put("message", "Logged out successfully")).sessionCookie(null);
    }

    private Reply checkSession(Request r) throws JSONException {
        Long userId = r.userId();
        boolean valid = userId != null && store.user(userId) != null;
        return Reply.ok(new JSONObject().put("session_valid", valid));
    }

    // ------------------------------------------------------------------ passwords

    private Reply changePassword(Request r) throws JSONException {
        Store.User user = r.requireUser(r.pathLong("id"));
        String oldPassword = r.param("old_password");
        if (user.hasPassword() && !store.checkPassword(user, oldPassword)) {
            throw ApiError.invalid("Your current password is incorrect");
        }
        checkNewPassword(r.param("new_password"), r.param("confirm_password"));
        store.setPassword(user, r.param("new_password"));
        return Reply.ok(new JSONObject().put("message", "Your password has been changed"));
    }

    /** Makes a reset link for the account and "sends" it (logs it to stdout). */
    private Reply forgotPassword(Request r) throws JSONException {
        String login = r.param("username", r.param("email", null));
        if (login == null) {
            throw ApiError.invalid("Please enter your email, student id or mobile number");
        }
        Store.User user = store.findByLogin(login);
        if (user == null) {
            throw ApiError.invalid("We could not find an account for " + login);
        }
        String token = store.randomToken(16);
        store.add("password_resets", new JSONObject().put("userId", user.id).put("token", token)
                .put("expires", Store.dateTime(store.now() + 24L * 3600 * 1000)));
        String email = user.get("email");
        String target = email != null ? maskEmail(email) : "+" + user.get("isd") + " " + mask(user.get("mobile10"));
        System.out.println("[replacement-server] password reset link for user " + user.id + ": "
                + server.getBaseUrl() + "/reset-password?token=" + token);
        return Reply.ok(new JSONObject().put("message", "A link to reset your password has been sent to " + target));
    }

    private static void checkNewPassword(String password, String confirm) {
        if (password == null || password.trim().length() < MIN_PASSWORD || password.trim().length() > MAX_PASSWORD) {
            throw ApiError.invalid("Password must be " + MIN_PASSWORD + " to " + MAX_PASSWORD + " characters");
        }
        if (confirm != null && !confirm.equals(password)) {
            throw ApiError.invalid("The passwords do not match");
        }
    }

    // ------------------------------------------------------------------ profile

    private Reply updateProfile(Request r) throws JSONException {
        Store.User user = r.requireUser(r.pathLong("id"));
        Map<String, String> p = r.params();
        synchronized (store) {
            picture(r, user, "user_image", "picture");
            picture(r, user, "cover_picture", "cover_picture");
            if (p.containsKey("first_name") || p.containsKey("last_name")) {
                String first = p.containsKey("first_name") ? p.get("first_name").trim() : user.get("first_name");
                if (first == null || first.isEmpty()) {
                    throw ApiError.invalid("Please enter your first name");
                }
                user.set("first_name", first);
                if (p.containsKey("last_name")) {
                    user.set("last_name", p.get("last_name").trim());
                }
            }
            if (p.containsKey("fullname")) {
                setName(user, p.get("fullname"));
            }
            if (p.containsKey("email")) {
                String email = p.get("email").trim();
                if (!EMAIL.matcher(email).matches()) {
                    throw ApiError.invalid("Please enter a valid email address");
                }
                Store.User other = store.findByEmail(email);
                if (other != null && other.id != user.id) {
                    throw new ApiError(ApiError.EMAIL_REGISTERED, "This email address is already registered");
                }
                if (!email.equalsIgnoreCase(user.get("email"))) {
                    user.set("email_verified", 0);
                }
                user.set("email", email);
            }
            if (p.containsKey("curriculum_id") || p.containsKey("grade_id")) {
                long board = p.containsKey("curriculum_id") ? number(p, "curriculum_id") : user.getLong("curriculum_id");
                long grade = p.containsKey("grade_id") ? number(p, "grade_id") : user.getLong("grade_id");
                checkBoardGrade(board, grade);
                user.set("curriculum_id", board);
                user.set("grade_id", grade);
            }
            if (p.containsKey("stream")) {
                long stream = number(p, "stream");
                if (stream < 1 || stream > 3) {
                    throw ApiError.invalid("Unknown stream " + stream);
                }
                user.set("stream", stream);
            }
            if (p.containsKey("user_type")) {
                long type = number(p, "user_type");
                if (type < 1 || type > 3) {
                    throw ApiError.invalid("Unknown user type " + type);
                }
                user.set("user_type", type);
            }
            if (p.containsKey("whatsapp_opt_in")) {
                String optIn = p.get("whatsapp_opt_in").trim();
                if (!"0".equals(optIn) && !"1".equals(optIn)) {
                    throw ApiError.invalid("whatsapp_opt_in must be 0 or 1");
                }
                user.set("whatsapp_opt_in", optIn);
            }
            if (p.containsKey("dob")) {
                user.set("dob", checkDate(p.get("dob")));
            }
            if (p.containsKey("pincode")) {
                String pin = p.get("pincode").trim();
                if (!PINCODE.matcher(pin).matches()) {
                    throw ApiError.invalid("Please enter a valid 6-digit pincode");
                }
                user.set("pincode", pin);
                JSONObject city = seed.cityOfPincode(pin);
                if (city != null) {
                    user.set("city_id", city.optLong("id"));
                    JSONObject state = seed.byId("states", city.optLong("stateId"));
                    if (state != null) {
                        user.set("state_id", state.optLong("id"));
                        user.set("country_id", state.optLong("countryId"));
                    }
                }
            }
            for (String key : new String[]{"country_id", "state_id", "city_id", "school_id"}) {
                if (p.containsKey(key)) {
                    user.set(key, number(p, key));
                }
            }
            if (p.containsKey("isd") || p.containsKey("mobile")) {
                String isd = Store.isdDigits(p.containsKey("isd") ? p.get("isd") : user.get("isd"), "91");
                String mobile = p.containsKey("mobile") ? Store.mobileDigits(p.get("mobile")) : user.get("mobile10");
                if (mobile == null || mobile.length() < 6 || mobile.length() > 15) {
                    throw ApiError.invalid("Please enter a valid mobile number");
                }
                Store.User other = store.findByMobile(isd, mobile);
                if (other != null && other.id != user.id) {
                    throw new ApiError(ApiError.ACCOUNT_EXISTS, "This mobile number is already registered");
                }
                if (!mobile.equals(user.get("mobile10")) || !isd.equals(user.get("isd"))) {
                    user.set("is_mobile_verified", 0);
                }
                user.set("isd", isd);
                user.set("mobile10", mobile);
            }
            for (String key : TEXT_FIELDS) {
                if (p.containsKey(key)) {
                    user.set(key, p.get(key).trim());
                }
            }
            JSONObject parent = user.profile.optJSONObject("parent");
            for (String key : PARENT_FIELDS) {
                if (p.containsKey(key)) {
                    if (parent == null) {
                        parent = new JSONObject();
                        user.set("parent", parent);
                    }
                    parent.put(key, p.get(key).trim());
                }
            }
        }
        return Reply.ok(profileBody(user));
    }

    /** Stores an uploaded picture (multipart file) or a picture URL; a bare device path is refused. */
    private void picture(Request r, Store.User user, String param, String field) {
        Request.FilePart file = r.file(param);
        if (file != null) {
            if (file.bytes.length == 0) {
                throw ApiError.invalid("The picture file is empty");
            }
            String name = field + "-" + store.randomToken(6) + extension(file.fileName, file.contentType);
            String path = "/img/users/" + user.id + "/" + name;
            store.putFile(path, file.contentType, file.bytes);
            user.set(field, path);
            return;
        }
        String value = r.param(param, null);
        if (value == null) {
            return;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            user.set(field, value);
        } else {
            throw ApiError.invalid("No picture file was received for " + param);
        }
    }

    private Reply picture(Request r) {
        Store.StoredFile file = store.file(r.path());
        if (file == null) {
            throw new ApiError(404, "No such picture", 404);
        }
        return Reply.bytes(file.contentType, file.bytes);
    }

    private Reply deviceDetails(Request r) throws JSONException {
        Store.User user = r.requireUser(r.pathLong("id"));
        JSONObject body = r.json();
        JSONObject metadata = body == null ? null : body.optJSONObject("metadata_device");
        if (metadata == null) {
            throw ApiError.invalid("metadata_device is missing");
        }
        synchronized (store) {
            user.set("metadata_device", ReplacementServer.copy(metadata));
        }
        return Reply.ok(new JSONObject().put("message", "Device details saved"));
    }

    /** The profile answer the app's parseUserProfileResponse reads. */
    JSONObject profileBody(Store.User user) throws JSONException {
        synchronized (store) {
            JSONObject profile = new JSONObject();
            profile.put("uid", user.id);
            profile.put("user_type", user.getLong("user_type"));
            profile.put("username", user.get("username"));
            profile.put("email", value(user.get("email")));
            profile.put("email_verified", user.getLong("email_verified") == 1 ? "true" : "false");
            profile.put("created", Store.dateTime(user.createdMillis));
            String first = user.get("first_name");
            String last = user.get("last_name");
            profile.put("first_name", value(first));
            profile.put("last_name", value(last));
            String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            profile.put("name", value(name.isEmpty() ? null : name));

            long boardId = user.getLong("curriculum_id");
            long gradeId = user.getLong("grade_id");
            JSONObject board = seed.byId("boards", boardId);
            JSONObject grade = seed.byId("grades", gradeId);
            profile.put("curriculum_id", boardId > 0 ? boardId : JSONObject.NULL);
            profile.put("curriculum_name", board == null ? JSONObject.NULL : board.optString("name"));
            profile.put("grade_id", gradeId > 0 ? gradeId : JSONObject.NULL);
            profile.put("grade_name", grade == null ? JSONObject.NULL : grade.optString("name"));
            profile.put("stream", user.getLong("stream") > 0 ? user.getLong("stream") : JSONObject.NULL);

            String isd = user.get("isd");
            String mobile = user.get("mobile10");
            profile.put("isd", isd == null ? JSONObject.NULL : "+" + isd);
            profile.put("mobile10", value(mobile));
            profile.put("mobile", mobile == null ? JSONObject.NULL : "+" + (isd == null ? "" : isd) + mobile);
            profile.put("is_mobile_verified", user.getLong("is_mobile_verified"));
            profile.put("whatsapp_opt_in", value(user.get("whatsapp_opt_in")));
            profile.put("dob", value(user.get("dob")));
            profile.put("gender", value(user.get("gender")));
            profile.put("alternate_email", value(user.get("alternate_email")));
            profile.put("address", value(user.get("address")));
            profile.put("pincode", value(user.get("pincode")));

            JSONObject country = seed.byId("countries", user.getLong("country_id"));
            JSONObject state = seed.byId("states", user.getLong("state_id"));
            JSONObject city = seed.byId("cities", user.getLong("city_id"));
            profile.put("country_id", country == null ? JSONObject.NULL : country.optLong("id"));
            profile.put("country_name", country == null ? JSONObject.NULL : country.optString("name"));
            profile.put("state_id", state == null ? JSONObject.NULL : state.optLong("id"));
            profile.put("state_name", state == null ? JSONObject.NULL : state.optString("name"));
            profile.put("city_id", city == null ? JSONObject.NULL : city.optLong("id"));
            profile.put("city_name", city == null ? JSONObject.NULL : city.optString("name"));

            String picture = user.get("picture");
            String pictureUrl = picture == null ? null : server.url(picture);
            profile.put("picture", value(pictureUrl));
            profile.put("md_picture", value(pictureUrl));
            profile.put("sm_picture", value(pictureUrl));
            String cover = user.get("cover_picture");
            profile.put("cover_picture", value(cover == null ? null : server.url(cover)));

            profile.put("school_name", value(user.get("school_name")));
            profile.put("section", value(user.get("section")));
            profile.put("school_id", user.getLong("school_id") > 0 ? user.getLong("school_id") : JSONObject.NULL);
            profile.put("referer", value(user.get("referer")));
            profile.put("mentor_id", value(user.get("mentor_id")));

            JSONObject data = new JSONObject();
            data.put("profile", profile);
            data.put("rewards", new JSONObject().put("total_point", 0).put("rank", 0).put("badges_count",
                    new JSONObject().put("total_gold", 0).put("total_silver", 0).put("total_bronze", 0)));
            data.put("subscription", new JSONObject().put("paid", store.isPaidUser(user.id) ? 1 : 0));
            data.put("friend_count", 0);
            if (user.get("school_name") != null || user.getLong("school_id") > 0) {
                JSONObject school = new JSONObject();
                school.put("id", user.getLong("school_id"));
                school.put("name", value(user.get("school_name")));
                data.put("school", school);
            }
            JSONObject parent = user.profile.optJSONObject("parent");
            if (parent != null) {
                data.put("parent", ReplacementServer.copy(parent));
            }
            return data;
        }
    }

    // ------------------------------------------------------------------ location

    /**
     * The caller's country. The server has no address database: callers on this machine or a private
     * network get the seed's defaultCountryCode, as does any other address.
     */
    private Reply location(Request r) throws JSONException {
        String code = String.valueOf(seed.setting("defaultCountryCode"));
        JSONObject country = null;
        for (JSONObject c : seed.all("countries")) {
            if (c.optString("code").equalsIgnoreCase(code)) {
                country = c;
            }
        }
        if (country == null) {
            throw new ApiError(ApiError.TOAST, "Location is not available");
        }
        JSONObject data = new JSONObject();
        data.put("ip", r.remoteAddress());
        data.put("country_id", country.optLong("id"));
        data.put("country_name", country.optString("name"));
        data.put("country_code", country.optString("code"));
        data.put("is_active", country.optInt("isActive", 1));
        data.put("geoip_id", country.optLong("geoipId"));
        data.put("private_address", r.isLoopbackOrPrivateClient());
        return Reply.ok(data);
    }

    /** A pin code of a seed city is valid and comes with its city and state. */
    private Reply validatePincode(Request r) throws JSONException {
        String pin = r.param("pincode", "");
        JSONObject data = new JSONObject();
        JSONObject city = seed.cityOfPincode(pin);
        data.put("pincode", pin);
        data.put("is_valid", city != null);
        if (city != null) {
            JSONObject state = seed.byId("states", city.optLong("stateId"));
            data.put("city_id", city.optLong("id"));
            data.put("city_name", city.optString("name"));
            if (state != null) {
                data.put("state_id", state.optLong("id"));
                data.put("state_name", state.optString("name"));
            }
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ helpers

    private void checkBoardGrade(long boardId, long gradeId) {
        if (boardId <= 0 && gradeId <= 0) {
            return;
        }
        JSONObject board = seed.byId("boards", boardId);
        if (board == null) {
            throw ApiError.invalid("Please select a valid board");
        }
        if (gradeId > 0 && !Seed.ids(board.optJSONArray("gradeIds")).contains(gradeId)) {
            throw ApiError.invalid("This class is not offered for " + board.optString("name"));
        }
    }

    private static void setName(Store.User user, String fullName) {
        String name = fullName.trim().replaceAll("\\s+", " ");
        int space = name.indexOf(' ');
        user.set("first_name", space < 0 ? name : name.substring(0, space));
        user.set("last_name", space < 0 ? "" : name.substring(space + 1));
    }

    private static long number(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key).trim());
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key + " must be a number");
        }
    }

    private static String checkDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(text.trim());
            return text.trim();
        } catch (java.text.ParseException e) {
            throw ApiError.invalid("Date of birth must be written yyyy-MM-dd");
        }
    }

    private static Object value(String s) {
        return s == null || s.isEmpty() ? JSONObject.NULL : s;
    }

    private static String extension(String fileName, String contentType) {
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            return fileName.substring(fileName.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "");
        }
        return contentType != null && contentType.contains("png") ? ".png" : ".jpg";
    }

    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    private static String mask(String mobile) {
        return mobile == null || mobile.length() < 4 ? "****" : "******" + mobile.substring(mobile.length() - 4);
    }
}
