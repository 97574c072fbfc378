/*
 * Shows a swipeable set of images, one GalleryFragment per entry of the intent's image list,
 * opening on the chosen index.
 */
package com.calbenex.trackunitgo.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.terberg.trackunitgo.R;

import java.util.ArrayList;

import app.chat.GalleryFragment;

/**
 * Pages through the images (URLs or file paths) of the extra "ARRAY_OF_IMAGES", starting at the index
 * "IMAGE_SELECTED".
 */
public class GalleryActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGES = "ARRAY_OF_IMAGES";
    public static final String EXTRA_SELECTED = "IMAGE_SELECTED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        ViewPager pager = findViewById(R.id.galleryPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and its
        // neighbours stay started. This state adapter may drop pages and rebuild them later, so
        // getItem creates a fresh fragment on each call.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return GalleryFragment.newInstance(images.get(position));
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        // After recreation the pager restores its own position, so the start index is applied only
        // on first creation; otherwise a rotation would jump back to it.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_SELECTED, 0));
        }
    }
}
