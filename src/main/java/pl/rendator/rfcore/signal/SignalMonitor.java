/*
 * Gathers signal readings into one Measurement object that it owns and keeps updating. The
 * constructor subscribes through the dispatcher to the telephony provider and to several store
 * signals: cells, network type, SIM data, connection state and type, voice registration, APN and
 * strength. Each handler copies its value into the matching part of the measurement, and the
 * registered cell is observed later in a posted task. Callers drive the rest. startListening
 * registers their PhoneStateListener on the current telephony source and snapshots connection
 * info, stopListening unregisters it, and the public setters replace whole sections and refresh
 * the timestamp.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationSample;
import app.log.AppLog;

import org.json.JSONArray;

import pl.rendator.rfcore.signal.provider.CellState;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public class SignalMonitor {
    public static final String TAG = "c1";

    /**
     * Single mutable measurement written by every update path and handed out as is by
     * getSignalData.
     */
    private final Measurement measurement;
    private final SignalStore store;
    private final WifiManager wifiManager;

    /**
     * Listener given to startListening, or null when not listening.
     */
    private PhoneStateListener phoneListener;
    private SignalSource telephony;
    /**
     * True from startListening until stopListening, including when no telephony source was
     * available to register on.
     */
    private boolean active;
    
    public SignalMonitor(SignalStore store, TelephonySignalProvider telephonySignalProvider, MainThreadDispatcher dispatcher, WifiManager wifiManager) {
        this.store = store;
        this.wifiManager = wifiManager;
        measurement = Measurement.newEmpty();

        // connect to the data sources
        LiveData<SignalSource> signal = telephonySignalProvider.getSignal();
        // The current source is taken right away so that startListening can work before the
        // observer's first delivery.
        this.telephony = signal.getValue();
        dispatcher.observeForever(signal, this::onTelephonyChanged);

        // Each store signal's getValue() supplies the live data observed here; none of these
        // observers is removed in this class.
        dispatcher.observeForever(store.CELLS.getValue(), this::onCellsChanged);
        dispatcher.observeForever(store.NETWORK_TYPE.getValue(), this::onNetworkTypeChanged);
        dispatcher.observeForever(store.SIM_DATA.getValue(), this::onSimDataChanged);
        dispatcher.observeForever(store.CONNECTION_STATE.getValue(), this::onConnectionStateChanged);
        dispatcher.observeForever(store.CONNECTION_TYPE.getValue(), this::onConnectionTypeChanged);
        dispatcher.observeForever(store.VOICE_REGISTRATION_STATE.getValue(), this::onServiceStateChanged);
        dispatcher.observeForever(store.APN.getValue(), this::onApnChanged);
        dispatcher.observeForever(store.STRENGTH.getValue(), this::onSignalStrengthChanged);

        // Registration of the registered-cell observer is deferred to a posted task instead of
        // being done inline.
        dispatcher.post(() -> observeRegisteredCell(store));

        this.active = false;
    }

    private void observeRegisteredCell(SignalStore store) {
        // Observes directly, then applies the current value so the measurement does not wait for
        // the next change.
        store.REGISTERED_CELL.getValue().observeForever(this::updateCellInfo);
        updateCellInfo(store.REGISTERED_CELL.getValue().getValue());
    }

    /**
     * A null strategy leaves the cell section unchanged. TAC is stored in the LAC slot and NCI in
     * the CID slot. A CDMA cell sets isCdma true and isGsm false, and every other radio type sets
     * the reverse.
     */
    private void updateCellInfo(CellStrategy strategy) {
        if (strategy == null) return;
        CellState info = measurement.getCell();
        info.getIsGsm().setRawValue(strategy.getType() != CellStrategy.RadioType.CDMA);
        info.getLac().setRawValue(strategy.getTac());
        info.getCid().setRawValue(strategy.getNci());
        info.getArfcn().setRawValue(strategy.getArfcn());
        info.getPci().setRawValue(strategy.getPci());
        info.getPsc().setRawValue(strategy.getPsc());
        info.getIsCdma().setRawValue(strategy.getType() == CellStrategy.RadioType.CDMA);
    }

    /*
     * Source update events
     */

    private void onTelephonyChanged(SignalSource telephony) {
        // A new source drops the current listener and clears active, so callers must call
        // startListening again to listen on the new source.
        stopListening();
        this.telephony = telephony;
    }

    private void onCellsChanged(List<CellStrategy> cells) {
        // A null list keeps the previous cells, while an empty list stores an empty JSON array.
        if (cells == null) return;
        JSONArray cellArray = new JSONArray();
        for (CellStrategy cell : cells) {
            cellArray.put(cell.toJson());
        }
        measurement.getCell().setCells(cellArray);
    }

    private void onNetworkTypeChanged(NetworkType networkType) {
        measurement.getNetwork().getNetworkType().setRawValue(networkType);
    }

    private void onSimDataChanged(SimDataProvider.SimData data) {
        // Null SIM data is ignored; the operator code and name are stored together in one call.
        if (data == null) return;
        SignalState state = measurement.getNetwork();
        state.getSimCountryIso().setRawValue(data.simCountry);
        state.getSimOperator().store(data.operatorCode, data.operatorName);
    }

    private void onConnectionStateChanged(ConnectionState connectionState) {
        measurement.getNetwork().getConnectionState().setRawValue(connectionState);
    }

    private void onConnectionTypeChanged(ConnectionType connectionType) {
        measurement.getNetwork().getConnectionType().setRawValue(connectionType);
    }

    private void onServiceStateChanged(ServiceStatus serviceState) {
        measurement.getNetwork().getServiceState().setRawValue(serviceState);
    }

    private void onApnChanged(String apn) {
        measurement.getNetwork().getApn().setRawValue(apn);
    }
    
    private void onSignalStrengthChanged(Integer lastSignalDbm) {
        // Strength in dBm as published by the store; a null value is stored as is.
        measurement.getSignal().getStrength().setRawValue(lastSignalDbm);
    }

    /**
     * Replaces the traffic section and stamps the measurement with the current time.
     */
    public void onTrafficChanged(NetworkTraffic traffic) {
        measurement.setTraffic(traffic);
        measurement.setTimestamp(System.currentTimeMillis());
    }

    public synchronized void startListening(PhoneStateListener phoneStateListener) {
        // A restart while active first unregisters the previous listener.
        if (active) {
            stopListening();
        }

        active = true;
        // Connection info is snapshotted before the new listener is registered.
        updateConnectionInfo();

        phoneListener = phoneStateListener;
        // With no telephony source the listener is stored but not registered, and active stays
        // true.
        if (telephony != null) {
            // One mask requests service state, cell location, call state, data connection, signal
            // strength and cell info events.
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                    | PhoneStateListener.LISTEN_CELL_LOCATION
                    | PhoneStateListener.LISTEN_CALL_STATE
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_CELL_INFO);
        }
    }

    public synchronized void stopListening() {
        active = false;
        // Once the listener is null, repeated calls only reset the flag again.
        if (telephony != null && phoneListener != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        phoneListener = null;
    }

    /**
     * With no telephony source it returns false and leaves the measurement unchanged. The Wi-Fi
     * manager is optional, and a missing one passes null Wi-Fi info. A SecurityException records
     * an empty SignalState and returns false, which resets the network section.
     */
    public boolean updateConnectionInfo() {
        if (telephony == null) return false;

        try {
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            SignalState state = SignalState.fromStore(store, telephony, wifiInfo);
            recordState(state);
            return true;

        } catch (SecurityException e) {
            AppLog.debug(TAG, "Security exception");
            recordState(SignalState.create());
            return false;
        }
    }

    /**
     * Returns the shared measurement itself, so later updates show through the returned reference.
     */
    public Measurement getSignalData() {
        return measurement;
    }

    /*
     * Manual source update
     */

    public void setPolicy(CellPolicy policy) {
        // Each manual setter replaces one whole section and restamps the measurement with the
        // current time.
        measurement.setSignal(policy);
        measurement.setTimestamp(System.currentTimeMillis());
    }

    public void recordState(SignalState state) {
        measurement.setNetwork(state);
        measurement.setTimestamp(System.currentTimeMillis());
    }

    public void setNetworkInfo(LocationSample locationSample) {
        // Stores the location sample as the measurement's location section.
        measurement.setLocation(locationSample);
        measurement.setTimestamp(System.currentTimeMillis());
    }

    public void setDeviceState(DeviceState deviceState) {
        measurement.setSystem(deviceState);
        measurement.setTimestamp(System.currentTimeMillis());
    }
}
