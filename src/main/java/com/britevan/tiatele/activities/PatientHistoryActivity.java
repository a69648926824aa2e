/*
 * Shows a patient's history in two modes that a switch flips between: a list of past encounters,
 * refetched through the presenter on every resume, and a summary of latest vitals, uploads, lab
 * and radiology orders, medication and intake forms. The presenter reports back through the
 * PatientHistoryView callbacks, which store the returned lists in fields that click handlers and
 * dialogs read later. Optional intent extras for an emergency patient, an appointment and a card
 * user are read once in onCreate and forwarded to the screens the tiles open. When two session
 * flags both read "true", an OTP is requested at creation and a non-cancelable dialog holds the
 * screen until the code verifies or the user leaves. Screening records are browsed in a dialog
 * whose template spinner drives a second fetch.
 */
package com.britevan.tiatele.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.PatientHistoryMedicationAdapter;
import com.britevan.tiatele.adapters.PatientHistoryOrdersAdapter;
import com.britevan.tiatele.adapters.PatientHistoryRecyclerAdapter;
import com.britevan.tiatele.adapters.PatientHistoryUploadsAdapter;
import com.britevan.tiatele.adapters.PatientIntakeHistoryAdapter;
import com.britevan.tiatele.adapters.PatientMedicationItemsAdapter;
import com.britevan.tiatele.adapters.PatientScreeningHistoryAdapter;
import com.britevan.tiatele.adapters.PatientVisitHistoryAdapter;
import com.britevan.tiatele.adapters.VitalsHistoryDialogAdapter;
import com.britevan.tiatele.eko.activities.EkoRecordsHistoryActivity;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Intake;
import com.britevan.tiatele.models.LabRadiologyMaster;
import com.britevan.tiatele.models.MedicationItems;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.PatientVitalHead;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.UploadRecord;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.models.VitalData;
import com.britevan.tiatele.presenters.PatientHistoryPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PatientHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the PatientHistoryView the presenter reports to. Each callback writes fields that click
 * handlers read later, so a handler that runs before its callback finds null or the initial empty
 * list; several handlers check for null for this reason.
 */
public class PatientHistoryActivity extends BaseActivity implements PatientHistoryView {

    private RecyclerView historyRecyclerView;
    private PatientHistoryRecyclerAdapter adapter;
    private CardView btnScreening;
    private PatientHistoryPresenter presenter;
    private ArrayList<PatientHistory> patientHistories = new ArrayList<>();
    /**
     * Set by onFetchEncouterHistorySuccess in the same step that hands the list to the encounter
     * adapter. The adapter's callbacks index into it by the row position they receive, so it has
     * to stay the list the adapter is showing.
     */
    private ArrayList<PatientHistory> patientEncounterHistoryList;

    private CardView vital, images, call, btnCheifComplaints, btnVitals, btnOrders,btnUploads,
            btnSteth, btnIntake, btnStrokeExpand,btnIntakeForm;
    private TextView txtHeight, txtHeightUnit, txtWeight, txtWeightUnit, txtBP, txtBPUnit, txtTemparature, txtTemparatureUnit,
            txtPulse,txtSendOtpTime, txtPulseUnit, txtGlucose, txtGlucoseUnit, txtNoDataMedication, txtNoDataUploads,txtNoDataFoundscreening;
    private ProgressBar progressBar;
    private RelativeLayout btnLayoutMedication, layoutVitalsHistory;
    private ImageView imgDown1, imgDown2, imgDown3, imgDown4, imgDown5, imgDown6,imgDown7;
    private LinearLayout layoutHistory;
    private TextView txtNoDataAvailable,txtNoDataIntakeForm;
    private MaterialCardView cardHeight, cardWeight, cardBP, cardTemparature, cardPulse, cardGlucose;
    private SwitchCompat switchCompact;
    private LinearLayout layoutOrders;
    private CardView cardViewLab, cardViewRadiology;
    private RecyclerView recyclerVwUploads, recyclerVwMedication,recyclerVwIntakeForm;
    private PatientHistoryUploadsAdapter uploadsAdapter;
    private PatientHistoryMedicationAdapter medicationAdapter;
    private ArrayList<LabRadiologyMaster> medicationArrayList;
    private PatientIntakeHistoryAdapter patientIntakeHistoryAdapter;

    private PatientVisitHistoryAdapter visitHistoryAdapter;
    private ImageButton imgFullDownload, imgReferral, btnDwnldPrescription;
    private ArrayList<SpinnerPreset> spinnerItemArray;
    private Spinner screeningTypes;

    private ArrayList<Intake> intakeArrayList;

    private ArrayList<UploadRecord> recordArrayList;
    /**
     * Starts empty and is replaced by each screening fetch; the screening dialog's row taps read
     * from it by position.
     */
    private ArrayList<Screening> screeningArrayList= new ArrayList<>();
    private PatientScreeningHistoryAdapter screeningHistoryAdapter;
    /**
     * Latest vitals from the summary fetch. The vital cards' history dialogs read its per-vital
     * lists, and while it is null those dialogs open with no rows.
     */
    private PatientVitalHead patientVitalHead;
    /**
     * Lab and radiology orders from the summary fetch, read when the Lab or Radiology card is
     * tapped. While it is null the card passes null and the order dialog shows its no-data text.
     */
    private LabRadiologyMaster labRadiologyMaster;
    /**
     * Each flag records whether its summary section is open. The handlers choose the new
     * visibility from the flag before flipping it, so a flag and its section must agree; all
     * sections start collapsed and all flags start false.
     */
    private boolean vitalExpanded = false;
    private boolean uploadExpanded = false;
    private boolean orderExpanded = false;
    private boolean medicationExpanded = false;
    private boolean intakeExpanded = false;


    /**
     * Visit filter sent with both screening requests: an empty string when the dialog is opened
     * from the summary button, or the tapped encounter's visit id when opened from an encounter
     * row.
     */
    private String visitid;
    /**
     * template holds the spinner's selected text; templatename is the server key derived from it.
     * A selection that matches none of the known texts leaves templatename at its previous value,
     * "" at first.
     */
    private String template,templatename = "";
    /**
     * Set true once the OTP or permission dialog is shown. generateotp opens the OTP dialog only
     * while this is false, so a resend from the open dialog restarts the timer without stacking a
     * second dialog.
     */
    boolean visible;
    private EditText edtOTP, otp_textbox_one, otp_textbox_two, otp_textbox_three, otp_textbox_four;
    private Appointment appointment;
    private CardUser cardUser;
    private Button btnProceed, btnCancel;
    /**
     * Gates the resend link: false while the countdown runs, true after onFinish.
     */
    private boolean countDownCompleted = false;
    private PatientDashBoard emergencyPatient;
    /**
     * Holds whichever of the OTP or permission dialogs was shown last; onSuccessLogin dismisses
     * it.
     */
    Dialog dialog;

    /**
     * One-minute countdown that ticks once a second for the OTP resend label. It is one shared
     * instance: setResendTimer starts it again for each resend and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long l) {
            // toSeconds truncates, so 45,300 ms left gives 45, and 45 % 60 prints as "45 Sec".
            txtSendOtpTime.setText(String.format("%02d Sec", TimeUnit.MILLISECONDS.toSeconds(l) % 60));
        }

        @Override
        public void onFinish() {
            // Replaces the countdown with the resend text and unlocks the resend tap.
            txtSendOtpTime.setText(getResources().getString(R.string.resend_otp));
            countDownCompleted = true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The presenter exists before any fetch, the extras are read before the
        // tiles that forward them are wired, and initViews runs before initControls, which hides
        // btnDwnldPrescription found in initViews. The OTP check runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_history);
        presenter = new PatientHistoryPresenter(this);
        // Each extra is optional. A missing one leaves its field null, and the tiles then leave it
        // out of the intents they build.
        if (getIntent().hasExtra("emergency_patient")){
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
        if (getIntent().hasExtra("appointment"))
            appointment = getIntent().getParcelableExtra("appointment");
        if (getIntent().hasExtra("patient_details"))
            cardUser = getIntent().getParcelableExtra("patient_details");
        setToolBar(getResources().getString(R.string.history));
        setNavigationDrawer();

        initViews();
        initControls();
        // Refreshes the broadcast-call flag from the server after initControls has set the call
        // tile from the cached session value, so the tile may change again when the response
        // arrives.
        disableBroadcastCall();
        Log.e("TAG", "ShowOTP:1243 "+ Session.getFirstTime());
        ShowOTP();
    }
    /**
     * Requests an OTP only when both session flags hold exactly "true"; contentEquals is
     * case-sensitive, so any other value skips the step. The loading indicator shown here stays up
     * until generateotp's callback hides it.
     */
    private void ShowOTP() {

        Log.e("TAG", "ShowOTP: "+ Session.getFirstTime()  );
        if(Session.getSecFlag().contentEquals("true")){
            if(Session.getFirstTime().contentEquals("true")){
                showLoading(this, getResources().getString(R.string.msg_please_wait));
                generateotp();
            }
        }
    }
    /**
     * Binds the summary-section views and the vital cards. The three section recycler views get
     * their layout managers here, but their adapters are attached in initControls.
     */
    private void initViews() {

        btnCheifComplaints = findViewById(R.id.btnCheifComplaints);
        btnVitals = findViewById(R.id.btnVitals);
        btnOrders = findViewById(R.id.btnOrders);
        btnLayoutMedication = findViewById(R.id.btnLayoutMedication);
        btnUploads = findViewById(R.id.btnUploads);
        layoutVitalsHistory = findViewById(R.id.layoutVitalsHistory);
        progressBar = findViewById(R.id.progressBar);
        btnDwnldPrescription = findViewById(R.id.btnDwnldPrescription);
        btnStrokeExpand = findViewById(R.id.btnStrokeExpand);
        btnIntakeForm = findViewById(R.id.btnIntakeForm);

        cardHeight = findViewById(R.id.cardHeight);
        cardWeight = findViewById(R.id.cardWeight);
        cardBP = findViewById(R.id.cardBP);
        cardTemparature = findViewById(R.id.cardTemparature);
        cardPulse = findViewById(R.id.cardPulse);
        cardGlucose = findViewById(R.id.cardGlucose);

        txtHeight = findViewById(R.id.txtHeight);
        txtWeight = findViewById(R.id.txtWeight);
        txtBP = findViewById(R.id.txtBP);
        txtTemparature = findViewById(R.id.txtTemparature);
        txtPulse = findViewById(R.id.txtPulse);
        txtGlucose = findViewById(R.id.txtGlucose);

        imgDown1 = findViewById(R.id.imgDown1);
        imgDown2 = findViewById(R.id.imgDown2);
        imgDown3 = findViewById(R.id.imgDown3);
        imgDown4 = findViewById(R.id.imgDown4);
        imgDown5 = findViewById(R.id.imgDown5);
        imgDown6 = findViewById(R.id.imgDown6);
        imgDown7 = findViewById(R.id.imgDown7);

        txtHeightUnit = findViewById(R.id.txtHeightUnit);
        txtWeightUnit = findViewById(R.id.txtWeightUnit);
        txtBPUnit = findViewById(R.id.txtBPUnit);
        txtTemparatureUnit = findViewById(R.id.txtTemparatureUnit);
        txtPulseUnit = findViewById(R.id.txtPulseUnit);
        txtGlucoseUnit = findViewById(R.id.txtGlucoseUnit);

        txtNoDataMedication = findViewById(R.id.txtNoDataMedication);
        txtNoDataUploads = findViewById(R.id.txtNoDataUploads);
        txtNoDataIntakeForm = findViewById(R.id.txtNoDataIntakeForm);


        recyclerVwUploads = findViewById(R.id.recyclerVwUploads);
        recyclerVwUploads.setLayoutManager(new LinearLayoutManager(this));
        recyclerVwUploads.setHasFixedSize(true);

        recyclerVwMedication = findViewById(R.id.recyclerVwMedication);
        recyclerVwMedication.setLayoutManager(new LinearLayoutManager(this));
        recyclerVwMedication.setHasFixedSize(true);

        recyclerVwIntakeForm = findViewById(R.id.recyclerVwInTakeform);
        recyclerVwIntakeForm.setLayoutManager(new LinearLayoutManager(this));
        recyclerVwIntakeForm.setHasFixedSize(true);

        layoutOrders = findViewById(R.id.layoutOrders);

        cardViewLab = findViewById(R.id.cardViewLab);
        cardViewRadiology = findViewById(R.id.cardViewRadiology);
        imgFullDownload = findViewById(R.id.imgFullDownload);
        imgReferral = findViewById(R.id.imgReferral);

        // Each card passes the id that showVitalHistory's switch maps to that card's list; for
        // example, the height card passes "4", which selects getHeightList.
        cardHeight.setOnClickListener(view -> showVitalHistory("4"));

        cardWeight.setOnClickListener(view -> showVitalHistory("2"));
        cardBP.setOnClickListener(view -> showVitalHistory("5"));
        cardTemparature.setOnClickListener(view -> showVitalHistory("9"));
        cardPulse.setOnClickListener(view -> showVitalHistory("7"));
        cardGlucose.setOnClickListener(view -> showVitalHistory("30"));

        // Both cards read labRadiologyMaster when tapped, not when wired, so they show whatever
        // the latest summary fetch stored. The first argument chooses the heading: 0 for lab, 1
        // for radiology.
        cardViewLab.setOnClickListener(view -> showLabOrderDialog(0, labRadiologyMaster != null ? labRadiologyMaster.getLabArrayList() : null));
        cardViewRadiology.setOnClickListener(view -> showLabOrderDialog(1, labRadiologyMaster != null ? labRadiologyMaster.getRadiologyArrayList() : null));
        imgFullDownload.setOnClickListener(view -> {

        });
        imgReferral.setOnClickListener(view -> {

        });

    }

    /**
     * Builds a one-off dialog that lists every stored reading of one vital. The readings are added
     * to a new list that the dialog adapter gets. An unmatched id or a null patientVitalHead
     * leaves that list empty, and the dialog still opens with no rows.
     */
    private void showVitalHistory(String masterId) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_history_dialog, null);
        dialogBuilder.setView(view);

        ArrayList<VitalData> vitalData = new ArrayList<>();

        if (patientVitalHead != null) switch (masterId) {
            case "4":
                vitalData.addAll(patientVitalHead.getHeightList());
                break;
            case "7":
                vitalData.addAll(patientVitalHead.getPulseList());
                break;
            case "9":
                vitalData.addAll(patientVitalHead.getTemperatureList());
                break;
            case "2":
                vitalData.addAll(patientVitalHead.getWeightList());

                break;
            case "5":
                vitalData.addAll(patientVitalHead.getBpList());

                break;
            case "30":
                vitalData.addAll(patientVitalHead.getGlucoseList());
                break;

        }

        VitalsHistoryDialogAdapter dialogAdapter = new VitalsHistoryDialogAdapter(this, vitalData);
        RecyclerView recyclerViewHistory = view.findViewById(R.id.recyclerViewHistory);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewHistory.setAdapter(dialogAdapter);

        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        // Re-registers the receiver and refetches the encounter list each time the screen comes
        // back to the foreground. The progress bar stays visible until
        // onFetchEncouterHistorySuccess hides it.
        super.onResume();

        registerReceiver(this);
        if (progressBar!= null)
            progressBar.setVisibility(View.VISIBLE);

        presenter.fetchPatientEncounterHistory();

    }

    @Override
    protected void onPause() {
        // Unregisters what onResume registered, keeping the two calls paired across the lifecycle.
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    /**
     * Wires the navigation tiles, the mode switch, the collapsible summary sections and the three
     * summary adapters. The adapters start with empty lists, and the fetch callbacks fill them
     * later through update.
     */
    private void initControls() {
        vital = findViewById(R.id.btn_vitals);
        images = findViewById(R.id.btn_images);
        call = findViewById(R.id.btn_calls);
        btnScreening = findViewById(R.id.btnScreening);
        btnSteth = findViewById(R.id.btnSteth);
        btnIntake = findViewById(R.id.btn_intake);
        switchCompact = findViewById(R.id.switchCompact);
        layoutHistory = findViewById(R.id.layout_hidden);
        txtNoDataAvailable = findViewById(R.id.txtNoDataAvailable);

        layoutHistory.setVisibility(View.GONE);
        btnDwnldPrescription.setVisibility(View.GONE);


        historyRecyclerView = findViewById(R.id.recycler_history);

        // The call tile follows the cached flag: "0" hides it and any other value shows it.
        // disableBroadcastCall applies the same rule again once the server answers.
        if (Session.getBroadcastCallEnable().contentEquals("0")){
            call.setVisibility(View.GONE);
        }else {
            call.setVisibility(View.VISIBLE);
        }

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every callback here gets a row position and indexes patientEncounterHistoryList, the
        // list this adapter was last updated with.
        adapter = new PatientHistoryRecyclerAdapter(new ArrayList<>(), this, new PatientHistoryRecyclerAdapter.OnEventListeners() {
            @Override
            public void onImageItemTapped(int position, int selectedPos) {
                showDialogImage(patientEncounterHistoryList.get(position).getUploadHistory().get(selectedPos));
            }

            @Override
            public void onLabRadiologyItemTapped(int isHideRadiology, int position) {
                // 0 opens the row's lab orders; any other value opens its radiology orders.
                if (isHideRadiology == 0)
                    showLabOrderDialog(0, patientEncounterHistoryList.get(position).getLabRadiologyMaster().getLabArrayList());
                else
                    showLabOrderDialog(1, patientEncounterHistoryList.get(position).getLabRadiologyMaster().getRadiologyArrayList());

            }

            @Override
            public void onVitalEncounterDownloadTapped(int position) {

            }

            @Override
            public void onPrescriptionDownloadTapped(int position) {

            }

            @Override
            public void onStrokeItemTapped(int position) {
                // Opening the screening dialog from a row limits both screening requests to that
                // encounter's visit.
                visitid = patientEncounterHistoryList.get(position).getVisitId();
                setStrokeDialog();
            }

            @Override
            public void onShowMedicationTapped(int position, int selectPosition) {
                showDialogMedication(patientEncounterHistoryList.get(position).getMedicationArrayList().get(selectPosition).getMedicationItemsList());
            }
        });
        historyRecyclerView.setAdapter(adapter);

        // Forwards whichever of the three extras this screen received, so the next screen gets the
        // same patient context. The intake tile below does the same.
        vital.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
                if (emergencyPatient!= null){
                    intent.putExtra("emergency_patient", emergencyPatient);
                }
                if (appointment != null)
                    intent.putExtra("appointment", appointment);
                if (cardUser != null)
                    intent.putExtra("patient_details", cardUser);
            startActivity(intent);
        });

        images.setOnClickListener(view -> {
            Intent intent = new Intent(this, PatientUploadsActivity.class);
                if (emergencyPatient!= null){
                    intent.putExtra("emergency_patient", emergencyPatient);
                }
                if (appointment != null)
                    intent.putExtra("appointment", appointment);
                if (cardUser != null)
                    intent.putExtra("patient_details", cardUser);
            startActivity(intent);
        });

        // Does nothing unless an emergency patient was passed in. Otherwise it starts doctor
        // selection as the initiator and passes only the patient id.
        call.setOnClickListener(view -> {
            if (emergencyPatient!= null){

                Intent intent = new Intent(this,EmergencyDoctorSelectionActivity.class);
                intent.putExtra("isInitiater",true);
                intent.putExtra("callFromEmergency",true);
                intent.putExtra("patientId",emergencyPatient.getPatientId());
                startActivity(intent);

            }
        });

        // Only the emergency patient is forwarded here and to the stethoscope records screen; the
        // appointment and card user are not.
        btnScreening.setOnClickListener(view -> {
            Intent intent = new Intent(this, PatientTemplatesActivity.class);
                if (emergencyPatient!= null){
                    intent.putExtra("emergency_patient", emergencyPatient);
                }
            startActivity(intent);
        });

        btnSteth.setOnClickListener(view -> {
            Intent intent = new Intent(this, EkoRecordsHistoryActivity.class);
                if (emergencyPatient!= null){
                    intent.putExtra("emergency_patient", emergencyPatient);
                }
            startActivity(intent);
        });

        btnIntake.setOnClickListener(view -> {
            Intent intent = new Intent(this, WaitingPatientIntakeActivity.class);
                if (emergencyPatient!= null){
                    intent.putExtra("emergency_patient", emergencyPatient);
                }
                if (appointment != null)
                    intent.putExtra("appointment", appointment);
                if (cardUser != null)
                    intent.putExtra("patient_details", cardUser);
            startActivity(intent);
        });

        // Checked shows the summary layout and fetches the summary; unchecked returns to the
        // encounter list, hides the referral icon and refetches encounters. Every toggle starts a
        // new network fetch.
        switchCompact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    layoutHistory.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                    presenter.fetchPatientHistory();
                } else {
                    layoutHistory.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    imgReferral.setVisibility(View.GONE);
                    presenter.fetchPatientEncounterHistory();
                }
            }
        });


        // The flag is read before it is flipped. For example, when collapsed (false), the section
        // becomes VISIBLE, the flag becomes true and the icon switches to the remove drawable.
        btnVitals.setOnClickListener(view -> {
            layoutVitalsHistory.setVisibility(vitalExpanded ? View.GONE : View.VISIBLE);
            vitalExpanded = !vitalExpanded;
            imgDown2.setImageDrawable(vitalExpanded ? ContextCompat.getDrawable(this, R.drawable.ic_remove_white) : ContextCompat.getDrawable(this, R.drawable.ic_add));
        });

        btnUploads.setOnClickListener(view -> {
            // Whether records exist at tap time decides which view is toggled, the list or the
            // no-data text; the other view is left as it is.
            if (recordArrayList != null && recordArrayList.size() != 0) {
                recyclerVwUploads.setVisibility(uploadExpanded ? View.GONE : View.VISIBLE);
            } else {
                txtNoDataUploads.setVisibility(uploadExpanded ? View.GONE : View.VISIBLE);
            }

            uploadExpanded = !uploadExpanded;
            imgDown5.setImageDrawable(uploadExpanded ? ContextCompat.getDrawable(this, R.drawable.ic_remove_white) : ContextCompat.getDrawable(this, R.drawable.ic_add));
        });

        btnOrders.setOnClickListener(view -> {
            layoutOrders.setVisibility(orderExpanded ? View.GONE : View.VISIBLE);
            orderExpanded = !orderExpanded;
            imgDown3.setImageDrawable(orderExpanded ? ContextCompat.getDrawable(this, R.drawable.ic_remove_white) : ContextCompat.getDrawable(this, R.drawable.ic_add));
        });

        // Sends an empty visit_id with the screening requests, while the encounter-row path sends
        // that row's visit id.
        btnStrokeExpand.setOnClickListener(view -> {
            visitid= "";
            setStrokeDialog();
        });
        btnIntakeForm.setOnClickListener(view -> {
            // When intake data exists, the no-data text is forced hidden before the list is
            // toggled, so text shown by an earlier empty state does not stay next to the list.
            if (intakeArrayList != null && intakeArrayList.size() != 0) {
                txtNoDataIntakeForm.setVisibility(View.GONE);
                recyclerVwIntakeForm.setVisibility(intakeExpanded ? View.GONE : View.VISIBLE);
            } else {
                txtNoDataIntakeForm.setVisibility(intakeExpanded ? View.GONE : View.VISIBLE);
            }

            intakeExpanded = !intakeExpanded;
            imgDown7.setImageDrawable(intakeExpanded ? ContextCompat.getDrawable(this, R.drawable.ic_remove_white) : ContextCompat.getDrawable(this, R.drawable.ic_add));
        });

        // Same pattern as uploads: the list toggles only when orders exist, otherwise the no-data
        // text toggles.
        btnLayoutMedication.setOnClickListener(view -> {
            if (medicationArrayList != null && medicationArrayList.size() != 0) {
                recyclerVwMedication.setVisibility(medicationExpanded ? View.GONE : View.VISIBLE);
            } else {
                txtNoDataMedication.setVisibility(medicationExpanded ? View.GONE : View.VISIBLE);
            }
            medicationExpanded = !medicationExpanded;
            imgDown4.setImageDrawable(medicationExpanded ? ContextCompat.getDrawable(this, R.drawable.ic_remove_white) : ContextCompat.getDrawable(this, R.drawable.ic_add));
        });
        btnCheifComplaints.setOnClickListener(view -> showToast(getResources().getString(R.string.feature_under_dev)));

        // Taps index recordArrayList, the list last passed to update in onFetchHistorySuccess.
        uploadsAdapter = new PatientHistoryUploadsAdapter(new ArrayList<>(), this, new PatientHistoryUploadsAdapter.HistoryEventListener() {
            @Override
            public void onImageTapped(int pos) {
                showDialogImage(recordArrayList.get(pos));
            }
        });
        recyclerVwUploads.setAdapter(uploadsAdapter);

        // A tap opens a dialog for the tapped order's own medication items.
        medicationAdapter = new PatientHistoryMedicationAdapter(this, new ArrayList<>(), new PatientHistoryMedicationAdapter.OnEventListener() {

            @Override
            public void onItemTapped(int position) {
                showDialogMedication(medicationArrayList.get(position).getMedicationItemsList());
            }
        });
        recyclerVwMedication.setAdapter(medicationAdapter);


        patientIntakeHistoryAdapter = new PatientIntakeHistoryAdapter(this, new ArrayList<>());
        recyclerVwIntakeForm.setAdapter(patientIntakeHistoryAdapter);

    }

    /**
     * Builds the screening dialog. It stores its spinner and no-data view in fields because
     * fetchViralScreeningTemplates and onFetchScreeningHistorySuccess update them when their
     * responses arrive. Each opening creates a new screeningHistoryAdapter that replaces the
     * previous one.
     */
    private void setStrokeDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view= getLayoutInflater().inflate(R.layout.dialog_screening_orders,null);
        final RecyclerView recyclerViewOrders = (RecyclerView) view.findViewById(R.id.recyclerViewOrders);
        Button closeButton = (Button) view.findViewById(R.id.closeButton);
        TextView txtHead = (TextView) view.findViewById(R.id.txtHead);
        txtNoDataFoundscreening = (TextView) view.findViewById(R.id.txtNoDataFound);
        screeningTypes = (Spinner) view.findViewById(R.id.spinnerTypes);
        // Starts the template request before the dialog is shown, using the visitid the caller has
        // just set.
        fetchViralScreeningTemplates();
        txtHead.setText(getResources().getString(R.string.stroke_sacle));


        recyclerViewOrders.setHasFixedSize(true);
        recyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));


        // Taps read screeningArrayList by position, meaning the list last stored by
        // onFetchScreeningHistorySuccess, and open the stroke scale screen with that record's
        // encounter, batch, template and saved data.
        screeningHistoryAdapter = new PatientScreeningHistoryAdapter(this, new ArrayList<>(), new PatientScreeningHistoryAdapter.OnItemTappedListener() {
            @Override
            public void onItemTapped(int position) {
                startActivity(new Intent(PatientHistoryActivity.this, StrokeScaleEncounterActivity.class)
                        .putExtra("encounter_id", screeningArrayList.get(position).getEncounterid()).putExtra("batch_id",screeningArrayList.get(position).getBatchid()).putExtra("template",screeningArrayList.get(position).getTemplate())
                        .putParcelableArrayListExtra("saveddata", screeningArrayList.get(position).getSaveddata()));

            }
        });
        recyclerViewOrders.setAdapter(screeningHistoryAdapter);
        recyclerViewOrders.setVisibility(View.VISIBLE);
        txtNoDataFoundscreening.setVisibility(View.GONE);

        // Each selection maps the display text to a templatename and fetches unless the
        // placeholder is selected. With a single template no placeholder is inserted, so the
        // spinner's first automatic selection fetches that template's history right away.
        screeningTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // String.valueOf uses the SpinnerPreset's toString, the same text ArrayAdapter
                // displays, so the comparisons below match on that text.
                template = String.valueOf(screeningTypes.getSelectedItem());
                if (template.contentEquals("CRITICAL CONGENITAL CARDIOPATHY SCREENING")) {
                }
                if (template.contentEquals("VIRAL SCREENING")) {
                    templatename = "viral_screening";
                }
                if (template.contentEquals("Stroke")) {
                    templatename = "stroke";
                }
                if (template.contentEquals("HEART Score for Major Cardiac Events")) {
                    templatename = "heart_score";
                }

                // Skips the placeholder row that fetchViralScreeningTemplates inserts, so showing
                // the list never starts a fetch by itself.
                if (!template.contentEquals("-Select Template-")) {
                    fetchScreeningHistory();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        dialogBuilder.setView(view);
        final Dialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // Dismisses only this dialog; the fields it set, such as screeningTypes, keep pointing at
        // its views.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Builds the request from the session ids plus the current visitid and templatename. The
     * presenter answers through onFetchScreeningHistorySuccess.
     */
    private void fetchScreeningHistory() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("visit_id", visitid);
        hashMap.put("template", templatename);
        presenter.fetchPatientScreeningRecords(hashMap);
    }


    @Override
    public void onFetchScreeningHistorySuccess(Screening screeningList) {
        // A null or empty list clears the rows and shows the no-data text. Because no rows remain,
        // no tap can index a null screeningArrayList.
        screeningArrayList = screeningList.getScreeninglist();
        if (screeningArrayList != null && screeningArrayList.size() > 0) {
            txtNoDataFoundscreening.setVisibility(View.GONE);
            screeningHistoryAdapter.update(screeningArrayList);
            screeningHistoryAdapter.notifyDataSetChanged();
        }else{
            screeningHistoryAdapter.update(new ArrayList<>());
            screeningHistoryAdapter.notifyDataSetChanged();
            txtNoDataFoundscreening.setText("No data found");
            txtNoDataFoundscreening.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onFetchEncouterHistorySuccess(PatientHistory patientHistory) {
        // Hides the progress bar shown in onResume. A null or empty list clears the rows and shows
        // the no-data text.
        progressBar.setVisibility(View.GONE);
        patientEncounterHistoryList = patientHistory.getHistoryArrayList();
        if (patientEncounterHistoryList != null && patientEncounterHistoryList.size() > 0) {
            txtNoDataAvailable.setVisibility(View.GONE);
            adapter.update(patientEncounterHistoryList);
            adapter.notifyDataSetChanged();
        } else {
            adapter.update(new ArrayList<>());
            adapter.notifyDataSetChanged();
            txtNoDataAvailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFetchHistorySuccess(PatientHistory patientHistory) {

        // Shows the first entry of each vital list on its tile and keeps uploads, orders,
        // medication and intake for the section handlers. A tile whose list is empty keeps its
        // previous text. The referral icon follows isRefered being exactly "true"; a null value
        // leaves the icon as it was.
        patientVitalHead = patientHistory.getPatientVitalHead();

        if (patientHistory!= null && patientHistory.getIsRefered() != null){
            if (patientHistory.getIsRefered().contentEquals("true")){
                imgReferral.setVisibility(View.VISIBLE);
            }else {
                imgReferral.setVisibility(View.GONE);
            }
        }

        if (patientVitalHead != null) {


            // Entry 0 is the reading shown on the tile; the card's history dialog lists all of
            // them.
            if (patientVitalHead.getBpList().size() > 0) {
                txtBP.setText(patientVitalHead.getBpList().get(0).getVitalValue());
                txtBPUnit.setText(patientVitalHead.getBpList().get(0).getVitalUnit());
            }

            if (patientVitalHead.getGlucoseList().size() > 0) {
                txtGlucose.setText(patientVitalHead.getGlucoseList().get(0).getVitalValue());
                txtGlucoseUnit.setText(patientVitalHead.getGlucoseList().get(0).getVitalUnit());
            }

            if (patientVitalHead.getHeightList().size() > 0) {
                txtHeight.setText(patientVitalHead.getHeightList().get(0).getVitalValue());
                txtHeightUnit.setText(patientVitalHead.getHeightList().get(0).getVitalUnit());
            }

            if (patientVitalHead.getWeightList().size() > 0) {
                txtWeight.setText(patientVitalHead.getWeightList().get(0).getVitalValue());
                txtWeightUnit.setText(patientVitalHead.getWeightList().get(0).getVitalUnit());
            }

            if (patientVitalHead.getTemperatureList().size() > 0) {
                txtTemparature.setText(patientVitalHead.getTemperatureList().get(0).getVitalValue());
                txtTemparatureUnit.setText(patientVitalHead.getTemperatureList().get(0).getVitalUnit());
            }

            if (patientVitalHead.getPulseList().size() > 0) {
                txtPulse.setText(patientVitalHead.getPulseList().get(0).getVitalValue());
                txtPulseUnit.setText(patientVitalHead.getPulseList().get(0).getVitalUnit());
            }
        }

        // A null list empties the adapter.
        recordArrayList = patientHistory.getUploadHistory();
        uploadsAdapter.update(recordArrayList != null ? recordArrayList : new ArrayList<>());

        // Read when the Lab or Radiology card is tapped, not here.
        labRadiologyMaster = patientHistory.getLabRadiologyMaster();

        // A null list is kept in the field, so the medication section shows its no-data text,
        // while the adapter gets an empty list.
        medicationArrayList = patientHistory.getMedicationArrayList();
        medicationAdapter.update(medicationArrayList != null ? medicationArrayList : new ArrayList<>());

        // A null intake list leaves the adapter's earlier rows in place, but the field is null, so
        // the intake handler toggles the no-data text and not the list.
        intakeArrayList = patientHistory.getIntakehistory();
        if (intakeArrayList != null) {
            patientIntakeHistoryAdapter.update(intakeArrayList);
        }
    }

    public void showDialogImage(UploadRecord uploadRecord) {
        // PDF uploads open no dialog. Only other types, or a path with no known type, are shown as
        // an image.
        String mimeType = Utils.getMimeType(uploadRecord.getImagePath());
        if (mimeType == null || !mimeType.contains("application/pdf")) {
            // The dialog uses its own progress bar, not the activity's, and hides it on both load
            // failure and success. Returning false from the listener lets Glide set the image or
            // error drawable itself.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_show_image, null);
            ImageView imageView = view.findViewById(R.id.imageViews);
            Button closeButton = view.findViewById(R.id.closeButton);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // A null or empty path skips loading, so the dialog opens with its progress bar still
            // visible.
            if (!TextUtils.isEmpty(uploadRecord.getImagePath())) {
                Glide.with(this)
                        .load(uploadRecord.getImagePath())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);
            }

            dialogBuilder.setView(view);
            final Dialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts doctor id "0" with the user and organization. On success it caches the organization's
     * broadcast flag and visit subtypes in the Session and applies the call tile rule again ("0"
     * hides it). Errors are ignored, leaving the cached value in effect.
     */
    private void disableBroadcastCall() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("doctor_id", "0");
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("organization_id", Session.getOrganizationId());

        DataManager.getDataManager().saveDoctorOrganization(hashMap, new RetrofitCallback<Organization>() {
            @Override
            public void onSuccess(Organization response) {
                Session.setBroadcastCallEnable(response.getBroadCastCallEnable());
                Session.setVisitTypeStatus(response.getVisitsubtypes());

                if (Session.getBroadcastCallEnable().contentEquals("0")){
                    call.setVisibility(View.GONE);
                }else {
                    call.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });

    }

    /**
     * Sets the Session lab-order flag ("true" for lab, "false" for radiology) before the orders
     * adapter is created. A null or empty list hides the list and shows the no-data text.
     */
    private void showLabOrderDialog(int isHideRadiology, ArrayList<LabRadiologyMaster> labRadiologyMaster) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_lab_radiology_orders, null);
        RecyclerView recyclerViewOrders = view.findViewById(R.id.recyclerViewOrders);
        Button closeButton = view.findViewById(R.id.closeButton);
        TextView txtHead = view.findViewById(R.id.txtHead);
        TextView txtNoDataFound = view.findViewById(R.id.txtNoDataFound);

        if (isHideRadiology == 0) {
            Session.setIsFromLabOrder("true");
            txtHead.setText("Lab Orders");
        } else {
            Session.setIsFromLabOrder("false");
            txtHead.setText("Radiology Orders");
        }


        recyclerViewOrders.setHasFixedSize(true);
        recyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));

        if (labRadiologyMaster != null && labRadiologyMaster.size() > 0) {
            PatientHistoryOrdersAdapter ordersAdapter = new PatientHistoryOrdersAdapter(this, labRadiologyMaster);
            recyclerViewOrders.setAdapter(ordersAdapter);
            recyclerViewOrders.setVisibility(View.VISIBLE);
            txtNoDataFound.setVisibility(View.GONE);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
            recyclerViewOrders.setVisibility(View.GONE);
        }

        dialogBuilder.setView(view);
        final Dialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the lab and radiology dialog layout with a Medication heading. A null or empty item
     * list shows the no-data text.
     */
    private void showDialogMedication(ArrayList<MedicationItems> medicationItemsArrayList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_lab_radiology_orders, null);
        RecyclerView recyclerViewMedication = view.findViewById(R.id.recyclerViewOrders);
        Button closeButton = view.findViewById(R.id.closeButton);
        TextView txtHead = view.findViewById(R.id.txtHead);
        TextView txtNoDataFound = view.findViewById(R.id.txtNoDataFound);

        txtHead.setText("Medication");

        recyclerViewMedication.setHasFixedSize(true);
        recyclerViewMedication.setLayoutManager(new LinearLayoutManager(this));

        if (medicationItemsArrayList != null && medicationItemsArrayList.size() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            recyclerViewMedication.setVisibility(View.VISIBLE);

            PatientMedicationItemsAdapter itemsAdapter = new PatientMedicationItemsAdapter(this, medicationItemsArrayList);
            recyclerViewMedication.setAdapter(itemsAdapter);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
            recyclerViewMedication.setVisibility(View.GONE);
        }

        dialogBuilder.setView(view);
        final Dialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Requests an OTP for the current user, patient and organization. Each success starts the
     * 60-second resend countdown again, but only a success while visible is false hides loading
     * and opens the OTP dialog. Any failure hides loading and opens the permission-denied dialog.
     */
    private void generateotp() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("organization_id", Session.getOrganizationId());
        DataManager.getDataManager().generateOTP(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                setResendTimer();
                if (!visible) {
                    hideLoading();
                    showOTPdialogue();

                }
            }
            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showperdialogue();
            }
        });
    }
/**
 * The dialog is non-cancelable, so back and outside touches do not close it. The only ways out are
 * a verified OTP, which dismisses it in onSuccessLogin, or Cancel, which also finishes the
 * activity.
 */
private void showOTPdialogue() {
    visible = true;
    dialog = new Dialog(this);

    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogue_otpsec, null);
    dialog.setCancelable(false);
    dialog.setContentView(dialogView);
    // A transparent window background leaves only the layout's own shape visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
    btnProceed = dialogView.findViewById(R.id.btnOtpcnt);
    btnCancel = dialogView.findViewById(R.id.btnOtpCancel);
    otp_textbox_one = dialogView.findViewById(R.id.otp_edit_box1);
    txtSendOtpTime = dialogView.findViewById(R.id.txtSendOtpTime);

    // Taps resend only after onFinish has set countDownCompleted; taps during the countdown do
    // nothing.
    txtSendOtpTime.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (countDownCompleted) {
                generateotp();
            }
        }
    });

    btnProceed.setOnClickListener(v -> {
        verifyotp();


    });
    // Cancel dismisses the dialog and closes this screen, so the history cannot be viewed without
    // a verified OTP.
    btnCancel.setOnClickListener(v -> {
        dialog.dismiss();
        finish();

    });

}

    /**
     * Sends the trimmed text of the first OTP box with the session ids. The presenter answers
     * through onSuccessLogin or onSuccessLoginFailed, and both hide the loading shown here.
     */
    private void verifyotp() {
    showLoading(this, "Please wait");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("otp_number", otp_textbox_one.getText().toString().trim());
        presenter.verifyOTP(hashMap);

}

    @Override
    public void onSuccessLogin(User user) {
        // Setting FirstTime to "false" makes later ShowOTP calls skip the request while the flag
        // stays that way.
        dialog.dismiss();
        Session.setFirstTime("false" );
        hideLoading();
        }
    @Override
    public void onSuccessLoginFailed(User user) {
        // The OTP dialog stays open after a wrong code, so the user can try again or resend.
        hideLoading();
        showToast("The OTP is wrong");
        }

    private void setResendTimer() {
        // Locks the resend tap before starting the countdown, so taps during the countdown do
        // nothing.
        countDownCompleted = false;
        countDownTimer.start();
    }
    /**
     * Loads the templates for the current visit into the dialog's spinner while showing the
     * activity's progress bar. With more than one template a "-Select Template-" placeholder with
     * id "-1" is inserted first; for example, 3 templates give 4 rows with the placeholder at 0.
     * With exactly one, no placeholder is added. Null or empty hides the spinner and shows the
     * no-data text; errors show a toast.
     */
    public void fetchViralScreeningTemplates() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("visit_id", visitid);
        DataManager.getDataManager().fetchPatientScreeningTemplates(hashMap, new RetrofitCallback<ArrayList<SpinnerPreset>>() {
            @Override
            public void onSuccess(ArrayList<SpinnerPreset> spinnerPresets) {
                progressBar.setVisibility(View.GONE);
                if (spinnerPresets != null && spinnerPresets.size() > 0) {
                    if (spinnerPresets.size() != 1) {
                        SpinnerPreset spinnerPreset = new SpinnerPreset();
                        spinnerPreset.setId("-1");
                        spinnerPreset.setName("-Select Template-");
                        spinnerPresets.add(0, spinnerPreset);
                    }
                    spinnerItemArray = spinnerPresets;
                    ArrayAdapter<SpinnerPreset> templateAdapter = new ArrayAdapter<SpinnerPreset>(PatientHistoryActivity.this,
                            android.R.layout.simple_list_item_1, spinnerPresets);

                    templateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                    screeningTypes.setAdapter(templateAdapter);
                }else{
                    screeningTypes.setVisibility(View.GONE);
                    txtNoDataFoundscreening.setVisibility(View.VISIBLE);
                    txtNoDataFoundscreening.setText("No data found");
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToast(errorMessage);
            }
        });
    }
    /**
     * Non-cancelable like the OTP dialog, and its only button finishes the activity. Setting
     * visible here also stops a later OTP success from opening the OTP dialog on top.
     */
    private void showperdialogue() {
        visible = true;
        dialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_permisiondenied, null);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        btnCancel = dialogView.findViewById(R.id.btnOtpCancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            finish();

        });
    }

    @Override
    protected void onDestroy() {
        // Stops the shared countdown so no tick or finish callback updates the resend label after
        // the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
