/*
 * Base screen that sets up its layout's toolbar with a title, an optional subtitle and a back
 * arrow that acts like the system back key.
 */
package com.calbenex.trackunitgo.activities.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.terberg.trackunitgo.R;

/**
 * A screen whose layout holds a Toolbar with id toolbar. Its navigation icon goes back.
 */
public abstract class ToolbarAppCompatActivity extends LocaleAppCompatActivity {

    private Toolbar mToolbar;

    protected void setupToolbar(String title) {
        setupToolbar(title, null);
    }

    protected void setupToolbar(String title, String subtitle) {
        // Must run after setContentView. The other methods need it to have run first, since
        // mToolbar stays null until here.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
        mToolbar.setSubtitle(subtitle);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    protected ViewGroup getToolbarView() {
        return mToolbar;
    }

    protected void setToolbarContent(View content) {
        mToolbar.addView(content);
    }
}
