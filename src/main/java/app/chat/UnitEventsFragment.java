/*
 * Shows one unit's recent events from the GraphQL client, under a header with the machine image,
 * criticality colour and total usage. newInstance puts the unit id and image link in the
 * arguments. The events load through loadEvents when the view is created and on each swipe. A
 * swipe also asks the host, which must implement EventsListener, for fresh unit data, which comes
 * back through updateUnitData.
 */
package app.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.EventViewBinder;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitgo.helpers.MachineDisplayUtils;
import com.calbenex.trackunitgo.services.GraphQlClient;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;

import app.resources.graphql.queries.EventModel;

import java.util.List;


/**
 * The machine's recent events, under a header with its image, criticality and usage. A swipe
 * reloads the events and asks the host for fresh unit data.
 */
public class UnitEventsFragment extends EventListFragment<EventModel.Event> {

    /**
     * Implemented by the host activity; LiveFragment calls it too after positions are synced.
     */
    public interface EventsListener {
        void onLoadUnitData();
    }

    private GetUnitResponse unitData;

    /**
     * Events are kept per unit, so machineId is not needed here.
     */
    public static UnitEventsFragment newInstance(int unitId, int machineId, String linkImage) {
        UnitEventsFragment fragment = new UnitEventsFragment();
        Bundle args = new Bundle();
        args.putInt("UNIT_ID", unitId);
        args.putString("LINK_IMAGE", linkImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The event list layout's header is made visible only on this tab; the history tab leaves
        // it as the layout has it.
        view.findViewById(R.id.eventsHeader).setVisibility(View.VISIBLE);
        String linkImage = getArguments().getString("LINK_IMAGE");
        // A null or empty link leaves the image view untouched.
        if (!TextUtils.isEmpty(linkImage)) {
            ImageLoadHelper.loadImage(context, (ImageView) view.findViewById(R.id.eventsMachineImage), linkImage);
        }
        // Draws unit data that arrived before the view. With none yet, the header lacks
        // criticality and usage until updateUnitData is called.
        showUnitData();
        // The first load fetches only the events; the unit data for the header comes from the
        // host.
        setUpList(view, (holder, event, dismissedOverlay) -> EventViewBinder.bindEvent(context, holder, event, null, dismissedOverlay),
                () -> {
                    ((EventsListener) getActivity()).onLoadUnitData();
                    loadEvents();
                }, this::loadEvents);
    }

    private void loadEvents() {
        GraphQlClient.getInstance().getUnitEvents(getArguments().getInt("UNIT_ID"), new GraphQlClient.OnDataFetchedCallback<List<EventModel.Event>>() {
            @Override
            public void onSuccess(List<EventModel.Event> events) {
                showEvents(events);
            }

            @Override
            public void onError(Throwable t) {
                showLoadError(t);
            }
        });
    }

    public void updateUnitData(GetUnitResponse response) {
        unitData = response;
        showUnitData();
    }

    /**
     * The unit data can arrive before the view exists; it is then shown once the view is made.
     */
    private void showUnitData() {
        // Both the view and the data are needed, so whichever comes second triggers the drawing.
        if (getView() == null || unitData == null) {
            return;
        }
        String unitType = unitData.getUnitType();
        getView().findViewById(R.id.eventsCriticality).setBackgroundColor(
                ContextCompat.getColor(context, MachineDisplayUtils.getCriticalityColor(unitData.getCriticality())));
        ((TextView) getView().findViewById(R.id.eventsUsage)).setText(MachineDisplayUtils.getEngineHoursLabel(context, unitType)
                + ": " + MachineDisplayUtils.getFormattedUsage(context, unitType, unitData.getTotalUsage()));
    }
}
