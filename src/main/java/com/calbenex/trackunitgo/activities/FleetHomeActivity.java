/*
 * Builds the fleet home screen from four chat-list fragments in a view pager that only the button
 * bar can switch, because swiping is turned off. A fragment lifecycle callback is registered
 * before the pager adds its pages, so each list's refresh runs as soon as that list's view exists.
 * Two buttons open the search screen and the terms screen with a slide-in animation.
 * DialogHelper.showRolePromptIfNeeded runs as the last step of setup.
 */
package com.calbenex.trackunitgo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.LocaleAppCompatActivity;
import com.calbenex.trackunitgo.helpers.DialogHelper;
import com.calbenex.trackunitgo.widgets.CalbenexButtonBar;
import com.calbenex.trackunitlib.widgets.CalbenexFragmentAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexViewPager;

import app.chat.AttentionFragment;
import app.chat.BaseChatFragment;
import app.chat.FollowingFragment;
import app.chat.MessagesFragment;
import app.chat.NearbyMachinesFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The fleet's home: the tabs Attention, Nearby, Following and Messages, switched with a button
 * bar, plus search and the terms (read mode).
 */
public class FleetHomeActivity extends LocaleAppCompatActivity implements AttentionFragment.AttentionLoadDataListener, NearbyMachinesFragment.RangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_home);

        // Each list loads for the first time once its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // The callback fires for every fragment of this manager. The false flag passed
                // below leaves out fragments nested inside them, so only these top-level pages
                // refresh. It fires again whenever a page's view is rebuilt.
                if (f instanceof BaseChatFragment) {
                    ((BaseChatFragment) f).onRefresh();
                }
            }
        }, false);

        // The order of this list fixes the page indexes 0 to 3 and must match the order of the
        // button labels below.
        List<BaseChatFragment> fragments = new ArrayList<>();
        fragments.add(AttentionFragment.newInstance());
        fragments.add(NearbyMachinesFragment.newInstance());
        fragments.add(FollowingFragment.newInstance());
        fragments.add(new MessagesFragment());

        CalbenexViewPager viewPager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the button bar.
        viewPager.setPagingEnabled(false);
        // The limit equals the page count (4), so the pager keeps all page views alive. Switching
        // tabs then does not destroy and rebuild them, and the refresh above runs once per view
        // instead of on every switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new CalbenexFragmentAdapter<>(getSupportFragmentManager(), fragments));

        CalbenexButtonBar buttonBar = findViewById(R.id.buttonBar);
        // The bar hands its choice to setCurrentItem, so label position n selects fragment n of
        // the list above.
        buttonBar.setButtons(new String[]{
                getString(R.string.fleet_home_tabs_attention),
                getString(R.string.fleet_home_tabs_nearby),
                getString(R.string.fleet_home_tabs_following),
                getString(R.string.fleet_home_tabs_messages)
        }, viewPager::setCurrentItem);

        findViewById(R.id.fleet_home_search).setOnClickListener(v -> {
            startActivity(new Intent(this, SearchActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
        findViewById(R.id.fleet_home_terms).setOnClickListener(v -> {
            Intent intent = new Intent(this, LicensesActivity.class);
            intent.putExtra(LicensesActivity.TITLE, getString(R.string.terms_title));
            // READ_MODE true opens the terms only to be read; the login flow passes false to have
            // them accepted.
            intent.putExtra(LicensesActivity.READ_MODE, true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        DialogHelper.showRolePromptIfNeeded(this);
    }

    @Override
    public void onRangeChanged(int range) {
        // Only logs the new range at debug level; nothing on screen changes here.
        Timber.d("Nearby range set to %d", range);
    }

    @Override
    public void onRangeChange(int newRange) {
    }
}
