/*
 * Shows the screen that follows free-trial activation: it plays an animation, greets the user by
 * first name, and fills the description with the days left and the trial end date taken from
 * stored trial dates. The Start button hands the current profile to AppNavigationManager. A call
 * line built from the remote config value "free_user" is made into a tappable phone link. If no
 * profile data exists, profileIsNull is called and nothing after that point is set up.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreeTrialActivationScreen extends BaseActivity {

    private LottieAnimationView animationView;
    TextView tvUserName;
    TextView tvDescription;
    TextView tvCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_activation);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/free-trial.json");
        animationView.playAnimation();
        tvUserName = findViewById(R.id.tvUserName);
        tvDescription = findViewById(R.id.tvDescription);

        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // Returning here skips the description, the Start button and the call line.
        if(profileData == null){
            profileIsNull();
            return;
        }
        String firstName= QuavodorApplication.getInstance().getNewProfileData().getFirstName();
        tvUserName.setText("Hi "+firstName+",");
        try {

            // Both stored trial dates must be in yyyy-MM-dd form for parse to succeed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String mLstrFreeTrialStartTime = SharedPrefUtils.getFreeTrialStartTime();
            Date mFreeTrialStartTime = sdf.parse(mLstrFreeTrialStartTime);

            String mLstrFreeTrialEndTime = SharedPrefUtils.getFreeTrialEndTime();
            Date mFreeTrialEndTime = sdf.parse(mLstrFreeTrialEndTime);

            // Formatting today and parsing it back drops the time of day, so the difference counts
            // whole days.
            String tempCurrentDate = sdf.format(new Date());
            Date mCurrentDate = sdf.parse(tempCurrentDate);

            Long diff=Math.abs(mFreeTrialEndTime.getTime() - mCurrentDate.getTime());
            // The day count is inclusive: an end date 3 days after today gives 3 days of
            // milliseconds, 3 after dividing, then 4. Math.abs makes a past end date give a
            // positive count too.
            String startTimeInfo = Long.toString(diff/(1000 * 60 * 60 * 24)+1);

            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
            String mLstrFinalFreeTrialEndTime=sdf2.format(mFreeTrialEndTime);

            String str = tvDescription.getText().toString();
            // replace swaps every "0" and every "6th" in the layout text, so the placeholders
            // written in that text decide what changes.
            String str2 = str.replace("0",startTimeInfo);
            String str3 = str2.replace("6th",mLstrFinalFreeTrialEndTime);
            Spannable spanRange = new SpannableString(str3);
            // The bold ranges are fixed character offsets into the replaced text, so they depend
            // on the exact layout string and on the length of the text inserted before them.
            spanRange.setSpan(new StyleSpan(Typeface.BOLD), 66, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanRange.setSpan(new StyleSpan(Typeface.BOLD), 129, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(spanRange);

        }catch (Exception e){

        }

        Button button = findViewById(R.id.btnStart);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The profile is read again at click time, not taken from onCreate.
                NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                AppNavigationManager appNavigationManager = new AppNavigationManager();
                appNavigationManager.navigate(FreeTrialActivationScreen.this, profileData);
            }
        });

        tvCall = (TextView) findViewById(R.id.tvCall);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String freeUserPhoneNumber=mFirebaseRemoteConfig.getString("free_user");
        tvCall.setText("To know more about Aakash Premium Courses,\nCall us at "+freeUserPhoneNumber);
        // Marks phone numbers found in the text as links, and the movement method makes those
        // links respond to taps.
        tvCall.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        tvCall.setLinksClickable(true);
        tvCall.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
