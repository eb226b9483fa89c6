/*
 * Shows one test question whose answer is picked from digit rows, and saves the picked digits back
 * into the question data. Type 3 questions show only the ones row, while type 7 questions show
 * both a tens and a ones row. onViewCreated first builds the two digit adapters and restores any
 * earlier answer (initUi), then wires the buttons, then renders the question. Adapter taps arrive
 * through onClickDigitPlace, which updates the shared digitMap, stores the answer as "tens,ones",
 * logs an event and saves the question. The clear actions empty both digitMap and the adapters.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.controller.adapters.Question0To9TypeAdapter;
import com.quavodor.modules.test.main_test.model.data.DigitTypeData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Gets its question from the base class or from the "questionData" argument, and acts as the click
 * listener, the touch listener and the digit-adapter callback for its own views.
 */
public class Question_0_To_9_TypeFragment extends TestQuestionTypeBaseFragment implements View.OnClickListener, View.OnTouchListener, OnAPIResponseListener, Question0To9TypeAdapter.CallBackListener {

    private ProgressBar progressBar;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview, btnClearResponse;
    private String mathJx;
    private RecyclerView rv10Place, rv1stPlace;
    private TextView tv10Place, tv1stPlace, tvQuestionNumber, tvDigitText;
    private WebView wvQuestion, wvOption1, wvOption2, wvOption3, wvOption4, wvSolution;
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private RadioButton rbtnOptionA, rbtnOptionB, rbtnOptionC, rbtnOptionD;

    /**
     * The bundle must carry the "questionData" entry, because the click, clear and digit handlers
     * read it from the arguments.
     */
    public static Question_0_To_9_TypeFragment newInstance(Bundle argumentsBundle) {
        Question_0_To_9_TypeFragment fragment = new Question_0_To_9_TypeFragment();
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the MathJax page prefix once per view creation, so loadHtmlInWebView can prepend
        // it to math questions.
        this.mathJx=FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_0_to_9_type_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run before setQuestionData because it finds the views that setQuestionData
        // fills in.
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);
        // The spinner stays visible until setQuestionData finishes rendering.
        showProgressBar(progressBar);

        tv10Place = view.findViewById(R.id.tv10Place);
        tvDigitText = view.findViewById(R.id.tvDigitText);
        tv1stPlace = view.findViewById(R.id.tv1stPlace);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        rv10Place =  view.findViewById(R.id.rv10Place);
        rv10Place.setHasFixedSize(true);
        // Each digit row scrolls horizontally with its own layout manager, since one manager
        // cannot serve two RecyclerViews.
        LinearLayoutManager linearLayoutManager10th = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv10Place.setLayoutManager(linearLayoutManager10th);


        rv1stPlace = (RecyclerView) view.findViewById(R.id.rv1stPlace);
        rv1stPlace.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1st = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv1stPlace.setLayoutManager(linearLayoutManager1st);


        // For a two-character answer like "5," or ",5", find which place holds the digit.
        int numOfDigit = 0;
        // True only when the stored answer is exactly two characters and one of them is a comma.
        boolean isCorrect = false;
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData != null) {
            if (testQuestionData.getType() == 7) {
                String userSelectedOptions = testQuestionData.getUserSelectedOptions();
                if (!TextUtils.isEmpty(userSelectedOptions)) {
                   if( testQuestionData.getUserSelectedOptions().contains(",")){
                       String oriAfterRemoved = userSelectedOptions.replace("","");
                       char[] chars = oriAfterRemoved.toCharArray();
                       if (chars != null && chars.length > 0) {
                           // The outer loop stops at the first digit: for "5," it stops at i = 0
                           // and marks the tens place (10); for ",5" it stops at i = 1 and marks
                           // the ones place (1).
                           for (int i = 0; i < chars.length; i++) {
                               // Every pass of the outer loop repeats this scan for a comma in a
                               // two-character answer.
                               for (int j = 0; j < chars.length; j++) {
                                   if (chars.length == 2 && chars[j] == ',') {
                                       isCorrect = true;
                                   }
                               }
                               if (Character.isDigit(chars[i])) {
                                   if (i == 0) {
                                       numOfDigit = 10;
                                       break;
                                   } else {
                                       numOfDigit = 1;
                                       break;
                                   }
                               }
                           }
                       }
                   }
                }
            }
        }

        // A two-character answer such as "5," splits into just ["5"], because split drops trailing
        // empty strings, and getPreSelectedIndexValue would then give "5" to the ones row as well.
        // So only the place found above gets a preselected index, and the other row gets -1.
        if (isCorrect) {

            if (numOfDigit == 10) {
                rv10Place.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.TENS_PLACE, getPreSelectedIndexValue(DigitPlace.TENS_PLACE)));
                rv1stPlace.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.ONCE_PLACE, -1));
            } else {
                rv10Place.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.TENS_PLACE, -1));
                rv1stPlace.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.ONCE_PLACE, getPreSelectedIndexValue(DigitPlace.ONCE_PLACE)));
            }
        }else{
            // Each getPreSelectedIndexValue call may also write the found digit into digitMap and
            // the digit label before the adapter exists.
            rv10Place.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.TENS_PLACE, getPreSelectedIndexValue(DigitPlace.TENS_PLACE)));
            rv1stPlace.setAdapter(new Question0To9TypeAdapter(getActivity(), getArguments(), this, DigitPlace.ONCE_PLACE, getPreSelectedIndexValue(DigitPlace.ONCE_PLACE)));
        }
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    /**
     * Option A to D ids form groups: a tap clears the other three options and then toggles the
     * tapped one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wvOption1:
            case R.id.rlOptionA:
            case R.id.btnOptionA:
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionA, rbtnOptionA,OptionNo.Option1);
                break;
            case R.id.wvOption2:
            case R.id.rlOptionB:
            case R.id.btnOptionB:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionB, rbtnOptionB,OptionNo.Option2);
                break;
            case R.id.wvOption3:
            case R.id.rlOptionC:
            case R.id.btnOptionC:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionC, rbtnOptionC,OptionNo.Option3);
                break;
            case R.id.wvOption4:
            case R.id.rlOptionD:
            case R.id.btnOptionD:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                onOptionViewClicked(rlOptionD, rbtnOptionD,OptionNo.Option4);
                break;
            case R.id.btnClearResponse:
                clearResponse();
                break;
            case R.id.btnMarkQuestionForReview:
                // Reads the question from the arguments rather than through getQuestionData, and
                // shows a toast and stops if it is absent.
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(questionData);
                // Redraws the review button after the base class has changed the question's mark
                // state.
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
                break;
        }
    }


    /**
     * The view tag holds the selection state: a null or "UnSelected" tag selects the option, and
     * any other tag unselects it, so a second tap toggles it off. optNumber is not read here.
     */
    private void onOptionViewClicked(View optionView, RadioButton option, int optNumber) {
        Object tag = optionView.getTag();
        if (tag == null || tag.equals("UnSelected"))
            selectOptionView(optionView, option);
        else
            unSelectOptionView(optionView, option);
    }

    private void selectOptionView(View optionView, RadioButton option) {
        optionView.setTag("Selected");
        option.setChecked(true);
    }

    private void unSelectOptionView(View optionView, RadioButton option) {
        optionView.setTag("UnSelected");
        option.setChecked(false);
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the finger-up event is turned into a click, and false is returned so the touch
        // still reaches the view's own handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            onClick(view);
        return false;
    }

    private void setQuestionData() {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        markQuestionAttemptStatus(questionData);
        // The stored index starts at zero, so the label shows it plus one; index 0 displays as
        // "1".
        int qNumber = questionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(qNumber + "");
        String question = questionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);
        // Type 3 hides the tens label and row, type 7 shows them, and for any other type the
        // layout defaults are left as they are.
        if (questionData.getType() == 3) {
            tv1stPlace.setVisibility(View.VISIBLE);
            tv1stPlace.setVisibility(View.VISIBLE);
            tv10Place.setVisibility(View.GONE);
            rv10Place.setVisibility(View.GONE);

        } else if (questionData.getType() == 7) {
            tv1stPlace.setVisibility(View.VISIBLE);
            tv1stPlace.setVisibility(View.VISIBLE);
            tv10Place.setVisibility(View.VISIBLE);
            rv10Place.setVisibility(View.VISIBLE);

        }

        hideProgressBar(progressBar);
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
        hideProgressBar(progressBar);
        // Runs after the question is fully drawn and the review bar is visible.
        resetObjectState(questionData);
    }

    /**
     * The API callbacks have empty bodies, so no response changes this screen.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {

    }

    @Override
    public void onInternalServerError(String serverError, String tag) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }

    @Override
    public void onClearScreen() {
        // Takes the same steps as clearResponse, except that it does not notify the base class
        // through onClearResponse.
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null)
            return;
           digitMap.clear();
        questionData.setUserSelectedOptions(null);
        tvDigitText.setText("Selected Digit: ");
        if (rv1stPlace.getAdapter() != null) {
            ((Question0To9TypeAdapter) rv1stPlace.getAdapter()).clearResponse();
        }

        if (rv10Place.getAdapter() != null) {
            ((Question0To9TypeAdapter) rv10Place.getAdapter()).clearResponse();
        }
    }

    @Override
    public void loadHtmlInWebView(WebView webView, String htmlData, RelativeLayout wvParentLayout) {
        // The optional parent layout is hidden when there is no HTML, so empty options leave no
        // blank space.
        if (wvParentLayout != null) {
            if (TextUtils.isEmpty(htmlData))
                wvParentLayout.setVisibility(View.GONE);
            else
                wvParentLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(htmlData)) {

            // Only content with a "<math" tag gets the MathJax prefix and the closing tags written
            // in front of it. Other content loads as it is, and empty content never reaches the
            // WebView.
            if(htmlData.contains("<math")){
                String endTags ="</div></body></html>";
                webView.loadDataWithBaseURL(null, mathJx+endTags+htmlData , "text/html", "UTF-8", null);
            }else
                webView.loadDataWithBaseURL(null, "" + htmlData , "text/html", "UTF-8", null);

        }
    }

    /**
     * Maps a DigitPlace value (1 for ones, 10 for tens) to the digit string picked for that place.
     * It is filled by taps and by restoring a saved answer, and emptied by the clear actions.
     */
    HashMap<Integer, String> digitMap = new HashMap<>();


    @Override
    public void onClickDigitPlace(DigitTypeData digitTypeData, String optionIndexValue, int place, boolean isPerformDbOperation) {
        String oneDigit = "";
        String tenDigit = "";
        String selectedDigit = "";
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null)
            return;

        // While the base class asks for the custom popup, the tap is refused and nothing changes.
        if (isShowCustomPopup(questionData)) {
            showCustomPopupMessage("Alert !", getSpannableString(), () -> {
            });
            return;
        }

        // A type 3 question holds a single digit, so the map is emptied first. As a result the
        // check below never finds an earlier entry, and the tap always stores the digit.
        if (questionData.getType() == 3) {
            digitMap.clear();
        }
        // Tapping the digit already held for the place removes it; any other digit replaces it. A
        // missing tens digit reads as a space and a missing ones digit as empty text.
        if (digitMap.containsKey(place) && optionIndexValue.equals(digitMap.get(place))) {
            digitMap.remove(place);
            oneDigit = TextUtils.isEmpty(digitMap.get(DigitPlace.ONCE_PLACE)) ? "" : digitMap.get(DigitPlace.ONCE_PLACE);
            tenDigit = TextUtils.isEmpty(digitMap.get(DigitPlace.TENS_PLACE)) ? " " : digitMap.get(DigitPlace.TENS_PLACE);

        } else {
            digitMap.put(place, optionIndexValue);
            oneDigit = TextUtils.isEmpty(digitMap.get(DigitPlace.ONCE_PLACE)) ? "" : digitMap.get(DigitPlace.ONCE_PLACE);
            tenDigit = TextUtils.isEmpty(digitMap.get(DigitPlace.TENS_PLACE)) ? " " : digitMap.get(DigitPlace.TENS_PLACE);
        }
        if (isPerformDbOperation) {
            // The attempt status depends on whether the adapter reports the digit as selected and
            // whether the question is marked for review.
            if (digitTypeData.isSlected()) {
                questionData.setAttemptStatus(calculateAttemptStatus(questionData, oneDigit,digitTypeData));
            } else {
                questionData.setAttemptStatus(calculateAttemptStatus(questionData, oneDigit,digitTypeData));
                // When the tapped digit ends up unselected, its place is blanked in the saved
                // answer, even if the map still holds a value there.
                if (place == DigitPlace.ONCE_PLACE)
                    oneDigit = "";
                else if (place == DigitPlace.TENS_PLACE)
                    tenDigit = "";
            }

            // Stored as "tens,ones": tens 4 and ones 2 give "4,2", while ones 2 alone gives " ,2"
            // because the tens default is a space. initUi and getPreSelectedIndexValue read this
            // format back.
            selectedDigit = tenDigit + "," + oneDigit;
            questionData.setUserSelectedOptions(selectedDigit);
            if (!(TextUtils.isEmpty(questionData.getUserSelectedOptions())))
                new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, questionData.getUserSelectedOptions(), questionData);
            saveTestQuestion(questionData);
        }

        // The label joins both places without a comma, so tens 4 and ones 2 show "Selected Digit:
        // 42".
        tvDigitText.setText("Selected Digit: " + tenDigit + oneDigit);
    }


    /**
     * Returns the index to preselect for the given row from the stored answer, or -1 when there is
     * none. As a side effect it calls setPreSelectedText, which writes digitMap and the label.
     */
    private int getPreSelectedIndexValue(int place) {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null)
            return -1;
        String userSelectedOptions = questionData.getUserSelectedOptions();
        int selectedIndex = -1;
        if (!TextUtils.isEmpty(userSelectedOptions)) {
            String[] splitArray = userSelectedOptions.split(",");
            if (splitArray != null && splitArray.length > 0) {
                  // An answer with no comma is treated character by character: "57" becomes ["5",
                  // "7"], giving tens 5 and ones 7. Only the first two characters are kept, and
                  // the rebuilt string op is only logged.
                  if(!questionData.getUserSelectedOptions().contains(",")){
                      char[] chars = userSelectedOptions.toCharArray();
                      String before=""; String after ="";
                      if(chars!=null&& chars.length>0){
                          splitArray=new String[chars.length];
                          for(int k=0;k<chars.length;k++){
                              if(k==0){
                                  after=String.valueOf(chars[k]);
                                  splitArray[0] =after;

                              }
                              if(k==1){
                                  before=String.valueOf(chars[k]);
                                  splitArray[1]=before;
                              }
                          }
                      }
                     String op = after + "," + before;

                      MLog.d("sd","sd"+op);
                  }
                // The ones row takes the second part when there are two, otherwise the only part:
                // "4,2" gives 2, and "7" gives 7.
                if (place == DigitPlace.ONCE_PLACE) {
                    String tempValue = "";
                    if (splitArray.length > 1) {
                        tempValue = TextUtils.isEmpty(splitArray[1]) ? "" : splitArray[1];
                    } else {
                        tempValue = TextUtils.isEmpty(splitArray[0]) ? "" : splitArray[0];
                    }
                    selectedIndex = AppUtils.parseInt(tempValue, -1);
                    if (selectedIndex >= 0)
                        setPreSelectedText("" + selectedIndex, place);
                } else if (place == DigitPlace.TENS_PLACE) {
                    // The tens row takes the first part only when there are two parts, so "4,2"
                    // gives 4. The single-part case is handled separately below.
                    if (splitArray.length > 1) {
                        String tempValue = TextUtils.isEmpty(splitArray[0]) ? "" : splitArray[0];
                        selectedIndex = AppUtils.parseInt(tempValue, -1);
                        if (selectedIndex >= 0)
                            setPreSelectedText("" + selectedIndex, place);
                    } else {
                        selectedIndex = -1;
                    }

                    // When there is one part, the tens row also reads it, so a lone "7" gives 7
                    // for both rows.
                    if (splitArray.length == 1) {
                        String tempValue = TextUtils.isEmpty(splitArray[0]) ? "" : splitArray[0];
                        selectedIndex = AppUtils.parseInt(tempValue, -1);
                        if (selectedIndex >= 0)
                            setPreSelectedText("" + selectedIndex, place);
                    }

                }
            }
        }
        return selectedIndex;
    }

    /**
     * Restores one place into digitMap and refreshes the label the way a tap does, but does not
     * save anything. A type 3 question again keeps only one entry.
     */
    private void setPreSelectedText(String preMappedValue, int place) {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null)
            return;

        if (questionData.getType() == 3) {
            digitMap.clear();
        }
        digitMap.put(place, preMappedValue);
        // The key 1 here is the same value as DigitPlace.ONCE_PLACE.
        String oneDigit = TextUtils.isEmpty(digitMap.get(1)) ? "" : digitMap.get(DigitPlace.ONCE_PLACE);
        String tenDigit = TextUtils.isEmpty(digitMap.get(DigitPlace.TENS_PLACE)) ? " " : digitMap.get(DigitPlace.TENS_PLACE);
        tvDigitText.setText("Selected Digit: " + tenDigit + oneDigit);
    }


    /**
     * Returns 3 if the question is marked for review and the digit is selected, 4 if it is marked
     * and not selected, 1 if it is only selected, and 2 otherwise.
     */
    private int calculateAttemptStatus(TestQuestionData questionData, String oneDigit ,DigitTypeData isSelected) {
        int attempteStatsu;
        if (questionData.isMarkQuestionStatus()) {
            if(isSelected.isSlected())
                attempteStatsu = 3;
            else
                attempteStatsu = 4;
        }  else if (isSelected.isSlected()) {
            attempteStatsu = 1;
        } else {
            attempteStatsu = 2;
        }
        return attempteStatsu;
    }

    /**
     * These values are the digitMap keys and the place argument that the adapters pass back, so
     * they must stay 1 and 10.
     */
    public interface DigitPlace {
        int ONCE_PLACE = 1;
        int TENS_PLACE = 10;
    }

    /**
     * Option numbers that the option click handler passes on.
     */
    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }



    /**
     * Empties digitMap, the stored answer, the label and both adapters, then lets the base class
     * record the cleared response through onClearResponse.
     */
    public void clearResponse() {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null)
            return;
        digitMap.clear();
        questionData.setUserSelectedOptions(null);
        tvDigitText.setText("Selected Digit: ");
        if (rv1stPlace.getAdapter() != null) {
            ((Question0To9TypeAdapter) rv1stPlace.getAdapter()).clearResponse();
        }

        if (rv10Place.getAdapter() != null) {
            ((Question0To9TypeAdapter) rv10Place.getAdapter()).clearResponse();
        }

        onClearResponse(questionData);

    }



}
