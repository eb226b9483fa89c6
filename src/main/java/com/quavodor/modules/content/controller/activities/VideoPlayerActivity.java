/*
 * Plays one chapter video in a JW Player view and lists the chapter's other videos in a
 * RecyclerView below it. The video comes from a local web server when offline mode is on and the
 * chapter is stored on the device; otherwise ContentManager fetches a URL and its DRM license.
 * onCreate reads the ids from the intent and starts the list and URL requests. onAPIResponse
 * routes each result by its request tag: play the video, build the labelled list, or set the vote
 * on the header row. Player callbacks write the shared seek and buffer position fields, which the
 * tracking senders then read, so each callback sets those fields before it sends. Watch time
 * builds up across onStart and onStop and is reported from onDestroy.
 */
package com.quavodor.modules.content.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quavodor.modules.content.controller.adapter.VideoPlayerAdapter;
import com.quavodor.modules.content.controller.fragments.FeedbackBottomSheetFragment;
import com.quavodor.modules.content.jw_player.DRMUtils;
import com.quavodor.modules.content.jw_player.WidevineMediaDrmCallback;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.FeedbackListener;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.constants.OfflineConstants;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.services.WebServer;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.model.AccessModel;
import com.quavodor.modules.offline.vendor.mnoffline.model.CourseSubjectTextbookMapModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for API results, list selection, feedback votes and eight
 * player event types; a few more player events use anonymous listeners in
 * registerJWPlayerListeners.
 */
public class VideoPlayerActivity extends BaseActivity implements OnAPIResponseListener, OnItemSelected, FeedbackListener,
        VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnDisplayClickListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnFirstFrameListener, VideoPlayerEvents.OnSeekedListener,
        VideoPlayerEvents.OnSeekListener, VideoPlayerEvents.OnReadyListener {

    // VideoFeedBack
    private String selectedVote;
    private JWPlayerView mPlayerView;
    /**
     * Added to the player's friendly ad obstructions each time playVideo runs.
     */
    private RelativeLayout rlOverlay;
    /**
     * Sent only as the slo id in tracking events; AppUtils.parseInt turns a missing value into 0.
     */
    private String sloId;
    private ProgressBar progressBar;
    private ProgressBar progressLatestVideo;

    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter: header, label rows and videos, as built by sortVideoList and then
     * addLabels. Row 0 is the header, and vote state is stored on it.
     */
    private ArrayList<VideoData> globalVideosArrayList;
    /**
     * Raw video list from the server or the offline store, before language filtering.
     */
    private ArrayList<VideoData> videosArrayList;
    private VideoPlayerAdapter videoPlayerAdapter;

    /**
     * Milliseconds of foreground time added up over onStart/onStop pairs, plus the running
     * interval at onDestroy.
     */
    private long watchTimeInMiliSec = 0;
    private String currentVideoId, currentVideoTitle, currentVideoPath;
    private VideoData videoData;
    /**
     * Wall-clock start of the current foreground interval. 0 means no interval is running, and -1
     * means watch time has already been reported, so onStart must not restart timing.
     */
    private long videoStartTime = 0;
    /**
     * Set by the completion listener so the next onSelected tags its view event as feature F4;
     * cleared when a GET_LATEST_VIDEO response arrives.
     */
    private boolean isAutoNext = false;
    private String subjectId;
    private String textbookId;
    private String chapterId;
    /**
     * When hasBiLang is 1, selLang 0 keeps videos with language 1 and selLang 1 keeps videos with
     * language 2; any other selLang leaves the list empty.
     */
    private int hasBiLang;
    private int selLang;
    /**
     * Playback error count, stored in SharedPrefUtils across launches. Once it is at least 1, URL
     * requests pass true instead of false, and the error listener reloads only while the count is
     * exactly 1.
     */
    private int videoClickCount = 0;
    /**
     * Started only on the offline path and stopped in onDestroy.
     */
    private WebServer webServer;
    /**
     * isChapterExists chooses the offline path in onCreate and getVideoList; when isFullScreen is
     * true, showProgressBar and showLatestVideoLoader show nothing.
     */
    private boolean isChapterExists, isFullScreen;
    private String subjectName;
    private String chapterName;
    private int videoDuration;
    private ImageView ivFastForward;
    /**
     * Startup flag: true from setup or first frame until the next play, pause or seek consumes it.
     * While it is true, PAUSE, SEEK and QUALITY_CHANGE events are not sent for player-driven
     * startup activity.
     */
    private boolean isVideoPlayFirstTime = false;
    private boolean isFirstTimeSeeked = false;

    // Internal Tracking variables
    private int startSeekTime;
    /**
     * startSeekTime and endSeekTime are whole-second positions sent with every VIDEO_STATS event;
     * each callback sets them just before sending.
     */
    private int endSeekTime;
    /**
     * videoSpeed through autoQuality are refreshed by getInternalTrackingData right before each
     * tracking send.
     */
    private float videoSpeed;
    private String videoQuality;
    private int videoBitRate;
    private int autoQuality;
    /**
     * Regenerated for each new video so that all of its tracking events share one id.
     */
    private String videoSessionId;
    private ConstraintLayout container;
    /**
     * Set by the +10 second buttons, which send FORWARD themselves; onSeek and onSeeked then skip
     * their own tracking for that seek, and onSeeked clears the flag.
     */
    private boolean isVideoForward = false;
    /**
     * Lets the next onPlay tell a resume after a pause apart from a plain play, and send RESUME.
     */
    private boolean isVideoPaused = false;

    /**
     * Start and end positions used only by the buffering events, kept apart from the seek pair.
     */
    private int videoBufferStartTime;
    private int videoBufferTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        mPlayerView = findViewById(R.id.mPlayerView);
        rlOverlay = findViewById(R.id.rlOverlay);
        ivFastForward = findViewById(R.id.ivFastForward);
        progressBar = findViewById(R.id.progressBar);
        progressLatestVideo = findViewById(R.id.progressLatestVideo);
        recyclerView = findViewById(R.id.recyclerView);
        container = findViewById(R.id.container);
        globalVideosArrayList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; replaceItems fills it once the chapter list arrives.
        videoPlayerAdapter = new VideoPlayerAdapter(this, new ArrayList<VideoData>(), this, this);
        recyclerView.setAdapter(videoPlayerAdapter);

        Bundle bundle = getIntent().getExtras();
        // Ids are read and the list is fetched only when all four keys are present; otherwise the
        // ids stay null, and the Integer.parseInt calls on them later would throw.
        if (bundle.containsKey("CHAPTER_ID") && bundle.containsKey("VIDEO_ID") && bundle.containsKey("VIDEO_TITLE")
                && bundle.containsKey("VIDEO_PATH")) {
            chapterId = bundle.getString("CHAPTER_ID");
            subjectId = bundle.getString("SUBJECT_ID");
            textbookId = bundle.getString("TEXTBOOK_ID");
            chapterName = bundle.getString("CHAPTER_NAME");
            subjectName = bundle.getString("SUBJECT_NAME");
            currentVideoId = bundle.getString("VIDEO_ID");
            currentVideoTitle = bundle.getString("VIDEO_TITLE");
            currentVideoPath = bundle.getString("VIDEO_PATH");
            hasBiLang = bundle.getInt("HAS_BI_LANG");
            selLang = bundle.getInt("SEL_LANG");
            sloId = bundle.getString("SLO_ID");

            startSeekTime = 0;
            endSeekTime = 0;
            videoBufferStartTime = 0;
            videoBufferTime = 0;
            // A fresh session id for the first video; onSelected makes a new one for each later
            // video.
            videoSessionId = AppUtils.genrateVideoSessionId();

            // A type-1 title row is shown at once so the title appears while the list is still
            // loading.
            VideoData videoData = new VideoData();
            videoData.setItemType(1);
            videoData.setTitle(currentVideoTitle);
            videoPlayerAdapter.addItem(0, videoData);
            recyclerView.setVisibility(View.VISIBLE);

            if (Quavodor.getInstance().isOffline()) {
                OfflineService offlineService = new OfflineService(this);
                // isChapterExists decides between offline playback and the network path below.
                isChapterExists = offlineService.isChapterExists(Integer.parseInt(chapterId));
            }

            // getting video list
            getVideoList();
        }

        showLatestVideoLoader();
        // The persisted error count is read before the URL request so that it can choose the
        // request flag.
        videoClickCount = SharedPrefUtils.getVideoClickCount();

        if (Quavodor.getInstance().isOffline() && isChapterExists) {

            // check for is debug user
            if (Arrays.asList(OfflineConstants.Other.debugUserIds)
                    .contains(String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId())))
                showLongToast("Playing offline");

            // start the local webserver that serves the offline videos
            webServer = WebServer.getInstance();
            // The server is started before playOfflineVideo because the offline URL is built from
            // it.
            webServer.start();
            playOfflineVideo(Integer.parseInt(currentVideoId));

        } else {

            boolean isInternetConnected = AppUtils.isInternetConnected(this);

            // check for is debug user
            if (isInternetConnected && Arrays.asList(OfflineConstants.Other.debugUserIds)
                    .contains(String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId())))
                showLongToast("Playing online");

            // When the user has access to the subject for offline use but the chapter is not on
            // the device, an SD card prompt is built, unless the user turned it off earlier.
            if (new AccessModel(this).hasAccess(QuavodorApplication.getInstance().getCourseId(), Integer.parseInt(subjectId))
                    && SharedPrefUtils.getAskAgainForSDCard()) {
                CourseSubjectTextbookMapModel courseSubjectTextbookMapModel = new CourseSubjectTextbookMapModel(this);
                // cardNumber 0 asks for other cards, a positive number names card A<n>, and a
                // negative number adds no card text. Example online with card 2: "Video is getting
                // played using mobile data. Please insert SD card A2 of <course>  to access it
                // offline and save on data usage."
                int cardNumber = courseSubjectTextbookMapModel.getCardNumber(Integer.parseInt(textbookId), Integer.parseInt(chapterId));
                JSONObject course = Quavodor.offlineController.getCourse(QuavodorApplication.getInstance().getCourseId());

                String message = isInternetConnected ? "Video is getting played using mobile data. " : "";
                if (cardNumber == 0)
                    message = message +"Please activate other SD cards to access it offline";
                else if (cardNumber > 0)
                    message = message +"Please insert SD card A" + cardNumber + " of " + course.optString("name") + "  to access it offline";

                if (isInternetConnected)
                    message = message + " and save on data usage.";
                else
                    message = message + " or connect to internet";

                if (message.length() > 0)
                    showCustomPopupMessage(message, true, (askAgain) -> {
                        if (!askAgain)
                            SharedPrefUtils.setDontAskAgainForSDCard();
                    });
            } else if (!isInternetConnected) {
                showLongToast("No Internet Access! Please check your network settings and try again.");
            }

            // Passes false until a playback error has been recorded, then true; onSelected uses
            // the same rule.
            if (videoClickCount < 1)
                new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, false);
            else
                new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);

        }
        try {
            // Listens for IS_VOTE broadcasts. On Android 13 and later, registration has to state
            // its export mode; not exported means only this app's broadcasts reach it.
            IntentFilter intentFilter = new IntentFilter("IS_VOTE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(voteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(voteReceiver, intentFilter);
            }
        } catch (Exception e) {
            // A failed registration is only logged; onDestroy's unregister is wrapped in try for
            // the same case.
            e.printStackTrace();
        }

        registerJWPlayerListeners();

        // Overlay +10 second button. Example: position 42.7 gives startSeekTime 42 and endSeekTime
        // 52; FORWARD is sent before the seek, and isVideoForward keeps the seek callbacks from
        // tracking it again.
        ivFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double currentPosition = mPlayerView.getPosition();
                double updatedPosition = currentPosition + 10;

                isVideoForward = true;
                startSeekTime = (int) mPlayerView.getPosition();
                endSeekTime = (int) updatedPosition;

                // The buffer window is set to match the jump so that a buffering event caused by
                // the seek reports the same range.
                videoBufferStartTime = startSeekTime;
                videoBufferTime = endSeekTime;

                sendInternalTrackingData("FORWARD", 5);
                mPlayerView.seek(updatedPosition);
            }
        });
    }

    /**
     * Attaches every player listener once, from onCreate; the listeners stay attached when a new
     * config is set up for later videos.
     */
    private void registerJWPlayerListeners() {

        mPlayerView.addOnPlayListener(this);
        mPlayerView.addOnPauseListener(this);
        mPlayerView.addOnBufferListener(this);
        mPlayerView.addOnDisplayClickListener(this);
        mPlayerView.addOnFirstFrameListener(this);
        mPlayerView.addOnSeekedListener(this);
        mPlayerView.addOnSeekListener(this);
        mPlayerView.addOnReadyListener(this);

        // On completion, sends FINISH at a single position, then picks the row right after the
        // first type-2 label. After addLabels that label is at index 1, so index 2 is the first
        // video after the current one, which wraps round to the start of the chapter.
        mPlayerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete(CompleteEvent completeEvent) {
                ivFastForward.setVisibility(View.GONE);
                endSeekTime = startSeekTime;
                sendInternalTrackingData("FINISH", 10);
                if (videoPlayerAdapter != null) {
                    ArrayList<VideoData> dataArrayList = videoPlayerAdapter.getVideoDataArrayList();
                    if (dataArrayList != null && dataArrayList.size() > 0)
                        for (int i = 0; i < dataArrayList.size(); i++) {
                            if (dataArrayList.get(i).getItemType() == 2) {
                                isAutoNext = true;
                                onSelected(i + 1);
                                break;
                            }
                        }
                }
            }
        });

        // The error count rises on every error, but only the error that brings it to 1 fetches the
        // URL again with the true flag; the persisted count keeps later opens on that flag.
        mPlayerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListener() {
            @Override
            public void onError(ErrorEvent errorEvent) {

                ivFastForward.setVisibility(View.GONE);
                videoClickCount++;

                // reload is called only once
                if (videoClickCount > 1)
                    return;

                DRMUtils.trackL1DevicePlaybackError(errorEvent.getMessage());

                // reloads the playback with servicecall
                SharedPrefUtils.putVideoClickCount(videoClickCount);
                showProgressBar();
                new ContentManager(new ContentParser(), VideoPlayerActivity.this)
                        .getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);
            }
        });

        mPlayerView.addOnControlBarVisibilityListener(new VideoPlayerEvents.OnControlBarVisibilityListener() {
            @Override
            public void onControlBarVisibilityChanged(ControlBarVisibilityEvent controlBarVisibilityEvent) {
                // While buffering, the forward button stays hidden whatever the control bar does;
                // onPlay clears isBuffering.
                if (isBuffering) {
                    ivFastForward.setVisibility(View.GONE);
                    return;
                }
                if (controlBarVisibilityEvent.isVisible()) {
                    ivFastForward.setVisibility(View.VISIBLE);
                } else {
                    ivFastForward.setVisibility(View.GONE);
                }
            }
        });

        // In fullscreen the forward action becomes a player custom button with id btnForward; it
        // is removed first so that entering fullscreen again never adds a second one.
        mPlayerView.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
            @Override
            public void onFullscreen(FullscreenEvent fullscreenEvent) {
                if (fullscreenEvent.getFullscreen()) {
                    mPlayerView.removeButton("btnForward");
                    mPlayerView.addButton("file:///android_asset/forward_10.png", "Forward", new VideoPlayerEvents.OnCustomButtonClickListener() {
                        @Override
                        public void onCustomButtonClick(CustomButtonClickEvent event) {

                            // Unlike the overlay button, this one sets only the seek pair and
                            // leaves the buffer window as it was.
                            int position = 10;
                            double currentPosition = mPlayerView.getPosition();
                            double updatedPosition = currentPosition + position;

                            isVideoForward = true;
                            startSeekTime = (int) mPlayerView.getPosition();
                            endSeekTime = (int) updatedPosition;
                            sendInternalTrackingData("FORWARD", 5);
                            mPlayerView.seek(updatedPosition);
                        }
                    }, "btnForward", null);
                } else {
                    mPlayerView.removeButton("btnForward");
                }
            }
        });

        mPlayerView.addOnVisualQualityListener(new VideoPlayerEvents.OnVisualQualityListener() {
            @Override
            public void onVisualQuality(VisualQualityEvent visualQualityEvent) {
                // The quality chosen while the video is starting is not reported; only later
                // changes send QUALITY_CHANGE at the current position.
                if (!isVideoPlayFirstTime) {
                    startSeekTime = (int) mPlayerView.getPosition();
                    endSeekTime = startSeekTime;
                    videoBufferStartTime = startSeekTime;
                    videoBufferTime = startSeekTime;
                    sendInternalTrackingData("QUALITY_CHANGE", 8);
                }
            }
        });

        mPlayerView.addOnPlaybackRateChangedListener(new VideoPlayerEvents.OnPlaybackRateChangedListener() {
            @Override
            public void onPlaybackRateChanged(float playbackRate) {
                // Speed changes are reported at the current position with a zero-length range.
                startSeekTime = (int) mPlayerView.getPosition();
                endSeekTime = startSeekTime;
                sendInternalTrackingData("SPEED_CHANGE", 7);
            }
        });
    }

    /**
     * Uses the offline store only if the chapter was found locally in onCreate; otherwise the list
     * comes back through onAPIResponse as GET_CHAPTER_VIDEOS.
     */
    private void getVideoList() {
        showProgressBar();
        if (Quavodor.getInstance().isOffline() && isChapterExists)
            getVideosListOffline();
        else
            new ContentManager(new ContentParser(), VideoPlayerActivity.this).getChapterVideosList("GET_CHAPTER_VIDEOS", chapterId);
    }

    private void getVideosListOffline() {
        OfflineService offlineService = new OfflineService(this);
        // The offline list skips the language filter and the video_flow sort that the online path
        // applies.
        globalVideosArrayList = offlineService.getChapterVideos(Integer.parseInt(chapterId));
        globalVideosArrayList = sortVideoList(globalVideosArrayList);
        // Both fields now point to the same list, so the label rows that addLabels inserts appear
        // in videosArrayList as well.
        videosArrayList = globalVideosArrayList;
        addLabels(videosArrayList.size());
        videoPlayerAdapter.replaceItems(globalVideosArrayList);
        hideProgressBar();
    }

    private void getVideoFeedBack(String videoId) {
        showProgressBar();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // The result arrives as GET_VIDEO_FEEDBACK and is stored on header row 0.
        new ContentManager(new ContentParser(), VideoPlayerActivity.this).getVideoFeedback("GET_VIDEO_FEEDBACK", videoId, (int) newProfileData.getUserId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.onStart();
        // -1 means watch time was already reported, so timing is not started again.
        if (videoStartTime != -1)
            videoStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
        Log.d("alex", "onStop");
        // Adds the foreground interval that just ended; resetting to 0 tells sendWebEngagingData
        // that no interval is running.
        watchTimeInMiliSec += System.currentTimeMillis() - videoStartTime;
        videoStartTime = 0;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Loaders are hidden before the isFinishing check so that they do not stay visible.
        hideProgressBar();
        if (requestTag.equals("GET_LATEST_VIDEO")) {
            hideLatestVideoLoader();
        }
        if (isFinishing())
            return;
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "GET_LATEST_VIDEO":
                    videoData = (VideoData) appData.getData();
                    if (isFinishing())
                        return;
                    // isAutoNext is cleared here, after onSelected has already used it for the F4
                    // tag.
                    isAutoNext = false;
                    playVideo(videoData);
                    getVideoFeedBack(currentVideoId);
                    break;

                case "GET_CHAPTER_VIDEOS":
                    // GET_CHAPTER_VIDEOS steps: filter by language, sort by flow, mark the last
                    // video, rotate around the current one, then add labels. Example: hasBiLang 1
                    // and selLang 1 keep only the videos whose language is 2.
                    globalVideosArrayList.clear();
                    videosArrayList = (ArrayList<VideoData>) appData.getData();
                    if (hasBiLang == 1) {
                        if (selLang == 0) {
                            for (VideoData vd : videosArrayList) {
                                if (vd != null && vd.getLanguage() == 1)
                                    globalVideosArrayList.add(vd);
                            }
                        } else if (selLang == 1) {
                            for (VideoData vd : videosArrayList) {
                                if (vd != null && vd.getLanguage() == 2)
                                    globalVideosArrayList.add(vd);
                            }
                        }
                    } else
                        globalVideosArrayList = videosArrayList;

                    // Ascending video_flow order; the subtraction gives the sign that Comparator
                    // needs.
                    Collections.sort(globalVideosArrayList, new Comparator<VideoData>() {
                        @Override
                        public int compare(VideoData s1, VideoData s2) {
                            return s1.getVideo_flow() - s2.getVideo_flow();
                        }
                    });

                    // The last video in flow order is marked before sortVideoList rotates the
                    // list, so the flag stays with that video rather than with the last row.
                    if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                        VideoData videoData = globalVideosArrayList.get(globalVideosArrayList.size() - 1);
                        videoData.setLastVideo(true);
                        globalVideosArrayList.set(globalVideosArrayList.size() - 1, videoData);
                    }

                    globalVideosArrayList = sortVideoList(globalVideosArrayList);

                    if (globalVideosArrayList != null) {
                        addLabels(globalVideosArrayList.size());
                    }

                    videoPlayerAdapter.replaceItems(globalVideosArrayList);

                    // Feedback is requested once the list exists, because setVoteValue writes to
                    // row 0 only when the list is not empty.
                    getVideoFeedBack(currentVideoId);
                    break;

                case "GET_VIDEO_FEEDBACK":
                    // A null or empty vote is stored as "-1" on row 0.
                    if (appData.getData() != null) {
                        String vote = (String) appData.getData();
                        if (!vote.isEmpty()) {
                            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                                setVoteValue(vote);
                            }
                        } else {
                            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                                setVoteValue("-1");
                            }
                        }
                    } else {
                        if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                            setVoteValue("-1");
                        }
                    }
                    break;
            }
        } else {
            if (isFinishing())
                return;
            handleCommonErrors(appData);
        }
    }

    /**
     * The URL is resolved on a background thread and the player is set up on the UI thread, since
     * views must be touched there. This config has no DRM callback, skin or speed options.
     */
    private void playOfflineVideo(final int videoId) {
        QuavodorApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {

                OfflineService offlineService = new OfflineService(VideoPlayerActivity.this);
                final String url = offlineService.getVideoUri(videoId, subjectId, textbookId, chapterId, webServer);

                QuavodorApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PlaylistItem item = new PlaylistItem.Builder().file(url).build();
                        List<PlaylistItem> playList = new ArrayList<>();
                        playList.add(item);

                        PlayerConfig config = new PlayerConfig.Builder()
                                .playlist(playList)
                                .build();

                        mPlayerView.setup(config);
                        mPlayerView.play();
                        // Offline playback hides both loaders here, because no GET_LATEST_VIDEO
                        // response will arrive to hide them.
                        progressBar.setVisibility(View.GONE);
                        progressLatestVideo.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    private void playVideo(VideoData vData) {

        String videoPath = vData.getFull_video_path();
        String licenseUrl = vData.getLicenseAcquisitionURL();
        String mLicenseId = vData.getMediaId();

        // A missing license URL becomes an empty string before it is passed to the DRM callback.
        if (licenseUrl == null)
            licenseUrl = "";

        mPlayerView.getJWFriendlyAdObstructions().add(rlOverlay);
        SkinConfig skinConfig = new SkinConfig.Builder().name("hideJWPLogo").url("file:///android_asset/hideJWPLogo.css").build();
        // With an empty path nothing is set up or played, and isVideoPlayFirstTime stays as it
        // was.
        if (!TextUtils.isEmpty(videoPath)) {
            PlaylistItem item = new PlaylistItem.Builder()
                    .file(videoPath)
                    .title(vData.getTitle())
                    .mediaId(mLicenseId)
                    .mediaDrmCallback(new WidevineMediaDrmCallback(licenseUrl))
                    .build();
            List<PlaylistItem> playList = new ArrayList<>();
            playList.add(item);
            PlayerConfig config = new PlayerConfig.Builder()
                    .useTextureView(false)
                    .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}))
                    .playlist(playList)
                    .skinConfig(skinConfig)
                    .build();
            mPlayerView.setup(config);
            mPlayerView.play();
            // Marks startup so that the pause, seek and quality callbacks fired while loading are
            // not tracked.
            isVideoPlayFirstTime = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
        if(Quavodor.getInstance().isOffline()){
            // Seeking to the current position goes through onSeek and onSeeked, so after startup
            // this can send a SEEK event at the same second.
            mPlayerView.seek(mPlayerView.getPosition());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.onPause();

    }

    /**
     * Row 0 is the header; it is removed and put back in place before the whole adapter is
     * refreshed.
     */
    private void setVoteValue(String voteValue) {
        VideoData videoData = globalVideosArrayList.get(0);
        videoData.setIsVote(voteValue);
        try {
            globalVideosArrayList.remove(0);
            globalVideosArrayList.add(0, videoData);
            videoPlayerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the label rows and rotates the videos: the ones after the current video come first,
     * then the ones before it, then the current video, marked type 4. Example: A,B,C,D with C
     * current gives D,A,B,C. If no current video is found, all videos keep their order and none is
     * marked.
     */
    private ArrayList<VideoData> sortVideoList(ArrayList<VideoData> globalVideosArrayList) {
        ArrayList<VideoData> tempList = new ArrayList<>();
        tempList.addAll(globalVideosArrayList);
        int i = 0;
        int currentPos = currentVideoPosition(tempList);
        ArrayList<VideoData> sortVideoDataList = new ArrayList<>();
        ArrayList<VideoData> videosAfterCurrent = new ArrayList<>();
        ArrayList<VideoData> videosBeforeCurrent = new ArrayList<>();
        VideoData currentVideo = null;
        for (VideoData videoData : tempList) {
            // Only types 0 and 4 count as videos, so the method can be run again on a list that
            // already has labels; i counts every row, so it matches currentPos.
            if (videoData.getItemType() == 0 || videoData.getItemType() == 4) {
                if (i != currentPos) {
                    if (i < currentPos) {
                        // Each video other than the current one is reset to type 0, which removes
                        // the mark from the previously current video.
                        videoData.setItemType(0);
                        videosBeforeCurrent.add(videoData);
                    } else {
                        videoData.setItemType(0);
                        videosAfterCurrent.add(videoData);
                    }
                } else {
                    videoData.setItemType(4);
                    currentVideo = videoData;
                }
            }
            i = i + 1;
        }
        sortVideoDataList.addAll(videosAfterCurrent);
        sortVideoDataList.addAll(videosBeforeCurrent);
        if (currentVideo != null)
            sortVideoDataList.add(currentVideo);

        return sortVideoDataList;
    }

    /**
     * Matches only type-0 rows with currentVideoId and returns -1 when there is none, so a row
     * already marked type 4 is never matched.
     */
    private int currentVideoPosition(ArrayList<VideoData> tempList) {
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getItemType() == 0 && tempList.get(i).getVideo_id().equals(currentVideoId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressBar();
        if (requestTag.equals("GET_LATEST_VIDEO")) {
            hideLatestVideoLoader();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar();
        if (requestTag.equals("GET_LATEST_VIDEO")) {
            hideLatestVideoLoader();
        }
    }

    private void hideProgressBar() {
        if (isFinishing())
            return;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (isFinishing())
            return;
        // The spinner is not shown in fullscreen; hide always works, so it cannot stay stuck.
        if (progressBar != null && !isFullScreen) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showLatestVideoLoader() {
        if (isFinishing())
            return;
        if (progressLatestVideo != null && !isFullScreen) {
            progressLatestVideo.setVisibility(View.VISIBLE);
        }
    }

    private void hideLatestVideoLoader() {
        if (isFinishing())
            return;
        if (progressLatestVideo != null) {
            progressLatestVideo.setVisibility(View.GONE);
        }
    }

    /**
     * position indexes the labelled list as it was before this call. Nothing happens unless there
     * is more than one row. The new video's tracking state and session are reset before the list
     * is rotated around it.
     */
    @Override
    public void onSelected(int position) {
        if (globalVideosArrayList != null && globalVideosArrayList.size() > 1) {
            currentVideoId = globalVideosArrayList.get(position).getVideo_id();
            currentVideoTitle = globalVideosArrayList.get(position).getTitle();
            currentVideoPath = globalVideosArrayList.get(position).getFull_video_path();

            startSeekTime = 0;
            endSeekTime = 0;
            videoBufferStartTime = 0;
            videoBufferTime = 0;
            videoSessionId = AppUtils.genrateVideoSessionId();
            isVideoForward = false;
            isFirstTimeSeeked = false;

            globalVideosArrayList = sortVideoList(globalVideosArrayList);

            if (globalVideosArrayList != null) {
                addLabels(globalVideosArrayList.size());
            }

            videoPlayerAdapter.replaceItems(globalVideosArrayList);

            showLatestVideoLoader();
            // The offline check is done again here instead of using isChapterExists; the server is
            // started only if onCreate did not start it.
            if (Quavodor.getInstance().isOffline() && new OfflineService(this).isChapterExists(Integer.parseInt(chapterId))) {

                if (webServer == null) {
                    webServer = WebServer.getInstance();
                    webServer.start();
                }
                playOfflineVideo(Integer.parseInt(currentVideoId));
            } else {

                if (videoClickCount < 1)
                    new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, false);
                else
                    new ContentManager(new ContentParser(), this).getLatestVideoUrl("GET_LATEST_VIDEO", currentVideoId, true);

                if (isAutoNext) {
                    TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                            .setSubjectId(AppUtils.parseInt(subjectId, 0))
                            .setTextBookId(AppUtils.parseInt(textbookId, 0))
                            .setChapterId(AppUtils.parseInt(chapterId, 0))
                            .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                            .setFeatureId("F4");
                    InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
                } else {
                    // Position 0 returns before any tracking is sent, but after the URL has
                    // already been requested.
                    if (position == 0)
                        return;

                    // This reads the rotated list. A row below the type-2 label is tagged F8, any
                    // other manual pick F9; auto-advance was tagged F4 above.
                    if (globalVideosArrayList.get(position - 1).getItemType() == 2) {
                        TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                .setSubjectId(AppUtils.parseInt(subjectId, 0))
                                .setTextBookId(AppUtils.parseInt(textbookId, 0))
                                .setChapterId(AppUtils.parseInt(chapterId, 0))
                                .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                                .setFeatureId("F8");
                        InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
                    } else {
                        TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                                .setSubjectId(AppUtils.parseInt(subjectId, 0))
                                .setTextBookId(AppUtils.parseInt(textbookId, 0))
                                .setChapterId(AppUtils.parseInt(chapterId, 0))
                                .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                                .setFeatureId("F9");
                        InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
                    }
                }
            }
        }
    }

    /**
     * listSize is the video count before insertion. Rows added: type-1 title at 0, type-2 at 1
     * when there are 2 or more videos, type-3 at index 3 when there are 3 or more, right after the
     * first upcoming video. Example: D,A,B,C becomes T1,T2,D,T3,A,B,C.
     */
    private void addLabels(int listSize) {
        VideoData videoData = new VideoData();
        videoData.setItemType(1);
        videoData.setTitle(currentVideoTitle);
        globalVideosArrayList.add(0, videoData);
        if (listSize > 1) {
            videoData = new VideoData();
            videoData.setItemType(2);
            globalVideosArrayList.add(1, videoData);
        }
        if (listSize > 2) {
            videoData = new VideoData();
            videoData.setItemType(3);
            globalVideosArrayList.add(3, videoData);
        }
    }

    private void showFeedbackBottomSheet(int vote) {
        FeedbackBottomSheetFragment bottomSheetFragment = FeedbackBottomSheetFragment.newInstance(currentVideoId, vote, currentVideoTitle);
        bottomSheetFragment.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    @Override
    public void vote(int vote) {
        if (AppUtils.isInternetConnected(this)) {
            // The vote is kept so that voteReceiver can apply it and track it when the sheet
            // broadcasts IS_VOTE.
            selectedVote = String.valueOf(vote);
            showFeedbackBottomSheet(vote);
        } else
            showLongToast("No Internet Access! Please check your network settings and try again.");

    }

    /**
     * Applies selectedVote to header row 0 and sends VIDEO_FEEDBACK: "1" gives upvoted, "0" gives
     * downvoted, and any other value sends nothing. Reason fields stay empty strings when the
     * intent has no extras.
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

            if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                VideoData videoData = globalVideosArrayList.get(0);
                videoData.setIsVote(selectedVote);
                if (!TextUtils.isEmpty(selectedVote)) {
                    if (selectedVote.equals("1")) {
                        sendVideoFeedbackInternalTrackingData("upvoted", reason, reasonId);
                    } else if (selectedVote.equals("0")) {
                        sendVideoFeedbackInternalTrackingData("downvoted", reason, reasonId);
                    }
                }
                try {
                    globalVideosArrayList.remove(0);
                    globalVideosArrayList.add(0, videoData);
                    videoPlayerAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The final position is read before mPlayerView.onDestroy, and STOP reports the range from
        // the last recorded start to this point.
        endSeekTime = (int) mPlayerView.getPosition();
        mPlayerView.onDestroy();
        Log.d("alex", "onDestroy");

        // Stops the local server only if an offline path started it.
        if (webServer != null)
            webServer.stop();

        try {
            unregisterReceiver(voteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendInternalTrackingData("STOP", 4);
        sendWebEngagingData();
    }

    /**
     * Returns when already reported (-1) and adds an interval that is still running (not 0).
     * Example: 130000 ms watched with a duration of 120 gives 130, capped to 120. The event is
     * skipped when the duration is 0; timing then ends at -1.
     */
    private void sendWebEngagingData() {
        if (videoStartTime == -1) {
            return;
        } else if (videoStartTime != 0) {
            watchTimeInMiliSec += System.currentTimeMillis() - videoStartTime;
        }

        if ((int) mPlayerView.getDuration() != 0) {
            videoDuration = (int) mPlayerView.getDuration();
            //send web engage data
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            String streamName = newProfileData.getStreamName();
            ContentManager contentManager = new ContentManager();
            CourseData currentCourseData = contentManager.getCurrentCourseData();
            String gradeName = newProfileData.getGradeName();
            int videoDuration = this.videoDuration;
            int watchTime = (int) (watchTimeInMiliSec / 1000);

            if (watchTime > videoDuration)
                watchTime = videoDuration;

            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("career type", "Study");
            eventMap.put("Stream", streamName);
            eventMap.put("Class", gradeName);
            if (currentCourseData != null && currentCourseData.getName() != null)
                eventMap.put("course", currentCourseData.getName());
            if (chapterName != null)
                eventMap.put("Chapter", chapterName);
            if (subjectName != null)
                eventMap.put("subject", subjectName);
            eventMap.put("duration of video (secs)", videoDuration);
            eventMap.put("duration watched (secs)", watchTime);
            eventMap.put("video title", currentVideoTitle);

            AppUtils.trackWebEngageEvent("Video_watched", eventMap);
        }

        watchTimeInMiliSec = 0;
        videoStartTime = -1;
    }

    /**
     * Set by onBuffer and cleared by onPlay, which sends BUFFERING_END only when a buffer start
     * came first.
     */
    private boolean isBuffering = false;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onReady(ReadyEvent readyEvent) {
        // START is sent each time the player reports ready, including after setup for a later
        // video.
        sendInternalTrackingData("START", 1);
    }

    @Override
    public void onPlay(PlayEvent playEvent) {
        ivFastForward.setVisibility(View.VISIBLE);
        // RESUME is sent only when a pause came before this play, at a zero-length range from the
        // current position.
        if (isVideoPaused) {
            isVideoPaused = false;
            startSeekTime = (int) mPlayerView.getPosition();
            endSeekTime = startSeekTime;
            sendInternalTrackingData("RESUME", 3);
        }

        if (isBuffering) {
            sendInternalTrackingVideoBufferData("BUFFERING_END", 12);
        }
        isBuffering = false;


        // The first play ends startup, so later pauses and seeks are tracked.
        if (isVideoPlayFirstTime) {
            isVideoPlayFirstTime = false;
        }
    }

    @Override
    public void onDisplayClick(DisplayClickEvent displayClickEvent) {
        // The overlay forward button can be toggled only after a first frame has been shown.
        if (isFirstFramePlayed) {
            if (ivFastForward.getVisibility() == View.VISIBLE) {
                ivFastForward.setVisibility(View.GONE);
            } else {
                ivFastForward.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause(PauseEvent pauseEvent) {
        ivFastForward.setVisibility(View.VISIBLE);
        isVideoPaused = true;

        // The first pause during startup only clears the flag; later pauses send PAUSE at the
        // current position.
        if (!isVideoPlayFirstTime) {
            startSeekTime = (int) mPlayerView.getPosition();
            endSeekTime = startSeekTime;
            sendInternalTrackingData("PAUSE", 2);
        } else
            isVideoPlayFirstTime = false;
    }


    @Override
    public void onBuffer(BufferEvent bufferEvent) {
        // BUFFERING_START uses the buffer window from the last seek, or the startup values.
        isBuffering = true;
        ivFastForward.setVisibility(View.GONE);
        sendInternalTrackingVideoBufferData("BUFFERING_START", 11);
    }

    private boolean isFirstFramePlayed = false;

    @Override
    public void onFirstFrame(FirstFrameEvent firstFrameEvent) {
        // Sets isVideoPlayFirstTime again, so the next pause or seek is not tracked unless onPlay
        // clears the flag first.
        isFirstFramePlayed = true;
        isVideoPlayFirstTime = true;
    }


    @Override
    public void onSeeked(SeekedEvent seekedEvent) {
        if (!isVideoPlayFirstTime) {
            if (!isVideoForward) {
                endSeekTime = (int) seekedEvent.getPosition();
                videoBufferTime = endSeekTime;

                // A seek from 50 to 40 gives -10 and is reported as REWIND; any other distance is
                // reported as SEEK. Button seeks only clear isVideoForward, since FORWARD was
                // already sent.
                if (endSeekTime - startSeekTime == -10)
                    sendInternalTrackingData("REWIND", 6);
                else
                    sendInternalTrackingData("SEEK", 9);
            } else
                isVideoForward = false;
            videoBufferTime = (int) seekedEvent.getPosition();

        } else {
            isVideoPlayFirstTime = false;
            videoBufferTime = (int) mPlayerView.getPosition();
        }
        // The landed position becomes the start of the next event's range.
        startSeekTime = (int) seekedEvent.getPosition();
    }

    @Override
    public void onSeek(SeekEvent seekEvent) {
        // Records the seek's from and to positions as both the seek range and the buffer range,
        // except for button seeks, which set those ranges themselves.
        if (!isVideoForward) {
            videoBufferStartTime = (int) seekEvent.getPosition();
            videoBufferTime = (int) seekEvent.getOffset();

            startSeekTime = videoBufferStartTime;
            endSeekTime = videoBufferTime;
        }
    }

    /**
     * Fills speed and quality before each send. The label keeps only its first word ("720p HD"
     * gives "720p"). AUTO mode gives 1, and when no quality is known the values are "", 0 and 1.
     * Returns false only when there is no player view.
     */
    private boolean getInternalTrackingData() {
        if (mPlayerView != null) {
            videoSpeed = mPlayerView.getPlaybackRate();
            if (mPlayerView.getVisualQuality() != null) {
                videoQuality = mPlayerView.getVisualQuality().getQualityLevel().getLabel().split(" ")[0].trim();
                videoBitRate = mPlayerView.getVisualQuality().getQualityLevel().getBitrate();
                autoQuality = (mPlayerView.getVisualQuality().getMode().name().equalsIgnoreCase("AUTO")) ? 1 : 0;
            } else {
                videoQuality = "";
                videoBitRate = 0;
                autoQuality = 1;
            }
            return true;
        } else
            return false;
    }

    /**
     * Sends VIDEO_STATS with the seek range; ids that do not parse become 0, and nothing is sent
     * when there is no player view.
     */
    private void sendInternalTrackingData(String subType, int subTypeId) {
        if (getInternalTrackingData()) {
            TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_STATS")
                    .setSubjectId(AppUtils.parseInt(subjectId, 0))
                    .setTextBookId(AppUtils.parseInt(textbookId, 0))
                    .setChapterId(AppUtils.parseInt(chapterId, 0))
                    .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                    .setSloId(AppUtils.parseInt(sloId, 0))
                    .setSubType(subType)
                    .setSubTypeId(subTypeId)
                    .setStartSeekTime(startSeekTime)
                    .setEndSeekTime(endSeekTime)
                    .setVideoSpeed("" + videoSpeed)
                    .setVideoQuality(videoQuality)
                    .setVideoBitRate(videoBitRate)
                    .setAutoQuality(autoQuality)
                    .setVideoSessionId(videoSessionId);
            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
        }
    }

    /**
     * The vote reason goes in the subtype and its id, parsed with a default of 0, in the subtype
     * id.
     */
    private void sendVideoFeedbackInternalTrackingData(String status, String reason, String reasonId) {
        TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_FEEDBACK")
                .setSubjectId(AppUtils.parseInt(subjectId, 0))
                .setTextBookId(AppUtils.parseInt(textbookId, 0))
                .setChapterId(AppUtils.parseInt(chapterId, 0))
                .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                .setSloId(AppUtils.parseInt(sloId, 0))
                .setVideoTitle(currentVideoTitle)
                .setStatus(status)
                .setSubType(reason)
                .setSubTypeId(AppUtils.parseInt(reasonId, 0));
        InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
    }

    /**
     * Same as sendInternalTrackingData, but sends the buffer range instead of the seek range.
     */
    private void sendInternalTrackingVideoBufferData(String subType, int subTypeId) {
        if (getInternalTrackingData()) {
            TrackingData trackingData = InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIDEO_STATS")
                    .setSubjectId(AppUtils.parseInt(subjectId, 0))
                    .setTextBookId(AppUtils.parseInt(textbookId, 0))
                    .setChapterId(AppUtils.parseInt(chapterId, 0))
                    .setVideoId(AppUtils.parseInt(currentVideoId, 0))
                    .setSloId(AppUtils.parseInt(sloId, 0))
                    .setSubType(subType)
                    .setSubTypeId(subTypeId)
                    .setStartSeekTime(videoBufferStartTime)
                    .setEndSeekTime(videoBufferTime)
                    .setVideoSpeed("" + videoSpeed)
                    .setVideoQuality(videoQuality)
                    .setVideoBitRate(videoBitRate)
                    .setAutoQuality(autoQuality)
                    .setVideoSessionId(videoSessionId);
            InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
        }
    }
}
