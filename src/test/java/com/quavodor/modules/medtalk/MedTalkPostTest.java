/*
 * Drives a MedTalk post from start to finish under Robolectric. setUp opens the dashboard on the
 * MedTalk tab, taps the feed's post button and builds the activity that tap asked for. It then
 * clears the service starts recorded so far, so uploadStart sees only the post screen's. Helpers
 * write real JPEG and PDF files into the app's external files folder and return them through the
 * gallery and PDF pickers as activity results. postAndRunTheService builds UploadService from the
 * recorded start intent, runs one start command and waits for the success toast; the tests then
 * read the server's stored posts and download the uploaded files to compare bytes.
 */
package com.quavodor.modules.medtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.medtalk.controller.activities.MedTalkActivity;
import com.quavodor.modules.medtalk.controller.service.UploadService;
import com.quavodor.testsupport.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import server.ReplacementServer;

/**
 * A MedTalk post as the feed's button opens it: pictures from the gallery, a PDF, the upload
 * service (compression, multipart upload to the upload host, then the post call) and its result
 * broadcast, then the feed's "My posts". The upload host setting points at the replacement server.
 * The system parts are done here as the device would: the gallery and file pickers answer with a
 * file, and the started service is run and, once it stops itself, destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class MedTalkPostTest {

    /**
     * Server the app is pointed at; its store holds the socialPosts records the assertions read.
     */
    private ReplacementServer server;
    /**
     * Id of the signed-in user; myLastPost keeps only stored posts whose userId matches it.
     */
    private long userId;
    private Application app;
    private DashboardActivity dashboard;
    private MedTalkActivity post;
    /**
     * Set only once postAndRunTheService runs; it stays null in tests that never start the upload,
     * which tearDown allows for.
     */
    private ServiceController<UploadService> service;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Vikram Nair", "secret123");
        app = RuntimeEnvironment.getApplication();
        // Storage and camera are granted up front so the photo and PDF buttons go straight to
        // their pickers; the PDF permission test denies storage again to reach the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Selecting the MedTalk tab in the start intent makes the dashboard show the feed
        // fragment, whose post button opens the screen under test.
        Intent tab = new Intent(app, DashboardActivity.class)
                .putExtra(DashboardActivity.TABS.SELECTED_TAB, DashboardActivity.TABS.MED_TALK);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, tab).setup().get();
        // The fragment and its view exist only after the main looper has run, so the click waits
        // for both.
        TestHost.idleUntil("the feed", () -> dashboard.getMedTalkFragment() != null
                && dashboard.getMedTalkFragment().getView() != null);
        dashboard.getMedTalkFragment().getView().findViewById(R.id.fabPost).performClick();
        // The click only records the activity start; the test checks that it targets
        // MedTalkActivity and builds that activity itself from the same intent.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MedTalkActivity.class.getName(), open.getComponent().getClassName());
        post = Robolectric.buildActivity(MedTalkActivity.class, open).setup().get();
        // Drops any service starts recorded while the dashboard was set up, so later checks see
        // only starts made by the post screen.
        shadowOf(app).clearStartedServices();
    }

    /** The upload service start the activity asked for, or null. */
    private Intent uploadStart() {
        // Returns the first recorded start whose component is UploadService; starts without a
        // component are skipped.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && UploadService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // Only a service the test actually built is destroyed.
        if (service != null) {
            service.destroy();
        }
    }

    /** A JPEG of random pixels: side 200 gives a few kilobytes' worth, side 1400 well over 800 KB. */
    private File picture(String name, int side) throws IOException {
        // Random per-pixel colours defeat JPEG compression, so file size grows with the side
        // squared. Seeding with the side makes each size give the same bytes on every run.
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        File file = new File(app.getExternalFilesDir(null), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private File pdf(String name) throws IOException {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The exact bytes are later compared with what the server stored, so the PDF must pass
            // through the upload unchanged.
            out.write("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes("ISO-8859-1"));
        }
        return file;
    }

    private void pickFromGallery(File file) {
        post.findViewById(R.id.ivPhoto).performClick();
        // The photo button opens a dialog offering its sources. Choosing gallery starts an
        // ACTION_PICK for a result, and that result is answered with the file's Uri, as a gallery
        // app would.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void pickPdf(File file) {
        post.findViewById(R.id.ivPdf).performClick();
        // With storage granted, the PDF button starts a chooser for a result; the answer carries
        // the file Uri as its data.
        Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Posts, runs the upload service the activity starts, and waits for its result broadcast. */
    private void postAndRunTheService(String story) {
        ((EditText) post.findViewById(R.id.etText)).setText(story);
        post.findViewById(R.id.btnPost).performClick();
        // The activity is expected to hand the upload to UploadService. Robolectric only records
        // the start, so the service is built and run from that recorded intent.
        Intent start = uploadStart();
        assertNotNull(start);
        // startCommand is given flags 0 and start id 1.
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        String done = app.getString(R.string.uploaded_successfully);
        // The success toast marks the end of the upload, which does real network I/O against the
        // replacement server; it may take up to 20000 ms.
        TestHost.idleUntil("the upload", () -> done.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The service must stop itself once its work is done; tearDown's destroy then plays the
        // system's part.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private JSONObject myLastPost() {
        JSONObject last = null;
        // Keeps the last matching record, so if this user has several posts the latest one stored
        // wins; having none fails the test.
        for (JSONObject stored : server.store().records("socialPosts")) {
            if (stored.optLong("userId") == userId) {
                last = stored;
            }
        }
        assertNotNull(last);
        return last;
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void aStoryWithAPictureAndAPdfIsUploadedThenPosted() throws Exception {
        // Side 200 keeps the picture far below 800 KB, so it should be uploaded byte for byte.
        File picture = picture("lab.jpg", 200);
        File notes = pdf("notes.pdf");
        pickFromGallery(picture);
        pickPdf(notes);

        postAndRunTheService("Lab day photos and notes");

        JSONObject stored = myLastPost();
        assertEquals("Lab day photos and notes", stored.optString("story"));
        JSONArray images = stored.optJSONArray("images");
        JSONArray pdfs = stored.optJSONArray("pdfs");
        assertEquals(1, images.length());
        assertEquals(1, pdfs.length());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(images.getJSONObject(0).optString("file")));
        // The thumbnail URL must name a medium_ variant that the server stores beside the
        // original.
        assertTrue(images.getJSONObject(0).optString("thumb").contains("/medium_"));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), download(pdfs.getJSONObject(0).optString("file")));
        // After a successful post the story field is emptied.
        assertEquals("", ((EditText) post.findViewById(R.id.etText)).getText().toString());

        View feed = dashboard.getMedTalkFragment().getView();
        ((RadioButton) feed.findViewById(R.id.cbseBoard)).setChecked(true);
        RecyclerView mine = feed.findViewById(R.id.recyclerViewFeed);
        TestHost.idleUntil("my posts", () -> mine.getAdapter().getItemCount() == 1);
        // View holders exist only for rows that have been laid out, so the list is scrolled and
        // idled before the row is read.
        mine.scrollToPosition(0);
        TestHost.idleUntil("my post", () -> mine.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Lab day photos and notes", ((TextView) mine.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.story)).getText().toString());
    }

    @Test
    public void onlyPicturesAbove800KbAreCompressedAndPdfsNever() throws Exception {
        File big = picture("big.jpg", 1400);
        File small = picture("small.jpg", 200);
        File notes = pdf("exam-notes.pdf");
        // This check guards the premise: the picture of side 1400 must exceed 800 KB, or the
        // compression branch would not be exercised.
        assertTrue(big.length() > 800 * 1024);
        pickFromGallery(big);
        pickFromGallery(small);
        pickPdf(notes);

        // An empty story is accepted here because attachments are present.
        postAndRunTheService("");

        JSONObject stored = myLastPost();
        JSONArray images = stored.optJSONArray("images");
        assertEquals(2, images.length());
        byte[] bigSent = null;
        byte[] smallSent = null;
        for (int i = 0; i < images.length(); i++) {
            String file = images.getJSONObject(i).optString("file");
            // Stored file URLs end in the original file names, so the two pictures are told apart
            // by their suffix.
            if (file.endsWith("/big.jpg")) {
                bigSent = download(file);
            } else if (file.endsWith("/small.jpg")) {
                smallSent = download(file);
            }
        }
        // The big picture must come back smaller, while the small picture and the PDF must come
        // back identical.
        assertTrue(bigSent.length < big.length());
        assertArrayEquals(Files.readAllBytes(small.toPath()), smallSent);
        assertArrayEquals(Files.readAllBytes(notes.toPath()),
                download(stored.optJSONArray("pdfs").getJSONObject(0).optString("file")));
    }

    @Test
    public void thePdfOptionOpensThePdfPickerOnceStorageIsAllowed() {
        // With storage denied, the PDF button asks for the permission; Robolectric records that
        // request as an activity started for a result with the REQUEST_PERMISSIONS action.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.findViewById(R.id.ivPdf).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(post).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by calling the callback directly with request code 0, as the
        // system would once the user allows it.
        post.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent must ask for the
        // application/pdf type.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void anEmptyPostIsRefusedWithoutStartingTheUpload() {
        // The count is taken first so the final check holds whatever records the store already
        // had.
        int before = server.store().records("socialPosts").size();
        post.findViewById(R.id.btnPost).performClick();
        // There is nothing to wait for when the post is refused, so a short fixed idle lets any
        // posted work run.
        TestHost.idleFor(200);
        assertEquals(app.getString(R.string.write_story_or_select), ShadowToast.getTextOfLatestToast());
        // A refused post must neither start UploadService nor add a record.
        assertNull(uploadStart());
        assertEquals(before, server.store().records("socialPosts").size());
    }
}
