/*
 * Shows a greeting and a horizontal list of free live classes, then sends the user on through the
 * app's navigation. onCreate builds the views and requests classes from FreeLiveClassManager. Its
 * callback keeps a non-empty result and calls setData, which cuts the list to one class per batch
 * and lists only ongoing classes when there are any. When no classes arrive, or the user taps
 * proceed or skip, proceed saves the profile and navigates away. The adapter calls showProceedBtn
 * to show or hide the proceed button.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.live_classes_free.controller.adapters.CourseEnrolmentAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FreemiumLiveClassCourseEnrolmentActivity extends BaseActivity implements CourseEnrolmentAdapter.CallbackListener {
    private TextView tvName;
    private ProgressBar progressBar;
    private RecyclerView rcvFreemiumLiveClass;
    private CourseEnrolmentAdapter courseEnrolmentAdapter;
    /**
     * Starts empty and is replaced only by a non-empty server result, so setUpDataList takes its
     * empty branch when nothing usable arrives.
     */
    private List<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getFreemiumLiveClasses();
    }

    private void initViews() {
        setContentView(R.layout.activity_freemium_live_class_course_selection);
        tvName = findViewById(R.id.tvName);
        rcvFreemiumLiveClass = findViewById(R.id.rcvFreemiumLiveClass);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(this, progressBar);
        setGradient(findViewById(R.id.gllGradeintView), Color.parseColor("#01579B"), Color.parseColor("#1BB7FF"));

        // Lowercases the whole name and then capitalises its first letter, so " jOHN " becomes
        // "John". An empty name leaves the greeting as "Dear ,".
        String profileName = ProfileUtils.getNameStringInit().trim().toLowerCase();
        if(!TextUtils.isEmpty(profileName)) {
            profileName = profileName.substring(0, 1).toUpperCase() + profileName.substring(1).toLowerCase();
        }
        tvName.setText("Dear " + profileName + ",");
        tvName.setVisibility(View.VISIBLE);

    }

    private void setAdapter(List<FreemiumFreeLiveClassData> freemiumFreeLiveClassDataList) {
        // Uses a horizontal layout, and a new adapter is built on each call rather than the old
        // one being updated.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcvFreemiumLiveClass.setLayoutManager(mLayoutManager);
        rcvFreemiumLiveClass.setHasFixedSize(true);
        rcvFreemiumLiveClass.setItemAnimator(null);
        rcvFreemiumLiveClass.setNestedScrollingEnabled(false);

        courseEnrolmentAdapter = new CourseEnrolmentAdapter(this, freemiumFreeLiveClassDataList);
        rcvFreemiumLiveClass.setAdapter(courseEnrolmentAdapter);
    }

    private void setGradient(View view, int startColor, int endColor) {
        // The start color is listed twice so that, with the colors spaced evenly, it fills the
        // first half of the bottom-left to top-right diagonal before blending into the end color.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{startColor, startColor, endColor});
        view.setBackgroundDrawable(gd);
    }

    private void setData() {

        hideProgressBar(progressBar);
        setUpDataList();

        // These views are revealed once loading finishes, even on the path where proceed has
        // already started.
        findViewById(R.id.cvLiveClassFreemium).setVisibility(View.VISIBLE);
        findViewById(R.id.tvFree).setVisibility(View.VISIBLE);
        findViewById(R.id.tvSkip).setVisibility(View.VISIBLE);
    }

    private void getFreemiumLiveClasses() {
        showProgressBar(progressBar);
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        freeLiveClassManager.getUpComingFreemiumClasses(freemiumFreeLiveClassDataList -> {
            // A null or empty result keeps the empty initial list, which setUpDataList treats as
            // having no classes.
            if(freemiumFreeLiveClassDataList != null && !freemiumFreeLiveClassDataList.isEmpty()) {
                upcomingSessionDataList = freemiumFreeLiveClassDataList;
            }
            hideProgressBar(progressBar);
            setData();
        });
    }

    private void setUpDataList() {
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            // Deduplication runs before the ongoing check, so only the first class of each batch
            // can count as ongoing.
            upcomingSessionDataList = getUniqueClassPerBatch(upcomingSessionDataList);

            List<FreemiumFreeLiveClassData> ongoingClassList = checkForOngoingLiveClasses(upcomingSessionDataList);

            // No Ongoing class then display full data list
            if (!ongoingClassList.isEmpty()) {
                // When any class is ongoing, the top layout is hidden and only the ongoing classes
                // are listed. Otherwise the layout is shown with every upcoming class.
                findViewById(R.id.feed_topLayoutID).setVisibility(View.GONE);
                setAdapter(ongoingClassList);
            } else {
                findViewById(R.id.feed_topLayoutID).setVisibility(View.VISIBLE);
                setAdapter(upcomingSessionDataList);
            }
        } else {
            // With nothing to show, the screen goes straight on to proceed.
            proceed();
        }
    }

    /**
     * Keeps the input order and returns an empty list, never null, when
     * FreeLiveClassManager.isOnGoingClass matches nothing.
     */
    private List<FreemiumFreeLiveClassData> checkForOngoingLiveClasses(List<FreemiumFreeLiveClassData> dataList) {
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        List<FreemiumFreeLiveClassData> ongoingClassList = new ArrayList<>();
        for (int position = 0; position < dataList.size(); position++) {
            FreemiumFreeLiveClassData sessionTypeCheck = dataList.get(position);
            if (freeLiveClassManager.isOnGoingClass(sessionTypeCheck)) {
                ongoingClassList.add(sessionTypeCheck);
            }
        }
        return ongoingClassList;
    }

    private List<FreemiumFreeLiveClassData> getUniqueClassPerBatch(List<FreemiumFreeLiveClassData> dataList){
        List<FreemiumFreeLiveClassData> selectedLiveList = new ArrayList<>();

        // The LinkedHashMap keeps batches in first-seen order, and the null check keeps only the
        // first class per batch id: batches A, B, A, C give the first A, then B and C. A null
        // input gives an empty list.
        LinkedHashMap<Object, FreemiumFreeLiveClassData> liveClassMap = new LinkedHashMap<>();
        if (dataList != null) {
            for (int position = 0; position < dataList.size(); position++) {
                FreemiumFreeLiveClassData sessionTypeCheck = dataList.get(position);
                if (liveClassMap.get(sessionTypeCheck.getBatchId()) == null) {
                    liveClassMap.put(sessionTypeCheck.getBatchId(), sessionTypeCheck);
                }
            }
            for (Map.Entry<Object, FreemiumFreeLiveClassData> liveData : liveClassMap.entrySet()) {
                selectedLiveList.add(liveData.getValue());
            }
        }

        return selectedLiveList;
    }


    public void onClickView(View view) {
        // Proceed and skip lead to the same action, and other view ids are ignored.
        if(view.getId() == R.id.tvProceed) {
            proceed();
        } else  if(view.getId() == R.id.tvSkip){
            proceed();
        }
    }

    private void proceed() {
        showProgressBar(progressBar);
        // The list is made INVISIBLE rather than GONE, so the layout keeps its size while
        // navigation starts.
        rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AuthManager authManager = new AuthManager();
        // The profile held by the application is saved first, and the same object is then passed
        // to the navigator.
        authManager.updateUserProfile(newProfileData);
        // Tracking is not asked for again here, so this screen and the tracking screen cannot take turns.
        AppNavigationManager appNavigationManager = new AppNavigationManager().setByPassTrackingForNow(true);
        appNavigationManager.navigate((BaseActivity) this, newProfileData);

    }

    @Override
    public void showProceedBtn(boolean isShowProceedBtn) {
        if(isShowProceedBtn) {
            findViewById(R.id.tvProceed).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvProceed).setVisibility(View.GONE);
        }
    }
}
