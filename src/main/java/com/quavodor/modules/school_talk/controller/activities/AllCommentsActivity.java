/*
 * Shows one school-talk thread: its question on a card at the top and its comments in a list
 * below, with a box for posting a reply and a dialog for reporting a comment. onCreate reads the
 * "commentId" extra and, when it is set, asks SchoolTalkManager for the thread. Every server
 * answer comes back through onAPIResponse and is routed by request tag: the list tag fills the
 * question card and builds a new adapter, and the reply tag triggers a full reload. The user map
 * from the latest load is shared by the question card and every row to look up names, schools and
 * pictures.
 */
package com.quavodor.modules.school_talk.controller.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.ana.utils.EllipsizingTextView;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AllCommentsActivity extends BaseActivity implements OnAPIResponseListener {

    private FloatingActionButton fabRefresh;
    private TextView toolbarTv;
    /**
     * Input for a new reply. Its text is read by postComment and cleared as soon as the request is
     * made.
     */
    public EditText editTextComment;
    private LinearLayout llYourComment, llQues;
    private ImageView ivPostComment;
    private CircleImageView ivMyImage;
    private RecyclerView lvComments;
    private ProgressBar progressBarComments;
    private String postId;
    /**
     * Thread id taken from the "commentId" extra. It is sent with the list request and with every
     * reply; -1 means no extra was given, and then nothing is loaded.
     */
    private int commentId;
    private CommentsAdapter lvAdapter;
    /**
     * Image loader shared through the application object, used for the question card's picture.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    /**
     * Taken from the "position" extra; when the extra is missing, the -1 start value is passed
     * back as the default and stays.
     */
    private int position = -1;

    private SchoolTalkQuestionData questionData;
    /**
     * Maps a user id to that user's data. It starts empty, so lookups before the first load return
     * null, and each successful load replaces the whole map.
     */
    private HashMap<Integer, UserData> userDataHashMap = new HashMap<Integer, UserData>();

    private ImageButton ib_close;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_talk_comments);
        fabRefresh = (FloatingActionButton) findViewById(R.id.fabRefresh);
        toolbarTv = (TextView) findViewById(R.id.toolbarTv);
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        ivPostComment = (ImageView) findViewById(R.id.imgPostComment);
        lvComments = (RecyclerView) findViewById(R.id.lvComments);
        // Declares that item changes do not change the list view's own size, so the adapter can be
        // swapped without a layout pass over the parent.
        lvComments.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        lvComments.setLayoutManager(mLayoutManager);
        lvComments.setVisibility(View.VISIBLE);
        progressBarComments = (ProgressBar) findViewById(R.id.progressBarComments);
        ivMyImage = (CircleImageView) findViewById(R.id.ivMyImage);
        llYourComment = (LinearLayout) findViewById(R.id.llYourComment);
        llQues = (LinearLayout) findViewById(R.id.llQues);
        // The question card stays hidden until handleQuestionData fills it from the first
        // successful load.
        llQues.setVisibility(View.GONE);
        llYourComment.setVisibility(View.VISIBLE);
        ivMyImage.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        setupToolbar();
        position = getIntent().getIntExtra("position", position);
        commentId = getIntent().getIntExtra("commentId", -1);
        // Without a thread id there is nothing to ask for, so the list stays empty and the loader
        // is never shown.
        if (commentId != -1) {
            loadCommentList();
        }

        // The caller can open the screen ready to type by passing keyBoardOpen; otherwise the
        // keyboard is hidden so that it does not cover the thread.
        if (getIntent().getBooleanExtra("keyBoardOpen", false)) {
            editTextComment.requestFocus();
        } else {
            AppUtils.hideKeyboardOnLoadingScreen(AllCommentsActivity.this);
        }
        ivPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        // Leaves the send button disabled until the box holds text.
        setOnEditorListener();
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh drops the current adapter and asks for the whole thread again.
                // handleFeedPostCommentList then sets a new adapter built from the fresh data.
                lvAdapter = null;
                loadCommentList();
            }
        });

    }


    /**
     * Sends the list request for commentId, tagged so that onAPIResponse can route the reply. When
     * offline it does nothing and shows no message, unlike postComment.
     */
    private void loadCommentList() {
        if (AppUtils.isInternetConnected(AllCommentsActivity.this)) {
            new SchoolTalkManager(new SchoolTalkParser(), AllCommentsActivity.this).getAllThreadComments("GET_SCHOOL_TALK_COMMENT_LIST", commentId, 0);
            // The loader is shown after the request is issued and is hidden by onAPIResponse or by
            // either error callback.
            toggleCommentLoader(true);
        }
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Shows the comment loader for true and removes it from layout for false.
     */
    private void toggleCommentLoader(boolean isCommentsClicked) {
        if (isCommentsClicked) {
            progressBarComments.setVisibility(View.VISIBLE);

        } else {
            progressBarComments.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "postIdAndObjectId" extra of a new intent into postId. The activity's own intent
     * is not replaced, so commentId and later getIntent() calls still see the extras from the
     * first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent() != null && intent.getExtras() != null
                && intent.getExtras().getString("postIdAndObjectId") != null) {
            String postIdAndObjectId = intent.getExtras().getString("postIdAndObjectId");
            MLog.d("postIdAndObjectId", "postIdAndObjectId");
            // the post id is the last path segment
            postId = postIdAndObjectId.substring(postIdAndObjectId.lastIndexOf("/") + 1);
        }
    }


    /**
     * Keeps the send button in step with the box: enabled for one or more characters, disabled
     * when empty. Whitespace alone enables it, but postComment still runs its blank check before
     * sending.
     */
    private void setOnEditorListener() {
        ivPostComment.setEnabled(false);
        editTextComment.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1) {
                    ivPostComment.setEnabled(true);
                } else {
                    ivPostComment.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * Checks the box is not blank, then, when online, sends the reply for this thread with the
     * text and the current user's id. The keyboard is hidden and the box cleared right after the
     * request is made, before any answer arrives; when offline, a toast is shown and the text is
     * kept.
     */
    private void postComment() {
        FormValidatorBuilder builder = FormValidatorBuilder.buildAppFormValidator(AllCommentsActivity.this);
        boolean isValidated = builder.isNotBlank(editTextComment, "please enter comment");
        if (isValidated) {
            if (AppUtils.isInternetConnected(AllCommentsActivity.this)) {
                new SchoolTalkManager(new SchoolTalkParser(), AllCommentsActivity.this).postCommentReply("POST_COMMENT_REPLY", commentId, editTextComment.getText().toString(), QuavodorApplication.getInstance().getNewProfileData().getUserId());
                AppUtils.hideKeyboardOnLeavingScreen(this, editTextComment);
                editTextComment.getText().clear();
            } else {
                showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    /**
     * Routes each server answer by its request tag. The progress dialog is hidden first for every
     * answer. A failed or null answer goes to handleCommonErrors, and the loader is also stopped.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            if (requestTag.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
                // The list is built before the loader is hidden, so the loader stays visible until
                // the rows are in place.
                handleFeedPostCommentList(appData);
                toggleCommentLoader(false);
            } else if (requestTag.equals("POST_COMMENT_REPLY")) {
                // After a reply succeeds, the card-actions broadcast is sent and the whole thread
                // is reloaded, so the new reply shows with the server's data.
                Intent intent = new Intent();
                intent.setAction("com.quavodor.school.CARD_ACTIONS");
                this.sendBroadcast(intent);
                lvAdapter = null;
                loadCommentList();
            } else if (requestTag.equals("MARK_POST_OFFENSIVE")) {

            }


        } else {
            handleCommonErrors(appData);
            toggleCommentLoader(false);
        }
    }

    /**
     * Fills the question card in the activity layout from questionData and the user map, so it
     * must run after both are set by a load. The question is shown in full with no line limit, and
     * the card's bottom bar is hidden.
     */
    private void handleQuestionData() {
        llQues.setVisibility(View.VISIBLE);
        EllipsizingTextView content;
        TextView tvPostedQuesUser, tvPostedQuesdate, tvPostedQuesUserschoolname;
        CircleImageView ivPostedQues;
        content = (EllipsizingTextView) findViewById(R.id.content);
        tvPostedQuesUser = (TextView) findViewById(R.id.tvPostedQuesUser);
        tvPostedQuesdate = (TextView) findViewById(R.id.tvPostedQuesdate);
        tvPostedQuesUserschoolname = (TextView) findViewById(R.id.tvPostedQuesUserschoolname);
        ivPostedQues = (CircleImageView) findViewById(R.id.ivPostedQues);
        RelativeLayout rlBottomLayout = (RelativeLayout) findViewById(R.id.rlBottomLayout);
        CardView cv = (CardView) findViewById(R.id.cv);
        RelativeLayout.LayoutParams cvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, 10 on every side, and replace the layout's own parameters
        // for the card.
        cvlp.setMargins(10, 10, 10, 10);
        cv.setLayoutParams(cvlp);

        rlBottomLayout.setVisibility(View.GONE);

        content.setMaxLines(Integer.MAX_VALUE);
        content.setText(Html.fromHtml(questionData.getHtml()));
        UserData userData = userDataHashMap.get(questionData.getUserId());
        tvPostedQuesUser.setText(Html.fromHtml("Posted by <b>" + (userData != null ? userData.getFullName() : "") + "</b>"));
        tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());

        // The school line has four cases: no user data hides it; user type 6 shows a fixed expert
        // label; an empty school name hides it; otherwise it shows the school. Nothing sets it
        // back to visible, so once hidden it stays hidden for the rest of the screen's life.
        if (userData == null) {
            tvPostedQuesUserschoolname.setVisibility(View.GONE);
        } else if (userData.getUserType() == 6) {
            tvPostedQuesUserschoolname.setText("Quavodor Expert");
        } else if (userData.getSchoolName().length() == 0) {
            tvPostedQuesUserschoolname.setVisibility(View.GONE);
        } else {
            tvPostedQuesUserschoolname.setText(userData.getSchoolName());
        }

        // The picture is only set when a link is known; otherwise the view keeps what it already
        // shows.
        if (userData != null && userData.getProfileImageLink() != null) {
            ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
        }

        ivPostedQues.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }


        });

    }


    /**
     * Takes the first entry of the question list as the thread, stores it, and swaps in the new
     * user map before filling the card. The answers of that question become a new adapter, which
     * replaces any earlier one on the list.
     */
    private void handleFeedPostCommentList(AppData appData) {
        SchoolTalkCommentListData schoolTalkCommentListData = (SchoolTalkCommentListData) appData.getData();
        questionData = schoolTalkCommentListData.getQuestionList().get(0);
        userDataHashMap = schoolTalkCommentListData.getUserData();
        handleQuestionData();
        lvAdapter = new CommentsAdapter(AllCommentsActivity.this, schoolTalkCommentListData.getQuestionList().get(0).getAnswerList());
        lvComments.setAdapter(lvAdapter);
    }

    /**
     * Adds a reply to the screen without a reload. It takes the text still in the box, registers
     * the current profile in the user map so the row can find its name and picture, labels it
     * "Just now" and raises the answer count by one. It needs a finished load, since it uses
     * questionData and lvAdapter.
     */
    private void handleCreateCommentResponse(AppData appData) {
        String content = editTextComment.getText().toString();
        editTextComment.getText().clear();
        SchoolTalkQuestionData item = new SchoolTalkQuestionData();
        UserData userData = new UserData();
        userData.setFullName(QuavodorApplication.getInstance().getNewProfileData().getFirstName());
        userData.setProfileImageLink(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal());
        userDataHashMap.put((int) QuavodorApplication.getInstance().getNewProfileData().getUserId(), userData);
        item.setUserId((int) QuavodorApplication.getInstance().getNewProfileData().getUserId());
        item.setHtml(content);
        item.setLastAskedTimeInWords("Just now");
        int noOfAnswers = questionData.getNoOfAnswers() + 1;
        questionData.getAnswerList().add(item);
        questionData.setNoOfAnswers(noOfAnswers);
        lvAdapter.addComment(item);
    }

    /**
     * A server error shows its message and stops the loader, so the screen is not left spinning.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressDialog();
        showLongToast(message);
        toggleCommentLoader(false);

    }

    /**
     * A reply that could not be parsed shows the exception message and clears both loaders, as the
     * server-error path does.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        showShortToast(jsonException.getMessage());
        hideProgressDialog();
        toggleCommentLoader(false);

    }

    /**
     * Returns "" for null, empty or zero input and the input unchanged otherwise. For example " 0
     * " trims to "0" and gives "", while " 5" is returned with its space.
     */
    private String getNoOafsFormatted(final String rawString) {
        String finalNoOfs = "";
        if (!TextUtils.isEmpty(rawString) && !rawString.trim().equals("0")) {
            finalNoOfs = rawString;
        }
        return finalNoOfs;
    }

    /**
     * Holds the views of one row inflated from school_talk_listview. In this screen the comment
     * count and comment icon are hidden when the row is bound.
     */
    private class SchoolTalkViewHolder extends RecyclerView.ViewHolder {

        public TextView comment_count;
        public ImageView ivComment, ivFlag;
        public TextView tvPostedQuesUser, tvPostedQuesdate, tvPostedQuesUserschoolname;
        public CircleImageView ivPostedQues;
        public EllipsizingTextView content;
        public RelativeLayout rlCardview;
        public CardView cv;

        public SchoolTalkViewHolder(View itemView) {
            super(itemView);
            comment_count = (TextView) itemView.findViewById(R.id.tv_comment_feed);
            ivComment = (ImageView) itemView.findViewById(R.id.ivComment);
            ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
            content = (EllipsizingTextView) itemView.findViewById(R.id.content);
            tvPostedQuesUser = (TextView) itemView.findViewById(R.id.tvPostedQuesUser);
            tvPostedQuesdate = (TextView) itemView.findViewById(R.id.tvPostedQuesdate);
            tvPostedQuesUserschoolname = (TextView) itemView.findViewById(R.id.tvPostedQuesUserschoolname);
            ivPostedQues = (CircleImageView) itemView.findViewById(R.id.ivPostedQues);
            rlCardview = (RelativeLayout) itemView.findViewById(R.id.rlCardview);
            cv = (CardView) itemView.findViewById(R.id.cv);
        }
    }

    /**
     * Shows one comment per row from the given list. Author details are read from the activity's
     * current user map at bind time, so a new map takes effect the next time rows are bound. Both
     * add methods redraw every row.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ImageLoader imageLoader;
        private List<SchoolTalkQuestionData> comments;

        public CommentsAdapter(Context context, List<SchoolTalkQuestionData> comments) {
            this.imageLoader = QuavodorApplication.getInstance().getImageLoader();
            this.context = context;
            this.comments = comments;
        }


        public List<SchoolTalkQuestionData> getQuestionDataList() {
            return comments;
        }

        public void addAllComments(List<SchoolTalkQuestionData> comments) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        public void addComment(SchoolTalkQuestionData questionData) {
            this.comments.add(questionData);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.school_talk_listview, parent, false);
            return new SchoolTalkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SchoolTalkViewHolder viewHolder = (SchoolTalkViewHolder) holder;
            // Both the comment and its position are captured by the flag listener below, so the
            // dialog always acts on this row's comment.
            final SchoolTalkQuestionData questionData = comments.get(position);
            viewHolder.content.setText(Html.fromHtml(questionData.getHtml()));
            // A comment whose userId has no entry in the map shows no author name.
            UserData userData = userDataHashMap.get(questionData.getUserId());
            String posterdata = "Commented by <b>" + (userData != null ? userData.getFullName() : "") + "</b>";
            viewHolder.tvPostedQuesUser.setText(Html.fromHtml(posterdata));
            viewHolder.tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());
            // Rows reuse the question layout, so the count and comment icon it carries are hidden
            // here.
            viewHolder.comment_count.setVisibility(View.GONE);
            viewHolder.ivComment.setVisibility(View.GONE);
            viewHolder.ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionData.getNoOfInAppAttempt().equals("")) {
                        showReportPostActionDialog(questionData, position);
                    } else {
                        return;
                    }

                }
            });

            // Rows are recycled, so the school line is first set back to visible; the same four
            // cases as the question card then may hide it again.
            viewHolder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
            if (userData == null) {
                viewHolder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
            } else if (userData.getUserType() == 6) {
                viewHolder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
            } else if (userData.getSchoolName().length() == 0) {
                viewHolder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
            } else {
                viewHolder.tvPostedQuesUserschoolname.setText(userData.getSchoolName());
            }

            RelativeLayout.LayoutParams cvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A 10-pixel top gap between rows, with no side margins, unlike the 10-pixel margins
            // on every side of the question card.
            cvlp.setMargins(0, 10, 0, 0);
            viewHolder.cv.setLayoutParams(cvlp);

            if (questionData.getNoOfInAppAttempt().equals("")) {
                viewHolder.ivFlag.setImageResource(R.drawable.flag);
            } else {
                viewHolder.ivFlag.setImageResource(R.drawable.red_flag);
            }

            if (userData != null && userData.getProfileImageLink() != null) {
                viewHolder.ivPostedQues.setImageUrl(userData.getProfileImageLink(), imageLoader);
            } else {
                viewHolder.ivPostedQues.setImageUrl(null, imageLoader);
            }

            viewHolder.ivPostedQues.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }


        /**
         * Uses the row position as the id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Hides the keyboard whenever the screen loses the foreground, so it is not left open over the
     * next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboardOnLeavingScreen(AllCommentsActivity.this, editTextComment);
    }


    /**
     * Opens a reason picker for reporting one comment. Cancel only closes the dialog. Submit turns
     * the chosen radio button into a reason code, or asks again when none is chosen.
     */
    public void showReportPostActionDialog(final SchoolTalkQuestionData questionData, final int position) {

        final Dialog dialog = new Dialog(AllCommentsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the dialog sets it as its whole content.
        View dialogView = inflater.inflate(R.layout.mark_post_offensive, null);
        dialog.setContentView(dialogView);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
        // Opens with no reason chosen, so the user must pick one before submitting.
        radioGroup.clearCheck();

        Button cancel_Btn = (Button) dialogView.findViewById(R.id.cancel_Btn);
        Button submit_Btn = (Button) dialogView.findViewById(R.id.submit_Btn);

        cancel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reasonId = "0";
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                // With nothing checked, the id is -1, findViewById finds no view, and indexOfChild
                // returns -1, which falls to the default case below.
                int radioId = radioGroup.indexOfChild(radioButton);


                // Maps the child index to a reason code: index 0 gives "1", 1 gives "2", 2 gives
                // "3". Any other index, including -1 for no choice, gives "0", which is rejected
                // below.
                switch (radioId) {
                    case 0:
                        reasonId = "1";
                        break;
                    case 1:
                        reasonId = "2";
                        break;
                    case 2:
                        reasonId = "3";
                        break;
                    default:
                        reasonId = "0";

                }

                if (reasonId.equals("0")) {
                    showShortToast("Please select a reason.");

                } else {
                    // The row is marked with the current user's id before the request is sent, so
                    // it turns to the red flag at once and further taps on it do nothing. The
                    // comment is the one captured when the row was bound.
                    questionData.setNoOfInAppAttempt("" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    // Redraws every row so the changed row switches to the red flag before the
                    // request is sent.
                    lvComments.getAdapter().notifyDataSetChanged();
                    // Sends the report tagged MARK_POST_OFFENSIVE with the reason code, the
                    // comment's id and the current user's id. onAPIResponse does nothing further
                    // for this tag on success.
                    new SchoolTalkManager(new SchoolTalkParser(), AllCommentsActivity.this).postMarkOffensive("MARK_POST_OFFENSIVE", reasonId, "", questionData.getId(), QuavodorApplication.getInstance().getNewProfileData().getUserId(), "0");
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }
}
