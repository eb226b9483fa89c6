/*
 * Shows a read-only pager of questions taken from the serialized "QuestionList" extra, with one
 * BoardPaperSolutionFragment per question. The header text shows the exam details of the current
 * page. inizializeUI hides the pause, question and next controls and builds the inner adapter over
 * the list. A page-change listener updates currentPosition to keep the header in step with the
 * pager. Back press closes the screen, and the current pager position is saved under
 * "CurrentQuestionPostion".
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.widgets.NonSwipeableViewPager;
import com.quavodor.modules.content.controller.fragments.BoardPaperSolutionFragment;
import com.quavodor.modules.test.main_test.model.data.QuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of questions with their solutions, one per page.
 */
public class ChapterQuestionDetailScreenActivity extends BaseActivity {
    private NonSwipeableViewPager viewPager;
    private TextView tvTimer;
    ImageView ivQuestion, ivPauseTest;
    private ImageButton imNext;
    DisplayMetrics metrics;
    int width, height;
    private Bundle savedInstanceState;
    private ArrayList<QuestionData> testQuestionDataList = new ArrayList<>();
    /**
     * Index of the page whose title is shown. It starts at 0 and follows onPageSelected.
     */
    int currentPosition = 0;
    Float y1 = 0F, y2 = 0F;
    int minDiff = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;
        metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        inizializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inizialize the screen components.
     */
    private void inizializeUI() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        ivPauseTest = (ImageView) findViewById(R.id.ivPauseTest);
        ivPauseTest.setVisibility(View.GONE);

        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        ivQuestion.setVisibility(View.GONE);

        imNext = (ImageButton) findViewById(R.id.imNext);
        imNext.setVisibility(View.GONE);

        // A non-zero subjectid extra recolours the toolbar background with the primary colour;
        // zero or an absent extra leaves the layout's colour.
        if (getIntent().getIntExtra("subjectid", 0) != 0) {
            RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
        }
        Bundle extras = getIntent().getExtras();
        // The list must hold at least one question, since the first title is read from index 0
        // before any page is selected; an empty list fails there.
        testQuestionDataList = (ArrayList) extras.getSerializable("QuestionList");
        // The adapter keeps the same list reference as testQuestionDataList, so both see the same
        // questions.
        final TestScreenViewPagerAdapter adapter = new TestScreenViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(adapter);

        showTitle(adapter.getTestQuestionDataList().get(currentPosition));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Runs when a new page becomes current and reads the question at that position from
            // the adapter's list.
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showTitle(adapter.getTestQuestionDataList().get(currentPosition));
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ivPauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The title joins exam name, type and year with single spaces. For example, "A", "B" and "C"
     * give "A B C". It falls back to "Bookmarked Questions" when the joined title is blank or is
     * exactly "null" or "null null null", ignoring case.
     */
    private void showTitle(QuestionData qData) {
        // Java turns a null part into the text "null", so three null parts give "null null null".
        // A mix such as "A", null, null gives "A null null" and is shown as it is.
        String qName = qData.getExamName() + " " + qData.getExamType() + " " + qData.getExamYear();
        tvTimer.setText(qName);
        if (qName.trim().equalsIgnoreCase("") || qName.equalsIgnoreCase("null") || qName.equalsIgnoreCase("null null null")) {
            tvTimer.setText("Bookmarked Questions");
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Creates one solution fragment per question on demand, passing the question and its position;
     * getCount follows the list size.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {
        List<QuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager manager, List<QuestionData> testQuestionDataList) {
            super(manager);
            this.testQuestionDataList = testQuestionDataList;
        }

        public List<QuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            return BoardPaperSolutionFragment.create(testQuestionDataList.get(position), position);
        }

        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current page under "CurrentQuestionPostion" before the base class saves its
        // own state.
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }
}
