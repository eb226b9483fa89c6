/*
 * Shows the user's attended past classes and fills in each class's professor name and image. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. Each
 * "PAST_CLASS_RECEIVER" broadcast starts a fetch tagged EXPLORE_PAST_CLASSES, filtered by
 * whichever subject and chapter extras the intent carries. onAPIResponse fills the adapter and
 * then asks for professor details tagged GET_PROF_DETAIL. That second response writes names and
 * images into the same liveClassDataList, which onSelected also indexes by row position.
 */
package com.quavodor.modules.premium_services.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.premium_services.controller.activities.ExploreOtherBatchesActivity;
import com.quavodor.modules.premium_services.controller.adapter.OneToOneClassesAdapter;
import com.quavodor.modules.premium_services.model.data.LiveClassData;
import com.quavodor.modules.premium_services.model.data.ProfDetail;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AttendedPastClassesFragment extends BaseFragment implements OnAPIResponseListener, OnItemSelected {
    private RecyclerView recyclerView;
    private TextView emptyMsg;
    private OneToOneClassesAdapter oneToOneClassesAdapter;
    /**
     * Created in onViewCreated, not at construction, so the receiver and getProfDetail can only
     * format dates once the view exists.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Holds the last EXPLORE_PAST_CLASSES result. GET_PROF_DETAIL enriches it in place and
     * onSelected reads it by row position, so its order must match the rows the adapter shows.
     */
    private List<LiveClassData> liveClassDataList;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the view exists, while onReceive touches emptyMsg and
        // simpleDateFormat, so a broadcast is only handled correctly after onViewCreated has run.
        if (getActivity() != null)
            try {
                IntentFilter filter = new IntentFilter("PAST_CLASS_RECEIVER");
                // A registration failure is printed and ignored, so the fragment still finishes
                // onCreate without receiving broadcasts.
                getActivity().registerReceiver(broadcastReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            try {
                // Pairs with the registration in onCreate. The platform throws
                // IllegalArgumentException for a receiver that was never registered, and the catch
                // swallows that.
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Picks one of four exploreAttendedPastClasses overloads by which extras are present: both
     * subjectId and chapterId, subjectId only, chapterId only, or neither. Every branch also sends
     * the course id, the batch id, the current epoch seconds and today's date as yyyyMMdd. It
     * casts the host to ExploreOtherBatchesActivity to hand its chapterArrayList to the parser, so
     * the fragment must live in that activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("subjectId") && intent.hasExtra("chapterId")) {
                int subjectId = intent.getIntExtra("subjectId", 0);
                String chapterId = intent.getStringExtra("chapterId");
                emptyMsg.setVisibility(View.GONE);
                // System.currentTimeMillis() / 1000 is integer division, so a clock value of
                // 12,345,678 ms is sent as 12,345 seconds and the remaining 678 ms are dropped.
                new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), AttendedPastClassesFragment.this).exploreAttendedPastClasses("EXPLORE_PAST_CLASSES", QuavodorApplication.getInstance().getCourseId(), subjectId, chapterId, SharedPrefUtils.getBatchId(), System.currentTimeMillis() / 1000, simpleDateFormat.format(System.currentTimeMillis()));
            } else if (intent.hasExtra("subjectId")) {
                int subjectId = intent.getIntExtra("subjectId", 0);
                emptyMsg.setVisibility(View.GONE);
                new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), AttendedPastClassesFragment.this).exploreAttendedPastClasses("EXPLORE_PAST_CLASSES", QuavodorApplication.getInstance().getCourseId(), subjectId, SharedPrefUtils.getBatchId(), System.currentTimeMillis() / 1000, simpleDateFormat.format(System.currentTimeMillis()));
            } else if (intent.hasExtra("chapterId")) {
                String chapterId = intent.getStringExtra("chapterId");
                emptyMsg.setVisibility(View.GONE);
                new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), AttendedPastClassesFragment.this).exploreAttendedPastClasses("EXPLORE_PAST_CLASSES", QuavodorApplication.getInstance().getCourseId(), chapterId, SharedPrefUtils.getBatchId(), System.currentTimeMillis() / 1000, simpleDateFormat.format(System.currentTimeMillis()));
            } else {
                emptyMsg.setVisibility(View.GONE);
                new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), AttendedPastClassesFragment.this).exploreAttendedPastClasses("EXPLORE_PAST_CLASSES", QuavodorApplication.getInstance().getCourseId(), SharedPrefUtils.getBatchId(), System.currentTimeMillis() / 1000, simpleDateFormat.format(System.currentTimeMillis()));
            }
        }
    };

    /**
     * The Bundle is empty and nothing in the fragment reads its arguments.
     */
    public static AttendedPastClassesFragment newInstance() {
        AttendedPastClassesFragment fragment = new AttendedPastClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_past_classes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyMsg = view.findViewById(R.id.emptyMsg);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts empty with the "EXPLORE_PAST_CLASSES" mode and this fragment as its
        // OnItemSelected, so row taps reach onSelected.
        oneToOneClassesAdapter = new OneToOneClassesAdapter(getActivity(), new ArrayList<>(), "EXPLORE_PAST_CLASSES", this);
        recyclerView.setAdapter(oneToOneClassesAdapter);
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        // A null result is ignored without any message. A failed result goes to handleCommonErrors
        // from BaseFragment.
        if (result != null) {
            if (result.isSucceeded()) {
                switch (tag) {
                    case "EXPLORE_PAST_CLASSES":
                        if (result.getData() != null) {
                            // This unchecked cast relies on the parser producing a
                            // List<LiveClassData> for this tag. Only a non-empty list is shown and
                            // triggers the professor lookup; null or empty shows the empty
                            // message.
                            liveClassDataList = (List<LiveClassData>) result.getData();
                            if (liveClassDataList.size() > 0) {
                                oneToOneClassesAdapter.add(liveClassDataList);
                                recyclerView.setVisibility(View.VISIBLE);
                                getProfDetail(liveClassDataList);
                            } else {
                                setEmptyMsg();
                            }
                        } else {
                            setEmptyMsg();
                        }
                        break;
                    // Every professor is compared with every class, so 3 professors and 10 classes
                    // cost 30 comparisons. One professor can fill several classes. This branch
                    // assumes liveClassDataList was already set by an earlier EXPLORE_PAST_CLASSES
                    // response.
                    case "GET_PROF_DETAIL":
                        if (result.getData() != null) {
                            List<ProfDetail> professorsForCourse = (List<ProfDetail>) result.getData();
                            for (ProfDetail professor : professorsForCourse) {
                                for (int i = 0; i < liveClassDataList.size(); i++) {
                                    if (professor.getProfId().equals(liveClassDataList.get(i).getProfessorId())) {
                                        LiveClassData liveClassData = liveClassDataList.get(i);
                                        liveClassData.setProfName(professor.getProfName());
                                        liveClassData.setProfImage(professor.getProfImageMedium());
                                        liveClassDataList.set(i, liveClassData);
                                    }
                                }
                            }
                            // The enriched list is handed to the adapter again so rows can show
                            // the professor names and images.
                            if (oneToOneClassesAdapter != null)
                                oneToOneClassesAdapter.add(liveClassDataList);
                        }
                        break;
                }
            } else {
                handleCommonErrors(result);
            }
        }
    }

    @Override
    public void onInternalServerError(String result, String tag) {
        // Server errors and JSON parsing errors are both shown to the user as dialog text.
        showOutputDialog(result);
    }

    @Override
    public void onAPIParsingException(JSONException result, String tag) {
        showOutputDialog(result.getMessage());
    }

    /**
     * Joins the non-null professor ids with commas, adding a comma only when the builder already
     * holds text. For example, ids "p1", null and "p2" give "p1,p2". No request is sent when no
     * class has an id.
     */
    private void getProfDetail(List<LiveClassData> liveClassDataList) {
        StringBuilder liveClassCourseIds = new StringBuilder();
        for (int i = 0; i < liveClassDataList.size(); i++) {
            if (liveClassDataList.get(i).getProfessorId() != null) {
                if (liveClassCourseIds.toString().length() != 0)
                    liveClassCourseIds.append(",");
                liveClassCourseIds.append(liveClassDataList.get(i).getProfessorId());
            }
        }
        String subjectArray = liveClassCourseIds.toString();
        if (subjectArray != null && !subjectArray.isEmpty()) {
            new PremiumServicesManager(new PremiumServicesParser(), AttendedPastClassesFragment.this).
                    getProfDetails("GET_PROF_DETAIL", subjectArray, simpleDateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Hides the list and shows a fixed message in its place.
     */
    private void setEmptyMsg() {
        recyclerView.setVisibility(View.GONE);
        emptyMsg.setVisibility(View.VISIBLE);
        emptyMsg.setText("You do not have any attended past classes.");
    }

    @Override
    public void onSelected(int position) {
        // A URL counts as usable when it is non-null, non-empty and not the literal text "null".
        // The attendee URL wins over the recording URL; with neither, the host is cast to
        // BaseActivity to show the "recording available soon" toast.
        LiveClassData liveClassData = liveClassDataList.get(position);
        if (liveClassData.getSmapAttendeeUrl() != null && !liveClassData.getSmapAttendeeUrl().isEmpty() && !liveClassData.getSmapAttendeeUrl().equals("null"))
            AppUtils.openCustomTabs(liveClassData.getSmapAttendeeUrl(), getActivity());
        else if (liveClassData.getResRecordingURL() != null && !liveClassData.getResRecordingURL().isEmpty() && !liveClassData.getResRecordingURL().equals("null"))
            AppUtils.openCustomTabs(liveClassData.getResRecordingURL(), getActivity());
        else
            ((BaseActivity) getActivity()).showLongToast(getActivity().getString(R.string.reco_will_avl_soon));
    }
}
