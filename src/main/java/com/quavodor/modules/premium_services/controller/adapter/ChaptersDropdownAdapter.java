/*
 * Feeds LiveClassChapter items to a dropdown widget, showing each chapter's name in the
 * subject_dropdown_item layout. The closed view and the dropdown rows both come from the rowview
 * helper, which inflates a new row on every call instead of reusing convertView.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.premium_services.model.data.LiveClassChapter;

import java.util.List;

public class ChaptersDropdownAdapter extends ArrayAdapter<LiveClassChapter> {

    private LayoutInflater layoutInflater;
    private List<LiveClassChapter> list;

    public ChaptersDropdownAdapter(Activity context, List<LiveClassChapter> list) {
        super(context, R.layout.subject_dropdown_item, R.id.textView, list);
        this.layoutInflater = context.getLayoutInflater();
        this.list = list;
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
     * getItem reads from ArrayAdapter's own storage, filled from the list given to super in the
     * constructor.
     */
    private View rowview(int position) {
        LiveClassChapter item = getItem(position);

        // Inflated with a null parent, so layout params on the XML root are not applied; the true
        // argument has no effect without a parent.
        View rowview = layoutInflater.inflate(R.layout.subject_dropdown_item, null, true);
        TextView name = rowview.findViewById(R.id.textView);
        name.setText(item.getChapterName());

        return rowview;
    }
}
