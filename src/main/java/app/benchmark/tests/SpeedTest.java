package app.benchmark.tests;

import app.latency.FrameStats;
import app.latency.TestMetrics;
import app.model.CachedField;

/**
 * Base class for speed test models.
 * <p/>
 * It abstracts the common fields of all speed test models, such as {@link #testBytes}, {@link #testTime},
 * {@link #speed}, {@link #chunk}.
 * </p>
 */
public abstract class SpeedTest<T extends TestMetrics> extends LoggingNetworkTest<T> {

    /**
     * Number of transmission threads.
     */
    private final CachedField.IntegerField threadCount = new CachedField.IntegerField(this, "threadCount");

    /**
     * Number of initially transferred bytes.
     */
    private final CachedField.IntegerField prepareBytes = new CachedField.IntegerField(this, "prepareBytes");

    /**
     * Initial transmission time.
     */
    private final CachedField.IntegerField prepareTime = new CachedField.IntegerField(this, "prepareTime");
    
    private final CachedField.IntegerField prepareMaxBytes = new CachedField.IntegerField(this, "prepareMaxBytes");
    private final CachedField.IntegerField prepareMaxTime = new CachedField.IntegerField(this, "prepareMaxTime");
    private final CachedField.IntegerField testMaxBytes = new CachedField.IntegerField(this, "testMaxBytes");
    private final CachedField.IntegerField testMaxTime = new CachedField.IntegerField(this, "testMaxTime");

    /**
     * Number of bytes transferred during the speed test.
     */
    private final CachedField.IntegerField testBytes = new CachedField.IntegerField(this, "testBytes");

    /**
     * Speed test time.
     */
    private final CachedField.IntegerField testTime = new CachedField.IntegerField(this, "testTime");

    /**
     * Measured speed.
     */
    private final CachedField.IntegerField speed = new CachedField.IntegerField(this, "speed");

    /**
     * Size of a chunk of transmission.
     */
    private final CachedField.IntegerField chunk = new CachedField.IntegerField(this, "chunk");

    /**
     * Maximum speed
     */
    private final CachedField.IntegerField speedMax = new CachedField.IntegerField(this, "speedMax");
    private final CachedField.IntegerField speedMin = new CachedField.IntegerField(this, "speedMin");
    
    /**
     * Thresholds
     */
    private final CachedField.IntegerField threshold64kbps = new CachedField.IntegerField(this, "th64kbps");
    private final CachedField.IntegerField threshold1mbps = new CachedField.IntegerField(this, "th1mbps");
    private final CachedField.IntegerField threshold1_5mbps = new CachedField.IntegerField(this, "th1_5mbps");
    private final CachedField.IntegerField threshold2mbps = new CachedField.IntegerField(this, "th2mbps");
    private final CachedField.IntegerField threshold6mbps = new CachedField.IntegerField(this, "th6mbps");
    private final CachedField.IntegerField threshold18mbps = new CachedField.IntegerField(this, "th18mbps");
    private int threadLimit;

    /**
     * Sets the size of a chunk of transmission.
     *
     * @param chunk Size of a chunk of transmission.
     */
    public void setChunk(Integer chunk) {
        this.chunk.setValue(chunk);
    }

    /**
     * Sets how many initially transferred bytes. Bytes.
     *
     * @param prepareBytes Bytes.
     */
    public void setPrepareBytes(Integer prepareBytes) {
        this.prepareBytes.setValue(prepareBytes);
    }

    /**
     * Sets initial transmission time.
     *
     * @param prepareTime Initial transmission time.
     */
    public void setPrepareTime(Integer prepareTime) {
        this.prepareTime.setValue(prepareTime);
    }

    /**
     * Sets number of transfer threads.
     *
     * @param threadCount Number of threads.
     */
    public void setThreadCount(Integer threadCount) {
        this.threadCount.setValue(threadCount);
    }

    /**
     * Sets number of bytes transferred during the speed test.
     *
     * @param testBytes Number of bytes transferred during the speed test.
     */
    public void setTestBytes(Integer testBytes) {
        this.testBytes.setValue(testBytes);
    }

    /**
     * Sets speed test time.
     *
     * @param testTime Speed test time.
     */
    public void setTestTime(Integer testTime) {
        this.testTime.setValue(testTime);
    }

    /**
     * Sets measured speed.
     *
     * @param speed Measured speed.
     */
    private void setSpeed(Integer speed) {
        this.speed.setValue(speed);
    }

    public void setSpeedMax(Integer speedMax) {
        this.speedMax.setValue(speedMax);
    }

    public void setSpeedMin(Integer speedMin) {
        this.speedMin.setValue(speedMin);
    }
    
    public void setTestMaxBytes(Integer bytes) {
        this.testMaxBytes.setValue(bytes);
    }
    
    public void setTestMaxTime(Integer millis) {
        this.testMaxTime.setValue(millis);
    }
    
    public void setPrepareMaxBytes(Integer bytes) {
        this.prepareMaxBytes.setValue(bytes);
    }
    
    public void setPrepareMaxTime(Integer millis) {
        this.prepareMaxTime.setValue(millis);
    }

    private void setThreshold64kbps(int pct) {
        this.threshold64kbps.setValue(pct);
    }

    private void setThreshold1mbps(int pct) {
        this.threshold1mbps.setValue(pct);
    }

    private void setThreshold1_5mbps(int pct) {
        this.threshold1_5mbps.setValue(pct);
    }

    private void setThreshold2mbps(int pct) {
        this.threshold2mbps.setValue(pct);
    }

    private void setThreshold6mbps(int pct) {
        this.threshold6mbps.setValue(pct);
    }

    private void setThreshold18mbps(int pct) {
        this.threshold18mbps.setValue(pct);
    }


    /**
     * Gets the size of a chunk of transmission.
     *
     * @return Size of a chunk of transmission.
     */
    public int getChunk() {
        return chunk.getValue();
    }

    /**
     * Gets the maximum number of initially transferred bytes.
     *
     * @return Bytes.
     */
    public int getPrepareMaxBytes() {
        return prepareMaxBytes.getValue();
    }

    /**
     * Gets the maximum initial transmission time.
     *
     * @return Maximum initial transmission time.
     */
    public int getPrepareMaxTime() {
        return prepareMaxTime.getValue();
    }

    public Integer getSpeedMax() {
        return speedMax.getValue();
    }
    
    /**
     * Gets the maximum number of bytes transferred during the speed test.
     *
     * @return Bytes.
     */
    public int getTestMaxBytes() {
        return testMaxBytes.getValue();
    }

    /**
     * Gets measured speed, or the current speed of the test while it is started and ready.
     *
     * @return Measured speed.
     */
    public int getSpeed() {
        if (getState() == TestState.STARTED) {
            final T test = getTest();
            if (test != null && test.isReady()) {
                // While started and ready, the live value from the running test is returned
                // instead of the stored one.
                return getTest().getSpeed();
            }
        }

        // Unboxes the cached Integer; a field that was never set would throw here if getValue
        // returns null, as do the other int getters.
        return speed.getValue();
    }

    /**
     * Gets the maximum speed test time.
     *
     * @return Maximum speed test time.
     */
    public int getTestMaxTime() {
        return testMaxTime.getValue();
    }

    /**
     * Gets number of transfer threads.
     *
     * @return Number of threads.
     */
    public int getThreadCount() {
        return threadCount.getValue();
    }

    @Override
    public void processResult(T result) {
        super.processResult(result);
        
        // Update fields
        this.setPrepareTime(result.getElapsedMs());
        this.setPrepareBytes(result.getBytes());
        this.setTestTime(result.getLastTime());
        this.setTestBytes(result.getTotalBytes());
        this.setSpeed(result.getSpeed());

        final FrameStats frameStats = result.getConfig();
        // speedMax and speedMin store the chunk times from the frame stats, not speeds.
        this.setSpeedMax(frameStats.getMaxChunkTime());
        this.setSpeedMin(frameStats.getLastChunkTime());
        this.setChunk(result.getBufferSize());
        
        // Each threshold stores the percentage from frame stats for the matching byte rate, e.g.
        // 125000 bytes per second equals 1 Mbit per second and 8000 equals 64 kbit per second.
        this.setThreshold64kbps(frameStats.getPctOver8000());
        this.setThreshold1mbps(frameStats.getPctOver125000());
        this.setThreshold1_5mbps(frameStats.getPctOver187500());
        this.setThreshold2mbps(frameStats.getPctOver250000());
        this.setThreshold6mbps(frameStats.getPctOver750000());
        this.setThreshold18mbps(frameStats.getPctOver2250000());
        
        // Test results
        setEndInfo(addTestResults(getEndInfo(), frameStats.getSamples()));
    }

    @Override
    public void onPrepare(T test) {
        super.onPrepare(test);

        test.setThreadCount(getThreadCount());
        // The maximums configured on the model become the warm-up and transfer limits of the test,
        // and the chunk becomes its buffer size.
        test.setWarmupBytes(getPrepareMaxBytes());
        test.setWarmupTime(getPrepareMaxTime());
        test.setTransferLimit(getTestMaxBytes());
        test.setTransferTime(getTestMaxTime());
        test.setBufferSize(getChunk());
        // threadLimit is never assigned in this class, so the send buffer size stays 0 unless
        // something else sets the field.
        test.setSendBufferSize(threadLimit);
    }
}
