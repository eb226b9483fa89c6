/*
 * Binds a list of testimonials to RecyclerView cards, each showing the feedback text, the writer's
 * first name with grade, the school, a profile picture and a coloured top strip. The list given to
 * the constructor is kept by reference and backs both getItemCount and getItem, so its size and
 * order decide what is shown. There is a single view type: onCreateViewHolder inflates
 * view_testimonial and wraps it in TestimonialCardViewHolder, whose child views are found once,
 * and onBindViewHolder then only sets their content for the item at the given position.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;

import java.util.ArrayList;

public class NewTestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TestimonialsData> testimonialsDataArrayList = new ArrayList<>();
    /**
     * Strip colours picked in turn by position; each must be a string Color.parseColor accepts, or
     * binding throws IllegalArgumentException.
     */
    private String[] color = {"#2B89EA", "#FF7E25"};
    /**
     * Index of the strip colour for the item being bound. It is taken from the item's position,
     * so neighbours alternate and an item keeps its colour when it is rebound.
     */
    private int colorCounter = -1;

    public NewTestimonialAdapter(ArrayList<TestimonialsData> testimonialsDataArrayList) {
        this.testimonialsDataArrayList = testimonialsDataArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same layout, so viewType is not read.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testimonial, null);
        return new TestimonialCardViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only this holder type.
        TestimonialCardViewHolder testimonialCardViewHolder = (TestimonialCardViewHolder) holder;
        TestimonialsData testimonialsData = getItem(position);

        testimonialCardViewHolder.tvDescription.setText(testimonialsData.getFeedbackComment());
        NewProfileData newProfileData = testimonialsData.getUserProfileData();
        // Name, school and picture are set from the profile when present, otherwise cleared.
        if(newProfileData != null) {
            String firstName = TextUtils.isEmpty(newProfileData.getFirstName()) ? "" : newProfileData.getFirstName();
            String lastName = TextUtils.isEmpty(newProfileData.getLastName()) ? "" : newProfileData.getLastName();
            String className = "Class " + newProfileData.getGradeName();
            // For a first name "A" and grade name "8" the text is "A, Class 8"; an empty or null
            // first name becomes "", leaving ", Class 8".
            testimonialCardViewHolder.tvName.setText(firstName + ", " + className);
            testimonialCardViewHolder.tvSchool.setText(newProfileData.getSchoolName());
            // Loads through the application-wide image loader; the URL is set on every bind, so a
            // recycled card is pointed at the current item's picture.
            testimonialCardViewHolder.profilePic.setImageUrl(newProfileData.getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            testimonialCardViewHolder.tvName.setText("");
            testimonialCardViewHolder.tvSchool.setText("");
            testimonialCardViewHolder.profilePic.setImageUrl(null, QuavodorApplication.getInstance().getImageLoader());
        }

        // Position 0 gives index 0 ("#2B89EA"), position 3 gives 3 % 2 = 1 ("#FF7E25").
        colorCounter = position % color.length;
        testimonialCardViewHolder.lltop.setBackgroundColor(Color.parseColor(color[colorCounter]));
    }

    @Override
    public int getItemCount() {
        return testimonialsDataArrayList.size();
    }

    /**
     * Positions come from RecyclerView and stay below getItemCount; any other index throws
     * IndexOutOfBoundsException.
     */
    private TestimonialsData getItem(int position) {
        return testimonialsDataArrayList.get(position);
    }

    /**
     * Holds a card's child views, looked up by id once when the holder is created so each bind
     * only sets content.
     */
    public static class TestimonialCardViewHolder extends RecyclerView.ViewHolder {
        public CardView cvTestimonial;
        public NetworkImageView profilePic;
        public TextView tvDescription;
        public TextView tvName;
        public TextView tvSchool;
        public RelativeLayout lltop;

        public TestimonialCardViewHolder(View itemView) {
            super(itemView);
            this.cvTestimonial = (CardView) itemView.findViewById(R.id.cvTestimonial);
            this.profilePic = (NetworkImageView) itemView.findViewById(R.id.profilePic);
            this.tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvSchool = (TextView) itemView.findViewById(R.id.tvSchool);
            this.lltop = (RelativeLayout) itemView.findViewById(R.id.lltop);
        }
    }
}
