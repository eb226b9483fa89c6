/*
 * Shows the phone-number step of sign-in: the user picks a country, types or is offered a number,
 * and confirms it. A tap on the country row opens PickCountryActivity, and the chosen country
 * comes back through onActivityResult. Focusing an empty number field opens the Google
 * phone-number hint picker. If the user picks a number there, it is filled in and confirmed
 * without a tap. Confirming strips leading zeros, validates the number and hands the country and
 * number to the shared authListener. A Terms and Privacy Policy line carries clickable links that
 * open in a custom tab, with two fallbacks.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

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
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;

public class AskMobileFragment extends AuthFragment {

    private LinearLayout ll_isd;
    private EditText etMobileNo;
    private TextInputLayout tiMobile;
    private TextView tv_country_code;
    private TextView tvVerify;
    private TextView tvTnCPrivacy;
    /**
     * Country used until the picker or a phone hint replaces it; its dial code is what fillCountry
     * shows.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");

    /**
     * Request codes that onActivityResult switches on to tell a country-picker result from a
     * phone-hint result.
     */
    private final int PICK_COUNTRY = 2585;
    private final int RESOLVE_HINT_PHONE = 2226;

    public static AskMobileFragment newInstance() {
        AskMobileFragment fragment = new AskMobileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ask_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initViews, because the focus listener installed there can call
        // hintPhoneNumber, which uses this client.
        mCredentialsClient = Credentials.getClient(getActivity());
        initViews(view);
    }

    private void initViews(View view) {
        ll_isd = (LinearLayout)view.findViewById(R.id.ll_isd);
        tvTnCPrivacy = (TextView)view.findViewById(R.id.tvTnCPrivacy);
        // Launched for a result so the selected country arrives in the PICK_COUNTRY branch of
        // onActivityResult.
        ll_isd.setOnClickListener(v -> {
           startActivityForResult(new Intent(getActivity(), PickCountryActivity.class), PICK_COUNTRY);
        });
        etMobileNo = (EditText)view.findViewById(R.id.etMobileNo);
        tiMobile = (TextInputLayout)view.findViewById(R.id.tiMobile);
        tv_country_code = (TextView)view.findViewById(R.id.tv_country_code);
        // Autofill hints need API 26 (O); older devices just skip the hint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            etMobileNo.setAutofillHints(new String[]{"phoneNational"});

        // Offers the hint picker only when the field gains focus while blank, so a typed number is
        // never overwritten by a picker prompt.
        etMobileNo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                String mobileNumber = etMobileNo.getText().toString().trim();
                if (TextUtils.isEmpty(mobileNumber)) {
                    hintPhoneNumber();
                }
            }
        });

        view.findViewById(R.id.tvVerify).setOnClickListener(v -> {
            onClickVerify();
        });
        handleTermsAndConditionLinks();
    }

    /**
     * Shared by the Verify button and the delayed call after a phone hint. It writes the
     * zero-stripped number back into the field, so the validator checks the same text that gets
     * submitted.
     */
    private void onClickVerify() {
        AppUtils.hideKeyboardOnLeavingScreen(getActivity(), etMobileNo);
        String mobile = trimZeroFromPrefix(etMobileNo.getText().toString().trim());
        etMobileNo.getText().clear();
        etMobileNo.setText(mobile);
        // Keeps the cursor at the end after the field text is replaced.
        etMobileNo.setSelection(mobile.length());
        // check whether valid mobile number
        FormValidatorBuilder formValidatorBuilder = FormValidatorBuilder
                .buildAppFormValidator(getActivity());
        // The listener is called only when the validator accepts the field. Otherwise nothing is
        // sent and the validator handles the feedback through tiMobile.
        if (formValidatorBuilder.isMobileNumberValid(etMobileNo, tiMobile)) {
            authListener.onMobileNumberFilled(selectedCountry, etMobileNo.getText().toString().trim());
        }
    }

    /**
     * Builds the consent sentence as a SpannableString and marks the two link words with a click
     * span and a blue colour span.
     */
    private void handleTermsAndConditionLinks() {

        String termsAndConditionMessage = "By continuing, you agree to the Terms and Privacy Policy of Example Learning.";
        String termsSpan = "Terms";
        String privacySpan = "Privacy Policy";

        String textToMake = "By continuing, you agree to the " + termsSpan + " and " + privacySpan + " of Example Learning.";
        SpannableString ss = new SpannableString(textToMake);

        //Privacy
        {
            ClickableSpan myClickableSpanPrivacy = new MyClickSpan("https://learning.example/privacy-policy");
            // The offset is looked up in termsAndConditionMessage but applied to textToMake. This
            // works only while the two sentences stay character-for-character identical, so edit
            // them together.
            int strPosPrivacy = termsAndConditionMessage.indexOf("Privacy Policy");
            ss.setSpan(myClickableSpanPrivacy, strPosPrivacy, strPosPrivacy + privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), strPosPrivacy, strPosPrivacy + privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //Terms
        {
            ClickableSpan myClickableSpanT = new MyClickSpan("https://learning.example/terms-conditions");
            int strPosT = termsAndConditionMessage.indexOf(termsSpan);
            ss.setSpan(myClickableSpanT, strPosT, strPosT + termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), strPosT, strPosT + termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        tvTnCPrivacy.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the links would not respond.
        tvTnCPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A non-static inner class, so onClick can reach the fragment's openUrlInWebView. Each
     * instance carries the URL for one link.
     */
    class MyClickSpan extends ClickableSpan {
        String webUrl;

        public MyClickSpan(String webUrl) {
            this.webUrl = webUrl;
        }

        @Override
        public void onClick(View tv) {
           openUrlInWebView(webUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            super.updateDrawState(ds);
            ds.setUnderlineText(true); // set to false to remove underline
        }
    }

    /**
     * Tries three ways in turn. First a Chrome custom tab. If launching that throws, a plain
     * ACTION_VIEW intent through openActivity. If that also throws, the in-app WebViewActivityNew
     * with the URL in the "webUrl" extra.
     */
    private void openUrlInWebView(String webUrl) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(getBaseActivity(), R.color.color_primary_dark));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp));
        CustomTabsIntent customTabsIntent = builder.build();

        try {
            customTabsIntent.launchUrl(getBaseActivity(), Uri.parse(webUrl));

        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            try {

                openActivity(i);

            } catch (Exception e1) {
                Intent webView = new Intent(getBaseActivity(), WebViewActivityNew.class);
                webView.putExtra("webUrl", webUrl);
                openActivity(webView);
            }
        }
    }

    /**
     * Removes leading zeros but always keeps at least one character. For example, "0098765"
     * becomes "98765", "000" becomes "0", and an empty or null input returns "".
     */
    private String trimZeroFromPrefix(String validMobileNumber) {
        if (TextUtils.isEmpty(validMobileNumber))
            return "";
        String ret = validMobileNumber;
        // The length check stops the loop at one character, so charAt(0) is never called on an
        // empty string.
        while (ret.charAt(0) == '0' && ret.length() > 1) {
            ret = ret.substring(1);
        }
        return ret;
    }

    private CredentialsClient mCredentialsClient;
    /**
     * Requests a phone-number hint from the credentials API. The picker's PendingIntent is sent
     * for a result tagged RESOLVE_HINT_PHONE, and a failure to start it is only logged.
     */
    private void hintPhoneNumber() {
        HintRequest hintRequest =
                new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build();

        PendingIntent intent = mCredentialsClient.getHintPickerIntent(hintRequest);
        try {
            // Started from the fragment, so the picked credential is delivered to this fragment's
            // onActivityResult.
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT_PHONE, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESOLVE_HINT_PHONE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        if (credential != null && !TextUtils.isEmpty(credential.getId())) {
                            Phonenumber.PhoneNumber phoneNumber = null;
                            try {
                                // "IN" is only the fallback region for ids without an
                                // international prefix. An id such as "+44…" still parses with
                                // country code 44. A parse failure leaves phoneNumber null, and
                                // the hint is then ignored.
                                phoneNumber = PhoneNumberUtil.getInstance().parse(credential.getId(), "IN");
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }
                            if (phoneNumber != null) {
                                // The national number is a long, so any leading zeros are already
                                // gone when it becomes the field text.
                                String number = phoneNumber.getNationalNumber() + "";
                                etMobileNo.setText(number);
                                etMobileNo.setSelection(number.length());
                                // If the fragment is detached, selectedCountry keeps its previous
                                // value, but its dial code is still redrawn.
                                if (getActivity() != null)
                                    selectedCountry = AppUtils.getCountryDetailFromCountryCode(phoneNumber.getCountryCode(), getActivity());
                                fillCountry(selectedCountry);
                                // Submits the hinted number automatically 108 ms later through the
                                // application's UI-thread helper, so the user does not have to
                                // press Verify.
                                QuavodorApplication.getInstance().runOnUiThreadDelay(() -> onClickVerify(), 108);
                            }
                        }
                    }
                }
            }
            break;
            case PICK_COUNTRY: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The picker returns a serialized CountryDetails under "selected_country".
                        // It replaces the current selection and is displayed.
                        selectedCountry = ((CountryDetails) data.getSerializableExtra("selected_country"));
                        fillCountry(selectedCountry);
                    }
                }
            }
            break;
        }
    }

    /**
     * Only the dial code is shown in the UI. The full CountryDetails stays in selectedCountry for
     * the listener.
     */
    private void fillCountry(CountryDetails isdCountryCode) {
        tv_country_code.setText(isdCountryCode.getCountryDialCode());
    }
}
