// Stand-in for the old Places API's com.google.android.gms.location.places.Place (the
// play-services-places <= 15 library is not served): a place picked by the autocomplete UI.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();
    CharSequence getName();
    CharSequence getAddress();
    LatLng getLatLng();
}
