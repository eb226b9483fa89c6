/*
 * Lists a course's live-class batches so the user can pick one. A flat list of AppData entries
 * drives four row kinds, chosen by each entry's card type: a course header, batch cards, a card
 * that dials the helpline, and a static no-batch message. Batch cards fill their own nested grid
 * of class times and a row of week-day ticks, and show seat fill as a coloured label. Tapping a
 * card clears the selected flag on every BatchSchedule entry, sets it on the tapped one and
 * records its batch id, which the caller reads through getSelectedBatchId. The flag lives on the
 * model objects, so each rebind repaints a card from it.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.live_classes.constants.LiveClassConstants.BATCH_SCHEDULE_ITEM;
import com.quavodor.modules.live_classes.model.data.BatchSchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectLiveClassBatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds mixed rows; entries whose card type is the batch-card type are cast to BatchSchedule
     * when bound, so they must be instances of that class.
     */
    List<AppData> batchScheduleList;
    private String courseId;
    private Activity context;
    /**
     * Stays -1 until a batch card is tapped; after that it holds the id of the last tapped batch.
     */
    private int selectedBatchId = -1;

    public SelectLiveClassBatchAdapter(Activity context, List<AppData> batchScheduleList, String courseId) {
        this.context = context;
        this.batchScheduleList = batchScheduleList;
        this.courseId = courseId;
    }

    /**
     * A value of -1 means no batch card has been tapped yet in this adapter.
     */
    public int getSelectedBatchId() {
        return selectedBatchId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // View types: 0 header, 1 batch schedule, 2 helpline, 3 no batch available
        switch (viewType) {
            case BATCH_SCHEDULE_ITEM.HELPLINE_CARD:
                v = LayoutInflater.from(context).inflate(R.layout.live_class_batch_helpline_layout, parent, false);
                holder = new HelplineViewHolder(v);
                break;

            case BATCH_SCHEDULE_ITEM.HEADER:
                v = LayoutInflater.from(context).inflate(R.layout.live_class_batch_header_layout, parent, false);
                holder = new HeaderViewHolder(v);
                break;

            case BATCH_SCHEDULE_ITEM.NO_BATCH_MESSAGE:
                v = LayoutInflater.from(context).inflate(R.layout.item_select_batch_no_batch_available, parent, false);
                holder = new NoBatchViewHolder(v);
                break;

            case BATCH_SCHEDULE_ITEM.BATCH_CARD:
                v = LayoutInflater.from(context).inflate(R.layout.view_select_batch, parent, false);
                holder = new BatchViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind comes from the entry's card type, the same value onCreateViewHolder
        // switched on, so the holder casts below match the holder classes created there.
        int viewType = getItemViewType(position);

        // The no-batch row is left out because its layout is static and takes no data.
        switch (viewType) {
            case BATCH_SCHEDULE_ITEM.HEADER:
                setCourseData((HeaderViewHolder) holder);
                break;

            case BATCH_SCHEDULE_ITEM.BATCH_CARD:
                setBatchScheduleData((BatchViewHolder) holder, position);
                break;

            case BATCH_SCHEDULE_ITEM.HELPLINE_CARD:
                final HelplineViewHolder helplineViewHolder = (HelplineViewHolder) holder;
                // The number is read from remote config under "paid_user" on every bind and
                // captured by the click lambda, so the shown label and the dialed number are the
                // same string.
                String paidNumber = FirebaseRemoteConfig.getInstance().getString("paid_user");
                helplineViewHolder.tvNumber.setText(paidNumber);
                helplineViewHolder.mView.setOnClickListener(v -> {
                    // ACTION_DIAL only opens the dialer with the number filled in and leaves
                    // placing the call to the user; the context must be a BaseActivity for the
                    // cast below.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + paidNumber));
                    ((BaseActivity) context).openActivity(intent);
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so getItemViewType is never asked
        // about a missing list.
        return (batchScheduleList == null || batchScheduleList.isEmpty()) ? 0 : batchScheduleList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return batchScheduleList.get(position).getMnCardType();
    }

    public AppData getItem(int position) {
        // Returns null when the list is null or empty, and otherwise the entry at that position.
        return (batchScheduleList == null || batchScheduleList.isEmpty()) ? null : batchScheduleList.get(position);
    }

    private void setCourseData(HeaderViewHolder holder) {
        // The course id is kept as a string; it is parsed to an int for the course lookup, while
        // the subject lookup below takes the string form.
        CourseData course = new ContentManager().getCourseData(AppUtils.parseInt(courseId));
        holder.tvCourseName.setText(AppUtils.parseString(course.getName()));
        Iterator iterator = new ContentManager().getSubjectsForCourse(courseId).iterator();
        String subjectNames;

        // Subjects are joined with ", " and no separator before the first one. Each uses its short
        // name from SUBJECT_ID_SORT_NAME_MAP and falls back to SUBJECT_ID_NAME_MAP when the short
        // name is missing or empty, e.g. subject A with short name "X" and subject B with only a
        // full name "Y" give "X, Y".
        if (iterator.hasNext()) {
            StringBuilder builder = new StringBuilder();
            Subject subject = (Subject) iterator.next();
            String subName = SubjectDesignConstants.SUBJECT_ID_SORT_NAME_MAP.get(subject.getSubjectId());
            builder.append(TextUtils.isEmpty(subName)
                    ? SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(subject.getSubjectId()) : subName);

            while (iterator.hasNext()) {
                builder.append(", ");
                Subject nextSubject = (Subject) iterator.next();
                String nextSubjectName = SubjectDesignConstants.SUBJECT_ID_SORT_NAME_MAP.get(nextSubject.getSubjectId());
                if (TextUtils.isEmpty(nextSubjectName)) {
                    nextSubjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(nextSubject.getSubjectId());
                }
                builder.append(nextSubjectName);
            }
            subjectNames = builder.toString();
            holder.tvSubject.setText(subjectNames);
        } else {
            // The text is still set when there are no subjects, so a recycled header does not keep
            // the previous course's subject list.
            subjectNames = "";
            holder.tvSubject.setText(subjectNames);
        }
    }

    private void setBatchScheduleData(final BatchViewHolder holder, int position) {
        final BatchSchedule batchSchedule = (BatchSchedule) batchScheduleList.get(position);
        holder.tvBatchName.setText(batchSchedule.getBatchName());
        holder.tvStartDate.setText(batchSchedule.getStartDate());
        holder.tvLanguage.setText(batchSchedule.getLanguage());
        // These helpers repaint every part of the card that varies by batch, since a holder may
        // have shown a different batch before.
        setClassTimeAdapter(holder, batchSchedule);
        setWeekdayList(holder, batchSchedule);
        setSeatsAvailability(holder, batchSchedule);

        // A new listener is set on each bind so it captures this row's BatchSchedule.
        // resetSelection clears all flags and posts change notices, and the highlight is applied
        // at once, so the card responds before the notified rows rebind from their flags.
        holder.cardViewRoot.setOnClickListener((v) -> {
            resetSelection();
            batchSchedule.setSelected(true);
            selectBatchUIChange(holder);
            selectedBatchId = batchSchedule.getBatchId();
        });

        // Repainting from the flag in both directions matters because holders are reused; without
        // the deselect branch a recycled holder would keep the highlight of an earlier batch.
        if (batchSchedule.isSelected()) selectBatchUIChange(holder);
        else deSelectBatchUIChange(holder);
    }

    private void selectBatchUIChange(BatchViewHolder holder) {
        holder.llContainer.setBackgroundResource(R.drawable.selection_bg);
        // A selected card is raised to 6dp elevation against 4dp for an unselected one, on top of
        // the selection background.
        holder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_6dp));
    }

    private void deSelectBatchUIChange(BatchViewHolder holder) {
        holder.llContainer.setBackgroundResource(android.R.color.transparent);
        holder.cardViewRoot.setCardElevation(context.getResources().getDimension(R.dimen.mn_4dp));
    }

    /**
     * Clears the flag on every BatchSchedule entry, not only on the one that was selected, and
     * notifies each of those rows, so all batch cards rebind; other row kinds are skipped.
     */
    private void resetSelection() {
        if (batchScheduleList != null && batchScheduleList.size() > 0) {
            for (int i = 0; i < batchScheduleList.size(); i++) {
                if (batchScheduleList.get(i) instanceof BatchSchedule) {
                    ((BatchSchedule) batchScheduleList.get(i)).setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    private void setSeatsAvailability(BatchViewHolder holder, BatchSchedule batchSchedule) {
        /*
         * Seat Availability
         * 0 to 50 percentage filled : Available
         * 50 to 70 percentage filled : Filling Fast
         * 70 to 100 percentage filled : Only few left
         */

        int percentageFill = (batchSchedule.getStudentCount() * 100) / batchSchedule.getStudentLimit();
        // Integer percentage, truncated: 25 of 50 seats gives 2500/50 = 50 and shows Available; 35
        // of 50 gives 70 and shows Filling Fast, because both bounds are inclusive; 36 of 50 gives
        // 72 and falls to the last branch.
        if (percentageFill <= 50) {
            holder.tvSeatsAvailability.setText("Seats : Available");
            holder.tvSeatsAvailability.setTextColor(ContextCompat.getColor(context, R.color.green));

        } else if (percentageFill > 50 && percentageFill <= 70) {
            holder.tvSeatsAvailability.setText("Seats : Filling Fast");
            holder.tvSeatsAvailability.setTextColor(ContextCompat.getColor(context, R.color.orange));

        } else {
            holder.tvSeatsAvailability.setText("Seats : Vey Few Left");
            holder.tvSeatsAvailability.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    private void setClassTimeAdapter(BatchViewHolder holder, BatchSchedule batchSchedule) {
        Set<String> classStartTime = batchSchedule.getClassStartTimeSet();
        ArrayList<String> classDuration = batchSchedule.getClassDurationList();
        // A two-column grid with a new adapter on each bind, so the grid always shows the times of
        // the batch now bound.
        holder.rvClassTime.setLayoutManager(new GridLayoutManager(context, 2));
        BatchClassAdapter adapter = new BatchClassAdapter(batchSchedule.getBatchId(), classStartTime, classDuration);
        holder.rvClassTime.setAdapter(adapter);
        // Freezing stops the nested grid from handling scrolling and layout requests itself, so it
        // behaves as fixed content inside the card.
        holder.rvClassTime.setLayoutFrozen(true);
    }

    private void resetWeekday(BatchViewHolder holder) {
        // Every day first gets the white tick, so a recycled card carries no ticks from an earlier
        // batch; setWeekdayList then swaps in the normal tick for this batch's days.
        holder.mon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.tue.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.wed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.thu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.fri.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.sat.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
        holder.sun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick_white, 0, 0);
    }

    private void setWeekdayList(BatchViewHolder holder, BatchSchedule batchSchedule) {
        resetWeekday(holder);
        // Day numbers run from 0 for Sunday to 6 for Saturday; any other value matches no case and
        // leaves that batch's days unchanged.
        for (int weekDay : batchSchedule.getWeekdaySet()) {
            switch (weekDay) {
                case 0:
                    holder.sun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 1:
                    holder.mon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 2:
                    holder.tue.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 3:
                    holder.wed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 4:
                    holder.thu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 5:
                    holder.fri.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
                case 6:
                    holder.sat.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tick, 0, 0);
                    break;
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCourseName, tvSubject;
        public View mView;

        public HeaderViewHolder(View v) {
            super(v);
            mView = v;
            tvCourseName = (TextView) v.findViewById(R.id.tvCourseName);
            tvSubject = (TextView) v.findViewById(R.id.tvSubject);
        }
    }

    public class HelplineViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNumber;
        public View mView;

        public HelplineViewHolder(View v) {
            super(v);
            mView = v;
            tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        }
    }

    public class NoBatchViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public NoBatchViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public class BatchViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvClassTime;
        public LinearLayout llContainer;
        public View mView;
        private TextView tvBatchName, tvStartDate, tvLanguage, tvSeatsAvailability;
        private CardView cardViewRoot;
        private TextView mon, tue, wed, thu, fri, sat, sun;

        /**
         * The views are looked up once per holder and reused each time the holder is rebound to
         * another batch.
         */
        public BatchViewHolder(View v) {
            super(v);
            mView = v;
            rvClassTime = (RecyclerView) v.findViewById(R.id.rvClassTime);
            llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
            cardViewRoot = (CardView) v.findViewById(R.id.cardViewRoot);
            mon = (TextView) v.findViewById(R.id.mon);
            tue = (TextView) v.findViewById(R.id.tue);
            wed = (TextView) v.findViewById(R.id.wed);
            thu = (TextView) v.findViewById(R.id.th);
            fri = (TextView) v.findViewById(R.id.fri);
            sat = (TextView) v.findViewById(R.id.sat);
            sun = (TextView) v.findViewById(R.id.sun);
            tvStartDate = (TextView) v.findViewById(R.id.tvStartDate);
            tvLanguage = (TextView) v.findViewById(R.id.tvLanguage);
            tvSeatsAvailability = (TextView) v.findViewById(R.id.tvSeatsAvailability);
            tvBatchName = (TextView) v.findViewById(R.id.tvBatchName);
        }
    }

    /**
     * Fills the class-time grid of one batch card; row i pairs the i-th start time of the set with
     * the i-th entry of the duration list.
     */
    public class BatchClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Set<String> classStartTime;
        private ArrayList<String> classDuration;
        private int batchId;

        public BatchClassAdapter(int batchId, Set<String> classStartTime, ArrayList<String> classDuration) {
            this.classStartTime = classStartTime;
            this.classDuration = classDuration;
            this.batchId = batchId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.batch_class_time_layout, parent, false);
            return new ClassTimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClassTimeViewHolder classTimeViewHolder = (ClassTimeViewHolder) holder;
            // The set is turned into an array on each bind and indexed by position, so the pairing
            // follows the set's iteration order; the duration list must follow that order and have
            // at least as many entries as there are start times.
            String startTime = (String) classStartTime.toArray()[position];
            String duration = classDuration.get(position);
            long start = AppUtils.convert_HHMMSS_IntoMillis(startTime);
            // The duration is taken as minutes: "90" adds 90 * 60 * 1000 = 5,400,000 ms to the
            // start.
            long end = start + AppUtils.parseInt(duration, 0) * 60 * 1000;
            // Only the end carries the AM/PM marker, so the range reads like "10:00 - 11:30 AM".
            String s = AppUtils.getFormattedDateTime(start, "h:mm");
            String e = AppUtils.getFormattedDateTime(end, "h:mm a");
            // Labels count from 1: position 0 shows "Class 1".
            classTimeViewHolder.tvClass.setText("Class " + (position + 1));
            classTimeViewHolder.tvTime.setText(s + " - " + e);
        }

        @Override
        public int getItemCount() {
            // The row count follows the start-time set; a null or empty set gives no rows.
            return (classStartTime == null || classStartTime.isEmpty()) ? 0 : classStartTime.size();
        }

        public class ClassTimeViewHolder extends RecyclerView.ViewHolder {
            private TextView tvClass, tvTime;

            public ClassTimeViewHolder(View itemView) {
                super(itemView);
                tvClass = (TextView) itemView.findViewById(R.id.tvClass);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            }
        }
    }
}
