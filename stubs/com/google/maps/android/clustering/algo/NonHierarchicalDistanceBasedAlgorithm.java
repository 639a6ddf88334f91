/*
 * Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm
 * (com.google.maps.android.clustering.algo), which the registry does not serve: the clustering
 * algorithm a ClusterManager is set to use. See ClusterManager.
 */
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
}
