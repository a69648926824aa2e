/*
 * Shows the GroupContact entries chosen for a video call, each row with the contact's name and a
 * cancel image. Tapping cancel hands that row's position to the ParticipantsEventListener. The
 * host can then change its list and pass the new one to update, which swaps the list and rebinds
 * every row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.GroupContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VideoCallSelectedAdapter extends RecyclerView.Adapter<VideoCallSelectedAdapter.VideoContactHolder> {

    private Context context;
    private ArrayList<GroupContact> groupContactsArray;
    private ParticipantsEventListener eventListener;

    public VideoCallSelectedAdapter(Context context, ArrayList<GroupContact> groupContactsArray, ParticipantsEventListener eventListener) {
        this.context = context;
        this.groupContactsArray = groupContactsArray;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return groupContactsArray.size();
    }

    @NonNull
    @Override
    public VideoContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_videocall_selected, parent, false);
        return new VideoContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoContactHolder holder, int position) {
        // The position indexes the current list, so it has to stay in step with
        // groupContactsArray; update keeps them aligned by swapping the list and refreshing in one
        // call.
        GroupContact contact = groupContactsArray.get(position);
        holder.txtName.setText(contact.getName());

        // The position is captured when the row is bound, and it matches the list only until the
        // list changes and the rows are rebound.
        holder.imgViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventListener.onUserCancelTapped(position);
            }
        });
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged redraws all
     * rows because no per-item change is reported.
     */
    public void update(ArrayList<GroupContact> selectedUsers) {
        this.groupContactsArray = selectedUsers;
        notifyDataSetChanged();
    }

    public class VideoContactHolder extends RecyclerView.ViewHolder {

        private CircleImageView imageProfile, imgViewCancel;
        private TextView txtName;

        public VideoContactHolder(@NonNull View itemView) {
            super(itemView);
            imageProfile = itemView.findViewById(R.id.image_profile);
            imgViewCancel = itemView.findViewById(R.id.imgViewCancel);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }

    /**
     * Receives the index of the row whose cancel image was tapped.
     */
    public interface ParticipantsEventListener {
        void onUserCancelTapped(int position);
    }

}
