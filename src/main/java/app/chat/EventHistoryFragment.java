/*
 * Shows one machine's event history, fetched from the backend by machine id, in the shared event
 * list. newInstance stores the id in the arguments. onViewCreated wires the row binder and uses
 * loadHistory for both the first load and each swipe. The result goes to showEvents or
 * showLoadError, which drop it if the view is already gone.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.EventViewBinder;
import com.calbenex.trackunitgo.services.ServiceHandler;
import com.calbenex.trackunitgo.services.response.EventResponse;

import java.util.List;

/**
 * The machine's full event history from the backend; service events show their service state.
 * A swipe reloads it.
 */
public class EventHistoryFragment extends EventListFragment<EventResponse> {

    public static EventHistoryFragment newInstance(int machineId) {
        EventHistoryFragment fragment = new EventHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("MACHINE_ID", machineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both colours are looked up once per view and reused for every row the binder draws.
        int ratioValueColor = ContextCompat.getColor(context, R.color.defaultTextColor);
        int alertColor = ContextCompat.getColor(context, R.color.attention_criticality_critical);
        setUpList(view, (holder, event, dismissedOverlay) ->
                EventViewBinder.bindEventResponse(context, holder, event, ratioValueColor, alertColor, null, dismissedOverlay),
                this::loadHistory, this::loadHistory);
    }

    private void loadHistory() {
        // The machine id comes from the arguments set in newInstance, so the fragment has to be
        // created through newInstance.
        ServiceHandler.loadEventHistory(getArguments().getInt("MACHINE_ID"), new ServiceHandler.OnResponseListener<List<EventResponse>>() {
            @Override
            public void onSuccess(List<EventResponse> events) {
                showEvents(events);
            }

            @Override
            public void onError(Throwable t) {
                showLoadError(t);
            }
        });
    }
}
