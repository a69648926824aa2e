/*
 * Lists member appointment requests, showing the doctor name, patient name and speciality in each
 * row. The adapter keeps the caller's list by reference, and update swaps it for another list and
 * redraws every row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.MemberAppointment;

import java.util.ArrayList;

public class AppointmentsRequestAdapter extends RecyclerView.Adapter<AppointmentsRequestAdapter.RequestHolder> {

    private ArrayList<MemberAppointment> appointmentRequestArray;
    private Context context;

    public AppointmentsRequestAdapter(Context context, ArrayList<MemberAppointment> responseArrayList) {
        this.context = context;
        this.appointmentRequestArray = responseArrayList;
    }

    @Override
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_appointment_request, parent, false);
        return new RequestHolder(view);
    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        // Rows are read by position from the current list, so the list and getItemCount must
        // change together, as update does.
        MemberAppointment item = appointmentRequestArray.get(position);
        holder.txtDocName.setText(item.getDoctorName());
        holder.textName.setText(item.getPatientName());
        holder.textSpeciality.setText(item.getSpeciality());
    }

    /**
     * The reference is replaced, not copied, and notifyDataSetChanged makes every visible row
     * rebind against the new list.
     */
    public void update(ArrayList<MemberAppointment> appointments) {
        this.appointmentRequestArray = appointments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appointmentRequestArray.size();
    }

    public class RequestHolder extends RecyclerView.ViewHolder {

        private TextView textName, txtDoc, txtSpec, txtDocName, textSpeciality, txtStatus;

        public RequestHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textName);
            txtDoc = itemView.findViewById(R.id.txtDoc);
            txtSpec = itemView.findViewById(R.id.textSpec);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            textSpeciality = itemView.findViewById(R.id.textSpeciality);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }
}
