/*
 * Each check reads the field through text(), decides pass or fail, and hands the result to
 * check(), the one place that shows or clears the error and moves focus. The Context is used only
 * to look up string resources. Callers can run several checks in a row and combine the booleans;
 * because each failure requests focus, the last failing field checked ends up focused.
 */
package com.quavodor.application.validator;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.utilities.ValidateUtils;

/**
 * Checks one form field per call and returns whether it passed. A failure puts the message on
 * the TextInputLayout when one is given, otherwise on the EditText; a pass clears that error. All
 * checks use the trimmed text.
 */
public class FormValidatorBuilder {

    /**
     * Both bounds are inclusive and go straight into the regex quantifier, so "123456" (6 digits)
     * fails and "1234567" passes.
     */
    private static final int MIN_MOBILE_DIGITS = 7;
    private static final int MAX_MOBILE_DIGITS = 15;
    /**
     * Inclusive bounds counted on the trimmed text, so leading and trailing spaces never add to
     * the length.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 20;

    private final Context context;

    private FormValidatorBuilder(Context context) {
        this.context = context;
    }

    public static FormValidatorBuilder buildAppFormValidator(Context context) {
        return new FormValidatorBuilder(context);
    }

    public boolean isNotBlank(EditText editText, String errorMessage) {
        return isNotBlank(editText, errorMessage, null);
    }

    public boolean isNotBlank(EditText editText, String errorMessage, TextInputLayout textInputLayout) {
        // Text made only of spaces trims to empty and fails.
        return check(!text(editText).isEmpty(), errorMessage, editText, textInputLayout);
    }

    public boolean isEmailIdValid(EditText editText, TextInputLayout textInputLayout) {
        String email = text(editText);
        if (email.isEmpty()) {
            // An empty field gets its own message instead of the format message.
            return check(false, context.getString(R.string.email_id_field_empty_msg), editText, textInputLayout);
        }
        return check(ValidateUtils.eMailValidation(email), context.getString(R.string.invalid_email_id_msg),
                editText, textInputLayout);
    }

    public boolean isMobileNumberValid(EditText editText) {
        return isMobileNumberValid(editText, null);
    }

    /**
     * Digits only, 7 to 15 of them (the E.164 limit); the country code is chosen separately.
     */
    public boolean isMobileNumberValid(EditText editText, TextInputLayout textInputLayout) {
        String mobile = text(editText);
        if (mobile.isEmpty()) {
            return check(false, "Please enter mobile number", editText, textInputLayout);
        }
        // String.matches must match the whole string, so "+441234567" or "123 4567" fail because
        // the plus sign and inner space are not digits; trimming removes only the ends.
        boolean valid = mobile.matches("\\d{" + MIN_MOBILE_DIGITS + "," + MAX_MOBILE_DIGITS + "}");
        return check(valid, "Please enter a valid mobile number", editText, textInputLayout);
    }

    /**
     * A new password needs 6 to 20 characters.
     */
    public boolean isRegistrationPasswordValid(EditText editText, TextInputLayout textInputLayout) {
        String password = text(editText);
        if (password.isEmpty()) {
            return check(false, context.getString(R.string.pwd_field_empty_msg), editText, textInputLayout);
        }
        // Example: "abc12" has 5 characters and fails, as does any 21-character password.
        boolean valid = password.length() >= MIN_PASSWORD_LENGTH && password.length() <= MAX_PASSWORD_LENGTH;
        return check(valid, "Password must be " + MIN_PASSWORD_LENGTH + " to " + MAX_PASSWORD_LENGTH + " characters",
                editText, textInputLayout);
    }

    private static String text(EditText editText) {
        // A null Editable reads as empty text instead of throwing.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private static boolean check(boolean valid, String errorMessage, EditText editText, TextInputLayout textInputLayout) {
        // A null error clears any message left by an earlier failed check.
        CharSequence error = valid ? null : errorMessage;
        if (textInputLayout != null) {
            textInputLayout.setError(error);
            // The error area is switched off again on a pass, so the layout does not keep the
            // space reserved for a message.
            textInputLayout.setErrorEnabled(!valid);
        } else {
            editText.setError(error);
        }
        if (!valid) {
            // Focus moves only on failure, so a passing check leaves focus where it was.
            editText.requestFocus();
        }
        return valid;
    }
}
