/*
 * Renders a horizontal list of free live-class cards and lets the user enrol in each class, share
 * it, or enter it while it is running. The constructor gives every item a gradient colour pair and
 * tells the host, through CallbackListener, whether any class is already enrolled. Binding sets
 * the title, time, fill bar and button state. An enrol tap sends a request whose answer comes back
 * to this adapter's OnAPIResponseListener methods. On success the item is marked enrolled and the
 * list is rebuilt. On failure the proceed flag is recomputed from the data. Analytics events are
 * sent on enrol and share taps.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.singular.sdk.Singular;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The host Context must implement CallbackListener, or the constructor's cast throws
 * ClassCastException. To show toasts and open screens it must also be a BaseActivity.
 */
public class CourseEnrolmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnAPIResponseListener {

    /**
     * This is the host, taken from the constructor's Context. It is told whether the proceed
     * button should be shown.
     */
    private CallbackListener callbackListener;
    /**
     * Items are read by adapter position. The list is replaced with the manager's rebuilt list
     * after each successful enrolment.
     */
    private List<FreemiumFreeLiveClassData> upComingLiveClassList;
    /**
     * Holds the last value sent to showProceedBtn. It becomes true once any class in the list is
     * enrolled.
     */
    private boolean isShowProceedBtn = false;
    /**
     * Four start and end colour pairs, handed out in turn to items as card footer gradients.
     */
    protected String color[][] = new String[][]{{"#096BFF", "#75E2FF"}, {"#009769", "#00F1B4"}, {"#FF6868", "#FFbd91"},{"#E0970c" , "#eee850"}};
    private Context context;
    /**
     * Starts at -1 so that the first increment selects pair 0.
     */
    protected int colorCounter = -1;
    /**
     * This shared manager is only used by setClassStatusAndTime to decide whether a class is
     * running now.
     */
    private FreeLiveClassManager freeLiveClassManager;


    /**
     * Walks the list once before any binding. Each non-null item gets the next colour pair,
     * wrapping after the fourth. For example, six items get pairs 0,1,2,3,0,1. Null entries do not
     * advance the counter. The proceed flag becomes true if any item already has a student mapping
     * above zero. It is then sent to the host a single time.
     */
    public CourseEnrolmentAdapter(Context context, List<FreemiumFreeLiveClassData> upComingLiveClassList) {
        this.callbackListener = (CallbackListener) context;
        this.context = context;
        this.upComingLiveClassList = upComingLiveClassList;
        freeLiveClassManager = new FreeLiveClassManager();
        for (int i = 0; i < upComingLiveClassList.size(); i++) {
            if (upComingLiveClassList.get(i) instanceof FreemiumFreeLiveClassData) {
                final FreemiumFreeLiveClassData freemiumFreeLiveClassData = getItem(i);
                if (freemiumFreeLiveClassData != null) {
                    colorCounter++;
                    if (colorCounter >= color.length) {
                        colorCounter = 0;
                    }
                    freemiumFreeLiveClassData.setGrad1Color(color[colorCounter][0]);
                    freemiumFreeLiveClassData.setGrad2Color(color[colorCounter][1]);

                    if (freemiumFreeLiveClassData.getStudentMapToClass() > 0) {
                        isShowProceedBtn = true;
                    }

                }
            }
        }



        if (callbackListener != null) {
            callbackListener.showProceedBtn(isShowProceedBtn);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so its layout params are set by hand below.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_freemium_live_class_course_enroll_card, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // A lone card stretches to the full width. With two or more cards each one is the fixed
        // width from the dimension resource, which leaves room to scroll sideways.
        if (this.upComingLiveClassList!=null && this.upComingLiveClassList.size()==1){
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        else{
            params.width = (int) context.getResources().getDimension(R.dimen.mn_280dp);
        }
        v.setLayoutParams(params);
        return new CourseEnrolmentViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only CourseEnrolmentViewHolder is ever created, so this cast matches what
        // onCreateViewHolder returns.
        final CourseEnrolmentViewHolder courseEnrolmentViewHolder = (CourseEnrolmentViewHolder) holder;
        final FreemiumFreeLiveClassData liveClassData = getItem(position);
        // getItem returns null when the list is empty. In that case the recycled card is left as
        // it was.
        if (liveClassData == null) {
            return;
        }

        setClassMetaData(position,courseEnrolmentViewHolder, liveClassData);

        setClassStatusAndTime(position,courseEnrolmentViewHolder, liveClassData);

        // The label shows the attendee limit, formatted by LiveClassUtils. It does not show the
        // interested count.
        String formattedNumber = LiveClassUtils.formatNumber(liveClassData.getAttendeeLimit());

        courseEnrolmentViewHolder.tvProgress2.setText(formattedNumber);

        // Percentage filled, using integer division. For example, 37 interested out of a limit of
        // 50 gives 3700 / 50 = 74. A limit of 0 skips the division, so the bar stays at 0.
        int progress = 0;
        if (liveClassData.getAttendeeLimit() > 0) {
            progress = (liveClassData.getInterestedStudentCount() * 100) / liveClassData.getAttendeeLimit();
        }

        courseEnrolmentViewHolder.progressbar.setProgress(progress);


        // Holders are recycled, so both branches must set every style. The enrolled branch clears
        // the background and adds a tick. The other branch restores the defaults the holder
        // captured from the layout.
        if (liveClassData.getStudentMapToClass() > 0) {
            courseEnrolmentViewHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context, R.color.white));
            courseEnrolmentViewHolder.btnEnrollMe.setBackground(null);
            courseEnrolmentViewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            courseEnrolmentViewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);

        } else {
            courseEnrolmentViewHolder.btnEnrollMe.setTextColor(courseEnrolmentViewHolder.defaultEnrollTextColors);
            courseEnrolmentViewHolder.btnEnrollMe.setBackground(courseEnrolmentViewHolder.defaultEnrollBackground);
            courseEnrolmentViewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                courseEnrolmentViewHolder.btnEnrollMe.setElevation(courseEnrolmentViewHolder.defaultEnrollElevation);
            }
            courseEnrolmentViewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
        }

        // The tag is the only enable flag the click handler reads. It is reset to "Enabled" on
        // every bind before the full-class check.
        courseEnrolmentViewHolder.btnEnrollMe.setTag("Enabled");

        // The class counts as full when the interested count has reached the limit and this
        // student is not enrolled. For example, 50 of 50 is full. A limit of 0 with 0 interested
        // also counts as full. The grey style and the "Disabled" tag apply only in that case.
        if (liveClassData.getInterestedStudentCount() >= liveClassData.getAttendeeLimit()
                && liveClassData.getStudentMapToClass() <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                courseEnrolmentViewHolder.btnEnrollMe.setElevation(0);
            }
            courseEnrolmentViewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
            courseEnrolmentViewHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
            courseEnrolmentViewHolder.btnEnrollMe.setTag("Disabled");

        }


        // Taps do nothing once the student is mapped or the class is past. A full class only shows
        // a toast. Otherwise the tap logs the interest event and sends the enrol request, with the
        // bound position given to the parser. It also shows the proceed button straight away.
        // onEnrolFailed takes that back if the request fails.
        courseEnrolmentViewHolder.btnEnrollMe.setOnClickListener(v -> {
            if (liveClassData.getStudentMapToClass() == 0 && !new FreeLiveClassManager().isPastClass(liveClassData)) {
                if (courseEnrolmentViewHolder.btnEnrollMe.getTag() != null && ((String) courseEnrolmentViewHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                    trackFreemiumLiveClassWebEngageEvent("Freemium_Interested", liveClassData);
                    new FreeLiveClassManager(new FreeLiveClassParser(position, true), this).enrollMe(liveClassData.getBatchId(),liveClassData.getClassId(), "req_tag_enroll_me");
                    isShowProceedBtn = true;
                    if (callbackListener != null) {
                        callbackListener.showProceedBtn(true);
                    }
                } else {
                    ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                }
            }
        });


        // The share text and the share icon run the same action. setClassStatusAndTime sets both
        // views' visibility on every bind.
        courseEnrolmentViewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(liveClassData);
            }
        });

        courseEnrolmentViewHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(liveClassData);
            }
        });


        // The student count row and the fill bar are hidden together while nobody has shown
        // interest.
        if (liveClassData.getInterestedStudentCount() <= 0) {
            courseEnrolmentViewHolder.llStudentsCount.setVisibility(View.GONE);
            courseEnrolmentViewHolder.fl_stu_cnt_progress.setVisibility(View.GONE);
        } else {
            courseEnrolmentViewHolder.llStudentsCount.setVisibility(View.VISIBLE);
            courseEnrolmentViewHolder.fl_stu_cnt_progress.setVisibility(View.VISIBLE);
        }


        // The footer gradient uses the colours set in the constructor, so a card keeps the same
        // colour however often it is bound. Color.parseColor throws IllegalArgumentException for a
        // string it cannot read.
        if (liveClassData != null) {
            colorCounter++;
            if (colorCounter >= color.length) {
                colorCounter = 0;
            }

            if (!TextUtils.isEmpty(liveClassData.getGrad1Color())) {
                int startcolor = Color.parseColor(liveClassData.getGrad1Color());
                int endcolor = Color.parseColor(liveClassData.getGrad2Color());
                setGradient(courseEnrolmentViewHolder.gradientFooter, startcolor, endcolor);
            }
        }

        // The enter button is only visible for a running class, so this tap only happens while the
        // class is on.
        courseEnrolmentViewHolder.llBtn.setOnClickListener(v -> {

            if (liveClassData != null) {
                enterInLiveClass(liveClassData);
            }
        });
    }

    /**
     * Opens RedirectToLiveClass with a bundle built from the class. If the context is not a
     * BaseActivity, nothing happens.
     */
    private void enterInLiveClass(FreemiumFreeLiveClassData liveClassData) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(liveClassData));
        }
    }


    /**
     * Three stops, with the start colour used twice. The first half, bottom-left to centre, is a
     * solid start colour. It then blends into the end colour at the top-right corner.
     */
    private void setGradient(View view, int startcolor, int endcolor) {
        view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startcolor, startcolor, endcolor}));
    }

    /**
     * Returns null for a null or empty list. Otherwise it indexes directly, so a position outside
     * the list throws IndexOutOfBoundsException.
     */
    public FreemiumFreeLiveClassData getItem(int position) {
        if (this.upComingLiveClassList != null && this.upComingLiveClassList.size() > 0) {
            return upComingLiveClassList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return this.upComingLiveClassList == null ? 0 : this.upComingLiveClassList.size();
    }

    /**
     * Only "req_tag_enroll_me" successes change state; other successful tags are ignored. The item
     * at the returned position is marked enrolled and its interested count goes up by one, so 12
     * becomes 13. After a refresh, the proceed button and an optional toast are shown. The whole
     * list is then rebuilt by FreeLiveClassManager and redrawn. A response that did not succeed
     * goes to the activity's common error handling.
     */
    @Override
    public void onAPIResponse(AppData data, String reqTag) {
        if (data != null) {
            if (data.isSucceeded()) {
                switch (reqTag) {
                    case "req_tag_enroll_me":
                        EnrollMe enrollMe = (EnrollMe) data;
                        FreemiumFreeLiveClassData freemiumFreeLiveClassData = getItem(enrollMe.getPosition());
                        freemiumFreeLiveClassData.setStudentMapToClass(1);
                        freemiumFreeLiveClassData.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount() + 1);
                        notifyItemChanged(enrollMe.getPosition());
                        isShowProceedBtn = true;
                        if (callbackListener != null) {
                            callbackListener.showProceedBtn(true);
                        }
                        if (enrollMe.isShowToastMsg()) {
                            getBaseActivity().showShortToast("Congratulations! You have successfully Registered.");
                        }
                        this.upComingLiveClassList = new FreeLiveClassManager().manipulateUpcomingFreemiumClassesList(this.upComingLiveClassList);
                        notifyDataSetChanged();

                        break;
                    default:
                        break;
                }

            } else {
                if(getBaseActivity()!=null){
                    getBaseActivity().handleCommonErrors(data);
                }
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String reqTag) {
        // A parse failure is handled the same way as a server error.
        onEnrolFailed();
    }

    @Override
    public void onInternalServerError(String message, String reqTag) {
        onEnrolFailed();
    }

    /**
     * Undoes the proceed button shown when the tap was made. The method scans every item, and the
     * button stays only if at least one class is really mapped. For example, if the failed tap was
     * the first enrolment, anyMapped stays false and the button is hidden again.
     */
    private void onEnrolFailed() {
        boolean anyMapped = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (upComingLiveClassList.get(i) != null && upComingLiveClassList.get(i).getStudentMapToClass() > 0) {
                anyMapped = true;
            }
        }
        isShowProceedBtn = anyMapped;
        if (callbackListener != null) {
            callbackListener.showProceedBtn(anyMapped);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showShortToast("Oops! Something went wrong. Please try again.");
        }
    }
    /**
     * A plain cast with no type check. It throws ClassCastException when the context is not a
     * BaseActivity.
     */
    private BaseActivity getBaseActivity() {
        return((BaseActivity)context);
    }

    /**
     * Holds the card's views. It also records the enrol button's original background, text colours
     * and elevation as defined in the layout.
     */
    public static class CourseEnrolmentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvBatchName;
        public TextView tvLanguage;
        public TextView tvStudentsCount;
        public TextView tvClassBatchTime;
        public TextView tvProgress2;
        public TextView tvShare;
        public ImageView ivShareIcon;
        public ProgressBar progressbar;
        public TextView btnEnrollMe;
        public FrameLayout fl_stu_cnt_progress;
        public LinearLayout llStudentsCount;
        public RelativeLayout gradientFooter;
        public LottieAnimationView lottie_view;
        public TextView btnLiveClassStatus;
        public LinearLayout llBtn;
        public ShimmerFrameLayout shimmerViewContainer;
        private Drawable defaultEnrollBackground;
        private ColorStateList defaultEnrollTextColors;
        private float defaultEnrollElevation;

        public CourseEnrolmentViewHolder(View itemView) {
            super(itemView);

            this.tvBatchName = (TextView) itemView.findViewById(R.id.tvBatchName);
            this.tvClassBatchTime = (TextView) itemView.findViewById(R.id.tvClassBatchTime);
            this.tvStudentsCount = (TextView) itemView.findViewById(R.id.tvStudentsCount);
            this.tvProgress2 = (TextView) itemView.findViewById(R.id.tvProgress2);
            this.progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            this.btnEnrollMe = (TextView) itemView.findViewById(R.id.btnEnrollMe);
            this.tvShare = (TextView) itemView.findViewById(R.id.tvShare);
            this.ivShareIcon = (ImageView) itemView.findViewById(R.id.ivShareIcon);
            this.fl_stu_cnt_progress = (FrameLayout) itemView.findViewById(R.id.fl_stu_cnt_progress);
            this.llStudentsCount = (LinearLayout) itemView.findViewById(R.id.llStudentsCount);
            this.gradientFooter = (RelativeLayout) itemView.findViewById(R.id.rlFooter);
            tvLanguage = itemView.findViewById(R.id.tvLanguage);
            lottie_view = (LottieAnimationView) itemView.findViewById(R.id.lottie_view);
            btnLiveClassStatus = (TextView) itemView.findViewById(R.id.btnLiveClassStatus);
            llBtn = (LinearLayout) itemView.findViewById(R.id.llBtn);
            shimmerViewContainer = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerViewContainer);
            // These defaults are captured before any bind changes the button. onBindViewHolder
            // restores them after a recycled card showed the enrolled or full style.
            defaultEnrollBackground = btnEnrollMe.getBackground();
            defaultEnrollTextColors = btnEnrollMe.getTextColors();
            // Elevation exists only from API 21. On older devices the saved value stays 0 and is
            // never applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                defaultEnrollElevation = btnEnrollMe.getElevation();
            }

        }
    }

    /**
     * Uses the batch name when it is set. Otherwise the name comes from the subject id's name in
     * SubjectDesignConstants followed by " Live Course". The language line is shown only when a
     * language is present.
     */
    @SuppressLint("SetTextI18n")
    private void setClassMetaData(final int position, final CourseEnrolmentViewHolder courseEnrolmentViewHolder, FreemiumFreeLiveClassData liveClassData) {
        final String subjectName;
        String batchName;
        subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId());

        batchName = liveClassData.getBatchName();
        if (TextUtils.isEmpty(batchName)) {
            batchName = subjectName + " Live Course";
        }

        courseEnrolmentViewHolder.tvBatchName.setText(batchName);


        if (!TextUtils.isEmpty(liveClassData.getClassLanguage())) {
            courseEnrolmentViewHolder.tvLanguage.setVisibility(View.VISIBLE);
            courseEnrolmentViewHolder.tvLanguage.setText("Language - " + liveClassData.getClassLanguage());
        } else {
            courseEnrolmentViewHolder.tvLanguage.setVisibility(View.GONE);
        }
        // The count is shown after a separator, for example " - 13". It appears in the row that
        // onBindViewHolder hides when the count is zero or less.
        courseEnrolmentViewHolder.tvStudentsCount.setText(" - " + liveClassData.getInterestedStudentCount());
    }

    /**
     * Every bind starts by showing the enrol button and hiding the enter button. This clears any
     * state left on a recycled card before the class is sorted into running or upcoming.
     */
    private void setClassStatusAndTime(final int position, final CourseEnrolmentViewHolder viewHolder, FreemiumFreeLiveClassData sessionData) {
        viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
        viewHolder.llBtn.setVisibility(View.GONE);

        // A start time of 2524663800000L marks a class without a scheduled time
        if (sessionData.getStartTime() != 2524663800000L) {
            String classDate = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "MMM dd, yyyy");
            String classStartTime = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm aa");
            // Duration is in minutes, multiplied by 60000L as a long. For example, a 10:00 start
            // with a 45-minute duration ends at 10:45, shown as "10:00 - 10:45 AM". Only the end
            // time carries the AM/PM marker.
            long endTime = sessionData.getStartTime() + (sessionData.getDuration() * 60000L);
            String classEndTime = AppUtils.getFormattedDateTime(endTime, "hh:mm aa");
            String concatTime = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm") + " - " + AppUtils.getFormattedDateTime(endTime, "hh:mm aa");
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(concatTime);
        } else {
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }


        // A running class swaps the enrol button for the enter button with the animated indicator,
        // and hides the share controls.
        if (freeLiveClassManager.isOnGoingClass(sessionData)) {
            //when class will be going on
            viewHolder.llBtn.setVisibility(View.VISIBLE);
            viewHolder.btnLiveClassStatus.setText("Enter class");
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
            viewHolder.lottie_view.setVisibility(View.VISIBLE);
            viewHolder.lottie_view.playAnimation();
            viewHolder.ivShareIcon.setVisibility(View.GONE);
            viewHolder.tvShare.setVisibility(View.GONE);

            // The shimmer is started in a posted Runnable, so it runs after the current layout
            // pass. The tag set here is what onViewAttachedToWindow checks to decide whether to
            // restart it.
            viewHolder.shimmerViewContainer.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                    viewHolder.shimmerViewContainer.setTag(position);
                    viewHolder.shimmerViewContainer.startShimmerAnimation();
                }
            });
        } else {
            //when class will be upcoming
            viewHolder.llBtn.setVisibility(View.GONE);
            // For upcoming classes the animation is cancelled as well as hidden, so a recycled
            // card that was showing a live class stops animating.
            viewHolder.lottie_view.setVisibility(View.GONE);
            viewHolder.lottie_view.cancelAnimation();
            viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
            viewHolder.shimmerViewContainer.setVisibility(View.GONE);
            viewHolder.ivShareIcon.setVisibility(View.GONE);
            viewHolder.tvShare.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        // On ViewAttach
        if (viewHolder instanceof CourseEnrolmentViewHolder) {
            // RecyclerView detaches cards that scroll off screen. This method restarts the shimmer
            // for cards that have a tag and restarts the animation when it is visible, undoing
            // what onViewDetachedFromWindow stopped.
            CourseEnrolmentViewHolder courseEnrolmentViewHolder = (CourseEnrolmentViewHolder) viewHolder;
            if (courseEnrolmentViewHolder.shimmerViewContainer.getTag() != null) {
                courseEnrolmentViewHolder.shimmerViewContainer.startShimmerAnimation();
            } else {
                courseEnrolmentViewHolder.shimmerViewContainer.stopShimmerAnimation();
            }
            if (courseEnrolmentViewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                courseEnrolmentViewHolder.lottie_view.playAnimation();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        // On ViewDetach
        if (viewHolder instanceof CourseEnrolmentViewHolder) {
            CourseEnrolmentViewHolder courseEnrolmentViewHolder = (CourseEnrolmentViewHolder) viewHolder;
            // Animations are stopped while the card is off screen. Visibility and tags are left
            // alone, so onViewAttachedToWindow can tell what to restart.
            courseEnrolmentViewHolder.shimmerViewContainer.stopShimmerAnimation();
            if (courseEnrolmentViewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                courseEnrolmentViewHolder.lottie_view.cancelAnimation();
            }
        }
    }

    /**
     * Logs the share event, then builds a link from the course id, subject id, two fixed zero
     * fields and the class id. For example, course 12, subject 3 and class 99 give a link ending
     * in "12_3_0_0_99". The link is offered through the system share chooser as plain text.
     */
    protected void onClickShare(FreemiumFreeLiveClassData liveClassData) {
        trackFreemiumLiveClassWebEngageEvent("Freemium_Share", liveClassData);
        String shareBody = " Hi, I found this Live Class on Brightpath worth attending. Check it out \n" + "https://www.learnhub.example/free-live-classes/" + liveClassData.getCourseId() + "_"
                + liveClassData.getSubjectId() + "_" + 0 + "_" + 0 + "_" + liveClassData.getClassId();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, " Hi, I found this Live Class on Brightpath worth attending. Check it out \n");
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "Share with"));
    }


    /**
     * Builds one map of class details and sends it through AppUtils.trackWebEngageEvent for every
     * event name. If no professor is set, the teacher field is a single space.
     */
    protected void trackFreemiumLiveClassWebEngageEvent(String event, FreemiumFreeLiveClassData liveClassData) {
        Map<String, Object> classMetaData = new HashMap<String, Object>();
        classMetaData.put("ClassId", liveClassData.getClassId());
        classMetaData.put("Title", liveClassData.getTitle());
        classMetaData.put("GuestURL", liveClassData.getGuestUrl());
        classMetaData.put("SubjectName", SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId()));
        classMetaData.put("SubjectId", liveClassData.getSubjectId());
        ProfessorData professorData = liveClassData.getProfessorData();
        classMetaData.put("Teacher", professorData != null ? professorData.getTeacherName() : " ");

        long startTime = liveClassData.getStartTime();
        Calendar startCalender = Calendar.getInstance();
        startCalender.set(Calendar.HOUR_OF_DAY, 0);
        startCalender.set(Calendar.MINUTE, 0);
        startCalender.set(Calendar.SECOND, 0);
        startCalender.set(Calendar.MILLISECOND, 0);
        startCalender.setTimeInMillis(startTime);
        Date classStartDate = startCalender.getTime();

        // The end time is the start time plus the duration in minutes, converted to milliseconds.
        long endTime = classStartDate.getTime() + (liveClassData.getDuration() * 60 * 1000);
        Calendar endCalender = Calendar.getInstance();
        endCalender.set(Calendar.HOUR_OF_DAY, 0);
        endCalender.set(Calendar.MINUTE, 0);
        endCalender.set(Calendar.SECOND, 0);
        endCalender.set(Calendar.MILLISECOND, 0);
        endCalender.setTimeInMillis(endTime);
        Date classEndDate = endCalender.getTime();

        classMetaData.put("StartTime", classStartDate);
        classMetaData.put("Duration", liveClassData.getDuration());
        classMetaData.put("EndTime", classEndDate);
        // Each event name adds only its own source key. "Freemium_Share" gets neither key.
        if (event.equalsIgnoreCase("Freemium_Interested")) {
            classMetaData.put("InterestShownFrom", "OnBoarding");
        }
        if (event.equalsIgnoreCase("Freemium_Enter_Class")) {
            classMetaData.put("EnteredFrom", "OnBoarding");
        }

        AppUtils.trackWebEngageEvent(event, classMetaData);

        // Only the interest and enter events reach the Firebase, Facebook and Singular SDKs. Any
        // exception is caught and printed, so an analytics failure cannot stop the enrol tap that
        // called this method.
        try {
            if (context instanceof BaseActivity) {
                if (event.equalsIgnoreCase("Freemium_Interested")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Interest_Free_Live_Class");
                    AppEventsLogger.newLogger(context).logEvent("Interest_Free_Live_Class");
                    logSubscribeEvent("order_101", "INR", 50);
                    Singular.event("Interest_Free_Live_Class");
                } else if (event.equalsIgnoreCase("Freemium_Enter_Class")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Attended_Free_Live_Class");
                    Singular.event("Attended_Free_Live_Class");
                    AppEventsLogger.newLogger(context).logEvent("Attended_Free_Live_Class");
                    logStartTrialEvent("order_101", "INR", 500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a Facebook "Subscribe" event with the amount as its value to sum, plus the order id
     * and currency parameters.
     */
    public void logSubscribeEvent(String orderId, String currency, double netSalesAmount) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currency);
        AppEventsLogger.newLogger(context).logEvent("Subscribe", netSalesAmount, params);
    }

    /**
     * Sends a Facebook "StartTrial" event with the price as its value to sum, plus the same order
     * id and currency parameters.
     */
    public void logStartTrialEvent(String orderId, String currency, double trialPrice) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currency);
        AppEventsLogger.newLogger(context).logEvent("StartTrial", trialPrice, params);
    }

    /**
     * Implemented by the host Context. It receives true when at least one class in the list is
     * enrolled or an enrolment has just been sent.
     */
    public interface CallbackListener {
        void showProceedBtn(boolean isShow);
    }
}
