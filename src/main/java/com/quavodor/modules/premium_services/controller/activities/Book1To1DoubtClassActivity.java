/*
 * Screen that shows a tabbed pager of booking pages once the chapter list for the current course
 * has been fetched. onCreate wires the toolbar, tabs and pager, then getTimeClash shows a progress
 * bar and asks PremiumServicesManager for all chapters; the answer comes back through this
 * activity's OnAPIResponseListener callbacks. Only a successful response tagged GET_ALL_CHAPTERS
 * fills the public chapterArrayList and then attaches the pager adapter, so the pager has no pages
 * before that point. Error callbacks show a dialog and hide the progress bar, leaving the pager
 * empty.
 */
package com.quavodor.modules.premium_services.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.premium_services.controller.adapter.ViewPager1to1DoubtClassAdapter;
import com.quavodor.modules.premium_services.model.data.LiveClassChapter;
import com.quavodor.modules.premium_services.model.manager.PremiumServicesManager;
import com.quavodor.modules.premium_services.model.parser.PremiumServicesParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;

public class Book1To1DoubtClassActivity extends BaseActivity implements OnAPIResponseListener {

    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager1to1DoubtClassAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    /**
     * Public, and filled before the adapter is attached, so pages built by the adapter can already
     * read it; it stays null until the first successful chapters response.
     */
    public ArrayList<LiveClassChapter> chapterArrayList;
    /**
     * The set exactly as the parser returned it; its iteration order decides the order of
     * chapterArrayList.
     */
    private Set<LiveClassChapter> chapterDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_121_doubt_class);

        toolbar = findViewById(R.id.toolbar);
        tabs = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.progressBar);

        viewPager = findViewById(R.id.viewPager);
        // Created here but attached only in onAPIResponse, so the pager builds no pages before the
        // chapters exist.
        viewPagerAdapter = new ViewPager1to1DoubtClassAdapter(getSupportFragmentManager());

        // Linking the tabs before the pager has an adapter works because TabLayout rebuilds its
        // tabs when the pager's adapter is set later.
        tabs.setupWithViewPager(viewPager);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs on every onCreate, including when the activity is recreated, so the chapters are
        // fetched again each time.
        getTimeClash();
    }

    /**
     * Sends the course id, the purchased live-class subject ids for that course, the stored batch
     * id and today's date; the tag string must match the case label in onAPIResponse, or the
     * response is ignored.
     */
    public void getTimeClash(){
        showProgressBar(progressBar);

        // Eight digits, year then month then day, taken in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        PremiumServicesManager premiumServicesManager = new PremiumServicesManager(new PremiumServicesParser(), this);
        premiumServicesManager.getAllChapters("GET_ALL_CHAPTERS",QuavodorApplication.getInstance().getCourseId(),new ProductManager().getPurchasedLiveClassSubjectIds(QuavodorApplication.getInstance().getCourseId()), SharedPrefUtils.getBatchId(),sdf.format(System.currentTimeMillis()));
    }

    @Override
    public void onInternalServerError(String responseString, String requestTag) {
        // The pager stays without an adapter here, so the screen shows only the dialog and empty
        // tabs.
        showOutputDialog(responseString);
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException jse, String requestTag) {
        showOutputDialog(jse.getMessage());
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Hidden before any checks so the spinner also clears for a null or failed response; a
        // null appData does nothing else.
        hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "GET_ALL_CHAPTERS":
                        // The cast checks only that the data is a Set; element types are checked
                        // only where the items are later used as LiveClassChapter.
                        chapterDataSet = (Set<LiveClassChapter>) appData.getData();
                        chapterArrayList = new ArrayList<>(chapterDataSet);
                        // Attached only after chapterArrayList is set; a second successful
                        // response attaches the same adapter again and rebuilds the pages.
                        viewPager.setAdapter(viewPagerAdapter);
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Public entry point that moves the pager back to its first page.
     */
    public void showFirstPage(){
        viewPager.setCurrentItem(0);
    }

}
