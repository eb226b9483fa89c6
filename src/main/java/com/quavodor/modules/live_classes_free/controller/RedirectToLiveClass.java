/*
 * Opens a free live class from a loading screen. It reads the class data passed in the intent,
 * enrolls the student first when the class is not yet mapped to them, then requests an attendee
 * URL and launches the class with it. Each network call goes through FreeLiveClassManager with
 * this activity as the listener, and onAPIResponse routes each reply by request tag, so a
 * successful enrollment leads into the attendee URL request. The class data field is set before
 * any request is sent and is read by every later step. Every failure path shows a toast and
 * finishes the activity.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;

import org.json.JSONException;

public class RedirectToLiveClass extends BaseActivity implements OnAPIResponseListener {
    private LottieAnimationView animationView;
    private FreemiumFreeLiveClassData freeLiveClassData;
    /**
     * Stores the class data under the same "FreeLiveClass" key that onCreate reads back, so
     * intents for this activity should take their extras from this method.
     */
    public static Bundle getItsBundle(FreemiumFreeLiveClassData freeLiveClassData){
        Bundle bundle = new Bundle();
        bundle.putParcelable("FreeLiveClass",freeLiveClassData);
        return bundle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_activity);

        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");

        // A missing extra yields null and the activity closes before any request is sent, so later
        // callbacks can rely on freeLiveClassData being set.
        freeLiveClassData= getIntent().getParcelableExtra("FreeLiveClass");
        if(freeLiveClassData==null){
            showLongToast("Invalid Live Class");
            finish();
            return;
        }
        // A value of 0 is treated as not enrolled, so enrollment runs first and its successful
        // reply calls getAttendeeURL. Any other value goes straight to the attendee URL request.
        if(freeLiveClassData.getStudentMapToClass()==0){
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(0,false),this);
            freeLiveClassManager.enrollMe(freeLiveClassData.getBatchId(),
                    freeLiveClassData.getClassId(),REQ_TAG_ENROLL_USER);
        }
        else {getAttendeeURL();}
    }

    private static final String REQ_TAG_GET_ATTENDEE_URL = "REQ_TAG_GET_ATTENDEE_URL";

    private static final String REQ_TAG_ENROLL_USER = "req_tag_enroll_me";
    /**
     * Sends only the classId, and the reply comes back to onAPIResponse under
     * REQ_TAG_GET_ATTENDEE_URL.
     */
    private void getAttendeeURL() {
        FreeLiveClassManager liveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(),this);
        liveClassManager.getAttendeeURL(REQ_TAG_GET_ATTENDEE_URL,freeLiveClassData.getClassId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loader animation while the screen is paused, and onResume starts it again.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    @Override
    public void onAPIResponse(AppData appData, String reqTag) {
        // There are three outcomes: a successful reply, a non-null failed reply that is logged per
        // tag, or a null reply passed to handleCommonErrors. The last two both finish the
        // activity.
        if(appData!=null&&appData.isSucceeded()){
            switch (reqTag){
                case REQ_TAG_GET_ATTENDEE_URL:
                    String smapAttendeeUrl = (String) appData.getData();
                    if(!TextUtils.isEmpty(smapAttendeeUrl)) {
                        // The URL is stored on the class data before onClickStartClass runs,
                        // because that method reads it back as its first choice of link.
                        freeLiveClassData.setSmapAttendeeUrl(smapAttendeeUrl);
                        onClickStartClass(freeLiveClassData);
                    }else{
                        showLongToast("Sorry! Something went wrong. Please try again later.");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Could not get attendee URL, got empty URL. classId : "+freeLiveClassData.getClassId()));
                        finish();
                    }
                    break;
                case REQ_TAG_ENROLL_USER:
                    // Only the success flag of the enrollment reply is used, and it moves straight
                    // on to fetching the attendee URL.
                    getAttendeeURL();
                    break;
            }
        }
        else if(appData!=null){
            switch (reqTag){
                case REQ_TAG_GET_ATTENDEE_URL:
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Could not get attendee URL, classId : "+freeLiveClassData.getClassId()));
                    break;
                case REQ_TAG_ENROLL_USER:
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Could not Enroll student in the class, classId : "+freeLiveClassData.getClassId()));
                    break;
            }
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        else {handleCommonErrors(appData);finish();}
    }

    /**
     * Records the event first, then picks the link in order: the attendee URL, then the guest URL.
     * It skips any value that is empty or the text "null" in any case. For example, an attendee
     * URL of "NULL" with a non-empty guest URL selects the guest URL.
     */
    public void onClickStartClass(FreemiumFreeLiveClassData freeLiveClassData) {
        new LiveClassFreemiumDashboardAdapter(this).trackFreeLiveClassEvent(freeLiveClassData);
        String classUrl = null;
        if (!TextUtils.isEmpty(freeLiveClassData.getSmapAttendeeUrl()) && !(freeLiveClassData.getSmapAttendeeUrl().equalsIgnoreCase("null"))) {
            classUrl = freeLiveClassData.getSmapAttendeeUrl();
        } else if (!TextUtils.isEmpty(freeLiveClassData.getGuestUrl()) && !(freeLiveClassData.getGuestUrl().equalsIgnoreCase("null"))) {
            classUrl = freeLiveClassData.getGuestUrl();
        }
        if (TextUtils.isEmpty(classUrl)) {
            showLongToast("Class link not generated");
            finish();
            return;
        }
        // If opening custom tabs throws, the same URL is loaded in the in-app web view instead.
        // The activity finishes either way.
        try {
            LiveClassUtils.openCustomTabs(this, classUrl);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(this,freeLiveClassData, true, classUrl);
        }
        finish();
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // A server error or a parse failure shows its message and closes, leaving the user on the
        // screen that started this activity.
        showLongToast(errorMessage);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showLongToast(e.getMessage());
        finish();
    }
}
