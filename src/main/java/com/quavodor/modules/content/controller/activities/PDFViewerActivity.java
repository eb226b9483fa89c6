/*
 * Shows one chapter's PDF e-book in an embedded PDFView, taking it from one of three sources. In
 * offline mode with the chapter stored locally, it starts a local web server, fetches the book
 * from the URI that server gives, and loads the stream through an AsyncTask. Otherwise it reuses a
 * cached chapterId_eBookId.pdf in the app's external .temp directory. If there is no cached file,
 * it asks the content API for the latest URL, hands it to DownloadManager, and displays the file
 * when the download-complete broadcast arrives. The field dirPath is set by isLibDirectoryExists
 * and read by isFileExist and displayFromUri, so the directory check must run before anything is
 * displayed.
 */
package com.quavodor.modules.content.controller.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.downloader.FileDownloadReceiver;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.services.WebServer;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PDFViewerActivity extends BaseActivity implements FileDownloadReceiver.FileDownloaderListener,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, View.OnClickListener, OnAPIResponseListener {
    /**
     * Name of the subdirectory under getExternalFilesDir that holds downloaded books; the download
     * destination and the cache lookup both use it with the same file name.
     */
    public static final String TEMP_PDF_DIR = ".temp";

    private PDFView pdfView;
    private FrameLayout zoom_in, zoom_out;
    private ProgressBar mProgressBar1;
    private CoordinatorLayout snackBarLayout2;
    private String eBookId;
    String pdfUrl;
    FileDownloadReceiver fileDownloadReceiver;
    private String sdCardPath;
    private String dirPath;
    private Toolbar toolbar;
    private String chapterName;
    private String title;
    Bundle bundle;
    /**
     * Set to true only once a load from file or stream has been started; onDestroy checks it
     * before sending the analytics event.
     */
    private boolean isEbookLoaded;
    private String subjectName;
    private int subjectId;
    private int chapterId;
    private int textbookId;
    public File downloadedPdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // Extras may be absent; then the ids stay 0 and eBookId stays null.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            // String extras are copied only when present and non-null, so each field otherwise
            // keeps its default of null.
            if (bundle.containsKey("EBOOK_ID") && bundle.getString("EBOOK_ID") != null) {
                eBookId = bundle.getString("EBOOK_ID");
            }
            if (bundle.containsKey("CHAPTER_NAME") && bundle.getString("CHAPTER_NAME") != null) {
                chapterName = bundle.getString("CHAPTER_NAME");
            }
            if (bundle.containsKey("SUBJECT_NAME") && bundle.getString("SUBJECT_NAME") != null) {
                subjectName = bundle.getString("SUBJECT_NAME");
            }
            // getInt returns 0 for a key that is not present.
            if (bundle.containsKey("CHAPTER_ID")) {
                chapterId = bundle.getInt("CHAPTER_ID");
            }
            if (bundle.containsKey("CHAPTER_ID")) {
                subjectId = bundle.getInt("SUBJECT_ID");
            }
            if (bundle.containsKey("CHAPTER_ID")) {
                textbookId = bundle.getInt("TEXTBOOK_ID");
            }
        }
        setToolbarTitle();
        zoom_in = findViewById(R.id.zoom_in);
        zoom_out = findViewById(R.id.zoom_out);
        pdfView = findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);
        mProgressBar1 = findViewById(R.id.progressBar1);
        snackBarLayout2 = findViewById(R.id.snackBarLayout2);
        noData = findViewById(R.id.noData);
        zoom_in.setOnClickListener(this);
        zoom_out.setOnClickListener(this);


        // This receiver stays registered for the whole life of the activity and is removed in
        // onDestroy, unlike the FileDownloadReceiver, which follows onResume and onStop.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            registerReceiver(onDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Quavodor.getInstance().isOffline() && new OfflineService(this).isChapterExists(chapterId)) {
            webServer = WebServer.getInstance();
            webServer.start();
            // eBookId must be a numeric string here; Integer.parseInt throws on null or
            // non-digits, and nothing here catches it.
            String eBookUri = new OfflineService(this).getEBookUri(Integer.parseInt(eBookId), webServer);
            new RetrievePDFFromUrl().execute(eBookUri);
        } else {
            // A cached file lets a reopened chapter skip the network entirely.
            if (isFileExist()) {
                displayFromUri();
            } else {
                getLatestPDFUrl();
            }
        }
    }

    private void setToolbarTitle() {
        if (bundle != null && bundle.containsKey("TITLE") && bundle.getString("TITLE") != null) {
            // The title is read only on Lollipop and above; on older releases it stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                title = bundle.getString("TITLE");
                toolbar.setTitle(title);
            }
        }
    }

    private void getLatestPDFUrl() {
        // The answer comes back through onAPIResponse under the tag GET_LATEST_PDF_URL, which must
        // match the case there.
        new ContentManager(new ContentParser(), this).getLatestPDFURL("GET_LATEST_PDF_URL", eBookId);
    }

    private void startDownloading(String pdfUrl) {
        Uri downloadUrl = Uri.parse(pdfUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUrl);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);

        request.setAllowedOverRoaming(true);
        request.setTitle(getString(R.string.app_name));
        request.setDescription("Downloading..");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setVisibleInDownloadsUi(true);
        }
        // The destination is getExternalFilesDir(".temp")/chapterId_eBookId.pdf. For example,
        // chapter 12 and e-book "345" give 12_345.pdf, the same name isFileExist and
        // displayFromUri look for.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // SD Card is present.
            request.setDestinationInExternalFilesDir(this, TEMP_PDF_DIR, chapterId + "_" + eBookId + ".pdf");
            try {
                // enqueue returns the download id, which is kept in requestIdQueue until its
                // completion broadcast arrives.
                Long id = downloadManager.enqueue(request);
                requestIdQueue.add(id);
            } catch (Exception e) {
                e.printStackTrace();
                mProgressBar1.setVisibility(View.GONE);
                showLongToast("Unable to download the file");
            }
        } else {
            mProgressBar1.setVisibility(View.GONE);
            showLongToast("Unable to download the file");
        }
    }

    /**
     * As a side effect, this assigns dirPath whenever getExternalFilesDir returns a directory.
     * When that call returns null, any dirPath from an earlier call is kept and checked instead.
     */
    private boolean isLibDirectoryExists(String directory) {
        File dir = getExternalFilesDir(directory);
        if (dir != null) {
            dirPath = dir.getAbsolutePath();
        }
        if (dirPath == null || !new File(dirPath).exists()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check prevents a second registration when the activity resumes without having
        // stopped. onStop unregisters the receiver and nulls it, so the next onResume registers it
        // again.
        if (fileDownloadReceiver != null) {
            return;
        }
        fileDownloadReceiver = new FileDownloadReceiver(this);
        try {
            registerReceiver(fileDownloadReceiver, new IntentFilter("com.quavodor.FILE_DOWNLOAD_RECEIVER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fileDownloadReceiver != null) {
            try {
                unregisterReceiver(fileDownloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileDownloadReceiver = null;
        }
    }

    @Override
    public void onPreparingDownload(long downloadId, long downloadTill) {

    }

    @Override
    public void onProgress(long progress, long downloadId, String sdCardPath) {

    }

    @Override
    public void onError(String sdCardPath) {

    }

    @Override
    public void onDownloadCompleted(ArrayList<String> fileInfo) {
        // The snackbar action hands the file to an external viewer through openPdfFile.
        Snackbar.make(snackBarLayout2, getString(R.string.download_completed), Snackbar.LENGTH_LONG).setAction(getString(R.string.open_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPdfFile();
            }
        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
    }

    private boolean openPdfFile() {
        if (sdCardPath != null) {
            // The path is sdCardPath + title + ".pdf" with no separator added, so sdCardPath must
            // end with one. FileProvider throws IllegalArgumentException if the file lies outside
            // the paths configured for that authority.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(sdCardPath + title + ".pdf"));
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // Grants the external viewer read access to the content URI, which it could not open
            // otherwise.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setDataAndType(uri, "application/pdf");
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PDFViewerActivity.this, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
                // Returns false when no installed app handles ACTION_VIEW for PDFs; it also
                // returns false when sdCardPath is null.
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Teardown unregisters the download receiver, stops the local server if one was started,
        // and only then sends the analytics event.
        super.onDestroy();
        if (onDownloadCompleteReceiver != null) {
            try {
                unregisterReceiver(onDownloadCompleteReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webServer != null) {
            webServer.stop();
        }
        sendWebEngagingEvent();
    }

    private boolean isFileExist() {
        if (isLibDirectoryExists(TEMP_PDF_DIR)) {
            // Calling isLibDirectoryExists first refreshes dirPath, which this path is built from.
            String filePath = dirPath + File.separator + chapterId + "_" + eBookId + ".pdf";
            if (filePath == null || !new File(filePath).exists()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void sendWebEngagingEvent() {
        if (isEbookLoaded) {
            // Assumes the application already holds a profile; getStreamName is called without a
            // null check.
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            String stream = profileData.getStreamName();
            String className = profileData.getGradeName();
            CourseData courseData = new ContentManager().getCurrentCourseData();
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("Ebook Title", title);
            attrs.put("Stream", stream);
            attrs.put("Class", className);
            // Course, chapter and subject are added only when known, while title, stream and class
            // are always put, even when null.
            if (courseData != null && courseData.getName() != null)
                attrs.put("course", courseData.getName());
            if (chapterName != null)
                attrs.put("Chapter", chapterName);
            if (subjectName != null)
                attrs.put("subject", subjectName);
            AppUtils.trackWebEngageEvent("ebook_read", attrs);
        }
    }

    private void displayFromUri() {
        try {
            String filePath = null;
            if (dirPath != null) {
                filePath = dirPath + File.separator + chapterId + "_" + eBookId + ".pdf";
            }
            // If dirPath was never set, nothing is loaded, but the progress bar is still hidden
            // below. The isFinishing guard avoids starting a load into an activity that is
            // closing.
            if (filePath != null && !isFinishing()) {
                downloadedPdfFile = new File(filePath);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", downloadedPdfFile);
                // Starts at pageNumber (0, the first page) with 10 dp between pages; this activity
                // receives the page-change, load and page-error callbacks.
                pdfView.fromUri(uri)
                        .defaultPage(pageNumber)
                        .onPageChange(this)
                        .enableAnnotationRendering(true)
                        .onLoad(this)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .spacing(10) // in dp
                        .onPageError(this)
                        .load();
                isEbookLoaded = true;
            }
        } catch (Exception e) {
            // Any failure, including a FileProvider path error, is only logged, and the spinner is
            // still hidden.
            e.printStackTrace();
        }
        mProgressBar1.setVisibility(View.GONE);
    }

    Integer pageNumber = 0;
    /**
     * Holds the zoom level the buttons last requested, starting at 1.
     */
    private float currentZoom = 1;

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {
        // The zoom buttons become visible only after the PDFView reports a finished load.
        zoom_in.setVisibility(View.VISIBLE);
        zoom_out.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(int page, Throwable t) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.zoom_in:
                if (pdfView != null) {
                    // Each tap adds 0.4, so 1 becomes 1.4, then 1.8.
                    currentZoom += 0.4f;
                    pdfView.zoomWithAnimation(currentZoom);
                }
                break;
            case R.id.zoom_out:
                if (pdfView != null) {
                    // Zoom-out subtracts only while at least 0.4 remains, so the level never goes
                    // negative. Starting from 1, taps give 0.6, then about 0.2, then stop.
                    if (currentZoom >= 0.4) {
                        currentZoom -= 0.4f;
                        pdfView.zoomWithAnimation(currentZoom);
                    }
                }
                break;
        }
    }

    /**
     * Opens the URL on a background thread and passes the resulting stream to the PDFView on the
     * UI thread.
     */
    class RetrievePDFFromUrl extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                // The connection is wrapped for Firebase performance monitoring. Only HTTP 200
                // yields a stream; any other status disconnects and returns null, and an
                // IOException also gives null.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(strings[0]).openConnection());
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A null stream leaves the view empty, and the spinner is hidden in both cases.
            if (inputStream != null) {
                pdfView.fromStream(inputStream).load();
                isEbookLoaded = true;
            }
            mProgressBar1.setVisibility(View.GONE);
        }
    }

    private WebServer webServer;

    private DownloadManager downloadManager;

    /**
     * Ids of downloads handed to DownloadManager that have not yet been reported complete.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();
    private TextView noData;

    BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast carries no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A long argument boxes to Long, so this is remove(Object), which removes by value
            // rather than by index.
            requestIdQueue.remove(downloadId);
            displayFromUri();
        }
    };

    @Override
    public void onAPIResponse(AppData output, String REQUEST_TAG) {
        if (output != null) {
            if (output.isSucceeded()) {
                switch (REQUEST_TAG) {
                    case "GET_LATEST_PDF_URL":
                        if (output.getData() != null) {
                            pdfUrl = (String) output.getData();
                            if (isLibDirectoryExists(TEMP_PDF_DIR)) {
                                startDownloading(pdfUrl);
                            }
                        } else {
                            mProgressBar1.setVisibility(View.GONE);
                        }
                        break;

                }
            } else {
                mProgressBar1.setVisibility(View.GONE);
                handleCommonErrors(output);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String REQUEST_TAG) {
        // The error callbacks hide the spinner and show the message only while the activity is not
        // finishing.
        if (!isFinishing()) {
            mProgressBar1.setVisibility(View.GONE);
            showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException message, String REQUEST_TAG) {
        if (!isFinishing()) {
            mProgressBar1.setVisibility(View.GONE);
            showLongToast(message.toString());
        }
    }
}
