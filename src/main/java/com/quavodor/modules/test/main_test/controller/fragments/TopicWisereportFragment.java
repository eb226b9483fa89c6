/*
 * Shows one page of a topic-wise report. The page number comes from the fragment's arguments, and
 * the rows for that page come from the host TopicWiseReportActivity. Each entry becomes a
 * RecyclerView row with question counts, a percentage label, a circular progress bar and a color
 * bar tinted with the activity's subject color. The host activity owns the data, so the fragment
 * keeps only its page index. It casts getActivity() to TopicWiseReportActivity both when building
 * the list and when binding rows, so it must be hosted by that activity.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.model.data.TestResponseSummariesData;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.util.ArrayList;

public class TopicWisereportFragment extends Fragment {

    private ArrayList<TestResponseSummariesData> testResponseSummariesDatas;
    int pageNumber;
    /**
     * onCreate reads "PageNumber" from the arguments without a null check, so instances must be
     * created here rather than with the constructor.
     */
    public static TopicWisereportFragment create(int pageNumber) {
        TopicWisereportFragment fragment = new TopicWisereportFragment();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageNumber = getArguments().getInt("PageNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View layout = inflater.inflate(R.layout.test_topicwise_report_fragment, container, false);
        RecyclerView rv = (RecyclerView) layout.findViewById(R.id.rv);
        // The RecyclerView's own size does not depend on its contents, so it can skip a relayout
        // when items change.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Looks up this page's entries in the activity's topic list by page number and hands that
        // list to the adapter by reference, without copying it.
        TopicwiseRVAdapter adapter = new TopicwiseRVAdapter(getActivity(), (ArrayList) ((TopicWiseReportActivity)getActivity()).getTopicList().get(new Integer(pageNumber)));
        rv.setAdapter(adapter);
        return layout;
    }


    /**
     * Declared as an inner class rather than a static one, so onBindViewHolder can call the
     * fragment's getResources() and getActivity().
     */
    public class TopicwiseRVAdapter  extends RecyclerView.Adapter<TopicwiseRVAdapter.RVViewHolder> {

        @Override
        public RVViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topicwise_report_row, viewGroup, false);
            return new RVViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RVViewHolder rvViewHolder, final int position) {
            // One percentage value drives both the label and the circle. For example, 75 gives the
            // text "75%" and setC_progress(75).
            TopicWiseReportData data = reportList.get(position);
            rvViewHolder.tv_no_of_question.setText("No. of Questions:" + data.getNoOfQuestion());
            rvViewHolder.tv_attempted_ques.setText("Attempted:" + data.getAttempted());
            rvViewHolder.tv_correct_ques.setText("Correct:" + data.getCorrect());
            rvViewHolder.tv_text_view_progress.setText(data.getPercentage()+"%");
            rvViewHolder.custom_progressBar.setC_progress(data.getPercentage());
            // The subject color is resolved from the activity on every bind, so all rows on the
            // page share one tint.
            rvViewHolder.custom_progressBar.setColor(getResources().getColor(((TopicWiseReportActivity)getActivity()).getSubjectColorId()));
            rvViewHolder.viewSubjectColorBar.setBackgroundColor(getResources().getColor(((TopicWiseReportActivity)getActivity()).getSubjectColorId()));
            rvViewHolder.heading.setText(data.getChapterName());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // The row count is the length of the list taken from the activity for this page.
            return reportList.size();
        }

        /**
         * Looks up the row's views once, so later binds reuse them without calling findViewById
         * again.
         */
        class RVViewHolder extends RecyclerView.ViewHolder {
            CircleProgressBar custom_progressBar;
            TextView heading, tv_no_of_question, tv_attempted_ques, tv_correct_ques, tv_text_view_progress;

            View viewSubjectColorBar;

            RVViewHolder(View itemView) {
                  super(itemView);
                  heading = (TextView)itemView.findViewById(R.id.heading);
                  tv_no_of_question = (TextView)itemView.findViewById(R.id.tv_no_of_question);
                  tv_attempted_ques = (TextView)itemView.findViewById(R.id.tv_attempted_ques);
                  tv_correct_ques = (TextView)itemView.findViewById(R.id.tv_correct_ques);
                  tv_text_view_progress = (TextView)itemView.findViewById(R.id.tv_text_view_progress);
                  custom_progressBar=(CircleProgressBar)itemView.findViewById(R.id.custom_progressBar);
                  viewSubjectColorBar=itemView.findViewById(R.id.viewSubjectColorBar);
            }
        }

        Context context;
            ArrayList<TopicWiseReportData> reportList;

            /**
             * Keeps a reference to the caller's list. Later changes to that list appear only after
             * the RecyclerView is notified.
             */
            TopicwiseRVAdapter(Context context, ArrayList<TopicWiseReportData> topicList) {
                  this.context = context;
                  this.reportList =topicList;
             }

    }
}
