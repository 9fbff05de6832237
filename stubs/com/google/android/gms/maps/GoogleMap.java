// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps is not served).
// A plain map that draws nothing: it holds the camera position (zoom kept within 2..21) and the
// markers, and calls back at once: every moveCamera/animateCamera ends with onCameraIdle.
// Stand-in entry points for what the user and the device would do:
// performMapClick(latLng) -> OnMapClickListener; setMyLocation(location) -> OnMyLocationChangeListener
// while my-location is enabled.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }

    public static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap() {}

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * No location permission check here, unlike Google Maps, which throws SecurityException when
     * the permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public Location getMyLocation() { return myLocationEnabled ? myLocation : null; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.applyTo(camera);
        camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /**
     * Jumps at once, unlike Google Maps, which animates over time and reports idle only when the
     * animation ends.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    /** Stand-in record: the markers on the map. */
    public List<Marker> getMarkers() { return markers; }

    public void clear() { markers.clear(); }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChangeListener = l; }

    /** Stand-in entry point: the user taps the map here. */
    public void performMapClick(LatLng latLng) { if (mapClickListener != null) mapClickListener.onMapClick(latLng); }

    /** Stand-in entry point: the device reports this location. */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (myLocationEnabled && myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }
}
