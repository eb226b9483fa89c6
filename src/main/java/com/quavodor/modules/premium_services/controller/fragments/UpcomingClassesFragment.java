/*
 * Shows upcoming live classes for the date range held by the host ExploreOtherBatchesActivity, and
 * lets the student enroll in one with a tap. A broadcast on "UPCOMING_CLASS_RECEIVER" starts a
 * fetch filtered by subject and/or chapter. onAPIResponse then chains requests by tag: the explore
 * result is filtered through GET_STUDENT_MAP, the remaining classes are shown, and GET_PROF_DETAIL
 * fills in professor names and images. liveClassDataList is the shared list that every step edits
 * in place and hands back to the adapter. selectedPosition links a tap in onSelected to its later
 * enroll reply, and subjectName/chapterName carry the active filter into setEmptyMsg.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quavodor.modules.premium_services.model.data.StudentMapDetail;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class UpcomingClassesFragment extends BaseFragment implements OnAPIResponseListener, OnItemSelected {

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextView emptyMsg;
    private String chapterName;
    private String subjectName;
    private SimpleDateFormat simpleDateFormat;
    private OneToOneClassesAdapter oneToOneClassesAdapter;
    /**
     * Index of the class whose enrolment was last requested; the ENROLL_TO_UPCOMING_CLASSES reply
     * removes the row at this index.
     */
    private int selectedPosition;
    /**
     * List from the latest explore reply, replaced by each new one; the student-map and professor
     * steps then modify this same list object.
     */
    private List<LiveClassData> liveClassDataList;

    /**
     * Attaches an empty argument bundle; the fragment takes all its inputs from broadcasts and the
     * host activity.
     */
    public static UpcomingClassesFragment newInstance() {
        UpcomingClassesFragment fragment = new UpcomingClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers the receiver on the activity, so broadcasts are heard from onCreate until
     * onDestroy unregisters it; registration failures are only printed. The receiver uses emptyMsg
     * and simpleDateFormat, which onViewCreated sets, so its work needs the view to exist first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null) {
            try {
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("UPCOMING_CLASS_RECEIVER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate; an exception, such as one for a receiver
     * never registered, is printed and ignored.
     */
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_classes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyMsg = view.findViewById(R.id.emptyMsg);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Starts with an empty list and passes this fragment as the OnItemSelected listener, so
        // row taps arrive in onSelected.
        oneToOneClassesAdapter = new OneToOneClassesAdapter(getActivity(), new ArrayList<LiveClassData>(),
                "EXPLORE_UPCOMING_CLASSES", this);
        recyclerView.setAdapter(oneToOneClassesAdapter);
        // Formats the current time as an eight-digit year-month-day string, which is sent as the
        // last argument of every request.
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    /**
     * Every reply first hides the host's progress indicator, which casts the activity to
     * ExploreOtherBatchesActivity. A null AppData is ignored, and a reply that did not succeed
     * goes to handleCommonErrors. A successful reply is then handled by its request tag.
     */
    @Override
    public void onAPIResponse(AppData momAppData, String requestTag) {
        if(getActivity() != null) {
            ((ExploreOtherBatchesActivity)getActivity()).hideProgress();
        }

        if(momAppData != null) {
            if (momAppData.isSucceeded()) {
                switch (requestTag) {
                    case "EXPLORE_UPCOMING_CLASSES":
                        if(momAppData.getData() != null) {
                            // Only stored here; nothing is displayed until the student-map reply
                            // has removed the classes the student already holds.
                            liveClassDataList = (List<LiveClassData>)momAppData.getData();
                            if(liveClassDataList.isEmpty()) {
                                setEmptyMsg();
                            } else {
                                getStudentMap(liveClassDataList);
                            }
                        } else {
                            setEmptyMsg();
                        }
                        break;

                    case "ENROLL_TO_UPCOMING_CLASSES":
                        // The enroll reply's data is a boolean; false leaves the list unchanged
                        // and shows no message.
                        boolean isSuccess = (boolean)momAppData.getData();
                        if(isSuccess) {
                            // Bounds check against the current list, which a newer explore reply
                            // may have replaced since the tap.
                            if(liveClassDataList != null && selectedPosition < liveClassDataList.size()) {
                                liveClassDataList.remove(selectedPosition);
                                // The adapter is handed the same, now shorter, list to redraw its
                                // rows.
                                oneToOneClassesAdapter.add(liveClassDataList);
                                if(liveClassDataList.isEmpty()) {
                                    setEmptyMsg();
                                }
                                showOutputDialog(getString(R.string.enrolled_success));
                            }
                        }
                        break;

                    case "GET_STUDENT_MAP":
                        if(momAppData.getData() != null) {
                            // Drop classes the student is already mapped to
                            List<StudentMapDetail> studentMapDetailArrayList = (List<StudentMapDetail>)momAppData.getData();
                            // Each map entry is compared with every class. A class is dropped only
                            // when the class ids match and smap_id is non-empty. For example, an
                            // entry for class "c1" with an empty smap_id leaves "c1" in the list.
                            for(StudentMapDetail studentMapDetail : studentMapDetailArrayList) {
                                // Removing through the iterator is needed, because removing from
                                // the list during a for-each would throw
                                // ConcurrentModificationException.
                                Iterator<LiveClassData> iterator = liveClassDataList.iterator();
                                while (iterator.hasNext()) {
                                    LiveClassData liveClassData = iterator.next();
                                    if(studentMapDetail.getClass_id().equals(liveClassData.getClassId())) {
                                        if(studentMapDetail.getSmap_id() != null && !studentMapDetail.getSmap_id().isEmpty()) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }

                            // Professor details are requested only for the classes left after
                            // filtering; if none are left, the empty message replaces the list.
                            if(liveClassDataList.size() > 0) {
                                oneToOneClassesAdapter.add(liveClassDataList);
                                recyclerView.setVisibility(View.VISIBLE);
                                getProfDetail(liveClassDataList);
                            } else {
                                setEmptyMsg();
                            }
                        }
                        break;

                    case "GET_PROF_DETAIL":
                        if(momAppData.getData() != null) {
                            List<ProfDetail> profDetailArrayList = (List<ProfDetail>)momAppData.getData();
                            for(ProfDetail profDetail : profDetailArrayList) {
                                // Each professor detail is matched against every class, so one
                                // professor entry fills all classes taught by that professor.
                                for(int i = 0; i < liveClassDataList.size(); i++) {
                                    if(profDetail.getProfId().equals(liveClassDataList.get(i).getProfessorId())) {
                                        LiveClassData liveClassData = liveClassDataList.get(i);
                                        liveClassData.setProfName(profDetail.getProfName());
                                        liveClassData.setProfImage(profDetail.getProfImageMedium());
                                        // Writes back the same object that was just updated, so
                                        // the list content is unchanged apart from the two fields
                                        // set above.
                                        liveClassDataList.set(i, liveClassData);
                                    }
                                }
                            }
                            // The adapter is refreshed once, after all professor entries have been
                            // applied.
                            if(oneToOneClassesAdapter != null) {
                                oneToOneClassesAdapter.add(liveClassDataList);
                            }
                        }
                        break;
                }
            } else {
                handleCommonErrors(momAppData);
            }
        }
    }

    /**
     * Server errors show their message and hide progress; liveClassDataList and the adapter keep
     * their previous contents.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        showOutputDialog(message);
        if(getActivity() != null) {
            ((ExploreOtherBatchesActivity)getActivity()).hideProgress();
        }
    }

    /**
     * Parse failures show the exception message the same way and also leave the list as it was.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showOutputDialog(e.getMessage());
        if(getActivity() != null) {
            ((ExploreOtherBatchesActivity)getActivity()).hideProgress();
        }
    }

    /**
     * Which extras the broadcast carries picks the overload of exploreUpcomingClasses: both ids,
     * subject only, chapter only, or neither. subjectId is read as an int defaulting to 0, while
     * chapterId is a String. The activity's range timestamps are divided by 1000, so a range end
     * of 90,000 ms is sent as 90 s.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getActivity() != null) {
                // Each branch sets subjectName and chapterName to the filter it applies, or null,
                // and setEmptyMsg then reads them.
                if (intent.hasExtra("subjectId") && intent.hasExtra("chapterId")) {
                    int subjectId = intent.getIntExtra("subjectId", 0);
                    subjectName = intent.getStringExtra("subjectName");
                    String chapterId = intent.getStringExtra("chapterId");
                    chapterName = intent.getStringExtra("chapterName");

                    // Hides any earlier empty message before the new fetch; setEmptyMsg shows it
                    // again if the result is empty.
                    emptyMsg.setVisibility(View.GONE);
                    // Only the explore request gets a parser built with the activity's
                    // chapterArrayList; the other requests use the default parser.
                    PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), UpcomingClassesFragment.this);
                    premiumServicesManager.exploreUpcomingClasses("EXPLORE_UPCOMING_CLASSES",
                            QuavodorApplication.getInstance().getCourseId(), subjectId, chapterId,
                            SharedPrefUtils.getBatchLanguage(), SharedPrefUtils.getBatchId(),
                            ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp / 1000,
                            ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp / 1000,
                            simpleDateFormat.format(System.currentTimeMillis()));
                } else if (intent.hasExtra("subjectId")) {
                    int subjectId = intent.getIntExtra("subjectId", 0);
                    subjectName = intent.getStringExtra("subjectName");
                    chapterName = null;

                    emptyMsg.setVisibility(View.GONE);
                    PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), UpcomingClassesFragment.this);
                    premiumServicesManager.exploreUpcomingClasses("EXPLORE_UPCOMING_CLASSES",
                            QuavodorApplication.getInstance().getCourseId(), subjectId,
                            SharedPrefUtils.getBatchLanguage(), SharedPrefUtils.getBatchId(),
                            ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp / 1000,
                            ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp / 1000,
                            simpleDateFormat.format(System.currentTimeMillis()));
                } else if (intent.hasExtra("chapterId")) {
                    String chapterId = intent.getStringExtra("chapterId");
                    chapterName = intent.getStringExtra("chapterName");
                    subjectName = null;

                    emptyMsg.setVisibility(View.GONE);
                    PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), UpcomingClassesFragment.this);
                    premiumServicesManager.exploreUpcomingClasses("EXPLORE_UPCOMING_CLASSES",
                            QuavodorApplication.getInstance().getCourseId(), chapterId,
                            SharedPrefUtils.getBatchLanguage(), SharedPrefUtils.getBatchId(),
                            ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp / 1000,
                            ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp / 1000,
                            simpleDateFormat.format(System.currentTimeMillis()));
                } else {
                    subjectName = null;
                    chapterName = null;
                    emptyMsg.setVisibility(View.GONE);
                    PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(((ExploreOtherBatchesActivity) getActivity()).chapterArrayList), UpcomingClassesFragment.this);
                    premiumServicesManager.exploreUpcomingClasses("EXPLORE_UPCOMING_CLASSES",
                            QuavodorApplication.getInstance().getCourseId(), SharedPrefUtils.getBatchLanguage(),
                            SharedPrefUtils.getBatchId(), ((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp / 1000,
                            ((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp / 1000,
                            simpleDateFormat.format(System.currentTimeMillis()));
                }
            }
        }
    };

    /**
     * Joins the non-null class ids with commas, adding a comma only once the builder already holds
     * text. For example, ids "a", null, "b" give "a,b". No request is sent when no id was
     * appended.
     */
    private void getStudentMap(List<LiveClassData> liveClassDataList) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < liveClassDataList.size(); i++) {
            if(liveClassDataList.get(i).getClassId() != null) {
                if (builder.toString().length() != 0) {
                    builder.append(",");
                }
                builder.append(liveClassDataList.get(i).getClassId());
            }
        }

        String liveClassIds = builder.toString();
        if(liveClassIds != null && !liveClassIds.isEmpty()) {
            PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(), UpcomingClassesFragment.this);
            premiumServicesManager.getStudentMap("GET_STUDENT_MAP",
                    liveClassIds, simpleDateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Builds the professor id list the same way without removing duplicates, so two classes by
     * professor "p1" give "p1,p1".
     */
    private void getProfDetail(List<LiveClassData> liveClassDataList) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < liveClassDataList.size(); i++) {
            if(liveClassDataList.get(i).getProfessorId() != null) {
                if (builder.toString().length() != 0) {
                    builder.append(",");
                }
                builder.append(liveClassDataList.get(i).getProfessorId());
            }
        }

        String profIds = builder.toString();
        if(profIds != null && !profIds.isEmpty()) {
            PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(), UpcomingClassesFragment.this);
            premiumServicesManager.getProfDetails("GET_PROF_DETAIL", profIds, simpleDateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Ignores positions outside the list and classes without an id. Otherwise it shows progress,
     * sends the enroll request with the logged-in user id, and records the position for the
     * ENROLL_TO_UPCOMING_CLASSES reply to use.
     */
    @Override
    public void onSelected(int position) {
        if(liveClassDataList != null && position < liveClassDataList.size()) {
            if (liveClassDataList.get(position).getClassId() != null) {
                if (getActivity() != null) {
                    ((ExploreOtherBatchesActivity) getActivity()).showProgress();
                }
                PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(), UpcomingClassesFragment.this);
                premiumServicesManager.enrollToUpcomingClass("ENROLL_TO_UPCOMING_CLASSES",
                        liveClassDataList.get(position).getClassId(),
                        QuavodorApplication.getInstance().getLoggedInUserId(),
                        simpleDateFormat.format(System.currentTimeMillis()));
                selectedPosition = position;
            }
        }
    }

    /**
     * Builds the empty-state text from the active filter names and the host's date range. The
     * activity's timestamps are formatted directly as milliseconds with "E, dd MMM, yyyy". For
     * example, subject "Physics" with no chapter gives "Classes are not scheduled for Physics for
     * <from> yet." followed by the retry hint.
     */
    private void setEmptyMsg() {
        if (getActivity() == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM, yyyy");
        String fromDate = sdf.format(((ExploreOtherBatchesActivity) getActivity()).fromDateTimeStamp);
        String toDate = sdf.format(((ExploreOtherBatchesActivity) getActivity()).toDateTimeStamp);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Classes are not scheduled ");
        if (subjectName != null && chapterName != null) {
            stringBuilder.append("for " + subjectName + " - " + chapterName);
        } else if (subjectName == null && chapterName != null) {
            stringBuilder.append("for " + chapterName);
        } else if (chapterName == null && subjectName != null) {
            stringBuilder.append("for " + subjectName);
        }
        stringBuilder.append(" for " + fromDate);
        // Compares the formatted strings, so two timestamps on the same calendar day print a
        // single date instead of a range.
        if (!toDate.equals(fromDate)) {
            stringBuilder.append("-" + toDate);
        }
        stringBuilder.append(" yet.\nPlease check this section sometime later.");
        // Hides the list so that rows from an earlier result are not shown beside the message.
        recyclerView.setVisibility(View.GONE);
        emptyMsg.setVisibility(View.VISIBLE);
        emptyMsg.setText(stringBuilder);
    }
}
