/*
 * Shows a bottom sheet that asks the user to rate the app and branches on the star count. One to
 * three stars reveal a feedback field and a Submit button tagged 2. Four or five stars reveal a
 * button tagged 1 that leads to the store listing, and any other value hides the follow-up
 * controls. The submit listener reads that tag to choose what happens. Both branches send a "Rate
 * App" tracking event with the stars and any review text, then dismiss the sheet. setupDialog
 * inflates the layout and, once the first layout pass is done, sets the sheet's peek height to the
 * content's full measured height.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;

import java.util.HashMap;

public class RateAppBottomSheetFragment extends BottomSheetDialogFragment {

    private RatingBar ratingBar;
    private TextView tvMessage;
    private TextView btnSubmit;
    private TextInputLayout tilFeedback;
    private EditText etFeedback;
    private LinearLayout nextActionContainer;


    /**
     * Set only when the sheet's container really uses a BottomSheetBehavior.
     */
    BottomSheetBehavior mBottomSheetBehavior;

    private View.OnClickListener submitClickListener = v -> {

        // The tag, set by showPlayStoreOption or showInternalFeedback, tells the listener which
        // branch to take.
        int tag = (int) v.getTag();
        switch (tag) {
            case 1: {
                sendWebEngageEvent();
                try {
                    // The market: URI opens an installed store app. If no activity can handle it,
                    // the ActivityNotFoundException branch opens the web store URL instead.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppUtils.getAppPlayStoreUrl(getActivity()))));
                }
                dismiss();
                break;
            }
            // This case has no break, but it is the last case in the switch, so nothing falls
            // through.
            case 2: {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).showLongToast("Thank you for your Feedback");
                }
                sendWebEngageEvent();
                dismiss();
            }
        }
    };

    public static RateAppBottomSheetFragment newInstance() {
        Bundle args = new Bundle();
        RateAppBottomSheetFragment fragment = new RateAppBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View view = View.inflate(getContext(), R.layout.fragment_rate_app_bottom_sheet, null);
        dialog.setContentView(view);

        initViews(view);

        // The inflated view's parent is the sheet container the dialog created, and its
        // CoordinatorLayout params hold the behavior.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        final CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The height is not known until layout. The listener removes itself on its first call
            // so it runs once, and peeking at the full height shows the whole sheet at once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int measuredHeight = view.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(measuredHeight);
                }
            });

        }

    }

    private void initViews(View view) {
        ratingBar = view.findViewById(R.id.ratingBar);
        tvMessage = view.findViewById(R.id.tvMessage);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        tilFeedback = view.findViewById(R.id.tilFeedback);
        etFeedback = view.findViewById(R.id.etFeedback);
        nextActionContainer = view.findViewById(R.id.nextActionContainer);

        btnSubmit.setOnClickListener(submitClickListener);

        ratingBar.setMax(5);
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // The cast truncates, so a 3.5-star rating counts as 3 and shows the feedback field.
            // The default case covers 0, for example when the rating is cleared.
            switch ((int) rating) {
                case 1:
                case 2:
                case 3: {
                    showInternalFeedback();
                    break;
                }
                case 4:
                case 5: {
                    showPlayStoreOption();
                    break;
                }
                default: {
                    hideNextAction();
                    break;
                }
            }
        });
    }

    private void sendWebEngageEvent() {
        HashMap<String, Object> map = new HashMap<>();
        // Stars are sent truncated to an int. The review is added only when it is non-blank after
        // trimming.
        map.put("Rating Star", (int) ratingBar.getRating());

        String review = etFeedback.getText().toString().trim();
        if (!TextUtils.isEmpty(review)) {
            map.put("Review", "" + review);
        }

        AppUtils.trackWebEngageEvent("Rate App", map);
    }

    @SuppressWarnings("ResourceType")
    private void hideNextAction() {
        // INVISIBLE rather than GONE keeps the container's space in the layout, so the sheet's
        // height does not change.
        nextActionContainer.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("ResourceType")
    private void showPlayStoreOption() {
        nextActionContainer.setVisibility(View.VISIBLE);

        // INVISIBLE keeps the feedback field's space, so switching between the two branches does
        // not change the layout height.
        tilFeedback.setVisibility(View.INVISIBLE);

        btnSubmit.setTag(1);
        btnSubmit.setText("Rate on Playstore");
        tvMessage.setText("Thanks! Help us spread the word. Rate us 5 star on playstore.");
    }

    @SuppressWarnings("ResourceType")
    private void showInternalFeedback() {
        nextActionContainer.setVisibility(View.VISIBLE);

        tilFeedback.setVisibility(View.VISIBLE);
        // Tag 2 makes the submit listener show a thank-you toast instead of opening the store.
        btnSubmit.setTag(2);
        btnSubmit.setText("Submit");
        tvMessage.setText("Oops! Sorry that you didn't like the app. Tell us what can we improve to make it better?");
    }
}
