/*
 * Publishes connectivity signals into the signal store from connectivity-change broadcasts: APN,
 * connection type and state, and the connected and cellular flags. The constructor creates and
 * registers the five live values. The broadcast receiver is registered when the first observer
 * becomes active and unregistered after the last one goes away, through the SignalSource
 * activation hooks. Each broadcast reads the active network from the connectivity manager and
 * posts the derived values. It updates the APN only for a mobile network that is connected or
 * connecting.
 */
package pl.rendator.rfcore.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.MutableLiveData;

import app.log.AppLog;

import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;

/**
 * Signal source for the {@link ConnectivityManager} system service.
 */
public class ConnectivityMonitor extends SignalSource {
    public static final String TAG = "f0";

    private final MutableLiveData<String> apn;
    private final MutableLiveData<ConnectionType> connectionType;
    private final MutableLiveData<ConnectionState> connectionState;
    private final MutableLiveData<Boolean> connected;
    private final MutableLiveData<Boolean> cellular;
    private final Context context;

    /**
     * Non-null only between registerReceiver and unregisterReceiver. Both methods are synchronized
     * on this monitor, so a registration and an unregistration cannot interleave.
     */
    private BroadcastReceiver receiver;

    public ConnectivityMonitor(Context context, SignalStore store) {
        super(store);

        this.context = context;
        this.apn = createRegisteredSignal(store.APN);
        this.connectionType = createRegisteredSignal(store.CONNECTION_TYPE);
        this.connectionState = createRegisteredSignal(store.CONNECTION_STATE);
        this.connected = createRegisteredSignal(store.IS_CONNECTED);
        this.cellular = createRegisteredSignal(store.IS_CELLULAR);
    }

    /**
     * Logs and returns null when the system service is unavailable.
     */
    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            AppLog.error(TAG, "Error obtaining connectivity manager");
        }
        return cm;
    }

    private synchronized void registerReceiver() {
        // An existing receiver is reused, so a second activation without a deactivation
        // re-registers the same instance instead of creating another.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The active network is queried from the manager on every broadcast rather
                    // than read from the intent.
                    NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
                    postConnection(info);
                    // The APN keeps its last posted value when there is no network, when the
                    // network is down, or when it is not mobile; switching to Wi-Fi leaves the
                    // previous APN in place.
                    if (info == null
                            || !info.isConnectedOrConnecting()
                            || info.getType() != ConnectivityManager.TYPE_MOBILE) {
                        return;
                    }

                    // The APN is taken from the broadcast's "extraInfo" string extra, which can be
                    // null.
                    apn.postValue(intent.getStringExtra("extraInfo"));
                }
            };
        }

        // The filter matches only CONNECTIVITY_ACTION broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Every broadcast updates the connection type, state and flags; no active network counts as
     * disconnected of unknown type.
     */
    private void postConnection(NetworkInfo info) {
        boolean isConnected = info != null && info.isConnected();
        // With no active network the type is UNKNOWN. Otherwise the platform type id is mapped
        // through ConnectionType.fromId, and cellular becomes true only when that mapping yields
        // MOBILE.
        ConnectionType type = info == null ? ConnectionType.UNKNOWN : ConnectionType.fromId(info.getType());
        connectionType.postValue(type);
        connectionState.postValue(isConnected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
        connected.postValue(isConnected);
        cellular.postValue(type == ConnectionType.MOBILE);
    }

    private synchronized void unregisterReceiver() {
        if (receiver == null) return;

        try {
            // Unregister failures, such as a receiver the context does not know, are logged and
            // swallowed, so the field below is always cleared.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to unregister", e);
        }

        // Clearing the field makes the next activation create a fresh receiver.
        receiver = null;
    }

    @Override
    protected void onFirstActive() {
        registerReceiver();
    }

    @Override
    protected void onLastInactive() {
        unregisterReceiver();
    }

}
