/*
 * Read-only view of an OkHttp Response for Signpost; the status, reason phrase and body stream
 * come straight from it.
 */
package app.network;

import java.io.InputStream;

import okhttp3.Response;

public class OkHttpResponse implements oauth.signpost.http.HttpResponse {

    private Response response;

    public OkHttpResponse(Response response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.code();
    }

    @Override
    public String getReasonPhrase() {
        return response.message();
    }

    @Override
    public InputStream getContent() {
        // Expects a body to be present. The stream is the live response body, so it can be read
        // only once.
        return response.body().byteStream();
    }

    @Override
    public Object unwrap() {
        return response;
    }
}
