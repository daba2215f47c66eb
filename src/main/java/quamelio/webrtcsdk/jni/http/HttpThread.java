package quamelio.webrtcsdk.jni.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request to the PaaS service on its own thread and hands the response body to the
 * callback. An empty param makes a GET of url; otherwise param is posted as a form body.
 */
public class HttpThread extends Thread {
    private final HttpAsynCallBack callBack;
    private final String url;
    private final String param;

    public HttpThread(HttpAsynCallBack callBack, String url, String param) {
        this.callBack = callBack;
        this.url = url;
        this.param = param;
    }

    @Override
    public void run() {
        try {
            // A malformed url throws MalformedURLException, an IOException, so it reaches setError
            // too.
            callBack.setData(request(url, param));
        } catch (IOException e) {
            // The text is the exception's toString, e.g. "java.io.IOException: HTTP 404 " followed
            // by the body.
            callBack.setError(e.toString());
        }
    }

    /** Joins name/value pairs into a url-encoded form body. */
    static String form(String... nameValues) {
        StringBuilder sb = new StringBuilder();
        try {
            // nameValues must have an even length; an odd one throws
            // ArrayIndexOutOfBoundsException at the last name.
            for (int i = 0; i < nameValues.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names are appended as given and only values are encoded, with null sent as
                // empty: form("a", null, "b", "x y") is "a=&b=x+y".
                sb.append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this does not happen in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Returns the body of a 2xx answer; any other status is an IOException carrying it. */
    static String request(String url, String param) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A timeout arrives as SocketTimeoutException, an IOException, and goes to setError.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // A null or empty param leaves the default method, GET.
            if (param != null && param.length() > 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    // The body must be written before getResponseCode, which sends the request.
                    out.write(param.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // For 400 and above getInputStream throws, so the error stream is read instead; it may
            // be null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = "";
            if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = is.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    body = buf.toString("UTF-8");
                }
            }
            // Anything outside 200-299 fails, 3xx included: a 304 gives "HTTP 304 ".
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + body);
            }
            return body;
        } finally {
            // Runs on every path, failures included.
            conn.disconnect();
        }
    }
}
