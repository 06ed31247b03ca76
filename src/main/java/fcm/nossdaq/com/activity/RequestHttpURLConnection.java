/*
 * Sends one blocking form POST and reads the whole reply as UTF-8 text. Every failure is logged
 * through Trace and turns into an empty string, so callers only ever see a body or "". The
 * connection is disconnected on every path.
 */
package fcm.nossdaq.com.activity;

import android.content.ContentValues;
import android.net.Uri;

import fcm.nossdaq.com.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection {

    /**
     * Posts the values form-encoded and returns the reply body; an empty string when the request
     * fails, which the caller's JSON parse rejects like any other bad reply.
     */
    public String request(String _url, ContentValues _params) {
        // Uri.Builder percent-encodes each key and value. For example {a=1, b="x y"} becomes
        // a=1&b=x%20y, and a null value is sent as the text "null".
        Uri.Builder form = new Uri.Builder();
        if (_params != null) {
            for (Map.Entry<String, Object> parameter : _params.valueSet())
                form.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        // With no values there is no query, so body can be null; the write below then sends zero
        // bytes.
        String body = form.build().getEncodedQuery();

        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(_url).openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream os = urlConn.getOutputStream();
            // The request body has to be written and closed before getInputStream, which is what
            // sends the request and waits for the reply.
            os.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            os.close();

            // For a status of 400 or above this throws, and the method then returns "".
            InputStream is = urlConn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            is.close();
            // A 4096-byte buffer is used so replies of any length are gathered before decoding,
            // which keeps multi-byte characters whole across reads.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Trace.e(e);
        } finally {
            // Runs after both the return above and the catch, so the connection is always let go.
            if (urlConn != null)
                urlConn.disconnect();
        }
        return "";
    }
}
