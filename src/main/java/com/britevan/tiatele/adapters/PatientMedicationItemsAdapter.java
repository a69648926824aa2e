/*
 * Displays medication items as a plain list showing each item's start day, stop day, description
 * and quantity. Binding only copies fields into the row's TextViews and adds no tap handling. The
 * list passed to the constructor is used by reference and must be non-null, because getItemCount
 * reads its size directly.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.MedicationItems;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientMedicationItemsAdapter extends RecyclerView.Adapter<PatientMedicationItemsAdapter.OrdersHolder> {


    private ArrayList<MedicationItems> medicationItems;
    private Context context;

    public PatientMedicationItemsAdapter(Context context, ArrayList<MedicationItems> medicationItems) {
        this.medicationItems = medicationItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return medicationItems.size();
    }

    @Override
    public OrdersHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_medication_items, parent, false);
        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(OrdersHolder holder, int position) {

        MedicationItems medicationItem = medicationItems.get(position);

        // Start and stop values are passed with the date-only pattern "yyyy-MM-dd" and shown in
        // month-day-year order. Both rows use the same pattern, so the two dates always display in
        // the same layout.
        holder.txtSDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd", medicationItem.getStartDate(), "MM-dd-yyyy"));
        holder.txtEDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd", medicationItem.getStopDate(), "MM-dd-yyyy"));
        holder.txtMedication.setText(medicationItem.getItemDescription());
        // The quantity is set exactly as the model returns it, with no formatting or unit added.
        holder.txtQuantity.setText(medicationItem.getQuantity());

    }


    /**
     * Caches the four text views of item_history_medication_items once per inflated row, so
     * rebinding does no further lookups.
     */
    public class OrdersHolder extends RecyclerView.ViewHolder {

        private TextView txtSDate,txtMedication,txtEDate,txtQuantity;

        public OrdersHolder(View view) {
            super(view);
            txtSDate = view.findViewById(R.id.txtSDate);
            txtMedication = view.findViewById(R.id.txtMedication);
            txtEDate = view.findViewById(R.id.txtEDate);
            txtQuantity = view.findViewById(R.id.txtQuantity);

        }
    }
}
