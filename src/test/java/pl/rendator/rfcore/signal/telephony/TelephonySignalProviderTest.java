package pl.rendator.rfcore.signal.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import app.reflect.DirectAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.rendator.rfcore.scheduler.HandlerScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.slot.DefaultSlotSourceFactory;

@RunWith(RobolectricTestRunner.class)
public class TelephonySignalProviderTest {

    @Test
    public void cellInfoUpdateReachesThePlatform() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        List<CellInfo> cells = Collections.singletonList(new CellInfoLte());
        shadowOf(telephonyManager).setCallbackCellInfos(cells);

        LiveDataTransformer transformer = new LiveDataTransformer(new MainThreadDispatcher(new HandlerScheduler(new Handler(Looper.getMainLooper()))));
        SignalSource source = new TelephonySignalProvider(new SignalStore(new DirectAccessor()), DefaultSlotSourceFactory.create(),
                telephonyManager, transformer).getSignal().getValue();

        List<CellInfo> received = new ArrayList<>();
        source.requestCellInfoUpdate(Runnable::run, new TelephonyManager.CellInfoCallback() {
            @Override
            public void onCellInfo(List<CellInfo> cellInfo) {
                received.addAll(cellInfo);
            }
        });
        assertEquals(cells, received);
    }
}
