/*
 * Defines a warm-up network test whose task opens an HTTP connection to the configured URL, reads
 * and discards up to about 100000 bytes, and records only whether that succeeded. The URL is read
 * when the task executes, so setUrl must be called before the task runs. The task reports no
 * progress, cannot be cancelled and gives no error message.
 */
package app.benchmark.tests;

import app.query.ListHistory;
import app.latency.NamedTask;
import app.log.AppLog;
import app.query.History;

import com.parse.ParseClassName;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@ParseClassName("WarmUp")
public class WarmUpTest extends NetworkTest<NamedTask> {
    private String url;

    public static History<WarmUpTest> factory() {
        return new ListHistory<>(WarmUpTest.class);
    }

    @Override
    public TestKind getKind() {
        return TestKind.WARM_UP;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public NamedTask createTest() {
        return new NamedTask() {

            private boolean succeeded = false;

            private boolean finished = false;

            @Override
            public int getProgress() {
                return 0;
            }

            // reads from the url until the stream ends or more than maxBytes were received
            private boolean warmUp(String urlStr, long maxBytes) {
                long total = 0;
                try {
                    // setFollowRedirects is static, so this turns off redirect following for every
                    // HttpURLConnection created afterwards in the process, not only this one.
                    HttpURLConnection.setFollowRedirects(false);

                    URL url = new URL(urlStr);
                    final HttpURLConnection connection = (HttpURLConnection)url.openConnection();

                    // Both timeouts are 5000 ms. A timeout surfaces as an IOException and makes
                    // the warm-up report failure.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    final InputStream in = connection.getInputStream();
                    final byte[] data = new byte[1024];

                    for (;;) {
                        int size = in.read(data);
                        // total is updated before the comparison, so the loop stops after the read
                        // that pushes it past maxBytes. With full 1024-byte reads and maxBytes
                        // 100000, that is the 98th read, at 100352 bytes.
                        if (size == -1 || (total += size) > maxBytes) {
                            break;
                        }
                    }

                    connection.disconnect();
                } catch (IOException e) {
                    AppLog.debugWithThrowable(logTag, "Warm up failed", e);
                    return false;
                }
                AppLog.debug(logTag, "Warmed up: " + total + "bytes");
                return true;
            }

            @Override
            public void cancel() {
                // not cancellable
            }

            @Override
            public boolean isSuccessful() {
                return succeeded;
            }

            @Override
            public void execute() {
                // The warm-up result becomes isSuccessful, and an IOException anywhere in the
                // request yields false.
                succeeded = warmUp(url, 100000);
                finished = true;
            }

            @Override
            public void finish() {

            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public String getErrorMessage() {
                return null;
            }
        };
    }
}
