/*
 * Shows a chapter's revision notes, either as HTML in a WebView or, when the fetched note's type
 * is "pdf", as a PDF that the system DownloadManager saves into the app's external files directory
 * and a PDFView renders. onCreateView binds the views, starts the notes request through
 * ContentManager and registers a receiver for download completion. onAPIResponse then picks the
 * display path. The download buttons ask FileDownloaderService for a PDF export of the notes, and
 * results come back through the FileDownloadReceiver registered in onResume. The isPdfContent
 * flag, set from the response, decides which button and progress bar each step uses.
 */
package com.quavodor.modules.content.controller.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.downloader.FileDownloadReceiver;
import com.quavodor.application.downloader.FileDownloaderService;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.controller.activities.PDFViewerActivity;
import com.quavodor.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The fragment implements every listener interface it registers, so the API, file download,
 * permission and PDF viewer callbacks all arrive here.
 */
public class FragmentChapterRevisionNotes extends Fragment implements OnAPIResponseListener, FileDownloadReceiver.FileDownloaderListener, BaseActivity.PermissionListener, OnPageChangeListener,
        OnLoadCompleteListener,
        OnPageErrorListener {
    /**
     * mProgressBar covers the notes request and mProgressBar1 the in-app PDF load. progress_bar
     * and progress_bar2 cover the export download in the HTML and PDF layouts respectively.
     */
    private ProgressBar mProgressBar, mProgressBar1, progress_bar, progress_bar2;

    /**
     * btnDownload belongs to the HTML layout and btnDownload2 to the PDF layout. Both start the
     * export, and once it completes each is rewired to open the saved file.
     */
    private FloatingActionButton btnDownload, btnDownload2;
    private WebView webView;
    View rootView;
    /**
     * Holds the last successful GET_NOTES response; it is assigned only in onAPIResponse.
     */
    private ChapterRevisionNote chapRevNote;
    private TextView noData;
    private CoordinatorLayout snackBarLayout, snackBarLayout2, rootLayout;
    protected String TAG = "RevisionNoteActivity";
    /**
     * Page prefix loaded in onCreateView and placed in front of note HTML that contains math
     * markup.
     */
    private String mMathJx;
    /**
     * Read from the arguments in getNotes and used for both the export URL and the export file
     * name.
     */
    private int chapterId;
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so export results
     * only arrive while the fragment is resumed.
     */
    private BroadcastReceiver fileDownloadReceiver;
    private String sdCardPath;
    /**
     * Stays false until a response of type "pdf" arrives. It selects which button and progress bar
     * the download callbacks touch.
     */
    private boolean isPdfContent;
    private PDFView pdfView;
    /**
     * Last page reported by onPageChanged, used as the starting page whenever the PDF is loaded.
     */
    Integer pageNumber = 0;
    String pdfFileName;
    /**
     * Absolute path of the temporary PDF directory, set by isLibDirectoryExists. startDownloading
     * and the completion receiver build the temp.pdf path from it.
     */
    private String dirPath;
    private DownloadManager downloadManager;
    /**
     * Ids of DownloadManager requests enqueued by this fragment, so completion broadcasts for
     * other downloads are ignored.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();

    public static FragmentChapterRevisionNotes newInstance(Bundle bundle) {
        FragmentChapterRevisionNotes frgFragmentChapterRevisionNotes;
        frgFragmentChapterRevisionNotes = new FragmentChapterRevisionNotes();
        frgFragmentChapterRevisionNotes.setArguments(bundle);
        return frgFragmentChapterRevisionNotes;
    }

    /**
     * Reads the chapter identifiers from the arguments and starts the notes request tagged
     * "GET_NOTES". The result arrives in onAPIResponse or in one of the error callbacks. Without
     * an activity or arguments it returns before showing the spinner.
     */
    private void getNotes() {
        Bundle args = getArguments();
        if (getActivity() == null || args == null) {
            return;
        }
        int subjectId = args.getInt("subjectId", 0);

        long textbookId = args.getLong("textbookID", 0);

        int gradeId = args.getInt("gradeId", 0);
        // The argument key "chapter1d" must match the key the caller writes; markAsRecentStudied
        // reads the same key.
        chapterId = args.getInt("chapter1d", 0);
        // Defaults to "Chapter"; onPageChanged uses it as the prefix of the activity title.
        pdfFileName = args.getString("CHAPTER_NAME", "Chapter");

        mProgressBar.setVisibility(View.VISIBLE);

        ContentManager mContentManager = new ContentManager(new ContentParser(), this);
        mContentManager.getNotes("GET_NOTES", chapterId, textbookId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initUi must run before getNotes, because getNotes shows mProgressBar and the response
        // handlers use the bound views.
        rootView = inflater.inflate(R.layout.chapter_revision_notes_layout, container, false);
        mMathJx = FileUtils.getMathJaxFile(getActivity());
        initUi();
        getNotes();
        // startDownloading enqueues its in-app PDF requests through this manager.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Registered here and unregistered in onDestroyView, so PDF completion broadcasts are
        // still handled while the fragment is paused but its view exists.
        try {
            getActivity().registerReceiver(onDownloadCompleteReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume; a failure to unregister is only logged.
        try {
            if (fileDownloadReceiver != null) {
                getActivity().unregisterReceiver(fileDownloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter;
        try {
            // The receiver is given this fragment as its listener and listens for the action
            // string below, delivering results to onDownloadCompleted, onError and the progress
            // callbacks.
            fileDownloadReceiver = new FileDownloadReceiver(this);
            intentFilter = new IntentFilter("com.quavodor.FILE_DOWNLOAD_RECEIVER");
            getActivity().registerReceiver(fileDownloadReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initUi() {
        btnDownload = rootView.findViewById(R.id.btnDownload);
        btnDownload2 = rootView.findViewById(R.id.btnDownload2);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mProgressBar1 = rootView.findViewById(R.id.progressBar1);
        webView = rootView.findViewById(R.id.s_revnote_revisionnote_webview);
        snackBarLayout = rootView.findViewById(R.id.snackBarLayout);
        snackBarLayout2 = rootView.findViewById(R.id.snackBarLayout2);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        progress_bar2 = rootView.findViewById(R.id.progress_bar2);
        rootLayout = rootView.findViewById(R.id.root_layout);
        noData = rootView.findViewById(R.id.noData);
        pdfView = rootView.findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);

        // JavaScript is enabled so the math prefix can render formulas, and caching is disabled so
        // the notes are not served from the WebView cache.
        WebSettings wSettings = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(wSettings, getActivity());
        wSettings.setJavaScriptEnabled(true);
        wSettings.setDefaultTextEncodingName("utf-8");
        wSettings.getLoadsImagesAutomatically();
        wSettings.setUseWideViewPort(false);
        wSettings.setLoadWithOverviewMode(true);
        wSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RevisionNotesWebviewClient());
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Both buttons start the same export; onDownloadCompleted later replaces these listeners
        // with ones that open the file.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadRevisionNotes();
            }
        });
        btnDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadRevisionNotes();
            }
        });
    }

    public class RevisionNotesWebviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Starts the PDF export download. When storage permission is missing, a request is shown and
     * permissionGranted with code 0 calls this method again. If no external files path can be
     * resolved, the user sees a toast and the hosting activity is finished.
     */
    private void downloadRevisionNotes() {
        if (!isStoragePermissionGranted()) {
            return;
        }

        File ExternalFilesDir = getActivity().getExternalFilesDir(null);
        if (ExternalFilesDir != null) {
            sdCardPath = ExternalFilesDir.getAbsolutePath();
        }

        // sdCardPath keeps any value from an earlier call, so this branch is taken only when no
        // path has ever been resolved.
        if (sdCardPath == null && getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast("Something went wrong, check sd card");
            ((BaseActivity) getActivity()).finish();
            return;
        }
        File folder = new File(sdCardPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // For chapter 42 this requests revision_notes with output=pdf and filters[chapter_id]=42.
        // The file is saved as 42.zip in the public Downloads directory, with "42" as the last
        // argument.
        String baseUrl = CommonConstants.MN_DOMAIN_NAME + "/contentapi/v2/revision_notes?output=pdf&filters[chapter_id]=" + chapterId;

        if (!isPdfContent) {
            progress_bar.setVisibility(View.VISIBLE);
        } else {
            progress_bar2.setVisibility(View.VISIBLE);
        }
        // Both buttons stay hidden until onDownloadCompleted or onError shows one again, so a
        // second export cannot start while one is running.
        btnDownload.setVisibility(View.GONE);
        btnDownload2.setVisibility(View.GONE);
        FileDownloaderService.downloadFile(getActivity(), baseUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + chapterId + ".zip", "" + chapterId);
    }

    /**
     * Below API 23 the permission is granted at install time. On newer versions a missing grant
     * triggers a request with code 0, which permissionGranted matches.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ((BaseActivity) getActivity()).requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Hides the active progress bar and turns the visible button into an "open file" action. A
     * snackbar offers the same action; the variant depends on isPdfContent.
     */
    @Override
    public void onDownloadCompleted(final ArrayList<String> filePaths) {
        if (!isPdfContent) {
            progress_bar.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            });
            Snackbar snackbar = Snackbar.make(snackBarLayout, getActivity().getString(R.string.download_completed), Snackbar.LENGTH_LONG).setAction(getActivity().getString(R.string.open_file),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPdfFile(filePaths);
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        } else {
            progress_bar2.setVisibility(View.GONE);
            btnDownload2.setVisibility(View.VISIBLE);
            btnDownload2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            });
            Snackbar snackbar = Snackbar.make(snackBarLayout2, getActivity().getString(R.string.download_completed), Snackbar.LENGTH_LONG).setAction(getActivity().getString(R.string.open_file),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPdfFile(filePaths);
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
    }

    @Override
    public void onPreparingDownload(long progress, long total) {

    }

    @Override
    public void onProgress(long progress, long total, String speed) {

    }

    /**
     * Both progress bars are hidden whatever the layout, but only the button of the current layout
     * is shown again.
     */
    @Override
    public void onError(String errorMessage) {
        progress_bar.setVisibility(View.GONE);
        progress_bar2.setVisibility(View.GONE);
        if (!isPdfContent) {
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            btnDownload2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only request code 0, used by isStoragePermissionGranted, resumes the export.
     */
    @Override
    public void permissionGranted(int requestCode) {
        if (requestCode == 0) {
            downloadRevisionNotes();
        }
    }

    @Override
    public void permissionDenied(int requestCode) {

    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    /**
     * page is zero-based. Page 0 of a 12-page file named "Chapter" gives the title "Chapter 1 /
     * 12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        getActivity().setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    /**
     * Null or empty HTML shows the no-data view instead of the WebView content.
     */
    private void setUpRevNoteHtml(ChapterRevisionNote revisionNote) {
        String revNotesHtml;
        revNotesHtml = revisionNote.getRevisionNotesHtml();
        if (revNotesHtml != null && !revNotesHtml.isEmpty()) {
            rootLayout.setVisibility(View.VISIBLE);
            String data;
            // Only HTML containing "<math" gets the math prefix and the fixed closing tags. Other
            // HTML is loaded as it is, with a null base URL.
            if (revNotesHtml.contains("<math")) {
                data = mMathJx + revNotesHtml + "</div></body></html>";
            } else {
                data = revNotesHtml;
            }
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            noData.setVisibility(View.VISIBLE);
        }

    }

    /**
     * For a note of type "pdf" (an exact, case-sensitive match), the value returned by
     * getRevisionNotesHtml is used as the PDF's download URL, and the PDF panel and its spinner
     * are shown.
     */
    @SuppressWarnings("static-access")
    private void showPdfDialogOrContent(ChapterRevisionNote revisionNote) {
        if (revisionNote.getType() != null && revisionNote.getType().length() != 0 && revisionNote.getType().equals("pdf")) {
            isPdfContent = true;
            rootView.findViewById(R.id.rl_dialog_pdf).setVisibility(View.VISIBLE);
            mProgressBar1.setVisibility(View.VISIBLE);
            showInAppPDF(revisionNote.getRevisionNotesHtml());
        } else {
            setUpRevNoteHtml(revisionNote);
        }
    }

    /**
     * The spinner is hidden before any check. A null or failed response goes to the activity's
     * common error handling, and only the "GET_NOTES" tag is acted on.
     */
    @SuppressWarnings("static-access")
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        mProgressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
            return;
        }
        switch (requestTag) {
            case "GET_NOTES": {
                chapRevNote = (ChapterRevisionNote) appData;
                showPdfDialogOrContent((ChapterRevisionNote) appData);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Hides the spinner and shows the server message, but only while the fragment is attached.
     */
    @Override
    public void onInternalServerError(final String message, final String tag) {
        if (getActivity() != null) {
            mProgressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showShortToast(message);
        }
    }

    /**
     * A parsing failure is shown to the user as the exception's message.
     */
    @Override
    public void onAPIParsingException(final JSONException ex, final String tag) {
        if (getActivity() != null) {
            mProgressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showShortToast(ex.getMessage());
        }
    }

    /**
     * Needs exactly one path. Null, empty or multiple paths open the system downloads list instead
     * and return false. The result is true only when a viewer activity was started.
     */
    private boolean openPdfFile(ArrayList<String> filePath) {
        if (filePath == null || filePath.size() != 1) {
            Intent intentOpenDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(intentOpenDownloads);
            return false;
        }

        File pdfFile = new File(filePath.get(0));
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared for the app. The read grant flag lets the external viewer open the content URI.
        Uri pdfPath = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", pdfFile);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.setDataAndType(pdfPath, "application/pdf");
        try {
            startActivity(pdfIntent);
            return true;
        } catch (ActivityNotFoundException e) {

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showShortToast("No PDF Viewer Installed");
            }
            return false;
        }
    }

    /**
     * Each time the page becomes visible, the chapter is recorded as recently studied and a
     * screen-navigation event is sent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle args = getArguments();
        if (isVisibleToUser) {
            String subTitle = args.getString("subTitle", "Revision Notes");
            String imageUrl = args.getString("imageUrl", null);
            String chapterName = args.getString("CHAPTER_NAME", "Chapter");
            markAsRecentStudied(chapterName, subTitle, imageUrl);
            WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");

        }
    }

    /**
     * Adds this chapter to the recent quick links and logs a "view_item" analytics event. It
     * returns early when the feature list is missing or empty, or when hasAccess is 0 and the
     * remote flag "has_access_chapter_revision_notes" is false.
     */
    public void markAsRecentStudied(String chapterName, String subTitle, String imageUrl) {

        Bundle args = getArguments();
        int hasAccess = args.getInt("hasAccess");

        ArrayList<String> featureList = args.getStringArrayList("ChapterFeaturekey");

        if (featureList == null || featureList.isEmpty() || (hasAccess == 0 && !FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_revision_notes"))) {
            return;
        }

        int hasTest = 0;
        int hasNote = 0;
        int hasChapterVideos = 0;
        int hasBoardPaperQuestions = 0;
        int hasLiveClass = 0;

        int subjectId = args.getInt("subjectId", 0);
        int textBookId = (int) args.getLong("textbookID", 0);
        // This local reads the argument again and shadows the chapterId field.
        int chapterId = args.getInt("chapter1d", 0);

        // Each feature name found in the list becomes a 1 flag and each missing one a 0. For
        // example, a list holding "TESTS" and "VIDEOS" gives hasTest 1, hasChapterVideos 1 and 0
        // for the others.
        hasTest = featureList.contains("TESTS") ? 1 : 0;
        hasNote = featureList.contains("NOTES") ? 1 : 0;
        hasLiveClass = featureList.contains("LIVE CLASS") ? 1 : 0;
        hasBoardPaperQuestions = featureList.contains("Board Paper Questions") ? 1 : 0;
        hasChapterVideos = featureList.contains("VIDEOS") ? 1 : 0;
        int hasEbook = featureList.contains("E-BOOKS") ? 1 : 0;

        QuickLinkManager quickLinkManager = new QuickLinkManager();
        QuickLinkData newRevisionNoteData = QuickLinkData.getRevisionNoteLink(QuickLinkData.getRecentTypeInstance(), chapterName, subTitle, imageUrl, chapterName, hasTest, hasNote, hasLiveClass, subjectId,
                textBookId, chapterId, hasBoardPaperQuestions, hasChapterVideos, hasAccess, hasEbook
        );

        quickLinkManager.addRecentQuickLinkData(newRevisionNoteData);

        // Firebase analytics event for the viewed chapter
        Bundle evtBundle = new Bundle();
        // Appending "" turns a null name, subtitle or id into the text "null" rather than putting
        // a null value.
        evtBundle.putString("item_name", chapterName + "");
        evtBundle.putString("item_category", subTitle + "");
        evtBundle.putString("item_id", chapterId + "");
        evtBundle.putInt("SubjectId", subjectId);
        evtBundle.putInt("TextbookId", textBookId);
        evtBundle.putInt("ChapterId", chapterId);

        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", evtBundle);
    }

    /**
     * The download starts only when the temporary PDF directory can be resolved and exists.
     */
    private void showInAppPDF(final String url) {
        if (!isLibDirectoryExists(PDFViewerActivity.TEMP_PDF_DIR)) {

        } else {
            startDownloading(url);
        }
    }

    /**
     * Resolves the app-specific external directory for parentPath and records it in dirPath. A
     * null result leaves any earlier dirPath in place.
     */
    private boolean isLibDirectoryExists(String parentPath) {
        File ExternalFilesDir = getActivity().getExternalFilesDir(parentPath);
        if (ExternalFilesDir != null) {
            dirPath = ExternalFilesDir.getAbsolutePath();
        }
        return dirPath != null && new File(dirPath).exists();
    }

    /**
     * Enqueues the PDF into the temporary directory as temp.pdf, over Wi-Fi or mobile data
     * including roaming. When external storage is not mounted, nothing is enqueued.
     */
    private void startDownloading(String url) {
        Uri file = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(file);
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        req.setAllowedOverRoaming(true);
        req.setTitle(getString(R.string.app_name));
        req.setDescription("Downloading..");
        req.setVisibleInDownloadsUi(true);

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            req.setDestinationInExternalFilesDir(getActivity(), PDFViewerActivity.TEMP_PDF_DIR, "temp.pdf");
            // The previous temp.pdf is removed before enqueuing, so the completion receiver's
            // existence check only sees a file this download wrote.
            File oldPdf = new File(dirPath, "temp.pdf");
            if (oldPdf.exists()) {
                oldPdf.delete();
            }
            try {
                // Recording the id lets onDownloadCompleteReceiver recognise this download's
                // completion.
                requestIdQueue.add(downloadManager.enqueue(req));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands temp.pdf to the host activity and loads it into the PDFView through a FileProvider
     * URI, starting at pageNumber with 10 spacing. The cast requires the host to be a
     * ChapterDetailActivity; any exception, including a failed cast, is only logged.
     */
    private void displayFromUri() {
        try {
            if (dirPath != null) {
                String path = dirPath + File.separator + "temp.pdf";
                if (getActivity() != null) {
                    ((ChapterDetailActivity) getActivity()).downloadedPdfFile = new File(path);
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", ((ChapterDetailActivity) getActivity()).downloadedPdfFile);
                    pdfView.fromUri(photoURI).defaultPage(pageNumber).onPageChange(FragmentChapterRevisionNotes.this).enableAnnotationRendering(true).
                            onLoad(FragmentChapterRevisionNotes.this).scrollHandle(new DefaultScrollHandle(getActivity())).spacing(10).
                            onPageError(FragmentChapterRevisionNotes.this).load();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The download button is shown and the spinners hidden whether or not loading succeeded.
        btnDownload2.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.GONE);
        mProgressBar1.setVisibility(View.GONE);
    }

    BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id extra gives -1, which is never in the queue.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The long argument is boxed to Long, so remove(Object) runs and reports whether the
            // id was queued. Removing it also makes a repeated broadcast for the same id return
            // early.
            if (!requestIdQueue.remove(downloadId)) {
                return;
            }
            // A failed download leaves no temp.pdf, since startDownloading removed the old one.
            if (dirPath == null || !new File(dirPath, "temp.pdf").exists()) {
                btnDownload2.setVisibility(View.VISIBLE);
                mProgressBar1.setVisibility(View.GONE);
                return;
            }
            displayFromUri();

        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView before the view is torn down; a failure to
        // unregister is only logged.
        if (onDownloadCompleteReceiver != null) {
            try {
                getActivity().unregisterReceiver(onDownloadCompleteReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

}
