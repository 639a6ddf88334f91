/*
 * Tracks the device location and publishes each fix as a LocationSample into a LiveData registered
 * with the SignalStore. A stateless4j state machine orders the life cycle: construction fires
 * INIT, the INIT entry action fetches the LocationManager, start and stop move between STOPPED and
 * WORKING, and WORKING's entry and exit actions request and cancel updates. Fixes come from the
 * fused provider when Play services are available and from the platform providers otherwise. A
 * scheduled timeout restarts updates when no accepted fix arrives in time, and a permission
 * failure parks the machine until the location permission signal changes.
 */
package org.app.core.location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.MutableLiveData;

import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.delegates.FuncBoolean;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

import app.log.AppLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

public class LocationTracker {
    public static final String TAG = "i";

    /**
     * Fused fixes skip isBetterLocation and go straight to processLocation.
     */
    final com.google.android.gms.location.LocationListener fusedListener = this::onFusedLocation;
    final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes from the platform providers are first filtered against the last published
            // sample.
            if (isBetterLocation(location, lastSample)) {
                processLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Held in a field so scheduler.remove gets the very instance that was posted; a fresh method
     * reference is not guaranteed to be equal to it.
     */
    private final Runnable timeoutRunnable = this::onTimeout;
    /**
     * Per-provider cache for isMockLocation, holding the time the entry was made and the mock
     * result; a null provider is keyed by an empty string.
     */
    private final ConcurrentMap<String, Pair<Long, Boolean>> providerTimestamps = new ConcurrentHashMap<>();
    private final StateMachine<LocationState, LocationEvent> stateMachine;

    private final LocalBroadcastManager eventBus;
    private LocationManager locationManager;
    private final TaskScheduler scheduler;
    private final MainThreadDispatcher mainThreadDispatcher;
    private final MutableLiveData<LocationSample> locationLiveData;
    private boolean mockLocationDisabled = false;
    private LocationStateListener stateListener;
    /**
     * Backing store for the machine's state, read and written through the supplier and setter
     * built in createStateMachine.
     */
    private LocationState state;
    private volatile LocationSample lastSample = null;
    /**
     * Limits the "Location timeout" error to one log per run of overly old fixes; the next fix
     * within the limit clears it.
     */
    private boolean timeoutReported = false;

    public enum LocationPriority {
        /**
         * Columns are request priority code, interval in ms, minimum distance in meters, and
         * timeout in ms; HIGH asks every 1000 ms and restarts after 300000 ms without an accepted
         * fix.
         */
        HIGH(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000, 0, 5 * 60000),
        LOW(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 60000, 0, 10 * 60000),
        VERY_LOW(LocationRequest.PRIORITY_LOW_POWER, 10 * 60000, 0, 60 * 60000);

        private final int code;
        private final int intervalMillis;
        private final int minDistance;
        /**
         * Has no getter; the tracker reads it directly in scheduleTimeout and acceptLocation.
         */
        private final int timeoutMillis;

        LocationPriority(int code, int intervalMillis, int minDistance, int timeoutMillis) {
            this.code = code;
            this.intervalMillis = intervalMillis;
            this.minDistance = minDistance;
            this.timeoutMillis = timeoutMillis;
        }

        public int getIntervalMillis() {
            return intervalMillis;
        }

        public int getMinDistance() {
            return minDistance;
        }

        public int getCode() {
            return code;
        }
    }

    public interface LocationStateListener {
        void onStateChanged(LocationState state);
    }

    public enum LocationState {
        NEW,
        OFF,
        INIT,
        INIT_STOPPED,
        INIT_WORKING,
        WAITING_FOR_PERMISSION,
        WORKING,
        STOPPED
    }

    private enum LocationEvent {
        INIT,
        INIT_DONE,
        START,
        SUSPEND,
        PERMISSION_ERROR,
        PERMISSION_CHANGED,
        STOP,
        OFF
    }

    /**
     * Set by start and read by readyCallback, which copies it into currentPriority and keeps it
     * for re-entry without a new start call.
     */
    private volatile LocationPriority requestedPriority;
    /**
     * Priority of the running updates; the fused stopUpdates sets it to null, which turns off
     * scheduleTimeout and the staleness check until WORKING is entered again.
     */
    private volatile LocationPriority currentPriority = LocationPriority.VERY_LOW;
    private FusedLocationProviderClient fusedClient;
    /**
     * Set once in initProviders; it selects the fused or the platform path for every later start
     * and stop.
     */
    private boolean playServicesAvailable = false;
    private final GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
    /**
     * Entry action of INIT when entered through the INIT trigger: the trigger's Context yields the
     * LocationManager, and INIT_DONE is then fired from inside that transition.
     */
    Action1<Context> contextCallback = new Action1<Context>() {
        @Override
        public void doIt(Context context) {
            initLocationManager(context);
            stateMachine.fire(LocationEvent.INIT_DONE);
        }
    };
    Action readyCallback = new Action() {
        @Override
        public void doIt() {
            // Re-entering WORKING without a new start, as after PERMISSION_CHANGED from
            // WAITING_FOR_PERMISSION, reuses the last requested priority.
            currentPriority = requestedPriority;
            startUpdates(currentPriority);
            AppLog.debug(TAG, "Location accuracy - " + currentPriority);
        }
    };
    Action stopCallback = new Action() {
        @Override
        public void doIt() {
            // WORKING's exit action, so every way out of WORKING, including re-entry and OFF,
            // cancels updates and the pending timeout.
            stopUpdates();
        }
    };

    public LocationTracker(Context context, final LocalBroadcastManager eventBus, SignalStore signalStore,
                           MainThreadDispatcher mainThreadDispatcher, LiveDataTransformer liveDataTransformer,
                           TaskScheduler taskScheduler) {
        // Field initializers, including stateStore declared further down, have already run, so
        // createStateMachine can use them here.
        stateMachine = createStateMachine();
        this.eventBus = eventBus;
        this.scheduler = taskScheduler;
        this.mainThreadDispatcher = mainThreadDispatcher;
        locationLiveData = new MutableLiveData<>();
        signalStore.registerSignal(signalStore.LOCATION, locationLiveData);
        // Each distinct change of the location permission signal fires PERMISSION_CHANGED; only
        // WAITING_FOR_PERMISSION acts on it, and every other state logs it as unhandled.
        mainThreadDispatcher.observeForever(liveDataTransformer.distinctUntilChanged(signalStore.PERMISSION_LOCATION.getValue()), this::onPermissionChanged);

        // INIT carrying the Context moves NEW into INIT_STOPPED; entering the INIT superstate runs
        // contextCallback, which fetches the LocationManager and fires INIT_DONE.
        stateMachine.fire(stateStore, context);


        // Only "1" allows mock locations; "0" or a missing setting counts as off.
        mockLocationDisabled = !"1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        // Chooses between fused and platform updates and asks for the cached last fix, whose
        // outcome later fires INIT_DONE or SUSPEND.
        initProviders(context);
    }

    private void suspend() {
        // Fired when the last-location task is canceled; only WORKING handles SUSPEND, moving to
        // INIT_WORKING and stopping updates on the way.
        stateMachine.fire(LocationEvent.SUSPEND);
    }

    private void onPermissionChanged(Object p) {
        stateMachine.fire(LocationEvent.PERMISSION_CHANGED);
    }

    private void onFusedLocation(Location location) {
        processLocation(location);
    }

    private void onTimeout() {
        String message = "Location timeout - restarting";
        AppLog.errorWithThrowable(TAG, message, new Exception(message));

        // Copied before stop because the fused stopUpdates clears currentPriority; stop then start
        // takes WORKING to STOPPED and back, re-requesting updates at the same priority.
        LocationPriority priority = currentPriority;
        if (priority != null) {
            stop();
            start(priority);
        } else {
            AppLog.error(TAG, "Error restarting location - accuracy is null");
        }
    }

    private void stopUpdates() {
        // Cancels the pending timeout so it cannot restart tracking after a stop.
        scheduler.remove(timeoutRunnable);
        if (playServicesAvailable) {
            fusedClient.removeLocationUpdates(fusedListener);
            // Only the fused path clears the priority; on the platform path it keeps its last
            // value.
            currentPriority = null;
        } else {
            if (locationManager != null) {
                // Guarded because locationManager is set only once INIT has been entered.
                locationManager.removeUpdates(platformListener);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean requestProviderUpdates(String provider, long intervalMillis, float minDistance) {
        // Any exception, SecurityException included, is logged and turned into false here, so on
        // the platform path it does not reach the PERMISSION_ERROR handling in startUpdates; the
        // callers do not read the result.
        try {
            locationManager.requestLocationUpdates(provider, intervalMillis, minDistance, platformListener);
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, AppLog.describeException(e), e);
            return false;
        }
    }

    private void scheduleTimeout() {
        // Cancels first, so at most one timeout is pending; each accepted fix pushes the deadline
        // back by the priority's timeout, such as 300000 ms for HIGH.
        scheduler.remove(timeoutRunnable);
        LocationPriority priority = currentPriority;
        if (priority == null) {
            return;
        }
        scheduler.postDelayed(priority.timeoutMillis, timeoutRunnable);
    }

    private void requestLegacyUpdates(LocationPriority priority) {

        LocationPriority p = priority;

        // Platform request plan: HIGH asks network and GPS every 1000 ms; LOW adds passive at 1000
        // ms, then network and GPS every 60000 ms; VERY_LOW asks passive, network and GPS every
        // 600000 ms.
        switch (p) {
            case HIGH:
                break;
            case LOW:
                // Switched to HIGH only so the passive request uses the 1000 ms interval, then set
                // back to LOW for network and GPS.
                p = LocationPriority.HIGH;
                requestProviderUpdates(LocationManager.PASSIVE_PROVIDER, p.getIntervalMillis(), p.getMinDistance());
                p = LocationPriority.LOW;
                break;
            case VERY_LOW:
                p = LocationPriority.VERY_LOW;
                requestProviderUpdates(LocationManager.PASSIVE_PROVIDER, p.getIntervalMillis(), p.getMinDistance());
                break;
            default:
                return;
        }

        requestProviderUpdates(LocationManager.NETWORK_PROVIDER, p.getIntervalMillis(), p.getMinDistance());
        requestProviderUpdates(LocationManager.GPS_PROVIDER, p.getIntervalMillis(), p.getMinDistance());
    }

    @SuppressLint("MissingPermission")
    private void requestFusedUpdates(LocationPriority p) {
        // With the minimum update interval equal to the interval, fused updates are not delivered
        // faster than the priority asks; callbacks arrive on the main looper.
        LocationRequest request = new LocationRequest.Builder(p.getCode(), (long) p.getIntervalMillis())
                .setMaxUpdateDelayMillis((long) p.getIntervalMillis())
                .setMinUpdateIntervalMillis((long) p.getIntervalMillis())
                .setMinUpdateDistanceMeters((float) p.getMinDistance())
                .build();

        fusedClient.requestLocationUpdates(request, fusedListener, Looper.getMainLooper());
    }

    private boolean acceptLocation(Location location) {
        if (location == null) {
            return false;
        }

        final LocationSample curr = lastSample;
        // The new fix is stored and published before it is judged, so lastSample and the LiveData
        // hold it even when false is returned and processLocation skips the timeout reset.
        lastSample = LocationSample.of(location, isMockLocation(location));
        mainThreadDispatcher.setValue(locationLiveData, lastSample);

        if (curr == null) {
            return true;
        }
        // Positive when the previous fix is newer: a previous time of 12000 and a new time of
        // 10000 give 2000 and return false, while a new time of 13000 gives -1000 and returns
        // true.
        final long elapsed = curr.getTime() - lastSample.getTime();
        // currentPriority may be null here after a fused stop, so it is copied and checked.
        final LocationPriority priority = currentPriority;
        // Logs only when the new fix is older than the previous one by more than the priority's
        // timeout, for HIGH more than 300000 ms, and once per such run.
        if (priority != null && elapsed > priority.timeoutMillis) {
            if (!timeoutReported) {
                AppLog.errorWithThrowable(TAG, "Location timeout", new Exception("Location timeout"));
                timeoutReported = true;
            }
        } else {
            timeoutReported = false;
        }

        return elapsed <= 0;
    }

    private void startUpdates(LocationPriority priority) {
        try {
            if (playServicesAvailable) {
                requestFusedUpdates(priority);
            } else {
                requestLegacyUpdates(priority);
            }
            scheduleTimeout();
        } catch (SecurityException e) {
            AppLog.errorWithThrowable(TAG, AppLog.describeException(e), e);
            stateMachine.fire(LocationEvent.PERMISSION_ERROR);
        }
    }

    private void processLocation(Location location) {
        AppLog.debug(TAG, "New location: " + location);

        // Only accepted fixes, those with a time not before the previous one, postpone the
        // timeout.
        if (!acceptLocation(location)) {
            return;
        }

        scheduleTimeout();
    }

    @SuppressLint("MissingPermission")
    private void initProviders(Context context) {

        // Evaluated once; any result other than SUCCESS selects the platform path.
        playServicesAvailable = (playServices.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);

        // Created even without Play services, because the last-location query below uses it either
        // way.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);

        // Success, with a fix or with null, fires INIT_DONE, failure fires INIT_DONE, and
        // cancellation fires SUSPEND.
        fusedClient.getLastLocation()
                .addOnSuccessListener(location -> onLastLocation(location))
                .addOnFailureListener(this::onLastLocationFailed)
                .addOnCanceledListener(this::suspend);
    }

    private void onLastLocation(Location location) {
        AppLog.debug(TAG, "Google play last location available");
        // A null fix is ignored by acceptLocation; a non-null one becomes the first published
        // sample.
        acceptLocation(location);
        // Moves INIT_STOPPED to STOPPED or INIT_WORKING to WORKING; any other state logs it as
        // unhandled.
        stateMachine.fire(LocationEvent.INIT_DONE);
    }

    private void onLastLocationFailed(Exception e) {
        AppLog.debug(TAG, "Google play last location unavailable");
        stateMachine.fire(LocationEvent.INIT_DONE);
    }

    private void initLocationManager(Context context) {
        // acquire a reference to the system Location Manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, LocationSample currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final int TWO_MINUTES = 1000 * 60 * 2;
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = providersEqual(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Five minutes, the lifetime of an isMockLocation cache entry.
     */
    private final static long AGG_MOCK_DETECTION_TIME = 1000 * 60 * 5;

    private boolean isMockLocation(Location location) {
        if (null == location) return false;
        final String provider = location.getProvider() == null ? "" : location.getProvider();
        Pair<Long, Boolean> cached = providerTimestamps.get(provider);
        final long now = System.currentTimeMillis();
        // A new entry is stored when a provider has none or its entry is at least five minutes
        // old; the result comes from the mock setting read in the constructor, not from the
        // Location's own data.
        if (cached == null || (now - cached.first) >= AGG_MOCK_DETECTION_TIME) {
            providerTimestamps.put(provider, new Pair<>(now, !mockLocationDisabled));
            return !mockLocationDisabled;
        } else {
            return cached.second;
        }
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean providersEqual(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public void setStateListener(LocationStateListener listener) {
        // Set after construction, so state changes made while the constructor runs are not
        // reported to it.
        this.stateListener = listener;
    }

    public void start(LocationPriority accuracy) {
        // Stored before firing so WORKING's entry action and re-entry guard see it; START moves
        // STOPPED or WAITING_FOR_PERMISSION to WORKING and INIT_STOPPED to INIT_WORKING, and
        // re-enters WORKING only for a different priority.
        requestedPriority = accuracy;
        stateMachine.fire(LocationEvent.START);
    }

    public void stop() {
        // WORKING goes to STOPPED and INIT_WORKING to INIT_STOPPED; other states log STOP as
        // unhandled.
        stateMachine.fire(LocationEvent.STOP);
    }

    public void off() {
        // OFF is accepted from INIT and all its substates and has no way out; leaving WORKING this
        // way also runs stopCallback.
        scheduler.remove(timeoutRunnable);
        stateMachine.fire(LocationEvent.OFF);
    }

    /**
     * INIT trigger carrying the Context that contextCallback needs.
     */
    private final TriggerWithParameters1<Context, LocationState, LocationEvent> stateStore =
            new TriggerWithParameters1<>(LocationEvent.INIT, Context.class);

    public StateMachine<LocationState, LocationEvent> createStateMachine() {

        StateMachineConfig<LocationState, LocationEvent> builder = new StateMachineConfig<>();

        builder
                .configure(LocationState.NEW)
                .permitDynamic(stateStore, context -> LocationState.INIT_STOPPED);
        builder
                .configure(LocationState.INIT)
                .onEntryFrom(stateStore, contextCallback, Context.class).permit(LocationEvent.OFF, LocationState.OFF);
        builder
                .configure(LocationState.INIT_STOPPED)
                .substateOf(LocationState.INIT)
                .permit(LocationEvent.INIT_DONE, LocationState.STOPPED)
                .permit(LocationEvent.START, LocationState.INIT_WORKING);
        builder
                .configure(LocationState.INIT_WORKING)
                .substateOf(LocationState.INIT)
                .permit(LocationEvent.INIT_DONE, LocationState.WORKING)
                .permit(LocationEvent.STOP, LocationState.INIT_STOPPED);
        builder
                .configure(LocationState.WORKING)
                .substateOf(LocationState.INIT)
                .permitReentryIf(LocationEvent.START, new FuncBoolean() {
                    @Override
                    public boolean call() {
                        return requestedPriority != currentPriority;
                    }
                })
                .onEntry(readyCallback)
                .onExit(stopCallback)
                .permit(LocationEvent.STOP, LocationState.STOPPED)
                .permit(LocationEvent.SUSPEND, LocationState.INIT_WORKING)
                .permit(LocationEvent.PERMISSION_ERROR, LocationState.WAITING_FOR_PERMISSION);
        builder
                .configure(LocationState.STOPPED)
                .substateOf(LocationState.INIT)
                .permit(LocationEvent.START, LocationState.WORKING);
        // Inherits STOPPED's START, so a new start also leaves this state.
        builder
                .configure(LocationState.WAITING_FOR_PERMISSION)
                .substateOf(LocationState.STOPPED)
                .permit(LocationEvent.PERMISSION_CHANGED, LocationState.WORKING);
        // No triggers are configured, so OFF is final.
        builder
                .configure(LocationState.OFF);

        LocationState initialState = LocationState.NEW;

        Func<LocationState> stateSupplier = new Func<LocationState>() {
            @Override
            public LocationState call() {
                return state;
            }
        };

        // Each state change is mirrored into state and reported to the listener if one is set.
        Action1<LocationState> stateSetter = new Action1<LocationState>() {
            @Override
            public void doIt(LocationState locationState) {
                state = locationState;

                if (stateListener != null) {
                    stateListener.onStateChanged(state);
                }
            }
        };

        StateMachine<LocationState, LocationEvent> stateMachine =
                new StateMachine<>(initialState, stateSupplier, stateSetter, builder);

        // Triggers a state does not permit are logged at verbose level and otherwise ignored.
        stateMachine.onUnhandledTrigger(new Action2<LocationState, LocationEvent>() {

            @Override
            public void doIt(LocationState state, LocationEvent trigger) {
                AppLog.verbose(TAG, "State " + state + " does not support trigger " + trigger);
            }
        });

        return stateMachine;
    }

    public LocationSample getLastSample() {
        // The most recent fix passed to acceptLocation, whether or not it was accepted; null
        // before the first fix.
        return lastSample;
    }

}
