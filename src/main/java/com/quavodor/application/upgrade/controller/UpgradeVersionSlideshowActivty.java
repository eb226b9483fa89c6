/*
 * Minimal screen that shows the pages of an AppVersionStatusData from the intent's "data" extra in
 * a ViewPager. It uses the same ScreenPagerAdapter as the pager activity but has no indicators,
 * message or buttons. Without extras the pager gets no adapter.
 */
package com.quavodor.application.upgrade.controller;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;

public class UpgradeVersionSlideshowActivty extends BaseActivity  {
	private ViewPager viewPager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
   		initializeUi();
	}
	
	
	private void initializeUi() {
		setContentView(R.layout.activity_upgrade_version_page_detail);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		getBundleArguments();
	}

	
	private void getBundleArguments() {
		if( getIntent() != null && getIntent().getExtras() != null){
			Bundle b = getIntent().getExtras();
			AppVersionStatusData upgradetData = (AppVersionStatusData) b.getSerializable("data");
			viewPager.setAdapter(new ScreenPagerAdapter(this, upgradetData));
    	}	
	}
}
