/*
 * A bottom sheet dialog offering two entries, each reported to a registered listener as an index
 * before the sheet closes. onCreate applies a custom theme, onStart darkens the screen behind the
 * dialog, and onCreateView inflates the layout, wires the close and entry buttons, and waits for
 * the first layout pass to force the sheet fully open. The listener must be set with
 * setCallbackListener before the user taps an entry; without it, entry taps neither report nor
 * dismiss.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DashboardAnaUserModeListingBottomSheet extends BottomSheetDialogFragment {

    public static DashboardAnaUserModeListingBottomSheet newInstance() {
        return new DashboardAnaUserModeListingBottomSheet();
    }

    public void setCallbackListener(final DashboardAnaUserModeListingBottomSheetCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    private DashboardAnaUserModeListingBottomSheetCallbackListener callbackListener;

    @Override
    public void onStart() {
        super.onStart();
        // The dim settings are applied in onStart, when the dialog's window exists, and are
        // written back through setAttributes so the window picks up the changed params.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.80f;
            // dimAmount only takes effect with FLAG_DIM_BEHIND set; 0.80 darkens whatever lies
            // behind the sheet to 80 percent of full dim.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ana_user_mode_listing_bottom_sheet, container, false);
        // The sheet's size is only known after layout, so this listener waits for the first global
        // layout pass and removes itself so it runs once. It then expands the sheet and sets the
        // peek height to the measured content height, so even the collapsed state shows the whole
        // content.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
        ImageView tvClose = (ImageView) view.findViewById(R.id.tvClose);
        tvClose.setVisibility(View.VISIBLE);
        tvClose.setOnClickListener(v -> dismiss());
        // Reports index 1 and closes; both steps sit inside the null check, so with no listener
        // the tap does nothing and the sheet stays open. The next entry does the same with index
        // 2.
        view.findViewById(R.id.tvLiveClassesForum).setOnClickListener(v -> {
            if (callbackListener != null) {
                callbackListener.onclickAnaUserModeBottomSheetItem(1);
                dismiss();
            }

        });

        view.findViewById(R.id.tvAskAnExpert).setOnClickListener(v -> {
            if (callbackListener != null) {
                callbackListener.onclickAnaUserModeBottomSheetItem(2);
                dismiss();
            }

        });
        return view;
    }

    public interface DashboardAnaUserModeListingBottomSheetCallbackListener {
        void onclickAnaUserModeBottomSheetItem(int index);
    }

    /**
     * The entry indices this sheet reports: 1 for the live classes forum, 2 for ask an expert.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({1, 2})
    public @interface DashboardAnaUserModeListingBottomSheetTypes {
    }
}
