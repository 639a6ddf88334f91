/*
 * Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering.ClusterItem),
 * which the registry does not serve: an item placed on the map at a position.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
