package pl.rendator.rendator.viewmodel;

import com.jjoe64.graphview.j.c_2;

public class GraphData {
	public final c_2[] series;
	public final int count;
	public final boolean hasData;

	public GraphData(c_2[] series, int count) {
		this.series = series;
		this.count = count;
		// hasData needs both a non-null series array and a positive count.
		this.hasData = series != null && count > 0;
	}
}
