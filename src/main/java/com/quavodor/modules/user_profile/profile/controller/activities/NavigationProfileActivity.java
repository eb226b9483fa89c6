/*
 * Hosts the profile screen: onCreate sets the layout and places a ProfileFragment in the container
 * view. A fragment already registered under the class's simple-name tag is reused; otherwise a new
 * one is created.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.dashboard.controller.fragments.ProfileFragment;

public class NavigationProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    public void initUi(){
        setContentView(R.layout.activity_navigation_profile);
        setProfileFragment();
    }

    public void setProfileFragment() {
        setStatusBarColor();
        setFragment(this.getProfileFragment() == null ? new ProfileFragment() : this.getProfileFragment(), ProfileFragment.class.getSimpleName());
    }

    private void setFragment(Fragment fragment, String fragment_name) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment_name);
        // Commits even after the activity state was saved, so this replace can be lost if the
        // activity is restored from that saved state.
        transaction.commitAllowingStateLoss();
    }
    /**
     * Returns null while no fragment carries the tag, as on a first launch.
     */
    public ProfileFragment getProfileFragment() {
        return (ProfileFragment) this.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName());
    }
}
