/*
 * Shows one answered test question for review: the question, four options and the solution go into
 * WebViews, and widgets chosen by question type mark the correct answer and the user's last
 * choice. The host must let onCreateView run before calling setData, because setData writes
 * straight into the views bound there. setData fills the screen, then asks TestManager for the
 * videos whose ids appear as [[VIDEO:id]] tags in the solution. onAPIResponse swaps each found tag
 * for a clickable thumbnail, replaces 3D video tags with a notice, saves the result into the
 * question data and reloads wvSolution. setAnsweroption and onAPIResponse both rewrite fields of
 * the TestQuestionData passed in, so the caller's object changes.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.controller.adapters.TestScreenFragmentRVAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Acts as its own OnAPIResponseListener, so the video request started in videosFromApi reports
 * back to onAPIResponse, onInternalServerError or onAPIParsingException on this same instance.
 */
public class BoardPaperSolutionsFragment extends TestBaseFragment
        implements OnAPIResponseListener {

    private BoardPaperSolutionsFragmentCallbackListener callBackListener;
    /**
     * Set in onAttach and read in onCreateView to load the MathJax file, so it is only usable once
     * the fragment is attached.
     */
    private Context context;

    private TestQuestionData testQuestionData;
    private WebView wvQuestion, wvOption1, wvOption2, wvOption3, wvOption4,
            wvSolution;
    private TextView tvQuestionNumber;
    private RelativeLayout rlOptionA,rlOptionB,rlOptionC,rlOptionD;
    private Button btnOptionA, btnOptionB, btnOptionC, btnOptionD;
    private ListView rvDecimalRadioOptions;
    private LinearLayout llMatrixMatch,llRadioOptions;
    private ProgressBar progressbar;
    /**
     * Read once per view creation and placed ahead of any solution that contains <math markup when
     * onAPIResponse reloads wvSolution.
     */
    private String mathJx;
    private boolean passed_from_pq;
    int pageNumber;

    /**
     * Follows the usual fragment factory pattern: the bundle is stored with setArguments, so the
     * system can hand it back if it re-creates the fragment.
     */
    public static BoardPaperSolutionsFragment newInstance(
            Bundle parametersToPass) {
        BoardPaperSolutionsFragment instance = new BoardPaperSolutionsFragment();
        instance.setArguments(parametersToPass);
        return instance;
    }

    public void setCallBackListener(
            BoardPaperSolutionsFragmentCallbackListener listener) {
        callBackListener = listener;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view the rest of the class touches is bound here, so setData and the
        // option-marking helpers need this method to have run first.
        ViewGroup boardPaperSolutionsFragment = (ViewGroup) inflater.inflate(
                R.layout.fragment_board_paper_solution, container, false);
        mathJx = FileUtils.getMathJaxFile(context);
        progressbar = boardPaperSolutionsFragment.findViewById(R.id.progressBar);
        // The spinner stays up from view creation until the solution page finishes loading or the
        // video request answers, and showProgress hides it in either case.
        showProgress(true);

        btnOptionA = boardPaperSolutionsFragment
                .findViewById(R.id.btnOptionA);
        btnOptionB = boardPaperSolutionsFragment
                .findViewById(R.id.btnOptionB);
        btnOptionC = boardPaperSolutionsFragment
                .findViewById(R.id.btnOptionC);
        btnOptionD = boardPaperSolutionsFragment
                .findViewById(R.id.btnOptionD);
        rlOptionA  = (RelativeLayout) boardPaperSolutionsFragment
                .findViewById(R.id.rlOptionA);
        rlOptionB  = (RelativeLayout) boardPaperSolutionsFragment
                .findViewById(R.id.rlOptionB);
        rlOptionC   = (RelativeLayout) boardPaperSolutionsFragment
                .findViewById(R.id.rlOptionC);
        rlOptionD  = (RelativeLayout) boardPaperSolutionsFragment
                .findViewById(R.id.rlOptionD);
        // All four option rows start hidden; each row is later passed to loadHtmlInWebView
        // together with its option's WebView.
        rlOptionA.setVisibility(View.GONE);
        rlOptionB.setVisibility(View.GONE);
        rlOptionC.setVisibility(View.GONE);
        rlOptionD.setVisibility(View.GONE);

        tvQuestionNumber = (TextView) boardPaperSolutionsFragment.findViewById(R.id.tvQuestionNumber);
        TextView tvRightPercent = boardPaperSolutionsFragment
                .findViewById(R.id.tvRightPercent);
        wvQuestion = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvQuestion);
        wvOption1 = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvOption1);
        wvOption2 = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvOption2);
        wvOption3 = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvOption3);
        wvOption4 = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvOption4);
        wvSolution = (WebView) boardPaperSolutionsFragment
                .findViewById(R.id.wvSolution);

        // Each of the six WebViews gets the same settings: JavaScript on, UTF-8 as the default
        // encoding and no cache use.
        wvQuestion.getSettings().setJavaScriptEnabled(true);
        wvQuestion.getSettings().setDefaultTextEncodingName("utf-8");
        wvQuestion.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvQuestion.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        wvOption1.getSettings().setJavaScriptEnabled(true);
        wvOption1.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption1.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvOption1.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        wvOption2.getSettings().setJavaScriptEnabled(true);
        wvOption2.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption2.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvOption2.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        wvOption3.getSettings().setJavaScriptEnabled(true);
        wvOption3.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption3.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvOption3.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        wvOption4.getSettings().setJavaScriptEnabled(true);
        wvOption4.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption4.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvOption4.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        // JavaScript must stay on for the solution view, since the thumbnails inserted by
        // onAPIResponse open videos from an onclick handler that calls Android.openVideo.
        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);

        llRadioOptions = boardPaperSolutionsFragment.findViewById(R.id.llRadioOptions);
        rvDecimalRadioOptions = (ListView) boardPaperSolutionsFragment.findViewById(R.id.rvDecimalRadioOptions);
        llMatrixMatch = boardPaperSolutionsFragment.findViewById(R.id.llMatrixMatch);

        return boardPaperSolutionsFragment;
    }

    /**
     * Needs onCreateView to have run first; if the views are still unbound, tvQuestionNumber is
     * null and the first line throws.
     */
    public void setData(TestQuestionData theTestQuestionData) {
        this.testQuestionData = theTestQuestionData;

        tvQuestionNumber.setText("Question No. "+testQuestionData.getQuestionFlow());
        String tmpStr = testQuestionData.getQuestion();

        // The question and solution views get null as their row, while each option view gets its
        // own row from the four bound in onCreateView.
        loadHtmlInWebView(wvQuestion, tmpStr, null);
        tmpStr = testQuestionData.getOption1();
        String tmpStr2 = testQuestionData.getOption2();
        String tmpStr3 = testQuestionData.getOption3();
        String tmpStr4 = testQuestionData.getOption4();
        loadHtmlInWebView(wvOption1, tmpStr, rlOptionA);
        loadHtmlInWebView(wvOption2, tmpStr2, rlOptionB);
        loadHtmlInWebView(wvOption3, tmpStr3, rlOptionC);
        loadHtmlInWebView(wvOption4, tmpStr4, rlOptionD);
        tmpStr = testQuestionData.getSolution();
        loadHtmlInWebView(wvSolution, tmpStr, null);


        // type 1 radio
        // type 2 checkbox
        // type 3 Numeric
        // type 4 Matrix
        if( testQuestionData.getType() == 1 || testQuestionData.getType() == 2 ){
            // Types 1 and 2 share one layout: radioButtonHandling marks the correct buttons, then
            // choosenOptionHandling outlines the options the user last picked.
            llRadioOptions.setVisibility(View.VISIBLE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
            radioButtonHandling();
            choosenOptionHandling();
        }else if(testQuestionData.getType() == 3){
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.VISIBLE);
            llMatrixMatch.setVisibility(View.GONE);
            // For numeric answers, the list is filled by a TestScreenFragmentRVAdapter built from
            // the same question data.
            TestScreenFragmentRVAdapter adapter = new TestScreenFragmentRVAdapter(testQuestionData, getContext(),true);
            rvDecimalRadioOptions.setAdapter(adapter);
        }else if(testQuestionData.getType() == 4){
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.VISIBLE);
            // setAnsweroption must run before llView, because llView checks each cell's row#column
            // tag against the expanded answer string.
            setAnsweroption();
            llView(llMatrixMatch,testQuestionData.getColumn1(),testQuestionData.getColumn2());
        }else if(testQuestionData.getType() == 5){
            // Type 5 hides all three answer widgets, and any other type value leaves their
            // visibility as it was.
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        }


        // The client is attached after the first solution load call; it hides the spinner when a
        // page finishes loading, but only while the fragment still has an activity.
        wvSolution.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null) {
                    showProgress(false);
                }
            }
        });
        // Runs last, so the request sees the solution as it is now and the spinner it shows
        // appears after the page setup above.
        videosFromApi();
    }

    private String videoIdsFromContent;
    private void videosFromApi(){
        // fetchVideoIdsFromAllSlos returns an empty string rather than null, so the inner check
        // passes and the request is sent for every question with data, even one with no video
        // tags.
        if(testQuestionData != null){
            videoIdsFromContent = fetchVideoIdsFromAllSlos(testQuestionData);
            if(videoIdsFromContent != null){
                showProgress(true);
                // Passing this as the listener routes the reply, tagged get_videos_req_tag, to
                // onAPIResponse or to one of the two error callbacks.
                new TestManager(new TestParser(), this)
                        .fetchStudyContentVideos(videoIdsFromContent, "get_videos_req_tag");
            }
        }
    }

    private void setAnsweroption() {
        try {
            // 1#2,3,4|2#3,2,4|3#1,2,3|5#1,2,3
            String [] tagAnswer = testQuestionData.getAnswer().split("\\|");
            // Expands each row entry that lists more than one column into single row#column pairs,
            // e.g. "1#2,3,4|2#3" becomes "1#2|1#3|1#4|2#3"; entries with one column, like "2#3",
            // are left as they are.
            for (int i =0; i<tagAnswer.length;i++){
                String ques = tagAnswer[i].split("#")[0];
                String ans[] = tagAnswer[i].split("#")[1].split(",");
                if(ans.length >1 ){
                    String strPart="";
                    for (int j=0;j<ans.length;j++){
                        strPart = strPart+ques+"#"+ans[j]+"|";
                    }
                    // Drops the trailing "|" that the loop adds after the last pair.
                    strPart = strPart.substring(0,strPart.length()-1);
                    // Replaces the original entry inside the current answer string and saves the
                    // result at once, so a later failure still keeps the entries already expanded.
                    String strReplace =  testQuestionData.getAnswer().replace(tagAnswer[i],strPart);
                    testQuestionData.setAnswer(strReplace);
                }
            }
        }catch (Exception e){
            // An entry with no "#" throws at index [1], and a null answer throws on split; either
            // way the exception is recorded and the rest of the entries stay unexpanded.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a grid of (col2 + 1) rows by (col1 + 1) columns, with headers in row 0 and column 0,
     * and appends each row to ll_vertical.
     */
    public void llView(LinearLayout ll_vertical, String col1, String col2 ){
        // Both counts must parse as integers, or valueOf throws NumberFormatException, which
        // nothing here catches.
        int clAnum = Integer.valueOf(col1);
        int rowNum = Integer.valueOf(col2);
        // Index 0 is the empty corner, so the counts can be at most 11, the last index of these
        // arrays; larger values throw ArrayIndexOutOfBoundsException.
        String clAstr [] = {"","P","Q","R","S","T","U","V","W","X","Y","Z"};
        String rowAstr [] = {"","A","B","C","D","E","F","G","H","I","J","K"};
        // The loop runs up to and including rowNum, so row 0 is the column-header row and rows
        // 1..rowNum are answer rows labelled A, B, C and so on.
        for (int i=0;i<=rowNum;i++){
            LinearLayout linearLayout=new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearLayout_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearLayout_params);

            for (int j=0; j<=clAnum; j++) {
                LinearLayout linearLayout_view = new LinearLayout(getActivity());
                LinearLayout.LayoutParams linearLayout_v_params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout_v_params.setMargins(5,5,5,5);
                linearLayout_view.setOrientation(LinearLayout.VERTICAL);
                linearLayout_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout_view.setLayoutParams(linearLayout_v_params);
                TextView textView = new TextView(getActivity());
                // The width of 30 is in pixels; with single-line ellipsis, text wider than that is
                // cut off.
                LinearLayout.LayoutParams textView_params =new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView_params.setMargins(5,0,5,5);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(textView_params);
                // The tag has the same row#column form as the expanded answer pairs, e.g. "2#3"
                // for row B, column R.
                textView.setTag(i+"#"+j);
                if(i==0 && j==0){
                    textView.setText("");
                }else if(i==0 || j==0){

                    if(i==0){
                        textView.setText(clAstr[j]);
                    }else {
                        textView.setText(rowAstr[i]);
                    }
                }else {
                    // Matches by substring: with the answer "1#2|1#3|1#4|2#3", cell 1#3 (row A,
                    // column R) is drawn checked and cell 2#1 is drawn unchecked.
                    if(testQuestionData.getAnswer().contains(String.valueOf(textView.getTag()))){
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    }else{
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    }
                }

                linearLayout_view.addView(textView);
                linearLayout.addView(linearLayout_view);
            }
            ll_vertical.addView(linearLayout);
        }
    }

    /**
     * Outlines the options the user chose last time, taken from getLastresumedQuestionHistory;
     * every row is reset to the plain shape first, so only the current choice is outlined.
     */
    private void choosenOptionHandling() {
        rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));

        // With no history, or an empty choice, all four rows stay plain.
        if(testQuestionData.getLastresumedQuestionHistory() != null
                && !testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
            // Type 1 needs an exact match with "1" to "4", while type 2 checks each digit as a
            // substring, so a choice of "1,3" outlines rows A and C.
            if(testQuestionData.getType() == 1){
                if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("1")){
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("2")){
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
            }else if(testQuestionData.getType() == 2) {
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("1")) {
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("2")) {
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if(testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
            }
        }else {
            rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        }
    }

    /**
     * Gives all four buttons the incorrect look, then switches the right ones to the correct look.
     */
    private void radioButtonHandling(){
        btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));

        // Type 1 compares the whole answer with "1" to "4", so an answer in any other form marks
        // nothing; type 2 tests each digit as a substring, so "2,4" marks B and D.
        if(testQuestionData.getType() == 1){
            if(testQuestionData.getAnswer().equals("1")){
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if(testQuestionData.getAnswer().equals("2")){
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if(testQuestionData.getAnswer().equals("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if(testQuestionData.getAnswer().equals("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
        }else if(testQuestionData.getType() == 2) {
            if (testQuestionData.getAnswer().contains("1")) {
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("2")) {
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if(testQuestionData.getAnswer().contains("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if(testQuestionData.getAnswer().contains("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The spinner is hidden on every response, including failures, which then change nothing
        // else.
        showProgress(false);
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "get_videos_req_tag":
                    // Starts from the solution as held in the question data, the same text
                    // fetchVideoIdsFromAllSlos scanned for ids.
                    solution = testQuestionData.getSolution();
                    List<Integer> videoIds = getVideoIdsFromContent(solution);
                    // The data is cast to a map keyed by video id, and each id found in the
                    // solution is looked up in it.
                    HashMap<Integer, VideoDataStudyMaterial> videoDataStudyMaterialHashMap = (HashMap<Integer, VideoDataStudyMaterial>) appData
                            .getData();
                    for (int i = 0; i < videoIds.size(); i++) {
                        VideoDataStudyMaterial videoDataStudyMaterial = videoDataStudyMaterialHashMap
                                .get(videoIds.get(i));
                        // Ids with no entry in the map keep their [[VIDEO:id]] text unchanged in
                        // the solution.
                        if (videoDataStudyMaterial != null) {
                            // Both links are built from the domain constant and the video's path:
                            // the file name is added for the video, the thumbnail path for the
                            // image.
                            String videoUrl = CommonConstants.MN_DOMAIN_NAME +
                                    videoDataStudyMaterial.getFullVideoPath()
                                            + videoDataStudyMaterial.getVideoFileName();
                            String thumbnailUrl = CommonConstants.MN_DOMAIN_NAME +
                                    videoDataStudyMaterial.getFullVideoPath()
                                            + videoDataStudyMaterial.getThumbnailPath();
                            String finalTag = " <img width='320' height='240' src='"
                                    + thumbnailUrl + "' onclick=\"Android.openVideo('"
                                    + videoUrl + "')\"/> ";
                            // String.replace swaps every occurrence of this tag, so when an id
                            // repeats, later passes over that id find nothing left to replace.
                            solution = solution.replace("[[VIDEO:"
                                    + videoIds.get(i) + "]]", finalTag);
                        }
                    }
                    // Also runs when the solution has no VIDEO tag.
                    solution = solution.replaceAll(
                            "\\[\\[3DVIDEO:(\\d+)\\]\\]",
                            "3D Videos not supported");
                    // Writing the rewritten solution back means the caller's question data now
                    // holds the thumbnail markup instead of the video tags.
                    testQuestionData.setSolution(solution);

                    // "Android" is the name the thumbnails' onclick handlers call through, in
                    // Android.openVideo, so the two must match; it is added before the load, since
                    // an object added later appears only on the next page load.
                    wvSolution.addJavascriptInterface(
                            new AndroidJavascriptBridge(getActivity()),
                            "Android");
                    String html = "";
                    // Only solutions with <math markup get the MathJax text; in that case html is
                    // mathJx, then closing div, body and html tags, then the solution.
                    if(testQuestionData.getSolution().contains("<math")){
                        html = mathJx
                                + "</div></body></html>";
                        html += testQuestionData.getSolution();
                        // Both branches load with a null base URL and run the text through
                        // HtmlparsingUtil.manipulateHtml before it reaches the WebView.
                        wvSolution.loadDataWithBaseURL(null,
                                HtmlparsingUtil.manipulateHtml(html), "text/html",
                                "UTF-8", null);
                    }else {
                        html = "";
                        html += testQuestionData.getSolution();
                        wvSolution.loadDataWithBaseURL(null,
                                HtmlparsingUtil.manipulateHtml(html), "text/html",
                                "UTF-8", null);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        // Neither error path reloads the solution, so whatever setData loaded into wvSolution
        // stays on screen.
        showProgress(false);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        showProgress(false);
    }

    /**
     * Extracts the ids of all [[VIDEO:id]] tags in the solution, comma separated, as
     * getVideoIdsFromContent finds them.
     */
    private String fetchVideoIdsFromAllSlos(
            TestQuestionData theTestQuestionData) {
        // Returns an empty string, never null, when the solution is empty or has no video tag.
        // Example: "see [[VIDEO:123]] then [[VIDEO:45]]" gives "123,45".
        if (TextUtils.isEmpty(theTestQuestionData.getSolution())) {
            return "";
        }
        // Ids keep their order in the text and repeats are kept, e.g. "[[VIDEO:7]] and
        // [[VIDEO:7]]" gives "7,7".
        return TextUtils.join(",", getVideoIdsFromContent(theTestQuestionData.getSolution()));
    }

    private String solution;

    /**
     * fetch video ids from the content with regexp
     */
    public List<Integer> getVideoIdsFromContent(String htmlText) {
        // Returns an empty list when there is no tag; a null htmlText makes Pattern.matcher throw
        // NullPointerException.
        List<Integer> videoIdsList = new ArrayList<Integer>();
        final Pattern pattern = Pattern.compile("\\[\\[VIDEO:(\\d+)\\]\\]");
        final Matcher matcher = pattern.matcher(htmlText);
        while (matcher.find()) {
            // The pattern allows any run of digits, so an id beyond the int range, such as
            // 99999999999, makes parseInt throw NumberFormatException.
            int videoId = Integer.parseInt(matcher.group(1));
            videoIdsList.add(videoId);
        }
        return videoIdsList;
    }

    private void showProgress(boolean status) {
        // progressbar is bound only in onCreateView, so calls made before that do nothing.
        if (progressbar == null)
            return;
        if (status) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }

    }

    /**
     * The host can register this callback through setCallBackListener.
     */
    public interface BoardPaperSolutionsFragmentCallbackListener {
        public void openMetaDataQuestionBottomSheet();
    }

}
