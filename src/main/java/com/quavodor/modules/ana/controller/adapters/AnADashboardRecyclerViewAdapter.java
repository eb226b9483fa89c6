/*
 * Feeds a RecyclerView with question cards and a progress row, where any null entry in the
 * question list is drawn as the progress row. The constructor attaches a scroll listener to the
 * RecyclerView's layout manager that asks an OnLoadMoreListener for the next page once the user
 * nears the end, then blocks further requests until setLoaded is called. Binding a card fills in
 * the asker's name and avatar from a user map merged in through setAnAInitData, the question text
 * and first image parsed from its HTML, the answer count, and the action buttons. Taps either open
 * the question detail screen, share the question URL, or build an answer Intent that is handed to
 * the AddAnswerClickListener to launch.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list is kept by reference, not copied, so rows the caller appends or removes show up here
 * once it notifies the adapter; getItemCount counts null progress rows as well.
 */
public class AnADashboardRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns these two values: 1 for a real question and 0 for a null placeholder
     * entry.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_PROGRESS_BAR = 0;
    private List<AskandAnswerExpertQuestionList> questionsList;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private TextDrawable.IShapeBuilder builder;
    private AddAnswerClickListener addAnswerClickListener;
    private Activity activity;
    private boolean isMyQuestion;
    /**
     * Keyed by user id; showUserDetail looks up each question's asker here, and a missing entry
     * falls back to a generic name and an initial avatar.
     */
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    /**
     * Both this and totalItemCount are overwritten by the scroll listener on every scroll event
     * and are only read within that same call.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * True from the moment a load-more request fires until setLoaded is called, so a burst of
     * scroll events near the end triggers only one request.
     */
    private boolean loading;
    /**
     * The number of items from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;

    public AnADashboardRecyclerViewAdapter(final Activity activity, List<AskandAnswerExpertQuestionList> questionsList, RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        this.questionsList = questionsList;
        this.addAnswerClickListener = addAnswerClickListener;
        this.activity = activity;

        // Shared shape builder for the 36dp bold square initial drawables that showUserDetail uses
        // when no real profile image is available.
        builder = TextDrawable.builder()
                .beginConfig()
                .width(AppUtils.convertDpToPixel(36.0F, activity))
                .height(AppUtils.convertDpToPixel(36.0F, activity))
                .bold()
                .endConfig();

        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch; any other
        // layout manager gets no scroll listener, and paging never triggers.
        if ((recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                    // holds, so the next page is requested; at position 14 it is not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so later scrolls
                        // stay blocked until setLoaded or a new listener plus setLoaded resets it.
                        loading = true;
                    }
                }
            });
        }

        if ((recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = staggeredGridLayoutManager.getItemCount();
                    // Passing null lets the manager allocate the array, which holds one
                    // last-visible position per span; the check below uses only the entry at index
                    // 1, the second span's.
                    int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    lastVisibleItem = lastPositions[1];
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void setMyQuestion(boolean isMyQuestion) {
        this.isMyQuestion = isMyQuestion;
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is how the caller asks for the loading footer; it must be added to and
        // later removed from questionsList by the caller.
        return (questionsList.get(position) != null) ? VIEW_QUES_ITEM : VIEW_PROGRESS_BAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder questionViewHolder;
        View layoutView;

        switch (viewType) {
            case VIEW_QUES_ITEM:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_dashboard_ana_question_list_item_adapter, parent, false);
                questionViewHolder = new QuestionItemViewHolder(layoutView);
                break;
            case VIEW_PROGRESS_BAR:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
                questionViewHolder = new ProgressViewHolder(layoutView);
                break;
            default:
                questionViewHolder = null;
                break;
        }

        return questionViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof QuestionItemViewHolder) {
            QuestionItemViewHolder questionItemViewHolder = (QuestionItemViewHolder) viewHolder;
            // getDimension returns pixels, so dividing by density yields dp, which
            // convertDpToPixel turns back into pixels; for example 384 px at density 2.0 gives 192
            // dp and then 384 px again.
            float maxImageHeightDp = activity.getResources().getDimension(R.dimen.mn_192dp) / activity.getResources().getDisplayMetrics().density;
            int maxImageHeightPx = AppUtils.convertDpToPixel(maxImageHeightDp, activity);
            questionItemViewHolder.questionImage.applyCustomMaxHeight(maxImageHeightPx);
            // The four helpers each reset their own views, so every field of a recycled card is
            // rewritten for the new question rather than keeping the previous one's state.
            final AskandAnswerExpertQuestionData question = getItem(position).getQuestion();
            setUpCheckStatus(questionItemViewHolder, question);
            showUserDetail(questionItemViewHolder, question);
            showQuestion(questionItemViewHolder, question);
            showQuestionMeta(questionItemViewHolder, question, position);
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    private void setUpCheckStatus(QuestionItemViewHolder questionItemViewHolder, final AskandAnswerExpertQuestionData question){
        // The status button appears only on the user's own questions whose paid flag is the string
        // "1"; setMyQuestion must be called before binding for this to take effect.
        if (this.isMyQuestion && question.getIsPaidQ().equals("1")) {
            questionItemViewHolder.btnCheckStatus.setVisibility(View.VISIBLE);
            questionItemViewHolder.btnCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler casts activity to DashboardActivity, so this button works
                    // only when the adapter is hosted in that activity.
                    if (activity != null) {
                        ((DashboardActivity) activity).showQuestionStatusBottomSheet(question.getId());
                    }
                }
            });
        } else {
            questionItemViewHolder.btnCheckStatus.setVisibility(View.GONE);
        }
    }

    private void showQuestionMeta(QuestionItemViewHolder questionItemViewHolder, final AskandAnswerExpertQuestionData question, final int position) {
        // A count that fails to parse falls back to 0; so "0" or an unparsable value gives an
        // empty label, "1" gives "1 Answer", and "3" gives "3 Answers".
        int noOfAnswers = AppUtils.parseInt(question.getNoOfComments(), 0);

        String questionMetaString = "";
        if (noOfAnswers > 0) {
            questionMetaString = noOfAnswers == 1 ? (noOfAnswers + " Answer") : (noOfAnswers + " Answers");
        }
        questionItemViewHolder.tvQuestionMeta.setText(questionMetaString);

        // Since && binds tighter than ||, the card counts as expert-answered when either isExpert
        // or hasExpertUp equals "1"; the emptiness checks keep equals from being called on null.
        if (!TextUtils.isEmpty(question.getIsExpert()) && question.getIsExpert().equals("1") || !TextUtils.isEmpty(question.getHasExpertUp()) && question.getHasExpertUp().equals("1")) {
            questionItemViewHolder.write_answer_layout.setVisibility(View.GONE);
            questionItemViewHolder.ivExpertSeal.setVisibility(View.VISIBLE);
            questionItemViewHolder.expert_indicator.setVisibility(View.VISIBLE);
            questionItemViewHolder.btnAnswerNow.setText("View Answer");
            // Listeners are replaced on every bind, so a recycled row never fires for the question
            // it showed before.
            questionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetailScreen(question.getId());
                }
            });
        } else {
            questionItemViewHolder.write_answer_layout.setVisibility(View.VISIBLE);
            questionItemViewHolder.ivExpertSeal.setVisibility(View.GONE);
            questionItemViewHolder.expert_indicator.setVisibility(View.GONE);
            questionItemViewHolder.btnAnswerNow.setText("Answer Now");
            questionItemViewHolder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is passed along as an extra so the answer screen's
                    // result can be tied back to this row.
                    openAnswerScreen(question, false, position);
                    Map<String, Object> props = new HashMap<>();
                    props.put("Location", "List Question Card");
                    AppUtils.trackWebEngageEvent("Answer Now", props);
                }
            });
        }

        // These handlers are set in both branches, even when the write area is hidden for
        // expert-answered questions.
        questionItemViewHolder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAnswerScreen(question, false, position);
                Map<String, Object> props = new HashMap<>();
                props.put("Location", "List Text Area");
                AppUtils.trackWebEngageEvent("Answer Now", props);
            }
        });

        // Same path as the text area, but with isForImage true so the answer screen is asked to
        // open the camera first.
        questionItemViewHolder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAnswerScreen(question, true, position);
                Map<String, Object> props = new HashMap<>();
                props.put("Location", "List Camera");
                AppUtils.trackWebEngageEvent("Answer Now", props);
            }
        });

        questionItemViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares whatever short URL the question carries; each of these click handlers
                // also records an analytics event with a Location property naming which control
                // was tapped.
                String shortURL = question.getUrl();
                AnAUtils.shareQuestionUrl(activity, shortURL);
                Map<String, Object> props = new HashMap<>();
                props.put("Location", "List Question Card");
                AppUtils.trackWebEngageEvent("Share Question", props);
            }
        });
    }

    private void openAnswerScreen(AskandAnswerExpertQuestionData question, boolean isForImage, int position) {
        // The Intent is only built here, never started; the listener decides how to launch it, so
        // with no listener set the tap does nothing.
        Intent intent = new Intent(activity, AnAPostActivity.class);
        intent.putExtra("questionId_addanswer", question.getId());
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", question.getUserId());
        intent.putExtra("openCamera", isForImage);
        intent.putExtra("position", position);

        String questionHtml = question.getHtml();
        intent.putExtra("question_data", CommonUtils.removeHTMLTags(questionHtml));
        // Only the first image found in the question HTML is forwarded, while the text extra has
        // all tags stripped.
        ArrayList<String> imageList = CommonUtils.parseImageTag(questionHtml);

        if(imageList.size() > 0){
            intent.putExtra("ques_img_uri", imageList.get(0));
        }

        if (addAnswerClickListener != null) {
            addAnswerClickListener.onClickAddAnswer(intent);
        }
    }

    private void showUserDetail(QuestionItemViewHolder questionItemViewHolder, AskandAnswerExpertQuestionData question) {
        String uId = question.getUserId();
        String userName = "Mn User";
        // The map may lack this user id, for example when setAnAInitData has not supplied that
        // user yet, which leaves userData null.
        AskandAnswerUserData userData = userDataMap.get(uId);

        if (userData != null && !TextUtils.isEmpty(userData.getUserFullName())) {
            userName = userData.getUserFullName();
        }
        // A name such as "Ann..." becomes "Ann"; a name made only of dots becomes empty and falls
        // through to "User " followed by the id.
        userName = userName.replace("...", "");
        String userNameText;

        if (TextUtils.isEmpty(userName)) {
            userNameText = "User " + uId;
        } else {
            userNameText = AppUtils.makeFirstCharCapital(userName);
        }
        questionItemViewHolder.tvName.setText(userNameText);
        // Clearing the image first stops a recycled row from briefly showing the previous user's
        // picture while the new one loads.
        questionItemViewHolder.ivProfilePic.setImageDrawable(null);

        // Image URLs ending with this suffix are the default placeholder avatar
        String defaultImageUrl = "/76.jpg";

        // A real photo is loaded only when a URL exists and is not the placeholder avatar;
        // otherwise a coloured initial is shown in its place.
        if (userData != null && userData.getUserImageUrl() != null && !userData.getUserImageUrl().endsWith(defaultImageUrl)) {
            questionItemViewHolder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            questionItemViewHolder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            questionItemViewHolder.ivProfilePic.setVisibility(View.VISIBLE);
            questionItemViewHolder.ivNameInitial.setVisibility(View.GONE);

            questionItemViewHolder.ivProfilePic.setImageUrl(userData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());

        }else{
            questionItemViewHolder.ivProfilePic.setVisibility(View.GONE);
            questionItemViewHolder.ivNameInitial.setVisibility(View.VISIBLE);
            // generate color based on a key (same key returns the same color), useful for list/grid views
            int color = this.generator.getColor(userNameText);

            // The initial is the first character of the displayed name, drawn on a colour chosen
            // from that same name, so one user gets the same colour on every card.
            TextDrawable drawable = this.builder.buildRect("" + userNameText.charAt(0), color);

            questionItemViewHolder.ivNameInitial.setImageDrawable(drawable);
        }

        // Shows the subject name followed by how long ago the question was last asked, separated
        // by a comma.
        String userSubjectDetail = question.getSubjectName() + ", "  + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked());
        questionItemViewHolder.tvTimeStamp.setText(userSubjectDetail);
    }

    private void showQuestion(QuestionItemViewHolder questionItemViewHolder, final AskandAnswerExpertQuestionData question) {
        String questionHtml = question.getHtml();

        // An empty body clears the text and image and removes the container's click handler, so a
        // recycled row does not keep opening the previous question.
        if (TextUtils.isEmpty(questionHtml)) {
            questionItemViewHolder.tvQuestion.setText("");
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
            questionItemViewHolder.ll_question_container.setOnClickListener(null);
            return;
        }

        // Text shown is only what comes before the first image tag; for "Why? <img src=...>" the
        // first part "Why? " is shown, and if that part still holds a src=" attribute no text is
        // shown.
        if (questionHtml.contains("<img")) {  //check if there is textual content is writen along with image
            String htmlContent[] = questionHtml.split("<img");
            if (!htmlContent[0].contains("src=\"")) {
                String questionText = CommonUtils.removeHTMLTags(htmlContent[0]);
                questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(questionText.trim()).toString()));
            } else {
                questionItemViewHolder.tvQuestion.setText("");
            }

            // A placeholder icon, centred, is shown first, then the first image URL is requested
            // through the app's image loader.
            ArrayList<String> imageList = CommonUtils.parseImageTag(questionHtml);

            if (imageList.size() > 0) {
                questionItemViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                questionItemViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                questionItemViewHolder.questionImage.setVisibility(View.VISIBLE);
                questionItemViewHolder.questionImage.setImageUrl(imageList.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else {
                questionItemViewHolder.questionImage.setVisibility(View.GONE);
            }
        } else {  //only html type question
            String questionText = CommonUtils.removeHTMLTags(questionHtml);
            questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(questionText.trim()).toString()));
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
        }
        questionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionDetailScreen(question.getId());
            }
        });
    }

    private void openQuestionDetailScreen(String id) {
        // The detail screen receives the id under the key "questionId"; the cast needs the hosting
        // activity to be a BaseActivity.
        Bundle bundle = new Bundle();
        bundle.putString("questionId", id);
        ((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
    }

    /**
     * Must be called after each page finishes loading, whether or not it succeeded, or the scroll
     * listener will never request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Lets the caller block scroll-triggered loading, for example while it fetches the first page
     * itself.
     */
    public void setIsLoading() {
        loading = true;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Entries are merged, so users added by later pages keep earlier ones, and a repeated user id
     * takes the newer data; a null argument is ignored.
     */
    public void setAnAInitData(AskandAnswerInitData askandAnswerInitData) {
        if (askandAnswerInitData != null) {
            userDataMap.putAll(askandAnswerInitData.getUsersMap());
        }
    }

    /**
     * Looks up every card view once when the holder is created, so binding touches only these
     * fields.
     */
    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvTimeStamp, tvQuestion, tvQuestionMeta, btnCheckStatus;
        public Button btnAnswerNow, btnShare;
        public ImageView camera_icon, ivExpertSeal;
        public FeedImageView questionImage;
        public CircleImageView ivProfilePic, ivNameInitial;
        public LinearLayout ll_question_container;
        public RelativeLayout write_answer_layout;
        public View expert_indicator;

        public QuestionItemViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) view.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) view.findViewById(R.id.tvQuestionMeta);
            write_answer_layout = (RelativeLayout) view.findViewById(R.id.write_answer_layout);
            btnAnswerNow = (Button) view.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) view.findViewById(R.id.btnShare);
            camera_icon = (ImageView) view.findViewById(R.id.camera_icon);
            questionImage = (FeedImageView) view.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) view.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) view.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) view.findViewById(R.id.ll_question_container);
            expert_indicator = view.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) view.findViewById(R.id.ivExpertSeal);
            btnCheckStatus = (TextView) view.findViewById(R.id.btnCheckStatus);
        }
    }

    /**
     * Holder for the loading footer; onBindViewHolder only switches its bar to indeterminate mode.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }

    }

    /**
     * Receives the fully prepared answer Intent, leaving the caller to choose how to start
     * AnAPostActivity.
     */
    public interface AddAnswerClickListener {
        void onClickAddAnswer(Intent intent);
    }
}
