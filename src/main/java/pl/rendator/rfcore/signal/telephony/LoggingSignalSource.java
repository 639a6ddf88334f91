/*
 * Sits between TelephonySignalProvider and the concrete source so that a failing telephony query
 * does not propagate to consumers. Each call is forwarded to the delegate inside a try/catch. On
 * any Exception the message is logged at verbose level and a fallback is returned: null for
 * strings and lists, -1 for ints, false for roaming, and nothing for void calls.
 * getTelephonyManager is the only method without a guard. The provider wraps every source it
 * creates in one of these, so observers of its LiveData always receive this type.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.log.AppLog;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Wraps another source, logging and swallowing any exception it throws.
 */
public class LoggingSignalSource implements SignalSource {

    /**
     * Log tag shared by every catch block below.
     */
    private static final String TAG = "j";
    /**
     * Set once and never replaced. A new slot or permission state produces a new wrapper rather
     * than a new delegate.
     */
    private final SignalSource delegate;

    public LoggingSignalSource(final SignalSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getDeviceSoftwareVersion() {
        try {
            return this.delegate.getDeviceSoftwareVersion();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getDeviceSoftwareVersion " + e.getMessage());
            // Only the exception message is logged, not the stack trace, so the throwing frame is
            // lost.
            return null;
        }
    }

    @Override
    public String getNetworkCountryIso() {
        try {
            return this.delegate.getNetworkCountryIso();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getNetworkCountryIso " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getDataActivity() {
        try {
            return this.delegate.getDataActivity();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getDataActivity " + e.getMessage());
            // -1 is the failure value for int queries. Callers that compare against
            // TelephonyManager constants must allow for it.
            return -1;
        }
    }

    @Override
    public void listen(PhoneStateListener listener, int eventFlags) {
        try {
            this.delegate.listen(listener, eventFlags);
        } catch (Exception e) {
            // For void calls a failure is only logged. The caller gets no return value or
            // exception to show that registration did not happen.
            AppLog.verbose(TAG, "Error calling listen " + e.getMessage());
        }
    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        try {
            return this.delegate.getAllCellInfo();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getAllCellInfo " + e.getMessage());
            // Null here covers both a caught failure and a delegate that returns null itself, as
            // DefaultSignalSource does.
            return null;
        }
    }

    @Override
    public int getNetworkType() {
        try {
            return this.delegate.getNetworkType();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getNetworkType " + e.getMessage());
            // Same -1 convention as getDataActivity and getCallState.
            return -1;
        }
    }

    @Override
    public void requestCellInfoUpdate(final Executor executor, final TelephonyManager.CellInfoCallback callback) {
        try {
            this.delegate.requestCellInfoUpdate(executor, callback);
        } catch (Exception e) {
            // Only logged, like listen. Whether the callback ever fires after a failure depends on
            // how far the delegate got.
            AppLog.verbose(TAG, "Error calling requestCellInfoUpdate " + e.getMessage());
        }
    }

    @Override
    public String getNetworkOperatorName() {
        try {
            return this.delegate.getNetworkOperatorName();
        } catch (Exception e) {
            // This message has no space before the exception text, unlike the others.
            AppLog.verbose(TAG, "Error calling getNetworkOperatorName" + e.getMessage());
            return null;
        }
    }

    @Override
    public String getSimOperatorName() {
        try {
            return this.delegate.getSimOperatorName();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getSimOperatorName " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getNetworkOperator() {
        try {
            return this.delegate.getNetworkOperator();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getNetworkOperator " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getSimOperator() {
        try {
            return this.delegate.getSimOperator();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getSimOperator " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getSimCountryIso() {
        try {
            return this.delegate.getSimCountryIso();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getSimCountryIso " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getDataState() {
        try {
            return this.delegate.getDataState();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getDataState " + e.getMessage());
            return -1;
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        try {
            return this.delegate.isNetworkRoaming();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling isNetworkRoaming " + e.getMessage());
            // On failure the caller gets false, the same value as "not roaming".
            return false;
        }
    }

    @Override
    public int getCallState() {
        try {
            return this.delegate.getCallState();
        } catch (Exception e) {
            AppLog.verbose(TAG, "Error calling getCallState " + e.getMessage());
            return -1;
        }
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        // There is no try/catch here, so an exception from the delegate propagates to the caller.
        return this.delegate.getTelephonyManager();
    }
}
