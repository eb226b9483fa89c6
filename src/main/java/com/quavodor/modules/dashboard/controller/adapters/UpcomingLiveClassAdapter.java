/*
 * Shows upcoming live classes as cards in a RecyclerView, one card per LiveClassData in a list
 * held by reference. Binding fills in the title, description, date, a start–end time range, the
 * chapter name and a subject icon looked up by subject id. It also loads the chapter thumbnail
 * through the application's shared image loader over a gradient background. Tapping a card opens
 * LiveClassDetailActivity with the class id, so the context passed in must be a BaseActivity.
 */
package com.quavodor.modules.dashboard.controller.adapters;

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

public class UpcomingLiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which may be null; getItemCount
     * treats null as no rows.
     */
    private List<LiveClassData> liveClassList = new ArrayList<>();

    /**
     * The caller's list is kept by reference, so later changes to it show up only after the caller
     * notifies the adapter.
     */
    public UpcomingLiveClassAdapter(Context context, List<LiveClassData> list) {
        this.context = context;
        this.liveClassList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is
        // passed only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_live_class_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        LiveClassData liveclassdata = getItem(position);

        setImageUrl(viewHolder.nivChapterThumbnail, liveclassdata);
        // Concatenating with "" yields a String even for a null title, which then appears as the
        // text "null".
        viewHolder.tvClassTitle.setText(liveclassdata.getClassTitle() + "");
        viewHolder.tvClassDescription.setText(liveclassdata.getClassDescription() + "");
        viewHolder.tvDate.setText(AppUtils.getFormattedDateTime(liveclassdata.getStartTime(), "MMM dd, yyyy") + "");

        final String startTime = AppUtils.getFormattedDateTime(liveclassdata.getStartTime(), "hh:mm aa");
        final String endTime = AppUtils.getFormattedDateTime(liveclassdata.getEndTime(), "hh:mm aa");

        // Both times use the 12-hour pattern with an AM/PM marker and are joined as "start - end".
        viewHolder.tvTime.setText(startTime + " - " + endTime);

        viewHolder.tvChapterName.setText("Chapter : " + liveclassdata.getChapterName());

        // Both checks are needed: a key can map to null, and passing a null Integer to
        // setImageResource(int) would throw on unboxing. Otherwise the icon stored under key 0 is
        // used.
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(liveclassdata.getSubjectId())
                && SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveclassdata.getSubjectId()) != null) {
            viewHolder.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(liveclassdata.getSubjectId()));
        } else {
            viewHolder.subjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    private void setImageUrl(NetworkImageView ivTopicCover, LiveClassData liveClassData) {
        // The first two colours are equal, so across a bottom-left to top-right gradient the first
        // half is solid and only the second half blends into the darker colour. It sits behind the
        // thumbnail while the image loads.
        setGradient(ivTopicCover, Color.parseColor("#2B4D91"), Color.parseColor("#2B4D91"), Color.parseColor("#1F2B31"));

        ivTopicCover.setImageUrl(liveClassData.getChapterImageUrl(), QuavodorApplication.getInstance().getImageLoader());
    }

    private void setGradient(final View view, int grad1, int grad2, int grad3) {

        final GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                grad1,
                grad2,
                grad3});
        view.setBackgroundDrawable(drawable);
    }

    /**
     * There is no bounds check; the position comes from RecyclerView, which keeps it below
     * getItemCount.
     */
    private LiveClassData getItem(int position) {
        return liveClassList.get(position);
    }

    @Override
    public int getItemCount() {
        return liveClassList != null ? liveClassList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvClassTitle, tvClassDescription, tvChapterName, tvDate, tvTime;
        public ImageView subjectIcon;
        public NetworkImageView nivChapterThumbnail;
        public CardView cvContainer;

        public ViewHolder(View v) {
            super(v);
            tvClassTitle = v.findViewById(R.id.tvClassTitle);
            tvClassDescription = v.findViewById(R.id.tvClassDescription);
            tvChapterName = v.findViewById(R.id.tvChapterName);
            tvDate = v.findViewById(R.id.tvDate);
            tvTime = v.findViewById(R.id.tvTime);
            subjectIcon = v.findViewById(R.id.subjectIcon);
            nivChapterThumbnail = v.findViewById(R.id.nivChapterThumbnail);
            cvContainer = v.findViewById(R.id.cvContainer);

            // The listener is attached once per holder and reads the position at click time, so a
            // recycled card opens the item it currently shows.
            cvContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the item was removed or a layout is pending; the size
                    // check covers a list that shrank before the adapter was notified.
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("passed_live_class_id", liveClassList.get(position).getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }

}
