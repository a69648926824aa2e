/*
 * Renders call-rating questions in one of two modes chosen by duration. With 1, each question is a
 * checkbox, and checked ratings are kept in checkedRatings and reported to the listener. With 0,
 * each is a radio button, and a single index, mSelectedItem, decides which one is checked. A row
 * or radio click stores that index and redraws all rows, and the checked radio's text lands in
 * summaryData, a public field read directly.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.CallRating;

import java.util.ArrayList;
import java.util.HashSet;

public class CallRatingQuestionAdapter extends RecyclerView.Adapter<CallRatingQuestionAdapter.CallRatingQuestionHolder> {

    private ArrayList<CallRating> callRatingArrayList;
    private Context context;
    private CallRatingEventListener textListener;
    private int duration;
    public String summaryData = "";
    public int mSelectedItem = -1;
    /**
     * Membership uses CallRating's equals and hashCode, so the same rating objects must stay in
     * the list for checked states to survive rebinding.
     */
    private final HashSet<CallRating> checkedRatings = new HashSet<>();

    public CallRatingQuestionAdapter(Context context, ArrayList<CallRating> callRatingArrayList, int duration, CallRatingEventListener textListener) {
        this.context = context;
        this.callRatingArrayList = callRatingArrayList;
        this.duration = duration;
        this.textListener = textListener;
    }

    @Override
    public CallRatingQuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_question_normal, parent, false);
        return new CallRatingQuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(CallRatingQuestionHolder holder, int position) {
        CallRating callRating = callRatingArrayList.get(position);
        // duration 1: multiple choice via checkboxes; duration 0: single choice via radio buttons
        if (duration == 1) {
            holder.radioQuestionShortCall.setVisibility(View.GONE);
            holder.checkboxQuestionNormal.setVisibility(View.VISIBLE);
            holder.checkboxQuestionNormal.setText(callRating.getQuestion());
            // The checkbox state is restored from the set on every bind because holders are
            // recycled between positions.
            holder.checkboxQuestionNormal.setChecked(checkedRatings.contains(callRating));
        }
        if (duration == 0) {
            holder.checkboxQuestionNormal.setVisibility(View.GONE);
            holder.radioQuestionShortCall.setVisibility(View.VISIBLE);
            holder.radioQuestionShortCall.setText(callRating.getQuestion());
            // Only the row equal to mSelectedItem is checked, so after notifyDataSetChanged the
            // previously chosen radio is cleared.
            holder.radioQuestionShortCall.setChecked(position == mSelectedItem);
        }
        // Listeners are replaced on each bind, and setChecked above runs while the previous bind's
        // listener is still attached; since the text is already set, a checked row writes its own
        // text into summaryData during binding.
        holder.radioQuestionShortCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    summaryData = buttonView.getText().toString();
                }
            }
        });


        holder.checkboxQuestionNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to user taps, not to state restored while binding
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        checkedRatings.add(callRating);
                    } else {
                        checkedRatings.remove(callRating);
                    }
                    // The listener is called after checkedRatings has been updated, so the set
                    // already reflects the change it reports.
                    textListener.getCheckString(callRating, isChecked);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return callRatingArrayList.size();
    }

    public class CallRatingQuestionHolder extends RecyclerView.ViewHolder {

        private CheckBox checkboxQuestionNormal;
        private RadioButton radioQuestionShortCall;

        public CallRatingQuestionHolder(View itemView) {
            super(itemView);
            checkboxQuestionNormal = itemView.findViewById(R.id.checkboxQuestionNormal);
            radioQuestionShortCall = itemView.findViewById(R.id.radioQuestionShortCall);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) during a pending layout change,
                    // which is the same value as no selection.
                    mSelectedItem = getAdapterPosition();
                    notifyDataSetChanged();
                }
            };

            // Clicks on the row and on the radio itself share one listener, so both select the row
            // the same way.
            itemView.setOnClickListener(clickListener);
            radioQuestionShortCall.setOnClickListener(clickListener);
        }
    }

    public interface CallRatingEventListener {
        void getCheckString(CallRating callRating, boolean checked);
    }
}
