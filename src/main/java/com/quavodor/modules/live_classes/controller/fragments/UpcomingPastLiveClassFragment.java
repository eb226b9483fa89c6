/*
 * Shows a two-column list of live classes for one subject, or for one chapter of a subject, with a
 * radio group that switches between upcoming and past classes. onViewCreated runs four steps in
 * order: find the views, set up the grid and the radio listener, read the ids from the arguments,
 * then load both lists from LiveClassManager and attach an adapter. comingFrom, holding a
 * ScreenItemType value, decides whether the queries also take a chapter id. Each radio change
 * reloads the chosen list, switches the adapter's mode, and shows either the list or the empty
 * view depending on the adapter's item count.
 */
package com.quavodor.modules.live_classes.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.live_classes.controller.adapters.UpcomingPastLiveClassAdapter;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;

import java.util.List;

public class UpcomingPastLiveClassFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private Context context;
    private FrameLayout containerLayout;
    private ProgressBar progressBar;
    private RecyclerView list;
    private View emptyView;
    UpcomingPastLiveClassAdapter adapter;
    private int subjectId;
    private int courseId;
    private int chapterId;
    RadioGroup radioGroup;
    /**
     * Starts true, so the first adapter shows upcoming classes; onCheckedChanged keeps it in step
     * with the radio group.
     */
    boolean selectUpcoming = true;
    private RadioButton rb_upcoming_classes;
    private RadioButton rb_past_classes;

    private int comingFrom;

    /**
     * Values for the "COMING_FROM" argument. Any other value leaves the ids unread and the lists
     * unloaded.
     */
    public interface ScreenItemType {
        int SUBJECT = 0;
        int CHAPTER = 1;
    }

    List<LiveClassData> upcomingClasses;
    List<LiveClassData> pastClasses;

    /**
     * Writes COMING_FROM into the caller's own bundle and uses that same bundle as the arguments,
     * so the caller's bundle carries the key afterwards. It should also hold subjectId and
     * courseId, plus "chapter1d" for CHAPTER.
     */
    public static UpcomingPastLiveClassFragment newInstance(Bundle bundle, int comingFrom) {
        bundle.putInt("COMING_FROM", comingFrom);

        UpcomingPastLiveClassFragment fragment = new UpcomingPastLiveClassFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_past_live_class, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUi must run first because initDataAndViews attaches the listener to radioGroup.
        // getBundleExtras must come before the load, which depends on comingFrom and the ids.
        initUi(view);
        initDataAndViews(view);
        getBundleExtras();
        getUpcomingPastLiveClassList();
    }

    //region Initialization
    private void initUi(View view) {
        containerLayout = view.findViewById(R.id.containerLayout);
        list = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        progressBar = view.findViewById(R.id.progressBar);
        radioGroup = view.findViewById(R.id.rl_past_upcoming_bottom_tab);
        rb_upcoming_classes = view.findViewById(R.id.rb_upcoming_classes);
        rb_past_classes = view.findViewById(R.id.rb_past_classes);
    }

    private void initDataAndViews(View view) {
        setListViewSpacing(view);
        setViewListeners();

        if (getBaseActivity() != null)
            CommonUtils.setProgressBarColor(getActivity(), view.findViewById(R.id.progressBar));
    }

    private void getUpcomingPastLiveClassList() {
        // Without an activity nothing loads, and the list never gets an adapter.
        if (getBaseActivity() == null)
            return;

        // Shows the empty view and the spinner before loading. The manager calls return their
        // lists directly on this thread, so setAdapter hides the spinner right after.
        setEmptyView(true);
        showProgressBar(progressBar);
        getAllUpcomingClasses();
        getAllPastClasses();
        setAdapter();
    }

    private void getBundleExtras() {
        Bundle extras = getArguments();
        // With no arguments, comingFrom stays 0, which equals SUBJECT, so the later queries run
        // with a course id and subject id of 0.
        if (extras != null) {
            comingFrom = extras.getInt("COMING_FROM");
            if (comingFrom == ScreenItemType.SUBJECT) {
                subjectId = extras.getInt("subjectId", 0);
                courseId = extras.getInt("courseId", 0);
            } else if (comingFrom == ScreenItemType.CHAPTER) {
                subjectId = extras.getInt("subjectId", 0);
                courseId = extras.getInt("courseId", 0);
                // The key is read exactly as "chapter1d", so a sender must use the same spelling.
                chapterId = extras.getInt("chapter1d", 0);
            }
        }
    }
    //endregion

    //region View Listeners & Adapters
    private void setViewListeners() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setListViewSpacing(View view) {
        if (getBaseActivity() == null)
            return;

        RecyclerView list = view.findViewById(R.id.list);
        // Two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(layoutManager);
    }
    //endregion

    //region Helper
    private BaseActivity getBaseActivity() {
        // The cast assumes the host activity extends BaseActivity; any other host throws
        // ClassCastException.
        if (getActivity() == null)
            return null;

        return ((BaseActivity) getActivity());
    }

    public void showProgressBar(ProgressBar p) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().showProgressBar(p);
    }

    public void hideProgressBar(ProgressBar p) {
        if (getBaseActivity() == null)
            return;

        getBaseActivity().hideProgressBar(p);
    }
    //endregion

    //region Data Methods
    private void getAllUpcomingClasses(){
        // If comingFrom has any other value, upcomingClasses is left unchanged, which is null on
        // the first load.
        if (comingFrom == ScreenItemType.SUBJECT){
            upcomingClasses = new LiveClassManager().getAllUpComingClasses(courseId, subjectId);
        }else if (comingFrom == ScreenItemType.CHAPTER){
            upcomingClasses = new LiveClassManager().getAllUpComingClasses(courseId, subjectId, chapterId);
        }

    }

    private void getAllPastClasses(){
        if (comingFrom == ScreenItemType.SUBJECT){
            pastClasses = new LiveClassManager().getAllPastClasses(courseId, subjectId);
        }else if (comingFrom == ScreenItemType.CHAPTER){
            pastClasses = new LiveClassManager().getAllPastClasses(courseId, subjectId, chapterId);
        }

    }

    private void setAdapter(){
        hideProgressBar(progressBar);
        // Both lists go to the adapter, which picks one according to setIsUpcoming. Its item count
        // then chooses the view: zero upcoming classes shows the empty view and hides the list.
        adapter = new UpcomingPastLiveClassAdapter(context, upcomingClasses, pastClasses);
        adapter.setIsUpcoming(selectUpcoming);
        if (adapter.getItemCount() > 0){
            setEmptyView(false);
        } else {
            setEmptyView(true);
        }
        list.setAdapter(adapter);
    }

    private void setEmptyView(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the chosen list is reloaded into its field; notifyDataSetChanged then switches the
        // attached adapter's mode.
        switch (checkedId) {
            case R.id.rb_upcoming_classes:
                getAllUpcomingClasses();
                selectUpcoming = true;
                notifyDataSetChanged(true);
                break;
            case R.id.rb_past_classes:
                getAllPastClasses();
                selectUpcoming = false;
                notifyDataSetChanged(false);
                break;
        }
    }

    private void notifyDataSetChanged(boolean isUpComing) {
        // Returns when the view has been destroyed, or when no adapter is attached yet, as happens
        // when getUpcomingPastLiveClassList returned early.
        if (getView() == null)
            return;

        UpcomingPastLiveClassAdapter adapter = (UpcomingPastLiveClassAdapter) list.getAdapter();
        if (adapter == null)
            return;
        adapter.setIsUpcoming(isUpComing);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0){
            setEmptyView(false);
        } else {
            setEmptyView(true);
        }
    }
    //endregion
}
