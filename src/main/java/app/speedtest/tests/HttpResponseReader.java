/*
 * Extracts the numeric status code from an HTTP status line read off a stream, such as 200 from
 * "HTTP/1.1 200 OK".
 */
package app.speedtest.tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpResponseReader {
    public HttpResponseReader() {
    }

    public int readStatusCode(InputStream con) throws IOException {
        StringBuilder status = new StringBuilder();
        BufferedReader read = new BufferedReader(new InputStreamReader(con, "UTF-8"));
        int i;
        boolean found = false;
        // Characters up to and including the first space are skipped. The code is the run that
        // follows, ending at the next space, the line feed or end of stream.
        while ((i = read.read()) >= 0 && (char) i != '\n') {
            char c = (char) i;
            if (!found) {
                if (c == ' ')
                    found = true;
                continue;
            }
            if (c != ' ')
                status.append(c);
            else
                break;
        }

        // A line with no space gives 0. An empty or non-numeric token makes parseInt throw
        // NumberFormatException.
        return found ? Integer.parseInt(status.toString()) : 0;
    }
}
