/*
 * Exposes the latest SignalStrength for whichever telephony source is current. A switchMap over
 * the provider's telephony signal builds a new TelephonyListenerSignal for each source, so after a
 * source change the output follows the new source's listener-backed live data. Each of those
 * signals listens only for LISTEN_SIGNAL_STRENGTHS and sets non-null strengths as values.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;
import app.log.AppLog;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class SignalStrengthProvider {
    private static final String TAG = "g1";

    public final LiveData<android.telephony.SignalStrength> signalStrength;

    public SignalStrengthProvider(TelephonySignalProvider telephonySignalProvider, MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore store) {
        // switchMap keeps only the newest inner source observed. The previous one loses its
        // observer, and its onInactive then unregisters that listener.
        this.signalStrength = Transformations.switchMap(telephonySignalProvider.getSignal(),
                telephony -> createStrengthSource(dispatcher, transformer, store, telephony));
    }

    /**
     * Returns a raw LiveData whose values are SignalStrength instances.
     */
    private LiveData createStrengthSource(MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore store, SignalSource telephony) {
        return new TelephonyListenerSignal<SignalStrength>(telephony, dispatcher, transformer, store) {
            @Override
            protected int getListenEvents() {
                return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            }

            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // Null strengths are dropped, so the value keeps the last reading.
                        if (signalStrength == null) return;
                        AppLog.debug(TAG, "Signal strength obtained: " + signalStrength);
                        // Sets the value of the enclosing anonymous signal, which switchMap then
                        // forwards to signalStrength.
                        setValue(signalStrength);
                    }
                };
            }
        };
    }
}
