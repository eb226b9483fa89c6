/*
 * Turns the download broadcasts sent by FileDownloaderService into calls on a
 * FileDownloaderListener. The service builds each intent with getIntent, puts a lifecycle state
 * code in it, and adds extras under the key constants declared here. onReceive reads that state,
 * pulls the extras that belong to it, and calls exactly one listener method. A receiver built with
 * the no-argument constructor has no listener, so it ignores every broadcast it gets.
 */
package com.quavodor.application.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class FileDownloadReceiver extends BroadcastReceiver {

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String FILE_SO_FAR_DOWNLOADED_SIZE = "FILE_SO_FAR_DOWNLOADED_SIZE";
    public static final String FILE_TOTAL_SIZE = "FILE_TOTAL_SIZE";
    public static final String FILE_DOWNLOAD_ACTION = "com.quavodor.FILE_DOWNLOAD_RECEIVER";
    public static final String FILE_DOWNLOAD_STATE = "STATE";
    public static final String DOWNLOADING_SPEED_MESSAGE = "DOWNLOADING_SPEED_MESSAGE";
    /**
     * Set only through the one-argument constructor; when it is null, onReceive does nothing.
     */
    private FileDownloaderListener fileDownloaderListener;

    public FileDownloadReceiver() {

    }

    public FileDownloadReceiver(FileDownloaderListener fileDownloaderListener) {
        this.fileDownloaderListener = fileDownloaderListener;
    }


    /**
     * Callers add the extras for the given state to the returned intent; onReceive reads them back
     * under the same keys.
     */
    public static Intent getIntent(int state) {
        Intent intent = new Intent(FILE_DOWNLOAD_ACTION);
        intent.putExtra(FILE_DOWNLOAD_STATE, state);
        return intent;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (FILE_DOWNLOAD_ACTION.equals(intent.getAction()) && fileDownloaderListener != null) {
            // An intent with no state extra yields -1, which matches no case, so it is dropped.
            int state = intent.getIntExtra(FILE_DOWNLOAD_STATE, -1);
            switch (state) {

                case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING:
                    // Absent size extras read as 0.
                    long preparingDownloaded = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
                    long preparingTotalBytes = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
                    fileDownloaderListener.onPreparingDownload(preparingDownloaded, preparingTotalBytes);
                    break;

                case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING:
                    long lastDownloaded = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
                    long totalBytes = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
                    String speedMessage = intent.getStringExtra(DOWNLOADING_SPEED_MESSAGE);
                    fileDownloaderListener.onProgress(lastDownloaded, totalBytes, speedMessage);
                    break;

                case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED:
                    // The service sends a null list when the downloaded path did not contain
                    // ".zip".
                    fileDownloaderListener.onDownloadCompleted(intent.getStringArrayListExtra(FILE_PATH));
                    break;

                case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR:
                    String errorMessage = intent.getStringExtra(ERROR_MESSAGE);
                    // The message can be null, for example when the service forwards an
                    // exception's getMessage(); a generic text is used instead.
                    if (errorMessage == null) {
                        errorMessage = "Downloading failed";
                    }
                    fileDownloaderListener.onError(errorMessage);
                    break;
            }
        }
    }

    public interface FileDownloaderListener {

        void onPreparingDownload(long lastDownloaded, long totalBytes);

        void onProgress(long lastDownloaded, long totalBytes, String speedMessage);

        void onDownloadCompleted(ArrayList<String> outputFilesList);

        void onError(String error);
    }
}
