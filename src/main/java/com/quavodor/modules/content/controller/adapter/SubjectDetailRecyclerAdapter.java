/*
 * Builds the scrollable subject screen as one RecyclerView whose rows are AppData cards, with each
 * row's kind taken from its card type. getItemViewType reads that type, onCreateViewHolder
 * inflates a matching layout and holder, and onBindViewHolder routes the row to a set… method that
 * fills the views. Many of those methods attach a horizontal nested RecyclerView with its own
 * adapter over the card's section items. Click handlers read course and subject ids from the
 * Bundle given at construction and open other screens through the context cast to BaseActivity, so
 * the context must be that activity. The item list is shared with the caller and is changed in
 * place by refreshRecentStudied and refreshTopHeaderLiveClassData, which then notify the adapter.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.NcrtChapterListActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity.SubjectScreenItemType;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.dashboard.controller.adapters.ActiveTestsAdapter;
import com.quavodor.modules.dashboard.controller.adapters.PopularVideosAdapter;
import com.quavodor.modules.dashboard.controller.adapters.RecentStudiedAdapter;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Each row is an AppData whose getMnCardType picks both its layout and its binder. Section rows
 * are SectionCard objects carrying a list of inner items, the subject header row carries a Bundle
 * as its data, and textbook rows are Textbook objects. The binders cast to these types without
 * checking, so a card type must always be paired with the matching object type.
 */
public class SubjectDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. The caller's list is held by reference, so the refresh methods below
     * write into the same list the caller passed in.
     */
    private List<AppData> subjectDetailItemList;
    /**
     * Feeds both the header subtitle counts and the horizontal textbook strip. When it is null or
     * empty the header subtitle is hidden.
     */
    private ArrayList<Textbook> textbookArrayList;
    private Context context;
    /**
     * Used for the header icon lookup, the attendance query and the extras sent when a textbook is
     * tapped, so it must be non-null before those binders run.
     */
    private Subject subject;
    private ImageLoader imageLoader;
    private boolean isShowCardAnimation;
    /**
     * Screen arguments. Its string values under courseId and subjectId are parsed to ints each
     * time a feature screen is opened from this adapter.
     */
    private Bundle bundle;
    /**
     * Starts empty and is overwritten only when the subject id has an entry in the animation map.
     * While it stays empty, setLottieSubjectIcon falls back to static images.
     */
    private String animJson = "";
    /**
     * Attendance for the subject, fetched on the first bind of the attendance card and reused on
     * later binds while it is non-null. A null result is not kept, so the next bind queries
     * LiveClassManager again.
     */
    LiveClassAttendance liveClassAttendance;
    /**
     * Maps day index strings to three-letter day names. Both "0" and "7" map to SUN, so either
     * Sunday numbering resolves to the same name.
     */
    private Map<String, String> DayMap = new HashMap<>();

    /**
     * Stores the arguments and takes the shared Volley ImageLoader from the application singleton.
     * Textbook cover images are later loaded through that loader.
     */
    public SubjectDetailRecyclerAdapter(Context context, List<AppData> subjectDetailItemList,
                                        ArrayList<Textbook> textbooks, boolean isShowCardAnim,
                                        Bundle mBundle, Subject subject) {
        imageLoader = QuavodorApplication.getInstance().getImageLoader();
        this.bundle = mBundle;
        this.isShowCardAnimation = isShowCardAnim;
        this.context = context;
        this.subjectDetailItemList = subjectDetailItemList;
        this.textbookArrayList = textbooks;
        this.subject = subject;
        DayMap.put("0", "SUN");
        DayMap.put("1", "MON");
        DayMap.put("2", "TUE");
        DayMap.put("3", "WED");
        DayMap.put("4", "THU");
        DayMap.put("5", "FRI");
        DayMap.put("6", "SAT");
        DayMap.put("7", "SUN");

    }

    /**
     * Chooses the layout and holder from the value getItemViewType returns. Several header types
     * share one header layout, and four test features share one view-more card, so their binders
     * differ only in the text, icon and click target they set. A type with no case leaves
     * viewHolder null, so every card type placed in the list needs a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        switch (viewType) {
            case SubjectScreenItemType.SUBJECT_HEADER:
                view = inflateView(viewGroup,R.layout.subject_header_layout);
                viewHolder = new SubjectHeaderViewHolder(view);
                break;

            case SubjectScreenItemType.SPECIALITY:
                view = inflateView(viewGroup, R.layout.e_recycler_view);
                viewHolder = new InnerRecyclerViewHolder(view);
                break;

            case SubjectScreenItemType.ACTIVE_TEST_HEADER:
            case SubjectScreenItemType.TEST_SERIES_HEADER:
            case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
            case SubjectScreenItemType.SPECIALITY_HEADER:
            case SubjectScreenItemType.NCRT_TEXTBOOK_HEADER:
            case SubjectScreenItemType.LIVE_CLASSES_HEADER:
                view = inflateView(viewGroup,R.layout.m_db_rows_header_layout);
                viewHolder = new RowHeaderViewHolder(view);
                break;

            case SubjectScreenItemType.ACTIVE_TEST:
            case SubjectScreenItemType.RECENTLY_STUDIED:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, viewGroup, false);
                viewHolder = new SectionCardViewHolder(view);
                break;

            case SubjectScreenItemType.LIVE_TEST_SERIES:
            case SubjectScreenItemType.SAMPLE_PAPERS:
            case SubjectScreenItemType.POPULAR_QUESTIONS:
            case SubjectScreenItemType.BOARD_PAPERS:
                view = inflateView(viewGroup,R.layout.dashboard_view_more_card);
                viewHolder = new ViewHolderTest(view);
                break;

            // Type 15 is bound in onBindViewHolder as the popular videos section, so it reuses the
            // generic section card layout and holder.
            case 15:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, viewGroup, false);
                viewHolder = new SectionCardViewHolder(view);
                break;

            // The paid upcoming section inflates its own layout but uses the same
            // SectionCardViewHolder, so that layout must also contain the innerRecyclerView,
            // tvTitle and tvViewAll ids.
            case SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.subject_section_card, viewGroup, false);
                viewHolder = new SectionCardViewHolder(view);
                break;

            case SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, viewGroup, false);
                viewHolder = new SectionCardViewHolder(view);
                break;

            case SubjectScreenItemType.NCRT_TEXTBOOK:
                view = inflateView(viewGroup,R.layout.subject_text_book_sol_layout);
                viewHolder = new NcrtTextBookViewHolder(view);
                break;

            case SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_test_adapter_item_place_holder, viewGroup, false);
                viewHolder = new ActiveTestsPlaceHolder(view);
                break;

            // Type 19 is bound as a shimmer placeholder, using the popular videos placeholder
            // layout.
            case 19:
                view = LayoutInflater.from(context).inflate(R.layout.popular_videos_placeholder, viewGroup, false);
                viewHolder = new PopularVideosPlaceHolder(view);
                break;

            case SubjectScreenItemType.LIVE_CLASS_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_placeholder, viewGroup, false);
                viewHolder = new LiveClassPlaceHolder(view);
                break;

            case SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_top_ongoing_live_class, viewGroup, false);
                viewHolder = new DashboardLiveClassCardViewHolder(view);
                break;

            case SubjectScreenItemType.LIVE_CLASSES_CARD:
                view = inflateView(viewGroup,R.layout.l2_liveclass_card);
                viewHolder = new LiveClassAttendanceViewHolder(view);
                break;

        }
        return viewHolder;
    }

    /**
     * Dispatches on the same view type that onCreateViewHolder used, so each cast here matches the
     * holder class created for that type. For section rows, a new inner adapter is built on every
     * bind, so a recycled row picks up the current card's items. When a card's items are empty,
     * the inner RecyclerView is left as it was.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case SubjectScreenItemType.SPECIALITY:
                setSpecialityData(holder);
                break;

            case SubjectScreenItemType.ACTIVE_TEST_HEADER:
                setHeaderTextData(holder, R.string.test_texts);
                break;

            case SubjectScreenItemType.TEST_SERIES_HEADER:
                setHeaderTextData(holder, R.string.upcoming_tests);
                break;

            case SubjectScreenItemType.ACTIVE_TEST:
                setActiveTestData(holder, position);
                break;

            case SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS:
                SectionCardViewHolder upcomingHolder =
                        (SectionCardViewHolder) holder;
                // View all is made visible for paid upcoming classes, but its click listener is
                // only attached when the section has items.
                upcomingHolder.tvViewAll.setVisibility(View.VISIBLE);
                upcomingHolder.tvTitle.setText("Upcoming live classes");
                SectionCard upcomingCard = (SectionCard) getItem(position);
                List upcomingClasses = upcomingCard.getSectionItems();
                if (!upcomingClasses.isEmpty()) {
                    RecyclerView upcomingRecyclerView = upcomingHolder.innerRecyclerView;
                    upcomingRecyclerView.setHasFixedSize(true);
                    upcomingRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    upcomingRecyclerView.setNestedScrollingEnabled(false);
                    // The adapter is built with a null third argument and marked as upcoming
                    // before it is attached. Tapping view all opens the subject features screen
                    // through openLiveClassSubjectFeatureScreen.
                    SubjectUpcomingLiveClassAdapter subjectUpcomingLiveClassAdapter =
                            new SubjectUpcomingLiveClassAdapter(context, upcomingClasses, null);
                    subjectUpcomingLiveClassAdapter.setIsUpcoming(true);
                    upcomingRecyclerView.setAdapter(subjectUpcomingLiveClassAdapter);
                    upcomingHolder.tvViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLiveClassSubjectFeatureScreen();
                        }
                    });
                }
                break;

            case SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS:
                SectionCardViewHolder freeClassesHolder =
                        (SectionCardViewHolder) holder;
                // Free trial classes hide view all, so this section offers no link to a full list.
                freeClassesHolder.tvViewAll.setVisibility(View.GONE);
                freeClassesHolder.tvTitle.setText("FREE TRIAL CLASSES");
                SectionCard freeClassesCard = (SectionCard) getItem(position);
                List freeClasses = freeClassesCard.getSectionItems();
                if (!freeClasses.isEmpty()) {
                    RecyclerView freeClassesRecyclerView = freeClassesHolder.innerRecyclerView;
                    freeClassesRecyclerView.setHasFixedSize(true);
                    freeClassesRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    freeClassesRecyclerView.setNestedScrollingEnabled(false);
                    // The items are copied into a new ArrayList, so the inner adapter holds its
                    // own list. Updates made by refreshTopHeaderLiveClassData reach that list only
                    // because it shares the same item objects, and they appear after
                    // notifyDataSetChanged triggers a rebind.
                    LiveClassFreemiumDashboardAdapter sectionAdapter = new LiveClassFreemiumDashboardAdapter("Dashboard", freeClassesRecyclerView, context,
                            new ArrayList<FreeLiveClassItem>(freeClasses), true, false, null, null);
                    freeClassesRecyclerView.setAdapter(sectionAdapter);
                }
                break;
            case SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS:
                setOnGoingLiveClassData(holder, position);
                break;

            case SubjectScreenItemType.RECENTLY_STUDIED:
                setRecentStudiedData(holder, position);
                break;

            case SubjectScreenItemType.SPECIALITY_HEADER:
                setHeaderTextData(holder, R.string.textbook);
                break;

            case SubjectScreenItemType.NCRT_TEXTBOOK_HEADER:
                setHeaderTextData(holder, R.string.textbook_solutions);
                break;

            case SubjectScreenItemType.NCRT_TEXTBOOK:
                setNcrtTextBookData(holder, position);
                break;

            case SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                // Placeholder rows only start their shimmer. A row stays a placeholder until its
                // list entry is replaced by a card of another type and the adapter is notified.
                ActiveTestsPlaceHolder activeTestsPlaceholder = (ActiveTestsPlaceHolder) holder;
                activeTestsPlaceholder.shimmer_view_container_active_test.startShimmerAnimation();
                break;

            case SubjectScreenItemType.LIVE_CLASS_LOADER:
                LiveClassPlaceHolder liveClassPlaceholder = (LiveClassPlaceHolder) holder;
                liveClassPlaceholder.shimmer_view_container.startShimmerAnimation();
                break;

            case 19:
                PopularVideosPlaceHolder popularVideosPlaceholder = (PopularVideosPlaceHolder) holder;
                popularVideosPlaceholder.shimmer_view_container.startShimmerAnimation();
                break;

            case SubjectScreenItemType.LIVE_TEST_SERIES:
                setLtsTestCardsData(holder);
                break;

            case SubjectScreenItemType.SAMPLE_PAPERS:
                setSamplePapersData(holder);
                break;

            case SubjectScreenItemType.BOARD_PAPERS:
                setBoardPapersSolutionData(holder);
                break;

            case SubjectScreenItemType.POPULAR_QUESTIONS:
                setPopularQuestionsData(holder);
                break;

            case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
                setHeaderTextData(holder, R.string.popular_questions_text);
                break;

            case 15:
                SectionCardViewHolder popularVideosHolder =
                        (SectionCardViewHolder) holder;
                // Popular videos hide view all and take their title from a string resource.
                popularVideosHolder.tvViewAll.setVisibility(View.GONE);
                popularVideosHolder.tvTitle.setText(context.getString(R.string.popular_videos_text));
                SectionCard popularVideosCard = (SectionCard) getItem(position);
                List popularVideos = popularVideosCard.getSectionItems();
                if (!popularVideos.isEmpty()) {
                    RecyclerView popularVideosRecyclerView = popularVideosHolder.innerRecyclerView;
                    popularVideosRecyclerView.setHasFixedSize(true);
                    // A horizontal grid with two spans fills each column top to bottom before
                    // moving right. For example, items 0 and 1 form the first column and items 2
                    // and 3 form the second.
                    popularVideosRecyclerView.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false));
                    // The raw cast requires getSectionItems to return an ArrayList. Any other List
                    // type throws ClassCastException here.
                    PopularVideosAdapter popularVideosAdapter = new PopularVideosAdapter(context, (ArrayList) popularVideos);
                    popularVideosRecyclerView.setAdapter(popularVideosAdapter);
                }
                break;

            case SubjectScreenItemType.LIVE_CLASSES_HEADER:
                setHeaderTextData(holder, R.string.liveClasses);
                break;

            case SubjectScreenItemType.LIVE_CLASSES_CARD:
                // The attendance binder takes the concrete holder type, so the cast is done at the
                // call site.
                setSubjectAttendance((LiveClassAttendanceViewHolder) holder);
                break;

            case SubjectScreenItemType.SUBJECT_HEADER:
                setTopHeaderData(holder, position);
                break;

        }

    }

    /**
     * Holds the attendance card's two count labels, its percentage label, its progress bar and the
     * button that opens the live class feature screen.
     */
    private class LiveClassAttendanceViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPercentage;
        private TextView tvClassesAttended;
        private TextView tvClassesHeld;
        private ProgressBar attendancePercentage;
        private Button btnViewClass;

        public LiveClassAttendanceViewHolder(View itemView) {
            super(itemView);
            tvPercentage = (TextView) itemView.findViewById(R.id.tvPercentage);
            tvClassesAttended = (TextView) itemView.findViewById(R.id.tvClassesAttended);
            tvClassesHeld = (TextView) itemView.findViewById(R.id.tvClassesHeld);
            attendancePercentage = (ProgressBar) itemView.findViewById(R.id.attendancePercentage);
            btnViewClass = (Button) itemView.findViewById(R.id.btnViewClass);
        }
    }

    /**
     * Opens SubjectFeaturesActivity for this subject. courseId and subjectId are read as strings
     * from the screen bundle and parsed with AppUtils.parseInt using a fallback argument of 0,
     * then sent as ints with testCategory fixed at 30. Both the view-all link on paid upcoming
     * classes and the attendance card's button lead here. It requires bundle to be non-null and
     * context to be a BaseActivity.
     */
    private void openLiveClassSubjectFeatureScreen() {
        int courseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
        int subjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
        Bundle stBundle = new Bundle();
        stBundle.putInt("courseId", courseId);
        stBundle.putInt("subjectId", subjectId);
        stBundle.putInt("testCategory", 30);
        ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, stBundle);
    }

    /**
     * Fills the card from the cached attendance, fetching it by subject id on first use. When no
     * record exists, every field shows zero. For example, 9 attended out of 12 held with a percent
     * of 75 shows " : 9", " : 12" and "75%", and fills the bar to 75 of the ProgressBar's default
     * maximum of 100.
     */
    private void setSubjectAttendance(LiveClassAttendanceViewHolder attendanceViewHolder) {

        if(liveClassAttendance == null) {
            liveClassAttendance  = new LiveClassManager().getLiveClassAttendanceForSubject(subject.getSubjectId());
        }
        if(liveClassAttendance != null) {
            attendanceViewHolder.tvClassesAttended.setText(" : " + liveClassAttendance.getAttendedClasses());
            attendanceViewHolder.tvClassesHeld.setText( " : " + liveClassAttendance.getTotalClasses());
            attendanceViewHolder.tvPercentage.setText(liveClassAttendance.getAttendancePercent() +"%");
            attendanceViewHolder.attendancePercentage.setProgress(liveClassAttendance.getAttendancePercent());
        } else {
            attendanceViewHolder.tvClassesAttended.setText(" : " + 0);
            attendanceViewHolder.tvClassesHeld.setText( " : " + 0);
            attendanceViewHolder.tvPercentage.setText("0%");
            attendanceViewHolder.attendancePercentage.setProgress(0);
        }
        // The listener is set on every bind, so a recycled card always opens the screen for this
        // adapter's bundle values.
        attendanceViewHolder.btnViewClass.setOnClickListener((View v) -> {
            openLiveClassSubjectFeatureScreen();
        });
    }

    /**
     * Resolves the string resource and forces uppercase and bold on every bind, so header text
     * appears in capitals whatever the casing in the resource.
     */
    private void setHeaderTextData(RecyclerView.ViewHolder holder, int headerText) {
        RowHeaderViewHolder rowHolder = (RowHeaderViewHolder) holder;
        rowHolder.rowHeaderTv.setAllCaps(true);
        rowHolder.rowHeaderTv.setText(context.getResources().getString(headerText));
        rowHolder.rowHeaderTv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The subtitle counts the textbooks and sums their chapter counts, choosing singular or plural
     * for each. For example, two textbooks with 5 and 7 chapters give "2 Textbooks, 12 Chapters",
     * one textbook with one chapter gives "1 Textbook, 1 Chapter", and three textbooks with zero
     * chapters give just "3 Textbooks".
     */
    private void setTopHeaderData(RecyclerView.ViewHolder holder, int position) {
        SubjectHeaderViewHolder subjectHeaderViewHolder = (SubjectHeaderViewHolder) holder;
        Bundle headerBundle = (Bundle) (subjectDetailItemList.get(position).getData());

        if (textbookArrayList != null && textbookArrayList.size() > 0) {
            StringBuilder dataBuilder = new StringBuilder();

            if (textbookArrayList.size() == 1) {
                dataBuilder.append(textbookArrayList.size() + " Textbook");
            } else {
                dataBuilder.append(textbookArrayList.size() + " Textbooks");
            }

            int totalChapters = 0;
            for(Textbook textbook : textbookArrayList) {
                totalChapters = totalChapters + textbook.getChapterCount();
            }

            if(totalChapters > 0) {
                if(!TextUtils.isEmpty(dataBuilder)) {
                    dataBuilder.append(", ");
                }
                // Only exactly one chapter takes the singular, because totals of zero never reach
                // this point.
                if (totalChapters > 1) {
                    dataBuilder.append(totalChapters + " Chapters");
                } else {
                    dataBuilder.append(totalChapters + " Chapter");
                }
            }
            subjectHeaderViewHolder.tvSubTitle.setText(dataBuilder.toString());
        } else {
            // With no textbooks the subtitle is hidden rather than left empty.
            subjectHeaderViewHolder.tvSubTitle.setVisibility(View.GONE);
        }

        if (headerBundle != null) {
            // This local variable shadows the subject field. The title comes from the Subject
            // stored under passedSubject in the row's Bundle, so that Bundle must hold a Subject
            // under that key for the title to be set.
            Subject subject = (Subject) headerBundle.getSerializable("passedSubject");
            subjectHeaderViewHolder.tvTitle.setText(subject.getSubjectName());
        }

        setLottieSubjectIcon(subjectHeaderViewHolder.lottieSubjectIcon);
        // The back arrow finishes the hosting activity, so this header assumes the context is a
        // SubjectDetailActivity.
        subjectHeaderViewHolder.imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context != null) {
                    ((SubjectDetailActivity) context).finish();
                }
            }
        });
    }

    /**
     * Prefers a Lottie animation for the subject id, then a static image for that id, and then the
     * image stored under key 0. The animation is set and played one second after binding through a
     * Handler on the binding thread's looper. The Runnable keeps the view it captured, so it runs
     * on that view even if the row has scrolled away.
     */
    private void setLottieSubjectIcon(LottieAnimationView lottieSubjectIcon) {
        if(SubjectDesignConstants.SUBJECTS_ANIM_JSON.containsKey(subject.getSubjectId())) {
            animJson = SubjectDesignConstants.SUBJECTS_ANIM_JSON.get(subject.getSubjectId());
        }

        if(!TextUtils.isEmpty(animJson)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottieSubjectIcon.setAnimation(animJson);
                    lottieSubjectIcon.playAnimation();
                }
            }, 1000);
        } else if(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subject.getSubjectId())){
            lottieSubjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subject.getSubjectId()));
        } else {
            lottieSubjectIcon.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    /**
     * Uses the same id-to-image lookup as the static branch above, falling back to the image under
     * key 0 for ids that have no entry.
     */
    private void setSubjectIcon(int subjectId, ImageView imageView) {
        if(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subjectId)){
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subjectId));
        } else {
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    /**
     * The title is fixed and view all is hidden. The items go to a horizontal
     * RecentStudiedAdapter, whose raw ArrayList cast requires the section items to be an
     * ArrayList. getRecentStudied supplies one when refreshRecentStudied builds this card.
     */
    private void setRecentStudiedData(RecyclerView.ViewHolder holder, int position) {

        SectionCardViewHolder sectionHolder = (SectionCardViewHolder) holder;
        sectionHolder.tvViewAll.setVisibility(View.GONE);
        sectionHolder.tvTitle.setText(context.getString(R.string.recently_study_text));
        SectionCard sectionCard = (SectionCard) getItem(position);
        List sectionItems = sectionCard.getSectionItems();
        if (!sectionItems.isEmpty()) {
            RecyclerView innerRecyclerView = sectionHolder.innerRecyclerView;
            innerRecyclerView.setHasFixedSize(true);
            innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            RecentStudiedAdapter recentStudiedAdapter = new RecentStudiedAdapter(context, (ArrayList) sectionItems);
            innerRecyclerView.setAdapter(recentStudiedAdapter);
            innerRecyclerView.invalidate();
        }
    }

    /**
     * Shows textbookArrayList as a horizontal strip. The row itself carries no data, so every
     * speciality row shows the same list. With nested scrolling off, the inner list does not
     * dispatch its scrolls as nested scrolls to the outer list.
     */
    private void setSpecialityData(RecyclerView.ViewHolder holder) {

        InnerRecyclerViewHolder innerRecyclerViewHolder = (InnerRecyclerViewHolder) holder;
        RecyclerView specialitiesRecyclerview = innerRecyclerViewHolder.innerRecyclerView;
        specialitiesRecyclerview.setHasFixedSize(true);
        specialitiesRecyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        specialitiesRecyclerview.setNestedScrollingEnabled(false);
        TextbookAdapter textbookAdapter = new TextbookAdapter(context, textbookArrayList);
        specialitiesRecyclerview.setAdapter(textbookAdapter);
    }

    /**
     * Binds a Textbook row: the name, the cover image and a click that opens the chapter list.
     * Each whitespace character in the image URL is replaced one-for-one with an underscore, so
     * "book cover.png" becomes "book_cover.png".
     */
    private void setNcrtTextBookData(RecyclerView.ViewHolder holder, int pos) {
        final Textbook textBook = (Textbook) getItem(pos);
        NcrtTextBookViewHolder viewHolder = (NcrtTextBookViewHolder) holder;
        viewHolder.tvTextBookName.setText(textBook.getTextbookName());

        String url = textBook.getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("\\s", "_");
        }

        // The Bundle built on click is a new local Bundle, not the adapter's screen bundle, so the
        // values added here do not leak into later feature screens.
        viewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("passedTextbook", textBook);
                bundle.putString("textbookID", textBook.getTextbookId() + "");
                bundle.putInt("subjectId", subject.getSubjectId());
                bundle.putString("PASSED_TEXTBOOK_NAME", textBook.getTextbookName());
                // Board and grade ids are added as strings only when profile data is loaded.
                // Otherwise they are left out rather than defaulted, so the chapter list screen
                // must handle their absence.
                if(QuavodorApplication.getInstance().getNewProfileData() != null) {
                    bundle.putString("boardId", QuavodorApplication.getInstance().getNewProfileData().getBoardId()+"");
                    bundle.putString("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId()+"");
                }
                bundle.putSerializable("passedSubject", subject);
                // A getHasCurr value of 1 selects the NCERT feature, and any other value selects
                // TS.
                if(textBook.getHasCurr() == 1) {
                    bundle.putString("passedCurrentFeature", "NCERT");
                } else {
                    bundle.putString("passedCurrentFeature", "TS");
                }
                ((BaseActivity) context).openActivity(NcrtChapterListActivity.class, bundle);
            }
        });

        int drawableId = R.drawable.fallback_gradeint;
        // The fallback drawable is the NetworkImageView default image, so it is also what shows
        // while a URL is still loading.
        viewHolder.imageViewTextBook.setDefaultImageResId(drawableId);
        // With an empty URL, the network image is cleared, so it shows the fallback drawable.
        if (!TextUtils.isEmpty(url)) {
            viewHolder.imageViewTextBook.setVisibility(View.VISIBLE);
            viewHolder.imgvChapterIconOffline.setVisibility(View.GONE);
            viewHolder.imageViewTextBook.setImageUrl(url, imageLoader);
        } else {
            viewHolder.imageViewTextBook.setImageUrl(null, imageLoader);
        }
    }

    /**
     * Follows the same section-card pattern as recently studied, with an ActiveTestsAdapter over
     * the card's items and view all hidden.
     */
    private void setActiveTestData(RecyclerView.ViewHolder holder, int position) {

        SectionCardViewHolder sectionHolder =
                (SectionCardViewHolder) holder;
        sectionHolder.tvViewAll.setVisibility(View.GONE);
        sectionHolder.tvTitle.setText(context.getString(R.string.test_text));
        SectionCard sectionCard = (SectionCard) getItem(position);
        List sectionItems = sectionCard.getSectionItems();
        if (!sectionItems.isEmpty()) {
            RecyclerView innerRecyclerView = sectionHolder.innerRecyclerView;
            innerRecyclerView.setHasFixedSize(true);
            innerRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            ActiveTestsAdapter activeTestsAdapter = new ActiveTestsAdapter(context, (ArrayList) sectionItems);
            innerRecyclerView.setAdapter(activeTestsAdapter);
        }
    }

    /**
     * Builds the live test series tile: the icon sits over a three-stop gradient, line breaks in
     * the title resource are flattened to spaces so the title fits one line, and the subtitle is
     * hidden. Its click sends testFeature "2" and testCategory 2, together with the parsed course
     * and subject ids.
     */
    private void setLtsTestCardsData(RecyclerView.ViewHolder holder) {

        ViewHolderTest vh = (ViewHolderTest) holder;

        vh.lottieAnimationView.setImageResource(R.drawable.ic_live_test_series);
        setGradient(vh.lottieAnimationView, Color.parseColor("#FF512F"), Color.parseColor("#F09819"), Color.parseColor("#F09819"));
        vh.tvTitle.setText(context.getResources().getString(R.string.live_test_series).replaceAll("\n", " "));
        vh.tvSubTitle.setVisibility(View.GONE);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are parsed at click time rather than at bind time, so they reflect the
                // bundle's contents when the tile is tapped.
                int courseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int subjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle stBundle = new Bundle();
                stBundle.putInt("courseId", courseId);
                stBundle.putInt("subjectId", subjectId);
                stBundle.putString("testFeature", "2");
                stBundle.putInt("testCategory", 2);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, stBundle);
            }
        });
    }

    /**
     * Uses the same tile layout as live test series, with a two-stop gradient. Its click sends
     * testFeature "5" and testCategory 6.
     */
    private void setSamplePapersData(RecyclerView.ViewHolder holder) {

        ViewHolderTest vh = (ViewHolderTest) holder;

        vh.lottieAnimationView.setImageResource(R.drawable.ic_sample_paper);
        setGradient(vh.lottieAnimationView, Color.parseColor("#0BE070"), Color.parseColor("#8CF0BA"));
        vh.tvTitle.setText(context.getResources().getString(R.string.sample_papers).replaceAll("\n", " "));
        vh.tvSubTitle.setVisibility(View.GONE);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int courseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int subjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle stBundle = new Bundle();
                stBundle.putInt("courseId", courseId);
                stBundle.putInt("subjectId", subjectId);
                stBundle.putString("testFeature", "5");
                stBundle.putInt("testCategory", 6);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, stBundle);
            }
        });
    }

    /**
     * Uses the same tile layout and the same two-stop gradient as sample papers. Its click sends
     * testFeature "4" and testCategory 0.
     */
    private void setBoardPapersSolutionData(RecyclerView.ViewHolder holder) {

        ViewHolderTest vh = (ViewHolderTest) holder;

        vh.lottieAnimationView.setImageResource(R.drawable.ic_board_paper_solutions_l2_screen);
        setGradient(vh.lottieAnimationView, Color.parseColor("#0BE070"), Color.parseColor("#8CF0BA"));
        vh.tvTitle.setText(context.getResources().getString(R.string.board_paper_solution).replaceAll("\n", " "));
        vh.tvSubTitle.setVisibility(View.GONE);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int courseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int subjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle stBundle = new Bundle();
                stBundle.putInt("courseId", courseId);
                stBundle.putInt("subjectId", subjectId);
                stBundle.putString("testFeature", "4");
                stBundle.putInt("testCategory", 0);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, stBundle);
            }
        });
    }

    /**
     * Sets the icon over a three-stop gradient and uses a fixed English literal as the title
     * instead of a string resource.
     */
    private void setPopularQuestionsData(RecyclerView.ViewHolder holder) {
        ViewHolderTest vh = (ViewHolderTest) holder;

        vh.lottieAnimationView.setImageResource(R.drawable.ic_popular_question);
        setGradient(vh.lottieAnimationView, Color.parseColor("#01AEF0"), Color.parseColor("#2BBBF3"),
                Color.parseColor("#ADE3FB"));
        vh.tvTitle.setText("Explore popular questions");
        vh.tvSubTitle.setVisibility(View.GONE);
    }

    /**
     * Shows only the first LiveClassData of the section. The date is formatted as "MMM dd, yyyy"
     * and the start time as "hh:mm aa", so a class starting at 2:05 in the afternoon shows "02:05
     * PM". When the professor lookup returns null, the name and photo views are not changed.
     */
    private void setOnGoingLiveClassData(RecyclerView.ViewHolder holder, int position) {

        SectionCard sectionCard = (SectionCard) getItem(position);
        final List sectionItems = sectionCard.getSectionItems();
        if (!sectionItems.isEmpty()) {
            LiveClassData liveClassData = (LiveClassData) sectionItems.get(0);
            DashboardLiveClassCardViewHolder innerHolder = (DashboardLiveClassCardViewHolder) holder;
            innerHolder.tvTitle.setText(liveClassData.getClassTitle());
            innerHolder.tvDate.setText("" + AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy"));
            String startStr = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
            String endStr = AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
            innerHolder.tvTime.setText("" + startStr);
            LiveClassProfessor liveClassProfessor = new LiveClassManager().getProfessorData(liveClassData.getProfessorId());
            if (liveClassProfessor != null) {
                innerHolder.tvProfessorName.setText(liveClassProfessor.getName());
                // Four rounded-corner transforms are applied in order, each rounding one corner
                // with its own radius and zero margin: 125 bottom left, 15 top left, 7 top right
                // and 15 bottom right. The scale type then depends on the outcome: FIT_XY after a
                // successful load and FIT_END after an error.
                Picasso.get().load(liveClassProfessor.getProfilePicUrl())
                        .placeholder(R.drawable.default_image)
                        .transform(new RoundedCornersTransformation(125, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT))
                        .transform(new RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.TOP_LEFT))
                        .transform(new RoundedCornersTransformation(7, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT))
                        .transform(new RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT))
                        .into(innerHolder.ivTeacherProfilePic, new Callback() {
                            @Override
                            public void onSuccess() {
                                innerHolder.ivTeacherProfilePic.setScaleType(ImageView.ScaleType.FIT_XY);
                            }

                            @Override
                            public void onError(Exception e) {
                                innerHolder.ivTeacherProfilePic.setScaleType(ImageView.ScaleType.FIT_END);
                            }
                        });
            }

            // Entering the class opens the attendee URL in a custom tab. Tapping anywhere else on
            // the card opens LiveClassDetailActivity with the class id passed as a long under
            // passed_live_class_id.
            innerHolder.btnEnterClassParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openCustomTabs(liveClassData.getsMapAttendeeURL(), context);
                }
            });

            innerHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("passed_live_class_id", liveClassData.getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }

    /**
     * Holds the single label used by every header type. Its text and style are set in
     * setHeaderTextData.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View itemView) {
            super(itemView);
            rowHeaderTv = (TextView) itemView.findViewById(R.id.rowHeaderTv);

        }
    }

    /**
     * Shared by active tests, recently studied, popular videos and both upcoming live class
     * sections. Any layout inflated for it must contain innerRecyclerView, tvTitle and tvViewAll,
     * because the binders use all three without null checks.
     */
    public static class SectionCardViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView innerRecyclerView;
        private TextView tvTitle;
        private TextView tvViewAll;

        public SectionCardViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = (RecyclerView) itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvViewAll = (TextView) itemView.findViewById(R.id.tvViewAll);

        }
    }

    /**
     * Placeholder for the active tests section. Its shimmer id differs from the
     * shimmer_view_container id used by the other two placeholders.
     */
    public static class ActiveTestsPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_active_test;

        public ActiveTestsPlaceHolder(View view) {
            super(view);
            shimmer_view_container_active_test = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    /**
     * Placeholder for LIVE_CLASS_LOADER rows. Its shimmer starts when the row is bound.
     */
    public static class LiveClassPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public LiveClassPlaceHolder(View view) {
            super(view);
            shimmer_view_container = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * The fields map to view ids whose names differ from the field names. For example, tvTitle
     * reads chapterNameBannerTv and tvProfessorName reads tvProfileName.
     */
    public static class DashboardLiveClassCardViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView innerRecyclerView;
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvProfessorName;
        private ConstraintLayout btnEnterClassParent;
        private ImageView ivTeacherProfilePic;
        private CardView container;


        public DashboardLiveClassCardViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.chapterNameBannerTv);
            tvDate = (TextView) itemView.findViewById(R.id.dateBannerTv);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvProfessorName = (TextView) itemView.findViewById(R.id.tvProfileName);
            btnEnterClassParent = (ConstraintLayout) itemView.findViewById(R.id.btnEnterClassParent);
            ivTeacherProfilePic = (ImageView) itemView.findViewById(R.id.ivTeacherProfilePic);
            container = (CardView) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Placeholder for type 19 rows. It uses the same shimmer id as the live class placeholder but
     * a different layout.
     */
    public static class PopularVideosPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public PopularVideosPlaceHolder(View view) {
            super(view);
            shimmer_view_container = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * The row type is the card type stored on each AppData, so replacing a list entry with a card
     * of another type also changes its layout. The same value drives both creation and binding.
     */
    @Override
    public int getItemViewType(int position) {
        return subjectDetailItemList.get(position).getMnCardType();
    }

    /**
     * Returns null only when the list is null or empty. Otherwise an out-of-range position throws
     * from List.get, and callers cast the result directly.
     */
    public AppData getItem(int position) {
        if (subjectDetailItemList != null && subjectDetailItemList.size() > 0) {
            return subjectDetailItemList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Reads the list's size directly, so the list must be non-null.
     */
    @Override
    public int getItemCount() {
        return subjectDetailItemList.size();
    }

    /**
     * Holds the title, subtitle, back arrow and Lottie icon that setTopHeaderData fills.
     */
    public static class SubjectHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubTitle;
        private ImageView ivSubjectIcon;
        private ImageView imgvBack;
        private LottieAnimationView lottieSubjectIcon;

        public SubjectHeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivSubjectIcon = (ImageView) itemView.findViewById(R.id.ivSubjectIcon);
            imgvBack = (ImageView) itemView.findViewById(R.id.imgvBack);
            lottieSubjectIcon = (LottieAnimationView) itemView.findViewById(R.id.lottieSubjectIcon);
        }
    }

    /**
     * Holds the horizontal textbook list shown for SPECIALITY rows.
     */
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public InnerRecyclerViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = (RecyclerView) itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * The view-more tile shared by the four test feature types. Each binder sets the icon and its
     * gradient background, sets the title and hides the subtitle.
     */
    public static class ViewHolderTest extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView lottieAnimationView;

        public ViewHolderTest(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
            lottieAnimationView = (ImageView) v.findViewById(R.id.lottieAnimationView);
        }
    }

    /**
     * One textbook row. The card is the click target, and imageViewTextBook loads the cover
     * through Volley's ImageLoader.
     */
    public static class NcrtTextBookViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView tvSubjectName, tvTextBookName;
        NetworkImageView imageViewTextBook;
        public ImageView imgvChapterIconOffline;


        public NcrtTextBookViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            tvSubjectName = (TextView) itemView.findViewById(R.id.tvSubjectName);
            tvTextBookName = (TextView) itemView.findViewById(R.id.tvTextBookName);
            imageViewTextBook = (NetworkImageView) itemView.findViewById(R.id.imageViewTextBook);
            imgvChapterIconOffline = (ImageView) itemView.findViewById(R.id.imgvChapterIconOffline);
        }

    }

    /**
     * Inflates with attachToRoot set to false, as RecyclerView requires, so the parent's layout
     * params are applied without the view being added to the parent here.
     */
    private View inflateView(ViewGroup viewGroup, int subjectHeaderLayout) {
        return LayoutInflater.from(context).inflate(subjectHeaderLayout, viewGroup, false);
    }

    /**
     * Replaces the view's background with a gradient running from bottom left to top right. The
     * two-color and three-color overloads spread their colors evenly along it.
     */
    private void setGradient(View v, int start, int end){
        v.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{start, end}));
    }
    private void setGradient(View v, int start, int mid, int end){
        v.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{start, mid, end}));
    }

    /**
     * Refreshes the recently studied section with the latest recently studied items.
     */

    public void refreshRecentStudied(){
        // Reloads the recent items for this subject. If there are any, it replaces the first
        // RECENTLY_STUDIED section card with a fresh one, notifies that position and returns. If
        // no such card exists, a new one is inserted one position before the SPECIALITY row, or at
        // index 1 when that index is below zero. Nothing happens when there are no recent items or
        // the row list is empty.
        ArrayList<QuickLinkData> recentStudiedItems = getRecentStudied();
        if(recentStudiedItems != null && recentStudiedItems.size()>0){
            if(subjectDetailItemList != null && subjectDetailItemList.size()>0){
                for (int i = 0; i < subjectDetailItemList.size(); i++) {
                    // The instanceof check skips entries of that card type that are not
                    // SectionCard, so only a real section card is replaced.
                    if(subjectDetailItemList.get(i) instanceof SectionCard){
                        if(subjectDetailItemList.get(i).getMnCardType() == SubjectScreenItemType.RECENTLY_STUDIED){
                            // A new card is built instead of changing the old one, so any inner
                            // adapter still holding the old items is left untouched until the row
                            // rebinds.
                            SectionCard<QuickLinkData> sectionCard = new SectionCard<QuickLinkData>();
                            sectionCard.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
                            sectionCard.setSectionItems(recentStudiedItems);
                            subjectDetailItemList.set(i, sectionCard);
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
                /**
                 * if recent studied section doesn't exist then insert it just before the card
                 * that precedes the textbook list
                 */
                int position = getIndexOfCard(SubjectScreenItemType.SPECIALITY)-1;
                // For example, SPECIALITY at index 4 puts the new card at 3. SPECIALITY at 0 or
                // missing gives -1 or -2, so the card goes to 1, which appends it when the list
                // has one row.
                position = (position >=0) ? position : 1;
                SectionCard<QuickLinkData> sectionCard = new SectionCard<QuickLinkData>();
                sectionCard.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
                sectionCard.setSectionItems(recentStudiedItems);
                subjectDetailItemList.add(position, sectionCard);
                notifyItemInserted(position);

            }
        }
    }

    /**
     * Returns the index of the first row with the given card type, or -1 when there is none or the
     * list is null.
     */
    private int getIndexOfCard(int cardType) {
        if(subjectDetailItemList != null){
            for (int i = 0; i < subjectDetailItemList.size(); i++) {
                if(subjectDetailItemList.get(i).getMnCardType() == cardType){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * Returns null when there is no bundle or the manager returns null. The subject id is parsed
     * from the bundle's string value. The cast requires the manager's List to be an ArrayList and
     * throws ClassCastException otherwise.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        if (bundle == null) {
            return null;
        }

        int subjectId = AppUtils.parseInt(bundle.getString("subjectId"));
        List<QuickLinkData> quickLinkDataList = new QuickLinkManager().getRecentStudied(subjectId, 5L);
        if (quickLinkDataList != null) {
            return (ArrayList<QuickLinkData>) quickLinkDataList;
        }
        return null;
    }

    /**
     * Merges an updated free live class into the free upcoming sections. Each item whose class id
     * equals the given one gets the student mapping and interested count copied over, and then
     * LiveClassManager.refreshList receives the subject id, the batch id and that section's items.
     * notifyDataSetChanged runs whenever the row list is non-empty, even if nothing matched, which
     * rebinds every row and rebuilds each inner adapter.
     */
    public void refreshTopHeaderLiveClassData(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        if (subjectDetailItemList != null && !subjectDetailItemList.isEmpty()) {
            for ( int i = 0; i < subjectDetailItemList.size(); i++) {
                if(subjectDetailItemList.get(i) instanceof SectionCard){
                    if (SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS == getItemViewType(i)) {
                        SectionCard sectionCard = (SectionCard) subjectDetailItemList.get(i);
                        if(sectionCard!=null) {
                            List sectionItems = sectionCard.getSectionItems();
                            if (sectionItems != null && sectionItems.size() > 0) {
                                for (int j = 0; j < sectionItems.size(); j++) {
                                    // Items of other types in the same section are skipped, so a
                                    // mixed list is walked without cast errors.
                                    if (sectionItems.get(j) instanceof FreemiumFreeLiveClassData) {
                                        if (((FreemiumFreeLiveClassData) sectionItems.get(j)).getClassId() == freemiumFreeLiveClassData.getClassId()) {
                                            FreemiumFreeLiveClassData liveClass =
                                                    (FreemiumFreeLiveClassData) sectionItems.get(j);
                                            // The existing object is updated in place. The list
                                            // copy made for LiveClassFreemiumDashboardAdapter
                                            // holds the same object references, so the rebind
                                            // shows the new values.
                                            liveClass.setStudentMapToClass(freemiumFreeLiveClassData.getStudentMapToClass());
                                            liveClass.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount());
                                        }
                                    }
                                }
                                // This runs once for each free upcoming section that has items,
                                // after that section's matching items have been updated.
                                new LiveClassManager().refreshList(freemiumFreeLiveClassData.getSubjectId(), freemiumFreeLiveClassData.getBatchId(),sectionItems);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

}
