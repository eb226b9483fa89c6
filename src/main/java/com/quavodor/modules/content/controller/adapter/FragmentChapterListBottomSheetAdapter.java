/*
 * Backs a bottom-sheet list of chapters in a RecyclerView, showing each chapter's name, a subtitle
 * built from its content counts, an icon from local storage or the network, and a greyed-out look
 * when offline content is missing. When the offline product is activated, the constructor loads
 * the textbook's local chapter records once into offlineChapters, keyed by chapter id, and binding
 * and taps look chapters up there. A tap either shows a toast explaining why the chapter can't
 * open, toggles its pick, or hands it to the callbacks for navigation. Long-press starts picking
 * chapters for the test generator. Picks live in two maps and on each ChapterData's pressed flag,
 * and every change is reported through tgButtonVisible and followed by a full rebind.
 */
package com.quavodor.modules.content.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.ContentModuleConstants;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Chapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FragmentChapterListBottomSheetAdapter extends RecyclerView.Adapter<FragmentChapterListBottomSheetAdapter.ViewHolder> {

    private Context context;

    private List<ChapterData> chapterDataList;
    /**
     * Receives navigation and test-generator pick events; every use checks it for null, so it may
     * be omitted.
     */
    ContentModuleConstants.OnChapterListCallbacks chapterListListener;
    /**
     * Adapter positions of picked chapters, each mapped to true; an entry exists only while that
     * position is picked. While it is non-empty, plain taps toggle picks instead of navigating.
     */
    private HashMap<Integer, Boolean> testGeneratorMap = new HashMap<>();
    /**
     * Picked chapters keyed by chapter name with chapter id as value; two picked chapters with the
     * same name share one entry, so unpicking either of them removes it.
     */
    private HashMap<String, Integer> chapter_selected = new HashMap<>();
    private boolean mEnableTgFeature;
    /**
     * Local chapter records by chapter id, filled only in the constructor and only when the
     * offline product is activated; otherwise it stays empty and every lookup returns null.
     */
    private HashMap<Integer,Chapter> offlineChapters = new HashMap<Integer, Chapter>();
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    public FragmentChapterListBottomSheetAdapter(Context context, List<ChapterData> chapterDataList,
                                                 ContentModuleConstants.OnChapterListCallbacks callbacks,
                                                 boolean enableTgFeature) {
        this.chapterDataList = chapterDataList;
        this.chapterListListener = callbacks;
        this.context = context;
        this.mEnableTgFeature=enableTgFeature;

        // The textbook id comes from the first chapter, so this branch requires a non-empty list,
        // and get(0) sits outside the try. A zero id falls back to the listing textbook id.
        if (Quavodor.getInstance().isOfflineProductActivated()) {
            int textbookId = chapterDataList.get(0).getTextbookId();
            if (textbookId == 0) {
                textbookId = (int) chapterDataList.get(0).getListingTextbookId();
            }

            try {
                // Any failure while reading or parsing the records is caught and printed, and
                // chapters added before it stay in the map.
                JSONArray offlineChapterObjArray = Quavodor.offlineController.getChapters(textbookId, 0);

                for (int i = 0; i < offlineChapterObjArray.length(); i++) {
                    Chapter offlineChapter = new Chapter(offlineChapterObjArray.getJSONObject(i));
                    offlineChapters.put(offlineChapter.getId(), offlineChapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_l2_screen_chapter_list_bootom_sheet_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(chapterDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (chapterDataList == null) {
            return 0;
        }
        return chapterDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView tvTitle;
        private TextView tvSubTitle;
        private NetworkImageView imgvChapterIcon;
        private ImageView imgvChapterIconOffline;
        private RelativeLayout rlChapterIcon;
        private ChapterData chapterData;
        private RelativeLayout rlChapter;
        private ImageView ivTickMark;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            imgvChapterIcon = itemView.findViewById(R.id.ivChapterIcon);
            imgvChapterIconOffline = (ImageView) itemView.findViewById(R.id.imgvChapterIconOffline);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            rlChapterIcon = itemView.findViewById(R.id.rlChapterIcon);
            rlChapter =  itemView.findViewById(R.id.rlChapter);
            ivTickMark =  itemView.findViewById(R.id.iv_tickmark);
        }

        /**
         * Sets every view on each bind, including colours, visibility and the tick mark, because
         * holders are reused and would otherwise keep the previous chapter's state.
         */
        public void setData(ChapterData chapterData) {
            this.chapterData = chapterData;

            tvTitle.setText(chapterData.getChapterName());
            ArrayList<String> chapterContent = new ArrayList<>();

            //Add videos
            int videoCount = chapterData.getLpVideoCount() + chapterData.getNcertVideoCount() + chapterData.getSolvedPaperVideoCount();
            // The three video counts are summed into one plural entry; for example 2 + 1 + 0 gives
            // a single entry formatted for 3, and a sum of 0 adds nothing.
            if (videoCount > 0) {
                String strvideoCount = context.getResources().getQuantityString(R.plurals.video_txt, videoCount, videoCount);
                chapterContent.add(strvideoCount);
            }

            //Add puzzles
            if (chapterData.getHasPuzzle() == 1) {
                chapterContent.add("Activities");
            }

            //Add revision notes
            int revisionNotesCount = chapterData.getRevisionNotesCount();
            if (revisionNotesCount > 0) {
                String strrevisionNotesCount = context.getResources().getQuantityString(R.plurals.rn_txt, revisionNotesCount, revisionNotesCount);
                chapterContent.add(strrevisionNotesCount);
            }

            // Entries are joined with " | ", so a video entry and "Activities" become "<videos> |
            // Activities"; a single entry is used alone, and with no entries the subtitle is left
            // blank.
            String chapterContentString = "";
            if (chapterContent.size() > 1) {
                chapterContentString = TextUtils.join(" | ", chapterContent);
            } else if (!chapterContent.isEmpty()) {
                chapterContentString = chapterContent.get(0);
            }

            tvSubTitle.setText(chapterContentString);
            setChapterIcon(chapterData);
            // The pressed flag set by picking drives the grey background and the tick mark.
            if(chapterData.getPressed()){
                rlChapter.setBackgroundColor(context.getResources().getColor(R.color.gray_1));
                ivTickMark.setVisibility(View.VISIBLE);
            }else {
                rlChapter.setBackgroundColor(context.getResources().getColor(R.color.white));
                ivTickMark.setVisibility(View.GONE);
            }
            // Text is greyed out only when there is no internet, the app is in offline mode, the
            // user has access, and the local record is missing or its folder is absent or holds no
            // videos; in every other case it gets the normal darker grey. This check uses the
            // constructor's map, while onClick asks OfflineService directly.
            Chapter mChapterData = offlineChapters.get(chapterData.getChapterId());
            if (!AppUtils.isInternetConnected(context)
                    && Quavodor.getInstance().isOffline()
                    && chapterData.getHasAccess() == 1
                    && ( mChapterData == null || (!mChapterData.isFolderExists()) || (mChapterData.getVideoCountInFolder() == 0) ) ){
                tvTitle.setTextColor(Color.parseColor("#cdcdcd"));
                tvSubTitle.setTextColor(Color.parseColor("#cdcdcd"));
            } else {
                tvTitle.setTextColor(Color.parseColor("#666666"));
                tvSubTitle.setTextColor(Color.parseColor("#666666"));
            }
        }

        private void setGradient(View mSubjectIconIv, int grad1, int grad2) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{grad1, grad2});
            gd.setCornerRadius(10f);
            mSubjectIconIv.setBackgroundDrawable(gd);
        }

        /**
         * Shows exactly one of the two icon views: a bitmap decoded from the local icon path when
         * in offline mode and that file exists, otherwise the network view.
         */
        private void setChapterIcon(ChapterData mChapterData) {

            if (Quavodor.getInstance().isOffline()
                    && mChapterData.getOfflineIconImgPath() != null
                    && new File(mChapterData.getOfflineIconImgPath()).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(mChapterData.getOfflineIconImgPath());
                imgvChapterIconOffline.setImageBitmap(myBitmap);
                imgvChapterIcon.setVisibility(View.GONE);
                imgvChapterIconOffline.setVisibility(View.VISIBLE);
            } else {

                // The fallback drawable is resolved by name at run time; getIdentifier returns 0
                // when no such resource exists.
                int nDefaultId = context.getResources().getIdentifier("fallback_gradeint", "drawable",
                        context.getPackageName());

                imgvChapterIcon.setDefaultImageResId(nDefaultId);
                imgvChapterIcon.setVisibility(View.VISIBLE);
                imgvChapterIconOffline.setVisibility(View.GONE);
                String url = mChapterData.getImageUrl();

                // With no URL, no image is requested; the fallback drawable is shown.
                if (TextUtils.isEmpty(url)) {
                    imgvChapterIcon.setImageUrl(null, imageLoader);
                    return;
                }
                imgvChapterIcon.setImageUrl(url, imageLoader);
            }

        }

        @Override
        public void onClick(View v) {
            // Without internet and outside offline mode nothing can load. The toast names the SD
            // card holding the chapter when its local record has a positive card number, so card 2
            // gives "Please insert SD Card A2 of " plus the course name; otherwise a generic
            // no-internet message is shown.
            if (!AppUtils.isInternetConnected(context) && !Quavodor.getInstance().isOffline()) {
                Chapter mChapter = offlineChapters.get(chapterData.getChapterId());
                int sdcardNo = (mChapter == null) ? 0 : mChapter.getSdcardNo();
                if (sdcardNo > 0) {
                    ((SubjectDetailActivity) context).showLongToast("Please insert SD Card A" + sdcardNo + " of " + mChapter.getCourseName());
                } else {
                    ((SubjectDetailActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
                }
            } else {
                // In offline mode without internet, a chapter whose folder is missing or has no
                // videos can't open. Users with access are told to register other cards when the
                // card number is 0 or the chapter has no videos, or else which card to insert;
                // card 3 gives "Please Insert SD Card A3 of <course> or connect to internet."
                if (!AppUtils.isInternetConnected(context) && Quavodor.getInstance().isOffline() && (!new OfflineService(context).isChapterExists(chapterData.getChapterId()) || new OfflineService(context).getVideoCountInFolder(chapterData.getChapterId()) == 0)) {
                    if (chapterData.getHasAccess() == 1) {
                        Chapter mChapter = offlineChapters.get(chapterData.getChapterId());
                        int sdcardNo = (mChapter == null) ? 0 : mChapter.getSdcardNo();
                        String courseName = (mChapter == null) ? "" : mChapter.getCourseName();
                        String msgtoshow = "";
                        if ((sdcardNo == 0) || (chapterData.getVideoCount() == 0)) {
                            msgtoshow = "Please register other SD Cards of " + courseName;
                        } else {
                            msgtoshow = "Please Insert SD Card A" + sdcardNo + " of " + courseName;
                        }
                        msgtoshow += " or connect to internet.";
                        ((SubjectDetailActivity) context).showLongToast(msgtoshow);
                    } else {
                        ((SubjectDetailActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
                    }
                } else {
                    // While any pick exists, a tap toggles this chapter's pick and never
                    // navigates.
                    if (!testGeneratorMap.isEmpty()) {
                        selectUnselectChapterForTg(chapterData, v, getPosition());
                        return;
                    }
                    if (chapterListListener != null) {
                        // The chapter passed on is read back from the list by position rather than
                        // taken from the bound field.
                        ChapterData mChapterData = chapterDataList.get(getPosition());
                        chapterListListener.onNavigateToChapterDetail(mChapterData, getPosition());
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Picks start only when the feature flag was passed in. The event is consumed only
            // when picks start.
            if(mEnableTgFeature){
                selectChapterForTg(chapterData,v,getPosition());
            }
            return mEnableTgFeature;
        }
    }

    /**
     * Marks the position and chapter as picked and reports the updated maps with true to the
     * callbacks. It then rebinds all rows so the tick mark and background follow the pressed flag.
     * Picking an already picked position just overwrites the same entries.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectChapterForTg(ChapterData mChapterData, View v, int pos) {
        testGeneratorMap.put(pos, true);
        mChapterData.setPressed(true);
        chapter_selected.put(mChapterData.getChapterName(),mChapterData.getChapterId());
        if(testGeneratorMap.size() >= 1){
            if(chapterListListener != null){
                chapterListListener.tgButtonVisible(true,chapter_selected,testGeneratorMap);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses between the two by the chapter's pressed flag, not by the position map.
     */
    private void selectUnselectChapterForTg(ChapterData mChapterData, View v, int pos) {
        if(mChapterData.getPressed()){
            unSelectChapterForTg( mChapterData, v, pos);
        }else {
            selectChapterForTg( mChapterData, v, pos);
        }
    }

    /**
     * Does nothing when no picks exist. Otherwise it drops the position and name entries, clears
     * the pressed flag and reports false with the remaining maps, so the callbacks can see what is
     * still picked. Clearing the last pick makes later taps navigate again.
     */
    private void unSelectChapterForTg(ChapterData mChapterData, View v, int pos) {
        if(!testGeneratorMap.isEmpty()){
            testGeneratorMap.put(pos, false);
            testGeneratorMap.remove(pos);
            mChapterData.setPressed(false);
            chapter_selected.remove(mChapterData.getChapterName());
            if(chapterListListener != null){
                chapterListListener.tgButtonVisible(false,chapter_selected,testGeneratorMap);
            }
            notifyDataSetChanged();
        }
    }

}
