/*
 * Shows prescription records in the shared list_record_item row layout, with BaseRecyclerAdapter
 * taking the layout id and holder factory from this subclass. For each row the holder sets the
 * note, who uploaded it, the formatted date and the image count. Image taps go to the
 * PrescriptionEvents callback given to the constructor. The pending-status label is hidden for
 * every prescription.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PrescriptionRecyclerAdapter extends BaseRecyclerAdapter<Prescription> {
    /**
     * Receives a row's file path list when its image icon is tapped; it is held for the adapter's
     * lifetime and called without a null check.
     */
    private PrescriptionEvents prescriptionEvents;

    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        return new PrescriptionViewHolder(view);
    }

    public PrescriptionRecyclerAdapter(ArrayList<Prescription> dataSet, Context context, PrescriptionEvents prescriptionEvent) {
        super(dataSet, context);
        this.prescriptionEvents = prescriptionEvent;
    }


    /**
     * Looks up the row's views once per holder, so setItem only has to set content and visibility
     * on each bind.
     */
    private class PrescriptionViewHolder extends RecyclerViewHolder<Prescription> {
        TextView recordItemName;
        TextView uploadedBy;
        TextView recordItem_Date;
        TextView recordImageCount;
        ImageView recordItemImageView;
        TextView pendingStatus;
        RelativeLayout layoutMaster;

        public PrescriptionViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
            layoutMaster =  itemView.findViewById(R.id.layoutMaster);
        }

        @Override
        public void setItem(Prescription prescription, int position) {
            // The note view is hidden when the note is empty, and text is set only when the note
            // is non-empty, so a hidden recycled row can keep old text that is never seen.
            recordItemName.setVisibility(TextUtils.isEmpty(prescription.getNote()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(prescription.getNote())) {
                recordItemName.setText(prescription.getNote());
            }

            // Prescriptions created by the signed-in user show the doctor name with the "self"
            // suffix. All others show getAddedBy(). getCreatedBy() must not be null here.
            if(prescription.getCreatedBy().contentEquals(Session.getUserId())){
                uploadedBy.setText(prescription.getDoctorName() + mContext.getResources().getString(R.string.self));
            }else{
                uploadedBy.setText(prescription.getAddedBy());
            }

            // Utils.convertDateZone turns a date in the "yyyy-MM-dd HH:mm:ss" pattern into one in
            // the "MMMM dd, yyyy  hh:mm a" pattern; a null date clears the view so a recycled row
            // doesn't show the previous row's date.
            if (prescription.getPrescriptionDate() != null) {
                recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", prescription.getPrescriptionDate(),
                        "MMMM dd, yyyy  hh:mm a"));
            } else {
                recordItem_Date.setText("");
            }
            // Prescriptions have no pending state, so the pending label of the shared layout is
            // hidden on every bind.
            pendingStatus.setVisibility(View.GONE);
            // The icon and the count appear only when the path list is non-null; an empty list
            // still shows them, with a count of "0".
            recordItemImageView.setVisibility(prescription.getFilePath() == null ? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(prescription.getFilePath() == null ? View.GONE : View.VISIBLE);
            if (prescription.getFilePath() != null) {
                recordImageCount.setText(String.valueOf(prescription.getFilePath().size()));
            }
            // The lambda is set again on every bind and captures this prescription, so a recycled
            // holder reports the paths of the row it now shows.
            recordItemImageView.setOnClickListener(v -> prescriptionEvents.onImageClick(prescription.getFilePath()));
        }
    }

    public interface PrescriptionEvents {
        void onImageClick(ArrayList<String> imageUrls);
    }

}
