/*
 * Downloads one file per start request through the system DownloadManager into the public
 * Downloads directory. onCreate looks up the DownloadManager and registers the completion
 * receiver, and it runs before the first onStartCommand, so startDownloading finds the manager
 * ready. onStartCommand copies the intent extras into downloadDetail and enqueues a request, and
 * the id the manager returns goes into requestIdQueue. The receiver looks the finished id up again
 * before stopping the service, and onDestroy unregisters the receiver that onCreate registered.
 */
package com.quavodor.modules.noticeboard;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quavodor.R;
import com.quavodor.application.model.data.DownloadDetail;
import com.quavodor.application.utilities.CommonUtils;

import java.util.ArrayList;

/**
 * Started service that hands one file URL to the system DownloadManager. When a download finishes,
 * it posts a notification if the download succeeded, and stops itself.
 */
public class NoticeBoardDownloadService extends Service {

    String downloadPath;
    String uploadFileName;
    private DownloadManager downloadManager;
    DownloadDetail downloadDetail;
    /**
     * Ids returned by enqueue, one per request the manager accepted; a request skipped for
     * unmounted storage or failing to enqueue adds nothing.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();

    /**
     * Returning null gives binding clients no interface, so work starts only in onStartCommand,
     * which overwrites the two extras copied here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        downloadPath = intent.getStringExtra("downloadPath");
        uploadFileName = intent.getStringExtra("uploadFileName");
        return null;
    }

    /**
     * Each start request replaces downloadPath, uploadFileName and downloadDetail, so these fields
     * describe the latest request. START_NOT_STICKY tells the system not to recreate the service
     * after it is killed, so a request is not replayed from here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadPath = intent.getStringExtra("downloadPath");
        uploadFileName = intent.getStringExtra("uploadFileName");
        downloadDetail = new DownloadDetail()
                .setUrl(downloadPath)
                .setZipFileName(uploadFileName);
        startDownloading();
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Looked up once here; because onCreate precedes every onStartCommand, startDownloading
        // can rely on this field being set.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(onCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Builds a request allowed over mobile or Wi-Fi, roaming included, and visible in the system
     * Downloads UI. It is enqueued only when external storage reads as MEDIA_MOUNTED; otherwise
     * nothing is enqueued and no completion broadcast for it follows.
     */
    private void startDownloading() {
        Uri uri = Uri.parse(downloadDetail.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        request.setTitle(getString(R.string.app_name));
        request.setDescription("Downloading..");
        request.setVisibleInDownloadsUi(true);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The file is saved in the public Downloads directory under the name passed as
            // uploadFileName.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadDetail.getZipFileName());
            try {
                requestIdQueue.add(downloadManager.enqueue(request));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1, whose query matches no rows, so moveToFirst
            // is false and nothing is posted.
            long downloadFileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // This runs for every completion broadcast received, whatever its id, but notifies only
            // when DownloadManager reports that download successful: a failed or cancelled one
            // sends the broadcast too. The fixed id 1800 makes a later notification replace an
            // earlier one rather than stack.
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadFileId));
            if (cursor.moveToFirst() && CommonUtils.checkStatus(cursor))
                sendNotification(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), "Tap to go to Downloads", "Downloaded Successfully", 1800);
            cursor.close();
            // The long is boxed to Long, so this resolves to remove(Object) and deletes by value;
            // the id is never used as a list index.
            requestIdQueue.remove(downloadFileId);
            // Stops the service after the first broadcast handled, whether or not requestIdQueue
            // still holds other ids.
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        // The field is assigned at construction, so this unregisters the same receiver onCreate
        // registered.
        if (onCompleteReceiver != null) {
            unregisterReceiver(onCompleteReceiver);
        }
        super.onDestroy();
    }

    private void sendNotification(Intent intentNot, String notMessage, String notTitle, int notId) {
        intentNot.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intents differing only in extras match as the same PendingIntent, so an action-less
        // intent gets a time-based action to stay distinct; the ACTION_VIEW_DOWNLOADS intent
        // passed here already has an action and skips this.
        if (intentNot.getAction() == null)
            intentNot.setAction(Long.toString(System.currentTimeMillis()));
        // The millisecond clock is cast to int, keeping its low 32 bits; it only needs to differ
        // between calls so each notification gets its own PendingIntent rather than updating an
        // earlier one.
        int requestID = (int) System.currentTimeMillis();
        // Newer Android releases require a PendingIntent to state its mutability, which
        // FLAG_IMMUTABLE does.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), requestID, intentNot, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String strTitle = notTitle == null ? getApplicationContext().getString(R.string.app_name) : notTitle;
        String CHANNEL_ID = "study.aakash.digital.notification";// The id of the channel.

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        nBuilder.setSmallIcon(getNotificationIcon(nBuilder)).setContentTitle(strTitle)
                .setContentText(notMessage).setAutoCancel(true).setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notMessage))
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nBuilder.setColor(getApplicationContext().getResources().getColor(R.color.color_primary_dark));
        }
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification needs its channel to exist; creating a channel whose id
        // already exists makes no duplicate, so this runs on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Example Learning";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(notId, nBuilder.build());
    }

    /**
     * Also sets the accent colour as a side effect. From Lollipop small icons are drawn as white
     * silhouettes, so a dedicated drawable is returned there and the launcher icon only on older
     * releases.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.color_primary_dark));
            return R.drawable.notification;
        }
        return R.mipmap.ic_launcher;
    }
}
