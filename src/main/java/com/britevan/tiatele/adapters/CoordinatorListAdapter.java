/*
 * Lists coordinators with name, email, organisation, attending technician and a call icon that
 * shows online or busy, and lets each row expand a nested list of queued MissCallUser entries.
 * Tapping the down arrow expands the row, records its holder and calls onQueueTapped. A later
 * updateQueueList call puts a DoctorQueueListAdapter into that recorded holder's nested list.
 * Rebinding a row collapses it and detaches its nested adapter, so recycled views never show
 * another coordinator's queue. Call and queue taps report the position the row was bound at.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.MissCallUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CoordinatorListAdapter extends RecyclerView.Adapter<CoordinatorListAdapter.CoordinatorHolder> {

    /**
     * Held by reference from the constructor or update; count and bind read it directly.
     */
    private ArrayList<Coordinator> contactArrayList;
    private Context context;
    /**
     * Holder of the row whose queue was last opened with the down arrow. It is null until a row is
     * opened, or once that holder is bound again, and updateQueueList fills only this holder.
     */
    private CoordinatorHolder doctorHolder;
    private CoordinatorListEventListener eventListener;

    /**
     * Replaces the list and rebinds all rows, which collapses every expanded row and drops the
     * recorded holder once that holder is rebound.
     */
    public void update(ArrayList<Coordinator> doctorsArrayList) {
        this.contactArrayList = doctorsArrayList;
        notifyDataSetChanged();
    }

    public CoordinatorListAdapter(Context context, ArrayList<Coordinator> arrayList, CoordinatorListEventListener eventListener) {
        this.contactArrayList = arrayList;
        this.context = context;
        this.eventListener = eventListener;
    }


    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    @Override
    public CoordinatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_coordinator, parent, false);
        return new CoordinatorHolder(view);
    }

    @Override
    public void onBindViewHolder(CoordinatorHolder holders, int position) {
        final Coordinator coordinator = contactArrayList.get(position);
        holders.textDocName.setText(coordinator.getCoordinator_name());
        holders.textEmail.setText(coordinator.getEmail());
        holders.textHospital.setText(coordinator.getOrg_name());
        holders.txtAttendingTech.setText(coordinator.getAttending_technician());
        if (holders == doctorHolder) {
            doctorHolder = null;
        }
        // Every bind starts collapsed with no nested adapter, because the holder may have been
        // expanded for a different coordinator before it was recycled.
        holders.imgArrowDown.setVisibility(View.VISIBLE);
        holders.layoutQueueData.setVisibility(View.GONE);
        holders.recyclerView.setAdapter(null);

        // Only "0" (online icon) and "1" (busy icon) change the drawable. getBusy must be
        // non-null, because a switch on a null String throws NullPointerException.
        switch (coordinator.getBusy()) {
            case "0":
                holders.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_online));
                break;
            case "1":
                holders.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_busy));
                break;

        }

        // Reports the position captured when this row was bound, not the row's current adapter
        // position.
        holders.imgCallOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onCallTapped(position);
            }
        });
        // Expands the row before asking for data, and stores the holder so updateQueueList knows
        // which nested list to fill. Opening a second row moves the record to that row.
        holders.imgArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holders.imgArrowDown.setVisibility(View.GONE);
                holders.layoutQueueData.setVisibility(View.VISIBLE);
                doctorHolder = holders;
                eventListener.onQueueTapped(position);
            }
        });
        // Only collapses the views; doctorHolder still points here, so a later updateQueueList
        // still fills this hidden list.
        holders.imgArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holders.imgArrowDown.setVisibility(View.VISIBLE);
                holders.layoutQueueData.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing when no row is recorded, for example when the opened row has since been
     * rebound. Each call builds a fresh DoctorQueueListAdapter, which replaces any earlier one.
     */
    public void updateQueueList(ArrayList<MissCallUser> queuedLists) {
        if (null != doctorHolder) {
            DoctorQueueListAdapter queueListAdapter = new DoctorQueueListAdapter(context, queuedLists);
            doctorHolder.recyclerView.setAdapter(queueListAdapter);
        }

    }

    public class CoordinatorHolder extends RecyclerView.ViewHolder {
        private CircleImageView imageDoctor;
        private TextView textDocName, textEmail, textHospital, txtAttendingTech;
        private ImageView imgArrowDown, imgArrowUp, imgCallOnline;
        private RecyclerView recyclerView;
        private LinearLayout layoutQueueData;

        /**
         * As an inner class, the holder uses the adapter's context for its layout manager, so
         * holders can only be created after the constructor has stored that context.
         */
        public CoordinatorHolder(View itemView) {
            super(itemView);
            imageDoctor = itemView.findViewById(R.id.imageDoctor);
            textDocName = itemView.findViewById(R.id.textName);
            textEmail = itemView.findViewById(R.id.textEmail);
            textHospital = itemView.findViewById(R.id.textHospital);
            layoutQueueData = itemView.findViewById(R.id.layoutQueueData);
            imgArrowDown = itemView.findViewById(R.id.imgArrowDown);
            imgCallOnline = itemView.findViewById(R.id.imgCallOnline);
            imgArrowUp = itemView.findViewById(R.id.imgArrowUp);
            txtAttendingTech = itemView.findViewById(R.id.txtAttendingTech);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            // The nested list does not scroll on its own, so it moves with the outer list.
            // setHasFixedSize tells RecyclerView that changes to the nested adapter's content do
            // not alter this view's size.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Both methods receive the bound position; onQueueTapped runs after the row has already been
     * expanded.
     */
    public interface CoordinatorListEventListener {
        void onCallTapped(int postion);
        void onQueueTapped(int postion);
    }
}
