/*
 * Prompts the user to look for their school: the button reads "Find" when the GPS provider is
 * enabled and "Allow" otherwise. Pressing it opens AddSchoolActivity and closes this screen.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.webengage.sdk.android.WebEngage;

public class AskForSchoolActivity extends BaseActivity {


    TextView tvFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        makeScreenFullScreen();
        setContentView(R.layout.activity_ask_for_school);
        tvFind = (TextView) findViewById(R.id.tvFind);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        try {
            // Any exception here leaves gps_enabled false, so the label falls back to "Allow".
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        if (gps_enabled) {
            tvFind.setText("Find");
        } else {
            tvFind.setText("Allow");
        }

        sendScreenView("Ask for School Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_school_prompt");
    }

    /**
     * The parentActivity extra tells the next screen where it came from; finish() removes this
     * prompt from the back stack.
     */
    public void findSchool(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("parentActivity", "OnBoardingSplashActivity");
        openActivity(AddSchoolActivity.class, bundle);
        finish();
        sendGAEvents("Ask for School", "Click", "Find Button");
    }
}
