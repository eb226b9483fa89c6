// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// ExpertApi serves doubts on chat (parser DocParser, by request tag; seed: seed-doc.json). Every call but the
// config, the rating list and event tracking needs the signed-in user (the session cookie), who must own the
// doubt named. Times are the server clock's (setClock moves them).
//   GET  /expertapi/v1/mnexpertconfig             -> data{CHAT_WAIT_TIME (minutes), CHAT_TIME (minutes),
//                                                    IMAGE_QUESTION_DEFAULT_TEXT[]}
//   POST /askanswerapi/v2/chatallowed              userId, mobile -> data{allowed (1 while free doubts are left),
//                                                    questionCount (doubts asked so far)}
//   POST /expertapi/v1/getsubjecttextbookchapters  userId, curriculumId, gradeId -> data{subjectId:{textbooks:{subjectId,
//                                                    subjectName, textbookId:{hideInFeature, textbookName, textbookId,
//                                                    chapters{chapterId:{chapterId, chapterName}}}}}} of the board and
//                                                    grade's main course(s)
//   POST /askanswerapi/v1/searchQuestion           keyword, offset, limit (the similar-doubt check before asking)
//                                                    -> {status:1, totalQuestions, questionList{id:QUESTION+Answer},
//                                                    allUserArr{}} at the top level: closed doubts sharing most words
//   POST /mn_ask_answer/api/putQuestion?sourceKey=connectExpert   html, curriculumId, gradeId, subjectId, textbookId,
//                                                    chapterId, userId, notificationUser, referer, file image[0] (optional)
//                                                    -> {status:1, Message, questionId} | {status:0, error:"text"} when
//                                                    the user has no Doubts-on-Chat access for the subject (a running
//                                                    purchase whose access rule has isDoubtsOnChat) and no free doubt left
//   POST /expertapi/v1/question/{id}/_assigned_expert  -> data{e_user_id, e_group_id, e_chat_time (minutes left)} once
//                                                    an expert took the doubt, else error 404 "no expert yet"
//                                                    (each call is recorded in store().records("doubtPolls"))
//   GET  /expertapi/v1/question/{id}/_answers?expertSeal=0|1 -> data{Answer{answerId:{id, html (the chat transcript as
//                                                    JSON text [{userId, created, html, flow}]), expertSeal}} (once an
//                                                    expert took it), expertId (or null), timeLeft (seconds),
//                                                    Question{id, html, expertSeal, userId, created}}
//   POST /expertapi/v1/question/{id}/_putAnswer    userId, questionId, html, chatAnswer, isUserExpert, file image
//                                                    (optional) -> data{answerId, flow}: the chat mirror
//   POST /expertapi/v1/end_chat                    userId, questionId, chatUserId, isExpert -> data{questionId, expertSeal}
//   POST /expertapi/v1/retryquestion               userId, questionId, notificationUser -> the doubt waits again
//   POST /expertapi/v1/movechattonormalquestion    questionId -> data{questionId}; the doubt joins the ask-and-answer
//                                                    questions (My Q&A, Latest) under its own id
//   POST /expertapi/v1/getquestionlist             offset, limit, answerableQuestionList=1 (open doubts) |
//                                                    expertQuestionList=1 (closed doubts) -> data{totalQuestions,
//                                                    questionList{id:{id, html, expertSeal, subjectId, subjectName,
//                                                    lastAsked, hasExpertUp, Answer (closed only)}}, allUserArr{}},
//                                                    newest first
//   POST /expertapi/v1/getstarratinglist           ratingType -> data{star1..star5:[{id, description}]}
//   POST /askanswerapi/v1/putanswerrating          userId, answerId, rating (1-5 stars), reasonId, comment
//   POST /expertapi/v1/eventtracking               userId, resourceId, eventType -> stored in records("doubtEvents")
//   GET  /expertapi/v1/image/{name}                an image posted with a doubt or a chat message
// The expert's side (Java, for tests): ExpertApi.of(server).acceptQuestion(id), expertReply(id, text),
// expertEndChat(id); each answers what the server would push to the app (the push URL), which a test hands to
// the app's FCMNotificationHandling. doubt(id) and doubtsOf(userId) show the stored state.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ExpertApi {

    private static final Map<ReplacementServer, ExpertApi> INSTANCES = Collections.synchronizedMap(new LinkedHashMap<ReplacementServer, ExpertApi>());

    /** One doubt asked to the experts, with its chat. */
    private static final class Doubt {
        long id;
        long userId;
        String html;
        long curriculumId, gradeId, subjectId, textbookId, chapterId;
        long postedMillis;
        long expertId;
        long chatEndMillis;
        long answerId;
        boolean ended;
        final JSONArray transcript = new JSONArray();
        final JSONArray ratings = new JSONArray();
    }

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final Map<Long, Doubt> doubts = new LinkedHashMap<>();
    private final Map<String, Store.StoredFile> images = new LinkedHashMap<>();
    private long nextDoubtId = 50001;
    private long nextAnswerId = 80001;

    ExpertApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
        INSTANCES.put(server, this);
    }

    /** The doubts-on-chat area of a server, for tests. */
    public static ExpertApi of(ReplacementServer server) {
        return INSTANCES.get(server);
    }

    void register(Router router) {
        router.get("/expertapi/v1/mnexpertconfig", this::config);
        router.post("/askanswerapi/v2/chatallowed", this::chatAllowed);
        router.post("/expertapi/v1/getsubjecttextbookchapters", this::subjects);
        router.post("/askanswerapi/v1/searchQuestion", this::search);
        router.post("/mn_ask_answer/api/putQuestion?sourceKey=connectExpert", this::ask);
        router.post("/expertapi/v1/question/{id}/_assigned_expert", this::assignedExpert);
        router.get("/expertapi/v1/question/{id}/_answers", this::answers);
        router.post("/expertapi/v1/question/{id}/_putAnswer", this::putAnswer);
        router.post("/expertapi/v1/end_chat", this::endChat);
        router.post("/expertapi/v1/retryquestion", this::retry);
        router.post("/expertapi/v1/movechattonormalquestion", this::moveToNormal);
        router.post("/expertapi/v1/getquestionlist", this::questionList);
        router.post("/expertapi/v1/getstarratinglist", this::ratingOptions);
        router.post("/askanswerapi/v1/putanswerrating", this::rate);
        router.post("/expertapi/v1/eventtracking", this::track);
        router.get("/expertapi/v1/image/{name}", this::image);
    }

    // ------------------------------------------------------------------ the expert's side, for tests

    /**
     * An expert who teaches the doubt's subject takes it: the chat channel (client group id = the doubt id)
     * is made with the student and the expert, and the session starts. Returns the push URL the server
     * sends the student's app (mndoubts://expert_chat_confirmation?...).
     */
    public synchronized String acceptQuestion(long questionId) {
        Doubt doubt = require(questionId);
        if (doubt.expertId == 0) {
            JSONObject expert = expertFor(doubt.subjectId);
            doubt.expertId = expert.optLong("id");
            doubt.answerId = nextAnswerId++;
            doubt.chatEndMillis = store.now() + config().optLong("chatMinutes", 15) * 60000L;
            ChatApi.of(server).channel(String.valueOf(doubt.id), "Doubt #" + doubt.id, new String[][]{
                    {chatUserId(doubt.userId), displayName(doubt.userId)},
                    {chatUserId(doubt.expertId), expert.optString("name")}});
        }
        return "mndoubts://expert_chat_confirmation?e_user_id=" + doubt.expertId + "&e_question_id=" + doubt.id
                + "&e_chat_time=" + minutesLeft(doubt);
    }

    /** The expert writes into the doubt's chat channel; the reply is also kept in the transcript. */
    public synchronized void expertReply(long questionId, String text) {
        Doubt doubt = require(questionId);
        if (doubt.expertId == 0) {
            throw new IllegalStateException("No expert has taken doubt " + questionId);
        }
        ChatApi chat = ChatApi.of(server);
        JSONObject metadata = new JSONObject();
        put(metadata, "questionId", String.valueOf(doubt.id));
        chat.post(chatUserId(doubt.expertId), chat.byClientGroupId(String.valueOf(doubt.id)), text, metadata);
        addToTranscript(doubt, doubt.expertId, text);
    }

    /** The expert ends the chat; returns the push URL the server sends (mndoubts://expert_chat_end?...). */
    public synchronized String expertEndChat(long questionId) {
        Doubt doubt = require(questionId);
        doubt.ended = true;
        try {
            return "mndoubts://expert_chat_end?e_question_id=" + doubt.id + "&e_user_id=" + doubt.expertId
                    + "&e_chat_user_id=" + URLEncoder.encode(chatUserId(doubt.userId), "UTF-8")
                    + "&e_message=" + URLEncoder.encode("The expert has ended the chat", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of a doubt's state: id, userId, html, subjectId, chapterId, textbookId, expertId, answerId,
     *  expertSeal, transcript, ratings; null when there is no such doubt. */
    public synchronized JSONObject doubt(long questionId) {
        Doubt doubt = doubts.get(questionId);
        if (doubt == null) {
            return null;
        }
        JSONObject json = questionJson(doubt);
        put(json, "textbookId", doubt.textbookId);
        put(json, "chapterId", doubt.chapterId);
        put(json, "expertId", doubt.expertId);
        put(json, "answerId", doubt.answerId);
        put(json, "transcript", copy(doubt.transcript));
        put(json, "ratings", copy(doubt.ratings));
        return json;
    }

    /** A doubt as an ask-and-answer question (user, text/picture, board, grade, subject, textbook, chapter, created in
     *  seconds, expertSeal); null when there is no such doubt. */
    synchronized JSONObject anaQuestion(long questionId) {
        Doubt doubt = doubts.get(questionId);
        if (doubt == null) {
            return null;
        }
        JSONObject q = new JSONObject();
        put(q, "id", doubt.id);
        put(q, "userId", doubt.userId);
        put(q, "html", doubt.html);
        put(q, "curriculumId", doubt.curriculumId);
        put(q, "gradeId", doubt.gradeId);
        put(q, "subjectId", doubt.subjectId);
        put(q, "textbookId", doubt.textbookId);
        put(q, "chapterId", doubt.chapterId);
        put(q, "created", doubt.postedMillis / 1000);
        put(q, "expertSeal", sealed(doubt) ? 1 : 0);
        return q;
    }

    /** The ids of a user's doubts, oldest first. */
    public synchronized List<Long> doubtsOf(long userId) {
        List<Long> ids = new ArrayList<>();
        for (Doubt doubt : doubts.values()) {
            if (doubt.userId == userId) {
                ids.add(doubt.id);
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ handlers

    private Reply config(Request r) throws JSONException {
        JSONObject config = config();
        JSONObject data = new JSONObject();
        data.put("CHAT_WAIT_TIME", config.optInt("chatWaitMinutes", 3));
        data.put("CHAT_TIME", config.optInt("chatMinutes", 15));
        data.put("IMAGE_QUESTION_DEFAULT_TEXT", config.optJSONArray("imageQuestionDefaultTexts") == null
                ? new JSONArray() : new JSONArray(config.optJSONArray("imageQuestionDefaultTexts").toString()));
        return Reply.ok(data);
    }

    private Reply chatAllowed(Request r) throws JSONException {
        Store.User user = requireUser(r);
        int asked;
        synchronized (this) {
            asked = doubtsOf(user.id).size();
        }
        return Reply.ok(new JSONObject().put("allowed", asked < config().optInt("freeQuestions", 1) ? 1 : 0)
                .put("questionCount", asked));
    }

    private Reply subjects(Request r) throws JSONException {
        requireUser(r);
        long boardId = r.longParam("curriculumId", 0);
        long gradeId = r.longParam("gradeId", 0);
        JSONObject data = new JSONObject();
        for (JSONObject course : seed.all("courses")) {
            if (!Seed.ids(course.optJSONArray("boardIds")).contains(boardId)
                    || !Seed.ids(course.optJSONArray("gradeIds")).contains(gradeId)
                    || !Seed.ids(course.optJSONArray("tagIds")).contains(21L)) {
                continue;
            }
            for (JSONObject textbook : seed.containing("textbooks", "courseIds", course.optLong("id"))) {
                JSONObject subject = seed.byId("subjects", textbook.optLong("subjectId"));
                if (subject == null) {
                    continue;
                }
                String subjectKey = String.valueOf(subject.optLong("id"));
                if (!data.has(subjectKey)) {
                    data.put(subjectKey, new JSONObject().put("textbooks", new JSONObject()
                            .put("subjectId", subject.optLong("id")).put("subjectName", subject.optString("name"))));
                }
                JSONObject chapters = new JSONObject();
                for (JSONObject chapter : seed.containing("chapters", "textbookIds", textbook.optLong("id"))) {
                    chapters.put(String.valueOf(chapter.optLong("id")), new JSONObject()
                            .put("chapterId", chapter.optLong("id")).put("chapterName", chapter.optString("name")));
                }
                data.getJSONObject(subjectKey).getJSONObject("textbooks").put(String.valueOf(textbook.optLong("id")),
                        new JSONObject().put("hideInFeature", 0).put("textbookName", textbook.optString("name"))
                                .put("textbookId", textbook.optLong("id")).put("chapters", chapters));
            }
        }
        return Reply.ok(data);
    }

    private Reply search(Request r) throws JSONException {
        requireUser(r);
        Set<String> words = words(r.param("keyword", r.param("html", "")));
        int offset = (int) Math.max(0, r.longParam("offset", 0));
        int limit = (int) Math.max(1, r.longParam("limit", 5));
        List<Doubt> found = new ArrayList<>();
        synchronized (this) {
            for (Doubt doubt : doubts.values()) {
                Set<String> common = new HashSet<>(words(doubt.html));
                common.retainAll(words);
                if (sealed(doubt) && !words.isEmpty() && common.size() * 2 >= words.size()) {
                    found.add(doubt);
                }
            }
            Collections.reverse(found);
            JSONObject list = new JSONObject();
            for (Doubt doubt : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
                list.put(String.valueOf(doubt.id), listJson(doubt, true));
            }
            JSONObject root = new JSONObject().put("status", 1).put("totalQuestions", found.size())
                    .put("questionList", list).put("allUserArr", new JSONObject());
            return Reply.json(root);
        }
    }

    private Reply ask(Request r) throws JSONException {
        Store.User user = requireUser(r);
        String html = r.param("html", "");
        long subjectId = r.longParam("subjectId", 0);
        long chapterId = r.longParam("chapterId", 0);
        if (html.length() < 2) {
            return askRefused("Your question should contain at least 2 characters");
        }
        if (subjectId <= 0 || chapterId <= 0) {
            return askRefused("Please select a subject and a chapter");
        }
        Doubt doubt;
        synchronized (this) {
            if (!hasChatAccess(user.id, subjectId) && doubtsOf(user.id).size() >= config().optInt("freeQuestions", 1)) {
                return askRefused("You have used your free doubts. Buy a plan with Doubts on Chat to ask more.");
            }
            doubt = new Doubt();
            doubt.id = nextDoubtId++;
            doubt.userId = user.id;
            Request.FilePart image = r.file("image[0]");
            doubt.html = image == null || image.bytes.length == 0 ? html : html + "<br/><img src=\"" + keepImage(image) + "\"/>";
            doubt.curriculumId = r.longParam("curriculumId", 0);
            doubt.gradeId = r.longParam("gradeId", 0);
            doubt.subjectId = subjectId;
            doubt.textbookId = r.longParam("textbookId", 0);
            doubt.chapterId = chapterId;
            doubt.postedMillis = store.now();
            doubts.put(doubt.id, doubt);
        }
        return Reply.json(new JSONObject().put("status", 1)
                .put("Message", "Your doubt is posted. We are connecting you to an expert.").put("questionId", doubt.id));
    }

    private Reply assignedExpert(Request r) throws JSONException {
        Doubt doubt = owned(r);
        synchronized (this) {
            store.add("doubtPolls", new JSONObject().put("questionId", doubt.id).put("userId", doubt.userId));
            if (doubt.expertId == 0 || sealed(doubt)) {
                throw new ApiError(404, "No expert has taken this doubt yet");
            }
            return Reply.ok(new JSONObject().put("e_user_id", String.valueOf(doubt.expertId))
                    .put("e_group_id", String.valueOf(doubt.id)).put("e_chat_time", String.valueOf(minutesLeft(doubt))));
        }
    }

    private Reply answers(Request r) throws JSONException {
        Doubt doubt = owned(r);
        synchronized (this) {
            JSONObject data = new JSONObject();
            JSONObject answer = new JSONObject();
            if (doubt.expertId != 0) {
                answer.put(String.valueOf(doubt.answerId), new JSONObject().put("id", String.valueOf(doubt.answerId))
                        .put("html", doubt.transcript.toString()).put("expertSeal", sealed(doubt) ? "1" : "0"));
            }
            data.put("Answer", answer);
            data.put("expertId", doubt.expertId == 0 ? JSONObject.NULL : String.valueOf(doubt.expertId));
            data.put("timeLeft", doubt.expertId == 0 || sealed(doubt) ? 0 : Math.max(0, (doubt.chatEndMillis - store.now()) / 1000));
            data.put("Question", new JSONObject().put("id", String.valueOf(doubt.id)).put("html", doubt.html)
                    .put("expertSeal", sealed(doubt) ? "1" : "0").put("userId", doubt.userId)
                    .put("created", Store.dateTime(doubt.postedMillis)));
            return Reply.ok(data);
        }
    }

    private Reply putAnswer(Request r) throws JSONException {
        Doubt doubt = owned(r);
        String html = r.param("html", "");
        Request.FilePart image = r.file("image");
        if (image != null && image.bytes.length > 0) {
            html = html + (html.isEmpty() ? "" : "<br/>") + "<img src=\"" + keepImage(image) + "\"/>";
        }
        if (html.isEmpty()) {
            throw ApiError.invalid("The message is empty");
        }
        synchronized (this) {
            if (doubt.expertId == 0) {
                throw ApiError.invalid("No expert has taken this doubt yet");
            }
            int flow = addToTranscript(doubt, doubt.userId, html);
            return Reply.ok(new JSONObject().put("answerId", String.valueOf(doubt.answerId)).put("flow", flow));
        }
    }

    private Reply endChat(Request r) throws JSONException {
        Doubt doubt = owned(r);
        synchronized (this) {
            if (doubt.expertId == 0) {
                throw ApiError.invalid("No expert has taken this doubt yet");
            }
            doubt.ended = true;
            return Reply.ok(new JSONObject().put("questionId", String.valueOf(doubt.id)).put("expertSeal", "1"));
        }
    }

    private Reply retry(Request r) throws JSONException {
        Doubt doubt = owned(r);
        synchronized (this) {
            if (doubt.expertId != 0) {
                throw ApiError.invalid("An expert has already taken this doubt");
            }
            doubt.postedMillis = store.now();
            return Reply.ok(new JSONObject().put("questionId", String.valueOf(doubt.id)));
        }
    }

    private Reply moveToNormal(Request r) throws JSONException {
        Doubt doubt = owned(r);
        synchronized (this) {
            store.add("anaQuestions", anaQuestion(doubt.id));
            return Reply.ok(new JSONObject().put("questionId", String.valueOf(doubt.id)));
        }
    }

    private Reply questionList(Request r) throws JSONException {
        Store.User user = requireUser(r);
        boolean closed = "1".equals(r.param("expertQuestionList"));
        int offset = (int) Math.max(0, r.longParam("offset", 0));
        int limit = (int) Math.max(1, r.longParam("limit", 10));
        synchronized (this) {
            List<Doubt> mine = new ArrayList<>();
            for (Doubt doubt : doubts.values()) {
                if (doubt.userId == user.id && sealed(doubt) == closed) {
                    mine.add(doubt);
                }
            }
            Collections.reverse(mine);
            JSONObject list = new JSONObject();
            for (Doubt doubt : mine.subList(Math.min(offset, mine.size()), Math.min(offset + limit, mine.size()))) {
                list.put(String.valueOf(doubt.id), listJson(doubt, closed));
            }
            return Reply.ok(new JSONObject().put("totalQuestions", mine.size()).put("questionList", list)
                    .put("allUserArr", new JSONObject()));
        }
    }

    private Reply ratingOptions(Request r) throws JSONException {
        JSONObject data = new JSONObject();
        for (JSONObject option : seed.all("doubtRatingOptions")) {
            String key = "star" + option.optInt("star");
            if (!data.has(key)) {
                data.put(key, new JSONArray());
            }
            data.getJSONArray(key).put(new JSONObject().put("id", String.valueOf(option.optLong("id")))
                    .put("description", option.optString("description")));
        }
        return Reply.ok(data);
    }

    private Reply rate(Request r) throws JSONException {
        Store.User user = requireUser(r);
        long answerId = r.longParam("answerId", 0);
        long rating = r.longParam("rating", 0);
        long reasonId = r.longParam("reasonId", 0);
        if (rating < 1 || rating > 5) {
            throw ApiError.invalid("The rating must be 1 to 5 stars");
        }
        JSONObject reason = seed.byId("doubtRatingOptions", reasonId);
        if (reason == null || reason.optLong("star") != rating) {
            throw ApiError.invalid("Please pick a reason for " + rating + " stars");
        }
        synchronized (this) {
            for (Doubt doubt : doubts.values()) {
                if (doubt.answerId == answerId && doubt.answerId != 0 && doubt.userId == user.id) {
                    doubt.ratings.put(new JSONObject().put("rating", rating).put("reasonId", reasonId)
                            .put("comment", r.param("comment", "")).put("created", Store.dateTime(store.now())));
                    return Reply.ok(new JSONObject().put("answerId", String.valueOf(answerId)).put("rating", rating));
                }
            }
        }
        throw ApiError.invalid("No such answer to rate");
    }

    private Reply track(Request r) throws JSONException {
        JSONObject event = new JSONObject().put("userId", r.param("userId", "")).put("resourceId", r.param("resourceId", ""))
                .put("eventType", r.param("eventType", ""));
        return Reply.ok(new JSONObject().put("id", store.add("doubtEvents", event).getLong("id")));
    }

    private Reply image(Request r) {
        Store.StoredFile file;
        synchronized (this) {
            file = images.get(r.pathVar("name"));
        }
        if (file == null) {
            throw new ApiError(404, "No such image", 404);
        }
        return Reply.bytes(file.contentType, file.bytes);
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject config() {
        JSONObject config = seed.settingObject("doubtsOnChat");
        return config == null ? new JSONObject() : config;
    }

    private String chatUserId(long userId) {
        return userId + config().optString("chatUserSuffix", "");
    }

    private String displayName(long userId) {
        Store.User user = store.user(userId);
        String name = user == null ? null : user.get("first_name");
        return name == null ? "Student " + userId : name;
    }

    private JSONObject expertFor(long subjectId) {
        for (JSONObject expert : seed.all("doubtExperts")) {
            Set<Long> subjects = Seed.ids(expert.optJSONArray("subjectIds"));
            if (subjects.isEmpty() || subjects.contains(subjectId)) {
                return expert;
            }
        }
        throw new IllegalStateException("No expert in the seed for subject " + subjectId);
    }

    /** A running purchase whose product gives Doubts on Chat for the subject. */
    private boolean hasChatAccess(long userId, long subjectId) {
        for (Store.Purchase purchase : store.activePurchases(userId)) {
            JSONObject product = seed.byId("products", purchase.productId);
            JSONArray rules = product == null ? null : product.optJSONArray("access");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                Set<Long> subjects = Seed.ids(rule.optJSONArray("subjectIds"));
                if (rule.optInt("isDoubtsOnChat", 0) > 0 && (subjects.isEmpty() || subjects.contains(subjectId))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean sealed(Doubt doubt) {
        return doubt.ended || (doubt.expertId != 0 && store.now() >= doubt.chatEndMillis);
    }

    private long minutesLeft(Doubt doubt) {
        return Math.max(0, (doubt.chatEndMillis - store.now() + 59999) / 60000);
    }

    private int addToTranscript(Doubt doubt, long fromUserId, String html) {
        int flow = doubt.transcript.length();
        JSONObject entry = new JSONObject();
        put(entry, "userId", fromUserId);
        put(entry, "created", Store.dateTime(store.now()));
        put(entry, "html", html);
        put(entry, "flow", flow);
        doubt.transcript.put(entry);
        return flow;
    }

    private String keepImage(Request.FilePart image) {
        String name = store.randomToken(10) + extension(image.fileName);
        synchronized (this) {
            images.put(name, new Store.StoredFile(image.contentType, image.bytes));
        }
        return server.url("/expertapi/v1/image/" + name);
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ENGLISH);
    }

    private JSONObject questionJson(Doubt doubt) {
        JSONObject json = new JSONObject();
        put(json, "id", String.valueOf(doubt.id));
        put(json, "userId", String.valueOf(doubt.userId));
        put(json, "html", doubt.html);
        put(json, "expertSeal", sealed(doubt) ? "1" : "0");
        put(json, "subjectId", String.valueOf(doubt.subjectId));
        JSONObject subject = seed.byId("subjects", doubt.subjectId);
        put(json, "subjectName", subject == null ? "" : subject.optString("name"));
        put(json, "curriculumId", String.valueOf(doubt.curriculumId));
        put(json, "gradeId", String.valueOf(doubt.gradeId));
        put(json, "textbookId", String.valueOf(doubt.textbookId));
        put(json, "chapterId", String.valueOf(doubt.chapterId));
        put(json, "lastAsked", Store.dateTime(doubt.postedMillis));
        put(json, "hasExpertUp", "0");
        put(json, "isExpert", "0");
        return json;
    }

    /** A question of a list; a sealed doubt carries its expert answer (the transcript). */
    private JSONObject listJson(Doubt doubt, boolean withAnswer) {
        JSONObject json = questionJson(doubt);
        if (withAnswer && doubt.expertId != 0) {
            JSONObject answer = new JSONObject();
            put(answer, "id", String.valueOf(doubt.answerId));
            put(answer, "userId", String.valueOf(doubt.expertId));
            put(answer, "html", doubt.transcript.toString());
            put(answer, "lastAsked", Store.dateTime(doubt.chatEndMillis));
            put(answer, "isExpert", "1");
            put(answer, "hasExpertUp", "0");
            put(answer, "expertSeal", sealed(doubt) ? "1" : "0");
            put(answer, "noOfInappAttempt", "0");
            put(answer, "noOfUp", "0");
            JSONObject answers = new JSONObject();
            put(answers, String.valueOf(doubt.answerId), answer);
            put(json, "Answer", answers);
        }
        return json;
    }

    private static Set<String> words(String html) {
        Set<String> words = new HashSet<>();
        String text = html == null ? "" : html.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ENGLISH);
        for (String word : text.split("[^a-z0-9]+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        return words;
    }

    private Store.User requireUser(Request r) {
        return r.has("userId") && !r.param("userId", "").isEmpty() ? r.requireUser(r.longParam("userId", -1)) : r.requireUser();
    }

    /** The doubt named by the path ({id}) or the questionId parameter; it must belong to the signed-in user. */
    private Doubt owned(Request r) {
        Store.User user = r.requireUser();
        long id = r.pathVar("id") != null ? r.pathLong("id") : r.longParam("questionId", 0);
        Doubt doubt;
        synchronized (this) {
            doubt = doubts.get(id);
        }
        if (doubt == null || doubt.userId != user.id) {
            throw ApiError.invalid("No such doubt");
        }
        return doubt;
    }

    private synchronized Doubt require(long questionId) {
        Doubt doubt = doubts.get(questionId);
        if (doubt == null) {
            throw new IllegalArgumentException("No doubt " + questionId);
        }
        return doubt;
    }

    private static Reply askRefused(String message) {
        JSONObject root = new JSONObject();
        put(root, "status", 0);
        put(root, "error", message);
        return Reply.json(root);
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
