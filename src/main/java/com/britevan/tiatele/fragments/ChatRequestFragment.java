/*
 * Shows the pending chat requests and lets the user accept or reject each one. onResume clears the
 * chat-request notification and asks SocketConnection for the list. The list itself only arrives
 * through a CHAT_REQUEST_LIST broadcast, which the receiver registered in onStart hands to the
 * adapter. That receiver is unregistered in onStop. chatRequestArrayList is set only by that
 * broadcast, and the adapter's accept and reject positions index into it. Accepting opens
 * ChatActivity with the chosen request. Rejecting asks for confirmation, sends the request's
 * broadcast id over the socket and fetches the list again.
 */
package com.britevan.tiatele.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.activities.ChatActivity;
import com.britevan.tiatele.adapters.ChatRequestAdapter;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestFragment extends BaseFragment {

    private TextView txtNoData;
    private View view;
    private RecyclerView recyclerView;
    private ChatRequestAdapter chatRequestAdapter;
    private ArrayList<ChatRequest> chatRequestArrayList;
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so container layout params are not applied.
        view = inflater.inflate(R.layout.fragment_recent_chat_thread, null);
        // initViews must run first, because initControls attaches the adapter to the RecyclerView
        // it finds.
        initViews();
        initControls();
        return view;
    }

    private void removeChatNotifications() {
        if (getActivity() != null) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification posted under CHAT_REQUEST_ID, so it goes away once the list
            // is on screen.
            notificationManager.cancel(AppConstants.CHAT_REQUEST_ID);
        }
    }

    @Override
    protected int getFragmentLayout() {
        // The view comes from onCreateView, which inflates its own layout.
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop, so list updates are handled only while the
        // fragment is started.
        registerBroadcast();
    }

    @Override
    public void onResume(){
        super.onResume();
        removeChatNotifications();
        // Without a socket connection nothing is fetched, and the screen keeps the last list it
        // received.
        if(!isSocketConnection()){
            return;
        }
        SocketConnection.fetchChatRequests();
    }

    private void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case SocketService.CHAT_REQUEST_LIST:
                        if (intent.hasExtra("chat_requests")) {
                            // The whole list is replaced rather than merged, so adapter positions
                            // keep matching the list used by the accept and reject handlers.
                            chatRequestArrayList = intent.getParcelableArrayListExtra("chat_requests");
                            chatRequestAdapter.update(chatRequestArrayList);
                            // An empty list shows the "No Chat Requests" text; for example, three
                            // requests hide it.
                            txtNoData.setVisibility(chatRequestArrayList.size() != 0?View.GONE:View.VISIBLE);
                        }
                        break;
                    case SocketService.NEW_CHAT_REQUEST:
                        // A new request refetches the full list instead of inserting one item.
                        SocketConnection.fetchChatRequests();
                        break;
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        // A fresh or restored socket connection also triggers a refetch, so
                        // requests missed while disconnected appear.
                        SocketConnection.fetchChatRequests();
                        break;
                    case "com.britevan.rapidresponzcph.Services.socketReconnected":
                        SocketConnection.fetchChatRequests();
                        break;
                }
            }
        };


        // The filter has to name every action the switch handles, or that case never fires.
        IntentFilter filter = new IntentFilter(SocketService.NEW_CHAT_REQUEST);
        filter.addAction(SocketService.CHAT_REQUEST_LIST);
        filter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketReconnected");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver != null) {
            // Removes the receiver registered in onStart, which stops list updates while the
            // fragment is stopped.
            getActivity().unregisterReceiver(receiver);
        }

    }

    private void initViews() {
        txtNoData = view.findViewById(R.id.txtNoData);
        txtNoData.setText("No Chat Requests");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initControls() {
        // The adapter starts with an empty list and is filled by the first CHAT_REQUEST_LIST
        // broadcast.
        chatRequestAdapter = new ChatRequestAdapter(getActivity(), new ArrayList<>(), new ChatRequestAdapter.ChatRequestEventListener() {
            @Override
            public void onChatAcceptTapped(int position) {
                if(!isSocketConnection()){
                    return;
                }
                // The selected ChatRequest itself goes to ChatActivity as a Parcelable extra under
                // "chat_request".
                startActivity(new Intent(getActivity(), ChatActivity.class).
                        putExtra("chat_request", (Parcelable) chatRequestArrayList.get(position)));
            }

            @Override
            public void onChatRejectTapped(int position) {
                rejectChatRequest(position);
            }
        });
        recyclerView.setAdapter(chatRequestAdapter);

    }

    private void rejectChatRequest(int position) {
        final ChatRequest chatRequest = chatRequestArrayList.get(position);

        @SuppressLint("InflateParams") View views = LayoutInflater.from(getActivity()).inflate(R.layout.confirmation_screen, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(views);

        Button btnOk = views.findViewById(R.id.btnOk);
        Button btnCancel = views.findViewById(R.id.btnCancel);
        TextView txtHead = (TextView) views.findViewById(R.id.txtHead);
        TextView txtHeadData = (TextView) views.findViewById(R.id.txtHeadData);
        txtHeadData.setText(getResources().getString(R.string.reject));
        txtHead.setText(getResources().getString(R.string.reject_chat_request));
        // The transparent window background lets the confirmation layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the JSON is built, so it closes even if building the
                // payload fails.
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject();
                    // The server identifies the request by its broadcast id, read from the
                    // request captured when the dialog was opened.
                    jsonObject.put("broadcast_id", chatRequest.getBroadcastId());

                    SocketConnection.rejectChatRequestFromDoctor(jsonObject.toString());
                    // The list is refetched right after the reject, so the rejected request should
                    // drop out once the server replies.
                    SocketConnection.fetchChatRequests();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }
}
