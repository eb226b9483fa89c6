/*
 * Downloads a file through Android's DownloadManager into the app's external files directory and
 * reports the outcome to subclass callbacks. download enqueues the request, keeps its id and
 * position, and registers downloadReceiver; on the matching completion broadcast the receiver
 * unregisters itself, queries that download's row and calls postSuccessfulDownload or
 * postDownloadFailed.
 */
package com.quavodor.application.utilities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FileDownloadHelper {
    public static final String TAG = "FileDownloadHelper";
    private String outputFileName;
    private String outputFilePath;
    /**
     * Static, so every instance shares it; each constructor call overwrites it with its argument.
     */
    public static String downloadObject = "";
    private DownloadManager downloadManager;
    private Context context;
    private Context receiverContext;
    /**
     * Id of the latest enqueued download; a second download call replaces it, so only that one's
     * completion is reported.
     */
    private long refid;
    private int position;
    public FileDownloadHelper(String from){
        FileDownloadHelper.downloadObject = from;
    }
    public void download(int position,final String downloadUrl,final Context context, String outputFilePath,String outputFileName,String name,String description) throws MalformedURLException, IOException {
        this.position = position;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.outputFilePath = outputFilePath;
        this.outputFileName = outputFileName;
        this.context =context;
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(downloadUrl));
        request.setVisibleInDownloadsUi(true);
        request.setTitle(name);
        request.setDescription(description);
        request.setDestinationInExternalFilesDir(context, outputFilePath,
                outputFileName);
        refid = downloadManager.enqueue(request);
        // Dropping the earlier registration first keeps one registration per helper, so a repeat
        // call does not register the same receiver twice.
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(downloadReceiver);
        }
        receiverContext = context;
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    protected BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //check if the broadcast message is for our enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts arrive for every download; those with another id, or without
            // the extra (read as -1), are ignored.
            if (referenceId!= refid) {
                return;
            }
            // The receiver is one-shot: it unregisters before reporting, and the next download
            // call registers it again.
            if (receiverContext != null) {
                receiverContext.unregisterReceiver(this);
                receiverContext = null;
            }
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                Cursor c = dm.query(query);
                boolean succeeded;
                try {
                    // Success needs a row for the id and a passing CommonUtils.checkStatus on it;
                    // the cursor is closed even if the check throws.
                    succeeded = c.moveToFirst() && CommonUtils.checkStatus(c);
                } finally {
                    c.close();
                }
                if (succeeded) {
                    // Reports the position recorded by the download call that produced refid.
                    postSuccessfulDownload(FileDownloadHelper.this.position);
                } else {
                    postDownloadFailed();
                }
            }
        }
    };





    public abstract boolean verifyDownloadCancel();

    public abstract void postSuccessfulDownload(int position);
    public abstract void postDownloadFailed();

    public abstract void publishDownloadProgress(int length, int fileLength);
}
