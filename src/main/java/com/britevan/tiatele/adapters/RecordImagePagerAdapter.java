/*
 * instantiateItem creates each page's view on demand, adds it to the pager container and returns
 * the view itself as the page's key, which is why isViewFromObject compares by identity.
 * destroyItem removes that same view. The URL list is kept by reference and sets the page count.
 */
package com.britevan.tiatele.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevan.tiatele.R;
import com.britevan.tiatele.utilities.TouchImageView;

import java.util.ArrayList;

/**
 * One page per image URL; Glide loads each into a full-size, zoomable TouchImageView.
 */
public class RecordImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls;

    public RecordImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        // The upload thumbnail shows while the image loads and stays if the URL fails to load.
        Glide.with(context).load(imageUrls.get(position))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_upload_thumbnail)
                        .error(R.drawable.ic_upload_thumbnail))
                .into(imageView);
        // The view must be added to the container here, since the pager displays only what
        // instantiateItem adds.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem always returns the view it added.
        container.removeView((View) object);
    }
}
