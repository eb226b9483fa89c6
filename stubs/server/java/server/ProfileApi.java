// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
// ProfileApi serves the user profile part's own calls (UserManager, parsed by UserParser by request tag;
// seed: seed-profile.json "schools", with seed.json's countries, states and cities). Profile saves,
// password change and pin code checks go through AuthManager to UserApi.
//   GET  /userapi/countries/                       -> {id: name, ...}                  (GET_COUNTRIES)
//   GET  /userapi/states?country_id=               -> {states: {id: name}}             (GET_STATES)
//   GET  /userapi/cities?state_id=                 -> {<stateId>: {id: name}}          (GET_CITIES, India)
//   GET  /userapi/cities?country_id=               -> {<stateId>: {id: name}, ...}     (GET_CITIES, other)
//   GET  /schoolapi/schools?op_code=search_city_schools&country_id=<cityId>&query=  -> [school, ...]
//   GET  /schoolapi/schools?op_code=search_nearby_schools&lat=&long=               -> {schools: [school, ...]}
//   POST /schoolapi/schools/                       name, address, countryId, stateId, cityId -> {status, school_id, data{id, name}}
//   GET  /userapi/users/{pin}/location?source_id=8 -> {status, data[{source_id:"8", city_id, state_id, country_id, ...}]}
//   POST /users/savenewnavFeedback                 name, email, mobile, comment, source, metadata, files -> {status:1}
//   POST /file/upload?module=user                  (the upload host) token, file[0] -> {status, data[{domain, path}]}
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

final class ProfileApi {

    static final String SCHOOLS = "schools";
    static final String FEEDBACK = "profileFeedback";

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final AtomicLong nextId = new AtomicLong(900001);

    ProfileApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/userapi/countries", this::countries);
        router.get("/userapi/states", this::states);
        router.get("/userapi/cities", this::cities);
        router.get("/schoolapi/schools?op_code=search_city_schools", this::citySchools);
        router.get("/schoolapi/schools?op_code=search_nearby_schools", this::nearbySchools);
        router.post("/schoolapi/schools", this::addSchool);
        router.get("/userapi/users/{pin}/location", this::pinLocation);
        router.post("/users/savenewnavFeedback", this::feedback);
        router.post("/file/upload?module=user", this::upload);
    }

    private Reply countries(Request r) throws JSONException {
        JSONObject all = new JSONObject();
        for (JSONObject c : seed.all("countries")) {
            all.put(c.optString("id"), c.optString("name"));
        }
        return Reply.json(all);
    }

    private Reply states(Request r) throws JSONException {
        JSONObject states = new JSONObject();
        for (JSONObject s : seed.where("states", "countryId", r.longParam("country_id", 0))) {
            states.put(s.optString("id"), s.optString("name"));
        }
        return Reply.json(new JSONObject().put("states", states));
    }

    /** By state (India) or every state of a country, grouped under the state id. */
    private Reply cities(Request r) throws JSONException {
        JSONObject root = new JSONObject();
        if (r.has("state_id")) {
            root.put(r.param("state_id"), citiesOf(r.longParam("state_id", 0)));
        } else {
            for (JSONObject s : seed.where("states", "countryId", r.longParam("country_id", 0))) {
                root.put(s.optString("id"), citiesOf(s.optLong("id")));
            }
        }
        return Reply.json(root);
    }

    private JSONObject citiesOf(long stateId) throws JSONException {
        JSONObject cities = new JSONObject();
        for (JSONObject c : seed.where("cities", "stateId", stateId)) {
            cities.put(c.optString("id"), c.optString("name"));
        }
        return cities;
    }

    /**
     * A school matches by name, within the country (or city) sent as country_id; the app's own default
     * country id, which the seed does not know, leaves the place open.
     */
    private Reply citySchools(Request r) throws JSONException {
        r.requireUser();
        long place = r.longParam("country_id", 0);
        boolean known = seed.byId("countries", place) != null || !seed.where("cities", "id", place).isEmpty();
        String query = r.param("query", "").trim().toLowerCase();
        JSONArray found = new JSONArray();
        for (JSONObject school : schools()) {
            if ((!known || school.optLong("countryId") == place || school.optLong("cityId") == place)
                    && school.optString("name").toLowerCase().contains(query)) {
                found.put(school);
            }
        }
        return Reply.bytes(Reply.JSON, found.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Schools within about 50 km of the given point. */
    private Reply nearbySchools(Request r) throws JSONException {
        r.requireUser();
        double lat = parse(r.param("lat", ""));
        double lng = parse(r.param("long", ""));
        JSONArray found = new JSONArray();
        for (JSONObject school : schools()) {
            double dLat = parse(school.optString("latitude")) - lat;
            double dLng = parse(school.optString("longitude")) - lng;
            if (Math.sqrt(dLat * dLat + dLng * dLng) < 0.5) {
                found.put(school);
            }
        }
        return Reply.json(new JSONObject().put("schools", found));
    }

    private Reply addSchool(Request r) throws JSONException {
        r.requireUser();
        String name = r.param("name", "").trim();
        if (name.isEmpty()) {
            throw ApiError.invalid("Please enter the school name");
        }
        JSONObject school = new JSONObject()
                .put("id", nextId.getAndIncrement())
                .put("name", name)
                .put("address", r.param("address", ""))
                .put("countryId", r.longParam("countryId", 0))
                .put("stateId", r.longParam("stateId", 0))
                .put("cityId", r.longParam("cityId", 0));
        store.add(SCHOOLS, school);
        // AddYourSchoolActivity reads school_id from the top level of the answer.
        return Reply.json(new JSONObject().put("status", 1).put("school_id", String.valueOf(school.getLong("id")))
                .put("data", new JSONObject().put("id", school.getLong("id")).put("name", name)));
    }

    /** The place of a known pin code, as the location source 8 gives it. */
    private Reply pinLocation(Request r) throws JSONException {
        String pin = r.pathVar("pin");
        JSONObject city = seed.cityOfPincode(pin);
        if (city == null) {
            return Reply.json(new JSONObject().put("status", 0).put("message", "Unknown pin code"));
        }
        JSONObject state = seed.byId("states", city.optLong("stateId"));
        JSONObject place = new JSONObject().put("source_id", "8").put("pincode", pin)
                .put("city_id", city.optLong("id")).put("city_name", city.optString("name"));
        if (state != null) {
            place.put("state_id", state.optLong("id")).put("state_name", state.optString("name"))
                    .put("country_id", state.optLong("countryId"));
        }
        return Reply.ok(new JSONArray().put(place));
    }

    private Reply feedback(Request r) throws JSONException {
        String comment = r.param("comment", "").trim();
        if (comment.isEmpty()) {
            return Reply.json(new JSONObject().put("status", 0).put("message", "Please write your feedback"));
        }
        JSONObject entry = new JSONObject()
                .put("userId", r.userId() == null ? 0 : r.userId())
                .put("name", r.param("name", ""))
                .put("email", r.param("email", ""))
                .put("mobile", r.param("mobile", ""))
                .put("comment", comment)
                .put("source", r.param("source", ""))
                .put("metadata", r.param("metadata", ""));
        int files = 0;
        while (r.file("file[" + files + "]") != null) {
            files++;
        }
        entry.put("files", files);
        store.add(FEEDBACK, entry);
        return Reply.json(new JSONObject().put("status", 1).put("message", "Thank you for your feedback"));
    }

    private Reply upload(Request r) throws JSONException {
        r.requireUser();
        if (r.param("token", "").isEmpty()) {
            throw new ApiError(ApiError.TOAST, "An upload token is required", 401);
        }
        Request.FilePart file = r.file("file[0]");
        if (file == null || file.bytes.length == 0) {
            throw ApiError.invalid("No file was received");
        }
        String path = "/uploads/user/" + nextId.getAndIncrement() + "/" + file.fileName.replaceAll("^.*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        store.putFile(path, file.contentType, file.bytes);
        return Reply.ok(new JSONArray().put(new JSONObject().put("domain", server.getBaseUrl()).put("path", path)));
    }

    private java.util.List<JSONObject> schools() {
        java.util.List<JSONObject> all = new java.util.ArrayList<>(seed.all(SCHOOLS));
        all.addAll(store.records(SCHOOLS));
        return all;
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
