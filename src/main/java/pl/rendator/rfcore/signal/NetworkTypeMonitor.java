/*
 * Derives the current network type as LiveData and registers it in the SignalStore as
 * NETWORK_TYPE. A base stream maps service-state callbacks from whichever SignalSource the
 * telephony provider currently supplies to a NetworkType. Two derived streams upgrade LTE to
 * NR_NSA: one when the store's DATA_NR_STATE reads CONNECTED, and one when any cell strategy
 * reports dual. A mediator observes all three streams and publishes the first NR result, or else
 * the base type, only when it changes.
 */
package pl.rendator.rfcore.signal;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.List;

import app.log.AppLog;
import app.rating.ResultEvaluator;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class NetworkTypeMonitor {
    private static final String TAG = "v0";
    /**
     * Used for every membership test of a type or state against a set of constants.
     */
    private final ResultEvaluator typeChecker;
    private final LiveData<NetworkType> networkTypeData;
    private final MediatorLiveData<NetworkType> networkType;

    public NetworkTypeMonitor(TelephonySignalProvider telephonySignalProvider, SignalStore store, ResultEvaluator typeChecker, CellsProvider cellsProvider, MainThreadDispatcher mainThreadDispatcher, LiveDataTransformer transformer) {
        this.typeChecker = typeChecker;

        // switchMap drops the listener stream of the previous SignalSource and follows a new one
        // each time the telephony signal changes.
        this.networkTypeData = Transformations.switchMap(telephonySignalProvider.getSignal(), signalSource -> {
            return this.createDataConnectionLiveData(mainThreadDispatcher, transformer, store, signalSource);
        });

        // Both derived streams read the same base stream, and the DATA_NR_STATE LiveData is
        // fetched only once, here at construction.
        LiveData<NetworkType> nrState = this.applyLteNrRule(this.networkTypeData, store.DATA_NR_STATE.getValue());
        LiveData<NetworkType> cellStrategy = this.mergeWithNrStatus(this.networkTypeData, cellsProvider.getCells());

        this.networkType = new MediatorLiveData<>();
        Observer<NetworkType> changed = new Observer<NetworkType>() {
            @Override
            public void onChanged(NetworkType networkType) {
                // Publishes only when the resolved type differs from the current one, so repeated
                // source updates with the same outcome do not notify observers again.
                NetworkType current = this.resolveType();
                if (current != NetworkTypeMonitor.this.networkType.getValue()) {
                    NetworkTypeMonitor.this.networkType.setValue(current);
                }
            }

            // Priority order is the DATA_NR_STATE rule, then the cell rule, then the raw type.
            // Example: base LTE with state CONNECTED gives NR_NSA from DataNrState, while base LTE
            // with neither rule met gives LTE from DataConnectionState. A derived stream that has
            // not emitted reads UNKNOWN, which is neither NR nor NR_NSA.
            private NetworkType resolveType() {
                NetworkType type;
                String because;
                if (NetworkTypeMonitor.this.isNrType(nrState.getValue())) {
                    type = nrState.getValue();
                    because = "DataNrState";
                } else if (NetworkTypeMonitor.this.isNrType(cellStrategy.getValue())) {
                    type = cellStrategy.getValue();
                    because = "CellStrategy";
                } else {
                    type = NetworkTypeMonitor.this.networkTypeData.getValue();
                    because = "DataConnectionState";
                }

                return this.logReason(because, type);
            }

            private NetworkType logReason(String because, NetworkType type) {
                AppLog.debug(TAG, "Network type is " + type + " because of " + because);
                return type;
            }
        };
        this.networkType.addSource(this.networkTypeData, changed);
        this.networkType.addSource(nrState, changed);
        this.networkType.addSource(cellStrategy, changed);
        // Per MediatorLiveData, the three sources are observed only while this mediator has active
        // observers.
        store.registerSignal(store.NETWORK_TYPE, this.networkType);
    }

    private LiveData<NetworkType> mergeWithNrStatus(LiveData<NetworkType> networkTypeData, LiveData<List<CellStrategy>> cells) {
        // Result is NR_NSA whenever the current cell list holds a dual cell, otherwise the base
        // type unchanged; it is recomputed when either input changes.
        UnknownAwareLiveData result = this.new UnknownAwareLiveData();

        Observer<Object> changed = new Observer<Object>() {
            @Override
            public void onChanged(Object unit) {
                result.setValue(this.hasNrCell(cells.getValue()) ? NetworkType.NR_NSA : networkTypeData.getValue());
            }

            // A null list, as before the first cell update, counts as having no dual cell, and the
            // scan stops at the first dual entry.
            private boolean hasNrCell(List<CellStrategy> cells) {
                if (cells == null) {
                    return false;
                } else {
                    for (CellStrategy next : cells) {
                        if (next.isDual()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        };
        result.addSource(networkTypeData, changed);
        result.addSource(cells, changed);
        return result;
    }

    private boolean isNrType(NetworkType type) {
        return this.typeChecker.isAnyOf(type, NetworkType.NR, NetworkType.NR_NSA);
    }

    /**
     * Result is NR_NSA when the base type is LTE or LTE_CA and the restriction state is CONNECTED;
     * any other combination passes the base type through. Example: LTE_CA with CONNECTED gives
     * NR_NSA, while UMTS with CONNECTED stays UMTS.
     */
    private LiveData<NetworkType> applyLteNrRule(LiveData<NetworkType> networkTypeData, LiveData<RestrictionState> restriction) {
        UnknownAwareLiveData result = this.new UnknownAwareLiveData();
        Observer<Object> changed = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                NetworkType type = networkTypeData.getValue();
                result.setValue(this.isLteNr(type, restriction.getValue()) ? NetworkType.NR_NSA : type);
            }

            private boolean isLteNr(NetworkType type, RestrictionState restrictionState) {
                return this.isLteType(type) && this.isConnected(restrictionState);
            }

            private boolean isLteType(NetworkType type) {
                return NetworkTypeMonitor.this.typeChecker.isAnyOf(type, NetworkType.LTE, NetworkType.LTE_CA);
            }

            private boolean isConnected(RestrictionState state) {
                return NetworkTypeMonitor.this.typeChecker.isAnyOf(state, RestrictionState.CONNECTED);
            }
        };
        result.addSource(networkTypeData, changed);
        result.addSource(restriction, changed);
        return result;
    }

    /**
     * One listener source per signal source. The type is read from getTelephony().getNetworkType()
     * and not from the ServiceState argument, which is used only for logging.
     */
    private LiveData<NetworkType> createDataConnectionLiveData(MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore store, SignalSource signalSource) {
        return new TelephonyListenerSignal<NetworkType>(signalSource, dispatcher, transformer, store) {
            @Override
            protected PhoneStateListener createListener() {
                return new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState state) {
                        // Each callback reads the type code fresh, and fromCode maps any code it
                        // does not list to UNKNOWN.
                        int networkTypeCode = getTelephony().getNetworkType();
                        AppLog.debug(TAG, "Service state changed: " + state.getState() + " on " + networkTypeCode);
                        NetworkType type = NetworkType.fromCode(networkTypeCode);
                        setValue(type);
                    }
                };
            }

            // PhoneStateListener.LISTEN_SERVICE_STATE
            @Override
            protected int getListenEvents() {
                return 1;
            }
        };
    }

    // Reports UNKNOWN until a value is set while active
    private class UnknownAwareLiveData extends MediatorLiveData<NetworkType> {
        private boolean unset = true;

        public UnknownAwareLiveData() {
        }

        /**
         * Both onActive and onInactive clear the flag, so getValue() reads UNKNOWN until setValue is called again.
         */
        @Override
        protected void onActive() {
            this.unset = true;
            super.onActive();
        }

        @Override
        protected void onInactive() {
            this.unset = true;
            super.onInactive();
        }

        @Override
        public NetworkType getValue() {
            // The resolver in the constructor reads these streams through getValue, so a stream
            // that was reactivated but has not emitted yet counts as UNKNOWN rather than as its
            // stale value.
            return this.unset ? NetworkType.UNKNOWN : super.getValue();
        }

        @Override
        public void setValue(NetworkType networkType) {
            // The flag is cleared before delegating, so any read of getValue() made from inside super.setValue
            // already sees the stored value.
            this.unset = false;
            super.setValue(networkType);
        }
    }
}
