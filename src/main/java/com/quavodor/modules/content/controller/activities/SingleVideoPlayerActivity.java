/*
 * Plays one DRM-protected video full screen in an embedded JW Player, lets the user up- or
 * down-vote it, and reports playback and feedback events to internal tracking and a summary to
 * WebEngage. onCreate reads the video's identifiers from the launching intent, asks ContentManager
 * for the latest video URL and the user's earlier vote, and registers the player listeners and an
 * "IS_VOTE" broadcast receiver. Replies come back through onAPIResponse: "GET_LATEST_VIDEO" leads
 * to playVideo, which configures and starts the player, and "GET_VIDEO_FEEDBACK" tints the vote
 * icons. Player callbacks share the seek-time, buffer-time and first-play fields, updating them
 * just before each call to sendInternalTrackingData or sendInternalTrackingVideoBufferData.
 * onDestroy sends a final STOP event and the WebEngage summary before releasing the player.
 */
package com.quavodor.modules.content.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.configuration.SkinConfig;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.CustomButtonClickEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.analytics.mn_analytics.TrackingData;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.fragments.FeedbackBottomSheetFragment;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.jw_player.WidevineMediaDrmCallback;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Each player event becomes a "VIDEO_STATS" record whose subtype ids, as passed in this class, are
 * START 1, PAUSE 2, RESUME 3, STOP 4, FORWARD 5, REWIND 6, SPEED_CHANGE 7, QUALITY_CHANGE 8, SEEK
 * 9, FINISH 10, BUFFERING_START 11 and BUFFERING_END 12.
 */
public class SingleVideoPlayerActivity extends BaseActivity implements View.OnClickListener, OnAPIResponseListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnDisplayClickListener, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnSeekedListener, VideoPlayerEvents.OnSeekListener, VideoPlayerEvents.OnReadyListener {

    /**
     * Total foreground time across every onStart/onStop pair, added to in onStop; it is the
     * "duration watched" in sendWebEngagingData.
     */
    private long watchTimeInMiliSec = 0;
    /**
     * Wall-clock time of the latest onStart, the start of the interval that onStop adds to
     * watchTimeInMiliSec.
     */
    private long videoStartTime = 0;
    private TextView title;
    private ProgressBar progressBar;
    private LinearLayout upvote;
    private LinearLayout downvote;

    /**
     * "1" for upvote or "0" for downvote, set in onClick before the feedback sheet opens and read
     * later by voteReceiver to pick which icon to highlight.
     */
    private String selectedVote;

    private String videoId;
    private String videoTitle;
    private String slo_id;
    private String courseId;
    private String subjectId;
    private String subjectName;
    private String textBookId;
    private String chapterId;
    private String chapterName;
    private ImageView iconUpvote;
    private ImageView iconDownvote;

    private JWPlayerView mPlayerView;
    private RelativeLayout rlOverlay;
    private ImageView ivFastForward;

    /**
     * Whole-second player positions shared by every tracking event; each handler sets them just
     * before it reports, so they hold the last event's values.
     */
    private int startSeekTime;
    private int endSeekTime;
    private int videoDuration;
    private VideoData videoData;
    /**
     * Count of playback errors, loaded from shared preferences in onCreate and written back in the
     * error listener, so it carries across launches of this screen.
     */
    private int videoClickCount = 0;

    private int videoBitRate;
    private float videoSpeed;
    private String videoQuality;
    private int autoQuality;
    private String videoSessionId;

    /**
     * Position and target of the most recent seek or forward jump, used for the buffer events.
     */
    private int videoBufferStartTime;
    private int videoBufferTime = 0;

    private boolean isFirstFramePlayed = false;
    private boolean isBuffering = false;
    /**
     * True from playVideo until the first play, first frame, pause or seek callback; while it is
     * true the pause, seek and quality-change events are not reported.
     */
    private boolean isVideoPlayFirstTime = false;
    private boolean isFirstTimeSeeked = false;
    /**
     * Set by the forward buttons so that onSeek keeps their start and end times and onSeeked skips
     * its REWIND/SEEK report for that jump.
     */
    private boolean isVideoForward = false;
    private boolean isVideoPaused = false;
    private Bundle bundle;

    /**
     * Handles the "IS_VOTE" broadcast after a vote is made in the feedback sheet, carrying an
     * optional reason and reason id in its extras.
     */
    BroadcastReceiver voteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = "";
            String reasonId = "";
            Bundle extras = intent.getExtras();
            if (extras != null) {
                reason = extras.getString("REASON");
                reasonId = extras.getString("REASON_ID");
            }
            // Only "1" counts as an upvote; any other value goes down the downvote branch. Both
            // icons are re-tinted so just the chosen one keeps the primary colour.
            if (selectedVote.equals("1")) {
                iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                sendVideoFeedbackInternalTrackingData("upvoted", reason, reasonId);
            } else {
                iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                sendVideoFeedbackInternalTrackingData("downvoted", reason, reasonId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView; after content is set
        // Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_video_player_activity);

        title = (TextView) findViewById(R.id.title);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        upvote = findViewById(R.id.upvote);
        downvote = findViewById(R.id.downvote);
        iconUpvote = findViewById(R.id.iconUpvote);
        iconDownvote = findViewById(R.id.iconDownvote);

        mPlayerView = (JWPlayerView) findViewById(R.id.mPlayerView);
        rlOverlay = findViewById(R.id.rlOverlay);
        ivFastForward = findViewById(R.id.ivFastForward);

        // Opens the player in fullscreen at once, which also triggers the fullscreen listener that
        // adds the forward button to the player's controls.
        mPlayerView.setFullscreen(true, true);

        upvote.setOnClickListener(this);
        downvote.setOnClickListener(this);

        // The extras are read without a null check, so the launching intent must always supply
        // them.
        bundle = getIntent().getExtras();
        // Title, ids and tracking counters are only set up when a non-null "VIDEO_PATH" extra is
        // present; the literal text "null" is treated as a missing title.
        if (bundle.containsKey("VIDEO_PATH") && bundle.getString("VIDEO_PATH") != null) {
            if (bundle.containsKey("VIDEO_TITLE") && bundle.getString("VIDEO_TITLE") != null
                    && !bundle.getString("VIDEO_TITLE").equalsIgnoreCase("null")) {
                videoTitle = bundle.getString("VIDEO_TITLE");
                title.setText(videoTitle);
            }

            if (bundle.containsKey("VIDEO_ID")) {
                videoId = bundle.getString("VIDEO_ID");
            }
            chapterName = bundle.getString("CHAPTER_NAME");
            subjectName = bundle.getString("SUBJECT_NAME");
            subjectId = bundle.getString("SUBJECT_ID");
            slo_id = bundle.getString("SLO_ID");
            startSeekTime = 0;
            endSeekTime = 0;
            // One session id for the whole screen, stamped on every "VIDEO_STATS" record so its
            // events can be grouped.
            videoSessionId = AppUtils.genrateVideoSessionId();
            videoBufferStartTime = 0;
            videoBufferTime = 0;
        }

        // The progress bar stays up until onAPIResponse or one of the error callbacks hides it.
        showProgressBar(progressBar);

        // The third argument of getLatestVideoUrl is false only when no playback error has been
        // stored yet, and true after one.
        videoClickCount = SharedPrefUtils.getVideoClickCount();
        if (videoClickCount < 1)
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, false);
        else
            new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, true);

        // Runs in parallel with the URL request; both replies arrive in onAPIResponse and are told
        // apart by tag.
        getVideoFeedBack(bundle.getString("VIDEO_ID"));


        try {
            // From Android 13 an export flag can be given; RECEIVER_NOT_EXPORTED limits the
            // receiver to broadcasts from this app. Failures are only logged, and onDestroy guards
            // the matching unregister.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(voteReceiver, new IntentFilter("IS_VOTE"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(voteReceiver, new IntentFilter("IS_VOTE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerJWPlayerListeners();

        // On-screen forward button; it jumps ten seconds ahead of the current position.
        ivFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at position 42.7 the target is 52.7, so startSeekTime becomes 42 and
                // endSeekTime 52 after the int casts.
                double time = mPlayerView.getPosition() + 10;
                startSeekTime = (int) mPlayerView.getPosition();
                endSeekTime = (int) time;
                // Must be set before seek() so that onSeek leaves these times alone and onSeeked
                // treats the jump as already reported.
                isVideoForward = true;
                videoBufferStartTime = startSeekTime;
                videoBufferTime = endSeekTime;
                // The FORWARD event is sent before the seek starts, with the positions computed
                // above.
                sendInternalTrackingData("FORWARD", 5);
                mPlayerView.seek(time);
            }
        });

    }

    /**
     * Registers this activity for the interface callbacks and adds anonymous listeners for errors,
     * completion, control-bar visibility, fullscreen, visual quality and playback rate.
     */
    private void registerJWPlayerListeners() {
        mPlayerView.addOnPlayListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnPauseListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnBufferListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnDisplayClickListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnFirstFrameListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnSeekedListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnSeekListener(SingleVideoPlayerActivity.this);
        mPlayerView.addOnReadyListener(SingleVideoPlayerActivity.this);
        // Retries loading once after a playback error by asking for the video URL again with the
        // third argument true.
        mPlayerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListener() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                ivFastForward.setVisibility(View.GONE);
                // The count is increased before the check, so only an error seen while the count
                // was 0 leads to a retry; a stored 1 becomes 2 and returns.
                videoClickCount = videoClickCount + 1;
                if (videoClickCount > 1)
                    return;

                // The error is reported through DRMUtils before the retry.
                DRMUtils.trackL1DevicePlaybackError(errorEvent.getMessage());

                // Persisting the count makes later launches request with true straight away.
                SharedPrefUtils.putVideoClickCount(videoClickCount);

                showProgressBar(progressBar);
                new ContentManager(new ContentParser(), SingleVideoPlayerActivity.this).getLatestVideoUrl("GET_LATEST_VIDEO", videoId, true);
            }
        });

        // On completion the FINISH event uses the final position for both seek times.
        mPlayerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete(CompleteEvent completeEvent) {
                ivFastForward.setVisibility(View.GONE);
                startSeekTime = (int) mPlayerView.getPosition();
                endSeekTime = startSeekTime;
                sendInternalTrackingData("FINISH", 10);
            }
        });

        // The forward button follows the control bar but stays hidden while buffering, whatever
        // the bar does.
        mPlayerView.addOnControlBarVisibilityListener(new VideoPlayerEvents.OnControlBarVisibilityListener() {
            @Override
            public void onControlBarVisibilityChanged(ControlBarVisibilityEvent controlBarVisibilityEvent) {
                if (isBuffering) {
                    ivFastForward.setVisibility(View.GONE);
                } else {
                    if (controlBarVisibilityEvent.isVisible())
                        ivFastForward.setVisibility(View.VISIBLE);
                    else
                        ivFastForward.setVisibility(View.GONE);
                }
            }
        });

        // Removing "btnForward" first keeps repeated fullscreen changes from adding the button
        // twice; leaving fullscreen just removes it.
        mPlayerView.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
            @Override
            public void onFullscreen(FullscreenEvent fullscreenEvent) {
                if (fullscreenEvent.getFullscreen()) {
                    mPlayerView.removeButton("btnForward");
                    mPlayerView.addButton("file:///android_asset/forward_10.png", "Forward", new VideoPlayerEvents.OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClick(CustomButtonClickEvent customButtonClickEvent) {
                            // Same ten-second jump and FORWARD event as the on-screen button, but
                            // without updating the buffer start and end times.
                            double time = mPlayerView.getPosition() + 10;
                            isVideoForward = true;
                            startSeekTime = (int) mPlayerView.getPosition();
                            endSeekTime = (int) time;
                            sendInternalTrackingData("FORWARD", 5);
                            mPlayerView.seek(time);
                        }
                    }, "btnForward", null);
                } else {
                    mPlayerView.removeButton("btnForward");
                }
            }
        });

        // Quality switches are reported with the current position as both seek times, except while
        // the first playback is still starting.
        mPlayerView.addOnVisualQualityListener(new VideoPlayerEvents.OnVisualQualityListener() {
            @Override
            public void onVisualQuality(VisualQualityEvent visualQualityEvent) {

                if (!isVideoPlayFirstTime) {
                    startSeekTime = (int) mPlayerView.getPosition();
                    endSeekTime = startSeekTime;
                    videoBufferStartTime = startSeekTime;
                    videoBufferTime = startSeekTime;
                    sendInternalTrackingData("QUALITY_CHANGE", 8);
                }

            }
        });

        // Every change of playback speed is reported with the current position as both seek times;
        // the speed itself is read in getInternalTrackingData.
        mPlayerView.addOnPlaybackRateChangedListener(new VideoPlayerEvents.OnPlaybackRateChangedListener() {
            @Override
            public void onPlaybackRateChanged(float rate) {
                startSeekTime = (int) mPlayerView.getPosition();
                endSeekTime = startSeekTime;
                sendInternalTrackingData("SPEED_CHANGE", 7);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();

        // Each time the screen comes to the foreground a new timing interval starts.
        videoStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
        long currentTimeInMiliSec = System.currentTimeMillis();
        // Example: started at 10 000 ms and stopped at 70 000 ms adds 60 000 ms, or 60 seconds, to
        // the running total.
        watchTimeInMiliSec = watchTimeInMiliSec + currentTimeInMiliSec - videoStartTime;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.upvote) {
            selectedVote = "1";
            showFeedbackBottomSheet(1);
        } else if (view.getId() == R.id.downvote) {
            selectedVote = "0";
            showFeedbackBottomSheet(0);
        }
    }

    /**
     * The vote is passed to the sheet as 1 or 0 together with the video id and title.
     */
    private void showFeedbackBottomSheet(int vote) {
        FeedbackBottomSheetFragment.newInstance(videoId, vote, videoTitle).show(getSupportFragmentManager(), "bottomSheetDialog");
    }


    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView
                .onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView
                .onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The STOP event reports the last stored startSeekTime and the current position as its
        // end.
        endSeekTime = (int) mPlayerView.getPosition();

        // unregisterReceiver throws if the receiver was never registered, as can happen when
        // registration failed in onCreate.
        try {
            unregisterReceiver(voteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendInternalTrackingData("STOP", 4);

        // Both reports read the player, so they must run before mPlayerView.onDestroy releases it.
        sendWebEngagingData();
        mPlayerView.onDestroy();
    }

    /**
     * Sends "Video_watched" to WebEngage only when the player knows a non-zero duration, so
     * nothing is sent if no video was set up.
     */
    private void sendWebEngagingData() {
        int length = (int) mPlayerView.getDuration();
        if (length != 0) {
            videoDuration = (int) mPlayerView.getDuration();

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            String stream = newProfileData.getStreamName();
            ContentManager contentManager = new ContentManager();
            CourseData courseData = contentManager.getCurrentCourseData();
            String gradeName = newProfileData.getGradeName();
            int videoDurSec = videoDuration;
            // Watch time is foreground time, not playback time, so it is capped at the video
            // length. Example: 130 000 ms gives 130 s, which a 120 s video caps to 120.
            int watchDurSec = (int) (watchTimeInMiliSec / 1000);
            if (watchDurSec > videoDurSec) {
                watchDurSec = videoDurSec;
            }

            // Course, chapter and subject are added only when they are non-null; career type,
            // stream, class, both durations and the title are always added.
            Map<String, Object> attributesMap = new HashMap<String, Object>();
            attributesMap.put("career type", "Study");
            attributesMap.put("Stream", stream);
            attributesMap.put("Class", gradeName);

            if (courseData != null && courseData.getName() != null) {
                attributesMap.put("course", courseData.getName());
            }

            if (chapterName != null) {
                attributesMap.put("Chapter", chapterName);
            }

            if (subjectName != null) {
                attributesMap.put("subject", subjectName);
            }

            attributesMap.put("duration of video (secs)", videoDurSec);
            attributesMap.put("duration watched (secs)", watchDurSec);
            attributesMap.put("video title", videoTitle);

            AppUtils.trackWebEngageEvent("Video_watched", attributesMap);
        }
    }

    /**
     * Hides the progress bar for every reply, then ignores replies that arrive while the activity
     * is finishing.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressBar(progressBar);
        if (!isFinishing()) {
            if (appData != null && appData.isSucceeded()) {
                switch (tag) {
                    case "GET_VIDEO_FEEDBACK":
                        // Data is the user's stored vote as a string: "1" highlights upvote, any
                        // other non-empty value highlights downvote, and an empty string leaves
                        // both icons as they are.
                        if (appData.getData() != null) {
                            String status = (String) appData.getData();
                            if (!status.isEmpty()) {
                                if (status.equals("1")) {
                                    iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                                    iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                                } else {
                                    iconUpvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gray_2), PorterDuff.Mode.MULTIPLY);
                                    iconDownvote.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_primary_dark), PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        }
                        break;
                    // The reply carries the VideoData from which playVideo builds the playlist.
                    case "GET_LATEST_VIDEO": {
                        videoData = (VideoData) appData.getData();
                        if (!isFinishing()) {
                            playVideo(videoData);
                        }
                        break;
                    }
                }
            } else {
                // Failed or null replies go to the shared error handling of BaseActivity.
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Server and parsing errors only hide the progress bar; no retry or message follows here.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException jSONException, String tag) {
        hideProgressBar(progressBar);
    }

    /**
     * Requests the current user's earlier vote for the given video id; the reply arrives under
     * "GET_VIDEO_FEEDBACK".
     */
    private void getVideoFeedBack(String vId) {
        long userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        // The long user id is cast to int before being sent.
        int VID = (int) userId;
        new ContentManager(new ContentParser(), this).getVideoFeedback("GET_VIDEO_FEEDBACK", vId, VID);
    }

    /**
     * Builds a one-item playlist with a Widevine DRM callback and starts playback; an empty video
     * path leaves the player unconfigured.
     */
    public void playVideo(VideoData videoData) {
        String videoFile = videoData.getFull_video_path();

        String licenseUrl = videoData.getLicenseAcquisitionURL();
        String mediaId = videoData.getMediaId();

        // A missing license URL becomes an empty string before it reaches
        // WidevineMediaDrmCallback.
        licenseUrl = licenseUrl == null ? "" : licenseUrl;

        // rlOverlay is registered as a friendly obstruction with the player's ad obstruction list.
        mPlayerView.getJWFriendlyAdObstructions().add(rlOverlay);

        SkinConfig skinConfig = new SkinConfig.Builder().name("hideJWPLogo").url("file:///android_asset/hideJWPLogo.css").build();

        if (!TextUtils.isEmpty(videoFile)) {
            PlaylistItem playlistItem = new PlaylistItem.Builder()
                    .file(videoFile)
                    .title(videoData.getTitle())
                    .mediaId(mediaId)
                    .mediaDrmCallback(new WidevineMediaDrmCallback(licenseUrl))
                    .build();
            List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
            playlist.add(playlistItem);

            // These six rates are the choices offered in the player's speed menu.
            float[] playbackRates = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
            PlaybackRateConfig playbackRateConfig = PlaybackRateConfig.Factory.createPlaybackRateConfig(playbackRates);

            PlayerConfig config = new PlayerConfig.Builder()
                    .useTextureView(false)
                    .playbackRates(playbackRateConfig)
                    .playlist(playlist)
                    .skinConfig(skinConfig)
                    .build();

            // setup must come before play; isVideoPlayFirstTime is set right after so that the
            // start-up pause, seek or quality callbacks are not reported.
            mPlayerView.setup(config);
            mPlayerView.play();
            isVideoPlayFirstTime = true;
        }
    }

    /**
     * START is reported when the player is ready, before the first frame.
     */
    @Override
    public void onReady(ReadyEvent readyEvent) {
        sendInternalTrackingData("START", 1);
    }

    /**
     * A play that follows a pause reports RESUME at the current position; a play while buffering
     * closes the buffering span with BUFFERING_END.
     */
    @Override
    public void onPlay(PlayEvent playEvent) {
        ivFastForward.setVisibility(View.VISIBLE);
        if (isVideoPaused) {
            isVideoPaused = false;
            int position = (int) mPlayerView.getPosition();
            startSeekTime = position;
            endSeekTime = position;
            sendInternalTrackingData("RESUME", 3);
        }

        if (isBuffering) {
            sendInternalTrackingVideoBufferData("BUFFERING_END", 12);
        }

        isBuffering = false;

        // Any play, the first included, ends the start-up phase.
        if (isVideoPlayFirstTime) {
            isVideoPlayFirstTime = false;
        }
    }

    /**
     * Tapping the video toggles the forward button, but only after the first frame has shown.
     */
    @Override
    public void onDisplayClick(DisplayClickEvent displayClickEvent) {
        if (isFirstFramePlayed) {
            if (ivFastForward.getVisibility() == View.VISIBLE) {
                ivFastForward.setVisibility(View.GONE);
            } else {
                ivFastForward.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the forward button and marks the video paused so the next onPlay reports RESUME.
     */
    @Override
    public void onPause(PauseEvent pauseEvent) {
        ivFastForward.setVisibility(View.VISIBLE);
        isVideoPaused = true;
        // A pause during the start-up phase is not reported and just ends that phase.
        if (!isVideoPlayFirstTime) {
            int position = (int) mPlayerView.getPosition();
            startSeekTime = position;
            endSeekTime = position;
            sendInternalTrackingData("PAUSE", 2);
        } else {
            isVideoPlayFirstTime = false;
        }
    }

    /**
     * Hides the forward button and reports BUFFERING_START; isBuffering makes the next onPlay send
     * the matching BUFFERING_END.
     */
    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        isBuffering = true;
        ivFastForward.setVisibility(View.GONE);

        sendInternalTrackingVideoBufferData("BUFFERING_START", 11);
    }

    /**
     * Marks that tapping may now toggle the forward button, and ends the start-up phase.
     */
    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        isFirstFramePlayed = true;
        isVideoPlayFirstTime = false;
    }

    /**
     * Decides whether a finished seek is reported as REWIND or SEEK, then stores the landing
     * position as the start of the next span.
     */
    @Override
    public void onSeeked(SeekedEvent seekedEvent) {

        if (!isVideoPlayFirstTime) {
            // Seeks made by the forward buttons were reported as FORWARD already, so this branch
            // only clears the flag.
            if (!isVideoForward) {
                endSeekTime = (int) seekedEvent.getPosition();
                videoBufferTime = endSeekTime;
                // Example: from 60 seconds to 50 gives -10 and is sent as REWIND; landing at 49
                // gives -11 and is sent as SEEK.
                int diff = endSeekTime - startSeekTime;
                // a jump of exactly 10 seconds back is counted as a rewind
                if (diff == -10) {
                    sendInternalTrackingData("REWIND", 6);
                } else {
                    sendInternalTrackingData("SEEK", 9);
                }
            } else {
                isVideoForward = false;
            }
            // For every seek after start-up, the buffer end time becomes the landing position.
            videoBufferTime = (int) seekedEvent.getPosition();
        } else {
            // A seek during the start-up phase is not reported; it ends that phase and takes the
            // player's current position as the buffer end time.
            isVideoPlayFirstTime = false;
            videoBufferTime = (int) mPlayerView.getPosition();
        }
        // Stored for every seek, so a later PAUSE or SEEK measures from where this one landed.
        startSeekTime = (int) seekedEvent.getPosition();
    }

    /**
     * For seeks the user starts, stores the current position and the target offset; forward-button
     * seeks keep the values those buttons set.
     */
    @Override
    public void onSeek(SeekEvent seekEvent) {
        if (!isVideoForward) {
            videoBufferStartTime = (int) seekEvent.getPosition();
            videoBufferTime = (int) seekEvent.getOffset();
            startSeekTime = videoBufferStartTime;
            endSeekTime = videoBufferTime;
        }
    }

    /**
     * Refreshes speed, quality label, bitrate and auto-quality flag from the player before a
     * record is built; returns false only when there is no player view, and then nothing is sent.
     */
    private boolean getInternalTrackingData() {
        if (mPlayerView != null) {
            videoSpeed = mPlayerView.getPlaybackRate();

            if (mPlayerView.getVisualQuality() != null) {
                // Only the first space-separated word of the label is kept, for example "720p"
                // from a label such as "720p HD".
                videoQuality = mPlayerView.getVisualQuality().getQualityLevel().getLabel().split(" ")[0].trim();
                videoBitRate = mPlayerView.getVisualQuality().getQualityLevel().getBitrate();

                // autoQuality is 1 when the quality mode's name is "AUTO" in any letter case,
                // otherwise 0.
                boolean autoQualityFlag = false;
                if (mPlayerView.getVisualQuality().getMode().name().equalsIgnoreCase("AUTO"))
                    autoQualityFlag = true;

                autoQuality = autoQualityFlag ? 1 : 0;
            } else {
                // Before any quality is known the record carries an empty label, bitrate 0 and
                // auto quality 1.
                videoQuality = "";
                videoBitRate = 0;
                autoQuality = 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds and sends one "VIDEO_STATS" record from the shared seek times, the player state read
     * just before and the session id; the id strings are converted with AppUtils.parseInt and 0 as
     * the second argument.
     */
    private void sendInternalTrackingData(String subType, int subTypeId) {

        if (getInternalTrackingData()) {
            TrackingData trackingData;
            trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_STATS")
                    .setSubjectId(AppUtils.parseInt(subjectId, 0))
                    .setVideoId(AppUtils.parseInt(videoId, 0))
                    .setSloId(AppUtils.parseInt(slo_id, 0))
                    .setSubType(subType)
                    .setSubTypeId(subTypeId)
                    .setStartSeekTime(startSeekTime)
                    .setEndSeekTime(endSeekTime)
                    .setVideoSpeed(videoSpeed + "")
                    .setVideoQuality(videoQuality)
                    .setVideoBitRate(videoBitRate)
                    .setAutoQuality(autoQuality)
                    .setVideoSessionId(videoSessionId);

            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
        }
    }

    /**
     * Sends a "VIDEO_FEEDBACK" record with the vote as status and the sheet's reason text and
     * reason id as subtype and subtype id.
     */
    private void sendVideoFeedbackInternalTrackingData(String status, String reason, String reasonId) {

        InternalTrackingManager.getInstance().sendInternalTracking(
                InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_FEEDBACK")
                        .setSubjectId(AppUtils.parseInt(subjectId, 0))
                        .setVideoId(AppUtils.parseInt(videoId, 0))
                        .setSloId(AppUtils.parseInt(slo_id, 0))
                        .setVideoTitle(videoTitle)
                        .setStatus(status)
                        .setSubType(reason)
                        .setSubTypeId(AppUtils.parseInt(reasonId, 0))

        );
    }

    /**
     * Like sendInternalTrackingData but for buffering events: videoBufferStartTime is sent as both
     * the start and the end seek time.
     */
    private void sendInternalTrackingVideoBufferData(String subType, int subTypeId) {
        if (getInternalTrackingData()) {
            TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_STATS")
                    .setSubjectId(AppUtils.parseInt(subjectId, 0))
                    .setVideoId(AppUtils.parseInt(videoId, 0))
                    .setSloId(AppUtils.parseInt(slo_id, 0))
                    .setSubType(subType)
                    .setSubTypeId(subTypeId)
                    .setStartSeekTime(videoBufferStartTime)
                    .setEndSeekTime(videoBufferStartTime)
                    .setVideoSpeed(videoSpeed + "")
                    .setVideoQuality(videoQuality)
                    .setVideoBitRate(videoBitRate)
                    .setAutoQuality(autoQuality)
                    .setVideoSessionId(videoSessionId);

            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
