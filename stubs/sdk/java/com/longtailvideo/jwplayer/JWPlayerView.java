// Stand-in for the JW Player Android SDK (com.longtailvideo.jwplayer), which no registry serves.
// A player is not rebuilt here: nothing is decoded or drawn but the item's title and state. The
// view takes the playlist, checks that the first item's media can be fetched (reading its duration,
// see MediaProbe), keeps a playback clock, and reports ready, buffer, play, first frame, pause,
// seek, complete, error, display click, control bar, fullscreen and quality to the registered
// listeners, on the main thread and after the call that caused them, as the app drives it.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player view. Only the first playlist item is played. Positions and durations are in seconds; the
 * duration is 0 until the media has been read, and stays 0 when it cannot be told (then the item
 * never completes by itself). The speed stays 1.0: the stand-in has no settings menu, so the
 * playback-rate listeners are kept but never called.
 */
public class JWPlayerView extends FrameLayout {

    private enum State {IDLE, BUFFERING, PLAYING, PAUSED, COMPLETE, ERROR}

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private Handler mainHandler;
    private Paint textPaint;

    private final List<VideoPlayerEvents.OnReadyListener> readyListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnPauseListener> pauseListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnBufferListener> bufferListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnSeekListener> seekListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnSeekedListener> seekedListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnControlBarVisibilityListener> controlBarListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnVisualQualityListener> visualQualityListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnPlaybackRateChangedListener> playbackRateListeners = new CopyOnWriteArrayList<>();

    private final List<View> friendlyObstructions = new ArrayList<>();
    private final Map<String, View> customButtons = new LinkedHashMap<>();

    private PlaylistItem item;
    private State state = State.IDLE;
    /**
     * Bumped by setup and onDestroy so that a media check still running for an earlier item is
     * ignored when it finishes.
     */
    private int loadGeneration;
    private boolean isLoading;
    private boolean isLoaded;
    private boolean playWhenLoaded;
    private boolean firstFrameShown;
    private boolean resumeOnResume;
    private double durationSeconds;
    private VisualQualityEvent visualQuality;
    /**
     * Position when the clock last started or stopped; while playing the elapsed time is added.
     */
    private double basePosition;
    private long playStartedAtMs;
    private float playbackRate = 1.0f;
    private boolean fullscreen;
    private boolean controlsVisible = true;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (state != State.PLAYING || durationSeconds <= 0) {
                return;
            }
            if (getPosition() >= durationSeconds) {
                basePosition = durationSeconds;
                state = State.COMPLETE;
                invalidate();
                for (VideoPlayerEvents.OnCompleteListener listener : completeListeners) {
                    listener.onComplete(new CompleteEvent());
                }
            } else {
                scheduleCompletion();
            }
        }
    };

    public JWPlayerView(Context context) {
        super(context);
        init();
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JWPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setBackgroundColor(Color.BLACK);
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplayTapped();
            }
        });
    }

    // ---- driving the player -------------------------------------------------------------

    /**
     * Loads a new configuration: playback stops, the first playlist item becomes current and
     * ready is reported.
     */
    public void setup(PlayerConfig config) {
        loadGeneration++;
        mainHandler.removeCallbacks(completionCheck);
        List<PlaylistItem> playlist = config == null ? null : config.getPlaylist();
        item = playlist == null || playlist.isEmpty() ? null : playlist.get(0);
        state = State.IDLE;
        isLoading = false;
        isLoaded = false;
        playWhenLoaded = false;
        firstFrameShown = false;
        durationSeconds = 0;
        visualQuality = null;
        basePosition = 0;
        invalidate();
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnReadyListener listener : readyListeners) {
                    listener.onReady(new ReadyEvent());
                }
            }
        });
    }

    /**
     * Starts or resumes the current item. The first play fetches the media: buffer is reported
     * meanwhile, then play and first frame, or error when the media cannot be fetched. A completed
     * item starts again from 0; after an error play tries again.
     */
    public void play() {
        if (item == null || state == State.PLAYING || (state == State.BUFFERING && playWhenLoaded)) {
            return;
        }
        if (state == State.COMPLETE) {
            basePosition = 0;
        }
        if (state == State.ERROR) {
            isLoaded = false;
        }
        if (!isLoaded) {
            playWhenLoaded = true;
            state = State.BUFFERING;
            invalidate();
            postEvent(new Runnable() {
                @Override
                public void run() {
                    for (VideoPlayerEvents.OnBufferListener listener : bufferListeners) {
                        listener.onBuffer(new BufferEvent());
                    }
                }
            });
            startLoad();
            return;
        }
        startPlaying();
    }

    /**
     * Moves to position (seconds, kept within the item): seek is reported from the current
     * position, then seeked at the new one. Seeking to the end of a playing item completes it.
     */
    public void seek(double position) {
        if (item == null) {
            return;
        }
        final double from = getPosition();
        double target = Math.max(0, position);
        if (durationSeconds > 0) {
            target = Math.min(target, durationSeconds);
        }
        final double to = target;
        basePosition = to;
        if (state == State.PLAYING) {
            playStartedAtMs = SystemClock.uptimeMillis();
        }
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnSeekListener listener : seekListeners) {
                    listener.onSeek(new SeekEvent(from, to));
                }
            }
        });
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnSeekedListener listener : seekedListeners) {
                    listener.onSeeked(new SeekedEvent(to));
                }
                scheduleCompletion();
            }
        });
    }

    public double getPosition() {
        if (state != State.PLAYING) {
            return basePosition;
        }
        double position = basePosition + (SystemClock.uptimeMillis() - playStartedAtMs) / 1000.0 * playbackRate;
        return durationSeconds > 0 ? Math.min(position, durationSeconds) : position;
    }

    public double getDuration() {
        return durationSeconds;
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    /**
     * The rendition playing, or null when the media names none (progressive files) or before the
     * media has been read.
     */
    public VisualQualityEvent getVisualQuality() {
        return visualQuality;
    }

    /**
     * Enters or leaves fullscreen and reports the change. The stand-in does not rotate the screen,
     * so allowRotation has no effect.
     */
    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        final boolean isFullscreen = fullscreen;
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnFullscreenListener listener : fullscreenListeners) {
                    listener.onFullscreen(new FullscreenEvent(isFullscreen));
                }
            }
        });
    }

    /**
     * Adds a button over the video (replacing one with the same id) whose tap reaches listener.
     * The icon is read when it is an app asset ("file:///android_asset/..."). The button shows and
     * hides with the controls.
     */
    public void addButton(String imageUrl, String description,
                          final VideoPlayerEvents.OnCustomButtonClickListener listener,
                          String buttonId, String className) {
        removeButton(buttonId);
        ImageButton button = new ImageButton(getContext());
        button.setContentDescription(description);
        button.setBackgroundColor(Color.TRANSPARENT);
        if (imageUrl != null && imageUrl.startsWith(ASSET_PREFIX)) {
            try {
                InputStream in = getContext().getAssets().open(imageUrl.substring(ASSET_PREFIX.length()));
                try {
                    button.setImageBitmap(BitmapFactory.decodeStream(in));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomButtonClick(new CustomButtonClickEvent());
                }
            }
        });
        button.setVisibility(controlsVisible ? VISIBLE : GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        customButtons.put(buttonId, button);
    }

    public void removeButton(String buttonId) {
        View button = customButtons.remove(buttonId);
        if (button != null) {
            removeView(button);
        }
    }

    /**
     * Views laid over the player that ad measurement should treat as part of it. The stand-in
     * plays no ads, so the list is only kept.
     */
    public List<View> getJWFriendlyAdObstructions() {
        return friendlyObstructions;
    }

    // ---- activity lifecycle -------------------------------------------------------------

    public void onStart() {
    }

    /**
     * Resumes playback that onPause interrupted.
     */
    public void onResume() {
        if (resumeOnResume) {
            resumeOnResume = false;
            play();
        }
    }

    /**
     * Pauses playback while the screen is not in front.
     */
    public void onPause() {
        if (state == State.PLAYING || (state == State.BUFFERING && playWhenLoaded)) {
            resumeOnResume = true;
            pause();
        }
    }

    public void onStop() {
    }

    /**
     * Stops everything: nothing is reported after this.
     */
    public void onDestroy() {
        loadGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        item = null;
        readyListeners.clear();
        playListeners.clear();
        pauseListeners.clear();
        bufferListeners.clear();
        completeListeners.clear();
        errorListeners.clear();
        firstFrameListeners.clear();
        seekListeners.clear();
        seekedListeners.clear();
        displayClickListeners.clear();
        controlBarListeners.clear();
        fullscreenListeners.clear();
        visualQualityListeners.clear();
        playbackRateListeners.clear();
    }

    // ---- listeners ----------------------------------------------------------------------

    public void addOnReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        readyListeners.add(listener);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    public void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        bufferListeners.add(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void addOnSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        seekListeners.add(listener);
    }

    public void addOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        seekedListeners.add(listener);
    }

    public void addOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        displayClickListeners.add(listener);
    }

    public void addOnControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        controlBarListeners.add(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    public void addOnVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        visualQualityListeners.add(listener);
    }

    public void addOnPlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        playbackRateListeners.add(listener);
    }

    // ---- internals ----------------------------------------------------------------------

    private void pause() {
        if (state == State.PLAYING) {
            basePosition = getPosition();
            mainHandler.removeCallbacks(completionCheck);
        } else if (state == State.BUFFERING) {
            playWhenLoaded = false;
        } else {
            return;
        }
        state = State.PAUSED;
        invalidate();
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPauseListener listener : pauseListeners) {
                    listener.onPause(new PauseEvent());
                }
            }
        });
    }

    private void startPlaying() {
        state = State.PLAYING;
        playStartedAtMs = SystemClock.uptimeMillis();
        invalidate();
        final boolean isFirstFrame = !firstFrameShown;
        firstFrameShown = true;
        final VisualQualityEvent quality = visualQuality;
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPlayListener listener : playListeners) {
                    listener.onPlay(new PlayEvent());
                }
                if (isFirstFrame) {
                    for (VideoPlayerEvents.OnFirstFrameListener listener : firstFrameListeners) {
                        listener.onFirstFrame(new FirstFrameEvent());
                    }
                    if (quality != null) {
                        for (VideoPlayerEvents.OnVisualQualityListener listener : visualQualityListeners) {
                            listener.onVisualQuality(quality);
                        }
                    }
                }
            }
        });
        scheduleCompletion();
    }

    private void startLoad() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        final int generation = loadGeneration;
        final String file = item.getFile();
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaProbe.Result result = MediaProbe.probe(appContext, file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onMediaLoaded(generation, result);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onMediaFailed(generation, e);
                        }
                    });
                }
            }
        }, "JWPlayerView-media").start();
    }

    private void onMediaLoaded(int generation, MediaProbe.Result result) {
        if (generation != loadGeneration) {
            return;
        }
        isLoading = false;
        isLoaded = true;
        durationSeconds = result.durationSeconds;
        visualQuality = result.qualityLevel == null ? null
                : new VisualQualityEvent(result.qualityLevel, VisualQualityEvent.Mode.AUTO);
        if (playWhenLoaded) {
            playWhenLoaded = false;
            startPlaying();
        }
    }

    private void onMediaFailed(int generation, Exception e) {
        if (generation != loadGeneration) {
            return;
        }
        isLoading = false;
        playWhenLoaded = false;
        state = State.ERROR;
        invalidate();
        ErrorEvent event = new ErrorEvent("Error loading media: " + e.getMessage());
        for (VideoPlayerEvents.OnErrorListener listener : errorListeners) {
            listener.onError(event);
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionCheck);
        if (state == State.PLAYING && durationSeconds > 0) {
            long remainingMs = (long) Math.ceil((durationSeconds - getPosition()) * 1000 / playbackRate);
            mainHandler.postDelayed(completionCheck, Math.max(0, remainingMs));
        }
    }

    private void onDisplayTapped() {
        controlsVisible = !controlsVisible;
        for (View button : customButtons.values()) {
            button.setVisibility(controlsVisible ? VISIBLE : GONE);
        }
        final boolean visible = controlsVisible;
        postEvent(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnDisplayClickListener listener : displayClickListeners) {
                    listener.onDisplayClick(new DisplayClickEvent());
                }
                for (VideoPlayerEvents.OnControlBarVisibilityListener listener : controlBarListeners) {
                    listener.onControlBarVisibilityChanged(new ControlBarVisibilityEvent(visible));
                }
            }
        });
    }

    /**
     * Events go through the main looper, also before the view is attached to a window.
     */
    private void postEvent(Runnable event) {
        mainHandler.post(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String title = item == null || item.getTitle() == null ? "" : item.getTitle();
        String label = title.isEmpty() ? state.name() : title + " (" + state.name() + ")";
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
