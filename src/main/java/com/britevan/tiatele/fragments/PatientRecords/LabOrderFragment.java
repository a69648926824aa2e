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
import com.britevan.tiatele.adapters.LabOrderRecyclerAdapter;
import com.britevan.tiatele.fragments.BaseFragment;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.presenters.LabOrderPresenter;
import com.britevan.tiatele.views.LabOrderView;

import java.util.ArrayList;

/**
 * Reports tab of the patient records: every lab order up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class LabOrderFragment extends BaseFragment implements LabOrderView {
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
        new LabOrderPresenter(this).fetchPatientLabOrder("", "", "", "");
    }

    @Override
    public void setLabOrders(LabOrder labOrder) {
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return;
        ArrayList<LabOrder> labOrders = labOrder.getLabOrders();
        txtNoRecords.setVisibility(labOrders == null || labOrders.isEmpty() ? View.VISIBLE : View.GONE);
        if (labOrders != null) {
            recyclerRecords.setAdapter(new LabOrderRecyclerAdapter(labOrders, getActivity(), imageUrls -> {
                Intent intent = new Intent(getActivity(), RecordImageViewerActivity.class);
                intent.putStringArrayListExtra("image_paths", imageUrls);
                intent.putExtra("title", getString(R.string.reports));
                startActivity(intent);
            }));
        }
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideProgressBar();
        if (isAdded()) showToast(errorMsg);
    }

    // This tab only lists orders; uploading, fetching and deleting results happen on the cart's
    // lab result screen, so these replies never reach it.
    @Override
    public void onUploadProgress(int percentage) {
    }

    @Override
    public void onImageUploadSuccess(String id) {
    }

    @Override
    public void onImagefetchsuccess(ArrayList<LabOrderUpload> labOrderUploads) {
    }

    @Override
    public void onLabImageDeletesuccess() {
    }
}
