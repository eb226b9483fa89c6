/*
 * Enforces a per-section cap on how many questions may be attempted in a test, and shows the popup
 * that tells the user the cap is reached. Three public maps keyed by test section id hold each
 * section's question list, its maximum attempt count and the ids of questions already counted as
 * attempted. isShowCustomPopup reads all three and asks TestManager for the section's
 * attempted-and-synced count; it returns true once that count reaches the limit. A caller can then
 * pass getSpannableString's text to showCustomPopupMessage. setAttemptStatus derives a question's
 * status from its mark flag and selected options, then persists it through TestManager.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TestBaseActivity extends BaseActivity {

    /**
     * Read by isShowCustomPopup, which hands the current question's section list to TestManager to
     * count attempted and synced questions.
     */
    public LinkedHashMap<Integer, List<TestQuestionData>> sectionMapWithQuestionList = new LinkedHashMap<Integer, List<TestQuestionData>>();
    /**
     * Section id to the most questions that may be attempted in it; isShowCustomPopup compares the
     * attempted count against this value.
     */
    public LinkedHashMap<Integer, Integer> sectionMapWithMaxAttemptLimit = new LinkedHashMap<>();
    /**
     * Filled by putAttemptedQuestionsIdsInMap; a question id found here for its section makes
     * isShowCustomPopup skip the cap check for that question.
     */
    public LinkedHashMap<Integer,Set<Integer>> sectionAttemptedQuestionIdsMap = new LinkedHashMap<>();

    /**
     * Callback for the popup's OK button, invoked after the dialog has been cancelled.
     */
    public interface CustomPopupMessageOnClickListener {
        void onClickOk();
    }

    /**
     * this Method is used for check if custom popup need to display or not
     */

    public boolean isShowCustomPopup(TestQuestionData currentQuestion) {

        // The cap applies only to a question that has a positive limit, has no selected options
        // yet and whose id is not already recorded for its section. If the question map or the
        // limit map is empty, the check is skipped and false is returned.
        if (null != currentQuestion && currentQuestion.getMaxQsAttemptable()!=0 && TextUtils.isEmpty(currentQuestion.getUserSelectedOptions()) &&
                null != sectionAttemptedQuestionIdsMap && (!sectionAttemptedQuestionIdsMap.containsKey(currentQuestion.getTestSectionId()) || !sectionAttemptedQuestionIdsMap.get(currentQuestion.getTestSectionId()).contains(currentQuestion.getQuestionId())) &&

                currentQuestion.getMaxQsAttemptable() > 0 && !sectionMapWithQuestionList.isEmpty() && !sectionMapWithMaxAttemptLimit.isEmpty()) {

            List<TestQuestionData> questionDataList = sectionMapWithQuestionList.get(currentQuestion.getTestSectionId());

            int attemptedQsNo = new TestManager().getNoOfAttemptedAndSyncedQsOfSection(questionDataList);

            // Example: with a limit of 5 and 5 attempted questions, the popup is needed; with 4,
            // the question goes to putAttemptedQuestion instead.
            if (attemptedQsNo >= sectionMapWithMaxAttemptLimit.get(currentQuestion.getTestSectionId())) {

                return true;
            } else {
                putAttemptedQuestion(currentQuestion);
            }
        }

        return false;
    }

    /**
     * Records the question's id only when its limit is positive and it has selected options,
     * whether or not it is marked.
     */
    private void putAttemptedQuestion(TestQuestionData testQuestionData) {

        if (null != testQuestionData && testQuestionData.getMaxQsAttemptable()>0) {
            if (testQuestionData.isMarkQuestionStatus()) {

                if (!TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())) {
                    putAttemptedQuestionsIdsInMap(testQuestionData);
                }
            } else {
                if (!TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())) {
                    putAttemptedQuestionsIdsInMap(testQuestionData);
                }
            }
        }

    }

    /**
     * Adds the id to the section's set, creating the set on first use; the HashSet ignores a
     * duplicate id.
     */
    private void putAttemptedQuestionsIdsInMap(TestQuestionData testQuestionData) {
        if (sectionAttemptedQuestionIdsMap.containsKey(testQuestionData.getTestSectionId())) {
            sectionAttemptedQuestionIdsMap.get(testQuestionData.getTestSectionId()).add(testQuestionData.getQuestionId());
        } else {
            Set<Integer> attemptedQuestionIds = new HashSet<>();
            attemptedQuestionIds.add(testQuestionData.getQuestionId());
            sectionAttemptedQuestionIdsMap.put(testQuestionData.getTestSectionId(), attemptedQuestionIds);
        }
    }

    /**
     * An empty title or body leaves that TextView unchanged, so only non-empty arguments replace
     * the layout's text.
     */
    public void showCustomPopupMessage(String message, SpannableStringBuilder msgSpSb, final CustomPopupMessageOnClickListener clickListener) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // A transparent window background lets only the inflated view's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_test_custom_popup_message, null);

        TextView tvMessageTitle = (TextView) view.findViewById(R.id.tvMsgTitle);
        TextView tvMessageBody = (TextView) view.findViewById(R.id.tvMsg);
        TextView tvOkButton = (TextView) view.findViewById(R.id.tvBtnOk);

        if (!TextUtils.isEmpty(message)) {
            tvMessageTitle.setText(message);
        }

        if (!TextUtils.isEmpty(msgSpSb)) {
            tvMessageBody.setText(msgSpSb, TextView.BufferType.SPANNABLE);
        }

        tvOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (clickListener != null) {
                    clickListener.onClickOk();
                }
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
        // Set after show(), so back press and outside touch do not dismiss the dialog; the OK
        // button, which cancels it, is what closes it.
        alertDialog.setCancelable(false);
    }

    /**
     * Builds the cap message with the ' Clear Section ' label tinted in the primary color and
     * enlarged 1.1 times.
     */
    public SpannableStringBuilder getSpannableString() {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        SpannableString firstPart = new SpannableString("You have attempted maximum questions permitted in this section.Please click");
        ssBuilder.append(firstPart);

        SpannableString middlePart = new SpannableString(" 'Clear Section' ");
        middlePart.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_primary)), 0, middlePart.length(), 0);
        // 17 is the length of " 'Clear Section' ", so the size span covers the whole middle part,
        // as the color span does.
        middlePart.setSpan(new RelativeSizeSpan(1.1f), 0, 17, 0);
        ssBuilder.append(middlePart);

        SpannableString lastPart = new SpannableString(" on one or more question to attempt it.");
        ssBuilder.append(lastPart);

        return ssBuilder;
    }

    /**
     * Marked with no selection gives NOT_ATTEMPTED_AND_MARKED and marked with a selection gives
     * ATTEMPTED_AND_MARKED. Otherwise the result is NOT_ATTEMPTED or ATTEMPTED. A null question is
     * ignored and nothing is saved.
     */
    public void setAttemptStatus(TestQuestionData testQuestionData) {

        if (null != testQuestionData) {
            if (testQuestionData.isMarkQuestionStatus()) {

                if (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()))
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                else
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);

            } else {
                if (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()))
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
                else
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
            }

            // Persists the question with its new status through a fresh TestManager.
            saveTestQuestion(testQuestionData);
        }
    }

    public void saveTestQuestion(TestQuestionData questionsData) {
        TestManager testManager = new TestManager();
        testManager.saveTestQuestion(questionsData);
    }

}
