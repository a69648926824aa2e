/*
 * Binds lab orders into the shared record-row layout through BaseRecyclerAdapter, which inflates
 * the id from getLayoutId and asks createViewHolder for a holder. Each LabOrderViewHolder fills
 * the title, uploader, date, attachment count and pending badge from one LabOrder. A tap on the
 * attachment icon passes that order's file path list to the LabOrderEvents callback given at
 * construction.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class LabOrderRecyclerAdapter extends BaseRecyclerAdapter<LabOrder> {
  /**
   * Receiver for attachment-icon taps; it is used inside every bound row.
   */
  private LabOrderEvents labOrderEvents;

  public LabOrderRecyclerAdapter(ArrayList<LabOrder> items, Context context,LabOrderEvents labOrderEvent) {
    super(items, context);
    this.labOrderEvents = labOrderEvent;
  }

  @Override
  public int getLayoutId() {
    return R.layout.list_record_item;
  }

  @Override
  public RecyclerViewHolder createViewHolder(View view) {
    return new LabOrderViewHolder(view);
  }

  /**
   * Callback that receives the tapped order's list of file paths.
   */
  public interface LabOrderEvents {
     void onImageClick(ArrayList<String> stringArrayList);
  }

  private class LabOrderViewHolder extends RecyclerViewHolder<LabOrder> {
    TextView recordItemName;
    TextView uploadedBy;
    TextView recordItem_Date;
    TextView recordImageCount;
    ImageView recordItemImageView;
    TextView pendingStatus;

    public LabOrderViewHolder(View itemView) {
      super(itemView);
      recordItemName = itemView.findViewById(R.id.recordItemName);
      uploadedBy = itemView.findViewById(R.id.uploadedBy);
      recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
      recordImageCount = itemView.findViewById(R.id.recordImageCount);
      recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
      pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
    }

    @Override
    public void setItem(LabOrder labOrder,int position) {
      // With a non-empty order type the title is type and name joined by a colon, so type "X" and
      // name "Y" give "X:Y". With an empty or null type the order's note is shown instead.
      recordItemName.setText(!TextUtils.isEmpty(labOrder.getOrderType()) ? labOrder.getOrderType()+":"+labOrder.getOrderName() : labOrder.getNote());
      // When the order's creator matches the session user id, the string resource self is appended
      // to the doctor name.
      if (labOrder.getCreatedBy().contentEquals(Session.getUserId())) {
        uploadedBy.setText(labOrder.getDoctorName()+mContext.getResources().getString(R.string.self));
      } else {
        uploadedBy.setText(labOrder.getDoctorName());
      }
      // A null order date gives an empty label. Otherwise the value is parsed as "yyyy-MM-dd
      // HH:mm:ss" and shown as "MMMM dd, yyyy  hh:mm a" by convertDateZone.
      if (labOrder.getLabOrderDate() != null) {
        recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", labOrder.getLabOrderDate(),"MMMM dd, yyyy  hh:mm a"));
      } else {
        recordItem_Date.setText("");
      }
      // A null path list hides both the icon and the count. A list of three paths shows "3".
      recordItemImageView.setVisibility(labOrder.getFilePath() == null ? View.GONE: View.VISIBLE);
      recordImageCount.setVisibility(labOrder.getFilePath() == null ? View.GONE: View.VISIBLE);
      // The pending badge shows only when the status is exactly "0". A null or any other status
      // hides it.
      pendingStatus.setVisibility((labOrder.getStatus()!= null) && labOrder.getStatus().equals("0") ? View.VISIBLE: View.GONE);
      if (labOrder.getFilePath() != null) {
        recordImageCount.setText(String.valueOf(labOrder.getFilePath().size()));
      }
      // The listener is reset on every bind, so a recycled row always reports the paths of the
      // order it now shows.
      recordItemImageView.setOnClickListener(v -> labOrderEvents.onImageClick(labOrder.getFilePath()));
    }
  }
}
