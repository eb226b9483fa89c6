/*
 * Binds a list of tests to dashboard cards and opens the test launcher when a card is tapped. Each
 * bind names the test from its row position and writes that name back into the data object, so the
 * click handler passes the same name on. Start and end dates are cut to the text before the first
 * space and then formatted. The context must be a BaseActivity, because the click handler casts it
 * to open the next screen.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestListingData;

import java.util.ArrayList;

public class ActiveTestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<TestListingData> testList;

    public ActiveTestsAdapter(Context context, ArrayList<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvStartDate;
        public TextView tvEndDate;
        public NetworkImageView ivThumb;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvStartDate = itemView.findViewById(R.id.tvStartDate);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            cardView = itemView.findViewById(R.id.container);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_dashboard_test_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int position) {
        final ViewHolder holder = (ViewHolder) mHolder;
        final TestListingData testListingData = testList.get(position);

        // A null entry returns before anything is set, so a recycled holder keeps the previous
        // row's texts and click listener.
        if(testListingData == null)
            return;

        // Position 0 gives "Test-1" and position 4 gives "Test-5", so the names follow list order
        // rather than any test id.
        String testName = "Test-"+ (position + 1);

        holder.tvTitle.setText(testName);
        // The name is stored on the data object because the click handler at a later time reads it
        // back from there.
        testListingData.setTestDisplayName(testName);

        // The date fields are cleared first so that a recycled view never shows a stale date when
        // this test has none.
        holder.tvStartDate.setText("");
        if (!TextUtils.isEmpty(testListingData.getTestStartDate())) {
            // Splitting a non-empty string on a space always yields at least one element, so index
            // 0 exists. A value holding a date and then a time keeps only the date part.
            String[] areaStart = testListingData.getTestStartDate().split(" ");
            if (areaStart != null && areaStart.length > 0) {
                holder.tvStartDate.setText(CommonUtils.getFormattedDate(areaStart[0]));
            }
        }

        holder.tvEndDate.setText("");
        if (!TextUtils.isEmpty(testListingData.getTestEndDate())) {
            String[] areaEnd = testListingData.getTestEndDate().split(" ");
            if (areaEnd != null && areaEnd.length > 0) {
                holder.tvEndDate.setText(CommonUtils.getFormattedDate(areaEnd[0]));
            }
        }

        // Every card gets the same background and default icon, and no image URL is set here.
        holder.ivThumb.setBackgroundResource(R.drawable.fallback_gradeint_test_card_dashboard);
        holder.ivThumb.setDefaultImageResId(R.drawable.test_icon);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("passedTestName", testListingData.getTestDisplayName());
                bundle.putString("testId", testListingData.getTestId());
                bundle.putString("testType", testListingData.getTestType());
                bundle.putString("testFeature", testListingData.getTestFeature());
                // The test category is passed as a fixed value for every card in this list.
                bundle.putInt("testCategory", 15);

                bundle.putInt("IS_PAUSE", testListingData.getIsPause());

                // The navigation value tells the launcher which screen to show first.
                bundle.putString("testScreenNavigation", "TestInstruction");

                ((BaseActivity) context).openActivity(TestLauncherActivity.class, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return (testList == null || testList.isEmpty()) ? 0 : testList.size();
    }

}
