/*
 * Shows each string of an array as a card in a RecyclerView and reports a tapped card's index to
 * ReadPositionListener. update swaps in a new array and redraws all cards.
 */
package com.britevan.tiatele.eko.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;

public class ReadPositionsAdapter extends RecyclerView.Adapter<ReadPositionsAdapter.ReadHolder> {
    private Context context;
    private String[] stringArray;
    private ReadPositionListener positionListener;

    public void update(String[] readPositions) {
        this.stringArray = readPositions;
        notifyDataSetChanged();
    }

    public ReadPositionsAdapter(Context context, String[] stringArray, ReadPositionListener positionListener) {
        this.context = context;
        this.stringArray = stringArray;
        this.positionListener = positionListener;
    }

    @Override
    public int getItemCount() {
        // The array must be non-null, because the count is read straight from its length.
        return stringArray.length;
    }

    @Override
    public ReadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_eko_mark_positions, parent, false);
        return new ReadHolder(view);
    }

    @Override
    public void onBindViewHolder(ReadHolder holder, int position) {
        holder.txtName.setText(stringArray[position]);

        // Only the index is sent, so the listener looks the entry up in its own copy of the array.
        holder.cardView.setOnClickListener(view -> positionListener.onPositionTapped(position));
    }

    public class ReadHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView txtName;

        public ReadHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }

    public interface ReadPositionListener {
        void onPositionTapped(int pos);
    }
}
