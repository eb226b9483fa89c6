package com.quavodor.modules.live_classes_free.controller.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;

/**
 * The "LIVE CLASS" tab of a chapter for a student who has not paid for live classes: the free live
 * classes of that subject and chapter, as "upcoming" and "past" pages. The chapter screen's bundle
 * (subjectId, chapter1d) is handed to both pages.
 */
public class FreemimumUpcomingPastLiveclassFrag extends Fragment {

    public static FreemimumUpcomingPastLiveclassFrag newInstance(Bundle bundle) {
        FreemimumUpcomingPastLiveclassFrag fragment = new FreemimumUpcomingPastLiveclassFrag();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_freemium_upcoming_past_live_class, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        ViewPager viewPager = view.findViewById(R.id.viewPagerLiveClass);
        // Child fragments, because the pages live inside this fragment, which itself is a page of
        // the chapter screen's pager.
        viewPager.setAdapter(new AllFreemiumLiveClassPagerAdapter(getContext(), getChildFragmentManager(), 2, getArguments()));
        tabLayout.setupWithViewPager(viewPager);
    }
}
