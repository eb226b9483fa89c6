/*
 * Shows one row per subject with its live class attendance. The subject name is looked up from the
 * subject id through LiveClassManager. The percentage is shown in parentheses. A colour strip is
 * taken from SubjectDesignConstants using the row index.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes.model.data.LiveClassAttendance;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;

import java.util.ArrayList;
import java.util.List;

public class SubjectAttendanceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list set here is replaced by the constructor argument, so size() at the end works
     * only if that argument is non-null.
     */
    private List<LiveClassAttendance> subjectAttendanceList = new ArrayList<>();

    /**
     * Constructor of {@link SubjectAttendanceDetailsAdapter}
     *
     * @param context                the application environment
     * @param subjectAttendanceList  the subject attendance list
     */
    public SubjectAttendanceDetailsAdapter(Context context, List<LiveClassAttendance> subjectAttendanceList) {
        mContext = context;
        this.subjectAttendanceList = subjectAttendanceList;
    }

    /**
     * View holder class for the {@link SubjectAttendanceDetailsAdapter}
     */
    private class SubjectAttendanceViewHolder extends RecyclerView.ViewHolder{
        private TextView tvSubjectName,tvSubjectAttendance;
        private View subjectView;

        public SubjectAttendanceViewHolder(View itemView) {
            super(itemView);
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
            tvSubjectAttendance = itemView.findViewById(R.id.tvSubjectAttendance);
            subjectView = itemView.findViewById(R.id.subjectView);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated from the stored context rather than the parent's context.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View subjectAttendanceView = inflater.inflate(R.layout.subject_attendance_layout, parent, false);
        return new SubjectAttendanceViewHolder(subjectAttendanceView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        SubjectAttendanceViewHolder subjectAttendanceViewHolder = (SubjectAttendanceViewHolder) holder;

        LiveClassAttendance subjectAttendance = subjectAttendanceList.get(position);

        // A new manager is created for each bind just to turn the subject id into a display name.
        LiveClassManager liveClassManager = new LiveClassManager();
        String subjectName = liveClassManager.getSubjectName(subjectAttendance.getSubjectId());

        subjectAttendanceViewHolder.tvSubjectName.setText(subjectName);
        // An attendance value of 85 is shown as "(85%)".
        subjectAttendanceViewHolder.tvSubjectAttendance.setText("("+subjectAttendance.getAttendancePercent()+"%)");

        // The colour is looked up by row position, not by subject id. Rows whose position is not a
        // key in the map get a transparent background.
        if(SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(position)){
            // The map value must be a colour string that Color.parseColor accepts, such as
            // "#RRGGBB", or parsing throws IllegalArgumentException.
            int color = Color.parseColor(SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(position));
            subjectAttendanceViewHolder.subjectView.setBackgroundColor(color);
        } else {
            subjectAttendanceViewHolder.subjectView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list passed to the constructor.
        return subjectAttendanceList.size();

    }
}
