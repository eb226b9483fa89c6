/*
 * Builds the rows for one test question whose answer is a single digit: ten rows labelled 0 to 9,
 * each with a round button inside an enclosing layout. In answering mode, the chosen digit is read
 * from and written to the question's last resumed history as a string, and tapping a row either
 * clears that choice or replaces it. To keep a single row selected, the adapter remembers the last
 * selected view in a shared field and, when a different row is tapped, clicks the old one
 * programmatically first so that its own listener clears it. In solutions mode, rows get no
 * listeners and each button is only marked correct or incorrect against the question's answer
 * string.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

public class TestScreenFragmentRVAdapter extends BaseAdapter {

   private String[] options_array;
   TestQuestionData testQuestionData;
   final Context context;
   boolean viewSolutions;
   /**
    * The view last marked as chosen, shared by every row's listeners; its tag holds its row
    * position, which the click handlers compare with the tapped view's tag.
    */
   private View selected_view;

    public TestScreenFragmentRVAdapter(TestQuestionData testQuestionData, Context context,boolean viewSolutions) {
        this.options_array = new String[4];
        this.testQuestionData = testQuestionData;
        this.context = context;
        options_array[0] = testQuestionData.getOption1();
        this.viewSolutions = viewSolutions;
    }



    @Override
    public int getCount() {
        // Fixed at ten rows, one per digit 0 to 9, whatever the question data holds.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row's listeners close over their own
            // holder and position.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_radio_options_decimal_layout, parent, false);
            final RVViewHolder holder = new RVViewHolder(view);

            // The label is the position itself, so row 4 shows "4"; choices and answers are
            // compared as these same strings.
            holder.tvOption.setText(position+"");
            if(!viewSolutions){
                // Restores a saved choice: if the history's chosen option is "4", row 4 is filled,
                // tagged with 4 and remembered as the selected view, so a later tap on another row
                // can clear it.
                if( testQuestionData.getLastresumedQuestionHistory()!=null &&  testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals(position+"")){
                    holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.circle_with_black_filled));
                    holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.blackborderrectangleshape));
                    holder.btnOption.setTag(position);
                    selected_view = holder.btnOption;
                }  else {
                    holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.notattempted_option));
                    holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.rectangleshape));

                }

                holder.btnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already chosen toggles it off by storing an
                        // empty string, which matches no row label.
                        if(testQuestionData.getLastresumedQuestionHistory()!=null && testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals(position+"")){
                            selected_view = null;
                            testQuestionData.getLastresumedQuestionHistory().setChoosenOption("");
                            holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.notattempted_option));
                            holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.rectangleshape));
                        }else{
                            view.setTag(position);
                            // deselect the previously chosen option, if it is a different one
                            if(selected_view !=null){
                                if(view.getTag().equals(selected_view.getTag())){

                                }else{
                                    // Runs the old row's own listener while the history still
                                    // holds its position, so that listener takes the clearing
                                    // branch. Example: "3" is chosen and row 7 is tapped; row 3
                                    // stores "" and resets its look, then row 7 stores "7". If the
                                    // new history were stored first, row 3's listener would see
                                    // "7" and select itself again instead.
                                    selected_view.performClick();
                                }
                            }
                            selected_view = view;
                            // A fresh history object replaces the previous one rather than
                            // updating it.
                            QuestionHistoryData questionHistoryData = new QuestionHistoryData();
                            questionHistoryData.setChoosenOption(position+"");
                            testQuestionData.setLastresumedQuestionHistory(questionHistoryData);
                            holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.circle_with_black_filled));
                            holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.blackborderrectangleshape));


                        }
                    }
                });

                // Same logic as the button listener, so tapping anywhere on the row acts like
                // tapping its button; here the layout, not the button, becomes the selected view.
                holder.rlOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(testQuestionData.getLastresumedQuestionHistory()!=null && testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals(position+"")){
                            selected_view = null;
                            testQuestionData.getLastresumedQuestionHistory().setChoosenOption("");
                            holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.notattempted_option));
                            holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.rectangleshape));
                        }else{
                            view.setTag(position);
                            // deselect the previously chosen option, if it is a different one
                            if(selected_view !=null){
                                if(view.getTag().equals(selected_view.getTag())){

                                }else{
                                    selected_view.performClick();
                                }
                            }
                            selected_view = view;
                            QuestionHistoryData questionHistoryData = new QuestionHistoryData();
                            questionHistoryData.setChoosenOption(position+"");
                            testQuestionData.setLastresumedQuestionHistory(questionHistoryData);
                            holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.circle_with_black_filled));
                            holder.rlOption.setBackground(context.getResources().getDrawable(R.drawable.blackborderrectangleshape));


                        }

                    }
                });

            }else{
                // With an answer of "5", only row 5 gets the correct drawable and the other nine
                // get the incorrect one.
                if( testQuestionData.getAnswer().equals(position+"")){
                    holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.correct_option));
                }else{
                    holder.btnOption.setBackground(context.getResources().getDrawable(R.drawable.incorrect_option));
                }
            }
            return view;

    }

    /**
     * Holds the three views looked up from an inflated row so getView and its listeners can
     * restyle them.
     */
    class RVViewHolder extends RecyclerView.ViewHolder {
        TextView tvOption;
        RelativeLayout rlOption;
        Button btnOption;
        RVViewHolder(View view) {
            super(view);
            btnOption = view.findViewById(R.id.btnOption);
            tvOption = view.findViewById(R.id.tvOption);
            rlOption = view.findViewById(R.id.rlOption);
        }
    }
}
