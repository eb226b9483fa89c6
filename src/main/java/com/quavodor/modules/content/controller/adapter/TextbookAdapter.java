/*
 * Shows a subject's textbooks as cards with the textbook name, a chapter count, and video and
 * revision-note counts; each count line is hidden when its count is zero. onBindViewHolder takes
 * the item from the list, fills the card through setSubjectDetailData, and attaches a click
 * listener. That listener asks the hosting SubjectDetailActivity to show the textbook's chapter
 * list in a bottom sheet, then records an analytics event. Count labels come from plural
 * resources, so the wording follows the number. The context passed in must be a
 * SubjectDetailActivity for the click cast to succeed.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.data.Textbook;

import java.util.ArrayList;

public class TextbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Textbook> textbookArrayList;
    private Context context;
    /**
     * One ImageLoader is taken from the application when the adapter is created and is reused for
     * every thumbnail.
     */
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public TextbookAdapter(Context context,
                           ArrayList<Textbook> textbookArrayList) {
        this.context = context;
        this.textbookArrayList = textbookArrayList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvSubTitle, tvViewAll;
        public CardView cardView;
        public TextView tvVideos, tvTests, tvNotes;
        public NetworkImageView ivThumb;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvSubTitle = v.findViewById(R.id.tvSubTitle);
            tvViewAll = v.findViewById(R.id.tvViewAll);
            tvVideos = v.findViewById(R.id.tvVideos);
            tvTests = v.findViewById(R.id.tvTests);
            tvNotes = v.findViewById(R.id.tvNotes);
            ivThumb = v.findViewById(R.id.ivThumb);
            cardView = v.findViewById(R.id.container);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.subject_speciality_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TextbookAdapter.ViewHolder vh = (TextbookAdapter.ViewHolder) holder;
        final Textbook textbook = getItem(position);
        setSubjectDetailData(vh, textbook);

        // A new listener is set on every bind so that the captured textbook always matches the
        // item now shown in this recycled holder.
        vh.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SubjectDetailActivity) context).showChapterListBottomSheet(textbook);
                // The event is sent after the bottom sheet call, with the fixed name SS_Textbook
                // whichever textbook was tapped.
                AppUtils.trackWebEngageEvent("SS_Textbook");
            }
        });
    }

    @Override
    public int getItemCount() {
        if (textbookArrayList != null && !textbookArrayList.isEmpty()) {
            return textbookArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * The null returned for an empty or null list is not reached from onBindViewHolder, because
     * getItemCount reports 0 in those cases and no rows are bound.
     */
    private Textbook getItem(int position) {
        if (textbookArrayList != null && !textbookArrayList.isEmpty()) {
            return textbookArrayList.get(position);
        } else {
            return null;
        }
    }

    private void setSubjectDetailData(ViewHolder vh, Textbook textbook) {

        vh.tvTitle.setText(textbook.getTextbookName());

        int chapterCount = textbook.getChapterCount();
        // getQuantityString picks the plural form for chapterCount and also formats that same
        // number into the text, so a count of 1 and a count of 12 can use different wording.
        String chapterText = (textbook == null || textbookArrayList.isEmpty()) ? "" : context.getResources().getQuantityString(R.plurals.chapter_txt, chapterCount, chapterCount);
        vh.tvSubTitle.setText(chapterText);

        // Visibility is set in both branches because holders are reused. Without the else branch,
        // a row hidden for a textbook with zero chapters would stay hidden for the next textbook
        // bound to it.
        if(chapterCount == 0){
            vh.tvSubTitle.setVisibility(View.GONE);
        } else {
            vh.tvSubTitle.setVisibility(View.VISIBLE);
        }

        // Three separate video counts are added into one label. For example, counts of 4, 2 and 0
        // give a single label for 6 videos, which is hidden only when all three are zero.
        int videoCount = textbook.getLpVideoCount() + textbook.getNcertVideoCount() + textbook.getSolvedPaperVideoCount();
        String videoText = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.video_txt, videoCount, videoCount);
        vh.tvVideos.setText(videoText);
        if(videoCount == 0){
            vh.tvVideos.setVisibility(View.GONE);
        } else {
            vh.tvVideos.setVisibility(View.VISIBLE);
        }

        // The test count is filled in but always kept hidden
        int testCount = textbook.getChapterTestCount();
        String testsText = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.test_txt, testCount, testCount);
        vh.tvTests.setText(testsText);
        vh.tvTests.setVisibility(View.GONE);

        int rnCount = textbook.getRevisionNotesCount();
        String rnText = QuavodorApplication.getInstance().getResources().getQuantityString(R.plurals.rn_txt, rnCount, rnCount);
        vh.tvNotes.setText(rnText);
        if(rnCount == 0){
            vh.tvNotes.setVisibility(View.GONE);
        } else {
            vh.tvNotes.setVisibility(View.VISIBLE);
        }

        // The default image is set before the URL. An empty or missing URL is then passed on as
        // null, which clears any request left from the holder's previous textbook and shows the
        // default resource.
        vh.ivThumb.setDefaultImageResId(R.drawable.fallback_gradeint);
        if (!TextUtils.isEmpty(textbook.getImageUrl())) {
            vh.ivThumb.setImageUrl(textbook.getImageUrl(), imageLoader);
        } else {
            vh.ivThumb.setImageUrl(null, imageLoader);
        }
    }
}
