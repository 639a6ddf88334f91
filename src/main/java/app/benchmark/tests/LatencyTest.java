/*
 * Runs a latency test against the assigned target, using count and timing settings stored in
 * cached fields. onPrepare copies those settings into the ResultsReport that the target creates.
 * processResult copies sent and received counts, RTT min, max, average and standard deviation, and
 * the four threshold counts back into fields. It also appends the raw result pairs to the end
 * info.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import app.latency.ResultsReport;
import app.model.CachedField;
import app.query.History;

@ParseClassName("Latency")
public class LatencyTest extends LoggingNetworkTest<ResultsReport> {
    /**
     * These four fields are settings read in onPrepare; sent, received, the RTT values and the th*
     * counts below are results written in processResult.
     */
    private final CachedField.IntegerField count = new CachedField.IntegerField(this, "count");
    private final CachedField.IntegerField stepTime = new CachedField.IntegerField(this, "stepTime");
    private final CachedField.IntegerField stepTimeout = new CachedField.IntegerField(this, "stepTimeout");
    private final CachedField.IntegerField timeout = new CachedField.IntegerField(this, "timeout");
    private final CachedField.IntegerField sent = new CachedField.IntegerField(this, "sent");
    private final CachedField.IntegerField received = new CachedField.IntegerField(this, "received");
    private final CachedField.DoubleField rttAvg = new CachedField.DoubleField(this, "rttAvg");
    private final CachedField.LongField rttMin = new CachedField.LongField(this, "rttMin");
    private final CachedField.LongField rttMax = new CachedField.LongField(this, "rttMax");
    private final CachedField.DoubleField rttStdDev = new CachedField.DoubleField(this, "rttStdDev");
    private final CachedField.IntegerField threshold30ms = new CachedField.IntegerField(this, "th30ms");
    private final CachedField.IntegerField threshold50ms = new CachedField.IntegerField(this, "th50ms");
    private final CachedField.IntegerField threshold150ms = new CachedField.IntegerField(this, "th150ms");
    private final CachedField.IntegerField threshold200ms = new CachedField.IntegerField(this, "th200ms");
    /**
     * This is stored under the "startInfo" key, despite the field name.
     */
    private final CachedField.JsonField startInfo2 = new CachedField.JsonField(this, "startInfo");

    public static History<LatencyTest> latencyQuery() {
        return NetworkTest.createField(LatencyTest.class, "Latency");
    }

    private void setReceived(Integer integer) {
        received.setValue(integer);
    }

    private void setRttMax(Long value) {
        rttMax.setValue(value);
    }

    private void setRttMin(Long value) {
        rttMin.setValue(value);
    }

    private void setRttStdDev(Double value) {
        rttStdDev.setValue(value);
    }

    private void setSent(Integer integer) {
        sent.setValue(integer);
    }

    private void setThreshold150ms(int value) {
        threshold150ms.setValue(value);
    }

    private void setThreshold200ms(int value) {
        threshold200ms.setValue(value);
    }

    private void setThreshold30ms(int value) {
        threshold30ms.setValue(value);
    }

    private void setThreshold50ms(int value) {
        threshold50ms.setValue(value);
    }

    @Override
    public void onPrepare(ResultsReport result) {
        super.onPrepare(result);
        // The port comes from the target, while the rest comes from stored fields.
        result.setPort(getTarget().getLatencyPort());
        result.setPingCount(getCount());
        // The three stored timings are multiplied by 1000 before being handed over: a stepTime of
        // 2 becomes setMinRtt(2000). stepTime feeds setMinRtt, stepTimeout feeds setRepeatCount
        // and timeout feeds setElapsedTime.
        result.setMinRtt(getStepTime() * 1000);
        result.setRepeatCount(getStepTimeout() * 1000);
        result.setElapsedTime(getTimeout() * 1000);
    }

    @Override
    public TestKind getKind() {
        return TestKind.LATENCY;
    }

    public double getRttAvg() {
        return rttAvg.getValue();
    }

    @Override
    public ResultsReport createTest() {
        return getTarget().createLatencyTest();
    }

    @Override
    public void processResult(ResultsReport result) {
        super.processResult(result);
        setSent(result.getSent());
        setReceived(result.getReceived());
        setRttMin(result.getRttMin());
        setRttMax(result.getRttMax());
        // The average RTT is taken from the report's getRatio value.
        setRttAvg(result.getRatio());
        setRttStdDev(result.getRttStdDev());
        setThreshold30ms(result.getThreshold30ms());
        setThreshold50ms(result.getThreshold50ms());
        setThreshold150ms(result.getThreshold150ms());
        setThreshold200ms(result.getThreshold200ms());
        // The raw records are appended to the end info.
        setEndInfo(addTestResults(getEndInfo(), result.getPairs()));
    }

    public int getCount() {
        return count.getValue();
    }

    public Long getRttMinValue() {
        return rttMin.getValue();
    }

    public int getStepTime() {
        return stepTime.getValue();
    }

    public int getStepTimeout() {
        return stepTimeout.getValue();
    }

    public int getTimeout() {
        return timeout.getValue();
    }

    public void setCount(Integer integer) {
        count.setValue(integer);
    }

    public void setRttAvg(Double value) {
        // This is public because callers can set the average directly, unlike the other result
        // setters, which are private.
        rttAvg.setValue(value);
    }

    public void setStepTime(Integer integer) {
        stepTime.setValue(integer);
    }

    public void setStepTimeout(Integer integer) {
        stepTimeout.setValue(integer);
    }

    public void setTimeout(Integer integer) {
        timeout.setValue(integer);
    }
}
