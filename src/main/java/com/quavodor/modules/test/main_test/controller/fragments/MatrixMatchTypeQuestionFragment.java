/*
 * Renders a matrix-match test question and keeps the user's cell selections in the
 * TestQuestionData passed under the "questionData" argument. After the view is created,
 * onViewCreated binds the views and wires the review and clear buttons. setQuestionData then loads
 * the question HTML, expands comma-grouped entries in the stored selection and answer strings, and
 * builds a grid of header labels and tappable cells tagged "row#column". Tapping a cell toggles
 * its tag in the pipe-separated selection string and records an event through a new TestManager.
 * Clearing wipes the selection, rebuilds the grid and records a clear event.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

public class MatrixMatchTypeQuestionFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener ,View.OnTouchListener , OnAPIResponseListener {

    private ProgressBar progressBar;
    private TextView tvQuestionNumber;
    private WebView wvQuestion, wvSolution;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview, btnClearResponse;
    /**
     * Container that llView appends the grid rows to; it must be emptied before each rebuild, or a
     * second grid would be stacked under the first.
     */
    private LinearLayout llMatrixMatch;

    public MatrixMatchTypeQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle must carry the question under the "questionData" key, because each handler in
     * this fragment reads it from there. If that key is missing, the handler shows an error toast
     * and stops.
     */
    public static MatrixMatchTypeQuestionFragment newInstance(Bundle args) {
        MatrixMatchTypeQuestionFragment fragment = new MatrixMatchTypeQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_question_matrix_match_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first, since setClickListener and setQuestionData use the view fields
        // that it assigns.
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMarkQuestionForReview:
                // The question is read from the arguments again on each click, so marking always
                // acts on the object that setQuestionData and the grid mutate.
                TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(testQuestionData);
                // Refreshes the button appearance right after the mark state changes, so the
                // button matches the stored data.
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
                break;
            case R.id.btnClearResponse:
                clearResponse();
                break;
        }
    }

    private void setQuestionData() {
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        // The order below matters: the selection and answer strings are normalized before llView
        // runs, because llView matches each cell tag against the expanded selection string.
        markQuestionAttemptStatus(testQuestionData);
        // The stored index is zero-based, so index 0 is shown as question "1".
        int questionNumber = testQuestionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(questionNumber + "");
        String question = testQuestionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);
        // The progress bar that initUi showed stays up until the question HTML has been handed to
        // the WebView.
        hideProgressBar(progressBar);
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
        setChoosenOption(testQuestionData);
        setAnsweroption(testQuestionData);
        llView(llMatrixMatch,testQuestionData.getColumn1(),testQuestionData.getColumn2(),testQuestionData);
        resetObjectState(testQuestionData);
    }

    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        llMarkQuestionForReview = (RelativeLayout) view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = (TextView) view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = (TextView) view.findViewById(R.id.btnClearResponse);
        // The progress bar is shown as soon as it is found and is hidden later by setQuestionData.
        showProgressBar(progressBar);
        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);
        llMatrixMatch = (LinearLayout) view.findViewById(R.id.llMatrixMatch);
        initWebView(wvQuestion);
    }

    /**
     * Each entry must have the form key#value. An entry without "#" makes option_split[1] throw.
     * After expansion, each selected cell appears as its own "row#column" tag, which is the form
     * llView and saveUserAnswer look for. For example, "1#1,2|2#3" becomes "1#1|1#2|2#3".
     */
    private void setChoosenOption(TestQuestionData testQuestionData){
    // expands entries like "1#1,2" into "1#1|1#2"
        if(!TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())){
            String[] option_array= testQuestionData.getUserSelectedOptions().split("\\|");
            if(option_array!=null){
                for(int i=0;i<option_array.length;i++){
                    String[]option_split=option_array[i].split("#");
                    String option_key=option_split[0];
                    String option_value=option_split[1];
                    String[]value_split=option_value.split(",");
                    if(value_split.length>1){
                        String final_option="";
                        for(int j=0;j<value_split.length;j++){
                            final_option=final_option+option_key+"#"+value_split[j]+"|";
                        }

                        // Replaces the grouped entry within the whole stored string and writes the
                        // result back to the question data. Entries with a single value are left
                        // as they are.
                        testQuestionData.setUserSelectedOptions(testQuestionData.getUserSelectedOptions().
                                replace(option_array[i],final_option.substring(0, final_option.length() - 1)));
                    }
                }
            }
        }
    }


    /**
     * Unlike setChoosenOption, there is no empty check here, so getAnswer must return a non-null
     * string whose entries each contain "#".
     */
    private void setAnsweroption(TestQuestionData testQuestionData){
        // expands entries like "1#1,2" into "1#1|1#2"
        String[] option_array= testQuestionData.getAnswer().split("\\|");
        for(int i=0;i<option_array.length;i++){
            String[]option_split=option_array[i].split("#");
            String option_key=option_split[0];
            String option_value=option_split[1];
            String[]value_split=option_value.split(",");
            if(value_split.length>1){
                String final_option="";
                for(int j=0;j<value_split.length;j++){
                    final_option=final_option+option_key+"#"+value_split[j]+"|";
                }

                testQuestionData.setAnswer(testQuestionData.getAnswer().
                        replace(option_array[i],final_option.substring(0, final_option.length() - 1)));
            }
        }
    }

    /**
     * Builds (col1 + 1) rows of (col2 + 1) cells each. Row 0 and cell 0 of every row hold the
     * header labels. For example, col1 "4" and col2 "5" give 5 rows of 6 cells, of which 4 × 5 =
     * 20 are tappable. Both strings must be numeric, or Integer.valueOf throws
     * NumberFormatException.
     */
    public void llView(final LinearLayout ll_vertical, String col1, String col2, final TestQuestionData testQuestionData) {
        int NUMBER_OF_COLS = Integer.valueOf(col1);
        int NUMBER_OF_ROWS = Integer.valueOf(col2);

        // Index 0 of both label arrays is the blank corner slot. Only 11 labels follow, so col1
        // and col2 must each be at most 11 to stay inside the arrays.
        String[] alphabetical_title= {"", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        String[] number_title={"","A","B","C","D","E","F","G","H","I","J","K"};

        // Dimensions are resolved once, before the loops, and reused for every cell.
        int imageSize=(int)getResources().getDimension(R.dimen.mn_36dp);
        int margin=(int)getResources().getDimension(R.dimen.mn_2dp);
        int padding=(int)getResources().getDimension(R.dimen.mn_6dp);
        int elevationSize=(int)getResources().getDimension(R.dimen.mn_2dp);

        for (int i = 0; i <= NUMBER_OF_COLS; i++) {
            LinearLayout ll_horizontal = new LinearLayout(getActivity());
            ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);

            ll_horizontal.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int j = 0; j <= NUMBER_OF_ROWS; j++) {
                LinearLayout ll_vertical_child = new LinearLayout(getActivity());
                LayoutParams childLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                childLayoutParams.setMargins(margin, margin, margin, margin);
                ll_vertical_child.setOrientation(LinearLayout.VERTICAL);
                ll_vertical_child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                ll_vertical_child.setLayoutParams(childLayoutParams);

                TextView title = new TextView(getActivity());
                LinearLayout.LayoutParams textParams =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.width=imageSize;
                textParams.height=imageSize;
                textParams.setMargins(margin,0,margin, margin);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setSingleLine();
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setLayoutParams(textParams);

                ImageView imgCols = new ImageView(getActivity());

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.width=imageSize;
                lp.height=imageSize;
                lp.setMargins(margin, margin, margin, margin);
                imgCols.setLayoutParams(lp);
                imgCols.setPadding(padding, padding, padding, padding);

                // setElevation exists only from Lollipop onward, so older devices get flat cells.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgCols.setElevation(elevationSize);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    title.setElevation(elevationSize);
                }
                // The tag uses the same "row#column" format as the normalized selection entries.
                // For example, the cell in row B (i = 2) under column R (j = 3) gets the tag
                // "2#3".
                title.setTag(i + "#" + j);
                imgCols.setTag(i + "#" + j);

                // The corner and header cells keep only a text label: imgCols is set to null so
                // that no image and no click listener are added for them.
                if (i == 0 && j == 0) {
                    title.setText("");
                    imgCols = null;

                } else if (i == 0 || j == 0) {

                    if (i == 0) {
                        title.setText(alphabetical_title[j]);
                    } else if (j == 0) {
                        title.setText(number_title[i]);
                    }
                    imgCols = null;
                } else {
                    // A cell is drawn as selected when its tag appears as a substring of the
                    // stored selection string; otherwise it gets the gray border.
                    String getOption = testQuestionData.getUserSelectedOptions();
                    if(!TextUtils.isEmpty(getOption)){
                        String imageTag = (String) imgCols.getTag();
                        if (getOption.contains(String.valueOf(imageTag))) {
                            imgCols.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
                            imgCols.setImageResource(R.drawable.ic_done_blue);
                        }else{
                            imgCols.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
                        }
                    }else{
                        imgCols.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
                    }

                    // Answer cells keep only the image, so the label view is dropped.
                    title = null;
                }

                if (imgCols != null) {
                    imgCols.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the base class decides a popup applies, the tap only shows the
                            // alert. Its callback does nothing, so the selection stays unchanged.
                            if (isShowCustomPopup(getQuestionData())) {
                                showCustomPopupMessage("Alert !", getSpannableString(), () -> {
                                });
                            } else {
                                String imageTag = (String) view.getTag();
                                // The image view itself is passed in so that saveUserAnswer can
                                // restyle the tapped cell directly, without rebuilding the grid.
                                saveUserAnswer((ImageView)view,testQuestionData,imageTag);
                            }
                        }
                    });
                }
                if (title != null) {
                    ll_vertical_child.addView(title);
                }

                if (imgCols != null) {
                    ll_vertical_child.addView(imgCols);
                }

                ll_horizontal.addView(ll_vertical_child);
            }
            ll_vertical.addView(ll_horizontal);
        }
    }

    /**
     * Toggles one tag in the pipe-separated selection string and restyles the tapped cell to
     * match. For example, with "1#1|2#3" stored, tapping "2#3" removes "|2#3" and leaves "1#1",
     * while tapping "3#4" appends it and gives "1#1|2#3|3#4".
     */
    private void saveUserAnswer(final ImageView imageview,TestQuestionData testQuestionData, String choosenOption) {
        String updatedOptions = "";
        String oldOptions = testQuestionData.getUserSelectedOptions();
        if (TextUtils.isEmpty(oldOptions)) {
            updatedOptions = updatedOptions + choosenOption;
            imageview.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
            imageview.setImageResource(R.drawable.ic_done_blue);
        } else if (oldOptions.contains("" + choosenOption)) {

            // Removing the tag together with its preceding pipe, or else its following pipe, keeps
            // the string free of stray separators. A lone tag is removed by itself.
            if (oldOptions.contains("|" + choosenOption)) {
                updatedOptions = oldOptions.replace("|" + choosenOption, "");

            } else if (oldOptions.contains(choosenOption + "|")) {
                updatedOptions = oldOptions.replace(choosenOption + "|", "");

            } else {
                updatedOptions = oldOptions.replace(choosenOption, "");
            }
            imageview.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
            imageview.setImageBitmap(null);

        } else {
            updatedOptions = oldOptions + "|" + choosenOption;
            imageview.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
            imageview.setImageResource(R.drawable.ic_done_blue);
        }

        testQuestionData.setUserSelectedOptions(updatedOptions);
        // The event carries the full updated selection string. Deselecting the last cell leaves an
        // empty string, so in that case no OPTION_CHOOSEN event is recorded.
        if (!TextUtils.isEmpty(updatedOptions)) {
            TestManager testManager = new TestManager();
            testManager.addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, updatedOptions, testQuestionData);
        }

    }

    protected void clearResponse() {

        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
        if (testQuestionData == null || llMatrixMatch == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        // The old grid views must be removed because llView only appends. After the selection is
        // set to null, the rebuilt grid draws every cell with the gray border.
        llMatrixMatch.removeAllViewsInLayout();
        llMatrixMatch.invalidate();
        testQuestionData.setUserSelectedOptions(null);
        llView(llMatrixMatch, testQuestionData.getColumn1(), testQuestionData.getColumn2(), testQuestionData);
        TestManager testManager = new TestManager();
        testManager.addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", testQuestionData);
        // Unlike onClearScreen, this path also notifies the base class through onClearResponse.
        onClearResponse(testQuestionData);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {

    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
    }

    /**
     * Performs the same reset and CLEAR_ALL_OPTION event as clearResponse, but without calling
     * onClearResponse.
     */
    @Override
    public void onClearScreen() {
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");

        if (testQuestionData == null || llMatrixMatch == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        llMatrixMatch.removeAllViewsInLayout();
        llMatrixMatch.invalidate();
        testQuestionData.setUserSelectedOptions(null);
        llView(llMatrixMatch, testQuestionData.getColumn1(), testQuestionData.getColumn2(), testQuestionData);

        TestManager testManager = new TestManager();
        testManager.addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", testQuestionData);
    }

    /**
     * Returning false leaves the touch event unconsumed, so other handlers still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
