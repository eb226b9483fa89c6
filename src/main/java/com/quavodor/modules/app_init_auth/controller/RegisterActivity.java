/*
 * Runs the sign-up screen: it collects name, email, mobile number, password, a country dial code
 * and an optional cropped profile picture, then sends them as one registration request. Email and
 * phone fields can be prefilled from the Google Play services credential hint picker, and the dial
 * code from a server country lookup or a picked phone number. All form state lives in the views
 * and in the fields selectedCountry, isCurrentCountryIndia and imagePath, which the response
 * callbacks read later. After a successful registration the saved profile is updated and a trial
 * activation is sent. The optional picture is then uploaded, and navigation to the post-auth flow
 * happens once that upload finishes, fails or is skipped.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.UserPermission;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RegisterActivity extends BaseActivity
        implements OnAPIResponseListener, BaseActivity.PermissionListener, ImageCropHelper.CropHelperCallback,
        OptionsOnFailedRegistrationFragment.CallBack, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private EditText etName, etEmail, etMobileNo, etPassword;
    private TextInputLayout tiName, tiEmail, tiMobile, tilPassword;
    private CircleImageView ivProfilePic;
    /**
     * tv_country_code only shows the dial code of selectedCountry; fillCountry is the one place
     * that writes it.
     */
    private TextView tvAddProfile, tvTermsAndCondition, tvSubText, tv_country_code;

    /**
     * Holds the last bitmap handed back by the crop helper; the registration request does not read
     * it, because it uploads imagePath instead.
     */
    private Bitmap userSelectedBitmap;
    /**
     * Package-private defaults; nothing in this class changes them. onRegister stops with a toast
     * when either one is zero.
     */
    int selectedBoardId = 1, selectedGradeId = 10;
    /**
     * Default until the country lookup, a phone hint or the country picker replaces it; its dial
     * code is sent as the "isd" parameter.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Request code for PickCountryActivity; it must differ from RESOLVE_HINT_EMAIL and
     * RESOLVE_HINT_PHONE so that onActivityResult can route each result.
     */
    private final int PICK_COUNTRY = 2585;

    /**
     * Starts false. Only initCountry and initISDCode set it, so choosing a country in the picker
     * does not change it. On registration it is stored inverted as the profile's
     * international-user flag.
     */
    private boolean isCurrentCountryIndia = false;
    private ImageCropHelper imageCropHelper;
    /**
     * Receives the base64 string from setProfilePic, not a file path. An empty or null value means
     * no picture is uploaded after registering.
     */
    String imagePath;
    private String className = "";

    private GoogleApiClient mGoogleApiClient;

    /**
     * Filled by readUsersEmailAddress and read by the edit-icon touch listener when there are
     * several accounts.
     */
    private ArrayList<String> emailIds = new ArrayList<>();

    /**
     * Request codes for the credential hint picker results handled in onActivityResult.
     */
    final int RESOLVE_HINT_EMAIL = 2225;
    final int RESOLVE_HINT_PHONE = 2226;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;


        // The call order matters here. The crop helper and the API client must exist before
        // initViews, which uses both. setContentView must run before any findViewById.
        // initBoardGrade sets className before initViews builds the subtitle from it.
        super.onCreate(savedInstanceState);
        this.imageCropHelper = new ImageCropHelper(this).setCropHelperCallback(this);
        initGoogleApiClient();
        setContentView(R.layout.activity_new_register);
        initBoardGrade();
        initViews();
        AppUtils.hideKeyboardOnLoadingScreen(this);
        initToolbar();
        makeStatusBarDim();
        initCountry();
        sendScreenView("Registration Screen");
    }

    /**
     * Builds the client with the credentials API only; onStart and onStop connect and disconnect
     * it. The hint methods pass it to getHintPickerIntent.
     */
    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    /**
     * Prompts the user to select an email address.
     */
    private void hintEmailAddress() {
        // Restricts the picker to Google accounts and asks for email identifiers; the chosen
        // credential comes back under RESOLVE_HINT_EMAIL.
        HintRequest hintRequest = new HintRequest.Builder()
                .setAccountTypes("https://accounts.google.com")
                .setEmailAddressIdentifierSupported(true)
                .build();

        PendingIntent intent =
                Auth.CredentialsApi.getHintPickerIntent(
                        mGoogleApiClient, hintRequest);

        // Any failure to launch the picker is printed and swallowed, so focusing the field still
        // works and the user types the address by hand.
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RESOLVE_HINT_EMAIL, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Prompts the user to select a phone number.
     */
    private void hintPhoneNumber() {
        // Asks only for phone-number identifiers; the result comes back under RESOLVE_HINT_PHONE
        // and is parsed there.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent =
                Auth.CredentialsApi.getHintPickerIntent(
                        mGoogleApiClient, hintRequest);


        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RESOLVE_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Details");
        // Pairs with the disconnect in onStop, so the client is connected only while the screen is
        // visible.
        if(mGoogleApiClient != null)  mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleApiClient != null)  mGoogleApiClient.disconnect();
    }

    /**
     * Reads the extras but does not use them; className is always "XII", and the subtitle in
     * initViews shows that value.
     */
    private void initBoardGrade() {
        Bundle b = getIntent().getExtras();
        className = "XII";
    }

    private void initViews() {
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus while blank or only whitespace,
                // so a value that is already filled is never overwritten this way.
                if(hasFocus && TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    hintEmailAddress();
                }
            }
        });
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        // Autofill hints exist only from API level 26 (O), hence the version check;
        // "phoneNational" asks for the number without its country prefix.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)   etMobileNo.setAutofillHints("phoneNational");

        etMobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && TextUtils.isEmpty(etMobileNo.getText().toString().trim())) {
                    hintPhoneNumber();
                }
            }
        });
        etPassword = (EditText) findViewById(R.id.etPassword);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        tvTermsAndCondition = (TextView) findViewById(R.id.tvTermsAndCondition);
        tvSubText = (TextView) findViewById(R.id.tvSubText);
        String subText = "Breeze through class " + className + " with StudyNest";
        tvSubText.setText(subText);

        tiName = (TextInputLayout) findViewById(R.id.tiName);
        tiEmail = (TextInputLayout) findViewById(R.id.tiEmail);
        tiMobile = (TextInputLayout) findViewById(R.id.tiMobile);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        // Pressing the keyboard's Done action on the password submits the form directly. Returning
        // false leaves the default action handling in place.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onRegister(null);
                }
                return false;
            }
        });

        ivProfilePic = (CircleImageView) findViewById(R.id.ivProfilePic);
        // Passes the image view's current width to the crop helper, which uses it for sizing the
        // profile picture.
        imageCropHelper.setProfilePicWidth(ivProfilePic.getWidth());
        tvAddProfile = (TextView) findViewById(R.id.tvAddProfile);

        String text = "By signing up, you agree to the T&C and authorise StudyNest and its partners to call or sms you with reference to StudyNest courses";
        Spannable spannable = new SpannableString(text);
        // Highlight the "T&C" part of the text
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermsAndCondition.setText(spannable);

        // The whole text view is clickable, not just the highlighted "T&C"; any tap opens the
        // terms page in the in-app web view.
        tvTermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivityNew.class);
                intent.putExtra("webUrl", "https://portal.example/terms-conditions");
                openActivity(intent);
                sendGAEvents("Sign Up","Click","Term and Condition Button");
            }
        });

    }

    private void readAllEmailAddressFromPhone() {
        // If GET_ACCOUNTS is already granted, the account emails are read at once. Otherwise a
        // rationale with request tag 3 is shown, and the permission callbacks below match on that
        // tag.
        if (checkPermission(Manifest.permission.GET_ACCOUNTS)) {
            readUsersEmailAddress();
        } else {
            UserPermission userPermission = new UserPermission();
            userPermission.setIcon(new IconicsDrawable(this)
                    .icon(MaterialDesignIconic.Icon.gmi_email).color(Color.WHITE));
            userPermission.setRequestMessage("No need to type. To Auto fill your email id, allow StudyNest access to your contacts");
            userPermission.setTitle("Do it swiftly!");
            userPermission.setPermissionGrantListener(this)
                    .setManifestPermission(Manifest.permission.GET_ACCOUNTS)
                    .setPermissionRequestTag(3);
            showPermissionReason(userPermission);
        }
    }

    public void onRegister(View view) {
        // The number is normalised and written back before validation, so the validator, the
        // request and the user all see the same trimmed value. Setting the selection keeps the
        // cursor at the end.
        AppUtils.hideKeyboardOnLeavingScreen(this, etPassword);
        String mobileNumberWithoutZero = trimZeroFromPrefix(etMobileNo.getText().toString().trim());
        etMobileNo.getText().clear();
        etMobileNo.setText(mobileNumberWithoutZero);
        etMobileNo.setSelection(mobileNumberWithoutZero.length());
        // The validators are chained with &&, so checking stops at the first invalid field and
        // only that field's layout shows an error.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etName, "Please enter Name", tiName) &&
                FormValidatorBuilder.buildAppFormValidator(this).isEmailIdValid(etEmail, tiEmail) &&
                FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNo, tiMobile) &&
                FormValidatorBuilder.buildAppFormValidator(this).isRegistrationPasswordValid(etPassword, tilPassword)) {
            if (selectedBoardId == 0) {
                showLongToast("Please select valid board");
                return;
            }
            if (selectedGradeId == 0) {
                showLongToast("Please select valid grade");
                return;
            }

            // The password is sent as both "password" and "confirmpassword". The ids go as
            // strings, for example "1" and "10" with the defaults. "login" is fixed at "1".
            Map<String, String> requestParam = new HashMap<>();
            requestParam.put("fullname", etName.getText().toString().trim());
            requestParam.put("email", etEmail.getText().toString().trim());
            requestParam.put("isd", selectedCountry.getCountryDialCode());
            requestParam.put("mobile", etMobileNo.getText().toString().trim());
            requestParam.put("password", etPassword.getText().toString().trim());
            requestParam.put("confirmpassword", etPassword.getText().toString().trim());
            requestParam.put("curriculumId", "" + selectedBoardId);
            requestParam.put("gradeId", "" + selectedGradeId);
            requestParam.put("login", "1");

            showProgressDialog();
            // The "REGISTER" tag is what routes the reply into the matching switch case in
            // onAPIResponse; the progress dialog is hidden there.
            new AuthManager(new AuthParser(), RegisterActivity.this).doRegister("REGISTER", requestParam, this);
        }
    }

    /**
     * Removes leading zeros but always keeps at least one character. For example, "0098" becomes
     * "98" and "000" becomes "0". Null or empty input gives "".
     */
    private String trimZeroFromPrefix(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // The loop needs no separate empty check, because the input is non-empty and never shrinks
        // below one character, so charAt(0) is always valid.
        while (str.charAt(0) == '0' && str.length() > 1) {
            str = str.substring(1);
        }
        return str;
    }

    @Override
    public void onAPIResponse(AppData responseObj, String requestTag) {
        hideProgressDialog();
        if (responseObj == null || !responseObj.isSucceeded()) {
            // A failed reply with error code 12005 opens the options dialog; any other failure,
            // including a null reply, goes to handleCommonErrors.
            if (responseObj != null && responseObj.getErrorCode() == 12005)   {
                showOptionsOnAlreadyRegistered();
            } else {
                handleCommonErrors(responseObj);
            }
        } else {
            // Only "REGISTER" has a success case. A successful trial activation reply falls
            // through and does nothing.
            switch (requestTag) {
                case "REGISTER":
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The password is stored from the field rather than from the reply, and the
                    // international flag is the inverse of isCurrentCountryIndia at this moment.
                    profileData.setPassword(etPassword.getText().toString().trim());
                    profileData.setInternationalUser(!isCurrentCountryIndia);
                    new AuthManager().updateUserProfile(profileData);
                    // The trial activation is sent without waiting for the navigation or upload
                    // below. Its reply arrives later through this same method.
                    new AuthManager(new AuthParser(), this).activateFreeTrial(RequestTagConstants.ACTIVATE_FREE_TRIAL,
                            QuavodorApplication.getInstance().getLoginCookieValue());
                    // Without a picture the flow navigates at once; with one, navigation waits for
                    // the upload reply.
                    if (TextUtils.isEmpty(imagePath)) {
                        redirectToPostAuth();
                    } else {
                        uploadUserImage(profileData.getUserId());
                    }
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("UserId", profileData.getUserId());
                    String location = SharedPrefUtils.getReferrerString(this);
                    if(!TextUtils.isEmpty(location)){
                        eventData.put("Install Referrer",location);
                    }
                    logCompleteRegistrationEvent("Email");
                    logSignUpInFirebase();
                    break;
            }
        }
        // This check sits outside the success branch, so the upload reply navigates onward whether
        // it succeeded or failed. A failed upload therefore also triggers handleCommonErrors just
        // before the navigation.
        if (requestTag.equals("UPLOAD_USER_PROFILE_PIC")) {
            redirectToPostAuth();
        }
    }

    /**
     * Logs the standard completed-registration app event with the given method; onAPIResponse
     * passes "Email".
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    private void logSignUpInFirebase() {
        String signup_method = "sign_up_method";
        String User_signup = "User sign_up";
        Bundle params = new Bundle();
        params.putString(signup_method,User_signup);
    }

    /**
     * The fragment reports the user's choice back through the CallBack methods below.
     */
    private void showOptionsOnAlreadyRegistered() {
        OptionsOnFailedRegistrationFragment fragment = OptionsOnFailedRegistrationFragment.newInstance();
        fragment.setCallBack(this);
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onLoginOptionSelection() {
        // Opens sign-in with the typed email prefilled and flow_type 0, the same flow type the
        // toolbar's login button uses.
        Bundle b = new Bundle();
        b.putString("email", etEmail.getText().toString().trim());
        b.putInt("flow_type", 0);
        openActivity(AuthenticationActivity.class, b);
    }

    @Override
    public void onRecoverPasswordOptionSelection() {
        Bundle b = new Bundle();
        b.putString("email", etEmail.getText().toString().trim());
        openActivity(ForgotPasswordActivity.class, b);
    }

    /**
     * The picture is sent as the base64 string held in imagePath, under the tag that the three
     * response callbacks check before navigating.
     */
    private void uploadUserImage(long userId) {
        showProgressDialog();
        new AuthManager(new AuthParser(), RegisterActivity.this).updateProfilePicture("UPLOAD_USER_PROFILE_PIC", userId, imagePath);
    }

    private void redirectToPostAuth() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        // The navigation flow flag is saved as 1 before AppNavigationManager picks the next screen
        // from the stored profile.
        SharedPrefUtils.setNavigationFlow(1);
        appNavigationManager.navigate(RegisterActivity.this, profileData);
    }

    @Override
    public void onInternalServerError(String errorCode, String requestTag) {
        hideProgressDialog();
        showLongToast(errorCode);
        if (requestTag.equals("UPLOAD_USER_PROFILE_PIC")) {
            redirectToPostAuth();
        }
    }

    @Override
    public void onAPIParsingException(JSONException joe, String requestTag) {
        hideProgressDialog();
        showLongToast(joe.getMessage());
        if (requestTag.equals("UPLOAD_USER_PROFILE_PIC")) {
            redirectToPostAuth();
        }
    }

    public void onIsdClick(View view) {
        // The chosen country comes back in onActivityResult under PICK_COUNTRY as the serializable
        // extra "selected_country".
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
        sendGAEvents("Sign Up","Click","ISD code");
    }

    private void initCountry() {
        // Uses its own anonymous listener, so the lookup reply never reaches the activity's
        // onAPIResponse. Its server and parsing errors are ignored, which leaves the default
        // country in place.
        AuthManager authManager = new AuthManager(new AuthParser(),
                new OnAPIResponseListener() {
                    @Override
                    public void onAPIResponse(AppData responseObj, String requestTag) {
                        if (responseObj != null && responseObj.isSucceeded()) {
                            CountryData data = (CountryData) responseObj;
                            String currentCountryCode = data.getCountryCode();
                            // Only a two-letter code is matched, case-insensitively, against the
                            // bundled country list. If no entry matches, selectedCountry keeps its
                            // previous value, yet the India flag is still set from the code
                            // itself.
                            if (!TextUtils.isEmpty(currentCountryCode) && currentCountryCode.length() == 2) {
                                List<CountryDetails> countryDetailsList = AppUtils.getCountryDetails(RegisterActivity.this);
                                for (int i = 0; i < countryDetailsList.size(); i++) {
                                    CountryDetails details = countryDetailsList.get(i);
                                    if (currentCountryCode.equalsIgnoreCase(details.getCountryCode())) {
                                        selectedCountry = details;
                                        break;
                                    }
                                }
                                if (currentCountryCode.equalsIgnoreCase("in")) {
                                    isCurrentCountryIndia = true;
                                } else {
                                    isCurrentCountryIndia = false;
                                }
                            }
                            // Runs on any successful reply, even with a missing or malformed code,
                            // so the label always shows the current selectedCountry.
                            fillCountry(selectedCountry);
                        }
                    }

                    @Override
                    public void onInternalServerError(String errorCode, String requestTag) {
                    }

                    @Override
                    public void onAPIParsingException(JSONException joe, String requestTag) {
                    }
                });
        authManager.getCurrentCountryDetail("current_country_detail");
    }

    private void fillCountry(CountryDetails details) {
        tv_country_code.setText(details.getCountryDialCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop helper at the end also receives every result, including the ones handled here,
        // so its own request codes must not clash with these.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESOLVE_HINT_EMAIL:
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential != null && !TextUtils.isEmpty(credential.getId())) {
                        etEmail.setText(credential.getId());
                        etEmail.setSelection(credential.getId().length());
                    }
                }
                break;
            case RESOLVE_HINT_PHONE:
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential != null && !TextUtils.isEmpty(credential.getId())) {
                        Phonenumber.PhoneNumber phoneNumberObj = null;
                        try {
                            // The picked number is parsed with "IN" as the default region, so a
                            // number without a leading "+" is read as Indian. A parse failure
                            // leaves phoneNumberObj null, and the field is left unchanged.
                            phoneNumberObj = PhoneNumberUtil.getInstance().parse(credential.getId(), "IN");
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                        if(phoneNumberObj != null) {
                            // Only the national part goes into the field, and the dial code is
                            // derived from the parsed country code. For example, "+919812345678"
                            // gives "9812345678" and a country code of 91, which becomes "+91".
                            String mobileNumber = phoneNumberObj.getNationalNumber() + "";
                            etMobileNo.setText(mobileNumber);
                            etMobileNo.setSelection(mobileNumber.length());
                            initISDCode(phoneNumberObj.getCountryCode());
                        }
                    }
                }
                break;
            case PICK_COUNTRY:
                if (resultCode == RESULT_OK) {
                    // Replaces the country with the picked one and updates the label;
                    // isCurrentCountryIndia is left as it was.
                    selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
                    fillCountry(selectedCountry);
                }
                break;
        }

        imageCropHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the dial code string, for example 1 becomes "+1", and takes the first list entry with
     * that dial code. Countries that share a code therefore resolve to whichever comes first in
     * the list. With no match the previous country stays, but the India flag is still recomputed
     * from the code.
     */
    private void initISDCode(int isdCode) {
        String numberISDCode = "+" + isdCode;
        List<CountryDetails> countryDetailsList = AppUtils.getCountryDetails(this);
        for (int i = 0; i < countryDetailsList.size(); i++) {
            CountryDetails details = countryDetailsList.get(i);
            if (numberISDCode.equalsIgnoreCase(details.getCountryDialCode())) {
                selectedCountry = details;
                break;
            }
        }
        if (numberISDCode.equalsIgnoreCase("+91")) {
            isCurrentCountryIndia = true;
        } else {
            isCurrentCountryIndia = false;
        }
        fillCountry(selectedCountry);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        TextView buttonLogin = (TextView) findViewById(R.id.buttonLogin);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The back arrow just closes this screen.
                 finish();
             }
         });
        // Opens sign-in with flow_type 0 and no email, unlike onLoginOptionSelection, which
        // prefills the typed email.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("flow_type", 0);
                openActivity(AuthenticationActivity.class, b);
            }
        });
    }

    @Override
    public void permissionGranted(int permissionReqCode) {
        // Tag 3 is the request tag set for the GET_ACCOUNTS rationale; any other tag is ignored by
        // all three permission callbacks.
        if (permissionReqCode == 3) {
            readUsersEmailAddress();
            sendGAEvents("Sign Up","Click","Allow Email");
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        if (permissionReqCode == 3) {
            sendGAEvents("Sign Up","Click","Deny Email");
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        if (permissionReqCode == 3) {
            // After the user chooses to never be asked again, the only route left is the app's
            // system settings page.
            openAppInfoActivity();
        }
    }

    private void readUsersEmailAddress() {
        emailIds = AppUtils.getGoogleAccountEmails(this);
        // With one account its email is filled in. With several, the first is filled in and the
        // edit icon lets the user choose another. With none, the icon and its touch handler are
        // removed.
        if (emailIds.size() == 1) {
            setEmailAddress(emailIds.get(0));
        } else if (emailIds.size() > 1) {
            setEmailAddress(emailIds.get(0));
            showEditIcon(true);
        } else {
            showEditIcon(false);
        }
    }

    private void showEditIcon(boolean isVisible) {
        if (isVisible) {
            etEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mode_edit_gray_24dp, 0);
            // Tapping the icon is detected by hand, because a compound drawable has no click
            // listener of its own.
            etEmail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Touch released on the right-hand edit icon
                        if (event.getRawX() >= (etEmail.getRight() - etEmail.getCompoundDrawables()[2].getBounds().width())) {
                            showAllGoogleAccountEmailList(emailIds);
                            sendGAEvents("Sign Up","Click","Edit Email");
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            etEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Removing the listener together with the icon stops taps on the empty right edge from
            // being treated as icon taps.
            etEmail.setOnTouchListener(null);
        }
    }

    private void showAllGoogleAccountEmailList(ArrayList<String> emailList) {
    }

    /**
     * Moves the cursor to the end of the filled-in address, matching how the hint results are
     * filled in.
     */
    private void setEmailAddress(String emailAddress) {
        etEmail.setText(emailAddress);
        etEmail.setSelection(emailAddress.length());
    }

    private TextView getTextViewForEmail() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelOffset(R.dimen.mn_16dp);
        textView.setPadding(padding, padding, padding, padding);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    /*************************** Pick Profile Pic *****************************/

    public void showPicChangingOptions(View view) {
        // The crop helper shows the picture source options; the result comes back through
        // setProfilePic once cropping is done.
        imageCropHelper.showProfilePicOptions();
        sendGAEvents("Sign Up","Click","Add Photo Button");
    }

    @Override
    public void setProfilePic(Bitmap resizedBitMap, String image_base64_encoded) {
        // Called by ImageCropHelper with the resized bitmap and its base64 form. Hiding the "add"
        // label shows that a picture is set, and setting imagePath makes the post-registration
        // upload happen.
        ivProfilePic.setImageBitmap(resizedBitMap);
        tvAddProfile.setVisibility(View.GONE);
        userSelectedBitmap = resizedBitMap;
        imagePath = image_base64_encoded;

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
