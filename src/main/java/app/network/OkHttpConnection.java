package app.network;

import java.io.IOException;

import l.b0;
import l.w;
import l.z;

/**
 * Runs requests through one OkHttp client created per connection.
 */
public class OkHttpConnection extends k.a.b_2 {

    private w client;

    public OkHttpConnection(String serverUrl, String applicationId, String clientKey) {
        super(serverUrl, applicationId, clientKey);
        client = new w();
    }

    @Override
    protected k.a.g.b_2 b(String urlString) {
        z request = new z.a().k(urlString).a();
        return new OkHttpRequest(request);
    }

    @Override
    protected k.a.g.c_2 p(k.a.g.b_2 request) throws IOException {
        // Blocking call: this returns only after the response arrives, or throws IOException.
        b0 response = client.s((z) request.a()).a();
        return new OkHttpResponse(response);
    }
}
