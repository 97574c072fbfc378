package app.chat;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.EventViewBinder;
import com.calbenex.trackunitgo.services.ServiceHandler;
import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The machine's full event history from the backend; service events show their service state.
 * A swipe reloads it.
 */
public class EventHistoryFragment extends BaseChatFragment {
    private CalbenexAdapter<EventResponse> adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    public static EventHistoryFragment newInstance(int machineId) {
        EventHistoryFragment fragment = new EventHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("MACHINE_ID", machineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int ratioValueColor = ContextCompat.getColor(context, R.color.defaultTextColor);
        int alertColor = ContextCompat.getColor(context, R.color.attention_criticality_critical);
        ColorDrawable dismissedOverlay = new ColorDrawable(ContextCompat.getColor(context, R.color.event_overlay_dismissed));
        adapter = new CalbenexAdapter<>(new ArrayList<>(), R.layout.item_unit_event, (holder, event, position, payloads) ->
                EventViewBinder.INSTANCE.bindEventResponse(context, holder, event, ratioValueColor, alertColor, null, dismissedOverlay));

        RecyclerView list = view.findViewById(R.id.eventsList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.eventsEmpty);

        refreshLayout = view.findViewById(R.id.eventsRefresh);
        refreshLayout.setOnRefreshListener(this::loadHistory);
        refreshLayout.setRefreshing(true);
        loadHistory();
    }

    private void loadHistory() {
        ServiceHandler.loadEventHistory(getArguments().getInt("MACHINE_ID"), new ServiceHandler.OnResponseListener<List<EventResponse>>() {
            @Override
            public void onSuccess(List<EventResponse> events) {
                if (getView() == null) {
                    return;
                }
                adapter.clear(true);
                adapter.addAll(events);
                showEmptyText(events.isEmpty() ? R.string.events_empty_text : 0);
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t);
                if (getView() != null) {
                    showEmptyText(R.string.general_error_message);
                }
            }
        });
    }

    /**
     * 0 hides the text. Ends the spinner either way.
     */
    private void showEmptyText(int text) {
        refreshLayout.setRefreshing(false);
        emptyText.setVisibility(text != 0 ? View.VISIBLE : View.GONE);
        if (text != 0) {
            emptyText.setText(text);
        }
    }
}
