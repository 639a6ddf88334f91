/*
 * Handlers for a line-based ping protocol. handshake sends HI and accepts a reply line starting
 * with HELLO. Each doPing sends PING with the local wall-clock time and reads one reply line. It
 * fills data with wall-clock and nanoTime timestamps around the exchange, plus the server time
 * parsed from the reply.
 */
package app.net.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import app.latency.PingTest;

public class PingHandler extends PingTest
{
    @Override
    protected boolean doPing(BufferedReader reader, PrintWriter writer, PingData data) throws IOException
    {
        writer.print("PING ");
        writer.print(data.requestTime = System.currentTimeMillis());
        writer.print('\n');
        // requestTimestamp is taken before the flush and sendTimestamp after it, so their
        // difference is the time spent flushing.
        data.requestTimestamp = System.nanoTime();
        writer.flush();

        data.sendTimestamp = System.nanoTime();
        String response = reader.readLine();
        data.responseTimestamp = System.nanoTime();
        data.responseTime = System.currentTimeMillis();

        try
        {
            // The server time is the text starting two characters past the first 'G': with the G
            // at index 3, parsing starts at index 5. A null reply or non-numeric text throws
            // inside the try and only marks the ping failed. Errors from readLine itself still
            // propagate as IOException.
            String time = response.substring(response.indexOf('G') + 2);
            data.serverTime = Long.parseLong(time);
            data.success = true;
        }
        catch (Exception ignore)
        {
            data.success = false;
        }

        return data.success;
    }

    @Override
    protected boolean handshake(BufferedReader reader, PrintWriter writer) throws IOException
    {
        // println ends the line with the platform line separator, unlike the explicit '\n' written
        // in doPing.
        writer.println("HI");
        writer.flush();

        String value = reader.readLine();
        return value != null && value.trim().startsWith("HELLO");
    }
}
