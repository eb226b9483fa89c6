/*
 * Exposes methods to JavaScript running in a WebView so page content can show toasts, play videos
 * and open images in native screens. Each method uses the wrapped Activity to show UI or build and
 * start an Intent. The single-argument openVideo reads query parameters from its argument as a
 * URI. It then either forwards them to the seven-argument overload or hands the raw string to
 * VideoActivity.
 */
package com.quavodor.modules.test.main_test.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.VideoActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.content.controller.activities.SingleVideoPlayerActivity;
import com.quavodor.modules.test.main_test.controller.activities.ImageViewWebViewActivity;

public class AndroidJavascriptBridge {
    private static final String TAG = "AndroidJavascriptBridge";
    /**
     * Activity hosting the page; every method uses it to show toasts or start screens, and the
     * seven-argument openVideo also casts it to BaseActivity.
     */
    Activity mContext;

    public AndroidJavascriptBridge(Activity activityContext) {
        mContext = activityContext;
    }

    /**
     * Android exposes only methods carrying this annotation to page JavaScript, and calls arrive
     * on a WebView background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void toast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void openVideo(String videoId) {
        // Uri.parse does not validate; getQueryParameter below throws
        // UnsupportedOperationException if the string is an opaque (non-hierarchical) URI.
        Uri uri = Uri.parse(videoId);

        String videoPlayKey = uri.getQueryParameter("VideoPlayKey");
        // Matching ignores case, so VideoPlayKey=jwplayerview also takes the player path; a
        // missing key gives null, which TextUtils.isEmpty treats as empty, so it falls to the else
        // branch.
        if (!TextUtils.isEmpty(videoPlayKey) && videoPlayKey.equalsIgnoreCase("JWPlayerView")) {
            String videoUrl = uri.getQueryParameter("videoURL");
            String videoTitle = uri.getQueryParameter("videoTitle");
            String videoIds = uri.getQueryParameter("videoId");
            String subjectName = uri.getQueryParameter("subjectName");
            String subjectId = uri.getQueryParameter("subjectId");
            String chapterId = uri.getQueryParameter("chapterId");
            String textbookId = uri.getQueryParameter("textbookID");

            // Each id that AppUtils.parseInt does not turn into a positive number becomes "0";
            // e.g. subjectId=-4 or an absent chapterId both become "0", while textbookID=12 stays
            // "12".
            if (AppUtils.parseInt(subjectId) > 0) {
                subjectId = subjectId;
            } else {
                subjectId = "0";
            }

            if (AppUtils.parseInt(chapterId) > 0) {
                chapterId = chapterId;
            } else {
                chapterId = "0";
            }

            if (AppUtils.parseInt(textbookId) > 0) {
                textbookId = textbookId;
            } else {
                textbookId = "0";
            }
            openVideo(videoUrl, videoIds, videoTitle, subjectName, subjectId, chapterId, textbookId);
        } else {
            // Fallback passes the whole argument string, not one parameter, as passedVideoPath;
            // request code 100 routes the result to the host activity's onActivityResult.
            Intent mVideoActivityIntent = new Intent(mContext, VideoActivity.class);
            Bundle mVideoBundle = new Bundle();

            mVideoBundle.putString("passedVideoPath", videoId);
            mVideoActivityIntent.putExtras(mVideoBundle);

            mContext.startActivityForResult(mVideoActivityIntent, 100);
        }
    }

    @JavascriptInterface
    public void openVideo(String videoUrl, String videoIds, String videoTitle, String subjectName, String subjectId, String chapterId, String textbookId){
        // Logs a VIEW_VIDEO event before opening the player, parsing each id with a default of 0;
        // subject, chapter and textbook ids are used only here and never reach the bundle.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO").setSubjectId(AppUtils.parseInt(subjectId, 0)).setChapterId(AppUtils.parseInt(chapterId, 0)).setTextBookId(AppUtils.parseInt(textbookId, 0)).setVideoId(AppUtils.parseInt(videoIds, 0)).setFeatureId("F10"));

        // Opening the player requires mContext to be a BaseActivity, otherwise the cast throws
        // ClassCastException.
        Bundle bundle = new Bundle();
        bundle.putString("VIDEO_PATH", videoUrl);
        bundle.putString("VIDEO_ID", videoIds);
        bundle.putString("VIDEO_TITLE", videoTitle);
        bundle.putString("SUBJECT_NAME", subjectName);

        ((BaseActivity) mContext).openActivity(SingleVideoPlayerActivity.class, bundle);
    }

    @JavascriptInterface
    public void imageClick(String imagepath) {
        MLog.e(TAG, "imagepath...." + imagepath);
        Intent imageClickIntent = new Intent(mContext, ImageViewWebViewActivity.class);
        // Starts the image viewer in a new task, passing the page-supplied path under the
        // "imagepath" extra.
        imageClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageClickIntent.putExtra("imagepath", imagepath);
        mContext.startActivity(imageClickIntent);
    }
}
