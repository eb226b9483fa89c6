/*
 * Exercises doubts on chat with experts under Robolectric, with ExpertApi playing the expert on
 * the same replacement server: accepting doubts, replying, ending chats and reading back what the
 * app sent. Each test registers a user, opens the doubts dashboard fragment inside a bare host
 * activity, posts doubts either through the ask screen or directly through DocManager, and follows
 * each screen by building the next activity from the intent Robolectric recorded. Timed behaviour
 * such as polling, countdowns and push delays is driven by idling the main looper for set
 * durations, while server work is awaited with TestHost.idleUntil. The chatIntent field carries
 * the chat intent from postDoubtAndConnect to openChat, so those two must be called in that order.
 */
package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.quavodor.modules.doc.controller.activities.NotConnectedWithExpertActivity;
import com.quavodor.modules.doc.controller.activities.SendMessageIntentService;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.application.QuavodorApplication;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RatingBar;
import com.quavodor.application.fcm_push.FCMNotificationHandling;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.doc.controller.activities.ClosedChatActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.controller.activities.RateExpertActivity;
import com.quavodor.modules.product.model.manager.ProductManager;
import org.robolectric.shadows.ShadowAlertDialog;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.android_vision.Ocr.OCrCustomCameraActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.activities.DoubtsFilterActivity;
import com.quavodor.modules.doc.controller.fragments.DocQuestionDashboardFragment;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.ExpertApi;
import server.ReplacementServer;

/**
 * Doubts on chat with experts, through the app's own screens against the replacement server: the doubts
 * dashboard, asking a doubt, waiting for an expert, the live chat, rating, the closed transcript and the
 * notification bridge; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubtsOnChatTest {

    /** Hosts the doubts dashboard fragment as DashboardActivity.setDoubtsFragment() does. */
    public static class HostActivity extends BaseActivity {
    }

    /**
     * Replaced before every test; its store holds records the app produces, such as the doubtPolls
     * entries counted by polls().
     */
    private ReplacementServer server;
    /**
     * The expert side of the same server, used to act as an expert and to read a doubt's fields,
     * transcript and ratings.
     */
    private ExpertApi experts;
    /**
     * The user registered in setUp; server records such as the doubt's userId and purchases are
     * checked against it.
     */
    private long userId;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        experts = ExpertApi.of(server);
        // Registering also signs the user in, which the dashboard, the doubt calls and the chat
        // login all need.
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        // The person allows the camera and storage when the app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Animations are off on the test device, as usual for UI tests: the waiting screen's endless radar
        // animation would otherwise drive the looper clock on by itself.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @Test
    public void dashboardShowsOpenAndClosedDoubtsAndOpensAWaitingOne() {
        // Without purchase 502 the server accepts only one free doubt (see
        // askingNeedsAFreeDoubtLeftOrDoubtsOnChatForTheSubject), so it is recorded before two
        // doubts are posted here.
        server.recordPurchase(userId, 502);
        long closed = postDoubt("Why is the sky blue");
        // Accepting and then ending the first doubt makes it closed; the second doubt stays open
        // and waiting.
        experts.acceptQuestion(closed);
        experts.expertEndChat(closed);
        long open = postDoubt("Explain rational numbers with an example");

        HostActivity host = openDoubtsDashboard();
        // Tab 0 lists open doubts and tab 1 closed ones; rows() returns -1 until a tab's list has
        // an adapter, so this wait also covers the pager being built.
        TestHost.idleUntil("both lists", () -> rows(host, 0) == 1 && rows(host, 1) == 1);

        row(host, 0).findViewById(R.id.ll_question_container).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ConnectingToExpertActivity.class.getName(), next.getComponent().getClassName());
        // The id travels as an int extra, and calculatetimeLeft makes the waiting screen count
        // down only what is left of the wait, as the countdown test below shows.
        assertEquals(open, next.getIntExtra("questionId", 0));
        assertTrue(next.getBooleanExtra("calculatetimeLeft", false));
    }

    @Test
    public void askADoubtWithAPhotoPostsItToTheExperts() throws Exception {
        HostActivity dashboard = openDoubtsDashboard();
        // The fab leads to the ask screen only after the free-doubt check has stored its result in
        // preferences.
        TestHost.idleUntil("the free-doubt check", SharedPrefUtils::isDOCFreemiumAllowed);
        dashboard.findViewById(R.id.fab).performClick();
        DoubtQuestionScreen ask = Robolectric.buildActivity(DoubtQuestionScreen.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The ask screen opens the camera screen by itself on creation, before any click.
        Intent camera = shadowOf(ask).getNextStartedActivity();
        assertEquals(OCrCustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The photo file has to exist at image_edit.png in the ask screen's external files
        // directory before the camera result is delivered, because the posted doubt carries it as
        // an image.
        writePhoto(new File(ask.getExternalFilesDir(null), "image_edit.png"));
        // An empty OCR text with is_gallery false means a camera photo, and the screen then sends
        // it to the image editor.
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("ocr_result", "").putExtra("is_gallery", false));
        Intent edit = shadowOf(ask).getNextStartedActivity();
        assertEquals(ImageEditActivitty.class.getName(), edit.getComponent().getClassName());
        // The editor's Result true lets the photo be kept for the doubt.
        shadowOf(ask).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("Result", true));

        ((EditText) ask.findViewById(R.id.et_add_answer)).setText("Explain osmosis across a semipermeable membrane");
        ask.findViewById(R.id.tv_submit).performClick();
        // Submitting first runs the similar-doubt check on the server and only then opens the
        // subject and chapter picker.
        TestHost.idleUntil("the similar-doubt check", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent filter = shadowOf(ask).getNextStartedActivity();
        assertEquals(DoubtsFilterActivity.class.getName(), filter.getComponent().getClassName());

        DoubtsFilterActivity picker = pickSubjectAndChapter(filter);
        assertTrue(picker.isFinishing());
        // The two activities were built separately rather than started through each other, so the
        // picker's result is handed back to the ask screen by hand.
        shadowOf(ask).receiveResult(filter, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        TestHost.idleUntil("the posted doubt", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent waiting = shadowOf(ask).getNextStartedActivity();
        assertEquals(ConnectingToExpertActivity.class.getName(), waiting.getComponent().getClassName());
        // The waiting screen receives the id under which the server stored the doubt, and
        // experts.doubt reads it back by that id.
        long questionId = waiting.getIntExtra("questionId", 0);
        JSONObject doubt = experts.doubt(questionId);
        assertEquals(String.valueOf(userId), doubt.getString("userId"));
        // The html is the typed text followed by a <br/> and an img tag for the uploaded photo.
        assertTrue(doubt.getString("html").startsWith("Explain osmosis across a semipermeable membrane<br/><img src="));
        // Subject 1 and textbook 1001 are the values pickSubjectAndChapter's choices produce.
        assertEquals("1", doubt.getString("subjectId"));
        assertEquals(1001, doubt.getLong("textbookId"));
        // A local status row exists while the doubt waits;
        // expertPushConnectsTheWaitingScreenToTheChat shows it being removed once an expert
        // connects.
        assertNotNull(new DocManager().getQuesStatus((int) questionId));
    }

    @Test
    public void galleryOpensOnceStorageIsAllowedWhenAsked() {
        HostActivity dashboard = openDoubtsDashboard();
        TestHost.idleUntil("the free-doubt check", SharedPrefUtils::isDOCFreemiumAllowed);
        // Storage is denied only after the dashboard has opened, so the ask screen has to request
        // it when the gallery is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dashboard.findViewById(R.id.fab).performClick();
        DoubtQuestionScreen ask = Robolectric.buildActivity(DoubtQuestionScreen.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The person picks the gallery on the camera screen, then allows storage when asked.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ocr_result", "").putExtra("is_gallery", true));
        // Choosing the gallery without storage access makes the screen request
        // READ_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the grant is delivered to
        // the activity directly with the request's own code; the screen then starts the
        // ACTION_PICK gallery intent.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(ask).getNextStartedActivity().getAction());
    }


    @Test
    public void expertPushConnectsTheWaitingScreenToTheChat() {
        openDoubtsDashboard();
        long questionId = postDoubt("What is an irrational number");
        // waitForExpert sends the acceptance push before the screen's first poll, so the hand-off
        // checked here comes from the push.
        ConnectingToExpertActivity waiting = waitForExpert(questionId);
        Intent chat = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ExpertChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the expert's chat user id, the question id as a string and a chatEndTime
        // of 15, all taken from the acceptance.
        assertEquals("9001@tutorchat.example", chat.getStringExtra("userId"));
        assertEquals(String.valueOf(questionId), chat.getStringExtra("questionId"));
        assertEquals(15, chat.getIntExtra("chatEndTime", 0));
        assertTrue(waiting.isFinishing());
        // Connecting removes the doubt's local status row, so it no longer counts as waiting.
        assertNull(new DocManager().getQuesStatus((int) questionId));
    }

    @Test
    public void liveChatMirrorsMessagesShowsTheExpertsReplyAndEndsOnBack() throws Exception {
        long questionId = postDoubtAndConnect("How do I factorise x squared minus nine");
        ExpertChatActivity chat = openChat(questionId);
        TestHost.idleUntil("the doubt asked", () -> "How do I factorise x squared minus nine"
                .equals(((TextView) chat.findViewById(R.id.tv_question)).getText().toString()));
        // Only the prefix of the timer title is checked, since the exact value depends on how much
        // time has passed by then.
        assertTrue(((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_timer).getTitle().toString().startsWith("00:1"));

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Where do I start?");
        chat.findViewById(R.id.btnSendChat).performClick();
        // Every message sent is mirrored to the doubt's transcript on the server, so the
        // transcript's length counts the messages the app delivered.
        TestHost.idleUntil("the mirrored message", () -> experts.doubt(questionId).getJSONArray("transcript").length() == 1);
        experts.expertReply(questionId, "Use a squared minus b squared");
        // The chat picks up replies by itself as time passes, so each check first advances the
        // main looper by three seconds.
        TestHost.idleUntil("the expert's reply", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return shownTexts(chat.findViewById(R.id.chatRecyclerView)).contains("Use a squared minus b squared");
        });
        assertTrue(shownTexts(chat.findViewById(R.id.chatRecyclerView)).contains("Where do I start?"));
        // The mirrored entry holds the text as html and the sender's numeric user id.
        JSONObject mine = experts.doubt(questionId).getJSONArray("transcript").getJSONObject(0);
        assertEquals("Where do I start?", mine.getString("html"));
        assertEquals(userId, mine.getLong("userId"));

        // A small file named with .pdf is written to the cache directory and returned as the data
        // of the file picker's result.
        File notes = new File(chat.getCacheDir(), "notes.pdf");
        Files.write(notes.toPath(), "%PDF-1.4 my working".getBytes(StandardCharsets.UTF_8));
        chat.findViewById(R.id.ivbAttach).performClick();
        // Laying out the option list creates its rows, so findText can then find the File option
        // in it.
        shownTexts(chat.findViewById(R.id.attachmentOptionRecyclerView));
        ((View) findText(chat.findViewById(R.id.attachmentOptionRecyclerView), "File").getParent()).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        // The attachment shows by its file name before it is sent.
        TestHost.idleUntil("the attached file", () -> ((TextView) chat.findViewById(R.id.tvAttachedFileName)).getText().toString().endsWith(".pdf"));
        chat.findViewById(R.id.btnSendChat).performClick();
        // Three entries are expected: the first message, the expert's reply and the attachment,
        // whose html carries the .pdf name.
        TestHost.idleUntil("the mirrored attachment", () -> experts.doubt(questionId).getJSONArray("transcript").length() == 3);
        assertTrue(experts.doubt(questionId).getJSONArray("transcript").getJSONObject(2).getString("html").contains(".pdf"));

        // Back asks whether to end the chat; confirming ends it on the server, which then holds
        // expertSeal 1, and opens the rating screen.
        chat.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("the end of the chat", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent rate = shadowOf(chat).getNextStartedActivity();
        assertEquals(RateExpertActivity.class.getName(), rate.getComponent().getClassName());
        // The rating screen gets the expert's plain id, 9001, without the part after the @ that
        // the chat screen received.
        assertEquals("9001", rate.getStringExtra("userId"));
        assertEquals("1", experts.doubt(questionId).getString("expertSeal"));
    }

    @Test
    public void ratingTheExpertSendsTheStarsAndTheReason() throws Exception {
        long questionId = postDoubtAndConnect("Is zero a rational number");
        // The chat is ended on the server first, as it is by the time the rating screen opens.
        experts.expertEndChat(questionId);
        // Here questionId is a string extra, as the chat screen passes it, whereas the waiting
        // screen takes an int.
        Intent fromChat = new Intent().putExtra("questionId", String.valueOf(questionId)).putExtra("userId", "9001");
        RateExpertActivity rate = Robolectric.buildActivity(RateExpertActivity.class, fromChat).setup().get();
        RecyclerView reasons = rate.findViewById(R.id.horizontalRV);
        RatingBar stars = rate.findViewById(R.id.ratingBar);
        stars.setRating(4);
        // A rating picked before the screen's reasons have loaded shows none: the stars are picked again, as a user would.
        TestHost.idleUntil("the reasons for four stars", () -> {
            if (shownTexts(reasons).contains("Clear explanation")) {
                return true;
            }
            stars.setRating(0);
            stars.setRating(4);
            return false;
        });
        // The reason shown as Clear explanation reaches the server as reasonId 7, as checked
        // below.
        findText(reasons, "Clear explanation").performClick();
        rate.findViewById(R.id.btnSend).performClick();

        // The reasons can show before the screen has found the expert's answer; sent then, it says so and is sent again.
        TestHost.idleUntil("the rating", () -> {
            if ("AnswerId is empty".equals(ShadowToast.getTextOfLatestToast())) {
                ShadowToast.reset();
                rate.findViewById(R.id.btnSend).performClick();
            }
            return experts.doubt(questionId).getJSONArray("ratings").length() == 1;
        });
        // The single rating holds the four stars and the chosen reason's id.
        JSONObject rating = experts.doubt(questionId).getJSONArray("ratings").getJSONObject(0);
        assertEquals(4, rating.getInt("rating"));
        assertEquals(7, rating.getInt("reasonId"));
        // Once the rating is sent, the screen moves on to the dashboard.
        TestHost.idleUntil("the dashboard", () -> shadowOf(rate).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedDoubtOpensItsTranscriptForAPaidUser() throws Exception {
        long questionId = postDoubtAndConnect("Prove that root two is irrational");
        experts.expertReply(questionId, "Assume it is p over q in lowest terms");
        experts.expertEndChat(questionId);
        // Purchase 502 reaches the app only after the profile is fetched again, which the wait for
        // isPaidForDoubtsOnChat(1) then confirms.
        server.recordPurchase(userId, 502);
        refreshProfile();

        HostActivity dashboard = openDoubtsDashboard();
        // The paid access has to be known before the tap, because the dashboard decides from it
        // whether a closed doubt opens its transcript.
        TestHost.idleUntil("the closed doubt and the paid access", () -> rows(dashboard, 1) == 1
                && new ProductManager().isPaidForDoubtsOnChat(1));
        row(dashboard, 1).findViewById(R.id.ll_question_container).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // For a paid user a closed doubt opens the closed-chat screen rather than the waiting
        // screen.
        assertEquals(ClosedChatActivity.class.getName(), next.getComponent().getClassName());

        ClosedChatActivity closed = Robolectric.buildActivity(ClosedChatActivity.class, next).setup().get();
        TestHost.idleUntil("the transcript", () -> shownTexts(closed.findViewById(R.id.chatRecyclerView))
                .contains("Assume it is p over q in lowest terms"));
        // The transcript shows the doubt itself as well as the expert's reply.
        assertTrue(shownTexts(closed.findViewById(R.id.chatRecyclerView)).contains("Prove that root two is irrational"));
    }

    @Test
    public void expertEndingTheChatReachesTheChatThroughTheNotificationBridge() {
        long questionId = postDoubtAndConnect("What is a terminating decimal");
        ExpertChatActivity chat = openChat(questionId);

        // The end of the chat arrives only through push(), which feeds the server's URL to the
        // app's FCM handler; the open chat reacts by starting the rating screen.
        push(experts.expertEndChat(questionId));
        TestHost.idleUntil("the rating screen", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent rate = shadowOf(chat).getNextStartedActivity();
        assertEquals(RateExpertActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(String.valueOf(questionId), rate.getStringExtra("questionId"));
    }


    @Test
    public void waitingCountsDownWhatIsLeftOfTheWaitThenOffersToAskAgain() throws Exception {
        openDoubtsDashboard();
        long questionId = postDoubt("Define a polynomial of degree two");
        // The doubt was posted a minute ago; the person opens it again from the dashboard.
        QuestionStatus status = new DocManager().getQuesStatus((int) questionId);
        // Moving the posted time back a minute and saving it through the DAO makes the screen see
        // a doubt that is one minute old.
        status.setPostedTime(System.currentTimeMillis() - 60000);
        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().update(status);
        ConnectingToExpertActivity waiting = Robolectric.buildActivity(ConnectingToExpertActivity.class, new Intent()
                .putExtra("questionId", (int) questionId).putExtra("calculatetimeLeft", true)).setup().get();
        // With the three-minute wait openDoubtsDashboard waits for and 60 s already gone, 180 - 60
        // = 120 s remain; the lower bound of 110 allows for time used during setup.
        int left = secondsShown(waiting);
        assertTrue("about two of the three minutes are left: " + left, left > 110 && left <= 120);
        // Advancing to 5 s before the end leaves the clock at 5 or less, with nothing started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - 5));
        assertTrue(secondsShown(waiting) <= 5);
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // Six more seconds pass the end of the wait, so the screen gives up, opens the
        // not-connected screen and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent notConnected = shadowOf(waiting).getNextStartedActivity();
        assertEquals(NotConnectedWithExpertActivity.class.getName(), notConnected.getComponent().getClassName());
        assertTrue(waiting.isFinishing());

        // Retry sends the same doubt to the experts again and returns to waiting with the same id.
        NotConnectedWithExpertActivity retry = Robolectric.buildActivity(NotConnectedWithExpertActivity.class, notConnected).setup().get();
        retry.findViewById(R.id.btn_retry_chat).performClick();
        TestHost.idleUntil("the doubt sent to the experts again", () -> shadowOf(retry).peekNextStartedActivity() != null);
        Intent again = shadowOf(retry).getNextStartedActivity();
        assertEquals(ConnectingToExpertActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(questionId, again.getIntExtra("questionId", 0));

        // Or the doubt is posted as a normal question: My Q&A lists it among the user's questions.
        NotConnectedWithExpertActivity post = Robolectric.buildActivity(NotConnectedWithExpertActivity.class, notConnected).setup().get();
        // A second not-connected screen, built from the same intent, takes the other choice and
        // posts the doubt as a normal question.
        post.findViewById(R.id.btn_post_normal_question).performClick();
        TestHost.idleUntil("the dashboard", () -> shadowOf(post).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // The page asks for the user's own questions, the first ten from offset zero, so the one
        // posted doubt is found there.
        Bundle page = new Bundle();
        page.putString("questionStatus", CommonConstants.MYQUESTIONS);
        page.putString("limit", "10");
        page.putString("offset", "0");
        List<AppData> mine = new ArrayList<>();
        // The manager answers through the listener; one AppData arrives, and its question list
        // holds the posted doubt.
        new AskAnswerManager(new AskAnswerParser(CommonConstants.MYQUESTIONS), listener(mine)).muQuestionAnswerData("MY_QUESTION_ANSWER_TAG", page);
        TestHost.idleUntil("My Q&A", () -> mine.size() == 1);
        assertEquals("Define a polynomial of degree two",
                ((AskandAnswerInitData) mine.get(0)).getQuestionList().get(0).getQuestion().getHtml());
    }

    @Test
    public void pollingForAnExpertBacksOffUntilOneTakesTheDoubt() throws Exception {
        openDoubtsDashboard();
        long questionId = postDoubt("Explain Euclid's division lemma");
        ConnectingToExpertActivity waiting = Robolectric.buildActivity(ConnectingToExpertActivity.class,
                new Intent().putExtra("questionId", (int) questionId)).setup().get();
        // The delay before the next poll: 2 s, doubled after every poll that found no expert.
        Field interval = ConnectingToExpertActivity.class.getDeclaredField("pullRequestTime");
        interval.setAccessible(true);
        for (int poll = 1; poll <= 3; poll++) {
            final int expected = poll;
            final long delay = interval.getLong(waiting);
            // 1000L << poll gives 2000, 4000 and 8000 ms for polls 1 to 3, which is 2 s doubled
            // after each poll.
            assertEquals(1000L << poll, delay);
            // Idling exactly the current delay makes the next poll fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
            TestHost.idleUntil("poll " + poll, () -> polls(questionId) == expected);
            // The doubled delay is stored only after the poll's answer comes back, so it is
            // awaited as well.
            TestHost.idleUntil("the doubled delay", () -> interval.getLong(waiting) == delay * 2);
            assertEquals(expected, polls(questionId));
        }

        experts.acceptQuestion(questionId);
        // After three polls the delay is 16000 ms, so idling 16 s fires the fourth poll, which
        // finds the expert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestHost.idleUntil("the chat", () -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent chat = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ExpertChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9001", chat.getStringExtra("userId"));
        assertEquals(15, chat.getIntExtra("chatEndTime", 0));
        // Four polls in all: three that found nobody and the one that found the expert.
        assertEquals(4, polls(questionId));
        assertNull(new DocManager().getQuesStatus((int) questionId));
    }

    @Test
    public void messagesWrittenOfflineAreSentWhenTheNetworkComesBack() throws Exception {
        long questionId = postDoubtAndConnect("What are co-prime numbers");
        ExpertChatActivity chat = openChat(questionId);
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, a sent message is saved locally instead of going to the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Written on the train");
        chat.findViewById(R.id.btnSendChat).performClick();
        // One saved chat locally and an empty transcript on the server show that the message was
        // held back.
        assertEquals(1, new DocManager().getSavedChats().size());
        assertEquals(0, experts.doubt(questionId).getJSONArray("transcript").length());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast makes the app schedule job 101 for the send service.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = ((JobScheduler) chat.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(101);
        assertEquals(SendMessageIntentService.class.getName(), job.getService().getClassName());
        // The system runs the enqueued work (Robolectric keeps the job but not its work item).
        SendMessageIntentService service = Robolectric.setupService(SendMessageIntentService.class);
        // onHandleWork is not public, so it is called by reflection with AL_SYNC_ON_CONNECTIVITY
        // set, which makes the service send the saved messages.
        Method onHandleWork = SendMessageIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent().putExtra(SendMessageIntentService.AL_SYNC_ON_CONNECTIVITY, true));

        TestHost.idleUntil("the queued message", () -> experts.doubt(questionId).getJSONArray("transcript").length() == 1);
        assertEquals("Written on the train", experts.doubt(questionId).getJSONArray("transcript").getJSONObject(0).getString("html"));
        // The saved entry goes once the server has answered the send.
        TestHost.idleUntil("the sent message's saved entry removed", () -> new DocManager().getSavedChats() == null);
    }

    @Test
    public void askingNeedsAFreeDoubtLeftOrDoubtsOnChatForTheSubject() throws Exception {
        openDoubtsDashboard();
        // While the free doubt is unused, the picker accepts and marks its result with
        // isFreemiumMode true.
        TestHost.idleUntil("the free-doubt check", SharedPrefUtils::isDOCFreemiumAllowed);
        DoubtsFilterActivity picker = pickSubjectAndChapter(new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("isFreemiumMode", false));
        postDoubt("What is the HCF of 12 and 18");

        openDoubtsDashboard();
        // Reopening the dashboard runs the free-doubt check again, which now finds the free doubt
        // used up.
        TestHost.idleUntil("the used-up free doubt", () -> !SharedPrefUtils.isDOCFreemiumAllowed());
        picker = pickSubjectAndChapter(new Intent());
        // With no free doubt and no purchase, the picker stays open with the paid alert, and the
        // server refuses a doubt asked directly, so the user still has only one.
        assertTrue(!picker.isFinishing());
        assertEquals("showPaidAlert", ShadowToast.getTextOfLatestToast());
        AddAsnwerData refused = ask("What is the LCM of 12 and 18");
        assertTrue(!refused.isStatus());
        assertEquals(1, experts.doubtsOf(userId).size());

        server.recordPurchase(userId, 502);
        refreshProfile();
        openDoubtsDashboard();
        TestHost.idleUntil("the paid access", () -> new ProductManager().isPaidForDoubtsOnChat(1));
        picker = pickSubjectAndChapter(new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The default of true means this check fails unless the extra is present and false.
        assertTrue(!shadowOf(picker).getResultIntent().getBooleanExtra("isFreemiumMode", true));
        postDoubt("What is the LCM of 12 and 18");
    }

    // ------------------------------------------------------------------ shared

    /**
     * The doubts dashboard as DashboardActivity.setDoubtsFragment() shows it, once it has loaded the expert
     * config and logged in to chat.
     */
    private static HostActivity openDoubtsDashboard() {
        // commitNow attaches the fragment at once, so its loading has started before the wait
        // below begins.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DocQuestionDashboardFragment()).commitNow();
        // The wait holds until the chat waiting time is three minutes (3 * 60000 ms) and the chat
        // library reports the user as logged in.
        TestHost.idleUntil("the config, chat login and free-doubt check", () -> SharedPrefUtils.getChatWaitingTime() == 3 * 60000
                && MobiComUserPreference.getInstance(host).isLoggedIn());
        return host;
    }

    /** Posts a doubt (Mathematics, Real Numbers) as DoubtQuestionScreen does, status row included. */
    private long postDoubt(String text) {
        AddAsnwerData posted = ask(text);
        assertTrue(posted.getMessage(), posted.isStatus());
        // enterQuesStatus adds the local status row that the waiting screen and its countdown
        // read.
        new DocManager().enterQuesStatus(posted.getQuestionId());
        return posted.getQuestionId();
    }

    /** The server's answer to a doubt asked (Mathematics, Real Numbers) through DocManager. */
    private AddAsnwerData ask(String text) {
        final List<AppData> answers = new ArrayList<>();
        // Among the arguments, 1 and 1001 are the subject and textbook ids that the server
        // records, as the photo test checks.
        new DocManager(new DocParser(), listener(answers)).askQuestionToExpert("ANA_ASK_QUESTION", text, null, 1, 10, 1, 1001, 2001, "forceAsk");
        TestHost.idleUntil("the doubt", () -> answers.size() == 1);
        return (AddAsnwerData) answers.get(0);
    }

    /** The subject and chapter picker, given Mathematics / Real Numbers and its Connect button pressed. */
    private static DoubtsFilterActivity pickSubjectAndChapter(Intent intent) {
        DoubtsFilterActivity picker = Robolectric.buildActivity(DoubtsFilterActivity.class, intent).setup().get();
        Spinner subjects = picker.findViewById(R.id.spinnerSubject);
        // The subject list fills from the server, and index 1 is selected next, so the wait needs
        // more than one entry.
        TestHost.idleUntil("the subjects", () -> subjects.getCount() > 1);
        subjects.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner chapters = picker.findViewById(R.id.spinnerChapter);
        // Chapter 2 is selected only after idling, so that the chapter list for the chosen subject
        // is already in place.
        chapters.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.bt_connect).performClick();
        return picker;
    }

    /** The wait left on the waiting screen's clock (hh:mm:ss), in seconds. */
    private static int secondsShown(Activity waiting) {
        // For 00:02:00 the parts 0, 2 and 0 give 0*3600 + 2*60 + 0 = 120 seconds.
        String[] parts = ((TextView) waiting.findViewById(R.id.name_tv)).getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Counts the server's doubtPolls records for one doubt, that is, how many times the waiting
     * screen has polled for it.
     */
    private int polls(long questionId) throws JSONException {
        int count = 0;
        for (JSONObject poll : server.store().records("doubtPolls")) {
            if (poll.getLong("questionId") == questionId) {
                count++;
            }
        }
        return count;
    }

    /** Posts a doubt; an expert takes it and the app's waiting screen hands over to the chat. */
    private long postDoubtAndConnect(String text) {
        openDoubtsDashboard();
        long questionId = postDoubt(text);
        // The chat intent is kept in chatIntent for openChat, which therefore has to be called
        // after this.
        chatIntent = shadowOf(waitForExpert(questionId)).getNextStartedActivity();
        return questionId;
    }

    /**
     * The waiting screen for a doubt while an expert takes it: the server's push (shown two seconds after it
     * arrives) lands a second after the screen opened, before its first poll.
     */
    private ConnectingToExpertActivity waitForExpert(long questionId) {
        // The acceptance push goes out before the screen exists; the screen opens a second later,
        // and one more second makes two since the push, when it is shown, which is still before
        // the first poll at 2 s.
        push(experts.acceptQuestion(questionId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ConnectingToExpertActivity waiting = Robolectric.buildActivity(ConnectingToExpertActivity.class,
                new Intent().putExtra("questionId", (int) questionId)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return waiting;
    }

    /**
     * Set by postDoubtAndConnect and read by openChat; it is only valid within one test.
     */
    private Intent chatIntent;

    /** The chat screen as the waiting screen opened it, once its channel is loaded. */
    private ExpertChatActivity openChat(long questionId) {
        ExpertChatActivity chat = Robolectric.buildActivity(ExpertChatActivity.class, chatIntent).setup().get();
        // The adapter is set once the chat channel has loaded, so the chat can be used after this
        // wait.
        TestHost.idleUntil("the chat channel", () -> ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).getAdapter() != null);
        return chat;
    }

    /** Fetches the profile again, as the app does at login, so that it carries the subscription. */
    private void refreshProfile() {
        final List<AppData> answers = new ArrayList<>();
        // The fetched profile carries the purchase recorded on the server, and the paid check
        // reads it from there.
        new AuthManager(new AuthParser(), listener(answers)).getUserProfileData("USER_PROFILE_TAG", userId);
        TestHost.idleUntil("the profile", () -> answers.size() == 1);
    }

    /**
     * Collects every answer into the list, and fails the test at once, with its tag, on a server
     * or parsing error.
     */
    private static OnAPIResponseListener listener(final List<AppData> answers) {
        return new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                answers.add(data);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(tag + ": " + message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(tag + ": " + e);
            }
        };
    }

    /** What FCM does with a push of the server's: hands it to the app's handler (web-consumable event). */
    private static void push(String url) {
        Map<String, String> data = new HashMap<>();
        data.put("he", "3");
        // androidURL carries the URL the expert call returned for the event.
        data.put("androidURL", url);
        data.put("messageId", "41");
        data.put("title", "Doubts on chat");
        data.put("message", "Your expert is here");
        new FCMNotificationHandling(RuntimeEnvironment.getApplication()).sendPushNotifications(data);
    }

    /** The texts of the TextViews shown under a view, after laying it out on a phone-sized screen. */
    private static List<String> shownTexts(View root) {
        // Measuring and laying out at 1080 by 4000 px makes a RecyclerView bind its rows, because
        // it creates child views only during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only visible TextViews count, and subclasses such as buttons and edit texts are
        // included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View findText(View view, String text) {
        // Searches depth-first and returns the first exact match, or null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView list(Activity host, int tab) {
        ViewPager pager = host.findViewById(R.id.viewpager);
        // Returns null until the pager has created a page for the requested tab.
        if (pager == null || pager.getChildCount() <= tab) {
            return null;
        }
        return pager.getChildAt(tab).findViewById(R.id.rvQuestionsList);
    }

    private static int rows(Activity host, int tab) {
        RecyclerView list = list(host, tab);
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        // Laying out before counting binds the rows, so row() can then find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getItemCount();
    }

    private static View row(Activity host, int tab) {
        // Takes only the first laid-out row; callers use it after rows() has reported exactly one.
        return list(host, tab).getChildAt(0);
    }

    private static void writePhoto(File file) throws Exception {
        // A 40 by 30 bitmap compressed as PNG at quality 100 gives a readable image file for the
        // ask screen.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
