/*
 * Picks a target for speed tests and caches it. The cached choice is reused while it is recent and
 * the device has not moved far; otherwise a BestTargetTest is queued. getBestTarget reads the last
 * location sample and asks isNearLastLocation and isFresh. It either returns the cached target at
 * once or calls fetchTarget, which builds the request with createRequest and completes a Task from
 * the queue listener. The listener, setTarget and invalidate all write bestTarget, stale,
 * lastUpdateTime, targets, fromServer and lastLocation, which the two checks read.
 */
package app.speedtest.target;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

import app.ConfigManager;
import org.app.core.location.LocationSample;
import org.app.core.location.LocationTracker;
import app.log.AppLog;
import app.model.Target;
import app.benchmark.tests.BestTargetTest;
import app.parse.ParseHelper;
import app.latency.manager.TestManager;
import app.task.core.TaskRunner;

import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.provider.CellState;

public class TargetSelector {
    public final static String TAG = "a";
    private final ConfigManager session;
    private final LocationTracker locationSource;
    private final TestManager taskRunner;
    private final SignalMonitor signalSource;
    /**
     * Starts as the default, and is only ever replaced by a non-null target, so a returned Task
     * result is never null.
     */
    private Target bestTarget = Target.defaultTarget;
    /**
     * While this is false both checks report true, so a target stored by setTarget is returned
     * without a fetch until invalidate runs.
     */
    private boolean stale = true;
    /**
     * Zero marks "no successful fetch". isFresh then sees an elapsed time equal to the whole
     * current epoch time and forces a fetch.
     */
    private long lastUpdateTime = 0;
    private List<List<Target>> targets = Target.targetGroups;
    /**
     * Set together with lastLocation when a fallback result replaces the target groups.
     * lastLocation is the sample that request was built from and becomes the centre for the
     * distance check.
     */
    private boolean fromServer = false;
    private LocationSample lastLocation = null;

    public TargetSelector(ConfigManager session, LocationTracker locationSource, TestManager taskRunner, SignalMonitor signalSource) {
        this.locationSource = locationSource;
        this.signalSource = signalSource;
        this.session = session;
        this.taskRunner = taskRunner;
    }

    private Task<Target> fetchTarget(boolean fetched, LocationSample loc) {
        session.getState();
        final TaskCompletionSource completion = new TaskCompletionSource<>();
        BestTargetTest request = createRequest(fetched, loc);
        taskRunner.getTestQueue().start(request, new TaskRunner.Listener<BestTargetTest>() {
            @Override
            public void onEvent(TaskRunner.TaskEvent event, BestTargetTest result) {

                // Events other than DONE are ignored, so the returned Task completes only once the
                // queued test finishes.
                if (event != TaskRunner.TaskEvent.DONE) {
                    return;
                }

                Target best = result.getBestTarget();

                // Any finished fetch leaves the selector stale, so later calls go back to the time
                // and distance checks.
                stale = true;
                if (result.isFallback()) {
                    TargetSelector.this.targets = result.getTargets();
                    fromServer = true;
                    lastLocation = loc;
                }

                // A found target starts a new 30-minute freshness window from now. Otherwise the
                // default is used, and lastUpdateTime 0 makes the next call fetch again.
                if (best != null && result.hasBestTarget()) {
                    TargetSelector.this.bestTarget = best;
                    lastUpdateTime = System.currentTimeMillis();
                    AppLog.debug(TAG, String.format("Best target found: %s", best.getName()));
                } else {
                    TargetSelector.this.bestTarget = Target.defaultTarget;
                    lastUpdateTime = 0;
                    AppLog.debug(TAG, "Best target unknown using default");
                }

                completion.setResult(bestTarget);
            }
        });

        return completion.getTask();
    }

    private boolean isFresh() {
        if (!stale)
            return true;

        long delta = System.currentTimeMillis() - lastUpdateTime;

        // Example: an update 10 minutes ago gives 600,000 ms, under the limit of 1,800,000, so the
        // target is fresh; at 31 minutes it is not.
        return delta < 30 * 60 * 1000;
    }

    private boolean isNearLastLocation(LocationSample loc) {
        final long cMaxDistance = 50 * 1000L;
        // The order matters: a pinned target wins, then having no server list means refetch, a
        // missing sample keeps the current list, and a missing centre means refetch.
        if (!stale)
            return true;
        if (!fromServer)
            return false;
        if (loc == null)
            return true;
        if (lastLocation == null)
            return false; //not initialized

        float distance = loc.distanceTo(lastLocation);
        AppLog.debug(TAG, "Distance to last location: " + distance);
        // Example: a distance of 20,000 from the last location is under the 50,000 limit, so the
        // cached groups are reused.
        return distance < cMaxDistance;
    }

    private BestTargetTest createRequest(boolean fetched, LocationSample loc) {
        BestTargetTest request = ParseHelper.newBestTargetTest();
        request.setFetched(fetched);
        // In fetched mode the request only carries the cached target groups back. Otherwise it
        // carries the location and whatever cell id, area code and operator the signal monitor
        // currently has, each skipped when absent.
        if (fetched) {
            request.updateTargets(targets);
        } else {
            request.setLocation(loc);
            CellState cell = signalSource.getSignalData().getCell();
            if (cell != null) {
                Long cid = cell.getCid().getValue();
                if (cid != null)
                    request.setCid(cid);

                Integer lac = cell.getLac().getValue();
                if (lac != null)
                    request.setLac(lac);
            }

            SignalState info = signalSource.getSignalData().getNetwork();
            if (info != null)
                request.setOperator(info.getNetworkOperator().getRawValue());
        }

        return request;
    }

    public Task<Target> getBestTarget() {
        LocationSample loc = locationSource.getLastSample();

        boolean fetched = isNearLastLocation(loc);
        boolean fresh = isFresh();

        // Both checks must pass. A nearby but expired result still refetches, though it reuses the
        // cached groups.
        if (fetched && fresh)
            return Task.forResult(bestTarget);

        return fetchTarget(fetched, loc);
    }

    public boolean isStale() {
        return stale;
    }

    public void invalidate() {
        stale = true;
    }

    public void setTarget(Target target) {
        if (target == null) {
            invalidate();
            return;
        }

        bestTarget = target;
        stale = false;
        lastUpdateTime = 0;
    }
}
