// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (not served): a marker the map
// holds; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions o, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        position = o.getPosition();
        title = o.getTitle();
        icon = o.getIcon();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor d) { icon = d; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() { owner.remove(this); }
}
