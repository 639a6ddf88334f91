package pl.rendator.rendator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.TestState;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.impl.MeasurementDao;
import app.ranking.RankingFetcher;
import pl.rendator.rendator.MainActivity;
import pl.rendator.rendator.PhoneHost;
import pl.rendator.rendator.R;
import pl.rendator.rendator.fragments.map.MapMarker;
import pl.rendator.rendator.widget.TrackingButton;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.connection.ConnectionType;

/**
 * The Coverage map, shown at the app's start, once its map is ready: what MainFragment puts on the
 * map and around it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverageMapTest {
    private static final double LAT = 52.2297, LNG = 21.0122;
    private MainActivity activity;
    private MainFragment screen;

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String field) {
        return (T) ReflectionHelpers.getField(owner, field);
    }

    private static boolean until(BooleanSupplier done) {
        return PhoneHost.await(done, 30000);
    }

    @Before
    public void start() {
        PhoneHost.boot();
        activity = PhoneHost.launch();
        screen = shown();
    }

    /** The screen on show, once setupMap has built its cluster. */
    private MainFragment shown() {
        MainFragment shown = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(until(() -> get(shown, "clusterReady")));
        return shown;
    }

    /** The user opens another screen and comes back to the map. */
    private MainFragment reopen() {
        activity.onNavigationDrawerItemSelected(1);
        PhoneHost.idle(100);
        activity.onNavigationDrawerItemSelected(0);
        PhoneHost.idle(100);
        return shown();
    }

    private LatLng target() {
        return ((GoogleMap) get(screen, "googleMap")).getCameraPosition().target;
    }

    /** A fix a second after the last, which the map's listener takes. */
    private static void fixLater(double lat, double lng) throws InterruptedException {
        // MainFragment takes one fix a second, by the wall clock.
        Thread.sleep(1100);
        PhoneHost.fix(lat, lng);
        PhoneHost.idle(100);
    }

    @Test
    public void rowsTheLoggingServiceWroteAreClusterItems() {
        PhoneHost.fix(LAT, LNG);
        MeasurementDao rows = Bootstrap.instance.getMeasurementDao();
        assertTrue(until(() -> rows.count() > 0));
        screen = reopen();
        List<MapMarker> items = get(get(screen, "clusterManager"), "items");
        assertTrue(items.stream().anyMatch(i -> i.getPosition().latitude == LAT && i.getPosition().longitude == LNG));
        // MapClusterRenderer styled the item's marker.
        List<MarkerOptions> markers = get(get(screen, "googleMap"), "markers");
        assertTrue(markers.stream().anyMatch(m -> ((String) get(m, "snippet")).matches(".* / -9[456] dBm")));
        // Back from the home screen, the cluster holds each stored row once.
        PhoneHost.home(activity);
        PhoneHost.returnTo(activity);
        assertTrue(items.size() <= rows.count());
    }

    @Test
    public void lastSpeedTestIsAMarkerAtItsStart() throws Exception {
        CompositeTest test = new CompositeTest();
        test.setStartPosLatitude(50.0614);
        test.setStartPosLongitude(19.9366);
        test.setStartConType(ConnectionType.MOBILE);
        test.setStartNetType(NetworkType.LTE);
        test.setStartNetOperator(PhoneHost.operator);
        test.setState(TestState.FINISHED);
        // As TestManager records a finished test.
        test.setHistory(Bootstrap.instance.getConfigManager().getState().getHandlers());
        screen = reopen();
        MarkerOptions marker = get(get(screen, "reportMarker"), "options");
        assertEquals(50.0614, ((LatLng) get(marker, "position")).latitude, 0);
        assertEquals(19.9366, ((LatLng) get(marker, "position")).longitude, 0);
    }

    @Test
    public void cameraFollowsFixesOnlyWhileTracking() throws Exception {
        PhoneHost.fix(LAT, LNG);
        PhoneHost.idle(100);
        assertEquals(LAT, target().latitude, 0);
        TrackingButton tracking = screen.getView().findViewById(R.id.tracking_button);
        tracking.performClick();
        tracking.performClick();
        assertEquals(TrackingButton.TrackingState.TRACKING, tracking.getState());
        fixLater(LAT + 0.01, LNG);
        assertEquals(LAT + 0.01, target().latitude, 0);
        tracking.performClick();
        fixLater(LAT + 0.02, LNG);
        assertEquals(LAT + 0.01, target().latitude, 0);
    }

    @Test
    public void layerButtonShowsTheRankingTilesAndTheLegend() {
        screen.getView().findViewById(R.id.layer_measurement).performClick();
        PhoneHost.idle(100);
        Map<String, byte[]> tiles = get(get(screen, "googleMap"), "tiles");
        assertTrue(until(() -> !tiles.isEmpty()));
        String tile = tiles.keySet().iterator().next();
        assertTrue(tile, tile.contains("/getrankings/tile/") && tile.endsWith("/1/1/1/sllpgm/0/0"));
        TextView legend = screen.getView().findViewById(R.id.legend_signal_value);
        assertTrue(legend.isShown());
        assertEquals(activity.getString(R.string.ranking_all_operators), legend.getText().toString());
    }

    /** A result on the Parse server at this place, with the operator's signal, which the ranking service counts. */
    private static CompletableFuture<Boolean> saveResult(double lat, double lng, int dbm, String operator, String name) {
        LatencyTest result = new LatencyTest();
        result.setStartPosLatitude(lat);
        result.setStartPosLongitude(lng);
        result.setStartDbm(dbm);
        result.setStartNetOperator(operator);
        result.setStartNetOperatorName(name);
        return CompletableFuture.supplyAsync(() -> ParseHelper.saveObject(result));
    }

    @Test
    public void rankingPopupListsEachOperatorBestFirstThenAllOperators() {
        // A place of its own, away from the other tests' results, with results of two operators.
        double lat = -50 + 80 * Math.random(), lng = -150 + 150 * Math.random();
        CompletableFuture<Boolean> own = saveResult(lat, lng, -95, PhoneHost.operator, PhoneHost.operatorName);
        CompletableFuture<Boolean> other = saveResult(lat, lng, -85, "26002", "Other Mobile");
        assertTrue(PhoneHost.await(() -> own.isDone() && other.isDone(), 20000) && own.join() && other.join());
        // The camera's move to the first fix fetches the ranking of the view.
        PhoneHost.fix(lat, lng);
        screen.getView().findViewById(R.id.ranking_button).performClick();
        PopupWindow popup = get(screen, "rankingPopup");
        assertTrue(popup.isShowing());
        ListAdapter rows = ((ListView) popup.getContentView().findViewById(R.id.operator_list)).getAdapter();
        List<String> expected = List.of("Other Mobile", PhoneHost.operatorName, activity.getString(R.string.ranking_all_operators));
        assertTrue(until(() -> expected.equals(IntStream.range(0, rows.getCount())
                .mapToObj(i -> ((RankingFetcher.RankingEntry) rows.getItem(i)).name).collect(Collectors.toList()))));
        assertEquals("Other Mobile", ((TextView) screen.getView().findViewById(R.id.best_value)).getText().toString());
    }

    @Test
    public void headerNamesTheOperatorTheLoggingServiceReads() {
        TextView operator = screen.getView().findViewById(R.id.operator_value);
        assertTrue(until(() -> PhoneHost.operatorName.equals(operator.getText().toString())));
    }
}
