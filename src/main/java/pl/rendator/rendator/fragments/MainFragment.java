/*
 * Shows live radio readings, a clustered map of measurement points, an optional ranking tile
 * overlay and a popup list of operators ranked for the visible map area. onCreateView binds the
 * views, builds the popup and adapter, and observes the signal store. onResume registers a
 * broadcast receiver whose events add live samples and call refreshViews, which in turn calls
 * requestMap until the map is obtained and the cluster is built. Once clusterReady is true, camera
 * moves call refreshCluster, which asks RankingFetcher for a ranking; rankingCallback fills the
 * adapter and the best-operator label. The layer button, the operator list and the technology
 * toggles all share selectedOperator, the three technology flags and the session's map signal
 * layer setting, and each change ends in updateOverlay.
 */
package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import app.ConfigManager;
import app.model.Report;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.UploadTest;
import app.convert.ContextConverter;
import app.data.cursor.CloseableIterator;
import app.log.AppLog;
import app.parse.Bootstrap;
import app.parse.ViewBinder;
import app.permission.PermissionType;
import app.ranking.RankingTestType;
import app.ranking.RankingFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.rendator.rendator.R;
import pl.rendator.rendator.fragments.map.MapMarker;
import pl.rendator.rendator.util.Converters;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.map.RankingsTileProvider;
import pl.rendator.rendator.widget.LayerButton;
import pl.rendator.rendator.widget.TrackingButton;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.LocationInfo;
import pl.rendator.rfcore.signal.OperatorNameFunctions;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.value.AsuValue;
import pl.rendator.rfcore.signal.value.SignalValue;

/**
 * The state below is tied to one map instance at a time; a new map from requestMap resets
 * clusterReady, locationCentered and tileOverlay before setup runs again.
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = MainFragment.class.getSimpleName();

    private ImageView bestValueImage, coverageValueImage;
    private TextView networkNameValue, coverageValueText, bestValue;
    private AnimationDrawable bestAnimation, rankingAnimation;
    private LinearLayout bestLayout;
    private ImageButton rankingButton;
    private PopupWindow rankingPopup;
    private ListView operatorList;
    private LinearLayout legendDownload, legendSignal, legendUpload, legendPing;
    private TextView legendDownloadValue, legendSignalValue, legendUploadValue, legendPingValue;
    private TextView rankingHeader, rankingColumn1, rankingColumn2, rankingColumn3;
    private OperatorAdapter operatorAdapter;
    /**
     * Starts as an all-operators entry built in onCreateView with code "0", so hasSelectedOperator
     * is true before the user picks anything; later set only by selectOperator.
     */
    private RankingFetcher.RankingEntry selectedOperator;
    private TextView operatorValue;
    private TextView lacValue, cidValue, lacLabel, cidLabel;
    private ToggleButton layerToggle;
    private LayerButton layerButton;
    private TrackingButton trackingButton;
    private AdView adView;

    /**
     * lastLocation is written only by the throttled my-location listener; locationCentered stays
     * false until the first accepted fix for the current map has centered the camera.
     */
    private Location lastLocation;
    private boolean locationCentered;

    private pl.rendator.rfcore.signal.SignalStore signalStore;
    private LocalBroadcastManager localBroadcastManager;
    private pl.rendator.rfcore.signal.SignalMonitor signalSource;
    /**
     * Both feed updateBestLabel: rankingCallback sets them from a loaded ranking, and
     * refreshCluster resets them when a fetch reports that old results must be cleared.
     */
    private boolean operatorsUnavailable;
    private String bestOperatorName;
    /**
     * Technology filters passed both to the ranking fetch and to the tile provider; they start
     * true in onCreateView and change only through the toggles on the last popup row.
     */
    private boolean gsmEnabled;
    private boolean umtsEnabled;
    private boolean lteEnabled;
    /**
     * True once setupCluster has created clusterManager and the map listeners; updateMarkers,
     * updateOverlay and refreshCluster do nothing while it is false.
     */
    private boolean clusterReady;
    /**
     * Starts true; moveCamera refuses to start while it is false. An animation's onFinish sets it
     * false, and the camera-change listener then takes the next change as automatic and sets it
     * back to true.
     */
    private boolean cameraIdle = true;

    private com.google.android.gms.maps.SupportMapFragment mapFragment;
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Always replaced together in updateOverlay and cleared together in clearOverlay, so a
     * non-null provider describes the overlay currently on the map.
     */
    private TileOverlay tileOverlay;
    private RankingsTileProvider tileProvider;

    private ClusterManager<MapMarker> clusterManager;
    /**
     * One marker for the latest composite test and one for the latest report; each is removed
     * before it is re-added so that at most one of each is on the map.
     */
    private com.google.android.gms.maps.model.Marker reportMarker;
    private com.google.android.gms.maps.model.Marker secondReportMarker;
    /**
     * Time in milliseconds of the last accepted location update; starts at zero, so the first
     * update always passes the one-second throttle.
     */
    private long lastLocationTime;

    @Override
    protected String getTitle() {
        return "Main Page";
    }


    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Registered in onResume for "newGsmData" and "newGsmSignal". Every event refreshes the views,
     * but only "newGsmData" with an initialized session adds a sample to the map.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Batching state for reclustering; lastEventTime starts at the receiver's creation time,
        // so the time rule counts from then until the first flush.
        private int eventCount;
        private long lastEventTime = new Date().getTime();

        @Override
        public void onReceive(Context context, Intent intent) {
            final ConfigManager.SessionState session = getListener().getStats();
            final Measurement signal;
            signal = signalSource.getSignalData();
            // requestMap runs before the sample is added so that map and cluster setup can start
            // on the first data event.
            if (session.isInitialized() && intent.getAction().equals("newGsmData")) {
                requestMap();
                // clusterManager stays null until setupCluster has run, and signal data can be
                // absent, so either case skips the sample without failing.
                if (clusterManager != null && signal != null) {
                    final LocationInfo position = signal.getLocation();
                    final NetworkType networkType = signal.getNetwork().getNetworkType().getValue();
                    // networkCode holds the strength value read from the measurement, which
                    // becomes the marker's level.
                    final Integer networkCode = signal.getSignal().getStrength().getValue();
                    final String label = signal.getNetwork().getNetworkOperator().getRawValue();
                    addSample(position, networkType, label, networkCode);
                }
            }
            refreshViews();
        }

        // Drops the sample when the position is unusable, when type or value is missing, or when
        // no grade can be derived; otherwise adds one marker and counts it toward the next flush.
        private void addSample(LocationInfo position, NetworkType networkType, String label, Integer networkCode) {
            if (!hasValidPosition(position)) {
                return;
            }
            if (networkType == null || networkCode == null) {
                return;
            }

            // The converter maps a technology and strength to a grade; a null grade means the pair
            // cannot be placed on the scale, so the sample is skipped.
            final Integer grade = Converters.signalLevelConverter.convert(networkType, networkCode);
            if (grade == null) {
                return;
            }
            // addItem only registers the marker; it is drawn when flush calls cluster().
            clusterManager.addItem(new MapMarker(
                            position.getLatitude().getRawValue(), position.getLongitude().getRawValue(),
                            label,
                            networkType,
                            networkCode,
                            grade
                    )
            );
            // Starting right after a flush, the eleventh accepted sample makes eventCount 11 and
            // triggers a flush. The time rule is checked only when a sample arrives, so a quiet
            // stream never flushes by itself.
            eventCount += 1;
            if (shouldFlush()) {
                flush();
            }
        }

        // Re-cluster after more than 10 new samples or 5 seconds since the last pass
        private boolean shouldFlush() {
            if (eventCount > 10) {
                return true;
            }
            if (new Date().getTime() - lastEventTime > 5000) {
                return true;
            }
            return false;
        }

        // Both counters reset before clustering so the next batch is measured from this pass.
        private void flush() {
            eventCount = 0;
            lastEventTime = new Date().getTime();
            clusterManager.cluster();
        }
    };

    /**
     * Any exception thrown while starting the activity, such as when no activity resolves the
     * intent, is logged and swallowed instead of reaching the caller.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e1) {
            AppLog.errorWithThrowable(TAG, "Start activity exception", e1);
        }
    }

    /**
     * Called from the receiver, onResume and rankingCallback; besides updating the labels it
     * retries map setup through requestMap and syncs the ad view with the session.
     */
    private void refreshViews() {
        final ConfigManager.SessionState session = getListener().getStats();
        Measurement signal;
        signal = signalSource.getSignalData();
        ViewBinder.setTextSafe(operatorValue, OperatorNameFunctions.operatorNameFunction.convert(signal));
        updateBestLabel();
        requestMap();
        updateAds(session);
    }

    /**
     * Hides the ad when there is no session or auto-update is off. It loads a new ad only on the
     * GONE-to-VISIBLE transition, so repeated refreshes while already visible do not request more
     * ads.
     */
    private void updateAds(ConfigManager.SessionState session) {
        if (session == null || !session.shouldAutoUpdate()) {
            if (adView.getVisibility() == View.VISIBLE) {
                adView.setVisibility(View.GONE);
            }
            return;
        }
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Three outcomes: a known best operator is shown as text; while a ranking fetch runs and none
     * is known, the loading animation is shown; otherwise, including when operatorsUnavailable is
     * true, the label shows "?".
     */
    private void updateBestLabel() {
        final RankingFetcher ranking = getListener().getStats().getStorage();
        if (!operatorsUnavailable) {
            if (bestOperatorName != null) {
                bestValue.setVisibility(View.VISIBLE);
                bestValueImage.setVisibility(View.GONE);
                // The animation is stopped whenever the image is hidden, so it does not keep
                // running while out of sight.
                bestAnimation.stop();
                ViewBinder.setTextSafe(bestValue, bestOperatorName);
                return;
            } else if (ranking.isRunning()) {
                bestValue.setVisibility(View.GONE);
                bestValueImage.setVisibility(View.VISIBLE);
                bestAnimation.start();
                // rankingAnimation is started by rankingCallback when a non-empty ranking arrives
                // and is stopped here while a new one loads.
                rankingAnimation.stop();
                return;
            }
        }
        bestValue.setVisibility(View.VISIBLE);
        bestValueImage.setVisibility(View.GONE);
        bestAnimation.stop();
        ViewBinder.setTextSafe(bestValue, "?");
    }

    /**
     * Maps null and OFF to SIGNAL and returns any other state unchanged, e.g. OFF gives SIGNAL and
     * DOWNLOAD gives DOWNLOAD, so the legend, popup headers and ranking fetch always have a
     * concrete layer.
     */
    private static RankingTestType effectiveLayer(RankingTestType state) {
        if (state == null || state == RankingTestType.OFF) {
            return RankingTestType.SIGNAL;
        }
        return state;
    }

    /**
     * Registration here is paired with the unregister in onPause. updateMarkers reloads stored
     * points but does nothing until the cluster exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newGsmData");
        intentFilter.addAction("newGsmSignal");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        refreshViews();
        updateMarkers();
    }


    /**
     * The legend always follows the effective layer, even before the cluster exists. The tile
     * overlay is shown only when the session's map signal layer is on and an operator with a code
     * is selected, and it is rebuilt only when the operator, layer or a technology flag differs
     * from the current provider.
     */
    private void updateOverlay() {
        final RankingTestType layerState = layerButton.getState();
        final RankingTestType effectiveLayer = effectiveLayer(layerState);
        updateLegendVisibility(effectiveLayer);
        if (!clusterReady) {
            return;
        }
        final ConfigManager.SessionState session = getListener().getStats();
        final boolean showMap = session.isMapSignalLayer();
        final boolean hasOperator = hasSelectedOperator();
        String legendName = "";
        if (showMap && hasOperator) {
            // Uses the raw layer state, not effectiveLayer; a null command or operator returns
            // here without clearing an existing overlay or changing the legend text.
            final String layer = RankingTestType.commandOf(layerState);
            if (selectedOperator == null || layer == null) {
                return;
            }
            // The three technology flags are compared with the provider's getters in the same
            // order they were passed to its constructor; if nothing differs, the existing overlay
            // and legend text are kept.
            final boolean refresh = (tileProvider == null)
                    || (!selectedOperator.code.equals(tileProvider.getKey()))
                    || (!layer.equals(tileProvider.getRegion()))
                    || (gsmEnabled != tileProvider.isRanked())
                    || (umtsEnabled != tileProvider.isGlobal())
                    || (lteEnabled != tileProvider.isFiltered());
            if (!refresh) {
                return;
            }
            // The old overlay is removed first so only one ranking overlay is ever on the map.
            clearOverlay();
            tileProvider = new RankingsTileProvider(
                    255,
                    255,
                    selectedOperator.code,
                    layer,
                    gsmEnabled,
                    umtsEnabled,
                    lteEnabled);
            tileOverlay = googleMap.addTileOverlay(
                    new TileOverlayOptions().tileProvider(tileProvider));
            // The legend shows the selected operator's name only when an overlay was just built;
            // the else branch leaves it empty.
            legendName = selectedOperator.name;
        } else {
            clearOverlay();
        }
        setLegendValues(legendName);
    }


    /**
     * Both the entry and its code must be present, since updateOverlay compares and passes the
     * code.
     */
    private boolean hasSelectedOperator() {
        return (selectedOperator != null) && (selectedOperator.code != null);
    }

    /**
     * All four labels get the same text; updateLegendVisibility decides which one is visible.
     */
    private void setLegendValues(String operatorName) {
        ViewBinder.setTextSafe(legendDownloadValue, operatorName);
        ViewBinder.setTextSafe(legendSignalValue, operatorName);
        ViewBinder.setTextSafe(legendUploadValue, operatorName);
        ViewBinder.setTextSafe(legendPingValue, operatorName);

    }

    /**
     * Does nothing when no overlay exists; nulling the provider makes the next updateOverlay see
     * tileProvider == null and rebuild.
     */
    private void clearOverlay() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
            tileProvider = null;
        }
    }

    /**
     * Rebuilds the map from every stored measurement: points with an unusable position or a
     * missing strength are skipped, the remaining ones replace all cluster items, and then markers
     * for the latest composite test and latest report are placed on top.
     */
    private void updateMarkers() {
        if (!clusterReady) {
            return;
        }
        CloseableIterator<Measurement> signals = Bootstrap.instance.getMeasurementDao().getAll();
        List<MapMarker> markers = new ArrayList<>();
        try {
            while (signals.hasNext()) {
                final Measurement signal = signals.next();
                final LocationInfo position = signal.getLocation();
                if (!hasValidPosition(position)) {
                    continue;
                }
                final SignalState signalState = signal.getNetwork();
                final SignalValue<Integer, Integer> signalStrength = signal.getSignal().getStrength();
                if (signalStrength != null && !signalStrength.isMissing()) {
                    final NetworkType networkType = signalState.getNetworkType().getValue();
                    markers.add(new MapMarker(
                                    position.getLatitude().getValue(), position.getLongitude().getValue(),
                                    signalState.getNetworkOperator().getValue(),
                                    networkType,
                                    signalStrength.getValue(),
                                    Converters.signalLevelConverter.convert(networkType, signalStrength.getValue())
                            )
                    );
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            signals.close();
        }
        // Clearing before adding keeps live samples already added by the receiver from appearing
        // twice.
        AppLog.debug(TAG, "Added " + markers.size() + " points");
        // The stored points replace the cluster's items before reclustering.
        clusterManager.clearItems();
        clusterManager.addItems(markers);
        clusterManager.cluster();
        // getLast gives the most recent result of each handler or null; no test marker is drawn
        // when no composite test exists.
        final CompositeTest lastCompositeTest = getListener().getStats().getHandlers().get(CompositeTest.class).getLast();
        if (lastCompositeTest != null) {
            // Any failure while formatting or adding the marker is logged and not rethrown, so the
            // report marker below is still attempted.
            try {
                if (reportMarker != null) {
                    reportMarker.remove();
                }

                LatencyTest lastLatencyTest = getListener().getStats().getHandlers().get(LatencyTest.class).getLast();
                DownloadTest lastDownloadTest = getListener().getStats().getHandlers().get(DownloadTest.class).getLast();
                UploadTest lastUploadTest = getListener().getStats().getHandlers().get(UploadTest.class).getLast();

                final Pair<Integer, String> op = Converters.operatorOrNetworkConverter.convert(getActivity(), lastCompositeTest);
                final String networkType = Converters.networkTypeConverter.convert(getActivity(), lastCompositeTest);
                Pair<String, String> latencyResult = Converters.latencyConverter.convert(getActivity(), lastLatencyTest);
                // Each converter returns a value and unit pair that is joined with a space, e.g. a
                // pair ("12", "ms") becomes "12 ms".
                final String latency = String.format("%s %s", latencyResult.first, latencyResult.second);
                final ContextConverter speedConverter = Converters.speedConverter;
                // The shared converter is declared without type arguments, so its result is cast
                // to the string pair used by the snippet.
                Pair<String, String> downloadResult = (Pair<String, String>) speedConverter.convert(getActivity(), lastDownloadTest);
                final String download = String.format("%s %s", downloadResult.first, downloadResult.second);
                Pair<String, String> uploadResult = (Pair<String, String>) speedConverter.convert(getActivity(), lastUploadTest);
                final String upload = String.format("%s %s", uploadResult.first, uploadResult.second);

                // The title combines the operator text (op.second) and the network type through a
                // string resource; the snippet lists latency, download and upload separated by
                // slashes.
                final String title = String.format(
                        getString(R.string.operator_type_title), op.second, networkType);
                final String snippet = String.format("%s / %s / %s", latency, download, upload);

                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(
                                lastCompositeTest.getStartPosLatitude(),
                                lastCompositeTest.getStartPosLongitude()
                        ))
                        .icon(BitmapDescriptorFactory.fromResource(
                                R.drawable.ic_test
                        ))
                        .title(title)
                        .snippet(snippet);
                reportMarker = googleMap.addMarker(marker);
            } catch (Exception e1) {
                AppLog.errorWithThrowable(TAG, "Error adding report marker ", e1);
            }
        }
        // Placed at the report's own coordinates, with the category label as title and the place
        // label as snippet, both read from string resources.
        final Report report = getListener().getStats().getHandlers().get(Report.class).getLast();
        if (report != null) {
            try {
                if (secondReportMarker != null) {
                    secondReportMarker.remove();
                }
                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(
                                report.getLatitude(),
                                report.getLongitude()
                        ))
                        .icon(BitmapDescriptorFactory.fromResource(
                                R.drawable.ic_raport
                        ))
                        .title(getString(report.getCategory().getLabelRes()))
                        .snippet(getString(report.getPlace().getLabelRes()));
                secondReportMarker = googleMap.addMarker(marker);
            } catch (Exception e1) {
                AppLog.errorWithThrowable(TAG, "Error adding report marker", e1);
            }
        }
    }

    // 999 stands for a missing coordinate
    private boolean isValidCoordinate(double longitude, double latitude) {
        return longitude != 999 && latitude != 999;
    }


    /**
     * A position is usable only when it exists, neither coordinate is missing, and neither raw
     * value is the sentinel; note that isValidCoordinate takes longitude first.
     */
    private boolean hasValidPosition(LocationInfo position) {
        return position != null &&
                !position.getLatitude().isMissing() &&
                !position.getLongitude().isMissing() &&
                isValidCoordinate(position.getLongitude().getRawValue(), position.getLatitude().getRawValue());
    }

    /**
     * Driven by the signal store's strength observer; null shows the no-coverage icon and "?",
     * otherwise e.g. -95 shows as "-95 dBm".
     */
    private void updateSignalView(Integer strength) {
        ViewBinder.setImageResourceSafe(coverageValueImage, coverageIcon(strength));
        ViewBinder.setTextSafe(coverageValueText, strength == null ? "?" : (strength + " dBm"));
    }

    /**
     * Strict comparisons give these bands: below -101 is 1, -101 to -90 is 2, -89 to -78 is 3, -77
     * to -66 is 4, and -65 or above is 5. For example -95 fails the first test and passes the
     * second, so it gets ic_coverage2.
     */
    private int coverageIcon(Integer strength) {
        if (strength == null) {
            return R.drawable.ic_nocoverage;
        }
        if (strength < -101) {
            return R.drawable.ic_coverage1;
        }
        if (strength < -89) {
            return R.drawable.ic_coverage2;
        }
        if (strength < -77) {
            return R.drawable.ic_coverage3;
        }
        if (strength < -65) {
            return R.drawable.ic_coverage4;
        }
        return R.drawable.ic_coverage5;
    }

    /**
     * A null cell or a TAC equal to Integer.MAX_VALUE is treated as unknown, and all four views
     * fall back to "?", "LAC", "?" and "CID"; otherwise the value views show TAC and NCI and the
     * label views show operator name and MCC/MNC.
     */
    private void updateCellView(CellStrategy cell) {
        ViewBinder.setTextSafe(lacValue, (cell == null) || (cell.getTac() == Integer.MAX_VALUE) ? "?" : cell.getTac());
        ViewBinder.setTextSafe(lacLabel, (cell == null) || (cell.getTac() == Integer.MAX_VALUE) ? "LAC" : cell.getOperatorName());
        ViewBinder.setTextSafe(cidValue, (cell == null) || (cell.getTac() == Integer.MAX_VALUE) ? "?" : cell.getNci());
        ViewBinder.setTextSafe(cidLabel, (cell == null) || (cell.getTac() == Integer.MAX_VALUE) ? "CID" : cell.getMccMnc());
    }

    private void updateNetworkType(NetworkType type) {
        ViewBinder.setTextSafe(networkNameValue, type);
    }

    /**
     * Unregisters before super.onPause, mirroring the registration in onResume, so no broadcasts
     * reach the fragment while it is paused.
     */
    @Override
    public void onPause() {
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * Reuses a map fragment already attached under R.id.map_fragment, for example after the
     * activity is recreated; otherwise it creates one and commits it to the child fragment manager
     * so requestMap has a fragment to query.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        mapFragment =
                (com.google.android.gms.maps.SupportMapFragment)
                        childFragmentManager.findFragmentById(R.id.map_fragment);
        if (mapFragment == null) {
            mapFragment = com.google.android.gms.maps.SupportMapFragment.newInstance();
            if (mapFragment != null) {
                childFragmentManager
                        .beginTransaction()
                        .add(R.id.map_fragment, mapFragment)
                        .commit();
            }
        }
    }

    /**
     * Binds views and shared services, enables all three technology filters, wires the tracking,
     * layer and ranking controls, builds the popup and its adapter, sets the default all-operators
     * selection and starts observing the signal store.
     */
    @Override
    public android.view.View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        android.view.View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        FontHelper.applyFonts(getActivity(), rootView);
        signalSource = Bootstrap.instance.getSignalMonitor();
        localBroadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        signalStore = Bootstrap.instance.getSignalStore();
        gsmEnabled = true;
        umtsEnabled = true;
        lteEnabled = true;
        operatorValue = rootView.findViewById(R.id.operator_value);
        lacValue = rootView.findViewById(R.id.lac_value);
        lacLabel = rootView.findViewById(R.id.lac_label);
        cidValue = rootView.findViewById(R.id.cid_value);
        cidLabel = rootView.findViewById(R.id.cid_label);
        networkNameValue = rootView.findViewById(R.id.network_name_value);
        coverageValueText = rootView.findViewById(R.id.coverage_value_text);
        coverageValueImage = rootView.findViewById(R.id.coverage_value_image);
        trackingButton = rootView.findViewById(R.id.tracking_button);
        // Turning tracking on hides the best-operator bar and follows the last known location;
        // followLocation ignores a null lastLocation before the first fix.
        trackingButton.setTrackingListener(new TrackingButton.TrackingListener() {
            @Override
            public void onOff() {
                AppLog.debug(TAG, "Tracking OFF");
                bestLayout.setVisibility(View.VISIBLE);
                getTracker().info("Tracking OFF");
            }

            @Override
            public void onTracking() {
                AppLog.debug(TAG, "Tracking ON");
                followLocation(lastLocation);
                bestLayout.setVisibility(View.GONE);
                getTracker().info("Tracking ON");
            }

            @Override
            public void onLocalized() {
                AppLog.debug(TAG, "Tracking localized");
                bestLayout.setVisibility(View.VISIBLE);
                followLocation(lastLocation);
                getTracker().info("Tracking Localized");
            }
        });
        bestValue = rootView.findViewById(R.id.best_value);
        bestValueImage = rootView.findViewById(R.id.best_value_image);
        // The casts require these images to hold animation drawables; they are started and stopped
        // by updateBestLabel and rankingCallback.
        bestAnimation = (AnimationDrawable) bestValueImage.getDrawable();
        layerButton = rootView.findViewById(R.id.best_show_button);
        // Every state re-syncs the toggle, which is checked only for SIGNAL, then refetches the
        // ranking, sets the map signal layer (off only for OFF) and refreshes the overlay in that
        // order.
        layerButton.setLayerListener(new LayerButton.LayerListener() {
            @Override
            public void onOff() {
                layerToggle.setChecked(false);
                refreshCluster(googleMap);
                setMeasuringEnabled(false);
                updateOverlay();
            }

            @Override
            public void onSignal() {
                layerToggle.setChecked(true);
                refreshCluster(googleMap);
                setMeasuringEnabled(true);
                updateOverlay();
                getTracker().info("Strength ON");
            }

            @Override
            public void onUpload() {
                layerToggle.setChecked(false);
                refreshCluster(googleMap);
                setMeasuringEnabled(true);
                updateOverlay();
                getTracker().info("Upload ON");
            }

            @Override
            public void onDownload() {
                layerToggle.setChecked(false);
                refreshCluster(googleMap);
                setMeasuringEnabled(true);
                updateOverlay();
                getTracker().info("Download ON");
            }

            @Override
            public void onPing() {
                layerToggle.setChecked(false);
                refreshCluster(googleMap);
                setMeasuringEnabled(true);
                updateOverlay();
                getTracker().info("Ping ON");
            }
        });
        // The toggle switches between SIGNAL and OFF; from any other layer a click goes to SIGNAL.
        layerToggle = rootView.findViewById(R.id.layer_measurement);
        layerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingTestType newState;
                if (layerButton.getState() == RankingTestType.SIGNAL) {
                    newState = RankingTestType.OFF;
                } else {
                    newState = RankingTestType.SIGNAL;
                }
                layerButton.setState(newState);
            }
        });
        legendSignal = rootView.findViewById(R.id.main_legend_signal);
        legendDownload = rootView.findViewById(R.id.main_legend_download);
        legendUpload = rootView.findViewById(R.id.main_legend_upload);
        legendPing = rootView.findViewById(R.id.main_legend_ping);
        legendSignalValue = rootView.findViewById((R.id.legend_signal_value));
        legendDownloadValue = rootView.findViewById((R.id.legend_download_value));
        legendUploadValue = rootView.findViewById((R.id.legend_upload_value));
        legendPingValue = rootView.findViewById((R.id.legend_ping_value));
        bestLayout = rootView.findViewById(R.id.best_layout);
        rankingButton = rootView.findViewById(R.id.ranking_button);
        // Tracking is switched off before the popup opens so the camera does not move while the
        // user picks an operator.
        rankingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                trackingButton.setState(TrackingButton.TrackingState.OFF);
                showRankingPopup();
            }
        });
        rankingAnimation = (AnimationDrawable) rankingButton.getDrawable();
        // Focusable so the popup takes input while open; it is sized full width and as tall as its
        // content.
        rankingPopup = new PopupWindow(getActivity());
        android.view.View popupView = inflater
                .inflate(R.layout.popup_operator_old, null);
        FontHelper.applyFonts(getActivity(), popupView);
        rankingPopup.setFocusable(true);
        rankingPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        rankingPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        rankingPopup.setContentView(popupView);
        rankingPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        rankingHeader = popupView.findViewById(R.id.ranking_header);
        ViewBinder.setTextResource(rankingHeader, R.string.ranking_header);
        rankingColumn1 = popupView.findViewById(R.id.ranking_column1);
        rankingColumn2 = popupView.findViewById(R.id.ranking_column2);
        rankingColumn3 = popupView.findViewById(R.id.ranking_column3);
        operatorList = popupView.findViewById(R.id.operator_list);
        // Starts empty; rankingCallback appends entries plus the trailing all-operators row, and
        // refreshCluster clears it when a fetch reports stale results.
        operatorAdapter = new OperatorAdapter(getActivity(),
                new ArrayList<RankingFetcher.RankingEntry>());
        operatorList.setAdapter(operatorAdapter);
        operatorList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOperator(position);
            }
        });
        adView = rootView.findViewById(R.id.adView);
        // Default selection covering all operators with code "0" and zero values, so the overlay
        // can appear before the popup is ever used.
        selectedOperator = new RankingFetcher.RankingEntry(
                RankingFetcher.RankingScope.ALL,
                "0",
                getString(R.string.ranking_all_operators), 0.0, 0.0, 0.0);
        // Observers are tied to the fragment's lifecycle, so updates arrive only while it is
        // active.
        signalStore.STRENGTH.getValue().observe(this, strength -> updateSignalView(strength));
        signalStore.REGISTERED_CELL.getValue().observe(this, cell -> updateCellView(cell));
        signalStore.NETWORK_TYPE.getValue().observe(this, type -> updateNetworkType(type));
        return rootView;
    }


    /**
     * An IndexOutOfBoundsException, raised when the list changed under the click, returns before
     * the overlay or popup is touched. Otherwise an OFF layer is switched to SIGNAL, the map
     * signal layer is turned on, the overlay refreshed and the popup closed.
     */
    private void selectOperator(int position) {
        try {
            selectedOperator = operatorAdapter.getItem(position);
            operatorList.setItemChecked(position, true);
            if (layerButton.getState() == RankingTestType.OFF) {
                layerButton.setState(RankingTestType.SIGNAL);
            }
            setMeasuringEnabled(true);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        updateOverlay();
        rankingPopup.dismiss();
    }

    /**
     * Ranking rows in three layouts: the top entry, ordinary entries, and the final all-operators
     * row with the technology toggles. entries is the list handed to the ArrayAdapter constructor,
     * and the row-type and binding code read it directly.
     */
    public class OperatorAdapter extends ArrayAdapter<RankingFetcher.RankingEntry> {

        private ArrayList<RankingFetcher.RankingEntry> entries;
        private Activity activity;

        public OperatorAdapter(Activity activity,
                               ArrayList<RankingFetcher.RankingEntry> entries) {
            super(activity, R.layout.cell_ranking_old, entries);
            this.entries = entries;
            this.activity = activity;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the three values returned by getItemViewType so the list recycles each
            // row only into a view of the same layout.
            return 3;
        }

        // 0: best operator row, 1: regular row, 2: trailing "all operators" row
        @Override
        public int getItemViewType(int position) {
            // The last position is checked first, so with a single entry position 0 is the
            // all-operators row, not the best-operator row.
            if (position == (entries.size() - 1)) {
                return 2;
            } else if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Inflates by row type only when nothing is recycled, then binds the name; the
         * all-operators row syncs its toggles while other rows get a rank and three formatted
         * values. A row is highlighted when its code matches the selected operator and the layer
         * is not OFF, and every bind replays a fade-in.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final int rowType = getItemViewType(position);
            LinearLayout rankingCell = null;
            View view = convertView;
            // Listeners are attached only when a row is inflated. The "all operators" row click
            // always selects the current last position.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                if (rowType == 0) {
                    int layout = R.layout.cell_ranking_best_old;
                    view = inflater.inflate(layout, null, true);
                } else if (rowType == 2) {
                    view = inflater.inflate(R.layout.cell_all_ranking, null, true);
                    rankingCell = view.findViewById(R.id.ranking_cell);
                    rankingCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectOperator(entries.size() - 1);
                        }
                    });
                    final ToggleButton gsmCheck = view.findViewById(R.id.ranking_gsm_toggle);
                    // The early return matters because getView calls setChecked with the current
                    // flag; that change fires this listener with an equal value, and without the
                    // check each bind would refetch the ranking.
                    gsmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (gsmEnabled == isChecked) {
                                return;
                            }
                            gsmEnabled = isChecked;
                            refreshCluster(googleMap);
                            updateOverlay();
                        }
                    });
                    ToggleButton umtsCheck = view.findViewById(R.id.ranking_umts_toggle);
                    umtsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                            if (umtsEnabled == isChecked) {
                                return;
                            }
                            umtsEnabled = isChecked;
                            refreshCluster(googleMap);
                            updateOverlay();
                        }
                    });
                    ToggleButton lteCheck = view.findViewById(R.id.ranking_lte_toggle);
                    lteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                            if (lteEnabled == isChecked) {
                                return;
                            }
                            lteEnabled = isChecked;
                            refreshCluster(googleMap);
                            updateOverlay();
                        }
                    });
                } else {
                    int layout = R.layout.cell_ranking_old;
                    view = inflater.inflate(layout, null, true);
                }
                FontHelper.applyFonts(activity, view);
            }
            try {
                RankingFetcher.RankingEntry entry = entries.get(position);
                TextView operator = view.findViewById(R.id.ranking_operator);
                ViewBinder.setTextSafe(operator, entry == null ? "?" : entry.name);
                if (rankingCell == null) {
                    rankingCell = view.findViewById(R.id.ranking_cell);
                }
                // Syncs the toggles with the fragment's flags; through the equality checks in
                // their listeners this does not trigger a refetch.
                if (rowType == 2) {
                    ((ToggleButton) view.findViewById(R.id.ranking_gsm_toggle)).
                            setChecked(gsmEnabled);
                    ((ToggleButton) view.findViewById(R.id.ranking_umts_toggle)).
                            setChecked(umtsEnabled);
                    ((ToggleButton) view.findViewById(R.id.ranking_lte_toggle)).
                            setChecked(lteEnabled);
                } else {
                    TextView ord = view.findViewById(R.id.ranking_ord);
                    TextView column1 = view.findViewById(R.id.ranking_column1);
                    TextView column2 = view.findViewById(R.id.ranking_column2);
                    TextView column3 = view.findViewById(R.id.ranking_column3);
                    // Positions are zero-based, so position 0 shows "1.".
                    ViewBinder.setTextSafe(ord, Integer.toString(position + 1) + ".");
                    final ContextConverter convert = Converters.valueConverter;
                    // A null entry passes -1.0, leaving its display to the value converter.
                    ViewBinder.bindText(getActivity(), column1, entry == null ? -1.0 : entry.firstValue, convert);
                    ViewBinder.bindText(getActivity(), column2, entry == null ? -1.0 : entry.secondValue, convert);
                    ViewBinder.bindText(getActivity(), column3, entry == null ? -1.0 : entry.thirdValue, convert);
                }
                final RankingTestType layer = layerButton.getState();
                // Marking the row checked in the list keeps the selection consistent when rows are
                // rebound after scrolling.
                if (entry != null && layer != RankingTestType.OFF && selectedOperator != null && selectedOperator.code.equals(entry.code)) {
                    rankingCell.setSelected(true);
                    final ListView list = (ListView) parent;
                    list.setItemChecked(position, true);
                } else {
                    rankingCell.setSelected(false);
                }
            } catch (IndexOutOfBoundsException e1) {
                AppLog.debug(TAG, "Ranking changed during processing");
            }
            // The fade-in runs on every bind, including recycled views, for 500 ms.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            animation.setDuration(500);
            view.startAnimation(animation);
            return view;
        }
    }


    /**
     * At most one legend is visible: the one for DOWNLOAD, SIGNAL, UPLOAD or PING; any other state
     * hides all four.
     */
    private void updateLegendVisibility(RankingTestType state) {
        legendDownload.setVisibility((state == RankingTestType.DOWNLOAD) ? View.VISIBLE : View.GONE);
        legendSignal.setVisibility((state == RankingTestType.SIGNAL) ? View.VISIBLE : View.GONE);
        legendUpload.setVisibility((state == RankingTestType.UPLOAD) ? View.VISIBLE : View.GONE);
        legendPing.setVisibility((state == RankingTestType.PING) ? View.VISIBLE : View.GONE);
    }

    /**
     * Skipped when the popup is missing or the fragment is detached. The speed layers share the
     * ping, download and upload headers, while SIGNAL and OFF, which effectiveLayer maps to
     * SIGNAL, get the quality and bin headers. The popup is shown at the bottom-left, offset by
     * the ranking button's height.
     */
    private void showRankingPopup() {
        if (rankingPopup == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        final RankingTestType state = layerButton.getState();
        switch (effectiveLayer(state)) {
            case DOWNLOAD:
            case PING:
            case UPLOAD:
                ViewBinder.setTextResource(rankingColumn1, R.string.ranking_ping_column);
                ViewBinder.setTextResource(rankingColumn2, R.string.ranking_download_column);
                ViewBinder.setTextResource(rankingColumn3, R.string.ranking_upload_column);
                break;
            default:
                ViewBinder.setTextResource(rankingColumn1, R.string.ranking_quality_column);
                ViewBinder.setTextResource(rankingColumn2, R.string.ranking_bins_count_column);
                ViewBinder.setTextResource(rankingColumn3, R.string.ranking_bins_percent_column);
                break;
        }
        rankingPopup.showAtLocation(rankingButton, Gravity.BOTTOM | Gravity.LEFT,
                0, rankingButton.getHeight());
    }


    /**
     * Writes the map signal layer setting only when it differs from the session's current value; a
     * null session leaves it unchanged.
     */
    private void setMeasuringEnabled(boolean enabled) {
        final ConfigManager.SessionState session = getListener().getStats();
        if (session == null) {
            return;
        }
        if (session.isMapSignalLayer() != enabled) {
            ConfigManager.setMapSignalLayer(enabled);
        }
    }

    // Moves only when the zoom differs or the target is more than 10px off the screen center
    private boolean shouldMoveCamera(GoogleMap map, LatLng target, float wantedZoom) {
        // The camera zoom is rounded before comparing, e.g. a zoom of 13.6 counts as 14, so a
        // wanted zoom of 14 does not force a move; a wanted zoom of zero or below skips this test
        // entirely.
        final int currentZoom = Math.round(map.getCameraPosition().zoom);
        if (wantedZoom > 0 && wantedZoom != currentZoom) {
            return true;
        }
        // Compares the target's screen point with the visible region's center in pixels; a target
        // 8 px right of center causes no move, while one 11 px away does.
        final Projection projection = map.getProjection();
        final LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        final Point current = projection.toScreenLocation(target);
        final Point mapCenter = projection.toScreenLocation(bounds.getCenter());
        return (Math.abs(current.x - mapCenter.x) > 10
                || Math.abs(current.y - mapCenter.y) > 10);
    }

    /**
     * Refuses to start while cameraIdle is false. A wanted zoom of zero or below keeps the current
     * zoom; otherwise the move animates to that zoom.
     */
    public void moveCamera(double latitude, double longitude, float wantedZoom) {
        if (!cameraIdle) {
            AppLog.debug(TAG, "Skippin localize because another one is pending...");
            return;
        }
        final LatLng current = new LatLng(latitude, longitude);
        if (!shouldMoveCamera(googleMap, current, wantedZoom)) {
            return;
        }
        final CameraUpdate update = (wantedZoom <= 0)
                ? CameraUpdateFactory.newLatLng(current)
                : CameraUpdateFactory.newLatLngZoom(current, wantedZoom);
        // onCancel marks the camera idle again; onFinish sets cameraIdle false so the
        // camera-change listener in setupCluster treats the following change as automatic rather
        // than as the user's, which would turn tracking off.
        googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {

            @Override
            public void onCancel() {
                AppLog.debug(TAG, "Camera cancelled");
                cameraIdle = true;
            }

            @Override
            public void onFinish() {
                AppLog.debug(TAG, "Camera animated");
                cameraIdle = false;
            }
        });
    }


    /**
     * Passing -1 as zoom keeps the current zoom, so following never overrides the user's zoom
     * level.
     */
    public void followLocation(Location location) {
        if (location == null) {
            return;
        }
        centerOnLocation(location, -1);
    }

    /**
     * The zoom is passed unchanged to moveCamera; the first fix uses 14, and values of zero or
     * below keep the current zoom.
     */
    public void centerOnLocation(Location location, float zoom) {
        if (location == null) {
            return;
        }
        moveCamera(location.getLatitude(), location.getLongitude(), zoom);
    }

    /**
     * The my-location layer and the tracking button are enabled only with location permission, and
     * the map's own location button is always hidden. While the session is not initialized it
     * stops before cluster setup, so clusterReady stays false and requestMap retries on later
     * refreshes.
     */
    private void setupMap(ConfigManager.SessionState state, GoogleMap map) {
        AppLog.debug(TAG, "Setting up map 1");
        if (map == null) {
            return;
        }
        AppLog.debug(TAG, "Setting up map 2");
        if (Bootstrap.instance.getPermissionManager().isGranted(PermissionType.LOCATION)) {
            AppLog.debug(TAG, "Setting up map 3");
            map.setMyLocationEnabled(true);
            trackingButton.setEnabled(true);
        }
        AppLog.debug(TAG, "Setting up map 4");
        map.getUiSettings().setMyLocationButtonEnabled(false);
        if (!state.isInitialized()) {
            return;
        }
        AppLog.debug(TAG, "Setting up map 5");
        setupCluster(state, map);
        updateMarkers();
        updateOverlay();
        AppLog.debug(TAG, "Setting up map 6");
    }

    /**
     * The first call obtains the map asynchronously and resets per-map state before setup; later
     * calls retry setupMap until the cluster exists.
     */
    private void requestMap() {
        if (googleMap == null) {
            AppLog.debug(TAG, "Getting map");
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    AppLog.debug(TAG, "Got map");
                    googleMap = map;
                    clusterReady = false;
                    locationCentered = false;
                    tileOverlay = null;
                    setupMap(getListener().getStats(), map);
                }
            });
        } else if (!clusterReady) {
            setupMap(getListener().getStats(), googleMap);
        }
    }


    /**
     * Guarded by clusterReady and isAdded so the cluster manager and listeners are built once per
     * map, and only while attached. The flag is set before building so a repeated call returns
     * early.
     */
    private void setupCluster(final ConfigManager.SessionState state, final GoogleMap map) {
        AppLog.debug(TAG, "Init cluster");
        if (clusterReady || !isAdded()) {
            return;
        }
        clusterReady = true;
        clusterManager = new ClusterManager<MapMarker>(getActivity(), map);
        clusterManager.setRenderer(new MapClusterRenderer(getActivity(), map, clusterManager));
        clusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<MapMarker>());
        // A change seen while cameraIdle is true is taken as the user's and turns tracking off;
        // either way the ranking is refetched unless tracking is on.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraIdle) {
                    AppLog.debug(TAG, "Manual change");
                    trackingButton.setState(TrackingButton.TrackingState.OFF);
                } else {
                    AppLog.debug(TAG, "Automatic change");
                    cameraIdle = true;
                }
                if (trackingButton.getState() != TrackingButton.TrackingState.TRACKING) {
                    refreshCluster(map);
                }
            }
        });
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Ignore updates arriving within a second of the previous one
                if (new Date().getTime() - lastLocationTime <= 1000) {
                    return;
                }
                // lastLocation and its timestamp are kept only for accepted updates, e.g. updates
                // at 0, 600 and 1200 ms: the one at 600 ms is dropped and the one at 1200 ms is
                // accepted.
                lastLocation = location;
                lastLocationTime = new Date().getTime();
                // The first accepted fix for a new map centers the camera at zoom 14; later fixes
                // move the camera only while tracking.
                if (!locationCentered) {
                    locationCentered = true;
                    centerOnLocation(location, 14);
                } else {
                    if (trackingButton.getState() == TrackingButton.TrackingState.TRACKING) {
                        followLocation(location);
                    }
                }
            }
        });
        // Marker and info-window clicks go to the cluster manager so it can handle clusters and
        // single items.
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
    }

    /**
     * Requests a ranking for the visible bounds, rounded zoom, effective layer and technology
     * filters, with results delivered to rankingCallback. When fetch returns true, the
     * best-operator state and list are reset so the coming results replace the old ones instead of
     * adding to them.
     */
    public void refreshCluster(GoogleMap map) {
        if (!clusterReady) {
            return;
        }
        final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        final int zoom = Math.round(map.getCameraPosition().zoom);
        final RankingFetcher ranking = getListener().getStats().getStorage();
        final boolean shouldClear = ranking.fetch(getActivity(),
                bounds, zoom,
                effectiveLayer(layerButton.getState()),
                gsmEnabled, umtsEnabled, lteEnabled,
                rankingCallback);
        if (shouldClear) {
            operatorsUnavailable = false;
            bestOperatorName = null;
            updateBestLabel();
            operatorAdapter.clear();
        }
    }


    /**
     * A null list marks operators as unavailable; otherwise the entries are appended, the first
     * one becomes the best operator and the ranking animation starts.
     */
    private RankingFetcher.RankingListener rankingCallback = new RankingFetcher.RankingListener() {
        @Override
        public void onRankingLoaded(List<RankingFetcher.RankingEntry> entries, RankingFetcher.RankingEntry everyone) {
            if (entries == null) {
                operatorsUnavailable = true;
            } else {
                operatorsUnavailable = false;
                operatorAdapter.addAll(entries);
                if (entries.size() > 0) {
                    bestOperatorName = entries.get(0).name;
                    rankingAnimation.start();
                }
            }
            // The all-operators entry is always appended last, even when entries is null, which is
            // what getItemViewType relies on to mark the final row.
            operatorAdapter.add(everyone);
            refreshViews();
        }
    };

    /**
     * Supplies icon, title and snippet for single markers and for clusters before the default
     * renderer draws them.
     */
    private class MapClusterRenderer extends DefaultClusterRenderer<MapMarker> {
        public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<MapMarker> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {
            // A null item is ignored; a NullPointerException while building the options is logged,
            // and the marker keeps whatever options were already set.
            if (item == null) {
                return;
            }
            try {
                final int strength = item.getLevel();
                final NetworkType networkType = item.getTechnology();
                final String operator = item.getLabel();
                // The icon comes from the grade, the title from the operator label, and the
                // snippet joins technology and strength, e.g. technology name followed by " / "
                // and the formatted dBm value.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(Converters.signalLevelIcon.convert(item.getGrade())))
                        .title(Converters.operatorNameConverter.convert(getActivity(), item.getLabel()))
                        .snippet(networkType.displayName + " / " + AsuValue.formatDbm(strength));
            } catch (NullPointerException e1) {
                AppLog.errorWithThrowable(TAG, e1.toString(), e1);
            }
        }

        /**
         * Scans every item once to learn whether technologies and operators are shared and to sum
         * level and grade, then labels the cluster with the shared values or multi-value hints and
         * an icon for the rounded average grade.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {
            NetworkType networkType = NetworkType.UNKNOWN;
            boolean mixedNetworks = false;
            String operator = null;
            boolean mixedOperators = false;
            int grade = 0;
            double averageGrade = 0;
            double averageLevel = 0;
            for (MapMarker marker : cluster.getItems()) {
                // UNKNOWN is replaced by the first known technology and never counts as a
                // difference, so items typed UNKNOWN, LTE, LTE give LTE without the mixed hint.
                if (networkType == NetworkType.UNKNOWN) {
                    networkType = marker.getTechnology();
                } else if (!mixedNetworks) {
                    if (networkType != marker.getTechnology()) {
                        mixedNetworks = true;
                    }
                }
                if (operator == null) {
                    operator = marker.getLabel();
                } else if (!mixedOperators) {
                    if (!operator.equals(marker.getLabel())) {
                        mixedOperators = true;
                    }
                }
                averageLevel += marker.getLevel();
                averageGrade += marker.getGrade();
                // grade counts the cluster's items and is the divisor for both averages.
                grade += 1;
            }
            // Resources are needed for the hints, so a detached fragment or missing activity
            // leaves the cluster with its default options.
            if (!isAdded()) {
                return;
            }
            final Context activity = getActivity();
            if (activity == null) {
                return;
            }
            String title;
            if (mixedNetworks) {
                title = activity.getString(R.string.main_map_hint_multi_network_type);
            } else {
                title = networkType.displayName;
            }
            String snippet;
            if (mixedOperators) {
                snippet = activity.getString(R.string.main_map_hint_multi_operator);
            } else {
                snippet = Converters.operatorNameConverter.convert(getActivity(), operator);
            }
            averageLevel /= grade;
            averageGrade /= grade;
            // Math.round rounds halves up, e.g. grades 2, 3 and 3 average 2.67 and give 3, and
            // levels -90 and -95 average -92.5 and give -92.
            int roundedAvgGrade = (int) Math.round(averageGrade);
            int roundedAvgLevel = (int) Math.round(averageLevel);
            // The operator text becomes the marker title, while the technology text and average
            // dBm form the snippet.
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(Converters.signalLevelIcon.convert(roundedAvgGrade)))
                    .title(snippet)
                    .snippet(title + " / " + AsuValue.formatDbm(roundedAvgLevel));
        }
    }
}
