// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// StudyApi serves the study-content screens (parser ContentParser, tags in brackets; board paper questions
// are read by TestParser get_questions_for_BOARD_PAPER):
//   GET  /contentapi/v2/chapters   filters[textbookId], filters[courseId], projection          [get_chapter_data]
//   GET  /contentapi/v3/chapters   filters[courseId], filters[subjectId], filters[textbookId]  [get_chapter_list]
//        -> data[{id, name, chapterNo, flow, textbookDetails[{textbookId}], hasAccess, has* flags, *Count, slo[{noOfVideo}],
//           fullImgUrl}]; hasAccess is 1 for a free chapter or one the caller has bought
//   GET  /contentapi/v2/slos       filters[chapterId]                                           [BOARD_PAPER_QUES]
//        -> data[{id, title, thumbnail, noOfLogInQuestion, noOfLogedOutQuestion, hasPracticeQuestion, hasWorksheet,
//           chapterDetails[{chapterId, flow}]}]  (the chapter's topics)
//   GET  /contentapi/v2/questions?filters[questionFeatureId]=4  filters[sloId] (ids), filters[examNameId]=2 (CBSE only)
//        -> data[{id, question, option1..5, answer, solution, type, sloId, examName, examType, examYear, feature}]
//           seed "questions" with "boardPaper": true whose topic is asked for      [get_questions_for_BOARD_PAPER]
//   GET  /contentapi/v2/questions?projection=id,exerciseId,pageNo,setNo,questionNo,flow,exerciseName,hasVideo
//        filters[chapterId], filters[textbookId]  -> data[{id, exerciseId, exerciseName, pageNo, setNo, questionNo,
//           flow, hasVideo}]  (seed "textbookQuestions", in flow order)                          [QUESTION_LISTING]
//   GET  /contentapi/v2/questions/{ids}?entity=curr_question  filters[textbookId]  -> data[{..., questionHtml,
//           solutionHtml, video, videoId, ...}] in the order asked                               [QUESTION_DETAIL]
//   GET  /contentapi/v3/revision_notes  filters[chapter_id]   -> data[{rn_file_text, rn_file_name, rn_is_paid,
//           rn_is_active, slo_id, slo_flow}]; a note kept as a file comes as rn_file_name (a full URL) and no text
//                                                                                                  [GET_NOTES]
//   GET  /contentapi/v2/revision_notes?output=pdf  filters[chapter_id]  -> the chapter's notes as one PDF
//   GET  /contentapi/v4/fat_videos/{id}?platform=android  browser  -> data{video_id, title, full_video_path, lurl,
//           media_id, thumbnail_new, thumbnail, subject_name, slo_title, video_flow, language}. The app drops the
//           last two characters of full_video_path and lurl, so the path carries two filler characters; lurl is
//           empty (clear HLS, no licence server).                                               [GET_LATEST_VIDEO]
//   GET  /contentapi/v3/fat_videos/{id}/comments  filters[userId] (the caller)  -> data[{id, isVote, html, ...}],
//           newest first                                                                   [GET_VIDEO_FEEDBACK]
//   POST /contentapi/v3/fat_videos/{id}/comments  userId, videoId, html, isActive, isVote, categoryId
//           -> data{id}; kept in store().records("videoComments")                       [SUBMIT_VIDEO_FEEDBACK]
//   GET  /contentapi/v3/video_category  -> data[{id, name, isActive}]  (seed "videoCategories")
//                                                                                     [GET_FEEDBACK_CATEGORIES]
//   GET  /contentapi/v2/ebooks  filters[chapterId] | filters[id]  -> data[{id, title, fileName, filePath}]
//                                                                          [GET_PDF_LIST, GET_LATEST_PDF_URL]
//   GET  /media/videos/{id}/index.m3u8   an HLS playlist of the seed video's length
//   GET  /media/ebooks/{file}, /media/notes/{file}   PDF files with the seed item's page count
// Paid items (seed "paid": true) the caller has not bought: notes, video details and questions are refused
// with code 1 (pop-up), e-book lists carry no filePath and chapters come with hasAccess 0. The /media files
// are fetched by the system download service and the player, which carry no session, so they are served to
// whoever has their address; only the answers above hand the address out.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

final class StudyApi {

    private static final String FILLER = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final ReplacementServer server;
    private final Store store;
    private final Seed seed;
    private final Random random = new Random();

    StudyApi(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
        this.seed = server.seed();
    }

    void register(Router router) {
        router.get("/contentapi/v2/chapters", this::chapters);
        router.get("/contentapi/v3/chapters", this::chapters);
        router.get("/contentapi/v2/slos", this::slos);
        router.get("/contentapi/v2/questions?filters[questionFeatureId]=4", this::boardPaperQuestions);
        router.get("/contentapi/v2/questions?projection=id,exerciseId,pageNo,setNo,questionNo,flow,exerciseName,hasVideo",
                this::questionListing);
        router.get("/contentapi/v2/questions/{ids}?entity=curr_question", this::questionDetails);
        router.get("/contentapi/v3/revision_notes", this::revisionNotes);
        router.get("/contentapi/v2/revision_notes?output=pdf", this::revisionNotesPdf);
        router.get("/contentapi/v4/fat_videos/{id}?platform=android", this::videoDetail);
        router.get("/contentapi/v3/fat_videos/{id}/comments", this::comments);
        router.post("/contentapi/v3/fat_videos/{id}/comments", this::addComment);
        router.get("/contentapi/v3/video_category", this::videoCategories);
        router.get("/contentapi/v2/ebooks", this::ebooks);
        router.get("/media/videos/{id}/index.m3u8", this::hlsPlaylist);
        router.get("/media/ebooks/{file}", r -> pdfFile(r, "ebooks"));
        router.get("/media/notes/{file}", r -> pdfFile(r, "revisionNotes"));
    }

    // ------------------------------------------------------------------ chapters

    private Reply chapters(Request r) throws JSONException {
        List<Long> textbookIds = r.idList("filters[textbookId]");
        List<Long> courseIds = r.idList("filters[courseId]");
        List<Long> subjectIds = r.idList("filters[subjectId]");
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (JSONObject chapter : ContentApi.sorted(seed.all("chapters"), "flow")) {
            Set<Long> chapterTextbooks = Seed.ids(chapter.optJSONArray("textbookIds"));
            if ((!textbookIds.isEmpty() && Collections.disjoint(textbookIds, chapterTextbooks))
                    || (!courseIds.isEmpty() && Collections.disjoint(courseIds, seed.courseIdsOf("chapters", chapter)))
                    || (!subjectIds.isEmpty() && Collections.disjoint(subjectIds, seed.subjectIdsOf("chapters", chapter)))) {
                continue;
            }
            data.put(ContentApi.project(chapterJson(chapter, chapterTextbooks, textbookIds, userId),
                    r.param("projection", null)));
        }
        return Reply.ok(data);
    }

    private JSONObject chapterJson(JSONObject chapter, Set<Long> chapterTextbooks, List<Long> asked, Long userId)
            throws JSONException {
        long id = chapter.optLong("id");
        JSONArray textbooks = new JSONArray();
        for (long textbookId : chapterTextbooks) {
            if (asked.isEmpty() || asked.contains(textbookId)) {
                textbooks.put(new JSONObject().put("textbookId", textbookId));
            }
        }
        int lessonVideos = 0;
        int ncertVideos = 0;
        int solvedPaperVideos = 0;
        boolean bilingual = false;
        for (JSONObject video : seed.where("videos", "chapterId", id)) {
            int type = video.optInt("videoType");
            if (type == 1 || type == 2) {
                lessonVideos++;
            } else if (type == 3) {
                ncertVideos++;
            } else if (type == 4) {
                solvedPaperVideos++;
            }
            bilingual |= video.optInt("language", 1) == 2;
        }
        JSONArray slos = new JSONArray();
        boolean boardPaper = false;
        for (JSONObject topic : seed.where("topics", "chapterId", id)) {
            int videos = 0;
            for (JSONObject video : seed.where("videos", "topicId", topic.optLong("id"))) {
                videos += video.optLong("chapterId") == id ? 1 : 0;
            }
            slos.put(new JSONObject().put("id", topic.optLong("id")).put("noOfVideo", videos));
            boardPaper |= !boardPaperQuestionsOf(topic.optLong("id"), false).isEmpty();
        }
        int notes = seed.where("revisionNotes", "chapterId", id).size();
        int ebooks = seed.where("ebooks", "chapterId", id).size();
        int chapterTests = 0;
        for (JSONObject test : seed.all("tests")) {
            if ("chapter".equals(test.optString("type")) && Seed.ids(test.optJSONArray("chapterIds")).contains(id)) {
                chapterTests++;
            }
        }
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", chapter.optString("name"));
        out.put("chapterNo", chapter.optInt("chapterNo"));
        out.put("flow", chapter.optInt("flow"));
        out.put("textbookIds", Seed.toArray(chapterTextbooks));
        out.put("textbookDetails", textbooks);
        out.put("hasAccess", store.hasAccess(userId, "chapters", chapter) ? 1 : 0);
        out.put("isActive", 1);
        out.put("isExtra", 0);
        out.put("hasLp", lessonVideos > 0 ? 1 : 0);
        out.put("lpCount", lessonVideos);
        out.put("hasCurr", 1);
        out.put("hasRevisionNotes", notes > 0 ? 1 : 0);
        out.put("revisionNotesCount", notes);
        out.put("hasEbook", ebooks > 0 ? 1 : 0);
        out.put("hasBilingual", bilingual ? 1 : 0);
        out.put("hashtmlActivity", 0);
        out.put("hasBoardPaperQuestion", boardPaper ? 1 : 0);
        out.put("hasSolvedPaperQuestion", 0);
        out.put("hasPracticeQues", 0);
        out.put("noOfMCQTest", chapterTests);
        out.put("noOfWrittenTest", 0);
        out.put("chapterTestCount", chapterTests);
        out.put("liveTestSeriesCount", 0);
        out.put("samplePaperCount", 0);
        out.put("lPVideoCount", lessonVideos);
        out.put("ncertVideoCount", ncertVideos);
        out.put("solvedPaperVideoCount", solvedPaperVideos);
        out.put("noOfLessons", lessonVideos);
        out.put("fullImgUrl", server.url(chapter.optString("image", null)));
        out.put("slo", slos);
        return out;
    }

    // ------------------------------------------------------------------ topics and questions

    private Reply slos(Request r) throws JSONException {
        List<Long> chapterIds = r.idList("filters[chapterId]");
        JSONArray data = new JSONArray();
        for (JSONObject topic : ContentApi.sorted(seed.all("topics"), "flow")) {
            long chapterId = topic.optLong("chapterId");
            if (!chapterIds.isEmpty() && !chapterIds.contains(chapterId)) {
                continue;
            }
            int questions = boardPaperQuestionsOf(topic.optLong("id"), false).size();
            data.put(new JSONObject()
                    .put("id", String.valueOf(topic.optLong("id")))
                    .put("title", topic.optString("title"))
                    .put("thumbnail", "")
                    .put("noOfLogInQuestion", questions)
                    .put("noOfLogedOutQuestion", 0)
                    .put("hasPracticeQuestion", 0)
                    .put("hasWorksheet", 0)
                    .put("chapterDetails", new JSONArray().put(new JSONObject()
                            .put("chapterId", chapterId).put("flow", topic.optInt("flow")))));
        }
        return Reply.ok(data);
    }

    private List<JSONObject> boardPaperQuestionsOf(long topicId, boolean cbseOnly) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject q : seed.where("questions", "topicId", topicId)) {
            if (q.optBoolean("boardPaper", false) && (!cbseOnly || "CBSE".equals(q.optString("examName")))) {
                result.add(q);
            }
        }
        return result;
    }

    private Reply boardPaperQuestions(Request r) throws JSONException {
        Long userId = r.userId();
        boolean cbseOnly = "2".equals(r.param("filters[examNameId]", null));
        JSONArray data = new JSONArray();
        int flow = 0;
        for (long sloId : r.idList("filters[sloId]")) {
            for (JSONObject q : boardPaperQuestionsOf(sloId, cbseOnly)) {
                if (!store.hasAccess(userId, "questions", q)) {
                    continue;
                }
                JSONObject out = new JSONObject();
                out.put("id", String.valueOf(q.optLong("id")));
                out.put("rcHtml", "");
                out.put("question", q.optString("text"));
                for (int i = 1; i <= 5; i++) {
                    out.put("option" + i, q.optString("option" + i, ""));
                }
                out.put("answer", q.optString("answer", ""));
                out.put("solution", q.optString("solution", ""));
                out.put("type", String.valueOf(q.optInt("qType", 1)));
                out.put("sloId", String.valueOf(sloId));
                out.put("examName", q.optString("examName", ""));
                out.put("examType", q.optString("examType", ""));
                out.put("examYear", q.optString("examYear", ""));
                out.put("isActive", "1");
                out.put("feature", 4);
                out.put("testQuestionFlow", ++flow);
                data.put(out);
            }
        }
        return Reply.ok(data);
    }

    private Reply questionListing(Request r) throws JSONException {
        long chapterId = r.longParam("filters[chapterId]", -1);
        long textbookId = r.longParam("filters[textbookId]", -1);
        JSONArray data = new JSONArray();
        for (JSONObject q : ContentApi.sorted(seed.where("textbookQuestions", "chapterId", chapterId), "flow")) {
            if (q.optLong("textbookId") != textbookId) {
                continue;
            }
            data.put(new JSONObject()
                    .put("id", String.valueOf(q.optLong("id")))
                    .put("exerciseId", String.valueOf(q.optLong("exerciseId")))
                    .put("exerciseName", q.optString("exerciseName"))
                    .put("pageNo", String.valueOf(q.optInt("pageNo")))
                    .put("setNo", "1")
                    .put("questionNo", String.valueOf(q.optInt("questionNo")))
                    .put("flow", String.valueOf(q.optInt("flow")))
                    .put("hasVideo", q.has("videoId") ? 1 : 0));
        }
        return Reply.ok(data);
    }

    private Reply questionDetails(Request r) throws JSONException {
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (String part : r.pathVar("ids").split(",")) {
            JSONObject q;
            try {
                q = seed.byId("textbookQuestions", Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.invalid("Invalid question id " + part);
            }
            if (q == null) {
                continue;
            }
            if (!store.hasAccess(userId, "textbookQuestions", q)) {
                throw new ApiError(ApiError.POPUP, "Please buy the course to see these solutions");
            }
            String videoId = q.has("videoId") ? String.valueOf(q.optLong("videoId")) : "";
            String solution = q.optString("solutionHtml");
            if (!videoId.isEmpty()) {
                solution = solution + "[[VIDEO:" + videoId + "]]";
            }
            data.put(new JSONObject()
                    .put("id", String.valueOf(q.optLong("id")))
                    .put("chapterId", String.valueOf(q.optLong("chapterId")))
                    .put("exerciseId", String.valueOf(q.optLong("exerciseId")))
                    .put("exerciseName", q.optString("exerciseName"))
                    .put("exerciseFlow", String.valueOf(q.optInt("exerciseId") % 100))
                    .put("pageNo", String.valueOf(q.optInt("pageNo")))
                    .put("pageFlow", String.valueOf(q.optInt("pageNo")))
                    .put("setNo", "1")
                    .put("questionNo", String.valueOf(q.optInt("questionNo")))
                    .put("flow", String.valueOf(q.optInt("flow")))
                    .put("tcMapId", String.valueOf(q.optLong("id")))
                    .put("textbookId", String.valueOf(q.optLong("textbookId")))
                    .put("questionHtml", q.optString("questionHtml"))
                    .put("solutionHtml", solution)
                    .put("edition", "2020")
                    .put("isActive", "1")
                    .put("sloId", String.valueOf(q.optLong("topicId")))
                    .put("sloMapIsActive", "1")
                    .put("video", videoId.isEmpty() ? "" : server.url("/media/videos/" + videoId + "/index.m3u8"))
                    .put("videoId", videoId)
                    .put("hasVideo", videoId.isEmpty() ? 0 : 1));
        }
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ revision notes

    private Reply revisionNotes(Request r) throws JSONException {
        long chapterId = r.longParam("filters[chapter_id]", -1);
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (JSONObject note : seed.where("revisionNotes", "chapterId", chapterId)) {
            if (!store.hasAccess(userId, "revisionNotes", note)) {
                throw new ApiError(ApiError.POPUP, "Please buy the course to read these notes");
            }
            JSONObject topic = seed.byId("topics", note.optLong("topicId"));
            boolean file = note.has("file");
            data.put(new JSONObject()
                    .put("rn_file_text", file ? JSONObject.NULL : note.optString("html"))
                    .put("rn_file_name", file ? server.url(note.optString("file")) : JSONObject.NULL)
                    .put("rn_is_paid", Seed.isPaid(note) ? "1" : "0")
                    .put("rn_is_active", "1")
                    .put("slo_id", topic == null ? "" : String.valueOf(topic.optLong("id")))
                    .put("slo_flow", data.length() + 1));
        }
        return Reply.ok(data);
    }

    private Reply revisionNotesPdf(Request r) {
        long chapterId = r.longParam("filters[chapter_id]", -1);
        Long userId = r.userId();
        List<JSONObject> notes = seed.where("revisionNotes", "chapterId", chapterId);
        if (notes.isEmpty()) {
            throw new ApiError(ApiError.TOAST, "This chapter has no revision notes", 404);
        }
        List<String> pages = new ArrayList<>();
        for (JSONObject note : notes) {
            if (!store.hasAccess(userId, "revisionNotes", note)) {
                throw new ApiError(ApiError.POPUP, "Please buy the course to download these notes", 403);
            }
            int count = Math.max(1, note.optInt("pages", 1));
            for (int i = 1; i <= count; i++) {
                pages.add(note.optString("title") + " - page " + i);
            }
        }
        return Reply.bytes("application/pdf", pdf(pages))
                .header("Content-Disposition", "attachment; filename=\"" + chapterId + ".pdf\"");
    }

    // ------------------------------------------------------------------ videos

    private Reply videoDetail(Request r) throws JSONException {
        JSONObject video = seed.byId("videos", r.pathLong("id"));
        if (video == null) {
            throw new ApiError(ApiError.TOAST, "No such video");
        }
        Long userId = r.userId();
        if (!store.hasAccess(userId, "videos", video)) {
            throw new ApiError(ApiError.POPUP, "Please buy the course to watch this video");
        }
        JSONObject listed = new ContentApi(server).videoJson(video, userId);
        String path = server.url(video.optString("path", null));
        JSONObject out = new JSONObject();
        out.put("video_id", listed.optString("video_id"));
        out.put("title", listed.optString("title"));
        // The client drops the last two characters of both; an empty lurl is left as it is.
        out.put("full_video_path", path + filler() + filler());
        out.put("lurl", "");
        out.put("media_id", "m" + video.optLong("id"));
        out.put("thumbnail_new", listed.optString("thumbnail_new"));
        out.put("thumbnail", listed.optString("thumbnail_new"));
        out.put("subject_name", listed.optString("subject_name"));
        out.put("slo_title", listed.optString("slo_title"));
        out.put("video_flow", listed.optInt("video_flow"));
        out.put("language", listed.optInt("language", 1));
        out.put("duration", video.optInt("durationSeconds"));
        return Reply.ok(out);
    }

    private char filler() {
        synchronized (random) {
            return FILLER.charAt(random.nextInt(FILLER.length()));
        }
    }

    private Reply comments(Request r) throws JSONException {
        long videoId = r.pathLong("id");
        long userId = r.longParam("filters[userId]", -1);
        JSONArray data = new JSONArray();
        List<JSONObject> all = store.records("videoComments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject comment = all.get(i);
            if (comment.optLong("videoId") == videoId && (userId < 0 || comment.optLong("userId") == userId)) {
                data.put(ReplacementServer.copy(comment));
            }
        }
        return Reply.ok(data);
    }

    private Reply addComment(Request r) throws JSONException {
        Store.User user = r.requireUser(r.longParam("userId", -1));
        long videoId = r.pathLong("id");
        if (seed.byId("videos", videoId) == null) {
            throw new ApiError(ApiError.TOAST, "No such video");
        }
        String vote = r.param("isVote", null);
        if (!"0".equals(vote) && !"1".equals(vote)) {
            throw ApiError.invalid("isVote must be 0 or 1");
        }
        JSONObject comment = new JSONObject()
                .put("userId", user.id)
                .put("videoId", videoId)
                .put("html", r.param("html", ""))
                .put("isActive", r.param("isActive", "1"))
                .put("isVote", vote)
                .put("categoryId", r.param("categoryId", ""));
        JSONObject stored = store.add("videoComments", comment);
        return Reply.ok(new JSONObject().put("id", stored.optLong("id")));
    }

    private Reply videoCategories(Request r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject category : seed.all("videoCategories")) {
            data.put(new JSONObject()
                    .put("id", String.valueOf(category.optLong("id")))
                    .put("name", category.optString("name"))
                    .put("isActive", String.valueOf(category.optInt("isActive", 1))));
        }
        return Reply.ok(data);
    }

    private Reply hlsPlaylist(Request r) {
        JSONObject video = seed.byId("videos", r.pathLong("id"));
        if (video == null) {
            throw new ApiError(ApiError.TOAST, "No such video", 404);
        }
        int seconds = Math.max(1, video.optInt("durationSeconds", 60));
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int start = 0, n = 0; start < seconds; start += 10, n++) {
            playlist.append(String.format(Locale.US, "#EXTINF:%d.000,\nsegment%d.ts\n", Math.min(10, seconds - start), n));
        }
        playlist.append("#EXT-X-ENDLIST\n");
        return Reply.bytes("application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ e-books and files

    private Reply ebooks(Request r) throws JSONException {
        List<Long> chapterIds = r.idList("filters[chapterId]");
        List<Long> ids = r.idList("filters[id]");
        Long userId = r.userId();
        JSONArray data = new JSONArray();
        for (JSONObject ebook : seed.all("ebooks")) {
            if ((!chapterIds.isEmpty() && !chapterIds.contains(ebook.optLong("chapterId")))
                    || (!ids.isEmpty() && !ids.contains(ebook.optLong("id")))) {
                continue;
            }
            String path = ebook.optString("path");
            JSONObject out = new JSONObject()
                    .put("id", String.valueOf(ebook.optLong("id")))
                    .put("title", ebook.optString("title"))
                    .put("fileName", path.substring(path.lastIndexOf('/') + 1));
            if (store.hasAccess(userId, "ebooks", ebook)) {
                out.put("filePath", server.url(path));
            }
            data.put(out);
        }
        return Reply.ok(data);
    }

    /** A seed e-book or note file, as a PDF with the item's page count. */
    private Reply pdfFile(Request r, String kind) {
        String wanted = r.path();
        for (JSONObject item : seed.all(kind)) {
            String path = item.optString("ebooks".equals(kind) ? "path" : "file");
            if (wanted.equals(path)) {
                List<String> pages = new ArrayList<>();
                for (int i = 1; i <= Math.max(1, item.optInt("pages", 1)); i++) {
                    pages.add(item.optString("title") + " - page " + i);
                }
                return Reply.bytes("application/pdf", pdf(pages));
            }
        }
        throw new ApiError(ApiError.TOAST, "No such file", 404);
    }

    /** A small, well-formed PDF with one text line a page. */
    static byte[] pdf(List<String> pageTexts) {
        int pages = pageTexts.size();
        // objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = pageTexts.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                    + "/Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n"
                    + stream + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        write(out, table.toString());
        write(out, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
