/*
 * Lists the users of type "CLINICAL", filtered by a search field, marks each as online, idle or
 * offline, and lets the user call or chat with them. A fetch with the current searchString and
 * "CLINICAL" is sent from onCreateView, onStart, onResume and on each edit of the search text.
 * Results come back as CLINICAL_USER_DATA broadcasts and replace nursesArrayList. ONLINE_USERS
 * broadcasts store raw JSON in onlineUsersData, and updateOnline then uses it to recompute every
 * listed user's status. The receiver is registered in onStart and removed in onStop.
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

public class ClinicalNurseUserFragment extends BaseFragment {

    View view;
    private EditText editSearch;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView txtNoData;
    private ClinicalNurseAdapter clinicalNurseAdapter;
    /**
     * Replaced rather than mutated on each result or search; adapter positions in the call and
     * chat handlers index into it.
     */
    private ArrayList<ClinicalUsers> nursesArrayList = new ArrayList<>();
    /**
     * Starts empty, so the first fetch sends an empty search string.
     */
    private String searchString = "";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the raw JSON from the latest ONLINE_USERS broadcast; updateOnline parses it again for
     * each user.
     */
    private String onlineUsersData = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clinical_user_list_main, null);

        initViews();
        initControls();
        // The spinner stays visible until a CLINICAL_USER_DATA broadcast of type "CLINICAL"
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        // Here and in onStart the fetch depends on the socket connection; onResume fetches without
        // this check.
        if(isSocketConnection()){
            SocketConnection.fetchOtherUsersList(searchString, "CLINICAL");
        }
        return view;
    }

    @Override
    protected int getFragmentLayout() {
        return 0;
    }

    private void initViews() {
        editSearch = view.findViewById(R.id.editSearch);
        progressBar = view.findViewById(R.id.progressBar);
        txtNoData = view.findViewById(R.id.txtNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initControls() {

        clinicalNurseAdapter = new ClinicalNurseAdapter(getActivity(), nursesArrayList, new ClinicalNurseAdapter.ClinicalEvent() {
            @Override
            public void onCallTapped(int position) {
                Intent intent = new Intent(getActivity(), CallConfirmationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This second setFlags replaces the first, so the intent ends up with NEW_TASK,
                // CLEAR_TOP and SINGLE_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The extras mark this side as the caller of a non-emergency call, with the chosen
                // user's id and name under the doctor keys.
                intent.putExtra("isInitiater", true);
                intent.putExtra("callFromEmergency", false);
                intent.putExtra("doctorId", nursesArrayList.get(position).getUserId());
                intent.putExtra("doctorName", nursesArrayList.get(position).getUserName());

                startActivity(intent);
            }

            @Override
            public void onChatTapped(int position) {
                Session.setChatReceiverName(nursesArrayList.get(position).getUserName());
                Session.setChatReceiverId(nursesArrayList.get(position).getUserId());
                // The broadcast id is set to an empty string, unlike a chat opened from a chat
                // request.
                Session.setChatBroadCastId("");
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("from_doctor_list", true));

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
                // Every text change sends a new fetch with the whole current text.
                searchString = editable.toString();
                // The adapter is cleared until results arrive, while online updates meanwhile
                // loop over this empty list.
                nursesArrayList = new ArrayList<>();
                clinicalNurseAdapter.update(nursesArrayList);
                progressBar.setVisibility(View.VISIBLE);
                SocketConnection.fetchOtherUsersList(searchString, "CLINICAL");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
        // The fetch here is repeated in onResume, so one start can send two requests.
        progressBar.setVisibility(View.VISIBLE);
        if(isSocketConnection()){
            SocketConnection.fetchOtherUsersList(searchString, "CLINICAL");
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        Log.d("italysocket","CLINICALusersddd");
        SocketConnection.fetchOtherUsersList(searchString, "CLINICAL");
    }

    @Override
    public void onStop() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            // Nulling the field means a second onStop does not unregister again.
            broadcastReceiver = null;
        }
        super.onStop();
    }

    private void registerReceivers() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case SocketService.CLINICAL_USER_DATA:
                        // User-data broadcasts whose users_type is not "CLINICAL" are skipped,
                        // leaving the spinner and list untouched.
                        if (!"CLINICAL".equals(intent.getStringExtra("users_type"))) break;
                        progressBar.setVisibility(View.GONE);
                        if (intent.hasExtra("clinical_user_data")) {
                            // A null extra keeps the no-data text hidden and leaves the adapter an
                            // empty list; only an empty result shows the text.
                            nursesArrayList = intent.getParcelableArrayListExtra("clinical_user_data");
                            if(nursesArrayList != null &&  nursesArrayList.size() == 0){
                                txtNoData.setVisibility(View.VISIBLE);
                            }else{
                                txtNoData.setVisibility(View.GONE);
                            }
                            if (nursesArrayList == null) nursesArrayList = new ArrayList<>();
                            clinicalNurseAdapter.update(nursesArrayList);

                        }

                        Log.d("italysocket","CLINICALusersddd");
                        break;
                    case SocketService.ONLINE_USERS:
                        Log.d("italysocket","ONLINEUsers");
                        onlineUsersData = intent.getStringExtra("online_users");
                        // Each listed user's status is recomputed from the newest online data; a
                        // list of three users calls updateOnline three times.
                        for (int i = 0; i < nursesArrayList.size(); i++) {
                            nursesArrayList.get(i).setOnlineStatus(updateOnline(nursesArrayList.get(i).getUserId()));
                        }
                        clinicalNurseAdapter.update(nursesArrayList);
                        break;

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(SocketService.ONLINE_USERS);
        intentFilter.addAction(SocketService.CLINICAL_USER_DATA);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Derives one user's status from onlineUsersData. A non-empty value under the user's id in
     * "users" means online, an empty value means idle, and no entry means offline. Then, if
     * "offline_orgs" lists the session's organization id in that user's array, the status becomes
     * offline whatever "users" said. For example, users {"7":"x"} gives online, but offline_orgs
     * {"7":[orgId]} then gives offline. Any JSON parse error returns offline.
     */
    private String updateOnline(String userId) {
        try {
            JSONObject onlineJsonObject = new JSONObject(onlineUsersData);
            String userLIst = onlineJsonObject.getJSONObject("users").toString();
            JSONObject jsonData = new JSONObject(userLIst);
            String onlineStatus = "";

            if (jsonData.has(userId)) {
                if (!TextUtils.isEmpty(jsonData.getString(userId))) {
                    onlineStatus = "online";
                } else {
                    onlineStatus = "idle";
                }
            } else {
                onlineStatus = "offline";
            }

            if (onlineJsonObject.has("offline_orgs")) {
                JSONObject offlineObjct = new JSONObject(onlineJsonObject.getJSONObject("offline_orgs").toString());

                if (offlineObjct.has(userId)) {
                    JSONArray jsonArray = offlineObjct.getJSONArray(userId);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is compared by its string form, so numeric and string
                        // organization ids match on text.
                        if (jsonArray.get(i).toString().contentEquals(Session.getOrganizationId())) {
                            onlineStatus = "offline";
                        }
                    }
                }

            }

            return onlineStatus;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "offline";
    }


}
