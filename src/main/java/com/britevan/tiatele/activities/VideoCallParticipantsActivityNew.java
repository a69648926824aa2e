/*
 * Conference-call screen that lists users grouped by role in an expandable list, with a search
 * box, a summary of picked names, a Call Now button and a link to the join-by-id screen. setData
 * asks the socket for users. Each GROUP_CALL_USERSLIST broadcast rebuilds groupMemberList (role
 * names in order) and childmemberList (role name to users), the two collections the adapter was
 * built on; they are cleared and refilled in place and the adapter is then notified. Picks are
 * gathered in selectedUsers and sent by Call Now. A GROUP_CALL_INITIATED or GROUP_CALL_JOINED
 * broadcast with a broadcast_id then opens the Jitsi screen and finishes this one.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.VideoCallParticipantExpandableListAdapter;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.GroupContactNew;
import com.britevan.tiatele.models.GroupUser;
import com.britevan.tiatele.utilities.OnSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONArray;

public class VideoCallParticipantsActivityNew extends BaseActivity {

    private ExpandableListView usersExpandableList;
    private VideoCallParticipantExpandableListAdapter adapter;
    /**
     * Maps each role name to the users shown under it. Search replaces these lists with filtered
     * copies.
     */
    private HashMap<String, ArrayList<GroupUser>> childmemberList = new HashMap<>();
    /**
     * Role names in display order. The adapter's group positions index into this list.
     */
    private ArrayList<String> groupMemberList = new ArrayList<>();
    /**
     * Unfiltered data from the last users-list broadcast. filterData always starts from it, so
     * clearing the search brings every user back.
     */
    private ArrayList<GroupContactNew> groupContactNewArrayList = new ArrayList<>();
    private MaterialButton btnJoinWithID, btnCallNow;
    private BroadcastReceiver receiver;
    private EditText search;
    private TextView textSelectedUsers;

    /**
     * Picks in tap order, which is also the order of the names in the summary.
     */
    private ArrayList<GroupUser> selectedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_participants_new);

        setToolBar(getResources().getString(R.string.conference_call));
        setNavigationDrawer();


        initViews();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on the first resume and unregistered in onDestroy, so the answer to a join by
        // id reaches this screen under the join screen.
        if (receiver == null) {
            registerBroadcast();
        }

    }

    private void setData() {
        // Starts SocketService when the socket is down, then requests the grouped users. The reply
        // arrives as GROUP_CALL_USERSLIST.
        if (!SocketConnection.isConnected()) {
            Intent intent = new Intent(this, SocketService.class);
            startService(intent);
        }

        SocketConnection.fetchUsersMobileNew(true);
    }

    private void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {

                    case SocketService.GROUP_CALL_USERSLIST:
                        groupContactNewArrayList = TiaPerpheralApp.getInstance().getAllGroupUsersNewList();
                        // Both display collections are emptied before refilling, so a repeated
                        // broadcast does not duplicate roles.
                        groupMemberList.clear();
                        childmemberList.clear();

                        for (GroupContactNew contactNew : groupContactNewArrayList) {
                            groupMemberList.add(contactNew.getRolename());
                            childmemberList.put(contactNew.getRolename(), contactNew.getUsers());
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case SocketService.GROUP_CALL_INITIATED:
                    case SocketService.GROUP_CALL_JOINED:

                        if (intent.hasExtra("broadcast_id")) {
                            String broadcast_id = intent.getStringExtra("broadcast_id");
                            intiateGroupCall(broadcast_id);
                        }

                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(SocketService.GROUP_CALL_USERSLIST);
        intentFilter.addAction(SocketService.GROUP_CALL_INITIATED);
        intentFilter.addAction(SocketService.GROUP_CALL_JOINED);

        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Keeps only users whose name contains the text, ignoring case, and drops roles with no match.
     * For example, "jo" keeps "John" and "JOAN" under their roles. Empty text keeps every user but
     * still drops roles that have no users. Each role gets a new filtered list, so
     * groupContactNewArrayList itself is not changed.
     */
    private void filterData(String text) {
        ArrayList<GroupContactNew> temp = new ArrayList<>();

        groupMemberList.clear();
        childmemberList.clear();

        temp.addAll(groupContactNewArrayList);

        for (GroupContactNew contact : temp) {
            ArrayList<GroupUser> filterUsers = new ArrayList<>();
            for (GroupUser user : contact.getUsers()) {
                if (user.getUserName().toLowerCase().contains(text.toLowerCase()))
                    filterUsers.add(user);
            }
            if (filterUsers.size() > 0) {
                groupMemberList.add(contact.getRolename());
                childmemberList.put(contact.getRolename(), filterUsers);
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // Unregistered here rather than in onStop, so the receiver stays live while the join
            // screen is on top.
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initViews() {

        usersExpandableList = findViewById(R.id.expandableListAddNewMember);
        btnJoinWithID = findViewById(R.id.btn_joinCall);
        textSelectedUsers = findViewById(R.id.text_selectedUsers);
        btnCallNow = findViewById(R.id.btnCallNow);

        search = (EditText) findViewById(R.id.edit_search);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters, then expands every remaining group so the matches are visible without
                // tapping.
                filterData(s.toString());
                expandAll();
            }
        });

        btnCallNow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Collects the picked ids in tap order. With no picks an empty array is sent.
                JSONArray users = new JSONArray();

                for (int i = 0; i < selectedUsers.size(); i++) {
                    users.put(selectedUsers.get(i).getId());
                }
                SocketConnection.initiateGroupCall(Session.getUserId(), Session.getUserName(), users, "0");
            }
        });

        btnJoinWithID.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the join-by-id screen on top of this one, which stays open to receive the
                // call broadcast.
                Intent intent = new Intent(VideoCallParticipantsActivityNew.this, JoinWithMeetingIDActivity.class);
                startActivity(intent);
            }
        });

        adapter = new VideoCallParticipantExpandableListAdapter(groupMemberList, childmemberList, VideoCallParticipantsActivityNew.this, new VideoCallParticipantExpandableListAdapter.VideoCallParticipantEventListener() {
            @Override
            public void onMemberTapped(GroupUser user, boolean flag) {
                // flag true adds the user and false removes the first equal element. The summary
                // is rebuilt with a comma after each name, e.g. "Ann,Bob,", and becomes empty when
                // nothing is picked. The adapter is then redrawn.
                if (flag) {
                    selectedUsers.add(user);
                } else {
                    selectedUsers.remove(user);
                }

                String names = "";
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        names += selectedUsers.get(i).getUserName() + ",";
                    }
                }
                textSelectedUsers.setText(names);
                adapter.notifyDataSetChanged();
            }
        });
        usersExpandableList.setAdapter(adapter);
    }

    private void expandAll() {
        // Reads the group count after filtering, so only the roles currently shown are expanded.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            usersExpandableList.expandGroup(i);
        }
    }

    /**
     * Same flow as the older picker, but the id is stored with setEmergencyGroupId. The intent
     * reuses the action and extra-key constants from VideoCallParticipantsActivity, so
     * JitsyVideoViewActivity reads the options the same way.
     */
    private void intiateGroupCall(String broadcast_id) {

        Session.setEmergencyGroupId(broadcast_id);
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setDisplayName(Session.getUserName());

        Log.d("italysocket", (Session.getJitsiUrl() + "/" + broadcast_id));

        Log.d("CHECKCHECK", "intiateGroupCall: ");
        JitsiMeetConferenceOptions options
                = new JitsiMeetConferenceOptions.Builder()
                .setRoom((Session.getJitsiUrl() + "/" + broadcast_id))
                .setUserInfo(userInfo)
                .setVideoMuted(false)
                .setAudioMuted(false)
                .setWelcomePageEnabled(false)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("pip.enabled", true)
                .build();


        Log.d("CHECKCHECK", "JitsiMeetConferenceOptions: ");
        Session.setIsGroupCall(true);
        Session.setIsCalling(true);

        Intent jitsiIntent=new Intent(this, JitsyVideoViewActivity.class);
        jitsiIntent.setAction(VideoCallParticipantsActivity.ACTION_JITSI_MEET_CONFERENCE);
        jitsiIntent.putExtra(VideoCallParticipantsActivity.JITSI_MEET_CONFERENCE_OPTIONS,options);
        startActivity(jitsiIntent);
        // Finishing here removes the picker from the back stack once the call screen is open.
        finish();
    }

}
