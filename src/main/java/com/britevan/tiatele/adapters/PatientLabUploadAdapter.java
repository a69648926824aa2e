/*
 * Lists lab order uploads as thumbnails with their upload day and time, and sends row actions to
 * an UploadEventListener or to the PDF viewer. onBindViewHolder first resets the recycled image
 * view. It then shows a PDF icon or starts a Glide image load, depending on the file path's MIME
 * type. The delete control appears only when the upload's creator id equals the session user id.
 * Delete, download and non-PDF card taps pass the bound position to the listener, which owns the
 * list operations, while PDF taps open PdfDownloaderActivity directly. PatientLabHolder saves the
 * layout's scale type so a bind can restore it after a PDF row switched it to FIT_XY.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.utilities.TouchImageView;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;

public class PatientLabUploadAdapter extends RecyclerView.Adapter<PatientLabUploadAdapter.PatientLabHolder> {

    private ArrayList<LabOrderUpload> patientRecords;
    private Context context;
    /**
     * Receives every row action. It must be non-null, because the bind and the click handlers call
     * it without a check.
     */
    private UploadEventListener eventListener;

    public PatientLabUploadAdapter(Context context, ArrayList<LabOrderUpload> patientRecords, UploadEventListener eventListener) {
        this.context = context;
        this.patientRecords = patientRecords;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return patientRecords.size();
    }

    @Override
    public PatientLabHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_patient_uploads, parent, false);
        return new PatientLabHolder(view);
    }

    @Override
    public void onBindViewHolder(final PatientLabHolder holder, final int position) {

        LabOrderUpload patientRecord = patientRecords.get(position);


        // The thumbnail is only set when a file path is present and its MIME type resolves.
        // Otherwise imgRecord shows the upload thumbnail with its original scale type.
        Glide.with(context).clear(holder.imgRecord);
        // The pending Glide load is cleared first, and the placeholder and saved scale type are
        // then set. Together these keep a recycled row from showing the previous item's picture or
        // its FIT_XY stretching.
        holder.imgRecord.setImageResource(R.drawable.ic_upload_thumbnail);
        holder.imgRecord.setScaleType(holder.defaultScaleType);
        if (!TextUtils.isEmpty(patientRecord.getFilepath())) {
            if (Utils.getMimeType(patientRecord.getFilepath()) != null) {
                // The match uses contains rather than equals, so any MIME string that includes the
                // PDF type takes the PDF branch.
                final String mimeType = Utils.getMimeType(patientRecord.getFilepath());
                if (mimeType.contains("application/pdf")) {

                    // FIT_XY stretches the PDF icon to fill the view. The reset at the top of the
                    // bind undoes this when the row is later bound to an image.
                    holder.imgRecord.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.imgRecord.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pdf_image));
                } else {
                    // Non-PDF files are loaded from the path by Glide, which shows the upload
                    // thumbnail while loading and if the load fails.
                    Glide.with(context).load(patientRecord.getFilepath())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_upload_thumbnail)
                                    .error(R.drawable.ic_upload_thumbnail))
                            .into(holder.imgRecord);
                }
            }

        }

        holder.txtDate.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss",patientRecord.getUploadeddate(), "MM-dd-yyyy"));
        // "HH" gives 24-hour time, so 14:05 stays 14:05. The other history lists use the 12-hour
        // "hh:mm a" form, which would show 02:05 PM.
        holder.txtTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", patientRecord.getUploadeddate(), "HH:mm"));
        // The edit control is hidden on every row of this list.
        holder.layoutEdit.setVisibility(View.GONE);

        // getCreatedby() must be non-null here. onReUploadStatus is called on each bind of a row
        // the current user created, so it can fire many times as rows scroll into view.
        if(patientRecord.getCreatedby().contentEquals(Session.getUserId())) {
            eventListener.onReUploadStatus();
            holder.layoutDelete.setVisibility(View.VISIBLE);

        }else
        {
            holder.layoutDelete.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture this bind's position. Because update
        // rebinds all rows, the index stays aligned with the list the listener acts on.
        holder.layoutDelete.setOnClickListener(v -> eventListener.onDeletedTapped(position));

        holder.layoutDownload.setOnClickListener(v -> eventListener.onDownloadTapped(position));
        holder.cardView.setOnClickListener(v -> {
            // The MIME type is resolved at tap time. A null or non-PDF type falls through to
            // onImageTapped, so the listener handles both images and files whose type is unknown.
            final String mimeType = Utils.getMimeType(patientRecord.getFilepath());
            if (mimeType != null && mimeType.contains("application/pdf")) {
                context.startActivity(new Intent(context, PdfDownloaderActivity.class)
                        .putExtra("pdf_view_url", patientRecord.getFilepath()));
            } else {
                eventListener.onImageTapped(position);

            }
        });
    }

    /**
     * Swaps in the caller's list by reference and rebinds all rows. The delete visibility and the
     * captured positions are therefore recomputed against the new list.
     */
    public void update(ArrayList<LabOrderUpload> recordArrayList) {
        patientRecords = recordArrayList;
        notifyDataSetChanged();
    }

    public class PatientLabHolder extends RecyclerView.ViewHolder {
        private TouchImageView imgRecord;
        private TextView txtDate, txtTime, notes;
        private LinearLayout layoutEdit, layoutDelete, layoutDownload;
        private CardView cardView;
        /**
         * Holds the scale type from the inflated layout, so the bind can undo the FIT_XY that PDF
         * rows apply.
         */
        private ImageView.ScaleType defaultScaleType;

        public PatientLabHolder(View view) {
            super(view);
            imgRecord = view.findViewById(R.id.imgRecord);
            defaultScaleType = imgRecord.getScaleType();
            txtDate = view.findViewById(R.id.txtDate);
            txtTime = view.findViewById(R.id.txtTime);
            layoutEdit = view.findViewById(R.id.layoutEdit);
            layoutDelete = view.findViewById(R.id.layoutDelete);
            layoutDownload = view.findViewById(R.id.layoutDownloads);
            notes = view.findViewById(R.id.text_notes);
            cardView = view.findViewById(R.id.cardView);
        }
    }

    /**
     * Callbacks receive adapter positions, and the implementer looks up the item at that index in
     * its own data. onReUploadStatus takes no argument and is triggered from binding, not from a
     * tap.
     */
    public interface UploadEventListener {
        void onReUploadStatus();
        void onImageTapped(int position);

        void onDeletedTapped(int position);

        void onDownloadTapped(int position);
    }

}
