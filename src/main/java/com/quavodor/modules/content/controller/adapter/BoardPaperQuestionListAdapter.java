/*
 * Lists board paper questions in a RecyclerView, one card per QuestionData, showing a text
 * rendering of the question markup and an exam name, type and year line. Each bind cleans the
 * question markup in setDataToCard, caps the text at four lines once layout has run, and wires a
 * click. The click opens ChapterQuestionDetailScreenActivity with only the tapped question and the
 * subject id. The adapter holds the list reference it is given, and setJeeQuestionData swaps it.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.modules.test.main_test.model.data.QuestionData;

import java.util.ArrayList;

public class BoardPaperQuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size directly.
     */
    private ArrayList<QuestionData> jeeQuestionsDataList;
    private Context context;
    private int subjectId;

    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public BoardPaperQuestionListAdapter(ArrayList<QuestionData> jeeQuestionsDataList, Context context, int subjectId) {
        this.jeeQuestionsDataList = jeeQuestionsDataList;
        this.context = context;
        this.subjectId = subjectId;
    }

    /**
     * The old list object is emptied in place before the reference is swapped, so anyone still
     * holding that old list sees it empty. No notify call is made here, so the view only redraws
     * when a notify happens elsewhere.
     */
    public void setJeeQuestionData(ArrayList<QuestionData> jeeQuestionsDataList) {
        this.jeeQuestionsDataList.clear();
        this.jeeQuestionsDataList = jeeQuestionsDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.board_paper_question_list, parent, false);
        return new JeeCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every row inflates the same layout, so the holder is always a JeeCardHolder.
        onBindSummaryHeaderViewHolder((JeeCardHolder) holder, position);
    }

    /**
     * The branches are checked in order and the first match wins: image tags are stripped and the
     * rest is rendered as HTML, MathML is replaced by the word "Formula", the third branch renders
     * the markup unchanged, and anything else is flattened to plain text.
     */
    private void setDataToCard(String ans, final JeeCardHolder viewHolder) {
        if (ans.contains("<img")) {
            viewHolder.tvAnswer.setVisibility(View.VISIBLE);
            viewHolder.imgvAnswer.setVisibility(View.GONE);

            // The non-greedy pattern removes each tag up to its own first '>'. For example
            // "<p>Find x</p><img src=a>" becomes "<p>Find x</p>", which renders as "Find x".
            String source = ans.replaceAll("<img .*?>","");

            viewHolder.tvAnswer.setText(Html.fromHtml(source.trim()));

        } else if (ans.contains("mathml")) {
            viewHolder.tvAnswer.setVisibility(View.VISIBLE);
            viewHolder.imgvAnswer.setVisibility(View.GONE);
            viewHolder.tvAnswer.setText("Formula");
        } else if (ans.contains("https://www.study-portal.example")) {
            String url = null;
            if (ans != null && !TextUtils.isEmpty(ans)) {
                String[] urlSplit = ans.split("https://www.study-portal.example", -1);
                url = urlSplit[1];
            }
            viewHolder.tvAnswer.setVisibility(View.VISIBLE);
            viewHolder.tvAnswer.setText(Html.fromHtml(ans));

        } else {
            viewHolder.tvAnswer.setVisibility(View.VISIBLE);
            viewHolder.imgvAnswer.setVisibility(View.GONE);
            // Every tag and &nbsp; becomes a space and whitespace runs collapse. For example
            // "<p>a</p>&nbsp;<b>b</b>" becomes " a b ", which trims to "a b".
            String plainText = ans.replaceAll("\\<.*?\\>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
            // Html.fromHtml still decodes any remaining entities such as &amp; in the flattened
            // text.
            viewHolder.tvAnswer.setText(Html.fromHtml(plainText.trim()));
        }
        // Runs after every branch, so the line cap applies whichever form the text took.
        applyTruncationLogic(viewHolder.tvAnswer, viewHolder.imgvAnswer);
    }

    /**
     * Line count is only known after layout, so the cap is applied from a global layout listener.
     * The listener removes itself after its first call.
     */
    private void applyTruncationLogic(final TextView tvAnswer, final NetworkImageView imgvAnswer) {
        tvAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps later layout passes from running it again.
                tvAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, text that lays out to 6 lines is cut to 4, and text of 3 lines is
                // left as is.
                if (tvAnswer.getLineCount() >= 4) {
                    tvAnswer.setMaxLines(4);

                }
                imgvAnswer.getVisibility();
            }
        });
    }

    private void onBindSummaryHeaderViewHolder(final JeeCardHolder holder, final int position) {
        setDataToCard(jeeQuestionsDataList.get(position).getQuestion(), holder);
        // Parts are joined with single spaces. A null part appears as "null"; with all three
        // missing the line is hidden.
        String examInfo = jeeQuestionsDataList.get(position).getExamName() + " " + jeeQuestionsDataList.get(position).getExamType() + " " + jeeQuestionsDataList.get(position).getExamYear();
        if (!examInfo.equalsIgnoreCase("") && !examInfo.equalsIgnoreCase("null null null")) {
            holder.tvJeeQuestionYear.setVisibility(View.VISIBLE);
            holder.tvJeeQuestionYear.setText(examInfo);
        } else
            holder.tvJeeQuestionYear.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChapterQuestionDetailScreenActivity.class);
                // The key is the lower-case "subjectid", which the detail screen must read under
                // exactly that name.
                intent.putExtra("subjectid", subjectId);
                Bundle extras = new Bundle();

                // A one-element list means the detail screen receives only the clicked question.
                // The QuestionData elements must be serializable for the bundle to marshal them.
                ArrayList<QuestionData> questionTempList = new ArrayList<>();
                // Uses the position captured when this holder was bound.
                questionTempList.add(jeeQuestionsDataList.get(position));
                extras.putSerializable("QuestionList", questionTempList);
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jeeQuestionsDataList.size();
    }

    class JeeCardHolder extends RecyclerView.ViewHolder {
        TextView tvJeeQuestionYear;
        LinearLayout llQuestion;
        private TextView tvAnswer;
        private NetworkImageView imgvAnswer;

        JeeCardHolder(View itemView) {
            super(itemView);
            tvJeeQuestionYear = itemView.findViewById(R.id.tvJeeQuestionYear);
            llQuestion = itemView.findViewById(R.id.llQuestion);
            tvAnswer = itemView.findViewById(R.id.tvAnswer);
            imgvAnswer = itemView.findViewById(R.id.imgvAnswer);
        }
    }

}
