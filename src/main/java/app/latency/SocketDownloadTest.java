/*
 * Downloads over a socket Connection, timing each buffer-filling read loop as one sample.
 * createConnection sets the socket receive buffer from getSendBufferSize when that is nonzero.
 * warmUp reads without timing until checkStop accepts the amount. transfer times each fill and
 * passes start, end and byte count to recordSample until it returns true. setHost only stores a
 * label for getLabel.
 */
package app.latency;

import app.latency.connection.Connection;

import java.io.IOException;
import java.net.Socket;

public abstract class SocketDownloadTest extends TransferTest implements HostSetter {

    public static final String TAG = SocketDownloadTest.class.getSimpleName();

    private String label;

    private final boolean keepAlive = false;

    public SocketDownloadTest(FrameStats stats) {
        super(stats);
        this.label = "";
    }

    @Override
    protected Connection createConnection() {
        // The anonymous subclass only sizes the socket; a zero getSendBufferSize leaves the
        // platform's default receive buffer.
        return new Connection(getTarget(), getPort()) {
            @Override protected void bindSocket(Socket socket) {
                try {
                    if (SocketDownloadTest.this.getSendBufferSize() != 0) {
                        socket.setReceiveBufferSize(SocketDownloadTest.this.getSendBufferSize());
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows the original exception unchanged, without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException at the call site and the cast is erased, so
                // checked exceptions such as SocketException escape without a throws clause.
                throw (T) thrown;
            }
        };
    }

    @Override
    public void setHost(String host) {
        label = host;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected void transfer(int threadIndex, Connection connection, TransferBuffer buffer) {

        int amount = 0;

        long endTs = nowMicros();
        long startTs;

        do {
            // each sample starts where the previous one ended
            startTs = endTs;
            resetBuffer(buffer);
            amount = 0;
            try {
                int bytesRead = 0;
                do {
                    // The inner loop keeps reading while buffer.hasSize accepts the last read
                    // count, adding each count to amount.
                    bytesRead = connection.getInputStream().read(buffer.getData(), 0, buffer.getSize());
                    amount += bytesRead;
                } while (buffer.hasSize(bytesRead));
                endTs = nowMicros();
            } catch (IOException e) {
                failWithException("Download failed because", e);
                // A failed read gives a zero-length interval, and the bytes counted so far are
                // still passed to recordSample.
                endTs = startTs;
            }
        } while (!recordSample(threadIndex, startTs, endTs, amount));

    }

    @Override
    protected void warmUp(int threadIndex, Connection connection, TransferBuffer buffer) {

        int amount;

        do {
            buffer.reset(getBufferSize());
            amount = 0;
            try {
                int bytesRead = 0;
                do {
                    bytesRead = connection.getInputStream().read(buffer.getData(), 0, buffer.getSize());
                    amount += bytesRead;
                } while (buffer.hasSize(bytesRead));
            } catch (IOException e) {
                failWithException("Download failed because", e);
                // Unlike transfer, a failure here sets the shared aborted flag, yet the loop still
                // ends only when checkStop returns true.
                aborted.set(true);
            }
        } while (!checkStop(amount));

    }

    public String getLabel() {
        return label;
    }
}
