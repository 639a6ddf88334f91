/*
 * Download test variant whose verify step runs a text handshake on an already connected
 * Connection. It sends HI and reads one line. If the reply starts with HELLO, it requests a
 * transfer with a DOWNLOAD command carrying getTransferLimit() and returns true. Any other reply,
 * end of stream or a read error returns false.
 */
package app.net.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import app.latency.FrameStats;
import app.latency.SocketDownloadTest;
import app.latency.connection.Connection;
import app.log.AppLog;

public class DownloadHandler extends SocketDownloadTest
{
    public static final String TAG = DownloadHandler.class.getSimpleName();

    public DownloadHandler(FrameStats frameStats)
    {
        super(frameStats);
    }

    @Override
    protected boolean verify(Connection connection)
    {
        // send
        PrintWriter writer = new PrintWriter(connection.getOutputStream(), false);
        writer.print("HI\n");
        writer.flush();

        String response = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        try
        {
            response = reader.readLine();
        }
        catch (IOException e)
        {
            // After a read error, response stays null, so the error is reported and logged and
            // verify returns false.
            reportError("Exception while preparing download", e);
            AppLog.errorWithThrowable(TAG, "Exception while preparing download", e);
        }

        // The reply is trimmed first, so leading whitespace is accepted: " HELLO server" passes,
        // while a null from end of stream fails.
        if (response != null && response.trim().startsWith("HELLO"))
        {
            writer.print("DOWNLOAD " + getTransferLimit() + "\n");
            writer.flush();
            return true;
        }
        else
        {
            return false;
        }
    }
}
