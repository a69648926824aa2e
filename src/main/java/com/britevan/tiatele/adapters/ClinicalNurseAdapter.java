/*
 * Lists clinical users with a name, a role, an avatar and a call icon whose drawable reflects the
 * user's online status. The holder keeps the status string from the last bind so that the call
 * icon's listener can decide at tap time whether to report a call. Chat taps are reported
 * unconditionally. Both events pass the bound position to a ClinicalEvent listener, and update
 * swaps the list and redraws all rows.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.ClinicalUsers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ClinicalNurseAdapter extends RecyclerView.Adapter<ClinicalNurseAdapter.NurseHolder> {
    private Context context;
    private ArrayList<ClinicalUsers> nursesArrayList;
    private ClinicalEvent clinicalEvent;

    public ClinicalNurseAdapter(Context context, ArrayList<ClinicalUsers> nursesArrayList, ClinicalEvent clinicalEvent) {
        this.context = context;
        this.nursesArrayList = nursesArrayList;
        this.clinicalEvent = clinicalEvent;
    }

    @NonNull
    @Override
    public NurseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_nurse_item, viewGroup, false);
        return new NurseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NurseHolder nurseHolder, final int i) {
        ClinicalUsers nurse = nursesArrayList.get(i);
        nurseHolder.textUserName.setText(nurse.getUserName());
        nurseHolder.textRole.setText(nurse.getUserRoles());

        // When the status is null or empty, the stored status is cleared and the offline icon is
        // shown, so nothing is kept from what the recycled holder last had.
        if (!TextUtils.isEmpty(nurse.getOnlineStatus())) {
            // The status is stored before the switch so that the click listener sees the same
            // value that chose the icon.
            nurseHolder.onlineStatus = nurse.getOnlineStatus();
            // Matching is exact and case-sensitive: "online" and "idle" get their own icons, while
            // "offline" or any other value, such as "busy", gets the offline icon.
            switch (nurse.getOnlineStatus()) {
                case "online":
                    nurseHolder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_online));
                    break;
                case "idle":
                    nurseHolder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_idle));
                    break;
                case "offline":
                default:
                    nurseHolder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
                    break;
            }
        } else {
            nurseHolder.onlineStatus = "";
            nurseHolder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
        }

        // Clearing first cancels any load still pending for this recycled view, so an earlier
        // row's image cannot land after the placeholder or the new image is set.
        Glide.with(context).clear(nurseHolder.imageNurse);
        // Null and empty URLs both fall back to the placeholder drawable.
        if (nurse.getProfileImg() == null)
            nurseHolder.imageNurse.setImageResource(R.drawable.ic_profile_image);
        else if (!nurse.getProfileImg().contentEquals(""))
            Glide.with(context).load(nurse.getProfileImg()).into(nurseHolder.imageNurse);
        else
            nurseHolder.imageNurse.setImageResource(R.drawable.ic_profile_image);

        // Reads the holder's status at tap time. In the "busy" case, the status is stored as
        // "busy" and the offline icon is shown, so a tap does nothing.
        nurseHolder.imgCallOnline.setOnClickListener((v) -> {
            if (nurseHolder.onlineStatus.contentEquals("online") || nurseHolder.onlineStatus.contentEquals("idle"))
                clinicalEvent.onCallTapped(i);
        });

        nurseHolder.imgChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clinicalEvent.onChatTapped(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return nursesArrayList.size();
    }

    public void update(ArrayList<ClinicalUsers> nursesArrayList) {
        this.nursesArrayList = nursesArrayList;
        notifyDataSetChanged();
    }


    public class NurseHolder extends RecyclerView.ViewHolder {
        /**
         * Starts empty, so a tap before any bind matches neither status that allows a call.
         */
        private String onlineStatus = "";
        private TextView textUserName, textRole;
        private ImageView imgCallOnline, imgChat;
        private CircleImageView imageNurse;

        public NurseHolder(View itemView) {
            super(itemView);
            textUserName = itemView.findViewById(R.id.textNurseName);
            textRole = itemView.findViewById(R.id.textRole);
            imgCallOnline = itemView.findViewById(R.id.imgCallOnline);
            imgChat = itemView.findViewById(R.id.imgChat);
            imageNurse = itemView.findViewById(R.id.imageNurse);

        }


    }

    /**
     * Both callbacks receive the position of the tapped row in the adapter's current list.
     */
    public interface ClinicalEvent {
        void onCallTapped(int i);

        void onChatTapped(int i);
    }
}
