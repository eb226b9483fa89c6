/*
 * Uploads a post, a set of test answers or a school talk comment through SchoolTalkManager, then
 * reports back by broadcast. A start or retry intent picks one upload by its flags:
 * "uploadAnswers" is checked first, then "isSchoolTalk", and otherwise createPost is used. Each
 * request gets its own listener from listenerFor, which stores that request's intent in the shared
 * intent field before delegating to onAPIResponse, so the response is read with the flags of the
 * request that produced it. Every callback broadcasts HIDE_POST_LOADER; error callbacks and a
 * successful createPost stop the service, and the cancel action also stops it.
 */
package com.quavodor.modules.school_talk.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Service that uploads posts, answers and school talk comments and
 * broadcasts the result.
 */
public class PostRipplService extends Service implements OnAPIResponseListener{

    // ACTION and NOTIFICATION_ID interfaces that contain Strings and ints
    // that identify various actions and notification types that
    // can occur in this service
    public interface ACTION {
        /**
         * START_FOREGROUND_ACTION and RETRY_ACTION take the same upload path and CANCEL_ACTION
         * stops the service; onStartCommand does nothing for MAIN_ACTION.
         */
        public static String MAIN_ACTION = "com.quavodor.rippl.action.main";
        public static String START_FOREGROUND_ACTION = "com.quavodor.rippl.action.startforeground";
        public static String CANCEL_ACTION = "com.quavodor.rippl.action.cancel";
        public static String RETRY_ACTION = "com.quavodor.rippl.action.retry";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	// A null intent, which the default START_STICKY result allows on restart, skips all work.
    	if(intent != null) {
	    	NewProfileData newProfileData=QuavodorApplication.getInstance().getNewProfileData();
        // The flag checks are ordered, so an intent carrying both "uploadAnswers" and
        // "isSchoolTalk" is treated as an answer upload.
        if(intent.getAction().equals(ACTION.START_FOREGROUND_ACTION) || intent.getAction().equals(ACTION.RETRY_ACTION)) {

            String story = intent.getStringExtra("story");
            boolean fromCustomCamera = intent.getBooleanExtra("fromCustomCamera",false);
            // The image list goes to the answer and post uploads; the comment path ignores it.
            ArrayList images = intent.getParcelableArrayListExtra("ImageList");
            /**
             * Answer upload
             */
            if(intent.getBooleanExtra("uploadAnswers",false)){
                SchoolTalkManager manager=new SchoolTalkManager(new SchoolTalkParser(), listenerFor(intent));
                // A missing "testUserId" is sent as 0.
                manager.uploadAnswers(PostRipplService.this, "CREATE_POST", intent.getStringExtra("testId"), intent.getIntExtra("testUserId", 0), images, fromCustomCamera);
            }
            /**
             * School talk comment post
             */
            else if(intent.getBooleanExtra("isSchoolTalk",false)){
                SchoolTalkManager manager=new SchoolTalkManager(new SchoolTalkParser(), listenerFor(intent));
                manager.postSchoolTalkComment("CREATE_POST", story, QuavodorApplication.getInstance().getNewProfileData().getUserId());
            }
            else{
                SchoolTalkManager manager=new SchoolTalkManager(new SchoolTalkParser(), listenerFor(intent));
                // Grade and school ids go to createPost as strings, for example grade 7 as "7".
                manager.createPost(this, "CREATE_POST", story, newProfileData.getGradeId()+"", newProfileData.getSchoolId()+"", 33, images, fromCustomCamera);
            }

        } else if (intent.getAction().equals(ACTION.CANCEL_ACTION)) {

            // stopForeground(true) also removes the foreground notification.
            stopForeground(true);
            stopSelf();
        }
    	}
        // Kept so onAPIResponse can tell which kind of upload replied. Each request's listener
        // sets it back to the intent that issued that request before the response is handled.
        this.intent=intent;
        return super.onStartCommand(intent, flags, startId);
    }
    Intent intent;
    @Override
    public void onAPIResponse(AppData data, String requestTag) {
    	// The loader is hidden on every response, even when data is null.
    	hideProgressDialog();
        if(data!=null){
            // Answer and comment uploads broadcast CARD_POSTED without checking isSucceeded and
            // leave the service running. A post broadcasts and stops the service only on success,
            // so a failed post with data keeps it alive.
            if(intent.getBooleanExtra("uploadAnswers", false) || intent.getBooleanExtra("isSchoolTalk",false)){
                Intent broadIntent=new Intent();
                broadIntent.setAction("com.quavodor.school.CARD_POSTED");
                sendBroadcast(broadIntent);
            }else{
                if(data.isSucceeded()){
                    Intent broadIntent=new Intent();
                    broadIntent.setAction("com.quavodor.school.CARD_POSTED");
                    broadIntent.putExtras(new Bundle());
                    sendBroadcast(broadIntent);
                    stopSelf();
                }
            }
        }

    }
    /**
     * Ties each request's callbacks to the intent that issued it; only the success callback needs
     * the intent, so the error callbacks just forward.
     */
    private OnAPIResponseListener listenerFor(final Intent request) {
        return new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String requestTag) {
                PostRipplService.this.intent = request;
                PostRipplService.this.onAPIResponse(data, requestTag);
            }

            @Override
            public void onInternalServerError(String data, String requestTag) {
                PostRipplService.this.onInternalServerError(data, requestTag);
            }

            @Override
            public void onAPIParsingException(JSONException exception, String requestTag) {
                PostRipplService.this.onAPIParsingException(exception, requestTag);
            }
        };
    }
    /**
     * Sends an implicit broadcast; any receiver registered for this action hides its post loader.
     */
    private void hideProgressDialog()
    {
    	Intent intent = new Intent();
		intent.setAction("com.quavodor.school.HIDE_POST_LOADER");
		sendBroadcast(intent);
    }
    /**
     * Hides the loader and stops the whole service, whatever other requests are pending.
     */
    @Override
    public void onInternalServerError(String data, String requestTag) {
    	hideProgressDialog();
        stopSelf();
    }

    @Override
    public void onAPIParsingException(JSONException exception,
            String requestTag) {
    	hideProgressDialog();
        stopSelf();
    }
}
