// Stands in for the Maps SDK's CameraUpdate: a camera move, applied by GoogleMap to its CameraPosition (the stand-in
// keeps only the target; nothing here reads a zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
