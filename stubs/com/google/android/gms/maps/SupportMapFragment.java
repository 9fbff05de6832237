// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (not served): a fragment
// with a blank view and one GoogleMap stand-in; getMapAsync calls onMapReady at once.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setBackgroundColor(Color.LTGRAY);
        return v;
    }

    /**
     * Calls onMapReady before returning; Google Maps calls it later, once the map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) { callback.onMapReady(map); }
}
