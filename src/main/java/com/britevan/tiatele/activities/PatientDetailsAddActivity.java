/*
 * Lets a user enter or edit a patient's registration details, save them, then open an encounter
 * and optionally go on to call a doctor. onCreate binds the views and starts server fetches for
 * field flags, FIN/MRN flags, nationalities, languages, categories and practice locations. Their
 * callbacks show or hide inputs and fill the spinners and the language radio group. The shared
 * patient field decides whether a save carries an existing patient id; it comes from the intent
 * extra or the search dialog, and the switch clears it. A save posts a request map, and on success
 * fetches an encounter whose callback closes the screen.
 */
package com.britevan.tiatele.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.BaseRecyclerAdapter;
import com.britevan.tiatele.adapters.CountryListAdapter;
import com.britevan.tiatele.adapters.PatientRecyclerAdapter;
import com.britevan.tiatele.models.CountryCodes;
import com.britevan.tiatele.models.EmergencyPatient;
import com.britevan.tiatele.models.FinMrnData;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.RegistrationFields;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.presenters.EmergencyPatientPresenter;
import com.britevan.tiatele.presenters.EncounterPresenter;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.EmergencyPatientView;
import com.britevan.tiatele.views.EncounterView;
import com.britevan.tiatele.views.PatientsView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the view for three presenters, whose results come back through the overridden
 * callbacks in this class, and is itself the click listener for the generated language buttons.
 */
public class PatientDetailsAddActivity extends BaseActivity implements EmergencyPatientView, PatientsView, EncounterView, View.OnClickListener {
    /**
     * Backs the nationality spinner, and spinner positions equal indexes here, which
     * getPatientNationality and savePatient rely on; each list fetch replaces it whole.
     */
    private ArrayList<SpinnerPreset> spinnerNationalitydata = new ArrayList<>();
    private String nationality = "";
    private EditText edtFirstName, edtLastName, edtDOB, edtReason, edtPhone, edtAge, edtMonth, edtotherlang;
    private Spinner spinnerNationality, spinnerPracticeLocation, spinnerCategory;
    private LinearLayout spinner_categoryLayout;
    private Button btnSave, btnSaveCall;
    private EmergencyPatientPresenter patientPresenter;
    private LinearLayout layoutMRNFIN;
    private EditText edtFin, edtMrn, edtEmail, edtLocation;
    private SwitchCompat switchPatient;
    private RegistrationFields registrationFields;
    private RadioGroup radioType, radioGender, radioLang, radiolang_1;
    private RadioButton rdBtnOp, rdBtnIp, rdBtnMale, rdBtnFemale;
    private RadioButton rdBtnSpanish, rdBtnEnglish, rdBtnOther,rdBhindi,rdBMarathi;
    private TextView txtEmail, txtReason, txtCountry, txtNationality, txtPractice, txtLocation,txtpreLang,
            txtPatCategory;
    /**
     * This is the same instance handed to PatientRecyclerAdapter, so search results are copied
     * into it with clear and addAll rather than by reassigning, which keeps the adapter looking at
     * them.
     */
    private ArrayList<Patient> patientArrayList = new ArrayList<>();
    private PatientListPresenter patientListPresenter;
    private Dialog dialog;
    private TextView txtFin, txtMrn, txtTitle, txtCountryCode;
    private TextView textEmpty;
    private ProgressBar progressBar;
    private RecyclerView recyclerView, recyclerPatient;
    private CountryListAdapter countryListAdapter;
    private Dialog dialogCountrySel;
    private View dialogView;
    private PatientRecyclerAdapter patientRecyclerAdapter;
    private EncounterPresenter presenter;
 private    ImageView calenderUpload;
    private ArrayList<PracticeLocation>practiceLocations=new ArrayList<>();
    /**
     * Holds the categories with the -Select- placeholder at index 0, so spinner positions map
     * directly to entries here.
     */
    private ArrayList<SpinnerPreset> spinnerPatientCategoryArrayList =new ArrayList<>();
    private   RadioGroup radioGrpPatCategory;
    /**
     * Copies of the FIN and MRN flags from the last checkFinMrnStatus reply, where "1" means the
     * matching field was locked; patientCategory holds the id picked in the category spinner.
     */
    private String isFinAutoGen, isMrnAutoGen, patientCategory;
    private TextView frst_name, last_name, txtBooking_type, txtGender, txtDob;

    private TextView txtDateFrmt;
    /**
     * Set only in edit mode or after a search pick; while non-null, savePatient sends its id as
     * patient_id, and switching back to a new patient clears it.
     */
    private Patient patient;
    private LinearLayout layout_dob, layout_country;
    /**
     * Remembers which button started the save, carried from onCreatePatientSuccess to
     * onSuccessData, where true opens doctor selection.
     */
    private boolean callAfterSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile_edit);
        setToolBar(getResources().getString(R.string.select_patient));
        setNavigationDrawer();
        // initViews must run before initControls, which attaches the date listener to
        // calenderUpload, and initControls must run before the presenter calls below because it
        // creates patientPresenter.
        initViews();
        initControls();
        fetchRegistrationFields();
        searchPatientSearchAdapter();
        initConnectionStatusViews();
        // onResume calls this as well, so on first launch the FIN/MRN flags are fetched twice.
        checkFinMrnStatus();
        patientPresenter.fetchCountryList();
        patientPresenter.fetchLanguageList("",true);
        fetchPatientCategories();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        patientPresenter.fetchPracticeLocations(hashMap);
        // Runs last so edit mode can overwrite the title, button text and field text;
        // onFetchNationalList reads the patient set here when the same extra is present.
        updatePatientInfo();
    }

    /**
     * Sends an empty request; the list comes back in onFetchPatientCategories.
     */
    private void fetchPatientCategories() {
        HashMap<String, String> hashMap = new HashMap<>();
        patientPresenter.fetchPatientCategories(hashMap);
    }

    @Override
    public void onFetchPatientCategories(ArrayList<SpinnerPreset> patientCategories) {
        this.spinnerPatientCategoryArrayList = patientCategories;
        SpinnerPreset spinnerPreset=new SpinnerPreset();
        spinnerPreset.setId("-1");
        spinnerPreset.setName("-Select-");
        // Putting the placeholder first makes it the default selection with id -1, the same value
        // savePatient sends when no valid position is selected.
        this.spinnerPatientCategoryArrayList.add(0,spinnerPreset);
        if (spinnerPatientCategoryArrayList != null && spinnerPatientCategoryArrayList.size() > 0) {
            ArrayAdapter<SpinnerPreset> patientCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerPatientCategoryArrayList);
            patientCategoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinnerCategory.setAdapter(patientCategoryAdapter);

        }
    }

    private void fetchRegistrationFields() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("organization_id", Session.getOrganizationId());
        // The reply decides which inputs appear: each flag equal to "1" shows the label and its
        // input, and any other value hides both. The object is kept in registrationFields so
        // savePatient can test the DOB flag.
        DataManager.getDataManager().fetchRegistrationFields(hashMap, new RetrofitCallback<RegistrationFields>() {
            @Override
            public void onSuccess(RegistrationFields response) {
                registrationFields = response.getRegistrationFields();
                Log.d("getRegistrationFields", "getRegistrationFields" + response.getRegistrationFields());

                if (registrationFields.getLastName().contentEquals(String.valueOf("1"))) {
                    last_name.setVisibility(View.VISIBLE);
                    edtLastName.setVisibility(View.VISIBLE);
                } else {
                    last_name.setVisibility(View.GONE);
                    edtLastName.setVisibility(View.GONE);
                }

                if (registrationFields.getFirstName().contentEquals(String.valueOf("1"))) {
                    frst_name.setVisibility(View.VISIBLE);
                    edtFirstName.setVisibility(View.VISIBLE);
                } else {
                    frst_name.setVisibility(View.GONE);
                    edtFirstName.setVisibility(View.GONE);
                }

                if (registrationFields.getFin().contentEquals(String.valueOf("1"))) {
                    txtFin.setVisibility(View.VISIBLE);
                    edtFin.setVisibility(View.VISIBLE);
                } else {
                    txtFin.setVisibility(View.GONE);
                    edtFin.setVisibility(View.GONE);
                }

                if (registrationFields.getMrn().contentEquals(String.valueOf("1"))) {
                    txtMrn.setVisibility(View.VISIBLE);
                    edtMrn.setVisibility(View.VISIBLE);
                } else {
                    txtMrn.setVisibility(View.GONE);
                    edtMrn.setVisibility(View.GONE);
                }

                if (registrationFields.getPatient_type().contentEquals(String.valueOf("1"))) {
                    txtBooking_type.setVisibility(View.VISIBLE);
                    radioType.setVisibility(View.VISIBLE);
                } else {
                    txtBooking_type.setVisibility(View.GONE);
                    radioType.setVisibility(View.GONE);
                }

                if (registrationFields.getGender().contentEquals(String.valueOf("1"))) {
                    txtGender.setVisibility(View.VISIBLE);
                    radioGender.setVisibility(View.VISIBLE);
                } else {
                    txtGender.setVisibility(View.GONE);
                    radioGender.setVisibility(View.GONE);
                }

                // This flag also turns on the DOB format check in savePatient.
                if (registrationFields.getDob().contentEquals(String.valueOf("1"))) {
                    txtDob.setVisibility(View.VISIBLE);
                    layout_dob.setVisibility(View.VISIBLE);
                } else {
                    txtDob.setVisibility(View.GONE);
                    layout_dob.setVisibility(View.GONE);
                }

                if (registrationFields.getEmail().contentEquals(String.valueOf("1"))) {
                    txtEmail.setVisibility(View.VISIBLE);
                    edtEmail.setVisibility(View.VISIBLE);
                } else {
                    txtEmail.setVisibility(View.GONE);
                    edtEmail.setVisibility(View.GONE);
                }

                if (registrationFields.getReason_for_visit().contentEquals(String.valueOf("1"))) {
                    txtReason.setVisibility(View.VISIBLE);
                    edtReason.setVisibility(View.VISIBLE);
                } else {
                    txtReason.setVisibility(View.GONE);
                    edtReason.setVisibility(View.GONE);
                }

                // The phone flag toggles the whole country-code and phone row through
                // layout_country.
                if (registrationFields.getPhone().contentEquals(String.valueOf("1"))) {
                    txtCountry.setVisibility(View.VISIBLE);
                    layout_country.setVisibility(View.VISIBLE);
                } else {
                    txtCountry.setVisibility(View.GONE);
                    layout_country.setVisibility(View.GONE);
                }

                if (registrationFields.getNationality().contentEquals(String.valueOf("1"))) {
                    txtNationality.setVisibility(View.VISIBLE);
                    spinnerNationality.setVisibility(View.VISIBLE);
                } else {
                    txtNationality.setVisibility(View.GONE);
                    spinnerNationality.setVisibility(View.GONE);
                }

                if (registrationFields.getPractice_location().contentEquals(String.valueOf("1"))) {
                    txtPractice.setVisibility(View.VISIBLE);
                    spinnerPracticeLocation.setVisibility(View.VISIBLE);
                } else {
                    txtPractice.setVisibility(View.GONE);
                    spinnerPracticeLocation.setVisibility(View.GONE);
                }

                if (registrationFields.getLocation().contentEquals(String.valueOf("1"))) {
                    txtLocation.setVisibility(View.VISIBLE);
                    edtLocation.setVisibility(View.VISIBLE);
                } else {
                    txtLocation.setVisibility(View.GONE);
                    edtLocation.setVisibility(View.GONE);
                }

                if (registrationFields.getPreferred_language().contentEquals(String.valueOf("1"))) {
                    txtpreLang.setVisibility(View.VISIBLE);
                    radioLang.setVisibility(View.VISIBLE);
                } else {
                    txtpreLang.setVisibility(View.GONE);
                    radioLang.setVisibility(View.GONE);
                }

                if (registrationFields.getPatient_category().contentEquals(String.valueOf("1"))) {
                    txtPatCategory.setVisibility(View.VISIBLE);
                    spinner_categoryLayout.setVisibility(View.VISIBLE);
                } else {
                    txtPatCategory.setVisibility(View.GONE);
                    spinner_categoryLayout.setVisibility(View.GONE);
                }

            }

            // On failure no visibility changes and registrationFields stays null, so savePatient
            // skips the DOB format check.
            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Strips a leading +91 (three characters) before display, because the country code is shown
     * separately in txtCountryCode; for example "+9112345" becomes "12345", and a number without
     * that prefix is shown unchanged. The cursor then moves to the end, and null input leaves the
     * field untouched.
     */
    public void setPhoneNumber(String mPhoneNumber) {
        if (mPhoneNumber != null) {
            if (mPhoneNumber.startsWith("+91"))
                edtPhone.setText(mPhoneNumber.substring(3));
            else
                edtPhone.setText(mPhoneNumber);
            edtPhone.setSelection(edtPhone.getText().toString().length());
        }
    }

    private void initViews() {
        presenter = new EncounterPresenter(this);
        txtTitle = findViewById(R.id.toolbar_title);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtDOB = findViewById(R.id.edtDOB);
        edtReason = findViewById(R.id.edtReason);
        edtPhone = findViewById(R.id.edtPhone);
        edtAge = findViewById(R.id.edtAge);
        edtMonth = findViewById(R.id.edtMonth);
        edtLocation = findViewById(R.id.edtLocation);
        edtotherlang=findViewById(R.id.edtotherlang);
        spinnerNationality = findViewById(R.id.spinnerNationality);
        spinnerPracticeLocation = findViewById(R.id.spinnerPracticeLocation);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinner_categoryLayout = findViewById(R.id.spinner_categoryLayout);
        btnSave = findViewById(R.id.btnSave);
        btnSaveCall = findViewById(R.id.btnSaveCall);
        layoutMRNFIN = findViewById(R.id.layoutMRNFIN);
        edtFin = findViewById(R.id.edtFin);
        edtMrn = findViewById(R.id.edtMrn);
        switchPatient = findViewById(R.id.switchPatient);
        txtFin = findViewById(R.id.txtFin);
        txtMrn = findViewById(R.id.txtMrn);
        rdBtnOp = findViewById(R.id.btnRadio_op);
        rdBtnIp = findViewById(R.id.btnRadio_ip);
        radioType = findViewById(R.id.radioType);
        // Checking OP up front makes getListType, and so the encounter's visit_type, return OP
        // until the user picks another type.
        rdBtnOp.setChecked(true);
        radioGender = findViewById(R.id.radioGnder);
        rdBtnMale = findViewById(R.id.radioMale);
        rdBtnFemale = findViewById(R.id.radioFemale);
        radioLang = findViewById(R.id.radioType_lang);
        radiolang_1=findViewById(R.id.radioType_lang_1);
        rdBtnSpanish = findViewById(R.id.btnRadio_spanish);
        rdBtnEnglish = findViewById(R.id.btnRadio_english);
        rdBtnOther = findViewById(R.id.btnRadio_other);
        rdBhindi=findViewById(R.id.btnRadiohindi);
        rdBMarathi=findViewById(R.id.btnRadioMarathi);
        txtCountryCode = findViewById(R.id.txtCountryCode);
        edtEmail = findViewById(R.id.edtEmail);
        calenderUpload=findViewById(R.id.calender_date_of_upload);
        txtDateFrmt = findViewById(R.id.txtDateFrmt);
        frst_name = findViewById(R.id.frst_name);
        last_name = findViewById(R.id.last_name);
        txtBooking_type = findViewById(R.id.txtBooking_type);
        txtGender = findViewById(R.id.txtGender);
        txtDob = findViewById(R.id.txtDob);
        layout_dob = findViewById(R.id.layout_dob);
        txtEmail = findViewById(R.id.txtEmail);
        txtReason = findViewById(R.id.txtReason);
        txtCountry = findViewById(R.id.txtCountry);
        layout_country = findViewById(R.id.layout_country);
        txtNationality = findViewById(R.id.txtNationality);
        txtPractice = findViewById(R.id.txtPractice);
        txtLocation = findViewById(R.id.txtLocation);
        txtpreLang=findViewById(R.id.txtpreLang);
        txtPatCategory = findViewById(R.id.txtPatCategory);
        // The country-code dialog content is inflated once and kept in dialogView, and the dialog
        // built from it below is reused on every tap of the code.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_countrycodes, null);
        progressBar = dialogView.findViewById(R.id.progressBar);
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with the session's country code, or +91 when the session has none.
        if (!TextUtils.isEmpty(Session.getCountryCode())) {
            txtCountryCode.setText(Session.getCountryCode());
        } else {
            txtCountryCode.setText("+91");
        }
        Type type = new TypeToken<ArrayList<CountryCodes>>() {
        }.getType();
        // Parses the bundled country list JSON into CountryCodes; the adapter and the tap callback
        // share this list, so a tapped position indexes it directly.
        ArrayList<CountryCodes> codesArrayList = new Gson().fromJson(loadCountryCodesAsset(), type);
        countryListAdapter = new CountryListAdapter(this, codesArrayList, new CountryListAdapter.CountryCodeListener() {
            @Override
            public void onCountryCodeTapped(int postion) {
                dialogCountrySel.dismiss();
                txtCountryCode.setText(codesArrayList.get(postion).getCode());
            }
        });
        recyclerView.setAdapter(countryListAdapter);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogCountrySel = dialogBuilder.create();
        dialogCountrySel.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        txtCountryCode.setOnClickListener(v -> {
            dialogCountrySel.show();
        });

        // Formats typed DOB text as MM-dd-yyyy. Typing 0 then 1 gives length 2 with prevL 1, so a
        // dash is appended to make 01-. The append re-enters this watcher with prevL 2 and length
        // 3, so no second dash is added. Typing 15 then reaches length 5 and gives 01-15-.
        // Deleting never adds a dash because prevL is then larger than the length.
        edtDOB.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before each edit so afterTextChanged can tell typing from
                // deleting.
                prevL = edtDOB.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtDateFrmt.setVisibility(View.GONE);
                int length = editable.length();
                // Insert the separator after month and day while typing forward
                if ((prevL < length) && (length == 2 || length == 5)) {
                    editable.append("-");
                }
                // The format hint txtDateFrmt stays visible until the whole text matches
                // isValidDate, so it shows during partial input such as 01-1.
                if (isValidDate(edtDOB.getText().toString())) {
                    isValidDate(edtDOB.getText().toString());
                    txtDateFrmt.setVisibility(View.GONE);
                } else {
                    txtDateFrmt.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Adds one RadioButton per server language to radioLang, after any buttons already in it. More
     * than four entries switch the group to vertical, so five languages stack while four sit in a
     * row. RadioGroup gives each id-less button a generated id when it is added, which lets
     * getLang find the checked one with findViewById.
     */
    private void addlangradio(ArrayList<String>lang) {
        if(lang.size()>4){
            radioLang.setOrientation(RadioGroup.VERTICAL);
        }
        else{
            radioLang.setOrientation(RadioGroup.HORIZONTAL);

        }
        for (int i=0;i<lang.size();i++) {

            RadioButton rdbtn = new RadioButton(this);
            rdbtn.setText(lang.get(i));
            radioLang.addView(rdbtn);
            rdbtn.setOnClickListener(this);
        }
    }

    /**
     * Holds the last picked DOB converted to yyyy-MM-dd.
     */
    private String currentDate = "";
    View.OnClickListener dobOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker's month is zero-based, so it is incremented for the text: picking 15
            // January 2000 builds 15-1-2000, read as dd-MM-yyyy and written to edtDOB as
            // MM-dd-yyyy. Age and months are computed from the raw picker values. Setting the text
            // also runs the DOB watcher, which re-checks the format.
            showDatePickerDialog(v, false, true, (view, years, monthOfYear, dayOfMonth) -> {
                edtDOB.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", dayOfMonth + "-" + (monthOfYear + 1) + "-" + years, "MM-dd-yyyy"));
                currentDate = Utils.convertDate("MM-dd-yyyy", edtDOB.getText().toString(), "yyyy-MM-dd");
                edtAge.setText(String.valueOf(Utils.getAge(years, monthOfYear, dayOfMonth)));
                edtMonth.setText(String.valueOf(Utils.getMonths(years, monthOfYear, dayOfMonth)));
            });
        }
    };

    public void onBackButtonTapped(View view) {
        Utils.hideSoftKeyboard(this);
        finish();
    }

    private void checkFinMrnStatus() {
        HashMap<String, String> hashMaps = new HashMap<>();
        hashMaps.put("user_id", Session.getUserId());
        hashMaps.put("organization_id", Session.getOrganizationId());
        // Each flag equal to "1" locks the matching field, dimming it to 40% opacity and making it
        // unfocusable and disabled; any other value restores full opacity and editing. Since
        // onResume repeats this, the lock follows the latest reply each time the screen returns.
        // savePatient sends the field's text either way.
        DataManager.getDataManager().fetchFinMrnData(hashMaps, new RetrofitCallback<FinMrnData>() {
            @Override
            public void onSuccess(FinMrnData response) {
                if (response.getFinEnabled().contentEquals("1")) {
                    edtFin.setAlpha(0.4f);
                    txtFin.setAlpha(0.4f);
                    edtFin.setFocusable(false);
                    edtFin.setFocusableInTouchMode(false);
                    edtFin.setEnabled(false);
                } else {
                    edtFin.setAlpha(1f);
                    txtFin.setAlpha(1f);
                    edtFin.setFocusable(true);
                    edtFin.setFocusableInTouchMode(true);
                    edtFin.setEnabled(true);
                }

                if (response.getMRNEnabled().contentEquals("1")) {
                    edtMrn.setAlpha((float) 0.4);
                    txtMrn.setAlpha((float) 0.4);
                    edtMrn.setFocusable(false);
                    edtMrn.setFocusableInTouchMode(false);
                    edtMrn.setEnabled(false);
                } else {
                    edtMrn.setAlpha(1f);
                    txtMrn.setAlpha(1f);
                    edtMrn.setFocusable(true);
                    edtMrn.setFocusableInTouchMode(true);
                    edtMrn.setEnabled(true);
                }
                isMrnAutoGen = response.getMRNEnabled();
                isFinAutoGen = response.getFinEnabled();
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    private void updatePatientInfo() {
        // The patient_details extra switches the screen to edit mode: the title and button text
        // change and the new/existing switch is hidden, since the patient is already fixed.
        if (getIntent().hasExtra("patient_details")) {
            txtTitle.setText(getResources().getString(R.string.update_patient));
            patient = getIntent().getParcelableExtra("patient_details");
            btnSave.setText(getResources().getString(R.string.update));
            switchPatient.setVisibility(View.GONE);
            edtFirstName.setText(patient.getfName());
            edtLastName.setText(patient.getlName());
            edtMonth.setText(patient.getAgeMonths());
            edtAge.setText(patient.getAge());
            edtPhone.setText(patient.getMobileNo());
            edtReason.setText(patient.getComments());
            edtLocation.setText(patient.getPatientLocation());
            edtFin.setText(patient.getFin());
            edtMrn.setText(patient.getMrn());
            // The stored DOB is yyyy-MM-dd, while the field shows MM-dd-yyyy, the form that
            // savePatient and isValidDate expect.
            if (!TextUtils.isEmpty(patient.getDob()))
                edtDOB.setText(Utils.convertDate("yyyy-MM-dd", patient.getDob(), "MM-dd-yyyy"));
        } else {
            txtTitle.setText(getResources().getString(R.string.add_new_patient));
        }
    }

    private void initControls() {
        patientPresenter = new EmergencyPatientPresenter(this);
        patientListPresenter = new PatientListPresenter(this);
        calenderUpload.setOnClickListener(dobOnClickListener);
        spinnerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Keeps the selected nationality id, guarded because the spinner can report a
                // selection before any list has been stored.
                if (spinnerNationalitydata != null && spinnerNationalitydata.size() > 0) {
                    nationality = spinnerNationalitydata.get(i).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                nationality = "";
            }
        });
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the id at the same position, which works because the spinner adapter was
                // built on this very list.
                patientCategory=spinnerPatientCategoryArrayList.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both buttons save; false only saves, and true also moves on to doctor selection once the
        // encounter is fetched.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePatient(false);
            }
        });
        btnSaveCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePatient(true);
            }
        });
        switchPatient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on opens the patient search dialog built in
                // searchPatientSearchAdapter during onCreate.
                if (isChecked) {
                    switchPatient.setText(getResources().getString(R.string.existing_patient));
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    // Clearing patient makes the next save go out without a patient_id.
                    patient = null;
                    switchPatient.setText(getResources().getString(R.string.new_patient));
                }
            }
        });
    }

    /**
     * Collects every field into the request map, shown or hidden, then posts it, and the flag
     * travels with the request to come back in onCreatePatientSuccess. The DOB check can return
     * early after the map is partly built but before the loading indicator or any request, so a
     * failed check sends nothing.
     */
    private void savePatient(boolean flag) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (patient != null)
            hashMap.put("patient_id", patient.getId());
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_firstname", edtFirstName.getText().toString());
        hashMap.put("patient_lastname", edtLastName.getText().toString());
        // The field holds MM-dd-yyyy, and the request takes yyyy-MM-dd; an empty or hidden DOB is sent as "".
        String dob = Utils.convertDate("MM-dd-yyyy", edtDOB.getText().toString(), "yyyy-MM-dd");
        hashMap.put("dob", dob == null ? "" : dob);
        hashMap.put("reason_visit", edtReason.getText().toString());
        hashMap.put("phone_number", edtPhone.getText().toString());
        hashMap.put("list_type", getListType());
        hashMap.put("gender", getGender());
        Log.e("TAG", "saveVitals: "+getLang() );
        hashMap.put("language", getLang());

        hashMap.put("country_code", txtCountryCode.getText().toString());
        hashMap.put("email", edtEmail.getText().toString());
        // Takes the id straight from the spinner position: position 0 is the -Select- placeholder
        // with id -1, and a position outside the list, such as -1 before categories arrive, also
        // falls back to -1.
        int categoryPosition = spinnerCategory.getSelectedItemPosition();
        hashMap.put("patient_category", categoryPosition >= 0 && categoryPosition < spinnerPatientCategoryArrayList.size()
                ? spinnerPatientCategoryArrayList.get(categoryPosition).getId() : "-1");
        // The DOB format is enforced only when registration fields loaded and the DOB input is
        // enabled; otherwise any text, including empty, passes.
        if (registrationFields != null && registrationFields.getDob().contentEquals(String.valueOf("1"))) {
            if (!isValidDate(edtDOB.getText().toString())) {
                showToast(getString(R.string.dob_valid));
                return;
            }
        }
        hashMap.put("mrn", edtMrn.getText().toString());
        hashMap.put("fin", edtFin.getText().toString());
        hashMap.put("patient_location", edtLocation.getText().toString());
        // practice_location is left out of the map when no locations are loaded, while nationality
        // is sent as an empty string in that case.
        if(practiceLocations.size()>0&&spinnerPracticeLocation.getSelectedItemPosition()>=0){
            hashMap.put("practice_location",practiceLocations.get(spinnerPracticeLocation.getSelectedItemPosition()).getId());
        }
        if(spinnerNationalitydata.size()>0&&spinnerNationality.getSelectedItemPosition()>=0){

         hashMap.put("nationality",spinnerNationalitydata.get(spinnerNationality.getSelectedItemPosition()).getId());
        }else
            hashMap.put("nationality","");

        // The indicator is hidden again by the creation success callback or by showErrorMessage.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        patientPresenter.createEmergencyPatient(hashMap, flag);
    }

    /**
     * Maps the checked booking-type button by its label: only OP and IP pass through, and any
     * other label or no selection gives an empty string. getEncounter reuses this as visit_type.
     */
    public String getListType() {
        String selectedText = "";
        if (radioType.getCheckedRadioButtonId() != -1) {
            selectedText = ((RadioButton) findViewById(radioType.getCheckedRadioButtonId())).getText().toString();
            switch (selectedText) {
                case "OP":
                    return "OP";
                case "IP":
                    return "IP";
                default:
                    return "";
            }
        } else
            return "";


    }

    public String getPatientCatgory() {
        String selectedText = "";
        if (radioGrpPatCategory.getCheckedRadioButtonId() != -1) {
            selectedText = ((RadioButton) findViewById(radioGrpPatCategory.getCheckedRadioButtonId())).getText().toString();
            switch (selectedText) {
                case "Employee":
                    return "1";
                case "Others":
                    return "2";
                default:
                    return "";
            }
        } else
            return "";
    }

    /**
     * Male, Female and Other become codes 1, 2 and 3. Matching is on the exact label text, so a
     * button with different text, or no selection, yields an empty string.
     */
    public String getGender() {
        String selectedText = "";
        if (radioGender.getCheckedRadioButtonId() != -1) {
            selectedText = ((RadioButton) findViewById(radioGender.getCheckedRadioButtonId())).getText().toString();
            switch (selectedText) {
                case "Male":
                    return "1";
                case "Female":
                    return "2";
                case "Other":
                    return "3";
                default:
                    return "";
            }
        } else
            return "";
    }

    /**
     * Returns the checked language label, except that the Others button returns whatever is typed
     * in edtotherlang, even if empty; no selection gives an empty string.
     */
    public String getLang() {
        if (radioLang.getCheckedRadioButtonId() != -1) {
            if(((RadioButton) findViewById(radioLang.getCheckedRadioButtonId())).getText().toString().contentEquals("Others")) {
                return edtotherlang.getText().toString();
            }
            else
            return ((RadioButton) findViewById(radioLang.getCheckedRadioButtonId())).getText().toString();
        } else
            return "";
    }
    @Override
    public void onCreatePatientSuccess(String patient_id, boolean flag) {
        showToast(getResources().getString(R.string.success));
        hideLoading();
        callAfterSave = flag;
        Session.setPatientId(patient_id);
        getEncounter();
    }

    /**
     * Requests the encounter for the patient just saved, using the session's user, patient and
     * doctor ids and the current booking type; the reply goes to onSuccessData or onErrorData.
     */
    private void getEncounter() {
        showLoading(this, getString(R.string.msg_please_wait));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("doctor_id", Session.getDoctorId());
        hashMap.put("visit_type", getListType());
        presenter.getEncounter(hashMap);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the FIN/MRN flags whenever the screen comes back to the foreground.
        checkFinMrnStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFetchNationalList(ArrayList<SpinnerPreset> spinnerNationalitylist) {
        spinnerNationalitydata = spinnerNationalitylist;
        ArrayAdapter<SpinnerPreset> nationalityListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerNationalitydata);
        nationalityListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerNationality.setAdapter(nationalityListAdapter);
        if (getIntent().hasExtra("patient_details")) {
            spinnerNationality.setSelection(getPatientNationality(patient.getNationalityId()));
        } else {
            spinnerNationality.setSelection(getPatientNationality("43"));
        }
    }

    // Position of the nationality with the given id, or the first entry if none matches
    private int getPatientNationality(String nationalityId) {
        // For ids 5, 43 and 7, asking for 43 returns 1, and asking for 9 returns 0.
        Integer index = 0;
        for (int i = 0; i < spinnerNationalitydata.size(); i++) {
            if (nationalityId.contentEquals(spinnerNationalitydata.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onError(String errorMessage) {
        super.onError(errorMessage);
    }

    /**
     * Builds the search dialog once. Every text change, and the clear button, shows the progress
     * bar and starts a search whose results arrive in onPatientSearchSuccess. Its progressBar
     * replaces the one taken from the country dialog in initViews, so later uses of progressBar
     * refer to this dialog.
     */
    private void searchPatientSearchAdapter() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_search_patient, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        EditText edtSearch = view.findViewById(R.id.edtSearch);
        ImageView imgClear = view.findViewById(R.id.imgClear);
        textEmpty = view.findViewById(R.id.textEmpty);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerPatient = view.findViewById(R.id.recyclerPatient);
        recyclerPatient.setLayoutManager(new LinearLayoutManager(this));
        recyclerPatient.setHasFixedSize(true);
        patientRecyclerAdapter = new PatientRecyclerAdapter(patientArrayList, this);
        recyclerPatient.setAdapter(patientRecyclerAdapter);
        patientRecyclerAdapter.setItemSelectedListener(new BaseRecyclerAdapter.ItemSelectedListener<Patient>() {
            @Override
            public void onItemSelected(Patient patientData) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Setting patient here makes savePatient include this patient's id.
                patient = patientData;
                setPatientData();
            }
        });
        imgClear.setOnClickListener(v -> {
            // Clearing the text also fires the watcher below, which starts its own search.
            edtSearch.setText("");
            textEmpty.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            patientListPresenter.searchPatient(edtSearch.getText().toString());
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textEmpty.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                patientListPresenter.searchPatient(edtSearch.getText().toString());
            }
        });
    }

    /**
     * Copies a picked search result into the form, using empty text for blank values. A blank DOB
     * leaves the field as it was, a stored one is converted from yyyy-MM-dd, and nationality is
     * reselected by id.
     */
    private void setPatientData() {
        edtFirstName.setText(!TextUtils.isEmpty(patient.getPatientName()) ? patient.getPatientName() : "");
        edtLastName.setText(!TextUtils.isEmpty(patient.getLastName()) ? patient.getLastName() : "");
        edtAge.setText(!TextUtils.isEmpty(patient.getAge()) ? patient.getAge() : "");
        edtPhone.setText(!TextUtils.isEmpty(patient.getPhone()) ? patient.getPhone() : "");
        edtMrn.setText(!TextUtils.isEmpty(patient.getMrn()) ? patient.getMrn() : "");
        edtFin.setText(!TextUtils.isEmpty(patient.getFin()) ? patient.getFin() : "");
        if (!TextUtils.isEmpty(patient.getDob())) {
            edtDOB.setText(Utils.convertDate("yyyy-MM-dd", patient.getDob(), "MM-dd-yyyy"));
        }
        spinnerNationality.setSelection(getPatientNationality(patient.getNationalityId()));
    }

    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientListData) {
        progressBar.setVisibility(View.GONE);
        patientArrayList.clear();
        if (patientListData != null && patientListData.size() > 0) {
            patientArrayList.addAll(patientListData);
        }
        recyclerPatient.setVisibility(patientArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        textEmpty.setVisibility(patientArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        patientRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchPracticeLocationList(ArrayList<PracticeLocation> practiceLocation) {

        // The reference is replaced even when the list is empty. An empty list leaves the old
        // adapter in place, but savePatient then skips practice_location.
        this.practiceLocations = practiceLocation;

        if (this.practiceLocations != null && this.practiceLocations.size() > 0) {
            // Spinner positions line up with practiceLocations indexes, which savePatient uses to
            // pick the id.
            ArrayAdapter<PracticeLocation> practiceLocationAdapter = new ArrayAdapter<PracticeLocation>(this, android.R.layout.simple_list_item_1, this.practiceLocations);
            practiceLocationAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinnerPracticeLocation.setAdapter(practiceLocationAdapter);
        }
    }

    @Override
    public void onSuccessData(Patient encounterPatient) {
        hideLoading();
        Session.setEncounterId(encounterPatient.getEncounterId());
        // Save & Call goes on to choosing the doctor to call for the saved patient.
        if (callAfterSave) {
            Intent intent = new Intent(this, EmergencyDoctorSelectionActivity.class);
            // The extras tell doctor selection that this user starts the call from the emergency
            // flow, for the patient id just stored in Session.
            intent.putExtra("isInitiater", true);
            intent.putExtra("callFromEmergency", true);
            intent.putExtra("patientId", Session.getPatientId());
            startActivity(intent);
        }
        finish();


    }

    @Override
    public void onErrorData(String msg) {
        hideLoading();
        showToast(msg);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles the HINT request: on success the returned credential's id goes through
            // setPhoneNumber, and otherwise the phone field is made focusable for manual entry.
            case HINT:
                if (resultCode == Activity.RESULT_OK) {
                    Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                    setPhoneNumber(cred.getId());
                } else {
                    edtPhone.setFocusable(true);
                }
                break;
        }
    }

    /**
     * Reads the whole country_codes.json asset into one buffer sized from available() and decodes
     * it as UTF-8; an IOException is logged and yields null.
     */
    public String loadCountryCodesAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_codes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Accepts MM-dd-yyyy with month 01 to 12, day 01 to 31 and any four-digit year: 01-15-2000
     * matches, while 1-15-2000 or 13-01-2000 do not. Days are not checked against the month, so
     * 02-31-2020 matches too.
     */
    public static boolean isValidDate(String d) {
        String regex =
                "^(1[0-2]|0[1-9])-(3[01]|[12][0-9]|0[1-9])-[0-9]{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(d);
        return matcher.matches();
    }

    /**
     * Request code that onActivityResult matches for the phone number hint result.
     */
    private static final int HINT = 1245;

    @Override
    public void onFetchLanguageList(EmergencyPatient emergencyPatient) {

        // Each language in the reply becomes a radio button in radioLang.
        addlangradio(emergencyPatient.getLanguageList());
    }

    @Override
    public void onClick(View view) {
        RadioButton rd=(RadioButton) view;
        if(rd.getText().toString().contentEquals("Others")){
            edtotherlang.setVisibility(View.VISIBLE);
        }
        else{
            edtotherlang.setVisibility(View.GONE);

        }
    }
}
