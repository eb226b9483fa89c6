/*
 * Shows the student's enrolled doubt classes in a vertical list, loading them with two requests in
 * a fixed order. On view creation it requests the enrolled classes, passing the current time in
 * whole seconds and today's date formatted as yyyyMMdd. A non-empty reply fills the adapter and
 * sends a second request for professor details, keyed by the comma-joined professor IDs. The reply
 * to that request copies each professor's name and image onto the matching class entries in the
 * shared liveClassDataList. A broadcast with action "ENROLLED_FOR_CLASS" repeats the first
 * request, and the host must be Book1To1DoubtClassActivity because the code casts to it.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.premium_services.controller.activities.Book1To1DoubtClassActivity;
import com.quavodor.modules.premium_services.controller.adapter.OneToOneClassesAdapter;
import com.quavodor.modules.premium_services.model.data.LiveClassData;
import com.quavodor.modules.premium_services.model.data.ProfDetail;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EnrolledClassesFragment extends BaseFragment implements OnAPIResponseListener{

    private RecyclerView recyclerView;
    private TextView emptyMsg;
    private OneToOneClassesAdapter oneToOneClassesAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar    progressBar;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Holds the list from the latest enrolled-classes reply; the professor-detail reply edits its
     * entries in place, so that reply must arrive after this field is set.
     */
    private List<LiveClassData> liveClassDataList;

    public EnrolledClassesFragment() {

    }

    /**
     * The Bundle is empty and nothing in this fragment reads arguments.
     */
    public static EnrolledClassesFragment newInstance() {
        EnrolledClassesFragment fragment = new EnrolledClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The receiver is registered in onCreate and removed in onDestroy, so it lives across
            // view recreation; failures are only printed.
            getActivity().registerReceiver(broadcastReceiver,new IntentFilter("ENROLLED_FOR_CLASS"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enrolled_classes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyMsg    = (TextView) view.findViewById(R.id.emptyMsg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list, takes the same tag as the request, and gets a
        // null listener, so rows here trigger no selection callback.
        oneToOneClassesAdapter = new OneToOneClassesAdapter(getActivity(),new ArrayList<LiveClassData>(),"GET_ENROLLED_DOUBT_CLASSES",null);
        recyclerView.setAdapter(oneToOneClassesAdapter);
        // Every API callback hides this bar first, whichever request it answers.
        showProgressBar(progressBar);
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        emptyMsg.setVisibility(View.GONE);
        // Dividing milliseconds by 1000 truncates to whole seconds, so 1234 ms becomes 1.
        new PremiumServicesManager(new PremiumServicesParser(((Book1To1DoubtClassActivity)getActivity()).chapterArrayList),this).getEnrolledDoubtClasses("GET_ENROLLED_DOUBT_CLASSES", QuavodorApplication.getInstance().getCourseId(), (System.currentTimeMillis()/1000), simpleDateFormat.format(System.currentTimeMillis()));
    }

    @Override
    public void onAPIResponse(AppData appData, String requestId) {
        hideProgressBar(progressBar);
        if(appData != null){
            if (appData.isSucceeded()) {
                switch (requestId){
                    // Each professor is checked against every class, so all classes taught by the
                    // same professor get the name and image; the cost is professors times classes.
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

                            if(oneToOneClassesAdapter != null) {
                                // The whole list is passed again so that rows now show the
                                // professor names and images.
                                oneToOneClassesAdapter.add(liveClassDataList);

                            }
                        }
                        break;
                    case "GET_ENROLLED_DOUBT_CLASSES":
                        if(appData.getData() != null){
                            liveClassDataList = (List<LiveClassData>) appData.getData();
                            // The professor request is sent only from this branch, so an empty or
                            // null result never triggers it.
                            if(liveClassDataList.size() > 0) {
                                oneToOneClassesAdapter.add(liveClassDataList);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyMsg.setVisibility(View.GONE);
                                getProfDetail(liveClassDataList);
                            }else{
                                setEmptyMsg();
                            }
                        }else{
                            setEmptyMsg();
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // On failure a dialog shows the server message, and BaseFragment's shared error
                // handling runs after it.
                showOutputDialog(appData.getErrorMessage());
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestId) {
        hideProgressBar(progressBar);
        showOutputDialog(message);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestId) {
        hideProgressBar(progressBar);
        showOutputDialog(exception.getMessage());
    }

    /**
     * Joins the non-null professor IDs with commas, keeping duplicates; for example IDs "7", null,
     * "9", "7" give "7,9,7". If no ID is present, no request is sent.
     */
    private void getProfDetail(List<LiveClassData> liveClassDataList) {
        StringBuilder idLIst = new StringBuilder();
        for(int i=0; i<liveClassDataList.size(); i++) {
            if (liveClassDataList.get(i).getProfessorId() != null) {
                // A comma is added only once the builder holds text, so the string never starts
                // with a comma.
                if(idLIst.toString().length() != 0) {
                    idLIst.append(",");
                }
                idLIst.append(liveClassDataList.get(i).getProfessorId());
            }
        }
        String profIds = idLIst.toString();
        if(profIds != null && !profIds.isEmpty()) {
            new PremiumServicesManager(new PremiumServicesParser(), EnrolledClassesFragment.this).getProfDetails("GET_PROF_DETAIL", profIds, simpleDateFormat.format(System.currentTimeMillis()));
        }
    }
    /**
     * Sends the same request as onViewCreated, so it relies on simpleDateFormat having been set
     * there.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PremiumServicesManager(new PremiumServicesParser(((Book1To1DoubtClassActivity)getActivity()).chapterArrayList), EnrolledClassesFragment.this).getEnrolledDoubtClasses("GET_ENROLLED_DOUBT_CLASSES", QuavodorApplication.getInstance().getCourseId(), (System.currentTimeMillis()/1000), simpleDateFormat.format(System.currentTimeMillis()));
        }
    };

    /**
     * Returns early when the fragment is detached. Otherwise it hides the list and shows an HTML
     * string resource; tapping that text sends the host back to its first page.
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
                            ((Book1To1DoubtClassActivity)getActivity()).showFirstPage();
                        }
            }
        });
    }
}
