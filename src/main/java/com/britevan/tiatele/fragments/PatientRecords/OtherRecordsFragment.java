/*
 * Others tab: it starts the fetch once per view creation with a progress bar shown, and the
 * presenter's reply either fills the list or, through the inherited showErrorMessage, ends the
 * wait with a toast. RecordsTabFragment.showing hides the progress bar and chooses between the
 * list and the "no records" text.
 */
package com.britevan.tiatele.fragments.PatientRecords;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.OtherRecordRecyclerAdapter;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.presenters.OtherRecordsPresenter;
import com.britevan.tiatele.views.OtherRecordsView;

import java.util.ArrayList;

/**
 * Others tab of the patient records: every other document up to today for the patient in Session.
 */
public class OtherRecordsFragment extends RecordsTabFragment implements OtherRecordsView {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown before the request, and hidden by showing or by showErrorMessage, whichever reply
        // comes.
        showProgressBar(getActivity());
        new OtherRecordsPresenter(this).fetchPatientOtherDocuments("", "", "");
    }

    @Override
    public void setOtherDocuments(OtherRecord otherRecord) {
        ArrayList<OtherRecord> otherRecords = otherRecord.getOtherRecords();
        // showing is true for an empty list too, so an empty adapter is set behind the "no
        // records" text. It is false when the list is null or the fragment is detached.
        if (showing(otherRecords)) {
            recyclerRecords.setAdapter(new OtherRecordRecyclerAdapter(otherRecords, getActivity()));
        }
    }
}
