/*
 * Shows missed-call senders as a numbered list, one text row per MissCallUser. The adapter reads
 * the caller's list directly, so that list's size and order decide the rows.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.MissCallUser;

import java.util.ArrayList;

public class DoctorQueueListAdapter extends RecyclerView.Adapter<DoctorQueueListAdapter.QueueHOlder> {

    private Context context;
    private ArrayList<MissCallUser> missCallUsers;

    public DoctorQueueListAdapter(Context context, ArrayList<MissCallUser> missCallUsers) {
        this.context = context;
        this.missCallUsers = missCallUsers;
    }

    @Override
    public int getItemCount() {
        return missCallUsers.size();
    }

    @Override
    public QueueHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_queue, parent, false);
        return new QueueHOlder(view);
    }

    @Override
    public void onBindViewHolder(QueueHOlder holder, int position) {
        final MissCallUser missCall = missCallUsers.get(position);
        // position+1 is evaluated as integer addition before string concatenation, so the row at
        // position 2 reads "3. " followed by the sender name.
        holder.txtName.setText(position+1 + ". " + missCall.getSenderName());
    }

    public class QueueHOlder extends RecyclerView.ViewHolder {

        private TextView txtName;

        public QueueHOlder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
