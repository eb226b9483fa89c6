/*
 * Lists question search results in a RecyclerView, where each non-null entry of the caller's list
 * becomes a clickable question row and each null entry becomes a row with an ask button.
 * getItemViewType picks the row kind from whether the entry is null, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. Question rows show the question HTML and an
 * answer count, and a tap opens the detail screen. A tap on the ask row's button goes to
 * AskQuestionCallBack. The list is held by reference, so the caller's later changes appear only
 * after the caller notifies the adapter.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;

import java.util.ArrayList;
import java.util.List;

public class AnASearchAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * values must stay distinct.
     */
    private final int                            VIEW_QUES_ITEM   = 1;
    private final int                            VIEW_ASK_QUESTION= 0;
    private List<AskandAnswerExpertQuestionList> questionsList    = new ArrayList<>();
    private Activity                             activity;
    private AskQuestionCallBack askCallBack;

    /**
     * Precondition: activity must be a BaseActivity, because openQuestionDetailScreen casts it to
     * open the detail screen; the list is stored as given, so the caller keeps ownership of it.
     */
    public AnASearchAdapter(Activity activity, List<AskandAnswerExpertQuestionList> list, AskQuestionCallBack askQuestionCallBack) {
        this.activity = activity;
        this.questionsList = list;
        this.askCallBack = askQuestionCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // getItemViewType returns only the two codes handled here, so the holder returned is never
        // null.
        switch (viewType) {
            case VIEW_QUES_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ana_search_q_item, parent, false);
                viewHolder = new SearchViewHolder(view);
                break;
            case VIEW_ASK_QUESTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_ask_anyway_view, parent, false);
                viewHolder = new AskQuestionViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder kind mirrors getItemViewType, so this branch always has a non-null entry and
        // the else branch only handles null entries.
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder questionItemViewHolder = (SearchViewHolder) holder;
            AskandAnswerExpertQuestionData questionData = getItem(position).getQuestion();
            showQuestion(questionItemViewHolder, questionData);
            showQuestionMeta(questionItemViewHolder, questionData);
        } else {
            AskQuestionViewHolder askAnyWayViewHolder = (AskQuestionViewHolder) holder;
            // Visibility and listener are set on every bind because holders are recycled between
            // rows.
            askAnyWayViewHolder.btnAskAnyway.setVisibility(View.VISIBLE);
            askAnyWayViewHolder.btnAskAnyway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askCallBack.onAskItAsQuestion();
                }
            });
        }
    }

    private void showQuestionMeta(SearchViewHolder questionItemViewHolder, AskandAnswerExpertQuestionData questionData) {
        // A count of 0, which is also the fallback given to parseInt, hides the count line. "1"
        // gives "1 Answer" and "5" gives "5 Answers", so the NO_ANSWERS default is never shown by
        // this adapter.
        int noOfAnswers = AppUtils.parseInt(questionData.getNoOfComments(), 0);
        String qstMeta = CommonConstants.NO_ANSWERS;
        if (noOfAnswers > 0) {
            if (noOfAnswers == 1) {
                qstMeta = noOfAnswers + " Answer";
            }else{
                qstMeta = noOfAnswers + " Answers";
            }
            // Made visible again because a recycled holder may have been hidden by an earlier
            // zero-count row.
            questionItemViewHolder.tvQuestionMeta.setVisibility(View.VISIBLE);
            questionItemViewHolder.tvQuestionMeta.setText(qstMeta);
        }else{
            questionItemViewHolder.tvQuestionMeta.setVisibility(View.GONE);
        }
    }

    private void showQuestion(SearchViewHolder questionItemViewHolder,final AskandAnswerExpertQuestionData questionData) {
        String html = questionData.getHtml();
        // Removes every backslash so escaped markup such as <p class=\"x\"> becomes <p class="x">
        // before Html.fromHtml parses it.
        html = html.replace("\\", "");
        questionItemViewHolder.tvQuestion.setText(Html.fromHtml(html));

        // The listener captures this bind's questionData, so a tap opens the question currently
        // shown in the row.
        questionItemViewHolder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionDetailScreen(questionData.getId());
            }
        });

    }

    private void openQuestionDetailScreen(final String questionId) {
        Bundle bundle = new Bundle();
        // The id is passed under the "questionId" key, and any code that reads this bundle must
        // use the same key.
        bundle.putString("questionId", questionId);
        ((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        AskandAnswerExpertQuestionList expertQuestionList = questionsList.get(position);
        if (expertQuestionList!=null) {
            return VIEW_QUES_ITEM;
        } else {
            return VIEW_ASK_QUESTION;
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView                   tvQuestion;
        private LinearLayout ll_question_container;
        private TextView tvQuestionMeta;

        public SearchViewHolder(View v) {
            super(v);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
        }
    }

    public static class AskQuestionViewHolder extends RecyclerView.ViewHolder {
        public Button btnAskAnyway;
        public Button btnDone;

        public AskQuestionViewHolder(View v) {
            super(v);
            btnAskAnyway = (Button) v.findViewById(R.id.btnAskAnyway);
            btnDone = (Button) v.findViewById(R.id.btnDone);
            // The done button is hidden as soon as the holder is created, so this adapter's ask
            // row shows only the ask button.
            btnDone.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the screen that hosts the list; it is called when the ask button on a
     * null-entry row is tapped.
     */
    public interface AskQuestionCallBack {
        void onAskItAsQuestion();
    }
}
