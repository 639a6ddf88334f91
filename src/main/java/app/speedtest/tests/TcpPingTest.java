/*
 * TCP ping over a line-based text exchange. The handshake sends UP and requires a reply line
 * beginning with DOWN; each ping sends UP with the wall-clock milliseconds and reads one reply
 * line.
 */
package app.speedtest.tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import app.latency.PingTest;

public class TcpPingTest extends PingTest {

    @Override
    protected boolean handshake(BufferedReader in, PrintWriter out) throws IOException {
        out.println("UP");
        out.flush();

        String line = in.readLine();
        return line != null && line.trim().startsWith("DOWN");
    }

    @Override
    protected boolean doPing(BufferedReader in, PrintWriter out, PingData measure) throws IOException {
        out.print("UP ");
        // requestTime is wall-clock milliseconds, while the nanoTime stamps taken around the flush
        // and the read give the interval timing.
        out.print((measure.requestTime = System.currentTimeMillis()));
        out.print('\n');
        measure.requestTimestamp = System.nanoTime();
        out.flush();
        measure.sendTimestamp = System.nanoTime();

        // read data from the inputstream
        String input = in.readLine();
        measure.responseTimestamp = System.nanoTime();
        measure.responseTime = System.currentTimeMillis();

        // convert the text after the 'N' marker to a long
        try {
            // The number starts two characters after the first N: for DOWN 123 that is index 5,
            // giving 123. A null reply, a missing number or non-digits throws here and marks the
            // ping failed instead of propagating.
            measure.serverTime = Long.parseLong(input.substring(input.indexOf('N') + 2));
            measure.success = true;
        } catch (Exception ex) {
            measure.success = false;
        }

        return measure.success;
    }
}
