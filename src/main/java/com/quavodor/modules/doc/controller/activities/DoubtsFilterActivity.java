/*
 * Lets the user pick a subject and a chapter and returns the choice to the calling screen as an
 * AnAFilterData result. On create it shows placeholder entries, then asks the server for the
 * subjects of the profile's board and grade. Choosing a subject rebuilds the chapter spinner from
 * that subject's textbooks, with each textbook as a header row above its chapters. The spinner
 * listeners write the selected ids into fields that onDoneClick reads, and onDoneClick checks
 * subject, login, paid access and chapter in that order before setting RESULT_OK and finishing.
 */
package com.quavodor.modules.doc.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.doc.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DoubtsFilterActivity extends BaseActivity implements OnAPIResponseListener {
    private Spinner spinnerSubject, spinnerChapter;
    private Button buttonConnect;
    /**
     * Ids taken from the current spinner rows; 0 comes from the placeholder rows and means nothing
     * is chosen.
     */
    private int selectedSubjectId, selectedChapterId, selectedTextBookId;
    private List<SubjectData> subjectDataList = new ArrayList<>();
    /**
     * Flattened chapter rows: the placeholder sits at index 0, followed by textbook header rows,
     * each with its own chapters after it.
     */
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_filter);
        initViews();
        initToolBar();
        getSubjectList();
    }

    /**
     * Sends the subject request only when a profile is loaded; the answer arrives in onAPIResponse
     * under req_tag_get_filtered_subjects.
     */
    private void getSubjectList() {
        showProgressDialog();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (null != profileData) {
            int boardId = profileData.getBoardId();
            int gradeId = profileData.getGradeId();
            DocManager docManager = new DocManager(new DocParser(), this);
            docManager.getFilteredSubjects("req_tag_get_filtered_subjects", String.valueOf(boardId), String.valueOf(gradeId));
        }
    }

    /**
     * Appends to the list that initChapterList has just reset and skips textbooks with no
     * chapters. Example: textbook A with chapters A1 and A2 and textbook B with none give
     * placeholder, A header, A1, A2.
     */
    private void getChapterList(SubjectData subjectData) {
        List<TextbookData> textbookDataList = subjectData.getTextBookList();
        if (null != textbookDataList && textbookDataList.size() > 0) {
            for (int i = 0; i < textbookDataList.size(); i++) {
                // This local list shadows the field, which is reached here as
                // this.chapterDataList.
                List<ChapterData> chapterDataList = textbookDataList.get(i).getChapterDataList();
                if (null != chapterDataList && chapterDataList.size() != 0) {
                    ChapterData chapterData = new ChapterData();
                    chapterData.setIsTextBook(true);
                    chapterData.setTextBookName(textbookDataList.get(i).getName());
                    chapterData.setTextbookId(textbookDataList.get(i).getTextbookId());
                    this.chapterDataList.add(chapterData);
                    for (ChapterData chapterDataForChapter : chapterDataList) {
                        ChapterData chapter = new ChapterData();
                        chapter.setIsTextBook(false);
                        chapter.setChapterId(chapterDataForChapter.getChapterId());
                        chapter.setChapterName(chapterDataForChapter.getChapterName());
                        // Header rows and chapter rows both carry the textbook id, so the chapter
                        // listener can record it from either kind of row.
                        chapter.setTextbookId(textbookDataList.get(i).getTextbookId());
                        this.chapterDataList.add(chapter);
                    }
                }
            }
        }
        setChapterAdapter();
    }

    private void setSubjectAdapter() {
        SubjectSpinnerAdapter adapter = new SubjectSpinnerAdapter(
                this, R.layout.e_spinner_item, subjectDataList);
        spinnerSubject.setAdapter(adapter);
    }

    private void setChapterAdapter() {
        ChapterSpinnerAdapter adapter = new ChapterSpinnerAdapter(
                this, R.layout.e_spinner_item, chapterDataList);
        spinnerChapter.setAdapter(adapter);
    }

    /**
     * Both subject tags are handled the same way: the list is rebuilt with the placeholder at
     * index 0 followed by the server's subjects, and the spinner gets a new adapter. Failures go
     * to the common error handling.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "ASK_AND_ANSWER_SUBJECT":
                case "req_tag_get_filtered_subjects":
                    List<SubjectData> subjectData = (List<SubjectData>) appData.getData();
                    subjectDataList.clear();
                    SubjectData subject = new SubjectData();
                    subject.setSubjectId(0);
                    subject.setName("Select Subject");
                    subjectDataList.add(subject);

                    if (subjectData != null && subjectData.size() > 0) {
                        subjectDataList.addAll(subjectData);
                    }
                    setSubjectAdapter();
                    break;
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }

    /**
     * The toolbar's cross icon closes the screen without setting a result.
     */
    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.anaFilterToolBar);
        toolbar.setNavigationIcon(R.drawable.input_cross);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Resets the chapter spinner to the placeholder alone, with chapter id 0; this runs at start
     * and on every subject change.
     */
    private void initChapterList() {
        chapterDataList.clear();
        ChapterData city = new ChapterData();
        city.setChapterId(0);
        city.setChapterName("Select Chapter");
        chapterDataList.add(city);
        setChapterAdapter();
    }

    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData subject = new SubjectData();
        subject.setSubjectId(0);
        subject.setName("Select Subject");
        subjectDataList.add(subject);
        setSubjectAdapter();
    }

    private void initViews() {
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerChapter = findViewById(R.id.spinnerChapter);
        buttonConnect = findViewById(R.id.bt_connect);
        initSubjectList();
        initChapterList();

        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);

        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClick();
            }
        });
    }

    /**
     * Each subject change clears the chapters first. Only a real subject, with an id other than 0,
     * loads its textbooks' chapters, so the placeholder subject leaves just the chapter
     * placeholder.
     */
    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SubjectData subject = (SubjectData) spinnerSubject.getSelectedItem();
            if (subject != null) {
                selectedSubjectId = subject.getSubjectId();
                initChapterList();
                if (subject.getSubjectId() != 0) {
                    getChapterList(subject);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * A textbook header cannot stay selected: the spinner jumps back to the placeholder at index 0
     * and its dropdown reopens so that a chapter can be chosen.
     */
    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ChapterData chapter = (ChapterData) spinnerChapter.getSelectedItem();
            if (chapter != null) {
                selectedChapterId = chapter.getChapterId();
                selectedTextBookId = chapter.getTextbookId();
                if (chapter.getIsTextBook()) {
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The checks run in order: a subject, then a logged-in user (an id above 0, otherwise the
     * logout error path), then access. When freemium is not allowed, the subject is not paid for
     * and the config state is not 3, the paid alert shows and no chapter is asked for. Only after
     * that is a chapter required.
     */
    public void onDoneClick() {
        if (selectedSubjectId == 0) {
            showLongToast("Please select a subject");
            return;
        } else {
            if (QuavodorApplication.getInstance().getLoggedInUserId() <= 0) {
                showLongToast("Session Expired");
                AppData appData = new AppData();
                appData.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                handleCommonErrors(appData);
                return;
            }
            if (!SharedPrefUtils.isDOCFreemiumAllowed() && !new ProductManager().isPaidForDoubtsOnChat(selectedSubjectId)
                    && SharedPrefUtils.getDoubtsOnChatConfigState() != 3) {
                showPaidAlert();
            } else {
                if (selectedChapterId == 0) {
                    showLongToast("Please select a chapter");
                    return;
                }
                // The result carries the subject, chapter and textbook ids, and the intent also
                // carries whether this use counts as freemium, for the caller to read.
                AnAFilterData filterData = new AnAFilterData();
                filterData.setSelectedSubjectId(selectedSubjectId);
                filterData.setSelectedChapterId(selectedChapterId);
                filterData.setSelectedTextBookId(selectedTextBookId);
                filterData.setFilterApplied(true);
                Intent intent = new Intent();
                intent.putExtra("anAFilterData", filterData);
                intent.putExtra("isFreemiumMode", getTrueFreemiumMode());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * True only when freemium is allowed, the subject is not paid for and the config state is not
     * 3, which are the paid-check terms of onDoneClick with freemium required instead of refused.
     */
    private boolean getTrueFreemiumMode() {
        return SharedPrefUtils.isDOCFreemiumAllowed() && !new ProductManager().isPaidForDoubtsOnChat(selectedSubjectId)
                && SharedPrefUtils.getDoubtsOnChatConfigState() != 3;
    }

    private void showPaidAlert(){
        showShortToast("showPaidAlert");
    }
}
