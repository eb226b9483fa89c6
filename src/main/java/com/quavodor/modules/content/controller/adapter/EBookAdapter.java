/*
 * Lists a chapter's e-books by title. A tap either opens PDFViewerActivity with the book and
 * chapter details or shows a paid-content alert. The constructor copies the chapter, subject and
 * textbook values and the access flag out of the launch bundle once, and each click builds a fresh
 * bundle from them plus the tapped book. The context must be a BaseActivity, since clicks cast it
 * to open the viewer or to reach the fragment manager.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.content.controller.activities.PDFViewerActivity;
import com.quavodor.modules.content.model.data.EBookData;

import java.util.ArrayList;

public class EBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The initializer is replaced by the caller's list in the constructor, so addItem later clears
     * and refills that same object and the caller's list changes too.
     */
    private ArrayList<EBookData> arrayList = new ArrayList<>();
    private Context context;
    private int hasAccess;
    private String chapterName;
    private int chapterId, subjectId, textbookId;
    private String subjectName;

    public EBookAdapter(Context context, ArrayList<EBookData> arrayList, Bundle bundle) {
        this.arrayList = arrayList;
        this.context = context;
        // A missing key reads as 0, which the click handler treats as no access.
        this.hasAccess = bundle.getInt("hasAccess");
        this.chapterName = bundle.getString("CHAPTER_NAME");
        this.chapterId = bundle.getInt("chapter1d");
        this.subjectId = bundle.getInt("subjectId");
        // The textbook id is stored as a long in the bundle; the cast keeps its low 32 bits, so 5
        // stays 5.
        this.textbookId = (int) bundle.getLong("textbookID");
        this.subjectName = bundle.getString("subjectName");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final EBookData data = arrayList.get(position);
        viewHolder.tvTitle.setText(data.getTitle());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any nonzero value grants access, for example 1 or 2.
                if (hasAccess != 0) {
                    Bundle bundle = new Bundle();
                    // The outgoing keys are upper-case and differ from the keys read from the
                    // incoming bundle; PDFViewerActivity reads these names.
                    bundle.putString("EBOOK_ID", data.getId());
                    bundle.putInt("CHAPTER_ID", chapterId);
                    bundle.putInt("TEXTBOOK_ID", textbookId);
                    bundle.putInt("SUBJECT_ID", subjectId);
                    bundle.putString("TITLE", data.getTitle());
                    bundle.putString("CHAPTER_NAME", chapterName);
                    bundle.putString("SUBJECT_NAME", subjectName);
                    ((BaseActivity) context).openActivity(PDFViewerActivity.class, bundle);
                } else {
                    CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the whole contents rather than appending, so an empty argument empties the list.
     */
    public void addItem(ArrayList<EBookData> eBookDataArrayList) {
        arrayList.clear();
        arrayList.addAll(eBookDataArrayList);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }
}
