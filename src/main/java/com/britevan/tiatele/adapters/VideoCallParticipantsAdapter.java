/*
 * Shows group contacts in a RecyclerView, each with a name, a profile image loaded by Glide, and a
 * tick marking selection. A row is selected when its id appears in selectedContactArray. Tapping a
 * row flips the tick and the holder's flag, then reports the position and new state to
 * ParticipantsEventListener. The adapter never edits the selected list itself, so the listener has
 * to keep it in step before the next redraw.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.GroupContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VideoCallParticipantsAdapter extends RecyclerView.Adapter<VideoCallParticipantsAdapter.ParticipantsHolder> {
    private Context context;
    private ParticipantsEventListener eventListener;
    private ArrayList<GroupContact> groupContactArray;
    /**
     * Selection is read from this list by id on every bind; update replaces it together with the
     * contact list.
     */
    private ArrayList<GroupContact> selectedContactArray;

    public VideoCallParticipantsAdapter(Context context,
                                        ArrayList<GroupContact> groupContactArrays, ArrayList<GroupContact> selectedContactArray,
                                        ParticipantsEventListener eventListener) {
        this.groupContactArray = groupContactArrays;
        this.context = context;
        this.eventListener = eventListener;
        this.selectedContactArray = selectedContactArray;
    }

    @Override
    public int getItemCount() {
        return groupContactArray.size();
    }

    @Override
    public ParticipantsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_video_call_users, parent, false);
        return new ParticipantsHolder(view);
    }

    @Override
    public void onBindViewHolder(ParticipantsHolder holder, final int position) {
        final GroupContact groupContact = groupContactArray.get(position);
        holder.text_name.setText(groupContact.getName());
        // With no image path, Glide's pending load for this recycled view is cleared before the
        // placeholder is set, so a late load for a previous contact cannot replace it.
        if (!TextUtils.isEmpty(groupContact.getImagePath())) {
            Glide.with(context).load(groupContact.getImagePath()).into(holder.imageProfile);
        } else {
            Glide.with(context).clear(holder.imageProfile);
            holder.imageProfile.setImageResource(R.drawable.ic_profile_image);
        }
        // The holder's flag is recomputed from the selected list on each bind, so a tap only lasts
        // visually until the row is rebound.
        holder.selectedFlag = checkInSelectedList(groupContact);
        holder.layoutTick.setVisibility(holder.selectedFlag ? View.VISIBLE : View.GONE);

        // The position is the one captured when the row was bound; the flag is flipped before the
        // listener is called, so the listener gets the new state, true after selecting and false
        // after deselecting.
        holder.layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.selectedFlag) {
                    holder.selectedFlag = false;
                    eventListener.onUserTapped(position, holder.selectedFlag);
                    holder.layoutTick.setVisibility(View.GONE);
                } else {
                    holder.selectedFlag = true;
                    eventListener.onUserTapped(position, holder.selectedFlag);
                    holder.layoutTick.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Scans the selected contacts linearly for a matching id; a null id on either side throws.
     */
    private boolean checkInSelectedList(GroupContact groupContact) {
        for (GroupContact selectedContact : selectedContactArray) {
            if (selectedContact.getId().contentEquals(groupContact.getId())) {
                return true;
            }
        }
        return false;
    }

    public class ParticipantsHolder extends RecyclerView.ViewHolder {
        /**
         * The selection state of the row this holder currently shows, reset on each bind from the
         * selected list.
         */
        private boolean selectedFlag = false;
        private RelativeLayout layoutUser;
        private RelativeLayout layoutTick;
        private TextView text_name;
        private CircleImageView imageProfile;

        public ParticipantsHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            layoutUser = itemView.findViewById(R.id.layoutUser);
            layoutTick = itemView.findViewById(R.id.layoutTick);
            imageProfile = itemView.findViewById(R.id.image_profile);
        }
    }

    /**
     * Replaces both the contacts and the selected list and redraws every row, so ticks come from
     * the new selected list.
     */
    public void update(ArrayList<GroupContact> allGroupUsersList, ArrayList<GroupContact> selectedContactArray) {
        this.groupContactArray = allGroupUsersList;
        this.selectedContactArray = selectedContactArray;
        notifyDataSetChanged();
    }

    public interface ParticipantsEventListener {
        void onUserTapped(int position, boolean selectedFlag);
    }

}
