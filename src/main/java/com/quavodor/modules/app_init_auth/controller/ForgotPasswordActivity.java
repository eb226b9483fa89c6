/*
 * Lets a user ask for a password reset link by email address, PSID or mobile number. A radio group
 * keeps one of the three inputs visible, and forgotPassword picks its path from whichever input is
 * showing. Each path validates its field, shows a progress dialog and calls
 * AuthManager.genResetPasswordLink with the same tag. The answer comes back to this activity's
 * listener callbacks, which hide the dialog; on success the server's message is shown and the
 * screen closes. On the mobile path, the phone hint picker and the country picker return through
 * onActivityResult, and a picked hint number is submitted automatically.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as its own API listener and permission listener, so each request it starts reports back to
 * the callbacks below, matched by tag or request code.
 */
public class ForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {
    private TextView tvTnCPrivacy;
    private TextInputLayout tilEmail;
    private EditText etEmail;
    private EditText etPsid;
    private TextInputLayout tilPsid;
    private RadioGroup radioGroup;
    private LinearLayout ll_isd;

    private EditText etMobileNo;
    private TextInputLayout tiMobile;
    private TextView tv_country_code;
    private TextView tvVerify;
    private LinearLayout layoutMobile;
    /**
     * Starts as an empty string, but onCreate can set it to null when the extras lack an "email"
     * key; TextUtils.isEmpty treats null as empty.
     */
    private String passedEmail = "";

    /**
     * Request code that marks the country picker's result in onActivityResult.
     */
    private final int PICK_COUNTRY = 2585;
    /**
     * Only its dial code is used, as the prefix of the mobile identifier; the country picker or a
     * picked phone hint replaces it.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Request code that marks the phone hint picker's result in onActivityResult.
     */
    private final int RESOLVE_HINT_PHONE = 2226;
    private CredentialsClient mCredentialsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);

        // Created before initViews because the mobile field's focus listener can call
        // hintPhoneNumber, which needs this client.
        mCredentialsClient = Credentials.getClient(this);

        initViews();
        initToolbar();
        makeStatusBarDim();

        if(getIntent().getExtras() != null){
            passedEmail = getIntent().getExtras().getString("email");
        }

        // The passed value fills the email field only if it contains "@", so a value without one
        // is not prefilled.
        if(!TextUtils.isEmpty(passedEmail)) {
            if (passedEmail.contains("@")) {
                setEmailAddress(passedEmail);
            }
        }
    }

    private void initViews() {
        etEmail = findViewById(R.id.etEmail);
        tilEmail = findViewById(R.id.tilEmail);

        etPsid = findViewById(R.id.etPsid);
        tilPsid = findViewById(R.id.tilPsid);

        layoutMobile = findViewById(R.id.layoutMobile);
        radioGroup = findViewById(R.id.radioGroup);
        ll_isd = findViewById(R.id.ll_isd);

        tvTnCPrivacy = findViewById(R.id.tvTnCPrivacy);

        // The chosen country comes back in onActivityResult under PICK_COUNTRY.
        ll_isd.setOnClickListener(v -> startActivityForResult(new Intent(ForgotPasswordActivity.this, PickCountryActivity.class), PICK_COUNTRY));
        etMobileNo = findViewById(R.id.etMobileNo);
        tiMobile = findViewById(R.id.tiMobile);
        tv_country_code = findViewById(R.id.tv_country_code);

        // setAutofillHints exists only from API level 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etMobileNo.setAutofillHints("phoneNational");
        }

        // The hint picker opens only when the field gains focus while blank, so a number already
        // typed is never replaced.
        etMobileNo.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                if(TextUtils.isEmpty(etMobileNo.getText().toString().trim())){
                    hintPhoneNumber();
                }
            }
        });

        // The Done key submits the form through forgotPassword(null); returning false leaves the
        // action unconsumed, so the default handling still runs.
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forgotPassword(null);
                }
                return false;
            }
        });

        setRadioButtonListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the pickers, so the
        // analytics screen event can be sent more than once.
        WebEngage.get().analytics().screenNavigated("Forgot Password");
    }

    private void readUsersEmailAddress(boolean askInCaseOfMultiple) {
        ArrayList<String> emailAddressList = null;
        if (emailAddressList != null && emailAddressList.size() == 1) {
            setEmailAddress(emailAddressList.get(0));
        }
    }

    /**
     * Puts the cursor after the last character of the inserted address.
     */
    private void setEmailAddress(String emailAddress) {
        etEmail.setText(emailAddress);
        etEmail.setSelection(emailAddress.length());
    }

    /**
     * Builds a single-line text view with mn_16dp padding on every side and 16sp text, cut with an
     * ellipsis at the end when too long.
     */
    private TextView getTextViewForEmail() {
        TextView tvEmail = new TextView(this);
        tvEmail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelOffset(R.dimen.mn_16dp);
        tvEmail.setPadding(padding, padding, padding, padding);
        tvEmail.setMaxLines(1);
        tvEmail.setEllipsize(TextUtils.TruncateAt.END);
        tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tvEmail;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("Forgot password");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * The view argument is not read, so the Done key can call this with null. The branches are
     * checked in order (mobile, email, PSID); the radio listener keeps only one visible, and if
     * none is visible nothing is sent.
     */
    public void forgotPassword(View view) {
        if(layoutMobile.getVisibility() == View.VISIBLE){
            onClickVerify();
        }
        else if(tilEmail.getVisibility() == View.VISIBLE){
            AppUtils.hideKeyboardOnLeavingScreen(this, etEmail);
            // The dialog is shown only after validation passes, since only an API callback hides
            // it.
            if(FormValidatorBuilder.buildAppFormValidator(this).isEmailIdValid(etEmail,tilEmail)){
                showProgressDialog();
                // All three paths use the same tag and the same call, so onAPIResponse treats them
                // alike; only the identifier sent differs.
                new AuthManager((new AuthParser()),this).genResetPasswordLink("RESET_PASSWORRD_TAG",etEmail.getText().toString().trim());
            }
        }
        else if(tilPsid.getVisibility() == View.VISIBLE){
            AppUtils.hideKeyboardOnLeavingScreen(this, etEmail);
            if(FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etPsid, "PSID can not be blank",tilPsid)){
                showProgressDialog();
                new AuthManager((new AuthParser()),this).genResetPasswordLink("RESET_PASSWORRD_TAG",etPsid.getText().toString().trim());
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hidden first, on success and on failure alike.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "RESET_PASSWORRD_TAG":
                    // On success the response data is read as a String message, shown, and the
                    // screen closes.
                    showLongToast(((String) appData.getData()));
                    finish();
                    break;
            }
        } else {
            // A null response or one not marked as succeeded goes to the base class's common error
            // handling.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void permissionGranted(int permissionReqCode) {
        // Request code 3 leads to reading the user's email addresses when granted.
        switch (permissionReqCode) {
            case 3:
                readUsersEmailAddress(true);
                break;
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        switch (permissionReqCode) {
            case 3:
                // No need to handle
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        switch (permissionReqCode) {
            case 3:
                // After the user has refused with "never ask again", the app's info screen is
                // opened instead of asking again.
                openAppInfoActivity();
                break;
        }

    }

    private void setRadioButtonListener() {
        // Each choice shows one input and hides the other two; forgotPassword depends on this to
        // pick its path.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rdbEmail:
                        tilEmail.setVisibility(View.VISIBLE);
                        tilPsid.setVisibility(View.GONE);
                        layoutMobile.setVisibility(View.GONE);
                        break;
                    case R.id.rdbPsid:
                        tilPsid.setVisibility(View.VISIBLE);
                        tilEmail.setVisibility(View.GONE);
                        layoutMobile.setVisibility(View.GONE);
                        break;
                    case R.id.rdbMobileNo:
                        layoutMobile.setVisibility(View.VISIBLE);
                        tilEmail.setVisibility(View.GONE);
                        tilPsid.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * The picker is started with startIntentSenderForResult, so the chosen number arrives in
     * onActivityResult under RESOLVE_HINT_PHONE. If starting it throws, the trace is printed and
     * the field stays open for typing.
     */
    private void hintPhoneNumber() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = mCredentialsClient.getHintPickerIntent(hintRequest);
        try{
            this.startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT_PHONE, null, 0, 0, 0, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Called first so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESOLVE_HINT_PHONE:
                if(resultCode == RESULT_OK && data != null){
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential != null){
                        // The credential's id holds the picked phone number.
                        String phoneNumber = credential.getId();
                        if(!TextUtils.isEmpty(phoneNumber)){
                            Phonenumber.PhoneNumber phoneNumberObject = null;
                            try {
                                // "IN" is the default region: a number without a leading + is read
                                // as an Indian number, while one with + keeps its own country
                                // code.
                                phoneNumberObject = PhoneNumberUtil.getInstance().parse(phoneNumber, "IN");
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }
                            if (phoneNumberObject != null) {
                                // The national number is a long, so concatenating it with "" turns
                                // it into digits without the country code.
                                String phone16d = ""+phoneNumberObject.getNationalNumber();
                                etMobileNo.setText(phone16d);
                                etMobileNo.setSelection(phone16d.length());
                                // The country is rebuilt from the parsed numeric country code, so
                                // the dial-code prefix matches the picked number rather than the
                                // previous choice.
                                selectedCountry = AppUtils.getCountryDetailFromCountryCode(phoneNumberObject.getCountryCode(),this);
                                fillCountry(selectedCountry);
                                // Submits the picked number after a delay without a button press,
                                // through the same cleaning and validation as a manual submit.
                                QuavodorApplication.getInstance().runOnUiThreadDelay(() -> {
                                    onClickVerify();
                                }, 108);
                            }
                        }
                    }

                }
                break;
            case PICK_COUNTRY:
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns the country as a serializable "selected_country" extra.
                    selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
                    fillCountry(selectedCountry);
                }
                break;
        }

    }

    /**
     * Only the dial code is displayed; the rest of the country details stay in selectedCountry.
     */
    private void fillCountry(CountryDetails isdCountryCode) {
        tv_country_code.setText(isdCountryCode.getCountryDialCode());
    }
    /**
     * Writes the cleaned number back into the field before validating, so the validator and the
     * request both read the same text.
     */
    private void onClickVerify() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etMobileNo);
        String mobileNo = etMobileNo.getText().toString().trim();
        mobileNo=trimZeroFromPrefix(mobileNo);
        etMobileNo.getText().clear();
        etMobileNo.setText(mobileNo);
        etMobileNo.setSelection(mobileNo.length());
        if (FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNo, tiMobile)) {
            // Shown only for a request that is sent: the dialog can't be cancelled, and a refused
            // number sends nothing whose answer would hide it.
            showProgressDialog();
            // The identifier is the dial code followed directly by the digits, e.g. "+91" and
            // "9876543210" give "+919876543210".
            new AuthManager((new AuthParser()), this).genResetPasswordLink("RESET_PASSWORRD_TAG",selectedCountry.getCountryDialCode() + etMobileNo.getText().toString().trim());

        }
    }

    /**
     * Strips leading zeros but always keeps at least one character: "00123" becomes "123", "000"
     * becomes "0", and an empty input returns "".
     */
    private String trimZeroFromPrefix(String validMobileNumber) {
        if(TextUtils.isEmpty(validMobileNumber)){
            return "";
        }
        while (validMobileNumber.charAt(0) == '0' && validMobileNumber.length() > 1){
            validMobileNumber = validMobileNumber.substring(1);
        }
        return validMobileNumber;
    }
}
