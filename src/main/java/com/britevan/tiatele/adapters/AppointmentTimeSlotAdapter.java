/*
 * Shows time-slot strings as selectable cards and tracks a single selected index. onBindViewHolder
 * fills the selected card sky blue with white text and outlines the others; a tap records the
 * index and redraws all rows. getSelectedItems returns the chosen raw string, or "" when nothing
 * is selected.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.britevan.tiatele.R;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class AppointmentTimeSlotAdapter extends RecyclerView.Adapter<AppointmentTimeSlotAdapter.TimeHolder> {

    private ArrayList<String> timeSlots;
    private Context context;

    /**
     * -1 means no slot is selected; getSelectedItems checks for it before indexing the list.
     */
    private int selectedPosition = -1;

    public AppointmentTimeSlotAdapter(Context context, ArrayList<String> timeSlots) {
        this.context = context;
        this.timeSlots = timeSlots;
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_time_slot, parent, false);
        return new TimeHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeHolder holder, final int position) {
        // Slots arrive as HH:mm:ss and display in 12-hour form, so "14:30:00" is shown as "02:30
        // PM".
        holder.txtTime.setText(Utils.convertDate("HH:mm:ss", timeSlots.get(position), "hh:mm a"));
        holder.cardView.setCardBackgroundColor(selectedPosition == position ? context.getResources().getColor(R.color.blue_sky) : context.getResources().getColor(R.color.white));
        holder.cardView.setStrokeColor(context.getResources().getColor(R.color.blue_sky));
        holder.txtTime.setTextColor(selectedPosition == position ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.blue_sky));
        holder.cardView.setOnClickListener(view -> {
            // notifyDataSetChanged rebinds every row, so the tapped card then takes the sky-blue
            // selected fill and the previously selected card goes back to white.
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.dark_blue));
            selectedPosition = position;
            notifyDataSetChanged();
        });
    }


    /**
     * Sets the index without notifying, so the list must be refreshed by the caller before the
     * colors change.
     */
    public void setSelectedItems(int position) {
        this.selectedPosition = position;
    }

    public String getSelectedItems() {
        if (selectedPosition == -1) return "";
        return timeSlots.get(selectedPosition);
    }

    /**
     * The new list is stored without notifying and without resetting selectedPosition, so the old
     * index now points into the new list.
     */
    public void update(ArrayList<String> timeSlotsListArray) {
        timeSlots = timeSlotsListArray;
    }

    public class TimeHolder extends RecyclerView.ViewHolder {

        private TextView txtTime;
        private MaterialCardView cardView;

        public TimeHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
