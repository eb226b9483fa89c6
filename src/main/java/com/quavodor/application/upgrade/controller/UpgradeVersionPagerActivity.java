/*
 * Shows the upgrade or advertisement pages carried in the intent's "data" extra: a ViewPager with
 * a row of dot indicators, a message, and buttons configured by the status value. The back key
 * does nothing, so the screen closes only through its buttons. onCreate builds the UI first, which
 * reads the extras and fills the pager, and only then attaches the page-change listener. When the
 * screen is destroyed, the shared ad bundle on the application object is cleared.
 */
package com.quavodor.application.upgrade.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.upgrade.model.data.AppVersionStatusData;
import com.quavodor.application.utilities.AppUtils;

import java.util.ArrayList;

public class UpgradeVersionPagerActivity extends BaseActivity {
	private AppVersionStatusData appData;
	private ViewPager viewPager;
	private TextView tvMessage;
	private Button btnUpdate;
	private LinearLayout llPageIndicator;

	private ScreenPagerAdapter _adapter;

	private String message;

	/**
	 * Status strings found in the reply's status field; both this screen and the sync service
	 * switch on them.
	 */
	public interface VersionUpdateStatus {
		String SUPPORTED = "supported";
		String PARTIALLY_SUPPORTED = "partially-supported";
		String NOT_SUPPORTED = "not-supported";
		String COMMING_SOON = "coming-soon";
		String ADVERTISEMENT = "advertisement";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeUi();

		setListener();
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the bundle the sync service stored, so the application object no longer holds it
		// after this screen ends.
		QuavodorApplication.getInstance().setAdBundle(null);
	}

	private void initializeUi() {
		setContentView(R.layout.activity_upgrade_version_pager);

		viewPager = (ViewPager) findViewById(R.id.viewPagerImage);
		llPageIndicator = (LinearLayout) findViewById(R.id.llPageIndicator);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		getBundleArguments();
	}

	/**
	 * Adds one hollow circle per image, each with 10px top and left margins. The row is made
	 * visible only when the list is non-empty.
	 */
	private void createPageIndicators(ArrayList<String> lstImage) {
		ImageView[] circles = new ImageView[lstImage.size()];

		for (int i = 0; i < lstImage.size(); i++) {
			circles[i] = new ImageView(this);
			circles[i].setImageResource(R.drawable.shape_holo_circle);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			circles[i].setLayoutParams(params);

			params.setMargins(10, 10, 0, 0);

			llPageIndicator.addView(circles[i]);
		}

		if (lstImage.size() > 0) {
			llPageIndicator.setVisibility(View.VISIBLE);
		}

	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Every dot is reset to hollow and the one at the selected position is filled. The
			// indices line up because setAdapter creates one dot per image url.
			public void onPageSelected(int position) {

				if (llPageIndicator.getChildCount() < 0)
					return;

				for (int i = 0; i < llPageIndicator.getChildCount(); i++) {
					ImageView img = (ImageView) llPageIndicator.getChildAt(i);
					img.setImageResource(R.drawable.shape_holo_circle);
				}

				ImageView img = (ImageView) llPageIndicator.getChildAt(position);
				img.setImageResource(R.drawable.shape_fill_circle);

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void getBundleArguments() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			appData = (AppVersionStatusData) b.getSerializable("data");

			setAdapter();

			handleAddStaus();
		}
	}

	private void setAdapter() {
		// getData() is cast to a list of image url strings, and its size sets how many dots are
		// created.
		ArrayList<String> imageUrls = (ArrayList<String>) appData.getData();
		message = appData.getMessage();

		if (message != null) {
			tvMessage.setText(message);
		}

		_adapter = new ScreenPagerAdapter(this, appData);
		viewPager.setAdapter(_adapter);
		createPageIndicators(imageUrls);

		// The first dot is filled by hand because the page listener is attached only after
		// initializeUi returns, so selecting item 0 here triggers no listener.
		viewPager.setCurrentItem(0);
		ImageView img = (ImageView) llPageIndicator.getChildAt(0);
		img.setImageResource(R.drawable.shape_fill_circle);

		// With one dot or none the row is hidden but keeps its space, because it uses INVISIBLE
		// rather than GONE.
		if (llPageIndicator.getChildCount() <= 1) {
			llPageIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Supported and partially-supported statuses fall through unchanged, leaving both buttons as
	 * laid out.
	 */
	private void handleAddStaus() {
		String status = appData.getStatus();

		switch (status) {
			case VersionUpdateStatus.COMMING_SOON:
				btnUpdate.setVisibility(View.GONE);
				findViewById(R.id.llUpdate).setVisibility(View.GONE);
				break;

			case VersionUpdateStatus.ADVERTISEMENT:
				String text = appData.getText();

				btnUpdate.setText(text);
				// For advertisements, this listener replaces the button's earlier click handling.
				// It saves the ad id, closes the screen and opens the ad url with a view intent,
				// and it ignores the case where no app can handle the url.
				btnUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							AppUtils.setVersionUpdateAdId(UpgradeVersionPagerActivity.this, appData.getId());
							finish();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appData.getUrl()));
							openActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
				break;

			case VersionUpdateStatus.NOT_SUPPORTED:
				Button btnSkip = (Button) findViewById(R.id.btnSkip);
				btnSkip.setVisibility(View.GONE);
				findViewById(R.id.llSkip).setVisibility(View.GONE);
				break;
		}
	}


	/**
	 * Any status except not-supported saves the ad id, so the sync service will not store this
	 * item again. Skip closes the screen. Update opens the store listing, and closes the screen
	 * too unless the status is not-supported, in which case the screen stays open behind the
	 * store.
	 */
	public void onClickView(View v) {
		String status = appData.getStatus();

		if (!status.equals(VersionUpdateStatus.NOT_SUPPORTED)) {
			AppUtils.setVersionUpdateAdId(this, appData.getId());
		}

		int id = v.getId();
		if (id == R.id.btnSkip) {
			finish();
		} else if (id == R.id.btnUpdate) {
			AppUtils.showInMarket(UpgradeVersionPagerActivity.this, getApplication().getPackageName());
			if (!status.equals(VersionUpdateStatus.NOT_SUPPORTED)) {
				finish();
			}
		}
	}
}
