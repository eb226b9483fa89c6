/*
 * Shows question parts as numbered buttons grouped under section headers, with each entry's card
 * type choosing one of two row layouts. The constructor marks one part as selected from the
 * bundle's current question index. Binding then gives the selected part a gradient background and
 * gives the others a border chosen by their attempt status. Tapping a part sends its question id
 * and list position through the ResultReceiver stored in the same bundle, so one bundle serves
 * both selection and click handling.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoBottomSheet;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;

import java.util.ArrayList;
import java.util.List;

public class QuestionPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<QuestionPartData> questionPartDataList;
    /**
     * Holds the starting question index and, under "receiver", the ResultReceiver that part clicks
     * report to.
     */
    private Bundle bundle;
    private TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener;
    /**
     * Number of sections; section headers are shown only when it exceeds one.
     */
    private int noOfSection = 0;

    public QuestionPartAdapter(List<QuestionPartData> questionsData, Context context, Bundle bundle,
                               TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener,
                               int noOfSection) {
        this.context = context;
        this.questionPartDataList = questionsData;
        this.bundle = bundle;
        // Runs after the list is assigned because the selection pass reads it through
        // getItemViewType.
        setBtnSelecttion(bundle.getInt("currentQuestionIndex", 0));
        this.callBackListener = callBackListener;
        this.noOfSection = noOfSection;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 3 = question part item, 2 = section header
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_question_part_adapter_item, parent, false);
            return new QuestionPartViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_question_part_header_row, parent, false);
            return new QuestionPartSectionViewHolder(view);
        }
        // Any card type other than 2 or 3 gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rcvholder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            QuestionPartSectionViewHolder holder = (QuestionPartSectionViewHolder) rcvholder;
            QuestionPartData testQuestionData = getItem(position);
            holder.tvSection.setText(testQuestionData.getSectionName());
            // With a single section, e.g. noOfSection of 1, the header row is hidden, so its
            // section name never appears.
            if (noOfSection > 1) {
                holder.tvSection.setVisibility(View.VISIBLE);
            } else {
                holder.tvSection.setVisibility(View.GONE);
            }
        } else if (viewType == 3) {
            setPartCardData(rcvholder, position);
        }
    }

    private void setPartCardData(RecyclerView.ViewHolder rcvholder, final int position) {

        final QuestionPartData testQuestionData = questionPartDataList.get(position);
        QuestionPartViewHolder holder = (QuestionPartViewHolder) rcvholder;
        if (testQuestionData.isSelected()) {
            holder.btn.setBackgroundResource(R.drawable.gradient_next_question_btn1);
        } else {
            // Unselected parts take a border that reflects their attempt status.
            int viewBgDrawable = getViewBgDrawable(testQuestionData);
            holder.btn.setBackgroundResource(viewBgDrawable);
        }

        // The label is the part's question flow number, turned into a String by concatenation.
        holder.btn.setText(testQuestionData.getQuestionFlow() + "");

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle == null) {
                    ((BaseActivity) context).showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                // Result code 1 carries the question id and the adapter position, which counts
                // header rows too, so it is the list index rather than the number shown on the
                // button.
                ResultReceiver receiver = bundle.getParcelable("receiver");
                Bundle data = new Bundle();
                data.putInt("TestQuestionId", testQuestionData.getQuestionId());
                data.putInt("currentQuestionPartIndex", position);
                receiver.send(1, data);
            }
        });

    }

    /**
     * Picks one question part from an incoming index and sets its selected flag, which
     * setPartCardData later reads when choosing the background.
     */
    public void setBtnSelecttion(int selectedIndex) {
        if (questionPartDataList == null || questionPartDataList.isEmpty()) return;

        // Only card type 3 entries are collected, so header rows do not shift the indexes used
        // below.
        List<QuestionPartData> epList = new ArrayList<>();
        for (int i = 0; i < questionPartDataList.size(); i++) {
            if (getItemViewType(i) == 3) {
                epList.add(questionPartDataList.get(i));
            }
        }

        QuestionPartData epData = null;     //for selecting question part when click then question part mark as selected
        if (!epList.isEmpty()) {
            // Example: with part flows 1, 2, 3, 4 and an incoming index of 2, the index is below 4
            // and above the first flow of 1, the match is found at i = 1, and selectedIndex
            // becomes 2, so the part with flow 3 is chosen.
            if (selectedIndex < epList.size() && selectedIndex > epList.get(0).getQuestionFlow()) {
                for (int i = 0; i < epList.size(); i++) {        //findout index of selecting question part
                    if (selectedIndex == epList.get(i).getQuestionFlow()) {
                        selectedIndex = i + 1;
                        break;
                    }
                }
            } else if (selectedIndex >= epList.size()) {
                // An index past the end of the parts falls back to the first part.
                selectedIndex = 0;
            }
            // If neither branch changed it, the incoming index is used directly as a position in
            // the parts list.
            epData = epList.get(selectedIndex);
        }

        for (int i = 0; i < questionPartDataList.size(); i++) {
            if (getItemViewType(i) == 3) {
                QuestionPartData data = questionPartDataList.get(i);
                // Only the chosen part's flag is set; flags set earlier stay as they are, and no
                // redraw is requested.
                if (epData != null && epData.getQuestionId() == data.getQuestionId()) {
                    epData.setSelected(true);
                }
            }
        }
        MLog.d("selectedIndex", "" + selectedIndex);
    }

    private int getViewBgDrawable(QuestionPartData testQuestionsData) {
        // Status codes 1 to 4 each pick a different border; any other value gets the white border.
        switch (testQuestionsData.getAttemptStatus()) {
            case 1:
                return R.drawable.shape_rounded_rectangle_hollow_with_blue_border;
            case 2:
                return R.drawable.shape_rounded_rectangle_hollow_with_not_attempted_border;
            case 3:
                return R.drawable.shape_rounded_rectangle_hollow_with_orange_border;
            case 4:
                return R.drawable.shape_rounded_rectangle_hollow_with_red_border;
            default:
                return R.drawable.shape_rounded_rectangle_hollow_with_white_border;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return questionPartDataList == null ? 0 : questionPartDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the entry's getMnCardType value, so the list must be
        // non-null whenever this is called.
        return questionPartDataList.get(position).getMnCardType();
    }

    public QuestionPartData getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // List.get.
        if (questionPartDataList != null && questionPartDataList.size() > 0)
            return questionPartDataList.get(position);
        else
            return null;
    }

    class QuestionPartViewHolder extends RecyclerView.ViewHolder {

        private Button btn;

        QuestionPartViewHolder(@NonNull View itemView) {
            super(itemView);
            // The button is looked up once per holder and reused each time the row is bound.
            btn = itemView.findViewById(R.id.btn);
        }
    }

    class QuestionPartSectionViewHolder extends RecyclerView.ViewHolder {

        TextView tvSection;

        QuestionPartSectionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSection = itemView.findViewById(R.id.tvSection);
        }
    }
}
