/*
 * Lists the chapters of one textbook and opens a solutions screen for the chapter the user taps.
 * getChapterList first asks ContentManager for chapters stored under the textbook id and, if it
 * finds any, shows them at once. Otherwise it shows the progress bar and requests the list from
 * the server, and the success callback reads the stored chapters again and builds the list. Error
 * callbacks hide the progress bar and show the message. The intent extras read in onCreate feed
 * both the toolbar title and the bundle built for NcrtSolutionActivity.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.widgets.GridSpaceItemDecoration;
import com.quavodor.application.widgets.HeaderDecoration;
import com.quavodor.application.widgets.VerticalSpaceItemDecoration;
import com.quavodor.modules.content.controller.adapter.TextbookChapterListAdapter;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NcrtChapterListActivity extends BaseActivity implements OnAPIResponseListener, TextbookChapterListAdapter.OnChapterListCallbacks {
    private RecyclerView chapterList;
    private ProgressBar progressBar;
    /**
     * String ids from the intent. textBookId, gradeId and boardId are later parsed as numbers, so
     * they must hold numeric text.
     */
    private String textBookId, textBookName, boardId, gradeId, mPassedCurrentFeature;
    /**
     * Defaults to -1 when the subjectId extra is absent.
     */
    private int subjectId;
    private List<ChapterData> mChapters;
    private boolean enableTgFeature;
    private HeaderDecoration headerDecoration;
    private VerticalSpaceItemDecoration verticalSpaceItemDecoration;
    private GridSpaceItemDecoration gridSpaceItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncrt_chapter_list_activity);
        chapterList = (RecyclerView) findViewById(R.id.chapterList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textBookId = getIntent().getStringExtra("textbookID");
        textBookName = getIntent().getStringExtra("PASSED_TEXTBOOK_NAME");
        subjectId = getIntent().getIntExtra("subjectId", -1);
        gradeId = getIntent().getStringExtra("gradeId");
        boardId = getIntent().getStringExtra("boardId");
        mPassedCurrentFeature = getIntent().getStringExtra("passedCurrentFeature");
        // && binds tighter than ||, so this is true for a null feature or for any feature other
        // than NCERT and TS. For example, NCERT gives false, while null or "Maths" give true.
        enableTgFeature = mPassedCurrentFeature == null || !mPassedCurrentFeature.equals("NCERT") && !mPassedCurrentFeature.equals("TS");

        setupToolbar();
        getChapterList();
    }

    private void getChapterList() {
        ContentManager contentManager = new ContentManager();
        // Long.valueOf throws NumberFormatException when the textbook id is null or not a number,
        // so this extra is required.
        mChapters = contentManager.getChapters(Long.valueOf(textBookId));

        if (mChapters != null && mChapters.size() > 0) {
            handleChapterData();
        } else {
            showProgressBar(progressBar);
            ContentManager manager = new ContentManager(new ContentParser(), this);
            int courseId = QuavodorApplication.getInstance().getCourseId();
            // The reply arrives in onAPIResponse with the tag "get_chapter_list", which selects
            // the branch that rebuilds the list.
            manager.getNcertORTextbookChapterList("get_chapter_list", courseId, subjectId, textBookId);
        }

    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        TextView toolbarText = (TextView) findViewById(R.id.tvToolBar);
        toolbarText.setText(textBookName);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressBar(progressBar);
        // A null reply only hides the progress bar; an unsuccessful one goes to
        // handleCommonErrors.
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "get_chapter_list":
                            handleChapterData();
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String cause, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(cause);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(jsonException.getMessage());
    }

    private void handleChapterData() {

        ContentManager contentManager = new ContentManager();
        // Takes the chapters from ContentManager again, not from the AppData reply, so the cached
        // path and the server path fill the list the same way.
        mChapters = contentManager.getChapters(Long.valueOf(textBookId));

        setAdapter();
        hideProgressBar(progressBar);
    }

    private void setAdapter() {

        if (chapterList == null) {
            return;
        }

        // The layout manager, the animator and the first decorations are set only once, while the
        // list has no adapter yet.
        if (chapterList.getAdapter() == null) {
            chapterList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            chapterList.setLayoutManager(linearLayoutManager);
            chapterList.setItemAnimator(new DefaultItemAnimator());

            if (headerDecoration == null) {
                headerDecoration = new HeaderDecoration(this, chapterList, R.layout.view_header);
                // This grid spacing is a fresh instance, not the gridSpaceItemDecoration field,
                // and it is added only on this first pass.
                chapterList.addItemDecoration(new GridSpaceItemDecoration(15));
                chapterList.addItemDecoration(headerDecoration);
            }
        }

        if (headerDecoration == null) {
            headerDecoration = new HeaderDecoration(this, chapterList, R.layout.view_header);
        }
        if (verticalSpaceItemDecoration == null) {
            verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(15);
        }
        if (gridSpaceItemDecoration == null) {
            gridSpaceItemDecoration = new GridSpaceItemDecoration(15);
        }

        // Removing before adding keeps exactly one copy of the header and vertical spacing
        // decorations, however many times setAdapter runs.
        chapterList.removeItemDecoration(headerDecoration);
        chapterList.addItemDecoration(headerDecoration);
        chapterList.removeItemDecoration(verticalSpaceItemDecoration);
        chapterList.addItemDecoration(verticalSpaceItemDecoration);

        // A new adapter is created on every call, carrying the feature name and the
        // enableTgFeature flag from onCreate.
        TextbookChapterListAdapter textbookChapterListAdapter = new TextbookChapterListAdapter(this, mChapters, this, mPassedCurrentFeature, enableTgFeature);
        chapterList.setAdapter(textbookChapterListAdapter);

    }

    @Override
    public void tgButtonVisible(boolean visible, HashMap<String, Integer> selectedChapterMap, HashMap<Integer, Boolean> testGeneratorMap) {

    }

    @Override
    public void onNavigateToChapterDetail(ChapterData chapterData, int position) {
        // Several values go under more than one key. The chapter id goes under "chapter1d" and
        // "chapterId", and the textbook id under "textbookID" and "textbookId". The chapter name
        // goes under "passedChapterName", "title" and "chapterName", and the board id is also
        // stored as "curriculumId".
        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", chapterData.getChapterName());
        bundle.putInt("subjectId", subjectId);
        bundle.putInt("chapter1d", chapterData.getChapterId());
        // Integer.parseInt throws on null or non-numeric text, so gradeId, boardId and textBookId
        // must be numeric here.
        bundle.putInt("gradeId", Integer.parseInt(gradeId));
        bundle.putInt("boardId", Integer.parseInt(boardId));
        bundle.putInt("curriculumId", Integer.parseInt(boardId));
        bundle.putInt("textbookID", Integer.parseInt(textBookId));
        bundle.putString("title", chapterData.getChapterName());
        bundle.putString("imageUrl", chapterData.getImageUrl());
        bundle.putString("chapterName", chapterData.getChapterName());
        bundle.putInt("textbookId", Integer.parseInt(textBookId));
        bundle.putInt("chapterId", chapterData.getChapterId());
        // Putting the literal first makes a null feature fall through to "Textbook Solutions"
        // instead of throwing.
        if ("NCERT".equals(mPassedCurrentFeature)) {
            bundle.putString("subTitle", "NCERT Solutions");
        } else {
            bundle.putString("subTitle", "Textbook Solutions");
        }
        openActivity(NcrtSolutionActivity.class, bundle);
    }

}
