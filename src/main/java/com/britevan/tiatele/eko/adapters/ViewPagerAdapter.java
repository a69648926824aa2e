/*
 * Pages through a fixed array of drawable resource ids. Each page is a new ImageView that the
 * pager's container adds on demand and removes when the pager drops it. The ImageView itself is
 * the key object the pager keeps for its page.
 */
package com.britevan.tiatele.eko.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per drawable id, each page a full-size ImageView.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private int[] images;

    public ViewPagerAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view as the page key, so identity is the whole test.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(images[position]);
        // The adapter, not the pager, must attach the page to the container.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the ImageView made in instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
