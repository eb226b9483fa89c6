/*
 * Gives fragments shortcuts to the UI and navigation helpers of their host activity. Each method
 * casts getActivity() to BaseActivity and forwards the call. It returns without effect when the
 * fragment is detached and getActivity() is null. The host must be a BaseActivity, or the cast
 * throws ClassCastException. Only showOutputDialog does its own work, building a one-button alert
 * dialog on the host.
 */
package com.quavodor.application.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;

public class BaseFragment extends Fragment {

    /**
     * Returns null while the fragment is not attached; every caller below checks for that before
     * forwarding.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showProgressBar(ProgressBar pb) {
        if (getBaseActivity() == null)
            return;
        getBaseActivity().showProgressBar(pb);
    }

    public void hideProgressBar(final ProgressBar pb) {
        if (getBaseActivity() == null)
            return;
        getBaseActivity().hideProgressBar(pb);
    }

    public void showShortToast(final String message) {
        if (getBaseActivity() == null)
            return;
       getBaseActivity().showShortToast(message);
    }

    public void showLongToast(final String message) {
        if (getBaseActivity() == null)
            return;
        getBaseActivity().showLongToast(message);
    }
    public void handleCommonErrors(AppData appData) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().handleCommonErrors(appData);
    }
    public void openActivityClearTask(Class targetActivity, Bundle bundle) {
        if (getBaseActivity() == null)
            return;
        getBaseActivity().openActivityClearTask(targetActivity, bundle);
    }

    /**
     * Passes a null bundle to the host's two-argument openActivity.
     */
    public void openActivity(Class targetActivity) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().openActivity(targetActivity, null);
    }

    public void openActivity(Class targetActivity, Bundle bundle) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().openActivity(targetActivity, bundle);
    }

    public void openActivity(Intent i) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().openActivity(i);
    }

    public void showPaymentDialog(int appTheme) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().showPaymentDialog(appTheme);
    }

    public void hidePaymentDialog() {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().hidePaymentDialog();
    }

    /**
     * Ends the host activity itself rather than only this fragment, so the whole screen closes.
     */
    public void finish() {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().finish();
    }

    /**
     * Uses the host as the dialog's context, so the fragment must be attached. The OK button only
     * dismisses the dialog, and no result reaches the caller.
     */
    public void showOutputDialog(String msg) {
        if (getBaseActivity() == null)
            return;
        new AlertDialog.Builder(getBaseActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
