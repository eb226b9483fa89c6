/*
 * Binds ClassListData slots to RecyclerView cards, each showing a subject name, a date with start
 * and end times, and an enroll button. Dates arrive as yyyy-MM-dd strings and times as HH:mm:ss
 * strings, and they are reformatted on every bind. Tapping enroll on a card that is not enrolled
 * passes its adapter position to the OnItemSelected callback. add swaps in a new list and subject
 * name and redraws every card, while update swaps in a new list and redraws only one position.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.premium_services.model.data.ClassListData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassListAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<ClassListData> cards;
    private String subjectName;
    /**
     * May be null, in which case tapping enroll does nothing.
     */
    private OnItemSelected onItemSelected;


    public ClassListAdapter(Context context, List<ClassListData> cards, String subjectName, OnItemSelected onItemSelected) {
        this.context = context;
        this.cards = cards;
        this.subjectName = subjectName;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_list, parent, false);
        return new ClassListAdapter.ClassListCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ClassListAdapter.ClassListCardViewHolder cardHolder = (ClassListAdapter.ClassListCardViewHolder) holder;

        // Always true for a non-null element, so only a null entry skips binding, and that leaves
        // a recycled holder showing its old text.
        if (cards.get(position) instanceof ClassListData) {
            ClassListData mDashboardCardData = cards.get(position);

            // With a null subject name the TextView keeps whatever a recycled holder showed
            // before.
            if(subjectName!=null) {
                cardHolder.subjectValue.setText(subjectName);
            }

            DateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Cleared first so a failed date parse leaves blank text instead of a recycled value,
            // and so the appends below start from this card's own date.
            cardHolder.dateTimeValue.setText("");
            try {
                // Reformats to day, English three-letter month and year; only ParseException is
                // caught, so any other failure escapes onBindViewHolder.
                String date = displayDateFormat.format(simpleDateFormat.parse(mDashboardCardData.getMentor_slot_date()));
                cardHolder.dateTimeValue.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                // Converts a 24-hour time to 12-hour form, for example 14:30:00 becomes 02:30 PM;
                // the text then reads date, newline, start time, a dash and end time, as in 02:30
                // PM-03:30 PM on the second line.
                String time = sdf.format(simpleTimeFormat.parse(mDashboardCardData.getMentor_slot_start_time()));
                cardHolder.dateTimeValue.append("\n"+time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                String time = sdf.format(simpleTimeFormat.parse(mDashboardCardData.getMentor_slot_end_time()));
                cardHolder.dateTimeValue.append("-"+time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Enrolled cards get a null listener so a recycled holder does not keep the click
            // handler from an earlier card that was not enrolled.
            if(cards.get(position).isEnrolled()) {
                cardHolder.enrollNow.setText(context.getString(R.string.enrolled));
                cardHolder.enrollNow.setOnClickListener(null);
            } else {
                cardHolder.enrollNow.setText(context.getString(R.string.enroll));
                cardHolder.enrollNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onItemSelected != null) {
                            onItemSelected.onSelected(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the list reference rather than appending to it, and redraws every item.
     */
    public void add(ArrayList<ClassListData> list, String subjectName){
        cards = list;
        this.subjectName = subjectName;
        this.notifyDataSetChanged();
    }

    /**
     * Only the item at position is redrawn, so the new list should differ from the old one only
     * there and keep the same size.
     */
    public void update(ArrayList<ClassListData> list, int position){
        cards = list;
        this.notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the data arrives.
        return  (cards != null) ? cards.size() : 0;
    }

    private class ClassListCardViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTimeValue;
        private TextView subjectValue;
        private TextView enrollNow;


        public ClassListCardViewHolder(View view) {
            super(view);
            subjectValue = view.findViewById(R.id.subjectValue);
            dateTimeValue = view.findViewById(R.id.dateTimeValue);
            enrollNow = view.findViewById(R.id.enrollNow);

        }
    }
}
