/*
 * Derives telephony LiveData signals from a single ServiceState stream and registers them in a
 * SignalStore, all inside the constructor. Platform members that may be hidden or
 * version-dependent are looked up once through the Accessor. When a lookup fails, its signal is
 * simply left unregistered; when it succeeds, the member is captured in a lambda passed to
 * transformer.map, which runs the reflected call on every emitted value. A selected
 * NetworkRegistrationInfo stream feeds NR state, registration state, data-specific info and the
 * public cellIdentity. NR state from that stream and an NR status read from ServiceState are
 * merged into one DATA_NR_STATE signal, and the former takes precedence.
 */
package pl.rendator.rfcore.signal;

import android.os.Build;
import android.telephony.ServiceState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.BenchmarkConfig;
import app.rating.ResultEvaluator;
import app.reflect.Accessor;
import app.reflect.Reflections;

import app.livedata.LiveDataTransformer;

public class TelephonySignals {
    private final Accessor reflector;
    private final LiveDataTransformer transformer;
    /**
     * Assigned on every constructor path. It is an empty MutableLiveData that never emits when
     * getCellIdentity is not found, and otherwise the cell identity of the selected registration
     * info.
     */
    public final LiveData<Object> cellIdentity;
    /**
     * Used only by setIfUnrestricted, to test the current registration-info NR state against null
     * and NONE.
     */
    private final ResultEvaluator comparator;
    private final SignalStore signalStore;

    public TelephonySignals(ServiceStateSource serviceStateSource, LiveDataTransformer transformer, Accessor reflector, SignalStore signalStore, ResultEvaluator comparator, BenchmarkConfig config) {
        this.reflector = reflector;
        this.transformer = transformer;
        this.comparator = comparator;
        this.signalStore = signalStore;

        // Every mapping lambda in this class emits null for a null input, so a missing
        // ServiceState propagates as null rather than failing. Here the raw state code is
        // converted through ServiceStatus.fromCode.
        signalStore.registerSignal(
                signalStore.VOICE_REGISTRATION_STATE,
                transformer.map(serviceStateSource.serviceState, t -> t == null ? null : ServiceStatus.fromCode(t.getState()))
        );

        // ServiceState.getChannelNumber exists only from API level P, so on older SDKs
        // CHANNEL_NUMBER is never registered.
        if (config.sdkVersion >= Build.VERSION_CODES.P) {
            signalStore.registerSignal(
                    signalStore.CHANNEL_NUMBER,
                    transformer.map(serviceStateSource.serviceState, t -> t == null ? null : t.getChannelNumber())
            );
        }

        signalStore.registerSignal(
                signalStore.MANUAL_NETWORK_SELECTION,
                transformer.map(serviceStateSource.serviceState, t -> t == null ? null : t.getIsManualSelection())
        );

        // Depends only on ServiceState, so it is registered even when NetworkRegistrationInfo
        // cannot be found.
        registerDataRegistrationState(serviceStateSource.serviceState);

        // Both locals are final and must be assigned on every branch below. A null value means
        // that half of the NR merge has no source.
        final LiveData<RestrictionState> nrState;
        final LiveData<RestrictionState> nrStatus;

        @SuppressWarnings("unchecked")
        Class<Object> clsNetworkRegistrationInfo = (Class<Object>) reflector.findClass("android.telephony.NetworkRegistrationInfo");
        if (clsNetworkRegistrationInfo != null) {
            // currentData is null when any of the three methods needed to pick an entry is
            // missing. In that case only cellIdentity is still attempted.
            LiveData<Object> currentData = selectRegistrationInfo(clsNetworkRegistrationInfo, serviceStateSource.serviceState);
            if (currentData != null) {
                nrState = nrStateData(clsNetworkRegistrationInfo, currentData);
                registerNetworkRegistrationState(clsNetworkRegistrationInfo, currentData);
                registerDataSpecificInfo(clsNetworkRegistrationInfo, currentData);
            } else {
                nrState = null;
            }

            cellIdentity = cellIdentityData(clsNetworkRegistrationInfo, currentData);
        } else {
            nrState = null;
            cellIdentity = cellIdentityData(null, null);
        }

        // Read from ServiceState directly, so it can exist even when no registration-info state
        // does.
        nrStatus = nrStatusData(serviceStateSource.serviceState);
        MediatorLiveData<RestrictionState> localNrState = new MediatorLiveData<>();

        // Both sources are added whenever they exist. The
        // signal is registered only if at least one source exists.
        if (mirrorState(localNrState, nrState)
                | mirrorRestrictedState(localNrState, nrStatus, nrState)) {
            signalStore.registerSignal(signalStore.DATA_NR_STATE, localNrState);
        }
    }

    /**
     * Forwards every value of stateData unchanged. The boolean result tells the caller whether a
     * source was actually added.
     */
    private boolean mirrorState(MediatorLiveData<RestrictionState> merger, final LiveData<RestrictionState> stateData) {
        if (stateData == null) {
            return false;
        }
        merger.addSource(
                stateData,
                merger::setValue
        );

        return true;
    }

    /**
     * Forwards status values through setIfUnrestricted, which checks restrictedStateData's current
     * value. As a result, the ServiceState field only fills in while the registration-info state
     * is absent, null or NONE.
     */
    private boolean mirrorRestrictedState(MediatorLiveData<RestrictionState> merger, final LiveData<RestrictionState> statusData, final LiveData<RestrictionState> restrictedStateData) {
        if (statusData == null) {
            return false;
        }

        merger.addSource(
                statusData,
                state -> setIfUnrestricted(restrictedStateData, merger, state)
        );

        return true;
    }

    /**
     * Returns null instead of a LiveData when any of the three reflected methods is missing.
     * Example: entries with technology 18, then services [1], then services [1, 2]. The first is
     * skipped by technology, the second lacks DATA (code 2), and the third is emitted. If nothing
     * qualifies, null is emitted.
     */
    private LiveData<Object> selectRegistrationInfo(Class<Object> clsNetworkRegistrationInfo, LiveData<ServiceState> serviceState) {
        final Method mGetNetworkRegistrationInfoList = reflector.getDeclaredMethod(ServiceState.class, "getNetworkRegistrationInfoList");
        final Method mGetAccessNetworkTechnology = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getAccessNetworkTechnology");
        final Method mGetAvailableServices = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getAvailableServices");

        if (mGetNetworkRegistrationInfoList == null
                || mGetAccessNetworkTechnology == null
                || mGetAvailableServices == null) {
            return null;
        }

        return transformer.map(
                serviceState,
                src -> {
                    if (src == null) {
                        return null;
                    }

                    // Any null list, whether from the call itself or from the null fallback, makes
                    // the emission null.
                    List<Object> list = Reflections.invokeSafely(src, mGetNetworkRegistrationInfoList, List.class, null);
                    if (list == null) {
                        return null;
                    }

                    // first registration info offering the data service, technology 18 skipped
                    for (Object networkRegInfo : list) {
                        Integer ratType = Reflections.invokeMethodInt(mGetAccessNetworkTechnology, networkRegInfo);
                        if (ratType == null || ratType == 18) {
                            continue;
                        }

                        List<Integer> availableServices = Reflections.invokeSafely(networkRegInfo, mGetAvailableServices, List.class, null);
                        if (availableServices == null || !availableServices.contains(ServiceType.DATA.code)) {
                            continue;
                        }

                        return networkRegInfo;
                    }

                    return null;
                }
        );
    }

    /**
     * Reused for the null-class path. Whenever getDeclaredMethod yields null, a never-emitting
     * empty LiveData is returned, so callers can always observe the field.
     */
    private LiveData<Object> cellIdentityData(Class<?> clsNetworkRegistrationInfo, LiveData<Object> network) {
        Method mGetCellIdentity = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getCellIdentity");
        if (mGetCellIdentity == null) {
            return new MutableLiveData<>();
        }

        return transformer.map(
                network,
                ga -> ga == null ? null : Reflections.invokeSafely(ga, mGetCellIdentity, Object.class, null)
        );
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private void registerDataRegistrationState(LiveData<ServiceState> serviceState) {
        // Emits the raw Integer code, not an enum as the voice state does. If the method is
        // absent, DATA_REGISTRATION_STATE is never registered.
        Method mGetDataRegState = reflector.getDeclaredMethod(ServiceState.class, "getDataRegState");
        if (mGetDataRegState == null) {
            return;
        }

        signalStore.registerSignal(
                signalStore.DATA_REGISTRATION_STATE,
                transformer.map(
                        serviceState,
                        value -> value == null ? null : Reflections.invokeSafely(value, mGetDataRegState, Integer.class, null)
                )
        );
    }

    private void registerDataSpecificInfo(Class<Object> clsNetworkRegistrationInfo, LiveData<Object> networkRegistrationInfo) {
        // Registers nothing if either the getter or the DataSpecificRegistrationInfo class is
        // missing. The four member lookups below are resolved once and reused on every emission.
        Method mGetDataSpecificInfo = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getDataSpecificInfo");
        Class<Object> clsDataSpecificRegistrationInfo = (Class<Object>) reflector.findClass("android.telephony.DataSpecificRegistrationInfo");

        if (mGetDataSpecificInfo == null || clsDataSpecificRegistrationInfo == null) {
            return;
        }

        Field fIsDcNrRestricted = reflector.getDeclaredField(clsDataSpecificRegistrationInfo, "isDcNrRestricted");
        Field fIsNrAvailable = reflector.getDeclaredField(clsDataSpecificRegistrationInfo, "isNrAvailable");
        Field fIsEnDcAvailable = reflector.getDeclaredField(clsDataSpecificRegistrationInfo, "isEnDcAvailable");
        Method mIsUsingCarrierAggregation = reflector.getDeclaredMethod(clsDataSpecificRegistrationInfo, "isUsingCarrierAggregation");

        signalStore.registerSignal(
                signalStore.DATA_SPECIFIC_INFO,
                transformer.map(
                        networkRegistrationInfo,
                        ng -> {
                            if (ng == null) {
                                return null;
                            }

                            Object dataSpecificInfo = Reflections.invokeSafely(ng, mGetDataSpecificInfo, Object.class, null);
                            if (dataSpecificInfo == null) {
                                return null;
                            }

                            // Arguments follow the DataSpecificInfo constructor order, so
                            // isEnDcAvailable is read before isNrAvailable even though it is
                            // looked up after it.
                            return new DataSpecificInfo(
                                    Reflections.getFieldValueAs(fIsDcNrRestricted, dataSpecificInfo, Boolean.class),
                                    Reflections.getFieldValueAs(fIsEnDcAvailable, dataSpecificInfo, Boolean.class),
                                    Reflections.getFieldValueAs(fIsNrAvailable, dataSpecificInfo, Boolean.class),
                                    Reflections.<Boolean>invokeSafely(dataSpecificInfo, mIsUsingCarrierAggregation, Boolean.class, null)
                            );

                        }
                )
        );
    }

    private LiveData<RestrictionState> nrStatusData(LiveData<ServiceState> serviceState) {
        // Returns null when the mNRStatus field is absent, which leaves only the registration-info
        // state as a merge source.
        Field fNRStatus = reflector.getDeclaredField(ServiceState.class, "mNRStatus");
        if (fNRStatus == null) {
            return null;
        }

        return transformer.map(
                serviceState,
                src -> src == null ? null : RestrictionState.fromCode(Reflections.getFieldInt(fNRStatus, src))
        );
    }

    private LiveData<RestrictionState> nrStateData(Class<Object> clsNetworkRegistrationInfo, LiveData<Object> networkRegistrationInfo) {
        // A null return here makes the constructor register DATA_NR_STATE from the ServiceState
        // status alone, if that source exists.
        Method mGetNrState = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getNrState");
        if (mGetNrState == null) {
            return null;
        }

        return transformer.map(
                networkRegistrationInfo,
                src -> src == null ? null : RestrictionState.fromCode(Reflections.invokeSafely(src, mGetNrState, Integer.class, null))
        );
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private void registerNetworkRegistrationState(Class<Object> clsNetworkRegistrationInfo, LiveData<Object> networkRegistrationInfo) {
        // Emits the raw Integer registration state of the selected entry. If getRegistrationState
        // is missing, DATA_NETWORK_REGISTRATION_STATE stays unregistered.
        Method mGetRegistrationState = reflector.getDeclaredMethod(clsNetworkRegistrationInfo, "getRegistrationState");
        if (mGetRegistrationState == null) {
            return;
        }

        signalStore.registerSignal(
                signalStore.DATA_NETWORK_REGISTRATION_STATE,
                transformer.map(
                        networkRegistrationInfo,
                        src -> src == null ? null : Reflections.invokeSafely(src, mGetRegistrationState, Integer.class, null)
                )
        );

    }

    /**
     * Only DATA's code is used in this class; it is compared against the Integers returned by
     * getAvailableServices.
     */
    public enum ServiceType {
        UNKNOWN(0),
        VOICE(1),
        DATA(2),
        SMS(3),
        VIDEO(4),
        EMERGENCY(5);

        public final int code;

        ServiceType(int code) {
            this.code = code;
        }
    }

    /**
     * The fields are boxed, so each can hold null as well as true or false.
     */
    public static class DataSpecificInfo {
        public final Boolean dcNrRestricted;
        public final Boolean enDcAvailable;
        public final Boolean nrAvailable;
        public final Boolean usingCarrierAggregation;

        public DataSpecificInfo(Boolean dcNrRestricted, Boolean enDcAvailable, Boolean nrAvailable, Boolean usingCarrierAggregation) {
            this.dcNrRestricted = dcNrRestricted;
            this.enDcAvailable = enDcAvailable;
            this.nrAvailable = nrAvailable;
            this.usingCarrierAggregation = usingCarrierAggregation;
        }
    }

    /**
     * Drops item when data exists and its current value is anything other than null or NONE. For
     * example, data holding CONNECTED blocks a status of RESTRICTED, while data holding NONE lets
     * it through. When data is null, every item is set.
     */
    private void setIfUnrestricted(LiveData data, MediatorLiveData<RestrictionState> vLiveData, RestrictionState item) {
        if (data != null
                && !comparator.isAnyOf((RestrictionState) data.getValue(), new RestrictionState[]{null, RestrictionState.NONE})) {
            return;
        }

        vLiveData.setValue(item);
    }
}
