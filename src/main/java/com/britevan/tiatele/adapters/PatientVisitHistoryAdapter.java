/*
 * Shows a patient's visit history as cards with each Encounter's created day, time and doctor
 * name. It uses visit_history_item with the template row hidden. Card taps report the position to
 * OnItemTappedListener, which decides what opening a visit means. The adapter keeps the caller's
 * list by reference and rebinds everything when update swaps it.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Encounter;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientVisitHistoryAdapter extends RecyclerView.Adapter<PatientVisitHistoryAdapter.VisitHistoryHolder> {
    private Context context;
    private ArrayList<Encounter> visitsArray;

    /**
     * Receives card taps and must be non-null, because the click handler calls it without a check.
     */
    private OnItemTappedListener itemTappedListener;

    public PatientVisitHistoryAdapter(Context context, ArrayList<Encounter> visitsArray, OnItemTappedListener itemTappedListener) {
        this.context = context;
        this.visitsArray = visitsArray;
        this.itemTappedListener = itemTappedListener;
    }

    @Override
    public int getItemCount() {
        return visitsArray.size();
    }


    @Override
    public VisitHistoryHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.visit_history_item, parent, false);
        return new VisitHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(VisitHistoryHolder holder, int position) {

        Encounter visit = visitsArray.get(position);
        // The day is passed with the date-only pattern, while the time below is passed with the
        // full pattern, both from getCreated(). The day is displayed as day-month-year.
        holder.txtViewDate.setText(Utils.convertDateFromUTC( "yyyy-MM-dd",visit.getCreated(), "dd-MM-yyyy"));
        holder.textTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",visit.getCreated(), "hh:mm a"));
        holder.txtViewDoctorName.setText(visit.getDoctorName());
        // The template row is hidden because encounters carry no template here. The screening
        // adapter shows the same row from the same layout.
        holder.layout_template.setVisibility(View.GONE);

        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on, and it stays current because
                // update rebinds every row.
                itemTappedListener.onItemTapped(position);
            }
        });


    }

    /**
     * Replaces the list with the caller's list and rebinds all rows, so the taps map to the new
     * encounters.
     */
    public void update(ArrayList<Encounter> encounterArrayList) {
        visitsArray = encounterArrayList;
        notifyDataSetChanged();
    }

    public class VisitHistoryHolder extends RecyclerView.ViewHolder {
        private TextView txtViewDate, txtViewDoctorName,textTime;

        private TextView txtViewVisitType;
        private CardView cardViewLayout;
        private TextView text_template;
        private LinearLayout layout_template;


        public VisitHistoryHolder(View view) {
            super(view);
            txtViewDate = view.findViewById(R.id.txtViewDate);
            textTime = view.findViewById(R.id.text_time);
            txtViewDoctorName = view.findViewById(R.id.txtViewDoctorName);
            txtViewVisitType = view.findViewById(R.id.txtViewVisitType);
            cardViewLayout = view.findViewById(R.id.cardViewLayout);
            text_template = view.findViewById(R.id.text_template);
            layout_template=view.findViewById(R.id.layout_template);


        }
    }

    /**
     * Reports only the tapped index. The implementer looks up the Encounter in the list it last
     * gave the adapter.
     */
    public interface OnItemTappedListener {
        void onItemTapped(int position);
    }
}
