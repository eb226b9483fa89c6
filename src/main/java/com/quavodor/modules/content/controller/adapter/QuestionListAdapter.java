/*
 * Lists the questions of one tab as rows of question numbers in a ListView, grouped under exercise
 * headings. The constructor takes the tab's list from the map using the second space-separated
 * word of the clicked tab title, so "Exercise 2.1" looks up "2.1". A title without a space throws
 * there, and a missing key gives a null list. getView shows an exercise heading on the first row
 * and wherever the exercise id changes from the row above. Tapping a question number returns its
 * id and page number to QuestionListActivity as the result and finishes that activity.
 */
package com.quavodor.modules.content.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.modules.content.controller.activities.QuestionListActivity;
import com.quavodor.modules.content.model.data.ChapterDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionListAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private LayoutInflater inflater;
    private ListView lvInvitation;
    ArrayList<ChapterDetail> chapterDetailFilteredList;
    private HashMap<String, ArrayList<ChapterDetail>> questionListMap;
    private Context context;
    private String clikedTabTitle;
    private static final String LOG_TAG = "QuestionListAdapter";
    public QuestionListAdapter(Context context, HashMap<String, ArrayList<ChapterDetail>> questionListMap , String clikedTabTitle) {
        this.context = context;
        this.clikedTabTitle = clikedTabTitle;
        this.questionListMap = questionListMap;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lvInvitation = lvInvitation;

        chapterDetailFilteredList = questionListMap.get(clikedTabTitle.split(" ")[1]);
    }

    @Override
    public int getCount() {
        return chapterDetailFilteredList.size();
    }

    @Override
    public ChapterDetail getItem(int i) {
        return chapterDetailFilteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows can't be selected as list items; the only click handling is the listener on the
        // question number.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        ChapterDetail chapterDetail = chapterDetailFilteredList.get(position);
        ChapterDetail previousChapterDetail = null;
        if(position > 0) {
            previousChapterDetail = chapterDetailFilteredList.get(position-1);
        }

        ViewHolderItem holderItem = new ViewHolderItem();
        // Inflates the row and caches its two text views in the tag on first use; reused rows read
        // them back from the tag.
        if (view == null) {

                view = inflater.inflate(R.layout.view_textview_item, null, false);

                holderItem = new ViewHolderItem();
                holderItem.tvQuestionNo = (TextView) view
                        .findViewById(R.id.tvItem);
                holderItem.tvExcerciseItem = (TextView) view
                        .findViewById(R.id.tvExcerciseItem);
                view.setTag(holderItem);
        }
        else {
            holderItem = (ViewHolderItem) view.getTag();
        }


        if (chapterDetail != null) {
            holderItem.tvQuestionNo
                    .setText("Q." + chapterDetail.getQuestionNo());
            holderItem.tvExcerciseItem
                    .setText(Html.fromHtml(chapterDetail.getExerciseName()));
            // Heading visibility is reset on every bind because rows are reused. It is shown at
            // position 0 and hidden otherwise, then shown again below when the exercise id differs
            // from the row above, so ids A, A, B show headings on rows 0 and 2.
            if(position == 0) {
                holderItem.tvExcerciseItem.setVisibility(View.VISIBLE);
            }else {
                holderItem.tvExcerciseItem.setVisibility(View.GONE);

            }
            // A video flag of 1 adds a camera icon at the end of the question number; any other
            // value clears it, so a reused row doesn't keep the icon.
            if(chapterDetail.getHasVideo() == 1) {
                holderItem.tvQuestionNo.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_video_cam_24dp,0);
            } else{
                holderItem.tvQuestionNo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }

            if (previousChapterDetail != null && !previousChapterDetail.getExerciseId().equals(chapterDetail.getExerciseId())) {
                holderItem.tvExcerciseItem.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set on every bind and replaces the one from the row's previous item. The
        // context must be a QuestionListActivity, because the click casts it.
        holderItem.tvQuestionNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("questionId",chapterDetail.getId());
                returnIntent.putExtra("questionPageNo",chapterDetail.getPageNo());
                ((QuestionListActivity)context).setResult(Activity.RESULT_OK,returnIntent);
                ((QuestionListActivity)context).finish();
            }
        });
        return view;
    }

    static class ViewHolderItem {
        TextView tvQuestionNo;
        TextView tvExcerciseItem;
    }

}
