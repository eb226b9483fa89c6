/*
 * Lists the student's registered classes, filtered by subject and chapter, and lets the student
 * unsubscribe from one by tapping its row. The fragment sends no request on its own; each load
 * starts when a "REGISTERED_CLASS_RECEIVER" broadcast arrives, and the broadcast's extras pick
 * which request variant is used. A non-empty reply fills the adapter and then requests professor
 * details, which are copied onto the matching entries of the shared liveClassDataList. A tap
 * reaches onSelected, which sends an unsubscribe request for that row; the flag
 * unsubscribeInProgress blocks further taps until one of the three callbacks for that request
 * clears it. The host must be ExploreOtherBatchesActivity, which supplies the chapter list, the
 * date range and showFirstPage.
 */
package com.quavodor.modules.premium_services.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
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

public class RegisteredClassesFragment extends BaseFragment implements OnAPIResponseListener,OnItemSelected{

    private RecyclerView recyclerView;
    private TextView emptyMsg;
    private OneToOneClassesAdapter overallReportAdapter;
    private LinearLayoutManager mLayoutManager;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Row index of the pending unsubscribe; it is written in onSelected and read only when that
     * request succeeds.
     */
    private int selectedPosition;
    /**
     * Set when an unsubscribe is sent and cleared by whichever callback answers it. If no callback
     * ever arrives, taps stay ignored.
     */
    private boolean unsubscribeInProgress;
    /**
     * Replaced by each explore reply, shortened by a successful unsubscribe, and updated in place
     * by the professor-detail reply.
     */
    private List<LiveClassData> liveClassDataList;

    public RegisteredClassesFragment() {

    }

    public static RegisteredClassesFragment newInstance() {
        RegisteredClassesFragment fragment = new RegisteredClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null){
            try{
                // The receiver is registered for the fragment's whole lifetime, from onCreate to
                // onDestroy, not for the view's; failures are only printed.
                getActivity().registerReceiver(broadcastReceiver,new IntentFilter("REGISTERED_CLASS_RECEIVER"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity() != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_classes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyMsg = (TextView) view.findViewById(R.id.emptyMsg);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Passes this fragment as the fourth argument; its OnItemSelected callback, onSelected, is
        // what starts an unsubscribe.
        overallReportAdapter = new OneToOneClassesAdapter(getActivity(),new ArrayList<LiveClassData>(),"EXPLORE_REGISTERED_CLASSES",RegisteredClassesFragment.this);
        recyclerView.setAdapter(overallReportAdapter);
        // Every request the receiver sends formats today's date with this formatter, so it must be
        // set before the first broadcast is handled.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    @Override
    public void onAPIResponse(AppData appData, String requestId) {
        // The flag is cleared before the null check, so even a null reply lets the student tap
        // again.
        if("UNSUBSCRIBE_FOR_REGISTERED_CLASS".equals(requestId)) {
            unsubscribeInProgress = false;
        }
        if(appData != null){
            if (appData.isSucceeded()) {
                switch (requestId) {
                    case "EXPLORE_REGISTERED_CLASSES":
                        if(appData.getData() != null){
                            liveClassDataList = (List<LiveClassData>) appData.getData();
                            // The empty message is not hidden here; the receiver hides it before
                            // each request, and an empty reply shows it again.
                            if(liveClassDataList.size() > 0) {
                                overallReportAdapter.add(liveClassDataList);
                                recyclerView.setVisibility(View.VISIBLE);
                                getProfDetail(liveClassDataList);
                            }else{
                                setEmptyMsg();
                            }
                        }else{
                            setEmptyMsg();
                        }
                        break;

                    case "UNSUBSCRIBE_FOR_REGISTERED_CLASS":
                        if(appData != null && appData.isSucceeded()){
                            // The size check only guards the index range. selectedPosition is the
                            // row of the one unsubscribe in flight, as onSelected ignores taps
                            // until its response arrives.
                            if(liveClassDataList != null && selectedPosition < liveClassDataList.size()) {
                                liveClassDataList.remove(selectedPosition);
                                // After the row is removed, the shortened list is passed to the
                                // adapter so the list view matches.
                                overallReportAdapter.add(liveClassDataList);
                                showOutputDialog(getString(R.string.unsubscribed_success));
                            }
                        }
                        break;
                    // Matches each professor against every class by ID, so all classes taught by
                    // the same professor are updated before the adapter is refreshed.
                    case "GET_PROF_DETAIL":
                        List<ProfDetail> profDetailList = (List<ProfDetail>) appData.getData();
                        if(profDetailList != null) {
                            for (ProfDetail profDetail : profDetailList) {
                                for (int j = 0; j < liveClassDataList.size(); j++) {
                                    if(profDetail.getProfId().equals(liveClassDataList.get(j).getProfessorId())) {
                                        LiveClassData liveClassData = liveClassDataList.get(j);
                                        liveClassData.setProfName(profDetail.getProfName());
                                        liveClassData.setProfImage(profDetail.getProfImageMedium());
                                        liveClassDataList.set(j,liveClassData);

                                    }
                                }
                            }

                            if(overallReportAdapter != null) {
                                overallReportAdapter.add(liveClassDataList);

                            }
                        }
                        break;
                    default:
                        break;
                }
            }else {
                // Unlike the two error callbacks below, a failed reply shows no dialog here and
                // only runs BaseFragment's shared error handling.
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestId) {
        // Releases the unsubscribe lock on a server error, so a failed request does not block
        // later taps.
        if("UNSUBSCRIBE_FOR_REGISTERED_CLASS".equals(requestId)) {
            unsubscribeInProgress = false;
        }
        showOutputDialog(message);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestId) {
        if("UNSUBSCRIBE_FOR_REGISTERED_CLASS".equals(requestId)) {
            unsubscribeInProgress = false;
        }
        showOutputDialog(exception.getMessage());
    }

    /**
     * Chooses one of four request variants, checked in this order: both subjectId and chapterId,
     * subjectId only, chapterId only, or neither. Every variant sends the course ID, the stored
     * batch ID, and the activity's from and to time stamps divided by 1000 into seconds. The
     * default of 0 for subjectId is never used, because each branch checks for the extra first.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getActivity() != null) {
                // Both filters are present, so the subject and the chapter are both sent.
                if (intent.hasExtra("subjectId") && intent.hasExtra("chapterId")) {
                    int subjectId = intent.getIntExtra("subjectId", 0);
                    String chapterId = intent.getStringExtra("chapterId");
                    emptyMsg.setVisibility(View.GONE);
                    new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), RegisteredClassesFragment.this).exploreRegisteredClasses("EXPLORE_REGISTERED_CLASSES", QuavodorApplication.getInstance().getCourseId(), subjectId, chapterId, SharedPrefUtils.getBatchId(), ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp/1000, ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp/1000, simpleDateFormat.format(System.currentTimeMillis()));
                }else if (intent.hasExtra("subjectId")) {
                    int subjectId = intent.getIntExtra("subjectId", 0);
                    emptyMsg.setVisibility(View.GONE);
                    new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), RegisteredClassesFragment.this).exploreRegisteredClasses("EXPLORE_REGISTERED_CLASSES", QuavodorApplication.getInstance().getCourseId(), subjectId,  SharedPrefUtils.getBatchId(), ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp/1000, ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp/1000, simpleDateFormat.format(System.currentTimeMillis()));
                }else if (intent.hasExtra("chapterId")) {
                    String chapterId = intent.getStringExtra("chapterId");
                    emptyMsg.setVisibility(View.GONE);
                    new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), RegisteredClassesFragment.this).exploreRegisteredClasses("EXPLORE_REGISTERED_CLASSES", QuavodorApplication.getInstance().getCourseId(), chapterId, SharedPrefUtils.getBatchId(), ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp/1000, ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp/1000, simpleDateFormat.format(System.currentTimeMillis()));
                }else {
                    emptyMsg.setVisibility(View.GONE);
                    new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), RegisteredClassesFragment.this).exploreRegisteredClasses("EXPLORE_REGISTERED_CLASSES", QuavodorApplication.getInstance().getCourseId(), SharedPrefUtils.getBatchId(), ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp/1000, ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp/1000, simpleDateFormat.format(System.currentTimeMillis()));
                }
            }
        }
    };

    /**
     * Builds a comma-separated string of the non-null professor IDs, keeping duplicates; for
     * example "3", null, "5" gives "3,5". If no ID is present, no request is sent.
     */
    private void getProfDetail(List<LiveClassData> liveClassDataList) {
        StringBuilder idLIst = new StringBuilder();
        for(int i=0; i<liveClassDataList.size(); i++) {
            if (liveClassDataList.get(i).getProfessorId() != null) {
                if(idLIst.toString().length() != 0) {
                    idLIst.append(",");
                }
                idLIst.append(liveClassDataList.get(i).getProfessorId());

            }
        }
        String profIds = idLIst.toString();
        if(profIds != null && !profIds.isEmpty()) {
            new PremiumServicesManager(new PremiumServicesParser(), RegisteredClassesFragment.this).getProfDetails("GET_PROF_DETAIL", profIds, simpleDateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Returns early when the fragment is detached; tapping the message calls the host's
     * showFirstPage.
     */
    private void setEmptyMsg() {
        if (getActivity() == null) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyMsg.setVisibility(View.VISIBLE);
        emptyMsg.setText(Html.fromHtml(getActivity().getString(R.string.to_enroll_msg)));
        emptyMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    ((ExploreOtherBatchesActivity)getActivity()).showFirstPage();
                }
            }
        });
    }

    /**
     * Ignores taps while an unsubscribe is pending. It sets the flag and the position before
     * sending, so the reply can find both. The class ID and getSmapId are read from the row at
     * position, which must be a valid index into liveClassDataList.
     */
    @Override
    public void onSelected(int position) {
        if(unsubscribeInProgress) {
            return;
        }
        unsubscribeInProgress = true;
        this.selectedPosition = position;
        new PremiumServicesManager(new PremiumServicesParser(), RegisteredClassesFragment.this).unsubscribeForClasses("UNSUBSCRIBE_FOR_REGISTERED_CLASS", liveClassDataList.get(position).getClassId(), QuavodorApplication.getInstance().getLoggedInUserId(), liveClassDataList.get(position).getSmapId(),simpleDateFormat.format(System.currentTimeMillis()));

    }
}
