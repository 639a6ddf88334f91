/*
 * Targets one SIM slot on API levels that TelephonyManager serves without createForSubscriptionId.
 * Each query reflectively calls a TelephonyManager method of the given name that takes one int and
 * passes it the stored slot value. On any exception it logs and falls back to the inherited value
 * for the default line. listen instead writes the slot into the listener's mSubId field before
 * registering it. getAllCellInfo comes from Api17SignalSource, and getDataActivity, getDataState
 * and requestCellInfoUpdate come from the default source. TelephonySignalProvider builds this
 * class from Lollipop up to, but not including, N.
 */
package pl.rendator.rfcore.signal.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.log.AppLog;
import app.reflect.Reflections;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SlotSignalSource extends Api17SignalSource {
    /**
     * Public log tag for the debug messages below.
     */
    public static final String TAG = "g";
    /**
     * Fixed for this source's lifetime. It is the int argument of every reflective call and the
     * value written into each listener.
     */
    private final int slot;

    public SlotSignalSource(final TelephonyManager telephonyManager, final int slot) {
        super(telephonyManager);
        this.slot = slot;
    }

    @Override
    public String getDeviceSoftwareVersion() {
        try {
            // Looks up a declared method with this name and one int parameter, then invokes it on
            // the shared manager with the slot.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getDeviceSoftwareVersion", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getDeviceSoftwareVersion for slot: " + slot, e);
            // The fallback reads the default line, so after a failure the value may belong to a
            // different SIM than the slot.
            return super.getDeviceSoftwareVersion();
        }
    }

    @Override
    public String getNetworkCountryIso() {
        try {
            // Uses the ForSubscription-suffixed name, unlike getDeviceSoftwareVersion, which calls
            // the public name with an int overload.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getNetworkCountryIsoForSubscription", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getNetworkCountryIsoForSubscription for slot: " + slot, e);

            return super.getNetworkCountryIso();
        }
    }

    @Override
    public void listen(final PhoneStateListener listener, final int eventFlags) {
        // Binds the listener to this slot's subscription via reflection.
        if (Reflections.setFieldValue(PhoneStateListener.class, "mSubId", listener, this.slot)) {
            AppLog.debug(TAG, "Error setting mSubId for PhoneStateListener");
        }

        // Registration happens whatever setFieldValue returned. The listener is attached to the
        // shared, unbound manager.
        getTelephonyManager().listen(listener, eventFlags);
    }

    @Override
    public int getNetworkType() {
        try {
            // The result type is Integer. If the call yields a null Integer, unboxing it into the
            // int return throws inside the try, so that case also takes the fallback.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getNetworkType", getTelephonyManager(), int.class, this.slot, Integer.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getNetworkType for slot: " + slot, e);
            return super.getNetworkType();
        }
    }

    @Override
    public String getNetworkOperatorName() {
        try {
            // Reflects on the public name with an int overload, like getSimOperator and
            // getSimCountryIso.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getNetworkOperatorName", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getNetworkOperatorName for slot: " + slot, e);
            return super.getNetworkOperatorName();
        }
    }

    @Override
    public String getSimOperatorName() {
        try {
            // If the call fails, the SIM operator name of the default line is used instead.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getSimOperatorNameForSubscription", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getSimOperatorNameForSubscription for slot: " + slot, e);
            return super.getSimOperatorName();
        }
    }

    @Override
    public String getNetworkOperator() {
        try {
            // Uses the ForSubscription-suffixed name. If that fails, the default-line operator
            // code is used.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getNetworkOperatorForSubscription", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getNetworkOperatorForSubscription for slot: " + slot, e);
            return super.getNetworkOperator();
        }
    }

    @Override
    public String getSimOperator() {
        try {
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getSimOperator", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getSimOperator for slot: " + slot, e);
            return super.getSimOperator();
        }
    }

    @Override
    public String getSimCountryIso() {
        try {
            // Same lookup pattern. A failure yields the default line's SIM country.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getSimCountryIso", getTelephonyManager(), int.class, this.slot, String.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getSimCountryIso for slot: " + slot, e);
            return super.getSimCountryIso();
        }
    }

    @Override
    public boolean isNetworkRoaming() {
        try {
            // Boolean result. A null result fails unboxing inside the try and so falls back to the
            // default roaming state.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "isNetworkRoaming", getTelephonyManager(), int.class, this.slot, Boolean.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain isNetworkRoaming for slot: " + slot, e);
            return super.isNetworkRoaming();
        }
    }

    @Override
    public int getCallState() {
        try {
            // Integer result handled as in getNetworkType. A failure yields the default line's
            // call state.
            return Reflections.invokeDeclaredMethod(TelephonyManager.class, "getCallState", getTelephonyManager(), int.class, this.slot, Integer.class);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to obtain getCallState for slot " + slot, e);
            return super.getCallState();
        }
    }
}
