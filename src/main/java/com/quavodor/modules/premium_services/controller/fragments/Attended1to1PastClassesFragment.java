/*
 * Lists the user's attended 1-to-1 past classes. onViewCreated attaches an empty adapter and
 * requests the classes. onAPIResponse then handles two tags in order: the class list, which is
 * shown and used to build a comma-separated professor-ID request, and the professor details, which
 * fill names and pictures into that same list before redrawing. A tap on a card opens the attendee
 * link or the recording. The host activity must be a Book1To1DoubtClassActivity, and also a
 * BaseActivity for toasts.
 */
package com.quavodor.modules.premium_services.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.quavodor.modules.content.model.data.OnItemSelected;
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

public class Attended1to1PastClassesFragment extends BaseFragment implements OnAPIResponseListener, OnItemSelected {

    private ProgressBar progressBar;
    private TextView emptyMsg;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private OneToOneClassesAdapter oneToOneClassesAdapter;
    /**
     * Shared by both response cases and by onSelected; the adapter holds this same object, so
     * adapter positions index it directly.
     */
    private List<LiveClassData> liveClassDataList;
    /**
     * Formats the current time as year, month and day digits for the date field of both requests.
     */
    private SimpleDateFormat simpleDateFormat ;

    public static Attended1to1PastClassesFragment newInstance() {
        Attended1to1PastClassesFragment fragment = new Attended1to1PastClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enrolled_classes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyMsg = view.findViewById(R.id.emptyMsg);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        showProgressBar(progressBar);
        // Built with the same tag as the request. That mode gives each card recording and notes
        // buttons, and button taps come back to onSelected.
        oneToOneClassesAdapter = new OneToOneClassesAdapter(getActivity(),new ArrayList<>(),"ATTENDED_1TO1_PAST_CLASSES", this);
        recyclerView.setAdapter(oneToOneClassesAdapter);
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        emptyMsg.setVisibility(View.GONE);
        // Sends the course ID, the current time in epoch seconds and today's formatted date; the
        // result comes back to onAPIResponse under this tag.
        new PremiumServicesManager(new PremiumServicesParser(), this)
                .getAttended1to1PastClasses("ATTENDED_1TO1_PAST_CLASSES", QuavodorApplication.getInstance().getCourseId(),System.currentTimeMillis() / 1000,simpleDateFormat.format(System.currentTimeMillis()));
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressBar(progressBar);
        // A null response only hides the progress bar and leaves the list as it was.
        if (appData == null) {
            return;
        }
        if (!appData.isSucceeded()) {
            showOutputDialog(appData.getErrorMessage());
            handleCommonErrors(appData);
            return;
        }

        switch (requestTag) {
            case "ATTENDED_1TO1_PAST_CLASSES" :
                if (appData.getData() != null) {
                    liveClassDataList = ( List<LiveClassData>) appData.getData();
                    // Professor details are requested only when there are classes; an empty or
                    // null list shows the empty message instead.
                    if (liveClassDataList.size() > 0) {
                        oneToOneClassesAdapter.add(liveClassDataList);
                        getProfDetail(liveClassDataList);
                    } else {
                        setEmptyMsg();
                    }
                }else {
                    setEmptyMsg();
                }
                break;
            // Must arrive after the class list, since it reads liveClassDataList set by the case
            // above. Every class whose professor ID matches is updated, so several classes taught
            // by the same professor all get the name and picture. getProfId must not be null for
            // the equals call.
            case "GET_PROF_DETAIL":
                if (appData.getData() != null) {
                    List<ProfDetail> profDetailList = (List<ProfDetail>) appData.getData();
                    for (ProfDetail profDetail : profDetailList) {
                        for (int i = 0; i < liveClassDataList.size(); i++) {
                            if (profDetail.getProfId().equals(liveClassDataList.get(i).getProfessorId())) {
                                LiveClassData saved = liveClassDataList.get(i);
                                saved.setProfName(profDetail.getProfName());
                                saved.setProfImage(profDetail.getProfImageMedium());
                                liveClassDataList.set(i, saved);
                            }
                        }
                    }
                    if(oneToOneClassesAdapter!=null) {
                        // Passes the same list again so that notifyDataSetChanged rebinds the rows
                        // with the new names and pictures.
                        oneToOneClassesAdapter.add(liveClassDataList);
                    }
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String dialogMessage, String requestTag) {
        showOutputDialog(dialogMessage);
    }
    @Override
    public void onAPIParsingException(JSONException pe, String requestTag) {
        showOutputDialog(pe.getMessage());
    }

    /**
     * Joins the non-null professor IDs with commas, with no leading comma. For example, IDs p1,
     * null, p2 give "p1,p2"; duplicates are kept, so p1, p1 gives "p1,p1".
     */
    private void getProfDetail(List<LiveClassData> liveClassDataList){
        StringBuilder profId = new StringBuilder();
        for (int i = 0; i < liveClassDataList.size(); i++) {
            if (liveClassDataList.get(i).getProfessorId() != null) {
                if(profId.toString().length() != 0) profId.append(",");
                profId.append(liveClassDataList.get(i).getProfessorId());
            }
        }
        String finalProfId = profId.toString();
        // Skips the request when no ID was found or the fragment is detached. The parser takes the
        // host's chapterArrayList, which is why getActivity() is cast to
        // Book1To1DoubtClassActivity.
        if(finalProfId != null && !finalProfId.isEmpty() && getActivity() != null) {
            new PremiumServicesManager(new PremiumServicesParser(((Book1To1DoubtClassActivity)getActivity()).chapterArrayList),this)
                    .getProfDetails("GET_PROF_DETAIL",finalProfId,simpleDateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Hides the list so that only the message shows.
     */
    private void setEmptyMsg(){
        recyclerView.setVisibility(View.GONE);
        emptyMsg.setVisibility(View.VISIBLE);
        emptyMsg.setText("You do not have any attended past classes.");
    }


    @Override
    public void onSelected(int position) {
        // The attendee URL is tried first and the recording URL second; each is rejected if it is
        // null, empty or the literal text "null". If both are rejected, a toast says the recording
        // will be available later.
        LiveClassData liveClassData = liveClassDataList.get(position);
        if(liveClassData.getSmapAttendeeUrl() != null &&
                !liveClassData.getSmapAttendeeUrl().isEmpty() &&
                !liveClassData.getSmapAttendeeUrl().equals("null")){
            AppUtils.openCustomTabs(liveClassData.getSmapAttendeeUrl(),getActivity());
        } else if(liveClassData.getResRecordingURL() != null &&
                !liveClassData.getResRecordingURL().isEmpty() &&
                !liveClassData.getResRecordingURL().equals("null")){
            AppUtils.openCustomTabs(liveClassData.getResRecordingURL(),getActivity());
        } else {
            ((BaseActivity)getActivity()).showLongToast(getActivity().getString(R.string.reco_will_avl_soon));
        }
    }
}
