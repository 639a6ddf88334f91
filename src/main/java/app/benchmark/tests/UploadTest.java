/*
 * Sets up an upload speed test on the assigned target, storing the post length under "postLength".
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import app.latency.ProgressListener;
import app.model.CachedField;
import app.query.History;

@ParseClassName("Upload")
public class UploadTest extends SpeedTest<ProgressListener> {
    private final CachedField.IntegerField postLength = new CachedField.IntegerField(this, "postLength");

    public static History<UploadTest> uploadQuery() {
        return NetworkTest.createField(UploadTest.class, "Upload");
    }

    @Override
    public ProgressListener createTest() {
        return getTarget().createUploadTest();
    }

    public int getPostLength() {
        return postLength.getValue();
    }

    public void setPostLength(Integer value) {
        postLength.setValue(value);
    }

    @Override
    public void onPrepare(ProgressListener progressListener) {
        super.onPrepare(progressListener);
        // After the target's upload port is set, the stored post length is passed to the listener
        // through onProgress.
        progressListener.setPort(getTarget().getUploadPort());
        progressListener.onProgress(getPostLength());
    }

    @Override
    public TestKind getKind() {
        return TestKind.UPLOAD;
    }
}
