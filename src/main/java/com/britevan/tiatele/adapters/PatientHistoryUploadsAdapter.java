/*
 * Each row is built in code as a square, center-cropped ImageView with no XML layout. Glide loads
 * the record's image path into it. The upload thumbnail is the placeholder while loading and the
 * error image when loading fails. Taps report the row's index, which the parent history adapter
 * pairs with the encounter position.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.UploadRecord;

import java.util.ArrayList;

/**
 * Thumbnails of a patient's uploads. Files that are not images keep the upload thumbnail; a tap
 * reports the row position to HistoryEventListener.
 */
public class PatientHistoryUploadsAdapter extends RecyclerView.Adapter<PatientHistoryUploadsAdapter.UploadHolder> {
    private ArrayList<UploadRecord> uploadRecords;
    private Context context;
    private HistoryEventListener eventListener;

    public PatientHistoryUploadsAdapter(ArrayList<UploadRecord> uploadRecords, Context context, HistoryEventListener eventListener) {
        this.uploadRecords = uploadRecords;
        this.context = context;
        this.eventListener = eventListener;
    }

    /**
     * Replaces the backing reference with the given list and redraws every row.
     */
    public void update(ArrayList<UploadRecord> uploadRecords) {
        this.uploadRecords = uploadRecords;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // 100 dp converted to pixels and truncated by the cast. At density 2.0 it is 200 px, and
        // at 2.625 it is 262.5, which becomes 262.
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        // RecyclerView.LayoutParams is used because the view's parent is the RecyclerView itself.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new UploadHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        // Glide cancels any earlier load into this recycled view before starting the new one, so a
        // reused row does not end up showing the previous record's image.
        Glide.with(context).load(uploadRecords.get(position).getImagePath())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_upload_thumbnail)
                        .error(R.drawable.ic_upload_thumbnail))
                .into(holder.imageView);
        // position is captured at bind and is the index in uploadRecords. update redraws every
        // row, so the captured positions are refreshed with it.
        holder.imageView.setOnClickListener(v -> eventListener.onImageTapped(position));
    }

    @Override
    public int getItemCount() {
        return uploadRecords.size();
    }

    public class UploadHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public UploadHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public interface HistoryEventListener {
        void onImageTapped(int position);
    }
}
