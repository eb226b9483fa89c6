/*
 * Shows the detail page for one free live class as a RecyclerView of typed cards, with an enroll
 * button. onCreate reads class, course and subject ids from the intent and starts a chain of API
 * calls that all come back through onAPIResponse, keyed by request tag: class details, then the
 * teacher profile, then the enrolled-student count, after which setAdapter builds the card list.
 * The list is built from the first returned class plus the upcoming classes handed over by the
 * list screen. Testimonial, user-profile and passed-class professor responses also end in
 * setAdapter. A broadcast receiver registered in onCreate and removed in onDestroy refreshes the
 * enroll button and matching cards while the screen is open.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.GridSpaceItemDecoration;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumAdapter;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class FreeLiveClassDetailActivity extends BaseActivity implements
        OnAPIResponseListener, LiveClassNotificationListener {
    /**
     * Column count of the tablet grid: half-width cards take SPAN_COUNT / 2 = 3 columns, so two
     * sit side by side, and every other card takes all 6.
     */
    int SPAN_COUNT = 6;
    private RecyclerView rcvLiveClassDetail;
    private TextView tvEnrollMe;
    private LiveClassFreemiumAdapter classFreemiumAdapter;
    private CardView cvEnrollMe;
    /**
     * Rebuilt from scratch on each setAdapter call and handed to the adapter, so its indexes match
     * adapter positions; the span lookup and onLiveClassEnd both rely on that.
     */
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList = new ArrayList<>();
    /**
     * Result of the class-details request; only its first element is used as the class this screen
     * shows.
     */
    private List<FreemiumFreeLiveClassData> sessionDataList;
    private ProgressBar progressBar;
    private boolean isShowCardAnimation = true;
    /**
     * The same object as sessionDataList.get(0), not a clone, so professor data and interest
     * counts written onto that element are visible here.
     */
    private FreemiumFreeLiveClassData selectedLiveClass;
    private ArrayList<TestimonialsData> testimonialsDataArrayList;
    private String allTestIds;
    private FreemiumFreeLiveClassData whatYouWillLearnData;
    /**
     * Filled from the intent and later replaced by the course-session response; only entries still
     * running and different from the selected class become extra cards.
     */
    private ArrayList<FreemiumFreeLiveClassData> passedAllFreemiumLiveClasses;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freeLiveClassItemList.clear();
        intiUi();
        // Receiver registration and the screen-view event happen only when the bundle was valid
        // and the detail request went out; otherwise the activity is already finishing.
        if (getLiveClassDetail()) {
            registerReceiverForNotification();
            sendWEScreenView("Freemium Live class");
        }
    }

    /**
     * Sets a plain vertical list first; setLayoutManager may swap it for a grid once data arrives.
     */
    private void intiUi() {
        setContentView(R.layout.activity_live_classes_teacher_profile_detail);
        rcvLiveClassDetail = (RecyclerView) findViewById(R.id.rcvLiveClassDetail);
        tvEnrollMe = (TextView) findViewById(R.id.tvEnrollMe);
        cvEnrollMe = (CardView) findViewById(R.id.cvEnrollMe);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvLiveClassDetail.setLayoutManager(linearLayoutManager);
        rcvLiveClassDetail.setItemAnimator(new DefaultItemAnimator());

        // Clearing the animator right after setting it leaves the list with no item animator, so
        // notifyItemChanged updates redraw cards in place.
        rcvLiveClassDetail.setItemAnimator(null);
        rcvLiveClassDetail.setNestedScrollingEnabled(true);
        rcvLiveClassDetail.setHasFixedSize(false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, progressBar);

    }

    /**
     * Returns true only when intent extras exist and the detail request was sent. A missing id key
     * reads as 0 through Bundle.getInt. A missing passed list leaves passedAllFreemiumLiveClasses
     * empty, not null, and entries of other types are dropped.
     */
    private boolean getLiveClassDetail() {
        showProgressBar(progressBar);
        if (getIntent().getExtras() != null) {
            int classId = getIntent().getExtras().getInt("classId");
            int courseId = getIntent().getExtras().getInt("courseId");
            int subId = getIntent().getExtras().getInt("subjectId");
            // The list screen hands over its classes, which feed the "more classes" section.
            ArrayList<?> passedList = (ArrayList<?>) getIntent().getExtras().getSerializable("FREEMIUM_LIVE_CLASS_LIST");
            passedAllFreemiumLiveClasses = new ArrayList<>();
            for (int i = 0; passedList != null && i < passedList.size(); i++) {
                if (passedList.get(i) instanceof FreemiumFreeLiveClassData)
                    passedAllFreemiumLiveClasses.add((FreemiumFreeLiveClassData) passedList.get(i));
            }

            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            freeLiveClassManager.getLiveClassesDetail("req_tag_live_class_details", classId, courseId, subId);
            return true;
        } else {
            // Without extras there is nothing to load, so the screen shows a toast and closes and
            // the caller skips its remaining setup.
            showLongToast("Invalid Bundle");
            finish();
        }
        return false;
    }

    /**
     * Must run only after sessionDataList holds at least one entry. The details response checks
     * that before calling this.
     */
    private void getLiveClassProfProfileDetail() {
        showProgressBar(progressBar);
        int teacherIds = sessionDataList.get(0).getProfessorId();
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        freeLiveClassManager.getLiveClassDetailAndTeacherProfile(teacherIds, "req_tag_get_live_class_teacher_profile_V2");
    }

    /**
     * Every request this screen makes returns here. The requestTag picks the next step, and each
     * branch either starts the next request or ends in setAdapter, which builds the visible list.
     * A null appData is ignored.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "GET_ENROLLED_STUDENT_COUNT":
                        handleEnrolledStudentCount(appData);
                        break;
                    case "SESSION_DATA_BY_COURSEID":
                        // The list from this response replaces the classes handed over by the list
                        // screen, and their teacher profiles are fetched next.
                        passedAllFreemiumLiveClasses = (ArrayList<FreemiumFreeLiveClassData>) appData.getData();
                        getProfessorProfile();
                        break;
                    case "req_tag_live_class_details":
                        // An empty or null list means the class could not be loaded, so the screen
                        // backs out rather than building cards for nothing.
                        sessionDataList = (List<FreemiumFreeLiveClassData>) appData.getData();
                        if (sessionDataList != null && !sessionDataList.isEmpty()) {
                            selectedLiveClass = sessionDataList.get(0);
                            getLiveClassProfProfileDetail();
                        } else {
                            showShortToast("Invalid class");
                            onBackPressed();
                        }
                        break;
                    case "req_tag_get_live_class_teacher_profile_V2":
                        setProfessorData(appData);
                        showProgressBar(progressBar);
                        // The parser gets the set of class ids to report on, which here holds only
                        // the selected class; the same id goes to the request as a string.
                        Set<Integer> sessionIds = new HashSet<>();
                        sessionIds.add(selectedLiveClass.getClassId());
                        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(sessionIds), this);
                        freeLiveClassManager.getEnrolledStudentsInClasses("GET_ENROLLED_STUDENT_COUNT", "" + selectedLiveClass.getClassId());
                        break;
                    case "req_tag_enroll_me":
                        // Marks the button as enrolled and hides it, then tells the adapter to
                        // redraw the cards for this class id. hideButton runs after
                        // setEnrollBtnStatus, so the card is gone whatever that method decided.
                        if (selectedLiveClass != null) {
                            EnrollMe enrollMe = (EnrollMe) appData;
                            showShortToast("Congratulations! You have successfully Registered.");
                            setEnrollBtnStatus();
                            hideButton();
                            classFreemiumAdapter.refreshData(selectedLiveClass.getClassId(), null);
                        }
                        break;
                    case "req_tag_live_class_quiz_ids":
                        getTestList((String) appData.getData());

                        break;
                    case "REQ_TAG_TESTIMONIALS":
                        testimonialsDataArrayList = (ArrayList<TestimonialsData>) appData.getData();
                        // With no testimonials there are no user profiles to fetch, so the list is
                        // built at once and the remaining code of this branch is skipped.
                        if (testimonialsDataArrayList == null || testimonialsDataArrayList.isEmpty()) {
                            getAllFreemiumLiveClasses();
                            return;
                        }
                        // Collects one user id per testimonial, duplicates included, for the
                        // basic-profile lookup whose response is matched back by user id.
                        ArrayList<Integer> testimonialUserIdList = new ArrayList<>();
                        for (TestimonialsData testimonialsData : testimonialsDataArrayList) {
                            testimonialUserIdList.add(testimonialsData.getUserId());
                        }
                        TextUtils.join(",", testimonialUserIdList);
                        showProgressBar(progressBar);
                        FreeLiveClassManager liveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
                        liveClassManager.getUserBasicProfile("REQ_TAG_USER_BASIC_PROFILE", testimonialUserIdList);
                        break;
                    case "REQ_TAG_USER_BASIC_PROFILE":
                        // Each testimonial is paired with its author's profile by user id; a user
                        // missing from the map gets a null profile, since HashMap.get returns
                        // null.
                        HashMap<Integer, NewProfileData> testimonialGetUserBasicProfileMap = (HashMap<Integer, NewProfileData>) appData.getData();
                        for (int index = 0; index < testimonialsDataArrayList.size(); index++) {
                            TestimonialsData testimonialsData = testimonialsDataArrayList.get(index);
                            testimonialsData.setUserProfileData(testimonialGetUserBasicProfileMap.get(testimonialsData.getUserId()));
                        }
                        getAllFreemiumLiveClasses();
                        break;
                    case "get_test_stats_tag":
                        onTestStatsApiResponse(appData);
                        getTestimonialsData();
                        break;
                    case "get_test_list_tag":
                        handleTestListResponse(appData);
                        break;
                    // Professor profiles for the passed classes are written onto those classes
                    // before the list is rebuilt, so the extra class cards can show their
                    // teachers.
                    case "req_tag_get_live_class_teacher_profile_v2_deteail":
                        setProfessorDataDetail(appData);
                        setAdapter();
                        break;
                }
            } else {
                // A failed quiz-id lookup does not stop the page: it moves on to testimonials
                // instead of showing the common error handling.
                if (requestTag == "req_tag_live_class_quiz_ids") {
                    showProgressBar(progressBar);
                    getTestimonialsData();
                    return;
                }
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Both failure callbacks only hide the spinner and show a toast, so the request chain stops at
     * whichever step failed.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressBar(progressBar);
        showShortToast(e.getMessage());
    }

    /**
     * Sets the interest count shown for each session found in the count map. Example with an
     * attendee limit of 100: 30 enrolled is 30%, above 10, so 30 is shown; 5 enrolled is 5%, so
     * 100 / 10 = 10 is shown instead. With a limit of 10 or less, or a limit of 0, the real count
     * is kept.
     */
    private void handleEnrolledStudentCount(AppData appData) {
        HashMap<Integer, Integer> studentCountMap = (HashMap<Integer, Integer>) appData.getData();
        if (studentCountMap != null && !studentCountMap.isEmpty()) {
            for (FreemiumFreeLiveClassData sessionData : sessionDataList) {
                Integer studentCount = studentCountMap.get(sessionData.getClassId());
                if (studentCount != null) {
                    int intrestCount = 0;
                    int percentCount = sessionData.getAttendeeLimit() > 0
                            ? (studentCount * 100) / sessionData.getAttendeeLimit() : 0;
                    if (percentCount > 10) {
                        intrestCount = studentCount;
                    } else {
                        // below 10% of the limit, show a tenth of the limit instead
                        intrestCount = sessionData.getAttendeeLimit() / 10;
                        if (sessionData.getAttendeeLimit() <= 10) {
                            intrestCount = studentCount;
                        }
                    }
                    sessionData.setInterestedStudentCount(intrestCount);
                }
            }
        }
        // Runs even when the map is empty, so the page is still built without interest counts.
        setAdapter();
    }

    /**
     * Attaches the teacher profile only to the first session, and only when it has a positive
     * professor id; a professor id absent from the map leaves null professor data.
     */
    private void setProfessorData(AppData appData) {
        HashMap<Integer, ProfessorData> professorDataMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if (professorDataMap != null && !professorDataMap.isEmpty()) {
            if (sessionDataList != null && !sessionDataList.isEmpty()) {
                FreemiumFreeLiveClassData freeLiveClassData = sessionDataList.get(0);
                if (freeLiveClassData != null && freeLiveClassData.getProfessorId() > 0) {
                    freeLiveClassData.setProfessorData(professorDataMap.get(freeLiveClassData.getProfessorId()));
                }
            }
        }
    }

    /**
     * Copies field by field so each card can carry its own card type without changing the shared
     * session object. The professor data object is shared, not copied. Fields not set here, such
     * as the attended status and the item type, are not carried over, which is why setupDataList
     * reads the attended status from the original.
     */
    private FreemiumFreeLiveClassData cloneSessionData(FreemiumFreeLiveClassData data) {
        FreemiumFreeLiveClassData liveClassData = new FreemiumFreeLiveClassData();
        liveClassData.setClassId(data.getClassId());
        liveClassData.setBatchId(data.getBatchId());
        liveClassData.setTitle(data.getTitle());
        liveClassData.setDuration(data.getDuration());
        liveClassData.setStartTime(data.getStartTime());
        liveClassData.setClassEndTimeInMillis(data.getClassEndTimeInMillis());
        liveClassData.setCurrentTimeInMillis(data.getCurrentTimeInMillis());
        liveClassData.setChapterName(data.getChapterName());
        liveClassData.setResRecordingUrl(data.getResRecordingUrl());
        liveClassData.setMnRecordingUrl(data.getMnRecordingUrl());
        liveClassData.setCourseId(data.getCourseId());
        liveClassData.setSubjectId(data.getSubjectId());
        liveClassData.setChapterId(data.getChapterId());
        liveClassData.setDescription(data.getDescription());
        liveClassData.setImage(data.getImage());
        liveClassData.setProfessorId(data.getProfessorId());
        liveClassData.setSmapId(data.getSmapId());
        liveClassData.setSmapClassId(data.getSmapClassId());
        liveClassData.setSmapAttendeeUrl(data.getSmapAttendeeUrl());
        liveClassData.setAttendeeLimit(data.getAttendeeLimit());
        liveClassData.setInterestedStudentCount(data.getInterestedStudentCount());
        liveClassData.setStudentMapToClass(data.getStudentMapToClass());
        liveClassData.setQuizId(data.getQuizId());
        liveClassData.setProfessorData(data.getProfessorData());
        liveClassData.setCardType(data.getCardType());
        liveClassData.setGuestUrl(data.getGuestUrl());
        liveClassData.setNotesUrl(data.getNotesUrl());
        liveClassData.setDesktopThumbnailUrl(data.getDesktopThumbnailUrl());
        liveClassData.setHasMnRecording(data.getHasMnRecording());
        liveClassData.setClassLanguage(data.getClassLanguage());

        liveClassData.setBatchName(data.getBatchName());
        return liveClassData;
    }

    /**
     * Builds the card order from the first session: details (type 1), teacher (12), an extra type
     * 11 card while the status reads "Enter class", then either type 4 when the class was attended
     * or type 5 when it was not and has ended. After those come what-you-will-learn (6, phone
     * only), the quiz card (2), and, when other upcoming classes exist, a type 8 header followed
     * by those classes.
     */
    private void setupDataList() {
        freeLiveClassItemList.clear();
        FreemiumFreeLiveClassData sessionData = cloneSessionData(sessionDataList.get(0));
        //set card type 1
        sessionData.setCardType(1);
        freeLiveClassItemList.add(sessionData);

        FreemiumFreeLiveClassData teacherData = cloneSessionData(sessionDataList.get(0));
        teacherData.setCardType(12);
        freeLiveClassItemList.add(teacherData);
        String liveClassStatus = new FreeLiveClassManager().getLiveClassStatus(sessionDataList.get(0));
        if (!TextUtils.isEmpty(liveClassStatus) && liveClassStatus.equals("Enter class")) {
            FreeLiveClassCard liveClassCard = new FreeLiveClassCard(11);
            freeLiveClassItemList.add(liveClassCard);
        }

        FreeLiveClassCard liveClassCard = new FreeLiveClassCard(4);
        FreeLiveClassCard junkItem = new FreeLiveClassCard(5);
        // An attended class gets the type 4 card; a class neither attended nor still running gets
        // type 5; a running class with no attendance gets neither.
        if (sessionDataList.get(0).getClassAttendedStatus() > 0) {
            freeLiveClassItemList.add(liveClassCard);
        } else if (!isUpcomingClass(sessionDataList.get(0))) {
            freeLiveClassItemList.add(junkItem);
        }

        // Cloned on every device because the adapter receives it, but it is added as its own card
        // only when the screen is not a 10-inch tablet.
        whatYouWillLearnData = cloneSessionData(sessionDataList.get(0));
        if (!checkIsTablet10Inch()) {
            whatYouWillLearnData.setCardType(6);
            freeLiveClassItemList.add(whatYouWillLearnData);
        }
        FreemiumFreeLiveClassData quizData = cloneSessionData(sessionDataList.get(0));
        quizData.setCardType(2);
        freeLiveClassItemList.add(quizData);
        // set data for other freemium classes
        getIntent().getExtras();
        // Needs at least two passed classes, since one of them may be the selected class itself.
        // Null entries, non-live-class cards, ended classes and the selected class id are skipped,
        // and the rest are shown in start-time order under the header card.
        if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty() &&
                passedAllFreemiumLiveClasses.size() > 1) {
            ArrayList<FreemiumFreeLiveClassData> upcomingClasses = new ArrayList<>();
            int classId = selectedLiveClass.getClassId();
            for (int i = 0; i < passedAllFreemiumLiveClasses.size(); i++) {
                if (passedAllFreemiumLiveClasses.get(i) == null) {
                    continue;
                }
                FreemiumFreeLiveClassData classData = passedAllFreemiumLiveClasses.get(i);
                if (isLiveClassCard(classData)) {
                    if (isUpcomingClass(classData) && classId != classData.getClassId()) {
                        upcomingClasses.add(classData);
                    }
                }
            }
            if (!upcomingClasses.isEmpty()) {
                Collections.sort(upcomingClasses, new Comparator<FreemiumFreeLiveClassData>() {
                    @Override
                    public int compare(FreemiumFreeLiveClassData lhs, FreemiumFreeLiveClassData rhs) {
                        return new Date(lhs.getStartTime()).compareTo(new Date(rhs.getStartTime()));
                    }
                });
                FreeLiveClassCard moreFreemiumClass = new FreeLiveClassCard(8);
                freeLiveClassItemList.add(moreFreemiumClass);
                freeLiveClassItemList.addAll(upcomingClasses);
            }
        }
    }

    /**
     * A card type of 0 is treated as a plain class entry; the dashboard item type also counts, so
     * both kinds from the list screen qualify.
     */
    private boolean isLiveClassCard(FreemiumFreeLiveClassData classData) {
        if (classData.getCardType() == 0 || classData.getLiveClassItemType() == LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD) {
            return true;
        }
        return false;
    }

    /**
     * Compares the server-supplied current time stored on the class with its end time, not the
     * device clock. A class whose current time equals its end time counts as ended.
     */
    private boolean isUpcomingClass(FreemiumFreeLiveClassData classData) {
        Date currentDateTime = new Date(classData.getCurrentTimeInMillis());
        Date classEndDateTime = new Date(classData.getClassEndTimeInMillis());
        //check if the class has ended or not
        if (currentDateTime.before(classEndDateTime)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole list and a new adapter on each call, so every data step that ends here
     * redraws the page from the latest state.
     */
    private void setAdapter() {
        hideProgressBar(progressBar);
        freeLiveClassItemList.clear();
        setupDataList();
        rcvLiveClassDetail.setNestedScrollingEnabled(true);
        rcvLiveClassDetail.setHasFixedSize(true);

        if (!freeLiveClassItemList.isEmpty()) {
            setLayoutManager();
            classFreemiumAdapter = new LiveClassFreemiumAdapter
                    ("DetailPage", rcvLiveClassDetail, this, freeLiveClassItemList, isShowCardAnimation, selectedLiveClass, testimonialsDataArrayList, whatYouWillLearnData);
            rcvLiveClassDetail.setAdapter(classFreemiumAdapter);
            if (isShowCardAnimation) {
                animateRecyclerView(rcvLiveClassDetail);
            }
        }
        // Runs even when no cards were built, so the enroll button always matches
        // selectedLiveClass.
        setEnrollBtnStatus();
    }

    /**
     * Shows "Enroll now" for a student not yet mapped to the class and hides the card once mapped.
     * The card is also hidden when the class is past or the interest count has reached the
     * attendee limit. Example: with a limit of 50 and an interest count of 50, the card is hidden.
     */
    public void setEnrollBtnStatus() {
        cvEnrollMe.setVisibility(View.VISIBLE);
        tvEnrollMe.setVisibility(View.VISIBLE);
        if (selectedLiveClass != null && selectedLiveClass.getStudentMapToClass() > 0) {
            tvEnrollMe.setText(getResources().getString(R.string.enrolled));
            cvEnrollMe.setVisibility(View.GONE);
        } else {
            tvEnrollMe.setText(getResources().getString(R.string.enroll_now));
        }
        if (new FreeLiveClassManager().isPastClass(selectedLiveClass) ||
                selectedLiveClass.getInterestedStudentCount() >= selectedLiveClass.getAttendeeLimit()) {
            cvEnrollMe.setVisibility(View.GONE);
        }
    }

    public void hideButton() {
        View view = findViewById(R.id.cvEnrollMe);
        view.setVisibility(View.GONE);
    }

    /**
     * On a 10-inch tablet the grid sizes each card by its item type through the span lookup below.
     * On other devices it uses a vertical list.
     */
    private void setLayoutManager() {
        if (checkIsTablet10Inch()) {
            final GridLayoutManager gridManager = new GridLayoutManager(FreeLiveClassDetailActivity.this, SPAN_COUNT);
            rcvLiveClassDetail.setLayoutManager(gridManager);
            rcvLiveClassDetail.addItemDecoration(new GridSpaceItemDecoration(10));
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A position outside the list reads as item type -1, which falls to the
                    // default and takes the full width.
                    switch (getLiveClassItemType(position)) {
                        case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                            return SPAN_COUNT / 2;
                        case LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD:
                            return SPAN_COUNT / 1;
                        case LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                            return SPAN_COUNT / 1;
                        case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                            return SPAN_COUNT / 2;
                        case LiveClassFreemiumItemType.LIVE_CLASS_ATTEND:
                            return SPAN_COUNT / 2;
                        case LiveClassFreemiumItemType.LIVE_CLASS_NOT_ATTEND:
                            return SPAN_COUNT / 2;
                        case LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                            return SPAN_COUNT / 1;
                        case LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                            return SPAN_COUNT / 1;
                        case LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                            return SPAN_COUNT / 1;
                        case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                            return SPAN_COUNT / 2;
                        case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                            return SPAN_COUNT / 1;
                        default:
                            return SPAN_COUNT / 1;
                    }
                }
            });


        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcvLiveClassDetail.setLayoutManager(linearLayoutManager);
        }

    }

    /**
     * Bound from the layout. It only sends a request when the student is not yet mapped to the
     * class; the reply is handled under "req_tag_enroll_me" in onAPIResponse.
     */
    public void onClickEnrollMe(View view) {
        if (selectedLiveClass == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        if (selectedLiveClass.getStudentMapToClass() == 0) {
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            freeLiveClassManager.enrollMe(selectedLiveClass.getBatchId(), selectedLiveClass.getClassId(), "req_tag_enroll_me");
        }
    }

    /**
     * Keeps the quiz test ids in a field. An empty string moves straight on to testimonials; a
     * non-empty one only shows the spinner here.
     */
    private void getTestList(String allTestIds) {
        this.allTestIds = allTestIds;
        if (!TextUtils.isEmpty(allTestIds)) {
            showProgressBar(progressBar);
        } else {
            getTestimonialsData();
        }
    }

    private void handleTestListResponse(AppData appData) {
        getAllFreemiumLiveClasses();
    }

    private void getTestStats() {
        QuavodorApplication.getInstance().getLoggedInUserId();
        new TestManager(new TestParser(), this);
    }

    /**
     * Needs the professor data set by setProfessorData, since the testimonials are looked up by
     * the teacher id. Without it no request is made.
     */
    private void getTestimonialsData() {
        if (sessionDataList == null || sessionDataList.isEmpty()) {
            return;
        }
        showProgressBar(progressBar);
        FreemiumFreeLiveClassData sessionData = sessionDataList.get(0);
        if (sessionData != null && sessionData.getProfessorData() != null) {
            String teacherId = sessionData.getProfessorData().getTeacherId();
            FreeLiveClassManager liveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            liveClassManager.getTestimonialsData("REQ_TAG_TESTIMONIALS", teacherId);
        }
    }

    /**
     * Any exception, such as an index past the end of the list, is logged and turned into -1, so
     * the span lookup never throws during layout.
     */
    private int getLiveClassItemType(int position) {
        try {
            return freeLiveClassItemList.get(position).getLiveClassItemType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The listener must be added before registering, and the same receiver instance is removed in
     * onDestroy, so updates stop reaching this activity once it is gone.
     */
    private void registerReceiverForNotification() {
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver()
                .addLiveClassNotificationListener(this);
        IntentFilter actionUpdateLiveClassCardFilter = new IntentFilter("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        registerReceiver(appNotificationBridgeBroadcastReceiver, actionUpdateLiveClassCardFilter);
    }

    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle == null) return;
        FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");
        if (liveClassData == null) return;

        if (selectedLiveClass != null && selectedLiveClass.getClassId() == liveClassData.getClassId()) {
            setEnrollBtnStatus();
            hideButton();
        }
        // Updates can arrive before the detail chain has finished, when no adapter exists yet;
        // those only affect the button.
        if (classFreemiumAdapter == null) return;
        classFreemiumAdapter.invalidateAdapter(liveClassData.getClassId());
        //Check for live class end
        if (bundle.containsKey("liveClassStatus")) {
            String liveClassStatus = bundle.getString("liveClassStatus");
            if (liveClassStatus != null && liveClassStatus.equalsIgnoreCase("Watch Recording")) {
                onLiveClassEnd(bundle, liveClassData);
            }
        }
    }

    @Override
    public void onLiveClassStart(Bundle extras) {

    }

    /**
     * Compares class ids of the typed entries only; header and status cards are not
     * FreemiumFreeLiveClassData and are skipped.
     */
    public void onLiveClassEnd(Bundle bundle, FreemiumFreeLiveClassData newLiveClassData) {
        for (int i = 0; i < freeLiveClassItemList.size(); i++) {
            if (!(freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData)) {
                continue;
            }
            FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) freeLiveClassItemList.get(i);
            // Stops at the first match, so only the earliest card in the list for that class is
            // refreshed. The "Watch Recording" update that called this has reached every listener
            // already, so it is not sent again (sending it again came straight back here).
            if (liveClassData.getClassId() == newLiveClassData.getClassId()) {
                classFreemiumAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * The receiver is unregistered before the adapter is detached.
     * unRegisterReceiverForNotification checks for null, so a screen that finished early without
     * registering also closes cleanly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
        // Detaching the adapter cancels the class countdown timers of its cards.
        rcvLiveClassDetail.setAdapter(null);
    }

    /**
     * All data steps that end the chain come through here to rebuild the page.
     */
    private void getAllFreemiumLiveClasses() {
        setAdapter();
    }

    /**
     * Sorts the passed classes by start time, then collects each professor id once in first-seen
     * order. Example: classes taught by 7, 3 and 7 give the request "7,3". Its response arrives
     * under the detail tag and ends in setAdapter.
     */
    private void getProfessorProfile() {
        if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty()) {
            Collections.sort(passedAllFreemiumLiveClasses, new Comparator<FreemiumFreeLiveClassData>() {
                @Override
                public int compare(FreemiumFreeLiveClassData lhs, FreemiumFreeLiveClassData rhs) {
                    return new Date(lhs.getStartTime()).compareTo(new Date(rhs.getStartTime()));
                }
            });
            List<Integer> professorIdList = new ArrayList<>();
            for (FreemiumFreeLiveClassData sessionData : passedAllFreemiumLiveClasses) {
                if (!professorIdList.contains(sessionData.getProfessorId())) {
                    professorIdList.add(sessionData.getProfessorId());
                }
            }
            String professorIds = "";
            if (!professorIdList.isEmpty()) {
                professorIds = TextUtils.join(",", professorIdList);
            }
            if (!TextUtils.isEmpty(professorIds)) {
                showProgressBar(progressBar);
                FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
                freeLiveClassManager.getLiveClassTeacherProfile(professorIds, "req_tag_get_live_class_teacher_profile_v2_deteail");
            }
        }
    }

    /**
     * Writes each returned profile onto every passed class with that professor id. Classes whose
     * professor id is missing from the map keep the professor data they already had.
     */
    private void setProfessorDataDetail(AppData appData) {
        HashMap<Integer, ProfessorData> professorDataMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if (professorDataMap != null && !professorDataMap.isEmpty()) {
            if (passedAllFreemiumLiveClasses != null && !passedAllFreemiumLiveClasses.isEmpty()) {
                for (int i = 0; i < passedAllFreemiumLiveClasses.size(); i++) {
                    FreemiumFreeLiveClassData liveClassData = passedAllFreemiumLiveClasses.get(i);
                    if (liveClassData != null && liveClassData.getProfessorId() > 0) {
                        ProfessorData profData = professorDataMap.get(liveClassData.getProfessorId());
                        if (profData != null) {
                            liveClassData.setProfessorData(profData);
                        }
                    }
                }
            }
        }
    }

    private void getTestIdsFromQuizIds() {
    }

    public void onTestStatsApiResponse(AppData appData) {
    }

}
