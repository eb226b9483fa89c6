/*
 * Presents two login choices in a bottom sheet and reports the tapped one to a caller-supplied
 * callback. setupDialog inflates the layout, wires both rows to one shared click listener, and,
 * once the first layout pass measures the content, sets the sheet's peek height to that height.
 * onStart dims the screen behind the dialog. A click forwards to the callback and then dismisses
 * the sheet; with no callback set, clicks are ignored and the sheet stays open.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

@SuppressWarnings("FieldCanBeLocal")
public class LoginOptionsFragment extends BottomSheetDialogFragment {
    /**
     * Assigned only when the sheet container's behavior is a BottomSheetBehavior; otherwise the
     * peek height is left unchanged.
     */
    BottomSheetBehavior mBottomSheetBehavior;

    public interface LoginOptionCallback {
        void onLoginWithEmailOrPSID();

        void onLoginWithMobileNumber();
    }

    /**
     * Held only in memory; an instance recreated through the empty constructor starts with it
     * null.
     */
    private LoginOptionCallback loginOptionCallback;

    public void setLoginOptionCallback(LoginOptionCallback loginOptionCallback) {
        this.loginOptionCallback = loginOptionCallback;
    }

    public LoginOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment LoginOptions.
     */
    public static LoginOptionsFragment newInstance() {
        LoginOptionsFragment fragment = new LoginOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims content behind the dialog to 80%; FLAG_DIM_BEHIND is needed for dimAmount to
            // take effect.
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View root = View.inflate(getContext(), R.layout.frag_login_options, null);
        // setContentView places root inside the dialog's bottom sheet container, which is why
        // root.getParent() below carries CoordinatorLayout params.
        dialog.setContentView(root);

        TextView loginWithPSID = root.findViewById(R.id.tvLoginWithPSID);
        TextView loginWithMobile = root.findViewById(R.id.tvLoginWithMobile);
        loginWithPSID.setOnClickListener(itemSelectListener);
        loginWithMobile.setOnClickListener(itemSelectListener);

        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            // the measured height is only known after layout, so set the peek height then
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove first so this runs only once
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // E.g. content measuring 600 px gives a peek height of 600, so the collapsed
                    // sheet shows all of it.
                    int contentHeight = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(contentHeight);
                }
            });
        }
    }

    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a callback the click is dropped and dismiss is not called.
            if (loginOptionCallback != null) {
                switch (v.getId()) {
                    case R.id.tvLoginWithMobile:
                        loginOptionCallback.onLoginWithMobileNumber();
                        break;

                    case R.id.tvLoginWithPSID:
                        loginOptionCallback.onLoginWithEmailOrPSID();
                        break;
                }
                // Runs after either callback, so the sheet closes once a choice is reported.
                dismiss();
            }
        }
    };
}
