/*
 * Builds the cell-related signals in the SignalStore from four inputs, all wired in the
 * constructor: the cell list, measured strengths, the telephony cell identity and the network
 * type. combineCells merges these inputs into one list stream. In that stream the current network
 * type may add a synthetic 5G companion cell, and registered cells are rebuilt with strength and
 * identity data through CellStrategy.accept. From the merged stream the constructor derives a
 * rolling history of up to ten cells and a single chosen registered cell. The chosen cell's NCI,
 * TAC and PSC become separate signals.
 */
package pl.rendator.rfcore.signal.provider;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.log.AppLog;

import app.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonySignals;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public class CellListManager {
    private static final String TAG = "j";

    private final CellFactory cellFactory;
    private final LiveDataTransformer transformer;

    public CellListManager(SignalStore signalStore, CellFactory cellFactory, CellsProvider cellsProvider, SignalStrengthRepository signalStrengthRepository, LiveDataTransformer transformer, TelephonySignals telephonySignals) {
        this.cellFactory = cellFactory;
        this.transformer = transformer;

        // The network-type LiveData is taken from the store at construction, so it must already be
        // available there before this object is built.
        LiveData<List<CellStrategy>> cells = combineCells(cellsProvider.getCells(), signalStrengthRepository.getStrengths(), telephonySignals.cellIdentity, signalStore.NETWORK_TYPE.getValue());
        LiveData<List<CellStrategy>> last10Cells = transformer.map(
                cells,
                new Function<List<CellStrategy>, List<CellStrategy>>() {
                    // Kept inside the mapping function, so one list object persists across
                    // emissions and the same reference is returned every time. Because
                    // clearOnChange is false, it never resets on a radio type change.
                    private final LinkedList<CellStrategy> last10 = new RecentCellList(false, 10);

                    @Override
                    public List<CellStrategy> apply(List<CellStrategy> x) {
                        // A null emission re-emits the history unchanged.
                        if (x == null) {
                            return last10;
                        }

                        // walk backwards so the first cell of the list ends up on top
                        for (int i = x.size() - 1; i >= 0; i--) {
                            last10.addFirst(x.get(i));
                        }

                        return last10;
                    }
                });


        LiveData<CellStrategy> registeredCell = transformer.map(
                cells,
                new Function<List<CellStrategy>, CellStrategy>() {

                    // Ranking among registered cells: any cell beats none, and a dual cell beats a
                    // non-dual one and never loses to one. Between two cells of the same kind, the
                    // higher PSC wins; for duals the primaries are compared.
                    private boolean isPreferred(CellStrategy previous, CellStrategy candidate) {
                        if (previous == null) {
                            return true;
                        }

                        if (!previous.isDual()) {
                            if (candidate.isDual()) {
                                return true;
                            }

                            return isStronger(previous, candidate);
                        }

                        if (!candidate.isDual()) {
                            return false;
                        }

                        return isStronger(previous.getPrimary(), candidate.getPrimary());

                    }

                    private boolean isStronger(CellStrategy previous, CellStrategy candidate) {
                        // Only a strictly greater PSC wins, so on ties the earlier cell is kept,
                        // and a candidate PSC of Integer.MAX_VALUE never wins. Example: previous
                        // 40 and candidate 55 gives true; candidate 40 gives false.
                        int psc = candidate.getPsc();
                        return previous == null
                                || psc != Integer.MAX_VALUE && psc > previous.getPsc();
                    }

                    @Override
                    public CellStrategy apply(List<CellStrategy> input) {
                        if (input == null) {
                            return null;
                        }

                        CellStrategy result = null;

                        // Non-registered cells are never chosen, so the result is null when no
                        // cell is registered.
                        for (CellStrategy item : input) {
                            if (item.isRegistered() == false) {
                                continue;
                            }

                            if (isPreferred(result, item)) {
                                result = item;
                            }

                        }

                        AppLog.debug(TAG, "Registered cell: " + (result == null ? "unknown" : result.toString()));

                        return result;
                    }
                });

        // CID, LAC and STRENGTH emit null whenever no registered cell is chosen.
        signalStore.registerSignal(signalStore.CID, transformer.map(registeredCell, cell -> cell == null ? null : cell.getNci()));
        signalStore.registerSignal(signalStore.LAC, transformer.map(registeredCell, cell -> cell == null ? null : cell.getTac()));
        signalStore.registerSignal(signalStore.CELLS, cells);
        signalStore.registerSignal(signalStore.LAST_10_CELLS, last10Cells);
        signalStore.registerSignal(signalStore.REGISTERED_CELL, registeredCell);
        // Uses androidx Transformations.map directly, unlike the other signals, which go through
        // the injected transformer.
        signalStore.registerSignal(signalStore.STRENGTH, Transformations.map(registeredCell, input -> input == null ? null : input.getPsc()));
    }

    private LiveData<List<CellStrategy>> combineCells(LiveData<List<CellStrategy>> cells, LiveData<List<SignalStrengthRepository.TimestampedStrength>> strengths, LiveData<Object> networkIdentity, LiveData<NetworkType> networkTypes) {
        // Network-type filtering runs when a new cell list arrives and reads the type's current
        // value instead of reacting to type changes.
        LiveData<List<CellStrategy>> result = transformer.map(
                cells,
                newCells -> filterForNetworkType(networkTypes, newCells)
        );

        MediatorLiveData<List<CellStrategy>> mediator = new MediatorLiveData<>();

        // A network-type change alone never re-runs filtering; it takes effect with the next cell
        // list.
        mediator.addSource(networkTypes, t -> {
        });//just keep data flowing

        // Identity and strength updates work on the mediator's current list, so they build on data
        // applied earlier rather than on the raw cells.
        mediator.addSource(networkIdentity, identity -> onIdentityChanged(mediator, networkIdentity, identity));

        mediator.addSource(strengths, s -> onStrengthsChanged(mediator, s));

        // A new list starts from fresh cells, so the latest strengths and then the latest identity
        // are applied again before it is emitted.
        mediator.addSource(result, cellStrategies -> onCellsUpdated(mediator, strengths, networkIdentity, cellStrategies));

        return mediator;
    }

    private List filterForNetworkType(LiveData<NetworkType> networkTypes, List input) {
        return addFakeFiveGCell(networkTypes.getValue(), input);
    }

    private void onIdentityChanged(MediatorLiveData<List<CellStrategy>> target, LiveData<Object> source, Object identity) {
        List<CellStrategy> strategies = target.getValue();
        List<CellStrategy> newCells = applyCellIdentity(strategies, source.getValue());

        // The apply methods return the input instance when nothing changed, so this reference
        // check avoids redundant emissions.
        if (strategies != newCells) {
            target.setValue(newCells);
        }
    }

    private void onStrengthsChanged(MediatorLiveData<List<CellStrategy>> update, List strengths) {
        List<CellStrategy> strategies = update.getValue();
        List<CellStrategy> newCells = applyCellStrengths(strategies, strengths);

        if (strategies != newCells) {
            update.setValue(newCells);
        }
    }

    private void onCellsUpdated(MediatorLiveData<List<CellStrategy>> target, LiveData<List<SignalStrengthRepository.TimestampedStrength>> strengths, LiveData<Object> cellIdentity, List<CellStrategy> newCells) {
        newCells = applyCellStrengths(newCells, strengths.getValue());
        newCells = applyCellIdentity(newCells, cellIdentity.getValue());

        // Always emits, even when neither strengths nor identity changed the list.
        target.setValue(newCells);
    }

    /**
     * Acts only for NR_NSA with a non-null list, and returns the input unchanged if any dual cell
     * is present or nothing is registered. source ends up as the last registered cell. Example:
     * [A(registered), B] becomes a new list [A, combine(fake 5G, A), B].
     */
    protected List<CellStrategy> addFakeFiveGCell(NetworkType type, List<CellStrategy> cellStrategies) {
        if (type != NetworkType.NR_NSA || cellStrategies == null) {
            return cellStrategies;
        }

        CellStrategy source = null;

        for (CellStrategy item : cellStrategies) {
            if (item.isDual()) {
                return cellStrategies;
            }
            if (item.isRegistered()) {
                source = item;
            }
        }

        if (source == null) {
            return cellStrategies;
        }

        List<CellStrategy> mixed = new ArrayList<>();

        for (CellStrategy cell : cellStrategies) {
            mixed.add(cell);
            if (cell == source) {
                AppLog.debug(TAG, "Adding fake 5G cell for " + cell);
                CellStrategy fakeCell = cellFactory.createCell(CellStrategy.RadioType._5G, false, CellStrategy.CellRole.SECONDARY);

                mixed.add(cellFactory.combine(fakeCell, source));
            }
        }

        return mixed;
    }

    /**
     * Only registered cells are offered the identity, and a non-null accept result replaces the
     * cell. A new list is returned only when at least one cell changed; otherwise the same
     * instance comes back, which callers compare by reference.
     */
    protected List<CellStrategy> applyCellIdentity(List<CellStrategy> strategies, Object id) {
        AppLog.debug(TAG, "Updating dataCellIdentity with " + id);

        if (strategies == null || id == null) {
            return strategies;
        }

        List<CellStrategy> mixed = new ArrayList<>();
        boolean changed = false;

        for (CellStrategy strategy : strategies) {
            if (strategy.isRegistered()) {
                CellStrategy result = strategy.accept(cellFactory, id);
                if (result != null) {
                    strategy = result;
                    changed = true;
                }
            }

            mixed.add(strategy);
        }

        if (changed) {
            return mixed;
        }

        return strategies;
    }

    /**
     * Each strength is offered in turn to a registered cell, and a successful result becomes the
     * receiver of the next one. With strengths [s1, s2], a cell can therefore be rebuilt twice.
     * Unchanged input comes back as the same instance.
     */
    protected List<CellStrategy> applyCellStrengths(List<CellStrategy> strategies, List<SignalStrengthRepository.TimestampedStrength> timestampedValues) {
        AppLog.debug(TAG, "Updating cell strength with " + timestampedValues);

        if (strategies == null || timestampedValues == null) {
            return strategies;
        }

        List<CellStrategy> mixed = new ArrayList<>();
        boolean changed = false;

        for (CellStrategy strategy : strategies) {
            if (strategy.isRegistered()) {
                for (SignalStrengthRepository.TimestampedStrength strength : timestampedValues) {
                    AppLog.debug(TAG, "Trying to apply " + strength);
                    CellStrategy result = strategy.accept(cellFactory, strength);
                    if (result != null) {
                        strategy = result;
                        changed = true;
                    }
                }
            }

            mixed.add(strategy);
        }

        if (changed) {
            return mixed;
        }

        return strategies;
    }

    /**
     * A LinkedList ordered newest first, in which each cell that matches by CellStrategy.matches
     * appears at most once, provided entries arrive only through add or addFirst.
     */
    private static class RecentCellList extends LinkedList<CellStrategy> {
        private final int maxSize;
        private final boolean clearOnChange;

        private CellStrategy.RadioType lastType = null;

        private RecentCellList(boolean clearOnChange, int maxSize) {
            super();
            this.maxSize = maxSize;
            this.clearOnChange = clearOnChange;
        }

        private void trim() {
            // Removes only one tail element. That suffices because add and addFirst each grow the
            // list by at most one. A maxSize of zero or less disables the limit.
            if (maxSize > 0 && size() > maxSize) {
                removeLast();
            }
        }

        private void resetOnTypeChange(CellStrategy cell) {
            CellStrategy.RadioType type = cell.getType();
            // Clears the history when the radio type differs from the last one seen, but only if
            // clearOnChange is set; otherwise lastType is never updated.
            if (clearOnChange && type != lastType) {
                lastType = type;
                clear();
            }
        }

        private int findCell(CellStrategy cell) {
            if (cell == null) {
                return -1;
            }

            int index = 0;

            for (CellStrategy x : this) {
                if (x.matches(cell)) {
                    return index;
                }
                ++index;
            }

            return -1;
        }

        /**
         * Unlike addFirst, a matching cell is replaced in its current position rather than moved
         * to the front. Only a new cell is prepended.
         */
        @Override
        public boolean add(CellStrategy cell) {
            resetOnTypeChange(cell);

            int index = findCell(cell);

            if (index < 0) {
                super.addFirst(cell);
            } else {
                super.set(index, cell);
            }

            trim();

            return true;
        }

        @Override
        public void addFirst(CellStrategy cell) {
            resetOnTypeChange(cell);

            int index = findCell(cell);
            if (index >= 0) {
                remove(index);
            }

            super.addFirst(cell);

            trim();
        }
    }
}
