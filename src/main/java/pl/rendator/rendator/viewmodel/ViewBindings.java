/*
 * Static helpers for data binding and formatting: most adapters return early on a null view, then
 * turn values into widget state, icons, labels or formatted strings. bindGraph consumes
 * GraphViewModel's GraphData. It reuses the graph's first BaseSeries, or creates a styled bar
 * series once, then replaces the points and the x range. formatWithSpans splits a template on {}
 * and fills each gap from paired args of text and optional color. A test's speed is built from its
 * start-of-test signal readings through CellPolicy.
 */
package pl.rendator.rendator.viewmodel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.InverseBindingListener;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.text.DateFormat;
import java.util.List;

import app.log.AppLog;
import app.benchmark.tests.NetworkTest;
import app.model.Rating;

import pl.rendator.rendator.R;
import pl.rendator.rfcore.signal.connection.ConnectionType;
import pl.rendator.rfcore.signal.CellPolicy;
import pl.rendator.rfcore.signal.value.SignalValue;
import pl.rendator.rfcore.signal.NetworkType;

public class ViewBindings {
	static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	private static String getArgAsString(int id, Object[] args) {
		final Object arg = getArg(id, args);
		if (arg == null) {
			return null;
		}
		return arg.toString();
	}

	/**
	 * Null and UNKNOWN map to the ready label. Any kind not listed, such as YOUTUBE, falls through
	 * to the running label.
	 */
	private static int getCompositeTestLabel(NetworkTest.TestKind kind) {
		if (kind == null) { return R.string.converter_composite_test_ready; }
		switch (kind) {
			case UPLOAD:
				return R.string.converter_composite_test_upload;
			case DOWNLOAD:
				return R.string.converter_composite_test_download;
			case LATENCY:
				return R.string.converter_composite_test_latency;
			case UNKNOWN:
				return R.string.converter_composite_test_ready;
		}
		return R.string.converter_composite_test_running;
	}

	public static boolean sameInt(int a, int b) {
		return a == b;
	}

	public static boolean sameLong(long a, long b) {
		return a == b;
	}

	/**
	 * Null-safe equality used by SignalItem's setters. Two nulls are equal, and a non-null a
	 * decides through its own equals.
	 */
	public static boolean objectsEqual(Object a, Object b) {
		if (a == null) {
			return b == null;
		} else {
			return a.equals(b);
		}
	}

	public static boolean isWifi(ConnectionType con) {
		return con == ConnectionType.WIFI;
	}

	private static int maxInt(int a, int b) {
		if (b >= a) {
			return b;
		} else {
			return a;
		}
	}

	/**
	 * A null url returns before setOnClickListener, so any earlier listener stays attached. The
	 * url is parsed only on click, and a failing startActivity, for example when no app handles
	 * the URI, is logged instead of thrown.
	 */
	public static void bindOpenUrl(ImageButton button, String url) {
		if(button == null) return;
		if(url == null) return;
		button.setOnClickListener(v -> {
			Uri store = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, store);
			try {
				button.getContext().startActivity(intent);
			} catch (Exception e) {
				AppLog.debugWithThrowable("openUrl", "Cannot open url", e);
			}
		});
	}

	public static void setImageSelected(ImageView view, boolean selected) {
		if (view == null) return;
		view.setSelected(selected);
	}

	public static void runAnimation(ImageView view, Animation animation, boolean play) {
		if(view == null)
			return;
		if (!play) {
			view.clearAnimation();
		} else {
			view.startAnimation(animation);
		}
	}

	/**
	 * Acts only when the image drawable is an AnimationDrawable; any other drawable is left
	 * untouched.
	 */
	public static void setAnimationRunning(ImageView view, boolean running) {
		if (view == null) return;
		Drawable anim = view.getDrawable();
		if (!(anim instanceof AnimationDrawable)) return;
		AnimationDrawable animation = (AnimationDrawable) anim;
		if (!running) {
			animation.stop();
		} else {
			animation.start();
		}
	}

	// args come in pairs: args[2n] is the text, args[2n + 1] an optional color for it
	private static SpannableStringBuilder appendFormattedArg(SpannableStringBuilder b, int id, Object[] args) {
		// Doubling maps the gap number to its text slot, so gap 1 reads its text from args[2] and
		// its color from args[3].
		id *= 2;
		String value = getArgAsString(id, args);
		// A missing or null text appends nothing, leaving that gap empty.
		if (value == null) {
			return b;
		}
		// Only an Integer counts as a color. Any other type appends the text without a span.
		Integer color = getArgAsInteger(id + 1, args);
		if (color == null) {
			b.append(value);
		} else {
			appendSpan(b, value, new ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return b;
	}

	/**
	 * The span covers exactly the appended text: it starts at the length before appending and ends
	 * at the length after.
	 */
	public static SpannableStringBuilder appendSpan(SpannableStringBuilder b, CharSequence text, Object span, int flags) {
		int start = b.length();
		b.append(text);
		b.setSpan(span, start, b.length(), flags);
		return b;
	}

	public static void bindGraph(GraphView view, GraphData data) {
		if (view == null) return;
		BaseSeries<DataPointInterface> series = ensureBarSeries(view);
		// Null data or a null series becomes an empty array, which clears the bars.
		DataPointInterface[] values = data == null ? null : data.series, visible = values == null ? new DataPointInterface[0] : values;
		series.resetData(visible);
		// The max x is the last valid index, kept at 0 or above. Count 40 gives 39, and count 0
		// gives 0. A count above the array length is capped, so 150 with 100 points gives 99.
		int last = maxInt(0, Math.min(data == null ? 0 : data.count, visible.length) - 1);
		view.getViewport().setMaxX(last);
	}

	/**
	 * A new selection listener is attached on every bind and reports any selection to two-way
	 * binding. The value is located through the adapter, and the cast requires the adapter to be
	 * an ArrayAdapter that is already set.
	 */
	public static <T> void bindSpinner(final AppCompatSpinner spinner, T value, final InverseBindingListener listener) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				listener.onChange();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		if (value == null) return;
		spinner.setSelection(((ArrayAdapter)spinner.getAdapter()).getPosition(value), true);
	}

	public static Object getSelectedValue(AppCompatSpinner spinner) {
		return spinner.getSelectedItem();
	}

	public static void setVisible(View view, boolean visible) {
		if (view == null) return;
		// Hidden views use GONE, so they take no layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setMoodIcon(ImageView view, Rating rating) {
		if (view == null) return;
		view.setImageResource(moodIconRes(rating));
	}

	public static void setTypeIcon(ImageView view, NetworkTest.TestKind kind) {
		if (view == null) return;
		view.setImageResource(typeIconRes(kind));
	}

	public static void setTypeText(TextView view, NetworkTest.TestKind kind) {
		if (view == null) return;
		view.setText(getCompositeTestLabel(kind));
	}

	public static void setStatusText(TextView view, NetworkType status) {
		if (view == null) return;
		// A null status falls back to UNKNOWN's display name.
		view.setText((status == null ? NetworkType.UNKNOWN : status).displayName);
	}

	public static void setProgressText(TextView view, SignalValue<Integer, Integer> speed) {
		if (view == null) return;
		view.setText(speed == null ? "?" : speed.format());
	}

	public static <T> void setItems(AppCompatSpinner view, T[] items) {
		if (view == null) return;
		ArrayAdapter adapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, items);
		view.setAdapter(adapter);
	}

	/**
	 * Uses decimal units. Below 100000 bytes it shows kilobytes, so 50000 gives "50.00 kb", while
	 * 2500000 gives "2.50 Mb". A negative value shows a dash, and decimals follow the default
	 * locale.
	 */
	public static String formatSize(long bytes) {
		if (bytes < 0) return "-";
		long threshold = 100000;
		return bytes < threshold ? String.format("%.2f kb", bytes / 1000.0) : String.format("%.2f Mb", bytes / 1000000.0);
	}

	public static Spannable formatWithSpans(String format, Object... args){
		final SpannableStringBuilder b = new SpannableStringBuilder();
		// The arg for each chunk's index is appended after that chunk, including the last one.
		// "Speed {} of {}" splits into "Speed " and " of ", followed by gaps 0 and 1. split drops
		// trailing empty pieces, so "x{}" gives just "x" and still appends arg 0 after it.
		final String[] chunks = format.split("\\{\\}");
		int offset = 0;
		for (String chunk : chunks) {
			b.append(chunk);
			appendFormattedArg(b, offset, args);
			offset += 1;
		}
		return b;
	}

	/**
	 * Minutes are not folded into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
	 */
	public static String formatDuration(long millis) {
		if (millis < 0) return "-";
		long minutes = millis / 60000;
		long seconds = (millis / 1000) % 60;
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Dividing by 125 treats the value as bytes per second, since 125 bytes are 1000 bits. Values
	 * below 12500 show kbps, so 5000 gives "40.00 kbps", and 250000 gives "2.00 Mbps".
	 */
	public static String formatBitrate(long value) {
		if(value < 0)
			return "-";
		long threshold = 100 * 125;
		if(value < threshold)
			return String.format("%.2f kbps", value / 125.0);
		else
			return String.format("%.2f Mbps", value / 125000.0);
	}

	/**
	 * Milliseconds become seconds, so 1500 gives "1.50 s".
	 */
	public static String formatSeconds(long value) {
		if(value < 0)
			return "-";
		return String.format("%.2f s", (double)value / 1000);
	}

	/**
	 * Out-of-range ids give null, so a template with more gaps than args leaves the extra gaps
	 * empty.
	 */
	private static Object getArg(int id, Object[] args) {
		if (args.length <= id) return null;
		return args[id];
	}

	/**
	 * Returns the first series of any BaseSeries type, not only bar series, and that series is
	 * reused for the data.
	 */
	private static BaseSeries<DataPointInterface> findFirstBarSeries(GraphView graphView){
		List<Series> series = graphView.getSeries();
		if (series == null || series.size() == 0) return null;
		for (Series s : series){
			if (s instanceof BaseSeries){
				return (BaseSeries<DataPointInterface>) s;
			}
		}
		return null;
	}

	private static int moodIconRes(Rating rating) {
		if (rating == null) return R.drawable.ic_questionnarie;
		switch (rating) {
			case VERY_GOOD:
				return R.drawable.ic_face_very_good;
			case GOOD:
				return R.drawable.ic_face_good;
			case AVERAGE:
				return R.drawable.ic_face_average;
			case BAD:
				return R.drawable.ic_face_bad;
			case VERY_BAD:
				return R.drawable.ic_face_very_bad;
			default:
				return R.drawable.ic_questionnarie;
		}
	}

	private static int typeIconRes(NetworkTest.TestKind kind) {
		if (kind == null) return R.drawable.ic_active_data;
		switch (kind) {
			case UPLOAD:
				return R.drawable.ic_upload;
			case DOWNLOAD:
				return R.drawable.ic_download;
			case LATENCY:
				return R.drawable.ic_ping;
			default:
				return R.drawable.ic_active_data;
		}
	}

	private static Integer getArgAsInteger(int id, Object[] args) {
		final Object arg = getArg(id, args);
		if (arg == null) {
			return null;
		}
		if (!(arg instanceof Integer)) {
			return null;
		}
		return (Integer) arg;
	}

	/**
	 * Axis bounds and grid hiding are set only when the series is created, so they run once per
	 * GraphView. Later binds only replace the data.
	 */
	private static BaseSeries<DataPointInterface> ensureBarSeries(GraphView view){
		BaseSeries<DataPointInterface> series = findFirstBarSeries(view);
		if (series == null){
			series = new BarGraphSeries<>();
			series.setColor(view.getResources().getColor(R.color.performance_graph));
			view.addSeries(series);
			view.getViewport().setXAxisBoundsManual(true);
			view.getViewport().setMinX(0.0);
			view.getViewport().setMinY(0.0);
			final GridLabelRenderer grid = view.getGridLabelRenderer();
			grid.setGridStyle(GridLabelRenderer.GridStyle.NONE);
			grid.setHorizontalLabelsVisible(false);
			grid.setVerticalLabelsVisible(false);
		}
		return series;
	}

	/**
	 * A null test gives null, which setProgressText shows as "?". Otherwise the start-of-test GSM,
	 * LTE, RSRP and dBm readings go to CellPolicy, and selectBest chooses the value returned.
	 */
	public static SignalValue<Integer, Integer> computeSpeed(NetworkTest<?> test) {
		if (test == null) {
			return null;
		}
		return CellPolicy.fromValues(test.getStartGsmSignalStrength(),
				test.getStartLteSignalStrength(), test.getStartLteRsrp(),
				test.getStartDbm()).selectBest();
	}
}
