// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// FeedsApi serves the two social feeds (parsers: MedTalkParser, SchoolTalkParser):
//   MedTalk (seed "socialPosts"; posts, likes and comments made at run time are kept in the store)
//   GET  /socialapi/v1/post?filters[limit]&filters[page] [&filters[tag]=user&filters[userId]]
//        -> data[{id, userId, created, story, likeCount, commentCount, shareCount, name, isLikedByYou, userImage,
//           images[{resourceDir, resourceFile, resourceThumb}], pdfs[...]}], newest first, pages from 1
//   POST /socialapi/v1/post            story, isLink, files[i][file], files[i][thumb] -> data{postId}
//                                      (a post with neither story nor files is refused)
//   POST /socialapi/v1/post/{id}/_like | _unlike -> data "Liked" | "UnLiked" (refused when already so)
//   POST /socialapi/v1/comment         comment, postId -> data "Comment posted successfully"
//   GET  /socialapi/v1/comment?filters[page]&filters[limit]&filters[postId] -> data[{id, comment, name, userImage,
//        created}], oldest first
//   POST /file/upload  (multipart; the upload host, module=userpost) token, thumbnails, file[i]
//        -> data[{domain, path, thumbnails{MEDIUM{domain, path}}}] (thumbnails for images only)
//   GET  /uploads/{module}/{dir}/{file}  the uploaded files
//   School Talk (seed "schoolTalk" threads by "schoolTalkUsers"; new threads, replies and reports in the store)
//   GET  /askanswerapi/v1/getSchoolTalkCommentList?limit&offset&userDetailFlag
//        -> {status, questionList[{id, userId, schoolId, gradeId, noOfLikes, noOfAnswers, likedBy, noOfInappAttempt,
//           html, lastAsked, lastAskedTimeInWords}], allUserArr{id:{id, userFullName, schoolName, userImageUrl,
//           userType, curriculumId, curriculumName, gradeId, gradeName}}}, newest first
//   POST /askanswerapi/v1/getSchoolTalkAllCommentThread  commentId -> the thread itself with Answer[] and allUserArr
//   POST /askanswerapi/v1/putSchoolTalkComment           html, userId -> {status, created, post}
//   POST /askanswerapi/v1/putSchoolTalkCommentReply      commentId, html, userId -> {status, created}
//   POST /askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk inappropriateId (1-3), questionId, isQuestion, userId
//   POST /schoolapi/schools/{schoolId}/posts (multipart) story, gradeId, isLink, oType, images[i]
//        -> {status, created, post}: a thread of the user's own school, shown in School Talk
// noOfInappAttempt is the caller's user id on what the caller has reported, else "".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class FeedsApi {

    static final String POSTS = "socialPosts";
    static final String LIKES = "socialLikes";
    static final String COMMENTS = "socialComments";
    static final String THREADS = "schoolTalk";
    static final String REPLIES = "schoolTalkReplies";
    static final String REPORTS = "schoolTalkReports";

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    /** Ids of what is made at run time, above every seed id. */
    private final AtomicLong nextId = new AtomicLong(700001);

    FeedsApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/socialapi/v1/post", this::posts);
        router.post("/socialapi/v1/post", this::createPost);
        router.post("/socialapi/v1/post/{id}/_like", r -> like(r, true));
        router.post("/socialapi/v1/post/{id}/_unlike", r -> like(r, false));
        router.post("/socialapi/v1/comment", this::comment);
        router.get("/socialapi/v1/comment", this::comments);
        router.post("/file/upload?module=userpost", this::upload);
        router.get("/uploads/{module}/{dir}/{file}", this::uploaded);
        router.get("/askanswerapi/v1/getSchoolTalkCommentList", this::threads);
        router.route("GET|POST", "/askanswerapi/v1/getSchoolTalkAllCommentThread", this::thread);
        router.post("/askanswerapi/v1/putSchoolTalkComment", this::createThread);
        router.post("/askanswerapi/v1/putSchoolTalkCommentReply", this::reply);
        router.post("/askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk", this::report);
        router.post("/schoolapi/schools/{schoolId}/posts", this::schoolPost);
        // the notice board is this part's other area file
        new NoticeBoardApi(server).register(router);
    }

    // ------------------------------------------------------------------ MedTalk

    /** Seed posts and posted ones, newest first. */
    private List<JSONObject> allPosts() {
        List<JSONObject> all = new ArrayList<>(store.records(POSTS));
        all.addAll(seed.all(POSTS));
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.optString("created").compareTo(a.optString("created"));
                return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        return all;
    }

    private JSONObject findPost(long id) {
        for (JSONObject post : allPosts()) {
            if (post.optLong("id") == id) {
                return post;
            }
        }
        throw new ApiError(ApiError.TOAST, "This post is no longer available", 404);
    }

    private Reply posts(Request r) throws JSONException {
        Store.User user = r.requireUser();
        int limit = (int) Math.max(1, r.longParam("filters[limit]", 10));
        int page = (int) Math.max(1, r.longParam("filters[page]", 1));
        boolean mine = "user".equals(r.param("filters[tag]"));
        long ownerId = mine ? r.longParam("filters[userId]", user.id) : 0;
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject post : allPosts()) {
            if (!mine || post.optLong("userId") == ownerId) {
                selected.add(post);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(selected.size(), page * limit); i++) {
            data.put(postBody(selected.get(i), user.id));
        }
        return Reply.ok(data);
    }

    private JSONObject postBody(JSONObject post, long viewerId) throws JSONException {
        long id = post.optLong("id");
        Map<Long, Boolean> likes = likesOf(id);
        int likeCount = post.optInt("likeCount");
        for (boolean liked : likes.values()) {
            likeCount += liked ? 1 : 0;
        }
        int commentCount = post.optInt("commentCount");
        for (JSONObject comment : store.records(COMMENTS)) {
            commentCount += comment.optLong("postId") == id ? 1 : 0;
        }
        JSONObject body = new JSONObject();
        body.put("id", String.valueOf(id));
        body.put("userId", String.valueOf(post.optLong("userId")));
        body.put("created", post.optString("created"));
        body.put("story", post.optString("story"));
        body.put("likeCount", String.valueOf(likeCount));
        body.put("commentCount", String.valueOf(commentCount));
        body.put("shareCount", String.valueOf(post.optInt("shareCount")));
        body.put("name", post.optString("name"));
        body.put("isLikedByYou", Boolean.TRUE.equals(likes.get(viewerId)) ? 1 : 0);
        body.put("userImage", server.url(post.optString("userImage")));
        body.put("images", resources(post.optJSONArray("images")));
        body.put("pdfs", resources(post.optJSONArray("pdfs")));
        return body;
    }

    /** Files as the app shows them: resourceDir + "/" + resourceFile (or resourceThumb). */
    private JSONArray resources(JSONArray files) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            String url = server.url(file.optString("file"));
            String thumb = file.optString("thumb", "");
            String dir = url.substring(0, url.lastIndexOf('/'));
            result.put(new JSONObject()
                    .put("resourceDir", dir)
                    .put("resourceFile", url.substring(url.lastIndexOf('/') + 1))
                    .put("resourceThumb", thumb.isEmpty() ? "" : thumb.substring(thumb.lastIndexOf('/') + 1)));
        }
        return result;
    }

    /** The last like or unlike of each user on a post. */
    private Map<Long, Boolean> likesOf(long postId) {
        Map<Long, Boolean> likes = new LinkedHashMap<>();
        for (JSONObject like : store.records(LIKES)) {
            if (like.optLong("postId") == postId) {
                likes.put(like.optLong("userId"), like.optBoolean("liked"));
            }
        }
        return likes;
    }

    private Reply createPost(Request r) throws JSONException {
        Store.User user = r.requireUser();
        String story = r.param("story", "");
        JSONArray images = new JSONArray();
        JSONArray pdfs = new JSONArray();
        for (int i = 0; r.has("files[" + i + "][file]"); i++) {
            String file = r.param("files[" + i + "][file]");
            JSONObject entry = new JSONObject().put("file", file).put("thumb", r.param("files[" + i + "][thumb]", ""));
            (file.toLowerCase().endsWith(".pdf") ? pdfs : images).put(entry);
        }
        if (story.isEmpty() && images.length() == 0 && pdfs.length() == 0) {
            throw ApiError.invalid("Write a story or attach a file to post");
        }
        JSONObject post = new JSONObject();
        post.put("id", nextId.getAndIncrement());
        post.put("userId", user.id);
        post.put("name", fullName(user));
        post.put("userImage", user.get("picture") == null ? "" : user.get("picture"));
        post.put("created", Store.dateTime(store.now()));
        post.put("story", story);
        post.put("isLink", r.param("isLink", "false"));
        post.put("images", images);
        post.put("pdfs", pdfs);
        store.add(POSTS, post);
        return Reply.ok(new JSONObject().put("postId", post.optLong("id")));
    }

    private Reply like(Request r, boolean like) throws JSONException {
        Store.User user = r.requireUser();
        long postId = r.pathLong("id");
        findPost(postId);
        synchronized (store) {
            boolean liked = Boolean.TRUE.equals(likesOf(postId).get(user.id));
            if (liked == like) {
                throw ApiError.invalid(like ? "You already like this post" : "You have not liked this post");
            }
            store.add(LIKES, new JSONObject().put("postId", postId).put("userId", user.id).put("liked", like));
        }
        return Reply.ok(like ? "Liked" : "UnLiked");
    }

    private Reply comment(Request r) throws JSONException {
        Store.User user = r.requireUser();
        long postId = r.longParam("postId", -1);
        findPost(postId);
        String comment = r.param("comment", "");
        if (comment.isEmpty()) {
            throw ApiError.invalid("Comment can't be blank");
        }
        store.add(COMMENTS, new JSONObject().put("postId", postId).put("userId", user.id)
                .put("comment", comment).put("created", Store.dateTime(store.now())));
        return Reply.ok("Comment posted successfully");
    }

    private Reply comments(Request r) throws JSONException {
        r.requireUser();
        long postId = r.longParam("filters[postId]", -1);
        findPost(postId);
        int limit = (int) Math.max(1, r.longParam("filters[limit]", 10));
        int page = (int) Math.max(1, r.longParam("filters[page]", 1));
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : store.records(COMMENTS)) {
            if (comment.optLong("postId") == postId) {
                comments.add(comment);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(comments.size(), page * limit); i++) {
            JSONObject comment = comments.get(i);
            Store.User author = store.user(comment.optLong("userId"));
            data.put(new JSONObject()
                    .put("id", String.valueOf(comment.optLong("id")))
                    .put("comment", comment.optString("comment"))
                    .put("name", author == null ? "" : fullName(author))
                    .put("userImage", author == null || author.get("picture") == null ? "" : server.url(author.get("picture")))
                    .put("created", comment.optString("created")));
        }
        return Reply.ok(data);
    }

    /** The upload host: keeps each file and answers where it now is. */
    private Reply upload(Request r) throws JSONException {
        r.requireUser();
        if (r.param("token", "").isEmpty()) {
            throw new ApiError(ApiError.TOAST, "An upload token is required", 401);
        }
        boolean thumbnails = "medium".equals(r.param("thumbnails"));
        JSONArray data = new JSONArray();
        for (int i = 0; r.file("file[" + i + "]") != null; i++) {
            Request.FilePart file = r.file("file[" + i + "]");
            if (file.bytes.length == 0) {
                throw ApiError.invalid("The file " + file.fileName + " is empty");
            }
            String dir = "/uploads/userpost/" + nextId.getAndIncrement();
            String name = safeName(file.fileName);
            store.putFile(dir + "/" + name, file.contentType, file.bytes);
            JSONObject entry = new JSONObject().put("domain", server.getBaseUrl()).put("path", dir + "/" + name);
            if (thumbnails && file.contentType.startsWith("image/")) {
                store.putFile(dir + "/medium_" + name, file.contentType, file.bytes);
                entry.put("thumbnails", new JSONObject().put("MEDIUM",
                        new JSONObject().put("domain", server.getBaseUrl()).put("path", dir + "/medium_" + name)));
            }
            data.put(entry);
        }
        if (data.length() == 0) {
            throw ApiError.invalid("No file was received");
        }
        return Reply.ok(data);
    }

    private Reply uploaded(Request r) {
        Store.StoredFile file = store.file(r.path());
        if (file == null) {
            throw new ApiError(404, "No such file", 404);
        }
        return Reply.bytes(file.contentType, file.bytes);
    }

    private static String safeName(String fileName) {
        String name = fileName == null ? "" : fileName.replaceAll("^.*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() ? "file" : name;
    }

    private static String fullName(Store.User user) {
        String first = user.get("first_name") == null ? "" : user.get("first_name");
        String last = user.get("last_name") == null ? "" : user.get("last_name");
        return (first + " " + last).trim();
    }

    // ------------------------------------------------------------------ School Talk

    /** Seed threads and posted ones, newest first. */
    private List<JSONObject> allThreads() {
        List<JSONObject> all = new ArrayList<>(store.records(THREADS));
        all.addAll(seed.all(THREADS));
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.optString("lastAsked").compareTo(a.optString("lastAsked"));
                return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
            }
        });
        return all;
    }

    private JSONObject findThread(long id) {
        for (JSONObject thread : allThreads()) {
            if (thread.optLong("id") == id) {
                return thread;
            }
        }
        throw new ApiError(ApiError.TOAST, "This post is no longer available", 404);
    }

    private List<JSONObject> answersOf(JSONObject thread) {
        List<JSONObject> answers = new ArrayList<>();
        JSONArray seeded = thread.optJSONArray("answers");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            answers.add(seeded.optJSONObject(i));
        }
        for (JSONObject reply : store.records(REPLIES)) {
            if (reply.optLong("threadId") == thread.optLong("id")) {
                answers.add(reply);
            }
        }
        return answers;
    }

    private boolean reportedBy(long itemId, long userId) {
        for (JSONObject report : store.records(REPORTS)) {
            if (report.optLong("questionId") == itemId && report.optLong("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject item(JSONObject source, long viewerId, int answers) throws JSONException {
        String lastAsked = source.optString("lastAsked");
        return new JSONObject()
                .put("id", source.optLong("id"))
                .put("userId", source.optLong("userId"))
                .put("schoolId", source.optLong("schoolId"))
                .put("gradeId", source.optLong("gradeId"))
                .put("noOfLikes", source.optInt("noOfLikes"))
                .put("noOfAnswers", answers)
                .put("likedBy", source.optInt("noOfLikes"))
                .put("noOfInappAttempt", reportedBy(source.optLong("id"), viewerId) ? String.valueOf(viewerId) : "")
                .put("html", source.optString("html"))
                .put("images", source.optJSONArray("images") == null ? new JSONArray() : source.optJSONArray("images"))
                .put("lastAsked", lastAsked)
                .put("lastAskedTimeInWords", inWords(Store.parseDateTime(lastAsked)));
    }

    private String inWords(long millis) {
        if (millis < 0) {
            return "";
        }
        long minutes = Math.max(0, (store.now() - millis) / 60000);
        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (minutes < 24 * 60) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = minutes / (24 * 60);
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /** The authors of the given items, as allUserArr. */
    private JSONObject users(List<JSONObject> items) throws JSONException {
        JSONObject users = new JSONObject();
        for (JSONObject item : items) {
            long id = item.optLong("userId");
            String key = String.valueOf(id);
            if (users.has(key)) {
                continue;
            }
            JSONObject seeded = seed.byId("schoolTalkUsers", id);
            Store.User user = store.user(id);
            JSONObject body = new JSONObject().put("id", key);
            if (seeded != null) {
                body.put("userFullName", seeded.optString("name")).put("schoolName", seeded.optString("schoolName"))
                        .put("userImageUrl", server.url(seeded.optString("image")))
                        .put("userType", String.valueOf(seeded.optInt("userType", 1)))
                        .put("gradeId", String.valueOf(seeded.optLong("gradeId")));
            } else if (user != null) {
                body.put("userFullName", fullName(user))
                        .put("schoolName", user.get("school_name") == null ? "" : user.get("school_name"))
                        .put("userImageUrl", user.get("picture") == null ? "" : server.url(user.get("picture")))
                        .put("userType", String.valueOf(user.getLong("user_type")))
                        .put("gradeId", String.valueOf(user.getLong("grade_id")));
            } else {
                continue;
            }
            users.put(key, body);
        }
        return users;
    }

    private Reply threads(Request r) throws JSONException {
        Store.User user = r.requireUser();
        int limit = (int) Math.max(1, r.longParam("limit", 15));
        int offset = (int) Math.max(0, r.longParam("offset", 0));
        List<JSONObject> all = allThreads();
        List<JSONObject> page = new ArrayList<>();
        JSONArray list = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            page.add(all.get(i));
            list.put(item(all.get(i), user.id, answersOf(all.get(i)).size()));
        }
        JSONObject root = new JSONObject();
        root.put("status", 1);
        root.put("questionList", list);
        root.put("allUserArr", users(page));
        return Reply.json(root);
    }

    private Reply thread(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject thread = findThread(r.longParam("commentId", -1));
        List<JSONObject> answers = answersOf(thread);
        JSONObject root = item(thread, user.id, answers.size());
        JSONArray answerList = new JSONArray();
        for (JSONObject answer : answers) {
            answerList.put(item(answer, user.id, 0));
        }
        List<JSONObject> everyone = new ArrayList<>(answers);
        everyone.add(thread);
        root.put("status", 1);
        root.put("Answer", answerList);
        root.put("allUserArr", users(everyone));
        return Reply.json(root);
    }

    private JSONObject newThread(Store.User user, String html) throws JSONException {
        if (html.trim().isEmpty()) {
            throw ApiError.invalid("Write something to post");
        }
        JSONObject thread = new JSONObject();
        thread.put("id", nextId.getAndIncrement());
        thread.put("userId", user.id);
        thread.put("schoolId", user.getLong("school_id"));
        thread.put("gradeId", user.getLong("grade_id"));
        thread.put("html", html);
        thread.put("lastAsked", Store.dateTime(store.now()));
        return thread;
    }

    private Reply createThread(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", -1));
        JSONObject thread = store.add(THREADS, newThread(user, r.param("html", "")));
        return Reply.json(new JSONObject().put("status", 1).put("created", true)
                .put("post", item(thread, user.id, 0)));
    }

    private Reply reply(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", -1));
        JSONObject thread = findThread(r.longParam("commentId", -1));
        String html = r.param("html", "");
        if (html.trim().isEmpty()) {
            throw ApiError.invalid("please enter comment");
        }
        store.add(REPLIES, new JSONObject().put("id", nextId.getAndIncrement()).put("threadId", thread.optLong("id"))
                .put("userId", user.id).put("html", html).put("lastAsked", Store.dateTime(store.now())));
        return Reply.json(new JSONObject().put("status", 1).put("created", true));
    }

    private Reply report(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", -1));
        long reason = r.longParam("inappropriateId", 0);
        if (reason < 1 || reason > 3) {
            throw ApiError.invalid("Please select a reason.");
        }
        long itemId = r.longParam("questionId", -1);
        store.add(REPORTS, new JSONObject().put("questionId", itemId).put("userId", user.id)
                .put("reason", reason).put("isQuestion", r.param("isQuestion", "0"))
                .put("otherSpecifyText", r.param("otherSpecifyText", "")));
        return Reply.json(new JSONObject().put("status", 1).put("message", "Reported"));
    }

    private Reply schoolPost(Request r) throws JSONException {
        Store.User user = r.requireUser();
        long schoolId = r.pathLong("schoolId");
        if (schoolId <= 0 || schoolId != user.getLong("school_id")) {
            throw new ApiError(ApiError.POPUP, "You can post only to your own school");
        }
        List<Request.FilePart> files = new ArrayList<>();
        for (int i = 0; r.file("images[" + i + "]") != null; i++) {
            files.add(r.file("images[" + i + "]"));
        }
        String story = r.param("story", "");
        if (story.trim().isEmpty() && files.isEmpty()) {
            throw ApiError.invalid("Please write story");
        }
        JSONObject thread = newThread(user, story.trim().isEmpty() ? " " : story);
        JSONArray images = new JSONArray();
        for (Request.FilePart file : files) {
            String path = "/uploads/school/" + thread.optLong("id") + "/" + images.length() + "_" + safeName(file.fileName);
            store.putFile(path, file.contentType, file.bytes);
            images.put(server.url(path));
        }
        thread.put("images", images);
        thread.put("oType", r.param("oType", ""));
        store.add(THREADS, thread);
        return Reply.json(new JSONObject().put("status", 1).put("created", true)
                .put("post", item(thread, user.id, 0)));
    }
}
