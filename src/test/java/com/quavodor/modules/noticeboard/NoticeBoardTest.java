/*
 * Tests the notice board for a user who has bought a course, against the replacement server's
 * notices. setUp clears FileProvider's static root cache, points the app at the server, signs a
 * user in, grants storage and reports shared storage as mounted. Most tests call buyClass10Course,
 * which records a purchase and runs PostAuthActivity so the app loads courses and access. Row
 * helpers scroll a list and idle until the row exists. categorySheet and openFromSheet walk from
 * the category list into the bottom sheet's nested cards. completeDownload does the work of
 * DownloadManager: it writes the requested URL to the request's destination and then broadcasts
 * completion.
 */
package com.quavodor.modules.noticeboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.noticeboard.adapters.NoticeBoardItemAdapter;
import com.quavodor.modules.noticeboard.controller.DocumentViewActivity;
import com.quavodor.modules.noticeboard.controller.DocumentViewerWebviewActivity;
import com.quavodor.modules.noticeboard.controller.ImageTypeNoticeBoardActivity;
import com.quavodor.modules.noticeboard.controller.NoticeBoardActivity;
import com.quavodor.modules.noticeboard.controller.NoticeBoardDetailActivity;
import com.quavodor.modules.noticeboard.controller.YouTubeNoticeActivity;
import com.quavodor.modules.noticeboard.fragments.NoticeBoardBottomSheetFragment;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.testsupport.TestHost;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/**
 * The notice board of a user who bought the Class 10 course: the dashboard's notice card and its
 * "view all" list, a category's sheet, each kind of notice as it opens, and a notice's download.
 * DownloadManager is the device's: here the test fetches what it was asked for into the asked-for
 * place and sends its completion broadcast, as the system does; the device's shared storage is
 * mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    /**
     * Server whose notices and purchases back every test; its base URL prefixes the media URLs the
     * tests assert on.
     */
    private ReplacementServer server;
    /**
     * The user that purchases are recorded for.
     */
    private long userId;
    private Application app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // A process starts with no FileProvider roots cached; this JVM still holds an earlier
        // test's, whose folders are gone.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is made accessible and cast to a Map before
        // being cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = TestHost.pointAppAtServer();
        userId = TestHost.registerAndSignIn("Meera Iyer", "secret123");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shared storage is reported as mounted so downloads into it, such as the Download folder
        // checked later, can proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A purchase, then the app's own start after sign-in, which fetches the courses and the access. */
    private void buyClass10Course() {
        // The purchase exists only on the server until PostAuthActivity fetches courses and
        // access.
        server.recordPurchase(userId, 501);
        PostAuthActivity start = Robolectric.buildActivity(PostAuthActivity.class).setup().get();
        // A recorded next-screen start shows that PostAuthActivity has finished its fetches; these
        // can be slow, so the wait is up to 20000 ms.
        TestHost.idleUntil("the start's next screen", () -> shadowOf(start).getNextStartedActivity() != null, 20000);
        // Whatever the purchase recorded, the local managers must now list course 103 as both
        // supported and paid.
        assertTrue(new ContentManager().getSupportedCourseIds().contains(103));
        assertTrue(new ProductManager().getPaidCourseIdsSet().contains(103));
    }

    private static View item(RecyclerView list, int position) {
        // Holders exist only for rows that have been laid out, so the list is scrolled to the
        // position and the test idles until its holder appears.
        list.scrollToPosition(position);
        TestHost.idleUntil("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Every row is read through item, so a long list is scrolled row by row and the texts come
        // back in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) item(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Opens a category's sheet from the notice board and returns its subcategory rows. */
    private RecyclerView categorySheet(NoticeBoardActivity board, String category) {
        RecyclerView categories = board.findViewById(R.id.rvCategoryList);
        // The category card whose label matches is tapped; the bottom sheet it shows is then
        // looked up by its fragment tag.
        item(categories, texts(categories, R.id.tvCategory).indexOf(category)).findViewById(R.id.cvMain).performClick();
        // A short idle lets the sheet's fragment transaction commit before the lookup.
        TestHost.idleFor(100);
        NoticeBoardBottomSheetFragment sheet = (NoticeBoardBottomSheetFragment)
                board.getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.recyclerView);
        // The sheet fills its rows after it appears, so the test waits for an adapter with at
        // least one row.
        TestHost.idleUntil("the sheet", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** Taps the notice card with this title in the sheet and returns what it opened. */
    private Intent openFromSheet(NoticeBoardActivity board, RecyclerView rows, String title) {
        // Each sheet row holds its own card list. The first row with a card of this title is
        // tapped, and a title found in no row fails the test.
        for (int row = 0; row < rows.getAdapter().getItemCount(); row++) {
            RecyclerView cards = item(rows, row).findViewById(R.id.rvItemList);
            int card = texts(cards, R.id.tvTitle).indexOf(title);
            if (card >= 0) {
                item(cards, card).findViewById(R.id.rlContentHolder).performClick();
                // The start the tap recorded is read from the board activity.
                return shadowOf(board).getNextStartedActivity();
            }
        }
        throw new AssertionError("no notice " + title + " in the sheet");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target first makes a wrong screen fail here, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private NoticeBoardDetailActivity detail(int noticeId) {
        // The detail screen is opened directly by notice id, with batchIds "0", without going
        // through the board.
        Intent intent = new Intent(app, NoticeBoardDetailActivity.class).putExtra("noticeId", noticeId).putExtra("batchIds", "0");
        NoticeBoardDetailActivity detail = open(NoticeBoardDetailActivity.class, intent);
        // The title turns visible only once the notice has loaded, which marks the screen as
        // ready.
        TestHost.idleUntil("the notice", () -> detail.findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The download of this URL the app asked DownloadManager for, and its id. */
    private static long downloadId(Context context, String url) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Ids are scanned from 0 up to one past the request count, which covers numbering from
        // either 0 or 1; ids with no request give null and are skipped.
        for (long id = 0; id <= downloads.getRequestCount() + 1; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null && shadowOf(request).getUri().toString().equals(url)) {
                return id;
            }
        }
        throw new AssertionError("no download of " + url);
    }

    /** Does the download the app asked DownloadManager for, and sends the completion broadcast. */
    private DownloadManager.Request completeDownload(Context context, String url) throws IOException {
        long id = downloadId(context, url);
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        // Parent folders are created before the file is written into the destination.
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The status is set before the broadcast so a receiver that checks the request on
        // completion sees success.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A fixed idle lets the completion receiver and its follow-up work run.
        TestHost.idleFor(300);
        return request;
    }

    @Test
    public void theDashboardCardLeadsToTheBoardAndACategorySheet() {
        TestHost.pauseFrames();
        buyClass10Course();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestHost.idleUntil("the dashboard", () -> dashboard.getDashboardFragment() != null
                && dashboard.getDashboardFragment().getView() != null);
        RecyclerView cards = dashboard.getDashboardFragment().getView().findViewById(R.id.rvDashboard);
        // A one-element array lets the lambda record the index it finds.
        int[] noticeCard = {-1};
        TestHost.idleUntil("the notice card", () -> {
            // The notice card is found by the type of its inner adapter rather than by a fixed
            // position among the dashboard cards.
            for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++) {
                RecyclerView inner = item(cards, i).findViewById(R.id.innerRecyclerView);
                if (inner != null && inner.getAdapter() instanceof NoticeBoardItemAdapter) {
                    noticeCard[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        RecyclerView recent = item(cards, noticeCard[0]).findViewById(R.id.innerRecyclerView);
        // the five newest notices of the course (not the batch one, not another course's), then "view all"
        assertEquals(6, recent.getAdapter().getItemCount());
        // Position 0 holds the newest notice.
        assertEquals("Term 1 exam timetable", ((TextView) item(recent, 0).findViewById(R.id.tvTitle)).getText().toString());
        // Position 5 is the view-all entry after the five notices; tapping it records the board's
        // start on the dashboard.
        item(recent, 5).performClick();
        NoticeBoardActivity board = open(NoticeBoardActivity.class, shadowOf(dashboard).getNextStartedActivity());

        RecyclerView categories = board.findViewById(R.id.rvCategoryList);
        TestHost.idleUntil("the categories", () -> categories.getAdapter() != null);
        // Categories carry their numbering prefix and appear in this order.
        assertEquals(List.of("1. Announcements", "2. Study material"), texts(categories, R.id.tvCategory));
        RecyclerView rows = categorySheet(board, "1. Announcements");
        assertEquals(2, rows.getAdapter().getItemCount());
        Intent opened = openFromSheet(board, rows, "Diwali holidays");
        // The tapped notice's id travels as the noticeId extra.
        assertEquals(3002, opened.getIntExtra("noticeId", 0));
    }

    @Test
    public void eachContentTypeOpensItsOwnScreen() {
        buyClass10Course();
        // The board is opened directly here rather than from the dashboard.
        NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        TestHost.idleUntil("the categories", () -> ((RecyclerView) board.findViewById(R.id.rvCategoryList)).getAdapter() != null);
        RecyclerView announcements = categorySheet(board, "1. Announcements");
        // Each kind of notice opens its own activity: within one category, an image notice and a
        // detail notice go to different screens.
        assertEquals(ImageTypeNoticeBoardActivity.class.getName(),
                openFromSheet(board, announcements, "Diwali holidays").getComponent().getClassName());
        assertEquals(NoticeBoardDetailActivity.class.getName(),
                openFromSheet(board, announcements, "Term 1 exam timetable").getComponent().getClassName());
        // Dismissing the announcements sheet lets the study material sheet open in its place.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView material = categorySheet(board, "2. Study material");
        assertEquals(3, material.getAdapter().getItemCount());
        assertEquals(NoticeBoardDetailActivity.class.getName(),
                openFromSheet(board, material, "Chapter 1 worksheet").getComponent().getClassName());
        // The video notice opens the YouTube screen, while the other kinds in this category go to
        // the detail screen.
        assertEquals(YouTubeNoticeActivity.class.getName(),
                openFromSheet(board, material, "Chemical reactions recap").getComponent().getClassName());
        assertEquals(NoticeBoardDetailActivity.class.getName(),
                openFromSheet(board, material, "Board sample papers").getComponent().getClassName());
    }

    @Test
    public void imageVideoAndLinkNoticesShowTheirContent() {
        buyClass10Course();
        ImageTypeNoticeBoardActivity image = open(ImageTypeNoticeBoardActivity.class,
                new Intent(app, ImageTypeNoticeBoardActivity.class).putExtra("noticeId", 3002).putExtra("batchIds", "0"));
        RecyclerView pictures = image.findViewById(R.id.rvImage);
        TestHost.idleUntil("the picture", () -> pictures.getAdapter() != null);
        // Tapping the picture must start the image viewer with that one picture URL and with
        // screenshots disabled.
        item(pictures, 0).findViewById(R.id.questionImage).performClick();
        Intent viewer = shadowOf(image).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(List.of(server.getBaseUrl() + "/feeds/media/diwali-holidays.png"), viewer.getStringArrayListExtra("imageUrls"));
        assertTrue(viewer.getBooleanExtra("disableScreenshot", false));

        YouTubeNoticeActivity video = open(YouTubeNoticeActivity.class,
                new Intent(app, YouTubeNoticeActivity.class).putExtra("noticeId", 3004).putExtra("batchIds", "0"));
        // The player fragment's view is read as a TextView here, and its text names the video that
        // was loaded.
        View player = video.getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment).getView();
        TestHost.idleUntil("the video", () -> "YouTube video M7lc1UVf-VE".contentEquals(((TextView) player).getText()));

        NoticeBoardDetailActivity link = detail(3005);
        TextView tvLink = link.findViewById(R.id.tvLink);
        assertEquals(View.VISIBLE, tvLink.getVisibility());
        // The link is a clickable span in the text; clicking the first span must start an
        // ACTION_VIEW for the link's address.
        ClickableSpan[] spans = ((Spanned) tvLink.getText()).getSpans(0, tvLink.length(), ClickableSpan.class);
        spans[0].onClick(tvLink);
        Intent tab = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://learning.example/sample-papers", tab.getDataString());
    }

    @Test
    public void pdfAndDocumentNoticesOpenInTheirViewers() throws IOException {
        buyClass10Course();
        NoticeBoardDetailActivity pdf = detail(3001);
        // The PDF part of the detail screen is added after loading, so the test waits for its view
        // button.
        TestHost.idleUntil("the PDF part", () -> pdf.findViewById(R.id.btnView) != null);
        pdf.findViewById(R.id.btnView).performClick();
        DocumentViewActivity viewer = open(DocumentViewActivity.class, shadowOf(pdf).getNextStartedActivity());
        // The viewer asks DownloadManager for the PDF, and completing that request lets it show
        // the document; its title then ends with the page counter of a one-page file.
        completeDownload(viewer, server.getBaseUrl() + "/feeds/media/term1-timetable.pdf");
        TestHost.idleUntil("the document", () -> String.valueOf(viewer.getTitle()).endsWith(" 1 / 1"));
        assertTrue(pdf.findViewById(R.id.askFabButton).isShown());

        NoticeBoardDetailActivity doc = detail(3003);
        TestHost.idleUntil("the document part", () -> doc.findViewById(R.id.btnView) != null);
        doc.findViewById(R.id.btnView).performClick();
        // This viewer is handed the notice title as the title extra.
        DocumentViewerWebviewActivity pages = open(DocumentViewerWebviewActivity.class, shadowOf(doc).getNextStartedActivity());
        assertEquals("Chapter 1 worksheet", pages.getIntent().getStringExtra("title"));
        // The pages are drawn by Android's PdfRenderer, a native renderer the test JVM does not have:
        // the viewer is checked up to the download it asks for.
        DownloadManager.Request request = shadowOf((DownloadManager) pages.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(downloadId(pages, server.getBaseUrl() + "/feeds/media/chapter1-worksheet.pdf"));
        // The request must target a temporary file under .temp rather than the Download folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/.temp/temp.pdf"));
    }

    @Test
    public void aDownloadableNoticeIsSavedToDownloadsWithANotification() throws IOException {
        buyClass10Course();
        NoticeBoardDetailActivity notice = detail(3001);
        TestHost.idleUntil("the download button", () -> notice.findViewById(R.id.btnDownload) != null);
        // The download button starts NoticeBoardDownloadService; the test builds and runs it from
        // the recorded start intent.
        notice.findViewById(R.id.btnDownload).performClick();
        TestHost.idleUntil("the download service", () -> startedDownload() != null);
        Intent start = startedDownload();
        // The start intent carries the file name the service will save under.
        assertEquals("term1-timetable.pdf", start.getStringExtra("uploadFileName"));
        NoticeBoardDownloadService service = Robolectric.buildService(NoticeBoardDownloadService.class, start)
                .create().startCommand(0, 1).get();

        DownloadManager.Request request = completeDownload(service, server.getBaseUrl() + "/feeds/media/term1-timetable.pdf");
        // The finished file must land in the Download folder under its own name, and a
        // notification titled Downloaded Successfully must exist under id 1800.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/term1-timetable.pdf"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Downloaded Successfully",
                shadowOf(notifications).getNotification(1800).extras.getString("android.title"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A notice download that fails ends with DownloadManager's completion broadcast too: no success notification. */
    @Test
    public void aFailedNoticeDownloadPostsNoSuccessNotification() {
        buyClass10Course();
        NoticeBoardDetailActivity notice = detail(3001);
        TestHost.idleUntil("the download button", () -> notice.findViewById(R.id.btnDownload) != null);
        notice.findViewById(R.id.btnDownload).performClick();
        TestHost.idleUntil("the download service", () -> startedDownload() != null);
        NoticeBoardDownloadService service = Robolectric.buildService(NoticeBoardDownloadService.class, startedDownload())
                .create().startCommand(0, 1).get();

        long id = downloadId(service, server.getBaseUrl() + "/feeds/media/term1-timetable.pdf");
        // The request is marked failed before the same completion broadcast that a success sends.
        shadowOf(shadowOf((DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id))
                .setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.idleFor(300);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may exist under the success id, yet the service must still stop itself.
        assertNull(shadowOf(notifications).getNotification(1800));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Intent startedDownload() {
        // Returns the first recorded start for NoticeBoardDownloadService, or null; callers idle
        // until it appears.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && NoticeBoardDownloadService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void onlyDownloadableNoticesOfferADownloadAndTheServerKeepsToTheFlag() {
        buyClass10Course();
        // This notice has a PDF part but no download button, while the notice checked next does
        // show one.
        NoticeBoardDetailActivity formulas = detail(3006);
        TestHost.idleUntil("the PDF part", () -> formulas.findViewById(R.id.btnView) != null);
        assertEquals(View.GONE, formulas.findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.VISIBLE, detail(3001).findViewById(R.id.btnDownload).getVisibility());

        List<AppData> answers = new ArrayList<>();
        // The upload detail of item 4006 is requested directly, without the hidden button; the
        // server must refuse it with this message.
        new NoticeBoardManager(new NoticeBoardParser(), listener(answers)).getUploadItemDetail("req_tag_get_upload_detail", "4006");
        TestHost.idleUntil("the refusal", () -> answers.size() == 1);
        assertFalse(answers.get(0).isSucceeded());
        assertEquals("This file cannot be downloaded", answers.get(0).getErrorMessage());
    }

    @Test
    public void noticesAreForBuyersOfTheirCourseOnly() {
        // Without a purchase, the board shows its empty view.
        NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        TestHost.idleUntil("the empty board", () -> board.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        List<AppData> answers = new ArrayList<>();
        // A direct request for a notice of a course not bought must come back as a failed
        // response, not as an error callback.
        new NoticeBoardManager(new NoticeBoardParser(), listener(answers)).getNoticeBoardDetail("req_tag_get_notice_detail", 3001);
        TestHost.idleUntil("the refusal", () -> answers.size() == 1);
        assertFalse(answers.get(0).isSucceeded());

        // Buying another course opens that course's notice, while the earlier notice stays
        // refused.
        server.recordPurchase(userId, 503);
        answers.clear();
        new NoticeBoardManager(new NoticeBoardParser(), listener(answers)).getNoticeBoardDetail("req_tag_get_notice_detail", 3008);
        TestHost.idleUntil("the JEE notice", () -> answers.size() == 1);
        assertTrue(answers.get(0).isSucceeded());
        answers.clear();
        new NoticeBoardManager(new NoticeBoardParser(), listener(answers)).getNoticeBoardDetail("req_tag_get_notice_detail", 3001);
        TestHost.idleUntil("the refusal", () -> answers.size() == 1);
        assertFalse(answers.get(0).isSucceeded());
        assertNotNull(answers.get(0).getErrorMessage());
    }

    private static OnAPIResponseListener listener(List<AppData> answers) {
        // Collects every response in order. A server error or a parse error fails the test at
        // once, because the tests expect every answer to come through onAPIResponse.
        return new OnAPIResponseListener() {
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
    }
}
