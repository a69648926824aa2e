/*
 * A RecyclerView adapter that shows a list of past medications, one card per IntakeMedication,
 * with name, form, strength, route and start and end dates. The caller hands over the list and a
 * ClickListener at construction. Each bind fills a cached EventHolder and wires a tap on the row
 * layout back to the listener by position. update swaps in a new list and rebinds every row.
 */
package com.britevan.tiatele.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.IntakeMedication;

import java.util.ArrayList;

public class IntakePastMedicationListAdapter extends RecyclerView.Adapter<IntakePastMedicationListAdapter.EventHolder> {

    /**
     * Backing list, held by reference: changes the caller makes to it show up on the next bind or
     * count.
     */
    private ArrayList<IntakeMedication> intakePastMedicationArrayList;
    /**
     * Receives row taps; the adapter calls it but never checks it for null.
     */
    private ClickListener clickListener;

    /**
     * Callback that reports which row was tapped, as an adapter index into the current list.
     */
    public interface ClickListener {
        void onItemTapped(int position);
    }

    public IntakePastMedicationListAdapter(ArrayList<IntakeMedication> intakePastMedications,ClickListener clickListener) {
        intakePastMedicationArrayList = intakePastMedications;
        this.clickListener = clickListener;
    }

    @Override
    public IntakePastMedicationListAdapter.EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_intake_past_medications, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventHolder holder ,int position) {
        // The item is read at the holder's current adapter position, while the tap callback below
        // reports the position passed into this bind.
        IntakeMedication intakePastMedication = intakePastMedicationArrayList.get(holder.getAdapterPosition());
        holder.medicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemTapped(position);
            }
        });
        // Each text is set on every bind, so a recycled row never keeps the previous medication's
        // values.
        holder.medicationName.setText(intakePastMedication.getMedicineName());
        holder.form.setText(intakePastMedication.getForm());
        holder.strength.setText(intakePastMedication.getStrength());
        holder.route.setText(intakePastMedication.getRouteName());
        holder.startDate.setText(intakePastMedication.getStart_date());
        holder.endDate.setText(intakePastMedication.getEndDate());
    }

    @Override
    public int getItemCount() {
        return intakePastMedicationArrayList.size();
    }

    /**
     * Looks up the seven row views once per inflated row, so binds only set text and listeners.
     */
    public class EventHolder extends RecyclerView.ViewHolder {
        private final LinearLayout medicationLayout;
        private final TextView medicationName;
        private final TextView form;
        private final TextView strength;
        private final TextView route;
        private final TextView startDate;
        private final TextView endDate;

        public EventHolder(View view) {
            super(view);
            medicationLayout = view.findViewById(R.id.medicationLayout);
            medicationName = view.findViewById(R.id.medicationName);
            form = view.findViewById(R.id.form);
            strength = view.findViewById(R.id.strength);
            route = view.findViewById(R.id.route);
            startDate = view.findViewById(R.id.startDate);
            endDate = view.findViewById(R.id.endDate);
        }
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row rebinds and
     * the item count is read again.
     */
    public void update(ArrayList<IntakeMedication> intakePastMedicationArrayList) {
        this.intakePastMedicationArrayList = intakePastMedicationArrayList;
        notifyDataSetChanged();
    }

}
