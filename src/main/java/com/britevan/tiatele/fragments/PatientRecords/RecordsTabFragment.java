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
import com.britevan.tiatele.fragments.BaseFragment;

import java.util.ArrayList;

/**
 * What the tabs of the patient records share: the list of one kind of record up to today for the
 * patient in Session, its "no records" text, the image viewer and the error toast.
 */
abstract class RecordsTabFragment extends BaseFragment {
    protected RecyclerView recyclerRecords;
    protected TextView txtNoRecords;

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
    }

    /** Ends the wait for a reply; true when it brought a list to show here. */
    protected boolean showing(ArrayList<?> records) {
        hideProgressBar();
        // The reply can arrive after another tab has replaced this fragment.
        if (!isAdded()) return false;
        txtNoRecords.setVisibility(records == null || records.isEmpty() ? View.VISIBLE : View.GONE);
        return records != null;
    }

    protected void openImages(ArrayList<String> imageUrls, int title) {
        Intent intent = new Intent(getActivity(), RecordImageViewerActivity.class);
        intent.putStringArrayListExtra("image_paths", imageUrls);
        intent.putExtra("title", getString(title));
        startActivity(intent);
    }

    public void showErrorMessage(String errorMsg) {
        hideProgressBar();
        if (isAdded()) showToast(errorMsg);
    }
}
