/*
 * Shows one ask-and-answer dashboard tab as a paged list of questions, with the tab type given to
 * newInstance choosing which request fills it. Each fetch adds 10 to a shared offset and asks for
 * 10 items. onAPIResponse then either replaces the list (offset 0) or appends a page, while the
 * three failure callbacks step the offset back. Reaching the end of the list adds a null loader
 * row and fetches the next page. Swipe-to-refresh, a changed filter or a switched sub-tab reset
 * the offset to -10, so the next fetch starts at 0; the latest tab caches its first page to a file
 * and shows it before the network replies.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.modules.ana.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Receives request results as the OnAPIResponseListener of every manager it creates, and
 * add-answer taps from the adapter as its AddAnswerClickListener.
 */
public class AnaDashboardTabFragment extends Fragment implements OnAPIResponseListener, AnADashboardRecyclerViewAdapter.AddAnswerClickListener {

    private ProgressBar progressBar;
    private View filterIndicator;
    private RecyclerView recyclerViewQuesList;
    private TextView tvEmptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout myQnATabLayout;
    private AnADashboardRecyclerViewAdapter quesAdapter;
    private FloatingActionButton ivAnAFilter;
    private RelativeLayout rlContentHolder;
    private LottieAnimationView lottieAnimationView;

    /**
     * Rows shown by the adapter; a null entry at the end stands for the loading footer while a
     * further page is being fetched.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;

    /**
     * Offset of the last page asked for. It starts one step below 0 because every fetch method
     * adds 10 before sending, so the first request goes out with 0, the next with 10, then 20.
     */
    private int offset = -10;

    /**
     * Starts as a fresh filter; the fetch methods check isFilterApplied on it to choose between
     * its board and grade and those of the saved profile.
     */
    private AnAFilterData anAFilterData = new AnAFilterData();

    /**
     * Request codes that onActivityResult uses to tell a filter result from an add-answer result.
     */
    private final int FILTER_REQUEST_CODE = 1987;
    private final int ADD_ANSWER_REQUEST_CODE = 1988;

    /**
     * Stores the tab type under "AnATabType"; every later branch reads it back from the arguments,
     * so it should be one of the ANA_TAB_TYPE values.
     */
    public static AnaDashboardTabFragment newInstance(int AnATabType) {
        Bundle args= new Bundle();
        args.putInt("AnATabType", AnATabType);

        AnaDashboardTabFragment fragment = new AnaDashboardTabFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ana_dashboard_tab, container, false);
        // Views and the adapter must exist before handleMyQnATabs wires the tab listener and
        // before the first fetch, whose callbacks touch both.
        initView(view);
        handleMyQnATabs();
        getAnAQuestionList(false);
        return view;
    }

    /**
     * Only the my-questions-and-answers tab type shows the sub-tab bar and hides the filter
     * button; other tab types skip this method's work.
     */
    private void handleMyQnATabs() {
        Bundle bundle = getArguments();
        if(bundle != null && bundle.getInt("AnATabType") == ANA_TAB_TYPE.MY_QNA) {
            myQnATabLayout.setVisibility(View.VISIBLE);
            ivAnAFilter.setVisibility(View.GONE);

            myQnATabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Each sub-tab maps to a question status sent to the server, and the adapter
                    // is put back into its loading state before that status is fetched.
                    showProgressBar(true);
                    switch (tab.getPosition()) {
                        case MY_QnA_TABS.MY_QUESTIONS: {
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYQUESTIONS);
                            break;
                        }
                        case MY_QnA_TABS.MY_ANSWERS:
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYANSWERS);
                            break;
                        case MY_QnA_TABS.MY_FOLLOWED_QUES:
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYFOLLOWUP);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Switching sub-tabs drops the old rows and resets the offset, so the fetch
                    // made on selecting the next tab asks for offset 0 and is handled as a first
                    // page.
                    offset = -10;
                    questionsList.clear();
                    quesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });
        }

    }

    /**
     * Sub-tab positions in the TabLayout, matched against getPosition and getSelectedTabPosition.
     */
    interface MY_QnA_TABS {
        int MY_QUESTIONS = 0;
        int MY_ANSWERS = 1;
        int MY_FOLLOWED_QUES = 2;
    }

    private void getAnAQuestionList(boolean isLoadmore) {
        // The full-screen spinner shows only for a first load; a load-more relies on the null
        // footer row instead. A tab type outside ANA_TAB_TYPE matches no case and sends nothing.
        showProgressBar(!isLoadmore);
        Bundle bundle = getArguments();
        if(bundle != null) {
            switch (bundle.getInt("AnATabType")) {
                case ANA_TAB_TYPE.MY_BATCH:
                    getMyBatchQuestions();
                    break;
                case ANA_TAB_TYPE.EXPERT_ANSWERED:
                    getExpertAnsweredQuestions();
                    break;
                case ANA_TAB_TYPE.MY_QNA:
                    getMyQnA();
                    break;
                case ANA_TAB_TYPE.LATEST:
                    getLatestQuestions();
                    break;

            }
        }
    }

    /**
     * Reloads whichever sub-tab is selected; with none selected, getSelectedTabPosition returns -1
     * and no request is sent.
     */
    private void getMyQnA() {
        switch (myQnATabLayout.getSelectedTabPosition()) {
            case MY_QnA_TABS.MY_QUESTIONS:
                getMyQuesAndAns(CommonConstants.MYQUESTIONS);
                break;
            case MY_QnA_TABS.MY_ANSWERS:
                getMyQuesAndAns(CommonConstants.MYANSWERS);
                break;
            case MY_QnA_TABS.MY_FOLLOWED_QUES:
                getMyQuesAndAns(CommonConstants.MYFOLLOWUP);
                break;
        }
    }

    private void getRecommendedQuestions() {
        offset += 10;
        AskAnswerManager AskAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle args = new Bundle();
        if(anAFilterData.isFilterApplied()) {
            args.putString("curriculumId", anAFilterData.getSelectedBoardId()+"");
            args.putString("gradeId", anAFilterData.getSelectedGradeId()+"");
        } else {
            args.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            args.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }
        args.putString("limit", String.valueOf(10));
        args.putString("offset", String.valueOf(offset));

        AskAnswerManager.AsknAnswerGetRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG", args, anAFilterData);
    }

    /**
     * The status goes both into the request and into the parser. The reply comes back under
     * MY_QUESTION_ANSWER_TAG, the only tag that also updates the adapter's my-question flag.
     */
    private void getMyQuesAndAns(String questionStatus) {
        offset += 10;
        AskAnswerManager AskAnswerManager = new AskAnswerManager(new AskAnswerParser(questionStatus), this);
        Bundle args = new Bundle();

        args.putString("questionStatus", String.valueOf(questionStatus));
        args.putString("limit", String.valueOf(10));
        args.putString("offset", String.valueOf(offset));

        AskAnswerManager.muQuestionAnswerData("MY_QUESTION_ANSWER_TAG", args);
    }

    /**
     * This request is keyed by purchased content instead of board and grade: the subject ids of
     * bought live classes and the batch ids of paid courses, as worked out by their managers.
     */
    private void getMyBatchQuestions() {
        offset += 10;
        AskAnswerManager AskAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        ProductManager productManager = new ProductManager();

        String mSubjectIds = productManager.getPurchasedLiveClassSubjectIds(productManager.getPaidCourseIdsSet());
        String topicId = new LiveClassManager().getCommaSeparatedBatchIdsFor(productManager.getPaidCourseIdsSet());
        // When there are no batch ids, "0" is sent in place of an empty topic id.
        if(TextUtils.isEmpty(topicId))
            topicId = "0";
        Bundle args = new Bundle();
        args.putString(CommonConstants.TOPIC_ID, topicId);
        args.putString("subjectId", mSubjectIds);
        args.putString("limit", String.valueOf(10));
        args.putString("offset", String.valueOf(offset));

        AskAnswerManager.myBatchQuestionAnswerData("MY_BATCH_QUESTION_ANSWER_TAG", args, anAFilterData);
    }

    /**
     * Board and grade come from the filter when one is applied and from the saved profile
     * otherwise; appending "" turns the filter ids into strings.
     */
    private void getExpertAnsweredQuestions() {
        offset += 10;
        AskAnswerManager AskAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle args = new Bundle();
        if(anAFilterData.isFilterApplied()) {
            args.putString("curriculumId", anAFilterData.getSelectedBoardId()+"");
            args.putString("gradeId", anAFilterData.getSelectedGradeId()+"");
        } else {

            args.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            args.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }
        args.putString("limit", String.valueOf(10));
        args.putString("offset", String.valueOf(offset));

        AskAnswerManager.getAskandAnswerQuestionList("ASK_AND_ANSWER_TAG", args, anAFilterData);
    }

    /**
     * Takes the same board, grade, limit and offset rules as the expert-answered tab, but asks for
     * the open question list.
     */
    private void getLatestQuestions() {
        offset += 10;
        AskAnswerManager AskAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);

        Bundle args = new Bundle();

        args.putString("offset", String.valueOf(offset));
        args.putString("limit", String.valueOf(10));
        if(anAFilterData.isFilterApplied()) {
            args.putString("curriculumId", anAFilterData.getSelectedBoardId()+"");
            args.putString("gradeId", anAFilterData.getSelectedGradeId()+"");
        } else {
            args.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            args.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }
        AskAnswerManager.getOpenQuestionList("POST_OPEN_QUESTION_TAG", args, anAFilterData);
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The spinner and the swipe-refresh indicator are stopped first, on success and failure
        // alike, so neither stays visible once a reply arrives.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        // A null or unsuccessful reply counts as a failed page, and the host activity, cast to
        // BaseActivity, runs its common error handling.
        if(data == null || !data.isSucceeded()) {
            onPageFailed();
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
            }
            return;
        }

        // Each list request returns AskandAnswerInitData. Only the personal-questions request
        // passes true, so only it changes the adapter's my-question flag.
        switch (requestTag) {
            case "ASK_AND_ANSWER_RECOMMENDED_TAG":
            case "ASK_AND_ANSWER_TAG":
            case "POST_OPEN_QUESTION_TAG":
            case "MY_BATCH_QUESTION_ANSWER_TAG":
                addQuestionsInList((AskandAnswerInitData) data, false);
                break;

            case "MY_QUESTION_ANSWER_TAG":
                addQuestionsInList((AskandAnswerInitData) data, true);
                break;
        }
    }

    /**
     * A server error follows the same path as a failed reply, then shows the message as a long
     * toast.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        onPageFailed();
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException err, String requestTag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        onPageFailed();
        if(getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(err.getMessage());
    }

    /**
     * A failed page takes its offset step back, so the next load asks for that page again.
     */
    private void onPageFailed() {
        // An offset above 0 means the failed call was a load-more, so its null footer row is taken
        // off. Example: a load-more sent with 20 fails, the footer goes and the offset drops to
        // 10, so the next load-more sends 20 again; a failed first page drops 0 to -10.
        if(offset > 0) {
            removeLoadMoreLoader();
        }
        offset -= 10;
        quesAdapter.setLoaded();
    }

    /**
     * Removes the last row, expected to be the null footer. On an empty list remove(-1) throws;
     * that is caught and printed, and the list stays as it was.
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
     * isChangeMyQuestion is true only for the personal-questions response.
     */
    private void addQuestionsInList(AskandAnswerInitData askandAnswerInitData, boolean isChangeMyQuestion) {
        if(isChangeMyQuestion) {
            quesAdapter.setMyQuestion(askandAnswerInitData.isMyQuestion());
        }
        quesAdapter.setAnAInitData(askandAnswerInitData);
        // Offset 0 marks a first page: the rows are replaced, the empty view is updated and, for
        // the latest tab, the page is cached.
        if(offset == 0) {
            questionsList.clear();
            questionsList.addAll(askandAnswerInitData.getQuestionList());
            refreshViewOnListSizeChange(askandAnswerInitData.getMyQnaInnerTabItemName());
            quesAdapter.notifyDataSetChanged();
            cacheFirstLotOfQuestions(askandAnswerInitData);
        } else {
            // A later page first takes off the null footer added by onLoadMore, then appends each
            // question with its own insert notice below the existing rows.
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            for(int i=0; i<askandAnswerInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnswerInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
        }
        // Called on both paths so the adapter can start the next load-more.
        quesAdapter.setLoaded();
    }

    /**
     * Only the latest tab caches, wrapping the data in AppData and writing it under
     * LATEST_CACHE_FILE; any failure is printed and the shown list is left unchanged.
     */
    private void cacheFirstLotOfQuestions(AskandAnswerInitData askandAnswerInitData) {
        if(getActivity() != null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
                try {
                    new AnAManager().saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE, new AppData().setData(askandAnswerInitData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exceptions are caught and printed, so a call made before progressBar is set does not stop
     * the callback that made it.
     */
    private void showProgressBar(boolean isShow) {
        try {
            if(isShow) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        filterIndicator = view.findViewById(R.id.filterIndicator);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The color is read from the activity's resources, so it is set only while the fragment is
        // attached.
        if(getActivity() != null)
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        recyclerViewQuesList = (RecyclerView) view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = (TextView) view.findViewById(R.id.empty_view);
        myQnATabLayout = (TabLayout) view.findViewById(R.id.myQnATabs);
        ivAnAFilter = (FloatingActionButton) view.findViewById(R.id.ivAnAFilter);
        // Opens the filter screen with the current filter and the tab type. The chosen filter
        // comes back through onActivityResult under FILTER_REQUEST_CODE, and the tap is logged as
        // an analytics event.
        ivAnAFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    Intent intent = new Intent(getActivity(), AnAFilterActivity.class);
                    intent.putExtra("anAFilterData", anAFilterData);
                    intent.putExtra("AnATabType", getArguments().getInt("AnATabType"));
                    startActivityForResult(intent, FILTER_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
                    AppUtils.trackWebEngageEvent("Filter Fab");
                }
            }
        });

        rlContentHolder = (RelativeLayout) view.findViewById(R.id.rlContentHolder);

        // Setting a listener makes the holder clickable, so taps on it are consumed there and do
        // not reach views beneath it.
        rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dummy implementations
            }
        });

        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.lottieAnimationView);
        // The chat animation plays once from the bundled asset.
        lottieAnimationView.loop(false);
        lottieAnimationView.setAnimation("lottie/white_chat.json");
        lottieAnimationView.playAnimation();

        // The list must exist before initRecyclerView, which hands it to the adapter and may fill
        // it from the cache.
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
     * The adapter builds the add-answer intent; starting it for a result lets onActivityResult
     * raise that question's answer count.
     */
    @Override
    public void onClickAddAnswer(Intent addAnswerIntent) {
        startActivityForResult(addAnswerIntent, ADD_ANSWER_REQUEST_CODE);
    }

    private void reloadRecyclerView() {
        // Resetting to -10 makes the fetch send offset 0, so addQuestionsInList replaces the list
        // instead of appending to it.
        offset = -10;
        quesAdapter.setIsLoading();
        getAnAQuestionList(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILTER_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The filter screen returns the whole filter; the list reloads with it, and
                    // the indicator shows whether a filter is now applied.
                    anAFilterData = data.getParcelableExtra("anAFilterData");
                    reloadRecyclerView();
                    if(anAFilterData.isFilterApplied()){
                        filterIndicator.setVisibility(View.VISIBLE);
                    } else {
                        filterIndicator.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case ADD_ANSWER_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // Both extras default to -1 when absent; increaseAnswerCount ignores a
                    // negative position.
                    int position = data.getIntExtra("position", -1);
                    int questionId = data.getIntExtra("questionId", -1);
                    increaseAnswerCount(position, questionId);
                }
            }
        }
    }

    private void increaseAnswerCount(int position, int questionId) {
        // Only an in-range position is changed. The count is stored as a string, parsed with a
        // fallback of 0 and written back one higher, so "4" becomes "5". Then just that row is
        // redrawn.
        if(questionsList != null && position >= 0 && questionsList.size() > position) {
            int answerCount = AppUtils.parseInt(questionsList.get(position).getQuestion().getNoOfComments(), 0);
            answerCount = answerCount + 1;
            questionsList.get(position).getQuestion().setNoOfComments(""+answerCount);
            quesAdapter.notifyItemChanged(position);
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        // Ten-inch tablets get a two-column staggered grid without dividers; other devices get a
        // single column with a divider drawable between rows.
        if(((BaseActivity)getActivity()).checkIsTablet10Inch()) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerViewQuesList.setLayoutManager(staggeredGridLayoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewQuesList.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
            recyclerViewQuesList.addItemDecoration(dividerItemDecoration);
        }
        AskandAnswerInitData askandAnswerInitData = null;
        Bundle bundle = getArguments();
        // The latest tab fills the list from its cached first page before any request returns, and
        // the adapter gets the cached init data; other tabs pass null.
        if(bundle != null && bundle.getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
            askandAnswerInitData = readLastSavedLatestQuestionFromCache();
            if(askandAnswerInitData != null) {
                questionsList.clear();
                questionsList.addAll(askandAnswerInitData.getQuestionList());
            }
        }

        quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        quesAdapter.setAnAInitData(askandAnswerInitData);
        recyclerViewQuesList.setAdapter(quesAdapter);
        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No load-more starts while a swipe refresh is running, since that refresh is
                // already reloading from offset 0.
                if(swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // The null row is the loading footer; addQuestionsInList or onPageFailed removes
                // it when the page arrives or fails.
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                getAnAQuestionList(true);
            }
        });
    }

    /**
     * Returns null when nothing was saved or reading the file throws an IOException.
     */
    private AskandAnswerInitData readLastSavedLatestQuestionFromCache() {
        AskandAnswerInitData askandAnswerInitData = null;
        try {
            AppData appData = new AnAManager().getDeSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE);
            if(appData != null) {
                askandAnswerInitData = (AskandAnswerInitData) appData.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return askandAnswerInitData;
    }

    private void refreshViewOnListSizeChange(String tabItemName) {
        // With no rows the list is hidden in favor of the empty text. The text reads "No Answers"
        // only when the inner tab name matches MYANSWERS, ignoring case, and "No Questions"
        // otherwise.
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(tabItemName) && tabItemName.equalsIgnoreCase(CommonConstants.MYANSWERS))
                 tvEmptyView.setText("No Answers");
            else
                tvEmptyView.setText("No Questions");
        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Tab types given to newInstance and read back from "AnATabType"; LATEST_CACHE_FILE names the
     * file that holds the latest tab's cached first page.
     */
    public interface ANA_TAB_TYPE {
        int MY_BATCH = 0;
        int EXPERT_ANSWERED = 1;
        int MY_QNA = 2;
        int LATEST = 3;
        String LATEST_CACHE_FILE = "ana_latest_questions_cache_file";
    }

}
