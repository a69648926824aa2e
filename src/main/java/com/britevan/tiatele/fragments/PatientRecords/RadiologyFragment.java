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
import com.britevan.tiatele.adapters.RadiologyOrderRecyclerAdapter;
import com.britevan.tiatele.fragments.BaseFragment;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.presenters.RadiologyPresenter;
import com.britevan.tiatele.views.RadiologyView;

import java.util.ArrayList;

/**
 * Radiology tab of the patient records: every radiology order up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class RadiologyFragment extends BaseFragment implements RadiologyView {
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
        new RadiologyPresenter(this).fetchPatientRadiologyOrders("", "", "", "");
    }

    @Override
    public void setRadiologyOrders(RadiologyOrder radiologyOrder) {
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return;
        ArrayList<RadiologyOrder> radiologyOrders = radiologyOrder.getRadiologyOrders();
        txtNoRecords.setVisibility(radiologyOrders == null || radiologyOrders.isEmpty() ? View.VISIBLE : View.GONE);
        if (radiologyOrders != null) {
            recyclerRecords.setAdapter(new RadiologyOrderRecyclerAdapter(radiologyOrders, getActivity(), imageUrls -> {
                Intent intent = new Intent(getActivity(), RecordImageViewerActivity.class);
                intent.putStringArrayListExtra("image_paths", imageUrls);
                intent.putExtra("title", getString(R.string.radiology));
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
