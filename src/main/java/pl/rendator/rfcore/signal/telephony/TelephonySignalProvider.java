/*
 * Publishes the current SignalSource as LiveData and rebuilds it whenever the selected slot or the
 * minimal-permission flag changes. A MediatorLiveData observes both inputs, each filtered through
 * distinctUntilChanged, so repeated equal values cause no rebuild. Every rebuild creates a fresh
 * source for the slot held at that moment. createSource picks the class by slot and API level, and
 * createLoggingSource wraps it so that query failures reach observers as fallback values rather
 * than exceptions.
 */
package pl.rendator.rfcore.signal.telephony;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.slot.SlotSource;

public class TelephonySignalProvider {

    /**
     * Exposed through getSignal. It is the same MediatorLiveData built in the constructor.
     */
    private final LiveData<SignalSource> signal;
    private final TelephonyManager telephonyManager;

    public TelephonySignalProvider(final SignalStore store,
                                   final SlotSource signalSource,
                                   final TelephonyManager telephonyManager,
                                   final LiveDataTransformer liveDataTransformer) {
        this.telephonyManager = telephonyManager;

        final MediatorLiveData<SignalSource> mixed = new MediatorLiveData<>();

        mixed.addSource(liveDataTransformer.distinctUntilChanged(signalSource.getSlotId()), (final Integer slotId) ->
            this.updateSource(mixed, slotId));

        // The permission value itself is never read. Any change only forces a rebuild with the
        // current slot, so a source created before the flag changed is replaced.
        mixed.addSource(liveDataTransformer.distinctUntilChanged(store.PERMISSION_MINIMAL.getValue()), (final Boolean permission) ->
            this.updatePermission(mixed, signalSource, permission));

        // Sets a value at once so getSignal holds a source before either input emits.
        mixed.setValue(this.createLoggingSource(signalSource.getSlotId().getValue()));
        this.signal = mixed;
    }

    private SignalSource createSource(final Integer slot) {
        // A null slot means the default line on every API level, with no cell listing and a null
        // result from getAllCellInfo.
        if (slot == null) {
            return new DefaultSignalSource(this.telephonyManager);
        }

        // Checks from the highest API level down. For example, slot 1 on API 26 misses the Q
        // branch and gets SubscriptionSignalSource. Below 17 the slot is ignored entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new Api29SignalSource(this.telephonyManager, slot);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return new SubscriptionSignalSource(this.telephonyManager, slot);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new SlotSignalSource(this.telephonyManager, slot);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return new Api17SignalSource(this.telephonyManager);
        else
            return new DefaultSignalSource(this.telephonyManager);
    }

    private void updateSource(final MediatorLiveData<SignalSource> mixed,
                              final Integer slot) {
        mixed.setValue(this.createLoggingSource(slot));
    }

    private void updatePermission(final MediatorLiveData<SignalSource> mixed,
                                  final SlotSource signalSource,
                                  final Boolean permission) {
        // The permission argument is unused. The slot is read again and may be null, which gives a
        // DefaultSignalSource.
        mixed.setValue(this.createLoggingSource(signalSource.getSlotId().getValue()));
    }

    private SignalSource createLoggingSource(final Integer slot) {
        return new LoggingSignalSource(this.createSource(slot));
    }

    public LiveData<SignalSource> getSignal() {
        return this.signal;
    }
}
