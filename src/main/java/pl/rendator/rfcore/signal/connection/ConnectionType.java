package pl.rendator.rfcore.signal.connection;

import android.net.ConnectivityManager;

/**
 * Kind of the active data connection. The ids are the ConnectivityManager TYPE_* constants, -1
 * meaning unknown.
 */
public enum ConnectionType {
    UNKNOWN(-1),
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI);

    public final int id;

    ConnectionType(int id) {
        this.id = id;
    }

    /**
     * Any id not listed, e.g. TYPE_ETHERNET, maps to UNKNOWN.
     */
    public static ConnectionType fromId(Integer id) {
        for (ConnectionType type : values()) {
            if (id != null && type.id == id) return type;
        }

        return UNKNOWN;
    }
}
