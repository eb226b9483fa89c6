/*
 * Shows the detail screen of a free live class as one RecyclerView list of mixed cards. Each
 * FreeLiveClassItem reports its own item type, which picks a holder in onCreateViewHolder and a
 * binder in onBindViewHolder; the dashboard card type is built and bound by the parent adapter. An
 * enrol click starts a FreeLiveClassManager request whose reply reaches onAPIResponse with the
 * list position, and that method updates the model and calls notifyItemChanged. Countdown timers
 * started while binding report by class id to onFinishTimer and onClassEnd, and all of them are
 * kept in classTimers so they can be cancelled together. The callbacks and the public refresh
 * methods post their work to the RecyclerView, so model changes and notifications run from its
 * message queue on the UI thread.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.test.main_test.model.data.TestListingData;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Extends the dashboard adapter to reuse its card binding, its color table and counter, and its
 * share, download, tracking and broadcast helpers. It also acts as the listener for its own enrol
 * requests and for the start and end timers it creates.
 */
public class LiveClassFreemiumAdapter extends LiveClassFreemiumDashboardAdapter implements OnAPIResponseListener,
        CountDownTimerHelper.TimerFinishListener, CountDownTimerHelper.LiveClassEndTimerFinishListener {
    /**
     * Used both for inflating layouts and, cast to BaseActivity or FreeLiveClassDetailActivity,
     * for opening screens, toasts, animations and finishing, so the adapter must be created with
     * an activity of those types.
     */
    private Context context;
    /**
     * The same list reference is handed to the parent; every item's getLiveClassItemType() decides
     * which card it becomes.
     */
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList;
    private FreemiumFreeLiveClassData selectedLiveClass;
    /**
     * Kept so timer and refresh callbacks can post onto the list's message queue instead of
     * changing data directly from the caller's thread.
     */
    private RecyclerView rcvLiveClassDetail;
    private boolean isShowCardAnimation;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate, and since it only
     * grows, cards scrolled back into view are not animated again.
     */
    int lastPosition = -1;
    /**
     * Feeds the horizontal testimonial list inside the top profile card; null or empty hides that
     * list.
     */
    private ArrayList<TestimonialsData> testimonialsDataArrayList;
    private FreemiumFreeLiveClassData whatYouWillLearnData;
    /**
     * Holds every start and end timer created while binding detail cards; a timer is removed when
     * a rebind of the same holder replaces it, and the rest are cancelled when the adapter is
     * detached.
     */
    private final ArrayList<CountDownTimer> classTimers = new ArrayList<>();

    public LiveClassFreemiumAdapter(String interestShownFromForWebEngage,RecyclerView rcvLiveClassDetail, Context context,
                                    ArrayList<FreeLiveClassItem> freeLiveClassItemList, boolean isShowCardAnimation,
                                    FreemiumFreeLiveClassData selectedLiveClass,
                                    ArrayList<TestimonialsData> testimonialsDataArrayList, FreemiumFreeLiveClassData whatYouWillLearnData) {
        super(interestShownFromForWebEngage,rcvLiveClassDetail, context, freeLiveClassItemList, false, isShowCardAnimation,
                selectedLiveClass, null);
        this.context = context;
        this.rcvLiveClassDetail = rcvLiveClassDetail;
        this.isShowCardAnimation = isShowCardAnimation;
        this.freeLiveClassItemList = freeLiveClassItemList;
        this.selectedLiveClass = selectedLiveClass;
        this.testimonialsDataArrayList = testimonialsDataArrayList;
        this.whatYouWillLearnData = whatYouWillLearnData;

        // Starting at -1 makes the first increment land on index 0. Only FreemiumFreeLiveClassData
        // items use up an index, so other card types don't shift the cycle. With three color
        // pairs, for example, the fourth class item gets pair 0 again. The two gradient colors are
        // stored on the item here once and read later when the course enrolment card is bound.
        colorCounter = -1;
        for (int i = 0; i < freeLiveClassItemList.size(); i++) {
            if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                // getItem(i) returns the same element as the list lookup above, because the list
                // is known to be non-empty inside this loop.
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                if (freemiumFreeLiveClassData != null) {
                    colorCounter++;
                    if (colorCounter >= color.length) colorCounter = 0;
                    freemiumFreeLiveClassData.setGrad1Color(color[colorCounter][0]);
                    freemiumFreeLiveClassData.setGrad2Color(color[colorCounter][1]);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type not listed in this switch returns null, so every item type placed in the
        // list must have a case here.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                // The dashboard card's holder comes from the parent, and setLiveClassCardData,
                // also in the parent, binds it.
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
            case LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD:
                View profileDetailCard = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_teacher_detail_card, parent, false);
                viewHolder = new TeacherProfileDetailViewHolder(profileDetailCard);
                break;
            case LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                View profileTopDetailCard = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_detail_card_top_profile_picture, parent, false);
                viewHolder = new TeacherProfileOnTopDetailViewHolder(profileTopDetailCard);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                View testCard = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_quiz_result, parent, false);
                viewHolder = new LiveClassQuizViewHolder(testCard);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_ATTEND:
                View classAttended = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_class_attendend, parent, false);
                viewHolder = new LiveClassAttendViewHolder(classAttended);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_NOT_ATTEND:
                View classNotAttended = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_class_not_attendend, parent, false);
                viewHolder = new LiveClassNotAttendViewHolder(classNotAttended);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                View classDescription = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_class_description, parent, false);
                viewHolder = new LiveClassDescriptionViewHolder(classDescription);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                View headerView = LayoutInflater.from(context).inflate(R.layout.view_more_free_live_class_freemium_header, parent, false);
                viewHolder = new LiveClassHeaderViewHolder(headerView);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                View downloadNotesCard = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_download_notes, parent, false);
                viewHolder = new LiveClassDownloadNotesViewHolder(downloadNotesCard);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                View quizResultHeaderView = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_quiz_result_header, parent, false);
                viewHolder = new LiveClassQuizResultViewHolder(quizResultHeaderView);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_ENTER_CLASS_CARD:
                View enterLiveClassCardView = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_enter_class, parent, false);
                viewHolder = new EnterClassCardViewHolder(enterLiveClassCardView);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD:
                View courseEnrolmentCardView = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_teacher_detail, parent, false);
                // The enrolment card reuses CourseEnrolmentAdapter's holder, so
                // liveClassCourseEnrolmentCardData can fill its button, share views, progress bar
                // and gradient footer.
                viewHolder = new CourseEnrolmentAdapter.CourseEnrolmentViewHolder(courseEnrolmentCardView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The attended, not-attended and quiz-result-header cards are static layouts, so their
        // cases bind nothing, but they still take part in the entry animation below.
        switch (getItemViewType(position)) {
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                setLiveClassCardData(holder, position);
                break;
            case LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD:
                setProfileDetailCardData(holder, position);
                break;
            case LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                setTopProfileCardData(holder, position);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                setTestData(holder, position);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_ATTEND:
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_NOT_ATTEND:
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                setWhatYouWillLearnCardData(holder, position);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                LiveClassHeaderViewHolder headerViewHolder = (LiveClassHeaderViewHolder) holder;
                // With no profile data the method returns early, which also skips the card
                // animation for this header.
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                if (newProfileData==null)return;
                // For example, a grade name of "10" shows "For Class 10".
                String text = "For Class " + newProfileData.getGradeName();
                headerViewHolder.tvFreeimumLiveClassGrade.setText(text);

                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                LiveClassDownloadNotesViewHolder viewHolder = (LiveClassDownloadNotesViewHolder) holder;
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notes card always downloads for the item at position 0, whatever its
                        // own position. Because the cast happens at click time, the first list
                        // item must be a FreemiumFreeLiveClassData.
                        FreemiumFreeLiveClassData liveClassItem = (FreemiumFreeLiveClassData) getItem(0);
                        onClickDownload(liveClassItem);
                    }
                });
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_ENTER_CLASS_CARD:
                handleEnterClassCard((EnterClassCardViewHolder) holder);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD:
                liveClassCourseEnrolmentCardData(holder, position);
                break;
        }

        // Each position animates the first time it binds with a position higher than any seen
        // before. Scrolling down animates new cards, and scrolling back up does not.
        if (isShowCardAnimation) {
            if (position > lastPosition) {
                ((BaseActivity) context).animateCard(holder.itemView);
                lastPosition = position;
            }
        }
    }

    /**
     * The enter card always acts on the first list item. If that item is not a
     * FreemiumFreeLiveClassData, the card still shows its animation but a click does nothing.
     */
    private void handleEnterClassCard(EnterClassCardViewHolder enterClassCardViewHolder) {
        FreeLiveClassItem liveClassItem = getItem(0);
        FreemiumFreeLiveClassData freemiumFreeLiveClassData = null;
        if (liveClassItem instanceof FreemiumFreeLiveClassData) {
            freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) liveClassItem;
        }
        // An effectively final copy is needed for the lambda to capture the class it enters.
        FreemiumFreeLiveClassData finalFreemiumFreeLiveClassData = freemiumFreeLiveClassData;
        enterClassCardViewHolder.cvLiveClassFreemium.setOnClickListener(v -> {
            if (finalFreemiumFreeLiveClassData != null) {
                enterInLiveClass(finalFreemiumFreeLiveClassData);
            }
        });
        // The animation is loaded from the app's assets and restarted on every bind;
        // onViewRecycled stops it and clears it when the holder leaves the screen.
        enterClassCardViewHolder.lottie_view.setAnimation("lottie/live_streaming.json");
        enterClassCardViewHolder.lottie_view.playAnimation();
    }

    private void enterInLiveClass(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        // Navigation happens only from a BaseActivity context; otherwise the call is ignored. The
        // bundle built from the class item carries everything RedirectToLiveClass needs.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(freemiumFreeLiveClassData));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder vHolder) {
        super.onViewRecycled(vHolder);
        // The Lottie view's animation is cancelled and its composition cleared, so a holder
        // waiting in the recycled pool doesn't keep animating or holding the loaded composition;
        // the next bind loads it again.
        if (vHolder instanceof EnterClassCardViewHolder) {
            EnterClassCardViewHolder enterClassHolder = (EnterClassCardViewHolder) vHolder;
            enterClassHolder.lottie_view.cancelAnimation();
            Drawable drawable = enterClassHolder.lottie_view.getDrawable();

            if (drawable instanceof LottieDrawable) {
                ((LottieDrawable) drawable).clearComposition();
            }
        }
    }

    /**
     * The class timers report by class id, so a card's timers keep running while it is scrolled
     * away; they are all cancelled when this adapter leaves its list (replaced, or the screen's
     * onDestroy clears it).
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The parent's detach handling runs first, then every timer this adapter started is
        // stopped.
        super.onDetachedFromRecyclerView(recyclerView);
        for (CountDownTimer timer : classTimers) {
            timer.cancel();
        }
        // Clearing the list drops the cancelled timers, so an adapter attached again starts
        // tracking from empty.
        classTimers.clear();
    }

    private void setTestData(RecyclerView.ViewHolder holder, int position) {
        final LiveClassQuizViewHolder quizViewHolder = (LiveClassQuizViewHolder) holder;
        // The item at a quiz result position must be a TestListingData; a null item (only possible
        // with an empty list) leaves the card unbound.
        TestListingData testListingData = (TestListingData) getItem(position);

        if (testListingData == null) return;

        // The test's total marks are stored as text and must hold a number after trimming; a
        // non-numeric value makes Float.valueOf throw a NumberFormatException.
        float maxMarks = Float.valueOf(testListingData.getTestmarks().trim());
        //set TestData
        if ((testListingData.getAttemptsList() != null && !testListingData.getAttemptsList().isEmpty())) {
            float marksSecured = 0, rating = 0;
            marksSecured = testListingData.getAttemptsList().get(0).getMarksSecured();
            // Only the first attempt in the list is shown. Its marks are scaled to a five-star
            // rating, for example 18 secured of 30 gives 18 * 5 / 30 = 3.0 stars.
            rating = testListingData.getAttemptsList().get(0).getMarksSecured() * 5 / maxMarks;

            // Both values are cut to whole numbers for display, so 17.5 of 30.0 shows as "17/30".
            String score = (int) marksSecured + "/" + (int) maxMarks;
            quizViewHolder.tvScore.setText(" " + score);
            quizViewHolder.ratingBar.setRating(rating);
            quizViewHolder.tvQuizName.setText("" + testListingData.getTestDisplayName());
            quizViewHolder.tvQuizNotAttended.setVisibility(View.GONE);
            quizViewHolder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            quizViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else {
            // When there is no attempt, the score label, score, rating and take-test button are
            // hidden and the not-attended text is shown instead; the quiz name is still set.
            quizViewHolder.tvScoreLabel.setVisibility(View.GONE);
            quizViewHolder.tvScore.setVisibility(View.GONE);
            quizViewHolder.ratingBar.setVisibility(View.GONE);
            quizViewHolder.tvQuizNotAttended.setVisibility(View.VISIBLE);
            quizViewHolder.tvTakeTest.setVisibility(View.GONE);
            quizViewHolder.tvQuizName.setText("" + testListingData.getTestDisplayName());
        }
    }

    private void setWhatYouWillLearnCardData(RecyclerView.ViewHolder holder, int position) {
        LiveClassDescriptionViewHolder descriptionViewHolder = (LiveClassDescriptionViewHolder) holder;
        // The description card reads its text from the item at its own position, which must be a
        // FreemiumFreeLiveClassData.
        FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(position);
        // The text goes through CommonUtils.removeHTMLTags, then every percent sign is removed,
        // then Html.fromHtml renders whatever markup and entities are left.
        String description = CommonUtils.removeHTMLTags(freemiumFreeLiveClassData.getDescription());
        description = description.replaceAll("%", "");
        descriptionViewHolder.tvClassDescription.setText(Html.fromHtml(description));
    }

    private void setProfileDetailCardData(RecyclerView.ViewHolder holder, final int position) {
        // Binds the main class card: title, status and timers, the action button, the attendee
        // progress, the header image, and the share, back and action clicks.
        final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) getItem(position);
        final TeacherProfileDetailViewHolder viewHolder = (TeacherProfileDetailViewHolder) holder;
        viewHolder.tvClassTitle.setText(liveClassData.getTitle());
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        // The manager fills the status and time views first; the running and ended branches below
        // then override them.
        freeLiveClassManager.setLiveClassDateTime(liveClassData, viewHolder.tvClassStatus, viewHolder.tvClassTime);
        // The button text is cleared first because the enrolment logic further down reads it back
        // to see whether a status branch set it during this bind. Without the reset, a recycled
        // holder could carry "Enter class" from another class.
        viewHolder.btnLiveClassAction.setText("");

        String liveClassStatus = freeLiveClassManager.getLiveClassStatus(liveClassData);
        // An empty status, or one not matched by the cases below, leaves the button blank, so the
        // enrol or enrolled state is chosen later.
        if (!TextUtils.isEmpty(liveClassStatus)) {
            switch (liveClassStatus) {
                case "class_starts_in_timer":
                    // A recycled holder may still have timers from an earlier bind. They are
                    // cancelled and removed from classTimers first, so two timers never update the
                    // same view or report the same class twice.
                    if (viewHolder.countDownTimer != null) {
                        viewHolder.countDownTimer.cancel();
                        classTimers.remove(viewHolder.countDownTimer);
                    }
                    CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper((BaseActivity) context);
                    countDownTimerHelper.setColor(Color.WHITE);
                    countDownTimerHelper.setStartTimer(this);
                    // The start countdown runs for start time minus the server-synced clock. For
                    // example, a 10:00:00 start at 09:58:30 server time gives 90,000 ms.
                    // setStartTimer(this) routes its finish to onFinishTimer with this class id.
                    viewHolder.countDownTimer = countDownTimerHelper.setTimerForTextView(liveClassData.getStartTime() - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), viewHolder.tvClassTime, liveClassData.getClassId());
                    classTimers.add(viewHolder.countDownTimer);

                    if (viewHolder.liveClassEndCountDownTimer != null) {
                        viewHolder.liveClassEndCountDownTimer.cancel();
                        classTimers.remove(viewHolder.liveClassEndCountDownTimer);
                    }


                    // The end time is the start time plus the duration in minutes times 60,000 ms,
                    // so a 45-minute class ends 2,700,000 ms after it starts. This timer reports
                    // to onClassEnd.
                    long classEndTimeInMs = liveClassData.getStartTime() + (liveClassData.getDuration() * 60 * 1000);
                    CountDownTimerHelper countDownTimerHelperClassEnd = new CountDownTimerHelper((BaseActivity) context);
                    countDownTimerHelperClassEnd.setColor(Color.WHITE);
                    countDownTimerHelperClassEnd.setLiveClassEndTimer(this);
                    viewHolder.liveClassEndCountDownTimer = countDownTimerHelperClassEnd.setClassEndTimerTic(classEndTimeInMs - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), liveClassData.getClassId());
                    classTimers.add(viewHolder.liveClassEndCountDownTimer);
                    break;
                case "Enter class":
                    // For a running class the time text is hidden and the button becomes a grey
                    // "Enter class" with no icon; the click listener below matches this exact
                    // text.
                    viewHolder.tvClassStatus.setText("CLASS IN\nPROGRESS");
                    viewHolder.tvClassStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvClassTime.setVisibility(View.GONE);
                    viewHolder.btnLiveClassAction.setText("Enter class");
                    viewHolder.btnLiveClassAction.setBackgroundResource(R.drawable.shape_rounded_corner_transparent_grey);
                    viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    break;
                case "Watch Recording":
                    // For an ended class the button becomes "Watch Recording", which the click
                    // listener matches to open the recording.
                    viewHolder.tvClassStatus.setText("CLASS\n ALREADY ENDED ");
                    viewHolder.tvClassStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvClassTime.setVisibility(View.GONE);
                    viewHolder.btnLiveClassAction.setText("Watch Recording");
                    viewHolder.btnLiveClassAction.setBackgroundResource(R.drawable.shape_rounded_corner_transparent_grey);
                    viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }
        } else {
            viewHolder.btnLiveClassAction.setText("");
        }

        String btnActionText = viewHolder.btnLiveClassAction.getText().toString();
        // When a status branch has set "Watch Recording" or "Enter class", the enrolment
        // appearance is skipped and the button keeps that label.
        if ((btnActionText.equalsIgnoreCase("Watch Recording") || btnActionText.equalsIgnoreCase("Enter class"))) {

        } else {
            //Enroll Now
            if (liveClassData.getStudentMapToClass() <= 0) {
                viewHolder.btnLiveClassAction.setText(context.getResources().getString(R.string.enroll_now));
            } else {
                //Enrolled
                viewHolder.btnLiveClassAction.setBackground(null);
                viewHolder.btnLiveClassAction.setText(context.getResources().getString(R.string.enrolled));
                viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
            }

            // The tag is reset to "Enabled" on every bind so a recycled holder never keeps
            // "Disabled" from a full class; the click handler checks this tag before sending a
            // request.
            viewHolder.btnLiveClassAction.setTag("Enabled");
            // A class counts as full when interested students reach the attendee limit; with a
            // limit of 0 even a count of 0 is full. Enrolled students keep a fully opaque button.
            // Others get the background at alpha 128 of 255, no elevation, the "Disabled" tag and
            // translucent white text.
            if ((liveClassData.getInterestedStudentCount() >= liveClassData.getAttendeeLimit())) {

                if (liveClassData.getStudentMapToClass() > 0) {
                    viewHolder.btnLiveClassAction.setVisibility(View.VISIBLE);
                    if (viewHolder.btnLiveClassAction.getBackground() != null) {
                        viewHolder.btnLiveClassAction.getBackground().setAlpha(255);
                    }
                } else {
                    if (viewHolder.btnLiveClassAction.getBackground() != null) {
                        viewHolder.btnLiveClassAction.getBackground().setAlpha(128);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        viewHolder.btnLiveClassAction.setElevation(0);

                    viewHolder.btnLiveClassAction.setTag("Disabled");
                    viewHolder.btnLiveClassAction.setTextColor(Color.parseColor("#AAFFFFFF"));
                }
            } else {
                viewHolder.btnLiveClassAction.setVisibility(View.VISIBLE);
            }

        }

        // The interested count is shown beside the limit, and the limit is formatted through
        // LiveClassUtils.formatNumber.
        viewHolder.tvStudentsCount.setText(" -  " + liveClassData.getInterestedStudentCount());
        String maxAttendee = LiveClassUtils.formatNumber(liveClassData.getAttendeeLimit());
        viewHolder.tvProgress2.setText(maxAttendee);
        int progress;
        // Progress is an integer percent of the limit, for example 45 of 200 gives 4500 / 200 =
        // 22. A limit of zero or less gives 0 instead of dividing by zero.
        if (liveClassData.getAttendeeLimit() > 0) {
            progress = (liveClassData.getInterestedStudentCount() * 100) / liveClassData.getAttendeeLimit();
        } else {
            progress = 0;
        }
        viewHolder.progressbar.setProgress(progress);

        if (((BaseActivity) context).checkIsTablet10Inch()) {
            if (!TextUtils.isEmpty(liveClassData.getDesktopThumbnailUrl())) {
                String imageUrl = liveClassData.getDesktopThumbnailUrl().startsWith("https://") ? liveClassData.getDesktopThumbnailUrl() : CommonConstants.MN_DOMAIN_NAME + liveClassData.getDesktopThumbnailUrl();
                viewHolder.imgvHeaderbg.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
            }
        } else {
            if (!TextUtils.isEmpty(liveClassData.getImage())) {
                String imageUrl = liveClassData.getImage().startsWith("https://") ? liveClassData.getImage() : CommonConstants.MN_DOMAIN_NAME + liveClassData.getImage();
                viewHolder.imgvHeaderbg.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
            }
        }

        viewHolder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(liveClassData);
            }
        });

        // The back icon finishes the host, which must be a FreeLiveClassDetailActivity for this
        // cast to succeed.
        viewHolder.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FreeLiveClassDetailActivity) context).finish();
            }
        });
        viewHolder.btnLiveClassAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the button's text at click time, which is the label
                // set by the latest bind.
                String text = viewHolder.btnLiveClassAction.getText().toString();
                switch (text) {
                    case "Watch Recording":
                        // A new dashboard adapter is created only to call its
                        // onClickViewRecording. This case breaks rather than returns, so the code
                        // then goes on to the enrolment checks below, while Enter class returns
                        // right away.
                        LiveClassFreemiumDashboardAdapter liveClassFreemiumAdapter = new LiveClassFreemiumDashboardAdapter(context);
                        liveClassFreemiumAdapter.onClickViewRecording(liveClassData);
                        break;
                    case "Enter class":
                        enterInLiveClass(liveClassData);
                        return;
                }

                // An unenrolled viewer can't enrol in a class that FreeLiveClassManager reports as
                // past; the click is silently ignored.
                if(liveClassData.getStudentMapToClass()==0) {
                    if(new FreeLiveClassManager().isPastClass(liveClassData)){
                        return;
                    }
                }

                // Only unenrolled viewers go further; clicks by enrolled viewers do nothing. An
                // "Enabled" tag sends the request, and "Disabled" shows the class-full toast.
                if (liveClassData.getStudentMapToClass() == 0) {
                    if (viewHolder.btnLiveClassAction.getTag() != null && ((String) viewHolder.btnLiveClassAction.getTag()).equalsIgnoreCase("Enabled")) {
                        // The parser gets this card's position so the EnrollMe reply carries it
                        // back to onAPIResponse, and the request tag must match the one that
                        // method switches on.
                        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(position, true), LiveClassFreemiumAdapter.this);
                        freeLiveClassManager.enrollMe(liveClassData.getBatchId(), liveClassData.getClassId(), "req_tag_enroll_me");
                        trackFreemiumLiveClassWebEngageEvent("Freemium_Interested", liveClassData);
                    } else {
                        ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                    }
                }
            }
        });

        // The interested-count and progress row is hidden while nobody has shown interest.
        if (liveClassData.getInterestedStudentCount() <= 0) {
            viewHolder.ll_student_cnt_prgrss.setVisibility(View.GONE);
        } else {
            viewHolder.ll_student_cnt_prgrss.setVisibility(View.VISIBLE);
        }
    }

    private void setTopProfileCardData(RecyclerView.ViewHolder holder, int position) {
        final TeacherProfileOnTopDetailViewHolder viewHolder = (TeacherProfileOnTopDetailViewHolder) holder;
        // The top profile card must hold a FreemiumFreeLiveClassData; its professor data may be
        // null, and placeholders are shown in that case.
        FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) getItem(position);
        final ProfessorData freemiumFreeLiveClassData = liveClassData.getProfessorData();
        if (freemiumFreeLiveClassData != null) {
            viewHolder.tvProfileName.setText(freemiumFreeLiveClassData.getTeacherName());
            // The subject name comes from the professor's subject id. An unknown id gives an empty
            // prefix, otherwise the name plus a space, for example "Physics " followed by the
            // fixed faculty text.
            String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(freemiumFreeLiveClassData.getProfExpertInSubject());
            subjectName = TextUtils.isEmpty(subjectName) ? "" : subjectName + " ";
            viewHolder.tvProfession.setText(subjectName + "faculty at Aakash");
            viewHolder.tvQualification.setText(freemiumFreeLiveClassData.getTeacherQualification());
            // The teacher image URL is passed to the loader as given, with no domain prefixing
            // unlike the header image of the detail card.
            viewHolder.ivTeacherProfilePic.setImageUrl(freemiumFreeLiveClassData.getTeacherProfileImage(), QuavodorApplication.getInstance().getImageLoader());
            viewHolder.tvConnectTeacher.setText("Attend the class and connect with\n" + freemiumFreeLiveClassData.getTeacherName());
            // The about text gets the same tag stripping and percent removal as the class
            // description before HTML rendering; an empty value clears the view.
            if (!TextUtils.isEmpty(freemiumFreeLiveClassData.getProfAbout())) {
                String profAbout = CommonUtils.removeHTMLTags(freemiumFreeLiveClassData.getProfAbout());
                profAbout = profAbout.replaceAll("%", "");
                viewHolder.tvClassDescription.setText(Html.fromHtml(profAbout));
            } else {
                viewHolder.tvClassDescription.setText("");
            }
        } else {
            viewHolder.tvProfileName.setText("");
            viewHolder.tvProfession.setText(" Faculty at Aakash");
            viewHolder.tvQualification.setText("");
            viewHolder.tvConnectTeacher.setText("Attend the class and connect with\n");
        }
        // The connect text and the download icon both open the store listing for the same package.
        viewHolder.tvConnectTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context, "com.quavodor.teacher_connect");
            }
        });
        viewHolder.ivDownloadTcApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context, "com.quavodor.teacher_connect");
            }
        });

        RecyclerView recyclerView = viewHolder.rcvTestimonial;

        // The testimonials get a new horizontal adapter on every bind. Nested scrolling is off so
        // vertical scrolling stays with the outer list. With no testimonials, both the list and
        // its blank spacer are hidden.
        if (testimonialsDataArrayList != null && !testimonialsDataArrayList.isEmpty()) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(new NewTestimonialAdapter(testimonialsDataArrayList));
        } else {
            recyclerView.setVisibility(View.GONE);
            viewHolder.blankView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never asks for a type or a binding.
        return freeLiveClassItemList == null ? 0 : freeLiveClassItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own view type, so the order and kinds of cards come entirely from
        // how the list was built.
        FreeLiveClassItem liveClassItem = freeLiveClassItemList.get(position);
        return liveClassItem.getLiveClassItemType();
    }

    @Override
    public FreeLiveClassItem getItem(int position) {
        // Returns null only for a null or empty list; an out-of-range position on a non-empty list
        // still throws from ArrayList.get.
        if (freeLiveClassItemList != null && freeLiveClassItemList.size() > 0)
            return freeLiveClassItemList.get(position);
        return null;
    }

    @Override
    public void onAPIResponse(AppData object, String tag) {
        // A null response is ignored, and a failed one is passed to the activity's common error
        // handling. Only the enrol tag is acted on.
        if (object != null) {
            if (object.isSucceeded()) {
                FreemiumFreeLiveClassData item;
                int position;
                switch (tag) {
                    case "req_tag_enroll_me":
                        EnrollMe enrollMe = (EnrollMe) object;
                        // The position comes from the FreeLiveClassParser built at click time. The
                        // item is marked enrolled before its rebind is requested, and the count is
                        // raised right after. Since the rebind runs on a later layout pass, the
                        // new count is still shown.
                        position = enrollMe.getPosition();
                        item = (FreemiumFreeLiveClassData) getItem(position);
                        item.setStudentMapToClass(1);
                        notifyItemChanged(position);
                        item.setInterestedStudentCount(item.getInterestedStudentCount() + 1);

                        // When the enrolled card has type 1, item 1 is also marked enrolled and
                        // counted if its type is 12, so both cards for the class match. Item 1
                        // must then be a FreemiumFreeLiveClassData.
                        if (isHeaderProfileCard(item)) {
                            FreemiumFreeLiveClassData headerItems = (FreemiumFreeLiveClassData) getItem(1);
                            if (headerItems.getCardType() == 12) {
                                headerItems.setStudentMapToClass(1);
                                headerItems.setInterestedStudentCount(headerItems.getInterestedStudentCount() + 1);
                                notifyItemChanged(1);
                            }
                        }

                        // The toast appears only when the reply asks for it; the click handlers
                        // build their parser with true.
                        if (enrollMe.isShowToastMsg())
                            ((BaseActivity) context).showShortToast("Congratulations! You have successfully Registered.");

                        // The changed item is broadcast with no action text, unlike the timer
                        // callbacks, which pass the new button label.
                        triggerBroadcast(item, null);
                        break;
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(object);
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {

    }

    @Override
    public void onInternalServerError(String message, String tag) {

    }

    /**
     * Runs when a start countdown ends. The update is posted so it runs from the list's message
     * queue. It finds the first item with this class id, flips its started flag rather than
     * setting it, broadcasts "Enter class" and rebinds that card.
     */
    @Override
    public void onFinishTimer(final int classId) {
        rcvLiveClassDetail.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) getItem(i);
                        if (data.getClassId() == classId) {
                            data.setClassStared(!data.isClassStared());
                            triggerBroadcast(data, "Enter class");
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });

    }


    /**
     * Marks every class item whose card type is 1 or 12 as enrolled, raises its interested count,
     * broadcasts the given button action, rebinds it and tracks the interest event. There is no
     * break, so every matching card changes, and the choice depends only on card type.
     */
    public void refreshData(final int classId, final String btnAction) {
        rcvLiveClassDetail.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) getItem(i);
                        if (hasEnrollBtnOnCard(data)) {
                            data.setStudentMapToClass(1);
                            data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                            triggerBroadcast(data, btnAction);
                            notifyItemChanged(i);
                            trackFreemiumLiveClassWebEngageEvent("Freemium_Interested", data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Types 1 and 12 are the only card types refreshData treats as having an enrol button.
     */
    private boolean hasEnrollBtnOnCard(FreemiumFreeLiveClassData data) {
        return data.getCardType() == 1
                || data.getCardType() == 12;
    }

    /**
     * Type 1 is the card whose enrolment is mirrored onto item 1 in onAPIResponse.
     */
    private boolean isHeaderProfileCard(FreemiumFreeLiveClassData data) {
        return data.getCardType() == 1;
    }

    /**
     * Sets studentMapToClass to 2 on the first item with this class id and rebinds it. Like any
     * positive value, 2 binds as enrolled.
     */
    public void invalidateAdapter(final int classId) {
        rcvLiveClassDetail.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) getItem(i);
                        if (data.getClassId() == classId) {
                            data.setStudentMapToClass(2);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs when the end countdown finishes. After a fixed 1000 ms delay it flips the started flag
     * of the first item with this class id, rebinds it and broadcasts "Watch Recording".
     */
    @Override
    public void onClassEnd(final int classId) {
        rcvLiveClassDetail.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) getItem(i);
                        if (data.getClassId() == classId) {
                            data.setClassStared(!data.isClassStared());
                            notifyItemChanged(i);
                            triggerBroadcast(data, "Watch Recording");
                            break;
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Holder for the header card, whose grade text is filled from the application's profile data.
     */
    public class LiveClassHeaderViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvClassHeaderTitle;
        private TextView tvFreeimumLiveClassGrade;


        public LiveClassHeaderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassHeaderTitle = (TextView) itemView.findViewById(R.id.tvClassHeaderTitle);
            tvFreeimumLiveClassGrade = (TextView) itemView.findViewById(R.id.tvFreeimumLiveClassGrade);
        }
    }


    /**
     * The two timers live on the holder so the next bind of this holder can cancel what the
     * previous bind started before it creates new ones.
     */
    public class TeacherProfileDetailViewHolder extends RecyclerView.ViewHolder {
        public CountDownTimer countDownTimer;
        public CountDownTimer liveClassEndCountDownTimer;
        private View cardView;
        private TextView tvClassTitle;
        private TextView tvClassStatus;
        private TextView tvClassTime;
        private TextView btnLiveClassAction;
        private TextView tvStudentsCount;
        private TextView tvProgress2;
        private ProgressBar progressbar;
        private LinearLayout llShare;
        private LinearLayout rlHeaderbg;
        private NetworkImageView imgvHeaderbg;
        private ImageView ivBack;
        private LinearLayout ll_student_cnt_prgrss;

        public TeacherProfileDetailViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassTitle = (TextView) itemView.findViewById(R.id.tvClassTitle);
            tvClassStatus = (TextView) itemView.findViewById(R.id.tvClassStatus);
            tvClassTime = (TextView) itemView.findViewById(R.id.tvClassTime);
            btnLiveClassAction = (TextView) itemView.findViewById(R.id.btnLiveClassAction);
            tvStudentsCount = (TextView) itemView.findViewById(R.id.tvStudentsCount);
            tvProgress2 = (TextView) itemView.findViewById(R.id.tvProgress2);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            llShare = (LinearLayout) itemView.findViewById(R.id.llShare);
            rlHeaderbg = (LinearLayout) itemView.findViewById(R.id.rlHeaderbg);
            imgvHeaderbg = (NetworkImageView) itemView.findViewById(R.id.imgvHeaderbg);
            ivBack = (ImageView) itemView.findViewById(R.id.ivBack);
            ll_student_cnt_prgrss = (LinearLayout) itemView.findViewById(R.id.ll_student_cnt_prgrss);
        }
    }

    /**
     * Holder for the teacher card: name, subject, qualification, about text, picture, the nested
     * testimonial list, and the two store-link views.
     */
    public class TeacherProfileOnTopDetailViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        TextView tvProfileName;
        TextView tvQualification;
        TextView tvProfession;
        TextView tvExperience;
        TextView tvStrengths;
        TextView tvDownloadTcApp;
        TextView tvClassDescription;
        private CircleImageView ivTeacherProfilePic;
        private ImageView ivDownloadTcApp;
        private RecyclerView rcvTestimonial;
        private TextView tvConnectTeacher;
        private View blankView;

        public TeacherProfileOnTopDetailViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvProfileName = (TextView) itemView.findViewById(R.id.tvProfileName);
            tvQualification = (TextView) itemView.findViewById(R.id.tvQualification);
            tvProfession = (TextView) itemView.findViewById(R.id.tvProfession);
            tvExperience = (TextView) itemView.findViewById(R.id.tvExperience);
            tvStrengths = (TextView) itemView.findViewById(R.id.tvStrengths);
            tvDownloadTcApp = (TextView) itemView.findViewById(R.id.tvDownloadTcApp);
            tvClassDescription = (TextView) itemView.findViewById(R.id.tvClassDescription);
            ivTeacherProfilePic = (CircleImageView) itemView.findViewById(R.id.ivTeacherProfilePic);
            ivDownloadTcApp = (ImageView) itemView.findViewById(R.id.ivDownloadTcApp);
            rcvTestimonial = (RecyclerView) itemView.findViewById(R.id.rcvTestimonial);
            tvConnectTeacher = (TextView) itemView.findViewById(R.id.tvConnectTeacher);
            blankView = itemView.findViewById(R.id.blankView);
        }
    }

    /**
     * Holder for a quiz result row; the rating bar shows the five-star score worked out in
     * setTestData.
     */
    public class LiveClassQuizViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private View cardView;
        private RatingBar ratingBar;
        private TextView tvTakeTest;
        private TextView tvScore;
        private TextView tvScoreLabel;
        private TextView tvQuizName;
        private TextView tvQuizNotAttended;


        public LiveClassQuizViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tvTakeTest = (TextView) itemView.findViewById(R.id.btnTakeTest);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
            tvScoreLabel = (TextView) itemView.findViewById(R.id.tvScoreLabel);
            tvQuizName = (TextView) itemView.findViewById(R.id.tvQuizName);
            tvQuizNotAttended = (TextView) itemView.findViewById(R.id.tvQuizNotAttended);
        }
    }

    /**
     * The attended and not-attended cards only keep their root view, because their layouts are
     * static.
     */
    public class LiveClassAttendViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassAttendViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    public class LiveClassNotAttendViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassNotAttendViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    public class LiveClassDescriptionViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvClassDescription;
        private RecyclerView rcvTestimonial;

        public LiveClassDescriptionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassDescription = itemView.findViewById(R.id.tvClassDescription);
            rcvTestimonial = itemView.findViewById(R.id.rcvTestimonial);
        }
    }

    /**
     * Only the root view is kept; its click downloads notes for the first list item.
     */
    public class LiveClassDownloadNotesViewHolder extends RecyclerView.ViewHolder {
        private View cardView;

        public LiveClassDownloadNotesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    public class LiveClassQuizResultViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassQuizResultViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    /**
     * The Lottie view is loaded and played in handleEnterClassCard and stopped and cleared in
     * onViewRecycled; the card view takes the click that enters the class.
     */
    public class EnterClassCardViewHolder extends RecyclerView.ViewHolder {
        public CardView cvLiveClassFreemium;
        public LottieAnimationView lottie_view;

        public EnterClassCardViewHolder(View itemView) {
            super(itemView);
            cvLiveClassFreemium = itemView.findViewById(R.id.cvLiveClassFreemium);
            lottie_view = itemView.findViewById(R.id.lottie_view);
        }
    }

    private void liveClassCourseEnrolmentCardData(RecyclerView.ViewHolder holder, final int position) {
        // A null item (only possible with an empty list) leaves the card unbound.
        FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) getItem(position);
        if (liveClassData == null) return;
        final CourseEnrolmentAdapter.CourseEnrolmentViewHolder viewHolder = (CourseEnrolmentAdapter.CourseEnrolmentViewHolder) holder;
        String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId());
        String batchName = liveClassData.getBatchName();
        // With no batch name, the title is built from the subject, for example subject "Chemistry"
        // gives "Chemistry Live Course".
        if (TextUtils.isEmpty(batchName)) {
            batchName = subjectName + " Live Course";
        }
        viewHolder.tvBatchName.setText(batchName);
        viewHolder.tvStudentsCount.setText("- " + liveClassData.getInterestedStudentCount());

        // The language line is shown only when the class has a language, as "Language - " followed
        // by the value.
        if (!TextUtils.isEmpty(liveClassData.getClassLanguage())) {
            viewHolder.tvLanguage.setVisibility(View.VISIBLE);
            viewHolder.tvLanguage.setText("Language - " + liveClassData.getClassLanguage());
        } else {
            viewHolder.tvLanguage.setVisibility(View.GONE);
        }

        // A fixed placeholder start time means the batch has no schedule to show
        if (liveClassData.getStartTime() != 2524663800000L) {
            // The start time is formatted without am/pm and the end time with it. The end is the
            // start plus duration × 60000L, using long arithmetic. A 60-minute class from 4:30 pm
            // shows "04:30 - 05:30 PM".
            String start_time = AppUtils.getFormattedDateTime(liveClassData
                    .getStartTime(), "hh:mm");
            long endTimeStamp = liveClassData.getStartTime()
                    + liveClassData.getDuration() * 60000L;
            String end_time = AppUtils.getFormattedDateTime(endTimeStamp, "hh:mm aa");
            String time_range = start_time + " - " + end_time;
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(time_range);
        } else {
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }

        String maxAttendee = LiveClassUtils.formatNumber(liveClassData.getAttendeeLimit());
        viewHolder.tvProgress2.setText(maxAttendee);

        // Integer percent of the attendee limit, for example 150 of 500 gives 30; a limit of zero
        // or less leaves 0.
        int progress = 0;
        if (liveClassData.getAttendeeLimit() > 0) {
            progress = (liveClassData
                    .getInterestedStudentCount() * 100)
                    / liveClassData
                    .getAttendeeLimit();
        }
        viewHolder.progressbar.setProgress(progress);

        //Enroll Now or Enrolled
        if (liveClassData.getStudentMapToClass() > 0) {
            viewHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.btnEnrollMe.setBackground(null);
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            viewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
        } else {
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
        }
        viewHolder.btnEnrollMe.setTag("Enabled");

        // Unlike the detail card, this button is greyed only when the batch is full and the viewer
        // is not enrolled. It then gets a borderless grey background, grey text, no elevation and
        // the "Disabled" tag.
        if ((liveClassData.getInterestedStudentCount() >= liveClassData.getAttendeeLimit())
                && (liveClassData.getStudentMapToClass() <= 0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                viewHolder.btnEnrollMe.setElevation(0);

            viewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
            viewHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
            viewHolder.btnEnrollMe.setTag("Disabled");
        }

        // Uses the same rules as the detail card: no enrolment into a past class, enrolled viewers
        // do nothing, an "Enabled" tag tracks the interest event and sends the request with this
        // position, and "Disabled" shows the class-full toast.
        viewHolder.btnEnrollMe.setOnClickListener(v -> {

            if (liveClassData.getStudentMapToClass() == 0) {
                if(new FreeLiveClassManager().isPastClass(liveClassData)){
                    return;
                }
            }

            if (liveClassData.getStudentMapToClass() == 0) {
                if (viewHolder.btnEnrollMe.getTag() != null
                        && ((String) viewHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                    trackFreemiumLiveClassWebEngageEvent("Freemium_Interested", liveClassData);
                    FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(position, true), LiveClassFreemiumAdapter.this);
                    freeLiveClassManager.enrollMe(liveClassData.getBatchId(), liveClassData.getClassId(), "req_tag_enroll_me");
                } else {
                    ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                }
            }
        });

        // The share text and the share icon start the same share flow for this class.
        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(liveClassData);
            }
        });


        viewHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(liveClassData);
            }
        });


        // With no interested students, both the count line and the progress block are hidden.
        if (liveClassData.getInterestedStudentCount() <= 0) {
            viewHolder.llStudentsCount.setVisibility(View.GONE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.GONE);
        } else {
            viewHolder.llStudentsCount.setVisibility(View.VISIBLE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.VISIBLE);
        }

        if (liveClassData != null) {
            // The counter wraps to 0 when it passes the color table. The gradient below uses the
            // pair stored on the item by the constructor, not the counter's current value.
            colorCounter++;
            if (colorCounter >= color.length) colorCounter = 0;

            // Both stored colors must be strings Color.parseColor accepts, otherwise it throws
            // IllegalArgumentException. The footer gets a gradient from the first color at the
            // bottom left to the second at the top right.
            if (!TextUtils.isEmpty(liveClassData.getGrad1Color())) {
                int startColor = Color.parseColor(liveClassData.getGrad1Color());
                int endColor = Color.parseColor(liveClassData.getGrad2Color());

                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                        startColor, endColor
                });
                viewHolder.gradientFooter.setBackgroundDrawable(gradient);
            }
        }
    }
}
