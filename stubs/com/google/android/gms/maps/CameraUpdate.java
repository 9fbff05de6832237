// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (not served): a camera move,
// applied by GoogleMap to its current CameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, float zoomBy) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition(target != null ? target : current.target,
                (zoom != null ? zoom : current.zoom) + zoomBy, current.tilt, current.bearing);
    }
}
