/*
 * Fetches two zipped support libraries into the app's external files folders when their marker
 * entries are missing, then unpacks them and copies three HTML files from assets beside them.
 * onCreate builds one DownloadDetail per missing library, registers the completion receiver and
 * enqueues the requests with DownloadManager, keeping their ids in requestIdQueue. Each completion
 * broadcast removes its id. When the queue empties, unpacking runs on a background task and the
 * service then stops itself. All work starts in onCreate, so further start commands to a running
 * service do nothing.
 */
package com.quavodor.application.controller;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.DownloadDetail;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.UnzipFilesUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QuavodorAssetDownloadService extends Service {

    private DownloadManager downloadManager;
    /**
     * Holds only the libraries found missing in onCreate; unzipAllContent walks the same list.
     */
    private ArrayList<DownloadDetail> downloadDetailArrayList = new ArrayList<>();
    /**
     * Ids of enqueued downloads not yet reported complete.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // A library counts as installed when an entry named img exists inside its folder, so a
        // finished earlier unpack skips the download.
        if (!isLibDirectoryExists("/puzzles_lib", "/img")) {

            DownloadDetail downloadDetail = new DownloadDetail()
                    .setUrl(CommonConstants.MN_DOMAIN_NAME + "/img/study_content/html_templates/html_templates.zip")
                    .setDestinationDirName("/puzzles_lib")
                    .setZipFileName("html_templates.zip")
                    .setOfflineSourceDirName("activity_templates");

            downloadDetailArrayList.add(downloadDetail);
        }

        if (!isLibDirectoryExists("/mathjx_lib", "/MathJax")) {

            DownloadDetail downloadDetail = new DownloadDetail()
                    .setUrl(CommonConstants.MN_DOMAIN_NAME + "/img/shared/MathJax.zip")
                    .setDestinationDirName("/mathjx_lib")
                    .setZipFileName("mathjx.zip")
                    .setOfflineSourceDirName("MathJaxLib");

            downloadDetailArrayList.add(downloadDetail);
        }

        // Registered before enqueueing so no completion broadcast can arrive unheard.
        registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        startDownloading();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating the service after killing it.
        return START_NOT_STICKY;
    }

    private boolean isLibDirectoryExists(String folder, String fileNameWithExtension) {

        String externalFilesDirPath = null;
        // A null result here, when shared storage is unavailable, counts as not installed.
        File externalFilesDir = getExternalFilesDir(folder);
        if (externalFilesDir != null) {
            externalFilesDirPath = externalFilesDir.getAbsolutePath();
        }

        return externalFilesDirPath != null && new File(externalFilesDirPath + fileNameWithExtension).exists();
    }

    BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // downloadId is a primitive long, so Java boxes it and picks remove(Object), removing
            // the id by value rather than by index. An id not in the list leaves the list
            // unchanged.
            requestIdQueue.remove(downloadId);

            // Unpacking waits for every queued download and runs off the thread that delivers the
            // broadcast.
            if (requestIdQueue.isEmpty()) {
                QuavodorApplication.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        unzipAllContent();
                    }
                });
            }
        }
    };

    private void startDownloading() {

        for (DownloadDetail downloadDetail : downloadDetailArrayList) {

            Uri uri = Uri.parse(downloadDetail.getUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);
            request.setTitle("Study App");
            request.setDescription("Downloading important support files to render content clearly");
            request.setVisibleInDownloadsUi(true);

            File externalFilesDir = getExternalFilesDir(downloadDetail.getDestinationDirName());

            String externalStorageState = Environment.getExternalStorageState();
            // Queues a download only when storage is mounted and the folder exists. A skipped or
            // failed enqueue leaves its id out of the queue, so completion never waits for it.
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && externalFilesDir != null) {
                request.setDestinationInExternalFilesDir(this, downloadDetail.getDestinationDirName(), downloadDetail.getZipFileName());

                try {
                    Long requestId = downloadManager.enqueue(request);
                    requestIdQueue.add(requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With nothing to wait for, the service ends at once instead of staying idle.
        if (requestIdQueue.isEmpty()) {
            stopSelf();
        }
    }

    private void unzipAllContent() {

        // Unpacks each zip into the folder it was saved to; unzipFile logs a missing or broken zip
        // and the loop goes on.
        for (DownloadDetail downloadDetail : downloadDetailArrayList) {

            unzipFile(getExternalFilesDir(downloadDetail.getDestinationDirName()).getAbsolutePath() + File.separator + downloadDetail.getZipFileName(),
                    getExternalFilesDir(downloadDetail.getDestinationDirName()).getAbsolutePath());

        }

        try {
            // The three asset copies run even if unpacking failed; each copy failure is printed
            // and the next copy still runs.
            FileUtils.copyFileFromAsset(this, "swf/html5_video_frame.html", getExternalFilesDir("/puzzles_lib").getAbsolutePath() + "/" + "html5_video_frame.html");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileUtils.copyFileFromAsset(this, "puzzle/puzzle_frame.html", getExternalFilesDir("/puzzles_lib").getAbsolutePath() + "/" + "puzzle_frame.html");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileUtils.copyFileFromAsset(this, "index.html", getExternalFilesDir("/mathjx_lib").getAbsolutePath() + "/" + "index.html");
        } catch (IOException e) {
            e.printStackTrace();
        }

        stopSelf();
    }

    private void unzipFile(String filePath, String destPath) {

        try {
            UnzipFilesUtils.extractZipFiles(filePath, destPath);
            // The zip is deleted only after extraction returns without throwing, so a failed
            // unpack keeps it.
            FileUtils.deleteFile(filePath);
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e("Unzip", String.valueOf(exp.getMessage()));
        }
    }

    @Override
    public void onDestroy() {

        if (onCompleteReceiver != null) {
            unregisterReceiver(onCompleteReceiver);
        }
        super.onDestroy();
    }
}
