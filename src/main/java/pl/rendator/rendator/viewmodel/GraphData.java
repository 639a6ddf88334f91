/*
 * Holds the graph points together with how many of them are valid; hasData is true only when a
 * series exists and count is positive.
 */
package pl.rendator.rendator.viewmodel;

import com.jjoe64.graphview.series.DataPointInterface;

public class GraphData {
	public final DataPointInterface[] series;
	public final int count;
	public final boolean hasData;

	public GraphData(DataPointInterface[] series, int count) {
		this.series = series;
		this.count = count;
		this.hasData = series != null && count > 0;
	}
}
