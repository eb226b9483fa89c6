/*
 * Runs the asset download service and FileDownloaderService under Robolectric against a
 * ReplacementServer that serves zip files under /img/. For the support bundles the test plays the
 * system download manager itself. It finds the queued requests, copies each URL into its
 * destination, broadcasts completion and waits for the unpacked files. For the app's own
 * downloader, download starts a download the way the app does and runs the service from the start
 * intent. A FileDownloadReceiver registered for FILE_DOWNLOAD_ACTION passes each broadcast to
 * Listener, which records the events in order. Download states are read back from the app's
 * database by URL, and notifications are looked up by the URL's hash code.
 */
package com.quavodor.application.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.QuavodorAssetDownloadService;
import com.quavodor.application.downloader.data.DownloadState;
import com.quavodor.testsupport.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/**
 * The support bundles (HTML templates and MathJax) fetched from the server and unpacked, and the
 * app's own file downloader with its progress broadcasts, error notification and cancel action.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private ReplacementServer server;
    /**
     * The Robolectric application, used for system services, directories and broadcasts.
     */
    private Context context;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSupportBundlesComeFromTheServerAndAreUnpacked() throws Exception {
        // Set before the service is created, because creating it already queues the downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QuavodorAssetDownloadService service = Robolectric.buildService(QuavodorAssetDownloadService.class).create().get();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // Creating the service alone queues two requests, one per bundle.
        assertEquals(2, downloads.getRequestCount());

        // The system's download manager: fetch each request into its destination, then report it done.
        List<Long> ids = new ArrayList<>();
        // Ids are not assumed to be 0 and 1; they are tried from 0 upward until as many requests
        // as were queued have been found.
        for (long id = 0; ids.size() < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) != null) {
                ids.add(id);
            }
        }
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // Every bundle is fetched from the test server's /img/ path.
            assertTrue(request.getUri().toString().startsWith(server.getBaseUrl() + "/img/"));
            try (InputStream in = new URL(request.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(request.getDestination().getPath())) {
                // The response is copied whole to the destination the service asked for.
                in.transferTo(out);
            }
        }
        for (long id : ids) {
            // Completion is broadcast only after every file is in place, one broadcast per id.
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }

        File templates = context.getExternalFilesDir("/puzzles_lib");
        File mathJax = context.getExternalFilesDir("/mathjx_lib");
        // Unpacking finishes later than the broadcasts, so the test polls for the last files it
        // expects.
        TestHost.idleUntil("the unpacked bundles", () -> new File(mathJax, "index.html").exists()
                && new File(templates, "puzzle_frame.html").exists());
        assertTrue(new File(templates, "img").isDirectory());
        assertTrue(new File(templates, "js/templates.js").isFile());
        assertTrue(new File(mathJax, "MathJax/MathJax.js").isFile());
        // The mathjx.zip archive no longer exists once unpacking is done.
        assertFalse(new File(mathJax, "mathjx.zip").exists());
    }

    /** Records what the receiver passes on, as a screen that registered it would see it. */
    private static final class Listener implements FileDownloadReceiver.FileDownloaderListener {
        final List<String> events = new ArrayList<>();
        /**
         * The file list from the latest completion; null until one arrives.
         */
        ArrayList<String> files;

        @Override
        public void onPreparingDownload(long lastDownloaded, long totalBytes) {
            events.add("preparing");
        }

        @Override
        public void onProgress(long lastDownloaded, long totalBytes, String speedMessage) {
            events.add("progress");
        }

        @Override
        public void onDownloadCompleted(ArrayList<String> outputFilesList) {
            files = outputFilesList;
            events.add("completed");
        }

        @Override
        public void onError(String error) {
            events.add("error:" + error);
        }
    }

    /** Starts the downloader as the app does and runs the service the start asks for. */
    private static void download(Context context, String url, String path) {
        FileDownloaderService.downloadFile(context, url, path, "Chapter notes");
        Intent start;
        // Starting the download may start other services too, so the started-service queue is read
        // until the FileDownloaderService intent turns up.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FileDownloaderService.class.getName().equals(start.getComponent() == null ? null : start.getComponent().getClassName()));
        // create, then startCommand with start id 1, delivers the start intent to the service the
        // way the system would.
        Robolectric.buildService(FileDownloaderService.class, start).create().startCommand(0, 1);
    }

    private static DownloadState state(String url) throws Exception {
        // Takes the first stored state for the URL; a missing row fails the test here.
        return QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", url).get(0);
    }

    @Test
    public void aFileIsDownloadedAndUnzippedAndAFailureOffersRetryAndCancel() throws Exception {
        Listener listener = new Listener();
        // Registered before any download starts, so the first preparing broadcast is caught.
        context.registerReceiver(new FileDownloadReceiver(listener), new IntentFilter(FileDownloadReceiver.FILE_DOWNLOAD_ACTION));
        String zip = server.getBaseUrl() + "/img/study_content/html_templates/html_templates.zip";

        download(context, zip, new File(context.getCacheDir(), "notes.zip").getPath());
        TestHost.idleUntil("the download", () -> listener.events.contains("completed"));
        // Preparing must come first, before any progress.
        assertEquals("preparing", listener.events.get(0));
        // The zip is unpacked, and the completion lists the extracted files, templates.css among
        // them.
        assertTrue(listener.files.toString(), listener.files.stream().anyMatch(f -> f.endsWith("templates.css")));
        assertEquals(FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED, state(zip).getDownloadState());

        // A path the server answers with 404.
        String missing = server.getBaseUrl() + "/img/missing.zip";
        download(context, missing, new File(context.getCacheDir(), "missing.zip").getPath());
        // The error text carries the HTTP response code, 404 here.
        TestHost.idleUntil("the failure", () -> listener.events.contains("error:Downloading failed, http response code : 404"));
        assertEquals(FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR, state(missing).getDownloadState());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the notification posted under the URL's hash code has its actions.
        TestHost.idleUntil("the error notification", () -> shadowOf(notifications).getNotification(missing.hashCode()).actions != null);
        Notification failed = shadowOf(notifications).getNotification(missing.hashCode());
        // Two actions, with Retry first and cancel second.
        assertEquals(2, failed.actions.length);
        assertEquals("Retry", failed.actions[0].title.toString());

        // The cancel action's PendingIntent is unwrapped to the intent it would send, then
        // delivered to a new service instance as start id 2.
        Intent cancel = shadowOf(failed.actions[1].actionIntent).getSavedIntent();
        assertEquals(FileDownloaderService.ACTION.CANCEL_ACTION, cancel.getAction());
        Robolectric.buildService(FileDownloaderService.class, cancel).create().startCommand(0, 2);
        TestHost.idleUntil("the cancel", () -> shadowOf(notifications).getNotification(missing.hashCode()) == null);
        // Cancelling removes only the failed download's notification; the completed download's
        // notification stays.
        assertNull(shadowOf(notifications).getNotification(missing.hashCode()));
        assertNotNull(shadowOf(notifications).getNotification(zip.hashCode()));
    }

    @Test
    public void aFinishedDownloadIsDownloadedAgainWhole() throws Exception {
        Listener listener = new Listener();
        context.registerReceiver(new FileDownloadReceiver(listener), new IntentFilter(FileDownloadReceiver.FILE_DOWNLOAD_ACTION));
        String zip = server.getBaseUrl() + "/img/study_content/html_templates/html_templates.zip";
        // Same URL and path twice: a finished download must run again in full and be unpacked
        // again, not skipped.
        for (int i = 0; i < 2; i++) {
            // Cleared so the second pass waits for its own completion, not the first one's.
            listener.events.clear();
            download(context, zip, new File(context.getCacheDir(), "notes.zip").getPath());
            TestHost.idleUntil("the download", () -> listener.events.contains("completed"));
            assertTrue(String.valueOf(listener.files), listener.files != null
                    && listener.files.stream().anyMatch(f -> f.endsWith("templates.css")));
        }
    }
}
