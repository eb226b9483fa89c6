package com.quavodor.modules.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.offline.vendor.mnoffline.controller.SetupController;
import com.quavodor.modules.offline.vendor.mnoffline.controller.UserController;
import com.quavodor.modules.offline.vendor.mnoffline.database.SQLite;
import com.quavodor.modules.offline.vendor.mnoffline.model.FeedbackModel;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.offline.vendor.mnoffline.model.SDCardStatus;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import org.robolectric.shadows.ShadowToast;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.modules.offline.controller.SDCardActivationActivity;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.services.WebServer;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;
import com.quavodor.testsupport.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

/**
 * The SD-card offline mode against the replacement server, with a card the test lays out in the
 * app's external storage volume.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** The volume root the card shadow (CardVolume, robolectric.properties) names for the app's external folder. */
    static String volumeRoot(File file) {
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        int android = path.indexOf("/Android/data/");
        return android < 0 ? path : path.substring(0, android);
    }

    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestHost.pointAppAtServer();
        context = RuntimeEnvironment.getApplication();
        // what the device has: a mounted card volume, its user agent (device id) and a charged battery
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Pixel Build/AP3A)");
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: the offline controllers kept in static fields belong to the last test's app
        OfflineService.offlineController = null;
        OfflineService.userController = null;
        Quavodor.KEY = "";
        Quavodor.DATA_KEY = "";
        Quavodor.getInstance().setHasSDCardProduct(false);
    }

    @After
    public void tearDown() {
        WebServer.getInstance().stop();
    }

    /** The card's addata folder in the app's external volume. */
    private File cardFolder() {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        File addata = new File(volumeRoot(dirs[0]), "addata");
        addata.mkdirs();
        return addata;
    }

    private void insertCard(String courseMd) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(cardFolder(), "course.md"));
        out.write(courseMd.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String popupText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.tvMsgTitle);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Activation is the server's licence check: without a card the screen ends in its error popup
     * (it used to spin for ever), and with card A1 of the user's course the server refuses, no key
     * is stored and the screen ends in its error popup.
     */
    @Test
    public void activationWithoutCardOrRefusedEndsInErrorAndMakesNoKey() throws Exception {
        TestHost.registerAndSignIn("Ravi Offline", "secret123");

        SDCardActivationActivity noCard = Robolectric.buildActivity(SDCardActivationActivity.class).setup().get();
        noCard.findViewById(R.id.btnYes).performClick();
        TestHost.idleUntil("the no-card error", () -> popupText() != null);
        assertEquals("Activation Error: SD card not found", popupText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnOk).performClick();
        assertTrue(noCard.isFinishing());

        insertCard("103-1-science-900");
        ShadowDialog.reset();
        SDCardActivationActivity activation = Robolectric.buildActivity(SDCardActivationActivity.class).setup().get();
        activation.findViewById(R.id.btnYes).performClick();
        TestHost.idleUntil("the refusal", () -> popupText() != null);
        assertEquals("Activation Error: Activation is not available for this card", popupText());
        assertEquals("", new OfflineService(context).command("get"));
        assertFalse(new File(context.getFilesDir(), "data/api-ms-win-core-rlsupport.dll").exists());
        assertFalse(Quavodor.getInstance().isOfflineProductActivated());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnOk).performClick();
        assertTrue(activation.isFinishing());
    }

    private static final String DATA_KEY = "0123456789abcdef";

    private static HttpURLConnection request(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The player's local server, behind activation (the test holds the package's data key): it
     * serves a chapter file decrypted, with its mime type, and byte ranges; only the latest code
     * opens a file, a request without code is answered 404, and paths outside the root are refused.
     */
    @Test
    public void webServerServesOnlyLatestCodeInsideRootWithRanges() throws Exception {
        Quavodor.DATA_KEY = DATA_KEY;
        File root = new File(cardFolder(), "material/chapter/videos");
        root.mkdirs();
        Aloha aloha = new Aloha(DATA_KEY);
        String video = "0123456789 chapter video";
        aloha.writeFile(new File(root, "clip").getPath(), aloha.encrypt(video.getBytes(StandardCharsets.UTF_8)));
        aloha.writeFile(new File(root, "book").getPath(), aloha.encrypt("%PDF ebook".getBytes(StandardCharsets.UTF_8)));
        aloha.writeFile(new File(root.getParentFile(), "secret").getPath(), aloha.encrypt("outside".getBytes(StandardCharsets.UTF_8)));

        WebServer webServer = WebServer.getInstance();
        webServer.setRootPath(root.getAbsolutePath());
        webServer.start();
        String oldCode = webServer.securityCode();
        String code = webServer.securityCode();

        HttpURLConnection pdf = request("http://127.0.0.1:7777/book.pdf?code=" + code, null);
        assertEquals(200, pdf.getResponseCode());
        assertEquals("application/pdf", pdf.getContentType());
        assertEquals("%PDF ebook", body(pdf));

        HttpURLConnection whole = request("http://127.0.0.1:7777/clip.mp4?code=" + code, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertEquals(video, body(whole));

        HttpURLConnection part = request("http://127.0.0.1:7777/clip.mp4?code=" + code, "bytes=11-15");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 11-15/" + video.length(), part.getHeaderField("Content-Range"));
        assertEquals("chapt", body(part));

        assertEquals(404, request("http://127.0.0.1:7777/clip.mp4?code=" + oldCode, null).getResponseCode());
        assertEquals(404, request("http://127.0.0.1:7777/clip.mp4", null).getResponseCode());
        assertEquals(404, request("http://127.0.0.1:7777/../secret.mp4?code=" + code, null).getResponseCode());
    }

    private static boolean popupShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tvMsgTitle);
            if (dialog.isShowing() && title != null && text.equals(title.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dashboard's SD-card check at start: a user who owns the SD-card product gets, on Android
     * 11 and later, the popup that the card is not accessible; the product is remembered for the
     * profile's unbind row.
     */
    @Test
    public void dashboardChecksTheSdCardProductAtStart() {
        long userId = DashboardTest.signInWithContent();
        server.recordPurchase(userId, 504);
        DashboardTest.openDashboard();
        TestHost.idleUntil("the SD-card popup",
                () -> popupShown("SD Card is not accessible. Please contact customer support."));
        assertTrue(Quavodor.getInstance().hasSDCardProduct());
    }

    /**
     * Card status before activation: a card of another class (5), a later card of the course (7:
     * insert A1), card A1 of the profile's course (0: activate).
     */
    @Test
    public void cardStatusCodesBeforeActivation() throws Exception {
        DashboardTest.signInWithContent();
        long course = QuavodorApplication.getInstance().getCourseId();
        insertCard((course + 1) + "-1-science-900");
        assertEquals(SDCardStatus.NOT_ACTIVATED_PROFILE_COURSE_SD_COURSE_DIFFERENT, new UserController(context, false).getSDCardStatus());
        insertCard(course + "-2-science-900");
        assertEquals(SDCardStatus.NOT_ACTIVATED_INSERT_SDCARD_1, new UserController(context, false).getSDCardStatus());
        insertCard(course + "-1-science-900");
        assertEquals(SDCardStatus.NOT_ACTIVATED, new UserController(context, false).getSDCardStatus());
    }

    /**
     * Change device from the profile of an SD-card user: after the confirmation the activation files
     * (database, session, key store) are gone, offline mode is off and the server confirms.
     */
    @Test
    public void unbindFromProfileRemovesTheActivation() throws Exception {
        long userId = DashboardTest.signInWithContent();
        server.recordPurchase(userId, 504);
        DashboardActivity dashboard = DashboardTest.openDashboard();
        TestHost.idleUntil("the SD-card product", () -> Quavodor.getInstance().hasSDCardProduct());
        // the activated state as activation leaves it: database, session, stored key, key in memory
        File data = new File(context.getFilesDir(), "data");
        data.mkdirs();
        new FileOutputStream(new File(data, "addb")).close();
        new FileOutputStream(new File(data, "sessionid")).close();
        new OfflineService(context).commandd("save stored-key-record");
        Quavodor.KEY = DATA_KEY;

        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.getDashboardFragment().getView().findViewById(R.id.ivProfile).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        NavigationProfileActivity profile = Robolectric.buildActivity(NavigationProfileActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llUnbind).getVisibility());
        profile.findViewById(R.id.tvUnbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestHost.idleUntil("the unbind", () -> !new File(data, "addb").exists());
        assertFalse(new File(data, "sessionid").exists());
        assertFalse(new File(data, "api-ms-win-core-rlsupport.dll").exists());
        assertFalse(Quavodor.getInstance().isOffline());
        TestHost.idleUntil("the server's answer", () -> "Unregister successful".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The database as activation leaves it, with the key in memory and the tables the app writes
     * to (config, access, feedback), as the app's setup makes them.
     */
    private File activatedDatabase() throws Exception {
        Quavodor.KEY = DATA_KEY;
        File data = new File(context.getFilesDir(), "data");
        data.mkdirs();
        new FileOutputStream(new File(data, "addb")).close();
        new SetupController(context).onAppUpdate();
        return new File(data, "addb");
    }

    /** A video's feedback is read from the activated database: none given yet is an empty list. */
    @Test
    public void videoFeedbackIsReadFromTheActivatedDatabase() throws Exception {
        activatedDatabase();
        assertEquals("[]", new FeedbackModel(context).getVideoFeedback(3001).toString());
    }

    /** The first clickable view with the id under view, depth first. */
    private static View clickable(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An SD-card user closes a textbook's chapter sheet before its chapters are read from the
     * card's database (the app's background queue is held until then): the chapters read
     * afterwards are dropped, and the app does not crash.
     */
    @Test
    public void chapterSheetClosedBeforeOfflineChaptersLoadDoesNotCrash() throws Exception {
        TestHost.pauseFrames();
        DashboardTest.signInWithContent();
        String courseId = String.valueOf(QuavodorApplication.getInstance().getCourseId());
        Intent intent = new Intent(context, SubjectDetailActivity.class)
                .putExtra("passedSubject", new ContentManager().getSubjectByCourseAndSubjectId(courseId, "1"))
                .putExtra("courseId", courseId).putExtra("subjectId", "1");
        SubjectDetailActivity subject = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        TestHost.idleUntil("the textbook card", () -> clickable(subject.getWindow().getDecorView(), R.id.container) != null);

        // the activated database with chapter 2001 of the subject's textbook 1001
        SQLite addb = new SQLite(activatedDatabase().getPath());
        addb.execute("CREATE TABLE `chapters` (`id` INTEGER, `name` TEXT, `imgUrl` TEXT, `hasEbook` INTEGER, `isActive` INTEGER)");
        addb.execute("CREATE TABLE `textbook_chapter_map` (`chapterId` INTEGER, `textbookId` INTEGER, `isActive` INTEGER)");
        addb.execute("CREATE TABLE `con_course_subject_textbook_map` (`courseId` INTEGER, `subjectId` INTEGER, `textbookId` INTEGER, `sdCard` INTEGER, `isActive` INTEGER)");
        addb.execute("CREATE TABLE `con_courses` (`id` INTEGER, `name` TEXT)");
        addb.execute("CREATE TABLE `content_chapter_summaries` (`chapterId` INTEGER, `textbookId` INTEGER, `lpVideo` INTEGER, `revisionNotes` INTEGER, `chapterTest` INTEGER)");
        addb.insert("`chapters`", "[{id: 2001, name: 'Real Numbers', imgUrl: 'null', hasEbook: 0, isActive: 1}]");
        addb.insert("`textbook_chapter_map`", "[{chapterId: 2001, textbookId: 1001, isActive: 1}]");
        addb.insert("`con_course_subject_textbook_map`", "[{courseId: " + courseId + ", subjectId: 1, textbookId: 1001, sdCard: 1, isActive: 1}]");
        addb.insert("`con_courses`", "[{id: " + courseId + ", name: 'Class 10'}]");
        Quavodor.getInstance().setIsOffline(true);

        // the app's background queue, held by a first task until the sheet is closed
        CountDownLatch closed = new CountDownLatch(1);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        ExecutorService queue = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
            threads.add(thread);
            return thread;
        });
        queue.submit(() -> {
            closed.await();
            return null;
        });
        Field backgroundExecutor = QuavodorApplication.class.getDeclaredField("backgroundExecutor");
        backgroundExecutor.setAccessible(true);
        backgroundExecutor.set(QuavodorApplication.getInstance(), queue);

        clickable(subject.getWindow().getDecorView(), R.id.container).performClick();
        TestHost.idleUntil("the chapter sheet", () -> subject.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog") != null);
        DialogFragment sheet = (DialogFragment) subject.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet.getActivity());

        closed.countDown();
        queue.shutdown();
        assertTrue(queue.awaitTermination(1, TimeUnit.MINUTES));
        for (Thread thread : threads) {
            thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Quavodor.getInstance().setIsOffline(false);
        assertEquals("[]", crashes.toString());
    }

    private static TestQuestionData answered(int type, String answer, String selected, String matrixChoice) {
        TestQuestionData question = new TestQuestionData();
        question.setType(type);
        question.setAnswer(answer);
        question.setUserSelectedOptions(selected);
        question.setMatrixMatchChoosenOption(matrixChoice);
        return question;
    }

    /**
     * Offline scoring checks an answer in the form it is posted online: 0-9 (type 3) and type 7
     * answers without commas, matrix answers (type 4) by their matrix choice; a single choice as it
     * is; nothing selected is never correct.
     */
    @Test
    public void offlineScoringComparesAnswersInTheirPostedForm() {
        TestManager testManager = new TestManager();
        assertTrue(testManager.questionIsCorrect(answered(3, "13", "1,3", null)));
        assertTrue(testManager.questionIsCorrect(answered(7, "24", "2,4", null)));
        assertTrue(testManager.questionIsCorrect(answered(4, "A-p,B-q", "1,2", "A-p,B-q")));
        assertFalse(testManager.questionIsCorrect(answered(4, "A-p,B-q", "1,2", "A-q,B-p")));
        assertTrue(testManager.questionIsCorrect(answered(1, "2", "2", null)));
        assertFalse(testManager.questionIsCorrect(answered(1, "2", "", null)));
    }
}
