// Stand-in for the in-house command library's HttpCommand: one HTTP call over HttpURLConnection.
// In JSON mode (the default) the parameters go out form-encoded (UTF-8): in the body of a POST
// (Content-Type application/x-www-form-urlencoded) or appended to the query of a GET. With JSON
// mode off, the ConnectionConfigurer writes the request instead: prepareConnection(conn) before
// the response is read, finishConnection(conn) after it. The response text is the body (the
// error body for HTTP >= 400). When the call fails (refused connection, timeout, any IOException)
// the response code is -1 and the response text null, which the listener reads as a failure.
package com.common.android.lib.http;

import android.util.Log;

import com.core.android.common.task.ConnectionConfigurer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpCommand extends BaseCommand {

    private static final String TAG = "HttpCommand";

    private boolean jsonMode = true;
    private String url;
    private boolean post;
    private int apiId;
    private long requestId;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private ConnectionConfigurer connectionConfigurer;
    private volatile int responseCode = -1;
    private volatile String responseText;

    public void setJsonMode(boolean jsonMode) {
        this.jsonMode = jsonMode;
    }

    public void setUrl(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void setConnectionConfigurer(ConnectionConfigurer connectionConfigurer) {
        this.connectionConfigurer = connectionConfigurer;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseText() {
        return responseText;
    }

    @Override
    protected void run() {
        HttpURLConnection conn = null;
        try {
            String query = encodeParameters();
            String target = url;
            if (jsonMode && !post && query.length() > 0) {
                target += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
            }
            if (!jsonMode) {
                connectionConfigurer.prepareConnection(conn);
            } else if (post) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            responseText = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            responseCode = code;
            if (!jsonMode) {
                connectionConfigurer.finishConnection(conn);
            }
            Log.d(TAG, "[" + requestId + "] api " + apiId + " " + conn.getRequestMethod() + " " + url + " -> " + code);
        } catch (Exception e) {
            responseCode = -1;
            responseText = null;
            Log.w(TAG, "[" + requestId + "] api " + apiId + " " + url + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String encodeParameters() throws java.io.UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
