/*
 * Lists recommended questions for a subject, textbook and chapter in pages of ten. It loads the
 * first page when the view is created and further pages whenever the adapter asks for more. Each
 * request goes through AskAnswerManager with this fragment as the response listener. The success,
 * server error and parse error callbacks all hide the spinners and then either merge the page into
 * questionsList or roll the offset back. The shared offset, the trailing null placeholder row
 * added for load-more, and the adapter's loading state must stay in step across these calls.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PopularQuestionsFragment extends Fragment implements OnAPIResponseListener, AnADashboardRecyclerViewAdapter.AddAnswerClickListener {
    private String mSubjectId;
    private String mChapterId;
    private String mTextbookId;

    private ProgressBar mProgressBarAsknAns;
    private ProgressBar progressBar;

    private RecyclerView recyclerViewQuesList;
    private TextView tvEmptyView;

    private List<AskandAnswerExpertQuestionList> questionsList;
    private AnADashboardRecyclerViewAdapter quesAdapter;

    private FloatingActionButton ask;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts one step below zero because every fetch adds 10 before sending, so the first request
     * asks for offset 0.
     */
    private int offset = -10;
    private final int ADD_ANSWER_REQUEST_CODE = 1988;

    public PopularQuestionsFragment() {
    }

    public static PopularQuestionsFragment newInstance(String subjectId, String textbookID, String chapterId) {
        PopularQuestionsFragment fragment = new PopularQuestionsFragment();
        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        args.putString("textbookID", textbookID);
        // The chapter key is spelled chapter1d; onCreate reads the same spelling, so both places
        // must change together.
        args.putString("chapter1d", chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString("subjectId");
            mChapterId = getArguments().getString("chapter1d");
            mTextbookId = getArguments().getString("textbookID");
            // A missing chapter or textbook id is sent as "0"; a missing subject id stays null.
            if (mChapterId == null) {
                mChapterId = "0";
            }
            if (mTextbookId == null) {
                mTextbookId = "0";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_question, container, false);
        initView(view);
        showProgressBar(true);
        // The first page is requested right away, with the full-screen progress bar shown until a
        // callback hides it.
        getRecommendedQuestions();
        return view;
    }

    private void getRecommendedQuestions() {
        // Without profile data nothing is sent and the offset is not advanced.
        if(QuavodorApplication.getInstance().getNewProfileData() == null){
            return;
        }
        // Advances the offset before sending: the first call goes from -10 to 0, and later
        // load-more calls request 10, 20 and so on.
        offset = offset + 10;
        AskAnswerManager askandAnsManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle bundle = new Bundle();
        bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
        bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        bundle.putString("chapterId", mChapterId);
        bundle.putString("textbookID", mTextbookId);
        bundle.putString("subjectId", mSubjectId);
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));

        // This tag must match the case in onAPIResponse, or a successful page is silently ignored.
        askandAnsManager.AsknAnswerGetRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG", bundle, null);
    }

    @Override
    public void onAPIResponse(AppData data, String responseAPI) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);

        // A null or unsuccessful result is treated like a failed page, and the activity shows its
        // common error handling.
        if (data != null && data.isSucceeded()) {
            switch (responseAPI) {

                case "ASK_AND_ANSWER_RECOMMENDED_TAG":
                    addQuestionsInList((AskandAnswerInitData) data);
                    break;
            }
        } else {
            onPageFailed();
            if (getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        onPageFailed();
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        onPageFailed();
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(e.getMessage());
    }

    /**
     * A failed page takes its offset step back, so the next load asks for that page again.
     */
    private void onPageFailed() {
        // A positive offset means the failed call was a load-more, so the placeholder row added by
        // onLoadMore is taken off first. Stepping back 10 then makes the next fetch repeat the
        // same page: a failure at 20 returns to 10, and the next call asks for 20 again. A failed
        // first page goes from 0 to -10, so the retry asks for 0.
        if (offset > 0) {
            removeLoadMoreLoader();
        }
        offset = offset - 10;
        quesAdapter.setLoaded();
    }

    private void removeLoadMoreLoader() {
        try {
            // Removes the trailing null placeholder. Notifying at the new size targets the index
            // it occupied: size 11 drops to 10, so item 10 is removed. On an empty list the
            // exception is caught and printed.
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void addQuestionsInList(AskandAnswerInitData askandAnsInitData) {
        quesAdapter.setAnAInitData(askandAnsInitData);
        // Offset 0 means a first load or a refresh, so the list is replaced wholesale and the
        // empty view is updated. Later pages leave the empty view as it is.
        if (offset == 0) {
            questionsList.clear();
            questionsList.addAll(askandAnsInitData.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
        } else {
            // Drops the placeholder row before appending. For example, 10 questions plus the
            // placeholder (size 11) become 10, and the next ten questions land at indices 10 to
            // 19, each announced with its own insert.
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            for (int i = 0; i < askandAnsInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnsInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
        }
        quesAdapter.setLoaded();
    }


    private void showProgressBar(boolean show) {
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

    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        ask = view.findViewById(R.id.fab);

        if (getActivity() != null)
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = view.findViewById(R.id.empty_view);

        // The list must exist before initRecyclerView, because the adapter is built around this
        // same list object.
        questionsList = new ArrayList<>();

        initRecyclerView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadRecyclerView();
            }
        });

        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(AnAPostActivity.class);
                }
            }
        });
    }

    @Override
    public void onClickAddAnswer(Intent addAnswerIntent) {
        // The adapter supplies the intent; the result comes back to onActivityResult under this
        // request code.
        startActivityForResult(addAnswerIntent, ADD_ANSWER_REQUEST_CODE);
    }

    private void reloadRecyclerView() {
        // Resets the offset so the next fetch asks for offset 0, which makes addQuestionsInList
        // replace the list rather than append to it.
        offset = -10;
        quesAdapter.setIsLoading();
        showProgressBar(true);
        getRecommendedQuestions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ANSWER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only results that match this request code and return OK are used; the position extra
            // picks the row to update.
            increaseAnswerCount(data.getIntExtra("position", -1), data.getIntExtra("questionId", -1));
        }
    }

    private void increaseAnswerCount(int position, int questionId) {
        if (questionsList != null && questionsList.size() > position) {
            // The answer count is stored as a string, so it is parsed, incremented and written
            // back, for example "7" becomes "8", and then only that row is rebound.
            int answerCount = AppUtils.parseInt(questionsList.get(position).getQuestion().getNoOfComments(), 0);
            answerCount += 1;
            questionsList.get(position).getQuestion().setNoOfComments("" + answerCount);
            quesAdapter.notifyItemChanged(position);
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        // A 10-inch tablet gets a two-column staggered grid; other devices get a single column
        // with dividers.
        if (((BaseActivity) getContext()).checkIsTablet10Inch()) {
            final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerViewQuesList.setLayoutManager(gridLayoutManager);

        } else {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewQuesList.setLayoutManager(layoutManager);

            DividerItemDecoration verticalItemDecorator = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            verticalItemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
            recyclerViewQuesList.addItemDecoration(verticalItemDecorator);
        }

        if (getArguments() != null) {

        }
        quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        // No init data is set until the first response supplies it.
        quesAdapter.setAnAInitData(null);
        recyclerViewQuesList.setAdapter(quesAdapter);

        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is skipped during a swipe refresh, so a refresh and a next-page
                // request never run together.
                if (swipeRefreshLayout.isRefreshing())
                    return;

                //add progress item
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                // The null row appended here is later removed by addQuestionsInList on success, or
                // by onPageFailed on failure.
                getRecommendedQuestions();
            }
        });
    }

    private void refreshViewOnListSizeChange() {
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

}
