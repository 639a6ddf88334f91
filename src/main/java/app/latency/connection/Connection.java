/*
 * Opens a single TCP client connection to a fixed host and port and exposes its raw streams.
 * Callers run connect(), which resolves the address, lets a subclass prepare the socket through
 * bindSocket, applies 10-second connect and read timeouts and stores the streams. connect()
 * reports any failure as false instead of throwing. The stream getters return null until a connect
 * succeeds, and close() releases whatever was opened.
 */
package app.latency.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.log.AppLog;

public class Connection {

    public static final String TAG = "a";

    private final boolean reuseSocket;
    private final String host;
    private final int port;

    private InputStream inputStream;
    private OutputStream outputStream;
    private String remoteAddress;
    private Socket socket;

    // must be provided by a subclass; the base implementation makes connect() fail
    protected void bindSocket(Socket socket) {
        throw null;
    }

    public Connection(String host, int port) {
        reuseSocket = false;
        this.host = host;
        this.port = port;
    }

    public void close() {
        // Each resource is closed in its own try block, so a failure on one is only logged and the
        // others are still closed. The fields are not cleared, so the getters keep returning the
        // closed streams.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException exception) {
                AppLog.verboseWithThrowable(TAG, "Error closing input stream", exception);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException exception) {
                AppLog.verboseWithThrowable(TAG, "Error closing output stream", exception);
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException exception) {
                AppLog.verboseWithThrowable(TAG, "Error closing socket", exception);
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean connect() {
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // Resolution happens in the InetSocketAddress constructor. If the host cannot be
            // resolved, getAddress() returns null, and the NullPointerException that follows makes
            // connect() return false.
            remoteAddress = socketAddress.getAddress().getHostAddress();

            socket = new Socket();
            // The hook gets the fresh, unconnected socket, since a socket can only be bound before
            // it connects.
            bindSocket(socket);

            // Passing false leaves Nagle's algorithm on, so small writes may be held back and sent
            // together.
            socket.setTcpNoDelay(false);
            // A read on the input stream that is blocked longer than 10000 ms fails with
            // SocketTimeoutException.
            socket.setSoTimeout(10000);
            socket.connect(socketAddress, 10000);

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Exception exception) {
            return false;
        }

        return true;
    }
}
