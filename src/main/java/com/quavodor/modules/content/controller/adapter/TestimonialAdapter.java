/*
 * Binds a list of testimonials to cards, filling each card's description, name and school text and
 * loading the profile picture through the application's shared Volley ImageLoader. The list passed
 * to the constructor is kept by reference and read directly by getItemCount and getItem, so
 * changes to it only appear after the adapter is notified.
 */
package com.quavodor.modules.content.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.content.model.data.TestimonialData;

import java.util.ArrayList;

public class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TestimonialData> TestimonialArrayList = new ArrayList<>();

    public TestimonialAdapter(ArrayList<TestimonialData> TestimonialDataArrayList){
        this.TestimonialArrayList =  TestimonialDataArrayList;
    }

    public static class TestimonialCardViewHolder extends RecyclerView.ViewHolder {
        public CardView cvChatwithus;
        public NetworkImageView profilePic;
        public TextView tvDescription,tvName,tvSchool;

        public TestimonialCardViewHolder(View v) {
            super(v);
            cvChatwithus = v.findViewById(R.id.cvChatwithus);
            profilePic = v.findViewById(R.id.profilePic);
            tvDescription = v.findViewById(R.id.tvDescription);
            tvName = v.findViewById(R.id.tvName);
            tvSchool = v.findViewById(R.id.tvSchool);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated with a null root. Its root layout_ attributes therefore have no
        // parent to resolve against, and the RecyclerView supplies default layout params when it
        // adds the view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.e_testimonial, null);
        return new TestimonialCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TestimonialCardViewHolder viewHolder = (TestimonialCardViewHolder) holder;
        TestimonialData data = getItem(position);
        viewHolder.tvDescription.setText(data.getDesc());
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvSchool.setText(data.getSchool());
        // When the URL differs from the holder's previous one, NetworkImageView cancels the old
        // request and resets the image before loading. This keeps a recycled card from showing the
        // earlier person's picture.
        viewHolder.profilePic.setImageUrl(data.getProfilePic(),
                QuavodorApplication.getInstance().getImageLoader());
    }

    @Override
    public int getItemCount() {
        return TestimonialArrayList.size();
    }

    private TestimonialData getItem(int position){
        return TestimonialArrayList.get(position);
    }
}
