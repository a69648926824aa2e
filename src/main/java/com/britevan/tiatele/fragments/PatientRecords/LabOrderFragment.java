package com.britevan.tiatele.fragments.PatientRecords;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.LabOrderRecyclerAdapter;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.presenters.LabOrderPresenter;
import com.britevan.tiatele.views.LabOrderView;

import java.util.ArrayList;

/**
 * Reports tab of the patient records: every lab order up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class LabOrderFragment extends RecordsTabFragment implements LabOrderView {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgressBar(getActivity());
        new LabOrderPresenter(this).fetchPatientLabOrder("", "", "", "");
    }

    @Override
    public void setLabOrders(LabOrder labOrder) {
        ArrayList<LabOrder> labOrders = labOrder.getLabOrders();
        if (showing(labOrders)) {
            recyclerRecords.setAdapter(new LabOrderRecyclerAdapter(labOrders, getActivity(), imageUrls -> openImages(imageUrls, R.string.reports)));
        }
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
