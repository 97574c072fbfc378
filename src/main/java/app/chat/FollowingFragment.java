/*
 * Lists the machines the user follows, sorted by name, in rows that swipe open to reveal a delete
 * action and a details action. loadData fetches the followed machines, sorts a copy in the
 * background, and shows them with their count in the header. Deleting calls the follow API and
 * reloads once the removal is confirmed. SwipeStateListener reports each row's open and close to
 * onSwipeStateChanged, which closes the previously opened row so that at most one stays open.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.FleetMachinesQuery.MachineListItem;

import com.google.android.material.snackbar.Snackbar;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.FleetIdProvider;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.EmptyStateHelper;
import com.calbenex.trackunitgo.services.FollowApiClient;
import com.calbenex.trackunitgo.services.GraphQlClient;
import com.calbenex.trackunitgo.services.response.FollowUnitsResponse;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitgo.widgets.CalbenexSwipeLayout;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FollowingFragment extends ScrollingFragment<MachineListItem> {

    /**
     * Position and layout of the row last swiped open; -1 and null before any row opens. They are
     * not reset when that row closes.
     */
    private int openPosition = -1;
    private CalbenexSwipeLayout openLayout = null;

    public static FollowingFragment newInstance() {
        return new FollowingFragment();
    }

    /**
     * Only an open event for a different position acts; close events leave the record as it is.
     */
    final void onSwipeStateChanged(boolean state, int position, CalbenexSwipeLayout swipeLayout) {
        if (state && openPosition != position) {

            // A recycled layout can be the one that was just opened for the new position.
            if (openLayout != null && openLayout != swipeLayout) {
                // A recycled layout can be the same object as the one just opened, so it is only
                // closed when it differs.
                openLayout.close(true);
            }

            openLayout = swipeLayout;
            openPosition = position;
        }
    }

    @Override
    void onRefreshRequested(int type) {
        // Only request type 4 reloads this list; other types are ignored.
        if (type == 4) {
            onRefresh();
        }
    }

    @Override
    protected void loadData(boolean forceUpdate) {

        // The fleet id is read again on each load, so a fleet change is picked up.
        fleetId = FleetIdProvider.getFleetId();

        GraphQlClient.getInstance().getFleetHomeMachinesThatsFollowed(fleetId, new GraphQlClient.OnDataFetchedCallback<List<MachineListItem>>() {

            @Override
            public void onSuccess(List<MachineListItem> result) {
                // The header shows how many machines are followed, set just before the list is
                // shown.
                TextView amount = headerView.findViewById(R.id.item_header_amount);
                amount.setText(String.valueOf(result.size()));
                FollowingFragment.this.showResults(result);
            }

            @Override
            public List<MachineListItem> doOnBackground(List<MachineListItem> items) {
                // A copy is sorted, so the list passed in stays unchanged.
                List<MachineListItem> machines = new ArrayList<>(items);

                Collections.sort(machines, (o1, o2) -> {
                    // Null names compare as empty strings and sort first. compareTo is
                    // case-sensitive, so "Zeta" sorts before "alpha".
                    String a = o1.fragments().machineInfo().name() != null ? o1.fragments().machineInfo().name() : "";
                    String b = o2.fragments().machineInfo().name() != null ? o2.fragments().machineInfo().name() : "";

                    return a.compareTo(b);
                });

                return machines;
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t);
                FollowingFragment.this.showError();
            }
        });
    }

    @Override
    protected void updateEmptyState(boolean state, boolean loadFailed) {
        if (noDataView != null) {

            if (state) {
                ((ImageView) noDataView.findViewById(R.id.noDataIcon)).setImageDrawable(EmptyStateHelper.getIcon(loadFailed, R.drawable.icon_no_followed));
                ((TextView) noDataView.findViewById(R.id.noDataText)).setText(EmptyStateHelper.getText(loadFailed,
                        LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_following_placeholder_title),
                        LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_following_placeholder_body)));
            }

            noDataView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    private void removeFollowed(int position, int unitId) {
        String id = String.valueOf(unitId);

        FollowApiClient.getInstance().removeFollowedUnit(id, new Callback<FollowUnitsResponse>() {
            @Override
            public void onResponse(Call<FollowUnitsResponse> call, Response<FollowUnitsResponse> response) {
                // Success needs both an HTTP success and confirmation of this unit id in the
                // returned list; onRefresh then reloads the list.
                if (response.isSuccessful() && FollowUnitsResponse.validateUnitChangeSuccess(id, response.body().getList())) {
                    onRefresh();
                } else {
                    // This call, and the one in onFailure, resolve to the callback's own showError
                    // below, a long snackbar, not to the fragment's error state.
                    showError();
                }
            }

            @Override
            public void onFailure(Call<FollowUnitsResponse> call, Throwable t) {
                showError();
                Timber.e(t);
            }

            void showError() {
                Snackbar.make(recyclerView, getString(R.string.general_error_message), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the adapter
        adapter = new CalbenexAdapter<>(
                new ArrayList<>(),
                R.layout.card_item_follow_list,
                (holder, item, position, total) -> {
                    // View lookups happen once per holder and are reused when it is recycled.
                    boolean newHolder = !holder.isViewHolderSet();

                    if (newHolder) {
                        holder.setViews(R.id.card_item, R.id.swipeLayout, R.id.deleteLayout, R.id.detailLayout);
                        holder.setViewHolderSet();
                    }

                    MachineCardView machineCard = (MachineCardView) holder.getView(R.id.card_item);
                    machineCard.bind(context, item);

                    CalbenexSwipeLayout swipeLayout = (CalbenexSwipeLayout) holder.getView(R.id.swipeLayout);
                    // A recycled row may have been left open, so each bind closes it and attaches
                    // a listener carrying the current position.
                    swipeLayout.close(false);
                    swipeLayout.setOnSwipeListener(new SwipeStateListener(this, position, swipeLayout));

                    holder.getView(R.id.deleteLayout).setOnClickListener(v -> {
                        // The unit id comes from the item bound to this row.
                        removeFollowed(position, item.fragments().machineInfo().unit().id());
                    });

                    holder.getView(R.id.detailLayout).setOnClickListener(v -> {

                        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.FleetHomeFollowingPane, AnalyticsEvent.MachineClicked);

                        EventNavigator.openMachineDetails(activity, item.fragments().machineInfo().unit().id());
                    });
                });

        return inflater.inflate(R.layout.fragment_favorite_machines, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // headerView is prepared by the base class, so the title is set after super.onViewCreated.
        TextView title = headerView.findViewById(R.id.item_header_title);
        title.setText(R.string.messages_sections_followed_by_me_title);
    }
}
