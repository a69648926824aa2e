/*
 * Shows general patient uploads as image thumbnails with the upload day, time and optional notes.
 * Edit and card taps go to an UploadEventListener by position. Unlike the lab upload adapter,
 * every row is loaded through Glide whatever the file type. The upload timestamp is first passed
 * through Utils.convertTimeZone and then formatted with convertDate.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.PatientRecord;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientUploadAdapter extends RecyclerView.Adapter<PatientUploadAdapter.PatientHolder> {

    private ArrayList<PatientRecord> patientRecords;
    private Context context;
    private UploadEventListener eventListener;

    public PatientUploadAdapter(Context context, ArrayList<PatientRecord> patientRecords, UploadEventListener eventListener) {
        this.context = context;
        this.patientRecords = patientRecords;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return patientRecords.size();
    }

    @Override
    public PatientHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_patient_upload, parent, false);
        return new PatientHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientHolder holder, final int position) {

        PatientRecord patientRecord = patientRecords.get(position);

        // Loading into the same ImageView replaces any Glide request left from a previous bind of
        // this row. The upload thumbnail shows while loading and if the load fails.
        Glide.with(context).load(patientRecord.getRecordUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_upload_thumbnail)
                        .error(R.drawable.ic_upload_thumbnail))
                .into(holder.imgRecord);


        // The timestamp is converted once and reused for both the day and the time, so the two
        // fields come from the same converted value.
        String date = Utils.convertTimeZone(patientRecord.getUploadDate());
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", date, "MM-dd-yyyy"));
        // "hh:mm a" gives 12-hour time, so 14:05 shows as 02:05 PM.
        holder.txtTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", date, "hh:mm a"));

        // An empty description is written as an empty string rather than left alone, so a recycled
        // row never shows the notes of the item bound before.
        if(!TextUtils.isEmpty(patientRecord.getDescription()))
        {
            holder.notes.setText(patientRecord.getDescription());
        }
        else
        {
            holder.notes.setText("");
        }

        // Edit taps carry the bind-time position. Since update rebinds all rows, it matches the
        // current list.
        holder.layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventListener.onEditTapped(position);
            }
        });

        holder.cardView.setOnClickListener(v -> eventListener.onImageTapped(position));
    }


    /**
     * Stores the caller's list itself and rebinds every row, refreshing the thumbnails, notes and
     * captured positions.
     */
    public void update(ArrayList<PatientRecord> recordArrayList) {
        patientRecords = recordArrayList;
        notifyDataSetChanged();
    }

    public class PatientHolder extends RecyclerView.ViewHolder {
        private ImageView imgRecord;
        private TextView txtDate, txtTime,notes;
        private LinearLayout layoutEdit;
        private CardView cardView;
        public PatientHolder(View view) {
            super(view);
            imgRecord = view.findViewById(R.id.imgRecord);
            txtDate = view.findViewById(R.id.txtDate);
            txtTime = view.findViewById(R.id.txtTime);
            layoutEdit = view.findViewById(R.id.layoutEdit);
            notes=view.findViewById(R.id.text_notes);
            cardView=view.findViewById(R.id.cardView);
        }
    }

    /**
     * Both callbacks receive adapter positions, and the implementer resolves them against the list
     * last given to update.
     */
    public interface UploadEventListener {
        void onImageTapped(int position);

        void onEditTapped(int position);
    }

}
