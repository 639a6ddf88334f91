/*
 * Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm
 * (com.google.maps.android.clustering.algo), which the registry does not serve: the clustering
 * algorithm a ClusterManager is set to use. See ClusterManager.
 */
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
    /** The size of a cluster's square on the map, in dp at the zoom clustered for. */
    private static final int MAX_DISTANCE = 100;

    /**
     * Each item not yet in a cluster starts one, at its own position, with every item not yet in a
     * cluster whose Mercator point lies in the square around it.
     */
    public Set<Cluster<T>> getClusters(Collection<T> items, float zoom) {
        double half = MAX_DISTANCE / (512 * Math.pow(2, (int) zoom));
        Set<T> taken = new HashSet<>();
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (T candidate : items) {
            if (taken.contains(candidate)) {
                continue;
            }
            double[] center = point(candidate);
            List<T> near = new ArrayList<>();
            for (T item : items) {
                double[] p = point(item);
                if (!taken.contains(item) && Math.abs(p[0] - center[0]) <= half && Math.abs(p[1] - center[1]) <= half) {
                    taken.add(item);
                    near.add(item);
                }
            }
            LatLng position = candidate.getPosition();
            clusters.add(new Cluster<T>() {
                @Override
                public LatLng getPosition() {
                    return position;
                }

                @Override
                public Collection<T> getItems() {
                    return near;
                }
            });
        }
        return clusters;
    }

    /** The item's Mercator point on a world of width 1. */
    private static double[] point(ClusterItem item) {
        double latitude = Math.toRadians(item.getPosition().latitude);
        return new double[]{item.getPosition().longitude / 360, Math.log(Math.tan(Math.PI / 4 + latitude / 2)) / (2 * Math.PI)};
    }
}
