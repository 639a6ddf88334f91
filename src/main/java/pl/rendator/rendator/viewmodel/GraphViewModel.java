/*
 * Turns each update of a live network test into bar-graph data, using the mapper that
 * Transformations.map runs on every change. Latency tests supply their sent count and ping values,
 * and download or upload tests supply their current index and histogram. Both are stored through
 * update into shared fields. Every non-empty result hands out the same 100 reusable points, and
 * each point reads its y value from those fields only when the graph asks for it, so the newest
 * histogram is shown without copying it.
 */
package pl.rendator.rendator.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

import com.jjoe64.graphview.series.DataPointInterface;

import app.latency.ResultsReport;
import app.latency.NamedTask;
import app.latency.TestMetrics;
import app.benchmark.tests.SpeedTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.TestState;

public class GraphViewModel extends androidx.lifecycle.ViewModel {
	private static final GraphData EMPTY = new GraphData(null, 0);
	public final LiveData<GraphData> graphData;

	/**
	 * There are 100 fixed slots, so indices of 100 or more have no point. Only indices below count
	 * give a nonzero y.
	 */
	private DataPointInterface[] points = new ValuePoint[100];
	private int count;
	private long[] values;

	public GraphViewModel(LiveData<NetworkTest<? extends NamedTask>> test) {
		for (int i = 0; i < 100; ++i) {
			points[i] = new ValuePoint(i);
		}
		graphData = androidx.lifecycle.Transformations.map(test, new Function1<NetworkTest<? extends NamedTask>, GraphData>() {
			private boolean isPendingState(TestState state) {
				return state == TestState.NEW || state == TestState.UNKNOWN;
			}

			private boolean isUnusable(NetworkTest<? extends NamedTask> test) {
				return test == null || isPendingState(test.getState()) || test.getTest() == null;
			}

			@Override
			public GraphData invoke(NetworkTest<? extends NamedTask> test) {
				// A null test, a NEW or UNKNOWN state, or a missing inner test all give EMPTY,
				// whose hasData is false.
				if (isUnusable(test)) return EMPTY;
				switch (test.getKind()) {
					case LATENCY: {
						ResultsReport speedtest = ((LatencyTest) test).getTest();
						return update(speedtest.getSent(), speedtest.getPingValues());
					}
					case DOWNLOAD:
					case UPLOAD: {
						TestMetrics speedtest = (TestMetrics) ((SpeedTest) test).getTest();
						return update(speedtest.getCurrentIndex(), speedtest.getHistogram());
					}
				}
				// Any other kind ends here and shows an empty graph.
				return EMPTY;
			}
		});
	}

	private GraphData update(int count, long[] histogram) {
		this.count = count;
		this.values = histogram;
		return new GraphData(points, count);
	}

	// Graph point whose y value is read from the current histogram
	private class ValuePoint implements DataPointInterface {
		private int index;

		ValuePoint(int ix) {
			this.index = ix;
		}

		private long clampNonNegative(long value) {
			if (value < 0) {
				return (long) 0;
			}
			return value;
		}

		@Override
		public double getX() {
			return index;
		}

		@Override
		public double getY() {
			if (values == null) return 0.0;
			// Indices at or beyond count read as 0: count 3 shows values[0..2] and flattens the
			// rest. Negative samples are clamped to 0.
			if (index >= count) return 0.0;
			return clampNonNegative(values[index]);
		}
	}

}
