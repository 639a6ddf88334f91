/*
 * Answers every SignalSource query by forwarding it to the single TelephonyManager given at
 * construction. The version-specific sources extend this class and reach the same manager through
 * getTelephonyManager. Two calls differ: getAllCellInfo returns null, and requestCellInfoUpdate
 * hands off to CellInfoRequests. Subclasses override these two to supply cell data.
 */
package pl.rendator.rfcore.signal.telephony;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

class DefaultSignalSource implements SignalSource {
    /**
     * Fixed at construction. SubscriptionSignalSource passes in a manager already bound to one
     * subscription, so every forwarded call below then targets that subscription.
     */
    private final TelephonyManager telephonyManager;

    public DefaultSignalSource(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    @SuppressLint({ "MissingPermission" })
    public String getDeviceSoftwareVersion() {
        return this.telephonyManager.getDeviceSoftwareVersion();
    }

    @Override
    public String getNetworkCountryIso() {
        return this.telephonyManager.getNetworkCountryIso();
    }

    @Override
    public int getDataActivity() {
        return this.telephonyManager.getDataActivity();
    }

    @Override
    public void listen(final PhoneStateListener listener, final int eventFlags) {
        this.telephonyManager.listen(listener, eventFlags);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public List<CellInfo> getAllCellInfo() {
        // The result is null, not an empty list, so callers must null-check it.
        // LoggingSignalSource passes this null through, and consumers cannot tell it apart from a
        // caught failure.
        return null;
    }

    @Override
    @SuppressLint({ "MissingPermission" })
    public int getNetworkType() {
        return this.telephonyManager.getNetworkType();
    }

    @Override
    public void requestCellInfoUpdate(final Executor executor, final TelephonyManager.CellInfoCallback callback) {
        // No TelephonyManager call is made here. The request and this source go to the static
        // helper instead.
        CellInfoRequests.requestCellInfoUpdate(this, executor, callback);
    }

    @Override
    public String getNetworkOperatorName() {
        return this.telephonyManager.getNetworkOperatorName();
    }

    @Override
    public String getSimOperatorName() {
        return this.telephonyManager.getSimOperatorName();
    }

    @Override
    public String getNetworkOperator() {
        return this.telephonyManager.getNetworkOperator();
    }

    @Override
    public String getSimOperator() {
        return this.telephonyManager.getSimOperator();
    }

    @Override
    public String getSimCountryIso() {
        return this.telephonyManager.getSimCountryIso();
    }

    @Override
    public int getDataState() {
        return this.telephonyManager.getDataState();
    }

    @Override
    public boolean isNetworkRoaming() {
        return this.telephonyManager.isNetworkRoaming();
    }

    @Override
    public int getCallState() {
        return this.telephonyManager.getCallState();
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }
}
