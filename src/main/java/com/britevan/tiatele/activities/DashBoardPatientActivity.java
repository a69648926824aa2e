/*
 * Shows a scrollable dashboard whose list type (tele appointments, patient list, IP list or OP
 * list) comes from a menu the server supplies for the spinner, and fetches its rows from a remote
 * endpoint ten at a time. onCreate binds views and wires listeners, onStart builds the row adapter
 * and loads page one, and onResume wires the listeners again and reloads the menu. Spinner, chip,
 * search-box, date and switch listeners write shared fields (selectedItem, filterType, the three
 * dates, isCheckedValue), and each then calls setTeleDatas, which reads those fields to build the
 * request. Responses replace or extend appointmentsArray, which the adapter shows and whose
 * positions the row callbacks use. Tapping a row can start a call, open appointments, open a
 * payment link, show a details dialog, or fetch an encounter through the presenter, whose answer
 * arrives in onSuccessData or onErrorData.
 */
package com.britevan.tiatele.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.appointment.AppointmentActivity;
import com.britevan.tiatele.adapters.AppointmentsRequestAdapter;
import com.britevan.tiatele.adapters.DashBoardPatientAdapter;
import com.britevan.tiatele.models.DashBoardHeader;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.TeleAppointment;
import com.britevan.tiatele.presenters.EncounterPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallbackSession;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.EncounterView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements EncounterView so the EncounterPresenter created in initControls can deliver the
 * encounter fetched for a tapped patient back to this screen.
 */
public class DashBoardPatientActivity extends BaseActivity implements EncounterView {
    private ConstraintLayout layout_organization;
    private String cartName;
    private Spinner spinnerTypes;
    /**
     * Holds the type string of the current menu entry and is sent as the request's "type"; it
     * stays "0" until a spinner entry is selected, or becomes "patient_list" when launched from
     * the doctor list.
     */
    private String selectedItem = "0";
    private String receiverId;
    /**
     * Mirrors the switch state and becomes the "combined_view" value ("1" or "0"), which is sent
     * only for tele appointments.
     */
    private boolean isCheckedValue = false;
    private EditText edtSearch;
    private TextView txtViewDateRangeFrom, txtViewDateRangeTo;
    private TextView txtDate;
    /**
     * currentDate, currentToDate and currentFromDate hold yyyy-MM-dd request values derived from
     * the MM-dd-yyyy text in the matching date views; tele appointments use the single date and
     * every other type uses the from/to range.
     */
    private String currentDate = "";
    private String currentToDate = "";
    private String currentFromDate = "";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Filled only by the menu response in setSpinnerData, so it stays null until that call
     * succeeds; the spinner listener and setFavourite index into it by spinner position.
     */
    private ArrayList<DashBoardHeader> dashBoardHeaderArrayList;
    private ArrayList<PracticeLocation> locationArrayList;
    private ImageView skipButton;
    private DashBoardPatientAdapter dashBoardPatientAdapter;
    private TextView txtNoData;
    private TextView txtGender;
    private TextView txtDob;
    private TextView txtEmail;
    private TextView txtMobile;
    private TextView txtAge;
    private TextView txtReason;
    private TextView txtAddress;
    private TextView txtenrolledon;
    private RelativeLayout layoutDate;
    private RelativeLayout layoutDatePicker;
    private RelativeLayout layoutDateRange;
    private RelativeLayout layoutHead;
    /**
     * Total row count reported by the server; while it is empty, neither scroll listener asks for
     * another page.
     */
    private String totalCount = "";
    /**
     * Rows now shown; adapter positions index straight into this list, so it must be the same list
     * last passed to dashBoardPatientAdapter.update.
     */
    private ArrayList<PatientDashBoard> appointmentsArray;
    private ImageView imgDateLeft, imgDateRight;
    private SwitchCompat switchCompact;
    private TextView txtHead1;

    private RelativeLayout layoutSpinner;
    private NestedScrollView layoutMestedScrollView;
    private EncounterPresenter presenter;
    private FloatingActionButton fabAddPatient;
    /**
     * Row whose patient the encounter request is for; onSuccessData reads it to pick the row
     * passed to the history screen.
     */
    private int patientpos;
    /**
     * True from the moment a dashboard request is sent until its response is handled, so the
     * scroll listeners do not ask for the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Search field name sent as "search_type" for OP lists and tele appointments; the chip groups
     * set it and an unchecked chip group makes it empty.
     */
    private String filterType = "patient_name";
    private RecyclerView recyclerViewRequests;
    private AppointmentsRequestAdapter appointmentsRequestAdapter;
    private TextView txtViewRequests, txtViewAppointments;
    private ChipGroup chipGroupFiltersOP, chipGroupFiltersAppointment;
    private Dialog alertDialog;
    private String[] dashboardTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are wired here and again on every onResume, and the menu is requested here, in
        // onStart and in onResume, so a fresh launch sends the menu request three times and each
        // success rebuilds the spinner adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_patient_appointment);
        initViews();
        initControls();
        setSpinnerData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setToolBar(getResources().getString(R.string.home));
        setNavigationDrawer();
        // A new row adapter is built on every onStart, then page one is loaded for whatever type
        // is selected at that moment.
        setAdapter();
        Session.setFirstTime("true");
        setSpinnerData();
        // Page one loads with selectedItem as it stands; on a first start that is "0" unless the
        // doctor-list extra forced "patient_list".
        setTeleDatas(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initControls();
        setSpinnerData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the row adapter with an empty list and the row callbacks; rows appear only once
     * setTeleDatas passes appointmentsArray to update.
     */
    private void setAdapter() {
        // When started from the doctor list, the spinner and single-date picker are hidden, the
        // date range shows and the type is fixed to "patient_list" before any fetch.
        if (getIntent().hasExtra("callfromDoctorList") && getIntent().getBooleanExtra("callfromDoctorList", false)) {
            layoutSpinner.setVisibility(View.GONE);
            layoutDatePicker.setVisibility(View.GONE);
            layoutDateRange.setVisibility(View.VISIBLE);
            selectedItem = "patient_list";
        }
        dashBoardPatientAdapter = new DashBoardPatientAdapter(this, new ArrayList(), new DashBoardPatientAdapter.EventActions() {
            @Override
            public void onPatientHistory(int position) {
                // The branches are checked in order: doctor-list launch starts a call with that
                // doctor and closes, a launch for a result returns the patient, and otherwise the
                // patient's encounter is fetched.
                if (getIntent().hasExtra("callfromDoctorList") && getIntent().getBooleanExtra("callfromDoctorList", false)) {
                    Intent intent = new Intent(DashBoardPatientActivity.this, CallConfirmationActivity.class);
                    intent.putExtra("isInitiater", true);
                    intent.putExtra("callFromEmergency", false);
                    intent.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
                    intent.putExtra("doctorName", getIntent().getStringExtra("doctorName"));
                    // The doctor id and name come from this screen's own launch extras, while the
                    // patient id comes from the tapped row.
                    intent.putExtra("patientId", appointmentsArray.get(position).getPatientId());
                    startActivity(intent);
                    finish();
                } else if (getCallingActivity() != null) {
                    // Opened for a result (the emergency screen): the tapped patient goes back.
                    setResult(20000, new Intent().putExtra("patient", new Gson().fromJson(new Gson().toJson(appointmentsArray.get(position)), Patient.class)));
                    finish();
                } else {
                    // The patient id is stored in Session first because getEncounter reads it from
                    // there, and patientpos is stored so the presenter's answer can find the same
                    // row.
                    Session.setPatientId(appointmentsArray.get(position).getPatientId());
                    patientpos = position;
                    getEncounter();
                }
            }

            @Override
            public void onAppointmentTapped(int position) {
                // The patient id goes into Session as well as the extras, so the appointment
                // screen can read it either way.
                Session.setPatientId(appointmentsArray.get(position).getPatientId());
                startActivity(new Intent(DashBoardPatientActivity.this, AppointmentActivity.class)
                        .putExtra("patient_name", appointmentsArray.get(position).getPatientName())
                        .putExtra("mrn", appointmentsArray.get(position).getMrn())
                        .putExtra("dob", appointmentsArray.get(position).getPatientDob())
                        .putExtra("patient_id", appointmentsArray.get(position).getPatientId()));
            }

            @Override
            public void onPaymentTapped(int position) {
                // A null or empty payment link does nothing; otherwise the link opens through an
                // ACTION_VIEW intent.
                if (!TextUtils.isEmpty(appointmentsArray.get(position).getPaymentLink())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appointmentsArray.get(position).getPaymentLink()));
                    startActivity(browserIntent);
                }
            }

            @Override
            public void imageTapped(int position, int activeUser) {
                Intent intent = new Intent(DashBoardPatientActivity.this, CallConfirmationActivity.class);
                intent.putExtra("callFromAppointment", true);
                intent.putExtra("isInitiater", true);
                // activeUser 0 calls the row's patient user; any other value calls the row's
                // doctor user.
                if (activeUser == 0) {
                    intent.putExtra("userId", appointmentsArray.get(position).getPatientUserId());
                } else {
                    intent.putExtra("userId", appointmentsArray.get(position).getDoctorUserId());
                }
                intent.putExtra("booking_id", appointmentsArray.get(position).getBookingId());
                intent.putExtra("patientId", appointmentsArray.get(position).getPatientId());
                startActivity(intent);
            }

            @Override
            public void onViewDetails(int position) throws ParseException {
                // The dialog cannot be cancelled by back or an outside touch, so the OK image is
                // the only way to close it.
                final Dialog dialog = new Dialog(DashBoardPatientActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dailog_view_details);
                ImageView dialogButtonok = dialog.findViewById(R.id.btn_ok);
                // The text-view fields are re-pointed at the new dialog's views each time it
                // opens.
                txtGender = dialog.findViewById(R.id.txt_Gender);
                txtEmail = dialog.findViewById(R.id.txt_email);
                txtMobile = dialog.findViewById(R.id.txt_mobile);
                txtDob = dialog.findViewById(R.id.txt_dob);
                txtAge = dialog.findViewById(R.id.txt_age);
                txtReason = dialog.findViewById(R.id.txt_reason);
                txtAddress = dialog.findViewById(R.id.txt_address);
                txtenrolledon = dialog.findViewById(R.id.txt_enrolled_on);
                PatientDashBoard event = appointmentsArray.get(position);
                // trim turns null fields into empty text, so missing values show blank rather than
                // failing.
                String Gender = trim(event.getGender());
                txtGender.setText(Gender);
                String Email = trim(event.getEmail());
                txtEmail.setText(Email);
                String Mobile = trim(event.getPhone());
                txtMobile.setText(Mobile);
                // A non-empty birth date is read as yyyy-MM-dd and shown as MM-dd-yyyy; an empty
                // one stays empty.
                String Dob = trim(TextUtils.isEmpty(event.getPatientDob()) ? "" : Utils.convertDate("yyyy-MM-dd", event.getPatientDob(), "MM-dd-yyyy"));
                txtDob.setText(Dob);
                // The suffix is always added, so a missing age shows as " Yrs".
                String Age = trim(event.getAge()) + " Yrs";
                txtAge.setText(Age);
                String Reason = trim(event.getReason());
                txtReason.setText(Reason);
                String Address = trim(event.getAddress());
                txtAddress.setText(Address);
                String Enrolled = trim(!TextUtils.isEmpty(event.getEnrolled_on()) ? Utils.convertDate("yyyy-MM-dd", event.getEnrolled_on(), "MM-dd-yyyy") : "");
                txtenrolledon.setText(Enrolled);
                dialogButtonok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The width is set to match the parent after show(), once the dialog window
                // exists.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        recyclerView.setAdapter(dashBoardPatientAdapter);
    }

    /**
     * Returns "" for null and the whitespace-trimmed text otherwise; the details dialog uses it
     * for every field.
     */
    public static String trim(final String str) {
        return (str == null) ? "" : str.trim();
    }

    /**
     * Binds every view and wires the add-patient button and the spinner; the other listeners are
     * wired in initControls.
     */
    private void initViews() {

        findViewById(R.id.imgNavBack).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        txtNoData = findViewById(R.id.txtNoData);
        txtViewRequests = findViewById(R.id.txtViewRequests);
        txtViewAppointments = findViewById(R.id.txtViewAppointments);
        edtSearch = findViewById(R.id.edit_search);
        layoutDate = findViewById(R.id.layoutDate);
        skipButton = findViewById(R.id.skipButton);
        layoutSpinner = findViewById(R.id.layoutSpinner);
        layoutHead = findViewById(R.id.layoutHead);
        chipGroupFiltersOP = findViewById(R.id.chipGroupFiltersOP);
        chipGroupFiltersAppointment = findViewById(R.id.chipGroupFiltersAppointment);
        layoutMestedScrollView = findViewById(R.id.layoutMestedScrollView);
        recyclerView = findViewById(R.id.recyclerView);
        // Both lists get a vertical LinearLayoutManager, which the RecyclerView scroll listener
        // casts to when paging.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewRequests = findViewById(R.id.recyclerViewRequests);
        recyclerViewRequests.setHasFixedSize(true);
        recyclerViewRequests.setLayoutManager(new LinearLayoutManager(this));
        fabAddPatient = findViewById(R.id.fabAddPatient);
        spinnerTypes = findViewById(R.id.spinnerTypes);
        switchCompact = findViewById(R.id.switchCompact);
        txtHead1 = findViewById(R.id.txtHead1);
        layoutDatePicker = findViewById(R.id.layoutDatePicker);
        txtDate = findViewById(R.id.txtViewDate);
        imgDateLeft = findViewById(R.id.imgDateLeft);
        imgDateRight = findViewById(R.id.imgDateRight);
        layout_organization = findViewById(R.id.layout_organization);
        // The organization row starts visible and the date range starts hidden until a list type
        // that uses it is chosen.
        layout_organization.setVisibility(View.VISIBLE);
        layoutDateRange = findViewById(R.id.layoutDateRange);
        layoutDateRange.setVisibility(View.GONE);
        txtViewDateRangeFrom = findViewById(R.id.txtViewDateRangeFrom);
        txtViewDateRangeTo = findViewById(R.id.txtViewDateRangeTo);
        fabAddPatient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(DashBoardPatientActivity.this, PatientDetailsAddActivity.class));
            }
        });
        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the server menu list, so this listener depends on
                // setSpinnerData having filled dashBoardHeaderArrayList.
                selectedItem = dashBoardHeaderArrayList.get(i).getType();
                // OP lists show the OP search chips and the date range; tele appointments show the
                // appointment chips and the single-day picker; every other type shows no chips,
                // uses the range and resets the filter to patient name. The first two keep
                // whatever filterType was last set.
                if (selectedItem.contentEquals("op_list")) {
                    // Clearing the search box fires the text watcher, which also calls
                    // setTeleDatas.
                    edtSearch.setText("");
                    chipGroupFiltersAppointment.setVisibility(View.GONE);
                    chipGroupFiltersOP.setVisibility(View.VISIBLE);
                    layoutDatePicker.setVisibility(View.GONE);
                    layoutDateRange.setVisibility(View.VISIBLE);
                } else if (selectedItem.contentEquals("tele_appointments")) {
                    edtSearch.setText("");
                    chipGroupFiltersAppointment.setVisibility(View.VISIBLE);
                    chipGroupFiltersOP.setVisibility(View.GONE);
                    layoutDatePicker.setVisibility(View.VISIBLE);
                    layoutDateRange.setVisibility(View.GONE);
                } else {
                    filterType = "patient_name";
                    edtSearch.setText("");
                    chipGroupFiltersAppointment.setVisibility(View.GONE);
                    chipGroupFiltersOP.setVisibility(View.GONE);
                    layoutDatePicker.setVisibility(View.GONE);
                    layoutDateRange.setVisibility(View.VISIBLE);
                }
                // The organization header shows only for tele appointments, and only when the user
                // has several organizations.
                if (Session.getMultipleOrganizationList()) {
                    layoutHead.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
                } else {
                    layoutHead.setVisibility(View.GONE);
                }
                // The dates are reset to the current month and today before the fetch, so a new
                // type always starts from default dates.
                refreshDates();
                setTeleDatas(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Each date view gets its default text in MM-dd-yyyy, and the matching request value is then
     * read back from that text and converted to yyyy-MM-dd, so display and request cannot
     * disagree.
     */
    private void refreshDates() {
        txtViewDateRangeTo.setText(Utils.getCurrentMonthEndDate());
        currentToDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeTo.getText().toString(), "yyyy-MM-dd");
        txtViewDateRangeFrom.setText(Utils.getCurrentMonthFirstDate());
        currentFromDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeFrom.getText().toString(), "yyyy-MM-dd");
        txtDate.setText(Utils.fetchCurrentDates());
        currentDate = Utils.convertDate("MM-dd-yyyy", txtDate.getText().toString(), "yyyy-MM-dd");
    }

    /**
     * Runs from onCreate and again on every onResume. Each run creates a new presenter and request
     * adapter, creates appointmentsArray if not yet set, and resets the from/to range to the
     * current month.
     */
    private void initControls() {


        // Opens the organization list in a new task with "from_settings" set; when this screen
        // resumes, initControls shows the stored organization name again.
        layout_organization.setOnClickListener(view -> {
            Intent intent = new Intent(this, OrganizationListActivity.class);
            intent.putExtra("from_settings", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Same header rule as the spinner listener, applied again on resume in case the
        // organization state changed.
        if (Session.getMultipleOrganizationList()) {
            layoutHead.setVisibility(selectedItem.contentEquals("tele_appointments") ? View.VISIBLE : View.GONE);
        } else {
            layoutHead.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(Session.getOrganizationName())) {
            txtHead1.setText(Session.getOrganizationName());
        }
        // A new presenter and a new, empty request adapter are made on every run, so the request
        // section refills only on the next tele-appointment response.
        presenter = new EncounterPresenter(this);
        appointmentsRequestAdapter = new AppointmentsRequestAdapter(this, new ArrayList());
        recyclerViewRequests.setAdapter(appointmentsRequestAdapter);
        // Kept when already set, so the rows loaded before a pause are still there for the row
        // callbacks after a resume.
        if (appointmentsArray == null) {
            appointmentsArray = new ArrayList<>();
        }
        chipGroupFiltersOP.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // findViewById returns null when the checked id is -1 (no chip checked), which
                // leaves the filter empty.
                Chip chip = group.findViewById(checkedId);
                if (chip == null) {
                    filterType = "";
                } else {
                    String chipData = chip.getText().toString();
                    edtSearch.setText("");
                    // The chip is matched by its shown text against string resources; any chip
                    // that is neither name nor birth date selects "mrn".
                    if (chipData.contentEquals(getResources().getString(R.string.name))) {
                        filterType = "patient_name";
                    } else if (chipData.contentEquals(getResources().getString(R.string.dob_))) {
                        filterType = "dob";
                        // Choosing birth date opens a date picker that fills the search box.
                        setDateToTextBox();
                    } else {
                        filterType = "mrn";
                    }
                }
            }
        });
        chipGroupFiltersAppointment.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // For appointments, patient name and physician name are matched by text and any
                // other chip means appointment date, which also opens the picker.
                Chip chip = group.findViewById(checkedId);
                if (chip == null) {
                    filterType = "";
                } else {
                    String chipData = chip.getText().toString();
                    edtSearch.setText("");
                    if (chipData.contentEquals(getResources().getString(R.string.patient_name_))) {
                        filterType = "patient_name";
                    } else if (chipData.contentEquals(getResources().getString(R.string.physician_name))) {
                        filterType = "physician_name";
                    } else {
                        filterType = "appointment_date";
                        setDateToTextBox();
                    }
                }
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every change to the search text, including clearing or a date written by the picker,
            // reloads page one.
            public void afterTextChanged(Editable s) {
                setTeleDatas(false);
            }
        });
        switchCompact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch picks which list combined_view asks for, bolds the label of the
                // active side, and reloads page one.
                if (isChecked) {
                    isCheckedValue = isChecked;
                    // The switch is enabled/checked
                    isCheckedValue = true;
                    TextView mTextView = (TextView) findViewById(R.id.txtHead2);
                    mTextView.setTypeface(null, Typeface.BOLD);
                    TextView txtHead1 = (TextView) findViewById(R.id.txtHead1);
                    txtHead1.setTypeface(null, Typeface.NORMAL);
                    setTeleDatas(false);
                } else {
                    // The switch is disabled
                    isCheckedValue = false;
                    TextView txtHead1 = (TextView) findViewById(R.id.txtHead1);
                    txtHead1.setTypeface(null, Typeface.BOLD);
                    TextView txtHead2 = (TextView) findViewById(R.id.txtHead2);
                    txtHead2.setTypeface(null, Typeface.NORMAL);
                    setTeleDatas(false);
                }
            }
        });
        // The scroll view is at the bottom when scrollY reaches the last child's height minus the
        // view's own height; with a 3000-pixel child in a 1000-pixel view that is any scrollY of
        // 2000 or more.
        layoutMestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // load the next page once scrolled down to the bottom
            if (v.getChildAt(v.getChildCount() - 1) != null
                    && scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) {
                // A new page is asked for only while scrolling down, when a total is known, more
                // rows exist than are loaded and no request is in flight; with totalCount "25" and
                // 20 rows loaded it asks for start 20.
                if (scrollY > oldScrollY && !TextUtils.isEmpty(totalCount) && Integer.valueOf(totalCount) > appointmentsArray.size() && !isLoading) {
                    Log.d("TiaMD ", "initControls: ");
                    setTeleDatas(true);
                }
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
                // The end is reached when the first visible position plus the visible count
                // reaches the item count; with 4 rows visible from position 6 of 10, 6 + 4 = 10
                // and the next page is asked for.
                int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (dy > 0) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Both scroll listeners page the same list, and isLoading stops the second
                        // from sending while the first request is in flight.
                        if (!TextUtils.isEmpty(totalCount) && Integer.valueOf(totalCount) > DashBoardPatientActivity.this.appointmentsArray.size() && !isLoading) {
                            setTeleDatas(true);
                        }
                    }
                }
            }
        });



        skipButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // When this screen was opened for a result, skip returns a code with no patient
                // and closes; otherwise it opens emergency doctor selection with an empty patient
                // id.
                if (getCallingActivity() != null) {
                    // Opened for a result: the emergency goes on without a patient.
                    setResult(20001);
                    finish();
                    return;
                }
                Intent intent = new Intent(DashBoardPatientActivity.this, EmergencyDoctorSelectionActivity.class);
                intent.putExtra("isInitiater", true);
                intent.putExtra("callFromEmergency", true);
                intent.putExtra("from_rapid_call", true);
                intent.putExtra("patientId", "");
                startActivity(intent);
            }
        });
        // The skip button follows the broadcast flag kept in Session, and each dashboard response
        // can update that flag.
        if (Session.getBroadcastCallEnable().contentEquals("0")) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
        // The range is reset to the current month on every run, so a range chosen before a pause
        // is lost on resume, while the single date keeps its text.
        txtViewDateRangeFrom.setText(Utils.getCurrentMonthFirstDate());
        currentFromDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeFrom.getText().toString(), "yyyy-MM-dd");
        txtViewDateRangeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, so 1 is added before the day-month-year
                        // text is converted to MM-dd-yyyy for display; the request value is then
                        // derived from that text.
                        txtViewDateRangeFrom.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", dayOfMonth + "-" + (monthOfYear + 1) + "-" + year, "MM-dd-yyyy"));
                        currentFromDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeFrom.getText().toString(), "yyyy-MM-dd");
                        setTeleDatas(false);
                    }
                });
            }
        });
        txtViewDateRangeTo.setText(Utils.getCurrentMonthEndDate());
        currentToDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeTo.getText().toString(), "yyyy-MM-dd");
        txtViewDateRangeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Same flow for the end of the range; the start and end are not checked
                        // against each other here.
                        txtViewDateRangeTo.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", dayOfMonth + "-" + (monthOfYear + 1) + "-" + year, "MM-dd-yyyy"));
                        currentToDate = Utils.convertDate("MM-dd-yyyy", txtViewDateRangeTo.getText().toString(), "yyyy-MM-dd");
                        setTeleDatas(false);
                    }
                });
            }
        });
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Picking a day sets the single date used by tele appointments and reloads
                        // page one.
                        txtDate.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", dayOfMonth + "-" + (monthOfYear + 1) + "-" + year, "MM-dd-yyyy"));
                        currentDate = Utils.convertDate("MM-dd-yyyy", txtDate.getText().toString(), "yyyy-MM-dd");
                        setTeleDatas(false);
                    }
                });
            }
        });
        imgDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utils.dateChange is given -1 and the date view, then the request date is re-read
                // from the view's new text so both stay in step.
                Utils.dateChange(-1, txtDate);
                currentDate = Utils.convertDate("MM-dd-yyyy", txtDate.getText().toString(), "yyyy-MM-dd");
                setTeleDatas(false);
            }
        });
        imgDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow with +1.
                Utils.dateChange(1, txtDate);
                currentDate = Utils.convertDate("MM-dd-yyyy", txtDate.getText().toString(), "yyyy-MM-dd");
                setTeleDatas(false);
            }
        });
    }

    /**
     * Shows a blocking loader that only onSuccessData or onErrorData hides, and asks the presenter
     * for the encounter of the patient stored in Session by the row tap.
     */
    private void getEncounter() {
        showLoading(this, getString(R.string.msg_please_wait));
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("doctor_id", Session.getDoctorId());
        presenter.getEncounter(hashMap);
    }

    /**
     * Opens a picker only for the date filters; the picked date is written to the search box as
     * MM-dd-yyyy, which fires the text watcher, and setTeleDatas converts that text to yyyy-MM-dd.
     */
    public void setDateToTextBox() {
        if (filterType.contentEquals("appointment_date") || filterType.contentEquals("dob")) {
            showDatePickerDialog(edtSearch, false, true, (datePicker, year, monthOfYear, dayOfMonth) -> {
                edtSearch.setText(Utils.convertDate("MM-dd-yyyy", String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth) + "-" + String.valueOf(year), "MM-dd-yyyy"));
            });
        }
    }

    /**
     * Sends one page request built from the shared fields; with isScrolling false the response
     * replaces the rows, and with true it appends them.
     */
    public void setTeleDatas(boolean isScrolling) {
        // Set before sending and cleared when the matching response or an error arrives, so paging
        // stays blocked meanwhile.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        txtNoData.setVisibility(View.GONE);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("organization_id", Session.getOrganizationId());
        // Tele appointments send a single "current_date"; every other type sends "date_from" and
        // "date_to".
        if (selectedItem.contentEquals("tele_appointments")) {
            hashMap.put("current_date", currentDate);
        } else {
            hashMap.put("date_from", currentFromDate);
            hashMap.put("date_to", currentToDate);
        }
        hashMap.put("time_zone", Utils.getTimeZone());
        // Paging starts at the number of rows already loaded, so with 10 rows the next request
        // uses start 10 and limit 10.
        hashMap.put("start", isScrolling ? String.valueOf(appointmentsArray.size()) : "0");
        hashMap.put("limit", "10");
        hashMap.put("type", selectedItem);
        if (selectedItem.contentEquals("tele_appointments")) {
            hashMap.put("combined_view", isCheckedValue ? "1" : "0");
        }
        // Date filters send the search text only when it converts from MM-dd-yyyy to yyyy-MM-dd
        // without returning null, so empty or half-typed text sends no search_key.
        if (filterType.contentEquals("appointment_date") || filterType.contentEquals("dob")) {
            if (Utils.convertDate("MM-dd-yyyy", edtSearch.getText().toString(), "yyyy-MM-dd") != null) {
                hashMap.put("search_key", Utils.convertDate("MM-dd-yyyy", edtSearch.getText().toString(), "yyyy-MM-dd"));
            }
        } else {
            hashMap.put("search_key", edtSearch.getText().toString());
        }
        // A position of -1 means the spinner has nothing selected, in which case no search_type is
        // sent.
        if (spinnerTypes.getSelectedItemPosition() > -1) {
            // OP lists and tele appointments search by the chosen chip field, patient and IP lists
            // always by patient name, and any other type sends no search_type.
            switch (selectedItem) {
                case "op_list":
                case "tele_appointments":
                    hashMap.put("search_type", filterType);
                    break;
                case "patient_list":
                    hashMap.put("search_type", "patient_name");
                    break;
                case "ip_list":
                    hashMap.put("search_type", "patient_name");
                    break;
                default:
            }
        }
        // The type is captured when sending so a response that arrives after the user picked
        // another type is dropped instead of mixing lists.
        final String requestType = selectedItem;
        DataManager.getDataManager().getTeleDashboard(hashMap, new RetrofitCallbackSession<TeleAppointment>() {
            @Override
            public void onSuccess(TeleAppointment getResponseTA) {
                if (!requestType.contentEquals(selectedItem)) {
                    return;
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                recyclerViewRequests.setVisibility(View.GONE);
                txtViewRequests.setVisibility(View.GONE);
                txtViewAppointments.setVisibility(View.GONE);
                // A null response shows the empty-state text and leaves the current rows alone.
                if (getResponseTA != null) {
                    // The response also carries the patient-record security flag and the broadcast
                    // flag, which are stored in Session for other screens and for the skip button.
                    Session.setSecFlag(getResponseTA.getPatient_record_security_flag());
                    Session.setBroadcastCallEnable(getResponseTA.getBroadCastCallEnable());
                    if (Session.getBroadcastCallEnable().contentEquals("0")) {
                        skipButton.setVisibility(View.GONE);
                    } else {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                    // Page one starts a new list and a later page adds to the existing one.
                    if (!isScrolling) {
                        appointmentsArray = new ArrayList<>();
                    }
                    // Each type reads its rows from a different array in the response; an unknown
                    // type adds nothing.
                    switch (selectedItem) {
                        case "tele_appointments":
                            txtViewAppointments.setVisibility(View.VISIBLE);
                            appointmentsArray.addAll(getResponseTA.getAppointmentsArray());
                            // The request section shows only for tele appointments and only when
                            // the response holds at least one request.
                            if (getResponseTA.getAppointmentRequest() != null && getResponseTA.getAppointmentRequest().size() > 0) {
                                recyclerViewRequests.setVisibility(View.VISIBLE);
                                txtViewRequests.setVisibility(View.VISIBLE);
                                txtNoData.setVisibility(View.GONE);
                                appointmentsRequestAdapter.update(getResponseTA.getAppointmentRequest());
                            } else {
                                recyclerViewRequests.setVisibility(View.GONE);
                                txtViewRequests.setVisibility(View.GONE);
                            }
                            break;
                        case "patient_list":
                            appointmentsArray.addAll(getResponseTA.getPatientListArray());
                            break;
                        case "ip_list":
                            appointmentsArray.addAll(getResponseTA.getIpListArray());
                            break;
                        case "op_list":
                            appointmentsArray.addAll(getResponseTA.getOpListArray());
                            break;
                        default:
                    }
                    // An empty total keeps the previous value, so paging still uses the last known
                    // count.
                    if (!TextUtils.isEmpty(getResponseTA.getTotalCount())) {
                        totalCount = getResponseTA.getTotalCount();
                    }
                    // The adapter gets the type and the same list object that the row callbacks
                    // index into.
                    dashBoardPatientAdapter.update(selectedItem, appointmentsArray);
                    if (appointmentsArray.size() == 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                    } else {
                        txtNoData.setVisibility(View.GONE);
                    }
                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // On failure the message is shown and paging is unblocked, but the rows and
                // empty-state text stay as they were.
                showToast(errorMsg);
                isLoading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSessionExpired(String msg) {
                // An expired session from either request forces a logout.
                showForceLogout();
            }
        });
    }

    @Override
    public void onSuccessData(Patient patient) {
        hideLoading();
        Session.setEncounterId(patient.getEncounterId());
        PatientDashBoard event = appointmentsArray.get(patientpos);
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("emergency_patient", event);
        startActivity(intent);
    }

    @Override
    public void onErrorData(String msg) {
        hideLoading();
        showToast(msg);
    }


    /**
     * Fetches the dashboard menu for the user, shows it in the spinner and then selects the
     * favourite entry; errors are ignored and leave the spinner as it was.
     */
    public void setSpinnerData() {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("user_id", Session.getUserId());
        DataManager.getDataManager().getApiSpinner(hashMap, new RetrofitCallbackSession<DashBoardHeader>() {
            @Override
            public void onSuccess(DashBoardHeader getResponseSP) {
                Log.d("TiaMD ", "onSuccess: ");
                // The spinner adapter and dashBoardHeaderArrayList share the same menu list, so
                // spinner positions match list indices.
                dashBoardHeaderArrayList = getResponseSP.getMenuList();
                ArrayAdapter<DashBoardHeader> dashBoardArrayAdapter =
                        new ArrayAdapter<>(DashBoardPatientActivity.this, android.R.layout.simple_list_item_1, getResponseSP.getMenuList());
                dashBoardArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                spinnerTypes.setAdapter(dashBoardArrayAdapter);
                setFavourite();
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onSessionExpired(String msg) {
                showForceLogout();
            }
        });
    }

    /**
     * Walks the whole menu and selects each favourite in turn, so the last favourite wins; with
     * favourites at positions 1 and 3, position 3 ends up selected, and with none the spinner
     * keeps its default.
     */
    private void setFavourite() {
        for (int i = 0; i < dashBoardHeaderArrayList.size(); i++) {
            if (dashBoardHeaderArrayList.get(i).getFavorite()) {
                spinnerTypes.setSelection(i);
            }
        }
    }


}
