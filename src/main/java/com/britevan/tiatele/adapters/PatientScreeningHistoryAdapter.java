/*
 * Shows screening history as cards with the created day, the 12-hour time, the template name and a
 * person's name. It reuses the visit_history_item layout that the visit history adapter also
 * inflates. Which name is shown depends on the template: "Viral Screening" rows show the creator,
 * all others show the doctor name. Card taps report only the position to OnItemTappedListener, and
 * the adapter does no navigation itself.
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
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientScreeningHistoryAdapter extends RecyclerView.Adapter<PatientScreeningHistoryAdapter.ScreeningHistoryHolder> {
    private Context context;
    private ArrayList<Screening> visitsArray;

    /**
     * Receives card taps. It must be non-null, because the click handler calls it unchecked.
     */
    private PatientScreeningHistoryAdapter.OnItemTappedListener itemTappedListener;

    public PatientScreeningHistoryAdapter(Context context, ArrayList<Screening> visitsArray, PatientScreeningHistoryAdapter.OnItemTappedListener itemTappedListener) {
        this.context = context;
        this.visitsArray = visitsArray;
        this.itemTappedListener = itemTappedListener;
    }

    @Override
    public int getItemCount() {
        return visitsArray.size();
    }


    @Override
    public PatientScreeningHistoryAdapter.ScreeningHistoryHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.visit_history_item, parent, false);
        return new PatientScreeningHistoryAdapter.ScreeningHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientScreeningHistoryAdapter.ScreeningHistoryHolder holder, int position) {

        Screening screening = visitsArray.get(position);
        // The day is shown as day-month-year, unlike the month-day-year form used by the intake
        // and lab upload lists.
        holder.txtViewDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",screening.getCreatedat(), "dd-MM-yyyy"));
        holder.textTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",screening.getCreatedat(), "hh:mm a"));
        holder.txtViewDoctorName.setText(screening.getDoctorname());
        // The template row is shown here but hidden by the visit history adapter, which inflates
        // the same layout.
        holder.layout_template.setVisibility(View.VISIBLE);

        holder.text_template.setText(screening.getTemplate());

        holder.txtViewDoctorName.setText(screening.getDoctorname());

        // This is an exact, case-sensitive comparison, and getTemplate() must be non-null. For
        // example, a template of "viral screening" in lower case takes the else branch and shows
        // the doctor name.
        if(screening.getTemplate().contentEquals("Viral Screening"))
        {
            holder.txtViewDoctorName.setText(screening.getCreatedby());
        }
        else
        {
            holder.txtViewDoctorName.setText(screening.getDoctorname());
        }


        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the position captured at bind time, which stays valid because
                // update rebinds every row.
                itemTappedListener.onItemTapped(position);
            }
        });


    }

    /**
     * Replaces the list reference with the caller's list and rebinds all rows, so the displayed
     * names and the tap positions follow the new data.
     */
    public void update(ArrayList<Screening> updatedvisitsArray) {
        visitsArray = updatedvisitsArray;
        notifyDataSetChanged();
    }

    public class ScreeningHistoryHolder extends RecyclerView.ViewHolder {
        private TextView txtViewDate, txtViewDoctorName,textTime;

        private TextView txtViewVisitType;
        private CardView cardViewLayout;
        private TextView text_template;
        private LinearLayout layout_template;


        public ScreeningHistoryHolder(View view) {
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
     * Reports only the tapped index. The implementer must read the matching Screening from the
     * same list it last passed to update.
     */
    public interface OnItemTappedListener {
        void onItemTapped(int position);
    }
}
