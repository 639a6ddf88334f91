package pl.rendator.rfcore.signal.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Abstraction over TelephonyManager queries so one consumer can read either the default line or a
 * specific slot or subscription. listen, getAllCellInfo and requestCellInfoUpdate are the
 * overridable counterparts of the TelephonyManager calls of the same names.
 */
public interface SignalSource {

    String getDeviceSoftwareVersion();

    String getNetworkCountryIso();

    public int getDataActivity();

    public void listen(PhoneStateListener listener, int eventFlags);

    /**
     * May return null; implementations below level 17 always do.
     */
    public List<CellInfo> getAllCellInfo();

    public int getNetworkType();

    public void requestCellInfoUpdate(final Executor executor, final TelephonyManager.CellInfoCallback callback);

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
