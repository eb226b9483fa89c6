package com.quavodor.modules.test.main_test.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

/**
 * The question palette of the test screen on phones. It shows the same content as the side panel
 * of 10-inch landscape tablets (status counts and filters, one tab per question part, the grid of
 * question cells, pause and stop) by hosting a TestMetaDataInfoFragment built from the same
 * arguments. A tapped question cell is sent to the screen through the "receiver" ResultReceiver
 * in the arguments as "TestQuestionId"; the screen then dismisses this sheet. Choosing a status
 * filter forwards it to the screen and closes the sheet, so Next and Previous follow the filter.
 */
public class TestMetaDataInfoBottomSheet extends BottomSheetDialogFragment {

    private static final String META_DATA_FRAGMENT_TAG = "TestMetaDataInfoBottomSheetContent";

    private MetaDataInfoBottomSheetCallbackListener callBackListener;

    /**
     * Listener given to the hosted panel. Pause and stop go straight to the screen, which closes
     * the sheet itself; a filter choice also closes the sheet here.
     */
    private final MetaDataInfoBottomSheetCallbackListener panelListener = new MetaDataInfoBottomSheetCallbackListener() {
        @Override
        public void onclickPauseBtn() {
            if (callBackListener != null) {
                callBackListener.onclickPauseBtn();
            }
        }

        @Override
        public void onclickStopBtn() {
            if (callBackListener != null) {
                callBackListener.onclickStopBtn();
            }
        }

        @Override
        public void setFilteredQuestionsParts(int attemptStatus) {
            if (callBackListener != null) {
                callBackListener.setFilteredQuestionsParts(attemptStatus);
            }
            dismissAllowingStateLoss();
        }

        @Override
        public void setNotConsideredForEvaluationFilteredQuestionsParts(int qsType) {
            if (callBackListener != null) {
                callBackListener.setNotConsideredForEvaluationFilteredQuestionsParts(qsType);
            }
            dismissAllowingStateLoss();
        }
    };

    /**
     * The bundle must carry "QuestionPartDataList" and "receiver", and may carry "questionPart",
     * "currentQuestionIndex", "passedTestName", "IS_PAUSE", "testCategory" and "testType".
     */
    public static TestMetaDataInfoBottomSheet newInstance(Bundle bundle) {
        TestMetaDataInfoBottomSheet fragment = new TestMetaDataInfoBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallBackListener(MetaDataInfoBottomSheetCallbackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A sheet restored by the fragment manager has lost its listener; the hosting screen is
        // the listener in that case.
        if (callBackListener == null && context instanceof MetaDataInfoBottomSheetCallbackListener) {
            callBackListener = (MetaDataInfoBottomSheetCallbackListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout contentLayout = new FrameLayout(inflater.getContext());
        contentLayout.setId(View.generateViewId());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return contentLayout;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }
        Fragment existing = getChildFragmentManager().findFragmentByTag(META_DATA_FRAGMENT_TAG);
        TestMetaDataInfoFragment panel;
        if (existing instanceof TestMetaDataInfoFragment) {
            panel = (TestMetaDataInfoFragment) existing;
        } else {
            panel = TestMetaDataInfoFragment.newInstance(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), panel, META_DATA_FRAGMENT_TAG)
                    .commit();
        }
        panel.setCallBackListener(panelListener);
        expandOnFirstLayout(view);
    }

    /**
     * Opens the sheet fully once the content is measured, so the whole palette is visible.
     */
    private void expandOnFirstLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Dialog dialog = getDialog();
                if (!(dialog instanceof BottomSheetDialog)) {
                    return;
                }
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setPeekHeight(view.getMeasuredHeight());
                }
            }
        });
    }

    /**
     * Implemented by the test screen. The status codes are the question attempt statuses: 0 not
     * seen, 1 attempted, 2 not attempted, 3 attempted and marked, 4 not attempted and marked.
     */
    public interface MetaDataInfoBottomSheetCallbackListener {
        void onclickPauseBtn();

        void onclickStopBtn();

        /**
         * Navigation should then step only through questions with this attempt status.
         */
        void setFilteredQuestionsParts(int attemptStatus);

        /**
         * Navigation should then step through the questions with an attempt limit, starting at
         * this list position.
         */
        void setNotConsideredForEvaluationFilteredQuestionsParts(int qsType);
    }
}
