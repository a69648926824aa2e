/*
 * Shows a list of OtherValue entries in a RecyclerView, one row per entry with its name, an edit
 * button and a delete button. Rows are inflated from list_item_others and filled in
 * onBindViewHolder. Button taps go back to the owning screen through ClickListener as a row
 * position, and the caller can look the entry up with get. update swaps the whole list and redraws
 * every row.
 */
package com.britevan.tiatele.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.OtherValue;

import java.util.ArrayList;

public class OthersListAdapter extends RecyclerView.Adapter<OthersListAdapter.EventHolder> {

    private ArrayList<OtherValue> otherValueArrayList;
    private ClickListener clickListener;

    public OthersListAdapter(ArrayList<OtherValue> otherValueArrayList, ClickListener clickListener) {
        this.otherValueArrayList = otherValueArrayList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_others, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, final int position) {
        final OtherValue otherValue = otherValueArrayList.get(holder.getAdapterPosition());

        holder.name.setText(otherValue.getName());

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported; the listener can fetch the entry itself with
                // get(pos).
                clickListener.onEditItemTapped(position);

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onDeleteItemTapped(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return otherValueArrayList.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then notifyDataSetChanged rebinds
     * every visible row; without that call the recycler would keep showing the old rows.
     */
    public void update(ArrayList<OtherValue> otherValueArrayList) {
        this.otherValueArrayList = otherValueArrayList;
        notifyDataSetChanged();
    }

    /**
     * Returns the entry for a position the listener received; a position outside the current list
     * makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public OtherValue get(int pos) {
        return otherValueArrayList.get(pos);
    }

    public interface ClickListener {
        void onEditItemTapped(int pos);

        void onDeleteItemTapped(int pos);
    }

    /**
     * Looks up the row's views by id once at creation, so each bind only sets text and listeners.
     */
    public class EventHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final LinearLayout problemLayout;
        private final ImageButton editButton;
        private final ImageButton deleteButton;

        public EventHolder(View view) {
            super(view);
            problemLayout = view.findViewById(R.id.problemLayout);
            editButton = view.findViewById(R.id.editButton);
            deleteButton = view.findViewById(R.id.deleteButton);
            name = view.findViewById(R.id.name);
        }
    }
}
