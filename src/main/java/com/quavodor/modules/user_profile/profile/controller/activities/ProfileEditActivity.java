/*
 * Opens the profile editor for one field. The caller passes the id of the clicked profile row as
 * the int extra clicked_profile_item_to_edit_key. initUi maps that id to a fragment or screen and
 * sets the toolbar title and visibility to match. Most rows load a fragment into the
 * editprofilelayout container, while the mobile number row starts a separate screen for a result.
 * onActivityResult then marks the OTP as unsent and restarts the app at the splash screen on
 * success, or closes the editor on cancel.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.user_profile.profile.controller.fragments.AccountDetailsFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.ChangeBoardGradeFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.ChangePasswordFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.DetailsFragment;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.quavodor.modules.user_profile.user.controller.fragments.UpdateAddressFragment;

import java.util.Calendar;

public class ProfileEditActivity extends BaseActivity {


    /**
     * Lets onActivityResult tell the mobile number result apart from other requests.
     */
    final int EDIT_MOBILE_NUMBER_REQUEST_CODE = 2585;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);


        getIntent();
        final Bundle extra = getIntent().getExtras();
        // With no extras, or an empty bundle, there is no row id, so initUi does not run and the
        // toolbar field stays unset.
        if (extra != null && !extra.isEmpty()) {
            // get the data
            int clicked_profile_item_to_edit_key = extra.getInt("clicked_profile_item_to_edit_key");

            initUi(clicked_profile_item_to_edit_key);

        }
    }

    public void setupToolbar(String title, Boolean visible) {
        // Needs initUi to have run first, since toolbar is assigned there.
        toolbar.setTitle(title);


        if (visible)
            toolbar.setVisibility(View.VISIBLE);
        else
            toolbar.setVisibility(View.GONE);

    }

    private void initUi(int clicked_item) {

        setContentView(R.layout.activity_profile_edit);
        // The toolbar is looked up here, before any setupToolbar call below.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_material_light));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts hidden with a default title; each branch below sets the final title and
        // visibility.
        setupToolbar("My Profile",false);

        Fragment requestedFragment = null;

        // For example, R.id.llCityName falls through with the other address rows to
        // UpdateAddressFragment, with the title Edit Address.
        switch (clicked_item) {

            //My Profile
            case R.id.rlChangePassword:
                requestedFragment = ChangePasswordFragment.newInstance();
                setupToolbar("Change Password",true);
                break;
            case R.id.llAlternateId:
                // Each name row loads the same AccountDetailsFragment, and a string key tells it
                // which field to edit.
                requestedFragment = AccountDetailsFragment.newInstance("AlternateId");
                setupToolbar("My Profile",true);
                break;
            case R.id.llEmailName:
                requestedFragment = AccountDetailsFragment.newInstance("EmailName");
                setupToolbar("My Profile",true);
                break;
            case R.id.llFirstName:
                requestedFragment = AccountDetailsFragment.newInstance("FirstName");
                setupToolbar("My Profile",true);
                break;
            case R.id.llUserName:
                requestedFragment = AccountDetailsFragment.newInstance("UserName");
                setupToolbar("My Profile",true);
                break;
            case R.id.llLastName:
                requestedFragment = AccountDetailsFragment.newInstance("LastName");
                setupToolbar("My Profile",true);
                break;
            case R.id.llAddress:
            case R.id.llCityName:
            case R.id.llStateName:
            case R.id.llCountryName:
                requestedFragment = UpdateAddressFragment.newInstance();
                setupToolbar("Edit Address",true);
                break;
            case R.id.llClass:
            case R.id.llBoard:
                requestedFragment = ChangeBoardGradeFragment.newInstance();
                setupToolbar("Edit class",true);
                break;

            case R.id.llMobileNumber:
                // This row opens a separate screen, so requestedFragment stays null and no
                // fragment is placed in the container.
                openActivityForResult(EditMobileNumber.class, null, EDIT_MOBILE_NUMBER_REQUEST_CODE);
                setupToolbar("",false);
                break;

            case R.id.llDob:
                // The date of birth row loads no fragment and hides the toolbar.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                setupToolbar("",false);
                break;


            case R.id.llGender:
                requestedFragment = DetailsFragment.newInstance();
                setupToolbar("Add Gender",true);
                break;
            default:
                // Any unmatched id, including the 0 from a missing key, shows
                // ChangeBoardGradeFragment with the toolbar hidden.
                requestedFragment = ChangeBoardGradeFragment.newInstance();
                setupToolbar("",false);
                break;
        }
        // Null means the branch opened another screen or nothing, so no transaction is needed.
        if (requestedFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.editprofilelayout, requestedFragment);
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get no handling here beyond the super call.
        switch (requestCode) {
            case EDIT_MOBILE_NUMBER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The OTP status key combines fixed country details with the mobile number now
                    // held in the new profile data, and its flag is set to not sent.
                    CountryDetails countryDetails = new CountryDetails("India", "+91", "IN");
                    String mobile = QuavodorApplication.getInstance().getNewProfileData().getMobile10();

                    SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey(countryDetails.getCountryCode(), mobile));

                    // The app then restarts at the splash screen with the task cleared, and this
                    // activity finishes.
                    openActivityClearTask(SplashActivity.class, null);
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled edit closes the editor too; any other result code leaves it
                    // open.
                    finish();
                }
                break;

        }
    }
}
