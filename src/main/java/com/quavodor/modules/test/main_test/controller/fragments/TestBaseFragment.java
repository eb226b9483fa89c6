/*
 * Shared base for the test screens' fragments. It renders question HTML in a WebView, adding
 * MathJax markup when the html contains math and rewriting image paths to local files in offline
 * mode. It also forwards progress, toast, error and popup calls to the hosting activity, and most
 * of these do nothing when no activity is attached. Review marking toggles a TestQuestionData's
 * flag and attempt status in place and logs a user event, and both it and first-visit marking then
 * call saveTestQuestion, which only asks the listener to refresh. Other helpers read the fragment
 * arguments to check an answer and to record the chapter as recently studied. They also pick an
 * entry from an attempt history for its user id and percentage: the first entry if its status is
 * 2, otherwise the second.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.offline.services.OfflineService;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.controller.activities.TestBaseActivity;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.List;

public class TestBaseFragment extends Fragment {
    /**
     * Set through the setter; when null, saving and clearing a response simply skip the callback.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * MathJax markup read by initWebView; it stays null unless initWebView ran with an attached
     * activity, and then loadHtmlInWebView never adds it.
     */
    private String mathJx;

    public TestBaseFragment() {
        // Required empty public constructor
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener onFragmentInteractionListener) {
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }

    /**
     * Call before loadHtmlInWebView so that math questions get the MathJax markup; JavaScript is
     * turned on so loaded pages can run scripts such as that markup.
     */
    public void initWebView(WebView wvQuestion) {
        if (getBaseActivity() != null)
            mathJx = FileUtils.getMathJaxFile(getBaseActivity());

        wvQuestion.getSettings().setJavaScriptEnabled(true);
        wvQuestion.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * Empty or null html hides the parent layout, when one is given, and loads nothing; otherwise
     * the parent is made visible before the page loads.
     */
    public void loadHtmlInWebView(WebView webView, String html, RelativeLayout wvParentLayout) {
        if (wvParentLayout != null) {
            if (TextUtils.isEmpty(html)) {
                wvParentLayout.setVisibility(View.GONE);
                return;
            } else wvParentLayout.setVisibility(View.VISIBLE);
        }
        // Navigation mode 2: offline, image paths point to local files
        if((((BaseActivity) getActivity()).getAppNavigationMode(getArguments()) == 2)&& getArguments() != null){
            // The chapter id comes from the "chapter1d" argument, or -1 when absent, and decides
            // which local files the image paths are rewritten to.
            int chapterId = getArguments().getInt("chapter1d", -1);
            String newQsnHtml = new OfflineService(getActivity()).replaceImagePath(html, chapterId);
            // If the rewrite yields an empty string, the original html is kept so the question
            // still shows.
            if(!TextUtils.isEmpty(newQsnHtml))
            html = newQsnHtml;
        }
        if (!TextUtils.isEmpty(html)) {
            // Math is detected by a plain "<math" substring; without loaded MathJax markup the
            // html is loaded as it is.
            if (html != null && html.contains("<math") && !TextUtils.isEmpty(mathJx)) {
                // The page is built as the MathJax markup, then the closing div, body and html
                // tags, then the question html, in that order.
                String mathHtml = mathJx + "</div></body></html>";
                mathHtml += html;
                webView.loadDataWithBaseURL(null, mathHtml, "text/html", "UTF-8", null);
            } else {
                html = "" + html;
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * These delegates return silently when the fragment has no activity, for example after it is
     * detached, instead of calling into a null activity.
     */
    public void showProgressBar(final ProgressBar progressBar) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().showProgressBar(progressBar);
    }

    public void hideProgressBar(final ProgressBar progressBar) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().hideProgressBar(progressBar);
    }

    public void showShortToast(final String toastMessage) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().showShortToast(toastMessage);
    }

    public void handleCommonErrors(AppData appData) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().handleCommonErrors(appData);
    }

    /**
     * Marked questions get the filled gradient with white text, and unmarked ones the hollow gray
     * border with black text; call this after markQuestionForReview to show the new flag.
     */
    protected void setQuestionForReviewBtnUi(TextView tvMarkQuestionForReview,
                                             TestQuestionData questionsData) {
        if (questionsData.isMarkQuestionStatus()) {
            tvMarkQuestionForReview.setBackgroundResource(R.drawable.gradient_btn);
            tvMarkQuestionForReview.setTextColor(Color.WHITE);
        } else {
            tvMarkQuestionForReview.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1dp);
            tvMarkQuestionForReview.setTextColor(Color.BLACK);
        }
    }

    /**
     * Toggles the review flag first, then derives the attempt status from the new flag and whether
     * options are selected, logs a mark or unmark event with an empty string argument, and saves.
     * Example: an attempted question that is marked becomes ATTEMPTED_AND_MARKED, and unmarking it
     * returns it to ATTEMPTED because its selected options are not empty.
     */
    protected void markQuestionForReview(TestQuestionData questionsData) {
        questionsData.setMarkQuestionStatus(!questionsData.isMarkQuestionStatus());
        if (questionsData.isMarkQuestionStatus()) {
            // 1: attempted -> 3: marked and attempted, otherwise 4: marked but not attempted
            if (questionsData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
                questionsData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
            } else {
                questionsData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
            }

            // Events..
            TestManager mgr = new TestManager();
            mgr.addUserEvent(TestConstants.UserEvents.MARK_FOR_REVIEW,"",questionsData);
        } else {
            // 2: not attempted, 1: attempted
        	if(TextUtils.isEmpty(questionsData.getUserSelectedOptions()))
        		questionsData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
        	else
                questionsData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);

            TestManager mgr = new TestManager();
            mgr.addUserEvent(TestConstants.UserEvents.UNMARK_FOR_REVIEW,"",questionsData);
        }
        saveTestQuestion(questionsData);
    }

    /**
     * Only a NOT_SEEN question changes status; any other status, including the marked ones, is
     * left as it is, but the question is saved either way.
     */
    protected void markQuestionAttemptStatus(TestQuestionData mTestQuestionData) {
        // 0: not visited -> 2: visited but not attempted
        if (mTestQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.NOT_SEEN) {
            mTestQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
        }
        saveTestQuestion(mTestQuestionData);
    }

    /**
     * Null-safe; clears the question's changed flag.
     */
    protected void resetObjectState(TestQuestionData testQuestionData) {
        if (testQuestionData == null)
            return;

        testQuestionData.setHasObjectStateChanged(false);
    }

    /**
     * The argument is not used here: saving only asks the listener to refresh its data, because
     * callers have already changed the question object in place.
     */
    protected void saveTestQuestion(TestQuestionData questionsData) {
        // save to activity..
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onRefresh10InchTabData();
        }
    }

    protected BaseActivity getBaseActivity() {
        // The cast assumes the host extends BaseActivity; the result is null when detached, which
        // the delegates check for.
        return (BaseActivity) getActivity();
    }

    /**
     * The answer counts as correct when the answer string contains the option number as text. For
     * example, answer "3" with option 3 gives true, and with option 1 gives false. A missing
     * question gives false.
     */
    protected boolean checkUserAnswer(int mUserSelectedOption) {
        TestQuestionData mTestQuestionData = getQuestionData();
        if (mTestQuestionData == null)
            return false;

        String ANSWER = mTestQuestionData.getAnswer();

        if (ANSWER.contains("" + mUserSelectedOption))
            return true;

        return false;
    }

    protected TestQuestionData getQuestionData() {
        // Requires the arguments to be set; returns null when they hold no "questionData" entry.
        Bundle bundle = getArguments();
        return (TestQuestionData) bundle.get("questionData");
    }

    /**
     * Does nothing unless access is granted and the chapter feature list is non-empty. Otherwise
     * it stores the chapter as a recent quick link, with each feature flag set to 1 when its
     * caption is in the list, and sends a "view_item" analytics event.
     */
    public void markAsRecentStudied(String topicName, String subjectName, String verticalImage) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> featureList = bundle.getStringArrayList("ChapterFeaturekey");
        if (featureList == null || featureList.isEmpty() || hasAccess == 0)
            return;

        int hasTests = featureList.contains("TESTS") ? 1 : 0;
        int hasNotes = featureList.contains("NOTES") ? 1 : 0;
        int hasLiveClass = featureList.contains("LIVE CLASS") ? 1 : 0;
        int subjectId = bundle.getInt("subjectId", 0);
        // The textbook id is stored as a long in the arguments and is narrowed to int here.
        int textbookId = (int) bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        int hasBoardPaper = featureList.contains("Board Paper Questions") ? 1 : 0;
        int hasVideos = featureList.contains("VIDEOS") ? 1 : 0;
        int hasEBooks = featureList.contains("E-BOOKS") ? 1 : 0;
        QuickLinkData quickLinkData = QuickLinkData.getChapterTestLink(QuickLinkData.getRecentTypeInstance(), topicName, subjectName, verticalImage, topicName, hasTests, hasNotes, hasLiveClass, subjectId, textbookId, chapterId, hasBoardPaper, hasVideos, hasAccess, hasEBooks);
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        quickLinkManager.addRecentQuickLinkData(quickLinkData);

        // The string values are prefixed with "", so a null topic or subject becomes the text
        // "null" rather than a null entry.
        Bundle recentBundle = new Bundle();
        recentBundle.putString("item_name", "" + topicName);
        recentBundle.putString("item_category", "" + subjectName);
        recentBundle.putString("item_id", "" + chapterId);
        recentBundle.putInt("SubjectId", subjectId);
        recentBundle.putInt("TextbookId", textbookId);
        recentBundle.putInt("ChapterId", chapterId);
        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", recentBundle);
    }

    /**
     * A null list gives -1; a non-null list must not be empty. Example: statuses [1, 2] return the
     * second entry's user id, [2, 1] return the first entry's, and a single entry with status 1
     * gives -1.
     */
    public int getTestUserId(List<AttemptHistoryData> attemptsList) {
        if (attemptsList == null)
            return -1;

        // Status 2: completed attempt
        if (attemptsList.get(0).getStatus() == 2) {
            return attemptsList.get(0).getTestUserId();
        }
        if (attemptsList.size() > 1)
            return attemptsList.get(1).getTestUserId();
        else return -1;
    }

    /**
     * Chooses the entry the same way as getTestUserId; zero or negative marks, or no usable entry,
     * give 0. Example: 30 marks on a test whose marks string is " 40 " gives 75.0. The marks
     * string must parse as a number.
     */
    protected float getUserPercentage(TestListingData mRecentTestData,
                                      List<AttemptHistoryData> attemptsList) {
        float mUserMarks = 0;
        if (attemptsList.get(0).getStatus() == 2) {
            mUserMarks = attemptsList.get(0).getMarksSecured();
        } else if (attemptsList.size() > 1) {
            mUserMarks = attemptsList.get(1).getMarksSecured();
        }
        if (mUserMarks <= 0)
            return 0;

        float mTotalMarks = Float.valueOf(mRecentTestData.getTestmarks().trim());
        float mUserPercentage = getUserPreviousPerformanceRating(mTotalMarks, mUserMarks);
        return mUserPercentage < 0 ? 0 : mUserPercentage;
    }

    /**
     * A zero or negative total returns 0 instead of dividing by it.
     */
    private float getUserPreviousPerformanceRating(float totallMarks, float userMarks) {
        if (totallMarks <= 0) {
            return 0;
        }
        return (((userMarks / totallMarks) * 100));
    }

    /** Removes the test cards (card type 2) from a listing; a question card stays. */
    protected static void removeTestCards(List<TestListingData> listing) {
        // Walks backwards so that removing an item does not shift indices not yet visited; null
        // items are kept.
        for (int i = listing.size() - 1; i >= 0; i--) {
            TestListingData item = listing.get(i);
            if (item != null && item.getMnCardType() == 2) {
                listing.remove(i);
            }
        }
    }

    public SpannableStringBuilder getSpannableString() {
        // Requires the host to be a TestBaseActivity, and unlike the delegates there is no
        // detached check here.
        return ((TestBaseActivity)getActivity()).getSpannableString();
    }

    public boolean isShowCustomPopup(TestQuestionData currentQuestion) {
        if (getBaseActivity() == null)
            return false;

        // Needs the same TestBaseActivity host; when detached it returns false.
        return ((TestBaseActivity)getActivity()).isShowCustomPopup(currentQuestion);
    }

    public void showCustomPopupMessage(String type, SpannableStringBuilder stringBuilder, TestBaseActivity.CustomPopupMessageOnClickListener listener) {
        if (getBaseActivity() == null)
            return;

        ((TestBaseActivity)getActivity()).showCustomPopupMessage(type, stringBuilder, listener);
    }

    /**
     * Forwards the cleared question to the listener; nothing happens without one.
     */
    public void onClearResponse(TestQuestionData currentQuestion) {
        if(onFragmentInteractionListener != null)
            onFragmentInteractionListener.onClearResponse(currentQuestion);
    }

    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    /**
     * Implemented by the host; this class calls onRefresh10InchTabData on every save and
     * onClearResponse when a response is cleared.
     */
    public interface OnFragmentInteractionListener {
        void onAttemptQuestion(TestQuestionData attemptedQuestionData);
        void onRefresh10InchTabData();
        void onClearResponse(TestQuestionData attemptedQuestionData);
    }


}
