/*
 * Shows a patient's intake form submissions as a RecyclerView list, one card per Intake with its
 * created day, time and form name. The adapter keeps the caller's list as given and reads it by
 * position in onBindViewHolder. onCreateViewHolder inflates intake_history_item, and
 * IntakeHistoryHolder looks up the row views once per inflated row. Tapping a card opens
 * PdfDownloaderActivity with the intake's file path, but only when that path's MIME type contains
 * the PDF type; any other file type makes the tap do nothing.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.models.Intake;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientIntakeHistoryAdapter extends RecyclerView.Adapter<PatientIntakeHistoryAdapter.IntakeHistoryHolder> {
    private Context context;
    private ArrayList<Intake> visitsArray;


    /**
     * The same context inflates rows and launches PdfDownloaderActivity from the tap handlers, so
     * it must stay valid for as long as the list is shown.
     */
    public PatientIntakeHistoryAdapter(Context context, ArrayList<Intake> visitsArray) {
        this.context = context;
        this.visitsArray = visitsArray;
    }

    @Override
    public int getItemCount() {
        return visitsArray.size();
    }


    @Override
    public IntakeHistoryHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.intake_history_item, parent, false);
        return new IntakeHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(IntakeHistoryHolder holder, int position) {

        Intake intake = visitsArray.get(position);
        // The same created timestamp is parsed twice with the full pattern, yielding the
        // month-day-year day and the 12-hour time with AM/PM.
        holder.txtViewDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", intake.getCreatedat(), "MM-dd-yyyy"));
        holder.textTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", intake.getCreatedat(), "hh:mm a"));
        // The form type row is made visible on every bind, so a recycled row always shows the form
        // name of the item now bound to it.
        holder.layout_formtype.setVisibility(View.VISIBLE);
        holder.text_formtype.setText(intake.getFormname());




        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The MIME type is looked up at tap time from the bound intake's path. A null
                // result or a non-PDF type skips the launch.
                String mimeType = Utils.getMimeType(intake.getFilepath());
                if (mimeType != null && mimeType.contains("application/pdf")) {
                    context.startActivity(new Intent(context, PdfDownloaderActivity.class)
                            .putExtra("pdf_view_url", intake.getFilepath()));
                }
            }
        });

    }

    /**
     * Stores the given list itself rather than a copy. notifyDataSetChanged rebinds every visible
     * row, so the click handlers pick up items from the new list.
     */
    public void update(ArrayList<Intake> updatedvisitsArray) {
        visitsArray = updatedvisitsArray;
        notifyDataSetChanged();
    }

    public class IntakeHistoryHolder extends RecyclerView.ViewHolder {
        private TextView txtViewDate, txtViewDoctorName,textTime;

        private TextView txtViewVisitType;
        private CardView cardViewLayout;
        private LinearLayout layout_doctor;
        private TextView text_formtype;
        private  LinearLayout   layout_formtype;


        /**
         * The view lookups run once per inflated row, and the cached fields are reused each time
         * the row is rebound to another position.
         */
        public IntakeHistoryHolder(View view) {
            super(view);
            txtViewDate = view.findViewById(R.id.txtViewDate);
            textTime = view.findViewById(R.id.text_time);
            txtViewVisitType = view.findViewById(R.id.txtViewVisitType);
            cardViewLayout = view.findViewById(R.id.cardViewLayout);
            text_formtype = view.findViewById(R.id.text_formtype);
            layout_formtype=view.findViewById(R.id.layout_formtype);
        }
    }
}
