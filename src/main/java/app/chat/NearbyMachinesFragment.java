/*
 * Shows machines near the current location, fetched from GraphQL in pages of 50, under a seekbar
 * that sets the search radius. The radius is stored in PromptPrefs and read back on every load.
 * Dragging the seekbar updates the radius label and reports each value to the host through
 * onRangeChange. When the thumb is released and stays put for 500 ms, applyRange clears the list,
 * resets the page, stores the range, notifies onRangeChanged and refreshes. Reaching the last card
 * advances the shared page counter and appends the next page. The host context must implement
 * RangeListener, which onAttach enforces.
 */
package app.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsKey;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.EmptyStateHelper;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.PromptPrefs;
import com.calbenex.trackunitgo.helpers.UnitConverter;
import com.calbenex.trackunitgo.helpers.UserSession;
import app.resources.models.MachineItem;
import app.resources.models.MachineSummary;
import com.calbenex.trackunitgo.services.GraphQlClient;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexRecyclerView;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyMachinesFragment extends ScrollingFragment<MachineItem> {
    /**
     * Static, so every instance of this fragment shares one page counter. clearResults resets it
     * to 1 and onLastElement advances it.
     */
    private static int page = 1;
    /**
     * The host activity, captured in onAttach.
     */
    private RangeListener rangeListener;
    private TextView rangeStartLabel;
    private TextView rangeEndLabel;
    private TextView radiusText;
    private TextView amountText;
    private SeekBar rangeSeekbar;
    private View radiusContainer;

    /**
     * onRangeChange reports each value while dragging. onRangeChanged reports the range once it
     * has been applied.
     */
    public interface RangeListener {
        void onRangeChanged(int range);
        void onRangeChange(int newRange);
    }

    /**
     * Puts paging back to page 1 and empties the list and total. The null checks allow calls
     * before the views are created.
     */
    private void clearResults() {
        page = 1;
        if (adapter != null) {
            adapter.clear();
        }
        if (amountText != null) {
            amountText.setText("");
        }
    }

    /**
     * Converts the stored radius with the converter and truncates it to a whole number before
     * adding the unit suffix. For example, a converted 4.9 shows as "4".
     */
    private static String formatRadius(UnitConverter converter, double radiusMiles) {
        final int radius = (int) converter.convertDistance(radiusMiles);
        return String.valueOf(radius).concat(converter.getDistanceUnit().getSuffix());
    }

    private void applyRange(int newRange) {
        // The list is cleared first, so the reload starts at page 1 with no old machines mixed in.
        clearResults();

        if (rangeListener != null) {
            rangeListener.onRangeChanged(newRange);
        }

        // The range is stored before onRefresh, so a reload that reads PromptPrefs.getNearbyRange,
        // as loadData does, uses the new radius.
        PromptPrefs.setNearbyRange(newRange);

        onRefresh();

        // Records the applied range as a string under the nearby-range analytics key.
        AnalyticsTracker.trackAction(AnalyticsScreen.FleetHomeNearbyPane, AnalyticsEvent.FleetHomeNearbyRangeChanged, new HashMap<AnalyticsKey, String>() {{
            put(AnalyticsKey.TU_NEARBY_RANGE, String.valueOf(newRange));
        }});
    }

    public static NearbyMachinesFragment newInstance() {
        return new NearbyMachinesFragment();
    }

    @Override
    void onIndexSelected(int index) {

    }

    private void updateRadiusText(double range) {
        String radiusString = LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_headers_nearby_range);
        // The localized header carries a "%@" placeholder, which is replaced by the formatted
        // radius.
        radiusString = radiusString.replace("%@", formatRadius(dataHelper, range));
        if (!TextUtils.isEmpty(radiusString)) {
            radiusText.setText(radiusString);
        }
    }

    private void updateEmptyState(boolean showEmptyState, boolean hasError, boolean noLocation) {
        if (noDataView == null) return;

        // Any pull-to-refresh spinner is stopped whenever the empty state is updated, whether it
        // is shown or hidden.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // EmptyStateHelper chooses between error, missing-location and no-machines icons and texts
        // from the two flags.
        if (showEmptyState) {
            ((ImageView) noDataView.findViewById(R.id.noDataIcon)).setImageDrawable(EmptyStateHelper.getLocationAwareIcon(hasError, noLocation, R.drawable.icon_no_machines_near_me));
            ((TextView) noDataView.findViewById(R.id.noDataText)).setText(EmptyStateHelper.getLocationAwareText(hasError, noLocation,
                    LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_nearby_placeholder_title),
                    LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_nearby_placeholder_body)
            ));
        }

        noDataView.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData(boolean reset) {
        if (reset) {
            clearResults();
        }

        // The range comes from preferences, not the seekbar, so a load always uses the last
        // applied radius.
        int range = PromptPrefs.getNearbyRange();
        // Without a location no request is sent. The empty state is shown with both the error and
        // missing-location flags set.
        if (this.location == null) {
            updateEmptyState(true, true, true);
            return;
        }
        // Requests the current page with 50 machines per page. The result pairs a summary holding
        // the total with the machines for this page.
        GraphQlClient.getInstance().getFleetHomeMachinesNearMe(this.location, page, 50, range, new GraphQlClient.OnDataFetchedCallback<Pair<MachineSummary, List<MachineItem>>>() {
            @Override
            public void onSuccess(final Pair<MachineSummary, List<MachineItem>> result) {
                NearbyMachinesFragment.this.updateRadiusText(range);
                // On a successful load while the radius bar is still hidden, it slides in from the
                // top after a 1000 ms delay.
                if (radiusContainer.getVisibility() == View.GONE) {
                    AsyncLoadHelper.runDelayed(1000, () -> {
                        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
                        radiusContainer.setAnimation(slideIn);
                        radiusContainer.setVisibility(View.VISIBLE);
                    });
                }
                // The amount label and the empty state both use the server's total across all
                // pages, not the size of this page.
                amountText.setText(String.valueOf(result.first.getTotal()));
                updateEmptyState(result.first.getTotal() == 0,false, false);
                showResults(result.second);
            }

            @Override
            public void onError(Throwable throwable) {
                // Failures are logged and passed to the base class's error display.
                Timber.e(throwable);
                showError();
            }
        });
    }

    @Override
    protected void showResults(List<MachineItem> result) {
        if (result != null && adapter != null) {
            // Results are appended, not replaced, so successive pages add up. Clearing happens
            // only through clearResults.
            adapter.addAll(result);
            recyclerView.setVisibility(View.VISIBLE);
            hideLoading();
        } else {
            Timber.e("Result or adapter is null");
            showError();
        }
    }

    @Override
    protected void updateEmptyState(boolean show, boolean hasError) {
        // Callers from the base class never signal a missing location. That case is raised only by
        // loadData.
        updateEmptyState(show, hasError, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement RangeListener fails at attach time rather than when
            // the seekbar is first used.
            rangeListener = (RangeListener)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement MachinesNearDataListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        adapter = new CalbenexAdapter<MachineItem>(
                new ArrayList<MachineItem>(),
                R.layout.card_item_machine,
                (holder, machine, pos, payloads) -> {
                    // The card layout's root view is the MachineCardView itself, so no child
                    // lookup is needed.
                    final MachineCardView cardView = (MachineCardView) holder.itemView;

                    cardView.bindMachine(dataHelper, machine);

                    cardView.setOnClickListener(v -> {
                        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.FleetHomeNearbyPane, AnalyticsEvent.MachineClicked);

                        // Opens the details of the machine whose id sits in the item's nested
                        // asset data, after the click is recorded in analytics.
                        EventNavigator.openMachineDetails(context, machine.getAsset().getMachine().getDetails().getId());
                    });
                });

        return inflater.inflate(R.layout.fragment_machines_near_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radiusContainer = view.findViewById(R.id.radiusContainer);
        radiusText = view.findViewById(R.id.radiusText);
        amountText = view.findViewById(R.id.amountText);

        rangeStartLabel = view.findViewById(R.id.rangeStartLabel);
        // The labels show 3 to 1500 for the US converter and 5 to 2500 otherwise, each with the
        // converter's unit suffix.
        rangeStartLabel.setText(String.valueOf(dataHelper == UnitConverter.US ? 3 : 5).concat(dataHelper.getDistanceUnit().getSuffix()));

        rangeEndLabel = view.findViewById(R.id.rangeEndLabel);
        rangeEndLabel.setText(((dataHelper == UnitConverter.US) ? String.valueOf(1500) : String.valueOf(2500)).concat(dataHelper.getDistanceUnit().getSuffix()));

        rangeSeekbar = view.findViewById(R.id.rangeSeekbar);
        // The seekbar's maximum for the US converter is 1500 converted by toBaseDistance and
        // truncated. Otherwise it is 2500.
        rangeSeekbar.setMax((dataHelper == UnitConverter.US) ? (int)UserSession.getUnitConverter().toBaseDistance(1500.0d) : 2500);

        // The stored range is restored before the listener is attached, so this call triggers no
        // range callbacks.
        rangeSeekbar.setProgress(PromptPrefs.getNearbyRange());

        rangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int getMinimumProgress(SeekBar seekBar)
            {
                // Progress below 5 is raised to 5, so the radius is never smaller than 5. For
                // example, a progress of 2 gives 5, while 40 stays 40.
                return seekBar.getProgress() >= 5 ? seekBar.getProgress() : 5;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every progress change, including ones not made by the user,
                // because fromUser is ignored. It only updates the label and the host.
                final int actual = getMinimumProgress(seekBar);
                updateRadiusText(actual);
                if (rangeListener != null) {
                    rangeListener.onRangeChange(actual);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The clamped value at release, compared later with the seekbar's value after the
                // delay.
                final int lastRange = getMinimumProgress(seekBar);
                // Apply the range only if the seekbar has not moved again within 500 ms
                AsyncLoadHelper.runDelayed(500, () -> {
                    final int actual = getMinimumProgress(seekBar);
                    // If the thumb was moved again, this run is skipped and the later release
                    // schedules its own check. For example, releasing at 120 and then moving to
                    // 200 within 500 ms skips 120.
                    if (actual == lastRange) {
                        applyRange(actual);
                    }
                });
            }
        });

        recyclerView.addScrollListener(new CalbenexRecyclerView.OnScrollListener() {
            @Override
            public void onFirstElement() {

            }

            @Override
            public void onLastElement() {
                // The recycler view is marked as busy before the next page is requested.
                recyclerView.setDoingWork(true);
                page++;
                // Passing false keeps the list, so the new page is appended after the current
                // cards.
                loadData(false);
            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        });
    }
}
