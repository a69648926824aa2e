/*
 * Shows pending chat requests, one row per ChatRequest, with the member name, the doc name and a
 * time. Accept and Reject taps are reported by position to a ChatRequestEventListener. The list is
 * held by reference, and update swaps it and redraws all rows.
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
import com.britevan.tiatele.models.ChatRequest;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class ChatRequestAdapter extends RecyclerView.Adapter<ChatRequestAdapter.ChatRequestHolder> {


    private Context context;
    private ArrayList<ChatRequest> chatRequestArrayList;
    private ChatRequestEventListener requestEventListener;

    public ChatRequestAdapter(Context context, ArrayList<ChatRequest> chatRequestArrayList, ChatRequestEventListener requestEventListener) {
        this.context = context;
        this.chatRequestArrayList = chatRequestArrayList;
        this.requestEventListener = requestEventListener;
    }

    @Override
    public int getItemCount() {
        return chatRequestArrayList.size();
    }

    @NonNull
    @Override
    public ChatRequestHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_request, viewGroup, false);
        return new ChatRequestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRequestHolder holder, int i) {
        ChatRequest chatRequest = chatRequestArrayList.get(i);
        holder.txtViewName.setText(chatRequest.getMemberName());
        holder.txtDocName.setText(chatRequest.getDocName());
        // Same conversion as the recent-chat list: the input is parsed as yyyy-MM-dd HH:mm:ss and
        // only the hh:mm a time of day is shown.
        holder.textTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", chatRequest.getCreatedAt(), "hh:mm a"));
        // Both buttons report the position captured at bind time, and the listener must resolve it
        // against the list this adapter currently holds.
        holder.btnAccept.setOnClickListener(view -> requestEventListener.onChatAcceptTapped(i));
        holder.btnReject.setOnClickListener(view -> requestEventListener.onChatRejectTapped(i));

    }

    public void update(ArrayList<ChatRequest> chatRequestArrayList) {
        this.chatRequestArrayList = chatRequestArrayList;
        // Redraws every row so that each button gets a listener with its new position.
        notifyDataSetChanged();
    }

    public class ChatRequestHolder extends RecyclerView.ViewHolder {
        /**
         * The accept and reject controls are TextViews that act as buttons through their click
         * listeners.
         */
        private TextView txtViewName, txtDocName, textTime, btnReject, btnAccept;

        public ChatRequestHolder(@NonNull View itemView) {
            super(itemView);
            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            textTime = itemView.findViewById(R.id.textTime);
            btnReject = itemView.findViewById(R.id.btnReject);
            btnAccept = itemView.findViewById(R.id.btnAccept);
        }
    }

    /**
     * Each callback receives the adapter position of the request row that was tapped.
     */
    public interface ChatRequestEventListener {
        void onChatAcceptTapped(int i);

        void onChatRejectTapped(int i);
    }
}
