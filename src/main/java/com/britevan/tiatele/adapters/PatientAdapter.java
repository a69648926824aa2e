/*
 * Lists patients as rows with a photo, name, FIN, MRN and date of birth, plus an edit area. Taps
 * on the photo or the content area go to ClickListener.onItemTapped, and taps on the edit area go
 * to onEditTapped, each with the row position, through OnSingleClickListener. update replaces the
 * list reference without notifying the recycler, so the caller has to trigger the redraw itself.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.EventHolder> {

    private ArrayList<Patient> patientArrayList;
    private ClickListener eventActions;
    private Context context;

    public PatientAdapter(Context context, ArrayList<Patient> patientArrayList, ClickListener events) {
        this.patientArrayList = patientArrayList;
        this.eventActions = events;
        this.context = context;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_patients, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, final int position) {
        final Patient patient = patientArrayList.get(position);

        // A null or empty image URL clears any pending Glide load on the recycled view and sets
        // the default profile drawable, so an earlier patient's photo does not remain.
        if (!TextUtils.isEmpty(patient.getProfileImg())) {
            Glide.with(context)
                    .load(patient.getProfileImg())
                    .into(holder.imageUser);
        } else {
            Glide.with(context).clear(holder.imageUser);
            holder.imageUser.setImageResource(R.drawable.ic_profile_image);
        }

        // The image and the content area both report the same item tap, so either part of the row
        // works as the main tap target.
        holder.layoutImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onItemTapped(position);
            }
        });

        holder.layoutContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onItemTapped(position);
            }
        });

        holder.layoutEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onEditTapped(position);
            }
        });

        // An empty name shows Unknown; contentEquals is called on the name, so a null name would
        // throw a NullPointerException and the model must supply a string.
        holder.patientName.setText(patient.getPatientName().contentEquals("") ? "Unknown" : patient.getPatientName());
        // Each value gets a leading space; string concatenation turns a null FIN or MRN into the
        // text null rather than failing.
        holder.patientFin.setText(" " + patient.getFin());
        holder.patientMrn.setText(" " + patient.getMrn());

        // Date of birth is reformatted by Utils.convertDate from yyyy-MM-dd into MM-dd-yyyy order.
        holder.txtDob.setText(" " + Utils.convertDate("yyyy-MM-dd",
                patient.getDob(), "MM-dd-yyyy"));
    }

    @Override
    public int getItemCount() {
        return patientArrayList.size();
    }

    /**
     * Swaps only the list reference; until the caller notifies the recycler, the old rows stay on
     * screen even though getItemCount already reports the new size.
     */
    public void update(ArrayList<Patient> patientArrayList) {
        this.patientArrayList = patientArrayList;
    }

    /**
     * Callback for row actions; both methods receive the position the row had when it was bound.
     */
    public interface ClickListener {
        void onItemTapped(int pos);

        void onEditTapped(int pos);
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        TextView patientName;
        TextView patientFin;
        TextView patientMrn;

        TextView txtDob;
        LinearLayout layoutContent;
        RelativeLayout layoutImage;
        LinearLayout layoutEdit;
        CircleImageView imageUser;

        public EventHolder(View view) {
            super(view);
            this.patientName = view.findViewById(R.id.textPatientName);
            this.patientFin = view.findViewById(R.id.patientFin);
            this.patientMrn = view.findViewById(R.id.patientMrn);
            this.txtDob = view.findViewById(R.id.txtDob);
            this.layoutContent = view.findViewById(R.id.layoutContent);
            this.layoutImage = view.findViewById(R.id.layoutImage);
            this.layoutEdit = view.findViewById(R.id.layoutEdit);
            this.imageUser = view.findViewById(R.id.imageUser);

        }
    }

}
