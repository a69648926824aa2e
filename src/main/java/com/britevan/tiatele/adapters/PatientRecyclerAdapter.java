/*
 * Builds patient list rows on top of BaseRecyclerAdapter. This subclass supplies only the row
 * layout id and a holder that writes a patient's full name, MRN and birth day, and that tints the
 * row when the patient is selected. Item storage, inflation and the call into setItem come from
 * BaseRecyclerAdapter.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientRecyclerAdapter extends BaseRecyclerAdapter<Patient> {


    public PatientRecyclerAdapter(ArrayList<Patient> items, Context context) {
        super(items, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_patient;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        return new PatientRecyclerViewHolder(view);
    }

    private class PatientRecyclerViewHolder extends RecyclerViewHolder<Patient> {
        TextView patientName;
        TextView mrn;
        TextView gender;
        TextView dob;

        public PatientRecyclerViewHolder(View itemView) {
            super(itemView);
            patientName = itemView.findViewById(R.id.text_patient_name);
            mrn = itemView.findViewById(R.id.text_mrn);
            gender = itemView.findViewById(R.id.text_gender);
            dob = itemView.findViewById(R.id.text_dob);

        }

        @Override
        public void setItem(Patient item, int position) {
            // First and last name are joined with a single space.
            patientName.setText(item.getPatientName() + " " + item.getLastName());
            mrn.setText(mContext.getResources().getString(R.string.mrn) + " " + item.getMrn());

            // The label text comes from string resources. The birth day goes through
            // Utils.convertDate rather than the UTC conversion used for timestamps in the other
            // adapters.
            dob.setText(mContext.getResources().getString(R.string.dob) + " " + Utils.convertDate("yyyy-MM-dd", item.getDob(), "MM-dd-yyyy"));

            // The background is set on every bind, transparent_dark when selected and white
            // otherwise, so a recycled row never keeps another patient's highlight.
            itemView.setBackgroundColor(ContextCompat.getColor(mContext, item.isSelected() ? R.color.transparent_dark : R.color.white));


        }


    }

}
