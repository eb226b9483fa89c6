/*
 * Shows one of two live-class lists, upcoming or past, in a single RecyclerView and opens a
 * class's detail screen when its card is tapped. Both lists are kept from the constructor, and
 * setIsUpcoming points the shared current data set at one of them. Binding, counting and the click
 * handler all read that current set. The current set starts as its own empty list, so no rows show
 * until setIsUpcoming has run.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;
import java.util.List;

public class UpcomingPastLiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LiveClassData> mUpComingClasses = new ArrayList<>();
    private List<LiveClassData> mPassedClasses = new ArrayList<>();
    /**
     * After setIsUpcoming this refers to one of the two lists themselves, not a copy, so later
     * changes to the chosen list show up on the next refresh.
     */
    private List<LiveClassData> mCurrentDataSet = new ArrayList<>();

    /**
     * Defaults to true, but the flag alone does not choose a list; only setIsUpcoming assigns the
     * current data set.
     */
    boolean mIsUpcoming = true;

    public UpcomingPastLiveClassAdapter(Context context, List<LiveClassData> upComingClasses, List<LiveClassData> passedClasses) {
        this.context = context;
        mUpComingClasses = upComingClasses;
        mPassedClasses = passedClasses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_past_paid_live_class_card, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Swaps the backing list without notifying the view, so the caller must refresh the adapter
     * afterwards for the change to show.
     */
    public void setIsUpcoming(boolean isUpcoming) {
        this.mIsUpcoming = isUpcoming;
        if (mIsUpcoming)
            mCurrentDataSet = mUpComingClasses;
        else
            mCurrentDataSet = mPassedClasses;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        LiveClassData liveClassData = getItem(position);

        /**
         * Chapter Cover Pic
         * */
        setImageUrl(viewHolder.nivChapterThumbnail, liveClassData);

        /**
         * Live Class Title
         * */
        viewHolder.tvClassTitle.setText("" + liveClassData.getClassTitle());

        /**
         * Class Description
         * */
        viewHolder.tvClassDescription.setText("" + liveClassData.getClassDescription());

        /**
         * Live Class Date
         * */
        if (liveClassData.getStartTime() == -1) {
            // A start time of -1 marks a class that has no schedule yet: the date slot shows
            // "Coming Soon" and the time row is hidden.
            viewHolder.tvDate.setText("Coming Soon");
            viewHolder.tvTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvDate.setText("" + AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy"));

            /**
             * Live Class Time
             * */
            String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
            // Both ends use the zero-padded 12-hour pattern with a marker, giving a range like
            // "04:00 PM - 05:30 PM".
            String endTime = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
            viewHolder.tvTime.setText(startTime + " - " + endTime);
            // Setting the row visible again is needed because a recycled holder may still have it
            // hidden from a -1 class.
            viewHolder.tvTime.setVisibility(View.VISIBLE);
        }

        /**
         * Chapter Name
         * */
        viewHolder.tvChapterName.setText("Chapter : " + liveClassData.getChapterName());

        /**
         * Set Subject Icons
         */
        if (!SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(liveClassData.getSubjectId()) || SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveClassData.getSubjectId()) == null) {
            // Falls back to the icon stored under key 0 when the subject id is absent from the map
            // or mapped to null.
            viewHolder.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        } else {
            viewHolder.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveClassData.getSubjectId()));
        }

    }

    private void setImageUrl(NetworkImageView ivTopicCover, LiveClassData liveClassData) {

        // The same fixed colours are used for every class; the start and middle stops are equal,
        // so the blend only darkens towards the end.
        String startColor = "#2B4D91";
        String midColor = "#2B4D91";
        String endColor = "#1F2B31";

        setGradient(ivTopicCover, Color.parseColor(startColor), Color.parseColor(midColor), Color.parseColor(endColor));
        // The chapter image loads through the application-wide Volley ImageLoader and is drawn
        // over the gradient background.
        ivTopicCover.setImageUrl(liveClassData.getChapterImageUrl(), QuavodorApplication.getInstance().getImageLoader());

    }

    private void setGradient(View mSubjectIconIv, int grad1, int grad2, int grad3) {
        // The gradient runs from bottom-left to top-right and is set as the view's background,
        // behind whatever image it shows.
        GradientDrawable newGradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{grad1, grad2, grad3});
        mSubjectIconIv.setBackgroundDrawable(newGradient);
    }

    private LiveClassData getItem(int position) {
        return mCurrentDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        // A null current set counts as zero rows.
        return mCurrentDataSet != null ? mCurrentDataSet.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvClassTitle, tvClassDescription, tvChapterName, tvDate, tvTime;
        public ImageView subjectIcon;
        public NetworkImageView nivChapterThumbnail;
        public CardView cvPaidLiveClass;

        public ViewHolder(View v) {
            super(v);
            tvClassTitle = (TextView) v.findViewById(R.id.tvClassTitle);
            tvClassDescription = (TextView) v.findViewById(R.id.tvClassDescription);
            tvChapterName = (TextView) v.findViewById(R.id.tvChapterName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            subjectIcon = (ImageView) v.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = (NetworkImageView) v.findViewById(R.id.nivChapterThumbnail);
            cvPaidLiveClass = (CardView) v.findViewById(R.id.cvPaidLiveClass);

            // The listener is attached once per holder and reads the position at click time, so a
            // recycled holder opens the class it currently shows.
            cvPaidLiveClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is reported while a row is being removed or during a pending
                    // layout change; returning avoids indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    Bundle bundle = new Bundle();
                    // The detail screen gets the class id under "passed_live_class_id" for
                    // upcoming and past classes alike; the context must be a BaseActivity for the
                    // cast.
                    bundle.putLong("passed_live_class_id",
                            mCurrentDataSet.get(position).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }
}
