/*
 * Renders a call's participants as rows showing a name, an optional speciality and a round profile
 * picture. The adapter reads the list it was given and does not change it. onCreateViewHolder
 * inflates list_item_participant with the stored context, and onBindViewHolder fills each recycled
 * row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.CallParticipants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ParticipantListAdapter extends RecyclerView.Adapter<ParticipantListAdapter.ParticipantHolder> {

    private Context context;
    private ArrayList<CallParticipants> callParticipants;

    public ParticipantListAdapter(Context context, ArrayList<CallParticipants> callParticipants) {
        this.context = context;
        this.callParticipants = callParticipants;
    }

    @NonNull
    @Override
    public ParticipantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_participant, parent, false);
        return new ParticipantHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantHolder holder, int position) {
        CallParticipants callParticipant = callParticipants.get(position);
        holder.docName.setText(callParticipant.getName());
        // Speciality is hidden with GONE when null or empty so the row collapses instead of
        // leaving a blank line; both branches set visibility because a recycled row keeps the
        // previous row's state.
        if (!TextUtils.isEmpty(callParticipant.getSpeciality())) {
            holder.txtSpeciality.setText(callParticipant.getSpeciality());
            holder.txtSpeciality.setVisibility(View.VISIBLE);
        } else {
            holder.txtSpeciality.setVisibility(View.GONE);
        }

        // Any non-null value, including an empty one, is handed to Glide, which shows the default
        // profile drawable if the load fails.
        if (callParticipant.getProfileImg() != null) {
            Glide.with(context)
                    .load(callParticipant.getProfileImg())
                    .error(ContextCompat.getDrawable(context, R.drawable.ic_profile_image))
                    .into(holder.imageDoctor);
        } else {
           // Clearing first cancels any load still pending for the recycled view, so a late image
           // from an earlier participant cannot overwrite the default picture.
           Glide.with(context).clear(holder.imageDoctor);
           holder.imageDoctor.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_image));
        }
    }

    @Override
    public int getItemCount() {
        return callParticipants.size();
    }

    /**
     * Holds the three views found once per row, so binding does not search the layout again.
     */
    public class ParticipantHolder extends RecyclerView.ViewHolder {
        private TextView docName;
        private TextView txtSpeciality;
        private CircleImageView imageDoctor;

        public ParticipantHolder(@NonNull View itemView) {
            super(itemView);
            docName = itemView.findViewById(R.id.docName);
            txtSpeciality = itemView.findViewById(R.id.txtSpeciality);
            imageDoctor = itemView.findViewById(R.id.imageDoctor);
        }
    }

}
