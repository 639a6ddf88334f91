package pl.rendator.rfcore.signal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.reflect.DirectAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {

    @Test
    public void connectivityBroadcastSetsTypeStateAndApn() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        SignalStore store = new SignalStore(new DirectAccessor());
        ConnectivityMonitorFactory.newInstance(app, store);
        store.CONNECTION_TYPE.getValue().observeForever(x -> { });
        store.CONNECTION_STATE.getValue().observeForever(x -> { });
        store.IS_CELLULAR.getValue().observeForever(x -> { });
        store.APN.getValue().observeForever(x -> { });

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("extraInfo", "wifi-apn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionType.WIFI, store.CONNECTION_TYPE.getValue().getValue());
        assertEquals(ConnectionState.CONNECTED, store.CONNECTION_STATE.getValue().getValue());
        assertEquals(false, store.IS_CELLULAR.getValue().getValue());
        // The APN is taken only from a mobile connection.
        assertEquals(null, store.APN.getValue().getValue());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("extraInfo", "internet"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionType.MOBILE, store.CONNECTION_TYPE.getValue().getValue());
        assertEquals(true, store.IS_CELLULAR.getValue().getValue());
        assertEquals("internet", store.APN.getValue().getValue());
    }
}
