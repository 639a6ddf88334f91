/*
 * Measures latency over one TCP connection. run opens a socket, lets the subclass handshake check
 * the server, then fills pingCount slots, each keeping the fastest of attemptsPerPing doPing
 * attempts, until the slots run out or the time limit is hit. After the loop, computeRtt estimates
 * the client–server clock offset from the fastest sample and derives calculatedRtt per slot, which
 * collectPairs passes on to computeStatistics. doPing runs under lock, which getProgress also
 * takes.
 */
package app.latency;

import android.util.Pair;

import app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PingTest extends LatencyMeasurement {
    public static final String TAG = PingTest.class.getSimpleName();

    /**
     * Per-slot best results and their raw round trip times, one entry per slot; both are replaced
     * at the start of every run, so getPingValues returns null before the first run.
     */
    private PingData[] pingData = null;
    private long[] pingValues = null;

    private final boolean tcpNoDelay;
    private final int warmupPings;
    private final int repeatCount;
    private int attemptsPerPing;

    /**
     * Held during each ping exchange and during getProgress, so a progress read waits for an
     * in-flight ping to finish.
     */
    private final Object lock;

    public PingTest() {
        super();
        this.tcpNoDelay = true;
        this.warmupPings = 0;
        this.repeatCount = 0;
        this.attemptsPerPing = 1;
        this.lock = new Object();
    }

    /**
     * Called once right after the streams are opened; false ends the run with an "Incorrect
     * answer" error and cleared results, and an IOException ends it the same way.
     */
    protected abstract boolean handshake(BufferedReader reader, PrintWriter writer) throws IOException;

    /**
     * Performs one exchange and fills current, which has just been reset; run ignores the boolean
     * result and reads current.success instead.
     */
    protected abstract boolean doPing(BufferedReader reader, PrintWriter writer, PingData current) throws IOException;

    public void setAttemptsPerPing(int attemptsPerPing) {
        this.attemptsPerPing = attemptsPerPing;
    }

    @Override
    public void run() {
        // Every slot starts as a reset PingData, so slots skipped by the time limit stay
        // unsuccessful with RTT 0.
        this.pingData = new PingData[pingCount];
        this.pingValues = new long[pingCount];
        for (int ping = 0; ping < this.pingCount; ping++) {
            this.pingData[ping] = new PingData();
            this.pingValues[ping] = 0;
        }

        markRunning();

        // openSocket has already reported the error when it returns null; the else branch only
        // sets one if none exists.
        final Socket socket = openSocket();
        if (socket != null) {


            PrintWriter writer = null;
            BufferedReader reader = null;
            OutputStream writeStream = null;
            InputStream readStream = null;
            try {
                writeStream = socket.getOutputStream();
                readStream = socket.getInputStream();
                // Autoflush is off, so doPing must flush the writer itself for a request to reach
                // the server.
                writer = new PrintWriter(writeStream, false);
                reader = new BufferedReader(new InputStreamReader(readStream));

                if (!this.handshake(reader, writer)) {
                    super.setErrorIfEmpty("Incorrect answer");
                    closeAndFinish(socket, readStream, writeStream);
                    return;
                }
            } catch (IOException e) {
                super.reportError("IOexception while reading http: ", e);
                closeAndFinish(socket, readStream, writeStream);
                return;
            }

            // One scratch object is reused and reset for every attempt; only copies made into a
            // slot's best survive.
            final PingData current = new PingData();
            for (int i = 0; i < pingCount; i++) {
                final long startNs = System.nanoTime();
                /* Test for limit */
                if (isTimeLimitExceeded()) {
                    break;
                }
                /* ping */
                final PingData best = this.pingData[i];
                this.bytesTransferred += 1;
                // Each ping slot makes attemptsPerPing attempts and keeps the fastest successful one
                // in best.
                for (int thisPing = 0; thisPing < this.attemptsPerPing; thisPing++) {
                    AppLog.debug(TAG, "Ping " + i + "." + thisPing);
                    // The limit is also checked per attempt, so a run can stop mid-slot; that slot
                    // keeps whatever best it already had.
                    if (isTimeLimitExceeded()) {
                        break;
                    }
                    current.reset();
                    synchronized (lock) {
                        try {
                            this.doPing(reader, writer, current);
                        } catch (IOException e) {
                            reportError("IOexception while reading http: ", e);
                        }
                    }
                    // A failed best is always overwritten, even by another failure; a successful
                    // one only by a success with a strictly smaller RTT, e.g. best 12 and current
                    // 9 replaces it, current 12 does not.
                    if (!best.success || (current.success && best.getRtt() > current.getRtt())) { // Is it better than one before
                        best.copyFrom(current);
                    }
                    sleepFor(50, 0); // Sleep before new ping
                }
                // Stores the raw RTT of the best attempt, which is 0 when no attempt got a valid
                // response.
                this.pingValues[i] = best.getRtt();
                if (best.success) {
                    this.recordCount += 1;
                }
                /* Sleep for the remainder of the ping interval */
                final long elapsedNs = System.nanoTime() - startNs;
                sleepUntil(elapsedNs);
            }
            /* Close monitoring related stuff */
            closeQuietly(socket, readStream, writeStream);
            // Order matters: computeRtt fills calculatedRtt, collectPairs reads it, and the
            // statistics are computed before markDone.
            this.computeRtt(this.pingData);
            final List<Pair<Long, Long>> pairs = this.collectPairs();
            this.computeStatistics(pairs);
            markDone();
        } else {
            super.setErrorIfEmpty("Null socket ");
            closeAndFinish(socket, null, null);
        }
    }

    /**
     * Only successful slots are updated here, sorted fastest first; without any, calculatedRtt is
     * left untouched everywhere.
     */
    private void computeRtt(final PingData[] data) {
        final List<PingData> sorted = this.filterSuccessful(data);
        if (sorted.size() == 0) {
            return;
        }
        final PingData best = sorted.get(0);
        final double minRtt = best.getRtt(); // 1 us = 1000 ns
        final double minRttMs = minRtt / 1000000; // ms
        // Assumes the server stamped its time halfway through the fastest round trip: requestTime
        // 100, responseTime 110 and serverTime 1000 give centerTime 105 and initialDelta -895.
        final double centerTime = (best.requestTime + best.responseTime) / 2.0;
        final double initialDelta = centerTime - best.serverTime;
        AppLog.debug(TAG, String.format("Initial delta: %.2f", initialDelta));
        int csNum = 0;
        int ceNum = 0;
        double csSum = 0, ceSum = 0;
        // With the provisional offset, cs is each sample's outbound part and ce its return part;
        // only values strictly between 0 and minRttMs are averaged.
        for (final PingData nextData : sorted) {
            final double cs = nextData.serverTime + initialDelta - nextData.requestTime;
            final double ce = (nextData.responseTime) - (nextData.serverTime + initialDelta);
            if (cs > 0 && cs < minRttMs) {
                csSum += cs;
                csNum += 1;
            }
            if (ce > 0 && ce < minRttMs) {
                ceSum += ce;
                ceNum += 1;
            }
            AppLog.debug(TAG, String.format("rtt: %d, cs: %.2f, ce: %.2f", nextData.getRtt(), cs, ce));
        }
        double csa = csSum / csNum;
        double cea = ceSum / ceNum;
        AppLog.debug(TAG, String.format("Final csa: %.2f, cea: %.2f", csa, cea));

        // Places the server moment inside the best round trip by the outbound share, e.g. csa 2
        // and cea 6 put it a quarter of minRttMs after requestTime.
        double finalDelta = best.requestTime + (minRttMs * (Math.abs(csa / (Math.abs(csa) + Math.abs(cea))))) - best.serverTime;
        AppLog.debug(TAG, String.format("Final delta: %.2f", finalDelta));

        final double minPingValueFactor = 0.95;
        for (final PingData nextData : sorted) {
            double cs = nextData.serverTime + finalDelta - nextData.requestTime;
            double ce = (nextData.responseTime) - (nextData.serverTime + finalDelta);
            AppLog.debug(TAG, String.format("minRttMs: %.2f, cs: %.2f, ce: %.2f", minRttMs, cs, ce));
            double ping = 0.0;
            double csPing = (cs > 0 && cs < minRttMs ? cs : 0.0);
            double cePing = (ce > 0 && ce < minRttMs ? ce : 0.0);
            // ping becomes the sum of both valid parts, or twice the only valid one: cs 2 and ce 3
            // give 5, cs 2 with ce invalid gives 4.
            if (csPing > 0) {
                ping = csPing;
            } else {
                ping = cePing;
            }
            ping = ping + ((cePing > 0) ? cePing : csPing);
            // With no valid part, negatives are clamped to 0 and twice the smaller positive is
            // used, e.g. cs 7 and ce -1 give 14; both non-positive give 0.
            if (ping == 0) {
                if (!(cs > 0)) {
                    cs = 0;
                }
                if (!(ce > 0)) {
                    ce = 0;
                }
                ping = Math.min(((cs > 0) ? cs : ce), ((ce > 0) ? ce : cs)) * 2;
            }
            // Caps the estimate at the sample's raw RTT when one is known, before scaling and the
            // 0.95 factor.
            if (nextData.getRtt() > 0) {
                ping = Math.min(ping, nextData.getRtt());
            }
            ping *= 1000000;
            double value = ping * minPingValueFactor;
            AppLog.debug(TAG, String.format("Calculated ping: %.2f", value));
            nextData.calculatedRtt = Math.round(value);
        }
    }

    private void closeQuietly(Socket socket, InputStream readStream, OutputStream writeStream) {
        try {
            if (readStream != null) {
                readStream.close();
            }
            if (writeStream != null) {
                writeStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Failure exit from run: releases the socket and streams, then has the base class clear its
     * results.
     */
    private void closeAndFinish(Socket socket, InputStream is, OutputStream os) {
        closeQuietly(socket, is, os);
        super.clearResults();
    }

    /**
     * Applies tcpNoDelay, connects to url and port, and records the peer's resolved IP in
     * hostName; any exception is reported and yields null.
     */
    private Socket openSocket() {
        Socket socket;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(this.tcpNoDelay);
            socket.setSoTimeout(10000);
            // Connect and each read time out after 10 seconds.
            socket.connect(new InetSocketAddress(url, port), 10000);
            this.hostName = socket.getInetAddress().getHostAddress();
        } catch (Exception e) {
            super.reportError("Couldn't get socket", e);
            socket = null;
        }
        return socket;
    }

    /**
     * Collections.sort is stable, so equal RTTs keep slot order and index 0 is the fastest sample.
     */
    private List<PingData> filterSuccessful(final PingData[] data) {
        final List<PingData> sorted = new ArrayList<>();
        for (final PingData next : data) {
            if (next.success) {
                sorted.add(next);
            }
        }
        Collections.sort(sorted, (o1, o2) -> {
            long diff1 = o1.getRtt();
            long diff2 = o2.getRtt();
            return diff1 < diff2 ? -1 : diff1 == diff2 ? 0 : 1;
        });
        return sorted;
    }

    /**
     * One (requestTime, calculatedRtt) pair per slot in slot order, including slots that never
     * succeeded.
     */
    private List<Pair<Long, Long>> collectPairs() {
        final List<Pair<Long, Long>> ret = new ArrayList<>(this.pingData.length);
        for (PingData next : this.pingData) {
            ret.add(new Pair<>(next.requestTime, next.calculatedRtt));
        }
        return ret;
    }

    @Override
    public long[] getPingValues() {
        return this.pingValues;
    }

    @Override
    public int getProgress() {
        synchronized (lock) {
            return super.getProgress();
        }
    }

    public static class PingData {
        public boolean success;
        public long calculatedRtt;
        public long requestTimestamp;
        public long responseTimestamp;
        public long sendTimestamp;
        public long requestTime;
        public long responseTime;
        public long serverTime;

        public PingData() {
            this.reset();
        }

        /**
         * 0 when there is no response or it precedes the request; request 1000 and response 1500
         * give 500.
         */
        public long getRtt() {
            if (responseTimestamp != 0 && responseTimestamp >= requestTimestamp) {
                return responseTimestamp - requestTimestamp;
            }
            return 0;
        }

        public void reset() {
            this.success = false;
            this.calculatedRtt = 0;
            this.requestTimestamp = 0;
            this.responseTimestamp = 0;
            this.sendTimestamp = 0;
            this.requestTime = 0;
            this.responseTime = 0;
            this.serverTime = 0;
        }

        /**
         * Copies every field so best stays independent of the scratch object that is reset on the
         * next attempt.
         */
        public void copyFrom(final PingData other) {
            this.success = other.success;
            this.calculatedRtt = other.calculatedRtt;
            this.requestTimestamp = other.requestTimestamp;
            this.responseTimestamp = other.responseTimestamp;
            this.sendTimestamp = other.sendTimestamp;
            this.requestTime = other.requestTime;
            this.responseTime = other.responseTime;
            this.serverTime = other.serverTime;
        }

        @Override
        public String toString() {
            return "PingData{" +
                    "success=" + success +
                    ", calculatedRtt=" + calculatedRtt +
                    ", requestTimestamp=" + requestTimestamp +
                    ", responseTimestamp=" + responseTimestamp +
                    ", sendTimestamp=" + sendTimestamp +
                    ", requestTime=" + requestTime +
                    ", responseTime=" + responseTime +
                    ", serverTime=" + serverTime +
                    '}';
        }

    }

}
