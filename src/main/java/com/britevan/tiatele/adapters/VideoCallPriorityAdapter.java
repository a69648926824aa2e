/*
 * Lists Contact entries in a RecyclerView, one list_doctor_item row each, and reports a tap on any
 * row to the VideoCallEventListener given to the constructor. The row count follows the size of
 * the list passed in. Binding only attaches the click handler and writes no contact fields into
 * the row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Contact;

import java.util.ArrayList;

public class VideoCallPriorityAdapter extends RecyclerView.Adapter<VideoCallPriorityAdapter.VideoCallHolder> {

    private Context context;
    /**
     * Held by reference, so getItemCount reads whatever size the caller's list has when the
     * RecyclerView lays out.
     */
    private ArrayList<Contact> contactArrayList;
    private VideoCallEventListener eventListener;

    public VideoCallPriorityAdapter(Context context, ArrayList<Contact> contactArrayList, VideoCallEventListener eventListener) {
        this.contactArrayList = contactArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    @NonNull
    @Override
    public VideoCallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_doctor_item, parent, false);
        return new VideoCallHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoCallHolder holder, int position) {
        // The callback carries no position or contact, so every row raises the same onDoctorTapped
        // event.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventListener.onDoctorTapped();
            }
        });
    }


    public class VideoCallHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutDoctor;
        private TextView textName;

        public VideoCallHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host screen to react to a tap on a row.
     */
    public interface VideoCallEventListener {
        void onDoctorTapped();
    }

}
