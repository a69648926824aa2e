/*
 * Shows radiology orders in the shared list_record_item row layout, using the layout id and holder
 * factory this class gives BaseRecyclerAdapter. For each row the holder shows a name or note, the
 * doctor, a formatted date, a pending marker and an image count. Image taps go to the
 * RadiologyEvents callback given to the constructor.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class RadiologyOrderRecyclerAdapter extends BaseRecyclerAdapter<RadiologyOrder> {
    /**
     * Receives a row's file path list when the image icon is tapped; it is called without a null
     * check.
     */
    private RadiologyEvents radiologyEvents;

    public RadiologyOrderRecyclerAdapter(ArrayList<RadiologyOrder> dataSet, Context context, RadiologyEvents radiologyEvent) {
        super(dataSet, context);
        this.radiologyEvents = radiologyEvent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        return new RadiologyViewHolder(view);
    }

    private class RadiologyViewHolder extends RecyclerViewHolder<RadiologyOrder> {
        TextView recordItemName;
        TextView uploadedBy;
        TextView recordItem_Date;
        TextView recordImageCount;
        ImageView recordItemImageView;
        TextView pendingStatus;

        public RadiologyViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
        }

        @Override
        public void setItem(RadiologyOrder radiologyOrder, int position) {
            // Shows the order name, or the note when the name is empty, so the title view is
            // always visible.
            recordItemName.setText(!TextUtils.isEmpty(radiologyOrder.getName()) ? radiologyOrder.getName() : radiologyOrder.getNote());
            // Orders created by the signed-in user get the "self" suffix after the doctor name,
            // and all others show only the doctor name; getCreatedBy() must not be null.
            if(radiologyOrder.getCreatedBy().contentEquals(Session.getUserId())){
                uploadedBy.setText(radiologyOrder.getDoctorName() + mContext.getResources().getString(R.string.self));
            }else{
                uploadedBy.setText(radiologyOrder.getDoctorName());
            }
            // The date is converted from the "yyyy-MM-dd HH:mm:ss" pattern to "MMMM dd, yyyy
            // hh:mm a", and a null date clears the text so a recycled row shows nothing stale.
            if (radiologyOrder.getRadiologyOrderDate() != null) {
                recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", radiologyOrder.getRadiologyOrderDate(), "MMMM dd, yyyy   hh:mm a"));
            } else {
                recordItem_Date.setText("");
            }

            // The pending label shows only when the status string is exactly "0"; a null or any
            // other status hides it.
            pendingStatus.setVisibility(radiologyOrder.getStatus() != null && radiologyOrder.getStatus().equals("0") ? View.VISIBLE : View.GONE);
            // The icon and count appear only for a non-null path list; an empty list shows a count
            // of "0".
            recordItemImageView.setVisibility(radiologyOrder.getFilePath() == null ? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(radiologyOrder.getFilePath() == null ? View.GONE : View.VISIBLE);
            if (radiologyOrder.getFilePath() != null) {
                recordImageCount.setText(String.valueOf(radiologyOrder.getFilePath().size()));
            }
            // Set again on each bind, so the lambda reports the paths of the order this holder
            // currently shows.
            recordItemImageView.setOnClickListener(v -> radiologyEvents.onImageClick(radiologyOrder.getFilePath()));
        }
    }

    public interface RadiologyEvents {
        void onImageClick(ArrayList<String> imageUrls);
    }
}
