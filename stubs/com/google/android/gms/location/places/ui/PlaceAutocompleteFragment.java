// Stand-in for the old Places API's com.google.android.gms.location.places.ui.PlaceAutocompleteFragment
// (an android.app.Fragment; not served). Plain: a search field with no lookup (the service behind it
// is shut down). Stand-in entry points: selectPlace(place) and reportError(status) call the listener.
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
    private CharSequence text, hint;
    private EditText field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        field = new EditText(inflater.getContext());
        field.setSingleLine(true);
        field.setText(text);
        field.setHint(hint);
        return field;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener l) { listener = l; }

    public void setText(CharSequence t) {
        text = t;
        if (field != null) field.setText(t);
    }

    public void setHint(CharSequence h) {
        hint = h;
        if (field != null) field.setHint(h);
    }

    /** Stand-in entry point: the user picks this place. */
    public void selectPlace(Place place) {
        setText(place.getName());
        if (listener != null) listener.onPlaceSelected(place);
    }

    /** Stand-in entry point: the lookup fails. */
    public void reportError(Status status) { if (listener != null) listener.onError(status); }
}
