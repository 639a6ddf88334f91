/*
 * Fetches cell info asynchronously through SignalSource.requestCellInfoUpdate and delivers each
 * answer to publish on the main thread through the context's main executor. Change detection stays
 * the base class's getTimeStamp comparison unless a subclass overrides it.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

@TargetApi(Build.VERSION_CODES.Q)
public class AsyncCellInfoProvider extends AbstractCellInfoProvider {
  /**
   * Held only to obtain the main executor for callbacks.
   */
  private final Context context;

  public AsyncCellInfoProvider(
      Context context,
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    super(infoSourceProvider, scheduler, monitor, observer, store);
    this.context = context;

  }

  @Override
  protected void fetch(MutableLiveData<List<CellInfo>> target, SignalSource infoSource) {

    // Each fetch creates a new callback that captures its target, so overlapping requests each
    // publish into the poller that asked.
    TelephonyManager.CellInfoCallback cb = new TelephonyManager.CellInfoCallback() {
      @Override
      public void onCellInfo(List<CellInfo> cellInfoList) {
        // A null or empty answer is dropped by the hasChanged check in publish.
        publish(target, cellInfoList);
      }
    };

    // the callback is delivered on the main thread
    infoSource.requestCellInfoUpdate(context.getMainExecutor(), cb);
  }
}
