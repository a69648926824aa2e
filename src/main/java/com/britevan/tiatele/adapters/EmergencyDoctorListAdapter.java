/*
 * Lists doctors for an emergency call with name, speciality, city and a status icon, and lets the
 * user pick one whose status allows calling. The bind step stores the status on the holder, and
 * the whole-row click listener checks it before reporting the row position to
 * OnDoctorListListenet. update replaces the backing list and rebinds every row.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.OnlineUser;

import java.util.ArrayList;

public class EmergencyDoctorListAdapter extends RecyclerView.Adapter<EmergencyDoctorListAdapter.DoctorListHolder> {

    private Context context;
    private ArrayList<OnlineUser> doctorsArray;
    private OnDoctorListListenet doctorListListenet;

    public EmergencyDoctorListAdapter(Context context, ArrayList<OnlineUser> doctors, OnDoctorListListenet doctorListListenet) {
        this.context = context;
        this.doctorsArray = doctors;
        this.doctorListListenet = doctorListListenet;
    }

    @Override
    public int getItemCount() {
        return doctorsArray.size();
    }

    @Override
    public DoctorListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_emergency_doctors, parent, false);
        return new DoctorListHolder(view);
    }

    @Override
    public void onBindViewHolder(final DoctorListHolder holder, final int position) {
        // Rows are read straight from the list given at construction or by update, so positions
        // reported to the listener index that same list.
        final OnlineUser doctors = doctorsArray.get(position);
        holder.textDocName.setText(doctors.getUserName());
        holder.textSpeciality.setText(doctors.getSpeciality());
        holder.textLocation.setText(doctors.getCity());

        // An empty status is stored as "" and, like unknown values, gets the offline icon.
        if (!TextUtils.isEmpty(doctors.getOnlineStatus())) {
            holder.onlineStatus = doctors.getOnlineStatus();
            switch (doctors.getOnlineStatus()) {
                case "online":
                    holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_online));
                    break;
                case "offline":
                    holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
                    break;
                case "idle":
                    holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_idle));
                    break;
                default:
                    holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
                    break;
            }
        } else {
            holder.onlineStatus = "";
            holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
        }

        // The whole row is the tap target; only online or idle doctors are reported, so taps on
        // offline or unknown statuses do nothing.
        holder.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.onlineStatus.contentEquals("online") || holder.onlineStatus.contentEquals("idle")){
                    // Reports the position captured at bind time; update keeps it in step by
                    // rebinding every row.
                    doctorListListenet.onDoctorTapped(position);
                }
            }
        });
    }

    /**
     * Swaps in the new list by reference and calls notifyDataSetChanged so every visible row, with
     * its listener and stored status, is rebound.
     */
    public void update(ArrayList<OnlineUser> doctorsArrayList) {
        this.doctorsArray = doctorsArrayList;
        notifyDataSetChanged();
    }


    public class DoctorListHolder extends RecyclerView.ViewHolder {

        private TextView textDocName, textSpeciality, textLocation;
        private ImageView imgCallOnline;
        /**
         * Reset to "" when a doctor has no status, so a recycled holder never keeps the previous
         * doctor's call permission.
         */
        private String onlineStatus = "";
        private LinearLayout layoutUser;

        public DoctorListHolder(View view) {
            super(view);
            textDocName = (TextView) itemView.findViewById(R.id.textDocName);
            textSpeciality = (TextView) itemView.findViewById(R.id.textSpeciality);
            textLocation = (TextView) itemView.findViewById(R.id.textLocation);
            imgCallOnline = (ImageView) itemView.findViewById(R.id.imgCallOnline);
            layoutUser = (LinearLayout) itemView.findViewById(R.id.layoutUser);
        }
    }

    public interface OnDoctorListListenet{
        void onDoctorTapped(int position);
    }
}
