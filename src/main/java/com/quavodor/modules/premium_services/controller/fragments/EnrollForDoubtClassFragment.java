/*
 * Lets the user pick a subject and a date, search open one-to-one doubt-class slots, and book one.
 * onViewCreated builds the subject spinner with a placeholder at index 0, defaults the date to
 * today, and requests the user's doubt-class consumption status. The search button calls
 * getAvailableSlots and tapping a slot calls bookDoubtClass; all three replies arrive in
 * onAPIResponse and are told apart by tag. A successful booking broadcasts "ENROLLED_FOR_CLASS"
 * and marks the booked slot as enrolled.
 */
package com.quavodor.modules.premium_services.controller.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.premium_services.controller.activities.Book1To1DoubtClassActivity;
import com.quavodor.modules.premium_services.controller.adapter.ClassListAdapter;
import com.quavodor.modules.premium_services.controller.adapter.SubjectsDropdownAdapter;
import com.quavodor.modules.premium_services.model.data.ClassListData;
import com.quavodor.modules.premium_services.model.data.DoubtClassConsumptionData;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class EnrollForDoubtClassFragment extends BaseFragment implements OnAPIResponseListener, AdapterView.OnItemSelectedListener, View.OnClickListener, OnItemSelected {
    private TextView selectDate, searchSlot, detail;
    private ProgressBar progressBar;
    private RecyclerView classList;
    private Spinner subjects;
    /**
     * Null means the placeholder is chosen, and searchSlots then refuses to search.
     */
    private Subject selectedSubject = null;
    /**
     * Captured when the search starts, so results are labelled with the subject that was searched
     * even if the spinner changes before the reply arrives.
     */
    private String searchedSubjectName = null;
    private ArrayList<Subject> subjectsList;
    private ArrayList<ClassListData> classListDataArrayList;
    private ClassListAdapter classListAdapter;
    /**
     * previewDateFormat (dd/MM/yyyy) is only for display; selectedDateFormat (yyyy-MM-dd) is the
     * form sent to getAvailableSlots.
     */
    SimpleDateFormat previewDateFormat, selectedDateFormat;
    private String previewDate = null, selectedDate = null;
    /**
     * These stay zero until the first date is picked, and showDateDialog treats all three being
     * zero as "not set". mMonth is zero-based, as in Calendar.
     */
    private int mYear, mMonth, mDay;
    /**
     * Remembered across the booking request so the BOOK_DOUBT_CLASS reply knows which row to mark
     * as enrolled.
     */
    private int selectedPosition;

    public static EnrollForDoubtClassFragment newInstance() {
        EnrollForDoubtClassFragment fragment = new EnrollForDoubtClassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enroll_for_doubt_class, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectDate = view.findViewById(R.id.selectDate);
        progressBar = view.findViewById(R.id.progress_bar);
        classList = view.findViewById(R.id.classList);
        subjects = view.findViewById(R.id.subjects);
        searchSlot = view.findViewById(R.id.searchSlot);
        detail = view.findViewById(R.id.detail);
        searchSlot.setOnClickListener(this);
        previewDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Appending "" turns the numeric course id into the String that getSubjectsForCourse
        // takes.
        subjectsList = new ContentManager().getSubjectsForCourse(QuavodorApplication.getInstance().getCourseId() + "");
        Subject subject = new Subject();
        subject.setSubjectName("Select Subject");
        // With the placeholder at index 0, spinner position p maps directly to
        // subjectsList.get(p), and position 0 means no subject.
        subjectsList.add(0, subject);
        SubjectsDropdownAdapter subjectsDropdownAdapter = new SubjectsDropdownAdapter(getActivity(), subjectsList);
        subjects.setAdapter(subjectsDropdownAdapter);
        subjects.setOnItemSelectedListener(this);
        classList.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectDate.setOnClickListener(this);
        previewDate = previewDateFormat.format(System.currentTimeMillis());
        selectedDate = selectedDateFormat.format(System.currentTimeMillis());
        selectDate.setText(previewDate);
        // The list starts empty with no subject name; searchSlots and the GET_AVAILABLE_SLOTS
        // reply fill it.
        classListAdapter = new ClassListAdapter(getActivity(), new ArrayList<>(), null, this);
        classList.setAdapter(classListAdapter);
        // The spinner stays visible until the consumption reply arrives, because onAPIResponse
        // hides it for any tag.
        showProgressBar(progressBar);
        new PremiumServicesManager(new PremiumServicesParser(), EnrollForDoubtClassFragment.this).getDoubtClassesConsumptionStatus("GET_DOUBT_CLASS_CONSUMPTION_STATUS", QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectDate:
                showDateDialog();
                break;
            case R.id.searchSlot:
                searchSlots();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapterView.getId() == R.id.subjects) {
            // Choosing the placeholder again clears an earlier choice, so a search cannot reuse a
            // stale subject.
            if (position != 0)
                selectedSubject = subjectsList.get(position);
            else
                selectedSubject = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void showDateDialog() {
        final Calendar c = Calendar.getInstance();
        // The first opening starts at today; later openings start at the last date picked.
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker,
                                          int selectedyear, int selectedmonth,
                                          int selectedday) {
                        // A fresh Calendar keeps the current time of day, and only year, month and
                        // day are replaced before both formats are produced.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, selectedyear);
                        cal.set(Calendar.MONTH, selectedmonth);
                        cal.set(Calendar.DAY_OF_MONTH, selectedday);
                        previewDate = previewDateFormat.format(cal.getTime());
                        selectedDate = selectedDateFormat.format(cal.getTime());
                        selectDate.setText(previewDate);

                        mDay = selectedday;
                        mMonth = selectedmonth;
                        mYear = selectedyear;
                    }
                }, mYear, mMonth, mDay);
        // The minimum is set before c.add moves c, so the picker spans from now to the same time
        // two days later. That allows today, tomorrow and the day after; reversing these steps
        // would shift the window.
        datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
        c.add(Calendar.DAY_OF_MONTH, 2);
        datePickerDialog.getDatePicker().setMaxDate(c.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Without a subject only a dialog appears. Otherwise the list is cleared before the request so
     * slots from an earlier search do not stay on screen. The host is cast to
     * Book1To1DoubtClassActivity for its chapterArrayList.
     */
    private void searchSlots() {
        if (selectedSubject == null)
            showOutputDialog(getString(R.string.select_subject_first));
        else {
            showProgressBar(progressBar);
            classListAdapter.add(new ArrayList<>(), null);
            searchedSubjectName = selectedSubject.getSubjectName();
            new PremiumServicesManager(new PremiumServicesParser(((Book1To1DoubtClassActivity) getActivity()).chapterArrayList), EnrollForDoubtClassFragment.this).getAvailableSlots("GET_AVAILABLE_SLOTS", QuavodorApplication.getInstance().getCourseId(), selectedSubject.getSubjectId(), selectedDate);
        }
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        // The progress bar is hidden for every tag before the reply is handled.
        hideProgressBar(progressBar);
        switch (tag) {
            case "GET_DOUBT_CLASS_CONSUMPTION_STATUS":
                if (result != null) {
                    if (result.isSucceeded()) {
                        if (result.getData() != null) {
                            DoubtClassConsumptionData doubtClassConsumptionData = (DoubtClassConsumptionData) result.getData();
                            // Remaining is allotted minus consumed, and the weekly line is weekly
                            // allotted minus weekly consumed. For example, 10 allotted and 4
                            // consumed show 6 remaining; 3 weekly allotted and 1 consumed this
                            // week show 2 for this week.
                            int total = doubtClassConsumptionData.getTotal_alloted();
                            int remaining = doubtClassConsumptionData.getTotal_alloted() - doubtClassConsumptionData.getTotal_consumed();
                            int totalDoubtClassesConsumed = doubtClassConsumptionData.getTotal_consumed();
                            int totalDoubtClassesConsumedWeekly = doubtClassConsumptionData.getTotal_weekly_alloted() - doubtClassConsumptionData.getTotal_consumed_weekly();
                            detail.setText("Total Doubt Class : " + total + "\nRemaining Doubt Class : " + remaining + "\nDoubt Class Consumed : " + totalDoubtClassesConsumed + "\nRemaining Doubt Class(This Week) : " + totalDoubtClassesConsumedWeekly);
                            detail.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showOutputDialog(result.getErrorMessage());
                    }
                }
                break;
            case "GET_AVAILABLE_SLOTS":
                if (result != null) {
                    if (result.isSucceeded()) {
                        // This unchecked cast relies on the parser returning an
                        // ArrayList<ClassListData>. A null or empty list leaves the adapter in the
                        // empty state that searchSlots set.
                        classListDataArrayList = (ArrayList<ClassListData>) result.getData();
                        if (classListAdapter != null && classListDataArrayList != null && classListDataArrayList.size() > 0) {
                            classListAdapter.add(classListDataArrayList, searchedSubjectName);
                        }
                    } else {
                        showOutputDialog(result.getErrorMessage());
                    }
                    break;
                }
            // On success, listeners of "ENROLLED_FOR_CLASS" are told, any message string from the
            // server is shown, and the slot at selectedPosition is flagged enrolled.
            case "BOOK_DOUBT_CLASS":
                if (result != null) {
                    if (result.isSucceeded()) {
                        if (getActivity() != null) {
                            Intent intent = new Intent("ENROLLED_FOR_CLASS");
                            getActivity().sendBroadcast(intent);
                        }
                        if (result.getData() != null)
                            showOutputDialog((String) result.getData());
                        // This bounds check keeps a stale selectedPosition from indexing past a
                        // list that a newer search has replaced with fewer entries.
                        if (classListAdapter != null && classListDataArrayList != null && classListDataArrayList.size() > 0 && selectedPosition < classListDataArrayList.size()) {
                            classListDataArrayList.get(selectedPosition).setEnrolled(true);
                            classListAdapter.update(classListDataArrayList, selectedPosition);
                        }
                    } else {
                        showOutputDialog(result.getErrorMessage());
                    }
                    break;
                }
        }
    }

    @Override
    public void onInternalServerError(String result, String tag) {
        hideProgressBar(progressBar);
        showOutputDialog(result);
    }

    @Override
    public void onAPIParsingException(JSONException result, String tag) {
        hideProgressBar(progressBar);
        showOutputDialog(result.getMessage());
    }

    @Override
    public void onSelected(int position) {
        // The position is stored even when it is out of range, but a booking request is sent only
        // for a valid index into classListDataArrayList.
        selectedPosition = position;
        if (classListDataArrayList != null && classListDataArrayList.size() > 0 && position < classListDataArrayList.size()) {
            showProgressBar(progressBar);
            // The booking sends the slot's mentor slot id together with the logged-in user's id.
            new PremiumServicesManager(new PremiumServicesParser(), EnrollForDoubtClassFragment.this).bookDoubtClass("BOOK_DOUBT_CLASS", classListDataArrayList.get(position).getMentor_slot_id(), QuavodorApplication.getInstance().getLoggedInUserId());
        }
    }
}
