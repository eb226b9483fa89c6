/*
 * Puts a VideoView in a black frame, attaches a MediaController and starts playback from the URI
 * that toUri derives. Completion sets RESULT_OK and finishes; a playback error logs, shows a toast
 * and finishes, keeping the RESULT_CANCELED set at the start. onPause remembers the position,
 * onResume seeks back to it, and onDestroy stops playback. Each of these checks videoView because
 * onCreate can finish before creating it.
 */
package com.quavodor.application.controller;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavodor.application.utilities.MLog;

import java.io.File;

/**
 * Plays the video in the "passedVideoPath" extra full screen: a URL, or a path of a file on the
 * device. Returns RESULT_OK when the video played to the end, RESULT_CANCELED otherwise.
 */
public class VideoActivity extends BaseActivity {

    private static final String TAG = "VideoActivity";

    private VideoView videoView;
    private int resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        makeScreenFullScreen();
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back, by error or on bad input reports cancelled; only
        // onCompletion replaces it.
        setResult(Activity.RESULT_CANCELED);

        String videoPath = getIntent().getStringExtra("passedVideoPath");
        Uri videoUri = toUri(videoPath);
        if (videoUri == null) {
            showLongToast("Video not available");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Full width with height from content, centered, so the view sizes itself to the video and
        // sits in the middle of the black frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        root.addView(videoView, params);
        setContentView(root);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MLog.e(TAG, "Playback failed (" + what + ", " + extra + ") for " + videoPath);
                showLongToast("Something went wrong..");
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and report RESULT_OK.
                return true;
            }
        });
        videoView.setVideoURI(videoUri);
        videoView.start();
    }

    /**
     * A value with a scheme is used as given; a bare path must name an existing file.
     */
    private Uri toUri(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        Uri uri = Uri.parse(videoPath);
        if (!TextUtils.isEmpty(uri.getScheme())) {
            return uri;
        }
        File file = new File(videoPath);
        // A missing file or a directory gives null, which onCreate reports as not available.
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Position in milliseconds, kept so that returning from the background continues where
            // playback stopped.
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position of 0 means there is nothing to restore. The first onResume after onCreate
        // therefore skips this, since playback was already started there.
        if (videoView != null && resumePosition > 0) {
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
