/*
 * Lets the user pick a school's country, state and city from server-loaded dropdowns, and then
 * either open a school search screen or type a school name and address and save it. onCreate
 * chooses between the list layout and the manual-entry layout and seeds the location fields from
 * intent extras or the shared NewProfileData. It then fires the country-list and pincode requests.
 * Every server reply comes back through onAPIResponse, keyed by request tag, while dropdown picks
 * come back through getCountry, getState and getCity, which reset the lower levels and fetch the
 * next list. Saving adds the school, stores it in the profile, then updates the user's profile
 * before navigating on.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileBaseActivity;
import com.quavodor.modules.user_profile.user.controller.Adapters.CityAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.CountryAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.StateAdapter;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.quavodor.modules.user_profile.user.util.CustomTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the API listener for every UserManager and AuthManager request it sends and as the
 * InterfaceGetValue handed to the three place adapters and text watchers, so all asynchronous
 * results land in this one object's fields.
 */
public class AddYourSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener, InterfaceGetValue {

    private final String TAG = "DEBUG123-AddYourSchoolActivity";
    // views
    private ImageView IV_school_editImage;
    private ImageView IV_schooledit_closeicon, mCrossIconSchoolNameIv;

    /**
     * Summary row and picker row for the location; the code only ever switches from showing the
     * summary to showing the pickers, never back.
     */
    private LinearLayout mLinearLayout, mAlreadyFilledLinearLayout, mToBeFilledLinearLayout;
    private LinearLayout mCrossImageView;
    private TextView mSchoolLocationTextVIew;
    private AutoCompleteTextView mUpdateSchoolCountry, mUpdateSchoolState, mUpdateSchoolCity;
    private EditText mEditText, mSchoolNameEt, SchoolAddressEditText;

    //vars
    private String Location = null;
    /**
     * Read from the manual-entry views at save time; setSchoolDataForManualSelection later writes
     * them into the profile.
     */
    String SchoolAddress, SchoolName;
    private String SchoolId;
    // vars for school country details
    private String UserSelectedCountry, UserSelectedState, userSelectedCity;
    /**
     * Ids are kept as strings, with "" meaning not chosen. For a country other than India,
     * getCountry sets the state id to "0", so the all-non-empty check in isValidate still passes
     * without a state.
     */
    private String UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId;

    // manual add school screen
    private boolean is_add_your_school_manually;
    private Button btn_save_school;
    private String school_name_search;
    private int themeColor;

    /**
     * Static loading dialog used while the country and state lists load; each onCreate creates it
     * anew, and it is dismissed on the countries reply or error and when the country or state list
     * is shown.
     */
    public static Dialog dialog;

    CountryAdapter countryAdapter;
    StateAdapter stateAdapter;
    CityAdapter cityAdapter;
    private String parentActivity;
    private int sdk = Build.VERSION.SDK_INT;
    /**
     * These flags only ever switch views on in checkDropDownVisiblity. Setting one false does not
     * disable its view; it only stops later calls from re-enabling it.
     */
    private Boolean CountryDropdownVisible = true, StateDropdownVisible = true, CityDropdownVisible = true;
    private Boolean mEditTextVisible = false, mSchoolAdditionTextBoxVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get intent extras
        Bundle extras = getIntent().getExtras();
        // If there are no extras, the first getBoolean throws and the catch swallows it. Every
        // field below then keeps its default, so the manual layout is off and the ids stay null
        // until overwritten.
        try {
            is_add_your_school_manually = extras.getBoolean("add_your_school_manually", false);
            UserSelectedCountry = extras.getString("school_country_address_name", "");
            UserSelectedState = extras.getString("school_state_address_name", "");
            userSelectedCity = extras.getString("school_city_address_name", "");
            UserSelectedCountryId = extras.getString("school_country_address_id", "");
            UserSelectedStateId = extras.getString("school_state_address_id", "");
            UserSelectedCityId = extras.getString("school_city_address_id", "");
            school_name_search = extras.getString("school_name_search", "");

        } catch (Exception e) { // missing extras are handled below
        }
        // parentActivity drives onboarding behaviour throughout: back is ignored, the cross icon
        // is hidden, and the edit-icon launch forwards the onboarding tag.
        if (extras == null) {
            parentActivity = "EditProfile";
        } else {
            parentActivity = extras.getString("parentActivity", "EditProfile");
        }

        // Set layout
        onSetContentView(R.layout.add_your_school);

        getLayoutElementViewsById();
        btn_save_school = (Button) findViewById(R.id.btn_save_school);
        // set layout as needed
        if (is_add_your_school_manually) {
            // Exactly one of the two containers is visible: the manual name-and-address form or
            // the location list.
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.VISIBLE);
            findViewById(R.id.list_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.GONE);
        }
        // Must exist before getCountryList shows it a few steps later.
        dialog = ProfileUtils.createDialog(this);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // In list mode the shared profile's school location replaces any extras; in manual mode
        // the values passed by the caller are kept.
        if (!is_add_your_school_manually) {
            try {

                UserSelectedCountry = newProfileData.getSchoolCountryName();
                UserSelectedState = newProfileData.getSchoolStateName();
                userSelectedCity = newProfileData.getSchoolCityName();

                // Prefixing with "" turns the numeric ids into strings, so these are never null,
                // even when the profile holds no school location.
                UserSelectedCountryId = "" + newProfileData.getSchoolCountryId();
                UserSelectedStateId = "" + newProfileData.getSchoolStateId();
                UserSelectedCityId = "" + newProfileData.getSchoolCityId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The label reads "state, city" for India and "country, city" elsewhere, e.g. state Kerala
        // and city Kochi give "Kerala, Kochi". A null city name skips this, and a null country
        // name throws and is caught, leaving Location null so no label is set.
        try {
            // Check if school city name is set
            if (newProfileData.getSchoolCityName() != null) {
                // Build location text
                if (newProfileData.getSchoolCountryName().equals("India")) {
                    Location = UserSelectedState + ", " + userSelectedCity;
                } else {
                    Location = UserSelectedCountry + ", " + userSelectedCity;
                }
                // Enable school edit text
                mEditTextVisible = true;
                // Update UI according to visibility settings
                checkDropDownVisiblity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSpecificTextVariables();
        // When the profile has no state, the pickers replace the summary. Clearing
        // mEditTextVisible here does not undo any enabling done by the earlier
        // checkDropDownVisiblity call.
        try {
            // Show location fields when no state is set
            if (newProfileData.getStateName() == null) {
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
                mEditTextVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Manual school adding settings
        if (is_add_your_school_manually) {
            // Prefills the name with the text the user searched for and puts the cursor at its end
            // so typing continues it.
            mSchoolNameEt.setText(school_name_search);
            mSchoolNameEt.setSelection(mSchoolNameEt.getText().length());
        }
        // Hide cross icon during onboarding
        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            mCrossImageView.setVisibility(View.GONE);
        }
        checkDropDownVisiblity();
        customOnClickListeners();
        // The countries load at once, so the country dropdown already has items by the time the
        // user taps it.
        getCountryList();
        // Update theme color
        setColorTheme();
        // Download user details from pincode
        showProgressDialog();
        // Sent last, so its reply, handled under GET_INFO_FROM_PINCODE, overwrites the location
        // names and ids set above from the extras or the profile.
        new UserManager(new UserParser(), this).getDetailsFromPin("GET_INFO_FROM_PINCODE", "" + newProfileData.getUserId());

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Paints the top bar and save button in the primary colour and gives the button a press
     * effect. The save action is started from ACTION_UP here, not from a click listener.
     */
    private void setColorTheme() {
        // Get theme color
        themeColor = ContextCompat.getColor(AddYourSchoolActivity.this,
                R.color.color_primary);
        // Set color to various views accordingly
        RelativeLayout top_bar_view = (RelativeLayout) findViewById(R.id.add_your_school_top_bar_view_id);
        top_bar_view.setBackgroundColor(themeColor);
        btn_save_school.setBackgroundColor(themeColor);
        btn_save_school.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Darken button while pressed
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Darkens the theme colour by a factor of 0.9 while the finger is down.
                    int color = ProfileUtils.darker(themeColor, 0.9);
                    btn_save_school.setBackgroundColor(color);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Change color to default color
                    btn_save_school.setBackgroundColor(themeColor);
                    onClickSaveBtn();
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after this listener.
                return false;
            }
        });
    }

    private void setSpecificTextVariables() {
        // Truncate long location text
        if (Location != null) {
            // A label longer than 30 characters keeps its first 29 and gains "...", e.g. a
            // 40-character label becomes 32 characters; a label of 30 or fewer is shown unchanged.
            if (Location.length() > 30) {
                Location = Location.substring(0, 30 - 1) + "" + "...";
            }
            mSchoolLocationTextVIew.setText(Location);
        }
        // These placeholders are real text, not hints, which is why validateCountryAddress and
        // validateStateAddress compare the field text against them; changing one side alone breaks
        // validation.
        mUpdateSchoolCountry.setText("Select Country");
        mUpdateSchoolState.setText("Select State");
        mUpdateSchoolCity.setText("Select City");
    }

    /**
     * Looks up every view used later. It must run after onSetContentView and before any listener
     * or visibility code touches these fields.
     */
    private void getLayoutElementViewsById() {
        IV_school_editImage = (ImageView) findViewById(R.id.s_school_edittext);
        mLinearLayout = (LinearLayout) findViewById(R.id.list_ll);
        mCrossImageView = (LinearLayout) findViewById(R.id.image_view);
        IV_schooledit_closeicon = (ImageView) findViewById(R.id.schooledit_closeicon);
        mSchoolLocationTextVIew = (TextView) findViewById(R.id.school_name_id);
        mUpdateSchoolCountry = (AutoCompleteTextView) findViewById(R.id.s_profileupdate_country);
        mUpdateSchoolState = (AutoCompleteTextView) findViewById(R.id.s_profileupdate_state);
        mUpdateSchoolCity = (AutoCompleteTextView) findViewById(R.id.s_profileupdate_city);
        mEditText = (EditText) findViewById(R.id.school_edit_text_id);
        mAlreadyFilledLinearLayout = (LinearLayout) findViewById(R.id.list_ll_1);
        mToBeFilledLinearLayout = (LinearLayout) findViewById(R.id.s_profileupdate_location_ll);
        mCrossIconSchoolNameIv = (ImageView) findViewById(R.id.schooledit_closeicon_add_school_manually);
        mSchoolNameEt = (EditText) findViewById(R.id.school_edit_text_id_manually);
        SchoolAddressEditText = (EditText) findViewById(R.id.school_address_edt);
    }

    @Override
    public void onBackPressed() {
        destroyActivity();
    }

    /**
     * During onboarding back does nothing, so the only ways out are the cross icon, the edit icon
     * or a successful save.
     */
    private void destroyActivity() {
        // Back is ignored during onboarding
        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            return;
        }
        finish();
    }

    private void customOnClickListeners() {
        mCrossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In onboarding the cross skips this step by asking AppNavigationManager for the
                // next screen from the shared profile, then closes this one; otherwise it just
                // closes.
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    // Navigate to next screen
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    AppNavigationManager appNavigationManager = new AppNavigationManager();
                    appNavigationManager.navigate(AddYourSchoolActivity.this, newProfileData);
                }
                finish();

            }
        });
        // Swaps the read-only location summary for the editable pickers.
        IV_school_editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        IV_schooledit_closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mCrossIconSchoolNameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSchoolNameEt.setText("");
            }
        });
        // Set on click listener to country autocomplete text view
        mUpdateSchoolCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if internet is connected or not
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    // Show list as needed
                    mUpdateSchoolCountry.showDropDown();
                } else {
                    // Show error message
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        CustomTextWatcher customTextWatcher = new CustomTextWatcher(mUpdateSchoolCountry, this);
        // Set on click listener to state auto complete text view
        mUpdateSchoolState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state or city list is requested only once a valid country is held.
                if (!validateCountryAddress()) {
                    return;
                }
                // Check if internet is connected or not
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    // Show list
                    if (stateAdapter != null && stateAdapter.getCount() > 0) {
                        mUpdateSchoolState.showDropDown();
                    } else {
                        // Check if selected country is India
                        if (QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() == 1 ||
                                UserSelectedCountry.equalsIgnoreCase("India")) {
                            // Get list of states
                            getStates();
                        } else {
                            // Get cities list
                            getCities();
                        }
                    }

                } else {
                    // Show error message
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        CustomTextWatcher customTextWatcher1 = new CustomTextWatcher(mUpdateSchoolState, this);
        // Set on click listener to city auto complete text view
        mUpdateSchoolCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For India a state must be chosen first; for other countries the country check
                // alone is enough.
                if (!validateStateAddress()) {
                    return;
                }
                // Check if internet is connected or not
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    // Show list as needed
                    if (cityAdapter != null && cityAdapter.getCount() > 0) {
                        mUpdateSchoolCity.showDropDown();
                    } else {
                        // Get list of cities
                        getCities();
                    }
                } else {
                    // Show error message
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        CustomTextWatcher customTextWatcher2 = new CustomTextWatcher(mUpdateSchoolCity, this);
    }

    /**
     * Shows the shared dialog before the request; onAPIResponse, both error callbacks and
     * setcountryList dismiss it.
     */
    private void getCountryList() {
        dialog.show();
        // Send request to download countries list
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.getCountriesList("GET_COUNTRIES");
    }

    /**
     * Fails if the field still shows the placeholder, or if the held name or id is null or empty,
     * e.g. the text "Select Country" fails even when an id is held.
     */
    private boolean validateCountryAddress() {
        if (mUpdateSchoolCountry != null) {
            if (mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("Select Country")) {
                showShortToast("Please select Country");
                return false;
            }
        }
        // Check if selected country is empty or not
        if (TextUtils.isEmpty(UserSelectedCountry) || TextUtils.isEmpty(UserSelectedCountryId)) {
            showShortToast("Please select Country");
            return false;
        }
        return true;
    }

    private boolean validateStateAddress() {
        // Check if country is empty
        if (!validateCountryAddress()) {
            return false;
        }
        // Validate country is India or Not
        if (mUpdateSchoolCountry != null) {
            // Only when the country field reads "India" (in any case) is a state required, both as
            // non-placeholder text and as a non-empty id.
            if (mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("India")) {
                if (mUpdateSchoolState != null) {
                    if (mUpdateSchoolState.getText().toString().equalsIgnoreCase("Select State")) {
                        showShortToast("Please select State");
                        return false;
                    }
                }
                if (TextUtils.isEmpty(UserSelectedStateId)) {
                    showShortToast("Please select State");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enables the views whose flags are set and colours the state field black or silver. A false
     * flag leaves a view's enabled state as it was, so callers disable views first and then call
     * this.
     */
    private void checkDropDownVisiblity() {
        if (CountryDropdownVisible) {
            mUpdateSchoolCountry.setEnabled(true);
        }
        if (StateDropdownVisible) {
            mUpdateSchoolState.setEnabled(true);
            mUpdateSchoolState.setTextColor(getResources().getColor(R.color.black));
        } else {
            mUpdateSchoolState.setTextColor(getResources().getColor(R.color.silver));
        }
        if (CityDropdownVisible) {
            mUpdateSchoolCity.setEnabled(true);
            mUpdateSchoolCity.setTextColor(getResources().getColor(R.color.black));
        }

        if (mSchoolAdditionTextBoxVisible) {
            mSchoolNameEt.setEnabled(true);
            SchoolAddressEditText.setEnabled(true);
        }
        if (mEditTextVisible) {
            mEditText.setEnabled(true);
        }
    }

    /*
     * Saves the manually entered school
     */
    public void onClickSaveBtn() {
        // The texts are copied into fields before validating, because isValidate checks SchoolName
        // and SchoolAddress, not the views.
        UserManager userManager = new UserManager(new UserParser(), this);
        SchoolName = mSchoolNameEt.getText().toString();
        SchoolAddress = SchoolAddressEditText.getText().toString();
        if (isValidate()) {
            // The button is disabled for two seconds to damp repeated taps while the request is in
            // flight.
            setButtonDisabled();
            showProgressDialog();
            // Send request to add school manually
            userManager.addSchoolManually("ADD_SCHOOL_MANUALLY_TAG", SchoolName, SchoolAddress, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId);
        }
    }

    private void setButtonDisabled() {
        btn_save_school.setEnabled(false);
        // A Handler created on the UI thread posts the re-enable back to that thread after 2000
        // ms, whether or not the request has answered.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                btn_save_school.setEnabled(true);
            }
        };
        handler.postDelayed(r, 2000);
    }

    /**
     * Requires all three ids non-empty, then a name and an address that are neither empty nor the
     * text "null" in any case. For example, a foreign school with state id "0", a city id and both
     * texts filled passes. A null id throws here.
     */
    private boolean isValidate() {
        if (UserSelectedCountryId.equals("") || UserSelectedStateId.equals("") || UserSelectedCityId.equals("")) {
            showLongToast("Please  fill all details");
            return false;
        } else if (SchoolName != null && SchoolName.equalsIgnoreCase("") || SchoolName.equalsIgnoreCase("null")) {
            showLongToast("Please  enter your school name");
            return false;
        } else if (SchoolAddress != null && SchoolAddress.equalsIgnoreCase("") || SchoolAddress.equalsIgnoreCase("null")) {
            showLongToast("Please  enter your school address");
            return false;
        }

        return true;
    }

    /**
     * Handles taps on the school text field. It opens AddSchoolActivity with the current location,
     * passing "OnBoardingSplashActivity" as parent only during onboarding, then finishes this
     * screen so it leaves the back stack.
     */
    public void onClickEditIcon(View v) {
        if (v.getId() == R.id.school_edit_text_id) {
            if (UserSelectedCountryId != null) {
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, "OnBoardingSplashActivity");
                } else {
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState, userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, null);
                }
            } else {
                // With no held country id, the names and ids come from the shared profile instead;
                // the int city id is turned into a string like the others.
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    String countryName = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String stateName = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String cityName = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String countryId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId();
                    String stateId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId();
                    int cityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, countryName, stateName, cityName, countryId, stateId, "" + cityId, "OnBoardingSplashActivity");
                } else {
                    String countryName = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String stateName = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String cityName = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String countryId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId();
                    String stateId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId();
                    int cityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, countryName, stateName, cityName, countryId, stateId, "" + cityId, null);
                }
            }
            finish();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // Runs for every reply. The progress dialog is hidden first, and only a reply with
        // isSucceeded set reaches the switch.
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {


            switch (requestTag) {
                case "ADD_SCHOOL_MANUALLY_TAG":
                    try {
                        // This reply carries a JSON string, unlike the list replies, which carry
                        // List<Place>, and the pincode reply, which carries a JSONObject.
                        JSONObject jsonObject = new JSONObject((String) data.getData());
                        SchoolId = jsonObject.getString("school_id");
                        // Store school details in the profile data
                        setSchoolDataForManualSelection();
                        // Add school to user profile
                        if (!TextUtils.isEmpty(SchoolId)) {
                            // The new school id is linked to the logged-in user by a second
                            // request. An empty id falls through to break, and no update is sent.
                            showProgressDialog();
                            Map<String, String> params = new HashMap<>();
                            params.put("school_id", SchoolId);
                            AuthManager authManager = new AuthManager(new AuthParser(), this);
                            authManager.updateProfile("UPDATE_USER_PROFILE_TAG", params, QuavodorApplication.getInstance().getLoggedInUserId());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "UPDATE_USER_PROFILE_TAG":
                    // Get user profile object
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The event is tracked, the toast shown and the next screen chosen from the
                    // stored profile only after the profile update succeeds.
                    if (profileData != null) {
                        // Web engage event
                        Map<String, Object> params = new HashMap<>();
                        params.put("UserId", profileData.getUserId());
                        AppUtils.trackWebEngageEvent("Filled School", params);
                        // Redirect to next screen
                        Toast.makeText(this, "Your school info has been updated..", Toast.LENGTH_SHORT).show();
                        AppNavigationManager appNavigationManager = new AppNavigationManager();
                        appNavigationManager.navigate(this, profileData);
                    }
                    break;
                case "GET_COUNTRIES":
                    // The cast relies on the reply for this tag holding a List<Place>; any other
                    // type throws ClassCastException here.
                    setcountryList((List<Place>) data.getData());
                    break;

                case "GET_STATES":
                    setStateList((List<Place>) data.getData());
                    break;

                case "GET_CITIES":
                    setCityList((List<Place>) data.getData());
                    break;
                case "GET_INFO_FROM_PINCODE":
                    // Get server response
                    JSONObject jsonObject = (JSONObject) data.getData();
                    // Parse response
                    try {
                        // optString yields "" for a missing key. The results fill the ids and
                        // names that the validators, getCities and the save request read.
                        UserSelectedCityId = AppUtils.parseString(jsonObject.optString("city_id"), "");
                        UserSelectedStateId = AppUtils.parseString(jsonObject.optString("state_id"), "");
                        UserSelectedCountryId = AppUtils.parseString(jsonObject.optString("country_id"), "");

                        userSelectedCity = AppUtils.parseString(jsonObject.optString("city_name"), "");
                        UserSelectedState = AppUtils.parseString(jsonObject.optString("state_name"), "");
                        UserSelectedCountry = AppUtils.parseString(jsonObject.optString("country_name"), "");

                        // Each picker shows the filled name with the cursor at its end.
                        mUpdateSchoolCountry.setText(UserSelectedCountry);
                        mUpdateSchoolCountry.setSelection(UserSelectedCountry.length());
                        mUpdateSchoolState.setText(UserSelectedState);
                        mUpdateSchoolState.setSelection(UserSelectedState.length());
                        mUpdateSchoolCity.setText(userSelectedCity);
                        mUpdateSchoolCity.setSelection(userSelectedCity.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // The progress dialog is hidden again here, except after the profile update request is
        // sent above, where it stays shown until that reply arrives.
        if ("GET_COUNTRIES".equals(requestTag)) {
            dialog.dismiss();
        }
        hideProgressDialog();
    }

    /**
     * Copies the selected location and the typed school into the shared profile, converting ids
     * with Utils.parseInt and a default of 0, then hands the profile to
     * AuthManager.updateUserProfile. It runs before the server profile update is sent.
     */
    private void setSchoolDataForManualSelection() {
        // Get user profile data object
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Set school details to user object
        newProfileData.setSchoolName(SchoolName);
        newProfileData.setSchoolCityName(userSelectedCity);
        newProfileData.setSchoolStateName(UserSelectedState);
        newProfileData.setSchoolCountryName(UserSelectedCountry);
        newProfileData.setSchoolAddress(SchoolAddress);
        newProfileData.setSchoolCityId(Utils.parseInt(UserSelectedCityId, 0));
        newProfileData.setSchoolCountryId(Utils.parseInt(UserSelectedCountryId, 0));
        newProfileData.setSchoolStateId(Utils.parseInt(UserSelectedStateId, 0));
        // Update user profile object
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(newProfileData);
    }

    @Override
    public void onInternalServerError(String info, String requestTag) {
        // On an error, hides the loading indicator that matches the tag and shows the server's
        // message.
        hideProgressDialog();
        if ("GET_COUNTRIES".equals(requestTag)) {
            dialog.dismiss();
        }
        showShortToast(info);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showShortToast(e.toString());
        hideProgressDialog();
        if ("GET_COUNTRIES".equals(requestTag)) {
            dialog.dismiss();
        }
    }

    /**
     * Each list call builds a fresh adapter with this activity as its InterfaceGetValue, replacing
     * the old adapter, and opens the dropdown at once.
     */
    public void setcountryList(List<Place> parsedCountriesData) {
        countryAdapter = new CountryAdapter(AddYourSchoolActivity.this, R.layout.e_spinner_item, parsedCountriesData, this);
        mUpdateSchoolCountry.setAdapter(countryAdapter);
        countryAdapter.setNotifyOnChange(true);
        mUpdateSchoolCountry.showDropDown();
        dialog.dismiss();
    }

    public void setStateList(List<Place> parsedCountriesData) {
        stateAdapter = new StateAdapter(AddYourSchoolActivity.this, R.layout.e_spinner_item, parsedCountriesData, this);
        mUpdateSchoolState.setAdapter(stateAdapter);
        stateAdapter.setNotifyOnChange(true);
        mUpdateSchoolState.showDropDown();
        dialog.dismiss();
    }

    public void setCityList(List<Place> parsedCountriesData) {
        cityAdapter = new CityAdapter(AddYourSchoolActivity.this, R.layout.e_spinner_item, parsedCountriesData, this);
        mUpdateSchoolCity.setAdapter(cityAdapter);
        cityAdapter.setNotifyOnChange(true);
        // No dialog dismissal happens here; getCities does not show the shared dialog.
        mUpdateSchoolCity.showDropDown();
    }

    @Override
    public void getCountry(String key, String value) {
        UserSelectedCountryId = key;
        UserSelectedCountry = value;
        mUpdateSchoolCountry.setText(value);
        mUpdateSchoolCountry.setSelection(value.length());
        mUpdateSchoolCountry.dismissDropDown();
        stateAdapter = null;
        cityAdapter = null;
        // Check if selected country is India
        if (UserSelectedCountry.equals("India")) {
            // Enable India oriented settings
            StateDropdownVisible = true;
            CityDropdownVisible = true;
            // Clear selected state
            UserSelectedStateId = "";
            getStates();
        } else {
            // Enable foreign country settings
            StateDropdownVisible = false;
            CityDropdownVisible = true;
            UserSelectedStateId = "0";
            getCities();
        }
        // Clear object values
        UserSelectedCityId = "";
        mUpdateSchoolCity.setText("");
        mUpdateSchoolState.setText("");
        mUpdateSchoolState.setHint("Select State");
        mUpdateSchoolCity.setHint("Select City");
        // Both lower fields are disabled here, and checkDropDownVisiblity then re-enables
        // whichever ones its flags allow.
        mUpdateSchoolState.setEnabled(false);
        mUpdateSchoolCity.setEnabled(false);
        checkDropDownVisiblity();

    }

    @Override
    public void getState(String key, String value) {
        // Picking a state clears any chosen city and loads the cities for that state.
        UserSelectedStateId = key;
        UserSelectedState = value;
        mUpdateSchoolState.setText(value);
        mUpdateSchoolState.setSelection(value.length());
        mUpdateSchoolState.dismissDropDown();
        cityAdapter = null;
        mUpdateSchoolCity.setText("");
        mUpdateSchoolCity.setHint("Select City");
        UserSelectedCityId = "";
        mUpdateSchoolCity.setEnabled(false);
        CityDropdownVisible = true;
        checkDropDownVisiblity();
        getCities();

    }

    @Override
    public void getCity(String key, String value) {
        // A chosen city completes the location, so the flags for the name, address and school
        // search fields are switched on.
        userSelectedCity = value;
        UserSelectedCityId = key;
        mUpdateSchoolCity.setText(value);
        mUpdateSchoolCity.setSelection(value.length());
        mUpdateSchoolCity.dismissDropDown();
        mSchoolAdditionTextBoxVisible = true;
        mEditTextVisible = true;
        checkDropDownVisiblity();
    }

    /**
     * Null ids fall back to the profile's ids. Cities in India are listed by state id and those
     * elsewhere by country id, and that id and the country name are also given to the UserParser.
     */
    private void getCities() {
        // Fall back to profile country
        String country_id = UserSelectedCountryId;
        if (country_id == null) {
            country_id = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        // Fall back to profile state
        String state_id = UserSelectedStateId;
        if (state_id == null) {
            state_id = QuavodorApplication.getInstance().getNewProfileData().getMnStateId() + "";
        }
        // Check if selected country is India
        if (UserSelectedCountry.equals("India")) {
            UserManager userManager = new UserManager(new UserParser(state_id, UserSelectedCountry), this);
            userManager.getCitiesList("GET_CITIES", Utils.parseInt(state_id, 0), UserSelectedCountry);
        } else {
            UserManager userManager = new UserManager(new UserParser(country_id, UserSelectedCountry), this);
            userManager.getCitiesList("GET_CITIES", Utils.parseInt(country_id, 0), UserSelectedCountry);
        }
    }

    /**
     * States are requested by the held country id, or by the profile's country id when it is null.
     */
    private void getStates() {
        // Fall back to profile country
        String countryId = UserSelectedCountryId;
        if (countryId == null) {
            countryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        // Request to get states list
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.getStatesList("GET_STATES", Utils.parseInt(countryId, 0));
    }
}
