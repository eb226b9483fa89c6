/*
 * Reads the question list and display options from the intent extras, then groups the questions by
 * part id in setUpParts. showQuestions turns one group into a five-column grid in which section
 * headers span a whole row. State passes through the fields: readExtras fills them before
 * setupToolbar uses subjectColorId, and partQuestionMap and partIds are built before any tab
 * listener reads them. The grid gets a new layout manager and adapter each time a part is shown,
 * and a cell tap ends in onQuestionSelected.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.test.main_test.model.data.TestDrawerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Question overview of the solution screen. It lists every question of the test as a numbered
 * cell, grouped by part (one tab per part when there are several) and by section. Outside the
 * "ViewSolutions" mode each cell shows whether the answer was correct, wrong or not given. Tapping
 * a cell sends its question id back through the "receiver" extra as "TestQuestionId" and closes
 * this screen, so the solution pager jumps to that question.
 */
public class ViewSolutionsDrawerActivity extends BaseActivity {

    /**
     * A color resource id, not a color value; it falls back to color_primary when this extra, or
     * the whole extras bundle, is missing.
     */
    private int subjectColorId;
    /**
     * Null when the caller passes none; a cell tap then only closes the screen.
     */
    private ResultReceiver receiver;
    /**
     * True for tests whose solutions are shown without grading (test type "2"); cells then carry no
     * correct or wrong state.
     */
    private boolean isViewSolutionsOnly;
    /**
     * -1 means no part was chosen; an id not found among the parts also ends on the first tab.
     */
    private int selectedPartId;
    /**
     * Stays the empty list when the extra is missing, which leaves the tabs hidden and the grid
     * empty.
     */
    private ArrayList<TestDrawerData> drawerDataList = new ArrayList<>();

    /**
     * Questions of each part in first-seen order, keyed by part id.
     */
    private final LinkedHashMap<Integer, List<TestDrawerData>> partQuestionMap = new LinkedHashMap<>();
    /**
     * Part ids in tab order: tab i shows partQuestionMap.get(partIds.get(i)), so this list and the
     * tabs must be built in the same order.
     */
    private final List<Integer> partIds = new ArrayList<>();

    private TabLayout tabLayout;
    private RecyclerView rvQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_solutions_drawer);
        // readExtras must come first because setupToolbar colours the toolbar with subjectColorId,
        // and both views must be found before setUpParts uses them.
        readExtras();
        setupToolbar();
        tabLayout = findViewById(R.id.tab_layout);
        rvQuestions = findViewById(R.id.rvQuestions);
        setUpParts();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            subjectColorId = R.color.color_primary;
            selectedPartId = -1;
            return;
        }
        subjectColorId = bundle.getInt("subjectColorId", R.color.color_primary);
        receiver = bundle.getParcelable("receiver");
        selectedPartId = bundle.getInt("testPart", -1);
        isViewSolutionsOnly = bundle.getBoolean("ViewSolutions", false);
        ArrayList<TestDrawerData> list = (ArrayList<TestDrawerData>) bundle.getSerializable("testQuestionDataList");
        if (list != null) {
            drawerDataList = list;
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is fixed; only the background color depends on the extras.
        toolbar.setTitle("Questions");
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
     * Groups the questions by part. With several parts a tab is added per part and the tab of the
     * passed "testPart" is selected; with one part the tabs are hidden and all questions shown.
     */
    private void setUpParts() {
        // Cleared so that grouping starts from nothing if this runs again.
        partQuestionMap.clear();
        partIds.clear();
        Map<Integer, String> partNames = new LinkedHashMap<>();
        for (TestDrawerData data : drawerDataList) {
            List<TestDrawerData> partList = partQuestionMap.get(data.getTestPartId());
            if (partList == null) {
                partList = new ArrayList<>();
                partQuestionMap.put(data.getTestPartId(), partList);
                // A part's name comes from its first question; names on later questions of the
                // same part are ignored.
                partNames.put(data.getTestPartId(), data.getTestPartName());
                partIds.add(data.getTestPartId());
            }
            partList.add(data);
        }

        // With zero parts or one part there are no tabs, and the whole list is shown as one group.
        if (partIds.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
            showQuestions(drawerDataList);
            return;
        }

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        for (Integer partId : partIds) {
            String partName = partNames.get(partId);
            // The text "null" is treated like a missing name, so such a tab reads "Part".
            if (TextUtils.isEmpty(partName) || partName.equalsIgnoreCase("null")) {
                partName = "Part";
            }
            // Tabs are added unselected and the listener is attached afterwards, so the explicit
            // select below is what first fills the grid.
            tabLayout.addTab(tabLayout.newTab().setText(partName), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection replaces the grid with that part's questions; reselecting the
                // same tab leaves the grid as it is.
                showQuestions(partQuestionMap.get(partIds.get(tab.getPosition())));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // With partIds [7, 9] and testPart 9, the second tab is selected; with testPart -1 or 5,
        // indexOf gives -1 and Math.max turns it into 0, the first tab.
        int selectedTab = Math.max(partIds.indexOf(selectedPartId), 0);
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
    }

    private void showQuestions(List<TestDrawerData> partQuestions) {
        // The span lookup below reads this list by position, so it and the adapter must be given
        // the same list.
        final List<TestDrawerData> items = getAdapterList(partQuestions);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all 5 columns, so each section starts on a new row; a question
                // takes one cell.
                return items.get(position).isSectionHeader() ? 5 : 1;
            }
        });
        rvQuestions.setLayoutManager(layoutManager);
        rvQuestions.setAdapter(new DrawerQuestionAdapter(items, countSections(items)));
    }

    /**
     * Puts a section header before the first question of each section id, keeping the question
     * order otherwise. Sections A, A, B give [Section 1, A, A, Section 2, B].
     */
    private List<TestDrawerData> getAdapterList(List<TestDrawerData> partQuestions) {
        List<TestDrawerData> items = new ArrayList<>();
        if (partQuestions == null) {
            return items;
        }
        // Only the first appearance of a section id gets a header, so interleaved sections A, B, A
        // give [Section 1, A, Section 2, B, A] rather than being regrouped.
        Set<Integer> seenSections = new HashSet<>();
        int sectionNumber = 0;
        for (TestDrawerData data : partQuestions) {
            if (seenSections.add(data.getTestSectionId())) {
                TestDrawerData header = new TestDrawerData();
                header.setIsSectionHeader(true);
                // Numbering restarts at 1 for each part, since this runs on one part's questions
                // at a time.
                header.setSectionName("Section " + (++sectionNumber));
                header.setTestSectionId(data.getTestSectionId());
                header.setTestPartId(data.getTestPartId());
                header.setTestPartName(data.getTestPartName());
                items.add(header);
            }
            items.add(data);
        }
        return items;
    }

    /**
     * Counts the headers, which equals the number of distinct section ids in the list being shown.
     */
    private int countSections(List<TestDrawerData> items) {
        int count = 0;
        for (TestDrawerData data : items) {
            if (data.isSectionHeader()) {
                count++;
            }
        }
        return count;
    }

    private void onQuestionSelected(TestDrawerData data) {
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putInt("TestQuestionId", data.getTestQuestionId());
            // RESULT_OK is sent as the result code; the caller reads the question id from the
            // bundle.
            receiver.send(RESULT_OK, resultData);
        }
        // Closes the screen whether or not a receiver was there to be told.
        finish();
    }

    /**
     * Correct answers are green, wrong ones red and unanswered ones grey; in the ungraded mode
     * every cell is plain.
     */
    private int getCellBackground(TestDrawerData data) {
        if (isViewSolutionsOnly) {
            return R.drawable.shape_rounded_rectangle_hollow_with_white_border;
        }
        // Attempted is checked first, so an unanswered question is grey whatever isCorrect holds.
        if (!data.isAttempted()) {
            return R.drawable.notattempted_option;
        }
        return data.isCorrect() ? R.drawable.correct_option : R.drawable.incorrect_option;
    }

    private class DrawerQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_SECTION_HEADER = 2;
        private static final int TYPE_QUESTION = 3;

        private final List<TestDrawerData> items;
        private final int noOfSections;

        DrawerQuestionAdapter(List<TestDrawerData> items, int noOfSections) {
            // noOfSections is fixed for this adapter, since a new adapter is made each time a part
            // is shown.
            this.items = items;
            this.noOfSections = noOfSections;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isSectionHeader() ? TYPE_SECTION_HEADER : TYPE_QUESTION;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_SECTION_HEADER) {
                return new SectionViewHolder(inflater.inflate(R.layout.test_question_part_header_row, parent, false));
            }
            return new QuestionViewHolder(inflater.inflate(R.layout.view_question_part_adapter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TestDrawerData data = items.get(position);
            if (holder instanceof SectionViewHolder) {
                TextView tvSection = ((SectionViewHolder) holder).tvSection;
                tvSection.setText(data.getSectionName());
                // A header's name shows only when the part has more than one section.
                tvSection.setVisibility(noOfSections > 1 ? View.VISIBLE : View.GONE);
            } else {
                Button btn = ((QuestionViewHolder) holder).btn;
                // The cell shows the question's testQuestionFlow, not its grid position, and
                // headers also take grid positions.
                btn.setText(String.valueOf(data.getTestQuestionFlow()));
                btn.setBackgroundResource(getCellBackground(data));
                // Replaced on every bind so that a recycled cell reports the question it now
                // shows.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onQuestionSelected(data);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSection;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSection = itemView.findViewById(R.id.tvSection);
        }
    }

    private static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final Button btn;

        QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn);
        }
    }
}
