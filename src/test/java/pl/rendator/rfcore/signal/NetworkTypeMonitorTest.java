package pl.rendator.rfcore.signal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.lifecycle.MutableLiveData;

import app.rating.ResultEvaluator;
import app.reflect.DirectAccessor;

import java.util.Collections;
import java.util.List;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.rendator.rfcore.scheduler.HandlerScheduler;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.slot.DefaultSlotSourceFactory;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeMonitorTest {

    private static TelephonyManager telephonyManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return app.getSystemService(TelephonyManager.class);
    }

    /** A monitor over the given phone and NR state, with its network type observed. */
    private static SignalStore observedMonitor(TelephonyManager telephonyManager, MutableLiveData<RestrictionState> nrState) {
        MainThreadDispatcher dispatcher = new MainThreadDispatcher(new HandlerScheduler(new Handler(Looper.getMainLooper())));
        LiveDataTransformer transformer = new LiveDataTransformer(dispatcher);
        SignalStore store = new SignalStore(new DirectAccessor());
        store.registerSignal(store.PERMISSION_MINIMAL, LiveDataTransformer.just(true));
        store.registerSignal(store.DATA_NR_STATE, nrState);
        MutableLiveData<List<CellStrategy>> cells = new MutableLiveData<>(Collections.emptyList());

        TelephonySignalProvider telephony = new TelephonySignalProvider(store, DefaultSlotSourceFactory.create(), telephonyManager, transformer);
        new NetworkTypeMonitor(telephony, store, new ResultEvaluator(), () -> cells, dispatcher, transformer);
        store.NETWORK_TYPE.getValue().observeForever(type -> { });
        return store;
    }

    @Test
    public void connectedNrStateTurnsLteIntoNrNsa() {
        TelephonyManager telephonyManager = telephonyManager();
        MutableLiveData<RestrictionState> nrState = new MutableLiveData<>(RestrictionState.NOT_RESTRICTED);
        SignalStore store = observedMonitor(telephonyManager, nrState);

        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephonyManager).setServiceState(new ServiceState());
        assertEquals(NetworkType.LTE, store.NETWORK_TYPE.getValue().getValue());

        nrState.setValue(RestrictionState.CONNECTED);
        assertEquals(NetworkType.NR_NSA, store.NETWORK_TYPE.getValue().getValue());

        // Only LTE is promoted: HSPA with a connected NR state stays HSPA.
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        shadowOf(telephonyManager).setServiceState(new ServiceState());
        assertEquals(NetworkType.HSPA, store.NETWORK_TYPE.getValue().getValue());
    }

    @Test
    public void anNrStateHeldBeforeTheFirstObserverCounts() {
        TelephonyManager telephonyManager = telephonyManager();
        shadowOf(telephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephonyManager).setServiceState(new ServiceState());

        SignalStore store = observedMonitor(telephonyManager, new MutableLiveData<>(RestrictionState.CONNECTED));
        assertEquals(NetworkType.NR_NSA, store.NETWORK_TYPE.getValue().getValue());
    }

    @Test
    public void simDataIsWrittenUnderItsOwnKeys() throws Exception {
        SignalStore store = new SignalStore(new DirectAccessor());
        store.registerSignal(store.SIM_DATA, LiveDataTransformer.just(new SimDataProvider.SimData("Example Mobile", "26001", "pl")));
        store.SIM_DATA.getValue().observeForever(data -> { });
        JSONObject json = store.toJSON(new SignalStore.Signal<?>[] {store.SIM_DATA});
        assertEquals("26001", json.getString("simOperator"));
        assertEquals("Example Mobile", json.getString("simOperatorName"));
    }
}
