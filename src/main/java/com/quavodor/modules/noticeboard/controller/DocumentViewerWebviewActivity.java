/*
 * Downloads a PDF from the intent's URL into .temp/temp.pdf in the app's external files. When the
 * download manager broadcasts completion, it renders the pages one at a time as bitmaps into an
 * image view using the platform PdfRenderer. The completion receiver opens the renderer and shows
 * the page at pageIndex; the next and previous buttons then step from currentPage, and updateUi
 * enables each button by the page position. pdfRenderer, currentPage and parcelFileDescriptor form
 * one open state that closeRenderer releases before reopening and in onDestroy, and the downloaded
 * file is deleted on stop and on destroy.
 */
package com.quavodor.modules.noticeboard.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DocumentViewerWebviewActivity extends BaseActivity {

    private Toolbar toolbar;
    private WebView wvPdfViewer;
    private ImageView pdf_image;
    String dirPath;
    private ProgressBar progressBar;
    private FloatingActionButton button_pre_doc;
    private FloatingActionButton button_next_doc ;
    private DownloadManager downloadManager;
    private String filePath;
    private PdfRenderer pdfRenderer;
    /**
     * The single open page; the renderer holds at most one page open at a time, so showPage closes
     * this one before opening another.
     */
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor parcelFileDescriptor;
    private ArrayList<Long> requestIdQueue = new ArrayList<>();
    File downloadedFile;
    String pdfFileName;
    Integer pageNumber = 0;
    /**
     * Zero-based page shown first once the download completes.
     */
    private int pageIndex = 0;

    /**
     * Receives every ACTION_DOWNLOAD_COMPLETE broadcast; because id is a long, remove takes the
     * boxed Long and removes by value, and an unknown id leaves the list unchanged.
     */
    BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            requestIdQueue.remove(id);
            if (requestIdQueue.isEmpty()) {
            }
            // setVisibility comes after rendering. If opening or rendering throws, for example on
            // a missing file or a non-PDF body, the progress bar is hidden and a message is shown.
            try {
                    openRenderer(DocumentViewerWebviewActivity.this);
                    showPage(pageIndex);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DocumentViewerWebviewActivity.this, "Unable to open document", Toast.LENGTH_SHORT).show();
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_pdf_webview_layout);
        // FLAG_SECURE keeps rendered pages out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        filePath = getIntent().getStringExtra("filePath");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        wvPdfViewer = findViewById(R.id.wvPdfViewer);
        pdf_image = findViewById(R.id.pdf_image);
        button_next_doc = findViewById(R.id.button_next_doc);
        button_pre_doc = findViewById(R.id.button_pre_doc);
        // updateUi enables each button only while there is a page that way.
        button_next_doc.setOnClickListener(v -> {
            // currentPage stays null until a download has been rendered, so taps before that do
            // nothing.
            if (currentPage != null) {
                showPage(currentPage.getIndex() + 1);
            }
        });
        button_pre_doc.setOnClickListener(v -> {
            // showPage checks only the upper bound, so going below page 0 relies on this button
            // being disabled on the first page.
            if (currentPage != null) {
                showPage(currentPage.getIndex() - 1);
            }
        });
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered before enqueue, so a completion that arrives quickly is still received.
        registerReceiver(onDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // If the directory does not resolve, nothing is downloaded and the progress bar keeps
        // spinning.
        if (isLibDirectoryExists(".temp")) {
            startDownloading();
        }
        wvPdfViewer.getSettings().setAllowFileAccess(true);
        wvPdfViewer.getSettings().setJavaScriptEnabled(true);
        wvPdfViewer.getSettings().setLoadWithOverviewMode(true);
        wvPdfViewer.getSettings().setUseWideViewPort(true);
        wvPdfViewer.clearHistory();
        wvPdfViewer.clearCache(true);
        wvPdfViewer.getSettings().setBuiltInZoomControls(true);
        wvPdfViewer.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps link navigation inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvPdfViewer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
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
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Fixed name temp.pdf, which openRenderer rebuilds from dirPath; any document opened
            // here uses this same path.
            request.setDestinationInExternalFilesDir(DocumentViewerWebviewActivity.this, ".temp", "temp.pdf");
            try {
                // If enqueue throws, the spinner is hidden and a toast reports the failure.
                requestIdQueue.add(downloadManager.enqueue(request));
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DocumentViewerWebviewActivity.this, "Unable to download document", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // closeRenderer may throw IOException; it is logged so the file delete and unregister
        // below still run.
        if (pdfRenderer != null) {
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // onStop has usually deleted the file already; deleting a missing file just returns false.
        if (downloadedFile != null) {
            downloadedFile.delete();
        }
        if (onDownloadCompleteReceiver != null) {
            unregisterReceiver(onDownloadCompleteReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // onStop deletes the downloaded file before finish; the lifecycle onStop that follows
        // repeats the delete harmlessly.
        onStop();
        finish();
    }

    @Override
    protected void onStop() {
        if (downloadedFile != null) {
            downloadedFile.delete();
        }
        super.onStop();
    }

    private void openRenderer(Context context) throws IOException {
        // Closes a renderer left by an earlier broadcast so its page and descriptor are released
        // before the file is reopened.
        if (pdfRenderer != null) {
            closeRenderer();
        }
        String pdfPath = dirPath + File.separator + "temp.pdf";
        downloadedFile = new File(pdfPath);
        downloadedFile.exists();
        // Throws FileNotFoundException when the file is missing; the receiver's catch handles it.
        parcelFileDescriptor = ParcelFileDescriptor.open(downloadedFile, ParcelFileDescriptor.MODE_READ_ONLY);
        if (parcelFileDescriptor != null) {
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        }
    }

    /**
     * Requires pdfRenderer to be non-null, which both callers check. The page is closed first,
     * then the renderer, then the descriptor it reads from.
     */
    private void closeRenderer() throws IOException {
        if (currentPage != null) {
            currentPage.close();
            currentPage = null;
        }
        pdfRenderer.close();
        pdfRenderer = null;
        parcelFileDescriptor.close();
    }

    private void showPage(int index) {
        // Indices at or past the end are ignored: with 3 pages, index 3 returns and the current
        // page stays shown. Requires an open renderer.
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }
        if (currentPage != null) {
            currentPage.close();
        }
        currentPage = pdfRenderer.openPage(index);
        // Page size is in points (1/72 inch), so an A4 page of 595 by 842 points gives a 595 by
        // 842 pixel ARGB bitmap of about 2 MB.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // Null clip and transform render the whole page scaled to fill the bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdf_image.setImageBitmap(bitmap);
        updateUi();
    }

    private void updateUi() {
        // With 3 pages at index 2, previous is enabled and next is disabled because 3 < 3 is
        // false; at index 0 previous is disabled.
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();
        button_pre_doc.setEnabled(index != 0);
        button_next_doc.setEnabled(index + 1 < pageCount);
    }
}
