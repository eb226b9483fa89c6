// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// NoticeBoardApi serves the notice board (parser: NoticeBoardParser). Seed: "noticeCategories" {id, name},
// "noticeSubCategories" {id, categoryId, name}, "notices" {id, subCategoryId, courseId, [batchId], subjectId,
// title, shortDescription, contentType (1 PDF, 2 image, 3 document, 4 YouTube, 5 web link), isDownloadable,
// created (yyyy-MM-dd HH:mm:ss), uploadItems[{id, title, url, fileName, ext}]}.
// A notice is shown only to a user with a running purchase whose product access covers the notice's course
// (and, for a batch notice, a product of that batch); filters[courseId] narrows the list further.
//   POST /noticeboardapi/v1/categorylist?filters[batchId]&filters[courseId]
//        -> data.categories[{categoryId, subCategoryId, categoryName}]
//   POST ...categorylist?...&filters[categoryId]&filters[categoryType]=0  offset, limit (body or headers)
//        -> data.categories[{categoryId, categoryName, subCategories[{id, name, noticeboardList[...]}]}],
//           a page of the category's subcategories
//   POST ...categorylist?...&filters[categoryId]&filters[subCategoryId] -> the one subcategory with all its notices
//        noticeboardList item: {id, title, isDownloadable, contentType, created (epoch seconds), subjectId}
//   POST /noticeboardapi/v1/notice/_list?filters[batchId]&filters[courseId]
//        -> data.notices[{id, title, flow, contentId, categoryId, subCategoryId, categoryName, subCetegoryName,
//           contentType, isDownloadable, subjectId, created}], the newest five
//   GET  /noticeboardapi/v1/detail?wtp=1&filters[noticeboardId]
//        -> data{id, categoryId, subCategoryId, categoryName, subCategoryName, title, shortDescription, contentType,
//           isDownloadable, uploadItems[{flow, title, url, uploadId, uploadFileName}]}
//   GET  /noticeboardapi/v1/uploaditemdetail?filters[id] -> data{filePath, fileName, ext}; only for a downloadable
//        notice the user may see
//   GET  /feeds/media/{file}  a plain generated file for seed paths: .pdf (a one-page document), .png / .jpg
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class NoticeBoardApi {

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;

    NoticeBoardApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.route("GET|POST", "/noticeboardapi/v1/categorylist", this::categoryList);
        router.route("GET|POST", "/noticeboardapi/v1/notice/_list", this::recent);
        router.get("/noticeboardapi/v1/detail", this::detail);
        router.get("/noticeboardapi/v1/uploaditemdetail", this::uploadItem);
        router.get("/feeds/media/{file}", this::media);
    }

    /** The notices the user may see, newest first, narrowed to the requested courses when given. */
    private List<JSONObject> visibleNotices(Store.User user, Request r) {
        List<Long> requested = r.idList("filters[courseId]");
        Set<Long> batches = new java.util.HashSet<>();
        for (Store.Purchase purchase : store.activePurchases(user.id)) {
            JSONObject product = seed.byId("products", purchase.productId);
            if (product != null && product.has("batchId")) {
                batches.add(product.optLong("batchId"));
            }
        }
        Set<Long> courses = new java.util.HashSet<>();
        for (Store.Purchase purchase : store.activePurchases(user.id)) {
            JSONObject product = seed.byId("products", purchase.productId);
            JSONArray rules = product == null ? null : product.optJSONArray("access");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                courses.add(rules.optJSONObject(i).optLong("courseId"));
            }
        }
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject notice : seed.all("notices")) {
            if (!courses.contains(notice.optLong("courseId"))) {
                continue;
            }
            if (notice.has("batchId") && !batches.contains(notice.optLong("batchId"))) {
                continue;
            }
            if (!requested.isEmpty() && !requested.contains(notice.optLong("courseId"))) {
                continue;
            }
            notices.add(notice);
        }
        Collections.sort(notices, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("created").compareTo(a.optString("created"));
            }
        });
        return notices;
    }

    private JSONObject findVisible(Store.User user, Request r, long noticeId) {
        for (JSONObject notice : visibleNotices(user, r)) {
            if (notice.optLong("id") == noticeId) {
                return notice;
            }
        }
        if (seed.byId("notices", noticeId) != null) {
            throw new ApiError(ApiError.POPUP, "This notice is for students of its course only");
        }
        throw new ApiError(ApiError.POPUP, "This notice is no longer available");
    }

    private JSONObject subCategory(JSONObject notice) {
        JSONObject sub = seed.byId("noticeSubCategories", notice.optLong("subCategoryId"));
        return sub == null ? new JSONObject() : sub;
    }

    private JSONObject category(JSONObject notice) {
        JSONObject category = seed.byId("noticeCategories", subCategory(notice).optLong("categoryId"));
        return category == null ? new JSONObject() : category;
    }

    private static String seconds(String dateTime) {
        long millis = Store.parseDateTime(dateTime);
        return String.valueOf(millis < 0 ? 0 : millis / 1000);
    }

    private JSONObject listItem(JSONObject notice) throws JSONException {
        return new JSONObject()
                .put("id", String.valueOf(notice.optLong("id")))
                .put("title", notice.optString("title"))
                .put("isDownloadable", String.valueOf(notice.optInt("isDownloadable")))
                .put("contentType", String.valueOf(notice.optInt("contentType")))
                .put("created", seconds(notice.optString("created")))
                .put("subjectId", String.valueOf(notice.optLong("subjectId")));
    }

    /** A paging value, sent in the body (or, as the manager's comment has it, as a header). */
    private static long paging(Request r, String name, long def) {
        String value = r.param(name, null);
        if (value == null) {
            value = r.header(name);
        }
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name + " must be a number");
        }
    }

    private Reply categoryList(Request r) throws JSONException {
        Store.User user = r.requireUser();
        List<JSONObject> notices = visibleNotices(user, r);
        long categoryId = r.longParam("filters[categoryId]", 0);
        long subCategoryId = r.longParam("filters[subCategoryId]", 0);
        JSONArray categories = new JSONArray();
        if (categoryId == 0) {
            Map<Long, JSONObject> byCategory = new LinkedHashMap<>();
            for (JSONObject notice : notices) {
                JSONObject category = category(notice);
                if (!byCategory.containsKey(category.optLong("id"))) {
                    byCategory.put(category.optLong("id"), new JSONObject()
                            .put("categoryId", String.valueOf(category.optLong("id")))
                            .put("subCategoryId", "0")
                            .put("categoryName", category.optString("name")));
                }
            }
            for (JSONObject category : byCategory.values()) {
                categories.put(category);
            }
            return Reply.ok(new JSONObject().put("categories", categories));
        }
        JSONObject category = seed.byId("noticeCategories", categoryId);
        Map<Long, JSONArray> bySub = new LinkedHashMap<>();
        for (JSONObject notice : notices) {
            long sub = notice.optLong("subCategoryId");
            if (subCategory(notice).optLong("categoryId") != categoryId || (subCategoryId != 0 && sub != subCategoryId)) {
                continue;
            }
            if (!bySub.containsKey(sub)) {
                bySub.put(sub, new JSONArray());
            }
            bySub.get(sub).put(listItem(notice));
        }
        List<Long> subIds = new ArrayList<>(bySub.keySet());
        if (subCategoryId == 0) {
            long offset = Math.max(0, paging(r, "offset", 0));
            long limit = Math.max(1, paging(r, "limit", 10));
            subIds = subIds.subList((int) Math.min(offset, subIds.size()), (int) Math.min(offset + limit, subIds.size()));
        } else if (subIds.isEmpty()) {
            return Reply.ok(new JSONObject());
        }
        JSONArray subCategories = new JSONArray();
        for (long sub : subIds) {
            JSONObject subCategory = seed.byId("noticeSubCategories", sub);
            subCategories.put(new JSONObject().put("id", String.valueOf(sub))
                    .put("name", subCategory == null ? "" : subCategory.optString("name"))
                    .put("noticeboardList", bySub.get(sub)));
        }
        if (category != null && subCategories.length() > 0) {
            categories.put(new JSONObject().put("categoryId", String.valueOf(categoryId))
                    .put("categoryName", category.optString("name")).put("subCategories", subCategories));
        }
        return Reply.ok(new JSONObject().put("categories", categories));
    }

    private Reply recent(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONArray notices = new JSONArray();
        for (JSONObject notice : visibleNotices(user, r)) {
            if (notices.length() == 5) {
                break;
            }
            JSONObject category = category(notice);
            JSONObject sub = subCategory(notice);
            notices.put(listItem(notice)
                    .put("flow", String.valueOf(notice.optInt("flow", notices.length() + 1)))
                    .put("contentId", String.valueOf(notice.optLong("id")))
                    .put("categoryId", String.valueOf(category.optLong("id")))
                    .put("subCategoryId", String.valueOf(sub.optLong("id")))
                    .put("categoryName", category.optString("name"))
                    .put("subCetegoryName", sub.optString("name")));
        }
        return Reply.ok(new JSONObject().put("notices", notices));
    }

    private Reply detail(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject notice = findVisible(user, r, r.longParam("filters[noticeboardId]", -1));
        JSONArray items = new JSONArray();
        JSONArray uploads = notice.optJSONArray("uploadItems");
        for (int i = 0; uploads != null && i < uploads.length(); i++) {
            JSONObject upload = uploads.getJSONObject(i);
            items.put(new JSONObject().put("flow", String.valueOf(i + 1)).put("title", upload.optString("title"))
                    .put("url", server.url(upload.optString("url")))
                    .put("uploadId", String.valueOf(upload.optLong("id")))
                    .put("uploadFileName", upload.optString("fileName")));
        }
        JSONObject category = category(notice);
        JSONObject sub = subCategory(notice);
        return Reply.ok(new JSONObject()
                .put("id", String.valueOf(notice.optLong("id")))
                .put("categoryId", String.valueOf(category.optLong("id")))
                .put("subCategoryId", String.valueOf(sub.optLong("id")))
                .put("categoryName", category.optString("name"))
                .put("subCategoryName", sub.optString("name"))
                .put("title", notice.optString("title"))
                .put("shortDescription", notice.optString("shortDescription"))
                .put("contentType", String.valueOf(notice.optInt("contentType")))
                .put("isDownloadable", String.valueOf(notice.optInt("isDownloadable")))
                .put("uploadItems", items));
    }

    private Reply uploadItem(Request r) throws JSONException {
        Store.User user = r.requireUser();
        long uploadId = r.longParam("filters[id]", -1);
        for (JSONObject notice : seed.all("notices")) {
            JSONArray uploads = notice.optJSONArray("uploadItems");
            for (int i = 0; uploads != null && i < uploads.length(); i++) {
                JSONObject upload = uploads.getJSONObject(i);
                if (upload.optLong("id") != uploadId) {
                    continue;
                }
                findVisible(user, r, notice.optLong("id"));
                if (notice.optInt("isDownloadable") != 1) {
                    throw new ApiError(ApiError.POPUP, "This file cannot be downloaded");
                }
                return Reply.ok(new JSONObject().put("filePath", server.url(upload.optString("url")))
                        .put("fileName", upload.optString("fileName")).put("ext", upload.optString("ext")));
            }
        }
        throw new ApiError(ApiError.POPUP, "No such file", 404);
    }

    // ------------------------------------------------------------------ generated files

    private Reply media(Request r) throws IOException {
        String name = r.pathVar("file");
        String lower = name.toLowerCase();
        if (lower.endsWith(".pdf")) {
            return Reply.bytes("application/pdf", pdf(name));
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            String format = lower.endsWith(".png") ? "png" : "jpg";
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x8D9BA8 + (name.hashCode() & 0x3F3F3F)));
            g.fillRect(0, 0, 320, 200);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return Reply.bytes("image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
        }
        throw new ApiError(404, "No such file", 404);
    }

    /** A one-page PDF whose page shows the file's name. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[()\\\\]", "");
        String content = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
