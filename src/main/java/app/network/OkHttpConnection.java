/*
 * Signpost OAuth provider that runs its token requests over OkHttp. createRequest wraps a request
 * for the given URL, which defaults to GET, and sendRequest executes the wrapped request and wraps
 * the response.
 */
package app.network;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpConnection extends oauth.signpost.AbstractOAuthProvider {

    private OkHttpClient client;

    public OkHttpConnection(String serverUrl, String applicationId, String clientKey) {
        super(serverUrl, applicationId, clientKey);
        client = new OkHttpClient();
    }

    @Override
    protected oauth.signpost.http.HttpRequest createRequest(String urlString) {
        Request request = new Request.Builder().url(urlString).build();
        return new OkHttpRequest(request);
    }

    @Override
    protected oauth.signpost.http.HttpResponse sendRequest(oauth.signpost.http.HttpRequest request) throws IOException {
        // execute blocks the calling thread. The request must come from OkHttpRequest, because
        // unwrap is cast to okhttp3.Request.
        Response response = client.newCall((Request) request.unwrap()).execute();
        return new OkHttpResponse(response);
    }
}
