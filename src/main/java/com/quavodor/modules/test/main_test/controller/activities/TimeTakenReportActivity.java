/*
 * Shows how a test's questions split by correctness and speed, and opens a detail list for any of
 * the four groups. onCreate reads the test ids and a colour resource id from the launching Intent,
 * colours the toolbar and progress ring, and asks TestManager for the time-wise report, with this
 * activity as the listener. onAPIResponse unpacks the result map into four bucket fields, fills
 * the count labels and sets the ring from the sum of the bucket sizes against the list at key 4.
 * The card click handlers read the same fields, so a tap has an effect only after a successful
 * response and only on a non-empty bucket.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class TimeTakenReportActivity  extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {
    private CircleProgressBar custom_progressBar;
    private TextView tv_progress_bar_text,tvCorrectFast,tvCorrectandslow,tvinCorrectandfast,tvinCorrectandslow;
    /**
     * Set only in onAPIResponse from keys 0 to 3 of the report map and null before that, which is
     * why every click handler checks for null first.
     */
    private ArrayList<TestTimeReportData> correctLessTimeTakenList,
            correctMoreTimeTakenList, wrongLessTimeTakenList, wrongMoreTimeTakenList;
    private static final String TAG ="TimeTakenReportActivity";
    /**
     * Colour resource id from the Intent, -1 when the extra is absent; it colours the toolbar and
     * the progress ring and is forwarded to the details screen.
     */
    private int subjectColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already holds 1 while the base class's
        // onCreate runs.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_time_taken_report_activity);
        // Read before setupToolbar and initializeView because both pass it to
        // getResources().getColor.
        subjectColorId = getIntent().getIntExtra("subjectColorId", -1);
        setupToolbar();
        initializeView();
        // TestManager reports back through this activity's OnAPIResponseListener methods, using
        // the tag given in the request below.
        TestManager testManager = new TestManager(new TestParser(), this);
        // The dialog stays up until onAPIResponse, onAPIParsingException or onInternalServerError hides it.
        showProgressDialog();
        // onAPIResponse checks for this same tag string; -1 is sent for any id the Intent lacks.
        testManager.doTimewiseReport("REQUEST_TAG_GET_TIMEREPORT",  getIntent().getIntExtra("testId", -1),
                getIntent().getIntExtra("testUserId", -1));
    }

    private void initializeView() {
        custom_progressBar = findViewById(R.id.custom_progressBar);
        tv_progress_bar_text = findViewById(R.id.tv_progress_bar_text);
        tvCorrectFast = findViewById(R.id.tvCorrectFast);
        tvCorrectandslow = findViewById(R.id.tvCorrectandslow);
        tvinCorrectandfast = findViewById(R.id.tvinCorrectandfast);
        tvinCorrectandslow = findViewById(R.id.tvinCorrectandslow);
        custom_progressBar.setColor(getResources().getColor(subjectColorId));

        // The four card handlers differ only in the list and the title they pass. The list goes
        // into a Bundle as a Serializable under slowandfast, the key
        // TimeTakenReportDetailsActivity reads back.
        findViewById(R.id.cvCorrectFast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is null until the report arrives and is skipped when empty, so a tap at
                // either time opens nothing.
                if(correctLessTimeTakenList!=null&& correctLessTimeTakenList.size()>0){
                    Intent intent =new Intent(TimeTakenReportActivity.this,TimeTakenReportDetailsActivity.class);
                    Bundle bundle =new Bundle();
                    intent.putExtra("subjectColorId",subjectColorId );
                    intent.putExtra("title","Correct and Fast" );
                    bundle.putSerializable("slowandfast",correctLessTimeTakenList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.cvCorrectandslow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(correctMoreTimeTakenList!=null&& correctMoreTimeTakenList.size()>0){
                    Intent intent =new Intent(TimeTakenReportActivity.this,TimeTakenReportDetailsActivity.class);
                    Bundle bundle =new Bundle();
                    intent.putExtra("subjectColorId",subjectColorId );
                    intent.putExtra("title","Correct and Slow" );
                    bundle.putSerializable("slowandfast",correctMoreTimeTakenList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.cvinCorrectandfast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wrongLessTimeTakenList!=null&& wrongLessTimeTakenList.size()>0){
                    Intent intent =new Intent(TimeTakenReportActivity.this,TimeTakenReportDetailsActivity.class);
                    Bundle bundle =new Bundle();
                    intent.putExtra("subjectColorId",subjectColorId );
                    intent.putExtra("title","Incorrect and Fast");
                    bundle.putSerializable("slowandfast",wrongLessTimeTakenList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.cvinCorrectandslow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wrongMoreTimeTakenList!=null&& wrongMoreTimeTakenList.size()>0){
                    Intent intent =new Intent(TimeTakenReportActivity.this,TimeTakenReportDetailsActivity.class);
                    Bundle bundle =new Bundle();
                    intent.putExtra("subjectColorId",subjectColorId );
                    intent.putExtra("title","Incorrect and Slow" );
                    bundle.putSerializable("slowandfast",wrongMoreTimeTakenList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Runs from onCreate after subjectColorId is read; the up arrow it enables is handled in
     * onOptionsItemSelected.
     */
    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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
        // The up arrow arrives as android.R.id.home and finishes this screen; other items go to
        // the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTAG) {
        // Hidden before any check so the dialog closes whether or not the response succeeded.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            if ("REQUEST_TAG_GET_TIMEREPORT".equals(requestTAG)) {
                // The map is keyed by bucket: 0 correct and fast, 1 correct and slow, 2 incorrect
                // and fast, 3 incorrect and slow, and 4 the list used as the denominator. A
                // missing key yields null, which the checks below handle.
                HashMap<Integer, ArrayList<TestTimeReportData>> timeReportListsByBucket =
                        (HashMap<Integer, ArrayList<TestTimeReportData>>) appData.getData();
                correctLessTimeTakenList = timeReportListsByBucket.get(0);
                correctMoreTimeTakenList = timeReportListsByBucket.get(1);
                wrongLessTimeTakenList = timeReportListsByBucket.get(2);
                wrongMoreTimeTakenList = timeReportListsByBucket.get(3);
                ArrayList<TestTimeReportData>  attemptedPaperList =
                timeReportListsByBucket.get(4);
                // Running sum of the four bucket sizes, kept as a float so the later division is
                // not integer division.
                float attemptedData =0.0f;
                // A null or empty bucket adds nothing and leaves its label with whatever text the
                // layout gave it.
                if(correctLessTimeTakenList!=null&&correctLessTimeTakenList.size()>0){
                    attemptedData =attemptedData+correctLessTimeTakenList.size();
                    tvCorrectFast.setText(""+correctLessTimeTakenList.size()+"");
                }
                if(correctMoreTimeTakenList!=null&&correctMoreTimeTakenList.size()>0){
                    attemptedData =attemptedData+correctMoreTimeTakenList.size();
                    tvCorrectandslow.setText(""+correctMoreTimeTakenList.size()+"");

                }
                if(wrongLessTimeTakenList!=null&&wrongLessTimeTakenList.size()>0){
                    attemptedData =attemptedData+wrongLessTimeTakenList.size();
                    tvinCorrectandfast.setText(""+wrongLessTimeTakenList.size()+"");

                }
                if(wrongMoreTimeTakenList!=null&&wrongMoreTimeTakenList.size()>0){
                    attemptedData =attemptedData+wrongMoreTimeTakenList.size();
                    tvinCorrectandslow.setText(""+wrongMoreTimeTakenList.size()+"");
                }
                // With no entries at key 4 the ring and the attempts label are left untouched,
                // which also avoids dividing by zero.
                if(attemptedPaperList!=null&&attemptedPaperList.size()>0){
                    float  total = attemptedPaperList.size();
                    // Example: buckets of 3, 2, 1 and 4 sum to 10; with 20 entries at key 4 this
                    // gives 0.5, the ring is set to 50 and the label reads 10/20 Attempts.
                    float percentage = (attemptedData /total);
                    // progress bar expects a value in percent
                    float actual_percentage = 100.0f * percentage;
                    custom_progressBar.setProgressWithAnimation(actual_percentage);
                    MLog.e(TAG,"percentage"+percentage);
                    MLog.e(TAG," actuall percentage"+actual_percentage);
                    // The casts to int drop the fraction, which is always zero because both values
                    // come from list sizes.
                    tv_progress_bar_text.setText(""+(int)attemptedData+"/"+(int)total+" Attempts");
                }


            }
        }

    }

    /**
     * A parse failure only hides the dialog; the bucket fields stay null, so the cards stay inert.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTAG) {
        hideProgressDialog();
    }

    @Override
    public void onInternalServerError(String msg, String requestTAG) {
        hideProgressDialog();
        showLongToast(msg);
    }
    /**
     * Required by onProgressDialogDismissListener; dismissing the dialog triggers nothing here.
     */
    @Override
    public void progressDialogDismissed() {

    }
}
