/*
 * Binds the rows of a live-class detail screen, one layout per card type carried by each AppData
 * item: shimmer placeholders, a chapter hotness rating, the class session card, a nested list of
 * tests, study-material cards and a notes card. Binding the session card compares the class window
 * with the server clock. It then shows an ended label with a recording button, an in-progress
 * label with an enter button, or a countdown. It also sets the shared isLiveClassOver flag, which
 * test cards bound later read to decide whether taps do anything. When the countdown finishes, the
 * adapter marks the class as started and rebinds that row. Taps go to class entry, recording
 * playback, chapter videos, test start or report through the host activity, or open the notes in a
 * custom tab.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.application.utilities.FileDownloadHelper;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.GridSpaceItemDecoration;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity.LiveClassDetailItemType;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements FinishStartTimer so that a countdown started in setTimerInView can call back
 * onStartTimerFinish on this adapter, which then rebinds the session row.
 */
public class LiveClassDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CountDownTimerHelper.FinishStartTimer {

    /**
     * Host activity. Several paths cast it to BaseActivity, so it must be one.
     */
    private Activity context;
    /**
     * Row models in display order. Each item's card type picks the layout, and its data object is
     * cast to the type that card expects: ChapterData, LiveClassData, LiveClassSLOData or an
     * ArrayList of TestListingData. The constructor stores the caller's list reference as given.
     */
    List<AppData> liveClassDetailList;
    /**
     * Outer list, used only to post the timer-finish update onto its message queue.
     */
    private RecyclerView rvLiveClassDetail;
    private TestConstants.TestActionBtnCallbackListener testActionBtnCallbackListener;
    /**
     * Reset and set while binding a session card, then read by every test card bound afterwards.
     * It holds the result for the most recently bound session card, so test cards follow whichever
     * session card was bound before them.
     */
    private boolean isLiveClassOver;
    /**
     * Written by onStartTimerFinish with the session whose countdown ended.
     */
    private LiveClassData liveClassData;
    private Bundle bundle;

    /**
     * The cast below throws ClassCastException unless the activity implements
     * TestActionBtnCallbackListener, which is how test taps reach the screen.
     */
    public LiveClassDetailAdapter(Activity context, List<AppData> liveClassDetailList, RecyclerView rvLiveClassDetail) {
        this.context = context;
        this.liveClassDetailList = liveClassDetailList;
        this.rvLiveClassDetail = rvLiveClassDetail;
        testActionBtnCallbackListener = (TestConstants.TestActionBtnCallbackListener) context;
    }

    /**
     * These captions double as state. The session card's click listener switches on the button
     * text, so renaming a caption here changes both what is shown and what a tap does.
     */
    public interface LiveClassViewCaptions {
        String ENTER_CLASS = "Enter class";
        String VIEW_RECORDING = "View Recording";
    }

    /**
     * Unknown view types fall to the default branch and return null, so every card type placed in
     * the list needs a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER: // hotness placeholder
                viewHolder = new HotnessPlaceHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_chapter_hotness_item_place_holder, parent, false));
                break;
            case LiveClassDetailItemType.HOTNESS_METER_CARD: // hotness meter
                viewHolder = new ChapterHotnessViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_live_class_detail_hotness_meter_card, parent, false));
                break;
            case LiveClassDetailItemType.LIVE_CLASS_CARD: // live class session
                viewHolder = new SessionViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_live_class_detail_card, parent, false));
                break;
            case LiveClassDetailItemType.TESTS_SHIMMER_LOADER: // test placeholder
                viewHolder = new TestsPlaceHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_test_item_place_holder, parent, false));
                break;
            case LiveClassDetailItemType.TEST_CARD: // test list
                viewHolder = new InnerRecyclerViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.e_recycler_view, parent, false));
                break;
            case LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER: // study material placeholder
                viewHolder = new ConceptlPlaceHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_study_material_item_place_holder, parent, false));
                break;
            case LiveClassDetailItemType.CONCEPTS_CARD: // study material
                viewHolder = new StudyMaterialViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_live_class_detail_study_material_card, parent, false));
                break;
            case LiveClassDetailItemType.DOWNLOAD_NOTES: // download notes
                viewHolder = new LiveClassDownloadNotesViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.view_freemium_live_class_card_download_notes, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the same card type as onCreateViewHolder, so each cast matches the holder
     * created for that type. Shimmer rows only start their animation and carry no data.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER:
                HotnessPlaceHolder hotnessPlaceHolder = (HotnessPlaceHolder) holder;
                hotnessPlaceHolder.shimmer_view_container_hotness.startShimmerAnimation();
                break;
            case LiveClassDetailItemType.HOTNESS_METER_CARD:
                setChapterHotnessData((ChapterHotnessViewHolder) holder, position);
                break;
            case LiveClassDetailItemType.LIVE_CLASS_CARD:
                SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
                // The session data drives two separate binds: schedule and timer state, then the
                // teacher block.
                final LiveClassData sessionData = (LiveClassData) getItem(position).getData();
                setLiveClassData(sessionViewHolder, sessionData);
                setTeacherProfileData(sessionViewHolder, sessionData);
                break;
            case LiveClassDetailItemType.TESTS_SHIMMER_LOADER:
                TestsPlaceHolder testsPlaceHolder = (TestsPlaceHolder) holder;
                testsPlaceHolder.shimmer_view_container_test.startShimmerAnimation();
                break;
            case LiveClassDetailItemType.TEST_CARD:
                setTestRecyclerViewData((InnerRecyclerViewHolder) holder, position);
                break;
            case LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER:
                ConceptlPlaceHolder conceptlPlaceHolder = (ConceptlPlaceHolder) holder;
                conceptlPlaceHolder.shimmer_view_container_concept.startShimmerAnimation();
                break;
            case LiveClassDetailItemType.CONCEPTS_CARD:
                setStudyMaterialData((StudyMaterialViewHolder) holder, position);
                break;
            case LiveClassDetailItemType.DOWNLOAD_NOTES:
                final LiveClassDownloadNotesViewHolder downloadNotesViewHolder = (LiveClassDownloadNotesViewHolder) holder;
                LiveClassData liveClassData = ((LiveClassData) getItem(position).getData());
                // The listener is reattached on each bind, so a recycled holder opens the notes of
                // its current item.
                downloadNotesViewHolder.cardView.setOnClickListener(view -> onClickDownload(downloadNotesViewHolder, liveClassData));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe count. getItemViewType and getItem are only asked about positions below this
        // count.
        return (null != liveClassDetailList && !liveClassDetailList.isEmpty() ? liveClassDetailList.size() : 0);

    }

    @Override
    public int getItemViewType(int position) {
        // Not null-checked. This relies on RecyclerView only asking for positions within
        // getItemCount.
        return liveClassDetailList.get(position).getMnCardType();
    }

    /**
     * Returns null for a null or empty list. The callers in this adapter call getData() on the
     * result directly.
     */
    public AppData getItem(int position) {
        return (null != liveClassDetailList && !liveClassDetailList.isEmpty() ? liveClassDetailList.get(position) : null);
    }

    private void setChapterHotnessData(ChapterHotnessViewHolder chapterHotnessViewHolder, int position) {
        // Hotness is cast to float for the rating bar. Null data skips the update.
        ChapterData chapterData = (ChapterData) getItem(position).getData();
        if (chapterData != null) {
            chapterHotnessViewHolder.ratingBar.setRating((float) chapterData.getChapterHotness());
        }
    }

    private void setLiveClassData(SessionViewHolder sessionViewHolder, LiveClassData sessionData) {

        // The chapter name is preferred, and an empty one falls back to the class title.
        sessionViewHolder.tvTopicName.setText(TextUtils.isEmpty(sessionData.getChapterName()) ? sessionData.getClassTitle() : sessionData.getChapterName());

        String description = sessionData.getClassDescription();
        // The description is stripped of tags and percent signs, then passed through Html.fromHtml
        // so remaining entities render as characters.
        description = CommonUtils.removeHTMLTags(description);
        description = description.replaceAll("%", "");
        Spanned spanned = Html.fromHtml(description);
        sessionViewHolder.tvTopicDescription.setText(spanned);
        // setDateInView runs before the professor check below, which can then override the
        // llDateTime visibility it set.
        setDateInView(sessionViewHolder, sessionData);

        // A professor id of zero or less hides the date row and shows the schedule, title and
        // updated views instead.
        if (sessionData.getProfessorId() <= 0) {
            sessionViewHolder.llDateTime.setVisibility(View.GONE);
            sessionViewHolder.llClassSchedule.setVisibility(View.VISIBLE);
            sessionViewHolder.tvTitle.setVisibility(View.VISIBLE);
            sessionViewHolder.tvUpdated.setVisibility(View.VISIBLE);
        }
    }

    private void setStudyMaterialData(StudyMaterialViewHolder studyMaterialViewHolder, int position) {
        // This card type must carry LiveClassSLOData, or the cast throws.
        LiveClassSLOData liveClassSLOData = (LiveClassSLOData) getItem(position).getData();
        studyMaterialViewHolder.tvConceptName.setText(liveClassSLOData.getName());
        studyMaterialViewHolder.tvConceptFeature.setText(liveClassSLOData.getDescription());

        // With a thumbnail URL the card shows the network image and a play icon. Without one it
        // shows the gradient drawable and hides the play icon, so the card does not look playable.
        if (!TextUtils.isEmpty(liveClassSLOData.getVideoThumbnail())) {
            AppUtils.fetchImageFromNetwork(liveClassSLOData.getVideoThumbnail(), studyMaterialViewHolder.imgvVideoThumb);
            studyMaterialViewHolder.imgvVideoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            studyMaterialViewHolder.imgvVideoThumb.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.fallback_gradeint, null));
            studyMaterialViewHolder.imgvVideoPlayIcon.setVisibility(View.GONE);
        }
        // The tapped concept is not passed on. Every study-material card opens the same chapter
        // videos screen, built from the session card's data.
        studyMaterialViewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchChapterFeaturesActivity();
            }
        });

    }

    /**
     * Builds the extras for ChapterDetailActivity from the session card's LiveClassData, the
     * current profile's board and grade, and the current course.
     */
    private void launchChapterFeaturesActivity() {

        LiveClassData liveClassData = null;
        // There is no break, so if several session cards exist, the last one in the list wins.
        for (int i = 0; i < liveClassDetailList.size(); i++) {
            if (getItemViewType(i) == LiveClassDetailItemType.LIVE_CLASS_CARD) {
                liveClassData = (LiveClassData) getItem(i).getData();
            }
        }
        // Nothing opens when the list holds no session card.
        if (liveClassData != null) {
            Bundle bundle = new Bundle();
            ArrayList<String> arrayList = new ArrayList<>();
            // Only the VIDEOS feature is requested.
            arrayList.add("VIDEOS");
            bundle.putStringArrayList("ChapterFeaturekey", arrayList);
            bundle.putInt("subjectId", liveClassData.getSubjectId());
            bundle.putInt("chapter1d", liveClassData.getChapterId());
            bundle.putInt("boardId", QuavodorApplication.getInstance().getNewProfileData().getBoardId());
            bundle.putInt("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
            // Access is passed as 1 for every launch from this screen.
            bundle.putInt("hasAccess", 1);
            bundle.putString("CHAPTER_NAME", liveClassData.getChapterName());
            bundle.putInt("courseId", QuavodorApplication.getInstance().getCourseId());
            ((BaseActivity) context).openActivity(ChapterDetailActivity.class, bundle);
        }
    }

    private void setTestRecyclerViewData(InnerRecyclerViewHolder innerRecyclerView, int position) {

        // Unchecked cast: a TEST_CARD item must carry an ArrayList of TestListingData.
        ArrayList<TestListingData> childList = (ArrayList<TestListingData>) getItem(position).getData();
        RecyclerView innerRecyclerViewChildList = innerRecyclerView.innerRecyclerView;
        // Inner list settings: fixed size, no padding, a single-column vertical grid, and nested
        // scrolling off so the outer list does the scrolling.
        innerRecyclerViewChildList.setHasFixedSize(true);
        innerRecyclerViewChildList.setPadding(0, 0, 0, 0);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        ((GridLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        // getDimension returns pixels for the 4dp resource, truncated to int for the spacing
        // decoration.
        float density = context.getResources().getDimension(R.dimen.mn_4dp);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration((int) density);
        innerRecyclerViewChildList.setLayoutManager(mLayoutManager);
        innerRecyclerViewChildList.setNestedScrollingEnabled(false);
        // Holders are recycled, so the decoration is added only when none exists. Adding it on
        // every bind would stack the spacing.
        if (innerRecyclerViewChildList.getItemDecorationCount() == 0) {
            innerRecyclerViewChildList.addItemDecoration(gridSpaceItemDecoration);
        }
        // A new inner adapter is created on each bind, so a recycled holder shows this item's
        // tests rather than the previous ones.
        TestListAdapter adapter = new TestListAdapter(childList);
        innerRecyclerViewChildList.setAdapter(adapter);

    }

    /**
     * Binds one test card inside the nested list. It reads isLiveClassOver, so its result depends
     * on a session card having been bound first.
     */
    private void setTestData(final TestViewHolder testViewHolder, TestListingData testDetailData, final int position) {
        // Example: a duration of 30 gives the text "Duration:  30 Minutes".
        String durationText = testDetailData.getDuration() + " Minutes";
        testViewHolder.tvTestDuration.setText("Duration:" + "  " + durationText);
        // The test type string is parsed with 0 as the fallback, and 0 gets an empty type label.
        int type = AppUtils.parseInt(testDetailData.getTestType(), 0);
        // Each bind resets the clicked position to -1. A tap sets it to this row's position before
        // calling the listener.
        testDetailData.setClickedItemPosition(-1);
        testViewHolder.tvTestTypeLabel.setText(testTypeLabel(type));
        testViewHolder.tvNoOfQuestions.setText("No. of Questions: " + testDetailData.getNoOfQuestions());
        testViewHolder.tvTestType.setText("Test Type: " + TestUtils.getTestTypeLabel("" + type));
        // The caption chosen here also drives the report branch below and the tap routing, since
        // both compare the button text with "View Report".
        testViewHolder.btnTakeTest.setText(TestUtils.getTestViewCaption("" + type, testDetailData));//set btn text

        // Once the class is over, the button's icons are cleared and the lock label hidden.
        if (isLiveClassOver) {
            testViewHolder.btnTakeTest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//remove icon image from view report
            testViewHolder.tvTestLockLabel.setVisibility(View.GONE);
        }

        testViewHolder.cardView.setOnClickListener(new View.OnClickListener() {//attach on click listener to card view
            @Override
            public void onClick(View view) {

                // Taps only act once the class is over. Before that, the card ignores them.
                if (isLiveClassOver) {
                    // An attempted test, shown by the "View Report" caption, opens the report. Any
                    // other caption starts the test.
                    if ("View Report".equals(testViewHolder.btnTakeTest.getText().toString())) {
                        testDetailData.setClickedItemPosition(position);
                        if (testActionBtnCallbackListener != null) {
                            testActionBtnCallbackListener.openTestReportScreen(testDetailData);
                        }
                    } else {
                        testDetailData.setClickedItemPosition(position);
                        if (testActionBtnCallbackListener != null) {
                            testActionBtnCallbackListener.startTest(testDetailData);
                        }
                    }
                }
            }
        });

        // Report branch: shows the score and the star rating and hides the test type. It needs a
        // numeric testmarks string and at least one attempt, because Float.valueOf and get(0) are
        // called on them without checks.
        if ("View Report".equals(testViewHolder.btnTakeTest.getText().toString())) {// if test is attempted

            testViewHolder.ratingBar.setVisibility(View.VISIBLE);
            testViewHolder.tvTestType.setVisibility(View.GONE);

            // The attempt-history check below runs afterwards and sets the final text and
            // visibility of this row.
            if (TextUtils.isEmpty(testDetailData.getTestEndDate())) {
                testViewHolder.tvTestDuration.setVisibility(View.GONE);
            } else {
                testViewHolder.tvTestDuration.setVisibility(View.VISIBLE);
                testViewHolder.tvTestDuration.setText("Taken on " + " " + DateTimeUtils.getFormattedDate(testDetailData.getTestEndDate()));//set test end date in test duration
            }

            List<AttemptHistoryData> list = testDetailData.getAttemptsList();
            // An attempt date of 0 counts as missing and hides the date row.
            if (null != list && !list.isEmpty() && list.get(0).getAttempDate() != 0) {
                testViewHolder.tvTestDuration.setVisibility(View.VISIBLE);
                testViewHolder.tvTestDuration.setText("Taken on " + " " + CommonUtils.getDate(list.get(0).getAttempDate(), "dd MMM yyyy"));//set attempt date in test duration
            } else {
                testViewHolder.tvTestDuration.setVisibility(View.GONE);
            }

            // Example: total 9 and secured 7 give "Score- 77.78%". A negative result is shown as
            // 0.
            float totalMarks = Float.valueOf(testDetailData.getTestmarks().trim());
            float userMarks = testDetailData.getAttemptsList().get(0).getMarksSecured();
            float percentageValue = getPercentage(totalMarks, userMarks);
            percentageValue = percentageValue < 0 ? 0 : percentageValue;
            testViewHolder.tvNoOfQuestions.setText("Score- " + percentageValue + "%");//set score text

            // Scales marks onto a five-star bar: 7 of 9 gives about 3.89 stars.
            float score = ((testDetailData.getAttemptsList().get(0).getMarksSecured() * 5) / Float.valueOf(testDetailData.getTestmarks().trim()));
            testViewHolder.ratingBar.setRating(score);//set rating Bar

        } else {
            testViewHolder.ratingBar.setVisibility(View.GONE);//remove score rating
        }
    }

    /**
     * Percentage rounded to two decimals by multiplying by 100, rounding and dividing back.
     * Example: 2 of 3 gives 66.666…, then 6666.67, then 6667, then 66.67. Zero or negative marks
     * return 0 without dividing.
     */
    private float getPercentage(float totallMarks, float userMarks) {
        float percentage = 0.0f;
        if (userMarks > 0) {
            percentage = (userMarks * 100) / totallMarks;
            percentage = Math.round(percentage * 100);
            percentage = percentage / 100;
        }
        return percentage;
    }

    /**
     * Looks up the professor by id through LiveClassManager. A subject id mapped to, say,
     * "Physics" gives "Physics Professor", and an unmapped id gives just "Professor".
     */
    private void setTeacherProfileData(SessionViewHolder sessionViewHolder, LiveClassData sessionData) {
        LiveClassManager liveClassManager = new LiveClassManager();
        LiveClassProfessor liveClassProfessor = liveClassManager.getProfessorData(sessionData.getProfessorId());
        if (liveClassProfessor != null) {
            sessionViewHolder.imgvTeacherProfilePic.setImageUrl(liveClassProfessor.getProfilePicUrl(), QuavodorApplication.getInstance().getImageLoader());

            sessionViewHolder.tvProfileName.setText(liveClassProfessor.getName());

            int subjectId = sessionData.getSubjectId();
            String subject = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(subjectId);
            String professionText = (TextUtils.isEmpty(subject)) ? "Professor" : subject + " Professor";
            sessionViewHolder.tvProfession.setText(professionText);
        } else {
            // INVISIBLE rather than GONE keeps the space of the name rows, so the card layout does
            // not shift.
            sessionViewHolder.tvProfession.setVisibility(View.INVISIBLE);
            sessionViewHolder.tvProfileName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets isLiveClassOver. It then either fills the date and timer state, or hides the date row
     * when the start time is -1. Finally it wires the card tap.
     */
    private void setDateInView(final SessionViewHolder holder, final LiveClassData sessionData) {

        isLiveClassOver = false;
        if (sessionData.getStartTime() != -1) {
            holder.tvDate.setVisibility(View.VISIBLE);
            // Date and time are formatted separately. The date gets a trailing comma so the two
            // views read as one line.
            String dateString = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "MMM dd, yyyy");
            String startTimeString = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm aa");
            String endTimeString = AppUtils.getFormattedDateTime(sessionData.getEndTime(), "hh:mm aa");

            holder.tvDate.setText(dateString + ",");
            holder.tvTime.setText("" + startTimeString);
            holder.llDateTime.setVisibility(View.VISIBLE);
            setTimerInView(holder, sessionData);
        } else {
            // A start time of -1 marks a class with no schedule. INVISIBLE keeps the row's space,
            // and the time label is removed entirely.
            holder.llDateTime.setVisibility(View.INVISIBLE);
            holder.llLiveClassTimeLabelParent.setVisibility(View.GONE);
        }
        // The whole card is the tap target, and its action is picked from the button's current
        // caption. Captions other than the two constants do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String btnString = holder.btnEnterClassandReminder.getText().toString();
                                                switch (btnString) {
                                                    case LiveClassViewCaptions.ENTER_CLASS:
                                                        handleStartClassButtonClick(sessionData);
                                                        break;
                                                    case LiveClassViewCaptions.VIEW_RECORDING:
                                                        onClickViewRecording(sessionData);
                                                        break;
                                                }
                                            }
                                        }
        );

    }

    /**
     * Compares the class window with the server clock rather than the device clock. From that it
     * sets the label, the button caption and visibility, and possibly a countdown.
     */
    private void setTimerInView(final SessionViewHolder holder, final LiveClassData sessionData) {
        long currentDate = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        long classStartTimeMs = sessionData.getStartTime();
        long classEndTimeMs = sessionData.getEndTime();

        // Bounds of the current local day, from midnight to the last second, used to decide
        // whether the class starts today.
        Calendar calendarStartDay = Calendar.getInstance();
        calendarStartDay.setTimeInMillis(currentDate);
        calendarStartDay.set(Calendar.HOUR_OF_DAY, 0);
        calendarStartDay.set(Calendar.MINUTE, 0);
        calendarStartDay.set(Calendar.SECOND, 0);
        calendarStartDay.set(Calendar.MILLISECOND, 0);
        Date currentDayStartDate = calendarStartDay.getTime();

        Calendar calendarCurrentDayEndDate = Calendar.getInstance();
        calendarCurrentDayEndDate.setTimeInMillis(currentDate);
        calendarCurrentDayEndDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarCurrentDayEndDate.set(Calendar.MINUTE, 59);
        calendarCurrentDayEndDate.set(Calendar.SECOND, 59);
        calendarCurrentDayEndDate.set(Calendar.MILLISECOND, 59);
        Date currentDayEndDate = calendarCurrentDayEndDate.getTime();

        Calendar calendarLiveClassStartDay = Calendar.getInstance();
        calendarLiveClassStartDay.set(Calendar.HOUR_OF_DAY, 0);
        calendarLiveClassStartDay.set(Calendar.MINUTE, 0);
        calendarLiveClassStartDay.set(Calendar.SECOND, 0);
        calendarLiveClassStartDay.set(Calendar.MILLISECOND, 0);
        calendarLiveClassStartDay.setTimeInMillis(classStartTimeMs);
        Date classStartDate = calendarLiveClassStartDay.getTime();

        Calendar calendarLiveClassEndDay = Calendar.getInstance();
        calendarLiveClassEndDay.set(Calendar.HOUR_OF_DAY, 0);
        calendarLiveClassEndDay.set(Calendar.MINUTE, 0);
        calendarLiveClassEndDay.set(Calendar.SECOND, 0);
        calendarLiveClassEndDay.set(Calendar.MILLISECOND, 0);
        calendarLiveClassEndDay.setTimeInMillis(classEndTimeMs);
        Date classEndDate = calendarLiveClassEndDay.getTime();

        Calendar calendarCurrentDay = Calendar.getInstance();
        calendarCurrentDay.set(Calendar.HOUR_OF_DAY, 0);
        calendarCurrentDay.set(Calendar.MINUTE, 0);
        calendarCurrentDay.set(Calendar.SECOND, 0);
        calendarCurrentDay.set(Calendar.MILLISECOND, 0);
        calendarCurrentDay.setTimeInMillis(currentDate);
        Date currentDayDate = calendarCurrentDay.getTime();
        // For a class starting today with start 10:00 and end 11:00: at 10:30 now is after the
        // start but not after the end, so it shows in progress with "Enter class". At 11:05 it
        // shows ended with "View Recording". At 09:00 it counts down 60 minutes unless the class
        // is already flagged as started.
        if (classStartDate.after(currentDayStartDate) && classStartDate.before(currentDayEndDate)) {

            if (currentDayDate.after(classEndDate)) {
                holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.tvLiveClassTimeLabel.setText("The class has already ended ");
                holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.VIEW_RECORDING);
                holder.llTextSwitcherParent.setVisibility(View.GONE);
                // Marks the class as over so test cards bound after this become tappable.
                isLiveClassOver = true;
            } else if (currentDayDate.after(classStartDate)) {
                holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.llTextSwitcherParent.setVisibility(View.GONE);
                holder.tvLiveClassTimeLabel.setText("Your live class is in progress ");
                holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.ENTER_CLASS);
            } else {
                // Cancels any timer left on this recycled holder before a new one may be started.
                if (holder.countDownTimer != null) {
                    holder.countDownTimer.cancel();
                }
                // isClassStared is set by onStartTimerFinish when the countdown ends, so the
                // rebind it triggers lands here and shows "Enter class".
                if (sessionData.isClassStared()) {
                    holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                    holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                    holder.llTextSwitcherParent.setVisibility(View.GONE);
                    holder.tvLiveClassTimeLabel.setText("Your live class is in progress ");
                    holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.ENTER_CLASS);

                } else {
                    // count down until the class starts
                    CountDownTimerHelper helper = new CountDownTimerHelper((BaseActivity) context);
                    helper.setColor(Color.WHITE);
                    helper.setStartTimer(this);
                    // The countdown length is the start time minus the current server time; a
                    // class 45 minutes away gives 2,700,000 ms. The returned timer is kept on the
                    // holder so a later bind can cancel it.
                    holder.countDownTimer = helper.setTimer(classStartTimeMs - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), holder.tvSeconds, holder.tvMinute, holder.tvhours);
                    holder.btnEnterClassandReminder.setVisibility(View.GONE);
                    holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                    holder.tvLiveClassTimeLabel.setText("Starting in ");
                }
            }
        } else if (currentDayDate.after(classEndDate)) {
            holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
            holder.tvLiveClassTimeLabel.setText("The class has already ended ");
            holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
            holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.VIEW_RECORDING);
            holder.llTextSwitcherParent.setVisibility(View.GONE);
            isLiveClassOver = true;

        } else {
            // Any other class that does not start today and has not ended hides the time label and
            // leaves the button as it was.
            holder.llLiveClassTimeLabelParent.setVisibility(View.GONE);
        }

    }

    /**
     * Posted to the outer list so the change runs on the UI thread after the current pass. It
     * marks the first LiveClassData item as started and rebinds it, which sends setTimerInView
     * into its isClassStared branch.
     */
    @Override
    public void onStartTimerFinish() {
        rvLiveClassDetail.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < liveClassDetailList.size(); i++) {

                    // instanceof matches any item carrying LiveClassData, including a
                    // download-notes item, and the loop stops at the first match.
                    if (liveClassDetailList.get(i).getData() instanceof LiveClassData) {
                        liveClassData = (LiveClassData) liveClassDetailList.get(i).getData();
                        liveClassData.setClassStared(true);
                        notifyItemChanged(i);
                        break;
                    }
                }

            }
        });
    }

    /**
     * The paid check is per course and subject. The subject id is passed as a string.
     */
    private boolean isUserPaid(int subjectId) {
        ProductManager productManager = new ProductManager();
        return productManager.isPaidForCourseLiveSubjectId(QuavodorApplication.getInstance().getCourseId(), subjectId + "");
    }

    public void onClickViewRecording(LiveClassData sessionData) {
        // Attendee links containing CRYSTAL_URL open that link directly as the recording.
        if (!TextUtils.isEmpty(sessionData.getsMapAttendeeURL()) && sessionData.getsMapAttendeeURL().contains(CommonConstants.CRYSTAL_URL)) {
            openLiveClassRecording(sessionData, sessionData.getsMapAttendeeURL());
        } else if (TextUtils.isEmpty(sessionData.getResRecordingURL()) && TextUtils.isEmpty(sessionData.getMnRecordingURL())) {
            Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
        } else {
            // The res recording URL is preferred when both are set.
            String recordingUrl = TextUtils.isEmpty(sessionData.getResRecordingURL()) ? sessionData.getMnRecordingURL() : sessionData.getResRecordingURL();

            // MP4 recordings play in SessionVideoActivity. Anything else opens in a custom tab.
            if (isMp4VideoUrl(sessionData, recordingUrl)) {
                Intent intent = new Intent(context, SessionVideoActivity.class);
                intent.putExtra("videoUrl", recordingUrl);
                // classId is narrowed to int for the extra.
                intent.putExtra("sessionId", (int) sessionData.getClassId());
                intent.putExtra("hasMnRecording", sessionData.isHasMnRecordingURL());
                context.startActivity(intent);
            } else {
                openLiveClassRecording(sessionData, recordingUrl);
            }
        }
    }

    /**
     * If the custom tab cannot be opened, this falls back to the web view activity with the same
     * URL, passing false where class entry passes true.
     */
    private void openLiveClassRecording(LiveClassData sessionData, String url) {
        try {
            LiveClassUtils.openCustomTabs(context, url);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(context, sessionData, false, url);
        }
    }

    /**
     * The hasMnRecordingURL flag alone makes this true. Otherwise the URL's extension must be mp4
     * and the Mn recording URL must be non-empty. Example: flag false, URL ".../a.mp4" and an
     * empty Mn URL give false, so the file opens in a tab.
     */
    private boolean isMp4VideoUrl(LiveClassData sessionData, String recordingUrl) {
        if (sessionData.isHasMnRecordingURL()) {
            return true;
        } else {
            String fileExtension = FileUtils.getFileExtension(recordingUrl);
            return (!TextUtils.isEmpty(fileExtension) && fileExtension.equalsIgnoreCase(FileUtils.VideoFileType.MP4) && !TextUtils.isEmpty(sessionData.getMnRecordingURL()));
        }
    }

    public void handleStartClassButtonClick(LiveClassData sessionData) {

        // Entry needs either a paid subject for the current course or a free class. Otherwise the
        // paid alert dialog is shown.
        if (isUserPaid(sessionData.getSubjectId()) || sessionData.isFreeClass()) {
            // The literal string "null" is treated like a missing link and leads to the centered
            // toast.
            if (sessionData != null && !TextUtils.isEmpty(sessionData.getsMapAttendeeURL()) && !sessionData.getsMapAttendeeURL().equalsIgnoreCase("null")) {

                // Links containing CRYSTAL_URL try a custom tab first. Other links go straight to
                // the web view activity, which is passed an empty URL and the class data.
                if (sessionData.getsMapAttendeeURL().contains(CommonConstants.CRYSTAL_URL)) {
                    try {
                        LiveClassUtils.openCustomTabs(context, sessionData.getsMapAttendeeURL());
                    } catch (Exception e) {
                        LiveClassUtils.goToWebViewActivity(context, sessionData, true, "");
                    }
                } else {
                    LiveClassUtils.goToWebViewActivity(context, sessionData, true, "");
                }
            } else {
                final Toast toast = Toast.makeText(context, "Class link not generated.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else {
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Opens the HTML notes URL in a custom tab, falling back to a web view. The literal "null"
     * counts as missing, and a non-empty string that URLUtil rejects shows a generic error toast.
     */
    protected void onClickDownload(final LiveClassDownloadNotesViewHolder downloadNotesViewHolder, LiveClassData liveClassData) {
        String notesUrl = liveClassData.getHtmlNotesURL();
        if (!TextUtils.isEmpty(notesUrl) && !notesUrl.equalsIgnoreCase("null")) {
            if (URLUtil.isValidUrl(notesUrl)) {
                try {
                    LiveClassUtils.openCustomTabs(context, liveClassData.getHtmlNotesURL());
                } catch (Exception e) {
                    LiveClassUtils.goToNewWebViewActivity(context, liveClassData.getHtmlNotesURL());
                }
            } else {
                ((BaseActivity) context).showShortToast("Sorry! Something went wrong. Please try again later.");
            }
        } else {
            ((BaseActivity) context).showLongToast("Class notes not available ");
        }

    }

    /**
     * Looks for the file named chapterName_classId.pdf in the app's external documents folder, or
     * /.temp on pre-KitKat devices, and hands it to a PDF viewer through FileProvider. Returns
     * true only when a viewer was started. The authority is the package name plus ".provider".
     */
    private boolean openPdfFile(String chapterName, long classId) {

        String directoryPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            directoryPath = QuavodorApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        } else {
            directoryPath = Environment.getExternalStorageDirectory() + "/.temp";
        }
        File directory = new File(directoryPath);
        File pdfFile = new File(directory, chapterName + "_" + classId + ".pdf");

        if (directory.exists() && pdfFile.exists()) {
            Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read-permission flag lets the viewer app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(pdfUri, "application/pdf");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Downloads the getNotesURL file, not the HTML notes URL, with FileDownloadHelper under the
     * same name openPdfFile looks for, then opens it on success. The progress bar is shown here
     * and hidden by each callback or on an exception.
     */
    private void downloadPdfFile(final LiveClassDownloadNotesViewHolder downloadNotesViewHolder, LiveClassData liveClassData) {
        String notesUrl = liveClassData.getNotesURL();
        String chapterName = liveClassData.getChapterName();
        downloadNotesViewHolder.pbDownloadNotes.setVisibility(View.VISIBLE);
        String directoryPath = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            directoryPath = Environment.DIRECTORY_DOCUMENTS;
        } else {
            directoryPath = Environment.getExternalStorageDirectory() + "/.temp";
        }

        try {
            FileDownloadHelper fileDownloadHelper = new FileDownloadHelper("") {
                // Captures the class data so the success callback can rebuild the file name.
                LiveClassData liveClassDataInner = liveClassData;

                @Override
                public void publishDownloadProgress(int progress, int fileLength) {

                }

                @Override
                public void postSuccessfulDownload(int fileLength) {
                    downloadNotesViewHolder.pbDownloadNotes.setVisibility(View.GONE);
                    openPdfFile(liveClassDataInner.getChapterName(), liveClassDataInner.getClassId());
                }

                @Override
                public void postDownloadFailed() {
                    downloadNotesViewHolder.pbDownloadNotes.setVisibility(View.GONE);
                }

                @Override
                public boolean verifyDownloadCancel() {
                    downloadNotesViewHolder.pbDownloadNotes.setVisibility(View.GONE);
                    return false;
                }
            };
            // The file name here must stay in step with the one built in openPdfFile, or a
            // finished download will not be found.
            fileDownloadHelper.download(0, notesUrl, context, directoryPath, chapterName + "_" + liveClassData.getClassId() + ".pdf", chapterName, "Downloading Pdf file");
        } catch (Exception e) {
            ((BaseActivity) context).showShortToast(e.getMessage());
            downloadNotesViewHolder.pbDownloadNotes.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Maps the numeric test type to the labels listed. Any other value, including the 0 fallback
     * from parsing, gives an empty string.
     */
    private String testTypeLabel(int type) {
        String strTestType = "";
        switch (type) {
            case 1:
                strTestType = "Chapter Test";
                break;

            case 12:
                strTestType = "Slo Test";
                break;

            case 7:
                strTestType = "Unit Test";
                break;

            case 9:
                strTestType = "Class Test";
                break;

            case 8:
                strTestType = "Practice Test";
                break;

            case 10:
                strTestType = "Mock Test";
                break;
        }
        return strTestType;
    }

    /**
     * All three placeholder holders look up the same shimmer container id, each in its own layout.
     */
    public static class TestsPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_test;

        public TestsPlaceHolder(View v) {
            super(v);
            shimmer_view_container_test = (ShimmerFrameLayout) v.findViewById(R.id.shimmer_view_container_active_test);
        }

    }

    public static class HotnessPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_hotness;

        public HotnessPlaceHolder(View v) {
            super(v);
            shimmer_view_container_hotness = (ShimmerFrameLayout) v.findViewById(R.id.shimmer_view_container_active_test);
        }

    }

    public static class ConceptlPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_concept;

        public ConceptlPlaceHolder(View v) {
            super(v);
            shimmer_view_container_concept = (ShimmerFrameLayout) v.findViewById(R.id.shimmer_view_container_active_test);
        }

    }

    /**
     * The whole card is the tap target. The progress bar is used only by the download path.
     */
    public class LiveClassDownloadNotesViewHolder extends RecyclerView.ViewHolder {

        private View cardView;
        private ProgressBar pbDownloadNotes;

        public LiveClassDownloadNotesViewHolder(View view) {
            super(view);
            cardView = view;
            pbDownloadNotes = (ProgressBar) view.findViewById(R.id.pbDownloadNotes);
        }
    }

    /**
     * Inner adapter with a single view type. Binding delegates to the outer setTestData, so it
     * shares the outer adapter's context and isLiveClassOver state.
     */
    public class TestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TestListingData> testListingDataList;

        public TestListAdapter(List<TestListingData> testListingDataList) {
            this.testListingDataList = testListingDataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TestViewHolder(LayoutInflater.from(context).inflate(R.layout.view_live_class_detail_test_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TestViewHolder testPropertyViewHolder = (TestViewHolder) holder;
            setTestData(testPropertyViewHolder, testListingDataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return testListingDataList.size();
        }
    }

    /**
     * The card root is the tap target. btnTakeTest's text carries the report-or-start state that
     * setTestData compares against.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTestDuration, tvNoOfQuestions, tvTestType, tvTestLockLabel;
        private TextView tvTestTypeLabel;
        private Button btnTakeTest;
        private View cardView;
        private ImageView imgvVideoThumb;
        private ImageView imgvVideoPlayIcon;
        private RatingBar ratingBar;

        public TestViewHolder(View view) {
            super(view);
            cardView = view;
            tvTestDuration = (TextView) view.findViewById(R.id.tvTestDuration);
            tvTestType = (TextView) view.findViewById(R.id.tvTestType);
            tvNoOfQuestions = (TextView) view.findViewById(R.id.tvNoOfQuestions);
            tvTestLockLabel = (TextView) view.findViewById(R.id.tvTestLockLabel);
            btnTakeTest = (Button) view.findViewById(R.id.btnTakeTest);
            tvTestTypeLabel = (TextView) view.findViewById(R.id.tvTestTypeLabel);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Holds the nested list that setTestRecyclerViewData fills for a TEST_CARD row.
     */
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public InnerRecyclerViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }


    /**
     * Both image views are switched together in setStudyMaterialData: thumbnail with play icon, or
     * fallback without it.
     */
    public class StudyMaterialViewHolder extends RecyclerView.ViewHolder {

        private View cardView;
        private TextView tvConceptName;
        private TextView tvConceptFeature;
        private ImageView imgvVideoThumb;
        private ImageView imgvVideoPlayIcon;

        public StudyMaterialViewHolder(View view) {
            super(view);
            cardView = view;
            tvConceptName = (TextView) view.findViewById(R.id.tvConceptName);
            tvConceptFeature = (TextView) view.findViewById(R.id.tvConceptFeature);
            imgvVideoThumb = (ImageView) view.findViewById(R.id.imgvVideoThumb);
            imgvVideoPlayIcon = (ImageView) view.findViewById(R.id.imgvVideoPlayIcon);
        }
    }

    /**
     * Only the rating bar is bound, from the chapter's hotness.
     */
    public class ChapterHotnessViewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private View cardView;

        public ChapterHotnessViewHolder(View view) {
            super(view);
            cardView = view;
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Keeps the countdown timer per holder, so rebinding a recycled holder can cancel it before
     * starting another.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView tvTopicName;
        private TextView tvTopicDescription;
        private TextView tvTime;
        private TextView tvTitle;
        private TextView tvUpdated;
        private TextView tvDate;
        private LinearLayout llDateTime;
        private RelativeLayout llLiveClassTimeLabelParent;
        private LinearLayout llTextSwitcherParent;
        private LinearLayout llClassSchedule;
        private CircleImageView imgvTeacherProfilePic;
        private TextView tvProfileName;
        private TextView tvProfession;
        private TextView tvLiveClassTimeLabel;
        private TextSwitcher tvhours, tvMinute, tvSeconds;
        private Button btnEnterClassandReminder;
        private CountDownTimer countDownTimer;

        public SessionViewHolder(View view) {
            super(view);
            mView = view;
            tvTopicName = (TextView) view.findViewById(R.id.tvTopicName);
            tvTopicDescription = (TextView) view.findViewById(R.id.tvTopicDescription);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvUpdated = (TextView) view.findViewById(R.id.tvUpdated);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            llDateTime = (LinearLayout) view.findViewById(R.id.llDateTime);
            llLiveClassTimeLabelParent = (RelativeLayout) view.findViewById(R.id.llLiveClassTimeLabelParent);
            llTextSwitcherParent = (LinearLayout) view.findViewById(R.id.llTextSwitcherParent);
            llClassSchedule = (LinearLayout) view.findViewById(R.id.llClassSchedule);
            imgvTeacherProfilePic = (CircleImageView) view.findViewById(R.id.imgvTeacherProfilePic);
            tvProfileName = (TextView) view.findViewById(R.id.tvProfileName);
            tvProfession = (TextView) view.findViewById(R.id.tvProfession);
            tvLiveClassTimeLabel = (TextView) view.findViewById(R.id.tvLiveClassTimeLabel);
            // The countdown digits are TextSwitchers handed to CountDownTimerHelper in
            // setTimerInView.
            tvhours = (TextSwitcher) itemView.findViewById(R.id.tvhours);
            tvMinute = (TextSwitcher) itemView.findViewById(R.id.tvMinute);
            tvSeconds = (TextSwitcher) itemView.findViewById(R.id.tvSeconds);
            btnEnterClassandReminder = (Button) itemView.findViewById(R.id.btnEnterClassandReminder);
        }
    }

}
