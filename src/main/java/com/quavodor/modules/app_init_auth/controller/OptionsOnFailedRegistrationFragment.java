/*
 * Shows a bottom sheet with two choices, logging in or recovering a password, and reports the tap
 * to whoever registered through setCallBack. The host creates it with newInstance, sets the
 * callback and shows it. setupDialog builds the content and sizes the sheet, and onStart dims the
 * screen behind it.
 */
package com.quavodor.modules.app_init_auth.controller;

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

public class OptionsOnFailedRegistrationFragment extends BottomSheetDialogFragment {

    /**
     * May stay null. In that case taps are ignored and the sheet does not dismiss itself.
     */
    private CallBack callBack;

    public interface CallBack {
        void onLoginOptionSelection();

        void onRecoverPasswordOptionSelection();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public static OptionsOnFailedRegistrationFragment newInstance() {
        OptionsOnFailedRegistrationFragment fragment = new OptionsOnFailedRegistrationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the screen behind the sheet to 80%. FLAG_DIM_BEHIND is what makes dimAmount
            // take effect.
            params.dimAmount = 0.80F;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * Shared by both option views, which are told apart by view id. After reporting the choice,
     * the sheet dismisses itself.
     */
    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callBack != null) {
                switch (v.getId()) {
                    case R.id.tvLogin:
                        callBack.onLoginOptionSelection();
                        break;
                    case R.id.tvRecoverPassword:
                        callBack.onRecoverPasswordOptionSelection();
                        break;
                }
                dismiss();
            }
        }
    };


    BottomSheetBehavior mBottomSheetBehavior;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View contentView = View.inflate(getContext(), R.layout.frag_other_options, null);
        // The content must be attached first, because its parent's layout params carry the sheet
        // behavior read below.
        dialog.setContentView(contentView);

        TextView tvLogin = contentView.findViewById(R.id.tvLogin);
        TextView tvRecoverPassword = contentView.findViewById(R.id.tvRecoverPassword);

        tvLogin.setOnClickListener(itemSelectListener);
        tvRecoverPassword.setOnClickListener(itemSelectListener);

        // Size the bottom sheet's peek height to the laid-out content
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            final ViewTreeObserver vto = contentView.getViewTreeObserver();
            // The content height is only known after layout, so setting the peek height waits for
            // the first global layout. The listener then removes itself so this runs once. Peeking
            // at the full measured height shows the whole sheet when it opens.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }
}
