/*
 * Stand-in for android-maps-utils' Cluster (com.google.maps.android.clustering.Cluster): a group
 * of items drawn as one marker.
 */
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    Collection<T> getItems();
}
