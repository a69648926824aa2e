/*
 * Lists screening question-and-answer pairs. Each row is numbered from 1 and shows the Screening's
 * getMapname value as the question with its answer beside it. The list is held by reference, and
 * update swaps in a new one and refreshes every row.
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
import com.britevan.tiatele.models.Screening;

import java.util.ArrayList;

public class VitalScreenQueAnsAdapter extends RecyclerView.Adapter<VitalScreenQueAnsAdapter.ScreeningHistoryHolder> {

    private Context context;
    private ArrayList<Screening> visitsArray;

    public VitalScreenQueAnsAdapter(Context context, ArrayList<Screening> visits) {
        this.context = context;
        this.visitsArray = visits;
    }

    @Override
    public int getItemCount() {
        return visitsArray.size();
    }

    @NonNull
    @Override
    public ScreeningHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_viral_screening, parent, false);
        return new ScreeningHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreeningHistoryHolder holder, int position) {
        Screening screening = visitsArray.get(position);

        // Numbers are 1-based: position 0 shows "1:" and position 4 shows "5:". The numbering
        // follows the list order, not any field of the item.
        holder.txtcount.setText((position+1)+":");
        holder.txtquestion.setText(screening.getMapname());
        holder.txtanswer.setText(screening.getAnswer());

    }

    /**
     * notifyDataSetChanged is needed because the adapter cannot tell which rows changed once the
     * whole list reference is replaced.
     */
    public void update(ArrayList<Screening> updatedvisitsArray) {
       this.visitsArray = updatedvisitsArray;
        notifyDataSetChanged();
    }

    public class ScreeningHistoryHolder extends RecyclerView.ViewHolder {

        private TextView txtcount, txtquestion,txtanswer;

        public ScreeningHistoryHolder(@NonNull View itemView) {
            super(itemView);
            txtcount = itemView.findViewById(R.id.txtcount);
            txtquestion = itemView.findViewById(R.id.txtquestion);
            txtanswer = itemView.findViewById(R.id.txtanswer);

        }
    }
}
