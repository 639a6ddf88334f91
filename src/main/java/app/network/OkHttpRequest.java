/*
 * Adapts an immutable OkHttp Request to Signpost's mutable HttpRequest. Reads go straight to the
 * request, while the setters build a new Request and replace the field, so unwrap always returns
 * the latest version, for example one carrying the signature header.
 */
package app.network;

import java.io.IOException;
import java.io.InputStream;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okio.Buffer;

public class OkHttpRequest implements oauth.signpost.http.HttpRequest {

    private Request request;

    public OkHttpRequest(Request request) {
        this.request = request;
    }

    @Override
    public Object unwrap() {
        return request;
    }

    @Override
    public String getContentType() {
        // Returns null when there is no body or when the body declares no media type.
        if(request.body() == null || request.body().contentType() == null) {
            return null;
        }

        return request.body().contentType().toString();
    }

    @Override
    public String getMethod() {
        return request.method();
    }

    @Override
    public String getRequestUrl() {
        return request.url().toString();
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        if(request.body() == null) {
            return null;
        }

        // Serializes the whole body into an in-memory buffer and returns a stream over it, so the
        // full payload is held in memory while it is read.
        Buffer buf = new Buffer();
        request.body().writeTo(buf);
        return buf.inputStream();
    }

    @Override
    public String getHeader(String header) {
        return request.header(header);
    }

    @Override
    public void setHeader(String header, String value) {
        // header() replaces every existing value for that name instead of adding another one.
        this.request = request.newBuilder().header(header, value).build();
    }

    @Override
    public void setRequestUrl(String url) {
        this.request = request.newBuilder().url(url).build();
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<>();
        for (String name : request.headers().names()) {
            // A header sent more than once keeps only one entry here, because request.header
            // returns a single value (the last) for a name.
            headers.put(name, request.header(name));
        }
        return headers;
    }

}
