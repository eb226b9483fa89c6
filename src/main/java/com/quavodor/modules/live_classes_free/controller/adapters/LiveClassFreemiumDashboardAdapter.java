/*
 * Binds free live-class cards and a "view all" card into a RecyclerView, showing each class's
 * subject, teacher, enrollment progress and a status that depends on the time. Binding runs from
 * onBindViewHolder to setLiveClassCardData to setClassStatusAndTime. That last step picks one of
 * ended, in progress, starting later today or otherwise, and starts countdown timers on each
 * holder. The timers call back onFinishTimer or onClassEnd, which post invalidateData to rebind
 * the card and send a broadcast. Enrollment goes through FreeLiveClassManager with this adapter as
 * listener, and onAPIResponse updates the caller's freeLiveClassItemList in place and prunes it
 * through refreshList. The context is cast to BaseActivity for navigation, toasts and analytics.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.FileDownloadHelper;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.MySpannable;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.singular.sdk.Singular;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LiveClassFreemiumDashboardAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnAPIResponseListener, CountDownTimerHelper.TimerFinishListener, CountDownTimerHelper.LiveClassEndTimerFinishListener {
    /**
     * Four start/end gradient pairs for card footers, handed out in order and wrapping. For
     * example, five class cards get pairs 0, 1, 2, 3, 0.
     */
    protected String[][] color = {{"#096BFF", "#75E2FF"}, {"#009769", "#00F1B4"}, {"#FF6868", "#FFbd91"}, {"#E0970c", "#eee850"}};
    /**
     * Index of the last gradient pair handed out. It starts at -1 so the first pre-increment lands
     * on 0.
     */
    protected int colorCounter = -1;
    private Context context;
    /**
     * Class placed first in the list passed to the detail screen by navigateToTeacherProfile, when
     * it is not null.
     */
    private FreemiumFreeLiveClassData selectedLiveClass;
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList;
    private boolean isNavigatedFromDashboard;
    private RecyclerView rcvSessionSummary;

    /**
     * Guards refreshList so it runs at most once for the life of this adapter, even after several
     * enrollments.
     */
    private boolean executedOnce = false;
    /**
     * Origin page sent as InterestShownFrom or EnteredFrom in tracked events. It defaults to
     * "Dashboard" when the short constructor is used.
     */
    private String interestShownFromForWebEngage = "Dashboard";
    private boolean isShowCardAnimation;
    /**
     * Highest position animated so far. Only positions past it animate, so scrolling back does not
     * replay the card animation.
     */
    private int lastPosition = -1;
    /**
     * When not null, this list replaces freeLiveClassItemList in the list passed to the detail
     * screen.
     */
    private ArrayList<FreeLiveClassItem> upComingLiveClassList;

    /**
     * Sets only the context. The item list stays null, so getItemCount returns 0 until the list is
     * set some other way.
     */
    public LiveClassFreemiumDashboardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's lists without copying, so later removals and flag changes show up in the
     * caller's list too. It then walks every FreemiumFreeLiveClassData item and stamps it with the
     * next gradient pair from color. Items of other types do not advance the counter, so the card
     * colors depend only on the order of class cards.
     */
    public LiveClassFreemiumDashboardAdapter(String fromPage, RecyclerView rcvSessionSummary, Context context, ArrayList<FreeLiveClassItem> freeLiveClassItemList, boolean isNavigatedFromDashboard, boolean isShowCardAnimation, FreemiumFreeLiveClassData selectedLiveClass, ArrayList<FreeLiveClassItem> upComingLiveClassList) {
        this.context = context;
        this.interestShownFromForWebEngage = fromPage;
        this.selectedLiveClass = selectedLiveClass;
        this.freeLiveClassItemList = freeLiveClassItemList;
        this.isNavigatedFromDashboard = isNavigatedFromDashboard;
        this.rcvSessionSummary = rcvSessionSummary;
        this.isShowCardAnimation = isShowCardAnimation;
        this.upComingLiveClassList = upComingLiveClassList;
        // Resetting here means each new adapter starts the colour cycle at pair 0.
        colorCounter = -1;
        for (int ii = 0; ii < freeLiveClassItemList.size(); ii++) {
            if (freeLiveClassItemList.get(ii) instanceof FreemiumFreeLiveClassData) {
                FreemiumFreeLiveClassData sessionData = (FreemiumFreeLiveClassData) getItem(ii);
                if (sessionData != null) {
                    // Pre-increment then wrap keeps the index in 0..3. For example, a counter of 3
                    // becomes 4 and is reset to 0.
                    if (++colorCounter >= color.length) {
                        colorCounter = 0;
                    }
                    sessionData.setGrad1Color(color[colorCounter][0]);
                    sessionData.setGrad2Color(color[colorCounter][1]);
                }
            }
        }
    }

    /**
     * Holder for the "view all" card. The whole item view is the click target.
     */
    public static class LiveClassDashboardViewAllHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView ivViewAllClasses;

        public LiveClassDashboardViewAllHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            ivViewAllClasses = itemView.findViewById(R.id.ivViewAllClasses);
        }
    }

    /**
     * Holder for a class card, which may come from either the dashboard or the detail layout. It
     * also keeps the two countdown timers, so a recycled holder can cancel the timers of the card
     * it showed before.
     */
    public class LiveClassDashboardViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        public TextView tvSubjectName, tvClassTitle, tvProfileName, tvProfession, tvClassStatus, tvClassTime, btnEnrollMe, tvClassDescription, tvStudentsCount, tvProgress2, tvShare;
        public ProgressBar progressbar;
        public ImageView ivShareIcon, ivDownload;
        public RelativeLayout gradientFooter;
        public TextView btnLiveClassStatus;
        public LinearLayout ll_enter_class_holder;
        public CircleImageView ivTeacherProfilePic;
        /**
         * Timer counting down to the class start. It is only set for classes starting later today.
         */
        public CountDownTimer countDownTimer;
        /**
         * Timer counting down to the class end. It is set for classes in progress and for classes
         * starting later today.
         */
        public CountDownTimer liveClassEndCountDownTimer;
        public ShimmerFrameLayout shimmerViewContainer;
        public LottieAnimationView lottie_view;
        public LinearLayout llStudentsCount;
        public FrameLayout fl_stu_cnt_progress;
        public TextView tvBatchName, tvClassBatchTime, tvLanguage;

        public LiveClassDashboardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
            tvClassTitle = itemView.findViewById(R.id.tvClassTitle);
            tvProfileName = itemView.findViewById(R.id.tvProfileName);
            tvProfession = itemView.findViewById(R.id.tvProfession);
            tvClassStatus = itemView.findViewById(R.id.tvClassStatus);
            tvClassTime = itemView.findViewById(R.id.tvClassTime);
            btnEnrollMe = itemView.findViewById(R.id.btnEnrollMe);
            tvClassDescription = itemView.findViewById(R.id.tvClassDescription);
            ivTeacherProfilePic = itemView.findViewById(R.id.ivTeacherProfilePic);
            tvStudentsCount = itemView.findViewById(R.id.tvStudentsCount);
            tvProgress2 = itemView.findViewById(R.id.tvProgress2);
            progressbar = itemView.findViewById(R.id.progressbar);
            ivShareIcon = itemView.findViewById(R.id.ivShareIcon);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvShare = itemView.findViewById(R.id.tvShare);
            gradientFooter = itemView.findViewById(R.id.rlFooter);
            btnLiveClassStatus = itemView.findViewById(R.id.btnLiveClassStatus);
            ll_enter_class_holder = itemView.findViewById(R.id.ll_enter_class_holder);
            shimmerViewContainer = itemView.findViewById(R.id.shimmerViewContainer);
            lottie_view = itemView.findViewById(R.id.lottie_view);
            llStudentsCount = itemView.findViewById(R.id.llStudentsCount);
            fl_stu_cnt_progress = itemView.findViewById(R.id.fl_stu_cnt_progress);
            tvBatchName = itemView.findViewById(R.id.tvBatchName);
            tvClassBatchTime = itemView.findViewById(R.id.tvClassBatchTime);
            tvLanguage = itemView.findViewById(R.id.tvLanguage);
        }
    }



    /**
     * Picks the layout from the view type. Class cards use the dashboard or the detail card
     * layout, depending on isNavigatedFromDashboard. An unknown view type returns a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View v;
        switch (viewType) {
            // class card
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                // Both layouts bind to the same holder, so they must contain every view ID that
                // LiveClassDashboardViewHolder looks up.
                if (isNavigatedFromDashboard) {
                    v = inflater.inflate(R.layout.view_freemium_live_class_dashboard_card, parent, false);
                } else {
                    v = inflater.inflate(R.layout.view_freemium_live_class_dashboard_detail_card, parent, false);
                }
                holder = new LiveClassDashboardViewHolder(v);
                break;
            // "view all" card
            case LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                v = inflater.inflate(R.layout.view_freemium_live_class_view_all_card, parent, false);
                holder = new LiveClassDashboardViewAllHolder(v);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the item's view type. Class cards get the full binding; the "view all" card
     * gets a click that opens AllFreemimumLiveclassActivity. Afterwards the entry animation runs
     * once for each new, higher position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                setLiveClassCardData(holder, position);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                ((LiveClassDashboardViewAllHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bundle built here is not passed on; openActivity receives null.
                        Bundle itsBundle = new Bundle();
                        itsBundle.putSerializable("FREEMIUM_LIVE_CLASS_LIST", freeLiveClassItemList);
                        ((BaseActivity) context).openActivity(AllFreemimumLiveclassActivity.class, null);
                    }
                });
                break;
        }

        // lastPosition only grows, so a card animates the first time its position is reached and
        // not when rebound later.
        if (isShowCardAnimation && position > lastPosition) {
            ((BaseActivity) context).animateCard(holder.itemView);
            lastPosition = position;
        }
    }

    /**
     * Fills one class card: texts, teacher, the enrollment progress bar and the enroll button
     * style, then the click handlers, then the status and time through setClassStatusAndTime.
     * Items that are not FreemiumFreeLiveClassData are skipped.
     */
    public void setLiveClassCardData(RecyclerView.ViewHolder holder, final int position) {

        final LiveClassDashboardViewHolder dashboardHolder = (LiveClassDashboardViewHolder) holder;

        final FreeLiveClassItem liveClassItem = getItem(position);

        // Also covers the null that getItem returns for a position out of range.
        if (!(liveClassItem instanceof FreemiumFreeLiveClassData)) {
            return;
        }

        final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) liveClassItem;

        // The subject name may be null for an ID not in the map. The batch fallback below would
        // then read "null Live Course".
        final String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId());


        dashboardHolder.tvSubjectName.setText(subjectName);
        dashboardHolder.tvClassTitle.setText(liveClassData.getTitle());
        String batchName = liveClassData.getBatchName();
        // An empty batch name falls back to the subject name, for example "Physics" gives "Physics
        // Live Course".
        if (TextUtils.isEmpty(batchName)) {
            batchName = subjectName+ " Live Course";
        }
        dashboardHolder.tvBatchName.setText(batchName);
        if(!TextUtils.isEmpty(liveClassData.getClassLanguage())){
            dashboardHolder.tvLanguage.setVisibility(View.VISIBLE);
            dashboardHolder.tvLanguage.setText("Language - "+liveClassData.getClassLanguage());
        }else {
            dashboardHolder.tvLanguage.setVisibility(View.GONE);
        }

        // Tags are stripped and every '%' is removed before the text is parsed back through
        // Html.fromHtml.
        String description = CommonUtils.removeHTMLTags(liveClassData.getDescription());
        description = description.replaceAll("%","");
        dashboardHolder.tvClassDescription.setText(Html.fromHtml(description));
        // Cuts the description to about three lines and adds a clickable "KNOW MORE" that opens
        // the class detail once layout has run.
        makeTextViewResizable(liveClassData, dashboardHolder.tvClassDescription, 3, "...KNOW MORE", true);

        // Without teacher data the name is cleared and the profession shows the bare word
        // "Faculty". This keeps a recycled card from showing the previous teacher.
        ProfessorData professorData = liveClassData.getProfessorData();
        if (professorData != null) {
            dashboardHolder.tvProfileName.setText(professorData.getTeacherName());
            String subjName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(professorData.getProfExpertInSubject());
            // With a known subject this prefixes it, for example "Chemistry Faculty". Otherwise it
            // is just "Faculty".
            subjName = (!TextUtils.isEmpty(subjName)? subjName + " " :"") + "Faculty";
            dashboardHolder.tvProfession.setText(subjName);
            dashboardHolder.ivTeacherProfilePic.setImageUrl(professorData.getTeacherProfileImage(),
                    QuavodorApplication.getInstance().getImageLoader());
        } else {
            dashboardHolder.tvProfileName.setText("");
            dashboardHolder.tvProfession.setText("Faculty");
        }
        // The progress bar shows interested students as a percentage of the limit.
        dashboardHolder.tvStudentsCount.setText("- " + liveClassData.getInterestedStudentCount());
        dashboardHolder.tvProgress2.setText(LiveClassUtils.formatNumber(liveClassData.getAttendeeLimit()));

        // Integer percent with a guard against a zero limit. For example, 45 interested of 60
        // gives 4500 / 60 = 75; 7 of 30 gives 23, rounded down.
        int progress = 0;
        if(liveClassData.getAttendeeLimit() > 0){
            progress = (liveClassData.getInterestedStudentCount() * 100) / liveClassData.getAttendeeLimit();
        }
        dashboardHolder.progressbar.setProgress(progress);

        // An enrolled student gets a white "enrolled" label with a tick and no background.
        // Everyone else gets the black "enroll now" button, so the style is reset each time a
        // holder is rebound.
        if (liveClassData.getStudentMapToClass() > 0) {
            dashboardHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context, R.color.white));
            dashboardHolder.btnEnrollMe.setBackground(null);
            dashboardHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            dashboardHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
        } else {
            dashboardHolder.btnEnrollMe.setTextColor(Color.parseColor("#000000"));
            dashboardHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless);
            dashboardHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
            dashboardHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Enrollment only starts for a class the student is not mapped to, that is not past, and
        // whose button tag is "Enabled". The tag is read at click time, so it reflects the last
        // binding.
        dashboardHolder.btnEnrollMe.setOnClickListener(view -> {
            if (liveClassData.getStudentMapToClass() == 0) {
                FreeLiveClassManager mFreeLiveClassManager;
                // Past classes ignore the tap silently; no toast is shown.
                if (!new FreeLiveClassManager().isPastClass(liveClassData)) {
                    if (dashboardHolder.btnEnrollMe.getTag() != null && ((String) dashboardHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                        trackFreemiumLiveClassWebEngageEvent("Freemium_Interested", liveClassData);
                        // The parser keeps the card's current position, so onAPIResponse can find the card.
                        // The response comes back with the "req_tag_enroll_me" tag.
                        mFreeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(dashboardHolder.getAdapterPosition(), true), this);
                        mFreeLiveClassManager.enrollMe(liveClassData.getBatchId(), liveClassData.getClassId(), "req_tag_enroll_me");
                    } else {
                        ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                    }
                }
            }
        });

        // Tapping the card or the description opens the class detail. The item is looked up again
        // by the holder's current adapter position, not the bound position, so it stays right
        // after items are removed.
        dashboardHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FreeLiveClassItem clickedItem = getItem(dashboardHolder.getAdapterPosition());

                if (!(clickedItem instanceof FreemiumFreeLiveClassData)) {
                    return;
                }

                final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) clickedItem;

                navigateToTeacherProfile(liveClassData);
            }
        });
        dashboardHolder.tvClassDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FreeLiveClassItem clickedItem = getItem(dashboardHolder.getAdapterPosition());

                if (!(clickedItem instanceof FreemiumFreeLiveClassData)) {
                    return;
                }

                final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) clickedItem;

                navigateToTeacherProfile(liveClassData);
            }
        });
        // Both the share text and the share icon start the same share chooser for the class bound
        // here.
        dashboardHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(liveClassData);
            }
        });
        dashboardHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(liveClassData);
            }
        });
        dashboardHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // This must run before the enroll button logic below, because it decides whether the
        // enter-class holder is visible.
        setClassStatusAndTime(position, dashboardHolder, liveClassData);


        // The tag is reset to "Enabled" on every binding, so a recycled holder does not keep
        // "Disabled" from another card.
        dashboardHolder.btnEnrollMe.setTag("Enabled");
        // While the enter or recording action is showing, the enroll button is hidden whatever the
        // enrollment state.
        if (dashboardHolder.ll_enter_class_holder.getVisibility() == View.VISIBLE) {
            dashboardHolder.btnEnrollMe.setVisibility(View.GONE);
        } else {
            dashboardHolder.btnEnrollMe.setVisibility(View.VISIBLE);
            // A full class that the student has not joined gets a flat grey button tagged
            // "Disabled"; tapping it then shows the "already full" toast. A full class the student
            // has joined keeps the "enrolled" look.
            if (liveClassData.getInterestedStudentCount() >= liveClassData.getAttendeeLimit()) {
                if (liveClassData.getStudentMapToClass() <= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dashboardHolder.btnEnrollMe.setElevation(0);
                    }
                    dashboardHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
                    dashboardHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
                    dashboardHolder.btnEnrollMe.setTag("Disabled");
                }
            }
        }

    }

    /**
     * Opens FreeLiveClassDetailActivity with the class, course, subject and batch IDs plus a list
     * for the detail screen. The list is selectedLiveClass, if any, followed by
     * upComingLiveClassList, or by the whole adapter list when that is null.
     */
    private void navigateToTeacherProfile(FreemiumFreeLiveClassData liveClassData) {
        Bundle itsBundle = new Bundle();
        itsBundle.putInt("classId", liveClassData.getClassId());
        itsBundle.putInt("courseId", liveClassData.getCourseId());
        itsBundle.putInt("subjectId", liveClassData.getSubjectId());
        ArrayList<FreeLiveClassItem> list = new ArrayList<>();

        if(selectedLiveClass!=null){
            list.add(selectedLiveClass);
        }
        if(upComingLiveClassList!=null){
            list.addAll(upComingLiveClassList);
        }else{
            list.addAll(freeLiveClassItemList);
        }
        itsBundle.putSerializable("FREEMIUM_LIVE_CLASS_LIST", list);
        itsBundle.putInt("batchId", liveClassData.getBatchId());
        ((BaseActivity) context).openActivity(FreeLiveClassDetailActivity.class, itsBundle);
    }

    /**
     * Sets the date/time labels and sorts the class into one of four states by comparing server
     * time with start and end. The states are ended, in progress, starting later today, or
     * anything else. Each state sets visibility, captions, the animation, the footer gradient and
     * timers. It ends by wiring the action holder, whose click depends on the caption chosen here.
     */
    private void setClassStatusAndTime(final int position, final LiveClassDashboardViewHolder viewHolder, FreemiumFreeLiveClassData sessionData) {
        // The holder may be recycled from another class, so its old timers are cancelled before
        // anything is set.
        if (viewHolder.countDownTimer != null) {
            viewHolder.countDownTimer.cancel();
        }
        if (viewHolder.liveClassEndCountDownTimer != null) {
            viewHolder.liveClassEndCountDownTimer.cancel();
        }
        TextView tvClassStatus = viewHolder.tvClassStatus;
        TextView tvClassTime = viewHolder.tvClassTime;

        // Defaults for the "not started" look. The branches below override them.
        viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
        viewHolder.ll_enter_class_holder.setVisibility(View.GONE);

        // When the start time equals this fixed value, the date and time labels are hidden instead
        // of formatted.
        if (sessionData.getStartTime() != 2524663800000L) {
            tvClassStatus.setVisibility(View.VISIBLE);
            tvClassTime.setVisibility(View.VISIBLE);
            String classStatus = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "MMM dd, yyyy");
            String classTime = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm aa");

            tvClassStatus.setText(classStatus);
            // The end is the start plus the duration in minutes. For example, 90 minutes adds 90 *
            // 60000 = 5,400,000 ms.
            long sessionEndDateTimeInMills = sessionData.getStartTime() + sessionData.getDuration() * 60000L;
            String sessionEndTime = AppUtils.getFormattedDateTime(sessionEndDateTimeInMills, "hh:mm aa");
            tvClassTime.setText(classTime);
            String classBatchTime = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm")+" - "+ AppUtils.getFormattedDateTime(sessionEndDateTimeInMills, "hh:mm aa");
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(classBatchTime);
        } else {
            tvClassStatus.setVisibility(View.INVISIBLE);
            tvClassTime.setVisibility(View.INVISIBLE);
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }

        // The start instant drives both the status choice and the start countdown.
        long timeInMillis = sessionData.getStartTime();

        long sessionEndTimeInMillis = 0;
        // Midnight at the beginning of today, by server time in the device time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayStartTime = calendar.getTime();


        // End of today by server time, at 23:59:59 plus 59 ms.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);
        Date todayEndTime = calendar.getTime();



        // setTimeInMillis runs after the fields are zeroed and replaces them, so sessionStartDate
        // holds the exact start instant.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(timeInMillis);
        Date sessionStartDate = calendar.getTime();


        // The same end instant as above, here in int arithmetic on the duration.
        sessionEndTimeInMillis = sessionStartDate.getTime() + (sessionData.getDuration() * 60 * 1000);


        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(sessionEndTimeInMillis);
        Date sessionEndDate = calendar.getTime();


        // As above, the final setTimeInMillis wins, so currentDate is the exact server time, not
        // midnight.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        currentCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        Date currentDate = currentCalendar.getTime();


        // Shimmer and download start hidden, and only the in-progress branch shows the shimmer.
        viewHolder.shimmerViewContainer.setVisibility(View.GONE);
        viewHolder.ivDownload.setVisibility(View.GONE);

        // Ended: the end is before now. The card shows a "Watch Recording" action with a grey
        // footer and no animation.
        if (sessionEndDate.getTime() < currentDate.getTime()) {
            // already ended
            tvClassTime.setVisibility(View.VISIBLE);
            tvClassTime.setText("CLASS\n ALREADY ENDED ");
            tvClassStatus.setVisibility(View.GONE);
            viewHolder.ivDownload.setVisibility(View.GONE);
            viewHolder.ll_enter_class_holder.setVisibility(View.VISIBLE);
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
            viewHolder.btnLiveClassStatus.setText("Watch Recording");
            viewHolder.lottie_view.setVisibility(View.GONE);
            viewHolder.lottie_view.cancelAnimation();
            setGradient(viewHolder.gradientFooter, Color.parseColor("#8b8b8b"), Color.parseColor("#c5c5c5"));
        } else if (currentDate.getTime() >= sessionStartDate.getTime() && currentDate.getTime() < sessionEndDate.getTime()) {
            // In progress: start is at or before now and now is before the end. It shows "Enter
            // class", plays the Lottie animation, shows the shimmer and starts a timer that calls
            // onClassEnd.
            tvClassStatus.setVisibility(View.GONE);
            tvClassTime.setVisibility(View.VISIBLE);
            tvClassTime.setText("CLASS IN\nPROGRESS ");
            viewHolder.ll_enter_class_holder.setVisibility(View.VISIBLE);
            viewHolder.btnLiveClassStatus.setText("Enter class");
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
            viewHolder.lottie_view.setVisibility(View.VISIBLE);
            viewHolder.lottie_view.playAnimation();
            // Once the class is flagged started, the shimmer is started on a post to the view,
            // after the current layout pass. Otherwise it starts at once. The tag marks the holder
            // so onViewAttachedToWindow restarts the shimmer.
            if(sessionData.isClassStared()){
                viewHolder.shimmerViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                        viewHolder.shimmerViewContainer.setTag(position);
                        viewHolder.shimmerViewContainer.startShimmerAnimation();
                    }
                });
            }else{
                viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                viewHolder.shimmerViewContainer.setTag(position);
                viewHolder.shimmerViewContainer.startShimmerAnimation();
            }
            if (viewHolder.liveClassEndCountDownTimer != null) {
                viewHolder.liveClassEndCountDownTimer.cancel();
            }
            CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper(((BaseActivity) context));
            countDownTimerHelper.setColor(Color.WHITE);
            countDownTimerHelper.setLiveClassEndTimer(this);
            // The end timer runs for the rest of the class. For example, it gets 1,800,000 ms when
            // the class ends 30 minutes from now.
            viewHolder.liveClassEndCountDownTimer = countDownTimerHelper.setClassEndTimerTic(sessionEndTimeInMillis - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), sessionData.getClassId());
        } else if (currentDate.getTime() < sessionStartDate.getTime() && todayStartTime.getTime() < sessionStartDate.getTime() && sessionStartDate.getTime() < todayEndTime.getTime()) {
            // Starts later today: now is before the start and the start falls strictly inside
            // today's bounds. Two timers run, one to the start, which calls onFinishTimer, and one
            // to the end, which calls onClassEnd.
            if (viewHolder.countDownTimer != null) {
                viewHolder.countDownTimer.cancel();
            }
            CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper(((BaseActivity) context));
            countDownTimerHelper.setColor(Color.WHITE);
            countDownTimerHelper.setStartTimer(this);
            // The start countdown writes into tvClassTime, which is why the "Starts in" caption
            // goes into tvClassStatus.
            viewHolder.countDownTimer = countDownTimerHelper.setTimerForTextView(timeInMillis - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), tvClassTime, sessionData.getClassId());

            if (viewHolder.liveClassEndCountDownTimer != null) {
                viewHolder.liveClassEndCountDownTimer.cancel();
            }
            CountDownTimerHelper classEndTimerHelper = new CountDownTimerHelper(((BaseActivity) context));
            classEndTimerHelper.setColor(Color.WHITE);
            classEndTimerHelper.setLiveClassEndTimer(this);
            viewHolder.liveClassEndCountDownTimer = classEndTimerHelper.setClassEndTimerTic(sessionEndTimeInMillis - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), sessionData.getClassId());

            // The enroll button stays visible here, because enrollment is still possible before
            // the class starts.
            tvClassStatus.setText("Starts in");
            viewHolder.ll_enter_class_holder.setVisibility(View.GONE);
            viewHolder.lottie_view.setVisibility(View.GONE);
            viewHolder.lottie_view.cancelAnimation();
            viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
            tvClassStatus.setVisibility(View.VISIBLE);
            tvClassTime.setVisibility(View.VISIBLE);
            if (sessionData != null) {
                if (++colorCounter >= color.length) {
                    colorCounter = 0;
                }
                if (!TextUtils.isEmpty(sessionData.getGrad1Color())) {
                    int grad1Col = Color.parseColor(sessionData.getGrad1Color());
                    int grad2Col = Color.parseColor(sessionData.getGrad2Color());
                    setGradient(viewHolder.gradientFooter, grad1Col, grad2Col);
                }
            }
        } else {
            // Anything else, such as a class on a later day, keeps the enroll button and shows the
            // gradient stored on the item, with no timers.
            if (sessionData != null) {
                if (++colorCounter >= color.length) {
                    colorCounter = 0;
                }
                if (!TextUtils.isEmpty(sessionData.getGrad1Color())) {
                    int grad1Col = Color.parseColor(sessionData.getGrad1Color());
                    int grad2Col = Color.parseColor(sessionData.getGrad2Color());
                    setGradient(viewHolder.gradientFooter, grad1Col, grad2Col);
                }
                viewHolder.ll_enter_class_holder.setVisibility(View.GONE);
                viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
                viewHolder.lottie_view.setVisibility(View.GONE);
                viewHolder.lottie_view.cancelAnimation();
            }
        }
        // The holder's click reads the caption at tap time, so it follows the state just chosen
        // and later rebinds.
        setLiveClassActionBtnClickListener(position, sessionData, viewHolder.btnLiveClassStatus, viewHolder.ll_enter_class_holder);
    }

    /**
     * Restarts the shimmer only on holders tagged in the in-progress branch and stops it on the
     * others. The Lottie animation is resumed if it is visible.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof LiveClassDashboardViewHolder) {
            LiveClassDashboardViewHolder viewHolder = (LiveClassDashboardViewHolder) holder;
            if (viewHolder.shimmerViewContainer.getTag() != null) {
                viewHolder.shimmerViewContainer.startShimmerAnimation();
            } else {
                viewHolder.shimmerViewContainer.stopShimmerAnimation();
            }
            if (viewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                viewHolder.lottie_view.playAnimation();
            }
        }
    }

    /**
     * Stops the animations while off screen. onViewAttachedToWindow starts them again.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof LiveClassDashboardViewHolder) {
            LiveClassDashboardViewHolder viewHolder = (LiveClassDashboardViewHolder) holder;
            viewHolder.shimmerViewContainer.stopShimmerAnimation();
            if (viewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                viewHolder.lottie_view.cancelAnimation();
            }
        }
    }

    /**
     * The holder's single click handler dispatches on the caption text, so the caption strings in
     * setClassStatusAndTime must match LiveClassViewCaptions. Any other caption makes the tap do
     * nothing.
     */
    private void setLiveClassActionBtnClickListener(final int position, final FreemiumFreeLiveClassData sessionData, final TextView clickedView, LinearLayout ll_enter_class_holder) {
        ll_enter_class_holder.setClickable(true);
        ll_enter_class_holder.setOnClickListener(view -> {
            String btnText = clickedView.getText().toString();
            // "Enter class" opens RedirectToLiveClass for this session. The instanceof check skips
            // it for other contexts.
            if (btnText.equalsIgnoreCase(LiveClassViewCaptions.ENTER_CLASS)) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(sessionData));
                }
            } else if (btnText.equalsIgnoreCase(LiveClassViewCaptions.VIEW_RECORDING)) {
                onClickViewRecording(sessionData);
            }
        });
    }

    /**
     * Tracks the watch event, then opens the recording. A guest URL containing
     * CommonConstants.CRYSTAL_URL opens directly. Otherwise the res recording is tried first, then
     * the mn one. It plays in SessionVideoActivity when isMp4VideoUrl agrees, and is opened
     * externally otherwise. With neither URL set, a long toast says it will be available shortly.
     */
    public void onClickViewRecording(FreemiumFreeLiveClassData sessionData) {
        trackFreemiumLiveClassWebEngageEvent("Freemium_Watch_Recording", sessionData);

        HashMap<String, String> map =  new HashMap<String, String>();
        map.put("ua_activity_type", "4");
        map.put("ua_time_spent", "0");
        if (sessionData.getGuestUrl() != null && sessionData.getGuestUrl().contains(CommonConstants.CRYSTAL_URL)) {
            // Recording is reachable through the guest url itself
            openLiveClassRecording(sessionData,sessionData.getGuestUrl());

        } else {
            // Both URLs empty means nothing to open yet. One non-empty URL is enough to go on.
            if (TextUtils.isEmpty(sessionData.getResRecordingUrl()) && TextUtils.isEmpty(sessionData.getMnRecordingUrl())) {

                Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
            } else {
                String mRecordingUrl;
                // Prefer the res recording, fall back to the mn recording
                if (TextUtils.isEmpty(sessionData.getResRecordingUrl())) {
                    mRecordingUrl = sessionData.getMnRecordingUrl();
                }
                else {
                    mRecordingUrl = sessionData.getResRecordingUrl();
                }

                if (TextUtils.isEmpty(mRecordingUrl)) {
                    Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
                    return;
                }
                // SessionVideoActivity receives the URL, the class ID and the hasMnRecording flag
                // as extras.
                if (isMp4VideoUrl(sessionData, mRecordingUrl)) {
                    // Recording link is an MP4 video
                    Intent screenBack = new Intent(context, SessionVideoActivity.class);
                    screenBack.putExtra("videoUrl", mRecordingUrl);
                    screenBack.putExtra("sessionId", sessionData.getClassId());
                    screenBack.putExtra("hasMnRecording", sessionData.getHasMnRecording());
                    context.startActivity(screenBack);
                } else {
                    // Not an MP4 video; open it in a custom tab or web view
                    openLiveClassRecording(sessionData, mRecordingUrl);
                }
            }
        }
    }


    /**
     * Tries a custom tab first. Any exception from that falls back to the in-app web view with the
     * same URL.
     */
    private void openLiveClassRecording(FreemiumFreeLiveClassData sessionData, String url) {
        try {
            LiveClassUtils.openCustomTabs(context, url);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(context, sessionData, false, url);
        }
    }

    /**
     * Decides in-app playback. A true hasMnRecording flag always wins. Otherwise the URL must end
     * in the MP4 extension, and an mn recording URL must also be present, even if the URL passed
     * is the res one.
     */
    private boolean isMp4VideoUrl(FreemiumFreeLiveClassData sessionData, String stringUrl) {
        // Check if recording to be opened in app or in CT;
        if (sessionData.getHasMnRecording()) {
            return true;
        }
        String extension = FileUtils.getFileExtension(stringUrl);
        return !TextUtils.isEmpty(extension) && String.valueOf(extension).equalsIgnoreCase(FileUtils.VideoFileType.MP4) && !TextUtils.isEmpty(sessionData.getMnRecordingUrl());
    }


    /**
     * Public entry point for tracking the enter-class event from outside the adapter.
     */
    public void trackFreeLiveClassEvent(FreemiumFreeLiveClassData sessionData) {
        trackFreemiumLiveClassWebEngageEvent("Freemium_Enter_Class", sessionData);
    }

    /**
     * A null list counts as empty, so the RecyclerView shows nothing instead of failing.
     */
    @Override
    public int getItemCount() {
        return freeLiveClassItemList == null ? 0 : freeLiveClassItemList.size();
    }

    /**
     * The item type from the model drives onCreateViewHolder. A bad position is reported to
     * Crashlytics and returns -1, which creates no holder.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return freeLiveClassItemList.get(position).getLiveClassItemType();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }

    /**
     * Returns null for a null or empty list or an out-of-range position, recording the exception.
     * Every caller checks instanceof, which also rejects null.
     */
    public FreeLiveClassItem getItem(int position) {
        FreeLiveClassItem classItem = null;
        try {
            if (freeLiveClassItemList != null && freeLiveClassItemList.size() > 0) {
                classItem = freeLiveClassItemList.get(position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return classItem;
    }


    /**
     * Parsing errors and server errors for the enroll request are ignored, so the button just
     * stays as it was.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
    }

    @Override
    public void onInternalServerError(String serverMessage, String requestTag) {
    }

    /**
     * Handles the enroll reply. On success the card at the stored position is marked enrolled, its
     * count is raised by one and it is rebound. An optional toast follows, then the list is pruned
     * and, one second later, a broadcast is sent. Failed replies go to the activity's common error
     * handling.
     */
    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        if (response == null) {
            return;
        }
        if (response.isSucceeded()) {
            switch (requestTag) {
                case "req_tag_enroll_me": {
                    // The position comes from the FreeLiveClassParser built at click time. If
                    // items moved before the reply, another card or none may be found there.
                    EnrollMe enrollMe = (EnrollMe) response;
                    FreeLiveClassItem enrolledItem = getItem(enrollMe.getPosition());
                    if (!(enrolledItem instanceof FreemiumFreeLiveClassData)) {
                        break;
                    }
                    final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) enrolledItem;
                    // Updated locally instead of refetched, so the progress bar and the enrolled
                    // style change at once. For example, 45 interested becomes 46.
                    liveClassData.setStudentMapToClass(1);

                    liveClassData.setInterestedStudentCount(liveClassData.getInterestedStudentCount() + 1);
                    notifyItemChanged(enrollMe.getPosition());

                    if (enrollMe.isShowToastMsg()) {
                        ((BaseActivity) context).showShortToast("Congratulations! You have successfully Registered.");
                    }

                    // Keeps the enrolled batch, drops other unjoined batches of the same subject,
                    // and runs only once.
                    refreshList(liveClassData.getSubjectId(), liveClassData.getBatchId());
                    // The delay lets the local update and rebind happen before other listeners
                    // receive the card state.
                    QuavodorApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            triggerBroadcast(liveClassData, null);
                        }
                    }, 1000);
                }
                break;
            }

        } else if(getBaseActivity()!=null){
          // Only reached for a response that did not succeed; a null response already returned
          // above.
          getBaseActivity().handleCommonErrors(response);
        }
    }

    /**
     * After the first enrollment, marks every card of the same subject and batch as enrolled. It
     * removes unjoined cards of the same subject in other batches. It runs at most once per
     * adapter, and any exception is recorded and swallowed.
     */
    public void refreshList(int subjectId, int batchId) {
        if (executedOnce) {
            return;
        }
        executedOnce = true;
        try {
            for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem item = freeLiveClassItemList.get(i);
                // Same subject and same batch means the same enrollment, so the other classes of
                // the batch show as enrolled. Each change triggers a full rebind.
                if ((item instanceof FreemiumFreeLiveClassData) && ((FreemiumFreeLiveClassData) item).getSubjectId() == subjectId && ((FreemiumFreeLiveClassData) item).getBatchId() == batchId) {
                    FreemiumFreeLiveClassData data = ((FreemiumFreeLiveClassData) item);
                    if (data.getStudentMapToClass() == 0) {
                        data.setStudentMapToClass(1);
                        notifyDataSetChanged();
                    }
                } else if ((item instanceof FreemiumFreeLiveClassData) && ((FreemiumFreeLiveClassData) item).getSubjectId() == subjectId && ((FreemiumFreeLiveClassData) item).getBatchId() != batchId) {
                    // Unjoined classes of other batches in the subject are removed. Other subjects
                    // are left alone.
                    FreemiumFreeLiveClassData data = ((FreemiumFreeLiveClassData) item);
                    if (data.getStudentMapToClass() == 0) {
                        freeLiveClassItemList.remove(i);
                        notifyItemRemoved(i);
                        // Steps back so the item shifted into slot i is checked. For example, with
                        // B at 1 and C at 2 in other batches, B is removed, then C, now at 1, is
                        // checked and removed.
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends an explicit broadcast to AppNotificationBridgeBroadcastReceiver carrying the class
     * data. The status is added only when non-empty, so an enrollment broadcast (null) has no
     * status key.
     */
    public void triggerBroadcast(FreemiumFreeLiveClassData liveClassData, String liveClassStatus) {
        Intent intent = new Intent("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        intent.setClass(context, AppNotificationBridgeBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveClassData", liveClassData);
        if(!TextUtils.isEmpty(liveClassStatus))
            bundle.putSerializable("liveClassStatus", liveClassStatus);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Plain cast with no check, so a context that is not a BaseActivity throws here.
     */
    private BaseActivity getBaseActivity() {
        return ((BaseActivity) context);
    }


    /**
     * The start countdown finished. invalidateData rebinds the card, which now falls into the
     * in-progress state, and broadcasts "Enter class".
     */
    @Override
    public void onFinishTimer(final int classId) {
        invalidateData(classId, LiveClassViewCaptions.ENTER_CLASS);
    }

    /**
     * The end countdown finished. The rebound card now shows as ended, and "Watch Recording" is
     * broadcast.
     */
    @Override
    public void onClassEnd(int classId) {
        invalidateData(classId, LiveClassViewCaptions.VIEW_RECORDING);
        MLog.d("onClassEnd", "onClassEnd" + classId);
    }


    /**
     * Posted to the RecyclerView so the change runs on the UI thread after the current frame. It
     * finds the first card with the class ID, flips its started flag, rebinds it and broadcasts
     * the status. Cards with the same class ID later in the list are left alone.
     */
    private void invalidateData(final int classId, final String liveClassStatus) {
        rcvSessionSummary.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem item = getItem(i);
                    if((item instanceof FreemiumFreeLiveClassData) && ((FreemiumFreeLiveClassData) item).getClassId() == classId) {
                        FreemiumFreeLiveClassData data = ((FreemiumFreeLiveClassData) item);
                        // The flag is toggled, not set, so it changes on every timer callback for
                        // this class.
                        data.setClassStared(!data.isClassStared());
                        notifyItemChanged(i);
                        triggerBroadcast(data, liveClassStatus);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Posted like invalidateData; it applies an enrollment made elsewhere. For the first matching
     * card it marks the student, adds one interested student, toggles the started flag and
     * rebinds, without a broadcast.
     */
    public void invalidateAdapterData(final int classId) {
        rcvSessionSummary.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    FreeLiveClassItem item = getItem(i);
                    if((item instanceof FreemiumFreeLiveClassData) && ((FreemiumFreeLiveClassData) item).getClassId() == classId) {
                        FreemiumFreeLiveClassData data = ((FreemiumFreeLiveClassData) item);
                        data.setStudentMapToClass(1);
                        data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                        data.setClassStared(!data.isClassStared());
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Diagonal gradient from bottom-left to top-right. The first colour is listed twice, so it
     * covers about the first two thirds before blending into the second.
     */
    private void setGradient(View mView, int mColor1, int mColor2) {
        // create gradient programmatically

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{mColor1, mColor1, mColor2});
        mView.setBackgroundDrawable(gradientDrawable);

    }

    /**
     * Two-colour gradient with the orientation passed in, split evenly between the colours.
     */
    private void setGradient(View mView, int mColor1, int mColor2, GradientDrawable.Orientation mOrientation) {
        // create gradient programmatically

        GradientDrawable gradientDrawable = new GradientDrawable(mOrientation, new int[]{mColor1, mColor2});
        mView.setBackgroundDrawable(gradientDrawable);

    }

    /**
     * Waits for layout, then cuts the description to maxLine lines and appends expandText as a
     * clickable link. The tag keeps the first text seen, and the listener removes itself, so each
     * call cuts at most once.
     */
    private void makeTextViewResizable(final FreemiumFreeLiveClassData liveClassData, final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag is only set when empty, so on a recycled view it still holds an earlier card's
        // description.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removing first keeps later layout passes, including the one caused by setText
                // below, from cutting again.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                String text;
                if (tv == null || tv.getLayout() == null) return;
                // Two lines or fewer are left whole, with no link.
                if (tv.getLayout().getLineCount()<=2){
                    return;
                }else if (maxLine == 0) {
                    // With maxLine 0 the text is cut inside the first line to leave room for the
                    // link.
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(liveClassData, Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // Cuts at the end of the last allowed line minus twice the link length, so the
                    // link fits on that line. For maxLine 3 and the 12-character "...KNOW MORE",
                    // it cuts 23 characters before the end of the third line.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() * 2 + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(liveClassData, Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Fewer lines than maxLine: the whole text is kept, the link is appended, and
                    // lineEndIndex goes in as the maxLine argument.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(liveClassData, Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }



            }
        });

    }

    /**
     * Makes the first occurrence of the link text clickable; a click opens the class detail.
     * Without the text, the spanned input is returned unchanged.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final FreemiumFreeLiveClassData liveClassData, final Spanned strSpanned, final TextView tv,
                                                          final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            // The span starts 3 characters into the link text, so with "...KNOW MORE" only "KNOW
            // MORE" is clickable and the dots are not.
            ssb.setSpan(new MySpannable(true) {
                @Override
                public void onClick(View widget) {
                    navigateToTeacherProfile(liveClassData);
                }
            }, str.indexOf(spanableText) + 3, str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }


    /**
     * Builds the share text from the class IDs and opens the system share chooser. For example,
     * course 12, subject 3 and class 456 end the link with "12_3_0_0_456".
     */
    protected void onClickShare(FreemiumFreeLiveClassData liveClassData) {
        String bodyText;
        bodyText = " Hi, I found this Live Class on LearnHub worth attending. Check it out \n" +
                "https://www.learnhub.example/free-live-classes/" +
                liveClassData.getCourseId() +
                "_" +
                liveClassData.getSubjectId() +
                "_0_0_" +
                liveClassData.getClassId();
        // Tracked before the chooser opens, so cancelling the chooser still counts as a share.
        trackFreemiumLiveClassWebEngageEvent("Freemium_Share", liveClassData);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, " Hi, I found this Live Class on LearnHub worth attending. Check it out \n");
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    /**
     * Needs a non-empty notes URL that is not the text "null" and is a valid URL. It opens a copy
     * already on disk when there is one, and downloads otherwise. Each rejection shows a long
     * toast.
     */
    protected void onClickDownload(FreemiumFreeLiveClassData liveClassData) {

        trackFreemiumLiveClassWebEngageEvent("Freemium_Board_Download", liveClassData);
        String notesUrl = liveClassData.getNotesUrl();

        if (!TextUtils.isEmpty(notesUrl) && !notesUrl.equalsIgnoreCase("null")) {
            if (URLUtil.isValidUrl(notesUrl)) {
                // Local-first: the download only starts when openPdfFile finds no file or has no
                // viewer to open it.
                if (!openPdfFile(liveClassData.getTitle(), liveClassData.getClassId())) {
                    downloadPdfFile(liveClassData);
                }
            } else {
                ((BaseActivity) context).showLongToast("Sorry! Something went wrong. Please try again later.");
            }
        } else {
            ((BaseActivity) context).showLongToast("Class notes not available ");
        }
    }

    /**
     * Looks for "<title>_<classId>.pdf", for example "Optics_456.pdf". On KitKat and newer it
     * looks in the app's external documents folder, otherwise in a .temp folder on external
     * storage. It returns true only when a viewer activity was started.
     */
    private boolean openPdfFile(String title, int classId) {
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            path = QuavodorApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        } else {
            path = Environment.getExternalStorageDirectory() + "/.temp";
        }

        File sdCard = new File(path);
        File pdfFile = new File(sdCard, title + "_" + classId + ".pdf");

        if (sdCard.exists() && pdfFile.exists()) {
            // The file is exposed through FileProvider with the authority "<package>.provider",
            // which must match the manifest's provider.
            Uri pdfUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    pdfFile);
            //create new Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The viewer needs this read grant, because the content URI belongs to this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(pdfUri, "application/pdf");
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    /**
     * Downloads the notes under the same file name openPdfFile looks for and opens them when done.
     * Progress, failure and cancel callbacks do nothing, and an exception is shown as a short
     * toast.
     */
    private void downloadPdfFile(final FreemiumFreeLiveClassData liveClassData) {
        final String downloadUrl = liveClassData.getNotesUrl();

        final String fileName = liveClassData.getTitle();
        String destinationDirectory;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            destinationDirectory = Environment.DIRECTORY_DOCUMENTS;
        } else {
            destinationDirectory = Environment.getExternalStorageDirectory() + "/.temp";
        }

        try {
            // The subclass keeps the class data so the success callback can rebuild the file name.
            FileDownloadHelper fileDownloadHelper = new FileDownloadHelper("") {
                FreemiumFreeLiveClassData downloadedClassData = liveClassData;

                @Override
                public void publishDownloadProgress(int max, int progress) {
                }

                @Override
                public void postSuccessfulDownload(int totalDownloadedLength) {
                    // The result is ignored, so a missing viewer only shows the "No PDF Viewer
                    // Installed" toast.
                    openPdfFile(downloadedClassData.getTitle(), downloadedClassData.getClassId());
                }

                @Override
                public void postDownloadFailed() {
                }

                @Override
                public boolean verifyDownloadCancel() {
                    return false;
                }
            };

            // The file name must stay "<title>_<classId>.pdf", or openPdfFile will not find the
            // file.
            fileDownloadHelper.download(0, downloadUrl, context, destinationDirectory, fileName + "_" + liveClassData.getClassId() + ".pdf", fileName, "Downloading Pdf file");
        } catch (Exception e) {
            ((BaseActivity) context).showShortToast(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the class fields to AppUtils.trackWebEngageEvent. The interested and enter-class
     * events also record the origin page and go to Firebase, Singular and the Facebook logger.
     * Errors in that second part are caught and printed.
     */
    protected void trackFreemiumLiveClassWebEngageEvent(String eventName, FreemiumFreeLiveClassData liveClassData) {
        Map<String, Object> map = new HashMap<>();
        map.put("ClassId", liveClassData.getClassId());
        map.put("Title", liveClassData.getTitle());
        map.put("GuestURL", liveClassData.getGuestUrl());

        map.put("SubjectName", SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId()));
        map.put("SubjectId", liveClassData.getSubjectId());

        ProfessorData teacher = liveClassData.getProfessorData();
        map.put("Teacher", teacher != null ? teacher.getTeacherName() : " ");

        // As above, setTimeInMillis replaces the zeroed fields, so StartTime and EndTime are exact
        // instants.
        long timeInMillis = liveClassData.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(timeInMillis);
        Date sessionStartDate = calendar.getTime();
        long sessionEndTimeInMillis = sessionStartDate.getTime() + (liveClassData.getDuration() * 60 * 1000);
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(sessionEndTimeInMillis);
        Date sessionEndDate = calendar.getTime();
        map.put("StartTime", sessionStartDate);
        map.put("Duration", liveClassData.getDuration());
        map.put("EndTime", sessionEndDate);
        // The same origin value goes under a different key for each of the two events.
        if(eventName.equalsIgnoreCase("Freemium_Interested")){
            map.put("InterestShownFrom", interestShownFromForWebEngage);
        }
        if(eventName.equalsIgnoreCase("Freemium_Enter_Class")){
            map.put("EnteredFrom", interestShownFromForWebEngage);
        }

        AppUtils.trackWebEngageEvent(eventName, map);

        // Only for a BaseActivity context, since the Firebase call goes through it.
        try {
            if(context instanceof BaseActivity){
                if(eventName.equalsIgnoreCase("Freemium_Interested")) {
                    ((BaseActivity)context).sendFireBaseAnalyticsEvent("Interest_Free_Live_Class");
                    Singular.event("Interest_Free_Live_Class");
                AppEventsLogger.newLogger(context).logEvent("Interest_Free_Live_Class");
                logSubscribeEvent("order_101","INR",50.0);
                }else if(eventName.equalsIgnoreCase("Freemium_Enter_Class")){
                    ((BaseActivity)context).sendFireBaseAnalyticsEvent("Attended_Free_Live_Class");
                    Singular.event("Attended_Free_Live_Class");
                AppEventsLogger.newLogger(context).logEvent("Attended_Free_Live_Class");
                logStartTrialEvent("order_101","INR",500.0);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Facebook "Subscribe" event with the value and the order and currency as params.
     */
    public void logSubscribeEvent(String orderId, String currencyCode, double value) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currencyCode);
        AppEventsLogger.newLogger(context).logEvent("Subscribe", value, params);
    }

    /**
     * Logs a Facebook "StartTrial" event the same way.
     */
    public void logStartTrialEvent(String orderId, String currencyCode, double value) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currencyCode);
        AppEventsLogger.newLogger(context).logEvent("StartTrial", value, params);
    }

    /**
     * Captions that setClassStatusAndTime writes on the action button; the click handler compares
     * them ignoring case.
     */
    public interface LiveClassViewCaptions {
        /**
         * Must match the text set in the in-progress branch, or "Enter class" taps stop opening
         * the class.
         */
        String ENTER_CLASS = "Enter class";
        String CLASS_STARTS_IN_TIMER = "class_starts_in_timer";
        String VIEW_RECORDING = "Watch Recording";
    }
}
