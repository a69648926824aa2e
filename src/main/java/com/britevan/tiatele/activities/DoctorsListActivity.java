/*
 * Shows a searchable directory of doctors for the signed-in user, fetched over a socket connection
 * and refreshed by broadcasts. onStart registers a receiver and sends the fetch request through
 * SocketConnection. A USER_DATA broadcast then replaces the whole doctor list and hides the
 * spinner, while ONLINE_USERS broadcasts carry a JSON status payload that updateOnline parses to
 * mark each doctor online, idle or offline. Editing the search text clears the list and fetches
 * again with the filter picked in the chip group. Whether an appointment or patient details came
 * with the launching intent decides where Return, Finish and call taps lead.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.DoctorsListAdapter;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.OnlineUser;
import com.britevan.tiatele.presenters.DoctorlistPresenter;
import com.britevan.tiatele.views.DoctorListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoctorListView so DoctorlistPresenter can report a finished assessment or an error
 * back to this screen.
 */
public class DoctorsListActivity extends BaseActivity implements DoctorListView {

    private EditText editSearch;
    private ChipGroup chipGroupFilters;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView txtNoData;

    private DoctorlistPresenter doctorlistPresenter;
    private DoctorsListAdapter doctorsListAdapter;
    /**
     * Replaced with a new instance on each search edit and each USER_DATA broadcast, so adapter
     * positions always index into whichever list is current when a tap is handled.
     */
    private ArrayList<OnlineUser> doctorsArrayList = new ArrayList<>();

    /**
     * Sent as search_type; the chip listener sets it to "username", "speciality", "hospital", or
     * an empty string when no chip is checked.
     */
    private String filterType = "username";
    private String searchString = "";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Latest raw JSON from an ONLINE_USERS broadcast; while it is still empty, parsing in
     * updateOnline fails and every doctor reads as "offline".
     */
    private String onlineUsersDataDoctor = "";

    private MaterialButton btnReturn, btnFinish;

    /**
     * cardUser and appointment stay null unless passed as extras; both null means the directory
     * was opened on its own rather than from a patient flow.
     */
    private CardUser cardUser;
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        setToolBar(getResources().getString(R.string.physician_directory));
        setNavigationDrawer();
        if (getIntent().hasExtra("appointment"))
            appointment = getIntent().getParcelableExtra("appointment");
        if (getIntent().hasExtra("patient_details"))
            cardUser = getIntent().getParcelableExtra("patient_details");
        // initViews must run before initControls, which attaches listeners and the adapter to
        // views looked up here.
        initViews();
        initConnectionStatusViews();
        initControls();
        // The spinner stays visible until the first USER_DATA broadcast hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered before the request is sent so the USER_DATA reply cannot
        // arrive unheard.
        registerReceivers();
        fetchOnlineUsers();
    }

    /**
     * Combines session ids with the current filterType and searchString, so callers update those
     * fields before calling; results come back asynchronously as broadcasts, not as a return
     * value.
     */
    private void fetchOnlineUsers() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("user_id", Session.getUserId());
            payload.put("users_type", "DOCTOR");
            payload.put("user_role", "CART");
            payload.put("search_type", filterType);
            payload.put("search_string", searchString);
            payload.put("organization_id", Session.getOrganizationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketConnection.fetchOnlineUsers(payload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unRegisterConnectionReceiver in onPause, so this registration is active only
        // between resume and pause.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        editSearch = findViewById(R.id.editSearch);
        chipGroupFilters = findViewById(R.id.chipGroupFilters);
        progressBar = findViewById(R.id.progressBar);
        txtNoData = findViewById(R.id.txtNoData);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnReturn = findViewById(R.id.btnReturn);
        btnFinish = findViewById(R.id.btnFinish);

        // Opened standalone, Return just closes; otherwise it goes back to PatientHistoryActivity
        // with CLEAR_TOP, forwarding whichever of the two extras exist.
        btnReturn.setOnClickListener(v -> {
            if (appointment == null && cardUser == null) {
                finish();
            } else {
                Intent intent = new Intent(DoctorsListActivity.this, PatientHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (appointment != null) {
                    intent.putExtra("appointment", appointment);
                }
                if (cardUser != null) {
                    intent.putExtra("patient_details", cardUser);
                }
                startActivity(intent);
            }
        });

        // With an appointment, the presenter finishes the assessment first and onfinishedAssesment
        // navigates afterwards; without one, it goes straight to the appointment list.
        btnFinish.setOnClickListener(v -> {
            if (appointment != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", Session.getUserId());
                params.put("appointment_id", appointment.getAppointmentNo());
                doctorlistPresenter.finishPatientAssesment(params);
            } else {
                Intent intent = new Intent(DoctorsListActivity.this, AppointmentListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        doctorlistPresenter = new DoctorlistPresenter(this);

        doctorsListAdapter = new DoctorsListAdapter(this, doctorsArrayList, new DoctorsListAdapter.DoctorListEventListener() {
            @Override
            public void onCallTapped(int position) {
                // Standalone use asks through a dialog where to go next; inside a patient flow the
                // call goes straight to confirmation, with the patient id taken from Session.
                if (cardUser == null && appointment == null) {
                    showConfirmDialog(position, false);
                } else {
                    Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                    intent.putExtra("isInitiater", true);
                    intent.putExtra("callFromEmergency", false);
                    intent.putExtra("doctorId", doctorsArrayList.get(position).getUserId());
                    intent.putExtra("doctorName", doctorsArrayList.get(position).getUserName());
                    intent.putExtra("patientId", Session.getPatientId());
                    startActivity(intent);
                }
            }

            @Override
            public void onChatTapped(int position) {
                // The chat partner's name and id are stored in Session rather than passed as
                // extras to ChatActivity.
                Session.setChatDoctorName(doctorsArrayList.get(position).getUserName());
                Session.setChatReceiverId(doctorsArrayList.get(position).getUserId());
                startActivity(new Intent(DoctorsListActivity.this, ChatActivity.class).putExtra("from_doctor_list", true));
            }
        });
        recyclerView.setAdapter(doctorsListAdapter);

        chipGroupFilters.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, final int checkedId) {
                // Returns null when the selection is cleared, because checkedId is then
                // View.NO_ID; chips are matched by their label text against string resources, and
                // any other label maps to "hospital". Changing the chip does not fetch by itself;
                // the new filter is used on the next search edit or reconnect.
                final Chip chipItem = group.findViewById(checkedId);
                if (chipItem == null) {
                    filterType = "";
                } else {
                    String value = chipItem.getText().toString();
                    if (value.contentEquals(getResources().getString(R.string.doctor_name))) {
                        filterType = "username";
                    } else if (value.contentEquals(getResources().getString(R.string.specality))) {
                        filterType = "speciality";
                    } else {
                        filterType = "hospital";
                    }
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, empties the visible list, shows the spinner and
                // requests again; results arrive later through USER_DATA.
                searchString = s.toString();
                doctorsArrayList = new ArrayList<>();
                doctorsListAdapter.update(doctorsArrayList);
                progressBar.setVisibility(View.VISIBLE);
                fetchOnlineUsers();
            }
        });
    }

    /**
     * The position is captured at tap time, and the list is read again when a button is clicked.
     * Yes opens the patient dashboard flagged as a call from this list; No goes straight to call
     * confirmation without a patient id.
     */
    private void showConfirmDialog(final int position, final boolean isCoordinator) {
        final Context context = this;
        View sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_select_patient, null);
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(sheetView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        final MaterialButton btnYes = sheetView.findViewById(R.id.btnYes);
        final MaterialButton btnNo = sheetView.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(DoctorsListActivity.this, DashBoardPatientActivity.class);
                intent.putExtra("isInitiater", true);
                intent.putExtra("callFromEmergency", false);
                intent.putExtra("callfromDoctorList", true);
                intent.putExtra("doctorId", doctorsArrayList.get(position).getUserId());
                intent.putExtra("doctorName", doctorsArrayList.get(position).getUserName());
                startActivity(intent);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                intent.putExtra("isInitiater", true);
                intent.putExtra("callFromEmergency", false);
                intent.putExtra("doctorId", doctorsArrayList.get(position).getUserId());
                intent.putExtra("doctorName", doctorsArrayList.get(position).getUserName());
                startActivity(intent);
            }
        });
    }

    private void registerReceivers() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // MISSCALL_REFRESH is in the filter but has no case here, so such broadcasts are
                // ignored.
                switch (intent.getAction()) {
                    case SocketService.ONLINE_USERS:
                        // The payload is kept in a field so updateOnline can read it, then the
                        // status of each doctor already in the list is recomputed.
                        onlineUsersDataDoctor = intent.getStringExtra("online_users");
                        for (int index = 0; index < doctorsArrayList.size(); index++) {
                            doctorsArrayList.get(index).setOnlineStatus(updateOnline(doctorsArrayList.get(index).getUserId())
                            );
                        }
                        doctorsListAdapter.update(doctorsArrayList);
                        break;
                    case SocketService.USER_DATA:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (intent.hasExtra("online_user_data")) {
                            // The extra may hold no list; in that case the no-data text is hidden
                            // rather than shown, and only an empty list shows it.
                            doctorsArrayList = intent.getParcelableArrayListExtra("online_user_data");
                            if (doctorsArrayList != null && doctorsArrayList.size() == 0) {
                                txtNoData.setVisibility(View.VISIBLE);
                            } else {
                                txtNoData.setVisibility(View.GONE);
                            }
                            if (doctorsListAdapter != null) {
                                doctorsListAdapter.update(doctorsArrayList);
                            }
                        }
                        break;
                    // After the socket reconnects, the list is fetched again with the current
                    // filter and search text.
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        fetchOnlineUsers();
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(SocketService.MISSCALL_REFRESH);
        intentFilter.addAction(SocketService.USER_DATA);
        intentFilter.addAction(SocketService.ONLINE_USERS);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Expects a payload like {"users":{"42":"abc"},"offline_orgs":{"42":["7"]}}. Traced for doctor
     * "42": a non-empty value under users gives "online", an empty one gives "idle", and no entry
     * gives "offline". If the session organization is "7", the offline_orgs entry then forces
     * "offline". Any parse error also yields "offline".
     */
    public String updateOnline(String doctorId) {
        String online = "offline";
        JSONObject result = null;
        try {
            result = new JSONObject(onlineUsersDataDoctor);
            // getJSONObject throws when "users" is missing, which lands in the catch and returns
            // "offline".
            String users = result.getJSONObject("users").toString();
            JSONObject finalResult = new JSONObject(users);
            if (finalResult.has(doctorId)) {
                if (!TextUtils.isEmpty(finalResult.getString(doctorId)))
                    online = "online";
                else
                    online = "idle";
            } else {
                online = "offline";
            }
            // An organization listed for this user under "offline_orgs" overrides the status
            if (result.has("offline_orgs")) {
                JSONObject finalResultOffLine = new JSONObject(result.getJSONObject("offline_orgs").toString());
                if (finalResultOffLine.has(doctorId)) {
                    JSONArray jsonArray = finalResultOffLine.getJSONArray(doctorId);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each element is compared by its string form, so a numeric 7 in the array
                        // still matches an organization id of "7".
                        if (jsonArray.get(j).toString().contentEquals(Session.getOrganizationId())) {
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

    @Override
    public void onSuccessFetchCoordinator(ArrayList<Coordinator> coordinatorList, boolean status) {
    }

    @Override
    public void onError(String message) {
        // Errors from the presenter, such as a failed finish of the assessment, only stop the
        // loading state and show the message; the screen stays open.
        hideLoading();
        showToast(message);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerReceivers in onStart, which creates a new receiver each time; the
        // null check covers a stop that no start preceded.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onfinishedAssesment() {
        Intent intent = new Intent(DoctorsListActivity.this, AppointmentListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
