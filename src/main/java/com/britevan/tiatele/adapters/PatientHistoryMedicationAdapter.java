/*
 * Lists LabRadiologyMaster records as cards showing a creation date and a doctor name. The adapter
 * only renders. A tap on a card is passed to OnEventListener with the row position, and the owner
 * works out what was tapped. update replaces the list reference and calls notifyDataSetChanged so
 * every row is rebound.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.LabRadiologyMaster;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryMedicationAdapter extends
        RecyclerView.Adapter<PatientHistoryMedicationAdapter.OrdersHolder> {

    private ArrayList<LabRadiologyMaster> masterArrayList;
    private Context context;
    private OnEventListener eventListener;

    /**
     * Takes the caller's list without copying it; later edits made directly to that list show only
     * after another notify.
     */
    public void update(ArrayList<LabRadiologyMaster> labRadiologyMaster) {
        this.masterArrayList = labRadiologyMaster;
        notifyDataSetChanged();
    }

    public PatientHistoryMedicationAdapter(Context context, ArrayList<LabRadiologyMaster> masterArrayList, OnEventListener eventListener) {
        this.masterArrayList = masterArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return masterArrayList.size();
    }

    @NonNull
    @Override
    public OrdersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_medication, parent, false);
        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersHolder holder, int position) {
        final LabRadiologyMaster radiologyMaster = masterArrayList.get(position);

        // createdAt is parsed as yyyy-MM-dd HH:mm:ss and displayed as MM-dd-yyyy HH:mm after
        // Utils.convertDateFromUTC.
        holder.txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",
                radiologyMaster.getCreatedAt(),
                "MM-dd-yyyy HH:mm"));

        holder.txtDocName.setText(radiologyMaster.getDoctorName());

        // The lambda captures the position from bind time, which stays current as long as the list
        // changes only through update, because update rebinds every row.
        holder.cardView.setOnClickListener(view -> eventListener.onItemTapped(position));

    }

    public class OrdersHolder extends RecyclerView.ViewHolder {
        private TextView txtDate;
        private TextView txtDocName;
        private CardView cardView;

        public OrdersHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }


    /**
     * Implemented by the screen that owns the list, to react when a record is tapped.
     */
    public interface OnEventListener {
        void onItemTapped(int position);
    }
}
