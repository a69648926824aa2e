package com.britevan.tiatele.fragments.PatientRecords;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.activities.UploadActivity;
import com.britevan.tiatele.adapters.DischargeSummaryRecyclerAdapter;
import com.britevan.tiatele.models.DischargeSummary;
import com.britevan.tiatele.presenters.DischargeSummaryPresenter;
import com.britevan.tiatele.views.DischargeSummaryView;

import java.util.ArrayList;

/**
 * Notes tab of the patient records: discharge summaries, their documents and clinical assessments
 * up to today for the patient in Session, in that order. Images open in RecordImageViewerActivity,
 * a downloadable file in PdfDownloaderActivity; the add button opens UploadActivity for a new
 * discharge summary.
 */
public class DischargeSummaryFragment extends RecordsTabFragment implements DischargeSummaryView,
        DischargeSummaryRecyclerAdapter.DischargeSummaryEvents {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View addRecord = view.findViewById(R.id.fabAddRecord);
        addRecord.setVisibility(View.VISIBLE);
        // UploadActivity sends ResultType 6 as a discharge summary.
        addRecord.setOnClickListener(v -> startActivity(new Intent(getActivity(), UploadActivity.class)
                .putExtra("name", getString(R.string.notes)).putExtra("ResultType", 6)));
    }

    /** Fetched on every return, so a summary added in UploadActivity is listed. */
    @Override
    public void onResume() {
        super.onResume();
        showProgressBar(getActivity());
        new DischargeSummaryPresenter(this).fetchPatientDischargeSummary("", "", "");
    }

    @Override
    public void setDischargeSummaryList(DischargeSummary dischargeSummary) {
        ArrayList<DischargeSummary> summaries = new ArrayList<>();
        if (dischargeSummary.getDischargeSummaries() != null)
            summaries.addAll(dischargeSummary.getDischargeSummaries());
        if (dischargeSummary.getDischargeSummaryDocuments() != null)
            summaries.addAll(dischargeSummary.getDischargeSummaryDocuments());
        if (dischargeSummary.getClinicalSummary() != null)
            summaries.addAll(dischargeSummary.getClinicalSummary());
        if (showing(summaries)) {
            recyclerRecords.setAdapter(new DischargeSummaryRecyclerAdapter(summaries, getActivity(), this));
        }
    }

    @Override
    public void onImageClick(DischargeSummary dischargeSummary) {
        openImages(dischargeSummary.getFilePath(), R.string.notes);
    }

    @Override
    public void onFileDownloadClick(String fileUrl) {
        Intent intent = new Intent(getActivity(), PdfDownloaderActivity.class);
        intent.putExtra("pdf_view_url", fileUrl);
        startActivity(intent);
    }
}
