package app.chat;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.EventViewBinder;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitgo.helpers.MachineDisplayUtils;
import com.calbenex.trackunitgo.services.GraphQlClient;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import app.resources.graphql.queries.EventModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The machine's recent events, under a header with its image, criticality and usage. A swipe
 * reloads the events and asks the host for fresh unit data.
 */
public class UnitEventsFragment extends BaseChatFragment {

    public interface EventsListener {
        void onLoadUnitData();
    }

    private CalbenexAdapter<EventModel.Event> adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.eventsHeader).setVisibility(View.VISIBLE);
        String linkImage = getArguments().getString("LINK_IMAGE");
        if (!TextUtils.isEmpty(linkImage)) {
            ImageLoadHelper.loadImage(context, (ImageView) view.findViewById(R.id.eventsMachineImage), linkImage);
        }

        ColorDrawable dismissedOverlay = new ColorDrawable(ContextCompat.getColor(context, R.color.event_overlay_dismissed));
        adapter = new CalbenexAdapter<>(new ArrayList<>(), R.layout.item_unit_event, (holder, event, position, payloads) ->
                EventViewBinder.INSTANCE.bindEvent(context, holder, event, null, dismissedOverlay));

        RecyclerView list = view.findViewById(R.id.eventsList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.eventsEmpty);

        refreshLayout = view.findViewById(R.id.eventsRefresh);
        refreshLayout.setOnRefreshListener(() -> {
            ((EventsListener) getActivity()).onLoadUnitData();
            loadEvents();
        });

        showUnitData();
        refreshLayout.setRefreshing(true);
        loadEvents();
    }

    private void loadEvents() {
        GraphQlClient.getInstance().getUnitEvents(getArguments().getInt("UNIT_ID"), new GraphQlClient.OnDataFetchedCallback<List<EventModel.Event>>() {
            @Override
            public void onSuccess(List<EventModel.Event> events) {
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

    public void updateUnitData(GetUnitResponse response) {
        unitData = response;
        showUnitData();
    }

    /**
     * The unit data can arrive before the view exists; it is then shown once the view is made.
     */
    private void showUnitData() {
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
