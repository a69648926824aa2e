package com.britevan.tiatele.fragments.PatientRecords;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.OtherRecordRecyclerAdapter;
import com.britevan.tiatele.fragments.BaseFragment;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.presenters.OtherRecordsPresenter;
import com.britevan.tiatele.views.OtherRecordsView;

import java.util.ArrayList;

/**
 * Others tab of the patient records: every other document up to today for the patient in Session.
 */
public class OtherRecordsFragment extends BaseFragment implements OtherRecordsView {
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
        new OtherRecordsPresenter(this).fetchPatientOtherDocuments("", "", "");
    }

    @Override
    public void setOtherDocuments(OtherRecord otherRecord) {
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return;
        ArrayList<OtherRecord> otherRecords = otherRecord.getOtherRecords();
        txtNoRecords.setVisibility(otherRecords == null || otherRecords.isEmpty() ? View.VISIBLE : View.GONE);
        if (otherRecords != null) {
            recyclerRecords.setAdapter(new OtherRecordRecyclerAdapter(otherRecords, getActivity()));
        }
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideProgressBar();
        if (isAdded()) showToast(errorMsg);
    }
}
