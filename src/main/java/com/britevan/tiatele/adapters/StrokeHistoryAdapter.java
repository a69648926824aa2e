/*
 * Inflates the platform's two-line list item and binds the name to text1 and the value to text2.
 * The rows come straight from the list held by reference, and there is no click handling.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.models.StrokeDetails;

import java.util.ArrayList;

/**
 * Lists saved stroke details, one row each: the field name over the saved value.
 */
public class StrokeHistoryAdapter extends RecyclerView.Adapter<StrokeHistoryAdapter.StrokeHolder> {
    private ArrayList<StrokeDetails> strokeDetails;
    private Context context;

    public StrokeHistoryAdapter(ArrayList<StrokeDetails> strokeDetails, Context context) {
        this.strokeDetails = strokeDetails;
        this.context = context;
    }

    @NonNull
    @Override
    public StrokeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform layout supplies the text1 and text2 ids that StrokeHolder looks up, so no
        // app layout is needed.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new StrokeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StrokeHolder holder, int position) {
        StrokeDetails details = strokeDetails.get(position);
        holder.txtName.setText(details.getName());
        // Name and value are set on every bind, which overwrites whatever a recycled row showed
        // before.
        holder.txtValue.setText(details.getValue());
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, so the caller must notify the
        // adapter after changing that list.
        return strokeDetails.size();
    }

    public class StrokeHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtValue;

        public StrokeHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(android.R.id.text1);
            txtValue = itemView.findViewById(android.R.id.text2);
        }
    }
}
