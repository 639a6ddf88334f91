/*
 * Upload form of the transfer test: each worker writes its buffer repeatedly to the connection's
 * output stream and groups the writes into samples, each closing on the first write that takes
 * more than 5,000 microseconds. Warmup samples go to checkStop and transfer samples to
 * recordSample. An upload parameter received through onProgress must be non-zero for isReady to
 * pass.
 */
package app.latency;

import app.latency.connection.Connection;

import java.io.IOException;
import java.net.Socket;
import java.util.Random;

public abstract class UploadTest extends TransferTest implements ProgressListener {

    public static final String TAG = UploadTest.class.getSimpleName();
    private final boolean verbose = false;
    private int uploadParameter = 0;

    public UploadTest(FrameStats computeStats) {
        super(computeStats);
    }

    @Override
    protected Connection createConnection() {
        // The socket gets sendBufferSize only when it is non-zero; any exception from that is
        // rethrown unchanged.
        return new Connection(getTarget(), getPort()) {
            @Override
            protected void bindSocket(Socket socket) {
                try {
                    if (UploadTest.this.getSendBufferSize() != 0) {
                        socket.setSendBufferSize(UploadTest.this.getSendBufferSize());
                    }
                } catch (Throwable $ex) {
                    throw rethrowUnchecked($ex);
                }
            }

            // Casting to the type parameter lets a checked exception leave bindSocket undeclared;
            // the method never returns normally.
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
                throw (T) exception;
            }
        };
    }

    @Override
    public void onProgress(int progress) {
        this.uploadParameter = progress;
    }

    @Override
    public boolean isReady() {
        final String error;
        // The base checks run first and set their own error message.
        if (!super.isReady()) {
            return false;
        } else if (this.uploadParameter == 0) {
            error = "Upload parameter missing";
        } else {
            return true;
        }
        setErrorMessage(error);
        return false;
    }

    public int getUploadParameter() {
        return this.uploadParameter;
    }

    @Override
    protected void transfer(int threadIndex, final Connection conn, final TransferBuffer buffer) {
        long startWriteMicros = 0;
        boolean first = true;
        final Random rand = new Random();
        while (true) {
            // Picks up any bufferSize change made by recordSample before the next sample.
            resetBuffer(buffer);
            long endWriteMicros = startWriteMicros;
            int addBytes = 0;
            try {
                long chunkStartMicros;
                // Keeps writing while each write plus flush takes at most 5,000 microseconds, so a
                // sample closes on the first slower write.
                do {
                    chunkStartMicros = nowMicros();
                    // Only the very first sample starts at its first write; later samples start
                    // where the previous one ended, so samples cover the transfer without gaps.
                    if (first && addBytes == 0) {
                        startWriteMicros = chunkStartMicros;
                    }
                    conn.getOutputStream().write(buffer.getData(), 0, buffer.getSize());
                    conn.getOutputStream().flush();
                    endWriteMicros = nowMicros();
                    addBytes += buffer.getSize();
                } while (buffer.withinWindow(chunkStartMicros, endWriteMicros));
                if (first) {
                    first = false;
                }
            } catch (IOException e) {
                // The bytes counted before the failure are still recorded, and aborted makes
                // recordSample return true.
                failWithException("Upload failed because", e);
                aborted.set(true);
            } // Exiting
            boolean stop = recordSample(threadIndex, startWriteMicros, endWriteMicros, addBytes);
            if (stop) {
                break;
            }
            startWriteMicros = endWriteMicros;
        }
    }

    @Override
    protected void warmUp(int threadIndex, final Connection conn, final TransferBuffer buffer) {
        final Random rand = new Random();
        while (true) {
            // Same write loop as transfer, but each sample only reports its byte count to
            // checkStop, which may block until every worker finishes warmup.
            resetBuffer(buffer);
            int addBytes = 0;
            try {
                long startWriteMicros;
                long endWriteMicros;
                do {
                    startWriteMicros = nowMicros();
                    conn.getOutputStream().write(buffer.getData(), 0, buffer.getSize());
                    conn.getOutputStream().flush();
                    endWriteMicros = nowMicros();
                    addBytes += buffer.getSize();
                } while (buffer.withinWindow(startWriteMicros, endWriteMicros));
            } catch (IOException e) {
                failWithException("Upload failed because", e);
                aborted.set(true);
            }
            boolean stop = checkStop(addBytes);
            if (stop) {
                break;
            }
        }
    }
}
