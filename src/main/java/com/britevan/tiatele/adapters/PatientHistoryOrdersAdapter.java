/*
 * Lists LabRadiologyMaster orders, each row showing a creation date, a doctor name and a nested
 * vertical list of that order's investigations. onBindViewHolder builds a new
 * PatientHistoryInvestigationAdapter from the order's investigation list and sets it on the row's
 * inner RecyclerView. That inner list's layout manager is set only once, when the holder is
 * created.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.LabRadiologyMaster;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryOrdersAdapter extends
        RecyclerView.Adapter<PatientHistoryOrdersAdapter.OrdersHolder> {

    private ArrayList<LabRadiologyMaster> labArrayList;
    private Context context;

    public PatientHistoryOrdersAdapter(Context context, ArrayList<LabRadiologyMaster> labArrayList) {
        this.labArrayList = labArrayList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return labArrayList.size();
    }

    @NonNull
    @Override
    public OrdersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_orders, parent, false);
        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersHolder holder, int position) {
        final LabRadiologyMaster radiologyMaster = labArrayList.get(position);

        // Same conversion as the other history lists: yyyy-MM-dd HH:mm:ss in, MM-dd-yyyy HH:mm
        // out.
        holder.txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",
                radiologyMaster.getCreatedAt(),
                "MM-dd-yyyy HH:mm"));

        holder.txtDocName.setText(radiologyMaster.getDoctorName());

        // A new inner adapter is made on every bind, so a recycled row shows the current order's
        // investigations and not the previous order's.
        PatientHistoryInvestigationAdapter investigationAdapter = new
                PatientHistoryInvestigationAdapter(context, radiologyMaster.getLabRadiologyArrayList());
        holder.recyclerVwinvestigation.setAdapter(investigationAdapter);
    }

    public class OrdersHolder extends RecyclerView.ViewHolder {
        private TextView txtDate, txtDocName;
        private RecyclerView recyclerVwinvestigation;

        public OrdersHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            recyclerVwinvestigation = itemView.findViewById(R.id.recyclerVwinvestigation);
            // Done in the holder because the inner RecyclerView needs its layout manager attached
            // only once; the holder is an inner class so it can reach the adapter's context, and
            // setHasFixedSize declares that adapter changes do not resize the inner list.
            recyclerVwinvestigation.setLayoutManager(new LinearLayoutManager(context));
            recyclerVwinvestigation.setHasFixedSize(true);
        }
    }
}
