/*
 * Lets a logged-in user change their password. When the save button is tapped, the three fields
 * are checked, then the old and new passwords go to AuthManager with the tag "UPDATE_PASSWORD_TAG"
 * and this fragment as listener. Each of the three listener callbacks hides the progress dialog
 * shown before the request. On success the new password is written into the application's profile
 * data and the hosting activity is closed. Every activity call is guarded by a null check, so a
 * reply that arrives after the fragment has detached changes no UI.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

/**
 * Acts as its own OnAPIResponseListener, so the request made in the click handler reports back to
 * the three callbacks below.
 */
public class ChangePasswordFragment extends Fragment implements OnAPIResponseListener {
    /**
     * Bound in InitializeUI. The new-password field is read both during validation and again when
     * the success response arrives.
     */
    private EditText edtvOldPassword;
    private EditText edtvNewPassword;
    private EditText edtvConfirmPassword;

    private Button saveButton;

    /**
     * Passes no arguments bundle, so the fragment carries no state from its caller.
     */
    public static Fragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_change_password, container, false);
        // InitializeUI must run first, because the listener setup dereferences saveButton.
        InitializeUI(rootView);
        intitializeClickListeners();
        return rootView;
    }

    private void intitializeClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a passing validation shows the dialog and sends a request; a failing one
                // has already shown its own toast.
                if (validateAndSaveUserProfileData()) {

                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showProgressDialog();
                    }

                    // Each tap builds a new manager. Repeated taps send separate requests, and
                    // each response hides the dialog.
                    AuthManager authManager = new AuthManager(new AuthParser(), ChangePasswordFragment.this);
                    // Both passwords are trimmed before sending. Validation works on the trimmed
                    // new and confirm text.
                    authManager.updatePassword("UPDATE_PASSWORD_TAG", QuavodorApplication.getInstance().getLoggedInUserId(),
                                                edtvOldPassword.getText().toString().trim(),
                                                edtvNewPassword.getText().toString().trim());
                }
            }
        });
    }

    /**
     * function which validates all the input details provided by user
     *
     * @return true if all fields are valid
     */
    private Boolean validateAndSaveUserProfileData() {

        // The old password is tested here without trimming, so input of only spaces passes this
        // check and is sent as an empty string after the trim in the click handler.
        String oldPassowrd = edtvOldPassword.getText().toString();
        String newPassword = edtvNewPassword.getText().toString().trim();
        String confirmPassword = edtvConfirmPassword.getText().toString().trim();

        // Any empty field stops here. Whitespace-only new or confirm input counts as empty, because
        // those are trimmed at this point.
        if(oldPassowrd.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {

            if (getActivity() != null) {
                ((BaseActivity)getActivity()).showShortToast("Please fill all fields first before updating password... ");
            }
            return false;

        } else {

            // The outcome rests on exact equality of the trimmed texts. For example, "abc" and
            // "abc " both trim to "abc" and pass, while "abc" and "Abc" show the mismatch toast.
            if (!newPassword.isEmpty() && !confirmPassword.isEmpty() &&
                    !newPassword.equals(confirmPassword)) {

                if (getActivity() != null) {
                    ((BaseActivity)getActivity()).showShortToast("New password and confirm password field should be same... ");
                }
                return false;

            } else {
                // True means all three fields are non-empty and the trimmed new and confirm texts
                // match, case included.
                return true;
            }
        }
    }

    /**
     * function for initialization of all views objects of fragment.
     *
     * @param v : current instance of root view
     */
    private void InitializeUI(View v) {
        // These IDs must exist in fragment_change_password, or the field stays null and the first
        // use throws.
        edtvOldPassword = v.findViewById(R.id.edtvOldPassword);
        edtvNewPassword = v.findViewById(R.id.edtvNewPassword);
        edtvConfirmPassword = v.findViewById(R.id.edtvConfirmPassword);
        saveButton = v.findViewById(R.id.btn_save);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {
        // The dialog is hidden before branching, so it is cleared on success and failure alike.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
        }
        // A null appData takes the failure branch.
        if ((appData != null) && appData.isSucceeded()) {
            switch (requestType) {
                // The stored profile takes the new password read from the field when the response
                // arrives, trimmed as it was sent.
                case "UPDATE_PASSWORD_TAG":
                    /* Update user's new password in current session */
                    QuavodorApplication.getInstance().getNewProfileData().setPassword(edtvNewPassword.getText().toString().trim());

                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).showShortToast("Password changed successfully");
                        getActivity().finish();
                    }
                    break;

                default:
                    break;
            }
        } else {
            // On failure the password tag takes no action beyond the hidden dialog. Any other tag
            // passes appData, which may be null here, to handleCommonErrors.
            switch (requestType) {
                case "UPDATE_PASSWORD_TAG":
                    /* @TODO :: Handle update password failed case */
                    break;

                default:
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).handleCommonErrors(appData);
                    }
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestType) {
        // Shows the server's message as a toast; the stored profile password is left unchanged.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showShortToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestType) {
        // Shows the exception's own text, not a user-facing message.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideProgressDialog();
            ((BaseActivity)getActivity()).showShortToast(jsonException.toString());
        }
    }
}
