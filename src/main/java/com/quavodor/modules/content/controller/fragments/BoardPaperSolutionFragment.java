/*
 * Renders one board-paper question, its four options and its solution in six WebViews, using a
 * QuestionData passed through the fragment arguments. create packs the question and a page number
 * into a bundle, and onCreate unpacks them and reads the MathJax file text. onCreateView then
 * builds the HTML for each WebView. Any part that contains a "<math" tag is prefixed with that
 * MathJax text before HtmlparsingUtil.manipulateHtml runs. The question type then decides whether
 * the radio-option layout is shown.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.test.main_test.model.data.QuestionData;

import java.util.List;

public class BoardPaperSolutionFragment extends Fragment {
  int pageNumber;
  Float startY = 0f;
  Float endY = 0f;
  int minDiff = 50;
  QuestionData testQuestionData;
  private List<Integer> videoIdsFromContent;
  private String mathJx;

  /**
   * Stores the question as a Serializable and the page number under the same keys that onCreate
   * reads back.
   */
  public static BoardPaperSolutionFragment create(QuestionData questionData, int pageNumber) {
    BoardPaperSolutionFragment fragment = new BoardPaperSolutionFragment();
    Bundle args = new Bundle();
    args.putInt("PageNumber", pageNumber);
    args.putSerializable("QuestionData", questionData);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fragment built without create has null arguments and fails here, so create is the required
    // entry point.
    testQuestionData = (QuestionData) this.getArguments().getSerializable("QuestionData");
    pageNumber = getArguments().getInt("PageNumber");
    // Read once in onCreate and reused for every part containing MathML; it needs the host
    // activity, which is attached by this point.
    mathJx = FileUtils.getMathJaxFile(this.getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The header always shows the fixed word "Question", whatever the page number.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);

    ((TextView) rootView.findViewById(R.id.tvQuestionNumber)).setText("Question");

    ((TextView) rootView.findViewById(R.id.tvSolution)).setVisibility(View.VISIBLE);

    WebView wvQuestion = (WebView) rootView.findViewById(R.id.wvQuestion);
    WebView wvOption1 = (WebView) rootView.findViewById(R.id.wvOption1);
    WebView wvOption2 = (WebView) rootView.findViewById(R.id.wvOption2);
    WebView wvOption3 = (WebView) rootView.findViewById(R.id.wvOption3);
    WebView wvOption4 = (WebView) rootView.findViewById(R.id.wvOption4);
    WebView wvSolution = (WebView) rootView.findViewById(R.id.wvSolution);

    // JavaScript is enabled on all six WebViews so that the injected MathJax script can run. Each
    // view also uses UTF-8 and never reads from the HTTP cache.
    wvQuestion.getSettings().setJavaScriptEnabled(true);
    wvQuestion.getSettings().setDefaultTextEncodingName("utf-8");
    wvQuestion.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvQuestion.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    wvOption1.getSettings().setJavaScriptEnabled(true);
    wvOption1.getSettings().setDefaultTextEncodingName("utf-8");
    wvOption1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvOption1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    wvOption2.getSettings().setJavaScriptEnabled(true);
    wvOption2.getSettings().setDefaultTextEncodingName("utf-8");
    wvOption2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvOption2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    wvOption3.getSettings().setJavaScriptEnabled(true);
    wvOption3.getSettings().setDefaultTextEncodingName("utf-8");
    wvOption3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvOption3.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    wvOption4.getSettings().setJavaScriptEnabled(true);
    wvOption4.getSettings().setDefaultTextEncodingName("utf-8");
    wvOption4.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvOption4.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    wvSolution.getSettings().setJavaScriptEnabled(true);
    wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
    wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    // getQuestion() must not be null, since contains is called on it directly; the same holds for
    // the four options and the solution below.
    String question = "";

    // Only text holding a "<math" tag gets the MathJax prefix plus closing div, body and html tags
    // ahead of its content; plain text is passed on its own.
    if (testQuestionData.getQuestion().contains("<math")) {
      question += mathJx + "</div>" + "</body></html>";
      // A null base URL with an explicit "text/html" type and UTF-8 makes the WebView render the
      // string as an in-memory page.
      wvQuestion.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(question + testQuestionData.getQuestion()),
          "text/html", "UTF-8", null);
    } else {
      wvQuestion.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getQuestion()),
          "text/html", "UTF-8", null);
    }

    String option1 = "";
    // Same rule as the question: an option such as "<math>...</math>" becomes MathJax text +
    // "</div></body></html>" + the option, and then goes through manipulateHtml.
    if (testQuestionData.getOption1().contains("<math")) {
      option1 += mathJx + "</div>" + "</body></html>";
      wvOption1.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(option1 + testQuestionData.getOption1()),
          "text/html", "UTF-8", null);
    } else {
      wvOption1.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption1()),
          "text/html", "UTF-8", null);
    }

    String option2 = "";
    if (testQuestionData.getOption2().contains("<math")) {
      option2 += mathJx + "</div>" + "</body></html>";
      wvOption2.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(option2 + testQuestionData.getOption2()),
          "text/html", "UTF-8", null);
    } else {
      wvOption2.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption2()),
          "text/html", "UTF-8", null);
    }

    String option3 = "";
    if (testQuestionData.getOption3().contains("<math")) {
      option3 += mathJx + "</div>" + "</body></html>";
      wvOption3.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(option3 + testQuestionData.getOption3()),
          "text/html", "UTF-8", null);
    } else {
      wvOption3.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption3()),
          "text/html", "UTF-8", null);
    }

    String option4 = "";
    if (testQuestionData.getOption4().contains("<math")) {
      option4 += mathJx + "</div>" + "</body></html>";
      wvOption4.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(option4 + testQuestionData.getOption4()),
          "text/html", "UTF-8", null);
    } else {
      wvOption4.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getOption4()),
          "text/html", "UTF-8", null);
    }

    String solution = "";
    // The solution follows the same prefix rule; tvSolution was made visible above, so its heading
    // appears with this WebView.
    if (testQuestionData.getSolution().contains("<math")) {
      solution += mathJx + "</div>" + "</body></html>";
      wvSolution.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml(solution + testQuestionData.getSolution()),
          "text/html", "UTF-8", null);
    } else {
      wvSolution.loadDataWithBaseURL(
          null,
          HtmlparsingUtil.manipulateHtml("" + testQuestionData.getSolution()),
          "text/html", "UTF-8", null);
    }


    // Only the radio-option container is ever made visible here; the decimal list and the
    // matrix-match layout stay hidden for every handled type.
    LinearLayout llRadioOptions = (LinearLayout) rootView.findViewById(R.id.llRadioOptions);
    ListView rvDecimalRadioOptions = (ListView) rootView.findViewById(R.id.rvDecimalRadioOptions);
    LinearLayout llMatrixMatch = (LinearLayout) rootView.findViewById(R.id.llMatrixMatch);

    // Types 1 and 2 show the radio options, while types 3, 4 and 5 hide all three containers. Any
    // other type keeps the visibility set in the layout file.
    if (testQuestionData.getType() == 1 || testQuestionData.getType() == 2) {
      llRadioOptions.setVisibility(View.VISIBLE);
      rvDecimalRadioOptions.setVisibility(View.GONE);
      llMatrixMatch.setVisibility(View.GONE);
    } else if (testQuestionData.getType() == 3) {
      llRadioOptions.setVisibility(View.GONE);
      rvDecimalRadioOptions.setVisibility(View.GONE);
      llMatrixMatch.setVisibility(View.GONE);
    } else if (testQuestionData.getType() == 4) {
      llRadioOptions.setVisibility(View.GONE);
      rvDecimalRadioOptions.setVisibility(View.GONE);
      llMatrixMatch.setVisibility(View.GONE);
    } else if (testQuestionData.getType() == 5) {
      llRadioOptions.setVisibility(View.GONE);
      rvDecimalRadioOptions.setVisibility(View.GONE);
      llMatrixMatch.setVisibility(View.GONE);
    }
    return rootView;
  }
}
