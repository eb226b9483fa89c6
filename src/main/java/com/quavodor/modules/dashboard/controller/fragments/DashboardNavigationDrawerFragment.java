/*
 * Builds and runs the dashboard's navigation drawer for subclasses. They call setUpNavigationView
 * first, which stores the drawer and navigation view, assign mSpinnerTv, and then call
 * setCoursesInNavigationViewMenu. That method splits the supported courses into a paid submenu and
 * a free submenu whose item ids are the course ids. As a result, any selected item that is not a
 * fixed entry is treated as a course: its id is saved in the application and DashboardActivity
 * reloads. Fixed entries open the QR scanner, whose result returns through onActivityResult to
 * QRCodeHandler, or the help and FAQ web pages. onResume refills the header's profile details.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.controller.WebViewActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.android_vision.barcodereader.BarcodeReaderActivity;
import com.quavodor.modules.android_vision.barcodereader.QRCodeHandler;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class DashboardNavigationDrawerFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * drawer and navigationView are assigned in setUpNavigationView; every later method and lambda
     * uses them, so that setup must run first.
     */
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Kept from the last menu build so handleCourseClicks can map a clicked item id back to its
     * course.
     */
    private List<CourseData> courseList;

    /**
     * Assigned by the subclass before the menu is built; it shows the selected course's name and
     * opens the drawer when tapped.
     */
    protected TextView mSpinnerTv;

    protected void setUpNavigationView(final View parentView, final Toolbar toolbar) {
        drawer = (DrawerLayout) parentView.findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) parentView.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }

    protected void setCoursesInNavigationViewMenu() {
        // With a null or empty course list nothing is built: no submenus, no header click
        // listener, and mSpinnerTv is left as it was.
        courseList = new ContentManager().getSupportedCourses();
        if (courseList != null && !courseList.isEmpty()) {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            // If the stored course id is not in the list, the course name is hidden and neither
            // submenu is filled.
            CourseData data = findSelectedCourseData(courseList, courseId);

            if (data != null) {
                mSpinnerTv.setText(data.getName());
                mSpinnerTv.setVisibility(View.VISIBLE);
                mSpinnerTv.setOnClickListener(v -> drawer.openDrawer(Gravity.START));

                //Menu for Subscribed and Unsubscribed Courses
                List<CourseData> subscribedCoursesList = new ArrayList<>();
                List<CourseData> freeCoursesList = new ArrayList<>();

                // Each course goes into exactly one list according to isPaidCourse, and the
                // original order is kept inside each list.
                for (int i = 0; i < courseList.size(); i++) {
                    CourseData tempCourse = courseList.get(i);
                    if (tempCourse.isPaidCourse()) {
                        subscribedCoursesList.add(tempCourse);
                    } else {
                        freeCoursesList.add(tempCourse);
                    }
                }

                Menu navigationOptionsMenu = navigationView.getMenu();
                setSubscribedCoursesDrawerMenu(subscribedCoursesList, navigationOptionsMenu);
                setFreeCoursesDrawerMenu(freeCoursesList, navigationOptionsMenu);

                // This works because each course menu item was added with the course id as its
                // item id.
                navigationView.setCheckedItem(courseId);
            } else {
                mSpinnerTv.setVisibility(View.GONE);
            }

            // The header opens the profile screen. As with menu picks, the drawer stays open on
            // 10-inch tablets and closes on other devices.
            navigationView.getHeaderView(0).setOnClickListener(v -> {
                openActivity(NavigationProfileActivity.class, null);
                if (!((BaseActivity) getActivity()).checkIsTablet10Inch()) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            });
        }
    }


    /**
     * Relies on the subscribed section being the submenu of the first top-level item. The section
     * is hidden when there are no paid courses.
     */
    private void setSubscribedCoursesDrawerMenu(List<CourseData> subscribedCoursesList, Menu navigationOptionsMenu) {
        if (subscribedCoursesList.isEmpty()) {
            navigationOptionsMenu.findItem(R.id.subscribedCourseMenuItem).setVisible(false);
        } else {
            SubMenu subscribedSubmenu = navigationOptionsMenu.getItem(0).getSubMenu();

            for (int i = 0; i < subscribedCoursesList.size(); i++) {
                CourseData tempCourse = subscribedCoursesList.get(i);

                // Item id is the course id and order is i + 1, so the courses appear in list
                // order.
                subscribedSubmenu.add(R.id.subscribedCourseGroup, tempCourse.getCourseId(), i + 1, tempCourse.getName());
            }

            // Exclusive checkable means checking one course in the group unchecks the others, like
            // radio buttons.
            subscribedSubmenu.setGroupCheckable(R.id.subscribedCourseGroup, true, true);
            // The icon loop walks the whole submenu, so it also covers any items the submenu
            // already held before these were added.
            for (int i = 0; i < subscribedSubmenu.size(); i++) {
                MenuItem menuItem = subscribedSubmenu.getItem(i);
                menuItem.setIcon(R.drawable.ic_folder_black_24dp);
            }

        }
    }

    /**
     * Same as the subscribed menu, but relies on the free section being the submenu of the second
     * top-level item.
     */
    private void setFreeCoursesDrawerMenu(List<CourseData> freeCoursesList, Menu navigationOptionsMenu) {
        if (freeCoursesList.isEmpty()) {
            navigationOptionsMenu.findItem(R.id.freeCourseMenuItem).setVisible(false);
        } else {
            SubMenu freeSubmenu = navigationOptionsMenu.getItem(1).getSubMenu();

            for (int i = 0; i < freeCoursesList.size(); i++) {
                CourseData tempCourse = freeCoursesList.get(i);

                freeSubmenu.add(R.id.exploreCourseGroup, tempCourse.getCourseId(), i + 1, tempCourse.getName());
            }

            freeSubmenu.setGroupCheckable(R.id.exploreCourseGroup, true, true);
            for (int i = 0; i < freeSubmenu.size(); i++) {
                MenuItem menuItem = freeSubmenu.getItem(i);
                menuItem.setIcon(R.drawable.ic_folder_black_24dp);
            }
        }
    }

    /**
     * Linear search that skips null entries and returns the first course with a matching id, or
     * null when none matches.
     */
    private CourseData findSelectedCourseData(final List<CourseData> courseList, final int selectedCourseId) {
        for (int i = 0; i < courseList.size(); i += 1) {
            final CourseData data = courseList.get(i);
            if (data != null && data.getCourseId() == selectedCourseId) {
                return data;
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPhoto();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns true, so the click counts as handled, without acting when the host is not a
        // BaseActivity, because the code below casts to it.
        if (!(getActivity() instanceof BaseActivity))
            return true;

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_scanner) {
            Intent barcodeIntent = new Intent(getActivity(), BarcodeReaderActivity.class);
            // The scan result comes back to onActivityResult under this same request code.
            startActivityForResult(barcodeIntent, BarcodeReaderActivity.QR_CODE_READ_REQUEST_CODE);
        } else if (id == R.id.nav_about) {
            // The about item only shows the app version.
        } else if (id == R.id.nav_help) {
            if (getActivity() != null) {
                Intent webUrlIntent = new Intent(getActivity(), WebViewActivity.class);
                webUrlIntent.putExtra("webUrl", CommonConstants.HELP_WEB_PAGE);
                openActivity(webUrlIntent);
            }
        } else if (id == R.id.nav_faq) {
            if (getActivity() != null) {
                Intent webUrlIntent = new Intent(getActivity(), WebViewActivity.class);
                webUrlIntent.putExtra("webUrl", CommonConstants.FAQ_WEB_PAGE);
                openActivity(webUrlIntent);
            }

        } else {
            handleCourseClicks(item);
        }


        // On devices other than 10-inch tablets the drawer closes after any pick; on those tablets
        // it stays open.
        if (!((BaseActivity) getActivity()).checkIsTablet10Inch()) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    private void handleCourseClicks(MenuItem item) {
        // Expects the id to be in courseList, since the course items were built from that list.
        int courseId = item.getItemId();
        item.setChecked(true);

        final CourseData data = findSelectedCourseData(courseList, courseId);
        mSpinnerTv.setText(data.getName());

        // The course id is saved only if it changed, but the reload runs either way; the host must
        // be a DashboardActivity.
        if (courseId != QuavodorApplication.getInstance().getCourseId()) {
            QuavodorApplication.getInstance().setCourseId(courseId);
        }

        ((DashboardActivity) getActivity()).reloadActivity();
    }

    /**
     * The class line reads "board - grade", for example a board "B" and grade "G" give "B - G", or
     * just the grade when the board is empty. Every exception in here is caught and ignored, so a
     * failure leaves the header partly filled instead of crashing onResume.
     */
    private void refreshPhoto() {
        try {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvName)).setText(ProfileUtils.getNameString().trim());
                if (!TextUtils.isEmpty(newProfileData.getBoardName()))
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvClass)).setText(
                            newProfileData.getBoardName() + " - " + newProfileData.getGradeName());
                else
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvClass)).setText(newProfileData.getGradeName());
            }

            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvEditProfile)).setOnClickListener(v -> {
                openActivity(ProfileActivity.class, null);
            });

            //change version number string to be format Version x.y.z
            navigationView.getMenu().findItem(R.id.nav_about).setTitle("Version " + AppUtils.getAppVersionName(getActivity()));
            ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
            ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.ivUserProfileImage)).setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), imageLoader);

        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the scanner's request code, a RESULT_OK result and an attached activity,
        // then passes the "result" string extra to QRCodeHandler.
        if (requestCode == BarcodeReaderActivity.QR_CODE_READ_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (getActivity() != null) {
                    QRCodeHandler qrCodeHandler = new QRCodeHandler(getActivity());
                    qrCodeHandler.handleResult(data.getStringExtra("result"));
                }
            }
        }
    }
}
