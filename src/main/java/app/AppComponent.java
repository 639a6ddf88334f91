/*
 * Exposes the app's shared objects through one accessor each, so callers get schedulers, network
 * test handlers and tests, signal sources and stores, storage and export, logging, view models and
 * Android services from a single object instead of building them. The interface holds no state and
 * fixes no call order. Only startSignals names an action rather than an object to fetch.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.info.AppInfo;
import app.command.condition.ConditionFactory;
import app.live.LiveController;
import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationTracker;
import app.log.Logger;
import app.model.export.ExportManager;
import app.benchmark.tests.config.TestFactory;
import app.overlay.OverlayFactory;
import app.permission.PermissionManager;
import app.query.impl.MeasurementDao;
import app.query.impl.SignalExporter;
import app.reflect.Accessor;
import app.latency.VideoStreamTest;
import app.latency.manager.TestManager;
import app.net.protocol.DownloadHandler;
import app.net.protocol.PingHandler;
import app.net.protocol.UploadHandler;
import app.speedtest.target.TargetSelector;
import app.speedtest.tests.HttpDownloadTest;
import app.speedtest.tests.HttpUploadTest;
import app.speedtest.tests.TcpPingTest;
import app.speedtest.tests.UdpPingTest;

import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.InputViewModel;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.signal.PreciseDataSignal;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonySignals;

public interface AppComponent {
    LoopingScheduler getLoopingScheduler();

    UploadHandler getUploadHandler();

    PreciseDataSignal getPreciseDataSignal();

    OverlayFactory getOverlayFactory();

    MainThreadDispatcher getMainThreadDispatcher();

    PingHandler getPingHandler();

    SignalMonitor getSignalMonitor();

    HttpDownloadTest getHttpDownloadTest();

    VideoStreamTest getVideoStreamTest();

    BenchmarkConfig getBenchmarkConfig();

    MeasurementDao getMeasurementDao();

    TaskScheduler getTaskScheduler();

    TestFactory getTestFactory();

    LocationTracker getLocationTracker();

    ExportManager getExportManager();

    TcpPingTest getTcpPingTest();

    /**
     * Returns the app.log Logger. The next accessor's type shares the simple name Logger, so it
     * has to be written with its full package.
     */
    Logger getLogger();

    app.telemetry.logging.Logger getTelemetry();

    LiveController getLiveController();

    ViewTargetStack getViewTargetStack();

    ConfigManager getConfigManager();

    TargetSelector getTargetSelector();

    HttpUploadTest getHttpUploadTest();

    Accessor getAccessor();

    /**
     * The Android Context that the other Android-facing objects here, such as shared preferences
     * and the local broadcast manager, are tied to.
     */
    Context getContext();

    ConditionFactory getConditionFactory();

    AppInfo getAppInfo();

    TestScheduler getTestScheduler();

    LiveDataTransformer getLiveDataTransformer();

    TestManager getTestManager();

    SignalStore getSignalStore();

    UdpPingTest getUdpPingTest();

    SharedPreferences getSharedPreferences();

    LocalBroadcastManager getLocalBroadcastManager();

    TelephonySignals getTelephonySignals();

    GsmServiceConnector getGsmServiceConnector();

    SignalExporter getSignalExporter();

    DownloadHandler getDownloadHandler();

    EventReporter getEventReporter();

    InputViewModel getInputViewModel();

    BenchmarkViewModel getBenchmarkViewModel();

    /**
     * Declared as Void, the boxed type, so it returns a value although null is the only value Void
     * can hold.
     */
    Void startSignals();

    PermissionManager getPermissionManager();
}
