/*
 * Array adapter that lets the base class inflate e_spinner_item for the closed spinner and its
 * drop-down alike. It then overwrites tvTitle with the state's name in place of the toString()
 * text the base class writes.
 */
package com.quavodor.modules.purchase.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.purchase.model.data.StateData;

import java.util.ArrayList;

/**
 * Spinner of the shipment address states, showing each state's name; index 0 is the "Select State"
 * placeholder the screen adds.
 */
public class StateAdapter extends ArrayAdapter<StateData> {

    public StateAdapter(Context context, ArrayList<StateData> states) {
        super(context, R.layout.e_spinner_item, R.id.tvTitle, states);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setName(view, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setName(view, position);
        return view;
    }

    private void setName(View view, int position) {
        TextView tv = view.findViewById(R.id.tvTitle);
        StateData item = getItem(position);
        // A null entry in the list gives an empty label rather than a call on null.
        tv.setText(item == null ? "" : item.getStateName());
    }
}
