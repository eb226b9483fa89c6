/*
 * Lists a chapter's videos and opens the player for the tapped one. The list is loaded from
 * OfflineService when Quavodor reports offline mode, or else from ContentManager, whose reply
 * arrives in onAPIResponse under the tag "GET_CHAPTER_VIDEOS". globalVideosArrayList holds every
 * loaded video and videoDataArrayList the subset on screen. For bilingual chapters the switch
 * rebuilds that subset by language, and the selected lang travels to the player. onViewCreated
 * must run initUi before getVideosList, which depends on the progress bar and adapter that initUi
 * creates.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.analytics.mn_analytics.InternalTrackingManager;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.content.controller.activities.VideoPlayerActivity;
import com.quavodor.modules.content.controller.adapter.ChapterVideosAdapter;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class VideosFragment extends Fragment
        implements OnAPIResponseListener, OnItemSelected, CompoundButton.OnCheckedChangeListener {

    /**
     * The list on screen; onSelected indexes into it, so a position always refers to the filtered
     * list.
     */
    private ArrayList<VideoData> videoDataArrayList;
    /**
     * Every loaded video; the language filters rebuild from it, so switching back and forth loses
     * nothing.
     */
    private ArrayList<VideoData> globalVideosArrayList;
    private ProgressBar progressBar;

    private ChapterVideosAdapter chapterVideosAdapter;
    private TextView tvNodata;
    /**
     * Filled from the arguments in getVideosList and reused in onSelected to build the tracking
     * event and the player's bundle.
     */
    private int chapterId = 0, subjectId = 0, courseId = 0;
    private long textbookId = 0;
    private String chapterName, subjectName;
    private RecyclerView rcvTestList;

    private Switch filterSwitch;
    /**
     * 0 while the switch is off and 1 while it is on; sent to the player as SEL_LANG.
     */
    private int lang = 0;
    /**
     * Copied from the "hasBilingual" argument; only 1 shows the switch and enables the language
     * filter.
     */
    private int hasBiLang = 0;

    /**
     * Stores the bundle as given, so the argument reads in getVideosList, getVideosListOffline and
     * onSelected guard against null.
     */
    public static VideosFragment newInstance(Bundle bundle) {
        VideosFragment videosFragment = new VideosFragment();
        videosFragment.setArguments(bundle);

        return videosFragment;
    }

    /**
     * Shows the progress bar before loading; the offline path or one of the three API callbacks
     * hides it.
     */
    private void getVideosList() {

        Bundle bundle = getArguments();
        if (getActivity() == null || bundle == null) {
            return;
        }
        chapterId = bundle.getInt("chapter1d", 0);
        subjectId = bundle.getInt("subjectId", 0);
        textbookId = bundle.getLong("textbookID", 0);
        courseId = bundle.getInt("courseId", 0);
        chapterName = bundle.getString("passedChapterName");
        subjectName = bundle.getString("subjectName");
        hasBiLang = bundle.getInt("hasBilingual", 0);

        progressBar.setVisibility(View.VISIBLE);

        if (Quavodor.getInstance().isOffline()) {
            // CALL FOR OFFLINE DATA
            getVideosListOffline();
        } else {
            // CALL FOR ONLINE DATA
            ContentManager contentManager = new ContentManager(new ContentParser(), this);
            // The request tag must match the case in onAPIResponse, or the reply is ignored.
            contentManager.getChapterVideosList("GET_CHAPTER_VIDEOS",
                    String.valueOf(chapterId));
        }
    }

    private void getVideosListOffline() {
        Bundle bundle = getArguments();
        if (getActivity() == null || bundle == null) {
            return;
        }
        chapterId = bundle.getInt("chapter1d", 0);
        OfflineService offlineService = new OfflineService(getActivity());
        // Both fields point to the same offline list and no language filter runs, so all of the
        // chapter's videos are shown whatever hasBiLang holds.
        videoDataArrayList = globalVideosArrayList = offlineService.getChapterVideos(chapterId);
        chapterVideosAdapter.addItems(videoDataArrayList);

        hideProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos_listing, container, false);
    }

    /**
     * Runs after the view exists, so initUi can find the views and create the adapter before
     * getVideosList uses them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi(view);
        setClickListener();

        getVideosList();
    }

    private void initUi(View view) {

        filterSwitch = view.findViewById(R.id.filterSwitch);
        progressBar = view.findViewById(R.id.progressBar);
        rcvTestList = view.findViewById(R.id.rcvTestList);
        tvNodata = view.findViewById(R.id.tvNodata);

        // The adapter starts with an empty list and is filled by the offline load or by
        // onAPIResponse.
        rcvTestList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        rcvTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
        chapterVideosAdapter = new ChapterVideosAdapter(getActivity(), new ArrayList<>(), this);
        rcvTestList.setAdapter(chapterVideosAdapter);
        filterSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onAPIResponse(AppData obj, String requestTag) {
        // Hides the progress bar for every response, before the detached check returns.
        hideProgressBar();
        if (getActivity() == null) {
            return;
        }
        if (obj != null) {
            // A null response is ignored, and a failed one goes to the activity's common error
            // handling.
            if (obj.isSucceeded()) {

                switch (requestTag) {
                    case "GET_CHAPTER_VIDEOS":
                        // Unchecked cast of the parsed payload; a null or empty list takes the
                        // "videos unavailable" branch.
                        globalVideosArrayList = (ArrayList<VideoData>) obj.getData();
                        if (globalVideosArrayList != null && globalVideosArrayList.size() > 0) {
                            chapterVideosAdapter.addItems(globalVideosArrayList);

                            // The adapter first gets the full list through addItems, then
                            // refreshList replaces it with the subset. For example, languages [1,
                            // 2, 1] give a two-item English subset with the switch shown, which
                            // matches the switch's off state.
                            if (hasBiLang == 1) {
                                filterSwitch.setVisibility(View.VISIBLE);
                                videoDataArrayList = new ArrayList<>();
                                for (VideoData videoData : globalVideosArrayList) {
                                    if (videoData != null && videoData.getLanguage() == 1)
                                        videoDataArrayList.add(videoData);
                                }
                                filterSwitch.setText(getString(R.string.english));
                            } else {
                                videoDataArrayList = globalVideosArrayList;
                            }

                            chapterVideosAdapter.refreshList(videoDataArrayList);
                        } else {
                            tvNodata.setText(getString(R.string.videos_unavailable));
                        }
                        break;
                }

            } else {
                ((BaseActivity) getActivity()).handleCommonErrors(obj);
            }
        }
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
        hideProgressBar();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar();
    }

    /**
     * Skips the call when detached or before initUi has found the bar.
     */
    private void hideProgressBar() {
        if (getActivity() != null && progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void setClickListener() {

    }

    /**
     * Blocks playback with the paid alert only when hasAccess is 0 and the
     * "has_access_chapter_videos" flag is false; hasAccess 0 with the flag true still plays. A
     * position beyond the shown list returns without action.
     */
    @Override
    public void onSelected(int position) {
        Bundle bundle = getArguments();
        if (getActivity() == null || bundle == null) {
            return;
        }
        int hasAccess = bundle.getInt("hasAccess");
        if (hasAccess == 0
                && !FirebaseRemoteConfig.getInstance()
                        .getBoolean("has_access_chapter_videos")) {
            CommonUtils.paidAlert(getActivity().getSupportFragmentManager());
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (videoDataArrayList == null || videoDataArrayList.size() <= position) {
            return;
        }

        // Logs a "VIEW_VIDEO" event with feature "F3"; a video id that does not parse becomes 0.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager
                .getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                .setSubjectId(subjectId).setTextBookId((int) textbookId).setChapterId(chapterId)
                .setVideoId(AppUtils.parseInt(videoDataArrayList.get(position).getVideo_id(), 0))
                .setFeatureId("F3"));

        // Ids go to the player as strings, and the textbook long keeps its full value here, unlike
        // the int used for tracking.
        Bundle bundleVideo = new Bundle();
        bundleVideo.putString("CHAPTER_ID", String.valueOf(chapterId));
        bundleVideo.putString("SUBJECT_ID", String.valueOf(subjectId));
        bundleVideo.putString("TEXTBOOK_ID", String.valueOf(textbookId));
        bundleVideo.putString("CHAPTER_NAME", chapterName);
        bundleVideo.putString("SUBJECT_NAME", subjectName);
        bundleVideo.putString("VIDEO_ID", videoDataArrayList.get(position).getVideo_id());
        bundleVideo.putString("VIDEO_TITLE",
                videoDataArrayList.get(position).getTitle());
        bundleVideo.putString("VIDEO_PATH",
                videoDataArrayList.get(position).getFull_video_path());
        bundleVideo.putString("SLO_ID", videoDataArrayList.get(position).getSlo_id());
        bundleVideo.putInt("HAS_BI_LANG", hasBiLang);
        bundleVideo.putInt("SEL_LANG", lang);

        ((BaseActivity) getActivity()).openActivity(VideoPlayerActivity.class, bundleVideo);
    }

    /**
     * On becoming visible it records the chapter as recently studied, using the defaults "Chapter"
     * and "VIDEOS" when the arguments lack a name or subtitle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();

        if (isVisibleToUser) {
            String title = bundle.getString("CHAPTER_NAME", "Chapter");
            String subTitle = bundle.getString("subTitle", "VIDEOS");
            String imageUrl = bundle.getString("imageUrl", null);
            markAsRecentStudied(title, subTitle, imageUrl);

            WebEngage.get().analytics().screenNavigated("Subject_Chapter_Video_Screen");
        }
    }

    /**
     * Uses the same access gate as onSelected, plus a non-empty feature list, before adding a
     * recent chapter-videos quick link that also carries hasBilingual, then logs "view_item".
     */
    public void markAsRecentStudied(String title, String subTaxt, String imgUrl) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> stringArrayList = bundle.getStringArrayList("ChapterFeaturekey");

        if (stringArrayList == null || stringArrayList.isEmpty() || (hasAccess == 0
                && !FirebaseRemoteConfig.getInstance()
                        .getBoolean("has_access_chapter_videos"))) {
            return;
        }

        int hasTests = 0, hasNotes = 0, hasLive = 0, hasBoardPaper = 0, hasVideos = 0,
                hasEBooks = 0;
        if (stringArrayList.contains("TESTS")) {
            hasTests = 1;
        }
        if (stringArrayList.contains("NOTES")) {
            hasNotes = 1;
        }

        if (stringArrayList.contains("LIVE CLASS")) {
            hasLive = 1;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        int textBookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);

        if (stringArrayList.contains("Board Paper Questions")) {
            hasBoardPaper = 1;
        }
        if (stringArrayList.contains("VIDEOS")) {
            hasVideos = 1;
        }
        if (stringArrayList.contains("E-BOOKS")) {
            hasEBooks = 1;
        }

        int hasBiLang = bundle.getInt("hasBilingual", 0);

        QuickLinkManager quickLinkManager = new QuickLinkManager();
        quickLinkManager.addRecentQuickLinkData(
                QuickLinkData.getChapterVideosLink(QuickLinkData.getRecentTypeInstance(), title,
                        subTaxt, imgUrl, title, hasTests, hasNotes, hasLive, subjectId,
                        textBookId, chapterId, hasBoardPaper, hasVideos, hasAccess, hasEBooks,
                        hasBiLang));

        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("item_name", "" + title);
        bundleAnalytics.putString("item_category", "" + subTaxt);
        bundleAnalytics.putString("item_id", "" + chapterId);
        bundleAnalytics.putInt("SubjectId", subjectId);
        bundleAnalytics.putInt("TextbookId", textBookId);
        bundleAnalytics.putInt("ChapterId", chapterId);
        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", bundleAnalytics);

    }

    /**
     * Rebuilds the shown list from the full list on every toggle: checked gives lang 1 and keeps
     * items whose language is 2, unchecked gives lang 0 and keeps language 1. The null checks
     * allow a toggle before any data or adapter exists, which leaves an empty list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            lang = 1;
            videoDataArrayList = new ArrayList<>();
            if (globalVideosArrayList != null) {
                for (VideoData videoData : globalVideosArrayList) {
                    if (videoData != null && videoData.getLanguage() == 2)
                        videoDataArrayList.add(videoData);
                }
            }
            if (chapterVideosAdapter != null)
                chapterVideosAdapter.refreshList(videoDataArrayList);
            filterSwitch.setText(getString(R.string.bilingual));
        } else {
            lang = 0;
            videoDataArrayList = new ArrayList<>();
            if (globalVideosArrayList != null) {
                for (VideoData videoData : globalVideosArrayList) {
                    if (videoData != null && videoData.getLanguage() == 1)
                        videoDataArrayList.add(videoData);
                }
            }
            if (chapterVideosAdapter != null)
                chapterVideosAdapter.refreshList(videoDataArrayList);
            filterSwitch.setText(getString(R.string.english));
        }

    }
}
