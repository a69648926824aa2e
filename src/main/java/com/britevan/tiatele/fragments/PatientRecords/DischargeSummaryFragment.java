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
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.activities.RecordImageViewerActivity;
import com.britevan.tiatele.activities.UploadActivity;
import com.britevan.tiatele.adapters.DischargeSummaryRecyclerAdapter;
import com.britevan.tiatele.fragments.BaseFragment;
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
public class DischargeSummaryFragment extends BaseFragment implements DischargeSummaryView,
        DischargeSummaryRecyclerAdapter.DischargeSummaryEvents {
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
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return;
        ArrayList<DischargeSummary> summaries = new ArrayList<>();
        if (dischargeSummary.getDischargeSummaries() != null)
            summaries.addAll(dischargeSummary.getDischargeSummaries());
        if (dischargeSummary.getDischargeSummaryDocuments() != null)
            summaries.addAll(dischargeSummary.getDischargeSummaryDocuments());
        if (dischargeSummary.getClinicalSummary() != null)
            summaries.addAll(dischargeSummary.getClinicalSummary());
        txtNoRecords.setVisibility(summaries.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerRecords.setAdapter(new DischargeSummaryRecyclerAdapter(summaries, getActivity(), this));
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideProgressBar();
        if (isAdded()) showToast(errorMsg);
    }

    @Override
    public void onImageClick(DischargeSummary dischargeSummary) {
        Intent intent = new Intent(getActivity(), RecordImageViewerActivity.class);
        intent.putStringArrayListExtra("image_paths", dischargeSummary.getFilePath());
        intent.putExtra("title", getString(R.string.notes));
        startActivity(intent);
    }

    @Override
    public void onFileDownloadClick(String fileUrl) {
        Intent intent = new Intent(getActivity(), PdfDownloaderActivity.class);
        intent.putExtra("pdf_view_url", fileUrl);
        startActivity(intent);
    }
}
