/*
 * Shows family-history entries as rows of relationship, name and status. Taps on a row's relation
 * layout are reported to a ClickListener by position. The list is held by reference and can be
 * swapped with update, which rebinds all rows. Views are inflated with the parent's context, so no
 * Context is passed in.
 */
package com.britevan.tiatele.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.FamilyMember;

import java.util.ArrayList;

public class FamilyHistoryListAdapter extends RecyclerView.Adapter<FamilyHistoryListAdapter.EventHolder> {

    private ArrayList<FamilyMember> familyHistoryArrayList;
    private ClickListener clickListener;

    public FamilyHistoryListAdapter(ArrayList<FamilyMember> familyHistoryArrayList,
                                    ClickListener clickListener) {
        this.familyHistoryArrayList = familyHistoryArrayList;
        this.clickListener = clickListener;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventHolder eventHolder = new EventHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_family_history, parent, false));
        return eventHolder;
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int position) {

        // The member is fetched at holder.getAdapterPosition(), while the tap below reports the
        // position argument captured at bind time.
        final FamilyMember familyHistory = familyHistoryArrayList.get(holder.getAdapterPosition());
        holder.relationTextView.setText(familyHistory.getRelationship());
        holder.nameTextView.setText(familyHistory.getName());
        holder.statusTextView.setText(familyHistory.getStatus());

        holder.relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is passed, so the listener must look the member up in its own
                // copy of the list.
                clickListener.onItemTapped(position);
            }


        });
    }


    @Override
    public int getItemCount() {
        return familyHistoryArrayList.size();
    }

    /**
     * Replaces the list reference without copying and redraws every row.
     */
    public void update(ArrayList<FamilyMember> familyHistoryArrayList) {
        this.familyHistoryArrayList = familyHistoryArrayList;
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onItemTapped(int position);
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        LinearLayout relationLayout;
        TextView relationTextView, nameTextView, statusTextView;

        public EventHolder(View view) {
            super(view);

            relationLayout = (LinearLayout) view.findViewById(R.id.relationLayout);
            relationTextView = (TextView) view.findViewById(R.id.relation);
            nameTextView = (TextView) view.findViewById(R.id.name);
            statusTextView = (TextView) view.findViewById(R.id.status);

        }
    }
}
