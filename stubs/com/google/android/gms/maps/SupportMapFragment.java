/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps.SupportMapFragment).
 * Google Maps needs Google Play services, which the Robolectric host lacks: this fragment shows
 * nothing, and its map is the stand-in GoogleMap, handed out as a ready map is.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Calls back on the main thread once this call has returned, with the fragment's one map; a
     * fragment no longer on screen has no map to hand out.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isAdded()) {
                return;
            }
            if (map == null) {
                map = new GoogleMap(requireContext().getApplicationContext());
            }
            callback.onMapReady(map);
        });
    }

    @Override
    public void onDestroy() {
        // The map's location layer stops with its view.
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        super.onDestroy();
    }
}
