/*
 * Builds and maintains the home dashboard as one RecyclerView list of typed cards. onViewCreated
 * reads the course's subjects from local storage and waits for promotional banners. setUpDataList
 * then appends cards in a fixed order, several of them placeholders (types 0, 19, 20, 22), and
 * creates the adapter over the shared dashboardItemsList. Only after that does getDataFromAPI
 * start the requests whose callbacks locate placeholders by type, then fill and retype them or
 * remove them. A broadcast receiver registered in onCreate and unregistered in onDestroy delivers
 * free live-class updates. Scrolling shows or hides a bottom card for an ongoing paid class and
 * adjusts the list's bottom padding to match.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.activities.AnASearchActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.adapters.DashboardAdapter;
import com.quavodor.modules.dashboard.model.data.PremiumServicesData;
import com.quavodor.modules.dashboard.model.data.PromotionalData;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes.model.data.AttendanceWrapper;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardManager;
import com.quavodor.modules.noticeboard.model.NoticeBoardParser;
import com.quavodor.modules.noticeboard.model.data.NoticeBoardData;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class DashboardFragment extends DashboardNavigationDrawerFragment
        implements OnAPIResponseListener, LiveClassNotificationListener {


    private RecyclerView rvDashboard;
    private ProgressBar progressBarRv;
    private Toolbar toolbar;
    private ImageView mIconSearchIv;
    private ImageView ivProfile;
    private DashboardAdapter dashboardAdapter;
    /**
     * Backing list shared with DashboardAdapter, so changes made here and adapter notifications
     * must describe the same positions. Every card is looked up by its card type through
     * getIndexOfCard, so retyping a card changes how later lookups find it. The copy-on-write list
     * lets callbacks read and insert while the adapter iterates.
     */
    private List<AppData> dashboardItemsList = new CopyOnWriteArrayList<>();
    /**
     * Set to true only after a successful paid class fetch. returnFetchPaidLiveClassResult checks
     * it, so professor and chapter lookups re-render the paid class card only once that fetch has
     * succeeded.
     */
    private boolean isOnGoingOrUpcomingPaidClassesShowing;
    private ArrayList<Subject> subjectsList = new ArrayList<>();
    private LinearLayout llOngoingView;
    /**
     * Together with a non-null ongoingClassData, this gates showCard in the scroll listener. It is
     * set in the same places ongoingClassData is set.
     */
    private boolean showOnGoingClassBottomView = false;
    private ConstraintLayout btnEnterClassParent;
    private TextView tvChapterName;
    private NetworkImageView ivClassImage;
    /**
     * Holds the ongoing paid class shown in the bottom card. setUpDataList also reads it to decide
     * whether to append an upcoming classes card, and showCard reads its title, image URL and
     * attendee URL.
     */
    private LiveClassData ongoingClassData;
    /**
     * Replaced by each refreshTopHeader fetch, which may also store null. onLiveClassEnd removes
     * ended sessions from it.
     */
    private List<FreemiumFreeLiveClassData> freeUpcomingSessionDataList = new ArrayList<>();
    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    /**
     * Replaced by the list from each successful notice board response. That list is mutated in
     * place: every item is retyped and a trailing entry is appended.
     */
    private ArrayList<NoticeBoardData> noticeBoardDataArrayList = new ArrayList<>();

    public DashboardFragment() {
    }

    /**
     * Plain factory; the fragment takes no arguments, so all state comes from application
     * singletons and managers.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Registers the live class broadcast receiver here rather than in onCreateView, so it stays
     * active for the fragment's whole lifetime until onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiverForNotification();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Computed before anything else because setUpDataList, fetchUpComingClasses and
        // getStudyAnalyticsData all branch on it.
        isLiveClassPaidUser = new ProductManager().isPaidForAnyLiveClass();
        iniViews(view);
        setUpToolbar(view);
        // Must run before setUpDataList, which appends subjectsList to the dashboard. On an empty
        // course this path triggers the logout error handling.
        fetchDataFromDb();
        DashboardManager dashboardManager = new DashboardManager();
        // The card list is built only after the banners return. The API calls start afterwards so
        // that their callbacks can find the placeholder cards; a response arriving before the list
        // existed would find index -1 and be ignored.
        dashboardManager.getPromotionalBanner(promotionalDataArrayList -> {
            setUpDataList(promotionalDataArrayList);
            getDataFromAPI();
        });

    }

    /**
     * Starts five independent requests. Each one updates or removes its own card in whatever order
     * the responses return.
     */
    private void getDataFromAPI() {
        getFreeTrialDetails();
        getPopularVideosList();
        getLiveClasses();
        getStudyAnalyticsData();
        getNoticeBoardsRecentNotices();
    }

    private void getFreeTrialDetails() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Runs only when a profile exists and its subscription status is zero or negative. A
        // failed response reaches onAPIResponse under the tag and falls to handleCommonErrors.
        if (newProfileData != null && newProfileData.getSubscriptionStatus() <= 0) {
            AuthParser authParser = new AuthParser();
            AuthManager authManager = new AuthManager(authParser, this);
            String tag = "GET_FREE_TRIAL_DETAILS";
            authManager.getFreeTrialDetails(tag);
        }
    }

    private void getNoticeBoardsRecentNotices() {
        ProductManager profductManager = new ProductManager();
        ContentManager contentManager = new ContentManager();
        // Keeps only the supported course ids that the user has paid for in the current grade. An
        // empty result skips the request and drops the notice board card.
        Set<Integer> currentPaidCourseIds = profductManager.getCurrentGradePaidCourseIds(contentManager.getSupportedCourseIds());
        if (!currentPaidCourseIds.isEmpty()) {
            LiveClassManager liveClassManager = new LiveClassManager();
            String commaSeparatedCourseBatchIds = liveClassManager.getCommaSeparatedBatchIdsFor(currentPaidCourseIds);
            // An empty batch id string is replaced by "0", so the request always carries a batch
            // value.
            if (TextUtils.isEmpty(commaSeparatedCourseBatchIds)) {
                commaSeparatedCourseBatchIds = "0";
            }

            // Joins the ids with commas; for example the ids 4 and 9 become "4,9", in the set's
            // iteration order.
            String commaSeparatedCourseIds = TextUtils.join(",", currentPaidCourseIds);

            //update Dashboard
            NoticeBoardParser noticeBoardParser = new NoticeBoardParser();
            NoticeBoardManager noticeBoardManager = new NoticeBoardManager(noticeBoardParser, this);
            String tag = "GET_RECENT_NOTICE_BOARD_LIST";
            noticeBoardManager.getRecentNoticeBoardData(tag, commaSeparatedCourseBatchIds, commaSeparatedCourseIds);
        } else {
            //Hide Card
            int index = getIndexOfCard(22);
            // Removes the type 22 notice board placeholder when there are no paid courses, so no
            // empty card remains.
            if (index != -1 && dashboardItemsList != null) {
                dashboardAdapter.remove(index);
            }
        }
    }

    private void getStudyAnalyticsData() {
        // Attendance is fetched only for paid live class users, which matches setUpDataList adding
        // the type 20 attendance placeholder only for them.
        if (isLiveClassPaidUser) {
            LiveClassManager liveClassManager = new LiveClassManager();
            liveClassManager.fetchAttendance(isFetched -> onAttendanceApiResponse(isFetched));
        }
    }

    /**
     * Handles the attendance fetch result against the type 20 placeholder. On success it retypes
     * the placeholder to 21, fills it through initAttendanceWrapper and redraws that one position.
     * On failure the card is removed. If no type 20 card is present, for example because it was
     * already converted, nothing happens.
     */
    private void onAttendanceApiResponse(boolean isFetched) {

        int index = getIndexOfCard(20);
        if (index == -1) {
            return;
        }
        if (!isFetched) {
            dashboardAdapter.remove(index);
        } else {
            // The cast relies on setUpDataList having added an AttendanceWrapper as the type 20
            // card.
            AttendanceWrapper attendanceWrapper = (AttendanceWrapper) dashboardItemsList.get(index);
            attendanceWrapper.setMnCardType(21);
            LiveClassManager liveClassManager = new LiveClassManager();
            liveClassManager.initAttendanceWrapper(attendanceWrapper);
            dashboardAdapter.notifyItemChanged(index);
        }
    }

    private void getLiveClasses() {
        // Gets the server's current time asynchronously and passes it to fetchUpComingClasses.
        ServerTimerHelper.getInstance()
                .getCurrentTimeInMillis(aLong -> fetchUpComingClasses(aLong));
    }

    private void fetchUpComingClasses(long currentTime) {
        if (isLiveClassPaidUser) {
            LiveClassManager liveClassManager = new LiveClassManager();
            // When stored class data is still fresh, setUpDataList has already built the ongoing
            // or upcoming cards from it, so no fetch happens.
            if (!liveClassManager.isClassDataFresh(QuavodorApplication.getInstance().getCourseId())) {
                liveClassManager.getPaidLiveClassList(isFetched -> {
                    if (isFetched) {
                        // Recording success lets later professor and chapter lookups call
                        // showOnGoingOrUpcomingPaidClasses again.
                        isOnGoingOrUpcomingPaidClassesShowing = true;
                        showOnGoingOrUpcomingPaidClasses();
                    } else {
                        // A failed fetch drops the type 0 slot that setUpDataList added while the
                        // data was stale.
                        int index = getIndexOfCard(0);
                        if (index != -1 && dashboardAdapter != null) {
                            dashboardAdapter.remove(index);
                        }
                    }
                });
            }
        } else {
            // Users without a paid live class get free classes in the type 0 slot instead. That
            // slot exists only when setUpDataList found the device online or not in offline mode.
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
            freeLiveClassManager.getUpComingFreemiumClasses(upcomingSessionDataList -> {
                //Hide Card when data is null or empty
                int index = getIndexOfCard(0);
                if (index != -1 && dashboardAdapter != null) {
                    if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                        ArrayList freeLiveClassCards = new ArrayList<>();
                        // Copies at most the first five sessions. For example 8 sessions give 5
                        // copied items, and the trailing type 7 card makes 6 section items.
                        for (int i = 0; i < upcomingSessionDataList.size(); i++) {
                            if (i < 5) {
                                freeLiveClassCards.add(upcomingSessionDataList.get(i));
                            } else {
                                break;
                            }
                        }
                        if (!freeLiveClassCards.isEmpty()) {
                            FreeLiveClassCard liveClassCard = new FreeLiveClassCard(7);
                            freeLiveClassCards.add(liveClassCard);
                        }

                        // The type 0 slot is retyped to 3 in place, so this callback fills it only
                        // once; later lookups for type 0 find nothing.
                        SectionCard sectionCard = (SectionCard) dashboardItemsList.get(index);
                        sectionCard.setMnCardType(3);
                        sectionCard.setSectionItems(freeLiveClassCards);
                        //Update Dashboard Card
                        dashboardAdapter.notifyItemChanged(index);

                    } else {
                        dashboardAdapter.remove(index);
                    }

                }
            });

        }
    }

    /**
     * Rebuilds the paid class cards from the stored class data. With an ongoing class, the type 0
     * slot becomes a single-item type 1 card, and an upcoming classes card is inserted before the
     * promotional card if none exists yet. Without one, the slot becomes a type 2 upcoming card or
     * is removed when there are no upcoming classes. After the first conversion no type 0 card
     * remains, so repeat calls only try the upcoming insertion.
     */
    private void showOnGoingOrUpcomingPaidClasses() {
        LiveClassManager liveClassManager = new LiveClassManager();
        LiveClassData ongoingClass = liveClassManager.getOnGoingClass(QuavodorApplication
                .getInstance()
                .getCourseId());
        if (ongoingClass != null) {
            //Replace Ongoing
            int index = getIndexOfCard(0);
            if (index != -1 && dashboardItemsList != null) {
                SectionCard sectionCard = (SectionCard) dashboardItemsList.get(index);
                sectionCard.setMnCardType(1);
                List list = new ArrayList<>();
                list.add(ongoingClass);
                sectionCard.setSectionItems(list);
                //Update Dashboard
                dashboardAdapter.notifyItemChanged(index);
                // These two fields enable the bottom ongoing class card that the scroll listener
                // shows with showCard.
                ongoingClassData = ongoingClass;
                showOnGoingClassBottomView = true;

            }

            //Show UpComing
            int offersIndex = getIndexOfCard(9);
            // The check for an existing type 2 card prevents a duplicate upcoming card when this
            // method runs more than once. Inserting at the promotional card's index places the new
            // card directly above it.
            if (offersIndex != -1 && dashboardItemsList != null && getIndexOfCard(2) == -1) {
                List<LiveClassData> upcomingClassList = liveClassManager.getUpComingClasses(QuavodorApplication
                        .getInstance()
                        .getCourseId(), 3L);
                if (!upcomingClassList.isEmpty()) {
                    SectionCard sectionCardUpcoming = new SectionCard();
                    sectionCardUpcoming.setMnCardType(2);
                    sectionCardUpcoming.setSectionItems(upcomingClassList);
                    //Update Dashboard
                    dashboardItemsList.add(offersIndex, sectionCardUpcoming);
                    // An insertion notification rather than a change notification is used because
                    // every later position shifts down by one.
                    dashboardAdapter.notifyItemInserted(offersIndex);
                }
            }


        } else {
            //Show upcoming classes
            List<LiveClassData> upcomingClassList = liveClassManager.getUpComingClasses(QuavodorApplication
                    .getInstance()
                    .getCourseId(), 3L);
            int index = getIndexOfCard(0);
            if (index != -1 && dashboardItemsList != null) {
                if (!upcomingClassList.isEmpty()) {
                    SectionCard sectionCard = (SectionCard) dashboardItemsList.get(index);
                    sectionCard.setMnCardType(2);
                    sectionCard.setSectionItems(upcomingClassList);
                    //Update Dashboard
                    dashboardAdapter.notifyItemChanged(index);
                } else {
                    //Hide
                    dashboardAdapter.remove(index);
                }
            }
        }

    }

    private void getPopularVideosList() {
        DashboardParser dashboardParser = new DashboardParser();
        DashboardManager dashboardManager = new DashboardManager(dashboardParser, this);
        String tag = "GET_POPULAR_VIDEOS";
        // The course id is sent as its decimal string, built by concatenating with an empty
        // string.
        dashboardManager.getPopularVideosList(tag, "" + QuavodorApplication.getInstance().getCourseId());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the recently studied card each time the fragment resumes. Before the adapter
        // exists this does nothing.
        refreshRecentlyStudied();
    }

    private void refreshRecentlyStudied() {
        if (dashboardAdapter != null) {
            dashboardAdapter.refreshRecentStudied();
        }
    }

    private void iniViews(View view) {
        rvDashboard = view.findViewById(R.id.rvDashboard);
        progressBarRv = view.findViewById(R.id.progressBarRv);
        mIconSearchIv = view.findViewById(R.id.searchIconIv);
        ivProfile = view.findViewById(R.id.ivProfile);
        llOngoingView = view.findViewById(R.id.llOngoingView);
        // Click listeners are attached before the activity callback. The cast requires the
        // fragment to be hosted in DashboardActivity.
        setOnClickListeners();
        ((DashboardActivity) getActivity()).showStickyInAppNotification(new DashboardActivity.DashboardCardChange() {
            @Override
            public void onChange(int newHeight) {
                // The sticky notification callback can fire after the fragment detaches, so it
                // returns when there is no activity. Otherwise it sets the list's bottom padding
                // to the reported height.
                if (getActivity() == null) {
                    return;
                }
                if (rvDashboard != null) {
                    rvDashboard.setPadding(0, 0, 0, newHeight);
                }

            }
        });

        //show chat
        showChat();
    }

    private void showChat() {
        if (getActivity() == null) {
            return;
        }
        ((DashboardActivity) getActivity()).showChat();
    }

    private void setOnClickListeners() {
        mIconSearchIv.setOnClickListener(mClickListener);
        ivProfile.setOnClickListener(mClickListener);
    }

    /**
     * Dispatches on the clicked view's id: the profile icon opens the profile screen with no
     * extras, and the search icon opens search with an empty Bundle.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivProfile:
                    openActivity(NavigationProfileActivity.class, null);
                    break;
                case R.id.searchIconIv:
                    openActivity(AnASearchActivity.class, new Bundle());
                    break;
                default:
                    break;
            }
        }
    };

    private void setUpToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationIcon(R.drawable.ic_dashboard_menu);
        // mSpinnerTv is not declared in this class; it is set here before the navigation view is
        // set up with this toolbar.
        mSpinnerTv = toolbar.findViewById(R.id.tvSpinnerText);
        setUpNavigationView(v, toolbar);
        setCoursesInNavigationViewMenu();
    }


    /**
     * Loads the subjects for the current course into subjectsList. When none are found it shows a
     * toast and passes a logout error to handleCommonErrors. The method then returns normally, so
     * callers continue with an empty or null list.
     */
    private void fetchDataFromDb() {
        ContentManager contentManager = new ContentManager();
        subjectsList = contentManager.getSubjectsForCourse("" + QuavodorApplication.getInstance().getCourseId());
        if (subjectsList == null || subjectsList.isEmpty()) {
            showLongToast("Course Not Found");
            handleCommonErrors(new AppData().setErrorCode(AppErrorCodes.LOG_OUT_USER));
        }
    }

    /**
     * Package-visible and assigned in onViewCreated before any of its readers run.
     */
    boolean isLiveClassPaidUser;

    /**
     * Appends the cards in display order and then creates the adapter. The order is: live class
     * slot, free trial, recently studied, subjects header, subjects, upcoming classes, promotions,
     * premium actions, attendance, notice board, popular videos, type 13, then types 16, 17 and
     * 18. Placeholders added here are filled or removed later by the API callbacks. When the
     * profile is null it returns before setAdapter, so no adapter is created.
     */
    private void setUpDataList(ArrayList<PromotionalData> promotionalData) {
        //Live Classes Card
        if (isLiveClassPaidUser) {
            // When a batch still has to be chosen, only the type 25 card occupies the live class
            // position and no class data is read.
            if (AppNavigationManager.shouldAskToChooseLiveClassBatch(QuavodorApplication.getInstance().getNewProfileData(), QuavodorApplication.getInstance().getCourseId())) {

                AppData appData = new AppData();
                appData.setMnCardType(25);
                dashboardItemsList.add(appData);
            } else {
                LiveClassManager liveClassManager = new LiveClassManager();

                // Fresh stored data lets the ongoing or upcoming card be built immediately.
                // Otherwise a type 0 placeholder is added and filled once fetchUpComingClasses
                // completes.
                if (liveClassManager.isClassDataFresh(QuavodorApplication.getInstance().getCourseId())) {
                    LiveClassData ongoingClass = liveClassManager.getOnGoingClass(QuavodorApplication.getInstance().getCourseId());
                    if (ongoingClass != null) {
                        SectionCard sectionCard = new SectionCard();
                        sectionCard.setMnCardType(1);
                        List list = new ArrayList<>();
                        list.add(ongoingClass);
                        sectionCard.setSectionItems(list);
                        dashboardItemsList.add(sectionCard);
                        ongoingClassData = ongoingClass;
                        showOnGoingClassBottomView = true;
                    } else {
                        List<LiveClassData> upcomingClasses = liveClassManager.getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), 3);
                        if (!upcomingClasses.isEmpty()) {
                            SectionCard sectionCardUpcoming = new SectionCard();
                            sectionCardUpcoming.setMnCardType(2);
                            sectionCardUpcoming.setSectionItems(upcomingClasses);
                            //Adding Card to Dashboard
                            dashboardItemsList.add(sectionCardUpcoming);
                        }
                    }
                } else {
                    //Show Loading
                    SectionCard sectionCard = new SectionCard();
                    sectionCard.setMnCardType(0);
                    dashboardItemsList.add(sectionCard);
                }
            }

        } else {
            SectionCard sectionCard = new SectionCard();
            sectionCard.setMnCardType(0);
            // The free class slot is added unless offline mode is on and no connection is
            // available. The promotional and notice board cards use the same condition.
            if (!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(getActivity())) {
                dashboardItemsList.add(sectionCard);
            }
        }
        //Check for NewProfile
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData == null) {
            ((BaseActivity) getActivity()).profileIsNull();
            return;
        }
        // The free trial card needs an unpaid subscription status and both stored trial start and
        // end times to be non-empty.
        if (newProfileData.getSubscriptionStatus() <= 0 && !TextUtils.isEmpty(SharedPrefUtils.getFreeTrialStartTime()) &&
                !TextUtils.isEmpty(SharedPrefUtils.getFreeTrialEndTime())) {
            //Adding Free Trial
            AppData appData = new AppData();
            appData.setMnCardType(24);
            dashboardItemsList.add(appData);
        }
        //Recently Studied
        ArrayList<QuickLinkData> quickLinkDataArrayList = getRecentStudied();
        if (quickLinkDataArrayList != null && quickLinkDataArrayList.size() > 0) {
            SectionCard sectionCard = new SectionCard();
            sectionCard.setMnCardType(5);
            sectionCard.setSectionItems(quickLinkDataArrayList);
            dashboardItemsList.add(sectionCard);

        }
        AppData subjectsHeader = new AppData();
        subjectsHeader.setMnCardType(6);
        dashboardItemsList.add(subjectsHeader);

        //Subjects
        if (subjectsList != null) {
            dashboardItemsList.addAll(subjectsList);
        }
        //showing upcoming classes if ongoingClassData is not null
        if (ongoingClassData != null) {
            LiveClassManager liveClassManager = new LiveClassManager();
            List<LiveClassData> upcomingClasses = liveClassManager.getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), 3);
            if (!upcomingClasses.isEmpty()) {
                SectionCard sectionCardUpcoming = new SectionCard();
                sectionCardUpcoming.setMnCardType(2);
                sectionCardUpcoming.setSectionItems(upcomingClasses);
                //Adding Card to Dashboard
                dashboardItemsList.add(sectionCardUpcoming);
            }
        }

        //Promotional Area
        if ((!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(getActivity())) && (promotionalData != null && promotionalData.size() > 0)) {
            SectionCard sectionCard = new SectionCard();
            sectionCard.setMnCardType(9);
            sectionCard.setSectionItems(promotionalData);
            dashboardItemsList.add(sectionCard);
        }
        //Explore Other Batches & Book 1-1 Slot LiveClasses
        boolean isPremiumPackAvailable = new PremiumServicesManager().canAccessUnlimitedOffering();


        if (isPremiumPackAvailable) {
            // The pattern gives the current day as eight digits, year then month then day, sent
            // together with the current time in whole seconds.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            PremiumServicesParser premiumServicesParser = new PremiumServicesParser();
            PremiumServicesManager premiumServicesManager = new PremiumServicesManager(premiumServicesParser, DashboardFragment.this);
            String tag = "GET_EXPLORE_BATCHES_LIVE_CLASSES";

            // The time argument converts milliseconds to seconds by integer division; for example
            // 5999 ms becomes 5. The response arrives in onAPIResponse under this tag.
            premiumServicesManager.getExploreBatchesLiveClasses(tag, QuavodorApplication.getInstance().getCourseId(), new ProductManager().getPurchasedLiveClassSubjectIds(QuavodorApplication.getInstance().getCourseId()), System.currentTimeMillis() / 1000L, formatter.format(System.currentTimeMillis()));


            PremiumServicesParser oneToOneParser = new PremiumServicesParser();
            PremiumServicesManager oneToOneManager = new PremiumServicesManager(oneToOneParser, DashboardFragment.this);
            String oneToOneTag = "GET_ONE_TO_ONE_LIVE_CLASSES";
            // A separate manager and tag are used so this response can be told apart from the
            // explore request. Both responses still share the single liveClassResponse field.
            oneToOneManager.getOneToOneLiveClasses(oneToOneTag, QuavodorApplication.getInstance().getCourseId(), new ProductManager().getPurchasedLiveClassSubjectIds(QuavodorApplication.getInstance().getCourseId()), System.currentTimeMillis() / 1000L, formatter.format(System.currentTimeMillis()));

        }

        // The list always holds two local action entries, "explore" and "1-1", shown as one type
        // 26 card. The requests above do not change this card.
        if (isPremiumPackAvailable) {
            ArrayList<PremiumServicesData> premiumServicesDataArrayList = new ArrayList<>();
            //Explore Other Batches
            PremiumServicesData premiumServicesData = new PremiumServicesData();
            premiumServicesData.setTitle("Explore Other Batches");
            premiumServicesData.setAction("explore");
            premiumServicesDataArrayList.add(premiumServicesData);

            premiumServicesData = new PremiumServicesData();
            premiumServicesData.setTitle("Book 1-1 Doubt Live class Slot");
            premiumServicesData.setAction("1-1");
            premiumServicesDataArrayList.add(premiumServicesData);

            if (premiumServicesDataArrayList.size() > 0) {
                SectionCard sectionCard = new SectionCard();
                sectionCard.setMnCardType(26);
                sectionCard.setSectionItems(premiumServicesDataArrayList);
                dashboardItemsList.add(sectionCard);
            }
        }

        if (isLiveClassPaidUser) {

            AttendanceWrapper attendanceWrapper = new AttendanceWrapper();
            attendanceWrapper.setMnCardType(20);
            //Adding Attendance to Dashboard
            dashboardItemsList.add(attendanceWrapper);
        }

        //Notice Board
        if (!Quavodor.getInstance().isOffline() || AppUtils.isInternetConnected(getActivity())) {
            SectionCard sectionCardNoticeBoard = new SectionCard();
            sectionCardNoticeBoard.setMnCardType(22);
            dashboardItemsList.add(sectionCardNoticeBoard);


            //PopularVideos
            SectionCard sectionCardPopularVideos = new SectionCard();
            sectionCardPopularVideos.setMnCardType(19);
            dashboardItemsList.add(sectionCardPopularVideos);
        }
        //Doubts on chat with experts
        AppData onDemandDoc = new AppData();
        onDemandDoc.setMnCardType(13);
        dashboardItemsList.add(onDemandDoc);
        //bottom Area(Banner,AOA,Store)
        AppData bottomBanner = new AppData();
        bottomBanner.setMnCardType(17);

        AppData AO_A = new AppData();
        AO_A.setMnCardType(18);

        AppData STORE = new AppData();
        STORE.setMnCardType(16);

        // The three bottom cards are added in type order 16, 17, 18, which differs from the order
        // in which they were created.
        dashboardItemsList.add(STORE);
        dashboardItemsList.add(bottomBanner);
        dashboardItemsList.add(AO_A);
        //Setting Up Adapter
        setAdapter();
    }

    /**
     * Asks the quick link manager for recently studied pages with the argument 5. The cast
     * requires the returned list to be an ArrayList; a null result stays null.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        List<QuickLinkData> recentStudiedPages = quickLinkManager.getRecentStudied(5);
        return recentStudiedPages != null ? (ArrayList<QuickLinkData>) recentStudiedPages : null;
    }

    private void setAdapter() {
        // The grid layout manager is set before the adapter, so the instanceof check below finds a
        // GridLayoutManager and attaches the scroll listener.
        setLayoutManager(initializeLayoutManager());

        dashboardAdapter = new DashboardAdapter(getActivity(), this.dashboardItemsList);
        rvDashboard.setAdapter(dashboardAdapter);
        final GridLayoutManager gridLManager;
        if (rvDashboard.getLayoutManager() instanceof GridLayoutManager) {
            gridLManager = (GridLayoutManager) rvDashboard.getLayoutManager();
            rvDashboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    // While the first card is visible the bottom ongoing class card is hidden.
                    // Once it scrolls away, the card is shown only when an ongoing class exists.
                    // Both paths reset the list's bottom padding to the height reported after the
                    // animation.
                    if (gridLManager.findFirstVisibleItemPosition() == 0) {
                        hideCard(new DashboardActivity.DashboardCardChange() {
                            @Override
                            public void onChange(int newHeight) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (rvDashboard != null) {
                                    rvDashboard.setPadding(0, 0, 0, newHeight);
                                }

                            }
                        });
                    } else if (ongoingClassData != null && showOnGoingClassBottomView) {
                        showCard(new DashboardActivity.DashboardCardChange() {
                            @Override
                            public void onChange(int newHeight) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (rvDashboard != null) {
                                    rvDashboard.setPadding(0, 0, 0, newHeight);
                                }

                            }
                        });
                    }
                }
            });


        }


    }

    private void setLayoutManager(GridLayoutManager linearLayoutManager) {
        rvDashboard.setNestedScrollingEnabled(true);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so inserts and removals do not trigger a relayout of the view itself.
        rvDashboard.setHasFixedSize(true);
        rvDashboard.setLayoutManager(linearLayoutManager);
    }

    private GridLayoutManager initializeLayoutManager() {
        // Eight spans per row, so a type 7 card uses 2 spans and four of them fit on one row,
        // while any other card uses all 8.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Card type 7 takes a quarter of the row, all other cards span the whole row
                return (getDashboardItemType(position) == 7) ? 8 / 4 : 8 / 1;
            }
        });

        return gridLayoutManager;
    }

    /**
     * Returns the card type at a position, or -1 when the position is out of range. The exception
     * is logged and swallowed, so span lookup and refreshTopHeader never crash on a stale index;
     * -1 gets full width.
     */
    private int getDashboardItemType(int position) {
        try {
            return dashboardItemsList.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {

        if (data != null && data.isSucceeded()) {
            switch (tag) {

                // The chapter image lookup is the last step of the chain started by the explore
                // and one-to-one responses. It re-renders the paid class cards.
                case "GET_CHAPTER_IMAGE_URL":
                    returnFetchPaidLiveClassResult(true);
                    break;

                case "GET_PROFESSORS_DETAIL":
                    // Reads the stored response from the explore or one-to-one request; chapter
                    // images are fetched next only when chapter ids exist.
                    if (!liveClassResponse.getChapterIds().isEmpty()) {
                        getChaptersImageUrl(TextUtils.join(",", liveClassResponse.getChapterIds()));
                    } else {
                        returnFetchPaidLiveClassResult(true);
                    }
                    break;
                case "GET_POPULAR_VIDEOS":

                    // The data is cast to an ArrayList. A non-empty list turns the type 19
                    // placeholder into a type 15 card with these videos; an empty list removes the
                    // card.
                    List popularVideosList = (ArrayList) data.getData();
                    int popularVideoIndex = getIndexOfCard(19);

                    if (popularVideoIndex != -1 && dashboardItemsList != null) {
                        if (!popularVideosList.isEmpty()) {
                            SectionCard sectionCard = (SectionCard) dashboardItemsList.get(popularVideoIndex);
                            sectionCard.setMnCardType(15);
                            sectionCard.setSectionItems(popularVideosList);

                            dashboardAdapter.notifyItemChanged(popularVideoIndex);
                        } else {
                            dashboardAdapter.remove(popularVideoIndex);
                        }

                    }
                    break;
                case "GET_EXPLORE_BATCHES_LIVE_CLASSES":
                case "GET_ONE_TO_ONE_LIVE_CLASSES":

                    // Both tags store into the same field, so it holds whichever response arrived
                    // last. Lookups are chained: professor details first if any professor ids
                    // exist, else chapter images, else an immediate re-render.
                    liveClassResponse = ((LiveClassResponse) data);
                    if (!liveClassResponse.getProfessorIds().isEmpty()) {
                        getProfessorDetails(TextUtils.join(",", liveClassResponse.getProfessorIds()));
                    } else if (!liveClassResponse.getChapterIds().isEmpty()) {
                        getChaptersImageUrl(TextUtils.join(",", liveClassResponse.getChapterIds()));
                    } else {
                        returnFetchPaidLiveClassResult(true);
                    }

                    break;
                case "GET_RECENT_NOTICE_BOARD_LIST":

                    // Each notice is retyped to 23 and a blank type 26 entry is appended. For
                    // example 3 notices become 4 section items, and the type 22 placeholder
                    // becomes type 23.
                    noticeBoardDataArrayList = (ArrayList<NoticeBoardData>) data.getData();
                    int noticeBoardIndex = getIndexOfCard(22);

                    if (noticeBoardIndex != -1 && dashboardItemsList != null) {
                        //update Notice Board
                        if (!noticeBoardDataArrayList.isEmpty()) {
                            SectionCard sectionCard = (SectionCard) dashboardItemsList.get(noticeBoardIndex);

                            for (int i = 0; i < noticeBoardDataArrayList.size(); i++) {
                                noticeBoardDataArrayList.get(i).setMnCardType(23);
                            }
                            NoticeBoardData noticeBoardData = new NoticeBoardData();
                            noticeBoardData.setMnCardType(26);
                            noticeBoardDataArrayList.add(noticeBoardData);
                            sectionCard.setMnCardType(23);
                            sectionCard.setSectionItems(noticeBoardDataArrayList);

                            dashboardAdapter.notifyItemChanged(noticeBoardIndex);
                        } else {
                            dashboardAdapter.remove(noticeBoardIndex);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {

            // Failed or null responses are handled per tag. A notice board failure only removes
            // its placeholder; every other tag is passed to handleCommonErrors.
            switch (tag) {

                case "GET_RECENT_NOTICE_BOARD_LIST":
                    int index = getIndexOfCard(22);
                    if (index != -1 && dashboardItemsList != null) {
                        dashboardAdapter.remove(index);
                    }
                    break;
                default:
                    handleCommonErrors(data);
                    break;
            }
        }
    }

    /**
     * Linear scan that returns the first position whose card type matches, or -1. For example,
     * with types [0, 24, 5, 6] the type 6 lookup returns 3. A duplicate type later in the list is
     * never found.
     */
    private int getIndexOfCard(int cardType) {
        if (dashboardItemsList != null) {
            for (int i = 0; i < dashboardItemsList.size(); i++) {
                if (dashboardItemsList.get(i).getMnCardType() == cardType) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {

    }

    @Override
    public void onInternalServerError(String message, String tag) {

    }

    private LiveClassResponse liveClassResponse;

    /**
     * Sends the professor id list under the tag that onAPIResponse chains into the chapter image
     * lookup.
     */
    private void getProfessorDetails(String commaSeparatedProfesserIds) {
        LiveClassManager liveClassManager = new LiveClassManager(new LiveClassParser(), this);
        liveClassManager.getProfessorDetails("GET_PROFESSORS_DETAIL", commaSeparatedProfesserIds);
    }

    private void getChaptersImageUrl(String commaSeparatedchapterIds) {
        LiveClassManager liveClassManager = new LiveClassManager(new LiveClassParser(), this);
        liveClassManager.getChaptersImageUrl("GET_CHAPTER_IMAGE_URL", commaSeparatedchapterIds);
    }

    /**
     * Re-renders the paid class cards only when a paid class fetch has succeeded; the argument
     * does not affect the result.
     */
    private void returnFetchPaidLiveClassResult(boolean isSuccessful) {
        if (isOnGoingOrUpcomingPaidClassesShowing) {
            showOnGoingOrUpcomingPaidClasses();
        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {

    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {
            // Reads the serialized free class under the "LiveClassData" key. Without it, the
            // bundle changes nothing.
            FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");
            if (freemiumFreeLiveClassData != null) {
                if (dashboardAdapter != null) {
                    //update Top Header
                    dashboardAdapter.refreshTopHeaderLiveClassData(freemiumFreeLiveClassData);
                }
                if (bundle.containsKey("liveClassStatus")) {
                    String status = bundle.getString("liveClassStatus");
                    // onLiveClassEnd runs only when the status equals "Watch Recording", ignoring
                    // case.
                    if (!status.equalsIgnoreCase("Enter class") && status.equalsIgnoreCase("Watch Recording")) {
                        onLiveClassEnd(bundle, freemiumFreeLiveClassData);
                    }
                }
            }
        }
    }

    /**
     * Removes the first stored upcoming session whose class id matches the ended class, then
     * redraws every card. Matching compares class ids with ==, and at most one session is removed.
     */
    private void onLiveClassEnd(Bundle bundle, FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        if (freeUpcomingSessionDataList != null && !freeUpcomingSessionDataList.isEmpty()) {
            for (int i = 0; i < freeUpcomingSessionDataList.size(); i++) {
                FreemiumFreeLiveClassData upcomingSession = freeUpcomingSessionDataList.get(i);
                if (freemiumFreeLiveClassData.getClassId() == upcomingSession.getClassId()) {
                    freeUpcomingSessionDataList.remove(i);
                    break;
                }
            }

        }
        if (dashboardAdapter != null) {
            dashboardAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes the first card right away when it is the free-class card or its placeholder, then
     * rebuilds a type 3 free-class card at position 0 once
     * the fetch returns. When the fetch yields null or no sessions, the first card stays removed.
     * The fetched list is kept so onLiveClassEnd can drop sessions from it.
     */
    public void refreshTopHeader() {
        // Does nothing before the adapter exists or while it has no items, so no fetch starts
        // during initial setup.
        if (dashboardAdapter != null && dashboardAdapter.getItemCount() > 0) {
            int firstCardType = getDashboardItemType(0);
            // Only a type 0 placeholder or a type 3 free class card at the top is removed. Any
            // other first card stays, and the new card is inserted above it.
            if (firstCardType == 0 || firstCardType == 3) {
                dashboardAdapter.remove(0);
            }
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
            freeLiveClassManager.getUpComingFreemiumClasses(upcomingSessionDataList -> {
                if (dashboardItemsList != null) {
                    freeUpcomingSessionDataList = upcomingSessionDataList;
                    if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                        ArrayList freeLiveClassCards = new ArrayList<>();
                        for (int i = 0; i < upcomingSessionDataList.size(); i++) {
                            if (i < 5) {
                                freeLiveClassCards.add(upcomingSessionDataList.get(i));
                            } else {
                                break;
                            }
                        }
                        if (!freeLiveClassCards.isEmpty()) {
                            FreeLiveClassCard liveClassCard = new FreeLiveClassCard(7);
                            freeLiveClassCards.add(liveClassCard);
                        }
                        SectionCard sectionCard = new SectionCard();
                        sectionCard.setMnCardType(3);
                        sectionCard.setSectionItems(freeLiveClassCards);
                        //Update Dashboard Card
                        dashboardItemsList.add(0, sectionCard);
                        dashboardAdapter.notifyItemInserted(0);
                    }
                }
            });
        }
    }


    /**
     * Attaches this fragment as listener on a new receiver for the live class update action.
     * Without a context nothing is registered, and onDestroy then finds a null receiver and skips
     * unregistering.
     */
    private void registerReceiverForNotification() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        IntentFilter intentFilter = new IntentFilter("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        context.registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);

    }

    /**
     * Detaches the listener before unregistering, matching the registration in onCreate.
     */
    private void unRegisterReceiverForNotification() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            context.unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    /**
     * When the bottom card is not visible it inflates the card layout and binds the ongoing class
     * title, image and enter button. It then hides the card and starts a slide-up animation that
     * makes it visible on start and reports the new height on end. When the card is already
     * visible it reports the height immediately. The reported height is the measured height plus
     * both activity paddings; for example 200, 16 and 8 give 224.
     */
    public void showCard(DashboardActivity.DashboardCardChange dashboardCardChange) {
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.card_up);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llOngoingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dashboardCardChange != null && getActivity() != null) {
                    dashboardCardChange.onChange(llOngoingView.getMeasuredHeight() + ((DashboardActivity) getActivity()).staticPadding + ((DashboardActivity) getActivity()).recyclerViewCommonPadding);
                }
            }
        });
        // hideCard leaves the view GONE with its children removed, so every show after a hide
        // inflates and binds the layout again.
        if (llOngoingView.getVisibility() != View.VISIBLE) {
            //for coming first time
            View popupView = getLayoutInflater().inflate(R.layout.dashboard_ongoing_class_card_bottom, null);
            llOngoingView.removeAllViews();
            llOngoingView.addView(popupView);
            llOngoingView.setVisibility(View.VISIBLE);
            btnEnterClassParent = popupView.findViewById(R.id.btnEnterClassParent);
            tvChapterName = popupView.findViewById(R.id.tvChapterName);
            ivClassImage = popupView.findViewById(R.id.ivClassImage);

            tvChapterName.setText(ongoingClassData.getClassTitle());
            ivClassImage.setImageUrl(ongoingClassData.getChapterImageUrl(), QuavodorApplication.getInstance()
                    .getImageLoader());
            btnEnterClassParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ongoing class attendee URL in a custom tab; the URL is read at
                    // click time, not when the card is bound.
                    AppUtils.openCustomTabs(ongoingClassData.getsMapAttendeeURL(), getContext());
                }
            });
            // Kept invisible until the animation starts, so the card slides up instead of
            // appearing before the animation runs.
            llOngoingView.setVisibility(View.INVISIBLE);
            llOngoingView.startAnimation(slideUpAnimation);
        } else {
            if (dashboardCardChange != null) {
                dashboardCardChange.onChange(llOngoingView.getMeasuredHeight() + ((DashboardActivity) getActivity()).staticPadding + ((DashboardActivity) getActivity()).recyclerViewCommonPadding);
            }
        }

    }

    /**
     * Animates only a visible card. When the slide-down ends it removes the card's views and makes
     * it GONE, then reports the measured height plus the common padding, without the static
     * padding that showCard adds.
     */
    public void hideCard(DashboardActivity.DashboardCardChange dashboardCardChange) {

        if (llOngoingView.getVisibility() == View.VISIBLE) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.card_down);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llOngoingView.removeAllViews();
                    llOngoingView.setVisibility(View.GONE);
                    if (dashboardCardChange != null && getActivity() != null) {
                        dashboardCardChange.onChange(llOngoingView.getMeasuredHeight() + ((DashboardActivity) getActivity()).recyclerViewCommonPadding);
                    }
                }
            });
            llOngoingView.startAnimation(slideDownAnimation);
        }
    }

}
