/*
 * Shows notice-board categories as a numbered list of cards and reports a tapped card's position
 * and NoticeBoardData to the listener passed at construction. The list is held by reference, so
 * the caller's later edits show once the adapter is notified.
 */
package com.quavodor.modules.noticeboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;

import java.util.ArrayList;

public class NoticeBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NoticeBoardData> noticeBoardCategoryList;
    private Context mContext;

    private OnNoticeCategorySelectedListener listener;

    public NoticeBoardAdapter(Context context, ArrayList<NoticeBoardData> noticeBoardCategoryList, OnNoticeCategorySelectedListener listener) {
        this.mContext = context;
        this.noticeBoardCategoryList = noticeBoardCategoryList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_board_category_layout, parent, false);
        return new NoticeBoardCategoryViewHolder(view);
    }

    /**
     * Numbering is one-based: position 0 with category name Maths shows "1. Maths".
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((NoticeBoardCategoryViewHolder) holder).tvCategory.setText((position + 1) + ". " + noticeBoardCategoryList.get(position).getCategoryName());
    }

    /**
     * Only one view type exists, so onBindViewHolder casts every holder to this class.
     */
    private class NoticeBoardCategoryViewHolder extends RecyclerView.ViewHolder {
        private CardView cvMain;
        private TextView tvCategory;

        public NoticeBoardCategoryViewHolder(View v) {
            super(v);
            tvCategory = (TextView) v.findViewById(R.id.tvCategory);
            cvMain = (CardView) v.findViewById(R.id.cvMain);

            // Set once per holder; getAdapterPosition is read at tap time, so the report matches
            // the item currently shown even after recycling or shifts.
            cvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNoticeCategorySelect(getAdapterPosition(), noticeBoardCategoryList.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return noticeBoardCategoryList.size();
    }

    /**
     * Receives the tapped row's index together with the matching list element.
     */
    public interface OnNoticeCategorySelectedListener {
        void onNoticeCategorySelect(int position, NoticeBoardData noticeBoardData);
    }
}
