/*
 * Bottom-sheet dialog that loads the notices of one category in pages of ten and lists them in a
 * RecyclerView that loads more as it scrolls. setupDialog builds the views, reads the category,
 * batch and position arguments, starts the first request and sizes the sheet. Each request goes
 * through NoticeBoardManager and comes back to this fragment as its OnAPIResponseListener.
 * handleNoticeDetailData then either creates the adapter or appends to it, and advances the page
 * offset. Further pages are requested from PaginationScrollListener through onLoadMore, guarded by
 * the isLoading and reachedmax flags. An empty first result, or any failure, dismisses the sheet.
 */
package com.quavodor.modules.noticeboard.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.PaginationScrollListener;
import com.quavodor.modules.noticeboard.adapters.NoticeBoardBottomSheetAdapter;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;

import java.util.ArrayList;

import org.json.JSONException;

public class NoticeBoardBottomSheetFragment extends BottomSheetDialogFragment implements NoticeBoardBottomSheetAdapter.OnCallBackListener, OnAPIResponseListener {
    private View root;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerView recyclerView;
    private NoticeBoardBottomSheetAdapter bottomSheetAdapter;
    private ProgressBar progressBar;
    /**
     * Cast to BaseActivity for the progress bar, toast and error handling, so the host must be a
     * BaseActivity.
     */
    private Context context;
    /**
     * Set when a follow-up load is scheduled and cleared only by removeFoorterAdded, so the scroll
     * listener sees a load in progress until its response is handled.
     */
    private boolean isLoading = false;
    /**
     * Set once a follow-up load returns no items, which tells the scroll listener there is nothing
     * more to fetch.
     */
    private boolean reachedmax = false;
    /**
     * Offset sent with each request. It grows by 10 per non-empty response, so a value of 0 also
     * means no items have arrived yet.
     */
    private int page = 0;
    private int itemFetchCount = 10;
    private ArrayList<NoticeBoardData> noticeBoardDataArrayList;
    private String categoryId = "",categoryName = "", batchIds="";
    private int position;

    public static NoticeBoardBottomSheetFragment newInstance(String categoryId, String categoryName, int position,
            int page, int count, String batchIds) {
        NoticeBoardBottomSheetFragment fragment = new NoticeBoardBottomSheetFragment();
        // The values travel in the argument bundle so they are restored if the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putString("CATEGORY_ID", categoryId);
        args.putString("CATEGORY_NAME", categoryName);
        args.putInt("PAGE", page);
        args.putInt("COUNT", count);
        args.putString("BATCH_ID", batchIds);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dlg = getDialog();
        final Window window = dlg.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            // Dims the content behind the sheet to 0.8; the flag makes the window apply dimAmount.
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        //inflating layout
        root = View.inflate(getContext(), R.layout.notice_board_bs_layout, null);
        dialog.setContentView(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        View viewShadow = root.findViewById(R.id.fakeShadow);

        // for lollipop above shadow is already available - visible 2dp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewShadow.setVisibility(View.GONE);
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager gridLayoutManager  = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(gridLayoutManager );
        // Supplies the paging state to PaginationScrollListener through isLoading and
        // isMaxReached.
        recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager ) {

            @Override
            protected void loadMoreItems() {
                // Raised before the 500 ms delay, so scroll events that arrive during the wait
                // already report a load in progress.
                isLoading = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoadMore();
                    }
                }, 500l);
            }

            @Override
            public boolean isMaxReached() {
                return reachedmax;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        Bundle bundle = getArguments();
        // Without arguments, the category, batch and name stay empty strings and the request is
        // sent with them.
        if (bundle!=null){
            categoryName = bundle.getString("CATEGORY_NAME");
            categoryId =bundle.getString("CATEGORY_ID");
            batchIds =bundle.getString("BATCH_ID");
            position = bundle.getInt("POSITION");
        }
        fetchNoticeDetail();
        // Needs root to have a parent already, so it must come after setContentView.
        setBottomSheetHeight();
    }

    private void setBottomSheetHeight() {
        final View view = root;

        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The height listener is registered only when the parent's behavior is a
        // BottomSheetBehavior; otherwise mBottomSheetBehavior stays null.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            final ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call, so each registration sets the peek height once
                    // rather than on every layout pass.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int measuredHeight = root.getMeasuredHeight();
                    // The division happens first: a measured height of 1000 gives 333 * 2 = 666 px
                    // of peek.
                    mBottomSheetBehavior.setPeekHeight((measuredHeight / 3) * 2);
                }
            });
        }
    }

    private void fetchNoticeDetail() {
        ((BaseActivity) context).showProgressBar(progressBar);
        // The request tag must match the case in onAPIResponse. page is the offset and
        // itemFetchCount the size, so the first call asks for 10 items from offset 0.
        new NoticeBoardManager(new NoticeBoardParser(categoryId), this).getNoticeBoardSubcat("GET_NOTICE_BOARD_SUB_CATEGORY", categoryId,batchIds,page,itemFetchCount);
    }

    @Override
    public void onListItemClick(NoticeBoardData noticeBoardData) {
    }

    /**
     * Hides the sheet through its behavior when one was found, then dismisses the dialog, so the
     * sheet closes either way.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null)
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (getDialog() != null)
            getDialog().dismiss();
    }

    private void handleNoticeDetailData(AppData appData) {
        // The cast assumes the parser returned a list of NoticeBoardData for this request.
        noticeBoardDataArrayList = (ArrayList<NoticeBoardData>) appData.getData();
        if (noticeBoardDataArrayList!=null && noticeBoardDataArrayList.size()>0){
            // Trace: a first response with 10 items moves page from 0 to 10, and a second with 4
            // items moves it to 20, so the next request asks from offset 20.
            page = page + 10;
            if (bottomSheetAdapter == null) {
                recyclerView.setVisibility(View.VISIBLE);
                bottomSheetAdapter = new NoticeBoardBottomSheetAdapter(getActivity(),batchIds,categoryName,categoryId,position,noticeBoardDataArrayList, this);
                recyclerView.setAdapter(bottomSheetAdapter);
            } else {
                // Drops the loading footer that onLoadMore added before the new rows are appended,
                // and clears isLoading so scrolling can trigger the next page.
                removeFoorterAdded();
                ArrayList<NoticeBoardData> noticeBoardDataList = bottomSheetAdapter.getNoticeBoardDataList();
                noticeBoardDataList.addAll(noticeBoardDataArrayList);
                bottomSheetAdapter.setNoticeBoardDataList(noticeBoardDataList);
                bottomSheetAdapter.notifyDataSetChanged();
            }
            // Registers the one-shot layout listener again, so the peek height follows the grown
            // list.
            setBottomSheetHeight();
        }else {
            if (bottomSheetAdapter == null) {
                recyclerView.setVisibility(View.VISIBLE);
            } else if (bottomSheetAdapter != null && isLoading) {
                reachedmax = true;
                removeFoorterAdded();
            }
            // page still being 0 means no response ever had items, so the sheet has nothing to
            // show and closes.
            if (page == 0){
                ((BaseActivity) context).showShortToast("No data found");
                hideBottomSheet();
            }

        }
    }

    public void onLoadMore() {
        // Relies on the adapter, which exists once a first non-empty page has been shown.
        if (bottomSheetAdapter.getNoticeBoardDataList().size()>0){
            bottomSheetAdapter.addLoadingFooter();
            fetchNoticeDetail();
        }

    }

    private void removeFoorterAdded() {
        bottomSheetAdapter.removeLoadingFooter();
        isLoading = false;
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        // A null result returns after hiding the progress bar and leaves the sheet open unchanged.
        if (appData == null)
            return;

        if (appData.isSucceeded()) {
            // Only the sub-category tag is handled; a successful response with any other tag
            // changes nothing.
            switch (requestTag) {
                case "GET_NOTICE_BOARD_SUB_CATEGORY":
                    handleNoticeDetailData(appData);
                    break;
            }
        } else {
            ((BaseActivity) context).handleCommonErrors(appData);
            // A failed response closes the whole sheet, even when only a later page failed; server
            // and parsing errors below do the same.
            hideBottomSheet();
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        hideBottomSheet();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        hideBottomSheet();
    }
}
