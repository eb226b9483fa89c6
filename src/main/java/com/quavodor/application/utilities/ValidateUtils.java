/*
 * Static checks for Android form fields. Each method reads a view's text, usually trims it, and
 * tests rules in order. On the first rule that fails it shows a short Toast and returns false, and
 * it returns true when every rule passes. The methods share no state, so callers can chain them in
 * any order to gate a form submit. The email checks go through eMailValidation, and the
 * email-or-mobile check also hands mobile validity to the validator built by FormValidatorBuilder.
 */
package com.quavodor.application.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.R;
import com.quavodor.application.validator.FormValidatorBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {

    /**
     * Rules run in this order on the trimmed text: not empty, then letters and spaces only, then
     * at most 100 characters. For example, "  Ann Lee " trims to "Ann Lee", which matches and has
     * length 7, so it passes, while "Ann2" fails at the pattern step.
     */
    public static boolean validateName(Context applicationContext, EditText mName) {
        if (mName.getText().toString() == null
                || mName.getText().toString().trim().length() == 0) {
            Toast.makeText(applicationContext,
                    "Please enter your name",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (mName.getText().toString() != null && !mName.getText().toString().trim().matches("[a-zA-Z ]+")) {
            Toast.makeText(applicationContext,
                    "Name should contain only alphabets (capital or small)",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (mName.getText().toString().trim().length() > 100) {
            Toast.makeText(applicationContext,
                    "Name can not be more than 100 characters",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validateEmail(Context applicationContext, EditText mEmail) {
        if (mEmail.getText() == null
                || mEmail.getText().toString().trim().length() == 0) {
            Toast.makeText(applicationContext,
                    applicationContext.getResources().getString(R.string.email_id_field_empty_msg),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!eMailValidation(mEmail.getText().toString().trim())) {
            Toast.makeText(applicationContext,
                    applicationContext.getResources().getString(R.string.invalid_email_id_msg),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Length is tested before emptiness, which is why the first branch also requires non-empty
     * text. Trimmed lengths from 4 to 20 inclusive pass, so "abc" (3) gets wrong_pwd_msg. A null
     * view skips both branches and returns true.
     */
    public static boolean validatePassword(Context applicationContext, EditText mPassword) {
        if (mPassword != null && !TextUtils.isEmpty(mPassword.getText().toString().trim())
                && (mPassword.getText().toString().trim().length() < 4
                || mPassword.getText().toString().trim().length() > 20)) {
            Toast.makeText(applicationContext,
                    applicationContext.getResources().getString(R.string.wrong_pwd_msg),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPassword != null && TextUtils.isEmpty(mPassword.getText().toString().trim())) {
            Toast.makeText(applicationContext,
                    applicationContext.getResources().getString(R.string.pwd_field_empty_msg),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validateBoard(Context applicationContext, TextView board) {
        String boardText = board.getText().toString();
        // The text is not trimmed here, so a value made only of spaces counts as a selection.
        if (boardText != null && boardText.length() == 0) {
            Toast.makeText(applicationContext,
                    "Please select your board",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validateClass(Context applicationContext, TextView classTv) {
        String classText = classTv.getText().toString();
        if (classText != null & classText.length() == 0) {
            Toast.makeText(applicationContext,
                    "Please select your class",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validatePhoneNumber(Context applicationContext, EditText mMobile) {
        if (mMobile.getText() == null
                || mMobile.getText().toString().trim().length() == 0) {
            Toast.makeText(applicationContext,
                    "Please enter your mobile number ",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (mMobile.getText().toString().trim().length() < 9
                || mMobile.getText().toString().trim().length() > 15) {
            Toast.makeText(applicationContext,
                    "Invalid mobile number",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean eMailValidation(String emailstring) {
        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
        Matcher matcher = emailPattern.matcher(emailstring);
        return matcher.matches();

    }

    /**
     * The check fails only when both fields are empty. The email format is checked only when email
     * text is present.
     */
    public static boolean validateEmailORMobile(Activity applicationContext, EditText mEmail, EditText mMobile) {
        if ((mEmail.getText() == null
                || mEmail.getText().toString().trim().length() == 0)
                && (mMobile.getText() == null
                || mMobile.getText().toString().trim().length() == 0)) {
            Toast.makeText(applicationContext,
                    "Please enter your Email id or mobile number ",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (mEmail.getText() != null
                && mEmail.getText().toString().trim().length() != 0
                && !eMailValidation(mEmail.getText().toString().trim())) {
            Toast.makeText(applicationContext,
                    applicationContext.getResources().getString(R.string.invalid_email_id_msg),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FormValidatorBuilder.buildAppFormValidator(applicationContext).isMobileNumberValid(mMobile)) {
            Toast.makeText(applicationContext,
                    "Invalid mobile number",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * This is a generic presence check: whitespace-only text fails, and any other text passes.
     */
    public static boolean validateField(Context applicationContext, TextView textView) {
        if (textView.getText().toString() == null
                || textView.getText().toString().trim().length() == 0) {
            Toast.makeText(applicationContext,
                    "Please enter details",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
