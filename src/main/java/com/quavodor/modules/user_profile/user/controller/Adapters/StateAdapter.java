/*
 * Lists Place items by their value and reports a tapped row's key and value through
 * InterfaceGetValue.getState. ArrayAdapter builds each row from the given resource or reuses
 * convertView. This class only sets the tvTitle text and, on the main rows, the click listener.
 */
package com.quavodor.modules.user_profile.user.controller.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;

import java.util.List;

public class  StateAdapter extends ArrayAdapter<Place> {
    private InterfaceGetValue mCallback;
    List<Place> List;

    public StateAdapter(Context context, int resource, List<Place> objects,InterfaceGetValue listener) {
        super(context, resource, objects);
        mCallback = listener;
        List = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call replaces the listener on a recycled row, so the captured position always
        // matches the row now shown.
        final View view = super.getView(position, convertView, parent);

        final TextView tv = view.findViewById(R.id.tvTitle);
        tv.setText(getItem(position).getValue());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key and value sent are those of the item at tap time.
                mCallback.getState(getItem(position).getKey(), getItem(position).getValue());

            }
        });
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View view = super.getDropDownView(position, convertView, parent);
        final TextView tv = view.findViewById(R.id.tvTitle);
        tv.setText(getItem(position).getValue());
        return view;
    }
}
