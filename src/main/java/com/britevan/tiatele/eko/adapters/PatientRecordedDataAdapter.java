/*
 * Shows a flat RecyclerView list of recordings, one row per record with a location, a play/stop
 * toggle and a delete action. The playing row is the index in selectedPos, with -1 for none. Taps
 * update that index and report the position to PatientRecordListener. Only a second tap on the
 * same row resets the index.
 */
package com.britevan.tiatele.eko.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.eko.model.PatientEkoRecord;

import java.util.ArrayList;

public class PatientRecordedDataAdapter extends RecyclerView.Adapter<PatientRecordedDataAdapter.RecordHolder> {
    private Context context;
    private ArrayList<PatientEkoRecord> patientEkoRecordsArray;
    private PatientRecordListener patientRecordListener;
    /**
     * -1 marks that no row is playing; otherwise it holds the index of the row showing the stop
     * icon.
     */
    private int selectedPos = -1;

    public PatientRecordedDataAdapter(Context context, ArrayList<PatientEkoRecord> patientEkoRecords,
                                      PatientRecordListener patientRecordListener) {
        this.context = context;
        this.patientEkoRecordsArray = patientEkoRecords;
        this.patientRecordListener = patientRecordListener;
    }

    @Override
    public int getItemCount() {
        return patientEkoRecordsArray.size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_patient_steth_records, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        PatientEkoRecord patientEkoRecord = patientEkoRecordsArray.get(position);

        holder.txtPosition.setText(patientEkoRecord.getLocation());
        holder.imgPlay.setImageResource(position == selectedPos ? R.drawable.ic_stop_blue : R.drawable.ic_play_blue);

        // The position is captured at bind time. With selectedPos 2, tapping row 2 sets -1 and
        // sends false, and tapping row 4 sets 4 and sends true. The adapter does not redraw here,
        // so icons change only after rows are bound again.
        holder.layoutPlay.setOnClickListener(view -> {
            if (selectedPos == position) {
                selectedPos = -1;

                patientRecordListener.onPlayTapped(false, position);
            } else {
                selectedPos = position;

                patientRecordListener.onPlayTapped(true, position);
            }
        });

        // Reports the bind-time position. After items are removed it is only current once the list
        // has been rebound.
        holder.layoutDelete.setOnClickListener(view -> patientRecordListener.onDeleteTapped(position));

    }

    public class RecordHolder extends RecyclerView.ViewHolder {
        private TextView txtPosition;
        private LinearLayout layoutPlay, layoutDelete;
        private ImageView imgPlay;

        public RecordHolder(View itemView) {
            super(itemView);
            txtPosition = itemView.findViewById(R.id.txtPosition);
            layoutPlay = itemView.findViewById(R.id.layoutPlay);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);
            imgPlay = itemView.findViewById(R.id.imgPlay);
        }

    }

    /**
     * Replaces the list reference and redraws every row. selectedPos is kept, so it may point at a
     * different record afterwards.
     */
    public void update(ArrayList<PatientEkoRecord> ekoRecordArrayList) {
        this.patientEkoRecordsArray = ekoRecordArrayList;
        notifyDataSetChanged();
    }

    public interface PatientRecordListener {
        void onPlayTapped(boolean isPlaying, int pos);

        void onDeleteTapped(int pos);
    }
}
