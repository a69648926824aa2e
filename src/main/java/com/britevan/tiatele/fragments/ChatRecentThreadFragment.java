/*
 * Shows the list of recent chat threads and opens a chat when one is tapped. onResume asks
 * SocketConnection for recent chats if isSocketConnection passes, and the answer arrives as a
 * CHAT_RECENT broadcast carrying a parcelable list that replaces the adapter's data. The receiver
 * lives from onStart to onStop and also refetches on socket connect, reconnect and each incoming
 * chat message. A tap stores the doctor's id and name in Session, then starts ChatActivity with
 * the from_chat_history extra.
 */
package com.britevan.tiatele.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.ChatActivity;
import com.britevan.tiatele.adapters.ChatRecentAdapter;
import com.britevan.tiatele.models.ChatRecent;

import java.util.ArrayList;

public class ChatRecentThreadFragment extends BaseFragment {

    private View view;
    private TextView txtNoData;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ChatRecentAdapter chatRecentAdapter;
    private ArrayList<ChatRecent> chatRecentArrayList;
    private BroadcastReceiver receiver;

    @Override
    protected int getFragmentLayout() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container; initViews must run before initControls, which sets the adapter on
        // recyclerView.
        view = inflater.inflate(R.layout.fragment_recent_chat_thread, null);
        initViews();
        initControls();
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        registerBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isSocketConnection fails no request is sent and the list keeps whatever it last
        // showed.
        if (!isSocketConnection())
            return;
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        SocketConnection.fetchRecentChats();
    }

    private void registerBroadcast() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.socketReconnected":
                    // Each of these actions triggers a new fetch with the spinner shown; the
                    // result comes back as CHAT_RECENT.
                    case SocketService.CHAT_MESSAGE_RECEIVE:
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        progressBar.setVisibility(View.VISIBLE);
                        SocketConnection.fetchRecentChats();
                        break;
                    case SocketService.CHAT_RECENT:
                        progressBar.setVisibility(View.GONE);
                        if (intent.hasExtra("chat_recent")) {
                            // The field is replaced, not merged, and the click handler reads it,
                            // so row positions index the list last passed to the adapter. A
                            // broadcast without the extra only hides the spinner.
                            chatRecentArrayList = intent.getParcelableArrayListExtra("chat_recent");
                            chatRecentAdapter.update(chatRecentArrayList);
                            txtNoData.setVisibility(chatRecentArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(SocketService.CHAT_RECENT);
        filter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketReconnected");
        filter.addAction(SocketService.CHAT_MESSAGE_RECEIVE);
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with registration in onStart, so each visible period has exactly one registered
        // receiver.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    private void initViews() {
        chatRecentArrayList = new ArrayList<>();
        txtNoData = view.findViewById(R.id.txtNoData);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initControls() {
        // The adapter starts empty; rows appear only after the first CHAT_RECENT broadcast.
        chatRecentAdapter = new ChatRecentAdapter(getActivity(), new ArrayList<>(),
                position -> {
                    if (!isSocketConnection())
                        return;
                    Session.setChatReceiverId(chatRecentArrayList.get(position).getDoctorId());
                    Session.setChatDoctorName(chatRecentArrayList.get(position).getDocName());
                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("from_chat_history", true));
                });
        recyclerView.setAdapter(chatRecentAdapter);
    }

}
