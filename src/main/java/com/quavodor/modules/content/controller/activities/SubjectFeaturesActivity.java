/*
 * Shows one subject feature screen: it reads the subject and course ids from the launch extras,
 * looks up the subject for the toolbar title, and fills the container with a listing fragment
 * picked by the testCategory extra. onCreate sets the layout before the toolbar lookup, because
 * setupToolbar finds its toolbar in that layout. When the intent carries no extras at all, the
 * dashboard is opened instead. The chosen fragment gets the same extras bundle unchanged.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes.controller.fragments.UpcomingPastLiveClassFragment;
import com.quavodor.modules.test.main_test.controller.fragments.BoardPapersSolutionTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.LtsTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.SamplePaperTestListingFragment;

public class SubjectFeaturesActivity extends BaseActivity {
    private Toolbar toolbar;
    private Subject subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, since setupToolbar calls findViewById on this
        // layout.
        initViews();
        if (initSubjectData()) {
            setupToolbar();
            setFeatureScreen();
        } else {
            // With no extras there is nothing to show, so control passes to DashboardActivity
            // through openActivityClearTask.
            openActivityClearTask(DashboardActivity.class, null);
        }


    }

    /**
     * Returns true whenever extras exist, even if the ids are missing; missing ids default to 0.
     * The ids are passed as strings, for example courseId 12 and subjectId 5 become "12" and "5".
     * The lookup can return null, and setupToolbar checks for that.
     */
    private boolean initSubjectData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            int subjectId = bundle.getInt("subjectId", 0);
            int courseId = bundle.getInt("courseId", 0);
            subject = new ContentManager().getSubjectByCourseAndSubjectId(courseId+"", subjectId+"");
            return true;
        } else  {
            return false;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_subject_feature);
    }

    @Override
    protected void setupToolbar() {
        toolbar = findViewById(R.id.tlbSearch);
        // Zero insets let the toolbar content start at the very edge instead of after the default
        // inset.
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        // The title is set only when the lookup found a subject; otherwise it is left unchanged.
        if (subject != null)
            toolbar.setTitle(subject.getSubjectName());

    }

    private void setFeatureScreen() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        // The default of -1 matches no case, so no fragment is committed.
        int testCategory = bundle.getInt("testCategory", -1);
        int mSubject = bundle.getInt("subjectId", 0);
        Fragment fragment = null;
        // Example: testCategory 6 selects SamplePaperTestListingFragment, and 30 selects the live
        // class listing scoped to a subject.
        switch (testCategory) {
            case 0:
                //Board paper Solutions
                fragment = BoardPapersSolutionTestListingFragment.newInstance(getIntent().getExtras());
                break;
            case 2:
                // LTS Tests
                fragment = LtsTestListingFragment.newInstance(getIntent().getExtras());
                break;
            case 6:
                fragment = SamplePaperTestListingFragment.newInstance(getIntent().getExtras());
                break;
            case 30:
                //Live Class
                fragment = UpcomingPastLiveClassFragment.newInstance(getIntent().getExtras(), UpcomingPastLiveClassFragment.ScreenItemType.SUBJECT);
                break;

            // An unknown category leaves fragment null, which commitFragment ignores, so the
            // container stays empty.
            default:
                break;
        }
        commitFragment(fragment);
    }


    private void commitFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace swaps out whatever fragment rlContainer already holds rather than stacking a
            // second one.
            fragmentTransaction.replace(R.id.rlContainer, fragment);
            try {
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // is saved, at the cost that the change may be lost on restore; any exception is
                // printed and swallowed.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
