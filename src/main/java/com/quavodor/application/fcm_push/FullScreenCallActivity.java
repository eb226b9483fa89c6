/*
 * Shows a full-screen, lock-screen incoming-call style screen for a live class, built from the
 * launching intent's extras. It rings the default ringtone for up to three minutes, plays the
 * class video muted on a loop, and closes itself when the class end time arrives. Leaving through
 * accept, the mute control or the Home key posts a persistent notification from the same extras.
 * It also schedules HidePersistentNotificationJob to cancel that notification a little after the
 * class ends. The ring timer and the class-end timer both end in finish(), which stops the
 * ringtone and both timers, and onDestroy undoes the receiver and Home watcher registrations made
 * in onCreate.
 */
package com.quavodor.application.fcm_push;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.HomeWatcher;
import com.quavodor.application.controller.OnHomePressedListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.blurry.Blurry;
import com.quavodor.application.widgets.bounce_button.BounceButton;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;

import java.util.HashMap;
import java.util.Map;

public class FullScreenCallActivity extends BaseActivity implements BounceButton.ITouchCallbacks,
        LiveClassNotificationListener {
    /**
     * PERSISTENCE_NOTIFICATION_ID is the id handed to the hide job, which cancels the notification
     * posted under that id.
     */
    public static final int FULL_SCREEN_NOTIFICATION_ID = 10234, PERSISTENCE_NOTIFICATION_ID = 10235;
    private BounceButton acceptButton;
    private Chronometer chronometer;
    private ImageView ivBackground;
    private TextView tvClassTitle, tvTopHeader, tvTimer, tvSubjectName;
    CountDownTimer ringToneCountDownTimer, screenOffCountDownTimer;
    private LinearLayout timerContainer;
    private NetworkImageView videoThumbnail;
    private VideoView videoView;
    private RelativeLayout videoViewContainer;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    /**
     * Ringtone started by playRingtone; it is kept so stopRingtone can stop it and so the
     * per-second tick does not start a second one while this one plays.
     */
    private Ringtone currentRingtone;
    /**
     * Read from the showTimeElapsed extra; it decides whether the elapsed-time chronometer is ever
     * revealed.
     */
    private boolean shouldShowTimer = true;
    HomeWatcher mHomeWatcher;
    /**
     * Count of failed video attempts; playVideo stops retrying once it exceeds MAX_RETRY, so at
     * most 11 attempts are made (retry values 0 through 10).
     */
    int retry;
    final int MAX_RETRY = 10;
    /**
     * Mute leaves the class unjoined but still posts the persistent notification and schedules its
     * removal before finishing; finish() then stops the ringtone and timers.
     */
    private View.OnClickListener onMuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPersistenceNotification();
            scheduleHidePersistenceNotification();
            finish();
        }
    };
    /**
     * Set only in setResult; once true, playRingtone will not start a new ringtone on later ticks.
     */
    boolean isMutePressed = false;
    /**
     * Makes the chronometer be set up and started only on the first qualifying tick of the
     * class-end timer.
     */
    boolean isChronometerRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; the lock-screen setup and view lookups follow once the
        // layout is set.
        makeScreenFullScreen();
        setContentView(R.layout.activity_live_class_call);
        makeFullscreenAndDrawOverLockScreen();
        // Views must exist before the extras are rendered and before autoEnterClass can run the
        // accept path.
        initViews();
        registerReceiverForNotification();
        // 180000 ms: the ringtone is re-checked every second for three minutes unless a stop path
        // cancels it earlier.
        startRingToneTimer(180000);
        startWatchingHomeButtonPress();
        AppUtils.trackWebEngageEvent("LIVE_CLASS_NOTIFICATION_FULL_SCREEN_OPEN");
        renderNotificationValues();
        // Runs after everything above is set up, because with the enterClass extra it immediately
        // takes the accept path, which opens the class and finishes this screen.
        autoEnterClass();
        removeNotifications();
    }

    private void autoEnterClass() {
        // The enterClass extra skips the ringing screen by calling setResult exactly as a tap on
        // the accept button would.
        if(getIntent().getBooleanExtra("enterClass", false)) {
            setResult(R.id.accept_button, true);
        }
    }

    /**
     * Fills the texts, thumbnail, video, button label and timer setting from the intent extras and
     * starts the class-end timer; with no extras nothing is filled and no class-end timer runs, so
     * only the three-minute ring timer is active.
     */
    private void renderNotificationValues() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tvTopHeader.setText(bundle.getString("NotificationTitle", ""));
            String className = bundle.getString("classTitle");
            if (!TextUtils.isEmpty(className)) {
                tvClassTitle.setText(className);
            }
            String chapterName = bundle.getString("chapterName");
            // The subtitle is the chapter name with the subject in parentheses, e.g. chapter
            // "Optics" and subject "Physics" give "Optics (Physics)"; with only a subject it
            // becomes " (Physics)".
            if (TextUtils.isEmpty(chapterName))
                chapterName = "";
            String subjectName = bundle.getString("subjectName");
            if (!TextUtils.isEmpty(subjectName)) {
                chapterName = chapterName + " (" + subjectName + ")";
            }
            tvSubjectName.setText(chapterName);

            long classEndTimeMillis = bundle.getLong("endTimeInMillis");
            long classStartTimeMillis = bundle.getLong("startTimeInMillis");

            // A missing long extra reads as 0, so an absent end time gives a negative time left
            // and falls into the 5-second fallback.
            long timeLeft = classEndTimeMillis - System.currentTimeMillis();
            // An already-ended class still gets a 5-second screen before the class-end timer
            // finishes the activity.
            if (timeLeft <= 0) {
                timeLeft = 5000;//5 sec
            }

            // Example: start 1,000,000, now 1,120,000 and end 4,600,000 give timeLeft 3,480,000 ms
            // and elapsedTime 120,000 ms, so the chronometer will begin at 02:00; a class not yet
            // started clamps elapsedTime to 0.
            long elapsedTime = System.currentTimeMillis() - classStartTimeMillis;
            if (elapsedTime < 0) {
                elapsedTime = 0;
            }


            // The first tick runs on a later main-thread message, after shouldShowTimer below has
            // been assigned.
            startScreenOffTimer(timeLeft, elapsedTime, classStartTimeMillis);


            String thumbnail = bundle.getString("classThumbnailUrl");
            if (!TextUtils.isEmpty(thumbnail)) {
                videoThumbnail.setImageUrl(thumbnail, QuavodorApplication.getInstance().getImageLoader());
            }

            String url = bundle.getString("classLiveVideoUrl");
            if (!TextUtils.isEmpty(url)) {
                playVideo(url);
            }

            String buttonText = bundle.getString("buttonText");
            if(!TextUtils.isEmpty(buttonText)) {
                acceptButton.setButtonText(buttonText);
            }
            // The timer is shown only when Utils.parseInt, given the extra and 1, returns 1.
            shouldShowTimer = Utils.parseInt(bundle.getString("showTimeElapsed"), 1) == 1;
        }
    }

    private void removeNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels the notification that launched this screen; without the extra, id 0 is
            // cancelled.
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Plays the stream muted and looping; each playback error increments retry and calls this
     * method again with the same URL, so a stream that keeps failing stops once retry passes
     * MAX_RETRY and the thumbnail stays visible.
     */
    private void playVideo(final String url) {
        if (retry <= MAX_RETRY) {
            Uri uri = Uri.parse(url);
            videoView.setVideoURI(uri);
            videoView.start();


            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);  //set looping
                    mp.setVolume(0, 0); //set volume to 0 0
                    videoView.start();
                    // The thumbnail covers the video area until playback is prepared.
                    videoThumbnail.setVisibility(View.GONE);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    retry++;
                    playVideo(url);
                    // Returning true marks the error as handled by this listener.
                    return true;
                }
            });
        }
    }

    private void makeFullscreenAndDrawOverLockScreen() {
        // API 27 and later use the activity methods and ask the system to dismiss the keyguard;
        // older versions use window flags, and only that branch adds FLAG_KEEP_SCREEN_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Schedules HidePersistentNotificationJob for 3 seconds after the class end. Example: an end
     * 60,000 ms away gives a 63,000 ms delay; an ended class or a missing end time gives 4,000 ms;
     * no extras at all gives 1,000 ms.
     */
    private void scheduleHidePersistenceNotification() {
        PersistableBundleCompat bundleCompat = new PersistableBundleCompat();
        long timeLeft = 1000; // 1 sec default
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            long classEndTimeMillis = bundle.getLong("endTimeInMillis");
            if (classEndTimeMillis > 0) {
                timeLeft = classEndTimeMillis - System.currentTimeMillis();
            }
            if (timeLeft <= 0) {
                timeLeft = 1000;
            }
            timeLeft = timeLeft + 3000;
        }


        // The job cancels whatever id this extra holds, so it removes the persistent notification
        // only if that notification uses this id.
        bundleCompat.putInt("notificationId", FullScreenCallActivity.PERSISTENCE_NOTIFICATION_ID);
        // setExact runs the job once, timeLeft ms from now.
        new JobRequest.Builder(HidePersistentNotificationJob.TAG)
                .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExtras(bundleCompat)
                .setExact(timeLeft)
                .build()
                .schedule();
    }

    private void showPersistenceNotification() {
        Bundle bundle = getIntent().getExtras();
        // Hands the launch extras, possibly null, to NotificationIntentService's work queue; every
        // exit path except the class-end timeout calls this before scheduling the hide job.
        NotificationIntentService.enqueueWork(FullScreenCallActivity.this,
                bundle);
    }

    private void initViews() {
        tvTopHeader = findViewById(R.id.tvTopHeader);
        tvClassTitle = findViewById(R.id.tvClassTitle);
        tvSubjectName = findViewById(R.id.tvSubjectName);
        tvTimer = findViewById(R.id.tvTimer);
        timerContainer = findViewById(R.id.timerContainer);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                FullScreenCallActivity.this.chronometer = chronometer;
            }
        });
        // Hidden but still taking layout space until the class-end timer reveals it.
        timerContainer.setVisibility(View.INVISIBLE);

        videoViewContainer = findViewById(R.id.videoViewContainer);
        videoView = findViewById(R.id.videoView);

        TextView tvMute = findViewById(R.id.tvMute);
        tvMute.setOnClickListener(onMuteClickListener);


        acceptButton = findViewById(R.id.accept_button);
        acceptButton.initAnimation(acceptButton, true);
        ivBackground = findViewById(R.id.ivBackground);

        videoThumbnail = findViewById(R.id.videoThumbnail);
        // When the thumbnail loads, it is blurred into the background image; load errors leave the
        // background unchanged.
        videoThumbnail.setResponseObserver(new NetworkImageView.ResponseObserver() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                blurBackground(videoThumbnail);
            }
        });
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes audio to the speaker and makes the volume keys adjust the ring stream while this
        // screen is shown.
        audio.setSpeakerphoneOn(true);
        setVolumeControlStream(AudioManager.STREAM_RING);
    }

    /**
     * Accept handler from BounceButton.ITouchCallbacks, also called by autoEnterClass; ids other
     * than the accept button only set isMutePressed.
     */
    @Override
    public void setResult(int id, boolean isActionBtn) {
        // Set before anything else so later ring-timer ticks do not restart the ringtone.
        isMutePressed = true;
        switch (id) {
            case R.id.accept_button:
                stopRingtone();
                showPersistenceNotification();
                scheduleHidePersistenceNotification();
                onAcceptLiveClass();
                actionButtonTrack();
                acceptButton.resetActionConsumed();
                // finish() also cancels both timers after the notification work above.
                finish();
                break;
        }
    }

    private void onAcceptLiveClass() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Forwards the whole extras bundle to RedirectToLiveClassActivity; without extras the
            // class is not opened but the screen still closes.
            openActivity(RedirectToLiveClassActivity.class, bundle);
        }
    }

    /**
     * Captures the given view asynchronously, blurs it with radius 25 and sampling 5, tints it
     * black at alpha 180 of 255, and draws the result into ivBackground; exceptions are only
     * logged.
     */
    private void blurBackground(View viewById) {
        try {
            Blurry.with(this)
                    .radius(25)
                    .sampling(5)
                    .color(Color.argb(180, 0, 0, 0))
                    .async()
                    .capture(viewById)
                    .into(ivBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWatchingHomeButtonPress() {
        mHomeWatcher = new HomeWatcher(FullScreenCallActivity.this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                try {
                    stopRingToneTimer();
                    stopScreenOffTimer();
                    muteButtonTrack("home_key");
                    showPersistenceNotification();
                    scheduleHidePersistenceNotification();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                // A recent-apps press is only tracked; the screen stays open and keeps ringing.
                muteButtonTrack("recent_key");
            }
        });
        mHomeWatcher.startWatch();
    }

    private void registerReceiverForNotification() {
        // This activity is added as the receiver's live-class listener; both the listener and the
        // receiver are removed in onDestroy.
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.LIVE_CLASS_STARTED");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(FullScreenCallActivity.this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the blur 500 ms after every resume, separately from the thumbnail load callback.
        videoThumbnail.postDelayed(new Runnable() {
            @Override
            public void run() {
                blurBackground(videoThumbnail);
            }
        }, 500);

    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // When finishing, playback is released with stopPlayback; otherwise it is only paused.
            if (isFinishing()) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stops done by finish() because the activity can be destroyed without
        // finish() being called; each stop call can run twice, since stopRingtone checks isPlaying
        // and cancelling a timer again has no effect.
        stopRingtone();
        unRegisterReceiverForNotification();
        stopRingToneTimer();
        stopScreenOffTimer();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        AppUtils.trackWebEngageEvent("LIVE_CLASS_NOTIFICATION_FULL_SCREEN_CLOSE");
    }

    @Override
    public void finish() {
        stopRingtone();
        stopRingToneTimer();
        stopScreenOffTimer();
        super.finish();
    }

    /**
     * Cancelling the timer prevents further playRingtone ticks; the current ringtone is stopped as
     * well.
     */
    private void stopRingToneTimer() {
        if (ringToneCountDownTimer != null) {
            ringToneCountDownTimer.cancel();
        }
        stopRingtone();
    }

    private void stopScreenOffTimer() {
        if (screenOffCountDownTimer != null) {
            screenOffCountDownTimer.cancel();
        }
    }

    // Callback for live class notification event
    @Override
    public void onLiveClassStart(Bundle bundle) {
    }

    /**
     * Live-class card updates are received but ignored here.
     */
    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
    }

    /**
     * Called on every ring-timer tick; it creates and plays a new default ringtone only when none
     * is playing and accept has not been taken, so a ringtone that ends is restarted within a
     * second. Exceptions are logged and ringing is skipped for that tick.
     */
    private void playRingtone() {
        try {
            if (currentRingtone == null || !currentRingtone.isPlaying()) {
                if (!isMutePressed) {
                    Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                    currentRingtone = RingtoneManager.getRingtone(FullScreenCallActivity.this, notification);
                    currentRingtone.play();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRingtone() {
        if (currentRingtone != null && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
    }


    /**
     * Tracks the enter-class event only when the isLiveClassCallNotification extra is exactly "1";
     * ClassID is added only when present, while CurrentTime and UserID are always included.
     */
    private void actionButtonTrack() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> eventAttributes = new HashMap<String, Object>();
            String classId = bundle.getString("classId");
            if (!TextUtils.isEmpty(classId)) {
                eventAttributes.put("ClassID", classId);
            }
            eventAttributes.put("CurrentTime", System.currentTimeMillis());
            eventAttributes.put("UserID", QuavodorApplication.getInstance().getLoggedInUserId());
            String isFullActivityText = bundle.getString("isLiveClassCallNotification", null);
            if (!TextUtils.isEmpty(isFullActivityText) && isFullActivityText.equals("1")) {
                trackActionButtons("NOTIFICATION_FULL_SCREEN_ENTER_CLASS", eventAttributes);
            }
        }
    }

    private void muteButtonTrack(String mute_type) {
        HashMap<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put("mute_type", mute_type);
        trackActionButtons("LIVE_CLASS_NOTIFICATION_MUTE", eventAttributes);
    }

    /**
     * A null map is replaced with an empty one, and any exception from tracking is logged so a
     * tracking failure does not stop the caller.
     */
    private void trackActionButtons(String eventName, Map<String, Object> eventAttributes) {

        try {
            if (eventAttributes == null) {
                eventAttributes = new HashMap<>();
            }
            AppUtils.trackWebEngageEvent(eventName, eventAttributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideControlButtons() {
        acceptButton.setVisibility(View.GONE);
    }

    /**
     * Ticks each second for timeLeft ms; 180000 from onCreate gives about 180 ringtone checks,
     * then onFinish stops the ringtone.
     */
    public void startRingToneTimer(final long timeLeft) {
        ringToneCountDownTimer = null;
        ringToneCountDownTimer = new CountDownTimer(timeLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                playRingtone();
            }

            public void onFinish() {
                stopRingtone();
            }
        };
        ringToneCountDownTimer.start();
    }

    /**
     * Runs until the class end computed in renderNotificationValues and then finishes the screen.
     * On the first tick at or after classStartTimeMillis with the timer enabled, it shows the
     * timer and sets the chronometer base to SystemClock.elapsedRealtime() minus elapsedTime, so
     * it reads time since class start: 120,000 gives 02:00, and a class that starts later begins
     * at 00:00 from that tick.
     */
    public void startScreenOffTimer(final long timeLeft, final long elapsedTime, final long classStartTimeMillis) {
        screenOffCountDownTimer = null;
        screenOffCountDownTimer = new CountDownTimer(timeLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                if (classStartTimeMillis <= System.currentTimeMillis()) {
                    if(!isChronometerRunning && shouldShowTimer) {
                        isChronometerRunning = true;
                        timerContainer.setVisibility(View.VISIBLE);
                        chronometer.setBase((SystemClock.elapsedRealtime() - elapsedTime));
                        chronometer.start();
                    }
                }
            }

            public void onFinish() {
                finish();
            }
        };
        screenOffCountDownTimer.start();
    }


}
