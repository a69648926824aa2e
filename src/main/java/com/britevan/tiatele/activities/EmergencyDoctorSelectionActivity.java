/*
 * Shows a list of doctors for starting a call. onCreate shows a spinner and asks the socket for
 * online doctors. The reply arrives as a USER_DATA broadcast, caught by a receiver that lives from
 * onStart to onStop, and replaces the list and the adapter's contents. ONLINE_USERS broadcasts
 * store raw presence JSON, and updateOnline turns it into each doctor's status. Tapping a doctor,
 * or the broadcast-call button, opens CallConfirmationActivity, with an empty patientId when
 * launched with from_rapid_call true.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.EmergencyDoctorListAdapter;
import com.britevan.tiatele.models.OnlineUser;
import com.britevan.tiatele.presenters.DoctorlistPresenter;
import com.britevan.tiatele.views.DoctorListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************
 * EmergencyDoctorSelectionActivity
 *
 ***********************************************************************/
public class EmergencyDoctorSelectionActivity extends BaseActivity implements DoctorListView {

    /**
     * Replaced wholesale by each USER_DATA broadcast, and read by position in the tap handler, so
     * it must match what the adapter shows.
     */
    private ArrayList<OnlineUser> doctorsArrayList = new ArrayList<>();
    private EmergencyDoctorListAdapter doctorListAdapter;
    private boolean isLoading = false;
    private DoctorlistPresenter doctorlistPresenter;
    private RecyclerView recyclerView;
    private TextView txtNoData;
    private Spinner spinnerDoctor;
    private BroadcastReceiver broadcastReceiver;
    private ProgressBar progressBar;
    /**
     * Raw JSON from the last ONLINE_USERS broadcast; until one arrives it stays empty, which makes
     * updateOnline return offline.
     */
    private String onlineUsersData = "";
    private MaterialButton txtBroadcastCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_doctor_selection);
        setToolBar(getResources().getString(R.string.call_options));
        setNavigationDrawer();
        initConnectionStatusViews();
        initViews();
        // The spinner stays visible until the USER_DATA doctor-list broadcast arrives.
        progressBar.setVisibility(View.VISIBLE);
        // Sends the request only; the result comes back as a broadcast.
        fetchOnlineUsers();
    }

    /**
     * Init the views in the View.
     */
    private void initViews(){
        txtBroadcastCall = findViewById(R.id.txtBroadcastCall);
        recyclerView = findViewById(R.id.recyclerView);
        // Set recycle view properties.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        txtNoData = findViewById(R.id.txtNoData);

        txtBroadcastCall.setOnClickListener(view -> {
            // Make a emergency call.
            Intent intent = new Intent(EmergencyDoctorSelectionActivity.this, CallConfirmationActivity.class);
            intent.putExtra("isInitiater", true);
            intent.putExtra("callFromEmergency", true);


            // A true from_rapid_call extra sends an empty patientId; otherwise the session's
            // current patient id is sent.
            if (getIntent().hasExtra("from_rapid_call")  && getIntent().getBooleanExtra("from_rapid_call", false)){
                intent.putExtra("patientId", "");
            } else {
                intent.putExtra("patientId", Session.getPatientId());
            }

            startActivity(intent);
        });


        // Setup adapter
        doctorlistPresenter = new DoctorlistPresenter(this);
        // The adapter starts empty and is filled by the USER_DATA broadcast.
        doctorListAdapter = new EmergencyDoctorListAdapter(this, new ArrayList<>(), new EmergencyDoctorListAdapter.OnDoctorListListenet() {
            @Override
            public void onDoctorTapped(int position) {
                // Call the selected doctor.
                Intent intent = new Intent(EmergencyDoctorSelectionActivity.this, CallConfirmationActivity.class);
                intent.putExtra("isInitiater", true);
                // Unlike the broadcast button, this call names a single doctor, using the id and
                // name at the tapped position.
                intent.putExtra("callFromEmergency", false);
                intent.putExtra("doctorId", doctorsArrayList.get(position).getUserId());
                intent.putExtra("doctorName", doctorsArrayList.get(position).getUserName());

                if (getIntent().hasExtra("from_rapid_call") && getIntent().getBooleanExtra("from_rapid_call", false)){
                    intent.putExtra("patientId", "");
                } else {
                    intent.putExtra("patientId", Session.getPatientId());
                }
                startActivity(intent);
            }
        });


        recyclerView.setAdapter(doctorListAdapter);
    }


    /**
     * Requests the online doctors list from the server.
     */
    private void fetchOnlineUsers(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Session.getUserId());
            jsonObject.put("users_type", "DOCTOR");
            jsonObject.put("search_type", "");
            jsonObject.put("search_string", "");
            jsonObject.put("organization_id", Session.getOrganizationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asks for DOCTOR users in the session's organization, with both search fields empty.
        SocketConnection.fetchOnlineUsers(jsonObject);
    }

    //----------------------------------------------------------------------------------------------
    // MARK:- Broadcast receivers
    //----------------------------------------------------------------------------------------------
    private void registerReceivers(){
        // "socketconnected" re-requests the list after a reconnect. ONLINE_USERS refreshes online
        // states. USER_DATA replaces the doctor list.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        fetchOnlineUsers();
                        break;

                    case SocketService.ONLINE_USERS :
                        // Stores the payload, then recomputes each listed doctor's status in
                        // place; before the first USER_DATA the list is empty and nothing changes.
                        onlineUsersData = intent.getStringExtra("online_users");
                        for (int i = 0; i < doctorsArrayList.size(); i++){
                            doctorsArrayList.get(i).setOnlineStatus(updateOnline(doctorsArrayList.get(i).getUserId()));
                        }
                        doctorListAdapter.update(doctorsArrayList);
                        break;

                    case SocketService.USER_DATA:
                        // The spinner is hidden on any USER_DATA broadcast, even one without a
                        // list.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (intent.hasExtra("online_user_data")){
                            // Replaces the list reference; the "no data" text shows only for an
                            // empty list.
                            doctorsArrayList = intent.getParcelableArrayListExtra("online_user_data");
                            if (doctorsArrayList != null && doctorsArrayList.size() == 0){
                                txtNoData.setVisibility(View.VISIBLE);
                            } else {
                                txtNoData.setVisibility(View.GONE);
                            }
                            if (doctorListAdapter != null) {
                                doctorListAdapter.update(doctorsArrayList);
                            }
                        }
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(SocketService.MISSCALL_REFRESH);
        intentFilter.addAction(SocketService.USER_DATA);
        intentFilter.addAction(SocketService.ONLINE_USERS);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so list and presence updates are handled only while the screen is
        // visible; socketconnected then refetches after a reconnect.
        registerReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Finds a user's status in onlineUsersData. Example: users {"7":"abc"} gives "online" for id
     * 7, {"7":""} gives "idle", and a missing key gives "offline". With offline_orgs {"7":["12"]}
     * and session organization "12", the result is "offline" whatever users said.
     */
    public String updateOnline(String user_id) {
        String online_status = "offline";
        try {
            JSONObject jsonObject =new JSONObject(onlineUsersData);
            String userLIst = jsonObject.getJSONObject("users").toString();
            JSONObject jsonData=new JSONObject(userLIst);
            if (jsonData.has(user_id)){
                String status = jsonData.getString(user_id);
                if (!TextUtils.isEmpty(status)){
                    online_status = "online";
                } else {
                    online_status = "idle";
                }
            } else {
                online_status = "offline";
            }

            // offline_orgs is optional; it is checked only after the users lookup, so a match
            // there overrides online or idle.
            if (jsonObject.has("offline_orgs")){
                JSONObject jsonOffLineOrg=new JSONObject(jsonObject.getJSONObject("offline_orgs").toString());
                if (jsonOffLineOrg.has(user_id)){
                    JSONArray jsonArray = jsonOffLineOrg.getJSONArray(user_id);
                    for (int i=0;i<jsonArray.length();i++){
                        if(jsonArray.get(i).toString().contentEquals(Session.getOrganizationId())){
                            online_status = "offline";
                        }
                    }
                }
            }
         } catch (JSONException e) {
            // Malformed JSON, including the initial empty string, gives offline.
            e.printStackTrace();
            online_status = "offline";
        }
        return online_status;
    }

}
