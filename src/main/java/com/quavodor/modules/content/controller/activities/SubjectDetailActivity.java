/*
 * Builds and drives the subject detail screen: one grid RecyclerView whose rows are AppData cards,
 * each tagged with a card type. onCreate loads the subject and its textbooks, sends the
 * popular-video request, and then fills subjectDetailItemList in a fixed order with headers,
 * placeholders and content cards before the adapter is attached. Asynchronous results for paid or
 * free live classes, popular videos and active tests find their placeholder by type through
 * getIndexOfCard. Each result either retypes that placeholder in place with the fetched items or
 * removes it, and notifies the adapter of that one position. Chapter picks from the bottom sheet
 * open ChapterDetailActivity with a bundle of chapter flags. A broadcast receiver registered in
 * onCreate and released in onDestroy feeds live-class status updates back into the header card.
 */
package com.quavodor.modules.content.controller.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.controller.adapter.SubjectDetailRecyclerAdapter;
import com.quavodor.modules.content.controller.fragments.ChapterListBottomSheetFragment;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.model.RecentStudiedData;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Implements three callbacks: chapter picks from the bottom sheet, API responses keyed by request
 * tag, and live-class notifications from the broadcast bridge. Every screen row lives in
 * subjectDetailItemList, which is handed to the adapter, and each change made to it here is
 * followed by a matching notify call on the adapter.
 */
public class SubjectDetailActivity extends BaseActivity implements ChapterListBottomSheetFragment.ChapterListBottomSheetCallBackListener, OnAPIResponseListener, LiveClassNotificationListener {
    /**
     * Intent extra keys; both ids are read back with getString, so callers must put them as
     * strings.
     */
    public static final String SUBJECT_ID = "subjectId";
    public static final String COURSE_ID = "courseId";
    private ProgressBar progressBar;
    private RecyclerView subjectRecyclerView;
    /**
     * Copy-on-write, so callbacks that remove or retype cards do not throw
     * ConcurrentModificationException while the list is being iterated; each add or remove copies
     * the backing array.
     */
    private List<AppData> subjectDetailItemList = new CopyOnWriteArrayList<>();
    private SubjectDetailRecyclerAdapter subjectDetailRecyclerAdapter;
    private Bundle bundle;
    private Subject subject;
    /**
     * textbookArrayList only decides whether the screen opens and is passed to the adapter;
     * ncrtTextBookArrayList supplies the NCRT textbook rows.
     */
    private ArrayList<Textbook> textbookArrayList;
    private ArrayList<Textbook> ncrtTextBookArrayList;
    /**
     * Set by showChapterListBottomSheet and read when a chapter is chosen afterwards; while it is
     * null, chapter launches only show a toast.
     */
    private Textbook selectedTextbookData;
    /**
     * Computed once in onCreate; it picks between the cached paid live-class path and the free
     * request path.
     */
    private boolean isLiveClassPaidUser;
    private RecyclerView rcvRecentStudies;
    private boolean isShowCardAnimation = true;
    private RecentStudiedData recentlyStudiedData = new RecentStudiedData();
    private LottieAnimationView lottieSubjectIcon;
    /**
     * Grid width in spans. Full-width rows take all 6, and NCRT textbook rows take 6 / 2 = 3, so
     * two of them sit side by side.
     */
    private int SPAN_COUNT = 6;
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;
    /**
     * Latest free sessions, replaced by each free fetch and trimmed by onLiveClassEnd.
     */
    private List<FreemiumFreeLiveClassData> freeUpcomingSessionDataList = new ArrayList<>();
    /**
     * Filled only by addLiveClassesCards when the cached paid data is fresh; setupDataList checks
     * it to decide whether to add the extra upcoming card.
     */
    LiveClassData onGoingliveClassData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_details);
        // Without a profile the user is logged out through the common error path and nothing else
        // is set up, so the adapter and the receiver stay null; onResume and onDestroy guard for
        // that.
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            handleCommonErrors(new AppData().setErrorCode(AppErrorCodes.LOG_OUT_USER));
            return;
        }
        // True means the intent had extras, the subject was found and a textbook list came back,
        // whatever the local name says. Otherwise the user is sent to the dashboard with the task
        // cleared.
        boolean isSubjectDataFetched = initSubjectData();
        if (isSubjectDataFetched) {
            // Must be set before setAdapter, since addLiveClassesCards and fetchUpComingClasses
            // both branch on it.
            ProductManager productManager = new ProductManager();
            isLiveClassPaidUser = productManager.isPaidForAnyLiveClass();
            initViews();
            // The list is built and the adapter attached before the live-class fetch starts, so
            // the loader card that fetchUpComingClasses looks up already exists.
            setAdapter();
            getDataFromAPI();
            registerReceiverForNotification();
            if (Quavodor.getInstance().isOffline()) {
                Log.d("dev_tag", "Offline Mode is on");
            } else {
                Log.d("dev_tag", "Not in offline mode");
            }
        } else {
            openActivityClearTask(DashboardActivity.class, null);
        }

    }

    /**
     * Only live classes are fetched here; popular videos were already requested from
     * initSubjectData.
     */
    private void getDataFromAPI() {
        getLiveClasses();
    }

    /**
     * Requests the subject's active tests for the profile's course. The response comes back under
     * this tag to onActiveTestApiResponse, which acts only if an ACTIVE_TESTS_SHIMMER_LOADER card
     * is in the list.
     */
    private void getActiveTests() {
        int gradeId = QuavodorApplication.getInstance().getCourseId();
        new TestManager(new TestParser(), this).getActiveTestForSubject("get_active_test_list_tag", subject.getSubjectId(), gradeId, "2");
    }

    private void getLiveClasses() {
        // Gets the server's current time first and runs the fetch from its callback.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(this::fetchUpComingClasses);
    }

    /**
     * Acts only for subjects with live classes. A paid user whose cached data is fresh needs
     * nothing here, because addLiveClassesCards already built the ongoing or upcoming card from
     * that cache. In every other case the loader card added then is resolved by the result.
     */
    private void fetchUpComingClasses(long timeStampInMillis) {
        if (subject.getHasLiveClass() == 1) {
            if (isLiveClassPaidUser) {
                LiveClassManager liveClassManager = new LiveClassManager();
                boolean isFreshDataAvailable = liveClassManager.isClassDataFresh(QuavodorApplication.getInstance().getCourseId());
                if (!isFreshDataAvailable) {
                    // After a successful download the cache is read again through
                    // getOnGoingOrUpcomigClasses; on failure the loader card is dropped so no
                    // spinner stays on screen.
                    liveClassManager.getPaidLiveClassList(isLiveClassDataFetched -> {
                        if (isLiveClassDataFetched) {
                            getOnGoingOrUpcomigClasses();
                        } else {
                            // Removal notifies only that position, so the rows below shift up
                            // without a full redraw.
                            int index = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER);
                            if (index != -1) {
                                if (subjectDetailItemList != null) {
                                    subjectDetailItemList.remove(index);
                                    subjectDetailRecyclerAdapter.notifyItemRemoved(index);
                                }

                            }
                        }
                    });
                }
            } else {
                // Free users always get a network request, and its result retypes or removes the
                // loader card.
                FreeLiveClassManager liveClassManager = new FreeLiveClassManager();
                liveClassManager.getUpComingFreemiumClasses(subject.getSubjectId(), 0, upcomingSessionDataList -> {
                    int index = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER);
                    if (index != -1) {
                        if (subjectDetailItemList != null) {

                            // Stored only while the loader card is still present, and null or
                            // empty results are stored too.
                            freeUpcomingSessionDataList = upcomingSessionDataList;

                            if (upcomingSessionDataList == null || upcomingSessionDataList.isEmpty()) {
                                subjectDetailItemList.remove(index);
                                subjectDetailRecyclerAdapter.notifyItemRemoved(index);
                            } else {
                                // Keeps at most the first five sessions and appends a
                                // FreeLiveClassCard after them; for example, eight sessions give
                                // five session items plus the trailing card, six items in all.
                                List tempList = new ArrayList<>();
                                for (int i = 0; i < upcomingSessionDataList.size(); i++) {
                                    if (i < 5) {
                                        tempList.add(upcomingSessionDataList.get(i));
                                    }
                                }

                                if (!tempList.isEmpty()) {
                                    tempList.add(new FreeLiveClassCard(7));
                                }

                                // The loader was created as a SectionCard in addLiveClassesCards,
                                // so this cast holds; the same object is retyped in place rather
                                // than replaced.
                                SectionCard newSessionCard = (SectionCard) subjectDetailItemList.get(index);
                                newSessionCard.setMnCardType(SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS);
                                newSessionCard.setSectionItems(tempList);
                                subjectDetailRecyclerAdapter.notifyItemChanged(index);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the freshly downloaded paid data. With an ongoing class, the loader becomes the
     * ongoing card and a course-wide upcoming card is inserted at the live-class header's
     * position. Without one, the loader becomes the subject's upcoming card, or is removed when
     * there is none.
     */
    private void getOnGoingOrUpcomigClasses() {
        LiveClassData onGoingClass = new LiveClassManager().getOnGoingClass(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId());
        if (onGoingClass != null) {
            int index = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER);
            if (index != -1) {
                if (subjectDetailItemList != null) {
                    SectionCard card = (SectionCard) subjectDetailItemList.get(index);
                    card.setMnCardType(SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS);
                    List<LiveClassData> tempList = new ArrayList<>();
                    tempList.add(onGoingClass);
                    card.setSectionItems(tempList);
                    subjectDetailRecyclerAdapter.notifyItemChanged(index);
                }
            }

            // Inserting at the header's index puts the upcoming card just above the header: with
            // the header at 6, the new card takes 6 and the header moves to 7. If
            // addAttendanceCardData added no header, nothing is inserted.
            int indexOfLiveClassHeader = getIndexOfCard(SubjectScreenItemType.LIVE_CLASSES_HEADER);
            if (indexOfLiveClassHeader != -1) {
                if (subjectDetailItemList != null) {
                    List<LiveClassData> upcomingClassDataList = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), 3L);
                    if (!upcomingClassDataList.isEmpty()) {
                        SectionCard newSessionCard = new SectionCard();
                        newSessionCard.setMnCardType(SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
                        newSessionCard.setSectionItems(upcomingClassDataList);
                        subjectDetailItemList.add(indexOfLiveClassHeader, newSessionCard);
                        subjectDetailRecyclerAdapter.notifyItemInserted(indexOfLiveClassHeader);
                    }
                }
            }

        } else {
            List<LiveClassData> upcomingClassDataList = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId(), 1L);
            int index = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER);
            if (index != -1) {
                if (subjectDetailItemList != null) {
                    if (!upcomingClassDataList.isEmpty()) {

                        SectionCard newSessionCard = (SectionCard) subjectDetailItemList.get(index);
                        newSessionCard.setMnCardType(SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
                        newSessionCard.setSectionItems(upcomingClassDataList);
                        subjectDetailRecyclerAdapter.notifyItemChanged(index);

                    } else {
                        subjectDetailItemList.remove(index);
                        subjectDetailRecyclerAdapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    }

    /**
     * Reads the ids from the intent extras and, in one pass, loads the subject and both textbook
     * lists and sends the popular-video request. Missing extras skip all of this and return false.
     * The video request goes out before the list exists; if its response arrived before the
     * placeholder card was added, getIndexOfCard would return -1 and the result would be dropped.
     */
    private boolean initSubjectData() {
        boolean isResultFail = false;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            ContentManager contentManager = new ContentManager();
            // The lookup may return null, which fails the check below and sends the user to the
            // dashboard.
            subject = contentManager.getSubjectByCourseAndSubjectId(bundle.getString(COURSE_ID), bundle.getString(SUBJECT_ID));
            // The subject_detail_l2_screen deep link sends only ids; the header card reads "passedSubject".
            if (subject != null && !bundle.containsKey("passedSubject")) bundle.putSerializable("passedSubject", subject);
            ContentManager contentManagerTextBook = new ContentManager();
            textbookArrayList = contentManagerTextBook.getTextBooksForCourseAndSubject(bundle.getString(COURSE_ID), bundle.getString(SUBJECT_ID));

            ContentManager contentManagerTextBookNCERT = new ContentManager();
            ncrtTextBookArrayList = contentManagerTextBookNCERT.getTextBooksForCourseAndSubject1(bundle.getString(COURSE_ID), bundle.getString(SUBJECT_ID));
            getPopularVideosList(bundle.getString(SUBJECT_ID));

            // ncrtTextBookArrayList may be null here without blocking the screen; setupDataList
            // checks it on its own.
            if (textbookArrayList != null && subject != null) {
                isResultFail = true;
            }
        }
        return isResultFail;
    }

    private void initViews() {
        subjectRecyclerView = findViewById(R.id.rvSubjectDetail);
    }

    private void getPopularVideosList(String subjectId) {
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getPopularVideosList("GET_POPULAR_VIDEOS", "" + QuavodorApplication.getInstance().getCourseId(), subjectId);
    }

    /**
     * Clears and rebuilds the list before constructing the adapter, so the adapter starts with the
     * full card sequence. It receives the intent extras, which initSubjectData may have extended
     * with passedSubject.
     */
    private void setAdapter() {
        subjectDetailItemList.clear();
        setupDataList();

        GridLayoutManager gridLayoutManager = initializeLayoutManager();
        subjectRecyclerView.setNestedScrollingEnabled(true);
        subjectRecyclerView.setHasFixedSize(true);
        subjectRecyclerView.setLayoutManager(gridLayoutManager);
        subjectDetailRecyclerAdapter = new SubjectDetailRecyclerAdapter(this, subjectDetailItemList, textbookArrayList, isShowCardAnimation, getIntent().getExtras(), subject);
        subjectRecyclerView.setAdapter(subjectDetailRecyclerAdapter);

    }

    /**
     * Each section is added conditionally but in a fixed order: subject header, live-class card,
     * recently studied, specialities, the extra upcoming card, the paid live-class header and
     * card, NCRT textbooks, test series, and last the popular-video placeholder. refreshTopHeader
     * relies on the subject header staying at index 0.
     */
    private void setupDataList() {
        addSubjectTopCardData();
        // Live-class cards are skipped only when offline mode is on and there is also no
        // connection.
        if (!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(this)) {
            addLiveClassesCards();
        }
        addRecentlyStudiedData();


        AppData appData = new AppData(); // just for add specialities header card,
        appData.setMnCardType(SubjectScreenItemType.SPECIALITY_HEADER);
        subjectDetailItemList.add(appData);
        AppData specialityData = new AppData(); // just for add specialities,
        specialityData.setMnCardType(SubjectScreenItemType.SPECIALITY);
        subjectDetailItemList.add(specialityData);

        // onGoingliveClassData is set by addLiveClassesCards above, so this block depends on that
        // call coming first.
        if (onGoingliveClassData != null) {
            List<LiveClassData> upcomingClassDataList = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), 3L);
            if (!upcomingClassDataList.isEmpty()) {
                SectionCard newSessionCard = new SectionCard();
                newSessionCard.setMnCardType(SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
                newSessionCard.setSectionItems(upcomingClassDataList);
                subjectDetailItemList.add(newSessionCard);
            }
        }
        addAttendanceCardData();

        if (ncrtTextBookArrayList != null && ncrtTextBookArrayList.size() > 0) {
            AppData textbookHeaderData = new AppData();
            textbookHeaderData.setMnCardType(SubjectScreenItemType.NCRT_TEXTBOOK_HEADER);
            subjectDetailItemList.add(textbookHeaderData);
            for (Textbook textbook : ncrtTextBookArrayList) {
                // Each textbook object is retyped in place, so the span lookup gives it half a row
                // and it is listed as an NCRT row.
                textbook.setMnCardType(SubjectScreenItemType.NCRT_TEXTBOOK);
                subjectDetailItemList.add(textbook);
            }
        }


        // The header appears when any of the three test flags is 1, and each flag that is set then
        // adds its own card below it.
        if (subject.getHasLiveTestSeries() == 1 || subject.getHasModelTest() == 1 || subject.getHasBoardPaper() == 1) {
            AppData testSeriesHeaderData = new AppData();
            testSeriesHeaderData.setMnCardType(SubjectScreenItemType.TEST_SERIES_HEADER);
            subjectDetailItemList.add(testSeriesHeaderData);
        }

        if (subject.getHasLiveTestSeries() == 1) {
            AppData  testSeries = new AppData();
            testSeries.setMnCardType(SubjectScreenItemType.LIVE_TEST_SERIES);
            subjectDetailItemList.add(testSeries);
        }

        // Sample papers are shown through the model test flag
        if (subject.getHasModelTest() == 1) {
            AppData sampledata = new AppData();
            sampledata.setMnCardType(SubjectScreenItemType.SAMPLE_PAPERS);
            subjectDetailItemList.add(sampledata);
        }

        if (subject.getHasBoardPaper() == 1) {
            AppData boardPaper = new AppData();
            boardPaper.setMnCardType(SubjectScreenItemType.BOARD_PAPERS);
            subjectDetailItemList.add(boardPaper);
        }

        // Same offline rule as the live-class cards, so the placeholder is absent only when
        // offline mode is on without a connection.
        if (!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(this)) {
            // placeholder card, replaced once popular videos arrive
            SectionCard popularVideosPlaceholderCard = new SectionCard();
            // Type 19 is what onAPIResponse looks for when popular videos arrive; without this
            // card the response is discarded.
            popularVideosPlaceholderCard.setMnCardType(19);
            subjectDetailItemList.add(popularVideosPlaceholderCard);
        }

    }

    /**
     * Adds the paid live-class header and card only when the subject has live classes and the user
     * paid for this course and subject, whose id is passed as a string. getOnGoingOrUpcomigClasses
     * later uses this header as its insertion point.
     */
    private void addAttendanceCardData() {
        if (subject.getHasLiveClass() == 1) {
            ProductManager productManager = new ProductManager();
            boolean isProductAvailable = productManager.isPaidForCourseLiveSubjectId(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId() + "");
            if (isProductAvailable) {
                AppData liveClassPaidHeaderData = new AppData();
                liveClassPaidHeaderData.setMnCardType(SubjectScreenItemType.LIVE_CLASSES_HEADER);
                subjectDetailItemList.add(liveClassPaidHeaderData);

                AppData liveClassPaidData = new AppData();
                liveClassPaidData.setMnCardType(SubjectScreenItemType.LIVE_CLASSES_CARD);
                subjectDetailItemList.add(liveClassPaidData);
            }
        }
    }

    /**
     * A null or empty result adds no card.
     */
    private void addRecentlyStudiedData() {
        ArrayList<QuickLinkData> recentStudied = getRecentStudied();
        if (recentStudied != null && recentStudied.size() > 0) {
            SectionCard card = new SectionCard();
            card.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
            card.setSectionItems(recentStudied);
            subjectDetailItemList.add(card);
        }
    }

    /**
     * Adds at most one live-class card. Paid users with a fresh cache get the ongoing card or,
     * failing that, the subject's upcoming card, and nothing if that is empty. Paid users with a
     * stale cache and all free users get a LIVE_CLASS_LOADER that fetchUpComingClasses later
     * resolves.
     */
    private void addLiveClassesCards() {
        if ((subject.getHasLiveClass() == 1)) {
            if (isLiveClassPaidUser) {
                LiveClassManager liveClassManager = new LiveClassManager();
                boolean isFreshDataAvailable = liveClassManager.isClassDataFresh(QuavodorApplication.getInstance().getCourseId());
                if (isFreshDataAvailable) {
                    onGoingliveClassData = new LiveClassManager().getOnGoingClass(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId());
                    if (onGoingliveClassData != null) {
                        SectionCard card = new SectionCard();
                        card.setMnCardType(SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS);
                        List<LiveClassData> tempList = new ArrayList<>();
                        tempList.add(onGoingliveClassData);
                        card.setSectionItems(tempList);
                        subjectDetailItemList.add(card);
                    } else {
                        List<LiveClassData> upcomingClassDataList = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId(), 1L);
                        if (!upcomingClassDataList.isEmpty()) {
                            SectionCard newSessionCard = new SectionCard();
                            newSessionCard.setMnCardType(SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
                            newSessionCard.setSectionItems(upcomingClassDataList);
                            subjectDetailItemList.add(newSessionCard);
                        }
                    }
                } else {
                    SectionCard liveCard = new SectionCard();
                    liveCard.setMnCardType(SubjectScreenItemType.LIVE_CLASS_LOADER);
                    subjectDetailItemList.add(liveCard);
                }
            } else {
                SectionCard liveCard = new SectionCard();
                liveCard.setMnCardType(SubjectScreenItemType.LIVE_CLASS_LOADER);
                subjectDetailItemList.add(liveCard);
            }
        }
    }

    /**
     * The header carries the whole extras bundle as its data, including passedSubject.
     */
    private void addSubjectTopCardData() {
        AppData subjectDetailData = new AppData();
        subjectDetailData.setData(bundle);
        subjectDetailData.setMnCardType(SubjectScreenItemType.SUBJECT_HEADER);
        subjectDetailItemList.add(subjectDetailData);
    }

    /**
     * Any out-of-range position gives -1, which the span lookup sends to its default full-width
     * case.
     */
    private int getItemType(int position) {
        try {
            return subjectDetailItemList.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null when the manager returns null, and addRecentlyStudiedData treats that as no
     * card.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        List<QuickLinkData> quickLinkDataslist = new QuickLinkManager().getRecentStudied(subject.getSubjectId(), 5L);
        if (quickLinkDataslist != null) {
            return (ArrayList<QuickLinkData>) quickLinkDataslist;
        } else {
            return null;
        }


    }

    /**
     * Every type except NCRT_TEXTBOOK spans all six columns; the explicit full-width cases return
     * the same value as the default.
     */
    private GridLayoutManager initializeLayoutManager() {
        GridLayoutManager gridLayoutManagerDuplicate = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManagerDuplicate.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (getItemType(position)) {
                    case SubjectScreenItemType.RECENTLY_STUDIED:
                    case SubjectScreenItemType.ACTIVE_TEST_HEADER:
                    case SubjectScreenItemType.TEST_SERIES_HEADER:
                        return ((SPAN_COUNT / 1));
                    case SubjectScreenItemType.NCRT_TEXTBOOK:
                        return ((SPAN_COUNT / 2));
                    case SubjectScreenItemType.LIVE_TEST_SERIES:
                    case SubjectScreenItemType.SAMPLE_PAPERS:
                        return ((SPAN_COUNT / 1));
                    case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
                    case SubjectScreenItemType.POPULAR_QUESTIONS:
                    default:
                        return ((SPAN_COUNT / 1));
                }
            }
        });
        return gridLayoutManagerDuplicate;
    }

    /**
     * The tag check stops a second sheet from opening on repeated taps. The textbook is stored
     * before its null check, so a null call clears any earlier selection, and a later chapter tap
     * then shows the error toast.
     */
    public void showChapterListBottomSheet(Textbook selectedTextbookData) {
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        if (existingFragment != null) return;  // Prevent double opening
        this.selectedTextbookData = selectedTextbookData;
        if (selectedTextbookData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // The test-generator flag is passed as a boolean that is true only when the value is
        // exactly 1.
        ChapterListBottomSheetFragment.newInstance(subject.getSubjectId(), selectedTextbookData.getTextbookId(), courseId, selectedTextbookData.getTextbookName(), this.selectedTextbookData.getHasTestGenerator() == 1).show(getSupportFragmentManager(), "bottomSheetDialog");
    }


    @Override
    public void onClickChapter(ChapterData chapterData) {
        launchChapterFeaturesActivity(chapterData);

    }

    /**
     * Needs both the profile and a textbook chosen through showChapterListBottomSheet; if either
     * is missing, only a toast is shown.
     */
    private void launchChapterFeaturesActivity(ChapterData chapterData) {
        if (QuavodorApplication.getInstance().getNewProfileData() == null || selectedTextbookData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
        } else {
            // The feature list is built first, and getChapterFeatures also writes hasAccess into
            // the activity's bundle field.
            ArrayList<String> chapterFeatures = getChapterFeatures(chapterData);
            // This local bundle shadows the field, so the values below go only to
            // ChapterDetailActivity.
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ChapterFeaturekey", chapterFeatures);
            bundle.putInt("subjectId", subject.getSubjectId());
            bundle.putString("subjectName", subject.getSubjectName());
            bundle.putLong("textbookID", selectedTextbookData.getTextbookId());
            bundle.putInt("chapter1d", chapterData.getChapterId());
            bundle.putString("passedChapterName", chapterData.getChapterName());
            bundle.putInt("boardId", QuavodorApplication.getInstance().getNewProfileData().getBoardId());
            bundle.putInt("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
            bundle.putInt("hasAccess", chapterData.getHasAccess());
            bundle.putString("passedCurrentFeature", "SM");
            bundle.putString("CHAPTER_NAME", chapterData.getChapterName());
            bundle.putInt("courseId", QuavodorApplication.getInstance().getCourseId());

            bundle.putInt("hasChapterTest", chapterData.getHasChapterTest());
            bundle.putInt("hasLp", chapterData.getHasLp());
            bundle.putInt("hasRevisionNotes", chapterData.getHasRevisionNotes());
            bundle.putInt("hasOnlineTuition", chapterData.getHasOnlineTuition());
            bundle.putString("title", chapterData.getChapterName());
            bundle.putString("imageUrl", chapterData.getImageUrl());

            bundle.putInt("hasAccess", chapterData.getHasAccess());
            bundle.putInt("hasBilingual", chapterData.getHasBilingual());
            openActivity(ChapterDetailActivity.class, bundle);
        }
    }

    /**
     * Labels are added in a fixed order, one per enabled feature; some flags accept any non-zero
     * value and others only 1. The live-class label comes from the selected textbook rather than
     * the chapter, so selectedTextbookData must be set.
     */
    private ArrayList<String> getChapterFeatures(ChapterData chapterData) {
        ArrayList<String> arrayList = new ArrayList<>();

        if (chapterData.getHasLp() != 0) {
            arrayList.add("STUDY");
        }

        if (chapterData.getHasChapterTest() == 1) {
            arrayList.add("TESTS");
        }
        if (chapterData.getHasRevisionNotes() != 0) {
            arrayList.add("NOTES");
        }
        if (selectedTextbookData.getHasLiveClass() == 1) {
            arrayList.add("LIVE CLASS");
        }
        // Videos are listed when the two counts sum to non-zero; for example, 0 NCERT videos and 3
        // lesson videos still add the label.
        if (chapterData.getNcertVideoCount() + chapterData.getLpVideoCount() != 0) {
            arrayList.add("VIDEOS");
        }
        if (chapterData.getHasPuzzle() != 0) {
            arrayList.add("Activities");
        }
        if (chapterData.getHasSolvedPaperQuestion() == 1) {
            arrayList.add("JEE/NEET Questions");
        }
        if (chapterData.getHasBoardPaperQuestion() == 1) {
            arrayList.add("Board Paper Questions");
        }
        if (chapterData.getHasEbook() == 1) {
            arrayList.add("E-BOOKS");
        }
        // This writes into the activity-level bundle, the intent extras that the subject header
        // card also holds, not into the bundle sent to the next screen.
        bundle.putInt("hasAccess", chapterData.getHasAccess());

        return arrayList;
    }

    @Override
    public void onChaptersFetched(List<ChapterData> chapterDataList) {

    }

    /**
     * Routes successful responses by request tag. A null response is ignored, a failed one goes to
     * the common error handler, and tags other than the two below do nothing.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestKey) {
        if (appData != null) {
            if (appData.isSucceeded()) {
                Object dataObject = appData.getData();
                switch (requestKey) {
                    case "get_active_test_list_tag":
                        onActiveTestApiResponse(appData);
                        break;
                    case "GET_POPULAR_VIDEOS":
                        // A non-empty list retypes the type-19 placeholder to 15 and fills it,
                        // while an empty list removes the placeholder. If the placeholder was
                        // never added, as when offline without a connection, the result is
                        // dropped.
                        List popularVideoList = (ArrayList) dataObject;

                        int index = getIndexOfCard(19);
                        if (index != -1) {
                            if (subjectDetailItemList != null) {

                                if (!popularVideoList.isEmpty()) {

                                    SectionCard card = (SectionCard) subjectDetailItemList.get(index);
                                    card.setMnCardType(15);
                                    card.setSectionItems(popularVideoList);
                                    subjectDetailRecyclerAdapter.notifyItemChanged(index);

                                } else {
                                    subjectDetailItemList.remove(index);
                                    subjectDetailRecyclerAdapter.notifyItemRemoved(index);
                                }
                            }
                        }
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }

        }
    }

    /**
     * Same placeholder pattern: the shimmer loader becomes the ACTIVE_TEST card holding the items,
     * or is removed on a null or empty list.
     */
    private void onActiveTestApiResponse(AppData appData) {
        List testDataList = (ArrayList) appData.getData();
        int index = getIndexOfCard(SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER);

        if (index != -1) {

            if (testDataList == null || testDataList.isEmpty()) {
                subjectDetailItemList.remove(index);
                subjectDetailRecyclerAdapter.notifyItemRemoved(index);
            } else {
                SectionCard card = (SectionCard) subjectDetailItemList.get(index);
                card.setMnCardType(SubjectScreenItemType.ACTIVE_TEST);
                card.setSectionItems(testDataList);
                subjectDetailRecyclerAdapter.notifyItemChanged(index);

            }
        }
    }


    /**
     * Linear scan that returns the first card of the given type, or -1; every caller checks for -1
     * before indexing.
     */
    private int getIndexOfCard(int cardType) {
        if (subjectDetailItemList != null) {
            for (int index = 0; index < subjectDetailItemList.size(); index++) {
                if (subjectDetailItemList.get(index).getMnCardType() == cardType) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public void onInternalServerError(String message, String requestKey) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestKey) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen; the adapter is null when onCreate stopped early.
        refreshRecentlyStudied();
    }

    private void refreshRecentlyStudied() {
        if (subjectDetailRecyclerAdapter != null) {
            subjectDetailRecyclerAdapter.refreshRecentStudied();
        }
    }

    /**
     * The listener is attached before the receiver is registered, so the first matching broadcast
     * already reaches onUpdateLiveClassCard.
     */
    private void registerReceiverForNotification() {
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver();
        appNotificationBridgeBroadcastReceiver.addLiveClassNotificationListener(this);
        IntentFilter filterBroadCast = new IntentFilter("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        registerReceiver(appNotificationBridgeBroadcastReceiver, filterBroadCast);
    }

    /**
     * The null check covers activities that never registered because onCreate returned early.
     */
    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");
            if (liveClassData != null) {
                if (subjectDetailRecyclerAdapter != null) {
                    subjectDetailRecyclerAdapter.refreshTopHeaderLiveClassData(liveClassData);
                }

                if (bundle.containsKey("liveClassStatus")) {
                    String liveClassStatus = bundle.getString("liveClassStatus");
                    if (!liveClassStatus.equalsIgnoreCase("Enter class") && liveClassStatus.equalsIgnoreCase("Watch Recording")) {
                        onLiveClassEnd(bundle, liveClassData);
                    }
                }
            }
        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {

    }

    /**
     * Drops the first free session only when its class id matches the one that ended; for example,
     * a head with id 42 and an update for 42 removes the head. The whole list is then redrawn.
     */
    public void onLiveClassEnd(Bundle bundle, FreemiumFreeLiveClassData updatedFreeLiveClassData) {
        if (freeUpcomingSessionDataList != null && !freeUpcomingSessionDataList.isEmpty()) {
            if (freeUpcomingSessionDataList.size() > 0) {
                FreemiumFreeLiveClassData freeLiveClassData = freeUpcomingSessionDataList.get(0);
                if (updatedFreeLiveClassData.getClassId() == freeLiveClassData.getClassId()) {
                    freeUpcomingSessionDataList.remove(0);
                }
            }

        }
        if (subjectDetailRecyclerAdapter != null) {
            subjectDetailRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the free sessions again. When some come back, row 0 is replaced by a new
     * SUBJECT_HEADER SectionCard holding the extras bundle, up to five sessions and the trailing
     * FreeLiveClassCard. It assumes row 0 is the subject header, which setupDataList adds first,
     * and it does nothing when offline mode is on without a connection.
     */
    public void refreshTopHeader() {
        if (!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(this)) {
            if (subjectDetailRecyclerAdapter != null) {
                int headerIndex = 0;
                if (subjectDetailRecyclerAdapter.getItemCount() > 0) {
                    // The header at position 0 is replaced in place by a header card carrying
                    // the sessions only when sessions arrive. With a null or empty result the
                    // list is left as it is.
                    FreeLiveClassManager liveClassManager = new FreeLiveClassManager();
                    liveClassManager.getUpComingFreemiumClasses(subject.getSubjectId(), 0, upcomingSessionDataList -> {
                        if (subjectDetailItemList != null) {
                            // Replaced even by a null or empty result, in which case
                            // onLiveClassEnd has nothing to trim.
                            freeUpcomingSessionDataList = upcomingSessionDataList;
                            if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                                List tempList = new ArrayList<>();
                                for (int i = 0; i < upcomingSessionDataList.size(); i++) {
                                    if (i < 5) {
                                        tempList.add(upcomingSessionDataList.get(i));
                                    }
                                }
                                if (!tempList.isEmpty()) {
                                    tempList.add(new FreeLiveClassCard(7));
                                }
                                SectionCard card = new SectionCard();
                                card.setMnCardType(SubjectScreenItemType.SUBJECT_HEADER);
                                card.setData(bundle);
                                card.setSectionItems(tempList);
                                subjectDetailItemList.set(headerIndex, card);
                                subjectDetailRecyclerAdapter.notifyItemChanged(headerIndex);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Card-type codes shared by the item list and the span lookup. The values skip 1 and 15 to 19,
     * so the literals 19 and 15 used for popular videos fall outside this set.
     */
    public interface SubjectScreenItemType {
        int SUBJECT_HEADER = 0;
        int RECENTLY_STUDIED = 2;
        int SPECIALITY_HEADER = 3;
        int SPECIALITY = 4;
        int ACTIVE_TEST_HEADER = 5;
        int ACTIVE_TESTS_SHIMMER_LOADER = 6;
        int ACTIVE_TEST = 7;
        int TEST_SERIES_HEADER = 8;
        int TEST_SERIES = 9;
        int LIVE_TEST_SERIES = 10;
        int SAMPLE_PAPERS = 11;
        int BOARD_PAPERS = 12;
        int POPULAR_QUESTION_HEADER = 13;
        int POPULAR_QUESTIONS = 14;
        int LIVE_CLASS_LOADER = 20;
        int PAID_ONGOING_LIVE_CLASS = 21;
        int PAID_UPCOMING_LIVE_CLASS = 22;
        int FREE_UPCOMING_LIVE_CLASS = 23;
        int NCRT_TEXTBOOK_HEADER = 24;
        int NCRT_TEXTBOOK = 25;
        int LIVE_CLASSES_HEADER = 26;
        int LIVE_CLASSES_CARD = 27;
        int FREE_LIVE_CLASSES_CARD = 28;
    }
}
