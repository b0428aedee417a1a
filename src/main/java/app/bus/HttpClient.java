/*
 * Makes one blocking HTTP fetch over HttpURLConnection: request sets the timeouts and headers,
 * sends a UTF-8 form body when there is one, and checks the status. It then reads the whole body
 * into memory and decodes it, and the connection is released on every path, thrown or returned.
 */
package app.bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The HTTP calls of the bus-information lookups. */
public class HttpClient {

    /**
     * Fetches url: a GET when data is null, else a form POST of data. Timeouts are in seconds.
     * Optional request headers come as names and values; charset decodes the body (UTF-8 when
     * null). A status outside 2xx throws, so the caller's retry runs.
     */
    public static String request(int connectTimeout, int readTimeout, String url, String data,
                                 String[] headerNames, String[] headerValues, String charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Seconds become milliseconds, e.g. 10 gives 10000; 0 means no timeout in
            // HttpURLConnection.
            conn.setConnectTimeout(connectTimeout * 1000);
            conn.setReadTimeout(readTimeout * 1000);
            if (headerNames != null && headerValues != null) {
                // Names and values pair by index and the shorter array wins: three names with two
                // values send only the first two headers.
                for (int i = 0; i < headerNames.length && i < headerValues.length; i++) {
                    conn.setRequestProperty(headerNames[i], headerValues[i]);
                }
            }
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The body is always UTF-8, whatever charset says; charset only decodes the
                // response.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                // An unknown charset name throws an unchecked exception from Charset.forName.
                return new String(body.toByteArray(), charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
            }
        } finally {
            conn.disconnect();
        }
    }
}
