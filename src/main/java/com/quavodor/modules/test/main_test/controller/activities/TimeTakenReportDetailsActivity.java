/*
 * Lists the questions of one time-report group chosen on the summary screen. onCreate reads the
 * colour id and the list stored under slowandfast from the Intent, sets the toolbar title to the
 * title extra, and hands the list to the inner adapter. When checkIsTablet10Inch returns true the
 * rows go in two spaced columns; otherwise they go in a single column. Each row shows the question
 * number, question HTML, chapter name, and the time taken next to the average time.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.widget.GridSpaceItemDecoration;

import java.util.ArrayList;

public class TimeTakenReportDetailsActivity  extends BaseActivity{
    private ArrayList<TestTimeReportData> slowandFast;
    private RecyclerView rv_questionDetails;
    private String title;
    private int subjectColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        subjectColorId = getIntent().getIntExtra("subjectColorId", -1);
        // The cast requires the sender to have stored an ArrayList of TestTimeReportData under
        // this key, as TimeTakenReportActivity does; the adapter later calls size on it.
        slowandFast = (ArrayList<TestTimeReportData>) getIntent().getExtras().getSerializable("slowandfast");
         setContentView(R.layout.test_activity_time_taken_report_details);
        setupToolbar();
        // Runs after setContentView so findViewById can reach the RecyclerView.
        initlizeUi();
    }

    private void initlizeUi() {
        rv_questionDetails = findViewById(R.id.rv_questionDetails);
        // The spacing decoration is added only in the two-column case; the single-column list uses
        // no decoration.
        if(checkIsTablet10Inch()){
            GridLayoutManager layoutManager = new GridLayoutManager(TimeTakenReportDetailsActivity.this, 2);
            rv_questionDetails.setLayoutManager(layoutManager);
            rv_questionDetails.addItemDecoration(new GridSpaceItemDecoration(10));
        }else{
            LinearLayoutManager layoutManager = new LinearLayoutManager(TimeTakenReportDetailsActivity.this);
            rv_questionDetails.setLayoutManager(layoutManager);
        }
        // The adapter keeps a reference to this same list rather than a copy.
        QuestionDetailsAdapter questionDetailsAdapter =new QuestionDetailsAdapter(TimeTakenReportDetailsActivity.this, slowandFast);
        rv_questionDetails.setAdapter(questionDetailsAdapter);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is put on the Toolbar before setSupportActionBar, so the action bar shows the
        // group name the summary screen sent.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Produces one row per list entry, in list order, from the list given to the constructor.
     */
    class QuestionDetailsAdapter extends RecyclerView.Adapter<TimeTakenReportDetailsActivity.QuestionDetailsAdapter.RVViewHolder> {

        private String TAG ="QuestionDetailsAdapter";
        private ArrayList<TestTimeReportData> slowandfastList;
        private Context context;

        public QuestionDetailsAdapter(Context context, ArrayList<TestTimeReportData> slowandfast) {
            this.context = context;
            this.slowandfastList = slowandfast;
        }

        @Override
        public TimeTakenReportDetailsActivity.QuestionDetailsAdapter.RVViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.test_adapter_time_report_details, viewGroup, false);
            return new TimeTakenReportDetailsActivity.QuestionDetailsAdapter.RVViewHolder(view);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(TimeTakenReportDetailsActivity.QuestionDetailsAdapter.RVViewHolder rvViewHolder, int i) {
            // Position i indexes the list directly; the question and chapter strings are rendered
            // as HTML.
            TestTimeReportData testTimeReportData =slowandfastList.get(i);
            MLog.e(TAG," actuall time details"+rvViewHolder.tv_question_number);
            // getFlow supplies the number shown after the Question No. prefix.
            rvViewHolder.tv_question_number.setText("Question No. "+testTimeReportData.getFlow());
            rvViewHolder.tv_questionhtml.setText((Html.fromHtml(testTimeReportData.getQueHtml())));
            rvViewHolder.tv_topic_name.setText((Html.fromHtml(testTimeReportData.getChapterName())));
            // Both times get a literal Sec suffix with no space, so 12 shows as 12Sec.
            rvViewHolder.tv_time_taken.setText(testTimeReportData.getTimeTaken()+"Sec");
            rvViewHolder.tv_time_avg_taken.setText(testTimeReportData.getAvgTimeTaken()+"Sec");
        }

        @Override
        public int getItemCount() {
            // Row count follows the list size; the summary screen only opens this screen for a
            // non-empty group.
            return slowandfastList.size();
        }


        /**
         * Holds the five TextViews of one row, looked up once when the row is created so binding
         * can reuse them.
         */
        class RVViewHolder extends RecyclerView.ViewHolder {

            TextView tv_question_number, tv_questionhtml, tv_topic_name, tv_time_taken, tv_time_avg_taken;

            public RVViewHolder(View itemView) {
                super(itemView);
                tv_question_number = itemView.findViewById(R.id.tv_question_number);
                tv_questionhtml = itemView.findViewById(R.id.tv_questionhtml);
                tv_topic_name = itemView.findViewById(R.id.tv_topic_name);
                tv_time_taken = itemView.findViewById(R.id.tv_time_taken);
                tv_time_avg_taken = itemView.findViewById(R.id.tv_time_avg_taken);
            }
        }
    }
}
