/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps.SupportMapFragment).
 * Google Maps needs Google Play services, which the Robolectric host lacks: this fragment shows
 * nothing and its map never becomes ready.
 */
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Without Play services there is no map to hand over, so the callback is never called.
    }
}
