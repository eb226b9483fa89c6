/*
 * Shows a list of grades in a RecyclerView, one row per GradeData, with the grade name, a shadow
 * tinted by grade id and a divider under every row but the last. A row tap passes its grade to the
 * SelectGradeActivity given as context. Colours come from AuthConstant.gradeColorMap, with key 0
 * as the fallback.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.GradeData;

import java.util.ArrayList;

class GradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<GradeData> gradeDataArrayList = new ArrayList<>();
    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show after the
     * adapter is notified. The context must be a SelectGradeActivity, or a row tap throws
     * ClassCastException.
     */
    public GradeAdapter(Context context, ArrayList<GradeData> gradeDataArrayList) {
        this.gradeDataArrayList =gradeDataArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_select_grade, parent, false);
        return new GradeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        GradeViewHolder viewHolder = (GradeViewHolder) holder;
        GradeData gradeData = getItem(position);

        viewHolder.tvGradeName.setText(gradeData.getGradeName());

        setGradeColor(viewHolder.ivShadow, gradeData);

        // Both branches set visibility because rows are recycled and could keep the hidden divider
        // from the last position.
        if(getItemCount() - 1 == position){
            viewHolder.line.setVisibility(View.GONE);
        } else{
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's GradeData, so a recycled row reports the grade it was
        // last bound to.
        viewHolder.item.setOnClickListener(v ->((SelectGradeActivity)context).gradeSelected(gradeData));
    }

    /**
     * Changes the colour of the image's existing background drawable in place, for shape, gradient
     * or plain colour drawables; other types stay as they are. If neither the grade id nor key 0
     * has an entry, unboxing the null id throws, the catch absorbs it, and the colour stays
     * unchanged.
     */
    private void setGradeColor(ImageView ivShadow, GradeData gradeData) {
        try {
            Drawable shadowDrawable = ivShadow.getBackground();
            Integer primaryColorId = AuthConstant.gradeColorMap.get(gradeData.getGradeId());
            if(primaryColorId == null) {
                primaryColorId = AuthConstant.gradeColorMap.get(0);
            }

            if (shadowDrawable instanceof ShapeDrawable) {
                ((ShapeDrawable) shadowDrawable).getPaint().setColor(context.getResources().getColor(primaryColorId));
            } else if (shadowDrawable instanceof GradientDrawable) {
                ((GradientDrawable) shadowDrawable).setColor(context.getResources().getColor(primaryColorId));
            } else if (shadowDrawable instanceof ColorDrawable) {
                ((ColorDrawable) shadowDrawable).setColor(context.getResources().getColor(primaryColorId));
            }
        }catch (Exception e){

        }
    }

    private GradeData getItem(int position) {
        return gradeDataArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        return gradeDataArrayList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * view tree again.
     */
    class GradeViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivShadow;
        public TextView tvGradeName;
        public View line, item;

        public GradeViewHolder(View itemView) {
            super(itemView);
            ivShadow = itemView.findViewById(R.id.ivShadow);
            tvGradeName = itemView.findViewById(R.id.tvGradeName);
            line = itemView.findViewById(R.id.line);
            item = itemView.findViewById(R.id.gradeContainer);
        }
    }

}
