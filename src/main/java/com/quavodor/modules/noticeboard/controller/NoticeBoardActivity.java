/*
 * Lists notice board categories and opens a category's notices in a bottom sheet. On create it
 * shows a progress dialog and requests categories for the batch ids of the current grade's paid
 * courses; swipe-to-refresh repeats that request without the dialog. Each successful response
 * rebuilds the adapter or shows the empty view. Choosing a category computes batch ids again, from
 * live-class paid courses this time, and passes them to the sheet.
 */
package com.quavodor.modules.noticeboard.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.noticeboard.adapters.NoticeBoardAdapter;
import com.quavodor.modules.noticeboard.fragments.NoticeBoardBottomSheetFragment;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;

public class NoticeBoardActivity extends BaseActivity implements NoticeBoardAdapter.OnNoticeCategorySelectedListener, OnAPIResponseListener {

    private Toolbar mToolbar;
    private RecyclerView rvCategoryList;
    private TextView empty_view;
    private ProgressBar progressBar;

    private NoticeBoardAdapter noticeBoardAdapter;
    private ArrayList<NoticeBoardData> noticeCategoryList;
    /**
     * Holds this activity, which the adapter calls back through onNoticeCategorySelect.
     */
    private NoticeBoardAdapter.OnNoticeCategorySelectedListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);

        initUI();
        setUpToolbar();

        // The dialog is used only for the first load; refreshes rely on the swipe spinner. Every
        // callback hides the dialog either way.
        showProgressDialog();
        getNoticeBoardCategory();
    }

    private void setUpToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initUI() {
        rvCategoryList = findViewById(R.id.rvCategoryList);
        empty_view = findViewById(R.id.empty_view);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listener = this;

        // A refresh sends the same category request, and each response path stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNoticeBoardCategory();
            }
        });
    }

    private void getNoticeBoardCategory() {
        Set<Integer> paidCourseIds = new ProductManager().
                getCurrentGradePaidCourseIds(new ContentManager().getSupportedCourseIds());
        // When no batch ids come back, "0" is sent instead. For example, an empty paid-course set
        // gives an empty string, and the request then carries "0".
        String batchIds = new LiveClassManager().getCommaSeparatedBatchIdsFor(paidCourseIds);
        batchIds = TextUtils.isEmpty(batchIds) ? "0" : batchIds;
        new NoticeBoardManager(new NoticeBoardParser(), this).getNoticeBoardCategory("GET_NOTICE_BOARD_CATEGORY", batchIds);
    }


    /**
     * A new adapter is built on every successful load, so a refresh replaces the list instead of
     * adding to it; a null or empty list shows the empty view instead.
     */
    private void setAdapter() {
        if (noticeCategoryList != null && noticeCategoryList.size() > 0) {
            rvCategoryList.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            noticeBoardAdapter = new NoticeBoardAdapter(this, noticeCategoryList, listener);
            rvCategoryList.setLayoutManager(new LinearLayoutManager(this));
            rvCategoryList.setAdapter(noticeBoardAdapter);
        } else {
            rvCategoryList.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoticeCategorySelect(int positon, NoticeBoardData data) {
        String noticeCategoryId = data.getCategoryId();
        String noticeCategoryName = data.getCategoryName();

        // This uses the live-class paid course ids, not the ids used for the category load, so the
        // sheet's batch ids can differ from the list's.
        Set<Integer> paidCourseIds = new ProductManager().
                getCurrentGradeLiveClassPaidCourseIds(new ContentManager().getSupportedCourseIds());
        String batchIds = new LiveClassManager().getCommaSeparatedBatchIdsFor(paidCourseIds);
        batchIds = TextUtils.isEmpty(batchIds) ? "0" : batchIds;

        NoticeBoardBottomSheetFragment.newInstance(noticeCategoryId, noticeCategoryName, positon + 1, 1, 10, batchIds).
                show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    @Override
    public void onAPIResponse(AppData data, String dataTag) {
        // Runs for refresh responses too, when no dialog was shown.
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {

            switch (dataTag) {
                case "GET_NOTICE_BOARD_CATEGORY":
                    noticeCategoryList = (ArrayList<NoticeBoardData>) data.getData();
                    setAdapter();
                    // The refresh spinner is stopped once the category load completes.
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;

            }

        } else {
            // On failure the spinner is stopped without the isRefreshing check used on success.
            handleCommonErrors(data);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String dataTag) {
        hideProgressDialog();
        // Unlike the image notice screen, this screen shows the server error for every request
        // tag.
        showLongToast(errorMessage);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String dataTag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
