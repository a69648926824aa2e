package com.britevan.tiatele.fragments.PatientRecords;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.RecordImageViewerActivity;
import com.britevan.tiatele.adapters.PrescriptionRecyclerAdapter;
import com.britevan.tiatele.fragments.BaseFragment;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.presenters.PrescriptionPresenter;
import com.britevan.tiatele.views.PrescriptionView;

import java.util.ArrayList;

/**
 * Prescription tab of the patient records: every prescription up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class PrescriptionFragment extends BaseFragment implements PrescriptionView {
    private RecyclerView recyclerRecords;
    private TextView txtNoRecords;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_patient_records;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerRecords = view.findViewById(R.id.recyclerRecords);
        txtNoRecords = view.findViewById(R.id.txtNoRecords);
        recyclerRecords.setLayoutManager(new LinearLayoutManager(getActivity()));
        showProgressBar(getActivity());
        new PrescriptionPresenter(this).fetchPatientPrescription("", "", "");
    }

    @Override
    public void setPrescriptionList(Prescription prescription) {
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return;
        ArrayList<Prescription> prescriptions = prescription.getPrescriptions();
        txtNoRecords.setVisibility(prescriptions == null || prescriptions.isEmpty() ? View.VISIBLE : View.GONE);
        if (prescriptions != null) {
            recyclerRecords.setAdapter(new PrescriptionRecyclerAdapter(prescriptions, getActivity(), imageUrls -> {
                Intent intent = new Intent(getActivity(), RecordImageViewerActivity.class);
                intent.putStringArrayListExtra("image_paths", imageUrls);
                intent.putExtra("title", getString(R.string.prescription));
                startActivity(intent);
            }));
        }
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideProgressBar();
        if (isAdded()) showToast(errorMsg);
    }
}
