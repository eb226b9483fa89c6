/*
 * Lets a student pick a live-class batch for one paid live-class course, or skip the choice.
 * onCreate picks the course, then a possible-batches request returns a string of batch ids. A
 * non-empty string triggers a schedule request, whose rows setBatchDetails groups per batch before
 * setAdapter builds the list. Every reply comes back through onAPIResponse, which dispatches on
 * the key string passed with the request, so each key must match between the request and the
 * switch. Submitting assigns the adapter's selected batch, then fetches the student's batch
 * details before navigating on.
 */
package com.quavodor.modules.live_classes.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.live_classes.constants.LiveClassConstants.BATCH_SCHEDULE_ITEM;
import com.quavodor.modules.live_classes.controller.adapters.SelectLiveClassBatchAdapter;
import com.quavodor.modules.live_classes.model.data.BatchSchedule;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes.model.parser.LiveClassParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class SelectLiveClassBatchActivity extends BaseActivity
        implements OnAPIResponseListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CardView bottomCardView;
    private TextView tvSkip;
    private TextView tvSubmit;
    /**
     * Rows handed to the adapter, in this order: one header, one card per batch, an optional
     * no-batch message, then a helpline card.
     */
    private List<AppData> batchScheduleItemArrayList = new CopyOnWriteArrayList<>();
    /**
     * Raw schedule rows from the server. One batch can span several rows, one per class slot.
     */
    private ArrayList<BatchSchedule> batchScheduleArrayList = new ArrayList<>();
    /**
     * Distinct batches. Batch.equals and hashCode compare only the id, so the set holds at most
     * one Batch per id.
     */
    private Set<Batch> batchIds = new HashSet<>();
    /**
     * The maps below are keyed by batch id. setBatchDetails fills them and setAdapter reads them.
     */
    private HashMap<Integer, Set<String>> batchAndClassStartTimeMap = new HashMap<>();
    private HashMap<Integer, ArrayList<String>> batchAndClassDurationMap = new HashMap<>();
    private HashMap<Integer, Set<Integer>> batchAndWeekdaysMap = new HashMap<>();
    /**
     * Limit and count hold the value from the last schedule row seen for each batch.
     */
    private HashMap<Integer, Integer> batchAndStudentLimitMap = new HashMap<>();
    private HashMap<Integer, Integer> batchAndStudentCountMap = new HashMap<>();
    private SelectLiveClassBatchAdapter adapter;
    private String courseId = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();

        // Collect enrolled live class course IDs
        Set enrolledLiveClassCourseIds = new ProductManager()
                .getCurrentGradeLiveClassPaidCourseIds(new ContentManager().getSupportedCourseIds());

        // With no enrolled live-class course, no request is sent and nothing is loaded.
        if (!enrolledLiveClassCourseIds.isEmpty()) {
            int currentCourseId = QuavodorApplication.getInstance().getCourseId();
            // With several enrolled courses, the app's current course wins when it is among them.
            // For example, with ids {12, 15} and current 15, the result is "15". If the current
            // course is 9, or only one course is enrolled, the first id from the set's iterator is
            // used.
            courseId = enrolledLiveClassCourseIds.size() > 1 && enrolledLiveClassCourseIds.contains(currentCourseId)
                    ? String.valueOf(currentCourseId)
                    : String.valueOf(enrolledLiveClassCourseIds.iterator().next());
            getPossibleBatchIds(courseId);
        }
    }

    /**
     * Requests the schedule rows for the id string returned by the possible-batches call. The
     * reply arrives under GET_BATCH_SCHEDULE_BY_BATCH_ID.
     */
    private void getBatchesScheduleByBatchIds(String batchIds) {
        showProgressBar(progressBar);
        new LiveClassManager(new LiveClassParser(), this)
                .getBatchesScheduleByBatchIds("GET_BATCH_SCHEDULE_BY_BATCH_ID", batchIds);
    }

    /**
     * Picks the lookup by the course's dimension attribute. A null or empty value uses the
     * attribute-free request; otherwise the value is sent along. Both replies share one switch
     * case.
     */
    private void getPossibleBatchIds(String courseId) {
        showProgressBar(progressBar);
        String dimensionValue = new ProductManager().getDimensionAttributeForCourseId(courseId);
        if (TextUtils.isEmpty(dimensionValue)) {
            new LiveClassManager(new LiveClassParser(), this)
                    .getPossibleBatchesWhenNoAttributes("GET_ALL_POSSIBLE_BATCHES_WITH_OUT_ATT", courseId);
        } else {
            new LiveClassManager(new LiveClassParser(), this)
                    .getPossibleBatchesByAttributes("GET_ALL_POSSIBLE_BATCHES_WITH_ATT", courseId, dimensionValue);
        }
    }

    private void initUi() {
        setContentView(R.layout.activity_select_live_class_batch);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        bottomCardView = findViewById(R.id.bottomCardView);
        tvSkip = findViewById(R.id.tvSkip);
        tvSubmit = findViewById(R.id.tvSubmit);
    }

    /**
     * Rebuilds the item list from batchIds and the per-id maps, so setBatchDetails must have run
     * for the maps to hold each batch's values. For two batches the list is header, card, card,
     * helpline (four items). For none it is header, no-batch message, helpline, and the submit
     * button is hidden. A new layout manager and adapter are created on every call.
     */
    private void setAdapter() {
        batchScheduleItemArrayList.clear();
        AppData appData = new AppData();
        appData.setMnCardType(BATCH_SCHEDULE_ITEM.HEADER);
        batchScheduleItemArrayList.add(appData);
        for (Batch bach : batchIds) {
            int batchId = bach.getBatchId();
            BatchSchedule batchSchedule = new BatchSchedule();
            batchSchedule.setBatchId(batchId);
            batchSchedule.setBatchName(bach.getBatchName());
            batchSchedule.setLanguage(bach.getLanguage());
            batchSchedule.setStartDate(bach.getStartDate());
            batchSchedule.setClassStartTimeSet(batchAndClassStartTimeMap.get(batchId));
            batchSchedule.setClassDurationList(batchAndClassDurationMap.get(batchId));
            batchSchedule.setWeekdaySet(batchAndWeekdaysMap.get(batchId));
            batchSchedule.setStudentCount(batchAndStudentCountMap.get(batchId));
            batchSchedule.setStudentLimit(batchAndStudentLimitMap.get(batchId));
            batchSchedule.setMnCardType(BATCH_SCHEDULE_ITEM.BATCH_CARD);
            batchScheduleItemArrayList.add(batchSchedule);
        }

        bottomCardView.setVisibility(View.VISIBLE);
        hideProgressBar(progressBar);
        // A size of one means only the header was added, so there is no batch card.
        if (batchScheduleItemArrayList.size() <= 1) {
            tvSubmit.setVisibility(View.GONE);
            appData = new AppData();
            appData.setMnCardType(BATCH_SCHEDULE_ITEM.NO_BATCH_MESSAGE);
            batchScheduleItemArrayList.add(appData);
        }
        appData = new AppData();
        appData.setMnCardType(BATCH_SCHEDULE_ITEM.HELPLINE_CARD);
        batchScheduleItemArrayList.add(appData);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectLiveClassBatchAdapter(this, batchScheduleItemArrayList, courseId);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Collapses schedule rows into one Batch per id plus per-id maps. Take the rows (7, 10:00, 60,
     * day 1), (7, 10:00, 60, day 3) and (7, 17:00, 45, day 5). Batch 7 gets start times {10:00,
     * 17:00}, durations [60, 45] and weekdays {1, 3, 5}.
     */
    private void setBatchDetails() {
        batchIds.clear();
        batchAndClassDurationMap.clear();
        batchAndClassStartTimeMap.clear();
        batchAndWeekdaysMap.clear();
        if (batchScheduleArrayList != null && batchScheduleArrayList.size() > 0) {
            for (int i = 0; i < batchScheduleArrayList.size(); i++) {
                Batch bach = new Batch();
                BatchSchedule batchSchedule = batchScheduleArrayList.get(i);
                bach.setBatchId(batchSchedule.getBatchId());
                bach.setBatchName(batchSchedule.getBatchName());
                bach.setStartDate(batchSchedule.getStartDate());
                bach.setLanguage(batchSchedule.getLanguage());
                // HashSet.add keeps the first Batch for an id. A batch's name, start date and
                // language therefore come from its first row.
                batchIds.add(bach);
            }
        }

        // Each batch scans every row, so the work grows with the number of batches times the
        // number of rows.
        for (Batch bach : batchIds) {
            int batchId = bach.getBatchId();
            Set<Integer> weekDays = new HashSet<>();
            Set<String> classStartTimeSet = new HashSet<>();
            ArrayList<String> classDurationSet = new ArrayList<>();
            int studentLimit = 0;
            int studentCount = 0;
            for (int j = 0; j < batchScheduleArrayList.size(); j++) {
                if (batchId == batchScheduleArrayList.get(j).getBatchId()) {
                    // A duration is recorded only the first time its start time appears. The same
                    // slot on other weekdays adds nothing to the duration list.
                    if (classStartTimeSet.add(batchScheduleArrayList.get(j).getClassStartTime())) {
                        classDurationSet.add(batchScheduleArrayList.get(j).getClassDuration());
                    }
                    weekDays.add(batchScheduleArrayList.get(j).getBatchWeekday());
                    // Later matching rows overwrite earlier ones, so limit and count come from the
                    // last matching row.
                    studentLimit = batchScheduleArrayList.get(j).getStudentLimit();
                    studentCount = batchScheduleArrayList.get(j).getStudentCount();
                }
            }
            batchAndClassStartTimeMap.put(batchId, classStartTimeSet);
            batchAndClassDurationMap.put(batchId, classDurationSet);
            batchAndWeekdaysMap.put(batchId, weekDays);
            batchAndStudentLimitMap.put(batchId, studentLimit);
            batchAndStudentCountMap.put(batchId, studentCount);
        }
    }

    /**
     * Null or failed replies go to handleCommonErrors. Keys not listed in the switch are ignored.
     */
    @Override
    public void onAPIResponse(
            final AppData data, final String uniqueId) {
        if (data != null && data.isSucceeded()) {
            switch (uniqueId) {
                case "GET_ALL_POSSIBLE_BATCHES_WITH_OUT_ATT":
                case "GET_ALL_POSSIBLE_BATCHES_WITH_ATT":
                    // with no batch ids, the adapter is set up to show the empty state
                    String batchIds = (String) data.getData();
                    // The local batchIds holds the id string from the reply and hides the batchIds
                    // field.
                    if (!TextUtils.isEmpty(batchIds)) {
                        getBatchesScheduleByBatchIds(batchIds);
                    } else {
                        setAdapter();
                    }
                    break;
                case "GET_BATCH_SCHEDULE_BY_BATCH_ID":
                    // Replaces the previous rows wholesale. setBatchDetails then regroups them,
                    // and setAdapter redraws the list.
                    batchScheduleArrayList = (ArrayList<BatchSchedule>) data.getData();
                    setBatchDetails();
                    setAdapter();
                    break;
                // Once assignment succeeds, the student's batch details are fetched for all paid
                // courses. The progress dialog from onBatchSelect stays up until that reply.
                case "ASSIGN_SELECTED_BATCH":
                    LiveClassManager liveClassManager = new LiveClassManager(new LiveClassParser(), this);
                    liveClassManager.getBatchStudentMap("GET_STUDENT_BATCHES_DETAILS",
                            "" + new ProductManager().getPaidCourseIdsCommaSeparated());
                    break;

                case "GET_STUDENT_BATCHES_DETAILS":
                    // Last step of the submit chain: close the dialog, confirm, and leave the
                    // screen.
                    hideProgressDialog();
                    showLongToast("Successfully Added in the Batch");
                    navigateToDashboard();
                    break;
            }
        } else {
            handleCommonErrors(data);
        }
    }

    private void navigateToDashboard() {
        new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(final String response, final String uniqueId) {
        // Either the loading progress bar or the assignment dialog may be showing, so both are
        // hidden.
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(response);
    }

    @Override
    public void onAPIParsingException(final JSONException exception, final String uniqueId) {
        // Same as the server-error path, but shows the parser's message instead of the response
        // text.
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    /**
     * A batch's identity for set membership. Two Batch objects with the same id but different
     * names count as one.
     */
    class Batch {
        private int batchId;
        private String BatchName;
        private String language;
        private String startDate;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public int getBatchId() {
            return batchId;
        }

        public void setBatchId(int batchId) {
            this.batchId = batchId;
        }

        public String getBatchName() {
            return BatchName;
        }

        public void setBatchName(String batchName) {
            BatchName = batchName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Batch) {
                int batchId = ((Batch) obj).getBatchId();
                return this.batchId == batchId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return batchId;
        }
    }

    /**
     * The View argument is unused. A selected id of -1 is treated as no selection. Otherwise the
     * dialog shows, and the reply returns as ASSIGN_SELECTED_BATCH.
     */
    public void onBatchSelect(View view) {
        if (adapter != null && adapter.getSelectedBatchId() != -1) {
            showProgressDialog();
            new LiveClassManager(new LiveClassParser(), this)
                    .assignSelectedBatch("ASSIGN_SELECTED_BATCH", adapter.getSelectedBatchId());
        } else {
            showLongToast("Select live class batch of your choice");
        }
    }

    /**
     * Moves on with batch selection flagged as skipped, without sending any request.
     */
    public void onSkipped(View view) {
        new AppNavigationManager().skipBatchSelection(true).navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

}
