/*
 * Builds five tabs in a non-swipeable pager and shows the save buttons only on the first three.
 * Each button saves the current tab through saveSection and passes it the action to run next:
 * close, move to the next tab, or continue to PatientHistoryActivity with the appointment. The
 * history tabs call the same three actions through IntakeFormCallback after saving themselves.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Widgets.NonSwipeableViewPager;
import com.britevan.tiatele.adapters.CustomViewPagerAdapter;
import com.britevan.tiatele.fragments.MasterFamilyHistoryFragment;
import com.britevan.tiatele.fragments.MasterSurgicalMedicalHistoryFragment;
import com.britevan.tiatele.fragments.SubPastMedicationFragment;
import com.britevan.tiatele.fragments.SubRaceFragment;
import com.britevan.tiatele.fragments.SubWorkerCompensationFragment;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.views.IntakeFormCallback;
import com.britevan.tiatele.views.IntakeSubFormCallback;

/**
 * The intake form of an appointment's patient (Session's patient id), one tab per section. The
 * race, workers' compensation and past medication sections save through this screen's buttons;
 * the surgical and family history sections have their own and report back as IntakeFormCallback.
 */
public class IntakeFormActivity extends BaseActivity implements IntakeFormCallback {
    private NonSwipeableViewPager viewPager;
    private View layoutSaveButtons;
    /**
     * Kept as fields so saveSection can reach the race and compensation tabs; attached swaps in
     * restored copies when needed.
     */
    private final SubRaceFragment raceFragment = new SubRaceFragment();
    private final SubWorkerCompensationFragment compensationFragment = new SubWorkerCompensationFragment();
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_form);
        setNavigationDrawer();
        setToolBar(getResources().getString(R.string.patient_intake_form));
        appointment = getIntent().getParcelableExtra("appointment");
        viewPager = findViewById(R.id.viewpager);
        layoutSaveButtons = findViewById(R.id.layoutSaveButtons);

        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(raceFragment, getResources().getString(R.string.intake_race));
        adapter.addFragment(compensationFragment, getResources().getString(R.string.intake_workers_compensation));
        adapter.addFragment(new SubPastMedicationFragment(), getResources().getString(R.string.intake_past_medications));
        adapter.addFragment(new MasterSurgicalMedicalHistoryFragment(), getResources().getString(R.string.intake_surgical_history));
        adapter.addFragment(new MasterFamilyHistoryFragment(), getResources().getString(R.string.intake_family_history));
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 show the buttons; the history tabs at 3 and 4 hide them.
                layoutSaveButtons.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.btnSaveAndContinue).setOnClickListener(view -> saveSection(this::onSaveAndContinueButtonTapped));
        findViewById(R.id.btnSaveAndNext).setOnClickListener(view -> saveSection(this::onSaveNextButtonTapped));
        findViewById(R.id.btnSaveAndClose).setOnClickListener(view -> saveSection(this::onSaveCloseButtonTapped));
    }

    /**
     * Each tab's save gets onSaved to run when its save is done. Example: Save and next on tab 1
     * saves the compensation fields, then the pager moves to tab 2.
     */
    private void saveSection(IntakeSubFormCallback onSaved) {
        if (viewPager.getCurrentItem() == 0) attached(raceFragment).saveRaceFields(onSaved);
        else if (viewPager.getCurrentItem() == 1) attached(compensationFragment).saveWorkerCompensationFields(onSaved);
        // Past medications are saved one by one on their own screen.
        else onSaved.onSaved();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T attached(T fragment) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getClass() == fragment.getClass()) return (T) f;
        }
        return fragment;
    }

    @Override
    public void onSaveCloseButtonTapped() {
        finish();
    }

    @Override
    public void onSaveNextButtonTapped() {
        // From tab 2 this moves to tab 3, where the save buttons are hidden.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void onSaveAndContinueButtonTapped() {
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        // The appointment received in onCreate is passed on unchanged, and this screen then closes
        // so that back skips it.
        intent.putExtra("appointment", appointment);
        startActivity(intent);
        finish();
    }
}
