/*
 * Edits one profile field of the signed-in user, picked by addressField: the view is filled from
 * the cached profile, and setFocus shows and focuses only that field's input. Save compares the
 * trimmed input with the cached value and validates it. It then posts that single key to the
 * server through AuthManager, with this fragment as the listener. The flag for the field is set
 * before posting and is read by onAPIResponse, which updates the cached profile and finishes the
 * host activity. Every callback casts the host activity to BaseActivity, so the fragment must live
 * in one.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AccountDetailsFragment extends Fragment implements OnAPIResponseListener {
    /**
     * Static, and restored from this instance's arguments when the view is created. It must be
     * set before the view is created.
     */
    private static String addressField;
    private EditText etUserName;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmailName;
    private EditText etAlternateId;
    private LinearLayout llViewContainer;
    private Button saveButton;
    private TextInputLayout tiUserName;
    private TextInputLayout tiEmail;
    private TextInputLayout tiFirstName;
    private TextInputLayout tiLastName;
    private TextInputLayout tiAltEmail;
    /**
     * Used only to validate a new user name before it is posted.
     */
    private UserManager userManager;
    String dataFieldToSave;
    /**
     * Cached profile taken on view creation and taken again after a successful update. Save uses
     * it as the baseline for "no changes"; when it is null, any input counts as changed.
     */
    private NewProfileData userProfile;
    /**
     * Each flag is set just before its field is posted and is read in onAPIResponse to choose what
     * to update. No code in this class clears them, so a flag stays true even if the post was
     * skipped for lack of network.
     */
    private boolean c_fName, c_lName, c_uName, c_mobile, c_email, c_altEmail;

    /**
     * The field name goes both into the static and into the arguments. The arguments let
     * onCreateView restore it after the fragment is recreated.
     */
    public static Fragment newInstance(String address_field) {
        addressField = address_field;
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putString("address_field", address_field);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            // The argument takes priority; the static value is only the default when the key is
            // absent.
            addressField = getArguments().getString("address_field", addressField);
        }
        View rootView = inflater.inflate(
                R.layout.fragment_profile_settings_item_account, container, false);
        // Read before setUserData runs, so the no-change check compares against the profile as it
        // was when the view opened.
        userProfile = QuavodorApplication.getInstance().getNewProfileData();

        userManager = new UserManager();
        // Binds the views first, because setUserData and the click listener below use these
        // fields.
        getInitValues(rootView);
        setUserData();

        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSaveUserProfileData();
            }
        });

        return rootView;
    }


    /**
     * Looks up every input and its layout in the inflated view. setAllCaps(false) keeps the user
     * name shown in the case it was typed.
     */
    private void getInitValues(View rootView) {
        etUserName = (EditText) rootView.findViewById(R.id.tvUserName);
        etUserName.setAllCaps(false);
        etFirstName = (EditText) rootView.findViewById(R.id.tvFirstName);
        etLastName = (EditText) rootView.findViewById(R.id.tvLastName);
        etEmailName = (EditText) rootView.findViewById(R.id.tvEmailName);
        etAlternateId = (EditText) rootView.findViewById(R.id.tvAlternateId);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        tiUserName = (TextInputLayout) rootView.findViewById(R.id.tiName);
        tiEmail = (TextInputLayout) rootView.findViewById(R.id.tiEmail);
        tiFirstName = (TextInputLayout) rootView.findViewById(R.id.tiFirstName);
        tiLastName = (TextInputLayout) rootView.findViewById(R.id.tiLastName);
        tiAltEmail = (TextInputLayout) rootView.findViewById(R.id.tiAlternateEmail);

    }

    /**
     * Copies each cached value into its input only when it is non-null and not the literal text
     * "null". With no cached profile it returns early, and setFocus is then never called, so no
     * input is made visible or focused.
     */
    private void setUserData() {

        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data == null) {
            return;
        }
        if(data.getUsername()!=null && !data.getUsername().equalsIgnoreCase("null")) {
            etUserName.setText(data.getUsername().toString());
        }

        // An existing user name can not be edited again
        if(data.getUsername()!=null && !data.getUsername().equalsIgnoreCase("null")) {
            // Disabling the input keeps an existing name read-only, so in practice only a
            // first-time name reaches the UserName save path.
            etUserName.setEnabled(false);
            etUserName.setClickable(false);
        }

        if(data.getFirstName()!=null && !data.getFirstName().equalsIgnoreCase("null")){
            etFirstName.setText(data.getFirstName().toString());

        }
        etFirstName.setFocusable(true);
        // Puts the cursor after the last character, e.g. "Ann" gives selection 3. isEmpty also
        // skips an empty name, where a selection is not needed.
        if(!TextUtils.isEmpty(data.getFirstName())&& !data.getFirstName().equalsIgnoreCase("null")){
            etFirstName.setSelection(data.getFirstName().toString().length());
        }
        if(data.getLastName()!=null&& !data.getLastName().equalsIgnoreCase("null")){
            etLastName.setText(data.getLastName().toString());
        }
        if(data.getEmail()!=null && !data.getEmail().equalsIgnoreCase("null")){
            etEmailName.setText(data.getEmail().toString());
        }
        if(data.getAlternateEmail()!=null && !data.getAlternateEmail().equalsIgnoreCase("null")) {
            etAlternateId.setText(data.getAlternateEmail().toString());
        }

        setFocus();

    }

    /**
     * Makes the layout for the chosen field visible and focuses its input. A value that matches no
     * case shows and focuses nothing. addressField must not be null, since a switch on a null
     * String throws.
     */
    public void setFocus() {
        switch (addressField) {
            case "UserName":
                this.tiUserName.setVisibility(View.VISIBLE);
                this.etUserName.requestFocus();
                break;
            case "FirstName":
                this.tiFirstName.setVisibility(View.VISIBLE);
                this.etFirstName.requestFocus();
                break;
            case "LastName":
                this.tiLastName.setVisibility(View.VISIBLE);
                this.etLastName.requestFocus();
                break;
            case "EmailName":
                this.tiEmail.setVisibility(View.VISIBLE);
                this.etEmailName.requestFocus();
                break;
            case "AlternateId":
                this.tiAltEmail.setVisibility(View.VISIBLE);
                this.etAlternateId.requestFocus();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if(getActivity()!=null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
        }
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "UPDATE_USER_PROFILE_TAG":
                    // Fetched again so that the name updates below act on the current cached
                    // profile object.
                    userProfile = QuavodorApplication.getInstance().getNewProfileData();
                    Toast.makeText(getContext(), "Profile updated successfully", Toast.LENGTH_LONG).show();
                    if(c_uName){
                        if(userProfile.getUsername()!=null && !userProfile.getUsername().equalsIgnoreCase("null")) {
                            userProfile.setUsername(userProfile.getUsername());
                        }
                    }
                    if(c_fName){
                        if (userProfile.getFirstName()!=null && !userProfile.getFirstName().equalsIgnoreCase("null")) {
                            userProfile.setFirstName(userProfile.getFirstName());
                            // Full name is first and last name joined by one space, e.g. "A" and
                            // "B" give "A B"; without a last name it is the first name alone.
                            String lastName = userProfile.getLastName();
                            userProfile.setFullName((lastName == null || lastName.equalsIgnoreCase("null"))
                                    ? userProfile.getFirstName()
                                    : userProfile.getFirstName()+" "+lastName);
                        }
                    }
                    if(c_lName){
                        if (userProfile.getLastName()!=null && !userProfile.getLastName().equalsIgnoreCase("null")){
                            userProfile.setLastName(userProfile.getLastName());
                            // Joins first and last name with one space, e.g. "A" and "B" give "A
                            // B".
                            userProfile.setFullName(userProfile.getFirstName()+" "+userProfile.getLastName());
                        }
                    }
                    if(c_email){
                        if (userProfile.getEmail()!=null && !userProfile.getEmail().equalsIgnoreCase("null")) {
                            userProfile.setEmail(userProfile.getEmail());
                        }
                    }
                    if(c_altEmail) {
                        if (userProfile.getAlternateEmail()!=null && !userProfile.getAlternateEmail().equalsIgnoreCase("null")) {
                            userProfile.setAlternateEmail(userProfile.getAlternateEmail());
                        }
                    }
                    if(getActivity()!=null) {
                        // Closes the editing screen once the update has been applied.
                        getActivity().finish();
                    }
                    break;
            }
        } else {
            if(getActivity()!=null) {
                ((BaseActivity)getActivity()).handleCommonErrors(appData);
            }

        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        if(getActivity()!=null){
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showLongToast(errorMessage);
            getActivity().finish();
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        if(getActivity()!=null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showLongToast(ex.toString());
            getActivity().finish();
        }
    }


    /**
     * Dispatches on the same addressField as setFocus, so the field saved is the one on screen.
     * Each case toasts "No changes to save" when the trimmed input equals the cached value.
     * Otherwise it validates the input, sets the flag and posts.
     */
    private void validateAndSaveUserProfileData() {

        switch (addressField) {
            case "UserName":

                // Trimmed input is compared with the cached value. If the cached value is null
                // they never match, so the value goes on to the checks below.
                if (userProfile == null || !this.etUserName.getText().toString().trim().equals(userProfile.getUsername())) {
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(
                            etUserName, "Please enter Name", tiUserName)) {
                        c_uName = true;

                            // validateUserName returns a message and an isValid value. The message
                            // is shown as a toast whether or not the name is valid.
                            ContentValues nameCheck = userManager.validateUserName(
                                    etUserName.getText().toString().trim());
                            ((BaseActivity) getActivity()).showShortToast(nameCheck.getAsString("message"));
                            // The message from validateUserName is shown as a toast. The name is
                            // posted only when it is valid.
                            if (nameCheck.getAsBoolean("isValid")) {
                                postUserProfileTOServer("username", etUserName.getText().toString().trim());
                            }

                    }else {
                        ((BaseActivity)getActivity()).showShortToast("User can  edit user name first time only");
                    }
                } else {
                    ((BaseActivity)getActivity()).showShortToast("No changes to save");
                }
                break;
            case "FirstName":
                // When the input is unchanged the blank check never runs. When userProfile is
                // null, even an empty input reaches the blank check.
                if (userProfile == null || !this.etFirstName.getText().toString().trim().equals(userProfile.getFirstName())) {
                    dataFieldToSave = etFirstName.getText().toString().trim();
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(
                            this.etFirstName, "Please enter First Name", tiFirstName)) {
                        c_fName = true;
                        postUserProfileTOServer("first_name", etFirstName.getText().toString().trim());
                    }
                } else {
                    ((BaseActivity)getActivity()).showShortToast("No changes to save");
                }
                break;
            case "LastName":
                if (userProfile == null || !this.etLastName.getText().toString().trim().equals(userProfile.getLastName())) {
                    dataFieldToSave = etLastName.getText().toString().trim();
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(
                            this.etLastName, "Please enter Last Name", tiLastName)) {
                        c_lName = true;
                        postUserProfileTOServer("last_name", etLastName.getText().toString().trim());
                    }
                } else {
                    ((BaseActivity)getActivity()).showShortToast("No changes to save");
                }
                break;
            case "EmailName":
                if (userProfile == null || !this.etEmailName.getText().toString().trim().equals(userProfile.getEmail())) {
                    dataFieldToSave = etEmailName.getText().toString().trim();
                    // Email fields use the email-format check in place of the blank check, with
                    // errors shown on tiEmail.
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isEmailIdValid(
                            this.etEmailName, tiEmail)) {
                        c_email = true;
                        postUserProfileTOServer("email", etEmailName.getText().toString().trim());
                    }
                } else {
                    ((BaseActivity)getActivity()).showShortToast("No changes to save");
                }
                break;
            case "AlternateId":
                if (userProfile == null || !this.etAlternateId.getText().toString().trim().equals(userProfile.getAlternateEmail())) {
                    dataFieldToSave = etAlternateId.getText().toString().trim();
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isEmailIdValid(
                            this.etAlternateId, tiAltEmail)) {
                        c_altEmail = true;
                        postUserProfileTOServer("alternate_email", etAlternateId.getText().toString().trim());
                    }
                } else {
                    ((BaseActivity)getActivity()).showShortToast("No changes to save");
                }
                break;

        }
    }

    /**
     * Posts a one-entry map, such as first_name to "Ann", with the tag UPDATE_USER_PROFILE_TAG and
     * the logged-in user's id. Passing this as the listener routes the result to onAPIResponse and
     * the error callbacks. When offline it shows a toast and sends nothing.
     */
    private void postUserProfileTOServer(final String key, final String value){
        if(AppUtils.isNetworkConnected(getContext())){
            Map<String, String> param = new HashMap<String, String>();
            param.put(key,value);
            new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG",param,
                    QuavodorApplication.getInstance().getLoggedInUserId());
        } else {
            ((BaseActivity)getActivity()).showLongToast("No Internet Access! Please check your network" +
                    " settings and try again.");
        }
    }

}
