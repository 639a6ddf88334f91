/*
 * Assembles the application's object graph from Dagger providers and exposes it through the
 * AppComponent getters. The Builder collects the application module and two logger providers,
 * fills in a default scheduler module and signal handler, and passes all five to ComponentImpl,
 * whose constructor wires every provider once in initialize. Providers wrapped in DoubleCheck give
 * one shared instance per component, while the others, and the getters that call constructors
 * directly, give a new object per request. Two dependency cycles, the cell factories and the
 * permission request handlers, are closed with DelegateFactory, so the wiring order inside
 * initialize matters. startSignals pulls the signal sources out of the graph and hands them to the
 * SignalHandler.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.info.AppInfo;
import app.live.LiveController;
import app.live.LiveControllerFactory;
import app.livedata.LiveDataTransformer;
import app.livedata.LiveDataTransformerFactory;
import app.livedata.MainThreadDispatcher;
import app.livedata.MainThreadDispatcherFactory;
import org.app.core.location.LocationTracker;
import org.app.core.location.LocationTrackerFactory;
import app.log.Logger;
import app.log.LoggerProvider;
import app.overlay.OverlayFactory;
import app.overlay.OverlayFactoryFactory;
import app.permission.PermissionManager;
import app.permission.PermissionManagerFactory;
import app.permission.handler.Api28PermissionRationaleFactory;
import app.permission.handler.Api29PermissionRationaleFactory;
import app.permission.handler.Api30PermissionRationaleFactory;
import app.permission.handler.Api31PermissionRationaleFactory;
import app.permission.handler.Api33PermissionRationaleFactory;
import app.permission.handler.ApiHandlerSelector;
import app.permission.handler.UsageHandlerProvider;
import app.permission.handler.PermissionUsageHandler;
import app.permission.handler.LegacyUsageHandlerProvider;
import app.permission.handler.RequestHandler;
import app.permission.handler.PermissionHandlerSelector;
import app.permission.handler.VersionHandlerSelector;
import rationale.legacy.LegacyPermissionRationale;
import rationale.legacy.LegacyPermissionRationaleFactory;
import rationale.versioned.Api28PermissionRationale;
import rationale.versioned.Api29PermissionRationale;
import rationale.versioned.Api30PermissionRationale;
import rationale.versioned.Api31PermissionRationale;
import rationale.versioned.Api33PermissionRationale;
import rationale.versioned.PreferencesPermissionRationale;
import rationale.versioned.PreferencesPermissionRationaleFactory;
import app.identity.IdFetcher;
import app.identity.IdFetcherFactory;
import app.query.impl.MeasurementDao;
import app.query.impl.MeasurementDaoFactory;
import app.query.impl.SignalExporter;
import app.query.impl.SignalExporterFactory;
import app.rating.ResultEvaluator;
import app.rating.ResultEvaluatorProvider;
import app.rating.ScoreCalculator;
import app.reflect.Accessor;
import app.reflect.AccessorFactory;
import app.reflect.CachingAccessorFactory;
import app.reflect.DefaultAccessor;
import app.reflect.DefaultAccessorFactory;
import app.reflect.DirectAccessorFactory;
import app.reflect.ReflectiveAccessorFactory;
import app.model.ParseRepository;
import app.model.ParseRepositoryFactory;
import app.command.condition.ConditionFactory;
import app.model.export.ExportManager;
import app.model.export.ExportManagerFactory;
import app.benchmark.tests.config.TestFactory;
import app.benchmark.tests.config.TestFactoryFactory;
import app.latency.FrameStats;
import app.latency.VideoStreamTest;
import app.latency.manager.TestManager;
import app.latency.manager.TestManagerFactory;
import app.net.protocol.DownloadHandler;
import app.net.protocol.PingHandler;
import app.net.protocol.UploadHandler;
import app.speedtest.target.TargetSelector;
import app.speedtest.target.TargetSelectorFactory;
import app.speedtest.tests.HttpDownloadTest;
import app.speedtest.tests.HttpResponseReader;
import app.speedtest.tests.HttpUploadTest;
import app.speedtest.tests.TcpPingTest;
import app.speedtest.tests.UdpPingTest;
import app.task.live.LiveTaskSource;
import app.task.live.LiveTaskSourceFactory;
import app.task.live.UserTaskFilter;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.InputViewModel;
import pl.rendator.rfcore.scheduler.ServiceSchedulerFactory;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.LoopingSchedulerFactory;
import pl.rendator.rfcore.scheduler.ScheduleStore;
import pl.rendator.rfcore.scheduler.ScheduleStoreFactory;
import pl.rendator.rfcore.scheduler.ServiceScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.scheduler.TestSchedulerFactory;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.service.GsmServiceConnectorFactory;
import pl.rendator.rfcore.signal.ActivityTracker;
import pl.rendator.rfcore.signal.ActivityTrackerFactory;
import pl.rendator.rfcore.signal.BatterySignalGenerator;
import pl.rendator.rfcore.signal.BatterySignalGeneratorFactory;
import pl.rendator.rfcore.signal.ConnectivityMonitor;
import pl.rendator.rfcore.signal.ConnectivityMonitorFactory;
import pl.rendator.rfcore.signal.PreciseDataSignal;
import pl.rendator.rfcore.signal.PreciseDataSignalFactory;
import pl.rendator.rfcore.signal.ServiceStateSource;
import pl.rendator.rfcore.signal.ServiceStateSourceFactory;
import pl.rendator.rfcore.signal.NetworkTypeMonitor;
import pl.rendator.rfcore.signal.NetworkTypeMonitorFactory;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalMonitorFactory;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStoreFactory;
import pl.rendator.rfcore.signal.SignalStrengthProvider;
import pl.rendator.rfcore.signal.SignalStrengthProviderFactory;
import pl.rendator.rfcore.signal.SimDataProvider;
import pl.rendator.rfcore.signal.TelephonySignals;
import pl.rendator.rfcore.signal.TelephonySignalsFactory;
import pl.rendator.rfcore.signal.activity.ActivityMonitor;
import pl.rendator.rfcore.signal.activity.ActivityMonitorFactory;
import pl.rendator.rfcore.signal.activity.BatteryMonitor;
import pl.rendator.rfcore.signal.activity.BatteryMonitorFactory;
import pl.rendator.rfcore.signal.activity.ChargingMonitor;
import pl.rendator.rfcore.signal.activity.ChargingMonitorFactory;
import pl.rendator.rfcore.signal.provider.Api17GsmLteFactoryFactory;
import pl.rendator.rfcore.signal.provider.Api18WcdmaFactoryFactory;
import pl.rendator.rfcore.signal.provider.Api24FactoryFactory;
import pl.rendator.rfcore.signal.provider.Api26FactoryFactory;
import pl.rendator.rfcore.signal.provider.Api28FactoryFactory;
import pl.rendator.rfcore.signal.provider.Api29NrFactoryFactory;
import pl.rendator.rfcore.signal.provider.Api30FactoryFactory;
import pl.rendator.rfcore.signal.provider.CellFactoryFactory;
import pl.rendator.rfcore.signal.provider.SensorProviderFactory;
import pl.rendator.rfcore.signal.provider.CellListManager;
import pl.rendator.rfcore.signal.provider.CellListManagerFactory;
import pl.rendator.rfcore.signal.provider.MonitorFactory;
import pl.rendator.rfcore.signal.provider.ScannerProviderFactory;
import pl.rendator.rfcore.signal.provider.sensor.Api30CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.Api30CellInfoProviderFactory;
import pl.rendator.rfcore.signal.provider.sensor.AsyncCellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.AsyncCellInfoProviderFactory;
import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.SyncCellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.SyncCellInfoProviderFactory;
import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMerger;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMergerFactory;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.cells.provider.RawCellsProvider;
import pl.rendator.rfcore.signal.cells.provider.RawCellsProviderFactory;
import pl.rendator.rfcore.signal.provider.scanner.CellSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.CellSignalStrengthProviderFactory;
import pl.rendator.rfcore.signal.provider.scanner.ReflectedSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.ReflectedSignalStrengthProviderFactory;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepositoryFactory;
import pl.rendator.rfcore.signal.connectivity.ConnectivityTracker;
import pl.rendator.rfcore.signal.connectivity.ConnectivityTrackerFactory;
import pl.rendator.rfcore.signal.slot.ActiveDataSlotSource;
import pl.rendator.rfcore.signal.slot.ActiveDataSlotSourceFactory;
import pl.rendator.rfcore.signal.slot.DefaultSlotSourceFactory;
import pl.rendator.rfcore.signal.slot.LegacySlotSource;
import pl.rendator.rfcore.signal.slot.LegacySlotSourceFactory;
import pl.rendator.rfcore.signal.slot.ListenerSlotSource;
import pl.rendator.rfcore.signal.slot.ListenerSlotSourceFactory;
import pl.rendator.rfcore.signal.slot.SlotSource;
import pl.rendator.rfcore.signal.slot.SlotSourceFactory;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProviderFactory;

/**
 * The only public entry point is builder(); the implementation class is private, so callers reach
 * the graph only through the AppComponent interface that build returns.
 */
public final class AppComponents {
	/**
	 * Each call returns a new Builder with no state shared between builders, so two builds produce
	 * two independent graphs, each with its own set of scoped instances.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Holds one Provider field per binding. Every field is assigned once in initialize during
	 * construction and read afterwards by the getters and by startSignals, so no getter may run
	 * before the constructor finishes.
	 */
	private static final class ComponentImpl implements AppComponent {
		private Provider<ActivityTracker> activityTrackerProvider;
		private Provider<TaskScheduler> handlerSchedulerProvider;
		private Provider<BatteryMonitor> batteryMonitorProvider;
		private Provider<LoopingScheduler> loopingSchedulerProvider;
		private Provider<ChargingMonitor> chargingMonitorProvider;
		private Provider<ServiceScheduler> serviceSchedulerProvider;
		private Provider<ActivityMonitor> activityMonitorProvider;
		/**
		 * The scheduler handed out by getTaskScheduler and injected into the test scheduler and
		 * live controller; it is chosen from the looping, service and base schedulers, not the
		 * base scheduler itself.
		 */
		private Provider<TaskScheduler> selectedSchedulerProvider;
		private Provider<ConnectivityMonitor> connectivityMonitorProvider;
		private Provider<ParseRepository> resultRepositoryProvider;
		/**
		 * Placeholder for the combined cell factory. It is filled by setDelegate at the end of the
		 * cell block in initialize, and DelegateFactory throws if get is called before that.
		 */
		private Provider<CellFactory> cellFactoryDelegate;
		private Provider<IdFetcher> resultPersisterProvider;
		private Provider<CellSignalMerger> cellSignalMergerProvider;
		private Provider<SignalExporter> signalExporterProvider;
		private Provider<Api17GsmLteFactory> api17GsmLteFactoryProvider;
		private Provider<TestManager> testManagerProvider;
		private Provider<Api18WcdmaFactory> api18WcdmaFactoryProvider;
		private Provider<TestFactory> testFactoryProvider;
		private Provider<Api24Factory> api24FactoryProvider;
		private Provider<ScheduleStore> scheduleStoreProvider;
		private Provider<Api26Factory> api26FactoryProvider;
		private Provider<TestScheduler> testSchedulerProvider;
		private Provider<Api28Factory> api28FactoryProvider;
		private Provider<LiveController> liveControllerProvider;
		private Provider<Api29NrFactory> api29NrFactoryProvider;
		private Provider<ExportManager> exportManagerProvider;
		private Provider<Api30Factory> api30FactoryProvider;
		private Provider<TargetSelector> targetSelectorProvider;
		private Provider<SyncCellInfoProvider> syncCellInfoProvider;
		private Provider<LiveTaskSource> liveTaskSourceProvider;
		private Provider<AsyncCellInfoProvider> asyncCellInfoProvider;
		private Provider<Api30CellInfoProvider> api30CellInfoProvider;
		private Provider<CellInfoProvider> cellInfoProvider;
		private Provider<RawCellsProvider> rawCellsProvider;
		private Provider<CellsProvider> cellsProvider;
		private Provider<SignalStrengthProvider> signalStrengthProvider;
		private Provider<ReflectedSignalStrengthProvider> reflectedSignalStrengthProvider;
		private Provider<CellSignalStrengthProvider> cellSignalStrengthProvider;
		private Provider<pl.rendator.rfcore.signal.provider.scanner.SignalStrengthProvider> signalStrengthSourceProvider;
		private Provider<SignalStrengthRepository> signalStrengthRepositoryProvider;
		private Provider<CellListManager> cellListManagerProvider;
		private Provider<NetworkTypeMonitor> signalProvider;
		private Provider<BatterySignalGenerator> batterySignalGeneratorProvider;
		private Provider<WifiManager> wifiManagerProvider;
		private Provider<SignalMonitor> signalMonitorProvider;
		/**
		 * Placeholder for the selected permission request handler, filled by setDelegate after
		 * both handler chains are wired; the rationales and usage handlers capture this
		 * placeholder rather than the final provider.
		 */
		private Provider<RequestHandler> requestHandlerDelegate;
		private Provider<BenchmarkConfig> benchmarkConfigProvider;
		private Provider<SharedPreferences> sharedPreferencesProvider;
		private Provider<DefaultAccessor> defaultAccessorProvider;
		private Provider<PreferencesPermissionRationale> preferencesRationaleProvider;
		/**
		 * Declared without a type argument, so get() returns Object; this is why getAccessor casts
		 * the result of cachedAccessorProvider.
		 */
		private Provider reflectiveAccessorProvider;
		private Provider<PermissionUsageHandler> preferencesUsageHandlerProvider;
		private Provider<Accessor> accessorProvider;
		private Provider<Api28PermissionRationale> api28RationaleProvider;
		private Provider cachedAccessorProvider;
		private Provider<Api29PermissionRationale> api29RationaleProvider;
		private Provider<SignalStore> signalStoreProvider;
		private Provider<Api30PermissionRationale> api30RationaleProvider;
		private Provider<Context> contextProvider;
		private Provider<Api31PermissionRationale> api31RationaleProvider;
		private Provider<LocalBroadcastManager> localBroadcastManagerProvider;
		private Provider<Api33PermissionRationale> api33RationaleProvider;
		private Provider<SubscriptionManager> subscriptionManagerProvider;
		private Provider<RequestHandler> versionedRequestHandlerProvider;
		/**
		 * Scoped base scheduler shared by the main-thread dispatchers, the cell info providers,
		 * the slot sources, the location tracker and the permission manager.
		 */
		private Provider<TaskScheduler> schedulerProvider;
		private Provider<LegacyPermissionRationale> legacyRationaleProvider;
		private Provider<MainThreadDispatcher> mainThreadDispatcherProvider;
		private Provider<PermissionUsageHandler> legacyUsageHandlerProvider;
		private Provider<LiveDataTransformer> liveDataTransformerProvider;
		private Provider<RequestHandler> legacyRequestHandlerProvider;
		private Provider<ActiveDataSlotSource> activeDataSlotSourceProvider;
		private Provider<PermissionManager> permissionManagerProvider;
		private Provider<ListenerSlotSource> listenerSlotSourceProvider;
		private Provider<ConfigManager> configManagerProvider;
		private Provider<LegacySlotSource> legacySlotSourceProvider;
		private Provider<ConnectivityTracker> connectivityTrackerProvider;
		private Provider<SlotSource> slotSourceProvider;
		private Provider<PreciseDataSignal> preciseDataSignalProvider;
		private Provider<TelephonyManager> telephonyManagerProvider;
		private Provider<OverlayFactory> overlayFactoryProvider;
		private Provider<TelephonySignalProvider> telephonySignalProvider;
		private Provider<ViewTargetStack> viewTargetStackProvider;
		private Provider<ServiceStateSource> serviceStateSourceProvider;
		private Provider<GsmServiceConnector> gsmServiceConnectorProvider;
		private Provider<TelephonySignals> telephonySignalsProvider;
		private Provider<LocationTracker> locationTrackerProvider;
		private Provider<Application> applicationProvider;
		private Provider<MeasurementDao> measurementDaoProvider;
		private final ComponentImpl self = this;
		/**
		 * Kept after construction because startSignals calls it each time it runs.
		 */
		private final SignalHandler signalHandler;
		/**
		 * Kept because several getters call ContextFactory.provideInstance or
		 * BenchmarkConfigFactory.provideInstance on the module directly instead of going through
		 * contextProvider or benchmarkConfigProvider.
		 */
		private final AppModule appModule;
		/**
		 * Queried anew on every getTelemetry call; the component does not cache the logger it
		 * returns.
		 */
		private final app.telemetry.logging.LoggerProvider telemetryProvider;
		private final LoggerProvider loggerProvider;

		/**
		 * Stores the four arguments that getters need later, then wires all providers; the module
		 * and scheduler module are used only during wiring, except appModule which the getters
		 * also read.
		 */
		private ComponentImpl(AppModule appModule, SchedulerModule schedulerModule, SignalHandler signalHandler,
				app.telemetry.logging.LoggerProvider telemetryProvider, LoggerProvider loggerProvider) {
			this.signalHandler = signalHandler;
			this.appModule = appModule;
			this.telemetryProvider = telemetryProvider;
			this.loggerProvider = loggerProvider;
			initialize(appModule, schedulerModule, signalHandler, telemetryProvider, loggerProvider);
		}

		/**
		 * Each create call captures the current value of the fields passed to it, so every
		 * provider must be assigned before the line that passes it on; moving a line above its
		 * dependency would hand a null provider to the factory.
		 */
		private void initialize(AppModule appModule, SchedulerModule schedulerModule, SignalHandler signalHandler,
				app.telemetry.logging.LoggerProvider telemetryProvider, LoggerProvider loggerProvider) {
			// Not wrapped in DoubleCheck, so the config is asked of the module on each get; nearly
			// every selector below takes it to choose among its alternatives.
			benchmarkConfigProvider = BenchmarkConfigFactory.create(appModule);
			// DoubleCheck caches the first instance the factory yields and returns that same
			// instance on later calls, giving one accessor of each kind per component.
			defaultAccessorProvider = DoubleCheck.provider(DefaultAccessorFactory.getInstance());
			reflectiveAccessorProvider = DoubleCheck.provider(ReflectiveAccessorFactory.getInstance());
			// Unscoped, but its only consumer is the scoped cachedAccessorProvider on the next
			// line, so the choice among default, reflective and direct accessors is made once per
			// component.
			accessorProvider = AccessorFactory.create(benchmarkConfigProvider, defaultAccessorProvider,
					reflectiveAccessorProvider, DirectAccessorFactory.getInstance());
			cachedAccessorProvider = DoubleCheck.provider(CachingAccessorFactory.create(accessorProvider));
			// The shared signal store; almost every signal source, monitor, the permission manager
			// and the test classes receive this same instance.
			signalStoreProvider = DoubleCheck.provider(SignalStoreFactory.create(cachedAccessorProvider));
			contextProvider = ContextFactory.create(appModule);
			localBroadcastManagerProvider = LocalBroadcastManagerFactory.create(contextProvider);
			subscriptionManagerProvider = SubscriptionManagerFactory.create(contextProvider);
			// Scoped, so every dispatcher and cell info provider built from it shares one
			// scheduler.
			schedulerProvider = DoubleCheck.provider(SchedulerFactory.create(schedulerModule));
			// Neither the dispatcher nor the transformer provider is wrapped in DoubleCheck, so
			// this component does not cache them; each scoped consumer keeps whatever instance it
			// received.
			mainThreadDispatcherProvider = MainThreadDispatcherFactory.create(schedulerProvider);
			liveDataTransformerProvider = LiveDataTransformerFactory.create(mainThreadDispatcherProvider);
			// The three slot sources take identical dependencies and each is scoped, so whichever
			// one the selector below returns is the same instance on every request.
			activeDataSlotSourceProvider = DoubleCheck.provider(ActiveDataSlotSourceFactory.create(contextProvider,
					localBroadcastManagerProvider, subscriptionManagerProvider, cachedAccessorProvider,
					mainThreadDispatcherProvider, schedulerProvider, liveDataTransformerProvider, signalStoreProvider));
			listenerSlotSourceProvider = DoubleCheck.provider(ListenerSlotSourceFactory.create(contextProvider,
					localBroadcastManagerProvider, subscriptionManagerProvider, cachedAccessorProvider,
					mainThreadDispatcherProvider, schedulerProvider, liveDataTransformerProvider, signalStoreProvider));
			legacySlotSourceProvider = DoubleCheck.provider(LegacySlotSourceFactory.create(contextProvider,
					localBroadcastManagerProvider, subscriptionManagerProvider, cachedAccessorProvider,
					mainThreadDispatcherProvider, schedulerProvider, liveDataTransformerProvider, signalStoreProvider));
			// Unscoped selector over the three slot sources plus a default; its one consumer, the
			// scoped telephonySignalProvider, resolves it once.
			slotSourceProvider = SlotSourceFactory.create(benchmarkConfigProvider, activeDataSlotSourceProvider,
					listenerSlotSourceProvider, legacySlotSourceProvider, DefaultSlotSourceFactory.getInstance());
			telephonyManagerProvider = TelephonyManagerFactory.create(contextProvider);
			// Central telephony source; the service state, cell info, signal strength, network
			// type, precise data, signal monitor and connectivity tracker providers all read from
			// this one scoped instance.
			telephonySignalProvider = DoubleCheck.provider(TelephonySignalProviderFactory.create(signalStoreProvider,
					slotSourceProvider, telephonyManagerProvider, liveDataTransformerProvider));
			serviceStateSourceProvider = DoubleCheck.provider(ServiceStateSourceFactory.create(telephonySignalProvider,
					mainThreadDispatcherProvider, liveDataTransformerProvider, signalStoreProvider));
			// The same shared ResultEvaluatorProvider instance is also passed to the network type
			// monitor and the permission manager.
			telephonySignalsProvider = DoubleCheck.provider(TelephonySignalsFactory.create(serviceStateSourceProvider,
					liveDataTransformerProvider, cachedAccessorProvider, signalStoreProvider,
					ResultEvaluatorProvider.getInstance(), benchmarkConfigProvider));
			applicationProvider = ApplicationFactory.create(appModule);
			// The activity tracker and battery signal generator take the Application, while the
			// other monitors take only the Context.
			activityTrackerProvider = DoubleCheck.provider(ActivityTrackerFactory.create(applicationProvider,
					signalStoreProvider, liveDataTransformerProvider));
			batteryMonitorProvider = DoubleCheck.provider(BatteryMonitorFactory.create(contextProvider,
					liveDataTransformerProvider));
			chargingMonitorProvider = DoubleCheck.provider(ChargingMonitorFactory.create(contextProvider));
			// Combines the scoped battery and charging monitors, so it sees the same instances
			// that any other consumer of those monitors would.
			activityMonitorProvider = DoubleCheck.provider(ActivityMonitorFactory.create(benchmarkConfigProvider,
					signalStoreProvider, batteryMonitorProvider, chargingMonitorProvider));
			connectivityMonitorProvider = DoubleCheck.provider(ConnectivityMonitorFactory.create(contextProvider,
					signalStoreProvider));

			// The per-API cell factories depend on the combined cell factory, so it is bound through a delegate.
			cellFactoryDelegate = new DelegateFactory<>();
			// Built on the delegate rather than a concrete factory, so it calls back into
			// whichever combined cell factory is bound later.
			cellSignalMergerProvider = CellSignalMergerFactory.create(cellFactoryDelegate);
			// Seven per-API factories form a chain in which each later one receives the one before
			// it; the API 17, 18 and 29 factories also receive the delegate, which creates the
			// cycle.
			api17GsmLteFactoryProvider = Api17GsmLteFactoryFactory.create(cellFactoryDelegate, cellSignalMergerProvider);
			api18WcdmaFactoryProvider = Api18WcdmaFactoryFactory.create(cellFactoryDelegate, api17GsmLteFactoryProvider,
					cachedAccessorProvider);
			api24FactoryProvider = Api24FactoryFactory.create(api18WcdmaFactoryProvider, cachedAccessorProvider);
			api26FactoryProvider = Api26FactoryFactory.create(api24FactoryProvider);
			api28FactoryProvider = Api28FactoryFactory.create(api26FactoryProvider, cachedAccessorProvider);
			api29NrFactoryProvider = Api29NrFactoryFactory.create(cellFactoryDelegate, api28FactoryProvider);
			api30FactoryProvider = Api30FactoryFactory.create(api29NrFactoryProvider, cachedAccessorProvider);
			// Closes the cycle. DelegateFactory allows setDelegate only once and throws on a
			// second call, so this binding must stay the single assignment of cellFactoryDelegate.
			DelegateFactory.setDelegate(cellFactoryDelegate, CellFactoryFactory.create(benchmarkConfigProvider,
					api17GsmLteFactoryProvider, api18WcdmaFactoryProvider, api24FactoryProvider, api26FactoryProvider,
					api28FactoryProvider, api29NrFactoryProvider, api30FactoryProvider));

			// All three cell-info providers are wired, and SensorProviderFactory picks one from
			// the config. None of them is scoped, so the chosen one is rebuilt on each get()
			// unless it is held by a scoped consumer such as rawCellsProvider.
			syncCellInfoProvider = SyncCellInfoProviderFactory.create(telephonySignalProvider, schedulerProvider,
					mainThreadDispatcherProvider, liveDataTransformerProvider, signalStoreProvider);
			asyncCellInfoProvider = AsyncCellInfoProviderFactory.create(contextProvider, telephonySignalProvider,
					schedulerProvider, mainThreadDispatcherProvider, liveDataTransformerProvider, signalStoreProvider);
			api30CellInfoProvider = Api30CellInfoProviderFactory.create(contextProvider, telephonySignalProvider,
					schedulerProvider, mainThreadDispatcherProvider, liveDataTransformerProvider, signalStoreProvider);
			// Config-driven choice among the three cell info providers; it only becomes fixed
			// because the scoped rawCellsProvider below holds the result.
			cellInfoProvider = SensorProviderFactory.create(benchmarkConfigProvider, syncCellInfoProvider,
					asyncCellInfoProvider, api30CellInfoProvider);
			// Scoped, so all cell list consumers share one raw cells source built on one chosen
			// cell info provider.
			rawCellsProvider = DoubleCheck.provider(RawCellsProviderFactory.create(cellInfoProvider, cellFactoryDelegate,
					liveDataTransformerProvider));
			// Unscoped wrapper over the shared raw cells; the cell list manager and network type
			// monitor each hold the instance they received.
			cellsProvider = MonitorFactory.create(rawCellsProvider, cellFactoryDelegate, liveDataTransformerProvider);
			// Scoped and shared by both signal strength scanners and by startSignals, so all of
			// them observe one provider.
			signalStrengthProvider = DoubleCheck.provider(SignalStrengthProviderFactory.create(telephonySignalProvider,
					mainThreadDispatcherProvider, liveDataTransformerProvider, signalStoreProvider));
			reflectedSignalStrengthProvider = ReflectedSignalStrengthProviderFactory.create(signalStrengthProvider,
					cachedAccessorProvider);
			cellSignalStrengthProvider = CellSignalStrengthProviderFactory.create(signalStrengthProvider);
			// Picks between the reflective and the cell-based signal strength scanner according to
			// the config; both wrap the same scoped signalStrengthProvider.
			signalStrengthSourceProvider = ScannerProviderFactory.create(benchmarkConfigProvider,
					reflectedSignalStrengthProvider, cellSignalStrengthProvider);
			signalStrengthRepositoryProvider = SignalStrengthRepositoryFactory.create(signalStrengthSourceProvider);
			// Scoped consumer of the unscoped repository, cells provider and telephony signals,
			// fixing one set of them for the life of the component.
			cellListManagerProvider = DoubleCheck.provider(CellListManagerFactory.create(signalStoreProvider,
					cellFactoryDelegate, cellsProvider, signalStrengthRepositoryProvider, liveDataTransformerProvider,
					telephonySignalsProvider));
			// Despite the field name, this holds the NetworkTypeMonitor that startSignals passes
			// to the handler.
			signalProvider = DoubleCheck.provider(NetworkTypeMonitorFactory.create(telephonySignalProvider, signalStoreProvider,
					ResultEvaluatorProvider.getInstance(), cellsProvider, mainThreadDispatcherProvider,
					liveDataTransformerProvider));
			batterySignalGeneratorProvider = DoubleCheck.provider(BatterySignalGeneratorFactory.create(applicationProvider,
					signalStoreProvider));
			wifiManagerProvider = WifiManagerFactory.create(contextProvider);
			// Takes the WifiManager through an unscoped provider, so the system service is looked
			// up when this scoped monitor is first built.
			signalMonitorProvider = DoubleCheck.provider(SignalMonitorFactory.create(signalStoreProvider,
					telephonySignalProvider, mainThreadDispatcherProvider, wifiManagerProvider));

			// Permission rationales refer back to the selected request handler, so it is bound through a delegate.
			requestHandlerDelegate = new DelegateFactory<>();
			// Unscoped; the preferences rationale, the export manager and the schedule store each
			// get preferences built from the same module context.
			sharedPreferencesProvider = SharedPreferencesFactory.create(contextProvider);
			// The versioned permission chain starts here: the preferences rationale feeds the
			// usage handler, which feeds the API 28 rationale, and each later API rationale wraps
			// the one before, up to API 33.
			preferencesRationaleProvider = PreferencesPermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, sharedPreferencesProvider);
			preferencesUsageHandlerProvider = LegacyUsageHandlerProvider.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, preferencesRationaleProvider);
			api28RationaleProvider = Api28PermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, preferencesUsageHandlerProvider);
			api29RationaleProvider = Api29PermissionRationaleFactory.create(requestHandlerDelegate, contextProvider,
					api28RationaleProvider);
			api30RationaleProvider = Api30PermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, api29RationaleProvider);
			api31RationaleProvider = Api31PermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, api30RationaleProvider);
			api33RationaleProvider = Api33PermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider, api31RationaleProvider);
			// Receives every link of the versioned chain together with the config, so it can
			// return the handler matching the running platform level.
			versionedRequestHandlerProvider = VersionHandlerSelector.create(benchmarkConfigProvider,
					api33RationaleProvider, api31RationaleProvider, api30RationaleProvider, api29RationaleProvider,
					api28RationaleProvider, preferencesUsageHandlerProvider, preferencesRationaleProvider);
			// The legacy chain is shorter: one rationale and one usage handler, with
			// ApiHandlerSelector choosing between them.
			legacyRationaleProvider = LegacyPermissionRationaleFactory.create(requestHandlerDelegate,
					benchmarkConfigProvider, contextProvider);
			legacyUsageHandlerProvider = UsageHandlerProvider.create(requestHandlerDelegate, benchmarkConfigProvider,
					contextProvider, legacyRationaleProvider);
			legacyRequestHandlerProvider = ApiHandlerSelector.create(benchmarkConfigProvider,
					legacyUsageHandlerProvider, legacyRationaleProvider);
			// Binds the final selector, which takes the config plus the versioned and legacy
			// handlers; every rationale above was given requestHandlerDelegate, so they all reach
			// this selector once it is set.
			DelegateFactory.setDelegate(requestHandlerDelegate, PermissionHandlerSelector.create(
					benchmarkConfigProvider, versionedRequestHandlerProvider, legacyRequestHandlerProvider));
			// Scoped, and receives the delegate rather than a concrete handler, so it works with
			// whichever handler the selector returns.
			permissionManagerProvider = DoubleCheck.provider(PermissionManagerFactory.create(signalStoreProvider,
					requestHandlerDelegate, ResultEvaluatorProvider.getInstance(), mainThreadDispatcherProvider,
					schedulerProvider));

			// Scoped wrapper around the config; the test manager, test factory, live controller,
			// exporters and target selector all share it.
			configManagerProvider = DoubleCheck.provider(ConfigManagerFactory.create(benchmarkConfigProvider));
			connectivityTrackerProvider = DoubleCheck.provider(ConnectivityTrackerFactory.create(telephonySignalProvider,
					serviceStateSourceProvider, cachedAccessorProvider));
			preciseDataSignalProvider = DoubleCheck.provider(PreciseDataSignalFactory.create(signalStoreProvider,
					telephonySignalProvider, mainThreadDispatcherProvider));
			// The overlay factory needs the permission manager, and the view target stack in turn
			// depends on the overlay factory, so these lines must follow the permission block.
			overlayFactoryProvider = DoubleCheck.provider(OverlayFactoryFactory.create(contextProvider,
					permissionManagerProvider));
			viewTargetStackProvider = DoubleCheck.provider(ViewStackFactory.create(overlayFactoryProvider));
			gsmServiceConnectorProvider = DoubleCheck.provider(GsmServiceConnectorFactory.create(benchmarkConfigProvider,
					contextProvider));
			locationTrackerProvider = DoubleCheck.provider(LocationTrackerFactory.create(contextProvider,
					localBroadcastManagerProvider, signalStoreProvider, mainThreadDispatcherProvider,
					liveDataTransformerProvider, schedulerProvider));
			measurementDaoProvider = DoubleCheck.provider(MeasurementDaoFactory.create(contextProvider));
			// Built from the scheduler module; no getter or other provider in this component reads
			// it.
			handlerSchedulerProvider = DoubleCheck.provider(HandlerSchedulerFactory.create(schedulerModule));
			loopingSchedulerProvider = DoubleCheck.provider(LoopingSchedulerFactory.create(contextProvider));
			serviceSchedulerProvider = DoubleCheck.provider(ServiceSchedulerFactory.create(contextProvider));
			// Combines the scheduler module, the config, and the looping, service and base
			// schedulers to decide which scheduler the tests run on.
			selectedSchedulerProvider = DoubleCheck.provider(SchedulerSelectorFactory.create(schedulerModule,
					benchmarkConfigProvider, loopingSchedulerProvider, serviceSchedulerProvider, schedulerProvider));
			resultRepositoryProvider = DoubleCheck.provider(ParseRepositoryFactory.create(contextProvider,
					signalStoreProvider));
			// Reads from the scoped config manager and ParseRepository provider, so it sees the
			// same repository as the test manager and live controller.
			resultPersisterProvider = DoubleCheck.provider(IdFetcherFactory.create(configManagerProvider,
					resultRepositoryProvider));
			// Unscoped; the scoped test manager holds one exporter, while getSignalExporter builds
			// a separate one on each call.
			signalExporterProvider = SignalExporterFactory.create(contextProvider, measurementDaoProvider);
			// Scoped test manager shared by the test scheduler, live controller, target selector,
			// live task source and every BenchmarkViewModel.
			testManagerProvider = DoubleCheck.provider(TestManagerFactory.create(configManagerProvider,
					localBroadcastManagerProvider, locationTrackerProvider, mainThreadDispatcherProvider,
					signalMonitorProvider, signalExporterProvider, resultRepositoryProvider, signalStoreProvider));
			testFactoryProvider = DoubleCheck.provider(TestFactoryFactory.create(configManagerProvider,
					signalMonitorProvider, signalStoreProvider));
			// Unscoped, but its only consumer is the scoped test scheduler on the next line.
			scheduleStoreProvider = ScheduleStoreFactory.create(sharedPreferencesProvider);
			testSchedulerProvider = DoubleCheck.provider(TestSchedulerFactory.create(testManagerProvider,
					localBroadcastManagerProvider, locationTrackerProvider, selectedSchedulerProvider, testFactoryProvider,
					mainThreadDispatcherProvider, signalStoreProvider, scheduleStoreProvider));
			// The widest consumer in the graph; it must come after every test, scheduler and
			// signal provider it takes, since those fields are captured here.
			liveControllerProvider = DoubleCheck.provider(LiveControllerFactory.create(configManagerProvider,
					localBroadcastManagerProvider, resultPersisterProvider, testManagerProvider, testSchedulerProvider,
					signalMonitorProvider, testFactoryProvider, resultRepositoryProvider, gsmServiceConnectorProvider,
					mainThreadDispatcherProvider, selectedSchedulerProvider, liveDataTransformerProvider,
					signalStoreProvider));
			exportManagerProvider = DoubleCheck.provider(ExportManagerFactory.create(configManagerProvider,
					localBroadcastManagerProvider, sharedPreferencesProvider));
			targetSelectorProvider = DoubleCheck.provider(TargetSelectorFactory.create(configManagerProvider,
					locationTrackerProvider, testManagerProvider, signalMonitorProvider));
			// Wired last because it needs the scoped test manager; createTaskFilter reads it.
			liveTaskSourceProvider = DoubleCheck.provider(LiveTaskSourceFactory.create(testManagerProvider));
		}

		/**
		 * Builds a new SimDataProvider on each call, with its own transformer but the shared
		 * telephony provider and signal store; startSignals is its only caller.
		 */
		private SimDataProvider createSimDataProvider() {
			return new SimDataProvider(telephonySignalProvider.get(), signalStoreProvider.get(), getLiveDataTransformer());
		}

		/**
		 * New filter per call around the single scoped live task source.
		 */
		private UserTaskFilter createTaskFilter() {
			return new UserTaskFilter(liveTaskSourceProvider.get());
		}

		@Override
		public LoopingScheduler getLoopingScheduler() {
			return loopingSchedulerProvider.get();
		}

		/**
		 * Each handler and test below gets its own FrameStats, so measurement counters are never
		 * shared between two requests.
		 */
		@Override
		public UploadHandler getUploadHandler() {
			return new UploadHandler(new FrameStats());
		}

		@Override
		public TelephonySignals getTelephonySignals() {
			return telephonySignalsProvider.get();
		}

		@Override
		public OverlayFactory getOverlayFactory() {
			return overlayFactoryProvider.get();
		}

		/**
		 * Each call builds a new transformer with a new dispatcher, and all of them share the
		 * scoped base scheduler.
		 */
		@Override
		public LiveDataTransformer getLiveDataTransformer() {
			return new LiveDataTransformer(getMainThreadDispatcher());
		}

		@Override
		public PingHandler getPingHandler() {
			return new PingHandler();
		}

		@Override
		public PreciseDataSignal getPreciseDataSignal() {
			return preciseDataSignalProvider.get();
		}

		@Override
		public HttpDownloadTest getHttpDownloadTest() {
			return new HttpDownloadTest(new FrameStats(), new HttpResponseReader());
		}

		/**
		 * Reads the context straight from the module but uses the scoped view target stack, so
		 * every video test draws on one stack.
		 */
		@Override
		public VideoStreamTest getVideoStreamTest() {
			return new VideoStreamTest(ContextFactory.provideInstance(appModule), viewTargetStackProvider.get());
		}

		/**
		 * Goes to the module directly, matching what the unscoped benchmarkConfigProvider would
		 * return on a get.
		 */
		@Override
		public BenchmarkConfig getBenchmarkConfig() {
			return BenchmarkConfigFactory.provideInstance(appModule);
		}

		@Override
		public MeasurementDao getMeasurementDao() {
			return measurementDaoProvider.get();
		}

		/**
		 * Returns the selected scheduler, not the base scheduler that the dispatchers use.
		 */
		@Override
		public TaskScheduler getTaskScheduler() {
			return selectedSchedulerProvider.get();
		}

		@Override
		public TestFactory getTestFactory() {
			return testFactoryProvider.get();
		}

		@Override
		public LocationTracker getLocationTracker() {
			return locationTrackerProvider.get();
		}

		@Override
		public ExportManager getExportManager() {
			return exportManagerProvider.get();
		}

		@Override
		public UdpPingTest getUdpPingTest() {
			return new UdpPingTest();
		}

		@Override
		public app.telemetry.logging.Logger getTelemetry() {
			// checkNotNullFromComponent throws a NullPointerException if the provider returns
			// null, so a missing logger fails here rather than at the caller's first use.
			return Preconditions.checkNotNullFromComponent(telemetryProvider.getLogger());
		}

		@Override
		public Logger getLogger() {
			return Preconditions.checkNotNullFromComponent(loggerProvider.getLogger());
		}

		@Override
		public ViewTargetStack getViewTargetStack() {
			return viewTargetStackProvider.get();
		}

		@Override
		public ConfigManager getConfigManager() {
			return configManagerProvider.get();
		}

		@Override
		public TargetSelector getTargetSelector() {
			return targetSelectorProvider.get();
		}

		@Override
		public TcpPingTest getTcpPingTest() {
			return new TcpPingTest();
		}

		@Override
		public Accessor getAccessor() {
			// The cast is needed because the field has a raw type; it returns the one scoped,
			// cached accessor.
			return (Accessor) cachedAccessorProvider.get();
		}

		@Override
		public Context getContext() {
			// Asks the module each time instead of reading contextProvider; both draw on the same
			// module method.
			return ContextFactory.provideInstance(appModule);
		}

		@Override
		public LiveController getLiveController() {
			return liveControllerProvider.get();
		}

		@Override
		public AppInfo getAppInfo() {
			return new AppInfo(ContextFactory.provideInstance(appModule));
		}

		@Override
		public TestScheduler getTestScheduler() {
			return testSchedulerProvider.get();
		}

		@Override
		public MainThreadDispatcher getMainThreadDispatcher() {
			// A new dispatcher on each call, always wrapping the one scoped base scheduler.
			return new MainThreadDispatcher(schedulerProvider.get());
		}

		@Override
		public TestManager getTestManager() {
			return testManagerProvider.get();
		}

		@Override
		public ConditionFactory getConditionFactory() {
			// New per call, but every ConditionFactory reads the same shared signal store.
			return new ConditionFactory(signalStoreProvider.get());
		}

		@Override
		public SignalStore getSignalStore() {
			return signalStoreProvider.get();
		}

		@Override
		public HttpUploadTest getHttpUploadTest() {
			return new HttpUploadTest(new FrameStats(), new HttpResponseReader());
		}

		@Override
		public SharedPreferences getSharedPreferences() {
			// Built with the static factory methods on the module context rather than through
			// sharedPreferencesProvider.
			return SharedPreferencesFactory.provideInstance(ContextFactory.provideInstance(appModule));
		}

		@Override
		public LocalBroadcastManager getLocalBroadcastManager() {
			return LocalBroadcastManagerFactory.provideInstance(ContextFactory.provideInstance(appModule));
		}

		@Override
		public SignalMonitor getSignalMonitor() {
			return signalMonitorProvider.get();
		}

		@Override
		public GsmServiceConnector getGsmServiceConnector() {
			return gsmServiceConnectorProvider.get();
		}

		@Override
		public SignalExporter getSignalExporter() {
			// A new exporter per call, distinct from the one held by the test manager, while both
			// share the scoped MeasurementDao.
			return new SignalExporter(ContextFactory.provideInstance(appModule), measurementDaoProvider.get());
		}

		@Override
		public DownloadHandler getDownloadHandler() {
			return new DownloadHandler(new FrameStats());
		}

		@Override
		public EventReporter getEventReporter() {
			// New per call with its own ResultEvaluator, sharing the scoped config manager and
			// connectivity tracker.
			return new EventReporter(ContextFactory.provideInstance(appModule), configManagerProvider.get(),
					connectivityTrackerProvider.get(), new ResultEvaluator());
		}

		@Override
		public InputViewModel getInputViewModel() {
			return new InputViewModel();
		}

		@Override
		public BenchmarkViewModel getBenchmarkViewModel() {
			// Each view model gets its own score calculator, evaluator, transformer and task
			// filter, while the test manager behind it is shared with the rest of the graph.
			return new BenchmarkViewModel(
					ContextFactory.provideInstance(appModule),
					testManagerProvider.get(),
					new ScoreCalculator(),
					new ResultEvaluator(),
					getLiveDataTransformer(),
					createTaskFilter()
			);
		}

		@Override
		public Void startSignals() {
			// Passes the scoped signal sources, which are the same instances on every call,
			// together with a SimDataProvider that is new each time; the result is whatever the
			// handler returns.
			return signalHandler.handle(telephonySignalsProvider.get(), activityTrackerProvider.get(),
					activityMonitorProvider.get(), connectivityMonitorProvider.get(), cellListManagerProvider.get(),
					signalStrengthProvider.get(), createSimDataProvider(), signalProvider.get(),
					batterySignalGeneratorProvider.get());
		}

		@Override
		public PermissionManager getPermissionManager() {
			return permissionManagerProvider.get();
		}
	}

	/**
	 * Collects the constructor inputs for ComponentImpl; only the module and the two logger
	 * providers have setters.
	 */
	public static final class Builder {
		private AppModule appModule;
		private SchedulerModule schedulerModule;
		private SignalHandler signalHandler;
		private app.telemetry.logging.LoggerProvider telemetryProvider;
		private LoggerProvider loggerProvider;

		private Builder() {
		}

		/**
		 * Each build creates a new ComponentImpl, so scoped instances such as the signal store are
		 * separate per built component.
		 */
		public AppComponent build() {
			// Throws IllegalStateException naming AppModule when appModule was never set; this
			// check runs before the logger checks, so a missing module is reported first.
			Preconditions.checkBuilderRequirement(appModule, AppModule.class);
			// No setter assigns schedulerModule or signalHandler, so build always creates both
			// defaults here.
			if (schedulerModule == null) {
				schedulerModule = new SchedulerModule();
			}
			if (signalHandler == null) {
				signalHandler = new SignalHandler();
			}
			Preconditions.checkBuilderRequirement(telemetryProvider, app.telemetry.logging.LoggerProvider.class);
			Preconditions.checkBuilderRequirement(loggerProvider, LoggerProvider.class);
			return new ComponentImpl(appModule, schedulerModule, signalHandler, telemetryProvider, loggerProvider);
		}

		public Builder appModule(AppModule appModule) {
			// checkNotNull throws a NullPointerException at the setter, so a null is rejected
			// before build; a second call replaces the earlier value, and returning this allows
			// chaining.
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}

		public Builder telemetryProvider(app.telemetry.logging.LoggerProvider telemetryProvider) {
			this.telemetryProvider = Preconditions.checkNotNull(telemetryProvider);
			return this;
		}

		public Builder loggerProvider(LoggerProvider loggerProvider) {
			this.loggerProvider = Preconditions.checkNotNull(loggerProvider);
			return this;
		}
	}
}
