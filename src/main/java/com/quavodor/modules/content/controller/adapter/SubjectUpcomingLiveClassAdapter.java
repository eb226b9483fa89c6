/*
 * Shows a subject's live classes as cards in a RecyclerView, switching between an upcoming list
 * and a passed list that are both supplied at construction. setIsUpcoming points the shared
 * mCurrentDataSet field at one of the two lists, and getItemCount, getItem, onBindViewHolder and
 * the card click all read from that same reference. The constructor leaves mCurrentDataSet as an
 * empty list, so no rows appear until setIsUpcoming has been called. Tapping a card opens
 * LiveClassDetailActivity for the class id at that position.
 */
package com.quavodor.modules.content.controller.adapter;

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

public class SubjectUpcomingLiveClassAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LiveClassData> mUpComingClasses = new ArrayList<>();
    private List<LiveClassData> mPassedClasses = new ArrayList<>();
    /**
     * The list being displayed. setIsUpcoming assigns one of the two source lists to it directly,
     * not a copy, so later changes to that list show through here.
     */
    private List<LiveClassData> mCurrentDataSet = new ArrayList<>();
    boolean mIsUpcoming = true;
    private Context context;

    public SubjectUpcomingLiveClassAdapter(Context context, List<LiveClassData> upComingLiveClasses, List<LiveClassData> passedLiveClasses) {
        this.context = context;
        mUpComingClasses = upComingLiveClasses;
        mPassedClasses = passedLiveClasses;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvClassTitle, tvChapterName, tvDate, tvTime, tvClassDescription;
        public CardView cvPaidLiveClass;
        public NetworkImageView nivChapterThumbnail;
        public ImageView subjectIcon;

        public ViewHolder(View v) {
            super(v);
            tvClassTitle = v.findViewById(R.id.tvClassTitle);
            tvClassDescription = v.findViewById(R.id.tvClassDescription);
            tvChapterName = v.findViewById(R.id.tvChapterName);
            tvDate = v.findViewById(R.id.tvDate);
            tvTime = v.findViewById(R.id.tvTime);
            subjectIcon = v.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = v.findViewById(R.id.nivChapterThumbnail);
            cvPaidLiveClass = v.findViewById(R.id.cvPaidLiveClass);
            cvPaidLiveClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The position is resolved when the tap happens, against whichever list is
                    // current at that moment. The id goes under the key passed_live_class_id
                    // whichever list is showing. The context must be a BaseActivity or the cast
                    // throws ClassCastException.
                    bundle.putLong("passed_live_class_id", mCurrentDataSet.get(getAdapterPosition()).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_paid_live_class_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only swaps the list the adapter reads from. It does not notify the adapter, so the
     * RecyclerView keeps its old rows until the caller triggers a refresh.
     */
    public void setIsUpcoming(boolean isUpcoming) {
        mIsUpcoming = isUpcoming;
        if (isUpcoming) {
            mCurrentDataSet = mUpComingClasses;
        } else {
            mCurrentDataSet = mPassedClasses;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SubjectUpcomingLiveClassAdapter.ViewHolder vh = (SubjectUpcomingLiveClassAdapter.ViewHolder) holder;
        final LiveClassData liveClassData = getItem(position);
        setImageUrl(vh.nivChapterThumbnail, liveClassData);
        vh.tvClassTitle.setText(liveClassData.getClassTitle() + "");
        vh.tvClassDescription.setText(liveClassData.getClassDescription() + "");
        // The start time is formatted twice: once as a date here, and once as a clock time for the
        // range below. For example, a class running from 9:00 to 10:30 in the morning shows 09:00
        // AM - 10:30 AM in tvTime.
        vh.tvDate.setText(AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy") + "");
        String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
        String endTime = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
        vh.tvTime.setText(startTime + " - " + endTime);
        vh.tvChapterName.setText("Chapter : " + liveClassData.getChapterName());
        // The icon is looked up by subject id. An id missing from the map, or mapped to null,
        // falls back to the entry stored under key 0.
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(liveClassData.getSubjectId()) && SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveClassData.getSubjectId()) != null) {
            vh.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveClassData.getSubjectId()));
        } else {
            // Fall back to the default subject icon
            vh.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    private void setImageUrl(NetworkImageView ivTopicCover, LiveClassData liveClassData) {
        // The background gradient runs from bottom-left to top-right. Its first two stops are the
        // same colour, so the first half is solid and only the second half fades toward the darker
        // third colour. It sits behind the chapter image, which is fetched through the
        // application's shared Volley ImageLoader.
        setGradient(ivTopicCover, Color.parseColor("#2B4D91"), Color.parseColor("#2B4D91"), Color.parseColor("#1F2B31"));
        ivTopicCover.setImageUrl(liveClassData.getChapterImageUrl(),
                QuavodorApplication.getInstance().getImageLoader());

    }

    private void setGradient(View view, int grad1, int grad2, int grad3) {
        GradientDrawable imgGD = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[] {grad1, grad2, grad3});
        view.setBackgroundDrawable(imgGD);
    }

    private LiveClassData getItem(int position) {
        return mCurrentDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        // The null check covers a null list that was passed to the constructor and then selected
        // by setIsUpcoming.
        if (mCurrentDataSet != null) {
            return mCurrentDataSet.size();
        }
        return 0;
    }
}
