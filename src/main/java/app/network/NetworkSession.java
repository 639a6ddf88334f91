package app.network;

/**
 * Passes the server URL and application id straight to the base session.
 */
public class NetworkSession extends k.a.a {

    public NetworkSession(String serverUrl, String applicationId) {
        super(serverUrl, applicationId);
    }

}
