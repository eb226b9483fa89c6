/*
 * Lists the subcategories of one notice-board category as titled rows, each holding a horizontal
 * RecyclerView of that subcategory's notices drawn by NoticeBoardItemAdapter. A paging footer is a
 * placeholder NoticeBoardData appended to the same list and marked by isLoadingAdded, and
 * getItemViewType types the last position as LOADING only while that flag is set. addLoadingFooter
 * and removeLoadingFooter work as a pair, and addItem inserts at the head so the footer stays
 * last.
 */
package com.quavodor.modules.noticeboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardCard;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;

import java.util.ArrayList;

public class NoticeBoardBottomSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the last list element is the placeholder footer rather than real data.
     */
    private boolean isLoadingAdded = false;
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<NoticeBoardData> noticeBoardDataList;
    private Context context;
    private String batchIds = "";
    private OnCallBackListener onCallBackListener;
    private String categoryName;
    private String categoryNo;
    /**
     * Category number used as the first part of each row title; MyViewHolder reads this field, not
     * the onBindViewHolder parameter of the same name.
     */
    private int position;

    public NoticeBoardBottomSheetAdapter(Context context,String batchIds, String categoryName, String categoryNo, int position, ArrayList<NoticeBoardData> noticeBoardData, OnCallBackListener onCallBackListener) {
        this.noticeBoardDataList = noticeBoardData;
        this.context = context;
        this.categoryName = categoryName;
        this.categoryNo = categoryNo;
        this.batchIds = batchIds;
        this.position = position;
        this.onCallBackListener = onCallBackListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder contentViewHolder = (MyViewHolder) holder;
                contentViewHolder.setData(noticeBoardDataList.get(position));
                break;
            case LOADING:
                // Do nothing
                break;
        }
    }

    public ArrayList<NoticeBoardData> getNoticeBoardDataList() {
        return noticeBoardDataList;
    }

    /**
     * Swaps the list reference without any notify call, so the RecyclerView shows the new list
     * only after the caller notifies it.
     */
    public void setNoticeBoardDataList(ArrayList<NoticeBoardData> noticeBoardDataList) {
        this.noticeBoardDataList = noticeBoardDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three elements with the footer added give ITEM at positions 0 and 1 and LOADING
        // at 2; with the flag clear all three are ITEM.
        return (position == noticeBoardDataList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType yields only ITEM or LOADING, so one of these cases always assigns a
        // holder.
        switch (viewType) {
            case ITEM:
                View itemView = inflater.inflate(R.layout.notice_board_bs_adapter_layout, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;
            case LOADING:
                View loadingView = inflater.inflate(R.layout.progress_item, parent, false);
                viewHolder = new LoadingVH(loadingView);
                break;
        }
        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // The footer placeholder is a list element, so it counts toward this total.
        return noticeBoardDataList == null ? 0 : noticeBoardDataList.size();
    }

    /********* Adding Footer *********/
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder's fields stay unset; its position is typed LOADING, so onBindViewHolder
        // never reads it.
        noticeBoardDataList.add(new NoticeBoardData());
        notifyItemInserted(noticeBoardDataList.size() - 1);
    }




    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView rvItemList;
        private NoticeBoardCard noticeBoardData;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            rvItemList = (RecyclerView) itemView.findViewById(R.id.rvItemList);
        }

        public void setData(NoticeBoardData noticeBoardData) {
            // Example: field position 2, adapter position 0, category "notice" and subcategory
            // "Exams" give "2.1 NOTICE - Exams".
            String title = position + "." + (getAdapterPosition() + 1) + " " + categoryName.toUpperCase() + " - " + noticeBoardData.getSubCategoryName();

            tvTitle.setText(title);
            // The inner list gets a new horizontal layout manager and adapter on every bind,
            // replacing what the recycled row held; nested scrolling and focus are turned off on
            // it.
            rvItemList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rvItemList.setLayoutManager(layoutManager);
            rvItemList.setNestedScrollingEnabled(false);
            rvItemList.setFocusable(false);
            rvItemList.setPadding(20, 20, 20, 0);

            ArrayList<NoticeBoardData> nbList = noticeBoardData.getNoticeList();
            // Tags every notice with card type 23 so NoticeBoardItemAdapter inflates its notice
            // layout for each; this changes the shared NoticeBoardData objects themselves.
            for (int i = 0; i < nbList.size(); i++) {
                nbList.get(i).setMnCardType(23);
            }

            NoticeBoardItemAdapter contentVideoAdapter = new NoticeBoardItemAdapter(context, batchIds, nbList);
            rvItemList.setAdapter(contentVideoAdapter);

        }
    }

    /**
     * Precondition: addLoadingFooter ran and its placeholder is still the last element. The flag
     * is cleared first, then that element is removed and the RecyclerView told.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // This local shadows the position field and holds the footer's index, size minus one.
        int position = noticeBoardDataList.size() - 1;
        AppData item = noticeBoardDataList.get(position);

        if (item != null) {
            noticeBoardDataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addItem(NoticeBoardData item) {
        // Inserting at index 0 keeps any footer at the end of the list.
        noticeBoardDataList.add(0, item);
        notifyItemInserted(0);
    }

    public void removeItem(AppData item) {
    }




    /**
     * Holder for the progress_item footer; no data is bound to it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    public interface OnCallBackListener {
        void onListItemClick(NoticeBoardData noticeBoardData);
    }
}
