/*
 * Shows a Google Places autocomplete fragment from the gogo layout and only logs the chosen place
 * name, or the error status when the lookup fails.
 */
package com.meltatec.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.meltatec.android.R;
import com.meltatec.android.utlis.LogUtils;

public class GoogleMapActivity extends AppCompatActivity {
    public String address = "获取不到地址 \n";

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gogo);
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // The fragment must exist in the layout, or this call fails; the listener only logs, so
        // nothing is passed back to a caller.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LogUtils.logInfo("Place: " + place.getName());

            }

            @Override
            public void onError(Status status) {
                LogUtils.logInfo("An error occurred: " + status);
            }
        });
    }




    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }



}
