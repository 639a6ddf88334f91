package app.network;

import java.io.IOException;
import java.io.InputStream;

import l.z;
import m.c_2;

/**
 * Wraps an OkHttp request; because OkHttp requests are immutable, adding a header swaps in a new
 * one.
 */
public class OkHttpRequest implements k.a.g.b_2 {

    private z request;

    public OkHttpRequest(z request) {
        this.request = request;
    }

    @Override
    public Object a() {
        return request;
    }

    @Override
    public String b() {
        // Returns null when there is no body or the body has no content type.
        if(request.a() == null || request.a().contentType() == null) {
            return null;
        }

        return request.a().contentType().toString();
    }

    @Override
    public String c() {
        return request.f();
    }

    @Override
    public String d() {
        return request.h().toString();
    }

    @Override
    public InputStream e() throws IOException {
        if(request.a() == null) {
            return null;
        }

        // Writes the whole body into a memory buffer before returning a stream over it.
        c_2 buf = new c_2();
        request.a().writeTo(buf);
        return buf.t0();
    }

    @Override
    public String f(String header) {
        return request.c(header);
    }

    @Override
    public void g(String header, String value) {
        // Rebuilds the request with the header set and replaces the stored request.
        this.request = request.g().e(header, value).a();
    }

}
