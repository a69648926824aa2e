/*
 * Lists the non-clinical users fetched over the socket connection and lets the user search them,
 * call one or chat with one. Requests go out through SocketConnection.fetchOtherUsersList with the
 * type "NONCLINICAL". Results arrive as broadcasts handled by a receiver that onCreateView
 * registers and onDestroyView unregisters. A fetch is sent from onCreateView and onStart when the
 * socket is connected, from onResume without that check, and on every search edit. Online-status
 * broadcasts recompute each listed user's status from the stored online-users JSON.
 */
package com.britevan.tiatele.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CallConfirmationActivity;
import com.britevan.tiatele.activities.ChatActivity;
import com.britevan.tiatele.adapters.ClinicalNurseAdapter;
import com.britevan.tiatele.models.ClinicalUsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonClinicalNurseUserFragment extends BaseFragment {
    View  view;
    private EditText editSearch;
    private ProgressBar progressBar;
    private TextView txtNoData;
    private RecyclerView recyclerView;
    private ClinicalNurseAdapter clinicalNurseAdapter;
    private ArrayList<ClinicalUsers> nursesArrayList = new ArrayList<>();
    private String searchString = "";
    private BroadcastReceiver broadcastReceiver;
    private String onlineUsersData = "";


    @Override
    protected int getFragmentLayout() {
        // onCreateView below inflates its own layout instead of using a layout id from here.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_other_clinical_list_main, null);

        // initViews must run first: initControls sets the adapter on the recyclerView that
        // initViews finds.
        initViews();
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        // The receiver is registered before the first fetch so that the result broadcast is not
        // missed.
        registerReceivers();
        if (isSocketConnection()){
            SocketConnection.fetchOtherUsersList(searchString, "NONCLINICAL");
        }

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        progressBar.setVisibility(View.VISIBLE);
        if (isSocketConnection()){
            SocketConnection.fetchOtherUsersList(searchString, "NONCLINICAL");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        Log.d("italysocket","CLINICALusersddd");
        // Unlike onCreateView and onStart, this sends the request without checking
        // isSocketConnection.
        SocketConnection.fetchOtherUsersList(searchString, "NONCLINICAL");
    }
    private void initViews() {
        editSearch = view.findViewById(R.id.editSearch);
        progressBar = view.findViewById(R.id.progressBar);
        txtNoData = view.findViewById(R.id.txtNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initControls() {
        clinicalNurseAdapter = new ClinicalNurseAdapter(getActivity(), nursesArrayList, new ClinicalNurseAdapter.ClinicalEvent() {
            @Override
            public void onCallTapped(int pos) {
                Intent intent = new Intent(getActivity(), CallConfirmationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces the flags, so only this second set of three combined flags
                // takes effect.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isInitiater", true);
                intent.putExtra("callFromEmergency", false);
                intent.putExtra("doctorId", nursesArrayList.get(pos).getUserId());
                intent.putExtra("doctorName", nursesArrayList.get(pos).getUserName());
                startActivity(intent);
            }

            @Override
            public void onChatTapped(int pos) {
                // The chat target is passed through Session rather than intent extras; the
                // broadcast id is cleared so the chat goes to this one user.
                Session.setChatReceiverName(nursesArrayList.get(pos).getUserName());

                Session.setChatReceiverId(nursesArrayList.get(pos).getUserId());
                Session.setChatBroadCastId("");
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("from_doctor_list", true));
            }
        });

        recyclerView.setAdapter(clinicalNurseAdapter);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke sends a new search. The adapter shows an empty list until the
                // result broadcast replaces it.
                searchString = editable.toString();
                nursesArrayList = new ArrayList<>();
                clinicalNurseAdapter.update(nursesArrayList);
                progressBar.setVisibility(View.VISIBLE);
                SocketConnection.fetchOtherUsersList(searchString, "NONCLINICAL");
            }
        });
    }

    private void registerReceivers() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "120120": user list result, "111126": online users update
                switch (intent.getAction()) {
                    case SocketService.CLINICAL_USER_DATA:
                        // CLINICAL_USER_DATA carries lists for other user types too; those are
                        // ignored and leave the progress bar visible.
                        if (!"NONCLINICAL".equals(intent.getStringExtra("users_type"))) break;
                        progressBar.setVisibility(View.GONE);
                        // Without the extra, the progress bar is hidden but the list stays
                        // unchanged.
                        if (intent.hasExtra("clinical_user_data")) {
                            nursesArrayList = intent.getParcelableArrayListExtra("clinical_user_data");
                            // An empty list shows the no-data text; a null list hides it and is
                            // then shown as empty.
                            if (nursesArrayList != null && nursesArrayList.size() == 0)
                                txtNoData.setVisibility(View.VISIBLE);
                            else
                                txtNoData.setVisibility(View.GONE);

                            if (nursesArrayList == null) nursesArrayList = new ArrayList<>();
                            clinicalNurseAdapter.update(nursesArrayList);
                        }
                        Log.d("italysocket","CLINICALusersddd");
                        break;
                    case SocketService.ONLINE_USERS:
                        Log.d("italysocket","ONLINEUsers");
                        onlineUsersData = intent.getStringExtra("online_users");
                        // Statuses are applied only to the current list; a list that arrives later
                        // keeps whatever status it came with until the next ONLINE_USERS
                        // broadcast.
                        for (int i = 0; nursesArrayList != null && i < nursesArrayList.size(); i++) {
                            nursesArrayList.get(i).setOnlineStatus(updateOnline(nursesArrayList.get(i).getUserId()));
                        }
                        clinicalNurseAdapter.update(nursesArrayList);
                        break;

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(SocketService.ONLINE_USERS);
        intentFilter.addAction(SocketService.CLINICAL_USER_DATA);
        // Not exported, so only broadcasts from within the app reach this receiver.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered on the activity, so it has to be unregistered there; nulling
        // it prevents a second unregister.
        if (broadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroyView();
    }
    private String updateOnline(String userId){
        // For example, with users {"7":"x"}, offline_orgs {"7":["3"]} and a session organization
        // of "3", user 7 first becomes online and is then set back to offline.
        String online = "offline";
        try {
            JSONObject jsonObjectOnline = new JSONObject(onlineUsersData);
            // getJSONObject throws if "users" is missing, and the catch below then returns
            // offline; any parse failure of onlineUsersData ends the same way.
            String userLIst = jsonObjectOnline.getJSONObject("users").toString();
            JSONObject jsonData = new JSONObject(userLIst);
            if(jsonData.has(userId)){
                // A user listed with an empty value is idle, a non-empty value is online, and a
                // user who is not listed stays offline.
                online = !TextUtils.isEmpty(jsonData.getString(userId)) ? "online" : "idle";
            }
            if(jsonObjectOnline.has("offline_orgs")){
                JSONObject offlineObject = new JSONObject(jsonObjectOnline.getJSONObject("offline_orgs").toString());
                if(offlineObject.has(userId)){
                    JSONArray jsonArray = offlineObject.getJSONArray(userId);
                    for (int k=0;k<jsonArray.length();k++){
                        // Marks the user offline when any org listed for them equals the session's
                        // organization id, even if they were online in "users".
                        if (jsonArray.get(k).toString().contentEquals(Session.getOrganizationId()))
                        {
                            online = "offline";
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            online = "offline";
        }
        return online;
    }
}
