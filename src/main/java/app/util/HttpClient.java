/*
 * Performs one blocking GET with a 15-second connect timeout and a 30-second read timeout, and
 * returns the body decoded as UTF-8.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET returning the response body as text ("" when the request fails).
 */
public class HttpClient {
    public String get(String url, boolean useCache) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(useCache);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure yields "", the same as an empty body; this includes an error status,
            // because getInputStream throws then.
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
