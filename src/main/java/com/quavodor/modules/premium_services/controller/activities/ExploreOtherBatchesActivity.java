/*
 * Lets the user browse live-class batches across three pager tabs, filtered by a date range, a
 * subject and a chapter. Startup is a chain: onCreate fills the subject spinner from local content
 * and calls getCurrentBatchInfo. That response triggers getAllChapters, whose response fills the
 * chapter spinner and sends the first filter broadcast. Every filter change (a date pick, a
 * spinner pick or a tab change) ends in a fetchData overload, which sends a broadcast whose action
 * names the current tab and which carries subject and chapter ids and names as extras. The
 * selected subject, chapter and page and the full chapter set are shared fields that these
 * handlers read and rewrite.
 */
package com.quavodor.modules.premium_services.controller.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.premium_services.controller.adapter.ChaptersDropdownAdapter;
import com.quavodor.modules.premium_services.controller.adapter.ExploreOtherBatchViewPagerAdapter;
import com.quavodor.modules.premium_services.controller.adapter.SubjectsDropdownAdapter;
import com.quavodor.modules.premium_services.model.data.LiveClassChapter;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import org.json.JSONException;

/**
 * Acts as its own listener for date-row clicks, spinner picks, API results and page changes, so
 * each callback dispatches on a view id, a TAG or a position.
 */
public class ExploreOtherBatchesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnAPIResponseListener, ViewPager.OnPageChangeListener {

    private TextView fromDate;
    private TextView toDate;
    private ConstraintLayout toParent;
    private TextView to;
    private ConstraintLayout fromParent;
    private TextView dateRange;
    private TabLayout tabs;
    private ViewPager viewPager;

    private Toolbar toolbar;
    private ExploreOtherBatchViewPagerAdapter exploreOtherBatchViewPagerAdapter;
    /**
     * Start and end of the chosen range in epoch milliseconds; this class keeps them current but
     * does not put them into the broadcasts it sends.
     */
    public long fromDateTimeStamp, toDateTimeStamp;
    /**
     * A value of -1 in all three parts means that end hasn't been picked yet, so its dialog opens
     * at a computed default; once set, they hold the picker's values, with the month zero-based as
     * in Calendar.
     */
    private int fromYear = -1, toYear = -1, fromMonth = -1, toMonth = -1, fromDay = -1, toDay = -1;
    /**
     * Day/month/year display format shared by both date labels.
     */
    SimpleDateFormat previewDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private ProgressBar progressBar;

    /**
     * Subjects for the course with a placeholder inserted at index 0, so spinner position n maps
     * directly to subjectsList.get(n).
     */
    private ArrayList<Subject> subjectsList;
    private Spinner subjects;
    private Spinner chapters;
    /**
     * Backing list of the chapter spinner; index 0 is always the placeholder with no chapter id,
     * and the list is replaced by a new one whenever the spinner is rebuilt.
     */
    public ArrayList<LiveClassChapter> chapterArrayList;
    private ChaptersDropdownAdapter chaptersDropdownAdapter;
    /**
     * Null means no subject filter, i.e. the placeholder is chosen.
     */
    private Subject selectedSubject;
    /**
     * Null means no chapter filter.
     */
    private LiveClassChapter selectedChapter;
    /**
     * Index of the visible tab: 0 sends upcoming, 1 registered and 2 past broadcast actions.
     */
    private int currentPage = 0;
    /**
     * Every chapter returned by GET_ALL_CHAPTERS; null until that response arrives, and the source
     * the chapter spinner is rebuilt from on subject changes.
     */
    private Set<LiveClassChapter> chapterDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_other_batches);

        toolbar = findViewById(R.id.toolbar);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        toParent = findViewById(R.id.toParent);
        subjects = findViewById(R.id.subjects);
        chapters = findViewById(R.id.chapters);
        fromParent = findViewById(R.id.fromParent);
        to = findViewById(R.id.to);
        dateRange = findViewById(R.id.dateRange);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progress_bar);

        // The pager adapter supplies the fragments, and setupWithViewPager makes the tabs follow
        // the pager's pages.
        exploreOtherBatchViewPagerAdapter = new ExploreOtherBatchViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(exploreOtherBatchViewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs.setupWithViewPager(viewPager);

        toolbar.setNavigationOnClickListener(v -> finish());

        // Initialise from date
        Calendar calendar = Calendar.getInstance();
        // The from end starts at the current instant, including the time of day.
        fromDateTimeStamp = calendar.getTimeInMillis();
        fromDate.setText(previewDateFormat.format(calendar.getTime()));

        // Initialise to date
        calendar.add(Calendar.DATE, 2);
        // The to end defaults to two days after now, at the same time of day.
        toDateTimeStamp = calendar.getTimeInMillis();
        toDate.setText(previewDateFormat.format(calendar.getTime()));

        fromParent.setOnClickListener(this);
        toParent.setOnClickListener(this);

        //load subjects to corresponding spinner
        subjectsList = (new ContentManager()).getSubjectsForCourse(QuavodorApplication.getInstance().getCourseId() + "");

        // The placeholder goes at the front so that position 0 means "no subject filter", which is
        // how onItemSelected reads it.
        Subject select = new Subject();
        select.setSubjectName("Select all : Subjects");
        subjectsList.add(0, select);

        SubjectsDropdownAdapter subjectsDropdownAdapter = new SubjectsDropdownAdapter(ExploreOtherBatchesActivity.this, subjectsList);
        subjects.setAdapter(subjectsDropdownAdapter);
        subjects.setSelected(false);
        // The selection is set before the listener is attached so this initial placeholder pick
        // isn't handled as a user choice.
        subjects.setSelection(0, true);
        subjects.setOnItemSelectedListener(this);

        // Creating chapter list
        chapterArrayList = new ArrayList<>();
        // Until GET_ALL_CHAPTERS answers, the chapter spinner holds only this placeholder.
        LiveClassChapter selectAllChapters = new LiveClassChapter();
        selectAllChapters.setChapterName("Select all : Chapters");
        chapterArrayList.add(selectAllChapters);
        chaptersDropdownAdapter = new ChaptersDropdownAdapter(ExploreOtherBatchesActivity.this, chapterArrayList);
        chapters.setAdapter(chaptersDropdownAdapter);
        chapters.setSelected(false);
        chapters.setSelection(0, true);
        chapters.setOnItemSelectedListener(this);
        // Starts the request chain batch info → all chapters, which ends in the first broadcast.
        getCurrentBatchInfo();
    }

    @Override
    public void onClick(View view) {
        // From-date row: opens a date picker limited to today through today plus day_diff.
        if (view.getId() == R.id.fromParent){
            Calendar cal = Calendar.getInstance();
            // The first time, the dialog opens at today.
            if (fromYear == -1 && fromMonth == -1 && fromDay == -1){
                fromYear = cal.get(Calendar.YEAR);
                fromMonth = cal.get(Calendar.MONTH);
                fromDay = cal.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog picker = new DatePickerDialog(ExploreOtherBatchesActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            // Only the year, month and day are replaced, so the from timestamp
                            // keeps the current time of day.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, selectedyear);
                            cal.set(Calendar.MONTH, selectedmonth );
                            cal.set(Calendar.DAY_OF_MONTH, selectedday);
                            fromDateTimeStamp = cal.getTimeInMillis();
                            fromDay = selectedday;
                            fromMonth = selectedmonth;
                            fromYear = selectedyear;
                            // If the new from date falls after the to date, both ends are swapped
                            // so that from never exceeds to. For example, with to on day 12 and a
                            // new from of day 15, from becomes day 12 and to becomes day 15, and
                            // the to label is refreshed too.
                            if (toDateTimeStamp < fromDateTimeStamp){
                                int tempToYear = fromYear;
                                int tempToMonth = fromMonth;
                                int tempToDay = fromDay;
                                fromYear = toYear;
                                fromMonth = toMonth;
                                fromDay = toDay;
                                toYear = tempToYear;
                                toMonth = tempToMonth;
                                toDay = tempToDay;
                                long tempToTimeStamp = fromDateTimeStamp;
                                fromDateTimeStamp = toDateTimeStamp;
                                toDateTimeStamp = tempToTimeStamp;
                                // DateFormat.format(Object) accepts the Long as epoch
                                // milliseconds.
                                toDate.setText(previewDateFormat.format(toDateTimeStamp));
                            }
                            fromDate.setText(previewDateFormat.format(fromDateTimeStamp));
                            // Re-broadcasts the current filters so the visible tab reloads for the
                            // new range.
                            onSelected();
                        }
                    }, fromYear, fromMonth, fromDay);
            // The selectable range runs from today to today plus the remote config value day_diff;
            // for example, 7 allows today and the next seven days. The value must parse as an
            // integer, or parseInt throws NumberFormatException.
            picker.getDatePicker().setMinDate(cal.getTime().getTime());
            cal.add(Calendar.DATE, Integer.parseInt(FirebaseRemoteConfig.getInstance().
                    getString("day_diff")));
            picker.getDatePicker().setMaxDate(cal.getTime().getTime());
            picker.show();
        }else if (view.getId() == R.id.toParent) {
            Calendar cal = Calendar.getInstance();
            // day_diff is read once here and used for both the default open date and the maximum
            // date.
            int day_diff = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("day_diff"));
            // The first time, the dialog opens at the last allowed day, today plus day_diff.
            if (toYear == -1 && toMonth == -1 && toDay == -1){
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, day_diff);
                toYear = calendar.get(Calendar.YEAR);
                toMonth = calendar.get(Calendar.MONTH);
                toDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog picker = new DatePickerDialog(ExploreOtherBatchesActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, selectedyear);
                            cal.set(Calendar.MONTH, selectedmonth );
                            cal.set(Calendar.DAY_OF_MONTH, selectedday);
                            // The to end is pushed to 23:59:59 so the whole chosen day lies inside
                            // the range.
                            cal.set(Calendar.HOUR_OF_DAY, 23);
                            cal.set(Calendar.MINUTE, 59);
                            cal.set(Calendar.SECOND, 59);
                            toDateTimeStamp = cal.getTimeInMillis();
                            toDay = selectedday;
                            toMonth = selectedmonth;
                            toYear = selectedyear;
                            // Same swap as in the from picker, except that here the from label is
                            // the one refreshed.
                            if (toDateTimeStamp < fromDateTimeStamp){
                                int tempToYear = fromYear;
                                int tempToMonth = fromMonth;
                                int tempToDay = fromDay;
                                fromYear = toYear;
                                fromMonth = toMonth;
                                fromDay = toDay;
                                toYear = tempToYear;
                                toMonth = tempToMonth;
                                toDay = tempToDay;
                                long tempFromTimeStamp = fromDateTimeStamp;
                                fromDateTimeStamp = toDateTimeStamp;
                                toDateTimeStamp = tempFromTimeStamp;
                                fromDate.setText(previewDateFormat.format(fromDateTimeStamp));
                            }
                            toDate.setText(previewDateFormat.format(toDateTimeStamp));
                            onSelected();
                        }
                    }, toYear, toMonth, toDay);

            // Today is the earliest selectable date
            picker.getDatePicker().setMinDate(cal.getTime().getTime());
            // Max day difference from today date for to date
            cal.add(Calendar.DATE, day_diff);
            picker.getDatePicker().setMaxDate(cal.getTime().getTime());
            picker.show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on which spinner fired; position 0 is the placeholder and clears that
        // spinner's filter.
        switch (parent.getId()) {
            case R.id.chapters:
                if (position != 0) {
                    selectedChapter = chapterArrayList.get(position);
                    // On the upcoming tab the subject-less overload is chosen when no subject is
                    // set. The other tabs use the three-argument overload, which itself leaves out
                    // the subject extras for a null subject, so the broadcast content comes out
                    // the same.
                    if (currentPage == 0) {
                        if (selectedSubject != null) {
                            fetchData("UPCOMING_CLASS_RECEIVER", selectedSubject, selectedChapter);
                        } else {
                            fetchData("UPCOMING_CLASS_RECEIVER", selectedChapter);
                        }
                    } else if (currentPage == 1) {
                        fetchData("REGISTERED_CLASS_RECEIVER", selectedSubject, selectedChapter);
                    } else if (currentPage == 2) {
                        fetchData("PAST_CLASS_RECEIVER", selectedSubject, selectedChapter);
                    }
                } else {
                    // Placeholder picked: the chapter filter is dropped and the broadcast carries
                    // only the subject, if any.
                    selectedChapter = null;
                    if (currentPage == 0) {
                        if (selectedSubject != null) {
                            fetchData("UPCOMING_CLASS_RECEIVER", selectedSubject);
                        } else {
                            fetchData("UPCOMING_CLASS_RECEIVER");
                        }
                    } else if (currentPage == 1) {
                        if (selectedSubject != null) {
                            fetchData("REGISTERED_CLASS_RECEIVER", selectedSubject);
                        } else {
                            fetchData("REGISTERED_CLASS_RECEIVER");
                        }
                    } else if (currentPage == 2) {
                        if (selectedSubject != null) {
                            fetchData("PAST_CLASS_RECEIVER", selectedSubject);
                        } else {
                            fetchData("PAST_CLASS_RECEIVER");
                        }
                    }
                }
                break;

            case R.id.subjects:
                if (position != 0) {
                    // Choosing a subject clears any chapter filter and narrows the chapter list to
                    // chapters whose subjectId string equals this subject's id; chapters with a
                    // null subjectId are left out.
                    selectedSubject = subjectsList.get(position);
                    selectedChapter = null;
                    chapterArrayList = new ArrayList<>();
                    // If chapters haven't loaded yet, the chapter spinner is left as it is and
                    // only the subject broadcast goes out.
                    if (chapterDataSet != null) {
                        for (LiveClassChapter item : chapterDataSet) {
                            if (item.getSubjectId() != null && item.getSubjectId().equals(String.valueOf(selectedSubject.getSubjectId()))) {
                                chapterArrayList.add(item);
                            }
                        }
                        // The placeholder is added after filtering so it stays at index 0.
                        LiveClassChapter select = new LiveClassChapter();
                        select.setChapterName("Select all : Chapters");
                        chapterArrayList.add(0, select);

                        // Clear spinner selection listener
                        chapters.setOnItemSelectedListener(null);
                        // Set the spinner adapter
                        chaptersDropdownAdapter = new ChaptersDropdownAdapter(ExploreOtherBatchesActivity.this, chapterArrayList);
                        chapters.setAdapter(chaptersDropdownAdapter);
                        chapters.setSelected(false);
                        chapters.setSelection(0, true);
                        chapters.setOnItemSelectedListener(this);
                    }
                    if (currentPage == 0) {
                        fetchData("UPCOMING_CLASS_RECEIVER", selectedSubject);
                    } else if (currentPage == 1) {
                        fetchData("REGISTERED_CLASS_RECEIVER", selectedSubject);
                    } else if (currentPage == 2) {
                        fetchData("PAST_CLASS_RECEIVER", selectedSubject);
                    }
                } else {
                    // Back to all subjects: selectedChapter is kept here, so a chapter chosen
                    // earlier remains the filter.
                    selectedSubject = null;
                    // Get all chapter list
                    chapterArrayList = new ArrayList<>();
                    if (chapterDataSet != null) {
                        // add chapters
                        chapterArrayList = new ArrayList<>(chapterDataSet);
                        LiveClassChapter select = new LiveClassChapter();
                        select.setChapterName("Select all : Chapters");
                        chapterArrayList.add(0, select);

                        // Clear spinner selection listener
                        chapters.setOnItemSelectedListener(null);
                        // Set the spinner adapter
                        chaptersDropdownAdapter = new ChaptersDropdownAdapter(ExploreOtherBatchesActivity.this, chapterArrayList);
                        chapters.setAdapter(chaptersDropdownAdapter);

                        // Looks up the kept chapter by id in the rebuilt list; if several entries
                        // match the last one wins, and if none match the placeholder is shown.
                        int pos = -1;
                        for (int i = 0; i < chapterArrayList.size(); i++) {
                            if (chapterArrayList.get(i).getChapterId() != null && selectedChapter != null && chapterArrayList.get(i).getChapterId().equals(selectedChapter.getChapterId())) {
                                pos = i;
                            }
                        }

                        chapters.setSelected(false);
                        if (pos != -1) {
                            chapters.setSelection(pos, true);
                        } else {
                            chapters.setSelection(0, true);
                        }
                        chapters.setOnItemSelectedListener(this);
                    }
                    // With no subject, the broadcast carries only the kept chapter, or nothing
                    // when no chapter is set.
                    if (currentPage == 0) {
                        if (selectedChapter != null) {
                            fetchData("UPCOMING_CLASS_RECEIVER", selectedChapter);
                        } else {
                            fetchData("UPCOMING_CLASS_RECEIVER");
                        }
                    } else if (currentPage == 1) {
                        if (selectedChapter != null) {
                            fetchData("REGISTERED_CLASS_RECEIVER", selectedChapter);
                        } else {
                            fetchData("REGISTERED_CLASS_RECEIVER");
                        }
                    } else if (currentPage == 2) {
                        if (selectedChapter != null) {
                            fetchData("PAST_CLASS_RECEIVER", selectedChapter);
                        } else {
                            fetchData("PAST_CLASS_RECEIVER");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onInternalServerError(String msg, String TAG) {
        // Failure callbacks hide the progress bar and show the message in a dialog.
        hideProgressBar(progressBar);
        showOutputDialog(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String TAG) {
        hideProgressBar(progressBar);
        showOutputDialog(e.getMessage());
    }

    @Override
    public void onAPIResponse(AppData response, String TAG) {
        // The progress bar is hidden for every response, including a null one.
        hideProgressBar(progressBar);
        if (response != null) {
            if (response.isSucceeded()) {
                switch (TAG) {
                    case "GET_ALL_CHAPTERS":
                        // The data is cast to a Set of chapters and stored whole; the spinner
                        // lists them in the set's iteration order after the placeholder.
                        chapterDataSet = (Set<LiveClassChapter>) response.getData();
                        chapterArrayList = new ArrayList<>(chapterDataSet);
                        if (chapterArrayList != null) {
                            LiveClassChapter select = new LiveClassChapter();
                            select.setChapterName("Select all : Chapters");
                            chapterArrayList.add(0, select);

                            // Clear spinner selection listener
                            chapters.setOnItemSelectedListener(null);
                            // Set the spinner adapter
                            chaptersDropdownAdapter = new ChaptersDropdownAdapter(ExploreOtherBatchesActivity.this, chapterArrayList);
                            chapters.setAdapter(chaptersDropdownAdapter);
                            chapters.setSelected(false);
                            chapters.setSelection(0, true);
                            chapters.setOnItemSelectedListener(this);
                        }
                        // First filter broadcast after startup, using whatever subject was picked
                        // while chapters were loading.
                        onSelected();
                        break;
                    case "GET_CURRENT_BATCH_INFO":
                        // The batch-info response only gates the chapter request; its data isn't
                        // read here.
                        getAllChapters();
                        break;
                }
            } else {
                // An unsuccessful response is passed to the base class's common error handling.
                handleCommonErrors(response);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The past tab hides the date-range controls; the stored dates themselves are kept.
        if (position == 2) {
            fromParent.setVisibility(View.INVISIBLE);
            toParent.setVisibility(View.INVISIBLE);
            to.setVisibility(View.INVISIBLE);
            dateRange.setVisibility(View.INVISIBLE);
        }
        else{
            fromParent.setVisibility(View.VISIBLE);
            toParent.setVisibility(View.VISIBLE);
            to.setVisibility(View.VISIBLE);
            dateRange.setVisibility(View.VISIBLE);
        }
        // Stored before onSelected so the broadcast action matches the new tab.
        currentPage = position;
        onSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Chooses the fetchData overload from which filters are set and the action from currentPage; a
     * page outside 0–2 sends nothing. For example, with only a chapter set on tab 1, it sends
     * REGISTERED_CLASS_RECEIVER with chapterId and chapterName.
     */
    private void onSelected(){
        if (selectedSubject != null && selectedChapter != null) {
            if (currentPage == 0) {
                fetchData("UPCOMING_CLASS_RECEIVER", selectedSubject, selectedChapter);
            } else if (currentPage == 1) {
                fetchData("REGISTERED_CLASS_RECEIVER", selectedSubject, selectedChapter);
            } else if (currentPage == 2) {
                fetchData("PAST_CLASS_RECEIVER", selectedSubject, selectedChapter);
            }
        } else if (selectedSubject != null) {
            if (currentPage == 0) {
                fetchData("UPCOMING_CLASS_RECEIVER", selectedSubject);
            } else if (currentPage == 1) {
                fetchData("REGISTERED_CLASS_RECEIVER", selectedSubject);
            } else if (currentPage == 2) {
                fetchData("PAST_CLASS_RECEIVER", selectedSubject);
            }
        } else if (selectedChapter != null) {
            if (currentPage == 0) {
                fetchData("UPCOMING_CLASS_RECEIVER", selectedChapter);
            } else if (currentPage == 1) {
                fetchData("REGISTERED_CLASS_RECEIVER", selectedChapter);
            } else if (currentPage == 2) {
                fetchData("PAST_CLASS_RECEIVER", selectedChapter);
            }
        } else {
            if (currentPage == 0) {
                fetchData("UPCOMING_CLASS_RECEIVER");
            } else if (currentPage == 1) {
                fetchData("REGISTERED_CLASS_RECEIVER");
            } else if (currentPage == 2) {
                fetchData("PAST_CLASS_RECEIVER");
            }
        }
    }

    /* Sends a broadcast with the given action so its receiver fetches the data */
    private void fetchData(String action){
        Intent sendDataIntent = new Intent();
        sendDataIntent.setAction(action);
        sendBroadcast(sendDataIntent);
    }

    /**
     * Adds the subject id and name extras only when a subject is given; otherwise it sends the
     * bare action.
     */
    private void fetchData(String action, Subject selectedSubject){
        Intent sendDataIntent = new Intent();
        sendDataIntent.setAction(action);
        if (selectedSubject != null) {
            sendDataIntent.putExtra("subjectId", selectedSubject.getSubjectId());
            sendDataIntent.putExtra("subjectName", selectedSubject.getSubjectName());
        }
        sendBroadcast(sendDataIntent);
    }

    /**
     * Adds the chapter id and name extras only when a chapter is given; otherwise it sends the
     * bare action.
     */
    private void fetchData(String action, LiveClassChapter selectedChapter){
        Intent sendDataIntent = new Intent();
        sendDataIntent.setAction(action);
        if (selectedChapter != null) {
            sendDataIntent.putExtra("chapterId", selectedChapter.getChapterId());
            sendDataIntent.putExtra("chapterName", selectedChapter.getChapterName());
        }
        sendBroadcast(sendDataIntent);
    }

    /**
     * Either filter may be null; each pair of extras is added only for a filter that isn't null.
     */
    private void fetchData(String action, Subject selectedSubject, LiveClassChapter selectedChapter){
        Intent sendDataIntent = new Intent();
        sendDataIntent.setAction(action);
        if (selectedSubject != null) {
            sendDataIntent.putExtra("subjectId", selectedSubject.getSubjectId());
            sendDataIntent.putExtra("subjectName", selectedSubject.getSubjectName());
        }
        if (selectedChapter != null) {
            sendDataIntent.putExtra("chapterId", selectedChapter.getChapterId());
            sendDataIntent.putExtra("chapterName", selectedChapter.getChapterName());
        }
        sendBroadcast(sendDataIntent);
    }

    /**
     * First request at startup; its response under this TAG triggers getAllChapters.
     */
    public void getCurrentBatchInfo() {
        showProgressBar(progressBar);
        new PremiumServicesManager(new PremiumServicesParser(), this).getCurrentBatchInfo(
                "GET_CURRENT_BATCH_INFO",
                QuavodorApplication.getInstance().getCourseId());
    }

    /**
     * Requests chapters for the course, its purchased live-class subject ids and the stored batch
     * id, with today's date formatted as yyyyMMdd; the reply arrives in onAPIResponse under
     * GET_ALL_CHAPTERS.
     */
    public void getAllChapters() {
        showProgressBar(progressBar);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        new PremiumServicesManager(new PremiumServicesParser(), this).getAllChapters(
                "GET_ALL_CHAPTERS",
                QuavodorApplication.getInstance().getCourseId(),
                (new ProductManager()).getPurchasedLiveClassSubjectIds(
                        QuavodorApplication.getInstance().getCourseId()),
                SharedPrefUtils.getBatchId(),
                sdf.format(System.currentTimeMillis()));
    }

    /**
     * Public wrappers over the base class helpers for this screen's single progress bar.
     */
    public void showProgress(){
        showProgressBar(progressBar);
    }

    public void hideProgress(){
        hideProgressBar(progressBar);
    }

    /**
     * Switches to the upcoming tab; when the page actually changes, onPageSelected updates
     * currentPage and re-broadcasts.
     */
    public void showFirstPage(){
        viewPager.setCurrentItem(0);
    }

}
