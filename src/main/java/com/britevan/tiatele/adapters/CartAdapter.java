/*
 * Lists online users as cart rows with a user name, a cart id and a call icon that shows online,
 * idle or offline. The status is copied into each holder at bind time and checked again on tap, so
 * only online or idle rows reach onConnectCartTapped. The chat icon forwards its bound position to
 * onChatTapped whatever the status is. update swaps the list and redraws all rows.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.models.OnlineUser;
import com.britevan.tiatele.utilities.OnSingleClickListener;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.EventHolder> {

    private ArrayList<OnlineUser> eventArrayList;
    private Context context;
    private EventActions eventActions;
    private String onlineUsersData = "";

    public CartAdapter(Context context, ArrayList<OnlineUser> eventArrayList, EventActions events) {
        this.eventArrayList = eventArrayList;
        this.eventActions = events;
        this.context = context;
    }

    @Override
    public EventHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_new_cart_item, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int position) {
        final OnlineUser cart = eventArrayList.get(position);
        holder.doctorName.setText(cart.getUserName());
        holder.hospitalName.setText(cart.getCartId());

        // An empty status resets holder.onlineStatus to "" and shows the offline icon.
        if (!TextUtils.isEmpty(cart.getOnlineStatus())) {
            holder.onlineStatus = cart.getOnlineStatus();
            // Any other non-empty value, such as "busy", falls to the default case and gets the
            // offline icon.
            switch (holder.onlineStatus) {
                case "online":
                    holder.acceptButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_online));
                    break;
                case "idle":
                    holder.acceptButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_idle));
                    break;
                default:
                    holder.acceptButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
                    break;
            }
        } else {
            holder.onlineStatus = "";
            holder.acceptButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_offline));
        }

        // The position is read from the holder at tap time and NO_POSITION is rejected, so a tap
        // during a removal or move does not report -1 or an outdated index.
        holder.acceptButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // contentEquals compares characters, so a status matches only its exact lowercase
                // text.
                if ((holder.onlineStatus.contentEquals("online") || holder.onlineStatus.contentEquals("idle"))
                        && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    eventActions.onConnectCartTapped(holder.getAdapterPosition());
            }
        });

        holder.imgChat.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // This uses the position captured at bind time rather than getAdapterPosition, so
                // if items move without a rebind it can name a different entry.
                eventActions.onChatTapped(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }

    /**
     * The new list is stored by reference and every row is rebound, which also refreshes each
     * holder's copied status.
     */
    public void update(ArrayList<OnlineUser> eventArrayList) {
        this.eventArrayList = eventArrayList;
        notifyDataSetChanged();
    }

    public class EventHolder extends RecyclerView.ViewHolder {

        RelativeLayout bodyLayout;
        TextView doctorName, hospitalName;
        ImageView acceptButton, imgChat;
        /**
         * Starts empty so a tap before any bind counts as offline and is ignored.
         */
        String onlineStatus = "";

        public EventHolder(View view) {
            super(view);
            bodyLayout = view.findViewById(R.id.eventLayout);
            doctorName = view.findViewById(R.id.textName);
            acceptButton = view.findViewById(R.id.acceptButton);
            hospitalName = view.findViewById(R.id.textHospitalName);
            imgChat = view.findViewById(R.id.imgChat);
        }

    }

    public interface EventActions {
        void onConnectCartTapped(int pos);

        void onChatTapped(int pos);
    }
}
