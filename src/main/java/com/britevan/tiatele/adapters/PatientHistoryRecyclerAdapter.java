/*
 * Binds one encounter per row from a list kept by reference, which update swaps out. Each bind
 * fills the header text and builds a vitals summary from the first reading of each vital. It then
 * shows or hides each section and gives each shown list a fresh child adapter. Child and button
 * callbacks capture the row's position and forward it, with the child's own index where reported,
 * to the single OnEventListeners given at construction. Holders are recycled, so every bind resets
 * visibility, adapters and listeners rather than relying on what an earlier encounter left.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.PatientVitalHead;
import com.britevan.tiatele.models.VitalData;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

/**
 * One card per encounter: doctor, date, speciality, the latest vitals, and the encounter's
 * uploads, orders, medications and stroke scales. Every tap is reported to OnEventListeners with
 * the encounter's position, plus the index inside the tapped list where there is one.
 */
public class PatientHistoryRecyclerAdapter extends RecyclerView.Adapter<PatientHistoryRecyclerAdapter.HistoryHolder> {
    /**
     * The list is kept by reference, and getItemCount and binding read whichever list the
     * constructor or update last stored.
     */
    private ArrayList<PatientHistory> historyArrayList;
    private Context context;
    private OnEventListeners eventListeners;

    public PatientHistoryRecyclerAdapter(ArrayList<PatientHistory> historyArrayList, Context context, OnEventListeners eventListeners) {
        this.historyArrayList = historyArrayList;
        this.context = context;
        this.eventListeners = eventListeners;
    }

    /**
     * Replaces the backing reference with the given list and redraws every row.
     */
    public void update(ArrayList<PatientHistory> historyArrayList) {
        this.historyArrayList = historyArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_patient_history, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        PatientHistory history = historyArrayList.get(position);
        holder.txtDoctorName.setText(history.getDoctorName());
        // Utils.convertDateFromUTC receives the stored pattern and the display pattern. The
        // display pattern puts the month first and has no seconds.
        holder.txtEncounterDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",
                history.getEncounterDate(), "MM-dd-yyyy HH:mm"));
        holder.txtSpeciality.setText(history.getSpeciality());
        holder.txtVitals.setText(getVitals(history.getPatientVitalHead()));

        // Each list section shows only when its list has entries.
        boolean hasUploads = history.getUploadHistory() != null && history.getUploadHistory().size() > 0;
        // A hidden section keeps whatever adapter an earlier encounter left on its RecyclerView,
        // but that content is not visible.
        holder.layoutUploads.setVisibility(hasUploads ? View.VISIBLE : View.GONE);
        if (hasUploads) {
            // A new child adapter is built on every bind because the holder may last have shown
            // another encounter. The lambda captures this row's position, so a tap reports both
            // the encounter index and the upload index.
            holder.recyclerUploads.setAdapter(new PatientHistoryUploadsAdapter(history.getUploadHistory(), context,
                    uploadIndex -> eventListeners.onImageItemTapped(position, uploadIndex)));
        }

        // The orders section depends only on getLabRadiologyMaster being non-null, not on its
        // contents.
        holder.layoutOrders.setVisibility(history.getLabRadiologyMaster() != null ? View.VISIBLE : View.GONE);
        // Both buttons get new listeners on every bind so a recycled holder never reports an
        // earlier encounter's position. They are set even when the section is hidden.
        holder.btnLabOrders.setOnClickListener(v -> eventListeners.onLabRadiologyItemTapped(0, position));
        holder.btnRadiologyOrders.setOnClickListener(v -> eventListeners.onLabRadiologyItemTapped(1, position));

        boolean hasMedications = history.getMedicationArrayList() != null && history.getMedicationArrayList().size() > 0;
        holder.layoutMedications.setVisibility(hasMedications ? View.VISIBLE : View.GONE);
        if (hasMedications) {
            // The medication taps forward the encounter position together with the medication's
            // index in this encounter's list.
            holder.recyclerMedications.setAdapter(new PatientHistoryMedicationAdapter(context, history.getMedicationArrayList(),
                    medicationIndex -> eventListeners.onShowMedicationTapped(position, medicationIndex)));
        }

        boolean hasStrokeScales = history.getStrokescalesEncounterArray() != null && history.getStrokescalesEncounterArray().size() > 0;
        holder.layoutStrokeScales.setVisibility(hasStrokeScales ? View.VISIBLE : View.GONE);
        if (hasStrokeScales) {
            // The child adapter's index is dropped, so onStrokeItemTapped receives only the
            // encounter position.
            holder.recyclerStrokeScales.setAdapter(new PatientVisitHistoryAdapter(context, history.getStrokescalesEncounterArray(),
                    strokeIndex -> eventListeners.onStrokeItemTapped(position)));
        }
    }

    /**
     * One line per vital that has a reading, e.g. "Pulse: 72 bpm"; the first reading is the
     * latest.
     */
    private String getVitals(PatientVitalHead vitalHead) {
        // Vitals come in a fixed order: BP, pulse, temperature, glucose, height, weight. A null
        // vitalHead gives an empty string. For example, pulse 72 bpm and weight 70 kg with the
        // other lists empty give "Pulse: 72 bpm\nWeight: 70 kg". BP is a literal label and the
        // rest come from string resources.
        StringBuilder vitals = new StringBuilder();
        if (vitalHead != null) {
            appendVital(vitals, "BP", vitalHead.getBpList());
            appendVital(vitals, context.getString(R.string.pulse), vitalHead.getPulseList());
            appendVital(vitals, context.getString(R.string.temperature), vitalHead.getTemperatureList());
            appendVital(vitals, context.getString(R.string.glucose), vitalHead.getGlucoseList());
            appendVital(vitals, context.getString(R.string.height), vitalHead.getHeightList());
            appendVital(vitals, context.getString(R.string.weight), vitalHead.getWeightList());
        }
        // trim removes the newline that appendVital leaves after the last line.
        return vitals.toString().trim();
    }

    private void appendVital(StringBuilder vitals, String name, ArrayList<VitalData> vitalList) {
        // Null or empty lists add no line at all, so a vital without readings is left out rather
        // than shown as blank.
        if (vitalList != null && vitalList.size() > 0) {
            vitals.append(name).append(": ").append(vitalList.get(0).getVitalValue()).append(" ")
                    .append(vitalList.get(0).getVitalUnit()).append("\n");
        }
    }

    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    /**
     * The holder is an inner class so it can use the adapter's context to build its layout
     * managers.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView txtDoctorName, txtEncounterDate, txtSpeciality, txtVitals;
        private LinearLayout layoutUploads, layoutOrders, layoutMedications, layoutStrokeScales;
        private RecyclerView recyclerUploads, recyclerMedications, recyclerStrokeScales;
        private Button btnLabOrders, btnRadiologyOrders;

        public HistoryHolder(View itemView) {
            super(itemView);
            txtDoctorName = itemView.findViewById(R.id.txtDoctorName);
            txtEncounterDate = itemView.findViewById(R.id.txtEncounterDate);
            txtSpeciality = itemView.findViewById(R.id.txtSpeciality);
            txtVitals = itemView.findViewById(R.id.txtVitals);
            layoutUploads = itemView.findViewById(R.id.layoutUploads);
            layoutOrders = itemView.findViewById(R.id.layoutOrders);
            layoutMedications = itemView.findViewById(R.id.layoutMedications);
            layoutStrokeScales = itemView.findViewById(R.id.layoutStrokeScales);
            recyclerUploads = itemView.findViewById(R.id.recyclerUploads);
            recyclerMedications = itemView.findViewById(R.id.recyclerMedications);
            recyclerStrokeScales = itemView.findViewById(R.id.recyclerStrokeScales);
            btnLabOrders = itemView.findViewById(R.id.btnLabOrders);
            btnRadiologyOrders = itemView.findViewById(R.id.btnRadiologyOrders);
            // Layout managers are set once per holder, because a RecyclerView keeps its manager
            // across rebinds and only its adapter changes per encounter. Uploads scroll
            // horizontally, and medications and stroke scales scroll vertically.
            recyclerUploads.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerMedications.setLayoutManager(new LinearLayoutManager(context));
            recyclerStrokeScales.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * position is always the encounter's index in the list last given to the constructor or
     * update(). onLabRadiologyItemTapped gets 0 for lab orders and 1 for radiology orders.
     */
    public interface OnEventListeners {
        void onImageItemTapped(int position, int uploadIndex);

        void onLabRadiologyItemTapped(int isHideRadiology, int position);

        void onVitalEncounterDownloadTapped(int position);

        void onPrescriptionDownloadTapped(int position);

        void onStrokeItemTapped(int position);

        void onShowMedicationTapped(int position, int medicationIndex);
    }
}
