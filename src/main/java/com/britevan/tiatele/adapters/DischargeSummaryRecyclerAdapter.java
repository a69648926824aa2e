/*
 * Binds discharge-summary records into rows of the shared record-item layout. The generic adapter
 * it extends is given the list and context, and asks this class for the layout id and a holder.
 * Each holder then fills one row in setItem. Taps on the attachment icon go to the supplied
 * DischargeSummaryEvents callback, which either downloads by file name or opens the whole summary.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.DischargeSummary;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class DischargeSummaryRecyclerAdapter extends BaseRecyclerAdapter<DischargeSummary> {

    /**
     * Receives attachment taps from every row; it is called without a null check, so callers must
     * pass one.
     */
    private DischargeSummaryEvents dischargeSummaryEvents;
    public interface DischargeSummaryEvents{
        void onImageClick(DischargeSummary dischargeSummary);
        void onFileDownloadClick(String fileUrl);
    }

    public DischargeSummaryRecyclerAdapter(ArrayList<DischargeSummary> items, Context context,
                                           DischargeSummaryEvents dischargeSummaryEvents) {
        super(items, context);
        this.dischargeSummaryEvents = dischargeSummaryEvents;
    }


    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        return new DischargeSummaryViewHolder(view);
    }

    private class DischargeSummaryViewHolder extends RecyclerViewHolder<DischargeSummary> {

        TextView recordItemName, recordItem_Date, recordImageCount, uploadedBy;
        ImageView recordItemImageView;
        TextView pendingStatus;

        public DischargeSummaryViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
        }

        @Override
        public void setItem(DischargeSummary dischargeSummary, int position) {
            // The name and pending-status views of the shared layout are hidden on every row,
            // because these items show only uploader, date and attachments.
            recordItemName.setVisibility(View.GONE);
            pendingStatus.setVisibility(View.GONE);

            // getCreatedBy() must be non-null because contentEquals is called on it; when it
            // matches the signed-in user id, the localized self suffix is appended to the uploader
            // name.
            if (dischargeSummary.getCreatedBy().contentEquals(Session.getUserId()))
                uploadedBy.setText(dischargeSummary.getUploadedBy() + mContext.getResources().getString(R.string.self));
            else uploadedBy.setText(dischargeSummary.getUploadedBy());

            if (dischargeSummary.getDichargeDate() != null) {
                // Converts the stored "yyyy-MM-dd HH:mm:ss" value to a month-name pattern with a
                // 12-hour clock; a null date sets empty text so a recycled row shows no old date.
                String dateTime = Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", dischargeSummary.getDichargeDate(),
                        "MMMM dd, yyyy  hh:mm a");
                recordItem_Date.setText(dateTime);
            } else recordItem_Date.setText("");

            // The icon shows when either a path list or a file name exists, but the count needs
            // the path list, so a record with only a file name shows the icon with no number.
            recordItemImageView.setVisibility(dischargeSummary.getFilePath() == null && dischargeSummary.getFileName() == null? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(dischargeSummary.getFilePath() != null ? View.VISIBLE : View.GONE);
            if (dischargeSummary.getFilePath() != null)
                recordImageCount.setText(String.valueOf(dischargeSummary.getFilePath().size()));

            recordItemImageView.setOnClickListener(v -> {
                // Only an isPatient value of exactly "f" routes to a download by file name; null
                // or any other value opens the summary through onImageClick.
                if (dischargeSummary.getIsPatient() != null && dischargeSummary.getIsPatient().equals("f"))
                    dischargeSummaryEvents.onFileDownloadClick(dischargeSummary.getFileName());
                else
                    dischargeSummaryEvents.onImageClick(dischargeSummary);
            });
        }

    }
}
