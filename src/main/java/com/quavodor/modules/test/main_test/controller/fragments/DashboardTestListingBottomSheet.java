/*
 * Shows a bottom-sheet dialog with a close icon and up to three tappable items. onCreate applies
 * the dialog style, onCreateView inflates the layout and wires the clicks, and onStart darkens the
 * screen behind the dialog. On the first layout pass the sheet is forced fully open. Item taps go
 * to the listener supplied through setCallbackListener, which must be set before the user taps.
 * The past-year item is only made visible when the application's course id is one of two values.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;

/**
 * Bottom sheet listing test categories. Each item tap reports a fixed test category code to the
 * listener and then closes the sheet.
 */
public class DashboardTestListingBottomSheet extends BottomSheetDialogFragment {

    /**
     * Stays null until setCallbackListener is called. While it is null, item taps do nothing and
     * the sheet stays open.
     */
    private DashboardTestListingBottomSheetCallbackListener callbackListener;


    public interface DashboardTestListingBottomSheetCallbackListener{
        /**
         * Receives 3, 7 or 17 depending on which item was tapped.
         */
        void onclickDashboardTestListingBottomSheetItem(int testCategory);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * process death.
     */
    public DashboardTestListingBottomSheet() {

    }

    public static DashboardTestListingBottomSheet newInstance() {
        return new DashboardTestListingBottomSheet();
    }

    public void setCallbackListener(DashboardTestListingBottomSheetCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, but its window can still be null, hence the check.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // 0.8 on the 0–1 dim scale, where 1 is fully black.
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_listing_bottom_sheet, container, false);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                // Unregisters at once so the expand-and-peek setup runs only on the first layout.
                // Otherwise every later layout pass would snap the sheet back to expanded.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // A peek height equal to the content's measured height means that even the
                // collapsed state shows the whole sheet.
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });

        ImageView ivClose = view.findViewById(R.id.tvClose);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.tvLiveTest).setOnClickListener(view1 -> {
            // Dismissal happens only after the listener is notified, so with no listener the tap
            // is ignored entirely.
            if(callbackListener!=null){
                callbackListener.onclickDashboardTestListingBottomSheetItem(3);
                dismiss();
            }
        });
        view.findViewById(R.id.tvSamplePapers).setOnClickListener(view1 -> {
            if(callbackListener!=null){
                callbackListener.onclickDashboardTestListingBottomSheetItem(7);
                dismiss();
            }
        });

        view.findViewById(R.id.tvPastYearPapers).setOnClickListener(view1 -> {
            if(callbackListener!=null){
                callbackListener.onclickDashboardTestListingBottomSheetItem(17);
                dismiss();
            }
        });

        // The click listener above is attached either way. This only controls whether the item is
        // shown.
        if(isShowPastYearPapers()){
            view.findViewById(R.id.tvPastYearPapers).setVisibility(View.VISIBLE);
        }

        return view;
    }

    private boolean isShowPastYearPapers() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        return ((courseId == 314) || (courseId == 315));
    }

}
