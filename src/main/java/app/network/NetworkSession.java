/*
 * Signpost OAuth consumer that signs OkHttp requests by wrapping each okhttp3.Request in
 * OkHttpRequest. Passing any other object to wrap fails the cast.
 */
package app.network;

public class NetworkSession extends oauth.signpost.AbstractOAuthConsumer {

    public NetworkSession(String serverUrl, String applicationId) {
        super(serverUrl, applicationId);
    }

    @Override
    protected oauth.signpost.http.HttpRequest wrap(Object request) {
        return new OkHttpRequest((okhttp3.Request) request);
    }

}
