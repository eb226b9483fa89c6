/*
 * A bottom-sheet dialog that collects the reason for a video vote: a category chosen from
 * server-loaded chips plus free text. setupDialog inflates the sheet, wires the listeners, sets
 * the peek height and requests categories under "GET_FEEDBACK_CATEGORIES". The reply adds one chip
 * per category and enables submit. Clicking submit disables the button and sends
 * "SUBMIT_VIDEO_FEEDBACK" with the vote and the checked category id. A "success" reply tracks an
 * analytics event, broadcasts "IS_VOTE" with the reason, and dismisses the sheet. catId, kept
 * current by the chip listener, and the stored category list are the state shared between these
 * steps.
 */
package com.quavodor.modules.content.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.controller.activities.VideoPlayerActivity;
import com.quavodor.modules.content.model.data.Categories;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FeedbackBottomSheetFragment extends BottomSheetDialogFragment implements OnAPIResponseListener, View.OnClickListener, ChipGroup.OnCheckedChangeListener {

    private View root;
    private ProgressBar catProgress;
    private Context context;
    private LinearLayout catParent;
    private EditText feedbackText;
    private ChipGroup chipGroup;
    private TextView btnSubmit;
    private String videoId;
    /**
     * 1 is reported as an upvote. Any other value is reported as a downvote.
     */
    private int isVote;
    /**
     * The checked chip's id as text, which equals the category id because each chip's view id is
     * that id parsed to int. It is null when no chip is checked.
     */
    private String catId;
    private String title;


    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Kept from the categories reply so that a successful submit can turn catId back into a
     * category name.
     */
    private ArrayList<Categories> categoriesDataArrayList;

    public static FeedbackBottomSheetFragment newInstance(String videoId, int isVote, String title) {
        FeedbackBottomSheetFragment fragment = new FeedbackBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VIDEO_ID", videoId);
        bundle.putInt("VOTE", isVote);
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getArguments().getString("VIDEO_ID");
        isVote = getArguments().getInt("VOTE");
        title = getArguments().getString("TITLE");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the content behind the sheet to 80%.
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.feedback_bottomsheet, null);
        // The content view must be set before setBottomSheetHeight, which reads the layout params
        // of root's parent.
        dialog.setContentView(root);
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        catProgress = root.findViewById(R.id.progress_bar);
        catParent = root.findViewById(R.id.catParent);
        feedbackText = root.findViewById(R.id.feedbackText);
        chipGroup = root.findViewById(R.id.chipGroup);
        btnSubmit = root.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        chipGroup.setOnCheckedChangeListener(this);
        View fakeShadow = root.findViewById(R.id.fakeShadow);
        // The placeholder shadow view is shown only below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }
        setBottomSheetHeight();
        Bundle bundle = getArguments();
        getCategories();
    }

    private void getCategories() {
        catProgress.setVisibility(View.VISIBLE);
        ContentManager manager = new ContentManager(new ContentParser(), this);
        manager.getFeedbackCategories("GET_FEEDBACK_CATEGORIES");
    }

    /**
     * The peek height is set after the first layout pass, because the measured height is 0 before
     * then. The listener removes itself so that it runs once.
     */
    private void setBottomSheetHeight() {
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // If the parent has no BottomSheetBehavior, mBottomSheetBehavior stays null and
        // hideBottomSheet only dismisses the dialog.
        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = root.getMeasuredHeight();
                            // Integer division drops an odd pixel. For example, a measured height
                            // of 701 gives a peek of 700.
                            mBottomSheetBehavior.setPeekHeight((height / 2) * 2);
                        }
                    });
        }

    }

    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Runs for every reply, whatever its tag or success.
        hideProgressBar();
        enableSubmitAfterReply(tag);
        // A failed or null reply goes to handleCommonErrors only when the host is a BaseActivity.
        // When detached, nothing is done.
        if (getActivity() != null && appData != null && appData.isSucceeded()) {
            switch (tag){
                case "GET_FEEDBACK_CATEGORIES":
                    categoriesDataArrayList = (ArrayList<Categories>) appData.getData();
                    Categories categoriesData = new Categories();
                    categoriesData.setName(getString(R.string.question_select_category));
                    // Each category becomes one chip, in the order the server sent them.
                    for (Categories categories:
                            categoriesDataArrayList) {
                        addChip(categories);
                    }
                    btnSubmit.setEnabled(true);
                    btnSubmit.setBackgroundResource(R.drawable.gradient_btn);
                    // Submit and the category area become usable only after the categories arrive.
                    catParent.setVisibility(View.VISIBLE);
                    break;
                case "SUBMIT_VIDEO_FEEDBACK":
                    Object success = appData.getData();
                    // Only the exact string "success" closes the sheet. Any other data leaves it
                    // open, with submit already re-enabled.
                    if (success!=null && success instanceof String && ((String)success).equals("success")){
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
                        eventMap.put("video_title", title);
                        if (isVote == 1) {
                            eventMap.put("feedback_shared", "upvoted");
                        } else {
                            eventMap.put("feedback_shared", "downvoted");
                        }
                        // If no category id matches catId, or the lookup throws (for example on a
                        // null id), the event is sent without "reason_selected".
                        if (catId!=null && categoriesDataArrayList!=null &&  categoriesDataArrayList.size()>0){
                            try {
                                for (Categories categories:
                                     categoriesDataArrayList) {
                                    if (categories.getId().equals(catId)){
                                        eventMap.put("reason_selected", categories.getName());
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            eventMap.put("feedback_text", feedbackText.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppUtils.trackWebEngageEvent("video_feedback", eventMap);
                        if (getActivity()!=null) {
                            // REASON_ID is null when no chip is checked.
                            getActivity().sendBroadcast(new Intent("IS_VOTE")
                                .putExtra("REASON", feedbackText.getText().toString().trim())
                                .putExtra("REASON_ID", catId));
                        }
                        // Dismissed only after the broadcast, so the receiver gets the reason
                        // before the sheet closes.
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        } else if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorString, String tag) {
        // Only errors mentioning "Internet" are shown, through whichever player hosts the sheet.
        if (errorString.contains("Internet") && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showLongToast(errorString);
        }
        // Re-enables submit on a failed submit, so the user can retry.
        enableSubmitAfterReply(tag);
        hideProgressBar();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        // Same recovery as a server error, without a toast.
        enableSubmitAfterReply(tag);
        hideProgressBar();
    }

    private void hideProgressBar(){
        // Guarded because the reply can arrive after detach, or before setupDialog has found the
        // view.
        if (getActivity()!=null && catProgress!=null){
            catProgress.setVisibility(View.GONE);
        }
    }

    private void submit() {
        String feedback = feedbackText.getText().toString().trim();

        ContentManager manager = new ContentManager(new ContentParser(), this);
        // The user id is narrowed to int. catId may be null when no chip is checked.
        manager.submitFeedback("SUBMIT_VIDEO_FEEDBACK", (int) QuavodorApplication.getInstance().getNewProfileData().getUserId(), videoId, feedback, isVote, catId);

    }

    /**
     * The submit button, disabled on its click, is enabled again once the submit's reply arrives.
     */
    private void enableSubmitAfterReply(String tag) {
        if ("SUBMIT_VIDEO_FEEDBACK".equals(tag) && btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnSubmit registers this listener. It stays disabled until the reply arrives.
        btnSubmit.setEnabled(false);
        submit();
    }

    private void addChip(Categories categoriesData) {
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip, chipGroup, false);
        // A category id that is not numeric makes parseInt throw.
        chip.setId(Integer.parseInt(categoriesData.getId()));
        chip.setText(categoriesData.getName());
        // Inserts before the last existing child. In an empty group the index is -1, which
        // ViewGroup treats as appending at the end.
        chipGroup.addView(chip, chipGroup.getChildCount() - 1);
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // -1 means no chip is checked. catId is then cleared.
        if (checkedId!=-1){
            // For example, checking the chip with id 12 stores "12".
            catId = String.valueOf(checkedId);
        } else {
            catId = null;
        }
    }
}
