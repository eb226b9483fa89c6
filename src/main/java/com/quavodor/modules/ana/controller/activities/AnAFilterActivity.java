/*
 * Lets the user narrow an ask-and-answer listing by batch or grade, then subject and chapter, and
 * returns the choice as an AnAFilterData result. The tab type from the intent picks the branch:
 * the batch tab shows the batch and subject spinners, and the other tab shows grade, subject and
 * chapter, with the board fixed to CBSE. Each selection listener resets the lists below it to a
 * placeholder row with id 0. For a real id it then requests the next level, and the reply comes
 * back through onAPIResponse to fill the next spinner. When the incoming filter is marked applied,
 * the saved lists and ids are put back and the listeners skip their work until that flag is
 * cleared two seconds later. Applying writes ids, names and lists into the filter and finishes
 * with RESULT_OK; resetting returns the same filter with the flag cleared.
 */
package com.quavodor.modules.ana.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.ana.controller.adapters.BatchSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.GradeSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * The activity passes itself as the listener to every manager it creates. So all subject, chapter
 * and grade replies arrive in onAPIResponse, told apart by the command string given with each
 * request.
 */
public class AnAFilterActivity extends BaseActivity  implements OnAPIResponseListener {

    /**
     * These hold the current picks, set by the selection listeners and copied into anAFilterData
     * only on apply; an id of 0 means the placeholder row is chosen.
     */
    private int selectedGradeId;
    private int selectedSubjectId;
    private String selectedSubjectName;
    private String selectedChapterName;
    private int selectedChapterId;

    /**
     * These back the spinners. The init methods reset each one to a single placeholder row,
     * restoreOldFilter swaps in the lists saved in the filter, and applyFilter hands them back
     * inside the filter.
     */
    private List<GradeData> gradeDataList = new ArrayList<>();
    private List<SubjectData> subjectDataList = new ArrayList<>();
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();
    private List<UserBatch> batchDetailArrayList = new ArrayList<>();
    /**
     * This is the filter passed in and returned. Its applied flag also makes the batch, grade and
     * subject listeners skip their work while saved selections are restored.
     */
    private AnAFilterData anAFilterData;
    /**
     * The tab type comes from the intent, defaulting to 0. It is compared with
     * ANA_TAB_TYPE.MY_BATCH throughout to choose the batch branch or the grade branch.
     */
    private int AnATabType;

    private Spinner spinnerBoard, spinnerGrade, spinnerSubject, spinnerChapter,spinnerBatch;
    private Button resetFilter;
    /**
     * Set to the CBSE id in onCreate and sent back unchanged on apply.
     */
    private int selectedBoardId;
    private int selectedBatchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_filter);
        // The filter must be non-null before initViews runs, because the listeners attached there
        // read its applied flag. initViews must also come before the restore or the first load,
        // since both use the spinner fields it sets.
        this.anAFilterData = getIntent().getParcelableExtra("anAFilterData");
        this.AnATabType = getIntent().getIntExtra("AnATabType", 0);
        selectedBoardId = AuthConstant.BOARD_ID.CBSE;
        if (anAFilterData == null) {
            this.anAFilterData = new AnAFilterData();
        }
        initViews();
        initToolBar();
        // Only a filter that was applied earlier shows the reset button and is restored. Otherwise
        // the batch tab builds its batch list from local data, and the grade tab loads grades for
        // a CBSE board built here.
        if(anAFilterData.isFilterApplied()) {
            resetFilter.setVisibility(View.VISIBLE);
            restoreOldFilter();
        }else {
            if(AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH){
                getBatchDetails();
            }else {
                BoardData boardData = new BoardData() ;
                boardData.setBoardId(selectedBoardId);
                boardData.setBoardName("CBSE");
                getGradeList(boardData);
            }

        }
    }

    /**
     * Matches the paid course ids from ProductManager to the user's batches and uses the returned
     * list directly. The rows go after a Select Batch placeholder with id 0, so with no matching
     * batches the spinner holds only that placeholder.
     */
    private void getBatchDetails() {

        Set<Integer> batchIdList = (new ProductManager()).getPaidCourseIdsSet();
        LiveClassManager liveClassManager = new LiveClassManager();
        List<UserBatch> userBatchList = liveClassManager.getUserBatchesFor(batchIdList);

            batchDetailArrayList.clear();
            UserBatch defaultBatchDetails = new UserBatch();
            defaultBatchDetails.setBatchId(0);
            defaultBatchDetails.setBatchName("Select Batch");
            batchDetailArrayList.add(defaultBatchDetails);
            if (userBatchList != null && userBatchList.size() > 0) {

                batchDetailArrayList.addAll(userBatchList);
            }
        setBatchAdapter();
    }


    /**
     * Restores the saved lists and selects the saved ids while the applied flag is still true.
     * That way the listeners fired by the new adapters and selections neither clear the lists nor
     * request them again. The batch tab restores batches, the other tab grades; subjects and
     * chapters are restored for both.
     */
    private void restoreOldFilter() {
        if(AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH){
            batchDetailArrayList = anAFilterData.getBatchDetailList();
            // The batch id and batch list are stored only by applyFilter on the batch tab, so this
            // branch reads what that tab saved.
            selectedBatchId = anAFilterData.getSectedBatchId();
            setBatchAdapter();
            spinnerBatch.setSelection(getBatchDataPosition(selectedBatchId));
        }else {
            gradeDataList = anAFilterData.getGradeDataList();
            selectedGradeId = anAFilterData.getSelectedGradeId();
            setGradeAdapter();
            spinnerGrade.setSelection(getGradeDataPosition(selectedGradeId));
        }



        subjectDataList = anAFilterData.getSubjectDataList();
        selectedSubjectId = anAFilterData.getSelectedSubjectId();
        setSubjectAdapter();
        spinnerSubject.setSelection(getSubjectDataPosition(selectedSubjectId));
        // The name is taken from the row at the found position. Example: saved subject id 7 at
        // index 3 selects row 3 and takes its name, while an id not in the list falls back to row
        // 0, the All Subjects row.
        selectedSubjectName = subjectDataList.get(getSubjectDataPosition(selectedSubjectId)).getName();

        chapterDataList = anAFilterData.getChapterDataList();
        selectedChapterId=anAFilterData.getSelectedChapterId();
        setChapterAdapter();
        spinnerChapter.setSelection(getAnAChapterDataPosition(selectedChapterId));
        selectedChapterName = chapterDataList.get(getAnAChapterDataPosition(selectedChapterId)).getChapterName();

        //turn off filter applied after 2s
        spinnerChapter.postDelayed(new Runnable() {
            @Override
            public void run() {
                anAFilterData.setFilterApplied(false);
            }
        },2000);

    }
    /**
     * A linear search that returns the index of the first grade whose id matches. It returns 0
     * when nothing matches or the list is empty, so the caller lands on the first row.
     */
    private int getGradeDataPosition(int id) {
        int selectedPos = 0;
        for (int i = 0; i < gradeDataList.size(); i++) {
            if (gradeDataList.get(i).getGradeId() == id) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }
    /**
     * Same search over subjects, returning 0 when the id is not found.
     */
    private int getSubjectDataPosition(int id) {
        int selectedPos = 0;
        for (int i = 0; i < subjectDataList.size(); i++) {
            if (subjectDataList.get(i).getSubjectId() == id) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }
    /**
     * Same search over chapter rows. Textbook heading rows carry no chapter id set here, so a
     * matching id normally hits a chapter row.
     */
    private int getAnAChapterDataPosition(int id) {
        int selectedPos = 0;
        for (int i = 0; i < chapterDataList.size(); i++) {
            if (chapterDataList.get(i).getChapterId() == id) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }

    /**
     * Preselects the grade from the user's profile, but only when no saved filter is being
     * restored and a profile exists. An unknown grade id lands on row 0. The new selection then
     * reaches gradeSelectionListener, which loads subjects for a real grade.
     */
    private void selectDefaultGrade() {
        if(!anAFilterData.isFilterApplied() && QuavodorApplication.getInstance().getNewProfileData() != null) {
            int id = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            spinnerGrade.setSelection(getGradeDataPosition(id));
        }
    }
    /**
     * When AuthManager already returns grades for the board, they are appended after what
     * gradeDataList holds, which is the placeholder from initGradeList. Otherwise it shows
     * progress and requests the grades under command YOUR_GRADE, using a second AuthManager whose
     * parser is given this board. That reply is handled in onAPIResponse.
     */
    private void getGradeList(BoardData boardData) {
        AuthManager authManager = new AuthManager(new AuthParser(),this);
        List<GradeData> gradeDataItems = authManager.getAllGradesOfABoard(boardData.getBoardId());
        if (gradeDataItems != null && gradeDataItems.size() > 0) {
            this.gradeDataList.addAll(gradeDataItems);
            setGradeAdapter();
            selectDefaultGrade();
        }else {
            showProgressDialog();
            ArrayList<BoardData> boardDataList = new ArrayList<>();
            boardDataList.add(boardData);
            authManager = new AuthManager(new AuthParser(boardDataList), this);
            authManager.pullGradeFromServer("YOUR_GRADE", boardData.getBoardId() + "");
        }
    }
    /**
     * Requests subjects only when a profile exists; without one, nothing is sent and the subject
     * spinner keeps its placeholder. The batch tab asks without a grade, while the other tab
     * passes selectedGradeId, so that id must be set before this call. The reply arrives as
     * ASK_AND_ANSWER_SUBJECT.
     */
    private void getSubjectList() {
        if (QuavodorApplication.getInstance().getNewProfileData() != null) {
            showProgressDialog();
            final AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
            if(AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH){
                askAnswerManager.getAnaSubjects("ASK_AND_ANSWER_SUBJECT");
            }else {
                askAnswerManager.getAnaSubjects("ASK_AND_ANSWER_SUBJECT",selectedGradeId);
            }


        }
    }
    /**
     * Same search over batches, returning 0, the Select Batch row, when the id is not found.
     */
    private int getBatchDataPosition(int id){
        int selectedPos = 0;
        for (int i = 0; i < batchDetailArrayList.size(); i++) {
            if (batchDetailArrayList.get(i).getBatchId() == id) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }


    /**
     * Outside a restore, a board pick resets grade, subject and chapter to placeholders and
     * records the board. Only a board with a non-zero id then loads its grades.
     */
    private AdapterView.OnItemSelectedListener boardSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            BoardData boardData = (BoardData) spinnerBoard.getSelectedItem();
            if (boardData != null && !anAFilterData.isFilterApplied()) {
                initGradeList();
                initSubjectList();
                initChapterList();
                selectedBoardId = boardData.getBoardId();
                if (boardData.getBoardId() != 0) {
                    getGradeList(boardData);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * selectedBatchId is taken from the spinner's selected item, not from the position argument,
     * and is stored before the lists below are reset.
     */
    private AdapterView.OnItemSelectedListener batchSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            UserBatch userBatch = (UserBatch) spinnerBatch.getSelectedItem();
            if (userBatch != null && !anAFilterData.isFilterApplied()) {
                // Every batch pick, including the placeholder, clears subjects and chapters unless
                // a restored filter is applied. Only a real batch (id not 0) loads subjects.
                selectedBatchId = userBatch.getBatchId();
                initSubjectList();
                initChapterList();
                if ( userBatch.getBatchId() != 0) {
                    getSubjectList();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Outside a restore, a grade pick records the grade and resets subject and chapter to
     * placeholders. A real grade (id not 0) then requests its subjects. The id is stored first
     * because getSubjectList reads selectedGradeId.
     */
    private AdapterView.OnItemSelectedListener gradeSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            GradeData gradeData = (GradeData) spinnerGrade.getSelectedItem();
            if (gradeData != null && !anAFilterData.isFilterApplied()) {
                selectedGradeId = gradeData.getGradeId();
                initSubjectList();
                initChapterList();
                if (gradeData.getGradeId() != 0) {
                    getSubjectList();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Records the subject id and name and resets chapters. The batch tab stops there, since its
     * chapter spinner is hidden. On the other tab a real subject requests its chapters, and All
     * Subjects (id 0) leaves only the All Chapters row.
     */
    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SubjectData subjectData = (SubjectData) spinnerSubject.getSelectedItem();
            if (subjectData != null && !anAFilterData.isFilterApplied()) {
                selectedSubjectId = subjectData.getSubjectId();
                selectedSubjectName = subjectData.getName();
                initChapterList();
                if (AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH) {
                    return;
                }
                if (subjectData.getSubjectId() != 0) {
                    getChapterListNew(subjectData);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * This listener does not check the applied flag, because it loads nothing below it. Textbook
     * rows act as headings: picking one jumps back to row 0 and opens the dropdown again so the
     * user can choose a chapter. The heading's id and name are stored first, and the change back
     * to row 0 calls this listener again.
     */
    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ChapterData ChapterData = (ChapterData) spinnerChapter.getSelectedItem();
            if (ChapterData != null) {
                selectedChapterId = ChapterData.getChapterId();
                selectedChapterName = ChapterData.getChapterName();
                if(ChapterData.getIsTextBook()){
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Flattens the textbook reply into one list. Each textbook with chapters gives a heading row
     * flagged as a textbook, holding its name and id, followed by one row per chapter with the
     * chapter id, name and textbook id. Example: textbook A with 2 chapters and B with none give
     * All Chapters, A and its 2 chapters, 4 rows; B is left out.
     */
    private void setChapterList(List chpaterDataItems) {
        List<TextbookData> textbookDataList = chpaterDataItems;
        if(textbookDataList != null && textbookDataList.size() > 0){
            for(int i = 0; i< textbookDataList.size(); i++){
                List<ChapterData> chapterDatas =  textbookDataList.get(i).getChapterDataList();
                if(chapterDatas != null && chapterDatas.size() != 0) {
                    /**
                     * set Chapter Name as TextBook
                     */
                    ChapterData chapterData = new ChapterData();
                    chapterData.setIsTextBook(true);
                    chapterData.setTextBookName(textbookDataList.get(i).getName());
                    chapterData.setTextbookId(textbookDataList.get(i).getTextbookId());
                    // Rows are appended after what chapterDataList already holds, which is the All
                    // Chapters row set by the subject listener just before the request.
                    chapterDataList.add(chapterData);
                    /**
                     * Set chapter Name as Chapter
                     */
                    for (ChapterData chapter : chapterDatas) {
                        ChapterData chapterRow = new ChapterData();
                        chapterRow.setIsTextBook(false);
                        chapterRow.setChapterId(chapter.getChapterId());
                        chapterRow.setChapterName(chapter.getChapterName());
                        chapterRow.setTextbookId(textbookDataList.get(i).getTextbookId());
                        chapterDataList.add(chapterRow);
                    }
                }
            }
        }
        setChapterAdapter();
    }

    /**
     * Each call builds a new adapter over the list the field points to at that moment. This is
     * needed after restoreOldFilter replaces a list reference or an init method clears one.
     */
    private void setGradeAdapter() {
        spinnerGrade.setAdapter(new GradeSpinnerAdapter(this, R.layout.e_spinner_item, gradeDataList));
    }

    private void setSubjectAdapter() {
        spinnerSubject.setAdapter(new SubjectSpinnerAdapter(this, R.layout.e_spinner_item, subjectDataList));
    }

    private void setChapterAdapter() {
        spinnerChapter.setAdapter(new ChapterSpinnerAdapter(this, R.layout.e_spinner_item, chapterDataList));
    }

    private void setBatchAdapter() {
        spinnerBatch.setAdapter(new BatchSpinnerAdapter(this, R.layout.e_spinner_item, batchDetailArrayList));
    }

    /**
     * Progress is hidden first for every reply. Success is routed by the command string set when
     * the request was made; a failure or null data goes to handleCommonErrors. Commands not listed
     * here are ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String command) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (command) {
                case "ASK_AND_ANSWER_SUBJECT":
                    List<SubjectData> subjectDataItems = (List<SubjectData>) appData.getData();
                    /*
                     * Add Dummy subjectData for All subjectDataItems
                     */
                    subjectDataList.clear();
                    SubjectData defaultSubjectData = new SubjectData();
                    defaultSubjectData.setSubjectId(0);
                    defaultSubjectData.setName("All Subjects");
                    subjectDataList.add(defaultSubjectData);
                    if (subjectDataItems != null && subjectDataItems.size() > 0) {
                        subjectDataList.addAll(subjectDataItems);
                    }
                    setSubjectAdapter();
                    break;
                case "ASK_AND_ANSWER_CHAPTERS":
                    List textbook = (List) appData.getData();
                    setChapterList(textbook);
                    break;
                // Only grades with an id at or above GRADE_ID.VI are kept, appended after the
                // existing placeholder. When the reply is empty, the adapter is not rebuilt and no
                // default grade is selected.
                case "YOUR_GRADE":
                    List<GradeData> gradeDataItems = (List<GradeData>) appData.getData();
                    if (gradeDataItems != null && gradeDataItems.size() > 0) {
                        for (int i = 0; i < gradeDataItems.size(); i++) {
                            GradeData gradeData = gradeDataItems.get(i);
                            if (gradeData.getGradeId() >= AuthConstant.GRADE_ID.VI) {
                                gradeDataList.add(gradeData);
                            }
                        }
                        setGradeAdapter();
                        selectDefaultGrade();
                    }
                    break;
            }
        } else {
            handleCommonErrors(appData);
        }

    }

    /**
     * Server and parsing failures only hide progress and show the message, so the spinners keep
     * what they had before the request.
     */
    @Override
    public void onInternalServerError(String errorMessage, String cmd) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String cmd) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    /**
     * The close icon finishes without setting a result, so the caller gets no filter back. The
     * apply menu item runs the same applyFilter as the public applyFilter(View).
     */
    private void initToolBar() {
        Toolbar ToolbarFilter = findViewById(R.id.anaFilterToolBar);
        ToolbarFilter.setNavigationIcon(R.drawable.ic_close_white_24dp);
        ToolbarFilter.inflateMenu(R.menu.menu_ana_filter);
        ToolbarFilter.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.applyFilter) {
                    applyFilter();
                }
                return false;
            }
        });
        ToolbarFilter.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the same filter object with RESULT_OK. Its saved ids and lists are left in place,
     * but it is marked not applied, so the next visit starts fresh instead of restoring.
     */
    public void resetFilter(View view){
        resetFilter.setVisibility(View.GONE);
        anAFilterData.setFilterApplied(false);
        Intent intent = new Intent();
        intent.putExtra("anAFilterData", anAFilterData);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void applyFilter(View view){
        applyFilter();
    }
    /**
     * Copies every current pick, name and list into the filter. The batch tab stores the batch id
     * and list, and the other tab the grade id and list, so only that branch's fields change.
     * Setting the flag then makes the next visit take the restore path in onCreate.
     */
    private void applyFilter() {
        anAFilterData.setSelectedBoardId(selectedBoardId);
        anAFilterData.setSelectedSubjectId(selectedSubjectId);
        anAFilterData.setSubjectName(selectedSubjectName);
        anAFilterData.setSubjectDataList(subjectDataList);
        anAFilterData.setSelectedChapterId(selectedChapterId);
        anAFilterData.setChapterName(selectedChapterName);
        anAFilterData.setChapterDataList(chapterDataList);
        if(AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH){
            anAFilterData.setSectedBatchId(selectedBatchId);
            anAFilterData.setBatchDetailList(batchDetailArrayList);
        }else {
            anAFilterData.setSelectedGradeId(selectedGradeId);
            anAFilterData.setGradeDataList(gradeDataList);
        }
        /**
         * Mark filter as applied so the spinner listeners keep the restored selections
         */
        anAFilterData.setFilterApplied(true);
        Intent intent = new Intent();
        intent.putExtra("anAFilterData", anAFilterData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Empties the grade list, adds the Select Grade placeholder with id 0 and rebuilds the
     * adapter. The new adapter moves the selection to row 0, which can fire
     * gradeSelectionListener, and that listener loads nothing for id 0.
     */
    private void initGradeList() {
        gradeDataList.clear();
        GradeData defaultGradeData = new GradeData();
        defaultGradeData.setGradeId(0);
        defaultGradeData.setGradeName("Select Grade");
        gradeDataList.add(defaultGradeData);
        setGradeAdapter();
    }

    /**
     * Resets subjects to the single All Subjects row with id 0, the same first row onAPIResponse
     * builds for a subject reply.
     */
    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData defaultSubjectData = new SubjectData();
        defaultSubjectData.setSubjectId(0);
        defaultSubjectData.setName("All Subjects");
        subjectDataList.add(defaultSubjectData);
        setSubjectAdapter();
    }

    /**
     * Resets the batch list to its Select Batch placeholder with id 0, the same first row
     * getBatchDetails builds.
     */
    private void initBatchList() {
        batchDetailArrayList.clear();
        UserBatch defaultBatchDetails = new UserBatch();
        defaultBatchDetails.setBatchId(0);
        defaultBatchDetails.setBatchName("Select Batch");
        batchDetailArrayList.add(defaultBatchDetails);
        setSubjectAdapter();
    }

    /**
     * Resets chapters to the single All Chapters row with id 0. setChapterList appends textbook
     * and chapter rows after it.
     */
    private void initChapterList() {
        chapterDataList.clear();
        ChapterData chapterData = new ChapterData();
        chapterData.setChapterId(0);
        chapterData.setChapterName("All Chapters");
        chapterDataList.add(chapterData);
        setChapterAdapter();
    }

    /**
     * Every listener is attached here except the board listener. The batch tab hides the grade and
     * chapter spinners with their labels, and the other tab hides the batch spinner and its label.
     * Each list is given its placeholder row before any data loads.
     */
    private void initViews() {
        spinnerBoard = findViewById(R.id.spinnerBoard);
        spinnerGrade = findViewById(R.id.spinnerGrade);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerChapter = findViewById(R.id.spinnerChapter);
        spinnerBatch = findViewById(R.id.spinnerBatch);
        resetFilter = findViewById(R.id.resetFilter);

        spinnerGrade.setOnItemSelectedListener(gradeSelectionListener);
        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
        spinnerBatch.setOnItemSelectedListener(batchSelectionListener);

        if(AnATabType == AnaDashboardTabFragment.ANA_TAB_TYPE.MY_BATCH){
            initBatchList();
            spinnerGrade.setVisibility(View.GONE);
            findViewById(R.id.tvGrade).setVisibility(View.GONE);
            findViewById(R.id.tvChapter).setVisibility(View.GONE);
            spinnerChapter.setVisibility(View.GONE);
        }else{
            initGradeList();
            spinnerBatch.setVisibility(View.GONE);
            findViewById(R.id.tvBatch).setVisibility(View.GONE);
        }
        initSubjectList();
        initChapterList();
    }
    /**
     * Requests chapters for the chosen subject within selectedGradeId. The reply arrives as
     * ASK_AND_ANSWER_CHAPTERS and is flattened by setChapterList.
     */
    private void getChapterListNew(SubjectData subjectData) {
        showProgressDialog();
        final AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        askAnswerManager.getAnaChapters("ASK_AND_ANSWER_CHAPTERS",subjectData.getSubjectId(),selectedGradeId);
    }
}
