/*
 * Runs a tabbed patient intake flow before the user moves on to pick a doctor. On create it reads
 * optional patient, appointment and emergency-patient extras, then asks WaitingRoomPresenter for
 * the intake form heads, using the session's organization, session and user ids. The answer
 * arrives in onFetchIntakeHeadDatas, which builds one form fragment per head in the view pager.
 * Each onSaveSuccess callback advances tabIndex, which the tab listener also updates. Once
 * tabIndex reaches the number of forms, Next is enabled and either emergency doctor selection or
 * the doctors list is started.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.NonSwipeableViewPager;
import com.britevan.tiatele.adapters.CustomViewPagerAdapter;
import com.britevan.tiatele.fragments.WaitingRoomPatientIntakeFormFragment;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.WaitingRoomIntakeHead;
import com.britevan.tiatele.presenters.WaitingRoomPresenter;
import com.britevan.tiatele.views.WaitingRoomNavigation;
import com.britevan.tiatele.views.WaitingRoomView;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitingPatientIntakeActivity extends BaseActivity implements WaitingRoomView, WaitingRoomNavigation {
    private MaterialButton btnNext, btnBack;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private CustomViewPagerAdapter adapter;
    private WaitingRoomPatientIntakeFormFragment intakeFormFragment;

    private TextView txtNoDataAvailable;
    private WaitingRoomPresenter waitingRoomPresenter;
    /**
     * Starts empty and is replaced by the fetched list, so its size is the number of saves needed
     * before the flow leaves this screen.
     */
    private ArrayList<WaitingRoomIntakeHead> headArrayList = new ArrayList<>();
    /**
     * Index of the form tab in use. It is set when a tab is selected and advanced by each save;
     * when it equals headArrayList.size() the flow finishes.
     */
    private int tabIndex = 0;
    /**
     * cardUser, emergencyPatient and appointment stay null unless the matching intent extra is
     * present; a non-null emergencyPatient decides the route taken after the last save.
     */
    private CardUser cardUser;
    private PatientDashBoard emergencyPatient;
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_patient_intake);
        setNavigationDrawer();
        setToolBar(getResources().getString(R.string.patient_intake_form));
        initControls();
        setFormDatas();
    }

    private void initControls() {

        // Every extra is optional, and onSaveSuccess checks each field for null before using or
        // forwarding it.
        if (getIntent().hasExtra("patient_details"))
            cardUser = getIntent().getParcelableExtra("patient_details");

        if (getIntent().hasExtra("appointment"))
            appointment = getIntent().getParcelableExtra("appointment");

        if (getIntent().hasExtra("emergency_patient"))
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");

        waitingRoomPresenter = new WaitingRoomPresenter(this);
        viewPager = findViewById(R.id.viewpager);
        btnBack = findViewById(R.id.btnBack);
        btnNext = findViewById(R.id.btnNext);
        txtNoDataAvailable = findViewById(R.id.txtNoDataAvailable);
        tabLayout = findViewById(R.id.tabs);
        // The pager has no adapter yet, so the tabs are created later, when setViewPager attaches
        // the adapter.
        tabLayout.setupWithViewPager(viewPager);
        // Next starts disabled and greyed at half opacity; only onSaveSuccess re-enables it, once
        // the last form is saved.
        btnNext.setEnabled(false);
        btnNext.setBackgroundTintList(getResources().getColorStateList(R.color.grey));
        btnNext.setAlpha(0.5f);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps tabIndex in step with the visible tab, so a save advances from the tab the
                // user is on. Example: with three tabs and tab 1 selected, a save makes tabIndex
                // 2.
                tabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setFormDatas() {
        // The loading dialog shown here is hidden by whichever callback answers,
        // onFetchIntakeHeadDatas or onError.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("organization_id", Session.getOrganizationId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("user_id", Session.getUserId());
        waitingRoomPresenter.fetchIntakeHeadDatas(hashMap);
    }

    @Override
    public void onFetchIntakeHeadDatas(ArrayList<WaitingRoomIntakeHead> headArrayList) {
        hideLoading();
        // An empty list shows the no-data text and still builds an empty adapter; a null list
        // shows the text and leaves the pager untouched.
        if (headArrayList == null || headArrayList.size() == 0)
            txtNoDataAvailable.setVisibility(View.VISIBLE);
        if (headArrayList != null) {
            this.headArrayList = headArrayList;
            setViewPager(headArrayList);
        }
    }

    /**
     * Adds one fragment per head, in list order, given the head's form id and titled with its form
     * name, so each tab shows a form name.
     */
    private void setViewPager(ArrayList<WaitingRoomIntakeHead> headArrayList) {
        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < headArrayList.size(); i++) {
            // The intakeFormFragment field is overwritten on each pass and ends up holding only
            // the last fragment.
            intakeFormFragment = new WaitingRoomPatientIntakeFormFragment(this);
            intakeFormFragment.setInstance(headArrayList.get(i).getFormId());
            adapter.addFragment(intakeFormFragment, headArrayList.get(i).getFormName());
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onSaveSuccess() {


        // Example with three forms: saving on tab 2 makes tabIndex 3, which equals the size, so
        // the flow finishes; saving on tab 0 makes it 1 and the pager moves to tab 1.
        tabIndex++;
        if (headArrayList.size() == tabIndex) {

            btnNext.setEnabled(true);
            btnNext.setBackgroundTintList(getResources().getColorStateList(R.color.right_button));
            btnNext.setAlpha(1f);
            Intent intent ;
            // The emergency route takes priority, and on it the appointment and patient details
            // are not forwarded, only the emergency patient's id.
            if(emergencyPatient != null){
                 intent = new Intent(this, EmergencyDoctorSelectionActivity.class);
                intent.putExtra("isInitiater",true);
                intent.putExtra("callFromEmergency", true);
                intent.putExtra("patientId", emergencyPatient.getPatientId());
            }else {
                 intent = new Intent(this, DoctorsListActivity.class);
                if (appointment != null) {
                    intent.putExtra("appointment",appointment);
                }
                if (cardUser != null) {
                    intent.putExtra("patient_details",cardUser);
                }
            }
            startActivity(intent);

        } else {
            // Moving the pager also selects that tab, which fires onTabSelected and sets tabIndex
            // to the same value again.
            viewPager.setCurrentItem(tabIndex);
        }

    }
}
