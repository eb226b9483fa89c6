/*
 * Shows a list of live-class cards in a RecyclerView, one item_enrolled_classes row per
 * LiveClassData, filling in text, a subject label, the teacher picture and a button whose label
 * and action depend on the classType string. The list comes from the constructor and is later
 * swapped out by add(), which redraws every row. onBindViewHolder reads the card at each position.
 * A tap on the main button sends that adapter position to the OnItemSelected callback, and the
 * host looks the position up in its own list. A tap on notes opens the card's notes URL in a
 * custom tab, or in a web view if that throws.
 */
package com.quavodor.modules.premium_services.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.model.data.OnItemSelected;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.premium_services.model.data.LiveClassData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OneToOneClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Chooses the button setup in onBindViewHolder; the values it checks are
     * ATTENDED_1TO1_PAST_CLASSES, EXPLORE_PAST_CLASSES, GET_ENROLLED_DOUBT_CLASSES,
     * EXPLORE_UPCOMING_CLASSES and EXPLORE_REGISTERED_CLASSES. It must be non-null, since every
     * bind calls equals on it.
     */
    private String classType;
    private OnItemSelected onItemSelected;

    /**
     * Holds the reference passed in, not a copy, so a host that keeps the same list object sees
     * the same positions; it may be null, and getItemCount then reports zero.
     */
    private List<LiveClassData> cards;

    public OneToOneClassesAdapter(Context context, List<LiveClassData> cards, String classType, OnItemSelected onItemSelected){
        this.context = context;
        this.cards = cards;
        this.classType = classType;
        this.onItemSelected = onItemSelected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, but not attached, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_enrolled_classes, parent, false);
        // Only one holder type is ever created, which is what lets onBindViewHolder cast any
        // holder to UpcomingClassCardViewHolder.
        return new UpcomingClassCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UpcomingClassCardViewHolder cardHolder = (UpcomingClassCardViewHolder) holder;
        final LiveClassData liveClassData = cards.get(position);

        // Null fields clear the view's text.
        if (liveClassData.getClassTitle() != null)
            cardHolder.tvClassTitle.setText(liveClassData.getClassTitle());
        else cardHolder.tvClassTitle.setText("");
        if (liveClassData.getLanguage() != null)
            cardHolder.tvLanguageValue.setText(liveClassData.getLanguage());
        else cardHolder.tvLanguageValue.setText("");

        if (liveClassData.getStartTime() != null)
            cardHolder.tvClassTime.setText(liveClassData.getStartTime());
        else cardHolder.tvClassTime.setText("");
        if (liveClassData.getStartDate() != null)
            cardHolder.tvClassDate.setText(liveClassData.getStartDate());
        else cardHolder.tvClassDate.setText("");

        if (liveClassData.getProfName() != null)
            cardHolder.tvProfileName.setText(liveClassData.getProfName());
        else cardHolder.tvProfileName.setText("");

        // Writes the range with the shared AM/PM suffix once. For example, "10:00 AM" and "11:00
        // AM" end in the same two characters, so the start becomes "10:00 " and the text reads
        // "10:00 -11:00 AM"; "11:30 AM" and "12:30 PM" stay whole. Both strings must be at least
        // two characters long for substring.
        if (liveClassData.getStartTime() != null && liveClassData.getEndTime() != null) {
            String startTime = liveClassData.getStartTime();
            String endTime = liveClassData.getEndTime();

            String startSuffix = startTime.substring(startTime.length() - 2);
            String endSuffix = endTime.substring(endTime.length() - 2);

            if (startSuffix.equals(endSuffix)) startTime = startTime.substring(0, startTime.length() - 2);

            cardHolder.tvClassBatchTime.setText(startTime + "-" + endTime);
        } else {
            cardHolder.tvClassBatchTime.setText("");
        }

        // Cleared first because holders are recycled; without this reset, a card whose subject ID
        // is not in the map would show the previous card's subject.
        cardHolder.tvSubjectName.setVisibility(View.GONE);
        cardHolder.tvProfession.setText("");
        // A key that maps to null is handled the same way as a missing key: the subject stays
        // hidden and the profession stays empty.
        if (SubjectDesignConstants.SUBJECT_ID_NAME_MAP.containsKey(liveClassData.getSubjectId())) {
            String subject = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(liveClassData.getSubjectId());
            if (subject != null) {
                cardHolder.tvSubjectName.setText(subject);
                cardHolder.tvSubjectName.setVisibility(View.VISIBLE);
                cardHolder.tvProfession.setText(subject + " Faculty");
            }
        }

        // Picasso shows the default image while loading.
        if (liveClassData.getProfImage() != null) {
            Picasso.get()
                    .load(liveClassData.getProfImage())
                    .placeholder(R.drawable.default_image)
                    .into(((UpcomingClassCardViewHolder) holder).ivTeacherProfilePic);

        } else {
            // Cancels any load still pending from this holder's earlier card, so it cannot later
            // replace the default image set here.
            Picasso.get().cancelRequest(cardHolder.ivTeacherProfilePic);
            cardHolder.ivTeacherProfilePic.setImageResource(R.drawable.default_image);
        }

        // Past-class modes turn the button into "view recording" and show the notes link; the
        // other modes set only the button.
        if (classType.equals("ATTENDED_1TO1_PAST_CLASSES")
                || classType.equals("EXPLORE_PAST_CLASSES")) {
            cardHolder.llBtn.setVisibility(View.VISIBLE);
            cardHolder.llNotes.setVisibility(View.VISIBLE);
            cardHolder.enrolledTick.setVisibility(View.GONE);
            cardHolder.btnEnrollMe.setText(context.getString(R.string.view_recording));
            // The position is captured at bind time; add() calls notifyDataSetChanged, which
            // rebinds every row, so the captured position stays in step with the list.
            cardHolder.llBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelected != null) {
                        onItemSelected.onSelected(position);
                    }
                }
            });

            cardHolder.llNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notes URL is opened only if it is non-empty, is not the literal text
                    // "null" and passes URLUtil.isValidUrl; otherwise a toast is shown. The toasts
                    // cast context, so context must be a BaseActivity.
                    String htmlNotesURL = liveClassData.getHtmlNotesURL();
                    if (!TextUtils.isEmpty(htmlNotesURL) && !htmlNotesURL.equalsIgnoreCase("null")) {
                        if (URLUtil.isValidUrl(htmlNotesURL)) {
                            try {
                                LiveClassUtils.openCustomTabs(context, liveClassData.getHtmlNotesURL());
                            } catch (Exception e) {
                                LiveClassUtils.goToNewWebViewActivity(context, liveClassData.getHtmlNotesURL());
                            }
                        } else {
                            ((BaseActivity) context).showShortToast("Sorry! Something went wrong. Please try again later.");
                        }
                    } else {
                        ((BaseActivity) context).showLongToast("Class notes not available ");
                    }
                }
            });


        }  else if (classType.equals("GET_ENROLLED_DOUBT_CLASSES")) {
            // This mode only makes the button visible; its text and click listener are not set
            // here.
            cardHolder.llBtn.setVisibility(View.VISIBLE);

        }
        else if (classType.equals("EXPLORE_UPCOMING_CLASSES")) {
            cardHolder.llBtn.setVisibility(View.VISIBLE);
            cardHolder.btnEnrollMe.setText(context.getString(R.string.enroll));
            cardHolder.enrolledTick.setVisibility(View.GONE);
            cardHolder.llBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelected != null) {
                        onItemSelected.onSelected(position);
                    }
                }
            });
        } else if (classType.equals("EXPLORE_REGISTERED_CLASSES")) {
            cardHolder.llBtn.setVisibility(View.VISIBLE);
            cardHolder.btnEnrollMe.setText(context.getString(R.string.unsubscribe));
            cardHolder.enrolledTick.setVisibility(View.GONE);
            cardHolder.llBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelected != null) {
                        onItemSelected.onSelected(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when cards is null, so a null list shows no rows.
        return cards != null ? cards.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row, so binds don't repeat findViewById.
     */
    private class UpcomingClassCardViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassTitle,tvSubjectName, tvClassDate, tvClassTime, tvLanguageValue, tvClassBatchTime;
        TextView tvProfileName, tvProfession;
        LinearLayout llBtn, llNotes;
        TextView btnEnrollMe;
        ImageView enrolledTick;
        CircleImageView ivTeacherProfilePic;

        public UpcomingClassCardViewHolder(@NonNull View view) {
            super(view);
            tvClassTitle = view.findViewById(R.id.tvClassTitle);
            tvSubjectName = view.findViewById(R.id.tvSubjectName);
            tvClassDate = view.findViewById(R.id.tvClassDate);
            tvClassTime = view.findViewById(R.id.tvClassTime);
            tvLanguageValue = view.findViewById(R.id.tvLanguageValue);
            tvClassBatchTime = view.findViewById(R.id.tvClassBatchTime);
            llBtn = view.findViewById(R.id.llBtn);
            llNotes = view.findViewById(R.id.llNotes);

            tvProfileName = view.findViewById(R.id.tvProfileName);
            ivTeacherProfilePic = view.findViewById(R.id.ivTeacherProfilePic);
            tvProfession = view.findViewById(R.id.tvProfession);

            btnEnrollMe = view.findViewById(R.id.btnEnrollMe);
            enrolledTick = view.findViewById(R.id.enrolledTick);
        }
    }

    /**
     * Replaces the list rather than appending to it, stores the given reference and redraws every
     * row.
     */
    public void add(List<LiveClassData> collections) {
        this.cards = collections;
        notifyDataSetChanged();
    }
}
