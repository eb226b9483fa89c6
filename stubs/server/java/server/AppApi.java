// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// AppApi serves (parsers: VersionUpgradeParser TAG_APP_VERSION_UPDATE, TimeParser get_server_time,
// QuavodorAssetDownloadService):
//   GET|POST /mobileapi/validate_version   metaData (JSON text, optional), header appVersionCode (optional)
//            -> data{id, status, message, text, url, start_date, end_date, images[] (an update's: appVersion.images)}
//            status: "not-supported" below seed appVersion.minSupportedVersionCode, "partially-supported" below
//            latestVersionCode, else "advertisement" while a seed campaign runs (start/end as epoch seconds),
//            else "supported". An unknown version is judged by the campaigns only. Campaigns are those of
//            appVersion.campaigns plus the seed kind "appCampaigns" (same fields, numeric id).
//   GET  /utilityapi/v1/get_server_time    -> data{timestamp (epoch s), local_date_time (dd-MMM-yyyy HH:mm:ss, IST),
//                                             utc_date_time}
//   GET  <each seed "assets" path>, e.g. /img/study_content/html_templates/html_templates.zip
//            a zip built in memory from the asset's "files" (name -> text); directories of the names are added
//            as entries too (the app looks for puzzles_lib/img to know the bundle is there).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppApi {

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;

    AppApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.route("GET|POST", "/mobileapi/validate_version", this::validateVersion);
        router.get("/utilityapi/v1/get_server_time", this::serverTime);
        for (final JSONObject asset : seed.all("assets")) {
            router.get(asset.optString("path"), r -> Reply.bytes("application/zip", zip(asset.optJSONObject("files"))));
        }
    }

    private Reply validateVersion(Request r) throws JSONException {
        JSONObject policy = seed.settingObject("appVersion");
        if (policy == null) {
            throw new ApiError(ApiError.TOAST, "No version policy is configured");
        }
        long versionCode = versionCode(r);
        long now = store.now();
        JSONObject data = new JSONObject();
        String storeUrl = policy.optString("storeUrl");
        if (versionCode > 0 && versionCode < policy.optLong("minSupportedVersionCode")) {
            fill(data, "version-" + policy.optLong("minSupportedVersionCode"), "not-supported",
                    policy.optString("unsupportedMessage"), policy.optString("updateText"), storeUrl, -1, -1,
                    policy.optJSONArray("images"));
        } else if (versionCode > 0 && versionCode < policy.optLong("latestVersionCode")) {
            fill(data, "version-" + policy.optLong("latestVersionCode"), "partially-supported",
                    policy.optString("updateMessage"), policy.optString("updateText"), storeUrl, -1, -1,
                    policy.optJSONArray("images"));
        } else {
            JSONObject running = null;
            java.util.List<JSONObject> campaigns = new java.util.ArrayList<>();
            JSONArray listed = policy.optJSONArray("campaigns");
            for (int i = 0; listed != null && i < listed.length(); i++) {
                campaigns.add(listed.optJSONObject(i));
            }
            campaigns.addAll(seed.all("appCampaigns"));
            for (JSONObject c : campaigns) {
                long start = Store.parseDateTime(c.optString("startDate"));
                long end = Store.parseDateTime(c.optString("endDate"));
                if (start >= 0 && end >= 0 && start <= now && now <= end) {
                    running = c;
                    break;
                }
            }
            if (running != null) {
                fill(data, running.optString("id"), "advertisement", running.optString("message"),
                        running.optString("text"), server.url(running.optString("url")),
                        Store.parseDateTime(running.optString("startDate")) / 1000,
                        Store.parseDateTime(running.optString("endDate")) / 1000, running.optJSONArray("images"));
            } else {
                fill(data, "version-" + Math.max(versionCode, policy.optLong("latestVersionCode")), "supported",
                        "", "", storeUrl, -1, -1, null);
            }
        }
        data.put("version_code", versionCode > 0 ? versionCode : JSONObject.NULL);
        return Reply.ok(data);
    }

    private void fill(JSONObject data, String id, String status, String message, String text, String url,
                      long start, long end, JSONArray images) throws JSONException {
        data.put("id", id);
        data.put("status", status);
        data.put("message", message);
        data.put("text", text);
        data.put("url", url);
        data.put("start_date", start >= 0 ? String.valueOf(start) : "");
        data.put("end_date", end >= 0 ? String.valueOf(end) : "");
        JSONArray urls = new JSONArray();
        for (int i = 0; images != null && i < images.length(); i++) {
            urls.put(server.url(images.optString(i)));
        }
        data.put("images", urls);
    }

    /** The app's version code from metaData JSON, a versionCode parameter or the appVersionCode header. */
    private static long versionCode(Request r) {
        String metaData = r.param("metaData", null);
        if (metaData != null) {
            try {
                JSONObject meta = new JSONObject(metaData);
                for (String key : new String[]{"appVersionCode", "versionCode", "app_version_code"}) {
                    if (meta.has(key)) {
                        return meta.optLong(key, 0);
                    }
                }
                JSONObject app = meta.optJSONObject("appInfo");
                if (app != null && app.has("appVersionCode")) {
                    return app.optLong("appVersionCode", 0);
                }
            } catch (JSONException e) {
                throw ApiError.invalid("metaData is not valid JSON");
            }
        }
        String value = r.param("appVersionCode", r.param("versionCode", r.header("appVersionCode")));
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply serverTime(Request r) throws JSONException {
        long now = store.now();
        JSONObject data = new JSONObject();
        data.put("timestamp", now / 1000);
        data.put("local_date_time", Store.format("dd-MMM-yyyy HH:mm:ss", now));
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.put("utc_date_time", utc.format(new java.util.Date(now)));
        data.put("time_zone", Store.SERVER_ZONE.getID());
        return Reply.ok(data);
    }

    /** A zip of text files; each directory on a file's path gets its own entry. */
    static byte[] zip(JSONObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Set<String> directories = new LinkedHashSet<>();
            Iterator<String> names = files == null ? null : files.keys();
            while (names != null && names.hasNext()) {
                String name = names.next();
                String[] parts = name.split("/");
                String dir = "";
                for (int i = 0; i < parts.length - 1; i++) {
                    dir += parts[i] + "/";
                    if (directories.add(dir)) {
                        zip.putNextEntry(new ZipEntry(dir));
                        zip.closeEntry();
                    }
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(files.optString(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
