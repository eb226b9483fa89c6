/*
 * Shows a date picker dialog that allows no date after the current time and reports the chosen
 * date to the hosting activity. A caller builds the fragment with getInstance, which stores the
 * initial year, month and day as arguments. onCreateDialog reads them back and opens the dialog.
 * The host activity must implement OnDateChangeListener: onAttach checks this, and onCreateDialog
 * checks again if the listener is still unset. When the user picks a date, onDateSet stores it and
 * forwards it to the listener.
 */
package com.quavodor.modules.user_profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These hold the initial values from the arguments at first, then the picked date with a
     * one-based month.
     */
    int startYear;
    int startMonth;
    int startDay;

    private OnDateChangeListener onDateChangeListener;


    public interface OnDateChangeListener {
        void updateDOBDisplay(int startYear, int startMonth, int startDay);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here makes a host without the listener fail when the fragment attaches, not
        // later when a date is picked.
        if (!(context instanceof OnDateChangeListener)) {
            throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
        }
        onDateChangeListener = (OnDateChangeListener) context;
    }

    public static StartDatePicker getInstance(int startYear, int startMonth, int startDay) {
        Bundle args = new Bundle();
        args.putInt("startYear", startYear);
        args.putInt("startMonth", startMonth);
        args.putInt("startDay", startDay);

        StartDatePicker fragment = new StartDatePicker();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the three fields keep their default of 0.
        if (args != null) {
            startYear = args.getInt("startYear");
            startMonth = args.getInt("startMonth");
            startDay = args.getInt("startDay");
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay);

            if (onDateChangeListener == null) {
                if (!(getActivity() instanceof OnDateChangeListener)) {
                    throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
                }
                onDateChangeListener = (OnDateChangeListener) getActivity();
            }

        //Setting max date to this date picker

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 0);

        datePickerDialog.getDatePicker().setMaxDate(cal.getTime().getTime()); //To dsiable all dates above the max date
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();

        return datePickerDialog;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.startYear = year;
        // DatePicker months are zero-based, so adding one turns March from 2 into 3 before it is
        // stored and reported.
        this.startMonth = monthOfYear + 1;
        this.startDay = dayOfMonth;
        updateStartDateDisplay();
    }

    private void updateStartDateDisplay() {
        // A year of 0 is treated as no date, so nothing is reported, and nothing is reported while
        // no listener is set.
        if (startYear != 0 && onDateChangeListener != null) {
            onDateChangeListener.updateDOBDisplay(startYear, startMonth, startDay);
        }
    }

}
