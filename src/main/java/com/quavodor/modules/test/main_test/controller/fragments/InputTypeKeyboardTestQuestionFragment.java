/*
 * Presents a test question whose answer is a number entered through an on-screen key grid instead
 * of the system keyboard. The question comes from the "questionData" argument and is rendered as
 * HTML in a WebView, with a MathJax prefix when it contains math markup. onViewCreated runs
 * initUi, setClickListener and setQuestionData in that order, because each step needs views found
 * by the one before. Key presses arrive in onClickKeyBoardItem, which edits the text field under
 * decimal and sign rules and copies the text into the question data. The close icon acts as a
 * backspace. Clearing the response empties both the field and the stored answer, and logs a user
 * event.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.controller.adapters.InputTypeKeyboardAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

public class InputTypeKeyboardTestQuestionFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener, InputTypeKeyboardAdapter.CallBackListener {

    private ProgressBar progressBar = null;
    private ImageView ivClose = null;
    private TextView tvQuestionNumber = null;
    private WebView wvQuestion = null;
    private RelativeLayout llMarkQuestionForReview = null;
    private TextView btnMarkQuestionForReview = null;
    private TextView btnClearResponse = null;
    private EditText etdKeyBoard = null;
    private RecyclerView rvQuestions = null;
    /**
     * Contents of the MathJax file, read once in onCreateView and later used as the page prefix
     * for questions that contain math markup.
     */
    private String mathJx = null;
    public static InputTypeKeyboardTestQuestionFragment newInstance(Bundle extras) {
        InputTypeKeyboardTestQuestionFragment fragment = new InputTypeKeyboardTestQuestionFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before the view is created so it is ready when setQuestionData renders the
        // question.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_input_type_keybord, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        // The bar stays visible until setQuestionData hides it once the question has been
        // rendered.
        showProgressBar(progressBar);

        ivClose = view.findViewById(R.id.ivClose);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);
        etdKeyBoard = view.findViewById(R.id.etdKeyBoard);
        // Needs both ivClose and etdKeyBoard, so it must come after their lookups above.
        setKeyboardFilter();

        rvQuestions = view.findViewById(R.id.rvQuestions);
        rvQuestions.setHasFixedSize(true);
        GridLayoutManager horizontalLayoutManager = new GridLayoutManager(getContext(), 3);
        rvQuestions.setLayoutManager(horizontalLayoutManager);
        // Passes this fragment as the callback, so every key tapped in the grid comes back through
        // onClickKeyBoardItem.
        InputTypeKeyboardAdapter adapter = new InputTypeKeyboardAdapter(null, getActivity(), getArguments(), this);
        rvQuestions.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnMarkQuestionForReview:
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(questionData);
                // Redraws the button so it reflects the review state that markQuestionForReview
                // has just changed.
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
                break;

            case R.id.btnClearResponse:
                clearResponse();
                break;

            default:
                break;
        }
    }

    private void setQuestionData() {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        markQuestionAttemptStatus(questionData);
        // The stored index is zero-based: index 0 is shown as "1".
        int questionNumber = questionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText("" + questionNumber);

        //  Question
        String questionText = questionData.getQuestion();
        loadHtmlInWebView(wvQuestion, questionText, null);

        //  Mark for review button
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);

        hideProgressBar(progressBar);

        // Restores an answer saved earlier, with the caret placed after its last character.
        if(!TextUtils.isEmpty(questionData.getUserSelectedOptions())) {
            etdKeyBoard.setText(questionData.getUserSelectedOptions());
            etdKeyBoard.setSelection(etdKeyBoard.getText().length());
        }

        resetObjectState(questionData);
    }

    @Override
    public void onClearScreen() {
        // Does the same clearing as clearResponse but does not call onClearResponse.
        TestQuestionData data = getQuestionData();
        if (data == null) {
            return;
        }

        data.setUserSelectedOptions(null);
        etdKeyBoard.setText("");
        etdKeyBoard.setSelection(etdKeyBoard.getText().length());
        new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", data);
    }

    @Override
    public void loadHtmlInWebView(WebView webView, String htmlData, RelativeLayout wvParentLayout) {
        // When a parent layout is given, it is hidden for empty HTML. A null parent skips the
        // visibility handling. Empty HTML never loads anything.
        if(wvParentLayout != null) {
            if (TextUtils.isEmpty(htmlData)) {
                wvParentLayout.setVisibility(View.GONE);
                return;
            } else wvParentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(htmlData)) {
            String htmlDataFormatted = "";
            // Math content gets the MathJax file contents followed by closing div, body and html
            // tags, with the question HTML appended after them. Plain HTML is loaded as it is.
            if(htmlData.contains("<math")) {
                htmlDataFormatted = mathJx + "</div>" +
                        "</body>" +
                        "</html>";
                htmlDataFormatted += htmlData;
                webView.loadDataWithBaseURL(null,  htmlDataFormatted, "text/html", "UTF-8", null);
            } else {
                htmlDataFormatted += htmlData;
                webView.loadDataWithBaseURL(null,  htmlDataFormatted, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onClickKeyBoardItem(String key) {
        // While the popup condition holds, every key is blocked and the answer stays unchanged.
        if (isShowCustomPopup(getQuestionData())) {
            showCustomPopupMessage("Alert !", getSpannableString(), () -> {});
            return;
        }
        String textStr = etdKeyBoard.getText().toString();

        // Only one decimal point is allowed. A second "." is silently dropped, and "." never logs
        // an event.
        if(key.equals(".")) {
            if (!textStr.contains(".")) {
                textStr += key;
                etdKeyBoard.setText(textStr);
                etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                persistQuestionInDb();
            }
        } else {
            if (textStr.contains(".")) {
                // Sign keys are handled before the two-decimal limit, so "3.14" can still have its
                // sign toggled.
                if (key.equals("+") || key.equals("-")) {
                    toggleNumberSign(textStr, key);
                    persistQuestionInDb();
                    return;
                }

                // At most two digits are allowed after the decimal point
                String str = textStr.substring(textStr.lastIndexOf('.') + 1);
                int resultLength = TextUtils.isEmpty(str) ? 0 : str.length();
                if (resultLength < 2) {
                    textStr += key;
                    etdKeyBoard.setText(textStr);
                    etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                    persistQuestionInDb();
                } else {
                    return;
                }
            } else {

                if (key.equals("+") || key.equals("-")) {
                    toggleNumberSign(textStr, key);
                    persistQuestionInDb();
                    return;
                }

                textStr += key;
                etdKeyBoard.setText(textStr);
                etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                persistQuestionInDb();
            }

            // Logs the new full text only after a digit was appended. Sign toggles and keys
            // rejected by the limit return before reaching this.
            if(!TextUtils.isEmpty(textStr))
                new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, textStr, getQuestionData());
        }
    }

    /**
     * Only copies the field's current text into the question data's selected options, and does
     * nothing when there is no question data.
     */
    private void persistQuestionInDb() {
        TestQuestionData questionData = getQuestionData();
        if (questionData != null) {
            questionData.setUserSelectedOptions(etdKeyBoard.getText().toString());
        }
    }

    private void toggleNumberSign(String textStr, String key) {
        // An empty field has no sign to toggle, so it stays empty.
        if ((TextUtils.isEmpty(textStr)) || (textStr.length() <= 0)) return;

        // replace removes every "-", not only the leading one.
        if(textStr.charAt(0) == '-')
            textStr = textStr.replace("-", "");

        // With "-" the result always starts with a single "-", so "-5" stays "-5". With "+" the
        // earlier strip has already removed the minus, so "-2.5" becomes "2.5".
        if(key.equals("-"))
            textStr = key + textStr;
        else if(key.equals("+") && !textStr.isEmpty() && textStr.charAt(0) == '-')
            textStr = textStr.replace("-", "");

        etdKeyBoard.setText(textStr);
        // Unlike the other edits, this puts the caret at the start rather than the end.
        etdKeyBoard.setSelection(0);
    }


    private void setKeyboardFilter() {

        // Backspace: drops the last character, so "-1.2" becomes "-1.", then saves the shorter
        // text. No event is logged.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String string = etdKeyBoard.getText().toString();
                if (TextUtils.isEmpty(string)) return;

                string = string.substring(0, string.length() - 1);
                etdKeyBoard.setText(string);
                etdKeyBoard.setSelection(etdKeyBoard.getText().length());

                persistQuestionInDb();
            }
        });

        etdKeyBoard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit in this class goes through setText, which replaces the whole text, so
                // count is the new length. The backspace icon therefore shows only while the field
                // is non-empty.
                if(count <= 0) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable e) { }
        });
    }


    /**
     * Clears the stored answer and the field, logs the clear event, then lets the base class react
     * through onClearResponse.
     */
    protected void clearResponse() {
        TestQuestionData data = getQuestionData();
        if (data == null) {
            return;
        }

        data.setUserSelectedOptions(null);
        etdKeyBoard.setText("");
        etdKeyBoard.setSelection(etdKeyBoard.getText().length());
        new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", data);
        onClearResponse(data);
    }

}
