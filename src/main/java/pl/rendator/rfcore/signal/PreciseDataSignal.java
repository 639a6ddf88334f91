/*
 * Exposes the precise data connection state as a live value, together with a flag that tells
 * whether the precise-data listen request is in effect. Building on PhoneStateSource, activation
 * registers a listener for LISTEN_PRECISE_DATA_CONNECTION_STATE, and its callback posts every
 * state it receives. The flag is set from the events actually granted after activation and reset
 * to false on deactivation.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.PreciseDataConnectionState;

import app.livedata.ActivationAwareLiveData;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class PreciseDataSignal extends PhoneStateSource {

    private final ActivationAwareLiveData<PreciseDataConnectionState> dataConnectionState ;
    private final ActivationAwareLiveData<Boolean> dataConnected;

    public PreciseDataSignal(SignalStore store, TelephonySignalProvider telephonySignalProvider, MainThreadDispatcher scheduler) {
        super(telephonySignalProvider, store, scheduler);
        // The state starts as null and the flag as false until the first activation.
        this.dataConnectionState = new ActivationAwareLiveData<>(this, null) ;
        this.dataConnected = new ActivationAwareLiveData<>(this, false) ;
    }

    @Override
    protected synchronized void onFirstActive() {
        // Must run before the flag is computed so that the active event mask is already updated.
        super.onFirstActive();

        // Reflects the granted mask rather than the request: if listen threw SecurityException,
        // the active events stay LISTEN_NONE and the flag is false.
        scheduler.setValue(this.dataConnected,
                (getActiveEvents() & (PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE)) != 0);
    }

    @Override
    protected synchronized void onLastInactive() {
        super.onLastInactive();

        // Reset after the superclass has stopped listening, so the flag turns false once no
        // callbacks are expected.
        scheduler.setValue(this.dataConnected, false);
    }

    @Override
    public PhoneStateListener createListener(pl.rendator.rfcore.signal.telephony.SignalSource ts) {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState dataConnectionState) {
                // postValue hands the state over to the main thread, whichever thread the callback
                // runs on.
                PreciseDataSignal.this.dataConnectionState.postValue(dataConnectionState);
            }
        };
        return listener;
    }

    @Override
    protected int getEventMask() {
        return PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE ;
    }
}
