package pl.rendator.rfcore.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.t;

import app.log.AppLog;

/**
 * Signal source for the {@link ConnectivityManager} system service.
 */
public class ConnectivityMonitor extends SignalSource {
    public static final String TAG = "f0";

    private final t<String> apn;
    private final Context context;

    private BroadcastReceiver receiver;

    public ConnectivityMonitor(Context context, SignalStore store) {
        super(store);

        this.context = context;
        this.apn = createRegisteredSignal(store.APN);
    }

    /**
     * May return null; the error is only logged.
     */
    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            AppLog.error(TAG, "Error obtaining connectivity manager");
        }
        return cm;
    }

    private synchronized void registerReceiver() {
        // Reuses an existing receiver, but registers it again on every call.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
                    // Only connected or connecting mobile networks update the APN; other
                    // broadcasts leave the last value.
                    if (info == null
                            || !info.isConnectedOrConnecting()
                            || info.getType() != ConnectivityManager.TYPE_MOBILE) {
                        return;
                    }

                    apn.l(intent.getStringExtra("extraInfo"));
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregister failures are only logged, and the receiver is cleared anyway so the next
     * activation creates a new one.
     */
    private synchronized void unregisterReceiver() {
        if (receiver == null) return;

        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to unregister", e);
        }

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
