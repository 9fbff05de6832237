// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(null, latLng, null); }
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(null, latLng, zoom); }
    public static CameraUpdate newCameraPosition(CameraPosition position) { return new CameraUpdate(position, null, null); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, null, zoom); }
}
