/*
 * Shows a swipeable pager of images whose paths arrive in the "image_paths" extra, with
 * RecordImagePagerAdapter rendering each path and the toolbar titled from the "title" extra.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.RecordImagePagerAdapter;

import java.util.ArrayList;

public class RecordImageViewerActivity extends BaseActivity {

    private  ArrayList<String> files=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record_image_viewer);

        setNavigationDrawer();
        initConnectionStatusViews();
        // The extra replaces the empty list the field starts with.
        files=getIntent().getStringArrayListExtra("image_paths");

        setToolBar(getIntent().getStringExtra("title"));

        ViewPager imageViewPager = (ViewPager) findViewById(R.id.imageViewPager);
        imageViewPager.setAdapter(new RecordImagePagerAdapter(RecordImageViewerActivity.this,files));
    }
}
