/*
 * Shows one test question in review mode: the question, four options and the solution are rendered
 * as HTML in WebViews, the correct and chosen options are highlighted, and matrix-match questions
 * get a grid built in code. create() packs the question and ids into the argument Bundle, onCreate
 * reads them back, loads the MathJax prefix and, when the question lists video ids, requests video
 * details with this fragment as the listener. onCreateView configures the WebViews, rewrites image
 * paths in offline mode (mode 2), loads every HTML block and picks the option layout by question
 * type. When the video request succeeds, onAPIResponse hands the data to setVideosInSolution,
 * which reloads the solution WebView with a clickable thumbnail added. The shared testQuestionData
 * is changed in place along the way: image paths are rewritten and matrix answers are expanded.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.net.Uri;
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
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.test.main_test.controller.adapters.TestScreenFragmentRVAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;

import org.json.JSONException;

public class ViewSolutionsReportFragmentNew extends BaseFragment implements OnAPIResponseListener{

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so it is ready when
     * onCreate reads the MathJax file with it.
     */
    private Context mContext;
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.mContext = context;
    }


    /**
     * JSON parse failures for any request are ignored, so the solution stays as first loaded and
     * the progress bar is not changed here.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String reqTag) {

    }

    private int subjectId;
    private int chapterId;
    private int textbookId;
    /**
     * Holds the question's video ids, or null when they are empty or the literal text "null"; a
     * video request is sent only when this is non-empty.
     */
    private String videoIdsFromContent;
    private boolean passed_from_pq;
    private String solution;
    /**
     * HTML prefix read from FileUtils in onCreate; it goes in front of any content that contains a
     * "<math" tag.
     */
    private String mathJx;
    /**
     * Null until onCreateView assigns it, which is why showProgress checks for null first.
     */
    private ProgressBar progressbar;
    int pageNumber;
    TestQuestionData testQuestionData;


    /**
     * The argument keys written here must match the ones onCreate reads, including the mixed-case
     * "textbookID". The navigation mode is passed on in the same Bundle, and onCreateView reads it
     * through BaseActivity.getAppNavigationMode.
     */
    public static ViewSolutionsReportFragmentNew create(TestQuestionData quesData,
                                                        int pageNumber, int subjectId, int chapterId, int textbookId,
                                                        int app_navigation_mode) {
        ViewSolutionsReportFragmentNew fragment = new ViewSolutionsReportFragmentNew();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        args.putInt("subjectId", subjectId);
        args.putInt("chapterId", chapterId);
        args.putInt("textbookID", textbookId);
        args.putSerializable("QuestionData", quesData);
        args.putInt("APP_NAVIGATION_MODE_KEY", app_navigation_mode);
        fragment.setArguments(args);
        return fragment;
    }

    private Button btnOptionA;
    private Button btnOptionB;
    private Button btnOptionC;
    private Button btnOptionD;
    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;

    private TextView tvSolution;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from create(); a missing int key reads as 0, which for
        // chapterId also turns off the offline image-path rewrite.
        testQuestionData = (TestQuestionData) getArguments().getSerializable("QuestionData");
        pageNumber = getArguments().getInt("PageNumber");
        this.subjectId = getArguments().getInt("subjectId");
        this.chapterId = getArguments().getInt("chapterId");
        this.textbookId = getArguments().getInt("textbookID");
        // Read once per fragment instance and reused for every math block, including the later
        // video reload of the solution.
        mathJx = FileUtils.getMathJaxFile(mContext);

        if(testQuestionData != null){
            videoIdsFromContent = fetchVideoIds(testQuestionData);

            // The request tag must equal the case label in onAPIResponse, or the result is dropped
            // there; the reply arrives through this fragment as the OnAPIResponseListener.
            if (!TextUtils.isEmpty(videoIdsFromContent)) {
                ContentManager mContentManager = new ContentManager(new ContentParser(), this);
                mContentManager.getLatestVideoUrl("GET_VIDEOS_DETAIL_INFO", videoIdsFromContent,false);
            }
        }
    }

    WebView wvOption1;
    WebView wvOption2;
    WebView wvOption3;
    WebView wvOption4;
    WebView wvSolution;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);

        progressbar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays visible until the solution page finishes loading, or until the solution view is
        // hidden because there is nothing to show.
        showProgress(true);

        btnOptionA = (Button) rootView.findViewById(R.id.btnOptionA);
        btnOptionB = (Button) rootView.findViewById(R.id.btnOptionB);
        btnOptionC = (Button) rootView.findViewById(R.id.btnOptionC);
        btnOptionD = (Button) rootView.findViewById(R.id.btnOptionD);
        rlOptionA = (RelativeLayout) rootView.findViewById(R.id.rlOptionA);
        rlOptionB = (RelativeLayout) rootView.findViewById(R.id.rlOptionB);
        rlOptionC = (RelativeLayout) rootView.findViewById(R.id.rlOptionC);
        rlOptionD = (RelativeLayout) rootView.findViewById(R.id.rlOptionD);

        TextView tvQuestionNumber = (TextView) rootView.findViewById(R.id.tvQuestionNumber);
        // The label uses the question's flow position, not pageNumber.
        tvQuestionNumber.setText("Question No. " + testQuestionData.getQuestionFlow());
        TextView tvRightPercent = (TextView) rootView.findViewById(R.id.tvRightPercent);

        WebView wvQuestion = (WebView) rootView.findViewById(R.id.wvQuestion);
        wvOption1 = (WebView) rootView.findViewById(R.id.wvOption1);
        wvOption2 = (WebView) rootView.findViewById(R.id.wvOption2);
        wvOption3 = (WebView) rootView.findViewById(R.id.wvOption3);
        wvOption4 = (WebView) rootView.findViewById(R.id.wvOption4);
        wvSolution = (WebView) rootView.findViewById(R.id.wvSolution);
        tvSolution=rootView.findViewById(R.id.tvSolution);

        // JavaScript is enabled on every WebView so scripts in the loaded HTML can run, including
        // the Android.openVideo onclick handlers that setVideosInSolution adds to the solution.
        // Caching is turned off for each load.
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

        //in offline mode, point image paths to the locally stored chapter content
        int app_navigation_mode = ((BaseActivity) getActivity()).getAppNavigationMode(getArguments());

        // Only offline mode 2 with a positive chapterId rewrites paths. Each rewritten string
        // replaces the stored one only when it is non-empty; otherwise the original text is kept.
        // Option five is rewritten as well, even though this screen has no view for it.
        if((app_navigation_mode==2) && (chapterId>0)){
            OfflineService offlineService=new OfflineService(getActivity());

            String que=offlineService.replaceImagePath(testQuestionData.getQuestion(),chapterId);

            if(!TextUtils.isEmpty(que)){
                testQuestionData.setQuestion(que);
            }
            String opt1=offlineService.replaceImagePath(testQuestionData.getOption1(),chapterId);
            if(!TextUtils.isEmpty(opt1)){
                testQuestionData.setOption1(opt1);
            }
            String opt2=offlineService.replaceImagePath(testQuestionData.getOption2(),chapterId);
            if(!TextUtils.isEmpty(opt2)){
                testQuestionData.setOption2(opt2);
            }
            String opt3=offlineService.replaceImagePath(testQuestionData.getOption3(),chapterId);
            if(!TextUtils.isEmpty(opt3)){
                testQuestionData.setOption3(opt3);
            }
            String opt4=offlineService.replaceImagePath(testQuestionData.getOption4(),chapterId);
            if(!TextUtils.isEmpty(opt4)){
                testQuestionData.setOption4(opt4);
            }
            String opt5=offlineService.replaceImagePath(testQuestionData.getOption5(),chapterId);
            if(!TextUtils.isEmpty(opt5)){
                testQuestionData.setOption5(opt5);
            }

            String sol=offlineService.replaceImagePath(testQuestionData.getSolution(),chapterId);
            if(!TextUtils.isEmpty(sol)){
                testQuestionData.setSolution(sol);
            }

        }
        //if math data present in the HTML tags.
        if (testQuestionData.getQuestion().contains("<math")) {

            String htmlString = mathJx;
            htmlString += "</div></body></html>";
            htmlString += testQuestionData.getQuestion();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

            wvQuestion.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        } else {
            String htmlString = "";
            htmlString += testQuestionData.getQuestion();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
            wvQuestion.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }

        //if math data present in the HTML tags.
        if (testQuestionData.getOption1().contains("<math")) {

            String htmlString = mathJx;
            htmlString += "</div></body></html>";
            htmlString += testQuestionData.getOption1();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

            wvOption1.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        } else {
            String htmlString = "";
            htmlString += testQuestionData.getOption1();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
            wvOption1.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }

        //if math data present in the HTML tags.
        if (testQuestionData.getOption2().contains("<math")) {

            String htmlString = mathJx;
            htmlString += "</div></body></html>";
            htmlString += testQuestionData.getOption2();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

            wvOption2.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        } else {
            String htmlString = "";
            htmlString += testQuestionData.getOption2();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
            wvOption2.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }

        //if math data present in the HTML tags.
        if (testQuestionData.getOption3().contains("<math")) {

            String htmlString = mathJx;
            htmlString += "</div></body></html>";
            htmlString += testQuestionData.getOption3();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

            wvOption3.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        } else {
            String htmlString = "";
            htmlString += testQuestionData.getOption3();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
            wvOption3.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }

        //if math data present in the HTML tags.
        if (testQuestionData.getOption4().contains("<math")) {

            String htmlString = mathJx;
            htmlString += "</div></body></html>";
            htmlString += testQuestionData.getOption4();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

            wvOption4.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        } else {
            String htmlString = "";
            htmlString += testQuestionData.getOption4();
            htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
            wvOption4.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        }

        // An empty solution or the literal text "null" counts as no solution. In that case nothing
        // is loaded into wvSolution, so its onPageFinished would never hide the progress bar, and
        // the else branch hides it directly.
        if (!TextUtils.isEmpty(testQuestionData.getSolution()) && !testQuestionData.getSolution().equalsIgnoreCase("null")) {
            //if math data present in the HTML tags.
            if (testQuestionData.getSolution().contains("<math")) {

                String htmlString = mathJx;
                htmlString += "</div></body></html>";
                htmlString += testQuestionData.getSolution();
                htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

                wvSolution.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

            } else {
                String htmlString = "";
                htmlString += testQuestionData.getSolution();
                htmlString = HtmlparsingUtil.manipulateHtml(htmlString);
                wvSolution.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            }
        }else {
            wvSolution.setVisibility(View.GONE);
            tvSolution.setVisibility(View.GONE);
            showProgress(false);
        }


        LinearLayout llRadioOptions = (LinearLayout) rootView.findViewById(R.id.llRadioOptions);
        ListView rvDecimalRadioOptions = (ListView) rootView.findViewById(R.id.rvDecimalRadioOptions);
        LinearLayout llMatrixMatch = (LinearLayout) rootView.findViewById(R.id.llMatrixMatch);

        // Types 1 and 2 use the four option rows, type 3 uses the list adapter, type 4 uses the
        // matrix grid, and types 5 to 8 hide all three containers. Any other type leaves the
        // visibility set in the layout.
        if (testQuestionData.getType() == 1 || testQuestionData.getType() == 2) {
            llRadioOptions.setVisibility(View.VISIBLE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);

            // Correct answers are coloured first; the user's choice then sets the surrounding row
            // border, so the two calls affect different views.
            radioButtonHandling();
            choosenOptionHandling();
        } else if (testQuestionData.getType() == 3) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.VISIBLE);
            llMatrixMatch.setVisibility(View.GONE);

            rvDecimalRadioOptions.setAdapter(new TestScreenFragmentRVAdapter(testQuestionData, getContext(), true));
        }else if(testQuestionData.getType() == 4){
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.VISIBLE);
            // Must run before llView, because llView checks each cell tag such as "1#2" against
            // the expanded answer string.
            setAnsweroption();
            llView(llMatrixMatch, testQuestionData.getColumn1(), testQuestionData.getColumn2());
        } else if (testQuestionData.getType() == 5 || testQuestionData.getType() == 8) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == 7 || testQuestionData.getType() == 6) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        }

        //hide the progress bar once the solution page has finished loading; open links in custom tabs.
        wvSolution.setWebViewClient(new WebViewClient() {
            // Guarded by getActivity so a page that finishes after the fragment detaches does not
            // touch a detached UI.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null) {

                    showProgress(false);

                }
            }
        // Returning true for every URL stops the WebView from navigating itself; non-empty links
        // open through AppUtils.openCustomTabs instead.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!TextUtils.isEmpty(url)) {
                AppUtils.openCustomTabs(url, getActivity());
            }
            return true;
        }

        });
        return rootView;
    }

    //expands "row#a,b" answer entries into "row#a|row#b" so each matrix cell can be matched.
    private void setAnsweroption(){
        // Example: the answer "1#1,2|2#3" splits into "1#1,2" and "2#3". The first entry expands
        // to "1#1|1#2" and is swapped into the full string, giving "1#1|1#2|2#3"; single-value
        // entries stay as they are.
        try {

        // The entry list comes from the answer as it was on entry, while each replace works on the
        // answer as already updated, so earlier expansions are kept.
        String[] rightans = testQuestionData.getAnswer().split("\\|");
        for (int i=0; i<rightans.length; i++){
            String[] ans = rightans[i].split("#");
            String option = ans[0];
            String[] actualAns = ans[1].split(",");
            String actual = "";
            if(actualAns.length > 1){
                for (int j=0; j<actualAns.length; j++){
                    actual = actual + (option+"#"+actualAns[j])+"|";
                }
                String rightAnsData = testQuestionData.getAnswer().replace(rightans[i], actual.substring(0, actual.length()-1));
                testQuestionData.setAnswer(rightAnsData);
            }
        }

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds (row+1) by (col+1) cells, where row 0 and column 0 are headers. Both strings must
     * parse as integers, and each must be at most 11 to fit the label arrays. Example: row "2",
     * col "3" gives a header row of blank, P, Q, R followed by rows A and B, each holding three
     * checkbox cells.
     */
    public void llView(LinearLayout ll_vertical, String row, String col){
        int r = Integer.valueOf(row);
        int c = Integer.valueOf(col);

        // Index 0 is blank for the corner cell, so the labels start at index 1 to match the
        // 1-based loop counters.
        String colArr[] = new String[]{"","P","Q","R","S","T","U","V","W","X","Y","Z",};
        String rowArr[] = new String[]{"","A","B","C","D","E","F","G","H","I","J","K",};

        for(int i = 0; i <= r; i++) {

            LinearLayout ll_horizontal = new LinearLayout(getActivity());
            ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp_horizontal = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_horizontal.setLayoutParams(lp_horizontal);

            for (int j = 0; j <= c; j++) {
                final LinearLayout ll_in_horizontal = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp_in_horizontal = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                lp_in_horizontal.setMargins(5,5,5,5);
                ll_in_horizontal.setOrientation(LinearLayout.VERTICAL);
                ll_in_horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // This second call replaces the params set on the line above, so the cell
                // container keeps the 5-pixel margins.
                ll_in_horizontal.setLayoutParams(lp_in_horizontal);
                TextView cellView = new TextView(getActivity());
                // Width is a fixed 30 pixels, since raw LayoutParams sizes are in pixels;
                // single-line text with end ellipsis keeps labels from widening the cell.
                LinearLayout.LayoutParams lp_in_vertical_tv = new LinearLayout.LayoutParams(
                        30,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp_in_vertical_tv.setMargins(5,0,5,5);
                cellView.setGravity(Gravity.CENTER);
                cellView.setSingleLine();
                cellView.setEllipsize(TextUtils.TruncateAt.END);

                cellView.setLayoutParams(lp_in_vertical_tv);
                // The tag "i#j" uses the same row#column form as the expanded answer, which is how
                // checked cells are found.
                cellView.setTag(String.valueOf(i)+"#"+String.valueOf(j));
                if(i == 0 && j == 0) {
                    cellView.setText("");
                }else if(i == 0){
                    cellView.setText(colArr[j]);
                }else if(j == 0) {
                    cellView.setText(rowArr[i]);
                }else {
                    // A cell is checked when its tag appears anywhere in the answer string; this
                    // is substring matching, not a comparison of whole entries.
                    if (testQuestionData.getAnswer().contains(String.valueOf(cellView.getTag()))){
                        cellView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    }else {
                        cellView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    }
                }
                ll_in_horizontal.addView(cellView);
                ll_horizontal.addView(ll_in_horizontal);

            }
            ll_vertical.addView(ll_horizontal);
        }
    }


    /**
     * Draws a black border on the option rows the user picked, taken from the last resumed
     * history. Type 1 compares the choice exactly with "1" to "4". Type 2 tests whether each digit
     * appears, so a choice of "1,3" borders A and C. Called only for types 1 and 2.
     */
    private void choosenOptionHandling(){

        //reset to the default background.
        rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));

        // A null history or an empty choice leaves all four rows with the plain background.
        if (testQuestionData.getLastresumedQuestionHistory() != null && !testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
            if (testQuestionData.getType() == 1) {

                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("1")) {
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("2")) {
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }

            } else if (testQuestionData.getType() == 2) {

                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("1")) {
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("2")) {
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
            }
        } else {
            //reset to the default background.
            rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        }


    }
    /**
     * Every button starts as incorrect_option and only the correct ones are switched. For type 1
     * the answer must equal "1" to "4" exactly. For type 2, an answer of "2,4" turns B and D
     * correct and leaves A and C incorrect.
     */
    private void radioButtonHandling(){

        //reset to the default background.
        btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));

        if (testQuestionData.getType() == 1) {

            // A type 1 answer outside "1" to "4" leaves all four buttons marked incorrect.
            if (testQuestionData.getAnswer().equals("1")) {
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("2")) {
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }

        } else if (testQuestionData.getType() == 2) {

            if (testQuestionData.getAnswer().contains("1")) {
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("2")) {
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
        }
    }
/**
 * Only successful responses are handled; the cast assumes the "GET_VIDEOS_DETAIL_INFO" request
 * always yields a VideoData.
 */
@Override
    public void onAPIResponse(AppData setting, String tag){

        if (setting != null && setting.isSucceeded()) {
            switch (tag) {
                case "GET_VIDEOS_DETAIL_INFO":
                    VideoData data = (VideoData) setting;
                    if(data != null){
                        setVideosInSolution(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The literal text "null", in any case, counts as no ids, the same as an empty string.
     */
    private String fetchVideoIds(TestQuestionData testQuestionData) {

        if(!TextUtils.isEmpty(testQuestionData.getVideoIds()) && !testQuestionData.getVideoIds().equalsIgnoreCase("null")){
            return testQuestionData.getVideoIds();
        }
        return null;
    }

    /**
     * Safe to call before onCreateView or after the view is gone, because a null progressbar makes
     * this a no-op.
     */
    private void showProgress(boolean showProgress){
        if(progressbar==null){
            return;
        }
        if(showProgress){
            progressbar.setVisibility(View.VISIBLE);
        }else{
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Server errors are ignored, so the solution keeps whatever was loaded in onCreateView.
     */
    @Override
    public void onInternalServerError(String errMsg, String reqCode) {

    }


    //show the video into the solution tab.
    private void setVideosInSolution(VideoData videoData){

        // Nothing is added unless the thumbnail URL is non-empty and not the text "null"; in that
        // case the solution already loaded in onCreateView stays on screen.
        String thumbnailurl = videoData.getThumbnail();
        if (!TextUtils.isEmpty(thumbnailurl) && !thumbnailurl.equalsIgnoreCase("null")) {

            String final_video_play_url = null;
            String fileName = null;
            String video_id = null;
            String subject_name = null;

            final_video_play_url = videoData.getFull_video_path();
            fileName = videoData.getFile_name();
            video_id = videoData.getVideo_id();
            subject_name = videoData.getSubject_name();

            // Uri.Builder percent-encodes each value, so the result is a query string such as
            // "?videoURL=...&videoTitle=..." that the page passes unchanged to Android.openVideo.
            // The ids are turned into text with +"".
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.appendQueryParameter("videoURL", final_video_play_url)
                    .appendQueryParameter("videoTitle", fileName)
                    .appendQueryParameter("videoId", video_id)
                    .appendQueryParameter("subjectName", subject_name)
                    .appendQueryParameter("VideoPlayKey", "JWPlayerView")
                    .appendQueryParameter("subjectId", subjectId+"")
                    .appendQueryParameter("chapterId", chapterId+"")
                    .appendQueryParameter("textbookID", textbookId+"");

            // apostrophes are left unencoded by Uri.Builder and would break the quoted JS argument below
            String parameters = uriBuilder.build().toString().replace("'", "%27");
            // The first image is the bordered thumbnail; the second, the play icon from the app
            // assets, is absolutely positioned with all four offsets at 0 and margin auto, so it
            // sits centred over the thumbnail inside the relatively positioned div. Both images
            // call the same handler when clicked. The thumbnail URL is HTML-encoded so a quote in
            // it cannot end the src attribute.
            String html = "<html>\n" +
                    "  <head>\n" +
                    "    <style  >\n" +
                    "      .image1 {\n" +
                    "        border: 1px solid #000000;\n" +
                    "        z-index: 1;\n" +
                    "      }\n" +
                    "      .image2 {\n" +
                    "        position: absolute;\n" +
                    "        top: 0;\n" +
                    "        left:0;\n" +
                    "        right:0;\n" +
                    "        bottom:0;\n" +
                    "        z-index: 2;\n" +
                    "        margin: auto;\n" +
                    "      }\n" +
                    "    </style>\n" +
                    "  </head>\n" +
                    "  <body>\n" +
                    "  <div style=  'position: relative;   top: 10px'  >\n" +
                    " <img class=\"image1\"  src='" + TextUtils.htmlEncode(thumbnailurl) + "' onclick=\"Android.openVideo('" + parameters + "')\"/>"
                    + " <img class=\"image2\"  src='file:///android_asset/video_play.png' onclick=\"Android.openVideo('" + parameters + "')\"/>" + " " +

                    " </div>\n" +
                    "  </body>\n" +
                    "</html>";

            // The video HTML is appended after the solution text, and the whole string has the
            // content markers removed before loading.
            String viewOfSolutionTab = "";

            if (!TextUtils.isEmpty(testQuestionData.getSolution()) && !testQuestionData.getSolution().equalsIgnoreCase("null")) {
                viewOfSolutionTab = removeUnusedTags(testQuestionData.getSolution() + html);
            } else {
                viewOfSolutionTab = removeUnusedTags(html);
            }

            if (!TextUtils.isEmpty(viewOfSolutionTab) && !viewOfSolutionTab.equalsIgnoreCase("null")) {
                // The name "Android" must match the Android.openVideo calls embedded in the HTML
                // above; it is added before the load, since an object added later appears only on
                // the next page load.
                wvSolution.addJavascriptInterface(new AndroidJavascriptBridge(getActivity()), "Android");
                //if math data present in the HTML tags.
                if (viewOfSolutionTab.contains("<math")) {

                    // Same math page build as in onCreateView, so MathJax in the solution text
                    // still renders after the reload.
                    String htmlString = mathJx;
                    htmlString += "</div></body></html>";
                    htmlString += viewOfSolutionTab;
                    htmlString = HtmlparsingUtil.manipulateHtml(htmlString);

                    wvSolution.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
                } else {
                    String htmlString = "";
                    htmlString += viewOfSolutionTab;
                    wvSolution.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
                }

                // Shows the solution views again even if onCreateView hid them because the text
                // was empty, since a video alone is enough to fill the tab.
                wvSolution.setVisibility(View.VISIBLE);
                tvSolution.setVisibility(View.VISIBLE);
            }else {
                wvSolution.setVisibility(View.GONE);
                tvSolution.setVisibility(View.GONE);
                showProgress(false);
            }
        }

    }

    /**
     * Removes every occurrence of eight literal markers and keeps the text between them, so
     * "[[mn:hint]]Use x[[/mn:hint]]" becomes "Use x". Only end markers of the solved-example
     * blocks are in the list, so their start markers stay in the output. It reads and writes no
     * fragment state.
     */
    public static String removeUnusedTags(String viewOfSolutionTab) {
        String result = "";
        String glossary_start_tag = "[[mn:glossary]]";
        String solvedexamplehigh_end_tag = "[[/mn:solvedExampleHigh]]";
        String solvedexamplelow_end_tag = "[[/mn:solvedExampleLow]]";
        String solvedexample_end_tag = "[[/mn:solvedExample]]";
        String pagebreak_tag = "[[mn:pagebreak]]";
        String hint_start_tag = "[[mn:hint]]";
        String hint_end_tag = "[[/mn:hint]]";
        String glossary_end_tag = "[[/mn:glossary]]";

        result = viewOfSolutionTab;

        result = result.replace(glossary_start_tag, "");
        result = result.replace(solvedexamplehigh_end_tag, "");
        result = result.replace(solvedexamplelow_end_tag, "");
        result = result.replace(solvedexample_end_tag, "");
        result = result.replace(pagebreak_tag, "");
        result = result.replace(hint_start_tag, "");
        result = result.replace(hint_end_tag, "");
        result = result.replace(glossary_end_tag, "");

        return result;
    }


}
