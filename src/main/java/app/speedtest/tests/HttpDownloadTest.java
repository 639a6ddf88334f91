/*
 * Download test that opens with an HTTP GET on the connection and lets the transfer proceed only
 * when the server answers 200. verify writes a request built from the target host and label, then
 * reads the status through HttpResponseReader. Any other code, a parse failure or an I/O error
 * yields false with an error recorded.
 */
package app.speedtest.tests;

import java.io.PrintWriter;

import app.log.AppLog;
import app.latency.FrameStats;
import app.latency.SocketDownloadTest;
import app.latency.connection.Connection;

public class HttpDownloadTest extends SocketDownloadTest {
    public static final String TAG = HttpDownloadTest.class.getSimpleName();

    private final HttpResponseReader headerReader;

    public HttpDownloadTest(FrameStats stats, HttpResponseReader headerReader) {
        super(stats);
        this.headerReader = headerReader;
    }

    private String buildRequest(String host, String label) {
        String request = "GET %s HTTP/1.1\r\n" +
                "Host: %s\r\n" +
                "ACCEPT: */*\r\n" +
                "\r\n";

        // The label fills the path and the target fills the Host header, in that order. For host
        // "h" and label "/f" the first line is GET /f HTTP/1.1.
        return String.format(request, label, host);
    }

    @Override
    protected boolean verify(Connection con) {
        PrintWriter out = new PrintWriter(con.getOutputStream(), false);
        out.print(buildRequest(getTarget(), getLabel()));
        // The writer has no auto-flush, so this flush is what actually sends the request before
        // the reply is read.
        out.flush();

        try {
            int result = headerReader.readStatusCode(con.getInputStream());
            if (result == 200)
                return true;
            setErrorIfEmpty("Http response received: " + result);
            AppLog.debug(TAG, "Download test failed because of response: " + result);
        } catch (Exception e) {
            reportError("Exception while reading http header", e);
            AppLog.debugWithThrowable(TAG, "Exception while reading http header", e);
        }

        return false;
    }
}
