/*
 * Runs a multi-threaded throughput test. execute starts threadCount workers that each connect,
 * verify, meet at a shared barrier, warm up until a time or byte threshold, and then transfer
 * while recordSample spreads bytes into a histogram of 100,000-microsecond buckets. Workers
 * coordinate on this object's monitor: awaitThreads and checkStop use wait/notifyAll with
 * waitCount and stopCount, and the first worker to finish warmup fixes the time origin for all.
 * Subclasses supply the connection and the warmUp and transfer loops. After every thread joins,
 * the histogram goes to config.computeStats.
 */
package app.latency;

import app.latency.connection.Connection;
import app.log.AppLog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TransferTest extends AsyncTest implements TestMetrics {

    private static final String TAG = TransferTest.class.getSimpleName();
    private final FrameStats config;
    /**
     * Despite the name, holds microseconds from startMicros to the end of the latest recorded
     * sample.
     */
    private long lastTimeMs;
    /**
     * Bytes per 100,000-microsecond bucket of transfer time, sized in execute from transferTime.
     */
    private long[] histogram;
    /* Test parameters */
    private long startMicros;
    private int sendBufferSize;
    private long transferTime; /* microseconds */
    private int transferLimit;
    private int bufferSize;
    private long warmupTime;
    private int warmupBytes;
    private int threadCount;
    /* Common threads data */
    protected AtomicBoolean aborted = new AtomicBoolean(false);
    private Date startDate;
    private Thread[] threads;
    private int totalBytes;
    /**
     * Despite the name, holds microseconds since the first warmup sample, as set in checkStop.
     */
    private long elapsedMs;
    private long startNanos;
    private int bytesWritten;
    /* common sync data */
    private int waitCount;
    /**
     * Warmup stop decisions so far; reaching threadCount releases the workers blocked in
     * checkStop.
     */
    private int stopCount;
    /* Configuration */
    private int port;
    private final String host = "";
    private String target;
    private String status;
    private int histogramSize;
    private final boolean debug = false;

    public TransferTest(FrameStats config) {
        this.startNanos = 0;
        this.elapsedMs = 0;
        this.bufferSize = 0;
        this.warmupTime = 0;
        this.warmupBytes = 0;
        this.bytesWritten = 0;
        this.transferTime = 0;
        this.transferLimit = 0;
        this.lastTimeMs = 0;
        this.waitCount = 0;
        this.stopCount = 0;
        this.port = 0;
        this.sendBufferSize = 0;
        this.target = "";
        this.totalBytes = 0;
        this.status = "FAIL";
        this.startMicros = 0;
        this.config = config;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    @Override
    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public String getTarget() {
        return this.target;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * @return number of bytes transferred during warmup
     */
    @Override
    synchronized public int getBytes() {
        return this.bytesWritten;
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Used to increment the total count of bytes transferred during warmup
     *
     * @param numBytes added to total
     * @return true if should stop
     */
    synchronized boolean checkStop(int numBytes) {
        // Called by each worker after every warmup sample, with -1 for a read error. Every worker
        // that reaches a threshold blocks here until the last one does and wakes the rest, so
        // transfer begins only after all workers finish warmup.
        boolean stop;
        /* Handle error case */
        if (numBytes == -1) {
            fail("read error");
            aborted.set(true);
            /* Don't change a missing transfer */
            numBytes = 0;
        }
        this.bytesWritten += numBytes; // Change transfer state
        /* set start time */
        if (this.startNanos == 0) {
            this.startNanos = nowMicros();
        }
        /* set current time */
        this.elapsedMs = (nowMicros() - this.startNanos);
        /* State changed, test if to stop */
        boolean byTime = (this.warmupTime > 0 && this.elapsedMs >= this.warmupTime);
        boolean byBytes = (this.warmupBytes > 0 && this.bytesWritten >= this.warmupBytes);
        if (byTime || byBytes) {
            this.stopCount += 1;
            stop = true;
        } else {
            stop = false;
        }
        if (!aborted.get()) {
            if (stop) {
                if (this.stopCount < this.threadCount) {
                    try {
                        this.wait(); // Don't stop until all threads stop
                        return true;
                    } catch (InterruptedException e) {
                        aborted.set(true); // Interrupted
                    }
                } else {
                    this.notifyAll();
                    return true;
                }
            } else {
                return false;
            }
        }
        // Reached when aborted or interrupted: wakes all waiters and tells the caller to stop, so
        // no worker stays blocked.
        this.notifyAll();
        return true;
    }

    @Override
    public long[] getHistogram() {
        return this.histogram;
    }

    public int getTransferLimit() {
        return transferLimit;
    }

    @Override
    public void setTransferLimit(int limit) {
        this.transferLimit = limit;
    }

    /**
     * @return currently running test progress (0-100)
     */
    @Override
    public int getProgress() {
        // Time-based when transferTime is set, otherwise bytes against warmupBytes plus
        // transferLimit, e.g. 2,000 of 4,000 bytes gives 50; the ratio is held below 1, so the
        // result stays within 0 to 99.
        synchronized (this) {
            double ratio;
            if (this.startNanos != 0) {
                double actual, expected;
                if (this.transferTime != 0) {
                    actual = (nowMicros() - this.startNanos);
                    expected = this.warmupTime + this.transferTime;
                } else {
                    actual = this.bytesWritten + this.totalBytes;
                    expected = this.warmupBytes + this.transferLimit;
                }
                ratio = actual / expected;
            } else {
                ratio = 0;
            }
            if (ratio < 0) {
                ratio = 0.0;
            }
            if (ratio >= 1) {
                ratio = 0.99;
            }
            return (int) (ratio * 100);
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void finish() {
    }

    @Override
    public int getElapsedMs() {
        return (int) this.elapsedMs;
    }

    @Override
    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public void setWarmupTime(int warmupTime) {
        this.warmupTime = warmupTime;
    }

    @Override
    public void setTransferTime(int time) {
        this.transferTime = time;
    }

    @Override
    public void setWarmupBytes(int bytes) {
        this.warmupBytes = bytes;
    }

    @Override
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public void run() {
        // Each worker finds its slot by thread id; execute stores each Thread before starting it,
        // so the slot is filled when the worker looks. A thread not started by execute gets -1.
        final long threadId = Thread.currentThread().getId();
        int pos = -1;
        for (int i = 0; i < this.threadCount; i++) {
            if (this.threads[i] != null && this.threads[i].getId() == threadId) {
                pos = i;
                break;
            }
        }
        runWorker(pos);
    }

    @Override
    public void execute() {
        markRunning();
        // Rebuilt on every execute; isReady limits threadCount to 1 through 100.
        this.threads = new Thread[this.threadCount];
        /* Initialize */
        this.histogramSize = toBucketIndex(this.transferTime) + 1;
        this.histogram = new long[this.histogramSize];
        for (int i = 0; i < this.histogramSize; i += 1) {
            this.histogram[i] = 0;
        }
        /* start threads */
        for (int i = 0; i < this.threadCount; i++) {
            this.threads[i] = new Thread(this);
            this.threads[i].start();
        }
        /* Join threads - collect thread works */
        try {
            // All workers must be joined before computeStats, which receives the bucket of the
            // last sample, clamped into range, as its end position.
            for (int i = 0; i < this.threadCount; i++) {
                this.threads[i].join();
            }
        } catch (Exception ex) {
            failWithException("Thread join exception: ", ex);
            this.status = "FAIL";
        }
        /* Calc and    create message */
        this.config.computeStats(this.startDate, clampIndex(toBucketIndex(lastTimeMs)), histogram);


        markDone();
    }

    private void runWorker(int threadIndex) {
        // Each worker owns one connection and closes it on every exit path.
        final Connection conn = createConnection();
        /* Task preparation */
        if (!conn.connect() || !verify(conn)) {
            fail("Download failed");
            aborted.set(true);
        }
        awaitThreads();
        if (aborted.get()) {
            conn.close();
            return;
        }
        /* Warm up loop */
        final TransferBuffer buffer = new TransferBuffer(this.bufferSize);
        warmUp(threadIndex, conn, buffer);
        if (aborted.get()) {
            conn.close();
            return;
        }
        /* Transfer loop */
        markStart();
        transfer(threadIndex, conn, buffer);
        conn.close();
    }

    protected abstract Connection createConnection();

    private synchronized void markStart() {
        if (startDate != null)
            return;
        this.startDate = new Date();
        this.startMicros = nowMicros();
    }

    /**
     * Waits for all threads
     */
    private synchronized void awaitThreads() {
        // Barrier: the last of threadCount arrivals wakes the rest; an interrupted waiter marks
        // the run aborted and continues.
        this.waitCount++;
        if (this.waitCount < this.threadCount) {
            try {
                this.wait();
            } catch (InterruptedException aborted) {
                this.aborted.set(true);
            }
        } else {
            this.notifyAll();
        }
    }

    protected abstract boolean verify(final Connection conn);

    protected abstract void warmUp(int threadIndex, final Connection conn, final TransferBuffer buffer);

    protected abstract void transfer(int threadIndex, final Connection conn, final TransferBuffer buffer);

    protected void fail(String message) {
        setErrorIfEmpty(message);
        AppLog.debug(TAG, message);
    }

    protected void failWithException(String message, Exception e) {
        reportError(message, e);
        AppLog.errorWithThrowable(TAG, message, e);
    }

    protected void resetBuffer(TransferBuffer buffer) {
        buffer.reset(this.bufferSize);
    }

    @Override
    public boolean isReady() {
        final String error;
        // Checks run in order and only the first problem is stored, e.g. an empty target with a
        // zero port reports only "Target empty".
        if (this.target == null || this.target.length() == 0) {
            error = "Target empty";
        } else if (this.port == 0) {
            error = "Port is zero";
        } else if (this.warmupTime == 0 && this.warmupBytes == 0) {
            error = "No warmup parameter defined";
        } else if (this.transferTime == 0 && this.transferLimit == 0) {
            error = "No transfer parameter defined";
        } else if ((this.threadCount < 1) || (this.threadCount > 100)) {
            error = "Number of threads error, current is: " + this.threadCount + ". Min 1 Max 100.";
        } else if (this.bufferSize == 0) {
            error = "Buffer size missing";
        } else {
            return true;
        }
        setErrorMessage(error);
        return false;
    }

    /**
     * Microseconds to bucket index, e.g. 250,000 gives 2.
     */
    private int toBucketIndex(final long timeMicros) {
        return (int) (timeMicros / 100000);
    }

    protected static long nowMicros() {
        return System.nanoTime() / 1000;
    }

    /**
     * Keeps an index within 0 to histogramSize - 1, so early times land in the first bucket and
     * late ones in the last.
     */
    private int clampIndex(final int pos) {
        if (pos <= 0) {
            return 0;
        } else if (pos >= this.histogramSize) {
            return this.histogramSize - 1;
        }
        return pos;
    }

    /**
     * @return transfer rate as bits/second
     */
    @Override
    public int getSpeed() {
        return FrameStats.ratioMicros(this.lastTimeMs, this.totalBytes);
    }

    @Override
    synchronized public int getTotalBytes() {
        // Warmup bytes plus transfer bytes, read under the same monitor the workers update.
        return this.bytesWritten + this.totalBytes;
    }

    @Override
    public int getLastTime() {
        return (int) this.lastTimeMs;
    }

    @Override
    public int getCurrentIndex() {
        return clampIndex(toBucketIndex(this.lastTimeMs));
    }

    @Override
    public FrameStats getConfig() {
        return this.config;
    }

    @Override
    public boolean isSuccessful() {
        return !aborted.get();
    }

    /**
     * Records transferred bytes into the histogram and adapts the buffer size.
     *
     * @return true if should stop
     */
    synchronized boolean recordSample(final int threadIndex, final long startReadMicros, final long endReadMicros, final int numBytes) {
        // A numBytes of -1 marks a failed chunk: it aborts the run and adds no bytes.
        boolean error;
        if (numBytes == -1) {
            error = true;
            aborted.set(true);
        } else {
            error = false;
        }
        final int addBytes;
        if (error) {
            addBytes = 0; // Don't change whatever was transferred, since we have an error
        } else {        // we have received bytes
            addBytes = numBytes;
        }
        this.totalBytes += addBytes; // Change transfer state
        /* Populate histogram - compute absolute start times */
        final int startBucket = toBucketIndex(startReadMicros - this.startMicros);
        final int startIndex = clampIndex(startBucket);
        this.lastTimeMs = (endReadMicros - this.startMicros);
        final int endBucket = toBucketIndex(this.lastTimeMs);
        final int endIndex = clampIndex(endBucket);
        // Bytes are spread evenly over the buckets the sample spans, counted before clamping, e.g.
        // buckets 3 to 5 with 3,000 bytes add 1,000 to each; integer division drops any remainder.
        int numBuckets = Math.abs(startBucket - endBucket) + 1;
        int eachAdd = addBytes / numBuckets;
        /* Spread */
        for (int i = startIndex; i <= endIndex; i++) {
            this.histogram[i] += eachAdd;
        }
        AppLog.debug(TAG, this.lastTimeMs + ": " + threadIndex + " -> " + startBucket + ", " + startIndex + ", "
                + endBucket + ", " + endIndex + " -> " + eachAdd + " (" + addBytes + ")");
        /* Add up the last second and adjust buffer size */
        int sumLastSeconds = 0;
        // Sums up to the ten latest buckets, about one second ending at endIndex.
        int startSum = 0;
        if (endIndex >= 10) {
            startSum = endIndex - 10 + 1;
        }
        for (int i = startSum; i <= endIndex; i++) {
            sumLastSeconds += this.histogram[i]; // 1 second latest
        }
        // Grows the buffer fourfold when that second carried more than 64 buffers, e.g. size 1,000
        // and 70,000 bytes give 4,000; shrinks it fourfold, never below 128, once ten buckets
        // exist and fewer than 4 buffers were carried. Later resetBuffer calls pick up the new
        // size.
        if (sumLastSeconds > this.bufferSize * 64) {
            this.bufferSize *= 4;
            AppLog.debug(TAG, this.lastTimeMs + ": " + threadIndex + " -> Sum is: " + sumLastSeconds
                    + ", increasing buffersize to: " + this.bufferSize);
        } else if (endIndex >= 10 && sumLastSeconds < this.bufferSize * 4 && this.bufferSize > 128) {
            this.bufferSize /= 4;
            if (this.bufferSize < 128) {
                this.bufferSize = 128;
            }
            AppLog.debug(TAG, this.lastTimeMs + ": " + threadIndex + " -> Sum is: " + sumLastSeconds
                    + ", decreasing buffersize to: " + this.bufferSize);
        }
        boolean stop = false;
        // Each limit applies only when positive; any worker's abort also stops every worker at its
        // next sample.
        if (this.transferTime > 0 && this.lastTimeMs > this.transferTime) {
            stop = true;
        } else if (this.transferLimit > 0 && this.totalBytes > this.transferLimit) {
            stop = true;
        }
        if (this.totalBytes > 0) {
            this.status = "OK";
        }
        return stop || aborted.get();
    }

    /**
     * Reusable byte array whose logical size may be smaller than its allocated capacity.
     */
    protected static class TransferBuffer {

        private int size;
        private int capacity;
        private byte[] data;

        public TransferBuffer(int size) {
            allocate(size);
        }

        /**
         * Allocates only when the request exceeds capacity; a smaller size keeps the larger array
         * and just lowers size.
         */
        private void allocate(final int size) {
            this.size = size;
            if (this.capacity >= size) {
                return;
            }
            this.data = new byte[size];
            this.capacity = size;
        }

        public byte[] getData() {
            return this.data;
        }

        public int getSize() {
            return this.size;
        }

        public void reset(int newSize) {
            allocate(newSize);
        }

        public boolean hasSize(int testSize) {
            return testSize == this.size;
        }

        /**
         * True when end - start is at most 5,000; with microsecond timestamps that is a 5 ms
         * window.
         */
        public boolean withinWindow(long start, long end) {
            return (end - start <= 5000);
        }

    }

}
