package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Abstraction over TelephonyManager queries so one consumer can read either the default line or a
 * specific slot or subscription. Methods ending in 2 are the overridable counterparts of
 * TelephonyManager calls.
 */
public interface SignalSource {

    String getDeviceSoftwareVersion();

    String getNetworkCountryIso();

    public int getDataActivity();

    public void listen2(PhoneStateListener listener, int eventFlags);

    /**
     * May return null; implementations below level 17 always do.
     */
    public List<CellInfo> getAllCellInfo2();

    public int getNetworkType();

    public void requestCellInfoUpdate2(final Executor executor, final TelephonyManager.CellInfoCallback callback);

    public String getNetworkOperatorName();

    public String getSimOperatorName();

    public String getNetworkOperator();

    public String getSimOperator();

    public String getSimCountryIso();

    public int getDataState();

    public boolean isNetworkRoaming();

    public int getCallState();

    public TelephonyManager getTelephonyManager();
}
