/*
 * Holds a snapshot of telephony and connection details as labelled values, built empty by create
 * or filled by fromStore. fromStore combines direct reads from a SignalSource, wrapped in a
 * LoggingSignalSource, with the values currently held in the SignalStore for network type, SIM
 * data, connection state and type, voice registration and APN. It takes the SSID from WifiInfo
 * only on Wi-Fi, and toString prints the values in newline-separated groups.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiInfo;

import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;
import pl.rendator.rfcore.signal.telephony.LoggingSignalSource;
import pl.rendator.rfcore.signal.telephony.SignalSource;
import pl.rendator.rfcore.signal.value.CallStateValue;
import pl.rendator.rfcore.signal.value.ConnectionStateValue;
import pl.rendator.rfcore.signal.value.DefaultedValue;
import pl.rendator.rfcore.signal.value.DirectionValue;
import pl.rendator.rfcore.signal.value.InternedText;
import pl.rendator.rfcore.signal.value.RawValue;
import pl.rendator.rfcore.signal.value.TextValue;

public class SignalState {
    /**
     * subscriberId, deviceId and line1Number are never filled by fromStore, so they keep their
     * initial state in every instance built here.
     */
    private final TextValue subscriberId = new TextValue("Subscriber Id");
    private final RawValue<String> deviceId = new RawValue<>("Device Id");
    private final RawValue<String> deviceSoftwareVersion = new RawValue<>("Device Software Version");
    private final RawValue<String> networkCountryIso = new RawValue<>("Network Country Iso");
    private final InternedText networkOperator = new InternedText("Network Operator");
    /**
     * The enum-typed fields are DefaultedValue instances whose third argument is the matching
     * UNKNOWN constant.
     */
    private final RawValue<NetworkType> networkType = new DefaultedValue<>("Network Type", null,  NetworkType.UNKNOWN);
    private final RawValue<Boolean> isRoaming = new RawValue<>("Is Roaming");
    private final RawValue<String> simCountryIso = new RawValue<>("Sim Country Iso");
    private final InternedText simOperator = new InternedText("Sim Operator");
    private final RawValue<String> line1Number = new RawValue<>("Line 1 Number");
    private final CallStateValue callState = new CallStateValue("Call State");
    private final DirectionValue dataActivity = new DirectionValue("Data Activity");
    private final ConnectionStateValue dataState = new ConnectionStateValue("Data State");
    private final RawValue<ConnectionState> connectionState = new DefaultedValue<>("Connection State", null, ConnectionState.UNKNOWN);
    private final RawValue<ConnectionType> connectionType = new DefaultedValue<>("Connection Type", null, ConnectionType.UNKNOWN);
    private final DefaultedValue<String> ssid = new DefaultedValue<>("Ssid", "", "");
    private final RawValue<ServiceStatus> serviceState = new DefaultedValue<>("Service State", null, ServiceStatus.UNKNOWN);
    private final RawValue<String> apn = new RawValue<>("Apn");

    public static SignalState create() {
        return new SignalState();
    }

    public static SignalState fromStore(SignalStore store, SignalSource signalSource, WifiInfo wifiInfo) {

        // Every direct read below goes through this wrapper instead of the given source.
        SignalSource source = new LoggingSignalSource(signalSource);
        SignalState state = new SignalState();

        state.deviceSoftwareVersion.setRawValue(source.getDeviceSoftwareVersion());
        state.networkCountryIso.setRawValue(source.getNetworkCountryIso());
        // The network operator is stored as code first, then name. The SIM operator call further
        // down passes its values in the same order.
        state.networkOperator.store(source.getNetworkOperator(), source.getNetworkOperatorName());

        // Store entries are read through two getValue calls, taking whatever value they hold at
        // this moment; nothing here waits for a fresh value.
        state.networkType.setRawValue(store.NETWORK_TYPE.getValue().getValue());
        state.isRoaming.setRawValue(source.isNetworkRoaming());

        // Without SIM data, simCountryIso and simOperator are left unset rather than given
        // placeholders.
        SimDataProvider.SimData data = store.SIM_DATA.getValue().getValue();
        if (data != null) {
            state.simCountryIso.setRawValue(data.simCountry);
            state.simOperator.store(data.operatorCode, data.operatorName);
        }

        state.callState.setRawValue(source.getCallState());
        state.dataActivity.setRawValue(source.getDataActivity());
        state.dataState.setRawValue(source.getDataState());
        state.connectionState.setRawValue(store.CONNECTION_STATE.getValue().getValue());
        // Kept in a local because it both fills connectionType and decides whether the SSID is
        // read.
        ConnectionType type = store.CONNECTION_TYPE.getValue().getValue();
        state.connectionType.setRawValue(type);
        // The SSID is copied only when WifiInfo is given and the stored type is WIFI; otherwise
        // ssid keeps its empty-string default, even when WifiInfo is present.
        if (wifiInfo != null) {
            // WifiInfo.getSSID returns the name in double quotes when it decodes as UTF-8, and
            // that form is stored unchanged.
            if (type == ConnectionType.WIFI)
                state.ssid.setRawValue(wifiInfo.getSSID());
        }
        // The service state comes from the store's VOICE_REGISTRATION_STATE entry, not from the
        // SignalSource.
        state.serviceState.setRawValue(store.VOICE_REGISTRATION_STATE.getValue().getValue());
        state.apn.setRawValue(store.APN.getValue().getValue());
        return state;
    }

    public RawValue<String> getApn() {
        return apn;
    }

    public RawValue<Integer> getCallState() {
        return callState;
    }

    public RawValue<ConnectionState> getConnectionState() {
        return connectionState;
    }

    public RawValue<ConnectionType> getConnectionType() {
        return connectionType;
    }

    public RawValue<Integer> getDataActivity() {
        return dataActivity;
    }

    public RawValue<Integer> getDataState() {
        return dataState;
    }

    public RawValue<String> getDeviceId() {
        return deviceId;
    }

    public RawValue<Boolean> getIsRoaming() {
        return isRoaming;
    }

    public RawValue<String> getNetworkCountryIso() {
        return networkCountryIso;
    }

    public InternedText getNetworkOperator() {
        return networkOperator;
    }

    public RawValue<NetworkType> getNetworkType() {
        return networkType;
    }

    public RawValue<ServiceStatus> getServiceState() {
        return serviceState;
    }

    public RawValue<String> getSimCountryIso() {
        return this.simCountryIso;
    }

    public InternedText getSimOperator() {
        return this.simOperator;
    }

    public RawValue<String> getSsid() {
        return ssid;
    }

    public TextValue getSubscriberId() {
        return subscriberId;
    }

    @Override
    public String toString() {

        // Values are concatenated in five newline-separated groups: network, identifiers, SIM,
        // call and data activity, then service and connection details. Each value supplies its own
        // formatting.
        return ""
                + networkCountryIso
                + networkOperator
                + networkType
                + isRoaming
                + "\n"
                + subscriberId
                + deviceId
                + deviceSoftwareVersion
                + "\n"
                + simCountryIso
                + simOperator
                + line1Number
                + "\n"
                + callState
                + dataActivity
                + dataState
                + "\n"
                + serviceState
                + connectionState
                + connectionType
                + ssid
                + apn;

    }
}
