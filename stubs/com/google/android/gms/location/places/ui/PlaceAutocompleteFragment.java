// Stand-in for the old Places API's com.google.android.gms.location.places.ui.PlaceAutocompleteFragment
// (an android.app.Fragment; not served). Plain: a search field with no lookup (the service behind it is
// shut down). Stand-in entry points selectPlace(place) and reportError(status) call the listener.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare EditText that never searches, unlike the library's widget, which opens the
        // autocomplete screen when tapped.
        return new EditText(inflater.getContext());
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener l) { listener = l; }

    public void selectPlace(Place place) { if (listener != null) listener.onPlaceSelected(place); }

    public void reportError(Status status) { if (listener != null) listener.onError(status); }
}
