/*
 * Binds non-lab medical records into the shared record-row layout through BaseRecyclerAdapter,
 * which inflates getLayoutId and asks createViewHolder for a holder. Each OtherRecordViewHolder
 * shows the record title, uploader, upload date and attachment count. The pending badge is always
 * hidden, and no tap handler is attached to the row.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class OtherRecordRecyclerAdapter extends BaseRecyclerAdapter<OtherRecord> {

    public OtherRecordRecyclerAdapter(ArrayList<OtherRecord> items, Context context) {
        super(items, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        // Each row of this adapter is backed by an OtherRecordViewHolder bound to a single
        // OtherRecord.
        return new OtherRecordViewHolder(view);
    }

    private class OtherRecordViewHolder extends RecyclerViewHolder<OtherRecord> {
        TextView recordItemName;
        TextView uploadedBy;
        TextView recordItem_Date;
        TextView recordImageCount;
        ImageView recordItemImageView;
        TextView pendingStatus;

        public OtherRecordViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);

        }

        @Override
        public void setItem(OtherRecord otherRecord,int position) {
            recordItemName.setText(otherRecord.getTitle());
            // When the record's creator matches the session user id, the string resource self is
            // appended to the doctor name.
            if (otherRecord.getCreatedBy().contentEquals(Session.getUserId())) {
                uploadedBy.setText(otherRecord.getDoctorName()+mContext.getResources().getString(R.string.self));
            } else {
                uploadedBy.setText(otherRecord.getDoctorName());
            }

            // The upload date is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MMMM dd, yyyy
            // hh:mm a". Unlike the lab-order row, there is no null check before conversion.
            recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", otherRecord.getUploadedDate(),"MMMM dd, yyyy  hh:mm a"));
            // A null path list hides both the icon and the count. A list of two paths shows "2".
            recordItemImageView.setVisibility(otherRecord.getFilePath() == null ? View.GONE: View.VISIBLE);
            recordImageCount.setVisibility(otherRecord.getFilePath() == null ? View.GONE: View.VISIBLE);
            // Hidden on every bind, because this layout is shared with rows that can show a
            // pending state.
            pendingStatus.setVisibility(View.GONE);
            if (otherRecord.getFilePath() != null) {
                recordImageCount.setText(String.valueOf((otherRecord.getFilePath()).size()));
            }
        }
    }

    public interface OtherRecordEvents {
        void onImageClick(ArrayList<String> stringArrayList);
    }

}
