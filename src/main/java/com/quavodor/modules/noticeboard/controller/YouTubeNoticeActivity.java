/*
 * Shows one notice fetched by id and plays its YouTube video in an embedded player, with the same
 * related-notice bottom sheet as the detail screen. onCreate reads the notice id and batch ids,
 * then requests the detail. For the YouTube content type, the response extracts a video id from
 * the first upload item's url and initializes the player fragment declared in the layout. The id
 * is kept in a field so that the player callback can cue it later. The detail response also
 * requests notices of the same category and subcategory, and a non-empty result reveals the
 * floating button that opens them.
 */
package com.quavodor.modules.noticeboard.controller;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.noticeboard.fragments.NoticeBoardListFragment;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.constant.NoticeBoardConstants;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardDetailData;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardUploadItems;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class YouTubeNoticeActivity extends BaseActivity implements OnAPIResponseListener {
    private TextView tvTitle, tvCategory, tvShortDesc;
    /**
     * Set by the detail response; the floating button does nothing while it is null.
     */
    NoticeBoardDetailData detailData;

    private Toolbar toolbar;
    private FloatingActionButton askFabButton;

    private ArrayList<NoticeBoardData> noticeList;
    /**
     * Overwritten in onCreate by the intent extra, which is null if the extra is absent.
     */
    private String batchIds = "";
    private int noticeId;
    /**
     * Video id written before initializeYoutubePlayer runs and read later in its success callback.
     */
    private String youTubeVideoId = "";
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    /**
     * Stored only after a fresh, non-restored initialization.
     */
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_tube_notice_activity);
        // Secure window: the system blocks screenshots and screen recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        askFabButton = (FloatingActionButton) findViewById(R.id.askFabButton);
        // Stays hidden until the related-list response brings at least one notice.
        askFabButton.hide();
        initTestSeriesView();
        noticeId = getIntent().getIntExtra("noticeId", 0);
        batchIds = getIntent().getStringExtra("batchIds");
        getNoticeDetail();

        askFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailData != null) {
                    NoticeBoardListFragment frag = NoticeBoardListFragment.newInstance(detailData.getSubCategoryName(), noticeList,batchIds);
                    frag.show(getSupportFragmentManager(), "bottomSheetDialog");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initTestSeriesView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvShortDesc = (TextView) findViewById(R.id.tvShortDesc);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
    }


    private void getNoticeDetail() {
        showProgressDialog();
        NoticeBoardManager manager = new NoticeBoardManager(new NoticeBoardParser(), this);
        manager.getNoticeBoardDetail("req_tag_get_notice_detail", noticeId);
    }

    private void getCatSubcatNoticeList(String catId, String subcatId) {
        showProgressDialog();
        NoticeBoardManager manager = new NoticeBoardManager(new NoticeBoardParser(), this);
        manager.getCatSubcatNoticeList("req_tag_get_cat_subcat_notice_list",batchIds, catId, subcatId);
    }

    @Override
    protected void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Dispatches on the request tag, which fixes the type that getData() is cast to. The text
     * views are filled without any change to their visibility, and content types other than
     * YouTube leave the player untouched. Failures are reported only for the detail tag.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "req_tag_get_notice_detail":
                    this.detailData = (NoticeBoardDetailData) appData.getData();
                    if (detailData!=null){
                        toolbar.setTitle(detailData.getTitle());
                        // Related list keyed on the notice's category and subcategory ids; its
                        // response arrives under its own tag and reveals the button.
                        getCatSubcatNoticeList(detailData.getCatId(),detailData.getSubCatId());
                        tvCategory.setText(detailData.getCategoryName()+ " - "+ detailData.getSubCategoryName());
                        tvTitle.setText(detailData.getTitle());
                        tvShortDesc.setText(detailData.getShortDescription());
                        ArrayList<NoticeBoardUploadItems> noticeBoardUploadItemsDataArrayList = detailData.getNoticeBoardUploadItemsDataArrayList();
                        if (noticeBoardUploadItemsDataArrayList!=null && noticeBoardUploadItemsDataArrayList.size()>0 ){
                            if (detailData.getContentType()==NoticeBoardConstants.CONTENT_TYPE_YOU_TUBE){
                                youTubeVideoId = extractVideoIdFromUrl(detailData.getNoticeBoardUploadItemsDataArrayList().get(0).getUrl());
                                initializeYoutubePlayer();
                            }
                        }
                    }

                    break;
                case "req_tag_get_cat_subcat_notice_list":
                    ArrayList<NoticeBoardData> noticeBoardDataArrayList = (ArrayList<NoticeBoardData>) appData.getData();
                    if (noticeBoardDataArrayList!=null && noticeBoardDataArrayList.size()>0){
                        noticeList = noticeBoardDataArrayList;
                        askFabButton.show();
                    }
                    break;
            }
        } else {
            if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
                handleCommonErrors(appData);
            }
        }
    }


    /**
     * Errors for the list request only close the dialog.
     */
    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        hideProgressDialog();
        if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
            showLongToast(errorMsg);
        }
    }

    @Override
    public void onAPIParsingException(JSONException je, String requestTag) {
        hideProgressDialog();
        if (requestTag.equalsIgnoreCase("req_tag_get_notice_detail")) {
            showLongToast(je.getMessage());
        }
    }

    /**
     * Finds the player fragment declared in the layout; if there is none, the method returns and
     * no video is cued. Initialization uses the API key from the string resources and reports back
     * through the listener below.
     */
    private void initializeYoutubePlayer() {
        youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        if (youTubePlayerFragment == null) return;
        youTubePlayerFragment.initialize(getResources().getString(R.string.youtube_api_key),
                 new YouTubePlayer.OnInitializedListener() {
                     @Override
                     public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                         // cue the video only on a fresh player, not a restored one
                         if (!b){
                             YouTubeNoticeActivity.this.youTubePlayer = youTubePlayer;
                             YouTubeNoticeActivity.this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                             YouTubeNoticeActivity.this.youTubePlayer.cueVideo(youTubeVideoId);
                         }
                     }
                     @Override
                     public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                     }
                 });
    }


    /**
     * Patterns tried in order against the link with protocol and domain stripped;
     * the first group of the first match is the video id.
     */
    final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    final String[] videoIdRegex = {"\\?vi?=([^&]*)","watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};


    public String extractVideoIdFromUrl(String url) {
        String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);
        for (String regex : videoIdRegex) {
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }
    private String youTubeLinkWithoutProtocolAndDomain(String url) {
        Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }
        return url;
    }
}
