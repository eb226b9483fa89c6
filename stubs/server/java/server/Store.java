// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Everything the server learns at run time, in memory: users and their passwords, sessions, one-time
 * passwords, purchases, free trials, tracking events, device registrations, uploaded files, and
 * named record lists that area classes can use for what the app posts. All methods are synchronized.
 */
public final class Store {

    public static final String SESSION_COOKIE = "QSESSID";
    /** Server wall-clock times are Indian Standard Time (AppUtils reads them so). */
    public static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("Asia/Kolkata");

    static final long OTP_VALIDITY_MILLIS = 10 * 60 * 1000L;
    static final int OTP_MAX_ATTEMPTS = 5;
    private static final Map<String, String> LAST_OTPS = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ records

    public static final class User {
        public final long id;
        /** Profile fields under the API's own names (first_name, email, grade_id, ...). */
        final JSONObject profile = new JSONObject();
        final long createdMillis;
        String salt;
        String passwordHash;

        User(long id, long createdMillis) {
            this.id = id;
            this.createdMillis = createdMillis;
        }

        public String get(String key) {
            return profile.isNull(key) ? null : profile.optString(key, null);
        }

        public long getLong(String key) {
            return profile.optLong(key, 0);
        }

        void set(String key, Object value) {
            try {
                profile.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    public static final class Session {
        public final String id;
        public final long userId;
        public final long createdMillis;

        Session(String id, long userId, long createdMillis) {
            this.id = id;
            this.userId = userId;
            this.createdMillis = createdMillis;
        }
    }

    public static final class Purchase {
        public final long orderId;
        public final long userId;
        public final long productId;
        public final long startMillis;
        public final long endMillis;

        Purchase(long orderId, long userId, long productId, long startMillis, long endMillis) {
            this.orderId = orderId;
            this.userId = userId;
            this.productId = productId;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }
    }

    public static final class Trial {
        public final long userId;
        public final long startMillis;
        public final long endMillis;

        Trial(long userId, long startMillis, long endMillis) {
            this.userId = userId;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }
    }

    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Otp {
        final String isd;
        final String code;
        final long expiresMillis;
        int failedAttempts;

        Otp(String isd, String code, long expiresMillis) {
            this.isd = isd;
            this.code = code;
            this.expiresMillis = expiresMillis;
        }
    }

    // ------------------------------------------------------------------ state

    final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemUTC();
    private long nextUserId = 1001;
    private long nextOrderId = 900001;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Otp> otps = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<Long, Trial> trials = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private final Map<String, Long> nextRecordIds = new LinkedHashMap<>();

    Store(Seed seed) {
        this.seed = seed;
    }

    // ------------------------------------------------------------------ clock and formats

    public synchronized long now() {
        return clock.millis();
    }

    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** "yyyy-MM-dd HH:mm:ss" in server time. */
    public static String dateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** "yyyy-MM-dd" in server time. */
    public static String date(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(SERVER_ZONE);
        return format.format(new Date(millis));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in server time; -1 when it does not parse. */
    public static long parseDateTime(String text) {
        if (text == null) {
            return -1;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(SERVER_ZONE);
            format.setLenient(false);
            try {
                return format.parse(text.trim()).getTime();
            } catch (java.text.ParseException ignored) {
                // try the next form
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ phone numbers

    /** The digits of a text; "" for null. */
    public static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** A dial code as digits without '+', e.g. "+91" -> "91"; def when blank. */
    public static String isdDigits(String isd, String def) {
        String d = digits(isd).replaceFirst("^0+", "");
        return d.isEmpty() ? def : d;
    }

    /** A national mobile number as digits without leading zeros, e.g. "09876543210" -> "9876543210". */
    public static String mobileDigits(String mobile) {
        return digits(mobile).replaceFirst("^0+", "");
    }

    // ------------------------------------------------------------------ users

    synchronized User createUser() {
        User user = new User(nextUserId++, now());
        user.set("username", "QV" + user.id);
        user.set("user_type", 1);
        user.set("is_mobile_verified", 0);
        user.set("email_verified", 0);
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User findByEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (email.trim().equalsIgnoreCase(user.get("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The user holding this mobile number; isd may be null to match any dial code. */
    public synchronized User findByMobile(String isd, String mobile) {
        String number = mobileDigits(mobile);
        if (number.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (number.equals(user.get("mobile10"))
                    && (isd == null || isdDigits(isd, "").equals(user.get("isd")))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user a login name stands for: an e-mail address, a student id (username such as "QV1001"),
     * a user id, or a mobile number with or without its dial code ("+919876543210", "9876543210").
     */
    public synchronized User findByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String name = login.trim();
        if (name.contains("@")) {
            return findByEmail(name);
        }
        for (User user : users.values()) {
            if (name.equalsIgnoreCase(user.get("username"))) {
                return user;
            }
        }
        String number = mobileDigits(name);
        if (number.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            String mobile = user.get("mobile10");
            String isd = user.get("isd");
            if (mobile != null && (number.equals(mobile) || number.equals((isd == null ? "" : isd) + mobile))) {
                return user;
            }
        }
        try {
            return users.get(Long.parseLong(number));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized void setPassword(User user, String password) {
        byte[] saltBytes = new byte[16];
        random.nextBytes(saltBytes);
        user.salt = hex(saltBytes);
        user.passwordHash = hash(password, user.salt);
    }

    public synchronized boolean checkPassword(User user, String password) {
        return user != null && user.passwordHash != null && password != null
                && constantTimeEquals(user.passwordHash, hash(password, user.salt));
    }

    private static String hash(String password, String salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException("Password hashing is not available", e);
        }
    }

    private static boolean constantTimeEquals(String a, String b) {
        if (a.length() != b.length()) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < a.length(); i++) {
            diff |= a.charAt(i) ^ b.charAt(i);
        }
        return diff == 0;
    }

    // ------------------------------------------------------------------ sessions

    synchronized Session openSession(long userId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        Session session = new Session(hex(bytes), userId, now());
        sessions.put(session.id, session);
        return session;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    synchronized void closeSession(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    /** Ends every session of a user; returns how many there were. */
    public synchronized int endSessions(long userId) {
        int count = 0;
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().userId == userId) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    public synchronized int sessionCount(long userId) {
        int count = 0;
        for (Session session : sessions.values()) {
            if (session.userId == userId) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ one-time passwords

    /**
     * Issues a new random 6-digit OTP for a mobile number (replacing any earlier one), logs it to
     * stdout and remembers it for lastOtp.
     */
    synchronized String issueOtp(String isd, String mobile) {
        String number = mobileDigits(mobile);
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(number, new Otp(isdDigits(isd, "91"), code, now() + OTP_VALIDITY_MILLIS));
        LAST_OTPS.put(number, code);
        System.out.println("[replacement-server] OTP for +" + isdDigits(isd, "91") + " " + number + ": " + code);
        return code;
    }

    /**
     * Checks an OTP for a mobile number (and dial code, when given) and uses it up. Returns null when
     * it is right, else the reason. Five wrong tries or ten minutes end an OTP.
     */
    synchronized String checkOtp(String isd, String mobile, String code) {
        String number = mobileDigits(mobile);
        Otp otp = otps.get(number);
        if (otp == null || (isd != null && !otp.isd.equals(isdDigits(isd, "91")))) {
            return "Please request an OTP for this number first";
        }
        if (now() > otp.expiresMillis) {
            otps.remove(number);
            return "The OTP has expired. Please request a new one";
        }
        if (code == null || !otp.code.equals(code.trim())) {
            otp.failedAttempts++;
            if (otp.failedAttempts >= OTP_MAX_ATTEMPTS) {
                otps.remove(number);
                return "Too many wrong attempts. Please request a new OTP";
            }
            return "The OTP you entered is incorrect";
        }
        otps.remove(number);
        return null;
    }

    /** The last OTP issued for a mobile number by any server in this process (dial code optional). */
    static String lastOtp(String mobile) {
        String number = mobileDigits(mobile);
        String code = LAST_OTPS.get(number);
        if (code == null && number.length() > 10) {
            code = LAST_OTPS.get(number.substring(number.length() - 10));
        }
        return code;
    }

    // ------------------------------------------------------------------ purchases and access

    /** Records that a user bought a seed product, valid from now for the product's validityDays. */
    synchronized Purchase recordPurchase(long userId, long productId) {
        if (!users.containsKey(userId)) {
            throw new IllegalArgumentException("No user " + userId);
        }
        JSONObject product = seed.byId("products", productId);
        if (product == null) {
            throw new IllegalArgumentException("No product " + productId + " in the seed");
        }
        long start = now();
        long end = start + product.optLong("validityDays", 365) * 24L * 3600 * 1000;
        Purchase purchase = new Purchase(nextOrderId++, userId, productId, start, end);
        purchases.add(purchase);
        return purchase;
    }

    /** All the user's purchases, expired ones included, oldest first. */
    public synchronized List<Purchase> purchases(long userId) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.userId == userId) {
                result.add(p);
            }
        }
        return result;
    }

    /** The user's purchases that are running now. */
    public synchronized List<Purchase> activePurchases(long userId) {
        List<Purchase> result = new ArrayList<>();
        long now = now();
        for (Purchase p : purchases) {
            if (p.userId == userId && p.startMillis <= now && now < p.endMillis) {
                result.add(p);
            }
        }
        return result;
    }

    public synchronized boolean isPaidUser(long userId) {
        return !activePurchases(userId).isEmpty();
    }

    /**
     * Whether a user may open a seed item. Free items are open to everyone; a paid item only to a
     * user with a running purchase whose product access names one of the item's courses and (unless
     * the access lists no subjects) one of its subjects. userId null means nobody is logged in.
     */
    public synchronized boolean hasAccess(Long userId, String kind, JSONObject item) {
        if (item == null) {
            return false;
        }
        if (!Seed.isPaid(item)) {
            return true;
        }
        if (userId == null) {
            return false;
        }
        Set<Long> courses = seed.courseIdsOf(kind, item);
        Set<Long> subjects = seed.subjectIdsOf(kind, item);
        for (Purchase purchase : activePurchases(userId)) {
            JSONObject product = seed.byId("products", purchase.productId);
            if (product == null || product.optJSONArray("access") == null) {
                continue;
            }
            for (int i = 0; i < product.optJSONArray("access").length(); i++) {
                JSONObject rule = product.optJSONArray("access").optJSONObject(i);
                if (rule == null || !courses.contains(rule.optLong("courseId"))) {
                    continue;
                }
                Set<Long> ruleSubjects = Seed.ids(rule.optJSONArray("subjectIds"));
                if (ruleSubjects.isEmpty() || !Collections.disjoint(ruleSubjects, subjects)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ free trials

    public synchronized Trial trial(long userId) {
        return trials.get(userId);
    }

    /** Starts the user's one free trial (seed freeTrialDays long); null when one was had already. */
    synchronized Trial startTrial(long userId) {
        if (trials.containsKey(userId)) {
            return null;
        }
        long days = seed.setting("freeTrialDays") instanceof Number
                ? ((Number) seed.setting("freeTrialDays")).longValue() : 7;
        long start = now();
        // The end date is the trial's last day, which the app counts as a day of the trial.
        Trial trial = new Trial(userId, start, parseDateTime(date(start + (days - 1) * 24L * 3600 * 1000) + " 23:59:59"));
        trials.put(userId, trial);
        return trial;
    }

    // ------------------------------------------------------------------ files

    synchronized void putFile(String path, String contentType, byte[] bytes) {
        files.put(path, new StoredFile(contentType, bytes));
    }

    public synchronized StoredFile file(String path) {
        return files.get(path);
    }

    // ------------------------------------------------------------------ posted records

    /**
     * Appends what the app posted to a named list (e.g. "tracking", "devices"), giving it an "id"
     * (1, 2, ... per list) and a "received" time when it has none. Returns the stored object.
     */
    public synchronized JSONObject add(String collection, JSONObject record) {
        List<JSONObject> list = records.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            records.put(collection, list);
        }
        try {
            if (!record.has("id")) {
                long id = nextRecordIds.containsKey(collection) ? nextRecordIds.get(collection) : 1;
                record.put("id", id);
                nextRecordIds.put(collection, id + 1);
            }
            if (!record.has("received")) {
                record.put("received", dateTime(now()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        list.add(record);
        return record;
    }

    /** A copy of a named list, oldest first; empty when nothing was stored under that name. */
    public synchronized List<JSONObject> records(String collection) {
        List<JSONObject> list = records.get(collection);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    // ------------------------------------------------------------------ helpers

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        synchronized (this) {
            random.nextBytes(b);
        }
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
