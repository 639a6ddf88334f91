/*
 * Reads the cell info list synchronously from the SignalSource on each fetch and publishes it at
 * once, with no callback or executor involved.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.telephony.CellInfo;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * This provider obtains the cell info list directly from the signal source.
 */
public class SyncCellInfoProvider extends AbstractCellInfoProvider {
  public SyncCellInfoProvider(
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    super(infoSourceProvider, scheduler, monitor, observer, store);
  }

  /**
   * Runs on whichever thread triggered the fetch, either the scheduler's poll or the listener
   * event, and publish then sets the value on that thread.
   */
  @Override
  protected void fetch(MutableLiveData<List<CellInfo>> target, SignalSource infoSource) {
    List<CellInfo> cellInfoList = infoSource.getAllCellInfo();
    publish(target, cellInfoList);
  }
}
