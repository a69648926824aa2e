/*
 * Radiology tab: it fetches once each time the view is created, with the progress bar shown until
 * the reply. The adapter's image callback passes a record's image URLs to openImages under the
 * radiology title. Because the fetch runs in onViewCreated and not in onResume, returning to this
 * tab from another activity does not reload the list.
 */
package com.britevan.tiatele.fragments.PatientRecords;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.RadiologyOrderRecyclerAdapter;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.presenters.RadiologyPresenter;
import com.britevan.tiatele.views.RadiologyView;

import java.util.ArrayList;

/**
 * Radiology tab of the patient records: every radiology order up to today for the patient in
 * Session. A record's images open in RecordImageViewerActivity.
 */
public class RadiologyFragment extends RecordsTabFragment implements RadiologyView {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden again by showing on success or by showErrorMessage on failure.
        showProgressBar(getActivity());
        new RadiologyPresenter(this).fetchPatientRadiologyOrders("", "", "", "");
    }

    @Override
    public void setRadiologyOrders(RadiologyOrder radiologyOrder) {
        ArrayList<RadiologyOrder> radiologyOrders = radiologyOrder.getRadiologyOrders();
        // An empty list still gets an adapter, with the "no records" text shown; a null list or a
        // detached fragment leaves the list untouched.
        if (showing(radiologyOrders)) {
            recyclerRecords.setAdapter(new RadiologyOrderRecyclerAdapter(radiologyOrders, getActivity(), imageUrls -> openImages(imageUrls, R.string.radiology)));
        }
    }
}
