/*
 * Shows a post's comments in a bottom-sheet dialog, loads them from a server page by page, and
 * lets the user post a new comment. newInstance puts the post id and list position in the
 * arguments, onCreate reads them back, and setupDialog builds the view and asks for the first
 * page. Scrolling to the last row asks for the next page through the same getComments call. Both
 * kinds of request go through MedTalkManager with this fragment as the listener, and onAPIResponse
 * tells the replies apart by their web-service name string. pageNo, isMoreItemsLoading and
 * isLastPage are shared between the scroll listener and the reply handlers.
 */
package com.quavodor.modules.medtalk.controller.fragments;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.medtalk.controller.adapter.CommentsAdapter;
import com.quavodor.modules.medtalk.model.data.CommentData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;

public class SocialCommentBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, OnAPIResponseListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CommentsAdapter commentsAdapter;
    private View root;
    private EditText feedbackText;
    /**
     * Text of the last submitted comment, kept so that the reply to the post request can add that
     * same text to the list.
     */
    private String feedbackData;
    private TextView btnSubmit, noComments;
    /**
     * Set only when the sheet's parent has a BottomSheetBehavior; it stays null otherwise, which
     * hideBottomSheet checks.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private String postId;
    /**
     * True from the moment the scroll listener asks for a page until a get-comments reply or error
     * clears it, so scrolling does not send the same request twice.
     */
    private boolean isMoreItemsLoading;
    /**
     * Set once a page comes back null or empty; after that, scrolling never asks for more.
     */
    private boolean isLastPage;
    /**
     * Next page to request, starting at 1 and advanced only when a page brings at least one
     * comment; after pages 1 and 2 load, it is 3.
     */
    private int pageNo = 1;
    private Context context;
    /**
     * List position of the post, as given by the caller; it is sent back in the COMMENT_RECEIVER
     * broadcast after a successful post.
     */
    private int position;

    /**
     * The keys "POST_ID" and "POSITION" must match the ones onCreate reads, because onCreate
     * relies on these arguments being present.
     */
    public static SocialCommentBottomSheetFragment newInstance(String postId, int position) {
        SocialCommentBottomSheetFragment socialCommentBottomSheetFragment = new SocialCommentBottomSheetFragment();
        Bundle idBundle = new Bundle();
        idBundle.putString("POST_ID",postId);
        idBundle.putInt("POSITION",position);
        socialCommentBottomSheetFragment.setArguments(idBundle);
        return  socialCommentBottomSheetFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getArguments().getString("POST_ID");
        position = getArguments().getInt("POSITION");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims the content behind the sheet to 80% each time the dialog starts.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * The view is inflated without a parent and attached by dialog.setContentView, which is what
     * setBottomSheetHeight needs.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.social_comment_bottomsheet, null);
        TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        feedbackText = (EditText) root.findViewById(R.id.feedbackText);
        btnSubmit = (TextView) root.findViewById(R.id.btnSubmit);
        noComments = (TextView) root.findViewById(R.id.noComments);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        commentsAdapter = new CommentsAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(commentsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Asks for a page only when no scroll-triggered request is pending, more pages may
                // exist, and the last row is visible.
                if (!isLastPage && !isMoreItemsLoading) {
                    if (isLastItemDisplaying(recyclerView)) {
                        isMoreItemsLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        getComments(postId, pageNo);
                    }
                }
            }
        });
        btnSubmit.setOnClickListener(this);

        View fakeShadow = root.findViewById(R.id.fakeShadow);
        // The drawn shadow view stays visible only below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }

        dialog.setContentView(root);
        // Must follow setContentView, because it reads the layout params of root's new parent.
        setBottomSheetHeight();
        Bundle args = getArguments();
        // The first load does not set isMoreItemsLoading, so a scroll made during this request can
        // send a second request for page 1.
        getComments(postId, pageNo);
    }

    private void setBottomSheetHeight() {
        // The parent is expected to be the sheet container inside a CoordinatorLayout; otherwise
        // this cast throws.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the peek height is set once, from the first measured
                    // layout.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int mHeight = root.getMeasuredHeight();
                    // Integer division followed by doubling rounds an odd height down to an even
                    // one: 801 becomes 400 and then 800.
                    int finalHeight = (mHeight / 2) * 2;
                    mBottomSheetBehavior.setPeekHeight(finalHeight);
                }
            });
        }
    }

    /**
     * Hides the sheet through its behavior when one was found, then dismisses the dialog. Each
     * step is guarded against null.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void submit() {
        // Trimmed, so input made only of whitespace counts as blank.
        feedbackData = feedbackText.getText().toString().trim();
        if (!feedbackData.isEmpty()) {
            postComment(postId, feedbackData);
        } else {
            ((BaseActivity) getActivity()).showShortToast(getString(R.string.cmt_cant_be_blank));
        }
    }

    /**
     * Only btnSubmit registers this listener, so any click here means submit.
     */
    @Override
    public void onClick(View v) {
        submit();
    }

    private void postComment(String postId, String comment) {
        progressBar.setVisibility(View.VISIBLE);
        // A new manager is made for each request, and its reply reaches onAPIResponse under this
        // name.
        new MedTalkManager(new MedTalkParser(), this).postAComment("MED_TALK_POST_COMMENT", postId, comment);
    }

    private void getComments(String postId, int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        new MedTalkManager(new MedTalkParser(), this).getComments("MED_TALK_GET_COMMENTS", postId, pageNo);
    }

    @Override
    public void onAPIResponse(AppData data, String webServiceName) {
        // The spinner is hidden for every reply, whether it succeeded or failed.
        hideProgressBar();
        if (getActivity() != null && data != null && data.isSucceeded()) {
            switch (webServiceName) {
                case "MED_TALK_POST_COMMENT":
                    if (data.getData() != null) {
                        // The comment is added only when the reply text matches exactly; any other
                        // success text leaves the list and the input unchanged.
                        if (((String) data.getData()).equals("Comment posted successfully")) {
                            // The broadcast carries the post's position so that a receiver can
                            // update that post.
                            Intent intent = new Intent();
                            intent.setAction("COMMENT_RECEIVER");
                            intent.putExtra("position", position);
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(intent);
                            }
                            if (feedbackText != null) {
                                feedbackText.setText("");
                            }
                            // Builds the new row locally from the current profile, the clock
                            // formatted as yyyy-MM-dd HH:mm:ss, and the text kept in feedbackData.
                            CommentData addedComment = new CommentData();
                            addedComment.setName(QuavodorApplication.getInstance().getNewProfileData().getFullName());
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            addedComment.setCreated(dateFormat.format(System.currentTimeMillis()));
                            addedComment.setUserImage(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlMedium());
                            addedComment.setComment(feedbackData);
                            commentsAdapter.addComment(addedComment);
                        }
                    }
                    break;
                case "MED_TALK_GET_COMMENTS":
                    isMoreItemsLoading = false;
                    ArrayList<CommentData> dataList = (ArrayList<CommentData>) data.getData();
                    // A non-empty page is appended and pageNo advances. A null or empty page ends
                    // paging, and "no comments" appears only if the list is still empty.
                    if (commentsAdapter != null && dataList != null && dataList.size() > 0) {
                        commentsAdapter.addItem(dataList);
                        noComments.setVisibility(View.GONE);
                        pageNo++;
                    } else {
                        if (commentsAdapter.getItemCount() == 0) {
                            noComments.setVisibility(View.VISIBLE);
                        }
                        isLastPage = true;
                    }
                    break;
            }
        } else {
            // Failed replies get the activity's common error handling. For get-comments, the
            // loading flag is also cleared and isLastPage stays false, so a later scroll asks for
            // the same pageNo again.
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
                if (getActivity() != null) {
                    switch (webServiceName) {
                        case "MED_TALK_GET_COMMENTS":
                            if (commentsAdapter.getItemCount() == 0) {
                                noComments.setVisibility(View.VISIBLE);
                            }
                            isMoreItemsLoading = false;
                            break;
                    }
                }
            }

        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String webServiceName) {
        // Does the same get-comments cleanup as a failed reply, without the common error handling;
        // a failed post only hides the spinner.
        hideProgressBar();
        if (getActivity() != null) {
            switch (webServiceName) {
                case "MED_TALK_GET_COMMENTS":
                    if (commentsAdapter.getItemCount() == 0) {
                        noComments.setVisibility(View.VISIBLE);
                    }
                    isMoreItemsLoading = false;
                    break;
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String webServiceName) {
        // Parsing failures are handled exactly like server errors.
        hideProgressBar();
        if (getActivity() != null) {
            switch (webServiceName) {
                case "MED_TALK_GET_COMMENTS":
                    if (commentsAdapter.getItemCount() == 0) {
                        noComments.setVisibility(View.VISIBLE);
                    }
                    isMoreItemsLoading = false;
                    break;
            }
        }
    }

    private void hideProgressBar() {
        // Skipped once the fragment has no activity, for example after the dialog closes while a
        // request is still running.
        if (getActivity() != null && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the list is not empty and the last visible row is its last item: with 20
     * items, a last visible position of 19 gives true. An empty list gives false, so scrolling it
     * never asks for a page.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }
}
