/*
 * Shows a chapter's live classes as rows labelled "Class 1", "Class 2" and so on by position,
 * adding date and duration when a start time is known. The row at mSelectedItem is drawn bold and
 * larger. Each row stores its position as its view tag. A click reads that tag back, looks up the
 * item and passes both to the OnRowClick listener.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;

public class ChapterMoreLiveClassAdapter extends RecyclerView.Adapter<ChapterMoreLiveClassAdapter.ViewHolder> {

    Context mContext;
    ArrayList<LiveClassData> mTextbookList;
    OnRowClick onRowClickListener;
    /**
     * Index of the highlighted row. It defaults to the first row.
     */
    private int mSelectedItem = 0;

    public ChapterMoreLiveClassAdapter(ArrayList<LiveClassData> textbooks,
                                       Context context, OnRowClick onRowClick) {
        mContext = context;
        mTextbookList = textbooks;
        onRowClickListener = onRowClick;
    }

    /**
     * Neither this nor setSelected notifies the adapter, so rows redraw only when the caller
     * triggers a refresh.
     */
    public void setData(ArrayList<LiveClassData> mTextbookList) {
        this.mTextbookList = mTextbookList;
    }

    public void setSelected(int position) {
        mSelectedItem = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chapter_live_class,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LiveClassData textbooks = getItem(position);

        if (textbooks == null) {
            return;
        }
        // onBindViewHolder has already skipped null items, so the null check inside setData
        // repeats that guard.
        setData(textbooks, holder, position);
    }

    /**
     * The label comes from the position, not the item, so rows renumber whenever the list changes.
     */
    private void setData(LiveClassData textbook,
                          final ViewHolder holder, final int position) {
        if (textbook == null) {
            return;
        }

        String textbookName = "Class " + (position + 1);

        Typeface myTypeface;

        holder.tvTextbookName.setText(textbookName);
        holder.mView.setTag(Integer.valueOf(position));

        // The selected row uses the bold font at 18sp, others the regular font at 16sp, in the
        // same colour. Both branches set every property, so a recycled view never keeps the other
        // row's style.
        if (position == mSelectedItem) {
            myTypeface = Typeface.createFromAsset(mContext.getResources()
                    .getAssets(), "fonts/Roboto-Bold.ttf");
            holder.tvTextbookName.setTypeface(myTypeface);

            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(
                    R.color.text_primary_dark));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
                    .getResources().getDimension(R.dimen.mn_18sp));

        } else {
            myTypeface = Typeface.createFromAsset(mContext.getResources()
                    .getAssets(), "fonts/Roboto-Regular.ttf");
            holder.tvTextbookName.setTypeface(myTypeface);

            holder.tvTextbookName.setTextColor(mContext.getResources().getColor(
                    R.color.text_primary_dark));
            holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
                    .getResources().getDimension(R.dimen.mn_16sp));
        }

        // A start time of -1 marks an unknown time and hides the time line. Otherwise the date is
        // formatted dd/MM/yyyy, and a duration of 45 appends "Duration: 45 min".
        if (textbook.getStartTime() != -1L) {
            String date = DateTimeUtils.getDate(textbook.getStartTime(), "dd/MM/yyyy");
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText("Date: " + date + ", Duration: " + textbook.getDuration() + " min");
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        if (onRowClickListener != null) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRowClickListener != null) {
                        // The position comes from the tag set at bind time, not the captured
                        // parameter. getItem returns null if the list has since shrunk below it.
                        int position = (Integer) v.getTag();
                        onRowClickListener.onRowItemClick(getItem(position), position);
                    }
                }
            });
        }
    }

    /**
     * Returns null instead of throwing when the list is null or the index falls outside 0 to size
     * minus one.
     */
    public LiveClassData getItem(int position) {
        if (mTextbookList == null) {
            return null;
        }
        if (position >= mTextbookList.size() || position < 0) {
            return null;
        }
        return mTextbookList.get(position);
    }

    @Override
    public int getItemCount() {
        // With no list, the adapter still reports 20 rows. getItem yields null for each, so
        // binding returns early and those rows keep their freshly inflated layout.
        if (mTextbookList == null) {
            return 20;
        }
        return mTextbookList.size();
    }

    public interface OnRowClick {
        void onRowItemClick(LiveClassData textbooks, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvTextbookName;
        public TextView tvTime;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Binds the two text views by id from the row layout view_chapter_live_class.
            tvTextbookName = (TextView) view.findViewById(R.id.tv_textbook_name);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
        }
    }
}
