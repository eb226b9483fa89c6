/*
 * Lets the user pick a batch and subject (live class mode) or a subject and chapter, checks a
 * per-subject question-ask limit, and hands the choice back to the calling screen as an
 * AnAFilterData result. onCreate builds the spinners with placeholder rows whose id is 0, then
 * loads either local batches or remote subjects. Selection listeners copy ids and names into
 * fields, and some selections trigger further loads. Every server reply comes back through
 * onAPIResponse, which picks its branch by the task-code string. onDoneClick checks the stored
 * ids, asks for the limit, and either continues straight away or shows a popup whose buttons call
 * back into onClick.
 */
package com.quavodor.modules.ana.controller.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.adapters.BatchSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.model.data.UserQuestionAskLimitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.live_classes.model.data.UserBatch;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Serves as its own listener for API replies and for the limit popup's buttons, so both kinds of
 * response go to the methods below rather than to separate objects.
 */
public class AnaSubjectChapterActivity extends BaseActivity implements OnAPIResponseListener,DialogInterface.OnClickListener {

    private Spinner            spinnerBatch;
    private Spinner            spinnerSubject;
    private Spinner            spinnerChapter;
    private List<SubjectData> subjectDataList = new ArrayList<>();
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();
    private List<UserBatch> batchDetailArrayList = new ArrayList<>();

    /**
     * The ids start at 0, the same id the placeholder rows carry, so onDoneClick reads 0 as
     * "nothing chosen yet".
     */
    private int selectedSubjectId , selectedChapterId,selectedTextBookId,selectedBatchId;
    private boolean isLiveCLassForumUser;
    /**
     * These names stay null until a real row is selected, and they are copied into the result
     * unchanged.
     */
    private String selSubjectName,selChapterName,selTextbookName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_subject_chapter);
        // initViews must run before setViewAsPerUserSubscription, because that method uses the
        // spinner fields initViews assigns.
        initViews();
        initToolBar();
        setViewAsPerUserSubscription();

    }

    private void setViewAsPerUserSubscription(){
      // learning mode 2 is the live class mode: pick batch and subject instead of subject and chapter
      isLiveCLassForumUser = SharedPrefUtils.getUserLearningMode() == 2;
      if (isLiveCLassForumUser){
          spinnerBatch.setVisibility(View.VISIBLE);
          findViewById(R.id.tvBatch).setVisibility(View.VISIBLE);
          spinnerChapter.setVisibility(View.GONE);
          findViewById(R.id.tvChapter).setVisibility(View.GONE);
          // Batches come from local managers synchronously, so unlike getSubjectList no progress
          // dialog is shown here.
          getBatchDetails();
      }else {
          spinnerBatch.setVisibility(View.GONE);
          findViewById(R.id.tvBatch).setVisibility(View.GONE);
          spinnerChapter.setVisibility(View.VISIBLE);
          findViewById(R.id.tvChapter).setVisibility(View.VISIBLE);
          getSubjectList();
      }

    }

    private void getBatchDetails(){
        // Only batches belonging to paid courses are kept; a null or empty result leaves the
        // spinner with just the placeholder.
        Set<Integer> paidCourseList = new ProductManager().getPaidCourseIdsSet();
        List<UserBatch> filteredBatches = new LiveClassManager().getUserBatchesFor(paidCourseList);
        batchDetailArrayList.clear();
        // The placeholder sits at index 0 with id 0, so batchSelectionListener skips loading for
        // it and onDoneClick rejects it.
        UserBatch nullBatch = new UserBatch();
        nullBatch.setBatchId(0);
        nullBatch.setBatchName("Select Batch");
        batchDetailArrayList.add(nullBatch);
        if (filteredBatches!=null && filteredBatches.size()>0)
            batchDetailArrayList.addAll(filteredBatches);
        setBatchAdapter();
    }

    /**
     * Both error callbacks dismiss the dialog shown by whichever request was pending, then toast
     * the message.
     */
    @Override
    public void onInternalServerError(String message, String taskCode) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException obj, String taskCode) {
        hideProgressDialog();
        showLongToast(obj.getMessage());
    }

    private void initViews() {
        spinnerSubject = (Spinner) findViewById(R.id.spinnerSubject);
        spinnerChapter = (Spinner) findViewById(R.id.spinnerChapter);
        spinnerBatch = (Spinner) findViewById(R.id.spinnerBatch);
        // Seeding the spinners with placeholder rows before the listeners are attached means each
        // spinner always has a row at index 0.
        initSubjectList();
        initChapterList();
        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
        spinnerBatch.setOnItemSelectedListener(batchSelectionListener);
    }

    /**
     * Each adapter is rebuilt over the same field list, so callers change the list first and then
     * call the matching setter to refresh the spinner.
     */
    private void setSubjectAdapter() {
        SubjectSpinnerAdapter arrayAdapter = new SubjectSpinnerAdapter(this, R.layout.e_spinner_item, subjectDataList);
        spinnerSubject.setAdapter(arrayAdapter);
    }
    private void setChapterAdapter() {
        ChapterSpinnerAdapter arrayAdapter = new ChapterSpinnerAdapter(this, R.layout.e_spinner_item, chapterDataList);
        spinnerChapter.setAdapter(arrayAdapter);
    }
    private void setBatchAdapter() {
        BatchSpinnerAdapter arrayAdapter = new BatchSpinnerAdapter(this, R.layout.e_spinner_item, batchDetailArrayList);
        spinnerBatch.setAdapter(arrayAdapter);
    }

    /**
     * This runs on every subject selection, so chapters from the previous subject are dropped;
     * setChapterList appends after this single placeholder.
     */
    private void initChapterList() {
        chapterDataList.clear();
        ChapterData defaultData = new ChapterData();
        defaultData.setChapterId(0);
        defaultData.setChapterName("Select Chapter");
        chapterDataList.add(defaultData);
        setChapterAdapter();
    }
    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData defaultData = new SubjectData();
        defaultData.setSubjectId(0);
        defaultData.setName("Select Subject");
        subjectDataList.add(defaultData);
        setSubjectAdapter();

    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.anaFilterToolBar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the spinner itself and cast to SubjectData, which holds as
            // long as the subject adapter is backed by subjectDataList.
            SubjectData selectedSubject = (SubjectData) spinnerSubject.getSelectedItem();
            if (selectedSubject!= null){
                selectedSubjectId = selectedSubject.getSubjectId();
                selSubjectName = selectedSubject.getName();
                initChapterList();
                // The chapter list is fetched only for a real subject outside live mode, since
                // live mode hides the chapter spinner.
                if (selectedSubject.getSubjectId()!=0 && !isLiveCLassForumUser){
                  getChapterListNew(selectedSubject);
                }

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener batchSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            UserBatch selectedBatch = (UserBatch) spinnerBatch.getSelectedItem();
            if (selectedBatch!= null){
                selectedBatchId = selectedBatch.getBatchId();
                // Changing the batch resets the subject list to its placeholder before any
                // refetch, so a subject picked under the old batch no longer shows.
                initSubjectList();
                if (selectedBatch.getBatchId()!=0){
                    getSubjectList();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ChapterData selectedChapter = (ChapterData) spinnerChapter.getSelectedItem();
            if (selectedChapter!= null){
                selectedChapterId = selectedChapter.getChapterId();
                selectedTextBookId = selectedChapter.getTextbookId();
                selChapterName = selectedChapter.getChapterName();
                selTextbookName = selectedChapter.getTextbookName();
                // textbook rows are headers only: reset and reopen the dropdown
                if (selectedChapter.getIsTextBook()){
                    // setSelection(0) moves the spinner to the placeholder row, and the fields end
                    // up holding that row's values, so Done stays blocked until a real chapter is
                    // picked.
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void getSubjectList(){
        // When the profile data is null, nothing is requested and no dialog is shown, so the
        // subject spinner keeps only its placeholder.
        if(QuavodorApplication.getInstance().getNewProfileData() != null) {
            showProgressDialog();
            // The task-code string must match a case label in onAPIResponse, or the reply is
            // dropped silently.
            new AskAnswerManager(new AskAnswerParser(), this).getAnaSubjects("ASK_AND_ANSWER_SUBJECT");
        }
    }

    private void getChapterListNew(SubjectData selItem) {
        showProgressDialog();
        new AskAnswerManager(new AskAnswerParser(), this).getAnaChapters("ASK_AND_ANSWER_CHAPTERS", selItem.getSubjectId());
    }

    @Override
    public void onAPIResponse(AppData obj, String taskCode) {
        // The dialog is hidden first so that it closes for every reply, successful or not.
        hideProgressDialog();
        if(obj != null && obj.isSucceeded()) {
            switch (taskCode) {
                case "ASK_AND_ANSWER_SUBJECT":
                    // Unchecked cast: the parser must return a List of SubjectData for this task
                    // code.
                    List<SubjectData> subjectList = (List<SubjectData>) obj.getData();
                    subjectDataList.clear();
                    SubjectData defaultSub = new SubjectData();
                    defaultSub.setSubjectId(0);
                    defaultSub.setName("Select Subject");
                    subjectDataList.add(defaultSub);
                    // Repeats initSubjectList's placeholder step inline, then appends the server
                    // subjects after it.
                    if (subjectList!=null && subjectList.size()>0)
                    subjectDataList.addAll(subjectList);
                    setSubjectAdapter();

                    break;
                case "ASK_AND_ANSWER_CHAPTERS":
                    List<TextbookData> listTextbook = (List<TextbookData>) obj.getData();
                    setChapterList(listTextbook);
                    break;

                case "GET_USER_QUESTION_ASK_LIMIT":
                    onUserQuestionAskLimitAPIResponse(obj);
                    break;
            }

        }else{
            // A null or failed reply is handed to the base handler, and obj may be null here.
            handleCommonErrors(obj);
        }

    }

    /**
     * Flattens textbooks into one spinner list: a header row flagged isTextBook, then one row per
     * chapter that carries its textbook's id and name. For example, textbooks A (chapters 1 and 2)
     * and B (no chapters) give placeholder, A header, 1, 2; B is skipped entirely.
     */
    private void setChapterList(List<TextbookData> listTextbook) {
        if (listTextbook != null && listTextbook.size() > 0) {
            for (int i = 0; i < listTextbook.size(); i++) {
                List<ChapterData> list = listTextbook.get(i).getChapterDataList();
                if (list == null || list.size() == 0)
                    continue;

                ChapterData dataTextbook = new ChapterData();
                dataTextbook.setIsTextBook(true);
                dataTextbook.setTextBookName(listTextbook.get(i).getName());
                dataTextbook.setTextbookId(listTextbook.get(i).getTextbookId());
                chapterDataList.add(dataTextbook);

                for (ChapterData data : list) {
                    ChapterData datachapter = new ChapterData();
                    datachapter.setIsTextBook(false);
                    datachapter.setChapterId(data.getChapterId());
                    datachapter.setChapterName(data.getChapterName());
                    datachapter.setTextbookId(listTextbook.get(i).getTextbookId());
                    datachapter.setTextBookName(listTextbook.get(i).getName());
                    chapterDataList.add(datachapter);
                }
            }
        }
        // The adapter is reset even when no textbooks arrive, leaving just the placeholder row.
        setChapterAdapter();
    }

    /**
     * Checks depend on the mode: live mode needs a batch and a subject, the other mode needs a
     * subject and a chapter. The first missing one is toasted and the method returns without
     * making a request.
     */
    public void onDoneClick(View view) {
        if (isLiveCLassForumUser){
            if (selectedBatchId==0){
                showLongToast("Please select a Batch");
                return;
            }
            if (selectedSubjectId==0){
                showLongToast("Please a select subject");
                return;
            }
        }else {
            if (selectedSubjectId==0){
                showLongToast("Please a select subject");
                return;
            }
            if (selectedChapterId==0){
                showLongToast("Please a select chapter");
                return;
            }
        }

         getUserQuestionAskLimit();

    }

    private void getUserQuestionAskLimit(){
        showProgressDialog();
        // The limit is requested by subject id only; the batch and chapter play no part.
        new AnAManager(new AnaParser(), this).getUserQuestionAskLimit("GET_USER_QUESTION_ASK_LIMIT", selectedSubjectId);
    }

    private void onUserQuestionAskLimitAPIResponse(AppData obj){
        // The AppData object itself is cast, not its getData(), so the parser must return a
        // UserQuestionAskLimitData for this task code.
        UserQuestionAskLimitData userQuestionAskLimitData = (UserQuestionAskLimitData) obj;
        if (userQuestionAskLimitData.isDisplayMessageStatus()){
            // This activity is passed twice, as the popup's listener for both buttons, so the
            // choice comes back through onClick.
            showPopupMessage(
                    userQuestionAskLimitData.getMessage(),
                    "Heads Up",
                    "Continue",
                    "Cancel",
                    this,
                    this);
        }else {
           startQuestionAskFlow();
        }


    }

    private void startQuestionAskFlow(){
        // Fields not used in the current mode go through unchanged: the chapter fields in live
        // mode, or batch id 0 otherwise.
        AnAFilterData filterData = new AnAFilterData();
        filterData.setSectedBatchId(selectedBatchId);
        filterData.setSelectedSubjectId(selectedSubjectId);
        filterData.setSubjectName(selSubjectName);
        filterData.setSelectedChapterId(selectedChapterId);
        filterData.setChapterName(selChapterName);
        filterData.setSelectedTextBookId(selectedTextBookId);
        filterData.setTextbookName(selTextbookName);
        filterData.setFilterApplied(true);

        Intent intent = new Intent();
        // putExtra with a custom object requires AnAFilterData to be Serializable or Parcelable.
        intent.putExtra("anAFilterData", filterData);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than the positive one cancels the dialog and finishes with
        // RESULT_CANCELED, so the caller gets no filter data.
        if (which==DialogInterface.BUTTON_POSITIVE){
            startQuestionAskFlow();
        }else {
            dialog.cancel();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
