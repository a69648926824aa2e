/*
 * Shows lab or radiology investigations as cards with an encounter date and a service description.
 * Tapping a card stores that item's order id in Session and then starts CartViewLabResultActivity
 * with a lab_result flag; the order id itself is not put in the intent.
 * PatientHistoryOrdersAdapter creates one of these adapters per order row for its nested list.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CartViewLabResultActivity;
import com.britevan.tiatele.models.LabRadiology;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryInvestigationAdapter extends
        RecyclerView.Adapter<PatientHistoryInvestigationAdapter.InvestigationHolder> {

    private Context context;
    private ArrayList<LabRadiology> labRadiologyArrayList;
    /**
     * Sent as the lab_result extra; it starts true and nothing in this class changes it.
     */
    boolean isfromlabresult=true;

    public PatientHistoryInvestigationAdapter(Context context, ArrayList<LabRadiology> labRadiologyArrayList) {
        this.context = context;
        this.labRadiologyArrayList = labRadiologyArrayList;
    }

    @Override
    public int getItemCount() {
        return labRadiologyArrayList.size();
    }

    @NonNull
    @Override
    public InvestigationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_labradiology_investigation, parent, false);
        return new InvestigationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvestigationHolder holder, int position) {
        final LabRadiology labRadiology = labRadiologyArrayList.get(position);

        // The encounter date is parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd-yyyy HH:mm
        // through Utils.convertDateFromUTC.
        holder.txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",
                labRadiology.getEncounterDate(),
                "MM-dd-yyyy HH:mm"));

        holder.txtDescription.setText(labRadiology.getServiceDesc());


        holder.cardResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session is set before startActivity, so the value is already in place when the
                // new activity is created.
                Session.setOrderId(labRadiology.getOrderid());
                // The adapter's stored context launches the activity, so it should be an Activity;
                // a non-activity context would need FLAG_ACTIVITY_NEW_TASK.
                Intent intent=new Intent(context, CartViewLabResultActivity.class);
                intent.putExtra("lab_result", isfromlabresult);
                context.startActivity(intent);
            }
        });
    }

    public class InvestigationHolder extends RecyclerView.ViewHolder {
        private TextView txtDate, txtDescription;
        private MaterialCardView cardResult;

        public InvestigationHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            cardResult=itemView.findViewById(R.id.card_result);
        }
    }
}
