/*
 * Prescription tab: it fetches once each time the view is created, with the progress bar shown
 * until the reply. The adapter's image callback passes a record's image URLs to openImages under
 * the prescription title. Because the fetch runs in onViewCreated and not in onResume, returning
 * to this tab from another activity does not reload the list.
 */
package com.britevan.tiatele.fragments.PatientRecords;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.PrescriptionRecyclerAdapter;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.presenters.PrescriptionPresenter;
import com.britevan.tiatele.views.PrescriptionView;

import java.util.ArrayList;

/**
 * Prescription tab of the patient records: every prescription up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class PrescriptionFragment extends RecordsTabFragment implements PrescriptionView {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden again by showing on success or by showErrorMessage on failure.
        showProgressBar(getActivity());
        new PrescriptionPresenter(this).fetchPatientPrescription("", "", "");
    }

    @Override
    public void setPrescriptionList(Prescription prescription) {
        ArrayList<Prescription> prescriptions = prescription.getPrescriptions();
        // Skipped when the reply is null or the fragment has been detached, so recyclerRecords is
        // never touched after the view is gone.
        if (showing(prescriptions)) {
            recyclerRecords.setAdapter(new PrescriptionRecyclerAdapter(prescriptions, getActivity(), imageUrls -> openImages(imageUrls, R.string.prescription)));
        }
    }
}
