/*
 * Lists questions from the application-wide question map, giving the adapter the map and the tab
 * title that newInstance stored in the arguments. onCreate reads that title, so the fragment must
 * be built through newInstance. When the map is null or empty, no adapter is set and the list
 * stays empty.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.controller.adapter.QuestionListAdapter;

import java.util.HashMap;

public class QuestionListFragment extends Fragment {
    /**
     * Set in onCreate from the "clikedTabTitle" argument and passed unchanged to the adapter.
     */
    String clikedTabTitle;

    public static QuestionListFragment
            newInstance(String clikedTabTitle) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putString("clikedTabTitle", clikedTabTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clikedTabTitle = getArguments().getString("clikedTabTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionlisting, container, false);
        ListView lvQuestionList = view.findViewById(R.id.lvQuestionList);

        // The map is shared through the application object, so it shows whatever was stored there
        // before this view was created.
        HashMap questionDataList =
                QuavodorApplication.getInstance().getQuestionListMap();
        if (questionDataList != null && questionDataList.size() > 0) {
            lvQuestionList.setAdapter(
                    new QuestionListAdapter(getActivity(), questionDataList, clikedTabTitle));
        }
        return view;

    }

}
