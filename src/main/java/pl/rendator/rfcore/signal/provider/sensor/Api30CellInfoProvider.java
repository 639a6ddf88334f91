/*
 * Async cell info provider that detects changes by each CellInfo's getTimestampMillis instead of
 * getTimeStamp. Everything else, including the callback-based fetch, is inherited.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Cell info provider for API 30 that compares cell infos by their timestamp in milliseconds.
 * */
@TargetApi(Build.VERSION_CODES.R)
public class Api30CellInfoProvider extends AsyncCellInfoProvider {
  public Api30CellInfoProvider(
      Context context,
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    super(context, infoSourceProvider, scheduler, monitor, observer, store);
  }

  /**
   * hasChanged compares these values index by index. Only a millisecond timestamp difference at
   * some position, or a change in size, republishes the list.
   */
  @Override
  protected long getTimestamp(CellInfo cellInfo) {
    if (cellInfo == null) return 0;

    return cellInfo.getTimestampMillis();
  }
}
