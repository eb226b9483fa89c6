/*
 * Shows a twelve-key numeric keypad as RecyclerView items and passes each key tap to a
 * CallBackListener as a string. onBindViewHolder labels each key from keyboardCaption by its
 * position and attaches a click handler. The handler reports digits and the dot as they are. The
 * sign key instead flips a sign flag held by the adapter and reports the new sign.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;

import java.util.List;

public class InputTypeKeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<QuestionPartData> questionPartDataList;
    private Bundle bundle;
    private CallBackListener callBackListener;
    /**
     * Shared by every key's click handler and kept across taps. It starts at "+", so the first
     * sign-key tap reports "-", the second "+", and so on.
     */
    String selectedOperator = "+";
    /**
     * Item count and captions both come from this array. It has twelve entries, and index 9 is the
     * sign key that the click handler checks by position.
     */
    private String[] keyboardCaption = new String[]{"7","8","9","4","5","6","1","2","3","-/+","0","."};

    public InputTypeKeyboardAdapter(List<QuestionPartData> questionPartDataList ,Context context , Bundle bundle , CallBackListener callBackListener){
        this.context = context;
        this.questionPartDataList = questionPartDataList;
        this.bundle = bundle;
        this.callBackListener = callBackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_input_type_keyboard_adapter_item, viewGroup, false);

        return new QuestionPartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rcvholder, final int position) {

        final QuestionPartViewHolder holder = (QuestionPartViewHolder)rcvholder;

        // The same background is set on every bind, so each key looks the same whatever it showed
        // before.
        holder.btn.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        holder.btn.setText(keyboardCaption[position]);

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time to pick the caption for the callback.
                String caption = keyboardCaption[position];
                // The "-/+" key toggles the sign and reports the new one
                if(position == 9){

                    if(selectedOperator.equals("+")){
                        selectedOperator = "-";
                    }else{
                        selectedOperator = "+";
                    }

                    caption = selectedOperator;
                }


                // With no listener the tap is ignored, though a sign-key tap still flips
                // selectedOperator.
                if(callBackListener!=null){
                    callBackListener.onClickKeyBoardItem(caption);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return keyboardCaption.length;
    }

    class QuestionPartViewHolder extends RecyclerView.ViewHolder{

        private TextView tvQuesNo;
        private TextView tvSection;
        private TextView btn;
        private RelativeLayout rlRow;
        private View viewOption;

        QuestionPartViewHolder(View itemView){
            super(itemView);
            // Only the key view is looked up; its text and click handler are set in
            // onBindViewHolder.
            btn = (TextView) itemView.findViewById(R.id.btn);
        }

    }

    public interface CallBackListener{
        void onClickKeyBoardItem(String item);
    }

}
