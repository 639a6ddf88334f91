/*
 * Exposes the phone's current ServiceState as LiveData. switchMap rebuilds the source whenever
 * signalProvider emits a new SignalSource: a TelephonyListenerSignal is built for that source and
 * listens only for service-state changes. Its listener pushes each non-null state into it, so
 * serviceState follows the newest source only.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.log.AppLog;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class ServiceStateSource {
    private static final String TAG = "a1";
    public final LiveData<ServiceState> serviceState;

    public ServiceStateSource(TelephonySignalProvider signalProvider, final MainThreadDispatcher listener, final LiveDataTransformer telephonyViewModel, final SignalStore signals) {
        // The four collaborators are captured by the lambda and reused for every rebuilt source.
        serviceState = Transformations.switchMap(signalProvider.getSignal(), source -> buildLiveData(listener, telephonyViewModel, signals, source));
    }

    private LiveData<ServiceState> buildLiveData(MainThreadDispatcher listener, LiveDataTransformer telephonyViewModel, SignalStore signals, SignalSource source) {
        return new TelephonyListenerSignal<ServiceState>(source, listener, telephonyViewModel, signals) {
            @Override
            protected int getListenEvents() {
                // This mask tells TelephonyListenerSignal which callbacks to register; only
                // onServiceStateChanged is overridden to match it.
                return PhoneStateListener.LISTEN_SERVICE_STATE;
            }

            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        // A null state is dropped, which leaves the last delivered state in place.
                        if (serviceState == null) {
                            return;
                        }

                        AppLog.debug(TAG, "Service state obtained: " + serviceState);
                        setValue(serviceState);
                    }
                };
            }
        };
    }
}
