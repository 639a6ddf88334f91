/*
 * Displays counts of stored measurements, tests and reports alongside device and per-app traffic
 * totals and current transfer rates, and lets the user trigger an export. The host activity must
 * implement ExportListener: onAttach keeps it, and onCreateView inflates the views and takes the
 * counter and rate objects from the listener's session state. onResume registers a local broadcast
 * receiver whose every event re-runs refreshStats, and onPause unregisters it, so refreshes happen
 * only while the fragment is resumed. refreshStats relies on onCreateView having filled every view
 * and traffic field first.
 */
package pl.rendator.rendator.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ConfigManager;
import app.model.Report;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.UploadTest;
import app.parse.ViewBinder;
import app.parse.Bootstrap;
import app.traffic.TrafficCounter;
import app.traffic.TrafficMonitor;
import app.traffic.TrafficMonitorProvider;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.Converters;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rfcore.signal.Measurement;

public class AdvancedStatsFragment extends BaseFragment {
    public static final String TAG = AdvancedStatsFragment.class.getSimpleName();
    private TextView measurementsView;
    private TextView latencyTestsView;
    private TextView downloadTestsView;
    private TextView uploadTestsView;
    private TextView compositeTestsView;
    private TextView reportCountView;
    private Button forceExportButton;

    /**
     * Source of the byte totals. It is taken from the session's TrafficMonitorProvider in
     * onCreateView and is null until then.
     */
    private TrafficCounter statistics;
    /**
     * Supplies the receive and transmit rates that refreshStats formats for display.
     */
    private TrafficMonitor speedRates;
    private TextView totalRxView;
    private TextView totalTxView;
    private TextView mobileRxView;
    private TextView mobileTxView;
    private TextView wifiRxView;
    private TextView wifiTxView;
    private TextView rfbRxView;
    private TextView rfbTxView;
    private TextView speedRxView;
    private TextView speedTxView;


    /**
     * Obtained in onCreateView and used by onResume and onPause to register and unregister
     * updateReceiver, so those callbacks need the view to have been created first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * One instance serves the fragment's whole life. Every action in onResume's filter triggers
     * the same full refresh, whichever action arrived.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStats();
        }
    };
    /**
     * The host activity, stored by onAttach. It supplies the session stats and receives export
     * requests.
     */
    private ExportListener listener;

    /**
     * Retrieves the UID of an installed package
     *
     * @param packageName - name of the package
     * @return -1 if the package is not installed, otherwise its UID.
     */
    private static int getAppUid(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int uid = -1;
        try {
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            uid = packageInfo.uid;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return uid;
    }

    /**
     * Reads the session state and traffic counters and writes them into the views. It is called on
     * resume and on every registered broadcast.
     */
    private void refreshStats() {
        // Returns early when ViewBinder reports the fragment inactive, so a late broadcast does
        // not write into views of a fragment that is not active.
        if (!ViewBinder.isFragmentActive(this)) {
            return;
        }

        // Counts come from the handlers map keyed by model or test class, so each class used below
        // needs a handler in that map once the state is initialized.
        ConfigManager.SessionState stats = listener.getStats();
        if (stats.isInitialized()) {
            // The measurements view gets two counts, one for the rfcore signal Measurement class
            // and one for app.model.Measurement.
            ViewBinder.setSumText(measurementsView, stats.getHandlers().get(Measurement.class).getCount(), stats.getHandlers().get(app.model.Measurement.class).getCount());
            ViewBinder.setTextOrUnknown(latencyTestsView, stats.getHandlers().get(LatencyTest.class).getCount());
            ViewBinder.setTextOrUnknown(downloadTestsView, stats.getHandlers().get(DownloadTest.class).getCount());
            ViewBinder.setTextOrUnknown(uploadTestsView, stats.getHandlers().get(UploadTest.class).getCount());
            ViewBinder.setTextOrUnknown(compositeTestsView, stats.getHandlers().get(CompositeTest.class).getCount());
            ViewBinder.setTextOrUnknown(reportCountView, stats.getHandlers().get(Report.class).getCount());
        } else {
            // Before the session state is initialized, every count view receives -1. The same
            // sentinel is used for this app's traffic when its uid cannot be found.
            ViewBinder.setSumText(measurementsView, -1L, -1L);
            ViewBinder.setTextOrUnknown(latencyTestsView, -1L);
            ViewBinder.setTextOrUnknown(downloadTestsView, -1L);
            ViewBinder.setTextOrUnknown(uploadTestsView, -1L);
            ViewBinder.setTextOrUnknown(compositeTestsView, -1L);
            ViewBinder.setTextOrUnknown(reportCountView, -1L);
        }

        // Device-wide and per-network totals are read fresh from the counter on each refresh.
        ViewBinder.setTextSafe(totalRxView, statistics.getTotalRxBytes());
        ViewBinder.setTextSafe(totalTxView, statistics.getTotalTxBytes());

        ViewBinder.setTextSafe(mobileRxView, statistics.getMobileRxBytes());
        ViewBinder.setTextSafe(mobileTxView, statistics.getMobileTxBytes());

        ViewBinder.setTextSafe(wifiRxView, statistics.getWifiRxBytes());
        ViewBinder.setTextSafe(wifiTxView, statistics.getWifiTxBytes());

        // Overwritten below with this app's own traffic
        ViewBinder.setTextSafe(rfbRxView, statistics.getTotalRxBytes());
        ViewBinder.setTextSafe(rfbTxView, statistics.getTotalTxBytes());

        // Rates go through Converters.formatSpeed with the fragment's context before they are
        // shown.
        ViewBinder.setTextSafe(speedRxView, Converters.formatSpeed(getContext(), speedRates.getRxRate()));
        ViewBinder.setTextSafe(speedTxView, Converters.formatSpeed(getContext(), speedRates.getTxRate()));

        // Looks up this app's own package on every refresh. When the lookup returns -1, the views
        // get -1 instead of the device totals written above.
        int rfbUid = getAppUid(getActivity(), "pl.rendator.rendator");
        if (rfbUid != -1) {
            ViewBinder.setTextSafe(rfbRxView, statistics.getUidRxBytes(rfbUid));
            ViewBinder.setTextSafe(rfbTxView, statistics.getUidTxBytes(rfbUid));
        } else {
            ViewBinder.setTextSafe(rfbRxView, -1);
            ViewBinder.setTextSafe(rfbTxView, -1);
        }
    }

    @Override
    protected String getTitle() {
        return "Advanced Stats Page";
    }

    /**
     * Casts the activity to ExportListener after BaseFragment has cast it to StatsProvider. An
     * activity that is not an ExportListener makes attach fail with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ExportListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The broadcast manager is fetched here rather than in onAttach or onCreate, so onResume
        // and onPause depend on this method having run.
        broadcastManager = Bootstrap.instance.getLocalBroadcastManager();
        View root = inflater.inflate(R.layout.fragment_advanced_settings, container, false);

        FontHelper.applyFonts(getActivity(), root);
        measurementsView = (TextView) root.findViewById(R.id.measurementsCount);
        latencyTestsView = (TextView) root.findViewById(R.id.latencyTestsCount);
        downloadTestsView = (TextView) root.findViewById(R.id.downloadTestsCount);
        uploadTestsView = (TextView) root.findViewById(R.id.uploadTestsCount);
        reportCountView = (TextView) root.findViewById(R.id.reportCount);
        compositeTestsView = (TextView) root.findViewById(R.id.compositeTestsCount);
        // The button only forwards the request to the host; the export itself is handled by the
        // listener.
        forceExportButton = (Button) root.findViewById(R.id.forceExportButton);
        forceExportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExportRequested();
            }
        });


        totalRxView = (TextView) root.findViewById(R.id.totalRx);
        totalTxView = (TextView) root.findViewById(R.id.totalTx);

        mobileRxView = (TextView) root.findViewById(R.id.mobileRx);
        mobileTxView = (TextView) root.findViewById(R.id.mobileTx);

        wifiRxView = (TextView) root.findViewById(R.id.wifiRx);
        wifiTxView = (TextView) root.findViewById(R.id.wifiTx);

        rfbRxView = (TextView) root.findViewById(R.id.rfbRx);
        rfbTxView = (TextView) root.findViewById(R.id.rfbTx);

        speedRxView = (TextView) root.findViewById(R.id.speedRx);
        speedTxView = (TextView) root.findViewById(R.id.speedTx);

        // Session state is read once here. The counters and monitor kept from it are what every
        // later refresh reads.
        TrafficMonitorProvider monitor = listener.getStats().getNotifier();
        statistics = monitor.getCounters();
        speedRates = monitor.getMonitor();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Signal, data, test-end, export start and end, and report-added events all lead to
        // refreshStats.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newGsmSignal");
        intentFilter.addAction("newGsmData");
        intentFilter.addAction("pl.rendator.rendator.test.END");
        intentFilter.addAction("pl.rendator.rendator.export.START");
        intentFilter.addAction("pl.rendator.rendator.export.END");
        intentFilter.addAction("pl.rendator.rendator.report.ADDED");
        broadcastManager.registerReceiver(updateReceiver, intentFilter);
        // Refreshes immediately so the page is current without waiting for the next broadcast.
        refreshStats();
    }

    /**
     * Extends StatsProvider, so the host supplies session stats through the same object that
     * receives export requests.
     */
    public interface ExportListener extends StatsProvider {
        void onExportRequested();
    }
}
