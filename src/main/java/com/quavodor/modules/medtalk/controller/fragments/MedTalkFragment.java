/*
 * Shows a paged feed of posts that can switch between all posts and the logged-in user's posts,
 * with pull to refresh, endless scrolling and like/unlike actions. Each request goes through a new
 * MedTalkManager with this fragment as listener, tagged with a request-type string. onAPIResponse
 * routes each result by that tag, either appending a feed page to FeedAdapter or updating one
 * item's like state. The scroll listener, the refresh and filter handlers and the response
 * callbacks all share pageNo, isLastPage and isMoreItemsLoading. A reset cancels pending feed
 * requests, clears the adapter and restarts from page 1. A broadcast receiver, registered from
 * onStart to onStop, forwards comment updates to the adapter.
 */
package com.quavodor.modules.medtalk.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.medtalk.controller.activities.MedTalkActivity;
import com.quavodor.modules.medtalk.controller.adapter.FeedAdapter;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MedTalkFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnAPIResponseListener, FeedAdapter.ActionInterface {

    private FloatingActionButton fab;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewFeed;
    private FeedAdapter feedAdapter;
    /**
     * Next page to request; it advances only when a page returns items.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back empty; it stops scroll-triggered loads until a refresh or a
     * filter change clears it.
     */
    private boolean isLastPage = false;
    /**
     * Blocks another scroll-triggered request while one is pending; every response and error
     * callback clears it while the fragment is attached.
     */
    private boolean isMoreItemsLoading = false;
    private RadioGroup filterParent;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the cbseBoard option is checked, which loads getMyPost pages; false loads
     * getAllPost pages.
     */
    private boolean isAllPostSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_med_talk, container, false);
        setUpToolBar(v);
        initializeViews(v);
        // initializeViews must run first, because getAllPost shows progressBar; the first load is
        // all posts, matching isAllPostSelected's default of false.
        getAllPost(pageNo);
        return v;
    }

    private void initializeViews(View v) {
        recyclerViewFeed = v.findViewById(R.id.recyclerViewFeed);
        fab = v.findViewById(R.id.fabPost);
        fab.setOnClickListener(this);
        recyclerViewFeed.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewFeed.setHasFixedSize(true);
        feedAdapter = new FeedAdapter(getActivity(), new ArrayList<>(), this);
        recyclerViewFeed.setAdapter(feedAdapter);

        recyclerViewFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLastPage && !isMoreItemsLoading && isLastItemDisplaying(recyclerView)) {
                    // Set before requesting, so further scroll events during the wait do not fire
                    // duplicate page requests.
                    isMoreItemsLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    if (!isAllPostSelected) {
                        getAllPost(pageNo);
                    } else {
                        getMyPost(pageNo);
                    }
                }
            }
        });

        progressBar = v.findViewById(R.id.progressBar);
        filterParent = v.findViewById(R.id.filterParent);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                isLastPage = false;
                // Cancelling before clearing keeps late pages of the previous list from being
                // appended to the emptied adapter.
                cancelFeedRequests();
                feedAdapter.clear();
                if (!isAllPostSelected) {
                    getAllPost(pageNo);
                } else {
                    getMyPost(pageNo);
                }
            }
        });

        filterParent.setOnCheckedChangeListener(this);
    }

    private void setUpToolBar(View v) {
        // The host must be a DashboardActivity, or this cast throws.
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.setTheme(0);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = dashboardActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.med_talk));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // The floating action button is the only view using this listener, so any click opens
        // MedTalkActivity.
        openActivity(MedTalkActivity.class);
    }

    private void getAllPost(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        // The tag is echoed back as requestType and matched exactly in onAPIResponse's switch.
        new MedTalkManager(new MedTalkParser(), this).
                getMedTalkAllPost("MED_TALK_ALL_POST", pageNo);
    }

    private void getMyPost(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        new MedTalkManager(new MedTalkParser(), this).
                getMedTalkMyPost("MED_TALK_MY_POST",
                        String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()),
                        pageNo);
    }

    /**
     * Drops the pages still in flight for the earlier list, so they are not added to the new one.
     */
    private void cancelFeedRequests() {
        MedTalkManager manager = new MedTalkManager(new MedTalkParser(), this);
        // Both tags are cancelled because a page of either filter may still be pending.
        manager.cancelRequestByTag("MED_TALK_ALL_POST");
        manager.cancelRequestByTag("MED_TALK_MY_POST");
    }

    private void likeAPost(int postion, String postId) {
        // The position goes both into the parser and into the tag suffix, e.g.
        // "MED_TALK_LIKE_POST_3", so the response can be tied to its feed item.
        new MedTalkManager(new MedTalkParser(postion), this).
                likeAPost(("MED_TALK_LIKE_POST_" + postion), postId);
    }

    private void unLikeAPost(int postion, String postId) {
        new MedTalkManager(new MedTalkParser(postion), this).
                unLikeAPost(("MED_TALK_UN_LIKE_POST_" + postion), postId);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Either option resets paging state and loads page 1 of its list.
        switch (id) {
            case R.id.allBoards: {
                isAllPostSelected = false;
                pageNo = 1;
                isLastPage = false;
                cancelFeedRequests();
                feedAdapter.clear();
                getAllPost(pageNo);
            }
            break;
            case R.id.cbseBoard: {
                isAllPostSelected = true;
                pageNo = 1;
                isLastPage = false;
                cancelFeedRequests();
                feedAdapter.clear();
                getMyPost(pageNo);
            }
            break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {
        // Every response ends the loading UI first, like responses included.
        progressBar.setVisibility(View.GONE);
        isMoreItemsLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        if (appData != null) {

            // Matched with contains because like tags carry a position suffix;
            // "MED_TALK_UN_LIKE_POST_3" does not contain "MED_TALK_LIKE_POST", so the two branches
            // never overlap.
            if (requestType.contains("MED_TALK_LIKE_POST")) {
                LikeData likeData = (LikeData) appData.getData();
                feedAdapter.updateItem(likeData);

            } else if (requestType.contains("MED_TALK_UN_LIKE_POST")) {
                LikeData likeData = (LikeData) appData.getData();
                feedAdapter.updateItem(likeData);
            } else {
                if (appData.isSucceeded()) {
                    switch (requestType) {
                        case "MED_TALK_MY_POST":
                        case "MED_TALK_ALL_POST":

                            if (appData.getData() != null) {
                                // For feed requests the parser's data is expected to be a list of
                                // feed items, handed to the adapter unchanged.
                                List feedDataArrayList = (ArrayList) appData.getData();
                                if (feedDataArrayList != null && feedDataArrayList.size() > 0) {
                                    feedAdapter.addItem(feedDataArrayList);
                                    pageNo++;
                                } else {
                                    // An empty page marks the end of the feed, so later scrolling
                                    // requests nothing more.
                                    isLastPage = true;
                                }
                            }
                            break;
                    }
                } else {
                    // Unsuccessful feed responses go to the host activity's common error handling,
                    // but only while the fragment is attached.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).handleCommonErrors(appData);
                    }
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestType) {
        // Views and flags are touched only while attached; the toast needs the activity.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            isMoreItemsLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestType) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            isMoreItemsLoading = false;
            ((BaseActivity) getActivity()).showLongToast(e.toString());
        }
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // Relies on the LinearLayoutManager set in initializeViews. With 10 items, a last
            // visible position of 9 returns true and 8 returns false.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLike(boolean isLike, int position, String postId) {
        // A null post id is ignored, so no request is sent.
        if (postId != null) {
            if (isLike) {
                likeAPost(position, postId);
            } else {
                unLikeAPost(position, postId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Pairs with the unregister in onStop, so comment updates arrive only while the
            // fragment is started; registration errors are logged, not thrown.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("COMMENT_RECEIVER"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged here.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 is the default for a missing extra, so only broadcasts carrying a position reach
            // the adapter.
            int position = intent.getIntExtra("position", -1);
            if (position != -1) {
                feedAdapter.updateComment(position);
            }
        }
    };
}
