/*
 * Upload test variant with the same handshake as the download handler. It sends HI and reads one
 * line. If the reply starts with HELLO, it sends UPLOAD with getTransferLimit() and returns true.
 * A different reply, end of stream or an IOException during the read returns false, and a read
 * error is also passed to reportError and the log.
 */
package app.net.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import app.latency.FrameStats;
import app.latency.UploadTest;
import app.latency.connection.Connection;
import app.log.AppLog;

public class UploadHandler extends UploadTest
{
    public static final String TAG = UploadHandler.class.getSimpleName();

    public UploadHandler(FrameStats stats)
    {
        super(stats);
    }

    @Override
    protected boolean verify(Connection connection)
    {
        // The explicit flushes send each command. The writer and reader are left open, because
        // closing either would close the connection's streams.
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
            reportError("Exception while preparing upload", e);
            AppLog.errorWithThrowable(TAG, "Error preparing upload", e);
        }
        // A null response, from end of stream or a failed read, fails the check. The trim lets a
        // reply with leading spaces still match HELLO.
        if (response != null && response.trim().startsWith("HELLO"))
        {
            writer.print("UPLOAD " + getTransferLimit() + "\n");
            writer.flush();
            return true;
        }
        else
            return false;
    }
}
