/*
 * Plays a class session video full screen. The source is either a URL passed in the intent or,
 * when hasMnRecording is set, a recording URL fetched by sessionId through FreeLiveClassManager. A
 * buffering dialog is shown in onCreate and hidden once playback is prepared, on any API reply or
 * error, and on destroy. playVideo always reads the shared path field, so the API callback sets
 * path before calling it. onPause stops playback when the activity is finishing and only pauses it
 * otherwise.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;

public class SessionVideoActivity extends BaseActivity implements OnAPIResponseListener{
	private VideoView videoView;

	private String TAG = "SessionVideoActivity";

	/**
	 * Read from the "studyTime" intent extra, and -1 when the extra is absent.
	 */
	private long studyTime = -1;
	private String path = null;
	private ProgressDialog dialog;
	private int sessionId;

	private boolean hasMnRecording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the status bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature and fullscreen flags are set before super.onCreate and
		// setContentView, because a window feature cannot be requested once content has been
		// added.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s_video);

		dialog=new ProgressDialog(this);
		// The user can cancel the dialog with back. hideDialog checks isShowing, so later calls to
		// it do nothing if the dialog is already gone.
		dialog.setCancelable(true);
		dialog.setMessage("Buffering....");
		dialog.show();

		videoView = (VideoView) findViewById(R.id.videoView);

		Bundle bundle = getIntent().getExtras();
		path = bundle.getString("videoUrl");
		// Defaults to -1 when absent, and is used only for the recording URL request.
		sessionId = bundle.getInt("sessionId",-1);
		studyTime = getIntent().getLongExtra("studyTime", -1);

		hasMnRecording = bundle.getBoolean("hasMnRecording", false);

		// If hasMnRecording is true, fetch the recording URL from the api
		if(hasMnRecording){
			FreeLiveClassManager liveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(),this);
			liveClassManager.getClassRecordingUrl(GET_CLASS_RECORDING_URL_REQUEST_TAG,sessionId);
		}
		else if(!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))){
			playVideo();
		}
		else{
			hideDialog();
			showLongToast("Sorry! Something went wrong. Please try again later.");
			finish();
		}
	}

	private void playVideo(){
		MediaController ctlr = new MediaController(this);
		ctlr.setAnchorView(videoView);
		MLog.e(TAG, "path " + path);
		Uri video = Uri.parse(path);
		videoView.setMediaController(ctlr);
		
		// Every request for the video carries this Referer header. On Lollipop and later,
		// setVideoURI takes the header map directly.
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Referer", "http://www.learning-portal.example");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			videoView.setVideoURI(video,headers);
		}
		else{
			try {
				// Before Lollipop, the header map is written into VideoView's private mHeaders
				// field through reflection, and then the URI is set. If reflection throws, only
				// the stack trace is printed and setVideoURI is not reached.
				Field field = VideoView.class.getDeclaredField("mHeaders");
				field.setAccessible(true);
				field.set(videoView,headers);
				videoView.setVideoURI(video);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// start is called before preparation and again in onPrepared, and the prepared callback
		// also dismisses the buffering dialog.
		videoView.start();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				hideDialog();
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hideDialog();
				SessionVideoActivity.this.finish();
				Toast.makeText(SessionVideoActivity.this, "Something went wrong..",
						Toast.LENGTH_LONG).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener. The activity closes with a toast.
				return true;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if(null!=videoView){
			// When finishing, stopPlayback releases the player. Otherwise playback is only paused,
			// so it can continue from the same position.
			if(isFinishing()){
				if(videoView.isPlaying()){
					videoView.stopPlayback();
				}	
			}else{
				if(videoView.isPlaying()){
					videoView.pause();
				}	
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideDialog();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void onClickRotate(View v) {
		int orientation = getResources().getConfiguration().orientation ;
		// Switches between portrait and landscape based on the current configuration. Any other
		// orientation value leaves the requested orientation unchanged.
		switch(orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
	}

	private static final String GET_CLASS_RECORDING_URL_REQUEST_TAG = "GET_CLASS_RECORDING_URL_REQUEST_TAG";
	@Override
	public void onAPIResponse(AppData data, String requestTag) {
		// The dialog is hidden on every reply. A failed reply is passed to handleCommonErrors
		// without closing the activity.
		hideDialog();
		if(data!=null){
			if(data.isSucceeded()){
				switch (requestTag){
					case GET_CLASS_RECORDING_URL_REQUEST_TAG:
						String recordingUrl = (String) data.getData();
						// The recording URL must pass the same http/https check as the intent path
						// before it replaces path, which playVideo then reads.
						if(!TextUtils.isEmpty(recordingUrl) && (recordingUrl.contains("http://") || recordingUrl.contains("https://"))){
							path = recordingUrl;
							playVideo();
						}
						else{
							showLongToast("Sorry! Something went wrong. Please try again later.");
							SessionVideoActivity.this.finish();
						}
						break;
				}
			}
			else{
				handleCommonErrors(data);
			}
		}
	}

	@Override
	public void onInternalServerError(String errorMessage, String requestTag) {
		// A server error or a parse failure closes the player after a short toast, since there is
		// no URL to play.
		hideDialog();
		showShortToast(errorMessage);
		SessionVideoActivity.this.finish();
	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		hideDialog();
		showShortToast(e.getMessage());
		SessionVideoActivity.this.finish();
	}

	private void hideDialog()
	{
		// Dismisses the dialog only while it is showing, so onDestroy and the callbacks can each
		// call this without checking first.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
