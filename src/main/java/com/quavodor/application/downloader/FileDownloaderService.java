/*
 * Downloads one URL per intent on the IntentService worker thread and resumes from an offset saved
 * in a DownloadState database row. Progress is reported twice: as notifications and as broadcasts
 * that FileDownloadReceiver reads. onHandleIntent sends start and retry intents to
 * makeDownloadRequest and handles cancel by removing the notification. makeDownloadRequest loads
 * or creates the state row and sends a GET, adding a Range header when it resumes. It then writes
 * the body into the file at the saved offset and saves the state at each phase. Progress updates
 * are throttled to one per 5 seconds, and every notification for a URL uses the URL's hashCode as
 * its id, so each update replaces the last.
 */
package com.quavodor.application.downloader;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.downloader.data.DownloadState;
import com.quavodor.application.fcm_push.FCMNotificationHandling;
import com.quavodor.application.ssl.TlsSniSocketFactory;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.UnzipFilesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FileDownloaderService extends IntentService {

    /**
     * Minimum gap in milliseconds between progress updates; getSpeedMessage also divides by it (as
     * 5 seconds) to get a rate.
     */
    private final long PUBLISH_PROGRESS_INTERVAL = 5000;
    /**
     * Written only by isTimeSuitableToPublishProgress; a starting value of 0 makes the first check
     * pass.
     */
    private long lastProgressPublishTime = 0;
    /**
     * Byte count at the previous getSpeedMessage call, used as the start of the next interval.
     */
    private long lastDownloadedBytes = 0;
    private final int BUFFER_SIZE = 1024;

    public FileDownloaderService(String name) {
        super(name);
    }

    public FileDownloaderService() {
        this("FileDownloaderService");
    }

    /**
     * The three extra keys set here are read in onHandleIntent and reused by the retry intent in
     * publishErrorOnNotification.
     */
    public static void downloadFile(Context context, String fileUrl, String outputFilePath, String notificationTitle) {
        Intent intent = new Intent(context, FileDownloaderService.class);
        intent.setAction(ACTION.START_DOWNLOAD_ACTION);
        intent.putExtra("downloadUrl", fileUrl);
        intent.putExtra("outputFilePath", outputFilePath);
        intent.putExtra("notificationTitle", notificationTitle);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Retry takes the same path as start, so a retry resumes from the saved state. Cancel only
        // removes the notification, and any other action is ignored.
        if (!intent.getAction().equals(ACTION.START_DOWNLOAD_ACTION) && !intent.getAction().equals(ACTION.RETRY_ACTION)) {
            if (intent.getAction().equals(ACTION.CANCEL_ACTION)) {
                NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String downloadUrl = intent.getStringExtra("downloadUrl");
                FCMNotificationHandling.setSilentNotificationChannel(mNotifyManager);
                if (mNotifyManager != null) {
                    // Same id as every notification posted for this URL, so this removes the
                    // progress or error notification.
                    mNotifyManager.cancel(downloadUrl.hashCode());
                }
            }
            return;
        }

        String fileUrl = intent.getStringExtra("downloadUrl");
        String outputFilePath = intent.getStringExtra("outputFilePath");
        String notificationTitle = intent.getStringExtra("notificationTitle");
        makeDownloadRequest(fileUrl, outputFilePath, notificationTitle);
    }

    private void makeDownloadRequest(String fileUrl, String outputFilePath, String notificationTitle) {

        // This first client only supplies default params; it is replaced below by a client that
        // uses the connection manager with both schemes.
        HttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new TlsSniSocketFactory(), 443));
        HttpParams params = httpClient.getParams();

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
        httpClient = new DefaultHttpClient(cm, params);


        HttpContext mHttpContext = new BasicHttpContext();
        // Sharing the application's cookie store sends the cookies it holds with this request.
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE, QuavodorApplication.getInstance().cookieStore);
        HttpGet httpRequest = new HttpGet(fileUrl);
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, FCMNotificationHandling.NOTIFICATION_CHANNEL_SILENT_ID);
        mBuilder.setContentTitle(notificationTitle).setContentText("Downloading...").setSmallIcon(R.drawable.ic_cloud_download_white_24dp);

        // Returns the saved row for this URL, or a new row holding only the URL.
        DownloadState downloadState = getDownloadState(fileUrl);
        long downloadedBytesSoFar = downloadState.getDownloadedBytesSoFar();
        long totalBytes = downloadState.getTotalBytes();
        // A finished download, or a file shorter than the saved offset, is fetched again from the
        // first byte.
        if (downloadState.getDownloadState() == FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED
                || new File(outputFilePath).length() < downloadedBytesSoFar) {
            downloadedBytesSoFar = 0;
            totalBytes = 0;
        }
        if (downloadedBytesSoFar > 0) {
            // Example: a saved offset of 1048576 sends "bytes=1048576-", asking only for the bytes
            // after it.
            httpRequest.setHeader("Range", "bytes=" + downloadedBytesSoFar + "-");
        }
        BufferedInputStream bufferedInputStream = null;
        RandomAccessFile outputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;

        FCMNotificationHandling.setSilentNotificationChannel(mNotifyManager);

        // With totalBytes still 0 the notification shows an indeterminate bar.
        publishDownloadPercentToNotification(fileUrl, downloadedBytesSoFar, totalBytes, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), mBuilder, "");
        onPreparingDownload(downloadedBytesSoFar, totalBytes);

        // The path is saved before any network work so that a failure notification's retry intent
        // can carry it.
        downloadState.setDownloadFilePath(outputFilePath);
        downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        updateDownloadState(downloadState);

        try {

            // get size of available space
            long free = (new File(outputFilePath).getParentFile().getFreeSpace());

            // The execute call sends the request through the configured client and context.
            HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpRequest, mHttpContext);

            // Any status outside 200–299 ends the run as an error, keeping the offset so a retry
            // can resume.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                String errorMessage = "Downloading failed, http response code : " + response.getStatusLine().getStatusCode();
                onError(errorMessage);
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                updateDownloadState(downloadState);
                publishErrorOnNotification(downloadState, errorMessage, mNotifyManager, mBuilder, notificationTitle);
                return;
            }
            // A 200 means the server sent the whole body, not the requested range, so writing
            // restarts at byte 0; a 206 keeps the offset.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                downloadedBytesSoFar = 0;
            }

            // A saved total is kept, because on a resumed request Content-Length covers only the
            // remaining bytes.
            if (totalBytes == 0) {
                // means its first chunk out of all other chunks
                totalBytes = response.getEntity().getContentLength();
            }

            // Compares the full total, not just the remaining bytes, with free space. Example: 600
            // MB total and 100 MB free report (600−100) = 500 MB more required.
            if (totalBytes >= free) {
                long space_more_required_in_mb = (totalBytes - free) / (1024 * 1024);

                String errorMessage = "No enough storage. " + space_more_required_in_mb + " MB more space required";
                onError(errorMessage);
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                updateDownloadState(downloadState);
                publishErrorOnNotification(downloadState, errorMessage, mNotifyManager, mBuilder, notificationTitle);
                return;
            }

            bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
            // Mode "rw" opens or creates the file without truncating it. The seek makes writing
            // continue at the saved offset, so earlier bytes stay in place; anything after the
            // offset is cut off.
            outputStream = new RandomAccessFile(outputFilePath, "rw");
            outputStream.seek(downloadedBytesSoFar);
            outputStream.setLength(downloadedBytesSoFar);

            // The total is saved here so a run that stops mid-stream resumes with the full size.
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
            downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
            downloadState.setTotalBytes(totalBytes);
            updateDownloadState(downloadState);
            // Each read writes up to BUFFER_SIZE bytes, and the counter keeps pace with the file
            // position.
            while ((len = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                outputStream.write(buffer, 0, len);
                downloadedBytesSoFar += len;
                // The state row is saved only when progress is published, so the stored offset can
                // lag the file. The next run seeks to that offset and truncates the extra bytes
                // before rewriting them.
                if (isTimeSuitableToPublishProgress()) {
                    String speedMessage = getSpeedMessage(downloadedBytesSoFar, totalBytes);
                    onProgress(downloadedBytesSoFar, totalBytes, speedMessage);
                    publishDownloadPercentToNotification(fileUrl, downloadedBytesSoFar, totalBytes, mNotifyManager, mBuilder, speedMessage);

                    downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
                    downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                    updateDownloadState(downloadState);
                }

            }

            // A path containing ".zip" is extracted and the resulting file list broadcast; any
            // other path broadcasts null.
            if (outputFilePath.contains(".zip")) {
                ArrayList<String> fileList = unzipFile(outputFilePath);
                onDownloadCompleted(fileList);
            } else {
                onDownloadCompleted(null);
            }

            // Saving COMPLETED makes the next request for this URL start again from byte 0.
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
            downloadState.setDownloadFilePath(outputFilePath);
            updateDownloadState(downloadState);

            // When the loop is finished, updates the notification
            mBuilder.setContentText("Download complete")
                    // Removes the progress bar
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.ic_cloud_done_white_24dp)
                    .setAutoCancel(true);
            // Reusing the URL-based id replaces the progress notification with the finished one.
            mNotifyManager.notify(fileUrl.hashCode(), mBuilder.build());

        } catch (UnknownHostException e) {
            // No network: mark as failed so the download can be retried from the notification
            String errorMessage = "No Internet Access! Please check your network settings and try again.";
            // This branch reports only through the notification and saved state; it sends no
            // broadcast.
            publishErrorOnNotification(downloadState, errorMessage, mNotifyManager, mBuilder, notificationTitle);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
            downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
            updateDownloadState(downloadState);
            e.printStackTrace();

        } catch (Exception e) {
            // getMessage can be null; the receiver substitutes its own text in that case.
            onError(e.getMessage());
            publishErrorOnNotification(downloadState, e.getMessage(), mNotifyManager, mBuilder, notificationTitle);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
            downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
            updateDownloadState(downloadState);
            e.printStackTrace();

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {

                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignore) {

                }
            }
            // Shuts down the connection manager created for this request, which releases its
            // connections.
            cm.shutdown();
        }


    }

    /**
     * Speed is bytes since the last call, divided by 1024 and by 5 seconds. Example: 2,560,000
     * bytes gives 2500 / 5 = 500, shown as "500 Kbps ".
     */
    private String getSpeedMessage(long lastDownloaded, long totalBytes) {
        float speed = ((float) ((lastDownloaded - lastDownloadedBytes)) / 1024) / (PUBLISH_PROGRESS_INTERVAL / 1000);
        // Stores the current count so the next call measures only the newer bytes.
        lastDownloadedBytes = lastDownloaded;
        String speedText = " Kbps ";
        String etaText = " second(s)";

        int speedTemp = (int) (speed);
        // Remaining bytes / speed / 1024 gives seconds. Example: 30,720,000 remaining at 500 gives
        // 60. A speed of 0 makes the float division infinite, which casts to Integer.MAX_VALUE and
        // lands in the weeks branch.
        int etaTemp = (int) (((float) (totalBytes - lastDownloaded) / speed) / 1024);

        // Integer division: 1500 becomes "1 Mbps ".
        if (speedTemp > 1024) {
            speedTemp /= 1024;
            speedText = " Mbps ";
        }

        // Converts seconds to the largest unit that fits, among minutes, hours, days or weeks,
        // using integer division; for example 60 seconds becomes "1 minute(s)".
        if (etaTemp >= 60) {

            if (etaTemp < 3600) {
                etaTemp /= 60;
                etaText = " minute(s)";
            } else if (etaTemp >= 3600 && etaTemp < 24 * 60 * 60) {
                etaTemp /= 3600;
                etaText = " hour(s)";

            } else if (etaTemp >= 24 * 60 * 60 && etaTemp < 24 * 60 * 60 * 7) {
                etaTemp /= (24 * 60 * 60);
                etaText = " day(s)";

            } else if (etaTemp >= (24 * 60 * 60 * 7)) {
                etaTemp /= (24 * 60 * 60 * 7);
                etaText = " week(s)";
            }

        }
        return speedTemp + speedText + "ETA " + etaTemp + etaText;
    }

    /**
     * Matches on the downloadUrl column and uses the first row found.
     */
    private DownloadState getDownloadState(String downloadUrl) {

        DownloadState downloadState = null;

        try {
            List<DownloadState> mResultList = QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", downloadUrl);
            if (mResultList != null && mResultList.size() > 0) {
                downloadState = mResultList.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when no row matches or the query failed; the new row is inserted so later
        // createOrUpdate calls update it.
        if (downloadState == null) {
            // no one download sate present for this download url: create a new download state and save to db
            downloadState = new DownloadState();
            downloadState.setDownloadUrl(downloadUrl);

            try {
                QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().create(downloadState);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return downloadState;
    }

    /**
     * Failures are only printed, so the download goes on even if the state is not saved.
     */
    private void updateDownloadState(final DownloadState downloadState) {
        try {
            QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().createOrUpdate(downloadState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 52,428,800 of 104,857,600 bytes gives 50 percent and "50 MB / 100 MB " plus the
     * extra info. When totalBytes is 0 the bar is indeterminate and the text is left unchanged.
     */
    private void publishDownloadPercentToNotification(final String downloadUrl, long lastDownloaded, long totalBytes, NotificationManager mNotifyManager, NotificationCompat.Builder mBuilder, String additionalInfo) {

        float percentProgress = 0;
        String contentText;
        if (totalBytes != 0) {
            // Long division truncates before the result is stored in the float.
            percentProgress = 100L * lastDownloaded / totalBytes;
            mBuilder.setProgress(100, (int) percentProgress, false);
            contentText = (int) ((float) lastDownloaded / (1024 * 1024)) + " MB / " + ((int) ((float) totalBytes / (1024 * 1024)) + " MB " + additionalInfo);
            mBuilder.setContentText(contentText);
        } else {
            mBuilder.setProgress(100, (int) percentProgress, true);
        }

        mBuilder.setOngoing(false);
        // Issues the notification
        mNotifyManager.notify(downloadUrl.hashCode(), mBuilder.build());
    }

    /**
     * Turns the shared builder into an error notification with Retry and Cancel actions, under the
     * same id as the progress notification.
     */
    private void publishErrorOnNotification(final DownloadState downloadState, String errorMessage, NotificationManager mNotifyManager, NotificationCompat.Builder mBuilder, String notificationTitle) {

        mBuilder.setContentText(errorMessage);
        mBuilder.setSmallIcon(R.drawable.ic_warning_white_24dp);

        // The retry intent carries the URL and path saved in the state row, so a retry goes
        // through the start path in onHandleIntent.
        Intent retryIntent = new Intent(FileDownloaderService.this, FileDownloaderService.class);
        retryIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        retryIntent.putExtra("outputFilePath", downloadState.getDownloadFilePath());
        retryIntent.putExtra("notificationTitle", notificationTitle);
        retryIntent.setAction(ACTION.RETRY_ACTION);
        // Both PendingIntents use the download's notification id as request code but have
        // different actions, so they stay distinct. FLAG_CANCEL_CURRENT replaces an earlier one
        // for the same download and action, so its extras match this download.
        mBuilder.addAction(R.drawable.ic_refresh_white_24dp, "Retry", PendingIntent.getService(this, downloadState.getDownloadUrl().hashCode(), retryIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent cancelIntent = new Intent(FileDownloaderService.this, FileDownloaderService.class);
        cancelIntent.setAction(ACTION.CANCEL_ACTION);
        cancelIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        mBuilder.addAction(R.drawable.ic_close_white_24dp, "Cancel", PendingIntent.getService(this, downloadState.getDownloadUrl().hashCode(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        // A 0/0 progress setting removes the bar.
        mBuilder.setProgress(0, 0, false);
        mBuilder.setOngoing(false);
        mNotifyManager.notify(downloadState.getDownloadUrl().hashCode(), mBuilder.build());
    }

    /**
     * Each of the four broadcast helpers below uses FileDownloadReceiver.getIntent with its state
     * and the extra keys that onReceive reads for that state.
     */
    private void onDownloadCompleted(ArrayList<String> outputFilesList) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
        intent.putExtra(FileDownloadReceiver.FILE_PATH, outputFilesList);
        sendBroadcast(intent);

    }

    private void onProgress(long lastDownloaded, long totalBytes, String speedMessage) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
        intent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, lastDownloaded);
        intent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, totalBytes);
        intent.putExtra(FileDownloadReceiver.DOWNLOADING_SPEED_MESSAGE, speedMessage);
        sendBroadcast(intent);
    }

    private void onError(String errorMessage) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
        intent.putExtra(FileDownloadReceiver.ERROR_MESSAGE, errorMessage);
        sendBroadcast(intent);
    }

    private void onPreparingDownload(long lastDownloaded, long totalBytes) {
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        intent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, lastDownloaded);
        intent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, totalBytes);
        sendBroadcast(intent);
    }


    /**
     * The codes are saved in DownloadState rows as well as broadcast, so changing a value changes
     * the meaning of rows already stored.
     */
    public interface FILE_DOWNLOAD_LIFE_CYCLE_STATE {
        int PREPARING = 0;
        int DOWNLOADING = 1;
        int ERROR = 2;
        int COMPLETED = 3;
    }

    /**
     * Returns true at most once per PUBLISH_PROGRESS_INTERVAL and records the time when it does.
     */
    private synchronized boolean isTimeSuitableToPublishProgress() {
        if (System.currentTimeMillis() - lastProgressPublishTime > PUBLISH_PROGRESS_INTERVAL) {
            lastProgressPublishTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * The service handles all three: start comes from downloadFile, while retry and cancel come
     * from the error notification's actions.
     */
    public interface ACTION {
        String START_DOWNLOAD_ACTION = "com.quavodor.action.START_DOWNLOAD";
        String RETRY_ACTION = "com.quavodor.action.RETRY_DOWNLOAD";
        String CANCEL_ACTION = "com.quavodor.action.CANCEL_DOWNLOAD";
    }

    /**
     * Returns null for a null path, a path without ".zip", or a failed extraction. Files are
     * extracted into the public Downloads directory, and the archive is deleted only after
     * extraction succeeds.
     */
    private ArrayList<String> unzipFile(String fileToUnzip) {
        ArrayList<String> list = null;

        if (fileToUnzip == null || !(fileToUnzip.contains(".zip")))
            return list;
        try {
            list = UnzipFilesUtils.extractZipFilesAndGetList(fileToUnzip, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            FileUtils.deleteFile(fileToUnzip);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Unzip", String.valueOf(e.getMessage()));
        }
        return list;
    }

}
