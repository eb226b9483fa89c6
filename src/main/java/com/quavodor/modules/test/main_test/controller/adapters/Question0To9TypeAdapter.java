/*
 * Shows ten digit buttons, 0 to 9, for one digit place of an answer and keeps at most one of them
 * highlighted. The constructor builds one DigitTypeData per digit and preselects the given index.
 * A tap records the digit for this adapter's digit place, clears the other highlights, toggles the
 * tapped one and reports it through the callback. clearResponse removes every highlight.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.DigitTypeData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.ArrayList;
import java.util.HashMap;

public class Question0To9TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
    private Bundle bundle;
    private CallBackListener callBackListener;
    private int digitPlace;
    /**
     * Maps a digit place to the chosen digit text; each adapter writes only its own digitPlace
     * key, so the map holds at most one entry.
     */
    HashMap<Integer,String> digitMap=new HashMap<>();
    private TestQuestionData testQuestionData;
    private ArrayList<DigitTypeData> digitTypeDataArrayList=new ArrayList<>();
    /**
     * Fixed at ten, one item for each digit from 0 to 9.
     */
    int itemCount=10;
    /**
     * Position of the last tapped digit, or -1 for none; unselectAllItems skips this position.
     */
    private int row_index=-1;

        public Question0To9TypeAdapter(Context context, Bundle bundle, CallBackListener callBackListener,int digitPlace,int index) {
            this.context = context;
            this.bundle = bundle;
            this.callBackListener = callBackListener;
            this.row_index=index;
            this.digitPlace=digitPlace;
            for(int i=0;i<itemCount;i++){
               DigitTypeData digitTypeData=new DigitTypeData();
               digitTypeData.setIndex(i);
               digitTypeDataArrayList.add(digitTypeData);
               // A negative index preselects nothing, and an index above 9 matches no item, so it
               // also preselects nothing.
               if(index>=0) {
                   if (i == index) {
                       digitTypeDataArrayList.get(i).setSlected(true);
                   }
               }
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_input_type_keyboard_adapter_item, parent, false);
            return new QuestionPartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rcvholder, final int position) {
            final QuestionPartViewHolder holder = (QuestionPartViewHolder) rcvholder;
            if(digitTypeDataArrayList.get(position).isSlected()){
                holder.btn.setBackgroundResource(R.drawable.gradient_next_question_btn1);
                holder.btn.setTextColor(Color.WHITE);
            }else{
                holder.btn.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
                holder.btn.setTextColor(Color.BLACK);
            }
            // The label is the position itself, so position 7 shows "7".
            holder.btn.setText(""+position);
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // row_index must be set before unselectAllItems so that the tapped item is
                    // spared from clearing. The toggle then flips it, so tapping the highlighted
                    // digit again removes its highlight, while the map and the callback still
                    // receive that digit with marked set to true.
                    row_index=position;
                    unselectAllItems();
                    DigitTypeData digitTypeData=digitTypeDataArrayList.get(position);
                    digitTypeData.setSlected(!digitTypeData.isSlected());
                    String digit=""+position;
                    digitMap.put(digitPlace,digit);
                    if(callBackListener!=null)
                        callBackListener.onClickDigitPlace(digitTypeData,digit,digitPlace,true);
                    notifyItemChanged(position);
                }
            });

        }
    public ArrayList<DigitTypeData> getDigitTypeDataArrayList(){
        return digitTypeDataArrayList;
    }

    public void unselectAllItems() {
        if(digitTypeDataArrayList!=null) {
            for(int i = 0; i< digitTypeDataArrayList.size(); i++) {
                if(i==row_index){
                    continue;
                }
                digitTypeDataArrayList.get(i).setSlected(false);
               // Each cleared item is redrawn on its own rather than through a full refresh.
               notifyItemChanged(i);
            }
        }
    }

    @Override
        public int getItemCount() {
            return (digitTypeDataArrayList != null && !digitTypeDataArrayList.isEmpty()) ? digitTypeDataArrayList.size() : 0;
        }
    public void clearResponse() {
            for(int i=0;i<digitTypeDataArrayList.size();i++){
                digitTypeDataArrayList.get(i).setSlected(false);
                notifyItemChanged(i);
            }
            // Resetting to -1 means the next unselectAllItems clears every item.
            row_index=-1;
    }
    class   QuestionPartViewHolder extends RecyclerView.ViewHolder {

        private TextView btn;


        QuestionPartViewHolder(View itemView) {
            super(itemView);
            btn=(TextView)itemView.findViewById(R.id.btn);

        }
    }
    /**
     * Called on each tap with the digit's item, its text, the digit place and a marked flag, which
     * this adapter always passes as true.
     */
    public interface CallBackListener {
        void onClickDigitPlace(DigitTypeData digitTypeData,String value,int index,boolean marked);

    }

}
