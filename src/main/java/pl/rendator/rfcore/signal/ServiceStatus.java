/*
 * Maps integer ServiceState service states to enum constants, with UNKNOWN for any code that has
 * no match.
 */
package pl.rendator.rfcore.signal;

import android.telephony.ServiceState;

public enum ServiceStatus {
    UNKNOWN(-1),
    EMERGENCY_ONLY(ServiceState.STATE_EMERGENCY_ONLY),
    IN_SERVICE(ServiceState.STATE_IN_SERVICE),
    OUT_OF_SERVICE(ServiceState.STATE_OUT_OF_SERVICE),
    POWER_OFF(ServiceState.STATE_POWER_OFF);

    public final int code;

    ServiceStatus(int code) {
        this.code = code;
    }

    /**
     * Negative codes and codes without a matching constant give UNKNOWN, so UNKNOWN's own -1 is
     * caught by the first check. The code of STATE_IN_SERVICE gives IN_SERVICE.
     */
    public static ServiceStatus fromCode(int state) {
        if (state < 0) {
            return UNKNOWN;
        }

        for (ServiceStatus status : values()) {
            if (status.code == state) return status;
        }

        return UNKNOWN;
    }
}
