/*
 * Upload test that opens with an HTTP POST header announcing the body size with Expect:
 * 100-continue. The upload proceeds only when the server replies with status 100. verify sends the
 * header, then reads the status line through HttpResponseReader. Every other code, a parse failure
 * or an I/O error yields false with an error recorded.
 */
package app.speedtest.tests;

import java.io.PrintWriter;

import app.log.AppLog;
import app.latency.FrameStats;
import app.latency.UploadTest;
import app.latency.connection.Connection;

public class HttpUploadTest extends UploadTest {
    public static final String TAG = HttpUploadTest.class.getSimpleName();

    private final HttpResponseReader headerReader;

    public HttpUploadTest(FrameStats stats, HttpResponseReader headerReader) {
        super(stats);
        this.headerReader = headerReader;
    }

    private String buildRequest(String host, int length) {
        String request = "POST / HTTP/1.1\r\n" +
                "Host: %s\r\n" +
                "Accept: */*\r\n" +
                "Accept-Charset: utf-8\r\n" +
                "Accept-Encoding: identity\r\n" +
                "Content-Length: %s\r\n" +
                "Content-Type: application/x-www-form-urlencoded\r\n" +
                "Expect: 100-continue\r\n" +
                "\r\n";

        // The target fills the Host header and the upload parameter the Content-Length, so a
        // parameter of 1000 produces Content-Length: 1000.
        return String.format(request, host, length);
    }

    @Override
    protected boolean verify(Connection con) {
        PrintWriter out = new PrintWriter(con.getOutputStream(), false);
        out.print(buildRequest(getTarget(), getUploadParameter()));
        // The flush is required because the writer was made without auto-flush; only the header is
        // written here, with no body.
        out.flush();

        try {
            int result = headerReader.readStatusCode(con.getInputStream());
            // A final 200 here counts as failure, since only the interim 100 response is accepted.
            if (result == 100)
                return true;
            setErrorIfEmpty("Http response received: " + result);
            AppLog.debug(TAG, "Http response received: " + result);
        } catch (Exception e) {
            reportError("Exception while reading http header", e);
            AppLog.debugWithThrowable(TAG, "Exception while reading http header", e);
        }

        return false;
    }
}
