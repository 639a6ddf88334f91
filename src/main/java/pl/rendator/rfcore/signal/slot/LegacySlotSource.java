/*
 * Tracks the current data subscription id as LiveData and polls for changes every three seconds.
 * Polling runs only while the LiveData has active observers and the minimal permission flag is
 * true. The id comes from a reflected getDefaultDataSubId, else from the first active
 * subscription, else -1. A changed id is published through the dispatcher and announced with a
 * local broadcast. The observer-count callbacks and permission changes start and stop the poll,
 * and subclasses change resolveSlotId and refreshOnActive.
 */
package pl.rendator.rfcore.signal.slot;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.lifecycle.LiveData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.log.AppLog;
import app.reflect.Accessor;
import app.reflect.Reflections;

import app.livedata.ActivationAwareLiveData;
import app.livedata.ActiveObserverCounter;
import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Cannot be resolved at build time when the reflective lookup fails; the field then stays null and
 * that step is skipped.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class LegacySlotSource extends ActiveObserverCounter implements SlotSource {

    private final Method defaultDataSubIdMethod;

    protected final SubscriptionManager subscriptionManager;

    protected final TaskScheduler scheduler;

    private final MainThreadDispatcher dispatcher;

    private final LocalBroadcastManager broadcaster;

    private final ActivationAwareLiveData<Integer> slotValue;

    private final LiveData<Boolean> permissionGranted;

    LegacySlotSource(Context context,
                     LocalBroadcastManager broadcaster,
                     SubscriptionManager subscriptionManager,
                     Accessor reflectionLookup,
                     MainThreadDispatcher dispatcher,
                     TaskScheduler scheduler,
                     LiveDataTransformer liveDataBridge,
                     SignalStore signalStore) {

        this.broadcaster = broadcaster;
        this.subscriptionManager = subscriptionManager;
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;

        // Looked up reflectively; null when unavailable
        defaultDataSubIdMethod = reflectionLookup.getDeclaredMethod(SubscriptionManager.class, "getDefaultDataSubId");

        // resolveSlotId is overridable and runs here before any subclass constructor body, so
        // overrides must not rely on their own instance fields. The result seeds the LiveData, so
        // the first observer gets a value without waiting for a poll.
        int slotId = resolveSlotId();

        slotValue = new ActivationAwareLiveData<>(this, slotId);
        permissionGranted = signalStore.PERMISSION_MINIMAL.getValue();

        // Registered forever, so permission transitions keep reaching onPermissionChanged for the
        // life of this object; the stream is first passed through distinctUntilChanged.
        dispatcher.observeForever(liveDataBridge.distinctUntilChanged(permissionGranted), this::onPermissionChanged);
    }

    /**
     * Polling starts only if permission is granted at this moment; otherwise a later grant starts
     * it through onPermissionChanged. The method is final, so subclasses add start-up work in
     * refreshOnActive instead.
     */
    @Override
    protected final void onFirstActive() {
        if (Boolean.TRUE.equals(permissionGranted.getValue())) {
            refreshOnActive();
        }
    }

    /**
     * Cancels the pending poll so no refresh is queued once observers are gone; this also runs
     * when permission is revoked.
     */
    @Override
    protected void onLastInactive() {
        scheduler.remove(refreshTask);
    }

    protected void refreshOnActive() {
        schedulePoll();
    }

    @Override
    public LiveData<Integer> getSlotId() {
        return slotValue;
    }

    /**
     * Order: a null manager gives -1; the reflected default data id is used unless it is null or
     * -1; otherwise the first active subscription is used. For example, if the reflected call
     * returns -1 and the active list holds subscription 5, the result is 5.
     */
    protected int resolveSlotId() {
        if (subscriptionManager == null) {
            return -1;
        }
        if (defaultDataSubIdMethod != null) {
            Integer result = Reflections.invokeMethodInt(defaultDataSubIdMethod, subscriptionManager);
            if (result != null && result != -1) {
                return result;
            }
        }
        return readActiveSlot();
    }

    protected void updateSlot() {
        int recentSlot = resolveSlotId();

        Integer currentSlot = slotValue.getValue();
        // An unchanged id returns early, so nothing is published or broadcast. With 3 stored, a
        // result of 3 does nothing, while a result of 4 sets the value and broadcasts.
        if (null != currentSlot && currentSlot == recentSlot) {
            return;
        }

        AppLog.debug(TAG, "Slot changed to " + recentSlot);

        dispatcher.setValue(slotValue, recentSlot);

        broadcastSlotChange();
    }

    private void broadcastSlotChange() {
        Intent intent = new Intent("pl.rendator.rendator.subscription.CHANGED");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A null or empty list gives -1, as does a SecurityException, which the platform throws when
     * the caller lacks phone-state permission. Otherwise the id of the first entry is used.
     */
    private int readActiveSlot() {

        int slotId = -1;

        try {
            final List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if ((null != activeSubscriptionInfoList) && (activeSubscriptionInfoList.size() > 0)) {
                slotId = activeSubscriptionInfoList.get(0).getSubscriptionId();
            }
        } catch (SecurityException e) {
            slotId = -1;
        }

        return slotId;
    }

    private void onPermissionChanged(Boolean isGranted) {

        // While no observer is active this does nothing, because onFirstActive checks permission
        // itself when observers return.
        if (!isActive()) {
            return;
        }

        // A grant starts polling just as the first observer would; a revoke stops it as though the
        // last observer had left.
        if (Boolean.TRUE.equals(isGranted)) {
            onFirstActive();
        } else {
            onLastInactive();
        }
    }

    /**
     * Each poll updates the id and then reposts itself, so it repeats every three seconds until
     * onLastInactive removes the task.
     */
    private void refresh() {
        updateSlot();
        schedulePoll();
    }

    private void schedulePoll() {
        // Always posts the same stored Runnable, which is what lets scheduler.remove(refreshTask)
        // cancel it.
        scheduler.postDelayed(TimeUnit.SECONDS.toMillis(3), refreshTask);
    }

    /**
     * A single stored instance, because a fresh method reference may not match the one passed to
     * postDelayed, and remove() would then miss it.
     */
    private final Runnable refreshTask = this::refresh;
}
