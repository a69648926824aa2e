/*
 * Books or requests an appointment for the session's patient. Choosing a speciality fetches its
 * doctors, choosing a doctor fetches that doctor's booking status and case list, and picking a
 * date fetches time slots; each result comes back through an AppointmentsView callback that
 * refills the next spinner or panel. The booking-status callback sets doctorStatus, which decides
 * whether Save sends a fixed date and slot through saveAppointment or a request, optionally with
 * up to three preferred date-times, through saveAppointmentRequest. Reasons for visit are chosen
 * in a dialog built once in onCreate and loaded on first open. Spinner-backed lists hold a
 * "-select-" placeholder at index 0, so a spinner position is also a list index.
 */
package com.britevan.tiatele.activities.appointment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.adapters.AppointmentTimeSlotAdapter;
import com.britevan.tiatele.adapters.ReasonForVisitAdapter;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.OnlineUser;
import com.britevan.tiatele.models.Organizations;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.VisitType;
import com.britevan.tiatele.presenters.AppointmentListPresenter;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.AppointmentsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the view for AppointmentListPresenter and as the listener for the framework date and
 * time dialogs opened from the three preferred date-time fields.
 */
public class AppointmentActivity extends BaseActivity implements AppointmentsView, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView txtPatientName, txtDob, txtMrn;
    private Spinner spinnerSpeciality;
    private EditText edtTextDate, edtDateTime1, edtDateTime2, edtDateTime3;
    /**
     * Both lists are replaced by the server lists in the fetch callbacks, with a placeholder added
     * at index 0, so a spinner position maps straight to a list index.
     */
    private ArrayList<SpinnerPreset> specialityArray = new ArrayList<>(), doctorArray = new ArrayList<>();
    private AppointmentListPresenter appointmentPresenter;
    private RecyclerView recyclerView;
    private AppointmentTimeSlotAdapter timeSlotAdapter;
    private TextView btnSave, txtHeadTime, txtNoTimeSlots;
    /**
     * Reset to an empty list whenever the speciality, doctor or date changes, so slots from an
     * earlier choice are never shown for a new one.
     */
    private ArrayList<String> timeSlotsListArray = new ArrayList<>();
    private Spinner spinnerDoctor;
    private TextView txtSpeciality, txtDoctor, txtLateConsultation;
    /**
     * Reasons for visit. While this list is empty, each tap on btnAddReason fetches again; once a
     * non-empty list is loaded it is reused and keeps the user's ticks.
     */
    private ArrayList<SpinnerPreset> presetArrayList = new ArrayList<>();
    private RadioButton radioButton1, radioButton2;
    private LinearLayout linearTele, linearF2f;
    private Dialog dialog;
    private MaterialButton btnAddReason, btnReasonSave;
    private ProgressBar progressBar;
    private EditText edtOtherReason;
    private TextView txtReasons;
    private ReasonForVisitAdapter reasonForVisitAdapter;
    private LinearLayout linearLayout_type, layoutSave;
    private RadioGroup radioType;
    /**
     * Allowed booking type code from the booking-status reply; getType declares a local of the
     * same name and does not read this field.
     */
    private String booking_type;
    /**
     * Set only in ongettingBookingstatus: true sends Save down the fixed-slot booking path, false
     * down the request path.
     */
    private boolean doctorStatus = false;
    /**
     * "1" when the selected doctor has cases for this patient; Save then refuses to go on until a
     * case other than the placeholder is chosen.
     */
    private String doctorCaseStatus = "0";
    private LinearLayout layoutCase;
    private Spinner spinnerCase;
    private TextView txtCase, txtPhysicianCharge;
    private ArrayList<SpinnerPreset> caseArray = new ArrayList<>();
    private Space space;
    private TextView txtvisittype;
    private LinearLayout layoutVisitType;
    private Spinner spinnerVisitType;
    /**
     * The doctor's booking request format; "type2" makes the request path read the three preferred
     * date-time fields.
     */
    private String type = "";
    /**
     * visitypeArray has no placeholder while visitypeName starts with "-Select-", so spinner
     * position p refers to visitypeArray index p - 1.
     */
    private ArrayList<VisitType> visitypeArray;
    private ArrayList<String> visitypeName =new ArrayList<String>();
    private TextView txtNoDataFound;
    /**
     * Scratch date parts written by several pickers; in datePickerDIalog month first holds a
     * 1-based month and, after a pick, a 0-based one.
     */
    private Integer year;
    private Integer month;
    private Integer day;
    private OnlineUser doctorUser;
    /**
     * Days offered by the follow-up date picker, rebuilt on every call to datePickerDIalog.
     */
    private Calendar[] selectableDays;
    private String edtval1;
    /**
     * myYear, myMonth and myday keep the date from onDateSet until onTimeSet joins it with the
     * time; myMonth is 1-based.
     */
    private Integer myYear, myday, myMonth, myMinute, myHour, hour, minute;
    /**
     * Holds the most recently created confirmation or status dialog so its OK button can dismiss
     * it.
     */
    private Dialog alertDialog;
    private Organizations organizations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        // Opens the shared socket only when it is not already connected, so coming back to this
        // screen does not connect twice.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
        initViews();
        initControls();
        setToolBar(getResources().getString(R.string.appointment));
        setNavigationDrawer();
        setReasonVisitDialog();
        fetchSpeciality();
        // The visit-type row appears only when the session flag is "1", and the same flag decides
        // whether Save adds visit_sub_type.
        if(Session.getVisitTypeStatus().contentEquals("1")){
            txtvisittype.setVisibility(View.VISIBLE);
            layoutVisitType.setVisibility(View.VISIBLE);
            appointmentPresenter.fetchvisitype();
        }else{
            txtvisittype.setVisibility(View.GONE);
            layoutVisitType.setVisibility(View.GONE);
        }


    }

    /**
     * Every call sends consult_type "1"; the reply arrives in onFetchDoctorsCaseList, which
     * decides whether a case must be chosen.
     */
    private void fetchDoctorsCaseList(String doctorid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("doctor_id", doctorid);
        param.put("patient_id", Session.getPatientId());
        param.put("user_id", Session.getUserId());
        param.put("organization_id", Session.getOrganizationId());
        param.put("consult_type", "1");
        appointmentPresenter.fetchDoctorsCaseList(param);

    }

    /**
     * The reply arrives in onFetchSpecialityList, which fills the first spinner.
     */
    private void fetchSpeciality() {
        HashMap<String, String> param = new HashMap<>();
        param.put("org_id", Session.getOrganizationId());
        Log.e("org_id", Session.getOrganizationId());
        appointmentPresenter.fetchSpeciality(param);
    }

    private void initViews() {
        txtPatientName = findViewById(R.id.txtPatientName);
        txtDob = findViewById(R.id.txtDob);
        txtMrn = findViewById(R.id.txtMrn);
        spinnerSpeciality = findViewById(R.id.spinnerSpeciality);
        edtTextDate = findViewById(R.id.edtTextDate);
        edtDateTime1 = findViewById(R.id.edt_date_time1);
        edtDateTime2 = findViewById(R.id.edt_date_time2);
        edtDateTime3 = findViewById(R.id.edt_date_time3);
        btnSave =findViewById(R.id.btnSave);
        txtHeadTime = findViewById(R.id.txtHeadTime);
        txtNoTimeSlots = findViewById(R.id.txtNoTimeSlots);
        spinnerDoctor = findViewById(R.id.spinnerDoctor);
        txtSpeciality = findViewById(R.id.txtSpeciality);
        txtDoctor = findViewById(R.id.txtDoctor);
        txtLateConsultation = findViewById(R.id.txtLateConsultation);
        linearLayout_type = findViewById(R.id.linearLayout_type);
        layoutSave = findViewById(R.id.layout_save);
        space = findViewById(R.id.sp);
        radioButton1 = findViewById(R.id.btnRadio_tele);
        radioButton2 =findViewById(R.id.btnRadio_f2f);
        radioType= findViewById(R.id.radioType);
        layoutCase = findViewById(R.id.layoutCase);
        spinnerCase = findViewById(R.id.spinnerCase);
        txtCase = findViewById(R.id.txtCase);
        txtPhysicianCharge = findViewById(R.id.txtPhysicianCharge);
        // Under the US country code the labels switch to the "specialty" and "provider" wording.
        if (Utils.getCountryCode().contentEquals(getResources().getString(R.string.US))) {
            txtSpeciality.setText(getResources().getString(R.string.specialty_));
            txtDoctor.setText(getResources().getString(R.string.provider_));
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Slots are laid out three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(AppointmentActivity.this, 3));
        appointmentPresenter = new AppointmentListPresenter(this);
        // Starts with an empty list and is attached to the RecyclerView only in onFetchTimeSlots.
        timeSlotAdapter = new AppointmentTimeSlotAdapter(AppointmentActivity.this, new ArrayList<String>());
        btnAddReason = findViewById(R.id.btnAddReason);
        txtReasons = findViewById(R.id.txtReasons);
        txtvisittype = findViewById(R.id.txtvisittype);
        layoutVisitType = findViewById(R.id.layoutVisitType);
        spinnerVisitType = findViewById(R.id.spinnerVisitType);
    }

    private void initControls() {
        // Changing the speciality invalidates everything below it, so the doctor list, slots and
        // date are cleared before the position is checked; choosing the placeholder therefore
        // still wipes them.
        spinnerSpeciality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                timeSlotsListArray = new ArrayList<>();
                doctorArray = new ArrayList<>();
                spinnerDoctor.setAdapter(null);
                txtNoTimeSlots.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                edtTextDate.setText("");
                // Position 0 is the "-select-" placeholder, so no doctor fetch is made for it.
                if (spinnerSpeciality.getSelectedItemPosition() <= 0) {
                    return;
                }
                showLoading(AppointmentActivity.this, getResources().getString(R.string.msg_please_wait));
                HashMap<String, String> param = new HashMap<>();
                param.put("speciality_id", specialityArray.get(spinnerSpeciality.getSelectedItemPosition()).getId());
                appointmentPresenter.fetchDoctorsList(param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A new doctor resets the slots and date, then asks for that doctor's booking status and
        // case list.
        spinnerDoctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (spinnerDoctor.getSelectedItemPosition() <= 0) {
                    return;
                }
                // The tag keeps the id of the doctor last handled. If the tag is "12" and the
                // doctor at this position also has id "12", the listener returns early, so the
                // date, slots and case list are not reset.
                if (spinnerDoctor.getTag(R.id.spinnerDoctor) != null && spinnerDoctor.getTag(R.id.spinnerDoctor).toString().contentEquals(doctorArray.get(pos).getId())) {
                    return;
                }
                spinnerDoctor.setTag(R.id.spinnerDoctor, doctorArray.get(pos).getId());
                timeSlotsListArray = new ArrayList<>();
                txtNoTimeSlots.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                edtTextDate.setText("");
                // -1 clears any slot picked for the previous doctor.
                timeSlotAdapter.setSelectedItems(-1);
                getDoctorBookingStatus(Session.getUserId(), doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
                fetchDoctorsCaseList(doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Save checks speciality and doctor first, then takes the request path when doctorStatus
        // is false and the booking path otherwise.
        layoutSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Toast wording follows the same US check as the labels in initViews.
                if (spinnerSpeciality.getSelectedItemPosition() <= 0) {
                    if (Utils.getCountryCode().contentEquals(getResources().getString(R.string.US))) {
                        showToast(getString(R.string.specialtyToast));
                    } else {
                        showToast(getString(R.string.specialityToast));
                    }
                } else if (spinnerDoctor.getSelectedItemPosition() <= 0) {
                    if (Utils.getCountryCode().contentEquals(getResources().getString(R.string.US))) {
                        showToast(getString(R.string.providerToast));
                    } else {
                        showToast(getString(R.string.doctorToast));
                    }
                } else if (!doctorStatus) {

                    HashMap<String, String> param = new HashMap<>();
                    param.put("user_id", Session.getUserId());
                    param.put("doctor_id", doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
                    // Only the "type2" format sends preferred date-times. Each field is turned
                    // from its display form back into 24-hour form, so a pick shown as 02:30 PM is
                    // sent as 14:30.
                    if (type.contentEquals("type2")) {
                        param.put("time_zone", Utils.getTimeZone());
                        param.put("preferred_date_and_time1", Utils.convertDate("dd-MMM-yyyy hh:mm a", edtDateTime1.getText().toString(), "yyyy-MM-dd HH:mm"));
                        param.put("preferred_date_and_time2", Utils.convertDate("dd-MMM-yyyy hh:mm a", edtDateTime2.getText().toString(), "yyyy-MM-dd HH:mm"));
                        param.put("preferred_date_and_time3", Utils.convertDate("dd-MMM-yyyy hh:mm a", edtDateTime3.getText().toString(), "yyyy-MM-dd HH:mm"));
                        // An empty field gives null, which a form field can't carry: it is left out.
                        param.values().removeIf(value -> value == null);
                        // The three checks compare the fields in pairs and compare only fields
                        // that are both filled, so blank fields never count as repeats.
                        if (!TextUtils.isEmpty(edtDateTime1.getText().toString()) && !TextUtils.isEmpty(edtDateTime2.getText().toString())) {
                            if (edtDateTime1.getText().toString().equals(edtDateTime2.getText().toString())) {
                                showToast(getString(R.string.Preferred_date_time));
                                return;
                            }

                        }
                        if (!TextUtils.isEmpty(edtDateTime1.getText().toString()) && !TextUtils.isEmpty(edtDateTime3.getText().toString())) {
                            if (edtDateTime1.getText().toString().equals(edtDateTime3.getText().toString())) {
                                showToast(getString(R.string.Preferred_date_time));
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(edtDateTime3.getText().toString()) && !TextUtils.isEmpty(edtDateTime2.getText().toString())) {
                            if (edtDateTime2.getText().toString().equals(edtDateTime3.getText().toString())) {
                                showToast(getString(R.string.Preferred_date_time));
                                return;
                            }
                        }
                    }
                    param.put("patient_id", Session.getPatientId());
                    // String.valueOf on the list gives a bracketed form: ids "3" and "7" become
                    // "[3, 7]", and no ticked reason gives "[]", in which case the key is left
                    // out.
                    String reasonListArray = String.valueOf(getReasons());
                    if (!reasonListArray.contentEquals("[]")) {
                        param.put("reasons", reasonListArray);
                    }
                    // Always sent, even when empty.
                    param.put("other_reasons", edtOtherReason.getText().toString());
                    // getType returns an empty string when no radio button is checked or the
                    // checked label is not one it knows.
                    if (TextUtils.isEmpty(getType())) {
                        showToast("select appointment type");
                        return;
                    }
                    param.put("booking_type", getType());
                    // Position 0 of the case spinner is the placeholder, so a case is required
                    // whenever the doctor has cases.
                    if (doctorCaseStatus.equals("1") && spinnerCase.getSelectedItemPosition() <= 0) {
                        showToast("Please select a Case");
                        return;
                    }
                    if (doctorCaseStatus.equals("1")) {
                        param.put("case_id", caseArray.get(spinnerCase.getSelectedItemPosition()).getId());
                    }
                    if (Session.getVisitTypeStatus().contentEquals("1")) {
                        // Placeholder position 0 sends an empty string; any other position p uses
                        // visitypeArray index p - 1, so position 2 sends the id at index 1.
                        param.put("visit_sub_type", spinnerVisitType.getSelectedItemPosition()==0 ? "" : visitypeArray.get(spinnerVisitType.getSelectedItemPosition()-1).getId());
                    }

                    showLoading(AppointmentActivity.this, getResources().getString(R.string.msg_please_wait));
                    appointmentPresenter.saveAppointmentRequest(param);
                } else {

                    // Booking path: date, slot and case are checked before the map is built; the
                    // appointment type is checked later, after most fields are in.
                    if (TextUtils.isEmpty(edtTextDate.getText().toString())) {
                        showToast("Please select Date");
                        return;
                    }
                    if (TextUtils.isEmpty(timeSlotAdapter.getSelectedItems())) {
                        showToast("Please select Time");
                        return;
                    }
                    if (doctorCaseStatus.equals("1") && spinnerCase.getSelectedItemPosition() <= 0) {
                        showToast("Please select a Case");
                        return;
                    }
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doctor_id", doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
                    param.put("patient_id", Session.getPatientId());
                    param.put("booking_time", timeSlotAdapter.getSelectedItems());
                    // The date field holds MM-dd-yyyy, which the server receives as yyyy-MM-dd.
                    param.put("booking_date", Utils.convertDate("MM-dd-yyyy", edtTextDate.getText().toString(), "yyyy-MM-dd"));
                    param.put("time_zone", Utils.getTimeZone());
                    // The chosen slot is first normalised to HH:mm:ss, appended to the date text,
                    // and the joined string is parsed as MM-dd-yyyy HH:mm:ss and sent as
                    // yyyy-MM-dd HH:mm:ss.
                    param.put("local_date_time", Utils.convertDate("MM-dd-yyyy HH:mm:ss", edtTextDate.getText().toString()
                            + " " + Utils.convertDate("HH:mm:ss", timeSlotAdapter.getSelectedItems(), "HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                    if (doctorCaseStatus.equals("1")) {
                        param.put("case_id", caseArray.get(spinnerCase.getSelectedItemPosition()).getId());
                    }
                    String reasonListArray = String.valueOf(getReasons());
                    if (!reasonListArray.contentEquals("[]")) {
                        param.put("reasons", reasonListArray);
                    }
                    param.put("other_reasons", edtOtherReason.getText().toString());
                    if (TextUtils.isEmpty(getType())) {
                        showToast("select appointment type");
                        return;
                    }
                    param.put("booking_type", getType());
                    // speciality_id is sent only when booking a fixed slot, not with a request.
                    param.put("speciality_id", specialityArray.get(spinnerSpeciality.getSelectedItemPosition()).getId());
                    if (Session.getVisitTypeStatus().contentEquals("1")) {
                        param.put("visit_sub_type", spinnerVisitType.getSelectedItemPosition()==0 ? "" : visitypeArray.get(spinnerVisitType.getSelectedItemPosition()-1).getId());
                    }

                    showLoading(AppointmentActivity.this, getResources().getString(R.string.msg_please_wait));
                    appointmentPresenter.saveAppointment(param);
                }
            }
        });

        // Each preferred field opens a framework date dialog starting at today. Because this
        // activity is the listener, onDateSet then onTimeSet fill whichever of the three fields
        // has focus.
        edtDateTime1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // The current date is written to the shared year, month and day fields and then
                // copied into locals for the dialog.
                int selectedYear = year;
                int selectedMonth = month;
                int selectedDay = day;

                DatePickerDialog startTime = new DatePickerDialog(AppointmentActivity.this, AppointmentActivity.this, selectedYear, selectedMonth, selectedDay);
                startTime.show();
                DatePicker datept = startTime.getDatePicker();
                // The earliest selectable day is set just before the current instant, so past days
                // cannot be picked.
                datept.setMinDate(System.currentTimeMillis() - 1000);
            }
        });

        edtDateTime2.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                int selectedYear = year;
                int selectedMonth = month;
                int selectedDay = day;
                DatePickerDialog endTime = new DatePickerDialog(AppointmentActivity.this, AppointmentActivity.this, selectedYear, selectedMonth, selectedDay);
                endTime.show();
                DatePicker datept = endTime.getDatePicker();
                datept.setMinDate(System.currentTimeMillis() - 1000);
            }
        });

        edtDateTime3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                int selectedYear = year;
                int selectedMonth = month;
                int selectedDay = day;
                DatePickerDialog endTime = new DatePickerDialog(AppointmentActivity.this, AppointmentActivity.this, selectedYear, selectedMonth, selectedDay);
                endTime.show();
                DatePicker datept = endTime.getDatePicker();
                datept.setMinDate(System.currentTimeMillis() - 1000);
            }
        });

        // Asking for a date needs a speciality and a doctor first, because the date pick goes
        // straight on to fetchTimeSlots for that doctor.
        edtTextDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (spinnerSpeciality.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_speciality));
                    return;
                }
                if (spinnerDoctor.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_doctor));
                    return;
                }
                timeSlotsListArray = new ArrayList<>();
                txtNoTimeSlots.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                timeSlotAdapter.setSelectedItems(-1);
                // A follow-up opened from the appointment list gets the picker limited to six
                // days; every other entry uses the general picker from BaseActivity.
                if (getIntent().hasExtra("from_appointment_list_followup")) {
                    datePickerDIalog(view);
                } else {
                    showDatePickerDialog(view, true, false, (view1, years, monthOfYear, dayOfMonth) ->
                            {
                                ((EditText) view).setText(Utils.convertDate("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(years), "MM-dd-yyyy"));
                                // Runs after the text is set, because fetchTimeSlots reads the
                                // date back from this field. monthOfYear is 0-based, so day 5 with
                                // month index 2 becomes "5-3-<year>" and shows as "03-05-<year>".
                                fetchTimeSlots();
                            }
                    );
                }
            }
        });

        // Shows the fee message for the chosen case.
        spinnerCase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerCase.getSelectedItemPosition() <= 0) {
                    return;
                }
                // The tag is set only when a reschedule preselects a case in
                // onFetchDoctorsCaseList; while the selection is that same case, the charge line
                // is not updated.
                if (spinnerCase.getTag(R.id.spinnerCase) != null && spinnerCase.getTag(R.id.spinnerCase).toString().contentEquals(caseArray.get(position).getId())) {
                    return;
                }
                txtPhysicianCharge.setVisibility(View.VISIBLE);
                txtPhysicianCharge.setText(caseArray.get(spinnerCase.getSelectedItemPosition()).getDoctorFeeMessage());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The dialog opens at once; the reasons are fetched only while none are loaded, and the
        // progress bar is hidden again by onFetchReasonsList or onReasonsError.
        btnAddReason.setOnClickListener(view -> {
            dialog.show();
            if (presetArrayList == null || presetArrayList.size() == 0) {
                if (appointmentPresenter != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    appointmentPresenter.fetchReasonsForVisit();
                }
            }
        });

        // The patient header is filled only when all three extras are present; otherwise it keeps
        // the layout's text.
        if (getIntent().hasExtra("patient_name") && getIntent().hasExtra("mrn") && getIntent().hasExtra("dob")) {
            txtPatientName.setText(getIntent().getStringExtra("patient_name"));
            txtMrn.setText(getIntent().getStringExtra("mrn"));
            txtDob.setText(getIntent().getStringExtra("dob"));
        }
    }

    /**
     * Maps the visible label of the checked radio button to the code the server expects: "Tele
     * Consult" to "tele" and "In Person" to "f2f". Any other label, or no checked button, gives an
     * empty string, which Save rejects.
     */
    public String getType() {
        String booking_type = "";
        int id = radioType.getCheckedRadioButtonId();
        if (id != -1) {
            RadioButton radioButton = (RadioButton) findViewById(radioType.getCheckedRadioButtonId());
            switch (radioButton.getText().toString()) {
                case "Tele Consult":
                    booking_type = "tele";
                    break;
                case "In Person":
                    booking_type = "f2f";
                    break;
            }
        }
        return booking_type;
    }

    /**
     * Collects the ids of the ticked reasons in list order; the result is empty when no reasons
     * have been loaded.
     */
    private ArrayList<String> getReasons() {
        ArrayList<String> reasons = new ArrayList<>();
        for (SpinnerPreset reason : presetArrayList) {
            if (reason.isSelected()) {
                reasons.add(reason.getId());
            }
        }
        return reasons;
    }

    /**
     * Builds the allowed days as "dd-MM-yyyy" strings, turns each back into a Calendar, and opens
     * the material date picker limited to those days.
     */
    public void datePickerDIalog(View view) {

        // Only today and the next five days can be selected
        ArrayList<String> dates = new ArrayList<>();
        dates.add(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

        for (int i = 1; i <= 5; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, i);
            dates.add(new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));
        }
        // These calendars are passed to setSelectableDays below, so they are the only days the
        // picker offers: today plus five, six in all.
        final Calendar[] dayCalendars = new Calendar[dates.size()];
        for (int i = 0; i < dates.size(); i++) {
            // Each day string is parsed back into year, month and day; the month is lowered by one
            // because Calendar months start at 0, and the cloned instance keeps the current time
            // of day.
            Calendar dayCalendar = (Calendar) Calendar.getInstance().clone();
            int dayYear = Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dates.get(i), "yyyy"));
            int dayMonth = Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dates.get(i), "MM"));
            int monthDay = Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dates.get(i), "dd"));
            dayCalendar.set(dayYear, dayMonth - 1, monthDay);
            dayCalendars[i] = dayCalendar;
        }
        selectableDays = dayCalendars;
        Date date = new Date();
        // month holds the 1-based current month here, which is why the picker is opened with month
        // - 1.
        String currentMonthStr = (String) DateFormat.format("MM", date);
        String currentYearStr = (String) DateFormat.format("yyyy", date);
        String currentDayStr = (String) DateFormat.format("dd", date);
        year = Integer.valueOf(currentYearStr);
        month = Integer.valueOf(currentMonthStr);
        day = Integer.valueOf(currentDayStr);

        // The callback gets a 0-based monthOfYear. The later setText is the one left in the field,
        // in the MM-dd-yyyy form that fetchTimeSlots parses, and year, month and day now hold the
        // picked date with a 0-based month.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog startTime = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance((com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener) (view1, years, monthOfYear, dayOfMonth) -> {
            ((EditText) view).setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(years), "yyyy-MM-dd"));
            year = years;
            month = monthOfYear;
            day = dayOfMonth;
            ((EditText) view).setText(Utils.convertDate("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(years), "MM-dd-yyyy"));

            fetchTimeSlots();
        }, year, month - 1, day);
        startTime.setCancelColor(ContextCompat.getColor(this, R.color.black));
        startTime.setOkColor(ContextCompat.getColor(this, R.color.black));
        // selectableDays always holds six entries at this point, so the picker is always limited
        // to those days.
        if (selectableDays != null && selectableDays.length > 0) {
            startTime.setSelectableDays(selectableDays);
        }
        // Uses the platform fragment manager to show the dialog.
        startTime.show(getFragmentManager(),
                "tag");
    }

    /**
     * Builds the reasons dialog once; it is reused on every tap of btnAddReason, so ticks and
     * typed text stay between openings.
     */
    private void setReasonVisitDialog() {
        dialog = new Dialog(AppointmentActivity.this);
        View view = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.dialog_reaons_for_visits, null);
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        txtNoDataFound = view.findViewById(R.id.txtNoDataFound);
        progressBar = view.findViewById(R.id.progressBar);
        btnReasonSave = view.findViewById(R.id.btnReasonSave);
        edtOtherReason = view.findViewById(R.id.edtOtherReason);
        RecyclerView recyclerVwMembers = view.findViewById(R.id.recyclerVwReason);
        recyclerVwMembers.setLayoutManager(new LinearLayoutManager(AppointmentActivity.this));
        recyclerVwMembers.setHasFixedSize(true);
        // Starts empty and is filled by onFetchReasonsList.
        reasonForVisitAdapter = new ReasonForVisitAdapter(AppointmentActivity.this, new ArrayList<>());
        recyclerVwMembers.setAdapter(reasonForVisitAdapter);

        // Closing the dialog writes a summary: ticked names joined by ", ", with the trailing
        // separator cut and a line break before the typed text. Ticking "Fever" and "Cough" and
        // typing "Rash" gives "Fever, Cough\nRash".
        btnReasonSave.setOnClickListener(view1 -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (presetArrayList != null && presetArrayList.size() > 0) {
                StringBuilder reason = new StringBuilder();
                for (int i = 0; i < presetArrayList.size(); i++) {
                    if (presetArrayList.get(i).isSelected()) {
                        reason.append(presetArrayList.get(i).getName());
                        reason.append(", ");
                    }
                }
                // With nothing ticked the builder stays empty, so only the typed text is shown.
                txtReasons.setText((reason.length() > 2 ? reason.substring(0, reason.length() - 2) + "\n" : "") + edtOtherReason.getText().toString());
            } else {
                // With no reasons loaded, the summary is cleared even if other text was typed.
                txtReasons.setText("");
            }

        });
    }



    @Override
    public void ongettingBookingstatus(Doctor doctor) {
        hideLoading();
        type = doctor.getBookingRqstFormat();
        booking_type = doctor.getAllowedBookingType();
        if (doctor.getBookingAllowed().contentEquals("true")) {
            edtTextDate.setVisibility(View.VISIBLE);
            findViewById(R.id.txtdate).setVisibility(View.VISIBLE);
            txtNoTimeSlots.setVisibility(View.GONE);
            btnSave.setText(R.string.book_appointment);
            linearLayout_type.setVisibility(View.GONE);
            doctorStatus = true;
        } else if (doctor.getBookingAllowed().contentEquals("false")) {
            edtTextDate.setVisibility(View.GONE);
            findViewById(R.id.txtdate).setVisibility(View.GONE);
            txtNoTimeSlots.setVisibility(View.VISIBLE);
            txtNoTimeSlots.setTextColor(getResources().getColor(R.color.black));
            txtNoTimeSlots.setTypeface(txtNoTimeSlots.getTypeface(), Typeface.ITALIC);
            txtNoTimeSlots.setText(R.string.req_appointment);
            btnSave.setText(R.string.request_appointment);
            doctorStatus = false;
            if (doctor.getBookingRqstFormat().contentEquals("type1")) {
                edtTextDate.setVisibility(View.GONE);
                linearLayout_type.setVisibility(View.GONE);
            } else if (doctor.getBookingRqstFormat().contentEquals("type2")) {
                linearLayout_type.setVisibility(View.VISIBLE);
                txtNoTimeSlots.setText(R.string.req_appointment_type);
            }

        }
        // "1" offers tele only, "2" in person only, and "3" both.
        if (doctor.getAllowedBookingType().contentEquals("1")) {
            radioButton1.setVisibility(View.VISIBLE);
            radioButton2.setVisibility(View.GONE);
        } else if (doctor.getAllowedBookingType().contentEquals("2")) {
            radioButton1.setVisibility(View.GONE);
            radioButton2.setVisibility(View.VISIBLE);
            space.setVisibility(View.GONE);

        } else if (doctor.getAllowedBookingType().contentEquals("3")) {
            radioButton1.setVisibility(View.VISIBLE);
            radioButton2.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onSaveAppointmentRequest(Doctor doctor) {
        hideLoading();
        startActivity(new Intent(AppointmentActivity.this, AppointmentSubmitActivity.class)
                .putExtra("doctor_name", doctor.getDocDetails().getName())
                .putExtra("doc_experience", doctor.getDocDetails().getDocExperience())
                .putExtra("doc_speciality", doctor.getDocDetails().getDocSpeciality()));
        finish();
    }

    @Override
    public void onSaveError(String message) {
        hideLoading();
        showRequestStatusDialog(message);
    }

    @Override
    public void onFetchReasonsList(SpinnerPreset spinnerPreset) {
        progressBar.setVisibility(View.GONE);
        if (spinnerPreset.getPresetArrayList() != null && spinnerPreset.getPresetArrayList().size() > 0) {
            presetArrayList = spinnerPreset.getPresetArrayList();
            btnReasonSave.setVisibility(View.VISIBLE);
            txtNoDataFound.setVisibility(View.GONE);
            reasonForVisitAdapter.update(presetArrayList);
        } else {
            btnReasonSave.setVisibility(View.GONE);
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReasonsError(String error) {
        progressBar.setVisibility(View.GONE);
        showToast(error);
    }


    /**
     * Reads the date from edtTextDate in MM-dd-yyyy and the doctor from the spinner position;
     * callers check that a real doctor is selected first.
     */
    public void fetchTimeSlots() {
        HashMap<String, String> param = new HashMap<>();
        param.put("doctor_id", doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
        param.put("booking_date", Utils.convertDate("MM-dd-yyyy", edtTextDate.getText().toString(), "yyyy-MM-dd"));
        param.put("time_zone", Utils.getTimeZone());
        showLoading(AppointmentActivity.this, getResources().getString(R.string.msg_please_wait));
        timeSlotsListArray = new ArrayList<>();
        appointmentPresenter.fetchTimeSlots(param);
    }

    @Override
    public void onSuccess(MemberAppointment memberAppointment) {

        hideLoading();
        showToast(getResources().getString(R.string.appointment_booked));
        showTime(memberAppointment);

    }

    /**
     * The server start time is read as UTC "yyyy-MM-dd HH:mm:ss" and shown as a local date and a
     * 12-hour time; OK closes this screen.
     */
    private void showTime(MemberAppointment memberAppointment) {

        View view = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.booking_confirmation_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        Button btnOk = view.findViewById(R.id.btnOk);
        TextView txtDoc = view.findViewById(R.id.txtDoc);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtTime = view.findViewById(R.id.txtTime);
        TextView txtExpiry =view.findViewById(R.id.txtExpiryTime);
        txtDoc.setText(memberAppointment.getBookingsDetails().getDoctorName());
        txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", memberAppointment.getBookingsDetails().getStartTime(), "MM-dd-yyyy"));
        txtTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", memberAppointment.getBookingsDetails().getStartTime(), "hh:mm a"));
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onError(String error_message) {
        super.onError(error_message);
        hideLoading();
        showToast(error_message);
    }

    @Override
    public void onFetchSpecialityList(ArrayList<SpinnerPreset> spinnerPresets) {
        hideLoading();
        specialityArray = spinnerPresets;
        SpinnerPreset id = new SpinnerPreset();
        id.setId("-1");
        id.setName("-select-");
        specialityArray.add(0, id);
        ArrayAdapter<SpinnerPreset> adapter = new ArrayAdapter<>(AppointmentActivity.this, android.R.layout.simple_list_item_1, specialityArray);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerSpeciality.setAdapter(adapter);
    }

    @Override
    public void onFetchDoctorsCaseList(Appointment appointment) {
        doctorCaseStatus = appointment.getCaseExist();
        if (appointment.getCaseExist().equals("1")) {
            txtPhysicianCharge.setVisibility(View.GONE);
            txtCase.setVisibility(View.VISIBLE);
            layoutCase.setVisibility(View.VISIBLE);
            caseArray = appointment.getCaseList();
            SpinnerPreset id = new SpinnerPreset();
            id.setId("-1");
            id.setName("-select-");
            caseArray.add(0, id);
            ArrayAdapter<SpinnerPreset> adapter = new ArrayAdapter<>(AppointmentActivity.this, android.R.layout.simple_list_item_1, caseArray);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinnerCase.setAdapter(adapter);
        } else {
            txtPhysicianCharge.setVisibility(View.VISIBLE);
            txtPhysicianCharge.setText(appointment.getPhysicianCharge());
            txtCase.setVisibility(View.GONE);
            layoutCase.setVisibility(View.GONE);
        }
        // On reschedule the earlier case is preselected and its id stored as the tag, so the
        // spinner listener treats that selection as already handled.
        if (getIntent().hasExtra("from_appointment_list_reschedule")) {
            if (getIntent().getStringExtra("case_id") != null) {
                spinnerCase.setSelection(getCase(getIntent().getStringExtra("case_id")));
                spinnerCase.setTag(R.id.spinnerCase, getIntent().getStringExtra("case_id"));
            }
        }
    }

    /**
     * Returns the index of the case with this id, or 0, the placeholder, when none matches.
     */
    private int getCase(String case_id) {
        for (int i = 0; i < caseArray.size(); i++) {
            if (caseArray.get(i).getId().contentEquals(case_id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the index of the speciality with this id, or 0, the placeholder, when none matches.
     */
    private int getSpeciality(String speciality_id) {
        for (int i = 0; i < specialityArray.size(); i++) {
            if (specialityArray.get(i).getId().contentEquals(speciality_id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onFetchDoctorList(ArrayList<SpinnerPreset> spinnerPresets) {
        hideLoading();
        doctorArray = spinnerPresets;
        SpinnerPreset id = new SpinnerPreset();
        id.setId("-1");
        id.setName("-select-");
        doctorArray.add(0, id);
        ArrayAdapter<SpinnerPreset> adapter = new ArrayAdapter<>(AppointmentActivity.this, android.R.layout.simple_list_item_1, doctorArray);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerDoctor.setAdapter(adapter);
    }

    /**
     * Returns the index of the doctor with this id, or 0, the placeholder, when none matches.
     */
    private int getDoctor(String doctor_id) {
        for (int i = 0; i < doctorArray.size(); i++) {
            if (doctorArray.get(i).getId().contentEquals(doctor_id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onFetchTimeSlots(Appointment appointment) {
        hideLoading();
        txtHeadTime.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(appointment.getLateConsultation()) && appointment.getLateConsultation().contentEquals("1")) {
            txtLateConsultation.setVisibility(View.VISIBLE);
            txtLateConsultation.setText(appointment.getLateConsultationMessage());
        } else {
            txtLateConsultation.setVisibility(View.GONE);
        }
        if (appointment.getTimeSlots().size() > 0) {
            timeSlotsListArray = appointment.getTimeSlots();
            txtNoTimeSlots.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoTimeSlots.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(timeSlotAdapter);
        timeSlotAdapter.update(timeSlotsListArray);

    }

    private void getDoctorBookingStatus(String user_id, String doctor_id) {
        // Clears any loading indicator still showing before the status request;
        // ongettingBookingstatus hides it again when the reply arrives.
        hideLoading();
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", user_id);
        param.put("doctor_id", doctor_id);
        param.put("organization_id", Session.getOrganizationId());
        appointmentPresenter.getDoctorBookingStatus(param);
    }

    /**
     * Shows the server message with only an OK button; OK dismisses the dialog and closes this
     * screen.
     */
    private void showRequestStatusDialog(String message) {
        View view = LayoutInflater.from(AppointmentActivity.this).inflate(R.layout.confirmation_screen, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        TextView txtHead = view.findViewById(R.id.txtHead);
        TextView txtHeadData = view.findViewById(R.id.txtHeadData);
        txtHeadData.setText(getResources().getString(R.string.app_name));
        txtHead.setLines(3);
        Log.e("message", message);
        txtHead.setText(message);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myHour = hourOfDay;
        myMinute = minute;
        if (edtDateTime1.hasFocus()) {
            Drawable bdrawable1 = getApplicationContext().getResources().getDrawable(R.drawable.booking_dateshow);
            edtDateTime1.setCompoundDrawablesWithIntrinsicBounds(bdrawable1, null, null, null);
            edtDateTime1.setText(Utils.convertDate("yyyy-MM-dd HH:mm", myYear + "-" + myMonth + "-" + myday + " " + myHour + ":" + myMinute, "dd-MMM-yyyy hh:mm a"));
        }
        if (edtDateTime2.hasFocus()) {
            Drawable bdrawable2 = getApplicationContext().getResources().getDrawable(R.drawable.booking_dateshow);
            edtDateTime2.setCompoundDrawablesWithIntrinsicBounds(bdrawable2, null, null, null);
            edtDateTime2.setText(Utils.convertDate("yyyy-MM-dd HH:mm", myYear + "-" + myMonth + "-" + myday + " " + myHour + ":" + myMinute, "dd-MMM-yyyy hh:mm a"));
        }
        if (edtDateTime3.hasFocus()) {
            Drawable bdrawable3 = getApplicationContext().getResources().getDrawable(R.drawable.booking_dateshow);
            bdrawable3.setBounds(0, 0, (bdrawable3.getIntrinsicWidth() * 0), (int) (bdrawable3.getIntrinsicHeight() * 0.20));
            edtDateTime3.setCompoundDrawablesWithIntrinsicBounds(bdrawable3, null, null, null);
            edtDateTime3.setText(Utils.convertDate("yyyy-MM-dd HH:mm", myYear + "-" + myMonth + "-" + myday + " " + myHour + ":" + myMinute, "dd-MMM-yyyy hh:mm a"));
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        myYear = year;
        myday = dayOfMonth;
        myMonth = month + 1;
        // Launch Time PickerDialog
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute,
                DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    @Override
    public void onFetchVisittypeSuccess(VisitType visitype) {
        visitypeArray = visitype.getVisittypes();
        visitypeName.add("-Select-");
        for (int i = 0; i < visitypeArray.size(); i++) {
            visitypeName.add(visitypeArray.get(i).getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppointmentActivity.this, android.R.layout.simple_spinner_item, visitypeName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVisitType.setAdapter(adapter);
    }
}
