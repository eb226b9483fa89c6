// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// AskAnswerApi serves Ask and Answer (parsers: AskAnswerParser, AnaParser). These APIs have their own
// envelope: lists and threads are bare objects, writes answer {"Message"|"success": ...} or {"error": "text"}.
//   GET|POST /askanswerapi/v1/getQuestionList  curriculumId, gradeId, subjectId (ids), chapterId, offset, limit and
//            one list: myQuestion|myAnswer|myFollowUp=1 with userId; featureType=5 with topicId (batch ids);
//            popularQuestionList|recommendedQuestionList=1 (most liked first); else expertAnswerQuestionList=1
//            (expert-answered only), answerableQuestionList=1 (open ones), expertQuestionList=1 (closed ones)
//            -> {totalQuestions, currentServerTime, questionList{id:{question fields, likedBy{}, Answer{id:{..}}}},
//                allUserArr{id:{id, userFullName, userImageUrl, ...}}}; newest first unless most liked
//   POST /askanswerapi/v1/searchQuestion       keyword, source (SEARCH|ASK), offset, limit, html, image[0] (optional)
//            -> the list answer, best match first (questions sharing words of the keyword)
//   POST /askanswerapi/v1/getAnswersForQuestion questionId -> the question object with Answer{}, likedBy{},
//            followUpBy{}, allUserArr{}; for a doubt on chat's id, that doubt (ExpertApi); {"error"} when there is none
//   POST /mn_ask_answer/api/putQuestion        html, curriculumId, gradeId, subjectId, textbookId, chapterId,
//            referer, userId, isPaidUser, featureType, featureId, image[0] (optional)
//            -> {Message, questionId, keywords, gradeId, subjectId, chapterId}; {"error"} for an empty question
//   POST /mn_ask_answer/api/putAnswer          questionId, html, userId -> {Message, answerId}; {"error"} for an
//            empty answer or a question an expert has closed
//   POST /askanswerapi/v1/putLike              userId, messageId, rating (1 like, -1 rate down, 0 take back),
//            isQuestion -> {"success":..., noOfUp}
//   POST /askanswerapi/v1/putMarkOffensive     questionId (question or answer id), isQuestion, inappropriateId (1-3),
//            otherSpecifyText (reason 3) -> {"success":...[, "closed":1 once flagsToHide users reported it]}
//   POST /askanswerapi/v1/putExpertRatingDownReason answerId, userId, inappropriateId, otherSpecifyText -> {"success"}
//   POST /askanswerapi/v1/getResources         resource=subjects (curriculumId, gradeId) -> {status, data[{id, name}]};
//            resource=textbooksWithChapters (+ subjectId) -> {status, data[{id, name, chapters[{id, name}]}]}
//   POST /askanswerapi/v1/getuserquestionlimit subjectId, userId -> {displayMessage, message}: true once the user
//            asked askLimitPerSubjectPerDay questions in that subject today (server time)
//   GET  /expertapi/v1/questionstatus/{id}     -> [{questionmode: asked_question|assigned_question|closed_question,
//            datetime (epoch s)}]
//   POST /file/upload?module=ana               token (leonidas), module, file[0] -> {status, data[{domain, path}]}
//   GET  /uploads/ana/{file}                   the uploaded pictures
// Questions and answers live in store().records("anaQuestions") / ("anaAnswers"); reports in "anaFlags",
// rate-down reasons in "anaRatings", uploads in "anaUploads".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AskAnswerApi {

    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "the", "and", "what", "why", "how", "which", "who", "is", "are", "was", "were", "of", "in", "on", "to",
            "a", "an", "for", "with", "that", "this", "does", "do", "can", "its", "it", "be", "by", "as", "solve"));

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final JSONObject settings;
    private long nextId = 10001;

    AskAnswerApi(ReplacementServer server) throws JSONException {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
        JSONObject s = seed.settingObject("anaSettings");
        this.settings = s == null ? new JSONObject() : s;
        long start = store.now() / 1000;
        for (JSONObject q : seed.all("anaQuestions")) {
            JSONObject question = ReplacementServer.copy(q);
            question.put("created", start - q.optLong("ageHours") * 3600);
            store.add("anaQuestions", question);
        }
        for (JSONObject a : seed.all("anaAnswers")) {
            JSONObject answer = ReplacementServer.copy(a);
            answer.put("created", start - a.optLong("ageHours") * 3600);
            store.add("anaAnswers", answer);
        }
    }

    void register(Router router) {
        router.route("GET|POST", "/askanswerapi/v1/getQuestionList", this::list);
        router.post("/askanswerapi/v1/searchQuestion", this::search);
        router.post("/askanswerapi/v1/getAnswersForQuestion", this::thread);
        router.post("/mn_ask_answer/api/putQuestion", this::putQuestion);
        router.post("/mn_ask_answer/api/putAnswer", this::putAnswer);
        router.post("/askanswerapi/v1/putLike", this::like);
        router.post("/askanswerapi/v1/putMarkOffensive", this::flag);
        router.post("/askanswerapi/v1/putExpertRatingDownReason", this::rateDown);
        router.post("/askanswerapi/v1/getResources", this::resources);
        router.post("/askanswerapi/v1/getuserquestionlimit", this::askLimit);
        router.get("/expertapi/v1/questionstatus/{id}", this::status);
        router.post("/file/upload?module=ana", this::upload);
        router.get("/uploads/ana/{file}", this::uploaded);
    }

    // ------------------------------------------------------------------ lists

    private synchronized Reply list(Request r) throws JSONException {
        long userId = r.longParam("userId", 0);
        boolean popular = flag(r, "popularQuestionList") || flag(r, "recommendedQuestionList");
        boolean mine = flag(r, "myQuestion") || flag(r, "myAnswer") || flag(r, "myFollowUp");
        if (mine) {
            r.requireUser(userId);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : activeQuestions()) {
            if (!matchesFilters(r, q)) {
                continue;
            }
            boolean closed = isClosed(q);
            if (mine) {
                if ((flag(r, "myQuestion") && q.optLong("userId") == userId)
                        || (flag(r, "myAnswer") && answeredBy(q, userId))
                        || (flag(r, "myFollowUp") && Seed.ids(q.optJSONArray("followUpBy")).contains(userId))) {
                    found.add(q);
                }
                continue;
            }
            if ("5".equals(r.param("featureType"))) {
                List<Long> batches = ids(r.param("topicId"));
                if (!batches.contains(q.optLong("featureId"))) {
                    continue;
                }
            }
            if (!popular && (flag(r, "answerableQuestionList") || flag(r, "expertQuestionList")
                    || flag(r, "expertAnswerQuestionList"))) {
                boolean openAllowed = flag(r, "answerableQuestionList") && !flag(r, "expertAnswerQuestionList");
                if (closed ? !(flag(r, "expertQuestionList") || flag(r, "expertAnswerQuestionList")) : !openAllowed) {
                    continue;
                }
            }
            found.add(q);
        }
        if (popular) {
            found.sort(Comparator.comparingInt((JSONObject q) -> -likes(q).size()).thenComparing(AskAnswerApi::newestFirst));
        } else {
            found.sort(AskAnswerApi::newestFirst);
        }
        return listReply(found, r.longParam("offset", 0), r.longParam("limit", 10));
    }

    private synchronized Reply search(Request r) throws JSONException {
        String keyword = r.param("keyword", "");
        Request.FilePart image = r.file("image[0]");
        if (image != null) {
            storeUpload(image);
        }
        Set<String> words = words(keyword);
        List<Object[]> scored = new ArrayList<>();
        for (JSONObject q : activeQuestions()) {
            Set<String> questionWords = words(q.optString("html"));
            int score = 0;
            for (String word : words) {
                if (questionWords.contains(word)) {
                    score++;
                }
            }
            if (score > 0) {
                scored.add(new Object[]{score, q});
            }
        }
        scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0] != 0 ? (Integer) b[0] - (Integer) a[0]
                : likes((JSONObject) b[1]).size() - likes((JSONObject) a[1]).size());
        List<JSONObject> found = new ArrayList<>();
        for (Object[] s : scored) {
            found.add((JSONObject) s[1]);
        }
        store.add("anaSearches", new JSONObject().put("userId", r.userId() == null ? 0 : r.userId())
                .put("keyword", keyword).put("source", r.param("source", "")).put("results", found.size()));
        return listReply(found, r.longParam("offset", 0), r.longParam("limit", 10));
    }

    private Reply listReply(List<JSONObject> found, long offset, long limit) throws JSONException {
        JSONObject questionList = new JSONObject();
        Set<Long> userIds = new LinkedHashSet<>();
        for (int i = (int) Math.max(0, offset); i < found.size() && i < offset + Math.max(0, limit); i++) {
            JSONObject q = found.get(i);
            JSONObject item = questionBody(q, userIds);
            questionList.put(q.optString("id"), item);
        }
        JSONObject root = new JSONObject();
        root.put("status", 1);
        root.put("totalQuestions", found.size());
        root.put("currentServerTime", store.now() / 1000);
        root.put("questionList", questionList);
        root.put("allUserArr", users(userIds));
        return Reply.json(root);
    }

    private synchronized Reply thread(Request r) throws JSONException {
        JSONObject q = question(r.longParam("questionId", 0));
        if (q == null) {
            q = ExpertApi.of(server).anaQuestion(r.longParam("questionId", 0));
        }
        if (q == null) {
            return error("This question is not available");
        }
        Set<Long> userIds = new LinkedHashSet<>();
        JSONObject body = questionBody(q, userIds);
        body.put("followUpBy", indexed(Seed.ids(q.optJSONArray("followUpBy"))));
        body.put("allUserArr", users(userIds));
        return Reply.json(body);
    }

    // ------------------------------------------------------------------ writes

    private synchronized Reply putQuestion(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        String html = withImage(r, r.param("html", ""));
        if (text(html).length() < 2) {
            return error("Please write your question (at least 2 characters)");
        }
        long subjectId = r.longParam("subjectId", 0);
        if (seed.byId("subjects", subjectId) == null) {
            return error("Please select a subject for your question");
        }
        JSONObject q = new JSONObject();
        q.put("id", nextId++);
        q.put("userId", user.id);
        q.put("curriculumId", r.longParam("curriculumId", user.getLong("curriculum_id")));
        q.put("gradeId", r.longParam("gradeId", user.getLong("grade_id")));
        q.put("subjectId", subjectId);
        q.put("textbookId", r.longParam("textbookId", 0));
        q.put("chapterId", r.longParam("chapterId", 0));
        q.put("featureId", "5".equals(r.param("featureType")) ? r.longParam("featureId", 0) : 0);
        q.put("isPaidQ", "1".equals(r.param("isPaidUser")) ? 1 : 0);
        q.put("referer", r.param("referer", ""));
        q.put("html", html);
        q.put("created", store.now() / 1000);
        store.add("anaQuestions", q);
        return Reply.json(new JSONObject().put("Message", "Your question has been posted. We will notify you when it is answered.")
                .put("questionId", q.getLong("id")).put("keywords", text(html)).put("gradeId", q.getLong("gradeId"))
                .put("subjectId", subjectId).put("chapterId", q.getLong("chapterId")));
    }

    private synchronized Reply putAnswer(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        JSONObject q = question(r.longParam("questionId", 0));
        if (q == null) {
            return error("This question is not available");
        }
        if (isClosed(q)) {
            return error("An expert has already answered this question");
        }
        String html = withImage(r, r.param("html", ""));
        if (text(html).length() < 2) {
            return error("Please write your answer (at least 2 characters)");
        }
        JSONObject a = new JSONObject();
        a.put("id", nextId++);
        a.put("questionId", q.getLong("id"));
        a.put("userId", user.id);
        a.put("isExpert", 0);
        a.put("expertSeal", 0);
        a.put("html", html);
        a.put("created", store.now() / 1000);
        store.add("anaAnswers", a);
        return Reply.json(new JSONObject().put("Message", "Your answer has been posted").put("answerId", a.getLong("id")));
    }

    /** rating 1 likes, -1 rates down, 0 takes the user's vote back; one vote a user. */
    private synchronized Reply like(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        long messageId = r.longParam("messageId", 0);
        JSONObject item = "1".equals(r.param("isQuestion")) ? question(messageId) : answer(messageId);
        if (item == null) {
            return error("This post is not available");
        }
        int rating = (int) r.longParam("rating", 0);
        if (rating < -1 || rating > 1) {
            return error("Invalid rating");
        }
        Set<Long> liked = Seed.ids(item.optJSONArray("likedBy"));
        Set<Long> unliked = Seed.ids(item.optJSONArray("unLikedBy"));
        liked.remove(user.id);
        unliked.remove(user.id);
        if (rating == 1) {
            liked.add(user.id);
        } else if (rating == -1) {
            unliked.add(user.id);
        }
        item.put("likedBy", Seed.toArray(liked));
        item.put("unLikedBy", Seed.toArray(unliked));
        return Reply.json(new JSONObject().put("success", "Thank you for your feedback").put("noOfUp", liked.size()));
    }

    private synchronized Reply flag(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        boolean isQuestion = "1".equals(r.param("isQuestion"));
        JSONObject item = isQuestion ? question(r.longParam("questionId", 0)) : answer(r.longParam("questionId", 0));
        long reason = r.longParam("inappropriateId", 0);
        if (item == null) {
            return error("This post is not available");
        }
        if (reason < 1 || reason > 3 || (reason == 3 && r.param("otherSpecifyText", null) == null)) {
            return error("Please choose a reason");
        }
        Set<Long> flaggedBy = Seed.ids(item.optJSONArray("flaggedBy"));
        if (!flaggedBy.add(user.id)) {
            return error("You have already reported this");
        }
        item.put("flaggedBy", Seed.toArray(flaggedBy));
        store.add("anaFlags", new JSONObject().put("userId", user.id).put("itemId", item.getLong("id"))
                .put("isQuestion", isQuestion ? 1 : 0).put("inappropriateId", reason)
                .put("otherSpecifyText", r.param("otherSpecifyText", "")));
        JSONObject reply = new JSONObject().put("success", "Thank you for reporting");
        if (flaggedBy.size() >= settings.optInt("flagsToHide", 3)) {
            item.put("hidden", 1);
            reply.put("closed", 1);
        }
        return Reply.json(reply);
    }

    private synchronized Reply rateDown(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        JSONObject a = answer(r.longParam("answerId", 0));
        if (a == null) {
            return error("This answer is not available");
        }
        store.add("anaRatings", new JSONObject().put("userId", user.id).put("answerId", a.getLong("id"))
                .put("inappropriateId", r.longParam("inappropriateId", 0)).put("otherSpecifyText", r.param("otherSpecifyText", "")));
        return Reply.json(new JSONObject().put("success", "Thank you for your feedback"));
    }

    // ------------------------------------------------------------------ subjects, limit, status

    private Reply resources(Request r) throws JSONException {
        long boardId = r.longParam("curriculumId", 0);
        long gradeId = r.longParam("gradeId", 0);
        List<JSONObject> textbooks = new ArrayList<>();
        for (JSONObject course : seed.all("courses")) {
            if (Seed.ids(course.optJSONArray("boardIds")).contains(boardId)
                    && Seed.ids(course.optJSONArray("gradeIds")).contains(gradeId)) {
                for (JSONObject t : seed.containing("textbooks", "courseIds", course.optLong("id"))) {
                    if (!textbooks.contains(t)) {
                        textbooks.add(t);
                    }
                }
            }
        }
        JSONArray data = new JSONArray();
        if ("textbooksWithChapters".equals(r.param("resource"))) {
            long subjectId = r.longParam("subjectId", 0);
            for (JSONObject t : textbooks) {
                if (t.optLong("subjectId") != subjectId) {
                    continue;
                }
                JSONArray chapters = new JSONArray();
                List<JSONObject> list = seed.containing("chapters", "textbookIds", t.optLong("id"));
                list.sort(Comparator.comparingInt(c -> c.optInt("chapterNo")));
                for (JSONObject c : list) {
                    chapters.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name")));
                }
                data.put(new JSONObject().put("id", t.optLong("id")).put("name", t.optString("name")).put("chapters", chapters));
            }
        } else {
            Set<Long> subjectIds = new LinkedHashSet<>();
            for (JSONObject t : textbooks) {
                subjectIds.add(t.optLong("subjectId"));
            }
            for (long id : subjectIds) {
                JSONObject s = seed.byId("subjects", id);
                data.put(new JSONObject().put("id", id).put("name", s == null ? "" : s.optString("name")));
            }
        }
        return Reply.ok(data);
    }

    private synchronized Reply askLimit(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", 0));
        long subjectId = r.longParam("subjectId", 0);
        String today = Store.date(store.now());
        int asked = 0;
        for (JSONObject q : store.records("anaQuestions")) {
            if (q.optLong("userId") == user.id && q.optLong("subjectId") == subjectId
                    && today.equals(Store.date(q.optLong("created") * 1000))) {
                asked++;
            }
        }
        int limit = settings.optInt("askLimitPerSubjectPerDay", 3);
        JSONObject s = seed.byId("subjects", subjectId);
        String subject = s == null ? "this subject" : s.optString("name");
        boolean over = asked >= limit;
        return Reply.json(new JSONObject().put("displayMessage", over).put("message", over
                ? "You have already asked " + asked + " questions in " + subject + " today. More questions today may take"
                + " longer to be answered. Do you want to ask anyway?" : ""));
    }

    private synchronized Reply status(Request r) throws JSONException {
        JSONObject q = question(r.pathLong("id"));
        if (q == null) {
            throw new ApiError(ApiError.TOAST, "This question is not available");
        }
        JSONArray timeline = new JSONArray();
        long asked = q.optLong("created");
        timeline.put(new JSONObject().put("questionmode", "asked_question").put("datetime", asked));
        JSONObject expertAnswer = expertAnswer(q);
        if (q.has("assignedAfterMinutes")) {
            timeline.put(new JSONObject().put("questionmode", "assigned_question")
                    .put("datetime", asked + q.optLong("assignedAfterMinutes") * 60));
        }
        if (expertAnswer != null) {
            timeline.put(new JSONObject().put("questionmode", "closed_question").put("datetime", expertAnswer.optLong("created")));
        }
        return Reply.bytes(Reply.JSON, timeline.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ pictures

    /** Checks the leonidas token: base64 payload {applicationId, validity, time} "." hex HMAC-SHA256 keyed time+secret. */
    private Reply upload(Request r) throws Exception {
        JSONObject rule = settings.optJSONObject("upload");
        String token = r.param("token", "");
        String[] parts = token.split("\\.");
        if (rule == null || parts.length != 2) {
            throw new ApiError(ApiError.TOAST, "Upload refused: no valid token");
        }
        JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.UTF_8));
        String time = payload.optString("time");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((time + rule.optString("secretKey")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        if (!Store.hex(mac.doFinal(parts[0].getBytes(StandardCharsets.UTF_8))).equals(parts[1])
                || !rule.optString("applicationId").equals(payload.optString("applicationId"))) {
            throw new ApiError(ApiError.TOAST, "Upload refused: the token is not valid");
        }
        // The stamp is milliseconds plus a random 1-3 digit suffix, taken from the device's local time
        // shifted by its zone offset: so it is checked within the validity plus the widest zone offset.
        long stamp = time.length() > 3 ? Long.parseLong(time.substring(0, time.length() - 3)) : 0;
        long skew = 14L * 3600 * 1000;
        if (Math.abs(store.now() - stamp) > rule.optLong("validityMinutes", 10) * 60000 + skew) {
            throw new ApiError(ApiError.TOAST, "Upload refused: the token has expired");
        }
        Request.FilePart file = r.file("file[0]");
        if (file == null || file.bytes.length == 0) {
            throw ApiError.invalid("No file was received");
        }
        String path;
        synchronized (this) {
            path = storeUpload(file);
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("domain", server.getBaseUrl()).put("path", path));
        return Reply.ok(data);
    }

    private Reply uploaded(Request r) {
        Store.StoredFile file = store.file(r.path());
        if (file == null) {
            throw new ApiError(404, "No such picture", 404);
        }
        return Reply.bytes(file.contentType, file.bytes);
    }

    private String storeUpload(Request.FilePart file) throws JSONException {
        String type = file.contentType == null ? "image/jpeg" : file.contentType;
        String path = "/uploads/ana/" + store.randomToken(8) + (type.contains("png") ? ".png" : ".jpg");
        store.putFile(path, type, file.bytes);
        store.add("anaUploads", new JSONObject().put("path", path).put("bytes", file.bytes.length));
        return path;
    }

    /** The posted html with the picture of a multipart image[0] added as an img tag. */
    private String withImage(Request r, String html) throws JSONException {
        Request.FilePart image = r.file("image[0]");
        if (image == null || image.bytes.length == 0) {
            return html;
        }
        return html + "<br/><img src=\"" + server.url(storeUpload(image)) + "\"/>";
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject questionBody(JSONObject q, Set<Long> userIds) throws JSONException {
        JSONObject s = seed.byId("subjects", q.optLong("subjectId"));
        JSONObject c = seed.byId("chapters", q.optLong("chapterId"));
        List<JSONObject> answers = answers(q);
        JSONObject expertAnswer = expertAnswer(q);
        boolean expertUp = false;
        JSONObject answerMap = new JSONObject();
        for (JSONObject a : answers) {
            for (long liker : likes(a)) {
                expertUp |= isExpert(liker);
            }
            userIds.add(a.optLong("userId"));
            answerMap.put(a.optString("id"), new JSONObject()
                    .put("id", a.optString("id")).put("userId", a.optString("userId"))
                    .put("html", a.optString("html")).put("lastAsked", a.optString("created"))
                    .put("noOfComments", "0").put("isExpert", a.optString("isExpert", "0"))
                    .put("hasExpertUp", "0").put("expertSeal", a.optString("expertSeal", "0"))
                    .put("noOfInappAttempt", flaggers(a)).put("noOfUp", String.valueOf(likes(a).size()))
                    .put("likedBy", indexed(likes(a))).put("unLikedBy", indexed(Seed.ids(a.optJSONArray("unLikedBy"))))
                    .put("linkedQustionAnswer", ""));
        }
        userIds.add(q.optLong("userId"));
        JSONObject body = new JSONObject()
                .put("id", q.optString("id")).put("isQuestion", "1").put("userId", q.optString("userId"))
                .put("curriculumId", q.optString("curriculumId")).put("gradeId", q.optString("gradeId"))
                .put("subjectId", q.optString("subjectId")).put("textbookId", q.optString("textbookId"))
                .put("chapterId", q.optString("chapterId")).put("categoryId", "0")
                .put("subjectName", s == null ? "" : s.optString("name")).put("chapterName", c == null ? "" : c.optString("name"))
                .put("html", q.optString("html")).put("lastAsked", q.optString("created"))
                .put("noOfComments", String.valueOf(answers.size())).put("noOfAnswers", answers.size())
                .put("isExpert", expertAnswer != null ? "1" : "0")
                .put("expertSeal", expertAnswer != null || q.optInt("expertSeal") == 1 ? "1" : "0")
                .put("hasExpertUp", expertUp ? "1" : "0").put("noOfUp", String.valueOf(likes(q).size()))
                .put("noOfInappAttempt", flaggers(q)).put("noOfRepeatQ", "0").put("threadId", q.optString("id"))
                .put("isActive", "1").put("isPaidQ", q.optString("isPaidQ", "0"))
                .put("url", server.getBaseUrl() + "/question/" + q.optString("id"))
                .put("likedBy", indexed(likes(q)));
        if (answerMap.length() > 0) {
            // Left out when empty: the app's list parser drops a question whose Answer object is empty.
            body.put("Answer", answerMap);
        }
        return body;
    }

    private JSONObject users(Set<Long> ids) throws JSONException {
        JSONObject all = new JSONObject();
        for (long id : ids) {
            JSONObject u = new JSONObject().put("id", String.valueOf(id));
            JSONObject person = seed.byId("anaUsers", id);
            Store.User user = store.user(id);
            if (person != null) {
                u.put("userFullName", person.optString("userFullName")).put("SchoolName", person.optString("SchoolName"))
                        .put("userImageUrl", server.url(person.optString("image"))).put("userType", person.optInt("userType"));
            } else if (user != null) {
                String name = ((user.get("first_name") == null ? "" : user.get("first_name")) + " "
                        + (user.get("last_name") == null ? "" : user.get("last_name"))).trim();
                u.put("userFullName", name.isEmpty() ? user.get("username") : name)
                        .put("SchoolName", user.get("school_name") == null ? "" : user.get("school_name"))
                        .put("userImageUrl", server.url(user.get("picture"))).put("userType", 1)
                        .put("curriculumId", user.getLong("curriculum_id")).put("gradeId", user.getLong("grade_id"));
            } else {
                continue;
            }
            all.put(String.valueOf(id), u);
        }
        return all;
    }

    private boolean matchesFilters(Request r, JSONObject q) {
        long board = r.longParam("curriculumId", 0);
        long grade = r.longParam("gradeId", 0);
        long chapter = r.longParam("chapterId", 0);
        List<Long> subjects = ids(r.param("subjectId"));
        return (board <= 0 || q.optLong("curriculumId") == board) && (grade <= 0 || q.optLong("gradeId") == grade)
                && (chapter <= 0 || q.optLong("chapterId") == chapter)
                && (subjects.isEmpty() || subjects.contains(q.optLong("subjectId")));
    }

    private List<JSONObject> activeQuestions() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject q : store.records("anaQuestions")) {
            if (q.optInt("hidden") == 0) {
                result.add(q);
            }
        }
        return result;
    }

    private JSONObject question(long id) {
        for (JSONObject q : activeQuestions()) {
            if (q.optLong("id") == id) {
                return q;
            }
        }
        return null;
    }

    private JSONObject answer(long id) {
        for (JSONObject a : store.records("anaAnswers")) {
            if (a.optLong("id") == id && a.optInt("hidden") == 0) {
                return a;
            }
        }
        return null;
    }

    /** Active answers of a question: expert answers first, then the most liked, then the oldest. */
    private List<JSONObject> answers(JSONObject q) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject a : store.records("anaAnswers")) {
            if (a.optLong("questionId") == q.optLong("id") && a.optInt("hidden") == 0) {
                result.add(a);
            }
        }
        result.sort(Comparator.comparingInt((JSONObject a) -> -a.optInt("expertSeal"))
                .thenComparingInt(a -> -likes(a).size()).thenComparingLong(a -> a.optLong("created")));
        return result;
    }

    private JSONObject expertAnswer(JSONObject q) {
        for (JSONObject a : answers(q)) {
            if (a.optInt("expertSeal") == 1) {
                return a;
            }
        }
        return null;
    }

    private boolean isClosed(JSONObject q) {
        return expertAnswer(q) != null;
    }

    private boolean answeredBy(JSONObject q, long userId) {
        for (JSONObject a : answers(q)) {
            if (a.optLong("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    private boolean isExpert(long userId) {
        JSONObject person = seed.byId("anaUsers", userId);
        return person != null && person.optInt("isExpert") == 1;
    }

    private static Set<Long> likes(JSONObject item) {
        return Seed.ids(item.optJSONArray("likedBy"));
    }

    /** The users who reported an item, as the app reads noOfInappAttempt: ",id,id". */
    private static String flaggers(JSONObject item) {
        StringBuilder sb = new StringBuilder();
        for (long id : Seed.ids(item.optJSONArray("flaggedBy"))) {
            sb.append(',').append(id);
        }
        return sb.toString();
    }

    /** User ids as the app reads likedBy / unLikedBy / followUpBy: {"0": "id", "1": "id"}. */
    private static JSONObject indexed(Set<Long> ids) throws JSONException {
        JSONObject map = new JSONObject();
        int i = 0;
        for (long id : ids) {
            map.put(String.valueOf(i++), String.valueOf(id));
        }
        return map;
    }

    private static int newestFirst(JSONObject a, JSONObject b) {
        int byTime = Long.compare(b.optLong("created"), a.optLong("created"));
        return byTime != 0 ? byTime : Long.compare(b.optLong("id"), a.optLong("id"));
    }

    private static boolean flag(Request r, String name) {
        return "1".equals(r.param(name));
    }

    /** Comma separated ids; "", "0", "null" and other text give none. */
    private static List<Long> ids(String text) {
        List<Long> result = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                try {
                    long id = Long.parseLong(part.trim());
                    if (id > 0) {
                        result.add(id);
                    }
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        return result;
    }

    /** The words of a text without tags, lower case, at least 3 letters, no common words. */
    private static Set<String> words(String html) {
        Set<String> result = new LinkedHashSet<>();
        for (String w : text(html).toLowerCase(Locale.ENGLISH).split("[^a-z0-9]+")) {
            if (w.length() >= 3 && !STOP_WORDS.contains(w)) {
                result.add(w);
            }
        }
        return result;
    }

    /** The text of html: tags and entities dropped, spaces collapsed. */
    private static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replaceAll("&[a-zA-Z#0-9]+;", " ")
                .replaceAll("\\s+", " ").trim();
    }

    private static Reply error(String message) throws JSONException {
        return Reply.json(new JSONObject().put("error", message));
    }
}
