/*
 * Builds PermissionManager instances from five injected providers, in the shape of a Dagger
 * factory. get() asks each provider for a value on every call and passes the values to
 * newInstance, so every call creates a new manager; this class keeps no instance of its own.
 * create wraps the providers in a factory, while newInstance builds a manager directly from ready
 * values.
 */
package app.permission;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;
import app.permission.handler.RequestHandler;
import app.rating.ResultEvaluator;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class PermissionManagerFactory implements Factory<PermissionManager> {
  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<RequestHandler> permissionsProvider;

  private final Provider<ResultEvaluator> settingsProvider;

  private final Provider<MainThreadDispatcher> listenerProvider;

  private final Provider<TaskScheduler> schedulerProvider;

  public PermissionManagerFactory(
      Provider<SignalStore> signalStoreProvider,
      Provider<RequestHandler> permissionsProvider,
      Provider<ResultEvaluator> settingsProvider,
      Provider<MainThreadDispatcher> listenerProvider,
      Provider<TaskScheduler> schedulerProvider) {
    this.signalStoreProvider = signalStoreProvider;
    this.permissionsProvider = permissionsProvider;
    this.settingsProvider = settingsProvider;
    this.listenerProvider = listenerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public PermissionManager get() {
    // Providers are passed in constructor order: signal store, request handler, result evaluator,
    // dispatcher, scheduler. So permissionsProvider supplies the RequestHandler, settingsProvider
    // the ResultEvaluator and listenerProvider the MainThreadDispatcher.
    return newInstance(
        signalStoreProvider.get(),
        permissionsProvider.get(),
        settingsProvider.get(),
        listenerProvider.get(),
        schedulerProvider.get());
  }

  public static PermissionManagerFactory create(
      Provider<SignalStore> signalStoreProvider,
      Provider<RequestHandler> permissionsProvider,
      Provider<ResultEvaluator> settingsProvider,
      Provider<MainThreadDispatcher> listenerProvider,
      Provider<TaskScheduler> schedulerProvider) {
    return new PermissionManagerFactory(
        signalStoreProvider, permissionsProvider, settingsProvider, listenerProvider, schedulerProvider);
  }

  public static PermissionManager newInstance(
      SignalStore signalStore,
      RequestHandler permissions,
      ResultEvaluator settings,
      MainThreadDispatcher listener,
      TaskScheduler scheduler) {
    return new PermissionManager(signalStore, permissions, settings, listener, scheduler);
  }
}
