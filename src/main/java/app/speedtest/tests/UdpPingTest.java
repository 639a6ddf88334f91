/*
 * Measures UDP round-trip times to the host in url. run sends pingCount + 2 sixteen-byte packets,
 * each carrying its loop index, a send timestamp and a type. After each send it waits up to
 * sampleIntervalMs for a reply whose type is 24 * 1024 and whose sequence matches. Results of the
 * non-warm-up packets go into rtts, with row 0 holding wall-clock send times in ms and row 1 round
 * trips in nanoseconds. nowMicros pairs the two rows for computeStatistics, and getPingValues
 * exposes row 1.
 */
package app.speedtest.tests;

import android.util.Pair;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;
import app.latency.LatencyMeasurement;

public class UdpPingTest extends LatencyMeasurement {

    /**
     * Stays null until run starts; slots never reached keep 0 in both rows.
     */
    private long[][] rtts = null;

    @Override
    public long[] getPingValues() {
        return rtts == null ? null : rtts[1];
    }

    /**
     * Each pair is (send time in ms, round trip in ns) taken from the same index. It relies on run
     * having allocated rtts first.
     */
    protected List<Pair<Long, Long>> nowMicros() {
        List<Pair<Long, Long>> records = new ArrayList<>();

        for (int i = 0; i < rtts[0].length; i++) {
            records.add(new Pair<>(rtts[0][i], rtts[1][i]));
        }

        return records;
    }

    @Override
    public void run() {
        markRunning();

        // The loop runs pingCount + 2 times; the first two packets warm up and are not stored, so
        // exactly pingCount slots are needed.
        rtts = new long[2][this.pingCount];

        bytesTransferred = 0;
        recordCount = 0;
        DatagramSocket sock = null;
        long sentTime;
        long time;
        boolean skip = true;

        try {
            sock = new DatagramSocket();
            // Only an initial value; each receive below sets its own, shorter timeout.
            sock.setSoTimeout(this.sampleIntervalMs);
        } catch (SocketException e) {
            reportError("Couldn't get socket", e);
            clearResults();
            return;
        }

        InetAddress dstAddress = null;

        try {
            dstAddress = InetAddress.getByName(url);
            this.hostName = dstAddress.getHostAddress();
        } catch (UnknownHostException e) {
            reportError("Unknown host", e);
            sock.close();
            clearResults();
            return;
        }

        // isTimeLimitExceeded can end the loop early, leaving the remaining slots at 0.
        for (int i = 0; ((i < this.pingCount + 2) && (!this.isTimeLimitExceeded())); i++) {

            if (skip && i >= 2) {
                skip = false;
            }
            UdpPacket packet = new UdpPacket(i, 0x9000);
            byte[] payload = packet.getData();
            DatagramPacket dgram = new DatagramPacket(payload, payload.length,
                    dstAddress, this.port);
            sentTime = System.currentTimeMillis();
            time = System.nanoTime();
            packet.setTimestamp(time);

            try {
                sock.send(dgram);
                if (!skip) {
                    // bytesTransferred counts sent non-warm-up packets and doubles as the rtts
                    // index through bytesTransferred - 1. A failed send does not increment it, so
                    // that packet gets no slot. Example: with pingCount 3, loop indices 2, 3 and 4
                    // fill slots 0, 1 and 2.
                    this.bytesTransferred++;
                }
            } catch (IOException e) {
                reportError("Receive failed", e);
                continue;
            }
            // stays at the send time (zero round trip) unless the matching reply arrives
            long received = time;
            try {
                while (true) {
                    // adjust timeout for receive packet

                    long now = System.nanoTime();
                    // The timeout shrinks with time spent on unrelated replies: with
                    // sampleIntervalMs 1000 and 300 ms already elapsed, the next receive waits at
                    // most 700 ms.
                    long delta = this.sampleIntervalMs - (now - time) / 1000000L;
                    if (delta <= 0) //time exceeded
                        throw new TimeLimitException();
                    sock.setSoTimeout((int) delta);
                    // The reply overwrites payload, which is then decoded. Replies of another type
                    // or an earlier sequence, such as late answers to previous packets, are
                    // skipped and the wait continues.
                    sock.receive(dgram);

                    UdpPacket response = new UdpPacket(payload);
                    if (response.type != 24 * 1024) {
                        continue;
                    }
                    if (response.sequence == i) {
                        received = System.nanoTime();
                        // recordCount counts matched non-warm-up replies, separately from
                        // bytesTransferred, which counts sends.
                        if (!skip) recordCount += 1;

                        long duration = received - time;
                        if (!skip) {
                            rtts[0][this.bytesTransferred - 1] = sentTime;
                            rtts[1][this.bytesTransferred - 1] = duration;
                        }
                        sleepUntil(duration);
                        break;
                    }
                }

            } catch (SocketTimeoutException e) {
                reportError("Socket timeout", e);
				AppLog.verbose(getClass().getName(), e.toString());
            } catch (IOException e) {
                reportError("Recievie error", e);
				AppLog.verbose(getClass().getName(), e.toString());
            } catch (TimeLimitException e) {
                reportError("Receive timeout", e);
				AppLog.verbose(getClass().getName(), e.toString());
            } finally {
                // Runs after a match and after every failure, so each sent non-warm-up packet
                // records its send time. After a match it rewrites the same values.
                long duration = received - time;

                if (!skip) {
                    rtts[0][this.bytesTransferred - 1] = sentTime;
                    rtts[1][this.bytesTransferred - 1] = duration;
                }
            }
        }

        sock.close();
        computeStatistics(nowMicros());

        markDone();
    }

    /**
     * Wire layout of four big-endian ints: sequence in bytes 0 to 3, seconds in 4 to 7,
     * microseconds in 8 to 11 and type in 12 to 15. The decoding constructor reads them back with
     * ByteBuffer, whose default big-endian order matches.
     */
    private static class UdpPacket {
        int sequence;
        int timestampSec;
        int timestampUsec;
        int type;
        byte[] data;

        UdpPacket(int sequence, int type) {
            this.sequence = sequence;
            this.type = type;

            data = new byte[16];
            data[0] = (byte) (sequence >>> 24);
            data[1] = (byte) (sequence >>> 16);
            data[2] = (byte) (sequence >>> 8);
            data[3] = (byte) (sequence);

            data[12] = (byte) (type >>> 24);
            data[13] = (byte) (type >>> 16);
            data[14] = (byte) (type >>> 8);
            data[15] = (byte) (type);
        }

        UdpPacket(byte[] data) {
            this.data = data;

            ByteBuffer b = ByteBuffer.wrap(data);
            sequence = b.getInt();
            timestampSec = b.getInt();
            timestampUsec = b.getInt();
            type = b.getInt();
        }

        byte[] getData() {
            return data;
        }

        /**
         * Example: 5,123,456,789 ns gives sec 5 and usec 123,456. It writes into the array the
         * DatagramPacket already wraps, so the stamp is still sent even though it is set after the
         * packet is built.
         */
        void setTimestamp(long timestampNs) {
            int sec = (int) (timestampNs / 1000000000);
            int usec = (int) ((timestampNs / 1000) % 1000000);

            data[4] = (byte) (sec >>> 24);
            data[5] = (byte) (sec >>> 16);
            data[6] = (byte) (sec >>> 8);
            data[7] = (byte) (sec);

            data[8] = (byte) (usec >>> 24);
            data[9] = (byte) (usec >>> 16);
            data[10] = (byte) (usec >>> 8);
            data[11] = (byte) (usec);
        }
    }

    /**
     * Signals from inside the receive loop that the per-packet wait ran out before the socket
     * timed out, so this case gets its own catch branch.
     */
    private static class TimeLimitException extends Exception {
        private static final long serialVersionUID = -7800959607341029251L;

    }
}
