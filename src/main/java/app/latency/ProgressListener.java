/*
 * Extends TestMetrics with a callback that receives an integer progress value.
 */
package app.latency;

public interface ProgressListener extends TestMetrics {
    void onProgress(int progress);
}
