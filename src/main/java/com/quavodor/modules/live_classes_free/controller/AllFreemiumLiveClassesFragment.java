/*
 * Shows one page of free live classes, upcoming or past as chosen by the ClassType argument, in a
 * vertical list or, on ten-inch tablets, a six-column grid. Upcoming classes come through a
 * callback that fills the lists and calls setAdapter directly. Past classes take a chain: the
 * course request answers in onAPIResponse, getProfessorProfile asks for those sessions' teachers,
 * setProfessorData attaches them, and setUpDataList splits sessions by end time before setAdapter
 * draws them. A receiver registered in onCreate and removed in onDestroy feeds card updates into
 * onUpdateLiveClassCard, which refreshes the adapter and redraws ended classes.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.LiveClassNotificationListener;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AllFreemiumLiveClassesFragment extends Fragment implements OnAPIResponseListener, LiveClassNotificationListener {

    private RecyclerView rcvFreemiumLiveClass;
    /**
     * Raw sessions from the past-class response; it is sorted in place and then split by
     * setUpDataList into the two lists below.
     */
    private ArrayList<FreemiumFreeLiveClassData> sessionDataList;
    private int subjectId, chapterId;

    private View emptyView;

    /**
     * Grid width on ten-inch tablets: dashboard cards take 3 columns (two per row), any other row
     * takes 1.
     */
    private int SPAN_COUNT = 6;

    private ProgressBar progressBar;
    /**
     * Rows the adapter displays; emptiness here decides whether the empty view or the list is
     * shown.
     */
    private ArrayList<FreeLiveClassItem> liveClassList = new ArrayList<>();
    /**
     * Upcoming classes, handed to the adapter separately from the displayed rows.
     */
    private ArrayList<FreeLiveClassItem> upComingLiveClassList = new ArrayList<>();

    private boolean isShowCardAnimation = true;

    private AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    private ArrayList<FreemiumFreeLiveClassData> pastSessionDataList = new ArrayList<>();
    private ArrayList<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();

    LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter;

    /**
     * Packs the page type plus a subject and chapter filter; a null data bundle leaves both
     * filters out, and getData then reads them as 0.
     */
    public static AllFreemiumLiveClassesFragment newInstance(int classType, Bundle data) {
        AllFreemiumLiveClassesFragment fragment = new AllFreemiumLiveClassesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ClassType", classType);
        if (data != null) {
            bundle.putInt("subjectId", data.getInt("subjectId", 0));
            bundle.putInt("chapter1d", data.getInt("chapter1d", 0));

        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps one receiver for the fragment's
        // whole life, not just while its view exists.
        registerReceiverForNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_freemium_live_classes, null, false);
        initUi(view);
        // Starts the load as soon as the view is built; results arrive later and are drawn by
        // setAdapter.
        getData();
        return view;
    }

    public interface ClassType {
        int UPCOMING_CLASSES = 1;
        int PAST_CLASSES = 2;
    }

    public void initUi(View v) {
        rcvFreemiumLiveClass = (RecyclerView) v.findViewById(R.id.rcvFreemiumLiveClass);
        // The layout manager is set before any adapter exists; setAdapter only attaches the
        // adapter.
        setLayoutManager();

        rcvFreemiumLiveClass.setItemAnimator(null);
        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        if (getBaseActivity() != null) {
            CommonUtils.setProgressBarColor(getActivity(), progressBar);
            getBaseActivity().showProgressBar(progressBar);
        }
        emptyView = v.findViewById(R.id.empty_view);
    }

    /**
     * Called after each load, including empty ones. A new adapter is built only when there are
     * rows, so on an empty result the previous adapter, if any, stays attached but the list is
     * hidden behind the empty view.
     */
    private void setAdapter() {

        // Results can arrive after the fragment has left its activity; returning here skips all
        // view work in that case.
        if (getBaseActivity() == null) {
            return;
        }

        rcvFreemiumLiveClass.setNestedScrollingEnabled(true);
        rcvFreemiumLiveClass.setHasFixedSize(true);

        if (!liveClassList.isEmpty()) {
            liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter("view_all_class_page", rcvFreemiumLiveClass, getActivity(), liveClassList, false, isShowCardAnimation, null, upComingLiveClassList);
            rcvFreemiumLiveClass.setAdapter(liveClassFreemiumDashboardAdapter);

            if (isShowCardAnimation) {
                if (getBaseActivity() != null) {
                    getBaseActivity().animateRecyclerView(rcvFreemiumLiveClass);
                }
            }
        }

        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
        }

        if (liveClassList == null || liveClassList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            rcvFreemiumLiveClass.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiverForNotification();
    }

    private void setLayoutManager() {

        if (getBaseActivity() == null) {
            return;
        }

        if (getBaseActivity().checkIsTablet10Inch()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
            rcvFreemiumLiveClass.setLayoutManager(gridLayoutManager);
            // A new decoration is added on each call, so this method is meant to run once per
            // view.
            rcvFreemiumLiveClass.addItemDecoration(new GridSpaceItemDecoration(10));
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: a dashboard card gets 6 / 2 = 3 columns, so two sit side by side;
                    // any other type, or the -1 for an unknown position, gets 1 column.
                    return getLiveClassItemType(position) == AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD ? SPAN_COUNT / 2 : 1;
                }
            });
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcvFreemiumLiveClass.setLayoutManager(layoutManager);
        }
    }

    /**
     * Returns -1 instead of throwing when the position has no matching row, so the span lookup can
     * still answer.
     */
    private int getLiveClassItemType(int position) {
        try {
            return liveClassList.get(position).getLiveClassItemType();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    public void onLiveClassStart(Bundle bundle) {

    }

    @Override
    public void onUpdateLiveClassCard(Bundle bundle) {
        if (bundle != null) {

            // Updates without a "LiveClassData" entry are ignored.
            FreemiumFreeLiveClassData liveclassdata = (FreemiumFreeLiveClassData) bundle.getSerializable("LiveClassData");

            if (liveclassdata != null) {

                if (liveClassFreemiumDashboardAdapter != null) {
                    // The adapter is told which class changed and then reloads by subject and
                    // batch; it exists only once a non-empty list has been drawn.
                    liveClassFreemiumDashboardAdapter.invalidateAdapterData(liveclassdata.getClassId());
                    liveClassFreemiumDashboardAdapter.refreshList(liveclassdata.getSubjectId(), liveclassdata.getBatchId());
                }
                if (bundle.containsKey("liveClassStatus")) {
                    String liveclassstatus = bundle.getString("liveClassStatus");
                    // Only a status equal to "Watch Recording", in any letter case, counts as the
                    // class ending; any other status stops after the adapter refresh.
                    if (!liveclassstatus.equalsIgnoreCase("Enter class")) {
                        if (liveclassstatus.equalsIgnoreCase("Watch Recording")) {
                            onLiveClassEnd(bundle, liveclassdata);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the first list entry with the same class id, which then shows as ended. Entries
     * that are not FreemiumFreeLiveClassData are skipped. The "Watch Recording" update that
     * called this has reached every listener already, so it is not sent again (sending it again
     * came straight back here, without end).
     */
    public void onLiveClassEnd(Bundle bundle, FreemiumFreeLiveClassData freeLiveClassData) {
        for (int i = 0; i < liveClassList.size(); i++) {
            if (liveClassList.get(i) instanceof FreemiumFreeLiveClassData) {
                FreemiumFreeLiveClassData listedClassData = (FreemiumFreeLiveClassData) liveClassList.get(i);
                if (listedClassData != null && listedClassData.getClassId() == freeLiveClassData.getClassId()) {
                    liveClassFreemiumDashboardAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Needs a context, so this works only while attached; if it returns early no receiver exists
     * and unRegisterReceiverForNotification does nothing.
     */
    private void registerReceiverForNotification() {
        if (getContext() == null) {
            return;
        }
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addLiveClassNotificationListener(this);
        // Only the card-update action is in the filter, so start broadcasts are not received here.
        IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_LIVE_CLASS_CARD);
        // Not exported (where the platform has the flag), so only broadcasts sent from inside this
        // app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
        }
    }

    private void unRegisterReceiverForNotification() {
        if (getContext() == null) {
            return;
        }
        if (appNotificationBridgeBroadcastReceiver != null) {
            // The listener is detached before unregistering so the receiver keeps no reference to
            // this fragment.
            appNotificationBridgeBroadcastReceiver.removeLiveClassNotificationListener(this);
            getContext().unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    private void getData() {
        // A missing type defaults to 1, which is UPCOMING_CLASSES; subject and chapter default to
        // 0.
        int classtype = getArguments().getInt("ClassType", 1);
        subjectId = getArguments().getInt("subjectId", 0);
        chapterId = getArguments().getInt("chapter1d", 0);
        if (classtype == ClassType.UPCOMING_CLASSES) {
            getUpcomingFreemiumLiveClasses();
        } else getPastFreemiumLiveClasses();
    }

    private void getUpcomingFreemiumLiveClasses() {

        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();

        // The lists are replaced only on a non-empty result; on null or empty they keep their
        // contents, which are empty on a first load, so the empty view shows. setAdapter runs
        // either way to hide the progress bar.
        freeLiveClassManager.getUpComingFreemiumClasses(subjectId, chapterId, upcomingSessionDataList -> {
            if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                upComingLiveClassList.clear();
                // Upcoming classes are both the displayed rows and the separate upcoming list on
                // this page.
                upComingLiveClassList.addAll(upcomingSessionDataList);
                liveClassList.clear();
                liveClassList.addAll(upcomingSessionDataList);
            }
            setAdapter();
        });

    }

    private void getPastFreemiumLiveClasses() {
        // The course id is turned into text by string concatenation.
        String courseId = QuavodorApplication.getInstance().getCourseId() + "";
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        // This request tag is matched again in onAPIResponse, which picks up the session list
        // there.
        freeLiveClassManager.getFreemiumLiveClasses("SESSION_DATA_BY_COURSEID",
                courseId, subjectId, chapterId);
    }


    private void getProfessorProfile() {

        // With no sessions, the page is cleared and drawn at once, showing the empty view.
        if ((sessionDataList == null) || sessionDataList.isEmpty()) {
            liveClassList.clear();
            setAdapter();
            return;
        }
        // The local name refers to the same list as the field, so the sort below reorders the
        // field's list in place, earliest start first.
        ArrayList<FreemiumFreeLiveClassData> sessionDataList = this.sessionDataList;
        Collections.sort(sessionDataList, (lhs, rhs) -> new Date(lhs.getStartTime()).compareTo(new Date(rhs.getStartTime())));
        List<Integer> professorIds = new ArrayList<>();
        String professorIdsString = "";

        // Collects distinct professor ids in order of first appearance; for example, sessions by
        // 7, 3, 7 give "7,3".
        for (FreemiumFreeLiveClassData sessionData : sessionDataList) {
            if (!professorIds.contains(sessionData.getProfessorId())) {
                professorIds.add(sessionData.getProfessorId());
            }
        }

        if (!professorIds.isEmpty()) {
            professorIdsString = TextUtils.join(",", professorIds);
        }

        if (!TextUtils.isEmpty(professorIdsString)) {

            if (getBaseActivity() != null) {
                getBaseActivity().showProgressBar(progressBar);
            }

            FreeLiveClassManager liveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
            // The answer returns through onAPIResponse under this tag, which passes it to
            // setProfessorData.
            liveClassManager.getLiveClassTeacherProfile(professorIdsString,
                    "req_tag_get_live_class_teacher_profile_V2");
        }


    }

    private void setProfessorData(AppData appData) {
        HashMap<Integer, ProfessorData> professorDataHashMap = (HashMap<Integer, ProfessorData>) appData.getData();

        // With no profile data the sessions are still split and shown, just without professor
        // details.
        if (professorDataHashMap == null || professorDataHashMap.isEmpty()) {
            setUpDataList();
            return;
        }

        if ((sessionDataList == null) || sessionDataList.isEmpty()) {
            return;
        }

        for (int i = 0; i < sessionDataList.size(); i++) {
            FreemiumFreeLiveClassData sessionData = sessionDataList.get(i);
            // Sessions with a professor id of 0 or below are skipped; an id missing from the map
            // sets null professor data.
            if (sessionData != null && sessionData.getProfessorId() > 0) {
                ProfessorData professorData = professorDataHashMap.get(sessionData.getProfessorId());
                sessionData.setProfessorData(professorData);
            }
        }

        setUpDataList();
    }

    private void setUpDataList() {

        if ((sessionDataList == null) || sessionDataList.isEmpty()) {
            return;
        }
        Date currentday;
        upcomingSessionDataList.clear();
        pastSessionDataList.clear();
        // Each session is placed by its own current-time value; for example, current time 1000
        // with end time 1500 counts as upcoming, and an end time of 900 counts as past.
        for (int i = 0; i < sessionDataList.size(); i++) {
            FreemiumFreeLiveClassData sessionData = sessionDataList.get(i);
            currentday = new Date(sessionData.getCurrentTimeInMillis());
            if (currentday.before(new Date(sessionData.getClassEndTimeInMillis()))) {
                // These field lists are cleared before this loop, so each call fills them afresh.
                upcomingSessionDataList.add(sessionData);
            } else {
                pastSessionDataList.add(sessionData);
            }
        }

        // Past classes are sorted newest start first, upcoming ones earliest first.
        Collections.sort(pastSessionDataList, (lhs, rhs) -> {
            return new Date(rhs.getStartTime()).compareTo(new Date(lhs.getStartTime()));
        });

        Collections.sort(upcomingSessionDataList, (lhs, rhs) -> new Date(lhs.getStartTime()).compareTo(new Date(rhs.getStartTime())));

        upComingLiveClassList.clear();
        upComingLiveClassList.addAll(upcomingSessionDataList);
        liveClassList.clear();
        // On this page only past classes become displayed rows; upcoming ones go to the adapter as
        // the separate list.
        liveClassList.addAll(pastSessionDataList);
        setAdapter();
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Hidden before anything else, so every response clears the spinner, even a null one.
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
        }

        if (appData == null) {
            return;
        }

        if (appData.isSucceeded()) {
            // Responses with any other tag are ignored.
            switch (requestTag) {
                case "SESSION_DATA_BY_COURSEID":
                    // Unchecked cast: the session request is expected to return a list of
                    // FreemiumFreeLiveClassData.
                    sessionDataList = (ArrayList<FreemiumFreeLiveClassData>) appData.getData();
                    getProfessorProfile();
                    break;
                case "req_tag_get_live_class_teacher_profile_V2": {
                    setProfessorData(appData);
                }
                break;
            }
        } else {
            if (getBaseActivity() != null) {
                // On failure the lists are not touched; error handling is left to the host
                // activity.
                getBaseActivity().handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, final String requestTag) {
        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);
            getBaseActivity().showShortToast(errorMsg);
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, final String requestTag) {

        if (getBaseActivity() != null) {
            getBaseActivity().hideProgressBar(progressBar);

            getBaseActivity().showShortToast(exception.getMessage());
        }
    }

    /**
     * Casts the host to BaseActivity and returns null once detached, which the null checks above
     * rely on when responses come late.
     */
    private BaseActivity getBaseActivity() {
        return getActivity() == null ? null : (BaseActivity) getActivity();
    }
}
