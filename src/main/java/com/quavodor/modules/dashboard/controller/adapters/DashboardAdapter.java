/*
 * Renders the dashboard as one RecyclerView whose rows are AppData items, each choosing its layout
 * and binding through the integer returned by getMnCardType. onCreateViewHolder maps each type to
 * a layout and holder class, and onBindViewHolder switches on the same type to fill it, often by
 * placing a horizontal or grid inner RecyclerView with its own adapter over a SectionCard's items.
 * The item list is held by reference and changed in place by refreshRecentStudied,
 * refreshTopHeaderLiveClassData and remove, each of which then notifies the adapter so rows
 * rebind. Many click handlers cast the context to BaseActivity, and one to DashboardActivity, so
 * the adapter must be built with such an activity. The notice board batch id string is worked out
 * once in the constructor and handed to every notice board inner adapter.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.controller.fragments.RateAppBottomSheetFragment;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.live_classes.controller.SelectLiveClassBatchActivity;
import com.quavodor.modules.live_classes.model.data.AttendanceWrapper;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.noticeboard.adapters.NoticeBoardItemAdapter;
import com.quavodor.modules.noticeboard.controller.NoticeBoardActivity;
import com.quavodor.modules.premium_services.controller.adapter.DashboardPremiumServicesCardsAdapter;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.store.controller.DashboardPremiumCardsAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Besides inflating layouts and reading strings, this is cast to BaseActivity for navigation,
     * toasts and the fragment manager, to DashboardActivity for the doubts card and to Activity
     * for the share text, so it must be an activity of those types.
     */
    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so refreshRecentStudied and remove
     * change the caller's list as well; a null list is treated as empty by getItemCount and
     * getItem.
     */
    private List<AppData> dashboardItemsList;
    /**
     * Stays null when the user has no current-grade paid course ids; otherwise holds the
     * comma-separated batch ids from LiveClassManager, or "0" when that lookup yields nothing.
     */
    private String batchIdsForNoticeboard;

    public DashboardAdapter(Context context, List<AppData> dashboardItemsList) {
        this.context = context;
        this.dashboardItemsList = dashboardItemsList;
        // Runs once before any binding, so every notice board card bound later gets the same batch
        // id value.
        initBatchIds();
    }

    /**
     * Chains three managers: supported course ids from ContentManager are filtered by
     * ProductManager to paid ids for the current grade, and LiveClassManager turns those ids into
     * one comma-separated batch id string.
     */
    private void initBatchIds() {
        ProductManager pm = new ProductManager();
        ContentManager cm = new ContentManager();
        LiveClassManager lcm = new LiveClassManager();
        Set<Integer> mySupportedCourseIds = cm.getSupportedCourseIds();
        Set<Integer> validPaidCourseIds = pm.getCurrentGradePaidCourseIds(mySupportedCourseIds);
        // With no paid course ids the batch lookup is skipped and the field keeps its default
        // null.
        if (!validPaidCourseIds.isEmpty()) {
            batchIdsForNoticeboard = lcm.getCommaSeparatedBatchIdsFor(validPaidCourseIds);
            // An empty lookup result is replaced by "0", so paid courses that have no batches
            // still give the notice board adapter a non-empty id value.
            if (TextUtils.isEmpty(batchIdsForNoticeboard)) {
                batchIdsForNoticeboard = "0";
            }
        }
    }

    /**
     * Each view type number maps to one layout and one holder class, and onBindViewHolder casts
     * the holder on the same number, so a type added here needs a matching bind case that expects
     * the same holder class. Types 2, 3, 5, 9, 11, 15, 23 and 26 all reuse the section card layout
     * and SectionCardViewHolder and differ only in how they are bound.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_top_ongoing_live_class, parent, false);
                viewHolder = new DashboardAdapter.DashboardLiveClassCardViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new DashboardAdapter.SectionCardViewHolder(view);
                break;

            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new DashboardAdapter.SectionCardViewHolder(view);
                break;

            case 24:
                view = LayoutInflater.from(context).inflate(R.layout.view_top_header_free_trial_cards, parent, false);
                viewHolder = new TopHeaderFreeTrialCardViewHolder(view);
                break;

            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_placeholder, parent, false);
                viewHolder = new DashboardAdapter.LiveClassPlaceHolder(view);
                break;
            case 25:
                view = LayoutInflater.from(context).inflate(R.layout.select_batch_dashboard_card, parent, false);
                viewHolder = new SelectBatchViewHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new DashboardAdapter.SectionCardViewHolder(view);
                break;
            case 9:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new DashboardAdapter.SectionCardViewHolder(view);
                break;
            // Four header types share one layout and holder; binding only sets a different header
            // text for each of them.
            case 6:
            case 12:
            case 14:
            case 16:
                view = LayoutInflater.from(context).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(view);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.m_db_subject_view_layout, parent, false);
                viewHolder = new SubjectViewHolder(view);
                break;
            case 10:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_test_adapter_item_place_holder, parent, false);
                viewHolder = new ActiveTestsPlaceHolder(view);
                break;
            case 19:
                view = LayoutInflater.from(context).inflate(R.layout.popular_videos_placeholder, parent, false);
                viewHolder = new PopularVideosPlaceHolder(view);
                break;
            case 22:
                view = LayoutInflater.from(context).inflate(R.layout.noticeboard_placeholder, parent, false);
                viewHolder = new NoticeBoardPlaceHolder(view);
                break;
            case 15:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new SectionCardViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new SectionCardViewHolder(view);
                break;
            // Uses the same view-more card layout as types 17 and 18 but its own holder class,
            // bound by setOnDemandFeatureData.
            case 13:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_view_more_card, parent, false);
                viewHolder = new OnDemandFeatureViewHolder(view);
                break;
            case 23:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new SectionCardViewHolder(view);
                break;
            case 26:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                viewHolder = new SectionCardViewHolder(view);
                break;
            // The share card (17) and rate card (18) share one layout and holder; text, icon,
            // gradient and click action are all set during binding.
            case 17:
            case 18:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_view_more_card, parent, false);
                viewHolder = new MoreFeatureViewHolder(view);
                break;
            case 20:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_attendace_item_place_holder, parent, false);
                viewHolder = new AttendancePlaceHolder(view);
                break;
            case 21:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_attendance_layout, parent, false);
                viewHolder = new AttendanceViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Reads the type again from the item at this position and casts the holder to the class
     * onCreateViewHolder built for that type, so the item's card type must not change between
     * creation and binding. Many cases install a new inner adapter on every bind rather than
     * updating an existing one.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 24:
                setTopHeaderFreeTrialData(holder);
                break;

            // Type 25: tapping the whole card opens SelectLiveClassBatchActivity through
            // BaseActivity.openActivityClearTask with no extras.
            case 25:
                ((SelectBatchViewHolder) holder).container.setOnClickListener(view -> {
                    ((BaseActivity) context).openActivityClearTask(SelectLiveClassBatchActivity.class, null);
                });
                break;

            case 1:
                setOnGoingLiveClassData(holder, position);
                break;

            // Type 2 hides View all and titles the card "Upcoming live classes"; the inner list is
            // only configured when the section has items, so an empty section sets no adapter
            // here.
            case 2:
                SectionCardViewHolder sectionCardViewHolder = (SectionCardViewHolder) holder;
                sectionCardViewHolder.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolder.tvTitle.setText("Upcoming live classes");
                List itemsTop = ((SectionCard) getItem(position)).getSectionItems();
                if (!itemsTop.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolder.innerRecyclerView;
                    // setHasFixedSize tells the inner list that its own size does not depend on
                    // the adapter's contents, and disabling nested scrolling keeps the horizontal
                    // inner list from passing its scroll events up to the outer list.
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    innerRecyclerView.setNestedScrollingEnabled(false);
                    innerRecyclerView.setAdapter(new UpcomingLiveClassAdapter(context, itemsTop));
                }
                break;

            // Type 3 free trial classes: the items are read as FreeLiveClassItem and copied into a
            // new ArrayList before going to LiveClassFreemiumDashboardAdapter, so that adapter
            // does not share the section's list object.
            case 3:
                SectionCardViewHolder sectionCardViewHolderTADD = (SectionCardViewHolder) holder;
                sectionCardViewHolderTADD.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolderTADD.tvTitle.setText(" FREE TRIAL CLASSES ");
                List<FreeLiveClassItem> freeLiveClassItems = ((SectionCard) getItem(position)).getSectionItems();
                if (!freeLiveClassItems.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolderTADD.innerRecyclerView;
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    innerRecyclerView.setNestedScrollingEnabled(false);
                    LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter("Dashboard", innerRecyclerView, context, new ArrayList<FreeLiveClassItem>(freeLiveClassItems), true, false, null, null);
                    innerRecyclerView.setAdapter(liveClassFreemiumDashboardAdapter);
                }
                break;

            // Type 9 offers: a GridLayoutManager with span count 1 in horizontal orientation lays
            // the cards out as a single sideways row; the raw list is cast to ArrayList, so
            // getSectionItems must return one here.
            case 9:
                SectionCardViewHolder sectionCardViewHolderOffers = (SectionCardViewHolder) holder;
                sectionCardViewHolderOffers.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolderOffers.tvTitle.setText("OFFERS AND MORE");
                List itemsOffers = ((SectionCard) getItem(position)).getSectionItems();
                if (!itemsOffers.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolderOffers.innerRecyclerView;
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false));
                    innerRecyclerView.setAdapter(new DashboardPremiumCardsAdapter(context, (ArrayList) itemsOffers));
                }
                break;

            // Header types 6, 12, 14 and 16 differ only in the text set on rowHeaderTv.
            case 6:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("SUBJECTS");
                break;
            // Placeholder types 0, 10, 19, 20 and 22 bind no data; they only start the shimmer on
            // the holder's ShimmerFrameLayout.
            case 0:
                LiveClassPlaceHolder liveClassPlaceHolder = (LiveClassPlaceHolder) holder;
                liveClassPlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;
            case 10:
                ActiveTestsPlaceHolder activeTestsPlaceHolder = (ActiveTestsPlaceHolder) holder;
                activeTestsPlaceHolder.shimmer_view_container_active_test.startShimmerAnimation();
                break;
            case 19:
                PopularVideosPlaceHolder popularVideosPlaceHolder = (PopularVideosPlaceHolder) holder;
                popularVideosPlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;
            case 20:
                AttendancePlaceHolder attendancePlaceHolder = (AttendancePlaceHolder) holder;
                attendancePlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;
            case 22:
                NoticeBoardPlaceHolder noticeBoardPlaceHolder = (NoticeBoardPlaceHolder) holder;
                noticeBoardPlaceHolder.shimmer_view_container.startShimmerAnimation();
                break;
            case 13:
                setOnDemandFeatureData(holder);
                break;
            // Type 15 popular videos: span count 2 with horizontal orientation gives two rows that
            // scroll sideways together, e.g. six videos fill three columns of two.
            case 15:
                SectionCardViewHolder sectionCardViewHolderPC = (SectionCardViewHolder) holder;
                sectionCardViewHolderPC.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolderPC.tvTitle.setText(context.getString(R.string.popular_videos_text));
                List itemsPC = ((SectionCard) getItem(position)).getSectionItems();
                if (!itemsPC.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolderPC.innerRecyclerView;
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
                    innerRecyclerView.setAdapter(new PopularVideosAdapter(context, (ArrayList) itemsPC));
                }
                break;
            // Type 7 is a single Subject item rather than a SectionCard; icon and background
            // gradient are only applied when the inflated layout has ivSubjectOuter.
            case 7:
                SubjectViewHolder subjectViewHolder = (SubjectViewHolder) holder;
                Subject subject = ((Subject) getItem(position));
                subjectViewHolder.mSubNamesTv.setText(subject.getSubjectName());
                if (subjectViewHolder.ivSubjectOuter != null) {
                    setSubjectIcon(position, subjectViewHolder.ivSubjectOuter);
                    setGradient(position, subject, subjectViewHolder.ivSubjectOuter);
                }

                // The listener keeps the position from this bind and re-reads the item at click
                // time; the bundle carries the Subject as a Serializable plus the application's
                // course id and the subject's id, both turned into strings by concatenation.
                subjectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Subject clickedSubject = (Subject) getItem(position);

                        // The intent names its target with the application context and adds
                        // FLAG_ACTIVITY_NEW_TASK before BaseActivity.openActivity starts it.
                        Intent intent = new Intent(context.getApplicationContext(), SubjectDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("passedSubject", clickedSubject);
                        bundle.putString("courseId", QuavodorApplication.getInstance().getCourseId()+"");
                        bundle.putString("subjectId", clickedSubject.getSubjectId()+"");
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((BaseActivity) context).openActivity(intent);
                    }
                });

                break;
            // Type 26 premium services uses the same single-row horizontal grid as the offers
            // card, with DashboardPremiumServicesCardsAdapter over the section's ArrayList.
            case 26:
                SectionCardViewHolder sectionCardViewHolderPS = (SectionCardViewHolder) holder;
                sectionCardViewHolderPS.tvViewAll.setVisibility(View.GONE);
                List itemsPS = ((SectionCard) getItem(position)).getSectionItems();
                sectionCardViewHolderPS.tvTitle.setText("PREMIUM SERVICES");
                if (!itemsPS.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolderPS.innerRecyclerView;
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false));
                    innerRecyclerView.setAdapter(new DashboardPremiumServicesCardsAdapter(context, (ArrayList) itemsPS));
                }
                break;
            case 21:
                setAttendanceData(holder, position);
                break;
            case 5:
                setRecentStudiedData(holder, position);
                break;
            case 11:
                setTestRecyclerViewData(holder, position);
                break;
            // Type 23 notice board is the only section card that turns on View all and the detail
            // line; the header text and View all click come from setNoticeBoardHeaderData.
            case 23:
                SectionCardViewHolder sectionCardViewHolderNB = (SectionCardViewHolder) holder;
                sectionCardViewHolderNB.tvViewAll.setVisibility(View.VISIBLE);
                sectionCardViewHolderNB.tvDetail.setVisibility(View.VISIBLE);
                setNoticeBoardHeaderData(sectionCardViewHolderNB);
                List itemsNB = ((SectionCard) getItem(position)).getSectionItems();
                if (!itemsNB.isEmpty()) {
                    RecyclerView innerRecyclerView = sectionCardViewHolderNB.innerRecyclerView;
                    innerRecyclerView.setHasFixedSize(true);
                    innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false));
                    // Every notice board inner adapter gets batchIdsForNoticeboard, which is still
                    // null when initBatchIds found no paid course ids.
                    innerRecyclerView.setAdapter(new NoticeBoardItemAdapter(context, batchIdsForNoticeboard, (ArrayList) itemsNB));
                }
                sectionCardViewHolderNB.tvViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).openActivity(NoticeBoardActivity.class);
                    }
                });
                break;
            case 16:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("MORE");
                break;
            case 12:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("On Demand Features");
                break;
            case 14:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(context.getResources().getString(R.string.popular_videos_text));
                break;
            // Type 18 binds the rate card and type 17 the share card, both on
            // MoreFeatureViewHolder.
            case 18:
                setMoreFeatureRateData(holder);
                break;
            case 17:
                setMoreFeatureShareData(holder);
                break;
        }
    }

    /**
     * Builds the free trial banner: tapping it opens the purchase web view, the title counts the
     * days left from the stored trial end date, and the call line shows a phone number read from
     * Remote Config.
     */
    private void setTopHeaderFreeTrialData(RecyclerView.ViewHolder holder) {
        TopHeaderFreeTrialCardViewHolder topHeaderFreeTrialCardViewHolder = (TopHeaderFreeTrialCardViewHolder) holder;

        topHeaderFreeTrialCardViewHolder.itemView.setOnClickListener(view -> {
            AppUtils.openProductPurchaseInWebView((BaseActivity) context);
        });
        String messageToDisplay = "";
        try {
            // Dates are compared at day precision with the yyyy-MM-dd pattern; today is formatted
            // and parsed back so its time of day drops to midnight, making diff a whole number of
            // days in milliseconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startDateFreeTrial = null;
            Date endDateFreeTrial = null;

            // Both stored values are parsed, so a start or end value that does not match the
            // pattern throws; the catch below records the exception in Crashlytics and the title
            // is not set in this bind.
            startDateFreeTrial = simpleDateFormat.parse(SharedPrefUtils.getFreeTrialStartTime());
            endDateFreeTrial = simpleDateFormat.parse(SharedPrefUtils.getFreeTrialEndTime());
            Date todayDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));


            // diff is in milliseconds: an end date two days after today gives 172800000, days = 2,
            // and the text says "expire in 3 days" because days+1 is shown; an end date of today
            // gives 0 and the today message; any earlier end date is negative and shows the
            // expired message.
            long diff = endDateFreeTrial.getTime() - todayDate.getTime();
            if (diff > 0) {
                long days = diff / (24 * 60 * 60 * 1000);
                messageToDisplay = "Your free trial will expire in " + Long.toString(days+1) + " days.";
            } else if (diff == 0) {
                messageToDisplay = "Your free trial will expire today.";
            } else {
                messageToDisplay = "Your free trial has expired.";
            }
            topHeaderFreeTrialCardViewHolder.tvTitle.setText(messageToDisplay);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        // The number is read from the Remote Config key "free_user" on every bind, so it follows
        // whatever values Remote Config has activated by then.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String freeUserNumber = mFirebaseRemoteConfig.getString("free_user");
        topHeaderFreeTrialCardViewHolder.tvCall.setText("Or to know more, \ncall us at " + freeUserNumber);
        // The auto-link mask turns a phone number in the text into a link, and LinkMovementMethod
        // is what makes taps on that link open it; without it the link would be styled but not
        // respond.
        topHeaderFreeTrialCardViewHolder.tvCall.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        topHeaderFreeTrialCardViewHolder.tvCall.setLinkTextColor(Color.parseColor("#ffffff"));
        topHeaderFreeTrialCardViewHolder.tvCall.setLinksClickable(true);
        topHeaderFreeTrialCardViewHolder.tvCall.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Shows only the first item of the section, cast to LiveClassData; an empty section leaves the
     * holder's views as they were.
     */
    private void setOnGoingLiveClassData(RecyclerView.ViewHolder holder, int position) {
        List items = ((SectionCard) getItem(position)).getSectionItems();
        if (!items.isEmpty()) {
            LiveClassData liveClassData = (LiveClassData) items.get(0);
            DashboardLiveClassCardViewHolder dashboardLiveClassCardViewHolder = (DashboardLiveClassCardViewHolder) holder;
            dashboardLiveClassCardViewHolder.tvTitle.setText(liveClassData.getClassTitle());
            // Date and start time are formatted separately with the "MMM dd, yyyy" and "hh:mm aa"
            // patterns into tvDate and tvTime.
            String date = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy");
            dashboardLiveClassCardViewHolder.tvDate.setText(date + "");
            final String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
            final String endTime = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
            dashboardLiveClassCardViewHolder.tvTime.setText(startTime + "");

            // The professor is looked up by the class's professor id through a new
            // LiveClassManager; when no professor is found, the name and picture are not set.
            LiveClassManager liveClassManager = new LiveClassManager();
            LiveClassProfessor liveClassProfessor = liveClassManager.getProfessorData(liveClassData.getProfessorId());
            if (liveClassProfessor != null) {
                dashboardLiveClassCardViewHolder.tvProfessorName.setText(liveClassProfessor.getName());

                // Four RoundedCornersTransformation steps, each rounding one corner with its own
                // radius and zero margin, run in sequence on the loaded bitmap; default_image
                // shows while the load is in progress.
                Picasso.get().load(liveClassProfessor.getProfilePicUrl())
                        .placeholder(R.drawable.default_image)
                        .transform(new RoundedCornersTransformation(125,
                                0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT))
                        .transform(new RoundedCornersTransformation(15,
                                0, RoundedCornersTransformation.CornerType.TOP_LEFT))
                        .transform(new RoundedCornersTransformation(7,
                                0, RoundedCornersTransformation.CornerType.TOP_RIGHT))
                        .transform(new RoundedCornersTransformation(15,
                                0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT))
                        .into(dashboardLiveClassCardViewHolder.ivTeacherProfilePic, new Callback() {
                            // The scale type depends on the load outcome: FIT_XY stretches a
                            // loaded photo to fill the view, while a failed load gets FIT_END for
                            // whatever the view then shows.
                            @Override
                            public void onSuccess() {
                                dashboardLiveClassCardViewHolder.ivTeacherProfilePic.setScaleType(ImageView.ScaleType.FIT_XY);
                            }

                            @Override
                            public void onError(Exception e) {
                                dashboardLiveClassCardViewHolder.ivTeacherProfilePic.setScaleType(ImageView.ScaleType.FIT_END);
                            }
                        });
            }

            // Entering the class opens the attendee URL of that first item in a custom tab.
            dashboardLiveClassCardViewHolder.btnEnterClassParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openCustomTabs(liveClassData.getsMapAttendeeURL(), context);
                }
            });
        }
    }

    private void setThumbnail(ImageView imageView, String thumbnailPath) {
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });
        } else {
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
        }
    }

    /**
     * Sets the notice board title, its detail line, and a View all click that opens
     * NoticeBoardActivity through BaseActivity.
     */
    private void setNoticeBoardHeaderData(SectionCardViewHolder sectionCardViewHolder) {
        sectionCardViewHolder.tvTitle.setText("Notice Board");
        sectionCardViewHolder.tvDetail.setText("Recently Uploaded Content on Notice Board");
        sectionCardViewHolder.tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).openActivity(NoticeBoardActivity.class);
            }
        });
    }

    /**
     * Holder for the type 24 free trial banner; binding uses the root view click, tvTitle and
     * tvCall.
     */
    private class TopHeaderFreeTrialCardViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlParent;
        private TextView tvTitle;
        private TextView tvCall;

        public TopHeaderFreeTrialCardViewHolder(View view) {
            super(view);
            rlParent = view.findViewById(R.id.rlParent);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCall = view.findViewById(R.id.tvCall);

        }
    }


    /**
     * Holder for the type 1 ongoing live class card; field names differ from layout ids, e.g.
     * tvTitle reads chapterNameBannerTv and tvDate reads dateBannerTv.
     */
    public static class DashboardLiveClassCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvProfessorName;
        private ConstraintLayout btnEnterClassParent;
        private ImageView ivTeacherProfilePic;
        private RecyclerView innerRecyclerView;

        public DashboardLiveClassCardViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.chapterNameBannerTv);
            tvDate = (TextView) v.findViewById(R.id.dateBannerTv);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvProfessorName = (TextView) v.findViewById(R.id.tvProfileName);
            btnEnterClassParent = v.findViewById(R.id.btnEnterClassParent);
            ivTeacherProfilePic = v.findViewById(R.id.ivTeacherProfilePic);
        }
    }

    /**
     * Shimmer placeholder holder for type 0.
     */
    public static class LiveClassPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public LiveClassPlaceHolder(View v) {
            super(v);
            shimmer_view_container = v.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Shimmer placeholder holder for type 10; its container has its own id,
     * shimmer_view_container_active_test.
     */
    public static class ActiveTestsPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_active_test;

        public ActiveTestsPlaceHolder(View v) {
            super(v);
            shimmer_view_container_active_test = v.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    /**
     * Shimmer placeholder holder for type 19.
     */
    public static class PopularVideosPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public PopularVideosPlaceHolder(View v) {
            super(v);
            shimmer_view_container = v.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Shimmer placeholder holder for type 22.
     */
    public static class NoticeBoardPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public NoticeBoardPlaceHolder(View v) {
            super(v);
            shimmer_view_container = v.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Shimmer placeholder holder for type 20.
     */
    public static class AttendancePlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public AttendancePlaceHolder(View v) {
            super(v);
            shimmer_view_container = v.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Holder for type 7 subject cells; ivSubjectOuter is null when the layout lacks that id, which
     * binding checks before setting the icon and gradient.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        private final TextView mSubNamesTv;
        private final ImageView ivSubjectOuter;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            ivSubjectOuter = itemView.findViewById(R.id.ivSubjectOuter);
            mSubNamesTv = itemView.findViewById(R.id.subNamesTv);
        }
    }

    /**
     * Holder for header types 6, 12, 14 and 16, which only show rowHeaderTv.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View headerView) {
            super(headerView);
            rowHeaderTv = headerView.findViewById(R.id.rowHeaderTv);
        }
    }


    /**
     * Holder for type 25; the CardView is the click target that opens batch selection.
     */
    public static class SelectBatchViewHolder extends RecyclerView.ViewHolder {
        private CardView container;

        public SelectBatchViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Shared holder for section card types 2, 3, 5, 9, 11, 15, 23 and 26: a title, an optional
     * View all and detail line, and an inner RecyclerView for the section's items.
     */
    public static class SectionCardViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;
        private TextView tvViewAll;
        private TextView tvDetail;

        public SectionCardViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvViewAll = (TextView) v.findViewById(R.id.tvViewAll);
            tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        }
    }
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public InnerRecyclerViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }

    public static class PremiumCoursesRecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public PremiumCoursesRecyclerViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }

    public static class ActiveTestsRecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public ActiveTestsRecyclerViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Holder for the type 21 attendance card: current-month figures with a circular bar, overall
     * totals, and a per-subject list in rvSubjectAttendanceDetails.
     */
    private class AttendanceViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvViewAll, tvAttendanceTitle, tvAttendancePer, tvTotalClass, tvClasseHeld, tvClassAttended;
        private TextView tvAttendedClassesNo, tvTotalClassesNo;
        private ProgressBar circularProgressbarInner, circularProgressbar;
        private RecyclerView rvSubjectAttendanceDetails;
        private ImageView imgvInfo;

        public AttendanceViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvViewAll = (TextView) v.findViewById(R.id.tvViewAll);
            tvAttendanceTitle = (TextView) v.findViewById(R.id.tvAttendanceTitle);
            tvAttendancePer = (TextView) v.findViewById(R.id.tvAttendancePer);
            tvTotalClass = (TextView) v.findViewById(R.id.tvTotalClass);
            tvClasseHeld = (TextView) v.findViewById(R.id.tvClasseHeld);
            tvClassAttended = (TextView) v.findViewById(R.id.tvClassAttended);
            tvAttendedClassesNo = (TextView) v.findViewById(R.id.tvAttendedClassesNo);
            tvTotalClassesNo = (TextView) v.findViewById(R.id.tvTotalClassesNo);
            circularProgressbarInner = (ProgressBar) v.findViewById(R.id.circularProgressbarInner);
            circularProgressbar = (ProgressBar) v.findViewById(R.id.circularProgressbar);
            rvSubjectAttendanceDetails = (RecyclerView) v.findViewById(R.id.rvSubjectAttendanceDetails);
            imgvInfo = (ImageView) v.findViewById(R.id.imgvInfo);
        }
    }

    /**
     * Holder for the type 13 on-demand card.
     */
    public static class OnDemandFeatureViewHolder extends RecyclerView.ViewHolder {
        ImageView lottieAnimationView;
        TextView tvTitle;
        TextView tvSubTitle;
        RelativeLayout rlContentHolder;

        public OnDemandFeatureViewHolder(View itemView) {
            super(itemView);
            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            rlContentHolder = itemView.findViewById(R.id.rlContentHolder);
        }
    }

    /**
     * Holder for the share (17) and rate (18) cards.
     */
    public static class MoreFeatureViewHolder extends RecyclerView.ViewHolder {
        private ImageView lottieAnimationView;
        private TextView tvTitle;
        private TextView tvSubTitle;
        private RelativeLayout rlContentHolder;

        public MoreFeatureViewHolder(View itemView) {
            super(itemView);
            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            rlContentHolder = itemView.findViewById(R.id.rlContentHolder);
        }
    }

    /**
     * The type 21 item is an AttendanceWrapper, not a SectionCard; the two helpers below fill the
     * current-month and overall figures, and the info icon explains them in a long toast.
     */
    private void setAttendanceData(RecyclerView.ViewHolder holder, int position) {
        AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;
        attendanceViewHolder.tvTitle.setText("Study Analytics");
        attendanceViewHolder.tvViewAll.setVisibility(View.GONE);

        AttendanceWrapper attendanceWrapper = (AttendanceWrapper) getItem(position);
        setCurrentMonthAttendanceData(attendanceViewHolder, attendanceWrapper);
        seTotalAttendanceData(attendanceViewHolder, attendanceWrapper);
        attendanceViewHolder.imgvInfo.setOnClickListener(view -> {
            ((BaseActivity) context).showLongToast("This shows you the number of classes you have attended out of total classes happened");
        });
    }

    /**
     * The title uses DateTimeUtils' current month and year rather than a month taken from the
     * wrapper.
     */
    private void setCurrentMonthAttendanceData(AttendanceViewHolder attendanceViewHolder, AttendanceWrapper attendanceWrapper) {
        attendanceViewHolder.tvAttendanceTitle.setText("Attendance (" + DateTimeUtils.getCurrentMonth() + " '" + DateTimeUtils.getCurrentYear() + ")");
        attendanceViewHolder.tvTotalClass.setText(" : " + attendanceWrapper.getCurrentMonthTotalClass());
        attendanceViewHolder.tvClasseHeld.setText(" : " + attendanceWrapper.getCurrentMonthClassesHeld());
        attendanceViewHolder.tvClassAttended.setText(" : " + attendanceWrapper.getCurrentMonthAttended());
        float attendedPercentage = 0.0f;
        // The percentage is attended over classes held, not over total classes, and is guarded for
        // zero held: 18 of 24 gives 75.0 shown as "75%"; 2 of 3 gives 66.67, shown as "67%" by
        // Math.round while the bar gets 66 from the int cast; 0 held gives 0.
        if (attendanceWrapper.getCurrentMonthClassesHeld() > 0) {
            attendedPercentage = (attendanceWrapper.getCurrentMonthAttended() * 100.0f) / ((float) attendanceWrapper.getCurrentMonthClassesHeld());
        } else {
            attendedPercentage = 0;
        }
        attendanceViewHolder.tvAttendancePer.setText(Math.round(attendedPercentage) + "%");
        attendanceViewHolder.circularProgressbar.setProgress((int) attendedPercentage);
        attendanceViewHolder.circularProgressbar.setMax(100);
    }

    /**
     * Totals are shown as plain numbers; the subject list switches to a two-column grid when there
     * are more than 4 subjects, e.g. 5 subjects give three rows, while 4 or fewer, or a null list,
     * use a single column.
     */
    private void seTotalAttendanceData(AttendanceViewHolder attendanceViewHolder, AttendanceWrapper attendanceWrapper) {
        attendanceViewHolder.tvTotalClassesNo.setText(attendanceWrapper.getTotalClassesHeld() + "");
        attendanceViewHolder.tvAttendedClassesNo.setText(attendanceWrapper.getTotalClassesAttended() + "");
        SubjectAttendanceDetailsAdapter adapter = new SubjectAttendanceDetailsAdapter(context, attendanceWrapper.getSubjectAttendanceList());
        if (attendanceWrapper.getSubjectAttendanceList() != null && attendanceWrapper.getSubjectAttendanceList().size() > 4)
            attendanceViewHolder.rvSubjectAttendanceDetails.setLayoutManager(new GridLayoutManager(context, 2));
        else
            attendanceViewHolder.rvSubjectAttendanceDetails.setLayoutManager(new LinearLayoutManager(context));
        attendanceViewHolder.rvSubjectAttendanceDetails.setAdapter(adapter);
    }

    /**
     * Share card: gradient background, share icon and texts; tapping it runs
     * handleShareWithFrdnsClick.
     */
    private void setMoreFeatureShareData(RecyclerView.ViewHolder holder) {
        MoreFeatureViewHolder moreFeatureViewHolder = (MoreFeatureViewHolder) holder;
        setGradient(moreFeatureViewHolder.lottieAnimationView, Color.parseColor("#116DF4"), Color.parseColor("#0D8FF1"), Color.parseColor("#03DAF1"));
        moreFeatureViewHolder.tvTitle.setText("Share with Friends");
        moreFeatureViewHolder.tvSubTitle.setText("Be a friend indeed");
        moreFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_share);
        moreFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareWithFrdnsClick();
            }
        });
    }

    /**
     * Logs the Dashboard_Share event, then opens a chooser for a plain text share carrying the
     * app's share text and the share_subject string; getShareAppText needs the context as an
     * Activity.
     */
    private void handleShareWithFrdnsClick() {
        AppUtils.trackWebEngageEvent("Dashboard_Share");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareAppText((Activity) context));
        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * Logs Dashboard_Rate and shows RateAppBottomSheetFragment through the activity's support
     * fragment manager under the tag "rateBottomSheet"; nothing is shown when context is null.
     */
    private void handleRateClick() {
        AppUtils.trackWebEngageEvent("Dashboard_Rate");
        if (context != null) {

            RateAppBottomSheetFragment rateAppBottomSheetFragment = RateAppBottomSheetFragment.newInstance();

            rateAppBottomSheetFragment.show(((BaseActivity) context).getSupportFragmentManager(),
                    "rateBottomSheet");
        }
    }

    /**
     * Rate card: the first two gradient colours are equal, and the title joins the app_name string
     * into "Enjoying ... App?".
     */
    private void setMoreFeatureRateData(RecyclerView.ViewHolder holder) {
        MoreFeatureViewHolder moreFeatureViewHolder = (MoreFeatureViewHolder) holder;
        setGradient(moreFeatureViewHolder.lottieAnimationView, Color.parseColor("#00C99B"), Color.parseColor("#00C99B"), Color.parseColor("#01F4DE"));
        moreFeatureViewHolder.tvTitle.setText("Enjoying " + context.getResources().getString(R.string.app_name) + " App?");
        moreFeatureViewHolder.tvSubTitle.setText("Rate us 5 Star on Playstore");
        moreFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_playstore);
        moreFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRateClick();
            }
        });
    }

    /**
     * Type 5 recently studied: section items are cast to ArrayList<QuickLinkData>, which matches
     * the cards refreshRecentStudied builds from getRecentStudied.
     */
    private void setRecentStudiedData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder sectionCardViewHolderRS = (SectionCardViewHolder) holder;
        sectionCardViewHolderRS.tvViewAll.setVisibility(View.GONE);
        sectionCardViewHolderRS.tvTitle.setText(context.getString(R.string.recently_study_text));
        List itemsRS = ((SectionCard) getItem(position)).getSectionItems();
        if (!itemsRS.isEmpty()) {
            RecyclerView innerRecyclerView = sectionCardViewHolderRS.innerRecyclerView;
            innerRecyclerView.setHasFixedSize(true);
            innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            innerRecyclerView.setAdapter(new RecentStudiedAdapter(context, (ArrayList<QuickLinkData>) itemsRS));
        }
    }

    private void setPopularVideosData(RecyclerView.ViewHolder holder) {
        PremiumCoursesRecyclerViewHolder sectionCardViewHolderPV = (PremiumCoursesRecyclerViewHolder) holder;
        sectionCardViewHolderPV.tvTitle.setText(context.getString(R.string.popular_videos_text));
        RecyclerView innerRecyclerView = sectionCardViewHolderPV.innerRecyclerView;
        innerRecyclerView.setHasFixedSize(true);
        innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        innerRecyclerView.setNestedScrollingEnabled(false);
        innerRecyclerView.setAdapter(new PopularVideosAdapter(context, null));
    }

    /**
     * Type 11 tests card: the section items go to ActiveTestsAdapter in a single horizontal row,
     * with View all hidden.
     */
    private void setTestRecyclerViewData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder sectionCardViewHolderPTRR = (SectionCardViewHolder) holder;
        sectionCardViewHolderPTRR.tvViewAll.setVisibility(View.GONE);
        sectionCardViewHolderPTRR.tvTitle.setText(context.getString(R.string.test_text));
        List itemsPTR = ((SectionCard) getItem(position)).getSectionItems();
        if (!itemsPTR.isEmpty()) {
            RecyclerView innerRecyclerView = sectionCardViewHolderPTRR.innerRecyclerView;
            innerRecyclerView.setHasFixedSize(true);
            innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            innerRecyclerView.setAdapter(new ActiveTestsAdapter(context, (ArrayList) itemsPTR));
        }
    }

    /**
     * Type 13: tapping logs Dashboard_DOC and asks DashboardActivity to show its doubts fragment,
     * so this card needs that activity as the context.
     */
    private void setOnDemandFeatureData(RecyclerView.ViewHolder holder) {
        OnDemandFeatureViewHolder onDemandFeatureViewHolder = (OnDemandFeatureViewHolder) holder;
        onDemandFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_expert_help);
        setGradient(onDemandFeatureViewHolder.lottieAnimationView, Color.parseColor("#01AEF0"), Color.parseColor("#2BBBF3"), Color.parseColor("#ADE3FB"));
        onDemandFeatureViewHolder.tvTitle.setText("Expert Help available 24x7");
        onDemandFeatureViewHolder.tvSubTitle.setText("Clear your doubts via chat within minutes");
        onDemandFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackWebEngageEvent("Dashboard_DOC");
                ((DashboardActivity) context).setDoubtsFragment();
            }
        });
    }

    private void onClickeOnDemandFeatureCard(int bottomNavMenuItemId) {
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).moveToFragment(bottomNavMenuItemId);
        }
    }

    private void setPopularCardsData(RecyclerView.ViewHolder holder) {
        InnerRecyclerViewHolder innerRecyclerViewHolder = (InnerRecyclerViewHolder) holder;
        innerRecyclerViewHolder.tvTitle.setText("SUBJECTS");
        RecyclerView innerRecyclerView = innerRecyclerViewHolder.innerRecyclerView;
        innerRecyclerView.setHasFixedSize(true);
        innerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        innerRecyclerView.setNestedScrollingEnabled(false);
        innerRecyclerView.setAdapter(new PopularVideosAdapter(context, null));
    }

    /**
     * Builds a three-stop gradient from bottom-left to top-right and replaces the view's
     * background with it; two equal colours, as on the rate card, hold that colour through the
     * first half of the sweep.
     */
    private void setGradient(View view, int gradientColor1, int gradientColor2, int gradientColor3) {
        int[] colorsGradientWall = new int[]{gradientColor1, gradientColor2, gradientColor3};
        GradientDrawable gradientWall = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colorsGradientWall);
        view.setBackgroundDrawable(gradientWall);
    }

    /**
     * A null list and an empty list both count as zero rows.
     */
    @Override
    public int getItemCount() {
        if (dashboardItemsList != null && !dashboardItemsList.isEmpty()) {
            return dashboardItemsList.size();
        } else return 0;
    }

    /**
     * The card type stored on each item drives both holder creation and binding.
     */
    @Override
    public int getItemViewType(int position) {
        return dashboardItemsList.get(position).getMnCardType();
    }

    /**
     * Returns null for a null or empty list; otherwise the position must be in range, since
     * List.get throws for any other value.
     */
    public AppData getItem(int position) {
        if (dashboardItemsList != null && !dashboardItemsList.isEmpty()) {
            return dashboardItemsList.get(position);
        } else return null;
    }

    private GridLayoutManager initializeLayoutManager() {
        return new GridLayoutManager(context, 4);
    }

    /**
     * Reloads the recently studied list and either swaps the existing type 5 card for a fresh
     * SectionCard holding it, notifying one changed row, or inserts a new card; nothing happens
     * when the list is null or empty or the dashboard has no items.
     */
    public void refreshRecentStudied() {
        ArrayList<QuickLinkData> recentStudiedList = getRecentStudied();
        int mIndexToBeInserted = 0;
        if (recentStudiedList != null && recentStudiedList.size() > 0) {
            if (dashboardItemsList != null && dashboardItemsList.size() > 0) {
                int cardIndex = -1;
                for (int i = 0; i < dashboardItemsList.size(); i++) {
                    // Only SectionCard rows of type 5 match; the first match is replaced with a
                    // new card object rather than updated in place, and the loop stops there.
                    if (dashboardItemsList.get(i) instanceof SectionCard) {
                        if (dashboardItemsList.get(i).getMnCardType() == 5) {
                            cardIndex = i;
                            SectionCard<QuickLinkData> recentStudied = new SectionCard<>();
                            recentStudied.setMnCardType(5);
                            recentStudied.setSectionItems(recentStudiedList);
                            dashboardItemsList.set(cardIndex, recentStudied);
                            notifyItemChanged(cardIndex);
                            break;
                        }
                    }
                }
                if (cardIndex == -1) {
                    // Insert just before the first subject card, or at the top if there is none
                    mIndexToBeInserted = getIndexOfCard(7) - 1;
                    // Worked numbers: a first subject card at index 4 gives 3, so the new card
                    // lands at 3 and the items from 3 on shift down by one; no subject card gives
                    // -2 and one at index 0 gives -1, both clamped to 0.
                    if (mIndexToBeInserted < 0) {
                        mIndexToBeInserted = 0;
                    }
                    SectionCard<QuickLinkData> recentStudied = new SectionCard<>();
                    recentStudied.setMnCardType(5);
                    recentStudied.setSectionItems(recentStudiedList);
                    dashboardItemsList.add(mIndexToBeInserted, recentStudied);
                    // The whole list is refreshed because every position after the insert moves by
                    // one.
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Linear search for the first item with the given card type; returns -1 when there is none or
     * the list is null.
     */
    private int getIndexOfCard(int cardType) {
        int index = -1;
        if (dashboardItemsList != null) {
            for (int j = 0; j < dashboardItemsList.size(); j++) {
                if (dashboardItemsList.get(j).getMnCardType() == cardType) {
                    index = j;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Asks QuickLinkManager for recently studied items with the argument 5L; a non-null result is
     * cast to ArrayList, so the manager must return one.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        List<QuickLinkData> list = quickLinkManager.getRecentStudied(5L);
        if (list != null) {
            return (ArrayList<QuickLinkData>) list;
        }
        return null;
    }

    /**
     * Merges the updated enrollment state of one free live class into the matching entries of
     * every type 3 section card, then rebinds all rows.
     */
    public void refreshTopHeaderLiveClassData(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        if (dashboardItemsList != null && !dashboardItemsList.isEmpty()) {
            for (int i = 0; i < dashboardItemsList.size(); i++) {
                if (dashboardItemsList.get(i) instanceof SectionCard) {
                    if (3 == getItemViewType(i)) {
                        SectionCard sectionCard = (SectionCard) dashboardItemsList.get(i);
                        if (sectionCard != null) {
                            List sessionList = sectionCard.getSectionItems();
                            if (sessionList != null && sessionList.size() > 0) {
                                for (int j = 0; j < sessionList.size(); j++) {
                                    // Matching is by class id; only studentMapToClass and
                                    // interestedStudentCount are copied onto the existing object,
                                    // and its other fields stay as they were.
                                    if (sessionList.get(j) instanceof FreemiumFreeLiveClassData) {
                                        if (((FreemiumFreeLiveClassData) sessionList.get(j)).getClassId() == freemiumFreeLiveClassData.getClassId()) {
                                            FreemiumFreeLiveClassData freemiumFreeLiveClassDataToBeSet = (FreemiumFreeLiveClassData) sessionList.get(j);
                                            freemiumFreeLiveClassDataToBeSet.setStudentMapToClass(freemiumFreeLiveClassData.getStudentMapToClass());
                                            freemiumFreeLiveClassDataToBeSet.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount());
                                        }
                                    }
                                }
                                // LiveClassManager.refreshList gets the subject and batch ids of
                                // the updated class and the section's whole list, once for each
                                // type 3 card that has items.
                                LiveClassManager liveClassManager = new LiveClassManager();
                                liveClassManager.refreshList(freemiumFreeLiveClassData.getSubjectId(), freemiumFreeLiveClassData.getBatchId(), sessionList);
                            }
                        }
                    }
                }
            }
            // The full refresh runs even when no entry matched the class id.
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses the icon by subject id from SUBJECT_ID_IMAGE_MAP, falling back to the entry under
     * key 0 for any id not in the map.
     */
    private void setSubjectIcon(int position, ImageView mSubjectIconIv) {
        Subject subjectData = (Subject) getItem(position);
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subjectData.getSubjectId())) {
            mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subjectData.getSubjectId()));
        } else {
            mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    /**
     * Picks a palette index: a subject whose stored colour is 0 gets position % 7 saved on it,
     * e.g. position 9 gives 2, so it keeps that index if its position changes later; a stored
     * non-zero value is reused. Because 0 is also a valid result, subjects at positions 0, 7 and
     * 14 store 0 and are recomputed on each bind.
     */
    private void setGradient(int position, Subject subjectData, ImageView mSubjectIconIv) {
        int color = position % 7;
        if (subjectData.getColor() == 0) {
            subjectData.setColor(color);
        } else color = subjectData.getColor();
        // The gradient is only applied when SUBJECT_ID_GRADIENT_1 has the index, and
        // SUBJECT_ID_GRADIENT_2 must have the same key; the first colour fills two of the three
        // stops, and the corner radius of 80 rounds the background.
        if (SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(color)) {
            int colorGradientWall1 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(color));
            int colorGradientWall2 = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_2.get(color));
            int[] colorsGradientWall = new int[]{colorGradientWall1, colorGradientWall1, colorGradientWall2};
            GradientDrawable gradientWall = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colorsGradientWall);
            gradientWall.setCornerRadius(80f);
            mSubjectIconIv.setBackgroundDrawable(gradientWall);
        }
    }

    /**
     * Positions at or past the list size are ignored. After removal, the following rows are
     * notified as changed so they rebind and their listeners, such as the subject card's, pick up
     * their new positions; e.g. removing position 2 from 6 items leaves 5 and notifies positions 2
     * through 4.
     */
    public void remove(int position) {
        if (position < dashboardItemsList.size()) {
            dashboardItemsList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, dashboardItemsList.size() - position);
        }


    }
}
