/*
 * Each row is built in code as a 100 dp square, center-cropped ImageView. Glide loads the option's
 * name as the image source. A tap hands the whole StrokeOption, not its index, to the single
 * listener given at construction.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevan.tiatele.models.StrokeOption;

import java.util.ArrayList;

/**
 * Thumbnails of a stroke scale question's image options. The option's name is the image URL; a
 * tap hands the option to StrokeEventListener.
 */
public class StrokeImageShowAdapter extends RecyclerView.Adapter<StrokeImageShowAdapter.ImageHolder> {
    private Context context;
    private ArrayList<StrokeOption> options;
    private StrokeEventListener eventListener;

    public StrokeImageShowAdapter(Context context, ArrayList<StrokeOption> options, StrokeEventListener eventListener) {
        this.context = context;
        this.options = options;
        this.eventListener = eventListener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Density converts dp to pixels, and the cast truncates. At density 3.0 the side is 300
        // px.
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        StrokeOption option = options.get(position);
        // No placeholder or error drawable is set, so the view is blank while loading and after a
        // failed load.
        Glide.with(context).load(option.getName()).into(holder.imageView);
        // The option is captured at bind time, so the listener receives the object this row last
        // showed.
        holder.imageView.setOnClickListener(v -> eventListener.onImageClicked(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public interface StrokeEventListener {
        void onImageClicked(StrokeOption option);
    }
}
