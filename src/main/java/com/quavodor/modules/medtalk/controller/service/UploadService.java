/*
 * A foreground service that uploads a feed post and its optional files, then submits the post text
 * with links to the uploaded files. onStartCommand reads the post parameters, the MIME map, the
 * file map and the status text from the intent. When there are files, compressImages goes through
 * fileKeysList one key at a time and swaps large non-PDF files for compressed copies. It then
 * uploads them under "MED_TALK_POST_FEED", and submitFileData turns that reply into a second
 * request under "MED_TALK_SUBMIT_FILE_DATA". Without files, only the second request is sent. The
 * outcome goes out as an "UPLOAD_FEED" broadcast, and the service stops itself.
 */
package com.quavodor.modules.medtalk.controller.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.BitmapUtils;
import com.quavodor.application.utilities.ImageCompresssion;
import com.quavodor.modules.medtalk.model.data.UploadFileData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class UploadService extends Service implements OnAPIResponseListener {

    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * match.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "study.aakash.digital";
    public static final String NOTIFICATION_CHANNEL_NAME = "quavodor-sync";
    private HashMap<String, String> postParams;
    private HashMap<String, String> mimeMap;
    private HashMap<String, File> fileInputParams;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set in onCreate and cleared in onDestroy, so isRunning reports whether an instance is alive.
     */
    private static UploadService instance = null;
    /**
     * Threshold in kilobytes: files of 800 KB or less are uploaded unchanged.
     */
    private static final int WITHOUT_CMP_SIZE = 800;
    private String status;
    /**
     * A snapshot of the file-map keys that fixes the order in which files are prepared; fileIndex
     * walks through it.
     */
    private ArrayList<String> fileKeysList;
    /**
     * Index into fileKeysList of the file being prepared; it advances only inside that file's
     * completion callback.
     */
    private int fileIndex = 0;

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The ongoing notification is posted before any extras are read or requests started.
        startMyOwnForeground();
        postParams = (HashMap<String, String>) intent.getSerializableExtra("postParams");
        mimeMap = (HashMap<String, String>) intent.getSerializableExtra("mimeMap");
        fileInputParams = (HashMap<String, File>) intent.getSerializableExtra("fileInputParams");
        status = intent.getStringExtra("status");

        if (fileInputParams != null && fileInputParams.size() > 0) {
            fileKeysList = new ArrayList<>(fileInputParams.keySet());
            compressImages();
        } else {
            // With no files, only the final submit is sent, with the same story and isLink keys
            // that submitFileData uses but no file entries.
            HashMap<String, String> regularMap = new HashMap<>();
            regularMap.put("story", status);
            regularMap.put("isLink", "false");
            new MedTalkManager(new MedTalkParser(), this).postFeed(regularMap, "MED_TALK_SUBMIT_FILE_DATA");
        }
        // The system does not restart this service with the same intent if it is killed, so an
        // interrupted upload is not resumed.
        return Service.START_NOT_STICKY;
    }

    private void startMyOwnForeground() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id has no effect, so each start can
            // call this again.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (mNotifyManager != null)
                mNotifyManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.uploading_feed))
                .setTicker(getString(R.string.uploading_started))
                .setSmallIcon(R.drawable.ic_up_vote)
                .setOngoing(true);
        // The service stays in the foreground with this notification until stopSelf ends it.
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onAPIResponse(AppData data, String webServiceName) {
        // For the two request names, every outcome broadcasts and stops the service, except an
        // upload reply with a non-empty list, which leads to the second request.
        if (data != null && data.isSucceeded()) {
            switch (webServiceName) {
                case "MED_TALK_POST_FEED":
                    if (data.getData() != null) {
                        // The upload reply is expected to carry one UploadFileData for each
                        // uploaded file.
                        ArrayList<UploadFileData> uploadData = (ArrayList<UploadFileData>) data.getData();
                        if (uploadData != null && uploadData.size() > 0) {
                            submitFileData(uploadData);
                        } else {
                            failedBroadcast();
                            stopSelf();
                        }
                    } else {
                        failedBroadcast();
                        stopSelf();
                    }
                    break;
                case "MED_TALK_SUBMIT_FILE_DATA":
                    if (data.getData() != null) {
                        successBroadcast();
                        stopSelf();
                    } else {
                        failedBroadcast();
                        stopSelf();
                    }
                    break;
            }
        } else {
            failedBroadcast();
            stopSelf();
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String webServiceName) {
        // Server errors and parsing failures are reported with an "error" extra as well as the
        // failed status.
        errorBroadcast(errorMsg);
        stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String webServiceName) {
        errorBroadcast(exception.toString());
        stopSelf();
    }

    /**
     * All three broadcasts use the "UPLOAD_FEED" action with status "success" or "failed"; only
     * errorBroadcast adds "error".
     */
    private void successBroadcast() {
        Intent intentNotify = new Intent("UPLOAD_FEED");
        intentNotify.putExtra("status", "success");
        sendBroadcast(intentNotify);
    }

    private void failedBroadcast() {
        Intent intentNotify = new Intent("UPLOAD_FEED");
        intentNotify.putExtra("status", "failed");
        sendBroadcast(intentNotify);
    }

    private void errorBroadcast(String error) {
        Intent intentNotify = new Intent("UPLOAD_FEED");
        intentNotify.putExtra("status", "failed");
        intentNotify.putExtra("error", error);
        sendBroadcast(intentNotify);
    }

    private void submitFileData(ArrayList<UploadFileData> uploadData) {
        HashMap<String, String> regularMap = new HashMap<>();
        regularMap.put("story", status);
        regularMap.put("isLink", "false");
        for (int i = 0; i < uploadData.size(); i++) {
            // Builds indexed form keys: two uploads give files[0][file] and files[1][file], each
            // set to domain plus path. A thumb key is added only when a MEDIUM thumbnail exists.
            regularMap.put("files[" + i + "][file]", uploadData.get(i).getDomain() + uploadData.get(i).getPath());
            if (uploadData.get(i).getThumbnails() != null && uploadData.get(i).getThumbnails().getMEDIUM() != null) {
                regularMap.put("files[" + i + "][thumb]", uploadData.get(i).getThumbnails().getMEDIUM().getDomain()
                        + uploadData.get(i).getThumbnails().getMEDIUM().getPath());
            }
        }

        new MedTalkManager(new MedTalkParser(), this).postFeed(regularMap, "MED_TALK_SUBMIT_FILE_DATA");
    }

    private void compressImages() {
        // Each completion callback stores the result and calls this method again, so with three
        // files indexes 0, 1 and 2 are handled in order, and the upload starts at index 3.
        if (fileIndex < fileInputParams.size()) {
            ImageCompresssion.Compression next = new ImageCompresssion.Compression() {
                @Override
                public void onCompleted(File compressedFile) {
                    // Putting the new file under the same key replaces the old one, so the map
                    // size, which is the loop bound, stays the same.
                    fileInputParams.remove(fileKeysList.get(fileIndex));
                    fileInputParams.put(fileKeysList.get(fileIndex), compressedFile);
                    fileIndex++;
                    compressImages();
                }
            };
            // Each file is judged by its own MIME type: a PDF is sent as given, an image may be
            // compressed.
            if ("application/pdf".equals(mimeMap.get(fileKeysList.get(fileIndex)))) {
                // A PDF goes straight to the callback in the same call, with no compression.
                next.onCompleted(fileInputParams.get(fileKeysList.get(fileIndex)));
            } else {
                compressImageOnByOne(fileInputParams.get(fileKeysList.get(fileIndex)), next);
            }
        } else {
            // Reached once every file has been prepared; the reply arrives under
            // "MED_TALK_POST_FEED".
            new MedTalkManager(new MedTalkParser(), this).uploadFiles(postParams, mimeMap, fileInputParams, "MED_TALK_POST_FEED");
        }
    }

    private void compressImageOnByOne(File file, ImageCompresssion.Compression compression) {
        // Only files strictly larger than 800 KB are compressed: 819200 bytes is 800.0 KB and
        // stays as it is, while 820224 bytes is 801.0 KB and is compressed.
        if (filesize_in_kiloBytes(file) > WITHOUT_CMP_SIZE) {
            BitmapUtils.compressImage(getApplicationContext(), file, new ImageCompresssion.OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    if (compression != null) {
                        compression.onCompleted(file);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any failed compression stops the whole upload and reports the error.
                    errorBroadcast("Image compression failed: " + e);
                    stopSelf();
                }
            });
        } else {
            if (compression != null) {
                compression.onCompleted(file);
            }
        }
    }

    private static double filesize_in_kiloBytes(File file) {
        // Dividing by 1024.0 keeps the fraction, so a 1536-byte file gives 1.5.
        return file.length() / 1024.0;
    }
}
