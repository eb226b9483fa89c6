/*
 * Posts to School Talk end to end under Robolectric, from the feed's post button or from a share
 * intent into PostToSchool. Send on PostToSchool hands the work to PostRipplService, and the test
 * builds and runs each started service itself from the intent the app recorded. Results are read
 * back from the server's store by the signed-in user's id, and completion is also seen through the
 * CARD_POSTED broadcast. setUp grants storage and camera permissions before any screen is built,
 * and the picture test sets the user's school through joinSchool before sharing.
 */
package com.quavodor.modules.school_talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.CustomizedCameraActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.controller.service.DowngradeImageService;
import com.quavodor.modules.school_talk.controller.service.PostRipplService;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.ReplacementServer;

/**
 * Posting to School Talk: text from the feed's button, and pictures shared from another app plus
 * the in-app camera to the user's school. The started services (PostRipplService and the
 * DowngradeImageService runs it asks for) are run here as the system runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTalkPostTest {

    /**
     * Action of the broadcast the post flow sends; cardPosted scans every broadcast recorded so
     * far for it.
     */
    private static final String CARD_POSTED = "com.quavodor.school.CARD_POSTED";

    private ReplacementServer server;
    private long userId;
    private Application app;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Arjun Das", "secret123");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Returns the first recorded start of the given service class, or null if there is none;
     * because all starts since the test began are kept, a later start of the same class is never
     * returned.
     */
    private Intent startedService(Class<?> type) {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Threads by other users are skipped, so this user's first post makes the size exactly 1.
     */
    private List<JSONObject> myThreads() {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject thread : server.store().records("schoolTalk")) {
            if (thread.optLong("userId") == userId) {
                mine.add(thread);
            }
        }
        return mine;
    }

    private boolean cardPosted() {
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (CARD_POSTED.equals(broadcast.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTextPostFromTheFeedAppearsAtTheTop() {
        // Opens the dashboard on School Talk and waits for threads before tapping the post button,
        // so the feed can later be seen refreshing.
        Intent tab = new Intent(app, DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.SCHOOL_TALK);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, tab).setup().get();
        TestHost.idleUntil("School Talk", () -> dashboard.getSchoolTalkFragment() != null
                && dashboard.getSchoolTalkFragment().getView() != null);
        RecyclerView list = dashboard.getSchoolTalkFragment().getView().findViewById(R.id.rvTalk);
        TestHost.idleUntil("the threads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        dashboard.getSchoolTalkFragment().getView().findViewById(R.id.fabPost).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // The feed button marks the compose intent with isSchoolTalk true, and in this mode the
        // camera icon must be gone.
        assertTrue(open.getBooleanExtra("isSchoolTalk", false));
        PostToSchool post = Robolectric.buildActivity(PostToSchool.class, open).setup().get();
        assertEquals(View.GONE, post.findViewById(R.id.ivCamera).getVisibility());
        ((EditText) post.findViewById(R.id.etText)).setText("Anyone up for chess after school?");
        post.findViewById(R.id.ivSend).performClick();
        // Send finishes the compose screen at once; the thread is created only when the test runs
        // the recorded PostRipplService start with startId 1.
        assertTrue(post.isFinishing());

        Robolectric.buildService(PostRipplService.class, startedService(PostRipplService.class)).create().startCommand(0, 1);
        TestHost.idleUntil("the new thread", () -> myThreads().size() == 1);
        assertEquals("Anyone up for chess after school?", myThreads().get(0).optString("html"));
        // Polls until row 1, the first row after the post card, shows the new text.
        TestHost.idleUntil("the refreshed feed", () -> {
            list.scrollToPosition(1);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
            return first != null && ((TextView) first.itemView.findViewById(R.id.content)).getText().toString()
                    .equals("Anyone up for chess after school?");
        });
        assertTrue(cardPosted());
        // Passes if no dialog was ever shown or the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharedAndCameraPicturesArePostedToTheUsersSchool() throws IOException, JSONException {
        // The user joins school 7101 first, and the stored thread must carry that schoolId.
        joinSchool(7101);
        File shared = new File(app.getExternalFilesDir(null), "shared.jpg");
        // A blank 640 x 480 RGB image written as JPEG to the app's external files dir serves as
        // the shared picture.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", shared);

        // ACTION_SEND_MULTIPLE with a list of EXTRA_STREAM uris, here holding one, is the shape of
        // a multi-picture share from another app.
        Intent share = new Intent(app, PostToSchool.class).setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(shared));
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        PostToSchool post = Robolectric.buildActivity(PostToSchool.class, share).setup().get();

        post.findViewById(R.id.ivCamera).performClick();
        // The camera screen is started for a result; the test builds it, taps Capture and then
        // Done, and passes its result code and intent back to PostToSchool by hand.
        Intent cameraStart = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(CustomizedCameraActivity.class.getName(), cameraStart.getComponent().getClassName());
        CustomizedCameraActivity camera = Robolectric.buildActivity(CustomizedCameraActivity.class, cameraStart).setup().get();
        button(camera, "Capture").performClick();
        button(camera, "Done").performClick();
        shadowOf(post).receiveResult(cameraStart, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        RecyclerView grid = post.findViewById(R.id.staggeredGridRecycleView);
        // Two pictures, the shared one and the captured one, plus one more grid item give 2 + 1.
        assertEquals(2 + 1, grid.getAdapter().getItemCount());

        ((EditText) post.findViewById(R.id.etText)).setText("Science fair stalls");
        post.findViewById(R.id.ivSend).performClick();
        // The pictures reach PostRipplService as the parcelable list extra ImageList, one entry
        // per picture.
        Intent ripple = startedService(PostRipplService.class);
        assertEquals(2, ripple.getParcelableArrayListExtra("ImageList").size());
        Robolectric.buildService(PostRipplService.class, ripple).create().startCommand(0, 1);
        // Iterates over a copy because running the services adds starts to the recorded list;
        // every DowngradeImageService start found is run.
        for (Intent downgrade : new ArrayList<>(shadowOf(app).getAllStartedServices())) {
            if (downgrade.getComponent() != null && DowngradeImageService.class.getName().equals(downgrade.getComponent().getClassName())) {
                Robolectric.buildService(DowngradeImageService.class, downgrade).create().startCommand(0, 1);
            }
        }
        // A 20000 ms limit is passed here, and the wait ends only when both the thread and the
        // broadcast exist.
        TestHost.idleUntil("the school post", () -> myThreads().size() == 1 && cardPosted(), 20000);

        JSONObject thread = myThreads().get(0);
        assertEquals("Science fair stalls", thread.optString("html"));
        assertEquals(7101, thread.optLong("schoolId"));
        assertEquals(2, thread.optJSONArray("images").length());
        for (int i = 0; i < 2; i++) {
            // Each stored image is a URL the server serves; ImageIO.read returns null for bytes it
            // cannot decode, so a non-null result means a readable image was stored.
            try (InputStream in = new URL(thread.optJSONArray("images").getString(i)).openStream()) {
                assertNotNull(ImageIO.read(in));
            }
        }
    }

    @Test
    public void aLargePictureFromTheGalleryIsTaken() throws IOException {
        File shared = new File(app.getExternalFilesDir(null), "shared.jpg");
        // The shared picture is 640 x 480 and the gallery pick is 1200 x 1200; the test checks
        // that the larger one is still added to the grid.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", shared);
        File large = new File(app.getExternalFilesDir(null), "large.jpg");
        ImageIO.write(new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB), "jpg", large);
        Intent share = new Intent(app, PostToSchool.class).setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(shared));
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        PostToSchool post = Robolectric.buildActivity(PostToSchool.class, share).setup().get();

        post.findViewById(R.id.ivPhoto).performClick();
        // The photo button starts ACTION_PICK for a result, which the test answers with RESULT_OK
        // and the large file's uri.
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        RecyclerView grid = post.findViewById(R.id.staggeredGridRecycleView);
        // As with the camera, one picked picture added to the shared one gives 2 + 1 items.
        assertEquals(2 + 1, grid.getAdapter().getItemCount());
    }

    /** Sets the user's school through the app's own profile update, as the school search does. */
    private void joinSchool(long schoolId) {
        // Collects each API answer; a server error or a parsing failure fails the test at once
        // from the listener.
        List<AppData> answers = new ArrayList<>();
        OnAPIResponseListener listener = new OnAPIResponseListener() {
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
        };
        Map<String, String> school = new HashMap<>();
        school.put("school_id", String.valueOf(schoolId));
        school.put("school_name", "Green Valley School");
        // The update is sent first and the profile fetch only after its answer arrives, so the
        // counts awaited are 1 and then 2.
        new AuthManager(new AuthParser(), listener).updateProfile("USER_UPDATE_PROFILE_SCHOOL_TAG", school, userId);
        TestHost.idleUntil("the school", () -> answers.size() == 1);
        new AuthManager(new AuthParser(), listener).getUserProfileData("USER_PROFILE_TAG", userId);
        TestHost.idleUntil("the profile", () -> answers.size() == 2);
    }

    private static Button button(Activity activity, String text) {
        // findViewsWithText takes an ArrayList<View>, hence the double cast of found; the first
        // Button whose text matches is returned, and a missing one fails the test.
        List<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (ArrayList<?>) found, text,
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
