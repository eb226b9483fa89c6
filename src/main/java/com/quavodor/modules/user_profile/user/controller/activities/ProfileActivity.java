/*
 * Shows the logged-in user's profile, read from the NewProfileData object that QuavodorApplication
 * holds, and sends taps on each row to an edit screen. setUserProfileData runs in onStart, so
 * changes made on other screens appear when the user returns. Date of birth is edited here through
 * StartDatePicker. updateDOBDisplay, the OnDateChangeListener method, sends a "dob" update only
 * when the picked date differs from the stored one, and a successful reply then writes the picked
 * date into the view. A local logout broadcast closes the screen; the receiver registered in
 * onCreate is removed in onDestroy.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.StartDatePicker;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileEditActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Class to display User's Profile.
 *
 */
public class ProfileActivity extends BaseActivity implements OnAPIResponseListener, StartDatePicker.OnDateChangeListener {

    private TextView tvUserName;
    private TextView tvFirstNameLabel;
    private TextView tvFirstName;
    private TextView tvLastName;
    private TextView tvEmailName;
    private TextView tvAlternateId;
    private TextView tvMobileNumber;
    private TextView tvClass;
    private TextView tvBoard;
    private TextView tvChangePasswordTitle;
    private TextView tvSchool;
    private TextView tvGender;
    private TextView tvDob;
    private TextView tvCity;
    private TextView tvState;
    private TextView tvCountry;
    private TextView tvAddAddress;
    private ImageView imgvUserNameEditIcon;
    private LinearLayout llEmailName;
    private LinearLayout llClass;
    private LinearLayout llBoard;
    private LinearLayout llSchool;
    private LinearLayout llFirstName;
    private LinearLayout llLastName;
    private LinearLayout llMobileNumber;
    private LinearLayout llUserName;
    private LinearLayout llAlternateId;
    private LinearLayout llAddress;
    private LinearLayout llGender;
    private LinearLayout llDob;
    private LinearLayout llCountry;
    private LinearLayout llstate;
    private LinearLayout llCity;
    private RelativeLayout rlChangePassword;
    private RelativeLayout rlSubscription;
   
    private BroadcastReceiver broadcastReceiver;

    /**
     * These values start as today's date when the activity is created and seed the date picker.
     * Tapping the birth-date row replaces them with the stored birth date, and updateDOBDisplay
     * replaces them with the picked date.
     */
    Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int startMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        registerReceivers();
        initUi();
        setupToolbar();
        setClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       
        unregisterReceivers();
    }

    private void registerReceivers(){
        // The logout done from the profile screen is broadcast locally; this screen closes on it.
        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
    }

    private void unregisterReceivers(){
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            // Cleared so that a second call does not try to unregister the same receiver again.
            broadcastReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed in onStart rather than onCreate, so the view shows the current shared profile
        // each time the screen becomes visible again.
        setUserProfileData();
    }

    /**
     * Init UI Elements
     */
    public void initUi(){
        tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvUserName.setAllCaps(false);
        tvFirstNameLabel = (TextView)findViewById(R.id.tvFirstNameLabel);
        tvFirstName = (TextView)findViewById(R.id.tvFirstName);
        tvLastName = (TextView)findViewById(R.id.tvLastName);
        tvEmailName = (TextView)findViewById(R.id.tvEmailName);
        tvAlternateId = (TextView)findViewById(R.id.tvAlternateId);
        tvMobileNumber = (TextView)findViewById(R.id.tvMobileNumber);
        tvSchool = (TextView)findViewById(R.id.tvSchool);
        tvCity = (TextView)findViewById(R.id.tvCityName);
        tvState = (TextView)findViewById(R.id.tvStateName);
        tvCountry = (TextView)findViewById(R.id.tvCountryName);
        tvAddAddress = (TextView)findViewById(R.id.tvAddAddress);
        tvBoard = (TextView)findViewById(R.id.tvBoard);
        tvClass = (TextView)findViewById(R.id.tvClass);
        tvChangePasswordTitle = (TextView)findViewById(R.id.tvChangePasswordTitle);
        imgvUserNameEditIcon = (ImageView)findViewById(R.id.imgvUserNameEditIcon);
        llUserName = (LinearLayout) findViewById(R.id.llUserName);
        llFirstName = (LinearLayout) findViewById(R.id.llFirstName);
        llLastName = (LinearLayout) findViewById(R.id.llLastName);
        llEmailName = (LinearLayout) findViewById(R.id.llEmailName);
        llAlternateId = (LinearLayout) findViewById(R.id.llAlternateId);
        llMobileNumber = (LinearLayout) findViewById(R.id.llMobileNumber);
        llClass = (LinearLayout) findViewById(R.id.llClass);
        llSchool = (LinearLayout) findViewById(R.id.llSchool);
        rlChangePassword = (RelativeLayout)findViewById(R.id.rlChangePassword);
        rlSubscription = (RelativeLayout) findViewById(R.id.rlSubscrition);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llGender = (LinearLayout) findViewById(R.id.llGender);
        llDob = (LinearLayout) findViewById(R.id.llDob);
        llCountry = (LinearLayout) findViewById(R.id.llCountryName);
        llstate = (LinearLayout) findViewById(R.id.llStateName);
        llCity = (LinearLayout) findViewById(R.id.llCityName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvDob = (TextView) findViewById(R.id.tvDob);
        llBoard = (LinearLayout) findViewById(R.id.llBoard);
       
    }

    /**
     * setup toolbar for the same.
     */
    @Override
    public void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("My Profile");
        myToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // This second call decides the title colour, because it runs after the one above.
        myToolbar.setTitleTextColor(getResources().getColor(R.color.background_material_light));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.this.finish();
            }
        });
    }

    /**
     * Setting CLick Listeners to all views.
     */
    private void setClickListeners() {
        llUserName.setOnClickListener(mClickListener);
        llFirstName.setOnClickListener(mClickListener);
        llLastName.setOnClickListener(mClickListener);
        llEmailName.setOnClickListener(mClickListener);
        llAlternateId.setOnClickListener(mClickListener);
        llMobileNumber.setOnClickListener(mClickListener);
        llClass.setOnClickListener(mClickListener);
        llBoard.setOnClickListener(mClickListener);
        llSchool.setOnClickListener(mClickListener);
        rlChangePassword.setOnClickListener(mClickListener);
        rlSubscription.setOnClickListener(mClickListener);
        llAddress.setOnClickListener(mClickListener);
        llGender.setOnClickListener(mClickListener);
        llDob.setOnClickListener(mClickListener);
        llCountry.setOnClickListener(mClickListener);
        llstate.setOnClickListener(mClickListener);
        llCity.setOnClickListener(mClickListener);
    }

    /**
     * On Click Listener for views.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override   
        public void onClick(View view) {
            // Rows are matched by their layout ids, and the same id is passed on to
            // ProfileEditActivity to select the field to edit.
            switch (view.getId()) {
                case R.id.llUserName :
                    NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();
                    if (userData != null) {
                        // A username can only be set once: the editor opens just while it is null
                        // or the literal text "null". Once set, tapping the row does nothing.
                        if (userData.getUsername() == null || userData.getUsername().equalsIgnoreCase("null"))
                            launchProfileEditActivity(R.id.llUserName);
                    }
                    break;
                case R.id.llFirstName:
                    launchProfileEditActivity(R.id.llFirstName);
                    break;
                case R.id.llLastName:
                    launchProfileEditActivity(R.id.llLastName);
                    break;
                case R.id.llEmailName:
                    launchProfileEditActivity(R.id.llEmailName);
                    break;
                case R.id.llAlternateId:
                    launchProfileEditActivity(R.id.llAlternateId);
                    break;
                case R.id.llMobileNumber :
                    launchProfileEditActivity(R.id.llMobileNumber);
                    break;
                case R.id.llClass:
                case R.id.llBoard:
                    // Class and Board share one editor, opened with the Class row's id for both.
                    launchProfileEditActivity(R.id.llClass);
                    break;
                case R.id.llSchool:
                    openActivity(AddSchoolActivity.class, null);
                    break;
                case R.id.rlChangePassword :
                    launchProfileEditActivity(R.id.rlChangePassword);
                    break;
                case R.id.rlSubscrition :
                    Bundle bundle = new Bundle();
                    // The flag tells AskForParentDetailActivity that it was opened from this
                    // profile screen.
                    bundle.putBoolean("isUserCameFromEditProfile", true);
                    openActivity(AskForParentDetailActivity.class, bundle);
                    break;
                case R.id.llAddress :
                    launchProfileEditActivity(R.id.llAddress);
                    break;
                case R.id.llGender :
                    launchProfileEditActivity(R.id.llGender);
                    break;
                case R.id.llDob :
                    NewProfileData dobData = QuavodorApplication.getInstance().getNewProfileData();
                    long timeStampDOB = dobData != null ? dobData.getDateOfBirth() : 0;
                    // No stored profile or a birth date of 0 is treated as unset, and the picker
                    // keeps its current start values.
                    if (timeStampDOB != 0) {
                        // This local Calendar hides the field of the same name; only the start
                        // fields below are changed.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(timeStampDOB);
                        startYear = c.get(Calendar.YEAR);
                        startMonth = c.get(Calendar.MONTH);
                        startDay = c.get(Calendar.DAY_OF_MONTH);
                    }
                    StartDatePicker datePicker = StartDatePicker.getInstance(
                            startYear, startMonth, startDay);
                    // The chosen date is handled in updateDOBDisplay, this class's
                    // OnDateChangeListener method.
                    datePicker.show(getFragmentManager(), "start_date_picker");
                    break;
                case R.id.llCountryName :
                    launchProfileEditActivity(R.id.llCountryName);
                    break;
                case R.id.llStateName :
                    launchProfileEditActivity(R.id.llStateName);
                    break;
                case R.id.llCityName :
                    launchProfileEditActivity(R.id.llCityName);
                    break;
            }
        }
    };

    /**
     * Method that calls {@link ProfileEditActivity} for editing user's profile.
     * @param clickedViewId
     */
    private void launchProfileEditActivity(int clickedViewId) {
        Bundle bundle = new Bundle();
        // ProfileEditActivity reads the clicked row's resource id under this key to decide which
        // field to edit.
        bundle.putInt("clicked_profile_item_to_edit_key", clickedViewId);
        openActivity(ProfileEditActivity.class, bundle);
    }

    /**
     * Changes the shared profile object in place, removing the ISD code from the stored mobile
     * number. For example, ISD "+91" and number "+919876543210" give "9876543210". String.replace
     * removes every occurrence of the code, not only a leading one.
     */
    private void editMobNumber(NewProfileData mNewProfileData) {

        String isdCode = mNewProfileData.getIsdCode();
        String mobNumber = mNewProfileData.getMobileNumber();

        if (isdCode != null && !isdCode.equals("")
        && !isdCode.equalsIgnoreCase("null")) {
            if (mobNumber != null && mobNumber.contains(isdCode)) {
                mobNumber = mobNumber.replace(isdCode, "");
                mNewProfileData.setMobileNumber(mobNumber);
            }
        }
    }

    /**
     * Method setting Profile Data on UI elements.
     */
    private void setUserProfileData(){

        NewProfileData userData = QuavodorApplication.getInstance().getNewProfileData();

        if (userData == null) {
            return;
        }

        // Runs on every onStart, but after the first strip the number no longer contains the code,
        // so later calls leave it unchanged.
        editMobNumber(userData);

        // Each field is written only when it is neither null nor the literal text "null";
        // otherwise the text from the layout stays. When the username is set, its edit icon is
        // hidden.
        if (userData.getUsername() != null && !userData.getUsername().equalsIgnoreCase("null")) {
            tvUserName.setText(userData.getUsername().toString());
            imgvUserNameEditIcon.setVisibility(View.GONE);
        }

        // The state row is shown only for country id 1 and hidden for any other id.
        if (userData.getMnCountryId() == 1) {
            llstate.setVisibility(View.VISIBLE);
        } else {
            llstate.setVisibility(View.GONE);
        }

        if (userData.getFirstName() != null && !userData.getFirstName().equalsIgnoreCase("null")) {
            tvFirstName.setText(userData.getFirstName().toString());
        }

        if (userData.getLastName() != null && !userData.getLastName().equalsIgnoreCase("null")) {
            tvLastName.setText(userData.getLastName().toString());
        }

        if (userData.getEmail() != null && !userData.getEmail().equalsIgnoreCase("null")) {
            tvEmailName.setText(userData.getEmail().toString());
        }

        if (userData.getAlternateEmail() != null && !userData.getAlternateEmail().equalsIgnoreCase("null")) {
            tvAlternateId.setText(userData.getAlternateEmail().toString());
        }

        if (userData.getMobileNumber() != null && !userData.getMobileNumber().equalsIgnoreCase("null")) {
           tvMobileNumber.setText(userData.getMobileNumber().toString());
        }

        NewProfileData gradeData = QuavodorApplication.getInstance().getNewProfileData();
        if (gradeData != null) {
            // Unlike the fields around them, class and board are written without the "null" text
            // check.
            tvClass.setText("" + gradeData.getGradeName());
            tvBoard.setText("" + gradeData.getBoardName());
        }

        if (userData.getSchoolName() != null && !userData.getSchoolName().equalsIgnoreCase("null")) {
            tvSchool.setText(userData.getSchoolName().toString());
        }

        if (userData.getCityName() != null && !userData.getCityName().equalsIgnoreCase("null")) {
            tvCity.setText(userData.getCityName().toString());
        }

        if (userData.getStateName() != null && !userData.getStateName().equalsIgnoreCase("null")) {
            tvState.setText(userData.getStateName().toString());
        }

        if (userData.getCountryName() != null && !userData.getCountryName().equalsIgnoreCase("null")) {
            tvCountry.setText(userData.getCountryName().toString());
        }

        if (userData.getAddress() != null && !userData.getAddress().equalsIgnoreCase("null")) {
            tvAddAddress.setText(userData.getAddress());
        }

        /*
         * 'F' = female
         * 'M' = Male
         */
        if (userData.getGender() != null && !userData.getGender().equalsIgnoreCase("null")) {
            // Only "F" in either case is shown as Female; any other non-null value is shown as
            // Male.
            if (userData.getGender().toString().equalsIgnoreCase("F")) {
                tvGender.setText("Female");
            } else {
                tvGender.setText("Male");
            }
        }
        // A birth date of 0 counts as unset. Calendar months start at 0, hence the +1. For
        // example, 15 March 2004 gives "2004-3-15", which is shown as "15-Mar-2004".
        if (userData.getDateOfBirth() != 0) {
            Calendar dobCalendar = Calendar.getInstance();
            dobCalendar.setTimeInMillis(userData.getDateOfBirth());
            String date = dobCalendar.get(Calendar.YEAR) + "-"
                    + (dobCalendar.get(Calendar.MONTH) + 1) + "-"
                    + dobCalendar.get(Calendar.DAY_OF_MONTH);
            tvDob.setText(parseDateToddMMyyyy(date));
        }
       
    }

    @Override
    public void onAPIResponse(AppData mResponseData, String tag) {

       if (mResponseData != null && mResponseData.isSucceeded()) {
            // The text is built from the start values stored by updateDOBDisplay, in the same
            // year-month-day form it sent. For example, 2004, 3, 15 gives "2004-3-15", shown as
            // "15-Mar-2004". Any successful reply, whatever its tag, updates this view.
            String date = startYear + "-" + startMonth + "-"
                    + startDay;
            tvDob.setText(parseDateToddMMyyyy(date));
            showLongToast("Profile updated successfully");
        } else {
        	// A null reply shows no message at all.
        	if (mResponseData != null)
        		showShortToast(mResponseData.getErrorMessage());
        }
    }

    @Override
    public void onInternalServerError(String resultMessage, String tag) {
        showShortToast(resultMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showShortToast(e.getMessage());
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }



    /**
     * Turns a year-month-day string into day, short month name and year. The lenient default
     * parser accepts numbers without padding, such as "2004-3-5", which gives "05-Mar-2004". On a
     * parse failure the error is printed and null is returned.
     */
    private String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void updateDOBDisplay(int year, int month, int day) {
        
        startDay = day;
        startMonth = month;
        startYear = year;
        // The picker's month is used without adjustment and is compared below with the stored
        // date's 1-based month.
        String date = year + "-" + month + "-" + day;

        try {
            // If no profile is stored, this throws and the catch below swallows it, so no update
            // is sent.
            long timeStampDOB = QuavodorApplication
                    .getInstance().getNewProfileData()
                    .getDateOfBirth();
            String dob = "";
            Calendar dobCalendar = Calendar.getInstance();
            dobCalendar.setTimeInMillis(timeStampDOB);
            dob = dobCalendar.get(Calendar.YEAR) + "-"
                    + (dobCalendar.get(Calendar.MONTH) + 1) + "-"
                    + dobCalendar.get(Calendar.DAY_OF_MONTH);
            // Equal strings mean the date did not change, so only a log line is written and no
            // request is made. For example, a stored 15 March 2004 and a pick of 2004, 3, 15 both
            // give "2004-3-15".
            if (date.equals(dob)) {
                        MLog.d("EditProfileActivity",
                                "inside if");
            } else {
            // Only the "dob" key is sent. The shared profile's birth date is not changed here; the
            // reply is handled in onAPIResponse.
            Map<String, String> info = new HashMap<String, String>();
            info.put("dob", date);
            new AuthManager(new AuthParser(), this).
                    updateProfile("UPDATE_USER_PROFILE_TAG",info, QuavodorApplication.getInstance().getLoggedInUserId());
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
