/*
 * Shows a machine's live position, state, city and distance on a map, together with its usage
 * figures. The host pushes data in through the update methods and onUnitDataError. Each stores
 * what it gets and redraws only the parts whose view or map already exists, so data can arrive
 * before or after the view and the map are ready. The MapView gets the fragment's lifecycle calls
 * forwarded to it. Markers are created on first use and moved after that. The host must implement
 * both MapListener and UnitEventsFragment.EventsListener.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.DisplayFormatter;
import com.calbenex.trackunitgo.helpers.LocationHelper;
import com.calbenex.trackunitgo.helpers.MachineDisplayUtils;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;
import com.calbenex.trackunitgo.services.response.LiveUnitsResponse;

/**
 * The machine's live state: a map with its position (and the device's), its state, city and
 * distance, and its usage (with utilization when the host asks for it). The map can be opened to
 * the full screen; the host hides its top part meanwhile.
 */
public class LiveFragment extends BaseChatFragment {

    /**
     * Implemented by the hosting activity, which onAttach casts to it; it covers opening and
     * closing the full-screen map and the directions button.
     */
    public interface MapListener {
        void onMapOpen();

        void onMapClose();

        void openDirection();
    }

    /**
     * Public so the host can match this request code when the location settings screen returns its
     * activity result.
     */
    public static final int LOCATION_SETTINGS_REQUEST = 1976;
    /**
     * Zoom level used whenever the camera centres on a single point, whether the machine or the
     * device.
     */
    private static final float ZOOM = 14f;

    private MapListener mapListener;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Created at the machine's first position and moved after that; while it is null the camera
     * has not yet been placed on the machine.
     */
    private Marker unitMarker;
    private Marker deviceMarker;
    /**
     * True while the map fills the screen; only the toggle button flips it.
     */
    private boolean mapOpen;
    private LiveUnitsResponse.LiveUnit liveUnit;
    private GetUnitResponse unitData;
    /**
     * Decides whether showUnitData shows the utilization rows; it is set by whichever update
     * method last delivered unit data.
     */
    private boolean withUtilization;

    /**
     * The live view is the same wherever the screen was opened from, so triggeredFrom is not
     * needed here; the host reads unit and machine for it.
     */
    public static LiveFragment newInstance(int unitId, int machineId, String triggeredFrom) {
        return new LiveFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach if the host does not implement MapListener.
        mapListener = (MapListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        mapView = view.findViewById(R.id.liveMap);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting here with the
        // saved state.
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button mapToggle = view.findViewById(R.id.liveMapToggle);
        mapToggle.setOnClickListener(v -> {
            // Opening the map hides the info panel and, through the host, the host's top part, so
            // the map gets the space; closing restores both.
            mapOpen = !mapOpen;
            view.findViewById(R.id.liveInfo).setVisibility(mapOpen ? View.GONE : View.VISIBLE);
            mapToggle.setText(mapOpen ? R.string.live_map_close : R.string.live_map_open);
            if (mapOpen) {
                mapListener.onMapOpen();
            } else {
                mapListener.onMapClose();
            }
        });
        // Without a device location the user is sent to the location settings; the host hands the
        // result back through updateDeviceLocation.
        view.findViewById(R.id.liveMyLocation).setOnClickListener(v -> {
            if (LocationHelper.getLastLocation() == null) {
                // Launched from the activity rather than the fragment, so the result arrives in
                // the host's onActivityResult under LOCATION_SETTINGS_REQUEST.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST);
            } else {
                updateDeviceLocation();
            }
        });
        view.findViewById(R.id.liveDirections).setOnClickListener(v -> mapListener.openDirection());

        // The map arrives asynchronously. The unit is drawn first so that its marker already
        // exists when updateDeviceLocation frames both points.
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            showLiveUnit();
            updateDeviceLocation();
        });
        // Runs straight away, not in the map callback, because the usage rows need no map.
        showUnitData();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        // Dropping the map and markers makes later updates return early until a new view exists,
        // and makes that view create fresh markers.
        map = null;
        unitMarker = null;
        deviceMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    public void updateLiveUnit(LiveUnitsResponse.LiveUnit liveUnit) {
        this.liveUnit = liveUnit;
        showLiveUnit();
    }

    /**
     * The stored positions were refreshed, so the host loads the live unit again.
     */
    public void onLocationsSynced() {
        // Null when the fragment is detached, and the sync is then ignored; otherwise the host
        // must implement EventsListener or the cast throws.
        if (getActivity() != null) {
            ((UnitEventsFragment.EventsListener) getActivity()).onLoadUnitData();
        }
    }

    /**
     * Marks the device on the map and shows the distance to the machine; the camera then takes in
     * both.
     */
    public void updateDeviceLocation() {
        Location device = LocationHelper.getLastLocation();
        // Without a map or a device fix nothing is drawn; the map callback calls this again once
        // the map is ready.
        if (map == null || device == null) {
            return;
        }
        LatLng position = new LatLng(device.getLatitude(), device.getLongitude());
        if (deviceMarker == null) {
            deviceMarker = map.addMarker(new MarkerOptions().position(position).title(getString(R.string.live_my_location)));
        } else {
            deviceMarker.setPosition(position);
        }
        if (unitMarker != null) {
            // With both markers the camera fits both points, with 64 pixels of padding; with only
            // the device it centres on the device at ZOOM.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                    .include(position).include(unitMarker.getPosition()).build(), 64));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        }
        showDistance();
    }

    private void showLiveUnit() {
        // A unit stored before the view exists is drawn later, when the map callback calls this
        // again.
        if (getView() == null || liveUnit == null) {
            return;
        }
        TextView status = getView().findViewById(R.id.liveStatus);
        status.setText(liveUnit.getUnitState());
        status.setTextColor(MachineCardView.getStatusColor(requireContext(), liveUnit.getUnitState()));
        ((TextView) getView().findViewById(R.id.liveAddress)).setText(liveUnit.getAddressCity());

        // The text rows update without a map; the marker waits until both the map and a location
        // exist.
        if (map != null && liveUnit.getLocation() != null) {
            LatLng position = new LatLng(liveUnit.getLocation().getLatitude(), liveUnit.getLocation().getLongitude());
            // The camera only moves to the machine the first time, so later updates leave the
            // user's view alone.
            if (unitMarker == null) {
                unitMarker = map.addMarker(new MarkerOptions().position(position).title(liveUnit.getAddressCity()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
            } else {
                unitMarker.setPosition(position);
            }
        }
        // Called last so the distance uses the marker's new position.
        showDistance();
    }

    private void showDistance() {
        // Needs both markers, so nothing is shown until both the machine and the device have been
        // placed.
        if (unitMarker == null || deviceMarker == null || getView() == null) {
            return;
        }
        float[] meters = new float[1];
        // distanceBetween writes metres into meters[0]. Dividing by 1000 turns, for example, 2500
        // m into 2.5 before the user's unit conversion and formatting.
        Location.distanceBetween(deviceMarker.getPosition().latitude, deviceMarker.getPosition().longitude,
                unitMarker.getPosition().latitude, unitMarker.getPosition().longitude, meters);
        ((TextView) getView().findViewById(R.id.liveDistance)).setText(
                DisplayFormatter.formatDistance(UserSession.getUnitConverter().convertDistance(meters[0] / 1000d)));
    }

    public void updateUnitData(GetUnitResponse response) {
        unitData = response;
        // Unit data without utilization hides the utilization rows, even if an earlier call showed
        // them.
        withUtilization = false;
        showUnitData();
    }

    public void updateUnitDataWithUtilization(GetUnitResponse response) {
        unitData = response;
        withUtilization = true;
        showUnitData();
    }

    /**
     * The usage rows then read "not available".
     */
    public void onUnitDataError() {
        // The utilization flag is kept, but it has no effect while unitData is null, so the
        // utilization rows are hidden too.
        unitData = null;
        showUnitData();
    }

    /**
     * The unit data can arrive before the view exists; it is then shown once the view is made.
     */
    private void showUnitData() {
        View view = getView();
        if (view == null) {
            return;
        }
        // With no unit data the type is null, and the circle colour and labels are whatever the
        // helpers return for a null type.
        String unitType = unitData != null ? unitData.getUnitType() : null;
        view.findViewById(R.id.liveTypeCircle).setBackgroundColor(ContextCompat.getColor(context, MachineDisplayUtils.getCircleColor(unitType)));
        ((TextView) view.findViewById(R.id.liveEngineHoursLabel)).setText(MachineDisplayUtils.getEngineHoursLabel(context, unitType));
        ((TextView) view.findViewById(R.id.liveEngineHours)).setText(unitData != null
                ? MachineDisplayUtils.getFormattedUsage(context, unitType, unitData.getTotalUsage())
                : getString(R.string.general_not_available_text));

        // Shown only when utilization was asked for and data exists; after onUnitDataError, for
        // example, it is hidden.
        view.findViewById(R.id.liveUtilization).setVisibility(withUtilization && unitData != null ? View.VISIBLE : View.GONE);
        // The efficiency is shown as it comes with a percent sign appended; no rounding happens
        // here.
        if (withUtilization && unitData != null) {
            ((TextView) view.findViewById(R.id.liveUsageLabel)).setText(MachineDisplayUtils.getUsageTitle(context, unitType));
            ((TextView) view.findViewById(R.id.liveUsage)).setText(MachineDisplayUtils.getFormattedUsage(context, unitType, unitData.getUsageToday()));
            ((TextView) view.findViewById(R.id.liveEfficiencyLabel)).setText(MachineDisplayUtils.getEfficiencyLabel(context, unitType));
            ((TextView) view.findViewById(R.id.liveEfficiency)).setText(unitData.getEfficiency() + "%");
        }
    }
}
