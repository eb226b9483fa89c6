/*
 * Shows a vertical list of questions taken from the `AskandAnswerInitData` held on the application
 * singleton, and lets the user either ask anyway or finish. `onCreate` reads the `hideAskAnyWay`
 * extra, sets up the toolbar, and then builds the list. The adapter reports the user's choice
 * through a callback: asking anyway sets `RESULT_OK`, done sets `RESULT_CANCELED`, and both close
 * the screen. This screen reads the shared init data when it builds the list and clears it in
 * `onDestroy` only when the screen is finishing.
 */
package com.quavodor.modules.ana.controller.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.ana.controller.adapters.AnASimilarQuestionsAdapter;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;

import java.util.ArrayList;
import java.util.List;

public class AnASimilarQuestionsActivity extends BaseActivity {

    private RecyclerView rcvSimilarQuestions;
    /**
     * Starts from the intent extra, defaulting to false, and is handed to the adapter. It is
     * forced back to false when no init data is available, whatever the caller passed.
     */
    private boolean hideAskAnyWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_similer_questions);

        rcvSimilarQuestions = (RecyclerView) findViewById(R.id.rcvSimilarQuestions);
        hideAskAnyWay = getIntent().getBooleanExtra("hideAskAnyWay", false);
        initToolBar();
        initRecyclerView();
    }

    private void initRecyclerView() {

        rcvSimilarQuestions.setHasFixedSize(false);

        LinearLayoutManager linerLayoutManager = new LinearLayoutManager(this);
        rcvSimilarQuestions.setLayoutManager(linerLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_view_devider));
        rcvSimilarQuestions.addItemDecoration(dividerItemDecoration);
        // Shared state read from the application singleton. It can be null if nothing set it or if
        // a finishing instance of this screen already cleared it.
        AskandAnswerInitData askandAnswerInitData = QuavodorApplication.getInstance().getAskandAnswerInitData();
        List<AskandAnswerExpertQuestionList> resultList = null;
        if(askandAnswerInitData != null){
            resultList = askandAnswerInitData.getQuestionList();
        } else {
            // With no init data, the list stays empty and the caller's hide request is ignored.
            this.hideAskAnyWay = false;
        }
        // Replaces a null question list with an empty one, so the adapter always receives a list.
        if(resultList == null){
            resultList = new ArrayList<>();
        }
        // The adapter gets its own `ArrayList` copy, so adding or removing rows there leaves the
        // shared init data's list unchanged.
        AnASimilarQuestionsAdapter anASimilarQuestionsAdapter = new AnASimilarQuestionsAdapter(this, new ArrayList<>(resultList), this.hideAskAnyWay, new AnASimilarQuestionsAdapter.AskAnywayCallBack() {
            @Override
            public void onAskAnyWay() {
                // `RESULT_OK` tells the caller the user chose to ask anyway, while `onDone`
                // reports `RESULT_CANCELED`.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDone() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // May pass null when the shared init data was absent.
        anASimilarQuestionsAdapter.setAnAInitData(askandAnswerInitData);
        rcvSimilarQuestions.setAdapter(anASimilarQuestionsAdapter);

    }

    private void initToolBar() {
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation finishes without calling `setResult`, so the caller receives
                // Android's default `RESULT_CANCELED`.
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared init data once the screen is finishing, so the next screen that reads
        // it gets null unless someone sets it again; a recreated screen still reads it.
        if (isFinishing()) {
            QuavodorApplication.getInstance().setAskandAnswerInitData(null);
        }
    }
}
