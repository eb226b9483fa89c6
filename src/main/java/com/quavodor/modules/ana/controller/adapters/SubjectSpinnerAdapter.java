/*
 * Adapts a list of SubjectData items to a spinner and writes each subject's name into the row's
 * tvTitle, both in the closed spinner and in its drop-down. Both view methods let ArrayAdapter
 * inflate or reuse the row first, then replace the text it set, so the label comes from getName
 * rather than from toString.
 */
package com.quavodor.modules.ana.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.ana.model.data.SubjectData;

import java.util.List;

/**
 * Spinner of subjects showing each subject's name. The first entry is usually the screen's
 * "Select ..." placeholder. The layout passed as resource must contain R.id.tvTitle.
 */
public class SubjectSpinnerAdapter extends ArrayAdapter<SubjectData> {

    public SubjectSpinnerAdapter(Context context, int resource, List<SubjectData> items) {
        // Passing R.id.tvTitle tells ArrayAdapter which TextView in the row to fill, so the row
        // layout can have other views around it.
        super(context, resource, R.id.tvTitle, items);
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
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        SubjectData item = getItem(position);
        // A null entry in the list shows as empty text.
        tv.setText(item == null ? "" : item.getName());
    }
}
