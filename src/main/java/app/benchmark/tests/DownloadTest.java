/*
 * Sets up a download speed test on the assigned target, building it from the target and storing
 * the file name under the "file" key.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import app.latency.HostSetter;
import app.model.CachedField;
import app.query.History;

@ParseClassName("Download")
public class DownloadTest extends SpeedTest<HostSetter> {
    private final CachedField.StringField file = new CachedField.StringField(this, "file");

    public static History<DownloadTest> downloadQuery() {
        return NetworkTest.createField(DownloadTest.class, "Download");
    }

    @Override
    public HostSetter createTest() {
        return getTarget().createDownloadTest();
    }

    public String getFile() {
        return file.getValue();
    }

    @Override
    public void onPrepare(HostSetter hostSetter) {
        super.onPrepare(hostSetter);
        // The target's download port and the stored file value are written into the HostSetter;
        // the file goes in through setHost.
        hostSetter.setPort(getTarget().getDownloadPort());
        hostSetter.setHost(getFile());
    }

    @Override
    public TestKind getKind() {
        return TestKind.DOWNLOAD;
    }

    public void setFile(String host) {
        file.setValue(host);
    }
}
