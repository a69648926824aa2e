/*
 * A RecyclerView adapter for a list of uploaded lab files, each shown as a thumbnail with an
 * upload date and time plus edit and delete controls. Each bind first resets the thumbnail, then
 * chooses what to show from the file's MIME type. A PDF gets a fixed icon stretched to fit, while
 * other types are loaded by Glide with the upload thumbnail as placeholder and error image. Edit,
 * delete and thumbnail taps are reported by position to the UploadEventListener given at
 * construction. The download control is always hidden.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.UploadLabList;
import com.britevan.tiatele.utilities.TouchImageView;
import com.britevan.tiatele.utilities.Utils;

import java.util.List;

public class LaborderUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; clear empties that same list.
     */
    private List<UploadLabList> fileList;
    private UploadEventListener eventListener;
    private Context mContext;

    /**
     * Row actions, each reported with the row position captured when the row was bound.
     */
    public interface UploadEventListener {
        void onEditTapped(int position);

        public void onDeleteTapped(int position);

        void onImageTapped(int position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, so RecyclerView can add the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_patient_uploads, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    public LaborderUploadAdapter(List<UploadLabList> list, Context context, UploadEventListener eventListener) {
        fileList = list;
        mContext = context;
        this.eventListener = eventListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position passed in is used both to read the item and for all three tap callbacks
        // below.
        UploadLabList uploadLabList = fileList.get(position);
        // A recycled row drops the earlier load and picture first, then takes the layout's scaling.
        Glide.with(mContext).clear(((ViewHolder) viewHolder).imgRecord);
        ((ViewHolder) viewHolder).imgRecord.setImageResource(R.drawable.ic_upload_thumbnail);
        ((ViewHolder) viewHolder).imgRecord.setScaleType(((ViewHolder) viewHolder).defaultScaleType);
        // An empty image path, or one with no resolvable MIME type, leaves the reset thumbnail in
        // place. Utils.getMimeType is called again on the next line for the same path.
        if (!TextUtils.isEmpty(uploadLabList.getImage()) && (Utils.getMimeType(uploadLabList.getImage()) != null)) {
            // A PDF cannot be decoded as a picture, so a bundled PDF icon is shown and stretched
            // with FIT_XY. Because of this, each bind must restore defaultScaleType for rows that
            // are reused later.
            if ((Utils.getMimeType(uploadLabList.getImage())).contains("application/pdf")) {
                ((ViewHolder) viewHolder).imgRecord.setScaleType(ImageView.ScaleType.FIT_XY);
                ((ViewHolder) viewHolder).imgRecord.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pdf_image));
            } else {
                // Glide shows the upload thumbnail while the file loads and again if the load
                // fails. Because the view was cleared above, an earlier request for this view does
                // not overwrite the new image.
                Glide.with(mContext)
                        .load(uploadLabList.getImage())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_upload_thumbnail)
                                .error(R.drawable.ic_upload_thumbnail)
                        )
                        .into(((ViewHolder) viewHolder).imgRecord);
            }
        }

        ((ViewHolder) viewHolder).layoutDownload.setVisibility(View.GONE);
        ((ViewHolder) viewHolder).txtDate.setText(Utils.convertDate("yyyyMMddHHmm", uploadLabList.getUpdatedDate(), "MM-dd-yyyy"));
        ((ViewHolder) viewHolder).txtTime.setText(Utils.convertDate("yyyyMMddHHmm", uploadLabList.getUpdatedDate(), "HH:mm"));
        ((ViewHolder) viewHolder).layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not the current adapter position.
                eventListener.onEditTapped(position);
            }
        });
        ((ViewHolder) viewHolder).layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onDeleteTapped(position);
            }
        });
        ((ViewHolder) viewHolder).imgRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onImageTapped(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the caller's list directly.
        return fileList.size();
    }

    /**
     * Empties the shared list but sends no change notification, so a refresh must come from
     * elsewhere before the RecyclerView sees the new size.
     */
    public void clear() {
        fileList.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TouchImageView imgRecord;
        /**
         * Holds the scale type from the inflated layout, so every bind can undo the FIT_XY that
         * the PDF branch sets.
         */
        private ImageView.ScaleType defaultScaleType;
        private TextView txtDate, txtTime;
        private LinearLayout layoutEdit, layoutDelete, layoutDownload;
        private TextView notes;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgRecord = itemView.findViewById(R.id.imgRecord);
            // This must run after imgRecord is found and before any bind changes its scaling.
            defaultScaleType = imgRecord.getScaleType();
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            layoutEdit = itemView.findViewById(R.id.layoutEdit);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);
            layoutDownload = itemView.findViewById(R.id.layoutDownloads);
            notes = itemView.findViewById(R.id.text_notes);
            cardView = itemView.findViewById(R.id.cardView);
        }


    }
}
