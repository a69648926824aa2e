/*
 * Fills a dialog list with past readings of a vital, one row per VitalData, showing who added it,
 * the value, its unit and the date. Only the date is reformatted: Utils.convertDateToUTC turns it
 * from the stored pattern into a day-first one. The list is fixed after construction because this
 * adapter has no update method.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.VitalData;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class VitalsHistoryDialogAdapter extends RecyclerView.Adapter<VitalsHistoryDialogAdapter.VitalsHolder> {

    private Context context;
    private ArrayList<VitalData> vitalHistoriesArray;

    public VitalsHistoryDialogAdapter(Context context, ArrayList<VitalData> vitalHistories) {
        this.context = context;
        this.vitalHistoriesArray = vitalHistories;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list handed to the constructor, held by reference.
        return vitalHistoriesArray.size();
    }

    @NonNull
    @Override
    public VitalsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vital_history_dialog, parent, false);
        return new VitalsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VitalsHolder holder, int position) {
        VitalData vitalData = vitalHistoriesArray.get(position);

        // The added-by name, unit and value are shown exactly as the model returns them.
        holder.txtPhysician.setText(vitalData.getAddedBy());
        holder.txtUnit.setText(vitalData.getVitalUnit());
        holder.txtValue.setText(vitalData.getVitalValue());
        // The first pattern describes the stored date and the last describes the displayed one, so
        // the time of day is dropped and the day is shown first.
        holder.txtDate.setText(Utils.convertDateToUTC("yyyy-MM-dd HH:mm:ss", vitalData.getVitalDate(), "dd-MM-yyyy"));
    }

    public class VitalsHolder extends RecyclerView.ViewHolder {

        private TextView txtPhysician, txtUnit, txtValue, txtDate;

        public VitalsHolder(@NonNull View itemView) {
            super(itemView);

            txtPhysician = itemView.findViewById(R.id.txtPhysician);
            txtUnit =  itemView.findViewById(R.id.txtUnit);
            txtValue =  itemView.findViewById(R.id.txtValue);
            txtDate =  itemView.findViewById(R.id.txtDate);
        }
    }
}
