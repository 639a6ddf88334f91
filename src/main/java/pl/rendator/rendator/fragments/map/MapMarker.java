/*
 * Immutable map cluster item that carries a position plus a label, network technology, level and
 * grade describing the marker.
 */
package pl.rendator.rendator.fragments.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import pl.rendator.rfcore.signal.NetworkType;

public class MapMarker implements ClusterItem {
	
	private final LatLng position;
	private final String label;
	private final NetworkType technology;
	private final int level;
	private final int grade;

	/**
	 * The coordinates are wrapped into a LatLng once here, so getPosition returns the same object
	 * on every call.
	 */
	public MapMarker(double latitude, double longitude, String label, NetworkType technology, int level, int grade) {
		this.position = new LatLng(latitude, longitude);
		this.label = label;
        this.technology = technology;
        this.level = level;
        this.grade = grade;
	}

	/**
	 * Both cluster-item text fields, snippet and title, are null, so the marker supplies no title
	 * or snippet text of its own.
	 */
	@Override
	public String getSnippet() {
		return null;
	}

    public int getGrade() {
        return grade;
    }

    public int getLevel() {
        return level;
    }

    public NetworkType getTechnology() {
        return technology;
    }

    public String getLabel() {
        return label;
    }

    @Override
	public LatLng getPosition() {
		return this.position;
	}

	@Override
	public String getTitle() {
		return null;
	}

}
