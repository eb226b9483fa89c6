/*
 * Hosts a single TestPracticeQuestionFragment built from the intent extras and returns the
 * questions it updated to the caller. The fragment reports changes through setUpdateQuestionsId.
 * The map is kept across state saves and, on back, is wrapped in AppData under
 * "updatedQuestionsList" as a RESULT_OK result. In onCreate, initViews must run before
 * setupToolbar, which uses the toolbar, and initData before renderQuestion, so the fragment sees a
 * chapterName.
 */
package com.quavodor.modules.test.neet.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.HashMap;

public class TestPracticeActivity extends BaseActivity implements TestPracticeQuestionFragment.OnFragmentInteractionListener {
    private TextView tvSubmit;
    private FloatingActionButton fab;
    private View fabSubmit;
    private Toolbar toolbar;
    /**
     * Questions changed during practice, keyed by Integer. It stays null until the fragment
     * reports or a saved state restores it.
     */
    private HashMap<Integer, TestQuestionData> updatedQuestionsMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        setupToolbar();
        // On recreation the fragment manager restores the fragment itself, so only the map is read
        // back here.
        if (savedInstanceState == null) {
            renderQuestion();
        } else {
            updatedQuestionsMap = (HashMap<Integer, TestQuestionData>) savedInstanceState.getSerializable("updatedQuestionsList");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("updatedQuestionsList", updatedQuestionsMap);
    }

    @Override
    protected void setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Uses three colour stops: blue, blue, teal.
        setGradient(toolbar,Color.parseColor("#26A9E1"), Color.parseColor("#12C0BE"));
    }

    private void renderQuestion() {
        commitFragment(TestPracticeQuestionFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * replace keeps at most one fragment in the container; committing allowing state loss avoids
     * an exception if this runs after state is saved.
     */
    private void commitFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.rlQuestionContainer, fragment);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        Bundle bundle = new Bundle();
        bundle.putString("chapterName", "Cell Structure and Foundation");
        // Adds a fixed chapterName to the intent extras when the caller supplied none.
        if (!getIntent().hasExtra("chapterName")) {
            getIntent().putExtras(bundle);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_test_practice);
        this.tvSubmit = findViewById(R.id.tvSubmit);
        toolbar = findViewById(R.id.toolBar);

    }

    /**
     * When the same map instance is passed again it is just kept, since it already holds every
     * entry.
     */
    @Override
    public void setUpdateQuestionsId(HashMap<Integer, TestQuestionData> updatedQuestionsMap) {
        // After a restore the fragment's map holds only the questions submitted since, so they
        // are added to the restored ones.
        if (this.updatedQuestionsMap != null && this.updatedQuestionsMap != updatedQuestionsMap) {
            this.updatedQuestionsMap.putAll(updatedQuestionsMap);
        } else {
            this.updatedQuestionsMap = updatedQuestionsMap;
        }
    }

    @Override
    public void setToolbarTitle(String toolbarTitle) {
        // A null, empty or literal "null" title leaves the current title unchanged.
        if (toolbar != null && !TextUtils.isEmpty(toolbarTitle) && !toolbarTitle.equalsIgnoreCase("null")) {
            toolbar.setTitle(toolbarTitle);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * The three colours are spaced evenly along the gradient. With startColor repeated, the first
     * half is solid startColor and the second half blends into midColor, running bottom-left to
     * top-right.
     */
    private void setGradient(View view, int startColor, int midColor) {
        int[] colors = {startColor, startColor, midColor};
        android.graphics.drawable.GradientDrawable.Orientation orientation = android.graphics.drawable.GradientDrawable.Orientation.BL_TR;
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable(orientation, colors);
        view.setBackgroundDrawable(gd);
    }

    /**
     * The result is set before super so it is in place when the activity finishes; the toolbar
     * arrow also goes through here. The wrapped map may be null if nothing was reported.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        AppData appData = new AppData();
        appData.setData(updatedQuestionsMap);
        bundle.putSerializable("updatedQuestionsList", appData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
