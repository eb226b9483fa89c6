/*
 * Shows one list of doubt questions, open or closed as chosen by the AnATabType argument, and
 * pages through it ten at a time. Each request sends the current offset and limit plus an
 * open/closed flag pair. A response at offset 0 replaces the list, and any later one is appended
 * after a load-more, with the adapter notified of each change. Load-more adds a null row as a
 * loading footer, and the response or error that follows removes it. An empty list shows either an
 * empty-state text or an ask button, and the first page of closed questions is cached to storage.
 */
package com.quavodor.modules.doc.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.adapters.DocDashboardRecyclerViewAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DocQuestionFragment extends Fragment implements DocDashboardRecyclerViewAdapter.AddAnswerClickListener, OnAPIResponseListener {

    /**
     * Page size sent with every request, and the step by which offset moves.
     */
    private final int LIMIT_VALUE = 10;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewQuesList;
    private DocDashboardRecyclerViewAdapter quesAdapter;
    private List<AskandAnswerExpertQuestionList> questionsList;
    /**
     * Starts one page below zero because getMyQuesAndAns adds LIMIT_VALUE before each request. The
     * first request therefore goes out with offset 0, then 10, 20 and so on.
     */
    private int offset = 0 - LIMIT_VALUE;
    private TextView tvEmptyView;
    private TextView tv_askQuestion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_dashboard, container, false);
        initUi(view);
        // The first load passes false, so the central progress bar shows instead of a footer row.
        getAnAQuestionList(false);
        return view;
    }

    private void initUi(View view) {

        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (getActivity() != null) {
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        }
        recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = view.findViewById(R.id.empty_view);
        tv_askQuestion = view.findViewById(R.id.tv_askQuestion);
        tv_askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(DoubtQuestionScreen.class);
                    AppUtils.trackWebEngageEvent("DOC_Ask_Button");
                }
            }
        });
        // Created before initRecyclerView, which passes this list to the adapter.
        questionsList = new ArrayList<>();

        initRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadRecyclerView();
            }
        });
    }

    /**
     * Pull-to-refresh restarts paging. Offset goes back to -10, so the next request is sent with 0
     * and addQuestionsInList replaces the list instead of appending. The two adapter calls run
     * before that request is sent.
     */
    private void reloadRecyclerView() {
        offset = 0 - LIMIT_VALUE;
        quesAdapter.setIsLoading();
        quesAdapter.resetLoadMoreRequirement();
        getAnAQuestionList(false);
    }

    /**
     * The central progress bar shows only for a first load or reload, while a load-more relies on
     * the null footer row. With no arguments, or a tab type other than OPEN or CLOSE, no request
     * is sent and offset is left unchanged.
     */
    private void getAnAQuestionList(boolean isLoadMore) {
        showProgressBar(!isLoadMore);
        Bundle  bundle =getArguments();
        if (bundle != null) {
            int type = bundle.getInt("AnATabType");

            switch (type) {
                case ANA_TAB_TYPE.OPEN:
                    getMyQuesAndAns(true);
                    break;
                case ANA_TAB_TYPE.CLOSE:
                    getMyQuesAndAns(false);
                    break;
            }
        }
    }


    /**
     * Advances offset before sending; the error callbacks step it back after a failed load-more.
     * The last two arguments are the flag pair: the open tab sends 1,0 and the closed tab sends
     * 0,1.
     */
    private void getMyQuesAndAns(boolean isOpen) {
        offset += LIMIT_VALUE;
        DocManager AnAManager = new DocManager(new DocParser(), this);

        if(isOpen){
            AnAManager.getChatQuestionList("req_tag_get_chat_questionlist", offset, LIMIT_VALUE, 1,0);

        }else{
            AnAManager.getChatQuestionList("req_tag_get_chat_questionlist", offset, LIMIT_VALUE, 0,1);

        }
    }


    /**
     * Every response ends both the central bar and the swipe spinner. A successful response with
     * tag req_tag_get_chat_questionlist is added to the list, and successes with other tags are
     * ignored. A failure goes to the activity's common error handling after the views are updated.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "req_tag_get_chat_questionlist":
                    addQuestionsInList((AskandAnswerInitData) appData);
                    break;
            }
        } else {

            // An offset above 0 means the failed request was a load-more, so the footer row is
            // present and paging stops there. At offset 0 only the empty-state views are updated.
            if (offset > 0) {
                removeLoadMoreLoader();
                quesAdapter.loadMoreNotNeededAnyMore();
            } else {
                refreshViewOnListSizeChange();
            }
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    /**
     * For a failed load-more, the footer row is removed and offset steps back one page so the next
     * scroll requests the same page again. For example, a failure at offset 20 leaves 10, and the
     * next load-more sends 20 again. setLoaded runs in both cases.
     */
    @Override
    public void onInternalServerError(String err, String requestTag) {

        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= LIMIT_VALUE;
        }
        quesAdapter.setLoaded();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(err);
        }
    }

    /**
     * Handled like onInternalServerError, with the exception message as the toast text.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= LIMIT_VALUE;
        }
        quesAdapter.setLoaded();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(e.getMessage());
        }
    }


    /**
     * Stores the response on the adapter, then branches on offset, where 0 means the first page of
     * a load or reload.
     */
    private void addQuestionsInList(AskandAnswerInitData askandAnswerInitData) {
        quesAdapter.setAnAInitData(askandAnswerInitData);
        if (offset == 0) {
            /*
             * Code to display first lot of questions.
             */
            questionsList.clear();
            questionsList.addAll(askandAnswerInitData.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
            // Only the first page reaches the cache; later pages are never saved.
            cacheFirstLotOfQuestions(askandAnswerInitData);

        } else {
            /*
             * code to display further lots of questions appended to first lot of data.
             */

            questionsList.remove(questionsList.size() - 1);
            // The null footer was the last row, so its former index equals the new size. For
            // example, 11 rows including the footer become 10, and index 10 is reported removed.
            quesAdapter.notifyItemRemoved(questionsList.size());
            // Rows are appended one at a time, each with an insert notice for its new last index.
            for (int i = 0; i < askandAnswerInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnswerInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }

            // An empty page means the end of the list, so the adapter stops asking for more.
            if (askandAnswerInitData.getQuestionList().size() == 0) {
                quesAdapter.loadMoreNotNeededAnyMore();
            }
        }

        // Runs after both branches so the adapter can fire the next load-more.
        quesAdapter.setLoaded();

    }

    /**
     * Removes the null footer row. On an empty list, remove(-1) throws and the catch absorbs it,
     * which also skips setLoaded.
     */
    private void removeLoadMoreLoader() {
        try {
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the closed tab's first page is saved, wrapped in AppData under CACHE_FILE. The open
     * tab, a missing activity or missing arguments write nothing, and write failures are only
     * printed.
     */
    private void cacheFirstLotOfQuestions(AskandAnswerInitData askandAnswerInitData) {
        if (getActivity() != null) {

            Bundle bundle = getArguments();
            if(bundle!=null){
                int type = bundle.getInt("AnATabType");

                try {
                    if (type == ANA_TAB_TYPE.CLOSE) {
                        AskAnswerManager askAnswerManager = new AskAnswerManager();
                        askAnswerManager.saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.CACHE_FILE, new AppData().setData(askandAnswerInitData));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * With an empty list the recycler is hidden. On the open tab, a stored doubts config state of
     * 2 shows the empty text (with the config message when it is non-empty) and hides the ask
     * button. Any other state shows the ask button instead. Every other tab shows the empty text,
     * and a non-empty list shows the recycler and hides both.
     */
    private void refreshViewOnListSizeChange() {
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);
            Bundle extras = getArguments();
            if (extras != null && extras.getInt("AnATabType") == ANA_TAB_TYPE.OPEN) {
                if(SharedPrefUtils.getDoubtsOnChatConfigState() == 2){
                    tvEmptyView.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(SharedPrefUtils.getDoubtsOnChatConfigMessage())){
                        tvEmptyView.setText(SharedPrefUtils.getDoubtsOnChatConfigMessage());
                    }
                    tv_askQuestion.setVisibility(View.GONE);
                }else{
                    tvEmptyView.setVisibility(View.GONE);
                    tv_askQuestion.setVisibility(View.VISIBLE);
                }
            } else {
                tvEmptyView.setVisibility(View.VISIBLE);
                tv_askQuestion.setVisibility(View.GONE);
            }

        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
            tv_askQuestion.setVisibility(View.GONE);
        }
    }


    /**
     * to show or hide progress bar
     *
     * @param show true to show the progress bar, false to hide it
     */
    private void showProgressBar(boolean show) {
        // A progress bar that is not yet bound throws here; the catch prints the error instead of
        // crashing.
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * initialize Recycler view.Add layout manager,adapter and data
     */
    private void initRecyclerView() {

        // Fixed size is off because rows are added and removed as pages and the footer arrive.
        recyclerViewQuesList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewQuesList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
        recyclerViewQuesList.addItemDecoration(dividerItemDecoration);
        quesAdapter = new DocDashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        recyclerViewQuesList.setAdapter(quesAdapter);

        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Load-more is skipped while pull-to-refresh runs, because the reload resets
                // offset and would otherwise mix with a page request.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // This null entry is the loading footer. addQuestionsInList and
                // removeLoadMoreLoader rely on it being the last row when the response arrives.
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                getAnAQuestionList(true);
            }
        });

    }

    /**
     * The tab type stored under AnATabType decides the request flags, the empty-state views and
     * whether the first page is cached.
     */
    public static DocQuestionFragment newInstance(int type) {

        DocQuestionFragment fragment = new DocQuestionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("AnATabType", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Left empty, so add-answer clicks from the adapter do nothing in this fragment.
     */
    @Override
    public void onClickAddAnswer(Intent addAnswerIntent) {

    }

    /**
     * OPEN and CLOSE are the tab type values stored in the fragment arguments. CACHE_FILE names
     * the storage for the cached first page of closed questions.
     */
    public interface ANA_TAB_TYPE {
        int OPEN = 0;
        int CLOSE = 1;

        String CACHE_FILE = "ana_expert_questions_cache_file";
    }
}
