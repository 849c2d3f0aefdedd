/*
 * Sends one JSON request on a new thread and reports the outcome through ResponseCallback on that
 * same thread. send() opens the connection, sets the headers, writes the body as UTF-8 and reads
 * either the normal stream for a 2xx reply or the error stream otherwise. A non-2xx reply, or any
 * I/O or runtime exception, becomes an ApiError passed to onFailure. The callback is read only at
 * the end of send, so set it before execute() to be sure it is seen.
 */
package http;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.config.ApiError;
import app.config.JsonConfigHelper;

/**
 * One JSON request. execute() sends it on a background thread, and the callback runs there. The
 * context is taken for the callers' form and not kept.
 */
public class HttpRequest {
    /**
     * Used for both the connect and the read timeout, so a stalled phase fails the call after 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final @NonNull String url;
    private final @NonNull HttpClientConfig.HttpMethod method;
    private final @NonNull JsonObject body;
    private final @NonNull Map<String, String> headers;
    /**
     * Neither final nor volatile, and it is read on the worker thread at the end of send.
     */
    private @Nullable ResponseCallback callback;

    public HttpRequest(@NonNull Context context, @NonNull String url, @NonNull HttpClientConfig.HttpMethod method,
                       @NonNull JsonObject body, @NonNull Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }

    public void setCallback(@Nullable ResponseCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        // Each call starts a new thread, so calling execute twice sends the request twice.
        new Thread(this::send, "AP_HttpRequest").start();
    }

    private void send() {
        JsonObject response;
        ApiError error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            // Set before the custom headers, so a Content-Type entry in headers replaces this
            // value.
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For example, 204 counts as success, while 199, 300 and 404 count as failures.
            boolean success = status >= 200 && status < 300;
            response = JsonConfigHelper.parseObject(
                    readText(success ? connection.getInputStream() : connection.getErrorStream()));
            if (!success) {
                // The server explains a failure in {"meta": {"code": ..., "message": ...}}.
                JsonObject meta = JsonConfigHelper.getObject(response, "meta");
                error = new ApiError(JsonConfigHelper.getInteger(meta, "code"),
                        JsonConfigHelper.getString(meta, "message"));
            }
        } catch (IOException | RuntimeException e) {
            // A thrown exception leaves no response. The exception's toString becomes the error
            // message, with a null code.
            response = null;
            error = new ApiError(null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Without a callback the outcome is dropped. The finally block has already disconnected by
        // this point.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(response);
        } else {
            callback.onFailure(error);
        }
    }

    @NonNull
    private static String readText(@Nullable InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The try-with-resources closes the stream even when a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole body as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }

    public interface ResponseCallback {
        void onSuccess(@Nullable JsonObject response);

        void onFailure(@Nullable ApiError error);
    }
}
