package com.quavodor.modules.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.android_vision.Ocr.OCrCustomCameraActivity;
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

    private ReplacementServer server;
    private ExpertApi experts;
    private long userId;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        experts = ExpertApi.of(server);
        userId = TestHost.registerAndSignIn("Asha Rao", "secret123");
        // The person allows the camera and storage when the app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void dashboardShowsOpenAndClosedDoubtsAndOpensAWaitingOne() {
        server.recordPurchase(userId, 502);
        long closed = postDoubt("Why is the sky blue");
        experts.acceptQuestion(closed);
        experts.expertEndChat(closed);
        long open = postDoubt("Explain rational numbers with an example");

        HostActivity host = openDoubtsDashboard();
        TestHost.idleUntil("both lists", () -> rows(host, 0) == 1 && rows(host, 1) == 1);

        row(host, 0).findViewById(R.id.ll_question_container).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ConnectingToExpertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(open, next.getIntExtra("questionId", 0));
        assertTrue(next.getBooleanExtra("calculatetimeLeft", false));
    }

    @Test
    public void askADoubtWithAPhotoPostsItToTheExperts() throws Exception {
        HostActivity dashboard = openDoubtsDashboard();
        TestHost.idleUntil("the free-doubt check", SharedPrefUtils::isDOCFreemiumAllowed);
        dashboard.findViewById(R.id.fab).performClick();
        DoubtQuestionScreen ask = Robolectric.buildActivity(DoubtQuestionScreen.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(ask).getNextStartedActivity();
        assertEquals(OCrCustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        writePhoto(new File(ask.getExternalFilesDir(null), "image_edit.png"));
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("ocr_result", "").putExtra("is_gallery", false));
        Intent edit = shadowOf(ask).getNextStartedActivity();
        assertEquals(ImageEditActivitty.class.getName(), edit.getComponent().getClassName());
        shadowOf(ask).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("Result", true));

        ((EditText) ask.findViewById(R.id.et_add_answer)).setText("Find the zeroes of x squared minus four");
        ask.findViewById(R.id.tv_submit).performClick();
        TestHost.idleUntil("the similar-doubt check", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent filter = shadowOf(ask).getNextStartedActivity();
        assertEquals(DoubtsFilterActivity.class.getName(), filter.getComponent().getClassName());

        DoubtsFilterActivity picker = Robolectric.buildActivity(DoubtsFilterActivity.class, filter).setup().get();
        Spinner subjects = picker.findViewById(R.id.spinnerSubject);
        TestHost.idleUntil("the subjects", () -> subjects.getCount() > 1);
        subjects.setSelection(1);
        TestHost.idleFor(100);
        Spinner chapters = picker.findViewById(R.id.spinnerChapter);
        chapters.setSelection(2);
        TestHost.idleFor(100);
        picker.findViewById(R.id.bt_connect).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(ask).receiveResult(filter, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        TestHost.idleUntil("the posted doubt", () -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent waiting = shadowOf(ask).getNextStartedActivity();
        assertEquals(ConnectingToExpertActivity.class.getName(), waiting.getComponent().getClassName());
        long questionId = waiting.getIntExtra("questionId", 0);
        JSONObject doubt = experts.doubt(questionId);
        assertEquals(String.valueOf(userId), doubt.getString("userId"));
        assertTrue(doubt.getString("html").startsWith("Find the zeroes of x squared minus four<br/><img src="));
        assertEquals("1", doubt.getString("subjectId"));
        assertEquals(1001, doubt.getLong("textbookId"));
        assertNotNull(new DocManager().getQuesStatus((int) questionId));
    }

    // ------------------------------------------------------------------ shared

    /**
     * The doubts dashboard as DashboardActivity.setDoubtsFragment() shows it, once it has loaded the expert
     * config and logged in to chat.
     */
    private static HostActivity openDoubtsDashboard() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DocQuestionDashboardFragment()).commitNow();
        TestHost.idleUntil("the config, chat login and free-doubt check", () -> SharedPrefUtils.getChatWaitingTime() == 3 * 60000
                && MobiComUserPreference.getInstance(host).isLoggedIn());
        return host;
    }

    /** Posts a doubt (Mathematics, Real Numbers) as DoubtQuestionScreen does, status row included. */
    private long postDoubt(String text) {
        final List<AppData> answers = new ArrayList<>();
        new DocManager(new DocParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {
                answers.add(data);
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(e);
            }
        }).askQuestionToExpert("ANA_ASK_QUESTION", text, null, 1, 10, 1, 1001, 2001, "forceAsk");
        TestHost.idleUntil("the doubt", () -> answers.size() == 1);
        AddAsnwerData posted = (AddAsnwerData) answers.get(0);
        assertTrue(posted.getMessage(), posted.isStatus());
        new DocManager().enterQuesStatus(posted.getQuestionId());
        return posted.getQuestionId();
    }

    private static RecyclerView list(Activity host, int tab) {
        ViewPager pager = host.findViewById(R.id.viewpager);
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getItemCount();
    }

    private static View row(Activity host, int tab) {
        return list(host, tab).getChildAt(0);
    }

    private static void writePhoto(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
