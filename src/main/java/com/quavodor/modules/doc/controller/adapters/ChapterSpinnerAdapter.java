/*
 * Binds chapter entries to a spinner and styles the closed selection and the drop-down rows the
 * same way. Entries flagged as textbooks show the textbook name in bold italic, centered, like
 * headings; other entries show the chapter name in normal style with no gravity.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.List;

public class ChapterSpinnerAdapter extends ArrayAdapter<ChapterData> {

    public ChapterSpinnerAdapter(Context context, int textViewResourceId, List<ChapterData> objects) {
        super(context, textViewResourceId, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills it with the item's toString text,
        // which is overwritten below. The row layout must contain a TextView with id tvTitle.
        View view =  super.getView(position, convertView, parent);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        ChapterData item = getItem(position);
        // Typeface and gravity are set in both branches because a recycled view may still carry
        // the style of an entry of the other kind.
        if (item.getIsTextBook()) {
            tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvTitle.setText(item.getTextbookName());
        } else {
            tvTitle.setTypeface(null, Typeface.NORMAL);
            tvTitle.setGravity(Gravity.NO_GRAVITY);
            tvTitle.setText(item.getChapterName());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same styling as getView, applied to rows of the opened drop-down list.
        View view = super.getDropDownView(position, convertView, parent);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);

        ChapterData item = getItem(position);
        if (item.getIsTextBook()) {
            tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvTitle.setText(item.getTextbookName());
        } else {
            tvTitle.setTypeface(null, Typeface.NORMAL);
            tvTitle.setGravity(Gravity.NO_GRAVITY);
            tvTitle.setText(item.getChapterName());
        }
        return view;
    }
}
