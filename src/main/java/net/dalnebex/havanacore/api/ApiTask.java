/*
 * Runs one HTTP request built from fields set beforehand and keeps the outcome in fields read
 * afterwards. Callers set the URL, method, the three X-Api headers and an optional body, then call
 * execute; doWork reads those fields when it runs, so they must be set first. readAll turns the
 * reply stream into a UTF-8 string.
 */
package net.dalnebex.havanacore.api;

import com.core.android.common.task.PriorityTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One v2 API call over HttpURLConnection. The work runs in the background and the finish listener
 * is called on the UI thread. The request body (setBody) and the server's reply (getResponseBody)
 * are kept apart. When no HTTP reply arrives the status code stays 0, and message and detail name
 * the error.
 */
public class ApiTask extends PriorityTask {

    private String baseUrl = "";
    private String method = "GET";
    private String type = "";
    private String hash = "";
    private String nonce = "";
    private String body = null;

    /**
     * Stays 0 until doWork gets an HTTP status; a failure after the status arrives, such as while
     * reading the reply, sets it back to 0.
     */
    private int statusCode = 0;
    private String responseBody = "";
    private String message = "";
    private String detail = "";

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public void execute() {
        start();
    }

    @Override
    public void doWork() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl).openConnection();
            // Milliseconds: up to 15 seconds to connect and 30 seconds between reads before a
            // SocketTimeoutException, which the catch below records.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Api-Type", type);
            connection.setRequestProperty("X-Api-Hash", hash);
            connection.setRequestProperty("X-Api-Nonce", nonce);

            // A body with any other method, such as GET, is never sent.
            if (body != null && "POST".equals(method)) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count: a
                // one-character body such as é is 2 bytes, and writing a different number of bytes
                // than declared fails.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }

            statusCode = connection.getResponseCode();
            message = connection.getResponseMessage();
            // Statuses of 400 and above reply on the error stream, which may be null when there is
            // no reply body; that case becomes an empty string.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? "" : readAll(in);
        } catch (IOException e) {
            statusCode = 0;
            message = e.getClass().getSimpleName();
            detail = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        // Decoding happens once after all chunks are buffered, so a multi-byte character split
        // across two 4096-byte chunks is still read whole; an empty stream gives an empty string.
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
