/*
 * Supplies spinner rows for a mixed list of textbook headings and chapters. Textbook entries are
 * drawn bold italic and centered with the textbook name, and chapters are drawn in a normal,
 * ungravitated style with the chapter name. getView styles the closed spinner and getDropDownView
 * styles the open list, and both apply the same rules to the tvTitle view.
 */
package com.quavodor.modules.ana.controller.adapters;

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

    public ChapterSpinnerAdapter(Context context, int resource, List<ChapterData> categories) {
        super(context, resource, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass first fills the row with the item's toString() and may reuse convertView,
        // so typeface and gravity are set in both branches to undo a previous row's style.
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        ChapterData chapterData = getItem(position);
        if(chapterData.getIsTextBook()){
            tv.setTypeface(null, Typeface.BOLD_ITALIC);
            tv.setGravity(Gravity.CENTER);
            tv.setText(chapterData.getTextbookName());
        }else{
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setGravity(Gravity.NO_GRAVITY);
            tv.setText(chapterData.getChapterName());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Uses the same styling as getView so the selected item and its drop-down entry look
        // alike.
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView)view.findViewById(R.id.tvTitle);
        ChapterData chapterData = getItem(position);
        if(chapterData.getIsTextBook()){
            tv.setTypeface(null, Typeface.BOLD_ITALIC);
            tv.setGravity(Gravity.CENTER);
            tv.setText(chapterData.getTextbookName());
        }else{
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setGravity(Gravity.NO_GRAVITY);
            tv.setText(chapterData.getChapterName());
        }
        return view;
    }
}
