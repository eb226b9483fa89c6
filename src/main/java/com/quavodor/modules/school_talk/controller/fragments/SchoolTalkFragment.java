/*
 * Shows a paged feed of school talk questions in a RecyclerView, fetched through SchoolTalkManager
 * and delivered back through the OnAPIResponseListener callbacks under the tag "GET_SCHOOL_TALK".
 * The first response builds an adapter with a synthetic post-your-question card at the top. Later
 * pages, requested from onLoadMore, replace a null loading footer and are appended to the list
 * already shown. Pull to refresh and a card-posted broadcast reset the offset and drop the
 * adapter, so the next response rebuilds the list. Other broadcasts bump a question's answer count
 * and show or hide a progress dialog, and a dialog sends offensive-post reports.
 */
package com.quavodor.modules.school_talk.controller.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.AllCommentsActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.controller.adapters.SchoolTalkAdapter;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import org.json.JSONException;

import java.util.List;

public class SchoolTalkFragment extends Fragment implements OnAPIResponseListener, OnLoadMoreListener, SchoolTalkAdapter.ItemClickEvents {

    private Context mContext;
    private ProgressBar progressBar;
    private FloatingActionButton fabPost;
    private RecyclerView rvTalk;
    /**
     * Card type set on the empty SchoolTalkQuestionData that setAdapter inserts at index 0 of a
     * freshly loaded list.
     */
    public static final int POST_YOUR_QUESTION_CARD = 1;
    /**
     * Decides how the next successful response is used: when null, the response becomes a new
     * adapter; otherwise it is treated as a following page and appended.
     */
    private SchoolTalkAdapter adapter;
    /**
     * Paging offset sent with each request; it grows by limit after every successful response, so
     * it goes 0, 15, 30.
     */
    private int offset = 0;
    /**
     * Only added to offset here and never passed to the manager; the refresh paths reset it to 15.
     */
    private int limit = 15;
    private BroadcastReceiver mCommentReceiver;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Adapter position of the question whose comments were last opened; the comment receiver
     * increments the answer count at this index.
     */
    private int positionToRefresh;
    private SchoolTalkAdapter schoolTalkAdapter;
    private BroadcastReceiver broadcastReceiverPostCard;
    private BroadcastReceiver broadcastReceiverShowLoader;
    public SchoolTalkFragment() {
        // Required empty public constructor
    }

    /**
     * mContext is already set here because onAttach runs before onCreate. The comment receiver
     * stays registered until onDestroy, so answer counts also update while the fragment is
     * stopped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mCommentReceiver = registerCommentReceiver(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCommentReceiver(mContext, mCommentReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These receivers are created here and removed in onStop; the comment receiver is created
        // in onCreate and removed in onDestroy. Each pair must stay matched, since
        // unregistering a receiver that was never registered throws.
        broadcastReceiverPostCard = registerPostCardReceivers(mContext);
        broadcastReceiverShowLoader = registerShowLoaderReceivers(mContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterpostCardReceivers(mContext, broadcastReceiverPostCard);
        unRegisterShowLoaderReceivers(mContext, broadcastReceiverShowLoader);

    }

    /**
     * Each new view starts a fetch at the current offset and adapter state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_school_talk, container, false);
        setUpToolBar(view);
        initializeViews(view);
        getSchoolTalkComments();
        return view;
    }

    private void initializeViews(View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fabPost = view.findViewById(R.id.fabPost);
        rvTalk = view.findViewById(R.id.rvTalk);

        rvTalk.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvTalk.setLayoutManager(linearLayoutManager);
        rvTalk.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));
        // Refresh clears only the field; the old adapter stays attached to rvTalk until a response
        // replaces it, which onSchoolTalkLoadFailed relies on to clean up the visible list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                limit = 15;
                adapter = null;
                getSchoolTalkComments();
            }
        });

        // Opens PostToSchool with isSchoolTalk set; the CARD_POSTED broadcast is what later
        // reloads this list.
        fabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostToSchool.class);
                intent.putExtra("isSchoolTalk", true);
                startActivity(intent);
            }
        });
    }

    /**
     * The cast means this fragment can only be hosted by DashboardActivity; any other host throws
     * ClassCastException here.
     */
    private void setUpToolBar(View view) {
        DashboardActivity lpActivity = (DashboardActivity) getActivity();
        lpActivity.setTheme(0);

        Toolbar toolbarTop = (Toolbar) view.findViewById(R.id.toolbar);

        lpActivity.setSupportActionBar(toolbarTop);
        ActionBar actionBar = lpActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("School Talk");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, so every options item counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return true;
    }

    @Override
    public void onAttach(Context context) {
        // mContext is set here and is used later by the receivers in onCreate and onStart and by
        // the network check.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The progress bar is hidden for any API, including MARK_POST_OFFENSIVE. Only a successful
     * GET_SCHOOL_TALK response reaches setAdapter.
     */
    @Override
    public void onAPIResponse(AppData appData, String whichApi) {

        progressBar.setVisibility(View.GONE);

        if (appData != null && appData.isSucceeded()) {
            if (whichApi.equals("GET_SCHOOL_TALK")) {
                setAdapter((SchoolTalkCommentListData) appData.getData());
            }
        }
    }


    /**
     * Server errors and parse errors for the list request both go to the same cleanup as an
     * offline attempt.
     */
    @Override
    public void onInternalServerError(String message, String whichApi) {
        progressBar.setVisibility(View.GONE);
        if ("GET_SCHOOL_TALK".equals(whichApi)) {
            onSchoolTalkLoadFailed();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String whichApi) {
        progressBar.setVisibility(View.GONE);
        if ("GET_SCHOOL_TALK".equals(whichApi)) {
            onSchoolTalkLoadFailed();
        }
    }

    /**
     * Stops the refresh spinner, removes a pending loading footer from the adapter on screen, and
     * calls setLoaded. For example, 16 entries with null at index 15 become 15 entries, and item
     * 15 is reported as removed.
     */
    private void onSchoolTalkLoadFailed() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The list shown, which is still the old one while a refresh has cleared adapter.
        SchoolTalkAdapter shown = (SchoolTalkAdapter) rvTalk.getAdapter();
        if (shown != null) {
            List<SchoolTalkQuestionData> list = shown.getQuestionDataList();
            // Only a trailing null is removed: the footer exists only when onLoadMore added one,
            // not on a first load or a refresh.
            if (list.size() > 0 && list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
                shown.notifyItemRemoved(list.size());
            }
            // Called for every failure that has a shown adapter, matching what setAdapter does
            // after a page arrives.
            shown.setLoaded();
        }
    }

    /**
     * Offline, no request is made and the call is handled as a failed load. Online, the page at
     * the current offset is requested, and the result returns through the listener callbacks
     * above.
     */
    public void getSchoolTalkComments() {
        if (NetworkUtils.isConnected(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            new SchoolTalkManager(new SchoolTalkParser(), this).getSchooltalkCommentList("GET_SCHOOL_TALK", offset);
        } else {
            onSchoolTalkLoadFailed();
        }
    }

    /**
     * Two paths. With no adapter, the list is rebuilt from this response. Otherwise the loading
     * footer is dropped and this page's questions and user data are appended to the data already
     * shown.
     */
    public void setAdapter(SchoolTalkCommentListData schoolTalkCommentListData) {

        if (adapter == null) {

            // The refresh spinner is stopped only on the rebuild path, since a refresh always
            // clears adapter first.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            SchoolTalkQuestionData schoolTalkQuestionData = new SchoolTalkQuestionData();
            schoolTalkQuestionData.setCardType(POST_YOUR_QUESTION_CARD);
            // Prepending the card shifts every server item by one, so an item at server index 0
            // sits at adapter position 1.
            schoolTalkCommentListData.getQuestionList().add(0, schoolTalkQuestionData);
            // The question list passed separately is the same object held in
            // schoolTalkCommentListData, so the card is present in both.
            adapter = new SchoolTalkAdapter(mContext, schoolTalkCommentListData, schoolTalkCommentListData.getQuestionList(),rvTalk);
            rvTalk.setAdapter(adapter);
        } else {

            // drop the loading footer added in onLoadMore
            adapter.notifyItemRemoved(adapter.getQuestionDataList().size() - 1);

            // Removes the footer at the same index just reported, leaving the list as it was
            // before onLoadMore.
            adapter.getQuestionDataList().remove(adapter.getQuestionDataList().size() - 1);
            adapter.setLoaded();

            SchoolTalkCommentListData shownListData = adapter.getCommentListData();
            // An empty page leaves the list untouched, but offset still advances below.
            if (schoolTalkCommentListData.getQuestionList().size() > 0) {
                List<SchoolTalkQuestionData> schoolTalkQuestionDataList = shownListData.getQuestionList();
                schoolTalkQuestionDataList.addAll(schoolTalkCommentListData.getQuestionList());
                // putAll lets this page's user entries overwrite existing ones with the same key.
                shownListData.getUserData().putAll(schoolTalkCommentListData.getUserData());
                adapter.setCommentListData(shownListData);
                adapter.notifyDataSetChanged();
            }
        }
        // Runs after both paths, so offset moves from 0 to 15 after the first page and to 30 after
        // the second.
        offset = offset + limit;
        // Set on every call because a rebuilt adapter starts without these listeners.
        adapter.setOnLoadMoreListener(this);
        adapter.setItemClickEvents(this);
    }

    /**
     * Adds a null entry as a loading footer only when a non-empty adapter exists, then requests
     * the page at the current offset. setAdapter or onSchoolTalkLoadFailed later removes the
     * footer.
     */
    @Override
    public void onLoadMore() {
        MLog.e("LoadMoreCalled", "true");
        if (adapter != null && adapter.getQuestionDataList().size() > 0) {

            adapter.getQuestionDataList().add(null);
            adapter.notifyItemInserted(adapter.getQuestionDataList().size() - 1);

        }
        getSchoolTalkComments();
    }

    /**
     * The dialog opens only while the attempt field equals the empty string. Submitting a report
     * fills that field with the user id, so the same item does not offer the dialog again.
     */
    @Override
    public void onMarkOffensive(SchoolTalkQuestionData schoolTalkQuestionData,int position) {
        if (schoolTalkQuestionData.getNoOfInAppAttempt().equals("")) {
            showReportPostActionDialog(schoolTalkQuestionData,position);
        }
    }

    /**
     * The position is saved first so the CARD_ACTIONS broadcast can update this row after comments
     * are added. The question id is passed as commentId, and mContext must be a BaseActivity.
     */
    @Override
    public void openCommentActivity(SchoolTalkQuestionData schoolTalkQuestionData, int position) {

        positionToRefresh = position;

        Bundle bundle = new Bundle();
        bundle.putBoolean("keyBoardOpen", false);
        bundle.putInt("commentId", schoolTalkQuestionData.getId());
        ((BaseActivity) mContext).openActivity(AllCommentsActivity.class, bundle);
    }

    /**
     * The context argument is not used; registration and the unregister in onDestroy both go
     * through mContext. Each CARD_ACTIONS broadcast adds one answer to the row at
     * positionToRefresh and redraws that row.
     */
    public BroadcastReceiver registerCommentReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.CARD_ACTIONS");
        BroadcastReceiver commentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    adapter.getQuestionDataList().get(positionToRefresh).setNoOfAnswers(
                            adapter.getQuestionDataList().get(positionToRefresh).getNoOfAnswers() + 1
                    );
                    adapter.notifyItemChanged(positionToRefresh);
                }
            }
        };

        mContext.registerReceiver(commentReceiver, intentFilter);
        return commentReceiver;
    }

    public void unregisterCommentReceiver(Context context, BroadcastReceiver commentReceiver) {
        mContext.unregisterReceiver(commentReceiver);
    }


    /**
     * The parameter named mContext hides the field. The broadcast triggers the same reset as pull
     * to refresh: offset 0, adapter null, then a fresh fetch.
     */
    public BroadcastReceiver registerPostCardReceivers(Context mContext) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.CARD_POSTED");
        BroadcastReceiver postCardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offset = 0;
                limit = 15;
                adapter = null;
                getSchoolTalkComments();
            }
        };

        mContext.registerReceiver(postCardReceiver, intentFilter);
        return postCardReceiver;
    }


    /**
     * Must receive the receiver returned by registerPostCardReceivers; onStop passes the field set
     * in onStart.
     */
    public void unRegisterpostCardReceivers(Context context, BroadcastReceiver postCardReceiver) {
        context.unregisterReceiver(postCardReceiver);
    }

    /**
     * One receiver handles both actions. Because the filter holds only these two, the else branch
     * runs for SHOW_POST_LOADER.
     */
    public BroadcastReceiver registerShowLoaderReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.SHOW_POST_LOADER");
        // PostRipplService ends the loader with HIDE_POST_LOADER once the post is answered.
        intentFilter.addAction("com.quavodor.school.HIDE_POST_LOADER");
        BroadcastReceiver showLoader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.quavodor.school.HIDE_POST_LOADER".equals(intent.getAction())) {
                    ((BaseActivity)mContext).hideProgressDialog();
                } else {
                    ((BaseActivity)mContext).showProgressDialog();
                }
            }
        };

        context.registerReceiver(showLoader, intentFilter);
        return showLoader;
    }

    /**
     * Matches the registration made in onStart and is called from onStop.
     */
    public void unRegisterShowLoaderReceivers(Context context, BroadcastReceiver showLoader) {
        context.unregisterReceiver(showLoader);
    }

    /**
     * Builds a title-less dialog from mark_post_offensive. Cancel only dismisses it; submit needs
     * a selected reason before it reports the post.
     */
    public void showReportPostActionDialog(SchoolTalkQuestionData schoolTalkQuestionData,int position) {

        Dialog reportDialog = new Dialog(mContext);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.mark_post_offensive, null);

        reportDialog.setContentView(view);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Starts with no option checked, so the user must choose a reason before submitting.
        radioGroup.clearCheck();

        Button cancelButton = (Button) view.findViewById(R.id.cancel_Btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();

            }
        });

        Button submitButton = (Button) view.findViewById(R.id.submit_Btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" marks no selection. With nothing checked, the id is -1, the lookup returns
                // null and indexOfChild gives -1, so no case matches and reason stays "0".
                String reason = "0";
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = radioGroup.findViewById(selectedId);

                int answerNumber = radioGroup.indexOfChild(radioButton);

                // The reason comes from the radio button's child index, not its id. For example,
                // the third child gives index 2 and reason "3", so reordering the layout changes
                // the reasons sent.
                switch (answerNumber){
                    case 0:
                        reason = "1";
                        break;
                    case 1:
                        reason = "2";
                        break;
                    case 2:
                        reason = "3";
                        break;
                }

                if (reason.equals("0")) {
                    ((BaseActivity)mContext).showShortToast("Please select a reason.");
                }else {
                    // The item is marked and redrawn before the request is sent. The
                    // MARK_POST_OFFENSIVE response only hides the progress bar in onAPIResponse,
                    // so the local mark stays whatever the request returns.
                    schoolTalkQuestionData.setNoOfInAppAttempt(QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
                    rvTalk.getAdapter().notifyItemChanged(position);
                    new SchoolTalkManager(new SchoolTalkParser(), SchoolTalkFragment.this).postMarkOffensive("MARK_POST_OFFENSIVE", reason, "", schoolTalkQuestionData.getId(), QuavodorApplication.getInstance().getNewProfileData().getUserId(), "1");
                    reportDialog.dismiss();
                }
            }
        });

        reportDialog.show();

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
