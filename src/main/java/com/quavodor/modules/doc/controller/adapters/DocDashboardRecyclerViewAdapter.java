/*
 * Shows a paged list of expert questions with a loading row at the end, and sends taps to the
 * matching chat screen. A null entry in the list is drawn as a progress row; every other entry
 * shows subject, time since asked, question text and the first image. A scroll listener added in
 * the constructor calls onLoadMore when the last visible row comes within five rows of the end.
 * The loading flag then blocks further calls until setLoaded, and loadMoreNotNeededAnyMore stops
 * them altogether. A tap opens the closed chat after a payment check, the waiting screen within
 * twenty minutes of posting, or the live chat.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.widgets.ColorGenerator;
import com.quavodor.application.widgets.FeedImageView;
import com.quavodor.application.widgets.TextDrawable;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.activities.ClosedChatActivity;
import com.quavodor.modules.doc.controller.activities.ConnectingToExpertActivity;
import com.quavodor.modules.doc.controller.activities.ExpertChatActivity;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocDashboardRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns this for non-null entries and VIEW_PROGRESS_BAR for null entries in
     * the list.
     */
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_PROGRESS_BAR = 0;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set true when a load is triggered or by setIsLoading, and cleared only by setLoaded; while
     * true the scroll listener does not call onLoadMore.
     */
    private boolean loading;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private List<AskandAnswerExpertQuestionList> questionsList;
    private AddAnswerClickListener addAnswerClickListener;
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    private Activity activity;
    private TextDrawable.IShapeBuilder builder;
    private ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Paging works only if the RecyclerView already has a LinearLayoutManager or a subclass when
     * this constructor runs; otherwise no scroll listener is added.
     */
    public DocDashboardRecyclerViewAdapter(Activity activity, List<AskandAnswerExpertQuestionList> questionsList, RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        this.questionsList = questionsList;
        this.addAnswerClickListener = addAnswerClickListener;
        this.activity = activity;
        this.builder = TextDrawable.builder().beginConfig()
                .width(AppUtils.convertDpToPixel(36, activity))  // width in px
                .height(AppUtils.convertDpToPixel(36, activity)) // height in px
                .bold()
                .endConfig();


        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // With 20 items, last visible position 15 triggers because 20 <= 15 + 5;
                    // position 14 does not because 20 > 19.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold) && loadMoreRequired) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading is set even when no listener is registered, so no request is
                        // made until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder entry turns into the progress row, so callers add null at the end to
        // show loading and remove it afterwards.
        return questionsList.get(position) != null ? VIEW_QUES_ITEM : VIEW_PROGRESS_BAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        // Only the two constants reach here, because getItemViewType returns nothing else.
        switch (viewType) {
            case VIEW_QUES_ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_dashboard_doc_question_list_item, parent, false);
                viewHolder = new QuestionItemViewHolder(itemView);
                break;

            case VIEW_PROGRESS_BAR:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
                viewHolder = new ProgressViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionItemViewHolder) {

            final QuestionItemViewHolder questionItemViewHolder = (QuestionItemViewHolder) holder;

            // The dimension in pixels divided by density gives its dp value, which
            // convertDpToPixel turns back into pixels for the image's maximum height.
            float densityDpi = activity.getResources().getDisplayMetrics().density;
            float hh = activity.getResources().getDimension(R.dimen.mn_192dp) / densityDpi;
            int height = AppUtils.convertDpToPixel(hh, activity);
            questionItemViewHolder.questionImage.applyCustomMaxHeight(height);

            AskandAnswerExpertQuestionData question = getItem(position).getQuestion();

            // Header text is the subject name, a comma, then the interval text from
            // getAskedQuestionTimeInteval for the last asked time.
            questionItemViewHolder.tvTimeStamp.setText(question.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));

            showQuestion(questionItemViewHolder, question);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * An expert seal of "1" means the closed chat. Otherwise a stored QuestionStatus that is not
     * yet accepted and was posted under twenty minutes ago opens the waiting screen; any other
     * case opens the live chat.
     */
    private void openQuestionDetailScreen(AskandAnswerExpertQuestionData expertQuestionData) {
        if (expertQuestionData.getExpertSeal().equals("1")) {
            openCloseChatScreen(expertQuestionData);
        } else {
            DocManager docManager = new DocManager();
            // The id must parse as an integer, or Integer.valueOf throws NumberFormatException.
            QuestionStatus questionStatus = docManager.getQuesStatus(Integer.valueOf(expertQuestionData.getId()));
            if (questionStatus != null && !questionStatus.isChatAcceptStatus()) {
                long difference = 0;
                // A posted time equal to or later than now gives a difference of 0, which falls
                // through to the live chat.
                if (System.currentTimeMillis() > questionStatus.getPostedTime()) {
                    difference = System.currentTimeMillis() - questionStatus.getPostedTime();
                } else {
                    difference = 0;
                }
                // 20 * 60 * 1000 is 1,200,000 ms; posted 5 minutes ago gives 300,000 and the
                // waiting screen, posted 25 minutes ago gives 1,500,000 and the chat.
                if (difference > 0 && difference < 20 * 60 * 1000) {
                    Bundle mBundle = new Bundle();
                    // The waiting screen receives questionId as an int, while the chat screens
                    // receive it as a String.
                    mBundle.putInt("questionId", Integer.valueOf(expertQuestionData.getId()));
                    mBundle.putBoolean("calculatetimeLeft", true);
                    ((BaseActivity) activity).openActivity(ConnectingToExpertActivity.class, mBundle);
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("questionId", expertQuestionData.getId());
                    ((BaseActivity) activity).openActivity(ExpertChatActivity.class, mBundle);
                }
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("questionId", expertQuestionData.getId());
                ((BaseActivity) activity).openActivity(ExpertChatActivity.class, mBundle);
            }
        }
    }

    /**
     * The paid alert appears only when the subject is not paid for and the config state is not 3;
     * if either check passes, the closed chat opens.
     */
    private void openCloseChatScreen(AskandAnswerExpertQuestionData expertQuestionData) {
        ProductManager productManager = new ProductManager();
        // The subject id goes through AppUtils.parseInt with 0 passed as the fallback.
        if (!productManager.isPaidForDoubtsOnChat(AppUtils.parseInt(expertQuestionData.getSubjectId(), 0)) && SharedPrefUtils.getDoubtsOnChatConfigState() != 3) {
            showPaidAlert();
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putString("questionId", expertQuestionData.getId());
            ((BaseActivity) activity).openActivity(ClosedChatActivity.class, mBundle);
        }
    }

    /**
     * A toast appears only when the grade map is non-null and non-empty; every branch inside shows
     * the same "paidAlert" text, and a null or empty map shows nothing.
     */
    private void showPaidAlert() {
        HashMap doubtsOnChatMap = QuavodorApplication.getInstance().getGradeIdDoubtsOnChatMap();
        if (doubtsOnChatMap != null && !doubtsOnChatMap.isEmpty()) {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                if (!TextUtils.isEmpty((String) doubtsOnChatMap.get("" + newProfileData.getGradeId()))) {
                    ((BaseActivity) activity).showLongToast("paidAlert");
                } else {
                    ((BaseActivity) activity).showLongToast("paidAlert");
                }
            } else {
                ((BaseActivity) activity).showLongToast("paidAlert");
            }
        }
    }

    private void showQuestion(QuestionItemViewHolder questionItemViewHolder, final AskandAnswerExpertQuestionData question) {
        String html = question.getHtml();
        // With empty html the row is cleared, and no click listener is set.
        if (TextUtils.isEmpty(html)) {
            questionItemViewHolder.tvQuestion.setText("");
            questionItemViewHolder.questionImage.setVisibility(View.GONE);
            questionItemViewHolder.ll_question_container.setOnClickListener(null);
            return;
        }
        // Only the text before the first "<img" is shown, with tags stripped, HTML entities
        // decoded, surrounding space trimmed and the first letter capitalised.
        if (html.contains("<img")) {

            String[] message_parts = html.split("<img");
            String text = "";
            if (!message_parts[0].contains("src=\"")) {
                text = CommonUtils.removeHTMLTags(message_parts[0]);
                questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html
                        .fromHtml(text.trim()).toString()));
            } else {
                questionItemViewHolder.tvQuestion.setText("");
            }
            // The whole HTML is parsed for image tags, and only the first URL is loaded.
            ArrayList<String> urls = CommonUtils.parseImageTag(html);

            if (urls.size() > 0) {
                // A centred placeholder icon is set before the URL, so it shows until the network
                // image arrives.
                questionItemViewHolder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                questionItemViewHolder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                questionItemViewHolder.questionImage.setVisibility(View.VISIBLE);
                questionItemViewHolder.questionImage.setImageUrl(urls.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else {
                questionItemViewHolder.questionImage.setVisibility(View.GONE);
            }
        } else {
            String text = CommonUtils.removeHTMLTags(html);
            questionItemViewHolder.tvQuestion.setText(AppUtils.makeFirstCharCapital(Html
                    .fromHtml(text.trim()).toString()));
            questionItemViewHolder.questionImage.setVisibility(View.GONE);

        }
        // The listener is replaced on every bind so a recycled row opens the question it currently
        // shows.
        questionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionDetailScreen(question);
            }
        });
    }


    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTimeStamp;
        public TextView tvQuestion;
        public TextView tvQuestionMeta;
        public FeedImageView questionImage;
        public LinearLayout ll_question_container;
        public CardView mainCV;

        public QuestionItemViewHolder(View v) {
            super(v);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
            mainCV = (CardView) v.findViewById(R.id.mainCV);
        }
    }

    /**
     * Must be called after each page finishes loading, or the scroll listener never requests
     * another page.
     */
    public void setLoaded() {
        loading = false;
    }


    /**
     * Lets the caller block scroll-triggered loads, for example while a first load is already
     * running.
     */
    public void setIsLoading() {
        loading = true;
    }

    /**
     * When false, scrolling to the end never calls onLoadMore, whatever the loading flag says.
     */
    boolean loadMoreRequired = true;

    public void resetLoadMoreRequirement() {
        loadMoreRequired = true;
    }

    public void loadMoreNotNeededAnyMore() {
        loadMoreRequired = false;
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entry, since that entry is a real list element.
        return questionsList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface AddAnswerClickListener {
        void onClickAddAnswer(Intent intent);
    }

    /**
     * Copies the users map into userDataMap; a null data object is ignored, and putAll overwrites
     * entries with the same key.
     */
    public void setAnAInitData(AskandAnswerInitData data) {
        if (data != null) {
            this.userDataMap.putAll(data.getUsersMap());
        }
    }

}
