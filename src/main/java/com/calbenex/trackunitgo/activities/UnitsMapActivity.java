/*
 * Shows a map with a marker for each unit id from the intent that has a stored live position. Each
 * marker is titled with the machine's name, or with the unit id when no machine matches. Once the
 * map is ready, the positions are read from Realm and collected into bounds, and the camera is
 * moved to show them. The overrides forward the activity's lifecycle steps to the MapView, which
 * needs them.
 */
package com.calbenex.trackunitgo.activities;

import android.os.Bundle;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.LocaleAppCompatActivity;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;

/**
 * A map with one marker per unit of the UNIT_IDS extra, at the unit's stored live position.
 * Units without a stored position get no marker.
 */
public class UnitsMapActivity extends LocaleAppCompatActivity {

    public static final String EXTRA_UNIT_IDS = "UNIT_IDS";

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units_map);
        mMapView = findViewById(R.id.units_map);
        mMapView.onCreate(savedInstanceState);
        // The map is handed over asynchronously on the main thread once ready; markers are added
        // only then.
        mMapView.getMapAsync(this::showUnits);
    }

    private void showUnits(GoogleMap map) {
        int[] unitIds = getIntent().getIntArrayExtra(EXTRA_UNIT_IDS);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng last = null;
        int count = 0;
        try (Realm realm = RealmProvider.getRealm()) {
            for (int unitId : unitIds) {
                // Live units are matched on the id as text, while machines below are matched on
                // the number.
                RealmLiveUnit liveUnit = realm.where(RealmLiveUnit.class).equalTo("id", String.valueOf(unitId)).findFirst();
                if (liveUnit == null || liveUnit.getLatitude() == null || liveUnit.getLongitude() == null) {
                    continue;
                }
                RealmMachine machine = realm.where(RealmMachine.class).equalTo("unitId", unitId).findFirst();
                last = new LatLng(liveUnit.getLatitude(), liveUnit.getLongitude());
                map.addMarker(new MarkerOptions().position(last).title(machine != null ? machine.getName() : String.valueOf(unitId)));
                bounds.include(last);
                count++;
            }
        }
        // One unit is centred at street level; several are all fitted into view.
        if (count == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 15));
        } else if (count > 1) {
            // 100 is the padding in pixels around the fitted markers. When no marker was placed,
            // neither branch runs and the camera stays where it was. This also keeps build() from
            // running on empty bounds, which LatLngBounds.Builder rejects by throwing.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused and later destroyed before the activity itself, the reverse of the
        // order used in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
