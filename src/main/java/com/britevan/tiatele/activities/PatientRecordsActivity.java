/*
 * Shows a patient's records as five tabs and puts a new fragment in the content container each
 * time a tab is selected or reselected. onCreate sets up the screen, reads the optional
 * appointment, patient and emergency-patient extras, and then builds the tabs. At the end of
 * findViews the tab at recordCurrentTabPosition is selected, and that fires the listener, so the
 * first fragment loads without a separate call.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.britevan.tiatele.R;
import com.britevan.tiatele.fragments.PatientRecords.DischargeSummaryFragment;
import com.britevan.tiatele.fragments.PatientRecords.LabOrderFragment;
import com.britevan.tiatele.fragments.PatientRecords.OtherRecordsFragment;
import com.britevan.tiatele.fragments.PatientRecords.PrescriptionFragment;
import com.britevan.tiatele.fragments.PatientRecords.RadiologyFragment;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Patient;

public class PatientRecordsActivity extends BaseActivity {

    public String result;
    String startDate, endDate, doctorName;
    /**
     * Each of these is set in onCreate only when its intent extra exists; when the key is missing
     * the field stays null.
     */
    private Appointment appointment;
    private CardUser cardUser;
    /**
     * Index of the tab shown last. navigateThroughTabs writes it and findViews selects it after
     * the tabs are built, so it must stay in the range 0 to 4 or getTabAt returns null.
     */
    public int recordCurrentTabPosition = 0;
    private Patient emergencyPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_records);
        setToolBar(getResources().getString(R.string.patient_records));
        setNavigationDrawer();
        initConnectionStatusViews();

        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }

        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        if (getIntent().hasExtra("emergency_patient")) {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }

        findViews();
    }

    private void findViews() {
        // The order of the tabs added here fixes the positions that navigateThroughTabs switches
        // on, so a tab moved here must be moved in that switch as well.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.orderTabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.prescription)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.reports)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.radiology)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.notes)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.others)));
        // Selecting and reselecting both rebuild the fragment. TabLayout already marks the first
        // tab added as selected, so the select() call at the end, with position 0, reaches this
        // listener as a reselect.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                navigateThroughTabs(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                navigateThroughTabs(tab.getPosition());
            }
        });

        // The listener is attached before this call, so the call loads the content for the stored
        // tab.
        tabLayout.getTabAt(recordCurrentTabPosition).select();
    }

    /**
     * Saves the position, then replaces the content with a newly built fragment for that tab, so
     * no earlier fragment state carries over. A position outside 0 to 4 changes only the field and
     * leaves the content as it is.
     */
    private void navigateThroughTabs(int position) {
        recordCurrentTabPosition = position;
        switch (position) {
            case 0:
                PrescriptionFragment prescriptionFragment = new PrescriptionFragment();
                replaceFragment(R.id.content, prescriptionFragment, "PrescriptionFragment", false);
                break;
            case 1:
                LabOrderFragment labOrderFragment = new LabOrderFragment();
                replaceFragment(R.id.content, labOrderFragment, "LabOrderFragment", false);
                break;
            case 2:
                RadiologyFragment radiologyFragment = new RadiologyFragment();
                replaceFragment(R.id.content, radiologyFragment, "RadiologyFragment", false);
                break;
            case 3:
                DischargeSummaryFragment dischargeSummaryFragment = new DischargeSummaryFragment();
                replaceFragment(R.id.content, dischargeSummaryFragment, "DischargeSummaryFragment", false);
                break;
            case 4:
                OtherRecordsFragment otherRecordsFragment = new OtherRecordsFragment();
                replaceFragment(R.id.content, otherRecordsFragment, "OtherRecordsFragment", false);
                break;
        }
    }
}
