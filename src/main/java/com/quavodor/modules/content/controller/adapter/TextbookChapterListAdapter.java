/*
 * Binds a list of ChapterData into chapter rows and lets the user pick chapters for test
 * generation. Each row shows the chapter name, an icon and a one-line feature summary. A tap opens
 * the chapter through OnChapterListCallbacks until any chapter is selected; after that, taps
 * toggle selection. When the feature is enabled, a long press selects a chapter. Selection is kept
 * in three places: testGeneratorMap (keyed by position), chapter_selected (name to id) and each
 * ChapterData's pressed flag, which sets the row highlight on the next rebind. The feature string
 * chooses between the videos, activities, tests and notes summary and the solutions-only summary.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TextbookChapterListAdapter extends RecyclerView.Adapter<TextbookChapterListAdapter.ViewHolder> implements OnAPIResponseListener {

    /**
     * May be null; every call site checks it before use.
     */
    OnChapterListCallbacks chapterListListener;
    private Context context;
    private List<ChapterData> chapterDataList;
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private boolean isSolutionBookChapters;
    private String mPassedCurrentFeature;
    private boolean mEnableTgFeature;

    /**
     * Keys are adapter positions. Unselecting removes the entry, so the map's size is the number
     * of selected chapters, and an empty map means taps navigate instead of toggling.
     */
    private HashMap<Integer, Boolean> testGeneratorMap = new HashMap<>();
    /**
     * Keyed by chapter name, so two chapters with the same name share one entry, and the later id
     * wins.
     */
    private HashMap<String, Integer> chapter_selected = new HashMap<>();

    public TextbookChapterListAdapter(OnChapterListCallbacks listener, List<ChapterData> chapterDataList,Context context, String passedCurrentFeature, boolean enableTgFeature) {
        this.context = context;
        this.chapterDataList = chapterDataList;
        mPassedCurrentFeature = passedCurrentFeature;
        chapterListListener = listener;
        setSolutionBool();
        mEnableTgFeature = enableTgFeature;
    }

    /**
     * Only "NCERT" or "TS" turn on solution-book mode; null or any other value turns it off. It
     * must run again whenever mPassedCurrentFeature changes, as setChapterData does.
     */
    private void setSolutionBool() {
        if(mPassedCurrentFeature != null && (mPassedCurrentFeature.equals("NCERT") || mPassedCurrentFeature.equals("TS"))) {
            isSolutionBookChapters = true;
        }else{
            isSolutionBookChapters = false;
        }
    }

    /**
     * Swaps the list and flags without calling notifyDataSetChanged, so the caller has to refresh
     * the view. The selection maps are left as they are.
     */
    public void setChapterData(List<ChapterData> chapterList, String passedCurrentFeature, boolean enableTgFeature) {
        chapterDataList = chapterList;
        mPassedCurrentFeature = passedCurrentFeature;
        mEnableTgFeature = enableTgFeature;
        setSolutionBool();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_chapter_list_adapter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // With a null list, getItemCount already returns 0, so this only guards against a bind
        // after the list was cleared.
        if(chapterDataList == null){
            return;
        }
        setData(holder,position);
    }

    private void setData(final ViewHolder holder, int position){
        holder.mChapterData = chapterDataList.get(position);
        holder.tv_topic_name.setText(holder.mChapterData.getChapterName());
        // Multiple-choice and written tests are counted together, e.g. 2 + 1 gives "3 Tests".
        int testCount = (holder.mChapterData.getNoOfMCQTest() + holder.mChapterData.getNoOfWrittenTest());
        ArrayList<String> featureList = new ArrayList<>();
        // The plural resource gets the count twice: once to pick the quantity form and once as the
        // format argument.
        if(!isSolutionBookChapters && holder.mChapterData.getVideoCount() > 0) {
            featureList.add( context.getResources().getQuantityString(R.plurals.video_txt,holder.mChapterData.getVideoCount(), holder.mChapterData.getVideoCount()) );
        }

        if (!(isSolutionBookChapters) && holder.mChapterData.getHasPuzzle() == 1) {
            featureList.add("Activities");
        }

        if (!(isSolutionBookChapters) && testCount > 0) {
            // A count of 1 gives "1 Test"; a count of 3 gives "3 Tests".
            featureList.add(testCount + " " + ((testCount == 1) ? "Test" : "Tests"));
        }

        if (!(isSolutionBookChapters) && holder.mChapterData.getHasRevisionNotes() > 0) {
            //revision notes
            featureList.add((holder.mChapterData.getHasRevisionNotes() == 1) ? "Revision Notes" : "");
        }
        // In solution-book mode this is the only entry that can appear, so the summary is
        // "Solutions" or empty.
        if(isSolutionBookChapters && holder.mChapterData.getHasCurr() > 0) {
            //solutions
            featureList.add((holder.mChapterData.getHasCurr() == 1) ? "Solutions" : "");
        }

        String descriptionText = "";
        // Example: ["3 Videos", "Activities", "2 Tests"] yields " and 2 Tests", then the list is
        // cut to two items and joined as "3 Videos, Activities and 2 Tests". One item is used as
        // it is; no items leave an empty string.
        if (featureList.size() > 1) {
            ///last item in list with 'and'
            descriptionText = " and " + featureList.get(featureList.size()-1);
            featureList.remove(featureList.size()-1); ///remove last item from list as we already added it to description
            descriptionText = TextUtils.join(", ", featureList) + descriptionText; ///add other string data in list with comma
        } else if (!featureList.isEmpty())
            descriptionText = featureList.get(0); ///nothing to concatenate


        holder.mVideoTestCountView.setText(descriptionText);
        setChapterIcon(holder, holder.mChapterData);

        // Both branches set the background and the tick, so a recycled view never keeps the
        // previous row's selection look.
        if(holder.mChapterData.getPressed()) {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.gray_1));
            holder.ivTickMark.setVisibility(View.VISIBLE);
        }
        else {
            holder.rlCardChild.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.ivTickMark.setVisibility(View.GONE);
        }


        // A new listener is set on every bind and captures this holder. The position comes from
        // the holder when the click happens, not from bind time.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(int pos, View view) {

                // Once any chapter is selected, taps toggle selection instead of opening chapter
                // details.
                if(!testGeneratorMap.isEmpty())
                {
                    selectUnselectChapterForTg(holder, view, pos);
                }
                else if(chapterListListener != null) {
                    chapterListListener.onNavigateToChapterDetail(chapterDataList.get(pos), pos);
                }
            }

            @Override
            public void onLongClick(int pos, View view) {
                // A long press only ever selects; unselecting happens through a normal tap.
                if(!mEnableTgFeature)
                    return ;
                selectChapterForTg(holder, view, pos);
            }
        });
    }

    /**
     * Records the selection in the position map, the data flag and the name map. Because
     * TG_BUTTON_VISIBILITY_LIMIT is 1, tgButtonVisible(true, …) fires on every selection.
     * notifyDataSetChanged then rebinds all rows so the highlight shows.
     */
    private void selectChapterForTg (final ViewHolder holder, View view, int pos)
    {

        testGeneratorMap.put(pos, MultipleChoiceRecyclerView.SELCET_CHAPTER);
        holder.mChapterData.setPressed(MultipleChoiceRecyclerView.SELCET_CHAPTER);
        chapter_selected.put(holder.mChapterData.getChapterName(), holder.mChapterData.getChapterId());

        if(testGeneratorMap.size() >= MultipleChoiceRecyclerView.TG_BUTTON_VISIBILITY_LIMIT ) {
            if(chapterListListener != null)
                chapterListListener.tgButtonVisible(true,chapter_selected, testGeneratorMap);
        }
        notifyDataSetChanged();
    }

    private void unSelectChapterForTg (final ViewHolder holder, View view, int pos)
    {
        // With nothing selected there is nothing to undo.
        if(testGeneratorMap.isEmpty())
            return ;

        testGeneratorMap.put(pos, MultipleChoiceRecyclerView.UNSELCET_CHAPTER);
        testGeneratorMap.remove(pos);
        holder.mChapterData.setPressed(MultipleChoiceRecyclerView.UNSELCET_CHAPTER);
        chapter_selected.remove(holder.mChapterData.getChapterName());

        // The callback gets false together with the maps after the removal, so it can inspect how
        // many chapters are still selected.
        if(chapterListListener != null)
            chapterListListener.tgButtonVisible(false, chapter_selected, testGeneratorMap);

        notifyDataSetChanged();
    }

    private void selectUnselectChapterForTg (final ViewHolder holder, View view, int pos)
    {

        // The decision uses the pressed flag on the ChapterData bound to this holder.
        if(holder.mChapterData.getPressed())
            unSelectChapterForTg(holder, view, pos);
        else
            selectChapterForTg(holder, view, pos);
    }

    private void setChapterIcon(final ViewHolder holder, ChapterData topicData) {
        // The fallback drawable is set first, so it shows for an empty URL and while a URL is
        // loading.
        holder.imgvChapterIcon.setDefaultImageResId(R.drawable.fallback_gradeint);
        String url = topicData.getImageUrl();

        // An empty or null URL clears any earlier request on this recycled view, and the default
        // image shows. The visibility of the two icon views is not changed here.
        if(TextUtils.isEmpty(url)) {
            holder.imgvChapterIcon.setImageUrl(null, imageLoader);
            return;
        }

        // A non-empty URL shows the network icon and hides the offline one.
        holder.imgvChapterIcon.setVisibility(View.VISIBLE);
        holder.imgvChapterIconOffline.setVisibility(View.GONE);

        holder.imgvChapterIcon.setImageUrl(url,imageLoader);
    }

    @Override
    public int getItemCount() {
        return (chapterDataList == null) ? 0 : chapterDataList.size();
    }

    /**
     * Forwards view clicks and long clicks to the ItemClickListener that setData installs. The row
     * gets its own listeners in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public final View mView;
        public final TextView tv_topic_name, mVideoTestCountView;
        public final NetworkImageView imgvChapterIcon;
        public final ImageView ivTickMark, imgvChapterIconOffline;
        private ItemClickListener clickListener;

        public ChapterData mChapterData;
        private LinearLayout rlCardChild;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tv_topic_name = (TextView) view.findViewById(R.id.tv_topic_name);
            mVideoTestCountView = (TextView) view.findViewById(R.id.tv_textbook_features);
            imgvChapterIcon = view.findViewById(R.id.imgvChapterIcon);
            ivTickMark = view.findViewById(R.id.iv_tickmark);
            imgvChapterIconOffline = view.findViewById(R.id.imgvChapterIconOffline);
            rlCardChild = view.findViewById(R.id.rlCardChild);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(getPosition(), v);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public boolean onLongClick(View view) {

            clickListener.onLongClick(getPosition(), view);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

    }

    /**
     * The host gets chapter navigation and test-generator selection updates. The selection maps
     * are passed by reference.
     */
    public interface OnChapterListCallbacks {
        void onNavigateToChapterDetail(ChapterData chapterData, int position);
        void tgButtonVisible(boolean flag, HashMap<String, Integer> selected_chapter_list, HashMap<Integer, Boolean> testGeneratorMap);
    }

    /**
     * Shared constants for chapter selection; a visibility limit of 1 means any single selection
     * reports the button as visible.
     */
    public interface MultipleChoiceRecyclerView
    {
        public static final boolean SELCET_CHAPTER = true;
        public static final boolean UNSELCET_CHAPTER = false;
        public static final String TG_MESSAGE_SNACK_BAR = "LONG PRESS ON A CHAPTER TO SEE WHAT HAPPENS";
        public static final String TG_MESSAGE = "Select at least 1 chapters to generate a test";
        public static final int START_TEST_LIMIT = 1;
        public static final int TG_BUTTON_VISIBILITY_LIMIT = 1;

    }
}
