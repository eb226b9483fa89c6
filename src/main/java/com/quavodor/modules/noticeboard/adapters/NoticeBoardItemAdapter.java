/*
 * Renders a row of notice cards, with the layout for each chosen by its NoticeBoardData card type:
 * 23 for a notice card, 26 for a view-all card. For a notice, setNoticeData fills in the date,
 * time, title, subject, type label and icon, and wires a tap that opens a viewer activity picked
 * by content type with the notice id and batchIds. The view-all card opens NoticeBoardActivity.
 * Both taps cast the constructor's Context to BaseActivity, so the adapter needs a BaseActivity as
 * its context.
 */
package com.quavodor.modules.noticeboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.noticeboard.controller.ImageTypeNoticeBoardActivity;
import com.quavodor.modules.noticeboard.controller.NoticeBoardActivity;
import com.quavodor.modules.noticeboard.controller.NoticeBoardDetailActivity;
import com.quavodor.modules.noticeboard.controller.YouTubeNoticeActivity;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;

import java.util.ArrayList;
import java.util.Date;

public class NoticeBoardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NoticeBoardData> noticeBoardArrayList;
    private Context mContext;
    private String batchIds = "";

    public NoticeBoardItemAdapter(Context context, String batchIds, ArrayList<NoticeBoardData> noticeBoardArrayList) {
        this.mContext = context;
        this.noticeBoardArrayList = noticeBoardArrayList;
        this.batchIds = batchIds;
    }

    /**
     * viewType is the element's card type from getItemViewType; a value other than 23 or 26 leaves
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 26:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_freemium_live_class_view_all_card, parent, false);
                holder = new ViewAllNoiceViewHolder(view);
                break;
            case 23:
                view = LayoutInflater.from(mContext).inflate(R.layout.notice_board_view, parent, false);
                holder = new NoticeBoardViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 23:
                setNoticeData(holder, position);

                break;
            case 26:
                ViewAllNoiceViewHolder viewAllNoiceViewHolder = (ViewAllNoiceViewHolder) holder;

                // Reattached on each bind; cardView is the item's root view, so the whole card
                // takes the tap.
                viewAllNoiceViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) mContext).openActivity(NoticeBoardActivity.class);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return noticeBoardArrayList.size();
    }

    /**
     * Returns null for a null or empty list; otherwise position must lie in range, because get
     * throws beyond it.
     */
    public AppData getItem(int position) {
        if (noticeBoardArrayList != null && noticeBoardArrayList.size() > 0) {
            return noticeBoardArrayList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The card type doubles as the view type; NoticeBoardBottomSheetAdapter sets it to 23 on
        // each notice before building this adapter.
        return noticeBoardArrayList.get(position).getMnCardType();
    }

    /**
     * Replaces the view's background with a bottom-left to top-right linear gradient; the
     * overloads take two or three colours, spread evenly.
     */
    private void setGradient(View mSubjectIconIv, int grad1, int grad2) {
        mSubjectIconIv.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{grad1, grad2}));
    }

    private void setGradient(View mSubjectIconIv, int grad1, int grad2, int grad3) {
        mSubjectIconIv.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{grad1, grad2, grad3}));

    }

    private void setNoticeData(RecyclerView.ViewHolder holder, int position) {
        final NoticeBoardViewHolder noticeBoardViewHolder = (NoticeBoardViewHolder) holder;

        final NoticeBoardData noticeBoardData = noticeBoardArrayList.get(position);

        setGradient(noticeBoardViewHolder.lottieAnimationView, Color.parseColor("#2B4D91"), Color.parseColor("#2B4D91"), Color.parseColor("#1F2B31"));

        // created holds seconds; the cast applies before the multiplication, so the product is a
        // long: 3,000,000 seconds gives 3,000,000,000 ms, beyond the int range.
        Date noticeDate = new Date((long) noticeBoardData.getCreated() * 1000);

        String strDate = AppUtils.convertDateObjectInFormat(noticeDate, "MMM dd,yyyy");
        String strTime = AppUtils.convertDateObjectInFormat(noticeDate, "hh:mm aa");

        noticeBoardViewHolder.tvDate.setText(strDate);
        noticeBoardViewHolder.tvTime.setText(strTime);

        noticeBoardViewHolder.tvTitle.setText(noticeBoardData.getNoticeTitle());

        // The subject id is converted to an int key before the SUBJECT_ID_NAME_MAP lookup.
        noticeBoardViewHolder.tvSubjectName.setText(SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(Utils.parseInt(noticeBoardData.getSubjectId(), 0)));
        // Routing example: content type 4 opens YouTubeNoticeActivity, 2 opens
        // ImageTypeNoticeBoardActivity, and 1, 3, 5 or any other value fall through to
        // NoticeBoardDetailActivity; each gets noticeId and batchIds in the bundle.
        noticeBoardViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putInt("noticeId", Integer.valueOf(noticeBoardData.getId()));
                bundle.putString("batchIds", batchIds);

                if (noticeBoardData.getContentType() == 4) {
                    ((BaseActivity) mContext).openActivity(YouTubeNoticeActivity.class, bundle);
                } else if (noticeBoardData.getContentType() == 2) {
                    ((BaseActivity) mContext).openActivity(ImageTypeNoticeBoardActivity.class, bundle);
                } else {
                    ((BaseActivity) mContext).openActivity(NoticeBoardDetailActivity.class, bundle);
                }
            }
        });

        //NoticeData(contentType)={1='PDF',2='Image',3='Doc',4='YouTube Video',5='WebUrl'}
        switch (noticeBoardData.getContentType()) {
            // There is no default branch, so a content type outside 1 to 5 keeps the label, button
            // text and icon the recycled holder showed before.
            case 1:
                noticeBoardViewHolder.tvType.setText("PDF");
                noticeBoardViewHolder.btnWatchVideo.setText("Open PDF");
                noticeBoardViewHolder.ivIcon.setImageResource(R.drawable.ic_pdf);
                break;
            case 2:
                noticeBoardViewHolder.tvType.setText("Image");
                noticeBoardViewHolder.btnWatchVideo.setText("Show Image");
                noticeBoardViewHolder.ivIcon.setImageResource(R.drawable.ic_image);
                break;
            case 3:
                noticeBoardViewHolder.tvType.setText("DOC");
                noticeBoardViewHolder.btnWatchVideo.setText("Open Doc");
                noticeBoardViewHolder.ivIcon.setImageResource(R.drawable.ic_doc);
                break;
            case 4:
                noticeBoardViewHolder.tvType.setText("YouTube Video");
                noticeBoardViewHolder.btnWatchVideo.setText("Watch Recording");
                noticeBoardViewHolder.ivIcon.setImageResource(R.drawable.icon_youtube);
                break;
            case 5:
                noticeBoardViewHolder.tvType.setText("WebURL");
                noticeBoardViewHolder.btnWatchVideo.setText("Open WebURL");
                noticeBoardViewHolder.ivIcon.setImageResource(R.drawable.ic_weburl);
                break;
        }
    }

    /**
     * Looks up the notice card's views once per holder; lottieAnimationView is used as a plain
     * ImageView whose background takes the gradient.
     */
    private class NoticeBoardViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvSubjectName;
        private TextView tvDate;
        private TextView tvTime;
        private TextView btnWatchVideo;
        RelativeLayout rlContentHolder;
        private ImageView lottieAnimationView;

        public NoticeBoardViewHolder(View v) {
            super(v);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvType = (TextView) v.findViewById(R.id.tvType);
            tvSubjectName = (TextView) v.findViewById(R.id.tvSubjectName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            btnWatchVideo = (TextView) v.findViewById(R.id.btnWatchVideo);
            rlContentHolder = (RelativeLayout) v.findViewById(R.id.rlContentHolder);
            lottieAnimationView = (ImageView) v.findViewById(R.id.lottieAnimationView);
        }
    }

    /**
     * Holder for the view-all card; it keeps the root view so the click can be attached to the
     * whole card.
     */
    private class ViewAllNoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView ivViewAllClasses;
        private View cardView;

        public ViewAllNoiceViewHolder(View view) {
            super(view);
            cardView = view;
            ivViewAllClasses = (TextView) view.findViewById(R.id.ivViewAllClasses);
        }
    }
}
