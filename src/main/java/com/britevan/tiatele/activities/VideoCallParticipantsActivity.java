/*
 * Lets the user pick contacts for a group video call and opens the call once the socket layer
 * reports a room id. onCreate wires the views, registers a receiver, asks the socket for the users
 * list and builds two lists from the shared selectedUsers list: all users from the app-wide store,
 * and a horizontal strip of the picked ones. The floating button sends the picked ids to the
 * socket, and a GROUP_CALL_INITIATED or GROUP_CALL_JOINED broadcast carrying a broadcast_id then
 * starts the Jitsi screen and closes this one. The receiver is dropped in onStop and rebuilt in
 * onResume, and Jitsi host callbacks are passed on to the SDK delegate.
 */
package com.britevan.tiatele.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.modules.core.PermissionListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.VideoCallParticipantsAdapter;
import com.britevan.tiatele.adapters.VideoCallSelectedAdapter;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.GroupContact;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONArray;

/**
 * Implements the Jitsi Meet host interface, and destroy, permission-result and activity-result
 * callbacks are forwarded to JitsiMeetActivityDelegate further down.
 */
public class VideoCallParticipantsActivity extends BaseActivity implements JitsiMeetActivityInterface {

    private VideoCallParticipantsAdapter callParticipantsAdapter;
    private VideoCallSelectedAdapter callSelectedAdapter;
    private RecyclerView recyclerView, recyclerSelectedList;
    private boolean isLoading = false;
    private BroadcastReceiver broadcastReceiver, receiver;

    private LinearLayout layoutJoinId;
    /**
     * Users shown in the main list, taken from the app-wide store by setAdapters and again by each
     * users-list broadcast. onUserTapped reads it by adapter position, so it must match what the
     * participants adapter shows.
     */
    private ArrayList<GroupContact> groupCallUsersArray;

    /**
     * Users picked for the call, in tap order. It is handed to the participants adapter, mirrored
     * into the selected strip and read when the call is started.
     */
    private ArrayList<GroupContact> selectedUsers;

    /**
     * Shown only while at least one user is picked (see floatingButtonVisibility).
     */
    private FloatingActionButton floatingVideoCall;

    /**
     * Custom action use to launch Jitsi Meet to have a conference.
     */
    public static final String ACTION_JITSI_MEET_CONFERENCE = "org.jitsi.meet.CONFERENCE";

    /**
     * Extra key under which the {@link JitsiMeetConferenceOptions} are passed with the
     * conference {@code Intent}.
     */
    public static final String JITSI_MEET_CONFERENCE_OPTIONS
            = "JitsiMeetConferenceOptions";

    /**
     * Offset sent with the users-list fetch. It is reset to the size of the loaded list in
     * setAdapters and on each GROUP_CALL_USERSLIST broadcast.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initControls and setAdapters because it creates selectedUsers
        // and finds the button they use. The receiver is registered before setDatas sends the
        // fetch, so the reply is not missed. Broadcasts are delivered on the main thread only
        // after onCreate returns, so setAdapters has built both adapters before the receiver can
        // touch them.
        setContentView(R.layout.activity_videocall_participants);

        setToolBar(getResources().getString(R.string.add_participants));
        setNavigationDrawer();
        initViews();
        initControls();
        registerBroadcast();
        setDatas();
        setAdapters();
    }

    private void setDatas() {

        // Starts SocketService when the socket is down, then requests the users list. The reply
        // comes back as a GROUP_CALL_USERSLIST broadcast.
        if (!SocketConnection.isConnected()) {
            Intent intent = new Intent(this, SocketService.class);
            startService(intent);
        }
        // totalCount is still 0 here because setAdapters runs after this method.
        SocketConnection.fetchVideoCallUsersList(String.valueOf(totalCount), "", true);
    }


    private void initViews() {
        // Must exist before setAdapters passes it to the participants adapter and before any tap
        // reads it.
        selectedUsers = new ArrayList<>();
        floatingVideoCall = findViewById(R.id.floatingVideoCall);
        layoutJoinId = findViewById(R.id.layoutJoinId);
    }

    private void initControls() {
        floatingVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Invitee ids go into the array in the order they were selected. The call screen
                // opens only later, when a GROUP_CALL_INITIATED or GROUP_CALL_JOINED broadcast
                // carries a broadcast_id.
                JSONArray users = new JSONArray();

                for (int i = 0; i < selectedUsers.size(); i++) {
                    users.put(selectedUsers.get(i).getId());
                }
                SocketConnection.initiateGroupCall(Session.getUserId(), Session.getUserName(), users, "0");

            }
        });


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerSelectedList = findViewById(R.id.recyclerSelectedList);
        recyclerSelectedList.setHasFixedSize(true);
        // Horizontal strip of picked users, hidden or shown by onUserTapped.
        recyclerSelectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Builds a dialog that asks for a group id. Join sends the typed text to joinExistingMeeting
     * only while the socket is connected. Otherwise it calls connect and leaves the dialog open,
     * so the user can press Join again.
     */
    private void showGroupIdDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contactWithView = LayoutInflater.from(this).inflate(R.layout.dialog_join_group, null);
        builder.setView(contactWithView);

        EditText editTextGroupId = contactWithView.findViewById(R.id.editTextGroupId);
        MaterialButton btnJoin = (MaterialButton) contactWithView.findViewById(R.id.btnJoin);

        final Dialog dialog = builder.create();

        // The transparent window background lets the inflated layout's own shape show, and the
        // soft-input mode opens the keyboard with the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SocketConnection.isConnected()) {
                    Utils.showSoftKeyboard(editTextGroupId, VideoCallParticipantsActivity.this);
                    editTextGroupId.requestFocus();
                    dialog.dismiss();

                    // The server's answer arrives as a GROUP_CALL_JOINED broadcast, which the
                    // receiver turns into a call.
                    SocketConnection.joinExistingMeeting(editTextGroupId.getText().toString());
                } else {
                    SocketConnection.connect();
                }

            }
        });

    }


    /**
     * Stores the id in Session and builds the room as the Jitsi URL plus "/" plus the id. For id
     * "abc" the room is getJitsiUrl() + "/abc". Camera and microphone start on, chat is disabled,
     * picture-in-picture is enabled and the welcome page is skipped.
     */
    private void intiateGroupCall(String broadcast_id) {

        Session.setEmergencyId(broadcast_id);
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
        // Session flags are set before the call screen starts, so that screen can read them.
        Session.setIsGroupCall(true);
        Session.setIsCalling(true);

        Intent jitsiIntent=new Intent(this, JitsyVideoViewActivity.class);
        jitsiIntent.setAction(ACTION_JITSI_MEET_CONFERENCE);
        jitsiIntent.putExtra(JITSI_MEET_CONFERENCE_OPTIONS,options);
        startActivity(jitsiIntent);
        // Finishing removes this picker from the back stack, so leaving the call does not return
        // here.
        finish();
    }

    private void setAdapters() {

        groupCallUsersArray = TiaPerpheralApp.getInstance().getAllGroupUsersList();
        // The size of the loaded list becomes the offset for later fetches.
        totalCount = groupCallUsersArray.size();

        callParticipantsAdapter = new VideoCallParticipantsAdapter(this, groupCallUsersArray, selectedUsers, new VideoCallParticipantsAdapter.ParticipantsEventListener() {
            @Override
            public void onUserTapped(int position, boolean status) {

                // status true adds the tapped user and false removes the first equal element. Both
                // adapters are then refreshed. For example, picking A then B gives [A, B], shows
                // the strip and slides the button up; unpicking both hides the strip and the
                // button.
                if (status) {
                    selectedUsers.add(groupCallUsersArray.get(position));
                } else {
                    selectedUsers.remove(groupCallUsersArray.get(position));
                }

                callSelectedAdapter.update(selectedUsers);
                callParticipantsAdapter.update(groupCallUsersArray, selectedUsers);
                recyclerSelectedList.setVisibility(selectedUsers.size() > 0 ? View.VISIBLE : View.GONE);
                floatingButtonVisibility();
            }
        });
        recyclerView.setAdapter(callParticipantsAdapter);

        // Starts with an empty list and gets its contents from update after each tap.
        callSelectedAdapter = new VideoCallSelectedAdapter(this, new ArrayList<>(), new VideoCallSelectedAdapter.ParticipantsEventListener() {
            @Override
            public void onUserCancelTapped(int position) {

                // position indexes into selectedUsers, so the strip's order must match that list.
                selectedUsers.remove(selectedUsers.get(position));
                callSelectedAdapter.update(selectedUsers);
                callParticipantsAdapter.update(groupCallUsersArray, selectedUsers);
                floatingButtonVisibility();
            }
        });
        recyclerView.setAdapter(callParticipantsAdapter);
        recyclerSelectedList.setAdapter(callSelectedAdapter);

    }

    /**
     * The slide-up animation is attached only when the button is not already visible, so picking a
     * second user does not replay it. An empty selection hides the button.
     */
    private void floatingButtonVisibility() {
        Animation slideUpAnimation;

        slideUpAnimation = AnimationUtils.loadAnimation(VideoCallParticipantsActivity.this, R.anim.bottom_up);

        if (selectedUsers.size() > 0) {
            if (floatingVideoCall.getVisibility() != View.VISIBLE) {
                floatingVideoCall.setAnimation(slideUpAnimation);
                floatingVideoCall.show();
            }
        } else {
            floatingVideoCall.hide();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onStop sets receiver to null, so coming back to the screen registers it again. On the
        // first resume after onCreate the receiver already exists, so it is not registered twice.
        if (receiver == null) {
            registerBroadcast();
        }


    }

    private void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // RECEIVER_NOT_EXPORTED below limits delivery to broadcasts from inside the app.
                switch (action) {
                    case SocketService.GROUP_CALL_USERSLIST:

                        groupCallUsersArray = TiaPerpheralApp.getInstance().getAllGroupUsersList();
                        // Refreshes the fetch offset to the size of the newly loaded list.
                        totalCount = groupCallUsersArray.size();

                        callParticipantsAdapter.update(TiaPerpheralApp.getInstance().getAllGroupUsersList(), selectedUsers);
                        break;

                    case SocketService.GROUP_CALL_INITIATED:
                    case SocketService.GROUP_CALL_JOINED:

                        // A broadcast without broadcast_id leaves the screen unchanged.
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

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The null check stops a second unregister, and the reset tells onResume to register
        // again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the Jitsi SDK release what it holds for this host activity.
        JitsiMeetActivityDelegate.onHostDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the Jitsi SDK so it can finish its pending requests.
        JitsiMeetActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the Jitsi SDK.
        JitsiMeetActivityDelegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without calling the superclass handler.
        finish();
    }
}
