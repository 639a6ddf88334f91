/*
 * Picks the fastest server target by pinging candidate targets and recording the quickest one.
 * fetchTargets asks the cloud function for groups of targets and uses location, cell and operator
 * data when set. If that fails it uses Target.targetGroups instead. onPrepare wraps the chosen
 * groups in TargetResults, which creates one ping test per target and pulls the targets one group
 * at a time. processResult then reads the pairs of the last group visited to build a summary and
 * choose the best target. A synchronized started flag locks the target list once execute begins.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import app.latency.NamedTask;
import app.latency.RatioProvider;
import app.latency.SubtestSuite;
import org.app.core.location.LocationSample;
import app.log.AppLog;
import app.model.CachedField;
import app.model.Target;
import app.parse.ParseHelper;
import app.query.History;
import androidx.core.util.Pair;

@ParseClassName("BestTarget")
public class BestTargetTest extends NetworkTest<SubtestSuite<RatioProvider>> {
    private final CachedField.TargetField bestTarget = new CachedField.TargetField(this, "bestTarget");
    /**
     * -1 is the stored distance when no successful ping is found.
     */
    private final CachedField.DoubleField bestDistance = new CachedField.DoubleField(new CachedField.ValueHolder(-1.0), this, "bestDistance");
    /**
     * Null until onPrepare publishes non-null groups; processResult does nothing more while it
     * stays null.
     */
    private TargetResults results;
    private final CachedField.IntegerField lacCode;
    private final CachedField.IntegerField cellId;
    private final CachedField.StringField operator;
    private List<List<Target>> targets = null;
    private boolean fetched = false;
    private LocationSample location = null;
    private boolean usedFallback = false;
    private boolean hasBest = false;
    private boolean started = false;
    private String summary = "";

    public BestTargetTest() {
        // -1 marks lac and cid as unset, so fetchTargets leaves them out of the request.
        Integer noValue = -1;
        lacCode = new CachedField.IntegerField(new CachedField.ValueHolder(noValue), this, "lac");
        cellId = new CachedField.IntegerField(new CachedField.ValueHolder(noValue), this, "cid");
        operator = new CachedField.StringField(this, "operator");
    }

    public static History<BestTargetTest> bestTargetQuery() {
        return NetworkTest.createField(BestTargetTest.class, "BestTarget");
    }

    private void publishTargets(SubtestSuite<RatioProvider> tests, List<List<Target>> groups) {
        // With null groups, no subtests are set and results stays null.
        if (groups != null) {
            results = new TargetResults(groups);
            tests.setSubtests(results);
        }
    }

    /**
     * Builds the request from whatever location and cell data is set and stores the returned
     * groups. An empty reply or any exception falls back to Target.targetGroups with usedFallback
     * false.
     */
    private void fetchTargets() {
        Map<String, Object> p = new HashMap<>();
        p.put("version", 2);
        if (location != null) {
            p.put("longitude", location.getLongitude());
            p.put("latitude", location.getLatitude());
            p.put("accuracy", location.getAccuracy());
        }
        // Only values other than the -1 marker are sent; lac and cid are optional like location
        // and operator.
        if (lacCode.getValue() != -1) p.put("lac", lacCode.getValue());
        if (cellId.getValue() != -1) p.put("cid", cellId.getValue());
        if (operator.getValue() != null) p.put("operator", operator.getValue());
        try {
            List<List<Target>> groups = (List<List<Target>>) ParseHelper.callCloudFunction("targetsMulti", p, 10000);
            if (groups == null || groups.size() <= 0) {
                AppLog.verbose(logTag, "Fetched zero targets!");
            } else {
                AppLog.debug(logTag, "Fetched targets: " + " " + groups.size());
                List<List<Target>> nextGroup = new ArrayList<>();
                // Each reply group becomes a new list, keeping group order and dropping null
                // entries; every kept target is marked saved.
                for (List<Target> group : groups) {
                    List<Target> nextTargets = new ArrayList<>();
                    nextGroup.add(nextTargets);
                    for (Target target : group) {
                        if (target != null) {
                            target.markSaved();
                            nextTargets.add(target);
                        }
                    }
                }
                // This is true whenever the reply had at least one group, even if every inner list
                // came out empty.
                if (nextGroup.size() > 0) {
                    setTargets(nextGroup, true);
                    return;
                }
            }
            clearTargets();
        } catch (Exception e) {
            AppLog.error(logTag, "Fetching targets failed: " + AppLog.describeException(e));
            clearTargets();
        }
    }

    private void clearTargets() {
        setTargets(Target.targetGroups, false);
    }

    private void setTargets(List<List<Target>> groups, boolean fallback) {
        targets = groups;
        usedFallback = fallback;
    }

    @Override
    public TestKind getKind() {
        return TestKind.BEST_TARGET;
    }

    @Override
    public void execute() {
        // setFetched(true) skips the cloud call, so the list given through updateTargets, or the
        // current one, is used unchanged.
        if (!fetched) {
            fetchTargets();
        }
        // Once started is set, updateTargets ignores new groups, so the list that onPrepare
        // publishes stays fixed.
        synchronized (this) {
            started = true;
        }
        // This uses the parent's readiness check, not the override below, which always returns
        // true.
        if (super.isReady()) {
            super.execute();
        } else {
            AppLog.error(logTag, "Multitest not ready");
        }
    }

    @Override
    public SubtestSuite<RatioProvider> createTest() {
        return new SubtestSuite<>();
    }

    @Override
    public void processResult(SubtestSuite<RatioProvider> result) {
        super.processResult(result);
        if (results == null) {
            return;
        }
        Target bestT = null;
        double bestD = -1;
        StringBuilder sb = new StringBuilder();
        for (Pair<Target, RatioProvider> pair : results.getPairs()) {
            if (pair == null) {
                continue;
            }
            Target target = pair.first;
            NamedTask test = pair.second;
            sb.append(target.getName());
            sb.append(": ");
            // The ratio is divided by 1e6 for display: a ratio of 12,500,000 prints as "12.50 ms".
            double d = pair.second.getRatio();
            // A task that did not succeed is reported by its error message instead of a time.
            if (!test.isSuccessful()) {
                sb.append("ERR - ");
                sb.append(test.getErrorMessage());
            } else if (d < 0) {
                sb.append("ERR - Ping < 0");
            } else {
                sb.append(String.format("%.2f ms", d / 1.e6));
                // Keeps the smallest non-negative ratio: ratios of 30e6 and 12e6 pick the second
                // target, and bestD becomes 12e6. hasBest is a field and is not reset here.
                if (!hasBest || bestD > d) {
                    hasBest = true;
                    bestD = d;
                    bestT = target;
                }
                sb.append('\n');
                continue;
            }
            sb.append('\n');
        }
        // When no pair succeeds, both values stay as they started: a null target and -1.
        bestTarget.setValue(bestT);
        bestDistance.setValue(bestD);
        summary = sb.toString();
    }

    public Target getBestTarget() {
        return bestTarget.getValue();
    }

    public boolean hasBestTarget() {
        return hasBest;
    }

    public String getSummary() {
        return summary;
    }

    public List<List<Target>> getTargets() {
        return targets;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public boolean isFallback() {
        return usedFallback;
    }

    public void setCid(long cid) {
        // The long is cast to int, so values outside the int range wrap around.
        cellId.setValue((int) cid);
    }

    public void setLac(int value) {
        lacCode.setValue(value);
    }

    public void setLocation(LocationSample sample) {
        location = sample;
    }

    public void setOperator(String op) {
        operator.setValue(op);
    }

    public void setFetched(boolean toSet) {
        fetched = toSet;
    }

    public synchronized void updateTargets(List<List<Target>> groups) {
        // After execute sets started, later lists are ignored and the published groups stay as
        // they were.
        if (started) {
            return;
        }
        targets = groups;
    }


    @Override
    public void onPrepare(SubtestSuite<RatioProvider> result) {
        super.onPrepare(result);
        publishTargets(result, targets);
    }

    /**
     * Serves as the subtests: iterating it creates a ping test for each target, while pairs
     * records the (target, test) pairs of the group being iterated.
     */
    private static class TargetResults implements Iterable<RatioProvider> {
        private final List<List<Target>> groups;
        private final List<Pair<Target, RatioProvider>> pairs;

        public TargetResults(List<List<Target>> groups) {
            this.groups = groups;
            this.pairs = new ArrayList<>();
        }


        public List<Pair<Target, RatioProvider>> getPairs() {
            return pairs;
        }

        @Override
        public Iterator<RatioProvider> iterator() {
            return new Iterator<RatioProvider>() {
                final Iterator<List<Target>> groupIterator = groups.iterator();
                Iterator<Target> targetIterator = null;

                // This checks whether any test in the current group reports success, despite the
                // method name; a success stops the move to the next group.
                private boolean anyPairRunning() {
                    for (Pair pair : pairs) {
                        if (((RatioProvider) pair.second).isSuccessful()) return true;
                    }
                    return false;
                }

                // Skips empty groups and clears pairs on each move, so pairs only ever holds the
                // group being iterated.
                private boolean advanceGroup() {
                    while (groupIterator.hasNext()) {
                        pairs.clear();
                        targetIterator = groupIterator.next().iterator();
                        if (targetIterator.hasNext()) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public RatioProvider next() {
                    // Unlike hasNext, this moves on to the next group without checking for
                    // successes.
                    if ((targetIterator == null || !targetIterator.hasNext()) && !advanceGroup()) throw new NoSuchElementException();
                    Target target = targetIterator.next();
                    RatioProvider test = target.createTargetPingTest();
                    pairs.add(new Pair<>(target, test));
                    return test;
                }

                @Override
                public boolean hasNext() {
                    // Remaining targets in the current group come first; the next non-empty group
                    // is opened only when no test in the current group succeeded. For example,
                    // groups [[A,B],[C]] give C only if neither A nor B succeeded.
                    return (this.targetIterator != null && this.targetIterator.hasNext()) || (!anyPairRunning() && advanceGroup());
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
