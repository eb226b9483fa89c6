/*
 * Backs a subject dropdown: the closed field and each open row come from the same rowview method,
 * which shows the Subject's name in subject_dropdown_item.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.content.model.data.Subject;

import java.util.List;

public class SubjectsDropdownAdapter extends ArrayAdapter<Subject> {

    LayoutInflater layoutInflater;
    public SubjectsDropdownAdapter(Activity context, List<Subject> objects) {
        // The layout and text-view IDs passed to ArrayAdapter match those rowview uses, so the
        // base class's own handling uses the same row design.
        super(context, R.layout.subject_dropdown_item , R.id.textView, objects);
        layoutInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(position);
    }

    /**
     * Inflates a new row on every call without reusing convertView. getItem must return a non-null
     * Subject for the position.
     */
    private View rowview(int position) {

        Subject rowItem = getItem(position);

        View view = layoutInflater.inflate(R.layout.subject_dropdown_item,null,true);

        TextView subject = view.findViewById(R.id.textView);
        subject.setText(rowItem.getSubjectName());
        return view;
    }

}
