/*
 * A builder collects the URL, query, body, headers and timeout, and build gives an Http whose
 * getExt, postExt or getStreamExt opens a connection. Each runs its connection through execute and
 * returns the status with the body or stream. The connection is kept in a volatile field so that
 * cancel, called from another thread, can disconnect it, and the finished flag stops that once a
 * result exists. String bodies are read as UTF-8, from the error stream for codes of 400 and
 * above.
 */
package com.fenreria.sdk.core.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP call over HttpURLConnection. cancel() disconnects a call in flight, so the blocked
 * thread gets an IOException. Once a result is handed back it does nothing: the Singles cancel on
 * success too, and the caller may still be reading a stream.
 */
public class Http {
    /**
     * Status code and payload of a reply; data stays null when no body stream was available.
     */
    public static class HttpResult<T> {
        public int code;
        public T data;
    }

    public static class HttpBuilder {
        public String url;
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Used for both the connect and the read timeout, in milliseconds, so 30 seconds unless
         * changed.
         */
        public int timeout = 30000;

        public HttpBuilder(String url) {
            this.url = url;
        }

        /**
         * Adds alternating keys and values to the query, URL-encoded; a null value is sent empty.
         */
        public HttpBuilder appendqueryString(String[] keyValues) throws UnsupportedEncodingException {
            StringBuilder builder = new StringBuilder(url);
            // Example: url "/ads" with {"a", "x y", "b", null} becomes "/ads?a=x+y&b="; a url
            // already holding "?" gets "&" before its first new pair.
            char separator = url.contains("?") ? '&' : '?';
            // The i + 1 bound drops a trailing key that has no value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                builder.append(separator).append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
                separator = '&';
            }
            url = builder.toString();
            return this;
        }

        public HttpBuilder body(byte[] body) {
            this.body = body;
            return this;
        }

        public HttpBuilder header(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public HttpBuilder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Http build() {
            return new Http(this);
        }
    }

    public final HttpBuilder builder;
    /**
     * Volatile because cancel reads it from another thread; it holds the connection most recently
     * opened.
     */
    public volatile HttpURLConnection connection;
    public volatile boolean cancelled;
    /**
     * Set only on a normal return from execute; a call that throws leaves it false.
     */
    public volatile boolean finished;

    public Http(HttpBuilder builder) {
        this.builder = builder;
    }

    public interface Call<T> {
        T run() throws IOException;
    }

    /**
     * Status and UTF-8 body of a GET; open throws at once if the call was already cancelled.
     */
    public HttpResult<String> getExt() throws IOException {
        return execute(() -> readString(open("GET")));
    }

    public HttpResult<String> postExt() throws IOException {
        return execute(() -> {
            // The body is written before readString asks for the response code, since
            // getResponseCode sends the request.
            HttpURLConnection conn = open("POST");
            conn.setDoOutput(true);
            // A null body still opens and closes the output stream, so the POST goes out with an
            // empty body.
            try (OutputStream out = conn.getOutputStream()) {
                if (builder.body != null) {
                    out.write(builder.body);
                }
            }
            return readString(conn);
        });
    }

    /**
     * The caller reads and closes the stream; it is null when the reply is not 200.
     */
    public HttpResult<InputStream> getStreamExt() throws IOException {
        return execute(() -> {
            HttpURLConnection conn = open("GET");
            HttpResult<InputStream> result = new HttpResult<>();
            // Reading the code sends the request and waits for the reply headers.
            result.code = conn.getResponseCode();
            if (result.code == HttpURLConnection.HTTP_OK) {
                result.data = conn.getInputStream();
            } else {
                // Any status other than 200 frees the connection here, since no stream is handed
                // out for the caller to close.
                conn.disconnect();
            }
            return result;
        });
    }

    /**
     * A connection cut by cancel() may fail with any exception; it leaves as an IOException.
     */
    private <T> T execute(Call<T> call) throws IOException {
        // Only RuntimeExceptions are rewritten; an IOException from a cancelled call passes
        // through as it is.
        try {
            T result = call.run();
            finished = true;
            return result;
        } catch (RuntimeException e) {
            // Example: cancel disconnects mid-read and the connection throws an
            // IllegalStateException; because cancelled is set, it leaves as IOException
            // "cancelled" with the cause kept.
            if (cancelled) {
                throw new IOException("cancelled", e);
            }
            throw e;
        }
    }

    public void cancel() {
        // The flag is set before disconnecting, so a call that then fails sees it in execute, and
        // a call not yet opened fails in open.
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null && !finished) {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String method) throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
        // openConnection does not connect; the request goes out on the first getResponseCode or
        // getOutputStream.
        HttpURLConnection conn = (HttpURLConnection) new URL(builder.url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(builder.timeout);
        conn.setReadTimeout(builder.timeout);
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Stored so cancel can reach it; a later call on the same Http replaces it.
        connection = conn;
        return conn;
    }

    private HttpResult<String> readString(HttpURLConnection conn) throws IOException {
        HttpResult<String> result = new HttpResult<>();
        try {
            result.code = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which may be null, and
            // then data stays null.
            InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = stream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    result.data = out.toString("UTF-8");
                }
            }
        } finally {
            // Runs even when reading fails, so a string result never leaves its connection open.
            conn.disconnect();
        }
        return result;
    }
}
