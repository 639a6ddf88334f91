package pl.rendator.rfcore.signal.connection;

/**
 * Whether the active network is connected, -1 meaning unknown.
 */
public enum ConnectionState {
    UNKNOWN(-1),
    DISCONNECTED(0),
    CONNECTED(1);

    public final int id;

    ConnectionState(int id) {
        this.id = id;
    }

    public static ConnectionState fromId(Integer id) {
        for (ConnectionState state : values()) {
            if (id != null && state.id == id) return state;
        }

        return UNKNOWN;
    }
}
