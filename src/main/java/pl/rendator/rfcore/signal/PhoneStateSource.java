/*
 * Base for signal sources that receive telephony callbacks through a PhoneStateListener registered
 * on the current telephony source. On first activation it observes the provider's live telephony
 * source, takes the current value and starts listening with the subclass's event mask. On last
 * inactivity it stops observing and unregisters. When the source changes, the registration moves
 * to the new source if the signal is still active. Subclasses supply the listener and the mask,
 * and read the mask actually in effect through getActiveEvents.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public abstract class PhoneStateSource extends pl.rendator.rfcore.signal.SignalSource {
    /**
     * Events currently registered with telephony, where LISTEN_NONE means nothing is registered;
     * changed only after a listen call succeeds.
     */
    private int listenEvents;
    /**
     * Held in a field so the same observer instance can later be removed.
     */
    private final Observer<SignalSource> telephonyObserver = this::onTelephonyChanged ;
    private final LiveData<SignalSource> telephonyLive;

    private SignalSource telephony;
    private PhoneStateListener listener;

    protected final MainThreadDispatcher scheduler ;

    public PhoneStateSource(TelephonySignalProvider tsp, SignalStore store, MainThreadDispatcher scheduler) {
        super(store);

        this.scheduler = scheduler;
        this.listenEvents = PhoneStateListener.LISTEN_NONE;
        this.telephonyLive = tsp.getSignal();
    }

    /**
     * The old registration is dropped first, because listenEvents refers to the old source.
     * Listening then restarts on the new source only while active; a null source leaves nothing
     * registered.
     */
    private void onTelephonyChanged(SignalSource telephony) {
        if (listenEvents != PhoneStateListener.LISTEN_NONE) {
            stopListening();
        }
        this.telephony = telephony;
        if (isActive()) {
            startListening();
        }
    }

    protected abstract PhoneStateListener createListener(SignalSource source);

    /**
     * Returns false when the platform refuses the events with a SecurityException, such as when a
     * permission is missing.
     */
    private boolean listen(SignalSource source, int events) {
        try {
            source.listen(listener, events);
            return true;
        } catch (SecurityException ignored) {
            return false;
        }
    }

    /**
     * An unchanged mask returns true without calling telephony. With a null source, or when listen
     * is refused, listenEvents stays as it was. Example: LISTEN_NONE to the subclass mask with a
     * successful listen sets listenEvents to that mask.
     */
    private boolean updateEvents(int newEvents) {
        if (newEvents == listenEvents) return true;
        if (telephony == null) return false;
        if (!listen(telephony, newEvents)) return false;
        this.listenEvents = newEvents;
        return true;
    }

    protected int getActiveEvents() {
        return listenEvents;
    }

    protected abstract int getEventMask();

    /**
     * A new listener is created on every start; if the request is refused, listenEvents stays
     * LISTEN_NONE while the new listener remains stored.
     */
    private void startListening() {
        listener = createListener(telephony);
        updateEvents(getEventMask());
    }

    private void stopListening() {
        // The unregister call passes the listener field, so the field must be cleared only
        // afterwards.
        updateEvents(PhoneStateListener.LISTEN_NONE);
        listener = null;
    }

    @Override
    protected synchronized void onFirstActive() {
        // The current value is read directly so listening can start in this call; a later delivery
        // of a different source moves the registration.
        scheduler.observeForever(telephonyLive, telephonyObserver);
        this.telephony = telephonyLive.getValue();
        startListening();
    }

    @Override
    protected synchronized void onLastInactive() {
        scheduler.removeObserver(telephonyLive, telephonyObserver);
        stopListening();
    }
}
