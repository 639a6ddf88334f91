/*
 * Base for cell info sources. For each SignalSource emitted by the telephony provider, switchMap
 * installs a fresh CellInfoPoller, and only the latest one feeds getCellInfos. The poller listens
 * for cell info and signal strength events and also schedules polls. Each of these paths ends in
 * the subclass fetch, which hands results to publish. Publish drops empty and unchanged lists
 * before setting the value.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import app.log.AppLog;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonyListenerSignal;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public abstract class AbstractCellInfoProvider implements CellInfoProvider {
  private static final String TAG = "c";
  private final LiveData<List<CellInfo>> cellInfos;
  private final TaskScheduler scheduler;

  public AbstractCellInfoProvider(
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    this.scheduler = scheduler;
    // switchMap replaces the current poller whenever the telephony provider emits a new
    // SignalSource.
    cellInfos =
        Transformations.switchMap(
            infoSourceProvider.getSignal(), signalSource -> sourceFor(signalSource, monitor, observer, store));
  }

  private LiveData sourceFor(
      SignalSource dSignal, MainThreadDispatcher monitor, LiveDataTransformer observer, SignalStore store) {
    return createPoller(dSignal, monitor, observer, store);
  }

  @Override
  public LiveData<List<CellInfo>> getCellInfos() {
    return cellInfos;
  }

  protected LiveData<List<CellInfo>> createPoller(
      SignalSource telephony, MainThreadDispatcher monitor, LiveDataTransformer observer, SignalStore store) {
    return new CellInfoPoller(telephony, monitor, observer, store);
  }

  /**
   * Overridable so subclasses can choose which timestamp marks a change; a null cell counts as 0.
   */
  protected long getTimestamp(CellInfo cellInfo) {
    if (cellInfo == null) return 0;

    return cellInfo.getTimeStamp();
  }

  /**
   * Example: old [t=5, t=7] and new [t=5, t=9] return true at index 1. A new list of a different
   * size returns true. A null or empty new list always returns false, so empty lists are never
   * published.
   */
  protected boolean hasChanged(List<CellInfo> oldValues, List<CellInfo> newValues) {
    if ((newValues == null) || (newValues.size() == 0)) return false;

    if ((oldValues == null) || (oldValues.size() != newValues.size())) return true;

    for (int i = 0; i < oldValues.size(); ++i) {
      if (getTimestamp(oldValues.get(i)) != getTimestamp(newValues.get(i))) return true;
    }
    return false;
  }

  protected void publish(MutableLiveData<List<CellInfo>> target, List<CellInfo> cellInfoList) {
    if (!hasChanged(target.getValue(), cellInfoList)) return;

    AppLog.debug(TAG, "Cell info obtained: " + cellInfoList.size());

    target.setValue(cellInfoList);
  }

  /**
   * Implementations deliver their result to publish on the given target, either directly or from a
   * callback.
   */
  protected abstract void fetch(MutableLiveData<List<CellInfo>> list, SignalSource infoSource);

  private class CellInfoPoller extends TelephonyListenerSignal<List<CellInfo>> {
    /**
     * A single Runnable instance is kept so scheduler.remove cancels exactly the task that was
     * posted.
     */
    Runnable pollTask = () -> poll();

    public CellInfoPoller(
        SignalSource telephony,
        MainThreadDispatcher monitor,
        LiveDataTransformer observer,
        SignalStore store) {
      super(telephony, monitor, observer, store);
    }

    private void poll() {
      fetch(this, getTelephony());
    }

    @Override
    protected void activate() {
      super.activate();
      // The first poll is scheduled 1000 ms after activation; after that, only onCellInfoChanged
      // reschedules it.
      scheduler.postDelayed(1000, pollTask);
    }

    @Override
    protected void deactivate() {
      // Cancelling before super.deactivate leaves no pending poll to fetch into an inactive
      // poller.
      scheduler.remove(pollTask);
      super.deactivate();
    }

    @Override
    protected int getListenEvents() {
      return PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    @Override
    protected PhoneStateListener createListener() {
      return new PhoneStateListener() {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
          try {
            publish(CellInfoPoller.this, cellInfo);
          } finally {
            // Placed in finally so the 2000 ms follow-up poll is posted even when publish throws.
            scheduler.postDelayed(2000, pollTask);
          }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
          // A signal strength change cancels any pending poll and fetches at once; no new poll is
          // posted here.
          scheduler.remove(pollTask);
          fetch(CellInfoPoller.this, getTelephony());
        }
      };
    }
  }
}
