/*
 * Downloads a PDF from the URL in the launching intent into the app's external files under .temp,
 * naming it after the notice id. When the system download manager reports completion, it shows the
 * file in a PDF view. onCreate reads the intent and views, registers the completion receiver, then
 * enqueues the download only if the .temp directory resolves. The receiver then loads the file
 * through a FileProvider URI. dirPath, noticeId and pageNumber are shared by these steps, so
 * setupViews and isLibDirectoryExists must run before any path is built, and the downloaded file
 * is deleted when the activity stops.
 */
package com.quavodor.modules.noticeboard.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;

import java.io.File;
import java.util.ArrayList;

public class DocumentViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private String filePath;
    private int noticeId;
    private PDFView pdfView;
    String dirPath;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private DownloadManager downloadManager;
    /**
     * Holds the ids returned by enqueue; the completion receiver removes them and onBackPressed
     * clears them.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();
    String pdfFileName;
    File downloadedFile = null;
    /**
     * Zero-based page last reported by onPageChanged, passed to defaultPage so a reload opens on
     * that page.
     */
    int pageNumber = 0;

    /**
     * Registered for every ACTION_DOWNLOAD_COMPLETE broadcast; the id is -1 when the extra is
     * absent.
     */
    BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Since id is a long, this resolves to remove(Object) with a boxed Long, so the id is
            // removed by value rather than used as an index; an unknown id leaves the list
            // unchanged.
            requestIdQueue.remove(id);
            if (requestIdQueue.isEmpty()) {
            }
            // Runs whatever the list holds, rebuilding the path from dirPath and noticeId.
            displayFromUri();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_doc_view_layout);
        setupViews();
        // Registered before the download is enqueued, so a completion that arrives quickly still
        // reaches the receiver.
        registerReceiver(onDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // When the directory does not resolve, nothing is enqueued and the progress bar stays
        // visible.
        if (isLibDirectoryExists(".temp")) {
            startDownloading();
        }
    }

    private void setupViews() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        pdfView = findViewById(R.id.pdfView);
        filePath = getIntent().getStringExtra("filePath");
        // A missing extra gives 0, so the file becomes "0.pdf"; with 42 pdfFileName is "42.pdf",
        // later shown in the title.
        noticeId = getIntent().getIntExtra("noticeId", 0);
        pdfFileName = noticeId + ".pdf";
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        setupToolbar();
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable; dirPath then keeps its
     * earlier value, which is null on the first call, and the method returns false.
     */
    private boolean isLibDirectoryExists(String libRootDir) {
        File extDir = this.getExternalFilesDir(libRootDir);
        if (extDir != null) {
            dirPath = extDir.getAbsolutePath();
        }
        return dirPath != null && new File(dirPath).exists();
    }

    private void startDownloading() {
        Uri uri = Uri.parse(filePath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setTitle(getString(R.string.app_name));
        request.setDescription("Downloading..");
        request.setVisibleInDownloadsUi(true);
        // Only enqueued while external storage is mounted; otherwise nothing is downloaded and the
        // progress bar is left showing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Writes to <external files>/.temp/<noticeId>.pdf, the same path displayFromUri and
            // openPdf rebuild from dirPath.
            request.setDestinationInExternalFilesDir(DocumentViewActivity.this, ".temp", noticeId + ".pdf");
            try {
                requestIdQueue.add(downloadManager.enqueue(request));
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field keeps a second pass from unregistering again, which would throw.
        if (onDownloadCompleteReceiver != null) {
            unregisterReceiver(onDownloadCompleteReceiver);
            onDownloadCompleteReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (requestIdQueue != null) {
            requestIdQueue.clear();
        }
        // Calling onStop here deletes the file at once; the lifecycle onStop that follows finds it
        // gone and skips the delete.
        onStop();
        finish();
    }

    @Override
    protected void onStop() {
        if (downloadedFile != null && downloadedFile.exists()) {
            downloadedFile.delete();
        }
        super.onStop();
    }

    private boolean isFileExists() {
        String pdfPath = dirPath + File.separator + noticeId + ".pdf";
        File myFile = new File(pdfPath);
        if (myFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private void openPdf() {
        String pdfPath = dirPath + File.separator + noticeId + ".pdf";
        downloadedFile = new File(pdfPath);
        progressBar.setVisibility(View.GONE);
        if (downloadedFile.exists()) {
            pdfView.fromFile(downloadedFile)
                    .load();
        }
    }

    private void displayFromUri() {
        String pdfPath = dirPath + File.separator + noticeId + ".pdf";
        downloadedFile = new File(pdfPath);
        // The authority must match a provider declared for this package whose paths cover the
        // .temp directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", downloadedFile);
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
        // Hidden as soon as load is called, not in loadComplete.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        MLog.e("Error: " + page, t.getMessage());
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so notice 42 on its first of 5 pages gives "42.pdf 1 / 5".
        setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        MLog.e("Success", "" + nbPages);
    }
}
