/*
 * Lists the patients it gets over a socket connection and lets the user search, scroll through
 * pages, add or edit patients, or pick one. Each request goes out through
 * SocketConnection.fetchPatientList. The results come back as broadcasts to mReceiver, which
 * reloads patientArray from the shared TiaPerpheralApp store, either the full list or the search
 * list, and refreshes the adapter. When a patient is picked, the screen either passes the doctor
 * and patient ids on to a call confirmation, or stores the patient in Session and asks
 * EncounterPresenter for an encounter. When that succeeds, onSuccessData opens the patient
 * history. The fields offset and loading control paging, so a new page is requested only while no
 * other request is pending.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.PatientAdapter;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.presenters.EncounterPresenter;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.EncounterView;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientSelectionActivity extends BaseActivity implements EncounterView {

    /**
     * The list the adapter shows, so adapter positions index into it. It holds either a copy of
     * masterPatientArray or the store's search list.
     */
    private ArrayList<Patient> patientArray;
    private EncounterPresenter presenter;
    private FloatingActionButton fabAddPatient;
    private RecyclerView recyclerView;
    private PatientAdapter patientAdapter;
    private TextView noPatientAvailable;
    private TextView searchBar;
    /**
     * Start index of the page requested last. It grows by 10 for each page and goes back to 0 for
     * every fresh or search request.
     */
    private int offset = 0;
    /**
     * Set to true when a request is sent. Only the DATA_REFRESHED branch of mReceiver sets it back
     * to false.
     */
    private boolean loading = false;
    private int totalCount = 0;
    private ImageView skipButton;
    /**
     * Points at the store's patient list itself. The adapter receives a clone so that replacing
     * patientArray does not touch the store.
     */
    private ArrayList<Patient> masterPatientArray;
    private BroadcastReceiver mReceiver;
    /**
     * Position of the tapped patient, kept until onSuccessData reads it. At that point it is
     * applied to whatever patientArray holds.
     */
    private int patientpos;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_selection);
        setToolBar(getResources().getString(R.string.patient_list));
        initControls();
        initConnectionStatusViews();
        setupAdapter();

        // Connects first if needed, so the request for the first page below has a socket to go out
        // on. Its arguments are the search text, a flag that is true for fresh loads and false for
        // later pages, and the offset as a string.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }

        SocketConnection.fetchPatientList("",true,"0");

    }



    @Override
    protected void onResume() {
        super.onResume();
        // The base-class receiver is registered here and removed in onPause. mReceiver uses the
        // separate onStart/onStop pair.
        registerReceiver(this);
        // The list starts again at page 0 each time the screen returns to the front, so patients
        // added or edited elsewhere show up.
        offset = 0;
        SocketConnection.fetchPatientList("",true,"0");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is built on every start. onStop unregisters that same instance, and the
        // two calls must stay paired or a receiver is left registered or unregistered twice.
        registerReceiver();
        setNavigationDrawer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    private void initControls() {
        presenter = new EncounterPresenter(this);
        recyclerView = findViewById(R.id.recycler_view);
        noPatientAvailable = (TextView) findViewById(R.id.noPatientAvailable);
        searchBar = (TextView) findViewById(R.id.searchBar);
        skipButton = findViewById(R.id.skipButton);
        fabAddPatient = (FloatingActionButton) findViewById(R.id.fabAddPatient);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        noPatientAvailable.setVisibility(View.GONE);
        findViewById(R.id.imgNavBack).setVisibility(View.GONE);

        fabAddPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PatientSelectionActivity.this, PatientDetailsAddActivity.class));
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new search from offset 0. Setting loading blocks scroll paging
                // until the next DATA_REFRESHED broadcast.
                loading = true;
                offset = 0;
                SocketConnection.fetchPatientList(s.toString(),true,"0");
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Load the next page of 10 once the end of the list is reached
                if (dy > 0) {
                    // Example: with 7 rows visible starting at index 3 out of 10 loaded, 7 + 3 >=
                    // 10, so the end of the list has been reached.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        if (!loading) {
                            offset = offset + 10;
                            // The total comes from the first element of the store list, so the
                            // list must not be empty. Example: with a total of 25, an offset of 10
                            // or 20 sends a request. At 30 nothing is sent, but offset stays at
                            // the larger value and keeps growing on each later scroll to the end.
                            if(offset < Integer.parseInt(TiaPerpheralApp.getInstance().getPatientList().get(0).getTotalCount())) {
                                loading = true;
                                SocketConnection.fetchPatientList("",false,String.valueOf(offset));
                            }
                        }
                    }
                }

            }
        });

        skipButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Goes straight to emergency doctor selection with an empty patient id and skips
                // choosing a patient.
                Utils.hideSoftKeyboard(PatientSelectionActivity.this);
                Intent doctorIntent = new Intent(PatientSelectionActivity.this, EmergencyDoctorSelectionActivity.class);
                doctorIntent.putExtra("isInitiater", true);
                doctorIntent.putExtra("callFromEmergency", true);
                doctorIntent.putExtra("from_rapid_call", true);
                doctorIntent.putExtra("patientId", "");
                startActivity(doctorIntent);
            }
        });

    }

    /**
     * An empty text returns the master list itself, not a copy. Otherwise a patient matches when
     * the text is a case-sensitive substring of its FIN, MRN or first name.
     */
    private ArrayList<Patient> filterPatientList(final String text) {
        if (text.isEmpty()) {
            return masterPatientArray;
        }
        return (ArrayList<Patient>) Utils.filter(masterPatientArray, new Utils.Predicate<Patient>() {
            @Override
            public boolean apply(Patient type) {
                return type.getFin().contains(text) || type.getMrn().contains(text) || type.getfName().contains(text);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("italysocket", "onActivityResult: ");
    }

    private void setupAdapter() {
        masterPatientArray = TiaPerpheralApp.getInstance().getPatientList();
        // ArrayList.clone makes a shallow copy. The list is new, but the Patient objects in it are
        // shared with the store.
        patientArray = (ArrayList<Patient>) masterPatientArray.clone();

        // The spinner stays visible while the store is still empty, because the data has not
        // arrived yet.
        progressBar.setVisibility(patientArray.size() > 0 ? View.GONE : View.VISIBLE);

        patientAdapter = new PatientAdapter(this, patientArray, new PatientAdapter.ClickListener() {
            @Override
            public void onItemTapped(final int position) {
                // The call path runs only when the extra exists and is also true. Otherwise the
                // tap starts the encounter lookup.
                if (getIntent().hasExtra("callfromDoctorList") && getIntent().getBooleanExtra("callfromDoctorList", false)) {
                    Intent callIntent = new Intent(PatientSelectionActivity.this, CallConfirmationActivity.class);
                    callIntent.putExtra("isInitiater", true);
                    callIntent.putExtra("callFromEmergency", false);
                    callIntent.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
                    callIntent.putExtra("doctorName", getIntent().getStringExtra("doctorName"));
                    callIntent.putExtra("patientId", patientArray.get(position).getId());
                    startActivity(callIntent);
                    // Finishing removes this screen, so pressing back from the confirmation skips
                    // the patient list.
                    finish();
                } else {
                    // getEncounter reads the patient id back from Session, so it has to be stored
                    // before that call.
                    Session.setPatientId(patientArray.get(position).getId());
                    patientpos = position;
                    getEncounter();
                }
            }

            @Override
            public void onEditTapped(int position) {
                Intent addIntent = new Intent(PatientSelectionActivity.this, PatientDetailsAddActivity.class);
                addIntent.putExtra("patient_details", patientArray.get(position));
                startActivity(addIntent);
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(patientAdapter);
    }

    /**
     * Builds the request from the user, patient and doctor ids in Session. The loading dialog
     * shown here closes in either onSuccessData or onErrorData.
     */
    private void getEncounter() {
        showLoading(PatientSelectionActivity.this, getString(R.string.msg_please_wait));
        HashMap<String, String> hash = new HashMap<>();
        hash.put("user_id", Session.getUserId());
        hash.put("patient_id", Session.getPatientId());
        hash.put("doctor_id", Session.getDoctorId());
        presenter.getEncounter(hash);
    }

    private void updatePatientlist() {
        // Shows the empty message when no patients remain. The spinner is hidden after any
        // response, including an empty one.
        noPatientAvailable.setVisibility(patientArray.size() > 0 ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        patientAdapter.update(patientArray);
        patientAdapter.notifyDataSetChanged();
    }

    public void onSearchButtonTapped(View view) {
        // A keyword that is blank after trimming only shows a toast and sends no request.
        // Otherwise the trimmed text is searched from offset 0.
        if (searchBar.getText().toString().trim().isEmpty()) {
            Toast.makeText(PatientSelectionActivity.this, getString(R.string.please_type_keyword_to_search), Toast.LENGTH_SHORT).show();
        } else {
            SocketConnection.fetchPatientList(searchBar.getText().toString().trim(),true,"0");
        }
    }

    public void onBackButtonTapped(View view) {
        Utils.hideSoftKeyboard(PatientSelectionActivity.this);
        finish();
    }

    private void registerReceiver() {

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is first turned into a code. An action not listed keeps -1 and
                // matches no case in the second switch.
                String action = intent.getAction();
                int actionCode = -1;
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.socketconnected":
                        actionCode = 0;
                        break;
                    case "com.britevan.rapidresponzcph.Services.socketReconnected":
                        actionCode = 1;
                        break;
                    case SocketService.DATA_REFRESHED:
                        actionCode = 2;
                        break;
                    case SocketService.PATIENT_SEARCH_COMPLETED:
                        actionCode = 3;
                        break;
                }
                switch (actionCode) {
                    // After a connect or reconnect the first page is requested again with no
                    // search text.
                    case 0:
                    case 1:
                        offset = 0;
                        SocketConnection.fetchPatientList("",true,"0");
                        break;
                    case 2:
                        // Clearing loading allows paging again. The list is reloaded from the
                        // store and copied, as in setupAdapter.
                        loading = false;
                        masterPatientArray = TiaPerpheralApp.getInstance().getPatientList();
                        patientArray = (ArrayList<Patient>) masterPatientArray.clone();
                        updatePatientlist();
                        break;
                    case 3:
                        // Search results replace patientArray directly, with no copy, and
                        // masterPatientArray is left alone, so the next DATA_REFRESHED brings the
                        // full list back.
                        patientArray = TiaPerpheralApp.getInstance().getPatientSearchList();
                        if(patientArray.size()==0)
                        {
                            Toast.makeText(PatientSelectionActivity.this,"No data available",Toast.LENGTH_SHORT).show();
                        }
                        updatePatientlist();
                        break;
                }
            }
        };
        // Only these four actions reach mReceiver, so each one has a case in the first switch.
        IntentFilter filter = new IntentFilter(SocketService.DATA_REFRESHED);
        filter.addAction(SocketService.PATIENT_SEARCH_COMPLETED);
        filter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketReconnected");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onSuccessData(Patient patient) {
        hideLoading();
        Session.setEncounterId(patient.getEncounterId());
        PatientDashBoard patientobj = new PatientDashBoard();
        patientobj.setPatientId(patientArray.get(patientpos).getId());
        patientobj.setPatientName(patientArray.get(patientpos).getPatientName());
        Intent mainIntent = new Intent(PatientSelectionActivity.this, PatientHistoryActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("emergency_patient", patientobj);
        startActivity(mainIntent);
    }

    @Override
    public void onErrorData(String message) {
        hideLoading();
        showToast(message);
    }
}
