/*
 * Shows the fleet's machines that need attention as a sectioned list: machines acknowledged by the
 * current user under one header, unacknowledged ones under another. loadData reads the acknowledge
 * feature flag and starts the GraphQL request. assembleResult turns the returned machines into
 * header and item pairs on a background thread, merges in the new and upper marks stored in Realm,
 * saves the marks back and hands the list to showResults. ackCount and pendingCount are set while
 * assembling and read later by the header binder to label each section. Clicking a machine clears
 * its stored mark and opens its details.
 */
package app.chat;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AssessmentsQuery;
import app.api.FleetMachinesQuery.MachineListItem;
import app.api.MachineData.MachineInfo;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.apollo.type.AcknowledgedState;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsKey;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.DataLoadedType;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.FeatureFlags;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.EmptyStateHelper;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.GraphQlClient;
import com.calbenex.trackunitgo.services.realm.models.RealmEventScore;
import com.calbenex.trackunitgo.services.response.EventScoreResponse;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Each list entry pairs a Score, whose item type tells a header from a machine, with its machine;
 * header pairs carry a null machine.
 */
public class AttentionFragment extends ScrollingFragment<Pair<EventScoreResponse.Score, MachineListItem>> {

    /**
     * Stays null until the first delayed load runs, which lets loadData wait only on the first
     * load; it is also unboxed in assembleResult to choose the section layout.
     */
    private Boolean showAcknowledged;
    /**
     * Section sizes from the last assemble, written on the background thread and shown later as
     * the header counts.
     */
    private int ackCount;
    private int pendingCount;

    /**
     * Marker interface that the host activity must implement; onAttach checks it.
     */
    public interface AttentionLoadDataListener {}

    public static AttentionFragment newInstance() {
        return new AttentionFragment();
    }

    @Override
    protected void showResults(List<Pair<EventScoreResponse.Score, MachineListItem>> result) {
        if (result != null && adapter != null) {
            adapter.clear(true);
            adapter.addAll(result);

            recyclerView.setVisibility(View.VISIBLE);
            // Lists built by assembleResult always begin with a header, so a size of one means
            // there are no machine rows and the empty state is shown.
            updateEmptyState(result.size() == 1, false);
            hideLoading();
        } else {
            Timber.e("Result or adapter is null");
            showError();
        }

        // The event is tracked on both paths, and a null result is reported as 0. The count
        // includes header rows.
        AnalyticsTracker.trackAction(AnalyticsScreen.FleetHomeAttentionPane, AnalyticsEvent.DataLoaded, new HashMap<AnalyticsKey, String>() {{
            put(AnalyticsKey.TU_DATA_LOADED_TYPE,  DataLoadedType.AttentionListItems.getValue());
            put(AnalyticsKey.TU_DATA_LOADED_VALUE, String.valueOf(result != null ? result.size() : 0));
        }});
    }

    @Override
    protected void loadData(boolean forceRefresh) {

        // The first load waits 2000 ms. Once an earlier load has set showAcknowledged, later loads
        // run with no delay.
        int delay = 2000;

        if (showAcknowledged != null) {
            delay = 0;
        }

        AsyncLoadHelper.runDelayed(delay, () -> {
            // The flag is read again on each load, inside the delayed task, so a change takes
            // effect on the next refresh.
            showAcknowledged = FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.acknowledge);

            // The response goes to a SortingCallback that is given this fragment.
            GraphQlClient
                    .getInstance()
                    .getFleetHomeMachineThatNeedsAttention(fleetId, new SortingCallback(this));

        });
    }

    @Override
    protected void updateEmptyState(boolean state, boolean loadFailed) {
        if (noDataView != null) {

            // Icon and text are only set when the empty view is about to show; hiding it just
            // changes its visibility. EmptyStateHelper gets loadFailed along with the attention
            // placeholder icon and strings.
            if (state) {
                ((ImageView) noDataView.findViewById(R.id.noDataIcon)).setImageDrawable(EmptyStateHelper.getIcon(loadFailed, R.drawable.icon_no_attention));
                ((TextView) noDataView.findViewById(R.id.noDataText)).setText(EmptyStateHelper.getText(loadFailed,
                        LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_attention_placeholder_title),
                        LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_attention_placeholder_body)));
            }

            noDataView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The cast only checks the host and the listener is not kept. A context that doesn't
        // implement AttentionLoadDataListener fails at attach with a ClassCastException that names
        // it.
        try {
            AttentionLoadDataListener listener = (AttentionLoadDataListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AttentionLoadDataListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Headers use card_list_header and machines use card_item_machine; the first lambda binds
        // machine rows and the second binds headers.
        adapter = new CalbenexAdapter<>(
                new ArrayList<>(),
                R.layout.card_list_header,
                R.layout.card_item_machine,
                (holder, item, position, total) -> {
                    MachineCardView machineCard = (MachineCardView) holder.itemView;
                    machineCard.bind(context, item.second);

                    MachineInfo machineInfo = item.second.fragments().machineInfo();

                    int unitId = machineInfo.unit().id();

                    // A missing acknowledgement state or criticality is sent to analytics as an
                    // empty string.
                    String ackStatus = "";
                    if (machineInfo.acknowledgement().state() != null) {
                        ackStatus = machineInfo.acknowledgement().state().getRawValue();
                    }

                    String criticality = "";
                    if (machineInfo.criticality()  != null) {
                        criticality = machineInfo.criticality().getRawValue();
                    }
                    // ackStatus and criticality are reassigned above, so they are copied into
                    // final locals that the click lambda can capture.
                    final String finalAckStatus = ackStatus;
                    final String finalCriticality = criticality;

                    machineCard.setOnClickListener(v -> {

                        // Analytics and navigation run even when clearing the stored score fails
                        try {
                            // The Realm is closed whether the transaction completes or throws.
                            try (Realm realm = RealmProvider.getRealm()) {
                                realm.executeTransaction(new ClearEventScoreTransaction(unitId));
                            }
                        } finally {
                            AnalyticsTracker.trackAction(AnalyticsScreen.FleetHomeAttentionPane,
                                    AnalyticsEvent.MachineClicked,
                                    new StateMap(finalCriticality, finalAckStatus));

                            EventNavigator.openMachineDetails(activity, unitId);
                        }
                    });
                },
                (holder, position) -> {
                    TextView title = holder.itemView.findViewById(R.id.item_header_title);
                    TextView amount = holder.itemView.findViewById(R.id.item_header_amount);

                    // Example: with ackCount 2 and pendingCount 3 the list is header, two
                    // acknowledged rows, header, three pending rows. Position 0 gets the
                    // acknowledged-by-me title with 2, and position 3 gets the needs-attention
                    // title with 3.
                    int count = position == 0 ? ackCount : pendingCount;

                    if (ackCount > 0) {
                        title.setText(LocalizedStrings.getInstance().getString(position == 0 ?
                                R.string.acknowledgement_sections_acknowledged_by_me :
                                R.string.acknowledgement_sections_machines_that_needs_attention));
                    } else {
                        // With no acknowledged section there is only the pending header, whatever
                        // its position.
                        count = pendingCount;
                        title.setText(LocalizedStrings.getInstance().getString(R.string.acknowledgement_sections_machines_that_needs_attention));
                    }

                    amount.setText(String.valueOf(count));
                });

        // 0 = header, 2 = passed through, anything else = machine item
        adapter.addItemViewTypeListener((position, item) ->
                item.first.getItemType() == 0 ? 0 : (item.first.getItemType() == 2 ? 2 : 1));

        return inflater.inflate(R.layout.fragment_attention, container, false);
    }

    /**
     * The machines of the sorted assessments, in that order, become the list.
     */
    void showAssessments(List<AssessmentsQuery.Item> items) {
        List<MachineListItem> machines = new ArrayList<>();
        for (AssessmentsQuery.Item item : items) {
            machines.add(item.machine());
        }
        assembleResult(machines);
    }

    /**
     * A failed assessments load goes through showResults with null, which shows the error state.
     */
    void onAssessmentsFailed() {
        showResults(null);
    }

    final void assembleResult(List<MachineListItem> result) {
        // The work runs off the main thread through AsyncLoadHelper. Both the result and an error
        // come back to the callback below, and both end in showResults.
        AsyncLoadHelper.runAsync("assembleResult", () -> {

            // The counts are reset first, so a failed run leaves them at zero.
            ackCount = 0;
            pendingCount = 0;

            List<Pair<EventScoreResponse.Score, MachineListItem>> ackItems = new ArrayList<>();
            List<Pair<EventScoreResponse.Score, MachineListItem>> pendingItems = new ArrayList<>();
            List<Pair<EventScoreResponse.Score, MachineListItem>> output = new ArrayList<>();

            try (Realm realm = RealmProvider.getRealm()) {
                // All stored scores are loaded once and scanned for each machine. Scores that are
                // no longer needed are removed by ScoreSaveTransaction at the end.
                RealmResults<RealmEventScore> scores = realm.where(RealmEventScore.class).findAll();

                for (MachineListItem item : result) {

                    // Acknowledge state: 1 = by me, 2 = by someone else, 0 = not acknowledged
                    int state = 0;

                    if (item.fragments().machineInfo().acknowledgement().state() == AcknowledgedState.ME) {
                        state = 1;
                    } else if (item.fragments().machineInfo().acknowledgement().state() == AcknowledgedState.OTHER) {
                        state = 2;
                    }

                    // The fresh score carries the criticality's raw value (or null when there is
                    // none), the unit id and the acknowledge state worked out above.
                    EventScoreResponse.Score score = new EventScoreResponse.Score(0,
                            item.fragments().machineInfo().criticality() != null ? item.fragments().machineInfo().criticality().getRawValue() : null,
                            item.fragments().machineInfo().unit().id(), state);

                    Boolean matched = null;

                    // Linear scan by unit id. The first stored score for the unit wins, and its
                    // new and upper marks carry over.
                    for (RealmEventScore eventScore : scores) {
                        if (item.fragments().machineInfo().unit().id() != eventScore.getUnitId()) {
                            continue;
                        }

                        matched = true;
                        score.setMarkNew(eventScore.isMarkedNew());
                        score.setMarkUpper(eventScore.isMarkedUpped());

                        // A current score above the stored one sets the upper mark, even if it was
                        // not set before.
                        if (score.getScore() > eventScore.getScore()) {
                            score.setMarkUpper(true);
                        }

                        break;
                    }

                    // Machines not acknowledged by someone else are marked new when no stored
                    // score exists for their unit. A stored new mark stays set.
                    if (score.getAcknowledgeState() != 2) {
                        if (matched == null || score.isMarkedNew()) {
                            score.setMarkNew(true);
                        }
                    }

                    // Type 1 marks a machine row for the adapter's view type listener and for
                    // ScoreSaveTransaction.
                    score.setItemType(1);

                    // Machines acknowledged by someone else (state 2) go into neither list, so
                    // they are not shown and not saved.
                    if (score.getAcknowledgeState() == 1) {
                        ackItems.add(new Pair<>(score, item));
                    }

                    if (score.getAcknowledgeState() == 0) {
                        pendingItems.add(new Pair<>(score, item));
                    }
                }

                // With the flag on and at least one acknowledged machine, the order is header,
                // acknowledged rows, header, pending rows. Otherwise it is one header then the
                // pending rows, and acknowledged machines are left out.
                if (showAcknowledged) {
                    if (ackItems.size() > 0) {
                        ackCount = ackItems.size();
                        pendingCount = pendingItems.size();

                        addHeader(output);
                        output.addAll(ackItems);
                        addHeader(output);
                    } else {
                        pendingCount = pendingItems.size();
                        addHeader(output);
                    }
                } else {
                    pendingCount = pendingItems.size();
                    addHeader(output);
                }

                output.addAll(pendingItems);

                // Stored scores are replaced by those of the machine rows in output. On the next
                // load, units seen now count as known, and units that dropped out count as new
                // again.
                realm.executeTransaction(new ScoreSaveTransaction(scores, output));
            }

            return output;

        }, new AsyncLoadHelper.AsyncLoadCallback<List<Pair<EventScoreResponse.Score, MachineListItem>>>() {
            @Override
            public void onNext(List<Pair<EventScoreResponse.Score, MachineListItem>> items) {
                AttentionFragment.this.showResults(items);
            }

            @Override
            public void onError(Throwable t) {
                // Any failure while assembling, including the Realm work, ends in the error state.
                AttentionFragment.this.showResults(null);
            }
        });
    }

    /**
     * A header gets an empty Score with item type 0 and a null machine; the binders and the score
     * saver tell it apart by item type.
     */
    private void addHeader(List<Pair<EventScoreResponse.Score, MachineListItem>> output) {
        EventScoreResponse.Score score = new EventScoreResponse.Score();
        score.setItemType(0);
        output.add(new Pair<>(score, null));
    }

}
