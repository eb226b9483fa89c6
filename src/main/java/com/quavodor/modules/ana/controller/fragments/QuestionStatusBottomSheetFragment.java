/*
 * Shows a bottom-sheet dialog that loads one question's status timeline and animates up to three
 * milestones on it. newInstance stores the question id, and setupDialog inflates the layout,
 * caches the views, finds the sheet's BottomSheetBehavior and sends the status request through
 * AskAnswerManager. The manager reports back through the OnAPIResponseListener methods. A
 * successful result goes to showTimeLine, which fills the milestone texts and flags and then
 * starts showAnimation. showAnimation nests scale and fade animations inside ScaleListener
 * callbacks so each step starts only when the previous one ends.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.model.data.QuestionStatus;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The host context is cast to BaseActivity for progress, toast and error handling, so the fragment
 * must be attached to a BaseActivity or those calls throw ClassCastException.
 */
public class QuestionStatusBottomSheetFragment extends BottomSheetDialogFragment implements OnAPIResponseListener {

    /**
     * The inflated content view; setBottomSheetHeight reads its parent's layout params to find the
     * BottomSheetBehavior.
     */
    private View root;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ProgressBar progressBar;
    private Context context;

    private View line1;
    private View line2;
    private View dot1;
    private View dot2;
    private View dot3;

    /**
     * These overlay views are tinted blue and scaled in by showAnimation to mark reached
     * milestones.
     */
    private View a_line1;
    private View a_line2;
    private View a_dot1;
    private View a_dot2;
    private View a_dot3;
    /**
     * Time and date labels for milestones one to three; showTimeLine fills them and showAnimation
     * makes them visible and fades them in.
     */
    private TextView mSTime1;
    private TextView mSDate1;
    private TextView mSTime2;
    private TextView mSDate2;
    private TextView mSTime3;
    private TextView mSDate3;

    /**
     * Set by showTimeLine and never cleared; showAnimation reads them to decide how far the
     * animation chain goes.
     */
    private boolean mileStone1;
    private boolean mileStone2;
    private boolean mileStone3;


    /**
     * The "questionId" key must match the key read at the end of setupDialog, which falls back to
     * an empty id when the key is absent.
     */
    public static QuestionStatusBottomSheetFragment newInstance(String questionId) {
        QuestionStatusBottomSheetFragment fragment = new QuestionStatusBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("questionId", questionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.question_status_bottomsheet, null);
        dialog.setContentView(root);
        View fakeShadow = root.findViewById(R.id.fakeShadow);
        TextView title1 = (TextView) root.findViewById(R.id.title_tv1);
        line1 = root.findViewById(R.id.line1);
        line2 = root.findViewById(R.id.line2);
        dot1 = root.findViewById(R.id.dot1);
        dot2 = root.findViewById(R.id.dot2);
        dot3 = root.findViewById(R.id.dot3);


        a_line1 = root.findViewById(R.id.a_line1);
        a_line2 = root.findViewById(R.id.a_line2);
        a_dot1 = root.findViewById(R.id.a_dot1);
        a_dot2 = root.findViewById(R.id.a_dot2);
        a_dot3 = root.findViewById(R.id.a_dot3);
        mSTime1 = (TextView) root.findViewById(R.id.mSTime1);
        mSDate1 = (TextView) root.findViewById(R.id.mSDate1);
        mSTime2 = (TextView) root.findViewById(R.id.mSTime2);
        mSDate2 = (TextView) root.findViewById(R.id.mSDate2);
        mSTime3 = (TextView) root.findViewById(R.id.mSTime3);
        mSDate3 = (TextView) root.findViewById(R.id.mSDate3);


        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        // From API 21 the fake shadow view is hidden, so it only shows on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }
        setBottomSheetHeight();
        if (getArguments() != null) {
            title1.setText("Question Status");
        }
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d("ContentValues", "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d("ContentValues", "State Settling");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d("ContentValues", "State Expanded");
                        break;
                    // Swiping the sheet to the hidden state dismisses the dialog, so the fragment
                    // closes instead of leaving an empty dialog on screen.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d("ContentValues", "State Hidden");
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        // The status request starts as soon as the dialog is set up, without waiting for the
        // layout pass.
        getQuestionStatus(getArguments().getString("questionId", ""));
    }

    /**
     * Called on the failure paths. It sets the hidden state, which may also fire the callback's
     * dismiss, and then dismisses directly. Both calls check getDialog for null.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * The peek height is computed once, after the first layout pass, because the measured height
     * is zero before that. The listener removes itself, so later layouts keep the first value. The
     * integer math rounds an odd height down to even: for example, 601 / 2 = 300, and 300 * 2 =
     * 600.
     */
    private void setBottomSheetHeight() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            final ViewTreeObserver vto = root.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height / 2 * 2);
                }
            });
        }
    }

    /**
     * The request tag passed here must equal the case label in onAPIResponse, or the result is
     * ignored.
     */
    private void getQuestionStatus(String id) {
        ((BaseActivity) context).showProgressBar(progressBar);
        AskAnswerManager manager = new AskAnswerManager(new AskAnswerParser(),
                this);
        manager.getQuestionStatus(id, "myQuestionStatusTimeLine");
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "myQuestionStatusTimeLine":
                        // For this tag the payload must be an ArrayList of QuestionStatus; the
                        // unchecked cast fails at runtime otherwise.
                        ArrayList<QuestionStatus> timeLine = (ArrayList<QuestionStatus>) appData.getData();
                        showTimeLine(timeLine);
                        break;


                    default:
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(appData);
                hideBottomSheet();
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(errorMessage);
        hideBottomSheet();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(e.getMessage());
        hideBottomSheet();
    }

    /**
     * Each entry is matched by its state string to one milestone. Null or unknown states are
     * skipped, and a repeated state overwrites the earlier texts. For a list with "asked_question"
     * and "closed_question", flags one and three are set, but showAnimation never reaches
     * milestone three because its step is nested under milestone two. An empty or null list starts
     * no animation.
     */
    private void showTimeLine(ArrayList<QuestionStatus> timeLine) {
        if (timeLine != null && timeLine.size() > 0) {
            for (QuestionStatus status : timeLine) {
                if (status.getState() != null) {
                    if (status.getState().equals("asked_question")) {
                        completedOne();
                        mSTime1.setText(status.getTime());
                        mSDate1.setText(status.getDate());
                    } else if (status.getState().equals("assigned_question")) {
                        completedTwo();
                        mSTime2.setText(status.getTime());
                        mSDate2.setText(status.getDate());
                    } else if (status.getState().equals("closed_question")) {
                        completedThree();
                        mSTime3.setText(status.getTime());
                        mSDate3.setText(status.getDate());
                    }
                }
            }
            showAnimation();
        }


    }

    private void completedOne() {
        mileStone1 = true;
    }

    private void completedTwo() {
        mileStone2 = true;
    }

    private void completedThree() {
        mileStone3 = true;
    }

    /**
     * The chain runs in this order: dot one grows in 500 ms, then time one fades in for 500 ms,
     * then date one. Line one starts growing for 1000 ms when dot one finishes, alongside the text
     * fades, and dot two follows the line. Milestone three repeats the same pattern after dot two.
     * Each later step runs only if its own flag and every earlier flag are set.
     */
    private void showAnimation() {
        if (mileStone1) {
            a_dot1.setBackgroundResource(R.drawable.circle_blue_1);
            scaleCenter(a_dot1, new ScaleListener() {
                @Override
                public void onCompleted() {
                    mSTime1.setVisibility(View.VISIBLE);
                    fadeIn(mSTime1, new ScaleListener() {
                        @Override
                        public void onCompleted() {
                            mSDate1.setVisibility(View.VISIBLE);
                            fadeIn(mSDate1, null);
                        }
                    });
                    if (mileStone2) {

                        a_line1.setBackgroundResource(R.color.md_material_blue_600);
                        scaleY(a_line1, new ScaleListener() {
                            @Override
                            public void onCompleted() {
                                a_dot2.setBackgroundResource(R.drawable.circle_blue_1);
                                scaleCenter(a_dot2, new ScaleListener() {
                                    @Override
                                    public void onCompleted() {
                                        mSTime2.setVisibility(View.VISIBLE);
                                        fadeIn(mSTime2, new ScaleListener() {
                                            @Override
                                            public void onCompleted() {
                                                mSDate2.setVisibility(View.VISIBLE);
                                                fadeIn(mSDate2, null);
                                            }
                                        });
                                        if (mileStone3) {

                                            a_line2.setBackgroundResource(R.color.md_material_blue_600);
                                            scaleY(a_line2, new ScaleListener() {
                                                @Override
                                                public void onCompleted() {
                                                    a_dot3.setBackgroundResource(R.drawable.circle_blue_1);
                                                    scaleCenter(a_dot3, new ScaleListener() {
                                                        @Override
                                                        public void onCompleted() {
                                                            mSTime3.setVisibility(View.VISIBLE);
                                                            fadeIn(mSTime3, new ScaleListener() {
                                                                @Override
                                                                public void onCompleted() {
                                                                    mSDate3.setVisibility(View.VISIBLE);
                                                                    fadeIn(mSDate3, null);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A single completion callback shared by all three animation helpers, including fadeIn. A null
     * listener means nothing runs afterwards.
     */
    public interface ScaleListener {
        void onCompleted();
    }

    /**
     * Grows the view from zero to full height, pivoted on its top edge, so the line extends
     * downward over 1000 ms. setFillAfter keeps the final full-height state after the animation
     * ends.
     */
    public void scaleY(View v, final ScaleListener scaleListener) {
        final ScaleAnimation anim =
                new ScaleAnimation(
                        1.0f, 1.0f, // Start and end values for the X axis scaling
                        0.0f, 1.0f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
        anim.setFillAfter(true);
        anim.setDuration(1000);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Grows the view from nothing to full size about its center over 500 ms, so a dot appears to
     * pop in place.
     */
    public void scaleCenter(View v, final ScaleListener scaleListener) {
        final ScaleAnimation anim =
                new ScaleAnimation(
                        0.0f, 1.0f, // Start and end values for the X axis scaling
                        0.0f, 1.0f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(true);
        anim.setDuration(500);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fades the view from 20 percent to full opacity over 500 ms, so the view shows faintly as
     * soon as it becomes visible. setFillAfter holds full opacity afterwards.
     */
    public void fadeIn(View v, final ScaleListener scaleListener) {
        final AlphaAnimation anim =
                new AlphaAnimation(
                        0.2f, 1.0f);
        anim.setFillAfter(true);
        anim.setDuration(500);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
