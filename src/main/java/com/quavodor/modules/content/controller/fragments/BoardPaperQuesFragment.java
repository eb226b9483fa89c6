/*
 * Shows board-paper questions for one chapter through a two-step load. A content request tagged
 * "BOARD_PAPER_QUES" returns the chapter's SLO entries, and their ids are joined into a
 * comma-separated string. That string drives a second request tagged
 * "get_questions_for_BOARD_PAPER", whose result fills the RecyclerView. Both replies come back
 * through onAPIResponse, which picks its branch by request tag. A radio group chooses whether the
 * second request covers all boards or CBSE only, and any change restarts the whole chain.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.widgets.HeaderDecoration;
import com.quavodor.application.widgets.VerticalSpaceItemDecoration;
import com.quavodor.modules.content.controller.adapter.BoardPaperQuestionListAdapter;
import com.quavodor.modules.content.model.data.ChapterSlosData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;

import org.json.JSONException;

public class BoardPaperQuesFragment extends Fragment
    implements OnAPIResponseListener, RadioGroup.OnCheckedChangeListener {
  /**
   * Latest question list from the second request; each reply replaces it wholesale before it is
   * handed to the adapter.
   */
  private ArrayList<QuestionData> testQuestionDataList = new ArrayList<>();
  private ProgressBar progressBar;
  private RecyclerView lvQuestionList;
  private ArrayList<ChapterSlosData> mSlosDataList;
  /**
   * SLO ids joined with commas, so ids 4, 7 and 9 give "4,7,9"; getQuestions resets it to empty so
   * a new chain does not append to the old string.
   */
  private String mCommaSepSloIds;
  private int mSubjectId;
  private TextView tvNodata;
  private RadioGroup filterParent;

  /**
   * Chooses which TestManager call the second request uses: false, the default, asks for all
   * boards and true asks for CBSE only.
   */
  private boolean isCbseBoardSelected;
  private int chapterId;

  public BoardPaperQuesFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is used without a null check, so the fragment must be built through
    // newInstance with a bundle; a missing key reads as 0 from getInt.
    chapterId = this.getArguments().getInt("chapter1d");
    mSubjectId = this.getArguments().getInt("subjectId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View viewGroup = inflater.inflate(R.layout.board_paper_ques_fragment, container, false);
    progressBar = (ProgressBar) viewGroup.findViewById(R.id.progress_bar);
    lvQuestionList = (RecyclerView) viewGroup.findViewById(R.id.recyclerView);
    tvNodata = (TextView) viewGroup.findViewById(R.id.tvNodata);
    filterParent = (RadioGroup) viewGroup.findViewById(R.id.filterParent);
    filterParent.setOnCheckedChangeListener(this);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    lvQuestionList.setLayoutManager(layoutManager);
    VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration(15);
    lvQuestionList.addItemDecoration(dividerItemDecoration);
    lvQuestionList.addItemDecoration(
        new HeaderDecoration(getActivity(), lvQuestionList, R.layout.view_header));
    // Starts the load chain as soon as the views are bound, because both callbacks write to those
    // views.
    getQuestions(chapterId);
    return viewGroup;
  }

  public static BoardPaperQuesFragment newInstance(Bundle bundle) {
    BoardPaperQuesFragment f = new BoardPaperQuesFragment();
    f.setArguments(bundle);
    return f;
  }

  /**
   * Clears the id string, the empty-state text and the adapter, then sends the first request,
   * whose reply lands in the "BOARD_PAPER_QUES" branch of onAPIResponse.
   */
  private void getQuestions(int chapterId) {
    mCommaSepSloIds = "";
    tvNodata.setVisibility(View.GONE);
    lvQuestionList.setAdapter(null);
    ContentParser slosDataParser = new ContentParser(chapterId);
    ContentManager slosManager = new ContentManager(slosDataParser, this);
      slosManager.getBoardPaperQues("BOARD_PAPER_QUES", chapterId);
  }

  @Override
  public void onAPIResponse(AppData appData, String requestTag) {
    // Hidden on every reply, including failed ones; the SLO branch turns it back on just before
    // the second request.
    progressBar.setVisibility(View.GONE);
    if (appData != null) {
      if (appData.isSucceeded()) {
        switch (requestTag) {
          case "get_questions_for_BOARD_PAPER":
            // For this tag the data is cast to a list of QuestionData; a null or empty list shows
            // the no-data text instead of touching the adapter.
            ArrayList<QuestionData> questionDataList = (ArrayList<QuestionData>) appData.getData();
            testQuestionDataList = questionDataList;
            if (null != testQuestionDataList && testQuestionDataList.size() > 0) {
              if (lvQuestionList != null) {
                // Reuses an attached adapter by swapping in the new data, otherwise creates one;
                // getQuestions clears the adapter, so after a reload a fresh one is made.
                BoardPaperQuestionListAdapter testQuestionsListAdapter =
                    (BoardPaperQuestionListAdapter) lvQuestionList.getAdapter();
                if (testQuestionsListAdapter != null) {
                  testQuestionsListAdapter.setJeeQuestionData(testQuestionDataList);
                  testQuestionsListAdapter.notifyDataSetChanged();
                } else {
                  BoardPaperQuestionListAdapter quesList =
                      new BoardPaperQuestionListAdapter(
                          testQuestionDataList, getActivity(), mSubjectId);
                  lvQuestionList.setAdapter(quesList);
                }
              }
            } else {
              tvNodata.setVisibility(View.VISIBLE);
              tvNodata.setText("No Questions Found");
            }
            break;
          case "BOARD_PAPER_QUES":
            if (appData.getData() != null)
              mSlosDataList = (ArrayList<ChapterSlosData>) appData.getData();
            if (mSlosDataList != null) {
              // Adds a comma after every entry except the last: ids 4, 7, 9 build "4," then "4,7,"
              // then "4,7,9".
              for (int index = 0; index < mSlosDataList.size(); index++) {
                if (index != mSlosDataList.size() - 1) {
                  mCommaSepSloIds += mSlosDataList.get(index).getSloId() + ",";
                } else {
                  mCommaSepSloIds += mSlosDataList.get(index).getSloId();
                }
              }
            }
            // An empty string means no SLO ids came back, so no question request is sent and the
            // no-data text shows.
            if (!mCommaSepSloIds.equals("")) {
              progressBar.setVisibility(View.VISIBLE);
              // Both branches use the same tag, so the reply reaches the same list-filling case
              // whichever board is chosen.
              if(!isCbseBoardSelected) {
                TestManager testManager = new TestManager(new TestParser(), this);
                testManager.getAllBoardPaperQuestions("get_questions_for_BOARD_PAPER", mCommaSepSloIds);
              }else {
                TestManager testManager = new TestManager(new TestParser(), this);
                testManager.getCbseBoardPaperQuestions("get_questions_for_BOARD_PAPER", mCommaSepSloIds);
              }
            } else {
              tvNodata.setVisibility(View.VISIBLE);
              tvNodata.setText("No Questions Found");
            }
            break;
        }
      } else {
        // Failed replies go to the host activity's shared handler, and the cast requires the host
        // to be a BaseActivity.
        if (getActivity() != null) {
          ((BaseActivity) getActivity()).handleCommonErrors(appData);
        }
      }
    }
  }

  @Override
  public void onInternalServerError(String ex, String requestTag) {
    // The progress bar is only hidden while the fragment is attached, and the error text is shown
    // as a long toast through the host.
    if (getActivity() != null) {
      progressBar.setVisibility(View.GONE);
      ((BaseActivity) getActivity()).showLongToast(ex);
    }
  }

  @Override
  public void onAPIParsingException(JSONException ex, String requestTag) {
    if (getActivity() != null) {
      progressBar.setVisibility(View.GONE);
      ((BaseActivity) getActivity()).showLongToast(ex.toString());
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup viewGroup, int checkedId) {
    switch (checkedId) {
      case R.id.allBoards:
        isCbseBoardSelected = false;
        getQuestions(chapterId);
        break;
      case R.id.cbseBoard:
        isCbseBoardSelected = true;
        getQuestions(chapterId);
        break;
    }
  }
}
