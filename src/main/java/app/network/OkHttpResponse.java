package app.network;

import java.io.InputStream;

import l.b0;

/**
 * Adapts an OkHttp response to the status, message and body stream accessors.
 */
public class OkHttpResponse implements k.a.g.c_2 {

    private b0 response;

    public OkHttpResponse(b0 response) {
        this.response = response;
    }

    @Override
    public int a() {
        return response.h();
    }

    @Override
    public String b() {
        return response.H();
    }

    @Override
    public InputStream c() {
        // Streams straight from the response body, so the body can be read only once.
        return response.a().a();
    }
}
