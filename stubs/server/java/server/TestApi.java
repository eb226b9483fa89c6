// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// TestApi serves the online tests (parser: TestParser; hosts TEST_API_SERVER and MN_DOMAIN_NAME, both this
// server). The server keeps each attempt ("test user") with the answers the app posts and scores it itself:
// marks, correct / incorrect / skipped counts, time buckets, topic strength, and rank and percentile across
// the stored attempts of all users. Seed: tests and questions (seed-tests.json; "qType" 1-8 as the app's
// QUESTION_TYPE, seed.json's "mcq" questions count as type 1), testExamTypes. Every answer the app posts is
// also kept in store().records("testResponses") and every timer update in records("testTimerUpdates").
//
//   GET  /contentapi/v2/tests        filters[testStcMapId|chapterId|textbookId|courseId|subjectId|feature|examTypeId|
//                                    isActive|currentlyActive]          -> data[{testStcMapId, name, displayName, duration
//                                    (minutes), startDate, endDate, marks, noOfQuestions, type, stcMapData[{feature}],
//                                    hasAccess, isPause, maxAttempt, examTypeId, instructions, ...}] (listing, instructions)
//   GET  /contentapi/v2/tests?stats=true  user_id, filters[testStcMapId] | filters[testUserId]&filters[user_id] |
//                                    filters[hasTg]=true&filters[test_user_id]
//                                    -> data[{test_stats[{testStcMapId, max_marks, total_questions, percentile, rank,
//                                       attempt_history[{status 1 running / 2 done, marks_secured, TotalQuesAttempt,
//                                       incorrect_ques, skipped_ques, *_time, time_left, current_question,
//                                       current_question_timetaken, attemp_date, question_history[...]}] newest first}]}];
//                                    percentile and rank only for live tests (feature "2"), among every user's first
//                                    finished attempt; "" otherwise, so the app shows the percentage
//   GET  /contentapi/v2/tests?types=syllabus  filters[testStcMapId]  -> data[{chapterId, chapterName}]
//   POST /contentapi/v2/tests?entity=start_test  testStcMapId     -> data{TestUser{id, timeLeft (s), currentQuestion}};
//                                    a running attempt is resumed; refused outside the test's dates, without access,
//                                    or after maxAttempt finished attempts
//   POST ...?entity=question_response  testUserId, questionResponse[TestQuestionId|TestQuestionAnswer|
//                                    TestQuestionTimeTaken|TestQuestionisSkipped], currentQuestion, timeLeft, isReview
//   POST ...?entity=timer_update     testUserId, timeLeft, currentQuestion, questTimeTaken
//   POST ...?entity=finish_mcq_test_response  testUserId, full_qestion_resp JSON   (attempt done, scored)
//   POST ...?entity=finish_descriptive_test_response  testId     (the caller's running attempt of that test done)
//   POST /contentapi/v2/tests?entity=create_tg  chapterId, sloId, number_of_question  -> data{id, feature,
//                                    testDuration (s), instruction, testUserId}: a generated test and its attempt
//   POST ...?entity=save_test_gen_question  testUserId, questionResponse {"0":{"0":{...}}};  ...=finish_test_gen_question testId
//   GET  /contentapi/v2/questions    filters[testStcMapId] | filters[hasTg]=true&filters[test_user_id] |
//                                    filters[sourceId]=2&filters[testFeature]=3&filters[sloId] (previous-year) |
//                                    filters[sloId]&filters[questionFeatureId]=4 (board paper)
//   GET  /contentapi/v2/questions/{ids}  filters[sourceId]=2 [metaInfo]  -> data[{id, question, options, answer, meta{...}}]
//   POST /contentapi/v2/questions/_save_entrance_user_response  JSON {question_responses[...]}
//   POST /time_wise_report  testUserId -> correctLessTimeTaken, correctMoreTimeTaken, wrongLessTimeTaken, wrongMoreTimeTaken
//                                    (against each question's ideal time, given as avgTimeTaken), skippedQuestion
//                                    (every question)
//   POST /topic_wise_report testUserId -> strongChapters / weekChapters (50 % correct or more is strong)
//   GET  /testengineapi/v1/examtype  -> data[{id, name}]
//   GET  /contentapi/v1/slos         filters[chapterId]  -> data[{id, title, thumbnail, chapterDetails[{chapterId, flow}]}]
//   GET  /contentapi/v2/study_material?entity=fat_video  filters[video_id]  -> data[{video_id, full_video_path (folder
//                                    from the domain), file_name, thumbnail (relative to the folder), title, ...}]
//   GET  /contentapi/v1/study_material?entity=fat_video  filters[video_id] (a concept's id: the live class's concepts
//                                    card) -> data[{video_id, full_video_path (this server's address), file_name,
//                                    thumbnail (both relative to it), title, ...}] the videos of that concept (topic)
//   GET  /contentapi/v4/fat_videos/{id}  -> data{video_id, title, thumbnail, full_video_path (full addresses), subject_name}
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class TestApi {

    static final int RUNNING = 1;
    static final int DONE = 2;

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    /** Generated tests (test generator), by id. */
    private final Map<Long, JSONObject> generated = new LinkedHashMap<>();
    /** Attempts by test user id: {id, userId, testId, status, attempt, timeLeft, currentQuestion, ..., responses{qid:{}}}. */
    private final Map<Long, JSONObject> attempts = new LinkedHashMap<>();
    private long nextAttemptId = 60001;
    private long nextGeneratedId = 95001;

    TestApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/contentapi/v2/tests", this::tests);
        router.get("/contentapi/v2/tests?stats=true", this::stats);
        router.get("/contentapi/v2/tests?types=syllabus", this::syllabus);
        router.post("/contentapi/v2/tests?entity=start_test", this::startTest);
        router.post("/contentapi/v2/tests?entity=question_response", this::saveResponse);
        router.post("/contentapi/v2/tests?entity=save_test_gen_question", this::saveResponse);
        router.post("/contentapi/v2/tests?entity=timer_update", this::timerUpdate);
        router.post("/contentapi/v2/tests?entity=finish_mcq_test_response", this::finishMcq);
        router.post("/contentapi/v2/tests?entity=finish_test_gen_question", this::finishMcq);
        router.post("/contentapi/v2/tests?entity=finish_descriptive_test_response", this::finishDescriptive);
        router.post("/contentapi/v2/tests?entity=create_tg", this::createTg);
        router.get("/contentapi/v2/questions", this::questions);
        router.get("/contentapi/v2/questions/{ids}?filters[sourceId]=2", this::questionsByIds);
        router.post("/contentapi/v2/questions/_save_entrance_user_response", this::saveEntranceResponses);
        router.post("/time_wise_report", this::timeReport);
        router.post("/topic_wise_report", this::topicReport);
        router.get("/testengineapi/v1/examtype", this::examTypes);
        router.get("/contentapi/v1/slos", this::slos);
        router.get("/contentapi/v2/study_material?entity=fat_video", this::studyMaterialVideos);
        router.get("/contentapi/v1/study_material?entity=fat_video", this::conceptVideos);
        router.get("/contentapi/v4/fat_videos/{id}", this::videoDetail);
    }

    // ------------------------------------------------------------------ tests

    private Reply tests(Request r) throws JSONException {
        Long userId = r.userId();
        List<Long> ids = r.idList("filters[testStcMapId]");
        List<Long> chapterIds = r.idList("filters[chapterId]");
        List<Long> textbookIds = r.idList("filters[textbookId]");
        List<Long> courseIds = r.idList("filters[courseId]");
        List<Long> subjectIds = r.idList("filters[subjectId]");
        List<String> features = textList(r.param("filters[feature]", null));
        List<Long> examTypes = r.idList("filters[examTypeId]");
        boolean currentlyActive = "1".equals(r.param("filters[currentlyActive]", null));
        long now = store.now();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject test : allTests()) {
            long id = test.optLong("id");
            if ((!ids.isEmpty() && !ids.contains(id))
                    || (!chapterIds.isEmpty() && Collections.disjoint(chapterIds, Seed.ids(test.optJSONArray("chapterIds"))))
                    || (!textbookIds.isEmpty() && !textbookIds.contains(textbookOf(test)))
                    || (!courseIds.isEmpty() && !courseIds.contains(test.optLong("courseId")))
                    || (!subjectIds.isEmpty() && !subjectIds.contains(test.optLong("subjectId")))
                    || (!features.isEmpty() && !features.contains(feature(test)))
                    || (!examTypes.isEmpty() && !examTypes.contains(test.optLong("examTypeId", 0)))
                    || (currentlyActive && !isOpen(test, now))) {
                continue;
            }
            found.add(test);
        }
        JSONArray data = new JSONArray();
        for (JSONObject test : found) {
            data.put(testJson(test, userId, now));
        }
        return Reply.ok(data);
    }

    private JSONObject testJson(JSONObject test, Long userId, long now) throws JSONException {
        JSONObject out = new JSONObject();
        long id = test.optLong("id");
        List<JSONObject> questions = questionsOf(test);
        out.put("id", id);
        out.put("testStcMapId", id);
        out.put("name", test.optString("name"));
        out.put("displayName", test.optString("name"));
        out.put("flow", test.optInt("flow", 0));
        out.put("noOfQuestions", questions.size());
        out.put("marks", formatMarks(maxMarks(test)));
        out.put("duration", test.optInt("durationMinutes"));
        out.put("startDate", hasStart(test) ? Store.dateTime(start(test, now)) : JSONObject.NULL);
        out.put("endDate", hasEnd(test) ? Store.dateTime(end(test, now)) : JSONObject.NULL);
        out.put("isPaid", Seed.isPaid(test) ? 1 : 0);
        out.put("hasAccess", store.hasAccess(userId, "tests", test) ? "1" : "0");
        out.put("isPause", test.optInt("isPause", 0));
        out.put("maxAttempt", test.optInt("maxAttempt", 0));
        out.put("stcMapData", new JSONArray().put(new JSONObject().put("feature", feature(test))));
        out.put("type", test.optString("testType", "1"));
        out.put("expirationId", 0);
        out.put("courseId", test.optLong("courseId"));
        out.put("subjectId", test.optLong("subjectId"));
        out.put("examTypeId", test.optLong("examTypeId", 0));
        out.put("examName", test.optString("examName", ""));
        out.put("examNameId", test.optInt("examNameId", 0));
        out.put("instructions", test.optString("instructions", ""));
        out.put("difficultyLevel", 1);
        return out;
    }

    private Reply syllabus(Request r) throws JSONException {
        JSONObject test = test(first(r.idList("filters[testStcMapId]")));
        JSONArray data = new JSONArray();
        for (long chapterId : Seed.ids(test.optJSONArray("chapterIds"))) {
            JSONObject chapter = seed.byId("chapters", chapterId);
            data.put(new JSONObject().put("chapterId", String.valueOf(chapterId))
                    .put("chapterName", chapter == null ? "" : chapter.optString("name")));
        }
        return Reply.ok(data);
    }

    private Reply examTypes(Request r) throws JSONException {
        r.requireUser();
        JSONArray data = new JSONArray();
        for (JSONObject type : seed.all("testExamTypes")) {
            data.put(new JSONObject().put("id", type.optLong("id")).put("name", type.optString("name")));
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ attempts

    private synchronized Reply startTest(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject test = test(r.longParam("testStcMapId", -1));
        long now = store.now();
        if (!store.hasAccess(user.id, "tests", test)) {
            throw new ApiError(ApiError.POPUP, "Please buy the course to take this test");
        }
        if (!isOpen(test, now)) {
            throw new ApiError(ApiError.POPUP, "This test is not open now");
        }
        List<JSONObject> mine = attemptsOf(user.id, test.optLong("id"));
        JSONObject attempt = mine.isEmpty() || mine.get(0).optInt("status") != RUNNING ? null : mine.get(0);
        if (attempt == null) {
            int maxAttempt = test.optInt("maxAttempt", 0);
            if (maxAttempt > 0 && mine.size() >= maxAttempt) {
                throw new ApiError(ApiError.POPUP, "You have used all " + maxAttempt + " attempts of this test");
            }
            attempt = newAttempt(user.id, test, mine.size() + 1, test.optInt("durationMinutes") * 60);
        }
        JSONObject testUser = new JSONObject();
        testUser.put("id", String.valueOf(attempt.optLong("id")));
        testUser.put("timeLeft", String.valueOf(attempt.optInt("timeLeft")));
        testUser.put("currentQuestion", String.valueOf(attempt.optInt("currentQuestion", 1)));
        return Reply.ok(new JSONObject().put("TestUser", testUser));
    }

    private JSONObject newAttempt(long userId, JSONObject test, int number, int seconds) throws JSONException {
        JSONObject attempt = new JSONObject();
        attempt.put("id", nextAttemptId++);
        attempt.put("userId", userId);
        attempt.put("testId", test.optLong("id"));
        attempt.put("status", RUNNING);
        attempt.put("attempt", number);
        attempt.put("timeLeft", seconds);
        attempt.put("currentQuestion", 1);
        attempt.put("currentQuestionTimeTaken", 0);
        attempt.put("started", store.now());
        attempt.put("modified", store.now());
        attempt.put("responses", new JSONObject());
        attempts.put(attempt.optLong("id"), attempt);
        return attempt;
    }

    /** One answer: the form fields questionResponse[...] or, for generated tests, {"0":{"0":{...}}}. */
    private synchronized Reply saveResponse(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject attempt = runningAttempt(user, r.longParam("testUserId", -1));
        JSONObject response;
        String nested = r.param("questionResponse", null);
        if (nested != null) {
            response = new JSONObject(nested).getJSONObject("0").getJSONObject("0");
        } else {
            response = new JSONObject();
            for (String key : new String[]{"TestQuestionId", "TestQuestionAnswer", "TestQuestionTimeTaken", "TestQuestionisSkipped"}) {
                response.put(key, r.param("questionResponse[" + key + "]", ""));
            }
        }
        response.put("isReview", r.param("isReview", "0"));
        record(attempt, response);
        attempt.put("timeLeft", (int) r.longParam("timeLeft", attempt.optInt("timeLeft")));
        attempt.put("currentQuestion", (int) r.longParam("currentQuestion", attempt.optInt("currentQuestion")));
        attempt.put("currentQuestionTimeTaken", 0);
        return Reply.ok(new JSONObject().put("testUserId", attempt.optLong("id")));
    }

    private synchronized Reply timerUpdate(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject attempt = runningAttempt(user, r.longParam("testUserId", -1));
        attempt.put("timeLeft", (int) r.longParam("timeLeft", attempt.optInt("timeLeft")));
        attempt.put("currentQuestion", (int) r.longParam("currentQuestion", attempt.optInt("currentQuestion")));
        attempt.put("currentQuestionTimeTaken", (int) r.longParam("questTimeTaken", 0));
        attempt.put("modified", store.now());
        store.add("testTimerUpdates", new JSONObject().put("testUserId", attempt.optLong("id"))
                .put("timeLeft", attempt.optInt("timeLeft")).put("currentQuestion", attempt.optInt("currentQuestion"))
                .put("questTimeTaken", attempt.optInt("currentQuestionTimeTaken")));
        return Reply.ok(new JSONObject().put("timeLeft", attempt.optInt("timeLeft")));
    }

    private synchronized Reply finishMcq(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject attempt = runningAttempt(user, r.longParam("testUserId", r.longParam("testId", -1)));
        String all = r.param("full_qestion_resp", null);
        if (all != null && !all.trim().isEmpty()) {
            JSONObject byQuestion = new JSONObject(all);
            for (String key : keys(byQuestion)) {
                JSONObject item = byQuestion.getJSONObject(key);
                JSONObject response = item.getJSONObject("questionResponse");
                response.put("isReview", item.optString("isReview", "0"));
                record(attempt, response);
            }
        }
        return finish(attempt);
    }

    private synchronized Reply finishDescriptive(Request r) throws JSONException {
        Store.User user = r.requireUser();
        List<JSONObject> mine = attemptsOf(user.id, r.longParam("testId", -1));
        if (mine.isEmpty() || mine.get(0).optInt("status") != RUNNING) {
            throw new ApiError(ApiError.TOAST, "This test has not been started");
        }
        return finish(mine.get(0));
    }

    private Reply finish(JSONObject attempt) throws JSONException {
        attempt.put("status", DONE);
        attempt.put("modified", store.now());
        JSONObject score = score(attempt);
        return Reply.ok(new JSONObject().put("testUserId", attempt.optLong("id"))
                .put("marks_secured", score.opt("marks_secured")));
    }

    private void record(JSONObject attempt, JSONObject response) throws JSONException {
        long questionId = Long.parseLong(response.optString("TestQuestionId", "-1"));
        JSONObject test = test(attempt.optLong("testId"));
        boolean inTest = false;
        for (JSONObject q : questionsOf(test)) {
            inTest |= q.optLong("id") == questionId;
        }
        if (!inTest) {
            throw ApiError.invalid("Question " + questionId + " is not in this test");
        }
        JSONObject stored = new JSONObject();
        stored.put("answer", response.optString("TestQuestionAnswer", "").trim());
        stored.put("timeTaken", Math.max(0, (int) Double.parseDouble(response.optString("TestQuestionTimeTaken", "0").isEmpty()
                ? "0" : response.optString("TestQuestionTimeTaken", "0"))));
        stored.put("skipped", "1".equals(response.optString("TestQuestionisSkipped")));
        stored.put("review", "1".equals(response.optString("isReview")));
        stored.put("modified", store.now());
        attempt.getJSONObject("responses").put(String.valueOf(questionId), stored);
        attempt.put("modified", store.now());
        store.add("testResponses", ReplacementServer.copy(stored).put("testUserId", attempt.optLong("id"))
                .put("questionId", questionId));
    }

    private JSONObject runningAttempt(Store.User user, long testUserId) {
        JSONObject attempt = attempts.get(testUserId);
        if (attempt == null || attempt.optLong("userId") != user.id) {
            throw new ApiError(ApiError.TOAST, "No such test attempt");
        }
        if (attempt.optInt("status") != RUNNING) {
            throw new ApiError(ApiError.TOAST, "This attempt has already been submitted");
        }
        return attempt;
    }

    /** The user's attempts of a test, newest first. */
    private synchronized List<JSONObject> attemptsOf(long userId, long testId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject attempt : attempts.values()) {
            if (attempt.optLong("userId") == userId && attempt.optLong("testId") == testId) {
                result.add(0, attempt);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ test generator

    private synchronized Reply createTg(Request r) throws JSONException {
        Store.User user = r.requireUser();
        List<Long> chapterIds = r.idList("chapterId");
        List<Long> sloIds = r.idList("sloId");
        int count = (int) r.longParam("number_of_question", 15);
        JSONArray questionIds = new JSONArray();
        for (JSONObject q : seed.all("questions")) {
            if (questionIds.length() < count && chapterIds.contains(q.optLong("chapterId"))
                    && (sloIds.isEmpty() || sloIds.contains(q.optLong("topicId")))
                    && q.optBoolean("previousYear", false) == false && q.optBoolean("boardPaper", false) == false
                    && type(q) != 5 && type(q) != 8 && store.hasAccess(user.id, "questions", q)) {
                questionIds.put(q.optLong("id"));
            }
        }
        if (questionIds.length() == 0) {
            throw new ApiError(ApiError.POPUP, "No questions are available for the chosen chapters");
        }
        JSONObject test = new JSONObject();
        test.put("id", nextGeneratedId++);
        test.put("name", "Generated test");
        test.put("feature", "12");
        test.put("testType", "1");
        test.put("generated", true);
        test.put("chapterIds", Seed.toArray(chapterIds));
        test.put("subjectId", r.longParam("subjectId", 0));
        test.put("textbookId", r.longParam("textbookId", 0));
        test.put("durationMinutes", questionIds.length() * 2);
        test.put("marksCorrect", 4);
        test.put("marksIncorrect", -1);
        test.put("questionIds", questionIds);
        generated.put(test.optLong("id"), test);
        JSONObject attempt = newAttempt(user.id, test, 1, test.optInt("durationMinutes") * 60);
        JSONObject data = new JSONObject();
        data.put("id", String.valueOf(test.optLong("id")));
        data.put("feature", "12");
        data.put("testDuration", String.valueOf(attempt.optInt("timeLeft")));
        data.put("instruction", "<p>" + questionIds.length() + " questions from the chosen chapters. Each correct answer"
                + " gives 4 marks and a wrong one takes 1 mark away.</p>");
        data.put("testUserId", String.valueOf(attempt.optLong("id")));
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ stats and reports

    private synchronized Reply stats(Request r) throws JSONException {
        Store.User user = r.requireUser();
        String claimed = r.param("user_id", r.param("filters[user_id]", null));
        if (claimed != null && !claimed.trim().isEmpty()) {
            r.requireUser(Long.parseLong(claimed.trim()));
        }
        List<JSONObject> tests = new ArrayList<>();
        String testUser = r.param("filters[testUserId]", r.param("filters[test_user_id]", null));
        if (testUser != null) {
            JSONObject attempt = attempts.get(Long.parseLong(testUser.trim()));
            if (attempt == null || attempt.optLong("userId") != user.id) {
                throw new ApiError(ApiError.TOAST, "No report is available for this test");
            }
            tests.add(test(attempt.optLong("testId")));
        } else {
            for (long id : r.idList("filters[testStcMapId]")) {
                tests.add(test(id));
            }
        }
        JSONArray stats = new JSONArray();
        for (JSONObject test : tests) {
            stats.put(testStats(test, user.id));
        }
        return Reply.ok(new JSONArray().put(new JSONObject().put("test_stats", stats)));
    }

    private JSONObject testStats(JSONObject test, long userId) throws JSONException {
        long testId = test.optLong("id");
        JSONObject out = new JSONObject();
        out.put("testStcMapId", String.valueOf(testId));
        out.put("test_id", String.valueOf(testId));
        out.put("test_name", test.optString("name"));
        out.put("max_marks", formatMarks(maxMarks(test)));
        out.put("total_questions", questionsOf(test).size());
        out.put("max_time", test.optInt("durationMinutes") * 60);
        out.put("maxAttempt", test.optInt("maxAttempt", 0));
        List<JSONObject> mine = attemptsOf(userId, testId);
        out.put("is_attempted", mine.isEmpty() ? 0 : 1);
        // Rank and percentile are given for live tests, among the first finished attempt of every user.
        String percentile = "";
        String rank = "";
        JSONObject firstDone = null;
        for (JSONObject attempt : mine) {
            if (attempt.optInt("status") == DONE) {
                firstDone = attempt;
            }
        }
        if ("2".equals(feature(test)) && firstDone != null) {
            double marks = score(firstDone).getDouble("marks_secured");
            List<Double> everyone = firstDoneMarksOfAllUsers(testId);
            int below = 0;
            int above = 0;
            for (double other : everyone) {
                below += other <= marks ? 1 : 0;
                above += other > marks ? 1 : 0;
            }
            percentile = String.format(java.util.Locale.ENGLISH, "%.2f", 100.0 * below / everyone.size());
            rank = String.valueOf(above + 1);
        }
        out.put("percentile", percentile);
        out.put("test_group_percentile", "");
        out.put("rank", rank);
        out.put("refRank", "");
        JSONArray history = new JSONArray();
        for (JSONObject attempt : mine) {
            history.put(attemptJson(attempt));
        }
        out.put("attempt_history", history);
        return out;
    }

    private List<Double> firstDoneMarksOfAllUsers(long testId) throws JSONException {
        Map<Long, Double> byUser = new LinkedHashMap<>();
        for (JSONObject attempt : attempts.values()) {
            if (attempt.optLong("testId") == testId && attempt.optInt("status") == DONE
                    && !byUser.containsKey(attempt.optLong("userId"))) {
                byUser.put(attempt.optLong("userId"), score(attempt).getDouble("marks_secured"));
            }
        }
        return new ArrayList<>(byUser.values());
    }

    private JSONObject attemptJson(JSONObject attempt) throws JSONException {
        JSONObject score = score(attempt);
        JSONObject out = new JSONObject();
        out.put("testUserId", String.valueOf(attempt.optLong("id")));
        out.put("status", String.valueOf(attempt.optInt("status")));
        out.put("attempt", String.valueOf(attempt.optInt("attempt")));
        out.put("marks_secured", score.opt("marks_secured"));
        out.put("TotalQuesAttempt", score.optInt("TotalQuesAttempt"));
        out.put("incorrect_ques", String.valueOf(score.optInt("incorrect_ques")));
        out.put("skipped_ques", String.valueOf(score.optInt("skipped_ques")));
        out.put("correct_time", String.valueOf(score.optInt("correct_time")));
        out.put("inCorrect_time", String.valueOf(score.optInt("inCorrect_time")));
        out.put("skipped_time", String.valueOf(score.optInt("skipped_time")));
        out.put("time_left", String.valueOf(attempt.optInt("timeLeft")));
        out.put("current_question", String.valueOf(attempt.optInt("currentQuestion")));
        out.put("current_question_timetaken", attempt.optInt("currentQuestionTimeTaken"));
        out.put("attemp_date", Store.dateTime(attempt.optLong("started")));
        out.put("modified_date", Store.dateTime(attempt.optLong("modified")));
        out.put("question_history", score.getJSONArray("question_history"));
        return out;
    }

    /**
     * Scores an attempt from its stored answers: an answered question is correct or incorrect by its
     * type's answer format, a posted empty or skipped answer is skipped; a correct answer gives the
     * question's marks, a wrong one takes the negative mark where the question has negative marking.
     * Written questions (types 5 and 8) are not marked. In a generated test every question not answered
     * counts as skipped.
     */
    JSONObject score(JSONObject attempt) throws JSONException {
        JSONObject test = test(attempt.optLong("testId"));
        JSONObject responses = attempt.getJSONObject("responses");
        double marks = 0;
        int posted = 0;
        int incorrect = 0;
        int skipped = 0;
        int answered = 0;
        int correctTime = 0;
        int incorrectTime = 0;
        int skippedTime = 0;
        JSONArray history = new JSONArray();
        for (JSONObject q : questionsOf(test)) {
            JSONObject response = responses.optJSONObject(String.valueOf(q.optLong("id")));
            if (response == null) {
                continue;
            }
            posted++;
            String answer = response.optString("answer");
            boolean isAnswered = !answer.isEmpty() && !response.optBoolean("skipped");
            Boolean correct = isAnswered ? isCorrect(q, answer) : null;
            double obtained = 0;
            double negative = 0;
            int time = response.optInt("timeTaken");
            if (!isAnswered) {
                skipped++;
                skippedTime += time;
            } else if (Boolean.TRUE.equals(correct)) {
                answered++;
                obtained = marksOf(test, q);
                correctTime += time;
            } else if (Boolean.FALSE.equals(correct)) {
                answered++;
                incorrect++;
                negative = hasNegativeMark(q) ? negativeMarkOf(test) : 0;
                incorrectTime += time;
            }
            marks += obtained - negative;
            JSONObject h = new JSONObject();
            h.put("testUserResponseId", String.valueOf(attempt.optLong("id") * 100 + posted));
            h.put("testQuestionId", String.valueOf(q.optLong("id")));
            h.put("choosenOption", answer);
            h.put("isCorrect", Boolean.TRUE.equals(correct) ? "1" : "0");
            h.put("isSkipped", isAnswered ? "0" : "1");
            h.put("marksObtained", String.valueOf((int) Math.round(obtained - negative)));
            h.put("negativeMarks", formatMarks(negative));
            h.put("review", response.optBoolean("review") ? "1" : "0");
            h.put("timeTaken", String.valueOf(time));
            h.put("modified", Store.dateTime(response.optLong("modified")));
            h.put("file", "");
            history.put(h);
        }
        if (test.optBoolean("generated", false)) {
            skipped = questionsOf(test).size() - answered;
        }
        JSONObject out = new JSONObject();
        out.put("marks_secured", formatMarks(marks));
        out.put("TotalQuesAttempt", posted);
        out.put("incorrect_ques", incorrect);
        out.put("skipped_ques", skipped);
        out.put("correct_time", correctTime);
        out.put("inCorrect_time", incorrectTime);
        out.put("skipped_time", skippedTime);
        out.put("question_history", history);
        return out;
    }

    /**
     * The answer formats the app posts: options sorted and comma separated ("1,3") for types 1 and 2;
     * digits without commas ("42") for types 3 and 7; "row#col,col|row#col" for matrix match (4); the
     * typed value for keyboard input (6), compared as a number when both are numbers. Null for written
     * questions (5, 8), which are not marked.
     */
    static Boolean isCorrect(JSONObject q, String answer) {
        String key = keyOf(q);
        switch (type(q)) {
            case 1:
            case 2:
                return sortedList(answer).equals(sortedList(key));
            case 3:
            case 7:
                return answer.replaceAll("[,\\s]", "").equals(key.replaceAll("[,\\s]", ""));
            case 4:
                return matrix(answer).equals(matrix(key));
            case 6:
                try {
                    return Math.abs(Double.parseDouble(answer.trim()) - Double.parseDouble(key.trim())) < 1e-9;
                } catch (NumberFormatException e) {
                    return answer.trim().equalsIgnoreCase(key.trim());
                }
            default:
                return null;
        }
    }

    private static List<String> sortedList(String text) {
        List<String> items = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                items.add(part.trim());
            }
        }
        Collections.sort(items);
        return items;
    }

    private static Map<String, List<String>> matrix(String text) {
        Map<String, List<String>> rows = new TreeMap<>();
        for (String pair : text.split("\\|")) {
            String[] parts = pair.split("#");
            if (parts.length == 2 && !parts[0].trim().isEmpty()) {
                List<String> columns = rows.get(parts[0].trim());
                if (columns == null) {
                    columns = new ArrayList<>();
                    rows.put(parts[0].trim(), columns);
                }
                columns.addAll(sortedList(parts[1]));
                Collections.sort(columns);
            }
        }
        return rows;
    }

    /** Answered questions by speed: at most the question's ideal time is fast, more is slow. */
    private synchronized Reply timeReport(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject attempt = ownAttempt(user, r.longParam("testUserId", -1));
        JSONObject test = test(attempt.optLong("testId"));
        JSONObject history = byQuestion(score(attempt));
        JSONArray correctLess = new JSONArray();
        JSONArray correctMore = new JSONArray();
        JSONArray wrongLess = new JSONArray();
        JSONArray wrongMore = new JSONArray();
        JSONArray all = new JSONArray();
        int flow = 0;
        for (JSONObject q : questionsOf(test)) {
            flow++;
            JSONObject h = history.optJSONObject(String.valueOf(q.optLong("id")));
            int time = h == null ? 0 : h.optInt("timeTaken");
            int average = q.optInt("idealTimeSeconds", 60);
            JSONObject item = new JSONObject();
            item.put("flow", flow);
            item.put("avgTimeTaken", average);
            item.put("timeTaken", time);
            JSONObject chapter = seed.byId("chapters", q.optLong("chapterId"));
            item.put("chapterName", chapter == null ? "" : chapter.optString("name"));
            item.put("queHtml", text(q));
            all.put(item);
            if (h == null || "1".equals(h.optString("isSkipped"))) {
                continue;
            } else if ("1".equals(h.optString("isCorrect"))) {
                (time <= average ? correctLess : correctMore).put(item);
            } else if (isCorrect(q, h.optString("choosenOption")) != null) {
                (time <= average ? wrongLess : wrongMore).put(item);
            }
        }
        JSONObject root = new JSONObject();
        root.put("status", 1);
        root.put("correctLessTimeTaken", correctLess);
        root.put("correctMoreTimeTaken", correctMore);
        root.put("wrongLessTimeTaken", wrongLess);
        root.put("wrongMoreTimeTaken", wrongMore);
        // Every question of the test: the app's time report shows answered / this many attempts.
        root.put("skippedQuestion", all);
        return Reply.json(root);
    }

    /** Chapters of the test by share of correct answers: 50 % or more is strong, less is weak. */
    private synchronized Reply topicReport(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject attempt = ownAttempt(user, r.longParam("testUserId", -1));
        JSONObject test = test(attempt.optLong("testId"));
        JSONObject history = byQuestion(score(attempt));
        Map<Long, int[]> byChapter = new LinkedHashMap<>();
        Map<Long, List<String>> flows = new LinkedHashMap<>();
        int flow = 0;
        for (JSONObject q : questionsOf(test)) {
            flow++;
            long chapterId = q.optLong("chapterId");
            if (!byChapter.containsKey(chapterId)) {
                byChapter.put(chapterId, new int[3]);
                flows.put(chapterId, new ArrayList<String>());
            }
            int[] counts = byChapter.get(chapterId);
            JSONObject h = history.optJSONObject(String.valueOf(q.optLong("id")));
            counts[0]++;
            if (h != null && "0".equals(h.optString("isSkipped"))) {
                counts[1]++;
            }
            if (h != null && "1".equals(h.optString("isCorrect"))) {
                counts[2]++;
            }
            flows.get(chapterId).add(String.valueOf(flow));
        }
        JSONArray strong = new JSONArray();
        JSONArray weak = new JSONArray();
        for (Map.Entry<Long, int[]> e : byChapter.entrySet()) {
            int[] counts = e.getValue();
            double percentage = 100.0 * counts[2] / counts[0];
            JSONObject chapter = seed.byId("chapters", e.getKey());
            JSONObject item = new JSONObject();
            item.put("chapterName", chapter == null ? "" : chapter.optString("name"));
            item.put("noOfQuestion", counts[0]);
            item.put("attempted", counts[1]);
            item.put("correct", counts[2]);
            item.put("percentage", Math.round(percentage * 100) / 100.0);
            item.put("quesFlows", String.join(",", flows.get(e.getKey())));
            (percentage >= 50 ? strong : weak).put(item);
        }
        JSONObject root = new JSONObject();
        root.put("status", 1);
        root.put("strongChapters", strong);
        root.put("weekChapters", weak);
        return Reply.json(root);
    }

    private JSONObject ownAttempt(Store.User user, long testUserId) {
        JSONObject attempt = attempts.get(testUserId);
        if (attempt == null || attempt.optLong("userId") != user.id) {
            throw new ApiError(ApiError.TOAST, "No report is available for this test");
        }
        return attempt;
    }

    private static JSONObject byQuestion(JSONObject score) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray history = score.getJSONArray("question_history");
        for (int i = 0; i < history.length(); i++) {
            out.put(history.getJSONObject(i).getString("testQuestionId"), history.getJSONObject(i));
        }
        return out;
    }

    // ------------------------------------------------------------------ questions

    private synchronized Reply questions(Request r) throws JSONException {
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        if ("true".equals(r.param("filters[hasTg]", null))) {
            Store.User user = r.requireUser();
            JSONObject attempt = ownAttempt(user, r.longParam("filters[test_user_id]", -1));
            JSONObject test = test(attempt.optLong("testId"));
            int flow = 0;
            for (JSONObject q : questionsOf(test)) {
                data.put(testQuestionJson(test, q, ++flow));
            }
        } else if (r.has("filters[testStcMapId]")) {
            JSONObject test = test(first(r.idList("filters[testStcMapId]")));
            if (!store.hasAccess(userId, "tests", test)) {
                throw new ApiError(ApiError.POPUP, "Please buy the course to see this test");
            }
            int flow = 0;
            for (JSONObject q : questionsOf(test)) {
                data.put(testQuestionJson(test, q, ++flow));
            }
        } else if (r.has("filters[sloId]")) {
            // previous-year questions (testFeature 3) or board paper questions (questionFeatureId 4) of the SLOs
            List<Long> sloIds = r.idList("filters[sloId]");
            boolean boardPaper = "4".equals(r.param("filters[questionFeatureId]", null));
            int flow = 0;
            for (JSONObject q : seed.all("questions")) {
                if (sloIds.contains(q.optLong("topicId"))
                        && q.optBoolean(boardPaper ? "boardPaper" : "previousYear", false)
                        && store.hasAccess(userId, "questions", q)) {
                    JSONObject out = questionJson(q);
                    out.put("testQuestionFlow", ++flow);
                    out.put("feature", boardPaper ? 4 : 3);
                    data.put(out);
                }
            }
        } else {
            throw ApiError.invalid("Which questions? Give filters[testStcMapId], filters[hasTg] or filters[sloId]");
        }
        return Reply.ok(data);
    }

    private Reply questionsByIds(Request r) throws JSONException {
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (String part : r.pathVar("ids").split(",")) {
            JSONObject q;
            try {
                q = seed.byId("questions", Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.invalid("Invalid question id " + part);
            }
            if (q != null && store.hasAccess(userId, "questions", q)) {
                JSONObject out = questionJson(q);
                if ("1".equals(r.param("filters[metaInfo]", null)) && q.has("meta")) {
                    out.put("meta", ReplacementServer.copy(q.getJSONObject("meta")));
                }
                data.put(out);
            }
        }
        return Reply.ok(data);
    }

    private Reply saveEntranceResponses(Request r) throws JSONException {
        Store.User user = r.requireUser();
        JSONObject body = r.json();
        JSONArray responses = body == null ? null : body.optJSONArray("question_responses");
        if (responses == null) {
            throw ApiError.invalid("question_responses is missing");
        }
        for (int i = 0; i < responses.length(); i++) {
            JSONObject item = ReplacementServer.copy(responses.getJSONObject(i));
            item.put("userId", user.id);
            store.add("entranceResponses", item);
        }
        return Reply.ok(new JSONObject().put("saved", responses.length()));
    }

    private JSONObject testQuestionJson(JSONObject test, JSONObject q, int flow) throws JSONException {
        JSONObject out = questionJson(q);
        out.put("testQuestionId", String.valueOf(q.optLong("id")));
        out.put("testId", String.valueOf(test.optLong("id")));
        out.put("testQuestionFlow", String.valueOf(flow));
        out.put("feature", feature(test));
        out.put("testPartId", String.valueOf(test.optLong("id")));
        out.put("testPartName", "");
        out.put("testSectionId", String.valueOf(test.optLong("id")));
        out.put("marks", formatMarks(marksOf(test, q)));
        out.put("negativeMark", formatMarks(hasNegativeMark(q) ? negativeMarkOf(test) : 0));
        out.put("hasNegativeMark", hasNegativeMark(q) ? "1" : "0");
        out.put("maxQsAttemptable", "0");
        return out;
    }

    private JSONObject questionJson(JSONObject q) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("id", String.valueOf(q.optLong("id")));
        out.put("rcHtml", "");
        out.put("question", text(q));
        out.put("type", String.valueOf(type(q)));
        for (int i = 1; i <= 5; i++) {
            out.put("option" + i, option(q, i));
        }
        out.put("answer", keyOf(q));
        out.put("solution", q.optString("solution", ""));
        out.put("videoId", q.optString("videoId", ""));
        out.put("column1", q.optString("column1", ""));
        out.put("column2", q.optString("column2", ""));
        out.put("sloId", String.valueOf(q.optLong("topicId")));
        out.put("examName", q.optString("examName", ""));
        out.put("examType", q.optString("examType", ""));
        out.put("examYear", q.optString("examYear", ""));
        out.put("isActive", "1");
        return out;
    }

    // ------------------------------------------------------------------ SLOs and videos

    private Reply slos(Request r) throws JSONException {
        List<Long> chapterIds = r.idList("filters[chapterId]");
        JSONArray data = new JSONArray();
        for (JSONObject topic : seed.all("topics")) {
            if (chapterIds.contains(topic.optLong("chapterId"))) {
                JSONObject out = new JSONObject();
                out.put("id", topic.optLong("id"));
                out.put("title", topic.optString("title"));
                out.put("thumbnail", "");
                out.put("chapterDetails", new JSONArray().put(new JSONObject()
                        .put("chapterId", String.valueOf(topic.optLong("chapterId"))).put("flow", topic.optInt("flow"))));
                data.put(out);
            }
        }
        return Reply.ok(data);
    }

    private Reply studyMaterialVideos(Request r) throws JSONException {
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (long id : r.idList("filters[video_id]")) {
            JSONObject video = seed.byId("videos", id);
            if (video != null) {
                // This API gives the video's folder (from the domain), its file and the thumbnail
                // relative to that folder: the app joins domain + full_video_path + file_name.
                JSONObject out = videoJson(video, userId);
                String path = video.optString("path", "");
                String folder = path.substring(0, path.lastIndexOf('/') + 1);
                boolean access = store.hasAccess(userId, "videos", video);
                out.put("full_video_path", access ? folder : "");
                out.put("file_name", access ? path.substring(path.lastIndexOf('/') + 1) : "");
                String up = folder.replaceAll("[^/]+/", "../").substring(1);
                out.put("thumbnail", up + video.optString("thumbnail", "").replaceFirst("^/", ""));
                data.put(out);
            }
        }
        return Reply.ok(data);
    }

    /** The videos of a concept: the card joins full_video_path and thumbnail as they come; file_name once paid. */
    private Reply conceptVideos(Request r) throws JSONException {
        Long userId = r.userId();
        List<Long> topicIds = r.idList("filters[video_id]");
        JSONArray data = new JSONArray();
        for (JSONObject video : seed.all("videos")) {
            if (topicIds.contains(video.optLong("topicId"))) {
                JSONObject out = videoJson(video, userId);
                out.put("full_video_path", server.getBaseUrl() + "/");
                out.put("file_name", store.hasAccess(userId, "videos", video) ? video.optString("path").substring(1) : "");
                out.put("thumbnail", video.optString("thumbnail").substring(1));
                data.put(out);
            }
        }
        return Reply.ok(data);
    }

    private Reply videoDetail(Request r) throws JSONException {
        JSONObject video = seed.byId("videos", r.pathLong("id"));
        if (video == null) {
            throw new ApiError(ApiError.TOAST, "No such video");
        }
        return Reply.ok(videoJson(video, r.userId()));
    }

    private JSONObject videoJson(JSONObject video, Long userId) throws JSONException {
        boolean access = store.hasAccess(userId, "videos", video);
        JSONObject out = new JSONObject();
        out.put("video_id", String.valueOf(video.optLong("id")));
        out.put("video_type", String.valueOf(video.optInt("videoType")));
        out.put("title", video.optString("title"));
        out.put("file_name", video.optString("title"));
        out.put("thumbnail", server.url(video.optString("thumbnail", "")));
        out.put("full_video_path", access ? server.url(video.optString("path", "")) : "");
        out.put("width", 1280);
        out.put("height", 720);
        long subjectId = 0;
        for (long id : seed.subjectIdsOf("videos", video)) {
            subjectId = id;
        }
        JSONObject subject = seed.byId("subjects", subjectId);
        out.put("subject_name", subject == null ? "" : subject.optString("name"));
        return out;
    }

    // ------------------------------------------------------------------ seed helpers

    private List<JSONObject> allTests() {
        List<JSONObject> tests = new ArrayList<>(seed.all("tests"));
        tests.addAll(generated.values());
        return tests;
    }

    private JSONObject test(long id) {
        JSONObject test = seed.byId("tests", id);
        if (test == null) {
            test = generated.get(id);
        }
        if (test == null) {
            throw new ApiError(ApiError.TOAST, "Test is currently not available");
        }
        return test;
    }

    private List<JSONObject> questionsOf(JSONObject test) {
        List<JSONObject> result = new ArrayList<>();
        for (long id : Seed.ids(test.optJSONArray("questionIds"))) {
            JSONObject q = seed.byId("questions", id);
            if (q != null) {
                result.add(q);
            }
        }
        return result;
    }

    /** "1" chapter test, "2" live test, "3" previous-year paper, "4" board paper, "5" sample paper. */
    private static String feature(JSONObject test) {
        return test.optString("feature", "chapter".equals(test.optString("type")) ? "1" : "2");
    }

    private long textbookOf(JSONObject test) {
        if (test.has("textbookId")) {
            return test.optLong("textbookId");
        }
        for (long chapterId : Seed.ids(test.optJSONArray("chapterIds"))) {
            JSONObject chapter = seed.byId("chapters", chapterId);
            for (long textbookId : Seed.ids(chapter == null ? null : chapter.optJSONArray("textbookIds"))) {
                return textbookId;
            }
        }
        return 0;
    }

    /**
     * A test's dates: "startDate" / "endDate" as written (yyyy-MM-dd HH:mm:ss, server time), or
     * "startOffsetHours" / "endOffsetHours", whole hours from the start of the current day, so that
     * they stay fixed during a run.
     */
    private static boolean hasStart(JSONObject test) {
        return test.has("startDate") || test.has("startOffsetHours");
    }

    private static boolean hasEnd(JSONObject test) {
        return test.has("endDate") || test.has("endOffsetHours");
    }

    private long start(JSONObject test, long now) {
        return test.has("startDate") ? Store.parseDateTime(test.optString("startDate"))
                : dayStart(now) + test.optLong("startOffsetHours") * 3600_000L;
    }

    private long end(JSONObject test, long now) {
        return test.has("endDate") ? Store.parseDateTime(test.optString("endDate"))
                : dayStart(now) + test.optLong("endOffsetHours") * 3600_000L;
    }

    private static long dayStart(long now) {
        return Store.parseDateTime(Store.date(now));
    }

    private boolean isOpen(JSONObject test, long now) {
        return (!hasStart(test) || now >= start(test, now)) && (!hasEnd(test) || now <= end(test, now));
    }

    static int type(JSONObject q) {
        return q.has("qType") ? q.optInt("qType") : 1;
    }

    private static String keyOf(JSONObject q) {
        if (q.has("answer")) {
            return q.optString("answer");
        }
        return q.has("correctOptionId") ? String.valueOf(q.optLong("correctOptionId")) : "";
    }

    private static String text(JSONObject q) {
        return q.optString("text", q.optString("question", ""));
    }

    private static String option(JSONObject q, int n) {
        if (q.has("option" + n)) {
            return q.optString("option" + n);
        }
        JSONArray options = q.optJSONArray("options");
        JSONObject option = options == null ? null : options.optJSONObject(n - 1);
        return option == null ? "" : option.optString("text");
    }

    private static double marksOf(JSONObject test, JSONObject q) {
        return q.has("marks") ? q.optDouble("marks") : test.optDouble("marksCorrect", 1);
    }

    private static double negativeMarkOf(JSONObject test) {
        return Math.abs(test.optDouble("marksIncorrect", 0));
    }

    /** Negative marking applies to single-choice questions unless the question says otherwise. */
    private static boolean hasNegativeMark(JSONObject q) {
        return q.has("hasNegativeMark") ? q.optInt("hasNegativeMark") == 1 : type(q) == 1;
    }

    private double maxMarks(JSONObject test) {
        double total = 0;
        for (JSONObject q : questionsOf(test)) {
            total += marksOf(test, q);
        }
        return total;
    }

    private static String formatMarks(double marks) {
        return marks == Math.rint(marks) ? String.valueOf((long) marks) : String.valueOf(marks);
    }

    private static List<String> textList(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    items.add(part.trim());
                }
            }
        }
        return items;
    }

    private static long first(List<Long> ids) {
        if (ids.isEmpty()) {
            throw ApiError.invalid("A test id is needed");
        }
        return ids.get(0);
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
