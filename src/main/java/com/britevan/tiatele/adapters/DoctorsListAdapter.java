/*
 * Fills doctor cards with name, speciality, city, profile picture and a call icon chosen by online
 * status. The status picked in onBindViewHolder is copied into the holder, and the call icon's
 * click listener reads it back to decide whether a call may start. Call and chat taps are reported
 * by adapter position to the DoctorListEventListener passed in. update swaps the whole list and
 * redraws every row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.OnlineUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DoctorsListAdapter extends RecyclerView.Adapter<DoctorsListAdapter.DoctorHolder> {

    private Context context;
    private String onlineUsersData = "";
    private ArrayList<OnlineUser> contactArrayList;
    private DoctorListEventListener eventListener;

    public DoctorsListAdapter(Context context, ArrayList<OnlineUser> listArray, DoctorListEventListener eventListener) {
        this.contactArrayList = listArray;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_doctor_item, parent, false);
        return new DoctorHolder(view);
    }

    @Override
    public void onBindViewHolder(final DoctorHolder holder, final int position) {
        final OnlineUser doctors = contactArrayList.get(position);
        holder.textDocName.setText(doctors.getUserName());
        holder.textSpeciality.setText(doctors.getSpeciality());
        holder.textLocation.setText(doctors.getCity());

        // An empty status clears the stored status and shows the offline icon. Any value other than
        // online, offline or idle gets the offline icon.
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

        holder.imgCallOnline.setOnClickListener(v -> {
            // Calls are offered only to doctors marked online or idle; taps on offline, empty or
            // unrecognized statuses are ignored.
            if (holder.onlineStatus.contentEquals("online") || holder.onlineStatus.contentEquals("idle")) {
                eventListener.onCallTapped(position);
            }
        });

        // Chat has no status check and fires for every doctor.
        holder.imgChat.setOnClickListener(v -> eventListener.onChatTapped(position));

        // Clearing first cancels any image load still pending for this recycled view, so a late
        // load cannot paint another doctor's photo into the row.
        Glide.with(context).clear(holder.imageDoctor);
        if(!TextUtils.isEmpty(doctors.getProfileImg()))
            Glide.with(context).load(doctors.getProfileImg()).into(holder.imageDoctor);
        else holder.imageDoctor.setImageResource(R.drawable.ic_profile_image);
    }

    /**
     * Replaces the list reference rather than copying items, and notifyDataSetChanged rebinds all
     * visible rows along with their click listeners.
     */
    public void update(ArrayList<OnlineUser> doctorsArrayList) {
        this.contactArrayList = doctorsArrayList;
        notifyDataSetChanged();
    }


    public class DoctorHolder extends RecyclerView.ViewHolder {

        private CircleImageView imageDoctor;
        private TextView textDocName, textSpeciality, textLocation;
        private ImageView imgCallOnline, imgChat;
        /**
         * Overwritten on every bind, so it matches the doctor currently shown in this holder.
         */
        private String onlineStatus = "";

        public DoctorHolder(View view) {
            super(view);
            imageDoctor = (CircleImageView) itemView.findViewById(R.id.imageDoctor);
            textDocName = (TextView) itemView.findViewById(R.id.textDocName);
            textSpeciality = (TextView) itemView.findViewById(R.id.textSpeciality);
            textLocation = (TextView) itemView.findViewById(R.id.textLocation);
            imgCallOnline = (ImageView) itemView.findViewById(R.id.imgCallOnline);
            imgChat = (ImageView) view.findViewById(R.id.imgChat);
        }
    }

    public interface DoctorListEventListener{
        void onCallTapped(int position);
        void onChatTapped(int position);
    }
}
